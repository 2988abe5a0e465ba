/*
 * Shows the contacts linked to one warehouse in an editable eight-column table. Contacts are
 * loaded in pages of 200 rows, and inserts, updates and deletes are written back with SQL built
 * from the cell values. The inner table model owns the current page, a parallel list of contact ID
 * keys and the indices of modified rows; the panel owns the table, paging controls, sort state and
 * the contact position lookup lists. A caller loads positions with init and contacts with find;
 * header clicks and the paging buttons re-run the query, and add, addContact, delete and save
 * change rows through the model. Every full model refresh rebuilds the table's columns, so widths,
 * renderers and editors are applied again after each one.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel built around one JTable whose model is the inner ContactsModel; the parent object passed
 * in is later searched by reflection for a public no-argument actionSave method.
 */
class WarehouseContacts extends JPanel {

	// callback
	private Object parent;
	/**
	 * Owner frame for every confirm and error dialog the panel shows.
	 */
	private JFrame parentFrame;

	/**
	 * Warehouse whose contacts are listed; it is concatenated into every select, insert, update
	 * and delete, and clear resets it to 0.
	 */
	private long warehouseID;

	/**
	 * The model is created before the table and the scroll pane, and the table before the scroll
	 * pane, so field initialisation order matters here.
	 */
	private ContactsModel contactsModel = new ContactsModel();
	private JTable contactsTable = new JTable(contactsModel);
	private JScrollPane contactsTableScrollPane = new JScrollPane(contactsTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index used to pick the order by clause in executeQuery; 0 sorts by salutation.
	 */
	private int sortColumn = 0;
	/**
	 * Appended as is to the order by clause, so it must stay "asc" or "desc".
	 */
	private String sortDirection = "asc";
	/**
	 * Lowest selected row index, kept current by the selection listener; it becomes -1 when the
	 * selection is emptied, which the getSelectedContact methods check for.
	 */
	private int selectedRow = 0;

	/**
	 * Parallel to contactPositionNames: the ID at index i belongs to the name at index i, with 0
	 * and the empty name at index 0 after getContactPositions runs.
	 */
	private Vector<Integer> contactPositionIDs = new Vector<Integer>();
	private Vector<String> contactPositionNames = new Vector<String>();

	/**
	 * Holds the key event being handled by a Tab listener and is reset to null after a Tab is
	 * processed.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Builds the table and its header and selection listeners first, then the navigation panel
	 * that creates the paging buttons, and only then lays out the table over the navigation strip;
	 * clear and find use those buttons, so they must run after construction.
	 */
	WarehouseContacts(Object parent, JFrame parentFrame) {

		// callback
		this.parent = parent;	
		this.parentFrame = parentFrame;	
	
		// create table
		resultsTable();

		// create navigation buttons
		JPanel navigationPanel = setupNavigationPanel();

		// layout form
		setLayout(new BorderLayout(0,5));
		add(contactsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5,5,5,5));

	}

	/**
	 * Sets a viewport 870 pixels wide, matching the sum of the preferred column widths, and
	 * attaches the header-click sorting and row selection tracking.
	 */
	private void resultsTable() {

		// create results table
		contactsTable.setPreferredScrollableViewportSize(new Dimension(870, 100));
		setColumnSizes();
		setColumnCells();
		contactsTable.setShowHorizontalLines(false);

		// add mouse listener to header to deal with column clicking (for sorting)
		JTableHeader tableHeader = contactsTable.getTableHeader();
		// Sorting is done by the database: a single header click re-runs the query with a new
		// order by instead of sorting rows in the table.
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = contactsTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = contactsTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a click to the right of the last column, and the
				// conversion to a model index keeps -1, so such clicks are ignored.
				if (e.getClickCount() == 1 && column != -1) {
					try {
		                // check if there are unsaved changes
		                if (modified()) {
		                	// prompt user to save or cancel
			                int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			                // Cancel or closing the dialog leaves sort and data untouched; No
			                // falls through and the re-query discards the unsaved edits.
			                if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
			                	return;
			                // Yes saves through the parent's actionSave before re-sorting; if that
			                // throws, the catch below shows the message and the sort is not
			                // changed.
			                if (option == JOptionPane.YES_OPTION) {
		                		actionSave();
		                	}
		                }
		                // Clicking the current sort column flips the direction; any other column
		                // starts ascending. Example: two clicks on Surname give asc then desc.
		                if (column == sortColumn) {
			                if (sortDirection.equals("asc"))
			                	sortDirection = "desc";
			                else
			                	sortDirection = "asc";
			            }
			            else {
			            	sortDirection = "asc";
			            }
			        	sortColumn = column;
						// Re-runs the query from the first page with the new order, replacing the
						// displayed rows.
						find();
		            } catch (Exception ex) {
		                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		            }
		         }
	        }
		});	

		// add list selection listener
		contactsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Reads the index from the event's selection model; for an empty selection this is
				// -1.
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

	}

	/**
	 * Returns a two-cell grid: the record count label on the left, the back and forward buttons on
	 * the right.
	 */
	private JPanel setupNavigationPanel() {

		// create navigate buttons
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		// Both buttons start disabled; find enables forward when more rows exist past the first
		// page.
		navigateBack.setEnabled(false);	
		navigateForward.setEnabled(false);		

		// create navigation label
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		// add navigation listeners
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
			        navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Re-runs the query and loads the page before the current one; the model
					// returns without change when already on the first page.
					contactsModel.previousRecordSet();
			        navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a page fires a whole-table change, which makes the JTable rebuild
					// its columns and drop custom widths, renderers and editors, so they are
					// applied again here.
					setColumnSizes();
					setColumnCells();
					// The whole-table change also cleared the selection, so the first row of the
					// new page is selected.
					contactsTable.addRowSelectionInterval(0,0);
					// Back is enabled only when the page does not start at record 1, and forward
					// only when the model has not hit the end of the result set.
					if (contactsModel.getFirstRecordSetRow() == 1) 
						navigateBack.setEnabled(false);
					else 
						navigateBack.setEnabled(true);
					if (contactsModel.getEndOfRecords()) 
						navigateForward.setEnabled(false);
					else 
						navigateForward.setEnabled(true);
	           	} catch (Exception e) {
	        		JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	           	}
        	}
   		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
			        navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Skips the rows already shown and loads the next page; the model returns
					// without change when endOfRecords is already set.
					contactsModel.nextRecordSet();
			        navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					contactsTable.addRowSelectionInterval(0,0);
					if (contactsModel.getFirstRecordSetRow() == 1) 
						navigateBack.setEnabled(false);
					else 
						navigateBack.setEnabled(true);
					if (contactsModel.getEndOfRecords()) 
						navigateForward.setEnabled(false);
					else 
						navigateForward.setEnabled(true);
	           	} catch (Exception e) {
	        		JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	           	}
        	}
   		});

		// layout navigation panel
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		JPanel navPanel = new JPanel();
		// Zero rows means the grid grows by rows while keeping two columns, so the label and
		// buttons share the width equally.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;

	}

	/**
	 * Preferred widths in pixels for the eight model columns: 40 + 5 × 100 + 180 + 150 = 870, the
	 * viewport width set in resultsTable.
	 */
	private void setColumnSizes() {

		// resize columns
		TableColumn column = null;
		column = contactsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(40);
		column = contactsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(180);
		column = contactsTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(150);

	}

	/**
	 * Installs a renderer and an editor for every column and chains the editors with Tab and
	 * Shift+Tab, so column 7 Tab wraps to column 0 and column 0 Shift+Tab goes to column 7, always
	 * on the selected row. It must run again after each whole-table change because the rebuilt
	 * columns lose these settings.
	 */
	private void setColumnCells() {

		// set header renderer tooltips and alignment 
		TableCellRenderer headerRenderer = contactsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contacts");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
        
        // set renderer for salutations column to center align
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Salutation");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        contactsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        
        // set up combo box for salutations column
        TextFieldList<String> salutationList = new TextFieldList<String>(Params.salutations);
		// The salutation combo is editable and uses the auto-complete editor, so a value not in
		// the list can still be typed.
		JComboBox salutationComboBox = new JComboBox(Params.salutations);
		AutoCompleteComboBoxEditor salutationAutoCompleteEditor = new AutoCompleteComboBoxEditor(salutationList, salutationComboBox);
		salutationComboBox.setEditor(salutationAutoCompleteEditor);
		salutationComboBox.setEditable(true);
		ComboBoxCellEditor salutationCellEditor = new ComboBoxCellEditor(salutationComboBox);

		// add tab key listener to combo editor
		salutationAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			// On Tab the event is consumed so no tab character enters the field, and editing moves
			// on the same selected row: Shift+Tab to column 7, Tab to column 1.
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// The null check guards the key char read; lastKeyEvent holds the same event for
				// the Shift test below.
				if (ke != null && ke.getKeyChar() == '\t') {
					// stop tab inserting tab character
					ke.consume();
					// stop editing and start editing next cell
					// if shift and tab then back to previous column else forward to next column
					if (lastKeyEvent.isShiftDown())
						editCell(contactsTable.getSelectedRow(), 7);
					else
						editCell(contactsTable.getSelectedRow(), 1);
					// Cleared only after a Tab was handled; other keys leave the last event
					// stored.
					lastKeyEvent = null;
				}
			}
		});

        // set editor for salution column to combo box editor
        contactsTable.getColumnModel().getColumn(0).setCellEditor(salutationCellEditor);

        // set renderer for forenames column to left align
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Forename(s)");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // set editor for forenames column to text field editor
        TextField forenames = new TextField();
        CellEditor editor = new CellEditor(forenames);
        // A single click starts editing instead of the JTable default double click.
        editor.setClickCountToStart(1);
        
		// add tab key listener to text editor
		editor.addKeyListener(new KeyAdapter() {
			// Same Tab handling as the salutation editor: Shift+Tab to column 0, Tab to column 2.
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// stop tab inserting tab character
					ke.consume();
					// stop editing and start editing next cell
					// if shift and tab then back to previous column else forward to next column
					if (lastKeyEvent.isShiftDown())
						editCell(contactsTable.getSelectedRow(), 0);
					else
						editCell(contactsTable.getSelectedRow(), 2);
					lastKeyEvent = null;
				}
			}
		});

		contactsTable.getColumnModel().getColumn(1).setCellEditor(editor);

        // set renderer for surname column to left align
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Surname");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        // set editor for surname column to text field editor
        TextField surname = new TextField();
        editor = new CellEditor(surname);
        editor.setClickCountToStart(1);

		// add tab key listener to text editor
		editor.addKeyListener(new KeyAdapter() {
			// Shift+Tab to column 1, Tab to column 3.
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// stop tab inserting tab character
					ke.consume();
					// stop editing and start editing next cell
					// if shift and tab then back to previous column else forward to next column
					if (lastKeyEvent.isShiftDown())
						editCell(contactsTable.getSelectedRow(), 1);
					else
						editCell(contactsTable.getSelectedRow(), 3);
					lastKeyEvent = null;
				}
			}
		});

		contactsTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// set renderer for telephone column to left align
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Telephone number");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // set editor for telephone column to text field editor
        TextField telephone = new TextField();
        editor = new CellEditor(telephone);
        editor.setClickCountToStart(1);

		// add tab key listener to text editor
		editor.addKeyListener(new KeyAdapter() {
			// Shift+Tab to column 2, Tab to column 4.
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// stop tab inserting tab character
					ke.consume();
					// stop editing and start editing next cell
					// if shift and tab then back to previous column else forward to next column
					if (lastKeyEvent.isShiftDown())
						editCell(contactsTable.getSelectedRow(), 2);
					else
						editCell(contactsTable.getSelectedRow(), 4);
					lastKeyEvent = null;
				}
			}
		});

		contactsTable.getColumnModel().getColumn(3).setCellEditor(editor);

		// set renderer for fax column to left align
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Fax number");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

        // set editor for fax column to text field editor
        TextField fax = new TextField();
        editor = new CellEditor(fax);
        editor.setClickCountToStart(1);

		// add tab key listener to text editor
		editor.addKeyListener(new KeyAdapter() {
			// Shift+Tab to column 3, Tab to column 5.
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// stop tab inserting tab character
					ke.consume();
					// stop editing and start editing next cell
					// if shift and tab then back to previous column else forward to next column
					if (lastKeyEvent.isShiftDown())
						editCell(contactsTable.getSelectedRow(), 3);
					else
						editCell(contactsTable.getSelectedRow(), 5);
					lastKeyEvent = null;
				}
			}
		});

		contactsTable.getColumnModel().getColumn(4).setCellEditor(editor);

		// set renderer for mobile column to left align
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Mobile number");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

        // set editor for mobile column to text field editor
        TextField mobile = new TextField();
        editor = new CellEditor(mobile);
        editor.setClickCountToStart(1);

		// add tab key listener to text editor
		editor.addKeyListener(new KeyAdapter() {
			// Shift+Tab to column 4, Tab to column 6.
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// stop tab inserting tab character
					ke.consume();
					// stop editing and start editing next cell
					// if shift and tab then back to previous column else forward to next column
					if (lastKeyEvent.isShiftDown())
						editCell(contactsTable.getSelectedRow(), 4);
					else
						editCell(contactsTable.getSelectedRow(), 6);
					lastKeyEvent = null;
				}
			}
		});

		contactsTable.getColumnModel().getColumn(5).setCellEditor(editor);

		// set renderer for email address column to left align
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Email address");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

        // set editor for email address column to text field editor
        TextField emailAddress = new TextField();
        editor = new CellEditor(emailAddress);
        editor.setClickCountToStart(1);

		// add tab key listener to text editor
		editor.addKeyListener(new KeyAdapter() {
			// Shift+Tab to column 5, Tab to column 7.
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// stop tab inserting tab character
					ke.consume();
					// stop editing and start editing next cell
					// if shift and tab then back to previous column else forward to next column
					if (lastKeyEvent.isShiftDown())
						editCell(contactsTable.getSelectedRow(), 5);
					else
						editCell(contactsTable.getSelectedRow(), 7);
					lastKeyEvent = null;
				}
			}
		});

		contactsTable.getColumnModel().getColumn(6).setCellEditor(editor);

        // set renderer for contact position column to center align
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Contact position");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        contactsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

        // set up combo box for contact position column
        TextFieldList<String> contactPositionList = new TextFieldList<String>(contactPositionNames);
		JComboBox contactPositionComboBox = new JComboBox(contactPositionNames);
		AutoCompleteComboBoxEditor contactPositionAutoCompleteEditor = new AutoCompleteComboBoxEditor(contactPositionList, contactPositionComboBox);
		contactPositionComboBox.setEditor(contactPositionAutoCompleteEditor);
		contactPositionComboBox.setEditable(true);
		ComboBoxCellEditor contactPositionCellEditor = new ComboBoxCellEditor(contactPositionComboBox);

		// add tab key listener to combo editor
		contactPositionAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// stop tab inserting tab character
					ke.consume();
					// stop editing and start editing next cell
					// if shift and tab then back to previous column else wrap round to first column of the same row
					if (lastKeyEvent.isShiftDown())
						editCell(contactsTable.getSelectedRow(), 6);
					else 
						editCell(contactsTable.getSelectedRow(), 0);
					lastKeyEvent = null;
				}
			}
		});

        // set editor for contact position column to combo box editor
        contactsTable.getColumnModel().getColumn(7).setCellEditor(contactPositionCellEditor);

	}

	/**
	 * Makes the given row visible by moving the viewport so the row's first cell rectangle is at
	 * its top-left, then repaints the main application frame.
	 */
	private void scrollRowToVisible(int row) {

		JViewport viewport = contactsTableScrollPane.getViewport();
        Rectangle rect = contactsTable.getCellRect(row, 0, true);
        // setViewPosition puts the row at the top of the viewport; scrolling stops short for rows
        // near the end because the view cannot scroll past its bottom.
        viewport.setViewPosition(rect.getLocation());

		// repaint the main frame
		Params.frame.repaint();

	}
	
	/**
	 * Starts editing a cell after the current event is finished, which lets a Tab key listener
	 * return before the editor it runs in is replaced.
	 */
	private void editCell(final int row, final int column) {
	
		// defer editing until pending events have been processed
		EventQueue.invokeLater(new Runnable() {
			// Selecting only the target row keeps getSelectedRow equal to the edited row, which
			// the next Tab keypress relies on.
			public void run() {
				// clear current selection and set row selection to row param
				// so tab automatically selects the edited row
				contactsTable.clearSelection();
				contactsTable.addRowSelectionInterval(row,row);
				// start editing cell
				contactsTable.editCellAt(row, column);
				// Focus goes to the table and then to the editor component, so typing goes
				// straight into the new cell.
				contactsTable.requestFocus();
				((DefaultCellEditor) contactsTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});

	}

	/**
	 * Reverse lookup of getContactPositionID: returns the name at the ID's index, or null when the
	 * ID is not loaded.
	 */
	private String getContactPositionName(int contactPositionID) {

		 String contactPositionName = null;
		 // indexOf compares by equals, so a new Integer with the same value matches the stored
		 // one.
		 int i = contactPositionIDs.indexOf(new Integer(contactPositionID));
		 if (i >= 0)
		 	contactPositionName = contactPositionNames.elementAt(i);

		 return contactPositionName;
	}

	/**
	 * Returns the ID at the same index as the name. If the name is not in the list the result is
	 * 0.
	 */
	private int getContactPositionID(String contactPositionName) {

		 // The blank entry at index 0 also maps to 0, so an empty name and an unknown name save
		 // the same ID.
		 Integer contactPositionID = 0;
		 int i = contactPositionNames.indexOf(contactPositionName);
		 if (i >= 0)
		 	contactPositionID = contactPositionIDs.elementAt(i);

		 return contactPositionID;
	}

	/**
	 * Reloads the parallel ID and name lists from tblContactPosition sorted by name, with a blank
	 * choice first; any SQLException is rethrown with its state and vendor code added to the
	 * message.
	 */
	private void getContactPositions() throws Exception {

		contactPositionIDs.removeAllElements();
		contactPositionNames.removeAllElements();

		// add blank to top of combo box
		contactPositionIDs.addElement(new Integer(0));
		// Index 0 is the empty name with ID 0, giving the combo a blank option and making a
		// cleared position save as 0.
		contactPositionNames.addElement("");

		String query = 
		" select ID," + 
		"	 Name" + 
		" from" + 
		"	 tblContactPosition" + 
		" order by Name";
		try {
			// Runs on the shared Params.db_statement; the loop reads all rows before the result
			// set is closed.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {
				int contactPositionID = resultSet.getInt(1);
				String contactPositionName = resultSet.getString(2);
				// Names are trimmed so padded database values match the trimmed text the position
				// cells hold.
				if (contactPositionName != null)
					contactPositionName = contactPositionName.trim();
				contactPositionIDs.addElement(new Integer(contactPositionID));
				contactPositionNames.addElement(contactPositionName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			// Converts the SQLException to a plain Exception whose message carries the SQL state
			// and error code.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

	}

	/**
	 * Saves through the parent: getMethod finds only public methods, here one named actionSave
	 * with no parameters, and the null arrays mean no parameters and no arguments.
	 */
	private void actionSave() throws Exception {

		// invoke the actionSave method of the parent via reflection
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// Lookup and access failures are rethrown unchanged to the header click handler, which
			// shows their message.
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			// Unwraps the exception thrown inside the parent's actionSave so callers see the
			// original message.
			throw (Exception)e.getCause();            
		}
		
	}

	// ********************* PUBLIC METHODS ************************

	public void init() {
		
		// get contact positions
		try {
		 	// Errors while loading positions are shown in a dialog; the lists then hold whatever
		 	// was added before the failure.
		 	getContactPositions();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Empties the table and hides the paging controls; warehouseID is reset to 0, so a later find
	 * without an ID queries warehouse 0.
	 */
	public void clear() {

		// clear contacts
		warehouseID = 0;
		contactsModel.clear();
		setColumnSizes();
		setColumnCells();
		// Hidden rather than disabled so nothing shows for an empty or unset warehouse; find makes
		// them visible again.
		navigateBack.setVisible(false);	
		navigateForward.setVisible(false);	
		navigateLabel.setVisible(false);	

	}
	
	/**
	 * Stores the warehouse and loads its first page with the current sort.
	 */
	public void find(long warehouseID) {
	
		this.warehouseID = warehouseID;
		find();

	}

	/**
	 * Query errors are shown in a dialog and the method carries on with whatever rows the model
	 * holds.
	 */
	private void find() {

		try {
			contactsModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// executeQuery ended with a whole-table change, so columns are set up again.
		setColumnSizes();
		setColumnCells();
		// With no rows the paging controls are hidden; otherwise the first row is selected and
		// back is disabled because the page starts at record 1.
		if (contactsModel.getRowCount() < 1) {
			// no records so clear the table
			contactsModel.clear();
			contactsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);	
			navigateForward.setVisible(false);	
			navigateLabel.setVisible(false);	
		}
		else {
			// display first row
			contactsTable.addRowSelectionInterval(0,0);
			// The buttons and label are made visible again after an earlier empty result or clear.
			navigateBack.setVisible(true);	
			navigateForward.setVisible(true);	
			navigateLabel.setVisible(true);	
			navigateBack.setEnabled(false);	
			// Forward is enabled only when more rows follow this page.
			if (!contactsModel.getEndOfRecords()) 
				navigateForward.setEnabled(true);		
		}
		
	}

	/**
	 * Inserts a blank row below the selected row, or at row 0 with no selection, then selects it,
	 * scrolls to it and starts editing its salutation cell.
	 */
	public void add() {

		// Any open edit is committed to the model first so the typed value is not lost when the
		// table is rebuilt.
		if (contactsTable.isEditing()) {
			((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
        }
        // if row selected then add below it
        int rowId = 0;
        if (contactsTable.getSelectedRowCount() > 0) {
        	// With several rows selected, getSelectedRow gives the first, so the new row goes just
        	// under it; a selection at row 3 inserts at 4.
        	rowId = contactsTable.getSelectedRow();
        	rowId++;
        }
        // insert at top if no selected row
        contactsModel.addRow(rowId);
		// addRow fires a whole-table change that rebuilds columns and clears the selection, hence
		// the set-up and reselection that follow.
		setColumnSizes();
		setColumnCells();
		contactsTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		// Deferred through editCell, so editing starts after the selection and scroll take effect.
		editCell(rowId, 0);

	}

	/**
	 * Sets the warehouse first so inserted rows are linked to this ID, then saves every modified
	 * row.
	 */
	public void save(long warehouseID) throws Exception {

		// save with new warehouse id
		this.warehouseID = warehouseID;
		save();

	}

	/**
	 * Commits any open cell edit, writes modified rows through the model, and re-applies column
	 * settings; exceptions, including the missing forename check, reach the caller. No commit is
	 * issued here.
	 */
	private void save() throws Exception {

		if (contactsTable.isEditing()) {
			((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
        }
        try {
			// Any exception is rethrown unchanged, skipping the column set-up below.
			contactsModel.save();
        } catch (Exception e) {
            throw e;
		}
		// The model's save fires no table change, so this re-application only restores the same
		// settings.
		setColumnSizes();
		setColumnCells();
		
	}

	/**
	 * After a confirm prompt, deletes each selected row from the model and the database, then
	 * commits; throws when no row is selected.
	 */
	public void delete() throws Exception {

		if (contactsTable.isEditing()) {
			((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
		}
		// prompt user
        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any answer other than Yes, including closing the dialog, leaves everything unchanged.
        if (option != JOptionPane.YES_OPTION) 
            return;

        int rowId = 0;
        if (contactsTable.getSelectedRowCount() > 0) {
    		rowId = contactsTable.getSelectedRow();
			// delete in reverse order so the remaining row indices stay valid
    		int[] selectRows = contactsTable.getSelectedRows();
			// Indices come from the array read before the loop, taken from the highest down; the
			// selection changes made inside the loop do not affect it.
			for (int i = contactsTable.getSelectedRowCount()-1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					// An exception here leaves the method before the commit or rollback below is
					// reached.
					contactsModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
            	// select the row above the deleted one
				if (contactsModel.getRowCount() > 0) {
					// After each removal the row above is selected, or row 0 when row 0 was
					// removed; with rows 2 and 5 selected, 5 goes first, then 2, leaving row 1
					// selected.
					contactsTable.clearSelection();
					if (rowId == 0) 
						contactsTable.addRowSelectionInterval(0, 0);
					else
						contactsTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
            try {
				// One commit covers every delete issued by deleteRow and deleteContact for all
				// selected rows.
				Params.db.commit();
			} catch (Exception ce) {
				try {
					// A failed rollback is ignored so the commit error message is still shown.
					Params.db.rollback();
				} catch (SQLException se) {
					// do nothing
				}
				JOptionPane.showMessageDialog(parentFrame, 
					"Could not commit the transaction\n" + ce.getMessage(), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
			}

		} else {
			// Reached when Yes was chosen but nothing is selected.
			throw new Exception("No Row Selected");
		}

	}

	public int getNumberOfContacts() {
		return contactsModel.getRowCount();
	}

	public int getNumberOfSelectedContacts() {
		return contactsTable.getSelectedRowCount();
	}

	/**
	 * The key column 0 holds the contact ID as a Long; returns 0 when no row is selected.
	 */
	public long getSelectedContactID() {

		long contactID = 0;
		if (selectedRow >= 0)
			contactID = ((Long)contactsModel.getKeyValueAt(selectedRow, 0)).longValue();

		return contactID;

	}

	public String getSelectedContactSalutation() {

		String salutation = null;
		// Each getter returns null when selectedRow is -1; otherwise the raw model value, which
		// can also be null.
		if (selectedRow >= 0)
			salutation = (String)contactsModel.getValueAt(selectedRow, 0);
		
		return salutation;

	}

	public String getSelectedContactForenames() {

		String forenames = null;
		if (selectedRow >= 0)
			forenames = (String)contactsModel.getValueAt(selectedRow, 1);
		
		return forenames;

	}

	public String getSelectedContactSurname() {

		String surname = null;
		if (selectedRow >= 0)
			surname = (String)contactsModel.getValueAt(selectedRow, 2);
		
		return surname;

	}

	public String getSelectedContactEmailAddress() {

		String emailAddress = null;
		if (selectedRow >= 0)
			emailAddress = (String)contactsModel.getValueAt(selectedRow, 6);
		
		return emailAddress;

	}

	/**
	 * Names of all selected rows, in selection order, formatted by Params.formatName.
	 */
	public Vector<String> getSelectedContactNames() {
	
		return contactsModel.getSelectedContactNames();

	}
	
	/**
	 * One entry per selected row with ID, recipient text and email address; see the model method
	 * for how mode changes the text.
	 */
	public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
	
		return contactsModel.getSelectedContactDetails(mode,address);
		
	}

	public Vector<Vector<Object>> getSelectedContactDetails() {
	
		return contactsModel.getSelectedContactDetails();
		
	}

	/**
	 * True while any row is marked modified, that is after an edit, add or addContact not yet
	 * followed by a successful save or a reload.
	 */
	public boolean modified() {

		return contactsModel.modified();
		
	}

	/**
	 * Inserts a row at the same place add would, fills all eight cells from the arguments and
	 * selects it, without starting an edit. The position is stored as its name; save turns it into
	 * an ID.
	 */
	public void addContact(String salutation, String forenames, String surname, String telephone, String fax, String mobile, String emailAddress, String contactPosition) {

		if (contactsTable.isEditing()) {
			((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
        }
        // if row selected then add below it
        int rowId = 0;
        if (contactsTable.getSelectedRowCount() > 0) {
        	rowId = contactsTable.getSelectedRow();
        	rowId++;
        }
        // insert at top if no selected row
        contactsModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// setValueAt marks the row modified again; the duplicate check keeps a single entry.
		contactsModel.setValueAt(salutation,rowId,0);
		contactsModel.setValueAt(forenames,rowId,1);
		contactsModel.setValueAt(surname,rowId,2);
		contactsModel.setValueAt(telephone,rowId,3);
		contactsModel.setValueAt(fax,rowId,4);
		contactsModel.setValueAt(mobile,rowId,5);
		contactsModel.setValueAt(emailAddress,rowId,6);
		contactsModel.setValueAt(contactPosition,rowId,7);
		contactsTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		
	}

	/**
	 * Holds one page of contacts: rows has the eight display values per row, keys has the contact
	 * ID at the same index, and modifiedRows lists indices to write on save. Paging works by
	 * re-running the query and skipping already-read rows on the cursor, so page boundaries are
	 * counted in records from 1.
	 */
	class ContactsModel extends AbstractTableModel {

		String query;
		String countQuery;
		ResultSet resultSet;
		/**
		 * Header labels, in the same order as the values in each row and the columns the panel
		 * configures.
		 */
		String[] columnNames = {"Sal", "Forename(s)", "Surname", "Telephone", "Fax", "Mobile", "Email", "Position"};
		/**
		 * rows and keys must change together: every insert, removal or reload touches both at the
		 * same index.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Row indices, not IDs, so they are shifted when rows are inserted or deleted above them.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		/**
		 * Set once the cursor has no rows after the current page; nextRecordSet then does nothing.
		 */
		boolean endOfRecords = false;
		/**
		 * 1-based record number of the first row on the page; the value 1 means the first page.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Record number of the last row loaded; 0 before any page is loaded, and the number of
		 * rows to skip for the next page.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total from the count query, shown in the label and lowered by one for each database
		 * delete.
		 */
		int numRecords = 0;
		/**
		 * Rows loaded in the current page, used to step back a page in previousRecordSet.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size: at most 200 rows are loaded at a time.
		 */
		int numRecordSetRows = 200;
			
		public ContactsModel() {

        	super();

    	}

		/**
		 * Builds the data query and matching count query for warehouseID, appends the order by for
		 * sortColumn and sortDirection, refreshes the total and loads the first page.
		 */
		public void executeQuery() throws Exception {		

			query = 
			" select tblContact.ID," +
			"	 tblContact.Salutation," +
			"	 tblContact.Forenames,"+
			"	 tblContact.Surname,"+
			"	 tblContact.Telephone,"+
			"	 tblContact.Fax,"+
			"	 tblContact.Mobile,"+
			"	 tblContact.EmailAddress,"+
			"	 tblContactPosition.Name" +
			" from" +
			"   (tblWarehouseContact left join tblContact" +
			" on" + 
			"     tblContact.ID = tblWarehouseContact.ContactID) left join tblContactPosition" +
			" on" +
			"\t tblContactPosition.ID = tblWarehouseContact.ContactPositionID" +
			" where" +
			"\t tblWarehouseContact.WarehouseID = " + warehouseID;
			// Same joins and filter as the data query, so the total matches the rows paging will
			// see.
			countQuery = 
			" select count(*)" +
			" from" +
			"   (tblWarehouseContact left join tblContact" +
			" on" + 
			"     tblContact.ID = tblWarehouseContact.ContactID) left join tblContactPosition" +
			" on" +
			"     tblContactPosition.ID = tblWarehouseContact.ContactPositionID" +
			" where" +
			"  tblWarehouseContact.WarehouseID = " + warehouseID;
			// Only one branch matches; a sortColumn outside 0 to 7 leaves the query unordered.
			if (sortColumn == 0) 
				query += " order by tblContact.Salutation " + sortDirection;
			if (sortColumn == 1) 
				query += " order by tblContact.Forenames " + sortDirection;
			if (sortColumn == 2) 
				query += " order by tblContact.Surname " + sortDirection;
			if (sortColumn == 3) 
				query += " order by tblContact.Telephone " + sortDirection;
			if (sortColumn == 4) 
				query += " order by tblContact.Fax " + sortDirection;
			if (sortColumn == 5) 
				query += " order by tblContact.Mobile " + sortDirection;
			if (sortColumn == 6) 
				query += " order by tblContact.EmailAddress " + sortDirection;
			if (sortColumn == 7) 
				query += " order by tblContactPosition.Name " + sortDirection;

		    try {
				// A failed count is shown in a dialog and loading continues with the previous
				// total.
				getNumRecords();
		    } catch(Exception ex) {
		        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		    }

			// Resetting these makes nextRecordSet start at record 1 without skipping.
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
		 * Stores the first column of the count query's first row in numRecords; with no row the
		 * old value stays.
		 */
		public void getNumRecords() throws Exception {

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
		 * Loads the page after the current one: re-runs the query, skips lastRecordSetRow rows,
		 * then reads up to 200 more. Example: after records 1 to 200, it skips 200 and loads 201
		 * to 400.
		 */
		public void nextRecordSet() throws Exception {

			// Nothing is reloaded at the end, so the displayed page and modified flags stay as
			// they are.
			if (endOfRecords)
				return;

			// New vectors discard the current page and its unsaved modified flags before loading.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				// Stored in the shared resultSet field, which loadRecordSet reads from.
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}

			// forward to last row retrieved unless first time
			if (lastRecordSetRow > 0) {
				// The loop skips exactly lastRecordSetRow rows and leaves firstRecordSetRow at
				// lastRecordSetRow + 1, the number of the next record.
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow) {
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
		 * Loads the page before the current one by re-running the query and skipping the rows that
		 * precede it. Example: showing 401 to 450 (last 450, 50 current rows), it skips 450 − (50
		 * + 200) = 200 rows and loads 201 to 400.
		 */
		public void previousRecordSet() throws Exception {

			// Already on the first page: nothing is reloaded.
			if (firstRecordSetRow == 1)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}

			// Clears endOfRecords because a later page exists, and rewinds lastRecordSetRow so
			// loadRecordSet counts up from the new start; from 201 to 400, 400 − 400 = 0 rows are
			// skipped and records 1 to 200 load.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// The bound is computed before lastRecordSetRow changes, so each pass compares
				// against the old last row less the current page and one full page.
				while(firstRecordSetRow <= (lastRecordSetRow-(numCurrentSetRows+numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows+numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();

		}

		/**
		 * Reads at most numRecordSetRows rows from the current cursor into rows and keys, keeping
		 * keys aligned with rows by index. If the cursor runs out before the page is full, or no
		 * row follows a full page, endOfRecords is set.
		 */
		private void loadRecordSet() throws Exception {

			// Counted afresh for each page; lastRecordSetRow keeps counting up from where the skip
			// left it.
			numCurrentSetRows = 0;

			int row=0;
			// Stops at 200 rows or at the end of the cursor, whichever comes first.
			for(row=0; row<numRecordSetRows; row++) {

				if (resultSet.next()) {
					long contactID = resultSet.getLong(1);
					String salutation = resultSet.getString(2);
					String forenames = resultSet.getString(3);
					String surname = resultSet.getString(4);
					String telephone = resultSet.getString(5);
					String fax = resultSet.getString(6);
					String mobile = resultSet.getString(7);
					String emailAddress = resultSet.getString(8);
					String contactPosition = resultSet.getString(9);

					// Values are trimmed so padded database text shows and compares without
					// trailing spaces; null stays null.
					if (salutation != null)
						salutation = salutation.trim();
					if (forenames != null)
						forenames = forenames.trim();
					if (surname != null)
						surname = surname.trim();
					if (telephone != null)
						telephone = telephone.trim();
					if (fax != null)
						fax = fax.trim();
					if (mobile != null)
						mobile = mobile.trim();
					if (emailAddress != null)
						emailAddress = emailAddress.trim();
					if (contactPosition != null)
						contactPosition = contactPosition.trim();

					// add row
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(salutation);
					newRow.addElement(forenames);
					newRow.addElement(surname);
					newRow.addElement(telephone);
					newRow.addElement(fax);
					newRow.addElement(mobile);
					newRow.addElement(emailAddress);
					newRow.addElement(contactPosition);
					// Row values omit the ID; it goes into keys at the same index so the row can
					// be matched to its database record.
					rows.addElement(newRow);

					// add primary key
					Vector<Object> newKey = new Vector<Object>();
					// Database rows get a non-null key, which is what lets checkDBRow look them
					// up.
					newKey.addElement(new Long(contactID));
			        keys.addElement(newKey);

					numCurrentSetRows++;
					// With a page loaded from record 201, 200 rows here leave lastRecordSetRow at
					// 400.
					lastRecordSetRow++;

				} else {
					endOfRecords = true;
					break;
				}

			}
			// A full page reads one extra row to tell whether more exist; with exactly 200
			// matching rows the first page already sets endOfRecords.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// A null event is treated by JTable as a structure change: it clears the selection
				// and rebuilds its columns from the model.
				fireTableChanged(null);
			} catch (Exception ce){
				// do nothing
			}

			// The bracketed number is the total from the count query, for example "Records 201 to
			// 400 [of 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

		}

		/**
		 * Empties rows, keys and modified flags; paging counters are left as they are.
		 */
		public void clear() {

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception ce){
				// do nothing
			}

		}

		/**
		 * Inserts a blank row and null key at rowId and marks it modified. Existing modified
		 * indices at or after rowId move up by one, so with rows 2 and 5 modified, an insert at 3
		 * leaves 2 and 6, plus the new 3.
		 */
		public void addRow(int rowId) {

			// bump up modified row ids if greater than or equal to rowid param
			int i, row;
			// The shift runs before the new index is added so the new row's own flag is not
			// shifted.
			for (i = 0; i < modifiedRows.size(); i++) {
				row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}

			// add blank row
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			// Eight nulls, one per column; rowId may equal the row count to append at the end.
			rows.insertElementAt(newRow, rowId);

			// add blank key
			Vector<Object> newKey = new Vector<Object>();
			// A null key marks a row that has no database record yet.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// add new row modified flag
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) 
				modifiedRows.addElement(new Integer(rowId));

			// Whole-table change: the panel must set up columns and selection again afterwards.
			try {
				fireTableChanged(null);
			} catch (Exception ce){
				// do nothing
			}

		}

		/**
		 * Removes the row at rowId; when its key refers to an existing tblContact row, the contact
		 * and its history, the warehouse link and the paging counts are removed as well. Modified
		 * indices above rowId shift down by one. Nothing is committed here.
		 */
		public void deleteRow(int rowId) throws Exception {

			// delete row from database, if exists
			try {
				// Rows added but never saved have a null key and are only removed from the model.
				if (checkDBRow(rowId)) {
					long contactID = ((Long)getKeyValueAt(rowId,0)).longValue();
					// Removes the contact's dependent records and the contact itself before the
					// link row.
					deleteContact(contactID);
					String delete = 
			        " delete from tblWarehouseContact" +
			        " where" +
			        "  WarehouseID = " + warehouseID +
			        " and" +
			        "    ContactID = " + contactID;
					Params.db_statement.executeUpdate(delete);
					// Keeps the label and page arithmetic in step with the one fewer record.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
                }
			} catch (SQLException ex) {
	            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			} catch (Exception e) {
	            throw e;
			}
					
			// remove row from modified rows and shift down modified row ids greater than rowid param
			int i, row;
			// remove(Object) removes by value, not by position, which is why an Integer object is
			// passed.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) 
				modifiedRows.remove(new Integer(rowId));
			// With rows 2 and 6 modified, deleting row 4 leaves 2 and 5.
			for (i = 0; i < modifiedRows.size(); i++) {
				row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row-1), i);
			}
			// Removed from both vectors at the same index so rows and keys stay aligned.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// Only the deleted row is reported, so the table keeps its columns and no column
			// set-up is needed.
			fireTableRowsDeleted(rowId,rowId);

		}

		/**
		 * Writes every modified row to the database: existing contacts are updated, new ones get
		 * an ID and are inserted with a warehouse link. Statements for earlier rows are already
		 * executed when a later row fails, and modifiedRows is reset only when all rows succeed.
		 * Nothing is committed here.
		 */
		public void save() throws Exception {

			String saveStatement = "";

			int row, rowId;
			// Rows are processed in the order they were first marked, not in table order.
			for (row = 0; row < modifiedRows.size(); row++) {
				rowId = modifiedRows.elementAt(row).intValue();

				// check that required fields are entered
				if (((String)getValueAt(rowId,1) == null) || ((String)getValueAt(rowId,1)).equals(""))
					throw new Exception("Please enter a forename");

				// get row values
				String salutation = (String)getValueAt(rowId,0);
				// A row with no forename stops the whole save with an error, before any statement
				// for that row is built.
				String forenames = (String)getValueAt(rowId,1);
				String surname = (String)getValueAt(rowId,2);
				String telephone = (String)getValueAt(rowId,3);
				String fax = (String)getValueAt(rowId,4);
				String mobile = (String)getValueAt(rowId,5);
				String emailAddress = (String)getValueAt(rowId,6);
				String contactPosition = (String)getValueAt(rowId,7);

				// Non-null values become quoted SQL literals; a null stays null and string
				// concatenation writes it as the word null, so the column is set to SQL NULL.
				if (salutation != null)
	                salutation = "'" + StringManager.SQLStringFormat(salutation.trim()) + "'";
	            if (forenames != null)
	                forenames = "'" + StringManager.SQLStringFormat(forenames.trim()) + "'";
	            if (surname != null)
	                surname = "'" + StringManager.SQLStringFormat(surname.trim()) + "'";
	            if (telephone != null)
	                telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
	            if (fax != null)
	                fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
	            if (mobile != null)
	                mobile = "'" + StringManager.SQLStringFormat(mobile.trim()) + "'";
	            if (emailAddress != null)
	                emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";

				// get contact position id
				int contactPositionID = 0;
				// A position name not found in the list gives ID 0.
				if (contactPosition != null)
					contactPositionID = WarehouseContacts.this.getContactPositionID(contactPosition);

				// The position name was turned into an ID above; a null name keeps ID 0.
				long contactID = 0;
				try {
					// A non-null key whose contact still exists means update; otherwise insert.
					if (checkDBRow(rowId)) {
	
						// update details
						contactID = ((Long)getKeyValueAt(rowId,0)).longValue();
	
						// update contact fields
	        		    saveStatement = 
	    	            " update tblContact set" +
	
	    	            "    Salutation = " + salutation + "," +
	    	            "	 Forenames = " + forenames + "," +
	    	            "	 Surname = " + surname + "," +
	    	            "	 Telephone = " + telephone + "," +
	    	            "	 Fax = " + fax + "," +
	    	            "	 Mobile = " + mobile + "," +
	    	            "	 EmailAddress = " + emailAddress +
	
	    	            " where" +
	
	    	            "	 ID = " + contactID;
	        		    try {
	            			Params.db_statement.executeUpdate(saveStatement);
	        		    } catch (SQLException ex) {
	            		    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	            		}

						// update contact position id
	        		    saveStatement = 
	    	            " update tblWarehouseContact set" +
	
	    	            "    ContactPositionID = " + contactPositionID +

	    	            " where" +
	
	    	            "	 WarehouseID = " + warehouseID +
	
	    	            " and" +
	
	    	            "    ContactID = " + contactID;
	        		    // The position is stored on the warehouse link, not on the contact, so
	        		    // both tables are updated.
	        		    try {
	            			Params.db_statement.executeUpdate(saveStatement);
	        		    } catch (SQLException ex) {
	            		    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	            		}

					}
					else {

						// insert row
						try {
							// The new ID is stored as the row's key straight away, so a second
							// save of the same row updates instead of inserting again.
							contactID = IDGenerator.getID("tblContact", "ID");
							setKeyValueAt(new Long(contactID), rowId, 0);
					    } catch (Exception e) {
					        throw e;
					    }
					
						// parent type 3 marks the contact as belonging to a warehouse
						saveStatement =
					    " insert into tblContact" +
					    "   (ID," +
					    "    ParentID," +
					    "    ParentType," +
					    "    Salutation," +
					    "    Forenames," +
					    "    Surname," + 
					    "     Telephone," +
					    "    Fax," +
					    "    Mobile," +
					    "    EmailAddress) values (" + 
					     contactID + "," +
					     warehouseID + "," +
					    3 + "," +
					     salutation + "," +
					     forenames + "," +
					     surname + "," +
					     telephone + "," +
					     fax + "," +
					     mobile + "," +
					     emailAddress + ")";
					    // The contact row records the warehouse as its parent, in addition to the
					    // link row inserted next.
					    try {
					        Params.db_statement.executeUpdate(saveStatement);
					    } catch (SQLException ex) {
					        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
					    }

					    // The link row ties the new contact to this warehouse with its position
					    // ID, 0 when none was chosen.
					    saveStatement = 
					    " insert into tblWarehouseContact" +
					    "   (WarehouseID," +
					    "    ContactID," +
					    "    ContactPositionID) values (" +
					     warehouseID + "," +
					     contactID + "," +
					     contactPositionID + ")";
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

			// reset modified flags
			modifiedRows = new Vector<Integer>();

		}

		/**
		 * True only when the row has a non-null key and tblContact has a row with that ID. It
		 * reuses the shared resultSet field and Params.db_statement, so it must not run while a
		 * page is being read.
		 */
		private boolean checkDBRow(int rowId) throws Exception {

			// check if exists in database
			boolean DBrecord = false;
			// Unsaved rows have a null key and skip the database check.
			if (getKeyValueAt(rowId,0) != null ) {
				long contactID = ((Long)getKeyValueAt(rowId,0)).longValue();
            	try {
	                String query = null;
					query = " select 0" +
					" from" +
	                "   tblContact" +
	                " where" +
	                "  ID = " + contactID;
	                // Only whether a row comes back matters; the selected value is ignored.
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
         * Returns the total record count rather than the page size.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        public int getColumnCount() {

			return columnNames.length;

		}

		public int getRowCount() {

	        return rows.size();

		}

		public String getColumnName(int column) {

			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";

		}

		/**
		 * All eight columns are String, so the table uses string handling for every cell; any
		 * other index gives Object.
		 */
		public Class getColumnClass(int column) {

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

            return Object.class;

        }

		/**
		 * Every cell is editable, including rows loaded from the database.
		 */
		public boolean isCellEditable(int row, int column) {

            return true;

        }

		/**
		 * Out-of-range indices throw ArrayIndexOutOfBoundsException from the vectors.
		 */
		public Object getValueAt(int aRow, int aColumn) {

            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);

		}

		/**
		 * Column 0 of a key is the contact ID as a Long, or null for a row not yet saved.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {

            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);

		}

		/**
		 * Called by the table editors and addContact; any call, even with an unchanged value,
		 * marks the row for saving.
		 */
		public void setValueAt(Object value, int row, int column) {

			// add modified row flag
			if (modifiedRows.indexOf(new Integer(row)) < 0) 
				modifiedRows.addElement(new Integer(row));

			// The row vector is changed in place, so getValueAt sees the new value at once.
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
            
		}

		/**
		 * Changes only the key; no event fires and the row is not marked modified.
		 */
		public void setKeyValueAt(Object value, int row, int column) {

            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);

		}

		/**
		 * True while any row index is listed in modifiedRows.
		 */
		public boolean modified() {

			if (modifiedRows.isEmpty())
				return false;
			else
				return true;

		}

		/**
		 * Reads the table's current selection directly, in ascending view order.
		 */
		public Vector<String> getSelectedContactNames() {
		
			Vector<String> contactNames = new Vector<String>();

			// get selected rows
			int[] selectedRows = contactsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int rowId = selectedRows[i];
				String salutation = (String)getValueAt(rowId, 0);
				String forenames = (String)getValueAt(rowId, 1);
				String surname = (String)getValueAt(rowId, 2);
				// Salutation, forenames and surname are passed as stored and may be null.
				String contactName = Params.formatName(salutation,forenames,surname);
				contactNames.addElement(contactName);
			}

			return contactNames;

		}

		/**
		 * Builds, per selected row, a list of contact ID, recipient text and email address. Mode 0
		 * uses name, newline, email and skips rows without an email; mode 1 uses name, newline and
		 * the given address; any other mode gives empty text but keeps every row.
		 */
		public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
		
			Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();

			// get selected rows
			int[] selectedRows = contactsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int rowId = selectedRows[i];
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				String salutation = (String)getValueAt(rowId, 0);
				String forenames = (String)getValueAt(rowId, 1);
				String surname = (String)getValueAt(rowId, 2);
				String emailAddress = (String)getValueAt(rowId, 6);
				String contactName = Params.formatName(salutation,forenames,surname);
				// mode 0 builds the recipient string from contact name plus email address
				// mode 1 builds the recipient string from contact name plus address
				// in mode 0 contacts without an email address are skipped
				String contactAddress = "";
				// Example in mode 0: a name formatted as "Mr J Smith" with email "j@x" gives "Mr J
				// Smith\nj@x".
				if (mode == 0)
					contactAddress = contactName + "\n" + emailAddress;
				if (mode == 1)
					contactAddress = contactName + "\n" + address;
				// The email check applies only in mode 0, where a null or empty address would
				// leave nothing to send to.
				if (mode != 0 || (emailAddress != null && !emailAddress.equals(""))) {
					Vector<Object> contact = new Vector<Object>();
					contact.add(Long.valueOf(ID));
					contact.add(contactAddress);
					contact.add(emailAddress);
					contactDetails.addElement(contact);
				}
			}

			return contactDetails;

		}

		/**
		 * One list per selected row: contact ID followed by the eight cell values in column order.
		 */
		public Vector<Vector<Object>> getSelectedContactDetails() {
		
			Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();

			// get selected rows
			int[] selectedRows = contactsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int rowId = selectedRows[i];
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				String salutation = (String)getValueAt(rowId, 0);
				String forenames = (String)getValueAt(rowId, 1);
				String surname = (String)getValueAt(rowId, 2);
				String telephone = (String)getValueAt(rowId, 3);
				String fax = (String)getValueAt(rowId, 4);
				String mobile = (String)getValueAt(rowId, 5);
				String emailAddress = (String)getValueAt(rowId, 6);
				String contactPosition = (String)getValueAt(rowId, 7);
				Vector<Object> contact = new Vector<Object>();
				contact.add(Long.valueOf(ID));
				contact.add(salutation);
				contact.add(forenames);
				contact.add(surname);
				contact.add(telephone);
				contact.add(fax);
				contact.add(mobile);
				contact.add(emailAddress);
				contact.add(contactPosition);
				contactDetails.addElement(contact);
			}

			return contactDetails;

		}

	}

    /**
     * Deletes a contact and everything hanging off it: each history record with its email,
     * attachments or letter, then the contact's tasks, then the contact row; nothing is committed
     * here.
     */
    public static void deleteContact(long contactID) throws Exception {

    	String query = "";
    	String query2 = "";
    	String query3 = "";
    	String delete = "";
		// Filled anew for each email history record; files are collected first and deleted only
		// after their database rows and the email row are deleted.
		Vector<File> attachmentFiles = new Vector<File>(); 

        try {

			query3 = " select ID,\t ContactType,\t EmailID,\t LetterID from   tblContactHistory where  ContactID = " + contactID; 
			// The outer loop uses db_statement3 and the attachment loop db_statement2, because
			// running a new statement on a JDBC Statement closes its open ResultSet; the deletes
			// go through db_statement so neither loop's cursor is closed.
			ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);

			// loop through contact history records
			while(resultSet3.next()) {

				int contactHistoryID = resultSet3.getInt(1);
				int contactType = resultSet3.getInt(2);
				long emailID = resultSet3.getLong(3);
				long letterID = resultSet3.getLong(4);

				// Contact type 1 is handled as an email with attachments, type 2 below as a
				// letter; other types only lose their history row.
				if (contactType == 1) {

					attachmentFiles = new Vector<File>(); 
					query2 = " select AttachmentID,\t Filename from   tblEmailAttachment where  EmailID = " + emailID; 
		        	// Each attachment row of the email is read and deleted one by one, its file
		        	// path being trimmed and kept for deletion later.
		        	ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
		        	while(resultSet2.next()) {
		            	int attachmentID = resultSet2.getInt(1);
		            	String filename = resultSet2.getString(2);
                        delete = " delete from tblEmailAttachment" +
                        " where" +
                        "  EmailID = " + emailID +
                        " and" +
                        "    AttachmentID = " + attachmentID;
                        Params.db_statement.executeUpdate(delete);
                        if (filename != null) {
                            File attachmentFile = new File(filename.trim());
                            attachmentFiles.addElement(attachmentFile);
		                }
	                }
		        	resultSet2.close();

                    // delete email
                    delete = " delete from tblEmail" +
                    " where" +
                    "  ID = " + emailID;
                    Params.db_statement.executeUpdate(delete);

	            	// delete the attachment files and queue the attachment directory for removal
	            	for(int i = 0; i < attachmentFiles.size(); i++) {
	                	File attachmentFile = attachmentFiles.elementAt(i);
	                	// File.delete returns false on failure without throwing, so a missing file
	                	// does not stop the contact deletion.
	                	attachmentFile.delete();
		            }
	            	// The directory named after the email ID under the attachment directory is
	            	// added to Params.tempFiles rather than removed here.
	            	File directory = new File(Params.attachmentDirectory,"" + emailID);
	            	Params.tempFiles.addElement(directory);

				}

				if (contactType == 2) {

                    // delete letter
                    delete = " delete from tblLetter" +
                    " where" +
                    "  ID = " + letterID;
                    Params.db_statement.executeUpdate(delete);

				}

                // delete the contact history record
                delete = " delete from tblContactHistory" +
                " where" +
                "  ContactID = " + contactID +
                " and" +
                "    ID = " + contactHistoryID;
                // Each history row is deleted after its email or letter, matched by both contact
                // and history ID.
                Params.db_statement.executeUpdate(delete);

			}
        	resultSet3.close();

            // delete tasks for the contact
			delete = " delete from tblTask" +
			" where" +
			"  ContactID = " + contactID;
			Params.db_statement.executeUpdate(delete);

        	// delete contact but DON'T commit the transaction
			delete = " delete from tblContact" +
			" where" +
			"  ID = " + contactID;
			// The contact row goes last, after the rows above that refer to it.
			Params.db_statement.executeUpdate(delete);

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		} catch (Exception e) {
			throw e;
        }

	}

	// **************************** AutoCompleteComboBoxEditor ****************************

	class AutoCompleteComboBoxEditor implements ComboBoxEditor {

		/**
		 * Adapts the auto-complete field of a TextFieldList as a combo box editor: the field is
		 * the editor component, its text is the item, and action and key listeners are registered
		 * on it.
		 */
		private TextFieldList list;
		private JComboBox comboBox;

		/**
		 * The item listener added here does nothing when items change.
		 */
		AutoCompleteComboBoxEditor(TextFieldList list, JComboBox comboBox) {

			this.list = list;
			this.comboBox = comboBox;
			list.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
				}
			});

		}

		/**
		 * The table edits inside this field, so key listeners added through addKeyListener see the
		 * typed keys, including Tab.
		 */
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

			// not used

		}

		public void selectAll() {

			// not used

		}

		/**
		 * The item is cast to String; a non-String item throws ClassCastException.
		 */
		public void setItem(Object item) {

			list.getAutoCompleteField().setText((String)item);

		}

		/**
		 * Returns the typed text, so a value not in the list can be committed from the combo.
		 */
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

}
