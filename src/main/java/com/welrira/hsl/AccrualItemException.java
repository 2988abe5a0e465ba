/*
 * A Swing panel that lists, adds, edits and deletes the product exceptions stored in
 * tblAccrualItemException for one accrual and item pair. It shows them 500 rows at a time in a
 * one-column table. The outer panel owns the add and delete buttons, header sorting and paging
 * controls. The inner table model runs the queries, keeps the loaded rows beside their database
 * keys, and tracks which row indices still need saving. A combo box editor builds its product
 * choices from the product type that the host object reports; the panel reaches the host by
 * reflection, along with the host's actionSave, brand and product getters. init loads the product
 * lists that save uses to turn names back into IDs, so it has to run before save, and find or
 * clear sets which record the table shows.
 */
package com.welrira.hsl;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

  /*======================================================================================================================================*/
  //+ accrualitemexception
 /*======================================================================================================================================*/

class AccrualItemException extends JPanel {

   /**
    * Host object whose public no-argument methods actionSave, getProductType, getProductID,
    * getBrandID and getBrandOwnerID are called by reflection. A host without one of them makes
    * that call throw NoSuchMethodException.
    */
   private Object parent;
   /**
    * Owner of every error, confirm and save dialog this panel shows.
    */
   private JFrame parentFrame;

   // Current Record Primary Key
   private long accrualID;
   /**
    * Both keys are zero after clear and are set by find or save. Every statement against
    * tblAccrualItemException filters on or writes this pair, so they must be set before
    * executeQuery or save runs.
    */
   private int accrualItemID;

   // Results Table Panel
   private AccrualItemExceptionModel accrualItemExceptionModel;
   /**
    * Built once over the model. Each full reload fires a whole-table change, after which column
    * width, renderer and editor are applied again by setColumnSizes and setColumnCells.
    */
   private JTable accrualItemExceptionTable;
   private JScrollPane accrualItemExceptionTableScrollPane;

   // Navigational Panel
   private JButton navigateBack;
   private JButton navigateForward;
   /**
    * Holds the "Records first to last [of total]" text that loadRecordSet writes after each page
    * load.
    */
   private JLabel navigateLabel = new JLabel();

   /**
    * Model column used for ordering. The table has one column, so header clicks keep it at 0, and
    * executeQuery adds an order by clause only when it is 0.
    */
   private int sortColumn = 0;
   /**
    * SQL direction word appended to the order by clause; header clicks toggle it between asc and
    * desc.
    */
   private String sortDirection = "asc";
   /**
    * Set by the product editor's key listener and read inside that same handler to check Shift; it
    * is cleared once a Tab has been handled.
    */
   private KeyEvent lastKeyEvent;

   // Control Panel
   private JButton addButton = new JButton(Images.addIcon);
   /**
    * Delete is enabled only when Params.deleteRecordsEnabled reports true, which is checked in
    * init and again in setUpdateable.
    */
   private JButton deleteButton = new JButton(Images.deleteIcon);

   private boolean finding = false;
   /**
    * Read by the model's isCellEditable for every cell and by setUpdateable for the add button, so
    * false turns the whole table read only.
    */
   private boolean updateable = true;

   /**
    * Parallel lists filled by getProducts: the same index in both gives one product's ID and
    * trimmed description. After a load, index 0 holds the placeholder pair 0 and empty string.
    */
   private Vector<Integer> productIDs = new Vector<Integer>();	
   private Vector<String> productNames = new Vector<String>();

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   AccrualItemException(Object parent, JFrame parentFrame) {

      // The model has to exist before the table, and the table before resultsTable, which attaches
      // renderers and the header listener to it.
      this.parent = parent;
      this.parentFrame = parentFrame;

      // Set Up Models
      accrualItemExceptionModel = new AccrualItemExceptionModel();

      // Set Up Tables
      accrualItemExceptionTable = new JTable(accrualItemExceptionModel);
      accrualItemExceptionTableScrollPane = new JScrollPane(accrualItemExceptionTable);
      // Runs after the table is wrapped in its scroll pane and reads the table's header and column
      // model. setColumnSizes works here with no rows because the model always reports one column.
      resultsTable();

      // Set Up Panel
      JPanel navPanel = setupNavigationPanel();

      // The add and delete buttons sit at the top, the table fills the centre, and the paging row
      // sits at the bottom, with a 5 pixel vertical gap between them.
      setLayout(new BorderLayout(0, 5));
      add(setupControlPanel(), BorderLayout.NORTH);
      add(accrualItemExceptionTableScrollPane, BorderLayout.CENTER);
      add(navPanel, BorderLayout.SOUTH);

      setBorder(new EmptyBorder(5, 5, 5, 5));

   }

   /*======================================================================================================================================*/
   //+ Support Function
   /*======================================================================================================================================*/

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private JPanel setupControlPanel() {

      // Icon buttons are fixed at 22 by 22 pixels so the flow layout keeps them compact.
      addButton.setMaximumSize(new Dimension(22, 22));
      addButton.setPreferredSize(new Dimension(22, 22));
      addButton.setToolTipText("Add record");
      addButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               // The host's actionSave runs before the insert so the host record is written first.
               // If it throws, add is skipped and only the error is shown.
               actionSave();
               add();
            }
            catch (Exception ex) {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                 JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      deleteButton.setMaximumSize(new Dimension(22, 22));
      deleteButton.setPreferredSize(new Dimension(22, 22));
      deleteButton.setToolTipText("Delete record");
      deleteButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               // Any failure from delete, including its "No Row Selected" exception or a wrapped
               // database error, ends up in this error dialog.
               delete();
            }
            catch (Exception ex) {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                 JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
      controlPanel.add(addButton);
      controlPanel.add(deleteButton);

      return controlPanel;

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private void resultsTable() {

      // Asks for a 400 by 150 pixel visible area, so a page of 500 rows scrolls inside the pane.
      accrualItemExceptionTable.setPreferredScrollableViewportSize(new Dimension(400, 150));
      setColumnSizes();
      setColumnCells();

      accrualItemExceptionTable.setShowHorizontalLines(false);
      // Table text uses an 11 point version of the current font, matching the editor combo box set
      // up in setColumnCells.
      accrualItemExceptionTable.setFont(accrualItemExceptionTable.getFont().deriveFont((float) 11));

      // Sort on header click
      final JTableHeader th = accrualItemExceptionTable.getTableHeader();
      th.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {

            // Converts the click position to a view column and then to a model column.
            // getColumnIndexAtX gives -1 past the last column, and convertColumnIndexToModel
            // passes a negative index through, so such clicks are ignored.
            TableColumnModel columnModel = accrualItemExceptionTable.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = accrualItemExceptionTable.convertColumnIndexToModel(viewColumn);
            if (e.getClickCount() == 1 && column != -1) {

               try {
                  // Save changes, if any
                  if (modified()) {

                     // The table is reloaded unless Cancel is chosen or the prompt is closed. Only Yes
                     // saves first, so No discards unsaved edits when find runs.
                     int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                     if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                        return;

                     if (option == JOptionPane.YES_OPTION)
                        actionSave();

                  }

                  // Clicking the current sort column flips the direction, and any other column
                  // starts ascending. With one column, repeated clicks alternate asc, desc, asc.
                  if (column == sortColumn) {
                     if (sortDirection.equals("asc"))
                        sortDirection = "desc";
                     else
                        sortDirection = "asc";
                  }
                  else {
                     sortDirection = "asc";
                  }

                  sortColumn = column;
                  // find reruns the query from record 1, so a sort always returns to the first
                  // page.
                  find();
               }
               catch (Exception ex) {
                  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                                JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private JPanel setupNavigationPanel() {

      // Both paging buttons start disabled; find and the paging handlers decide their state after
      // each load.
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

      navigateBack.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {

            try {
               navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // previousRecordSet does nothing while the page starts at record 1, which is why
               // back is disabled there.
               accrualItemExceptionModel.previousRecordSet();
               navigateBack.setCursor(Cursor.getDefaultCursor());
               // Loading fired a full table change, which makes JTable rebuild its columns, so
               // width, renderer and editor are set again before a row is selected.
               setColumnSizes();
               setColumnCells();
               accrualItemExceptionTable.addRowSelectionInterval(0, 0);

               // Back stays enabled whenever the page does not start at record 1. Forward follows
               // the model's end flag, which loadRecordSet sets only when the result set runs out
               // within a page.
               if (accrualItemExceptionModel.getFirstRecordSetRow() == 1)
                  navigateBack.setEnabled(false);
               else
                  navigateBack.setEnabled(true);

               if (accrualItemExceptionModel.getEndOfRecords())
                  navigateForward.setEnabled(false);
               else
                  navigateForward.setEnabled(true);
            }
            catch (Exception e) {
               JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
                              JOptionPane.ERROR_MESSAGE);
            }

         }
      });

      navigateForward.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {

            try {
               navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // nextRecordSet returns without reloading once the end flag is set, so the rows on
               // screen stay.
               accrualItemExceptionModel.nextRecordSet();
               navigateForward.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               accrualItemExceptionTable.addRowSelectionInterval(0, 0);

               if (accrualItemExceptionModel.getFirstRecordSetRow() == 1)
                  navigateBack.setEnabled(false);
               else
                  navigateBack.setEnabled(true);

               if (accrualItemExceptionModel.getEndOfRecords())
                  navigateForward.setEnabled(false);
               else
                  navigateForward.setEnabled(true);
            }
            catch (Exception e) {
               JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
                              JOptionPane.ERROR_MESSAGE);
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

      JPanel navPanel = new JPanel();
      // Two equal columns: the record count text on the left and the right-aligned paging buttons
      // on the right.
      navPanel.setLayout(new GridLayout(0, 2, 0, 0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);

      return navPanel;

   }


   /*======================================================================================================================================*/
   //+ Table Column Sizes
   /*======================================================================================================================================*/

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private void setColumnSizes() {

      TableColumn column = null;

      // Column 0 is the only column. Its width has to be set again after every reload because
      // JTable replaces its columns on a full table change.
      column = accrualItemExceptionTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(400);

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private void setColumnCells() {

      // Header tool tips
      TableCellRenderer headerRenderer = accrualItemExceptionTable.getTableHeader().getDefaultRenderer();
      // The header renderer is shared by every column, so the tooltip and centring apply to the
      // whole header. A renderer of another type is left as it is.
      if (headerRenderer instanceof DefaultTableCellRenderer) {

         ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Accrual Item Exception(s)");
         ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
      }


      // Column 0 (Product) 
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product");
      renderer.setHorizontalAlignment(SwingConstants.LEFT);
      accrualItemExceptionTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

      // A new editor is made on each call because the column it was attached to is replaced on
      // every reload.
      ProductCellEditor productEditor = new ProductCellEditor();
      productEditor.getComponent().setFont(productEditor.getComponent().getFont().deriveFont((float) 11));
      productEditor.getComponent().addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
            lastKeyEvent = ke;
            // Tab is consumed so it is not passed on to the table's own key handling. With or
            // without Shift, the same row's product cell is reopened through editCell, so editing
            // stays in that cell.
            if (ke != null && ke.getKeyChar() == '\t') {
              ke.consume();
              if (lastKeyEvent.isShiftDown()) {
                editCell(accrualItemExceptionTable.getSelectedRow(), 0);
              }
              else {
                editCell(accrualItemExceptionTable.getSelectedRow(), 0);
              }
              lastKeyEvent = null;
            }
         }
      });
      // The editor is attached after its key listener is added, so Tab handling is active whenever
      // this editor is in use.
      accrualItemExceptionTable.getColumnModel().getColumn(0).setCellEditor(productEditor);

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private void scrollRowToVisible(int row) {

      // Places the row's top-left corner at the top-left of the viewport, instead of scrolling
      // only as far as needed, then repaints the main frame.
      JViewport viewport = accrualItemExceptionTableScrollPane.getViewport();
      Rectangle rect = accrualItemExceptionTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private void editCell(final int row, final int column) {

      // Deferred with invokeLater so that selection, editing and focus happen after the current
      // event, and any model change it fired, has been processed.
      EventQueue.invokeLater(new Runnable() {
         public void run() {

            accrualItemExceptionTable.clearSelection();
            accrualItemExceptionTable.addRowSelectionInterval(row, row);
            accrualItemExceptionTable.editCellAt(row, column);

            // Focus goes to the table and then to the editor component itself so keystrokes reach
            // the combo box. Column 0 uses ProductCellEditor, and any other column is cast to
            // DefaultCellEditor.
            accrualItemExceptionTable.requestFocus();
            if (column == 0)
               ((ProductCellEditor)accrualItemExceptionTable.getCellEditor(row, column)).getComponent().requestFocus();
            else
               ((DefaultCellEditor)accrualItemExceptionTable.getCellEditor(row, column)).getComponent().requestFocus();
         }
      });

   }


   /*======================================================================================================================================*/
   //+ Validation / retrieval Support Function
   /*======================================================================================================================================*/

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private String getProductName (Integer productID) {

      String productName = null;

      // Finds the ID's position in productIDs and returns the name at the same position in
      // productNames. It returns null when the ID is absent; once getProducts has run, ID 0 gives
      // the empty placeholder name.
      int i = productIDs.indexOf(productID);
      if (i >= 0)
         productName = productNames.elementAt(i);

      return productName;

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private int getProductID (String productName) {

      Integer productID = new Integer(0);

      // Reverse lookup that returns the ID beside the first matching name, so duplicate
      // descriptions all map to the earliest one. An unknown name, or the empty placeholder, gives
      // 0.
      int i = productNames.indexOf(productName);
      if (i >= 0)
         productID = productIDs.elementAt(i);

      return productID;

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private void getProducts() throws Exception {
      
      // Both lists are emptied and refilled together so their indices stay paired. The placeholder
      // goes in first so that index 0 stands for no product.
      productIDs.removeAllElements();
      productNames.removeAllElements();

      productIDs.addElement(new Integer(0));
      productNames.addElement("");

      // Only active products are listed, meaning Inactive is null or 'F', and they are ordered by
      // description, so the type 2 editor choices come out sorted.
      String query = " select ID,"
                   + "\t Description"
                   + " from"
                   + "\t tblProduct"
                   + " where "
                   + " (Inactive is null or Inactive = 'F')"
                   + " order by Description";

      try {

         // Runs on the shared Params.db_statement. Under JDBC, running another query on that
         // statement closes this result set, so it is read fully before anything else uses the
         // statement.
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while (resultSet.next()) {

            int productID = resultSet.getInt(1);
            String productDescription = resultSet.getString(2);
            // Descriptions are trimmed to match the trimmed text that loadRecordSet and the editor
            // put into cells, so getProductID can match them with equals.
            if (productDescription != null)
                 productDescription = productDescription.trim();

            productIDs.addElement(new Integer(productID));
            productNames.addElement(productDescription);
         }

         resultSet.close();
      }
      catch (SQLException ex) {
         // SQLException is rewrapped as a plain Exception carrying the message, SQL state and
         // vendor code; every database call in this panel uses the same wrapping.
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

   }


   /*======================================================================================================================================*/
   //+ Methods External to Class
   /*======================================================================================================================================*/

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   public void setUpdateable(boolean updateable) {

      this.updateable = updateable;

      boolean deleteRecords = false;
      try {
         // If deleteRecordsEnabled throws, the message is shown and deleteRecords stays false, so
         // delete ends up disabled.
         deleteRecords = Params.deleteRecordsEnabled();
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                      JOptionPane.ERROR_MESSAGE);
      }

      // Add follows the flag alone, while delete also needs the permission.
      addButton.setEnabled(this.updateable);
      if (deleteRecords)
         deleteButton.setEnabled(this.updateable);
      else
         deleteButton.setEnabled(false);

      // An open edit is stopped so JTable writes the editor's value into the model through
      // setValueAt, which marks the row modified, before the table may become read only.
      if (accrualItemExceptionTable.isEditing()) {

         if (accrualItemExceptionTable.getCellEditor() instanceof ProductCellEditor)
            ((ProductCellEditor)accrualItemExceptionTable.getCellEditor()).stopCellEditing();

         // After the first stop, JTable removes the editor, so getCellEditor returns null and this
         // second check no longer matches.
         if (accrualItemExceptionTable.getCellEditor() instanceof DefaultCellEditor)
            ((DefaultCellEditor)accrualItemExceptionTable.getCellEditor()).stopCellEditing();
      }

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private void actionSave() throws Exception {

      try {		
	 Class[] parameterTypes = null;
	 Object[] arguments = null;
	 // Null parameter types and arguments mean a public method with no parameters. getMethod finds
	 // only public methods, including inherited ones.
	 Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
         actionSaveMethod.invoke(parent, arguments);
      }
      catch (NoSuchMethodException e) {
         throw e;
      }
      catch (IllegalAccessException e) {
         throw e;
      }
      catch (InvocationTargetException e) {
         // invoke wraps anything the host method throws in InvocationTargetException. Rethrowing
         // the cause lets callers see the host's own exception and message.
         throw (Exception)e.getCause();
      }

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private int getProductType() throws Exception {

      try {		
	 Class[] parameterTypes = null;
	 Object[] arguments = null;
	 Method getProductTypeMethod = parent.getClass().getMethod("getProductType", parameterTypes);
         // The host method's result has to be an Integer or a boxed int; the type picks the
         // editor's product choices: 2, 1, 5 or 0.
         Integer retVal = (Integer)getProductTypeMethod.invoke(parent, arguments);
         return retVal.intValue();
      }
      catch (NoSuchMethodException e) {
         throw e;
      }
      catch (IllegalAccessException e) {
         throw e;
      }
      catch (InvocationTargetException e) {
         throw (Exception)e.getCause();
      }

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private int getProductID() throws Exception {

      try {		
	 Class[] parameterTypes = null;
	 Object[] arguments = null;
	 Method getProductIDMethod = parent.getClass().getMethod("getProductID", parameterTypes);
         // Same reflection pattern as getProductType, and distinct from getProductID(String),
         // which maps names through the local lists. The host's product ID feeds the type 0 editor
         // query.
         Integer retVal = (Integer)getProductIDMethod.invoke(parent, arguments);
         return retVal.intValue();
      }
      catch (NoSuchMethodException e) {
         throw e;
      }
      catch (IllegalAccessException e) {
         throw e;
      }
      catch (InvocationTargetException e) {
         throw (Exception)e.getCause();
      }

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private int getBrandID() throws Exception {

      try {		
	 Class[] parameterTypes = null;
	 Object[] arguments = null;
	 Method getBrandIDMethod = parent.getClass().getMethod("getBrandID", parameterTypes);
         // The host's brand ID filters the type 1 editor query on tblProduct.BrandID.
         Integer retVal = (Integer)getBrandIDMethod.invoke(parent, arguments);
         return retVal.intValue();
      }
      catch (NoSuchMethodException e) {
         throw e;
      }
      catch (IllegalAccessException e) {
         throw e;
      }
      catch (InvocationTargetException e) {
         throw (Exception)e.getCause();
      }

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private int getBrandOwnerID() throws Exception {

      try {		
	 Class[] parameterTypes = null;
	 Object[] arguments = null;
	 Method getBrandOwnerIDMethod = parent.getClass().getMethod("getBrandOwnerID", parameterTypes);
         // The host's brand owner ID filters the type 5 editor query through
         // tblBrand.BrandOwnerID.
         Integer retVal = (Integer)getBrandOwnerIDMethod.invoke(parent, arguments);
         return retVal.intValue();
      }
      catch (NoSuchMethodException e) {
         throw e;
      }
      catch (IllegalAccessException e) {
         throw e;
      }
      catch (InvocationTargetException e) {
         throw (Exception)e.getCause();
      }

   }

   /*======================================================================================================================================*/
   //+ Class Methods
   /*======================================================================================================================================*/

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   public void init() {

      boolean deleteRecords = false;
      try {
         deleteRecords = Params.deleteRecordsEnabled();
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                      JOptionPane.ERROR_MESSAGE);
      }
      // Delete follows only the permission flag here; setUpdateable later also requires the panel
      // to be updateable.
      deleteButton.setEnabled(deleteRecords);

      try {
         // A load failure is shown and leaves the lists filled as far as they got, starting with
         // the placeholder.
         getProducts();
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                      JOptionPane.ERROR_MESSAGE);
      }

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   public void clear() {

      // Resets both keys to zero, empties the model and hides the paging row, so the panel shows
      // an empty table until the next find.
      accrualID = 0;
      accrualItemID = 0;
      accrualItemExceptionModel.clear();
      // The model's clear fired a full change, so the column setup is applied again.
      setColumnSizes();
      setColumnCells();

      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   public void find(long accrualID, int accrualItemID) {

      // The keys are stored first because executeQuery builds its SQL from these fields.
      this.accrualID = accrualID;
      this.accrualItemID = accrualItemID;

      find();

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private void find() {

      try {
         // A failure is shown, and the table is still reconfigured and the paging controls set
         // from whatever rows the model holds.
         accrualItemExceptionModel.executeQuery();
      }
      catch (Exception e) {
         JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
      }

      setColumnSizes();
      setColumnCells();

      // With no rows, the paging row is hidden. Otherwise the first row is selected, back is
      // disabled because a fresh query always starts at record 1, and forward is enabled when the
      // end flag is not set.
      if (accrualItemExceptionModel.getRowCount() < 1) {

         accrualItemExceptionModel.clear();
         accrualItemExceptionModel.clear();
         setColumnSizes();
         setColumnCells();

         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
      }
      else {

         accrualItemExceptionTable.addRowSelectionInterval(0, 0);

         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);

         navigateBack.setEnabled(false);
         if (!accrualItemExceptionModel.getEndOfRecords())
            navigateForward.setEnabled(true);
      }

   }


   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   public void add() throws Exception{

      // An open edit is stopped first so its value reaches the model before the row indices shift.
      if (accrualItemExceptionTable.isEditing()) {

         if (accrualItemExceptionTable.getCellEditor() instanceof ProductCellEditor)
            ((ProductCellEditor)accrualItemExceptionTable.getCellEditor()).stopCellEditing();

         if (accrualItemExceptionTable.getCellEditor() instanceof DefaultCellEditor)
            ((DefaultCellEditor)accrualItemExceptionTable.getCellEditor()).stopCellEditing();
      }

      int rowId = 0;
      // The new row goes just below the selected one, or at the top when nothing is selected; with
      // row 3 selected it is inserted at 4.
      if (accrualItemExceptionTable.getSelectedRowCount() > 0) {
         rowId = accrualItemExceptionTable.getSelectedRow();
         rowId++;
      }

      accrualItemExceptionModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();
      // Selection is added to here, and editCell later clears it so that only the new row stays
      // selected.
      accrualItemExceptionTable.addRowSelectionInterval(rowId, rowId);

      scrollRowToVisible(rowId);
      editCell(rowId, 0);  

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   public void save(long accrualID, int accrualItemID) throws Exception{

      // The keys are stored first because the model's insert and update statements use them.
      this.accrualID = accrualID;
      this.accrualItemID = accrualItemID;

      save();

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   private void save()  throws Exception{

      // Stopping the edit writes the pending value into the model, so the row is in modifiedRows
      // before the model saves.
      if (accrualItemExceptionTable.isEditing()) {

         if (accrualItemExceptionTable.getCellEditor() instanceof ProductCellEditor)
            ((ProductCellEditor)accrualItemExceptionTable.getCellEditor()).stopCellEditing();

         if (accrualItemExceptionTable.getCellEditor() instanceof DefaultCellEditor)
            ((DefaultCellEditor)accrualItemExceptionTable.getCellEditor()).stopCellEditing();
      }

      try {
         // The model runs inserts and updates only; no commit is issued on this path.
         accrualItemExceptionModel.save();
      }
      catch (Exception e) {
         throw e;
      }

      setColumnSizes();
      setColumnCells();

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   public void delete() throws Exception{

      if (accrualItemExceptionTable.isEditing()) {

         if (accrualItemExceptionTable.getCellEditor() instanceof ProductCellEditor)
            ((ProductCellEditor)accrualItemExceptionTable.getCellEditor()).stopCellEditing();

         if (accrualItemExceptionTable.getCellEditor() instanceof DefaultCellEditor)
            ((DefaultCellEditor)accrualItemExceptionTable.getCellEditor()).stopCellEditing();
      }

      // The confirm comes after the edit is stopped. Anything but Yes, including closing the
      // dialog, returns without deleting.
      int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

      if (option != JOptionPane.YES_OPTION)
         return;

      int rowId = 0;
      if (accrualItemExceptionTable.getSelectedRowCount() > 0) {

         rowId = accrualItemExceptionTable.getSelectedRow();

         // Delete Selected Rows (in reverse order)
         int[] selectRows = accrualItemExceptionTable.getSelectedRows();
         // Rows go from the highest index down, so removing one never shifts the rows still
         // waiting; with rows 2, 5 and 7 selected, 7 goes first, then 5, then 2.
         for (int i = accrualItemExceptionTable.getSelectedRowCount() - 1; i >= 0; i--) {

            rowId = selectRows[i];

            try {
               // A wrapped database error from deleteRow stops the loop, leaving the rows deleted
               // so far out of the table, with no commit attempted.
               accrualItemExceptionModel.deleteRow(rowId);
            }
            catch (Exception e) {
               throw e;
            }

            // After each removal, the row above the removed one is selected, or row 0 when the
            // first row was removed, so a selection remains while rows are left.
            if (accrualItemExceptionModel.getRowCount() > 0) {
               accrualItemExceptionTable.clearSelection();
               if (rowId == 0)
                  accrualItemExceptionTable.addRowSelectionInterval(0, 0);
               else
                  accrualItemExceptionTable.addRowSelectionInterval(rowId - 1, rowId -1);
            }	
         }	

         try {
            // The deletes are followed by one commit. If it throws, a rollback is attempted, a
            // rollback failure is ignored, and the commit message is shown instead of thrown.
            Params.db.commit();
         }
         catch (Exception ce) {
            try {
               Params.db.rollback();
            }
            catch (SQLException e) {}
            JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
      }
      else
         throw new Exception("No Row Selected");

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   public boolean modified() {

      // True while any row index waits in the model's modifiedRows list, whether it came from an
      // edit or from add.
      return accrualItemExceptionModel.modified();

   }

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   public int getRowCount() {

      return accrualItemExceptionModel.getRowCount();

   }


   /*======================================================================================================================================*/
   //+ Table Model Class
   /*======================================================================================================================================*/

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   class AccrualItemExceptionModel extends AbstractTableModel {

      /**
       * query loads pages and countQuery counts rows. Both are rebuilt by each executeQuery from
       * the current keys and sort settings, and paging reruns the stored query.
       */
      String query;
      String countQuery;
      /**
       * Shared by the count, page and checkDBRow queries, each of which closes it before returning
       * normally.
       */
      ResultSet resultSet;

      String columnNames[] = {"Product"};
      /**
       * rows and keys are parallel: index i holds table row i's product description and its
       * database ID, with a null ID for a row added but not yet saved.
       */
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();	// rows added to the table
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();	// keys for database rows in the table
      /**
       * Table row indices that need saving. addRow and deleteRow shift them so they keep pointing
       * at the same rows, and each index is stored once.
       */
      Vector<Integer> modifiedRows = new Vector<Integer>();

      /**
       * Set once a page load reads past the last result row; reset by executeQuery and
       * previousRecordSet.
       */
      boolean endOfRecords = false;

      /**
       * 1-based record positions of the current page within the full result, where a last position
       * of 0 means nothing has been loaded.
       */
      int firstRecordSetRow = 1;
      int lastRecordSetRow = 0;
      int numRecords = 0;
      /**
       * numCurrentSetRows counts the rows on the current page, numRecordSetRows is the page size
       * of 500, and numRecords is the total from the count query.
       */
      int numCurrentSetRows = 0;
      int numRecordSetRows = 500;

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public AccrualItemExceptionModel() {

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void executeQuery() throws Exception {

         // The left join keeps exception rows whose ProductID has no match in tblProduct; they
         // show a null description.
         query = " select tblAccrualItemException.ID,"
               + "        tblProduct.Description"
               + " from"
               + "   tblAccrualItemException"
               + " left join tblProduct on"
               + "     tblProduct.ID = tblAccrualItemException.ProductID"
               + " where"
               + "\t tblAccrualItemException.AccrualID = " + accrualID
               + " and"
               + "    tblAccrualItemException.ItemID = " + accrualItemID;

         // Uses the same join and filters without ordering, so the count matches the number of
         // rows that query returns.
         countQuery = " select count(*)"
                    + " from"
                    + "   tblAccrualItemException"
                    + " left join tblProduct on"
                    + "     tblProduct.ID = tblAccrualItemException.ProductID"
                    + " where "
                    + " tblAccrualItemException.AccrualID = " + accrualID
                    + " and"
                    + "    tblAccrualItemException.ItemID = " + accrualItemID;

         if (sortColumn == 0) {

            query += " order by tblProduct.Description " + sortDirection;
         }

         try {
            // A count failure is only shown: numRecords keeps its previous value and loading
            // continues, so the label total can be out of date.
            getNumRecords();
         }
         catch (Exception ex) {
           JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                              JOptionPane.ERROR_MESSAGE);
         }

         // Paging is reset to before the first record so that nextRecordSet loads records 1 to
         // 500.
         firstRecordSetRow = 1;
         lastRecordSetRow = 0;
         endOfRecords = false;

         try {
            nextRecordSet();
         }
         catch (Exception e) {
            throw e;
         }

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void getNumRecords() throws Exception {

         try {
            resultSet = Params.db_statement.executeQuery(countQuery);
            if (resultSet.next())
               numRecords = resultSet.getInt(1);

            resultSet.close();
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void nextRecordSet() throws Exception {

         if (endOfRecords)
            return;

         // Fresh vectors replace the page, so pending edits in modifiedRows are dropped without
         // being saved.
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();

         try {
            // The query is rerun for every page and earlier rows are skipped by reading them, so a
            // later page costs reading every row before it.
            resultSet = Params.db_statement.executeQuery(query);
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         // Skips the records already shown; after the loop, firstRecordSetRow equals
         // lastRecordSetRow plus 1. With last at 500, 500 rows are read and the new page starts at
         // record 501.
         if (lastRecordSetRow > 0) {

            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow) {
               resultSet.next();
               firstRecordSetRow++;
            }	
         }

         try {
            loadRecordSet();
         }
         catch (Exception e) {
            throw e;
         }

         resultSet.close();

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void previousRecordSet() throws Exception {

         if (firstRecordSetRow == 1)
            return;

         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();

         try {
            resultSet = Params.db_statement.executeQuery(query);
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         // Steps back by the current page's row count plus one full page, then loadRecordSet
         // refills up to 500 rows. From 1001 to 1200 of 1200 (200 current), 1200 minus 700 gives
         // 500 rows skipped, last drops to 500, and the reload shows 501 to 1000.
         if (firstRecordSetRow > 1) {

            // Going back means later records exist, so the forward button can be enabled again.
            endOfRecords = false;

            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
               resultSet.next();
               firstRecordSetRow++;
            }
            // From 501 to 730 of 730 (230 current), nothing is skipped and last drops to 0, so the
            // reload shows 1 to 500.
            lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
         }

         try {
            loadRecordSet();
         }
         catch (Exception e) {
            throw e;
         }

         resultSet.close();

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      private void loadRecordSet() throws Exception {

         finding = true;

         // Reads at most 500 rows. Each row read adds 1 to numCurrentSetRows and lastRecordSetRow,
         // so lastRecordSetRow ends at the record number of the page's last row.
         numCurrentSetRows = 0;
         for (int row = 0; row < numRecordSetRows; row++) {

            // The end flag is set only when next returns false, so a page that stops after exactly
            // 500 rows leaves it false until a later read finds nothing.
            if (!resultSet.next()) {
               endOfRecords = true;
               break;
            }

            int ID = resultSet.getInt(1);
            String productDescription = resultSet.getString(2);
            if (productDescription != null)
                   productDescription = productDescription.trim();

            Vector<Object> newRow = new Vector<Object>();
            // The description becomes the single visible cell and the ID goes only into keys.
            newRow.addElement(productDescription);
            rows.addElement(newRow);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(new Integer(ID));
            keys.addElement(newKey);

            ++numCurrentSetRows;
            ++lastRecordSetRow;
         }

         try {
            // A null event makes JTable treat this as a full structure change and rebuild its
            // columns, which is why callers reapply the column setup after loading.
            fireTableChanged(null);
         }
         catch (Exception e) {}

         finding = false;

         // The total comes from getNumRecordSetRows, which returns numRecords from the count
         // query.
         navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void clear() {

         // Drops every row, key and pending edit, without touching the paging counters or the
         // database.
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();

         try {
            fireTableChanged(null);
         }
         catch (Exception e) {}

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void addRow(int rowId) throws Exception {

         // Pending indices at or after the insert point move down one so they still name the same
         // rows; with [2, 5] and an insert at 3, the list becomes [2, 6], then 3 is added.
         for (int i = 0; i < modifiedRows.size(); i++) {

            int row = modifiedRows.elementAt(i).intValue();
            if (row >= rowId)
               modifiedRows.setElementAt(new Integer(row + 1), i);
         }

         Vector<Object> newRow = new Vector<Object>();
         // A null description and a null key mark the row as new, so checkDBRow returns false for
         // it and save inserts it.
         newRow.addElement(null);
         rows.insertElementAt(newRow, rowId);

         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);
         keys.insertElementAt(newKey, rowId);

         if (modifiedRows.indexOf(new Integer(rowId)) < 0)
            modifiedRows.addElement(new Integer(rowId));	

         try {
            fireTableChanged(null);
         }
         catch (Exception e) {}

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void deleteRow(int rowId) throws Exception {

         try {
            // Only rows with a key that still exist for this accrual and item are deleted from the
            // database and counted off; an unsaved row is only removed from the model.
            if (checkDBRow(rowId)) {

               int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

               String delete = " delete from"
                             + " tblAccrualItemException"
                             + " where "
                             + " AccrualID = " + accrualID
                             + " and"
                             + "    ItemID = " + accrualItemID
                             + " and"
                             + "    ID = " + ID;

               // The counters drop by one to match the removed record; the paging label is not
               // rewritten here.
               Params.db_statement.executeUpdate(delete);
               --lastRecordSetRow;
               --numCurrentSetRows;
               --numRecords;
            }
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception e) {
            throw e;
         }

         // The deleted row leaves the pending list and later indices move up one; with [1, 4, 6]
         // and row 4 deleted, the list becomes [1, 5].
         if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
            modifiedRows.remove(new Integer(rowId));

         for (int i = 0; i < modifiedRows.size(); i++) {

            int row = modifiedRows.elementAt(i).intValue();
            if (row > rowId)
               modifiedRows.setElementAt(new Integer(row - 1), i);
         }

         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);

         // A rows-deleted event rather than a full change, so the column and its renderer and
         // editor stay in place.
         fireTableRowsDeleted(rowId, rowId);

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void save() throws Exception {

         String saveStatement = "";

         // Rows are written in the order they were marked, not in table order. The first failure
         // ends the loop with modifiedRows unchanged; new rows inserted before it already hold
         // their key, so a retry updates them rather than inserting them again.
         for (int row = 0; row < modifiedRows.size(); row++) {

            int rowId = modifiedRows.elementAt(row).intValue();

            // Validation
            if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
               throw new Exception("Please select a product");

            String productDescription = (String)getValueAt(rowId, 0);
            int productID = 0;
            // The description is mapped through the panel's full product list, so a name missing
            // from it is saved with ProductID 0.
            if (productDescription != null)
               productID = getProductID(productDescription);

            // SQL Insert / Update Statement
            int ID = 0;
            try {
               if (!checkDBRow(rowId)) {

                  try {
                     // A new ID is MAX(ID) plus 1 within this accrual and item. The key is stored
                     // in the row before the insert so that later saves and deletes find it.
                     ID = getID();
                     setKeyValueAt(new Integer(ID), rowId, 0);
                  }
                  catch (Exception e) {
                     throw e;
                  }

                  saveStatement = " insert into tblAccrualItemException"
                                + "   (AccrualID,"
                                + "    ItemID,"
                                + "    ID,"
                                + "    ProductID)"
                                + " values "
                                + " (" + accrualID
                                + "," + accrualItemID 
                                + "," + ID
                                + "," + productID
                                + ")";


                  try {
                     Params.db_statement.executeUpdate(saveStatement);
                  }
                  catch (SQLException ex) {
                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                  }
               }	
               else {
                  // A row already in the database keeps its ID and only its ProductID is
                  // rewritten.
                  ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

                  saveStatement = " update tblAccrualItemException set"
                                + "\t ProductID = " + productID
                                + " where"
                                + "\t AccrualID = " + accrualID
                                + " and"
                                + "\t ItemID = " + accrualItemID
                                + " and"
                                + "    ID = " + ID;

                  try {
                     Params.db_statement.executeUpdate(saveStatement);
                  }
                  catch (SQLException ex) {
                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                  }
               }	
            }
            catch (Exception e) {
               throw e;
            }
         }

         // Cleared only after every pending row has been written.
         modifiedRows = new Vector<Integer>();

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      private boolean checkDBRow(int rowId) throws Exception {

         boolean DBrecord = false;

         // A null key marks a row that was never saved, and it returns false without a query.
         if (getKeyValueAt(rowId, 0) != null) {

            int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

            try {
               String query = " select 0"
                            + " from"
                            + "   tblAccrualItemException"
                            + " where "
                            + " AccrualID = " + accrualID
                            + " and"
                            + "    ItemID = " + accrualItemID
                            + " and"
                            + "    ID = " + ID;

               resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next())
                  DBrecord = true;

               resultSet.close();
            }
            catch (SQLException ex) {
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
         }

         return DBrecord;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public int getID() throws Exception {

         int ID = 0;

         String query = " select MAX(ID)"
                      + " from"
                      + "   tblAccrualItemException"
                      + " where "
                      + " AccrualID = " + accrualID
                      + " and"
                      + "    ItemID = " + accrualItemID;

         try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // MAX over no rows gives SQL NULL, which getInt reads as 0, so the first exception
            // gets ID 1; with IDs 1, 2 and 4 present, the next is 5.
            if (resultSet.next())
               ID = resultSet.getInt(1);

            resultSet.close();
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         ID++;

         return ID;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public int getFirstRecordSetRow() {

         return firstRecordSetRow;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public int getLastRecordSetRow() {

         return lastRecordSetRow;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public int getNumCurrentSetRows() {

         return numCurrentSetRows;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public int getNumRecordSetRows() {

         // Returns the total from the count query, not the page size; loadRecordSet shows it as
         // the label total.
         return numRecords;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public boolean getEndOfRecords() {

         return endOfRecords;

      }


      /*======================================================================================================================================*/
      //+ AbstractTableModel Methods
      /*======================================================================================================================================*/

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      @Override
      public int getColumnCount() {

         return columnNames.length;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      @Override
      public int getRowCount() {

         return rows.size();

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      @Override
      public String getColumnName(int column) {

         if (columnNames[column] != null)
            return columnNames[column];
         else
            return "";

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      @Override
      public Class getColumnClass(int column) {

         if (column == 0)
            return String.class;
         else
            return Object.class;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      @Override
      public boolean isCellEditable(int row, int column) {

         // Every cell follows the single panel-wide flag that setUpdateable sets.
         return updateable;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      @Override
      public Object getValueAt(int aRow, int aColumn) {

         Vector<Object> row = rows.elementAt(aRow);
         return row.elementAt(aColumn);

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public Object getKeyValueAt(int aRow, int aColumn) {

         // Keys are kept outside the table's columns, so the ID is never shown or edited.
         Vector<Object> key = keys.elementAt(aRow);
         return key.elementAt(aColumn);

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      @Override
      public void setValueAt(Object value, int row, int column) {

         // The row index is added once, then the value is stored and a single-cell update is
         // fired, which leaves the column intact.
         if (modifiedRows.indexOf(new Integer(row)) < 0)
            modifiedRows.addElement(new Integer(row));	

         Vector<Object> dataRow = rows.elementAt(row);
         dataRow.setElementAt(value, column);

         fireTableCellUpdated(row, column);

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void setKeyValueAt(Object value, int row, int column) {

         // No event is fired because keys are not displayed.
         Vector<Object> keyRow = keys.elementAt(row);
         keyRow.setElementAt(value, column);

      }


      /*======================================================================================================================================*/
      //+ AccrualItemException Model Methods
      /*======================================================================================================================================*/

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public boolean modified () {

          if (modifiedRows.isEmpty())
             return false;
          else
             return true;

      }

   }

  /*======================================================================================================================================*/
   //+ Table Cell Editors
  /*======================================================================================================================================*/

   //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
   class ProductCellEditor implements TableCellEditor {

      /**
       * One combo box is reused for every cell, and its items are rebuilt each time editing
       * starts.
       */
      JComboBox products;

      // List of cell editor listeners
      protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public ProductCellEditor() {

         products = new JComboBox();

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public Component getTableCellEditorComponent(JTable table,
         Object value, boolean isSelected, int row, int column) {

         // Starts with a blank choice so a product can be cleared; the other choices depend on the
         // host's product type.
         products.removeAllItems();

         products.addItem("");

         try {
            // Product choices depend on the parent's product type
            int productType = getProductType();
            // Type 2 offers every active product from productNames, starting at index 1 to skip
            // the placeholder, since a blank is already added.
            if (productType == 2) {
               for (int i = 1; i < productNames.size(); i++) {
                  products.addItem(productNames.elementAt(i));
               }
            }
            else if (productType == 1) {

               // Type 1 offers the active products of the host's brand, trimmed, in description
               // order.
               String query = " select Description"
                            + " from"
                            + "   tblProduct"
                            + " where "
                            + " BrandID = " + getBrandID()
                            + " and"
                            + "    (Inactive is null or Inactive = 'F')"
                            + " order by Description";

               ResultSet resultSet = Params.db_statement.executeQuery(query);

               while (resultSet.next()) {

                  String productDescription = resultSet.getString(1);
                  if (productDescription != null)
                     products.addItem(productDescription.trim());
               }

               resultSet.close();
            }
            else if (productType == 5) {

               // Type 5 offers the active products of every brand owned by the host's brand owner.
               String query = " select tblProduct.Description"
                            + " from"
                            + "   tblProduct,"
                            + "        tblBrand"
                            + " where "
                            + " tblBrand.ID = tblProduct.BrandID"
                            + " and"
                            + "    tblBrand.BrandOwnerID = " + getBrandOwnerID()
                            + " and"
                            + "    (tblProduct.Inactive is null or tblProduct.Inactive = 'F')"
                            + " order by tblProduct.Description";

               ResultSet resultSet = Params.db_statement.executeQuery(query);

               while (resultSet.next()) {

                  String productDescription = resultSet.getString(1);
                  if (productDescription != null)
                     products.addItem(productDescription.trim());
               }

               resultSet.close();
            }
            else if (productType == 0) {

               // Type 0 offers only the host's own product, with no Inactive filter, and any other
               // type leaves only the blank choice.
               String query = " select Description"
                            + " from"
                            + "   tblProduct"
                            + " where "
                            + " ID = " + getProductID();

               ResultSet resultSet = Params.db_statement.executeQuery(query);

               if (resultSet.next()) {

                  String productDescription = resultSet.getString(1);
                  if (productDescription != null)
                     products.addItem(productDescription.trim());
               }

               resultSet.close();
            }
         }
         catch (SQLException e){}
         catch (Exception e){}

         // Selects the cell's current value when it is among the choices. An exception while
         // filling is dropped, so the list keeps only the items added before it.
         products.setSelectedItem((String)value);

         return products;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public Component getComponent() {

         return products;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public Object getCellEditorValue() {

         // The selected item is what JTable writes back through setValueAt when editing stops.
         return products.getSelectedItem();

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public boolean isCellEditable(EventObject eo) {

         return true;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public boolean shouldSelectCell(EventObject eo) {

         return true;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public boolean stopCellEditing() {

         // Never refuses to stop; notifying the listeners lets JTable copy the value into the
         // model and remove the editor.
         fireEditingStopped();

         return true;

      }

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public void cancelCellEditing() {

         // Cancelling notifies the listeners without writing, so the model keeps its old value.
         fireEditingCanceled();

      }

      // Adds a CellEditorListener to the listener list.
      public void addCellEditorListener(CellEditorListener cel) {

         listeners.addElement(cel);

      }

      // Removes a CellEditorListener from the listener list.
      public void removeCellEditorListener(CellEditorListener cel) {

         listeners.removeElement(cel);

      }

      // Notifies all listeners that the user has cancelled editing
      protected void fireEditingCanceled() {

         ChangeEvent ce = new ChangeEvent(products);

         // Listeners are called from the last added to the first.
         for (int i = listeners.size() - 1; i >= 0; i--) {
            (listeners.elementAt(i)).editingCanceled(ce);
         }

      }

      // Notifies all listeners that the user has completed editing
      protected void fireEditingStopped() {

         ChangeEvent ce = new ChangeEvent(products);

         for (int i = listeners.size() - 1; i >= 0; i--) {
            (listeners.elementAt(i)).editingStopped(ce);
         }

      }

   }

}
