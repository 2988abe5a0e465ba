package com.welrira.hsl;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

 class SalesOrderItems extends JPanel
{

  private static JFrame parentFrame;
  private long salesOrderID;

  private boolean addDutyToOrder = false;
  private boolean refresh = false;
  private boolean relandStock = false;

  /**
   * This is the shared format for all amount fields. calculatePriceAndDuty changes its currency
   * symbol in place.
   */
  private AmountFieldFormat amountFormat = new AmountFieldFormat( "###,##0.00", '.', ',', '-', true, "", false, false );

/**************************************************************************************************************/
// SalesOrderItemModel
/**************************************************************************************************************/
  class SalesOrderItemModel extends AbstractTableModel
  {

    String query;
    ResultSet resultSet;

    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    Vector<Integer> modifiedRows = new Vector<Integer>();

    boolean endOfRecords = false;
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;

/**
 *  Checks whether the row exists on the database.
 */
    private boolean checkDBRow( int rowId ) throws Exception
    {

      boolean DBrecord = false;

      if ( ( getKeyValueAt( rowId, 0 ) ) != null )
      {
        int itemID = ((Integer )getKeyValueAt( rowId, 0 ));
        try
        {
          // The query only tests for existence, so it selects a constant. A row with no item key
          // is treated as never saved.
          String query = " select 0 from" +
            "   tblSalesOrderItem " +
            "where " +
            " SalesOrderID = " + salesOrderID + " and " +
            "   ItemID = " + itemID;
          resultSet = Params.db_statement.executeQuery( query );
          if ( resultSet.next() )
            DBrecord = true;
          resultSet.close();
        }
        catch ( SQLException ex )
        {
          // SQL errors are rewrapped with their state and vendor code so the message shown to the
          // user carries them.
          throw( new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() ) );
        }
      } // if
      return DBrecord;

    }

/**
 *  Builds an ID for the record.
 */
    private int getItemID() throws Exception
    {

      int itemID = 0;
      // The next item number is one above the highest for this order, or 1 when the order has no
      // items. Numbers are not reserved, so two unsaved rows given IDs before either is inserted
      // get the same value.
      String query = " select max(ItemID) from" +
        "   tblSalesOrderItem " +
        "where " +
        " SalesOrderID = " + salesOrderID;
      try
      {
        resultSet = Params.db_statement.executeQuery( query );
        if ( resultSet.next() )
          itemID = resultSet.getInt( 1 );
        resultSet.close();
      }
      catch ( SQLException ex )
      {
        throw( new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() ) );
      }
      itemID++;

      return itemID;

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

    public int getColumnCount()
    {
      return columnNames.length;
    }

    public int getRowCount()
    {
      return rows.size();
    }

    public String getColumnName( int column )
    {
      if ( columnNames[column] != null )
        return columnNames[column];
      else
        return ( "" );
    }

    /**
     * Every known column reports String because cells hold formatted text and the amount and
     * number fields parse it back.
     */
    public Class getColumnClass( int column )
    {
      if ( column == 0 )
        return ( String.class );
      else if ( column == 1 )
        return ( String.class );
      else if ( column == 2 )
        return ( String.class );
      else if ( column == 3 )
        return ( String.class );
      else if ( column == 4 )
        return ( String.class );
      else if ( column == 5 )
        return ( String.class );
      else if ( column == 6 )
        return ( String.class );
      else if ( column == 7 )
        return ( String.class );
      else if ( column == 8 )
        return ( String.class );
      else if ( column == 9 )
        return ( String.class );
      else if ( column == 10 )
        return ( String.class );
      else if ( column == 11 )
        return ( String.class );
      else if ( column == 12 )
        return ( String.class );
      else if ( column == 13 )
        return ( String.class );
      else if ( column == 14 )
        return ( String.class );

      return ( Object.class );
    }

    public boolean isCellEditable( int row, int column )
    {
      // Derived columns are read-only: keys, the net quantity, product duty, net of duty and cases
      // remaining. They are written only through setValueAt from code.
      if ( column == 0 ||
        column == 1 ||
        column == 2 ||
        column == 12 ||
        column == 6 ||
        column == 9 ||
        column == 11 ||
        column == 13 ||
        column == 14 )
        return ( false );
      else
        return ( true );
    }

    public Object getValueAt( int aRow, int aColumn )
    {
      Vector<Object> row = rows.elementAt( aRow );
      return row.elementAt( aColumn );
    }

    public Object getKeyValueAt( int aRow, int aColumn )
    {
      Vector<Object> key = keys.elementAt( aRow );
      return key.elementAt( aColumn );
    }

    public void setValueAt( Object value, int row, int column )
    {

      // A row index is recorded once, however many of its cells are edited. Indexes are positions
      // in rows, so they stay valid only while rows are not removed or reordered.
      if ( modifiedRows.indexOf( new Integer( row ) ) < 0 )
      {
        modifiedRows.addElement( new Integer( row ) );
      }

      if ( column == 5 || column == 7 || column == 8 || column == 10 )
      {
        LightAmountField amnt = new LightAmountField();
        amnt.setAmountFormat( amountFormat );
        try
        {
          String currencySymbol = getCurrencySymbol();
          if ( currencySymbol != null && !currencySymbol.equals( "" ) )
          {
            amnt.getAmountFormat().setCurrencySymbol( getCurrencySymbol() );
            amnt.getAmountFormat().setShowCurrencySymbol( true );
          }
          else
          {
            amnt.getAmountFormat().setCurrencySymbol( "" );
            amnt.getAmountFormat().setShowCurrencySymbol( false );
          }
        }
        catch ( Exception ex )
        {
        }
        try
        {
          // Any value that cannot be parsed as an amount shows an error and returns before the
          // cell is stored. The old value stays and no totals are recalculated.
          amnt.setAmount( ( String )value );
          value = amnt.getText();
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
          return;
        }
        // Edits to column 5 are also copied into key column 6, which calculatePriceAndDuty reads
        // as the case price. Column 8 is mirrored into key column 8, which setFreeOfCharge reads
        // back.
        if ( column == 5 )
          setKeyValueAt( amnt.getText(), row, 6 );
        else if ( column == 8 )
          setKeyValueAt( amnt.getText(), row, 8 );

      }

      if ( column == 3 || column == 4 )
      {
        LightNumberField num = new LightNumberField();
        try
        {
          num.setNumber( ( String )value );
          value = num.getText();
          // Stock is checked only when the quantity actually changes and relandStock is off.
          // Re-entering the same value skips the database lookups.
          if ( !relandStock && !value.equals( ( String )getValueAt( row, column ) ) )
            checkStockLevel( row, column, num.getNumber() );
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
          return;
        }
      }

      Vector<Object> dataRow = rows.elementAt( row );
      dataRow.setElementAt( value, column );
      fireTableCellUpdated( row, column );

      // During a refresh write the cell is stored and shown, but none of the dependent
      // recalculation below runs. Cascading writes rely on this to stop.
      if ( refresh )
        return;

      // Quantity, case price and duty edits change the line amounts, so the row is recalculated
      // first and then the order totals. The order matters because the totals read the row values
      // that calculatePriceAndDuty has just written.
      if ( column == 5 || column == 7 || column == 3 || column == 4 )
        try
        {
          calculatePriceAndDuty( row );
          calculateTotalAmounts();
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

      // Edits to the line total and duty columns only change order totals, not the row's per-unit
      // figures.
      if ( column == 8 || column == 10 )
        try
        {
          calculateTotalAmounts();
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

      if ( column == 3 )
      {
        LightNumberField casesOrdered = new LightNumberField();
        LightNumberField casesRemaining = new LightNumberField();
        try
        {
          casesOrdered.setNumber( ( String )value );
          casesRemaining.setNumber( getCasesRemaining( row, casesOrdered.getNumber() ) );
          // The cases-remaining write runs with refresh set, so it only stores the value and does
          // not trigger price, duty or total recalculation for column 12.
          refresh = true;
          setValueAt( casesRemaining.getText(), row, 12 );
          refresh = false;
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

      }

      if ( column == 3 || column == 4 )
        try
        {
          calculateNetCasesOrdered( row );
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

    }

    public void setFreeOfCharge() throws Exception
    {

      LightAmountField caseCost = new LightAmountField();
      caseCost.setAmountFormat( amountFormat );
      LightAmountField casePrice = new LightAmountField();
      casePrice.setAmountFormat( amountFormat );
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat( amountFormat );
      LightAmountField totalPrice = new LightAmountField();
      totalPrice.setAmountFormat( amountFormat );

      // Each row's price and total are copied back from the mirrored key columns 6 and 8 into
      // columns 5 and 8. Each write goes through setValueAt, so every row is recalculated and the
      // order totals are updated.
      int rowId = 0;
      while ( rowId < rows.size() )
      {
        caseCost.setText( ( String )getKeyValueAt( rowId, 5 ) );
        casePrice.setText( ( String )getKeyValueAt( rowId, 6 ) );
        totalCost.setText( ( String )getKeyValueAt( rowId, 7 ) );
        totalPrice.setText( ( String )getKeyValueAt( rowId, 8 ) );
        setValueAt( casePrice.getText(), rowId, 5 );
        setValueAt( totalPrice.getText(), rowId, 8 );
        rowId++;
      } // while

    }

/**
 *  Check whether the number items entered is available in stock and throws an exception
 *  if the whole amount is not.
 */
    private void checkStockLevel( int row, int column, int value ) throws Exception
    {
      LightNumberField casesOrdered = new LightNumberField();
      LightNumberField bottlesOrdered = new LightNumberField();
      if ( column == 3 )
        casesOrdered.setNumber( value );
      else
        try
        {
          casesOrdered.setNumber( ( String )getValueAt( row, 3 ) );
        }
        catch ( Exception ex )
        {
        }
      if ( column == 4 )
        bottlesOrdered.setNumber( value );
      else
        try
        {
          bottlesOrdered.setNumber( ( String )getValueAt( row, 4 ) );
        }
        catch ( Exception ex )
        {
        }
      long productID = ((Long )getKeyValueAt( row, 1 ));
      long stockItemID = ((Long )getKeyValueAt( row, 2 ));
      int bottlesPerCase = 0;
      int totalBottlesOrdered = 0;
      int totalBottlesAvailable = 0;
      try
      {
        String query = " select BottlesPerCase from" +
          "   tblProduct " +
          "where " +
          " ID = " + productID;
        ResultSet resultSet = Params.db_statement.executeQuery( query );
        if ( resultSet.next() )
          bottlesPerCase = resultSet.getInt( 1 );
        resultSet.close();

        // Stock is compared in bottles. For example, 2 cases at 12 bottles per case plus 3 loose
        // bottles gives 27 bottles. If the product row is missing, bottlesPerCase stays 0 and only
        // the loose bottles are counted.
        totalBottlesOrdered = ( casesOrdered.getNumber() * bottlesPerCase ) + bottlesOrdered.getNumber();

        // For a row that is already saved, the quantity stored on the database is subtracted, so
        // only the increase is checked against stock. For example, raising 27 bottles to 30 checks
        // 3. A decrease gives a negative figure and always passes.
        if ( checkDBRow( row ) )
        {
          int itemID = ((Integer )getKeyValueAt( row, 0 ));
          query = " select CasesOrdered, " +
            "       BottlesOrdered from" +
            "   tblSalesOrderItem " +
            "where " +
            " SalesOrderID = " + salesOrderID + " and " +
            "   ItemID = " + itemID;
          resultSet = Params.db_statement.executeQuery( query );
          if ( resultSet.next() )
          {
            int origCasesOrdered = resultSet.getInt( 1 );
            int origBottlesOrdered = resultSet.getInt( 2 );
            int origTotalBottlesOrdered = ( origCasesOrdered * bottlesPerCase ) + origBottlesOrdered;
            totalBottlesOrdered = totalBottlesOrdered - origTotalBottlesOrdered;
          }
          resultSet.close();
        }

        query = " select TotalBottles from" +
          "   tblStockItem " +
          "where " +
          " ID = " + stockItemID;
        resultSet = Params.db_statement.executeQuery( query );
        // A missing stock item leaves the available amount at 0, so any positive order is refused.
        if ( resultSet.next() )
          totalBottlesAvailable = resultSet.getInt( 1 );
        resultSet.close();

        if ( totalBottlesOrdered > totalBottlesAvailable )
          throw( new Exception( "There is not enough stock available on the stock item" ));
      }
      catch ( SQLException ex )
      {
        throw( new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() ) );
      }
    }

/**
 *  Works out the case and bottle price & the duty amounts according to the product breakdown.
 */
    public void calculatePriceAndDuty( int row ) throws Exception
    {
      long productID = ((Long )getKeyValueAt( row, 1 ));
      LightNumberField casesOrdered = new LightNumberField();
      LightNumberField bottlesOrdered = new LightNumberField();
  // A failed currency lookup keeps whatever symbol the shared amountFormat already had. This
  // format object is shared by every field created from it afterwards.
  try
  {
      amountFormat.setCurrencySymbol( getCurrencySymbol() );
  }
  catch ( Exception ex )
  {
  }
      LightAmountField caseCost = new LightAmountField();
      caseCost.setAmountFormat( amountFormat );
      LightAmountField bottleCost = new LightAmountField();
      bottleCost.setAmountFormat( amountFormat );
      LightAmountField casePrice = new LightAmountField();
      casePrice.setAmountFormat( amountFormat );
      LightAmountField bottlePrice = new LightAmountField();
      bottlePrice.setAmountFormat( amountFormat );
      LightAmountField caseProductDuty = new LightAmountField();
      caseProductDuty.setAmountFormat( amountFormat );
      LightAmountField caseDuty = new LightAmountField();
      caseDuty.setAmountFormat( amountFormat );
      LightAmountField bottleProductDuty = new LightAmountField();
      bottleProductDuty.setAmountFormat( amountFormat );
      LightAmountField bottleDuty = new LightAmountField();
      bottleDuty.setAmountFormat( amountFormat );
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat( amountFormat );
      LightAmountField totalPrice = new LightAmountField();
      totalPrice.setAmountFormat( amountFormat );
      LightAmountField totalProductDuty = new LightAmountField();
      totalProductDuty.setAmountFormat( amountFormat );
      LightAmountField totalDuty = new LightAmountField();
      totalDuty.setAmountFormat( amountFormat );
      LightAmountField totalNetOfDuty = new LightAmountField();
      totalNetOfDuty.setAmountFormat( amountFormat );

      // Unparseable or empty cells are ignored, so the field keeps its default and the calculation
      // continues, not aborts.
      try
      {
        caseCost.setAmount( ( String )getKeyValueAt( row, 5 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        casePrice.setAmount( ( String )getKeyValueAt( row, 6 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        caseProductDuty.setAmount( ( String )getValueAt( row, 6 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        caseDuty.setAmount( ( String )getValueAt( row, 7 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        casesOrdered.setNumber( ( String )getValueAt( row, 3 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        bottlesOrdered.setNumber( ( String )getValueAt( row, 4 ) );
      }
      catch ( Exception ex )
      {
      }

      if ( productID > 0 )
      {
        String query = " select BottlesPerCase from" +
          "   tblProduct " +
          "where " +
          " ID = " + productID;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery( query );
          if ( resultSet.next() )
          {
            int bottlesPerCase = resultSet.getInt( 1 );
            // The bottle cost and price are divided only when bottlesPerCase is positive. The duty
            // divisions below are not guarded. A floating-point division by 0 gives infinity or
            // NaN, not an exception.
            if ( bottlesPerCase > 0 )
            {
              bottleCost.setAmount( caseCost.getAmount() / bottlesPerCase );
              bottlePrice.setAmount( casePrice.getAmount() / bottlesPerCase );
            }
            bottleProductDuty.setAmount( caseProductDuty.getAmount() / bottlesPerCase );
            // Per-bottle duty is charged only when addDutyToOrder is set. Otherwise loose bottles
            // add no duty, while cases still use the case duty from column 7.
            if ( !addDutyToOrder )
              bottleDuty.setAmount( 0.0 );
            else
              bottleDuty.setAmount( caseDuty.getAmount() / bottlesPerCase );
          }
          resultSet.close();
        }
        catch ( SQLException ex )
        {
          throw( new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() ) );
        }
      }

      // Line totals combine cases at the case rate with loose bottles at the derived bottle rate.
      // For example, 2 cases at 60.00 plus 3 bottles at 5.00, with 12 bottles per case, gives
      // 135.00.
      totalPrice.setAmount( ( casesOrdered.getNumber() * casePrice.getAmount() ) +
        ( bottlesOrdered.getNumber() * bottlePrice.getAmount() ) );

      totalProductDuty.setAmount( ( casesOrdered.getNumber() * caseProductDuty.getAmount() ) +
        ( bottlesOrdered.getNumber() * bottleProductDuty.getAmount() ) );

      totalDuty.setAmount( ( casesOrdered.getNumber() * caseDuty.getAmount() ) +
        ( bottlesOrdered.getNumber() * bottleDuty.getAmount() ) );

      // The net amount is the price minus the product duty only. The separate order duty in column
      // 10 is not subtracted.
      totalNetOfDuty.setAmount( totalPrice.getAmount() - totalProductDuty.getAmount() );

      // Setting refresh makes each nested setValueAt store, format and fire the cell update but
      // return before any recalculation, so writing the totals does not call calculatePriceAndDuty
      // again and recurse without end. It must be reset to false after the last write.
      refresh = true;
      setValueAt( totalPrice.getText(), row, 8 );
      setKeyValueAt( totalPrice.getText(), row, 8 );
      setValueAt( totalProductDuty.getText(), row, 9 );
      setValueAt( totalDuty.getText(), row, 10 );
      setValueAt( totalNetOfDuty.getText(), row, 11 );
      refresh = false;
    }

  } // SalesOrderItemModel
/**************************************************************************************************************/
// End Custom Table
/**************************************************************************************************************/

}
