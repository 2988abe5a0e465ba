package com.welrira.hsl;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

class SalesOrderItems extends JPanel {
  private static JFrame  parentFrame;
  private long           salesOrderID;
  private long           customerID;
  private JLabel         navigateLabel = new JLabel();
  private int            sortColumn = 0;
  private String         sortDirection = "asc";
  private AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);

  class SalesOrderItemModel extends AbstractTableModel {
    String            query;
    String            countQuery;
    ResultSet         resultSet;
    Vector<Vector<Object>> rows         = new Vector<>();
    Vector<Vector<Object>> keys         = new Vector<>();
    Vector<Integer>        modifiedRows = new Vector<>();
    boolean           endOfRecords    = false;
    int               firstRecordSetRow = 1;
    int               lastRecordSetRow  = 0;
    int               numRecords      = 0;
    int               numCurrentSetRows = 0;
    int               numRecordSetRows  = 500;

    public void executeQuery() throws Exception {
      String whereClause = null;

      query =
          " select tblSalesOrderItem.ItemID," +
          "\t tblSalesOrderItem.ProductID," +
          "\t tblSalesOrderItem.StockItemID," +
          "\t tblProduct.ProductCode," +
          "\t tblProduct.Description," +
          "\t tblProduct.BottlesPerCase," +
          "\t tblStockItem.RotationNumber," +
          "\t tblSalesOrderItem.CasesOrdered," +
          "\t tblSalesOrderItem.BottlesOrdered," +
          "\t tblSalesOrderItem.UnitCost," +
          "\t tblSalesOrderItem.UnitPrice," +
          "\t tblSalesOrderItem.UnitProductDuty," +
          "\t tblSalesOrderItem.UnitDuty," +
          "\t tblSalesOrderItem.TotalCost," +
          "\t tblSalesOrderItem.TotalPrice," +
          "\t tblSalesOrderItem.TotalProductDuty," +
          "\t tblSalesOrderItem.TotalDuty," +
          "\t tblSalesOrderItem.TotalNetOfDuty," +
          "\t tblStockItem.WholeCases," +
          "\t tblSalesOrderItem.TotalBottlesReLanded," +
          "\t tblSalesOrderItem.NetTotalBottlesOrdered," +
          "\t tblSalesOrderItem.ReLandedDutyAmount" +
          " from" +
          "   (tblSalesOrderItem left join" +
          " tblProduct on" +
          "\t tblProduct.ID = tblSalesOrderItem.ProductID) left join" +
          " tblStockItem on" +
          "\t tblStockItem.ID = tblSalesOrderItem.StockItemID" +
          " where" +
          "\t tblSalesOrderItem.SalesOrderID = " + salesOrderID;

      countQuery =
          " select count(*)" +
          " from" +
          "   (tblSalesOrderItem left join" +
          " tblProduct on" +
          "     tblProduct.ID = tblSalesOrderItem.ProductID) left join" +
          " tblStockItem on" +
          "     tblStockItem.ID = tblSalesOrderItem.StockItemID" +
          " where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;

      // Any sortColumn outside 0 to 14 leaves the query without an order by clause, so the row
      // order, and so the paging, is up to the database.
      if(sortColumn == 0) query += " order by tblProduct.ProductCode " + sortDirection;
      if(sortColumn == 1) query += " order by tblProduct.Description " + sortDirection;
      if(sortColumn == 2) query += " order by tblStockItem.RotationNumber " + sortDirection;
      if(sortColumn == 3) query += " order by tblSalesOrderItem.CasesOrdered " + sortDirection;
      if(sortColumn == 4) query += " order by tblSalesOrderItem.BottlesOrdered " + sortDirection;
      if(sortColumn == 5) query += " order by tblSalesOrderItem.UnitPrice " + sortDirection;
      if(sortColumn == 6) query += " order by tblSalesOrderItem.UnitProductDuty " + sortDirection;
      if(sortColumn == 7) query += " order by tblSalesOrderItem.UnitDuty " + sortDirection;
      if(sortColumn == 8) query += " order by tblSalesOrderItem.TotalPrice " + sortDirection;
      if(sortColumn == 9) query += " order by tblSalesOrderItem.TotalProductDuty " + sortDirection;
      if(sortColumn == 10) query += " order by tblSalesOrderItem.TotalDuty " + sortDirection;
      if(sortColumn == 11) query += " order by tblSalesOrderItem.TotalNetOfDuty " + sortDirection;
      if(sortColumn == 12) query += " order by tblStockItem.WholeCases " + sortDirection;
      if(sortColumn == 13) query += " order by tblSalesOrderItem.TotalBottlesReLanded " + sortDirection;
      if(sortColumn == 14) query += " order by tblSalesOrderItem.NetTotalBottlesOrdered " + sortDirection;

      // A failed count is shown to the user but does not stop the load, and numRecords keeps its
      // previous value.
      try {
        getNumRecords();
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame,
                                      ex.getMessage(),
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }

      // These resets send the load back to the first page; without them nextRecordSet would skip
      // rows up to the old position or return at once.
      firstRecordSetRow = 1;
      lastRecordSetRow  = 0;
      endOfRecords = false;
      try {
        nextRecordSet();
      }
      catch (Exception e) {
        throw e;
      }
    }

    public void getNumRecords() throws Exception {
      try {
        // The shared statement is used again for every query, which closes any result set it had
        // open before.
        resultSet = Params.db_statement.executeQuery(countQuery);
        if(resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      }
    }

    public void nextRecordSet() throws Exception {
      // Once a short or empty page has been read there is nothing further, so the call returns and
      // the page now shown stays in place.
      if(endOfRecords) return;

      rows = new Vector<>();
      keys = new Vector<>();
      modifiedRows = new Vector<>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      }

      // skip the rows already shown in earlier record sets
      if(lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        // Paging re-runs the whole query and steps the cursor forward row by row, so the cost of
        // reaching a page grows with its position in the result.
        while(firstRecordSetRow <= lastRecordSetRow) {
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

    public void previousRecordSet() throws Exception {
      // On the first page the call returns and leaves the rows shown as they are.
      if(firstRecordSetRow == 1) return;

      rows = new Vector<>();
      keys = new Vector<>();
      modifiedRows = new Vector<>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      }

      // step back over the current set and the set before it
      if(firstRecordSetRow > 1) {
        endOfRecords = false;
        firstRecordSetRow = 1;
        while(firstRecordSetRow <=
            (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          // The loop bound rewinds past both the set now shown and one full set before it; for
          // example with last row 1000, 500 shown and a set size of 500, it skips rows 1 to 0 and
          // then reloads rows 1 to 500.
          resultSet.next();
          firstRecordSetRow++;
        }
        // This must match the skip above, because loadRecordSet adds one to lastRecordSetRow for
        // each row it reads, so after the reload it again names the last row shown.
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

    private void loadRecordSet() throws Exception {
      try {
        // If the currency symbol cannot be read, the format keeps whatever symbol it had, and
        // loading goes on.
        amountFormat.setCurrencySymbol(getCurrencySymbol());
      }
      catch (Exception ex) {}

      // A single field per column is reused for every row, and only its formatted text is stored,
      // so each row holds strings and not the fields.
      LightAmountField unitCost = new LightAmountField();
      unitCost.setAmountFormat(amountFormat);
      LightAmountField unitPrice = new LightAmountField();
      unitPrice.setAmountFormat(amountFormat);
      LightAmountField unitProductDuty = new LightAmountField();
      unitProductDuty.setAmountFormat(amountFormat);
      LightAmountField unitDuty = new LightAmountField();
      unitDuty.setAmountFormat(amountFormat);
      LightNumberField casesOrdered = new LightNumberField();
      LightNumberField bottlesOrdered = new LightNumberField();
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat(amountFormat);
      LightAmountField totalPrice = new LightAmountField();
      totalPrice.setAmountFormat(amountFormat);
      LightAmountField totalProductDuty = new LightAmountField();
      totalProductDuty.setAmountFormat(amountFormat);
      LightAmountField totalDuty = new LightAmountField();
      totalDuty.setAmountFormat(amountFormat);
      LightAmountField totalNetOfDuty = new LightAmountField();
      totalNetOfDuty.setAmountFormat(amountFormat);
      LightNumberField casesRemaining = new LightNumberField();
      LightAmountField casesReLanded = new LightAmountField();
      LightAmountField netCasesOrdered = new LightAmountField();

      // Counts only this page's rows, which previousRecordSet needs in order to know how far back
      // to step.
      numCurrentSetRows = 0;
      // At most numRecordSetRows rows are read per page; endOfRecords is set only when the cursor
      // runs out before the page is full.
      for(int i=0; i < numRecordSetRows; i++) {
        if(!resultSet.next()) {
          endOfRecords = true;
          break;
        }
        int itemID = resultSet.getInt(1);
        long productID = resultSet.getLong(2);
        long stockItemID = resultSet.getLong(3);
        String productCode = resultSet.getString(4);
        String productDescription = resultSet.getString(5);
        int bottlesPerCase = resultSet.getInt(6);
        String rotationNumber = resultSet.getString(7);
        casesOrdered.setNumber(resultSet.getInt(8));
        bottlesOrdered.setNumber(resultSet.getInt(9));
        unitCost.setAmount(resultSet.getDouble(10));
        unitPrice.setAmount(resultSet.getDouble(11));
        unitProductDuty.setAmount(resultSet.getDouble(12));
        unitDuty.setAmount(resultSet.getDouble(13));
        totalCost.setAmount(resultSet.getDouble(14));
        totalPrice.setAmount(resultSet.getDouble(15));
        totalProductDuty.setAmount(resultSet.getDouble(16));
        totalDuty.setAmount(resultSet.getDouble(17));
        totalNetOfDuty.setAmount(resultSet.getDouble(18));
        casesRemaining.setNumber(resultSet.getInt(19));
        int totalBottlesReLanded = resultSet.getInt(20);
        int netTotalBottlesOrdered = resultSet.getInt(21);
        float reLandedDutyAmount = resultSet.getFloat(22);
        if(productCode != null) productCode = productCode.trim();
        if(productDescription != null) productDescription = productDescription.trim();
        if(rotationNumber != null) rotationNumber = rotationNumber.trim();
        // A zero BottlesPerCase, which a missing product row from the left join also reads as,
        // makes this float division give infinity or NaN instead of throwing.
        casesReLanded.setAmount((float)totalBottlesReLanded/bottlesPerCase);
        netCasesOrdered.setAmount( (((float)netTotalBottlesOrdered)/bottlesPerCase));

        // The fifteen row values follow sortColumn 0 to 14 in order; the table column, the order
        // by case and this position must change together.
        Vector<Object> newRow = new Vector<>();
        newRow.addElement(productCode);
        newRow.addElement(productDescription);
        newRow.addElement(rotationNumber);
        newRow.addElement(casesOrdered.getText());
        newRow.addElement(bottlesOrdered.getText());
        newRow.addElement(unitPrice.getText());
        newRow.addElement(unitProductDuty.getText());
        newRow.addElement(unitDuty.getText());
        newRow.addElement(totalPrice.getText());
        newRow.addElement(totalProductDuty.getText());
        newRow.addElement(totalDuty.getText());
        newRow.addElement(totalNetOfDuty.getText());
        newRow.addElement(casesRemaining.getText());
        newRow.addElement(casesReLanded.getText());
        newRow.addElement(netCasesOrdered.getText());
        rows.addElement(newRow);

        // Key columns hold the ids and hidden values for each row; deleteRow reads index 0 as an
        // Integer and 1 and 2 as Longs, so these types must stay the same.
        Vector<Object> newKey = new Vector<>();
        newKey.addElement(new Integer(itemID));
        newKey.addElement(new Long(productID));
        newKey.addElement(new Long(stockItemID));
        newKey.addElement(new Integer(totalBottlesReLanded));
        newKey.addElement(new Float(reLandedDutyAmount));
        newKey.addElement(unitCost.getText());
        newKey.addElement(unitPrice.getText());
        newKey.addElement(totalCost.getText());
        newKey.addElement(totalPrice.getText());
        newKey.addElement(new Integer(netTotalBottlesOrdered));

        keys.addElement(newKey);
        numCurrentSetRows++;
        // lastRecordSetRow runs on across pages, so it always holds the absolute position of the
        // last row read.
        lastRecordSetRow++;
      }
      try {
        fireTableChanged(null);
      }
      catch (Exception ex) {}
      navigateLabel.setText("Records " + getFirstRecordSetRow() +
                               " to " + getLastRecordSetRow() +
                               " [of " + getNumRecordSetRows() + "]");
    }

    public void clear() {
      rows = new Vector<>();
      keys = new Vector<>();
      modifiedRows = new Vector<>();
      try {
        fireTableChanged(null);
      }
      catch (Exception ex) {}
    }

    /**
     * Marks of modified rows at or after the insert point move down one, so they still point to
     * the same rows after the insert.
     */
    public void addRow(int rowId) {
      for(int i = 0; i < modifiedRows.size(); i++) {
        int row = ((Integer)modifiedRows.elementAt(i)).intValue();
        if(row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1), i);
        }
      }

      // The blank row must keep fifteen entries and the key ten, to match the shapes built in
      // loadRecordSet.
      Vector<Object> newRow = new Vector<>();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);

      Vector<Object> newKey = new Vector<>();
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

      // The new row is marked as modified just once, even when addRow is called twice at the same
      // index.
      if(modifiedRows.indexOf(new Integer(rowId)) < 0) {
        modifiedRows.addElement(new Integer(rowId));
      }
      try {
        fireTableChanged(null);
      }
      catch (Exception ex) {}
    }

    public void deleteRow(int rowId) throws Exception {
      try {
        // Rows that exist only in the table model skip the database work and are only removed
        // locally below.
        if(checkDBRow(rowId)) {
          int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
          long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
          long stockItemID = ((Long)getKeyValueAt(rowId, 2)).longValue();
          LightNumberField casesOrdered = new LightNumberField();
          LightNumberField bottlesOrdered = new LightNumberField();

          // The ordered quantities are read again from the database before the delete, so the
          // stock change reverses what was stored and not what is on screen.
          String query =
              " select CasesOrdered," +
              "\t     BottlesOrdered" +
              " from   tblSalesOrderItem" +
              " where  SalesOrderID = " + salesOrderID +
              " and    ItemID = " + itemID;
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next()) {
            casesOrdered.setNumber(resultSet.getInt(1));
            bottlesOrdered.setNumber(resultSet.getInt(2));
          }
          resultSet.close();

          // Accrual rows are deleted before the item row that they refer to.
          String delete = " delete from tblSalesOrderItemAccrual" +
                          " where  SalesOrderID = " + salesOrderID +
                          " and    ItemID = " + itemID;
          Params.db_statement.executeUpdate(delete);

          delete = " delete from tblSalesOrderItem" +
                          " where  SalesOrderID = " + salesOrderID +
                          " and    ItemID = " + itemID;
          Params.db_statement.executeUpdate(delete);

          // The negated amounts put the ordered cases and bottles back into stock.
          updateStock(parentFrame,
                      stockItemID, productID,
                      salesOrderID,
                      itemID,
                      casesOrdered.getNumber() * -1,
                      bottlesOrdered.getNumber() * -1,
                      "Sales order item deleted");
          if(getPorterage()) {
            updatePorterageStock(productID,
                                 customerID,
                                 casesOrdered.getNumber() * -1,
                                 bottlesOrdered.getNumber() * -1);
          }

        }

      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex) {
        throw ex;
      }
      // The database work runs first, so if it throws, the row and its modified marks stay as they
      // were.
      if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
        modifiedRows.remove(new Integer(rowId));
      }
      // Marks of modified rows after the deleted one move up one, the reverse of the shift in
      // addRow.
      for(int i = 0; i < modifiedRows.size(); i++) {
        int row = ((Integer)modifiedRows.elementAt(i)).intValue();
        if(row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1), i);
        }
      }
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
      calculateTotalAmounts();
    }
  }
}
