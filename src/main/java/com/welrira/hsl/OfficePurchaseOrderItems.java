/*
 * Shows the line items of one purchase order in an editable nine-column Swing table that is loaded
 * from and saved to a database. The inner table model loads rows with a joined query filtered by
 * the current order ID and the sort settings. It tracks which row indexes have changed and writes
 * only those rows back, as updates or inserts, when the panel is saved. Lookup vectors of
 * categories, sub-categories, brands and projects, filled by init(), translate between the names
 * shown in cells and the IDs that are stored. The currency symbol, department ID, save action and
 * order total go to or come from the parent object through reflection, and Tab or Shift-Tab in
 * each editor moves editing to the next or previous editable column.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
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
import java.text.DecimalFormat;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that holds the item table in a scroll pane. The constructor installs all renderers,
 * editors and listeners, but the lookup lists stay empty until init() runs, and rows appear only
 * after find() loads them for an order ID.
 */
class OfficePurchaseOrderItems extends JPanel {
	
	// Set up the JTable to hold the purchase order items of an purchase
	// order. 
	private OfficePurchaseOrderItemModel officePurchaseOrderItemModel
		= new OfficePurchaseOrderItemModel();
	/**
	 * The table and the scroll pane share the single model instance above, so every reload or edit
	 * in the model shows directly in this table.
	 */
	private JTable officePurchaseOrderItemTable 
		= new JTable(officePurchaseOrderItemModel);
	private JScrollPane officePurchaseOrderItemScrollPane 
		= new JScrollPane(officePurchaseOrderItemTable);
	
	// Order of the results
	private int sortColumn = 0;
	/**
	 * Holds either "asc" or "desc". It is appended as-is to the ORDER BY clause in executeQuery
	 * and flips only when the same header is clicked again.
	 */
	private String sortDirection = "asc";
	
	/**
	 * Written by every editor key listener on each key press and set back to null once a Tab has
	 * been handled; it is read only inside the same handler, to check for Shift.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * ID of the order whose items are shown, used in the WHERE clause of every select, insert,
	 * update and delete. It stays 0 until find(long) or save(long) sets it.
	 */
	private long purchaseOrderID;
	private JFrame parentFrame;
	/**
	 * Object whose public methods actionSave(), getDepartmentID(), getTotalOrderPriceCcySymbol()
	 * and setTotalOrderPrice(Float) are looked up by name through reflection, so the parent needs
	 * those exact signatures.
	 */
	private Object parent;

	// Selected row
	private int selectedRow;
	
	// Lookup lists for descriptions, categories, sub-categories, brands and projects
	private String[] descriptions = new String[0];
	/**
	 * Reassigned on every setColumnCells call, because each call builds a new description combo
	 * box from the current descriptions array.
	 */
	private AutoCompleteComboBoxEditor autoCompleteEditor;
	/**
	 * Parallel vectors: index i of an ID vector pairs with index i of its name vector. Each loader
	 * puts the pair (0, "") first, so a blank cell maps to ID 0.
	 */
	private Vector<Integer> categoryIDs = new Vector<Integer>();
	private Vector<String> categoryNames = new Vector<String>();
	private Vector<Integer> subCategoryIDs = new Vector<Integer>();
	private Vector<String> subCategoryNames = new Vector<String>();
	/**
	 * Brand pairs, kept in the same parallel layout as the categories and rebuilt by getBrands().
	 */
	private Vector<Integer> brandIDs = new Vector<Integer>();
	private Vector<String> brandNames = new Vector<String>();
	/**
	 * Project pairs, kept in the same parallel layout and rebuilt by getProjects().
	 */
	private Vector<Integer> projectIDs = new Vector<Integer>();
	private Vector<String> projectNames = new Vector<String>();
	
	/**
	 * Shows at most two decimals and drops trailing zeros: 12.50 becomes "12.5" and 33.333 becomes
	 * "33.33".
	 */
	private DecimalFormat percentFormat = new DecimalFormat("#.##");
	
	// Constructor
	OfficePurchaseOrderItems(Object parent, JFrame parentFrame)
	{
		// The parent is stored before resultsTable() runs because the unit-price editor built
		// there asks the parent for the currency symbol.
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		// Lookup data is still empty at this point, so the description, brand and project combo
		// boxes start with no suggestions until setColumnCells runs again after init().
		resultsTable();
		
		setLayout(new BorderLayout(0, 5));
		add(officePurchaseOrderItemScrollPane, BorderLayout.CENTER);
	}

	/**
	 * Sets the viewport size, widths, renderers and editors, then adds the header-click sorting
	 * listener and the row selection listener.
	 */
	private void resultsTable()
	{
		// Configure the table
		officePurchaseOrderItemTable.setPreferredScrollableViewportSize(new Dimension(930, 200));
		
		setColumnSizes();
		setColumnCells();
		
		officePurchaseOrderItemTable.setShowHorizontalLines(false);
		officePurchaseOrderItemTable.setFont(officePurchaseOrderItemTable.getFont().deriveFont(11.0F));
		
		// Intialise sorting of listing after clicking on header column names
		JTableHeader th = officePurchaseOrderItemTable.getTableHeader();
		// A single click on a header sorts by that model column. If there are unsaved changes the
		// user is asked first: Yes saves through the parent, No goes on and the reload drops the
		// edits, and Cancel or closing the dialog leaves everything unchanged.
		th.addMouseListener(new MouseAdapter() {
			
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = officePurchaseOrderItemTable.getColumnModel();
				// The view column under the pointer is converted to the model index because the
				// user may have dragged columns into another order. A click outside every column
				// gives -1, which is ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = officePurchaseOrderItemTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1)
				{
					try{
						if (modified())
						{
							int option = JOptionPane.showConfirmDialog(parentFrame, 
								"Do you want to save the changes made" , 
								"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, 
								JOptionPane.QUESTION_MESSAGE);
							if (option == JOptionPane.YES_OPTION)
							{
								// The save runs through the parent's actionSave rather than the
								// model alone, so the parent's own save steps run before the
								// reload.
								actionSave();
							}
							else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							{
								return;
							}
						}
						// Clicking the current sort column reverses the direction, and any other
						// column starts ascending. For example, with the sort on Description, a
						// first click on Qty sorts ascending and a second click on Qty sorts
						// descending.
						if (column == sortColumn)
						{
							if (sortDirection.equals("asc"))
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}else{
							sortDirection = "asc";
						}
						sortColumn = column;
						// Reloads with the new ORDER BY. executeQuery has no clause for column 8,
						// so sorting on "% of Total" reloads in the order the database returns the
						// rows.
						find();
					}catch(Exception ex){
						// Errors from the parent's save or from the reload show in a dialog, and
						// the sort fields keep any values already assigned.
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), 
							"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		// Listen for selection in the search results
		officePurchaseOrderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				// Keeps the lowest selected index. When the selection is cleared the index is -1,
				// and the previous value is kept.
				int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				if (row >= 0)
				{
					selectedRow = row;
				}
			}
		});
	}
	
	/**
	 * Preferred widths are set per position in the column model. These positions match the model
	 * columns while the columns stay in their original order.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = officePurchaseOrderItemTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(200);
		column = officePurchaseOrderItemTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(160);
		column = officePurchaseOrderItemTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
		column = officePurchaseOrderItemTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(140);
		column = officePurchaseOrderItemTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(80);
		column = officePurchaseOrderItemTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(70);
		column = officePurchaseOrderItemTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(50);
		column = officePurchaseOrderItemTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(80);
		column = officePurchaseOrderItemTable.getColumnModel().getColumn(8);
		column.setPreferredWidth(80);
		
		// Set the header height
		JTableHeader header = officePurchaseOrderItemTable.getTableHeader();
		// Fixes the header height at 32 pixels and keeps the header's current width.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}
	
	/**
	 * Installs a renderer for all nine columns and an editor for columns 0 to 6 only; the model
	 * reports columns 7 and 8 as read-only. Each call creates new editors from the current lookup
	 * data, which is why find, add, save and clear run it again after changing rows.
	 */
	private void setColumnCells()
	{
		// Set the header cell tool tips.
		TableCellRenderer headerRenderer = 
			officePurchaseOrderItemTable.getTableHeader().getDefaultRenderer();
		// The tooltip and centring are applied only when the header's default renderer is a
		// DefaultTableCellRenderer; any other header renderer is left as it is.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Purchase Order Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		
		
		//  Colum 0 : Description   
		
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(0).setCellRenderer(renderer);
		 
		// Description suggestions come from the descriptions array: the distinct descriptions
		// already saved on any order, after a blank first entry.
		TextFieldList<String> list = new TextFieldList(descriptions);
		JComboBox<String> comboBox = new JComboBox<String>(descriptions);
		autoCompleteEditor = new AutoCompleteComboBoxEditor(list, comboBox);
		autoCompleteEditor.setFont(autoCompleteEditor.getFont().deriveFont(11.0F));
		// The combo box is editable and its editor is the TextFieldList's auto-complete field, so
		// free text can be typed as well as picked.
		comboBox.setEditor(autoCompleteEditor);
		comboBox.setEditable(true);
		comboBox.setFont(comboBox.getFont().deriveFont(11.0F));
		
		ComboBoxCellEditor cbCellEditor = new ComboBoxCellEditor(comboBox);
		// Tab from Description goes to Category and Shift-Tab wraps back to Quantity. Across all
		// the editors the listeners form the ring 0, 1, 2, 3, 4, 5, 6 and back to 0 in both
		// directions, and consuming the event stops the field from acting on the Tab itself.
		autoCompleteEditor.addKeyListener(new KeyAdapter ()
		{
			public void keyPressed (KeyEvent ke)
			{
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 6);
					else
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 1);
					
					// Cleared so that a later handler does not see a stale Tab event.
					lastKeyEvent = null;
				} 
			}
		});
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(0).setCellEditor(cbCellEditor);
		

		
		
		//  Colum 1 : Category   
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Category");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(1).setCellRenderer(renderer);
		 
		// The category editor reloads its items from the database each time editing starts,
		// filtered by the parent's department.
		CategoryCellEditor categoryEditor = new CategoryCellEditor();
		// The listener is placed on the combo box itself, the same component that editCell focuses
		// for column 1.
		categoryEditor.getComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 0);
					else
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 2);
					
					lastKeyEvent = null;
				} 
			}
		});
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(1).setCellEditor(categoryEditor);
		
		
		//  Colum 2 : Sub-Category   
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Sub-Category");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(2).setCellRenderer(renderer);
		 
		// Sub-category choices depend on the category already in the row, which is read when
		// editing of the cell starts.
		SubCategoryCellEditor subCategoryEditor = new SubCategoryCellEditor();
		subCategoryEditor.getComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 1);
					else
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 3);
					
					lastKeyEvent = null;
				} 
			}
		});
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(2).setCellEditor(subCategoryEditor);
		
		
		
		//  Colum 3 : Brand   
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Brand");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(3).setCellRenderer(renderer);
		 
		// Brand suggestions are built from brandNames, which getBrands() fills with the blank
		// entry first and then the names in query order.
		TextFieldList<String> brandList = new TextFieldList(brandNames);
		JComboBox<String> brandComboBox = new JComboBox(brandNames);
		AutoCompleteComboBoxEditor brandAutoCompleteEditor 
			= new AutoCompleteComboBoxEditor(brandList, brandComboBox);
		brandAutoCompleteEditor.setFont(brandAutoCompleteEditor.getFont().
			deriveFont(11.0F));
		brandComboBox.setEditor(brandAutoCompleteEditor);
		// The brand combo box is not editable, so only names already loaded can be chosen, and
		// getBrandID maps the chosen name back to its ID on save.
		brandComboBox.setEditable(false);
		brandComboBox.setFont(brandComboBox.getFont().deriveFont(11.0F));
		ComboBoxCellEditor brandCellEditor = new ComboBoxCellEditor(brandComboBox);
		
		brandAutoCompleteEditor.addKeyListener(new KeyAdapter ()
		{
			public void keyPressed (KeyEvent ke)
			{
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 2);
					else
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 4);
					
					lastKeyEvent = null;
				} 
			}
		});
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(3).setCellEditor(brandCellEditor);
		

		
		
		//  Colum 4 : Project   
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Project");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(4).setCellRenderer(renderer);
		 
		// The project column uses the same non-editable setup as the brand column, with names from
		// projectNames and IDs resolved by getProjectID on save.
		TextFieldList<String> projectList = new TextFieldList(projectNames);
		JComboBox<String> projectComboBox = new JComboBox(projectNames);
		AutoCompleteComboBoxEditor projectAutoCompleteEditor 
			= new AutoCompleteComboBoxEditor(projectList, projectComboBox);
		projectAutoCompleteEditor.setFont(projectAutoCompleteEditor.getFont().
			deriveFont(11.0F));
		projectComboBox.setEditor(projectAutoCompleteEditor);
		projectComboBox.setEditable(false);
		projectComboBox.setFont(projectComboBox.getFont().deriveFont(11.0F));
		ComboBoxCellEditor projectCellEditor = new ComboBoxCellEditor(projectComboBox);
		
		projectAutoCompleteEditor.addKeyListener(new KeyAdapter ()
		{
			public void keyPressed (KeyEvent ke)
			{
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 3);
					else
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 5);
					
					lastKeyEvent = null;
				} 
			}
		});
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(4).setCellEditor(projectCellEditor);
		
		
		//  Colum 5 : Unit Price   
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Unit cost");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(5).setCellRenderer(renderer);
		 
		AmountField unitPrice = new AmountField();
		try{
			// The currency symbol comes from the parent. If the reflective call fails, the error
			// is ignored and the field keeps the symbol it already had.
			unitPrice.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
		}catch(Exception e){}
		
		unitPrice.setFont(unitPrice.getFont().deriveFont(11.0F));
		CellEditor editor = new CellEditor(unitPrice);
		// Editing of this cell starts on a single click.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 4);
					else
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 6);
					
					lastKeyEvent = null;
				} 
			}
		});
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(5).setCellEditor(editor);
		

		
		
		//  Colum 6 : Quantity   
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(6).setCellRenderer(renderer);
		 
		NumberField quantity = new NumberField();
		quantity.setFont(quantity.getFont().deriveFont(11.0F));
		editor = new CellEditor(quantity);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 5);
					else
						editCell(officePurchaseOrderItemTable.getSelectedRow(), 0);
					
					lastKeyEvent = null;
				} 
			}
		});
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(6).setCellEditor(editor);
		

		
		
		//  Colum 7 : Total Price   
		
		renderer = new MyDefaultCellRenderer();
		// The Total and percent columns get only a renderer. Their text is written by the model's
		// setValueAt after the unit cost or quantity changes, and by setPercentages after a load.
		renderer.setToolTipText("Total cost");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(7).setCellRenderer(renderer);
		
		//  Colum 8 : % of Total   
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("% of Total");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		officePurchaseOrderItemTable.getColumnModel().
			getColumn(8).setCellRenderer(renderer);
	}
	
	
	/*************************************************************
	* Scroll the table so the current row is visible
	* 
	* @param row The index of the row.
	* 
	*/
	private void scrollRowToVisible(int row)
	{
		// Moves the viewport so the row's top-left corner sits at the top of the view, then
		// repaints Params.frame.
		JViewport viewport = officePurchaseOrderItemScrollPane.getViewport();
		Rectangle rect = officePurchaseOrderItemTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/*************************************************************
	* Edit the current row.
	* 
	* @param row The index of the row to edit.
	* @param column The index of the column to edit.
	* 
	*/
	private void editCell(int row, int column)
	{
		// Posted to the event queue so the new edit starts after the current event, such as the
		// Tab key press or a rejected value, has been handled.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				officePurchaseOrderItemTable.editCellAt(row, column);
				officePurchaseOrderItemTable.requestFocus();
				// The cast for each column must match the editor type that setColumnCells installs
				// for it: custom editors for columns 1 and 2, ComboBoxCellEditor for column 3, and
				// DefaultCellEditor for every other column reached here.
				if (column == 1)
					((CategoryCellEditor)officePurchaseOrderItemTable.getCellEditor(row, column)).
						getComponent().requestFocus();
				else if (column == 2)
					((SubCategoryCellEditor)officePurchaseOrderItemTable.getCellEditor(row, column)).
						getComponent().requestFocus();
				else if (column == 3)
					((ComboBoxCellEditor)officePurchaseOrderItemTable.getCellEditor(row, column)).
						getComponent().requestFocus();
				else
					((DefaultCellEditor)officePurchaseOrderItemTable.getCellEditor(row, column)).
						getComponent().requestFocus();
			}
		});
	}

	/**
	 * Fills the descriptions array with a blank entry followed by every distinct saved
	 * description, trimmed and in the order the query returns them.
	 */
	private void getDescriptions() throws Exception
	{
		Vector<String> descriptions = new Vector<String>();
		descriptions.addElement("");
		String description;

		String query = " select DISTINCT Description from	 tblOfficePOItem order by Description";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				description = resultSet.getString(1);
				if (description != null) description = description.trim();
				descriptions.addElement(description);
			}
			resultSet.close();
		} catch (SQLException ex) {
			// SQL errors are rethrown as a plain Exception whose message includes the SQL state
			// and the vendor error code, ready to show in a dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		if (descriptions.isEmpty())
		{
			this.descriptions = new String[0];
		}else{
			// Copies the vector into the array field that setColumnCells reads when it builds the
			// description combo box.
			this.descriptions = new String[descriptions.size()];
			for (int i = 0; i < descriptions.size(); i++)
			{
				this.descriptions[i] = descriptions.elementAt(i);
			}
		}
	}
	
	/**
	 * Returns null when the ID is not loaded. indexOf compares with Integer.equals, so a match
	 * depends on the number and not on the object.
	 */
	private String getCategoryName(Integer categoryID)
	{
		String categoryName = null;
		int i = categoryIDs.indexOf(categoryID);
		if (i >= 0) categoryName = categoryNames.elementAt(i);
		return categoryName;
	}
	/**
	 * A name that is not loaded gives 0, the same ID as the blank entry. For example, with names
	 * ["", "Paper"] and IDs [0, 12], "Paper" gives 12.
	 */
	private int getCategoryID(String categoryName)
	{
		Integer categoryID = new Integer(0);
		int i = categoryNames.indexOf(categoryName);
		if (i >= 0) categoryID = categoryIDs.elementAt(i);
		return categoryID;
	}
	/**
	 * Rebuilds both vectors from scratch with (0, "") first; the rest come sorted by name from the
	 * query.
	 */
	private void getCategories() throws Exception
	{
		categoryIDs.removeAllElements();
		categoryNames.removeAllElements();
		categoryIDs.addElement(new Integer(0));
		categoryNames.addElement("");
		
		String query = " select ID,	 Name from	 tblOfficePOCategory order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int categoryID = resultSet.getInt(1);
				String categoryName = resultSet.getString(2);
				if (categoryName != null) categoryName = categoryName.trim();
				categoryIDs.addElement(new Integer(categoryID));
				categoryNames.addElement(categoryName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Same lookup as getCategoryName, run against the sub-category vectors.
	 */
	private String getSubCategoryName(Integer subCategoryID)
	{
		String subCategoryName = null;
		int i = subCategoryIDs.indexOf(subCategoryID);
		if (i >= 0) subCategoryName = subCategoryNames.elementAt(i);
		return subCategoryName;
	}
	/**
	 * Same lookup as getCategoryID: a sub-category name that is not loaded gives 0.
	 */
	private int getSubCategoryID(String subCategoryName)
	{
		Integer subCategoryID = new Integer(0);
		int i = subCategoryNames.indexOf(subCategoryName);
		if (i >= 0) subCategoryID = subCategoryIDs.elementAt(i);
		return subCategoryID;
	}
	/**
	 * Rebuilds the sub-category pairs with the blank entry first, in the same way as
	 * getCategories.
	 */
	private void getSubCategories() throws Exception
	{
		subCategoryIDs.removeAllElements();
		subCategoryNames.removeAllElements();
		subCategoryIDs.addElement(new Integer(0));
		subCategoryNames.addElement("");
		
		String query = " select ID,	 Name from	 tblOfficePOSubCategory order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int subCategoryID = resultSet.getInt(1);
				String subCategoryName = resultSet.getString(2);
				if (subCategoryName != null) subCategoryName = subCategoryName.trim();
				subCategoryIDs.addElement(new Integer(subCategoryID));
				subCategoryNames.addElement(subCategoryName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Linear search that calls equals on the argument, so brandName must not be null; save checks
	 * for null before calling it. Returns 0 when no name matches.
	 */
	private int getBrandID(String brandName)
	{
		int brandID = 0;
		for (int i = 0; i < brandNames.size(); i++)
		{
			if (brandName.equals(brandNames.elementAt(i)))
			{
				brandID = brandIDs.elementAt(i).intValue();
				break;
			}
		}
		return brandID;
	}
	/**
	 * Rebuilds the brand pairs from the brand table with (0, "") first, in the same way as the
	 * category loader.
	 */
	private void getBrands() throws Exception
	{
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
		String query = " select ID,	 Name from	 tblBrand order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);
				if (brandName != null) brandName = brandName.trim();
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Same search as getBrandID, on the project vectors, with the same requirement that the name
	 * is not null.
	 */
	private int getProjectID(String projectName)
	{
		int projectID = 0;
		for (int i = 0; i < projectNames.size(); i++)
		{
			if (projectName.equals(projectNames.elementAt(i)))
			{
				projectID = projectIDs.elementAt(i).intValue();
				break;
			}
		}
		return projectID;
	}
	/**
	 * Rebuilds the project pairs from the project table with (0, "") first.
	 */
	private void getProjects() throws Exception
	{
		projectIDs.removeAllElements();
		projectNames.removeAllElements();
		projectIDs.addElement(new Integer(0));
		projectNames.addElement("");
		String query = " select ID,	 Name from	 tblProject order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int projectID = resultSet.getInt(1);
				String projectName = resultSet.getString(2);
				if (projectName != null) projectName = projectName.trim();
				projectIDs.addElement(new Integer(projectID));
				projectNames.addElement(projectName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Calls the parent's public no-argument actionSave by reflection; null parameter types and
	 * null arguments both stand for an empty list. An exception thrown inside the parent method is
	 * taken out of InvocationTargetException and rethrown, so the caller sees the parent's own
	 * message.
	 */
	private void actionSave() throws Exception
	{
		try{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod 
				= parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}catch(NoSuchMethodException e){
			throw e;
		}catch(IllegalAccessException e){
			throw e;
		}catch(InvocationTargetException e){
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Asks the parent for its department by reflection. A null result leaves 0, and a non-null
	 * result is cast to Integer.
	 */
	private int getDepartmentID() throws Exception
	{
		int departmentID = 0;
		try{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getDepartmentIDMethod 
				= parent.getClass().getMethod("getDepartmentID", parameterTypes);
			Object retVal = getDepartmentIDMethod.invoke(parent, arguments);
			if (retVal != null)
				departmentID = ((Integer)retVal).intValue();
			
		}catch(NoSuchMethodException e){
			throw e;
		}catch(IllegalAccessException e){
			throw e;
		}catch(InvocationTargetException e){
			throw (Exception)e.getCause();
		}
		return departmentID;
	}
	
	/**
	 * Returns whatever String the parent gives as the currency symbol. Callers wrap this in try
	 * blocks that ignore failure, so the formatting then keeps its existing symbol.
	 */
	private String getTotalOrderPriceCcySymbol() throws Exception
	{
		try{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getTotalOrderPriceCcySymbolMethod 
				= parent.getClass().getMethod("getTotalOrderPriceCcySymbol", parameterTypes);
			return (String)getTotalOrderPriceCcySymbolMethod.invoke(parent, arguments);
			
		}catch(NoSuchMethodException e){
			throw e;
		}catch(IllegalAccessException e){
			throw e;
		}catch(InvocationTargetException e){
			throw (Exception)e.getCause();
		}
	}
	
	
	/********************************************************************
	*  Initialise
	*/
	public void init()
	{
		// Loads the five lookup lists in this order. The first failure shows a dialog and skips
		// the loads after it, so those lists keep their earlier contents.
		try {
			getDescriptions();
			getCategories();
			getSubCategories();
			getBrands();
			getProjects();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog
			(parentFrame, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/********************************************************************
	* ACTION - clear
	*/
	public void clear()
	{		
		// Empties the rows, keys and change list, then rebuilds the columns so the editors reflect
		// the current lookup data.
		officePurchaseOrderItemModel.clear();
		
		setColumnSizes();
		setColumnCells();
	}
	/********************************************************************
	* ACTION - get
	* @param purchaseOrderID The id of the purchase order.
	*/
	public void find(long purchaseOrderID)
	{
		// Stores the order ID used by every later query, then reloads.
		this.purchaseOrderID = purchaseOrderID;
		find();
	}
	/********************************************************************
	* ACTION - get
	*/
	public void find()
	{
		// The wait cursor is shown on the frame, the panel and the header, and reset at the end.
		// Failures inside the load are caught below, so the reset still runs.
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		officePurchaseOrderItemTable.getTableHeader().
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try{
			// setPercentages needs the order total from the freshly loaded rows, so it must follow
			// executeQuery. Its writes go to column 8, which does not mark rows as modified, so a
			// fresh load reports no changes.
			officePurchaseOrderItemModel.executeQuery();
			officePurchaseOrderItemModel.setPercentages();
			
			setColumnSizes();
			setColumnCells();
		}catch(Exception e){
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), 
				"Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// With no rows the model is reset; otherwise the first row is selected and the table takes
		// keyboard focus.
		if (officePurchaseOrderItemModel.getRowCount() < 1)
		{
			officePurchaseOrderItemModel.clear();
			officePurchaseOrderItemModel.clear();

			setColumnSizes();
			setColumnCells();
		}else{
			officePurchaseOrderItemTable.addRowSelectionInterval(0, 0);
			officePurchaseOrderItemTable.requestFocus();
		}
		
		parentFrame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		officePurchaseOrderItemTable.getTableHeader().
			setCursor(Cursor.getDefaultCursor());
	}
	/********************************************************************
	* ACTION - add
	*/
	public void add()
	{
		// An open edit is ended first so its value reaches the model before row indexes shift.
		if (officePurchaseOrderItemTable.isEditing())
		{
			if (officePurchaseOrderItemTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)officePurchaseOrderItemTable.getCellEditor()).stopCellEditing();
			if (officePurchaseOrderItemTable.getCellEditor() instanceof CategoryCellEditor)
				((CategoryCellEditor)officePurchaseOrderItemTable.getCellEditor()).stopCellEditing();
			if (officePurchaseOrderItemTable.getCellEditor() instanceof SubCategoryCellEditor)
				((SubCategoryCellEditor)officePurchaseOrderItemTable.getCellEditor()).stopCellEditing();
		}
		// The new row goes just below the lowest selected row, or at index 0 when nothing is
		// selected. For example, with row 2 selected the row is inserted at index 3.
		int rowId = 0;
		if (officePurchaseOrderItemTable.getSelectedRowCount() > 0)
		{
			rowId = officePurchaseOrderItemTable.getSelectedRow();
			rowId++;
		}
		officePurchaseOrderItemModel.addRow(rowId);
		
		setColumnSizes();
		setColumnCells();
		
		// The new row is added to the current selection, scrolled into view, and its Description
		// cell is opened for editing.
		officePurchaseOrderItemTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}
	/********************************************************************
	* ACTION - save
	* @param purchaseOrderID The id of the Purchase Order.
	* @throws Exception
	*/
	public void save(long purchaseOrderID) throws Exception
	{
		// Stores the order ID first, because inserts and updates write it into OfficePOID.
		this.purchaseOrderID = purchaseOrderID;
		save();
	}
	/********************************************************************
	* ACTION - save
	* @throws Exception
	*/
	public void save() throws Exception
	{
		// An open edit is ended first so the value being typed is included in the save.
		if (officePurchaseOrderItemTable.isEditing())
		{
			if (officePurchaseOrderItemTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)officePurchaseOrderItemTable.getCellEditor()).stopCellEditing();
			if (officePurchaseOrderItemTable.getCellEditor() instanceof CategoryCellEditor)
				((CategoryCellEditor)officePurchaseOrderItemTable.getCellEditor()).stopCellEditing();
			if (officePurchaseOrderItemTable.getCellEditor() instanceof SubCategoryCellEditor)
				((SubCategoryCellEditor)officePurchaseOrderItemTable.getCellEditor()).stopCellEditing();
		}
		try{
			// The model checks and writes changed rows one at a time and stops at the first
			// failure. Rows written before it stay in the database, and the whole change list is
			// kept, so a retry updates those rows again instead of inserting them twice.
			officePurchaseOrderItemModel.save();
		}catch(Exception e){
			throw e;
		}
		// Columns are rebuilt after the save so the editors use the current lookup data.
		setColumnSizes();
		setColumnCells();
	}
	
	/********************************************************************
	* ACTION - delete
	* @throws Exception
	*/
	public void delete() throws Exception
	{
		// An open edit is ended before deleting so it is not applied to a row that has moved.
		if (officePurchaseOrderItemTable.isEditing())
		{
			if (officePurchaseOrderItemTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)officePurchaseOrderItemTable.getCellEditor()).stopCellEditing();
			if (officePurchaseOrderItemTable.getCellEditor() instanceof CategoryCellEditor)
				((CategoryCellEditor)officePurchaseOrderItemTable.getCellEditor()).stopCellEditing();
			if (officePurchaseOrderItemTable.getCellEditor() instanceof SubCategoryCellEditor)
				((SubCategoryCellEditor)officePurchaseOrderItemTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if (officePurchaseOrderItemTable.getSelectedRowCount() > 0)
		{
			rowId = officePurchaseOrderItemTable.getSelectedRow();
			// Deletes from the highest selected index down, so removing one row does not shift the
			// indexes still waiting in the saved array. For example, the selection {1, 3} deletes
			// row 3 and then row 1.
			int[] selectRows = officePurchaseOrderItemTable.getSelectedRows();
			for (int i = officePurchaseOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try{
					officePurchaseOrderItemModel.deleteRow(rowId);
				}catch(Exception e){
					throw e;
				}
				// After each delete the selection moves to the row above the deleted one, or to
				// row 0. The loop goes on with the array it saved beforehand.
				if (officePurchaseOrderItemModel.getRowCount() > 0)
				{
					officePurchaseOrderItemTable.clearSelection();
					if (rowId == 0)
					{
						officePurchaseOrderItemTable.addRowSelectionInterval(0, 0);
					}else{
						officePurchaseOrderItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		}else{
			// Reached only when no row is selected; the caller gets this message.
			throw new Exception("No Row Selected");
		}
	}
	/********************************************************************
	* 
	* @return boolean
	*/
	public boolean modified()
	{
		// True while any row index is in the model's change list, that is, since the last load,
		// clear or successful save.
		return officePurchaseOrderItemModel.modified();
	}
	
	/********************************************************************
	* 
	* @return int
	*/
	public int getNumberOfItems()
	{
		// Counts every row in the model, including new rows not yet saved.
		return officePurchaseOrderItemModel.getRowCount();
	}
	
	/********************************************************************
	* 
	* @return String
	*/
	public String getItems()
	{
		// Gives the description of every row, one per line, in table order.
		return officePurchaseOrderItemModel.getItems();
	}
	
	/**
	 * Sends the model's current total to the parent's setTotalOrderPrice. getMethod matches types
	 * exactly, so the parent's method must take a Float object, not a float; lookup or call
	 * failures are only printed.
	 */
	private void setTotalOrderPrice()
	{
		float totalOrderPrice = officePurchaseOrderItemModel.getTotalOrderPrice(); 
		try{
			Class[] parameterTypes = {Float.class};
			Object[] arguments = {new Float(totalOrderPrice)};
			Method setTotalOrderPriceMethod 
				= parent.getClass().getMethod("setTotalOrderPrice", parameterTypes);
			setTotalOrderPriceMethod.invoke(parent, arguments);
		}catch(NoSuchMethodException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}
	}

	/**
	 * Holds each row as a Vector of nine display strings in column order, with a parallel keys
	 * vector whose one-element rows hold the database ItemID, or null for a row not yet saved.
	 * modifiedRows lists the indexes of rows changed since the last load or save.
	 */
	class OfficePurchaseOrderItemModel extends AbstractTableModel {
		/**
		 * The number of headings sets getColumnCount, so the row vectors must have the same nine
		 * entries.
		 */
		String[] columnNames = { "<html><div align=center><small>Description</small></div></html>",                             
				"<html><div align=center><small>Category</small></div></html>",                              
				"<html><div align=center><small>Sub-category</small></div></html>",                           
				"<html><div align=center><small>Brand</small></div></html>",                                 
				"<html><div align=center><small>Project</small></div></html>",                               
				"<html><div align=center><small>Unit Cost</small></div></html>",                             
				"<html><div align=center><small>Qty</small></div></html>",   
				"<html><div align=center><small>Total Cost</small></div></html>",                            
				"<html><div align=center><small>% of Total</font></small></div></html>" }; 
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Row i of keys belongs to row i of rows, so every insert and removal changes both vectors
		 * at the same index.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Stores row indexes rather than IDs, so addRow and deleteRow shift the entries to keep
		 * each one pointing at the same row.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		
		public OfficePurchaseOrderItemModel() {
		}

		/********************************************************************
		* Query the DB to get the items of the current purchase order. 
		*
		* @throws Exception 
		* 
		*/
		public void executeQuery() throws Exception
		{
			// New vectors replace the old ones, so a reload also drops any pending changes.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
								
			// These fields only format values: each amount is set and then read back as text in
			// the application's amount format with the parent's currency symbol.
			LightAmountField unitPrice = new LightAmountField();
			LightAmountField totalPrice = new LightAmountField();
			LightNumberField quantity = new LightNumberField();
			unitPrice.setAmountFormat(Params.amountFormat);
			totalPrice.setAmountFormat(Params.amountFormat);
			try{
				unitPrice.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
			}catch(Exception e){}
			try{
				totalPrice.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
			}catch(Exception e){}
			
			// Left joins keep items whose category, sub-category, brand or project ID has no
			// matching row; those name cells come back null.
			String query = " select tblOfficePOItem.ItemID,"
					+ "        tblOfficePOItem.Description,"
					+ "        tblOfficePOCategory.Name,"
					+ "        tblOfficePOSubCategory.Name,"
					+ "        tblBrand.Name,"
					+ "        tblProject.Name,"
					+ "        tblOfficePOItem.UnitPrice,"
					+ "        tblOfficePOItem.Quantity,"
					+ "        tblOfficePOItem.TotalPrice"
					+ " from   (((tblOfficePOItem left join tblOfficePOCategory on"
					+ "     tblOfficePOCategory.ID = tblOfficePOItem.OfficePOCategoryID)"
					+ " left join tblOfficePOSubCategory on"
					+ "     tblOfficePOSubCategory.ID = tblOfficePOItem.OfficePOSubCategoryID)"
					+ " left join tblBrand on"
					+ "     tblBrand.ID = tblOfficePOItem.BrandID)"
					+ " left join tblProject on"
					+ "     tblProject.ID = tblOfficePOItem.ProjectID"
					+ " where  tblOfficePOItem.OfficePOID = " + purchaseOrderID;
			// sortColumn chooses the ORDER BY clause, and a value of 8 adds none.
			if (sortColumn == 0) query += " order by tblOfficePOItem.Description " + sortDirection;
			if (sortColumn == 1) query += " order by tblOfficePOCategory.Name " + sortDirection;
			if (sortColumn == 2) query += " order by tblOfficePOSubCategory.Name " + sortDirection;
			if (sortColumn == 3) query += " order by tblBrand.Name " + sortDirection;
			if (sortColumn == 4) query += " order by tblProject.Name " + sortDirection;
			if (sortColumn == 5) query += " order by tblOfficePOItem.UnitPrice " + sortDirection;
			if (sortColumn == 6) query += " order by tblOfficePOItem.Quantity " + sortDirection;
			if (sortColumn == 7) query += " order by tblOfficePOItem.TotalPrice " + sortDirection;

			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next()) {
					int ID = resultSet.getInt(1);					
					String description = resultSet.getString(2); 
					String category = resultSet.getString(3);
					String subCategory = resultSet.getString(4);
					String brand = resultSet.getString(5);
					String project = resultSet.getString(6);
					// The same three formatter fields are reused for every row, and each value is
					// read back as text before the next row is read.
					unitPrice.setAmount(resultSet.getFloat(7));
					quantity.setNumber(resultSet.getInt(8));
					totalPrice.setAmount(resultSet.getFloat(9));

					if (description != null) description = description.trim();
					if (category != null) category = category.trim();
					if (subCategory != null) subCategory = subCategory.trim();
					if (brand != null) brand = brand.trim();
					if (project != null) project = project.trim();

					// The percentage stays blank here; setPercentages fills it once all rows are
					// loaded, because it needs the order total.
					String percentageOfTotal = "";
					
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(description);
					newRow.addElement(category);
					newRow.addElement(subCategory);
					newRow.addElement(brand);
					newRow.addElement(project);					
					newRow.addElement(unitPrice.getText());
					newRow.addElement(quantity.getText());
					newRow.addElement(totalPrice.getText());
					newRow.addElement(percentageOfTotal);
					
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					// The ItemID goes into the parallel key row, which lets checkDBRow and
					// deleteRow find the record.
					newKey.addElement(new Integer(ID));
					keys.addElement(newKey);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			try {
				// A null event makes JTable treat the change as a full reload of rows and
				// structure; exceptions from listeners are ignored.
				fireTableChanged(null);
			} catch(Exception e) {}
		}
		
		public void setPercentages()
		{
			// Each row's share is its total divided by the sum of all totals times 100, rounded to
			// two places by Params.round. For example, totals 25.00 and 75.00 give "25" and "75".
			float totalOrderPrice = getTotalOrderPrice();
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(Params.amountFormat);
			try{
				totalPrice.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
			}catch(Exception e){}

			for (int i = 0; i < rows.size(); i++) {
				try{
					totalPrice.setAmount((String)getValueAt(i, 7));
				}catch(Exception e){}
				float percentageOfTotal 
					= (float)Params.round(
						((float)totalPrice.getAmount() / totalOrderPrice) * 100, 2);
				
				// Goes through setValueAt with column 8, which skips the change tracking, so
				// refreshing percentages does not make the order look edited.
				setValueAt(percentFormat.format(percentageOfTotal), i, 8);
			}
		}
		
		public void clear()
		{
			// Like executeQuery, this replaces the vectors instead of emptying them, and it also
			// drops pending changes.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try {
				fireTableChanged(null);
			} catch(Exception e) {}
		}
		
		/********************************************************************
		* 
		* @param rowId Index of the row.
		*/
		public void addRow(int rowId)
		{
			// Tracked indexes at or after the insert point move up by one so they still name the
			// same rows. For example, modified {1, 4} with an insert at 2 becomes {1, 5}, and then
			// 2 is added.
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
				{
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			
			Vector<Object> newRow = new Vector<Object>();
			
			// One null per column, giving nine in all, so that getValueAt works for every column
			// of the new row.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as unsaved, so checkDBRow returns false and save inserts
			// it.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// The new row is marked modified so that save writes it; the check keeps the list free
			// of duplicates.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
			{
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch(Exception e) {}
		}
		
		/*******************************************************************
		* ACTION - delete
		* @param rowId Index of the row
		* @throws Exception.
		*/
		public void deleteRow(int rowId) throws Exception
		{			
			// Only rows with a matching database record get a DELETE; unsaved rows are removed
			// from memory only.
			try{
				if (checkDBRow(rowId))
				{
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
					String delete = " delete from tblOfficePOItem "
							+ "where  OfficePOID = " + purchaseOrderID
							+ " and    ItemID = " + ID;
					Params.db_statement.executeUpdate(delete);
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} catch(Exception e) {
				throw e;
			}
			
			// The deleted row leaves the change list, and higher indexes move down by one. For
			// example, modified {2, 5} with row 2 deleted becomes {4}.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
			{
				// Passing an Integer makes Vector.remove match by value rather than treat the
				// number as an index.
				modifiedRows.remove(new Integer(rowId));
			}
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
				{
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			
			rows.removeElementAt(rowId);
			
			keys.removeElementAt(rowId);
			
			// Tells the table that exactly this row is gone, so the other rows keep their display
			// state.
			fireTableRowsDeleted(rowId, rowId);
		}
		
		/********************************************************************
		* 
		* 
		* @throws Exception
		*/
		public void save() throws Exception
		{
			// The formatter fields turn the display text back into numbers for the SQL, using the
			// same format and symbol as the table cells.
			LightAmountField unitPrice = new LightAmountField();
			LightAmountField totalPrice = new LightAmountField();
			LightNumberField quantity = new LightNumberField();
			unitPrice.setAmountFormat(Params.amountFormat);
			totalPrice.setAmountFormat(Params.amountFormat);
			try{
				unitPrice.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
			}catch(Exception e){}
			try{
				totalPrice.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
			}catch(Exception e){}
			
			String saveStatement = ""; 
			// Rows are processed in the order their changes were recorded, not in table order.
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				
				// Description, unit cost and quantity must each be non-null and non-empty. The
				// first one missing stops the whole save with a message, and earlier rows in the
				// loop have already been written.
				if ((String)getValueAt(rowId, 0) == null 
						|| ((String)getValueAt(rowId, 0)).equals(""))
				{
					throw new Exception("Enter a description");
				}
				if ((String)getValueAt(rowId, 5) == null 
						|| ((String)getValueAt(rowId, 5)).equals(""))
				{
					throw new Exception("Enter a unit cost");
				}
				if ((String)getValueAt(rowId, 6) == null 
						|| ((String)getValueAt(rowId, 6)).equals(""))
				{
					throw new Exception("Enter a quantity");
				}
				
				String description = (String)getValueAt(rowId, 0);
				String category = (String)getValueAt(rowId, 1);
				String subCategory = (String)getValueAt(rowId, 2);
				String brand = (String)getValueAt(rowId, 3);
				String project = (String)getValueAt(rowId, 4);
				try{
					unitPrice.setAmount((String)getValueAt(rowId, 5));
				}catch(Exception e){}
				try{
					quantity.setNumber((String)getValueAt(rowId, 6));
				}catch(Exception e){}
				try{
					totalPrice.setAmount((String)getValueAt(rowId, 7));
				}catch(Exception e){}
								
				// Wraps the description in single quotes after StringManager.SQLStringFormat,
				// ready to place straight into the SQL text.
				if (description != null)
					description = "'" + StringManager.SQLStringFormat(description) + "'";
				
				// A name that is not loaded gives 0, and a null cell also stays 0; brand and
				// project are checked for null before their lookups.
				int categoryID = 0;
				if (category != null) categoryID = getCategoryID(category);
				
				int subCategoryID = 0;
				if (subCategory != null) subCategoryID = getSubCategoryID(subCategory);
				
				int brandID = 0;
				if (brand != null) brandID = getBrandID(brand);
				
				int projectID = 0;
				if (project != null) projectID = getProjectID(project);
				
				int purchaseOrderItemID = 0;
				boolean insert = false; 
								
				try {
					// A row is updated only if it has a key and a matching record is found;
					// otherwise it is inserted.
					if (!checkDBRow(rowId)) insert = true;
					
					if (!insert) {
						purchaseOrderItemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
						saveStatement = " update tblOfficePOItem"
							+ " set    Description = " + description
							+ ",        OfficePOCategoryID = " + categoryID
							+ ",        OfficePOSubCategoryID = " + subCategoryID
							+ ",        BrandID = " + brandID
							+ ",        ProjectID = " + projectID
							+ ",        UnitPrice = " + unitPrice.getAmount()
							+ ",        Quantity = " + quantity.getNumber()
							+ ",        TotalPrice = " + totalPrice.getAmount()
							+ " where  OfficePOID = " + purchaseOrderID
							+ " and    ItemID = " + purchaseOrderItemID;
						Params.db_statement.executeUpdate(saveStatement);
					} else {
						// The key is stored before the INSERT runs, so a later save of this row
						// takes the update path.
						purchaseOrderItemID = getID();
						setKeyValueAt(new Integer(purchaseOrderItemID), rowId, 0);
						saveStatement = " insert into tblOfficePOItem "
							+ "  (OfficePOID,"
							+ "    ItemID,"
							+ "    Description,"
							+ "    OfficePOCategoryID,"
							+ "    OfficePOSubCategoryID,"
							+ "    BrandID,"
							+ "    ProjectID,"
							+ "    UnitPrice,"
							+ "    Quantity,"
							+ "    TotalPrice) values (" 
							+ purchaseOrderID + "," + purchaseOrderItemID 
							+ "," + description 
							+ "," + categoryID 
							+ "," + subCategoryID
							+ "," + brandID 
							+ "," + projectID 
							+ "," + unitPrice.getAmount()
							+ "," + quantity.getNumber()
							+ "," + totalPrice.getAmount() + ")";
						Params.db_statement.executeUpdate(saveStatement);
					}
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception e) {
					throw e;
				}
			}
			// The change list is emptied only after every row has been written.
			modifiedRows = new Vector<Integer>();
		}
		
		/********************************************************************
		* Determine whether there is a record in the database for this row.
		*
		* @param rowId Index of the row.
		* @return <code>true</code> if the record exists,
		*			otherwise <code>false</code>.
		* @throws Exception 
		*/
		private boolean checkDBRow(int rowId) throws Exception
		{
			// A row with a null key counts as unsaved without querying the database.
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

				try {
					String query = " select 0 from   tblOfficePOItem"
						+ " where  OfficePOID = " + purchaseOrderID
						+ " and    ItemID = " + ID;
					ResultSet resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next())
						DBrecord = true;

					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		/********************************************************************
		* Get the next id.
		*
		* @throws Exception database exception 
		*/
		public int getID() throws Exception {
			// Returns one above the current highest ItemID for this order. For example, a maximum
			// of 7 gives 8; with no items MAX gives SQL NULL, getInt reads it as 0, and the result
			// is 1.
			int ID = 0;

			String query = " select MAX(ItemID)"
					+ " from   tblOfficePOItem"
					+ " where  OfficePOID = " + purchaseOrderID;
			
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) ID = resultSet.getInt(1);

				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			ID += 1;
			return ID;
		}
		
		/********************************************************************
		* 
		* @return int
		*/
		public int getColumnCount() {
			return columnNames.length;
		}

		/********************************************************************
		* 
		* @return int
		*/
		public int getRowCount() {
			return rows.size();
		}

		/********************************************************************
		* Get the column name at a specified position.
		*
		* @param column Index of the column.
		* @return String Name of the column.
		*/
		public String getColumnName(int column) {
			// Returns the HTML heading at the given index, or an empty string for a null entry.
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		/********************************************************************
		* Get the data type of a specified column.
		*
		* @param column Index of the column.
		* @return Class Class of the column.
		*/
		public Class getColumnClass(int column) {
			// Every column is a String, because amounts, quantities and percentages are kept as
			// formatted text and parsed again when needed.
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			if (column == 3)
				return String.class; 
			if (column == 4)
				return String.class; 
			if (column == 5)
				return String.class;
			if (column == 6)
				return String.class;
			if (column == 7)
				return String.class;    
			if (column == 8)
				return String.class;    
			
			return Object.class;
		}

		/********************************************************************
		* 
		* @param row Index of the row.
		* @param column Index of the column.
		* @return boolean
		*/
		public boolean isCellEditable(int row, int column) {
			// Total and percent are derived from unit cost and quantity, so the user cannot edit
			// them.
			if (column == 7 || column == 8) {
				return false;
			} else {
				return true;
			}
		}

		/********************************************************************
		* Get the key value for a specified location.
		*
		* @param aRow Row index.
		* @param aColumn Column index.
		* @return Object Key value at specified location.
		*/
		public Object getKeyValueAt(int aRow, int aColumn) {
			// A key row has a single entry, so column 0 is the only valid key column.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/********************************************************************
		*
		* @param aRow Row index.
		* @param aColumn Column index.
		* @return Object Value at specified location.
		*/
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/********************************************************************
		* Set the key value for a specified location.
		*
		* @param value Key value.
		* @param row Row index.
		* @param column Column index.
		*/
		public void setKeyValueAt(Object value, int row, int column) {
			// Used by save to store the newly assigned ItemID in the row's key.
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/********************************************************************
		* Set the value for a specified location.
		*
		* @param value Value.
		* @param row Row index.
		* @param column Column index.
		*/
		public void setValueAt(Object value, int row, int column) {
			// Writes to any column except 8 mark the row as modified. Column 8 is left out so that
			// computed percentages, including those written by setPercentages after a load, do not
			// count as edits.
			if (column != 8)
			{
				if (modifiedRows.indexOf(new Integer(row)) < 0) 
				{
					modifiedRows.addElement(new Integer(row));
				}
			}			
			// Unit-cost text is parsed and reformatted. On a parse error the message is shown, the
			// cell is reopened for editing, and nothing is stored, though the row stays marked as
			// modified.
			if (column == 5)
			{
				LightAmountField price = new LightAmountField();
				price.setAmountFormat(Params.amountFormat);
				try{
					price.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
				}catch(Exception e){}
				try{
					price.setAmount((String)value);
					value = price.getText();
				}catch(Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), 
							"Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}
			// Quantity text is checked the same way, with the same rejection and reopening of the
			// cell.
			if (column == 6)
			{
				LightNumberField quantity = new LightNumberField();
				try{
					quantity.setNumber((String)value);
					value = quantity.getText();
				}catch(Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), 
							"Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
			// After the unit cost or quantity changes, the total becomes unit cost times quantity.
			// For example, 12.50 and 4 give 50.00.
			if (column == 5 || column == 6)
			{
				try{
					LightAmountField unitPrice = new LightAmountField();
					LightAmountField totalPrice = new LightAmountField();
					unitPrice.setAmountFormat(Params.amountFormat);
					totalPrice.setAmountFormat(Params.amountFormat);
					try{
						unitPrice.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
					}catch(Exception e){}
					try{
						totalPrice.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
					}catch(Exception e){}
					LightNumberField quantity = new LightNumberField();
					try{
						unitPrice.setAmount((String)getValueAt(row, 5));
					}catch(Exception e){}
					try{
						quantity.setNumber((String)getValueAt(row, 6));
					}catch(Exception e){}
					totalPrice.setAmount(unitPrice.getAmount() * (float)quantity.getNumber());
					// Writing column 7 through this method marks the row and fires the update
					// event. It does not call itself again, because the recalculation runs only
					// for columns 5 and 6.
					setValueAt(totalPrice.getText(), row, 7);
					// The total is summed after column 7 is rewritten, so it includes this row's new
					// total price. Percentages of other rows are not refreshed here.
					float totalOrderPrice = getTotalOrderPrice();
					float percentageOfTotal 
						= (float)Params.round(
							((float)totalPrice.getAmount()/ totalOrderPrice) * 100, 2);

					// Only this row's percentage is written here.
					setValueAt(percentFormat.format(percentageOfTotal), row, 8);
					
					// The parent is sent the new order total after every unit-cost or quantity
					// change.
					setTotalOrderPrice();
					
				}catch(Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), 
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		/********************************************************************
		* 
		* @return float
		*/
		public float getTotalOrderPrice()
		{
			// Sums the parsed column-7 amounts of all rows; an empty table gives 0.
			float totalOrderPrice = 0;
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(Params.amountFormat);
			try{
				totalPrice.getAmountFormat().setCurrencySymbol(getTotalOrderPriceCcySymbol());
			}catch(Exception e){}
			for (int i = 0; i < rows.size(); i++)
			{
				try{
					totalPrice.setAmount((String)getValueAt(i, 7));
				}catch(Exception e){}
				totalOrderPrice += (float)totalPrice.getAmount();
			}
			return totalOrderPrice;
		}
		
		
		/********************************************************************
		* Get a modified status.
		* @return boolean
		*/
		public boolean modified()
		{
			// Any tracked row index, from an edit or from addRow, counts as a change.
			if (modifiedRows.isEmpty()) {
				return false;
			}
			return true;
		}
		
		/********************************************************************
		* 
		* @return String
		*/
		public String getItems()
		{
			// Joins descriptions with newlines, with no separator before the first. For example,
			// rows "Pens" and "Paper" give "Pens\nPaper".
			String items = "";
			for (int rowId = 0; rowId < rows.size(); rowId++) {
				String description = (String)getValueAt(rowId, 0); 
				if (!items.equals(""))
				{
					items += "\n";
				}
				items += description;
			}
			return items;
		}
	}
	
	/**
	 * Combo box editor that hands everything to the TextFieldList's auto-complete field: it
	 * supplies the editor component, takes the action and key listeners, and reads and writes the
	 * text.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor
	{
		private TextFieldList list;
		private JComboBox cb;
		
		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox)
		{
			list = lst;
			cb = chkbox;
			list.addItemListener(new ItemListener() {
				
				public void itemStateChanged(ItemEvent e) {
				}
			});
		}
		public Component getEditorComponent()
		{
			// The auto-complete field is the component placed in the combo box, so the key
			// listeners added through addKeyListener are attached to it.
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
		public void setItem(Object item) {
			// The combo box passes its item here; the items in these combo boxes are Strings, so
			// the cast holds for them.
			list.getAutoCompleteField().setText((String)item);
		}
		public Object getItem() {
			// Returns the typed text, so an editable combo box takes whatever was typed as its
			// value.
			return list.getAutoCompleteField().getText();
		}
		public Font getFont()
		{
			return list.getAutoCompleteField().getFont();
		}
		public void setFont(Font f)
		{
			list.getAutoCompleteField().setFont(f);
		}
	}
	
	/**
	 * Table cell editor backed by one combo box that is reused for every row; its items are
	 * reloaded from the database each time editing starts.
	 */
	class CategoryCellEditor implements TableCellEditor {
		JComboBox categories;
		/**
		 * Listeners added by the table, which receive the stopped or cancelled event and then read
		 * getCellEditorValue.
		 */
		protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();
		
		public CategoryCellEditor() {
			categories = new JComboBox();
			categories.setFont(categories.getFont().deriveFont(11.0F));
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// If the parent call fails, 0 is kept, and the query then matches only categories with
			// DepartmentID 0.
			int departmentID = 0;
			try{
				departmentID = getDepartmentID();
			}catch(Exception e){}
			
			// The blank entry goes first, so clearing a category is always possible and maps to ID
			// 0 on save.
			categories.removeAllItems();
			categories.addItem("");
			// Lists the categories shared by all departments (DepartmentID 0) plus those of the
			// current department. There is no ORDER BY, so the database sets the order.
			String query = " select Name"
				+ " from   tblOfficePOCategory"
				+ " where  (DepartmentID = 0 or DepartmentID = " + departmentID + ")";
			try	{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next()) {
					String name = resultSet.getString(1);
					if (name != null) categories.addItem(name.trim());
				}
				resultSet.close();
			} catch (SQLException e) {}
			// The first item added becomes the selection, so a value missing from the loaded list
			// leaves the blank entry selected.
			categories.setSelectedItem((String)value);
			return categories;
		}
		
		public Component getComponent() {
			return categories;
		}
		
		@Override
		public Object getCellEditorValue() {
			// Returns the chosen name; save later maps it to an ID through getCategoryID.
			return categories.getSelectedItem();
		}

		@Override
		public boolean isCellEditable(EventObject eo) {
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject eo) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			// Always succeeds, with no check of the chosen value, and notifies the table so it
			// stores getCellEditorValue in the cell.
			fireEditingStopped();
			return true;
		}

		@Override
		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		@Override
		public void addCellEditorListener(CellEditorListener cel) {
			listeners.addElement(cel);
		}

		@Override
		public void removeCellEditorListener(CellEditorListener cel) {
			listeners.removeElement(cel);
		}
		
		/**
		 * Notifies listeners in reverse order of registration, with the combo box as the event
		 * source.
		 */
		protected void fireEditingCanceled() {
			ChangeEvent ce = new ChangeEvent(categories);
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.elementAt(i).editingCanceled(ce);
			}
		}
		
		/**
		 * Same reverse-order loop as the cancel notice, calling editingStopped instead.
		 */
		protected void fireEditingStopped() {
			ChangeEvent ce = new ChangeEvent(categories);
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.elementAt(i).editingStopped(ce);
			}
		}
	}
	
	/**
	 * Works like CategoryCellEditor, but its choices are filtered by the category already chosen
	 * in the same row.
	 */
	class SubCategoryCellEditor implements TableCellEditor {
		JComboBox subCategories;
		/**
		 * Listeners registered by the table, notified in reverse order when editing stops or is
		 * cancelled.
		 */
		protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();

		public SubCategoryCellEditor() {
			subCategories = new JComboBox();
			subCategories.setFont(subCategories.getFont().deriveFont(11.0F));
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			int categoryID = 0;
			// The category is read from the model at the edited row, so choosing a category and
			// then opening this cell narrows the list.
			String category = (String)officePurchaseOrderItemModel.getValueAt(row, 1);
			// A blank or unknown category gives 0, so the list then holds only sub-categories
			// whose OfficePOCategoryID is 0.
			if (category != null) categoryID = getCategoryID(category);
			
			subCategories.removeAllItems();
			subCategories.addItem("");
			String query = " select Name"
				+ " from   tblOfficePOSubCategory"
				+ " where  (OfficePOCategoryID = 0 or OfficePOCategoryID = " + categoryID + ")";
			try	{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next()) {
					String name = resultSet.getString(1);
					if (name != null) subCategories.addItem(name.trim());
				}
				resultSet.close();
			} catch (SQLException e) {}

			// A sub-category missing from the filtered list leaves the blank entry selected.
			subCategories.setSelectedItem((String)value);
			return subCategories;
		}

		public Component getComponent() {
			return subCategories;
		}

		@Override
		public Object getCellEditorValue() {
			// Returns the chosen name; save maps it to an ID through getSubCategoryID.
			return subCategories.getSelectedItem();
		}

		@Override
		public boolean isCellEditable(EventObject eo) {
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject eo) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			// Always succeeds and notifies the table so it stores the chosen sub-category in the
			// cell.
			fireEditingStopped();
			return true;
		}

		@Override
		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		@Override
		public void addCellEditorListener(CellEditorListener cel) {
			listeners.addElement(cel);
		}

		@Override
		public void removeCellEditorListener(CellEditorListener cel) {
			listeners.removeElement(cel);
		}

		/**
		 * Cancellation is reported to the listeners in reverse order of registration, with the
		 * combo box as the source.
		 */
		protected void fireEditingCanceled() {
			ChangeEvent ce = new ChangeEvent(subCategories);
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.elementAt(i).editingCanceled(ce);
			}
		}

		/**
		 * Reports the stopped edit in the same reverse order, which leads the table to read
		 * getCellEditorValue.
		 */
		protected void fireEditingStopped() {
			ChangeEvent ce = new ChangeEvent(subCategories);
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.elementAt(i).editingStopped(ce);
			}
		}
	}
}
