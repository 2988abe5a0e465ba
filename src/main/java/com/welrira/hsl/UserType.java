package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class UserType extends JPanel
{
  private UserTypeModel userTypeModel = new UserTypeModel();
  private JTable        userTypeTable = new JTable(userTypeModel);
  private JScrollPane   userTypeTableScrollPane = new JScrollPane(userTypeTable);

  private JButton       navigateBack;
  private JButton       navigateForward;
  private JLabel        navigateLabel = new JLabel();

  private int           sortColumn = 0;
  private String        sortDirection = "asc";

  private KeyEvent      lastKeyEvent;



  /**
   * The vertical struts give 30 pixels above the table and 5 pixels between the table and the
   * navigation row.
   */
  UserType()
  {
    /**************************************************************************************************************
    '* Constructor.
    '**************************************************************************************************************/

    // DISPLAY COMPONENTS.
    resultsTable();

    JPanel  navigationPanel = setupNavigationPanel();

    // WORK AREA BOXES.
    Box  workBox       = Box.createVerticalBox();
    Box  detailBox     = Box.createHorizontalBox();
    Box  navigationBox = Box.createHorizontalBox();

    // PLACE MAIN COMPONENTS IN MAIN WORKING AREA.
    detailBox.add(userTypeTableScrollPane);

    // PLACE NAVIGATION COMPONENTS IN NAVIGATION WORKING AREA.
    navigationBox.add(navigationPanel);

    // COMPOSE WORKBOX FROM WORKING BOXES AND FILLERS.
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(detailBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);

    // TRANSFER MAIN COMPONENTS TO THIS PAGE.
    add(workBox);
  }



  private void resultsTable()
  {
    /**************************************************************************************************************
    '* Setup user type table.
    '**************************************************************************************************************/
    userTypeTable.setPreferredScrollableViewportSize(new Dimension(300, 370));

    setColumnSizes();
    setColumnCells();

    // NO HORIZONTAL GRID LINES.
    userTypeTable.setShowHorizontalLines(false);


    // HANDLE CLICKS ON A TABLE HEADER.
    JTableHeader th = userTypeTable.getTableHeader();

    // A single click on a header picks the sort. Clicking the current sort column again toggles
    // between ascending and descending; clicking another column starts that column ascending. The
    // data is then reloaded from the first page.
    th.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel  columnModel = userTypeTable.getColumnModel();
        int  viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int  column = userTypeTable.convertColumnIndexToModel(viewColumn);

        // getColumnIndexAtX returns -1 for a click past the last column; that click is ignored.
        if (e.getClickCount() == 1 && column != -1)
        {
          /**********************************************************************************************************
          '* Clicked a heading, so resort the results by column.
          '**********************************************************************************************************/
          // CLICKED ON SAME COLUMN AS LAST SORT, CHANGE SORT DIRECTION.
          if (column == sortColumn)
          {
            if (sortDirection.equals("asc"))
              sortDirection = "desc";
            else
              sortDirection = "asc";
          }
          // CLICKED ON DIFFERENT COLUMN THAN LAST SORT, SET SORT DIRECTION TO DEFAULT (ASCENDING).
          else
            sortDirection = "asc";

          sortColumn = column;

          // RESORT THE DATA.
          find();
        }
      }
    });
  }



  private JPanel setupNavigationPanel()
  {
    /**************************************************************************************************************
    '* Components for moving through records.
    '**************************************************************************************************************/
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

    // ACTION LISTENERS TO DETECT PREVIOUS BUTTON PRESSES.
    navigateBack.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          userTypeModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());

          // Loading a page fires a full table change, which rebuilds the columns, so sizes,
          // renderers and editors are reapplied. The first row is then selected again, which
          // assumes the page is not empty.
          setColumnSizes();
          setColumnCells();

          // SELECT THE FIRST ROW AND GIVE IT FOCUS.
          userTypeTable.addRowSelectionInterval(0, 0);
          userTypeTable.requestFocus();

          // Back is enabled unless the page starts at row 1. Forward follows the end-of-records
          // flag set by the load.
          if (userTypeModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);

          if (userTypeModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // ACTION LISTENERS TO DETECT NEXT BUTTON PRESSES.
    navigateForward.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          userTypeModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());

          // Loading a page rebuilds the columns, so their setup and the first-row selection are
          // redone here, as in the back handler.
          setColumnSizes();
          setColumnCells();

          // SELECT THE FIRST ROW AND GIVE IT FOCUS.
          userTypeTable.addRowSelectionInterval(0, 0);
          userTypeTable.requestFocus();

          if (userTypeModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);

          if (userTypeModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);

    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    JPanel navigationPanel = new JPanel();
    // A grid with two columns splits the row in half: the record label sits left-aligned in one
    // half and the buttons right-aligned in the other.
    navigationPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navigationPanel.add(navLabelPanel);
    navigationPanel.add(navButtonPanel);

    return navigationPanel;
  }



  /**
   * Must run after every full table change, since the rebuilt columns lose their widths. Assumes
   * the model always has two columns.
   */
  private void setColumnSizes()
  {
    TableColumn column = null;

    column = userTypeTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(250);

    column = userTypeTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(50);
  }



  /**
   * Renderers and editors belong to the column objects, which a full table change replaces, so
   * this is reapplied after every reload, add and save.
   */
  private void setColumnCells()
  {
    /**************************************************************************************************************
    '* Define components to display and edit the results. First, format the column headings.
    '**************************************************************************************************************/
    TableCellRenderer headerRenderer = userTypeTable.getTableHeader().getDefaultRenderer();

    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("User Types");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    // THIS FORMATS THE COLUMNS AND HANDLES THEIR TOOL TIPS.
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

    // Column 0 - name.
    renderer.setToolTipText("User type name");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    userTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    TextField userType = new TextField();
    userType.setFont(userType.getFont().deriveFont((float)11.0));

    CellEditor editor = new CellEditor(userType);
    editor.setClickCountToStart(1);

    // CHECK FOR TAB ON THIS COLUMN AND PULL FOCUS TO NEXT OR PREVIOUS COL (SALES).
    editor.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;

        // '\011' is the tab character. The tab is consumed and editing moves to the Sales column
        // of the selected row.
        if (ke != null && ke.getKeyChar() == '\011') // CHECK KEYBD CHAR VALUE.
        {
          // CONSUME THE TAB SO THAT STANDARD TAB PROCESSING DOESN'T OCCUR.
          ke.consume();

          if (lastKeyEvent.isShiftDown()) // CHECK IF SHIFTED TAB.
            editCell(userTypeTable.getSelectedRow(), 1); // GIVE FOCUS TO PREV COL.
          else
            editCell(userTypeTable.getSelectedRow(), 1); // GIVE FOCUS TO NEXT COL.

          lastKeyEvent = null;
        }
      }
    });

    userTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);


    // Column 1 - Sales.
    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    checkBoxRenderer.setToolTipText("Sales");
    userTypeTable.getColumnModel().getColumn(1).setCellRenderer(checkBoxRenderer);

    JCheckBox sales = new JCheckBox();
    sales.setHorizontalAlignment(JLabel.CENTER);

    CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(sales);
    checkBoxEditor.setClickCountToStart(1);

    // CHECK FOR TAB ON THIS COLUMN AND PULL FOCUS TO NEXT OR PREVIOUS COL (NAME).
    checkBoxEditor.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;

        // A tab in the Sales checkbox moves editing back to the Name column of the selected row.
        if (ke != null && ke.getKeyChar() == '\011') // CHECK KEYBD CHAR VALUE.
        {
          // CONSUME THE TAB SO THAT STANDARD TAB PROCESSING DOESN'T OCCUR.
          ke.consume();

          if (lastKeyEvent.isShiftDown()) // CHECK IF SHIFTED TAB.
            editCell(userTypeTable.getSelectedRow(), 0); // GIVE FOCUS TO PREV COL.
          else
            editCell(userTypeTable.getSelectedRow(), 0); // GIVE FOCUS TO NEXT COL.

          lastKeyEvent = null;
        }
      }
    });

    userTypeTable.getColumnModel().getColumn(1).setCellEditor(checkBoxEditor);
  }



  private void scrollRowToVisible(final int row)
  {
    /**************************************************************************************************************
    '* Scroll the viewport to the given row.
    '**************************************************************************************************************/
    JViewport viewport = userTypeTableScrollPane.getViewport();

    // The cell rectangle, including spacing, gives the pixel offset of the row; moving the
    // viewport there brings the row to the top of the view.
    Rectangle rect = userTypeTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());

    Params.frame.repaint();
  }



  /**
   * Runs later on the event queue so the current key event and the editor it came from finish
   * first. The editor component is then focused, cast according to the column: a
   * CheckBoxCellEditor for column 1, a DefaultCellEditor otherwise.
   */
  private void editCell(final int row, final int column)
  {
    /**************************************************************************************************************
    '* Edit the row & column specified and give it focus, later on the event queue.
    '**************************************************************************************************************/
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        userTypeTable.editCellAt(row, column);
        userTypeTable.requestFocus();

        // CHECK FOR COLUMN 1, A CHECKBOX.
        if (column == 1)
          ((CheckBoxCellEditor)userTypeTable.getCellEditor(row, column)).getComponent().requestFocus();
        else
          ((DefaultCellEditor)userTypeTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }



  public void init()
  {
    /**************************************************************************************************************
    '* Load default data.
    '**************************************************************************************************************/
    find();
  }



  public void clear()
  {
    /**************************************************************************************************************
    '* Clear data from all user type inputs.
    '**************************************************************************************************************/

    // CLEAR THE TABLE.
    userTypeModel.clear();

    setColumnSizes();
    setColumnCells();

    // SETUP NAVIGATION BUTTONS AND LABEL.
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }



  /**
   * Shows a wait cursor on the frame, this panel and the header while querying, and always
   * restores them. A query error is shown and the screen then carries on with whatever rows the
   * model holds.
   */
  public void find()
  {
    /**************************************************************************************************************
    '* Execute the query, then setup navigation if necessary.
    '**************************************************************************************************************/

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    userTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      userTypeModel.executeQuery();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    setColumnSizes();
    setColumnCells();

    // With no rows, the navigation controls are hidden and a status message is shown. Otherwise
    // the first row is selected and Back starts disabled, since a new query always starts at row
    // 1.
    if (userTypeModel.getRowCount() < 1)
    {
      userTypeModel.clear();

      userTypeModel.clear();

      setColumnSizes();
      setColumnCells();

      // SETUP NAVIGATION BUTTONS AND LABEL.
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);

      Params.navigation.setStatus("No matching entries found");
    }
    else
    {
      // SELECT THE FIRST ROW AND GIVE IT FOCUS.
      userTypeTable.addRowSelectionInterval(0, 0);
      userTypeTable.requestFocus();

      // SETUP NAVIGATION BUTTONS AND LABEL.
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);

      navigateBack.setEnabled(false);

      // Forward is only ever enabled here, never disabled. A one-page result leaves it in whatever
      // state it had before.
      if (! userTypeModel.getEndOfRecords())
        navigateForward.setEnabled(true);
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    userTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }



  /**
   * Any open edit is committed first so its value reaches the model. The new row goes just below
   * the selected row, or at the top when nothing is selected, and is then opened for editing in
   * the Name column.
   */
  public void add()
  {
    /**************************************************************************************************************
    '* Add a row.
    '**************************************************************************************************************/

    // IF EDITING A CELL, STOP THE EDIT.
    if (userTypeTable.isEditing())
      ((DefaultCellEditor)userTypeTable.getCellEditor()).stopCellEditing();

    // BY DEFAULT INSERT THE NEW ROW AT THE TOP OF THE TABLE.
    int rowId = 0;

    // NEW ROWS ARE ADDED AFTER THE CURRENT ROW.
    if (userTypeTable.getSelectedRowCount() > 0)
    {
      // ADD TO A SELECTED ROW.
      rowId = userTypeTable.getSelectedRow();
      rowId++;
    }

    // ADD A ROW AT THE SELECTED TABLE LOCATION.
    userTypeModel.addRow(rowId);

    setColumnSizes();
    setColumnCells();

    // SELECT THE NEW ROW AND SCROLL TO IT.
    userTypeTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);

    editCell(rowId, 0);
  }



  /**
   * Commits any open edit first so the typed value is included, then reapplies the column setup.
   * Model errors are passed on to the caller.
   */
  public void save() throws Exception
  {
    /**************************************************************************************************************
    '* Update modified data in the table.
    '**************************************************************************************************************/

    // IF EDITING A CELL, STOP THE EDIT.
    if (userTypeTable.isEditing())
      ((DefaultCellEditor)userTypeTable.getCellEditor()).stopCellEditing();

    try
    {
      userTypeModel.save();
    }
    catch (Exception e)
    {
      throw e;
    }

    setColumnSizes();
    setColumnCells();
  }




  /**
   * Deletes all selected rows, from the highest index down, so the lower indices stay valid while
   * rows are removed. After each delete the selection moves to the row above, or to row 0. Throws
   * when nothing is selected.
   */
  public void delete() throws Exception
  {
    /**************************************************************************************************************
    '* Delete selected row from the table data.
    '**************************************************************************************************************/

    // IF EDITING A CELL, STOP THE EDIT.
    if (userTypeTable.isEditing())
      ((DefaultCellEditor)userTypeTable.getCellEditor()).stopCellEditing();

    int rowId = 0;

    if (userTypeTable.getSelectedRowCount() > 0)
    {
      // ASSUME SINGLE ROW SELECTED.
      rowId = userTypeTable.getSelectedRow();

      // IF MORE THAN ONE ROW IS SELECTED, DELETE HIGHEST FIRST.
      int  selectRows[] = userTypeTable.getSelectedRows();

      // If one row fails to delete, the exception stops the loop. Higher rows that were already
      // removed stay removed.
      for (int i = userTypeTable.getSelectedRowCount() - 1; i >= 0; i--)
      {
        rowId = selectRows[i];

        try
        {
          userTypeModel.deleteRow(rowId);
        }
        catch (Exception e)
        {
          throw e;
        }

        // IF ROWS REMAIN, SELECT THE ROW ABOVE THE DELETED ONE.
        if (userTypeModel.getRowCount() > 0)
        {
          userTypeTable.clearSelection();

          if (rowId == 0)
            userTypeTable.addRowSelectionInterval(0, 0);
          else
            userTypeTable.addRowSelectionInterval(rowId-1, rowId-1);
        }
      }
    }
    else
      throw new Exception("No Row Selected");
  }



  public boolean modified()
  {
    /**************************************************************************************************************
    '* Determine whether data has been modified.
    '**************************************************************************************************************/
    return userTypeModel.modified();
  }




  class UserTypeModel extends AbstractTableModel
  {
    /**************************************************************************************************************
    '* Data structures for display of user type information.
    '**************************************************************************************************************/

    // QUERY AND RESULT SET VARIABLES.
    String     query;
    String     countQuery;
    ResultSet  resultSet;

    String[]           columnNames = { "Name", "Sales" };

    Vector<Vector<Object>>  rows = new Vector<Vector<Object>>();

    // KEYS FOR DATABASE RECORDS FOR UPDATING CELLS.
    Vector<Vector<Object>>  keys = new Vector<Vector<Object>>();

    // ROWS WITH MODIFICATIONS.
    Vector<Integer>         modifiedRows = new Vector<Integer>();

    // NAVIGATION TRACKING INFO.
    boolean    endOfRecords = false;
    int        firstRecordSetRow = 1;   // FIRST ROW IN THE CURRENT RECORD SET.
    int        lastRecordSetRow = 0;    // LAST ROW IN THE CURRENT RECORD SET.
    int        numRecords = 0;          // NUMBER OF RECORDS SATISFYING THE CRITERIA.
    int        numCurrentSetRows = 0;   // NUMBER OF ROWS IN THE CURRENT RECORD SET.
    int        numRecordSetRows = 200;  // MAX RECORDS TO READ IN A RECORD SET.



    // TABLE CONTENT.
    public UserTypeModel(){}



    /**
     * Builds the select and count statements for the current sort, resets paging, and loads the
     * first page. Only sort columns 0 and 1 add an order by; any other value leaves the rows in
     * whatever order the database returns.
     */
    public void executeQuery() throws Exception
    {
      /**************************************************************************************************************
      '* Retrieve user type records in the selected sort order.
      '**************************************************************************************************************/
      String  whereClause = null;

      query = " select ID, " +
              "       Name, " +
              "       Sales " +
              "from   tblUserType";

      countQuery = " select count(*) " +
                   "from   tblUserType";

      if (sortColumn == 0)
        query = query + " order by Name " + sortDirection;

      if (sortColumn == 1)
        query = query + " order by Sales " + sortDirection;

      // GET THE NUMBER OF RECORDS SATISFYING THE CRITERIA.
      try
      {
        // A failed count is shown here and not rethrown. numRecords then keeps its previous value,
        // and the label and the end-of-records check use that value.
        getNumRecords();
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // INITIALIZE NAVIGATION TRACKING PARAMETERS.
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;

      // READ THE FIRST SET OF RECORDS.
      try
      {
        nextRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
    }



    public void getNumRecords() throws Exception
    {
      /**************************************************************************************************************
      '* Get count of records satisfying the user defined criteria.
      '**************************************************************************************************************/
      try
      {
        resultSet = Params.db_statement.executeQuery(countQuery);

        // If the count query returns no row, numRecords is left unchanged rather than set to zero.
        if (resultSet.next())
          numRecords = resultSet.getInt(1);

        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }



    /**
     * Reruns the whole query and skips the rows already shown, so every page costs a full query.
     * When the navigator refuses to save changes, the method returns before clearing rows, so the
     * current page stays on screen.
     */
    public void nextRecordSet() throws Exception
    {
      /**************************************************************************************************************
      '* Read the next batch of User Type records.
      '**************************************************************************************************************/

      // ALREADY READ THE LAST PAGE OF RECORDS.
      if (endOfRecords)
        return;

      // GIVE THE NAVIGATOR A CHANCE TO SAVE MODIFICATIONS.
      if (! Params.navigation.saveModifications())
        return;

      // READ THE NEXT RECORD SET.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows  = new Vector<Integer>();

      try
      {
        resultSet = Params.db_statement.executeQuery(query);
      }

      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // On return, firstRecordSetRow is lastRecordSetRow + 1. For example, after a first page of
      // 200 rows, lastRecordSetRow is 200; this loop skips rows 1 to 200 and leaves
      // firstRecordSetRow at 201, so rows 201 to 400 are loaded next.
      if (lastRecordSetRow > 0)
      {
        for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow ++)
          resultSet.next();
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
     * Steps back one page by rerunning the query and skipping up to the start of the page before
     * the current one. Returns without change on the first page or when the navigator refuses to
     * save.
     */
    public void previousRecordSet() throws Exception
    {
      /**************************************************************************************************************
      '* Read the previous batch of User Type records.
      '**************************************************************************************************************/

      // ALREADY READ THE FIRST PAGE OF RECORDS.
      if (firstRecordSetRow == 1)
        return;

      // GIVE THE NAVIGATOR A CHANCE TO SAVE MODIFICATIONS.
      if (! Params.navigation.saveModifications())
        return;

      // READ THE PREVIOUS RECORD SET.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows  = new Vector<Integer>();

      try
      {
        resultSet = Params.db_statement.executeQuery(query);
      }

      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // READ UP TO THE PREVIOUS RECORD SET.
      if (firstRecordSetRow > 1)
      {
        endOfRecords = false;

        // The rows to skip are computed from the end of the current page. Showing rows 201 to 400
        // gives 400 - (200 + 200) = 0 rows skipped, so the page loads rows 1 to 200. Showing a
        // short last page of rows 401 to 450 gives 450 - (50 + 200) = 200 rows skipped, so the
        // page loads rows 201 to 400.
        for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows); firstRecordSetRow ++)
          resultSet.next();

        // lastRecordSetRow is rewound to the last row before the new page, because loadRecordSet()
        // counts it up once per row it reads.
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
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
     * Reads up to numRecordSetRows (200) rows from the current position of resultSet.
     * lastRecordSetRow counts up across pages and is not reset here.
     */
    private void loadRecordSet() throws Exception
    {
      /**************************************************************************************************************
      '* Load the current record set into the table.
      '**************************************************************************************************************/

      numCurrentSetRows = 0;

      for (int i = 0; i < numRecordSetRows; i ++)
      {
        if (resultSet.next())
        {
          long    ID      = resultSet.getLong(1);
          String  name    = resultSet.getString(2);
          String  salesStr = resultSet.getString(3);

          if (name != null)
            name = name.trim();

          boolean  sales = false;

          // Only the exact stored value "T" means sales. Null, "F" or any other value reads as
          // false, and save() writes back 'T' or 'F'.
          if (salesStr != null && salesStr.equals("T"))
            sales = true;

          // INITIALIZE DATA LOCALLY.
          Vector<Object> newRow = new Vector<Object>();

          newRow.addElement(name);
          newRow.addElement(new Boolean(sales));

          rows.addElement(newRow);

          // SAVE THE ROW'S DATABASE KEY.
          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Long(ID));
          keys.addElement(newKey);

          numCurrentSetRows ++;
          lastRecordSetRow ++;

          // The end is detected either when the running row number reaches the counted total or
          // when the result set runs out early. The second case covers a count that is stale or
          // failed.
          if (lastRecordSetRow == numRecords)
            endOfRecords = true;
        }
        else
        {
          endOfRecords = true;
          break;
        }
      }

      // A null event makes JTable treat this as a full structure change. The table rebuilds its
      // columns and clears the selection, which is why callers reapply sizes, renderers and
      // editors and then reselect a row after each reload.
      try { fireTableChanged(null); } catch(Exception e){}

      // The bracketed figure is the result of getNumRecordSetRows(), which returns numRecords, the
      // total count of records, not the page size.
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }



    public void clear()
    {
      /**************************************************************************************************************
      '* Resets fields for the first screen.
      '**************************************************************************************************************/

      // INITIALIZE DATA CONTENT.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      // TELL LISTENERS THE DATA HAS CHANGED.
      try { fireTableChanged(null); } catch(Exception e){}
    }



    /**
     * Inserting shifts every later row down by one, so modified indices at or after rowId are
     * moved up by one first, keeping them pointed at the same data. The new row has a null key, so
     * save() inserts it rather than updating it.
     */
    public void addRow(int rowId)
    {
      /**************************************************************************************************************
      '* Add a row for a new user type.
      '**************************************************************************************************************/

      // UPDATE MODIFICATIONS VECTOR TO TRACK CHANGES FOR LATER UPDATES.
      for (int i = 0; i < modifiedRows.size(); i++)
      {
        int row = modifiedRows.elementAt(i).intValue();

        if (row >= rowId)
          modifiedRows.setElementAt(new Integer(row + 1), i);
      }


      Vector<Object> newRow = new Vector<Object>();

      newRow.addElement((String)null);
      newRow.addElement(new Boolean(false));

      rows.insertElementAt(newRow, rowId);

      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

      // SET THIS ROW AS MODIFIED.
      if (modifiedRows.indexOf(new Integer(rowId)) < 0)
        modifiedRows.addElement(new Integer(rowId));

      // TELL LISTENERS THE DATA HAS CHANGED.
      try { fireTableChanged(null); } catch(Exception e){}
    }



    /**
     * Rows with a matching database record are deleted from the database only when no user and no
     * menu access rule refers to them. Any such reference throws before anything is removed. Rows
     * that exist only locally are just dropped. Local removal happens only after the database
     * delete succeeds.
     */
    public void deleteRow(int rowId) throws Exception
    {
      /**************************************************************************************************************
      '* Delete row for an existing user type.
      '**************************************************************************************************************/

      // IF THE ROW HAS A DATABASE RECORD, CHECK ITS USE AND DELETE IT.
      try
      {
        if (checkDBRow(rowId))
        {
          long  ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
          String  name = ((String)getValueAt(rowId, 0));
          if (name != null)
            name = name.trim();

          // CHECK FOR EXISTENCE IN USERS.
          boolean  assigned = false;

          String query = " select 0 " +
                         "from   tblUser " +
                         "where  UserTypeID = " + ID;

          try
          {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            if (resultSet.next())
              assigned = true;

            resultSet.close();
          }
          catch (SQLException ex)
          {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }

          if (assigned)
            throw new Exception("User type '" + name + "' has been assigned to one or more users");

          // CHECK FOR EXISTENCE IN MENU ACCESS.
          query = " select 0 " +
                  "from\t tblMenuAccess " +
                  "where  UserType = " + ID;

          try
          {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            if (resultSet.next())
              assigned = true;

            resultSet.close();
          }
          catch (SQLException ex)
          {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }

          if (assigned)
            throw new Exception("User type '" + name +"' has been assigned one or more menu access rules");


          // DELETE THIS USER TYPE.
          String  delete = " delete " +
                           "from tblUserType " +
                           "where  ID = " + ID;

          try
          {
            Params.db_statement.executeUpdate(delete);
          }

          catch (SQLException ex)
          {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }

          // THE STORED RECORD IS GONE, SO LATER RECORDS MOVE UP ONE POSITION.
          lastRecordSetRow --;
          numCurrentSetRows --;
          numRecords --;
        }
      }

      catch (Exception e)
      {
        throw e;
      }

      // UPDATE MODIFICATIONS VECTOR TO TRACK CHANGES FOR LATER UPDATES.
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
        modifiedRows.remove(new Integer(rowId));

      for (int i = 0; i < modifiedRows.size(); i++)
      {
        int row = modifiedRows.elementAt(i).intValue();

        if (row > rowId)
          modifiedRows.setElementAt(new Integer(row - 1), i);
      }

      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);

      // This is a row event rather than a null event, so the columns, renderers and editors
      // survive a delete.
      fireTableRowsDeleted(rowId, rowId);
    }



    /**
     * Saves every row in the modified list. The first row with an empty name stops the save with
     * an exception; rows already written before it stay written, and the modified list is not
     * cleared.
     */
    public void save() throws Exception
    {
      /**************************************************************************************************************
      '* Insert or update user type records for any changed rows.
      '**************************************************************************************************************/

      // CHECK EACH MODIFIED ROW FOR A NAME AND SAVE IT.
      String  saveStatement = new String();

      for (int row = 0; row < modifiedRows.size(); row++)
      {
        int rowId = modifiedRows.elementAt(row).intValue();

        if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
          throw new Exception("Enter a name");

        String  name = (String)getValueAt(rowId, 0);
        boolean  salesVal = ((Boolean)getValueAt(rowId, 1)).booleanValue();

        if (name != null)
          name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

        String  sales = "'F'";

        if (salesVal)
          sales = "'T'";

        // CHECK WHETHER THE USER TYPE IS NEW OR AN UPDATE TO AN EXISTING USER TYPE.
        long ID = 0;

        try
        {
          // A row counts as existing only when its key is set and the ID is still found in the
          // database. Otherwise it is inserted under a fresh ID.
          if (checkDBRow(rowId))
          {
            ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

            saveStatement = " update tblUserType " +
                            "set    Name = " + name + ", " +
                            "       Sales = " + sales + " " +
                            "where\t ID = " + ID;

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
            // GENERATE AN ID FOR THE NEW RECORD.
            try
            {
              // The generated ID is stored in the row's key, so a later save of this row finds it
              // in the database and updates it instead of inserting it again.
              ID = IDGenerator.getID("tblUserType", "ID");

              // SET THE ID VALUE IN THE TABLE.
              setKeyValueAt(new Long(ID), rowId, 0);
            }
            catch (Exception e)
            {
              throw e;
            }

            saveStatement = " insert into tblUserType " +
                            "  (ID, " +
                            "   Name, " +
                            "   Sales) values (" + ID + "," + name + "," + sales + ")";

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
        catch (Exception e)
        {
          throw e;
        }
      }

      // CLEAR THE MODIFICATIONS VECTOR.
      modifiedRows = new Vector<Integer>();
    }



    /**
     * Returns false both for rows with a null key (rows added in this screen) and for keys whose
     * record is no longer in tblUserType.
     */
    private boolean checkDBRow(int rowId) throws Exception
    {
      /**************************************************************************************************************
      '* Check whether row corresponds to a database record.
      '**************************************************************************************************************/
      boolean DBrecord = false;

      if (getKeyValueAt(rowId, 0) != null)
      {
        long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

        try
        {
          String query = " select 0 " +
                         "from   tblUserType " +
                         "where  ID = " + ID;

          resultSet = Params.db_statement.executeQuery(query);

          if (resultSet.next())
            DBrecord = true;

          resultSet.close();
        }

        catch (SQLException ex)
        {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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



    public int getNumRecordSetRows()
    {
      return numRecords;
    }



    public boolean getEndOfRecords()
    {
      return endOfRecords;
    }



    // MUST IMPLEMENT METHODS.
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
     * Boolean for column 1 lets the table treat the Sales cells as checkbox values. The order must
     * match columnNames and the element order of each row vector.
     */
    public Class getColumnClass(int column)
    {
      if (column == 0)
        return String.class;
      else if (column == 1)
        return Boolean.class;
      else
        return Object.class;
    }



    public boolean isCellEditable(int row, int column)
    {
      return true;
    }



    public Object getValueAt(int aRow, int aColumn)
    {
      Vector<Object> row = (Vector)rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }



    public Object getKeyValueAt(int aRow, int aColumn)
    {
      Vector<Object> key = (Vector)keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }



    /**
     * Any edit marks the row as modified, even one that writes back the same value, so modified()
     * can report changes where the data is unchanged.
     */
    public void setValueAt(Object value, int row, int column)
    {
      if (modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row));

      Vector<Object> dataRow = (Vector)rows.elementAt(row);
      dataRow.setElementAt(value, column);

      // TELL LISTENERS THE DATA CHANGED.
      fireTableCellUpdated(row, column);
    }



    public void setKeyValueAt(Object value, int row, int column)
    {
      Vector<Object> keyRow = (Vector)keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }



    /**
     * True whenever at least one row index is in the modified list, including rows that were only
     * added and left empty.
     */
    public boolean modified()
    {
      /**************************************************************************************************************
      '* Check whether any of the data is modified and needs updating.
      '**************************************************************************************************************/

      // ANY ROW IN THE MODIFIED VECTOR MEANS THERE ARE CHANGES.
      if (modifiedRows.isEmpty())
        return false;
      else
        return true;
    }

  } // ENDS INNER CLASS USERTYPEMODEL.

}  // ENDS MAIN CLASS.
