/*
 * Shows a dialog listing the status changes of one accrual, read from the database in pages of 200
 * rows. The constructor builds and shows the dialog. Then find(long) stores the accrual ID and
 * runs the inner table model's queries, which fill the table and set up the paging controls.
 * Clicking a column header re-runs the query sorted on that column, and the back and forward
 * buttons ask the model for the neighbouring page. The model re-executes the full query on every
 * page change and skips forward through the result set to the wanted row, tracking its place with
 * the 1-based counters firstRecordSetRow and lastRecordSetRow.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Owns the dialog, the table and the paging buttons. The inner model reads accrualID, sortColumn
 * and sortDirection from here when it builds its SQL, and writes the page summary into
 * navigateLabel.
 */
class AccrualStatusHistory
{
    private Object parent;
    private JFrame parentFrame;
    /**
     * The accrual whose history is shown. It is set only by find(long) and is concatenated into
     * both SQL statements, so it holds 0 until that call.
     */
    private long accrualID;

    private EscapeDialog dialog;

    /**
     * The model is an inner class, so it shares this instance's accrualID, sort fields,
     * parentFrame and navigateLabel.
     */
    private AccrualStatusHistoryModel accrualStatusHistoryModel
        = new AccrualStatusHistoryModel();
    private JTable accrualStatusHistoryTable
        = new JTable(accrualStatusHistoryModel);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model index of the sort column (0 date-time, 1 user, 2 status), followed by the keyword
     * appended to the order by clause. The defaults list the newest change first.
     */
    private int sortColumn = 0;
    private String sortDirection = "desc";

    /** When the user chooses OK, this is what makes the dialog go away. */
    private JButton okay;



   /**
    * Pops up a dialog box showing the history of status changes
    */
    AccrualStatusHistory (Object parent, JFrame parentFrame)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;

        createDialog();
    }



    /**
     * Builds the layout, packs the dialog, centres it over parentFrame and shows it. The table
     * stays empty until find(long) is called.
     */
    private void createDialog ()
    {
        dialog = new EscapeDialog(parentFrame, "History of Changes", false);

        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent we)
            {
            }
        }
        );

        // The table and the navigation panel are built before pack() so that the dialog is sized
        // around the 370 by 250 table viewport.
        JScrollPane resultsPane = resultsTable();
        JPanel navigationPanel = setupNavigationPanel();

        init();

        Box workBox = Box.createVerticalBox();

        Box sourceDataBox = Box.createHorizontalBox();
        Box commandBox = Box.createHorizontalBox();

        sourceDataBox.add(resultsPane);
        commandBox.add(navigationPanel);

        workBox.add(sourceDataBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(commandBox);

        JPanel workPanel = new JPanel();
        workPanel.add(workBox);
        workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

        okay = new JButton("Ok");
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(65, 25));
        okay.addActionListener(
            new ActionListener ()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    dialog.dispose();
                }
            }
        );

        JPanel okPanel = new JPanel();
        okPanel.setLayout(new BorderLayout());
        okPanel.add(okay, BorderLayout.NORTH);
        okPanel.setBorder(new EmptyBorder(5, 10, 0, 10));

        dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(okPanel, BorderLayout.EAST);

        dialog.pack();

        // Centres the dialog on the parent frame. For example, an 800x600 frame at (100,50) with a
        // 420x330 dialog gives offsets (400-210, 300-165) = (190,135), so the dialog is placed at
        // (290,185). A dialog larger than the frame gets negative offsets.
        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        int translateX = frameWidth/2 - dialogWidth/2;
        int translateY = frameHeight/2 - dialogHeight/2;

        point.translate(translateX, translateY);
        dialog.setLocation(point);

        dialog.setVisible(true);
    }


    /**
     * Wraps the table in a scroll pane, applies column widths and renderers, and adds a header
     * click listener that changes the sort and reloads the data.
     */
    private JScrollPane resultsTable ()
    {
	JScrollPane scrollpane = new JScrollPane(accrualStatusHistoryTable);
	accrualStatusHistoryTable.setPreferredScrollableViewportSize
            (new Dimension(370, 250));

        setColumnSizes();
        setColumnCells();

        accrualStatusHistoryTable.setShowHorizontalLines(false);

        JTableHeader th = accrualStatusHistoryTable.getTableHeader();
        th.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TableColumnModel columnModel
                       = accrualStatusHistoryTable.getColumnModel();

                    // A click to the right of the last column gives -1, which is passed through
                    // unchanged and rejected by the check below.
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column
                            = accrualStatusHistoryTable.convertColumnIndexToModel
                            (viewColumn);
                    if (e.getClickCount() == 1 && column != -1)
                    {
                        // Clicking the current sort column flips its direction, and clicking
                        // another column starts ascending. From the defaults, a first click on
                        // Date-time gives asc and a click on User gives asc on column 1.
                        if (column == sortColumn)
                        {
                            if (sortDirection.equals("asc"))
                                sortDirection = "desc";
                            else
                                sortDirection = "asc";
                        } else
                        {
                            sortDirection = "asc";
                        }
                        sortColumn = column;

                        // Re-runs the whole query in the new order, so the view returns to the
                        // first page.
                        find();
                    }
                }
            }
        );

        return scrollpane;         
    }


    /**
     * Both buttons start disabled, and find() enables them once it knows whether more pages exist.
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
                        navigateBack.setCursor
                            (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                        // Re-queries and loads the page before the current one. The model does
                        // nothing when the current page already starts at row 1.
                        accrualStatusHistoryModel.previousRecordSet();

                        navigateBack.setCursor(Cursor.getDefaultCursor());

                        // fireTableChanged(null) inside the model rebuilds the table's columns, so
                        // widths and renderers must be applied again after every page change.
                        setColumnSizes();
                        setColumnCells();

                        accrualStatusHistoryTable.addRowSelectionInterval(0, 0);
                        accrualStatusHistoryTable.requestFocus();

                        // Back is enabled unless the page starts at row 1. Forward is enabled
                        // unless the model found no row beyond this page.
                        if (accrualStatusHistoryModel.getFirstRecordSetRow() == 1)
                            navigateBack.setEnabled(false);
                        else
                            navigateBack.setEnabled(true);

                        if (accrualStatusHistoryModel.getEndOfRecords())
                            navigateForward.setEnabled(false);
                        else
                            navigateForward.setEnabled(true);
                    }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(parentFrame,
                                                  e.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        );

        navigateForward.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                    {
                        navigateForward.setCursor
                            (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                        // Skips the rows already shown and loads up to 200 more. The call is
                        // ignored once the end has been reached.
                        accrualStatusHistoryModel.nextRecordSet();

                        navigateForward.setCursor(Cursor.getDefaultCursor());

                        setColumnSizes();
                        setColumnCells();

                        accrualStatusHistoryTable.addRowSelectionInterval(0, 0);
                        accrualStatusHistoryTable.requestFocus();

                        if (accrualStatusHistoryModel.getFirstRecordSetRow() == 1)
                            navigateBack.setEnabled(false);
                        else
                            navigateBack.setEnabled(true);

                        if (accrualStatusHistoryModel.getEndOfRecords())
                            navigateForward.setEnabled(false);
                        else
                            navigateForward.setEnabled(true);
                     }
                catch (Exception e)
                     {
                         JOptionPane.showMessageDialog(parentFrame,
                                                       e.getMessage(),
                                                       "Error",
                                                       JOptionPane.ERROR_MESSAGE);
                     }
             }
        }
        );

        // The label sits on the left and the two buttons on the right, in a one-row, two-column
        // grid.
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }


    /**
     * Preferred widths in pixels for the three model columns. They must be reapplied after each
     * model change, because the columns are rebuilt then.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;

        column = accrualStatusHistoryTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(120); //date-time

        column = accrualStatusHistoryTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(100); //user name

        column = accrualStatusHistoryTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(150); //status
    }


    /**
     * Centres the header and cell text and gives each column its own tooltip. New renderers are
     * created on every call because the rebuilt columns have none.
     */
    private void setColumnCells()
    {
        TableCellRenderer headerRenderer =
                accrualStatusHistoryTable.getTableHeader().getDefaultRenderer();

        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
               ((DefaultTableCellRenderer)headerRenderer).setToolTipText
                   ("History of Changes");
               ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment
                   (JLabel.CENTER);
        }

        MyDefaultCellRenderer renderer;

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Date-time of change");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        accrualStatusHistoryTable.getColumnModel().getColumn
            (0).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("User who made the change");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        accrualStatusHistoryTable.getColumnModel().getColumn
            (1).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("New status");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        accrualStatusHistoryTable.getColumnModel().getColumn
            (2).setCellRenderer(renderer);
    }


    /**
     * Called by createDialog after the table and navigation panel exist; it has no body.
     */
    public void init()
    {
    }


    /**
     * Empties the table and hides the paging controls, leaving accrualID and the sort settings as
     * they are.
     */
    public void clear()
    {
        accrualStatusHistoryModel.clear();

        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);

    }


    /**
     * Public entry point: records which accrual to show, then loads its first page with the
     * current sort.
     */
    public void find(long accrualID)
    {
        this.accrualID = accrualID;

        find();
    }


    /**
     * Runs the count and page queries while showing wait cursors on the frame, the dialog and the
     * header. It then either shows the paging controls or, when no rows came back, hides them and
     * posts a status message.
     */
    private void find()
    {
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        accrualStatusHistoryTable.getTableHeader()
            .setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
            {
                // A failure in the page query happens after the model has replaced its rows, so
                // the table is left empty and the no-rows branch below runs.
                accrualStatusHistoryModel.executeQuery();
            }
        catch (Exception e)
            {
                JOptionPane.showMessageDialog(parentFrame,
                                              e.getMessage(),
                                              "Error",
                                              JOptionPane.ERROR_MESSAGE);
            }

        setColumnSizes();
        setColumnCells();

        if (accrualStatusHistoryModel.getRowCount() < 1)
        {
            accrualStatusHistoryModel.clear();

            accrualStatusHistoryModel.clear();
            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            accrualStatusHistoryTable.addRowSelectionInterval(0, 0);
            accrualStatusHistoryTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // The first page always begins at row 1, so back starts disabled, and forward is
            // enabled only if more rows exist.
            navigateBack.setEnabled(false);

            if (!accrualStatusHistoryModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }

        parentFrame.setCursor(Cursor.getDefaultCursor());
        dialog.setCursor(Cursor.getDefaultCursor());
        accrualStatusHistoryTable.getTableHeader()
            .setCursor(Cursor.getDefaultCursor());

        // Packs the dialog again so it fits the new label text and table contents.
        dialog.pack();
    }


//------------------------------------------------------------------------------


    class AccrualStatusHistoryModel extends AbstractTableModel
    {
        /**
         * SQL text built by executeQuery and reused unchanged by every page change until
         * executeQuery runs again.
         */
        String query;
        String countQuery;
        /**
         * A single shared cursor: each query replaces it, and it is closed after reading.
         */
        ResultSet resultSet;

        String[] columnNames 
                = {"Date-time", "User", "Status"};

	/**
	 * Kept in parallel: keys.elementAt(i) is the tblAccrualStatusHistory.ID of rows.elementAt(i).
	 * Each page load replaces both vectors rather than clearing them.
	 */
	Vector<Vector<Object>> rows = new Vector<>();
        Vector<Integer> keys = new Vector<>();

        /**
         * firstRecordSetRow and lastRecordSetRow are the 1-based numbers of the first and last
         * rows on the current page, and lastRecordSetRow is 0 before any load. numRecords is the
         * total from the count query, numCurrentSetRows is the size of the current page, and
         * numRecordSetRows is the page size.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 200;

        public AccrualStatusHistoryModel()
        {}

        /**
         * Builds both SQL strings from accrualID and the outer sort state, fetches the total,
         * resets the paging counters and loads page one. A failed count is only shown to the user,
         * so loading goes ahead with the old numRecords. A failed page query is thrown on to
         * find().
         */
        public void executeQuery() throws Exception
        {
            query =
                " select tblAccrualStatusHistory.ID," +
                "\t     tblAccrualStatusHistory.ChangeDateTime," +
                "\t     tblAccrualStatusHistory.ChangedByUserID," +
                "\t     tblUser.UserName," +
                "\t     tblAccrualStatusHistory.Status " +
                "from   tblAccrualStatusHistory " +
                "left join tblUser on " +
                "    tblUser.UserID = tblAccrualStatusHistory.ChangedByUserID " +
                "where  tblAccrualStatusHistory.AccrualID = " + accrualID;

            countQuery =
                " select count(*) " +
                "from   tblAccrualStatusHistory " +
                "left join tblUser on " +
                "    tblUser.UserID = tblAccrualStatusHistory.ChangedByUserID " +
                "where  tblAccrualStatusHistory.AccrualID = " + accrualID;

            // At most one of these branches appends an order by, and the header listener only ever
            // sets 0, 1 or 2.
            if (sortColumn == 0) //ChangeDateTime
                query += " order by tblAccrualStatusHistory.ChangeDateTime "
                            + sortDirection;

            if (sortColumn == 1) //ChangedBy
                query += " order by tblUser.UserName "
                            + sortDirection;

            if (sortColumn == 2) //Status
                query += " order by tblAccrualStatusHistory.Status "
                            + sortDirection;

	    /******************************************************
	    ** We start by getting the total number of rows first
	    *******************************************************/
	    try
	    {
		getNumRecords();
	    }
	    catch (Exception ex)
	    {
            JOptionPane.showMessageDialog(parentFrame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
	    }

	    // Resetting these makes nextRecordSet read from the first row without skipping any, and
	    // clears a previous end-of-records state.
	    firstRecordSetRow = 1;
	    lastRecordSetRow = 0;
	    endOfRecords = false;

	    try
	    {
		nextRecordSet();
	    } catch (Exception e)
	    {
		throw e;
	    }

        }

        /**
         * Reads the single count(*) value into numRecords. If the query returns no row, numRecords
         * keeps its previous value. SQL errors are rethrown with their SQL state and vendor error
         * code.
         */
        public void getNumRecords() throws Exception
        {
            try
            {
                resultSet = Params.db_statement
                                        .executeQuery(countQuery);

                if (resultSet.next())
                {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

	/**
	 * Re-runs the full query and moves the cursor past the lastRecordSetRow rows already shown.
	 * The loop leaves firstRecordSetRow at lastRecordSetRow + 1, the number of the first new row.
	 * With 450 records, the third call skips 400 rows, sets firstRecordSetRow to 401 and loads 50
	 * rows, ending at row 450 with endOfRecords set.
	 */
	public void nextRecordSet() throws Exception
	{
	    // Past the end nothing is reloaded, so the current page stays on screen.
	    if (endOfRecords) return;

	    rows = new Vector<>();
            keys = new Vector<>();

	    try
	    {
		resultSet = Params.db_statement.executeQuery(query);
	    }
	    catch (SQLException ex)
	    {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }

	    // skip the rows already shown in earlier record sets
	    if (lastRecordSetRow > 0)
	    {
		firstRecordSetRow = 1;
		while (firstRecordSetRow <= lastRecordSetRow)
		{
		    resultSet.next();
		    firstRecordSetRow++;
		}
	    }

	    try
	    {
		loadRecordSet();
	    } catch (Exception e)
	    {
		throw e;
	    }

	    resultSet.close();

	}


	/**
	 * Re-runs the query and skips to the page before the current one. The number of rows to skip
	 * is lastRecordSetRow minus the current page size minus one full page. On the last page of 450
	 * records (rows 401-450), that is 450 - (50 + 200) = 200, so rows 201-400 are loaded and
	 * lastRecordSetRow goes from 200 back up to 400.
	 */
	public void previousRecordSet() throws Exception
	{
	    if (firstRecordSetRow == 1) return;

	    rows = new Vector<>();
            keys = new Vector<>();


	    try
	    {
		resultSet = Params.db_statement.executeQuery(query);
	    }
	    catch (SQLException ex)
	    {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }

	    // skip the rows that come before the previous record set
	    if (firstRecordSetRow > 1)
	    {
		// Moving back means a later page exists again, so forward paging must be allowed once
		// more.
		endOfRecords = false;

		firstRecordSetRow = 1;
		while (firstRecordSetRow <=
                       lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
		{
		    resultSet.next();
		    firstRecordSetRow++;
		}

		lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
	    }

	    try
	    {
		loadRecordSet();
	    }
	    catch (Exception e)
	    {
		throw e;
	    }

	    resultSet.close();
	}

	/**
	 * Reads from the current cursor position into the fresh vectors. Each timestamp is formatted
	 * through one reused LightDateTimeField set up with the display and database formats from
	 * Params. Afterwards the method notifies the table and rewrites the page label.
	 */
	private void loadRecordSet() throws Exception
	{
            LightDateTimeField changeDateTime = new LightDateTimeField();
            changeDateTime.setDisplayFormat(Params.dateTimeFormat,
                Params.dateDelimiter,
                Params.timeDelimiter,
                Params.dateTimeDBFormat);
            
            String userID;
            String userName;
            int statusID;
                    
	    numCurrentSetRows = 0;

	    // Reads at most numRecordSetRows rows. lastRecordSetRow goes up by one per row, so it
	    // remains the 1-based number of the last row shown. endOfRecords is set when next()
	    // runs out of rows; after a full page one more next() checks whether any rows remain.
	    for (int row = 0; row < numRecordSetRows; row++)
	    {
                if (!resultSet.next())
                {
                    endOfRecords = true;
                    break;
                }
                
                int ID = resultSet.getInt(1);
                changeDateTime.setDateTime(resultSet.getTimestamp(2));
                userID = resultSet.getString(3);
                userName = resultSet.getString(4);
                statusID = resultSet.getInt(5);
                
                // The user ID is trimmed too, because it is shown in place of the name when the
                // join found no user or the name is blank.
                if (userID != null)
                    userID = userID.trim();
                
                if (userName != null)
                    userName = userName.trim();
                
                if (userName == null || userName.equals(""))
                    userName = userID;

                Vector<Object> newRow = new Vector<>();
                newRow.addElement(changeDateTime.getText());
                newRow.addElement(userName);
                // The status is stored as an integer and is shown as the text at that index in
                // Accrual.accrualStatus.
                newRow.addElement(Accrual.accrualStatus[statusID]);
                rows.addElement(newRow);
                keys.addElement(new Integer(ID));

                numCurrentSetRows++;
                lastRecordSetRow++;
            }

            // This extra next() uses up a row, which is harmless because the result set is closed
            // right after and every page runs a new query.
            if (!endOfRecords && !resultSet.next())
                endOfRecords = true;

            try
	    {
		// A null event makes JTable treat this as a structure change and rebuild its columns,
		// which is why callers reapply widths and renderers afterwards.
		fireTableChanged(null);
	    } catch (Exception e)
	    {
	    }

            // On the second page of 450 records this reads "Records 201 to 400 [of 450]", because
            // getNumRecordSetRows returns the total count rather than the page size.
            navigateLabel.setText("Records " 
                                  + getFirstRecordSetRow()
                                  + " to " + getLastRecordSetRow()
                                  + " [of " + getNumRecordSetRows() + "]");
	}


	/**
	 * Drops all rows and keys but leaves the paging counters and endOfRecords unchanged.
	 */
	public void clear()
	{
	    rows = new Vector<>();
            keys = new Vector<>();


	    try
	    {
		fireTableChanged(null);
	    } catch (Exception e)
	    {
	    }
	}


	public int getFirstRecordSetRow()
	{
            return firstRecordSetRow;
	}

	public int getLastRecordSetRow()
	{
            return lastRecordSetRow;
	}


	public int getNumCurrentSetRows()
	{
	    return numCurrentSetRows;
	}


	/**
	 * Returns numRecords, the total row count from the count query.
	 */
	public int getNumRecordSetRows()
	{
	    return numRecords;
	}

	public boolean getEndOfRecords()
	{
	    return endOfRecords;
	}


        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
    	    return rows.size();
        }


        public String getColumnName(int column)
        {
            if (columnNames[column] != null)
		return columnNames[column];
	    else
		return "";
        }


        /**
         * All three columns hold preformatted text, so every known column reports String.
         */
        public Class getColumnClass (int column)
        {
            if (column == 0) return String.class;
            if (column == 1) return String.class;
            if (column == 2) return String.class;
	    
            return Object.class;
        }


        public boolean isCellEditable(int row, int column)
        {
           return false;
        }

        /**
         * Returns the tblAccrualStatusHistory.ID stored in parallel with the row at aRow.
         */
        public Integer getKeyValueAt(int aRow)
        {
            return keys.elementAt(aRow);
        }

        public void setKeyValueAt(Integer value, int row)
        {
            keys.setElementAt(value, row);
        }

	public Object getValueAt(int aRow, int aColumn)
	{
	    Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
	}

        /**
         * Replaces one cell in the in-memory row and notifies the table. Because isCellEditable
         * returns false, table editing never reaches this method.
         */
        public void setValueAt(Object value, int row, int column)
        {
	    Vector<Object> dataRow = rows.elementAt(row);
	    dataRow.setElementAt(value, column);

            fireTableCellUpdated(row, column);
        }
    }
}
