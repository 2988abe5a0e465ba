/*
 * Shows the contact position table as one editable column, loaded 200 rows at a time from
 * tblContactPosition through the shared Params.db_statement, and lets the user add, rename, delete
 * and save entries. The panel owns the JTable, the paging buttons and the sort state. Its inner
 * model reads sortColumn and sortDirection when it builds the query, and it writes navigateLabel,
 * so the two classes share state directly. A typical path starts at init or a header click and
 * goes into find, then executeQuery and nextRecordSet to load a page. Edits then pass through
 * setValueAt, which records row indexes in modifiedRows until save writes them. Each refresh that
 * fires a null table event is followed by setColumnSizes and setColumnCells, because the JTable
 * then recreates its columns and loses their width, renderer and editor.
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

//*********************************************************************************************************************************
//ContactPosition
//*********************************************************************************************************************************

class ContactPosition extends JPanel {

    /**
     * Inner, non-static model, so it can read the panel's sort fields and set the text of
     * navigateLabel. The table and scroll pane below are built from this instance when the panel
     * is constructed.
     */
    private ContactPositionModel contactPositionModel  = new ContactPositionModel();
    private JTable               contactPositionTable  = new JTable(contactPositionModel);

    private JScrollPane     contactPositionTableScrollPane = new JScrollPane(contactPositionTable);

    /**
     * Created in setupNavigationPanel. Their enabled and visible state is then driven by find,
     * clear and the two paging handlers.
     */
    private JButton         navigateBack;
    private JButton         navigateForward;
    /**
     * Text is set by the model's loadRecordSet, as "Records first to last [of total]".
     */
    private JLabel          navigateLabel = new JLabel();

    /**
     * Model column index the query is ordered by. Only index 0 adds an order by clause in
     * executeQuery.
     */
    private int                         sortColumn = 0;
    /**
     * Either "asc" or "desc", appended as is to the order by clause.
     */
    private String                      sortDirection = "asc";

//---------------------------------------------------------------------------------------------------------------------------------
//Constructor : ContactPosition
//---------------------------------------------------------------------------------------------------------------------------------

    ContactPosition()
    {

    //Setup the table
    resultsTable();

    JPanel   navigationPanel = setupNavigationPanel();

    Box      workBox = Box.createVerticalBox();
    Box      detailBox = Box.createHorizontalBox();

    Box      navigationBox = Box.createHorizontalBox();

    detailBox.add(contactPositionTableScrollPane);

    navigationBox.add(navigationPanel);

    // Stacks a 30 pixel gap, the table, a 5 pixel gap, and then the paging bar.
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(detailBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);

    add(workBox);

    }

//---------------------------------------------------------------------------------------------------------------------------------
//Method : resultsTable : Results table to display details
//---------------------------------------------------------------------------------------------------------------------------------

    private void resultsTable()
    {

    // The 250 pixel width matches the preferred width that setColumnSizes gives the only column.
    contactPositionTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

	// First setup of the single column. The same two calls are repeated after every full refresh
	// of the model.
	setColumnSizes();
	setColumnCells();

    contactPositionTable.setShowHorizontalLines(false);

    JTableHeader th = contactPositionTable.getTableHeader();

    // Sorting is done by the database: a single header click re-runs the query through find
    // instead of sorting the rows held in the table.
    th.addMouseListener(new MouseAdapter()
        {
        public void mouseClicked(MouseEvent e)
            {
            TableColumnModel   columnModel = contactPositionTable.getColumnModel();
            // The x position is turned into a view column and then into a model column, so the
            // sort follows the model even if the user drags columns. A click past the last column
            // gives -1 and is ignored.
            int                viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int                column = contactPositionTable.convertColumnIndexToModel(viewColumn);

            if (e.getClickCount() == 1 && column != -1)
                {
                // Example: starting from "asc", two clicks on column 0 give "desc" and then "asc"
                // again. A click on a different column always starts at "asc".
                if (column == sortColumn)
                    {
                    if (sortDirection.equals("asc")) sortDirection = "desc";
                    else                             sortDirection = "asc";
                    }
                else sortDirection = "asc";

                sortColumn = column;

                // Reloads from the first page. nextRecordSet first asks
                // Params.navigation.saveModifications and loads nothing if that returns false.
                find();
                }
            }
        });

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : setupNavigationPanel : Setup the navigation details
//---------------------------------------------------------------------------------------------------------------------------------

    private JPanel setupNavigationPanel()
    {

    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);

    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");

    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));

    // Both start disabled. find enables forward once it has loaded a page that is not the last.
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
                // The wait cursor is set only on the button, while the query is re-run and the
                // earlier rows are skipped.
                navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Returns without change on the first page, or when saveModifications returns
				// false.
				contactPositionModel.previousRecordSet();
                navigateBack.setCursor(Cursor.getDefaultCursor());

				// A page load fires a null table event, which drops the column setup and the
				// selection, so both are restored here.
				setColumnSizes();
				setColumnCells();

				// Selects the first row of the new page.
				contactPositionTable.addRowSelectionInterval(0, 0);
                contactPositionTable.requestFocus();

                // Back stays enabled unless the page starts at absolute row 1. Forward stays
                // enabled until loadRecordSet sets endOfRecords.
                if (contactPositionModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                else                                                  navigateBack.setEnabled(true);

                if (contactPositionModel.getEndOfRecords()) navigateForward.setEnabled(false);
                else                                        navigateForward.setEnabled(true);
				}
			catch (Exception e)
				{
				// Any exception is shown here, including SQL errors that the model has wrapped
				// with their state and error code.
				JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

    // Mirrors the back handler, moving one page forward instead.
    navigateForward.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent ae)
			{
			try
				{
                navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Returns at once when endOfRecords is already set.
                contactPositionModel.nextRecordSet();
                navigateForward.setCursor(Cursor.getDefaultCursor());

				setColumnSizes();
				setColumnCells();

                contactPositionTable.addRowSelectionInterval(0, 0);
                contactPositionTable.requestFocus();

				if (contactPositionModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
				else                                          navigateBack.setEnabled(true);

				if (contactPositionModel.getEndOfRecords()) navigateForward.setEnabled(false);
				else                                        navigateForward.setEnabled(true);
				}
			catch (Exception e)
				{
				JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

    JPanel   navLabelPanel = new JPanel();

    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    navLabelPanel.add(navigateLabel);

    JPanel   navButtonPanel = new JPanel();

    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    JPanel  navPanel = new JPanel();

    // Two equal grid cells: the label sits left-aligned in the left half and the buttons
    // right-aligned in the right half.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));

    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;

    }

//---------------------------------------------------------------------------------------------------------------------------------
//Method : setColumnSizes
//---------------------------------------------------------------------------------------------------------------------------------

private void setColumnSizes()
	{
    TableColumn	column = null;

    // columnNames has a single entry, so column 0 is the whole table.
    column = contactPositionTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(250);

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : setColumnCells
//---------------------------------------------------------------------------------------------------------------------------------

    private void setColumnCells()
    {
    // The header's default renderer is shared by all headers. The tooltip and centering are
    // applied only when it is a DefaultTableCellRenderer.
    TableCellRenderer headerRenderer = contactPositionTable.getTableHeader().getDefaultRenderer();

    if (headerRenderer instanceof DefaultTableCellRenderer)
		{
		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contact Positions");
		((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

    MyDefaultCellRenderer cellRenderer;

	// A new renderer is made on each call because the column objects have been recreated after a
	// refresh.
	cellRenderer = new MyDefaultCellRenderer();
	cellRenderer.setToolTipText("Contact position");
	cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
	contactPositionTable.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);

    TextField    contactPosition   = new TextField();

    // add, save, delete and editCell cast this editor to DefaultCellEditor.
    CellEditor        cellEditor        = new CellEditor(contactPosition);
    // One click starts editing, instead of needing a double click.
    cellEditor.setClickCountToStart(1);
    contactPositionTable.getColumnModel().getColumn(0).setCellEditor(cellEditor);

    }

//---------------------------------------------------------------------------------------------------------------------------------
//Method : scrollRowToVisible : Scroll the selected row to visible
//---------------------------------------------------------------------------------------------------------------------------------

    private void scrollRowToVisible(int row)
	{
    JViewport viewport = contactPositionTableScrollPane.getViewport();
    // includeSpacing true takes in the cell gaps. Moving the viewport to this rectangle's top-left
    // puts the row at the top of the view, not just somewhere inside it.
    Rectangle viewRect = contactPositionTable.getCellRect(row, 0, true);

    viewport.setViewPosition(viewRect.getLocation());
    Params.frame.repaint();

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : editCell : Allow the cell to be edited
//---------------------------------------------------------------------------------------------------------------------------------

    private void editCell(final int row, final int column)
	{
    // Deferred to the event thread, so the edit starts after the events already queued by the
    // table refresh and the selection change.
    EventQueue.invokeLater(new Runnable()
        {
        public void run()
            {
            contactPositionTable.editCellAt(row, column);
            // After the table gets focus, the editor's own component is focused so typed text goes
            // into the text field.
            contactPositionTable.requestFocus();
            ((DefaultCellEditor)contactPositionTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : init : Initialize the data
//---------------------------------------------------------------------------------------------------------------------------------

    public void init()
    {
    // Loads the first page using the current sort column and direction.
    find();
    }

//---------------------------------------------------------------------------------------------------------------------------------
//Method : clear : Clear the data
//---------------------------------------------------------------------------------------------------------------------------------

    public void clear()
	{
    // Empties the model, which fires a null event, so the column setup is reapplied. The paging
    // counters are left as they were.
    contactPositionModel.clear();

    setColumnSizes();
    setColumnCells();

    navigateBack.setVisible(false);
	navigateForward.setVisible(false);

	navigateLabel.setVisible(false);

    }

//---------------------------------------------------------------------------------------------------------------------------------
//Method : find
//---------------------------------------------------------------------------------------------------------------------------------

public void find()
	{
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The header also gets the wait cursor, because clicks on it start find.
    contactPositionTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
		{
        // An error is shown in a dialog and the method goes on, showing whatever rows the model
        // then holds.
        contactPositionModel.executeQuery();
		}
	catch (Exception e)
		{
		JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

    setColumnSizes();
    setColumnCells();

	// Empty result: hide the paging bar and report it through Params.navigation.
	if (contactPositionModel.getRowCount() < 1)
		{
        contactPositionModel.clear();
        contactPositionModel.clear();

        setColumnSizes();
        setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);

		navigateLabel.setVisible(false);

		Params.navigation.setStatus("No matching entries found");
		}
	else
		{
        // Non-empty result: this is always the first page, so back is disabled and forward depends
        // on whether more rows remain.
        contactPositionTable.addRowSelectionInterval(0, 0);
        contactPositionTable.requestFocus();

		navigateBack.setVisible(true);
		navigateForward.setVisible(true);

		navigateLabel.setVisible(true);

		navigateBack.setEnabled(false);
        navigateForward.setEnabled(!contactPositionModel.getEndOfRecords());
		}

    // Reached on both branches, because query errors are caught above.
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    contactPositionTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : add
//---------------------------------------------------------------------------------------------------------------------------------

    public void add()
	{
    // Stopping the edit commits the typed text through setValueAt before the insert shifts row
    // indexes.
    if (contactPositionTable.isEditing())	 	((DefaultCellEditor)contactPositionTable.getCellEditor()).stopCellEditing();

    int rowId = 0;

    // getSelectedRow gives the lowest selected index. Example: with row 4 selected the new row
    // goes in at 5; with nothing selected it goes in at 0, the top.
    if (contactPositionTable.getSelectedRowCount() > 0)
        {
        rowId = contactPositionTable.getSelectedRow(); rowId++;
        }
    // addRow fires a null event, so the columns and the selection are restored after it.
    contactPositionModel.addRow(rowId);

    setColumnSizes();
    setColumnCells();

    contactPositionTable.addRowSelectionInterval(rowId, rowId);

    scrollRowToVisible(rowId);

    editCell(rowId, 0);

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : save
//---------------------------------------------------------------------------------------------------------------------------------

    public void save() throws Exception
	{
    // Commits an open edit so its row is in modifiedRows before the model writes.
    if (contactPositionTable.isEditing())	 	((DefaultCellEditor)contactPositionTable.getCellEditor()).stopCellEditing();

    try
		{
        contactPositionModel.save();
		}
	catch(Exception e)
		{
		throw e;
		}

    setColumnSizes();
    setColumnCells();

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : delete
//---------------------------------------------------------------------------------------------------------------------------------

    public void delete() throws Exception
	{
    // Commits an open edit first, so the edit does not land on a row that is about to move.
    if (contactPositionTable.isEditing()) ((DefaultCellEditor)contactPositionTable.getCellEditor()).stopCellEditing();

	int rowId = 0;

    if (contactPositionTable.getSelectedRowCount() > 0)
		{
        rowId = contactPositionTable.getSelectedRow();

        // getSelectedRows is ascending and is captured before the loop, because the selection is
        // cleared and reset inside it.
        int[]  selectRows = contactPositionTable.getSelectedRows();

        // Runs from the highest selected index down, so removing a row does not shift the rows
        // still to be removed. Example: with rows 2 and 5 selected, row 5 is removed and row 4
        // selected, then row 2 is removed and row 1 selected.
        for (int s = contactPositionTable.getSelectedRowCount() - 1; s >= 0; s--)
			{
            rowId = selectRows[s];

            try
				{
                // A referenced position throws and stops the loop. Rows with higher indexes that
                // were already removed stay removed.
                contactPositionModel.deleteRow(rowId);
				}
			catch(Exception e)
				{
				throw e;
				}

            // Moves the selection to the row above the removed one, or to row 0. When the table
            // becomes empty, nothing is selected.
            if (contactPositionModel.getRowCount() > 0)
				{
                contactPositionTable.clearSelection();

				if (rowId == 0)
					{
                    contactPositionTable.addRowSelectionInterval(0, 0);
					}
				else
					{
                    contactPositionTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		}
	else
		{
		// The caller is left to report the missing selection.
		throw new Exception("No Row Selected");
		}

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : modified
//---------------------------------------------------------------------------------------------------------------------------------

    public boolean modified()
    {
    return contactPositionModel.modified();
    }

//*********************************************************************************************************************************
//ContactPosition model
//*********************************************************************************************************************************

class ContactPositionModel extends AbstractTableModel
	{

    /**
     * Both queries are rebuilt by each executeQuery and reused by the paging methods. resultSet is
     * shared by the paging, count and checkDBRow code.
     */
    String                query, countQuery;
    ResultSet             resultSet;

	String[]              columnNames = {"Contact Position"};

    /**
     * Parallel lists: element i of keys holds the Long ID for element i of rows. A null ID marks a
     * row that has not yet been inserted.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

    /**
     * Page-relative indexes of rows that need saving, with no duplicates. The list is replaced
     * whenever a page is loaded, the model is cleared, or a save completes.
     */
    Vector<Integer>        modifiedRows = new Vector<Integer>();

    boolean               endOfRecords = false;
	/**
	 * firstRecordSetRow and lastRecordSetRow are 1-based positions, in query order, of the first
	 * and last rows on the page. numRecords is the total from the count query. numCurrentSetRows
	 * is the row count of the page, and numRecordSetRows is the page size.
	 */
	int                   firstRecordSetRow = 1;
    int                   lastRecordSetRow = 0;
    int                   numRecords = 0;
    int                   numCurrentSetRows = 0;
    int                   numRecordSetRows = 200;

//---------------------------------------------------------------------------------------------------------------------------------
//Constructor : ContactPositionModel
//---------------------------------------------------------------------------------------------------------------------------------

    public ContactPositionModel()
	{
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : executeQuery : Execute the query
//---------------------------------------------------------------------------------------------------------------------------------

    public void executeQuery() throws Exception
	{
    String whereClause = null;

    // The ID column feeds keys and the Name column feeds rows.
    query = " select ID, " +
    "       Name " +
    "from   tblContactPosition";

    countQuery = " select count(*) " +
    "from   tblContactPosition";

    // Only sort column 0 maps to a database column, Name.
    if (sortColumn == 0) query = query + " order by " + "Name" + " " + sortDirection;

    // A count failure is shown but not thrown, so the page still loads and numRecords keeps its
    // previous value.
    try
		{
        getNumRecords();
		}
	catch (Exception ex)
		{
		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	//Reset the record set flags
    firstRecordSetRow = 1;
    // With lastRecordSetRow at 0, nextRecordSet skips nothing and starts at row 1.
    lastRecordSetRow = 0;
    endOfRecords = false;

    try
		{
        nextRecordSet();
		}
	catch(Exception e)
		{
		throw e;
		}

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getNumRecords : Get the number of records from the count query of the find criteria
//---------------------------------------------------------------------------------------------------------------------------------

    public void getNumRecords() throws Exception
	{
    try
		{
        resultSet = Params.db_statement.executeQuery(countQuery);

		if (resultSet.next())
			{
			// An empty result set leaves numRecords unchanged.
			numRecords = resultSet.getInt(1);
			}

        resultSet.close();
		}
    catch (SQLException ex) 
		{
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : nextRecordSet : Get the next row set using the requested columns
//---------------------------------------------------------------------------------------------------------------------------------

    public void nextRecordSet() throws Exception
	{
    // Once the last page is loaded, forward does nothing.
    if (endOfRecords) return;

	//If there are modified records ask user to save them first
	if (!Params.navigation.saveModifications()) return;

    // Fresh lists drop the current page, including its pending edits, once saveModifications has
    // been given the chance to save them.
    rows = new Vector<Vector<Object>>();
    keys = new Vector<Vector<Object>>();

    modifiedRows = new Vector<Integer>();

	try
		{
        // The whole query is re-run for each page, and the result set is walked from its start.
        resultSet = Params.db_statement.executeQuery(query);
		}
	catch (SQLException ex) 
		{
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

	if (lastRecordSetRow > 0)
		{
        // Skips the rows already shown and leaves firstRecordSetRow at lastRecordSetRow + 1.
        // Example: after a first page of 200 rows, 200 rows are skipped, firstRecordSetRow becomes
        // 201, and loadRecordSet raises lastRecordSetRow to 400.
        for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++) resultSet.next();
		}

	//Load the record set rows
	try
		{
		loadRecordSet();
		}
	catch(Exception e)
		{
		throw e;
		}

    resultSet.close();

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : previousRecordSet : Get the previous row set using the requested columns
//---------------------------------------------------------------------------------------------------------------------------------

    public void previousRecordSet() throws Exception
	{
	// Nothing comes before the first page.
	if (firstRecordSetRow == 1) return;

	//If there are modified records ask user to save them first
	if (!Params.navigation.saveModifications()) return;

    rows = new Vector<Vector<Object>>();
    keys = new Vector<Vector<Object>>();

    modifiedRows = new Vector<Integer>();

	try
		{
        resultSet = Params.db_statement.executeQuery(query);
		}
	catch (SQLException ex) 
		{
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

	if (firstRecordSetRow > 1)
		{
        // Moving back means rows follow the page being loaded.
        endOfRecords = false;
        // Skips to the start of the page before the current one. Example: for rows 401 to 450
        // (last 450, current 50), 450 - (50 + 200) = 200 rows are skipped, firstRecordSetRow
        // becomes 201 and lastRecordSetRow 200, and the load gives rows 201 to 400. From rows 201
        // to 400 nothing is skipped and the page starts at row 1.
        for (firstRecordSetRow = 1; firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)); firstRecordSetRow++) resultSet.next();
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
		}

	//Load the record set rows
	try
		{
		loadRecordSet();
		}
	catch(Exception e)
		{
		throw e;
		}

    resultSet.close();

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : loadRecordSet : Load the record set
//---------------------------------------------------------------------------------------------------------------------------------

    private void loadRecordSet() throws Exception
	{
    long                   ID;
    String                 name;

    // Counts the rows read into this page, while lastRecordSetRow carries on from the skip
    // position.
    numCurrentSetRows = 0;

    Vector<Object>         newRow;
    Vector<Object>         newKey;

    // Reads up to one page from the current cursor. Each row adds one entry to rows and one to
    // keys.
    for (int r = 0; r < numRecordSetRows; r++)
		{
        if (!resultSet.next())
			{
            // A page of exactly 200 rows that ends the data sets this flag after the loop, by
            // looking one row ahead.
            endOfRecords = true;
            break;
			}

        ID   = resultSet.getLong(1);

        name = resultSet.getString(2);
	
		// Null names are kept as null. Others are trimmed for display and editing.
		if (name != null) name = name.trim();

        newRow = new Vector<Object>();

        newRow.addElement(name);
    
        rows.addElement(newRow);

        newKey = new Vector<Object>();

        newKey.addElement(new Long(ID));

        keys.addElement(newKey);

    	numCurrentSetRows++; lastRecordSetRow++;
		}

	// Example: with 400 rows in total and the second page just read, this next() returns false, so
	// forward gets disabled. The consumed row does not matter because the result set is closed
	// after the load.
	if (!endOfRecords && numCurrentSetRows == numRecordSetRows && !resultSet.next()) endOfRecords = true;

	try
		{
        // A null event makes the JTable treat the model as changed in structure, rebuilding its
        // columns and clearing its selection. Callers restore both.
        fireTableChanged(null);
		}
    catch (Exception e) {}

    // Example: "Records 201 to 400 [of 450]". The total shown is numRecords.
    navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : clear : Clear the data
//---------------------------------------------------------------------------------------------------------------------------------

    public void clear()
	{
    // Drops all rows, keys and pending edits. Paging counters and endOfRecords keep their values.
    rows = new Vector<Vector<Object>>();
    keys = new Vector<Vector<Object>>();

    modifiedRows = new Vector<Integer>();

	try
		{
        fireTableChanged(null);
		}
    catch (Exception e) {}

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : addRow
//---------------------------------------------------------------------------------------------------------------------------------

    public void addRow(int rowId)
	{
	//Renumber existing Modified Rows
    for (int r = 0; r < modifiedRows.size(); r++)
		{
        // Shifts the indexes of pending rows at or after the insert point. Example: pending {2, 5}
        // with an insert at 3 gives {2, 6}.
        int row = modifiedRows.elementAt(r).intValue();

        if (row >= rowId) modifiedRows.setElementAt(new Integer(row + 1), r);
		}

    Vector<Object> newRow = new Vector<Object>();

    // A null value and a null key make checkDBRow return false, so save inserts this row with a
    // new ID.
    newRow.addElement(null);

    rows.insertElementAt(newRow, rowId);

    Vector<Object> newKey = new Vector<Object>();

    newKey.addElement(null);

    keys.insertElementAt(newKey, rowId);

    // The blank row is marked pending. save rejects it while its name is empty.
    if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));

	try
		{
        fireTableChanged(null);
		}
    catch (Exception e) {}

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : deleteRow
//---------------------------------------------------------------------------------------------------------------------------------

    public void deleteRow(int rowId) throws Exception
	{
	try
		{
        // Only rows found in the database are checked and deleted there. Unsaved rows are removed
        // from the lists only.
        if (checkDBRow(rowId))
			{
            long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

            String name = (String)getValueAt(rowId, 0);
			if (name != null) name = name.trim();

		    String query;
			boolean assigned;

            assigned = false;

            // Each referencing contact table is checked in turn. The first match throws an
            // exception naming that kind of contact, and nothing is deleted.
            query = " select 0 " +
            "from   tblSupplierContact " +
            "where  ContactPositionID = " + ID;

            try
				{
                ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
					{
                    assigned = true;
					}
                resultSet.close();
				}
            catch (SQLException ex) 
				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

            if (assigned) throw new Exception("Contact position '" + name + "' has been assigned to one or more supplier contact(s)");

            assigned = false;

            query = " select 0 " +
            "from   tblPalletServiceCompanyContact " +
            "where  ContactPositionID = " + ID;

            try
				{
                ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
					{
                    assigned = true;
					}
                resultSet.close();
				}
            catch (SQLException ex) 
				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			if (assigned) throw new Exception("Contact position '" + name + "' has been assigned to one or more pallet service company contact(s)");

            assigned = false;

            query = " select 0 " +
            "from   tblShippingCompanyContact " +
            "where  ContactPositionID = " + ID;

            try
				{
                ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
					{
                    assigned = true;
					}
                resultSet.close();
				}
            catch (SQLException ex) 
				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			if (assigned) throw new Exception("Contact position '" + name + "' has been assigned to one or more shipping company contact(s)");

            assigned = false;

            query = " select 0 " +
            "from   tblCourierContact " +
            "where  ContactPositionID = " + ID;

            try
				{
                ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
					{
                    assigned = true;
					}
                resultSet.close();
				}
            catch (SQLException ex) 
				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			if (assigned) throw new Exception("Contact position '" + name + "' has been assigned to one or more courier contact(s)");

            assigned = false;

            query = " select 0 " +
            "from   tblWarehouseContact " +
            "where  ContactPositionID = " + ID;

            try
				{
                ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
					{
                    assigned = true;
					}
                resultSet.close();
				}
            catch (SQLException ex) 
				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			if (assigned) throw new Exception("Contact position '" + name + "' has been assigned to one or more warehouse contact(s)");

            assigned = false;

            query = " select 0 " +
            "from   tblCustomerContact " +
            "where  ContactPositionID = " + ID;

            try
				{
                ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
					{
					assigned = true;
					}
                resultSet.close();
				}
            catch (SQLException ex) 
				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			if (assigned) throw new Exception("Contact position '" + name + "' has been assigned to one or more customer contact(s)");

			// Runs only when none of the six checks found a reference.
			String delete = " delete from tblContactPosition " +
			"where  ID = " + ID;

			try
				{
                Params.db_statement.executeUpdate(delete);
                // The counters drop by one so that later paging skips the right number of rows.
                // The label is not updated until the next load.
                lastRecordSetRow--;
                numCurrentSetRows--;
                numRecords--;
				}
			catch (SQLException ex) 
				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
		}
	catch(Exception e)
		{
		throw e;
		}

	//Renumber existing Modified Rows
	if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));

    // Example: pending {3, 7} with row 3 deleted gives {6}.
    for (int r = 0; r < modifiedRows.size(); r++)
		{
        int row = modifiedRows.elementAt(r).intValue();

        if (row > rowId) modifiedRows.setElementAt(new Integer(row - 1), r);
		}

    rows.removeElementAt(rowId);
    keys.removeElementAt(rowId);

    // A row event, unlike a null event, keeps the table's columns, so no column setup is needed
    // afterwards.
    fireTableRowsDeleted(rowId, rowId);

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : save
//---------------------------------------------------------------------------------------------------------------------------------

    public void save() throws Exception
	{
    long ID;

    String saveStatement = "";

    // Rows are written in the order they were marked. An exception stops the loop, and rows
    // written before it stay in the database.
    for (int r = 0; r < modifiedRows.size(); r++)
		{
        int rowId = modifiedRows.elementAt(r).intValue();

        // Null or empty names are rejected before any statement is built for this row.
        if (((String)(getValueAt(rowId, 0))) == null || ((String)(getValueAt(rowId, 0))).equals(""))
			{
			throw new Exception("Please enter a contact position");
			}

        String name = (String)getValueAt(rowId, 0);
		// The trimmed name goes through StringManager.SQLStringFormat and is wrapped in single
		// quotes for the SQL text.
		if (name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

        ID = 0;

		try
			{
            // Update or insert depends on whether the ID is present in the database, not only on
            // whether a key is set.
            if (checkDBRow(rowId))
				{
                ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                saveStatement = " update tblContactPosition " +
                " set    Name = " + name +
                " where	 ID = " + ID;

				try
					{
                    Params.db_statement.executeUpdate(saveStatement);
					}
				catch (SQLException ex) 
					{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
			else
				{
				//New record, insert with next available ID
				try
					{
                    ID = IDGenerator.getID("tblContactPosition", "ID");
                    // The new ID is stored as the row's key before the insert. If the insert
                    // fails, checkDBRow will not find that ID, so the next save inserts the row
                    // again with a fresh ID.
                    setKeyValueAt(new Long(ID), rowId, 0);
					}
				catch(Exception e)
					{
                    throw e;
					}

                saveStatement = " insert into tblContactPosition " +
                "  (ID, " +
                "   Name) " +
                " values (" + ID + "," +
                name + ")";

				try
                    {
                    Params.db_statement.executeUpdate(saveStatement);
					}
				catch (SQLException ex) 
					{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
			}
		catch(Exception e)
			{
			throw e;
			}
		}

	// The pending list is cleared only when every row has been written.
	modifiedRows = new Vector<Integer>();

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : checkDBRow
//---------------------------------------------------------------------------------------------------------------------------------

    private boolean checkDBRow(int rowId) throws Exception
	{
	boolean DBrecord = false;

    // A null key means an unsaved row, and the result is false without a query.
    if (getKeyValueAt(rowId, 0) != null)
		{
        long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

		try
			{
            String query = " select 0 " +
            "from   tblContactPosition " +
            "where  ID = " + ID;

            // Uses the model's shared resultSet field.
            resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next())
				{
				DBrecord = true;
				}
            resultSet.close();
			}
        catch (SQLException ex) 
			{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

	return DBrecord;

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getFirstRecordSetRow
//---------------------------------------------------------------------------------------------------------------------------------

    public int getFirstRecordSetRow()
	{
    return firstRecordSetRow;
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getLastRecordSetRow
//---------------------------------------------------------------------------------------------------------------------------------

    public int getLastRecordSetRow()
	{
    return lastRecordSetRow;
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getNumCurrentSetRows
//---------------------------------------------------------------------------------------------------------------------------------

    public int getNumCurrentSetRows()
	{
	return numCurrentSetRows;
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getNumRecordSetRows
//---------------------------------------------------------------------------------------------------------------------------------

    public int getNumRecordSetRows()
	{
    // Returns the total from the count query, numRecords, not the page size.
    return numRecords;
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getEndOfRecords
//---------------------------------------------------------------------------------------------------------------------------------

public boolean getEndOfRecords()
	{
	return endOfRecords;
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getColumnCount
//---------------------------------------------------------------------------------------------------------------------------------

    public int getColumnCount()
	{
    return columnNames.length;
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getRowCount
//---------------------------------------------------------------------------------------------------------------------------------

    public int getRowCount()
	{
    return rows.size();
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getColumnName
//---------------------------------------------------------------------------------------------------------------------------------

    public String getColumnName(int column)
	{
    if (columnNames[column] != null)
		{
        return columnNames[column];
		}

	return "";

	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getColumnClass
//---------------------------------------------------------------------------------------------------------------------------------

    public Class getColumnClass(int column)
	{
	if (column == 0) return String.class;
	return Object.class;
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : isCellEditable
//---------------------------------------------------------------------------------------------------------------------------------

    public boolean isCellEditable(int row, int column)  
	{
	// Every cell is editable. The single column holds the name.
	return true;
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getValueAt
//---------------------------------------------------------------------------------------------------------------------------------

    public Object getValueAt(int aRow, int aColumn)
	{
    // Indexes are page-relative. A row outside the current page makes Vector.elementAt throw.
    Vector<Object> row = rows.elementAt(aRow);

    return row.elementAt(aColumn);
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : getKeyValueAt
//---------------------------------------------------------------------------------------------------------------------------------

    public Object getKeyValueAt(int aRow, int aColumn)
	{
    Vector<Object> key = keys.elementAt(aRow);

    return key.elementAt(aColumn);
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : setValueAt
//---------------------------------------------------------------------------------------------------------------------------------

    public void setValueAt(Object value, int row, int column)
	{
    // Records the row index once, before storing the value. The cell-level event leaves the column
    // setup in place.
    if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));

    Vector<Object> dataRow = rows.elementAt(row);

    dataRow.setElementAt(value, column);

    fireTableCellUpdated(row, column);
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : setKeyValueAt
//---------------------------------------------------------------------------------------------------------------------------------

    public void setKeyValueAt(Object value, int row, int column)
	{
    // Keys are not shown in the table, so no event is fired.
    Vector<Object> keyRow = keys.elementAt(row);

    keyRow.setElementAt(value, column);
	}

//---------------------------------------------------------------------------------------------------------------------------------
//Method : modified
//---------------------------------------------------------------------------------------------------------------------------------

public boolean modified()
	{
    // True while any added, edited or inserted row is pending.
    if (modifiedRows.isEmpty()) return false;
    else                        return true;

	}

	}

}
