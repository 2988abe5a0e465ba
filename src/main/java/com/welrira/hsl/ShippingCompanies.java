/*
 * Shows shipping companies from the database in a paged, three-column Swing grid and launches
 * email, letter, label and details windows from it. The inner table model builds a SQL query from
 * the panel's shared whereClause, sortColumn and sortDirection. It re-runs that query for each
 * page, skipping rows already shown and loading up to 200 at a time into parallel row and key
 * vectors. The panel wires header clicks to re-sorting, row double clicks and Enter to the details
 * window, and the back and forward buttons to the model's paging. The bulk actions run their own
 * unpaged query through getSelectedShippingCompanies, optionally joined to a contact holding the
 * chosen position.
 */
package com.welrira.hsl;

import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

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
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Grid panel for shipping companies. The KeyListener methods are only used when this panel is
 * registered elsewhere as a listener, since no call here adds it to a component.
 */
class ShippingCompanies
    extends JPanel
    implements KeyListener {

  /**
   * The model is created before the table and scroll pane, because both field initialisers below
   * depend on it.
   */
  private ShippingCompaniesModel shippingCompaniesModel = new ShippingCompaniesModel();
  private JTable shippingCompaniesTable = new JTable(shippingCompaniesModel);
  private JScrollPane shippingCompaniesTableScrollPane = new JScrollPane(shippingCompaniesTable);

  /**
   * Created in setupNavigationPanel, so shippingCompanySearch and clear must not run before the
   * constructor has finished.
   */
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();

  /**
   * Created on the first call to find() and reused afterwards.
   */
  private ShippingCompanySearchDetails shippingCompanySearchDetails;

  /**
   * SQL text appended verbatim after the join in both the data and count queries, so it must carry
   * its own leading space and where keyword; null means every shipping company.
   */
  private String whereClause = null;
  /**
   * Model column whose header was last clicked; only columns 0 and 1 add an order by clause to the
   * queries.
   */
  private int sortColumn = 0;
  private String sortDirection = "asc";

  private KeyEvent lastKeyEvent;

  /**
   * Updated by the selection listener; getMinSelectionIndex gives -1 when nothing is selected,
   * which shippingCompanyDetails clamps to 0.
   */
  private int selectedRow = 0;
  private int previousSelectedRow = 0;

  private JButton emailShippingCompany = new JButton("Email");
  private JButton shippingCompanyLetter = new JButton("Letter");
  private JButton addressLabel = new JButton("Labels");
  private JComboBox contactPosition = new JComboBox();
  /**
   * contactPositionIDs and contactPositionNames are kept index-aligned with the combo items, so
   * index i in the combo gives the ID at i in contactPositionIDs.
   */
  private Vector<Integer> contactPositionIDs = new Vector();
  private Vector<String> contactPositionNames = new Vector();


  /**
   * The three panels are built before layout so that the navigation buttons and the table exist
   * before any search can touch them; data is only loaded later by init().
   */
  ShippingCompanies() {

    JPanel contactPanel = setupContactPanel();
    resultsTable();
    JPanel navigationPanel = setupNavigationPanel();

    setLayout(new BorderLayout(0, 10));
    add(contactPanel, BorderLayout.NORTH);
    add(shippingCompaniesTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);

    setBorder(new EmptyBorder(10, 5, 5, 5));

  }


  /**
   * Builds the bulk-action row. Each button runs getSelectedShippingCompanies again, so it acts on
   * every company matching the current search across all pages, not just the visible page.
   */
  private JPanel setupContactPanel() {

    emailShippingCompany.setFont(emailShippingCompany.getFont().deriveFont(11f));
    emailShippingCompany.setPreferredSize(new Dimension(70, 21));
    emailShippingCompany.setToolTipText(
        "Email all selected shipping companies");
    // Any exception from building the mailshot, including wrapped SQL errors, is shown in an error
    // dialog instead of being passed on to the event thread.
    emailShippingCompany.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {

          emailShippingCompany();

        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                        "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    shippingCompanyLetter.setFont(shippingCompanyLetter.getFont().deriveFont(11f));
    shippingCompanyLetter.setPreferredSize(new Dimension(70, 21));
    shippingCompanyLetter.setToolTipText(
        "Write a letter to all selected shipping companies");
    shippingCompanyLetter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {

          shippingCompanyLetter();

        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                        "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    addressLabel.setFont(addressLabel.getFont().deriveFont(11f));
    addressLabel.setPreferredSize(new Dimension(80, 22));
    addressLabel.setToolTipText("Print address labels for all selected shipping companies");
    addressLabel.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        try {

          addressLabels();

        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Items are filled in by getContactPositions during init(); until then the combo is empty.
    contactPosition.setEditable(false);
    contactPosition.setBackground(Color.white);
    contactPosition.setFont(contactPosition.getFont().deriveFont(Font.PLAIN));

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    filterPanel.add(emailShippingCompany);
    filterPanel.add(shippingCompanyLetter);
    filterPanel.add(addressLabel);
    filterPanel.add(new JLabel("  Contact position:"));
    filterPanel.add(contactPosition);

    return filterPanel;
  }


  /**
   * Configures the grid and attaches the sort, selection and open-details listeners; column sizes
   * and renderers are applied here and again after every model change that rebuilds the columns.
   */
  private void resultsTable() {

    shippingCompaniesTable.setPreferredScrollableViewportSize(new Dimension(600, 165));
    shippingCompaniesTableScrollPane.setPreferredSize(new Dimension(610, 220));

    setColumnSizes();
    setColumnCells();

    shippingCompaniesTable.setShowHorizontalLines(false);
    // Triple height lets the multi-line renderers show up to three lines of name, address or
    // contact details per row.
    shippingCompaniesTable.setRowHeight(shippingCompaniesTable.getRowHeight() * 3);

    JTableHeader th = shippingCompaniesTable.getTableHeader();
    // A single click on a header re-sorts by that column by running the whole search again from
    // the first page.
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = shippingCompaniesTable.getColumnModel();
        // The x position is converted to a view column and then to a model column, so sorting
        // follows the data even if the user has dragged columns into a new order.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = shippingCompaniesTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1) {
          // Clicking the current sort column flips asc and desc; clicking another column always
          // starts at asc. For example, two clicks on Name give "order by tblShippingCompany.Name
          // desc".
          if (column == sortColumn) {
            if (sortDirection.equals("asc"))
              sortDirection = "desc";
            else
              sortDirection = "asc";
          }
          else
            sortDirection = "asc";
          sortColumn = column;
          // Reloading the model fires a full table change, which also resets the selection to row
          // 0 inside shippingCompanySearch.
          shippingCompanySearch();
        }
      }
    }
    );

    // Keep track of the current and previously selected rows
    shippingCompaniesTable.getSelectionModel().addListSelectionListener(new
        ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // The old value is saved first so the Enter handler can still reach the row the user was
        // on after the selection has moved.
        previousSelectedRow = selectedRow;
        selectedRow = ( (ListSelectionModel) e.getSource()).
            getMinSelectionIndex();
      }
    });

    // open the external shipping company details window when the user double clicks on a shipping company row
    shippingCompaniesTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double click has already selected the clicked row through the selection listener, so
        // selectedRow is the row under the pointer.
        if (e.getClickCount() == 2) {
          try {
            shippingCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            shippingCompanyDetails(selectedRow);
            shippingCompaniesTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
    );

    // open the external shipping company details window when the user presses the enter key over a shipping company row
    shippingCompaniesTable.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          try {
            shippingCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // JTable's default Enter binding moves the selection down on key press, so by the time
            // keyTyped runs selectedRow has moved on and previousSelectedRow holds the row the
            // user pressed Enter on.
            shippingCompanyDetails(previousSelectedRow);
            shippingCompaniesTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

  }


  /**
   * Back and forward buttons start disabled; shippingCompanySearch and the button handlers enable
   * them from the model's paging state.
   */
  private JPanel setupNavigationPanel() {

    //--------------
    // Set up the navigation panel
    //--------------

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
          // The model saves pending changes, re-runs the query and fills the previous block of up
          // to 200 rows, or does nothing if the first block is already shown.
          shippingCompaniesModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());

          // The model's null table-changed event makes JTable recreate its columns, which drops
          // the widths and renderers, so both are applied again after each page load.
          setColumnSizes();
          setColumnCells();

          // The full table change also clears the selection, so the first row is reselected to
          // give keyboard navigation and the details window a starting row.
          shippingCompaniesTable.addRowSelectionInterval(0, 0);
          shippingCompaniesTable.requestFocus();

          // Back is only offered when the shown block does not start at record 1; forward only
          // while the model has not hit the end of the result set.
          if (shippingCompaniesModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (shippingCompaniesModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {

          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // Loads the following block; it returns early without change when the end of the records
          // has already been reached.
          shippingCompaniesModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());

          setColumnSizes();
          setColumnCells();

          shippingCompaniesTable.addRowSelectionInterval(0, 0);
          shippingCompaniesTable.requestFocus();

          if (shippingCompaniesModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (shippingCompaniesModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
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
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }


  /**
   * Column indexes are view positions in the column model, so these widths apply to whatever
   * columns currently sit in positions 0 to 2.
   */
  private void setColumnSizes() {

    TableColumn column = null;

    column = shippingCompaniesTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(170);
    column = shippingCompaniesTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(180);
    column = shippingCompaniesTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(250);

  }


  /**
   * Gives each of the three columns a multi-line renderer and an editor whose mouse and key
   * listeners repeat the table's open-details behaviour, because an active editor receives the
   * clicks and keys instead of the table.
   */
  private void setColumnCells() {

    TableCellRenderer headerRenderer = shippingCompaniesTable.getTableHeader().getDefaultRenderer();
    // The header renderer is shared by all headers, so one tooltip and centring apply to every
    // column title.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ( (DefaultTableCellRenderer) headerRenderer).setToolTipText(
          "Shipping Companies");
      ( (DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(
          SwingConstants.CENTER);
    }

    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
    MultiLineCellEditor multiLineEditor = null;

    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Shipping company name");
    shippingCompaniesTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
    // A fresh editor per column means each carries its own title and its own pair of listeners.
    multiLineEditor = new MultiLineCellEditor(Params.frame,
                                              "Shipping Company Name", false,
                                              false);
    multiLineEditor.addMouseListener(new MouseAdapter() {
      // edit the shippingCompany when the user double clicks on a name row
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            shippingCompaniesTable.setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));
            // Same rule as the table's double click: the selection listener has already moved
            // selectedRow to the clicked row.
            shippingCompanyDetails(selectedRow);
            shippingCompaniesTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
    );
    multiLineEditor.addKeyListener(new KeyAdapter() {
      // edit the shippingCompany when the user presses the enter key over a name row
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          try {
            shippingCompaniesTable.setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));
            // Uses previousSelectedRow for the same reason as the table's Enter handler, since
            // Enter has already moved the selection.
            shippingCompanyDetails(previousSelectedRow);
            shippingCompaniesTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    shippingCompaniesTable.getColumnModel().getColumn(0).setCellEditor(multiLineEditor);

    // The address column repeats the name column's setup with its own tooltip and editor title.
    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Address");
    shippingCompaniesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
    multiLineEditor = new MultiLineCellEditor(Params.frame, "Address", false,
                                              false);
    multiLineEditor.addMouseListener(new MouseAdapter() {
      // edit the shippingCompany when the user double clicks on an address row
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            shippingCompaniesTable.setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));
            shippingCompanyDetails(selectedRow);
            shippingCompaniesTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
    );
    multiLineEditor.addKeyListener(new KeyAdapter() {
      // edit the shippingCompany when the user presses the enter key over an address row
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          try {
            shippingCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            shippingCompanyDetails(previousSelectedRow);
            shippingCompaniesTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    shippingCompaniesTable.getColumnModel().getColumn(1).setCellEditor(multiLineEditor);

    // The contact details column follows the same pattern as the other two columns.
    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Contact details");
    shippingCompaniesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
    multiLineEditor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);
    multiLineEditor.addMouseListener(new MouseAdapter() {
      // edit the shippingCompany when the user double clicks on a contact details row
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            shippingCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            shippingCompanyDetails(selectedRow);
            shippingCompaniesTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
    );
    multiLineEditor.addKeyListener(new KeyAdapter() {
      // edit the shippingCompany when the user presses the enter key over a contact details row
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          try {
            shippingCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            shippingCompanyDetails(previousSelectedRow);
            shippingCompaniesTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    shippingCompaniesTable.getColumnModel().getColumn(2).setCellEditor(multiLineEditor);

  }

/**
 *  Update the table view to match the selected cell
 */
  private void scrollRowToVisible(int row) {
    // Moves the viewport so the row's top-left corner is at the top of the visible area; for row 5
    // with a row height of h pixels, the view position becomes y = 5h.
    JViewport viewport = shippingCompaniesTableScrollPane.getViewport();
    Rectangle rect = shippingCompaniesTable.getCellRect(row, 0, true);

    viewport.setViewPosition(rect.getLocation());
    // Repaints the whole frame so the moved viewport and the new selection are drawn together.
    Params.frame.repaint();
  }

/**
 * For a given ContactPosition ID, get the ContactPosition name
 * @param contactPositionID Integer
 */
  private String getContactPositionName(Integer contactPositionID) {
    String contactPositionName = null;

    // Lookup relies on the index alignment of the two vectors; an ID not in the list gives index
    // -1, and elementAt then throws ArrayIndexOutOfBoundsException.
    int i = contactPositionIDs.indexOf(contactPositionID);
    contactPositionName = contactPositionNames.elementAt(i);

    return contactPositionName;
  }

/**
 * For a given ContactPosition name, get the ContactPosition ID
 * @param contactPositionName String
 */
  private int getContactPositionID(String contactPositionName) {
    Integer contactPositionID = null;

    // The combo shows names, so the selected name is mapped back to its ID through the matching
    // index in contactPositionIDs.
    int i = contactPositionNames.indexOf(contactPositionName);
    if (i >= 0)
      contactPositionID = contactPositionIDs.elementAt(i);
    return contactPositionID;
  }

/**
 *  Get all contact's positions. This will be used as the options in the contact's position combo box
 */
  private void getContactPositions() throws Exception {
    // Rebuilds the combo and both parallel vectors from scratch so repeated init() calls never
    // duplicate entries.
    contactPosition.removeAllItems();
    contactPositionIDs.removeAllElements();
    contactPositionNames.removeAllElements();

    // Index 0 is a blank entry with ID 0, meaning no position; getSelectedShippingCompanies only
    // looks up contacts when the selected index is above 0.
    contactPosition.addItem("");
    contactPositionIDs.addElement(new Integer(0));
    contactPositionNames.addElement("");

    String query =
        " select ID,\t Name " +
        " from\t tblContactPosition " +
        " order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int contactPositionID = resultSet.getInt(1);
        String contactPositionName = resultSet.getString(2);
        // Names are trimmed before they go into both the combo and the name vector, so the two
        // stay equal and indexOf matches later.
        if (contactPositionName != null)
          contactPositionName = contactPositionName.trim();

        contactPosition.addItem(contactPositionName);
        contactPositionIDs.addElement(new Integer(contactPositionID));
        contactPositionNames.addElement(contactPositionName);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      // SQL failures are rethrown as plain exceptions whose message carries the driver text,
      // SQLState and vendor code for the error dialog.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Fixes the combo height at 20 pixels while keeping the width it computed from its items.
    contactPosition.setPreferredSize(new Dimension((int)contactPosition.getPreferredSize().getWidth(), 20));
  }


  /**
   * Builds the mailing list for the bulk actions. It runs the same filter and sort as the grid but
   * without paging, so every match is returned, then it swaps in contact name and email when a
   * contact position is chosen.
   */
  private Vector<SelectedShippingCompany> getSelectedShippingCompanies() throws Exception {
    long shippingCompanyID;
    String shippingCompanyName;
    long addressID;
    String line1;
    String line2;
    String line3;
    String town;
    String county;
    String postcode;
    String country;
    String shippingCompanyEmailAddress;
    String shippingCompanyAddress;
    long contactID;

    Vector<SelectedShippingCompany> selectedShippingCompanies = new Vector();

    // Unlike the grid query, this one also fetches the address ID, which is passed on to the
    // mailshot details.
    String query =
        " select tblShippingCompany.ID,\t " +
        "        tblShippingCompany.Name," +
        "        tblAddress.ID," +
        "        tblAddress.Line1," +
        "        tblAddress.Line2," +
        "        tblAddress.Line3," +
        "        tblAddress.Town," +
        "        tblAddress.County," +
        "        tblAddress.Postcode," +
        "        tblAddress.Country," +
        "\t tblShippingCompany.EmailAddress " +
        " from   tblShippingCompany " +
        " left join tblAddress on " +
        "     tblAddress.ID = tblShippingCompany.AddressID";
    // The panel's current search and sort are reused so the list comes out in the same order as
    // the grid.
    if (whereClause != null)
      query += whereClause;
    if (sortColumn == 0) {
      query += " order by tblShippingCompany.Name " + sortDirection;
    }
    if (sortColumn == 1) {
      query += " order by tblAddress.Line1 " + sortDirection;
    }
    try {
      // The outer result set stays open on db_statement while the per-company contact query runs
      // on db_statement2, since running a second query on the same JDBC Statement closes its open
      // ResultSet.
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        shippingCompanyID = resultSet.getLong(1);
        shippingCompanyName = resultSet.getString(2);
        addressID = resultSet.getLong(3);
        line1 = resultSet.getString(4);
        line2 = resultSet.getString(5);
        line3 = resultSet.getString(6);
        town = resultSet.getString(7);
        county = resultSet.getString(8);
        postcode = resultSet.getString(9);
        country = resultSet.getString(10);
        shippingCompanyEmailAddress = resultSet.getString(11);

        if (shippingCompanyName != null)
          shippingCompanyName = shippingCompanyName.trim();
        if (line1 != null && !line1.equals(""))
          line1 = line1.trim();
        // Lines after the first get a leading newline before they are passed to formatAddress;
        // empty strings and nulls are passed through unchanged.
        if (line2 != null && !line2.equals(""))
          line2 = "\n" + line2.trim();
        if (line3 != null && !line3.equals(""))
          line3 = "\n" + line3.trim();
        if (town != null && !town.equals(""))
          town = "\n" + town.trim();
        if (county != null && !county.equals(""))
          county = "\n" + county.trim();
        if (postcode != null && !postcode.equals(""))
          postcode = "\n" + postcode.trim();
        if (country != null && !country.equals(""))
          country = "\n" + country.trim();
        if (shippingCompanyEmailAddress != null)
          shippingCompanyEmailAddress = shippingCompanyEmailAddress.trim();

        shippingCompanyAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

        // contactID stays 0 when no position is chosen or no contact matches, and that 0 is what
        // the mailshot receives.
        contactID = 0;
        if (contactPosition.getSelectedIndex() > 0) {
          // The company ID and position ID are concatenated into the SQL; both are numbers taken
          // from the database and the combo lists.
          String query2 =
              " select ID,        " +
              "        Salutation,        " +
              "        Forenames,        " +
              "        Surname,        " +
              "        EmailAddress " +
              " from   tblShippingCompanyContact,        " +
              "        tblContact " +
              " where  tblShippingCompanyContact.ContactID = tblContact.ID and    " +
              "        tblShippingCompanyContact.ShippingCompanyID = " + shippingCompanyID + " and    " +
              "        tblShippingCompanyContact.ContactPositionID = " + getContactPositionID((String) contactPosition.getSelectedItem());
          ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
          // Only the first matching contact is used when several contacts share the position for a
          // company.
          if (resultSet2.next()) {
            contactID = resultSet2.getLong(1);
            String salutation = resultSet2.getString(2);
            String forenames = resultSet2.getString(3);
            String surname = resultSet2.getString(4);
            String emailAddress = resultSet2.getString(5);

            if (salutation != null)
              salutation = salutation.trim();
            if (forenames != null)
              forenames = forenames.trim();
            if (surname != null)
              surname = surname.trim();
            if (emailAddress != null)
              emailAddress = emailAddress.trim();

            String contactName = Params.formatName(salutation, forenames, surname);

            // When a contact name is present it goes on the first line above the company name; a
            // contact's non-empty email replaces the company email, otherwise the company address
            // is kept.
            if (contactName != null && !contactName.trim().equals(""))
              shippingCompanyName = contactName + "\n" + shippingCompanyName;
            if (emailAddress != null && !emailAddress.equals(""))
              shippingCompanyEmailAddress = emailAddress;
          }
          resultSet2.close();
        }

        // One holder per company row, in query order, whether or not any contact was found.
        selectedShippingCompanies.addElement(new SelectedShippingCompany(shippingCompanyID, addressID, contactID, shippingCompanyName, shippingCompanyAddress, shippingCompanyEmailAddress));
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    return selectedShippingCompanies;
  }

/**
 * open the emails shippingCompany dialog
 */
  private void emailShippingCompany() throws Exception {
    long shippingCompanyID;
    long addressID = 0;
    long contactID;
    String shippingCompanyName;
    String shippingCompanyAddress;
    String shippingCompanyEmailAddress;

    Vector<Vector<Object>> shippingCompanyDetails = new Vector();

    // Each entry becomes a five-element vector, and companies with a null or empty email are
    // skipped, so the mailshot may get fewer entries than matching companies.
    Vector<SelectedShippingCompany> selectedShippingCompanies = getSelectedShippingCompanies();

    for (int i = 0; i < selectedShippingCompanies.size(); i++) {
      SelectedShippingCompany shippingCompany = selectedShippingCompanies.elementAt(i);

      shippingCompanyID = shippingCompany.getShippingCompanyID();
      addressID = shippingCompany.getAddressID();
      contactID = shippingCompany.getContactID();
      shippingCompanyName = shippingCompany.getShippingCompanyName();
      shippingCompanyAddress = shippingCompany.getShippingCompanyAddress();
      shippingCompanyEmailAddress = shippingCompany.getShippingCompanyEmailAddress();

      if (shippingCompanyEmailAddress != null && !shippingCompanyEmailAddress.equals("")) {
        Vector<Object> shippingCompanyDetail = new Vector();
        shippingCompanyDetail.addElement(shippingCompanyID);
        shippingCompanyDetail.addElement(addressID);
        shippingCompanyDetail.addElement(contactID);
        // The fourth element shows name and email on separate lines, for example
        // "Contact\nCompany\naddress@host" when a contact was found.
        shippingCompanyDetail.addElement(shippingCompanyName + "\n" + shippingCompanyEmailAddress);
        shippingCompanyDetail.addElement(shippingCompanyEmailAddress);

        shippingCompanyDetails.addElement(shippingCompanyDetail);
      }
    }

    // EntityMailshot expects a vector of vector of objects
    // each individual detail for a shipping company: shippingCompanyID, addressID, contactID, name with email address, and email address

    new EntityMailshot(this, (byte) 0, (byte) 2, shippingCompanyDetails);
  }

/**
 * open the shippingCompany letter dialog
 */
  private void shippingCompanyLetter() throws Exception {
    long shippingCompanyID;
    long addressID;
    long contactID;
    String shippingCompanyName;
    String shippingCompanyAddress;
    String shippingCompanyEmailAddress;

    Vector<Vector<Object>> shippingCompanyDetails = new Vector();
    // Unlike email, every matching company is included, because a letter only needs the postal
    // address.
    Vector<SelectedShippingCompany> selectedShippingCompanies = getSelectedShippingCompanies();
    for (int i = 0; i < selectedShippingCompanies.size(); i++) {
      SelectedShippingCompany shippingCompany = selectedShippingCompanies.elementAt(i);

      shippingCompanyID = shippingCompany.getShippingCompanyID();
      addressID = shippingCompany.getAddressID();
      contactID = shippingCompany.getContactID();
      shippingCompanyName = shippingCompany.getShippingCompanyName();
      shippingCompanyAddress = shippingCompany.getShippingCompanyAddress();
      shippingCompanyEmailAddress = shippingCompany.getShippingCompanyEmailAddress();
      Vector<Object> shippingCompanyDetail = new Vector();
      shippingCompanyDetail.addElement(shippingCompanyID);
      shippingCompanyDetail.addElement(addressID);
      shippingCompanyDetail.addElement(contactID);
      shippingCompanyDetail.addElement(shippingCompanyName + "\n" + shippingCompanyAddress);
      // The email slot is left blank so the vectors keep the same five-element layout the email
      // path uses.
      shippingCompanyDetail.addElement("");

      shippingCompanyDetails.addElement(shippingCompanyDetail);
    }

    // EntityMailshot expects a vector of vector of objects
    // each individual detail for a shipping company: shippingCompanyID, addressID, contactID, name with address, and blank email address

    new EntityMailshot(this, (byte) 1, (byte) 2, shippingCompanyDetails);
  }

/**
 * open the address labels dialog
 */
  private void addressLabels() throws Exception {
    String shippingCompanyName;
    String shippingCompanyAddress;

    Vector<String> labelDetails = new Vector();

    // Each label is the name, followed by a newline and then the formatted address; when a contact
    // position is chosen, the name already holds the contact name above the company name.
    Vector<SelectedShippingCompany> selectedShippingCompanies = getSelectedShippingCompanies();

    for (int i = 0; i < selectedShippingCompanies.size(); i++) {
      SelectedShippingCompany shippingCompany = selectedShippingCompanies.elementAt(i);

      shippingCompanyName = shippingCompany.getShippingCompanyName();
      shippingCompanyAddress = shippingCompany.getShippingCompanyAddress();

      labelDetails.addElement(shippingCompanyName + "\n" + shippingCompanyAddress);
    }

    new com.welrira.hsl.AddressLabel(Params.frame, labelDetails);
  }

/**
 * open the shippingCompany details dialog for the given row
 */
  private void shippingCompanyDetails(int rowID) throws Exception {
    long shippingCompanyID;
    boolean enablePrevious, enableNext;

    // A -1 selection index from an empty selection becomes row 0, so the first row of the current
    // page is opened.
    if (rowID < 0)
      rowID = 0;

    // The company ID comes from the hidden key vector, not from the visible cells, so it stays
    // correct even if a cell was edited.
    shippingCompanyID = ( (Long) shippingCompaniesModel.getKeyValueAt(rowID, 0)).longValue();
    enablePrevious = true;
    enableNext = true;
    // Previous and next in the details window are limited to the current page; a one-row page
    // disables both.
    if (rowID == 0)
      enablePrevious = false;
    if (rowID == shippingCompaniesModel.getRowCount() - 1)
      enableNext = false;

    try {
      // A new details window is created for every request; it calls back into previousRecord,
      // nextRecord, shippingCompanyAdded or shippingCompanySaved on this panel.
      ShippingCompanyDetails shippingCompanyDetails = new ShippingCompanyDetails(this);
      shippingCompanyDetails.find(rowID, shippingCompanyID, enablePrevious, enableNext);
    }
    catch (Exception e) {
      throw e;
    }
  }

/**
 * Add a grid row for a new shippingCompany
 */
  public Integer shippingCompanyAdded(Long shippingCompanyID, String shippingCompanyName, String address, String contactDetails)
      throws Exception {
    int rowId = 0;

    // The new row goes just below the selected row, or at the top when nothing is selected; with
    // row 4 selected it is inserted at 5.
    if (shippingCompaniesTable.getSelectedRowCount() > 0) {
      rowId = shippingCompaniesTable.getSelectedRow();
      rowId++;
    }
    shippingCompaniesModel.addRow(rowId);
    // addRow fires a full table change, so the column widths and renderers have to be applied
    // again before the cells are filled.
    setColumnSizes();
    setColumnCells();

    // The key is set before the cell values so that later lookups by row, such as deleteRow and
    // checkDBRow, find the new company's ID.
    shippingCompaniesModel.setKeyValueAt(shippingCompanyID, rowId, 0);
    shippingCompaniesModel.setValueAt(shippingCompanyName, rowId, 0);
    shippingCompaniesModel.setValueAt(address, rowId, 1);
    shippingCompaniesModel.setValueAt(contactDetails, rowId, 2);

    // The full table change cleared the selection, so the new row is selected and scrolled to the
    // top of the view.
    shippingCompaniesTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);

    save();
    // A grid that was empty had these buttons disabled, and it now has at least one row.
    emailShippingCompany.setEnabled(true);
    shippingCompanyLetter.setEnabled(true);
    addressLabel.setEnabled(true);

    // The row index is returned so the details window can later pass it to shippingCompanySaved,
    // previousRecord or nextRecord.
    return new Integer(rowId);
}

/**
 * Update the grid row of a modified shippingCompany
 */
  public void shippingCompanySaved(Integer rowId, Long shippingCompanyID, String shippingCompanyName, String address, String contactDetails)
      throws Exception {

    // Only the visible cells are updated, each firing a cell-updated event; the key in the key
    // vector is left as it was.
    shippingCompaniesModel.setValueAt(shippingCompanyName, rowId, 0);
    shippingCompaniesModel.setValueAt(address, rowId, 1);
    shippingCompaniesModel.setValueAt(contactDetails, rowId, 2);

    save();
   }

/**
 * Navigate to the previous shippingCompany in the grid
 */
  public void previousRecord(ShippingCompanyDetails shippingCompanyDetails, Integer rowID) throws Exception {
    long shippingCompanyID;

    // The caller passes the row being shown; this steps to the row above and requires rowID to be
    // at least 1, which the details window guarantees by disabling previous on row 0.
    int rowId = rowID.intValue() - 1;
    shippingCompaniesTable.clearSelection();
    shippingCompaniesTable.addRowSelectionInterval(rowId, rowId);

    // The selection is moved before the lookup so the grid highlights the company that the details
    // window is about to show.
    shippingCompanyID = ((Long)shippingCompaniesModel.getKeyValueAt(rowId, 0)).longValue();
    boolean enablePrevious = true;
    // Next is always enabled because the row just left lies below the new one.
    if (rowId == 0)
      enablePrevious = false;
    shippingCompanyDetails.find(rowId, shippingCompanyID, enablePrevious, true);
  }

/**
 * Navigate to the next shippingCompany in the grid
 */
  public void nextRecord(ShippingCompanyDetails shippingCompanyDetails, Integer rowID) throws Exception {
    long shippingCompanyID;

    // Steps one row down; the details window only offers next when the shown row is not the last
    // row of the page.
    int rowId = rowID.intValue() + 1;
    shippingCompaniesTable.clearSelection();
    shippingCompaniesTable.addRowSelectionInterval(rowId, rowId);

    shippingCompanyID = ((Long)shippingCompaniesModel.getKeyValueAt(rowId, 0)).longValue();
    boolean enableNext = true;
    // Previous is always enabled here because the row just left lies above the new one.
    if (rowId == shippingCompaniesModel.getRowCount() - 1)
      enableNext = false;
    shippingCompanyDetails.find(rowId, shippingCompanyID, true, enableNext);
  }

/**
 *  KeyListener interface implementation
 */
  public void keyPressed(KeyEvent ke) {
  }


  public void keyReleased(KeyEvent ke) {
  }


  public void keyTyped(KeyEvent ke) {
    if (ke.getKeyChar() == '\n') {
      // Enter typed on a component using this listener starts the application's find action, which
      // opens the search details through find().
      Params.navigation.actionFind();
    }
  }

/**
 *  Initialise the shippingCompanies screen
 */
  public void init() {
    // The bulk buttons stay disabled until the search proves there is at least one matching row.
    emailShippingCompany.setEnabled(false);
    shippingCompanyLetter.setEnabled(false);
    addressLabel.setEnabled(false);

    try {
      // A failure loading positions is reported but does not stop the search, leaving the combo
      // empty.
      getContactPositions();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  
    // Runs with whatever whereClause and sort are set; on first use that means every shipping
    // company ordered by name ascending.
    shippingCompanySearch();
}

  public void clearFilter() {}

/**
 *  Clear the shippingCompanies grid
 */
  public void clear() {
    // Dropping the where clause means the next parameterless search will return every shipping
    // company again.
    whereClause = null;
    shippingCompaniesModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
    emailShippingCompany.setEnabled(false);
    shippingCompanyLetter.setEnabled(false);
    addressLabel.setEnabled(false);
}

/**
 *  Find shipping companies
 */
  public void find() {
    if (shippingCompanySearchDetails == null)
      shippingCompanySearchDetails = new ShippingCompanySearchDetails(this);
    shippingCompanySearchDetails.show();
  }

/**
 *  Search for shipping companies
 */
  public void shippingCompanySearch(String whereClause) {
    // Stores the new filter so that later header clicks and page moves keep using it, then reloads
    // from the first page.
    this.whereClause = whereClause;
    shippingCompanySearch();
  }

  public void shippingCompanySearch() {
    // A wait cursor is set on the frame, the panel and the header so the user sees it wherever the
    // pointer is; all three are reset at the end, even after an error dialog.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    shippingCompaniesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      // Errors are shown but not passed on, so the panel still falls through to the empty or
      // non-empty state below.
      shippingCompaniesModel.executeQuery();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    // executeQuery fires a full table change that rebuilds the columns, so widths and renderers
    // are set again.
    setColumnSizes();
    setColumnCells();
    // With no rows the paging controls are hidden and the bulk actions disabled, and the status
    // bar reports that nothing matched.
    if (shippingCompaniesModel.getRowCount() < 1) {
      shippingCompaniesModel.clear();
      shippingCompaniesModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
      emailShippingCompany.setEnabled(false);
      shippingCompanyLetter.setEnabled(false);
      addressLabel.setEnabled(false);
    }
    else {
      // Selects the first row and takes focus so Enter and the arrow keys work at once after a
      // search.
      shippingCompaniesTable.addRowSelectionInterval(0, 0);
      shippingCompaniesTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // Back is always disabled because a new search always starts at record 1.
      navigateBack.setEnabled(false);
      // Forward is enabled only when more than one page of matches exists; when the whole result
      // fits in one page the model has already set endOfRecords.
      if (shippingCompaniesModel.getEndOfRecords() == false)
        navigateForward.setEnabled(true);
      emailShippingCompany.setEnabled(true);
      shippingCompanyLetter.setEnabled(true);
      addressLabel.setEnabled(true);
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());  
    this.setCursor(Cursor.getDefaultCursor());  
    shippingCompaniesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());  
  }

/**
 *  Add a shippingCompany
 */
  public void add() {
    // An open cell editor is stopped first so its pending value is committed before the details
    // window takes over; each editor type is checked separately because they are cast to different
    // classes.
    if (shippingCompaniesTable.isEditing()) {
      // the cell editor might have to be stopped before the current cell can be edited
      if (shippingCompaniesTable.getCellEditor() instanceof DefaultCellEditor)
        ( (DefaultCellEditor) shippingCompaniesTable.getCellEditor()).stopCellEditing();
      if (shippingCompaniesTable.getCellEditor() instanceof MultiLineCellEditor)
        ( (MultiLineCellEditor) shippingCompaniesTable.getCellEditor()).stopCellEditing();
    }

    // Open the shippingCompany details window in add mode
    ShippingCompanyDetails shippingCompanyDetails = new ShippingCompanyDetails(this);
    // The details window is opened in add mode and later reports the saved company through
    // shippingCompanyAdded.
    shippingCompanyDetails.add();
}

/**
* Edit cell when added row
*/
private void editCell(final int row, final int column) {
  // Deferred with invokeLater so it runs after the pending table-change events, which would
  // otherwise clear the selection and cancel the edit.
  EventQueue.invokeLater(new Runnable() {
    public void run() {
      shippingCompaniesTable.clearSelection();
      shippingCompaniesTable.addRowSelectionInterval(row, row);
      shippingCompaniesTable.editCellAt(row, column);
      shippingCompaniesTable.requestFocus();
      // The editor component is focused directly so typed keys go into the cell and not to the
      // table.
      DefaultCellEditor editor = (DefaultCellEditor)shippingCompaniesTable.getCellEditor(row, column);
      Component editorComponent = editor.getComponent();
      editorComponent.requestFocus();
    }
  });
}

  public void save() throws Exception {
  }

/**
 *  Delete the selected shippingCompanies
 */
  public void delete() throws Exception {
    int[] selectRows;

    // Stops any cell edit first so that deleting a row cannot leave an editor attached to a row
    // that no longer exists.
    if (shippingCompaniesTable.isEditing()) {
      // the cell editor might have to be stopped before the current cell can be edited
      if (shippingCompaniesTable.getCellEditor() instanceof DefaultCellEditor)
        ( (DefaultCellEditor) shippingCompaniesTable.getCellEditor()).stopCellEditing();
      if (shippingCompaniesTable.getCellEditor() instanceof MultiLineCellEditor)
        ( (MultiLineCellEditor) shippingCompaniesTable.getCellEditor()).stopCellEditing();
    }

    int rowId = 0;
    if (shippingCompaniesTable.getSelectedRowCount() > 0) {
      rowId = shippingCompaniesTable.getSelectedRow();
      selectRows = shippingCompaniesTable.getSelectedRows();

    // Rows are deleted from the highest index down so earlier removals do not shift the rows still
    // to be deleted; with rows 2 and 5 selected, 5 goes first and 2 still points at the right
    // company.
    for (int i = shippingCompaniesTable.getSelectedRowCount() -1; i >= 0; i--) {
        rowId = selectRows[i];

        try {
          // A failure while deleting stops the loop and is passed on, so rows deleted before it
          // stay deleted.
          shippingCompaniesModel.deleteRow(rowId);
        }
        catch (Exception e) {
          throw e;
        }

        // After each deletion the row above the deleted one is selected, or row 0 when the first
        // row was deleted.
        if (shippingCompaniesModel.getRowCount() > 0) {

          shippingCompaniesTable.clearSelection();
          if (rowId == 0)
            shippingCompaniesTable.addRowSelectionInterval(0, 0);
          else
            shippingCompaniesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          emailShippingCompany.setEnabled(true);
          shippingCompanyLetter.setEnabled(true);
          addressLabel.setEnabled(true);
        }
        else {
          // Once the grid is empty the bulk actions are disabled, because
          // getSelectedShippingCompanies would otherwise still run the search query.
          emailShippingCompany.setEnabled(false);
          shippingCompanyLetter.setEnabled(false);
          addressLabel.setEnabled(false);
        }
      }
    }
    else
      throw new Exception("No Row Selected");
  }

/**
 *  Check to see if the Shipping Company grid has been modified 
 */
  public boolean modified() {
    return false;
  }

/**
 *  Handle the Shipping Company details window being closed
 *  This gives the focus back to this panel
 */
  public void dialogClosed() {
    // Returns keyboard focus to the grid panel after the details window closes.
    requestFocus();
  }

  public void refreshRows() throws Exception {

  }

/**
 *  Standard AbstractTableModel interface implementation
 *  This extends the AbstractTableModel to handle access to the
 *  shippings database on an as-required basis
 */
  class ShippingCompaniesModel
      extends AbstractTableModel {

    /**
     * query and countQuery are rebuilt by every executeQuery call, and page moves reuse them as
     * they were last built.
     */
    String query;
    String countQuery;
    ResultSet resultSet;
    String[] columnNames = {
        "Name", "Address", "Contact Details"
    };

    /**
     * rows holds the three display strings per row, and keys holds a one-element vector with the
     * company ID as a Long at the same index.
     */
    Vector<Vector<Object>> rows = new Vector();
    Vector<Vector<Object>> keys = new Vector();

    /**
     * Paging state uses 1-based record numbers: firstRecordSetRow and lastRecordSetRow bound the
     * shown block, numCurrentSetRows is its size, and numRecordSetRows is the block size of 200.
     */
    boolean endOfRecords = false;
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    int numRecordSetRows = 200;

    public ShippingCompaniesModel() {
    }

    /**
     *  This method is called from shippingCompanySearch.
     *  The query statement is set and the first set of records are loaded from the database.
     */
    public void executeQuery() throws Exception {
      // The grid query also fetches telephone, fax and email, which loadRecordSet merges into the
      // contact details column.
      query =
          " select tblShippingCompany.ID,\t " +
          "    tblShippingCompany.Name,        " +
          "    tblAddress.Line1,        " +
          "    tblAddress.Line2,        " +
          "    tblAddress.Line3,        " +
          "    tblAddress.Town,        " +
          "    tblAddress.County,        " +
          "    tblAddress.Postcode,        " +
          "    tblAddress.Country,\t     " +
          "    tblShippingCompany.Telephone,\t     " +
          "    tblShippingCompany.Fax,\t     " +
          "    tblShippingCompany.EmailAddress " +
          " from   tblShippingCompany " +
          " left join tblAddress on " +
          "     tblAddress.ID = tblShippingCompany.AddressID";
      // The count query uses the same join and filter but no ordering, so its total matches the
      // number of rows the data query can return.
      countQuery =
          " select count(*) " +
          " from   tblShippingCompany " +
          " left join tblAddress on " +
          "     tblAddress.ID = tblShippingCompany.AddressID";
      // Both queries get the same where clause so the "[of N]" total in the label agrees with the
      // pages shown.
      if (whereClause != null) {
        query += whereClause;
        countQuery += whereClause;
      }
      if (sortColumn == 0) {
        query += " order by tblShippingCompany.Name " + sortDirection;
      }
      if (sortColumn == 1) {
        query += " order by tblAddress.Line1 " + sortDirection;
      }

      // Determine the total number of matching shippings so that the current record set details can be displayed

      try {
        // A failed count is reported but does not stop loading, so the label then shows the
        // previous total.
        getNumRecords();
      }
      catch(Exception ex) {
      	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // Resetting to the start makes nextRecordSet skip nothing and load records 1 to 200.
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

    /**
     *  Get the total number of matching shippings
     *  This value is displayed with each set of shippings 
     */
    public void getNumRecords() throws Exception {
      try {
        // The outer resultSet field is reused for the count; it is closed before nextRecordSet
        // opens the data query on the same statement.
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next())
          numRecords = resultSet.getInt(1);
        resultSet.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    /**
     *  Save any modified details
     *  Load the next set of shippings from the database
     */
    public void nextRecordSet() throws Exception {
      // Returns without change at the end, so the forward button cannot run past the last record.
      if (endOfRecords)
        return;
      // Pending edits are saved first; if saving is refused the current page stays as it is.
      if (!Params.navigation.saveModifications())
        return;

      // Fresh vectors replace the old page before loading, so a partially failed load leaves only
      // the rows read so far.
      rows = new Vector();
      keys = new Vector();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // bypass the rows required to show the next set
      if (lastRecordSetRow > 0) {
        // Skips the rows already shown by advancing the cursor lastRecordSetRow times; after page
        // 1 (records 1 to 200) the loop leaves firstRecordSetRow at 201, and loading then adds 201
        // to 400.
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

      // The data result set is closed after each page because every page move runs the query again
      // from the start.
      resultSet.close();
    }

    /**
     *  Save any modified details
     *  Load the previous set of shippings from the database
     */
    public void previousRecordSet() throws Exception {
      // Nothing comes before record 1, so the call is ignored on the first page.
      if (firstRecordSetRow == 1)
        return;
      if (!Params.navigation.saveModifications())
        return;

      rows = new Vector();
      keys = new Vector();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // bypass the rows required to show the previous set
      if (firstRecordSetRow > 1) {
        // Leaving the last page means more records follow, so endOfRecords is cleared before the
        // reload.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // Skips to the start of the previous page: last minus the current page size minus one full
        // page. With 450 records and 401 to 450 shown, 450 - (50 + 200) = 200 rows are skipped,
        // and records 201 to 400 are loaded.
        while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
          resultSet.next();
          firstRecordSetRow++;
        }
        // lastRecordSetRow is moved back to the end of the skipped rows because loadRecordSet adds
        // one to it for each row it loads.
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

    /**
     *  Load a set of shippings
     */
    private void loadRecordSet() throws Exception {
      // Reads up to numRecordSetRows rows from the result set's current position, adding one to
      // lastRecordSetRow per row, so the caller must have positioned the cursor first.
      numCurrentSetRows = 0;

      for (int row = 0; row < numRecordSetRows; row++) {
        // A short page sets endOfRecords as soon as the cursor runs out.
        if (!resultSet.next()) {
          endOfRecords = true;
          break;
        }
        long ID = resultSet.getLong(1);
        String shippingCompanyName = resultSet.getString(2);
        String addressLine1 = resultSet.getString(3);
        String addressLine2 = resultSet.getString(4);
        String addressLine3 = resultSet.getString(5);
        String addressTown = resultSet.getString(6);
        String addressCounty = resultSet.getString(7);
        String addressPostcode = resultSet.getString(8);
        String addressCountry = resultSet.getString(9);
        String phoneNumber = resultSet.getString(10);
        String faxNumber = resultSet.getString(11);
        String emailAddress = resultSet.getString(12);

        // A null name becomes an empty string so the name cell always holds text.
        if (shippingCompanyName != null)
          shippingCompanyName = shippingCompanyName.trim();
        else
          shippingCompanyName = "";

        if (addressLine1 != null && !addressLine1.equals(""))
          addressLine1 = addressLine1.trim();
        if (addressLine2 != null && !addressLine2.equals(""))
          addressLine2 = addressLine2.trim();
        if (addressLine3 != null && !addressLine3.equals(""))
          addressLine3 = addressLine3.trim();
        if (addressTown != null && !addressTown.equals(""))
          addressTown = addressTown.trim();
        if (addressCounty != null && !addressCounty.equals(""))
          addressCounty = addressCounty.trim();
        if (addressPostcode != null && !addressPostcode.equals(""))
          addressPostcode = addressPostcode.trim();
        if (addressCountry != null && !addressCountry.equals(""))
          addressCountry = addressCountry.trim();
        if (phoneNumber != null)
          phoneNumber = phoneNumber.trim();
        if (faxNumber != null)
          faxNumber = faxNumber.trim();
        if (emailAddress != null)
          emailAddress = emailAddress.trim();

        // Unlike getSelectedShippingCompanies, the address lines are passed without leading
        // newlines.
        String address = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

        // Only the present items are joined, with a newline between each; a company with only
        // phone and email gets "Phone: X\nEmail:   Y" and no fax line.
        String contactDetails = "";

        if (phoneNumber != null && !phoneNumber.equals("")) {
          if (!contactDetails.equals(""))
            contactDetails += "\n";
          contactDetails += "Phone: " + phoneNumber;
        }
        if (faxNumber != null && !faxNumber.equals("")) {
          if (!contactDetails.equals(""))
            contactDetails += "\n";
          contactDetails += "Fax:       " + faxNumber;
        }
        if (emailAddress != null && !emailAddress.equals("")) {
          if (!contactDetails.equals(""))
            contactDetails += "\n";
          contactDetails += "Email:   " + emailAddress;
        }

        // The visible row has exactly three cells, in the column order given by columnNames.
        Vector<Object> newRow = new Vector();
        newRow.addElement(shippingCompanyName);
        newRow.addElement(address);
        newRow.addElement(contactDetails);

        rows.addElement(newRow);

        // The company ID goes into the parallel key vector at the same index, so
        // getKeyValueAt(row, 0) matches the visible row.
        Vector<Object> newKey = new Vector();
        newKey.addElement(new Long(ID));
        keys.addElement(newKey);

        numCurrentSetRows++;
        lastRecordSetRow++;
      }
      // After a full page one more row is read; if none exists the end is reached, which stops
      // forward from offering an empty page when the total is an exact multiple of 200.
      if (!endOfRecords && !resultSet.next()) {
        endOfRecords = true;
      }

      try {
        // A null event makes JTable treat this as a structure change, clearing the selection and
        // rebuilding the columns, which is why the panel re-applies widths and renderers
        // afterwards.
        fireTableChanged(null); // Tell the listeners a new table has arrived.
      }
      catch(Exception e) {}
      
      // Shows the 1-based range and total, for example "Records 201 to 400 [of 450]".
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }

    /**
     *  Clear the view
     */
    public void clear() {
      // Only the data vectors are replaced; the paging counters keep their values until the next
      // executeQuery.
      rows = new Vector();
      keys = new Vector();

	  try {
      	fireTableChanged(null); // Tell the listeners a new table has arrived.
      }
      catch(Exception e) {};
    }

    /**
     *  Add a row
     */
    public void addRow(int rowId) {
      // The new row holds three nulls and a null key until shippingCompanyAdded fills them in.
      Vector<Object> newRow = new Vector();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
        
      // Rows after rowId move down one place in both vectors, keeping the data and keys aligned.
      rows.insertElementAt(newRow, rowId);

      Vector<Object> newKey = new Vector();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

	  try {
      	fireTableChanged(null); // Tell the listeners a new table has arrived.
      }
      catch(Exception e) {};
    }

    /**
     *  Delete a row
     */
    public void deleteRow(int rowId) throws Exception {
      long shippingCompanyID;

      try {
        // Only a row whose ID still exists in tblShippingCompany is deleted from the database, and
        // only then are the paging counters reduced; a row with a null key is just removed from
        // the grid.
        if (checkDBRow(rowId)) {
          shippingCompanyID = ( (Long) getKeyValueAt(rowId, 0)).longValue();
            // remove shippingCompany from database
          try {
            ShippingCompany.deleteShippingCompany(shippingCompanyID);
            }
          catch(Exception ex) {
          	throw ex;
            }
          lastRecordSetRow--;
          numCurrentSetRows--;
          numRecords--;
        }
      }
      catch (Exception e) {
        throw e;
      }
      // The data row and key are removed at the same index so the two vectors stay aligned, and
      // the row-deleted event lets the table remove the row without rebuilding its columns.
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     *  Check whether a shippingCompany exists on the database
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;

      // A null key marks a row added to the grid but not yet given an ID, which therefore counts
      // as absent from the database.
      if (getKeyValueAt(rowId, 0) != null) {
        long shippingCompanyID = ( (Long) getKeyValueAt(rowId, 0)).longValue();
        // check if the shippingCompany exists on the database
        try {
          // Selecting a constant is enough, because only whether a row comes back matters.
          String query = " select 0 from   tblShippingCompany where  ID = " + shippingCompanyID;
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

    /**
     *  Table Model methods
     */
    public int getFirstRecordSetRow() {
      return firstRecordSetRow;
    }


    public int getLastRecordSetRow() {
      return lastRecordSetRow;
    }

    public int getNumCurrentSetRows() {
      return numCurrentSetRows;
    }


    /**
     * Returns numRecords, the total from the count query, which the page label shows after "of".
     */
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
      if (columnNames[column] != null) {
        return columnNames[column];
      }
      else {
        return "";
      }
    }


    public Class getColumnClass(int column) {
      if (column == 0) {
        return String.class;
      }
      if (column == 1) {
        return String.class;
      }
      if (column == 2) {
        return String.class;
      }
      return Object.class;
    }


    /**
     * Every cell reports editable so clicks and keys reach the column editors, whose listeners
     * open the details window.
     */
    public boolean isCellEditable(int row, int column) {
      return true;
    }


    /**
     * Reads the hidden company ID; keys rows hold one element, so aColumn must be 0.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = (Vector) keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }


    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = (Vector) rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }


    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = (Vector) keys.elementAt(row);
      keyRow.setElementAt(value, column);
	}


    /**
     * Changes only the in-memory row and fires a single-cell update, so the table repaints that
     * cell without rebuilding its columns.
     */
    public void setValueAt(Object value, int row, int column) {
      Vector<Object> dataRow = (Vector) rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }
  }


/**
 * Holds one shipping company as prepared by getSelectedShippingCompanies for the email, letter and
 * label actions; contactID is 0 when no contact was matched.
 */
class SelectedShippingCompany {
	private long shippingCompanyID;
	private long addressID;
	private long contactID;
	private String shippingCompanyName;
	private String shippingCompanyAddress;
	private String shippingCompanyEmailAddress;
	
	SelectedShippingCompany() {}
	
	/**
	 * The name may already hold a contact name line above the company name, and the email may be
	 * the contact's in place of the company's.
	 */
	SelectedShippingCompany(long shippingCompanyID, long addressID, long contactID, 
						String shippingCompanyName, String shippingCompanyAddress, 
						String shippingCompanyEmailAddress) {
		this.shippingCompanyID = shippingCompanyID;
		this.addressID = addressID;
		this.contactID = contactID;
		this.shippingCompanyName = shippingCompanyName;
		this.shippingCompanyAddress = shippingCompanyAddress;
		this.shippingCompanyEmailAddress = shippingCompanyEmailAddress;				
	}
	
	public long getShippingCompanyID() {
		return shippingCompanyID;
	}

	public long getAddressID() {
		return addressID;
	}

	public long getContactID() {
		return contactID;
	}

	public String getShippingCompanyName() {
		return shippingCompanyName;
	}

	public String getShippingCompanyAddress() {
		return shippingCompanyAddress;
	}

	public String getShippingCompanyEmailAddress() {
		return shippingCompanyEmailAddress;
	}
}    
}
