/*
 * A Swing panel that lists the commission companies linked to one parent customer, each with a
 * start and end date, backed by an inner table model that reads and writes
 * tblParentCustomerCommission through the shared Params.db_statement. Callers pass the customer id
 * through find(long) or save(long), which store it in parentCustomerID before the model's SQL uses
 * it. The add button opens a modal picker of every commission company and inserts unsaved rows.
 * Edits are tracked as modified row indexes that save turns into inserts or updates, while delete
 * removes rows from the database at once and commits. Clicking a header re-sorts by reloading,
 * after offering to save pending changes through the parent's actionSave.
 */
package com.welrira.hsl;

import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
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
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The inner model reads parentCustomerID, sortColumn and sortDirection from this enclosing
 * instance, so those fields decide what every query, insert, update and delete touches.
 */
class ParentCustomerCommission extends JPanel {
	/**
	 * Its runtime class must expose a public no-argument actionSave method, which is called by
	 * reflection when the user chooses to save before sorting.
	 */
	private Object parent;
	/**
	 * Owner of every message and confirm dialog, and of the add dialog when it is a JFrame or an
	 * EscapeDialog.
	 */
	private Window parentFrame;
	/**
	 * When true, init enables the delete button without asking Params.deleteRecordsEnabled.
	 */
	private boolean enableDelete;
	
	private ParentCustomerCommissionModel parentCustomerCommissionModel = new ParentCustomerCommissionModel();
	private JTable parentCustomerCommissionTable = new JTable(parentCustomerCommissionModel);
	private JScrollPane parentCustomerCommissionTablePane = new JScrollPane(parentCustomerCommissionTable);
	
	/**
	 * Model column index of the last header click; executeQuery adds an order by clause only for
	 * column 0.
	 */
	private int sortColumn = 0;
	/**
	 * Concatenated directly into the SQL order by clause, so it only ever holds "asc" or "desc".
	 */
	private String sortDirection = "asc";
	
	/**
	 * Set by the date editors' key listeners and reset to null once a tab key has been handled.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * Must be set through find(long) or save(long) before the model runs any statement, since each
	 * statement filters on it.
	 */
	private long parentCustomerID;
	
	/**
	 * Kept as a field so init can enable or disable it after construction.
	 */
	private JButton deleteButton = new JButton(Images.deleteIcon);
	
	/**
	 * Kept as a field so the Ok button's listener can dispose the dialog it belongs to.
	 */
	private EscapeDialog addDialog;
	

	ParentCustomerCommission(Object parent, Window parentFrame, boolean enableDelete) {
		
		// Save the window and parent
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.enableDelete = enableDelete;
		
		// Runs after the table has been built with its model, so the column model already holds
		// the three columns that are sized and given renderers and editors.
		resultsTable();
		setLayout(new BorderLayout(0,5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(parentCustomerCommissionTablePane, BorderLayout.CENTER);
	}
	
	
	private JPanel setupControlPanel() {
    	
		// Add button
    	JButton addButton = new JButton(Images.addIcon);
    	addButton.setMaximumSize(new Dimension(22, 22));
    	addButton.setPreferredSize(new Dimension(22, 22));
    	addButton.setToolTipText("Add record");
    	addButton.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			add();
    		}
    	});
    	// Delete button
    	deleteButton.setMaximumSize(new Dimension(22, 22));
    	deleteButton.setPreferredSize(new Dimension(22, 22));
    	deleteButton.setToolTipText("Delete record");
    	deleteButton.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			try {
    				// Errors from delete, including the "No Row Selected" exception, are shown
    				// here rather than propagated.
    				delete();
    			} catch (Exception ex) {
    				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    			}
    		}
    	});
    	// Add buttons to control panel
    	JPanel controlPanel = new JPanel();
    	controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    	controlPanel.add(addButton);
    	controlPanel.add(deleteButton);
    	
    	
    	return controlPanel;
    	
	}
	
	
    private void resultsTable() {
    	parentCustomerCommissionTable.setPreferredScrollableViewportSize(new Dimension(460, 80));
    	setColumnSizes();
    	setColumnCells();
    	parentCustomerCommissionTable.setShowHorizontalLines(false);
    	// Set up the header listener so that the user can sort the data
    	JTableHeader th = parentCustomerCommissionTable.getTableHeader();
    	th.addMouseListener(new MouseAdapter(){
    		public void mouseClicked(MouseEvent e) {
    			TableColumnModel columnModel = parentCustomerCommissionTable.getColumnModel();
    			// The header position is converted to a model index so sorting follows the data
    			// column even after the user drags columns; a click outside any column gives -1
    			// and is ignored.
    			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
    			int column = parentCustomerCommissionTable.convertColumnIndexToModel(viewColumn);
    			if (e.getClickCount() == 1 && column != -1) {
    				try {
    					// Save any changes made
    					if (modified()) {
    						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made",
    								"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    						if (option == JOptionPane.YES_OPTION) {
    							actionSave();
    						} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
    							return;
    						}
    					}
    					// Sort to the selected column
    					if (column == sortColumn) {
    						if (sortDirection.equals("asc"))
    							sortDirection = "desc";
    						else
    							sortDirection = "asc";
    					} else
    						sortDirection = "asc";
    					sortColumn = column;
    					find();
    				} catch (Exception ex) {
    					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    				}
    			}
    		}
    	});
    }
    
    
    /**
     * JTable.tableChanged treats a null event as a structure change and rebuilds the columns from
     * the model, so widths, renderers and editors are applied again after every full model change.
     */
    private void setColumnSizes() {
    	TableColumn column = null;
    	column = parentCustomerCommissionTable.getColumnModel().getColumn(0);
    	column.setPreferredWidth(300); // Commission Company
        column = parentCustomerCommissionTable.getColumnModel().getColumn(1);
    	column.setPreferredWidth(80);	// Start Date
        column = parentCustomerCommissionTable.getColumnModel().getColumn(2);
    	column.setPreferredWidth(80); // End Date
	}
	    
    
    /**
     * Sets the header renderer's tooltip and centring, left-aligns the company column and gives
     * both date columns a centred renderer and a DateField editor that starts on a single click.
     */
    private void setColumnCells() {
    	TableCellRenderer headerRenderer = parentCustomerCommissionTable.getTableHeader().getDefaultRenderer();
    	if (headerRenderer instanceof DefaultTableCellRenderer) {
    		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Commission Companies");
    		((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    	}
    	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Commission company");
    	renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
    	parentCustomerCommissionTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    	

    	// Start date
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Start date");
    	renderer.setHorizontalAlignment(MyDefaultCellRenderer.CENTER);
    	parentCustomerCommissionTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    	DateField startDate = new DateField();
    	// The editor displays dates in Params.dateFormat with Params.dateDelimiter, matching the
    	// text the model stores for these cells.
    	startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    	CellEditor editor = new CellEditor(startDate);
    	editor.setClickCountToStart(1);
    	// Tab in the start date editor is consumed and editing moves to the end date cell of the
    	// selected row, with or without shift held.
    	editor.addKeyListener(new KeyAdapter() {
    		public void keyPressed(KeyEvent ke) {
    			lastKeyEvent = ke;
    			if (ke != null) {
    				if (ke.getKeyChar() == '\t') {
    					ke.consume();
    					if (lastKeyEvent.isShiftDown())
    						editCell(parentCustomerCommissionTable.getSelectedRow(), 2);
    					else
    						editCell(parentCustomerCommissionTable.getSelectedRow(), 2);
    					lastKeyEvent = null;
    				}
    			}
    		}
    	});
    	parentCustomerCommissionTable.getColumnModel().getColumn(1).setCellEditor(editor);

    	
    	// End date
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("End date");
    	renderer.setHorizontalAlignment(MyDefaultCellRenderer.CENTER);
		parentCustomerCommissionTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    	DateField endDate = new DateField();
    	endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    	editor = new CellEditor(endDate);
    	editor.setClickCountToStart(1);
    	// Tab in the end date editor moves back to the start date cell, so tabbing cycles between
    	// the two editable columns of one row.
    	editor.addKeyListener(new KeyAdapter() {
    		public void keyPressed(KeyEvent ke) {
    			lastKeyEvent = ke;
    			if (ke != null) {
    				if (ke.getKeyChar() == '\t') {
    					ke.consume();
    					if (lastKeyEvent.isShiftDown())
    						editCell(parentCustomerCommissionTable.getSelectedRow(), 1);
    					else
    						editCell(parentCustomerCommissionTable.getSelectedRow(), 1);
    					lastKeyEvent = null;
    				}
    			}
    		}
    	});
    	parentCustomerCommissionTable.getColumnModel().getColumn(2).setCellEditor(editor);
    	
    	
    }
    
    
    /**
     * Puts the top-left corner of the row's first cell at the top of the viewport; getCellRect
     * with true includes the cell spacing.
     */
    private void scrollRowToVisible(int row) {
    	JViewport viewport = parentCustomerCommissionTablePane.getViewport();
    	Rectangle rect = parentCustomerCommissionTable.getCellRect(row, 0, true);
    	viewport.setViewPosition(rect.getLocation());
    }
    
    
    /**
     * Deferred with invokeLater so it runs after the current key or edit event has finished; it
     * selects only that row, starts editing and focuses the editor component, and the cast
     * requires the column's editor to be a DefaultCellEditor.
     */
    private void editCell(final int row, final int column) {
    	EventQueue.invokeLater(new Runnable() {
    		public void run() {
    			parentCustomerCommissionTable.clearSelection();
    			parentCustomerCommissionTable.addRowSelectionInterval(row, row);
    			parentCustomerCommissionTable.editCellAt(row, column);
    			parentCustomerCommissionTable.requestFocus();
    			((DefaultCellEditor)parentCustomerCommissionTable.getCellEditor(row, column)).getComponent().requestFocus();
    		}
    	});
    }
  
    
    /**
     * getMethod finds only public methods, so a non-public actionSave raises
     * NoSuchMethodException; if actionSave itself throws, the InvocationTargetException is
     * unwrapped so the caller sees that original exception.
     */
    private void actionSave() throws Exception {
    	// Call the parent's actionSave method
    	try {
    		@SuppressWarnings("unchecked")
			Class[] parameterTypes = {};
    		Object[] arguments = {};
    		Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
    		actionSaveMethod.invoke(parent, arguments);
    	} catch (NoSuchMethodException e) {
    		throw e;
    	} catch (IllegalAccessException e) {
    		throw e;
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
    }
    
    
    // *************************************
    // *		Public Methods		*
    // *************************************
    
    
	public void init() {
		
		// If Params.deleteRecordsEnabled throws, the error is shown and the button stays disabled
		// because deleteRecords keeps its false value.
		if (enableDelete)
			deleteButton.setEnabled(true);
		else {
			// Determine if the current user is allowed to delete
			boolean deleteRecords = false;
			try {
				deleteRecords = Params.deleteRecordsEnabled();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			deleteButton.setEnabled(deleteRecords);
		}
		
		return;
		
	}

	
	public void clear() {
		
		// Drops all rows, keys and pending modifications, then reapplies the column setup that the
		// null-event table change rebuilt.
		parentCustomerCommissionModel.clear();
		
		setColumnSizes();
		setColumnCells();
		
		return;
		
	}
	
	
    public void find(long parentCustomerID) {
		
    	this.parentCustomerID = parentCustomerID;
    	find();
    	return;
    }
    

	/**
	 * executeQuery empties the model before querying, so after a database error the row count is
	 * zero and the empty-table branch runs.
	 */
	private void find() {
    	
		// Run the query
		try {
			parentCustomerCommissionModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// With no rows the model is reset and columns set up again; otherwise the first row is
		// selected and the table takes focus for keyboard use.
		if (parentCustomerCommissionModel.getRowCount() < 1) {
			parentCustomerCommissionModel.clear();
			parentCustomerCommissionModel.clear();
			setColumnSizes();
			setColumnCells();
		} else {
			parentCustomerCommissionTable.addRowSelectionInterval(0, 0);
			parentCustomerCommissionTable.requestFocus();
		}
		
		return;
		
	}
	
	
	/**
	 * An active edit is stopped first so its value is stored in the model before rows are inserted
	 * and shift.
	 */
	private void add() {
		
		// Stop any editing that is happening
		if (parentCustomerCommissionTable.isEditing())
			((DefaultCellEditor)parentCustomerCommissionTable.getCellEditor()).stopCellEditing();
		
		// Build the vector of commission companies
		Vector<Integer> commissionCompanyIDs = new Vector<Integer>();
		Vector<String> commissionCompanyNames = new Vector<String>();
		// Every commission company is read ordered by name into two parallel vectors, so an index
		// in the picker list maps to both the ID and the name.
		String query = " select ID," +
							"\t Name " +
							"from\t tblCommissionCompany " +
							"order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int commissionCompanyID = resultSet.getInt(1);
				String commissionCompanyName = resultSet.getString(2);
				if (commissionCompanyName != null)
					commissionCompanyName = commissionCompanyName.trim();
				commissionCompanyIDs.addElement(new Integer(commissionCompanyID));
				commissionCompanyNames.addElement(commissionCompanyName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + 
					" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
					"Error", JOptionPane.ERROR_MESSAGE);
			// On a database error the message is shown and no dialog opens, so nothing is added.
			return;
		}
		
		// Construct the dialog
		if (parentFrame instanceof JFrame)
			addDialog = new EscapeDialog((JFrame)parentFrame, "Commission Companies", true);
		else if (parentFrame instanceof EscapeDialog)
			addDialog = new EscapeDialog((EscapeDialog)parentFrame, "Commission Companies", true);
		// The list allows multiple selection by default, and each selected index is looked up in
		// both vectors after the dialog closes.
		JList commissionCompanies = new JList(commissionCompanyNames);
		JScrollPane commissionCompaniesPane = new JScrollPane(commissionCompanies);
		JButton okay = new JButton("Ok");
		// The scroll pane is widened or heightened to at least 100 by 100 so a short or empty list
		// still gives a usable dialog.
		int height = (int)commissionCompaniesPane.getPreferredSize().getHeight();
		int width = (int)commissionCompaniesPane.getPreferredSize().getWidth();
		if (height < 100)
			height = 100;
		if (width < 100)
			width = 100;
		commissionCompaniesPane.setPreferredSize(new Dimension(width, height));
		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ok only disposes the dialog; the selection is read afterwards by the code that
				// follows setVisible.
				addDialog.dispose();
			}
		});
		
		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout(layout);
		constraints.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(commissionCompaniesPane, constraints);
		dialogPanel.add(commissionCompaniesPane);
		constraints.insets = new Insets(5, 10, 0, 0);
		layout.setConstraints(okay, constraints);
		dialogPanel.add(okay);
		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));
		
		// Display the dialog
		addDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		addDialog.getContentPane().add(dialogPanel);
		addDialog.setIconImage(Images.iconImage);
		addDialog.pack();
        // getSize returns a copy, so the clamped height and width only change the computed centre
        // point, not the dialog's packed size.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = addDialog.getSize();
        if (dialogSize.height > screenSize.height)
        	dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
        	dialogSize.width = screenSize.width;
        addDialog.setLocation((screenSize.width - dialogSize.width) / 2,
            	(screenSize.height - dialogSize.height) / 2);
        // The dialog is modal, so this call blocks until it is disposed, and only then is the list
        // selection read.
        addDialog.setVisible(true);
        
        // return if no commission companies were selected
        if (commissionCompanies.getSelectedIndices().length == 0)
        	return;
        
        // Add each of the commission companies selected.  If the commission
        // company is already selected for this parent customer, then the
        // commission company is not selected again.
        for(int i=0; i < commissionCompanies.getSelectedIndices().length; i++) {
        	int row = commissionCompanies.getSelectedIndices()[i];
        	Integer commissionCompanyID = commissionCompanyIDs.elementAt(row);
        	String commissionCompanyName = commissionCompanyNames.elementAt(row);
        	// Vector.indexOf compares with equals, so an Integer ID already present in the model's
        	// keys is matched by value and that company is skipped.
        	if (parentCustomerCommissionModel.getKeys().indexOf(commissionCompanyID) < 0) {
        		// Add the new commission company to the table
        		int rowId = 0;
        		if (parentCustomerCommissionTable.getSelectedRowCount() > 0) {
        			rowId = parentCustomerCommissionTable.getSelectedRow();
        			rowId++;
        		}
            	// addRow inserts an empty row with a null key and marks it modified; the key and
            	// company name are filled in next, and setting column 0 skips date validation.
            	parentCustomerCommissionModel.addRow(rowId);
            	parentCustomerCommissionModel.setKeyValueAt(commissionCompanyID, rowId);
            	parentCustomerCommissionModel.setValueAt(commissionCompanyName, rowId, 0);
            	setColumnSizes();
            	setColumnCells();
            	parentCustomerCommissionTable.addRowSelectionInterval(rowId, rowId);
            	scrollRowToVisible(rowId);
        	}
        }
        
        
		return;
		
	}
	
	
    public void save(long parentCustomerID) throws Exception {
    	
    	// Stores the id first because the model's insert and update statements are built from
    	// parentCustomerID.
    	this.parentCustomerID = parentCustomerID;
    	save();
    	return;
    	
    }
    
    
    /**
     * An active edit is stopped so the typed date reaches the model before it is written; database
     * errors propagate to the caller, and no commit or rollback is issued here, unlike delete.
     */
    private void save() throws Exception {
    	
    	// Stop any current edit of the table
    	if (parentCustomerCommissionTable.isEditing())
			((DefaultCellEditor)parentCustomerCommissionTable.getCellEditor()).stopCellEditing();
    	
    	// Save the changes
    	try {
    		parentCustomerCommissionModel.save();
    	} catch (Exception e) {
    		throw e;
    	}
    	setColumnSizes();
    	setColumnCells();
    	
    	
    	return;
    	
    }
    
    
    /**
     * Asks for confirmation, then deletes each selected row from the database and the model and
     * commits once at the end.
     */
    private void delete() throws Exception {
		
		// Stop any editing that is happening
		if (parentCustomerCommissionTable.isEditing())
			((DefaultCellEditor)parentCustomerCommissionTable.getCellEditor()).stopCellEditing();
		
		// Delete the selected rows
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)",
				"Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;
		int rowId = 0;
		if (parentCustomerCommissionTable.getSelectedRowCount() > 0) {
			rowId = parentCustomerCommissionTable.getSelectedRow();
			int[] selectRows = parentCustomerCommissionTable.getSelectedRows();
			// Rows are removed from the highest selected index down so lower indexes stay valid;
			// with rows 1 and 3 selected, row 3 goes first, whereas removing row 1 first would
			// shift the other to index 2.
			for (int row=parentCustomerCommissionTable.getSelectedRowCount()-1; row>=0; row--) {
				rowId = selectRows[row];
				try {
					parentCustomerCommissionModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each removal the selection moves to the row above the deleted one, or to
				// row 0; selectRows was captured beforehand, so clearing the table's selection
				// does not change which rows are still deleted.
				if (parentCustomerCommissionModel.getRowCount() > 0) {
					parentCustomerCommissionTable.clearSelection();
					if (rowId == 0)
						parentCustomerCommissionTable.addRowSelectionInterval(0, 0);
					else
						parentCustomerCommissionTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
			try {
				// The deletes are committed only after all rows succeed; if the commit fails it is
				// rolled back, a rollback error is ignored, and the message is shown instead of
				// thrown.
				Params.db.commit();
			} catch (Exception ce) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				JOptionPane.showMessageDialog(parentFrame,
						"Could not commit the transaction\n" + ce.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		} else
			throw new Exception("No Row Selected");
		
		return;
		
    }
    
    
    public boolean modified() {
    	
    	// True while any row index is pending a save, which the header click handler checks before
    	// re-sorting.
    	return parentCustomerCommissionModel.modified();
    	
    }
    
	
	// *****************************************
	// *		Accessor Methods		*
	// *****************************************
	
	
	public JScrollPane getScrollPane() {
		
		return parentCustomerCommissionTablePane;
		
	}
	
	
	// *****************************************
	// *		ParentCustomerCommissionModel class		*
	// *****************************************
	
	
	class ParentCustomerCommissionModel extends AbstractTableModel {
		
		/**
		 * query keeps the text of the last load; resultSet is reused by executeQuery and
		 * checkDBRow, each of which closes it after reading.
		 */
		String query;
		ResultSet resultSet;
		
		String[] columnNames = {"Commission Company", "Start Date", "End Date"};
		
    	/**
    	 * Each inner vector holds company name, start date text and end date text, in display
    	 * format, in table order.
    	 */
    	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Parallel to rows: the commission company ID for each row, null only between addRow and
		 * setKeyValueAt.
		 */
		Vector<Integer> keys = new Vector<Integer>();
    	/**
    	 * Indexes into rows of the rows save must write, kept without duplicates and shifted as
    	 * rows are inserted or removed.
    	 */
    	Vector<Integer> modifiedRows = new Vector<Integer>();
    	
    	
    	public ParentCustomerCommissionModel() {
    		
    	}
    	
    	
    	public void executeQuery() throws Exception {
    		
    		// All three vectors are replaced before querying, so any unsaved edits are discarded
    		// by a reload.
    		rows = new Vector<Vector<Object>>();
    		keys = new Vector<Integer>();
    		modifiedRows = new Vector<Integer>();
    		
    		LightDateField startDate = new LightDateField();
    		startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		LightDateField endDate = new LightDateField();
    		endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		
    		query = " select tblParentCustomerCommission.CommissionCompanyID," +
    					"        tblCommissionCompany.Name," +
    					"        tblParentCustomerCommission.StartDate," +
    					"        tblParentCustomerCommission.EndDate " +
    					"from   tblParentCustomerCommission," +
    					"\t     tblCommissionCompany " +
    					"where  tblCommissionCompany.ID = tblParentCustomerCommission.CommissionCompanyID " +
    					"and    tblParentCustomerCommission.ParentCustomerID = " + parentCustomerID;

    		// Only the company column adds ordering; sorting on a date column returns rows in the
    		// database's default order.
    		if (sortColumn == 0)
    			query = query + " order by tblCommissionCompany.Name " + sortDirection;

    		try {
        		
        		resultSet = Params.db_statement.executeQuery(query);
        		
        		while (resultSet.next()) {
        			
        	    	int commissionCompanyID = resultSet.getInt(1);
        			String commissionCompanyName = resultSet.getString(2);
        			startDate.setDate(resultSet.getDate(3));
        			endDate.setDate(resultSet.getDate(4));
        			if (commissionCompanyName != null)
        				commissionCompanyName = commissionCompanyName.trim();
    	        	Vector<Object> newRow = new Vector<Object>();
    	        	newRow.addElement(commissionCompanyName);
    	        	newRow.addElement(startDate.getText());
    	        	newRow.addElement(endDate.getText());
    	        	rows.addElement(newRow);
    	        	// The key is appended in the same iteration as its row so the two vectors stay
    	        	// aligned index for index.
    	        	keys.addElement(new Integer(commissionCompanyID));
        			
        		}
	    		resultSet.close();
        		try {
        			// A null event tells listeners the entire table changed; exceptions thrown by
        			// listeners are swallowed here.
        			fireTableChanged(null);
        		} catch (Exception e) {}
        		
        	} catch (SQLException ex) {
        		
        		// The SQL error is rewrapped as a plain Exception whose message adds the SQL state
        		// in brackets and the vendor error code.
        		throw new Exception(ex.getMessage() + 
        				" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        		
        	}
    		
    		
    		return;
    		
    	}
    	
    	
		public void clear() {
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Integer>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {}
    		
    		return;
    		
		}
		
		
    	public void addRow(int rowId) {
    		
    		// Pending indexes at or beyond the insertion point move down one; with pending rows 1
    		// and 4 and an insert at 2, they become 1 and 5, then 2 is added for the new row.
    		for (int i=0; i<modifiedRows.size(); i++) {
        		int row = modifiedRows.elementAt(i).intValue();
    			if (row >= rowId)
    				modifiedRows.setElementAt(new Integer(row+1), i);
    		}
    		Vector<Object> newRow = new Vector<Object>();
    		newRow.addElement(null);
    		newRow.addElement(null);
    		newRow.addElement(null);
        	// rowId must be between 0 and the current row count, where equal to the count appends
        	// at the end.
        	rows.insertElementAt(newRow, rowId);
        	keys.insertElementAt(null, rowId);
    		if (modifiedRows.indexOf(new Integer(rowId)) < 0)
    			modifiedRows.addElement(new Integer(rowId));
    		try {
    			fireTableChanged(null);
    		} catch (Exception e) {}
    		
    		return;
    		
    	}
    	
    	
    	public void deleteRow(int rowId) throws Exception {

			try {
				// A row is deleted from the database only when a matching record exists there; an
				// unsaved added row has no record and is removed only from memory.
				if (checkDBRow(rowId)) {
					int commissionCompanyID = getKeyValueAt(rowId).intValue();
					String delete = " delete from tblParentCustomerCommission " +
									"where  ParentCustomerID = " + parentCustomerID +
									" and    CommissionCompanyID = " + commissionCompanyID;
		            Params.db_statement.executeUpdate(delete);
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
						"] Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}

			// An Integer argument selects Vector.remove(Object) over remove(int), so this removes
			// the matching value rather than the element at that position.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			// Pending indexes above the deleted row move up one; with 1, 3 and 5 pending and row 3
			// deleted, they become 1 and 4.
			for (int i=0; i<modifiedRows.size(); i++) {
        		int row = modifiedRows.elementAt(i).intValue();
    			if (row > rowId)
    				modifiedRows.setElementAt(new Integer(row-1), i);
    		}
        	rows.removeElementAt(rowId);
        	keys.removeElementAt(rowId);
	    	// A rows-deleted event instead of a full change keeps the table's columns, renderers
	    	// and editors in place.
	    	fireTableRowsDeleted(rowId, rowId);
	    	return;
			
    	}
    	
    	
    	/**
    	 * For each pending row, parses both date cells, then inserts when checkDBRow finds no
    	 * record and updates otherwise; the pending list is cleared only after every row succeeds,
    	 * so after a failure all pending rows stay marked for the next save.
    	 */
    	public void save() throws Exception {
    		
    		LightDateField startDate = new LightDateField();
    		startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		LightDateField endDate = new LightDateField();
    		endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		
    		String saveStatement = "";
			try {
				for (int row=0; row<modifiedRows.size(); row++) {
					int rowId = modifiedRows.elementAt(row).intValue();
					// The key must be non-null here; rows created by add have it set before any
					// save can run.
					int commissionCompanyID = getKeyValueAt(rowId).intValue();
					try {
		    			startDate.setDate((String)getValueAt(rowId, 1));
		    		} catch (Exception e) {}
		    		try {
		    			endDate.setDate((String)getValueAt(rowId, 2));
		    		} catch (Exception e) {}
					try {
						if (!checkDBRow(rowId)) {
							saveStatement = " insert into tblParentCustomerCommission " +
											"  (ParentCustomerID," +
											"    CommissionCompanyID," +
											"    StartDate," +
											"    EndDate) " +
									"values (" + parentCustomerID + "," +
												 commissionCompanyID + "," +
												 startDate.getDBDate() + "," +
												 endDate.getDBDate() + ")";
			    			try {
			    				Params.db_statement.executeUpdate(saveStatement);
			    			} catch (SQLException ex) {
			    				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
			    						"] Database error code:" + ex.getErrorCode());
			    			}
						} else {
							saveStatement = " update tblParentCustomerCommission " +
											"set    StartDate = " + startDate.getDBDate() + "," +
											"        EndDate = " + endDate.getDBDate() + " " +
											"where  ParentCustomerID = " + parentCustomerID + " " +
											"and    CommissionCompanyID = " + commissionCompanyID;
							try {
								Params.db_statement.executeUpdate(saveStatement);
							} catch (SQLException ex) {
								throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				    					"] Database error code:" + ex.getErrorCode());
							}
							
						}
					} catch (Exception e) {
						throw e;
					}
				}
				modifiedRows = new Vector<Integer>();
			} catch (Exception e) {
				throw e;
			}
		
			return;

    	}
    	
		
    	/**
    	 * A row with a null key counts as not stored without any query; otherwise any result row
    	 * for this customer and company means the record exists.
    	 */
    	private boolean checkDBRow(int rowId) throws Exception {
    		
			boolean DBrecord = false;
			
        	if (getKeyValueAt(rowId) != null) {	
        		
        		int commissionCompanyID = getKeyValueAt(rowId).intValue();
        		try {
        			String query = " select 0 " +
				   				   "from   tblParentCustomerCommission " +
				   				   "where  ParentCustomerID = " + parentCustomerID + " " +
				   				   "and    CommissionCompanyID = " + commissionCompanyID;
        			resultSet = Params.db_statement.executeQuery(query);
        			if (resultSet.next()) {
        				// The record exists in the database
        				DBrecord = true;
        			}
        			resultSet.close();
        		} catch (SQLException ex) {
            		throw new Exception(ex.getMessage() + 
            				" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        		}
        		
        	}
        	
        	return DBrecord;
    		
    	}
    	

    	public int getColumnCount() {
    		
    		return columnNames.length;
    		
    	}
    	
    	
    	public int getRowCount() {
    		
    		return rows.size();
    		
    	}
    	
    	public String getColumnName(int column) {
    		
    		// Falls back to an empty header text for a null name entry.
    		if (columnNames[column] != null) {
    			return columnNames[column];
    		} else {
    			return "";
    		}
    		
    	}
    	
    	
    	/**
    	 * All three columns hold String values; any other index reports Object.
    	 */
    	public Class getColumnClass(int column) {
    		
    		if (column == 0)
    			return java.lang.String.class;
    		if (column == 1)
    			return java.lang.String.class;
    		if (column == 2)
    			return java.lang.String.class;
    		else
    			return java.lang.Object.class;
    		
    	}
    	
    	
    	public boolean isCellEditable(int row, int column) {
    		
    		// Only the two date columns are editable; the company is fixed once chosen in the add
    		// dialog.
    		if (column == 1 || column == 2) 
    			return true;
    		else	  	
    			return false;
    		
    	}
    	
    	
    	public Object getValueAt(int aRow, int aColumn) {
    		
    		Vector<Object> row = rows.elementAt(aRow);
    		return row.elementAt(aColumn);
    		
    	}
    	
    	
    	/**
    	 * Null for a row whose key has not yet been set.
    	 */
    	public Integer getKeyValueAt(int aRow) {
    		
    		return keys.elementAt(aRow);
    		
    	}
    	
    	
    	public void setValueAt(Object value, int row, int column) {

    		// The row is marked modified before validation, so a rejected date still leaves it
    		// marked.
    		if (modifiedRows.indexOf(new Integer(row)) < 0)
    			modifiedRows.addElement(new Integer(row));
    		
    		// Verify start and end dates
    		if (column == 1 || column == 2) {
    			// Date text is parsed and stored in its normalized display form; on a parse error
    			// the message is shown, the cell is reopened for editing through editCell and the
    			// old value is kept.
    			LightDateField date = new LightDateField();
    			date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    			try {
    				date.setDate((String)value);
    				value = date.getText();
    			} catch (Exception ex) {
    				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    				editCell(row, column);
    				return;
    			}
    		}
    		
    		Vector<Object> dataRow = rows.elementAt(row);
    		dataRow.setElementAt(value, column);
    		fireTableCellUpdated(row, column);
    		
    	}
    	
    	
    	/**
    	 * Sets only the key: it neither marks the row modified nor notifies listeners.
    	 */
    	public void setKeyValueAt(Integer value, int row) {
    		
    		keys.setElementAt(value, row);
    		
    	}
    	
    	
    	public boolean modified() {
    		
    		if (modifiedRows.isEmpty())
    			return false;
    		else
    			return true;
    		
    	}
    	
    	
    	public Vector<Integer> getKeys() {
    		
    		// Returns the model's own vector, not a copy, so add sees keys added by earlier
    		// iterations of its loop.
    		return keys;
    		
    	}
    	
    	
	}

}
