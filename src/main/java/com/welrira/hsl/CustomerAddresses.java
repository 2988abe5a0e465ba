package com.welrira.hsl;

import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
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
 * Panel listing one customer's other addresses in a paged table, with header-click sorting, add,
 * edit and delete. Edits stay in the model until save(); delete() commits on its own.
 */
class CustomerAddresses extends JPanel {
private Object parent;
private JFrame parentFrame;
private long customerID;
private AddressesModel addressesModel = new AddressesModel();
private JTable addressesTable = new JTable(addressesModel);
private JScrollPane addressesTableScrollPane = new JScrollPane(addressesTable);
private JButton navigateBack, navigateForward;
private JLabel navigateLabel = new JLabel();
private int sortColumn = 0;
private String sortDirection = "asc";
private int selectedRow = 0;
private int previousSelectedRow = 0;
private KeyEvent lastKeyEvent;
private OtherAddress otherAddress;
/**
   
   Creates a new instance of CustomerAddresses
   @param parent The parent window
   @param parentFrame The parent window frame
   
 */
CustomerAddresses(Object parent, JFrame parentFrame) {
	this.parent = parent;
	this.parentFrame = parentFrame;
//	Set results panel at top of window
	resultsTable();
//	Navigation panel at bottom of window
	JPanel navigationPanel = setupNavigationPanel();
//	Setup the window layout
	setLayout(new BorderLayout(0, 5));
	add(addressesTableScrollPane, BorderLayout.CENTER);
	add(navigationPanel, BorderLayout.SOUTH);
	setBorder(new EmptyBorder(5, 5, 5, 5));
} // CustomerAddresses

private void resultsTable() {
//	Set table properties
	addressesTable.setPreferredScrollableViewportSize(new Dimension(400, 250));
//	Set column widths
	setColumnSizes();
//	Set column cells renderers and editors
	setColumnCells();
//	Disable the horizontal lines on the table grid
	addressesTable.setShowHorizontalLines(false);
//	Increase the row height
	addressesTable.setRowHeight(addressesTable.getRowHeight() * 3);
//	Add mouse listener to header to sort on rows
	JTableHeader th = addressesTable.getTableHeader();
	th.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			TableColumnModel columnModel = addressesTable.getColumnModel();
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = addressesTable.convertColumnIndexToModel(viewColumn);
			// getColumnIndexAtX returns -1 past the last column, so those clicks are ignored.
			if (e.getClickCount() == 1 && column != -1) {
				if (unsavedChanges()) {
					return;
				}
//				Toggle the sort order
				if (column == sortColumn) {
					if (sortDirection.equals("asc")) {
						sortDirection = "desc";
					} // if
					else {
						sortDirection = "asc";
					}
				} // if
				else {
					sortDirection = "asc";
				}
//				Reset the sort column
				sortColumn = column;
//				Find all the addresses sorted in the reequired order
				find();
			} // if
		} // mouseClicked
	}); // addMouseListener
//	Create listener to look for change in selected row
	addressesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			// The row left behind is kept because Enter moves the JTable selection down before
			// keyTyped runs. The Enter handlers therefore open previousSelectedRow, the row the
			// user was actually on.
			previousSelectedRow = selectedRow;
			// This is -1 when the selection is emptied, for example by clearSelection or by a
			// model change event.
			selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
		} // valueChanged
	}); // addListSelectionListener
//	Create a mouse listener so that double-clicking on a cell pops up the edit panel for the row
	addressesTable.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2)
				viewAddressDetail(selectedRow);
		} // mouseClicked
	}); // addMouseListener
//	Create a keyboard listener so that hitting return on a cell pops up the edit panel for the row
	addressesTable.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent ke) {
			// '\n' is the key char Enter produces in keyTyped.
			if (ke.getKeyChar() == '\n')
				viewAddressDetail(previousSelectedRow >= 0 ? previousSelectedRow : selectedRow);
		} // keyTyped
	}); // addKeyListener
} // resultsTable

private JPanel setupNavigationPanel() {
//	Setup previous and next navigation buttons
	navigateBack = new JButton(Images.backIcon);
	navigateForward = new JButton(Images.forwardIcon);
	navigateBack.setToolTipText("Previous group of records");
	navigateForward.setToolTipText("Next group of records");
	navigateBack.setPreferredSize(new Dimension(22, 22));
	navigateForward.setPreferredSize(new Dimension(22, 22));
//	Turn off by default until results are returned
	navigateBack.setEnabled(false);
	navigateForward.setEnabled(false);
//	Setup the label for the state of the navigation
	navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
	navigateLabel.setForeground(Color.black);
//	Add action listener to navigation buttons
	navigateBack.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			if (unsavedChanges()) {
				return;
			}
			try {
				navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				addressesModel.previousRecordSet();
				navigateBack.setCursor(Cursor.getDefaultCursor());
				setColumnSizes();
				setColumnCells();
				// Reselects the first row of the new page. An empty page makes this throw, and the
				// catch below reports it.
				addressesTable.addRowSelectionInterval(0, 0);
				// Back is enabled whenever the page does not start at record 1.
				if (addressesModel.getFirstRecordSetRow() == 1)
					navigateBack.setEnabled(false);
				else
					navigateBack.setEnabled(true);
				if (addressesModel.getEndOfRecords())
					navigateForward.setEnabled(false);
				else
					navigateForward.setEnabled(true);
			} // try
			catch (Exception e) {
				JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			} // catch
		} // actionPerformed
	}); // addActionListener
	navigateForward.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			if (unsavedChanges()) {
				return;
			}
			try {
				navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				addressesModel.nextRecordSet();
				navigateForward.setCursor(Cursor.getDefaultCursor());
				setColumnSizes();
				setColumnCells();
				addressesTable.addRowSelectionInterval(0, 0);
				if (addressesModel.getFirstRecordSetRow() == 1)
					navigateBack.setEnabled(false);
				else
					navigateBack.setEnabled(true);
				if (addressesModel.getEndOfRecords())
					navigateForward.setEnabled(false);
				else
					navigateForward.setEnabled(true);
			} // try
			catch (Exception e) {
				JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			} // catch
		} // actionPerformed
	}); // addActionListener
//	Create navigation state panel with record count
	JPanel navLabelPanel = new JPanel();
	navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	navLabelPanel.add(navigateLabel);
//	Add buttons to navigation panel
	JPanel navButtonPanel = new JPanel();
	navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	navButtonPanel.add(navigateBack);
	navButtonPanel.add(navigateForward);
//	Add label and buttons - label left, buttons right
	JPanel navPanel = new JPanel();
	navPanel.setLayout(new GridLayout(0, 2, 0, 0));
	navPanel.add(navLabelPanel);
	navPanel.add(navButtonPanel);
	return navPanel;
} // setupNavigationPanel

/**
 * Preferred widths for type, address and contact columns; they must be reapplied after every full
 * model change.
 */
private void setColumnSizes() {
	TableColumn column = null;
	column = addressesTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(100);
	column = addressesTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(200);
	column = addressesTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(100);
} // setColumnSizes

private void setColumnCells() {
//	Add renderer to the table header to centre the column headings, add column title tooltip
	TableCellRenderer headerRenderer = addressesTable.getTableHeader().getDefaultRenderer();
	// The shared header renderer gets one tooltip and centring for all headings.
	if (headerRenderer instanceof DefaultTableCellRenderer) {
		((DefaultTableCellRenderer) headerRenderer).setToolTipText("Other Addresses");
		((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	} // if
//	Add renderer to the address type column to left align it and add column title tooltip
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Address type");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	addressesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
//	Address column expects multiline text
	MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
//	Add column title tooltip and set renderer for the column
	multiLineRenderer.setToolTipText("Address");
	addressesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
//	Column expects multiple lines of input so create an editor allowing multiple lines
	MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Address", false, false);
//	Create a mouse listener so that double-clicking on a cell pops up the edit panel for the row
	editor.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2)
				viewAddressDetail(selectedRow);
		} // mouseClicked
	}); // addMouseListener
//	Create a keyboard listener so that hitting return on a cell pops up the edit panel for the row
	editor.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent ke) {
			if (ke.getKeyChar() == '\n')
				viewAddressDetail(previousSelectedRow);
		} // keyTyped
	}); // addKeyListener
	addressesTable.getColumnModel().getColumn(1).setCellEditor(editor);
//	Contact details column expects multiline text
	multiLineRenderer = new MultiLineCellRenderer(false, false);
//	Add column title tooltip and set renderer for the column
	multiLineRenderer.setToolTipText("Contact details");
	addressesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
//	Column expects multiple lines of input so create an editor allowing multiple lines
	editor = new MultiLineCellEditor(parentFrame, "Contact Details", false, false);
//	Create a mouse listener so that double-clicking on a cell pops up the edit panel for the row
	editor.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2)
				viewAddressDetail(selectedRow);
		} // mouseClicked
	}); // addMouseListener
//	Create a keyboard listener so that hitting return on a cell pops up the edit panel for the row
	editor.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent ke) {
			if (ke.getKeyChar() == '\n')
				viewAddressDetail(previousSelectedRow);
		} // keyTyped
	}); // addKeyListener
	addressesTable.getColumnModel().getColumn(2).setCellEditor(editor);
} // setColumnCells

/**
 * The detail dialog is created once and reused. A new row has null keys, so the type falls back to
 * 0.
 */
private void viewAddressDetail(int rowId) {
//	Create the dialog box to edit the address details
	if (otherAddress == null) {
		otherAddress = new OtherAddress(this, parentFrame);
	} // if
	int addressTypeID = 0;
	if (addressesModel.getKeyValueAt(rowId, 1) != null)
		addressTypeID = (Integer) addressesModel.getKeyValueAt(rowId, 1);
	Address address = (Address) addressesModel.getKeyValueAt(rowId, 2);
	String phoneNumber = (String) addressesModel.getKeyValueAt(rowId, 3);
	String faxNumber = (String) addressesModel.getKeyValueAt(rowId, 4);
	String emailAddress = (String) addressesModel.getKeyValueAt(rowId, 5);
//	Show a dialog box with the details of the address for editing
	otherAddress.viewAddress(rowId, addressTypeID, address, phoneNumber, faxNumber, emailAddress);
} // viewAddressDetail

private void scrollRowToVisible(int row) {
//	Scroll a row into view
	JViewport viewport = addressesTableScrollPane.getViewport();
	// Scrolls so the row's top-left corner sits at the top of the viewport.
	Rectangle rect = addressesTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();
} // scrollRowToVisible

private void editCell(int row, int column) {
//	Need to mimick a user by selecting the cell and activating the cell editor
	EventQueue.invokeLater(new Runnable() {
		public void run() {
//			Clear all current selections
			addressesTable.clearSelection();
//			Select the new row
			addressesTable.addRowSelectionInterval(row, row);
//			Activate the editor for the new cell
			addressesTable.editCellAt(row, column);
//			Set focus on the table
			addressesTable.requestFocus();
//			Give focus to the cell editor
			((DefaultCellEditor) addressesTable.getCellEditor(row, column)).getComponent().requestFocus();
		} // run
	}); // invokeLater
} // editCell

public void init() {
} // init

/**
 * Resets to no customer and hides paging until the next find.
 */
public void clear() {
	customerID = 0;
	addressesModel.clear();
	setColumnSizes();
	setColumnCells();
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
} // clear

public void find(long customerID) {
	this.customerID = customerID;
	find();
} // find

/**
 * Errors from the query are shown, but the layout reset and visibility logic below still run on
 * whatever rows the model holds.
 */
private void find() {
//	Set the model with the records given the selection criteria.
	try {
		addressesModel.executeQuery();
	} // try
	catch (Exception e) {
		JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	} // catch
//	Reset the column layout
	setColumnSizes();
//	Reset the column cell renderers and editors
	setColumnCells();
	// With no rows, the navigation buttons and label are hidden rather than disabled.
	if (addressesModel.getRowCount() < 1) {
//		No records so clear results
		addressesModel.clear();
//		Don't display the navigation
		addressesModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	} // if
	else {
//		Select the first row
		addressesTable.addRowSelectionInterval(0, 0);
//		Show navigation panel with results label and back/forward buttons
		navigateBack.setVisible(true);
		navigateForward.setVisible(true);
		navigateLabel.setVisible(true);
//		Disable back navigation buttons until results are returned		
		navigateBack.setEnabled(false);
//		Don't disable forward navigation buttons unless end of records reached
		if (!addressesModel.getEndOfRecords())
			navigateForward.setEnabled(true);
	} // else
} // find

public void add() {
//	Add a new address for a customer
//	Create the dialog box to edit the address details
	if (otherAddress == null) {
		otherAddress = new OtherAddress(this, parentFrame);
	} // if
//	Add a new address to the users list
	otherAddress.addAddress();
} // add

public void addressAdded(Integer addressTypeID, String addressTypeName, Address address,
		String phoneNumber, String faxNumber, String emailAddress) {
//	Return here to add an address
	int rowId = 0;
	// The new row goes just after the selected row, or at the top when nothing is selected.
	if (addressesTable.getSelectedRowCount() > 0) {
		rowId = addressesTable.getSelectedRow();
		rowId++;
	} // if
	addressesModel.addRow(rowId);
	// Joins the non-empty contact fields one per line, for example "Phone: 123" then a newline
	// then "Email:   a@b". The padding after each label lines up the values.
	String contactDetails = "";
	if (phoneNumber != null && !phoneNumber.equals("")) {
		if (!contactDetails.equals(""))
			contactDetails += "\n";
		contactDetails += "Phone: " + phoneNumber;
	} // if
	if (faxNumber != null && !faxNumber.equals("")) {
		if (!contactDetails.equals(""))
			contactDetails += "\n";
		contactDetails += "Fax:       " + faxNumber;
	} // if
	if (emailAddress != null && !emailAddress.equals("")) {
		if (!contactDetails.equals(""))
			contactDetails += "\n";
		contactDetails += "Email:   " + emailAddress;
	} // if
	addressesModel.setValueAt(addressTypeName, rowId, 0);
	addressesModel.setValueAt(Params.formatAddress(address), rowId, 1);
	addressesModel.setValueAt(contactDetails, rowId, 2);
	// Key column 0, the address ID, is left null so save() treats the row as new.
	addressesModel.setKeyValueAt(addressTypeID, rowId, 1);
	addressesModel.setKeyValueAt(address, rowId, 2);
	addressesModel.setKeyValueAt(phoneNumber, rowId, 3);
	addressesModel.setKeyValueAt(faxNumber, rowId, 4);
	addressesModel.setKeyValueAt(emailAddress, rowId, 5);
//	Reset the column layout
	setColumnSizes();
//	Reset the column cell renderers and editors
	setColumnCells();
//	Select the new row
	addressesTable.addRowSelectionInterval(rowId, rowId);
//	Scroll the new row into view
	scrollRowToVisible(rowId);
} // addressAdded

/**
 * rowId is the index passed earlier to OtherAddress.viewAddress; the row stays pending until
 * save().
 */
public void addressSaved(Integer rowId, Integer addressTypeID, String addressTypeName, Address address,
		String phoneNumber, String faxNumber, String emailAddress) {
//	Return here to save a modified address
	String contactDetails = "";
	if (phoneNumber != null && !phoneNumber.equals("")) {
		if (!contactDetails.equals(""))
			contactDetails += "\n";
		contactDetails += "Phone: " + phoneNumber;
	} // if
	if (faxNumber != null && !faxNumber.equals("")) {
		if (!contactDetails.equals(""))
			contactDetails += "\n";
		contactDetails += "Fax:       " + faxNumber;
	} // if
	if (emailAddress != null && !emailAddress.equals("")) {
		if (!contactDetails.equals(""))
			contactDetails += "\n";
		contactDetails += "Email:   " + emailAddress;
	} // if
	addressesModel.setValueAt(addressTypeName, rowId, 0);
	addressesModel.setValueAt(Params.formatAddress(address), rowId, 1);
	addressesModel.setValueAt(contactDetails, rowId, 2);
	addressesModel.setKeyValueAt(addressTypeID, rowId, 1);
	addressesModel.setKeyValueAt(address, rowId, 2);
	addressesModel.setKeyValueAt(phoneNumber, rowId, 3);
	addressesModel.setKeyValueAt(faxNumber, rowId, 4);
	addressesModel.setKeyValueAt(emailAddress, rowId, 5);
} // addressSaved

public void save(long customerID) throws Exception {
	this.customerID = customerID;
	save();
} // save

/**
 * Any exception from the model save propagates and leaves the column layout as it was.
 */
private void save() throws Exception {
//	Save the table updates
//	If a cell was being edited when a button was clicked, then an editor is still active
//	so this is not processed as part of the table model. Execute a stopCellEditing on
//	the active cell editor to transfer any gui edits to the model
	if (addressesTable.isEditing()) {
		addressesTable.getCellEditor().stopCellEditing();
	} // if
	try {
		addressesModel.save();
	} // try
	catch (Exception e) {
		throw e;
	} // catch
//	Set the column layout
	setColumnSizes();
//	Set the column cell renderers and editors
	setColumnCells();
} // save

public void delete() throws Exception {
//	If a cell was being edited when a button was clicked, then an editor is still active
//	so this is not processed as part of the table model. Execute a stopCellEditing on
//	a custom editor cell renderer to transfer any gui edits to the model
	if (addressesTable.isEditing()) {
		addressesTable.getCellEditor().stopCellEditing();
	} // if
// Confirm with user
	int option = JOptionPane.showConfirmDialog(parentFrame,
			"Delete the selected record(s)", "Delete",
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	if (option != JOptionPane.YES_OPTION)
		return;
	// Deletion assumes that getSelectedRows is in ascending order.
	int rowId = 0;
	if (addressesTable.getSelectedRowCount() > 0) {
		rowId = addressesTable.getSelectedRow();
		int selectRows[] = addressesTable.getSelectedRows();
		// Deletes from the bottom up, so indices not yet processed stay valid as rows are removed.
		for (int i = addressesTable.getSelectedRowCount() - 1; i >= 0; i--) {
			rowId = selectRows[i];
			try {
				addressesModel.deleteRow(rowId);
			} // try
			catch (Exception e) {
				throw e;
			} // catch
//		Reset table selection to selected row
			if (addressesModel.getRowCount() > 0) {
//			Clear all current selections
				addressesTable.clearSelection();
//			If deleting the first line, reselect first line otherwise, reselect the line above.
				if (rowId == 0) {
					addressesTable.addRowSelectionInterval(0, 0);
				} // if
				else {
					addressesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				} // else
			} // if
		} // for
		try {
			// All deletions are committed together; an exception from deleteRow propagates before
			// this point.
			Params.db.commit();
		} // try
		catch (Exception ce) {
			// A failed rollback is ignored so the commit error can still be shown.
			try {
				Params.db.rollback();
			} // try
			catch (SQLException e) {
			} // catch
			JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} // catch
		return;
	} // if
	// Reached only when nothing is selected.
	throw new Exception("No Row Selected");
} // delete

private boolean unsavedChanges() {
	if (addressesModel.modified()) {
		JOptionPane.showMessageDialog(parentFrame, "Save the address changes before changing page or sort order", "Addresses", JOptionPane.INFORMATION_MESSAGE);
		return true;
	}
	return false;
}

public boolean modified() {
//	Check if the data in the model has been modified
	return addressesModel.modified();
} // modified

/**
 * Table model holding parallel vectors: rows has the three displayed columns and keys has six
 * hidden values, matched by index. modifiedRows lists the row indices that save() will write.
 */
class AddressesModel extends AbstractTableModel {
	String query;
	String countQuery;
	ResultSet resultSet;
	String[] columnNames = { "Type", "Address", "Contact Details" };
	Vector<Vector<Object>> rows = new Vector<>();
	Vector<Vector<Object>> keys = new Vector<>();
	Vector<Integer> modifiedRows = new Vector<>();
	boolean endOfRecords = false;
	int firstRecordSetRow = 1;
	int lastRecordSetRow = 0;
	int numRecords = 0;
	int numCurrentSetRows = 0;
	/**
	 * Page size; the previous-page arithmetic depends on every full page having this many rows.
	 */
	int numRecordSetRows = 200;

	public AddressesModel() {
	} // AddressesModel

	public void executeQuery() throws Exception {
//		Assign query and count query statements
		query = " select tblAddress.ID,"
				+ "	 tblAddress.Line1,"
				+ "	 tblAddress.Line2,"
				+ "	 tblAddress.Line3,"
				+ "	 tblAddress.Town,"
				+ "	 tblAddress.County,"
				+ "	 tblAddress.Postcode,"
				+ "	 tblAddress.Country,"
				+ "	 tblAddressType.ID,"
				+ "	 tblAddressType.Name, "
				+ "       tblCustomerAddress.Telephone, "
				+ "       tblCustomerAddress.Fax, "
				+ "       tblCustomerAddress.EmailAddress"
				+ " from   (tblCustomerAddress"
				+ " left join tblAddress on"
				+ "     tblAddress.ID = tblCustomerAddress.AddressID) "
				+ "left join tblAddressType on"
				+ "	 tblAddressType.ID = tblCustomerAddress.AddressTypeID"
				+ " where	 tblCustomerAddress.CustomerID = " + customerID;
		countQuery = " select count(*)"
				+ " from   (tblCustomerAddress"
				+ " left join tblAddress on"
				+ "     tblAddress.ID = tblCustomerAddress.AddressID) "
				+ "left join tblAddressType on"
				+ "     tblAddressType.ID = tblCustomerAddress.AddressTypeID"
				+ " where  tblCustomerAddress.CustomerID = " + customerID;
		// Only columns 0 and 1 add an order by; sorting on contact details leaves the database
		// order.
		if (sortColumn == 0)
			query += " order by tblAddressType.Name " + sortDirection;
		if (sortColumn == 1)
			query += " order by tblAddress.Line1 " + sortDirection;
//		Get the number of records for the query
		try {
			// A failed count is only reported; paging continues and the label keeps the last
			// numRecords.
			getNumRecords();
		} // try
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
//		Retrieve the first set of records
		firstRecordSetRow = 1;
		lastRecordSetRow = 0;
		endOfRecords = false;
		try {
			nextRecordSet();
		} // try
		catch (Exception e) {
			throw e;
		} // catch
	} // executeQuery

	public void getNumRecords() throws Exception {
		try {
			resultSet = Params.db_statement.executeQuery(countQuery);
			if (resultSet.next()) {
				numRecords = resultSet.getInt(1);
			}
			resultSet.close();
		} // try
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} // catch
	} // getNumRecords

//	Retrieve the next set of rows from the database
	public void nextRecordSet() throws Exception {
//		If already at the end of the table, just return
		if (endOfRecords)
			return;
//		Reset the rows and keys
		rows = new Vector<>();
		keys = new Vector<>();
		// Pending edits from the previous page are dropped with it; save() only writes rows on the
		// current page.
		modifiedRows = new Vector<>();
//		Reexecute query so the first row is set to be read next
		try {
			resultSet = Params.db_statement.executeQuery(query);
		} // try
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} // catch			
//		Step forward resultset to first this set
		if (lastRecordSetRow > 0) {
			firstRecordSetRow = 1;
			// Skips the rows already shown. For example, last=200 skips 200 rows and leaves
			// firstRecordSetRow at 201, the first row of the new page.
			while (firstRecordSetRow <= lastRecordSetRow) {
				resultSet.next();
				firstRecordSetRow++;
			} // while
		} // if
//		Now set the next set of records
		try {
			loadRecordSet();
		} // try
		catch (Exception e) {
			throw e;
		} // catch
		resultSet.close();
	} // nextRecordSet

//	Retrieve the previous set of rows from the database
	public void previousRecordSet() throws Exception {
//		If already at the start of the table, just return
		if (firstRecordSetRow == 1)
			return;
//		Reset the rows and keys
		rows = new Vector<>();
		keys = new Vector<>();
		modifiedRows = new Vector<>();
//		Reexecute query so the first row is set to be read next
		try {
			resultSet = Params.db_statement.executeQuery(query);
		} // try
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} // catch			
//		Step forward resultset to previous set
		if (firstRecordSetRow > 1) {
			endOfRecords = false;
			firstRecordSetRow = 1;
			// Steps back one page. With 200 per page, showing rows 401 to 450 gives last=450 and
			// current=50. The target is 450-(50+200)=200, so 200 rows are skipped, first becomes
			// 201 and rows 201 to 400 load. Showing 201 to 400 gives target 0, nothing is skipped
			// and rows 1 to 200 load.
			while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
				resultSet.next();
				firstRecordSetRow++;
			} // while
			// lastRecordSetRow now points at the row before the new page; loadRecordSet then adds
			// one for each row it reads.
			lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
		} // if
//		Now set the previous set of records
		try {
			loadRecordSet();
		} // try
		catch (Exception e) {
			throw e;
		} // catch
		resultSet.close();
	} // previousRecordSet

// 	Load a record set
	private void loadRecordSet() throws Exception {
//		Assume a record set of numRecordSetRows records may be returned
		numCurrentSetRows = 0;
		for (int row = 0; row < numRecordSetRows; row++) {
			if (!resultSet.next()) {
				// endOfRecords only becomes true when a read runs out inside this loop. A page
				// that ends exactly on the last row leaves it false.
				endOfRecords = true;
				break;
			} // if
			long addressID = resultSet.getLong(1);
			String addressLine1 = resultSet.getString(2);
			String addressLine2 = resultSet.getString(3);
			String addressLine3 = resultSet.getString(4);
			String addressTown = resultSet.getString(5);
			String addressCounty = resultSet.getString(6);
			String addressPostcode = resultSet.getString(7);
			String addressCountry = resultSet.getString(8);
			int addressTypeID = resultSet.getInt(9);
			String addressType = resultSet.getString(10);
			String phoneNumber = resultSet.getString(11);
			String faxNumber = resultSet.getString(12);
			String emailAddress = resultSet.getString(13);
// 			Trim data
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
			if (addressType != null)
				addressType = addressType.trim();
			if (phoneNumber != null)
				phoneNumber = phoneNumber.trim();
			if (faxNumber != null)
				faxNumber = faxNumber.trim();
			if (emailAddress != null)
				emailAddress = emailAddress.trim();
// 			Build the full address
			Address address = new Address(addressLine1, addressLine2, addressLine3, addressTown,
					addressCounty, addressPostcode, addressCountry);
			String contactDetails = "";
			if (phoneNumber != null && !phoneNumber.equals("")) {
				if (!contactDetails.equals(""))
					contactDetails += "\n";
				contactDetails += "Phone: " + phoneNumber;
			} // if
			if (faxNumber != null && !faxNumber.equals("")) {
				if (!contactDetails.equals(""))
					contactDetails += "\n";
				contactDetails += "Fax:       " + faxNumber;
			} // if
			if (emailAddress != null && !emailAddress.equals("")) {
				if (!contactDetails.equals(""))
					contactDetails += "\n";
				contactDetails += "Email:   " + emailAddress;
			} // if
//			Add displayable data to the rows array
			Vector<Object> newRow = new Vector<>();
			newRow.addElement(addressType);
			newRow.addElement(Params.formatAddress(address));
			newRow.addElement(contactDetails);
			rows.addElement(newRow);
//			Add hidden key columns to the keys array
			Vector<Object> newKey = new Vector<>();
			// Hidden key layout by index: 0 address ID, 1 address type ID, 2 Address, 3 phone, 4
			// fax, 5 email. viewAddressDetail, save and checkDBRow all read these positions.
			newKey.addElement(new Long(addressID));
			newKey.addElement(new Integer(addressTypeID));
			newKey.addElement(address);
			newKey.addElement(phoneNumber);
			newKey.addElement(faxNumber);
			newKey.addElement(emailAddress);
			keys.addElement(newKey);
			numCurrentSetRows++;
			lastRecordSetRow++;
		} // for
// 		Have modified the data, so fire off an event to notify listeners
		try {
			// A null event makes JTable rebuild its columns from the model, so widths, renderers
			// and editors are lost. That is why callers run setColumnSizes and setColumnCells
			// after every reload.
			fireTableChanged(null); // Tell the listeners a new table has arrived.
		} // try
		catch (Exception e) {
		} // catch
// 		Update the state of the navigation buttons
		navigateLabel.setText("Records " + getFirstRecordSetRow()
				+ " to " + getLastRecordSetRow()
				+ " [of " + getNumRecordSetRows() + "]");
	} // loadRecordSet

	public void clear() {
		rows = new Vector<>();
		keys = new Vector<>();
		modifiedRows = new Vector<>();
		try {
			fireTableChanged(null); // Tell the listeners a new table has arrived.
		} // try
		catch (Exception e) {
		} // catch
	} // clear

	public void addRow(int rowId) {
		// Inserting shifts every pending index at or after rowId down by one, so each still names
		// the same data row.
		for (int i = 0; i < modifiedRows.size(); i++) {
			int row = modifiedRows.elementAt(i);
			if (row >= rowId) {
				modifiedRows.setElementAt(new Integer(row + 1), i);
			} // if
		} // for
		Vector<Object> newRow = new Vector<>();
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
		keys.insertElementAt(newKey, rowId);
		// A new row is always pending, so save() inserts it even if no value is ever set.
		if (modifiedRows.indexOf(new Integer(rowId)) < 0)
			modifiedRows.addElement(new Integer(rowId));
		try {
			fireTableChanged(null); // Tell the listeners a new table has arrived.
		} // try
		catch (Exception e) {
		} // catch
	} // addRow

	public void deleteRow(int rowId) throws Exception {
//		If the address exists in the database, then delete the record from tblAddress
		try {
			// Rows that were never saved have no database record, so only the model rows are
			// removed.
			if (checkDBRow(rowId)) {
				long addressID = (Long) getKeyValueAt(rowId, 0);
				// tblAddress is deleted first, then the tblCustomerAddress link row. Neither is
				// committed here; delete() commits after all rows.
				String delete = " delete from tblAddress"
						+ " where  ID = " + addressID;
				Params.db_statement.executeUpdate(delete);
//				Now delete the tblCustomerAddress record
				delete = " delete from tblCustomerAddress"
						+ " where  CustomerID = " + customerID
						+ " and    AddressID = " + addressID;
				Params.db_statement.executeUpdate(delete);
				lastRecordSetRow--;
				numCurrentSetRows--;
				numRecords--;
			} // if
		} // try
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} // catch
		catch (Exception e) {
			throw e;
		} //catch
//		Delete the row from the model and fire off an event to notify listeners
		if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
			modifiedRows.remove(new Integer(rowId));
		// After removal, later pending indices move up by one to stay aligned with rows.
		for (int i = 0; i < modifiedRows.size(); i++) {
			int row = modifiedRows.elementAt(i);
			if (row > rowId) {
				modifiedRows.setElementAt(new Integer(row - 1), i);
			} // if
		} // for
		rows.removeElementAt(rowId);
		keys.removeElementAt(rowId);
		fireTableRowsDeleted(rowId, rowId);
	} // deleteRow

	public void save() throws Exception {
		String saveStatement = "";
		for (int row = 0; row < modifiedRows.size(); row++) {
			int rowId = modifiedRows.elementAt(row);
			// A row with no type in its keys is saved with address type 0.
			int addressTypeID = 0;
			if (getKeyValueAt(rowId, 1) != null)
				addressTypeID = (Integer) getKeyValueAt(rowId, 1);
			Address address = (Address) getKeyValueAt(rowId, 2);
			String phoneNumber = (String) getKeyValueAt(rowId, 3);
			String faxNumber = (String) getKeyValueAt(rowId, 4);
			String emailAddress = (String) getKeyValueAt(rowId, 5);
			String addressLine1 = address.getLine1();
			String addressLine2 = address.getLine2();
			String addressLine3 = address.getLine3();
			String addressTown = address.getTown();
			String addressCounty = address.getCounty();
			String addressPostcode = address.getPostcode();
			String addressCountry = address.getCountry();
			// A null field stays null, and string concatenation then writes the SQL keyword null;
			// an empty field becomes ''.
			if (addressLine1 != null)
				addressLine1 = "'" + StringManager.SQLStringFormat(addressLine1.trim()) + "'";
			if (addressLine2 != null)
				addressLine2 = "'" + StringManager.SQLStringFormat(addressLine2.trim()) + "'";
			if (addressLine3 != null)
				addressLine3 = "'" + StringManager.SQLStringFormat(addressLine3.trim()) + "'";
			if (addressTown != null)
				addressTown = "'" + StringManager.SQLStringFormat(addressTown.trim()) + "'";
			if (addressCounty != null)
				addressCounty = "'" + StringManager.SQLStringFormat(addressCounty.trim()) + "'";
			if (addressPostcode != null)
				addressPostcode = "'" + StringManager.SQLStringFormat(addressPostcode.trim()) + "'";
			if (addressCountry != null)
				addressCountry = "'" + StringManager.SQLStringFormat(addressCountry.trim()) + "'";
			if (phoneNumber != null)
				phoneNumber = "'" + StringManager.SQLStringFormat(phoneNumber.trim()) + "'";
			if (faxNumber != null)
				faxNumber = "'" + StringManager.SQLStringFormat(faxNumber.trim()) + "'";
			if (emailAddress != null)
				emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
			long addressID = 0;
			try {
				if (checkDBRow(rowId)) {
					addressID = (Long) getKeyValueAt(rowId, 0);
//					Database record exists so update it
					saveStatement = " update tblAddress set"
							+ "	 Line1 = " + addressLine1 + ", "
							+ "	 Line2 = " + addressLine2 + ","
							+ "	 Line3 = " + addressLine3 + ","
							+ "	 Town = " + addressTown + ","
							+ "	 County = " + addressCounty + ","
							+ "	 Postcode = " + addressPostcode + ","
							+ "	 Country = " + addressCountry
							+ " where"
							+ "	 ID = " + addressID;
					try {
						Params.db_statement.executeUpdate(saveStatement);
					} // try
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					} // catch		
					saveStatement = " update tblCustomerAddress set"
							+ "    AddressTypeID = " + addressTypeID
							+ ","
							+ "        Telephone = " + phoneNumber
							+ ","
							+ "        Fax = " + faxNumber
							+ ","
							+ "        EmailAddress = " + emailAddress
							+ " where"
							+ "	 CustomerID = " + customerID
							+ " and"
							+ "    AddressID = " + addressID;
					try {
						Params.db_statement.executeUpdate(saveStatement);
					} // try
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					} // catch		
				} // if
				else {
//					Database record does not exist so insert it
//					Get an ID for the new record.
					try {
						// The new ID is stored in the keys, so a later save of this row finds the
						// record and updates it rather than inserting again.
						addressID = IDGenerator.getID("tblAddress", "ID");
						setKeyValueAt(new Long(addressID), rowId, 0);
					} // try
					catch (Exception e) {
						throw e;
					} // catch
					saveStatement = " insert into tblAddress"
							+ "   ("
							+ "ID,"
							+ "    Line1,"
							+ "    Line2,"
							+ "    Line3,"
							+ "    Town,"
							+ "    County,"
							+ "    Postcode,"
							+ "    Country"
							+ ") values ("
							+ addressID + ","
							+ addressLine1 + ","
							+ addressLine2 + ","
							+ addressLine3 + ","
							+ addressTown + ","
							+ addressCounty + ","
							+ addressPostcode + ","
							+ addressCountry
							+ ")";
					try {
						Params.db_statement.executeUpdate(saveStatement);
					} // try
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					} // catch		
					saveStatement = " insert into tblCustomerAddress"
							+ "   ("
							+ "CustomerID,"
							+ "    AddressID,"
							+ "    AddressTypeID,"
							+ "    Telephone,"
							+ "    Fax,"
							+ "    EmailAddress"
							+ ") values ("
							+ customerID + ","
							+ addressID + ","
							+ addressTypeID + ","
							+ phoneNumber + ","
							+ faxNumber + ","
							+ emailAddress
							+ ")";
					try {
						Params.db_statement.executeUpdate(saveStatement);
					} // try
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					} // catch		
				} // else
			} catch (Exception e) {
				throw e;
			} // catch
		} // for
		// Cleared only after every row is written; an exception leaves the list intact. Rows
		// already written then update on the next save because their ID key is set.
		modifiedRows = new Vector<>();
	} // save

	private boolean checkDBRow(int rowId) throws Exception {
// 		check a row exists in the DB
		boolean DBrecord = false;
		// A null ID, as on a newly added row, means not in the database and skips the query.
		if (getKeyValueAt(rowId, 0) != null) {
			long addressID = (Long) getKeyValueAt(rowId, 0);
			try {
				String query = " select 0"
						+ " from   tblAddress"
						+ " where  ID = " + addressID;
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					DBrecord = true;
				} // if
				resultSet.close();
			} // try
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} // catch
		} // if
		return DBrecord;
	} // checkDBRow

	public int getFirstRecordSetRow() {
		return firstRecordSetRow;
	} // getFirstRecordSetRow

	public int getLastRecordSetRow() {
		return lastRecordSetRow;
	} // getLastRecordSetRow

	public int getNumCurrentSetRows() {
		return numCurrentSetRows;
	} // getNumCurrentSetRows

	/**
	 * Despite the name, returns the total record count from countQuery.
	 */
	public int getNumRecordSetRows() {
		return numRecords;
	} // getNumRecordSetRows

	public boolean getEndOfRecords() {
		return endOfRecords;
	} // getEndOfRecords

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public String getColumnName(int column) {
		if (columnNames[column] != null) {
			return columnNames[column];
		} else {
			return "";
		}
	} // getColumnName

	@Override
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
	} // getColumnClass

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only address and contact details get editors, which is where the double-click and Enter
		// handlers are attached.
		if (column == 1 || column == 2) {
			return true;
		} else {
			return false;
		}
	} // isCellEditable

	@Override
	public Object getValueAt(int aRow, int aColumn) {
		Vector<Object> row = rows.elementAt(aRow);
		return row.elementAt(aColumn);
	}

	public Object getKeyValueAt(int aRow, int aColumn) {
		Vector<Object> key = keys.elementAt(aRow);
		return key.elementAt(aColumn);
	} // getKeyValueAt

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Any cell change marks the row for save, including changes made by addressAdded and
		// addressSaved.
		if (modifiedRows.indexOf(new Integer(row)) < 0) {
			modifiedRows.addElement(new Integer(row));
		} // if
		Vector<Object> dataRow = rows.elementAt(row);
		dataRow.setElementAt(value, column);
		fireTableCellUpdated(row, column);
	} // setValueAt

	/**
	 * Key changes neither mark the row modified nor notify listeners; callers pair them with
	 * setValueAt.
	 */
	public void setKeyValueAt(Object value, int row, int column) {
		Vector<Object> keyRow = keys.elementAt(row);
		keyRow.setElementAt(value, column);
	} // setKeyValueAt

	public boolean modified() {
		if (modifiedRows.isEmpty()) {
			return false;
		} // if
		return true;
	} // modified
} // AddressesModel
} // CustomerAddresses
