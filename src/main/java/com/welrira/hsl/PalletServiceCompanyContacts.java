/*
 * Shows and edits the contacts linked to one pallet service company in a Swing table, reading and
 * writing them through the JDBC statements held in Params. The inner ContactsModel loads the
 * company's contacts in pages of 200 rows, tracks edited or inserted rows, and turns them into
 * insert, update and delete statements. The outer panel wires header sorting, paging buttons,
 * per-column editors and Tab movement around that model. Both share the company ID, the sort
 * column and direction, and the position ID/name lists that init() fills. Callers run init() to
 * load positions, then find(id) to load rows, and pass the company ID again to save(id); delete()
 * commits its own work through Params.db.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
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
import javax.swing.ListSelectionModel;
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
 * Panel with the contacts table in the centre and a strip below holding a record-range label on
 * the left and back/forward buttons on the right; the parent object must expose a public
 * no-argument actionSave for the save prompt shown before sorting.
 */
class PalletServiceCompanyContacts extends JPanel {
	/**
	 * Only used reflectively by actionSave(), so any object with a public no-argument actionSave
	 * method fits here.
	 */
	private Object parent = null;
	private JFrame parentFrame = null;
	/**
	 * Filters every contacts query and is written into new link rows; it is 0 after clear() until
	 * find or save sets it again.
	 */
	private long palletServiceCompanyID = 0;
	private ContactsModel contactsModel = new ContactsModel();
	private JTable contactsTable = new JTable(contactsModel);
	private JScrollPane contactsTableScrollPane = new JScrollPane(contactsTable);
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index that ContactsModel.executeQuery sorts on; sortDirection is appended as
	 * the SQL order direction.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	/**
	 * Set from the selection model's lowest selected index, so it is -1 when nothing is selected;
	 * the getSelectedContact methods check for that before reading.
	 */
	private int selectedRow = 0;
	/**
	 * Parallel to contactPositionNames by index; element 0 is the blank entry with ID 0 that
	 * getContactPositions adds first.
	 */
	private Vector<Integer> contactPositionIDs = new Vector<Integer>();
	private Vector<String> contactPositionNames = new Vector<String>();
	/**
	 * Shared by all eight Tab key listeners; it holds the event being handled and is reset to null
	 * once a Tab move has been scheduled.
	 */
	private KeyEvent lastKeyEvent = null;
	PalletServiceCompanyContacts(Object parent, JFrame frame) {
		this.parent = parent;
		this.parentFrame = frame;
		// Widths, renderers and editors are applied before the scroll pane and navigation strip
		// are added to the layout.
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		setLayout(new BorderLayout(0, 5));
		add(contactsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	private void resultsTable() {
		// The 870 pixel width matches the preferred column widths summed in setColumnSizes: 40 + 5
		// × 100 + 180 + 150 = 870.
		contactsTable.setPreferredScrollableViewportSize(new Dimension(870, 100));
		setColumnSizes();
		setColumnCells();
		contactsTable.setShowHorizontalLines(false);
		JTableHeader tableHeader = contactsTable.getTableHeader();
		// A single click on a header sorts by that column. Clicking the same column again flips
		// between asc and desc. Unsaved edits are offered for saving first. Choosing No re-sorts,
		// and find() then throws those edits away. Cancel leaves the table as it is.
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = contactsTable.getColumnModel();
				// The click position is mapped to a view column and then to the model column, so
				// sorting still targets the right field if columns have been dragged into a new
				// order.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = contactsTable.convertColumnIndexToModel(viewColumn);
				if ((e.getClickCount() == 1) && (column != -1)) {
					try {
						if (modified()) {
							int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
								JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							if ((option == JOptionPane.CANCEL_OPTION) || (option == JOptionPane.CLOSED_OPTION)) {
								return;
							}
							if (option == JOptionPane.YES_OPTION) {
								actionSave();
							}
						}
						// Example: with sortColumn 2 and "asc", clicking Surname again gives
						// "desc"; clicking Telephone instead gives column 3 with "asc".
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
						// find() reloads from the first page, so the view returns to record 1
						// after every sort.
						find();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		contactsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// getMinSelectionIndex gives -1 for an empty selection, which happens after every
				// full table reload until a row is selected again.
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
	}
	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both start disabled; find() and the button handlers enable them from the model's paging
		// state.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					contactsModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Page loading fires a null table-changed event, which makes JTable rebuild
					// its columns from the model and clear its selection, so widths, renderers and
					// editors are reapplied and the first row is selected again.
					setColumnSizes();
					setColumnCells();
					contactsTable.addRowSelectionInterval(0, 0);
					// Back is available while the page does not start at record 1; forward follows
					// the model's end-of-records flag.
					if (contactsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}
					if (contactsModel.getEndOfRecords()) {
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
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// nextRecordSet returns at once when endOfRecords is already set, leaving the
					// current page in place.
					contactsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					contactsTable.addRowSelectionInterval(0, 0);
					if (contactsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}
					if (contactsModel.getEndOfRecords()) {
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
		// GridLayout with two columns splits the strip into equal halves: label on the left,
		// buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}
	private void setColumnSizes() {
		TableColumn column = null;
		// These are view column indexes, which match the model order of Salutation through
		// Position while the columns stay in their default order.
		column = contactsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(40); // Salutation
		column = contactsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100); // Forename(s)
		column = contactsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100); // Surname
		column = contactsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100); // Telephone
		column = contactsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100); // Fax
		column = contactsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(100); // Mobile
		column = contactsTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(180); // Email
		column = contactsTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(150); // Position
	}
	private void setColumnCells() {
		// The header renderer is shared by all column titles, so the tooltip and centring apply to
		// every header at once.
		TableCellRenderer headerRenderer = contactsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contacts");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Salutation");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		contactsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		// Salutation choices come from Params.salutations; the combo box is editable so a value
		// outside the list can still be typed.
		TextFieldList<String> salutationList = new TextFieldList<String>(Params.salutations);
		JComboBox salutationComboBox = new JComboBox(Params.salutations);
		AutoCompleteComboBoxEditor salutationAutoCompleteEditor = new AutoCompleteComboBoxEditor(salutationList, salutationComboBox);
		salutationComboBox.setEditor(salutationAutoCompleteEditor);
		salutationComboBox.setEditable(true);
		ComboBoxCellEditor salutationCellEditor = new ComboBoxCellEditor(salutationComboBox);
		// Tab and Shift+Tab move editing across the eight columns in a ring: Tab from Salutation
		// goes to Forename(s), Shift+Tab from Salutation wraps to Position.
		salutationAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					// getKeyChar is compared with VK_TAB, whose value equals the tab character, so
					// this matches both Tab and Shift+Tab presses.
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						// Consuming the event stops the normal Tab focus traversal, so only
						// editCell decides where focus goes.
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(contactsTable.getSelectedRow(), 7);
						}
						else {
							editCell(contactsTable.getSelectedRow(), 1);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(0).setCellEditor(salutationCellEditor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Forename(s)");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		TextField forenames = new TextField();
		CellEditor editor = new CellEditor(forenames);
		// Text editors start on a single click instead of the two clicks DefaultCellEditor needs
		// by default.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(contactsTable.getSelectedRow(), 0);
						}
						else {
							editCell(contactsTable.getSelectedRow(), 2);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(1).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Surname");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		TextField surname = new TextField();
		editor = new CellEditor(surname);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(contactsTable.getSelectedRow(), 1);
						}
						else {
							editCell(contactsTable.getSelectedRow(), 3);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(2).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Telephone number");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		TextField telephone = new TextField();
		editor = new CellEditor(telephone);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(contactsTable.getSelectedRow(), 2);
						}
						else {
							editCell(contactsTable.getSelectedRow(), 4);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(3).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Fax number");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		TextField fax = new TextField();
		editor = new CellEditor(fax);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(contactsTable.getSelectedRow(), 3);
						}
						else {
							editCell(contactsTable.getSelectedRow(), 5);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(4).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Mobile number");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		TextField mobile = new TextField();
		editor = new CellEditor(mobile);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(contactsTable.getSelectedRow(), 4);
						}
						else {
							editCell(contactsTable.getSelectedRow(), 6);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(5).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Email address");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
		TextField emailAddress = new TextField();
		editor = new CellEditor(emailAddress);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(contactsTable.getSelectedRow(), 5);
						}
						else {
							editCell(contactsTable.getSelectedRow(), 7);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(6).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact position");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		contactsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
		// The position editor lists contactPositionNames as filled by getContactPositions, so
		// init() must have run; the blank first entry lets a position be cleared.
		TextFieldList<String> contactPositionList = new TextFieldList<String>(contactPositionNames);
		JComboBox contactPositionComboBox = new JComboBox(contactPositionNames);
		AutoCompleteComboBoxEditor contactPositionAutoCompleteEditor = new AutoCompleteComboBoxEditor(contactPositionList, contactPositionComboBox);
		contactPositionComboBox.setEditor(contactPositionAutoCompleteEditor);
		contactPositionComboBox.setEditable(true);
		ComboBoxCellEditor contactPositionCellEditor = new ComboBoxCellEditor(contactPositionComboBox);
		contactPositionAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(contactsTable.getSelectedRow(), 6);
						}
						else {
							// Tab from Position wraps to the Salutation cell of the same row,
							// closing the ring.
							editCell(contactsTable.getSelectedRow(), 0);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(7).setCellEditor(contactPositionCellEditor);
	}
	private void scrollRowToVisible(int row) {
		JViewport viewport = contactsTableScrollPane.getViewport();
		// The rectangle of the row's first cell gives its top edge; placing that point at the
		// viewport origin scrolls the row to the top of the visible area.
		Rectangle rect = contactsTable.getCellRect(row, 0, true);
		Point pt = rect.getLocation();
		viewport.setViewPosition(pt);
		Params.frame.repaint();
	}
	private void editCell(final int row, final int column) {
		// Deferred to the event queue so the current key event and any editing stop finish before
		// the new editor opens on the target cell.
		EventQueue.invokeLater(new Runnable() {
    		public void run() {
				contactsTable.clearSelection();
				contactsTable.addRowSelectionInterval(row, row);
				contactsTable.editCellAt(row, column);
				// The table gets focus first, then the editor's own component, so typing goes
				// straight into the cell; the cast needs every column editor to be a
				// DefaultCellEditor.
				contactsTable.requestFocus();
				((DefaultCellEditor)contactsTable.getCellEditor(row, column)).getComponent().requestFocus();
    		}
		});
	}
	/**
	 * Reverse of getContactPositionID; returns null for an ID that is not loaded and an empty
	 * string for ID 0.
	 */
	private String getContactPositionName(int contactPositionID) {
		String contactPositionName = null;
		int i = contactPositionIDs.indexOf(new Integer(contactPositionID));
		if (i >= 0) {
			contactPositionName = contactPositionNames.elementAt(i);
		}
		return contactPositionName;
	}
	/**
	 * Returns 0 when the name is unknown.
	 */
	private int getContactPositionID(String contactPositionName) {
		Integer contactPositionID = 0;
		// An empty string matches the placeholder at index 0, so a blanked position also maps to
		// ID 0.
		int i = contactPositionNames.indexOf(contactPositionName);
		if (i >= 0) {
			contactPositionID = contactPositionIDs.elementAt(i);
		}
		return contactPositionID;
	}
	private void getContactPositions() throws Exception {
		contactPositionIDs.removeAllElements();
		contactPositionNames.removeAllElements();
		// The blank entry with ID 0 is always first, ahead of the names sorted by the query.
		contactPositionIDs.addElement(new Integer(0));
		contactPositionNames.addElement("");
		String query = " select ID," +
					   "\t Name" +
					   " from" +
					   "\t tblContactPosition" +
					   " order by Name";
		try {
			ResultSet rs = Params.db_statement.executeQuery(query);
			while (rs.next()) {
				int contactPositionID = rs.getInt(1);
				// Names are trimmed so they compare equal with the trimmed position names
				// loadRecordSet puts into the table.
				String contactPositionName = rs.getString(2); if (contactPositionName != null) contactPositionName = contactPositionName.trim();
				contactPositionIDs.addElement(new Integer(contactPositionID));
				contactPositionNames.addElement(contactPositionName);
			}
			rs.close();
		}
		catch (SQLException ex) {
			// SQL failures are rewrapped as a plain Exception whose message adds the SQL state and
			// vendor error code; the same wrapping is used throughout the file.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	/**
	 * Saves through the parent's own actionSave so the whole record is written, not only this
	 * table; the method is looked up on the parent's runtime class.
	 */
	private void actionSave() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// A null parameter-type array and a null argument array both mean a method with no
			// parameters; getMethod only finds public methods, inherited ones included.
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
			// Unwraps the reflection wrapper so the sort handler's dialog shows the parent's own
			// error message.
			throw (Exception)e.getCause();
		}
	}
	/**
	 * Must run before a position can be chosen, and again to pick up changes to
	 * tblContactPosition; a failure is shown as a dialog and leaves the lists holding whatever was
	 * read before it.
	 */
	public void init() {
		try {
			getContactPositions();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Resets to an empty table with no company; the navigation strip stays hidden until a later
	 * find loads rows.
	 */
	public void clear() {
		palletServiceCompanyID = 0;
		contactsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	/**
	 * Sets the company and reloads from the first page using the current sort column and
	 * direction.
	 */
	public void find(long palletServiceCompanyID) {
		this.palletServiceCompanyID = palletServiceCompanyID;
		find();
	}
	private void find() {
		try {
			// A query failure is reported but the method carries on, so the table shows whatever
			// the model holds afterwards.
			contactsModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// With no rows the navigation strip is hidden; otherwise the first row is selected and
		// back is disabled, since paging starts at record 1.
		if (contactsModel.getRowCount() < 1) {
			contactsModel.clear();
			contactsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else {
			contactsTable.addRowSelectionInterval(0, 0);
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// Forward is only switched on here when the model found more rows after the first
			// page.
			if (! contactsModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
	}
	public void add() {
		// Stopping the edit writes the pending value into the row being edited before the insert
		// shifts row indexes.
		if (contactsTable.isEditing()) {
			((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
		}
		int rowID = 0;
		// The new row goes just below the selected row, or at the top when nothing is selected;
		// with row 4 selected it is inserted at 5.
		if (contactsTable.getSelectedRowCount() > 0) {
			rowID = contactsTable.getSelectedRow();
			rowID++;
		}
		contactsModel.addRow(rowID);
		setColumnSizes();
		setColumnCells();
		contactsTable.addRowSelectionInterval(rowID, rowID);
		scrollRowToVisible(rowID);
		// Opens the Salutation cell of the new row so typing can start at once.
		editCell(rowID, 0);
	}
	/**
	 * The company ID is set first because inserts and link updates use it; this matters for a
	 * company whose ID has only just been assigned.
	 */
	public void save(long palletServiceCompanyID) throws Exception {
		this.palletServiceCompanyID = palletServiceCompanyID;
		save();
	}
	private void save() throws Exception {
		// Ending the edit first puts the value still being typed into the model, so the save sees
		// it.
		if (contactsTable.isEditing()) {
			((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
		}
		try {
			contactsModel.save();
		}
		catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	public void delete() throws Exception {
		if (contactsTable.isEditing()) {
			((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
		}
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Anything other than Yes, including closing the dialog, returns without deleting.
		if (option != JOptionPane.YES_OPTION) return;
		int rowID = 0;
		if (contactsTable.getSelectedRowCount() > 0) {
			rowID = contactsTable.getSelectedRow();
			int[] selectRows = contactsTable.getSelectedRows();
			// Rows are removed from the highest index down so the remaining selected indexes stay
			// valid; with rows 2 and 5 selected, row 5 goes first, then row 2.
			for (int i = contactsTable.getSelectedRowCount()-1; i >= 0; i--) {
				rowID = selectRows[i];
				try {
					contactsModel.deleteRow(rowID);
				}
				catch (Exception e) {
					throw e;
				}
				// After each removal the row above the removed one is selected, or row 0 when the
				// top row went, as long as rows remain.
				if (contactsModel.getRowCount() > 0) {
					contactsTable.clearSelection();
					if (rowID == 0) {
						contactsTable.addRowSelectionInterval(0, 0);
					}
					else {
						contactsTable.addRowSelectionInterval(rowID-1, rowID-1);
					}
				}
			}
			try {
				// All deletions made by this call are committed together; a commit failure rolls
				// them back and is shown as a dialog rather than thrown.
				Params.db.commit();
			}
			catch (Exception ce) {
				try {Params.db.rollback();} catch (SQLException se) {}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			// Reached only when the confirmation was accepted but no row is selected.
			throw new Exception("No Row Selected");
		}
	}
	public int getNumberOfContacts() {
		return contactsModel.getRowCount();
	}
	public int getNumberOfSelectedContacts() {
		return contactsTable.getSelectedRowCount();
	}
	/**
	 * Reads the contact ID from the model's key vector for the lowest selected row, and returns 0
	 * when no row is selected.
	 */
	public long getSelectedContactID() {
		long contactID = 0;
		if (selectedRow >= 0) {
			contactID = ((Long)contactsModel.getKeyValueAt(selectedRow, 0)).longValue();
		}
		return contactID;
	}
	/**
	 * Like the other getSelectedContact methods, reads one column of the lowest selected row and
	 * returns null when nothing is selected or the cell is empty.
	 */
	public String getSelectedContactSalutation() {
		String salutation = null;
		if (selectedRow >= 0) {
			salutation = (String)contactsModel.getValueAt(selectedRow, 0);
		}
		return salutation;
	}
	public String getSelectedContactForenames() {
		String forenames = null;
		if (selectedRow >= 0) {
			forenames = (String)contactsModel.getValueAt(selectedRow, 1);
		}
		return forenames;
	}
	public String getSelectedContactSurname() {
		String surname = null;
		if (selectedRow >= 0) {
			surname = (String)contactsModel.getValueAt(selectedRow, 2);
		}
		return surname;
	}
	public String getSelectedContactEmailAddress() {
		String emailAddress = null;
		if (selectedRow >= 0) {
			emailAddress = (String)contactsModel.getValueAt(selectedRow, 6);
		}
		return emailAddress;
	}
	public Vector<String> getSelectedContactNames() {
		return contactsModel.getSelectedContactNames();
	}
	/**
	 * Mode and address are passed through; the model builds one entry per selected row.
	 */
	public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
		return contactsModel.getSelectedContactDetails(mode, address);
	}
	public Vector<Vector<Object>> getSelectedContactDetails() {
		return contactsModel.getSelectedContactDetails();
	}
	/**
	 * True as soon as any row has been edited or added since the last load or save, even when an
	 * added row is still empty.
	 */
	public boolean modified() {
		return contactsModel.modified();
	}
	/**
	 * Inserts a filled row where add() would put one, without opening an editor; each setValueAt
	 * marks the row for the next save.
	 */
	public void addContact(String salutation, String forenames, String surname, String telephone, String fax, String mobile, String emailAddress, String contactPosition) {
		if (contactsTable.isEditing()) {
			((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();
		}
		int rowID = 0;
		if (contactsTable.getSelectedRowCount() > 0) {
			rowID = contactsTable.getSelectedRow();
			rowID++;
		}
		contactsModel.addRow(rowID);
		setColumnSizes();
		setColumnCells();
		contactsModel.setValueAt(salutation, rowID, 0);
		contactsModel.setValueAt(forenames, rowID, 1);
		contactsModel.setValueAt(surname, rowID, 2);
		contactsModel.setValueAt(telephone, rowID, 3);
		contactsModel.setValueAt(fax, rowID, 4);
		contactsModel.setValueAt(mobile, rowID, 5);
		contactsModel.setValueAt(emailAddress, rowID, 6);
		contactsModel.setValueAt(contactPosition, rowID, 7);
		contactsTable.addRowSelectionInterval(rowID, rowID);
		scrollRowToVisible(rowID);
	}
	/**
	 * Table model over two parallel vectors: rows holds the eight displayed values of each row,
	 * and keys holds a one-element vector with the contact ID, null for rows not yet saved.
	 * modifiedRows lists the row indexes to write on save and is shifted whenever rows are
	 * inserted or removed. Paging keeps firstRecordSetRow and lastRecordSetRow as 1-based
	 * positions in the full sorted result.
	 */
	class ContactsModel extends AbstractTableModel {
		/**
		 * Both are rebuilt by executeQuery; the paging methods re-run query each time they load a
		 * page.
		 */
		String query, countQuery;
		/**
		 * One cursor field shared by the paging methods, getNumRecords and checkDBRow; each closes
		 * it after use.
		 */
		ResultSet rs;
		String columnNames[] = { "Sal", "Forename(s)", "Surname", "Telephone", "Fax", "Mobile", "Email", "Position" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		/**
		 * Number of query rows consumed through the end of the current page, e.g. 400 on the
		 * second full page.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total rows from the count query, shown after "of" in the navigation label.
		 */
		int numRecords = 0;
		/**
		 * Rows on the current page; previousRecordSet subtracts it to step back.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size used by loadRecordSet and previousRecordSet.
		 */
		int numRecordSetRows = 200;
		public ContactsModel() {
		}
		/**
		 * Builds both queries from the company ID and the sort state, refreshes the total count,
		 * resets paging, and loads the first page.
		 */
		public void executeQuery() throws Exception {
			query = " select tblContact.ID," +
					"\t tblContact.Salutation," +
					"\t tblContact.Forenames," +
					"\t tblContact.Surname," +
					"\t tblContact.Telephone," +
					"\t tblContact.Fax," +
					"\t tblContact.Mobile," +
					"\t tblContact.EmailAddress," +
					"\t tblContactPosition.Name" +
					" from " +
					"  (tblPalletServiceCompanyContact left join tblContact on " +
					"    tblContact.ID = tblPalletServiceCompanyContact.ContactID) left join tblContactPosition on" +
					"\t tblContactPosition.ID = tblPalletServiceCompanyContact.ContactPositionID" +
					" where" +
					"\t tblPalletServiceCompanyContact.PalletServiceCompanyID = " + palletServiceCompanyID;
			// The count uses the same joins and filter as the data query, so its total matches the
			// rows that paging can reach.
			countQuery = " select count(*)" +
						 " from " +
						 "  (tblPalletServiceCompanyContact left join tblContact on " +
						 "    tblContact.ID = tblPalletServiceCompanyContact.ContactID) left join tblContactPosition on " +
						 "    tblContactPosition.ID = tblPalletServiceCompanyContact.ContactPositionID" +
						 " where " +
						 " tblPalletServiceCompanyContact.PalletServiceCompanyID = " + palletServiceCompanyID;
			// At most one of these tests matches; a sortColumn outside 0 to 7 would leave the
			// query unordered.
			if (sortColumn == 0) {
				query += " order by tblContact.Salutation " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by tblContact.Forenames " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by tblContact.Surname " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by tblContact.Telephone " + sortDirection;
			}
			if (sortColumn == 4) {
				query += " order by tblContact.Fax " + sortDirection;
			}
			if (sortColumn == 5) {
				query += " order by tblContact.Mobile " + sortDirection;
			}
			if (sortColumn == 6) {
				query += " order by tblContact.EmailAddress " + sortDirection;
			}
			if (sortColumn == 7) {
				query += " order by tblContactPosition.Name " + sortDirection;
			}
			// A count failure is shown but loading goes on, and numRecords keeps its previous
			// value.
			try {
				getNumRecords();
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resetting these makes nextRecordSet skip nothing and start again at record 1.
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
		public void getNumRecords() throws Exception {
			try {
				rs = Params.db_statement.executeQuery(countQuery);
				if (rs.next()) {
					numRecords = rs.getInt(1);
				}
				rs.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		public void nextRecordSet() throws Exception {
			if (endOfRecords) return;
			// Fresh vectors replace the old page, so unsaved edits on it are dropped along with
			// their modifiedRows entries.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				// Each page re-runs the full query and walks past earlier rows instead of keeping
				// a cursor open between pages.
				rs = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Skip the rows that have already been shown
			if (lastRecordSetRow > 0) {
				// Example: with lastRecordSetRow at 200, 200 rows are skipped and
				// firstRecordSetRow ends at 201.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					rs.next();
					firstRecordSetRow++;
				}
			}
			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			rs.close();
		}
		public void previousRecordSet() throws Exception {
			// Already on the first page, so there is nothing to go back to.
			if (firstRecordSetRow == 1) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				rs = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Skip forward to the start of the previous group of rows
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Example: on a full second page (first 201, last 400, 200 rows) the limit is 400
				// − (200 + 200) = 0, so nothing is skipped and page one reloads. On a short last
				// page of 50 rows at 401–450 the limit is 200, so rows 1–200 are skipped and the
				// page starts at 201.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					rs.next();
					firstRecordSetRow++;
				}
				// Lowering lastRecordSetRow to the end of the page before the one wanted lets
				// loadRecordSet count it back up; in the 401–450 case it becomes 200 and ends at
				// 400.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			rs.close();
		}
		/**
		 * Reads at most numRecordSetRows rows from the open cursor into rows and keys, which stay
		 * parallel by index. endOfRecords is set when the cursor runs out before the page is
		 * full, or when no row follows a full page, and forward navigation is then disabled.
		 */
		private void loadRecordSet() throws Exception {
			// Counted afresh for each page; lastRecordSetRow is not reset because it carries on
			// from the rows already skipped.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (! rs.next()) {
					endOfRecords = true;
					break;
				}
				long contactID = rs.getLong(1);
				String salutation = rs.getString(2);
				String forenames = rs.getString(3);
				String surname = rs.getString(4);
				String telephone = rs.getString(5);
				String fax = rs.getString(6);
				String mobile = rs.getString(7);
				String emailAddress = rs.getString(8);
				String contactPosition = rs.getString(9);
				// Values are trimmed, and nulls from the outer joins are kept as null.
				if (salutation != null) salutation = salutation.trim();
				if (forenames != null) forenames = forenames.trim();
				if (surname != null) surname = surname.trim();
				if (telephone != null) telephone = telephone.trim();
				if (fax != null) fax = fax.trim();
				if (mobile != null) mobile = mobile.trim();
				if (emailAddress != null) emailAddress = emailAddress.trim();
				if (contactPosition != null) contactPosition = contactPosition.trim();
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(salutation);
				newRow.addElement(forenames);
				newRow.addElement(surname);
				newRow.addElement(telephone);
				newRow.addElement(fax);
				newRow.addElement(mobile);
				newRow.addElement(emailAddress);
				newRow.addElement(contactPosition);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(contactID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				// lastRecordSetRow advances with every row read, so it always equals the position
				// of the last loaded row in the full result.
				lastRecordSetRow++;
			}
			if (! endOfRecords && ! rs.next()) {
				endOfRecords = true;
			}
			try {
				// A null event tells JTable the whole structure changed, which is why callers
				// reapply column settings and selection afterwards.
				fireTableChanged(null);
			}
			catch (Exception e) {}
			// Example text: "Records 201 to 400 [of 523]"; the total comes from
			// getNumRecordSetRows, which returns numRecords.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		/**
		 * Empties rows, keys and modifiedRows; the paging counters and the end-of-records flag are
		 * left as they are.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}
		public void addRow(int rowID) {
			// Rows at or after the insert point move down one; modified rows {2, 5} with an insert
			// at 3 become {2, 6}, and then 3 is added for the new row.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowID) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null); // Salutation
			newRow.addElement(null); // Forenames
			newRow.addElement(null); // Surname
			newRow.addElement(null); // Telephone
			newRow.addElement(null); // Fax
			newRow.addElement(null); // Mobile
			newRow.addElement(null); // Email
			newRow.addElement(null); // Contact position
			rows.insertElementAt(newRow, rowID);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null); // Contact ID
			keys.insertElementAt(newKey, rowID);
			// The new row is always marked, so the next save inserts it even if no cell is filled
			// in.
			if (modifiedRows.indexOf(new Integer(rowID)) < 0) {
				modifiedRows.addElement(new Integer(rowID));
			}
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}
		/**
		 * Rows already in tblContact are removed from the database together with their history and
		 * company link, then from the page; rows never saved are only dropped from the model.
		 */
		public void deleteRow(int rowID) throws Exception {
			try {
				if (checkDBRow(rowID)) {
					long contactID = ((Long)getKeyValueAt(rowID, 0)).longValue();
					deleteContact(contactID);
					String delete = " delete from tblPalletServiceCompanyContact" +
									" where" +
									"  PalletServiceCompanyID = " + palletServiceCompanyID +
									" and" +
									"    ContactID = " + contactID;
					Params.db_statement.executeUpdate(delete);
					// The counters are lowered so the label and later paging stay in step with the
					// database after the row is gone.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e) {
				throw e;
			}
			// The deleted row's mark is dropped and higher marks move up one; modified {1, 4, 6}
			// with row 4 deleted gives {1, 5}.
			if (modifiedRows.indexOf(new Integer(rowID)) >= 0) {
				modifiedRows.remove(new Integer(rowID));
			}
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowID) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			rows.removeElementAt(rowID);
			keys.removeElementAt(rowID);
			// Unlike the paging methods this fires a row-deleted event, so JTable keeps its
			// columns and only drops that one row.
			fireTableRowsDeleted(rowID, rowID);
		}
		/**
		 * Writes every row in modifiedRows: an update for rows already in tblContact, otherwise an
		 * insert of a new contact and of its link to the company.
		 */
		public void save() throws Exception {
			String saveStatement = "";
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowID = modifiedRows.elementAt(row).intValue();
				// A missing forename aborts the save with an error; statements already run for
				// earlier rows in the loop have been executed, and modifiedRows is left unchanged.
				if (((String)getValueAt(rowID, 1) == null) || ((String)getValueAt(rowID, 1)).equals("")) {
					throw new Exception("Please enter a forename");
				}
				String salutation = (String)getValueAt(rowID, 0);
				String forenames = (String)getValueAt(rowID, 1);
				String surname = (String)getValueAt(rowID, 2);
				String telephone = (String)getValueAt(rowID, 3);
				String fax = (String)getValueAt(rowID, 4);
				String mobile = (String)getValueAt(rowID, 5);
				String emailAddress = (String)getValueAt(rowID, 6);
				String contactPosition = (String)getValueAt(rowID, 7);
				// Non-null values are trimmed, passed through StringManager.SQLStringFormat and
				// quoted; a null stays null, and string concatenation writes it as the bare SQL
				// word null, e.g. "Fax = null".
				if (salutation != null) salutation = "'" + StringManager.SQLStringFormat(salutation.trim()) + "'";
				if (forenames != null)  forenames = "'" + StringManager.SQLStringFormat(forenames.trim()) + "'";
				if (surname != null)    surname = "'" + StringManager.SQLStringFormat(surname.trim()) + "'";
				if (telephone != null)  telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
				if (fax != null)        fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
				if (mobile != null)     mobile = "'" + StringManager.SQLStringFormat(mobile.trim()) + "'";
				if (emailAddress != null) emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
				int contactPositionID = 0;
				if (contactPosition != null) {
					// An unknown name gives ID 0.
					contactPositionID = getContactPositionID(contactPosition);
				}
				// checkDBRow decides between the update branch and the insert branch for this row.
				long contactID = 0;
				try {
					if (checkDBRow(rowID)) {
						contactID = ((Long)getKeyValueAt(rowID, 0)).longValue();
						saveStatement = " update tblContact" +
										" set" +
										"    Salutation = " + salutation + "," +
										"\t Forenames = " + forenames + "," +
										"\t Surname = " + surname + "," +
										"\t Telephone = " + telephone + "," +
										"\t Fax = " + fax + "," +
										"\t Mobile = " + mobile + "," +
										"\t EmailAddress = " + emailAddress +
									    " where" +
									    "\t ID = " + contactID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						// The position is stored on the company link row rather than on the
						// contact itself.
						saveStatement = " update tblPalletServiceCompanyContact" +
										" set" +
										"    ContactPositionID = " + contactPositionID +
										" where" +
										"\t PalletServiceCompanyID = " + palletServiceCompanyID +
										" and" +
										"    ContactID = " + contactID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else {
						try {
							// The new ID from IDGenerator is stored in the row's key at once, so a
							// later save of the same row takes the update branch.
							contactID = IDGenerator.getID("tblContact", "ID");
							setKeyValueAt(new Long(contactID), rowID, 0);
						}
						catch (Exception e) {
							throw e;
						}
						// ParentID is the company ID and ParentType the fixed value 5; the
						// position is written separately on the link row below.
						saveStatement = " insert into tblContact" +
										"   (ID," +
										"    ParentID," +
										"    ParentType," +
										"    Salutation," +
										"    Forenames," +
										"    Surname," +
										"     Telephone," +
										"    Fax," +
										"    Mobile," +
										"    EmailAddress)" +
										" values (" +
										contactID + "," +
										palletServiceCompanyID + "," +
										5 + "," +
										salutation + "," +
										forenames + "," +
										surname + "," +
										telephone + "," +
										fax + "," +
										mobile + "," +
										emailAddress + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						saveStatement = " insert into tblPalletServiceCompanyContact" +
										"   (PalletServiceCompanyID," +
										"    ContactID," +
										"    ContactPositionID)" +
										" values (" +
										palletServiceCompanyID + "," +
										contactID + "," +
										contactPositionID + ")";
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
			// Cleared only after every row has been written, so a failure leaves all rows marked
			// for the next attempt.
			modifiedRows = new Vector<Integer>();
		}
		/**
		 * True only when the row has a key and that ID exists in tblContact; a null key, as on
		 * rows from addRow, gives false without running a query.
		 */
		private boolean checkDBRow(int rowID) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowID, 0) != null) {
				long contactID = ((Long)getKeyValueAt(rowID, 0)).longValue();
				try {
					String query = " select 0" +
								   " from" +
								   "   tblContact" +
								   " where" +
								   "  ID = " + contactID;
					// Reuses the model's rs field; the paging methods have already closed their
					// cursor by the time this runs.
					rs = Params.db_statement.executeQuery(query);
					if (rs.next()) {
						DBrecord = true;
					}
					rs.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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
		/**
		 * Returns the total from the count query, not the page size.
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
			return ((columnNames[column] != null) ? columnNames[column] : "");
		}
		/**
		 * Columns 0 to 7 are all String; any other index falls through to Object.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return String.class;
			if (column == 5) return String.class;
			if (column == 6) return String.class;
			if (column == 7) return String.class;
			else return Object.class;
		}
		/**
		 * Every cell is editable, including those of rows loaded from the database.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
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
		 * Any edit marks its row once; index shifting for inserts and deletes is handled in addRow
		 * and deleteRow.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
		/**
		 * Changing a key neither marks the row nor fires an event; save uses it to record a newly
		 * assigned contact ID.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		public boolean modified() {
			if (modifiedRows.isEmpty()) return false;
			return true;
		}
		/**
		 * One formatted name per selected row, in selection order, built by Params.formatName from
		 * salutation, forenames and surname.
		 */
		public Vector<String> getSelectedContactNames() {
			Vector<String> contactNames = new Vector<String>();
			int[] selectedRows = contactsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int rowID = selectedRows[i];
				String salutation = (String)getValueAt(rowID, 0);
				String forenames = (String)getValueAt(rowID, 1);
				String surname = (String)getValueAt(rowID, 2);
				String contactName = Params.formatName(salutation, forenames, surname);
				contactNames.addElement(contactName);
			}
			return contactNames;
		}
		/**
		 * Mode 0 gives the name, a newline and the email address, and skips rows without an email
		 * address; mode 1 gives the name, a newline and the address argument; any other mode
		 * leaves the text empty. Each entry holds the ID, that text and the email address.
		 */
		public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
			Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
			int[] selectedRows = contactsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int rowID = selectedRows[i];
				long ID = ((Long)getKeyValueAt(rowID, 0)).longValue();
				String salutation = (String)getValueAt(rowID, 0);
				String forenames = (String)getValueAt(rowID, 1);
				String surname = (String)getValueAt(rowID, 2);
				String emailAddress = (String)getValueAt(rowID, 6);
				String contactName = Params.formatName(salutation, forenames, surname);
				String contactAddress = "";
				if (mode == 0) contactAddress = contactName + "\n" + emailAddress;
				if (mode == 1) contactAddress = contactName + "\n" + address;
				// The skip check comes after the text is built, so rows without an email address
				// are dropped only in mode 0.
				if ((mode == 0) && ((emailAddress == null) || emailAddress.equals(""))) {
					continue;
				}
				Vector<Object> contact = new Vector<Object>();
				contact.add(Long.valueOf(ID));
				contact.add(contactAddress);
				contact.add(emailAddress);
				contactDetails.addElement(contact);
			}
			return contactDetails;
		}
		/**
		 * Each entry holds the contact ID followed by all eight column values in column order.
		 */
		public Vector<Vector<Object>> getSelectedContactDetails() {
			Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
			int[] selectedRows = contactsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int rowID = selectedRows[i];
				long ID = ((Long)getKeyValueAt(rowID, 0)).longValue();
				String salutation = (String)getValueAt(rowID, 0);
				String forenames = (String)getValueAt(rowID, 1);
				String surname = (String)getValueAt(rowID, 2);
				String telephone = (String)getValueAt(rowID, 3);
				String fax = (String)getValueAt(rowID, 4);
				String mobile = (String)getValueAt(rowID, 5);
				String emailAddress = (String)getValueAt(rowID, 6);
				String contactPosition = (String)getValueAt(rowID, 7);
				Vector<Object> contact = new Vector<Object>();
				contact.add(Long.valueOf(ID));
				contact.add(salutation);
				contact.add(forenames);
				contact.add(surname);
				contact.add(telephone);
				contact.add(fax);
				contact.add(mobile);
				contact.add(emailAddress);
				contact.add(contactPosition);
				contactDetails.addElement(contact);
			}
			return contactDetails;
		}
	}
	/**
	 * Deletes a contact and what hangs off it: each history entry along with its email (attachment
	 * rows, email row, attachment files) or letter, then its tasks, then the contact row. The
	 * contact's link to a company is not touched here; deleteRow removes that separately.
	 */
	public static void deleteContact(long contactID) throws Exception {
		String query = "";
		String query2 = "";
		String query3 = "";
		String delete = "";
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		File attachmentFile = null;
		Vector<File> attachmentFiles = new Vector<File>();
		try {
			query3 = " select ID," +
					 "\t ContactType," +
					 "\t EmailID," +
					 "\t LetterID" +
					 " from" +
					 "   tblContactHistory" +
					 " where" +
					 "  ContactID = " + contactID;
			// Three statements are used because running a new statement on a JDBC Statement closes
			// its open result set; history is read on db_statement3, attachments on db_statement2,
			// and every delete runs on db_statement.
			rs3 = Params.db_statement3.executeQuery(query3);
			while (rs3.next()) {
				int contactHistoryID = rs3.getInt(1);
				int contactType = rs3.getInt(2);
				long emailID = rs3.getLong(3);
				long letterID = rs3.getLong(4);
				// Email
				if (contactType == 1) {
					// Reset for each email so only this email's files are deleted below.
					attachmentFiles = new Vector<File>();
					query2 = " select AttachmentID," +
							"\t Filename" +
							" from" +
							"   tblEmailAttachment" +
							" where" +
							"  EmailID = " + emailID;
					rs2 = Params.db_statement2.executeQuery(query2);
					while (rs2.next()) {
						int attachmentID = rs2.getInt(1);
						String filename = rs2.getString(2);
						delete = " delete from" +
						    	 " tblEmailAttachment" +
						    	 " where" +
						    	 "  EmailID = " + emailID +
						    	 " and" +
						    	 "    AttachmentID = " + attachmentID;
						// Attachment rows are deleted while they are being read; the file names
						// are kept so the files can be removed afterwards.
						Params.db_statement.executeUpdate(delete);
						if (filename != null) {
							attachmentFile = new File(filename.trim());
							attachmentFiles.addElement(attachmentFile);
						}
					}
					rs2.close();
					delete = " delete from" +
						     " tblEmail" +
						     " where" +
						     "  ID = " + emailID;
					Params.db_statement.executeUpdate(delete);
					// Files are deleted from disk only after the attachment and email rows are
					// gone.
					for (int i = 0; i < attachmentFiles.size(); i++) {
						attachmentFile = attachmentFiles.elementAt(i);
						attachmentFile.delete();
					}
					// The email's folder under Params.attachmentDirectory, named by the email ID,
					// is added to Params.tempFiles rather than deleted here.
					File directory = new File(Params.attachmentDirectory, "" + emailID);
					Params.tempFiles.addElement(directory);
				}
				// Letter
				if (contactType == 2) {
					delete = " delete from" +
						     " tblLetter" +
						     " where" +
						     "  ID = " + letterID;
					Params.db_statement.executeUpdate(delete);
				}
				// The history row is deleted for every contact type, including types other than 1
				// and 2.
				delete = " delete from" +
					     " tblContactHistory" +
					     " where" +
					     "  ContactID = " + contactID +
					     " and" +
					     "    ID = " + contactHistoryID;
				Params.db_statement.executeUpdate(delete);
			}
			rs3.close();
			// Tasks and the contact row go last, after every history entry has been removed.
			delete = " delete from" +
				     " tblTask" +
				     " where" +
				     "  ContactID = " + contactID;
			Params.db_statement.executeUpdate(delete);
			delete = " delete from" +
				     " tblContact" +
				     " where" +
				     "  ID = " + contactID;
			Params.db_statement.executeUpdate(delete);
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e) {
			throw e;
		}
	}
	/**
	 * ComboBoxEditor that hands editing of a combo box to the text field returned by
	 * TextFieldList.getAutoCompleteField, so the cell editor works on that field.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor {
		private TextFieldList list;
		private JComboBox comboBox;
		AutoCompleteComboBoxEditor(TextFieldList autoCompleteList, JComboBox comboBoxControl) {
			list = autoCompleteList;
			comboBox = comboBoxControl;
			list.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
				}
			});
		}
		public Component getEditorComponent() {
			return list.getAutoCompleteField();
		}
		public void addActionListener(ActionListener l) {
			list.getAutoCompleteField().addActionListener(l);
		}
		/**
		 * Not part of ComboBoxEditor; used to attach the Tab listeners to the field that has focus
		 * while a cell is being edited.
		 */
		public void addKeyListener(KeyListener l) {
			list.getAutoCompleteField().addKeyListener(l);
		}
		public void removeActionListener(ActionListener l) {
		}
		public void selectAll() {
		}
		/**
		 * The item is cast to String; the salutation and position lists given to these editors are
		 * used as strings.
		 */
		public void setItem(Object item) {
			list.getAutoCompleteField().setText((String)item);
		}
		/**
		 * Returns the field's current text rather than a selected list item, so a typed value that
		 * is not in the list is what the combo box reads back.
		 */
		public Object getItem() {
			return list.getAutoCompleteField().getText();
		}
		public Font getFont() {
			return list.getAutoCompleteField().getFont();
		}
		public void setFont(Font f) {
			list.getAutoCompleteField().setFont(f);
		}
	}
}
