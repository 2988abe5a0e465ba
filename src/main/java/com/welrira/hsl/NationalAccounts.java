/*
 * Shows national accounts in a three-column Swing table that is filled from the database one page
 * of up to 200 rows at a time. The inner table model builds a select with the panel's optional
 * filter and sort, counts the matching rows, and loads pages by re-running the query and skipping
 * rows already passed. Clicking a header sets sortColumn and sortDirection and re-runs the search;
 * the back and forward buttons page through the results. Double-click or Enter opens a details
 * dialog for a row, and that dialog calls back into nationalAccountAdded, nationalAccountSaved,
 * previousRecord and nextRecord to keep the table in step. whereClause, sortColumn and
 * sortDirection are shared state that the model reads each time it builds its query.
 */
package com.welrira.hsl;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Panel holding the results table and its paging bar. It also acts as a KeyListener whose keyTyped
 * sends Enter to Params.navigation.actionFind.
 */
class NationalAccounts extends javax.swing.JPanel implements java.awt.event.KeyListener
    {
    /**
     * Created in field initializers so the table and scroll pane exist before the constructor's
     * resultsTable call configures them.
     */
    private NationalAccountsModel nationalAccountsModel = new NationalAccountsModel();
    private javax.swing.JTable nationalAccountsTable = new javax.swing.JTable( nationalAccountsModel );
    private javax.swing.JScrollPane nationalAccountsTableScrollPane = new javax.swing.JScrollPane( nationalAccountsTable );

    private javax.swing.JButton navigateBack;
    private javax.swing.JButton navigateForward;
    /**
     * Text is set by the model's loadRecordSet after every page load, in the form "Records first
     * to last [of total]".
     */
    private javax.swing.JLabel navigateLabel = new javax.swing.JLabel();

    /**
     * Created on the first find call and reused afterwards, so later searches reopen the same
     * dialog instance.
     */
    private NationalAccountSearchDetails nationalAccountSearchDetails;

    /**
     * Appended verbatim right after the join text, with no separator, so it must supply its own
     * leading space and keyword. Null means no filter; it stays in force for sort clicks and
     * paging until clear or a new search replaces it.
     */
    private java.lang.String whereClause = null;
    /**
     * Model column index 0 to 2, which executeQuery maps to an order-by on name, trading name or
     * user name. Any other value adds no order by.
     */
    private int sortColumn = 0;
    /**
     * Either "asc" or "desc", appended verbatim to the order by clause.
     */
    private java.lang.String sortDirection = "asc";
    private java.awt.event.KeyEvent lastKeyEvent;

    /**
     * Kept up to date by the selection listener. It is -1 when the selection is empty, because
     * getMinSelectionIndex returns -1 in that case.
     */
    private int selectedRow = 0;
    /**
     * Holds selectedRow as it was before the most recent selection change. The Enter handler
     * relies on it.
     */
    private int previousSelectedRow = 0;

    /**
     * resultsTable must run before the panel is laid out, because it sets the viewport size the
     * scroll pane reports. The table stays empty until init runs the first search.
     */
    NationalAccounts()
        {
        resultsTable();

        javax.swing.JPanel navigationPanel = setupNavigationPanel();
        setLayout( new java.awt.BorderLayout( 0, 10 ) );
        add( nationalAccountsTableScrollPane, java.awt.BorderLayout.CENTER );
        add( navigationPanel, java.awt.BorderLayout.SOUTH );
        setBorder( new javax.swing.border.EmptyBorder( 10, 5, 5, 5 ) );
        }

    /**
     * Reapplies widths and renderers, then installs four listeners: header clicks for sorting,
     * selection tracking, double-click to open details, and Enter to open details.
     */
    private void resultsTable()
        {
        // Set table properties
        nationalAccountsTable.setPreferredScrollableViewportSize( new Dimension( 600, 165 ) );
        nationalAccountsTableScrollPane.setPreferredSize( new Dimension( 610, 220 ) );

        setColumnSizes();
        setColumnCells();

        nationalAccountsTable.setShowHorizontalLines( false );

        JTableHeader th = nationalAccountsTable.getTableHeader();

        th.addMouseListener( new java.awt.event.MouseAdapter()
            {
            public void mouseClicked( java.awt.event.MouseEvent e )
                {
                javax.swing.table.TableColumnModel columnModel = nationalAccountsTable.getColumnModel();
                // getColumnIndexAtX returns -1 outside every column, and converting -1 to a model
                // index keeps it -1. The view index is converted to a model index because columns
                // can be dragged into a new order.
                int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
                int column = nationalAccountsTable.convertColumnIndexToModel( viewColumn );

                // Sort by the clicked column, toggling direction on repeated clicks
                if( ( e.getClickCount() == 1 ) && ( column != -1 ) )
                    {
                    // Clicking Name twice gives asc and then desc. Clicking Head Office next
                    // resets to asc on column 1.
                    if( column == sortColumn )
                        {
                        if( sortDirection.equals( "asc" ) )
                            {
                            sortDirection = "desc";
                            }
                        else
                            {
                            sortDirection = "asc";
                            }
                        }
                    else
                        {
                        sortDirection = "asc";
                        }
                    sortColumn = column;
                    // Re-runs the whole query with the current whereClause, so the result always
                    // restarts at record 1.
                    nationalAccountSearch();
                    }
                }
            } );

        // Store current and previous row selection
        nationalAccountsTable.getSelectionModel().addListSelectionListener( new javax.swing.event.ListSelectionListener()
            {
            public void valueChanged( javax.swing.event.ListSelectionEvent e )
                {
                // Fires on every selection change, including intermediate adjusting events, so
                // previousSelectedRow can end up equal to selectedRow after a drag.
                previousSelectedRow = selectedRow;
                selectedRow = ( ( javax.swing.ListSelectionModel ) e.getSource() ).getMinSelectionIndex();
                }
            } );

        nationalAccountsTable.addMouseListener( new java.awt.event.MouseAdapter()
            {
            public void mouseClicked( java.awt.event.MouseEvent e )
                {
                // The first click of a double-click has already selected the row, so selectedRow
                // points at the clicked record.
                if( e.getClickCount() == 2 )
                    {
                    try
                        {
                        nationalAccountsTable.setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );
                        nationalAccountDetails( selectedRow );
                        nationalAccountsTable.setCursor( java.awt.Cursor.getDefaultCursor() );
                        }
                    catch( Exception ex )
                        {
                        javax.swing.JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
                        }
                    }
                }
            } );
        nationalAccountsTable.addKeyListener( new java.awt.event.KeyAdapter()
            {
            public void keyTyped( java.awt.event.KeyEvent ke )
                {
                // if ENTER key pressed
                if( ke.getKeyChar() == java.awt.event.KeyEvent.VK_ENTER )
                    {
                    try
                        {
                        nationalAccountsTable.setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );
                        nationalAccountDetails( previousSelectedRow );
                        nationalAccountsTable.setCursor( java.awt.Cursor.getDefaultCursor() );
                        }
                    catch( Exception ex )
                        {
                        javax.swing.JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
                        }
                    }
                }
            } );
        }

    /**
     * Both buttons start disabled and hidden state is left to nationalAccountSearch, which shows
     * and enables them once rows exist.
     */
    private javax.swing.JPanel setupNavigationPanel()
        {

        // Navigation buttons

        navigateBack = new javax.swing.JButton( Images.backIcon );
        navigateForward = new javax.swing.JButton( Images.forwardIcon );

        navigateBack.setToolTipText( "Previous group of records" );
        navigateForward.setToolTipText( "Next group of records" );

        navigateBack.setPreferredSize( new java.awt.Dimension( 22, 22 ) );
        navigateForward.setPreferredSize( new java.awt.Dimension( 22, 22 ) );

        navigateBack.setEnabled( false );
        navigateForward.setEnabled( false );

        navigateLabel.setFont( navigateLabel.getFont().deriveFont( java.awt.Font.PLAIN ) );
        navigateLabel.setForeground( Color.black );

        // Loads the previous page and then recomputes both buttons. Back is disabled when the page
        // starts at record 1, and forward is disabled when the last page is reached.
        navigateBack.addActionListener( new java.awt.event.ActionListener()
            {
            public void actionPerformed( java.awt.event.ActionEvent ae )
                {
                try
                    {
                    navigateBack.setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );

                    nationalAccountsModel.previousRecordSet();

                    navigateBack.setCursor( java.awt.Cursor.getDefaultCursor() );

                    // loadRecordSet fires a full table change, which makes JTable rebuild its
                    // columns. Widths and renderers therefore have to be set again after each page
                    // load.
                    setColumnSizes();
                    setColumnCells();

                    // Selects the first row of the new page and focuses the table so the keyboard
                    // can be used at once.
                    nationalAccountsTable.addRowSelectionInterval( 0, 0 );
                    nationalAccountsTable.requestFocus();

                    // After the forward handler runs, firstRecordSetRow is one past the previous
                    // page's last row. For example, going from 1–200 to the next page gives 201.
                    if( nationalAccountsModel.getFirstRecordSetRow() == 1 )
                        {
                        navigateBack.setEnabled( false );
                        }
                    else
                        {
                        navigateBack.setEnabled( true );
                        }

                    if( nationalAccountsModel.getEndOfRecords() )
                        {
                        navigateForward.setEnabled( false );
                        }
                    else
                        {
                        navigateForward.setEnabled( true );
                        }
                    }
                catch( Exception e )
                    {
                    javax.swing.JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
                    }
                }
            } );

        navigateForward.addActionListener( new java.awt.event.ActionListener()
            {
            public void actionPerformed( java.awt.event.ActionEvent ae )
                {
                try
                    {
                    navigateForward.setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );

                    // On the first forward press from records 1–200, the model skips 200 rows and
                    // loads 201–400.
                    nationalAccountsModel.nextRecordSet();

                    navigateForward.setCursor( java.awt.Cursor.getDefaultCursor() );

                    setColumnSizes();
                    setColumnCells();

                    nationalAccountsTable.addRowSelectionInterval( 0, 0 );
                    nationalAccountsTable.requestFocus();

                    if( nationalAccountsModel.getFirstRecordSetRow() == 1 )
                        {
                        navigateBack.setEnabled( false );
                        }
                    else
                        {
                        navigateBack.setEnabled( true );
                        }

                    if( nationalAccountsModel.getEndOfRecords() )
                        {
                        navigateForward.setEnabled( false );
                        }
                    else
                        {
                        navigateForward.setEnabled( true );
                        }
                    }
                catch( Exception e )
                    {
                    javax.swing.JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
                    }
                }
            } );

        // The label sits left-aligned and the buttons right-aligned, each in its own flow panel.
        // The two-column GridLayout splits the bar into equal halves.
        javax.swing.JPanel navLabelPanel = new javax.swing.JPanel();

        navLabelPanel.setLayout( new java.awt.FlowLayout( java.awt.FlowLayout.LEFT, 0, 0 ) );

        navLabelPanel.add( navigateLabel );

        javax.swing.JPanel navButtonPanel = new javax.swing.JPanel();

        navButtonPanel.setLayout( new java.awt.FlowLayout( java.awt.FlowLayout.RIGHT, 0, 0 ) );

        navButtonPanel.add( navigateBack );
        navButtonPanel.add( navigateForward );

        javax.swing.JPanel navPanel = new javax.swing.JPanel();

        navPanel.setLayout( new GridLayout( 0, 2, 0, 0 ) );

        navPanel.add( navLabelPanel );
        navPanel.add( navButtonPanel );

        return navPanel;
        }

    /**
     * Preferred widths are 200, 300 and 100 for name, head office and manager. Because the JTable
     * recreates its column objects whenever the model fires a null change event, this must run
     * after every load.
     */
    private void setColumnSizes()
        {
        // Set the column sizes
        javax.swing.table.TableColumn column = null;

        column = nationalAccountsTable.getColumnModel().getColumn( 0 );
        column.setPreferredWidth( 200 );

        column = nationalAccountsTable.getColumnModel().getColumn( 1 );
        column.setPreferredWidth( 300 );

        column = nationalAccountsTable.getColumnModel().getColumn( 2 );
        column.setPreferredWidth( 100 );
        }

    private void setColumnCells()
        {
        // The header renderer is shared by all columns. The instanceof check guards the cast in
        // case the look and feel supplies another renderer class.
        TableCellRenderer headerRenderer = nationalAccountsTable.getTableHeader().getDefaultRenderer();

        if( headerRenderer instanceof DefaultTableCellRenderer )
            {
            ( ( DefaultTableCellRenderer ) headerRenderer ).setToolTipText( "National Accounts" );
            ( ( DefaultTableCellRenderer ) headerRenderer ).setHorizontalAlignment( SwingConstants.CENTER );
            }

        // Each column gets its own renderer instance because each one carries a different tooltip.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

        renderer.setToolTipText( "National account name" );
        renderer.setHorizontalAlignment( SwingConstants.LEFT );
        nationalAccountsTable.getColumnModel().getColumn( 0 ).setCellRenderer( renderer );

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText( "Head office" );
        renderer.setHorizontalAlignment( SwingConstants.LEFT );
        nationalAccountsTable.getColumnModel().getColumn( 1 ).setCellRenderer( renderer );

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText( "Account manager" );
        renderer.setHorizontalAlignment( SwingConstants.LEFT );
        nationalAccountsTable.getColumnModel().getColumn( 2 ).setCellRenderer( renderer );
        }

    /**
     * Moves the viewport so the row's cell rectangle at column 0 starts at the top-left of the
     * visible area, then repaints the whole frame.
     */
    private void scrollRowToVisible( int row )
        {
        JViewport viewport = nationalAccountsTableScrollPane.getViewport();

        Rectangle rect = nationalAccountsTable.getCellRect( row, 0, true );

        viewport.setViewPosition( rect.getLocation() );
        Params.frame.repaint();
        }

    /**
     * A row of -1 (empty selection) is clamped to 0. The record ID is read from the hidden key
     * vector, not from the visible cells. On an empty table the key lookup throws, and the caller
     * shows the message.
     */
    private void nationalAccountDetails( int rowID ) throws Exception
        {
        if( rowID < 0 )
            {
            rowID = 0;
            }
        long nationalAccountID = ( ( Long ) nationalAccountsModel.getKeyValueAt( rowID, 0 ) ).longValue();

        boolean enablePrevious = true;
        boolean enableNext = true;

        // Previous and next are limited to the loaded page, not the whole result. On a 200-row
        // page, row 0 disables previous and row 199 disables next.
        if( rowID == 0 )
            {
            enablePrevious = false;
            }

        if( rowID == nationalAccountsModel.getRowCount() - 1 )
            {
            enableNext = false;
            }

        try
            {
            // A new details dialog is built for each open and is given this panel for its
            // callbacks.
            NationalAccountDetails nationalAccountDetails = new NationalAccountDetails( this );

            nationalAccountDetails.find( rowID, nationalAccountID, enablePrevious, enableNext );
            }
        catch( Exception e )
            {
            throw e;
            }
        }

    /**
     * Inserts the new row just below the current selection, or at row 0 when nothing is selected;
     * for example, with row 4 selected the new row goes in at 5. It returns that index so later
     * callbacks can address the same row. The paging counters are not changed.
     */
    public Integer nationalAccountAdded( Long nationalAccountID, String nationalAccountName, String headOffice, String accountManager ) throws Exception
        {
        int rowId = 0;

        if( nationalAccountsTable.getSelectedRowCount() > 0 )
            {
            rowId = nationalAccountsTable.getSelectedRow();
            rowId++;
            }

        nationalAccountsModel.addRow( rowId );

        // addRow fires a full change, so the columns must be reset before the values are written.
        setColumnSizes();
        setColumnCells();

        // The key is stored first and fires no event; each setValueAt then fires a single-cell
        // update.
        nationalAccountsModel.setKeyValueAt( nationalAccountID, rowId, 0 );
        nationalAccountsModel.setValueAt( nationalAccountName, rowId, 0 );
        nationalAccountsModel.setValueAt( headOffice, rowId, 1 );
        nationalAccountsModel.setValueAt( accountManager, rowId, 2 );

        nationalAccountsTable.addRowSelectionInterval( rowId, rowId );

        scrollRowToVisible( rowId );

        save();

        return new Integer( rowId );
        }

    /**
     * rowId is a position in the current page, so it must still refer to the same record. Deleting
     * rows or paging after the add would shift it. Only the display cells are rewritten; the key
     * is left unchanged.
     */
    public void nationalAccountSaved( Integer rowId, Long nationalAccountID, String nationalAccountName, String headOffice, String accountManager ) throws Exception
        {
        nationalAccountsModel.setValueAt( nationalAccountName, rowId.intValue(), 0 );
        nationalAccountsModel.setValueAt( headOffice, rowId.intValue(), 1 );
        nationalAccountsModel.setValueAt( accountManager, rowId.intValue(), 2 );

        save();
        }

    /**
     * Moves the selection up one row and reloads the given dialog with that record. Next is passed
     * as enabled because the row the dialog came from lies below. rowIdParam must be at least 1,
     * otherwise selecting row -1 throws.
     */
    public void previousRecord( NationalAccountDetails details, Integer rowIdParam ) throws Exception
        {
        int rowId = rowIdParam.intValue() - 1;

        nationalAccountsTable.clearSelection();
        nationalAccountsTable.addRowSelectionInterval( rowId, rowId );

        long nationalAccountID = ( ( Long ) nationalAccountsModel.getKeyValueAt( rowId, 0 ) ).longValue();

        boolean enablePrevious = true;

        if( rowId == 0 )
            {
            enablePrevious = false;
            }

        details.find( rowId, nationalAccountID, enablePrevious, true );
        }

    /**
     * The mirror of previousRecord. rowIdParam must be below the last row of the page, and
     * previous is passed as enabled because a row exists above.
     */
    public void nextRecord( NationalAccountDetails details, Integer rowIdParam ) throws Exception
        {
        int rowId = rowIdParam.intValue() + 1;

        nationalAccountsTable.clearSelection();
        nationalAccountsTable.addRowSelectionInterval( rowId, rowId );

        long nationalAccountID = ( ( Long ) nationalAccountsModel.getKeyValueAt( rowId, 0 ) ).longValue();

        boolean enableNext = true;

        if( rowId == nationalAccountsModel.getRowCount() - 1 )
            {
            enableNext = false;
            }

        details.find( rowId, nationalAccountID, true, enableNext );
        }

    /**
     * Empty, as required by the KeyListener interface; only keyTyped reacts.
     */
    public void keyPressed( java.awt.event.KeyEvent ke )
        {
        }


    public void keyReleased( java.awt.event.KeyEvent ke )
        {
        }

    /**
     * Typing Enter, delivered to this panel, starts the navigation's find action.
     */
    public void keyTyped( java.awt.event.KeyEvent ke )
        {
        // if ENTER key pressed
        if( ke.getKeyChar() == java.awt.event.KeyEvent.VK_ENTER )
            {
            Params.navigation.actionFind();
            }
        }

    /**
     * Runs the first search using the current filter (null at start) and the default sort on name
     * ascending.
     */
    public void init()
        {
        nationalAccountSearch();
        }

    public void clearFilter()
        {
        }

    /************************************************************************** */
    /* Toolbar interface */

    /** *** **** **** **** **** **** **** **** **** **** **** **** **** *** ****/
    /* clear - clear screen */
    public void clear()
        {
        // Dropping the filter here means the next search without a where clause lists every
        // account. The paging buttons and label are hidden until a search finds rows.
        whereClause = null;

        // Clear the model
        nationalAccountsModel.clear();

        // reset table
        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible( false );
        navigateForward.setVisible( false );
        navigateLabel.setVisible( false );
        }

    /** *** **** **** **** **** **** **** **** **** **** **** **** **** *** ****/
    /* find - find database entries */
    public void find()
        {
        if( nationalAccountSearchDetails == null )
            {
            nationalAccountSearchDetails = new NationalAccountSearchDetails( this );
            }
        nationalAccountSearchDetails.show();
        }

    /**
     * Stores the filter so that later sort clicks and paging reuse it, then runs the search from
     * record 1.
     */
    public void nationalAccountSearch( String whereClause )
        {
        this.whereClause = whereClause;

        nationalAccountSearch();
        }

    /**
     * Shows a wait cursor on the frame, the panel and the header while the query runs. A query
     * error is shown in a dialog, and the table is still reset afterwards.
     */
    public void nationalAccountSearch()
        {
        Params.frame.setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );

        setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );
        nationalAccountsTable.getTableHeader().setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );

        // Execute national account search
        try
            {
            nationalAccountsModel.executeQuery();
            }
        catch( Exception e )
            {
            javax.swing.JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
            }

        // reset table
        setColumnSizes();
        setColumnCells();

        // With no rows, the paging bar is hidden and a status message is shown. Otherwise the
        // first row is selected, back is disabled because the first page is showing, and forward
        // is enabled when more records remain.
        if( ( nationalAccountsModel.getRowCount() ) < 1 )
            {
            nationalAccountsModel.clear();

            nationalAccountsModel.clear();

            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible( false );
            navigateForward.setVisible( false );
            navigateLabel.setVisible( false );

            Params.navigation.setStatus( "No matching entries found" );
            }
        else
            {
            nationalAccountsTable.addRowSelectionInterval( 0, 0 );
            nationalAccountsTable.requestFocus();

            navigateBack.setVisible( true );
            navigateForward.setVisible( true );
            navigateLabel.setVisible( true );

            navigateBack.setEnabled( false );
            if( !nationalAccountsModel.getEndOfRecords() )
                {
                navigateForward.setEnabled( true );
                }
            }

        Params.frame.setCursor( java.awt.Cursor.getDefaultCursor() );

        setCursor( java.awt.Cursor.getDefaultCursor() );
        nationalAccountsTable.getTableHeader().setCursor( java.awt.Cursor.getDefaultCursor() );
        }

    /** *** **** **** **** **** **** **** **** **** **** **** **** **** *** ****/
    /* add - add a new database entry */
    public void add()
        {
        // Commits any cell edit in progress before the details dialog opens.
        if( nationalAccountsTable.isEditing() )
            {
            ( ( javax.swing.DefaultCellEditor ) nationalAccountsTable.getCellEditor() ).stopCellEditing();
            }

        NationalAccountDetails nationalAccountDetails = new NationalAccountDetails( this );
        nationalAccountDetails.add();
        }

    private void editCell( final int row, final int column )
        {
        // Set focus to edit specified row and column
        EventQueue.invokeLater( new Runnable()
            {
            public void run()
                {
                nationalAccountsTable.clearSelection();
                nationalAccountsTable.addRowSelectionInterval( row, row );
                nationalAccountsTable.editCellAt( row, column );
                nationalAccountsTable.requestFocus();

                ( ( javax.swing.DefaultCellEditor ) nationalAccountsTable.getCellEditor( row, column ) ).getComponent().requestFocus();
                }
            } );
        }

    /** *** **** **** **** **** **** **** **** **** **** **** **** **** *** ****/
    /* save - save database changes */
    public void save() throws Exception
        {
        }

    /** *** **** **** **** **** **** **** **** **** **** **** **** **** *** ****/
    /* delete - delete the current database entry */
    public void delete() throws Exception
        {
        // Ends any active cell edit first so no editor is left pointing at a row that is about to
        // be removed.
        if( nationalAccountsTable.isEditing() )
            {
            ( ( javax.swing.DefaultCellEditor ) nationalAccountsTable.getCellEditor() ).stopCellEditing();
            }

        int rowId = 0;

        if( nationalAccountsTable.getSelectedRowCount() > 0 )
            {
            // Get selected rows
            rowId = nationalAccountsTable.getSelectedRow();
            // The selected indices are captured once before the loop, because each deletion clears
            // and resets the selection.
            int[] selectRows = nationalAccountsTable.getSelectedRows();
            // Deletes from the highest index down so the lower indices stay valid. For example,
            // with rows 2 and 5 selected, row 5 goes first; deleting row 2 first would shift row 5
            // to index 4.
            for( int i = nationalAccountsTable.getSelectedRowCount() - 1; i >= 0; i-- )
                {
                rowId = selectRows[ i ];

                // Update model
                try
                    {
                    nationalAccountsModel.deleteRow( rowId );
                    }
                catch( Exception e )
                    {
                    throw e;
                    }

                // Set selection to row above deleted row
                if( nationalAccountsModel.getRowCount() > 0 )
                    {
                    nationalAccountsTable.clearSelection();

                    if( rowId == 0 )
                        {
                        nationalAccountsTable.addRowSelectionInterval( 0, 0 );
                        }
                    else
                        {
                        nationalAccountsTable.addRowSelectionInterval( rowId - 1, rowId - 1 );
                        }
                    }
                }
            }
        else
            {
            throw new Exception( "No Row Selected" );
            }
        }

    public boolean modified()
        {
        return false;
        }

    /**
     * Gives keyboard focus back to this panel when a dialog closes.
     */
    public void dialogClosed()
        {
        // Return focus to parent screen
        requestFocus();
        }

    public void refreshRows() throws Exception
        {
        }

    /** *** **** **** **** **** **** **** **** **** **** **** **** **** *** ****/
    /** *** * NationalAccountsModel * **** **** **** **** **** **** **** **** **/
    class NationalAccountsModel extends AbstractTableModel
        {
        /**
         * The full select, rebuilt by executeQuery and re-executed for every page load.
         */
        String query;
        /**
         * The same joins and filter as query but with no order by, so the total matches the number
         * of rows that paging will visit.
         */
        String countQuery;
        /**
         * Shared by every query method in the model and closed after each use.
         */
        java.sql.ResultSet resultSet;
        String columnNames[] = { "Name", "Head Office", "Account Manager" };

        /**
         * Holds one Vector per row with the three display strings. keys holds a parallel
         * one-element Vector with the Long ID at the same index, so every insert or remove must
         * touch both.
         */
        Vector rows = new Vector();
        Vector keys = new Vector();

        /**
         * Set when loadRecordSet runs out of rows, and cleared by executeQuery and
         * previousRecordSet. When set, nextRecordSet does nothing.
         */
        boolean endOfRecords = false;
        /**
         * The 1-based number of the first record on the current page.
         */
        int firstRecordSetRow = 1;
        /**
         * The 1-based number of the last record loaded, or 0 before any load. Both paging
         * directions derive their skip counts from it.
         */
        int lastRecordSetRow = 0;
        /**
         * The total from the count query, shown as the "of N" in the label.
         */
        int numRecords = 0;
        /**
         * The number of rows loaded into the current page, which may be fewer than the page size
         * on the last page.
         */
        int numCurrentSetRows = 0;
        /**
         * The page size used for each load.
         */
        int numRecordSetRows = 200;

        public NationalAccountsModel()
            {
            }

        /**
         * Builds both queries, counts the matching rows, resets the paging state and loads the
         * first page. For example, sortColumn 1 with "desc" ends the query with " order by
         * tblCustomer.TradingName desc".
         */
        public void executeQuery() throws Exception
            {
            query =
                    " select tblNationalAccount.ID," +
                            "\t     tblNationalAccount.Name," +
                            "        tblCustomer.TradingName," +
                            "        tblAddress.Line1," +
                            "        tblAddress.Line2," +
                            "        tblAddress.Line3," +
                            "        tblAddress.Town," +
                            "        tblAddress.County," +
                            "        tblAddress.Postcode," +
                            "        tblAddress.Country," +
                            "        tblUser.UserName " +
                            "from   ((tblNationalAccount left join tblCustomer on" +
                            "     tblCustomer.ID = tblNationalAccount.HOCustomerID) left join tblAddress on" +
                            "     tblAddress.ID = tblCustomer.AddressID) left join tblUser on" +
                            "     tblUser.UserID = tblNationalAccount.AccountManager";

            countQuery =
                    " select count(*)" +
                            " from   ((tblNationalAccount left join tblCustomer on" +
                            "     tblCustomer.ID = tblNationalAccount.HOCustomerID) left join tblAddress on" +
                            "     tblAddress.ID = tblCustomer.AddressID) left join tblUser on" +
                            "     tblUser.UserID = tblNationalAccount.AccountManager";

            // The filter goes before the order by, and the same filter is added to the count so
            // both queries match the same rows.
            if( whereClause != null )
                {
                query += whereClause;
                countQuery += whereClause;
                }

            if( sortColumn == 0 )
                {
                query += " order by tblNationalAccount.Name " + sortDirection;
                }
            if( sortColumn == 1 )
                {
                query += " order by tblCustomer.TradingName " + sortDirection;
                }
            if( sortColumn == 2 )
                {
                query += " order by tblUser.UserName " + sortDirection;
                }

            // A count failure is shown but does not stop paging; numRecords then keeps its
            // previous value.
            try
                {
                getNumRecords();
                }
            catch( Exception ex )
                {
                javax.swing.JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
                }

            // Paging is reset so nextRecordSet starts at record 1 and does not return early from
            // an earlier end-of-records.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            try
                {
                nextRecordSet();
                }
            catch( Exception e )
                {
                throw e;
                }
            }

        /**
         * Reads the single count value into numRecords. If the query returns no row, numRecords is
         * left unchanged. An SQLException is rethrown with its SQL state and vendor error code.
         */
        public void getNumRecords() throws Exception
            {
            try
                {
                resultSet = Params.db_statement.executeQuery( countQuery );

                // count records
                if( resultSet.next() )
                    {
                    numRecords = resultSet.getInt( 1 );
                    }

                resultSet.close();
                }
            catch( java.sql.SQLException ex )
                {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
                }
            }

        /**
         * Re-executes the query and moves past every record already shown, then loads the next
         * page. It does nothing at the end of the records or when saveModifications returns false.
         * It relies on the query returning rows in the same order each time it runs.
         */
        public void nextRecordSet() throws Exception
            {
            // if already at end, then return
            if( endOfRecords )
                {
                return;
                }

            // check if current details have been edited and are to be saved
            if( !Params.navigation.saveModifications() )
                {
                return;
                }

            // read rows
            rows = new Vector();
            keys = new Vector();

            try
                {
                resultSet = Params.db_statement.executeQuery( query );
                }
            catch( java.sql.SQLException ex )
                {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
                }

            // Calls next once per record already passed, leaving firstRecordSetRow one past the
            // old last row. For example, with lastRecordSetRow 200, it makes 200 calls and
            // firstRecordSetRow becomes 201.
            if( lastRecordSetRow > 0 )
                {
                firstRecordSetRow = 1;
                while( firstRecordSetRow <= lastRecordSetRow )
                    {
                    resultSet.next();
                    firstRecordSetRow++;
                    }
                }

            // get record set of rows
            try
                {
                loadRecordSet();
                }
            catch( Exception e )
                {
                throw e;
                }

            // close resultSet object
            resultSet.close();
            }

        /**
         * Goes back one page by re-running the query and skipping every record before the previous
         * page. It does nothing when the page starts at record 1 or when the save check is
         * declined.
         */
        public void previousRecordSet() throws Exception
            {
            // if already at start, then return
            if( firstRecordSetRow == 1 )
                {
                return;
                }

            // check if current details have been edited and are to be saved
            if( !Params.navigation.saveModifications() )
                {
                return;
                }

            // read rows
            rows = new Vector();
            keys = new Vector();

            try
                {
                resultSet = Params.db_statement.executeQuery( query );
                }
            catch( java.sql.SQLException ex )
                {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
                }

            if( firstRecordSetRow > 1 )
                {
                endOfRecords = false;
                firstRecordSetRow = 1;

                // The skip count is lastRecordSetRow minus the current page size minus one full
                // page. With records 401–450 showing (50 rows), that is 450 − 250 = 200, so the
                // page shows 201–400. With 201–400 showing, it is 0, so the page shows 1–200.
                while( firstRecordSetRow <= lastRecordSetRow - ( numCurrentSetRows + numRecordSetRows ) )
                    {
                    resultSet.next();
                    firstRecordSetRow++;
                    }

                // Sets the counter to the number of records before the new page, so
                // loadRecordSet's per-row increments end on that page's last record.
                lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
                }

            // get record set of rows
            try
                {
                loadRecordSet();
                }
            catch( Exception e )
                {
                throw e;
                }

            // close resultSet object
            resultSet.close();
            }

        private void loadRecordSet() throws Exception
            {
            long ID = 0L;
            String nationalAccountName = "";
            String headOfficeCustomerName = "";
            String addressLine1 = "";
            String addressLine2 = "";
            String addressLine3 = "";
            String addressTown = "";
            String addressCounty = "";
            String addressPostcode = "";
            String addressCountry = "";
            String accountManagerName = "";

            numCurrentSetRows = 0;

            // Each row read increments both numCurrentSetRows and lastRecordSetRow. Running out of
            // rows sets endOfRecords and stops the loop.
            for( int row = 0; row < numRecordSetRows; row++ )
                {
                // if no more records then flag end of records and break
                if( !resultSet.next() )
                    {
                    endOfRecords = true;
                    break;
                    }

                // get values
                ID = resultSet.getLong( 1 );
                nationalAccountName = resultSet.getString( 2 );
                headOfficeCustomerName = resultSet.getString( 3 );
                addressLine1 = resultSet.getString( 4 );
                addressLine2 = resultSet.getString( 5 );
                addressLine3 = resultSet.getString( 6 );
                addressTown = resultSet.getString( 7 );
                addressCounty = resultSet.getString( 8 );
                addressPostcode = resultSet.getString( 9 );
                addressCountry = resultSet.getString( 10 );
                accountManagerName = resultSet.getString( 11 );

                // trim values
                if( nationalAccountName != null )
                    {
                    nationalAccountName = nationalAccountName.trim();
                    }
                // The left joins can yield no head office customer; the trading name is then null
                // and the cell stays null.
                if( headOfficeCustomerName != null )
                    {
                    headOfficeCustomerName = Params.getCustomerName( headOfficeCustomerName.trim(), addressLine1, addressTown, addressPostcode );
                    }
                if( accountManagerName != null )
                    {
                    accountManagerName = accountManagerName.trim();
                    }

                Vector newRow = new Vector();

                newRow.addElement( nationalAccountName );
                newRow.addElement( headOfficeCustomerName );
                newRow.addElement( accountManagerName );

                rows.addElement( newRow );

                Vector newKey = new Vector();
                newKey.addElement( new Long( ID ) );
                keys.addElement( newKey );

                numCurrentSetRows++;
                lastRecordSetRow++;
                }

            // if a full set was read and no more records follow then flag end of records
            if( numCurrentSetRows == numRecordSetRows && !resultSet.next() )
                {
                endOfRecords = true;
                }

            try
                {
                // A null event is treated by JTable as a full structure change, which is why the
                // panel reapplies column settings after each load. Listener exceptions are ignored
                // here.
                fireTableChanged( null );
                } catch( Exception e )
                {
                }

            // For example, the second of three pages over 450 records reads "Records 201 to 400
            // [of 450]".
            navigateLabel.setText( "Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]" );
            }

        /**
         * Empties both vectors but leaves the paging counters unchanged, so they keep describing
         * the last page loaded.
         */
        public void clear()
            {
            // Set models to empty rows
            rows = new Vector();
            keys = new Vector();

            try
                {
                fireTableChanged( null );
                } catch( Exception e )
                {
                }
            }

        /**
         * Inserts a row of three nulls and a key of null at rowId, which must lie between 0 and
         * the current row count. The paging counters are not changed.
         */
        public void addRow( int rowId )
            {
            Vector newRow = new Vector();

            newRow.addElement( null );
            newRow.addElement( null );
            newRow.addElement( null );
            rows.insertElementAt( newRow, rowId );

            Vector newKey = new Vector();

            newKey.addElement( null );
            keys.insertElementAt( newKey, rowId );

            try
                {
                fireTableChanged( null );
                } catch( Exception e )
                {
                }
            }

        /**
         * Removes the record from the database only if checkDBRow finds it there; a row with no
         * stored ID is just dropped from the model. If the database delete throws, the exception
         * propagates before the vectors change, so the row stays on screen.
         */
        public void deleteRow( int rowId ) throws Exception
            {
            try
                {
                // If row is stored in the db then delete row
                if( checkDBRow( rowId ) )
                    {
                    long nationalAccountID = ( ( Long ) getKeyValueAt( rowId, 0 ) ).longValue();

                    try
                        {

                        // Delete nationalAccount
                        NationalAccount.deleteNationalAccount( nationalAccountID );
                        // The counters are decremented only for rows actually deleted from the
                        // database, keeping the label totals in step with the data.
                        lastRecordSetRow--;
                        numCurrentSetRows--;
                        numRecords--;
                        }
                    catch( Exception ex )
                        {
                        throw ex;
                        }
                    }
                }
            catch( Exception e )
                {
                throw e;
                }

            // Delete row from model
            rows.removeElementAt( rowId );
            keys.removeElementAt( rowId );
            fireTableRowsDeleted( rowId, rowId );
            }

        /**
         * A null key, as on a freshly added blank row, returns false without a query. Otherwise it
         * selects by ID and returns true when a row comes back.
         */
        private boolean checkDBRow( int rowId ) throws Exception
            {

            boolean DBrecord = false;
            // This local variable shadows the model's query field, so this lookup does not
            // overwrite the paging query.
            String query;

            if( getKeyValueAt( rowId, 0 ) != null )
                {
                long nationalAccountID = ( ( Long ) getKeyValueAt( rowId, 0 ) ).longValue();

                try
                    {
                    query =
                            " select 0" +
                                    " from   tblNationalAccount" +
                                    " where  ID = " + nationalAccountID;

                    // Read ID from the database
                    resultSet = Params.db_statement.executeQuery( query );

                    if( resultSet.next() )
                        {
                        // a nationalAccountID is retrieved from db
                        DBrecord = true;
                        }

                    resultSet.close();

                    }
                catch( java.sql.SQLException ex )
                    {
                    throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
                    }
                }

            return DBrecord;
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
         * Returns the total matching count from the count query, not the page size.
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

        /**
         * An index outside the three names throws; a null entry would give an empty header.
         */
        public String getColumnName( int column )
            {
            if( columnNames[ column ] != null )
                {
                return columnNames[ column ];
                }
            else
                {
                return "";
                }
            }

        /**
         * All three displayed columns hold strings; any other index falls back to Object.
         */
        public Class getColumnClass( int column )
            {
            if( column == 0 )
                {
                return String.class;
                }
            if( column == 1 )
                {
                return String.class;
                }
            if( column == 2 )
                {
                return String.class;
                }

            return Object.class;
            }

        /**
         * The table is read-only; rows change only through the model methods the panel calls.
         */
        public boolean isCellEditable( int row, int column )
            {
            return false;
            }

        /**
         * aColumn indexes the key vector, which holds a single Long at index 0.
         */
        public Object getKeyValueAt( int aRow, int aColumn )
            {
            Vector key = ( Vector ) keys.elementAt( aRow );
            return key.elementAt( aColumn );
            }

        public Object getValueAt( int aRow, int aColumn )
            {
            Vector row = ( Vector ) rows.elementAt( aRow );
            return row.elementAt( aColumn );
            }

        /**
         * No event is fired because keys are never displayed.
         */
        public void setKeyValueAt( java.lang.Object value, int row, int column )
            {
            Vector keyRow = ( Vector ) keys.elementAt( row );
            keyRow.setElementAt( value, column );
            }

        /**
         * Fires a single-cell update so the table repaints only that cell and does not rebuild its
         * columns.
         */
        public void setValueAt( java.lang.Object value, int row, int column )
            {
            Vector dataRow = ( Vector ) rows.elementAt( row );
            dataRow.setElementAt( value, column );
            fireTableCellUpdated( row, column );
            }
        }//NationalAccountsModel
    }
