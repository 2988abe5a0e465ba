/*
 * Shows the rows of a project table in a one-column editable Swing table, 200 rows per page, and
 * writes edits, inserts and deletes back through the shared JDBC statement in Params. The outer
 * panel builds the table and a navigation strip with back and forward buttons and a "Records x to
 * y [of n]" label. It calls the inner model to query, change pages, insert, save and delete rows.
 * The model keeps parallel vectors of display rows and key rows, plus a list of modified row
 * indexes, and it keeps these aligned as rows shift. Clicking a header reruns the query from the
 * first page, and after a model rebuild the panel reapplies the column width, renderer and editor.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/* 
PROJECT CLASS
*/

class Project extends JPanel {

    /**
     * The model is an inner class, so it reads sortColumn and sortDirection and writes
     * navigateLabel on this panel directly.
     */
    private ProjectModel projectModel = new ProjectModel();
    private JTable projectTable = new JTable(projectModel);
    private JScrollPane projectTableScrollPane = new JScrollPane(projectTable);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    
    // Sort information

    private int sortColumn = 0;
    /**
     * Only "asc" or "desc" is ever assigned, and executeQuery appends it unchanged to the order by
     * clause.
     */
    private String sortDirection = "asc";

    /**
     * Lays out the components but loads no rows; the table stays empty until init() or find()
     * runs.
     */
    Project() {

	// Construct table and navigation panel
	
	resultsTable();
	// The buttons and label built here start disabled, and find() later shows them and sets
	// whether they are enabled.
	JPanel navigationPanel = setupNavigationPanel();

	// Layout components
	
	Box workBox = Box.createVerticalBox();
	Box detailBox = Box.createHorizontalBox();
	Box navigationBox = Box.createHorizontalBox();
	detailBox.add(projectTableScrollPane);
	navigationBox.add(navigationPanel);
	// Leaves a 30-pixel gap above the table and a 5-pixel gap between the table and the navigation
	// strip.
	workBox.add(Box.createVerticalStrut(30));
	workBox.add(detailBox);
	workBox.add(Box.createVerticalStrut(5));
	workBox.add(navigationBox);
	add(workBox);

    }

    /* RESULTS TABLE
    Initializes the results table, sets the column sizes, and adds listeners.
    */

    private void resultsTable() {

	// Set up table size and layout
	
	projectTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
	
	// Both calls are repeated after each full model refresh, because the refresh rebuilds the
	// table's columns and drops these settings.
	setColumnSizes();
	setColumnCells();
	projectTable.setShowHorizontalLines(false);

	// Add listeners
	
	JTableHeader th = projectTable.getTableHeader();
	// Header clicks drive sorting, and the view column is converted to a model index so a dragged
	// column still maps to the right field.
	th.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
		    TableColumnModel columnModel = projectTable.getColumnModel();
		    // getColumnIndexAtX returns -1 for a click past the last column, and the guard below
		    // ignores that case.
		    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		    int column = projectTable.convertColumnIndexToModel(viewColumn);
		    if (e.getClickCount() == 1 && column != -1) {
			// Clicking the current sort column flips the direction, while clicking another column
			// restarts at ascending. For example, column 0 at asc becomes desc on one click and
			// asc again on the next.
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
			// find() reruns the whole query and returns to the first page, so the current page
			// position is lost. executeQuery only adds an order by when sortColumn is 0.
			find();
		    }
		}
	    }
	);

    }

    /* SETUP NAVIGATION PANEL
     */

    private JPanel setupNavigationPanel() {

    	// Set up navigate left/right buttons

    	navigateBack = new JButton(Images.backIcon);
    	navigateForward = new JButton(Images.forwardIcon);
    	navigateBack.setToolTipText("Previous group of records");
    	navigateForward.setToolTipText("Next group of records");
    	navigateBack.setPreferredSize(new Dimension(22, 22));
    	navigateForward.setPreferredSize(new Dimension(22, 22));
    	// Both stay disabled until find() has loaded a page and knows whether more rows follow.
    	navigateBack.setEnabled(false);
    	navigateForward.setEnabled(false);

    	navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    	navigateLabel.setForeground(Color.black);

    	// Add listeners

    	navigateBack.addActionListener(
    	    new ActionListener() {
    		    // Navigate back to previous record set
		        public void actionPerformed(ActionEvent ae) {
			        try {
			            navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			            // The model may return without changing anything, at the first page or
			            // when saveModifications declines, but the button states below are still
			            // recomputed from model state.
			            projectModel.previousRecordSet();
			            navigateBack.setCursor(Cursor.getDefaultCursor());
			            setColumnSizes();
			            setColumnCells();
			            // Selects the first row of the new page so focus lands on data.
			            projectTable.addRowSelectionInterval(0, 0);
			            projectTable.requestFocus();
			            // Back is enabled only when the page starts after row 1, and forward only
			            // while the model has seen a row past this page.
			            if (projectModel.getFirstRecordSetRow() == 1) {
    			            navigateBack.setEnabled(false);
			            } else {
    			            navigateBack.setEnabled(true);
			            }
			            if (projectModel.getEndOfRecords()) {
    			            navigateForward.setEnabled(false);
			            } else {
    			            navigateForward.setEnabled(true);
			            }
			        } catch (Exception e) {
			            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			        }
		        }
	        }
	    );

    	navigateForward.addActionListener(
    	    new ActionListener() {
    		    // Navigate forward to next record set
		        public void actionPerformed(ActionEvent ae) {
			        try {
			            navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			            // Moves past the rows shown so far. If the model is already at the end,
			            // nothing changes.
			            projectModel.nextRecordSet();
			            navigateForward.setCursor(Cursor.getDefaultCursor());
			            setColumnSizes();
			            setColumnCells();
			            projectTable.addRowSelectionInterval(0, 0);
			            projectTable.requestFocus();
			            if (projectModel.getFirstRecordSetRow() == 1) {
    			            navigateBack.setEnabled(false);
			            } else {
    			            navigateBack.setEnabled(true);
			            }
			            if (projectModel.getEndOfRecords()) {
    			            navigateForward.setEnabled(false);
			            } else {
    			            navigateForward.setEnabled(true);
			            }
			        } catch (Exception e) {
			            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			        }
		        }
	        }
	    );

    	// Set up the navigation panel

    	JPanel navLabelPanel = new JPanel();
    	// The label sits in the left half and the buttons in the right half of the two-column grid
    	// below.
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


    /*
    SET COLUMN SIZES
    */

    private void setColumnSizes() {

	TableColumn column = null;

	// The model has exactly one column, so only column 0 is given a width.
	column = projectTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(250);

    }

    /*
    SET COLUMN CELLS
    Sets column cell editors and renderers.
    */

    private void setColumnCells() {

	// The header renderer is shared by all header cells, so the tooltip and centering apply to the
	// whole header.
	TableCellRenderer headerRenderer = projectTable.getTableHeader().getDefaultRenderer();
	if (headerRenderer instanceof DefaultTableCellRenderer) {
	    ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Projects");
	    ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	}
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Project");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	projectTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	// A new editor is built on each call, and a single click starts editing.
	TextField project = new TextField();
	CellEditor editor = new CellEditor(project);
	editor.setClickCountToStart(1);
	projectTable.getColumnModel().getColumn(0).setCellEditor(editor);

    }

    /*
    SCROLL ROW TO VISIBLE
    */

    private void scrollRowToVisible(int row) {

	JViewport viewport = projectTableScrollPane.getViewport();
	// Scrolls so the row's top-left corner is at the top of the viewport.
	Rectangle rect = projectTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();
    }

    /*
    EDIT CELL
    Start cell editor for specified cell.
    */

    private void editCell(final int row, final int column) {

	// Deferred until the current event has finished, so editing starts after the table has
	// processed the insertion's change events.
	EventQueue.invokeLater(
	    new Runnable() {
		    public void run() {
    			projectTable.editCellAt(row, column);
    			projectTable.requestFocus();
    			((DefaultCellEditor)projectTable.getCellEditor(row, column)).getComponent().requestFocus();
		    }
	    }
	);

    }

    /* INIT
    Initialize pane for the first time.
    */

    public void init() {

	// The first load is just a find() with the default sort of column 0 ascending.
	find();

    }

    /* CLEAR
    Clear the contents of table.
    */

    public void clear() { 
	
	// Empties the data vectors but leaves the paging counters as they are, and then hides the
	// navigation.
	projectModel.clear();
	setColumnSizes();
	setColumnCells();
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);

    }

    /* FIND
    Query the projects and display the first record set.
     */ 

    public void find() { 
	
	// Set wait cursors

	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// The wait cursor is set on the frame, this panel and the header, and each is reset at the
	// end.
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	projectTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	// Execute the query

	try {
	    // An error is only reported, and processing continues with whatever rows the model holds
	    // afterwards.
	    projectModel.executeQuery();
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
	setColumnSizes();
	setColumnCells();
	// An empty result hides the navigation and reports the result in the status line instead of
	// showing an empty page with buttons.
	if (projectModel.getRowCount() < 1) {

	    // No matching entries found

	    projectModel.clear();
	    projectModel.clear();
	    setColumnSizes();
	    setColumnCells();
	    navigateBack.setVisible(false);
	    navigateForward.setVisible(false);
	    navigateLabel.setVisible(false);
	    Params.navigation.setStatus("No matching entries found");

	} else {

	    // Display found entries

	    projectTable.addRowSelectionInterval(0, 0);
	    projectTable.requestFocus();
	    navigateBack.setVisible(true);
	    navigateForward.setVisible(true);
	    navigateLabel.setVisible(true);
	    navigateBack.setEnabled(false);
	    // This is page one, so back is disabled. Forward depends on whether loadRecordSet found a
	    // row after the first page.
	    navigateForward.setEnabled(!projectModel.getEndOfRecords());

	}
	
	// Reset table cursors

	Params.frame.setCursor(Cursor.getDefaultCursor());
	setCursor(Cursor.getDefaultCursor());
	projectTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

    }

    /*
    ADD
    */

    public void add() { 

    	// Ends any active edit so the typed value reaches the model before rows shift.
    	if (projectTable.isEditing()) {
    	    ((DefaultCellEditor)projectTable.getCellEditor()).stopCellEditing();
    	}
    	// The new row goes just after the selected row, or at the top when nothing is selected.
    	// For example, with row 4 selected it is inserted at index 5.
    	int rowId = 0;
    	if (projectTable.getSelectedRowCount() > 0) {
    	    rowId = projectTable.getSelectedRow();
    	    rowId++;
    	}
    	projectModel.addRow(rowId);
    	setColumnSizes();
    	setColumnCells();
    	// addRowSelectionInterval adds to the current selection rather than replacing it.
    	projectTable.addRowSelectionInterval(rowId, rowId);
    	scrollRowToVisible(rowId);
    	editCell(rowId, 0);

    }

    /*
    SAVE
    */

    public void save() throws Exception {

    	// Commits an edit in progress so save() sees the latest value.
    	if (projectTable.isEditing()) {
    	    ((DefaultCellEditor)projectTable.getCellEditor()).stopCellEditing();
    	}
    	try {
    	    // On failure the exception propagates and the column setup below is skipped.
    	    projectModel.save();
    	} catch (Exception e) {
    	    throw e;
    	}
    	setColumnSizes();
    	setColumnCells();

    }

    /*
    DELETE
     */

    public void delete() throws Exception { 

    	if (projectTable.isEditing()) {
    	    ((DefaultCellEditor)projectTable.getCellEditor()).stopCellEditing();
    	}
    	// Deletes the selected rows from the highest index down, so lower indexes still name the
    	// same rows as higher ones are removed. For example, with rows 2 and 5 selected, row 5
    	// goes first and then row 2.
    	int rowId = 0;
    	if (projectTable.getSelectedRowCount() > 0) {
    	    rowId = projectTable.getSelectedRow();
    	    // The selection is captured before the loop, so the selection changes made below do
    	    // not alter which rows are deleted.
    	    int selectRows[] = projectTable.getSelectedRows();
    	    for (int i = projectTable.getSelectedRowCount()-1; i >= 0; i--) {
    		    rowId = selectRows[i];
    		    try {
        			projectModel.deleteRow(rowId);
    		    } catch (Exception e) {
    			    throw e;
    		    }
    		    // After each removal the selection moves to the row above the deleted one, or to
    		    // row 0.
    		    if (projectModel.getRowCount() > 0) {
    			    projectTable.clearSelection();
    			    if (rowId == 0) {
    			        projectTable.addRowSelectionInterval(0, 0);
    			    } else {
    			        projectTable.addRowSelectionInterval(rowId-1, rowId-1);
    			    }
			    }
    	    }
    	} else {
    	    // The caller is left to report this case.
    	    throw new Exception("No Row Selected");
    	}

    }

    /*
    MODIFIED
    */

    public boolean modified() {

    	// True while any edited or inserted row has not yet been saved.
    	return projectModel.modified();

    }

    /* PROJECT MODEL CLASS
     */
	
    class ProjectModel extends AbstractTableModel {

		/**
		 * query fetches the ordered rows for paging, and countQuery gives the total shown in the
		 * label.
		 */
		String query, countQuery;
		ResultSet resultSet;
		String columnNames[] = {
		    "Project"
		};
		/**
		 * rows and keys are parallel, so keys element i holds the ID of display row i. A null key
		 * marks a row that is not yet in the database.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Indexes into rows that save() must write; setValueAt and addRow avoid adding an index
		 * twice.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow is the 1-based position of the first row shown. lastRecordSetRow is
		 * the position of the last row shown, or 0 before any page has loaded.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size, used both to read a page and to step back a page.
		 */
		int numRecordSetRows = 200;

		public ProjectModel() {

		}

		/**
		 * The query text is rebuilt on each call so the current sort column and direction apply.
		 */
		public void executeQuery() throws Exception {

		    // Set up query

		    // Projects

		    query =
			    " select ID,        " +
			    "Name " +
			    "from   tblProject";
		    countQuery =
			    " select count(*) " +
			    "from   tblProject";
		    // Only column 0 adds an order by; any other value leaves the database's own order.
		    if (sortColumn == 0) {
			    query = query + " order by Name " + sortDirection;
		    }

		    // Execute query

		    try {
		        // A failed count is reported but loading continues, and numRecords keeps its
		        // previous value.
		        getNumRecords();
    		} catch (Exception ex) {
			    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    		}
		    // Resets the page position so nextRecordSet loads from the first row.
		    firstRecordSetRow = 1;
		    lastRecordSetRow = 0;
		    endOfRecords = false;

		    try {
			    nextRecordSet();
		    } catch (Exception e) {
			    throw e;
		    }

		}

		public void getNumRecords() throws Exception {

		    try {
			    resultSet = Params.db_statement.executeQuery(countQuery);
			    // count(*) yields a single row whose first column is the total.
			    if (resultSet.next()) {
			        numRecords = resultSet.getInt(1);
    		    }
		        resultSet.close();
		    } catch (SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    }

		}

		public void nextRecordSet() throws Exception {

		    // Leaves the current page in place past the end, or when saveModifications returns
		    // false for pending edits.
		    if (endOfRecords) {
			    return;
		    }
		    if (!Params.navigation.saveModifications()) {
			    return;
		    }
		    // New vectors replace the previous page, including its modified-row list.
		    rows = new Vector<Vector<Object>>();
		    keys = new Vector<Vector<Object>>();
		    modifiedRows = new Vector<Integer>();
		    try {
			    resultSet = Params.db_statement.executeQuery(query);
		    } catch (SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    }
		    // Reruns the full query and steps past the rows already shown. For example, with
		    // lastRecordSetRow at 200, next() runs 200 times and firstRecordSetRow ends at 201. On
		    // the first page the loop is skipped and firstRecordSetRow stays 1.
		    if (lastRecordSetRow > 0) {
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

		public void previousRecordSet() throws Exception {

		    if (firstRecordSetRow == 1) {
			    return;
		    }
		    if (!Params.navigation.saveModifications()) {
			    return;
		    }
		    rows = new Vector<Vector<Object>>();
		    keys = new Vector<Vector<Object>>();
		    modifiedRows = new Vector<Integer>();
		    try {
			    resultSet = Params.db_statement.executeQuery(query);
		    } catch (SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    }
		    // Steps back by the current page plus one full page. For example, showing 401 to 450
		    // (50 rows) gives 450 - 250 = 200, so 200 rows are skipped, first becomes 201, and
		    // loadRecordSet counts last back up to 400. Showing 201 to 400 gives 0, so the view
		    // returns to rows 1 to 200.
		    if (firstRecordSetRow > 1) {
			    // Rows after the new page exist again, so forward navigation is reopened.
			    endOfRecords = false;
			    firstRecordSetRow = 1;
			    while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
			        resultSet.next();
			        firstRecordSetRow++;
    		    }
			    lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
		    }
		    try {
			    loadRecordSet();
		    } catch (Exception e) {
			    throw e;
		    }
		    resultSet.close();

		}

		private void loadRecordSet() throws Exception {

		    // numCurrentSetRows counts only this page, while lastRecordSetRow keeps counting from
		    // where the skip loop left it.
		    numCurrentSetRows = 0;
		    // This reads at most numRecordSetRows rows. endOfRecords is set when next() runs out,
		    // or after the loop when no row follows a full page, so forward is then disabled.
		    for (int row=0; row < numRecordSetRows; row++) {
			    if (!resultSet.next()) {
			        endOfRecords = true;
			        break;
		        }
			    int ID = resultSet.getInt(1);
			    String Name = resultSet.getString(2);
			    // Null names stay null, and other names have their padding trimmed.
			    if (Name != null) {
			        Name = Name.trim();
		        }
			    Vector<Object> newRow = new Vector<Object>();
			    newRow.addElement(Name);
			    rows.addElement(newRow);
			    Vector<Object> newKey = new Vector<Object>();
			    newKey.addElement(new Integer(ID));
			    keys.addElement(newKey);
			    numCurrentSetRows++;
			    lastRecordSetRow++;
		    }
		    if (!endOfRecords && !resultSet.next()) {
		        endOfRecords = true;
		    }
		    try {
			    // A null event makes JTable treat this as a structure change and rebuild its
			    // columns from the model, which drops the width, renderer and editor set earlier.
			    // This is why callers rerun setColumnSizes and setColumnCells. Exceptions thrown
			    // by listeners are ignored here.
			    fireTableChanged(null);
		    } catch (Exception e) {}
		    // The bracketed figure is numRecords, the total count. For example, the label reads
		    // "Records 201 to 400 [of 450]".
		    navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

		}

		public void clear() {

		    // Only the data vectors are reset; the page counters and endOfRecords keep their
		    // values.
		    rows = new Vector<Vector<Object>>();
		    keys = new Vector<Vector<Object>>();
		    modifiedRows = new Vector<Integer>();
		    try {
			    fireTableChanged(null);
		    } catch (Exception e) {}

		}

		public void addRow(int rowId) { 

		    // Renumber the keys of modifiedrows

		    for (int i=0; i < modifiedRows.size(); i++) {
			    int row = modifiedRows.elementAt(i).intValue();
			    if (row >= rowId) {
			        modifiedRows.setElementAt(new Integer(row+1), i);
			    }
		    }
		    Vector<Object> newRow = new Vector<Object>();
		    // The name and key both start as null, and the null key makes checkDBRow return false,
		    // so save() inserts the row.
		    newRow.addElement(null);
		    rows.insertElementAt(newRow, rowId);
		    Vector<Object> newKey = new Vector<Object>();
		    newKey.addElement(null);
		    keys.insertElementAt(newKey, rowId);
		    // Marks the new row so save() will insert it, or reject it if its name is left blank.
		    if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
			    modifiedRows.addElement(new Integer(rowId));
		    }
		    try {
			    fireTableChanged(null);
		    } catch (Exception e) {}

		}

		public void deleteRow(int rowId) throws Exception { 

		    // Delete the database row

		    try {
			    // Only rows found in tblProject are checked and deleted there, while unsaved rows
			    // are just dropped from the vectors below.
			    if (checkDBRow(rowId)) {

				    // Retrieve primary key value and name

			        int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
			        String Name = (String)getValueAt(rowId, 0);
			        if (Name != null) {
			            Name = Name.trim();
    		        }

				    //  Check for POs assigned to project

			        boolean assigned = false;
			        // The delete is refused while any office purchase order item still refers to
			        // this project's ID.
			        String query =
				        " select 0 " +
				        "from   tblOfficePOItem " +
				        "where  ProjectID = " + ID;
			        try {
			            ResultSet resultSet = Params.db_statement.executeQuery(query);
			            if (resultSet.next()) {
				            assigned = true;
    			        }
			            resultSet.close();
			        } catch (SQLException ex) {
			            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			        }
			        if (assigned) {
				        throw new Exception("Project '" + Name + "' has been assigned to one or more office purchase order item(s)");
			        }

				    // Delete the row

			        String delete =
				        " delete from tblProject " +
				        "where  ID = " + ID;
			        try {
			            Params.db_statement.executeUpdate(delete);
			        } catch (SQLException ex) {
			            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			        }
			        // The counters drop by one so the label and the back-paging arithmetic stay in
			        // step with the removed row.
			        lastRecordSetRow--;
			        numCurrentSetRows--;
			        numRecords--;
    		    }
		    } catch (Exception e) {
			    throw e;
		    }

		    // Delete the row from the modifiedrows vector

		    if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
			    // remove(Object) drops the matching Integer rather than treating rowId as a
			    // position. The loop below then shifts higher indexes down, so {2, 5, 9} after
			    // deleting 5 becomes {2, 8}.
			    modifiedRows.remove(new Integer(rowId));
		    }

		    // Renumber the keys of modifiedrows

		    for (int i=0; i < modifiedRows.size(); i++) {
			    int row = modifiedRows.elementAt(i).intValue();
			    if (row > rowId) {
			        modifiedRows.setElementAt(new Integer(row-1), i);
			    }
		    }

		    // Delete the row from the results table

		    rows.removeElementAt(rowId);
		    keys.removeElementAt(rowId);
		    // A narrow deletion event is fired rather than a null one, so the table's columns keep
		    // their settings.
		    fireTableRowsDeleted(rowId, rowId);

		}

		/**
		 * Rows are saved in the order they were marked. A blank name throws and stops the loop
		 * with earlier rows already written and modifiedRows unchanged, so a retry writes those
		 * rows again as updates because their keys are now set.
		 */
		public void save() throws Exception { 

		    String saveStatement = "";
		    for (int row=0; row < modifiedRows.size(); row++) {
			    int rowId = modifiedRows.elementAt(row).intValue();
			    // Rejects null or empty names, while a name of only spaces passes this check and
			    // is stored trimmed to empty.
			    if (((String)getValueAt(rowId, 0) == null) ||
			    (((String)getValueAt(rowId, 0)).equals(""))) {
			        throw new Exception("Please enter a project");
			    }
			    String Name = (String)getValueAt(rowId, 0);
			    if (Name != null) {
			        Name = Name.trim();
			    }
			    int ID = 0;

			    // If a database row entry exists, update it, otherwise add a row entry

			    try {
				    // A row with a key that is found in tblProject is updated by ID, and any other
				    // row is inserted under a newly generated ID.
				    if (checkDBRow(rowId)) {
				        ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

					    // Update the database entry

					    saveStatement =
					    " update tblProject " +
					    "set    Name = ? " +
					    "where\t ID = ?";
					    try {
					        PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(saveStatement);
					        try {
					            ps.setString(1, Name);
					            ps.setInt(2, ID);
					            ps.executeUpdate();
					        } finally {
					            ps.close();
					        }
					    } catch (SQLException ex) {
					        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					    }
				    } else {

				        // Generate primary key value

				        try {
				            ID = (int)IDGenerator.getID("tblProject", "ID");
				            // The key is stored before the insert, so later checkDBRow and
				            // deleteRow calls find the row by this ID.
				            setKeyValueAt(new Integer(ID), rowId, 0);
				        } catch (Exception e) {
					        throw e;
				        }

					    // Add database entry

					    saveStatement =
					    " insert into tblProject " +
					    "  (ID, " +
					    "   Name) " +
					    "values (?," +
					    "?)";
					    try {
					        PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(saveStatement);
					        try {
					            ps.setInt(1, ID);
					            ps.setString(2, Name);
					            ps.executeUpdate();
					        } finally {
					            ps.close();
					        }
					    } catch (SQLException ex) {
					        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					    }
				    }
			    } catch (Exception e) {
			        throw e;
			    }
		    }
		    // The list is cleared only after every marked row has been written.
		    modifiedRows = new Vector<Integer>();

		}

		/**
		 * Returns true only when the row has a key and a row with that ID exists in tblProject; a
		 * null key returns false without a query. It reuses the model's resultSet field.
		 */
		private boolean checkDBRow(int rowId) throws Exception { 

		    boolean DBrecord = false;
		    if (getKeyValueAt(rowId, 0) != null) {
			    int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
			    try {
			        String query =
				    	" select 0 " +
				    	"from   tblProject " +
					    "where  ID = " + ID;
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

		// Navigation methods

		public int getFirstRecordSetRow() {

		    return firstRecordSetRow;

		}

		public int getLastRecordSetRow() {

		    return lastRecordSetRow;

		}

		public int getNumCurrentSetRows() {

		    return numCurrentSetRows;

		}

		public int getNumRecordSetRows() {

		    // Returns the total from countQuery, not the page size.
		    return numRecords;

		}

		public boolean getEndOfRecords() {

		    return endOfRecords;

		}

		// Table model methods

		public int getColumnCount() {

		    return columnNames.length;

		}
		
		public int getRowCount() {

		    return rows.size();

		}
		
		public String getColumnName(int column) {

		    // columnNames has one entry, so any column other than 0 throws rather than returning
		    // the empty string.
		    if (columnNames[column] != null) {
			    return columnNames[column];
		    } else {
			    return "";
		    }

		}
		
		public Class getColumnClass(int column) {

		    if (column == 0) {
			    return String.class;
		    } else {
			    return Object.class;
		    }

		}
		
		public boolean isCellEditable(int row, int column) {

		    // Every cell is editable, so any click can start the editor from setColumnCells.
		    return true;

		}
		
		public Object getValueAt(int aRow, int aColumn) {

		    Vector<Object> row = rows.elementAt(aRow);
		    return row.elementAt(aColumn);

		}
		
		public Object getKeyValueAt(int aRow, int aColumn) {

		    Vector<Object> key = keys.elementAt(aRow);
		    return key.elementAt(aColumn);

		}

		public void setValueAt(Object value, int row, int column) { 

		    // Any edit marks the row for saving, even when the new value equals the old one.
		    if (modifiedRows.indexOf(new Integer(row)) < 0) {
			    modifiedRows.addElement(new Integer(row));
		    }
		    Vector<Object> dataRow = rows.elementAt(row);
		    dataRow.setElementAt(value, column);
		    fireTableCellUpdated(row, column);

		}

		public void setKeyValueAt(Object value, int row, int column) { 

		    // Changes only the hidden key; it neither marks the row modified nor fires a table
		    // event.
		    Vector<Object> keyRow = keys.elementAt(row);
		    keyRow.setElementAt(value, column);

		}

		public boolean modified() {

		    if (modifiedRows.isEmpty()) {
			    return false;
		    } else {
			    return true;
		    }

		}

    }

}
