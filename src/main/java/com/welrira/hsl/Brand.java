/*
 * Shows the brand records from the database in an editable, paged Swing table, with a brand-owner
 * filter above it and back/forward page buttons below it. Each query, header click and filter
 * change goes through find(), which asks BrandModel to run SQL and load at most 200 rows. Edits,
 * inserts and deletes change BrandModel's row vectors, and modifiedRows tracks which rows are
 * pending until save() writes them. The lookup lists of brand owners and users fill both the
 * filter and the cell editors, and they must be loaded by init() before the first find(). The
 * outer panel and its model share the sort state and the navigation widgets.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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

/**
 * Panel that builds the filter, table and navigation sections and passes the user's actions
 * through to BrandModel.
 */
class Brand extends JPanel {
	/**
	 * Holds every loaded row, its database key and the pending-change list, and the table reads
	 * its cells from here.
	 */
	private BrandModel				brandModel					= new BrandModel();
	private JTable					brandTable					= new JTable(brandModel);
	private JScrollPane				brandTableScrollPane		= new JScrollPane(brandTable);
	private JButton					navigateBack;
	private JButton					navigateForward;
	private JLabel					navigateLabel				= new JLabel();
	/**
	 * Model column that the SQL order-by clause uses, and a header click sets it.
	 */
	private int						sortColumn					= 0;
	/**
	 * Either "asc" or "desc", and it is appended straight into the order-by clause.
	 */
	private String					sortDirection				= "asc";
	/**
	 * Filter choice whose index 0 is the blank "all owners" entry added by getBrandOwners().
	 */
	private AutoCompleteComboBox	brandOwner					= new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Last key seen by a cell editor's Tab handler, and it is reset to null once the move to the
	 * next cell is queued.
	 */
	private KeyEvent				lastKeyEvent;
	private int						selectedRow					= 0;
	/**
	 * Parallel to brandOwnerNames: the same index in both gives an owner's ID and its display
	 * name.
	 */
	private Vector<Integer>			brandOwnerIDs				= new Vector<Integer>();
	private Vector<String>			brandOwnerNames				= new Vector<String>();
	/**
	 * Parallel to userNames, so a name's index finds the matching user ID.
	 */
	private Vector<String>			userIDs						= new Vector<String>();
	private Vector<String>			userNames					= new Vector<String>();
	/**
	 * The table must be set up by resultsTable() before the navigation panel is built and the
	 * sections are stacked with 5-pixel gaps, because the scroll pane is added as the middle
	 * section.
	 */
	Brand() {
		super();
		
		JPanel filterPanel = setupFilterPanel();
		
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		Box workBox = Box.createVerticalBox();
		
		//sections
		Box filterBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		//panels
		filterBox.add(filterPanel);
		detailBox.add(brandTableScrollPane);
		navigationBox.add(navigationPanel);
		
		//work area
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		this.add(workBox);
	}
	
	/**
	 * The filter runs a new query both on an action event and when an item becomes SELECTED, so
	 * typing a match or picking from the list each refreshes the table.
	 */
	private JPanel setupFilterPanel() {
		
		//text fields
		brandOwner.setEditable(true);
		brandOwner.setBackground(Color.white);
		brandOwner.setFont(brandOwner.getFont().deriveFont(Font.PLAIN));
		// Strict mode is set on the auto-complete box, which limits the filter to the owner names
		// loaded into it.
		brandOwner.setStrict(true);
		brandOwner.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent ae) {
				find();
			}
		});
		brandOwner.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent ie) {
				if (ie.getStateChange() == ItemEvent.SELECTED) find();
			}
		});
		
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Brand owner:"));
		filterPanel.add(brandOwner);
		
		return filterPanel;
	}
	
	/**
	 * Sets the table's viewport size, columns and selection tracking, and makes a header click
	 * re-sort the results.
	 */
	private void resultsTable() {
		brandTable.setPreferredScrollableViewportSize(new Dimension(780, 450));
		
		setColumnSizes();
		setColumnCells();
		
		brandTable.setShowHorizontalLines(false);
		
		// Keeps selectedRow equal to the lowest selected index, or -1 while nothing is selected.
		brandTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});
		
		final JTableHeader th = brandTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			
			// The click position is mapped to a view column and then to a model column, so sorting
			// still targets the right column after the user drags columns into a new order.
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = brandTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = brandTable.convertColumnIndexToModel(viewColumn);
				
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column flips between asc and desc, while clicking
					// any other column starts it at asc, and find() then reloads from the first
					// page.
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) sortDirection = "desc";
						else sortDirection = "asc";
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});
	}
	
	/**
	 * Builds the back/forward buttons and the "Records x to y [of n]" label, and both buttons
	 * start disabled until find() loads data.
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
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet() ends with fireTableChanged(null), which JTable treats as
					// a structure change: the columns are rebuilt and the selection is cleared, so
					// the widths, renderers, editors and the first-row selection are set again
					// below.
					brandModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					
					setColumnSizes();
					setColumnCells();
					
					brandTable.addRowSelectionInterval(0, 0);
					
					brandTable.requestFocus();
					
					// Back is enabled only when the page does not start at record 1, and forward
					// only while the model has not reached the end of the results.
					if (brandModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);
					
					if (brandModel.getEndOfRecords()) navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				}
				
				catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		navigateForward.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// nextRecordSet() rebuilds the columns in the same way as the back button, so
					// the same re-setup follows.
					brandModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					
					setColumnSizes();
					setColumnCells();
					
					brandTable.addRowSelectionInterval(0, 0);
					
					brandTable.requestFocus();
					
					if (brandModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);
					
					if (brandModel.getEndOfRecords()) navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				}
				
				catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
	 * Preferred widths for the five model columns in order: brand, owner, manager, prefix and key
	 * flag, which add up to 780 pixels, the viewport width set in resultsTable().
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		
		column = brandTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
		
		column = brandTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(250);
		
		column = brandTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
		
		column = brandTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
		
		column = brandTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(80);
	}
	
	/**
	 * Sets the renderer and editor for each column. It must run again after any
	 * fireTableChanged(null), because JTable then recreates the columns without these settings.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = brandTable.getTableHeader().getDefaultRenderer();
		
		// The default header renderer is customised only when it is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Brands");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Brand");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		brandTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		// The brand name uses a plain text editor that starts on one click.
		final TextField brand = new TextField();
		CellEditor editor = new CellEditor(brand);
		editor.setClickCountToStart(1);
		// Each column's editor handles Tab itself: Tab moves to the next column and Shift+Tab to
		// the previous, wrapping around 0→1→2→3→4→0. Here Shift+Tab goes from column 0 back to
		// column 4.
		editor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(brandTable.getSelectedRow(), 4);
					} else {
						editCell(brandTable.getSelectedRow(), 1);
					}
					lastKeyEvent = null;
				}
			}
		});
		brandTable.getColumnModel().getColumn(0).setCellEditor(editor);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Brand owner");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		brandTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		// Both the auto-complete list and the combo box are built on the brandOwnerNames vector
		// that getBrandOwners() fills, so the owner choices are whatever that vector holds when
		// these objects are created.
		final TextFieldList<String> brandOwnerList = new TextFieldList<String>(brandOwnerNames);
		final JComboBox brandOwnerComboBox = new JComboBox(brandOwnerNames);
		// The custom editor puts the auto-complete text field inside the combo box, so the cell
		// value is the typed text as returned by getItem().
		AutoCompleteComboBoxEditor brandOwnerAutoCompleteEditor = new AutoCompleteComboBoxEditor(brandOwnerList, brandOwnerComboBox);
		brandOwnerComboBox.setEditor(brandOwnerAutoCompleteEditor);
		brandOwnerComboBox.setEditable(true);
		ComboBoxCellEditor brandOwnerCellEditor = new ComboBoxCellEditor(brandOwnerComboBox);
		// The Tab handler is attached to the auto-complete text field, since that is where
		// keystrokes go while the cell is being edited.
		brandOwnerAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(brandTable.getSelectedRow(), 0);
					} else {
						editCell(brandTable.getSelectedRow(), 2);
					}
					lastKeyEvent = null;
				}
			}
		});
		brandTable.getColumnModel().getColumn(1).setCellEditor(brandOwnerCellEditor);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Brand manager");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		brandTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		// The manager column draws its choices from userNames, which getUsers() limits to
		// brand-manager users whenever that user type exists.
		final TextFieldList<String> brandManagerList = new TextFieldList<String>(userNames);
		final JComboBox brandManagerComboBox = new JComboBox(userNames);
		AutoCompleteComboBoxEditor brandManagerAutoCompleteEditor = new AutoCompleteComboBoxEditor(brandManagerList, brandManagerComboBox);
		brandManagerComboBox.setEditor(brandManagerAutoCompleteEditor);
		brandManagerComboBox.setEditable(true);
		ComboBoxCellEditor brandManagerCellEditor = new ComboBoxCellEditor(brandManagerComboBox);
		brandManagerAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(brandTable.getSelectedRow(), 1);
					} else {
						editCell(brandTable.getSelectedRow(), 3);
					}
					lastKeyEvent = null;
				}
			}
		});
		brandTable.getColumnModel().getColumn(2).setCellEditor(brandManagerCellEditor);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("POS kit prefix");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		brandTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		// Any text typed here is stored in upper case by BrandModel.setValueAt for column 3.
		final TextField posKitPrefix = new TextField();
		editor = new CellEditor(posKitPrefix);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(brandTable.getSelectedRow(), 2);
					} else {
						editCell(brandTable.getSelectedRow(), 4);
					}
					lastKeyEvent = null;
				}
			}
		});
		brandTable.getColumnModel().getColumn(3).setCellEditor(editor);
		// The key-brand column shows and edits a Boolean, and save() writes that flag to the
		// database as "T" or "F".
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Key brand");
		brandTable.getColumnModel().getColumn(4).setCellRenderer(checkBoxRenderer);
		final JCheckBox keyBrand = new JCheckBox();
		keyBrand.setHorizontalAlignment(SwingConstants.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(keyBrand);
		checkBoxEditor.setClickCountToStart(1);
		checkBoxEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(brandTable.getSelectedRow(), 3);
					} else {
						// Tab from the last column wraps back to the brand name in the same row.
						editCell(brandTable.getSelectedRow(), 0);
					}
					lastKeyEvent = null;
				}
			}
		});
		brandTable.getColumnModel().getColumn(4).setCellEditor(checkBoxEditor);
	}
	
	/**
	 * Puts the row's top-left corner at the viewport origin, so the row shows at the top of the
	 * visible area, and then repaints the frame.
	 */
	private void scrollRowToVisible(final int row) {
		JViewport viewport = brandTableScrollPane.getViewport();
		Rectangle rect = brandTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Starts editing a cell and moves the keyboard focus into that cell's editor component.
	 */
	private void editCell(final int row, final int column) {
		// The edit is queued with invokeLater, so it starts after the current key event has been
		// handled, including the Tab that was just consumed.
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				brandTable.editCellAt(row, column);
				
				brandTable.requestFocus();
				// The cast depends on the column: columns 1 and 2 must have a DropdownCellEditor,
				// column 4 a CheckBoxCellEditor, and columns 0 and 3 a DefaultCellEditor.
				if (column == 1 || column == 2) {
					((DropdownCellEditor) brandTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else if (column == 4) {
					((CheckBoxCellEditor) brandTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else {
					((DefaultCellEditor) brandTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		});
	}
	
	/**
	 * Reloads the owner lookup vectors from tblBrandOwner sorted by name, then feeds the names to
	 * the filter box and resizes it.
	 */
	private void getBrandOwners() throws Exception {
		brandOwnerIDs.removeAllElements();
		brandOwnerNames.removeAllElements();
		// Slot 0 is a blank name with ID 0. It keeps the two vectors aligned, acts as the "no
		// filter" choice, and lets an empty owner cell map to ID 0.
		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");
		
		String query = " select ID," + "\t Name" + " from" + "\t tblBrandOwner" + " order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int brandOwnerID = resultSet.getInt(1);
				String brandOwnerName = resultSet.getString(2);
				// Names are trimmed so that later exact-match lookups in getBrandOwnerID agree
				// with the trimmed values loaded into the table.
				if (brandOwnerName != null) brandOwnerName = brandOwnerName.trim();
				brandOwnerIDs.addElement(new Integer(brandOwnerID));
				brandOwnerNames.addElement(brandOwnerName);
			}
			resultSet.close();
		}
		
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		brandOwner.setDataList(brandOwnerNames);
		// The filter is at least 100 pixels wide and exactly 20 high, whatever width its contents
		// would need.
		int width = (int) brandOwner.getPreferredSize().getWidth();
		if (width < 100) width = 100;
		brandOwner.setPreferredSize(new Dimension(width, 20));
	}
	
	/**
	 * Finds an owner's ID by scanning for the first exact name match. It returns 0 when there is
	 * no match or for the blank entry, e.g. "" → 0. brandOwnerName must not be null.
	 */
	private int getBrandOwnerID(String brandOwnerName) {
		int brandOwnerID = 0;
		for (int i = 0; i < brandOwnerNames.size(); i++) {
			if (brandOwnerName.equals(brandOwnerNames.elementAt(i))) {
				brandOwnerID = brandOwnerIDs.elementAt(i).intValue();
				break;
			}
		}
		return brandOwnerID;
	}
	
	/**
	 * Returns the display name at the same index as the ID, or "" if the ID is unknown. A null ID
	 * is treated as "", which matches the blank slot 0.
	 */
	private String getUserName(String userID) {
		String userName = "";
		if (userID == null) userID = "";
		
		int i = userIDs.indexOf(userID);
		if (i >= 0) userName = userNames.elementAt(i);
		
		return userName;
	}
	
	/**
	 * Reverse lookup of getUserName. Any name not in the list, including null, gives "" as the
	 * user ID.
	 */
	private String getUserID(String userName) {
		String userID = "";
		if (userName == null) userName = "";
		
		int i = userNames.indexOf(userName);
		if (i >= 0) userID = userIDs.elementAt(i);
		
		return userID;
	}
	
	/**
	 * Fills userIDs and userNames, each starting with a blank slot 0 so that the two vectors stay
	 * aligned.
	 */
	private void getUsers() throws Exception {
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");
		
		int userTypeID = 0;
		// First finds the ID of the 'Brand Manager' user type. If no row matches, userTypeID stays
		// 0 and the user query below lists every user.
		String query = " select ID" + " from" + "   tblUserType" + " where" + "  Name = 'Brand Manager'";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) userTypeID = resultSet.getInt(1);
			resultSet.close();
		}
		
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		query = " select UserID," + "\t UserName" + " from" + "\t tblUser";
		// The user list is filtered by type only when that lookup found a non-zero ID.
		if (userTypeID != 0) query = query + " where UserTypeID = " + userTypeID;
		query = query + " order by UserName";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				if (userID != null) userID = userID.trim();
				if (userName != null) userName = userName.trim();
				
				// A user with a blank name is shown by their ID, so every listed user has a name
				// to pick. For example, ID "JSMITH" with an empty name appears as "JSMITH".
				if ((userName == null || userName.equals("")) && userID != null) userName = userID;
				
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		}
		
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
	}
	
	/**
	 * Loads both lookup lists and then runs the first query. If loading fails, an error dialog is
	 * shown and find() still runs.
	 */
	public void init() {
		try {
			getBrandOwners();
			getUsers();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		find();
	}
	
	/**
	 * Moves the owner filter back to the blank "all owners" entry at index 0.
	 */
	public void clearFilter() {
		brandOwner.setSelectedIndex(0);
	}
	
	/**
	 * Empties the model, rebuilds the column settings that fireTableChanged(null) throws away, and
	 * hides the paging widgets.
	 */
	public void clear() {
		clearFilter();
		brandModel.clear();
		
		setColumnSizes();
		setColumnCells();
		
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	/**
	 * Runs the query for the current filter and sort with wait cursors shown, then updates the
	 * paging widgets for the first page.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		brandTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			// A failed query only shows a dialog. The steps below still run against whatever rows
			// the model holds.
			brandModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();
		
		// With no rows, the paging widgets are hidden and a status message is posted. Otherwise
		// the first row is selected and focused, back is disabled because this is page one, and
		// forward depends on whether more records exist.
		if (brandModel.getRowCount() < 1) {
			brandModel.clear();
			brandModel.clear();
			
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
			Params.navigation.setStatus("No matching entries found");
		} else {
			brandTable.addRowSelectionInterval(0, 0);
			brandTable.requestFocus();
			
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			
			navigateForward.setEnabled(!brandModel.getEndOfRecords());
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		brandTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Inserts a blank row just below the selected row, or at index 0 if nothing is selected, and
	 * starts editing its brand name.
	 */
	public void add() {
		//finish any cell edit in progress
		if (brandTable.isEditing()) {
			if (brandTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor) brandTable.getCellEditor()).stopCellEditing();
			if (brandTable.getCellEditor() instanceof CheckBoxCellEditor) ((CheckBoxCellEditor) brandTable.getCellEditor()).stopCellEditing();
			if (brandTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor) brandTable.getCellEditor()).stopCellEditing();
		}
		
		int rowId = 0;
		if (brandTable.getSelectedRowCount() > 0) {
			rowId = brandTable.getSelectedRow();
			rowId++;
		}
		
		// addRow fires a structure change, so the columns are rebuilt and the new row has to be
		// selected again afterwards.
		brandModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		brandTable.addRowSelectionInterval(rowId, rowId);
		
		//set focus
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}
	
	/**
	 * Commits any cell being edited, so its value is included, then writes all pending rows
	 * through the model.
	 */
	public void save() throws Exception {
		if (brandTable.isEditing()) {
			if (brandTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor) brandTable.getCellEditor()).stopCellEditing();
			if (brandTable.getCellEditor() instanceof CheckBoxCellEditor) ((CheckBoxCellEditor) brandTable.getCellEditor()).stopCellEditing();
			if (brandTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor) brandTable.getCellEditor()).stopCellEditing();
		}
		
		try {
			brandModel.save();
		}
		
		catch (Exception e) {
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Deletes each selected row from the model, and from the database when it was saved there.
	 * Throws "No Row Selected" if no row is selected.
	 */
	public void delete() throws Exception {
		if (brandTable.isEditing()) {
			if (brandTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor) brandTable.getCellEditor()).stopCellEditing();
			if (brandTable.getCellEditor() instanceof CheckBoxCellEditor) ((CheckBoxCellEditor) brandTable.getCellEditor()).stopCellEditing();
			if (brandTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor) brandTable.getCellEditor()).stopCellEditing();
		}
		
		int rowId = 0;
		if (brandTable.getSelectedRowCount() > 0) {
			rowId = brandTable.getSelectedRow();
			int[] selectRows = brandTable.getSelectedRows();
			
			// Rows are deleted from the highest index down, so removing one never shifts the
			// indexes of the rows still waiting to be deleted.
			for (int i = brandTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				
				try {
					brandModel.deleteRow(rowId);
				}
				
				catch (Exception e) {
					throw e;
				}
				
				// After each delete, the selection moves to the row above the deleted one, or to
				// row 0 when the first row was deleted, as long as any rows remain.
				if (brandModel.getRowCount() > 0) {
					brandTable.clearSelection();
					
					if (rowId == 0) brandTable.addRowSelectionInterval(0, 0);
					else brandTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		
		else {
			throw new Exception("No Row Selected");
		}
	}
	
	public boolean modified() {
		return brandModel.modified();
	}
	
	/**
	 * Table model that holds one page of brand rows and their IDs in parallel vectors, and loads
	 * pages by re-running the query and skipping rows.
	 */
	class BrandModel extends AbstractTableModel {
		/**
		 * Paged select statement built by executeQuery and re-run by each page move.
		 */
		String				query;
		/**
		 * Count over the same joins and where clause as query, so numRecords agrees with the paged
		 * results.
		 */
		String				countQuery;
		ResultSet			resultSet;
		String[]			columnNames			= { "Brand", "Brand Owner", "Brand Manager", "POS Kit Prefix", "Key Brand" };
		/**
		 * One Vector per row: name, owner name, manager name, POS kit prefix and a Boolean key
		 * flag.
		 */
		Vector<Vector<Object>>	rows				= new Vector<Vector<Object>>();
		/**
		 * Parallel to rows. Each entry holds the brand ID, or null for a row not yet inserted into
		 * the database.
		 */
		Vector<Vector<Object>>	keys				= new Vector<Vector<Object>>();
		/**
		 * Indexes into rows that changed since the last save or load. addRow and deleteRow shift
		 * these indexes so they stay correct.
		 */
		Vector<Integer>		modifiedRows		= new Vector<Integer>();
		boolean				endOfRecords		= false;
		/**
		 * 1-based number of the first record shown on the current page.
		 */
		int					firstRecordSetRow	= 1;
		/**
		 * 1-based number of the last record shown, or 0 before any page has loaded.
		 */
		int					lastRecordSetRow	= 0;
		/**
		 * Total from countQuery, shown as the "[of n]" part of the label.
		 */
		int					numRecords			= 0;
		/**
		 * Number of rows on the current page, at most numRecordSetRows.
		 */
		int					numCurrentSetRows	= 0;
		/**
		 * Page size: the largest number of rows a page holds.
		 */
		int					numRecordSetRows	= 200;
		
		public BrandModel() {
			super();
		}
		
		/**
		 * Rebuilds the select and count statements from the current filter and sort, refreshes the
		 * total count, and loads the first page.
		 */
		public void executeQuery() throws Exception {
			String whereClause = null;
			query = " select tblBrand.ID," + "        tblBrand.Name," + "        tblBrandOwner.Name," + "        tblUser.UserName," + "        tblBrand.POSKitPrefix," + "        tblBrand.KeyBrand" + " from" + "   (tblBrand left join tblBrandOwner on" + "\t tblBrandOwner.ID = tblBrand.BrandOwnerID) left join tblUser on" + "     tblUser.UserID = tblBrand.BrandManager";
			countQuery = " select count(*)" + " from" + "   (tblBrand left join tblBrandOwner on" + "     tblBrandOwner.ID = tblBrand.BrandOwnerID) left join tblUser on" + "     tblUser.UserID = tblBrand.BrandManager";
			
			// A filter is added only when a real owner is selected, not the blank entry at index
			// 0.
			if (brandOwner.getSelectedIndex() > 0) {
				if (whereClause == null) whereClause = " where" + "\t tblBrand.BrandOwnerID = " + getBrandOwnerID((String) brandOwner.getSelectedItem());
				else whereClause = whereClause + " and" + "    tblBrand.BrandOwnerID = " + getBrandOwnerID((String) brandOwner.getSelectedItem());
			}
			
			if (whereClause != null) {
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}
			
			// Each model column maps to the SQL column it shows. The order must match the column
			// order in loadRecordSet.
			if (sortColumn == 0) query = query + " order by tblBrand.Name " + sortDirection;
			if (sortColumn == 1) query = query + " order by tblBrandOwner.Name " + sortDirection;
			if (sortColumn == 2) query = query + " order by tblUser.UserName " + sortDirection;
			if (sortColumn == 3) query = query + " order by tblBrand.POSKitPrefix " + sortDirection;
			if (sortColumn == 4) query = query + " order by tblBrand.KeyBrand " + sortDirection;
			
			// A failed count shows its own dialog, and loading the page still goes ahead.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// The counters are reset before nextRecordSet, which returns at once while
			// endOfRecords is true and otherwise skips lastRecordSetRow rows. With last = 0 it
			// loads from the first record.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}
		
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		
		/**
		 * Moves to the page after the current one by re-running the query and skipping the rows
		 * already shown.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords) return;
			
			//save any changes to current record set
			if (Params.navigation.saveModifications() == false) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// Skips past the records already shown. For example, with last = 200 the loop calls
			// next() 200 times and leaves first = 201, so the load starts at record 201.
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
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
		 * Moves to the page before the current one. Since the result set is read forward only, it
		 * re-runs the query and skips to where that page starts.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) return;
			
			//save any changes to current record set
			if (Params.navigation.saveModifications() == false) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// The skip count is the current last row minus this page's size and one more full
			// page. For example, showing 401–450 gives 450 − (50 + 200) = 200 rows skipped, so
			// 201–400 load next. Showing 201–400 gives 0, so 1–200 load.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Setting last to the skip count lets loadRecordSet add the rows back one at a
				// time, so last ends up equal to the page's final record number.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}
		
		/**
		 * Reads up to numRecordSetRows rows from the open resultSet into rows and keys, and
		 * advances lastRecordSetRow by one for each row read.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				// Running out of rows before the page is full marks the end of the results.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);
				String brandOwnerName = resultSet.getString(3);
				String brandManagerName = resultSet.getString(4);
				String posKitPrefix = resultSet.getString(5);
				String keyBrandStr = resultSet.getString(6);
				if (brandName != null) brandName = brandName.trim();
				if (brandOwnerName != null) brandOwnerName = brandOwnerName.trim();
				if (brandManagerName != null) brandManagerName = brandManagerName.trim();
				if (posKitPrefix != null) posKitPrefix = posKitPrefix.trim();
				
				boolean keyBrand = false;
				// The key flag is true only for the exact text "T". Any other value, including
				// null, reads as false.
				if (keyBrandStr != null && keyBrandStr.equals("T")) keyBrand = true;
				
				//add row to internal table
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(brandName);
				newRow.addElement(brandOwnerName);
				newRow.addElement(brandManagerName);
				newRow.addElement(posKitPrefix);
				newRow.addElement(new Boolean(keyBrand));
				rows.addElement(newRow);
				
				//add keys to internal keys table
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(brandID));
				keys.addElement(newKey);
				
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, one more row is read to check whether any record follows. The row
			// read is thrown away, since the next page re-runs the query.
			if (!endOfRecords && !resultSet.next()) endOfRecords = true;
			
			try {
				// A null event makes JTable rebuild all its columns and clear the selection, so
				// callers set the column settings and selection again afterwards.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			
			// The label uses the 1-based counters, e.g. "Records 201 to 400 [of 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		/**
		 * Drops all rows, keys and pending changes without touching the paging counters or the
		 * database.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}
		
		/**
		 * Inserts a blank, unsaved row at rowId and marks it as pending.
		 */
		public void addRow(int rowId) {
			//move modified rows below rowId
			for (int i = 0; i < modifiedRows.size(); i++) {
				// Pending indexes at or below the insert point move down by one. For example, {2,
				// 5} with an insert at 3 becomes {2, 6}, and then 3 is added.
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row >= rowId) modifiedRows.setElementAt(new Integer(row + 1), i);
			}
			
			//add row to internal table
			Vector<Object> newRow = new Vector<Object>();
			// The four text cells start as null and the key flag as false, so save() has a Boolean
			// to cast.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));
			rows.insertElementAt(newRow, rowId);
			
			//add key to internal keys table
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			// A null key marks the row as new, so checkDBRow returns false and save() inserts it.
			keys.insertElementAt(newKey, rowId);
			
			//add inserted row to modifiedrows list
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
			
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}
		
		/**
		 * Removes the row from the model. When the row exists in the database, it also deletes the
		 * record there, but only if no product or POS kit refers to it.
		 */
		public void deleteRow(int rowId) throws Exception //delete row from table and from DB
		{
			try {
				// A row never saved has no database record, so it is only removed from the vectors
				// and the counters stay the same.
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					String name = (String) getValueAt(rowId, 0);
					if (name != null) name = name.trim();
					boolean assigned = false;
					
					// Any tblProduct row using this brand ID blocks the delete, and the brand's
					// name is shown in the error.
					String query = " select 0" + " from" + "   tblProduct" + " where" + "  BrandID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) assigned = true;
						resultSet.close();
					}
					
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					
					if (assigned) {
						throw new Exception("Brand '" + name + "' has been assigned to one or more product(s)");
					}
					
					assigned = false;
					// The same check is made against tblPOSKit.
					query = " select 0" + " from" + "   tblPOSKit" + " where" + "  BrandID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) assigned = true;
						resultSet.close();
					}
					
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					
					if (assigned) {
						throw new Exception("Brand '" + name + "' has been assigned to one or more POS kit(s)");
					}
					
					String delete = " delete from tblBrand" + " where" + "  ID = " + ID;
					try {
						Params.db_statement.executeUpdate(delete);
						// The paging counters drop by one only after the database delete succeeds,
						// so the label and the later page skips stay in line with the shortened
						// results.
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					}
					
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
			}
			
			catch (Exception e) {
				throw e;
			}
			
			//delete row from modifiedRows list
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
			
			//move modified rows below deleted row
			for (int i = 0; i < modifiedRows.size(); i++) {
				// Pending indexes after the deleted row move up by one. For example, {2, 6} after
				// deleting row 3 becomes {2, 5}.
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row > rowId) modifiedRows.setElementAt(new Integer(row - 1), i);
			}
			
			//delete row from internal table
			rows.removeElementAt(rowId);
			
			//delete key from internal table
			keys.removeElementAt(rowId);
			
			// Only a rows-deleted event is fired here, not a structure change, so the column
			// settings stay in place.
			fireTableRowsDeleted(rowId, rowId);
		}
		
		/**
		 * Writes each pending row as an update or an insert, then clears the pending list.
		 */
		public void save() throws Exception //update details in DB and clear modifiedRows list
		{
			String saveStatement = "";
			
			// Rows are written one at a time. If one fails, the rows before it are already written
			// and modifiedRows is not cleared, so every listed row stays pending.
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = (modifiedRows.elementAt(row)).intValue();
				
				// Every pending row must have a non-empty brand name before it is written.
				if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Please enter a brand");
				}
				
				String name = (String) getValueAt(rowId, 0);
				String brandOwner = (String) getValueAt(rowId, 1);
				String brandManagerName = (String) getValueAt(rowId, 2);
				String posKitPrefix = (String) getValueAt(rowId, 3);
				// The cast relies on column 4 always holding a Boolean, which loadRecordSet,
				// addRow and the checkbox editor all store.
				boolean keyBrandVal = ((Boolean) getValueAt(rowId, 4)).booleanValue();
				
				if (name != null) name = name.trim();
				if (posKitPrefix != null) posKitPrefix = posKitPrefix.trim();
				
				// A null or unknown owner name is stored as ID 0.
				int brandOwnerID = 0;
				if (brandOwner != null) brandOwnerID = getBrandOwnerID(brandOwner);
				
				// No manager leaves the parameter null, so SQL NULL is written. A name not in the
				// list gives "" instead.
				String brandManager = null;
				if (brandManagerName != null) brandManager = getUserID(brandManagerName);
				
				String keyBrand = "F";
				if (keyBrandVal) keyBrand = "T";
				
				int ID = 0;
				try {
					// The choice between update and insert depends on whether a record with the
					// row's key exists in tblBrand right now.
					if (checkDBRow(rowId)) {
						//get row ID from row keys object
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						
						// Values are passed as parameters, so names containing quotes are stored
						// as typed.
						saveStatement = " update tblBrand set" + "    BrandOwnerID = ?," + "\t Name = ?," + "\t BrandManager = ?," + "\t POSKitPrefix = ?," + "        KeyBrand = ?" + " where" + "\t ID = ?";
						try {
							PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement);
							try {
								statement.setInt(1, brandOwnerID);
								setStringParameter(statement, 2, name);
								setStringParameter(statement, 3, brandManager);
								setStringParameter(statement, 4, posKitPrefix);
								setStringParameter(statement, 5, keyBrand);
								statement.setInt(6, ID);
								statement.executeUpdate();
							} finally {
								statement.close();
							}
						}
						
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					
					else {
						try {
							// The new ID is stored in keys before the insert, so the same row is
							// updated rather than inserted again on a later save.
							ID = (int) IDGenerator.getID("tblBrand", "ID");
							setKeyValueAt(new Integer(ID), rowId, 0); //add ID to keys
						}
						
						catch (Exception e) {
							throw e;
						}
						
						saveStatement = " insert into tblBrand" + "   (ID," + "    BrandOwnerID," + "    Name," + "    BrandManager," + "    POSKitPrefix," + "    KeyBrand)" + " values (?,?,?,?,?,?)";
						try {
							PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement);
							try {
								statement.setInt(1, ID);
								statement.setInt(2, brandOwnerID);
								setStringParameter(statement, 3, name);
								setStringParameter(statement, 4, brandManager);
								setStringParameter(statement, 5, posKitPrefix);
								setStringParameter(statement, 6, keyBrand);
								statement.executeUpdate();
							} finally {
								statement.close();
							}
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
			
			// A fresh list is used only after every pending row is written without error.
			modifiedRows = new Vector<Integer>();
		}
		
		/**
		 * Writes SQL NULL for a null Java string, so empty cells are stored as NULL rather than as
		 * text.
		 */
		private void setStringParameter(PreparedStatement statement, int index, String value) throws SQLException {
			if (value == null) statement.setNull(index, Types.VARCHAR);
			else statement.setString(index, value);
		}
		
		/**
		 * True only when the row has a key and tblBrand still holds a record with that ID. A row
		 * with no key returns false without querying.
		 */
		private boolean checkDBRow(int rowId) throws Exception //check if row is a record in DB
		{
			boolean DBrecord = false;
			
			if (getKeyValueAt(rowId, 0) != null) {
				//get brand ID if set
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				
				try {
					String query = " select 0" + " from" + "   tblBrand" + " where" + "  ID = " + ID;
					
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) DBrecord = true;
					resultSet.close();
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
		 * Returns the total number of matching records, not the page size.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}
		
		/**
		 * True once a load has found no further rows after the current page.
		 */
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
			if (columnNames[column] != null) return columnNames[column];
			return "";
		}
		
		/**
		 * Columns 0–3 are String and column 4 is Boolean, matching what the row vectors hold.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return Boolean.class;
			return Object.class;
		}
		
		/**
		 * Every cell can be edited, including on rows already saved.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}
		
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		/**
		 * Reads from keys, parallel to rows. Column 0 is the brand ID, or null for a new row.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		/**
		 * Marks the row pending before storing the value, so any edit, even to the same text, is
		 * written on the next save.
		 */
		public void setValueAt(Object value, int row, int column) {
			//add row to modifiedRows list
			if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
			
			// POS kit prefixes are stored in upper case, e.g. "ab1" becomes "AB1". This expects a
			// String value in column 3.
			if (column == 3) {
				value = ((String) value).toUpperCase();
			}
			
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
		
		/**
		 * Changes only the stored key. It does not mark the row pending or fire an event.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		
		/**
		 * True while any row has an unsaved change.
		 */
		public boolean modified() {
			if (modifiedRows.isEmpty()) return false;
			else return true;
		}
	}
	
	/**
	 * Combo-box editor that uses a TextFieldList's auto-complete text field as the editing
	 * component and passes text, font and listeners through to it.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor {
		private TextFieldList	list;
		private JComboBox		cb;
		
		/**
		 * The item listener added to the list has an empty body, so selecting in the list fires no
		 * action here.
		 */
		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
			list = lst;
			cb = chkbox;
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
		
		public void addKeyListener(KeyListener l) {
			list.getAutoCompleteField().addKeyListener(l);
		}
		
		public void removeActionListener(ActionListener l) {
		}
		
		public void selectAll() {
		}
		
		/**
		 * Shows the combo item as the field's text. The item must be a String or null.
		 */
		public void setItem(Object item) {
			list.getAutoCompleteField().setText((String) item);
		}
		
		/**
		 * Returns the field's current text, so the cell receives exactly what was typed, even if
		 * it is not in the list.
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
