/*
 * Shows the other addresses of one pallet service company in a three-column Swing table, pages
 * them 200 at a time from the database, and writes added, edited and deleted addresses back. The
 * outer panel owns the table, the paging buttons and the sort state, while the inner table model
 * runs the SQL and keeps two parallel vectors: display text for the table and key values for
 * saving. Callers set the company with find(long) or save(long) before querying or saving, because
 * every statement reads palletServiceCompanyID. Edits from the address dialog arrive through
 * addressAdded and addressSaved, which mark rows modified until the model's save runs.
 */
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
 * A panel holding the address table in the centre and a navigation strip below it; the host screen
 * drives it through find, add, save, delete, clear and modified.
 */
class PalletServiceCompanyAddresses extends JPanel {

	private Object parent;
	private JFrame parentFrame;

	/**
	 * Company key spliced into every query, update and delete the model builds; clear sets it to
	 * 0.
	 */
	private long palletServiceCompanyID;

	/**
	 * The model fires fireTableChanged(null) after each load, clear or insert, and JTable treats a
	 * null event as a structure change that rebuilds its columns, so widths and renderers must be
	 * set again each time.
	 */
	private AddressesModel addressesModel = new AddressesModel();
	private JTable addressesTable = new JTable(addressesModel);
	private JScrollPane addressesTableScrollPane = new JScrollPane(addressesTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index of the last sorted header, and its direction, which is appended as text
	 * to the order by clause.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	/**
	 * Kept up to date by the selection listener, so previousSelectedRow is the row selected just
	 * before the latest selection change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0; // one row back (for ENTER key)
	private KeyEvent lastKeyEvent;

	/**
	 * Created on first use and then reused for every later view or add.
	 */
	private OtherAddress otherAddress;


	PalletServiceCompanyAddresses(Object parent, JFrame parentFrame) {

		super();

		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0,5));
		add(addressesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(5,5,5,5));

	} // PalletServiceCompanyAddresses


	/**
	 * Sets up the table's size, columns, row height and the listeners that sort, view details and
	 * track selection.
	 */
	private void resultsTable() {

		addressesTable.setPreferredScrollableViewportSize(new Dimension(400, 250));

		setColumnSizes();
		setColumnCells();

		addressesTable.setShowHorizontalLines(false);
		// Triple height gives room for multi-line cells; the contact details column holds at most
		// three lines (phone, fax, email).
		addressesTable.setRowHeight( addressesTable.getRowHeight() * 3 );

		JTableHeader tableHeader = addressesTable.getTableHeader();

		// A single click on a header re-queries with a new sort; clicking the current sort column
		// flips asc and desc, any other column starts at asc.
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = addressesTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = addressesTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1) {
					// A new query replaces the model's rows and its list of modified rows, so
					// unsaved edits would be lost; the click is refused instead.
					if (unsavedChanges()) {
						return;
					}
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) {
							sortDirection = "desc";
						} else {
							sortDirection = "asc";
						}
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});

		addressesTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						previousSelectedRow = selectedRow;
						// Returns -1 when the selection is cleared, which happens on every
						// fireTableChanged(null).
						selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
					}
				}
		);

		// A double click opens the detail of whatever row the selection listener last recorded.
		addressesTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					viewAddressDetail(selectedRow);
				}
			}
		});

		addressesTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke){
				// JTable's default Enter binding moves the selection down one row on key press
				// before this key-typed event arrives, so the row the user was on is the previous
				// one.
				if (ke.getKeyChar() == '\n') {
					viewAddressDetail(previousSelectedRow);
				}
			}
		});

	} // resultsTable


	/**
	 * Builds the label on the left and the back and forward buttons on the right; the buttons page
	 * through the model 200 rows at a time.
	 */
	private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));

		// Both stay disabled until find or a paging action decides whether another page exists in
		// that direction.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Paging reloads the rows and resets the modified list, so it is blocked while
				// edits are unsaved.
				if (unsavedChanges()) {
					return;
				}
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Reloads the page before the current one; the model returns at once if
					// already on the first page.
					addressesModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					// The reload fired a null table event, which rebuilt the columns and cleared
					// the selection, so both are set again here.
					setColumnSizes();
					setColumnCells();

					addressesTable.addRowSelectionInterval(0,0);

					// Back is enabled only when the page does not start at record 1; forward only
					// while the model has not reached the last record.
					if (addressesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (addressesModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Same guard as the back button: unsaved edits would be dropped by the reload.
				if (unsavedChanges()) {
					return;
				}
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Loads the next 200 rows; returns at once when the previous load already
					// reached the end.
					addressesModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					addressesTable.addRowSelectionInterval(0,0);

					if (addressesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (addressesModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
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
		// Two columns of equal width put the label panel on the left half and the buttons on the
		// right half.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;

	} // setupNavigationPanel


	/**
	 * Preferred widths of 100, 200 and 100 pixels for type, address and contact details; all three
	 * are needed after every column rebuild.
	 */
	private void setColumnSizes() {

		TableColumn column = null;

		column = addressesTable.getColumnModel().getColumn(0); // type
		column.setPreferredWidth(100);
		column = addressesTable.getColumnModel().getColumn(1); // address
		column.setPreferredWidth(200);
		column = addressesTable.getColumnModel().getColumn(2); // contact details
		column.setPreferredWidth(100);

	} // setColumnSizes


	/**
	 * Installs the header renderer settings, a plain renderer for the type and multi-line
	 * renderers and editors for the address and contact details columns.
	 */
	private void setColumnCells() {

		TableCellRenderer headerRenderer = addressesTable.getTableHeader().getDefaultRenderer();

		// The header's shared default renderer is changed only when it is a
		// DefaultTableCellRenderer, so every header cell gets the same tooltip and centring.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Other Addresses");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer;
		MultiLineCellRenderer multiLineRenderer;
		MultiLineCellEditor editor;

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Address type");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		addressesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Address");
		addressesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

		// Clicks and keys inside the editor component would not reach the table's own listeners,
		// so the same double-click and Enter handling is added to each editor.
		editor = new MultiLineCellEditor(parentFrame, "Address", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					viewAddressDetail(selectedRow);
				}
			}
		});
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke){
				if (ke.getKeyChar() == '\n') {
					viewAddressDetail(previousSelectedRow);
				}
			}
		});
		addressesTable.getColumnModel().getColumn(1).setCellEditor(editor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Contact details");
		addressesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

		editor = new MultiLineCellEditor(parentFrame, "Contact Details", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					viewAddressDetail(selectedRow);
				}
			}
		});
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke){
				if (ke.getKeyChar() == '\n') {
					viewAddressDetail(previousSelectedRow);
				}
			}
		});
		addressesTable.getColumnModel().getColumn(2).setCellEditor(editor);

	} // setColumnCells


	/**
	 * Opens the detail dialog for one row, filled from that row's key vector rather than from the
	 * displayed text.
	 */
	private void viewAddressDetail(int rowId) {

		if (otherAddress == null) {
			otherAddress = new OtherAddress(this, parentFrame);
		}

		int addressTypeID = 0;
		// The type key is null on a new row that has not been filled in yet; 0 is passed instead.
		if (addressesModel.getKeyValueAt(rowId, 1) != null) {
			addressTypeID = ((Integer)addressesModel.getKeyValueAt(rowId, 1)).intValue();
		}

		Address address = (Address)addressesModel.getKeyValueAt(rowId, 2);
		String phoneNumber = (String)addressesModel.getKeyValueAt(rowId, 3);
		String faxNumber = (String)addressesModel.getKeyValueAt(rowId, 4);
		String emailAddress = (String)addressesModel.getKeyValueAt(rowId, 5);

		// The row index goes to the dialog with the values; addressSaved later takes a row index
		// in the same form to update that row.
		otherAddress.viewAddress(rowId, addressTypeID, address, phoneNumber, faxNumber, emailAddress);

	} // viewAddressDetail


	/**
	 * Scrolls so that the given row's top-left corner sits at the top of the viewport, then
	 * repaints the application frame.
	 */
	private void scrollRowToVisible(int row) {

		JViewport viewport = addressesTableScrollPane.getViewport();

		Rectangle rect = addressesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();

	} // scrollRowToVisible


	/**
	 * Selects a single row, starts editing one cell and gives the editor's component keyboard
	 * focus.
	 */
	private void editCell(int row, int column) {

		// Run later on the event thread so it happens after the event being handled has finished
		// changing the table.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				addressesTable.clearSelection();
				addressesTable.addRowSelectionInterval(row, row);
				addressesTable.editCellAt(row, column);
				addressesTable.requestFocus();
				((DefaultCellEditor)addressesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});

	} // editCell


	public void init() {

	} // init


	/**
	 * Empties the table and hides the navigation; the company key returns to 0 until find or save
	 * sets it.
	 */
	public void clear() {

		palletServiceCompanyID = 0L;

		addressesModel.clear();
		// clear fires a null table event, which rebuilds the columns.
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

	} // clear


	/**
	 * Sets the company whose addresses are listed and loads its first page with the current sort.
	 */
	public void find(long palletServiceCompanyID) {

		this.palletServiceCompanyID = palletServiceCompanyID;
		find();

	} // find


	private void find() {

		try {
			// On a query error the message is shown and the code below carries on with whatever
			// rows the model holds.
			addressesModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// With no rows the navigation is hidden; otherwise the first row is selected and the
		// buttons shown, back disabled because this is page one.
		if (addressesModel.getRowCount() < 1) {
			addressesModel.clear();
			addressesModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		} else {
			addressesTable.addRowSelectionInterval(0,0);
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// Forward is turned on only when more records follow this page.
			if (!addressesModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}

	} // find


	/**
	 * Opens the shared dialog in add mode; a new address reaches the table through addressAdded.
	 */
	public void add() {

		if (otherAddress == null) {
			otherAddress = new OtherAddress(this, parentFrame);
		}
		otherAddress.addAddress();

	} // add


	/**
	 * Inserts a new row just below the selected row, or at the top when nothing is selected, and
	 * fills it from the dialog's values; the row stays marked for insertion until save.
	 */
	public void addressAdded(Integer addressTypeID, String addressTypeName, Address address, String phoneNumber, String faxNumber, String emailAddress) {

		// Example: with row 3 selected the new row goes in at index 4; with no selection it goes
		// in at 0.
		int rowId = 0;
		if (addressesTable.getSelectedRowCount() > 0) {
			rowId = addressesTable.getSelectedRow();
			rowId++;
		}

		// addRow shifts the recorded modified row numbers and fires a null table event, so the
		// columns are rebuilt below.
		addressesModel.addRow(rowId);

		// format the contact details
		String contactDetails = "";
		// Only non-empty values are added, one per line; a phone of 123 and an email of a@b give
		// "Phone: 123" then "Email:   a@b" on the next line.
		if (phoneNumber != null && ! phoneNumber.equals("")) {
			if (! contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Phone: " + phoneNumber;
		}
		if (faxNumber != null && ! faxNumber.equals("")) {
			if (! contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Fax:       " + faxNumber;
		}
		if (emailAddress != null && ! emailAddress.equals("")) {
			if (! contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Email:   " + emailAddress;
		}

		// Each setValueAt also marks the row modified; the key column 0 is left null, so
		// checkDBRow treats the row as new and save inserts it.
		addressesModel.setValueAt(addressTypeName, rowId, 0);
		addressesModel.setValueAt(Params.formatAddress(address), rowId, 1);
		addressesModel.setValueAt(contactDetails, rowId, 2);
		// Key slots are 1 type ID, 2 Address, 3 phone, 4 fax, 5 email; slot 0 is the database
		// address ID.
		addressesModel.setKeyValueAt(addressTypeID, rowId, 1);
		addressesModel.setKeyValueAt(address, rowId, 2);
		addressesModel.setKeyValueAt(phoneNumber, rowId, 3);
		addressesModel.setKeyValueAt(faxNumber, rowId, 4);
		addressesModel.setKeyValueAt(emailAddress, rowId, 5);

		setColumnSizes();
		setColumnCells();

		// The null table event cleared the selection, so the new row is selected and scrolled to
		// the top of the view.
		addressesTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);

	} // addressAdded


	/**
	 * Overwrites an existing row with edited values from the dialog; unlike addressAdded it fires
	 * only cell updates, so the columns are not rebuilt.
	 */
	public void addressSaved(Integer rowId, Integer addressTypeID, String addressTypeName, Address address, String phoneNumber, String faxNumber, String emailAddress) {

		// format the contact details
		String contactDetails = "";
		// Same one-per-line contact layout as addressAdded and loadRecordSet.
		if (phoneNumber != null && ! phoneNumber.equals("")) {
			if (! contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Phone: " + phoneNumber;
		}
		if (faxNumber != null && ! faxNumber.equals("")) {
			if (! contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Fax:       " + faxNumber;
		}
		if (emailAddress != null && ! emailAddress.equals("")) {
			if (! contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Email:   " + emailAddress;
		}

		// setValueAt puts rowId on the modified list, so the next save writes this row.
		addressesModel.setValueAt(addressTypeName, rowId, 0);
		addressesModel.setValueAt(Params.formatAddress(address), rowId, 1);
		addressesModel.setValueAt(contactDetails, rowId, 2);
		addressesModel.setKeyValueAt(addressTypeID, rowId, 1);
		addressesModel.setKeyValueAt(address, rowId, 2);
		addressesModel.setKeyValueAt(phoneNumber, rowId, 3);
		addressesModel.setKeyValueAt(faxNumber, rowId, 4);
		addressesModel.setKeyValueAt(emailAddress, rowId, 5);

	} // addressSaved


	/**
	 * Sets the company key first, because the model's update and insert statements include it.
	 */
	public void save(long palletServiceCompanyID) throws Exception {

		this.palletServiceCompanyID = palletServiceCompanyID;
		save();

	} // save


	private void save() throws Exception {

		// Stopping an active edit first pushes the typed value into the model before the modified
		// rows are written.
		if (addressesTable.isEditing()) {
			addressesTable.getCellEditor().stopCellEditing();
		}
		try {
			addressesModel.save();
		} catch (Exception e) {
			throw e;
		}

		setColumnSizes();
		setColumnCells();

	} // save


	/**
	 * Asks for confirmation, deletes every selected row from the database and the table, then
	 * commits.
	 */
	public void delete() throws Exception {

		if (addressesTable.isEditing()) {
			addressesTable.getCellEditor().stopCellEditing();
		}

		// Any answer other than Yes, including closing the dialog, leaves the table untouched.
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}

		int rowId = 0;
		if (addressesTable.getSelectedRowCount() > 0) {
			rowId = addressesTable.getSelectedRow();
			int []selectRows = addressesTable.getSelectedRows();
			// Rows are removed from the highest selected index down, so each removal leaves the
			// lower indexes still pointing at the rows that were selected.
			for (int i=addressesTable.getSelectedRowCount()-1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					addressesModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each removal the row above the deleted one is selected, or row 0 when the
				// deleted row was the first.
				if (addressesModel.getRowCount() > 0) {
					addressesTable.clearSelection();
					if (rowId == 0) {
						addressesTable.addRowSelectionInterval(0,0);
					} else {
						addressesTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}

			try {
				// Errors from the commit are shown rather than thrown, after an attempt to roll
				// back.
				Params.db.commit();
			} catch (Exception ce) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}

		} else {
			// Thrown when nothing is selected, after the user has already confirmed.
			throw new Exception ("No Row Selected");
		}

	} // delete


	/**
	 * Shows a notice and returns true while the model holds modified rows; paging and sorting stop
	 * when it does.
	 */
	private boolean unsavedChanges() {
		if (addressesModel.modified()) {
			JOptionPane.showMessageDialog(parentFrame, "Save the address changes before changing page or sort order", "Addresses", JOptionPane.INFORMATION_MESSAGE);
			return true;
		}
		return false;
	}

	/**
	 * True while any row has been added or edited since the last save or load.
	 */
	public boolean modified() {

		return (addressesModel.modified());

	} // modified


	/**
	 * Table model for one page of addresses, keeping display rows and key rows at the same indexes
	 * plus the list of row indexes that save must write.
	 */
	class AddressesModel extends AbstractTableModel {

		String query;
		String countQuery;
		ResultSet resultSet;

		String[] columnNames = {
				"Type",
				"Address",
				"Contact Details"
		};

		/**
		 * rows holds type name, formatted address and contact text; keys holds address ID, type
		 * ID, Address, phone, fax and email for the same row index.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>(); // of row Vectors
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); // of key Vectors
		/**
		 * Row indexes, not IDs, so addRow and deleteRow shift them to stay aligned with rows and
		 * keys.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>(); // a vector of modified/added rows

		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based record numbers of the page shown;
		 * after a first load of 450 records they are 1 and 200.
		 */
		boolean endOfRecords = false; // set to true upon loading the last record

		int firstRecordSetRow = 1; // used for display and navigation
		int lastRecordSetRow = 0; // used for display and navigation
		/**
		 * Total from the count query, shown in the label and lowered by one for each database row
		 * deleted.
		 */
		int numRecords = 0;

		int numCurrentSetRows = 0;
		/**
		 * Page size; numCurrentSetRows holds how many rows the last load actually read.
		 */
		int numRecordSetRows = 200; // a limit on the number of rows in a record set


		public AddressesModel() {

		} // AddressesModel


		/**
		 * Rebuilds both SQL strings for the current company and sort, refreshes the total, and
		 * loads the first page from record 1.
		 */
		public void executeQuery() throws Exception {

			// Left joins keep a link row even when its address or type row is missing; getLong and
			// getInt then read 0 for the null IDs.
			query =
					" select tblAddress.ID," +
							"	 tblAddress.Line1," +
							"	 tblAddress.Line2," +
							"	 tblAddress.Line3," +
							"	 tblAddress.Town," +
							"	 tblAddress.County," +
							"	 tblAddress.Postcode," +
							"	 tblAddress.Country," +
							"	 tblAddressType.ID," +
							"	 tblAddressType.Name," +
							"        tblPalletServiceCompanyAddress.Telephone," +
							"        tblPalletServiceCompanyAddress.Fax," +
							"        tblPalletServiceCompanyAddress.EmailAddress" +
							" from   (tblPalletServiceCompanyAddress left join tblAddress on" +
							"     tblAddress.ID = tblPalletServiceCompanyAddress.AddressID) left join tblAddressType on" +
							"	 tblAddressType.ID = tblPalletServiceCompanyAddress.AddressTypeID" +
							" where" +
							"	 tblPalletServiceCompanyAddress.PalletServiceCompanyID = " + palletServiceCompanyID;

			// Counts the same joined rows as the main query but without an order by.
			countQuery =
					" select count(*)" +
							" from   (tblPalletServiceCompanyAddress left join tblAddress on" +
							"     tblAddress.ID = tblPalletServiceCompanyAddress.AddressID) left join tblAddressType on " +
							"    tblAddressType.ID = tblPalletServiceCompanyAddress.AddressTypeID" +
							" where  tblPalletServiceCompanyAddress.PalletServiceCompanyID = " + palletServiceCompanyID;

			// Only columns 0 and 1 add an order by; with sortColumn 2 the rows come in the
			// database's own order.
			if (sortColumn == 0)
				query = query + " order by tblAddressType.Name " + sortDirection;
			if (sortColumn == 1)
				query = query + " order by tblAddress.Line1 " + sortDirection;

			// A failed count is shown and the page load still runs, leaving numRecords at its
			// previous value.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
			}

			// Resetting these makes nextRecordSet start at record 1 instead of skipping past the
			// last page shown.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

		} // executeQuery


		/**
		 * Runs the count query and stores the single value in numRecords; SQL errors are rethrown
		 * with state and error code in the message.
		 */
		public void getNumRecords() throws Exception {

			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		} // getNumRecords


		public void nextRecordSet() throws Exception {

			// endOfRecords is set when a fetch runs out of rows before the page is full, or when
			// no row follows a full page.
			if (endOfRecords) return;

			// Fresh vectors drop the current page and any unsaved edits; the panel blocks paging
			// while edits exist for that reason.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				// The query is run again from the start for every page, then the earlier records
				// are skipped by stepping through them.
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// With lastRecordSetRow 200, the loop calls next 200 times and leaves
			// firstRecordSetRow at 201, so loading starts at record 201.
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) { // skip previous records to get to the first record of this set
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		} // nextRecordSet


		/**
		 * Reloads the page before the current one by re-running the query and skipping to its
		 * first record.
		 */
		public void previousRecordSet() throws Exception {

			if (firstRecordSetRow == 1) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// lastRecordSetRow minus this page's row count and one full page gives the records to
			// skip; from records 401 to 450 (50 rows) it skips 450 - (50 + 200) = 200, and from
			// 201 to 400 it skips 400 - 400 = 0.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) { // skip previous records to get to the first record of this set
					resultSet.next();
					firstRecordSetRow++;
				}
				// Set to the record before the new page, so loadRecordSet counts it back up to
				// that page's last record.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		} // previousRecordSet


		/**
		 * Reads up to 200 rows from the open result set into the display and key vectors, updates
		 * the end flag and record counters, and sets the navigation label.
		 */
		private void loadRecordSet() throws Exception {

			long addressID;
			String addressLine1;
			String addressLine2;
			String addressLine3;
			String addressTown;
			String addressCounty;
			String addressPostcode;
			String addressCountry;
			Address address;

			numCurrentSetRows = 0; // this will be incremented for each row retrieved

			// lastRecordSetRow grows by one for each row read, so it ends at the record number of
			// the page's last row.
			while (numCurrentSetRows < numRecordSetRows) {

				if (resultSet.next()) {

					addressID = resultSet.getLong(1);
					addressLine1 = resultSet.getString(2);
					addressLine2 = resultSet.getString(3);
					addressLine3 = resultSet.getString(4);
					addressTown = resultSet.getString(5);
					addressCounty = resultSet.getString(6);
					addressPostcode = resultSet.getString(7);
					addressCountry = resultSet.getString(8);
					int addressTypeID = resultSet.getInt(9);
					String addressType = resultSet.getString(10);
					String phoneNumber = resultSet.getString(11);
					String faxNumber = resultSet.getString(12);
					String emailAddress = resultSet.getString(13);

					// Non-empty address parts are trimmed; null parts stay null and go into the
					// Address as null.
					if (addressLine1 != null && ! addressLine1.equals("")) {addressLine1 = addressLine1.trim();}
					if (addressLine2 != null && ! addressLine2.equals("")) {addressLine2 = addressLine2.trim();}
					if (addressLine3 != null && ! addressLine3.equals("")) {addressLine3 = addressLine3.trim();}
					if (addressTown != null && ! addressTown.equals("")) {addressTown = addressTown.trim();}
					if (addressCounty != null && ! addressCounty.equals("")) {addressCounty = addressCounty.trim();}
					if (addressPostcode != null && ! addressPostcode.equals("")) {addressPostcode = addressPostcode.trim();}
					if (addressCountry != null && ! addressCountry.equals("")) {addressCountry = addressCountry.trim();}

					// Type, phone, fax and email are trimmed whenever non-null, so stored padding
					// does not show in the table or the dialog.
					if (addressType != null) {addressType = addressType.trim();}
					if (phoneNumber != null) {phoneNumber = phoneNumber.trim();}
					if (faxNumber != null) {faxNumber = faxNumber.trim();}
					if (emailAddress != null) {emailAddress = emailAddress.trim();}

					address = new Address(addressLine1, addressLine2, addressLine3,
							addressTown, addressCounty, addressPostcode, addressCountry);

					// format the contact details
					String contactDetails = "";
					if (phoneNumber != null && ! phoneNumber.equals("")) {
						if (! contactDetails.equals("")) {
							contactDetails = contactDetails + "\n";
						}
						contactDetails = contactDetails + "Phone: " + phoneNumber;
					}
					if (faxNumber != null && ! faxNumber.equals("")) {
						if (! contactDetails.equals("")) {
							contactDetails = contactDetails + "\n";
						}
						contactDetails = contactDetails + "Fax:       " + faxNumber;
					}
					if (emailAddress != null && ! emailAddress.equals("")) {
						if (! contactDetails.equals("")) {
							contactDetails = contactDetails + "\n";
						}
						contactDetails = contactDetails + "Email:   " + emailAddress;
					}

					// The display row and the key row are added together so that both vectors keep
					// the same index for each record.
					Vector<Object> newRow = new Vector<Object>(); // create a new vector for each row
					newRow.addElement(addressType);
					newRow.addElement(Params.formatAddress(address));
					newRow.addElement(contactDetails);
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>(); // create a new vector for each key
					newKey.addElement(new Long(addressID)); // database id of the address
					newKey.addElement(new Integer(addressTypeID));
					newKey.addElement(address);
					newKey.addElement(phoneNumber);
					newKey.addElement(faxNumber);
					newKey.addElement(emailAddress);
					keys.addElement(newKey);

					numCurrentSetRows++;

				} else {
					// The result set ran out before the page filled, so this page is the last.
					endOfRecords = true;
					break;
				}

				lastRecordSetRow++;

			}
			// After a full page, one more next() tells whether anything follows; with exactly 200
			// records the first page already sets the end flag.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// A null event makes the JTable rebuild its columns and clear its selection; the
				// panel reapplies both afterwards.
				fireTableChanged(null); // notify everyone that we have a new table.
			} catch (Exception e) {}

			// Example: "Records 201 to 400 [of 450]", using the page bounds and the total from the
			// count query.
			navigateLabel.setText( "Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

		} // loadRecordSet


		/**
		 * Empties rows, keys and the modified list; the paging counters are left as they were.
		 */
		public void clear() {

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null); // notify everyone that we have cleared the table.
			} catch (Exception e) {}

		} // clear


		/**
		 * Inserts an empty display row and an empty key row at rowId and marks that row as
		 * modified.
		 */
		public void addRow(int rowId) {

			// Recorded rows at or after the insert point move down one; with modified rows 1 and 4
			// and an insert at 2 they become 1 and 5, then 2 is added.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1), i);
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}

			try {
				fireTableChanged(null); // notify everyone that we have a new table.
			} catch (Exception e) {}

		} // addRow


		/**
		 * Deletes the row's address and link records when the row exists in the database, then
		 * removes it from the vectors and renumbers the modified rows.
		 */
		public void deleteRow(int rowId) throws Exception {

			try {
				// A new row not yet saved has no database record, so only its vectors are removed
				// and the counters stay as they are.
				if (checkDBRow(rowId)) {
					String delete;
					long addressID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					delete = " delete from tblAddress where  ID = " + addressID;
					Params.db_statement.executeUpdate(delete);
					delete = " delete from tblPalletServiceCompanyAddress where  PalletServiceCompanyID = " + palletServiceCompanyID +
							" and    AddressID = " + addressID;
					Params.db_statement.executeUpdate(delete);
					// Keeps the page bounds and the total in line with one fewer stored record.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}

			// The deleted row leaves the modified list and later indexes move up; with modified
			// rows 2 and 5 and row 3 deleted the list becomes 2 and 4.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}

			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1), i);
				}
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// A row-deleted event leaves the JTable's columns in place, so no column rebuild is
			// needed after a delete.
			fireTableRowsDeleted(rowId, rowId);

		} // deleteRow


		/**
		 * Writes every modified row: updates both tables for rows found by checkDBRow and inserts
		 * both records, with a new ID, for the others; statements run one after another without a
		 * commit here.
		 */
		public void save() throws Exception {

			int rowId;
			int addressTypeID;
			String addressLine1;
			String addressLine2;
			String addressLine3;
			String addressTown;
			String addressCounty;
			String addressPostcode;
			String addressCountry;
			Address address;
			String phoneNumber;
			String faxNumber;
			String emailAddress;
			long addressID;

			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++) {

				rowId = modifiedRows.elementAt(row).intValue();

				addressTypeID = 0;
				if (getKeyValueAt(rowId, 1) != null) {
					addressTypeID = ((Integer)getKeyValueAt(rowId, 1)).intValue();
				}

				// Values come from the key vector, not from the display text, so only values set
				// through setKeyValueAt are written.
				address = ((Address)getKeyValueAt(rowId, 2));
				phoneNumber = ((String)getKeyValueAt(rowId, 3));
				faxNumber = ((String)getKeyValueAt(rowId, 4));
				emailAddress = ((String)getKeyValueAt(rowId, 5));

				addressLine1 = address.getLine1(); // could be null
				addressLine2 = address.getLine2();
				addressLine3 = address.getLine3();
				addressTown = address.getTown();
				addressCounty = address.getCounty();
				addressPostcode = address.getPostcode();
				addressCountry = address.getCountry();

				// Each value is trimmed, passed through SQLStringFormat and quoted; a null value
				// stays null and concatenates as the text null, which SQL reads as NULL.
				if (addressLine1 != null) {addressLine1 = "'" + StringManager.SQLStringFormat(addressLine1.trim()) + "'";}
				if (addressLine2 != null) {addressLine2 = "'" + StringManager.SQLStringFormat(addressLine2.trim()) + "'";}
				if (addressLine3 != null) {addressLine3 = "'" + StringManager.SQLStringFormat(addressLine3.trim()) + "'";}
				if (addressTown != null) {addressTown = "'" + StringManager.SQLStringFormat(addressTown.trim()) + "'";}
				if (addressCounty != null) {addressCounty = "'" + StringManager.SQLStringFormat(addressCounty.trim()) + "'";}
				if (addressPostcode != null) {addressPostcode = "'" + StringManager.SQLStringFormat(addressPostcode.trim()) + "'";}
				if (addressCountry != null) {addressCountry = "'" + StringManager.SQLStringFormat(addressCountry.trim()) + "'";}

				if (phoneNumber != null) {phoneNumber = "'" + StringManager.SQLStringFormat(phoneNumber.trim()) + "'";}
				if (faxNumber != null) {faxNumber = "'" + StringManager.SQLStringFormat(faxNumber.trim()) + "'";}
				if (emailAddress != null) {emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";}

				addressID = 0;
				try {
					// A row with an address ID that still exists in tblAddress is updated; a row
					// with no ID or a missing record is inserted.
					if (checkDBRow(rowId)) {

						addressID = ((Long)getKeyValueAt(rowId, 0)).longValue();

						// Address fields go to tblAddress by its ID; type and contact values go to
						// the link row matched by company and address ID.
						saveStatement = " update tblAddress set" +
								"	 Line1 = " + addressLine1 + ", " +
								"	 Line2 = " + addressLine2 + "," +
								"	 Line3 = " + addressLine3 + "," +
								"	 Town = " + addressTown + "," +
								"	 County = " + addressCounty + "," +
								"	 Postcode = " + addressPostcode + "," +
								"	 Country = " + addressCountry +
								" where" +
								"	 ID = " + addressID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						saveStatement = " update tblPalletServiceCompanyAddress set" +
								"    AddressTypeID = " + addressTypeID + "," +
								"        Telephone = " + phoneNumber + "," +
								"        Fax = " + faxNumber + "," +
								"        EmailAddress = " + emailAddress +
								" where" +
								"	 PalletServiceCompanyID = " + palletServiceCompanyID + " and" +
								"    AddressID = " + addressID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}


					} else { // a new row
						try {
							// The new ID is stored in key slot 0 at once, so a later save finds
							// this row with checkDBRow and updates instead of inserting again.
							addressID = IDGenerator.getID("tblAddress", "ID");
							setKeyValueAt(new Long(addressID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}

						// The address row is inserted before the link row that refers to its ID.
						saveStatement = " insert into tblAddress " +
								"  (ID, " +
								"   Line1, " +
								"   Line2, " +
								"   Line3, " +
								"   Town, " +
								"   County, " +
								"   Postcode, " +
								"   Country) values (" +
								addressID + "," +
								addressLine1 + "," +
								addressLine2 + "," +
								addressLine3 + "," +
								addressTown + "," +
								addressCounty + "," +
								addressPostcode + "," +
								addressCountry + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						saveStatement = " insert into tblPalletServiceCompanyAddress " +
								"  (PalletServiceCompanyID, " +
								"   AddressID, " +
								"   AddressTypeID, " +
								"   Telephone, " +
								"   Fax, " +
								"   EmailAddress) values (" +
								palletServiceCompanyID + "," +
								addressID + "," +
								addressTypeID + "," +
								phoneNumber + "," +
								faxNumber + "," +
								emailAddress + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

					} // a new row
				} catch (Exception e) {
					throw e;
				}

			}

			// Cleared only when every modified row was written; a failure part way leaves the
			// whole list, including rows already written.
			modifiedRows = new Vector<Integer>();

		} // save


		/**
		 * Returns true only when the row has an address ID and tblAddress holds a record with that
		 * ID; a null ID returns false without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception { // check the database to see if the row exists

			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null) {
				long addressID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0 from   tblAddress where  ID = " + addressID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;

		} // checkDBRow


		public int getFirstRecordSetRow() {return firstRecordSetRow;} // used for display and navigation
		public int getLastRecordSetRow() {return lastRecordSetRow;} // used for display and navigation
		public int getNumCurrentSetRows() {return numCurrentSetRows;}
		/**
		 * Returns the total record count, numRecords, used in the navigation label.
		 */
		public int getNumRecordSetRows() {return numRecords;} // total records
		public boolean getEndOfRecords() {return endOfRecords;} // has the end of the recordset been reached

		public int getColumnCount() {return columnNames.length;}

		public int getRowCount() {return rows.size();}

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		} // getColumnName

		/**
		 * All three columns report String, matching the text the model stores.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) { // type
				return String.class;
			}
			if (column == 1) { // address
				return String.class;
			}
			if (column == 2) { // contact details
				return String.class;
			}
			return Object.class;
		} // getColumnClass

		/**
		 * Only address and contact details accept edits; the type column does not.
		 */
		public boolean isCellEditable(int row, int column) {
			if (column == 1 || column == 2) {
				return true;
			} else {
				return false;
			}
		} // isCellEditable

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		} // getValueAt

		/**
		 * Reads from the key vector; column 0 is the address ID, 1 the type ID, 2 the Address, 3
		 * to 5 phone, fax and email.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		} // getKeyValueAt


		/**
		 * Any change to a display cell, including one made through a cell editor, records the row
		 * as modified before storing the value.
		 */
		public void setValueAt(Object value, int row, int column) {

			if (modifiedRows.indexOf(new Integer(row)) < 0) { // keep track of which rows we have modified
				modifiedRows.addElement(new Integer(row));
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

		} // setValueAt

		/**
		 * Changes only the key vector; it neither marks the row modified nor notifies the table,
		 * so callers pair it with setValueAt.
		 */
		public void setKeyValueAt(Object value, int row, int column) {

			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);

		} // setKeyValueAt


		/**
		 * True while the modified list has any entries.
		 */
		public boolean modified() {

			if (modifiedRows.isEmpty()) {return false;} else {return true;}

		} // modified


	} // AddressesModel


} // PalletServiceCompanyAddresses
