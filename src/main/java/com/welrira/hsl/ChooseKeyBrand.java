/*
 * Shows a non-modal dialog listing the brands whose KeyBrand column is 'T', each with a check box
 * that starts ticked when its ID is in the list passed in. Ok, Enter or a double click on the
 * table collects the ticked rows as [ID, name] vectors and hands them to the parent object's
 * public showBrand(Vector) method through reflection, then closes the dialog. Building the dialog
 * runs find, which has the inner table model query the database through Params.db_statement and
 * then resets column setup and navigation state. A header click flips the sort, keeps the current
 * ticks and runs find again. The model pages by running the full query again and skipping rows
 * already shown.
 */
package com.welrira.hsl;

import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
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
 * Registered as the key listener on both the table and the Ok button, so Enter and Escape work
 * whichever of them has focus.
 */
class ChooseKeyBrand implements KeyListener {
	/**
	 * Must expose a public showBrand(Vector) method, because Class.getMethod finds only public
	 * methods; the result is delivered nowhere else.
	 */
	private Object parent;
	/**
	 * Owns the dialog, anchors its centring, parents the error boxes and shows the wait cursor
	 * during find.
	 */
	private EscapeDialog parentFrame;
	/**
	 * Read by the model while it loads rows to decide the initial ticks; a header re-sort replaces
	 * this reference with an updated copy.
	 */
	private Vector<Long> selectedBrandsIDs;
	/**
	 * Created with modal set to false, so setVisible returns at once and the constructor does not
	 * wait for the user.
	 */
	private EscapeDialog dialog;

	// JTable
	private ChooseKeyBrandModel chooseKeyBrandModel = new ChooseKeyBrandModel();
	/**
	 * The model is an inner class, so it reads sortColumn, sortDirection, selectedBrandsIDs and
	 * navigateLabel straight from this outer instance.
	 */
	private JTable chooseKeyBrandTable = new JTable(chooseKeyBrandModel);

	// Navigation
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	// Sort
	private int sortColumn = 1;
	private String sortDirection = "asc";

	// Buttons
	private JButton okay;

	// Temporary
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	/**
	 * Builds, fills and shows the dialog before returning.
	 */
	ChooseKeyBrand(Object _parent, EscapeDialog _parentFrame, Vector<Long> _selectedBrandsIDs) {
		parent = _parent;
		parentFrame = _parentFrame;
		selectedBrandsIDs = _selectedBrandsIDs;
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(parentFrame, "Key Brands", false);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
			}
		});

		//
		// Add components to dialog
		//
		JScrollPane resultsPane = resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box resultsBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		JPanel workPanel = new JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

		// Ok
		okay = new JButton("Ok");
		okay.setMnemonic('O');
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected key brand(s)");
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addKeyListener(this);
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With an empty table the parent is not called and the dialog just closes.
				if (chooseKeyBrandModel.getRowCount() > 0)
					showBrand();
				dialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(okay, BorderLayout.NORTH);
		buttonPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

		// Assemble
		dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(buttonPanel, BorderLayout.EAST);

		// Location
		dialog.pack();
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Example: a 800x600 frame at (100,50) and a 700x450 dialog give offsets (400-350,
		// 300-225) = (50,75), placing the dialog at (150,125).
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);

		// Initialize components
		init();

		dialog.setVisible(true);
	}

	private JScrollPane resultsTable() {
		JScrollPane scrollpane = new JScrollPane(chooseKeyBrandTable);
		// The 600-pixel width matches the 50 + 550 column widths set in setColumnSizes.
		chooseKeyBrandTable.setPreferredScrollableViewportSize(new Dimension(600, 350));
		setColumnSizes();
		setColumnCells();

		// Set table properties
		chooseKeyBrandTable.setShowHorizontalLines(false);

		// Set table header
		JTableHeader th = chooseKeyBrandTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = chooseKeyBrandTable.getColumnModel();
				// getColumnIndexAtX returns -1 for a click past the last column, and
				// convertColumnIndexToModel passes -1 through, so such clicks are ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = chooseKeyBrandTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column flips its direction; any other column
					// restarts at "asc". Clicking the check box column sets sortColumn to 0, which
					// adds no order by.
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";
					sortColumn = column;

					// Carry the current ticks into the reloaded rows
					Vector<Long> ids = new Vector<Long>(selectedBrandsIDs);
					for (int row = 0; row < chooseKeyBrandModel.getRowCount(); row++) {
						Long id = chooseKeyBrandModel.getKeyValueAt(row);
						ids.remove(id);
						if ((Boolean) chooseKeyBrandModel.getValueAt(row, 0))
							ids.addElement(id);
					}
					selectedBrandsIDs = ids;

					// Reposition to top of recordset
					find();
				}
			}
		});

		// Selection
		chooseKeyBrandTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// getMinSelectionIndex is -1 when the selection is empty; selectedRow then
					// keeps its last value instead of going negative.
					if (selectedRow < 0)
						previousSelectedRow = 0;
					else
						previousSelectedRow = selectedRow;
					int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
					if (row >= 0) {
						selectedRow = row;
					}
				}
			});

		// Mouse click
		chooseKeyBrandTable.addMouseListener(new MouseAdapter() {
			// A double click sends all ticked rows, whichever row was clicked, and then closes.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					showBrand();
					dialog.dispose();
				}
			}
		});

		// Key listener
		chooseKeyBrandTable.addKeyListener(this);
		return scrollpane;
	}

	private JPanel setupNavigationPanel() {
		// Navigation buttons
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons stay disabled until find or a page move decides whether there is another
		// set.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		// Navigation label
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet returns without changes when already on the set starting
					// at row 1.
					chooseKeyBrandModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// Selects the first row of the new set and focuses the table so keyboard keys
					// reach this listener.
					chooseKeyBrandTable.addRowSelectionInterval(0, 0);
					chooseKeyBrandTable.requestFocus();
					// Back is usable only when the current set does not begin at record 1; Forward
					// only when the last load did not run out of rows.
					if (chooseKeyBrandModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (chooseKeyBrandModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// nextRecordSet does nothing once endOfRecords is set, so a repeated click
					// leaves the set unchanged.
					chooseKeyBrandModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					chooseKeyBrandTable.addRowSelectionInterval(0, 0);
					chooseKeyBrandTable.requestFocus();
					if (chooseKeyBrandModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (chooseKeyBrandModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Label panel
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		// Button panel
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		// Navigation panel
		JPanel navPanel = new JPanel();
		// Zero rows and two columns split the panel into two equal cells: the record label on the
		// left, the buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	private void setColumnSizes() {
		TableColumn column = null;
		// Must run again after every model load, because reloading rebuilds the table's columns.
		column = chooseKeyBrandTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(50);
		column = chooseKeyBrandTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(550);
	}

	private void setColumnCells() {
		// Table headers
		TableCellRenderer headerRenderer = chooseKeyBrandTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Key Brands");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Column 0
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Select");
		chooseKeyBrandTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);
		JCheckBox select = new JCheckBox();
		select.setHorizontalAlignment(SwingConstants.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(select);
		// Single click start
		checkBoxEditor.setClickCountToStart(1);
		chooseKeyBrandTable.getColumnModel().getColumn(0).setCellEditor(checkBoxEditor);
		// Column 1
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Brand");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		chooseKeyBrandTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	}

	private void showBrand() {
		Vector<Vector<Object>> brands = new Vector<Vector<Object>>();

		// Walks every loaded row. Column 0 holds the Boolean tick, and the ID comes from the
		// model's keys vector at the same index.
		for (int rowId = 0; rowId < chooseKeyBrandTable.getRowCount(); rowId++) {
			boolean include = (Boolean) chooseKeyBrandModel.getValueAt(rowId, 0);
			long brandID = chooseKeyBrandModel.getKeyValueAt(rowId);
			String brandName = (String) chooseKeyBrandModel.getValueAt(rowId, 1);
			if (include) {
				Vector<Object> brand = new Vector<Object>();
				// Each entry is a two-element Vector [Long ID, String name]; when nothing is
				// ticked the parent receives an empty vector.
				brand.addElement(new Long(brandID));
				brand.addElement(brandName);
				brands.addElement(brand);
			}
		}

		try {
			Class[] parameterTypes = new Class[1];
			Object[] arguments = new Object[1];
			parameterTypes[0] = Vector.class;
			arguments[0] = brands;
			// The parameter type must be exactly Vector for getMethod to match. Lookup or
			// invocation failures are only printed to the stack trace, and callers still close the
			// dialog.
			Method showBrandMethod = parent.getClass().getMethod("showBrand", parameterTypes);
			showBrandMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// Key events
	public void keyPressed(KeyEvent ke) {
	}

	public void keyReleased(KeyEvent ke) {
	}

	/**
	 * VK_ENTER and VK_ESCAPE equal the '\n' and escape character codes, so comparing them with
	 * getKeyChar works in keyTyped.
	 */
	public void keyTyped(KeyEvent ke) {
		if (chooseKeyBrandModel.getRowCount() > 0) {
			int rowID = selectedRow;
			if (ke.getSource() instanceof JTable)
				rowID = previousSelectedRow;
			if (rowID < 0)
				rowID = 0;
			if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
				showBrand();
				dialog.dispose();
			}
		}
		// Escape closes without calling the parent, so the parent receives no selection.
		if (ke.getKeyChar() == KeyEvent.VK_ESCAPE)
			dialog.dispose();
	}

	//
	// Public methods
	//
	public void init() {
		find();
	}

	/**
	 * Empties the model and hides paging; its counters are left as they were.
	 */
	public void clear() {
		okay.setEnabled(false);
		chooseKeyBrandModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Wait cursors go on the owner frame, the dialog and the header so they show during the query;
	 * a query error is reported, and the row-count check below still runs.
	 */
	public void find() {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		chooseKeyBrandTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			chooseKeyBrandModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// No rows: hide paging, disable Ok and post a status message through Params.navigation.
		if (chooseKeyBrandModel.getRowCount() < 1) {
			chooseKeyBrandModel.clear();
			chooseKeyBrandModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			okay.setEnabled(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// The first set always starts at record 1, so Back is disabled and Forward is enabled
			// only when more records remain.
			chooseKeyBrandTable.addRowSelectionInterval(0, 0);
			chooseKeyBrandTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!chooseKeyBrandModel.getEndOfRecords())
				navigateForward.setEnabled(true);
			okay.setEnabled(true);
		}
		parentFrame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		chooseKeyBrandTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		// Resizes the dialog to fit the reloaded table.
		dialog.pack();
	}

	public void close() {
		if (dialog != null)
			dialog.dispose();
	}

	//==================================================================
	// Table models
	//==================================================================
	class ChooseKeyBrandModel extends AbstractTableModel {
		// Query
		String query;
		String countQuery;
		ResultSet resultSet;

		// Column model
		String columnNames[] = {"", "Brand"};
		/**
		 * rows and keys run in parallel: the ID for row i is keys[i], kept out of the visible
		 * columns.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Long> keys = new Vector<Long>();

		// Record indicators
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 500000;

		public ChooseKeyBrandModel() {
		}

		public void executeQuery() throws Exception {
			query =
				" select ID, " +
				"        Name " +
				"from   tblBrand " +
				"where  KeyBrand = 'T'";
			countQuery =
				" select count(*) " +
				"from   tblBrand " +
				"where  KeyBrand = 'T'";
			// Only a Name sort adds ordering; otherwise rows come in whatever order the database
			// returns.
			if (sortColumn == 1)
				query += " order by Name " + sortDirection;

			// Get number of records
			try {
				// If the count fails, the error is shown and loading goes on with the earlier
				// numRecords, which only affects the label.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Load the first recordset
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
		 * Reads the single count value; if no row comes back, numRecords keeps its earlier value.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
			}
		}

		/**
		 * Runs the whole query again and calls next() lastRecordSetRow times to reach the new set.
		 * Example with 100-row sets: after records 1–100, it skips 100 rows, leaving
		 * firstRecordSetRow at 101, then loads 101–200 and lastRecordSetRow becomes 200.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords)
				return;

			// Clear first
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();

			//
			// go thru the motions of a Result Set to simulate the scrolling of records in
			// sets of <numRecordSetRows> rows
			//
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
			}

			// Position to end of last result set
			if (lastRecordSetRow > 0) {
				for (firstRecordSetRow = 1;
					firstRecordSetRow <= lastRecordSetRow;
					firstRecordSetRow++)
					resultSet.next();
			}

			// load the record set
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		// set table to display the previous records in the database
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1)
				return;

			// clear first
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
			}

			// set start row and end row
			if (firstRecordSetRow > 1) {
				// Stepping back means records exist after this set, so Forward can be offered
				// again.
				endOfRecords = false;
				// position to row
				for (firstRecordSetRow = 1;
					firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows));
					firstRecordSetRow++)
					resultSet.next();
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}

			// load previous rows into table
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		//
		// private methods
		//
		private void loadRecordSet() throws Exception {
			// Reads up to one page and sets endOfRecords when the result set runs out. A page that
			// fills exactly does not set it, so a later Forward can load an empty set.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				long brandID = resultSet.getLong(1);
				String brandName = resultSet.getString(2);
				// Names are trimmed only when not null, so a null name shows as an empty cell.
				if (brandName != null)
					brandName = brandName.trim();

				// Selected?
				boolean selected = false;
				// A brand is shown ticked when its ID is in the list passed in. That list is only
				// read here; a re-sort replaces it with a copy that holds the current ticks.
				if (selectedBrandsIDs.indexOf(new Long(brandID)) >= 0)
					selected = true;

				// append to table model
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(new Boolean(selected));
				newRow.addElement(brandName);
				rows.addElement(newRow);
				keys.addElement(new Long(brandID));
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			try {
				// JTable treats a null event as a structure change and rebuilds its columns, which
				// drops custom widths, renderers and editors; callers reapply them after each
				// load.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// The bracketed total is the count query's result from getNumRecordSetRows, not the
			// page size, e.g. "Records 1 to 42 [of 42]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		// clear the table model
		public void clear() {
			// Clears only the data; the paging counters and endOfRecords keep their values until
			// the next executeQuery.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		// get first row number of this set
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		// get last row number of this set
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		// get current rowcount for this set
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		// get rowcount in resultset
		public int getNumRecordSetRows() {
			return numRecords;
		}

		// get end of records status
		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		//
		// table defaults
		//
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

		/**
		 * Declaring Boolean for column 0 lets the table treat it as check box data.
		 */
		public Class getColumnClass(int column) {
			if (column == 0)
				return Boolean.class;
			else if (column == 1)
				return String.class;
			else
				return Object.class;
		}

		/**
		 * Only the tick column can be edited, so brand names stay read-only.
		 */
		public boolean isCellEditable(int row, int column) {
			// Only check boxes editable
			if (column == 0)
				return true;
			return false;
		}

		// key values
		public Long getKeyValueAt(int aRow) {
			// Vector.elementAt throws ArrayIndexOutOfBoundsException for a row outside the current
			// set.
			return keys.elementAt(aRow);
		}

		public void setKeyValueAt(Long value, int row) {
			keys.setElementAt(value, row);
		}

		// cell values
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Stores the edited tick in the row vector that showBrand and the header re-sort read,
		 * then repaints just that cell.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
