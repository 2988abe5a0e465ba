package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FlowLayout;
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

/**
 * Lists expense types a page at a time. Edits stay in the model until save. Deletes go to the
 * database at once.
 */
class ExpenseType extends JPanel {
  private ExpenseTypeModel expenseTypeModel = new ExpenseTypeModel();
  private JTable expenseTypeTable = new JTable(expenseTypeModel);
  private JScrollPane expenseTypeTableScrollPane = new JScrollPane( expenseTypeTable );

  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();

  /**
   * Only column 0 exists, and the model sorts by Name only when this is 0.
   */
  private int sortColumn = 0;
  private String sortDirection = "asc";

  ExpenseType() {
    resultsTable();

    JPanel navigationPanel = setupNavigationPanel();

    // workbox vertically lays out the expense type table and navigation panels
    Box workBox          = Box.createVerticalBox();

    Box detailBox        = Box.createHorizontalBox();
    Box navigationBox    = Box.createHorizontalBox();

    detailBox.add(expenseTypeTableScrollPane);
    navigationBox.add(navigationPanel);

    workBox.add( Box.createVerticalStrut(30) );
    workBox.add( detailBox );
    workBox.add( Box.createVerticalStrut(5) );
    workBox.add( navigationBox );

    add( workBox );
  }

  private void resultsTable() {
    expenseTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
    setColumnSizes();
    setColumnCells();

    expenseTypeTable.setShowHorizontalLines(false);

    // Implement a listener to detect clicks on the column heads
    JTableHeader th = expenseTypeTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = expenseTypeTable.getColumnModel();
        // A click right of the last column gives -1, and convertColumnIndexToModel passes -1
        // through.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = expenseTypeTable.convertColumnIndexToModel(viewColumn);
        // A click in the same column reverses the order. A click in a different column sorts
        // ascending. Each click runs the query again from the first page.
        if(e.getClickCount() == 1 && column != -1) {
          if (column == sortColumn) {
            if(sortDirection.equals("asc")) {
              sortDirection = "desc";
            } else {
              sortDirection = "asc";
            }
          } else {
              sortDirection = "asc";
          }
          sortColumn = column;
          // find reloads from the first page, so any unsaved edits go through saveModifications
          // first.
          find();
        }
      }
    });
  }

  private JPanel setupNavigationPanel(){
    navigateBack = new JButton( Images.backIcon );
    navigateForward = new JButton( Images.forwardIcon );
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22,22));
    navigateForward.setPreferredSize(new Dimension(22,22));
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setFont( navigateLabel.getFont().deriveFont(Font.PLAIN) );
    navigateLabel.setForeground(Color.black);
    navigateBack.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent ae){
        try {
          /* Save any changes then change the record set */
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
          // Returns without reloading on the first page or when the user declines to save.
          expenseTypeModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          /* Select the first row */
          setColumnSizes();
          setColumnCells();
          // Throws when the page is empty, and the catch below shows the message.
          expenseTypeTable.addRowSelectionInterval(0, 0);
          expenseTypeTable.requestFocus();

          // Back is enabled only when the page does not start at row 1. Forward is enabled only
          // until the last page has been loaded.
          if (expenseTypeModel.getFirstRecordSetRow() == 1){
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (expenseTypeModel.getEndOfRecords()){
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch (Exception e){
          JOptionPane.showMessageDialog(Params.frame,
            e.getMessage(),
            "Error",
            JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    navigateForward.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent ae){
        try {
          /* Save any changes then change the record set */
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
          expenseTypeModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          /* Select the first row */
          setColumnSizes();
          setColumnCells();
          expenseTypeTable.addRowSelectionInterval(0, 0);
          expenseTypeTable.requestFocus();

          if (expenseTypeModel.getFirstRecordSetRow() == 1){
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (expenseTypeModel.getEndOfRecords()){
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch (Exception e){
          JOptionPane.showMessageDialog(Params.frame,
            e.getMessage(),
            "Error",
            JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout( new FlowLayout(FlowLayout.LEFT, 0, 0) );
    navLabelPanel.add(navigateLabel);

    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout( new FlowLayout(FlowLayout.RIGHT, 0, 0) );
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    JPanel navPanel = new JPanel();
    navPanel.setLayout( new GridLayout(0, 2, 0, 0) );
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  /*==================================================================*/
  /*                 Methods used by the GUI                          */
  /*==================================================================*/

  private void setColumnSizes() {
    /* Set column sizes */
    TableColumn column = null;
    // Matches the 250 pixel viewport width.
    column = expenseTypeTable.getColumnModel().getColumn(0); column.setPreferredWidth(250);
   }

  private void setColumnCells() {
    // The header renderer is shared, so its tooltip and centring apply to every header cell.
    TableCellRenderer headerRenderer = expenseTypeTable.getTableHeader().getDefaultRenderer();
    // Header renderers of any other type are left as they are.
    if( headerRenderer instanceof DefaultTableCellRenderer ){
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Expense Types");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    // A new renderer and editor replace the old ones on every call, since a reload resets the
    // columns.
    MyDefaultCellRenderer renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Expense type");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    expenseTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    TextField expenseType = new TextField();
    CellEditor expenseTypeEditor = new CellEditor(expenseType);
    // Editing starts on a single click.
    expenseTypeEditor .setClickCountToStart(1);
    expenseTypeTable.getColumnModel().getColumn(0).setCellEditor(expenseTypeEditor);
  }

  private void scrollRowToVisible(int row){
    JViewport viewport = expenseTypeTableScrollPane.getViewport();
    // Scrolling puts the row's top-left corner at the top of the viewport.
    Rectangle rect = expenseTypeTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  private void editCell(final int row, final int column){
    // Editing starts after pending events run, so the table has already processed the row insert
    // and scroll.
    EventQueue.invokeLater(new Runnable() {
         public void run() {
           expenseTypeTable.editCellAt(row, column);
           expenseTypeTable.requestFocus();
          ((DefaultCellEditor)expenseTypeTable.getCellEditor(row, column)).getComponent().requestFocus();
         }
    });
  }

  /*==================================================================*/
  /*                  Public methods for this object                  */
  /*==================================================================*/

  public void init() {
    find();
  }

  public void clear() {
    expenseTypeModel.clear();
    setColumnSizes();
    setColumnCells();
    // Paging counters are not reset here. The next executeQuery resets them.
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  public void find() {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    expenseTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try{
      // Count errors are shown inside executeQuery. Only failures loading rows arrive here.
      expenseTypeModel.executeQuery();
    } catch (Exception e){
      JOptionPane.showMessageDialog(Params.frame,
        e.getMessage(),
        "Error",
        JOptionPane.ERROR_MESSAGE);
    }

    setColumnSizes();
    setColumnCells();

    // The model is cleared and the paging controls are hidden when the query returns no rows, or
    // when it failed and left no rows.
    if (expenseTypeModel.getRowCount() < 1){ // Records not found
      expenseTypeModel.clear();
      expenseTypeModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
    } else {
      // Select the first row
      expenseTypeTable.addRowSelectionInterval(0, 0);
      expenseTypeTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // A fresh query always starts on the first page, so back is disabled. Forward is enabled
      // only when more rows remain.
      navigateBack.setEnabled(false);
      if (!expenseTypeModel.getEndOfRecords()) {
         navigateForward.setEnabled(true);
      }
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    expenseTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  public void add() {
    // A cell still being edited is committed first, so its value goes into the model before row
    // indexes change.
    if (expenseTypeTable.isEditing()) {
      ((DefaultCellEditor)expenseTypeTable.getCellEditor()).stopCellEditing();
    }
    int rowId = 0;
    // The new row goes directly below the selection, or at the top when nothing is selected.
    if (expenseTypeTable.getSelectedRowCount() > 0) {
      // getSelectedRow is the lowest selected index, so with several rows selected the new row
      // goes below the first of them.
      rowId = expenseTypeTable.getSelectedRow();
      rowId++;
    }
    // The new row is marked modified. While it stays empty, save fails with "Please enter an
    // expense type".
    expenseTypeModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
		// Select and scroll row into view
		expenseTypeTable.addRowSelectionInterval(rowId,rowId);
    scrollRowToVisible(rowId);
    // Start edit mode in first cell
    editCell(rowId,0);
  }

  public void save() throws Exception {
    /* Stop any editing in progress */
    if (expenseTypeTable.isEditing()) {
      ((DefaultCellEditor)expenseTypeTable.getCellEditor()).stopCellEditing();
    }
    try {
      expenseTypeModel.save();
    } catch (Exception e){
      throw e; // Pass the exception to the calling method for further processing
    }
    setColumnSizes();
    setColumnCells();
  }

  public void delete() throws Exception {
    /* Stop any editing in progress */
    if (expenseTypeTable.isEditing()) {
      ((DefaultCellEditor)expenseTypeTable.getCellEditor()).stopCellEditing();
    }
    int rowId = 0;
    if (expenseTypeTable.getSelectedRowCount() > 0) {
      rowId = expenseTypeTable.getSelectedRow();
      // Indexes come back in ascending order, which the backward loop relies on.
      int[] selectRows = expenseTypeTable.getSelectedRows();
      // Selected rows are deleted from the highest index down, so removing one row does not shift
      // the indexes of the rows still waiting to be deleted.
      for(int i = expenseTypeTable.getSelectedRowCount() -1; i >= 0; i--) {
        rowId = selectRows[i];
        try {
          // A row never saved is only removed from the model. A saved row is deleted from the
          // database at once.
          expenseTypeModel.deleteRow(rowId);
        } catch (Exception e){
          throw e; // Pass the exception to the calling method for further processing
        }
        // After each delete the selection moves to the row above the one removed, or to row 0. If
        // no rows remain, nothing is selected.
        if (expenseTypeModel.getRowCount() > 0) {
          expenseTypeTable.clearSelection();
          if (rowId == 0) {
            expenseTypeTable.addRowSelectionInterval(0, 0);
          } else {
            expenseTypeTable.addRowSelectionInterval(rowId-1, rowId-1);
          }
        }
      }
    } else {
      // Callers must handle this when nothing is selected; nothing is changed.
      throw new Exception("No Row Selected");
    }
  }

  public boolean modified() {
    return expenseTypeModel.modified();
  }

  /*==================================================================*/
  /*      The ExpenseTypeModel used by the ExpenseType panel      */
  /*==================================================================*/

  class ExpenseTypeModel extends AbstractTableModel {
    String query;
    String countQuery;
    /**
     * Shared by the count, paging and checkDBRow queries. Each one closes it before the next opens
     * it.
     */
    ResultSet resultSet;

    String[] columnNames ={"Expense Type"};

    Vector<Vector<Object>> rows          = new Vector<Vector<Object>>();    // Displayed data
    Vector<Vector<Object>> keys          = new Vector<Vector<Object>>();    // Key values
    Vector<Integer> modifiedRows = new Vector<Integer>(); // List of rows modified since the last database save

    /**
     * firstRecordSetRow and lastRecordSetRow are 1-based numbers of the first and last rows shown.
     * A lastRecordSetRow of 0 means nothing has been loaded yet. Example: page 2 of 450 rows shows
     * 201 to 400.
     */
    boolean endOfRecords = false;
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    /**
     * Page size, also used by previousRecordSet to step back one page.
     */
    int numRecordSetRows = 200;

    public ExpenseTypeModel() {
    }

    public void executeQuery() throws Exception{
      query  = " select ID,"
             + "        Name"
             + " from   tblExpenseType";
      countQuery  = " select count(*)"
                  + " from   tblExpenseType";

      /* Add order by clause if required */
      if (sortColumn == 0) {
        // sortDirection is concatenated into the SQL, so it must hold only asc or desc.
        query = query + " order by Name " + sortDirection;
      }

      /* Get the total number of records matching the query criteria */
      try{
        // When the count fails, numRecords keeps its old value and loading continues.
        getNumRecords();
      } catch (Exception ex){
        JOptionPane.showMessageDialog(Params.frame,
            ex.getMessage(),
            "Error",
            JOptionPane.ERROR_MESSAGE);
      }
      /* Initialise values for paging of large results sets */
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      /* Get the first set of records */
      try {
        nextRecordSet();
      } catch (Exception e){
        throw e; // Pass the exception to the calling method for further processing
      }
    }

    public void getNumRecords() throws Exception{
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next()){
          // With no row returned, numRecords keeps its previous value.
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() +" ["+ ex.getSQLState() +"] Database error code:"+ ex.getErrorCode());
      }
    }

    /**
     * The whole query runs again and rows are skipped by reading them, so rows added or removed
     * elsewhere shift where a page starts.
     */
    public void nextRecordSet() throws Exception {
      // Once the last page has been loaded, pressing forward does nothing until executeQuery
      // resets endOfRecords.
      if (endOfRecords){
        return;
      }
      /* Save any changes prior to changing the record set */
      if (!Params.navigation.saveModifications()){
        return; // user decided not to continue
      }

      // Re-initialise the data and key Vectors, as we are getting a new set of rows.
      rows          = new Vector<Vector<Object>>();    // Displayed data
      keys          = new Vector<Vector<Object>>();    // Key values
      modifiedRows = new Vector<Integer>(); // List of rows modified since the last database save

      try {
        resultSet = Params.db_statement.executeQuery( query );
      }  catch (SQLException ex) {
        throw new Exception(ex.getMessage() +" ["+ ex.getSQLState() +"] Database error code:"+ ex.getErrorCode());
      }
      // Skip over records already processed, to get to the next record Set
      if (lastRecordSetRow > 0) {
        // firstRecordSetRow is used as the loop counter. After skipping lastRecordSetRow rows it
        // ends at lastRecordSetRow + 1, which is the 1-based number of the first row on the new
        // page.
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow) {
          // The result of next is not checked. If fewer rows now exist, loadRecordSet finds none
          // and sets endOfRecords.
          resultSet.next();
          firstRecordSetRow++;
        }
      }
      try {
        loadRecordSet(); // process the new record set
      } catch (Exception e){
        throw e; // Pass the exception to the calling method for further processing
      }
      resultSet.close();
    }

    public void previousRecordSet() throws Exception {
      // moving back one whole page
      if (firstRecordSetRow == 1){
        return;
      }
      /* Save any changes prior to changing the record set */
      if (!Params.navigation.saveModifications()){
        return; // user decided not to continue
      }

      // Re-initialise the data and key Vectors, as we are getting a new set of rows.
      rows          = new Vector<Vector<Object>>();    // Displayed data
      keys          = new Vector<Vector<Object>>();    // Key values
      modifiedRows = new Vector<Integer>(); // List of rows modified since the last database save

      try {
        resultSet = Params.db_statement.executeQuery( query );
      }  catch (SQLException ex) {
        throw new Exception(ex.getMessage() +" ["+ ex.getSQLState() +"] Database error code:"+ ex.getErrorCode());
      }
      // Position ResultSet at the start of the record set before the current one
      if (firstRecordSetRow > 1) {
        // Going back always leaves a page after this one. With a short last page, rows 401 to 450
        // shown give lastRecordSetRow 450 and numCurrentSetRows 50, so 450 - 250 = 200 rows are
        // skipped and rows 201 to 400 reload.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // Rewinds to the page before the current one. Worked example with 200 rows per page: after
        // pages 1 and 2, lastRecordSetRow is 400 and numCurrentSetRows is 200, so 400 - (200 +
        // 200) = 0 rows are skipped and page 1 is reloaded.
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        }
        // lastRecordSetRow must end up as the number of rows before the page being loaded, because
        // loadRecordSet adds one to it for every row it reads.
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }
      try {
        loadRecordSet();
      } catch (Exception e){
        throw e; // Pass the exception to the calling method for further processing
      }
      resultSet.close();
    }

    private void loadRecordSet() throws Exception {
      numCurrentSetRows = 0;
      // up to numRecordSetRows rows are retrieved and added to the table
      for (int row= 0; row < numRecordSetRows; row++ ){
        // A short page ends here and sets endOfRecords on the spot.
        if (!resultSet.next()) {
          /* Reached the end of the records */
          endOfRecords = true;
          break;
        }
        int ID = resultSet.getInt(1);
        String name = resultSet.getString(2);
        // Names are trimmed when loaded, so padded values from the database show without trailing
        // blanks. A null name stays null.
        if (name != null) name = name.trim();
        // Add the new row to the Vector of ExpenseType data
        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(name);
        rows.addElement(newRow);
        // Add the ID to a Vector of Keys
        Vector<Object> newKey = new Vector<Object>();
        // keys is kept in step with rows by index. A row's database ID is always found at the same
        // index in keys as its name in rows.
        newKey.addElement(new Integer(ID));
        keys.addElement(newKey);

        numCurrentSetRows++;
        // lastRecordSetRow counts every row read across pages, so it is the 1-based number of the
        // last row shown.
        lastRecordSetRow++;
      }
      // This next only probes. The row it lands on is never read, because the result set is closed
      // after loading.
      if (!endOfRecords && !resultSet.next()) {
        /* A full page ended exactly at the last record */
        endOfRecords = true;
      }
      try {
        // A null event is passed to fireTableChanged, which the table treats as a full data
        // change.
        fireTableChanged(null); // Tell the listeners a new table has arrived.
      } catch (Exception e){}
      // Display the number of records retrieved
      navigateLabel.setText("Records "+ getFirstRecordSetRow()
                      +" to "+ getLastRecordSetRow()
                      +" [of "+ getNumRecordSetRows() +"]");
    }

    /**
     * Paging counters and endOfRecords are left unchanged.
     */
    public void clear() {
      rows          = new Vector<Vector<Object>>();    // Displayed data
      keys          = new Vector<Vector<Object>>();    // Key values
      modifiedRows = new Vector<Integer>(); // List of rows modified since the last database save

      try {
        fireTableChanged(null); // Tell the listeners a new table has arrived.
      } catch (Exception e){} // Just in case this is being invoked before the Table is instantiated
    }

    /**
     * Inserting shifts every later row down by one, so modifiedRows entries at or after rowId are
     * moved up by one to keep pointing at the same data.
     */
    public void addRow(int rowId) {
      // The new row is empty, but we have to adjust all the other row numbers that
      // might be on the modifiedRows vector
      for (int i=0; i < modifiedRows.size(); i++ ) {
        int row = modifiedRows.elementAt(i).intValue();
        // Example: modifiedRows {3, 5} with an insert at 4 becomes {3, 6}.
        if (row >= rowId) modifiedRows.setElementAt(new Integer(row +1), i);
      }

      // Insert an empty row into the Vector of ExpenseType data
      Vector<Object> newRow = new Vector<Object>();
      // A null key marks the row as not yet in the database. checkDBRow then returns false, and
      // save inserts the row instead of updating it.
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);
      // Insert the new key into the Vector of keys
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);
      // Now add the row to the modifiedRows vector if it is not already there
      if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
        modifiedRows.addElement(new Integer(rowId));
      }
      try {
        fireTableChanged(null); // Tell the listeners a new table has arrived.
      } catch (Exception e){} // Just in case this is being invoked before the Table is instantiated
    }

    public void deleteRow(int rowId) throws Exception {
      // Get the ID of the expense type to be deleted
      try {
        // Check to see if the row exists in the database by looking for a Key value
        if (checkDBRow(rowId)) {
          // A non-null key whose row is gone from the database skips this block, so the row is
          // only removed locally.
          int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
          String name = (String)getValueAt(rowId, 0);
          if (name != null) name = name.trim();
          /* First we need to make sure the expense type has not been assigned to any
             expenses */
          boolean assigned = false;
          // The delete is refused while any expense still refers to this ID. Only
          // whether a matching row exists is tested.
          String query = " select 0"
                       + " from   tblExpense"
                       + " where  ExpenseTypeID = ?";
          try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement( query )){
            statement.setInt(1, ID);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
              /* Expense type has been assigned to at least one expense  */
              assigned = true;
            }
            resultSet.close();
          } catch (SQLException ex){
            throw new Exception(ex.getMessage() +" ["+ ex.getSQLState() +"] Database error code:"+ ex.getErrorCode());
          }
          /* If the expense type has been assigned to any expenses we can't delete it */
          if (assigned) {
            throw new Exception("Expense type '"+ name +"' has been assigned to one or more expense(s)");
          }
          String delete = " delete from tblExpenseType"
                        + " where  ID = ?";
          try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(delete)){
            statement.setInt(1, ID);
            statement.executeUpdate();
            // These counters drop together, so previousRecordSet's page arithmetic still matches
            // the rows shown.
            lastRecordSetRow--;
            numCurrentSetRows--;
            numRecords--;
          } catch (SQLException ex){
            throw new Exception(ex.getMessage() +" ["+ ex.getSQLState() +"] Database error code:"+ ex.getErrorCode());
          }
        }
      } catch (Exception e){
        throw e; // Pass the exception to the calling method for further processing
      }
      // Remove the row from the modifiedRows vector and adjust the others
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
        // An Integer argument picks remove(Object), so this removes by value, not by position.
        modifiedRows.remove( new Integer(rowId) );
      }
      for (int i=0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        // Example: {2, 5, 7} with row 5 deleted becomes {2, 6}.
        if (row > rowId) modifiedRows.setElementAt(new Integer(row -1), i);
      }

      rows.removeElementAt( rowId );
      keys.removeElementAt( rowId );

      // Tell the listeners a row has been deleted.
      fireTableRowsDeleted(rowId, rowId);
    }

    public void save() throws Exception {
      String saveStatement = "";
      // Saving stops at the first row that fails. Rows before it are already written, and
      // modifiedRows is kept whole, so the next save writes them again.
      for (int row = 0; row < modifiedRows.size(); row++) {
        // Rows are saved in the order they were first edited, not in table order.
        int rowId = modifiedRows.elementAt(row).intValue();
        // Get the expense type name
        if ((String)getValueAt(rowId, 0) == null
         || ((String)getValueAt(rowId, 0)).equals("")) {
          throw new Exception("Please enter an expense type");
        }
        String name = (String)getValueAt(rowId, 0);
        if (name != null) name = name.trim();

        int ID = 0;
        try {
          // Check to see if the row exists in the database
          // If it exists the key value must not be null
          if (checkDBRow(rowId)) { // Update
            ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
            saveStatement = " update tblExpenseType"
                          + " set    Name = ?"
                          + " where\t ID = ?";
            try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement( saveStatement )){
              statement.setString(1, name);
              statement.setInt(2, ID);
              statement.executeUpdate();
            } catch (SQLException ex){
              throw new Exception(ex.getMessage() +" ["+ ex.getSQLState() +"] Database error code:"+ ex.getErrorCode());
            }
          } else { // Insert
            // Get the next available id
            try {
              // The new ID is stored in keys before the insert runs, so a later save of the same
              // row becomes an update.
              ID = (int)IDGenerator.getID("tblExpenseType", "ID");
              // Update the Vector of keys
              setKeyValueAt(new Integer(ID), rowId, 0);
            } catch (Exception e){
              throw e; // Pass the exception to the calling method for further processing
            }
            saveStatement = " insert into tblExpenseType"
                    + "   (ID,"
                    + "    Name)"
                    + " values (?,?)";
            try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement( saveStatement )){
              statement.setInt(1, ID);
              statement.setString(2, name);
              statement.executeUpdate();
            } catch (SQLException ex){
              throw new Exception(ex.getMessage() +" ["+ ex.getSQLState() +"] Database error code:"+ ex.getErrorCode());
            }

          }
        } catch (Exception e){
          throw e; // Pass the exception to the calling method for further processing
        }
      }
      // after a successful save, re-initialise the Vector of modified rows
      modifiedRows = new Vector<Integer>();
    }

    /**
     * A null key returns false without querying. Otherwise the database is asked on every call.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      if (getKeyValueAt(rowId, 0) != null) {
         int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
         try {
           // get the row from the DB
           String query = " select 0"
                        + " from   tblExpenseType"
                        + " where  ID = ?";
           PreparedStatement statement = Params.db_statement.getConnection().prepareStatement( query );
           statement.setInt(1, ID);
           resultSet = statement.executeQuery();
           if (resultSet.next()){
             DBrecord = true;
           }
           resultSet.close();
           statement.close();
         } catch (SQLException ex){
           throw new Exception(ex.getMessage() +" ["+ ex.getSQLState() +"] Database error code:"+ ex.getErrorCode());
         }
      }
      return DBrecord;
    }

    public int getFirstRecordSetRow(){
      return firstRecordSetRow;
    }

    public int getLastRecordSetRow(){
      return lastRecordSetRow;
    }

    public int getNumCurrentSetRows(){
      return numCurrentSetRows;
    }

    /**
     * Returns the total row count from getNumRecords, not the page size.
     */
    public int getNumRecordSetRows(){
      return numRecords;
    }

    public boolean getEndOfRecords(){
      return endOfRecords;
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return rows.size();
    }

    public String getColumnName(int column) {
      // Any index other than 0 throws, since there is one column name.
      if (columnNames[column] != null) {
        return columnNames[column];
      } else {
        return "";
      }
    }

    /**
     * Column 0 is declared as String, which matches the String casts in save and deleteRow.
     */
    public Class getColumnClass(int column) {
      if (column == 0) {
        return String.class;
      } else {
        return Object.class;
      }
    }

    /**
     * Every column is editable.
     */
    public boolean isCellEditable(int row, int column) {
      if (column == 0) {
        return true;
      } else {
        return true;
      }
    }

    public Object getValueAt(int aRow, int aColumn) {
      // An out of range row throws ArrayIndexOutOfBoundsException.
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
      // Each row index is recorded once, however many times it is edited.
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row)); // Update the list of modified rows
      }
      Vector<Object> dataRow = rows.elementAt(row);
      // Stored as typed. Trimming happens only when the row is saved.
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column); // Tell the listeners a cell has changed value.
    }

    /**
     * Keys change without firing a table event, because they are never displayed.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column); // Set the new key value.
    }

    public boolean modified() {
      if (modifiedRows.isEmpty()){
        return false;
      } else {
        return true;
      }
    }
  }
}
