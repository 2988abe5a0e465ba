/*
 * Shows the customer group table as an editable one-column grid that loads at most 200 rows per
 * page. Back and forward buttons move between pages, and clicking the header reverses or resets
 * the sort. Added, edited and deleted rows are written to the database with SQL built from strings
 * and run on the shared Params.db_statement. The panel and its inner model share the paging state:
 * the model re-runs the query, skips rows to reach a page and updates the navigation label, while
 * the panel reapplies column settings and button states after each reload. Paging is allowed only
 * after Params.navigation.saveModifications() agrees.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class CustomerGroup extends JPanel {
	/**
	 * Holds the current page of names, their ID keys and the indices of unsaved rows; the table,
	 * the navigation handlers and the public actions all read and change it.
	 */
	private CustomerGroupModel customerGroupModel = new CustomerGroupModel();
	private JTable customerGroupTable = new JTable(customerGroupModel);
	
	private JScrollPane customerGroupTableScrollPane =
		new JScrollPane(customerGroupTable);
	
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model index of the sort column and its direction; the header click handler sets them and
	 * executeQuery builds them into the order by clause.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	//////////////////////////////////////////[CustomerGroup]
	CustomerGroup(){
		// Builds the table first, because the navigation panel's handlers and the layout below use
		// the table and its scroll pane.
		resultsTable();
		
		JPanel navigationPanel = setupNavigationPanel();
		
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		detailBox.add(customerGroupTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		add(workBox);
	}

	//////////////////////////////////////////[resultsTable]
	private void resultsTable() {
		
		// Asks the scroll pane for a 250 by 370 pixel view, which matches the 250 pixel width
		// given to the single column.
		customerGroupTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		
		setColumnSizes();
		setColumnCells();
		
		customerGroupTable.setShowHorizontalLines(false);

		JTableHeader th = customerGroupTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = 
					customerGroupTable.getColumnModel();
				// Maps the click's x position to a view column and then to a model column;
				// getColumnIndexAtX gives -1 when the click lands past the last column, and the
				// check below ignores that case.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column =
					customerGroupTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 &&
						column != -1) {
					// A second click on the current sort column flips asc to desc and back; a
					// click on another column starts at asc. With one column, each single click
					// simply toggles the direction.
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else{
						sortDirection = "asc";
					}
					sortColumn = column;
					
					// Reloads from the first page, so any paging position is lost when the sort
					// changes.
					find();	// requery list
				}
			}
		});
	}

	//////////////////////////////////////////[setupNavigationPanel]
	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		
		// Both buttons stay disabled until find() has loaded rows and knows whether more pages
		// exist.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try{
					navigateBack.setCursor(Cursor.getPredefinedCursor(
							Cursor.WAIT_CURSOR));
					// Returns without changing anything when already on the first page or when
					// pending edits are not saved; the button states below are then recomputed
					// from the unchanged counters.
					customerGroupModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model fires a change with a null event, which JTable treats as a
					// structure change that rebuilds its columns and clears the selection, so the
					// width, renderer and editor are set again and row 0 is reselected.
					setColumnSizes();
					setColumnCells();
					customerGroupTable.addRowSelectionInterval(0, 0);
					customerGroupTable.requestFocus();
					// The model sets the first row back to 1 only when the first page is loaded,
					// so back is enabled on every later page; forward follows the end-of-records
					// flag set while loading.
					if (customerGroupModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (customerGroupModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e){
					JOptionPane.showMessageDialog(Params.frame, 
							e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try{
					navigateForward.setCursor(Cursor.getPredefinedCursor(
							Cursor.WAIT_CURSOR));
					// Skips the rows already shown and loads the next page; it does nothing when
					// the last page is already showing.
					customerGroupModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					customerGroupTable.addRowSelectionInterval(0, 0);
					customerGroupTable.requestFocus();
					if (customerGroupModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (customerGroupModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e){
					JOptionPane.showMessageDialog(Params.frame, 
							e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);
		
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		
		JPanel navPanel = new JPanel();
		// Two equal columns: the record label sits on the left half and the buttons are pushed to
		// the right half.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}

	//////////////////////////////////////////[setColumnSizes]
	private void setColumnSizes() {
		TableColumn column = null;
		
		// Only column 0 exists, so this is the whole sizing step; it must be rerun after every
		// full model change because the table rebuilds its columns.
		column = customerGroupTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}
	
	//////////////////////////////////////////[setColumnCells]
	private void setColumnCells() {
		// Changes the header's shared default renderer, so the tooltip and centring apply to every
		// header cell of this table.
		TableCellRenderer headerRenderer =
			customerGroupTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).
					setToolTipText("Customer Groups");
			((DefaultTableCellRenderer)headerRenderer).
					setHorizontalAlignment(JLabel.CENTER);
		}
		
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer group");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		customerGroupTable.getColumnModel().getColumn(0).
												setCellRenderer(renderer);
		
		// Each call creates a new renderer, editor and text field for column 0, replacing those
		// lost when the columns were rebuilt.
		TextField customerGroup = new TextField();
		CellEditor editor = new CellEditor(customerGroup);
		// Editing starts on a single click instead of the default double click.
		editor.setClickCountToStart(1);
				
		customerGroupTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}
	
	//////////////////////////////////////////[scrollRowToVisible]
	private void scrollRowToVisible(int row) {
		JViewport viewport = customerGroupTableScrollPane.getViewport();
		Rectangle rect = customerGroupTable.getCellRect(row, 0, true);
		// Places the row's top-left corner at the top of the viewport, even when the row was
		// already visible.
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	//////////////////////////////////////////[editCell]
	private void editCell(final int row, final int column) {
		// Deferred to the event queue so editing starts after the table has handled the insert
		// that added the row.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
					customerGroupTable.editCellAt(row, column);
					customerGroupTable.requestFocus();
					((DefaultCellEditor)customerGroupTable.getCellEditor(
							row, column)).
							getComponent().requestFocus();
			}
		});
	}

	//////////////////////////////////////////[CustomerGroupModel]
	class CustomerGroupModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		/**
		 * One visible column; rows and keys each hold one element per row, at index 0.
		 */
		String[] columnNames = {
				"Customer Group"
		}; 
		/**
		 * Rows and keys are parallel lists: the same index holds a row's name and its database ID,
		 * and new unsaved rows hold a null ID.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>(); 
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); 
		/**
		 * Indices into rows of entries that save() must write; each index is recorded at most once
		 * and is shifted whenever a row is inserted or removed above it.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * One-based numbers of the first and last database rows on this page; lastRecordSetRow
		 * also counts how many rows to skip to reach the next page.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		/**
		 * Rows on the current page, as opposed to numRecordSetRows, which is the page size of 200.
		 */
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;
		
		//////////////////////////////////////////[CustomerGroupModel]
		public CustomerGroupModel() {
			// nothing needed
		}
		
		//////////////////////////////////////////[executeQuery]
		public void executeQuery() throws Exception {
			String whereClause = null;
	
			query = " select ID, "
				  + "       Name "
				  + "from   tblCustomerGroup";
			
			countQuery = " select count(*) "
				  + "from   tblCustomerGroup";
			
					
			// Column 0 is the only sortable column; any other sortColumn leaves the query
			// unsorted.
			if (sortColumn == 0) {
				query += " order by Name " + sortDirection;
			}
			
			// A failed count is only reported, so the page still loads, and numRecords keeps its
			// earlier value.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, 
						ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting lastRecordSetRow to 0 makes nextRecordSet skip no rows, so the first page
			// is loaded.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}
		
    	//////////////////////////////////////////[getNumRecords]
    	public void getNumRecords() throws Exception {
    		try {
    	    	// All queries share one Statement, and a Statement keeps only one ResultSet open,
    	    	// so each result is read and closed before the next query runs.
    	    	resultSet = Params.db_statement.executeQuery(countQuery);
    	    	if (resultSet.next())
    	    		numRecords = resultSet.getInt(1);
    	    	resultSet.close();
    		}
    		catch(SQLException ex){
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
						"Database error code:" + ex.getErrorCode());
    		}
    	}

		//////////////////////////////////////////[nextRecordSet]
		public void nextRecordSet() throws Exception {
			// Both guards leave rows, keys and counters unchanged, so the page and its label stay
			// as they were.
			if (endOfRecords)
				return;
			
			if (!Params.navigation.saveModifications())
				return;

			// Unsaved edits on the old page are dropped here; saveModifications has just had the
			// chance to write them.
			rows = new Vector<Vector<Object>>(); 
			keys = new Vector<Vector<Object>>(); 
			modifiedRows = new Vector<Integer>();

			try {
				// The full query runs again for each page; the page is reached by skipping rows
				// instead of by a database offset.
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
						"Database error code:" + ex.getErrorCode());
			}
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				// Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them: after
				// showing rows 1 to 200, it skips 200, so firstRecordSetRow becomes 201 and
				// loading then pushes lastRecordSetRow to 400.
				while (firstRecordSetRow <= lastRecordSetRow) {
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
		
		//////////////////////////////////////////[previousRecordSet]
		public void previousRecordSet() throws Exception {
			// The first page has no page before it; the back button is also disabled there.
			if (firstRecordSetRow == 1)
				return;
			
			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>(); 
			keys = new Vector<Vector<Object>>(); 
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
						"Database error code:" + ex.getErrorCode());
			}
			// Moving back clears the end flag, because the page being left lies after the page
			// being loaded.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// The number of rows to skip removes both the current page and one full page from
				// the last row number. For example, showing 401 to 450 gives 450 - (50 + 200) =
				// 200 skipped rows, so the page becomes 201 to 400; showing 201 to 400 gives 0, so
				// it becomes 1 to 200.
				while (firstRecordSetRow <= (lastRecordSetRow -
						(numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Rewinds lastRecordSetRow to the row just before the page, so that
				// loadRecordSet's increments end at the page's true last row.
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

		//////////////////////////////////////////[loadRecordSet]
		private void loadRecordSet() throws Exception {
			
			// lastRecordSetRow is not reset here; it is increased once for each row read,
			// continuing from the row count that was skipped.
			numCurrentSetRows = 0;
			for (int row=0; row < numRecordSetRows; row++) {
				// endOfRecords is set when a fetch runs short, or below when a full page has no
				// further row.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				
				long ID = resultSet.getLong(1);
				
				String name = resultSet.getString(2);
				// Names are trimmed for display; a null name stays null.
				if (name != null) name = name.trim();
				
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, one more row is read to see whether another page exists; the
			// extra row is not stored, and the result set is closed by the caller.
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;
			try {
				// A null event makes the table rebuild its columns and clear its selection; the
				// callers reapply the column settings and reselect row 0.
				fireTableChanged(null);
			} catch (Exception e) {
				// do nothing
			}
			// The bracketed total is numRecords from the count query, not the page size.
			navigateLabel.setText(
					"Records " + getFirstRecordSetRow() + 
					" to " + getLastRecordSetRow() +
					" [of " + getNumRecordSetRows() + "]");
		}
		
		//////////////////////////////////////////[clear]
		public void clear() {

			// Only the in-memory page is cleared; the paging counters and the label text are left
			// as they are.
			rows = new Vector<Vector<Object>>(); 
			keys = new Vector<Vector<Object>>(); 
			modifiedRows = new Vector<Integer>();
				
			try {
				fireTableChanged(null);
			} catch (Exception e) {
				// do nothing
			}
		}

		//////////////////////////////////////////[addRow]
		public void addRow(int rowId) {
			// adjust rows in the table model
			for (int i=0; i < modifiedRows.size(); i++) {
				// Indices at or after the insert point move down one place so they keep pointing
				// at the same rows once the new row is inserted.
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}
        	
			// The new row has a null name and a null key; the null key makes checkDBRow report
			// false, so save() inserts it.
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			
			// add to list of updated rows
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
			
			try {
				fireTableChanged(null);
			} catch (Exception e) {
				// do nothing
			}
		}

		//////////////////////////////////////////[deleteRow]
		public void deleteRow(int rowId) throws Exception {
			
			try {
				// Rows that were never saved skip the database work and are only removed from the
				// model below.
				if (checkDBRow(rowId) == true) {
					long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
					String name = (String)getValueAt(rowId, 0);
					if (name != null) name = name.trim();

					boolean assigned = false;
					
					// Uses the table and column names as they stand to look for references to this
					// group; any returned row blocks the delete with a message naming the group.
					String query =  " select 0 "
								  + "from   tblCustomerGroups "
								  + "where  CustomerGroupID = " + ID;
					
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
				    	if (resultSet.next())
				    		assigned = true;
				    	resultSet.close();
					}
					catch(SQLException ex){
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
								"Database error code:" + ex.getErrorCode());
					}
				    	
					if (assigned == true)
						throw new Exception("Customer group '" +
								name + "' has been assigned to one or more customer(s)");
					
					// The counters drop only after the delete succeeds, so the label and the skip
					// counts on later pages match the smaller table.
					String delete =  " delete from tblCustomerGroup "
								   + "where  ID = " + ID;
	
					try {
						Params.db_statement.executeUpdate(delete);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					}
					catch(SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
								"Database error code:" + ex.getErrorCode());
					}
				}
			}
			catch(Exception e){
				throw e;
			}
			
			// remove from updated rows
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			// adjust rows in the table model
			for (int i=0; i < modifiedRows.size(); i++) {
				// The Integer object passed to remove above removes the matching value, not the
				// element at that index; then indices past the deleted row move up one place.
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}
			
			// remove from table
			rows.removeElementAt(rowId);
			// The name and key lists shrink together so that they stay aligned by index.
			keys.removeElementAt(rowId);
			// Reports a deletion of just this row, so the table keeps its columns and only adjusts
			// its rows and selection.
			fireTableRowsDeleted(rowId,rowId);
		}

		//////////////////////////////////////////[save]
		public void save() throws Exception {
			
			String saveStatement = "";
			
			// Rows are written in the order they were modified; an empty or null name stops the
			// loop with an exception.
			for (int row=0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();

				// Rows handled before the failing one are already written, and the list is kept,
				// so the next save writes them again as updates because their IDs are now set.
				if ((String)getValueAt(rowId, 0) == null ||
						((String)getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Please enter a customer group");
				}
				
				String name = (String)getValueAt(rowId, 0);
				// The trimmed name is passed through StringManager.SQLStringFormat and wrapped in
				// single quotes before it goes into the SQL text.
				if (name != null) name =
					"'" + StringManager.SQLStringFormat(name.trim()) + "'";

				long ID = 0;
				
				try {
					// A row whose key exists in the table is updated; a row with no key, or with a
					// key no longer in the table, gets a new ID and is inserted.
					if (checkDBRow(rowId) == true) {
						ID = ((Long)getKeyValueAt(rowId,0)).longValue();

						saveStatement =
								  " update tblCustomerGroup "
								+ "set    Name = " + name + " "
								+ "where	 ID = " + ID;
								
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch(SQLException ex){
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
									"Database error code:" + ex.getErrorCode());
						}
					}
					else {
						try {
							ID = IDGenerator.getID("tblCustomerGroup", "ID");
							// The new ID is stored in the key list before the insert runs, so a
							// later save of this row finds it and updates it.
							setKeyValueAt(new Long(ID), rowId, 0);
						}
						catch(Exception e) {
							throw e;
						}
							
						saveStatement =
								  " insert into tblCustomerGroup"
								+ "   (ID,    Name) "
								+ "values"
								+ " (" + ID + "," + name + ")";
									  
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch(SQLException ex){
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
									"Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch(Exception e){
					throw e;
				}
			}
			// Cleared only after every modified row was written without error.
			modifiedRows = new Vector<Integer>();
		}
	    	
	    //////////////////////////////////////////[checkDBRow]
		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;
			
			// A null key marks a row that was added in the panel and never saved.
			if (getKeyValueAt(rowId,0) != null) {
				long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
				
				try {
					String query =  " select 0 "
								  + "from   tblCustomerGroup "
								  + "where  ID = " + ID;

					// This assigns the shared resultSet field, so it must not run while a page is
					// being read from that field.
					resultSet = Params.db_statement.executeQuery(query);
			    	if (resultSet.next())
			    		DBrecord = true;
			    	resultSet.close();
				}
				catch(SQLException ex){
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
							"Database error code:" + ex.getErrorCode());
				}
			}
			return (DBrecord);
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
		 * Returns the total count from the count query, which the label shows as the total number
		 * of records.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}
		public boolean getEndOfRecords() {
			return endOfRecords;
		}
		
		/////////////////////////////////////////[getColumnCount]
		public int getColumnCount() {
			return columnNames.length;
		}
	
		/////////////////////////////////////////[getRowCount]
		public int getRowCount() {
			return rows.size();
		}
	
		/////////////////////////////////////////[getColumnName]
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}
		
	    //////////////////////////////////////////[getColumnClass]
	    public Class getColumnClass(int column) {
	    	if (column == 0)
	    		return String.class;
			return Object.class;
		}

	    //////////////////////////////////////////[isCellEditable]
		public boolean isCellEditable(int row, int column){
	   		// Every cell is editable, so a click on any name opens the editor.
	   		return true;
	    }
	 
	    /////////////////////////////////////////[getValueAt]
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/////////////////////////////////////////[getKeyValueAt]
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/////////////////////////////////////////[setValueAt]
		public void setValueAt(Object value, int row, int column) {
			// add to list of updated rows
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			// Changes only the in-memory row; the database is written when save() runs.
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);  
			fireTableCellUpdated(row, column);
		}

		/////////////////////////////////////////[setKeyValueAt]
		public void setKeyValueAt(Object value, int row, int column) {
			// Changes the key only, with no table event and no entry in modifiedRows, because keys
			// are not shown.
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);  
		}

		/////////////////////////////////////////[modified]
		public boolean modified() {
			// True while any row is waiting to be saved.
			if (modifiedRows.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}	
	}

	//////////////////////////////////////////[init]
	public void init(){
		// Loads the first page with the current sort, which is ascending by name when nothing has
		// been clicked.
		find();
	}

	//////////////////////////////////////////[clear]
	public void clear(){
		// Hides the navigation controls so that an empty table shows no stale page label.
		customerGroupModel.clear();
		setColumnSizes();
		setColumnCells();
		
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	//////////////////////////////////////////[find]
	public void find(){
		// display the hour glass
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor is set on the frame, the panel and the header, and each is restored at
		// the end of find().
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		customerGroupTable.getTableHeader().
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// A failed query is shown in a dialog, and the code below then works with whatever rows
		// the model holds.
		try {
			// query the list
			customerGroupModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, 
					e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();
		
		// With no rows, the navigation controls are hidden and a status message is shown in place
		// of the table contents.
		if (customerGroupModel.getRowCount() < 1) {
			customerGroupModel.clear();
			customerGroupModel.clear();
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			// display no records found message
			Params.navigation.setStatus("No matching entries found");
		}
		else {
			// Selecting row 0 gives add() an insert point and delete() a target straight after a
			// search.
			customerGroupTable.addRowSelectionInterval(0, 0);
			customerGroupTable.requestFocus();
			
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			
			// A new search always starts on page one, so back is disabled; forward is enabled only
			// when loading found more rows.
			navigateBack.setEnabled(false);
			if (!customerGroupModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		// turn off the hour glass
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		customerGroupTable.getTableHeader().
									setCursor(Cursor.getDefaultCursor());
	}

	//////////////////////////////////////////[add]
	public void add(){
		// stop any current cell edits
		if (customerGroupTable.isEditing()) {
			((DefaultCellEditor)customerGroupTable.getCellEditor()).
					stopCellEditing();
		}
		
		// A new row goes just below the selected row, or at the top when nothing is selected; for
		// example, with row 3 selected the new row becomes row 4.
		int rowId = 0;
		if (customerGroupTable.getSelectedRowCount() > 0) {
			rowId = customerGroupTable.getSelectedRow();
			rowId++;
		}
		// Editing was stopped first so the edited text reached its row before addRow shifted the
		// row indices.
		customerGroupModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		// Adds to the current selection instead of replacing it, so rows selected earlier stay
		// selected.
		customerGroupTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);	// automatically jump into the first editable column
	}

	//////////////////////////////////////////[save]
	public void save() throws Exception {
		
		// stop any current cell edits
		if (customerGroupTable.isEditing()) {
			((DefaultCellEditor)customerGroupTable.getCellEditor()).
					stopCellEditing();
		}

		// Editing was stopped first so that text still in the editor is stored in the model and
		// saved.
		try {
			customerGroupModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
		
	//////////////////////////////////////////[delete]
	public void delete() throws Exception {	
		// stop any current cell edits
		if (customerGroupTable.isEditing()) {
			((DefaultCellEditor)customerGroupTable.getCellEditor()).
					stopCellEditing();
		}
		// Rows are deleted from the last selected to the first, so removing one row does not shift
		// the indices of the rows still to be deleted.
		int rowId = 0; 
		
		if (customerGroupTable.getSelectedRowCount() > 0) {
			rowId = customerGroupTable.getSelectedRow();
			// Get all of the selected rows
			int[] selectRows = customerGroupTable.getSelectedRows(); 
			// The loop runs on the selected row count read at the start; the selection changes
			// inside the loop, but the array was taken before it started.
			for(int i=(customerGroupTable.getSelectedRowCount()-1); i>=0; i--){
			    rowId = selectRows[i];
				try {
					customerGroupModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
				// After each removal the selection moves to the row just above the deleted one, or
				// to row 0; if a delete fails, rows already deleted stay deleted.
				if (customerGroupModel.getRowCount() > 0) {
					customerGroupTable.clearSelection();
					if (rowId == 0)
						customerGroupTable.addRowSelectionInterval(0, 0);
					else
						customerGroupTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}
		
	//////////////////////////////////////////[modified]
	public boolean modified() {
		// Lets callers such as the navigation code ask whether unsaved rows exist before leaving
		// this panel.
		return customerGroupModel.modified();
	}

}
