/*
 * Looks up existing customers whose address has a given postcode and, when any exist, lists them
 * in a dialog as possible duplicates; when none match, the dialog is disposed without ever being
 * shown. Both constructors build the dialog first and then call find, which runs the query through
 * the inner table model, re-applies column widths and cell renderers, and either disposes or
 * selects the first row and shows the window. The model keeps two parallel vectors: one display
 * row of name and formatted address per customer, and one key row holding that customer's ID at
 * the same index. The dialog's only action is an Ok button that closes it.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

//****************************************************************************************************
//Class DuplicateCustomer
//****************************************************************************************************
class DuplicateCustomer {

  private Object parent;
  /**
   * Window the dialog is owned by and centred over; defaults to Params.frame, and createDialog
   * builds a dialog only when it is a JFrame or an EscapeDialog.
   */
  private Window parentFrame;
  private String nameSearch;
  /**
   * Postcode the query matches exactly against tblAddress.Postcode.
   */
  private String postcodeSearch;
  private EscapeDialog dialog;
  private DuplicateCustomerModel duplicateCustomerModel = new DuplicateCustomerModel();
  private JTable duplicateCustomerTable = new JTable(duplicateCustomerModel);
  private JButton okay;
  /**
   * Index of the latest selected row; it starts at 0 and is only overwritten with non-negative
   * indexes, so it keeps its last value when the selection is cleared.
   */
  private int selectedRow = 0;
  /**
   * The value selectedRow held before the latest selection change.
   */
  private int previousSelectedRow = 0;

  private static final boolean includeNameSearch = false;

// ---------------------------------------------------------------------------------------------------------------------

  DuplicateCustomer(Object parent, String nameSearch, String postcodeSearch) {

    this.parent = parent;
    parentFrame = Params.frame;
    this.nameSearch = nameSearch;
    this.postcodeSearch = postcodeSearch;

    // The dialog must exist before find runs, because find either shows or disposes it.
    createDialog();
    find();
  }

// ---------------------------------------------------------------------------------------------------------------------

  DuplicateCustomer(Object parent, Window parentFrame, String nameSearch, String postcodeSearch) {

    this.parent = parent;
    this.parentFrame = parentFrame;
    this.nameSearch = nameSearch;
    this.postcodeSearch = postcodeSearch;

    createDialog();
    find();
  }

// ---------------------------------------------------------------------------------------------------------------------

  private void createDialog() {

    // Instantise and set title of the main dialog
    if (parentFrame instanceof JFrame) {
      dialog = new EscapeDialog((JFrame) parentFrame, "Possible Duplicate Customer", false);
    }
    else {
      if (parentFrame instanceof EscapeDialog) {
        dialog = new EscapeDialog((EscapeDialog) parentFrame, "Possible Duplicate Customer", false);
      }
    }

    dialog.addWindowListener(new WindowAdapter() {

      public void windowOpened(WindowEvent e) {
        // Request focus on the table
        duplicateCustomerTable.requestFocus();
      }
    });

    JScrollPane resultsPane = resultsTable();

    okay = new JButton("Ok");
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(65, 25));
    okay.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Ok only closes the dialog; nothing is chosen or returned.
        dialog.dispose();
      }
    });

    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new BorderLayout());
    okayPanel.add(okay, BorderLayout.NORTH);
    okayPanel.setBorder(new EmptyBorder(0, 10, 10, 0));

    // Add the resultsPane and okay button to the main dialog
    JPanel workPanel = new JPanel();
    workPanel.setLayout(new BorderLayout());
    workPanel.add(resultsPane, BorderLayout.CENTER);
    workPanel.add(okayPanel, BorderLayout.EAST);
    workPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    dialog.getContentPane().add(workPanel, BorderLayout.CENTER);

    // Packed here so it can be centred, and packed again in find once rows are loaded.
    dialog.pack();

    // Get the location and dimensions of the parents frame
    Point point = parentFrame.getLocation();
    int frameHeight = parentFrame.getHeight();
    int frameWidth = parentFrame.getWidth();

    // Get the dimensions of the dialog
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();

    // Calculate the relative location of the dialog
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);
    point.translate(translateX, translateY);
    // Centred over parentFrame: an 800 by 600 frame at (50, 40) and a 560 by 210 dialog give
    // offsets 400 - 280 = 120 and 300 - 105 = 195, so the dialog lands at (170, 235).
    dialog.setLocation(point);
  }

// ---------------------------------------------------------------------------------------------------------------------

  private JScrollPane resultsTable() {

    JScrollPane scrollpane = new JScrollPane(duplicateCustomerTable);
    // The 450 pixel viewport width equals the sum of the preferred column widths, 150 and 300.
    duplicateCustomerTable.setPreferredScrollableViewportSize(new Dimension(450, 150));
    setColumnSizes();
    setColumnCells();
    duplicateCustomerTable.setShowHorizontalLines(false);

    // Rows are twice the default height so the multi-line renderers have room for two lines of
    // text.
    duplicateCustomerTable.setRowHeight(duplicateCustomerTable.getRowHeight() * 2);

    duplicateCustomerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {

        if (selectedRow < 0) {
          previousSelectedRow = 0;
        }
        else {
          // selectedRow is never negative under this code, so this branch always runs and copies
          // it.
          previousSelectedRow = selectedRow;
        }

        // Lowest selected index, or -1 when the selection is empty; -1 leaves selectedRow
        // unchanged.
        int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();

        if (row >= 0) {
          selectedRow = row;
        }
      }
    });

    return scrollpane;
  }

// ---------------------------------------------------------------------------------------------------------------------

  private void setColumnSizes() {

    // Preferred widths only; they are lost whenever the table rebuilds its columns, which is why
    // clear and find call this again.
    TableColumn column;

    column = duplicateCustomerTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(150);

    column = duplicateCustomerTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(300);
  }

// ---------------------------------------------------------------------------------------------------------------------

  private void setColumnCells() {

    // Set look of header cells
    TableCellRenderer headerRenderer = duplicateCustomerTable.getTableHeader().getDefaultRenderer();

    // The header renderer serves both column titles, so the tooltip and centring apply to each; a
    // renderer of another type is left as it is.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Customers");
      ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
    MultiLineCellEditor editor = null;

    // Each column gets its own multi-line renderer and editor; the editors can open because the
    // model reports every cell as editable.
    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Customer name");
    duplicateCustomerTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);

    editor = new MultiLineCellEditor(null, "Customer Name", false, false);
    duplicateCustomerTable.getColumnModel().getColumn(0).setCellEditor(editor);

    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Address");
    duplicateCustomerTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

    editor = new MultiLineCellEditor(null, "Address", false, false);
    duplicateCustomerTable.getColumnModel().getColumn(1).setCellEditor(editor);
  }

// ---------------------------------------------------------------------------------------------------------------------

  public void clear() {

    // The model's clear fires a change with a null event, which JTable treats as a structure
    // change and rebuilds its columns, dropping widths and renderers; the next two calls restore
    // them.
    duplicateCustomerModel.clear();

    setColumnSizes();
    setColumnCells();
  }

// ---------------------------------------------------------------------------------------------------------------------

  public void find() {

    try {
      // On a query error the message is shown and processing continues with whatever rows were
      // read before the failure.
      duplicateCustomerModel.executeQuery();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // Re-applied because executeQuery's null-event notification has rebuilt the table's columns.
    setColumnSizes();
    setColumnCells();

    // No match means no duplicate: the dialog is disposed without being shown, so the caller sees
    // nothing.
    if (duplicateCustomerModel.getRowCount() < 1) {
      duplicateCustomerModel.clear();
      duplicateCustomerModel.clear();
      setColumnSizes();
      setColumnCells();

      dialog.dispose();
    }
    else {

      // The column rebuild also clears the selection, so the first row is selected explicitly;
      // this runs the selection listener, which leaves selectedRow at 0.
      duplicateCustomerTable.addRowSelectionInterval(0, 0);

      duplicateCustomerTable.requestFocus();
      // Packed again now that the table holds rows, then shown.
      dialog.pack();
      dialog.setVisible(true);
      dialog.requestFocus();
    }
  }

// ---------------------------------------------------------------------------------------------------------------------

  public void close() {

    if (dialog != null) {
      // Disposing a window that find already disposed has no further effect.
      dialog.dispose();
    }
  }

// ---------------------------------------------------------------------------------------------------------------------
// Data Models
// ---------------------------------------------------------------------------------------------------------------------

  class DuplicateCustomerModel extends AbstractTableModel {

    String[] columnNames = { "Customer Name", "Address" };
    /**
     * One display row per customer: the trimmed trading name, then the formatted address.
     */
    Vector<Vector<Object>> rows = new Vector<>();
    /**
     * Parallel to rows: the key at index i holds, as its only element, the Long customer ID of
     * display row i.
     */
    Vector<Vector<Object>> keys = new Vector<>();

    public DuplicateCustomerModel() {
      ; // Empty constructor
    }

    public void executeQuery() throws Exception {

      // The left join keeps customers without an address row, but the postcode filter below drops
      // them, since their postcode is null and never compares equal.
      String query = " select tblCustomer.ID," +
                     "        tblCustomer.TradingName," +
                     "        tblAddress.Line1," +
                     "        tblAddress.Line2," +
                     "        tblAddress.Line3," +
                     "        tblAddress.Town," +
                     "        tblAddress.County," +
                     "        tblAddress.Postcode," +
                     "        tblAddress.Country from " +
                     "" +
                     "  tblCustomer left join tblAddress on " +
                     "    tblCustomer.AddressID = tblAddress.ID";

      // The search postcode is passed through StringManager.SQLStringFormat and placed between
      // single quotes; only exact matches on the stored postcode are returned.
      query = query + " where  tblAddress.Postcode = '" + StringManager.SQLStringFormat(postcodeSearch) + "'";

      ResultSet resultSet;

      try {
        // Execute the query as passed
        resultSet = Params.db_statement.executeQuery(query);

        // Loop through the result set and extract each field to a vector and add
        // that vector to the global vector ready to be displayed
        while (resultSet.next()) {

          // Columns are read by position in select order: 1 the ID, 2 the trading name, 3 to 9 the
          // address fields.
          long customerID = resultSet.getLong(1);
          String customerName = resultSet.getString(2);
          String line1 = resultSet.getString(3);
          String line2 = resultSet.getString(4);
          String line3 = resultSet.getString(5);
          String town = resultSet.getString(6);
          String county = resultSet.getString(7);
          String postcode = resultSet.getString(8);
          String country = resultSet.getString(9);

          // Each non-null text field is trimmed; nulls are passed on unchanged to formatAddress.
          if (customerName != null) {
            customerName = customerName.trim();
          }
          if (line1 != null) {
            line1 = line1.trim();
          }
          if (line2 != null) {
            line2 = line2.trim();
          }
          if (line3 != null) {
            line3 = line3.trim();
          }
          if (town != null) {
            town = town.trim();
          }
          if (county != null) {
            county = county.trim();
          }
          if (postcode != null) {
            postcode = postcode.trim();
          }
          if (country != null) {
            country = country.trim();
          }

          // Builds from the seven parts the single address string shown in column 1.
          String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

          Vector<Object> newRow = new Vector<>();

          newRow.addElement(customerName);
          newRow.addElement(address);

          // Appended without clearing, so a second call without clear() adds the same customers
          // again.
          rows.addElement(newRow);

          Vector<Object> newKey = new Vector<>();

          // Added right after its display row, so getKeyValueAt(i, 0) returns the ID for display
          // row i.
          newKey.addElement(new Long(customerID));

          keys.addElement(newKey);
        }
        resultSet.close();
      }
      catch (SQLException ex) {
        // SQL errors are rethrown as a plain Exception carrying SQL state and vendor code; the
        // table is then not refreshed.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // Update the table
      try {
        // A null event tells JTable the whole structure changed, so it rebuilds its columns;
        // callers re-apply sizes and renderers afterwards.
        fireTableChanged(null);
      }
      catch (Exception e) {}
    }


// ---------------------------------------------------------------------------------------------------------------------

    public void clear() {

      // Clear rows vector
      rows = new Vector<>();
      // Both vectors are replaced with new empty ones, keeping them the same length.
      keys = new Vector<>();

      // Update the table
      try { fireTableChanged(null);}
      catch(Exception e){}
    }

// -- JTable Model Methods -------------------------------------------------------------------------------------------

    public int getColumnCount() {
      return columnNames.length;
    }

// ---------------------------------------------------------------------------------------------------------------------

    public int getRowCount() {
      return rows.size();
    }

// ---------------------------------------------------------------------------------------------------------------------

    public String getColumnName(int column) {

      // columnNames has two entries, so an index other than 0 or 1 throws
      // ArrayIndexOutOfBoundsException here rather than returning the empty string.
      if (columnNames[column] != null) {
        return columnNames[column];
      }
      return "";
    }

// ---------------------------------------------------------------------------------------------------------------------

    public Class getColumnClass(int column) {

      if (column == 0) {
        return String.class;
      }

      if (column == 1) {
        return String.class;
      }

      return Object.class;
    }

// ---------------------------------------------------------------------------------------------------------------------

    public boolean isCellEditable(int row, int column) {
      // Every cell is editable, which lets the multi-line editors open; edits come back through
      // setValueAt.
      return true;
    }

// ---------------------------------------------------------------------------------------------------------------------

    public Object getKeyValueAt(int aRow, int aColumn) {

      // Each key row holds one element, so only aColumn 0 is valid.
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

// ---------------------------------------------------------------------------------------------------------------------

    public void setKeyValueAt(Object value, int row, int column) {

      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

// ---------------------------------------------------------------------------------------------------------------------

    public Object getValueAt(int aRow, int aColumn) {

      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

// ---------------------------------------------------------------------------------------------------------------------

    public void setValueAt(Object value, int row, int column) {

      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      // Only the display row changes; the matching key row is left untouched.
      fireTableCellUpdated(row, column);
    }
  } // End of Class DuplicateCustomerModel
}
