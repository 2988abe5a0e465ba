/*
 * Shows, edits, adds and deletes one warehouse's weekly storage cost rows (supplier, effective
 * date, cost, cost-per unit) in a Swing table, reading and writing the database through
 * Params.db_statement. find(long) stores the warehouse id and has the inner table model run a
 * count query and a select, loading up to 50000 rows per set. Edits made through the per-column
 * cell editors record row indices in the model's modifiedRows list, which save(long) turns into
 * update or insert statements, while delete() removes selected rows at once and commits. init()
 * should run before editing so supplier names can be mapped back to IDs on save. A header click
 * that finds pending changes calls a public no-argument actionSave on the parent object through
 * reflection.
 */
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class WarehouseWeeklyStorage extends JPanel
{
	/**
	 * Index in this array is the numeric CostPer code stored in the database: loadRecordSet turns
	 * a code into its label with costPer[code], and save searches the array to turn a label back
	 * into its index. Index 0 is the empty choice, and the constants below name indices 1 and 2.
	 */
	public static final String costPer[] = { "", "Case", "Pallet" };
	public static final int costPer_CASE = 1;
	public static final int costPer_PALLET = 2;
	/**
	 * Object whose public no-argument actionSave method is looked up and invoked by actionSave()
	 * below.
	 */
	private Object parent;
	private JFrame parentFrame;
	/**
	 * Concatenated into every SQL statement the model builds; set by find(long) and save(long) and
	 * reset to 0 by clear().
	 */
	private long warehouseID;
	private WarehouseWeeklyStorageModel warehouseWeeklyStorageModel = new WarehouseWeeklyStorageModel();
	private JTable warehouseWeeklyStorageTable = new JTable(warehouseWeeklyStorageModel);
	private JScrollPane warehouseWeeklyStorageTableScrollPane = new JScrollPane(warehouseWeeklyStorageTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index used to pick the ORDER BY clause in executeQuery; starts as column 1
	 * (effective date), descending.
	 */
	private int sortColumn = 1;
	private String sortDirection = "desc";
	/**
	 * Shared by all four editor key listeners: each key press stores its event here, and the field
	 * is reset to null once a Tab has been handled.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * Kept as a field so editCell can give focus to the date editor for column 1; setColumnCells
	 * replaces it with a new picker each time it runs.
	 */
	private JDatePicker effectiveDatePicker;
	private JButton deleteButton = new JButton(Images.deleteIcon);
	/**
	 * Parallel to supplierNames, so the same index in both vectors gives one supplier's ID and
	 * name; index 0 holds the placeholder pair 0 and "".
	 */
	private Vector<Integer> supplierIDs = new Vector<Integer>();
	private Vector<String> supplierNames = new Vector<String>();
    
    /**
     * Field initializers have already built the model, table and scroll pane before this body
     * runs. setupNavigationPanel must run before any find() or clear(), because both change the
     * visibility of the navigation buttons it creates.
     */
    WarehouseWeeklyStorage(Object parent, JFrame parentFrame)
    {
		this.parent = parent;
	    	this.parentFrame = parentFrame;
	    	
	    	resultsTable();
	    	setupNavigationPanel();

	    	setLayout(new BorderLayout(0, 5));
	    	add(setupControlPanel(), BorderLayout.NORTH);
	    	add(warehouseWeeklyStorageTableScrollPane, BorderLayout.CENTER);
	    
	    	setBorder(new EmptyBorder(5, 5, 5, 5));       
	}

	private JPanel setupControlPanel()
	{
        	// The add button inserts a blank row just below the current selection and opens its
        	// supplier cell for editing.
        	JButton addButton = new JButton(Images.addIcon);
        	addButton.setMaximumSize(new Dimension(22, 22));
        	addButton.setPreferredSize(new Dimension(22, 22));
        	addButton.setToolTipText("Add record");
        	addButton.addActionListener(new ActionListener()
		{
	    		public void actionPerformed(ActionEvent e)
	    		{
				WarehouseWeeklyStorage.this.add();
	    		}
		});
	    	
	    	deleteButton.setMaximumSize(new Dimension(22, 22));
	    	deleteButton.setPreferredSize(new Dimension(22, 22));
	    	deleteButton.setToolTipText("Delete record");
	    	// Errors from delete(), including the one thrown when no row is selected, are shown in
	    	// a dialog here rather than passed upward.
	    	deleteButton.addActionListener(new ActionListener()
	    		{
	    		public void actionPerformed(ActionEvent e)
	    		{
	    			try { WarehouseWeeklyStorage.this.delete(); }
				catch(Exception ex) { JOptionPane.showMessageDialog(WarehouseWeeklyStorage.this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});
	    	
	    	JPanel controlPanel = new JPanel();
	    	controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
	    	controlPanel.add(addButton);
	    	controlPanel.add(deleteButton);
	    	
	    	return controlPanel;
	}

	/**
	 * Sets the table's initial size, column layout and editors, and installs the header listener
	 * that drives sorting.
	 */
	private void resultsTable()
	{
		warehouseWeeklyStorageTable.setPreferredScrollableViewportSize(new Dimension(430, 200));
	    
	    	setColumnSizes();
		setColumnCells();
	    
	    	warehouseWeeklyStorageTable.setShowHorizontalLines(false);
	    	JTableHeader th = warehouseWeeklyStorageTable.getTableHeader();
	    	th.addMouseListener(new MouseAdapter()
	    	{
	    		// A single click on a header sorts by that column. Before the reload, the user is
	    		// asked whether to save pending edits, because find() discards them. Cancel
	    		// or closing the prompt stops there; Yes or No continues to the reload.
	    		public void mouseClicked(MouseEvent e)
	    		{
	    			TableColumnModel columnModel = warehouseWeeklyStorageTable.getColumnModel();
	    			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
	    			// Converting to the model index means a column the user has dragged to another
	    			// place still maps to the right ORDER BY; a click outside every column gives
	    			// -1 and is ignored.
	    			int column = warehouseWeeklyStorageTable.convertColumnIndexToModel(viewColumn);
	    			if(e.getClickCount() == 1 && column != -1)
				{
					try
					{
						if(modified())
						{
							int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			    				if(option == JOptionPane.YES_OPTION) actionSave();
			    				else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
						}
			
	    					// Clicking the column already in use flips the direction; any other
	    					// column starts ascending. From the defaults (column 1, desc), a click
	    					// on Effective gives asc, a second click desc again, and a click on
	    					// Cost gives column 2 asc.
	    					if(column == sortColumn)
	    					{
	    						if(sortDirection.equals("asc")) sortDirection = "desc";
	    						else sortDirection = "asc";
	    					}
	    					else sortDirection = "asc";
	    					sortColumn = column;
	    					find();
					}
					catch(Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
	    		}
	    	} );
	}

	/**
	 * Builds the back and forward buttons and the record-range label. Both buttons stay disabled
	 * until find() or a page move decides whether other record sets exist.
	 */
	private JPanel setupNavigationPanel()
	{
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
	    	
	    	navigateBack.addActionListener(new ActionListener()
	    	{
	    		public void actionPerformed(ActionEvent ae)
	    		{
	    			try
				{
	    				navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	        			// The model re-runs the full query to load the earlier set, and that
	        			// replaces the row vectors, so any unsaved edits in the current set are
	        			// dropped.
	        			warehouseWeeklyStorageModel.previousRecordSet();
	        			navigateBack.setCursor(Cursor.getDefaultCursor());
	        			// The model signals the reload with fireTableChanged(null), which JTable
	        			// treats as a structure change that rebuilds the columns, so widths,
	        			// renderers and editors have to be applied again.
	        			setColumnSizes();
	        			setColumnCells();

	        			warehouseWeeklyStorageTable.addRowSelectionInterval(0, 0);
	        			warehouseWeeklyStorageTable.requestFocus();
	        			// Back stays enabled unless the loaded set starts at record 1, and forward
	        			// stays enabled unless the model reached the end of the result set.
	        			if(warehouseWeeklyStorageModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
				    	else navigateBack.setEnabled(true);
	        			if(warehouseWeeklyStorageModel.getEndOfRecords()) navigateForward.setEnabled(false);
				    	else navigateForward.setEnabled(true);
				}
	    			catch(Exception e) { JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
	    		}
	    	} );
	    	
	    	navigateForward.addActionListener(new ActionListener()
	    	{
	    		public void actionPerformed(ActionEvent ae)
	    		{
	    			try
				{
	    				navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	        			warehouseWeeklyStorageModel.nextRecordSet();
	        			navigateForward.setCursor(Cursor.getDefaultCursor());
	        			setColumnSizes();
	        			setColumnCells();

	        			warehouseWeeklyStorageTable.addRowSelectionInterval(0, 0);
	        			warehouseWeeklyStorageTable.requestFocus();
	        			if(warehouseWeeklyStorageModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
				    	else navigateBack.setEnabled(true);
	        			if(warehouseWeeklyStorageModel.getEndOfRecords()) navigateForward.setEnabled(false);
				    	else navigateForward.setEnabled(true);
				}
	    			catch(Exception e) { JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
	    		}
	    	} );

	    	JPanel navLabelPanel = new JPanel();
	    	navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    	navLabelPanel.add(navigateLabel);
	    	JPanel navButtonPanel = new JPanel();
	    	navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	    	navButtonPanel.add(navigateBack);
	    	navButtonPanel.add(navigateForward);
	    	JPanel navPanel = new JPanel();
	    	navPanel.setLayout(new GridLayout(0, 2, 0, 0));
	    	navPanel.add(navLabelPanel);
	    	navPanel.add(navButtonPanel);
	    	
	    	return navPanel;
	}

	/**
	 * Preferred widths for supplier, effective date, cost and per, in that order. The columns are
	 * looked up by view position, which matches model order right after JTable rebuilds them.
	 */
	private void setColumnSizes()
	{	
		TableColumn column = null;
	    
	    	column = warehouseWeeklyStorageTable.getColumnModel().getColumn(0);
	    	column.setPreferredWidth(200);

	    	column = warehouseWeeklyStorageTable.getColumnModel().getColumn(1);
	    	column.setPreferredWidth(100);

	    	column = warehouseWeeklyStorageTable.getColumnModel().getColumn(2);
	    	column.setPreferredWidth(80);
    
	    	column = warehouseWeeklyStorageTable.getColumnModel().getColumn(3);
	    	column.setPreferredWidth(50);
	}

	/**
	 * Creates a fresh renderer and editor for each of the four columns, and a new date picker. The
	 * Tab handlers chain editing around the row: from column 0, Tab opens column 1 and Shift+Tab
	 * opens column 3; from 1, they open 2 and 0; from 2, 3 and 1; from 3, 0 and 2. Each handler
	 * consumes the Tab event so the table's own focus traversal does not act on it as well.
	 */
	private void setColumnCells()
	{
	    	TableCellRenderer headerRenderer = warehouseWeeklyStorageTable.getTableHeader().getDefaultRenderer();
	    	if(headerRenderer instanceof DefaultTableCellRenderer)
	    	{
	    	    ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Warehouse Rent");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
	    	
	    	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Supplier");
		renderer.setHorizontalAlignment(JLabel.LEFT);
	    	warehouseWeeklyStorageTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Supplier choices come from supplierNames as it stands at this call, so getSuppliers
		// should have run (through init) before this editor is used.
		TextFieldList<String> supplierList = new TextFieldList(supplierNames);
	    	JComboBox supplierComboBox = new JComboBox<String>(supplierNames);
	    	AutoCompleteComboBoxEditor supplierAutoCompleteEditor = new AutoCompleteComboBoxEditor(supplierList, supplierComboBox);
    	    	supplierComboBox.setEditor(supplierAutoCompleteEditor);
	    	supplierComboBox.setEditable(true);
	    	ComboBoxCellEditor supplierCellEditor = new ComboBoxCellEditor(supplierComboBox);
	    	
	    	supplierAutoCompleteEditor.addKeyListener(
	    		new KeyAdapter() 
	    		{
	    			public void keyPressed(KeyEvent ke) 
				{
				    lastKeyEvent = ke;
					
	       			// Only Tab is handled here; every other key passes through to the
	       			// auto-complete field untouched.
	       			if(ke != null && ke.getKeyChar() == '\t')
					{
					    ke.consume();

					if(lastKeyEvent.isShiftDown()) editCell(warehouseWeeklyStorageTable.getSelectedRow(), 3);
					    else editCell(warehouseWeeklyStorageTable.getSelectedRow(), 1);

					    lastKeyEvent = null;
					}
				}
			} );
	    
	    	warehouseWeeklyStorageTable.getColumnModel().getColumn(0).setCellEditor(supplierCellEditor);

	    	DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Effective date");
		dateRenderer.setHorizontalAlignment(JLabel.CENTER);
	    	warehouseWeeklyStorageTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);

	    	effectiveDatePicker = new JDatePicker()
	    	{
			public void commitEdit()
			{
				// When only part of a date was typed, for example just the day, the missing month
				// and year are taken from Params.getCurrentDate() before the picker commits.
				// Failures while filling them in are ignored, and the picker's own commit still
				// runs.
				if(!dateModel.isSet(Calendar.MONTH))
					try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch(Exception e) {};
				if(!dateModel.isSet(Calendar.YEAR))
					try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch(Exception e) {};

				super.commitEdit();
			}
		};
	    	effectiveDatePicker.setDateFormat(3);
	    	effectiveDatePicker.setEditable(true);
	    	effectiveDatePicker.addKeyListener(
			new KeyAdapter() 
	    		{
	    			public void keyPressed(KeyEvent ke) 
				{
				   	lastKeyEvent = ke;

				    	if(ke != null && ke.getKeyChar() == '\t')
					{
					    ke.consume();

					    if(lastKeyEvent.isShiftDown()) editCell(warehouseWeeklyStorageTable.getSelectedRow(), 0);
					    else editCell(warehouseWeeklyStorageTable.getSelectedRow(), 2);

					    lastKeyEvent = null;
					}
	    			}
	    		} );
	    	TableCellEditor dateEditor = JDatePicker.createTableCellEditor(effectiveDatePicker);
	    	warehouseWeeklyStorageTable.getColumnModel().getColumn(1).setCellEditor(dateEditor);
			
	    	renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Weekly storage cost per case");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
	    	warehouseWeeklyStorageTable.getColumnModel().getColumn( 2).setCellRenderer(renderer);

	    	// The cost editor uses the same Params.weeklyStorageCostAmountFormat that the model
	    	// uses to reformat and load costs, and editing starts on a single click.
	    	AmountField cost = new AmountField();
	    	cost.setAmountFormat(Params.weeklyStorageCostAmountFormat);
	    	CellEditor editor = new CellEditor(cost);
	    	editor.setClickCountToStart(1);
	    	
	    	editor.addKeyListener(
	    		new KeyAdapter() 
	    		{
	    			public void keyPressed(KeyEvent ke) 
				{
				    lastKeyEvent = ke;

				    if(ke != null && ke.getKeyChar() == '\t')
					{
					    ke.consume();

					    if(lastKeyEvent.isShiftDown()) editCell(warehouseWeeklyStorageTable.getSelectedRow(), 1);
					    else editCell(warehouseWeeklyStorageTable.getSelectedRow(), 3);

					    lastKeyEvent = null;
					}
	    			}
	    		} );
	    	warehouseWeeklyStorageTable.getColumnModel().getColumn(2).setCellEditor(editor);
	    	
	    	renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Cost per");
		renderer.setHorizontalAlignment(JLabel.LEFT);
	    	warehouseWeeklyStorageTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		// Cost-per choices include the empty entry at index 0, which save() rejects with "Please
		// select a cost per".
		TextFieldList<String> costPerList = new TextFieldList(costPer);
	    	JComboBox costPerComboBox = new JComboBox<String>(costPer);
	    	AutoCompleteComboBoxEditor costPerAutoCompleteEditor = new AutoCompleteComboBoxEditor(costPerList, costPerComboBox);
    	    	costPerComboBox.setEditor(costPerAutoCompleteEditor);
	    	costPerComboBox.setEditable(true);
	    	ComboBoxCellEditor costPerCellEditor = new ComboBoxCellEditor(costPerComboBox);
	    	
	    	costPerAutoCompleteEditor.addKeyListener(
	    		new KeyAdapter() 
	    		{
	    			public void keyPressed(KeyEvent ke) 
				{
				    lastKeyEvent = ke;
					
	       			if(ke != null && ke.getKeyChar() == '\t')
					{
					    ke.consume();

					if(lastKeyEvent.isShiftDown()) editCell(warehouseWeeklyStorageTable.getSelectedRow(), 2);
					    else editCell(warehouseWeeklyStorageTable.getSelectedRow(), 0);

					    lastKeyEvent = null;
					}
				}
			} );
	    
	    	warehouseWeeklyStorageTable.getColumnModel().getColumn(3).setCellEditor(costPerCellEditor);
	}

	/**
	 * Places the top-left corner of the row's first cell at the viewport origin, so the row shows
	 * as the top visible line, and then repaints the application frame.
	 */
	private void scrollRowToVisible(int row)
	{
	    JViewport viewport = warehouseWeeklyStorageTableScrollPane.getViewport();

	    Rectangle rect = warehouseWeeklyStorageTable.getCellRect(row, 0, true);
	    viewport.setViewPosition(rect.getLocation());
	    
	    Params.frame.repaint();
	}
	
	/**
	 * Deferred with invokeLater so it runs after the current event (usually the Tab key press or
	 * the add action) has been fully handled. Focus is given to the editor's own component: the
	 * combo box for columns 0 and 3, the shared date picker for column 1, and for column 2 the
	 * editor cast to DefaultCellEditor.
	 */
	private void editCell(final int row, final int column)
	{
	    	EventQueue.invokeLater(
			new Runnable() 
		    	{
				public void run()
				{
		    			warehouseWeeklyStorageTable.editCellAt(row, column);
		    			warehouseWeeklyStorageTable.requestFocus();
		    			if(column == 0 || column == 3)
		    				((ComboBoxCellEditor)warehouseWeeklyStorageTable.getCellEditor(row, column)).getComponent().requestFocus();
		    			else if(column == 1) effectiveDatePicker.requestFocus();
		    			else ((DefaultCellEditor)warehouseWeeklyStorageTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			} );
	}
	      
	/**
	 * Reloads both supplier vectors in place, ordered by name, with the 0 and "" placeholder first
	 * so an empty supplier choice maps to ID 0. Names are trimmed so they compare equal to the
	 * trimmed names loadRecordSet puts in the table. An SQLException is rethrown as a plain
	 * Exception whose message includes the SQL state and the vendor error code.
	 */
	private void getSuppliers() throws Exception
	{
		supplierIDs.removeAllElements();
      		supplierNames.removeAllElements();
		
    		supplierIDs.addElement(new Integer(0));
    		supplierNames.addElement("");

		String query = " select ID,"
			     + "\t Name"
			     + " from"
			     + "\t tblSupplier"
			     + " order by"
			     + " Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
	            		int supplierID = resultSet.getInt(1);
	            		String supplierName = resultSet.getString(2);
	            		if(supplierName != null) supplierName = supplierName.trim();
	            		supplierIDs.addElement(new Integer(supplierID));
	            		supplierNames.addElement(supplierName);
            		}
            
			resultSet.close();
		}
		catch(SQLException ex) 
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Linear search by exact name; a name not in the list gives 0, and so does the "" placeholder.
	 * supplierName must not be null, since equals is called on it; save() checks for null before
	 * calling.
	 */
	private int getSupplierID(String supplierName)
   	{
      		int supplierID = 0;
      		for(int i = 0; i < supplierNames.size(); i++)
      		{
         		String name = supplierNames.elementAt(i);
         		if(supplierName.equals(name))
         		{
            			supplierID = supplierIDs.elementAt(i).intValue();
            			break;
         		}
      		}
        
      		return supplierID;
   	}

	/**
	 * getMethod with null parameter types finds a public no-argument actionSave, and invoke with
	 * null arguments calls it. When the parent's method throws, the InvocationTargetException is
	 * unwrapped so the caller sees the parent's own exception.
	 */
	private void actionSave() throws Exception
	{
		try
		{
			Class<?> parameterTypes[] = null;
			Object arguments[] = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) { throw e; }
		catch(IllegalAccessException e) { throw e; }
		catch(InvocationTargetException e) { throw (Exception)e.getCause(); }
	}

	/**
	 * Enables deletion only when Params.deleteRecordsEnabled() returns true; if that call fails,
	 * the button stays disabled. Errors from loading suppliers are shown to the user, not thrown.
	 */
	public void init()
	{
		boolean deleteRecords = false;
		try { deleteRecords = Params.deleteRecordsEnabled(); }
		catch(Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		deleteButton.setEnabled(deleteRecords);

		try { getSuppliers(); }
		catch(Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
	}
	
	/**
	 * Empties the model and resets the warehouse id, re-applies column setup because the model
	 * fires a structure change, and hides the navigation controls.
	 */
	public void clear()
	{
	    	warehouseID = 0;
	    	warehouseWeeklyStorageModel.clear();
	    	setColumnSizes();
	    	setColumnCells();

	    	navigateBack.setVisible(false);
	    	navigateForward.setVisible(false);
	    	navigateLabel.setVisible(false);
	}

	public void find(long warehouseID)
	{
		this.warehouseID = warehouseID;
		find();
	}
	
	/**
	 * Query errors are shown in a dialog, and the column setup is re-applied in any case. An empty
	 * result hides navigation; otherwise the first row is selected, back is disabled because this
	 * is the first set, and forward is enabled only if more records remain.
	 */
	private void find()
	{
		try { warehouseWeeklyStorageModel.executeQuery(); }
	    	catch(Exception e) { JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
	    
	    	setColumnSizes();
	    	setColumnCells();

	    	if(warehouseWeeklyStorageModel.getRowCount() < 1)
		{
	            	warehouseWeeklyStorageModel.clear();
	    		warehouseWeeklyStorageModel.clear();
	    		setColumnSizes();
	    		setColumnCells();
	    	
	    		navigateBack.setVisible(false);
	    		navigateForward.setVisible(false);
	    		navigateLabel.setVisible(false);
	    	}
	    	else
		{
			warehouseWeeklyStorageTable.addRowSelectionInterval(0, 0);
			warehouseWeeklyStorageTable.requestFocus();
    		
	    		navigateBack.setVisible(true);
	    		navigateForward.setVisible(true);
	    		navigateLabel.setVisible(true);
		
	    		navigateBack.setEnabled(false);
	    		navigateForward.setEnabled(!warehouseWeeklyStorageModel.getEndOfRecords());
	    	}
	}

	/**
	 * Any active edit is stopped first so its value reaches the model through setValueAt before
	 * addRow shifts row indices. The new row goes just below the first selected row, or at row 0
	 * when nothing is selected; for example, with row 2 selected the blank row is inserted at 3.
	 * Because the structure change clears the table selection, the selection added afterwards
	 * holds only the new row.
	 */
	public void add()
	{
		if(warehouseWeeklyStorageTable.isEditing())
		{
			if(warehouseWeeklyStorageTable.getCellEditor() instanceof ComboBoxCellEditor)
		    	{
				ComboBoxCellEditor cellEditor = (ComboBoxCellEditor)warehouseWeeklyStorageTable.getCellEditor();
		    		cellEditor.stopCellEditing();
		    	}
	    		if(warehouseWeeklyStorageTable.getCellEditor() instanceof DefaultCellEditor)
	    		{
				DefaultCellEditor cellEditor = (DefaultCellEditor)warehouseWeeklyStorageTable.getCellEditor();
		    		cellEditor.stopCellEditing();
		    	}
		}
	    	
	    	int rowId = 0;
	    	if(warehouseWeeklyStorageTable.getSelectedRowCount() > 0)
		{
	    		rowId = warehouseWeeklyStorageTable.getSelectedRow();
	    		rowId++;
		}
	    
	    	warehouseWeeklyStorageModel.addRow(rowId);
	    	setColumnSizes();
	    	setColumnCells();

	    	warehouseWeeklyStorageTable.addRowSelectionInterval(rowId, rowId);
	    	scrollRowToVisible(rowId);
	    	editCell(rowId, 0);
	}

	public void save(long warehouseID) throws Exception
	{
		this.warehouseID = warehouseID;
		save();
	}
	
	/**
	 * Stopping the active editor first writes its pending value through setValueAt and marks the
	 * row as modified; without this, the value being typed would not be saved. Validation and
	 * database errors from the model are passed to the caller.
	 */
	private void save() throws Exception
	{
		if(warehouseWeeklyStorageTable.isEditing())
		{
			if(warehouseWeeklyStorageTable.getCellEditor() instanceof ComboBoxCellEditor)
		    	{
			    	ComboBoxCellEditor cellEditor = (ComboBoxCellEditor)warehouseWeeklyStorageTable.getCellEditor();
		    		cellEditor.stopCellEditing();
		    	}
	    		if(warehouseWeeklyStorageTable.getCellEditor() instanceof DefaultCellEditor)
	    		{
			    	DefaultCellEditor cellEditor = (DefaultCellEditor)warehouseWeeklyStorageTable.getCellEditor();
		    		cellEditor.stopCellEditing();
		    	}
		}
	    	
	    	try { warehouseWeeklyStorageModel.save(); }
		catch(Exception e) { throw e; }
	    	
	    	setColumnSizes();
	    	setColumnCells();
	}
	
	/**
	 * The user is asked to confirm before the selection is checked, so an empty selection reaches
	 * the "No Row Selected" exception only after a Yes. All selected rows are deleted, then a
	 * single commit follows; if the commit fails, a rollback is attempted and the error is shown.
	 */
	public void delete() throws Exception
	{
		if(warehouseWeeklyStorageTable.isEditing())
		{
	    		if(warehouseWeeklyStorageTable.getCellEditor() instanceof ComboBoxCellEditor)
		    	{
	    			ComboBoxCellEditor cellEditor = (ComboBoxCellEditor)warehouseWeeklyStorageTable.getCellEditor();
		    		cellEditor.stopCellEditing();
		    	}
	    		if(warehouseWeeklyStorageTable.getCellEditor() instanceof DefaultCellEditor)
	    		{
	    			DefaultCellEditor cellEditor = (DefaultCellEditor)warehouseWeeklyStorageTable.getCellEditor();
		    		cellEditor.stopCellEditing();
		    	}
	    	}

		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(option != JOptionPane.YES_OPTION) return;
	    
	    	int rowId = 0;
	    	if(warehouseWeeklyStorageTable.getSelectedRowCount() > 0)
		{
	    		rowId = warehouseWeeklyStorageTable.getSelectedRow();

    	    		int selectRows[] = warehouseWeeklyStorageTable.getSelectedRows();
    	    	
    	    		// Rows are deleted from the highest selected index down, so each deletion
    	    		// leaves the indices of the rows still waiting unchanged. For a selection of
    	    		// [1, 3], row 3 goes first and then row 1.
    	    		for(int i = warehouseWeeklyStorageTable.getSelectedRowCount() - 1; i >= 0; i--)
    	    		{
    	    			rowId = selectRows[i];

	    			try { warehouseWeeklyStorageModel.deleteRow(rowId); }
					catch(Exception e) { throw e; }
	    			
	    			// After each deletion the selection moves to the row just above the one
	    			// removed, or stays on row 0 when row 0 was the one deleted.
	    			if(warehouseWeeklyStorageModel.getRowCount() > 0)
		    		{	
					warehouseWeeklyStorageTable.clearSelection();
					
					if(rowId == 0) warehouseWeeklyStorageTable.addRowSelectionInterval(0, 0);
					else warehouseWeeklyStorageTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
	    		}
		}
	    	else throw new Exception("No Row Selected");
	
	    	try { Params.db.commit(); }
		catch(Exception ce)
		{
			try { Params.db.rollback(); }
	    		catch(SQLException e) {}
	    	
	    		JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	}
	}

	public boolean modified()
	{
		return warehouseWeeklyStorageModel.modified();
	}
	
	/**
	 * Holds two parallel vectors: rows, with the four displayed values of each table row, and
	 * keys, with a one-element vector holding the database ID (null for a row not yet saved).
	 * modifiedRows lists the table row indices that save() must write.
	 */
	class WarehouseWeeklyStorageModel extends AbstractTableModel 
	{
		String query, countQuery;
		ResultSet resultSet;
		String columnNames[] = { "Supplier", "Effective", "Cost", "Per" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions in the full result of the
		 * loaded set's first and last rows, numRecords is the total from the count query, and
		 * numRecordSetRows is the page size.
		 */
		int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 50000;
		
		public WarehouseWeeklyStorageModel() {}
		
		/**
		 * The count query uses the same join and filter as the select, so numRecords matches what
		 * can be paged through. A count failure is shown but loading continues. The paging state
		 * is reset before nextRecordSet so that loading starts from the first record.
		 */
		public void executeQuery() throws Exception
		{
			String whereClause = null;

			query = " select tblWarehouseWeeklyStorage.ID,"
			      + "        tblSupplier.Name,"
			      + "\t tblWarehouseWeeklyStorage.EffectiveDate,"
			      + "\t tblWarehouseWeeklyStorage.Cost,"
			      + "\t tblWarehouseWeeklyStorage.CostPer"
			      + " from "
			      + "  tblWarehouseWeeklyStorage"
			      + " left join tblSupplier on"
			      + "     tblSupplier.ID = tblWarehouseWeeklyStorage.SupplierID"
			      + " where"
			      + "\t tblWarehouseWeeklyStorage.WarehouseID = " + warehouseID;

			countQuery = " select count(*)"
			      + " from "
			      + "  tblWarehouseWeeklyStorage"
			      + " left join tblSupplier on"
			      + "     tblSupplier.ID = tblWarehouseWeeklyStorage.SupplierID"
			      + " where"
			      + "  tblWarehouseWeeklyStorage.WarehouseID = " + warehouseID;
						      
			if(sortColumn == 0) query += " order by tblSupplier.Name " + sortDirection;
			if(sortColumn == 1) query += " order by tblWarehouseWeeklyStorage.EffectiveDate " + sortDirection;
			if(sortColumn == 2) query += " order by tblWarehouseWeeklyStorage.Cost " + sortDirection;						
			if(sortColumn == 3) query += " order by tblWarehouseWeeklyStorage.CostPer " + sortDirection;						

			try { getNumRecords(); }
			catch(Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try { nextRecordSet(); }
			catch(Exception e) { throw e; }
        	}

		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next()) numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch(SQLException ex) 
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Re-runs the full query and skips the rows already passed by calling next()
		 * lastRecordSetRow times, which leaves firstRecordSetRow at lastRecordSetRow + 1. For
		 * example, after a full first page lastRecordSetRow is 50000, so 50000 rows are skipped
		 * and the new set starts at 50001. Replacing the vectors drops any unsaved edits.
		 */
		public void nextRecordSet() throws Exception
		{
			if(endOfRecords) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try { resultSet = Params.db_statement.executeQuery(query); }
			catch(SQLException ex) 
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			if(lastRecordSetRow > 0)
			{
        			firstRecordSetRow = 1;
        			while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
            			}
            		}
        		
			try { loadRecordSet(); }
			catch(Exception e) { throw e; }
        
			resultSet.close();
		}
	
		/**
		 * Skips lastRecordSetRow minus (rows in the current set plus page size) rows, then loads a
		 * full page from there. For example, on a second set of 300 rows, lastRecordSetRow is
		 * 50300, so 50300 - (300 + 50000) = 0 rows are skipped, lastRecordSetRow drops to 0, and
		 * the loader counts it back up to 50000.
		 */
		public void previousRecordSet() throws Exception
		{
			if(firstRecordSetRow == 1) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try { resultSet = Params.db_statement.executeQuery(query); }
			catch(SQLException ex) 
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			if(firstRecordSetRow > 1) 
			{
				endOfRecords = false;
        			firstRecordSetRow = 1;
        			while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
            			}
            			lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            		}

	    		try { loadRecordSet(); }
			catch(Exception e) { throw e; }
        
			resultSet.close();
		}

		/**
		 * Reads at most numRecordSetRows rows from the current position and increases
		 * lastRecordSetRow by one for each. Dates go through LightDateField; the value stored is
		 * getDate().getTime(), or null when the field text is empty. Costs are stored as formatted
		 * text, and the numeric cost-per code is stored as its costPer label.
		 */
		private void loadRecordSet() throws Exception
		{
			LightDateField effectiveDate = new LightDateField();
			effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField cost = new LightAmountField();
			cost.setAmountFormat(Params.weeklyStorageCostAmountFormat);
	    	
			numCurrentSetRows = 0;
			for(int row = 0; row < numRecordSetRows; row++)
			{
				if(!resultSet.next()) { endOfRecords = true; break; }
	        	
	        		int ID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);
				effectiveDate.setDate(resultSet.getDate(3));
				cost.setAmount(resultSet.getDouble(4));
				int costPerID = resultSet.getInt(5);
				if(supplierName != null) supplierName = supplierName.trim();
	        
	        		Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(supplierName);
				if(effectiveDate.getText().equals("")) newRow.addElement(null);
					else newRow.addElement((effectiveDate.getDate()).getTime());
				newRow.addElement(cost.getText());
				newRow.addElement(costPer[costPerID]);
				rows.addElement(newRow);

	        		Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, one more row is read only to learn whether any records remain;
			// the result set is closed right after, so the row it reads is not used.
			if(!endOfRecords && !resultSet.next()) { endOfRecords = true; }

			try { fireTableChanged(null); }
			catch(Exception e) {}
			
			// The label shows the set's first and last positions and, through getNumRecordSetRows,
			// the numRecords total.
			navigateLabel.setText( "Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
	
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
	    	
			try { fireTableChanged(null); }
			catch(Exception e) {}
		}
	
		/**
		 * Modified indices at or after the insertion point are moved up by one so they still name
		 * the same rows. For example, with [2, 5] modified and a row inserted at 3, the list
		 * becomes [2, 6] and then gains 3. The null key marks the new row as unsaved, so save()
		 * inserts it.
		 */
		public void addRow(int rowId)
		{
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int row = (modifiedRows.elementAt(i)).intValue();
				if(row >= rowId) modifiedRows.setElementAt(new Integer(row + 1), i);
			}
	    	
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
	    	
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			
			if(modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));

			try { fireTableChanged(null); }
			catch(Exception e) {}
		}
	
		/**
		 * The database delete runs only when checkDBRow finds the row in the table; an unsaved row
		 * is just removed from memory. Modified indices above the deleted one move down by one:
		 * [1, 4, 6] with row 4 deleted becomes [1, 5].
		 */
		public void deleteRow(int rowId) throws Exception
		{
	    		try
			{
	    			if(checkDBRow(rowId))
	    			{
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

					String delete = " delete from tblWarehouseWeeklyStorage"
				        	      + " where"
					       	      + "  WarehouseID = " + warehouseID
						      + " and"
						      + "    ID = " + ID;
					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
	    			}
			}
			catch(SQLException ex) 
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception e) { throw e; }
			
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int row = (modifiedRows.elementAt(i)).intValue();
				if(row > rowId) modifiedRows.setElementAt(new Integer(row - 1), i);
			}
	    	
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
	    	
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each modified row in the order its index was recorded. A failed check throws
		 * before that row is written; rows handled earlier have already been sent, and
		 * modifiedRows is kept so the rows stay pending. The list is replaced with an empty one
		 * only after every row has succeeded.
		 */
		public void save() throws Exception
		{
			LightDateField effectiveDate = new LightDateField();
			effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField cost = new LightAmountField();
			cost.setAmountFormat(Params.weeklyStorageCostAmountFormat);
	    	
			String saveStatement = "";
			for(int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = (modifiedRows.elementAt(row)).intValue();

				if((Date)getValueAt(rowId, 1) == null) throw new Exception("Please enter an effective date");
				if(((String)getValueAt(rowId, 2)) == null || ((String)getValueAt(rowId, 2)).equals("")) throw new Exception("Please enter a cost");
				if(((String)getValueAt(rowId, 3)) == null || ((String)getValueAt(rowId, 3)).equals("")) throw new Exception("Please select a cost per");
				
				String supplierName = (String)getValueAt(rowId, 0);
				try { effectiveDate.setDate((Date)getValueAt(rowId, 1)); }
				catch(Exception e) {}
				try { cost.setAmount((String)getValueAt(rowId, 2)); }
				catch(Exception e) {}
				String costPerName = (String)getValueAt(rowId, 3);
				
				int supplierID = 0;
	        	
				// A null supplier is saved as ID 0, the same as the empty placeholder.
				if(supplierName != null)
					supplierID = getSupplierID(supplierName);
	        
				int costPerID = 0;
				for(int i = 0; i < costPer.length; i++)
				{
					if(costPerName.equals(costPer[i]))
					{
						costPerID = i;
						break;
					}
				}
					
				int ID = 0;
				try
				{
					// A row that exists in the database is updated by its key; any other row gets
					// a new ID, which is stored in its key before the insert so a later save
					// updates that row.
					if(checkDBRow(rowId))
					{
						ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
						
						saveStatement = " update"
							      + " tblWarehouseWeeklyStorage"
							      + " set"
							      + "    SupplierID = " + supplierID + ","
							      + "        EffectiveDate = " + effectiveDate.getDBDate() + ","
							      + "\t Cost = " + cost.getAmount() + ","
							      + "\t CostPer = " + costPerID 
							      + " where"
							      + "\t WarehouseID = " + warehouseID
							      + " and"
							      + "\t ID = " + ID;
						try { Params.db_statement.executeUpdate(saveStatement); }
						catch(SQLException ex) 
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else
					{
						try
						{
							ID = getID();
		        					setKeyValueAt(new Integer(ID), rowId, 0);
		        				}
						catch(Exception e) { throw e; }
					
						saveStatement = " insert into tblWarehouseWeeklyStorage"
						      	      + "   (WarehouseID, "
						      	      + "   ID, "
						      	      + "   SupplierID, "
						      	      + "   EffectiveDate, "
						      	      + "   Cost, "
						      	      + "   CostPer)"
						      	      + " values ("
						      	      + warehouseID + ","
						      	      + ID + ","
						      	      + supplierID + ","
						      	      + effectiveDate.getDBDate() + "," 
							      + cost.getAmount() + "," 
							      + costPerID + ")";
						try { Params.db_statement.executeUpdate(saveStatement); }
						catch(SQLException ex) 
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}

				}
				catch(Exception e) { throw e; }
			}

			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Returns false without running a query when the row has no key. Otherwise it returns true
		 * only if a record with that ID exists for the current warehouse. Running its query
		 * replaces the model's shared resultSet field.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
	    		if(getKeyValueAt(rowId, 0) != null)
	    		{
				int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

				try
				{
					String query = " select 0"
						     + " from"
						     + "   tblWarehouseWeeklyStorage"
						     + " where"
						     + "  WarehouseID = " + warehouseID
						     + " and"
						     + "    ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) DBrecord = true;

					resultSet.close();
				}
				catch(SQLException ex) 
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			
			return DBrecord;
		}
	
		/**
		 * Next ID is MAX(ID) + 1 within this warehouse. When the warehouse has no rows, MAX is SQL
		 * NULL, which JDBC getInt reads as 0, so the first ID is 1.
		 */
		public int getID() throws Exception
		{
			int ID = 0;
			String query = " select MAX(ID)"
				    	 + " from"
				    	 + "   tblWarehouseWeeklyStorage"
				     	 + " where"
				    	 + "  WarehouseID = " + warehouseID;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
			
				if(resultSet.next())
					 ID = resultSet.getInt(1);

				resultSet.close();
			}
			catch(SQLException ex) 
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			ID++;
			return ID;
		}
		
		public int getFirstRecordSetRow() { return firstRecordSetRow; }
		public int getLastRecordSetRow() { return lastRecordSetRow;} 
		public int getNumCurrentSetRows() { return numCurrentSetRows;} 
		public int getNumRecordSetRows() { return numRecords;} 
		public boolean getEndOfRecords() { return endOfRecords; }
	
		public int getColumnCount() { return columnNames.length; }
		public int getRowCount() { return rows.size(); }
		public String getColumnName(int column) 
		{
			if(columnNames[column] != null) return columnNames[column];
			return "";
		}
	
		public Class getColumnClass(int column)
		{
			if(column == 0) return String.class;
			else if(column == 1) return Date.class;
			else if(column == 2) return String.class;
			else if(column == 3) return String.class;
			return Object.class;
		}
	
		/**
		 * Every cell can be edited, so key presses and clicks can open any column's editor.
		 */
		public boolean isCellEditable(int row, int column) { return true; }	
	
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
	
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		/**
		 * The row is marked as modified before the value is checked, so even a rejected cost entry
		 * leaves it pending. A cost is parsed and replaced by its formatted text. If parsing
		 * fails, the cell is reopened for editing and the stored value is left unchanged.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if(modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
	    		
	    		if(column == 2)
	    		{
				LightAmountField cost = new LightAmountField();
				cost.setAmountFormat(Params.weeklyStorageCostAmountFormat);
				try
				{
					cost.setAmount((String)value);
					value = (Object)cost.getText();
				}
				catch(Exception ex)
				{
					editCell(row, column);
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
 
			fireTableCellUpdated(row, column);
		}
	
		/**
		 * Fires no table event because the keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified()
		{
			if(modifiedRows.isEmpty()) return false;
			return true;
		}
	}

	/**
	 * Lets a TextFieldList's auto-complete field act as a combo box editor: the item is the
	 * field's text, and listeners and font calls go to that field. The registered item listener,
	 * removeActionListener and selectAll do nothing.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor
	{
		private TextFieldList list;
    		private JComboBox cb;

    		AutoCompleteComboBoxEditor(TextFieldList textFieldList, JComboBox comboBox)
    		{
			list = textFieldList;
        		cb = comboBox;

		    	list.addItemListener(
		        	new ItemListener()
				{
		            		public void itemStateChanged(ItemEvent e) {}
               			} );
    		}

    		public Component getEditorComponent()
    		{
    			return list.getAutoCompleteField();
    		}

    		public void addActionListener(ActionListener listener)
    		{
			list.getAutoCompleteField().addActionListener(listener);
    		}
    		
    		public void addKeyListener(KeyListener listener)
    		{
			list.getAutoCompleteField().addKeyListener(listener);
    		}

    		public void removeActionListener(ActionListener listener) {}
    		public void selectAll() {}

    		/**
    		 * The item is cast to String, which holds for these combo boxes because their entries
    		 * are all strings.
    		 */
    		public void setItem(Object item)
    		{
    			list.getAutoCompleteField().setText((String)item);
    		}

    		public Object getItem()
    		{
			return list.getAutoCompleteField().getText();
    		}

    		public Font getFont()
    		{
			return list.getAutoCompleteField().getFont();
    		}

    		public void setFont(Font font)
    		{
        		list.getAutoCompleteField().setFont(font);
    		}
	}

	/**
	 * Draws effective dates with DateFormat.getDateInstance(), the default style for the default
	 * locale, created on first use. A null value is drawn as an empty cell, and text is aligned to
	 * the top of the cell.
	 */
	class DateRenderer extends DefaultTableCellRenderer 
	{
		DateFormat formatter;

	    	public DateRenderer() { setVerticalAlignment(SwingConstants.TOP); }

	    	public void setValue(Object value) 
	    	{
			if(formatter==null) {
		    		formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
	    	}
	}
}
