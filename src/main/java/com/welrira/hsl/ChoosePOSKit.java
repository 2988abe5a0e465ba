/*
 * A non-modal dialog lets the user pick one or more POS kits held in stock at one warehouse and
 * hands the choice back to the object that opened it. The constructor loads kit names and brands
 * first, builds the filters, table and paging controls, then runs find() once before showing the
 * dialog. ChoosePOSKitModel builds the SQL from the filter fields, the sales rep and the sort
 * state, and reads rows through Params.db_statement in pages of 200. A kit is chosen by
 * double-click, Enter or Ok. The parent then receives it by reflection as a call to its public
 * selectPOSKit or selectPOSKits method.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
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
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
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
 * Shared state: the filter widgets and sort fields are read by the inner model each time it
 * queries, and the selection fields are read by the mouse, key and Ok handlers to decide which row
 * is returned.
 */
class ChoosePOSKit implements KeyListener {
	/**
	 * Receives the chosen kits by reflection, so its class must declare public selectPOSKit(Long,
	 * Long, String, String) and/or selectPOSKits(Vector); parentFrame is only used for placement
	 * and message dialogs.
	 */
	private Object parent;
	private JFrame parentFrame;
	private long warehouseID;
	private String salesRep;
	private EscapeDialog dialog;
	private ChoosePOSKitModel choosePOSKitModel = new ChoosePOSKitModel();
	private JTable choosePOSKitTable = new JTable(choosePOSKitModel);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	private int sortColumn = 0;					// Column to sort by
	private String sortDirection = "asc";		// Order to sort by
	private TextField posKitCodeFilter = new TextField(8);
	private TextFieldList<String> posKitNameFilterList;
	private JTextField posKitNameFilter;
	private AutoCompleteComboBox brandFilter = new AutoCompleteComboBox(new Vector<String>());
	private JButton okay = new JButton("Ok");
	/**
	 * These four hold the last kit read from the table and are overwritten just before each
	 * callback to the parent; selectPOSKit passes them on as they stand.
	 */
	private long posKitStockID;
	private long posKitID;
	private String posKitCode;
	private String posKitName;
	/**
	 * The brand index the last brand-triggered search ran with; starts at 0, the blank entry added
	 * by getBrands.
	 */
	int currentBrandIndex = 0;
	/**
	 * selectedRow is the lowest selected table row; previousSelectedRow is what selectedRow held
	 * before the latest selection change, with -1 recorded as 0.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	/**
	 * Autocomplete suggestions for the name filter, each "Name (Code)" or just "Name"; filled by
	 * getPOSKits before the name field is built.
	 */
	private Vector<String> posKitNames = new Vector<String>();
	/**
	 * Parallel lists: brandIDs[i] belongs to brandNames[i], and index 0 is the blank "no brand"
	 * entry with ID 0.
	 */
	private Vector<Integer> brandIDs = new Vector<Integer>();
	private Vector<String> brandNames = new Vector<String>();

	/**
	 * Builds the dialog and shows it straight away, so construction has the side effect of opening
	 * the window and running the first query.
	 */
	ChoosePOSKit(Object parent, JFrame parentFrame, long warehouseID, String salesRep) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.warehouseID = warehouseID;
		this.salesRep = salesRep;
		createDialog();
	}

	private void createDialog() {
		try {
			// If either load fails, the error is shown and the dialog is still built, with
			// whatever the lists hold at that point.
			getPOSKits();
			getBrands();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		try {
			String[] posKitNames = this.posKitNames.toArray(new String[this.posKitNames.size()]);
			posKitNameFilterList = new TextFieldList<String>(posKitNames);
			posKitNameFilter = posKitNameFilterList.getAutoCompleteField();
			posKitNameFilter.setPreferredSize(new Dimension(370, 20));
			// Each key release in the name field re-runs the whole query, so the table narrows as
			// the user types.
			posKitNameFilter.addKeyListener(
					new KeyAdapter() {
						public void keyReleased(KeyEvent ke) {
							// Deferred to the event queue, so the query runs after the current key
							// event has been handled and reads the field's text and selection as
							// they stand then.
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									try {
										// Query errors are ignored here; the table is still
										// re-laid out below, whatever rows it holds.
										choosePOSKitModel.executeQuery();
									}
									catch(Exception e) {}
									setColumnSizes();
									setColumnCells();

									if(choosePOSKitModel.getRowCount() > 0) {
										// Reloading the model clears the table selection, so the
										// first row is selected again to keep Enter and Ok
										// pointing at a row.
										choosePOSKitTable.addRowSelectionInterval(0, 0);
									}
								}
							});
						}
					}
			);
		}
		catch(Exception ex) {
			// If the autocomplete list cannot be built, a plain text field takes its place;
			// loadRecordSet's prefix filter works on either, since both are JTextFields.
			posKitNameFilter = new JTextField(15);
		}
		// The false flag makes the dialog non-modal, so the constructor returns while the dialog
		// stays open.
		dialog = new EscapeDialog(parentFrame, "POS Kits", false);
		dialog.addWindowListener(
				new WindowAdapter() {
					public void windowOpened(WindowEvent e) {
						posKitCodeFilter.requestFocus();
					}
				}
				);
		// Order matters: setupFilterPanel needs posKitNameFilter from above, and init() calls
		// find(), which uses the navigation buttons, so setupNavigationPanel must run before
		// init().
		JToolBar toolBar = createToolBar();
		JPanel filterPanel = setupFilterPanel();
		JScrollPane resultsPane = resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		init();

		// Lay out the filter, results and navigation boxes
		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box resultsBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		filterBox.add(filterPanel);
		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		JPanel workPanel = new JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

		okay.setMnemonic('O');
		okay.setToolTipText("Accept the currently selected POS kit(s)");
		okay.setPreferredSize(new Dimension(77, 25));
		okay.addKeyListener(this);
		// Ok returns every selected row through selectPOSKits when the table has rows, then closes
		// the dialog either way.
		okay.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(choosePOSKitModel.getRowCount() > 0) {
							selectPOSKits();
						}
						dialog.dispose();
					}
				}
				);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(okay, "North");
		buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(toolBar, "North");
		dialog.getContentPane().add(workPanel, "Center");
		dialog.getContentPane().add(buttonPanel, "East");
		// Packing first gives the dialog its real size, which the centering below needs.
		dialog.pack();
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centers the dialog over the parent frame: for a 800x600 frame at (100, 50) and a 500x400
		// dialog, the offset is (150, 100) and the dialog lands at (250, 150).
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
	}

	/**
	 * Builds the toolbar with Clear, Find and Clear filter buttons; each button also gets this
	 * object as key listener, so the Ctrl shortcuts work while it has focus.
	 */
	private JToolBar createToolBar() {
		JButton clear = new JButton(Images.clearIcon);
		clear.setPreferredSize(new Dimension(22, 22));
		clear.setToolTipText("Clear");
		clear.addKeyListener(this);
		clear.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						clear();
					}
				}
				);
		JButton clearFilter = new JButton(Images.clearFilterIcon);
		clearFilter.setPreferredSize(new Dimension(22, 22));
		clearFilter.setToolTipText("Clear filter");
		clearFilter.addKeyListener(this);
		clearFilter.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						clearFilter();
					}
				}
				);
		JButton find = new JButton(Images.findIcon);
		find.setPreferredSize(new Dimension(22, 22));
		find.setToolTipText("Find");
		find.addKeyListener(this);
		find.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						find();
					}
				}
				);
		JToolBar toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolBar.add(clear);
		toolBar.add(find);
		toolBar.addSeparator(new Dimension(10, 0));
		toolBar.add(clearFilter);
		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		return toolBar;
	}

	// POS kit filters
	private JPanel setupFilterPanel() {
		// Brand
		brandFilter.setEditable(true);
		brandFilter.setBackground(Color.white);
		brandFilter.setFont(brandFilter.getFont().deriveFont(Font.PLAIN));
		brandFilter.setStrict(true);
		// A search runs only when the selected index differs from currentBrandIndex. Selecting the
		// brand already in use does nothing.
		brandFilter.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// Only a change away from the index last remembered in currentBrandIndex
						// triggers a search. currentBrandIndex is updated to the new index before
						// each such search.
						if(brandFilter.getSelectedIndex() != currentBrandIndex) {
							currentBrandIndex = brandFilter.getSelectedIndex();
							find();
						}
					}
				}
		);
		// The filter fields share this object's key handling: Ctrl+F/L/T shortcuts, Enter to pick
		// the current row and Escape to close.
		posKitCodeFilter.addKeyListener(this);
		posKitNameFilter.addKeyListener(this);
		brandFilter.addKeyListener(this);
		JPanel posKitCodePanel = new JPanel();
		posKitCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		posKitCodePanel.add(posKitCodeFilter);
		JPanel posKitNamePanel = new JPanel();
		posKitNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		posKitNamePanel.add(posKitNameFilter);
		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandPanel.add(brandFilter);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelPanel.add(new JLabel("Kit code: "));
		labelPanel.add(new JLabel("Kit name: "));
		labelPanel.add(new JLabel("Brand: "));
		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldPanel.add(posKitCodePanel);
		fieldPanel.add(posKitNamePanel);
		fieldPanel.add(brandPanel);
		JPanel filterDetailPanel = new JPanel();
		filterDetailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterDetailPanel.add(labelPanel);
		filterDetailPanel.add(fieldPanel);
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new BorderLayout());
		filterPanel.add(filterDetailPanel, "West");
		return filterPanel;
	}

	/**
	 * Wraps the table in a scroll pane and wires sorting, selection tracking, double-click
	 * selection and key handling onto it.
	 */
	private JScrollPane resultsTable() {
		JScrollPane scrollpane = new JScrollPane(choosePOSKitTable);
		choosePOSKitTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
		setColumnSizes();
		setColumnCells();
		choosePOSKitTable.setShowHorizontalLines(false);
		// Rows are twice the default height so the multi-line renderer can show long kit names on
		// two lines.
		choosePOSKitTable.setRowHeight(choosePOSKitTable.getRowHeight() * 2);
		JTableHeader th = choosePOSKitTable.getTableHeader();
		// A single click on a header sorts by that model column: the same column flips asc/desc, a
		// new column starts at asc, and find() re-queries from the first page.
		th.addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						TableColumnModel columnModel = choosePOSKitTable.getColumnModel();
						int viewColumn = columnModel.getColumnIndexAtX(e.getX());
						int column = choosePOSKitTable.convertColumnIndexToModel(viewColumn);

						// getColumnIndexAtX returns -1 for a click past the last column; such
						// clicks are ignored.
						if(e.getClickCount() == 1 && column != -1) {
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
		// Keeps selectedRow and previousSelectedRow up to date; an empty selection (index -1)
		// leaves selectedRow unchanged, so it always names the last selected row.
		choosePOSKitTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if(selectedRow < 0) {
							previousSelectedRow = 0;
						}
						else {
							previousSelectedRow = selectedRow;
						}
						int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
						if(row >= 0) {
							selectedRow = row;
						}
					}
				}
				);
		// A double-click returns the row held in selectedRow to the parent and closes the dialog.
		choosePOSKitTable.addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if(e.getClickCount() == 2) {
							posKitStockID = ((Long)choosePOSKitModel.getKeyValueAt(selectedRow, 0)).longValue();
							posKitID = ((Long)choosePOSKitModel.getKeyValueAt(selectedRow, 1)).longValue();
							posKitCode = (String)choosePOSKitModel.getValueAt(selectedRow, 0);
							posKitName = (String)choosePOSKitModel.getValueAt(selectedRow, 1);
							selectPOSKit();
							dialog.dispose();
						}
					}
				}
				);
		// Also routes table keys to keyTyped, where Enter picks the row held in
		// previousSelectedRow.
		choosePOSKitTable.addKeyListener(this);
		return scrollpane;
	}

	/**
	 * Builds the "Records x to y" label and the back and forward page buttons; both buttons start
	 * disabled, and find() or the paging handlers enable them.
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
		navigateBack.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						try {
							navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// Reloads the previous page of 200 rows; the column layout and
							// first-row selection are restored afterwards because the model reload
							// resets them.
							choosePOSKitModel.previousRecordSet();
							navigateBack.setCursor(Cursor.getDefaultCursor());
							setColumnSizes();
							setColumnCells();
							choosePOSKitTable.addRowSelectionInterval(0, 0);
							choosePOSKitTable.requestFocus();

							// Set the navigate back and forward buttons enabled or disabled
							if(choosePOSKitModel.getFirstRecordSetRow() == 1) {
								navigateBack.setEnabled(false);
							}
							else {
								navigateBack.setEnabled(true);
							}
							if(choosePOSKitModel.getEndOfRecords() == true) {
								navigateForward.setEnabled(false);
							}
							else {
								navigateForward.setEnabled(true);
							}
						}
						catch(Exception e) {
							JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
		navigateForward.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						try {
							navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// Loads the following page; the button states below are recomputed
							// from the model's counters the same way as for Back.
							choosePOSKitModel.nextRecordSet();
							navigateForward.setCursor(Cursor.getDefaultCursor());
							setColumnSizes();
							setColumnCells();
							choosePOSKitTable.addRowSelectionInterval(0, 0);
							choosePOSKitTable.requestFocus();

							// Set the navigate back and forward buttons enabled or disabled
							if(choosePOSKitModel.getFirstRecordSetRow() == 1) {
								navigateBack.setEnabled(false);
							}
							else {
								navigateBack.setEnabled(true);
							}
							if(choosePOSKitModel.getEndOfRecords() == true) {
								navigateForward.setEnabled(false);
							}
							else {
								navigateForward.setEnabled(true);
							}
						}
						catch(Exception e) {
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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	 * Re-applied after every model reload, because the model signals changes with
	 * fireTableChanged(null) and JTable rebuilds its columns on that event, losing widths and
	 * renderers.
	 */
	private void setColumnSizes() {
		TableColumn column = null;

		column = choosePOSKitTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);
		column = choosePOSKitTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(220);
		column = choosePOSKitTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		// Set the height of the table header
		JTableHeader header = choosePOSKitTable.getTableHeader();
		// 32 pixels leaves room for the two-line HTML headers such as "POS Kit / Code".
		header.setPreferredSize(new Dimension(header.getWidth(), 32));		
	}

	/**
	 * Installs the header tooltip and alignment and the per-column renderers and editor; like
	 * setColumnSizes, this must be repeated after each reload.
	 */
	private void setColumnCells() {
		// Center the header
		TableCellRenderer headerRenderer = choosePOSKitTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Kits");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Renderers and editors
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;

		// Column 1 : POS kit Code
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("POS kit code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		choosePOSKitTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Column 2 : POS kit name
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("POS kit name");
		choosePOSKitTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		// Column 1 is the only editable column, so its editor receives clicks on names; a
		// double-click there selects the kit just as a table double-click does.
		editor = new MultiLineCellEditor(parentFrame, "POS Kit Name", false, false);
		editor.addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if(e.getClickCount() == 2) {
							posKitStockID = ((Long)choosePOSKitModel.getKeyValueAt(selectedRow, 0)).longValue();
							posKitID = ((Long)choosePOSKitModel.getKeyValueAt(selectedRow, 1)).longValue();
							posKitCode = (String)choosePOSKitModel.getValueAt(selectedRow, 0);
							posKitName = (String)choosePOSKitModel.getValueAt(selectedRow, 1);
							selectPOSKit();
							dialog.dispose();
						}
					}
				}
				);
		editor.addKeyListener(this);
		choosePOSKitTable.getColumnModel().getColumn(1).setCellEditor(editor);

		// Column 3 : Total POS kit quantity
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total quantity");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		choosePOSKitTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
	}

	/**
	 * Loads the names of kits stocked at this warehouse that the sales rep may sell, for the name
	 * autocomplete list; a code is appended in brackets when present, e.g. "Starter Pack (SP1)".
	 */
	private void getPOSKits() throws Exception {
		posKitNames = new Vector<String>();
		String query =
				" select tblPOSKit.Name, " +
						"       tblPOSKit.KitCode" +
						" from   tblPOSKit, " +
						"       tblPOSKitStock" +
						" where  tblPOSKitStock.POSKitID = tblPOSKit.ID and " +
						"   tblPOSKitStock.WarehouseID = " + warehouseID;
		// Without a rep, only kits whose SalesRep is null or empty are offered; with a rep, that
		// rep's kits are offered as well.
		if(salesRep != null && !salesRep.equals("")) {
			query += " and    (tblPOSKit.SalesRep is null or tblPOSKit.SalesRep = '' or tblPOSKit.SalesRep = '" + StringManager.SQLStringFormat(salesRep) + "')";
		}
		else {
			query += " and    (tblPOSKit.SalesRep is null or tblPOSKit.SalesRep = '')";
		}
		query += " order by tblPOSKit.Name, tblPOSKit.KitCode";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next() != false) {
				String posKitName = resultSet.getString(1);
				String posKitCode = resultSet.getString(2);
				// Rows with a null or empty name are skipped, so a kit with only a code gets no
				// suggestion.
				if(posKitName != null && !posKitName.equals("")) {
					if(posKitCode != null && !posKitCode.equals("")) {
						posKitName += " (" + posKitCode + ")";
					}
					posKitNames.addElement(posKitName.trim());
				}
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}	
	}

	/**
	 * Looks up the name paired with an ID in the parallel brand lists; returns null when the ID is
	 * not found.
	 */
	private String getBrandName(int brandID) {
		String brandName = null;
		int i = brandIDs.indexOf(new Integer(brandID));
		if(i >= 0) {
			brandName = brandNames.elementAt(i);
		}
		return brandName;
	}

	/**
	 * Looks up the ID paired with a name; an unknown name gives 0, the ID of the blank entry.
	 */
	private int getBrandID(String brandName) {
		Integer brandID = new Integer(0);
		int i = brandNames.indexOf(brandName);
		if(i >= 0) {
			brandID = brandIDs.elementAt(i);
		}
		return brandID.intValue();
	}

	/**
	 * Reloads both brand lists from tblBrand in name order and gives them to the brand combo box,
	 * which is then sized to fit.
	 */
	private void getBrands() throws Exception {
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		// The blank entry at index 0 means "any brand"; executeQuery adds a brand condition only
		// when a different index is selected.
		brandIDs.addElement(Integer.valueOf(0));
		brandNames.addElement("");
		String query =
				" select ID," +
				"\t Name" +
				" from\t tblBrand" +
				" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next() != false) {
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);
				if(brandName != null) {
					brandName = brandName.trim();
				}
				brandIDs.addElement(Integer.valueOf(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}

		// The combo box is at least 158 pixels wide, even when every brand name is short.
		brandFilter.setDataList(brandNames);
		int width = (int)brandFilter.getPreferredSize().getWidth();
		if(width < 158) {
			width = 158;
		}
		brandFilter.setPreferredSize(new Dimension(width, 20));
	}

	/**
	 * Passes the current kit fields to the parent's selectPOSKit method; the long fields are boxed
	 * because getMethod matches the declared Long parameter types exactly.
	 */
	private void selectPOSKit() {
		try {
			Class[] parameterTypes = {Long.class, Long.class, String.class, String.class};
			Object[] arguments = {new Long(posKitStockID), new Long(posKitID), posKitCode, posKitName};
			Method selectPOSKitMethod = parent.getClass().getMethod("selectPOSKit", parameterTypes);
			selectPOSKitMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch(IllegalAccessException e) {
			e.printStackTrace();
		}
		catch(InvocationTargetException e) {
			// An exception thrown inside the parent's method arrives wrapped and is shown to the
			// user; a missing or inaccessible method is only printed.
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Gathers stock ID, kit ID, code and name for every selected row, in table order, into one
	 * Vector each, and passes the list to the parent's selectPOSKits(Vector).
	 */
	private void selectPOSKits() {
		Vector<Vector<Object>> posKits = new Vector<Vector<Object>>();
		for(int i=0; i<choosePOSKitTable.getSelectedRowCount(); i++) {
			int rowId = choosePOSKitTable.getSelectedRows()[i];
			posKitStockID = ((Long)choosePOSKitModel.getKeyValueAt(rowId, 0)).longValue();
			posKitID = ((Long)choosePOSKitModel.getKeyValueAt(rowId, 1)).longValue();
			posKitCode = (String)choosePOSKitModel.getValueAt(rowId, 0);
			posKitName = (String)choosePOSKitModel.getValueAt(rowId, 1);

			Vector<Object> posKit = new Vector<Object>();
			posKit.addElement(posKitStockID);
			posKit.addElement(posKitID);
			posKit.addElement(posKitCode);
			posKit.addElement(posKitName);
			posKits.addElement(posKit);
		}
		// With nothing selected, the parent is not called.
		if(posKits.isEmpty()) {
			return;
		}

		try {
			Class[] parameterTypes = {Vector.class};
			Object[] arguments = {posKits};
			Method selectPOSKitsMethod = parent.getClass().getMethod("selectPOSKits", parameterTypes);
			selectPOSKitsMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch(IllegalAccessException e) {
			e.printStackTrace();
		}
		catch(InvocationTargetException e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Shortcuts shared by every field this object listens to: Ctrl+F runs find, Ctrl+L clears
	 * everything, Ctrl+T clears only the filters.
	 */
	public void keyPressed(KeyEvent ke) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
		KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
		KeyStroke ctrlT = KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK);
		KeyStroke f1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);
		if(keyStroke.equals(ctrlF)) {
			find();
		}
		if(keyStroke.equals(ctrlL)) {
			clear();
		}
		if(keyStroke.equals(ctrlT)) {
			clearFilter();
		}
	}

	public void keyReleased(KeyEvent ke) {}

	/**
	 * Enter returns a single kit to the parent and closes the dialog; when the table is empty,
	 * Enter does nothing.
	 */
	public void keyTyped(KeyEvent ke) {
		if(choosePOSKitModel.getRowCount() > 0) {

			// In the table the selection has already moved on before the key is typed
			int rowId = selectedRow;
			if(ke.getSource() instanceof JTable) {
				rowId = previousSelectedRow;
			}

			if(rowId < 0) {
				rowId = 0;
			}
			// rowId is at least 0 here, and the table has at least one row, so the lookups stay in
			// range as long as the tracked row is still within the current page.
			if(ke.getKeyChar() == KeyEvent.VK_ENTER) {
				posKitStockID = ((Long)choosePOSKitModel.getKeyValueAt(rowId, 0)).longValue();
				posKitID = ((Long)choosePOSKitModel.getKeyValueAt(rowId, 1)).longValue();
				posKitCode = (String)choosePOSKitModel.getValueAt(rowId, 0);
				posKitName = (String)choosePOSKitModel.getValueAt(rowId, 1);
				selectPOSKit();
				dialog.dispose();
			}
		}
		// Escape closes the dialog whether or not there are results.
		if(ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
			dialog.dispose();
		}				
	}

	/**
	 * Runs the first search with the empty filters, then gives the code field focus; find() has
	 * already moved focus to the table when it found rows.
	 */
	public void init() {
		find();
		posKitCodeFilter.requestFocus();
	}

	// Clear filter
	public void clearFilter() {
		posKitCodeFilter.setText("");
		posKitNameFilter.setText("");
		brandFilter.setSelectedIndex(0);
	}

	// Clear
	public void clear() {
		okay.setEnabled(false);
		clearFilter();
		choosePOSKitModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	// Find
	public void find() {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		choosePOSKitTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			choosePOSKitModel.executeQuery();
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// Check for results
		if(choosePOSKitModel.getRowCount() < 1) {
			choosePOSKitModel.clear();
			choosePOSKitModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			okay.setEnabled(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else {
			choosePOSKitTable.addRowSelectionInterval(0, 0);
			choosePOSKitTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// Set the navigate back and forward buttons enabled or disabled
			navigateBack.setEnabled(false);
			if(choosePOSKitModel.getEndOfRecords() == false) {
				navigateForward.setEnabled(true);
			}
			okay.setEnabled(true);
		}
		parentFrame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		choosePOSKitTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		// Re-packing lets the dialog resize to the new table contents.
		dialog.pack();
	}

	// Close
	public void close() {
		if(dialog != null) {
			dialog.dispose();
		}
	}

	/**
	 * Table model that turns the filters into SQL and keeps one page of up to numRecordSetRows
	 * rows. rows holds the shown code, name and quantity text. keys holds the matching stock ID
	 * and kit ID at the same index.
	 */
	class ChoosePOSKitModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		/**
		 * HTML lets each header wrap onto two centered lines, which is why setColumnSizes makes
		 * the header 32 pixels tall.
		 */
		String[] columnNames = {"<html><div align=center><small>POS Kit<br>Code</small></div></html>", "<html><div align=center><small>Name</small></div></html>", "<html><div align=center><small>Total<br>Quantity</small></div></html>"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		// Navigation
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size. lastRecordSetRow counts rows read from the result set so far, and
		 * firstRecordSetRow is the number of the page's first record.
		 */
		int numRecordSetRows = 200;

		public ChoosePOSKitModel() {}

		/**
		 * Rebuilds the data query and a matching count query from the current filters and sort
		 * state, updates the total count, then loads the first page.
		 */
		public void executeQuery() throws Exception {
			query = 
					" select tblPOSKitStock.ID," +
							"\t     tblPOSKit.ID," +
							"\t     tblPOSKit.KitCode," +
							"\t     tblPOSKit.Name," +
							"        tblPOSKitStock.TotalQuantity" +
							" from   tblPOSKitStock left join tblPOSKit on " +
							"    tblPOSKit.ID = tblPOSKitStock.POSKitID";
			countQuery = 
					" select count(*)" +
							" from   tblPOSKitStock left join tblPOSKit on " +
							"    tblPOSKit.ID = tblPOSKitStock.POSKitID";

			// Only select pos kits available for the selected warehouseID
			String whereClause = " where     tblPOSKitStock.TotalQuantity > 0 and" +
					"\t     tblPOSKitStock.WarehouseID = " + warehouseID;

			// Ensure that the rep can sell the kits
			if(salesRep != null && !salesRep.equals("")) {
				if(whereClause == null) {
					whereClause = " where   (tblPOSKit.SalesRep is null or tblPOSKit.SalesRep = '' or tblPOSKit.SalesRep = '" + StringManager.SQLStringFormat(salesRep) + "')";
				}
				else {
					whereClause += " and    (tblPOSKit.SalesRep is null or tblPOSKit.SalesRep = '' or tblPOSKit.SalesRep = '" + StringManager.SQLStringFormat(salesRep) + "')";
				}
			}
			else {
				if(whereClause == null) {
					whereClause = " where   (tblPOSKit.SalesRep is null or tblPOSKit.SalesRep = '')";
				}
				else {
					whereClause += " and    (tblPOSKit.SalesRep is null or tblPOSKit.SalesRep = '')";
				}
			}

			// Filters
			if(!posKitCodeFilter.getText().equals("")) {
				if(whereClause == null) {
					whereClause = " where tblPOSKit.KitCode = '" + StringManager.SQLStringFormat(posKitCodeFilter.getText()) + "'";
				}
				else {
					whereClause += " and tblPOSKit.KitCode = '" + StringManager.SQLStringFormat(posKitCodeFilter.getText()) + "'";
				}
			}
			// Brand filter
			if(brandFilter.getSelectedIndex() != 0 ) {
				if(whereClause == null) {
					whereClause = " where tblPOSKit.BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
				}
				else {
					whereClause += " and tblPOSKit.BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
				}
			}

			// Create the full queries including the filters and sort order
			if(whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}
			// sortColumn is a model column index set by header clicks. Column 2 orders by
			// tblPOSKitStock.TotalQuantity.
			if(sortColumn == 0) {
				query += " order by tblPOSKit.KitCode " + sortDirection;
			}
			if(sortColumn == 1) {
				query += " order by tblPOSKit.Name " + sortDirection;
			}
			if(sortColumn == 2) {
				query += " order by tblPOSKitStock.TotalQuantity " + sortDirection;
			}

			// Get the number of records that will be returned by the query
			try {
				getNumRecords();
			}
			catch(Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resetting the counters makes nextRecordSet skip nothing and load from the first row;
			// without resetting endOfRecords it would return at once after an earlier last page.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			// Execute the database query
			try {
				nextRecordSet();
			}
			catch(Exception e){
				throw e;
			}
		}

		// Get the number of records that are returned by the query excluding the row limiter.
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next() != false) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());	
			}
		}

		// Get the next record set
		public void nextRecordSet() throws Exception {
			if(endOfRecords == true) {
				return;
			}

			rows = new Vector<Vector<Object>>();	// Stores the data
			keys = new Vector<Vector<Object>>();	// Stores the related table primary keys
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}
			// Example: after page one, lastRecordSetRow is 200; this loop calls next() 200 times
			// and leaves firstRecordSetRow at 201, so loading starts with record 201.
			if(lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow += 1;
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

		// Get the previous record set
		public void previousRecordSet() throws Exception {
			if(firstRecordSetRow == 1) {
				return;
			}
			rows = new Vector<Vector<Object>>();	// Stores the data
			keys = new Vector<Vector<Object>>();	// Stores the related table primary keys
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}
			if(firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Skips to the previous page's start: from page 201-400 (last 400, 200 read) the
				// bound is 400 - 400 = 0, so nothing is skipped. For a short last page 401-450 the
				// bound is 450 - 250 = 200, giving 201-400.
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow += 1;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			}
			catch(Exception e) {
				throw e;
			}
			resultSet.close();
		}

		// Run through the record set rows and add to the table
		private void loadRecordSet() throws Exception {
			LightNumberField totalQuantity = new LightNumberField();
			numCurrentSetRows = 0;
			for(int row=0; row<numRecordSetRows; row++) {
				if(resultSet.next() == false) {
					endOfRecords = true;
					break;
				}
				long posKitStockID = resultSet.getLong(1);
				long posKitID = resultSet.getLong(2);
				String posKitCode = resultSet.getString(3);
				String posKitName = resultSet.getString(4);
				totalQuantity.setNumber(resultSet.getInt(5));

				// Trim string fields
				if(posKitCode != null) {
					posKitCode = posKitCode.trim();
				}
				if(posKitName != null) {
					posKitName = posKitName.trim();
				}

				// Add the record to the table
				if(posKitNameFilter.getText().equals("") || (posKitName != null && posKitName.startsWith(posKitNameFilter.getText().substring(0, posKitNameFilter.getSelectionStart())))) {
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(posKitCode);
					newRow.addElement(posKitName);
					newRow.addElement(totalQuantity.getText());
					rows.addElement(newRow);

					// POSKitStockID and POSKitID
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(posKitStockID));
					newKey.addElement(new Long(posKitID));
					keys.addElement(newKey);
				}
				numCurrentSetRows++;
				// lastRecordSetRow counts every row read from the result set, kept or not. The
				// skip logic in nextRecordSet and previousRecordSet relies on this.
				lastRecordSetRow++;
			}
			try {
				// A null event makes the JTable treat the change as a full structure change, so
				// the caller must restore column sizes, renderers and selection.
				fireTableChanged(null);
			}
			catch(Exception e) {}

			// Update the results label
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		// Clear
		public void clear() {
			rows = new Vector<Vector<Object>>();	// Stores the data
			keys = new Vector<Vector<Object>>();	// Stores the related table primary keys
			try {
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

		// Get the record number of the first row in the current record set
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		// Get the record number of the last row in the current record set
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		// Get the number of records in the current record set
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		// Get the total number of records returned by the query
		public int getNumRecordSetRows() {
			return numRecords;
		}

		// Check if we have reached the end of the records
		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		// The number of columns
		public int getColumnCount() {
			return columnNames.length;
		}

		// The number of rows
		public int getRowCount() {
			return rows.size();
		}

		// The column name
		public String getColumnName(int column) {
			if(columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}

		// The column classes
		public Class getColumnClass(int column) {
			if(column  == 0) {
				return String.class;
			}
			if(column  == 1) {
				return String.class;
			}
			if(column  == 2) {
				return String.class;
			}
			return Object.class;
		}

		// Cell editing
		public boolean isCellEditable(int row, int column) {
			if(column == 1) {
				return true;
			}
			else {
				return false;
			}
		}

		// Get the table key for the specified column
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		// Set the table key for the specified column
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		// Get the table value for the specified column
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		// Set the table value for the specified column
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
