/*
 * Shows one POS stock record in a Swing panel: the product, the warehouse and four read-only
 * quantity fields, above two tabs holding the record's rotation items and its outstanding purchase
 * orders. find loads the header row and derives the allocated and total figures, then has both
 * child panels load the same posStockID, but only when the row exists. Saving, and moving to the
 * previous or next record, are handed to the parent object by calling its public methods through
 * reflection. The foundPOSStock flag links find, save and modified: it decides whether the child
 * panels load and whether modified compares against a stored row or against zero. save updates the
 * header row, has the items panel save, and commits both together, rolling back if either step
 * fails.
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
import javax.swing.border.EmptyBorder;

class POSStockItem extends JPanel
{
  /**
   * Owner of this panel; it must have public no-argument methods named actionSave, previousRecord
   * and nextRecord, which are looked up by name when called.
   */
  private Object                  parent;
  private JFrame                  parentFrame;
  private boolean                 showNavigation;

  /**
   * Key of the tblPOSStock row shown and used in every query here; clear resets it to 0.
   */
  private long                    posStockID;

  private JButton                 previous = new JButton(Images.upIcon);
  private JButton                 next = new JButton(Images.downIcon);

  /**
   * Trimmed product code from the last find; it is never shown on screen and may be null when the
   * joined product row is missing.
   */
  private String                  productCode;
  private TextField               productDescription = new TextField(35);
  private TextField               warehouse = new TextField(30);
  private NumberField             totalQuantity = new NumberField(8);
  private NumberField             totalQuantityAllocated = new NumberField(8);
  private NumberField             totalQuantityFrozen = new NumberField(8);
  private NumberField             totalQuantityTotal = new NumberField(8);
    
  private POSStockItems           items;
  private POSStockPurchaseOrders  purchaseOrders;

  /**
   * True only once a header row has been loaded or saved; clear and the start of find() reset it.
   */
  private boolean                 foundPOSStock = false;
  
  /* Constructor */
  
  POSStockItem(Object parent, JFrame parentFrame, boolean showNavigation)
  {
    this.parent = parent;
    this.parentFrame = parentFrame;
    this.showNavigation = showNavigation;
    
    // Both child panels are built before setupPanel because setupPanel adds them as tabs.
    items = new POSStockItems(this, this.parentFrame);
    purchaseOrders = new POSStockPurchaseOrders(this, this.parentFrame);
    
    setupPanel();
  }

  /* Set up panel  */
  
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
          // Choosing No skips the save but still moves on, dropping the edits; Cancel stays on
          // this record.
          if(modified())
          {
              int option = JOptionPane.showConfirmDialog(parentFrame, 
                      "Do you want to save the changes made",
                      "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            
              if(option == JOptionPane.YES_OPTION)
                actionSave();
              else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                return;
          }
          
          previousRecord();
            
        }
        catch(Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
      }
    });
    
    next.setPreferredSize(new Dimension(22,22));
    next.setMaximumSize(new Dimension(22,22));
    next.setToolTipText("Next record");

    next.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          // Same save prompt as the previous button; only Yes saves, and Cancel or closing the
          // dialog keeps the current record.
          if(modified())
          {
              int option = JOptionPane.showConfirmDialog(parentFrame, 
                      "Do you want to save the changes made",
                      "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            
              if(option == JOptionPane.YES_OPTION)
                actionSave();
              else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                return;
          }

          nextRecord();            
        }
        catch(Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
      }
    });

    /* Details - product */
    
    productDescription.setEditable(false);
    
    /* Warehouse */
    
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
    row1Panel.add(productDescription);
    // The arrows appear only when the panel was built with showNavigation; otherwise the buttons
    // exist but are never shown.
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
    detailsPanel.add(titlePanel, BorderLayout.NORTH);

    /******************/
    /* Set up tabbed  */
    /******************/
    
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(0,10));
    topPanel.add(detailsPanel, BorderLayout.NORTH);
    topPanel.add(stockLevelPanel(), BorderLayout.SOUTH);
    
    JTabbedPane posStockPane = new JTabbedPane();

    // The items tab comes first, so it is the one shown when the panel opens.
    posStockPane.add("Rotation(s)", items);
    posStockPane.add("Outstanding Purchase Orders", purchaseOrders);
    
    setLayout(new BorderLayout(0,10));

    add(topPanel, BorderLayout.NORTH);
    add(posStockPane, BorderLayout.CENTER);
    setBorder(new EmptyBorder(5,5,5,5));
  }

  /* Stock level details */
  
  private JPanel stockLevelPanel()
  {
    totalQuantity.setHorizontalAlignment(NumberField.RIGHT);
    totalQuantity.setEditable(false);
    
    totalQuantityAllocated.setHorizontalAlignment(NumberField.RIGHT);
    totalQuantityAllocated.setEditable(false);
    
    totalQuantityFrozen.setHorizontalAlignment(NumberField.RIGHT);
    totalQuantityFrozen.setEditable(false);
    
    totalQuantityTotal.setHorizontalAlignment(NumberField.RIGHT);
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
    // Five rows of label and value; the blank first cell places the "Total Quantity" heading above
    // the value column.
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
    stockLevelPanel.setBorder(new EmptyBorder(0,5,0,0));
    
    return stockLevelPanel;
  }
  
  /* Save data - call points for update */

  private void actionSave() throws Exception
  {
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      // A null parameter list finds only a public method that takes no arguments; getMethod
      // searches inherited public methods as well as the parent's own class.
      Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
      // The parent's own exception is unwrapped from InvocationTargetException, so the navigation
      // handlers show its message rather than a reflection wrapper.
      actionSaveMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException e) { throw e; }
    catch(IllegalAccessException e) { throw e; }
    catch(InvocationTargetException e) { throw (Exception)e.getCause(); }
  }

  /* Get previous record */
  
  private void previousRecord() throws Exception
  {
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
      previousRecordMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException e) { throw e; }
    catch(IllegalAccessException e) { throw e; }
    catch(InvocationTargetException e) { throw (Exception)e.getCause(); }
  }

  /* Get next record */
  
  private void nextRecord() throws Exception
  {
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
      nextRecordMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException e) { throw e; }
    catch(IllegalAccessException e) { throw e; }
    catch(InvocationTargetException e) { throw (Exception)e.getCause(); }
  }
  
  /* Update POS stock from POS stock items - call point for POS stock record update */
  
  public void updateFrozenPOSStock() throws Exception
  {
    // Copies the item panel's totals into the free and frozen fields, which makes modified see a
    // difference from the stored row; the allocated and total fields are not recomputed here.
    totalQuantity.setNumber(items.getTotalQuantity());
    totalQuantityFrozen.setNumber(items.getTotalQuantityFrozen());
  }
  
  /* Check fields - mandatory check */
  
  public void checkMand() throws Exception
  {    
  }

  /* Initialise */
  
  public void init()
  {
    // Both child panels are initialised before clear, which then empties them as well.
    items.init();
    purchaseOrders.init();
    clear();
    productDescription.requestFocus();
  }
  
  /* Clear */
  
  public void clear()
  {
    // With the ID at 0 and both arrows disabled, nothing points at a record until find sets them
    // again.
    posStockID = 0;
    
    previous.setEnabled(false);
    next.setEnabled(false);
    
    productCode = "";
    productDescription.setText("");
    warehouse.setText("");
    // setNumber declares a checked exception, so each reset is wrapped and any failure ignored,
    // leaving that field as it was.
    try { totalQuantity.setNumber(""); } catch(Exception e) {}
    try { totalQuantityAllocated.setNumber(""); } catch(Exception e) {}
    try { totalQuantityFrozen.setNumber(""); } catch(Exception e) {}
    try { totalQuantityTotal.setNumber(""); } catch(Exception e) {}

    items.clear();
    purchaseOrders.clear();
    
    foundPOSStock = false;
    
    productDescription.requestFocus();
  }

  /* Find */

  public void find(long posStockID, boolean enablePrevious, boolean enableNext) throws Exception
  {
    // Clearing first removes every trace of the old record, so a missing row leaves empty fields
    // and disabled arrows except for the flags set just below.
    clear();

    this.posStockID = posStockID;
    
    previous.setEnabled(enablePrevious);
    next.setEnabled(enableNext);
    
    find();
  }

  /* Find */
  
  public void find() throws Exception
  {
    // Reset first, so a lookup that finds no row leaves the flag false and the child panels
    // unloaded.
    foundPOSStock = false;

    String query = 
      " select tblPOSProduct.ProductCode," +
      "        tblPOSProduct.Description," +
      "\t tblWarehouse.Name," +
      "        tblPOSStock.TotalQuantity," +
      "        tblPOSStock.TotalQuantityFrozen" +
      " from\t (tblPOSStock left join tblPOSProduct on" +
      "     tblPOSProduct.ID = tblPOSStock.ProductID) left join tblWarehouse on" +
      "     tblWarehouse.ID = tblPOSStock.WarehouseID" +
      " where\t tblPOSStock.ID = " + posStockID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      
      // Only the first row is read; when find() is called directly and no row exists, the fields
      // keep whatever they held before.
      if(resultSet.next())
      {
        productCode = resultSet.getString(1);
        productDescription.setText(resultSet.getString(2));
        warehouse.setText(resultSet.getString(3));
        totalQuantity.setNumber(resultSet.getInt(4));
        totalQuantityFrozen.setNumber(resultSet.getInt(5));
        
        // The product code is null-checked before trimming; the two text fields are trimmed only
        // when they hold text.
        if(productCode != null) productCode = productCode.trim();
        if(!productDescription.getText().equals("")) productDescription.setText(productDescription.getText().trim());
        if(!warehouse.getText().equals("")) warehouse.setText(warehouse.getText().trim());
        
        // Allocated stock is the sum of kit quantities over every item of this stock record; SUM
        // returns one row even when nothing matches, and getInt turns its SQL NULL into 0.
        String query2 = 
          " select SUM(tblPOSKitStockItem.Quantity)" +
          " from   tblPOSKitStockItem," +
          "        tblPOSStockItem" +
          " where  tblPOSKitStockItem.POSStockItemID = tblPOSStockItem.ID and" +
          "    tblPOSStockItem.POSStockID = " + posStockID;
        
        // A second statement is used because running another query on db_statement would close
        // resultSet, which is still open.
        ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
        if(resultSet2.next()) 
          totalQuantityAllocated.setNumber(resultSet2.getInt(1));
        resultSet2.close();

        // Total stock is free plus allocated plus frozen; for example 10 free, 3 allocated and 2
        // frozen show a total of 15.
        totalQuantityTotal.setNumber(totalQuantity.getNumber() + totalQuantityAllocated.getNumber() + totalQuantityFrozen.getNumber());

        // Moves the caret back to the start so long descriptions and warehouse names show their
        // beginning.
        productDescription.setCaretPosition(0);
        warehouse.setCaretPosition(0);

        foundPOSStock = true;
      }
      
      resultSet.close();
    }
    catch(SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
    
    // Child panels load only for a header row that exists, using the same posStockID.
    if(foundPOSStock)
    {
      try
      {
        items.find(posStockID);        
        purchaseOrders.find(posStockID);
      }
      catch(Exception ex) { throw ex; }
    }
    
    productDescription.requestFocus();
  }

  /* Add */

  public void add()
  {
  }
  
  /* Save */
  
  public long save() throws Exception
  {    
    /*****************************/
    /* Check for existence first */
    /*****************************/

    boolean exists = false;

    /************************/
    /* Check mandatory data */
    /************************/
    
    try { checkMand(); } catch(Exception me) { throw me; }

    // Only whether a row comes back matters; the selected constant is not read.
    String select = "select 0 from tblPOSStock where ID = " + posStockID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(select);
      if(resultSet.next()) exists = true;
      resultSet.close();
    }
    catch(SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }

    String saveStatement = "";
    
    // Only free and frozen quantities are written back; allocated and total are always derived
    // again on the next find.
    if(exists) /* Update */
    {
      saveStatement = 
        " update tblPOSStock set" +
        "    TotalQuantity = " + totalQuantity.getNumber() + "," +
        "        TotalQuantityFrozen = " + totalQuantityFrozen.getNumber() +
        " where  ID = " + posStockID;
    }
    
    try
    {     
      // The header update and the items save are committed once, after both have run, so a failure
      // in either rolls back both.
      Params.db_statement.executeUpdate(saveStatement);
      
      items.save(posStockID);
      
      Params.db.commit();
    }
    
    catch(SQLException ex)
    {
      // A rollback failure is ignored so the original database error is the one reported, with its
      // SQL state and error code added.
      try { Params.db.rollback(); } catch(SQLException sqle) {}
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    
    catch(Exception ex) { try { Params.db.rollback(); } catch(SQLException sqle) {} throw ex; }

    // After a save the stored row becomes the baseline that modified compares against.
    foundPOSStock = true;
    
    return posStockID;
  }
  
  /*****************/
  /* Modified test */
  /*****************/
  
  public boolean modified()
  {
    boolean modifiedFlag = false;
    
    int totalQuantity = 0;
    int totalQuantityFrozen = 0;
    
    // The baseline is read fresh from the database each time; with no record found it stays 0, so
    // any nonzero displayed quantity counts as a change.
    if(foundPOSStock)
    {
      String query = 
        " select TotalQuantity," + 
        "        TotalQuantityFrozen" + 
        " from   tblPOSStock" + 
        " where  ID = " + posStockID;      
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
        if(resultSet.next())
        {
          totalQuantity = resultSet.getInt(1);
          totalQuantityFrozen = resultSet.getInt(2);
        }
        
        resultSet.close();
      }
      catch(Exception ex) { return false; }      
    }
    
    if(totalQuantity != this.totalQuantity.getNumber()) modifiedFlag = true;
    if(totalQuantityFrozen != this.totalQuantityFrozen.getNumber()) modifiedFlag = true;

    // Changes in the rotation items tab also count, even when the header quantities match.
    if(items.modified()) modifiedFlag = true;

    return modifiedFlag;
  }
  
  /* Add key listener */
  
  @Override
  public void addKeyListener(KeyListener l)
  {
    // The listener goes to every inner field and both child panels rather than to this panel
    // itself, so keys typed in any of them reach it.
    productDescription.addKeyListener(l);
    warehouse.addKeyListener(l);
    totalQuantity.addKeyListener(l);
    totalQuantityAllocated.addKeyListener(l);
    totalQuantityFrozen.addKeyListener(l);
    totalQuantityTotal.addKeyListener(l);
    items.addKeyListener(l);
    purchaseOrders.addKeyListener(l);
  }
  
  /* Dialog closed */
  
  public void dialogClosed()
  {
    // Takes focus back to this panel after a dialog it opened has closed.
    this.requestFocus();
  }
  
  /* Get product code */
  
  public String getProductCode()
  {
    // Empty after clear, and may be null after a find whose product join found nothing.
    return productCode;
  }

  /* Get product description */
  
  public String getProductDescription()
  {
    return productDescription.getText();
  }

  /* Get warehouse */
  
  public String getWarehouse()
  {
    return warehouse.getText();
  }

  /* Get total quantity */
  
  public String getTotalQuantity()
  {
    // Returns the field's text, not a number, so an empty field gives an empty string.
    return totalQuantity.getText();
  }
}
