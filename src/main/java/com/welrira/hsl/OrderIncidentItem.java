/*
 * Shows and edits the dated entries of one order incident (user, notes, action required, who must
 * act, and an actioned flag) in a table that pages through the database 500 rows at a time. The
 * outer panel builds the table, its per-column renderers and editors, and a paging bar, and
 * forwards add, save, delete and find requests to the inner table model. The model owns the loaded
 * page, the matching item keys and the list of row indexes edited since the last load or save, and
 * it builds every statement from the orderIncidentID the panel holds. init must run before
 * editing, because it fills the user and action lookup lists that back the combo editors and that
 * save uses to turn names into IDs. Every model change fired with a null event makes the table
 * rebuild its columns, so the column setup is reapplied after each one.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel with the item table in the centre and the paging bar below it; the orderIncidentID set by
 * find or save filters every statement the model builds.
 */
class OrderIncidentItem extends JPanel {

	private Object parent;
	/**
	 * Owner of every error and confirm dialog, and of the notes editor.
	 */
	private JFrame parentFrame;

	/**
	 * Spliced into each select, update, insert and delete the model issues; clear resets it to 0.
	 */
	private long orderIncidentID;
	/**
	 * Set alongside orderIncidentID by find, save and clear.
	 */
	private long orderID;

	/**
	 * Single model shared by the table; the panel reaches its paging state through this field.
	 */
	private OrderIncidentItemModel orderIncidentItemModel = new OrderIncidentItemModel();

	private JTable orderIncidentItemTable = new JTable(orderIncidentItemModel);
	private JScrollPane orderIncidentItemTableScrollPane = new JScrollPane(orderIncidentItemTable);

	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index (0 to 5) that executeQuery maps to an ORDER BY column; the default 0
	 * sorts by ItemDate.
	 */
	private int sortColumn = 0;
	/**
	 * Appended verbatim to the ORDER BY clause, so it only ever holds "asc" or "desc".
	 */
	private String sortDirection = "desc";

	/**
	 * First selected row, or -1 when the selection is empty, as reported by the selection model.
	 */
	private int selectedRow;

	/**
	 * Set by every Tab handler on entry and reset to null once a Tab has been handled.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Kept in a field so editCell can focus the picker when column 0 starts editing;
	 * setColumnCells replaces it on each call.
	 */
	private JDatePicker datePicker;

	/**
	 * Parallel lists: the name at index i belongs to the ID at index i, and index 0 is always a
	 * blank pair so an empty choice exists.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();

	/**
	 * Parallel lists of action IDs and names; index 0 pairs ID 0 with a blank name, which is the
	 * value saved when no action is chosen.
	 */
	private Vector<Integer> actionRequiredIDs = new Vector<Integer>();
	private Vector<String> actionRequiredNames = new Vector<String>();

	/**
	 * Builds the table and then the paging bar; no rows or lookups are loaded until init and find
	 * are called.
	 */
	OrderIncidentItem(Object parent, JFrame parentFrame) {

		this.parent = parent;
		this.parentFrame = parentFrame;

		//	Setup results table.

		resultsTable();

		//	Add the navigate panel.

		JPanel navigationPanel = setupNavigationPanel();

		//	Place the table in the main panel.

		setLayout(new BorderLayout(0, 5));
		add(orderIncidentItemTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5, 5, 5, 5));

	}

	/**
	 * Sizes the table, installs renderers and editors, and wires header clicks to server-side
	 * sorting.
	 */
	private void resultsTable() {

		// 820 pixels matches the sum of the preferred column widths set in setColumnSizes.
		orderIncidentItemTable.setPreferredScrollableViewportSize(new Dimension(820, 300));

		setColumnSizes();
		setColumnCells();

		orderIncidentItemTable.setShowHorizontalLines(false);
		// Triples the default row height (for example 16 to 48 pixels) so several lines of notes
		// fit in a row.
		orderIncidentItemTable.setRowHeight(orderIncidentItemTable.getRowHeight() * 3);

		//	Set the table sorter.

		JTableHeader th = orderIncidentItemTable.getTableHeader();
		// Sorting is done by re-running the query, not by sorting in memory, so each header click
		// reloads from the first page.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				TableColumnModel columnModel = orderIncidentItemTable.getColumnModel();
				// getColumnIndexAtX gives -1 past the last column, and the conversion passes a
				// negative index through unchanged, so the check below ignores clicks on empty
				// header space.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = orderIncidentItemTable.convertColumnIndexToModel(viewColumn);

				if(e.getClickCount() == 1 && column != -1) {

					// Clicking the current sort column flips its direction; any other column
					// starts ascending. Example: column 0 descending, click 0 gives ascending,
					// then click 3 gives column 3 ascending.
					if(column == sortColumn) {

						if(sortDirection.equals("asc")) {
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

		// Tracks the lowest selected index, so a multi-row selection reports its first row.
		orderIncidentItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {

				//	We use the minimum index here because we need to find the first row in
				//	case the selection involves a group of rows.

				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
	}

	/**
	 * Builds the record-range label and the back and forward buttons; both buttons start disabled
	 * and find or the handlers enable them from the model's paging state.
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

		// Loads the previous page, then sets the buttons from the new state: back is off when the
		// page starts at record 1, forward is off once the last record has been read.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					orderIncidentItemModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model fires a null change event, which makes the table rebuild its
					// columns and clear its selection, so widths, cells and the first-row
					// selection are applied again.
					setColumnSizes();
					setColumnCells();
					orderIncidentItemTable.addRowSelectionInterval(0, 0);
					orderIncidentItemTable.requestFocus();

					if(orderIncidentItemModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}

					if(orderIncidentItemModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}

				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Mirror of the back handler: loads the next page and recomputes both button states from
		// the model.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					orderIncidentItemModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					orderIncidentItemTable.addRowSelectionInterval(0, 0);
					orderIncidentItemTable.requestFocus();

					if(orderIncidentItemModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}

					if(orderIncidentItemModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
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
		// Two equal columns: the label takes the left half and the buttons are right-aligned in
		// the right half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Preferred widths 80+100+330+150+100+60 add up to 820, the viewport width set in
	 * resultsTable.
	 */
	private void setColumnSizes() {

		TableColumn column = null;

		column = orderIncidentItemTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);				//	Date

		column = orderIncidentItemTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);				//	User

		column = orderIncidentItemTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(330);				//	Notes

		column = orderIncidentItemTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(150);				//	Action Required

		column = orderIncidentItemTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);				//	Req'd By

		column = orderIncidentItemTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(60);				//	Actioned
	}

	/**
	 * Builds a new renderer and editor for each of the six columns, and Tab handlers that form a
	 * ring: Tab moves 0, 1, 2, 3, 4, 5 and back to 0, and Shift+Tab walks the ring in reverse.
	 * Callers must run this after every structure change, because the rebuilt columns lose these
	 * settings.
	 */
	private void setColumnCells() {

		//	Column header cells

		TableCellRenderer headerRenderer = orderIncidentItemTable.getTableHeader().getDefaultRenderer();
		// Only a header renderer derived from DefaultTableCellRenderer can take the tooltip and
		// centring; any other header renderer is left as it is.
		if(headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Order Incident Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		//	Invoice date

		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Invoice date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		orderIncidentItemTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);

		// Before committing, fills in the current month and year from Params.getCurrentDate when
		// the picker's model has none; if that call throws, the field stays unset and the commit
		// goes ahead.
		datePicker = new JDatePicker() {

			public void commitEdit() {

				//	Fill in a missing month or year from the current date.

				if(!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {}
				}
				if(!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {}
				}
				super.commitEdit();
			}
		};

		datePicker.setDateFormat(DateFormat.SHORT);
		datePicker.setEditable(true);
		// Consuming the Tab stops normal focus traversal; from the date column, Tab edits column 1
		// and Shift+Tab wraps to column 5 on the selected row.
		datePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {

				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown()) {
							editCell(orderIncidentItemTable.getSelectedRow(), 5);
						} else {
							editCell(orderIncidentItemTable.getSelectedRow(), 1);
						}
						lastKeyEvent = null;
					}
				}
			}
		});

		// Wraps the picker in the library's table editor so column 0 edits through it.
		TableCellEditor dateEditor = JDatePicker.createTableCellEditor(datePicker);
		orderIncidentItemTable.getColumnModel().getColumn(0).setCellEditor(dateEditor);

		//	User

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		orderIncidentItemTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// The combo lists the user names and edits through an autocomplete field over the same
		// names, so the cell stores a name; save turns it into an ID.
		TextFieldList<String> userList = new TextFieldList<String>(userNames);
		JComboBox userComboBox = new JComboBox(userNames);
		AutoCompleteComboBoxEditor userAutoCompleteEditor = new AutoCompleteComboBoxEditor(userList, userComboBox);
		userComboBox.setEditor(userAutoCompleteEditor);
		// Editable so text typed in the autocomplete field becomes the combo value through the
		// editor's getItem.
		userComboBox.setEditable(true);
		ComboBoxCellEditor userCellEditor = new ComboBoxCellEditor(userComboBox);
		// From the user column, Tab moves to notes (2) and Shift+Tab back to the date (0).
		userAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {

				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown()) {
							editCell(orderIncidentItemTable.getSelectedRow(), 0);
						} else {
							editCell(orderIncidentItemTable.getSelectedRow(), 2);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		orderIncidentItemTable.getColumnModel().getColumn(1).setCellEditor(userCellEditor);

		//	Notes

		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Notes");
		orderIncidentItemTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

		// Notes edit through the multi-line editor owned by the parent frame; Tab goes to column 3
		// and Shift+Tab to column 1.
		MultiLineCellEditor  multiLineEditor = new MultiLineCellEditor(parentFrame, "Notes", true, true);
		multiLineEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {

				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown()) {
							editCell(orderIncidentItemTable.getSelectedRow(), 1);
						} else {
							editCell(orderIncidentItemTable.getSelectedRow(), 3);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		orderIncidentItemTable.getColumnModel().getColumn(2).setCellEditor(multiLineEditor);

		//	Action required

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Action required");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		orderIncidentItemTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		// The action column stores the action name; getActionRequiredID maps it back at save time,
		// and a blank or unknown name becomes ID 0.
		TextFieldList<String> actionRequiredList = new TextFieldList<String>(actionRequiredNames);
		JComboBox actionRequiredComboBox = new JComboBox(actionRequiredNames);
		AutoCompleteComboBoxEditor actionRequiredAutoCompleteEditor = new AutoCompleteComboBoxEditor(actionRequiredList, actionRequiredComboBox);
		actionRequiredComboBox.setEditor(actionRequiredAutoCompleteEditor);
		actionRequiredComboBox.setEditable(true);
		ComboBoxCellEditor actionRequiredCellEditor = new ComboBoxCellEditor(actionRequiredComboBox);
		actionRequiredAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {

				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown()) {
							editCell(orderIncidentItemTable.getSelectedRow(), 2);
						} else {
							editCell(orderIncidentItemTable.getSelectedRow(), 4);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		orderIncidentItemTable.getColumnModel().getColumn(3).setCellEditor(actionRequiredCellEditor);

		//	Req by

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Action required by user");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		orderIncidentItemTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		// Req'd By draws on the same user names as the User column; Tab goes to the checkbox (5)
		// and Shift+Tab to column 3.
		TextFieldList<String> actionRequiredUserList = new TextFieldList<String>(userNames);
		JComboBox actionRequiredUserComboBox = new JComboBox(userNames);
		AutoCompleteComboBoxEditor actionRequiredUserAutoCompleteEditor = new AutoCompleteComboBoxEditor(actionRequiredUserList, actionRequiredUserComboBox);
		actionRequiredUserComboBox.setEditor(actionRequiredUserAutoCompleteEditor);
		actionRequiredUserComboBox.setEditable(true);
		ComboBoxCellEditor actionRequiredUserCellEditor = new ComboBoxCellEditor(actionRequiredUserComboBox);
		actionRequiredUserAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {

				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown()) {
							editCell(orderIncidentItemTable.getSelectedRow(), 3);
						} else {
							editCell(orderIncidentItemTable.getSelectedRow(), 5);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		orderIncidentItemTable.getColumnModel().getColumn(4).setCellEditor(actionRequiredUserCellEditor);

		//	Checkbox

		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Actioned");
		orderIncidentItemTable.getColumnModel().getColumn(5).setCellRenderer(checkBoxRenderer);

		JCheckBox actioned = new JCheckBox();
		actioned.setHorizontalAlignment(SwingConstants.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(actioned);
		// One click starts editing, so a single click reaches the checkbox instead of needing a
		// double click.
		checkBoxEditor.setClickCountToStart(1);
		// Tab from the last column wraps to the date (0); Shift+Tab goes back to column 4.
		checkBoxEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {

				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown()) {
							editCell(orderIncidentItemTable.getSelectedRow(), 4);
						} else {
							editCell(orderIncidentItemTable.getSelectedRow(), 0);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		orderIncidentItemTable.getColumnModel().getColumn(5).setCellEditor(checkBoxEditor);
	}

	/**
	 * Moves the viewport so the row's top edge sits at the top of the view; with 48-pixel rows,
	 * row 10 lands at y = 480.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = orderIncidentItemTableScrollPane.getViewport();
		Rectangle rect = orderIncidentItemTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Moves editing to the given cell and puts keyboard focus in that column's editor component.
	 */
	private void editCell(final int row, final int column) {

		// Deferred so it runs after the current key event and the active editor's shutdown have
		// finished; done at once, the new edit would be disturbed by the old one.
		EventQueue.invokeLater(new Runnable() {
			public void run() {

				orderIncidentItemTable.clearSelection();
				orderIncidentItemTable.addRowSelectionInterval(row, row);
				orderIncidentItemTable.editCellAt(row, column);
				orderIncidentItemTable.requestFocus();

				// Each column's editor exposes its focusable component differently: the date uses
				// the picker field, the others cast the installed editor to its own type.
				if(column == 0) {
					datePicker.requestFocus();
				} else if(column == 2) {
					((MultiLineCellEditor)orderIncidentItemTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else if(column == 1 || column == 3 || column == 4) {
					((ComboBoxCellEditor)orderIncidentItemTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else if(column == 5) {
					((CheckBoxCellEditor)orderIncidentItemTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else {
					((DefaultCellEditor)orderIncidentItemTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		});
	}

	private String getUserName(String userID) {

		String userName = null;
		int i = userIDs.indexOf(userID);
		userName = userNames.elementAt(i);
		return userName;
	}

	/**
	 * Reverse lookup by position: returns null when the name is not listed, and a blank name
	 * matches the blank pair at index 0 and yields an empty ID.
	 */
	private String getUserID(String userName) {

		String userID = null;
		int i = userNames.indexOf(userName);
		
		if(i >= 0) {
			userID = userIDs.elementAt(i);
		}
		return userID;
	}

	/**
	 * Rebuilds the user lookup from tblUser ordered by name, keeping the blank pair at index 0 so
	 * a user can be cleared.
	 */
	private void getUsers() throws Exception {

		userIDs.removeAllElements();
		userNames.removeAllElements();

		userIDs.addElement("");
		userNames.addElement("");

		String query = " select UserID,	" +
				" UserName " +
				"from	tblUser " +
				"order by UserName";

		try {

			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()) {

				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);

				if(userID != null) {
					userID = userID.trim();
				}
				if(userName != null) {
					userName = userName.trim();
				}

				// A user with a blank name is listed under its ID, so a row with ID "abc" and an
				// empty name shows as "abc".
				if((userName == null || userName.equals("")) && userID != null) {
					userName = userID;
				}

				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();

		} catch (SQLException ex) {
			// Wraps the SQL failure with its SQL state and vendor code so the dialog that shows it
			// carries both.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
	}

	private String getActionRequiredName(String actionRequiredID) {

		String actionRequiredName = null;
		int i = actionRequiredIDs.indexOf(actionRequiredID);
		actionRequiredName = actionRequiredNames.elementAt(i);
		return actionRequiredName;
	}

	/**
	 * Returns 0 when the name is not listed; the blank name at index 0 also gives 0.
	 */
	private int getActionRequiredID(String actionRequiredName) {

		int actionRequiredID = 0;
		int i = actionRequiredNames.indexOf(actionRequiredName);
		
		if(i >= 0) {
			actionRequiredID = actionRequiredIDs.elementAt(i);
		}
		return actionRequiredID;
	}

	/**
	 * Rebuilds the action lookup from tblActionRequired ordered by name, with the ID 0 / blank
	 * pair first.
	 */
	private void getActionsRequired() throws Exception {

		actionRequiredIDs.removeAllElements();
		actionRequiredNames.removeAllElements();

		actionRequiredIDs.addElement(new Integer(0));
		actionRequiredNames.addElement("");

		String query = " select ID,	" +
				" Name " +
				"from	tblActionRequired " +
				"order by Name";

		try {

			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()) {

				// getInt returns 0 for a SQL NULL, so such a row pairs with ID 0 like the blank
				// entry.
				int actionRequiredID = resultSet.getInt(1);
				String actionRequiredName = resultSet.getString(2);

				if(actionRequiredName != null) {
					actionRequiredName = actionRequiredName.trim();
				}

				actionRequiredIDs.addElement(new Integer(actionRequiredID));
				actionRequiredNames.addElement(actionRequiredName);
			}
			resultSet.close();

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Loads the lookups that the combo editors and save depend on; if the user load fails, the
	 * action load is not attempted and the error shows in a dialog.
	 */
	public void init() {

		try {

			getUsers();
			getActionsRequired();

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Empties the table and hides the paging bar; the model's clear fires a structure change,
	 * which is why the column setup is applied again.
	 */
	public void clear() {

		orderIncidentID = 0;
		orderID = 0;

		orderIncidentItemModel.clear();
		setColumnSizes();
		setColumnCells();
		
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Entry point for showing one incident: records its keys, then loads the first page in the
	 * current sort.
	 */
	public void find(long orderIncidentID, long orderID) {

		this.orderIncidentID = orderIncidentID;
		this.orderID = orderID;

		find();
	}

	/**
	 * Reloads from the first page; a query failure is shown in a dialog and the table is still
	 * refreshed from whatever rows the model now holds.
	 */
	private void find() {

		try {
			orderIncidentItemModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows, the paging bar is hidden; otherwise the first row is selected, back starts
		// disabled and forward is enabled only when more records remain.
		if(orderIncidentItemModel.getRowCount() < 1) {

			orderIncidentItemModel.clear();
			orderIncidentItemModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
		} else {

			orderIncidentItemTable.addRowSelectionInterval(0, 0);
			orderIncidentItemTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);

			if(!orderIncidentItemModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
	}

	/**
	 * Inserts a blank row just below the selected row, or at the top when nothing is selected,
	 * then opens its date for editing.
	 */
	public void add() {
		
		// Any open edit is stopped first so the value being typed reaches the model.
		if(orderIncidentItemTable.isEditing()) {
			orderIncidentItemTable.getCellEditor().stopCellEditing();
		}

		// Example: with row 2 selected the new row goes in at index 3.
		int rowId = 0;
		if(orderIncidentItemTable.getSelectedRowCount() > 0) {
			rowId = orderIncidentItemTable.getSelectedRow();
			rowId++;
		}
		orderIncidentItemModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		orderIncidentItemTable.addRowSelectionInterval(rowId, rowId);
		// Brings the new row into view before editing starts, so the editor is visible.
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Records the incident keys before saving so new rows are inserted under the right incident.
	 */
	public void save(long orderIncidentID, long orderID) throws Exception {
		
		this.orderIncidentID = orderIncidentID;
		this.orderID = orderID;

		save();
	}

	/**
	 * Ends any open edit first so the typed value reaches the model, then writes every modified
	 * row and reapplies the column setup.
	 */
	private void save() throws Exception {
		
		if(orderIncidentItemTable.isEditing()) {
			orderIncidentItemTable.getCellEditor().stopCellEditing();
		}

		try {
			orderIncidentItemModel.save(true);
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Asks for confirmation, deletes each selected row in the database and in memory, then commits
	 * through Params.db; when the commit fails it rolls back and reports. With nothing selected,
	 * it throws after the confirmation.
	 */
	public void delete() throws Exception {
		
		if(orderIncidentItemTable.isEditing()) {
			orderIncidentItemTable.getCellEditor().stopCellEditing();
		}

		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(option != JOptionPane.YES_OPTION) {
			return;
		}

		int rowId = 0;
		if(orderIncidentItemTable.getSelectedRowCount() > 0) {
			
			rowId = orderIncidentItemTable.getSelectedRow();
			int[] selectRows = orderIncidentItemTable.getSelectedRows();
			
			// Runs from the last selected index to the first, so removing a later row never shifts
			// an index still to be processed; with rows 1 and 3 selected, row 3 goes first, then
			// row 1.
			for(int i = orderIncidentItemTable.getSelectedRowCount() - 1; i >= 0; i--) {

				rowId = selectRows[i];

				try {
					orderIncidentItemModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}

				// After each removal the row above becomes selected, or row 0 when the first row
				// was removed.
				if(orderIncidentItemModel.getRowCount() > 0) {

					orderIncidentItemTable.clearSelection();
					if(rowId == 0) {
						orderIncidentItemTable.addRowSelectionInterval(0, 0);
					} else {
						orderIncidentItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}

			// The commit covers all the DELETE statements issued above.
			try {
				Params.db.commit();
			} catch (Exception ce) {
				try { Params.db.rollback();	} catch (SQLException e) {}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * True while any row index is waiting to be written by save.
	 */
	public boolean modified() {
		return orderIncidentItemModel.modified();
	}

	/**
	 * Counts the rows of the loaded page, including unsaved ones, not the total for the incident.
	 */
	public int getNumberOfItems() {
		return orderIncidentItemModel.getRowCount();
	}

	///////////////////////////////////////////////////////////////////////////////
	//	Item table model
	///////////////////////////////////////////////////////////////////////////////

	class OrderIncidentItemModel extends AbstractTableModel {

		/**
		 * Built by executeQuery and reused by the paging methods, so every page keeps the same
		 * filter and sort.
		 */
		String query, countQuery;

		/**
		 * One result set reference shared by all the model's queries; each method closes it when
		 * done.
		 */
		ResultSet resultSet;

		String[] columnNames = {"Date",
				"User",
				"Notes",
				"Action Required",
				"Req'd By",
		"Actioned"};

		/**
		 * Each row holds six values in column order: date, user name, notes, action name,
		 * required-by name, Boolean actioned.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Parallel to rows: each entry holds the row's ItemID, or null for a row not yet inserted.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Indexes into rows changed since the last load or save; addRow and deleteRow shift them
		 * so they keep pointing at the same rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * Set once the last record has been read; nextRecordSet then does nothing.
		 */
		boolean endOfRecords = false;
		/**
		 * 1-based record number of the first row on the page; 501 on the second page.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Record number of the last row loaded, counted from the start of the query; 1000 after
		 * the second full page.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total from the count query; the label shows it and deleteRow lowers it.
		 */
		int numRecords = 0;
		/**
		 * Rows on the current page; previousRecordSet uses it to step back.
		 */
		int numCurrentSetRows = 0;

		/**
		 * Page size.
		 */
		int numRecordSetRows = 500;

		public OrderIncidentItemModel() {
			super();
		}

		//	***************************************************************
		//	Methods for navigating the database
		//	***************************************************************

		public void executeQuery() throws Exception {

			// Left joins keep an item listed even when its user or action has no match; the names,
			// not the IDs, are loaded, and column 1 is the ItemID that goes into keys.
			query =
				" select tblOrderIncidentItem.ItemID,	" +
				" tblOrderIncidentItem.ItemDate,	" +
				" tblUser1.UserName,	" +
				" tblOrderIncidentItem.Notes,        " +
				"tblActionRequired.Name,	" +
				" tblUser2.UserName,        " +
				"tblOrderIncidentItem.Actioned " +
				"from   ((tblOrderIncidentItem " +
				"left join tblUser as tblUser1 on tblUser1.UserID = tblOrderIncidentItem.UserID) " +
				"left join tblActionRequired on tblActionRequired.ID = tblOrderIncidentItem.ActionRequiredID) " +
				"left join tblUser as tblUser2 on tblUser2.UserID = tblOrderIncidentItem.ActionRequiredByUserID " +
				"where	tblOrderIncidentItem.OrderIncidentID = " + orderIncidentID;

			// Same joins and filter as the main query, so the total matches what paging can reach.
			countQuery =
				" select count(*) " +
				"from   ((tblOrderIncidentItem " +
				"left join tblUser as tblUser1 on tblUser1.UserID = tblOrderIncidentItem.UserID) " +
				"left join tblActionRequired on tblActionRequired.ID = tblOrderIncidentItem.ActionRequiredID) " +
				"left join tblUser as tblUser2 on tblUser2.UserID = tblOrderIncidentItem.ActionRequiredByUserID " +
				"where  tblOrderIncidentItem.OrderIncidentID = " + orderIncidentID;

			// Exactly one ORDER BY is appended, one per model column 0 to 5.
			if(sortColumn == 0) {
				query = query + " order by tblOrderIncidentItem.ItemDate " + sortDirection;
			}
			if(sortColumn == 1) {
				query = query + " order by tblUser1.UserName " + sortDirection;
			}
			if(sortColumn == 2) {
				query = query + " order by tblOrderIncidentItem.Notes " + sortDirection;
			}
			if(sortColumn == 3) {
				query = query + " order by tblActionRequired.Name " + sortDirection;
			}
			if(sortColumn == 4) {
				query = query + " order by tblUser2.UserName " + sortDirection;
			}
			if(sortColumn == 5) {
				query = query + " order by tblOrderIncidentItem.Actioned " + sortDirection;
			}

			// A failed count is only reported; loading continues and numRecords keeps its previous
			// value.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting the counters makes nextRecordSet start reading from the first record.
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
		 * Stores the count of matching items in numRecords; the label reads it as the total.
		 */
		public void getNumRecords() throws Exception {

			try {

				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();

			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Re-runs the query and skips the rows already shown, then loads the next page; edits not
		 * yet saved on the current page are dropped with the old vectors.
		 */
		public void nextRecordSet() throws Exception {

			if(endOfRecords) {
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			// Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them: after
			// records 1 to 500, 500 rows are skipped and the page starts at 501.
			if(lastRecordSetRow > 0) {

				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow) {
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
		}

		/**
		 * Re-runs the query and positions the cursor one page before the current one.
		 */
		public void previousRecordSet() throws Exception {

			if(firstRecordSetRow == 1) {
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			if(firstRecordSetRow > 1) {

				endOfRecords = false;

				firstRecordSetRow = 1;
				// Skips to the start of the previous page. Example: on 1001 to 1200 (200 rows) it
				// skips 1200 - 700 = 500 rows and starts at 501; on 501 to 1000 it skips none and
				// starts at 1.
				while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();					    	
					firstRecordSetRow++;
				}

				// Winds the counter back so the rows loaded next count up from the new start; 1200
				// - 700 = 500, rising to 1000 after the load.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;			
			}

			resultSet.close();
		}

		/**
		 * Reads up to one page from the open cursor into rows and keys, advances the counters and
		 * updates the label.
		 */
		private void loadRecordSet() throws Exception {

			// Converts each database date into the value stored in column 0, which save casts back
			// to Date.
			LightDateField itemDate = new LightDateField();
			itemDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			numCurrentSetRows = 0;
			for(int row = 0; row < numRecordSetRows; row++) {

				// A short page means the records have run out.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				int itemID = resultSet.getInt(1);
				itemDate.setDate(resultSet.getDate(2));
				String userName = resultSet.getString(3);
				String notes = resultSet.getString(4);
				String actionRequired = resultSet.getString(5);
				String actionRequiredByUserName = resultSet.getString(6);
				String action = resultSet.getString(7);

				if(userName != null) {
					userName = userName.trim();
				}
				if(notes != null) {
					notes = notes.trim();
				}
				if(actionRequired != null) {
					actionRequired = actionRequired.trim();
				}
				if(actionRequiredByUserName != null) {
					actionRequiredByUserName = actionRequiredByUserName.trim();
				}

				boolean actioned = false;
				// Actioned is stored as "T" or "F"; anything other than "T", null included, loads
				// as false.
				if(action != null && action.equals("T")) {
					actioned = true;
				}

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(itemDate.getDate().getTime());
				newRow.addElement(userName);
				newRow.addElement(notes);
				newRow.addElement(actionRequired);
				newRow.addElement(actionRequiredByUserName);
				newRow.addElement(new Boolean(actioned));
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(itemID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				// Counts up from where the skip left off, so it holds the record number of the
				// last row loaded.
				lastRecordSetRow++;
			}
			// After a full page, reads one row ahead to tell whether more exist; with exactly 500
			// records, the extra read fails and forward is disabled.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			// A null event makes the table treat this as a structure change and rebuild its
			// columns; failures here are ignored.
			try { fireTableChanged(null); } catch (Exception e) {}

			// For example "Records 501 to 1000 [of 1200]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the page and the pending edits but leaves the paging counters as they were.
		 */
		public void clear() {

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try { fireTableChanged(null); } catch (Exception e) {}
		}

		//	***************************************************************
		//	Methods for adding, deleting and saving rows of data
		//	***************************************************************

		public void addRow(int rowId) {

			// Shifts pending indexes at or after the insertion point so they still name the same
			// rows; pending {2, 5} with an insert at 3 becomes {2, 6}, and 3 is added below.
			for(int i = 0; i < modifiedRows.size(); i++) {

				int row = modifiedRows.elementAt(i).intValue();

				if(row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			// A blank row with actioned false; save rejects it until a date and a user are filled
			// in.
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			// The null key marks the row as not yet in the database, so checkDBRow reports false
			// and save inserts it.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// Registers the new row so save validates and inserts it even if no cell is edited.
			if(modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}

			try { fireTableChanged(null); } catch (Exception e) {}
		}

		public void deleteRow(int rowId) throws Exception {

			try {
				// Only rows already in the database get a DELETE and lower the counters; an
				// unsaved row is just dropped from memory.
				if(checkDBRow(rowId)) {

					int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

					String delete =
						" delete from tblOrderIncidentItem where " +
						" OrderIncidentID = " + orderIncidentID + " and " +
						"   ItemID = " + itemID;

					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}

			// Drops the row's pending entry, then shifts later indexes down; pending {1, 4, 6}
			// with row 4 deleted becomes {1, 5}.
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}

			for(int i = 0; i < modifiedRows.size(); i++) {

				int row = modifiedRows.elementAt(i).intValue();

				if(row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			// Rows and keys are removed together so they stay aligned.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// A row-level event, not a structure change, so the column setup survives.
			fireTableRowsDeleted(rowId, rowId);
		}

		public void save(boolean updateStock) throws Exception {

			LightDateField itemDate = new LightDateField();
			itemDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			String saveStatement = "";

			// Handles pending rows in the order they were marked; the first failed check or
			// statement throws, and rows already written stay written.
			for(int row = 0; row < modifiedRows.size(); row++) {

				int rowId = modifiedRows.elementAt(row).intValue();

				// A row needs a date and a non-blank user before anything of it is written.
				if((Date)getValueAt(rowId, 0) == null) {
					throw new Exception("Please enter a date");
				}

				if((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals("")) {
					throw new Exception("Please select a user");
				}

				try {
					itemDate.setDate((Date)getValueAt(rowId, 0));
				} catch (Exception e) {}

				String userName = (String)getValueAt(rowId, 1);
				String notes = (String)getValueAt(rowId, 2);
				String actionRequired = (String)getValueAt(rowId, 3);
				String actionRequiredByUserName = (String)getValueAt(rowId, 4);
				boolean action = ((Boolean)getValueAt(rowId, 5)).booleanValue();

				// Names become IDs through the lookup lists, so init must have run; a name not
				// listed gives a null user ID or action ID 0.
				String userID = getUserID(userName);
				int actionRequiredID = getActionRequiredID(actionRequired);
				String actionRequiredByUserID = getUserID(actionRequiredByUserName);

				// Strings are quoted after escaping; a null stays null and the concatenation
				// writes the word null, which SQL reads as NULL.
				if(userID != null)
					userID = "'" + StringManager.SQLStringFormat(userID) + "'";

				if(notes != null)
					notes = "'" + StringManager.SQLStringFormat(notes) + "'";

				if(actionRequiredByUserID != null)
					actionRequiredByUserID = "'" + StringManager.SQLStringFormat(actionRequiredByUserID) + "'";

				// Written as 'T' or 'F', the same values loadRecordSet reads.
				String actioned = "'F'";
				if(action) {
					actioned = "'T'";
				}

				int itemID = 0;

				try {

					// A row whose key exists in the table is updated by incident and item ID; any
					// other row is inserted.
					if(checkDBRow(rowId)) {

						itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

						saveStatement =
							" update tblOrderIncidentItem set " +
							"   ItemDate = " + itemDate.getDBDate() + "," +
							"   UserID = " + userID + "," +
							"   Notes = " + notes + "," +
							"   ActionRequiredID = " + actionRequiredID + "," +
							"   ActionRequiredByUserID = " + actionRequiredByUserID + "," +
							"   Actioned = " + actioned +
							" where	OrderIncidentID = " + orderIncidentID +
							" and	ItemID = " + itemID;

						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
						}

					} else {

						// The new ID is stored in keys before inserting, so a later save finds the
						// row and updates it instead of inserting again.
						itemID = getItemID();
						setKeyValueAt(new Integer(itemID), rowId, 0);

						saveStatement =
							" insert into tblOrderIncidentItem " +
							"  (OrderIncidentID, " +
							"   ItemID, " +
							"   ItemDate, " +
							"   UserID, " +
							"   Notes, " +
							"   ActionRequiredID, " +
							"   ActionRequiredByUserID, " +
							"   Actioned) values (" +
							orderIncidentID + "," +
							itemID + "," +
							itemDate.getDBDate() + "," +
							userID + "," +
							notes + "," +
							actionRequiredID + "," +
							actionRequiredByUserID + "," +
							actioned + ")";

						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
						}
					}

				} catch (Exception e) {
					throw e;
				}
			}

			// Cleared only when every row succeeded; after a failure the list remains, and rows
			// inserted before the failure now have keys, so a retry updates them.
			modifiedRows = new Vector<Integer>();
		}

		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;

			// A null key means the row was never inserted, so no query is run.
			if(getKeyValueAt(rowId, 0) != null) {

				int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

				try {

					String query =
						" select 0 from " +
						"  tblOrderIncidentItem where " +
						" OrderIncidentID = " + orderIncidentID + " and " +
						" ItemID = " + itemID;

					resultSet = Params.db_statement.executeQuery(query);

					if(resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();

				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
		}

		/**
		 * Next ItemID within the incident: one more than the current maximum.
		 */
		private int getItemID() throws Exception {

			int itemID = 0;
			String query =
				" select max(ItemID) from " +
				"  tblOrderIncidentItem where " +
				" OrderIncidentID = " + orderIncidentID;

			try {
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					itemID = resultSet.getInt(1);
				}
				resultSet.close();

			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			// Example: max 7 gives 8; with no items, max is SQL NULL, getInt gives 0, and the
			// first ID is 1.
			itemID = itemID + 1;

			return itemID;
		}

		//	***************************************************************
		//	Methods for getting navigation properties
		//	***************************************************************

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

			// Returns the total record count, not the page size.
			return numRecords;
		}

		public boolean getEndOfRecords() {

			return endOfRecords;
		}

		//	***************************************************************
		//	Table model methods
		//	***************************************************************

		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Rows of the current page only.
		 */
		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if(columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		/**
		 * Date for column 0 and Boolean for column 5 let the table choose its default date and
		 * checkbox handling; the other columns are strings.
		 */
		public Class getColumnClass(int column) {

			if(column == 0)
				return Date.class;
			else if(column == 1)
				return String.class;
			else if(column == 2)
				return String.class;
			else if(column == 3)
				return String.class;
			else if(column == 4)
				return String.class;
			else if(column == 5)
				return Boolean.class;
			else
				return Object.class;
		}

		/**
		 * Every cell is editable, so any click or keystroke can start the column's editor.
		 */
		public boolean isCellEditable(int row, int column)  {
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
		 * Marks the row pending once, whether or not the value actually changed.
		 */
		public void setValueAt(Object value, int row, int column) {
			if(modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Changes a key without firing an event or marking the row modified; save uses it to
		 * record new IDs.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {

			if(modifiedRows.isEmpty())
				return false;
			else
				return true;
		}
	}

	/**
	 * Shows column 0 dates as text; top alignment keeps the date level with the first line of the
	 * tall rows.
	 */
	class DateRenderer extends DefaultTableCellRenderer {

		DateFormat formatter;

		public DateRenderer() {
			super();
			setVerticalAlignment(SwingConstants.TOP);
		}

		/**
		 * Creates the default-style date formatter on first use; a null value shows as blank.
		 */
		public void setValue(Object value) {
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}

	//	Custom ComboBoxEditor for autocomplete functionality

	class AutoCompleteComboBoxEditor implements ComboBoxEditor {

		/**
		 * Combo editor whose component is the autocomplete field of a TextFieldList; getItem
		 * returns the typed text, so a name not in the list still becomes the cell value.
		 */
		private TextFieldList list;
		private JComboBox cb;

		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
			list = lst;
			cb = chkbox;

			list.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e) {}
			});
		}

		/**
		 * The table and combo box interact with this field, so the Tab listeners attached through
		 * addKeyListener receive its keystrokes.
		 */
		public Component getEditorComponent() {
			return list.getAutoCompleteField();
		}

		public void addActionListener(ActionListener l){
			list.getAutoCompleteField().addActionListener(l);
		}

		public void addKeyListener(KeyListener l){
			list.getAutoCompleteField().addKeyListener(l);
		}

		public void removeActionListener(ActionListener l){ }

		public void selectAll() { }

		/**
		 * Puts the combo's chosen value into the field as text.
		 */
		public void setItem(Object item)
		{ list.getAutoCompleteField().setText((String) item); }

		/**
		 * Whatever is typed, matched or not, is the value the combo commits to the cell.
		 */
		public Object getItem()
		{ return list.getAutoCompleteField().getText(); }

		public Font getFont(){
			return list.getAutoCompleteField().getFont();
		}

		public void setFont(Font f) {
			list.getAutoCompleteField().setFont(f);
		}
	}
}
