package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ProductIngredient extends JPanel {

  private Object parent;
  private JFrame parentFrame;
  private long productID;

  // product ingredient table
  private ProductIngredientModel productIngredientModel = new ProductIngredientModel();
  private JTable productIngredientTable = new JTable(productIngredientModel);
  private JScrollPane productIngredientTableScrollPane = 
      new JScrollPane(productIngredientTable);

  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();
  private int sortColumn = 0;
  private String sortDirection = "desc";

  private KeyEvent lastKeyEvent;
  
  // Table control buttons
  private JButton addButton = new JButton(Images.addIcon);
  private JButton deleteButton = new JButton(Images.deleteIcon);

  private boolean finding = false;
  private boolean updateable = true;

  // constructor
  ProductIngredient(Object parent, JFrame parentFrame) {
    this.parent = parent;
    this.parentFrame = parentFrame;

    // create product ingredient table
    resultsTable();
    // Navigation buttons to rethrieve the table rows in blocks
    JPanel navPanel = setupNavigationPanel();

    // Set layout
    setLayout(new BorderLayout(0,5));
    add(setupControlPanel(), BorderLayout.NORTH); // Add control buttons
    add(productIngredientTableScrollPane, BorderLayout.CENTER); // Add scroll pane with table
    add(navPanel, BorderLayout.SOUTH); // Add navigation bar
    // The wide right inset keeps the table narrow within the panel.
    setBorder(new EmptyBorder(5, 5, 5, 600));
  }

  // Panel to hold the control buttons
  private JPanel setupControlPanel () {

    // Add button
    addButton.setMaximumSize(new Dimension(22, 22));
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            add();
          }
        });

    // Delete button
    deleteButton.setMaximumSize(new Dimension(22, 22));
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Delete record");
    deleteButton.addActionListener(new ActionListener() { 
       public void actionPerformed(ActionEvent e){
         try {
           delete();
         } catch (Exception ex) {
           JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                                       "Error", JOptionPane.ERROR_MESSAGE);
         }
       }
    });


    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
    controlPanel.add(addButton);
    controlPanel.add(deleteButton);
    return controlPanel;
  }

  // Set up the table showing the product's ingredients
  private void resultsTable() {
    productIngredientTable.setPreferredScrollableViewportSize(new Dimension(300, 100));

    
    // Add column cell formates
    setColumnSizes();
    setColumnCells();

    productIngredientTable.setShowHorizontalLines(false);

    // Add a listener to the table header to handle sorting
    JTableHeader th = productIngredientTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = productIngredientTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = productIngredientTable.convertColumnIndexToModel(viewColumn);

        // Execute the query if a single left click on a column header
        if(e.getClickCount() == 1 && column != -1) {
          // Set the sort order, toggling between asc and desc
          if(column == sortColumn) {
            if(sortDirection.equals("asc")) {
              sortDirection = "desc";
            } else {
              sortDirection = "asc";
            }
          } else {
            sortDirection = "asc";
          }
          sortColumn = column;
          // re-query
          find();
        }
      }
    });
  }

  // Panel to hold the navigation buttons
  private JPanel  setupNavigationPanel () {
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    // Navigate label
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);
    // Add action listeners for navigation buttons
    navigateBack.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae){
                 try {
                   navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                   productIngredientModel.previousRecordSet(); 
                   navigateBack.setCursor(Cursor.getDefaultCursor());
                   // Format columns and cells
                   setColumnSizes();
                   setColumnCells();
                   // Row 0 is selected after every page change, so the block loaded must have at
                   // least one row.
                   productIngredientTable.addRowSelectionInterval(0, 0);

                   // Set nvigation button enable status
                   if(productIngredientModel.getFirstRecordSetRow() == 1) {
                     navigateBack.setEnabled(false);
                   } else {
                     navigateBack.setEnabled(true);
                   }
                   if(productIngredientModel.getEndOfRecords()) {
                     navigateForward.setEnabled(false);
                   } else {
                     navigateForward.setEnabled(true);
                   }
                 } catch (Exception e) {
                   JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                                                 "Error", JOptionPane.ERROR_MESSAGE);
                 }
               }
             });
    navigateForward.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae){
                 try {
                   navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                   productIngredientModel.nextRecordSet();
                   navigateForward.setCursor(Cursor.getDefaultCursor());
                   // Format columns and cells
                   setColumnSizes();
                   setColumnCells();
                   productIngredientTable.addRowSelectionInterval(0, 0);

                   // Set nvigation button enable status
                   if(productIngredientModel.getFirstRecordSetRow() == 1) {
                     navigateBack.setEnabled(false);
                   } else {
                     navigateBack.setEnabled(true);
                   }
                   if(productIngredientModel.getEndOfRecords()) {
                     navigateForward.setEnabled(false);
                   } else {
                     navigateForward.setEnabled(true);
                   }
                 } catch (Exception e) {
                   JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                                                 "Error", JOptionPane.ERROR_MESSAGE);
                 }
               }
             });

    // Set layout manager and add components for label
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    navLabelPanel.add(navigateLabel);

    // Set layout manager and add components for buttons
    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    // Set layout manager and add components for navigation bar
    JPanel navPanel = new JPanel();
    navPanel.setLayout(new GridLayout(0, 2,0,0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
    return navPanel;
  }

  // Set the column size attributes
  private void setColumnSizes() {

    TableColumn column = null;
    column = productIngredientTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(250);
    column = productIngredientTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(50);
  }

  // Set up the renderers and editors for each columns in the table
  private void setColumnCells() {
    TableCellRenderer headerRenderer = productIngredientTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
        ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Product Ingredients");
        ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Ingredient");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    productIngredientTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    TextField ingredient = new TextField();
    CellEditor editor = new CellEditor(ingredient);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
        public void keyPressed( final KeyEvent ke )  {
          lastKeyEvent = ke;

          // Tab is consumed so the table does not move focus itself. Both branches open column 1
          // of the selected row.
          if ( ke != null && ke.getKeyChar() == '\t' ) {
              ke.consume();
              if ( lastKeyEvent.isShiftDown() ) {
                editCell(productIngredientTable.getSelectedRow(),1);
              } else {
                editCell(productIngredientTable.getSelectedRow(),1);
              }
              lastKeyEvent = null;
          }
        }
    });
    productIngredientTable.getColumnModel().getColumn(0).setCellEditor(editor);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Percentage");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    productIngredientTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    AmountField percentage = new AmountField();
    editor = new CellEditor(percentage);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
        public void keyPressed( final KeyEvent ke )  {
          lastKeyEvent = ke;

          if ( ke != null && ke.getKeyChar() == '\t' ) {
              ke.consume();
              if ( lastKeyEvent.isShiftDown() ) {
                editCell(productIngredientTable.getSelectedRow(),1);
              } else {
                editCell(productIngredientTable.getSelectedRow(),1);
              }
              lastKeyEvent = null;
          }
        }
    });
    productIngredientTable.getColumnModel().getColumn(1).setCellEditor(editor);
  }

  private void scrollRowToVisible(int row) {
    JViewport viewport = productIngredientTableScrollPane.getViewport();
    Rectangle rect = productIngredientTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  private void editCell(final int row, final int column ) {
    // Editing is deferred to the event queue so it runs after the current key or action event has
    // finished.
    EventQueue.invokeLater( new Runnable() { 
      public void run() {
        productIngredientTable.clearSelection();
        productIngredientTable.addRowSelectionInterval(row,row);
        productIngredientTable.editCellAt(row, column);
        productIngredientTable.requestFocus();
        ((DefaultCellEditor)productIngredientTable.getCellEditor(row,column)).getComponent().requestFocus();
      } 
    });
  }

  // Set editting status of panel
  public void setUpdateable(boolean updateable) {
    this.updateable = updateable;

    // Set button status
    boolean deleteRecords = false;
    // If the delete permission cannot be read, delete stays disabled and only add follows
    // updateable.
    try {
      deleteRecords = Params.deleteRecordsEnabled();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }
    addButton.setEnabled(this.updateable);
    if(deleteRecords) {
      deleteButton.setEnabled(this.updateable);
    } else {
      deleteButton.setEnabled(false);
    }
  }

  // Initialise the panel on start up
  public void init() {
    boolean deleteRecords = false;
    try {
      deleteRecords = Params.deleteRecordsEnabled();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }
    deleteButton.setEnabled(deleteRecords);
  }

  // Clear the panel
  public void clear() {
    productID = 0;
    productIngredientModel.clear();
    // Format columns and cells
    setColumnSizes();
    setColumnCells();
    // Hide navigation bar
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  // Execute a query to populate the table
  public void find(long productID) {
    this.productID = productID;
    find();
  }
  
  // Execute a query to populate the table
  private void find() {
    // Call the table model to execut the query
    try {
      productIngredientModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }

    // Format the  columns and cells
    setColumnSizes();
    setColumnCells();

    // Highlight the first row of the returned values, update buttons and labels
    // or indicate if no records were found
    if(productIngredientModel.getRowCount() < 1) {
      productIngredientModel.clear();
      productIngredientModel.clear();
      setColumnSizes();
      setColumnCells(); 
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
    } else {
      productIngredientTable.addRowSelectionInterval(0, 0);
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // Back starts disabled because a new query always starts at row 1.
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(!productIngredientModel.getEndOfRecords());
    }
  }

  // Add a new row
  public void add() {
    // An open editor is stopped first so its value reaches the model before rows are shifted.
    if ( productIngredientTable.isEditing() )
      ((DefaultCellEditor)productIngredientTable.getCellEditor()).stopCellEditing();
    // The new row goes directly below the selected row, or at the top when nothing is selected.
    int rowId = 0;
    if(productIngredientTable.getSelectedRowCount() > 0) {
      rowId = productIngredientTable.getSelectedRow();
      rowId ++;
    }
    productIngredientModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    productIngredientTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
    editCell(rowId,0);
  }

  // Save new and modified rows
  public void save(long productID) throws Exception {
    this.productID = productID;
    save();
  }
    
  private void save() throws Exception {
    // if cell is in editting mode at the time of saving finish up any editing
    if ( productIngredientTable.isEditing() )
      ((DefaultCellEditor)productIngredientTable.getCellEditor()).stopCellEditing();

    // Call the table model to update the database
    try {
      productIngredientModel.save();
    } catch (Exception e) {
      throw e;
    }
    // Format the  columns and cells
    setColumnSizes();
    setColumnCells();
  }

  // Delete a row
  public void delete() throws Exception {
    // if cell is in editting mode at the time of deleting finish up any editing
    if ( productIngredientTable.isEditing() )
      ((DefaultCellEditor)productIngredientTable.getCellEditor()).stopCellEditing();
    // Confirm the deletion
    int option = JOptionPane.showConfirmDialog(parentFrame,"Delete the selected record(s)", "Delete",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
    // Any answer other than Yes, including closing the dialog, cancels the delete.
    if (option != JOptionPane.OK_OPTION) {
      return;
    }
    // Determine row no and call the table model to execute the deletion
    // If no row selected throw exception to indicate none selected
    int rowId = 0;
    if(productIngredientTable.getSelectedRowCount() > 0) {
      rowId = productIngredientTable.getSelectedRow();
      int selectRows[] = productIngredientTable.getSelectedRows();
      // Selected rows are deleted from the highest index down, so removing one row does not shift
      // the indexes of the selected rows still to be deleted.
      for(int i = productIngredientTable.getSelectedRowCount() - 1; i >= 0; i --) {
        rowId = selectRows[i];
        try {
          productIngredientModel.deleteRow(rowId);
        } catch (Exception e) {
          throw e;
        }
        // Update the highlight row. Shift the row up one if there is a row above else keep it the same
        if(productIngredientModel.getRowCount() > 0) {
          productIngredientTable.clearSelection();
          if(rowId == 0) {
            productIngredientTable.addRowSelectionInterval(0, 0);
          } else {
            productIngredientTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          }
        }
      }
      try {
        // All database deletes for the selection are committed together, and on failure they are
        // rolled back together; the rows have already been removed from the model either way.
        Params.db.commit();
      } catch (Exception ce) {
        try { Params.db.rollback(); } catch (SQLException e) { ; }
        JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n"+ce.getMessage(),
                                      "Error", JOptionPane.ERROR_MESSAGE);
      }
    } else {
      throw new Exception("No Row Selected");
    }
  }

  public boolean modified() {
    return productIngredientModel.modified();
  }

  /**
   * productID is reset here and only replaced when save(long) supplies the new product's ID.
   */
  public void cloneIngredients() {
    productID = 0;
    productIngredientModel.cloneIngredients();
  }
  
  public int getRowCount() {
    return productIngredientModel.getRowCount();
  }


  class ProductIngredientModel extends AbstractTableModel {

    String query;
    String countQuery;
    ResultSet resultSet;
    String[] columnNames = {"Ingredient","Percentage"};
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    Vector<Integer> modifiedRows = new Vector<Integer>();
    boolean endOfRecords = false;
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    int numRecordSetRows = 500;

    // Constructor
    public ProductIngredientModel() {
    }

    public void executeQuery() throws Exception {
      // Prepare the query statement
      query = " select ID,"+
              "        Description,"+
              "        Percentage "+
              "from   tblProductIngredient "+
              "where\t ProductID = "+productID;
      // Prepare the count query statement
      countQuery = " select count(*) "+
              "from   tblProductIngredient "+
              "where  ProductID = "+productID;
      switch(sortColumn) {
        case 0:
          query += " order by Description "+sortDirection;
        break;
        case 1:
          query += " order by Percentage "+sortDirection;
        break;
      }

      try {
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                                      "Error", JOptionPane.ERROR_MESSAGE);
      }

      // Reset the navigation label attributes to default
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      // Find next records 
      try {
        nextRecordSet();
      } catch (Exception e) {
        throw e;
      }
    }

    public void getNumRecords() throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if(resultSet.next()) numRecords = resultSet.getInt(1);
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
    }

    // Move to next set of blocked records
    public void nextRecordSet() throws Exception {
      // Once the last block has been read no further block exists; returning here keeps the
      // current rows and any unsaved edits.
      if(endOfRecords) return;

      // The rows, keys and pending edits of the current block are dropped before the new block is
      // read, so unsaved edits are lost when paging.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      // Execute query
      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }

      // Move to the next block to be retrieved
      if(lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        while(firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next();
          firstRecordSetRow++;
        }
      }
      //  Load the next block of records
      try {
        loadRecordSet();
      } catch (Exception e) {
        throw e;
      }
      resultSet.close();
    }

    // Move to previous set of blocked records
    public void previousRecordSet() throws Exception {
      // On the first block there is nothing earlier to load, so the current rows and any unsaved
      // edits are kept.
      if(firstRecordSetRow == 1) return;

      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      // Execute query
      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }

      // Move to the previous block to be retrieved
      if(firstRecordSetRow > 1) {
        endOfRecords = false;
        firstRecordSetRow = 1;
        // Going back skips to the start of the block before the one shown. With lastRecordSetRow
        // 1000, 500 rows shown and a block size of 500, the skip is 1000 - 1000 = 0 rows, so rows
        // 1 to 500 are loaded again.
        while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        }
        // lastRecordSetRow is moved back by the same amount so that loadRecordSet, which adds one
        // per row loaded, ends on the last row of the reloaded block.
        lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
      }
      //  Load the previous block of records
      try {
        loadRecordSet();
      } catch (Exception e) {
        throw e;
      }

      resultSet.close();
    }

    // Load the next sets of data into the table
    private void loadRecordSet() throws Exception {
      LightAmountField percentage = new LightAmountField();
      // finding is true only while rows are being loaded from the result set.
      finding = true;
      numCurrentSetRows = 0;
      // At most numRecordSetRows rows are loaded per block; endOfRecords is set when the
      // result set runs out before the block is full, or when no row follows a full block.
      for(int row=0; row < numRecordSetRows; row++) {
        // Stop when there are no more records, otherwise load the next one
        if(!resultSet.next()) {
          this.endOfRecords = true;
          break;
        } else {
          // retrieve the fields
          int ID = resultSet.getInt(1);
          String description = resultSet.getString(2);
          // Format numeric fields for display
          percentage.setAmount(resultSet.getFloat(3));

          // Trim/pad some character fields for display
          if(description != null) description = description.trim();

          // Update the table model
          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(description);
          newRow.addElement(percentage.getText());
          rows.addElement(newRow);
          // Add the key fields to the model for later use
          Vector<Object> newKey = new Vector<Object>();
          // Each row's database ID is kept in keys at the same index as its display row in rows;
          // every insert, delete and clear has to keep the two vectors in step.
          newKey.addElement(new Integer(ID));
          keys.addElement(newKey);
        }
        numCurrentSetRows ++;
        lastRecordSetRow ++;
      }
      if(!this.endOfRecords && !resultSet.next()) {
        this.endOfRecords = true;
      }
      try {
        this.fireTableChanged(null);
      } catch (Exception e) { ; }
      finding = false;

      // Update the navigation label
      navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
    }

    // Clear the table of all information
    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        this.fireTableChanged(null);
      } catch (Exception e) { ; }
    }

    // Add a new row to the model
    public void addRow(int rowId) {
      // Because data rows have to be saved in order adjust the modified rows to be saved
      // to reflect the new position ordering
      for(int i=0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if(row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1), i);
        }
      }
      // Add an empty row to the display
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);
      // Add an empty row to the keys for the entries
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);
      // Add the row to the list of new rows to be saved to the DB
      if(modifiedRows.indexOf(new Integer(rowId)) < 0)
        modifiedRows.addElement(new Integer(rowId));
      try {
        this.fireTableChanged(null);
      } catch (Exception e) { ; }
    }

    // Delete row
    public void deleteRow(int rowId) throws Exception {
      try {
        // A row without a key, or whose ID is not in the table yet, is only removed from the model
        // and no delete statement is run.
        if(checkDBRow(rowId)) {
          int ID = ((Integer)(getKeyValueAt(rowId, 0))).intValue();
          String delete = " delete from tblProductIngredient"+
                          " where  ProductID = "+productID+
                          " and    ID = "+ID;
          // Delete the ingredient row
          Params.db_statement.executeUpdate(delete);
          lastRecordSetRow--;
          numCurrentSetRows--;
        }
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      } catch(Exception e) {
        throw e;
      }
      // Remove the row from the list of modified rows
      if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
        modifiedRows.removeElement(new Integer(rowId));
      // Alter the modified rows list to reflect the row position changes caused by the delete
      for(int i=0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        // Only rows after the deleted one move. Example: pending {1, 4, 6} with row 4 deleted
        // becomes {1, 5}.
        if(row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1), i);
        }
      }
      // The display row and the key row are removed at the same index so the two vectors stay
      // aligned.
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      this.fireTableRowsDeleted(rowId,rowId);
    }

    // Save new or edited rows to DB
    public void save() throws Exception {
      String saveStatement = "";
      LightAmountField percentage = new LightAmountField();

      // Loop through the modified fields and save them, then remove them
      for(int row=0; row < modifiedRows.size(); row++) {
        int rowId = modifiedRows.elementAt(row).intValue();
        // Validate fields
        if((String)getValueAt(rowId,0) == null || ((String)(getValueAt(rowId,0))).equals("")) {
          throw new Exception("Please enter a description");
        }
        String description = (String)getValueAt(rowId,0);
        // A percentage that will not parse is ignored, and the field keeps whatever amount it held
        // from the previous row in this save.
        try {
          percentage.setAmount((String)getValueAt(rowId,1));
        } catch (Exception e) { ; }


        //  Add record to database table if new otherwise update
        int ID = 0;
        try {
          // A row is inserted when it has no key or its key is not found for this productID; this
          // also covers rows whose keys were nulled by cloneIngredients.
          if(!checkDBRow(rowId)) { // Insert new record
            try {
              // The new ID is MAX(ID) + 1 within this product, so IDs are numbered per product;
              // the key is stored in the model before the insert so a second save updates the row
              // instead of inserting it again.
              ID = getID();
              setKeyValueAt(new Integer(ID),rowId,0);
            } catch (Exception e) {
              throw e;
            }
            saveStatement = " insert into tblProductIngredient"+
                            "   (ProductID,"+
                            "    ID,"+
                            "    Description,"+
                            "    Percentage)"+
                            " values ("+
                            productID+","+
                            ID+",?,"+
                            percentage.getAmount()+")";
            try {
              executeSave(saveStatement, description);
            } catch (SQLException ex) {
              throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
          } else { // Existing record needing updated
            ID = ((Integer)(getKeyValueAt(rowId, 0))).intValue();
            saveStatement = " update tblProductIngredient set"+
                            "\t Description = ?,"+
                            "        Percentage = "+percentage.getAmount()+" "+
                            "where\t ProductID = "+productID+" "+
                            "and\t ID = "+ID;
            try {
              executeSave(saveStatement, description);
            } catch (SQLException ex) {
              throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
          }
        } catch(Exception e) {
          throw e;
        }
      }
      // modifiedRows is reset only after every pending row has been written.
      modifiedRows = new Vector<Integer>();
    }

    // Execute an insert/update statement with the description bound as a parameter
    private void executeSave(String statement, String description) throws SQLException {
      // Only the description is bound as a parameter; the numeric values are built into the
      // statement text.
      PreparedStatement ps = Params.db.prepareStatement(statement);
      try {
        ps.setString(1, description);
        ps.executeUpdate();
      } finally {
        ps.close();
      }
    }

    // Check to see if field entry/row has been added to DB yet
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      // A null key means the row was added or cloned in the model and has no database ID yet.
      if(getKeyValueAt(rowId,0) != null) {
        int ID = ((Integer)(getKeyValueAt(rowId, 0))).intValue();
        try {
          String query = " select 0"+
                         " from   tblProductIngredient"+
                         " where  ProductID = "+productID+
                         " and    ID = "+ID;
          resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next()) DBrecord = true;
          resultSet.close();
        } catch (SQLException ex) {
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
      }
      return DBrecord;
    }

    // Get next available id to set for new records
    public int getID() throws Exception {
      int ID = 0;

      // Determine the next available id value
      String query =" select MAX(ID)"+
                    " from   tblProductIngredient"+
                    " where  ProductID = "+productID;
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        // MAX over no rows gives SQL NULL, which getInt reads as 0, so the first ingredient of a
        // product gets ID 1.
        if(resultSet.next()) ID = resultSet.getInt(1);
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      ID++;
      return ID;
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
      if(columnNames[column] != null) {
        return columnNames[column];
      } else {
        return "";
      }
    }

    public Class getColumnClass(int column) {
      if(column == 0) {
        return java.lang.String.class;
      } else if(column == 1) {
        return java.lang.String.class;
      } else {
        return java.lang.Object.class;
      }
    }

    public boolean isCellEditable(int row, int column) {
      // Every cell follows the panel-wide updateable flag.
      return updateable;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    /**
     * Any edit marks the row as pending, even when the percentage check below rejects the value
     * and the old value is kept.
     */
    public void setValueAt(Object value, int row, int column) {
      if(modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row));
      if(column == 1) {
        LightAmountField percentage = new LightAmountField();
        try {
          // The percentage is normalised through LightAmountField so that the display text matches
          // what is saved; on a parse error the cell is reopened and the value is not stored.
          percentage.setAmount((String)value);
          value = percentage.getText();
        } catch (Exception ex) {
          editCell(row,column);
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                                        "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }

    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    public boolean modified() {
      if(modifiedRows.isEmpty()) {
        return false;
      } else {
        return true;
      }
    }

    /**
     * Clearing the keys and marking every row as pending makes the next save insert all current
     * rows under whatever productID is then given.
     */
    public void cloneIngredients() {
      for(int row = 0; row < rows.size(); row ++) {
        setKeyValueAt(null,row,0);
        if(modifiedRows.indexOf(new Integer(row)) < 0)
          modifiedRows.addElement(new Integer(row));
      }
    }
  }
}
