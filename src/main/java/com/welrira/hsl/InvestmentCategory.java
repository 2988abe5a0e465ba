/*
 * Shows the rows of tblInvestmentCategory in a one-column editable table, two hundred at a time,
 * and writes additions, edits and deletions back through the shared database statement in Params.
 * The panel's find re-runs the model's query from the first page. Header clicks change the sort
 * and call find, while the back and forward buttons move the model's window. After a load, the
 * panel reapplies column widths, renderers and the editor, because fireTableChanged(null) makes
 * JTable rebuild its columns and drop its selection. The model keeps display rows, their database
 * keys and the indexes of edited rows in three parallel vectors that add, delete and save keep in
 * step, and each page load first asks Params.navigation to save modifications.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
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
 * Hosts the table above a navigation strip; callers drive it through init, find, add, save,
 * delete, clear and modified.
 */
class InvestmentCategory extends JPanel {
	//models and components
	private InvestmentCategoryModel investmentCategoryModel = new InvestmentCategoryModel();
	private JTable investmentCategoryTable = new JTable(investmentCategoryModel);
	private JScrollPane investmentCategoryTableScrollPane = new JScrollPane(investmentCategoryTable);
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Header clicks set these two fields; executeQuery reads them and appends an order by on Name
	 * in 'asc' or 'desc' when sortColumn is 0.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	
	private KeyEvent lastKeyEvent;
	/**
	 * Lowest selected index as reported by the selection listener; getMinSelectionIndex gives -1
	 * when the selection is empty.
	 */
	private int selectedRow = 0;

	/**
	 * Builds the table and the navigation strip; no data is loaded until init or find runs the
	 * query.
	 */
	InvestmentCategory () {
		//do 'results' table
		resultsTable();

		//construct the navigation panel
		JPanel navigationPanel = setupNavigationPanel();
		
		//get the main work area
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

		detailBox.add(investmentCategoryTableScrollPane);
		navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		add(workBox);
	}

	/**
	 * Sizes the viewport to 250 by 390, installs the column settings and adds listeners for
	 * selection tracking and header sorting.
	 */
	private void resultsTable() {
		investmentCategoryTable.setPreferredScrollableViewportSize(new Dimension(250, 390));
		setColumnSizes();
		setColumnCells();
		investmentCategoryTable.setShowHorizontalLines(false);

		//add a listener to set the selected row
		investmentCategoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		//add a listener to table header to allow 'sortable' columns
		final JTableHeader th = investmentCategoryTable.getTableHeader();
		// A single click on a header toggles asc/desc when that column is already the sort column,
		// otherwise sorts it ascending, then reloads from the first page. Example: with Name
		// sorted asc, one click gives desc and another gives asc.
		th.addMouseListener(new MouseAdapter() { 
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = investmentCategoryTable.getColumnModel();
				// Maps the click position to a view column and then to the model column, so a
				// moved column still sorts by its own data; -1 means the click hit no column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = investmentCategoryTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) sortDirection = "desc";
						else sortDirection = "asc";
					}
					else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});
	}

	/**
	 * Both buttons start disabled; find and the button listeners enable them from the model's
	 * paging state.
	 */
	private JPanel setupNavigationPanel() {
		//setup navigation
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

		// Moves back one page, then reinstalls the column setup and selects the first row, since
		// the model's fireTableChanged(null) recreated the columns and cleared the selection.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					investmentCategoryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					investmentCategoryTable.addRowSelectionInterval(0, 0);
					investmentCategoryTable.requestFocus();

					// Back is usable whenever the page does not start at record 1, forward
					// whenever the last load did not reach the end of the results.
					if (investmentCategoryModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);
					if (investmentCategoryModel.getEndOfRecords()) navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				} catch (Exception e) {
					// Query and paging failures appear as an error dialog and leave the table as
					// the model left it.
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);			
				}
			}
		});

		// Same steps as the back button but advancing one page; the model changes nothing if it
		// already reached the end or saveModifications returns false.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					investmentCategoryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					investmentCategoryTable.addRowSelectionInterval(0, 0);
					investmentCategoryTable.requestFocus();

					if (investmentCategoryModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);
					if (investmentCategoryModel.getEndOfRecords()) navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				} catch (Exception e) {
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
		// Two equal cells: the record label on the left and the buttons right-aligned on the
		// right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Must be reapplied after each structure change, because JTable recreates the column from the
	 * model and the preferred width of 250 is lost.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = investmentCategoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}

	/**
	 * The header tooltip, renderer and editor live on the TableColumn, so like the width they are
	 * reinstalled whenever the columns are recreated.
	 */
	private void setColumnCells() {

		//set column headers
		TableCellRenderer headerRenderer = investmentCategoryTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer is shared by all headers, so the tooltip and centring
		// apply to the whole header; a renderer of another type is left as it is.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Investment Categories");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		//column 0 - investment category name
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Investment category");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		investmentCategoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField investmentCategory = new TextField();
		CellEditor editor = new CellEditor(investmentCategory);
		// One click starts editing instead of the default double click.
		editor.setClickCountToStart(1);
		investmentCategoryTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}
	
	/**
	 * Table model over one page of query results: rows holds each displayed name, keys the
	 * matching database ID (null for a row not yet inserted), and modifiedRows the display indexes
	 * that save must write, so all three stay indexed by display row.
	 */
	class InvestmentCategoryModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = {"Investment Category"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions of the shown page within
		 * the full result, numRecords is the count from countQuery, numCurrentSetRows the rows on
		 * this page and numRecordSetRows the page size.
		 */
		int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0;
		int numCurrentSetRows = 0, numRecordSetRows = 200;

		public InvestmentCategoryModel() {
		}

		/**
		 * Rebuilds both queries from the current sort, refreshes the total, resets the paging
		 * pointers and loads the first page; the reset must come before nextRecordSet, which would
		 * otherwise skip past the rows already shown.
		 */
		public void executeQuery() throws Exception {
			query = " select ID," +
					"        Name " +
					"from   tblInvestmentCategory";
			countQuery = " select count(*) " +
						 "from   tblInvestmentCategory";

			//set sort options
			if (sortColumn == 0) {
				query = query + " order by Name " + sortDirection;
			}

			//set number of records
			try {
				// A failed count is reported but does not stop the load; numRecords keeps its
				// previous value.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);			
			}

			//reset pointers
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			//execute query and if successful load results
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;			
			}
		}

		/**
		 * Reads the single count(*) value; an empty result leaves numRecords unchanged, and SQL
		 * errors are rethrown with their state and vendor code in the message.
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
		}

		/**
		 * Does nothing if the results already ended or saveModifications returns false, so unsaved
		 * edits are not lost by the vector reset; otherwise re-runs the whole query and reads
		 * forward to the next page.
		 */
		public void nextRecordSet() throws Exception {

			//check that results contain more records
			if (endOfRecords) return;

			//save any modifications
			if (!Params.navigation.saveModifications()) return;

			//clear all data vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			//execute query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			//cycle through resultset to get to first row required
			if (lastRecordSetRow > 0) {
				// Skips lastRecordSetRow rows so firstRecordSetRow ends one past the previous
				// page. Example: after the first page lastRecordSetRow is 200, so 200 rows are
				// skipped, firstRecordSetRow becomes 201 and the load raises lastRecordSetRow to
				// at most 400; on the first load nothing is skipped and it stays 1.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			
			//load records in display vectors
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;			
			}
			
			//close resultset
			resultSet.close();
		}

		/**
		 * Does nothing on the first page or when saveModifications returns false; otherwise
		 * re-runs the query and skips to the start of the page before the one shown, which lies
		 * this page's row count plus one full page before lastRecordSetRow.
		 */
		public void previousRecordSet() throws Exception {

			//check that there are previous records
			if (firstRecordSetRow == 1) return;

			//save any modifications
			if (!Params.navigation.saveModifications()) return;
			
			//clear all data vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			//execute query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			//cycle through resultset to get to first row required
			if (firstRecordSetRow > 1) {
				// Moving back leaves rows after the new page, so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				// On page two (rows 201 to 400, 200 rows) the target is 400 - 400 = 0, so nothing
				// is skipped and rows 1 to 200 load. From a short third page of rows 401 to 450 it
				// is 450 - 250 = 200, giving rows 201 to 400.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Rewinds lastRecordSetRow to the row before the new page, because loadRecordSet
				// counts it up again for each row it reads.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			
			//load records in display vectors
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;			
			}
			
			//close resultset
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the current result position into the fresh
		 * vectors, raising lastRecordSetRow per row, then sets the end flag, notifies the table
		 * and writes the 'Records first to last [of total]' label.
		 */
		private void loadRecordSet() throws Exception {
			int investmentCategoryID;
			String investmentCategoryName;

			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (resultSet.next()) {
					investmentCategoryID = resultSet.getInt(1);
					investmentCategoryName = resultSet.getString(2);

					//do validation
					if (investmentCategoryName != null) investmentCategoryName = investmentCategoryName.trim();

					//add rows to vector
					Vector<Object> newRow = new Vector<Object>();
					// Names are trimmed for display; a null name is kept as null.
					newRow.addElement(investmentCategoryName);
					rows.addElement(newRow);
					
					//add keys to vector
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(investmentCategoryID));
					keys.addElement(newKey);
					
					numCurrentSetRows++;
					lastRecordSetRow++;
				}
				else {
					// A short page ends the records.
					endOfRecords = true;
					break;
				}
			}
			// A full page with no row after it also ends the records.
			if (!endOfRecords && !resultSet.next()) endOfRecords = true;

			try {
				// A null event makes JTable treat the whole structure as changed, which is why
				// callers reinstall column settings and reselect a row afterwards.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			//set navigation record label
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		/**
		 * Empties the three vectors without touching the database or the paging pointers.
		 */
		public void clear() {
			//clear all data vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Inserts a blank row with a null key at rowId, so save will insert rather than update it.
		 * Edited indexes at or after rowId move up first so they keep pointing at the same rows.
		 * Example: modifiedRows [2, 5] with rowId 3 becomes [2, 6, 3].
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			//add rows to vector
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			//add keys to vector
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * For a row present in the database, refuses the delete when tblAccrual references its ID,
		 * otherwise deletes it and lowers the counters; the row then leaves the vectors and
		 * modifiedRows either way, so an unsaved new row is simply dropped.
		 */
		public void deleteRow(int rowId) throws Exception {
			//delete database row.  Allow exceptions to be caught by methods further up stack trace.
			try {
				if (checkDBRow(rowId)) {
					int ID = (Integer)getKeyValueAt(rowId, 0);
					String name = (String)getValueAt(rowId, 0);
					if (name != null) name = name.trim();

					//check to see if investment category has been used in an accrual
					boolean assigned = false;
					String query = " select 0 " +
							"from   tblAccrual " +
							"where  InvestmentCategoryID = ?";
					try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query)) {
						statement.setInt(1, ID);
						ResultSet resultSet = statement.executeQuery();
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					// A category still referenced by any accrual is refused. The exception
					// propagates before the row is removed from the vectors, so the display stays
					// unchanged.
					if (assigned) throw new Exception("Investment category '" + name + "' has been assigned to one or more accrual(s)");

					//no foreign relationships exist so perform delete on row
					String delete = " delete from tblInvestmentCategory " +
									"where  ID = ?";
					try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(delete)) {
						statement.setInt(1, ID);
						statement.executeUpdate();
						// The counters drop by one so the label and later paging offsets account
						// for the removed row.
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
			} catch (Exception e) {
				throw e;
			}
			// The deleted row's own index goes first, so the shift below cannot renumber it onto a
			// neighbour.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));

			//shift modified row indexes and delete rows from vectors
			for (int i = 0; i < modifiedRows.size(); i++) {
				// Indexes above the removed row move down by one to stay aligned with the vectors.
				// Example: modifiedRows [1, 4] with rowId 2 becomes [1, 3].
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deleted event, unlike a full change, leaves the table's columns and renderers
			// in place.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each row in modifiedRows: an update when checkDBRow finds its key in
		 * tblInvestmentCategory, otherwise an insert with an ID from IDGenerator. The list is
		 * cleared only after every row succeeds; on a failure the earlier rows stay listed, and an
		 * inserted row now has a key, so a retry updates it.
		 */
		public void save() throws Exception {
			String saveStatement = "";
			int row, rowId;

			for (row = 0; row < modifiedRows.size(); row++) {
				rowId = modifiedRows.elementAt(row).intValue();

				//validation
				if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals("")) {
					// A null or empty name stops the save at that row with this message.
					throw new Exception("Please enter an investment category");
				}

				//get columns
				String name = (String)getValueAt(rowId, 0);
				if (name != null) name = name.trim();
				
				//attempt to update db
				int ID = 0;
				try {
					if (checkDBRow(rowId)) {
						//update existing db record
						ID = (Integer)getKeyValueAt(rowId, 0);
						saveStatement = " update tblInvestmentCategory" +
										" set    Name = ?" +
										" where	 ID = ?";
						try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
							statement.setString(1, name);
							statement.setInt(2, ID);
							statement.executeUpdate();
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else {
						//add new db record
						try {
							ID = (int)IDGenerator.getID("tblInvestmentCategory", "ID");
							// The new ID goes into keys first, so once the insert succeeds later
							// saves and deletes treat the row as a database row.
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						saveStatement = " insert into tblInvestmentCategory" +
										"   (ID," +
										"    Name)" +
										" values (?," +
										"?)";
						try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
							statement.setInt(1, ID);
							statement.setString(2, name);
							statement.executeUpdate();
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}

			//reset modified rows vector
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has a key and that ID is still in tblInvestmentCategory; a null
		 * key, as on rows from addRow, gives false without a query. It reuses the model's shared
		 * resultSet field.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				int ID = (Integer)getKeyValueAt(rowId, 0);
				try {
					String query = " select 0" +
								   " from   tblInvestmentCategory" +
								   " where  ID = ?";
					PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
					statement.setInt(1, ID);
					resultSet = statement.executeQuery();
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
					statement.close();
				} catch (SQLException ex) {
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
		 * Returns the total from countQuery, not the page size; the label shows it as the 'of'
		 * figure.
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
			if (columnNames[column] != null) return columnNames[column];
			else return "";
		}

		public Class getColumnClass(int column) {
			if (column == 0) return String.class;
			else return Object.class;
		}

		/**
		 * Every cell is editable; edits arrive through setValueAt.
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
		 * Marks the row modified once, however often it is edited, then stores the value and
		 * repaints the cell.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Changes a key without marking the row modified or firing an event, since keys are not
		 * displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * True when any row is waiting to be saved.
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
	
	/**
	 * Moves the viewport so the row's cell sits at its top-left corner.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = investmentCategoryTableScrollPane.getViewport();
		Rectangle rect = investmentCategoryTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Runs later on the event queue so editing starts after the pending events from the insert and
	 * selection change, then focuses the editor's component so typing goes into the field.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable(){
			public void run() {				
				investmentCategoryTable.editCellAt(row, column);
				investmentCategoryTable.requestFocus();
				((DefaultCellEditor)investmentCategoryTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Loads the first page with the current sort.
	 */
	public void init() {
		//execute any default queries
		find();
	}

	public void clearFilter() {
	}
	
	/**
	 * Empties the model and hides the navigation controls; the database is not touched.
	 */
	public void clear() {
		clearFilter();
		investmentCategoryModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	/**
	 * Shows a wait cursor on the frame, panel and header while the query runs; errors are caught,
	 * so the default cursors are restored even after a failure.
	 */
	public void find() {
		//set cursor
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		investmentCategoryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			//execute query
			investmentCategoryModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);			
		}
		// Reinstalls the column settings after the structure change from the load.
		setColumnSizes();
		setColumnCells();

		//if there are no results found then clear the table
		if (investmentCategoryModel.getRowCount() < 1) {
			investmentCategoryModel.clear();
			investmentCategoryModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else {
			// Otherwise the first row is selected, back is disabled because the load started at
			// record 1, and forward follows the end flag.
			investmentCategoryTable.addRowSelectionInterval(0, 0);
			investmentCategoryTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!investmentCategoryModel.getEndOfRecords());
		}
		
		//set cursor
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		investmentCategoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * A pending edit is committed first so it lands in its own row before indexes shift. The blank
	 * row goes just below the selected row, or at the top when nothing is selected, and column
	 * settings are reinstalled because addRow fires a full change.
	 */
	public void add() {
		//stop any editing
		if (investmentCategoryTable.isEditing()) {
			((DefaultCellEditor)investmentCategoryTable.getCellEditor()).stopCellEditing();
		}

		//add row to last placed selected
		int rowId = 0;
		if (investmentCategoryTable.getSelectedRowCount() > 0) {
			rowId = investmentCategoryTable.getSelectedRow();
			rowId++;
		}
		investmentCategoryModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// The full change cleared the selection, so the new row becomes the only selected one.
		investmentCategoryTable.addRowSelectionInterval(rowId, rowId);

        //scroll to added row and start editing
        scrollRowToVisible(rowId);
		editCell(rowId, 0);

	}

	/**
	 * Stopping the edit first moves the value in the editor into the model before the modified
	 * rows are written.
	 */
	public void save() throws Exception {
		//stop any editing
		if (investmentCategoryTable.isEditing()) {
			((DefaultCellEditor)investmentCategoryTable.getCellEditor()).stopCellEditing();
		}

		//save modified rows
		try {
			investmentCategoryModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Deletes each selected row; with none selected it throws 'No Row Selected'.
	 */
	public void delete() throws Exception {
		//stop any editing
		if (investmentCategoryTable.isEditing()) {
			((DefaultCellEditor)investmentCategoryTable.getCellEditor()).stopCellEditing();
		}
	
		//delete row(s) from last placed selected
		int rowId = 0;
		if (investmentCategoryTable.getSelectedRowCount() > 0) {
			rowId = investmentCategoryTable.getSelectedRow();
			int[] selectRows = investmentCategoryTable.getSelectedRows();
			// Walks the selected indexes from highest to lowest, since getSelectedRows is
			// ascending and removing a higher row leaves lower indexes valid; a refused or failed
			// delete stops the loop, and rows already deleted stay removed.
			for (int i = investmentCategoryTable.getSelectedRowCount()-1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					investmentCategoryModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
                // After each delete the row above it is selected, or row 0 when the top row went.
                if (investmentCategoryModel.getRowCount() > 0) {
					investmentCategoryTable.clearSelection();
					if (rowId == 0) investmentCategoryTable.addRowSelectionInterval(0, 0);
					else investmentCategoryTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
		}
		else {
			throw new Exception("No Row Selected");
		}
	}
	
	/**
	 * Reports whether the model holds rows not yet saved.
	 */
	public boolean modified() {
		return investmentCategoryModel.modified();
	}
}
