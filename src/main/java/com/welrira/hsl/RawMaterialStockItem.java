/*
 * Shows one raw material stock record in a Swing panel: its product and warehouse, four stock
 * quantities, and two tabs for rotations and outstanding purchase orders. find loads the record
 * from tblRawMaterialStock by rawMaterialStockID and sums the quantities tied to purchase orders
 * that have not yet landed. save writes the free and frozen quantities back, lets the rotations
 * panel save its rows, then commits. The previous and next buttons reach the owning object only
 * through reflection, offering to save first when modified reports changes. rawMaterialStockID and
 * foundStock are shared state, set by clear, find and save and read by modified.
 */
package com.welrira.hsl;

import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

class RawMaterialStockItem extends JPanel 
{
  /**
   * Owning object, used only through reflection. It must have public no-argument methods named
   * actionSave, previousRecord and nextRecord, or the button handlers show a NoSuchMethodException
   * message in an error dialog.
   */
  private Object parent;
  private JFrame parentFrame;
  /**
   * Read only while the panel is built: when false, the previous and next buttons are never added
   * to the layout.
   */
  private boolean showNavigation;

  /**
   * Primary key of the tblRawMaterialStock row shown. It is concatenated straight into every
   * query, and clear resets it to 0.
   */
  private long rawMaterialStockID;

  private JButton previous   = new JButton(Images.upIcon);
  private JButton next       = new JButton(Images.downIcon);
  private TextField product   = new TextField(35);
  private TextField warehouse = new TextField(30);

  /**
   * The four quantity fields are free, allocated, frozen and total stock, where total is free +
   * allocated + frozen, recomputed by find and refreshAllocatedStock.
   */
  private NumberField totalQuantity          = new NumberField(8);
  private NumberField totalQuantityAllocated = new NumberField(8);
  private NumberField totalQuantityFrozen    = new NumberField(8);
  private NumberField totalQuantityTotal     = new NumberField(8);

  private RawMaterialStockItems items;
  private RawMaterialStockPurchaseOrders purchaseOrders;

  /**
   * True once find has loaded a row or save has finished. modified reads the database only while
   * this is set.
   */
  private boolean foundStock = false;

  RawMaterialStockItem(Object parent, JFrame parentFrame, boolean showNavigation)
  {
    this.parent         = parent;
    this.parentFrame    = parentFrame;
    this.showNavigation = showNavigation;

    // Both tab panels must exist before setupPanel runs, because setupPanel adds them to the
    // tabbed pane.
    items          = new RawMaterialStockItems(this, this.parentFrame);
    purchaseOrders = new RawMaterialStockPurchaseOrders(this, this.parentFrame);

    setupPanel();
  } // end of constructor()


  private void setupPanel()
  {
    previous.setPreferredSize(new Dimension(22,22));
    previous.setMaximumSize(new Dimension(22,22));
    previous.setToolTipText("Previous record");
    previous.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent ae) 
      {
        try
        { 
          // modified runs a query, and if that query fails it returns false, so the move goes
          // ahead without asking.
          if(modified())
          {
            int option = JOptionPane.showConfirmDialog(parentFrame, 
                "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Only a Yes answer saves. No still moves on to the previous record without
            // saving, and Cancel stays.
            if(option == JOptionPane.YES_OPTION)
              actionSave();
            else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
              return;
          } // end of if()
          
          // If actionSave throws, this line is skipped and the catch below shows the owner's error
          // message instead of moving.
          previousRecord(); 
        } // end of try
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
        } // end of catch()
        
      } // end of actionPerformed() 
    }); // end of addActionListener()

    next.setPreferredSize(new Dimension(22,22));
    next.setMaximumSize(new Dimension(22,22));
    next.setToolTipText("Next record");
    next.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent ae) 
      { 
        try
        { 
          // Same save prompt as the previous button: Yes saves and moves on, No moves on without
          // saving, and Cancel or closing the dialog stays on the current record.
          if(modified())
          {
            int option = JOptionPane.showConfirmDialog(parentFrame, 
                                   "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Only a Yes answer saves. No still moves on to the next record without saving,
            // and Cancel stays.
            if(option == JOptionPane.YES_OPTION)
              actionSave();
            else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
              return;
          } // end of if()
          
          nextRecord(); 
        } // end of try
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
        } // end of catch()
      } // end of actionPerformed() 
    }); // end of addActionListener()

    // Product and warehouse are display-only; their text comes only from find.
    product.setEditable(false);
    warehouse.setEditable(false);

    JPanel navigationPanel = new JPanel();
    navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    navigationPanel.add(previous);
    navigationPanel.add(next);
    navigationPanel.setBorder(new EmptyBorder(0,10,0,0));

    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row0Panel.add(new JLabel("Product:"));
    row0Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row1Panel.add(product);
    if(showNavigation)
      row1Panel.add(navigationPanel);

    JPanel row2Panel = new JPanel();
    row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row2Panel.add(new JLabel("Warehouse:"));
    row2Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row3Panel = new JPanel();
    row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row3Panel.add(warehouse);

    Box titleBox1 = Box.createVerticalBox();
    titleBox1.add(row0Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row1Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row2Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row3Panel);

    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    titlePanel.add(titleBox1);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout());
    detailsPanel.add(titlePanel, "North");
    
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(0, 10));
    topPanel.add(detailsPanel, "North");
    // stockLevelPanel also sets the quantity fields to right-aligned and read-only, so it has to
    // run during setup.
    topPanel.add(stockLevelPanel(), "South");

    JTabbedPane stockPane = new JTabbedPane();
    stockPane.add("Rotation(s)", items);
    stockPane.add("Outstanding Purchase Orders", purchaseOrders);

    setLayout(new BorderLayout(0, 10));
    add(topPanel, "North");
    add(stockPane, "Center");
    setBorder(new EmptyBorder(5, 5, 5, 5));
  } // end of setupPanel()


  private JPanel stockLevelPanel()
  {
    totalQuantity.setHorizontalAlignment(SwingConstants.RIGHT);
    totalQuantity.setEditable(false);
 
    totalQuantityAllocated.setHorizontalAlignment(SwingConstants.RIGHT);
    totalQuantityAllocated.setEditable(false);
 
    totalQuantityFrozen.setHorizontalAlignment(SwingConstants.RIGHT);
    totalQuantityFrozen.setEditable(false);
 
    totalQuantityTotal.setHorizontalAlignment(SwingConstants.RIGHT);
    totalQuantityTotal.setEditable(false);

    JLabel totalQuantityTitle = new JLabel("Total Quantity");
    JLabel freeStock = new JLabel("Free stock");
    JLabel allocatedStock = new JLabel("Allocated stock");
    JLabel frozenStock = new JLabel("Frozen stock");
    JLabel totalStock = new JLabel("Total stock");
    
    JPanel totalQuantityTitlePanel = new JPanel();
    totalQuantityTitlePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    totalQuantityTitlePanel.add(totalQuantityTitle);

    JPanel freeStockPanel = new JPanel();
    freeStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    freeStockPanel.add(freeStock);

    JPanel totalQuantityPanel = new JPanel();
    totalQuantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    totalQuantityPanel.add(totalQuantity);

    JPanel allocatedStockPanel = new JPanel();
    allocatedStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    allocatedStockPanel.add(allocatedStock);

    JPanel totalQuantityAllocatedPanel = new JPanel();
    totalQuantityAllocatedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    totalQuantityAllocatedPanel.add(totalQuantityAllocated);

    JPanel frozenStockPanel = new JPanel();
    frozenStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    frozenStockPanel.add(frozenStock);

    JPanel totalQuantityFrozenPanel = new JPanel();
    totalQuantityFrozenPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    totalQuantityFrozenPanel.add(totalQuantityFrozen);

    JPanel totalStockPanel = new JPanel();
    totalStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    totalStockPanel.add(totalStock);

    JPanel totalQuantityTotalPanel = new JPanel();
    totalQuantityTotalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    totalQuantityTotalPanel.add(totalQuantityTotal);

    JPanel stockLevelDetailsPanel = new JPanel();
    // GridLayout fills row by row, so the ten components below make five rows of two: an empty
    // corner plus the heading, then a label and value pair for free, allocated, frozen and total.
    stockLevelDetailsPanel.setLayout(new GridLayout(5, 2, 5, 5));
    stockLevelDetailsPanel.add(new JLabel());
    stockLevelDetailsPanel.add(totalQuantityTitlePanel);
    stockLevelDetailsPanel.add(freeStockPanel);
    stockLevelDetailsPanel.add(totalQuantityPanel);
    stockLevelDetailsPanel.add(allocatedStockPanel);
    stockLevelDetailsPanel.add(totalQuantityAllocatedPanel);
    stockLevelDetailsPanel.add(frozenStockPanel);
    stockLevelDetailsPanel.add(totalQuantityFrozenPanel);
    stockLevelDetailsPanel.add(totalStockPanel);
    stockLevelDetailsPanel.add(totalQuantityTotalPanel);

    JPanel stockLevelPanel = new JPanel();
    stockLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    stockLevelPanel.add(stockLevelDetailsPanel);
    stockLevelPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
    
    return stockLevelPanel;    
  } // end of stockLevelPanel()


  /**
   * Passing null as the parameter types and arguments selects and calls the public no-argument
   * actionSave of the owner. getMethod finds public methods only, including inherited ones.
   */
  private void actionSave() throws Exception
  {        
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
      actionSaveMethod.invoke(parent, arguments);
    } // end of try()
    catch(NoSuchMethodException e)
    {
      throw e;
    } // end of catch() of NoSuchMethodException
    catch(IllegalAccessException e)
    {
      throw e;
    } // end of catch() of IllegalAccessException
    catch(InvocationTargetException e)
    {
      // The owner's own exception comes wrapped in InvocationTargetException, so the cause is
      // rethrown and the caller's dialog shows the owner's message.
      throw (Exception)e.getCause();
    } // end of catch() of InvocationTargetException
  } // end of actionSave()


  /**
   * Same reflective pattern as actionSave, calling the owner's public no-argument previousRecord.
   */
  private void previousRecord() throws Exception
  {        
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
      previousRecordMethod.invoke(parent, arguments);
    } // end of try()
    catch(NoSuchMethodException e)
    {
      throw e;
    } // end of catch() of NoSuchMethodException
    catch(IllegalAccessException e)
    {
      throw e;
    } // end of catch() of IllegalAccessException
    catch(InvocationTargetException e)
    {
      throw (Exception)e.getCause();
    } // end of catch() of InvocationTargetException
  } // end of previousRecord()


  /**
   * Same reflective pattern as actionSave, calling the owner's public no-argument nextRecord.
   */
  private void nextRecord() throws Exception
  {        
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
      nextRecordMethod.invoke(parent, arguments);
    } // end of try()
    catch(NoSuchMethodException e)
    {
      throw e;
    } // end of catch() of NoSuchMethodException
    catch(IllegalAccessException e)
    {
      throw e;
    } // end of catch() of IllegalAccessException
    catch(InvocationTargetException e)
    {
      throw (Exception)e.getCause();
    } // end of catch() of InvocationTargetException

  } // end of nextRecord()


  /**
   * Re-reads free and frozen stock and re-sums allocated stock for the current ID, then recomputes
   * the total. For example, 100 free, 20 allocated and 5 frozen show a total of 125. If the row is
   * gone, free and frozen keep their earlier values.
   */
  public void refreshAllocatedStock() throws Exception
  {
    String query;
    ResultSet resultSet;
    
    try
    {
      query = " select TotalQuantity," +
              "        TotalQuantityFrozen" +
              " from   tblRawMaterialStock" +
              " where  ID = " + rawMaterialStockID;
      resultSet = Params.db_statement.executeQuery(query);
      if(resultSet.next())
      {
        totalQuantity.setNumber(resultSet.getInt(1));      
        totalQuantityFrozen.setNumber(resultSet.getInt(2));
      } // end of if()
      resultSet.close();

      // Allocated stock is the sum of the linked quantities for this stock's rotation items whose
      // purchase order has no LandedAtWarehouseDate. SUM over no matching rows returns one NULL
      // row, and JDBC getInt reads NULL as 0, so allocated shows 0.
      query = " select SUM(tblPORawMaterialStockItem.Quantity)" +
              " from   tblPORawMaterialStockItem," +
              "        tblRawMaterialStockItem," +
              "        tblPurchaseOrderItem," +
              "        tblPurchaseOrder" +
              " where  tblRawMaterialStockItem.ID = tblPORawMaterialStockItem.RawMaterialStockItemID and" +
              "    tblPurchaseOrderItem.PurchaseOrderID = tblPORawMaterialStockItem.PurchaseOrderID and" +
              "    tblPurchaseOrderItem.ItemID = tblPORawMaterialStockItem.PurchaseOrderItemID and" +
              "    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID and" +
              "    tblRawMaterialStockItem.RawMaterialStockID = " + rawMaterialStockID + " and" + 
              "    tblPurchaseOrder.LandedAtWarehouseDate is null";
      resultSet = Params.db_statement.executeQuery(query);
      if(resultSet.next())
        totalQuantityAllocated.setNumber(resultSet.getInt(1));      
      resultSet.close();
      
      totalQuantityTotal.setNumber(totalQuantity.getNumber() + 
                                   totalQuantityAllocated.getNumber() +
                                   totalQuantityFrozen.getNumber());
    } // end of try
    catch(SQLException ex)
    {
      // SQLExceptions are rewrapped with their SQL state and vendor error code in the message,
      // because that message is what the error dialogs display.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    } // end of catch(x)
  } // end of refreshAllocatedStock()


  /**
   * Copies the free and frozen totals from the rotations panel into this panel's fields. Allocated
   * and total are left as they are; find or refreshAllocatedStock recomputes the total.
   */
  public void updateFrozenStock() throws Exception
  {        
    totalQuantity.setNumber(items.getTotalQuantity());
    totalQuantityFrozen.setNumber(items.getTotalQuantityFrozen());
  } // end of updateFrozenStock()


  public void checkMand() throws Exception
  {
  } // end of checkMand()


  /**
   * Initialises both tab panels, then clears everything, which in turn clears those panels too.
   */
  public void init()
  {        
    items.init();    
    purchaseOrders.init();    

    clear();
    
    product.requestFocus();
  } // end of init()


  /**
   * Resets the record to ID 0, disables navigation and empties every field. Each setNumber("") has
   * its own catch so that one failing field does not stop the rest from clearing.
   */
  public void clear()
  {        
    rawMaterialStockID   = 0;

    previous.setEnabled(false);
    next.setEnabled(false);

    product.setText("");
    warehouse.setText("");
    try { totalQuantity.setNumber(""); } catch(Exception e) {}
    try { totalQuantityAllocated.setNumber(""); } catch(Exception e) {}
    try { totalQuantityFrozen.setNumber(""); } catch(Exception e) {}
    try { totalQuantityTotal.setNumber(""); } catch(Exception e) {}

    // -- stock items
    items.clear();
    
    // -- outstanding purchase orders
    purchaseOrders.clear();
    
    // With foundStock false, modified skips the database and compares the fields against 0.
    foundStock = false;
    
    product.requestFocus();
  } // end of clear()


  /**
   * Clears first so no stale values remain if the ID has no row. The caller decides the button
   * states, since this panel has no view of where the record sits in any list.
   */
  public void find(long rawMaterialStockID, boolean enablePrevious, boolean enableNext) throws Exception
  {        
    clear();
    
    this.rawMaterialStockID = rawMaterialStockID;

    previous.setEnabled(enablePrevious);
    next.setEnabled(enableNext);

    find();
  } // end of find()


  /**
   * Left joins keep the stock row even when its product or warehouse row is missing. The child
   * panels are loaded only when the stock row exists.
   */
  public void find() throws Exception
  {        
    ResultSet resultSet;
    ResultSet resultSet2;
    String query;
    String query2;
    
    foundStock = false;

    query = " select tblRawMaterialProduct.Description," +
            "\t tblWarehouse.Name," +
            "        tblRawMaterialStock.TotalQuantity," +
            "        tblRawMaterialStock.TotalQuantityFrozen" +
            " from\t (tblRawMaterialStock left join tblRawMaterialProduct on " +
            "    tblRawMaterialProduct.ID = tblRawMaterialStock.RawMaterialProductID) left join tblWarehouse on " +
            "    tblWarehouse.ID = tblRawMaterialStock.WarehouseID" +
            " where\t tblRawMaterialStock.ID = " + rawMaterialStockID;
    try
    {
      resultSet = Params.db_statement.executeQuery(query);
      if(resultSet.next())
      {
        product.setText(resultSet.getString(1));                   
        warehouse.setText(resultSet.getString(2));                   
        totalQuantity.setNumber(resultSet.getInt(3));
        totalQuantityFrozen.setNumber(resultSet.getInt(4));
        
        // Trims the padding that the stored text may carry, and does so only for non-empty text.
        if(!product.getText().equals(""))
          product.setText(product.getText().trim());
        if(!warehouse.getText().equals(""))
          warehouse.setText(warehouse.getText().trim());
        
        query2 = " select SUM(tblPORawMaterialStockItem.Quantity)" +
                 " from   tblPORawMaterialStockItem," +
                 "        tblRawMaterialStockItem," +
                 "        tblPurchaseOrderItem," +
                 "        tblPurchaseOrder" +
                 " where  tblRawMaterialStockItem.ID = tblPORawMaterialStockItem.RawMaterialStockItemID and" +
                 "    tblPurchaseOrderItem.PurchaseOrderID = tblPORawMaterialStockItem.PurchaseOrderID and" +
                 "    tblPurchaseOrderItem.ItemID = tblPORawMaterialStockItem.PurchaseOrderItemID and" +
                 "    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID and" +
                 "    tblRawMaterialStockItem.RawMaterialStockID = " + rawMaterialStockID + " and" + 
                 "    tblPurchaseOrder.LandedAtWarehouseDate is null";
        // Runs on a second statement because resultSet from db_statement is still open, and under
        // JDBC a new query on the same Statement closes that statement's current ResultSet.
        resultSet2 = Params.db_statement2.executeQuery(query2);
        if(resultSet2.next())
          totalQuantityAllocated.setNumber(resultSet2.getInt(1));      
        resultSet2.close();
        
        // Total is recomputed only after allocated has been set from the second query. Example: 40
        // + 10 + 0 = 50.
        totalQuantityTotal.setNumber(totalQuantity.getNumber() + 
                                     totalQuantityAllocated.getNumber() +
                                     totalQuantityFrozen.getNumber());
        
        // Moves the caret to the start so that long descriptions show their beginning rather than
        // their end.
        product.setCaretPosition(0);
        warehouse.setCaretPosition(0);
        
        foundStock = true;
      } // end of if()
      resultSet.close();
    } // end of try
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    } // end of catch(x)
    
    // When no row was found, the child panels keep the empty state left by clear and are not
    // queried.
    if(foundStock)
    {
      // -- stock items
      try { items.find(rawMaterialStockID); }
      catch(Exception ex) { throw ex; }

      // -- outstanding purchase orders
      try { purchaseOrders.find(rawMaterialStockID); }
      catch(Exception ex) { throw ex; }
    } // end of if()
    
    product.requestFocus();
  } // end of find()


  public void add()
  {
  } // end of add()


  public long save() throws Exception
  {
    String select;
    String saveStatement;
    ResultSet resultSet;
    boolean exists = false;

    try
    {    
      checkMand();
    } // end of try
    catch(Exception me)
    {
      throw me;
    } // end of catch

    // Selects a constant only to test whether the row exists.
    select = "select 0 from tblRawMaterialStock where ID = " + rawMaterialStockID;

    try
    {
      resultSet = Params.db_statement.executeQuery(select);
      if(resultSet.next())
        exists = true;
      resultSet.close();
    } // end of try
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    } // end of catch()

    saveStatement = "";

    // Only the free and frozen quantities are written, and only to a row that already exists.
    // Allocated and total are derived values and are never stored.
    if(exists)
    {            
      saveStatement = " update tblRawMaterialStock" +
                      " set    TotalQuantity = " + totalQuantity.getNumber() + "," +
                      "\t     TotalQuantityFrozen = " + totalQuantityFrozen.getNumber() +
                      " where  ID = " + rawMaterialStockID;
    } // end of if()
    
    try
    {
      // The update and the rotation rows are written before one commit. Any SQLException or other
      // exception from either triggers a rollback before it is rethrown, so a failed rotation save
      // also undoes the update.
      Params.db_statement.executeUpdate(saveStatement);
      
      // -- stock items 
      items.save(rawMaterialStockID);

      Params.db.commit();
    } // end of try
    catch(SQLException ex)
    {
      try { Params.db.rollback(); } catch(SQLException ex2) {}
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    } // end of catch() of SQLException 
    catch(Exception ex)
    {
      try { Params.db.rollback(); } catch(SQLException ex2) {}
      throw ex;
    } // end of catch() of Exception
    
    // Marks the record as loaded, so later modified calls compare the fields with the saved
    // values.
    foundStock = true;
    
    return rawMaterialStockID;
  } // end of save()


  /**
   * Compares the stored free and frozen quantities with the fields, and also asks the rotations
   * panel. For example, a stored free stock of 100 against a field showing 90 returns true. A
   * failed query returns false at once, skipping the rotations check.
   */
  public boolean modified()
  {
    String query;
    ResultSet resultSet;
    boolean modifiedFlag = false;
    int totalQuantity = 0;
    int totalQuantityFrozen = 0;

    if(foundStock)
    {
      query = " select TotalQuantity," +
              "        TotalQuantityFrozen" +
              " from   tblRawMaterialStock" +
              " where  ID = " + rawMaterialStockID;
      try
      {
        resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          totalQuantity = resultSet.getInt(1);
          totalQuantityFrozen = resultSet.getInt(2);
        } // end of if()
        resultSet.close();
      } // end of try
      catch(Exception ex)
      {
        return false;
      } // end of catch()
    } // end of if()

    if(totalQuantity != this.totalQuantity.getNumber())
      modifiedFlag = true;
    if(totalQuantityFrozen != this.totalQuantityFrozen.getNumber())
      modifiedFlag = true;

    // -- stock items
    if(items.modified())
      modifiedFlag = true;

    return modifiedFlag;
  } // end of modified()


  /**
   * Overrides JPanel's method: the listener goes on each field and on both tab panels, not on this
   * panel itself.
   */
  public void addKeyListener(KeyListener l)
  {
    product.addKeyListener(l);              
    warehouse.addKeyListener(l);              
    totalQuantity.addKeyListener(l);              
    totalQuantityAllocated.addKeyListener(l);              
    totalQuantityFrozen.addKeyListener(l);              
    totalQuantityTotal.addKeyListener(l);              

    // -- stock items
    items.addKeyListener(l);    

    // -- outstanding purchase orders
    purchaseOrders.addKeyListener(l);    
  } // end of addKeyListener()


  /**
   * Gives focus back to this panel once a dialog it opened has closed.
   */
  public void dialogClosed() 
  {
    requestFocus();
  } // end of dialogClosed()


  public String getProduct()
  {
    return product.getText();
  } // end of getProduct()


  public String getWarehouse()
  {
    return warehouse.getText();
  } // end of getWarehouse()


  /**
   * Returns the free stock field's text, not the total stock.
   */
  public String getTotalQuantity()
  {
    return totalQuantity.getText();
  } // end of getTotalQuantity()

} // end of RawMaterialStockItem class
