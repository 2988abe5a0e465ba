/*
 * Shows the return reason table as an editable, paged list with navigation controls, and stores
 * its edits back to the database. The outer panel builds the table and the back/forward buttons
 * and turns user actions into calls on the inner table model. The model runs the queries and holds
 * one page of names plus their ID keys. It also tracks which row indices are unsaved. The sort
 * column and direction live in the panel and are read by the model when it builds its query. Each
 * call that replaces the model's data is followed by setColumnSizes and setColumnCells.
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
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel owns the navigation buttons and label that the inner model updates. Its public init,
 * clear, find, add, save, delete and modified methods are the entry points for outside callers.
 */
class ReturnReason extends JPanel
{
	private ReturnReasonModel returnReasonModel = new ReturnReasonModel();
	private JTable returnReasonTable = new JTable(returnReasonModel);
	private JScrollPane			returnReasonTableScrollPane = new JScrollPane(returnReasonTable);

	private JButton		navigateBack;
	private JButton		navigateForward;
	private JLabel		navigateLabel = new JLabel();

	/**
	 * Only model column 0 exists, so a header click leaves this at 0 and toggles sortDirection.
	 */
	private int			sortColumn = 0;
	/**
	 * Appended straight into the order-by clause by executeQuery, so it must stay "asc" or "desc".
	 */
	private String		sortDirection = "asc";	

	/**
	 * The table and the navigation panel must be built first, because the layout below adds their
	 * components.
	 */
	ReturnReason() 
	{
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(returnReasonTableScrollPane);
        navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		add(workBox);
	}
	
	/**
	 * Sets the viewport size and the column-0 renderer and editor, and makes a header click re-run
	 * find with a new sort.
	 */
	private void resultsTable()
	{
		returnReasonTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

		setColumnSizes();
		setColumnCells();
		returnReasonTable.setShowHorizontalLines(false);

		JTableHeader th = returnReasonTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = returnReasonTable.getColumnModel();
				// Maps the click position to a view column, then to a model column, so the sort
				// still works if columns are reordered; -1 means the click missed every column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX()); 
				int column = returnReasonTable.convertColumnIndexToModel(viewColumn); 
				if(e.getClickCount() == 1 && column != -1)
				{
					// Clicking the current sort column flips the direction; clicking another
					// column starts it at ascending.
					if(column == sortColumn)
					{
						if(sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";
					sortColumn = column;
					find();
				}
			}
		});
	}

	/**
	 * Both buttons start disabled; find and the button handlers later enable them from the model's
	 * paging state.
	 */
	private JPanel setupNavigationPanel()
	{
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

		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae) 
			{
				try 
				{
					// The wait cursor is set only on the button and reset after the page loads. An
					// exception thrown by the model skips the reset and goes to the error dialog.
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					returnReasonModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a page fires a structure change on the model. JTable then rebuilds
					// its columns, so the width, renderer and editor have to be set again.
					setColumnSizes();
					setColumnCells();
					returnReasonTable.addRowSelectionInterval(0,0);
					returnReasonTable.requestFocus();
					// Back is possible only when the page does not start at record 1, and forward
					// only while the model has not reached the end of the result set.
					if(returnReasonModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if(returnReasonModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent ae) 
			{
				try 
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					returnReasonModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					returnReasonTable.addRowSelectionInterval(0,0);
					returnReasonTable.requestFocus();
					if(returnReasonModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if(returnReasonModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
				
		// The label sits left and the buttons right, in a two-column grid that splits the row in
		// half.
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Only column 0 exists, so only its preferred width is set.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = returnReasonTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}
	
	/**
	 * The header renderer is the table's shared default, so its tooltip and centring apply to the
	 * whole header.
	 */
	private void setColumnCells()
	{
		TableCellRenderer headerRenderer = returnReasonTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Return Reasons");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// A fresh renderer and editor are created on each call, because a column rebuild drops the
		// earlier ones.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Return reason");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		returnReasonTable.getColumnModel().getColumn(0).setCellRenderer(renderer); 
			
		TextField returnReason = new TextField();
		CellEditor editor = new CellEditor(returnReason);
		// A single click starts editing instead of the usual double click.
		editor.setClickCountToStart(1);
		returnReasonTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * Moves the viewport so the row's cell rectangle starts at the view's top-left, then repaints
	 * the frame.
	 */
	private void scrollRowToVisible(int row) 
	{
		JViewport viewport = returnReasonTableScrollPane.getViewport();
		Rectangle rect = returnReasonTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}  

	private void editCell(int row, int column)
	{
		// Deferred to the event queue so editing starts after the current event has finished
		// updating the selection and the table. Focus then moves to the editor's component so
		// typing goes straight into the cell.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				returnReasonTable.editCellAt(row, column);
				returnReasonTable.requestFocus();
				((DefaultCellEditor)returnReasonTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}

    /**
     * The first load uses the current sort settings; sortColumn starts at 0 and sortDirection at
     * "asc".
     */
    public void init()
    {
		find();
	}

	/**
	 * Empties the model and hides the navigation controls. No database call is made.
	 */
	public void clear() 
	{
		returnReasonModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Reloads from the first page. A query error is shown in a dialog, and the method still goes
	 * on to refresh the columns and navigation state.
	 */
	public void find() 
	{
		// The wait cursor is set on the frame, the panel and the header, and each is reset at the
		// end.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		returnReasonTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try 
		{
			returnReasonModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
				
		// An empty result hides the navigation controls and sets a status message in place of
		// selecting a row.
		if(returnReasonModel.getRowCount() < 1)
		{
			returnReasonModel.clear();
			returnReasonModel.clear();
			setColumnSizes();
			setColumnCells();
		
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// The structure change on load clears the selection, so row 0 is selected again here.
			returnReasonTable.addRowSelectionInterval(0,0);
			returnReasonTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh load always starts at record 1, so back is disabled.
			navigateBack.setEnabled(false);
			if(!returnReasonModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		returnReasonTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Ends any edit in progress first, so the typed value is committed to the model before the
	 * rows shift.
	 */
	public void add()
	{
		if(returnReasonTable.isEditing())
			((DefaultCellEditor)returnReasonTable.getCellEditor()).stopCellEditing();

		// The new row goes just after the first selected row, or at the top if nothing is
		// selected. Example: with row 4 selected, the blank row is inserted at index 5.
		int row = 0;
		if(returnReasonTable.getSelectedRowCount() > 0)
		{
			row = returnReasonTable.getSelectedRow();
			row++;
		}
		returnReasonModel.addRow(row);

		setColumnSizes();
		setColumnCells();

		returnReasonTable.addRowSelectionInterval(row, row);
		scrollRowToVisible(row);
		// Starts editing the new blank row right away, so the user can type the reason.
		editCell(row, 0);
	}

	/**
	 * Commits any open edit so its value is among the modified rows, then writes them through the
	 * model. Exceptions go to the caller.
	 */
	public void save() throws Exception
	{
		if(returnReasonTable.isEditing())
			((DefaultCellEditor)returnReasonTable.getCellEditor()).stopCellEditing();

		try 
		{
			returnReasonModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row, one at a time. Throws "No Row Selected" when nothing is
	 * selected.
	 */
	public void delete() throws Exception
	{
		if(returnReasonTable.isEditing())
			((DefaultCellEditor)returnReasonTable.getCellEditor()).stopCellEditing();
	
		int row = 0;
		if(returnReasonTable.getSelectedRowCount() > 0)
		{
			row = returnReasonTable.getSelectedRow();
			int selectedRows[] = returnReasonTable.getSelectedRows();
			// Works from the last selected index to the first, so deleting a row never shifts the
			// indices still waiting in selectedRows. Example: with rows 2 and 5 selected, row 5 is
			// deleted before row 2.
			for(int i = returnReasonTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				row = selectedRows[i];
				try 
				{
					returnReasonModel.deleteRow(row);
				}
				catch(Exception e)
				{
					throw e;
				}
				// After each deletion the row above becomes selected, or row 0 if the deleted row
				// was first. If a later deletion throws, the rows already removed stay removed.
				if(returnReasonModel.getRowCount() > 0)
				{
					returnReasonTable.clearSelection();
					if(row == 0)
						returnReasonTable.addRowSelectionInterval(0,0);
					else
						returnReasonTable.addRowSelectionInterval(row - 1, row - 1);
				}
			}
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * True while any row has an unsaved insert or edit.
	 */
	public boolean modified()
	{
		return returnReasonModel.modified();
	}

	/**
	 * Holds one page of up to numRecordSetRows rows. rows and keys are parallel vectors, one
	 * single-element Vector per table row: rows holds the name and keys holds the database ID. An
	 * added row has a null key until it is saved.
	 */
	class ReturnReasonModel extends AbstractTableModel
	{
		String			query;
		String			countQuery;
		ResultSet		resultSet;

		String[]		columnNames = {"Return Reason"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Model row indices with unsaved changes. addRow and deleteRow shift these indices so they
		 * keep pointing at the same rows.
		 */
		Vector<Integer>		modifiedRows = new Vector<Integer>();
	
		/**
		 * Paging counters. firstRecordSetRow and lastRecordSetRow are the 1-based record numbers
		 * of the current page. numCurrentSetRows is how many rows the page loaded, and
		 * numRecordSetRows is the page size.
		 */
		boolean			endOfRecords = false;
		int				firstRecordSetRow = 1;
		int				lastRecordSetRow = 0;
		int				numRecords = 0;
		int				numCurrentSetRows = 0;
		int				numRecordSetRows = 200;

		public ReturnReasonModel() 
		{
		}

		/**
		 * Builds the page query and the count query, refreshes the total count, resets the paging
		 * counters and loads the first page.
		 */
		public void executeQuery() throws Exception
		{
			query=	" select "		+
					"ID, "			+
					"       "		+
					"Name "			+
					"from   "		+
					"tblReturnReason";
	
			countQuery=
					" select "		+
					"count(*) "		+
					"from   "		+
					"tblReturnReason";

			// Only column 0, the name, has an order-by clause; any other sortColumn value would
			// leave the query unordered.
			if(sortColumn == 0)
				query += " order by Name " + sortDirection;

			try
			{
				// A failed count is shown in a dialog but does not stop the page load; numRecords
				// then keeps its previous value.
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resetting lastRecordSetRow to 0 makes nextRecordSet load from the start instead of
			// skipping ahead.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try 
			{
				nextRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
	 	}
	
		/**
		 * Stores the table's total row count in numRecords for the navigation label. SQL errors
		 * are rethrown with the SQL state and vendor code added to the message.
		 */
		public void getNumRecords() throws Exception
		{
			try 
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next()) 
				{
					numRecords = resultSet.getInt(1);
				}
	   			resultSet.close();
			} 
			catch(SQLException ex) 
			{
            	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		   	}
		}
	
		/**
		 * Runs the full query again and skips the rows already paged past, then loads the next
		 * page. Example: after the first page of 200, lastRecordSetRow is 200, so 200 rows are
		 * skipped, firstRecordSetRow ends at 201, and records 201 to 400 are loaded.
		 */
		public void nextRecordSet() throws Exception
		{
			if(endOfRecords)
				return;
				
			// The navigation object may save or keep pending edits first. A false result cancels
			// the move, leaving the current page and its unsaved rows in place.
			if(!Params.navigation.saveModifications())
				return;

			// The vectors are replaced before the query runs, so a query error leaves the model
			// empty.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
	
			try 
			{
				resultSet = Params.db_statement.executeQuery(query);
		   	} 
			catch(SQLException ex)
			{
            	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		   	}
			if(lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try 
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}	
			resultSet.close();
		}
	
		/**
		 * Does nothing on the first page. Otherwise it moves back one page by skipping to the
		 * start of the page before the current one. Example: showing 201 to 250 (50 rows), it
		 * skips 250 - (50 + 200) = 0 rows, sets lastRecordSetRow to 0 and reloads records 1 to
		 * 200.
		 */
		public void previousRecordSet() throws Exception
		{
			if(firstRecordSetRow == 1)
				return;

			if(!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try 
			{
				resultSet = Params.db_statement.executeQuery(query);
		   	} 
			catch(SQLException ex)
			{
            	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		   	}
			if(firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// After this loop, firstRecordSetRow is one past the number of rows skipped, which
				// is the 1-based number of the first row loaded.
				while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			try 
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}	
		
		resultSet.close();
	}
	
	/**
	 * Reads at most numRecordSetRows rows from the current cursor position. It sets endOfRecords
	 * when the result set runs out before the page is full, or when no row follows a full page.
	 * Names are trimmed, and a null name stays null.
	 */
	private void loadRecordSet() throws Exception
	{
		// lastRecordSetRow goes up with each row, so after the loop it is the record number of the
		// page's last row.
		numCurrentSetRows = 0;
		for(int row = 0; row < numRecordSetRows; row++)
		{
			if(!resultSet.next())
			{
				endOfRecords = true;
				break;
			}
			int ID = resultSet.getInt(1);
			String name = resultSet.getString(2);
			if(name != null)
				name = name.trim();

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(name);
			rows.addElement(newRow);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(new Integer(ID));
			keys.addElement(newKey);

			numCurrentSetRows++;
			lastRecordSetRow++;
		}
		// After a full page, one more next() checks whether any row follows. If none does, forward
		// is disabled, so the user cannot step onto an empty page.
		if(!endOfRecords && !resultSet.next())
		{
			endOfRecords = true;
		}
		try 
		{
			// A null event makes JTable treat this as a structure change: it clears the selection
			// and rebuilds the columns.
			fireTableChanged(null);
		}
		catch(Exception ex) {}

		// Example: the second page of a 250-row table reads "Records 201 to 250 [of 250]".
		navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
	}
	
	/**
	 * Drops all rows, keys and pending changes without touching the database. The paging counters
	 * are left as they are.
	 */
	public void clear() 
	{
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		modifiedRows = new Vector<Integer>();

		try 
		{
			fireTableChanged(null);
		}
		catch(Exception ex) {}
	}
	
	/**
	 * Inserts a blank row with a null key at the given index and marks it as modified, so save
	 * will insert it. Example: with modifiedRows [1, 3], inserting at 2 gives [1, 4], and then 2
	 * is added.
	 */
	public void addRow(int row)
	{
		//shift the indices of modified rows at or after the inserted row
		for(int i = 0; i < modifiedRows.size(); i++)
		{
			int value = modifiedRows.elementAt(i).intValue();
			if(value >= row)
				modifiedRows.setElementAt(new Integer(value + 1),i);
		}

		Vector<Object> newRow = new Vector<Object>();
		newRow.addElement(null);
		rows.insertElementAt(newRow, row);
		
		Vector<Object> newKey = new Vector<Object>();
		newKey.addElement(null);
		keys.insertElementAt(newKey, row);

		if (modifiedRows.indexOf(new Integer(row)) < 0)
			modifiedRows.addElement(new Integer(row));

		try
		{
			fireTableChanged(null);
		}
		catch(Exception ex)
		{}
	}

	/**
	 * Removes a row from the page. If its key matches a database record, the record is deleted
	 * there first. A row that has never been saved is only removed from memory.
	 */
	public void deleteRow(int row) throws Exception
	{
		try 
		{
           	if(checkDBRow(row))
           	{
				int id = ((Integer)getKeyValueAt(row, 0)).intValue();
				String name = (String)getValueAt(row, 0);
			if(name != null)
				name = name.trim();
				
				// A reason still referenced by any tblReturnItem row is refused with a message
				// naming it, and nothing is removed.
				boolean assigned = false;
				
				//check if the return reason is assigned to a return item
				String query = 
					" select " +
					"0 " +
					"from   " +
					"tblReturnItem " +
					"where  " +
					"ReturnReasonID = " + id;

				try 
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) 
					{
						assigned = true;
					}
					resultSet.close();
				} 
				catch(SQLException ex) 
				{
       				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				if(assigned)
					throw new Exception("Return reason '" + name + "' has been assigned to one or more return item(s)");
						
				String delete = " delete from tblReturnReason where  ID = " + id;

				try 
				{
					Params.db_statement.executeUpdate(delete);
					// Only a database deletion moves the page counters back, keeping the label's
					// range in line with the stored records.
					lastRecordSetRow--;
					numCurrentSetRows--;
				} 
				catch(SQLException ex)
				{
    				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			   	}
			}
		}
		catch(Exception e)
		{
			throw e;
		}

		// Drops the deleted index from modifiedRows and moves higher indices down one. Example:
		// [2, 5] becomes [2, 4] after row 3 is deleted.
		if (modifiedRows.indexOf(new Integer(row)) >= 0)
			modifiedRows.remove(new Integer(row));
	
		//shift the indices of modified rows after the deleted row
		for(int i = 0; i < modifiedRows.size(); i++)
		{
			int value = modifiedRows.elementAt(i).intValue();
			if(value > row)
				modifiedRows.setElementAt(new Integer(value - 1),i);
		}
		
		rows.removeElementAt(row);
		keys.removeElementAt(row);
		
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Writes each modified row as an update if checkDBRow finds its key, or otherwise as an insert
	 * with a new ID. The list of changes is cleared only after every row succeeds.
	 */
	public void save() throws Exception
	{
		String saveStatement = "";	
		for(int row = 0; row < modifiedRows.size(); row++)
		{
			int i = modifiedRows.elementAt(row).intValue();

			// An empty or null name stops the save at that row with a message; rows earlier in the
			// list have already been written.
			if(((String)getValueAt(i,0) == null) || (((String)getValueAt(i,0)).equals("")))
				throw new Exception("Please enter a return reason");

			String name = (String)getValueAt(i,0);
			if(name != null)
				name = "'" + StringManager.SQLStringFormat(name.trim()) + "'" ;

			int id = 0;	
			try 
			{
          		if(checkDBRow(i))
           		{
					id = ((Integer)getKeyValueAt(i, 0)).intValue();

					saveStatement=	" update tblReturnReason "		+
									"set    "						+
									"Name = " + name				+
									" where"						+
									"\t ID = " + id;
					try
					{  
						Params.db_statement.executeUpdate(saveStatement);
		   			} 
					catch(SQLException ex) 
					{
            			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		   			}
           		}
				else
           		{
					try 
					{
						// The new ID is stored in the row's key before the insert. If the save is
						// run again, checkDBRow then finds the row and updates it.
						id = (int)IDGenerator.getID("tblReturnReason", "ID");
						setKeyValueAt(new Integer(id), i, 0);
					}
					catch(Exception e)
					{
						throw e;
					}
				
					saveStatement=	" insert into tblReturnReason"	+
									"   (ID,"						+	
									"    Name)"						+
									" values "						+
									"(" + id + ","					+ 
									 name + ")";

					try 
					{
						Params.db_statement.executeUpdate(saveStatement);
					} 
					catch(SQLException ex)
					{
            			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		   			}
           		}
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		modifiedRows = new Vector<Integer>();
	}

	//Queries the database to determine whether a row representation
	//is already present in the database
	private boolean checkDBRow(int row)	throws Exception
	{
		// A null key marks a row never saved, so it returns false without a query.
		boolean DBrecord = false;
		if(getKeyValueAt(row, 0) != null)
		{
			int id = ((Integer)getKeyValueAt(row, 0)).intValue();
			try 
			{
				String query=
					" select " +
					"0 " +
					"from   " +
					"tblReturnReason " +
					"where  " +
					"ID = " + id;

				resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) 
				{
					DBrecord = true;
				}
    			resultSet.close();
    		} 
			catch(SQLException ex)
			{
        		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		  	}
		}
		return DBrecord;
	}

	public int getFirstRecordSetRow()
	{
		return firstRecordSetRow;
	}

	public int getLastRecordSetRow()
	{
		return lastRecordSetRow;
	}

	public int getNumCurrentSetRows()
	{
		return numCurrentSetRows;
	}

	/**
	 * Returns the total from the count query, not the page size.
	 */
	public int getNumRecordSetRows()
	{
		return numRecords;
	}

	public boolean getEndOfRecords()
	{
		return endOfRecords;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public String getColumnName(int column)
	{
		if(columnNames[column] != null)
		{
			return columnNames[column];
		}
		else
		{
			return "";
		}
	}

	/**
	 * Only column 0 exists, and it holds String names.
	 */
	public Class getColumnClass(int column)
	{
		if(column == 0)
		{
			return String.class;
		}
		else
		{
			return Object.class;
		}
	}

	/**
	 * Every cell can be edited, so the name of a saved row can be changed in place and later
	 * updated.
	 */
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	public Object getValueAt(int aRow, int aColumn)
	{
		Vector<Object> row = (Vector)rows.elementAt(aRow);
		return row.elementAt(aColumn);
	}
	
	public Object getKeyValueAt(int aRow, int aColumn)
	{
		Vector<Object> key = (Vector)keys.elementAt(aRow);
		return key.elementAt(aColumn);
	}
	
	/**
	 * Any edit marks the row for save, recorded once per index, before the stored value changes.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		//record the row as modified
		if (modifiedRows.indexOf(new Integer(row)) < 0)
			modifiedRows.addElement(new Integer(row));

		Vector<Object> dataRow = (Vector)rows.elementAt(row);
		dataRow.setElementAt(value, column);

		fireTableCellUpdated(row, column);
	}

	/**
	 * Changes only the in-memory key. No event is fired and the row is not marked as modified.
	 */
	public void setKeyValueAt(Object value, int row, int column)
	{
		Vector<Object> keyRow = (Vector)keys.elementAt(row);
		keyRow.setElementAt(value, column);
	}

	public boolean modified()
	{
		if(modifiedRows.isEmpty())
			return false;
		else
			return true;
	}
}
}
