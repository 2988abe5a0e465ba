/*
 * Provides a Swing panel for browsing, filtering, sorting and editing user rows from tblUser,
 * joined with tblUserType for the type name. The inner table model runs the SQL and keeps one page
 * of up to 200 rows in memory, plus the indexes of rows edited or added since the last save. The
 * panel reacts to header clicks, paging buttons and tab keys inside cell editors, and calls back
 * into the model. After each model call that fires a null table event, it reapplies the column
 * widths, renderers and editors and restores a row selection. Two side buttons, enabled only while
 * rows are shown, open an access rights dialog or reset the selected user's password.
 */
package com.welrira.hsl;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The public methods init, find, add, save, delete, clear and modified are this panel's control
 * points; init must run first so the user type list exists before the type column editor is
 * rebuilt.
 */
class UserDetails extends JPanel {

  /**
   * Created before the JTable so the table is bound to this model from construction; JTable then
   * builds its columns from the model automatically.
   */
  private UserDetailsModel userDetailsModel = new UserDetailsModel();
  private JTable userDetailsTable = new JTable(userDetailsModel);
  private JScrollPane userDetailsTableScrollPane =
	new JScrollPane(userDetailsTable);
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();
  /**
   * Model column index used by the model's executeQuery to pick the ORDER BY column; header clicks
   * change it.
   */
  private int sortColumn = 0;
  /**
   * Appended as-is to the ORDER BY clause, so it only ever holds "asc" or "desc".
   */
  private String sortDirection = "asc";
  private JButton accessRights;
  private JButton resetPassword;
  private FormattedTextField userID = new FormattedTextField(10);
  /**
   * Parallel to userTypes: the ID at index i belongs to the name at index i, which is how
   * getUserTypeID maps a chosen name back to its ID.
   */
  private Vector<Integer> userTypeIDs = new Vector<Integer>();
  private Vector<String> userTypes = new Vector<String>();
  /**
   * Set on every key press in a cell editor and cleared again after a tab is handled.
   */
  private KeyEvent lastKeyEvent;

  /**
   * Builds the filter, table and navigation rows in a vertical box and places the two action
   * buttons to its right; no data is loaded until init or find runs.
   */
  UserDetails() {

	// .. filter panel
	JPanel filterPanel = setupFilterPanel();

	// .. table of user details
	resultsTable();

	// .. navigation panel
	JPanel navigationPanel = setupNavigationPanel();

	// .. layout
	Box workBox = Box.createVerticalBox();
	Box filterBox = Box.createHorizontalBox();
	Box detailBox = Box.createHorizontalBox();
	Box navigationBox = Box.createHorizontalBox();
	filterBox.add(filterPanel);
	detailBox.add(userDetailsTableScrollPane);
	navigationBox.add(navigationPanel);

	workBox.add(Box.createVerticalStrut(5));
	workBox.add(filterBox);
	workBox.add(Box.createVerticalStrut(10));
	workBox.add(detailBox);
	workBox.add(Box.createVerticalStrut(5));
	workBox.add(navigationBox);

	// .. buttons -- access rights and reset password
	accessRights = new JButton("Access");
	// Both side buttons start disabled; find and save enable them once there are rows to act on.
	accessRights.setEnabled(false);
	accessRights.setMnemonic('A');
	accessRights.setToolTipText("User's access rights");
	accessRights.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
		try {
		  accessRights();
		} catch (Exception ex) {
		  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
			  "Error", JOptionPane.ERROR_MESSAGE);
		}
	  }
	});

	resetPassword = new JButton("Password");
	resetPassword.setEnabled(false);
	resetPassword.setMnemonic('A');
	resetPassword.setToolTipText("Reset the user's password");
	resetPassword.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
		try {
		  resetPassword();
		} catch (Exception ex) {
		  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
			  "Error", JOptionPane.ERROR_MESSAGE);
		}
	  }
	});

	// .. button panel
	JPanel buttonPanel = new JPanel();
	// Two rows and as many columns as needed, with a 3 pixel vertical gap, so the two buttons
	// stack vertically.
	buttonPanel.setLayout(new GridLayout(2, 0, 0, 3));
	buttonPanel.add(accessRights);
	buttonPanel.add(resetPassword);

	// .. global layout
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();
	setLayout(layout);
	// Anchoring to the top keeps the work box and button panel aligned at the top; the 40 pixel
	// top inset pushes the buttons down beside the table.
	constraints.anchor = GridBagConstraints.NORTH;
	layout.setConstraints(workBox, constraints);
	add(workBox);
	constraints.insets = new Insets(40, 10, 0, 0);
	layout.setConstraints(buttonPanel, constraints);
	add(buttonPanel);
  }

  // ____________________________________________________________ Setup panels

  private JPanel setupFilterPanel() {
	JPanel filterPanel = new JPanel();
	filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	filterPanel.add(new JLabel("User ID: "));
	filterPanel.add(userID);
	return filterPanel;
  }

  // _____________________________________________________________ Table Setup
  private void resultsTable() {

	// .. set table view properties
	userDetailsTable.setPreferredScrollableViewportSize(new Dimension(700,
		450));
	// Column widths and cell editors must be set after the JTable has built its columns from the
	// model.
	setColumnSizes();
	setColumnCells();

	// .. turn off horizontal lines
	userDetailsTable.setShowHorizontalLines(false);

	// .. listener to sort columns
	JTableHeader th = userDetailsTable.getTableHeader();
	// Header clicks re-sort on the server instead of in the view: the clicked model column becomes
	// the sort column and find reruns the whole query from the first page.
	th.addMouseListener(new MouseAdapter() {
	  public void mouseClicked(MouseEvent e) {
		TableColumnModel columnModel = userDetailsTable.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = userDetailsTable.convertColumnIndexToModel(viewColumn);
		// getColumnIndexAtX returns -1 when the click is past the last column, and that case is
		// ignored.
		if (e.getClickCount() == 1 && column != -1) {
		  if (column == sortColumn) {
			if (sortDirection.equals("asc"))
			  sortDirection = "desc";
			else
			  sortDirection = "asc";
		  } else
			sortDirection = "asc";
		  // Example: clicking "User Name" while sorted by ID gives column 1 ascending; clicking it
		  // again gives column 1 descending.
		  sortColumn = column;
		  find();
		}
	  }
	});
  }

  /**
   * Builds the record range label on the left and the back and forward buttons on the right; both
   * buttons stay disabled until find knows whether more pages exist.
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
		try {
		  // Loads the previous page and shows a wait cursor on the button while the query runs.
		  navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		  userDetailsModel.previousRecordSet();
		  navigateBack.setCursor(Cursor.getDefaultCursor());
		  // The page load fires a null table event, which JTable treats as a structure change that
		  // rebuilds the columns and clears the selection, so widths, editors and the first row
		  // selection are restored here.
		  setColumnSizes();
		  setColumnCells();
		  userDetailsTable.addRowSelectionInterval(0, 0);
		  userDetailsTable.requestFocus();
		  // Back is enabled whenever the page does not start at record 1, and forward whenever the
		  // model has not reached the end of the result set.
		  if (userDetailsModel.getFirstRecordSetRow() == 1) {
			navigateBack.setEnabled(false);
		  } else {
			navigateBack.setEnabled(true);
		  }
		  if (userDetailsModel.getEndOfRecords()) {
			navigateForward.setEnabled(false);
		  } else {
			navigateForward.setEnabled(true);
		  }
		} catch (Exception e) {
		  JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
			  "Error", JOptionPane.ERROR_MESSAGE);
		}
	  }
	});
	// Same sequence as the back button, but advances one page through the model.
	navigateForward.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
		try {
		  navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		  userDetailsModel.nextRecordSet();
		  navigateForward.setCursor(Cursor.getDefaultCursor());
		  setColumnSizes();
		  setColumnCells();
		  userDetailsTable.addRowSelectionInterval(0, 0);
		  userDetailsTable.requestFocus();
		  if (userDetailsModel.getFirstRecordSetRow() == 1) {
			navigateBack.setEnabled(false);
		  } else {
			navigateBack.setEnabled(true);
		  }
		  if (userDetailsModel.getEndOfRecords()) {
			navigateForward.setEnabled(false);
		  } else {
			navigateForward.setEnabled(true);
		  }
		} catch (Exception e) {
		  JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
			  "Error", JOptionPane.ERROR_MESSAGE);
		}
	  }
	});
	// The label and buttons sit in a two-column grid, so each side gets half the width.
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

  // ___________________________________________________ Column sizes / cells
  private void setColumnSizes() {
	// Widths are by view index 0 to 4, matching the five model columns while the columns stay in
	// their default order.
	TableColumn column = null;
	column = userDetailsTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(80);
	column = userDetailsTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(150);
	column = userDetailsTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(220);
	column = userDetailsTable.getColumnModel().getColumn(3);
	column.setPreferredWidth(150);
	column = userDetailsTable.getColumnModel().getColumn(4);
	column.setPreferredWidth(100);
  }

  /**
   * Installs a renderer and editor on each of the five columns. Each editor's tab handler moves
   * editing along 0, 1, 2, 3, 4 and back to 0; shift-tab moves the opposite way. It has to be
   * called again after any null table event, because JTable then rebuilds its columns and drops
   * these settings.
   */
  private void setColumnCells() {
	TableCellRenderer headerRenderer =
		userDetailsTable.getTableHeader().getDefaultRenderer();
	// The header renderer is shared by all header cells, so the tooltip and centring apply to
	// every column title.
	if (headerRenderer instanceof DefaultTableCellRenderer) {
	  ((DefaultTableCellRenderer)headerRenderer).
					  setToolTipText("User Details");
	  ((DefaultTableCellRenderer)headerRenderer).
					  setHorizontalAlignment(JLabel.CENTER);
	}
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("User ID");
	renderer.setHorizontalAlignment(JLabel.LEFT);
	userDetailsTable.getColumnModel().getColumn(0).
		   setCellRenderer(renderer);
	// A single click starts editing, and an 11 point font is used inside the editor.
	TextField userID = new TextField();
	userID.setFont(userID.getFont().deriveFont(11f));
	CellEditor editor = new CellEditor(userID);
	editor.setClickCountToStart(1);
	editor.addKeyListener(new KeyAdapter() {
	  public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		// The tab is consumed so the table's own focus traversal does not move as well; editCell
		// then opens the neighbouring column on the same row.
		if (ke != null && ke.getKeyChar() == '\t') {
		  ke.consume();
		  if (lastKeyEvent.isShiftDown()) {
			editCell(userDetailsTable.getSelectedRow(), 4);
		  } else {
			editCell(userDetailsTable.getSelectedRow(), 1);
		  }
		  lastKeyEvent = null;
		}
	  }
	});
	userDetailsTable.getColumnModel().getColumn(0).
		   setCellEditor(editor);
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("User name");
	renderer.setHorizontalAlignment(JLabel.LEFT);
	userDetailsTable.getColumnModel().getColumn(1).
		   setCellRenderer(renderer);
	TextField userName = new TextField();
	userName.setFont(userName.getFont().deriveFont(11f));
	editor = new CellEditor(userName);
	editor.setClickCountToStart(1);
	editor.addKeyListener(new KeyAdapter() {
	  public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == '\t') {
		  ke.consume();
		  if (lastKeyEvent.isShiftDown()) {
			editCell(userDetailsTable.getSelectedRow(), 0);
		  } else {
			editCell(userDetailsTable.getSelectedRow(), 2);
		  }
		  lastKeyEvent = null;
		}
	  }
	});
	userDetailsTable.getColumnModel().getColumn(1).
		   setCellEditor(editor);
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Email address");
	renderer.setHorizontalAlignment(JLabel.LEFT);
	userDetailsTable.getColumnModel().getColumn(2).
		   setCellRenderer(renderer);
	TextField emailAddress = new TextField();
	emailAddress.setFont(emailAddress.getFont().deriveFont(11f));
	editor = new CellEditor(emailAddress);
	editor.setClickCountToStart(1);
	editor.addKeyListener(new KeyAdapter() {
	  public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == '\t') {
		  ke.consume();
		  if (lastKeyEvent.isShiftDown()) {
			editCell(userDetailsTable.getSelectedRow(), 1);
		  } else {
			editCell(userDetailsTable.getSelectedRow(), 3);
		  }
		  lastKeyEvent = null;
		}
	  }
	});
	userDetailsTable.getColumnModel().getColumn(2).
		   setCellEditor(editor);
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Line manager");
	renderer.setHorizontalAlignment(JLabel.LEFT);
	userDetailsTable.getColumnModel().getColumn(3).
		   setCellRenderer(renderer);
	TextField lineManager = new TextField();
	lineManager.setFont(lineManager.getFont().deriveFont(11f));
	editor = new CellEditor(lineManager);
	editor.setClickCountToStart(1);
	editor.addKeyListener(new KeyAdapter() {
	  public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == '\t') {
		  ke.consume();
		  if (lastKeyEvent.isShiftDown()) {
			editCell(userDetailsTable.getSelectedRow(), 2);
		  } else {
			editCell(userDetailsTable.getSelectedRow(), 4);
		  }
		  lastKeyEvent = null;
		}
	  }
	});
	userDetailsTable.getColumnModel().getColumn(3).
		   setCellEditor(editor);
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("User type");
	renderer.setHorizontalAlignment(JLabel.LEFT);
	userDetailsTable.getColumnModel().getColumn(4).
		   setCellRenderer(renderer);
	// A new combo box is built over the userTypes vector on each call, so its items come from
	// whatever vector getUserTypes last stored.
	JComboBox comboBox = new JComboBox(userTypes);
	comboBox.setFont(comboBox.getFont().deriveFont(11f));
	// Closes the tab cycle: tab from the type column returns to the user ID column.
	ComboBoxCellEditor comboEditor = new ComboBoxCellEditor(comboBox);
	comboEditor.addKeyListener(new KeyAdapter() {
	  public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == '\t') {
		  ke.consume();
		  if (lastKeyEvent.isShiftDown()) {
			editCell(userDetailsTable.getSelectedRow(), 3);
		  } else {
			editCell(userDetailsTable.getSelectedRow(), 0);
		  }
		  lastKeyEvent = null;
		}
	  }
	});
	userDetailsTable.getColumnModel().getColumn(4).
		   setCellEditor(comboEditor);
  }

  /**
   * Puts the row's top-left corner at the top-left of the viewport rather than scrolling only as
   * far as needed.
   */
  private void scrollRowToVisible(int row) {
	JViewport viewport = userDetailsTableScrollPane.getViewport();
	Rectangle rect = userDetailsTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();
  }

  /**
   * Deferred with invokeLater so it runs after the key event that triggered it has been fully
   * processed. The cast below requires the column's editor to be a DefaultCellEditor.
   */
  private void editCell(final int row, final int column) {
	EventQueue.invokeLater(new Runnable() {
	  public void run() {
		userDetailsTable.clearSelection();
		userDetailsTable.addRowSelectionInterval(row, row);
		userDetailsTable.editCellAt(row, column);
		// Focus goes to the table first, then to the editor component, so typing goes straight
		// into the cell.
		userDetailsTable.requestFocus();
		((DefaultCellEditor)userDetailsTable.getCellEditor(row,column)).
							 getComponent().requestFocus();
	  }
	});
  }

  /**
   * Opens a dialog holding an AccessRights panel for the selected row's user ID. Data is loaded
   * when the window opens and saved only through Okay or a yes answer on Cancel.
   */
  private void accessRights() throws Exception {

	// .. get the selected user's ID
	final String userID = (String)userDetailsModel.
						  getValueAt(userDetailsTable.getSelectedRow(), 0);

	// .. instantiate the access rights object and the dialog box
	final AccessRights userAccessRights = new AccessRights();
	// The last argument is true, the flag JDialog-style constructors use for a modal dialog.
	final EscapeDialog dialog = new EscapeDialog(Params.frame,
		"User Access Rights", true);
	dialog.addWindowListener(new WindowAdapter() {
	  public void windowOpened(WindowEvent e) {
		try {
		  // Loading is deferred until the dialog is opened, and failures are reported without
		  // closing it.
		  userAccessRights.find(userID);
		} catch (Exception ex) {
		  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
			  "Error", JOptionPane.ERROR_MESSAGE);
		}
	  }
	  public void windowClosing(WindowEvent e) {}
	  public void windowClosed(WindowEvent e) {}
	});
	JButton okay = new JButton("Okay");
	okay.setMnemonic('O');
	okay.setPreferredSize(new Dimension(80, 25));
	// The dialog only closes if the save succeeds; on failure the error is shown and the dialog
	// stays open.
	okay.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
		try {
		  userAccessRights.save(userID);
		  dialog.dispose();
		} catch (Exception ex) {
		  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
			  "Error", JOptionPane.ERROR_MESSAGE);
		}
	  }
	});
	JButton cancel = new JButton("Cancel");
	cancel.setMnemonic('C');
	cancel.setPreferredSize(new Dimension(80, 25));
	cancel.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
		// When the panel reports no changes, or the user declines to save, find reloads the stored
		// rights before the dialog is disposed.
		if (userAccessRights.modified()) {
		  int option = JOptionPane.showConfirmDialog(dialog,
			  "Do you want to save the changes made", "Save Changes",
			  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		  if (option == JOptionPane.YES_OPTION) {
			try {
			  userAccessRights.save(userID);
			  dialog.dispose();
			} catch (Exception ex) {
			  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
				  "Error", JOptionPane.ERROR_MESSAGE);
			}
		  } else {
			userAccessRights.find(userID);
			dialog.dispose();
		  }
		} else {
		  userAccessRights.find(userID);
		  dialog.dispose();
		}
	  }
	});
	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
	buttonPanel.add(okay);
	buttonPanel.add(cancel);

	JPanel controlPanel = new JPanel();
	controlPanel.setLayout(new BorderLayout(0, 0));
	controlPanel.add(buttonPanel, BorderLayout.NORTH);
	controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	dialog.getContentPane().add(userAccessRights, BorderLayout.CENTER);
	dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
	dialog.pack();

	// .. centre the dialog
	Point point = Params.frame.getLocation();
	int frameHeight = Params.frame.getHeight();
	int frameWidth = Params.frame.getWidth();
	int dialogHeight = dialog.getHeight();
	int dialogWidth = dialog.getWidth();
	// Centres the dialog over the frame. Example: a 1000x800 frame and a 400x300 dialog give an
	// offset of (300, 250) from the frame's top-left corner.
	int translateX = (frameWidth / 2) - (dialogWidth / 2);
	int translateY = (frameHeight / 2) - (dialogHeight / 2);
	point.translate(translateX, translateY);
	dialog.setLocation(point);

	// .. show
	dialog.setVisible(true);
  }

  /**
   * Overwrites the selected user's Password column with the Crypto.encrypt result for a fixed
   * default, commits, and then reports the reset value in a message box.
   */
  private void resetPassword() throws Exception {

	// .. password
	String password = Crypto.encrypt("PASSWORD");

	// .. get selected row data
	String userID = (String)userDetailsModel.
						  getValueAt(userDetailsTable.getSelectedRow(), 0);
	String userName = (String)userDetailsModel.
						  getValueAt(userDetailsTable.getSelectedRow(), 1);

	// .. set new password
	String update = " update tblUser " +
		"set    Password = ? " +
		"where\t UserID = ?";
	// The statement is closed in finally even if the update fails. An SQL error rolls back,
	// ignores any rollback failure, and rethrows with the SQL state and vendor code.
	try {
	  PreparedStatement statement = Params.db.prepareStatement(update);
	  try {
		statement.setString(1, password);
		statement.setString(2, userID);
		statement.executeUpdate();
	  } finally {
		statement.close();
	  }
	  Params.db.commit();
	} catch (java.sql.SQLException ex) {
	  try {
		Params.db.rollback();
	  } catch (java.sql.SQLException e) {}
	  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
		  "] Database error code:" + ex.getErrorCode());
	}
	// Reached only after the commit succeeded, because the catch block above always throws.
	JOptionPane.showMessageDialog(Params.frame,
		"The password for " + userName + " has been reset to " +
		"PASSWORD", "Reset Password", JOptionPane.INFORMATION_MESSAGE);
  }
  
  /**
   * Replaces both vectors rather than clearing them, so the ID and name lists are rebuilt in step
   * from tblUserType.
   */
  private void getUserTypes() throws Exception {
  	userTypeIDs = new Vector<Integer>();
  	userTypes = new Vector<String>();
  	String query =
  	  " select ID,"    +
  	  "\t Name "   +
	  "from\t tblUserType";
  	ResultSet resultSet;
	try {
	  resultSet = Params.db_statement.executeQuery(query);
	  // Names are trimmed so they match the trimmed type names that loadRecordSet puts in column
	  // 4.
	  while (resultSet.next()) {
	    int userTypeID = resultSet.getInt(1);
		String userTypeName = resultSet.getString(2);
		// .. trim the values
	    if (userTypeName != null)
		  userTypeName = userTypeName.trim();
		userTypeIDs.addElement(new Integer(userTypeID));
		userTypes.addElement(userTypeName);
	  }
	  resultSet.close();
	} catch (SQLException ex) {
	  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
		"] Database error code:" + ex.getErrorCode());
	}
  }	
  
  /**
   * Linear search over the name list; returns 0 when the name is not found.
   */
  private int getUserTypeID(String userTypeName) {
  	int userTypeID = 0;
  	for (int i = 0; i < userTypes.size(); i++) {
  	  if (userTypeName.equals((String)userTypes.elementAt(i))) {
  	  	userTypeID = userTypeIDs.elementAt(i).intValue();
  	  	break;
  	  }
  	}
  	return userTypeID;
  }	

  // ____________________________________________________________ Control

  public void init() {

	// .. user id entry type
	userID.setFormatStyle((byte)0);

	// .. get the user types
	try {
	  // A failure loading user types is shown, but the query still runs.
	  getUserTypes();
	} catch (Exception ex) {
	  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
		  "Error", JOptionPane.ERROR_MESSAGE);
	}

	// .. run the query
	find();
  }

  /**
   * Only the text is cleared; the table keeps its rows until find runs again.
   */
  public void clearFilter() {
	userID.setText("");
  }

  /**
   * Resets the panel to empty: no filter, disabled side buttons, no rows, and hidden navigation
   * controls.
   */
  public void clear() {
	clearFilter();
	accessRights.setEnabled(false);
	resetPassword.setEnabled(false);
	userDetailsModel.clear();
	setColumnSizes();
	setColumnCells();
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
  }

  /**
   * Reruns the model query from the first page and updates the buttons, navigation controls and
   * status message from the result. Wait cursors are set on the frame, this panel and the header
   * for the duration.
   */
  public void find() {
	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	userDetailsTable.getTableHeader().setCursor(Cursor.
		getPredefinedCursor(Cursor.WAIT_CURSOR));

	// .. execute the query
	try {
	  // On failure the side buttons are disabled, but the flow continues, so the row count check
	  // below still decides what is shown.
	  userDetailsModel.executeQuery();
	} catch (Exception e) {
	  accessRights.setEnabled(false);
	  resetPassword.setEnabled(false);
	  JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
		  "Error", JOptionPane.ERROR_MESSAGE);
	}
	// Reapplied because executeQuery fires a null table event that rebuilds the columns.
	setColumnSizes();
	setColumnCells();

	// .. no rows found
	if (userDetailsModel.getRowCount() < 1) {
	  // An empty result hides paging, disables the side buttons and reports the empty match in the
	  // status bar.
	  userDetailsModel.clear();
	  userDetailsModel.clear();
	  setColumnSizes();
	  setColumnCells();
	  navigateBack.setVisible(false);
	  navigateForward.setVisible(false);
	  navigateLabel.setVisible(false);
	  accessRights.setEnabled(false);
	  resetPassword.setEnabled(false);
	  Params.navigation.setStatus("No matching entries found");
	} else {

	  // .. select the first row
	  userDetailsTable.addRowSelectionInterval(0, 0);
	  // Back starts disabled because a fresh query always starts at record 1.
	  userDetailsTable.requestFocus();
	  navigateBack.setVisible(true);
	  navigateForward.setVisible(true);
	  navigateLabel.setVisible(true);
	  navigateBack.setEnabled(false);
	  // Forward is only enabled here when the model saw at least one row beyond the first page.
	  if (!userDetailsModel.getEndOfRecords())
		navigateForward.setEnabled(true);
	  accessRights.setEnabled(true);
	  resetPassword.setEnabled(true);
	}
	Params.frame.setCursor(Cursor.getDefaultCursor());
	setCursor(Cursor.getDefaultCursor());
	userDetailsTable.getTableHeader().setCursor(Cursor.
		getDefaultCursor());
  }

  /**
   * Inserts a blank row just below the selected row, or at index 0 when nothing is selected, then
   * opens its user ID cell for editing.
   */
  public void add() {
	if (userDetailsTable.isEditing())
	  ((DefaultCellEditor)userDetailsTable.getCellEditor()).
								 stopCellEditing();
	// Any edit in progress is committed first, so the typed value reaches the model before rows
	// shift.
	int rowId = 0;
	if (userDetailsTable.getSelectedRowCount() > 0) {
	  rowId = userDetailsTable.getSelectedRow();
	  rowId++;
	}
	// addRow fires a null table event, so the columns and selection are restored afterwards.
	userDetailsModel.addRow(rowId);
	setColumnSizes();
	setColumnCells();
	userDetailsTable.addRowSelectionInterval(rowId, rowId);
	scrollRowToVisible(rowId);
	// Editing starts on the user ID column because a new row has no stored ID yet.
	editCell(rowId, 0);
  }

  /**
   * Commits any open cell edit, then writes all modified rows through the model. Exceptions from
   * the model propagate and leave the side buttons unchanged.
   */
  public void save() throws Exception {
	if (userDetailsTable.isEditing())
	  ((DefaultCellEditor)userDetailsTable.getCellEditor()).
								 stopCellEditing();
	try {
	  userDetailsModel.save();
	  accessRights.setEnabled(true);
	  resetPassword.setEnabled(true);
	} catch(Exception e) {
	  throw e;
	}
	// Applied only after a successful save; an exception skips these calls.
	setColumnSizes();
	setColumnCells();
  }

  /**
   * Deletes every selected row, removing it from the database when its ID exists there and
   * otherwise only from the page. Throws when no row is selected.
   */
  public void delete() throws Exception {
	if (userDetailsTable.isEditing())
	  ((DefaultCellEditor)userDetailsTable.getCellEditor()).
								 stopCellEditing();
	int rowId = 0;
	if (userDetailsTable.getSelectedRowCount() > 0) {
	  rowId = userDetailsTable.getSelectedRow();
	  // The selected indexes are captured once, because the selection is changed after each
	  // deletion.
	  int[] selectRows = userDetailsTable.getSelectedRows();
	  // Walks from the last selected row to the first, so removing a row never shifts the index of
	  // a row still to be deleted. Example: deleting rows 2 and 5 removes 5 first, then 2.
	  for (int i = userDetailsTable.getSelectedRowCount()-1; i >= 0; i--) {
		rowId = selectRows[i];
		try {
		  userDetailsModel.deleteRow(rowId);
		} catch (Exception e) {
		  throw e;
		}
		// After each deletion the row above the removed one is selected, or row 0 when the first
		// row was removed.
		if (userDetailsModel.getRowCount() > 0) {
		  userDetailsTable.clearSelection();
		  if (rowId == 0)
			userDetailsTable.addRowSelectionInterval(0, 0);
		  else
			userDetailsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
		}
	  }
	} else
	  throw new Exception("No Row Selected");
  }

  /**
   * True while any row has been edited or added since the last load, clear or successful save.
   */
  public boolean modified() {
	return userDetailsModel.modified();
  }

  // ____________________________________________________________ Table model

  class UserDetailsModel extends AbstractTableModel {
	/**
	 * Text of the current page query; executeQuery builds it and the paging methods rerun it,
	 * skipping rows already seen.
	 */
	String query;
	String countQuery;
	String queryUserID;
	ResultSet resultSet;
	String[] columnNames = {"User ID", "User Name", "Email Address",
	  "Line Manager", "Type"};
	/**
	 * One page of rows, each a five-element vector in the order ID, name, email, line manager and
	 * type name.
	 */
	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	/**
	 * Model row indexes needing a save. addRow and deleteRow shift them when rows are inserted or
	 * removed above them.
	 */
	Vector<Integer> modifiedRows = new Vector<Integer>();

	/**
	 * Paging state: firstRecordSetRow and lastRecordSetRow are the 1-based positions of the page's
	 * first and last rows in the full result, numRecords is the count query total, and
	 * numCurrentSetRows is the number of rows on the page.
	 */
	boolean endOfRecords = false;
	int firstRecordSetRow = 1;
	int lastRecordSetRow = 0;
	int numRecords = 0;
	int numCurrentSetRows = 0;
	/**
	 * Page size. Both paging methods use it to work out how many rows to skip.
	 */
	int numRecordSetRows = 200;

	public UserDetailsModel() {}

	// .. get the details for the requested user ID
	public void executeQuery() throws Exception {

	  // .. sql statement
	  String whereClause = null;
	  // The where clause and ORDER BY are appended to this base text. Only the ORDER BY column and
	  // direction come from fields; the filter value is bound as a parameter.
	  query =
		" select tblUser.UserID," +
		"        tblUser.UserName," +
		"        tblUser.EmailAddress," +
		"        tblUser.LineManager," +
		"\t tblUserType.Name " +
		"from   tblUser " +
		"left join tblUserType " +
		"on\t tblUserType.ID = tblUser.UserTypeID";
	  countQuery =
		" select count(*) " +
		"from   tblUser " +
		"left join tblUserType " +
		"on     tblUserType.ID = tblUser.UserTypeID";
	  // With the filter field empty, no where clause is added and no parameter is bound, so every
	  // user is returned.
	  queryUserID = null;
	  if (!userID.getText().equals("")) {
		queryUserID = userID.getText();
		if (whereClause == null)
		  whereClause = " where tblUser.UserID = ?";
		else
		  whereClause = whereClause + " and tblUser.UserID = ?";
	  }
	  // The count query gets the same filter so the "of N" total matches the rows being paged.
	  if (whereClause != null) {
		query = query + whereClause;
		countQuery = countQuery + whereClause;
	  }

	  // .. sort order
	  if (sortColumn == 0)
		query = query + " order by tblUser.UserID " +
			sortDirection;
	  // Exactly one of these clauses matches, because sortColumn holds a model column index from 0
	  // to 4.
	  if (sortColumn == 1)
		query = query + " order by tblUser.UserName " +
			sortDirection;
	  if (sortColumn == 2)
		query = query + " order by tblUser.EmailAddress " +
			sortDirection;
	  if (sortColumn == 3)
		query = query + " order by tblUser.LineManager " +
			sortDirection;
	  if (sortColumn == 4)
		query = query + " order by tblUserType.Name " +
			sortDirection;

	  // .. how many records meet the filter requirement?
	  try {
		// A count failure is only reported; numRecords keeps its earlier value and paging still
		// proceeds.
		getNumRecords();
	  } catch (Exception ex) {
		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
			"Error", JOptionPane.ERROR_MESSAGE);
	  }

	  // .. get the initial record set
	  firstRecordSetRow = 1;
	  // Resetting to row 1 with nothing read and no end reached makes nextRecordSet load the first
	  // page from the start.
	  lastRecordSetRow = 0;
	  endOfRecords = false;
	  try {
		nextRecordSet();
	  } catch (Exception e) {
		throw e;
	  }
	}

	// .. prepare a query with the current user ID filter bound
	private PreparedStatement prepareQuery(String sql) throws SQLException {
	  // Every query built by executeQuery has at most one parameter, the user ID filter, so
	  // binding index 1 covers all cases.
	  PreparedStatement statement = Params.db.prepareStatement(sql);
	  if (queryUserID != null)
		statement.setString(1, queryUserID);
	  return statement;
	}

	// .. get total number of records
	public void getNumRecords() throws Exception {
	  // The count comes from the single row of the count query; if no row comes back, numRecords
	  // is left unchanged.
	  try {
		PreparedStatement statement = prepareQuery(countQuery);
		try {
		  resultSet = statement.executeQuery();
		  if (resultSet.next())
			numRecords = resultSet.getInt(1);
		  resultSet.close();
		} finally {
		  statement.close();
		}
	  } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
			"] Database error code:" + ex.getErrorCode());
	  }
	}

	// .. get next record set
	public void nextRecordSet() throws Exception {

	  // .. check if at end of records
	  if (endOfRecords)
		return;

	  // .. save modifications to the table first
	  if (!Params.navigation.saveModifications())
		return;

	  // .. created new data vector and modified rows vector
	  rows = new Vector<Vector<Object>>();
	  // Both vectors are replaced once any pending modifications have been handled. A return
	  // before this point, at the end of the data or when saveModifications returns false, leaves
	  // the current page untouched.
	  modifiedRows = new Vector<Integer>();

	  // .. run the query
	  try {
		// The full query is rerun and earlier rows are skipped by hand, rather than using a
		// database offset.
		resultSet = prepareQuery(query).executeQuery();
	  } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
		  "] Database error code:" + ex.getErrorCode());
	  }

	  // .. scroll to starting position in the result set
	  if (lastRecordSetRow > 0) {
		// Skips lastRecordSetRow rows, leaving firstRecordSetRow one past the previous page.
		// Example: after rows 1 to 200, it skips 200 rows and ends at 201.
		firstRecordSetRow = 1;
		while (firstRecordSetRow <= lastRecordSetRow) {
		  resultSet.next();
		  firstRecordSetRow++;
		}
	  }

	  // .. read in the records
	  try {
		// loadRecordSet advances lastRecordSetRow for each row read, so after this call it holds
		// the new page's last position.
		loadRecordSet();
	  } catch (Exception e) {
		throw e;
	  }
	  // Closing the statement that produced the result set also releases the prepared statement
	  // created in prepareQuery.
	  Statement statement = resultSet.getStatement();
	  resultSet.close();
	  statement.close();
	}

	// .. get previous record set
	public void previousRecordSet() throws Exception {

	  // .. at beginning of record set
	  if (firstRecordSetRow == 1)
		return;

	  // .. save modifications to the table first
	  if (!Params.navigation.saveModifications())
		return;

	  // .. created new data vector and modified rows vector
	  rows = new Vector<Vector<Object>>();
	  // As in nextRecordSet, nothing is discarded when already on the first page or when
	  // saveModifications returns false.
	  modifiedRows = new Vector<Integer>();

	  // .. run the query
	  try {
		resultSet = prepareQuery(query).executeQuery();
	  } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
			"] Database error code:" + ex.getErrorCode());
	  }

	  // .. scroll to starting position in the result set
	  if (firstRecordSetRow > 1) {
		// The start of the previous page is found by subtracting the current page and one full
		// page from lastRecordSetRow.
		endOfRecords = false;
		firstRecordSetRow = 1;
		// Example: showing 201 to 400 with 200 rows gives 400 - 400 = 0, so nothing is skipped and
		// loading starts at row 1. A partial page 201 to 350 with 150 rows gives 350 - 350 = 0 as
		// well.
		while (firstRecordSetRow <=
		  lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
		  resultSet.next();
		  firstRecordSetRow++;
		}
		// Rewinds lastRecordSetRow to the row before the new page, so loadRecordSet can count
		// forward from it.
		lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
	  }

	  // .. read in the records
	  try {
		loadRecordSet();
	  } catch (Exception e) {
		throw e;
	  }
	  Statement statement = resultSet.getStatement();
	  resultSet.close();
	  statement.close();
	}

	// .. get row details from result set
	private void loadRecordSet() throws Exception {
	  // Reads up to numRecordSetRows rows from the current cursor position, trimming every text
	  // value, and updates lastRecordSetRow as it goes.
	  numCurrentSetRows = 0;
	  // Column order in each row vector matches the select list: ID, name, email, line manager,
	  // type name.
	  for (int row = 0; row < numRecordSetRows; row++) {
		if (resultSet.next()) {
		  String userID = resultSet.getString(1);
		  String userName = resultSet.getString(2);
		  String emailAddress = resultSet.getString(3);
		  String lineManager = resultSet.getString(4);
		  String userTypeName = resultSet.getString(5);
		  // .. trim the values
		  if (userID != null)
			userID = userID.trim();
		  if (userName != null)
			userName = userName.trim();
		  if (emailAddress != null)
			emailAddress = emailAddress.trim();
		  if (lineManager != null)
			lineManager = lineManager.trim();
		  if (userTypeName != null)
			userTypeName = userTypeName.trim();
		  Vector<Object> newRow = new Vector<Object>();
		  newRow.addElement(userID);
		  newRow.addElement(userName);
		  newRow.addElement(emailAddress);
		  newRow.addElement(lineManager);
		  newRow.addElement(userTypeName);
		  rows.addElement(newRow);
		  numCurrentSetRows++;
		  lastRecordSetRow++;
		} else {
		  // endOfRecords is set when the result set runs out inside a page, or after the loop
		  // when no row follows a full page.
		  endOfRecords = true;
		  break;
		}
	  }
	  // After a full page, one more row is read to test whether any rows remain; that row is
	  // dropped, which does no harm because the query is rerun for the next page.
	  if (!endOfRecords && !resultSet.next()) {
	    endOfRecords = true;
	  }
	  // .. notify changes in table
	  try {
		// A null event makes JTable treat the change as a structure change, so callers must
		// reapply column settings and selection.
		fireTableChanged(null);
	  } catch (Exception e) {}
	  // .. set navigation label
	  navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
		  getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
	}

	/**
	 * Drops the page data and pending changes, but leaves the paging counters as they are.
	 */
	public void clear() {
	  rows = new Vector<Vector<Object>>();
	  modifiedRows = new Vector<Integer>();
	  try {
		fireTableChanged(null);
	  } catch (Exception e) {}
	}

	/**
	 * Inserts a row of five nulls at rowId and marks it as modified, so the next save treats it as
	 * a new user.
	 */
	public void addRow(int rowId) {

	  // .. adjust the modified rows
	  for (int i = 0; i < modifiedRows.size(); i++) {
		int row = modifiedRows.elementAt(i).intValue();
		// Pending indexes at or below the insert point move down one, so they still point at the
		// same rows.
		if (row >= rowId)
		  modifiedRows.setElementAt(new Integer(row + 1), i);
	  }

	  // .. create a new blank row
	  Vector<Object> newRow = new Vector<Object>();
	  newRow.addElement(null);
	  newRow.addElement(null);
	  newRow.addElement(null);
	  newRow.addElement(null);
	  newRow.addElement(null);
	  // Vector.insertElementAt accepts an index equal to the size, so adding after the last row
	  // appends.
	  rows.insertElementAt(newRow, rowId);

	  // .. add the row to the modified rows vector
	  if (modifiedRows.indexOf(new Integer(rowId)) < 0)
		modifiedRows.addElement(new Integer(rowId));

	  // .. notify changes in table
	  try {
		fireTableChanged(null);
	  } catch (Exception e) {}
	}

	/**
	 * Rows whose ID is not yet in tblUser, such as unsaved new rows, are only removed from the
	 * page. Stored rows are deleted by UserID first, and the paging counters drop by one.
	 */
	public void deleteRow(int rowId) throws Exception {

	  try {

		// .. check database copy
		if (checkDBRow(rowId)) {

		  // .. get the required parameters
		  String userID = (String)getValueAt(rowId, 0);

		  // .. execute statement
		  String delete =
			" delete " +
			"from tblUser " +
			"where  UserID = ?";
		  try {
			PreparedStatement statement = Params.db.prepareStatement(delete);
			try {
			  statement.setString(1, userID);
			  statement.executeUpdate();
			} finally {
			  statement.close();
			}
		  } catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
			  "] Database error code:" + ex.getErrorCode());
		  }
		  // Keeps the range label and the paging arithmetic in line with the shortened page.
		  lastRecordSetRow--;
		  numCurrentSetRows--;
		  numRecords--;
		}
	  } catch (Exception e) {
		throw e;
	  }

	  // .. adjust modified rows vector
	  if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
		modifiedRows.remove(new Integer(rowId));
	  // Pending indexes after the removed row move up one. Example: a pending 7 becomes 6 when row
	  // 3 is removed.
	  for (int i = 0; i < modifiedRows.size(); i++) {
		int row = modifiedRows.elementAt(i).intValue();
		if (row > rowId)
		  modifiedRows.setElementAt(new Integer(row - 1), i);
	  }

	  // .. remove row from data vector
	  rows.removeElementAt(rowId);

	  // .. notify changes in table
	  fireTableRowsDeleted(rowId, rowId);
	}

	/**
	 * Writes each pending row: an update when its user ID already exists, otherwise an insert with
	 * the default password. The first validation or SQL error stops the loop, so rows already
	 * handled stay written while the pending list is kept.
	 */
	public void save() throws Exception {
	  String saveStatement = "";
	  // Rows are validated one at a time inside the loop, so ID, name and type are checked just
	  // before each row is written.
	  for (int row = 0; row < modifiedRows.size(); row++) {
		int rowId = modifiedRows.elementAt(row).intValue();

		// .. validate the columns before save
		if (((String)getValueAt(rowId, 0)) == null ||
		  ((String)getValueAt(rowId, 0)).equals(""))
		  throw new Exception("Enter a user id");
		if (((String)getValueAt(rowId, 1)) == null ||
		  ((String)getValueAt(rowId, 1)).equals(""))
		  throw new Exception("Enter a user name");
		if (((String)getValueAt(rowId, 4)) == null ||
		  ((String)getValueAt(rowId, 4)).equals(""))
		  throw new Exception("Select a user type");

		// .. get the criteria and data
		String userID = (String)getValueAt(rowId, 0);
		// Email and line manager may be null; they are bound as null values.
		String userName = (String)getValueAt(rowId, 1);
		String emailAddress = (String)getValueAt(rowId, 2);
		String lineManager = (String)getValueAt(rowId, 3);
		// Maps the chosen type name back to its ID through the panel's parallel vectors, giving 0
		// for a name not in the list.
		int userTypeID = getUserTypeID((String)getValueAt(rowId, 4));

		if (userID != null)
		  userID = userID.trim();
		if (userName != null)
		  userName = userName.trim();
		if (emailAddress != null)
		  emailAddress = emailAddress.trim();
		if (lineManager != null)
		  lineManager = lineManager.trim();

		// The existence check runs on the edited ID, so changing a stored row's ID would make it
		// insert; isCellEditable prevents that by locking column 0 for stored rows.
		try {

		  // .. check database copy
		  if (checkDBRow(rowId)) {
			// .. statement
			saveStatement =
			  " update tblUser " +
			  "set    UserName = ?, " +
			  "       EmailAddress = ?, " +
			  "       LineManager = ?,"  +
			  "\t UserTypeID = ? " +
			  "where\t UserID = ?";
			try {

			  // .. set the statement to be executed
			  PreparedStatement statement =
				  Params.db.prepareStatement(saveStatement);
			  try {
				statement.setString(1, userName);
				statement.setString(2, emailAddress);
				statement.setString(3, lineManager);
				statement.setInt(4, userTypeID);
				statement.setString(5, userID);
				statement.executeUpdate();
			  } finally {
				statement.close();
			  }

			} catch(SQLException ex) {
			  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
			}
		  } else {
			// .. get the required parameters
			String password = Crypto.encrypt("PASSWORD");
			// .. statement
			saveStatement =
			  " insert into tblUser" +
			  "   (UserID," +
			  "    UserName," +
			  "    Password," +
			  "    EmailAddress," +
			  "    LineManager," +
			  "    UserTypeID) " +
			  "values (?,?,?,?,?,?)";
			try {

			  // .. set the statement to be executed
			  PreparedStatement statement =
				  Params.db.prepareStatement(saveStatement);
			  try {
				statement.setString(1, userID);
				statement.setString(2, userName);
				statement.setString(3, password);
				statement.setString(4, emailAddress);
				statement.setString(5, lineManager);
				statement.setInt(6, userTypeID);
				statement.executeUpdate();
			  } finally {
				statement.close();
			  }

			} catch(SQLException ex) {
			  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
			}
		  }
		} catch (Exception e) {
		  throw e;
		}
	  }
	  // Reached only when every pending row was written, since any failure throws out of the loop.
	  modifiedRows = new Vector<Integer>();
	}

	// .. check if a row exists in the database
	private boolean checkDBRow(int rowId) throws Exception {
	  // Only the existence of a row matching the user ID is checked; the selected value is not
	  // used.
	  boolean DBrecord = false;
	  // A null ID, as in a freshly added row, counts as not stored without querying.
	  if (getValueAt(rowId, 0) != null) {
		String userID = (String)getValueAt(rowId, 0);
		try {
		  String query =
			" select 0 " +
			"from   tblUser " +
			"where  UserID = ?";
		  PreparedStatement statement = Params.db.prepareStatement(query);
		  try {
			statement.setString(1, userID);
			resultSet = statement.executeQuery();
			if (resultSet.next())
			  DBrecord = true;
			resultSet.close();
		  } finally {
			statement.close();
		  }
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

	/**
	 * Returns the count query total rather than the page size; the range label uses it as its "of
	 * N" figure.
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
	  if (columnNames[column] != null)
		return columnNames[column];
	  else
		return "";
	}

	public Class getColumnClass(int column) {
	  if (column == 0)
		return String.class;
	  if (column == 1)
		return String.class;
	  if (column == 2)
		return String.class;
	  if (column == 3)
		return String.class;
	  if (column == 4)
		return String.class;
	  return Object.class;
	}

	/**
	 * Every column is editable on a row that is not yet in tblUser; on stored rows only column 0,
	 * the key used for updates and deletes, is locked. Each call queries the database, and any
	 * failure makes the cell read-only.
	 */
	public boolean isCellEditable(int row, int column) {
	  try {
		if (!checkDBRow(row) || column != 0)
		  return true;
		else
		  return false;
	  } catch (Exception e) {return false;}
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for a row or column outside the page data.
	 */
	public Object getValueAt(int aRow, int aColumn) {
	  Vector<Object> row = rows.elementAt(aRow);
	  return row.elementAt(aColumn);
	}

	/**
	 * Any value written, even an unchanged one, marks the row as pending, and a row index is
	 * recorded only once.
	 */
	public void setValueAt(Object value, int row, int column) {

	  // .. row was modified
	  if (modifiedRows.indexOf(new Integer(row)) < 0)
		modifiedRows.addElement(new Integer(row));

	  // .. force uppercase for the user ID
	  if (column == 0)
		value = ((String)value).toUpperCase();

	  // .. change the column value
	  Vector<Object> dataRow = rows.elementAt(row);
	  // Fires a single-cell update, so the JTable keeps its columns and selection, unlike the null
	  // events elsewhere.
	  dataRow.setElementAt(value, column);
	  fireTableCellUpdated(row, column);
	}

	/**
	 * True while at least one row index is pending.
	 */
	public boolean modified() {
	  if (modifiedRows.isEmpty())
		return false;

	  return true;
	}
  }
}
