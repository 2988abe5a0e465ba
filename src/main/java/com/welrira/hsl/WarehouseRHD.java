package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class WarehouseRHD extends JPanel {

    private Object parent;

    private JFrame parentFrame;



	// Variables declaration
	private WarehouseRHDModel warehouseRHDModel = new WarehouseRHDModel();	
	private JTable warehouseRHDTable = new JTable(warehouseRHDModel);	
	private JScrollPane warehouseRHDTableScrollPane = new JScrollPane(warehouseRHDTable);
	private JButton  navigateBack;
	private JButton  navigateForward;
    private JLabel   navigateLabel = new JLabel();
	private int sortColumn = 1;
	private String sortDirection = "desc";

    private KeyEvent lastKeyEvent;

	private JDatePicker effectiveDatePicker;

	private JButton deleteButton = new JButton(Images.deleteIcon);

    public static final String[] costPer = {"","Case","Pallet"};

	public static final int costPer_CASE = 1;
	public static final int costPer_PALLET = 2;

	private long warehouseID;

	WarehouseRHD(Object p, JFrame f) {
		parent = p;
		parentFrame = f;
		resultsTable();
		setupNavigationPanel();
		setLayout(new BorderLayout(0,5));
        add(setupControlPanel(),BorderLayout.NORTH);
        add(warehouseRHDTableScrollPane,BorderLayout.CENTER);
        setBorder(new EmptyBorder(5,5,5,5));
	}


    /**
     *	Setup control panel.
     *
     */
    private JPanel setupControlPanel() {

		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				add();
			}
		});

		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					delete();
				} catch (Exception ex) {
	                JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);

		return controlPanel;

	}


    /**
     *	Setup results table.
     *
     */
    private void resultsTable() {
    	
		warehouseRHDTable.setPreferredScrollableViewportSize(new Dimension(430, 200));
		setColumnSizes();
		setColumnCells();
		warehouseRHDTable.setShowHorizontalLines(false);
	
		JTableHeader th = warehouseRHDTable.getTableHeader();
		
		// Add listener to handle mouse clicks on the column headers to sort rows.
		// A single click sorts rows on that column.
		th.addMouseListener(new MouseAdapter() {
			
            public void mouseClicked(MouseEvent e) {
			 	TableColumnModel columnModel = warehouseRHDTable.getColumnModel();
			 	int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			 	int column = warehouseRHDTable.convertColumnIndexToModel(viewColumn);
			
			 	// Single click on a column.
			 	//
			 	if (e.getClickCount() == 1 && column != -1) {

		 			try {
						// The reload below discards unsaved rows. Choosing No still goes ahead
						// with the sort and loses the edits; Cancel keeps them and does not sort.
						if (modified()) {
									
		 					// Prompt to save changed records.
		 					//
		 					int option = JOptionPane.showConfirmDialog(parentFrame,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
		 					if (option == JOptionPane.YES_OPTION) {
								actionSave();
		 					} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
								return;
		 					}
		 				}
		 				
						// Clicking the same column again flips the direction. Clicking a new
						// column always starts ascending.
						if (column == sortColumn) {
							if (sortDirection.equals("asc")) {
								sortDirection = "desc";
							} else {
								sortDirection = "asc";
							}
						} else {
							sortDirection = "asc";
						}
							
						sortColumn = column;
						find();
						
		 			} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		 			}
			 	}
            }
            
        });
		
	}	
		
	
    /**
     *	Setup navigation panel.
     *
     */
    private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		// Navigate back.
		// Display previous group of records.
		//
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					warehouseRHDModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// Assumes the loaded page has at least one row. An empty page makes
					// addRowSelectionInterval throw, and the error is shown in a dialog.
					warehouseRHDTable.addRowSelectionInterval(0, 0);
					warehouseRHDTable.requestFocus();
					// Row 1 means the first page, so there is no previous page.
					if (warehouseRHDModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (warehouseRHDModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Navigate forward.
		// Display next group of records.
		//
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					warehouseRHDModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					warehouseRHDTable.addRowSelectionInterval(0, 0);
					warehouseRHDTable.requestFocus();
					if (warehouseRHDModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (warehouseRHDModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});    			
    	
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);
		
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
		
	}	


    /**
     *	Set column sizes.
     *
     */
    private void setColumnSizes() {

		// Set column widths.
		//
		TableColumn column = null;

        column = warehouseRHDTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);

        column = warehouseRHDTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(100);

        column = warehouseRHDTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);

        column = warehouseRHDTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(50);

	}


    /**
     *	Set column cell renderers and editors.
     *
     */
    private void setColumnCells() {

		// Set column header.
		//
		TableCellRenderer headerRenderer = warehouseRHDTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
  			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Warehouse RH&D");
  			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// Set supplier field renderer.
		//
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Supplier");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		warehouseRHDTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		// Set supplier field editor.
		//
		TextFieldList<String> supplierList = new TextFieldList<String>(supplierNames);
		JComboBox supplierComboBox = new JComboBox(supplierNames);
		AutoCompleteComboBoxEditor supplierAutoCompleteEditor = new AutoCompleteComboBoxEditor(supplierList, supplierComboBox);	
		supplierComboBox.setEditor(supplierAutoCompleteEditor);
		supplierComboBox.setEditable(true);		
		ComboBoxCellEditor supplierCellEditor = new ComboBoxCellEditor(supplierComboBox);

		// Move to next field using tab key.
		//
		supplierAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// Tab is handled here so it moves between the four columns in a cycle of 0 to 3,
				// instead of leaving the table. Shift-Tab goes the other way.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
		            if (lastKeyEvent.isShiftDown()) {
		            	// tab-back - select the previous column
		            	editCell(warehouseRHDTable.getSelectedRow(), 3);
		            } else {
		            	// tab - select the next column
		            	editCell(warehouseRHDTable.getSelectedRow(), 1);
		            }
                    lastKeyEvent = null;
				}
			}
		});
		
		// Tell our table to use the combo-box as a CellEditor
		warehouseRHDTable.getColumnModel().getColumn(0).setCellEditor(supplierCellEditor);

		// Set effective date field renderer.
		//
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Effective date");
		dateRenderer.setHorizontalAlignment(JLabel.CENTER);
		warehouseRHDTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
		
		// Set effective date field editor.
		//
		effectiveDatePicker = new JDatePicker() {
			// A date typed without a month or year gets them from Params.getCurrentDate before the
			// date is committed. If that lookup fails, the part is left unset.
			public void commitEdit()  {
				// Default month and year to the current date if not entered.
				//
			    if (!dateModel.isSet(Calendar.MONTH)) {
				    try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception ex) {
					}
				}
			    if (!dateModel.isSet(Calendar.YEAR)) {
				    try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception ex) {
					}
				}
				super.commitEdit();
			}
		};
		effectiveDatePicker.setDateFormat(3);
		effectiveDatePicker.setEditable(true);
		effectiveDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
		            if (lastKeyEvent.isShiftDown()) {
		            	// tab-back - select the previous column
		            	editCell(warehouseRHDTable.getSelectedRow(), 0);
		            } else {
		            	// tab - select the next column
		            	editCell(warehouseRHDTable.getSelectedRow(), 2);
		            }
                    lastKeyEvent = null;
				}
			}
		});
		TableCellEditor dateEditor = JDatePicker.createTableCellEditor(effectiveDatePicker);
		warehouseRHDTable.getColumnModel().getColumn(1).setCellEditor(dateEditor);

		// Set RH&D cost field renderer.
		//
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("RH&D cost");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		warehouseRHDTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		
		// Set RH&D cost field editor.
		//
		AmountField cost = new AmountField();
		cost.setAmountFormat(Params.RHAndDCostAmountFormat);
		CellEditor editor = new CellEditor(cost);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
		            if (lastKeyEvent.isShiftDown()) {
		            	// tab-back - select the previous column
		            	editCell(warehouseRHDTable.getSelectedRow(), 1);
		            } else {
		            	// tab - select the next column
		            	editCell(warehouseRHDTable.getSelectedRow(), 3);
		            }
                    lastKeyEvent = null;
				}
			}
		});
		warehouseRHDTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// Set cost per field renderer.
		//
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Cost per");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		warehouseRHDTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		
		// Set cost per field editor.
		//
		TextFieldList<String> costPerList = new TextFieldList<String>(costPer);
		JComboBox costPerComboBox = new JComboBox(costPer);
		AutoCompleteComboBoxEditor costPerAutoCompleteEditor = new AutoCompleteComboBoxEditor(costPerList, costPerComboBox);	
		costPerComboBox.setEditor(costPerAutoCompleteEditor);
		costPerComboBox.setEditable(true);		
		ComboBoxCellEditor costPerCellEditor = new ComboBoxCellEditor(costPerComboBox);

		// Move to next field using tab key.
		//
		costPerAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
		            if (lastKeyEvent.isShiftDown()) {
		            	// tab-back - select the previous column
		            	editCell(warehouseRHDTable.getSelectedRow(), 2);
		            } else {
		            	// tab - select the next column
		            	editCell(warehouseRHDTable.getSelectedRow(), 0);
		            }
                    lastKeyEvent = null;
				}
			}
		});
		
		// Tell our table to use the combo-box as a CellEditor
		warehouseRHDTable.getColumnModel().getColumn(3).setCellEditor(costPerCellEditor);
		
	}
	
	
    /** 
     *	 Scroll the given row to visible 
    */
    private void scrollRowToVisible(int row) {
    	
        JViewport viewport = warehouseRHDTableScrollPane.getViewport();   
        Rectangle rect = warehouseRHDTable.getCellRect(row, 0, true);    
        viewport.setViewPosition(rect.getLocation());
    	
		Params.frame.repaint();
    }
	
	 
    /** 
     *	Make given editor active
    */
    private void editCell(final int row,final int column) {

		// Deferred so it runs after the current key or edit event has finished, otherwise the
		// table's own handling could cancel the new editor.
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				warehouseRHDTable.editCellAt(row, column);
				warehouseRHDTable.requestFocus();
				// Columns 0 and 3 use ComboBoxCellEditor and column 1 uses the shared date picker,
				// so focus has to go to each editor's own component. The cast in the last branch
				// assumes CellEditor extends DefaultCellEditor.
				if (column == 0 || column == 3) {
					((ComboBoxCellEditor)warehouseRHDTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else if (column == 1) {
					effectiveDatePicker.requestFocus();
				} else {
			        ((DefaultCellEditor)warehouseRHDTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}

	    });
    	
	}

	private Vector<Integer> supplierIDs = new Vector<Integer>();
	private Vector<String> supplierNames = new Vector<String>();


	/**
	 *	Get all suppliers.
	 *
	 */
    private void getSuppliers() throws Exception {

		// Re-initialise vectors.
		//
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();

		// Index 0 pairs the blank name with ID 0, so a blank supplier saves as SupplierID 0.
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement(""); // Store blank for empty supplier.
		
		String query = " select ID," +
							"\t Name" +
					   " from" +
					   "\t tblSupplier" +
					   " order by " +
					   "Name";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);
				// Names are trimmed here and in loadRecordSet, so the equals lookup in
				// getSupplierID matches.
				if (supplierName != null) {
					supplierName = supplierName.trim();
				}
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
	}	

	
	/**
	 *	Get supplier ID.
	 *
	 */
    private int getSupplierID(String supplierName) {
    	
		int supplierID = 0;

		// Takes the first name that matches, so duplicate supplier names all resolve to the
		// lowest-sorted ID. A name that is not found returns 0.
		for (int i=0;i<supplierNames.size();i++) {
		    // supplierName must not be null. save() checks for null before calling this.
		    if (supplierName.equals((String)supplierNames.elementAt(i))) {
		    	supplierID = supplierIDs.elementAt(i).intValue();
		 		break;
		    }
	   	}

		return supplierID;
		
	}

	
	/**
	 *	Call actionSave method of parent object.
	 *
	 */
	private void actionSave() throws Exception {

		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// actionSave is looked up by reflection, so the parent only needs a public no-argument
			// actionSave.
			Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
			actionSaveMethod.invoke(parent,arguments);
		} catch(NoSuchMethodException e) {
			throw e;
		} catch(IllegalAccessException e) {
			throw e;
		} catch(InvocationTargetException e) {
			// The exception thrown inside the parent's actionSave is rethrown as-is. A cause that
			// is an Error, not an Exception, fails the cast.
			throw (Exception)e.getCause();
		}
		
	}
	

	/**
	 *	Initialise.
	 */
	public void init() {
       	// Can delete records?
		boolean deleteRecords = false;
        try {
            deleteRecords = Params.deleteRecordsEnabled();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
	    deleteButton.setEnabled(deleteRecords);    	
        // Get suppliers.
        try {
            getSuppliers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
	}


	/**
	 *	Clear fields.
	 */
	public void clear() {

		// Resetting the ID to 0 keeps a later find or save from using the previous warehouse.
		warehouseID = 0;
		warehouseRHDModel.clear();
		
		setColumnSizes();
		setColumnCells();
		
		navigateBack.setVisible(false);		
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

	}	


	/**
	 *	Find records which match on warehouse ID.
	 */
	public void find(long ID) {
		// Queries and statements are built from warehouseID, so it must be set before find or save
		// runs.
		this.warehouseID = ID;
		find();
	}

		
	/**
	 *	Find records which match criteria specified by fields.
	 */
	private void find() {

		// Execute query.
		try {
			warehouseRHDModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);				
		}
		
		// Set column widths.
		setColumnSizes();
		setColumnCells();

		// Select first row.
		//
		if (warehouseRHDModel.getRowCount() < 1) {

			warehouseRHDModel.clear();
			
			warehouseRHDModel.clear();
			
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);		
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
		} else {

			warehouseRHDTable.addRowSelectionInterval(0, 0);
			warehouseRHDTable.requestFocus();
			navigateBack.setVisible(true);		
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A new query always starts at row 1, so there is no previous page.
			navigateBack.setEnabled(false);
			// Forward stays disabled when the whole result fitted on one page.
			if (!warehouseRHDModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		
	}	


	/**
	 *	Add a record.
	 */
	public void add() {
		
		// An open editor holds a value not yet stored in the model. It is stopped first so the
		// value is stored before rows move.
		if (warehouseRHDTable.isEditing()) {
			if (warehouseRHDTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor)warehouseRHDTable.getCellEditor()).stopCellEditing();
			}
			// Both checks run one after the other. Once the first stops editing, the second
			// finds no editor.
			if (warehouseRHDTable.isEditing()) {
				warehouseRHDTable.getCellEditor().stopCellEditing();
			}
		}
	
		// Get insert point.
		int rowId = 0;
		if (warehouseRHDTable.getSelectedRowCount() > 0) {
			rowId = warehouseRHDTable.getSelectedRow();
			rowId++;
		}
		
		// Insert row after current row.
		warehouseRHDModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		
		warehouseRHDTable.addRowSelectionInterval(rowId,rowId);
		
		// Scroll newly added row to top of table.
		//
		scrollRowToVisible(rowId);

		// Edit supplier field to enable add.
		//
		editCell(rowId,0);
		
	}


	/**
	 *	Save changes made.
	 */
	public void save(long ID) throws Exception {
		this.warehouseID = ID;
		save();		
	}

		
	/**
	 *	Save changes made.
	 */
	private void save() throws Exception {

		// Pending cell text is pushed into the model before saving, otherwise the last edit would
		// be lost.
		if (warehouseRHDTable.isEditing()) {
			if (warehouseRHDTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor)warehouseRHDTable.getCellEditor()).stopCellEditing();
			}
			if (warehouseRHDTable.isEditing()) {
				warehouseRHDTable.getCellEditor().stopCellEditing();
			}
		}
		
		// Save changes.
    	try {
			warehouseRHDModel.save();
		} catch (Exception e) {
			throw e;
		}
        
        // Set column widths.
        setColumnSizes();
        setColumnCells();
		
	}	


	/**
	 *	Delete selected records.
	 */
	public void delete() throws Exception {

		if (warehouseRHDTable.isEditing()) {
			if (warehouseRHDTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor)warehouseRHDTable.getCellEditor()).stopCellEditing();
			}
			if (warehouseRHDTable.isEditing()) {
				warehouseRHDTable.getCellEditor().stopCellEditing();
			}
		}

		// Prompt to delete.
		int option = JOptionPane.showConfirmDialog(parentFrame,"Delete the selected record(s)","Delete",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}
		
		int rowId = 0;
		if (warehouseRHDTable.getSelectedRowCount() > 0) {
			rowId = warehouseRHDTable.getSelectedRow();
	        int[] selectRows = warehouseRHDTable.getSelectedRows();
	        // Rows are deleted from highest index to lowest, so earlier deletions do not shift the
	        // indices still to be deleted.
	        for (int i=(warehouseRHDTable.getSelectedRowCount() - 1);i>=0;i--) {
	        	rowId = selectRows[i];
	        	// Delete selected row.
	        	try {
		        	warehouseRHDModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
		       	// After each delete the selection moves to the row above the one removed, or to
		       	// row 0.
		       	if (warehouseRHDModel.getRowCount() > 0) {
		 			warehouseRHDTable.clearSelection();
		 			if (rowId == 0) {
		        		warehouseRHDTable.addRowSelectionInterval(0,0);
		 			} else {
		        		warehouseRHDTable.addRowSelectionInterval(rowId - 1,rowId - 1);
		 			}
		        }
	        }
	       	// Commit the changes.
			try {
				// Deletes are committed here rather than through the parent's save, so they take
				// effect even if other edits are later discarded.
				Params.db.commit();
			} catch (Exception ce) {
				// Roll them back.
				try {
					Params.db.rollback();
				} catch (SQLException e) {
				}
				JOptionPane.showMessageDialog(parentFrame,"Could not commit the transaction\n"+ce.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}		        
		} else {
			throw new Exception("No Row Selected");
		}
		
	}	


	/**
	 *	Returns true if the table has been modified since the last load/save.
	 */
	public boolean modified() {
		return warehouseRHDModel.modified();
	}


	/**
	 *	Custom table model used to display warehouse RH&D information.
	 *
	 */
	class WarehouseRHDModel extends AbstractTableModel {
		
		String query;
		String countQuery;
		ResultSet resultSet;

		String[] columnNames = {"Supplier","Effective","Cost","Per"};
		
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>(); // Table Data.
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); // ID primary key.
		
		Vector<Integer> modifiedRows = new Vector<Integer>(); // Table rows that have been modified since the last load/save.
		
		boolean endOfRecords = false;
		
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50000;
		
		public WarehouseRHDModel() {	
		}


		/**
		 *	Execute a query.
		 */
		public void executeQuery() throws Exception {
	
			String whereClause = null;

			// Get warehouse RH&Ds.
			//	
			query = 
					" select tblWarehouseRHD.ID," + 
					"        tblSupplier.Name," +
					"\t tblWarehouseRHD.EffectiveDate," +
					"\t tblWarehouseRHD.Cost," +
					"\t tblWarehouseRHD.CostPer" +
					" from" + 
					"   tblWarehouseRHD" +
					" left join" +
					" tblSupplier on" +
					"     tblSupplier.ID = tblWarehouseRHD.SupplierID" +
					" where" +
					"\t tblWarehouseRHD.WarehouseID = " + warehouseID;

			countQuery = 
					" select count(*)" + 
					" from" + 
					"   tblWarehouseRHD" +
					" left join" +
					" tblSupplier on" +
					"     tblSupplier.ID = tblWarehouseRHD.SupplierID" +
					" where" +
					"  tblWarehouseRHD.WarehouseID = " + warehouseID;
					
					
			// Sort on column header clicked.
			//
			if (sortColumn == 0) {
				// The sort direction is only ever "asc" or "desc", set by the header handler, and
				// it is joined straight into the SQL.
				query += " order by tblSupplier.Name " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by tblWarehouseRHD.EffectiveDate " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by tblWarehouseRHD.Cost " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by tblWarehouseRHD.CostPer " + sortDirection;
			}				
			
			// Get number of records.
			try {
				getNumRecords();
			} catch (Exception ex) {
	            JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);				
			}
			
			// Load first record set.
			//
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
			
		}
		
		
		/**
		 *	Get number of records.
		 */
		public void getNumRecords() throws Exception  {
			try {
		    	resultSet = Params.db_statement.executeQuery(countQuery);
		    	if (resultSet.next()) {
		    		numRecords = resultSet.getInt(1);
		    	}
		    	resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
		}


		/**
		 *	Load next record set.
		 */
		public void nextRecordSet() throws Exception {
			
			// At end of records?
			//
			if (endOfRecords) {
				return;
			}
		
			// Clear table data.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

	    	// Retrieve resultSet.
	    	try {
		    	resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			
			// Retrieve rows if not first retrieve.
			//
			// Move forward to start record in recordset.
			//
			if (lastRecordSetRow > 0) {
				// Rows 1 to lastRecordSetRow were shown on earlier pages, so the query is re-run
				// and those rows are skipped rather than kept open between pages. The counter ends
				// at lastRecordSetRow + 1, the first row of the new page.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			
			resultSet.close();
	
		}
		
		
		/**
		 *	Load previous record set.
		 */
		public void previousRecordSet() throws Exception {
		
			// At beginning of records?
			//
			if (firstRecordSetRow == 1) {
				return;
			}
			
			// Clear table data.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
	
	    	// Retrieve resultSet.
	    	try {
		    	resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			
			// Previous set of rows.
			//
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				// firstRecordSetRow is reused as the skip counter, so after the loop it ends up
				// one past the skipped rows, which is the first row shown on the page.
				firstRecordSetRow = 1;
				// Skips the rows before the previous page by rewinding lastRecordSetRow past the
				// current page and one full page. Example with 50000-row pages: on rows 50001 to
				// 50120, lastRecordSetRow is 50120, numCurrentSetRows is 120, so 50120 - (120 +
				// 50000) = 0 rows are skipped and loading restarts at row 1.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Must match the skip count above, because loadRecordSet adds each loaded row back
				// onto lastRecordSetRow.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			
			resultSet.close();
	
		}
		
		
		/**
		 *	Load current record set.
		 */
		private void loadRecordSet() throws Exception {
	
	    	LightDateField effectiveDate = new LightDateField();
	    	effectiveDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		
	    	LightAmountField cost = new LightAmountField();
	        cost.setAmountFormat(Params.RHAndDCostAmountFormat);

			int ID;
			String supplierName;
			int costPerID;
			
			// Add next set of rows to table model.
			//
			numCurrentSetRows = 0;
			// At most numRecordSetRows rows are loaded per page. A page that ends before this
			// limit marks endOfRecords, and so does a full page with no row after it.
			for (int row=0;row<numRecordSetRows;row++) {
				if (resultSet.next()) {
					ID = resultSet.getInt(1);
					supplierName = resultSet.getString(2);
					effectiveDate.setDate(resultSet.getDate(3));
					cost.setAmount(resultSet.getDouble(4));
					costPerID = resultSet.getInt(5);
					if (supplierName != null) {
						supplierName = supplierName.trim();
					}
		            Vector<Object> newRow = new Vector<Object>();
		            newRow.addElement(supplierName);
		            // An empty formatted date is taken to mean a null date in the database, and
		            // the cell is stored as null so the renderer shows an empty cell.
		            if (effectiveDate.getText().equals("")) {
			            newRow.addElement(null);
		            } else {
		            	// Stored as a Date so it matches getColumnClass(1) and the date picker
		            	// editor.
		            	newRow.addElement(effectiveDate.getDate().getTime());
		            }
		            newRow.addElement(cost.getText());
		            // CostPer from the database is used directly as an index into costPer. A value
		            // outside 0 to 2 throws ArrayIndexOutOfBoundsException and stops the load.
		            newRow.addElement(costPer[costPerID]);
		            rows.addElement(newRow);
		            Vector<Object> newKey = new Vector<Object>();
		            newKey.addElement(new Integer(ID));
		            keys.addElement(newKey);
					numCurrentSetRows++;
					lastRecordSetRow++;
				} else {
					// Setting endOfRecords here is what disables the forward button in the
					// navigation handlers.
					endOfRecords = true;
					break;
				}
			}
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			// Refresh table.
			try {
	            // Passing null to fireTableChanged is expected to throw inside AbstractTableModel,
	            // which is why the call is wrapped. Any listener calls made before the exception
	            // still refresh the table.
	            fireTableChanged(null);
            } catch (Exception e) {
            }

	        // Set navigate label.
	        navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
		
		}
		
	
		/**
		 *	Remove all table rows.
		 */
		public void clear() {

			// Clear table data.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			// Refresh table.
			try {
	            fireTableChanged(null);
            } catch (Exception e) {
            }
				
		}
		
	
		/**
		 *	Add a row at given row id.
		 */
		public void addRow(int rowId) {
			
			// Adjust row ids for any modified rows at or below add row id.
			//
			for (int i=0;i<modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1),i);
				}
			}
			
			// Add new row to table.
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow,rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			// A null key means the row is not in the database yet. checkDBRow returns false for
			// it.
			newKey.addElement(null);
			keys.insertElementAt(newKey,rowId);
			
			// Added this row to modified rows.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}	
			
			// Refresh table.
			try {
	            fireTableChanged(null);
            } catch (Exception e) {
            }
	
		}
	
		
		/**
		 *	Delete given row.
		 */
		public void deleteRow(int rowId) throws Exception {
			
			// Delete from table in DB (if row exists in DB).
			//
	    	try {
				// Rows that were never saved have no database record, so for them only the
				// in-memory row is removed.
				if (checkDBRow(rowId)) {
					int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
					String delete = " delete from" +
									" tblWarehouseRHD" +
									" where" +
									"  WarehouseID = " + warehouseID +
									" and" +
									"    ID = " + ID;
			        Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}
	
			
			// Remove from modified rows vector.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			
			// Adjust row ids for any modified rows below deleted row.
			//
			for (int i=0;i<modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1),i);
				}
			}
			
			// Delete from table model.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
	
			// Refresh table.
			fireTableRowsDeleted(rowId, rowId);
					
		}
	
		
		/**
		 *	Save the changes made to table.
		 *
		 */
		public void save() throws Exception {
			
		   	LightDateField effectiveDate = new LightDateField();
		   	effectiveDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

            LightAmountField cost = new LightAmountField();
		    cost.setAmountFormat(Params.RHAndDCostAmountFormat);

		    // Save changed rows.
	   		//
	   		String saveStatement = "";
			for (int row=0;row<modifiedRows.size();row++) {

				int rowId = modifiedRows.elementAt(row).intValue();
				
				// Check data.
				//
				if ((Date)getValueAt(rowId,1) == null) {
					throw new Exception("Please enter an effective date");
				} else if ((String)getValueAt(rowId,2) == null || ((String)getValueAt(rowId,2)).equals("")) {
					throw new Exception("Please enter a cost");
				} else if ((String)getValueAt(rowId,3) == null || ((String)getValueAt(rowId,3)).equals("")) {
					throw new Exception("Please select a cost per");
				}
				
				// Assign values.
				//
				String supplierName = (String)getValueAt(rowId,0);
				try {
					effectiveDate.setDate((Date)getValueAt(rowId,1));
				} catch (Exception ex) {
					// Ignore.
				}
				try {
					cost.setAmount((String)getValueAt(rowId,2));
				} catch (Exception ex) {
					// Ignore.
				}
				String costPerName = (String)getValueAt(rowId,3);
				
				// Find foreign key IDs.
				//
				int supplierID = 0;
				if (supplierName != null) {
					supplierID = getSupplierID(supplierName);
				}
	
				// Get cost per ID.
				int costPerID = 0;
				for (int i=0;i<WarehouseRHD.costPer.length;i++) {
					if (costPerName.equals(WarehouseRHD.costPer[i])) {
						costPerID = i;
						break;
					}
				}
				
				int ID = 0;
		    	
				// Updating existing record.
		    	try {

		        	// Whether to UPDATE or INSERT is decided by a fresh database lookup, not by
		        	// the key alone, so a keyed row whose record was deleted elsewhere is inserted
		        	// again under a new ID.
		        	if (checkDBRow(rowId)) {
						
		        		// Perform update.
						//
						ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
						saveStatement = 	" update" +
											" tblWarehouseRHD set" +
											"    SupplierID = " + supplierID + "," +
											"        EffectiveDate = " + effectiveDate.getDBDate() + "," +
											"\t Cost = " + cost.getAmount() + "," +
											"\t CostPer = " + costPerID +
											" where" +
											"\t WarehouseID = " + warehouseID +
											" and" +
											"\t ID = " + ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
						}
										
				    // Add new record.
					//
		        	} else {
	
		        		// Get ID for this new record.
		           		//
		        		try {
		    				// The key is written back straight away, so a later save of the same
		    				// row becomes an UPDATE.
		    				ID = getID();
		        			setKeyValueAt(new Integer(ID),rowId,0);
	    				} catch (Exception e) {
	    					throw e;
		    			}

		        		// Add the record.
		        		//
		        		saveStatement =  " insert into tblWarehouseRHD" +
										 "   (WarehouseID," +
										 "    ID," +
										 "    SupplierID," +
										 "    EffectiveDate," +
										 "    Cost," +
										 "    CostPer)" +
										 " values (" + 
										 	warehouseID + "," +
											ID + "," + 									 
											supplierID + "," +
											effectiveDate.getDBDate() + "," +
										 	cost.getAmount() + "," +
										 	costPerID + ")";
		            	try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
						}
					}
					
		    	} catch (Exception e) {
		    		throw e;
		    	}
		    }
		    
			// Clear modified rows.
			modifiedRows = new Vector<Integer>();
		}
	
	
		/**
		 *	Check if this table row exists in the database.
		 */
		private boolean checkDBRow(int rowId) throws Exception  {
	
			boolean DBrecord = false;
	
			// Check if record exists in DB using ID.
			if (getKeyValueAt(rowId,0) != null) {
				int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
				try {
			    	String query = " select 0 from" +
			    				   "   tblWarehouseRHD" +
			    				   " where" +
			    				   "  WarehouseID = " + warehouseID +
			    				   " and" +
			    				   "    ID = " + ID;
			       	resultSet = Params.db_statement.executeQuery(query);
			       	if (resultSet.next()) {
			   			DBrecord = true;			
			       	}
			       	resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			
	    	return DBrecord;
		}
	
		
	   	/**
		 *	Find the highest used ID, and then increment this by 1.
		 */
		public int getID() throws Exception {
			
			// IDs are numbered per warehouse. MAX on an empty set reads as 0 through getInt, so
			// the first ID is 1.
			int ID = 0;
			String query =  " select MAX(ID)" +
							" from" +
							"   tblWarehouseRHD" +
							" where" +
							"  WarehouseID = " + warehouseID;
	    	
			try {
		    	ResultSet resultSet = Params.db_statement.executeQuery(query);
		    	if (resultSet.next()) {
		     		ID = resultSet.getInt(1);
		    	}
		      	resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
	
			ID++;
	    	return ID;
		}
	
		
		/**
		 *	Return first row from record set.
		 */
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}
		
		
		/**
		 *	Return last row from record set.
		 */
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}
		
		
		/**
		 *	Return number of rows in current record set.
		 */
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}
		
		
		/**
		 *	Return number of record set rows.
		 */
		public int getNumRecordSetRows() {
			// Returns the total record count from countQuery, not numRecordSetRows.
			return numRecords;
		}
		
		
		/**
		 *	Return end of records.
		 */
		public boolean getEndOfRecords() {
			return endOfRecords;
		}
	
		
		/**
		 * Returns number of columns.
		 */
		public int getColumnCount() {
			return columnNames.length;
		}
	
		
		/**
		 * Returns the number of rows.
		 */
		public int getRowCount() {
			return rows.size();
		} 
		
	
		/**
		 * Returns the column name.
		 */
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}
	
		
		/**
		 * Returns the column class.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			} else if (column == 1) {
				return Date.class;
			} else if (column == 2) {
				return String.class;
			} else if (column == 3) {
				return String.class;
			} else {
				return Object.class;
			}
		}
	
		
		/**
		 * Returns true if the corresponding cell is editable.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}
	
		
		/**
		 * Returns the corresponding value.
		 */
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
			
		}
	
		
		/**
		 * Returns the corresponding key value.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
	  
	
		/**
		 * Set the specified cell's (edited) value
		 */
		public void setValueAt(Object value, int row, int column) {
			
	        // Keep track of modifed rows.
	        //
	        if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			
			// Check for valid cell input.
			//
			// Cost (2).
			if (column == 2) {
		    	LightAmountField cost = new LightAmountField();
		        cost.setAmountFormat(Params.RHAndDCostAmountFormat);
		        try {
		        	cost.setAmount((String)value);
		        	value = cost.getText();
		        } catch (Exception ex) {
					editCell(row,column);
		            JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);				
		            return;
		        }
			}
			
			// Set cell value.
		    Vector<Object> dataRow = rows.elementAt(row);
		    dataRow.setElementAt(value, column);
			// Fires only after the value is stored, so renderers read the new value.
			fireTableCellUpdated(row, column);
	
		}
		
		
		/**
		 * Set the specified cell's key value
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}


		/**
		 *	Returns true if the table has been modified since the last load/save.
		 */
		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}


	/**
	 *	Provides the auto complete text field and drop down menu in a combo box editor.
	 *	A combo box editor's role is to provide an editor component for the JComboBox where you can type
	 *	any text or you can choose any item from the combobox drop-down list.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor{
	
	   private TextFieldList list;
	   private JComboBox cb;
	
	   AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
	      list = lst;
	      cb = chkbox;
	      list.addItemListener(new ItemListener() {
	         public void itemStateChanged(ItemEvent e) {
	         }
	      });
	   }  
		
	   // Method returns the auto complete field 
	   public Component getEditorComponent() {
	      return list.getAutoCompleteField();
	   }
	
	   public void addActionListener(ActionListener l) {
	      list.getAutoCompleteField().addActionListener(l);
	   }
	
	   public void addKeyListener(KeyListener l) {
	      list.getAutoCompleteField().addKeyListener(l);
	   }
	
	   public void removeActionListener(ActionListener l) {
	   }
	
	   public void selectAll() {
	   }
	   
	   // Method receives the selected item from the combobox drop-down list
	   public void setItem(Object item) {
	   	  list.getAutoCompleteField().setText((String)item);	
	   }
	
	   public Object getItem() {
	      return list.getAutoCompleteField().getText();
	   }
	
	   public Font getFont() {
	      return list.getAutoCompleteField().getFont();   
	   }
	
	   public void setFont(Font f) {
	      list.getAutoCompleteField().setFont(f);
	   }
	
	}


	/**
	 *	Date Renderer.
	 */
	class DateRenderer extends DefaultTableCellRenderer {

	    DateFormat formatter;
		
	    public DateRenderer() { 
	    	setVerticalAlignment(JLabel.TOP); 
	    }

	    public void setValue(Object value) {
		    // The default-locale formatter is made on first use and reused afterwards. A null date
		    // shows as an empty cell.
		    if (formatter==null) {
		        formatter = DateFormat.getDateInstance();
		    }
		    setText((value == null) ? "" : formatter.format(value));
		}

	}


}
