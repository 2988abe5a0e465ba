/*
 * Edits distribution tariffs, where each row links a warehouse and a postcode to a distribution
 * band rate. The rows show in a three-column JTable and are written back with SQL through
 * Params.db_statement. init loads the warehouse and band-rate lookup lists, then find has the
 * inner DistributionTariffModel build a filtered, sorted query and load it in pages of 200 rows,
 * with back and forward buttons moving between pages. Edits, inserted rows and deletions go
 * through the model, which tracks changed row indices until save writes them as updates or
 * inserts. Because the model reports reloads with a null event, the panel re-applies column
 * widths, renderers and editors after each one.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel holding a warehouse filter, the paged tariff table and its navigation row; other code
 * drives it through the public methods init, find, clear, add, save, delete and modified.
 */
class DistributionTariff extends JPanel {

	/**
	 * Field initialisers run in textual order, so this model exists before the table that wraps it
	 * is built on the next line.
	 */
	private DistributionTariffModel distributionTariffModel = new DistributionTariffModel();
	private JTable distributionTariffTable = new JTable(distributionTariffModel);
	private JScrollPane distributionTariffTableScrollPane = new JScrollPane(distributionTariffTable);
	/**
	 * Created in setupNavigationPanel, so they stay null until the constructor has run it.
	 */
	private JButton navigateBack, navigateForward;
	/**
	 * Shows the "Records first to last [of total]" text that loadRecordSet writes after each page
	 * load.
	 */
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model index of the column the query orders by: 0 warehouse name, 1 postcode, 2 band rate
	 * code.
	 */
	private int sortColumn = 0;
	/**
	 * Holds "asc" or "desc" and is appended as is to the order by clause.
	 */
	private String sortDirection = "asc";

	/**
	 * Filter choice; its list is filled by getWarehouses, where the blank first entry means no
	 * filter.
	 */
	private AutoCompleteComboBox warehouse = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Parallel to warehouseNames: entry i is the ID of the warehouse named at index i, and index 0
	 * pairs 0 with the blank name.
	 */
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	/**
	 * Parallel to bandRateCodes in the same way, with 0 paired to the blank code at index 0.
	 */
	private Vector<Integer> bandRateIDs = new Vector<Integer>();
	private Vector<String> bandRateCodes = new Vector<String>();
	/**
	 * Last key event seen by one of the cell editors' tab handlers; each handler sets it back to
	 * null once a tab is handled.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Lays out the filter row, the table and the navigation row top to bottom with fixed gaps; no
	 * data is read here, that happens only in init or find.
	 */
	DistributionTariff() {

		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		filterBox.add(filterPanel);
		detailBox.add(distributionTariffTableScrollPane);
		navigationBox.add(navigationPanel);
		workBox.add(Box.createVerticalStrut(20));
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

	/**
	 * The combo starts with an empty list; getWarehouses later gives it the warehouse names.
	 */
	private JPanel setupFilterPanel() {

		// build the search panel
		warehouse.setEditable(true);
		warehouse.setBackground(Color.white);
		warehouse.setFont(warehouse.getFont().deriveFont(Font.PLAIN));
		warehouse.setStrict(true);
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(new JLabel("Warehouse: "));
		filterPanel.add(warehouse);

		return filterPanel;
	}

	/**
	 * A header click sorts by re-running the database query with a new order by clause, not by
	 * sorting the rows held in memory.
	 */
	private void resultsTable() {
		distributionTariffTable.setPreferredScrollableViewportSize(new Dimension(460, 450));
		// Set column widths
		setColumnSizes();
		// Set column cells
		setColumnCells();
		distributionTariffTable.setShowHorizontalLines(false);
		// get the Header of the table so that it can be listened for clicks
		JTableHeader th = distributionTariffTable.getTableHeader();
		// add a mouse click listener to the Header
		th.addMouseListener(new MouseAdapter() {
			// The click is mapped to a model column, and -1 (what getColumnIndexAtX gives for a
			// click past the last column, kept by the conversion) is ignored. Clicking the current
			// sort column flips asc and desc, and any other column starts at asc. Example: sorted
			// on column 0 asc, a click on Postcode gives column 1 asc and a second click gives
			// column 1 desc. find then reloads from the first page.
			public void mouseClicked(MouseEvent e) {
				// get the Table Column Model data structure
				TableColumnModel colModel = distributionTariffTable.getColumnModel();
				// get the view column or display column that corresponds to the mouse click
				int viewColumn = colModel.getColumnIndexAtX(e.getX());
				// get the real column, as the user may have moved the columns
				int column = distributionTariffTable.convertColumnIndexToModel(viewColumn);
				// if a single mouse click then process the sorting
				if (e.getClickCount() == 1 && column != -1) {
					// if the same column is clicked again
					if (column == sortColumn) {
						// if the sort direction is asc then
						if (sortDirection.equals("asc"))
							// change direction to desc. and vice versa
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					// set the sort column to column
					sortColumn = column;
					// refresh the find
					find();
				}
			}
		});

	}

	/**
	 * Both buttons start disabled; find shows and enables them as the result allows.
	 */
	private JPanel setupNavigationPanel() {

		// build the navigation panel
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
		// The model reloads from a fresh query, so widths, renderers and editors are re-applied
		// and the first row is selected again. Back stays enabled only while the page does not
		// start at record 1, and forward only while more records follow.
		navigateBack.addActionListener(new ActionListener() { // add a listener for the button
					public void actionPerformed(ActionEvent ae) {
						try {
							navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							distributionTariffModel.previousRecordSet();
							navigateBack.setCursor(Cursor.getDefaultCursor());
							setColumnSizes();
							setColumnCells();
							distributionTariffTable.addRowSelectionInterval(0, 0); // select first row
							distributionTariffTable.requestFocus();
							if (distributionTariffModel.getFirstRecordSetRow() == 1)
								navigateBack.setEnabled(false);
							else
								navigateBack.setEnabled(true);
							if (distributionTariffModel.getEndOfRecords())
								navigateForward.setEnabled(false);
							else
								navigateForward.setEnabled(true);
						} catch (Exception e) {
							JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
		// Same sequence for the next page, with the button states set by the same two rules.
		navigateForward.addActionListener(new ActionListener() { // add a listener for the button
					public void actionPerformed(ActionEvent ae) {
						try {
							navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							distributionTariffModel.nextRecordSet();
							navigateForward.setCursor(Cursor.getDefaultCursor());
							setColumnSizes();
							setColumnCells();
							distributionTariffTable.addRowSelectionInterval(0, 0); // select first row
							distributionTariffTable.requestFocus();
							if (distributionTariffModel.getFirstRecordSetRow() == 1)
								navigateBack.setEnabled(false);
							else
								navigateBack.setEnabled(true);
							if (distributionTariffModel.getEndOfRecords())
								navigateForward.setEnabled(false);
							else
								navigateForward.setEnabled(true);
						} catch (Exception e) {
							JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
		// create a panel to contain the navLabel object
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);
		// create a panel to contain the back and forward objects - so that it right
		// float's into the parent panel
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		// create a panel to allow the navLabelPanel and navButtonPanel to be used on
		// the same row on a BoxLayout
		JPanel navPanel = new JPanel();
		// Two grid columns split the row into equal halves: the label on the left, the buttons on
		// the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Model columns 0, 1 and 2 get preferred widths of 300, 80 and 80 pixels. It is called again
	 * after every reload because a null table-change event makes JTable rebuild its columns.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = distributionTariffTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(300);
		column = distributionTariffTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
		column = distributionTariffTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
	}

	/**
	 * Columns 0 and 2 edit through a JComboBox whose editor is an AutoCompleteComboBoxEditor over
	 * the warehouse names or band rate codes, and column 1 edits through a TextField. A key
	 * listener on each editor catches tab so that editing cycles through columns 0, 1, 2 and back
	 * to 0, and shift+tab goes the other way round.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = distributionTariffTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Distribution Tariff");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Warehouse");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		distributionTariffTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		// The list and combo are built on warehouseNames, so they offer what getWarehouses loaded,
		// blank first entry included.
		TextFieldList<String> warehouseList = new TextFieldList(warehouseNames);
		final JComboBox warehouseComboBox = new JComboBox(warehouseNames);
		AutoCompleteComboBoxEditor warehouseAutoCompleteEditor = new AutoCompleteComboBoxEditor(warehouseList, warehouseComboBox);
		warehouseComboBox.setEditor(warehouseAutoCompleteEditor);
		warehouseComboBox.setEditable(true);
		ComboBoxCellEditor warehouseCellEditor = new ComboBoxCellEditor(warehouseComboBox);
		// tab moves to the postcode cell, shift+tab to the band rate cell
		warehouseAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// On tab the event is consumed and the shift state picks the previous or next
				// column; editCell defers the move until this event is done.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(distributionTariffTable.getSelectedRow(), 2);
					else
						editCell(distributionTariffTable.getSelectedRow(), 1);
					lastKeyEvent = null;
				}
			}
		});
		distributionTariffTable.getColumnModel().getColumn(0).setCellEditor(warehouseCellEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Postcode");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		distributionTariffTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		// The postcode editor uses an 11-point font; setValueAt uppercases whatever it commits.
		TextField postcode = new TextField();
		postcode.setFont(postcode.getFont().deriveFont(11.0f));
		CellEditor editor = new CellEditor(postcode);
		editor.setClickCountToStart(1);
		// tab moves to the band rate cell, shift+tab to the warehouse cell
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(distributionTariffTable.getSelectedRow(), 0);
					else
						editCell(distributionTariffTable.getSelectedRow(), 2);
					lastKeyEvent = null;
				}
			}
		});
		distributionTariffTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Distribution band rate");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		distributionTariffTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		// Same arrangement as the warehouse column, but built on bandRateCodes.
		TextFieldList<String> bandRateCodesList = new TextFieldList(bandRateCodes);
		final JComboBox bandRateCodesComboBox = new JComboBox(bandRateCodes);

		AutoCompleteComboBoxEditor bandRateCodesAutoCompleteEditor = new AutoCompleteComboBoxEditor(bandRateCodesList, bandRateCodesComboBox);
		bandRateCodesComboBox.setEditor(bandRateCodesAutoCompleteEditor);
		bandRateCodesComboBox.setEditable(true);
		ComboBoxCellEditor bandRateCodesCellEditor = new ComboBoxCellEditor(bandRateCodesComboBox);
		// tab moves to the warehouse cell, shift+tab to the postcode cell
		bandRateCodesAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(distributionTariffTable.getSelectedRow(), 1);
					else
						editCell(distributionTariffTable.getSelectedRow(), 0);
					lastKeyEvent = null;
				}
			}
		});
		distributionTariffTable.getColumnModel().getColumn(2).setCellEditor(bandRateCodesCellEditor);
	}
	
	/**
	 * Moves the viewport so the row's top-left corner is at the top of the visible area; row 0's
	 * rectangle starts at y 0, so a row added at the top scrolls the view back to the start.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = distributionTariffTableScrollPane.getViewport();
		Rectangle rect = distributionTariffTable.getCellRect(row, 0, true);
		// Scroll the area into view
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Deferred with invokeLater so it runs after the current event, such as the tab key press that
	 * called it, has been fully dispatched. It clears the selection, selects only the target row,
	 * starts editing the cell and moves focus into the editor's component so typing goes straight
	 * into it.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				distributionTariffTable.clearSelection();
				distributionTariffTable.addRowSelectionInterval(row, row);
				distributionTariffTable.editCellAt(row, column);
				distributionTariffTable.requestFocus();
				if (column == 0 || column == 2)
					((ComboBoxCellEditor) distributionTariffTable.getCellEditor(row, column))
							.getComponent().requestFocus();
				((DefaultCellEditor) distributionTariffTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Reloads the band-rate lists from tblDistributionBandRate ordered by code, after a leading 0
	 * and blank pair, so that index 0 means no choice. Codes are trimmed, and an SQLException is
	 * rethrown as an Exception whose message carries the SQL state and vendor error code.
	 */
	private void getBandRates() throws Exception {
		bandRateIDs.removeAllElements();
		bandRateCodes.removeAllElements();
		bandRateIDs.addElement(new Integer(0));
		bandRateCodes.addElement("");
		int bandRateID;
		String bandRateCode;
		String query = " select ID," + "\t BandRateCode " + "from" + "\t tblDistributionBandRate "
				+ "order by BandRateCode";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) { // read each row returned from the database
				bandRateID = resultSet.getInt(1);
				bandRateCode = resultSet.getString(2);
				if (bandRateCode != null)
					bandRateCode = bandRateCode.trim();
				bandRateIDs.addElement(new Integer(bandRateID));
				bandRateCodes.addElement(bandRateCode);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " " + "[" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Linear search that returns the ID paired with the first equal code, or 0 when none matches;
	 * the argument must not be null, since equals is called on it. Example: with codes ["", "A",
	 * "B"] and IDs [0, 7, 9], "B" gives 9 and an unknown code gives 0.
	 */
	private int getBandRateID(String bandRateCode) {
		int bandRateID = 0;
		for (int i = 0; i < bandRateCodes.size(); i++) {
			if (bandRateCode.equals((String) bandRateCodes.elementAt(i))) {
				bandRateID = bandRateIDs.elementAt(i).intValue();
				break;
			}
		}
		return bandRateID;
	}

	/**
	 * Same load for warehouses from tblWarehouse ordered by name. Afterwards the filter combo
	 * receives the new list and a fixed height of 20 pixels, keeping its preferred width.
	 */
	private void getWarehouses() throws Exception {
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");
		int warehouseID;
		String warehouseName;
		String query = " select ID," + "\t Name " + "from" + "\t tblWarehouse "
				+ "order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) { // read each row returned from the database
				warehouseID = resultSet.getInt(1);
				warehouseName = resultSet.getString(2);
				if (warehouseName != null)
					warehouseName = warehouseName.trim();
				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " " + "[" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		warehouse.setDataList(warehouseNames);
		warehouse.setPreferredSize(new Dimension((int) (warehouse.getPreferredSize().getWidth()), 20));
	}

	/**
	 * Works like getBandRateID: the blank name at index 0 maps to 0, as does any name not in the
	 * list, and the first match wins when names repeat.
	 */
	private int getWarehouseID(String warehouseName) {
		int warehouseID = 0;
		for (int i = 0; i < warehouseNames.size(); i++) {
			if (warehouseName.equals((String) warehouseNames.elementAt(i))) {
				warehouseID = warehouseIDs.elementAt(i).intValue();
				break;
			}
		}
		return warehouseID;
	}

	/**
	 * The lookups load first because the warehouse filter in executeQuery and the name-to-ID
	 * mapping in save both read them. A failure there is shown in a dialog and the search still
	 * runs.
	 */
	public void init() {
		try {
			getBandRates();
			getWarehouses();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		find();
	}

	/**
	 * Index 0 is the blank entry, which executeQuery treats as no filter.
	 */
	public void clearFilter() {
		warehouse.setSelectedIndex(0);
	}

	/**
	 * Empties the table and hides navigation without querying the database; modifiedRows is reset
	 * too, so modified() reports false afterwards.
	 */
	public void clear() {
		clearFilter();
		distributionTariffModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Reloads from the first page while the frame, the panel and the header show a wait cursor. A
	 * query error is shown in a dialog, and the model's row count then decides what follows. With
	 * no rows the navigation is hidden and the status bar says so. Otherwise the first row is
	 * selected, back is disabled because this is page one, and forward is enabled when more
	 * records follow.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		distributionTariffTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			distributionTariffModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		if (distributionTariffModel.getRowCount() < 1) {
			distributionTariffModel.clear();
			distributionTariffModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			distributionTariffTable.addRowSelectionInterval(0, 0); // select first
																// row
			distributionTariffTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!distributionTariffModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		distributionTariffTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Commits an open edit first so its value reaches the model before rows shift. The new row
	 * goes after the selected one, or at the top when nothing is selected: with row 4 selected it
	 * becomes row 5. It is then selected, scrolled into view and opened for editing in the
	 * warehouse column.
	 */
	public void add() {
		if (distributionTariffTable.isEditing())
			((DefaultCellEditor) distributionTariffTable.getCellEditor()).stopCellEditing();
		
		int rowId = 0;
		// add after the selected row
		if (distributionTariffTable.getSelectedRowCount() > 0) {
			rowId = distributionTariffTable.getSelectedRow();
			rowId++;
		}
		// add a new row
		distributionTariffModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// select the new row
		distributionTariffTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Commits an open edit so the value being typed is included, then writes every modified row.
	 * Errors from the model pass to the caller, and the column setup below is then skipped.
	 */
	public void save() throws Exception {
		if (distributionTariffTable.isEditing())
			((DefaultCellEditor) distributionTariffTable.getCellEditor()).stopCellEditing();
		try {
			distributionTariffModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row, highest index first, so the lower indices captured in selectRows
	 * stay valid as rows are removed. Example: with rows 2 and 5 selected, row 5 goes first and
	 * row 4 is selected, then row 2 goes and row 1 is selected. Row 0 is selected when the first
	 * row is deleted, and nothing selected throws.
	 */
	public void delete() throws Exception {
		if (distributionTariffTable.isEditing())
			((DefaultCellEditor) distributionTariffTable.getCellEditor()).stopCellEditing();
		int rowId = 0;
		if (distributionTariffTable.getSelectedRowCount() > 0) {
			rowId = distributionTariffTable.getSelectedRow();
			int selectRows[] = distributionTariffTable.getSelectedRows();
			// delete each row
			for (int i = distributionTariffTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					distributionTariffModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// select another row after delete
				if (distributionTariffModel.getRowCount() > 0) {
					distributionTariffTable.clearSelection();
					if (rowId == 0)
						distributionTariffTable.addRowSelectionInterval(0, 0);
					else
						distributionTariffTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		} else
			throw new Exception("No Row Selected");
	}

	/**
	 * True while any row on the current page has been edited or added since it was loaded, saved
	 * or cleared.
	 */
	public boolean modified() {
		return distributionTariffModel.modified();
	}

	/**
	 * Table model for one page of results. rows and keys are parallel: rows holds the three
	 * displayed strings, and keys holds a one-element vector with the database ID as a Long, or
	 * null for a row not yet inserted. All SQL runs through Params.db_statement, and the resultSet
	 * field is reused by each method that queries.
	 */
	class DistributionTariffModel extends AbstractTableModel {
		/**
		 * Built by executeQuery and reused unchanged by every page move, so paging keeps the
		 * filter and sort order that were in force when find ran.
		 */
		String query, countQuery;

		ResultSet resultSet;

		String columnNames[] = { // table column names
		"Warehouse", "Postcode", "Band Rate" };

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		/**
		 * Page-relative indices of rows changed or added since the page was loaded or last saved;
		 * addRow and deleteRow keep them in step as rows shift.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * Set once the last row of the result has been read; nextRecordSet returns at once while
		 * it is true.
		 */
		boolean endOfRecords = false;

		/**
		 * 1-based position, within the whole result, of the page's first row.
		 */
		int firstRecordSetRow = 1;

		/**
		 * Number of result rows up to and including the page's last row; 0 before any page is
		 * loaded.
		 */
		int lastRecordSetRow = 0;

		/**
		 * Total from the count query, shown in the navigation label.
		 */
		int numRecords = 0;

		int numCurrentSetRows = 0;

		/**
		 * Page size: the most rows one load reads.
		 */
		int numRecordSetRows = 200;

		public DistributionTariffModel() {
		}

		/**
		 * Builds the select and a matching count query over tariffs left-joined to warehouse and
		 * band rate, so a tariff with no matching warehouse or band rate still appears, with a
		 * null name or code. The order by follows sortColumn and sortDirection. Paging state is
		 * reset before the first load because nextRecordSet returns at once while endOfRecords is
		 * set and skips lastRecordSetRow rows.
		 */
		public void executeQuery() throws Exception {
			String whereClause = null;
			query = " select "
					+ "tblDistributionTariff.ID,"
					+ "\t tblWarehouse.Name, "
					+ "       tblDistributionTariff.PostCode, "
					+ "       tblDistributionBandRate.BandRateCode "
					+ "from "
					+ "  (tblDistributionTariff left join tblWarehouse on"
					+ "\t tblWarehouse.ID = tblDistributionTariff.WarehouseID) left join tblDistributionBandRate on"
					+ "\t tblDistributionBandRate.ID = tblDistributionTariff.BandRateID";
			countQuery = " select count(*) "
					+ "from "
					+ "  (tblDistributionTariff left join tblWarehouse on"
					+ "     tblWarehouse.ID = tblDistributionTariff.WarehouseID) left join tblDistributionBandRate on"
					+ "     tblDistributionBandRate.ID = tblDistributionTariff.BandRateID";
			// A filter is added only for a non-blank pick, resolved to its ID: a warehouse with ID
			// 3 adds " where tblDistributionTariff.WarehouseID = 3" to both queries.
			if (warehouse.getSelectedIndex() > 0) {
				if (whereClause == null)
					whereClause = " where tblDistributionTariff.WarehouseID = "
							+ getWarehouseID((String) warehouse.getSelectedItem());
				else
					whereClause = whereClause
							+ " and tblDistributionTariff.WarehouseID = "
							+ getWarehouseID((String) warehouse.getSelectedItem());
			}
			if (whereClause != null) {
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}
			// The order is added to the select only; the count query needs none.
			if (sortColumn == 0)
				query = query + " order by tblWarehouse.Name " + sortDirection;
			if (sortColumn == 1)
				query = query + " order by tblDistributionTariff.PostCode "
						+ sortDirection;
			if (sortColumn == 2)
				query = query + " order by tblDistributionBandRate.BandRateCode "
						+ sortDirection;
			// A failure to count is reported here but does not stop the page load; numRecords then
			// keeps its previous value.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
			}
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
		 * Reads the single count(*) value into numRecords; if no row comes back, numRecords keeps
		 * its previous value.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) { // get first row from the database returned
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " " + "["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
		}

		/**
		 * Params.navigation.saveModifications is called first, and a false result leaves the page
		 * as it is. The query is then run again and the first lastRecordSetRow rows are skipped,
		 * which leaves firstRecordSetRow one past them. Example: after a full first page
		 * lastRecordSetRow is 200, so 200 rows are skipped, firstRecordSetRow becomes 201 and the
		 * load moves lastRecordSetRow to 400.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords)
				return;
			if (!Params.navigation.saveModifications())
				return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " " + "["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			// Skipped when lastRecordSetRow is 0, leaving firstRecordSetRow at the 1 that
			// executeQuery set.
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
		 * Runs the query again and skips to the start of the page before the current one, skipping
		 * lastRecordSetRow - (numCurrentSetRows + numRecordSetRows) rows. Example: a last page of
		 * 50 rows, showing records 401 to 450, gives 450 - 250 = 200, so the page shows records
		 * 201 to 400. On page two of a full result, 400 - 400 = 0 rows are skipped and page one
		 * reloads.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1)
				return;
			if (!Params.navigation.saveModifications())
				return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " " + "["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			// endOfRecords is cleared because the current page still lies ahead of the one being
			// loaded.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow
						- (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow
						- (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads from the cursor's current position into rows and keys, trimming the strings and
		 * counting each row into numCurrentSetRows and lastRecordSetRow. It then notifies the
		 * table and rewrites the label. Example: skipping 200 rows and reading 200 shows "Records
		 * 201 to 400 [of total]".
		 */
		private void loadRecordSet() throws Exception {
			// Reads at most numRecordSetRows rows. A page shorter than that sets endOfRecords, and
			// so does a page of exactly 200 rows with no further row.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				long ID = -1;
				String warehouseName = null, postCode = null, bandRateCode = null;

				ID = resultSet.getLong(1);
				warehouseName = resultSet.getString(2);
				postCode = resultSet.getString(3);
				bandRateCode = resultSet.getString(4);
				if (warehouseName != null)
					warehouseName = warehouseName.trim();
				if (postCode != null)
					postCode = postCode.trim();
				if (bandRateCode != null)
					bandRateCode = bandRateCode.trim();

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(warehouseName);
				newRow.addElement(postCode);
				newRow.addElement(bandRateCode);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// This look-ahead runs only when the loop read a full page without reaching the end.
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;
			try {
				// A null event makes JTable treat the whole model as changed: it clears the
				// selection and rebuilds the columns from the model, which is why callers re-apply
				// column sizes and cells.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
					+ getLastRecordSetRow() + " [of " + getNumRecordSetRows()
					+ "]");
		}

		/**
		 * Drops the page data and the modification marks but leaves the paging counters as they
		 * are.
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

		// This table model allows editing of the data
		// This readjusts the modifiedRows if a new row is added
		public void addRow(int rowId) {

			// Marks at or past the insertion point move down one row. Example: modifiedRows [3, 5]
			// with an insert at 4 becomes [3, 6], and then 4 is added for the new row.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}
			// A blank row with a null key; the null key is how checkDBRow, and so save and
			// deleteRow, recognise a row not yet in the database.
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// set a new modified flag for that row
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}
		
		// This readjusts the modifiedRows if a row is deleted
		public void deleteRow(int rowId) throws Exception {

			// check if record exists in db
			try {
				// Only a row whose key still exists in the table is deleted from the database,
				// with the three counters dropping by one; an unsaved row is only removed from the
				// model.
				if (checkDBRow(rowId)) {
					long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					String delete = " delete from tblDistributionTariff where  ID = "
							+ ID;
					try {
						Params.db_statement.executeUpdate(delete);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " " + "["
								+ ex.getSQLState() + "] Database error code:"
								+ ex.getErrorCode());
					}
				}
			} catch (Exception e) {
				throw e;
			}

			// remove the row if it had been modified
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			// Once the deleted row's own mark is gone, marks below it move up one. Example: [2, 4,
			// 7] with row 4 deleted becomes [2, 6].
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deletion event keeps the table's column setup, unlike the null event used
			// elsewhere.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each row listed in modifiedRows, in list order. Each row needs a warehouse, a
		 * postcode and a band rate, or an Exception with a prompt is thrown and the loop stops.
		 * Names and codes become IDs through the lookup vectors, 0 when not found. A row whose key
		 * exists in the database is updated; otherwise it is inserted. modifiedRows is emptied
		 * only after every row has been written.
		 */
		public void save() throws Exception {
			String saveStatement = "";
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				if (((String) getValueAt(rowId, 0)) == null
						|| ((String) getValueAt(rowId, 0)).equals(""))
					throw new Exception("Please select a warehouse");
				if (((String) getValueAt(rowId, 1)) == null
						|| ((String) getValueAt(rowId, 1)).equals(""))
					throw new Exception("Please enter a postcode");
				if (((String) getValueAt(rowId, 2)) == null
						|| ((String) getValueAt(rowId, 2)).equals(""))
					throw new Exception("Please select a band rate code");
				int warehouseID = getWarehouseID((String) getValueAt(rowId, 0));
				String postCode = ((String) getValueAt(rowId, 1));
				int bandRateID = getBandRateID((String) getValueAt(rowId, 2));
				// postCode is non-null here after the checks above; it is trimmed, passed through
				// StringManager.SQLStringFormat and wrapped in single quotes as an SQL literal.
				if (postCode != null)
					postCode = "'" + StringManager.SQLStringFormat(postCode.trim())
							+ "'";
				long ID = 0;
				try {
					if (checkDBRow(rowId)) {
						ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update "
								+ "tblDistributionTariff "
								+ "set "
								+ "   WarehouseID = "
								+ warehouseID
								+ ","
								+ "\t PostCode = "
								+ postCode
								+ ","
								+ "\t BandRateID = "
								+ bandRateID
								+ " "
								+ "where"
								+ "\t ID = "
								+ ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " " + "["
									+ ex.getSQLState() + "] Database error code:"
									+ ex.getErrorCode());
						}
					} else {
						try {
							// The new ID is stored as the row's key before the insert runs, so on
							// a later save checkDBRow decides, by looking the ID up, whether to
							// update or insert.
							ID = IDGenerator.getID("tblDistributionTariff", "ID");
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						saveStatement = " insert into tblDistributionTariff "
								+ "  (ID, " + "   WarehouseID, " + "   PostCode, "
								+ "   BandRateID) " + "values (" + ID + "," + warehouseID
								+ "," + postCode + "," + bandRateID + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " " + "["
									+ ex.getSQLState() + "] Database error code:"
									+ ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Returns false without a query for a row whose key is null; otherwise it is true only
		 * when a row with that ID is found.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				String query;
				try {
					query = " select 0 from   tblDistributionTariff where  ID = "
							+ ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) { // get first row from the database returned
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " " + "["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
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
		 * Returns numRecords, the total from the count query.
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
			return Object.class;
		}

		/**
		 * Every cell is editable, through the column editors that setColumnCells installs.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		/**
		 * Indices are page-relative; an index outside the page makes elementAt throw.
		 */
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Any edit marks the row modified, even when the value is unchanged. Column 1 values are
		 * cast to String and uppercased, so "ab1 2cd" is stored as "AB1 2CD". Only that cell is
		 * reported as updated.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) // add to modifiedRows
															// if not already there
				modifiedRows.addElement(new Integer(row));
			if (column == 1)
				value = ((String) value).toUpperCase();
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Changes the key without marking the row modified; save uses it to record a new row's ID.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty())
				return false;
			else
				return true;
		}
	}

	/**
	 * Adapts the auto-complete field of a TextFieldList as the editor of a JComboBox, so editing
	 * the combo happens in that field and the combo's item is the field's text.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor {
		private TextFieldList list;

		private JComboBox cb;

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
		
		/**
		 * Not part of ComboBoxEditor; setColumnCells uses it to attach the tab handlers to the
		 * field.
		 */
		public void addKeyListener(KeyListener l) { 
		   list.getAutoCompleteField().addKeyListener(l); 
		}

		public void removeActionListener(ActionListener l) {

		}

		public void selectAll() {

		}

		/**
		 * The item must be a String or null because of the cast.
		 */
		public void setItem(Object item) {
			list.getAutoCompleteField().setText((String) item);
		}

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
