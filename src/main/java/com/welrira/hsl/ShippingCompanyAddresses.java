/*
 * Shows a shipping company's addresses as a paged, sortable table of three columns and writes
 * additions, edits and deletions back to the database. The outer panel handles the Swing side:
 * header clicks choose the sort, the back and forward buttons move between pages, and double-click
 * or Enter passes a row to an OtherAddress dialog, which reports back through addressAdded and
 * addressSaved. The inner AddressesModel holds two parallel vectors for the current page, display
 * rows and key rows, plus a list of modified row indexes. It builds every SQL statement as text
 * and runs it on the shared Params.db_statement. Each reload replaces the model's vectors, so
 * paging and sorting are refused while rows are modified, and column widths and renderers are set
 * again after every structural change.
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
import java.awt.Font;
import java.awt.FlowLayout;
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
 * A page to display all the addresses of the shipping company
 */
class ShippingCompanyAddresses extends JPanel {

	private Object parent;
	private JFrame parentFrame;

	/**
	 * The company whose addresses are listed. It is concatenated into every query, insert and
	 * delete the model builds, and it is 0 after clear.
	 */
	private long shippingCompanyID;

	private AddressesModel addressesModel = new AddressesModel();
	private JTable addressesTable = new JTable(addressesModel);
	private JScrollPane addressesTableScrollPane = new JScrollPane(addressesTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	private int sortColumn = 0;
	/**
	 * Holds either "asc" or "desc", which is appended as is to the order by clause.
	 */
	private String sortDirection = "asc";

	/**
	 * The selection listener keeps both indexes up to date. previousSelectedRow is the row that
	 * was selected before the latest selection change, and the Enter handlers use it.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	private KeyEvent lastKeyEvent;
	
	/**
	 * The detail dialog, which viewAddressDetail or add creates on first use and then reuses.
	 */
	private OtherAddress otherAddress;

	/**
	 * Nothing is loaded here; rows appear only after find(long) is called.
	 */
	ShippingCompanyAddresses(Object parent, JFrame parentFrame) {
		super();

		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 5));
		add(addressesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private void resultsTable() {
		addressesTable.setPreferredScrollableViewportSize(new Dimension(400, 250));
		setColumnSizes();
		setColumnCells();

		addressesTable.setShowHorizontalLines(false);
		// Three times the default height leaves room for the up to three lines of contact details
		// (phone, fax and email).
		addressesTable.setRowHeight(addressesTable.getRowHeight() * 3);

		// Add a listener for the sort buttons
		JTableHeader th = addressesTable.getTableHeader();
		// A single click on a header re-sorts from the database. Clicking the current sort column
		// flips the direction, and clicking any other column starts ascending. Example: with
		// column 0 ascending, a click on Type gives desc, then a click on Address gives column 1
		// asc.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = addressesTable.getColumnModel();
				// getColumnIndexAtX returns -1 beyond the last column, and
				// convertColumnIndexToModel passes negative values through, so the -1 check below
				// ignores such clicks.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = addressesTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Re-sorting reloads the page and replaces the model's vectors, so it is
					// blocked while rows hold unsaved edits.
					if (unsavedChanges()) {
						return;
					}
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) {
							sortDirection = "desc";
						}
						else {
							sortDirection = "asc";
						}
					}
					else {
						sortDirection = "asc";
					}
					sortColumn = column;
					
					// Re-runs the query from the first page with the new sortColumn and
					// sortDirection.
					find();
				}
			}
		});

        // Add a listener for changes to the selection
        addressesTable.getSelectionModel().addListSelectionListener(
        	new ListSelectionListener() {
	            public void valueChanged(ListSelectionEvent e) {
	            	// getMinSelectionIndex gives the lowest selected row, or -1 when the selection
	            	// is empty.
	            	previousSelectedRow = selectedRow;
	            	selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
	            }
	        }
	    );

		// Add a mouse listener for double click
        addressesTable.addMouseListener(new MouseAdapter() {
	    	public void mouseClicked(MouseEvent e) {
	    		if (e.getClickCount() == 2) {
					// selectedRow already holds the clicked row, because the selection changes on
					// mouse press, before the click event arrives.
					viewAddressDetail(selectedRow);
	    		}
	    	}
        });

		// Add a key listener for carriage return
        addressesTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
            	// The table's own Enter binding moves the selection to the next row before
            	// keyTyped fires. The row that was current when Enter was pressed is therefore
            	// previousSelectedRow, not selectedRow.
            	if (ke.getKeyChar() == '\n') {
					viewAddressDetail(previousSelectedRow);
            	}
	    	}
        });
	}

	/**
	 * Builds the record-range label on the left and the back and forward buttons on the right.
	 * Both buttons start disabled until rows have been loaded.
	 */
	private JPanel setupNavigationPanel() {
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
				// Changing page discards the current vectors, so unsaved edits must be saved
				// first.
				if (unsavedChanges()) {
					return;
				}
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Loads the page before the current one. The cursor is restored only when no
					// exception is thrown.
					addressesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// The model fired a structure change, after which the table rebuilt its
					// columns, so widths, renderers and editors must be applied again.
					setColumnSizes();
					setColumnCells();

					// The new page starts with its first row selected, because the structure
					// change cleared the selection.
					addressesTable.addRowSelectionInterval(0, 0);

					// Back stays enabled while the page does not start at record 1, and forward
					// stays enabled until the model reaches the end of the result set.
					if (addressesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}
					if (addressesModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					}
					else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (unsavedChanges()) {
					return;
				}
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Skips the rows already shown and loads the next page; see
					// AddressesModel.nextRecordSet.
					addressesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					addressesTable.addRowSelectionInterval(0, 0);

					if (addressesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}
					if (addressesModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					}
					else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		// Zero rows with two columns gives two equal halves, with the label on the left and the
		// buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Sets preferred widths for Type, Address and Contact Details in a 1:2:1 ratio. The model
	 * always reports exactly three columns, so indexes 0 to 2 exist.
	 */
	private void setColumnSizes() {
		TableColumn column = null;

		column = addressesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);

		column = addressesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(200);

		column = addressesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
	}

	private void setColumnCells() {
		// All columns share the header renderer, so this tooltip and centring apply to every
		// header.
		TableCellRenderer headerRenderer = addressesTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Other Addresses");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Address type");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		addressesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Address");
		addressesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		// The editor for the Address column adds its own mouse and key listeners. They repeat the
		// table's listeners, so double-click and Enter still open the detail dialog while a cell
		// is being edited.
		MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Address", false, false);
	    editor.addMouseListener(new MouseAdapter() {
	    	public void mouseClicked(MouseEvent e) {
	    		if (e.getClickCount() == 2) {
					viewAddressDetail(selectedRow);
	    		}
	    	}
	    });
	    editor.addKeyListener(new KeyAdapter() {
	        public void keyTyped(KeyEvent ke) {
	        	if (ke.getKeyChar() == '\n') {
					viewAddressDetail(previousSelectedRow);
	        	}
	    	}
	    });
		addressesTable.getColumnModel().getColumn(1).setCellEditor(editor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Contact details");
		addressesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		// The Contact Details column gets the same renderer, editor and listeners under its own
		// title and tooltip.
		editor = new MultiLineCellEditor(parentFrame, "Contact Details", false, false);
	    editor.addMouseListener(new MouseAdapter() {
	    	public void mouseClicked(MouseEvent e) {
	    		if (e.getClickCount() == 2) {
					viewAddressDetail(selectedRow);
	    		}
	    	}
	    });
	    editor.addKeyListener(new KeyAdapter() {
	        public void keyTyped(KeyEvent ke) {
	        	if (ke.getKeyChar() == '\n') {
					viewAddressDetail(previousSelectedRow);
	        	}
	    	}
	    });
		addressesTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}
	
	/**
	 * Reads the row's key vector, not its display strings. Key column 1 is the type ID, 2 the
	 * Address object, and 3 to 5 are phone, fax and email. A null type ID is passed as 0, and the
	 * row index is passed to the dialog along with the values.
	 */
	private void viewAddressDetail(int rowId) {
		if (otherAddress == null) {
			otherAddress = new OtherAddress(this, parentFrame);
		}
		
		int addressTypeID = 0;
		if (addressesModel.getKeyValueAt(rowId, 1) != null) {
			addressTypeID = (Integer) addressesModel.getKeyValueAt(rowId, 1);
		}
		Address address = (Address) addressesModel.getKeyValueAt(rowId, 2);
		String phoneNumber = (String) addressesModel.getKeyValueAt(rowId, 3);
		String faxNumber = (String) addressesModel.getKeyValueAt(rowId, 4);
		String emailAddress = (String) addressesModel.getKeyValueAt(rowId, 5);
		otherAddress.viewAddress(rowId, addressTypeID, address, phoneNumber, faxNumber, emailAddress);
	}

    /**
     * Moves the top-left corner of the row's first cell to the top-left of the viewport, so the
     * row becomes the first one visible when the table can scroll that far.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = addressesTableScrollPane.getViewport();

        Rectangle rect = addressesTable.getCellRect(row, 0, true);

        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

	/**
	 * The selection, editing and focus steps run later on the event thread, after pending events
	 * are handled, so the editor component exists when focus is requested.
	 */
	private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {
			public void run() {
				addressesTable.clearSelection();
				addressesTable.addRowSelectionInterval(row, row);
				addressesTable.editCellAt(row, column);
				addressesTable.requestFocus();
				((DefaultCellEditor) addressesTable.getCellEditor(row, column)).
						getComponent().requestFocus();
			}
		});
	}

	public void init() {
	}

	/**
	 * Empties the table and hides the paging controls. The company ID returns to 0 until the next
	 * find or save.
	 */
	public void clear() {
		shippingCompanyID = 0;

		addressesModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Shows a company: stores the ID that every later query uses, then loads the first page with
	 * the current sort.
	 */
	public void find(long shippingCompanyID) {
		this.shippingCompanyID = shippingCompanyID;
		find();
	}
	
	private void find() {
		try {
			// A database error is shown in a dialog, and the method then goes on to lay out
			// whatever the model holds.
			addressesModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows, the table is emptied and all paging controls are hidden.
		if (addressesModel.getRowCount() < 1) {
			addressesModel.clear();
			addressesModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else {
			// Otherwise the first row is selected and back is disabled, because find always loads
			// page one. Forward is enabled only when more records follow this page.
			addressesTable.addRowSelectionInterval(0, 0);

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);

			if (addressesModel.getEndOfRecords() != true) {
				navigateForward.setEnabled(true);
			}
		}
	}

	/**
	 * Opens the detail dialog with no values for a new address; addressAdded receives the result.
	 */
	public void add() {
		if (otherAddress == null) {
			otherAddress = new OtherAddress(this, parentFrame);
		}
		otherAddress.addAddress();
	}
	
	/**
	 * Inserts the new row just below the selection, or at the top when nothing is selected.
	 * Example: with row 3 selected, the row goes in at index 4 and the old rows 4 onwards move
	 * down one.
	 */
	public void addressAdded(Integer addressTypeID, String addressTypeName, Address address, String phoneNumber, String faxNumber, String emailAddress) {
		int rowId = 0;
		if (addressesTable.getSelectedRowCount() > 0) {
			rowId = addressesTable.getSelectedRow();
			rowId++;
		}
	
		// addRow marks the new row as modified so that save inserts it. The database is not
		// touched until then.
		addressesModel.addRow(rowId);

		// Contact details get one line per non-empty value, joined by newlines, in the order
		// phone, fax, email. Example: phone and email given with fax empty gives two lines, Phone
		// then Email.
		String contactDetails = "";
		if (phoneNumber != null && !phoneNumber.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Phone: " + phoneNumber;
		}
		if (faxNumber != null && !faxNumber.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Fax:       " + faxNumber;
		}
		if (emailAddress != null && !emailAddress.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Email:   " + emailAddress;
		}

		// The display columns hold text for the table; the key columns hold the raw values that
		// save and the detail dialog read. Key column 0, the address ID, stays null, so save
		// treats the row as new.
		addressesModel.setValueAt(addressTypeName, rowId, 0);		
		addressesModel.setValueAt(Params.formatAddress(address), rowId, 1);
		addressesModel.setValueAt(contactDetails, rowId, 2);
		addressesModel.setKeyValueAt(addressTypeID, rowId, 1);
		addressesModel.setKeyValueAt(address, rowId, 2);
		addressesModel.setKeyValueAt(phoneNumber, rowId, 3);
		addressesModel.setKeyValueAt(faxNumber, rowId, 4);
		addressesModel.setKeyValueAt(emailAddress, rowId, 5);
		
		setColumnSizes();
		setColumnCells();

		// The structure change fired by addRow cleared the selection, so only the new row ends up
		// selected.
		addressesTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
	}
	
	/**
	 * Overwrites an existing row in place with the dialog's values; rowId is the index
	 * viewAddressDetail gave the dialog. setValueAt marks the row modified, so the next save
	 * writes it back.
	 */
	public void addressSaved(Integer rowId, Integer addressTypeID, String addressTypeName, Address address, String phoneNumber, String faxNumber, String emailAddress) {
		String contactDetails = "";
		if (phoneNumber != null && !phoneNumber.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Phone: " + phoneNumber;
		}
		if (faxNumber != null && !faxNumber.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Fax:       " + faxNumber;
		}
		if (emailAddress != null && !emailAddress.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails = contactDetails + "\n";
			}
			contactDetails = contactDetails + "Email:   " + emailAddress;
		}

		addressesModel.setValueAt(addressTypeName, rowId, 0);		
		addressesModel.setValueAt(Params.formatAddress(address), rowId, 1);
		addressesModel.setValueAt(contactDetails, rowId, 2);
		addressesModel.setKeyValueAt(addressTypeID, rowId, 1);
		addressesModel.setKeyValueAt(address, rowId, 2);
		addressesModel.setKeyValueAt(phoneNumber, rowId, 3);
		addressesModel.setKeyValueAt(faxNumber, rowId, 4);
		addressesModel.setKeyValueAt(emailAddress, rowId, 5);
	}
			
	/**
	 * Stores the given company ID first, because every insert and update the model writes uses it.
	 */
	public void save(long shippingCompanyID) throws Exception {
		this.shippingCompanyID = shippingCompanyID;
		save();
	}

	private void save() throws Exception {
		// An open cell editor holds its text until it is stopped. Stopping it passes the text to
		// setValueAt, which marks the row modified before the model is written.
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
	}

	/**
	 * Delete the selected records
	 * @exception Exception
	 */
	public void delete() throws Exception {
		// Stops any open edit so that its value reaches the model before rows are removed.
		if (addressesTable.isEditing()) {
			addressesTable.getCellEditor().stopCellEditing();
		}
		// Nothing is deleted unless the user answers Yes; closing the dialog counts as No.
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)",
												   "Delete", JOptionPane.YES_NO_OPTION,
												   JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}

		// Process the selected row(s)
		int rowId = 0;
		if (addressesTable.getSelectedRowCount() > 0) {
			rowId = addressesTable.getSelectedRow();
			int[] selectRows = addressesTable.getSelectedRows();
			// Cycle through the selected rows BACKWARDS. This avoids problems with the
			// row mappings changing *during* the delete process. For forwards cycling
			// through the rows, row N+1 will get mapped to row N when row N is deleted.
			for (int i = addressesTable.getSelectedRowCount() - 1; i >= 0; i--) {
				// Example: with rows 2 and 5 selected, row 5 is removed first, so row 2 still has
				// its index when its turn comes.
				rowId = selectRows[i];
				try {
					// A failure here leaves the loop by the rethrow and skips the commit below.
					addressesModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}
				// After each removal the row above, or row 0, is selected, so one row stays
				// selected while any remain.
				if (addressesModel.getRowCount() > 0) {
					addressesTable.clearSelection();
					if (rowId == 0) {
						addressesTable.addRowSelectionInterval(0, 0);
					} 
					else {
						addressesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
			try {
				// Commits all the deletions together. If the commit fails they are rolled back and
				// the error is shown rather than thrown.
				Params.db.commit();
			} catch (Exception ce) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(),
											  "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			// Thrown to the caller when no row is selected, after the confirmation has already
			// been answered.
			throw new Exception("No Row Selected");
		}
	}
	
	/**
	 * Returns true and informs the user when any row is modified; the callers then abandon the
	 * page or sort change.
	 */
	private boolean unsavedChanges() {
		if (addressesModel.modified()) {
			JOptionPane.showMessageDialog(parentFrame, "Save the address changes before changing page or sort order", "Addresses", JOptionPane.INFORMATION_MESSAGE);
			return true;
		}
		return false;
	}

	public boolean modified() {
		return addressesModel.modified();
	}
	
	/**
	 * Table model holding one page of at most numRecordSetRows rows. rows and keys are parallel
	 * vectors, so index i in both describes the same address. Each row has three display strings.
	 * Each key row holds, in order, the address ID, type ID, Address, phone, fax and email.
	 */
	class AddressesModel extends AbstractTableModel {
		String query;
		String countQuery;
		/**
		 * Shared by the count query, page loads and checkDBRow. Each of them closes it before the
		 * next query runs on the same statement.
		 */
		ResultSet resultSet;
		
		String columnNames[] = {"Type", "Address", "Contact Details"};

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>(); 
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Holds row indexes rather than objects, so the entries must be shifted whenever a row is
		 * inserted or removed above one of them.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions of the page's first and
		 * last records in the whole result. lastRecordSetRow is 0 before the first load.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		/**
		 * Total number of matching records from the count query; the label shows it through
		 * getNumRecordSetRows.
		 */
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size: the most rows loaded at once.
		 */
		int numRecordSetRows = 200;

		public AddressesModel() {
		}
	
		public void executeQuery() throws Exception {
			// Builds both queries from the current company ID and sort, counts the records, then
			// loads page one. The count query uses the same joins and filter, so its total matches
			// the rows the main query returns.
			query =
				" select tblAddress.ID," +
				"\t tblAddress.Line1," +
				"\t tblAddress.Line2," +
				"\t tblAddress.Line3," +
				"\t tblAddress.Town," +
				"\t tblAddress.County," +
				"\t tblAddress.Postcode," +
				"\t tblAddress.Country," +
				"\t tblAddressType.ID," +
				"\t tblAddressType.Name," +
				"        tblShippingCompanyAddress.Telephone," +
				"        tblShippingCompanyAddress.Fax," +
				"        tblShippingCompanyAddress.EmailAddress" +
				" from   (tblShippingCompanyAddress left join tblAddress on" +
				"     tblAddress.ID = tblShippingCompanyAddress.AddressID) left join tblAddressType on" +
				"\t tblAddressType.ID = tblShippingCompanyAddress.AddressTypeID" +
				" where\t tblShippingCompanyAddress.ShippingCompanyID = " +
					shippingCompanyID;

			countQuery =
				" select count(*)" +
				" from   (tblShippingCompanyAddress left join tblAddress on" +
				"     tblAddress.ID = tblShippingCompanyAddress.AddressID) left join tblAddressType on" +
				"     tblAddressType.ID = tblShippingCompanyAddress.AddressTypeID" +
				" where  tblShippingCompanyAddress.ShippingCompanyID = " +
				shippingCompanyID;
				
			// Sorting on column 2, contact details, adds no order by clause, so those rows come in
			// the order the database returns them.
			if (sortColumn == 0) {
				query = query + " order by tblAddressType.Name " +  sortDirection;
			}
			if (sortColumn == 1) {
				query = query + " order by tblAddress.Line1 " +  sortDirection;
			}
			
			// Get the total number of records
			try {
				// A failing count is only shown. numRecords keeps its previous value and loading
				// continues.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting the page positions makes nextRecordSet skip nothing and start at record 1.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Runs the count query and stores the result in numRecords. If no result row comes back,
		 * the previous count remains.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
									"] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Re-runs the full query, moves past the records already shown, then loads up to one page.
		 * Example with 450 records: the first call loads 1 to 200 (lastRecordSetRow 200). The next
		 * skips 200 rows, so firstRecordSetRow is 201, and loads up to 400. The third skips 400
		 * and loads 50 rows, which sets endOfRecords.
		 */
		public void nextRecordSet() throws Exception {
			// At the end nothing is reloaded and the current page stays.
			if (endOfRecords) {
				return;
			}

			// Create new tables
			rows = new Vector<Vector<Object>>();
			// The vectors are replaced, not cleared, so unsaved edits are dropped; callers check
			// modified first.
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Execute the query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
									"] Database error code:" + ex.getErrorCode());
			}

			// Move to first row of next record set
			if (lastRecordSetRow > 0) {
				// The loop variable is the field itself, so it finishes at lastRecordSetRow + 1,
				// which is the first record of the new page.
				for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++) {
					resultSet.next();
				}
			}

			try {
				// Load the next record set
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Moves back one page by re-running the query and skipping to the start of the previous
		 * page. Example: while showing records 401 to 450, numCurrentSetRows is 50. 450 - (50 +
		 * 200) = 200 rows are skipped, so firstRecordSetRow becomes 201 and lastRecordSetRow 200.
		 * Loading 200 rows then raises lastRecordSetRow to 400.
		 */
		public void previousRecordSet() throws Exception {
			// On page one nothing changes.
			if (firstRecordSetRow == 1) {
				return;
			}

			// Create new tables
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Execute the query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
									"] Database error code:" + ex.getErrorCode());
			}

			// Move to first row of previous record set
			if (firstRecordSetRow > 1) {
				// Going back always leaves records after the new page, so the end flag is cleared.
				endOfRecords = false;
 				for (firstRecordSetRow = 1;
					 firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
					 firstRecordSetRow++) {
					resultSet.next();
				}
				// lastRecordSetRow is set to the record just before the new page; loadRecordSet
				// counts it up as rows are read.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try {
				// Load the previous record set
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the current result set position. endOfRecords is
		 * set when the result set runs out before the page is full, or when no row follows a full
		 * page, and forward is then disabled.
		 */
		private void loadRecordSet() throws Exception {
			// Load the tables with the required number of rows from this record set
			numCurrentSetRows = 0;
			// numCurrentSetRows and lastRecordSetRow each go up by one for every row read, and the
			// paging arithmetic in both directions depends on that.
			for (int row = 0; row < numRecordSetRows; row++) {
				if (resultSet.next() != true) {
					endOfRecords = true;
					break;
				}
				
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

				// Text values are trimmed where present. Nulls stay null, so a missing value stays
				// distinct from an empty one.
				if (addressLine1 != null && !addressLine1.equals("")) {
					addressLine1 = addressLine1.trim();
				}
				if (addressLine2 != null && !addressLine2.equals("")) {
					addressLine2 = addressLine2.trim();
				}
				if (addressLine3 != null && !addressLine3.equals("")) {
					addressLine3 = addressLine3.trim();
				}
				if (addressTown != null && !addressTown.equals("")) {
					addressTown = addressTown.trim();
				}
				if (addressCounty != null && !addressCounty.equals("")) {
					addressCounty = addressCounty.trim();
				}
				if (addressPostcode != null && !addressPostcode.equals("")) {
					addressPostcode = addressPostcode.trim();
				}
				if (addressCountry != null && !addressCountry.equals("")) {
					addressCountry = addressCountry.trim();
				}
				if (addressType != null) {
					addressType = addressType.trim();
				}
				if (phoneNumber != null) {
					phoneNumber = phoneNumber.trim();
				}
				if (faxNumber != null) {
					faxNumber = faxNumber.trim();
				}
				if (emailAddress != null) {
					emailAddress = emailAddress.trim();
				}

				// The Address object is kept as a key, so save and the detail dialog get the
				// separate lines, while the display column gets Params.formatAddress of it.
				Address address = new Address(addressLine1, addressLine2, addressLine3, addressTown,
											  addressCounty, addressPostcode, addressCountry);
				
				String contactDetails = "";
				if (phoneNumber != null && !phoneNumber.equals("")) {
					if (!contactDetails.equals("")) {
						contactDetails = contactDetails + "\n";
					}
					contactDetails = contactDetails + "Phone: " + phoneNumber;
				}
				if (faxNumber != null && !faxNumber.equals("")) {
					if (!contactDetails.equals("")) {
						contactDetails = contactDetails + "\n";
					}
					contactDetails = contactDetails + "Fax:       " + faxNumber;
				}
				if (emailAddress != null && !emailAddress.equals("")) {
					if (!contactDetails.equals("")) {
						contactDetails = contactDetails + "\n";
					}
					contactDetails = contactDetails + "Email:   " + emailAddress;
				}

				// Add the row
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(addressType);
				newRow.addElement(Params.formatAddress(address));
				newRow.addElement(contactDetails);
				rows.addElement(newRow);
				
				// Add the keys
				Vector<Object> newKey = new Vector<Object>();
				// Key 0 is always a non-null Long for a loaded row, so checkDBRow always queries
				// tblAddress for it.
				newKey.addElement(new Long(addressID));
				newKey.addElement(new Integer(addressTypeID));
				newKey.addElement(address);
				newKey.addElement(phoneNumber);
				newKey.addElement(faxNumber);
				newKey.addElement(emailAddress);
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, next is called once more only to learn whether another record
			// exists; that record is not loaded.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
					
			try {
				// A null event tells the JTable that its whole structure changed. The table
				// rebuilds its columns and clears the selection, which is why callers reapply
				// column settings and reselect a row.
				fireTableChanged(null); // Tell the listeners (i.e. the JTable) a new table has arrived.
			} catch (Exception e) {}
			
			// Example: the second page of 450 records reads "Records 201 to 400 [of 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
								   getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		/**
		 * Clear the table data
		 */
		public void clear() {
			// Only the data and the modified list are emptied; paging positions and counts keep
			// their values.
			rows = new Vector<Vector<Object>>(); 
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				fireTableChanged(null); // Tell the listeners (i.e. the JTable) a new table has arrived.
			} catch (Exception e) {}
		}

		/**
		 * Add a new row to the table
		 * @param rowId Add the row at this index
		 */
		public void addRow(int rowId) {
			// Re-map the ids of the rows after the one to be added
			for (int i = 0; i < modifiedRows.size(); i++) {
				// Listed rows at or after the insert point move down one, so each entry still
				// names the same row. Example: modified {2, 5} with an insert at 3 becomes {2, 6},
				// and then 3 is added.
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			
			// Add an empty row and its keys
			Vector<Object> newRow = new Vector<Object>();
			// Three null display values and six null keys are inserted. A null key 0 marks the row
			// as not yet in the database.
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

			// Register any changed rows
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
						
			try {
				fireTableChanged(null); // Tell the listeners (i.e. the JTable) a new table has arrived.
			} catch (Exception e) {}
		}

		/**
		 * Delete the row from the table
		 * @param rowId Delete the row at this index
		 */
		public void deleteRow(int rowId) throws Exception {
			// Only rows found in tblAddress are deleted from the database: first the address, then
			// its link row for this company. New rows are only removed from the vectors. The
			// counters drop by one so the label and paging stay in step.
			try {
				if (checkDBRow(rowId)) {
					long addressID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					
					String delete = " delete from tblAddress" +
									" where  ID = " + addressID;
					Params.db_statement.executeUpdate(delete);
					
					delete = " delete from tblShippingCompanyAddress" +
							 " where  ShippingCompanyID = " + shippingCompanyID +
							 " and    AddressID = " + addressID;
					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
									"] Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}

			// Register any changed rows
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// Passing an Integer selects remove(Object), which removes that value rather than
				// the element at that index.
				modifiedRows.remove(new Integer(rowId));
			}
			
			// Re-map the ids of the rows after the one to be deleted
			for (int i = 0; i < modifiedRows.size(); i++) {
				// Listed rows after the removed one move up one. Example: modified {1, 4} with row
				// 2 deleted becomes {1, 3}.
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Only a row deletion is fired here, so the table keeps its columns and needs no new
			// layout.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes every modified row. Rows whose address ID exists in tblAddress get two updates;
		 * all others get a new ID and two inserts. Values are trimmed and quoted as SQL text, and
		 * a null value concatenates as the word null, which gives SQL NULL. Example: a null Line2
		 * produces "Line2 = null".
		 */
		public void save() throws Exception {
			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++) {
				// Get the row index
				int rowId = modifiedRows.elementAt(row).intValue();
				
				// Get the key values for the row
				int addressTypeID = 0;
				// A missing type ID is written as 0.
				if (getKeyValueAt(rowId, 1) != null) {
					addressTypeID = ((Integer) getKeyValueAt(rowId, 1)).intValue();
				}
				Address address = (Address) getKeyValueAt(rowId, 2);
				String phoneNumber = (String) getKeyValueAt(rowId, 3);
				String faxNumber = (String) getKeyValueAt(rowId, 4);
				String emailAddress = (String) getKeyValueAt(rowId, 5);

				// Get the data values for the row
				String addressLine1 = address.getLine1();
				String addressLine2 = address.getLine2();
				String addressLine3 = address.getLine3();
				String addressTown = address.getTown();
				String addressCounty = address.getCounty();
				String addressPostcode = address.getPostcode();
				String addressCountry = address.getCountry();
				
				// Format the values for SQL
				if (addressLine1 != null) {
					addressLine1 = "'" + StringManager.SQLStringFormat(addressLine1.trim()) + "'";
				}
				if (addressLine2 != null) {
					addressLine2 = "'" + StringManager.SQLStringFormat(addressLine2.trim()) + "'";
				}
				if (addressLine3 != null) {
					addressLine3 = "'" + StringManager.SQLStringFormat(addressLine3.trim()) + "'";
				}
				if (addressTown != null) {
					addressTown = "'" + StringManager.SQLStringFormat(addressTown.trim()) + "'";
				}
				if (addressCounty != null) {
					addressCounty = "'" + StringManager.SQLStringFormat(addressCounty.trim()) + "'";
				}
				if (addressPostcode != null) {
					addressPostcode = "'" + StringManager.SQLStringFormat(addressPostcode.trim()) + "'";
				}
				if (addressCountry != null) {
					addressCountry = "'" + StringManager.SQLStringFormat(addressCountry.trim()) + "'";
				}
				if (phoneNumber != null) {
					phoneNumber = "'" + StringManager.SQLStringFormat(phoneNumber.trim()) + "'";
				}
				if (faxNumber != null) {
					faxNumber = "'" + StringManager.SQLStringFormat(faxNumber.trim()) + "'";
				}
				if (emailAddress != null) {
					emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
				}

				long addressID = 0;
				try {
					if (checkDBRow(rowId)) {
						// For a row already stored, the address lines go to tblAddress and the
						// type and contact values go to the company's link row.
						addressID = ((Long) getKeyValueAt(rowId, 0)).longValue();

						// Update the database row
						saveStatement =
							" update tblAddress set" +
							"\t Line1 = " + addressLine1 + ", " +
							"\t Line2 = " + addressLine2 + "," +
							"\t Line3 = " + addressLine3 + "," +
							"\t Town = " + addressTown + "," +
							"\t County = " + addressCounty + "," +
							"\t Postcode = " + addressPostcode + "," +
							"\t Country = " + addressCountry + 
							" where\t ID = " + addressID;

						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
												"] Database error code:" + ex.getErrorCode());
						}

						saveStatement =
							" update tblShippingCompanyAddress set" +
							"    AddressTypeID = " + addressTypeID + "," +
							"        Telephone = " + phoneNumber + "," +
							"        Fax = " + faxNumber + "," +
							"        EmailAddress = " + emailAddress +
							" where\t ShippingCompanyID = " + shippingCompanyID +
							" and    AddressID = " + addressID;

						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
												"] Database error code:" + ex.getErrorCode());
						}
					}
					else {
						// Get a new row id
						try {
							// The new ID is stored in key column 0 at once. A later save of this
							// row then finds it through checkDBRow and updates it instead of
							// inserting it again.
							addressID = IDGenerator.getID("tblAddress", "ID");
							setKeyValueAt(new Long(addressID), rowId, 0);
						}
						catch (Exception e) {
							throw e;
						}

						// Create new database row
						saveStatement = 
							" insert into tblAddress" +
							"   (ID," +
							"    Line1," +
							"    Line2," +
							"    Line3," +
							"    Town," +
							"    County," +
							"    Postcode," +
							"    Country)" +
							" values (" +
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
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
												"] Database error code:" + ex.getErrorCode());
						}

						saveStatement = 
							" insert into tblShippingCompanyAddress" +
							"   (ShippingCompanyID," +
							"    AddressID," +
							"    AddressTypeID," +
							"    Telephone," +
							"    Fax," +
							"    EmailAddress)" +
							" values (" +
							shippingCompanyID + "," +
							addressID + "," +
							addressTypeID + "," +
							phoneNumber + "," +
							faxNumber + "," +
							emailAddress + ")";
					
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
												"] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch (Exception e) {
					// On any failure the method exits before the list is reset, so every listed
					// row, including those already written, is written again on the next save.
					throw e;
				}
			}

			// Reset the modified row list
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Check if a row corresponds to a row in the database
		 * @param rowId Check this row
		 * @return <code>true</code> if there is a corresponding database record
		 * @exception Exception
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			// A null address ID marks a row added since loading and never saved, so no query runs
			// and false is returned. Otherwise the row counts as stored only if tblAddress has
			// that ID.
			boolean DBrecord = false;
			
			// Set the keys for the row
			if (getKeyValueAt(rowId, 0) != null) {
				long addressID = ((Long) getKeyValueAt(rowId, 0)).longValue();

				// Check if the row corresponds to a row in the database
				try {
					String query =
						" select 0" +
						" from   tblAddress" +
						" where  ID = " + addressID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
										"] Database error code:" + ex.getErrorCode());
				}
			}
			
			return DBrecord;
		}

		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		public int getNumRecordSetRows() {
			// Returns numRecords, the total from the count query, which the label shows after
			// "of".
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		public int getColumnCount() {
			return columnNames.length;
		}
		
		/**
		 * Counts only the rows of the current page, not of the whole result.
		 */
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
			else if  (column == 1) {
				return String.class;
			}
			else if  (column == 2) {
				return String.class;
			}
			else {
				return Object.class;
			}
		}

		/**
		 * Only Address and Contact Details can be edited; their editors also open the detail
		 * dialog on double-click or Enter.
		 */
		public boolean isCellEditable(int row, int column) {
			if (column == 1 || column == 2) {
				return true;
			}
			else {
				return false;
			}
		}

		public Object getValueAt(int aRow, int aColumn) {
			 Vector<Object> row = rows.elementAt(aRow);
			 return row.elementAt(aColumn);
		}
		
		public Object getKeyValueAt(int aRow, int aColumn) {
			 Vector<Object> key = keys.elementAt(aRow);
			 return key.elementAt(aColumn);
		}
		
		/**
		 * Any cell change adds the row to the modified list, once, so that save writes it.
		 */
		public void setValueAt(Object value, int row, int column) {
			// Register any changed rows
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			
			fireTableCellUpdated(row, column);
		}

		/**
		 * Key changes do not mark a row as modified. addressAdded and addressSaved rely on their
		 * setValueAt calls for that.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Has the model been changed?
		 * @return <code>true</code> if model changed
		 */
		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}
	}
}
