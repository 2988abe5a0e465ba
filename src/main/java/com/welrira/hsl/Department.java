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
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class Department extends JPanel {
	private DepartmentModel departmentModel = new DepartmentModel();
	private JTable departmentTable = new JTable( departmentModel );
	private JScrollPane departmentTableScrollPane = new JScrollPane( departmentTable );
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	private int sortColumn = 0;
	private String sortDirection = "asc";

	Department() {
		resultsTable();
		
		// navigation controls
		JPanel navigationPanel = setupNavigationPanel();

		// layout the panel
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		detailBox.add(departmentTableScrollPane);
		
		navigationBox.add(navigationPanel);
		
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		add(workBox);
		
	} // end Department()

	// setup the table
	private void resultsTable() {
		departmentTable.setPreferredScrollableViewportSize(new Dimension( 250, 370));
		setColumnSizes();
		setColumnCells();
		departmentTable.setShowHorizontalLines(false);
		
		// column headers, clicking a header sorts by that column and toggles the direction
		JTableHeader th = departmentTable.getTableHeader();
		// A single click on a header sorts by that column. Clicking the same column again switches
		// between asc and desc, and a different column starts at asc.
		th.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e) {
				TableColumnModel columnModel = departmentTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = departmentTable.convertColumnIndexToModel(viewColumn);

				// getColumnIndexAtX returns -1 when the click lands beyond the last column, so
				// such clicks are ignored.
				if( e.getClickCount() == 1 && column != -1) {
					if( column == sortColumn ) {
						if( sortDirection.equals("asc") )
							sortDirection = "desc";
						else sortDirection = "asc";
					} else sortDirection = "asc"; 				
					
					sortColumn = column;
					// find reruns the query from the first page with the new order.
					find();
				} // end if( e.getClickCount() == 1 && column != -1 )
			} // end mouseClicked( MouseEvent e)
		}); // end th.addMouseListener( new MouseAdapter()
		
	} // end resultsTable()
	
	// set up navigation panel
	private JPanel setupNavigationPanel() {
		navigateBack = new JButton( Images.backIcon );
		navigateForward = new JButton( Images.forwardIcon );
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize( new Dimension(22, 22) );
		navigateForward.setPreferredSize( new Dimension(22, 22) );
		
		// Both buttons start disabled, and find enables them once records have loaded.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		
		// set record information text
		navigateLabel.setFont( navigateLabel.getFont().deriveFont(Font.PLAIN) );
		navigateLabel.setForeground( Color.black );

		// navigate back button
		navigateBack.addActionListener( new ActionListener() { 
			public void actionPerformed(ActionEvent ae) {	
				try {
					navigateBack.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );									
					departmentModel.previousRecordSet();
					navigateBack.setCursor( Cursor.getDefaultCursor() );									
					setColumnSizes();
					setColumnCells();
					// Selecting row 0 assumes the new page has at least one row.
					departmentTable.addRowSelectionInterval(0, 0);
					departmentTable.requestFocus();
					// The back button is enabled only when the page does not start at row 1. The
					// forward button is enabled only until the end of the result set has been
					// reached.
					if( departmentModel.getFirstRecordSetRow() == 1 )
						navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);	
					if( departmentModel.getEndOfRecords() )
						navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
					
				} catch (Exception e) {
					JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
				} // end try/catch

			} // end actionPerformed(ActionEvent ae)
		}); // end navigateBack

		// navigate forward button
		navigateForward.addActionListener( new ActionListener() { 
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );									
					departmentModel.nextRecordSet();
					navigateForward.setCursor( Cursor.getDefaultCursor() );								
					setColumnSizes();
					setColumnCells();
					departmentTable.addRowSelectionInterval(0, 0);
					departmentTable.requestFocus();
					if( departmentModel.getFirstRecordSetRow() == 1 )
						navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);	
					if( departmentModel.getEndOfRecords() )
						navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
					
				} catch (Exception e) {
					JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
				} // end try/catch
			} // end actionPerformed(ActionEvent ae)
		}); // end navigateForward

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout( new FlowLayout(FlowLayout.LEFT, 0, 0) );
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout( new FlowLayout(FlowLayout.RIGHT, 0, 0) );
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		
		JPanel navPanel = new JPanel();
		// Two equal columns put the record label on the left and the buttons on the right.
		navPanel.setLayout( new GridLayout(0, 2, 0, 0) );
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	} // end setupNavigationPanel()

	// set column sizes
	private void setColumnSizes() {
		TableColumn column = null;
		
		column = departmentTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);

	} // end setColumnSizes()
	
	// set column cell renderer and editor
	private void setColumnCells() {
		//
		// column 0
		//
		TableCellRenderer headerRenderer = departmentTable.getTableHeader().getDefaultRenderer();
		// The header renderer is shared by the whole table, so it is changed only when it is the
		// default renderer type.
		if( headerRenderer instanceof DefaultTableCellRenderer ) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Departments");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		} // end if( headerRenderer instanceof DefaultTableCellRenderer )

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Department");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		departmentTable.getColumnModel().getColumn(0).setCellRenderer( renderer );

		// formatted text field used as the cell editor
		TextField department = new TextField();
		CellEditor editor = new CellEditor(department);
		editor.setClickCountToStart(1);
		departmentTable.getColumnModel().getColumn(0).setCellEditor( editor );
		
	} // end setColumnCells()
	
	// scroll row to visible
	private void scrollRowToVisible(int row) {
		JViewport viewport = departmentTableScrollPane.getViewport();
		Rectangle rect = departmentTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	} // end scrollRowToVisible(int row)
	
	// edit cell
 	private void editCell(final int row, final int column) {
 		// Editing is deferred to the event queue so that it starts after the current event, such
 		// as the insert that triggered it, has been handled.
 		EventQueue.invokeLater(new Runnable() {
		    public void run() {
  				departmentTable.editCellAt(row, column);
				departmentTable.requestFocus();
				((DefaultCellEditor) departmentTable.getCellEditor(row, column)).getComponent().requestFocus();
		    } // end run() 
		}); // end invokeLater(new Runnable()
	} // end editCell(final int row, final int column)

	/************************
 	*PUBLIC METHODS FOR INTERACTING
 	* WITH REST OF PROGRAM
 	************************/ 
	
	// init table
	public void init() {
		find();
	} // end init()

	// return table to original state before record(s) located were displayed
	public void clear() {
		departmentModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		
		navigateLabel.setVisible(false);		
	}
	
	// query the database
	public void find() {
		// denote that this process may take some time
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		departmentTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			// If the query fails, the error is shown and the table is refreshed with whatever the
			// model holds.
			departmentModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		} // end try/catch
		
		setColumnSizes();
		setColumnCells();

		// check for no entries
		if( departmentModel.getRowCount() < 1 ) {
			departmentModel.clear();
			departmentModel.clear();
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			
			navigateLabel.setVisible(false);
		
			Params.navigation.setStatus("No matching entries found");

		} else { // records fetched, select first row and move focus to displayer
			// select first row and move focus to displayer
			departmentTable.addRowSelectionInterval(0, 0);
			departmentTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
				
			navigateLabel.setVisible(true);

			// The first page never has a previous page. Forward is enabled only when more rows
			// remain.
			navigateBack.setEnabled(false);
			if( ! departmentModel.getEndOfRecords() )
				navigateForward.setEnabled(true);			
		} // end if( departmentModel.getRowCount() < 1 )

		// return cursors to normal before return
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		departmentTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	} // end find()

	// add new row to table
	public void add() {
		// finish editing any edited cell values, so as not to lose entered value on failed navigation
		if( departmentTable.isEditing() )
			((DefaultCellEditor)departmentTable.getCellEditor()).stopCellEditing();

		// With nothing selected, the new row goes at the top. Otherwise it goes just below the
		// selected row.
		int rowId = 0;
		if( departmentTable.getSelectedRowCount() > 0 ) {
			rowId = departmentTable.getSelectedRow();
			rowId++; // step to row to be added
		}

		departmentModel.addRow(rowId);
		
		setColumnSizes();
		setColumnCells();
		
		departmentTable.addRowSelectionInterval(rowId, rowId);	
		scrollRowToVisible(rowId);	
		// The new row opens for editing straight away in its only column.
		editCell(rowId, 0);
	} // end add()
	
	// save to database
	public void save() throws Exception {
		// finish editing any edited cell values, so as not to lose entered value on failed navigation
		if( departmentTable.isEditing() )
			((DefaultCellEditor)departmentTable.getCellEditor()).stopCellEditing();

		try {
			departmentModel.save();
		} catch (Exception e) {
			// Failures reach the caller and the column setup below is skipped.
			throw e; // throw exception up to navigation panel
		} // end try / catch

		setColumnSizes();
		setColumnCells();
	} // end save()

	// delete records from database and remove rows from table
	public void delete() throws Exception {
		// finish editing any edited cell values, so as not to lose entered value on failed delete
		if( departmentTable.isEditing() )
			((DefaultCellEditor)departmentTable.getCellEditor()).stopCellEditing();

		int rowId = 0;
		if( departmentTable.getSelectedRowCount() > 0 ) {
			rowId = departmentTable.getSelectedRow();
			int[] selectRows = departmentTable.getSelectedRows();

			// Selected rows are deleted from the last to the first so that earlier indexes stay
			// valid while rows are removed.
			for(int i = departmentTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					departmentModel.deleteRow(rowId);
				} catch (Exception e) {
					// A failed delete stops the loop. Rows deleted before it stay deleted.
					throw e;
				} // end try/ catch
				// After each delete the selection moves to the row above, or to row 0. This keeps
				// a selection while rows remain.
				if( departmentModel.getRowCount() > 0 ) {
					departmentTable.clearSelection();
					if( rowId == 0 )
						departmentTable.addRowSelectionInterval(0, 0);
					else departmentTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				} // end if( departmentModel.getRowCount() > 0 ) {
			} // end for(int i = departmentTable.getSelectedRowCount() - 1; i >=0; i--)
		} else throw new Exception("No Row Selected"); // end if( departmentTable.getSelectedRowCount() > 0 ) 
	} // end delete()

	// check if department info table has been modified
	public boolean modified() {
		return departmentModel.modified();
	} // end modified()
	
	/************************
 	*INNER CLASS OF TABLEMODEL
	* TO PROVIDE THE DATA FOR THE TABLE VIEW
 	************************/
	class DepartmentModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = { "Department" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>(); // track modified rows
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size, which sets how many rows each fetch loads at most.
		 */
		int numRecordSetRows = 200; // number of records shown per page

		public DepartmentModel() { }

		// execute the SQL query
		public void executeQuery() throws Exception {
			// set the query
			query =
				" select ID," +
				"        Name " +
				"from   tblDepartment";
				
			countQuery =
				" select count(*) " + 
				"from   tblDepartment";
				
			
			// set sort order
			if( sortColumn == 0 )
				query = query + " order by Name " + sortDirection;
			
			// get number of records with a separate count query
			try {
				// If the count fails, only a message is shown and loading goes on, leaving the
				// total unchanged.
				getNumRecords();
			} catch (Exception ex) {
    			JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
			} // end try/catch

			// Reset the paging counters so that nextRecordSet starts from row 1. Without this
			// reset a new sort or search would carry on from the old page.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			} // end try/catch
		} // end executeQuery()

		// get number of records for setting the record information message
		public void getNumRecords() throws Exception {		
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				// numRecords is left unchanged when the count returns no row.
				if( resultSet.next() )
					numRecords = resultSet.getInt(1);
				resultSet.close();
			} catch(SQLException ex) {
				throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
			} // end try/catch
		} // end getNumRecords()
	
		// get next groups of records
		public void nextRecordSet() throws Exception {
			if( endOfRecords )
				return;

			// save pending modifications before moving to another set
			if( ! Params.navigation.saveModifications() )
				return;
			
			// reset rows before next records are fetched
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// resultSet
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch(SQLException ex) {
				throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
			} // end try/catch

			// set the resultSet cursor to start on
			if( lastRecordSetRow > 0 ) {
				firstRecordSetRow = 1;
				while( firstRecordSetRow <= lastRecordSetRow ) {				
					resultSet.next();
					firstRecordSetRow++;
				} // end while( firstRecordSetRow <= lastRecordSetRow )
			} // end if( lastRecordSetRow > 0 )

			// go get the records
			try {
				loadRecordSet();				
			} catch (Exception e) {
				throw e;
			} // end try / catch

			resultSet.close();
		} // end nextRecordSet()

		// get previous groups of records
		public void previousRecordSet() throws Exception {
			// On the first page there is nothing earlier to load, so the method returns without
			// querying.
			if( firstRecordSetRow == 1 )
				return;

			// save pending modifications before moving to another set
			if( ! Params.navigation.saveModifications() )  
				return;
			
			// reset rows before next records are fetched
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			// resultSet
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch(SQLException ex) {
				throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
			} // end try/catch

			// set the resultSet cursor to start on
			if( firstRecordSetRow > 1 ) {
				// Going back always leaves pages after this one, so the end flag is cleared.
				endOfRecords = false; // reset for when on last set and go to previous set, as the navigateForward button is disabled
				firstRecordSetRow = 1;
				// Step back one page by re-skipping rows from the start of the result. The cursor
				// ends after the page before the current one, which is lastRecordSetRow minus this
				// page's rows minus one full page. For example, with 200 rows per page and the
				// current page at rows 401 to 600, 600 - (200 + 200) = 200 rows are skipped and
				// rows 201 to 400 load next.
				while( firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) ) {				
					resultSet.next();
					firstRecordSetRow++;
				} // end while( firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) )
				// Pull lastRecordSetRow back to the end of the skipped rows so that loadRecordSet,
				// which adds one per loaded row, leaves it at the last row of the page just shown.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			} // end if( firstRecordSetRow > 1 )

			// go get the records
			try {
				loadRecordSet();				
			} catch (Exception e) {
				throw e;
			} // end try / catch

			resultSet.close();
		} // end previousRecordSet()

		// load record set
		private void loadRecordSet() throws Exception {
			// numCurrentSetRows counts only the rows loaded for this page, and previousRecordSet
			// needs it to work out how far to rewind. It can be less than numRecordSetRows on the
			// last page.
			numCurrentSetRows = 0;
			// check if result set is at end
			for(int row = 0; row < numRecordSetRows; row++) {
				// endOfRecords is set when next() fails. A page that fills up is checked for a
				// following row after the loop.
				if( ! resultSet.next() ) {
					endOfRecords = true; // at the end
					break; // end of result set reached
				} // end if( ! resultSet.next() )
	
				int ID = resultSet.getInt(1);
				// A trimmed name is stored, or null when the column is null.
				String name =  resultSet.getString(2);
				if( name != null )
					name = name.trim();
				
				// add row to table
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);
	
				numCurrentSetRows++;
				lastRecordSetRow++;				
				
			} // end for(int row = 0; row < numRecordSetRows; row++)

			// a full page that ends on the last row also marks the end
			if( ! endOfRecords && ! resultSet.next() )
				endOfRecords = true;

			try {
				// null is passed as the event and any exception from the listeners is ignored.
				fireTableChanged(null); // notify everyone that we have a new table.
			} catch (Exception e) {
			} // end try / catch

			// The "of" total is numRecords from the count query, not the size of this page.
			Department.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		} // end loadRecordSet()

		// clear the model, so when the find button is pressed and no records are to be displayed, or new records are to be displayed and in the process of fetching
		// them an exception occurs, the model will be empty instead of possibly having corrupt data, or the records from the last executed find
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null); // notify everyone that we have a new table.
			} catch (Exception e) {
			} //end try/catch
		} // end clear()
		
		// add a new row to the model
		public void addRow(int rowId) {
			// Row indexes at or after the insert point move down by one so that they still match
			// their rows once the new row is inserted.
			for(int i = 0; i < modifiedRows.size(); i++) { 
				// shift modified row indexes at or after the inserted row
				int row = (modifiedRows.elementAt(i)).intValue();
				if( row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			} // end  for(int i = 0; i < modifiedRows.size(); i++)

			// add new row
			Vector<Object> newRow = new Vector<Object>();
			// A null key marks the row as not yet in the database. checkDBRow then returns false
			// and save inserts the row instead of updating it.
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// add to modified rows
			if( (modifiedRows.indexOf(new Integer(rowId))) < 0 )
				modifiedRows.addElement(new Integer(rowId));

			try {
				fireTableChanged(null); // notify everyone that we have a new table.
			} catch (Exception e) {
			} // end try/ catch

		} // end addRow(int rowId)

		// delete a row from the model
		public void deleteRow(int rowId) throws Exception {
			// delete from database
			try {
				// Only rows whose key is found in tblDepartment touch the database. An unsaved new
				// row is just removed from the model.
				if( checkDBRow(rowId) ) {
					int ID = ((Integer) (getKeyValueAt(rowId, 0))).intValue();
					String name = (String) getValueAt(rowId, 0);
					if( name != null )
						name = name.trim();

					// check if department is assigned to any office PO's
					boolean assigned = false;
					// A department referenced by any office purchase order is not deleted. An
					// exception carrying the department name is thrown and the row stays in the
					// model.
					String query =
						" select 0 " +
						"from   tblOfficePO " +
						"where  DepartmentID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);  
						if( resultSet.next() )
							assigned = true;
						resultSet.close();
					} catch(SQLException ex) {
						throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
					} // end try/catch
					
					if( assigned )
						throw ( new Exception("Department '" + name + "' has been assigned to one or more office purchase order(s)") );

					// just delete
					String delete =
						" delete from tblDepartment " +
						"where  ID = " + ID;
					try {
						Params.db_statement.executeUpdate(delete);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch(SQLException ex) {
						throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
					} // end try/catch
				} // end if( checkDBRow(rowId) )
			} catch(Exception e) {
				throw e;
			} // end try / catch

			// delete from modified rows
			if( (modifiedRows.indexOf(new Integer(rowId))) >= 0 )
				modifiedRows.remove(new Integer(rowId));
			// modified rows that are higher than the current row should now be correctly numbered by subtracting one
			for(int i = 0; i < modifiedRows.size(); i++) {
				int row = (modifiedRows.elementAt(i)).intValue();
				if( row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			} // end  for(int i = 0; i < modifiedRows.size(); i++)

			// delete from model
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId,rowId);

		} // end deleteRow(int rowId)

		// save modified rows to database
		public void save() throws Exception {
			String saveStatement = "";

			for(int row = 0; row < modifiedRows.size(); row++) {
				int rowId = (modifiedRows.elementAt(row)).intValue();

				// An empty or null name stops the save at that row. Rows already written earlier
				// in the loop stay saved, and modifiedRows is not reset.
				if( (String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("") )
					throw ( new Exception("Please enter a department") );

				String name = (String) getValueAt(rowId, 0);
				if( name != null )
					name = name.trim();
					
				// should the modified rows statement be update or insert
				int ID = 0;
				try {
					// update - if modified row has a primary key assigned when loaded from database table
					if( checkDBRow(rowId) ) {
						ID = ((Integer) (getKeyValueAt(rowId, 0))).intValue();

						saveStatement =
							" update tblDepartment " +
							"set    Name = ? " +
							"where	 ID = ?";
						PreparedStatement updateStatement = null;
						try {
							updateStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
							updateStatement.setString(1, name);
							updateStatement.setInt(2, ID);
							updateStatement.executeUpdate();
						} catch(SQLException ex) {
							throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
						} finally {
							if( updateStatement != null )
								updateStatement.close();
						} // end try/catch
	
					} else { // insert - this is a new row add to database table, get an ID allocated
						try {
							// The new ID is stored in the row's key before the insert runs, so any
							// later save or delete of this row treats it as an existing record.
							ID = (int) IDGenerator.getID("tblDepartment", "ID");
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						} // end try/catch

						saveStatement =
							" insert into tblDepartment" +
							"   (ID," +
							"    Name) " +
							"values " +
							"(?," +
								"?)";
						PreparedStatement insertStatement = null;
						try {
							insertStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
							insertStatement.setInt(1, ID);
							insertStatement.setString(2, name);
							insertStatement.executeUpdate();
						} catch(SQLException ex) {
							throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
						} finally {
							if( insertStatement != null )
								insertStatement.close();
						} // end try/catch
					} // end if( checkDBRow(rowId) ) {

 				} catch(Exception e) {
 					throw e;
				} // end try / catch

			} // end for(int row = 0; row < modifiedRows.size(); row++)

			// reset modified rows
			modifiedRows = new Vector<Integer>();			
		} // end save()
		
		// check if row exists in database table
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			// A null key means the row was never saved, so no query is run.
			if( (Integer) (getKeyValueAt(rowId, 0)) != null ) {
				int ID = ((Integer) (getKeyValueAt(rowId, 0))).intValue();
				try {
					String query =
						" select 0 " +
						"from   tblDepartment " +
						"where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if( resultSet.next() )
						DBrecord = true;
					resultSet.close();
				} catch(SQLException ex) {
					throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
				} // end try/catch
			} // end if
			return DBrecord;
		} // end checkDBRow(int rowId)		
		
		// return the first row of record set
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		} // end getFirstRecordSetRow()		

		// return the last row of record set
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		} // end getLastRecordSetRow()

		// return the number of records in current set
		public int getNumCurrentSetRows() {
			return numCurrentSetRows; // <=numRecordSetRows
		} // end getNumCurrentSetRows()
		
		// return the total number of records
		public int getNumRecordSetRows() {
			return numRecords;
		} // end getNumRecordSetRows()
		
		// check if at end of table
		public boolean getEndOfRecords() {
			return endOfRecords;
		} // end getEndOfRecords()

		// number of columns in the model
		public int getColumnCount() {
			return columnNames.length;
		} // end getColumnCount()

		// number of rows in the model is always equal to number of department rows (records)
		public int getRowCount() {
			return rows.size();
		} // end getRowCount()

		// return the column name
		public String getColumnName(int column) {
			// a null column name is shown as empty
			if( columnNames[column] != null )
				return columnNames[column];
			else return "";				
		} // end getColumnName(int column)

		// set the cell data type for column
		public Class getColumnClass(int column) {
			if( column == 0 )
				return String.class;
			else return Object.class;
		} // end getColumnClass(int column)

		// allow cells to be edited
		public boolean isCellEditable(int row, int column) {
			// Every cell can be edited, including cells in rows loaded from the database.
			return true;
		} // end isCellEditable(int row, int column)

		// return the cell value
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		} // end getValueAt(int aRow, int aColumn)

		// return the cell primary key if any
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		} // end getKeyValueAt(int aRow, int aColumn)
		
		// when cell value has been edited update the model
		public void setValueAt(Object value, int row, int column) {
			// track the edited row
			if( (modifiedRows.indexOf(new Integer(row))) < 0 )
				modifiedRows.addElement(new Integer(row));			

			// track the edited cell value
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		} // end setValueAt(Object value, int row, int column)

		// set the primary key for the row
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		} // end setKeyValueAt(Object value, int row, int column)
		
		// check if this table has been modified
		public boolean modified() {
			if( modifiedRows.isEmpty() )
				return false;
			else return true;
		} // end modified()
		
	} // end class DepartmentModel

} // end Department class
