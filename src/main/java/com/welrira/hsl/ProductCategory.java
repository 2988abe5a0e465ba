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
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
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
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ProductCategory extends JPanel 
{
	private ProductCategoryModel productCategoryModel = new ProductCategoryModel();
	private JTable               productCategoryTable = new JTable(productCategoryModel);
	private JScrollPane          productCategoryTableScrollPane = new JScrollPane(productCategoryTable);

	private JButton       navigateBack;
	private JButton       navigateForward;
	private JLabel        navigateLabel = new JLabel();
	
	private int           sortColumn = 0;
	private String        sortDirection  = "asc";
	private KeyEvent      lastKeyEvent;

	ProductCategory()
	{
		JPanel      navigationPanel;
		Box         workBox;
		Box         detailBox;
		Box         navigationBox;

		/*************************************************************
		 * Setup the results table.
		 ************************************************************/
		resultsTable();

		/*************************************************************
		 * Setup the navigation panel.
		 ************************************************************/
		navigationPanel = setupNavigationPanel();

		/*************************************************************
		 * Arrange the complete layout for this screen.
		 ************************************************************/
		workBox = Box.createVerticalBox();
		detailBox = Box.createHorizontalBox();
		navigationBox = Box.createHorizontalBox();
		
		detailBox.add(productCategoryTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
 
		add(workBox);
	}

	/**
	 *****************************************************************
	 * Setup the results table.  The setup consists of four areas, viz.
	 * setting the size of the table window, specifying the column
	 * sizes, specifying the column cell characteristics and adding a
	 * column header listener for sorting purposes.
	 *****************************************************************
	 */
	private void resultsTable()
	{
		JTableHeader th;

		/*************************************************************
		 * Set the size of the window that the table is displayed in.
		 * The user can, however, re-size the window.
		 ************************************************************/
		productCategoryTable.setPreferredScrollableViewportSize(
			new Dimension(400, 370));

		/*************************************************************
		 * This logic sets the width of columns in the table.
		 ************************************************************/
		setColumnSizes();

		/*************************************************************
		 * This logic sets the characteristics for each cell in a
		 * column, e.g. left justified, center justified etc.
		 ************************************************************/
		setColumnCells();

		/*************************************************************
		 * Setup the table to display vertical (column) separator lines.
		 ************************************************************/
		productCategoryTable.setShowHorizontalLines(false);
	
		/************************************************************
		 * This listener is attached to each column header enabling
		 * the user to sort their query based on the column they
		 * click on.
		 ***********************************************************/
		th = productCategoryTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
         {
	        public void mouseClicked(MouseEvent e)
	        {
				TableColumnModel columnModel = productCategoryTable.getColumnModel();
				// The X position is turned into a view column and then into a model column, so
				// sorting still picks the right column after the user drags columns into a new
				// order.
				int     viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int     column = productCategoryTable.convertColumnIndexToModel(viewColumn);

				// A click sorts by that column. Clicking the current sort column flips the
				// direction, and a new column always starts ascending. find() then runs the query
				// again and goes back to page 1.
				if (e.getClickCount() == 1 && column != -1)
				{
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc")) sortDirection = "desc";
						else sortDirection = "asc";
					}
					else sortDirection = "asc";

					sortColumn = column;
					find();
				}
	        }
         });


	}

	/**
	 *****************************************************************
	 * Setup the navigation panel.  The setup consists of loading the
	 * images for the navigation buttons and arranging them in the
	 * correct position.
	 *****************************************************************
	 */
	private JPanel setupNavigationPanel()
	{
		/*************************************************************
		 * Create the back and forward navigation buttons and display
		 * the appropriate images on them.
		 ************************************************************/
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

        /*****************************************************************
		 * Setup the navigation buttons and panels. These allow the user
		 * to navigate through large numbers of records without having
		 * to download all the records at once.  The first 200 records
		 * are loaded when the query is executed.  Each press of the
		 * forward (>) button loads the next 200 records.  Once the last
		 * set of 200 records (or less) are loaded, the > button is
		 * disabled.
         ***************************************************************/
		navigateBack.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					productCategoryModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();	

					// This assumes the newly loaded page has at least one row. When a page comes
					// back empty, selecting row 0 throws, and the error dialog below shows it.
					productCategoryTable.addRowSelectionInterval(0, 0);
					productCategoryTable.requestFocus();

					// The buttons are set again from the model's paging state after every move,
					// whether or not anything was loaded.
					if (productCategoryModel.getFirstRecordSetRow() == 1) 
					{
						navigateBack.setEnabled(false);
					}
					else navigateBack.setEnabled(true);
								
					if (productCategoryModel.getEndOfRecords()) 
					{
						navigateForward.setEnabled(false);
					}
					else navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, 
									e.getMessage(),
									"Error", JOptionPane.ERROR_MESSAGE);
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

					productCategoryModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();	

					productCategoryTable.addRowSelectionInterval(0, 0);
					productCategoryTable.requestFocus();

					if (productCategoryModel.getFirstRecordSetRow() == 1) 
					{
						navigateBack.setEnabled(false);
					}
					else navigateBack.setEnabled(true);
						
					if (productCategoryModel.getEndOfRecords()) 
					{
						navigateForward.setEnabled(false);
					}
					else navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, 
									e.getMessage(),
									"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		/**************************************************************
		 * The navigation panel at the bottom of the screen
		 **************************************************************/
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
	 *****************************************************************
	 * This method specifies the width of the columns in the results
	 * table.  NOTE: The column numbers in this method are very
	 * important.
	 *****************************************************************
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		// Columns are looked up by view index, so these widths assume column 0 is the category and
		// column 1 is the code ID.
		column = productCategoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);

		column = productCategoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(150);
	}

	/**
	 *****************************************************************
	 * The setColumnCells() method specifies each cell's
	 * characteristics for each column in the JTable.  In effect,
	 * they configure the renderers and editors of the cells.
	 *****************************************************************
	 */
	private void setColumnCells()
	{
		TableCellRenderer   renderer;
		CellEditor          editor;

		/**
		 *************************************************************
		 * The tool tip text for the column header
		 ************************************************************/
		renderer = productCategoryTable.getTableHeader().getDefaultRenderer();
		if (renderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)renderer).setToolTipText("Product Categories");
			((DefaultTableCellRenderer)renderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		/**
		 *************************************************************
		 * Column 0:  Product Category
		 ************************************************************/
		MyDefaultCellRenderer   myRenderer = new MyDefaultCellRenderer();
		myRenderer.setToolTipText("Product category");
		myRenderer.setHorizontalAlignment(SwingConstants.LEFT);	

		productCategoryTable.getColumnModel().getColumn(0).
				setCellRenderer(myRenderer);

		TextField field = new TextField();

		editor = new CellEditor(field);
		editor.setClickCountToStart(1);

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				// Tab is consumed and editing moves to the other column of the same row. Column 0
				// goes to 1 and column 1 goes back to 0. Shift+Tab moves to the same place.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell(productCategoryTable.getSelectedRow(), 1);
					}	
					else editCell(productCategoryTable.getSelectedRow(), 1);	
					lastKeyEvent = null;
				}
			}
		});
		
		productCategoryTable.getColumnModel().getColumn(0).
				setCellEditor(editor);

		/**
		 *************************************************************
		 * Column 1:  Product Code ID
		 ************************************************************/
		myRenderer = new MyDefaultCellRenderer();
		myRenderer.setToolTipText("Product code identifier");
		myRenderer.setHorizontalAlignment(SwingConstants.CENTER);	

		productCategoryTable.getColumnModel().getColumn(1).
				setCellRenderer(myRenderer);

		field = new TextField();

		editor = new CellEditor(field);
		editor.setClickCountToStart(1);

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell(productCategoryTable.getSelectedRow(), 0);
					}	
					else editCell(productCategoryTable.getSelectedRow(), 0);	
					lastKeyEvent = null;
				}
			}
		});
		
		productCategoryTable.getColumnModel().getColumn(1).
				setCellEditor(editor);
	}

	/**
	 *****************************************************************
	 * This method makes sure the selected (highlighted) cell is scrolled
	 * into view.
	 *****************************************************************
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = productCategoryTableScrollPane.getViewport();

		// The cell's top-left corner, in the table's own coordinates, becomes the viewport
		// position. This scrolls the row to the top of the visible area.
		Rectangle rect = productCategoryTable.getCellRect(row, 0, true);

		/*************************************************************
		 * This rectangle is relative to the table where the northwest
		 * corner of cell (0,0) is always (0,0).
		 ************************************************************/
		Point p = rect.getLocation();
		viewport.setViewPosition(p);

		Params.frame.repaint();
	}

	/**
	 *****************************************************************
	 * This method edits the cell at (row, column).  The edit is placed
	 * on the event queue so that it runs after the current event has
	 * been processed and the current cell editor has been released.
	 *****************************************************************
	 */	
	private void editCell(final int row, final int column)
	{
		// The edit is run later on the event queue so the current key or action event can finish
		// first. The cast assumes the editor is a DefaultCellEditor.
		EventQueue.invokeLater(new Runnable()
		{	
			public void run()
			{
				productCategoryTable.editCellAt(row, column);
				productCategoryTable.requestFocus();
				((DefaultCellEditor)productCategoryTable.
					getCellEditor(row, column)).getComponent().requestFocus();
			}	
		});	
	}

	/**
	 *****************************************************************
	 * This method is called when the screen is first displayed.
	 *****************************************************************
	 */
	public void init()
	{
		find();
	}

	/**
	 *****************************************************************
	 * This method resets the content of a tab, making it ready for
	 * a new query.
	 *****************************************************************
	 */
	public void clear()
	{
		productCategoryModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 *****************************************************************
	 * This method performs a find query and displays the
	 * results.
	 *****************************************************************
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		productCategoryTable.getTableHeader().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		/**************************************************************
		 * Execute the SQL query to create a database result set.
		 **************************************************************/
		try
		{
			productCategoryModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, 
							e.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// When nothing is found, the paging controls are hidden so the user cannot page through an
		// empty table.
		if (productCategoryModel.getRowCount() < 1)
		{
			productCategoryModel.clear();
			productCategoryModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");	
		}
		else
		{
			productCategoryTable.addRowSelectionInterval(0, 0);
			productCategoryTable.requestFocus();
   
   			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
   			// A new query always starts on page 1, so back is disabled. Forward is turned on only
   			// if more records remain. If none remain, it keeps the state it had before.
   			navigateBack.setEnabled(false);

			if (!productCategoryModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		productCategoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 *****************************************************************
	 * This method adds a row to the table.  Once the row has been
	 * added, the first cell is immediately highlighted for editing.
	 * That is why we have a cell editor on the first cell of the
	 * table.
	 *****************************************************************
	 */
	public void add()
	{
		int rowId = 0;

		// A cell being edited is committed first, so its value reaches setValueAt and modifiedRows
		// before rows are added, deleted or saved.
		if (productCategoryTable.isEditing())
			((DefaultCellEditor)productCategoryTable.getCellEditor()).stopCellEditing();

		/***************************************************************
		 * If no row is selected for addition, we will place the new
		 * row at position 0.
		 **************************************************************/
		if (productCategoryTable.getSelectedRowCount() > 0)
		{
			rowId = productCategoryTable.getSelectedRow();
			rowId++;
		}

		/***************************************************************
		 * Add the row to the table model.
		 **************************************************************/
		productCategoryModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		productCategoryTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		/***************************************************************
		 * Put the first cell into edit mode.
		 **************************************************************/
		editCell(rowId, 0);
	}
	
	/**
	 *****************************************************************
	 * This method saves all modified rows to the database.
	 *****************************************************************
	 */
	public void save() throws Exception
	{
		if (productCategoryTable.isEditing())
			((DefaultCellEditor)productCategoryTable.getCellEditor()).stopCellEditing();

		try
		{
			productCategoryModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}

	/**
	 *****************************************************************
	 * This method deletes selected rows from the table and the database.
	 *****************************************************************
	 */
	public void delete() throws Exception
	{
		int rowId = 0;
		int[] selectRows;

		if (productCategoryTable.isEditing())
			((DefaultCellEditor)productCategoryTable.getCellEditor()).stopCellEditing();

		/***************************************************************
		 * If a number of rows are selected, then each selected row
		 * is deleted one at a time.
		 **************************************************************/
		if (productCategoryTable.getSelectedRowCount() > 0)
		{
			rowId = productCategoryTable.getSelectedRow();
			selectRows = productCategoryTable.getSelectedRows();

			/**********************************************************
			 * Note that we step through the selected rows in reverse order
			 * as this will ensure that if we are deleting more than one
			 * row, the rows will be removed in the correct order.
		 	 **********************************************************/
			for  (int row = productCategoryTable.getSelectedRowCount() -1; row >= 0; row--)
			{
				rowId = selectRows[row];

				try
				{
					productCategoryModel.deleteRow(rowId);
				} 
				catch (Exception e)
				{	
					throw e;
				}

				/*************************************************************
				 * Restore the row selection.  Note that we have to be careful
				 * that the row number passed is not out of range.
			 	 *************************************************************/
				if (productCategoryModel.getRowCount() > 0)
				{
					productCategoryTable.clearSelection();

					// After each deletion the row above is selected, or row 0 if the top row was
					// deleted. The check on the row count avoids selecting a row in an empty
					// table.
					if (rowId == 0) productCategoryTable.addRowSelectionInterval(0, 0);
					else productCategoryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		else throw new Exception("No Row Selected");
	}

	/**
	 *****************************************************************
	 * This method is used to determine whether any changes have been
	 * made to the table data, lines added or updated, by
	 * determining whether the list of modified rows holds any records.
	 *****************************************************************
	 */
	public boolean modified()
	{
		return productCategoryModel.modified();
	}
		
	/**
	 *****************************************************************
	 * The table model is called when we have to query the database and
     * when interfacing between the visual GUI components that are
     * used to display database data.
	 *****************************************************************
	 */
    class ProductCategoryModel extends AbstractTableModel
	{
		/*************************************************************
		 * The SQL query string and result set returned
		 ************************************************************/
		String              query;
		String              countQuery;
		ResultSet           resultSet;

		/*************************************************************
		 * This array holds the text used for the column header
		 * labels in the table.
		 ************************************************************/
		String[]            columnNames    = {"Product Category",
											  "Product Code ID"};

		/*************************************************************
		 * This vector is a holding place for the numerous rows of data
		 * to be displayed in the table.  Essentially, you can think of
		 * this as a dynamic array where each row of the array contains
		 * a reference to an object array.
		 ************************************************************/
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		/*************************************************************
		 * These rows have to be updated when we either save, delete
		 * or add a new record.
		 ************************************************************/
		Vector<Integer>     modifiedRows = new Vector<Integer>();	

		/*************************************************************
		 * When the find method is executed, rather than load all the
		 * records at once (potentially thousands of records) we load
		 * a smaller set and allow the user to navigate through the
		 * entire set of records, one record set at a time.
		 **************************************************************/
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;

		public ProductCategoryModel()
		{
		}

		/**************************************************************
		 * Execute the SQL query that will create a database result set.
		 **************************************************************/
		public void executeQuery() throws Exception
		{
			String whereClause = null;

			query = " select ID," +
					"        Name," +
					"        ProductCodeID " +
					"from   tblProductCategory";

			countQuery = " select count(*) " +
							"from   tblProductCategory";
	
			// Only a fixed column name and "asc" or "desc" are added to the SQL text. sortColumn
			// is 0 or 1 here. Any other value leaves the query unsorted.
			if (sortColumn == 0) query += " order by Name " + sortDirection;
			if (sortColumn == 1) query += " order by ProductCodeID " + sortDirection;
	
			/**************************************************************
			 * Get the number of records that this query will return.  The
         	 * count is stored in numRecords.
			 *************************************************************/
			 try
			 {
				getNumRecords();
			 }
			 catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, 
									ex.getMessage(),
									"Error", JOptionPane.ERROR_MESSAGE);
				}

			/***************************************************************
			 * Get the first record set
			 **************************************************************/
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try
			{
				nextRecordSet();
			}
			catch (Exception e)
			{
				throw e;	
			}
		} // end executeQuery()

		/**************************************************************
		 * Get the number of records that will be returned by this
		 * SQL query and store the result in numRecords.
		 **************************************************************/
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				
				if (resultSet.next())
					numRecords = resultSet.getInt(1);

				resultSet.close();
			} 
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +
									ex.getSQLState() + 
									"] Database error code:" +
									ex.getErrorCode());
			}
		}

		/**************************************************************
		 * This method loads the next "numRecordSetRows" records and
		 * displays them in the table model ready for use by the table.
		 *************************************************************/
		public void nextRecordSet() throws Exception
		{
			// At the end of the records, or when the user cancels the prompt to save changes, this
			// returns without changing the model or throwing. The caller still refreshes the
			// buttons and selects row 0.
			if (endOfRecords) 
				return;

			/***************************************************************
			 * If modified rows exist, prompt the user to either save the
			 * modifications or not.
			 **************************************************************/
			if (!Params.navigation.saveModifications()) return;

			// The row, key and modified-row lists are replaced only after the save prompt has been
			// answered. This discards unsaved edits only when the user has chosen that.
			rows = new Vector<Vector<Object>>();
        	keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
	
			/***************************************************************
			 * Execute the SELECT SQL statement to obtain the data.
			 **************************************************************/
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +
									ex.getSQLState() + 
									"] Database error code:" +
									ex.getErrorCode());
			}

			/***************************************************************
			 * Check to see whether we are continuing reading the records
			 * (ie. reading those beyond lastRecordSetRow).
			 **************************************************************/
			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				// Paging re-runs the full query and skips forward with next() past the rows
				// already shown, because the result set is only read forward. With 200-row pages,
				// fetching page 3 re-reads and skips rows 1 to 400. When this loop ends,
				// firstRecordSetRow is lastRecordSetRow + 1, which is the number shown as the
				// first row of the new page.
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			/**************************************************************
			 * Load the appropriate number of records.
	         **************************************************************/
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;	
			}

			resultSet.close();
		}

		/**************************************************************
		 * This method is called to move back to the previous set
		 * of records.
		 *************************************************************/
		public void previousRecordSet() throws Exception
		{
			// This is a no-op on the first page. firstRecordSetRow holds the 1-based number of the
			// first row shown, and that number only goes past 1 after the skip in nextRecordSet.
			if (firstRecordSetRow == 1) 
				return;

			if (!Params.navigation.saveModifications()) return;

			rows = new Vector<Vector<Object>>();
        	keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			/**************************************************************
			 * Reset the SQL query result set to the first row.
			 *************************************************************/
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +
									ex.getSQLState() + 
									"] Database error code:" +
									ex.getErrorCode());
			}

			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;

				firstRecordSetRow = 1;
				// Going back subtracts the current page and one full page from lastRecordSetRow to
				// find how many rows to skip. With pages 1-200 and 201-350 loaded,
				// lastRecordSetRow is 350 and numCurrentSetRows is 150, so it skips 350 - 350 = 0
				// rows and reloads rows 1 to 200. This only works if every earlier page held
				// exactly numRecordSetRows rows.
				while (firstRecordSetRow <=  lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}

				// This must match the skip count above, because loadRecordSet adds one to
				// lastRecordSetRow for each row it reads. After the reload, lastRecordSetRow again
				// names the last row on screen.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			/**************************************************************
			 * Load the appropriate number of records.
	         **************************************************************/
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;	
			}

			resultSet.close();
		}

		/**************************************************************
		 * This internal method is called to load the table model
		 * with the required number of records.
	     **************************************************************/
		private void loadRecordSet() throws Exception
		{
			long            ID;
			String          name;
			String          productCodeID;
	
			Vector<Object>             newRow;
			Vector<Object>             newKey;

			numCurrentSetRows = 0;

			/***************************************************************
			 * Read the specified number of records from the table
			 **************************************************************/
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (!resultSet.next())
				{
					// A page shorter than numRecordSetRows, including an empty one, marks the end.
					endOfRecords = true;
					break;
				}

				ID = resultSet.getLong(1);
				name = resultSet.getString(2);
				productCodeID = resultSet.getString(3);
	
				if (name != null) name = name.trim();
				if (productCodeID != null) productCodeID = productCodeID.trim();

				/**************************************************************
				 * Build a row of data
				 *************************************************************/
				newRow = new Vector<Object>();
	
				newRow.addElement(name);
				newRow.addElement(productCodeID);
	
				rows.addElement(newRow);
        		
				/**********************************************************
				 * Set the key values for this row
				 **********************************************************/
				newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));

        		keys.addElement(newKey);
	
				numCurrentSetRows++;
				// lastRecordSetRow keeps running across pages and is never reset here. The paging
				// arithmetic in nextRecordSet and previousRecordSet depends on it counting every
				// row read since the query ran.
				lastRecordSetRow++;
			}
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}

			/**************************************************************
			 * Update the table model
			 *************************************************************/
			try
			{
				fireTableChanged(null);
			}
			catch (Exception e) {}

			/**************************************************************
			 * Update the navigation label with actual record row numbers
			 *************************************************************/
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
							getLastRecordSetRow() + " " +
							"[of " + getNumRecordSetRows() + "]");
		}

		/*************************************************************
		 * This method "clears" the data by setting table to have zero rows.
		 ************************************************************/
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
        	keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}
		
		/*************************************************************
		 * This method inserts a new blank row to the data.
		 ************************************************************/
		public void addRow(int rowId)
		{
			int              row;
			Vector<Object>           newRow;
			Vector<Object>           newKey;

			/**************************************************************
			 * We have to adjust any modifiedRows indexes when we 
			 * add/delete rows.
			 *************************************************************/
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			newRow = new Vector<Object>();
	
			newRow.addElement(null);
			newRow.addElement(null);

			rows.insertElementAt(newRow, rowId);

        	newKey = new Vector<Object>();
        	newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// The new blank row is counted as modified right away, so save() checks it. Because
			// its key is null, save() inserts it instead of updating it.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try
			{
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}
		
		/*************************************************************
		 * This method deletes the row specified from the table.
		 ************************************************************/
		public void deleteRow(int rowId) throws Exception
		{
			int                 row;
			long                ID;
			String              name;
			boolean             assigned;
			String              query;
			String              delete;
			ResultSet           resultSet;

			try
			{
				/*************************************************************
				 * If the record does not exist in the database, do not try
				 * to remove it.
				 ************************************************************/
				if (checkDBRow(rowId))
				{
					ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					name = (String)getValueAt(rowId, 0);

					if (name != null)
					{
						name = name.trim();
					}

					/*********************************************************
					 * A category that is still used by a product cannot
					 * be deleted.
					 *********************************************************/
					assigned = false;

					query = " select 0 " +
							"from   tblProduct " +
							"where  ProductCategoryID = " + ID;

					try
					{
						resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
							assigned = true;
						resultSet.close();
					} 
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" +
											ex.getSQLState() + 
											"] Database error code:" +
											ex.getErrorCode());
					}

					// This throws before any change to the model or the database, so a category
					// that is still used by a product stays both in the table and in the database.
					if (assigned)
						throw new Exception("Product category '" + name +
								"' has been assigned to one or more product(s)");

					delete = " delete from tblProductCategory " +
							 "where  ID = " + ID;

					try
					{
						Params.db_statement.executeUpdate(delete);
					} 
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" +
											ex.getSQLState() + 
											"] Database error code:" +
											ex.getErrorCode());
					}
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch (Exception e)
			{
				throw e;	
			}
	
			// The deleted row's own index must come out of modifiedRows before the indexes above
			// it are shifted down. Otherwise a shifted entry could land on the same number and be
			// removed by mistake.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			/**************************************************************
			 * We have to adjust any modifiedRows indexes when we 
			 * add/delete rows.
			 *************************************************************/
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			rows.removeElementAt(rowId);
        	keys.removeElementAt(rowId);

			fireTableRowsDeleted(rowId, rowId);
		}

		/*************************************************************
		 * This method saves modified row(s) to the database.  While
		 * editing, each time the value in a table cell is changed
		 * the table model is updated and the modified row number
		 * is stored in the modifiedRows vector.  The save method
		 * commits changes to the DB.
		 ************************************************************/
		public void save() throws Exception
		{
			int                 rowId;
			long                ID;
			String              name;
			String              productCodeID;
			String              saveStatement = "";

			// Entries are the model row indexes of rows that were added or edited. addRow and
			// deleteRow shift them so they keep pointing at the same data. The first row that
			// fails validation or a database call throws and stops the loop. Rows saved before it
			// stay saved, but modifiedRows is not reset, so they are written again on the next
			// save.
			for (int row = 0; row < modifiedRows.size(); row++)
			{
				/**********************************************************
				 * We use rowId here as the rows in the table may have 
				 * been re-ordered during the current edit session.
				 **********************************************************/
				rowId = modifiedRows.elementAt(row).intValue();

				/**********************************************************
				 * Validate the data.
				 **********************************************************/
				if ((String)getValueAt(rowId, 0) == null ||
				   ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Please enter a product category");

				if ((String)getValueAt(rowId, 1) == null ||
				   ((String)getValueAt(rowId, 1)).equals(""))
					throw new Exception("Please enter a product code identifier");

				name = (String)getValueAt(rowId, 0);
				productCodeID = (String)getValueAt(rowId, 1);

				if (name != null)
					name = name.trim(); 

				if (productCodeID != null)
					productCodeID = productCodeID.trim(); 

				/*****************************************************
				 * If the record exists in the database (ie. it has an
				 * key value), then we do an "SQL update", otherwise
				 * we do a "SQL insert".
				 *****************************************************/
				ID = 0;
				try
				{
					if (checkDBRow(rowId))
					{
						/**********************************************************
				 		 * Update an existing row
						 *********************************************************/ 
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

						saveStatement = " update tblProductCategory set" +
								"    Name = ?," +
								"        ProductCodeID = ? " +
								"where\t ID = ?";

						try
						{
							PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(saveStatement);
							try
							{
								ps.setString(1, name);
								ps.setString(2, productCodeID);
								ps.setLong(3, ID);
								ps.executeUpdate();
							}
							finally
							{
								ps.close();
							}
						} 
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" +
												ex.getSQLState() + 
												"] Database error code:" +
												ex.getErrorCode());
						}
					}
					else
					{
						/**********************************************************
						 * Insert a new row into the database
						 *********************************************************/
						try
						{
							/**********************************************************
							 * The ID value here must be unique!
							 *********************************************************/
							ID = IDGenerator.getID("tblProductCategory", "ID");

							// setKeyValueAt does not call setValueAt, so storing the key does not
							// mark the row as modified again.
							setKeyValueAt(new Long(ID), rowId, 0);
						}
						catch (Exception e)
						{
							throw e;	
						}

						saveStatement = " insert into tblProductCategory" +
										"   (ID," +	
										"    Name," +
										"    ProductCodeID) " +
										"values (?," +
											 "?," +
											 "?)";
 
						try
						{
							PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(saveStatement);
							try
							{
								ps.setLong(1, ID);
								ps.setString(2, name);
								ps.setString(3, productCodeID);
								ps.executeUpdate();
							}
							finally
							{
								ps.close();
							}
						} 
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" +
												ex.getSQLState() + 
												"] Database error code:" +
												ex.getErrorCode());
						}
					}
				}
				catch (Exception e)
				{
					throw e;	
				}
			}

			/**********************************************************
			 * Reset the list of modified records
			 **********************************************************/
			modifiedRows = new Vector<Integer>();
		} // end save()
		
		/*************************************************************
		 * This method determines whether the record value exists in 
		 * the database (ie. it should be inserted or updated.) 
		 ************************************************************/
		private boolean checkDBRow(int rowId) throws Exception
		{
			long            ID;
			String          query;
			boolean         DBrecord = false;

			// A null key marks a row added by addRow that has not been saved yet. In that case no
			// query is run and the row counts as not being in the database.
			if (getKeyValueAt(rowId, 0) != null)
			{
				ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
	
				try
				{
					query = " select 0 " +
							"from   tblProductCategory " +
							"where  ID = " + ID;
	
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
				} catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" +
										ex.getSQLState() + 
										"] Database error code:" +
										ex.getErrorCode());
				}
			}

			return DBrecord;
		} // end checkDBRow()

		/*************************************************************
		 * This method returns the first record in the result set, 
		 * so that we know where we are in the list of available 
		 * records.
		 ************************************************************/
		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}
	
		/*************************************************************
		 * This method returns the last record in the current result
		 * set, so that we know where we are in the list of available
		 * records.
		 ************************************************************/
		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		/*************************************************************
		 * This method returns the number records in the current result
		 * set, so that we know where we are in the list of available
		 * records.
		 ************************************************************/
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/*************************************************************
		 * This method returns the total number records in the entire
		 * result set, so that we know how many records are available.
		 ************************************************************/
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		/*************************************************************
		 * This method determines whether the last record has already
		 * been retrieved from the result set.
		 ************************************************************/
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		/*************************************************************
		 * This method determines the number of columns in the table.
		 ************************************************************/
		public int getColumnCount()
		{
			return columnNames.length;
		}
	
		/*************************************************************
		 * This method determines the number of rows of data held 
		 * by this table model.
		 ************************************************************/
		public int getRowCount()
		{
			return rows.size();
		}
	
		/**
         *************************************************************
		 * This method returns the column name for a column.
         ************************************************************/
		public String getColumnName(int column)
		{
			// This assumes column is 0 or 1. Any other value throws an
			// ArrayIndexOutOfBoundsException instead of returning an empty string.
			if (columnNames[column] != null)
			{
				return columnNames[column];
			}
	
			return "";
		}

		/**
         *************************************************************
         * This method is used to determine the object type of a column
         * of data.
		 ************************************************************/
		public Class getColumnClass(int column)
		{
			if (column == 0) return String.class;
			else if (column == 1) return String.class;
			else return Object.class;
		}
    
		/**
         *************************************************************
		 * Indicates whether a cell is editable.
         ************************************************************/
		public boolean isCellEditable(int row, int column) 
		{
			try
			{
				// Column 1 (product code) can only be edited on rows that have no row in the
				// database yet. Column 0 can always be edited. This runs a database query each
				// time the table asks whether a cell is editable, and any error makes the cell
				// read-only.
				if (column != 1 || !checkDBRow(row))		
					return true;
				else return false;
			}
			catch (Exception ex) {return false;}
		}
	
		/**
		 ********************************************************************
		 * This method determines the value of a cell in the table.
		 ********************************************************************
		 */
		public Object getValueAt(int aRow, int aColumn) 
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		public Object getKeyValueAt(int aRow, int aColumn) 
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
	
		/**
         ********************************************************************
		 * A callback to change the data in an element of the Vector.  We
         * first set the modified flag for the entire row.  When saving 
         * this record, we will know that we have to update every value,
         * not just the one that has changed.
		 * 
		 * The method fireTableCellUpdated() is used as setValueAt only
		 * updates the data.  It does not perform the cell update.
         ********************************************************************
		 */
		public void setValueAt(Object value, int row, int column) 
		{

        	/***********************************************************
			 * Add the row about to be updated to the modifiedRows
			 ***********************************************************/
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			Vector<Object>             dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);

			fireTableCellUpdated(row, column);
		}		

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object>             keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 *************************************************************
		 * This method is used to determine whether any changes have been
		 * made to the table data, lines added or updated, by
		 * determining whether the list of modified rows holds any records.
		 ************************************************************/
		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;	
			else return true;
		}
	} // end class ProductCategoryModel
}
