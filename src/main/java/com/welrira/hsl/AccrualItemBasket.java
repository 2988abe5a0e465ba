/*
 * A Swing panel for viewing and editing the product lines, each a product plus a bottle quantity,
 * of one accrual item stored in tblAccrualItemBasket. The inner table model builds SQL from the
 * outer accrualID and accrualItemID and loads rows in pages of up to 500. It keeps a parallel
 * vector of database IDs and a list of edited row indexes, which save turns into inserts or
 * updates. ProductCellEditor fills a combo box from the product list that getProducts loads, so
 * init should run before editing. find(accrualID, accrualItemID) selects and loads a basket, and
 * save(accrualID, accrualItemID) writes it. The parent object is reached only by reflection.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EventObject;
import java.util.Vector;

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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel with a control bar of add and delete buttons, the basket table, and a paging bar; which
 * basket is shown is held only in accrualID and accrualItemID, which every model query reads.
 */
class AccrualItemBasket extends JPanel {
	
	// parent
	private Object parent;	
	
	// parent frame
	private JFrame parentFrame;
	
	// main components
	private long accrualID;
	/**
	 * Together with accrualID this selects the basket; both are put straight into every select,
	 * insert, update and delete, and clear resets both to zero.
	 */
	private int accrualItemID;
	private AccrualItemBasketModel	accrualItemBasketModel;
	private JTable accrualItemBasketTable;
	private JScrollPane	accrualItemBasketTableScrollPane;
	
	// navigate button components
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	// sort components
	private int sortColumn = 0;
	/**
	 * Appended as-is after the order by column, so it must stay exactly "asc" or "desc"; the
	 * header listener is the only place that changes it.
	 */
	private String sortDirection = "asc";
	/**
	 * Set by the Tab key listeners on both editors and cleared again once the Tab has been
	 * handled.
	 */
	private KeyEvent lastKeyEvent;
	
	// control components
	private JButton addButton = new JButton(Images.addIcon);
	/**
	 * Enabled only when both the updateable flag and the "Delete Records" permission are true; see
	 * setUpdateable and init.
	 */
	private JButton deleteButton = new JButton(Images.deleteIcon);
	
	// recordset properties - used internally
	private boolean finding = false;
	
	// updateable flag
	private boolean updateable = true;
	
	// model components
	private Vector<Integer> productIDs = new Vector<Integer>();
	/**
	 * Parallel to productIDs: the name at index i belongs to the ID at index i. Index 0 always
	 * holds ID 0 with an empty name, standing for "no product".
	 */
	private Vector<String> productNames = new Vector<String>();
	
	AccrualItemBasket(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		// The model must exist before the JTable is built, because the table takes its two columns
		// from it; resultsTable then formats columns 0 and 1, which would fail if those columns
		// were missing.
		accrualItemBasketModel = new AccrualItemBasketModel();
		accrualItemBasketTable =  new JTable(accrualItemBasketModel);
		accrualItemBasketTableScrollPane = new JScrollPane(accrualItemBasketTable);
		resultsTable();
		
		JPanel navPanel = setupNavigationPanel();
		
		setLayout(new BorderLayout(0,5));
		add(setupControlPanel(),BorderLayout.NORTH);
		add(accrualItemBasketTableScrollPane,BorderLayout.CENTER);
		add(navPanel,BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5,5,5,5));
	}
	
	private JPanel setupControlPanel() {
		// add button
		addButton.setMaximumSize(new Dimension(22,22));
		addButton.setPreferredSize(new Dimension(22,22));
		addButton.setToolTipText("Add record");
		
		// The parent is asked to save first, so pending edits are stored before a blank row is
		// inserted; if that save throws, no row is added and only the message is shown.
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				try {
					actionSave();
					add();
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			} // actionPerformed
		});
		
		// delete button
		deleteButton.setMaximumSize(new Dimension(22,22));
		deleteButton.setPreferredSize(new Dimension(22,22));
		deleteButton.setToolTipText("Delete record");
		
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				try {
					delete();
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			} // actionPerformed
		});
		
		// add to control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);
		
		return controlPanel;
	}
	
	private void resultsTable() {
		// set properties of results table
		accrualItemBasketTable.setPreferredScrollableViewportSize(new Dimension(460,150));
		setColumnSizes();
		setColumnCells();
		accrualItemBasketTable.setShowHorizontalLines(false);
		accrualItemBasketTable.setFont(accrualItemBasketTable.getFont().deriveFont(11.0F));
				
		// sort on header click
		JTableHeader th = accrualItemBasketTable.getTableHeader();
		// getColumnIndexAtX returns -1 for a click to the right of the last column, and that -1
		// stays -1 after conversion, so such clicks are ignored by the check below.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = accrualItemBasketTable.getColumnModel(); 
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());          
				int column = accrualItemBasketTable.convertColumnIndexToModel(viewColumn);
      
				if ((e.getClickCount() == 1) && (column != -1)) {
					try {
						// Unsaved edits are offered for saving before re-sorting, because find
						// reloads the page and drops them. Choosing No still re-sorts, and the
						// edits are discarded; Cancel keeps them and does not re-sort.
						if (modified()) {
							int option =  JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
							if (option == JOptionPane.YES_OPTION) {
								actionSave();
							}
							else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
								return;
							}
						}
	            
						// Clicking the current sort column flips the direction, and clicking
						// another column starts it ascending. Because sortColumn starts at 0 and
						// "asc", the first click on Product sorts descending, while the first
						// click on Quantity sorts ascending.
						if (column == sortColumn) {
							if (sortDirection.equals("asc")) {
								sortDirection = "desc";
							}
							else {
								sortDirection = "asc";
							}
						}
						else {
							sortDirection = "asc";
						}    
						sortColumn = column;
						// find reruns the query with the new order and always returns to the first
						// page.
						find();         
					}
					catch(Exception ex) {
						JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}
	
	/**
	 * Both paging buttons start disabled and hidden-state is managed by find and clear; the label
	 * on the left shows the "Records x to y [of n]" text that loadRecordSet writes.
	 */
	private JPanel setupNavigationPanel() {
		// Navigation panel
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Each page load fires a table change with a null event, which makes JTable
					// rebuild its columns, so widths, renderers and editors have to be applied
					// again right after.
					accrualItemBasketModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					accrualItemBasketTable.addRowSelectionInterval(0,0);
					if (accrualItemBasketModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}
					// Forward stays usable until a page load has run past the last row; back is
					// usable whenever the shown page does not start at row 1.
					if (accrualItemBasketModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					}
					else {
						navigateForward.setEnabled(true);
					}
				}
				catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			} // actionPerformed
		});
		
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					accrualItemBasketModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					accrualItemBasketTable.addRowSelectionInterval(0,0);
					if (accrualItemBasketModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}
					if (accrualItemBasketModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					}
					else {
						navigateForward.setEnabled(true);
					}
				}
				catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			} // actionPerformed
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
	 * The preferred widths of 400 and 60 add up to the 460-pixel viewport width set in
	 * resultsTable.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		// Product Name
		column = accrualItemBasketTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(400);
		// Quantity
		column = accrualItemBasketTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(60);
	}

	/**
	 * Must be rerun after every full model reload, because the rebuilt columns lose the renderers
	 * and editors installed here. A new ProductCellEditor and quantity editor are created on each
	 * call.
	 */
	private void setColumnCells() {
		// set table header tooltip and alignment
		TableCellRenderer headerRenderer = accrualItemBasketTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {		
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Accrual Item Basket Product(s)");	
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		// Product Name
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		accrualItemBasketTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		ProductCellEditor productEditor = new ProductCellEditor();
		productEditor.getComponent().setFont(productEditor.getComponent().getFont().deriveFont(11.0F));
		// Tab inside the product combo, with or without Shift, jumps to the quantity cell of the
		// selected row; consuming the event keeps focus traversal from also acting on it.
		productEditor.getComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// check for keys 
				// keyChar is not a reliable indicator (depends on
				// which plaform and locale you are using). 
				if ((ke != null) && (ke.getKeyChar() == '\t')) {
					ke.consume(); // This key must not be used for anything else

					if (lastKeyEvent.isShiftDown() == true) {
						editCell(accrualItemBasketTable.getSelectedRow(),1);
					}
					else {
						editCell(accrualItemBasketTable.getSelectedRow(),1);
					}
					lastKeyEvent = null;
				}
			}
		});
		accrualItemBasketTable.getColumnModel().getColumn(0).setCellEditor(productEditor);
		
		// Quantity
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity of bottles");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		accrualItemBasketTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		NumberField quantity = new NumberField();
		CellEditor editor = new CellEditor(quantity);
		editor.setClickCountToStart(1);
		// Tab in the quantity editor jumps back to the product cell, so repeated Tabs alternate
		// between the two columns of the same row.
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// check for keys 
				// keyChar is not a reliable indicator (depends on
				// which plaform and locale you are using). 
				if ((ke != null) && (ke.getKeyChar() == '\t')) {
					ke.consume(); // This key must not be used for anything else

					if (lastKeyEvent.isShiftDown() == true) {
						editCell(accrualItemBasketTable.getSelectedRow(),0);
					}
					else {
						editCell(accrualItemBasketTable.getSelectedRow(),0);
					}
					lastKeyEvent = null;
				}
			}
		});
		accrualItemBasketTable.getColumnModel().getColumn(1).setCellEditor(editor);
	}
	
	/**
	 * Puts the top-left corner of the row's first cell at the top of the viewport, then repaints
	 * the shared frame held in Params.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = accrualItemBasketTableScrollPane.getViewport();
		Rectangle rect = accrualItemBasketTable.getCellRect(row,0,true);
		viewport.setViewPosition(rect.getLocation());
		// repaint the main frame
		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so it runs after the current event, such as a key press, an insert
	 * or an error dialog, has finished, and after any editing that event stopped.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(
			new Runnable() {
				public void run() {
					accrualItemBasketTable.clearSelection();
					accrualItemBasketTable.addRowSelectionInterval(row,row);
					accrualItemBasketTable.editCellAt(row,column);
					accrualItemBasketTable.requestFocus();
					// Column 0's editor is cast to ProductCellEditor and any other column's to
					// DefaultCellEditor, so the editors installed in setColumnCells must have
					// those types.
					if (column == 0) {
						((ProductCellEditor)accrualItemBasketTable.getCellEditor(row, column)).getComponent().requestFocus();
					}
					else {
						((DefaultCellEditor)accrualItemBasketTable.getCellEditor(row, column)).getComponent().requestFocus();
					}
				}
			}
		);
	}
	
	/**
	 * Linear lookup in the parallel vectors; returns null when the ID is not in the loaded product
	 * list.
	 */
	private String getProductName(Integer productID) {
		String productName = null;
		int i  = productIDs.indexOf(productID);
		if (i >= 0) {
			productName = productNames.elementAt(i);
		}
		return productName;
	}
	
	/**
	 * Returns 0 for an unknown name and also for the empty name, which matches the index 0 entry.
	 * With two products of the same description, indexOf finds the first, so its ID is used.
	 */
	private int getProductID(String productName) {
		Integer productID = new Integer(0);
		int i  = productNames.indexOf(productName);
		if (i >= 0) {
			productID = productIDs.elementAt(i);
		}
		return productID;
	}	

	/**
	 * Rebuilds both parallel vectors from scratch: the ID 0 and empty name pair goes first, then
	 * active products ordered by description. An SQLException is rethrown as a plain Exception
	 * carrying the SQL state and the vendor error code.
	 */
	private void getProducts() throws Exception {		
		productIDs.removeAllElements();
		productNames.removeAllElements();

		productIDs.addElement(new Integer(0));
		productNames.addElement("");

		String query = " select ID," +
			"\t Description from" +
			"\t tblProduct where " + 
			" (Inactive is null or Inactive = 'F') " +
			"order by Description";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productID = resultSet.getInt(1);
				String productDescription = resultSet.getString(2);
				// Trimmed to match the trimmed descriptions loadRecordSet puts in the table,
				// because save maps those names back to IDs with an exact equals lookup.
				if (productDescription != null) {
					productDescription = productDescription.trim();
				}
				productIDs.addElement(new Integer(productID));
				productNames.addElement(productDescription);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
				"Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Every cell's editability follows this flag through isCellEditable. Delete needs both the
	 * flag and the permission; if the permission check throws, the error is shown and delete stays
	 * disabled.
	 */
	public void setUpdateable(boolean updateable) {
		// set updateable flag
		this.updateable = updateable;

		// check for "Delete Records" permission
		boolean deleteRecords = false;
		try {
			deleteRecords = Params.deleteRecordsEnabled();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}

		addButton.setEnabled(this.updateable);
		if (deleteRecords == true) {
			deleteButton.setEnabled(this.updateable);
		}
		else {
			deleteButton.setEnabled(false);
		}

		// Stopping an active edit commits the value on screen into the model, so a switch to
		// read-only keeps what was typed.
		if (accrualItemBasketTable.isEditing() == true) {
			if (accrualItemBasketTable.getCellEditor() instanceof ProductCellEditor) {
				((ProductCellEditor)accrualItemBasketTable.getCellEditor()).stopCellEditing();
			}
			if (accrualItemBasketTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)accrualItemBasketTable.getCellEditor()).stopCellEditing();
			}
		}
	}

	/**
	 * Looks up a public no-argument actionSave on the parent's runtime class; a null parameter
	 * array counts as no parameters. An exception thrown inside that method arrives wrapped and is
	 * unwrapped here so the caller sees the original message.
	 */
	private void actionSave() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
			actionSaveMethod.invoke(parent,arguments);
		}
		catch(NoSuchMethodException e) {throw e;}
		catch(IllegalAccessException e) {throw e;}
		catch(InvocationTargetException e) {
			throw (Exception) e.getCause();	
		}
	}

	/**
	 * Same reflective pattern as actionSave; the parent's method must return an Integer, which is
	 * unboxed here.
	 */
	private int getProductType() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getProductTypeMethod = parent.getClass().getMethod("getProductType",parameterTypes);
			Integer retVal = (Integer)getProductTypeMethod.invoke(parent,arguments);
			return retVal.intValue();
		}
		catch(NoSuchMethodException e) {throw e;}
		catch(IllegalAccessException e) {throw e;}
		catch(InvocationTargetException e) {
			throw (Exception) e.getCause();	
		}
	}

	private int getBrandID() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getBrandIDMethod = parent.getClass().getMethod("getBrandID",parameterTypes);
			Integer retVal = (Integer)getBrandIDMethod.invoke(parent,arguments);
			return retVal.intValue();
		}
		catch(NoSuchMethodException e) {throw e;}
		catch(IllegalAccessException e) {throw e;}
		catch(InvocationTargetException e) {
			throw (Exception) e.getCause();	
		}
	}

	/**
	 * Errors from the permission check and from the product load are shown rather than thrown, so
	 * the panel still opens; on such a failure the product combo then holds only the blank entry.
	 */
	public void init() {
		// check for "Delete Records" permission
		boolean deleteRecords = false;
		try {
			deleteRecords = Params.deleteRecordsEnabled();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}

		deleteButton.setEnabled(deleteRecords);

		try {
			getProducts();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Zeroing both keys points later queries at no basket. Paging counters are not reset here;
	 * executeQuery resets them on the next find.
	 */
	public void clear() {
		accrualID = 0;
		accrualItemID = 0;
		accrualItemBasketModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	public void find(long accrualID, int accrualItemID) {
		this.accrualID = accrualID;
		this.accrualItemID = accrualItemID;
		find();
	}
	
	/**
	 * A query failure is only shown, then the column setup and the row count check still run
	 * against whatever the model holds. With no rows the paging bar is hidden. Otherwise the first
	 * row is selected, back is disabled because executeQuery always starts at the first page, and
	 * forward is enabled when more rows remain.
	 */
	private void find() {
		try {
			accrualItemBasketModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		if (accrualItemBasketModel.getRowCount() < 1) {
			accrualItemBasketModel.clear();
			accrualItemBasketModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else {
			accrualItemBasketTable.addRowSelectionInterval(0,0);
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (accrualItemBasketModel.getEndOfRecords() == false) {
				navigateForward.setEnabled(true);
			}
		}
	}

	/**
	 * Any active edit is stopped first so its value reaches the model before rows shift. The new
	 * row goes just below the selected row: with row 2 selected it lands at 3, and with nothing
	 * selected at 0. Editing then starts in its product cell.
	 */
	public void add()
		throws Exception {
		if (accrualItemBasketTable.isEditing() == true) {
			if (accrualItemBasketTable.getCellEditor() instanceof ProductCellEditor) {
				((ProductCellEditor)accrualItemBasketTable.getCellEditor()).stopCellEditing();
			}
			if (accrualItemBasketTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)accrualItemBasketTable.getCellEditor()).stopCellEditing();
			}
		}
		// With several rows selected, getSelectedRow gives the lowest index, so the insert follows
		// the first selected row.
		int rowId = 0;
		if (accrualItemBasketTable.getSelectedRowCount() > 0) {
			rowId = accrualItemBasketTable.getSelectedRow();
			// insert row after selected row
			rowId++;
		}
		accrualItemBasketModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		accrualItemBasketTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		editCell(rowId,0);
	}

	public void save(long accrualID, int accrualItemID) throws Exception {
		this.accrualID = accrualID;
		this.accrualItemID = accrualItemID;
		save();
	}

	/**
	 * Stopping the edit first matters: a value still in the editor would not be in the model and
	 * would not be saved. The model throws on the first incomplete row.
	 */
	private void save()
		throws Exception{
		if (accrualItemBasketTable.isEditing() == true) {
			if (accrualItemBasketTable.getCellEditor() instanceof ProductCellEditor) {
				((ProductCellEditor)accrualItemBasketTable.getCellEditor()).stopCellEditing();
			}
			if (accrualItemBasketTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)accrualItemBasketTable.getCellEditor()).stopCellEditing();
			}
		}
		try {
			accrualItemBasketModel.save();
		}
		catch(Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * After confirmation, selected rows are removed from the highest index down. Rows that exist
	 * in the database are deleted there and the deletes are committed together at the end; new
	 * unsaved rows leave only the model. With nothing selected an exception is thrown, but only
	 * after the dialog.
	 */
	public void delete()
		throws Exception {

		if (accrualItemBasketTable.isEditing() == true) {
			if (accrualItemBasketTable.getCellEditor() instanceof ProductCellEditor) {
				((ProductCellEditor)accrualItemBasketTable.getCellEditor()).stopCellEditing();
			}
			if (accrualItemBasketTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)accrualItemBasketTable.getCellEditor()).stopCellEditing();
			}
		}

		int option =  JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)","Delete",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) return;

		int rowId = 0;
		if (accrualItemBasketTable.getSelectedRowCount() > 0) {
			rowId = accrualItemBasketTable.getSelectedRow();
			int[] selectRows = accrualItemBasketTable.getSelectedRows();

			// Going from the highest selected index down keeps the lower indexes valid: with rows
			// 1 and 3 selected, row 3 goes first, then row 1.
			for (int i = (accrualItemBasketTable.getSelectedRowCount()-1) ; i >= 0  ; i--) {
				rowId = selectRows[i];

				try {
					accrualItemBasketModel.deleteRow(rowId);
				}
				catch(Exception e) {
					throw e;
				}

				// After each removal the row above the removed one is selected, or row 0 when the
				// top row went, provided any rows are left.
				if (accrualItemBasketModel.getRowCount() > 0) {
					accrualItemBasketTable.clearSelection();
					if (rowId == 0) {
						accrualItemBasketTable.addRowSelectionInterval(0,0);
					}
					else {
						accrualItemBasketTable.addRowSelectionInterval((rowId-1),(rowId-1));
					}
				}
			}
			
			// commit transaction
			try {
				// Commits the deletes issued through the shared statement. On failure a rollback
				// is tried, any error from it is ignored, and the message is shown instead of
				// thrown.
				Params.db.commit();
			}
			catch (Exception ce) {
				try {Params.db.rollback();} catch (SQLException e) {}
				JOptionPane.showMessageDialog(parentFrame,"Could not commit the transaction\n" + ce.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return accrualItemBasketModel.modified();
	}

	public int getRowCount() {
		return accrualItemBasketModel.getRowCount();
	}

	/**
	 * Table model for one page of basket rows. rows[i] holds the product description and the
	 * formatted quantity text; keys[i] holds the database ID, or null for a row not saved yet.
	 * modifiedRows holds the indexes within the page that save must write.
	 */
	class AccrualItemBasketModel extends AbstractTableModel {

		/**
		 * Select statement for the current basket and sort order, built by executeQuery and rerun
		 * from the start on every page move.
		 */
		String query;
		String countQuery;
		ResultSet	resultSet;

		// columns
		String [] columnNames = {
			"Product",
			"Quantity"
		};
		
		// rows are Vectors of Objects (either String or Integer)
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		
		// keys are Vectors of Objects (either String or Integer)
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		
		/**
		 * Indexes into rows, kept in step when rows are inserted or deleted; a page load or clear
		 * empties it, so unsaved edits are dropped then.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		// recordset properties
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow is the 1-based position of the page's first row. lastRecordSetRow
		 * counts all rows up to the end of the page, numCurrentSetRows counts the rows on the
		 * page, and numRecords is the total from the count query.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size: how many rows loadRecordSet reads at most, and the step previousRecordSet
		 * moves back by.
		 */
		int	numRecordSetRows = 500;

		public AccrualItemBasketModel() {
		}

		/**
		 * Builds the page query and a matching count query with the same filter, resets paging to
		 * before the first row, then loads the first page. A failed count is only shown, so
		 * numRecords keeps its old value.
		 */
		public void executeQuery()
			throws Exception {
			query = " select tblAccrualItemBasket.ID," +
				"        tblProduct.Description," +
				"        tblAccrualItemBasket.Quantity" +
				" from   tblAccrualItemBasket" +
					" left join tblProduct on" +
						"     tblProduct.ID = tblAccrualItemBasket.ProductID" +
				" where" +
				"\t tblAccrualItemBasket.AccrualID = " + accrualID + " and" +
				"    tblAccrualItemBasket.ItemID = " + accrualItemID;


			countQuery = " select count(*)" +
				" from" +
					"   tblAccrualItemBasket" +
					" left join tblProduct on" +
						"     tblProduct.ID = tblAccrualItemBasket.ProductID" +
				" where" +
					"  tblAccrualItemBasket.AccrualID = " + accrualID + " and" +
					"    tblAccrualItemBasket.ItemID = " + accrualItemID;

			// Sort column 0 orders by product description and 1 by quantity; any other value
			// leaves the query unordered.
			if (sortColumn == 0) {
				query = query + " order by tblProduct.Description " + sortDirection;
			}
			if (sortColumn == 1) {
				query = query + " order by tblAccrualItemBasket.Quantity " + sortDirection;
			}

			// get number of records
			try {
				getNumRecords();
			}
			catch(Exception ex) {
				JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}
			
			// These resets must come before nextRecordSet, which returns at once when endOfRecords
			// is set and skips lastRecordSetRow rows before reading.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			// load first recordset
			try {
				nextRecordSet();
			}
			catch(Exception e) {
				throw e;
			}
		}

		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
					"Database error code:" + ex.getErrorCode());
			}
		}
		
		/**
		 * Reruns the full query and skips the rows already shown, then reads the next page. Worked
		 * example: after the first 500-row page lastRecordSetRow is 500, the loop calls next() 500
		 * times and leaves firstRecordSetRow at 501, and loading then advances lastRecordSetRow to
		 * as much as 1000.
		 */
		public void nextRecordSet() throws Exception {
			
			if (endOfRecords == true) return;
			
			// clear existing data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			// perform query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
					"Database error code:" + ex.getErrorCode());
			}
			
			// move to next set of records
			if (lastRecordSetRow > 0) {
				// On the first load lastRecordSetRow is 0, so no rows are skipped and
				// firstRecordSetRow stays 1.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			
			// load recordset ignoring any modified columns
			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}
		
		/**
		 * Moves back by the current page plus one full page. Example: with rows 1001 to 1200
		 * shown, last is 1200 and current is 200, so 1200 - 700 = 500 rows are skipped, first
		 * becomes 501 and last 500, and loading brings last to 1000.
		 */
		public void previousRecordSet() throws Exception {
			
			if (firstRecordSetRow == 1) return;
			
			// clear existing data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			// perform query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
					"Database error code:" + ex.getErrorCode());
			}
			
			// move to previous set of records
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// With rows 501 to 1000 shown, the bound is 1000 - (500 + 500) = 0, so nothing is
				// skipped and the first page reloads from row 1.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			
			// load recordset ignoring any modified columns
			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the result set's current position. Each quantity
		 * goes through LightNumberField, so it is stored as that field's display text, not as a
		 * number. endOfRecords is set only when next() fails inside the loop.
		 */
		private void loadRecordSet() throws Exception {
			finding = true;
			int ID;
			String productDescription;
			LightNumberField quantity = new LightNumberField();
		
			numCurrentSetRows = 0;
			for (int row=0; row < numRecordSetRows; row++) {
				if (resultSet.next()) {
					ID = resultSet.getInt(1);
					productDescription = resultSet.getString(2);
					quantity.setNumber(resultSet.getInt(3));
					if (productDescription != null) {
						productDescription = productDescription.trim();
					}
					
					Vector<Object> newRow = new Vector<Object>(); 
					newRow.addElement(productDescription);
					// The quantity is stored as text so it matches what setValueAt writes and what
					// save reads back with a String cast.
					newRow.addElement(quantity.getText());
					
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(ID));
					
					keys.addElement(newKey);
					
					numCurrentSetRows++;
					lastRecordSetRow++;
				}
				else {
					endOfRecords = true;
					break;
				}
			}
			try {
				// A null event is treated by JTable as a full structure change, which rebuilds the
				// columns; this is why callers reapply setColumnSizes and setColumnCells after
				// each load.
				fireTableChanged(null);
			}
			catch(Exception e) {}
			finding = false;
			// The "of" figure comes from getNumRecordSetRows, which returns the total count
			// numRecords, for example "Records 501 to 1000 [of 1234]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		/**
		 * Empties rows, keys and edit marks but keeps the paging counters.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try {
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

		/**
		 * Edit marks at or below the insert point move down one row. Example: modifiedRows [2, 5]
		 * with an insert at 3 becomes [2, 6], then 3 is added, giving [2, 6, 3].
		 */
		public void addRow(int rowId)
			throws Exception {
			for (int i = 0;i < modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1),i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			
			// Both values and the key start as null; the null key is what makes checkDBRow treat
			// the row as not yet stored, so save inserts it.
			rows.insertElementAt(newRow,rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			
			keys.insertElementAt(newKey,rowId);
			if(modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

		/**
		 * Issues a delete only when checkDBRow finds the row in the database, and then lowers the
		 * paging counters by one. The row's edit mark is dropped and higher marks move up: [1, 4,
		 * 6] with row 4 deleted becomes [1, 5].
		 */
		public void deleteRow(int rowId)
			throws Exception {
			// delete from DB
			try {
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId,0)).intValue();
					String delete = " delete from tblAccrualItemBasket where" +
						"  AccrualID = " + accrualID + " and" +
						"    ItemID = " + accrualItemID + " and" +
						"    ID = " + ID;
					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
					"Database error code:" + ex.getErrorCode());
			}
			catch(Exception e) {
				throw e;
			}
			
			// The boxed argument selects Vector.remove(Object), so the mark equal to rowId is
			// removed, not the element at position rowId.
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			for (int i = 0;i < modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1),i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deleted event, unlike the null event, leaves the table columns in place, so no
			// column setup is needed after a delete.
			fireTableRowsDeleted(rowId,rowId);
		}

		/**
		 * Writes each marked row: new rows are inserted with a fresh ID and existing ones updated.
		 * A blank product or quantity throws at once; rows written before it stay written, and the
		 * marks are kept, so a later save writes them again as updates.
		 */
		public void save()
			throws Exception {

			String saveStatement = "";
			
			LightNumberField quantity = new LightNumberField();

			for (int row=0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();

				if ((((String) getValueAt(rowId,0)) == null) || 
					(((String) getValueAt(rowId,0)).equals(""))) {
					throw new Exception("Please select a product");
				}

				if ((((String) getValueAt(rowId,1)) == null) || 
					(((String) getValueAt(rowId,1)).equals(""))) {
					throw new Exception("Please enter a quantity");
				}

				String productDescription = (String) getValueAt(rowId, 0);

				// A parse failure is ignored here, because setValueAt has already checked the
				// quantity text.
				try {
					quantity.setNumber((String)getValueAt(rowId,1));
				}
				catch(Exception e) {}

				// A description not in the product list, such as an inactive product, maps to ID
				// 0.
				int productID = 0;
				if (productDescription != null) {
					productID = getProductID(productDescription);
				}

				int ID = 0;
				try {
					// The new ID is written back into the key before the insert, so a later save
					// of the same row finds it in the database and updates it instead of inserting
					// again.
					if (checkDBRow(rowId) == false) {
						try {
							ID = getID();
							setKeyValueAt(new Integer(ID),rowId,0);
						}
						catch(Exception e) {
							throw e;
						}
						saveStatement = " insert into tblAccrualItemBasket" +
							"   (AccrualID," +
							"    ItemID," +
							"    ID," +
							"    ProductID," +
							"    Quantity)" +
							" values (" +
							accrualID + "," +
							accrualItemID + "," +
							ID + "," +
							productID + "," +
							quantity.getNumber() + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
								"Database error code:" + ex.getErrorCode());
						}
					}
					else {
						ID = ((Integer) getKeyValueAt(rowId,0)).intValue();
						saveStatement = " update tblAccrualItemBasket set" +
								"\t ProductID = " + productID + "," +
								"        Quantity = " + quantity.getNumber() + " where" +
									"\t AccrualID = " + accrualID + " and" +
									"\t ItemID = " + accrualItemID + " and" +
									"    ID = " + ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
								"Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch(Exception e) {
					throw e;
				}
			}
			// Marks are cleared only after every row has been written without an exception.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has a key and a row with that ID exists for this basket; new rows
		 * with a null key return false without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;

			if (getKeyValueAt(rowId,0) != null) {
				int ID = ((Integer) getKeyValueAt(rowId,0)).intValue();
				try {
					String query = " select 0 from" +
						"   tblAccrualItemBasket where" +
						"  AccrualID = " + accrualID + " and" +
						"    ItemID = " + accrualItemID + " and" +
						"    ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				}
				catch(SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
						"Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		/**
		 * Next ID is the largest ID in this basket plus one. With IDs 1, 2 and 5 it returns 6;
		 * with no rows MAX gives SQL NULL, which getInt reads as 0, so the result is 1.
		 */
		public int getID() throws Exception {
			int ID = 0;
			String query = " select MAX(ID) from" +
				"   tblAccrualItemBasket where" +
				"  AccrualID = " + accrualID + " and" +
				"    ItemID = " + accrualItemID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					ID = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
					"Database error code:" + ex.getErrorCode());
			}
			ID++;
			return ID;
		}

		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}
		
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}
		
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}
		
		/**
		 * Returns the total row count from the count query, not the page size.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}
		
		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		public int getColumnCount() { return columnNames.length; }
		
		public int getRowCount() { return rows.size(); }
	
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}
	
		/**
		 * Both columns hold text, so the table uses String handling for each; the quantity is
		 * formatted text too.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return String.class;
			}
			else {
				return Object.class;
			}
		}
	
		/**
		 * Every cell of every row follows the panel's updateable flag.
		 */
		public boolean isCellEditable(int row, int column) {
			return updateable;
		}
		
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		/**
		 * The row is marked before validation, so a rejected quantity still leaves it marked as
		 * modified.
		 */
		public void setValueAt(Object value, int row, int column) {
			if(modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			// The quantity text is normalised through LightNumberField. On failure, editCell is
			// queued before the dialog, but because it is deferred the error shows first and
			// editing of the same cell resumes after it closes; the stored value is left
			// unchanged.
			if (column == 1) {
				// validate number
				LightNumberField num = new LightNumberField();
				try {
					num.setNumber((String)value);
					value = num.getText();
				}
				catch (Exception ex) {
					editCell(row,column);
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value,column);
			fireTableCellUpdated(row,column);
		}
		
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}
	}

	/**
	 * Table editor that shows a combo box of product names. The value it returns is the selected
	 * name string, which save maps back to an ID through getProductID. stopCellEditing always
	 * succeeds and notifies listeners, and JTable, as one of them, then writes the value into the
	 * model.
	 */
	class ProductCellEditor implements TableCellEditor {
		JComboBox products;
		protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();

		public ProductCellEditor() {
			products = new JComboBox<String>();
		}

		/**
		 * The item list is rebuilt from productNames each time editing starts, so it reflects the
		 * latest getProducts call. Index 0 is skipped because the blank item is added here.
		 */
		public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column) {
			products.removeAllItems();
			products.addItem("");
			for (int i = 1;i < productNames.size();i++) {
				products.addItem((String)productNames.elementAt(i));
			}
			// For an uneditable JComboBox, a name not in the list leaves the selection unchanged,
			// which is the first-added blank item; stopping the edit then stores an empty name.
			products.setSelectedItem((String)value);
			return products;
		}

		public Component getComponent() {
			return products;
		}

		public Object getCellEditorValue() {
			return products.getSelectedItem();
		}

		public boolean isCellEditable(EventObject eo) {
			return true;
		}

		public boolean shouldSelectCell(EventObject eo) {
			return true;
		}

		/**
		 * Always reports success; no check is made here that a product is chosen, since save does
		 * that.
		 */
		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}

		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		public void addCellEditorListener(CellEditorListener cel) {
			listeners.addElement(cel);
		}

		public void removeCellEditorListener(CellEditorListener cel) {
			listeners.removeElement(cel);
		}

		protected void fireEditingCanceled() {
			ChangeEvent ce = new ChangeEvent(products);
			// Listeners are called last-added first, and counting down means one that removes
			// itself during the call does not cause another to be skipped.
			for (int i = listeners.size()-1;i >= 0;i--) {
				listeners.elementAt(i).editingCanceled(ce);
			}
		}

		protected void fireEditingStopped() {
			ChangeEvent ce = new ChangeEvent(products);
			for (int i = listeners.size()-1;i >= 0;i--) {
				listeners.elementAt(i).editingStopped(ce);
			}
		}
	}
}
