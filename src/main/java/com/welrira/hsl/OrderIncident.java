package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// Order incident panel class

//------------------------------------------------------------------------------

class OrderIncident extends JPanel {	// Panel

  // Order types
  public static final byte orderType_PURCHASE = 0;
  public static final byte orderType_POS_PURCHASE = 1;
  public static final byte orderType_RAW_MATERIAL_PURCHASE = 2;
  public static final byte orderType_SALES = 3;
  public static final byte orderType_COMPLAINT_COLLECTION = 4;
  public static final byte orderType_RETURN = 5;
  public static final byte orderType_PORTERAGE_SALES = 6;

   // Parent object
  private Object parent;
  private JFrame parentFrame;

  // Data model
  private byte orderType;
  private long orderID;

  private OrderIncidentModel orderIncidentModel = new OrderIncidentModel();
  private JTable	orderIncidentTable = new JTable(orderIncidentModel);
  private JScrollPane	orderIncidentTableScrollPane = new JScrollPane(orderIncidentTable);

  // Record navigation
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();

  // Sorting columns
  private int sortColumn = 1;
  private String sortDirection = "asc";

  // Additional controls
  private KeyEvent lastKeyEvent;
  private int selectedRow = 0;
  private int previousSelectedRow = 0;

  //----------------------------------------------------------------------------

  // Constructor
  OrderIncident(Object parent, JFrame parentFrame, byte orderType) {

    // get parameters
    this.parent = parent;
    this.parentFrame = parentFrame;
    this.orderType = orderType;

    // create sub panels
    resultsTable();
	JPanel navPanel = setupNavigationPanel();

    // setup layout
    setLayout(new BorderLayout(0, 0));

    // add sub panels
	add(orderIncidentTableScrollPane, BorderLayout.CENTER);
	add(navPanel, BorderLayout.SOUTH);
  }

  //----------------------------------------------------------------------------

  // Create the results table
  private void resultsTable() {

	// Show vertical and horizontal scrollbars as necessary
	orderIncidentTable.setPreferredScrollableViewportSize(new Dimension(300, 50));

	// Set the column widths and layout
	setColumnSizes();
	setColumnCells();

    // Set other attributes
    orderIncidentTable.setShowHorizontalLines(false);
    // Rows are twice the default height so the multi-line summary can show two lines.
    orderIncidentTable.setRowHeight(orderIncidentTable.getRowHeight() * 2);
    orderIncidentTable.setFont(orderIncidentTable.getFont().deriveFont(11.0f));

    // Single click sort events
	JTableHeader th = orderIncidentTable.getTableHeader();
	th.addMouseListener(new MouseAdapter() {
	  public void mouseClicked(MouseEvent e) {
		TableColumnModel columnModel = orderIncidentTable.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = orderIncidentTable.convertColumnIndexToModel(viewColumn);
		if (e.getClickCount() == 1 && column != -1) {

		  // Toggle the sort direction and reset
		  if (column == sortColumn) {
			if (sortDirection.equals("asc"))
			  sortDirection = "desc";
			else
			  sortDirection = "asc";
		  } else {
			sortDirection = "asc";
		  }

		  // set the new sort column
		  sortColumn = column;

		// Reexecute the query
		  find();
		}
	  }
	});

    // Selection event, catch arrow down or up
    orderIncidentTable.getSelectionModel().addListSelectionListener
      (new ListSelectionListener() {
      // The previous selection is kept because Enter moves the selection down one row before
      // keyTyped fires. The detail shown on Enter is therefore the row that was selected before
      // the key was pressed.
      public void valueChanged(ListSelectionEvent e) {
        previousSelectedRow = selectedRow;
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });

    // Doubleclick display event
    orderIncidentTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            orderIncidentDetail(selectedRow);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    // Keypress display event
    orderIncidentTable.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          try {
            // This uses previousSelectedRow, not selectedRow, because the Enter key has already
            // moved the selection.
            orderIncidentDetail(previousSelectedRow);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

  }

  //----------------------------------------------------------------------------

  // Navigation panel
  private JPanel setupNavigationPanel() {

    // Create and assign action listeners to the navigation buttons
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    // Create record label attributes
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    // Load the previous group of records
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          orderIncidentModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          // The first row of the new page is selected so that double click and Enter have a
          // target.
          orderIncidentTable.addRowSelectionInterval(0, 0);
          orderIncidentTable.requestFocus();
          // Back is available only when the page does not start at record 1.
          if (orderIncidentModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (orderIncidentModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Load the next group of records
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          orderIncidentModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          orderIncidentTable.addRowSelectionInterval(0, 0);
          orderIncidentTable.requestFocus();
          if (orderIncidentModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (orderIncidentModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Create a panel to display the records label
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout( new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);

    // Create a panel to display the forward/back record buttons
    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout( new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    // Create a panel to display navigation buttons
    JPanel navPanel = new JPanel();
    navPanel.setLayout( new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
	return navPanel;
  }

  //----------------------------------------------------------------------------

  // Set the column widths
  private void setColumnSizes() {

    // Set the column widths
	TableColumn column = null;
	// These column indices assume the model's fixed five-column order: number, date, summary,
	// logistics, accounts.
	column = orderIncidentTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(30);
	column = orderIncidentTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(80);
	column = orderIncidentTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(140);
	column = orderIncidentTable.getColumnModel().getColumn(3);
	column.setPreferredWidth(25);
	column = orderIncidentTable.getColumnModel().getColumn(4);
	column.setPreferredWidth(25);
  }

  //--------------------------------------------------------------------------

  // Set the column cells
  private void setColumnCells() {

    // Set header ToolTip
    String title = "Order Incidents";
    if (orderType == orderType_COMPLAINT_COLLECTION)
      title = "Collection Incidents";
    else if (orderType == orderType_RETURN)
      title = "Return Incidents";
    // The header renderer is shared by all columns, so its tooltip shows the panel title rather
    // than a column name. Its settings apply only if it is a DefaultTableCellRenderer.
    TableCellRenderer headerRenderer = orderIncidentTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText(title);
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    // Incident number
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Incident number");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
	orderIncidentTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    // Incident date
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Incident date");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
	orderIncidentTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    // Incident summary
    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Incident summary");
	orderIncidentTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
    MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Incident Summary", false, false);
    editor.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            orderIncidentTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            orderIncidentDetail(selectedRow);
            orderIncidentTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    // Keypress display event
   editor.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          try {
            orderIncidentTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            orderIncidentDetail(previousSelectedRow);
            orderIncidentTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    orderIncidentTable.getColumnModel().getColumn(2).setCellEditor(editor);

    // Incident closed logistics
    CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
    checBoxRenderer.setToolTipText("Incident closed - logistics");
    orderIncidentTable.getColumnModel().getColumn(3).setCellRenderer(checBoxRenderer);

    // Incident closed accounts
    checBoxRenderer = new CheckBoxRenderer();
    checBoxRenderer.setToolTipText("Incident closed - accounts");
    orderIncidentTable.getColumnModel().getColumn(4).setCellRenderer(checBoxRenderer);
  }

  //----------------------------------------------------------------------------

  // Scroll the table so that the selected row appears at the top of the screen
  private void scrollRowToVisible(int row) {
    JViewport viewport = orderIncidentTableScrollPane.getViewport();
    // Moving the viewport to the row's top-left corner places that row at the top of the visible
    // area.
    Rectangle rect = orderIncidentTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  //----------------------------------------------------------------------------

  // Edit the row in the table
  private void editCell(final int row, final int column) {

    EventQueue.invokeLater(new Runnable() {
      public void run() {
        orderIncidentTable.clearSelection();
        orderIncidentTable.addRowSelectionInterval(row, row);
        orderIncidentTable.editCellAt(row, column);
        // The cast assumes the editor for this cell is a DefaultCellEditor. This runs later on the
        // event queue so the selection and edit start after the current event has been handled.
        orderIncidentTable.requestFocus();
        ((DefaultCellEditor)orderIncidentTable.getCellEditor(row, column)).
          getComponent().requestFocus();
      }
    });
  }

  //----------------------------------------------------------------------------

  private void orderIncidentDetail(int rowID) throws Exception {

    // if no row is selected default to the first record
    if (rowID < 0) {
      // A negative rowID means no selection (getMinSelectionIndex returns -1). The first row is
      // used instead, which still fails if the table is empty.
      rowID = 0;
    }

    // Get the requested order incident ID
    long incidentID;
    // The incident ID is taken from the key vector, not the displayed cell, so a changed display
    // value does not change which record is opened.
    incidentID = ((Long)orderIncidentModel.
      getKeyValueAt(rowID, 0)).longValue();

    // Create the order incident detail object
    try {
      OrderIncidentDetails orderIncidentDetails =
	new OrderIncidentDetails(this, parentFrame, orderType, orderID);
      orderIncidentDetails.find(rowID, incidentID);
    } catch (Exception e) {
      throw e;
    }
  }

  //----------------------------------------------------------------------------

  public void orderIncidentAdded(Long incidentID, String incidentDate,
    String incidentSummary, Boolean incidentClosedLogistics,
	Boolean incidentClosedAccounts) throws Exception {

    // Commit the transaction
    try {
      // The commit covers work done by the detail dialog before this callback. A failed commit
      // rolls back and is reported, but the row is still added to the table below.
      Params.db.commit();
    } catch (Exception ce) {
      try	{ Params.db.rollback(); }
      catch (SQLException e) {}
      JOptionPane.showMessageDialog(parentFrame, "Could not commit the " +
	"transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

	// Where there is an existing selection, insert the new row
	// after the selected row.	Otherwise add at the top of the table
	int rowId = 0;
	// The new row goes just after the current selection, or at the top when nothing is selected.
	// With row 3 selected, it is inserted at index 4.
	if (orderIncidentTable.getSelectedRowCount() > 0) {

	  // Get the selected row, and add after the selected row
	  rowId = orderIncidentTable.getSelectedRow();
	  ++rowId;
	}

    // Add to the table model at the required position
	orderIncidentModel.addRow(rowId);

    // Set up the table layout and column cells
	setColumnSizes();
	setColumnCells();

    // Set the order incident ID and key
    orderIncidentModel.setKeyValueAt(new Long(incidentID.longValue()), rowId, 0);
    orderIncidentModel.setValueAt(new Long(incidentID.longValue()), rowId, 0);
    orderIncidentModel.setValueAt(incidentDate, rowId, 1);
    orderIncidentModel.setValueAt(incidentSummary, rowId, 2);
    orderIncidentModel.setValueAt(incidentClosedLogistics, rowId, 3);
    orderIncidentModel.setValueAt(incidentClosedAccounts, rowId, 4);

	// Change the selected row in the table
	orderIncidentTable.addRowSelectionInterval(rowId, rowId);
	scrollRowToVisible(rowId);
  }

  //----------------------------------------------------------------------------

  public void orderIncidentSaved(Integer rowId, Long incidentID,
    String incidentDate, String incidentSummary, Boolean incidentClosedLogistics,
	Boolean incidentClosedAccounts) throws Exception {

    // Commit the transaction
    try {
      Params.db.commit();
    } catch (Exception ce) {
      try	{ Params.db.rollback(); }
      catch (SQLException e) {}
      JOptionPane.showMessageDialog(parentFrame, "Could not commit the " +
	"transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // Update the row in the table
    try {
      // rowId is the row index that was handed to the detail view by find. It must still point to
      // the same row, or the wrong row is overwritten.
      orderIncidentModel.setValueAt(new Long(incidentID.longValue()), rowId, 0);
      orderIncidentModel.setValueAt(incidentDate, rowId, 1);
      orderIncidentModel.setValueAt(incidentSummary, rowId, 2);
      orderIncidentModel.setValueAt(incidentClosedLogistics, rowId, 3);
      orderIncidentModel.setValueAt(incidentClosedAccounts, rowId, 4);
    } catch (Exception e) {
      // The wait cursor on the parent frame is reset before the error is passed on.
      parentFrame.setCursor(Cursor.getDefaultCursor());
      throw e;
    }
  }

  //----------------------------------------------------------------------------

  // Initialise the order incidents (nothing to do)
  public void init() {

  }

  //----------------------------------------------------------------------------

  // Clear the order incidents
  public void clear() {

    // Clearing sets orderID back to 0. A later find with no new ID would then search for order 0.
    orderID = 0;
    orderIncidentModel.clear();

    // Set up the table layout and column cells
	setColumnSizes();
	setColumnCells();

	// Hide the forward/back buttons
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);

  }

  //----------------------------------------------------------------------------

  // Populate the table
  public void find(long orderID) {

	// Retrieve the order ID
	this.orderID = orderID;
  	find();
  }

  //----------------------------------------------------------------------------

  // Populate the table
  private void find() {

	// Execute the query
	try {
	  orderIncidentModel.executeQuery();
	} catch (Exception e) {
	  JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

    // Set up the table layout and column cells
	setColumnSizes();
	setColumnCells();

	// If no records found, clear the table
	if (orderIncidentModel.getRowCount() < 1) {
	  // The model is cleared again here even though it has no rows, so the column setup runs on an
	  // empty table.
	  orderIncidentModel.clear();

	  // Set up the table layout and column cells
	  orderIncidentModel.clear();
	  setColumnSizes();
	  setColumnCells();

	  // Hide the forward/back buttons
	  navigateBack.setVisible(false);
	  navigateForward.setVisible(false);
	  navigateLabel.setVisible(false);

	} else {

	  // Move the cursor to the first row
	  orderIncidentTable.addRowSelectionInterval(0, 0);
	  orderIncidentTable.requestFocus();

	  // Show the forward/back buttons
	  navigateBack.setVisible(true);
	  navigateForward.setVisible(true);
	  navigateLabel.setVisible(true);
	  // Back starts disabled because a fresh query always begins on the first page.
	  navigateBack.setEnabled(false);
	  navigateForward.setEnabled(!orderIncidentModel.getEndOfRecords());
	}
  }

  //----------------------------------------------------------------------------

  // Add a new order incident
  public void add(long orderID) {

    // Retrieve the order ID
    this.orderID = orderID;

    // Open the order incident detail to add the new row
    OrderIncidentDetails orderIncidentDetails =
      new OrderIncidentDetails(this, parentFrame, orderType, this.orderID);
    orderIncidentDetails.add();
  }

  //----------------------------------------------------------------------------

  // Delete selected row(s)
  public void delete() throws Exception {

    // Confirm before deleting
    int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the " +
      "selected record(s)", "Delete", JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE);

    // Exit if did not confirm deletion
    if (option != JOptionPane.YES_OPTION)
      return;

    // Proceed with the deletion
    int rowId = 0;
    if (orderIncidentTable.getSelectedRowCount() > 0) {

      // Delete the selected row(s) in reverse order
      rowId = orderIncidentTable.getSelectedRow();
      int[] selectRows = orderIncidentTable.getSelectedRows();
      // Rows are deleted from the highest index down, so deleting one row does not shift the
      // indices of the rows still waiting to be deleted.
      for (int i = orderIncidentTable.getSelectedRowCount() - 1; i >= 0; i--) {
		rowId = selectRows[i];
		try {
		  // Each deleteRow runs its own database deletes. If a later row fails, the exception
		  // leaves this method before commit, so the earlier deletes stay uncommitted.
		  orderIncidentModel.deleteRow(rowId);
		} catch (Exception e) {
		  throw e;
		}

		// Reselect the next row in the series
		if (orderIncidentModel.getRowCount() > 0) {
		  orderIncidentTable.clearSelection();
		  // After a delete, the row above is selected, or row 0 when the first row was removed.
		  if (rowId == 0)
			orderIncidentTable.addRowSelectionInterval(0, 0);
		  else
			orderIncidentTable.addRowSelectionInterval(rowId - 1, rowId - 1);
		}
      }

      // Commit the transaction
      try {
		// A single commit covers all rows deleted in this call.
		Params.db.commit();
      } catch (Exception ce) {
		try	{ Params.db.rollback(); }
		catch (SQLException e) {}
		JOptionPane.showMessageDialog(parentFrame, "Could not commit the " +
		  "transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    } else {
      throw new Exception ("No Row Selected");
    }
  }

  //----------------------------------------------------------------------------

  // Check for modified data (never reported as modified)
  public boolean modified() {
	return false;
  }

  //----------------------------------------------------------------------------

  // Get the number of rows in the table
  public int getRowCount() {
    return orderIncidentModel.getRowCount();
  }

  //----------------------------------------------------------------------------

  // AbstractTableModel for order incidents table
  class OrderIncidentModel extends AbstractTableModel {

	// Table components
	String query;
	String countQuery;
	ResultSet resultSet;
	public String[] columnNames = {
	  "<html><div align=\"center\"><small>No.</small></div></html>",
	  "<html><div align=\"center\"><small>Date</small></div></html>",
	  "<html><div align=\"center\"><small>Summary</small></div></html>",
	  "<html><div align=\"center\"><small>Log</small></div></html>",
	  "<html><div align=\"center\"><small>Acc</small></div></html>"};
	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	Vector<Integer> modifiedRows = new Vector<Integer>();

	// Record set variables
	boolean endOfRecords = false;
	int firstRecordSetRow = 1;
	int lastRecordSetRow = 0;
	int numRecords = 0;
	int numCurrentSetRows = 0;
	/**
	 * Page size: the most rows loaded into the table at one time.
	 */
	int numRecordSetRows = 500;

	// Constructor
	public OrderIncidentModel() {
	}

	//--------------------------------------------------------------------------

	// Select order incident details from database
	public void executeQuery() throws Exception {

		// Construct the query to select order incidents
		query = " select ID," +
				"        IncidentDate," +
				"\t IncidentSummary," +
				"\t IncidentClosedLogistics," +
				"\t IncidentClosedAccounts" +
			" from   tblOrderIncident";

		// The orderType picks the foreign key column that links incidents to their parent record.
		// An orderType that matches none of these adds no where clause, and the query then returns
		// every incident.
		if (orderType == orderType_PURCHASE) {
			query += " where\t PurchaseOrderID = " + orderID;
		} else if (orderType == orderType_POS_PURCHASE) {
			query += " where\t POSPurchaseOrderID = " + orderID;
		} else if (orderType == orderType_RAW_MATERIAL_PURCHASE) {
			query += " where\t RawMaterialPOID = " + orderID;
		} else if (orderType == orderType_SALES) {
			query += " where\t SalesOrderID = " + orderID;
		} else if (orderType == orderType_COMPLAINT_COLLECTION) {
			query += " where\t ComplaintID = " + orderID;
		} else if (orderType == orderType_RETURN) {
			query += " where\t ReturnID = " + orderID;
		} else if (orderType == orderType_PORTERAGE_SALES) {
			query += " where\t PorterageSalesOrderID = " + orderID;
		}

		// Construct the count query for total incidents
		countQuery = " select count(*) from   tblOrderIncident";

		// This filter must stay the same as the one on the row query, so the "of N" total matches
		// the rows that can be paged through.
		if (orderType == orderType_PURCHASE) {
			countQuery += " where\t PurchaseOrderID = " + orderID;
		} else if (orderType == orderType_POS_PURCHASE) {
			countQuery += " where\t POSPurchaseOrderID = " + orderID;
		} else if (orderType == orderType_RAW_MATERIAL_PURCHASE) {
			countQuery += " where\t RawMaterialPOID = " + orderID;
		} else if (orderType == orderType_SALES) {
			countQuery += " where\t SalesOrderID = " + orderID;
		} else if (orderType == orderType_COMPLAINT_COLLECTION) {
			countQuery += " where\t ComplaintID = " + orderID;
		} else if (orderType == orderType_RETURN) {
			countQuery += " where\t ReturnID = " + orderID;
		} else if (orderType == orderType_PORTERAGE_SALES) {
			countQuery += " where\t PorterageSalesOrderID = " + orderID;
		}

		// Only sort columns 0 to 4 add an order by clause. Any other value leaves the rows in the
		// order the database returns them.
		if (sortColumn == 0) {
			query += " order by ID " + sortDirection;
		}
		if (sortColumn == 1) {
			query += " order by IncidentDate " + sortDirection;
		}
		if (sortColumn == 2) {
			query += " order by IncidentSummary " + sortDirection;
		}
		if (sortColumn == 3) {
			query += " order by IncidentClosedLogistics " + sortDirection;
		}
		if (sortColumn == 4) {
			query += " order by IncidentClosedAccounts " + sortDirection;
		}

		// get the total number of records
		try {
			getNumRecords();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// The paging counters are reset before the first page is read, so a new sort or a new
		// order always starts again from row 1.
		firstRecordSetRow = 1;
		lastRecordSetRow = 0;
		endOfRecords = false;
		try {
			nextRecordSet();
		} catch (Exception e) {
			throw e;
		}
	}

	//--------------------------------------------------------------------------

	public void getNumRecords() throws Exception {
		try {
			resultSet = Params.db_statement.executeQuery(countQuery);
			if (resultSet.next()) {
				numRecords = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception (ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}
	}

	//--------------------------------------------------------------------------

	public void nextRecordSet() throws Exception {

		// Can't go past the last record
		if (endOfRecords)
		  return;

		// Clear the previous record set
		rows = new Vector();
		keys = new Vector();
		modifiedRows = new Vector();

		// Execute the appropriate query
		try {
		  resultSet = Params.db_statement.executeQuery(query);
		} catch (SQLException ex) {
		  throw new Exception (ex.getMessage() + " [" + ex.getSQLState() +
			"] Database error code:" + ex.getErrorCode());
		}
		if (lastRecordSetRow > 0) {
		  firstRecordSetRow = 1;
		  // Skips the rows already shown in earlier pages by stepping the cursor lastRecordSetRow
		  // times; firstRecordSetRow ends one past them. With 500 rows per page and
		  // lastRecordSetRow at 500, it skips 500 rows and the next page starts at row 501.
		  while (firstRecordSetRow <= lastRecordSetRow) {
			resultSet.next();
			++firstRecordSetRow;
		  }
		}

		// Load the records in the record set and close the result set
		try {
		  loadRecordSet();
		} catch (Exception e) {
		  throw e;
		}
		resultSet.close();
	}

	//--------------------------------------------------------------------------

	public void previousRecordSet() throws Exception {

		// Can't go before the first record
		if (firstRecordSetRow == 1)
		  return;

		// Clear the previous record set
		rows = new Vector();
		keys = new Vector();
		modifiedRows = new Vector();

		// Execute the appropriate query
		try {
		  resultSet = Params.db_statement.executeQuery(query);
		} catch (SQLException ex) {
		  throw new Exception (ex.getMessage() + " [" + ex.getSQLState() +
			"] Database error code:" + ex.getErrorCode());
		}
		if (firstRecordSetRow > 1) {
		  endOfRecords = false;
		  firstRecordSetRow = 1;
		  // Rewinds to the start of the previous page. lastRecordSetRow is lowered by the size of
		  // the current page plus one full page, so on rows 501 to 620 (120 rows) it skips 620 -
		  // (120 + 500) = 0 rows and reloads rows 1 to 500.
		  while (firstRecordSetRow <= (lastRecordSetRow -
			(numCurrentSetRows + numRecordSetRows))) {
			resultSet.next();
			++firstRecordSetRow;
		  }
		  // lastRecordSetRow must match the rows skipped before loadRecordSet runs, because
		  // loadRecordSet adds one to it for each row it reads.
		  lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
		}

		// Load the records in the record set and close the result set
		try {
		  loadRecordSet();
		} catch (Exception e) {
		  throw e;
		}
		resultSet.close();
	}

	//--------------------------------------------------------------------------

	// Load the records in the record set
	private void loadRecordSet() throws Exception {

	// Attributes for date fields
	LightDateField incidentDate = new LightDateField();
	incidentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

	// Create a vector to hold the row(s)
	Vector<Object> newRow;
	Vector<Object> newKey;

	// Obtain the record set
	numCurrentSetRows = 0;
	// Reads at most numRecordSetRows rows. endOfRecords is set when the result set runs out,
	// or after the loop when no row follows a full page of 500 rows.
	while (true) {

	  // Exit the loop if no more records
	  if (!resultSet.next()) {
		endOfRecords = true;
		break;
	  }

	  // Assign the result set values to local variables
	  long incidentID = resultSet.getLong(1);
	  incidentDate.setDate(resultSet.getDate(2));
	  String incidentSummary = resultSet.getString(3);
	  String closedLogistics = resultSet.getString(4);
	  String closedAccounts = resultSet.getString(5);

	  // A null summary is kept as null. Only non-null text is trimmed.
	  if (incidentSummary != null)
		incidentSummary = incidentSummary.trim();

	  boolean incidentClosedLogistics = false;
	  // A closed flag is true only for the exact string "T". Null or any other value counts as
	  // open.
	  if (closedLogistics != null && closedLogistics.equals("T")) {
		incidentClosedLogistics = true;
	  }
	  boolean incidentClosedAccounts = false;
	  if (closedAccounts != null && closedAccounts.equals("T")) {
		incidentClosedAccounts = true;
	  }

	  // Record the row
	  newRow = new Vector<Object>();
	  newRow.addElement(new Long(incidentID));
	  // The date is stored as text formatted by LightDateField. Sorting the date column is done by
	  // the database query, not by this text.
	  newRow.addElement(incidentDate.getText());
	  newRow.addElement(incidentSummary);
	  newRow.addElement(new Boolean(incidentClosedLogistics));
	  newRow.addElement(new Boolean(incidentClosedAccounts));
	  rows.addElement(newRow);
	  newKey = new Vector<Object>();
	  newKey.addElement(new Long(incidentID));
	  keys.addElement(newKey);
	  ++numCurrentSetRows;
	  // lastRecordSetRow counts rows across all pages read so far, not just this page. The paging
	  // arithmetic in nextRecordSet and previousRecordSet depends on this.
	  ++lastRecordSetRow;

	  // exit if at the end of the record set
	  if (numCurrentSetRows == numRecordSetRows) {
		break;
	  }
	}
	if (!endOfRecords && !resultSet.next()) {
	  endOfRecords = true;
	}

	// Refresh the table changes
	try {
	  // fireTableChanged(null) tells the table to rebuild everything. Column widths and renderers
	  // are set again by the callers after each load.
	  fireTableChanged(null);
	} catch (Exception e) {}

	// Update the first and last record counters
	navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
	  getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
	}

	//----------------------------------------------------------------------------

	// Clear the table
	public void clear() {

	  // Clear the table
	  rows = new Vector();
	  keys = new Vector();
	  modifiedRows = new Vector();

	  // Refresh the table changes
	  try {
		fireTableChanged(null);
	  } catch (Exception e) {}
	}

	//----------------------------------------------------------------------------

	// Add a new row into the table
	public void addRow(int rowId) {

	  // Increment the modified row numbers
	  for (int i = 0; i < modifiedRows.size(); i++) {
		int row = modifiedRows.elementAt(i).intValue();
		if (row >= rowId)
		  modifiedRows.setElementAt(new Integer(row + 1), i);
	  }

	  // Add the new row
	  Vector<Object> newRow = new Vector<Object>();
	  newRow.addElement(null);
	  newRow.addElement(null);
	  newRow.addElement(null);
	  newRow.addElement(new Boolean(false));
	  newRow.addElement(new Boolean(false));
	  // The new row starts with no ID, date or summary, and both closed flags false. The caller
	  // must then fill in the values and the key.
	  rows.insertElementAt(newRow, rowId);
	  Vector<Object> newKey = new Vector<Object>();
	  newKey.addElement(null);
	  keys.insertElementAt(newKey, rowId);

	  // Set the modified row
	  if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
		modifiedRows.addElement(new Integer(rowId));
	  }
	  try {
		fireTableChanged(null);
	  } catch (Exception e) {}
	}

	//----------------------------------------------------------------------------

	// Delete a row from the table
	public void deleteRow(int rowId) throws Exception {

	  // Delete the order incident and its items from the database
	  String delete = "";
	  try {
		long orderIncidentID = ((Long)getKeyValueAt(rowId, 0)).longValue();

        // order incident items
		delete = " delete from tblOrderIncidentItem where  OrderIncidentID = " +
		  orderIncidentID;
		Params.db_statement.executeUpdate(delete);

        // order incident
		delete = " delete from tblOrderIncident where  ID = " +
		  orderIncidentID;
		Params.db_statement.executeUpdate(delete);
		--lastRecordSetRow;
		--numCurrentSetRows;
		--numRecords;
	  } catch (SQLException ex) {
		throw new Exception (ex.getMessage() + " [" + ex.getSQLState() +
		  "] Database error code:" + ex.getErrorCode());
	  } catch (Exception e) {
		throw e;
	  }

	  // Reset the modified row numbers
	  if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
		modifiedRows.remove(new Integer(rowId));
	  for (int i = 0; i < modifiedRows.size(); i++) {
		int row = modifiedRows.elementAt(i).intValue();
		if (row > rowId)
		  modifiedRows.setElementAt(new Integer(row - 1), i);
	  }

	  // Reset the row and key information
	  rows.removeElementAt(rowId);
	  keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
	}

	//----------------------------------------------------------------------------

	// Get the first record set row
	public int getFirstRecordSetRow() {
	  return firstRecordSetRow;
	}

	//----------------------------------------------------------------------------

	// Get the last record set row
	public int getLastRecordSetRow() {
	  return lastRecordSetRow;
	}

	//----------------------------------------------------------------------------

	// Get the number of rows in the current record set
	public int getNumCurrentSetRows() {
	  return numCurrentSetRows;
	}

	//----------------------------------------------------------------------------

	// Get the total number of records
	public int getNumRecordSetRows() {
	  return numRecords;
	}

	//----------------------------------------------------------------------------

	public boolean getEndOfRecords() {
	  return endOfRecords;
	}

	//--------------------------------------------------------------------------

	// Get the number of columns
	public int getColumnCount() {
	  return columnNames.length;
	}

	//----------------------------------------------------------------------------

	// Get the number of rows
	public int getRowCount() {
	  return rows.size();
	}

	//----------------------------------------------------------------------------

	// Get the column name (header titles)
	public String getColumnName(int column) {
	  if (columnNames[column] != null) {
		return columnNames[column];
	  } else {
		return "";
	  }
	}

	//----------------------------------------------------------------------------

	// Get the column's base class
	public Class getColumnClass(int column) {
	  if (column == 0) {
		return Long.class;
	  } else if (column == 1) {
		return String.class;
      } else if (column == 2) {
		return String.class;
      } else if (column == 3) {
		return Boolean.class;
      } else if (column == 4) {
		return Boolean.class;
	  } else {
		return Object.class;
	  }
	}

	//----------------------------------------------------------------------------

	// Check for editable cells
	public boolean isCellEditable(int row, int column) {

	  // Allow the incident summary to be edited
	  if (column == 2) {
		return true;
	  } else {
		return false;
	  }
	}

	//----------------------------------------------------------------------------

	// Get the value of the cell at the specified coordinates
	public Object getValueAt(int aRow, int aColumn) {

	  // Get the details for the specified row
	  Vector<Object> row = rows.elementAt(aRow);

	  return row.elementAt(aColumn);
	}

	//----------------------------------------------------------------------------

	// Get the key value of the cell
	public Object getKeyValueAt(int aRow, int aColumn) {

	  // Get the details for the specified row
	  Vector<Object> key = keys.elementAt(aRow);

	  return key.elementAt(aColumn);
	}

	//----------------------------------------------------------------------------

	// Set the value of the cell at aColumn, aRow
	public void setValueAt(Object value, int row, int column) {

	  // Mark this row as modified
	  if (modifiedRows.indexOf(new Integer(row)) < 0) {
		modifiedRows.addElement(new Integer(row));
	  }

	  // Store the status of the cell
	  Vector<Object> dataRow = rows.elementAt(row);
	  dataRow.setElementAt(value, column);
	  fireTableCellUpdated(row, column);
	}

	//----------------------------------------------------------------------------

	// Set the key value of the cell at aColumn, aRow
	public void setKeyValueAt(Object value, int row, int column) {

	  // Store the status of the cell
	  Vector<Object> keyRow = keys.elementAt(row);
	  keyRow.setElementAt(value, column);
	}

	//----------------------------------------------------------------------------

	// Check for modifications to order incident details
	public boolean modified() {

	  if (modifiedRows.isEmpty()) {
		return false;
	  }
	  return true;
	}
  }
}
