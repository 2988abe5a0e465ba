/*
 * Shows the region table in a Swing panel. Each region's name, sales rep and courier can be edited
 * in place, and changes are written back through the shared statements in Params. The outer panel
 * drives the screen: init loads the sales rep and courier lookup lists, then find runs the inner
 * RegionModel's query and shows it 200 rows at a time behind back and forward buttons. Edits land
 * in the model's rows vector and are tracked by row index in modifiedRows. save turns them into
 * update or insert statements, each followed by a sales rep update of matching customers. Because
 * the model fires whole-table changes, the panel re-applies column widths, renderers and editors
 * after reloads, adds and saves.
 */
package com.welrira.hsl;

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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel combining a paged, sortable region table with a Postcodes button. Its public init, find,
 * clear, add, save, delete and modified methods are the entry points. init must run before the
 * first find for the combo editors to list any sales reps or couriers.
 */
class Region extends JPanel {
    // region table model
    private RegionModel regionModel = new RegionModel();
    
    // region table
    private JTable regionTable = new JTable(regionModel);
    /**
     * scrollRowToVisible moves this scroll pane's viewport directly.
     */
    private JScrollPane regionTableScrollPane = new JScrollPane(regionTable);
    
    // navigation panel
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    
    // sort fields
    private int sortColumn = 0;
    /**
     * Model column index and SQL direction keyword appended to the order by clause in
     * RegionModel.executeQuery. Header clicks change both and re-run find.
     */
    private String sortDirection = "asc";
    
    // table selected row
    private int selectedRow;
    
    // users
    private Vector<String> userIDs = new Vector<String>();
    /**
     * Parallel lists: the ID at index i belongs to the name at index i. getSalesReps refills both
     * with a blank pair at index 0, then the tblUser rows in name order. The sales rep combo
     * editor is built from userNames.
     */
    private Vector<String> userNames = new Vector<String>();
    
    // couriers
    private Vector<Integer> courierIDs = new Vector<Integer>();
    /**
     * Parallel like the user lists. The blank first entry pairs an empty name with ID 0, so a
     * region with no courier is saved with CourierID 0.
     */
    private Vector<String> courierNames = new Vector<String>();
    
    // key event
    private KeyEvent lastKeyEvent;
    
    // postcodes button
    private JButton regionPostcodes;
    
    /*************************************************************************/
    // constructor
    Region()
	{
	    // table
	    resultsTable();
	    
	    // panel
	    JPanel regionPanel = new JPanel();
	    regionPanel.setLayout(new BorderLayout(0,10));
	    regionPanel.add(regionTableScrollPane, BorderLayout.CENTER);
	    regionPanel.add(setupNavigationPanel(), BorderLayout.SOUTH);
	    
	    // postcodes button
	    regionPostcodes = new JButton("Postcodes");
        // Stays disabled until find loads at least one row or a save succeeds, because
        // regionPostcodes reads the selected row's key.
        regionPostcodes.setEnabled(false);
        regionPostcodes.addActionListener(new ActionListener() {
            // Saving first does two things. It persists pending edits, and it gives a newly added
            // row its database ID, which RegionModel.save stores in the key list. regionPostcodes
            // can then unbox an Integer key for the selected row. A failure in either step is
            // shown in a dialog and the postcode details are not opened.
            public void actionPerformed(ActionEvent e)
                { try { save(); regionPostcodes(); }
                  catch(Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); } }
            });
        
        // layout
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);
        constraints.anchor = GridBagConstraints.NORTH;
        layout.setConstraints(regionPanel, constraints);
        add(regionPanel);
        // Both cells anchor to the top. The button is added after the table panel, so it sits to
        // its right, offset 20 pixels from the top and left.
        constraints.insets = new Insets(20,20,0,0);
        layout.setConstraints(regionPostcodes, constraints);
        add(regionPostcodes);
	}
    
    /*************************************************************************/
    // results table
    private void resultsTable()
    {
        // preferred size
        regionTable.setPreferredScrollableViewportSize(new Dimension(450, 450));
        
        // set column width and cell renderer
        setColumnSizes();
        setColumnCells();
        
        // table
        regionTable.setShowHorizontalLines(false);
        
        // table header listener
        JTableHeader th = regionTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
               { TableColumnModel columnModel = regionTable.getColumnModel();
                 int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                 // Converting the view index to the model index keeps the sort on the right data
                 // if the user drags columns into another order.
                 int column = regionTable.convertColumnIndexToModel( viewColumn );
                 // Only single clicks on a real column sort. Clicking the current sort column
                 // flips between asc and desc, and any other column starts at asc. Example:
                 // clicking Sales Rep twice gives sortColumn 1 desc, then clicking Region gives
                 // sortColumn 0 asc. find then re-runs the query from the first page.
                 if (e.getClickCount() == 1 && column != -1)
                    { if (column == sortColumn) // same column clicked
                         { if (sortDirection.equals("asc")) sortDirection = "desc";
                           else sortDirection = "asc"; }
                      else sortDirection = "asc";
                      sortColumn = column;
                      find();
                    } } });
        
        // table listener
        regionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            // getMinSelectionIndex gives the lowest selected index, or -1 when nothing is
            // selected. regionPostcodes reads the row from this field.
            public void valueChanged(ListSelectionEvent e)
                { selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex(); } });
    }
    
    /*************************************************************************/
    // navigation panel
    private JPanel setupNavigationPanel()
    {
        // setup navigation buttons and label
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        // The label's text is written by RegionModel.loadRecordSet each time a page loads.
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        
        // add buttons event listeners
        navigateBack.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent ae)
            { try { navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); regionModel.previousRecordSet(); navigateBack.setCursor(Cursor.getDefaultCursor());
                    // A page load fires a whole-table change, which makes the JTable rebuild its
                    // columns and drop the selection. That is why widths, renderers and editors
                    // are applied again and the first row is reselected here.
                    setColumnSizes(); setColumnCells(); regionTable.addRowSelectionInterval(0,0); regionTable.requestFocus();
                    // Back is disabled while the first page is shown (firstRecordSetRow 1), and
                    // forward once the model has reached the end of the result set.
                    if (regionModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);
                    if (regionModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true); }
              catch(Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); } } });
        
        // Mirrors the back handler. nextRecordSet does nothing when the end was already reached or
        // when Params.navigation.saveModifications returns false, and the button states are then
        // recomputed from the model either way.
        navigateForward.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent ae)
            { try { navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); regionModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes(); setColumnCells(); regionTable.addRowSelectionInterval(0,0); regionTable.requestFocus();
                    if (regionModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);
                    if (regionModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true); }
              catch(Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); } } });
        
        // panel for navigation label
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        navLabelPanel.add(navigateLabel);
        
        // panel for navigation buttons
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
        
        // navigation panel
        JPanel navPanel = new JPanel();
        // Two equal columns: the record label on the left, the paging buttons pushed to the right.
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        
        return navPanel;
    }
    
    /*************************************************************************/
    // set column sizes
    private void setColumnSizes()
    {
        TableColumn column = null;
        
        // Indexes 0 to 2 are Region, Sales Rep and Courier. The table must already have its three
        // columns when this runs, which is why it is repeated after every whole-table change
        // rebuilds them.
        column = regionTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
        
        column = regionTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(100);
        
        column = regionTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(100);
    }
    
    /*************************************************************************/
    // set column cells renderers and editors
    private void setColumnCells()
    {
        // headers and alignment
        TableCellRenderer headerRenderer = regionTable.getTableHeader().getDefaultRenderer();
        // The header's default renderer is shared by every heading, so this tooltip and centring
        // apply to all three columns.
        if (headerRenderer instanceof DefaultTableCellRenderer)
           { ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Regions");
             ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER); }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Region name");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        regionTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        
        // text field column
        TextField regionName = new TextField();
        regionName.setFont(regionName.getFont().deriveFont((float)11.0));
        CellEditor editor = new CellEditor(regionName);
        // Editing a region name starts on a single click.
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke)
                { lastKeyEvent = ke;
                  // Tab is consumed so it is not processed further, then editing moves along the
                  // same row. From Region, Tab goes to Sales Rep and Shift+Tab wraps round to
                  // Courier. lastKeyEvent is cleared once the key is handled.
                  if (ke != null && ke.getKeyChar() == '\t')
                     { ke.consume();
                       if (lastKeyEvent.isShiftDown()) editCell(regionTable.getSelectedRow(),2);
                       else editCell(regionTable.getSelectedRow(),1);
                       lastKeyEvent = null; } } } );
        regionTable.getColumnModel().getColumn(0).setCellEditor(editor);
        
        // combo box column
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Sales rep");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        regionTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        // The sales rep editor lists userNames, so the model stores the chosen name, not the user
        // ID. save and regionPostcodes map it back with getSalesRepID.
        JComboBox comboBox = new JComboBox(userNames);
        comboBox.setFont(comboBox.getFont().deriveFont((float)11.0));
        ComboBoxCellEditor comboEditor = new ComboBoxCellEditor(comboBox);
        comboEditor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke)
                { lastKeyEvent = ke;
                  // From Sales Rep, Tab moves to Courier and Shift+Tab back to Region.
                  if (ke != null && ke.getKeyChar() == '\t')
                     { ke.consume();
                       if (lastKeyEvent.isShiftDown()) editCell(regionTable.getSelectedRow(),0);
                       else editCell(regionTable.getSelectedRow(),2);
                       lastKeyEvent = null; } } } );
        regionTable.getColumnModel().getColumn(1).setCellEditor(comboEditor);
        
        // combo box column
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Courier");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        regionTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        // Courier cells likewise store the courier name, and RegionModel.save turns it into an ID
        // with getCourierID.
        JComboBox couriers = new JComboBox(courierNames);
        couriers.setFont(couriers.getFont().deriveFont((float)11.0));
        comboEditor = new ComboBoxCellEditor(couriers);
        comboEditor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke)
                { lastKeyEvent = ke;
                  // From Courier, Tab wraps to Region and Shift+Tab goes back to Sales Rep,
                  // completing the 0, 1, 2 cycle in both directions.
                  if (ke != null && ke.getKeyChar() == '\t')
                     { ke.consume();
                       if (lastKeyEvent.isShiftDown()) editCell(regionTable.getSelectedRow(),1);
                       else editCell(regionTable.getSelectedRow(),0);
                       lastKeyEvent = null; } } } );
        regionTable.getColumnModel().getColumn(2).setCellEditor(comboEditor);
    }
    
    /*************************************************************************/
    // scroll row to be visible
    private void scrollRowToVisible(int row)
    {
        JViewport viewport = regionTableScrollPane.getViewport();
        // Moving the viewport origin to the top-left corner of the row's first cell scrolls so
        // that row sits at the top of the visible area.
        Rectangle rect = regionTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }
    
    /*************************************************************************/
    // edit table cell
    private void editCell(final int row, final int column)
    {
        // Deferred to the event queue so it runs after the current key or action event has
        // finished. It leaves only the target row selected, starts editing the cell and gives
        // keyboard focus to the editor's component. The cast requires that cell's editor to be a
        // DefaultCellEditor.
        EventQueue.invokeLater(new Runnable() {
            public void run()
                { regionTable.clearSelection();
                  regionTable.addRowSelectionInterval(row,row);
                  regionTable.editCellAt(row,column);
                  regionTable.requestFocus();
                  Component component = ((DefaultCellEditor)regionTable.getCellEditor(row,column)).getComponent();
                  component.requestFocus(); } } );
    }
    
    /*************************************************************************/
    // get sales rep name
    private String getSalesRepName(String userID)
    {
        // Finds the name at the same position as the ID in the parallel lists. A null ID gives the
        // empty name.
        String userName = "";
        if (userID != null)
           { int i = userIDs.indexOf(userID);
             userName = userNames.elementAt(i); }
        return userName;
    }
    
    /*************************************************************************/
    // get sales rep ID
    private String getSalesRepID(String userName)
    {
        String userID = null;
        // Reverse lookup by position. A name not in the list gives null. The blank name at index 0
        // gives the blank ID, so choosing the empty combo entry yields an empty string, not null.
        int i = userNames.indexOf(userName);
        if (i >= 0) userID = userIDs.elementAt(i);
        return userID;
    }
    
    /*************************************************************************/
    // get sales reps
    private void getSalesReps()
    throws Exception
    {
        // clear vectors
        userIDs.removeAllElements();
        // Both lists are emptied together and refilled in the same order, so index i keeps pairing
        // an ID with its name.
        userNames.removeAllElements();
        
        // add blank user(s)
        userIDs.addElement("");
        userNames.addElement("");
        
        // query
        String query =
            " select UserID," +
            "\t UserName" +
            " from" +
            "\t tblUser" +
            " order by UserName";
        // Runs on the shared Params.db_statement. SQL errors are rethrown as a plain Exception
        // whose message carries the SQL state and vendor error code, and callers show it in a
        // dialog.
        try { ResultSet resultSet = Params.db_statement.executeQuery(query);
              while (resultSet.next())
                 { String userID = resultSet.getString(1);
                   String userName = resultSet.getString(2);
                   if (userID != null) userID = userID.trim();
                   if (userName != null) userName = userName.trim();
                   userIDs.addElement(userID);
                   userNames.addElement(userName); }
              resultSet.close(); }
        catch (SQLException ex)
            { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
    }
    
    /*************************************************************************/
    // get courier ID
    private int getCourierID(String courierName)
    {
        int courierID = 0;
        // Linear search by name. No match returns 0, the same ID as the blank entry. courierName
        // must not be null, which RegionModel.save checks before calling.
        for (int i=0; i<courierNames.size(); i++)
             { if (courierName.equals(courierNames.elementAt(i)))
                   { courierID = courierIDs.elementAt(i).intValue();
                     break; } }
        return courierID;
    }
    
    /*************************************************************************/
    // get courier name
    private String getCourierName(int courierID)
    {
        String courierName = "";
        // Linear search by ID. An unknown ID, or 0, gives the empty name.
        for (int i=0; i<courierIDs.size(); i++)
             { if (courierID == courierIDs.elementAt(i).intValue())
                   { courierName = courierNames.elementAt(i);
                     break; } }
        return courierName;
    }
    
    /*************************************************************************/
    // get couriers
    private void getCouriers()
    throws Exception
    {
        // clear vectors
        courierIDs.removeAllElements();
        courierNames.removeAllElements();
        
        // add blank courier(s)
        courierIDs.addElement(new Integer(0));
        courierNames.addElement("");
        
        // query
        String query =
            " select ID," +
            "\t Name" +
            " from" +
            "\t tblCourier" +
            " order by Name";
        try { ResultSet resultSet = Params.db_statement.executeQuery(query);
              while (resultSet.next())
                 { int courierID = resultSet.getInt(1);
                   String courierName = resultSet.getString(2);
                   if (courierName != null) courierName = courierName.trim();
                   courierIDs.addElement(new Integer(courierID));
                   courierNames.addElement(courierName); }
              resultSet.close();}
        catch (SQLException ex)
            { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
    }
    
    /*************************************************************************/
    // regionPostcodes
    private void regionPostcodes()
    throws Exception
    {
        // get region and sales rep of selected row
        int regionID = (Integer)regionModel.getKeyValueAt(selectedRow,0);
        String salesRepName = (String)regionModel.getValueAt(selectedRow,1);
        String salesRep = null;
        if (salesRepName != null) salesRep = getSalesRepID(salesRepName);
        
        // show region postcode details
        RegionPostcodeDetails postcodeDetails = new RegionPostcodeDetails(this);
        postcodeDetails.find(regionID,salesRep);
    }
    
    /*************************************************************************/
    // init
    public void init()
    {
        // get sales reps and couriers
        try { getSalesReps();
              // The lookups load before find, so the combo editors that find builds through
              // setColumnCells see the current lists. A lookup failure is reported, but the region
              // query still runs.
              getCouriers(); }
        catch(Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
        
        // find records
        find();
    }
    
    /*************************************************************************/
    // clear
    public void clear()
    {
        regionPostcodes.setEnabled(false);
        
        // clear table data
        regionModel.clear();
        setColumnSizes();
        setColumnCells();
        
        // hide navigation buttons
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }
    
    /*************************************************************************/
    // find region(s) using specified criteria
    public void find()
    {
        // set cursor to wait
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The wait cursor is set on the frame, this panel and the table header, and all three are
        // restored at the end.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        regionTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        // execute query and display results
        try { regionModel.executeQuery(); }
        catch(Exception e)
            { regionPostcodes.setEnabled(false);
              JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
        setColumnSizes();
        setColumnCells();
        
        // check if matching entries found
        if (regionModel.getRowCount() < 1)
           { regionModel.clear();
             
             // reset table data
             regionModel.clear();
             setColumnSizes();
             setColumnCells();
             
             navigateBack.setVisible(false);
             navigateForward.setVisible(false);
             navigateLabel.setVisible(false);
             regionPostcodes.setEnabled(false);
             
             // display no matches message
             Params.navigation.setStatus("No matching entries found");         }
        else
           { // select first row
             // Otherwise the first row is selected. Back is disabled because executeQuery resets
             // paging to the first page, and forward depends on whether that first page already
             // reached the end.
             regionTable.addRowSelectionInterval(0,0);
             regionTable.requestFocus();
             
             // make navigate buttons visible and enable
             navigateBack.setVisible(true);
             navigateForward.setVisible(true);
             navigateLabel.setVisible(true);
             navigateBack.setEnabled(false);
             navigateForward.setEnabled(!regionModel.getEndOfRecords());
             regionPostcodes.setEnabled(true); }
        
        // return cursor to default
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        regionTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }
        
    /*************************************************************************/
    // add region
    public void add()
    {
        // check if table is being edited
        if (regionTable.isEditing())
           { if (regionTable.getCellEditor() instanceof ComboBoxCellEditor)
              ((ComboBoxCellEditor)regionTable.getCellEditor()).stopCellEditing();
             if (regionTable.getCellEditor() instanceof DefaultCellEditor)
              ((DefaultCellEditor)regionTable.getCellEditor()).stopCellEditing(); }
        
        // The new row goes just below the selected row, or at index 0 when nothing is selected.
        // Example: with row 4 selected, rowId becomes 5 and the old row 5 moves to 6.
        int rowId = 0;
        if (regionTable.getSelectedRowCount() > 0)
           { rowId = regionTable.getSelectedRow();
             rowId++; }
        
        // add row to table
        regionModel.addRow(rowId);
        
        // set table columns
        setColumnSizes();
        setColumnCells();
        
        // highlight new row
        regionTable.addRowSelectionInterval(rowId,rowId);
        scrollRowToVisible(rowId);
        editCell(rowId,0);
    }
    
    /*************************************************************************/
    // save region(s)
    public void save()
    throws Exception
    {
        // check if table is being edited
        if (regionTable.isEditing())
           { if (regionTable.getCellEditor() instanceof ComboBoxCellEditor)
              ((ComboBoxCellEditor)regionTable.getCellEditor()).stopCellEditing();
             if (regionTable.getCellEditor() instanceof DefaultCellEditor)
              ((DefaultCellEditor)regionTable.getCellEditor()).stopCellEditing(); }
        
        // save details
        try { regionModel.save();
              regionPostcodes.setEnabled(true); }
        catch(Exception e) { throw e; }

        // set table columns
        setColumnSizes();
        setColumnCells();
    }
    
    /*************************************************************************/
    // delete region(s)
    public void delete()
    throws Exception
    {
        // check if table is being edited
        if (regionTable.isEditing())
           { if (regionTable.getCellEditor() instanceof ComboBoxCellEditor)
              ((ComboBoxCellEditor)regionTable.getCellEditor()).stopCellEditing();
             if (regionTable.getCellEditor() instanceof DefaultCellEditor)
              ((DefaultCellEditor)regionTable.getCellEditor()).stopCellEditing(); }
        
        // confirm deletion
        int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) return;
        
        int rowId = 0;
        if (regionTable.getSelectedRowCount() > 0)
           { rowId = regionTable.getSelectedRow();
             
             // getSelectedRows lists indexes in increasing order, so walking it backwards deletes
             // the highest index first and keeps the remaining indexes valid. Example: with rows 2
             // and 5 selected, row 5 goes first. Deleting row 2 first would move the old row 5 to
             // index 4.
             int[] selectRows = regionTable.getSelectedRows();
             for (int i=regionTable.getSelectedRowCount()-1; i>=0; i--)
                  { rowId = selectRows[i];
                 
                    // delete row
                    try { regionModel.deleteRow(rowId); }
                    catch(Exception e) { throw e; }
                    // While any rows remain, each removal selects the row above the deleted one,
                    // or row 0 when the first row was deleted.
                    if (regionModel.getRowCount() > 0)
                       { regionTable.clearSelection();
                         if (rowId == 0) regionTable.addRowSelectionInterval(0,0);
                         else regionTable.addRowSelectionInterval(rowId-1,rowId-1); } }
             
             // update database
             try { Params.db.commit(); }
             catch(Exception ce) { try { Params.db.rollback(); } catch(SQLException e) {}
                                   JOptionPane.showMessageDialog(Params.frame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); } }
        
        else throw new Exception("No Row Selected");
    }
    
    /*************************************************************************/
    // modified
    public boolean modified() { return regionModel.modified(); }
    
    /*************************************************************************/
    // update sales rep of customers with postcodes in the region
    public void updateCustomers(Integer regionID, String salesRep)
    throws Exception
    {
        // Wraps the user ID as a quoted SQL string literal before the model embeds it in its
        // update. A null sales rep stays null, which string concatenation writes into the
        // statement as the SQL keyword null.
        if (salesRep != null) salesRep = "'" + StringManager.SQLStringFormat(salesRep) + "'";
        regionModel.updateCustomers(regionID,salesRep);
    }
    
    /*************************************************************************/
    // region model class
    class RegionModel extends AbstractTableModel
    {
        /**
         * query holds the sorted page query that the paging methods re-run, and countQuery counts
         * the same join. resultSet is shared by the count, paging and checkDBRow steps, each
         * closing it when done.
         */
        String query;
        String countQuery;
        ResultSet resultSet;
        
        // columns array of column names
        // rows vector of vectors of row values
        // keys vector of vectors of database primary key values
        // modifiedRows vector of modified row IDs
        String columnNames[] = { "Region", "Sales Rep", "Courier" };
        /**
         * rows and keys are parallel by row index. rows holds the three displayed strings. keys
         * holds a one-element list with the Integer region ID, or null for a row not yet saved.
         * modifiedRows lists row indexes with unsaved edits, without duplicates, and is shifted
         * whenever rows are inserted or removed.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        Vector<Integer> modifiedRows = new Vector<Integer>();
        
        // paging fields
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are the 1-based numbers of the first and last
         * records on the current page. numCurrentSetRows is the page's row count, numRecords the
         * total from countQuery, and numRecordSetRows the page size of 200.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 200;
            
        /*********************************************************************/
        // constructor
        public RegionModel()
        {
            super();
        }
        
        /*************************************************************************/
        // execute query
        public void executeQuery()
        throws Exception
        {
            // Both queries left-join users and couriers, so regions without a sales rep or courier
            // still appear, with null in those columns.
            query =
                " select tblRegion.ID," +
                "        tblRegion.Name," +
                "        tblUser.UserName," +
                "        tblCourier.Name" +
                " from   (tblRegion" +
                " left join tblUser on" +
                "     tblUser.UserID = tblRegion.SalesRep)" +
                " left join tblCourier on" +
                "     tblCourier.ID = tblRegion.CourierID";
            // The count needs no order by because it only counts the joined rows.
            countQuery =
                " select count(*)" +
                " from   (tblRegion" +
                " left join tblUser on" +
                "     tblUser.UserID = tblRegion.SalesRep)" +
                " left join tblCourier on" +
                "     tblCourier.ID = tblRegion.CourierID";
            
            // add in order by field and direction
            if (sortColumn == 0) query += " order by tblRegion.Name " + sortDirection;
            // The order by column follows sortColumn: 0 sorts by region name, 1 by sales rep name
            // and 2 by courier name, each in sortDirection.
            if (sortColumn == 1) query += " order by tblUser.UserName " + sortDirection;
            if (sortColumn == 2) query += " order by tblCourier.Name " + sortDirection;
            
            // calc number of records that match criteria
            try { getNumRecords(); }
            catch(Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
            // A failed count is only reported. The paging state is then reset to before the first
            // record, so nextRecordSet loads records 1 to 200. endOfRecords must be false here, or
            // nextRecordSet would return at once.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            
            // get first 200 matching records
            try { nextRecordSet(); }
            catch(Exception e) { throw e; }
        }
        
        /*************************************************************************/
        // get number of records
        public void getNumRecords()
        throws Exception
        {
            try { resultSet = Params.db_statement.executeQuery(countQuery);
                  // An empty result leaves numRecords at its previous value.
                  if (resultSet.next()) numRecords = resultSet.getInt(1);
                  resultSet.close(); }
            catch (SQLException ex)
                { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
        }
        
        /*************************************************************************/
        // next record set
        public void nextRecordSet()
        throws Exception
        {
            // Nothing happens once the last page has been loaded, or when
            // Params.navigation.saveModifications returns false.
            if (endOfRecords) return;
            if (! Params.navigation.saveModifications()) return;
            // The page data and pending edits are replaced before loading, because modifiedRows
            // indexes refer only to the page being left.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            
            try { resultSet = Params.db_statement.executeQuery(query); }
            catch (SQLException ex)
                { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
            // The query is re-run from the start and the cursor stepped past every record already
            // paged through. Example: after the first page lastRecordSetRow is 200, so 200 rows
            // are skipped and firstRecordSetRow ends at 201, ready for records 201 to 400. On the
            // first load lastRecordSetRow is 0 and nothing is skipped.
            if (lastRecordSetRow > 0)
               { firstRecordSetRow = 1;
                 while (firstRecordSetRow <= lastRecordSetRow)
                 { resultSet.next(); firstRecordSetRow++; } }
            try { loadRecordSet(); }
            catch(Exception e) { throw e; }
            resultSet.close();
        }
            
        /*************************************************************************/
        // previous record set
        public void previousRecordSet()
        throws Exception
        {
            // On the first page there is nothing earlier to load.
            if (firstRecordSetRow == 1) return;
            if (! Params.navigation.saveModifications()) return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            
            try { resultSet = Params.db_statement.executeQuery(query); }
            catch (SQLException ex)
                { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
            if (firstRecordSetRow > 1)
               { endOfRecords = false;
                 firstRecordSetRow = 1;
                 // Steps past all records before the previous page. Example with 450 records and
                 // records 401 to 450 showing: 450 minus 50 current rows minus the page size of
                 // 200 gives 200. The loop skips 200 rows, firstRecordSetRow becomes 201, and
                 // lastRecordSetRow drops to 200 before loadRecordSet counts it back up to 400.
                 while (firstRecordSetRow <= (lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)))
                 { resultSet.next(); firstRecordSetRow++; }
                 lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows); }
            try { loadRecordSet(); }
            catch(Exception e) { throw e; }
            resultSet.close();
        }
        
        /*************************************************************************/
        // load record set
        private void loadRecordSet()
        throws Exception
        {
            // Reads up to numRecordSetRows rows from the cursor's current position. Each text
            // value is trimmed, and lastRecordSetRow advances once per row, so it ends as the
            // number of the last record shown.
            numCurrentSetRows = 0;
            for (int row=0; row<numRecordSetRows; row++)
                 { if (resultSet.next() == false)
                       { endOfRecords = true;
                         break; }
                   
                   // get values and strip spaces
                   int ID = resultSet.getInt(1);
                   String name = resultSet.getString(2);
                   String salesRep = resultSet.getString(3);
                   String courierName = resultSet.getString(4);
                   if (name != null) name = name.trim();
                   if (salesRep != null) salesRep = salesRep.trim();
                   if (courierName != null) courierName = courierName.trim();
                   
                   // add row values
                   Vector<Object> newRow = new Vector<Object>();
                   newRow.addElement(name);
                   newRow.addElement(salesRep);
                   newRow.addElement(courierName);
                   rows.addElement(newRow);
                   
                   // add row key values
                   Vector<Object> newKey = new Vector<Object>();
                   newKey.addElement(new Integer(ID));
                   keys.addElement(newKey);
                   
                   // increment record count
                   numCurrentSetRows++;
                   lastRecordSetRow++; }
            // When the page filled exactly, one more next() checks for a following record.
            // Example: with 400 records the second page reads 200 rows without reaching the end,
            // this call returns false, and forward is disabled.
            if (!endOfRecords && !resultSet.next()) endOfRecords = true;
            // A null event tells the JTable the whole model changed, so it recreates its columns
            // and clears the selection. Callers re-apply column settings afterwards.
            try { fireTableChanged(null); }
            catch(Exception e) {}
            
            // reset navigation label
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }
        
        /*************************************************************************/
	    // clear
	    public void clear()
	    {
            // reset table values
            rows = new Vector<Vector<Object>>();
            // Paging counters are left as they are; only the page data and pending edits are
            // dropped.
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try { fireTableChanged(null); }
            catch(Exception e) {}
        }            
            
        /*************************************************************************/
        // add row
        public void addRow(int rowId)
        {
            // update modified row IDs vector
            for (int i=0; i<modifiedRows.size(); i++)
                 { int row = modifiedRows.elementAt(i).intValue();
                   // Pending edit indexes at or after the insertion point move down by one, so
                   // they still name the same rows. Example: modifiedRows {2, 5} with an insert at
                   // 3 becomes {2, 6}, then 3 is added.
                   if (row >= rowId) modifiedRows.setElementAt(new Integer(row+1),i); }
            
            // add row values vector
            Vector<Object> newRow = new Vector<Object>();
            // A new row has null values and a null key. The null key makes checkDBRow report
            // false, so save inserts it.
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow,rowId);
            
            // add row key values vector
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey,rowId);
            
            // row IDs with unsaved modifications
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
            try { fireTableChanged(null); }
            catch(Exception e) {}
        }
        
        /*************************************************************************/
	    // delete row
	    public void deleteRow(int rowId)
	    throws Exception
        {
            // if it is a row from the database delete it
            try { if (checkDBRow(rowId))
                     { // delete region postcodes
                       // Only rows whose key exists in tblRegion touch the database. The region's
                       // postcode rows are deleted first, then the region itself, and the paging
                       // counts each shrink by one. Nothing is committed here: delete commits once
                       // all selected rows are done.
                       int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
                       String delete =
                           " delete from tblRegionPostCode" +
                           " where  RegionID = " + ID;
                       try { Params.db_statement.executeUpdate(delete); }
                       catch (SQLException ex)
                           { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
                       
                       // delete region
                       delete =
                           " delete from tblRegion" +
                           " where  ID = " + ID;
                       try { Params.db_statement.executeUpdate(delete); }
                       catch (SQLException ex)
                           { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
                       lastRecordSetRow--;
                       numCurrentSetRows--;
                       numRecords--; } }
            catch(Exception e) { throw e; }
            
            // update modified row IDs vector
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
            for (int i=0; i<modifiedRows.size(); i++)
                 { int row = modifiedRows.elementAt(i).intValue();
                   if (row > rowId) modifiedRows.setElementAt(new Integer(row-1),i); }
            
            // update row values vector and row key values vector
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // Unlike the whole-table events elsewhere, this row event keeps the existing columns,
            // so delete does not re-apply column settings.
            fireTableRowsDeleted(rowId,rowId);
        }
        
        /*************************************************************************/
	    // save
	    public void save()
	    throws Exception
        {
            String saveStatement = "";
            
            // go through modified rows and insert and update DB records
            for (int row=0; row<modifiedRows.size(); row++)
                 { // get row ID and make values SQL safe
                   // Rows are saved in the order they were first modified, not by index.
                   int rowId = modifiedRows.elementAt(row).intValue();
                   
                   // region must be set
                   if ((String)getValueAt(rowId,0) == null || ((String)getValueAt(rowId,0)).equals(""))
                      throw new Exception("Please enter a region");
                   String name = (String)getValueAt(rowId,0);
                   String salesRepName = (String)getValueAt(rowId,1);
                   String courierName = (String)getValueAt(rowId,2);
                   String salesRep = null;
                   // Cells hold display names, which are turned back into IDs. A sales rep name
                   // not found gives null, which concatenation writes into the SQL as null. The
                   // courier maps to 0 when its cell is null, blank or unknown.
                   if (salesRepName != null) salesRep = getSalesRepID(salesRepName);
                   if (name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
                   if (salesRep != null) salesRep = "'" + StringManager.SQLStringFormat(salesRep) + "'";
                   int courierID = 0;
                   if (courierName != null) courierID = getCourierID(courierName);
                   
                   // check if row is already in the database
                   int ID = 0;
                   // A row whose key is still present in tblRegion is updated; any other row is
                   // inserted.
                   try { if (checkDBRow(rowId))
                            { // get primary key values
                              ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
                              
                              // update statement
                              saveStatement =
                                  " update tblRegion" +
                                  " set    Name = " + name + "," +
                  		          "        SalesRep = " + salesRep + "," +
                  		          "        CourierID = " + courierID +
                  		          " where\t ID = " + ID;
                              try { Params.db_statement.executeUpdate(saveStatement);
                                    // The salesRep passed on is already a quoted literal or null,
                                    // because the customer update embeds it directly.
                                    updateCustomers(ID,salesRep); }
                              catch (SQLException ex)
                                  { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); } }
                         
                         // insert into database
                         else { try { ID = (int)IDGenerator.getID("tblRegion", "ID");
                                      setKeyValueAt(new Integer(ID),rowId,0); }
                                catch(Exception e) { throw e; }
                                saveStatement =
                                    " insert into tblRegion" +
                                    "   (ID," +
                                    "    Name," +
                                    "    SalesRep," +
                                    "    CourierID)" +
                                    " values (" + ID + "," + name + "," + salesRep + "," + courierID + ")";
                                try { Params.db_statement.executeUpdate(saveStatement);
                                      updateCustomers(ID,salesRep); }
                                catch (SQLException ex)
                                    { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); } } }
                   catch(Exception e) { throw e; }
		   }
            
            // reset modified rows vector
            modifiedRows = new Vector<Integer>();
        }
        
        /*************************************************************************/
	    // check DB row
	    private boolean checkDBRow(int rowId)
	    throws Exception
        {
            boolean DBrecord = false;
            // A null key means the row was never saved, so no query is run. Otherwise the row
            // counts as stored only if tblRegion still has that ID.
            if (getKeyValueAt(rowId,0) != null)
               { int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
                 try { String query =
                           " select 0" +
                           " from   tblRegion" +
                           " where  ID = " + ID;
                       resultSet = Params.db_statement.executeQuery(query);
                       if (resultSet.next()) DBrecord = true;
                       resultSet.close(); }
                 catch (SQLException ex)
                     { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); } }
            return DBrecord;
        }
        
        /*********************************************************************/
        // get first record set row
        public int getFirstRecordSetRow() { return firstRecordSetRow; }
        
	    /*********************************************************************/
        // get last record set row
        public int getLastRecordSetRow() { return lastRecordSetRow; }
	    
        /*********************************************************************/
        // get number of current set rows
        public int getNumCurrentSetRows() { return numCurrentSetRows; }
	    
        /*********************************************************************/
        // get number of record set rows
        public int getNumRecordSetRows() { return numRecords; }
        
        /*********************************************************************/
        // get end of records flag
        public boolean getEndOfRecords() { return endOfRecords; }
        
        /*********************************************************************/
        // get column count
        public int getColumnCount() { return columnNames.length; }
        
        /*********************************************************************/
        // get row count
        public int getRowCount() { return rows.size(); }
        
        /*********************************************************************/
        // get column name
        public String getColumnName(int column)
        { if (columnNames[column] != null) return columnNames[column];
          else return ""; }
            
        /*********************************************************************/
        // get column data type
        public Class getColumnClass(int column)
        { if (column == 0) return String.class;
          else if (column == 1) return String.class;
          else if (column == 2) return String.class;
          return Object.class; }
        
        /*********************************************************************/
        // is cell editable
	    public boolean isCellEditable(int row, int column) { return true; }
        
        /*********************************************************************/
        // get value at specified row and column
	    public Object getValueAt(int aRow, int aColumn)
        { Vector<Object> row = rows.elementAt(aRow);
          return row.elementAt(aColumn); }
        
        /*********************************************************************/
        // get key value at specified row and column
	    public Object getKeyValueAt(int aRow, int aColumn)
        { Vector<Object> key = keys.elementAt(aRow);
          return key.elementAt(aColumn); }
        
        /*********************************************************************/
        // set value at specified row and column
	    public void setValueAt(Object value, int row, int column)
        { if ((value == null && getValueAt(row,column) == null) || value.equals(getValueAt(row,column))) return;
          
          // add row ID to modifiedRows
          if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
          
          // set value
          Vector<Object> dataRow = rows.elementAt(row);
          // Unchanged values return early, so only real edits add the row index, once, to
          // modifiedRows. The single-cell event keeps the table's columns and selection.
          dataRow.setElementAt(value, column);
          fireTableCellUpdated(row, column); }
	    
        /*********************************************************************/
        // set key value at specified row and column
	    public void setKeyValueAt(Object value, int row, int column)
        { Vector<Object> keyRow = keys.elementAt(row);
          // Changes only the stored key and fires no event, since keys are not displayed.
          keyRow.setElementAt(value, column); }
	    
        /*********************************************************************/
        // modified
        public boolean modified()
        { if (modifiedRows.isEmpty()) return false;
          return true; }
        
        /*************************************************************************/
        // update sales rep of customers (type 3) with postcodes in the region
        private void updateCustomers(int regionID, String salesRep)
        throws Exception
        {
            // For each postcode assigned to the region, finds customers of type 3 whose address
            // postcode begins with it and sets their SalesRep to the given literal. The nested
            // queries use db_statement2 and db_statement3, because JDBC allows one open ResultSet
            // per Statement: running another query on the same statement closes the open one.
            try { String query =
                      " select Postcode" +
                      " from   tblRegionPostcode" +
                      " where  RegionID = " + regionID;
                  ResultSet resultSet = Params.db_statement2.executeQuery(query);
                  while (resultSet.next())
                        { String postcode = resultSet.getString(1);
                          if (postcode != null) postcode = postcode.trim();
                          
                          // customers whose postcode starts with the region postcode
                          String query2 =
                              " select tblCustomer.ID," +
                              "        tblCustomer.TradingName," +
                              "        tblAddress.Postcode" +
                              " from   tblCustomer" +
                              " left join tblAddress on" +
                              "     tblAddress.ID = tblCustomer.AddressID" +
                              " where  tblCustomer.CustomerTypeID = 3" +
                              " and    tblAddress.Postcode like '" + (postcode != null ? StringManager.SQLStringFormat(postcode) : postcode) + "%'";
                          // The trailing % in the like pattern makes this a prefix match on the
                          // stored address postcode.
                          ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
                          while (resultSet2.next())
                                { long customerID = resultSet2.getLong(1);
                                  resultSet2.getString(2);
                                  String customerPostcode = resultSet2.getString(3);
                                  // The customer's postcode goes through
                                  // StringManager.removeSpaces before its length is compared. Only
                                  // postcodes longer than the region postcode are updated. With
                                  // region postcode AB1, a customer at AB12 (4 characters against
                                  // 3) changes, while one at exactly AB1 does not.
                                  if (customerPostcode != null) customerPostcode = StringManager.removeSpaces(customerPostcode);
                                  
                                  // update customer record if postcode is longer than the region postcode
                                  if (customerPostcode.length() > postcode.length())
                                     { String saveStatement =
                                           " update tblCustomer" +
                                           " set    SalesRep = " + salesRep +
                        		           " where  ID = " + customerID;
                                       // Runs once per qualifying customer, with salesRep already
                                       // a quoted literal or null.
                                       Params.db_statement.executeUpdate(saveStatement); } }
                          resultSet2.close(); }
                  resultSet.close(); }
            catch (SQLException ex)
                { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
        }
	}
}
