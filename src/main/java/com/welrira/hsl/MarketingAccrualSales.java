/*
 * Edits expected case counts for one marketing accrual as a grid of product rows by month columns,
 * and keeps them in the database. The outer class owns the month lists and the supplier, brand and
 * accrual IDs, and the model reads them for its columns, cells and queries. So getMonths must run
 * before any table structure change is fired. find loads the rows, edits and setMonths mark rows
 * in modifiedRows, and save writes only those rows back.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Sales tab of a marketing accrual: the expected number of cases per product and month, for the
 * active products of the accrual's supplier and brand and the months from its start to its end
 * date. Like the contribution tabs, a row stands for all products sharing one short description.
 * Each row is stored in tblMarketingAccrualSales as one record per month under a row ID within the
 * accrual, and its products are linked in tblMarketingAccrualSalesProduct.
 */
class MarketingAccrualSales extends JPanel {

  /**
   * Supplies the start and end dates that getMonths reads.
   */
  private MarketingAccrual parent;
  /**
   * Owner of the error dialog that find shows.
   */
  private JFrame parentFrame;
  /**
   * Query parameter for loading and saving; find and save set it, and clear resets it to zero.
   */
  private long marketingAccrualID;
  private long supplierID;
  private long brandID;
  /**
   * Month keys "yyyy-MM-01", one per month column, in date order.
   */
  private Vector<String> months = new Vector<String>();
  /**
   * Column headers in "MMM yyyy" form, kept at the same index as the matching key in months.
   */
  private Vector<String> monthNames = new Vector<String>();
  private MarketingAccrualSalesModel marketingAccrualSalesModel = new MarketingAccrualSalesModel();
  private JTable marketingAccrualSalesTable = new JTable(marketingAccrualSalesModel);
  private JScrollPane marketingAccrualSalesTableScrollPane = new JScrollPane(marketingAccrualSalesTable);

  MarketingAccrualSales(MarketingAccrual parent, JFrame parentFrame) {
    this.parent = parent;
    this.parentFrame = parentFrame;
    // Resizing is off so that many month columns widen the table and scroll sideways instead of
    // being squeezed into the view.
    marketingAccrualSalesTable.setPreferredScrollableViewportSize(new Dimension(800, 250));
    marketingAccrualSalesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    marketingAccrualSalesTable.setShowHorizontalLines(false);
    setColumnSizes();
    setLayout(new BorderLayout(0, 5));
    add(marketingAccrualSalesTableScrollPane, BorderLayout.CENTER);
    setBorder(new EmptyBorder(5, 5, 5, 50));
  }

  /**
   * JTable rebuilds its columns from the model on every structure change, which resets widths, so
   * this runs after each one: 300 for the product column and 70 for each month.
   */
  private void setColumnSizes() {
    marketingAccrualSalesTable.getColumnModel().getColumn(0).setPreferredWidth(300);
    for (int i = 1; i < marketingAccrualSalesTable.getColumnCount(); i++) {
      marketingAccrualSalesTable.getColumnModel().getColumn(i).setPreferredWidth(70);
    }
  }

  /**
   * Works out the month columns from the accrual's start and end dates. Without both dates there
   * are no month columns.
   */
  private void getMonths() {
    // New vectors are made rather than the old ones cleared, so the reference setMonths holds
    // still has the previous months to compare against.
    months = new Vector<String>();
    monthNames = new Vector<String>();
    LightDateField startDate = new LightDateField();
    startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    LightDateField endDate = new LightDateField();
    endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    try {
      startDate.setDate(parent.getStartDate());
      endDate.setDate(parent.getEndDate());
    } catch (Exception e) {
      return;
    }
    if (startDate.getDate() == null || endDate.getDate() == null) {
      return;
    }
    SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-01");
    SimpleDateFormat nameFormat = new SimpleDateFormat("MMM yyyy");
    // The clone is stepped month by month, so the date field's own calendar stays unchanged.
    Calendar month = (Calendar) startDate.getDate().clone();
    // Moving to the first of the month keeps the end month. For a start on the 15th and an end on
    // the 10th two months later, the keys fall on the 1st of each month, giving three months
    // rather than two.
    month.set(Calendar.DAY_OF_MONTH, 1);
    // An end date before the start month adds no months.
    while (!month.after(endDate.getDate())) {
      months.addElement(keyFormat.format(month.getTime()));
      monthNames.addElement(nameFormat.format(month.getTime()));
      month.add(Calendar.MONTH, 1);
    }
  }

  public void init() {
    getMonths();
    // The column count depends on months, so a structure change is needed rather than a data
    // change.
    marketingAccrualSalesModel.fireTableStructureChanged();
    setColumnSizes();
  }

  public void clear() {
    marketingAccrualID = 0;
    supplierID = 0;
    brandID = 0;
    marketingAccrualSalesModel.clear();
    setColumnSizes();
  }

  /**
   * Rebuilds the month columns after the accrual dates change. Cases held for months that are no
   * longer in the period are dropped, and those rows are marked for saving.
   */
  public void setMonths() {
    Vector<String> oldMonths = months;
    getMonths();
    // Vector.equals compares element by element in order, so trimming happens only when the period
    // actually changed.
    if (!months.equals(oldMonths)) {
      for (int i = 0; i < marketingAccrualSalesModel.getRowCount(); i++) {
        // retainAll drops the map entries whose month left the period and returns true only if it
        // removed something, so only those rows are marked for saving.
        if (marketingAccrualSalesModel.cases.elementAt(i).keySet().retainAll(months)) {
          marketingAccrualSalesModel.setModified(i);
        }
      }
    }
    marketingAccrualSalesModel.fireTableStructureChanged();
    setColumnSizes();
  }

  public void find(long marketingAccrualID, long supplierID, int brandID) {
    this.marketingAccrualID = marketingAccrualID;
    this.supplierID = supplierID;
    // The int brand ID is widened into the long field.
    this.brandID = brandID;
    getMonths();
    try {
      // executeQuery clears the model first, so a failed load leaves the grid empty or partly
      // filled after the dialog.
      marketingAccrualSalesModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
  }

  public void save(long marketingAccrualID) throws Exception {
    this.marketingAccrualID = marketingAccrualID;
    // Committing an open cell editor runs setValueAt, so the value being typed is stored and its
    // row is marked before saving.
    if (marketingAccrualSalesTable.isEditing()) {
      marketingAccrualSalesTable.getCellEditor().stopCellEditing();
    }
    marketingAccrualSalesModel.save();
  }

  public boolean modified() {
    // True while any row has been edited or trimmed since the last load or save.
    return !marketingAccrualSalesModel.modifiedRows.isEmpty();
  }

  class MarketingAccrualSalesModel extends AbstractTableModel {
    /**
     * The first three vectors run in parallel by row. keys holds the stored row ID (0 until first
     * saved), and cases maps a month key to its count.
     */
    Vector<String> products = new Vector<String>();
    Vector<Integer> keys = new Vector<Integer>();
    Vector<HashMap<String, Integer>> cases = new Vector<HashMap<String, Integer>>();
    /**
     * Row indexes waiting to be saved, each held once.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();

    /**
     * One row per short description of the active products of the supplier and brand, with the
     * row ID and the cases already stored for this accrual.
     */
    public void executeQuery() throws Exception {
      clear();
      try {
        PreparedStatement query = Params.db.prepareStatement(
            " select distinct ShortDescription" +
            " from   tblProduct" +
            " where  SupplierID = ? and" +
            "        BrandID = ? and" +
            "        (Inactive is null or Inactive = 'F')" +
            " order by ShortDescription");
        try {
          query.setLong(1, supplierID);
          query.setLong(2, brandID);
          ResultSet resultSet = query.executeQuery();
          while (resultSet.next()) {
            String shortDescription = resultSet.getString(1);
            // Descriptions are trimmed so that they match the trimmed lookup done for stored rows
            // below.
            if (shortDescription == null) continue;
            products.addElement(shortDescription.trim());
            keys.addElement(new Integer(0));
            cases.addElement(new HashMap<String, Integer>());
          }
          resultSet.close();
        } finally {
          query.close();
        }
        // Reads every stored month of the accrual, reaching the short description through the
        // linked products. distinct collapses the repeats that come from several products sharing
        // one description.
        query = Params.db.prepareStatement(
            " select distinct tblProduct.ShortDescription," +
            "        tblMarketingAccrualSales.ID," +
            "        tblMarketingAccrualSales.SalesMonth," +
            "        tblMarketingAccrualSales.Cases" +
            " from   (tblMarketingAccrualSales join tblMarketingAccrualSalesProduct on" +
            "     tblMarketingAccrualSalesProduct.AccrualID = tblMarketingAccrualSales.AccrualID and" +
            "     tblMarketingAccrualSalesProduct.AccrualSalesID = tblMarketingAccrualSales.ID) join tblProduct on" +
            "     tblProduct.ID = tblMarketingAccrualSalesProduct.ProductID" +
            " where  tblMarketingAccrualSales.AccrualID = ?");
        try {
          query.setLong(1, marketingAccrualID);
          ResultSet resultSet = query.executeQuery();
          SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-01");
          while (resultSet.next()) {
            String shortDescription = resultSet.getString(1);
            int i = products.indexOf(shortDescription == null ? null : shortDescription.trim());
            // Stored rows whose description is no longer among the active products of this
            // supplier and brand are ignored.
            if (i < 0) continue;
            keys.setElementAt(new Integer(resultSet.getInt(2)), i);
            if (resultSet.getDate(3) != null) {
              // Dates become month keys so they match the entries in months. A stored month
              // outside the period stays in the map but is neither shown nor saved.
              cases.elementAt(i).put(keyFormat.format(resultSet.getDate(3)), new Integer(resultSet.getInt(4)));
            }
          }
          resultSet.close();
        } finally {
          query.close();
        }
      } catch (SQLException ex) {
        // The SQL state and vendor code are added to the message so the caller's dialog shows
        // them.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      fireTableDataChanged();
    }

    public void clear() {
      products = new Vector<String>();
      keys = new Vector<Integer>();
      cases = new Vector<HashMap<String, Integer>>();
      modifiedRows = new Vector<Integer>();
      fireTableStructureChanged();
    }

    public void setModified(int row) {
      // indexOf compares Integers with equals, so each row is queued once.
      if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
    }

    /**
     * A modified row is rewritten whole: its month records are replaced by the months of the
     * period that hold cases, and its product links are rebuilt. A new row takes the next row ID
     * of the accrual. The caller commits.
     */
    public void save() throws Exception {
      try {
        for (int r = 0; r < modifiedRows.size(); r++) {
          int row = modifiedRows.elementAt(r).intValue();
          int ID = keys.elementAt(row).intValue();
          if (ID == 0) {
            // With no stored rows, MAX gives SQL NULL, which getInt reads as 0, so the first row
            // gets ID 1.
            PreparedStatement query = Params.db.prepareStatement(
                " select MAX(ID) from tblMarketingAccrualSales where AccrualID = ?");
            try {
              query.setLong(1, marketingAccrualID);
              ResultSet resultSet = query.executeQuery();
              if (resultSet.next()) ID = resultSet.getInt(1);
              resultSet.close();
            } finally {
              query.close();
            }
            // The new ID also exceeds every ID already held in keys. For example, a stored maximum
            // of 2 with a key of 5 in memory gives 6.
            for (int k = 0; k < keys.size(); k++) {
              if (keys.elementAt(k).intValue() > ID) ID = keys.elementAt(k).intValue();
            }
            ID++;
            keys.setElementAt(new Integer(ID), row);
          }
          // Deleting first makes a repeated save replace the row's months instead of adding to
          // them. For a new ID it deletes nothing.
          PreparedStatement delete = Params.db.prepareStatement(
              " delete from tblMarketingAccrualSales where AccrualID = ? and ID = ?");
          try {
            delete.setLong(1, marketingAccrualID);
            delete.setInt(2, ID);
            delete.executeUpdate();
          } finally {
            delete.close();
          }
          PreparedStatement insert = Params.db.prepareStatement(
              " insert into tblMarketingAccrualSales" +
              "   (AccrualID," +
              "    ID," +
              "    SalesMonth," +
              "    Cases)" +
              " values (?,?,?,?)");
          try {
            for (int m = 0; m < months.size(); m++) {
              Integer numCases = cases.elementAt(row).get(months.elementAt(m));
              if (numCases == null) continue;
              insert.setLong(1, marketingAccrualID);
              insert.setInt(2, ID);
              // Month keys are in yyyy-MM-dd form, which java.sql.Date.valueOf accepts.
              insert.setDate(3, java.sql.Date.valueOf(months.elementAt(m)));
              insert.setInt(4, numCases.intValue());
              insert.executeUpdate();
            }
          } finally {
            insert.close();
          }
          delete = Params.db.prepareStatement(
              " delete from tblMarketingAccrualSalesProduct where AccrualID = ? and AccrualSalesID = ?");
          try {
            delete.setLong(1, marketingAccrualID);
            delete.setInt(2, ID);
            delete.executeUpdate();
          } finally {
            delete.close();
          }
          Vector<Long> productIDs = new Vector<Long>();
          // Unlike the load query, this has no Inactive filter, so inactive products sharing the
          // description are linked as well.
          PreparedStatement query = Params.db.prepareStatement(
              " select ID" +
              " from   tblProduct" +
              " where  ShortDescription = ? and" +
              "        SupplierID = ? and" +
              "        BrandID = ?");
          try {
            query.setString(1, products.elementAt(row));
            query.setLong(2, supplierID);
            query.setLong(3, brandID);
            ResultSet resultSet = query.executeQuery();
            while (resultSet.next()) productIDs.addElement(new Long(resultSet.getLong(1)));
            resultSet.close();
          } finally {
            query.close();
          }
          insert = Params.db.prepareStatement(
              " insert into tblMarketingAccrualSalesProduct" +
              "   (AccrualID," +
              "    AccrualSalesID," +
              "    ProductID)" +
              " values (?,?,?)");
          try {
            for (int p = 0; p < productIDs.size(); p++) {
              insert.setLong(1, marketingAccrualID);
              insert.setInt(2, ID);
              insert.setLong(3, productIDs.elementAt(p).longValue());
              insert.executeUpdate();
            }
          } finally {
            insert.close();
          }
        }
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      // The queue is cleared only after every row has been written. If any write fails the
      // exception skips this step, so modified still reports true.
      modifiedRows = new Vector<Integer>();
    }

    public int getColumnCount() {
      // One product column plus one column per month.
      return months.size() + 1;
    }

    public int getRowCount() {
      return products.size();
    }

    public String getColumnName(int column) {
      if (column == 0) return "Product";
      return monthNames.elementAt(column - 1);
    }

    public Class getColumnClass(int column) {
      if (column == 0) return String.class;
      // Integer columns get JTable's number editor, which hands setValueAt an Integer, or null for
      // an emptied cell.
      return Integer.class;
    }

    public boolean isCellEditable(int row, int column) {
      return column > 0;
    }

    public Object getValueAt(int row, int column) {
      if (column == 0) return products.elementAt(row);
      // A month with no entry gives null, which shows as a blank cell.
      return cases.elementAt(row).get(months.elementAt(column - 1));
    }

    /**
     * An emptied cell removes that month's cases.
     */
    public void setValueAt(Object value, int row, int column) {
      if (column == 0) return;
      if (value == null) {
        cases.elementAt(row).remove(months.elementAt(column - 1));
      } else {
        cases.elementAt(row).put(months.elementAt(column - 1), (Integer) value);
      }
      setModified(row);
      fireTableCellUpdated(row, column);
    }
  }
}
