/*
 * Swing panel that lists price lists from the database, with a filter bar for code, currency and
 * restriction type, a sortable three-column table loaded 200 rows at a time, and back/forward
 * buttons for paging. init loads the currency lookup vectors and then calls find, which has the
 * inner model build SQL from the filter fields and the outer sortColumn/sortDirection, count the
 * matches and load the first page. Header clicks change the sort and call find again, and the
 * paging buttons re-run the same query at another offset. Double-click or Enter opens a
 * PriceListDetails view for a row, and the public row methods take model row indexes to keep the
 * table in step with that view.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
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
 * The panel and its inner model share state. The model reads the filter widgets, the sort fields
 * and navigateLabel directly, and the panel reads the model's paging counters to enable the
 * navigation buttons.
 */
class PriceLists extends JPanel implements KeyListener {

	private PriceListsModel priceListsModel = new PriceListsModel();
	private JTable priceListsTable = new JTable(priceListsModel);
	private JScrollPane priceListsTableScrollPane = new JScrollPane(priceListsTable);
	
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index (0 code, 1 currency, 2 restriction) that executeQuery maps to an ORDER BY
	 * column.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc". It is appended as-is to the ORDER BY clause, so it must stay one of
	 * those two SQL keywords.
	 */
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	/**
	 * Kept up to date by the selection listener. It is -1 when the selection is cleared, which
	 * priceListDetails turns back into row 0.
	 */
	private int selectedRow = 0;
	/**
	 * Holds the row selected before the latest selection change, for the Enter key handler.
	 */
	private int previousSelectedRow = 0;

	// filter fields
	private TextField priceListCode = new TextField(12);
	/**
	 * Its data list is filled in getCurrencies with currencyCodes. Index 0 is the blank entry,
	 * which executeQuery treats as no currency filter.
	 */
	private AutoCompleteComboBox currency = new AutoCompleteComboBox(new Vector());
	private TextField currencyName = new TextField(20);
	/**
	 * The selected index doubles as the stored RestrictionType value. executeQuery filters on it,
	 * and loadRecordSet maps stored values back through the same PriceList.restrictionTypes array.
	 */
	private AutoCompleteComboBox restrictionType = new AutoCompleteComboBox(Arrays.asList(PriceList.restrictionTypes));

	// currencies
	private Vector<Integer> currencyIDs = new Vector();
	/**
	 * These three vectors are parallel: entry i of each describes the same currency. Element 0 is
	 * a blank entry with ID 0, so lookups by index stay aligned with the combo box.
	 */
	private Vector<String> currencyCodes = new Vector();
	private Vector<String> currencyNames = new Vector();
			
	
/*****************************************************************************
 * PriceLists
 */	
	PriceLists() {
		// The table must be configured before the panels are pinned. setupNavigationPanel creates
		// the buttons that later calls such as find and clear rely on.
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		// pin panels
		setLayout(new BorderLayout(0, 10));
		add(filterPanel, BorderLayout.NORTH);
		add(priceListsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		// Wide left and right insets keep the filter bar, table and navigation row in a narrow
		// centred column.
		setBorder(new EmptyBorder(10, 200, 5, 200));
	}
	

/*****************************************************************************
 * setupFilterPanel
 */
	private JPanel setupFilterPanel() {

		currency.setEditable(true);
		currency.setBackground(Color.white);
		currency.setStrict(true);
		currency.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Typing a code that is not in the list gives ID 0, whose name is the blank
					// entry, so the name field is cleared rather than left stale.
					int currencyID = getCurrencyID((String)currency.getSelectedItem());
					currencyName.setText(getCurrencyName(currencyID));
				}
			});
		currency.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					// Item events fire for both deselection and selection. Only the newly selected
					// item updates the name.
					if(ie.getStateChange() == ie.SELECTED) {
						int currencyID = getCurrencyID((String)currency.getSelectedItem());
						currencyName.setText(getCurrencyName(currencyID));
					}
				}
			});
		// The name is read-only and only reflects the chosen code.
		currencyName.setEditable(false);
		currencyName.setBackground( Params.noEditColour );

		restrictionType.setEditable(true);
		restrictionType.setBackground(Color.white);		
		restrictionType.setStrict(true);
		// Keeps the combo's natural width but fixes its height to 20 pixels, to match the other
		// filter fields.
		restrictionType.setPreferredSize(new Dimension((int)restrictionType.getPreferredSize().getWidth(), 20));
		
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Code:"));
		filterPanel.add(priceListCode);
		filterPanel.add(new JLabel("     Currency:"));
		filterPanel.add(currency);
		filterPanel.add(currencyName);
		filterPanel.add(new JLabel("     Restriction:"));
		filterPanel.add(restrictionType);
		
		return filterPanel;
	}
	
	
/*****************************************************************************
 * resultsTable
 */	
	private void resultsTable() {

		// set preferred table size
		priceListsTable.setPreferredScrollableViewportSize(new Dimension(250, 165));

		// set column sizes and cell renderers
		setColumnSizes();
		// These must be reapplied after every fireTableChanged(null). A null event makes JTable
		// rebuild its columns from the model, which discards widths and renderers.
		setColumnCells();

		// turn off horizontal grid lines
		priceListsTable.setShowHorizontalLines(false);

		// listen for column header mouse clicks
		JTableHeader th = priceListsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					TableColumnModel columnModel = priceListsTable.getColumnModel();
					// Maps the click's x position to a view column, then to a model column, so
					// sorting still targets the right data if the user has reordered the columns.
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = priceListsTable.convertColumnIndexToModel(viewColumn);
					if(e.getClickCount() == 1 && column != -1) {
						// Clicking the current sort column toggles its direction. Clicking another
						// column starts that column ascending. Either way, find reloads from the
						// first page.
						if(column == sortColumn) {
							if(sortDirection.equals("asc")) {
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
						find();
					}
				}
			});

		// listen for row selections
		priceListsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					previousSelectedRow = selectedRow;
					// The minimum index is used, so with several rows selected the topmost one is
					// treated as the current row.
					selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				}
			});

		// listen for double clicks
		priceListsTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if(e.getClickCount() == 2) {
						try {
							priceListsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// The cursor is reset on both the success and the error path, so a
							// failed load does not leave the wait cursor showing.
							priceListDetails(selectedRow);
							priceListsTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex) {
							priceListsTable.setCursor(Cursor.getDefaultCursor());
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		
		// listen for carriage returns
		priceListsTable.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent ke) {
					// Enter in a JTable moves the selection to the next row before keyTyped
					// arrives. The row the user was on is therefore the one saved in
					// previousSelectedRow.
					if(ke.getKeyChar() == KeyEvent.VK_ENTER) {
						try {
							priceListsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							priceListDetails(previousSelectedRow);
							priceListsTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex) {
							priceListsTable.setCursor(Cursor.getDefaultCursor());
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
	}
	
	
/*****************************************************************************
 * setupNavigationPanel
 */
	private JPanel setupNavigationPanel() {
		
		// create buttons
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		// set tooltips
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		// set size
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// disable buttons
		navigateBack.setEnabled(false); 
		// Both buttons start disabled. find enables them once it knows whether more pages exist.
		navigateForward.setEnabled(false);

		// set label font
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
	
		// listen for back navigation
		navigateBack.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// previousRecordSet returns without reloading when already on the first
						// page or when pending modifications are not saved, so the button states
						// below are recomputed from whatever page is now loaded.
						priceListsModel.previousRecordSet();
						navigateBack.setCursor(Cursor.getDefaultCursor());
						setColumnSizes();
						setColumnCells();
						// The reload fired a table-changed event, which clears the selection, so
						// the first row is selected again here.
						priceListsTable.addRowSelectionInterval(0, 0);
						priceListsTable.requestFocus();
						// Back is enabled only when the page does not start at record 1. Forward
						// is enabled only when the model has not reached the end of the result
						// set.
						if(priceListsModel.getFirstRecordSetRow() == 1) {
							navigateBack.setEnabled(false);
						}
						else {
							navigateBack.setEnabled(true);
						}
						if(priceListsModel.getEndOfRecords()) {
							navigateForward.setEnabled(false);
						}
						else {
							navigateForward.setEnabled(true);
						}
					}
					catch(Exception e) {
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// listen for forward navigation
		navigateForward.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// nextRecordSet re-runs the query and skips the rows already shown, so the
						// model's counters move forward by one page.
						priceListsModel.nextRecordSet();
						navigateForward.setCursor(Cursor.getDefaultCursor());
						setColumnSizes();
						setColumnCells();
						priceListsTable.addRowSelectionInterval(0, 0);
						priceListsTable.requestFocus();
						if(priceListsModel.getFirstRecordSetRow() == 1) {
							navigateBack.setEnabled(false);
						}
						else {
							navigateBack.setEnabled(true);
						}
						if(priceListsModel.getEndOfRecords()) {
							navigateForward.setEnabled(false);
						}
						else {
							navigateForward.setEnabled(true);
						}
					}
					catch(Exception e) {
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// navigation panel
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		// navigation buttons
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		// navigation
		JPanel navPanel = new JPanel();
		// Two equal cells: the "Records x to y" label on the left and the buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}

	
/*****************************************************************************
 * setColumnSizes
 */
	private void setColumnSizes() {

		TableColumn column = null;
	
		// code
		column = priceListsTable.getColumnModel().getColumn(0);
		// Preferred widths are proportions. With the table's default auto-resize, the code column
		// gets three times the share of each of the other two.
		column.setPreferredWidth(150);

		// currency
		column = priceListsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(50);

		// restriction type
		column = priceListsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(50);
	}
	
	
/*****************************************************************************
 * setColumnCells
 */
	private void setColumnCells() {
	
		// set column header tooltips and alignment
		TableCellRenderer headerRenderer = priceListsTable.getTableHeader().getDefaultRenderer();
		// The shared header renderer is only adjusted when it is a DefaultTableCellRenderer. Other
		// look-and-feel renderers are left as they are.
		if(headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Price Lists");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		// set cell renderers

		// code
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Price list code");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		priceListsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// currency
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Currency");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.CENTER);
		priceListsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// restriction type
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Restriction type");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.CENTER);
		priceListsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
	}
	
/*****************************************************************************
 * scrollRowToVisible
 */	
	private void scrollRowToVisible(int row) {
		JViewport viewport = priceListsTableScrollPane.getViewport();
		// Moves the viewport so the row's top edge sits at the top of the visible area, not just
		// far enough to bring it into view.
		Rectangle rect = priceListsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

/*****************************************************************************
 * editCell
 */
	private void editCell(int row, int column) {
		// Deferred with invokeLater so the selection, edit start and focus change happen after the
		// events now being processed have finished.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				priceListsTable.clearSelection();
				priceListsTable.addRowSelectionInterval(row, row);
				priceListsTable.editCellAt(row, column);
				priceListsTable.requestFocus();
				((DefaultCellEditor)priceListsTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}
	
/*****************************************************************************
 * getCurrencyCode
 */
	private String getCurrencyCode(int currencyID) {
		String currencyCode = null;
		// Searches the ID vector and reads the code at the same index. An ID that is not found
		// gives null.
		int i = currencyIDs.indexOf(new Integer(currencyID));
		if(i >= 0) {
			currencyCode = currencyCodes.elementAt(i);
		}
		return currencyCode;
	}
	
/*****************************************************************************
 * getCurrencyName
 */
	private String getCurrencyName(int currencyID) {
		// Same index lookup as getCurrencyCode. ID 0 maps to the blank name, and an unknown ID
		// gives null.
		String currencyName = null;
		int i = currencyIDs.indexOf(new Integer(currencyID));
		if(i >= 0) {
			currencyName = currencyNames.elementAt(i);
		}
		return currencyName;
	}
	
/*****************************************************************************
 * getCurrencyID
 */
	private int getCurrencyID(String currencyCode) {
		Integer currencyID = new Integer(0);
		// Codes are matched exactly against the trimmed codes loaded from the database. A code
		// that is not found, or a null code, returns 0, the blank entry's ID.
		int i = currencyCodes.indexOf(currencyCode);
		if(i >= 0) {
			currencyID = currencyIDs.elementAt(i);
		}
		return currencyID;
	}
	
/*****************************************************************************
 * getCurrencies
 */
	private void getCurrencies() throws Exception {
		// The three vectors are cleared and refilled together so their indexes stay aligned. The
		// blank entry is added first so it sits at index 0.
		currencyIDs.removeAllElements();
		currencyCodes.removeAllElements();
		currencyNames.removeAllElements();
		currencyIDs.addElement(new Integer(0));
		currencyCodes.addElement("");
		currencyNames.addElement("");
		String query = " select ID,"
					+ "        Code,"
					+ "\t Name"
					+ " from"
					+ "\t tblCurrency"
					+ " order by"
					+ " Code";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {
				int currencyID = resultSet.getInt(1);
				String currencyCode = resultSet.getString(2);
				String currencyName = resultSet.getString(3);
				// Null codes and names are kept as null. Only non-null values are trimmed, since
				// fixed-width columns can pad them with spaces.
				if(currencyCode != null) {
					currencyCode = currencyCode.trim();
				}
				if(currencyName != null) {
					currencyName = currencyName.trim();
				}
				currencyIDs.addElement(new Integer(currencyID));
				currencyCodes.addElement(currencyCode);
				currencyNames.addElement(currencyName);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			// Database errors are rethrown as a plain Exception whose message includes the SQL
			// state and vendor error code, for display in an error dialog.
			throw new Exception(ex.getMessage()
							+ " [" + ex.getSQLState() + "] "
							+ "Database error code:" + ex.getErrorCode());
		}
		// The combo is refreshed only after all rows have been read, so a failed query leaves it
		// showing its previous list.
		currency.setDataList(currencyCodes);
		currency.setPreferredSize(new Dimension(60, 20));
	}
	
/*****************************************************************************
 * priceListDetails
 */
	private void priceListDetails(int rowID) throws Exception {

		// A cleared selection reports -1, so an open request with no selected row opens the first
		// row. On an empty table, the key lookup below throws and the caller shows the error.
		if(rowID < 0) { 
			rowID = 0; 
		}
		int priceListID = (Integer)priceListsModel.getKeyValueAt(rowID, 0);
		boolean enablePrevious = true;
		boolean enableNext = true;
		// Previous is disabled on the first loaded row and Next on the last. For example, with 200
		// rows loaded, row 0 gets (false, true) and row 199 gets (true, false).
		if(rowID == 0) {
			enablePrevious = false;
		}
		if(rowID == priceListsModel.getRowCount() - 1) {
			enableNext = false;
		}
		try {
			PriceListDetails priceListDetails = new PriceListDetails(this);
			priceListDetails.find(rowID, priceListID, enablePrevious, enableNext);
		}
		catch(Exception e) {
			throw e;
		}		
	}
	
/*****************************************************************************
 * priceListAdded
 */
	public Integer priceListAdded(Integer priceListID,
								String priceListCode, 
								String currency, 
								String restrictionType) throws Exception {
		// A new row goes just after the current selection, or at the top when nothing is selected.
		// For example, with row 4 selected, it is inserted at 5.
		int rowId = 0;
		if(priceListsTable.getSelectedRowCount() > 0) {
			rowId = priceListsTable.getSelectedRow();
			rowId++;
		}
		// addRow fires a null table event, which rebuilds the columns and clears the selection.
		// Widths and renderers are reapplied before the key and cell values are filled in.
		priceListsModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// The key is set first, because setValueAt only touches the display vector. The returned
		// index identifies this model row for later priceListSaved, previousRecord and nextRecord
		// calls.
		priceListsModel.setKeyValueAt(priceListID, rowId, 0);
		priceListsModel.setValueAt(priceListCode, rowId, 0);
		priceListsModel.setValueAt(currency, rowId, 1);
		priceListsModel.setValueAt(restrictionType, rowId, 2);
		priceListsTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		save();
		return new Integer(rowId);
	}
	
/*****************************************************************************
 * priceListSaved
 */
	public void priceListSaved(Integer rowId, 
								Integer priceListID,
								String priceListCode, 
								String currency, 
								String restrictionType) throws Exception {
		// Only the visible cells are updated. The row's key from priceListAdded or loadRecordSet
		// is left unchanged.
		priceListsModel.setValueAt(priceListCode, rowId, 0);
		priceListsModel.setValueAt(currency, rowId, 1);
		priceListsModel.setValueAt(restrictionType, rowId, 2);
		save();
	}
	
/*****************************************************************************
 * previousRecord
 */	
	public void previousRecord(PriceListDetails details, Integer rowIdParam) throws Exception {
	
		// Steps one row up within the loaded page. The caller must not pass 0, or
		// addRowSelectionInterval receives -1 and fails.
		int rowId = rowIdParam.intValue() - 1;
		priceListsTable.clearSelection();
		priceListsTable.addRowSelectionInterval(rowId, rowId);
		int priceListID = (Integer)priceListsModel.getKeyValueAt(rowId, 0);
		boolean enablePrevious = true;
		if(rowId == 0) {
			enablePrevious = false;
		}
		// Next is always enabled here, because the row just left lies below the new one.
		details.find(rowId, priceListID, enablePrevious, true);
	}
	
/*****************************************************************************
 * nextRecord
 */	
	public void nextRecord(PriceListDetails details, Integer rowIdParam) throws Exception {
		
		// Steps one row down within the loaded page. Previous is always enabled because a row lies
		// above. Next is turned off when the new row is the last loaded one.
		int rowId = rowIdParam.intValue() + 1;
		priceListsTable.clearSelection();
		priceListsTable.addRowSelectionInterval(rowId, rowId);
		int priceListID = (Integer)priceListsModel.getKeyValueAt(rowId, 0);
		boolean enableNext = true;
		if(rowId == priceListsModel.getRowCount() - 1) {
			enableNext = false;
		}
		details.find(rowId, priceListID, true, enableNext);
	}
	
/*****************************************************************************
 * keyPressed
 */
	public void keyPressed(KeyEvent ke) {
	}

/*****************************************************************************
 * keyReleased
 */
	public void keyReleased(KeyEvent ke) {
	}

/*****************************************************************************
 * keyTyped
 */
	public void keyTyped(KeyEvent ke) {
		// Enter on the panel runs the application's find action through the shared navigation
		// object, rather than calling find directly.
		if(ke.getKeyChar() == KeyEvent.VK_ENTER) {
			Params.navigation.actionFind();
		}
	}
	
/*****************************************************************************
 * init
 */	
	public void init() {
		// get currencies to populate fields
		try {
			// The currency list must be loaded before find. executeQuery turns the currency
			// selection into an ID through these vectors. A load failure is reported, but the
			// search still runs.
			getCurrencies();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		find();
	}
	
/*****************************************************************************
 * clearFilter
 */
	public void clearFilter() {
		priceListCode.setText("");
		// Index 0 in both combos is the entry that executeQuery treats as "no filter".
		currency.setSelectedIndex(0);
		restrictionType.setSelectedIndex(0);
	}

/*****************************************************************************
 * clear
 */
	public void clear() {
		clearFilter();
		priceListsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

/*****************************************************************************
 * find
 */
	public void find() {

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor is set on the frame, the panel and the table header, because each keeps
		// its own cursor. All three are reset at the end.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		priceListsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// first record set
		try {
			// executeQuery resets the paging state and loads the first page. If it fails, the
			// error is shown and the table keeps its previous rows.
			priceListsModel.executeQuery();
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// With no matches, the navigation controls are hidden and a status message is shown
		// instead of an empty pager.
		if(priceListsModel.getRowCount() < 1) {
			priceListsModel.clear();
			priceListsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else {
			// The reload cleared the selection, so the first row is selected and focused. This
			// lets Enter or a double-click open it straight away.
			priceListsTable.addRowSelectionInterval(0, 0);
			priceListsTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh search always starts on page one, so Back starts disabled.
			navigateBack.setEnabled(false);
			if(!priceListsModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
			else {
				navigateForward.setEnabled(false);
			}
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		priceListsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

/*****************************************************************************
 * add
 */
	public void add() {
		// Any editing in progress is stopped before the details view opens.
		if(priceListsTable.isEditing()) {
			((DefaultCellEditor)priceListsTable.getCellEditor()).stopCellEditing();
		}
		PriceListDetails priceListDetails = new PriceListDetails(this);
		priceListDetails.add();
	}

/*****************************************************************************
 * save
 */
	public void save() throws Exception {
	}

/*****************************************************************************
 * delete
 */
	public void delete() throws Exception {
		if(priceListsTable.isEditing()) {
			((DefaultCellEditor)priceListsTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if(priceListsTable.getSelectedRowCount() > 0) {
			rowId = priceListsTable.getSelectedRow();
			int[] selectRows = priceListsTable.getSelectedRows();
			// Selected rows are deleted from the highest index down. Removing a row then never
			// shifts the indexes of rows still waiting to be deleted. For example, selected rows 2
			// and 5 are deleted as 5, then 2.
			for(int i = priceListsTable.getSelectedRowCount() -1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					priceListsModel.deleteRow(rowId);
				}
				catch(Exception e) {
					throw e;
				}
				// After each removal, the row above the deleted one is selected, or row 0 if the
				// top row was deleted, so the user keeps a nearby current row.
				if(priceListsModel.getRowCount() > 0) {
					priceListsTable.clearSelection();
					if(rowId == 0) {
						priceListsTable.addRowSelectionInterval(0, 0);
					}
					else {
						priceListsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		}
		else {
			throw new Exception("No Row Selected");
		}
	}

/*****************************************************************************
 * modified
 */
	public boolean modified() {
		return false;
	}
	
/*****************************************************************************
 * dialogClosed
 */
	public void dialogClosed() {
		requestFocus();
	}
	
/*****************************************************************************
 * refreshRows
 */
	public void refreshRows() throws Exception {
	}

/*****************************************************************************
 * PriceListsModel
 */
	class PriceListsModel extends AbstractTableModel {
		/**
		 * query and countQuery share the same FROM and WHERE text. Only query carries an ORDER BY,
		 * and paging methods re-execute query.
		 */
		String query, countQuery;
		ResultSet resultSet;
		String[] columnNames = { "Code", "Currency", "Restriction" };
		/**
		 * rows holds the displayed cells and keys holds each row's price list ID. The two are
		 * parallel vectors, so inserts and removals must touch both.
		 */
		Vector<Vector<Object>> rows = new Vector();
		Vector<Vector<Object>> keys = new Vector();
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow is the 1-based number of the first record on the page.
		 * lastRecordSetRow is the number of records consumed up to the end of the page.
		 */
		int firstRecordSetRow = 1, lastRecordSetRow = 0;
		/**
		 * numRecords is the total from the count query. numCurrentSetRows is the size of the
		 * loaded page. numRecordSetRows is the page size.
		 */
		int numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 200;

		public PriceListsModel() {
			super();
		}

/*****************************************************************************
 * executeQuery
 */
		public void executeQuery() throws Exception {
			// main query
			query = " select tblPriceList.ID,"
				+ "\t     tblPriceList.Code,"
				+ "        tblCurrency.Name,"
				+ "\t     tblPriceList.RestrictionType"
				+ " from"
				+ "   tblPriceList left join tblCurrency on"
				+ "     tblCurrency.ID = tblPriceList.CurrencyID";

			// count query
			countQuery = " select count(*)"
				+ " from"
				+ "   tblPriceList left join tblCurrency on"
				+ "     tblCurrency.ID = tblPriceList.CurrencyID";

			// Conditions are joined one at a time. The first starts the clause with " where" and
			// later ones are appended with " and". For example, code AB with restriction index 2
			// gives " where tblPriceList.Code = 'AB' and tblPriceList.RestrictionType = 2".
			String whereClause = null;
			// filter by code
			if(!priceListCode.getText().equals("")) {
				if(whereClause == null) {
					whereClause = " where"
						+ "   tblPriceList.Code = '"
						+ StringManager.SQLStringFormat(priceListCode.getText()) + "'";
				}
				else {
					whereClause += " and"
						+ "   tblPriceList.Code = '"
						+ StringManager.SQLStringFormat(priceListCode.getText()) + "'";
				}
			}
			// filter by currency
			if(currency.getSelectedIndex() > 0) {
				// Index 0 is the blank currency, so only a real selection filters. The filter uses
				// the ID looked up from the selected code.
				if(whereClause == null) {
					whereClause = " where"
						+ "   tblPriceList.CurrencyID = " + getCurrencyID((String)currency.getSelectedItem());
				}
				else {
					whereClause += " and"
						+ "   tblPriceList.CurrencyID = " + getCurrencyID((String)currency.getSelectedItem());
				}
			}
			// filter by restriction type
			if(restrictionType.getSelectedIndex() > 0) {
				if(whereClause == null) {
					whereClause = " where"
						+ "   tblPriceList.RestrictionType = " + restrictionType.getSelectedIndex();
				}
				else {
					whereClause += " and"
						+ "   tblPriceList.RestrictionType = " + restrictionType.getSelectedIndex();
				}
			}

			if(whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}

			if(sortColumn == 0) {
				query += " order by tblPriceList.Code " + sortDirection;
			}
			if(sortColumn == 1) {
				query += " order by tblCurrency.Name " + sortDirection;
			}
			if(sortColumn == 2) {
				query += " order by tblPriceList.RestrictionType " + sortDirection;
			}

			// get number of records
			try {
				// A failed count is reported but does not stop the load. numRecords then keeps its
				// previous value in the label.
				getNumRecords();
			}
			catch(Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Paging starts again from record 1 for every new query. endOfRecords must be cleared
			// before nextRecordSet, which returns early when it is set.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			// get first set of records
			try {
				nextRecordSet();
			}
			catch(Exception e) {
				throw e;
			}
		}

/*****************************************************************************
 * getNumRecords
 */
		public void getNumRecords() throws Exception {
			// numRecords is updated only when the count query returns a row.
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage()
							+ " [" + ex.getSQLState() + "] "
							+ "Database error code:" + ex.getErrorCode());
			}
		}

/*****************************************************************************
 * nextRecordSet
 */
		public void nextRecordSet() throws Exception {

			// Nothing is reloaded once the last page has been read, or when the navigation object
			// reports that pending modifications were not saved.
			if(endOfRecords) {
				return;
			}
			if(!Params.navigation.saveModifications()) {
				return;
			}
			rows = new Vector();
			keys = new Vector();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage()
							+ " [" + ex.getSQLState() + "] "
							+ "Database error code:" + ex.getErrorCode());
			}
			// The result set is re-read from the start, and the records shown so far are skipped.
			// After a first page of 200, lastRecordSetRow is 200, so 200 rows are skipped and
			// firstRecordSetRow ends at 201.
			if(lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			}
			catch(Exception e) {
				throw e;
			}
			resultSet.close();
		}
		
/*****************************************************************************
 * previousRecordSet
 */
		public void previousRecordSet() throws Exception {
			if(firstRecordSetRow == 1) {
				return;
			}
			if(!Params.navigation.saveModifications()) {
				return;
			}
			rows = new Vector();
			keys = new Vector();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage()
							+ " [" + ex.getSQLState() + "] "
							+ "Database error code:" + ex.getErrorCode());
			}
			// The skip target is the start of the previous page. For example, showing 401 to 450
			// gives lastRecordSetRow 450 and numCurrentSetRows 50: 450 - 250 = 200 rows are
			// skipped, and loadRecordSet then counts lastRecordSetRow from 200 to 400.
			if(firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// On the second page (lastRecordSetRow 400, numCurrentSetRows 200), the target is
				// 0. Nothing is skipped and firstRecordSetRow stays 1.
				while((firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows+numRecordSetRows))) {
					resultSet.next();
                    		    	firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows+numRecordSetRows);
			}

			try {
				loadRecordSet();
			}
			catch(Exception e) {
				throw e;
			}
			resultSet.close();
        	}


/*****************************************************************************
 * loadRecordSet
 */
		private void loadRecordSet() throws Exception {

			int row = 0;
			int ID;
			String priceListCode, currency;
			int restrictionType;
			numCurrentSetRows = 0;
			Vector<Object> newRow = null;
			Vector<Object> newKey = null;

			// Reads at most one page from the current cursor position. Each row read advances
			// lastRecordSetRow, so the counter reaches the last record number on the page.
			for(row = 0; row < numRecordSetRows; row++) {
				if(resultSet.next()) {
					ID = resultSet.getInt(1);
					priceListCode = resultSet.getString(2);
					currency = resultSet.getString(3);
					restrictionType = resultSet.getInt(4);
					
					if(priceListCode != null) {
						priceListCode = priceListCode.trim();
					}
					else {
						// Null code or currency name, such as a price list with no matching
						// currency under the left join, is shown as an empty string.
						priceListCode = "";
					}
					if(currency != null) {
						currency = currency.trim();
					}
					else {
						currency = "";
					}
					newRow = new Vector();
					newRow.addElement(priceListCode);
					newRow.addElement(currency);
					// The stored restriction value is used as an index into
					// PriceList.restrictionTypes, so it must lie within that array.
					newRow.addElement(PriceList.restrictionTypes[restrictionType]);
					rows.addElement(newRow);
					
					newKey = new Vector();
					newKey.addElement(new Integer(ID));
					keys.addElement(newKey);

					numCurrentSetRows++;
					lastRecordSetRow++;
				}
				else {
					endOfRecords = true;
					break;
				}
			}
			// After a full page, one more row is read to see whether any records remain. The
			// peeked row is not lost, because the next page re-runs the query.
			if(!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event tells JTable that everything changed, so it rebuilds its columns
				// and clears the selection. This is why callers reapply sizes, renderers and
				// selection afterwards.
				fireTableChanged(null);
			}
			catch(Exception e) {}

			// The bracketed figure comes from getNumRecordSetRows, which returns the total match
			// count, not the page size. For example: "Records 201 to 400 [of 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
/*****************************************************************************
 * clear
 */
		public void clear() {
			// Only the loaded rows are dropped. The paging counters keep their values until the
			// next executeQuery.
			rows = new Vector();
			keys = new Vector();
			try {
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

/*****************************************************************************
 * addRow
 */
		public void addRow(int rowId) {
			
			Vector<Object> newRow = new Vector();
			// The placeholder row has null cells and a null key until priceListAdded fills it. A
			// null key also tells checkDBRow that the row has no database record.
			newRow.addElement(null); 
			newRow.addElement(null); 
			newRow.addElement(null); 
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			try {
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

/*****************************************************************************
 * deleteRow
 */
		public void deleteRow(int rowId) throws Exception {
			try {
				// Only rows whose key matches an existing database record are deleted from the
				// database and counted off the page. Rows that were never saved are simply dropped
				// from the model.
				if(checkDBRow(rowId)) {
					int priceListID = (Integer)getKeyValueAt(rowId, 0);
					try {
						PriceList.deletePriceList(priceListID);
						lastRecordSetRow--;
						numCurrentSetRows--;
					}
					catch(Exception ex) {
						throw ex;
					}
				}
			}
			catch(Exception e) {
				throw e;
			}
			// The display row and the key are removed at the same index, so the two vectors stay
			// parallel.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

/*****************************************************************************
 * checkDBRow
 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			// A null key means an unsaved placeholder row, which returns false without querying
			// the database.
			if(getKeyValueAt(rowId, 0) != null) {
				int priceListID = (Integer)getKeyValueAt(rowId, 0);
				try {
					String query = " select 0 from"
						+ "   tblPriceList"
						+ " where"
						+ "  ID = " + priceListID;
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				}
				catch(SQLException ex) {
					throw new Exception(ex.getMessage()
							+ " [" + ex.getSQLState() + "] "
							+ "Database error code:" + ex.getErrorCode());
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
			if(columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if(column == 0) {
				return String.class;
			}
			if(column == 1) {
				return String.class;
			}
			if(column == 2) {
				return String.class;
			}
			return Object.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			// Keys are a separate vector of one-element rows, so column 0 holds the price list ID.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			// No table event is fired, because keys are not displayed.
			keyRow.setElementAt(value, column);
		}

		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
