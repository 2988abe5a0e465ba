/*
 * Shows, edits, pages and deletes the contacts linked to one customer, reading and writing them
 * with SQL through statements held in Params. The inner ContactsModel keeps one page of rows, a
 * parallel vector of contact IDs and the indices of rows edited since the last load or save. The
 * panel drives the model from header clicks, navigation buttons and public methods, and reapplies
 * column widths, renderers and editors after each full reload. find or save choose the customer,
 * and init fills the position lookup used by the position column and by saving. Deleting removes
 * each contact's history, emails, letters, tasks and link row, then commits.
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

//-------------------------------------------------------------------------------------------------
// C U S T O M E R   C O N T A C T S
//-------------------------------------------------------------------------------------------------
class CustomerContacts extends JPanel
{
  /**
   * Object whose public no-argument actionSave method is called by reflection when the user
   * re-sorts while edits are unsaved; any type with such a method works.
   */
  private Object parent;
  /**
   * Owner of every dialog this panel opens.
   */
  private JFrame parentFrame;
  /**
   * Customer whose contacts are listed, linked and unlinked; ContactsModel concatenates it into
   * its SQL, and clear resets it to 0.
   */
  private long customerID;

  /**
   * Created with the fields so the table and scroll pane below can be built around it before the
   * constructor body runs.
   */
  private ContactsModel contactsModel = new ContactsModel();
  private JTable contactsTable = new JTable(contactsModel);
  private JScrollPane contactsTableScrollPane = new JScrollPane(contactsTable);
  
  /**
   * Created in setupNavigationPanel, which the constructor calls; clear, find and the button
   * handlers all dereference these, so they must exist before any of those run.
   */
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();
  /**
   * Model column index that executeQuery turns into an ORDER BY column; it starts at 0, the
   * salutation column.
   */
  private int sortColumn = 0;
  /**
   * Either "asc" or "desc", appended as the ORDER BY direction.
   */
  private String sortDirection = "asc";
  /**
   * Lowest selected row index, kept by the selection listener; it becomes -1 when the selection is
   * empty, which the getSelectedContact methods check before reading.
   */
  private int selectedRow = 0;

  /**
   * Parallel to contactPositionNames: the ID at index i belongs to the name at index i, and index
   * 0 holds ID 0 for the blank name.
   */
  private Vector<Integer> contactPositionIDs = new Vector<Integer>();
  
  /**
   * The same Vector object backs the position combo box and auto-complete list built in
   * setColumnCells, and getContactPositions refills it in place rather than replacing it.
   */
  private Vector<String> contactPositionNames = new Vector<String>();

  /**
   * Key event being handled by the Tab listeners of the cell editors; set back to null once a Tab
   * has been handled.
   */
  private KeyEvent lastKeyEvent;
 
  //-------------------------------------------------------------------------------------------------  
  // CONSTRUCTOR
  //-------------------------------------------------------------------------------------------------
  CustomerContacts(Object parent, JFrame parentFrame) {
 
	this.parent = parent;
	this.parentFrame = parentFrame;
	
	// Configures the table, its columns and its listeners before the scroll pane that already
	// wraps it is added to the panel.
	resultsTable();
	
    JPanel navigationPanel = setupNavigationPanel();
    
	// Vertical gap of 5 pixels between the table in the centre and the navigation strip at the
	// bottom.
	setLayout(new BorderLayout(0, 5));
	add(contactsTableScrollPane, BorderLayout.CENTER);
 	add(navigationPanel, BorderLayout.SOUTH);
	 	
    setBorder(new EmptyBorder(5,5,5,5));
  }

  //-------------------------------------------------------------------------------------------------  
  // CONTACTS TABLE
  //-------------------------------------------------------------------------------------------------
  private void resultsTable() {
	  
	    // 870 pixels is the sum of the preferred column widths set in setColumnSizes: 40 + 5 x 100
	    // + 180 + 150.
	    contactsTable.setPreferredScrollableViewportSize(new Dimension(870, 100));
		
		// Widths, renderers and editors are attached to the table's current column objects, so
		// this pair is repeated after every full model reload that rebuilds those columns.
		setColumnSizes();
		setColumnCells();

		contactsTable.setShowHorizontalLines(false);
		
	    JTableHeader th = contactsTable.getTableHeader(); 
	    th.addMouseListener(new MouseAdapter() {
	    	public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = contactsTable.getColumnModel();
				// getColumnIndexAtX returns -1 when the click lands to the right of the last
				// column; converting -1 keeps -1, which the test below rejects.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX()); 
				int column = contactsTable.convertColumnIndexToModel(viewColumn);		    							    		
			    if (e.getClickCount() == 1 && column != -1) {
			      try {			
					  // The prompt appears only while ContactsModel has recorded edited rows; Yes
					  // saves through the parent object's own actionSave, found by reflection.
					  if (modified()) {
						  int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						  // No and Cancel still re-sort, and the
						  // reload drops the unsaved edits.
						  if (option == JOptionPane.YES_OPTION) { actionSave(); }
					  }
					  // Clicking the current sort column flips its direction; clicking another
					  // column sorts it ascending. Example: surname (2) ascending, clicking
					  // surname again gives descending, then clicking telephone gives column 3
					  // ascending.
					  if (column==sortColumn) {
					  	if (sortDirection.equals("asc")) { sortDirection = "desc"; }
					  	else { sortDirection = "asc"; }
					  } else { sortDirection = "asc"; }
					  sortColumn = column;
				      // Re-runs the query from the first page with the new ORDER BY.
				      find();
					  
				  } catch (Exception ex) {
					    // If actionSave throws, control jumps here before sortColumn or
					    // sortDirection change, so the order stays as it was.
					    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				  }
			    }
		    }
	    });
	    
	    
		// Keeps selectedRow current for the getters, which read it instead of asking the table.
		contactsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
	    
  }
  
  //-------------------------------------------------------------------------------------------------  
  // NAVIGATION PANEL
  //-------------------------------------------------------------------------------------------------
  private JPanel setupNavigationPanel() {

	// Both buttons start disabled until find or a page move decides which directions have records.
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
  		
  	// Loads the previous page, reapplies the columns the reload rebuilt, selects the first row,
  	// then enables Back only when the page does not start at record 1 and Forward only when more
  	// records follow.
  	navigateBack.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent ae) {
  			try {
  				// The wait cursor is shown on the button itself while the query runs on the event
  				// thread.
  				navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  				contactsModel.previousRecordSet();
  				navigateBack.setCursor(Cursor.getDefaultCursor());
  	 		    setColumnSizes();
  			    setColumnCells();
  	 			// The full reload clears the table selection, so the first row is selected again
  	 			// explicitly.
  	 			contactsTable.addRowSelectionInterval(0,0);
  	 		    if (contactsModel.getFirstRecordSetRow() == 1) {
  				   navigateBack.setEnabled(false);
  	 		    } else {
  			       navigateBack.setEnabled(true);
  				}
  	 		    if (contactsModel.getEndOfRecords()) {
  	 		        navigateForward.setEnabled(false);
  	 		    } else {
  	 		        navigateForward.setEnabled(true);
  	 		    }
  			} catch (Exception e) {
  			    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);									
  			}
  		} 
  	    });

  	// Mirrors the Back handler for the next page; the same enable rules apply because
  	// nextRecordSet updates the same firstRecordSetRow and endOfRecords state.
  	navigateForward.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent ae) {
  			try {
  				navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  	 		    contactsModel.nextRecordSet();
  	 		    navigateForward.setCursor(Cursor.getDefaultCursor());
  	 		    setColumnSizes();
  			    setColumnCells();
  	 			contactsTable.addRowSelectionInterval(0,0);
  	 		    if (contactsModel.getFirstRecordSetRow() == 1) {
  			       navigateBack.setEnabled(false);
  	 		    } else {
  	 		       navigateBack.setEnabled(true);
  	 		    }
  	 		    if (contactsModel.getEndOfRecords()) {
  	 		       navigateForward.setEnabled(false);
  	 		    } else {
  	 		       navigateForward.setEnabled(true);
  	 		    }
  			} catch (Exception e) {
  			    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);					
  			}
  		} 
  	    });
			
  	// The strip is a two-column grid: the record-range label left-aligned in one half and the two
  	// buttons right-aligned in the other.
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

  //-------------------------------------------------------------------------------------------------  
  // SET COLUMN SIZES
  //-------------------------------------------------------------------------------------------------
  private void setColumnSizes() {
	  
	// Column indices 0 to 7 must exist, so the model must report eight columns, matching
	// columnNames.
	TableColumn column = null;
	  
	// Salutation is narrow; email (column 6, 180) and position (column 7, 150) are the widest.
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
  
  //-------------------------------------------------------------------------------------------------  
  // SET COLUMN CELLS
  //-------------------------------------------------------------------------------------------------
  private void setColumnCells() {
		
		// The header renderer is shared by all header cells, so the "Contacts" tooltip and
		// centring apply to every column heading.
		TableCellRenderer headerRenderer = contactsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contacts");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// A new renderer per column, so each column gets its own tooltip and alignment.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Salutation");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		contactsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);		

	    // Salutation choices from Params.salutations feed both the auto-complete list and the
	    // combo box; the combo is made editable with the auto-complete editor so typed text
	    // becomes the cell value.
	    TextFieldList<String> salutationList = new TextFieldList<String>(Params.salutations);

		JComboBox salutationComboBox = new JComboBox(Params.salutations);
		AutoCompleteComboBoxEditor salutationAutoCompleteEditor = new AutoCompleteComboBoxEditor(salutationList, salutationComboBox); 
		salutationComboBox.setEditor(salutationAutoCompleteEditor);
		salutationComboBox.setEditable(true);
		
		ComboBoxCellEditor salutationCellEditor = new ComboBoxCellEditor(salutationComboBox);
		
		// Tab moves editing to the next column of the same row and Shift+Tab to the previous one;
		// consuming the event stops the default focus traversal from also acting. Salutation's
		// Shift+Tab wraps to position (column 7) and position's Tab wraps to salutation, so the
		// eight cells form a loop. Example: in telephone (3), Tab edits fax (4) and Shift+Tab
		// edits surname (2).
		salutationAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
	    		// getKeyChar gives '\t' for both Tab and Shift+Tab, so the shift state alone
	    		// decides the direction.
	    		if (ke != null && ke.getKeyChar() == '\t') {
	    			ke.consume();
	    			if (lastKeyEvent.isShiftDown()) { 
		    			editCell(contactsTable.getSelectedRow(),7); 
		    		} else {
	    			    editCell(contactsTable.getSelectedRow(),1);
		    		}
	    			lastKeyEvent = null;
	    		}
			}
		});

	    contactsTable.getColumnModel().getColumn(0).setCellEditor(salutationCellEditor);

	    renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Forename(s)");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);		

		// Each text column gets its own TextField editor, and one click starts editing instead of
		// the table's default.
		TextField forenames = new TextField();
	    CellEditor editor = new CellEditor(forenames);
	    editor.setClickCountToStart(1);
	    // Forenames editor: Shift+Tab goes to salutation (0), Tab to surname (2).
	    editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
	    		if (ke != null && ke.getKeyChar() == '\t') {
	    			ke.consume();
	    			if (lastKeyEvent.isShiftDown()) {
		    			editCell(contactsTable.getSelectedRow(),0); 
		    		} else {
	    			    editCell(contactsTable.getSelectedRow(),2);
		    		}
				lastKeyEvent = null;
	    		}
			}
		});
	    contactsTable.getColumnModel().getColumn(1).setCellEditor(editor);

	    renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Surname");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);		

		TextField surname = new TextField();
	    editor = new CellEditor(surname);
	    editor.setClickCountToStart(1);
	    // Surname editor: Shift+Tab goes to forenames (1), Tab to telephone (3).
	    editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
	    		if (ke != null && ke.getKeyChar() == '\t') {
	    			ke.consume();
	    			if (lastKeyEvent.isShiftDown()) { 
		    			editCell(contactsTable.getSelectedRow(),1); 
		    		} else {
	    			    editCell(contactsTable.getSelectedRow(),3);
		    		}
				lastKeyEvent = null;
	    		}
			}
		});
	    contactsTable.getColumnModel().getColumn(2).setCellEditor(editor);

	    renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Telephone number");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);		

	    TextField telephone = new TextField();
	    editor = new CellEditor(telephone);
	    editor.setClickCountToStart(1);
	    // Telephone editor: Shift+Tab goes to surname (2), Tab to fax (4).
	    editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
	    		if (ke != null && ke.getKeyChar() == '\t') {
	    			ke.consume();
	    			if (lastKeyEvent.isShiftDown()) { 
		    			editCell(contactsTable.getSelectedRow(),2); 
		    		} else {
	    			    editCell(contactsTable.getSelectedRow(),4);
		    		}
				lastKeyEvent = null;
	    		}
			}
		});
	    contactsTable.getColumnModel().getColumn(3).setCellEditor(editor);
	    
	    renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Fax number");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);		

	    TextField fax = new TextField();
	    editor = new CellEditor(fax);
	    editor.setClickCountToStart(1);
	    // Fax editor: Shift+Tab goes to telephone (3), Tab to mobile (5).
	    editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
	    		if (ke != null && ke.getKeyChar() == '\t') {
	    			ke.consume();
	    			if (lastKeyEvent.isShiftDown()) { 
		    			editCell(contactsTable.getSelectedRow(),3); 
		    		} else {
	    			    editCell(contactsTable.getSelectedRow(),5);
		    		}
				lastKeyEvent = null;
	    		}
			}
		});
	    contactsTable.getColumnModel().getColumn(4).setCellEditor(editor);
	    
	    renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Mobile number");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);		

	    TextField mobile = new TextField();
	    editor = new CellEditor(mobile);
	    editor.setClickCountToStart(1);
	    // Mobile editor: Shift+Tab goes to fax (4), Tab to email (6).
	    editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
	    		if (ke != null && ke.getKeyChar() == '\t') {
	    			ke.consume();
	    			if (lastKeyEvent.isShiftDown()) { 
		    			editCell(contactsTable.getSelectedRow(),4); 
		    		} else {
	    			    editCell(contactsTable.getSelectedRow(),6);
		    		}
				lastKeyEvent = null;
	    		}
			}
		});
	    contactsTable.getColumnModel().getColumn(5).setCellEditor(editor);
	    
	    renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Email address");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);		

	    TextField emailAddress = new TextField();
	    editor = new CellEditor(emailAddress);
	    editor.setClickCountToStart(1);
	    // Email editor: Shift+Tab goes to mobile (5), Tab to position (7).
	    editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
	    		if (ke != null && ke.getKeyChar() == '\t') {
	    			ke.consume();
	    			if (lastKeyEvent.isShiftDown()) { 
		    			editCell(contactsTable.getSelectedRow(),5); 
		    		} else {
	    			    editCell(contactsTable.getSelectedRow(),7);
		    		}
				lastKeyEvent = null;
	    		}
			}
		});
	    contactsTable.getColumnModel().getColumn(6).setCellEditor(editor);
	    
	    renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact position");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		contactsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);		

	    // Position choices are contactPositionNames, filled by getContactPositions during init;
	    // its leading blank entry lets a contact have no position, which save stores as ID 0.
	    TextFieldList<String> contactPositionList = new TextFieldList<String>(contactPositionNames);

		JComboBox contactPositionComboBox = new JComboBox(contactPositionNames);
		AutoCompleteComboBoxEditor contactPositionAutoCompleteEditor = new AutoCompleteComboBoxEditor(contactPositionList, contactPositionComboBox); 
		contactPositionComboBox.setEditor(contactPositionAutoCompleteEditor);
		contactPositionComboBox.setEditable(true);
		
		ComboBoxCellEditor contactPositionCellEditor = new ComboBoxCellEditor(contactPositionComboBox);
		
		// The last column's Tab wraps to salutation (0), closing the loop of editors.
		contactPositionAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
	    		if (ke != null && ke.getKeyChar() == '\t') {
	    			ke.consume();
	    			if (lastKeyEvent.isShiftDown()) { 
		    			editCell(contactsTable.getSelectedRow(),6); 
		    		} else {
	    			    editCell(contactsTable.getSelectedRow(),0);
		    		}
			    	lastKeyEvent = null;
	    		}
			}
		});

	    contactsTable.getColumnModel().getColumn(7).setCellEditor(contactPositionCellEditor);

  }
  
  //-------------------------------------------------------------------------------------------------  
  // SCROLL ROW TO VISIBLE
  //-------------------------------------------------------------------------------------------------
  private void scrollRowToVisible(int row) {
	  // Moves the viewport so the row's top-left corner sits at the viewport origin, putting the
	  // row at the top of the visible area rather than merely in view.
	  JViewport viewport = contactsTableScrollPane.getViewport();
	  Rectangle rect = contactsTable.getCellRect(row, 0, true);
	  viewport.setViewPosition(rect.getLocation());
	  // Repaints the whole application frame held in Params after the scroll.
	  Params.frame.repaint();
  }
  
  //-------------------------------------------------------------------------------------------------  
  // EDIT CELL
  //-------------------------------------------------------------------------------------------------
  private void editCell(int aRow, int aColumn) {
	  // Called from inside an editor's key listener; deferring to a later event lets the current
	  // key event finish before the table switches to another cell editor.
	  EventQueue.invokeLater(new Runnable() {
		public void run() {
			// Clears, then selects only aRow, so the row being edited is the only selected row.
			contactsTable.clearSelection();
  			contactsTable.addRowSelectionInterval(aRow, aRow);
			// editCellAt starts the column's editor; the focus requests then move the keyboard
			// into the editor component so typing goes to the new cell. The cast that follows
			// assumes the column's editor is a DefaultCellEditor.
			contactsTable.editCellAt(aRow, aColumn);
			contactsTable.requestFocus();
			((DefaultCellEditor)contactsTable.getCellEditor(aRow,aColumn)).getComponent().requestFocus();
		}
	  });
  }

  //-------------------------------------------------------------------------------------------------  
  // GET CONTACT POSITION NAME
  //-------------------------------------------------------------------------------------------------
  private String getContactPositionName(int contactPositionID) {
	int i;
	String contactPositionName = null;
	// Linear search of the parallel vectors; returns null when the ID is not in the lookup.
	if ((i = contactPositionIDs.indexOf(contactPositionID)) >= 0) {
	  contactPositionName = contactPositionNames.elementAt(i);
    } 
	return contactPositionName;
  }
  
  //-------------------------------------------------------------------------------------------------  
  // GET CONTACT POSITION ID
  //-------------------------------------------------------------------------------------------------
  private int getContactPositionID(String contactPositionName) {
	int i;
	Integer contactPositionID = 0;
	// Returns 0 when the name is not found. Because index 0 holds the blank name with ID 0, a
	// blank name also gives 0; with duplicate names the first in name order wins.
	if ((i = contactPositionNames.indexOf(contactPositionName)) >= 0) {
	  contactPositionID = contactPositionIDs.elementAt(i);
    } 
	return contactPositionID;
  }
  
  //-------------------------------------------------------------------------------------------------  
  // GET CONTACT POSITIONS
  //-------------------------------------------------------------------------------------------------
  private void getContactPositions() throws Exception {
			
    // Refilled in place, so the combo box and list built on these vectors show the new contents.
    contactPositionIDs.removeAllElements();
    contactPositionNames.removeAllElements();
    
    // Seed entry: ID 0 with the blank name, always at index 0.
    contactPositionIDs.addElement(new Integer(0));
    contactPositionNames.addElement("");
    
	// Ordered by name, so the combo box lists positions alphabetically after the blank entry.
	String query = " select ID," + 
			"\t Name" +	
			" from" +
			"\t tblContactPosition" +
			" order by Name";
    
    try {
	  ResultSet resultSet = Params.db_statement.executeQuery(query);
	  while (resultSet.next()) {			
	    int contactPositionID = resultSet.getInt(1);
		String contactPositionName = resultSet.getString(2);
		// Names are trimmed; a NULL name is still added, as null, so the two vectors stay aligned
		// index for index.
		if (contactPositionName != null) {
		  contactPositionName = contactPositionName.trim();
		}
		contactPositionIDs.addElement(new Integer(contactPositionID));
	    contactPositionNames.addElement(contactPositionName);
      }
	  resultSet.close();
    } catch (SQLException ex) {
  	  // SQL errors are rethrown as a plain Exception whose message adds the SQL state and vendor
  	  // error code; the same wrapping is used throughout this class.
  	  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    } 	
	    
  }

  //-------------------------------------------------------------------------------------------------  
  // ACTION SAVE
  //-------------------------------------------------------------------------------------------------
  private void actionSave() throws Exception {
  	
  	try {
  		Class[] parameterTypes = null;
  		Object[] arguments = null;
		// A null parameter-type array is treated as empty, so this finds a public actionSave
		// taking no arguments on the parent's runtime class.
		Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
		actionSaveMethod.invoke(parent, arguments);
	} catch (NoSuchMethodException e) {
  		throw e;
  	} catch (IllegalAccessException e) {
  		throw e;
  	} catch (InvocationTargetException e) {
  		// Unwraps the exception thrown inside the parent's actionSave, so callers see that
  		// exception rather than the reflection wrapper.
  		throw (Exception)e.getCause();
  	}

  }

  //-------------------------------------------------------------------------------------------------  
  // INIT
  //-------------------------------------------------------------------------------------------------
  /**
   * Initialise the contacts panel.
   */
  public void init() {
  	
    try {
  	  // Loads the position lookup; failures are shown, not thrown, leaving the blank seed entry
  	  // plus any rows read before the failure.
  	  getContactPositions();
	} catch (Exception ex) {
    	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
	
  }
  
  //-------------------------------------------------------------------------------------------------  
  // CLEAR
  //-------------------------------------------------------------------------------------------------
  /**
   * Clear the result of an previous query and setup the panel for the next query.
   */
  public void clear() {
 
	// Resets the customer and empties the model; the column setup is reapplied because emptying
	// fires a full reload, and navigation is hidden since no page is loaded.
	this.customerID = 0;
	  
	contactsModel.clear();
    setColumnSizes();
    setColumnCells();

	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
  	navigateLabel.setVisible(false);

  }

  //-------------------------------------------------------------------------------------------------  
  // FIND
  //-------------------------------------------------------------------------------------------------
  /**
   * Find the contacts of the given customer.
   * @param customerID
   */
  public void find(long customerID) {
	  
	// Stores the customer before querying, because executeQuery concatenates customerID into both
	// SQL strings.
	this.customerID = customerID;
	find();
	
  }
  
  //-------------------------------------------------------------------------------------------------  
  // FIND
  //-------------------------------------------------------------------------------------------------
  private void find() {
	
    try {
      // On failure the error is shown and the method continues, rebuilding columns around whatever
      // the model then holds.
      contactsModel.executeQuery();
    } catch (Exception e) {
	    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);					
  	}
    
	setColumnSizes();
    setColumnCells();
    
    // With no rows, navigation is hidden; otherwise the first row is selected and the buttons and
    // label are shown.
    if (contactsModel.getRowCount() < 1) {
      contactsModel.clear();
	  contactsModel.clear();

      setColumnSizes();
      setColumnCells();

      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
    } else {
      contactsTable.addRowSelectionInterval(0,0);

      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
 		
      // A fresh query always starts at record 1, so there is no previous page; Forward is enabled
      // only when loadRecordSet found more records after this page.
      navigateBack.setEnabled(false);
      if (!contactsModel.getEndOfRecords()) {
        navigateForward.setEnabled(true);
      }
    }

  }

  //-------------------------------------------------------------------------------------------------  
  // ADD
  //-------------------------------------------------------------------------------------------------
  /**
   * Add a new row to the results table.
   */
  public void add() {
	  
	// Ends any active edit first, so its value is written to the model before rows shift under it.
	if (contactsTable.isEditing()) {
	    ((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
    }

    // The new row goes directly after the selected row, or at the top when nothing is selected.
    // Example: with row 3 selected, the new row goes to index 4.
    int rowId = 0;
    if (contactsTable.getSelectedRowCount() > 0) {
 	  rowId = contactsTable.getSelectedRow();
      rowId++;
    }
    
    // addRow fires a full reload, which rebuilds columns and clears the selection, hence the
    // column setup and the reselection that follow.
    contactsModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    
    contactsTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId); 
	// Starts editing the new row's salutation cell, from where Tab moves across the row.
	editCell(rowId,0);

  }

  //-------------------------------------------------------------------------------------------------  
  // SAVE
  //-------------------------------------------------------------------------------------------------
  /**
   * Save any modified contact details to the database.
   */
  public void save(long customerID) throws Exception {
	  
	// Stores the customer first because the inserts and link updates in ContactsModel.save use
	// customerID.
	this.customerID = customerID;
	save();
	
    return;
  
  }
  
  //-------------------------------------------------------------------------------------------------  
  // SAVE
  //-------------------------------------------------------------------------------------------------
  private void save() throws Exception {
	  
	// Commits an open edit so its value is in the model and its row is in the modified list before
	// saving.
	if (contactsTable.isEditing()) {
	    ((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
    }

    try {
      // Errors, including a missing forename, propagate to the caller of save(long).
      contactsModel.save();
    } catch (Exception e) {
      throw e;
    }
    
    setColumnSizes();
    setColumnCells();
    
  }

  //-------------------------------------------------------------------------------------------------  
  // DELETE
  //-------------------------------------------------------------------------------------------------
  /**
   * Delete the selected contacts.
   */
  public void delete() throws Exception {
	  
	// Commits an open edit before the confirm dialog takes focus.
	if (contactsTable.isEditing()) {
	    ((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
    }
	
    int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (option != JOptionPane.YES_OPTION) { return; }
    
    int rowId = 0;
    if (contactsTable.getSelectedRowCount() > 0) {
 	  rowId = contactsTable.getSelectedRow();
      int selectRows[] = contactsTable.getSelectedRows();
      // Selected rows are deleted from the highest index down, so removing one row never shifts
      // the indices of rows still to be deleted. Example: with rows 1 and 4 selected, 4 goes
      // first, then 1; in ascending order, index 4 would by then refer to the row that had been 5.
      for (int i=contactsTable.getSelectedRowCount()-1; i >= 0; i--) {
        rowId = selectRows[i];
        try {
          contactsModel.deleteRow(rowId);
        } catch (Exception e) {
          throw e;
        }
        // After each removal the row above the deleted index is selected, or row 0 when the first
        // row was deleted, as long as rows remain.
        if (contactsModel.getRowCount() > 0) {
          contactsTable.clearSelection();
          if (rowId == 0) {
     	    contactsTable.addRowSelectionInterval(0,0);
          } else {
            contactsTable.addRowSelectionInterval(rowId-1,rowId-1);
          }
        }
      }
	  // One commit covers all rows deleted in this call; if it fails, the transaction is rolled
	  // back and the error is shown instead of thrown. An exception from deleteRow leaves the
	  // method before this point.
	  try {
	    Params.db.commit();
	  } catch (Exception ce) {
	    try { Params.db.rollback(); } catch (SQLException se) {}
	    JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	  }
    } else {
      // Reached only after the user has confirmed, when no row is selected.
      throw new Exception("No Row Selected");
    }
    
  }

  //-------------------------------------------------------------------------------------------------  
  // ADD
  //-------------------------------------------------------------------------------------------------
  /**
   * Add a new row to the results table.
   */
  public void addContact(String salutation, String forenames, String surname, String telephone, String fax, String mobile, String emailAddress, String contactPosition) {
	  
	// Same insertion point rule as add: after the selected row, else at index 0.
	if (contactsTable.isEditing()) {
	    ((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
    }

    int rowId = 0;
    if (contactsTable.getSelectedRowCount() > 0) {
 	  rowId = contactsTable.getSelectedRow();
      rowId++;
    }
    
    contactsModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    
    // Each setValueAt stores a value and records the row as modified, so the new contact is
    // written on the next save; unlike add, no cell editing starts.
    contactsModel.setValueAt(salutation, rowId, 0);
    contactsModel.setValueAt(forenames, rowId, 1);
    contactsModel.setValueAt(surname, rowId, 2);
    contactsModel.setValueAt(telephone, rowId, 3);
    contactsModel.setValueAt(fax, rowId, 4);
    contactsModel.setValueAt(mobile, rowId, 5);
    contactsModel.setValueAt(emailAddress, rowId, 6);
    contactsModel.setValueAt(contactPosition, rowId, 7);

    contactsTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId); 

  }

  //-------------------------------------------------------------------------------------------------  
  // GET NUMBER OF CONTACTS
  //-------------------------------------------------------------------------------------------------
  public int getNumberOfContacts() {
	  
	return contactsModel.getRowCount();
	
  }
  
  //-------------------------------------------------------------------------------------------------  
  // GET NUMBER OF SELECTED CONTACTS
  //-------------------------------------------------------------------------------------------------
  public int getNumberOfSelectedContacts() {
	  
	return contactsTable.getSelectedRowCount();
	
  }
  
  //-------------------------------------------------------------------------------------------------  
  // GET SELECTED CONTACT ID
  //-------------------------------------------------------------------------------------------------
  public long getSelectedContactID() {
	  
	// Reads from selectedRow, the lowest selected index, so with several rows selected only the
	// first is used; the result is 0 when there are no contacts or no selection.
	long contactID = 0;
	if (getNumberOfContacts() > 0 && selectedRow >= 0) {
	  contactID = ((Long)contactsModel.getKeyValueAt(selectedRow, 0)).longValue();
	}
	return contactID;
	
  }

  //-------------------------------------------------------------------------------------------------  
  // GET SELECTED CONTACT SALUTATION
  //-------------------------------------------------------------------------------------------------
  public String getSelectedContactSalutation() {
	  
	// Same rule as the ID getter: null when the table is empty or nothing is selected. Salutation
	// is column 0, forenames 1, surname 2 and email 6 in the getters that follow.
	String salutation = null;
	if (getNumberOfContacts() > 0 && selectedRow >= 0) {
  	  salutation = (String)contactsModel.getValueAt(selectedRow, 0);
  	}
	return salutation;
	
  }

  //-------------------------------------------------------------------------------------------------  
  // GET SELECTED CONTACT FORENAMES
  //-------------------------------------------------------------------------------------------------
  public String getSelectedContactForenames() {
	  
	String forenames = null;
	if (getNumberOfContacts() > 0 && selectedRow >= 0) {
  	  forenames = (String)contactsModel.getValueAt(selectedRow, 1);
  	}
	return forenames;
	
  }

  //-------------------------------------------------------------------------------------------------  
  // GET SELECTED CONTACT SURNAME
  //-------------------------------------------------------------------------------------------------
  public String getSelectedContactSurname() {
	  
	String surname = null;
	if (getNumberOfContacts() > 0 && selectedRow >= 0) {
  	  surname = (String)contactsModel.getValueAt(selectedRow, 2);
  	}
	return surname;
	
  }

  //-------------------------------------------------------------------------------------------------  
  // GET SELECTED CONTACT EMAIL ADDRESS
  //-------------------------------------------------------------------------------------------------
  public String getSelectedContactEmailAddress() {
	  
	String emailAddress = null;
	if (getNumberOfContacts() > 0 && selectedRow >= 0) {
     	emailAddress = (String)contactsModel.getValueAt(selectedRow, 6);
  	}
	return emailAddress;
	
  }

  //-------------------------------------------------------------------------------------------------  
  // GET SELECTED CONTACT NAMES
  //-------------------------------------------------------------------------------------------------
  public Vector<String> getSelectedContactNames() {
	  
	// Returns one formatted name per selected row, in table order.
	return contactsModel.getSelectedContactNames();
	
  }

  //-------------------------------------------------------------------------------------------------  
  // GET SELECTED CONTACT DETAILS
  //-------------------------------------------------------------------------------------------------
  public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
	  
	// Builds, per selected row, the contact ID, an address text and the email address; the model
	// method shows how mode chooses the address text.
	return contactsModel.getSelectedContactDetails(mode, address);
	
  }

  //-------------------------------------------------------------------------------------------------  
  // GET SELECTED CONTACT DETAILS
  //-------------------------------------------------------------------------------------------------
  public Vector<Vector<Object>> getSelectedContactDetails() {
	  
	// Returns the full nine-field record, ID first, for each selected row.
	return contactsModel.getSelectedContactDetails();
	
  }

  //-------------------------------------------------------------------------------------------------  
  // MODIFIED
  //-------------------------------------------------------------------------------------------------
  /**
   * Has the data model been modified.
   */
  public boolean modified() {
  	
  	// True while any row index is recorded as changed since the last load, clear or save.
  	return contactsModel.modified();
  	
  }

  //-------------------------------------------------------------------------------------------------
  // C L A S S   C O N T A C T S   M O D E L
  //-------------------------------------------------------------------------------------------------
  class ContactsModel extends AbstractTableModel
  {
	  
	/**
	 * SQL text rebuilt by executeQuery; the page methods re-execute query and skip rows to reach
	 * the wanted page.
	 */
	String query;
	String countQuery;
	/**
	 * One shared result-set field reused by the count query, the page loads and checkDBRow, each
	 * of which closes it after reading.
	 */
	ResultSet resultSet;
    /**
     * Eight headings; getColumnCount returns this length, and setColumnSizes and setColumnCells
     * assume eight columns.
     */
    String [] columnNames = {"Sal", "Forename(s)", "Surname", "Telephone", "Fax", "Mobile", "Email", "Position"};
    
    /**
     * rows holds the eight cell values per displayed row; keys is parallel and holds a one-element
     * vector with the contact ID as a Long, or null for a row not yet saved. Both are indexed by
     * model row and must keep equal sizes.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	/**
	 * Model row indices to be written by save; addRow and deleteRow renumber them so each still
	 * points at the same row.
	 */
	Vector<Integer> modifiedRows = new Vector<Integer>();
	/**
	 * Paging state: firstRecordSetRow and lastRecordSetRow are 1-based positions, in the full
	 * ordered result, of the first and last rows on the page (lastRecordSetRow is 0 before any
	 * load); numRecords is the count query's total, numCurrentSetRows the rows on this page and
	 * numRecordSetRows the page size of 200.
	 */
	boolean endOfRecords = false;
	int firstRecordSetRow = 1;
	int lastRecordSetRow = 0;
	int numRecords = 0;
	int numCurrentSetRows = 0;
	int numRecordSetRows = 200;

	public ContactsModel() {
	}

	//-------------------------------------------------------------------------------------------------  
    // EXECUTE QUERY
    //-------------------------------------------------------------------------------------------------
    public void executeQuery() throws Exception {
  	  		
		// Contacts reach the customer through the link table; the left joins keep a link row even
		// when its contact or position row is missing, giving NULL fields for it.
		query = " select tblContact.ID," +
				"\t tblContact.Salutation," +		
				"\t tblContact.Forenames," +	
				"\t tblContact.Surname," +
				"\t tblContact.Telephone," +
				"\t tblContact.Fax," +
				"\t tblContact.Mobile," +
				"\t tblContact.EmailAddress," +
				"\t tblContactPosition.Name" +
				" from  " +
				" (tblCustomerContact left join tblContact on" +
				"     tblContact.ID = tblCustomerContact.ContactID) left join tblContactPosition on" +
				"\t tblContactPosition.ID = tblCustomerContact.ContactPositionID" + 				
				" where" +
				"\t tblCustomerContact.CustomerID = " + customerID;

        // Uses the same joins and filter as the main query, so the total matches the rows that
        // paging can reach.
        countQuery = " select count(*)" +
		  	    	" from  " +
		  	    	" (tblCustomerContact left join tblContact on" +
		  	    	"     tblContact.ID = tblCustomerContact.ContactID) left join tblContactPosition on" +
		  	    	"     tblContactPosition.ID = tblCustomerContact.ContactPositionID" +
		  	    	" where" +
	  				"  tblCustomerContact.CustomerID = " + customerID;
        
		// Maps each model column to its ORDER BY expression; a sortColumn outside 0 to 7 leaves
		// the query unordered.
		if (sortColumn== 0) { query += " order by tblContact.Salutation " + sortDirection; }
		if (sortColumn==1) { query += " order by tblContact.Forenames " + sortDirection; }
		if (sortColumn==2) { query += " order by tblContact.Surname " + sortDirection; }
		if (sortColumn==3) { query += " order by tblContact.Telephone " + sortDirection; }
		if (sortColumn==4) { query += " order by tblContact.Fax " + sortDirection; }
		if (sortColumn==5) { query += " order by tblContact.Mobile " + sortDirection; }
		if (sortColumn==6) { query += " order by tblContact.EmailAddress " + sortDirection; }
		if (sortColumn==7) { query += " order by tblContactPosition.Name " + sortDirection; }
		
		try {
			// A failed count is shown but not thrown; numRecords then keeps its previous value,
			// which is only shown in the navigation label.
			getNumRecords();
		} catch (Exception ex) {
		    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }

		// Resets paging so nextRecordSet reads from the first record: lastRecordSetRow 0 skips its
		// positioning loop, and endOfRecords false lets it run.
		firstRecordSetRow = 1;
		lastRecordSetRow = 0;
		endOfRecords = false;
		
		try {
		   nextRecordSet();
		} catch (Exception e) {
		  throw e;
		}
	
    }  

    //-------------------------------------------------------------------------------------------------
    // GET NUM RECORDS
    //-------------------------------------------------------------------------------------------------
    public void getNumRecords() throws Exception {
  	  
  	  try {
  		resultSet = Params.db_statement.executeQuery(countQuery);
  		if (resultSet.next()) {
  		  numRecords = resultSet.getInt(1);
  		} 
  		resultSet.close();
  	  } catch (SQLException ex) {
  	   	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
  	  }
  	  
    }

    //-------------------------------------------------------------------------------------------------  
    // NEXT RECORD SET
    //-------------------------------------------------------------------------------------------------
    public void nextRecordSet() throws Exception {
  	  		
  		// Does nothing once the last page is loaded, leaving the current rows in place.
  		if (endOfRecords) { return; }

  		// The current page and its modified list are discarded, so unsaved edits on this page are
  		// dropped.
  		rows = new Vector<Vector<Object>>();
  		keys = new Vector<Vector<Object>>();
  		modifiedRows = new Vector<Integer>();
  		
		try {
		  resultSet = Params.db_statement.executeQuery(query);
		} catch (SQLException ex) {
	      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
		
		// Re-runs the query and advances past the lastRecordSetRow rows already shown, which
		// leaves firstRecordSetRow one past them. Example: after a first page of 200, the loop
		// advances 200 rows, firstRecordSetRow ends at 201 and loadRecordSet reads records 201 to
		// 400.
		if (lastRecordSetRow > 0) {
	        // Move to the first row required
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

    //-------------------------------------------------------------------------------------------------  
    // PREVIOUS RECORD SET
    //-------------------------------------------------------------------------------------------------
    public void previousRecordSet() throws Exception {
  	  		
  		// Does nothing on the first page.
  		if (firstRecordSetRow == 1) { return; }

  		rows = new Vector<Vector<Object>>();
  		keys = new Vector<Vector<Object>>();
  		modifiedRows = new Vector<Integer>();
  		
		try {
		  resultSet = Params.db_statement.executeQuery(query);
		} catch (SQLException ex) {
	      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
		
		// Move to the first row of the previous set of rows
		if (firstRecordSetRow > 1) {
		  // A later page exists, so endOfRecords is cleared for the Forward button.
		  endOfRecords = false;
		  firstRecordSetRow = 1;
		  // Skips to the start of the previous page: lastRecordSetRow minus this page's rows minus
		  // one full page. Example: page 3 shows 401 to 600, so 600 - (200 + 200) = 200 rows are
		  // skipped, firstRecordSetRow becomes 201 and loading reads 201 to 400. From page 2
		  // showing 201 to 350, 350 - (150 + 200) = 0, so nothing is skipped and loading starts at
		  // record 1.
		  while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
			   resultSet.next();
			   firstRecordSetRow++;
	      }
	      // lastRecordSetRow is set to the record just before the new page, because loadRecordSet
	      // increments it once per row read. Example: 200 here, 400 after loading.
	      lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
		}

		try {
		   loadRecordSet();
		} catch (Exception e) {
		  throw e;
		}
        resultSet.close();
		
    }  
    
    //-------------------------------------------------------------------------------------------------
    // LOAD RECORDS
    //-------------------------------------------------------------------------------------------------
    private void loadRecordSet() throws Exception {

      // Reads at most numRecordSetRows rows from the cursor as it stands, then checks for one more
      // row when the page is full. endOfRecords is set when the cursor runs out.
      numCurrentSetRows = 0;
  	  for (int row=0; row < numRecordSetRows; row++) {
  		if (resultSet.next()) {
    		// getLong returns 0 when the ID is SQL NULL, as with a link row whose contact is
    		// missing.
    		long contactID = resultSet.getLong(1);
    		String salutation = resultSet.getString(2);
    		String forenames = resultSet.getString(3);
    		String surname = resultSet.getString(4);
    		String telephone = resultSet.getString(5);
    		String fax = resultSet.getString(6);
    		String mobile = resultSet.getString(7);
    		String emailAddress = resultSet.getString(8);
    		String contactPosition = resultSet.getString(9);
    		// Values are trimmed for display and comparison; NULLs stay null rather than becoming
    		// empty strings.
    		if (salutation != null) { salutation = salutation.trim(); }
    		if (forenames != null) { forenames = forenames.trim(); }
    		if (surname != null) { surname = surname.trim(); }
    		if (telephone != null) { telephone = telephone.trim(); }
    		if (fax != null) { fax = fax.trim(); }
    		if (mobile != null) { mobile = mobile.trim(); }
    		if (emailAddress != null) { emailAddress = emailAddress.trim(); }
    		if (contactPosition != null) { contactPosition = contactPosition.trim(); }

            // Cell order must match columnNames, since getValueAt and save index by column number.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(salutation);
            newRow.addElement(forenames);
            newRow.addElement(surname);
            newRow.addElement(telephone);
            newRow.addElement(fax);
            newRow.addElement(mobile);
            newRow.addElement(emailAddress);
            newRow.addElement(contactPosition);
            rows.addElement(newRow);   

            // The key row holds only the contact ID at index 0, which getKeyValueAt(row, 0) reads.
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(new Long(contactID));
            keys.addElement(newKey);   

            numCurrentSetRows++;
    		// Advancing with each row keeps lastRecordSetRow equal to the absolute position of the
    		// last loaded record.
    		lastRecordSetRow++;
  		} else {
  	  	  endOfRecords = true;
  	  	  break;
  		}
  	  }
  	  // Example: exactly 200 matching records fill the page and the extra next() returns false, so
  	  // endOfRecords is set and Forward stays disabled; without this test Forward would offer an
  	  // empty page. The row read by the extra next() is not lost, since every page move re-runs
  	  // the query.
  	  if (numCurrentSetRows == numRecordSetRows && !resultSet.next()) {
  	    endOfRecords = true;
  	  }
  	  
      try {
  	    // A null event makes JTable treat the whole model as changed: it clears the selection and,
  	    // with automatic column creation on, rebuilds its columns from the model, dropping widths,
  	    // renderers and editors. That is why callers reapply setColumnSizes and setColumnCells and
  	    // reselect rows after each load.
  	    fireTableChanged(null); 
      } catch (Exception e) { }
  		
  	  // Example label: "Records 201 to 400 [of 950]" for the second page of 950 records; the last
  	  // figure is numRecords, returned by getNumRecordSetRows.
  	  navigateLabel.setText("Records" + " " + getFirstRecordSetRow() + " " + "to" + " " + getLastRecordSetRow() + " [of" + " " + getNumRecordSetRows() + "]");

    }    

    //-------------------------------------------------------------------------------------------------  
    // CLEAR
    //-------------------------------------------------------------------------------------------------
    public void clear() {
    	
	   // Empties rows, keys and the modified list; the paging counters are left as they are.
	   rows = new Vector<Vector<Object>>();
	   keys = new Vector<Vector<Object>>();
	   modifiedRows = new Vector<Integer>();

   	   try {
	      fireTableChanged(null); 
       } catch (Exception e) { }
       
    }
    
    //-------------------------------------------------------------------------------------------------  
    // ADD ROW
    //-------------------------------------------------------------------------------------------------
    public void addRow(int rowId) {
  	  
  	  // Shifts recorded indices at or after the insertion point up by one, so they keep pointing
  	  // at the same rows. Example: modified {2, 5} with an insert at 3 gives {2, 6}.
  	  for (int i=0; i < modifiedRows.size(); i++) {
  		int row = modifiedRows.elementAt(i).intValue();
  		if (row >= rowId) {
  		  modifiedRows.setElementAt(new Integer(row+1),i);
  		}
  	  }
  	  
      // A blank row of eight null cells with a null key; the null key makes checkDBRow report it
      // as not in the database, so save inserts it.
      Vector<Object> newRow = new Vector<Object>();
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
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

  	  // The new row is recorded as modified, so save writes it even if no cell is edited.
  	  if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
   	    modifiedRows.addElement(new Integer(rowId));
  	  }
  	  
   	  try {
  	    // Full reload, as in loadRecordSet: callers reapply the columns and the selection
  	    // afterwards.
  	    fireTableChanged(null); 
      } catch (Exception e) { }
  	       
    }  

    //-------------------------------------------------------------------------------------------------  
    // DELETE ROW
    //-------------------------------------------------------------------------------------------------
    public void deleteRow(int rowId) throws Exception {
  	  
  	  try {
  	      // Only a row whose contact exists in tblContact touches the database: deleteContact
  	      // removes its dependants and the contact, then the customer link row is deleted. The
  	      // paging counters drop by one to keep the label and later page positioning aligned.
  	      if (checkDBRow(rowId)) {
  	        long contactID = ((Long)getKeyValueAt(rowId, 0)).longValue();
  	        CustomerContacts.deleteContact(contactID);
	  		String delete = " delete from tblCustomerContact" +
	  				" where" +	
  				    "  CustomerID = " + customerID + "" +
	  				" and" +
  				    "    ContactID = " + contactID + "";
  			Params.db_statement.executeUpdate(delete);
  			lastRecordSetRow--;
  			numCurrentSetRows--;
  			numRecords--;
  	      }
  	  } catch (SQLException ex) {
  	   	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
  	  } catch (Exception e) {
  	    throw e;
  	  }
  	  
  	  if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
	    // remove is given an Integer object, so it removes the entry equal to rowId, not the
	    // element at position rowId.
	    modifiedRows.remove(new Integer(rowId));
  	  }

  	  // Indices above the deleted row move down one. Example: modified {1, 3, 6} with row 3
  	  // deleted gives {1, 5}.
  	  for (int i=0; i < modifiedRows.size(); i++) {
  		int row = modifiedRows.elementAt(i).intValue();
  		if (row > rowId) {
  		  modifiedRows.setElementAt(new Integer(row-1),i);
  		}
  	  }
  	  
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);

      // A rows-deleted event keeps the table's columns, so delete does not need to reapply the
      // column setup.
      fireTableRowsDeleted(rowId, rowId);

    }    

    //-------------------------------------------------------------------------------------------------
    // SAVE
    //-------------------------------------------------------------------------------------------------
    public void save() throws Exception {
  		
  	  String saveStatement = "";

  	  // Rows are written in the order they were recorded as modified.
  	  for (int row=0; row < modifiedRows.size(); row++) {
  		int rowId = modifiedRows.elementAt(row).intValue();
  		// A row without forenames stops the whole save with an exception; rows handled earlier in
  		// this loop are already written, and the modified list is left intact.
  		if (((String)getValueAt(rowId, 1)) == null || ((String)getValueAt(rowId, 1)).equals("") ) {
  		   throw new Exception("Please enter a forename");  			
  		}
  		String salutation = (String)getValueAt(rowId, 0);
  		String forenames = (String)getValueAt(rowId, 1);
  		String surname = (String)getValueAt(rowId, 2);
  		String telephone = (String)getValueAt(rowId, 3);
  		String fax = (String)getValueAt(rowId, 4);
  		String mobile = (String)getValueAt(rowId, 5);
  		String emailAddress = (String)getValueAt(rowId, 6);
  		String contactPosition = (String)getValueAt(rowId, 7);
		// Each non-null value is trimmed, passed through StringManager.SQLStringFormat and quoted;
		// a null stays null and concatenates as the word null, giving SQL NULL. Example: a null
		// fax yields "Fax = null".
		if (salutation != null) { salutation = "'" + StringManager.SQLStringFormat(salutation.trim()) + "'"; }
		if (forenames != null) { forenames = "'" + StringManager.SQLStringFormat(forenames.trim()) + "'"; }
		if (surname != null) { surname = "'" + StringManager.SQLStringFormat(surname.trim()) + "'"; }
		if (telephone != null) { telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'"; }
		if (fax != null) { fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'"; }
		if (mobile != null) { mobile = "'" + StringManager.SQLStringFormat(mobile.trim()) + "'"; }
		if (emailAddress != null) { emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'"; }
		int contactPositionID = 0;
		// Position text is turned into an ID through the lookup; blank or unknown text gives 0.
		if (contactPosition != null) { contactPositionID = getContactPositionID(contactPosition); }
  		
		long contactID = 0;
  		try {
  	  	  // A row whose key is found in tblContact is updated: first the contact's fields, then
  	  	  // the position on its link to this customer.
  	  	  if (checkDBRow(rowId)) {
  	  		contactID = ((Long)getKeyValueAt(rowId, 0)).longValue();
	  	    saveStatement = " update tblContact set" + 
	  		        "    Salutation = " + salutation + "," +
	  		        "\t Forenames = " + forenames + "," +
			        "\t Surname = " + surname + "," +
		            "\t Telephone = " + telephone + "," + 
		            "\t Fax = " + fax + "," +
	   		        "\t Mobile = " + mobile + "," +
	   		        "\t EmailAddress = " + emailAddress +
	  			    " where" +	
	  			    "\t ID = " + contactID + "";
	  		try {
	  		  Params.db_statement.executeUpdate(saveStatement);
	  		} catch (SQLException ex) { 
  	  		      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	  		}
	  		
	  	    saveStatement = " update tblCustomerContact set" + 
			        "    ContactPositionID = " + contactPositionID +
	  			    " where" +	
    			    "\t CustomerID = " + customerID + "" +
	  			    " and" +
  				    "    ContactID = " + contactID + "";
	  		try {
	  		  Params.db_statement.executeUpdate(saveStatement);
	  		} catch (SQLException ex) { 
  	  		      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	  		}
	  		
  	  	  } else {
  	  		
  	  		try {
  	  		  // A new row gets its ID from IDGenerator, stored in the key at once so checkDBRow
  	  		  // treats the row as saved from then on; a contact row and a customer link row are
  	  		  // then inserted, with ParentID set to the customer ID and ParentType to 4.
  	  		  contactID = IDGenerator.getID("tblContact", "ID");
  	  		  setKeyValueAt(new Long(contactID), rowId, 0);
  	  		} catch (Exception e) { throw e; }

  	  		saveStatement = " insert into tblContact" +
	  		    "   (ID," + 
  	  		    "    ParentID," + 
   	  		    "    ParentType," + 
	  		    "    Salutation," +
  	  		    "    Forenames," +
	  		    "    Surname," + 
	  		    "     Telephone," + 
	  		    "    Fax," +
	  		    "    Mobile," +
	  		    "    EmailAddress)" +
	  		    " values (" + 
  	  		    contactID + "," +  
  	  		    customerID + "," +  
   	  		    4 + "," +  
  	  		    salutation + "," +
   	  		    forenames + "," +
  	  		    surname + "," + 
	            telephone + "," +
	            fax + "," +
	   		    mobile + "," +
	   		    emailAddress + ")";
	  		try {
	  		  Params.db_statement.executeUpdate(saveStatement);
	  		} catch (SQLException ex) { 
  	  		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	  		}
	  		
   			// The position ID is stored on the link row, so a contact's position is recorded per
   			// customer link rather than in tblContact.
   			saveStatement = " insert into tblCustomerContact" +
  		        "   (CustomerID," + 
  		        "    ContactID," + 
	  		    "    ContactPositionID)" +
	  		    " values (" + 
	  		    customerID + "," +  
	  		    contactID + "," +  
	  		    contactPositionID + ")";
	  		try {
	  		  Params.db_statement.executeUpdate(saveStatement);
	  		} catch (SQLException ex) { 
  	  		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	  		}
   	  	  }
  		} catch (Exception e) {
 		  throw e;
  		}
 	  }
  	  
  	  // Cleared only after every modified row has been written.
  	  modifiedRows = new Vector<Integer>();
  	  
    }
    
    //-------------------------------------------------------------------------
    // CHECK DATABASE ROW
    //-------------------------------------------------------------------------
    private boolean checkDBRow(int rowId) throws Exception {
  		
  	  boolean DBrecord = false;  		
	  // A null key means the row was never saved, so no query is made.
	  if (getKeyValueAt(rowId, 0) != null) {
		  
		long contactID = ((Long)this.getKeyValueAt(rowId, 0)).longValue();

		try {
  	      // Only existence matters, so the query selects a constant; it reuses the shared
  	      // resultSet field.
  	      String query = " select 0 from" +
	  			"   tblContact"  +
	  			" where" +			
  	          "  ID = " + contactID + "";
 	  	  resultSet = Params.db_statement.executeQuery(query);
 	  	  if (resultSet.next()) {
 	  		DBrecord = true;
 	  	  }
 	  	  resultSet.close();
        } catch (SQLException ex) {
    	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

      } 
  	  
	  return DBrecord;
  		
    }
    
    //-------------------------------------------------------------------------------------------------
    // GET FIRST RECORD SET ROW
    //-------------------------------------------------------------------------------------------------
    public int getFirstRecordSetRow() {
    	
	  return firstRecordSetRow;
	  
    }
        
    //-------------------------------------------------------------------------------------------------
    // GET LAST RECORD SET ROW
    //-------------------------------------------------------------------------------------------------
    public int getLastRecordSetRow() {
    	
	  return lastRecordSetRow;
	  
    }
        
    //-------------------------------------------------------------------------------------------------
    // GET NUM CURRENT SET ROWS
    //-------------------------------------------------------------------------------------------------
    public int getNumCurrentSetRows() {
    	
	  return numCurrentSetRows;
	  
    }
        
    //-------------------------------------------------------------------------------------------------
    // GET NUM RECORD SET ROWS
    //-------------------------------------------------------------------------------------------------
    public int getNumRecordSetRows() {
    	
	  // Returns numRecords, the count query's total, not the page size; the navigation label shows
	  // it after "of".
	  return numRecords;
	  
    }
        
    //-------------------------------------------------------------------------------------------------
    // GET END OF RECORDS
    //-------------------------------------------------------------------------------------------------
    public boolean getEndOfRecords() {
    	
	  // True once loadRecordSet found no record after the current page; previousRecordSet clears
	  // it.
	  return endOfRecords;
	  
    }
        
    //-------------------------------------------------------------------------------------------------  
    // GET COLUMN COUNT
    //-------------------------------------------------------------------------------------------------
    public int getColumnCount() { 
    	
    	return columnNames.length; 
    	
    }

    //-------------------------------------------------------------------------------------------------
    // GET ROW COUNT
    //-------------------------------------------------------------------------------------------------
    public int getRowCount() { 
    	
    	return rows.size(); 
    	
    }

    //-------------------------------------------------------------------------------------------------
    // GET COLUMN NAME
    //-------------------------------------------------------------------------------------------------
    public String getColumnName(int column) {
      
    	if (columnNames[column] != null) { return columnNames[column];}
      return "";  
      
    }

    //-------------------------------------------------------------------------------------------------
    // GET COLUMN CLASS
    //-------------------------------------------------------------------------------------------------
    public Class getColumnClass(int column) {
      
    	// Every one of the eight columns reports String, so JTable uses its string rendering and
    	// editing defaults; any other index gives Object.
    	if (column == 0) { return String.class; }
    	if (column == 1) { return String.class; }
    	if (column == 2) { return String.class; }
    	if (column == 3) { return String.class; }
    	if (column == 4) { return String.class; }
    	if (column == 5) { return String.class; }
    	if (column == 6) { return String.class; }
    	if (column == 7) { return String.class; }
    	
    	return Object.class;
    	
    }

    //-------------------------------------------------------------------------------------------------
    // IS CELL EDITABLE
    //-------------------------------------------------------------------------------------------------
    public boolean isCellEditable(int row, int column) 
    { 
    // Every cell is editable, including salutation and position through their combo box editors.
    return true; 
    }

    //-------------------------------------------------------------------------------------------------
    // GET VALUE AT
    //-------------------------------------------------------------------------------------------------
    public Object getValueAt(int aRow, int aColumn) 
    {
      // Indexes into the current page's rows; an index beyond the page throws from
      // Vector.elementAt.
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    //-------------------------------------------------------------------------------------------------
    // GET KEY VALUE AT
    //-------------------------------------------------------------------------------------------------
    public Object getKeyValueAt(int aRow, int aColumn) 
    {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    //-------------------------------------------------------------------------------------------------
    // SET VALUE AT
    //-------------------------------------------------------------------------------------------------
    public void setValueAt(Object value, int row, int column) 
    {
   	  // Records the row once, however many of its cells change, before storing the value; the
   	  // single-cell event keeps the table's columns and selection.
   	  if (modifiedRows.indexOf(new Integer(row)) < 0) {
  	    modifiedRows.addElement(new Integer(row));
  	  }
  	  Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }

    //-------------------------------------------------------------------------------------------------
    // SET KEY VALUE AT
    //-------------------------------------------------------------------------------------------------
    public void setKeyValueAt(Object value, int row, int column) 
    {
      // Changes the stored key only: no table event fires and the row is not recorded as modified,
      // since keys are not displayed.
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    //-------------------------------------------------------------------------------------------------
    // MODIFIED
    //-------------------------------------------------------------------------------------------------
    public boolean modified()
    {
  	  if (modifiedRows.isEmpty()) { return false; }
  	  return true;
    }

    //-------------------------------------------------------------------------------------------------
    // GET SELECTED CONTACT NAMES
    //-------------------------------------------------------------------------------------------------
    public Vector<String> getSelectedContactNames() {

      Vector<String> contactNames = new Vector<String>();
      // Uses the outer table's selected row indices directly as model row indices.
      int selectedRows[] = contactsTable.getSelectedRows();
      for (int i=0; i < selectedRows.length; i++) {
        int rowId = selectedRows[i];
        String salutation = (String)getValueAt(rowId,0);
        String forenames = (String)getValueAt(rowId,1);
        String surname = (String)getValueAt(rowId,2);
  	    // Name assembly is left to Params.formatName.
  	    String contactName = Params.formatName(salutation, forenames, surname);
        contactNames.addElement(contactName);
      }

      return contactNames;
      
    }

    //-------------------------------------------------------------------------------------------------
    // GET SELECTED CONTACT DETAILS
    //-------------------------------------------------------------------------------------------------
    public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
      
    Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
      
      int selectedRows[] = contactsTable.getSelectedRows();
      for (int i=0; i < selectedRows.length; i++) {
    	  
        int rowId = selectedRows[i];
        // The ID is read before the mode test, so the key must be non-null for every selected row.
        long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
        String salutation = (String)getValueAt(rowId,0);
        String forenames = (String)getValueAt(rowId,1);
        String surname = (String)getValueAt(rowId,2);
        String emailAddress = (String)getValueAt(rowId,6);
  	    
        String contactName = Params.formatName(salutation, forenames, surname);
  	    String contactAddress = "";
  	    // Mode 0 builds the name and email on two lines, mode 1 the name and the given address;
  	    // any other mode leaves the address text empty.
  	    if (mode == 0) { contactAddress = contactName + "\n" + emailAddress; }
  	    if (mode == 1) { contactAddress = contactName + "\n" + address; }

  	    // Email mode skips contacts without an email address
  	    if (mode == 0 && (emailAddress == null || emailAddress.equals(""))) { continue; }

      	// Each entry holds three elements: the ID, the address text and the email address.
      	Vector<Object> contact = new Vector<Object>();
      	contact.add(Long.valueOf(ID));
      	contact.add(contactAddress);
      	contact.add(emailAddress);
    	  
      	contactDetails.addElement(contact);
  	    
      }

      return contactDetails;
      
    }

    //-------------------------------------------------------------------------------------------------
    // GET SELECTED CONTACT DETAILS
    //-------------------------------------------------------------------------------------------------
    public Vector<Vector<Object>> getSelectedContactDetails() {
      
    Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
      
      // Same selection source as the method above, but every selected row is returned.
      int selectedRows[] = contactsTable.getSelectedRows();
      for (int i=0; i < selectedRows.length; i++) {
    	  
        int rowId = selectedRows[i];
        long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
        String salutation = (String)getValueAt(rowId,0);
        String forenames = (String)getValueAt(rowId,1);
        String surname = (String)getValueAt(rowId,2);
        String telephone = (String)getValueAt(rowId,3);
        String fax = (String)getValueAt(rowId,4);
        String mobile = (String)getValueAt(rowId,5);
        String emailAddress = (String)getValueAt(rowId,6);
        String contactPosition = (String)getValueAt(rowId,7);
  	    
      	// Element order: the ID, then the eight cells in column order.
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
  
  //-------------------------------------------------------------------------------------------------  
  // DELETE CONTACT
  //-------------------------------------------------------------------------------------------------
  public static void deleteContact(long contactID) throws Exception 
  {
	 
	String query = "";
	String query2 = "";
	String query3 = "";
	String delete = "";
 	// Files to remove once an email's database rows are gone; reset for each email so only that
 	// email's files are deleted.
 	Vector<File> attachmentFiles = new Vector<File>();
	 
    try {
 	  
 	  query3 = " select ID," +
 	  	  	     "\t ContactType," +
 	  	  		 "\t EmailID," +
 	  			 "\t LetterID" + 
				 " from" +
				 "   tblContactHistory" +
				 " where" +
				 "  ContactID = " + contactID + "";
	  // History rows are read on db_statement3, attachments on db_statement2 and deletions run on
	  // db_statement, since a JDBC Statement allows one open ResultSet at a time and executing
	  // another statement on it would close rows still being read.
	  ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
	  while (resultSet3.next()) {
		 int contactHistoryID = resultSet3.getInt(1);
 	  	 int contactType = resultSet3.getInt(2);
 	  	 long emailID = resultSet3.getLong(3);
 	  	 long letterID = resultSet3.getLong(4);
		  
 	  	 // Type 1 history entries refer to an email, type 2 to a letter; any other type only has
 	  	 // its history row removed.
 	  	 if (contactType == 1) {
 	  		
 	  		attachmentFiles = new Vector<File>();
 	  		query2 = " select AttachmentID," + 
 	  				"\t Filename" + 
 					" from" +
 	  				"   tblEmailAttachment" +
 	  				" where" + 
 					"  EmailID = " + emailID + "";
 	  		ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
 	  	    while (resultSet2.next()) {
 	  	 	  int attachmentID = resultSet2.getInt(1);
 	  	 	  String filename = resultSet2.getString(2);
 	  	 	  
 	     	  // Each attachment row is deleted individually while its file name is collected.
 	     	  delete = " delete from tblEmailAttachment" +
 	    		     " where" +	
	    		     "  EmailID = " + emailID + "" +
 	    		     " and" +
	    		     "    AttachmentID = " + attachmentID + "";
 	     	  Params.db_statement.executeUpdate(delete);
  
 	  	 	  if (filename != null) {
 	  	 	  	 File attachmentFile = new File(filename.trim());
 	   		     attachmentFiles.addElement(attachmentFile);
 	  	 	  }
 	  	    }
 	  	 	resultSet2.close();
 	  	 	  
 	  		// The email row is deleted after its attachment rows.
 	  		delete = " delete from tblEmail where  ID = " + emailID;
 	 		Params.db_statement.executeUpdate(delete);

 	  	    // Delete attachment files
 	  	    for (int i=0; i < attachmentFiles.size(); i++) {
 	  		  File attachmentFile = attachmentFiles.elementAt(i);
 	  		  attachmentFile.delete();
 	  	    }
 	  	 	
 	  	 	// The email's attachment directory, named by the email ID under
 	  	 	// Params.attachmentDirectory, is queued in Params.tempFiles instead of being deleted
 	  	 	// here.
 	  	 	File directory = new File(Params.attachmentDirectory, "" + emailID);
	  		Params.tempFiles.addElement(directory);
 	  	 }
 	  	 
 	  	 if (contactType == 2) {
 	  		delete = " delete from tblLetter where  ID = " + letterID;
 	 		Params.db_statement.executeUpdate(delete);
 	  	 }

		 // Removes this one history row once its email or letter is gone.
		 delete = " delete from tblContactHistory" +
	     		  " where" +	
	     		  "  ContactID = " + contactID + "" +
	     		  " and" +
	     		  "    ID = " + contactHistoryID + "";
	     Params.db_statement.executeUpdate(delete);

 	  }
	  resultSet3.close();
	  
	  // Tasks, and finally the contact itself, are deleted after all history rows.
	  delete = " delete from tblTask where  ContactID = " + contactID;
	  Params.db_statement.executeUpdate(delete);

	  delete = " delete from tblContact where  ID = " + contactID;
	  Params.db_statement.executeUpdate(delete);

    } catch (SQLException ex) {
  	  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    } catch (Exception e) {
	  // Non-SQL exceptions pass through unchanged.
	  throw e;
    }
	  
  }

  //-------------------------------------------------------------------------------------------------  
  // CLASS AUTO COMPLETE COMBO BOX EDITOR
  //-------------------------------------------------------------------------------------------------
  class AutoCompleteComboBoxEditor implements ComboBoxEditor {
  	  
	  /**
	   * Adapts a TextFieldList to the ComboBoxEditor interface, so the combo box edits through the
	   * list's auto-complete text field; that field is the editor component, and listeners, text
	   * and font all go to it.
	   */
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
	    // The combo box places and focuses this field as its editor.
	    return list.getAutoCompleteField();
	  }
	
	  public void addActionListener(ActionListener l) 
	  {
		  list.getAutoCompleteField().addActionListener(l);
	  }

	  /**
	   * Not part of ComboBoxEditor; setColumnCells uses it to attach its Tab handlers to the
	   * field.
	   */
	  public void addKeyListener(KeyListener l) 
	  {
		  list.getAutoCompleteField().addKeyListener(l);
	  }

	  public void removeActionListener(ActionListener l) 
	  {

	  }
	
	  public void selectAll()
	  {

	  }
	
	  public void setItem(Object item)
	  {
		  // The combo box passes its selected item here, and the item is cast to String before
		  // being shown.
		  list.getAutoCompleteField().setText((String)item);
	  }
	
	  public Object getItem()
	  {
	    // The typed text is the value the combo box, and so the cell, receives.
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
	
}
