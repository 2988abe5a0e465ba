/*
 * Shows the rows of the tblAddressLabel table in an editable, sortable Swing grid, 200 rows per
 * page, with back and forward buttons and a "Records x to y [of n]" label. The outer panel handles
 * layout and user actions. The inner table model runs the SQL and holds the page in three parallel
 * structures: `rows` for the visible values, `keys` for each row's hidden ID, and `modifiedRows`
 * for the indexes of edited or added rows. `init` or `find` must run before anything is shown;
 * `find` calls `executeQuery`, which counts the records and loads the first page through
 * `nextRecordSet` and `loadRecordSet`. Edits are only written to the database when `save` is
 * called; deletes go to the database straight away.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel holding the label-type grid above a navigation row. The model reads `sortColumn` and
 * `sortDirection` from here when it builds its query, and writes the navigation label text back
 * after each page load.
 */
class LabelType extends JPanel
{
	// Table
    private LabelTypeModel labelTypeModel = new LabelTypeModel();
	/**
	 * Field initialisers run in declaration order, so `labelTypeModel` must be declared above this
	 * line; otherwise the table would be built with a null model.
	 */
	private JTable labelTypeTable = new JTable(labelTypeModel);
	/**
	 * `scrollRowToVisible` moves this pane's viewport directly.
	 */
	private JScrollPane labelTypeTableScrollPane = new JScrollPane(labelTypeTable);

	// Navigation panel
	private JButton navigateBack;
	/**
	 * The two buttons are only created in `setupNavigationPanel`, so `find`, `clear` and the
	 * listeners rely on the constructor having run that method first.
	 */
	private JButton navigateForward;
	/**
	 * The model's `loadRecordSet` fills in this label's text.
	 */
	private JLabel navigateLabel = new JLabel();

	// Sort control
	private int sortColumn = 0;
	/**
	 * Holds either "asc" or "desc" and is appended as is to the SQL order by clause.
	 */
	private String sortDirection = "asc";

	/**
	 * Builds the table and navigation controls but runs no query; the table stays empty until
	 * `init` or `find` is called.
	 */
	LabelType()
	{
		// Table stuff...
		resultsTable();

		// Navigation panel
		JPanel navigationPanel = setupNavigationPanel();

		// Work area
		Box workBox = Box.createVerticalBox();
		// The grid sits in one horizontal box and the navigation row in another, stacked
		// vertically.
		Box detailBox  = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

			// Detail
			detailBox.add(labelTypeTableScrollPane);

			// Navigation
			navigationBox.add(navigationPanel);

		workBox.add(detailBox);
		// A 5-pixel gap separates the grid from the navigation row.
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		// Add the work area to this panel
		add(workBox);
	}

	// Set up label type table
	private void resultsTable()
	{

		// Set the basic view
		labelTypeTable.setPreferredScrollableViewportSize(new Dimension(605, 370));

		// Set table columns and cells
		setColumnSizes();
		// Column widths, renderers and editors are set here for the first time, and set again
		// after every model refresh that rebuilds the columns.
		setColumnCells();

		// Table visual properties
		labelTypeTable.setShowHorizontalLines(false);

		// Sort on header click
		JTableHeader th = labelTypeTable.getTableHeader();
		// A click on a header re-sorts the data by re-running the query through `find`, so sorting
		// happens in the database rather than in the view.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = labelTypeTable.getColumnModel();
				// `getColumnIndexAtX` returns -1 when the click lands to the right of the last
				// column. `convertColumnIndexToModel` passes -1 through unchanged, which is why
				// the check below sees it.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Converts the view index to a model index so the right database column is used
				// even if the user has dragged columns into a new order.
				int column = labelTypeTable.convertColumnIndexToModel(viewColumn);
				if(e.getClickCount() == 1 && column != -1)
				{
					// Clicking the current sort column flips its direction; clicking any other
					// column starts it ascending. Example: sorted by column 0 asc, a click on
					// column 2 gives 2 asc, and a second click on column 2 gives 2 desc.
					if(column == sortColumn) {
						if(sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;
					// `find` goes back to the first page, so each re-sort starts again from record
					// 1.
					find();
				}
			}
		});
	}

	/**
	 * Builds the navigation row: the record label on the left and the back and forward buttons on
	 * the right.
	 */
	private JPanel setupNavigationPanel()
	{
		// Create the navigation buttons
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons start disabled. `find` enables forward only when more records remain, and
		// the listeners below update both after each page move.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		// Add label
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Set up listener for back button
		navigateBack.addActionListener(
						   new ActionListener() {
							   // Goes back one page. `previousRecordSet` does nothing when already
							   // on the first page or when `saveModifications` refuses the move.
							   public void actionPerformed(ActionEvent ae)
							   {
								   try
								   {
										   navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
										   labelTypeModel.previousRecordSet();
										   navigateBack.setCursor(Cursor.getDefaultCursor());
										   // The model's refresh rebuilds the table columns, so
										   // widths and cell renderers must be applied again.
										   setColumnSizes();
										   setColumnCells();
										   // Selects the first row of the new page. If the page is
										   // empty this call throws, and the catch below shows the
										   // message.
										   labelTypeTable.addRowSelectionInterval(0, 0);
										   labelTypeTable.requestFocus();

										   // Set buttons accordingly
										   if (labelTypeModel.getFirstRecordSetRow() == 1)
											   navigateBack.setEnabled(false);
										   else
											   navigateBack.setEnabled(true);
										   if (labelTypeModel.getEndOfRecords())
											   navigateForward.setEnabled(false);
										   else
											   navigateForward.setEnabled(true);
								   }
								   catch (Exception e)
								   {
										   // Errors from the database or the selection are shown
										   // in a dialog rather than passed on.
										   JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
								   }
							   }
						   } // end of ActionListener
				   ); // end of addActionListener

		// Set up listener for forward button
		navigateForward.addActionListener(
						   new ActionListener() {
							   // Goes forward one page. `nextRecordSet` does nothing once
							   // `endOfRecords` is set or when `saveModifications` refuses the
							   // move.
							   public void actionPerformed(ActionEvent ae)
							   {
								   try
								   {
										   navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
										   labelTypeModel.nextRecordSet();
										   // An empty page after an exactly full last page: return to that page
										   if (labelTypeModel.getRowCount() < 1 && labelTypeModel.getFirstRecordSetRow() > 1)
										   {
											   // Example with 400 records: page 2 loads rows 201 to
											   // 400 without reaching the end, so forward stays
											   // enabled. The next call skips 400 rows, loads
											   // nothing and sets first row to 401. Going back here
											   // reloads rows 201 to 400, but that step clears
											   // `endOfRecords`.
											   labelTypeModel.previousRecordSet();
											   // Sets the end flag again after the reload, so
											   // forward is disabled on what is really the last
											   // page.
											   labelTypeModel.endOfRecords = true;
										   }
										   navigateForward.setCursor(Cursor.getDefaultCursor());
										   setColumnSizes();
										   setColumnCells();
										   labelTypeTable.addRowSelectionInterval(0, 0);
										   labelTypeTable.requestFocus();

										   // Set buttons accordingly
										   if (labelTypeModel.getFirstRecordSetRow() == 1)
											   navigateBack.setEnabled(false);
										   else
											   navigateBack.setEnabled(true);
										   if (labelTypeModel.getEndOfRecords())
											   navigateForward.setEnabled(false);
										   else
											   navigateForward.setEnabled(true);
								   }
								   catch (Exception e)
								   {
										   JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
								   }
							   }
						   }  // end of ActionListener
				   ); // end of addActionListener

		// Place label and buttons side by side
		JPanel navLabelPanel = new JPanel();
		// Left-aligned flow with no gaps, so the label sits flush at the left.
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Two equal-width cells split the row between the label panel and the button panel.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Index-based widths, so the model must supply at least nine columns.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = labelTypeTable.getColumnModel().getColumn(0); column.setPreferredWidth(180);
		column = labelTypeTable.getColumnModel().getColumn(1); column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(2); column.setPreferredWidth(55);
		column = labelTypeTable.getColumnModel().getColumn(3); column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(4); column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(5); column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(6); column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(7); column.setPreferredWidth(60);
		column = labelTypeTable.getColumnModel().getColumn(8); column.setPreferredWidth(60);

		JTableHeader header = labelTypeTable.getTableHeader();
		// A 32-pixel header gives room for the two-line HTML column names that the model returns.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * The header renderer is the table header's shared default, so its tooltip and centring apply
	 * to every column header.
	 */
	private void setColumnCells()
	{
		// Default header renderer
		TableCellRenderer headerRenderer = labelTypeTable.getTableHeader().getDefaultRenderer();
		// The header settings are applied only when the default renderer is a
		// `DefaultTableCellRenderer`; any other renderer is left unchanged.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Label Types");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// Default cell renderer
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label type name");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		// Each column gets its own renderer instance because tooltips and alignment differ by
		// column: names are left-aligned and numbers right-aligned.
		labelTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		// Each column gets a `CellEditor` wrapping a `TextField`. `setValueAt` in the model turns
		// the edited value into the column's type.
		labelTypeTable.getColumnModel().getColumn(0).setCellEditor(new CellEditor(new TextField()));
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of labels down the page");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		labelTypeTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		labelTypeTable.getColumnModel().getColumn(1).setCellEditor(new CellEditor(new TextField()));
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of labels across the page");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		labelTypeTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		labelTypeTable.getColumnModel().getColumn(2).setCellEditor(new CellEditor(new TextField()));
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Top margin (in cm)");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		labelTypeTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		labelTypeTable.getColumnModel().getColumn(3).setCellEditor(new CellEditor(new TextField()));
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Side margin (in cm)");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		labelTypeTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		labelTypeTable.getColumnModel().getColumn(4).setCellEditor(new CellEditor(new TextField()));
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label height (in cm)");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		labelTypeTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		labelTypeTable.getColumnModel().getColumn(5).setCellEditor(new CellEditor(new TextField()));
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label width (in cm)");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		labelTypeTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
		labelTypeTable.getColumnModel().getColumn(6).setCellEditor(new CellEditor(new TextField()));
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label horizontal pitch (in cm)");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		labelTypeTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
		labelTypeTable.getColumnModel().getColumn(7).setCellEditor(new CellEditor(new TextField()));
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label vertical pitch (in cm)");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		labelTypeTable.getColumnModel().getColumn(8).setCellRenderer(renderer);
		labelTypeTable.getColumnModel().getColumn(8).setCellEditor(new CellEditor(new TextField()));
	}

	/**
	 * Scrolls so that the given row's top-left corner becomes the top of the visible area.
	 * `getCellRect` with spacing included gives that corner.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = labelTypeTableScrollPane.getViewport();
		Rectangle rect = labelTypeTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		// Repaints the whole frame so the new viewport position shows at once.
		Params.frame.repaint();
	}

	/**
	 * Entry point used to fill the grid; it runs the current sort through `find`.
	 */
	public void init()
	{
		// Run the query
		find();
	}

	/**
	 * Empties the grid and hides the navigation row. The model's page counters are not reset here;
	 * the next `find` resets them.
	 */
	public void clear()
	{
		// Clear fields
		labelTypeModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Reloads from the first page with the current sort. Shows a wait cursor on the frame, the
	 * panel and the header while the query runs, then restores the default cursor on all three.
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		labelTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			// A failed query is reported in a dialog and the method carries on, so the column
			// setup and the empty-result handling below still run.
			labelTypeModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// No rows: empty the model, hide the navigation controls and report through the shared
		// navigation status bar.
		if (labelTypeModel.getRowCount() < 1)
		{
			labelTypeModel.clear();
			labelTypeModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// Rows found: select the first row, show the navigation controls, disable back because
			// this is page one, and enable forward when the model reports more records.
			labelTypeTable.addRowSelectionInterval(0, 0);
			labelTypeTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			if (!labelTypeModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		labelTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Inserts a blank row after the first selected row, or at the top when nothing is selected.
	 * Example: with row 3 selected, the new row becomes row 4.
	 */
	public void add()
	{
		// Terminate any current cell edit
		int row = labelTypeTable.getEditingRow();
		int column = labelTypeTable.getEditingColumn();
		if (row > -1 && column > -1)
		{
			TableCellEditor editor = labelTypeTable.getCellEditor(row, column);
			// Stopping an edit that is in progress commits its value through the model's
			// `setValueAt` before rows shift; otherwise the pending value could land on the wrong
			// row.
			editor.stopCellEditing();
		}

			// Retrieve new row ID according to selection
			int rowId = 0;
			if (labelTypeTable.getSelectedRowCount() > 0)
			{
				rowId = labelTypeTable.getSelectedRow();
				// Insert after the first selected row
				rowId++;
			}
			labelTypeModel.addRow(rowId);
			setColumnSizes();
			setColumnCells();
			// The model's refresh cleared the selection, so the new row is selected explicitly and
			// scrolled into view.
			labelTypeTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);
	}

	/**
	 * Writes all added or edited rows. Any validation or database error from the model goes to the
	 * caller.
	 */
	public void save()
		throws Exception
	{
		// Terminate any current cell edit
		int row = labelTypeTable.getEditingRow();
		int column = labelTypeTable.getEditingColumn();
		if (row > -1 && column > -1)
		{
			TableCellEditor editor = labelTypeTable.getCellEditor(row, column);
			// Ends an edit that is in progress so its value is stored and counted as a change
			// before the model saves.
			editor.stopCellEditing();
		}

		// Try to save labelTypes
		try
		{
			// The error is rethrown as is, so the column setup below runs only after a save
			// without errors.
			labelTypeModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row, from the database as well when the row has a stored ID. Throws
	 * "No Row Selected" when nothing is selected.
	 */
	public void delete()
		throws Exception
	{
			int rowId = 0;
			if (labelTypeTable.getSelectedRowCount() > 0)
			{
				rowId = labelTypeTable.getSelectedRow();
				// Selected row(s)
				int[]  selectRows = labelTypeTable.getSelectedRows();
				// Loop backwards through selected rows
				for (int i = labelTypeTable.getSelectedRowCount() - 1; i >= 0; i--) {
					// Going from the highest index to the lowest keeps the remaining captured
					// indexes valid as rows are removed. Example: with rows 2 and 5 selected, row
					// 5 goes first and row 4 is selected, then row 2 goes and row 1 is selected.
					rowId = selectRows[i];

					// Delete row
					try
					{
						labelTypeModel.deleteRow(rowId);
					}
					catch (Exception e)
					{
						// An error stops the loop; rows deleted earlier in this call stay deleted.
						throw e;
					}

					// Select the preceding row, or the first row
					if (labelTypeModel.getRowCount() > 0)
					{
						labelTypeTable.clearSelection();
						if (rowId == 0)
							labelTypeTable.addRowSelectionInterval(0, 0);
						else
							labelTypeTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}
			}
			else
				throw new Exception("No Row Selected");
	}

	public boolean modified()
	{
		// True while any row has been added or edited since the last page load, `clear` or save.
		return labelTypeModel.modified();
	}

	public void requestFocus()
	{
		labelTypeTable.requestFocus();
	}

	/**
	 * Table model for one page of label types. `rows` and `keys` are indexed by table row; a null
	 * key marks a row that has not been saved. `modifiedRows` lists the table row indexes that
	 * `save` must write.
	 */
	class LabelTypeModel extends AbstractTableModel
	{
		// Queries...
    	String query;
		/**
		 * `query` and `countQuery` are built in `executeQuery` and reused by both page-moving
		 * methods, so paging keeps the sort order of the last `find`.
		 */
		String countQuery;
		ResultSet resultSet;

		// Table data
		String[] columnNames = {"Name",
					"<html><div align=center>Number<br>Down</div></html>",
					"<html><div align=center>Number<br>Across</div></html>",
					"<html><div align=center>Top<br>Margin</div></html>",
					"<html><div align=center>Side<br>Margin</div></html>",
					"<html><div align=center>Label<br>Height</div></html>",
					"<html><div align=center>Label<br>Width</div></html>",
					"<html><div align=center>Horizontal<br>Pitch</div></html>",
					"<html><div align=center>Vertical<br>Pitch</div></html>"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * One single-element vector per row, holding the database ID of the row in `rows` at the
		 * same index.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		// Collection for keeping track of modified rows
		Vector<Integer> modifiedRows = new Vector<Integer>();

		// Record set
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;

		public LabelTypeModel()
		{
		}

		/**
		 * Builds the select and count SQL for the current sort, counts the records, resets the
		 * page pointers and loads the first page.
		 */
		public void executeQuery()
			throws Exception
		{
			// Select SQL
			String whereClause = null;
			// ID comes first and goes into `keys`; columns 2 to 10 map in order to the nine grid
			// columns.
			query = " select ID, "
					+	 "       Name,"
					+	 "\t     NumberOfRows,"
					+	 "\t     NumberOfColumns,"
					+	 "\t     TopMargin,"
					+	 "\t     LeftMargin,"
					+	 "\t     LabelHeight,"
					+	 "\t     LabelWidth,"
					+	 "\t     LabelHorizontalSpacing,"
					+	 "\t     LabelVerticalSpacing "
					+	 "from   tblAddressLabel";
			countQuery = " select count(*) "
					+		 "from   tblAddressLabel";

			// Append order clause
			if (LabelType.this.sortColumn == 0)
				query = query + " order by Name " + LabelType.this.sortDirection;
			if (LabelType.this.sortColumn == 1)
				query = query + " order by NumberOfRows " + LabelType.this.sortDirection;
			if (LabelType.this.sortColumn == 2)
				query = query + " order by NumberOfColumns " + LabelType.this.sortDirection;
			if (LabelType.this.sortColumn == 3)
				query = query + " order by TopMargin " + LabelType.this.sortDirection;
			if (LabelType.this.sortColumn == 4)
				query = query + " order by LeftMargin " + LabelType.this.sortDirection;
			if (LabelType.this.sortColumn == 5)
				query = query + " order by LabelHeight " + LabelType.this.sortDirection;
			if (LabelType.this.sortColumn == 6)
				query = query + " order by LabelWidth " + LabelType.this.sortDirection;
			if (LabelType.this.sortColumn == 7)
				query = query + " order by LabelHorizontalSpacing " + LabelType.this.sortDirection;
			if (LabelType.this.sortColumn == 8)
				query = query + " order by LabelVerticalSpacing " + LabelType.this.sortDirection;

			// Get number of records
			try
			{
				// A failed count is shown but does not stop the load, so `numRecords` keeps its
				// previous value.
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Set record set pointer to beginning
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			// Load first record set
			try
			{
				nextRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		/**
		 * Stores the result of `count(*)` in `numRecords`, the total shown as "[of n]". If the
		 * result has no row, the old value stays.
		 */
		public void getNumRecords()
			throws Exception
		{
			// Run SQL
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		}

		/**
		 * Loads the page after the current one. Each call re-runs the whole query and moves past
		 * the records already shown.
		 */
		public void nextRecordSet()
			throws Exception
		{

			// Test for end of record set
			if (endOfRecords)
				return;

			// Check for modifications
			if (!Params.navigation.saveModifications())
				return;

			// Clear record arrays and collection
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Run SQL
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Advance to next record
			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				// Calls `next` once for each record already shown, leaving `firstRecordSetRow` one
				// past the last shown. Example: with `lastRecordSetRow` 200, it makes 200 calls
				// and the page starts at 201.
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// Access resultset
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}

			// Close recordset
			resultSet.close();
		}

		/**
		 * Loads the page before the current one by re-running the query and skipping everything
		 * before that page.
		 */
		public void previousRecordSet()
			throws Exception
		{
			// Test for already at the first record set
			if (firstRecordSetRow == 1)
				return;

			// Check for modifications
			if (!Params.navigation.saveModifications())
				return;

			// Clear record arrays and collection
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Run SQL
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Advance to previous record
			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Steps back over both the current page and one full page. Example: on page 3 of
				// 500 records (first 401, last 500, current size 100), the limit is 500 - (100 +
				// 200) = 200. That leaves first at 201 and last at 200, and the load then raises
				// last to 400.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// Step back past the current and the previous set
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			// Access resultset
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}

			// Close recordset
			resultSet.close();
		}

		/**
		 * Reads up to one page of rows from the open result set into `rows` and `keys`. Advances
		 * `lastRecordSetRow` per row and sets `endOfRecords` only when the result runs out before
		 * the page is full.
		 */
		private void loadRecordSet()
			throws Exception
		{
			// Retrieve results
			numCurrentSetRows = 0;
			for (int row=0; row < numRecordSetRows; row++)
			{
				// An exactly full final page does not set the end flag, which is why the forward
				// button handler deals with an empty page afterwards.
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				// Hidden fields
				int ID = resultSet.getInt(1);

				// Table fields
				String name = resultSet.getString(2);
				int numberOfRows = resultSet.getInt(3);
				int numberOfColumns = resultSet.getInt(4);
				float topMargin = resultSet.getFloat(5);
				float leftMargin = resultSet.getFloat(6);
				float labelHeight = resultSet.getFloat(7);
				float labelWidth = resultSet.getFloat(8);
				float labelHorizontalSpacing = resultSet.getFloat(9);
				float labelVerticalSpacing = resultSet.getFloat(10);

				// Names are trimmed, which removes padding a fixed-width text column may return.
				if (name != null) name = name.trim();

				// Add vector with table values to rows vector...
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				// Values are boxed as Integer and Float to match `getColumnClass`; `save` casts to
				// these same types.
				newRow.addElement(new Integer(numberOfRows));
				newRow.addElement(new Integer(numberOfColumns));
				newRow.addElement(new Float(topMargin));
				newRow.addElement(new Float(leftMargin));
				newRow.addElement(new Float(labelHeight));
				newRow.addElement(new Float(labelWidth));
				newRow.addElement(new Float(labelHorizontalSpacing));
				newRow.addElement(new Float(labelVerticalSpacing));
				rows.addElement(newRow);

				// Add vector with hidden values to keys vector...
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}

			// Update model listeners so it renders table
			try
			{
				// A null event makes JTable rebuild its columns from the model, dropping widths,
				// renderers, editors and the selection. This is why callers re-apply column setup
				// and re-select a row after each load.
				fireTableChanged(null);
			}
			catch (Exception e)
			{
				// Do nothing
			}

			// Update navigation label...
			LabelType.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

		}

		/**
		 * Empties the page data and the pending changes but leaves the paging counters alone.
		 */
		public void clear()
		{
			// Clear vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// Clear collection
			modifiedRows = new Vector<Integer>();

			// Update model listeners so it renders table
			try
			{
				fireTableChanged(null);
			}
			catch (Exception e)
			{
				// Do nothing
			}
		}

		/**
		 * Inserts an all-null row at `rowId` with a null key, so `save` will treat it as an
		 * insert.
		 */
		public void addRow(int rowId)
		{
			// Loop through modifiedRows to update any rows affected by addition...
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				// Modified indexes at or after the insert point move down by one so they still
				// refer to the same data. Example: [2, 5] with an insert at 3 becomes [2, 6], and
				// then 3 is added.
				if (row >= rowId)
				{
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			// Add blank vector to rows vector at specified row...
			Vector<Object> newRow = new Vector<Object>();
			// Nine nulls, one for each grid column; `save` rejects the row until each one is
			// filled in.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			// Add blank vector to keys vector at specified row...
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// Add rowId to modified rows collection if it's not already there...
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
			{
				modifiedRows.addElement(new Integer(rowId));
			}

			// Update model listeners so it renders table
			try
			{
				fireTableChanged(null);
			}
			catch (Exception e)
			{
				// Do nothing
			}
		}

		/**
		 * Deletes the row from the database when its key is stored there, then removes it from the
		 * page data and from the change list.
		 */
		public void deleteRow(int rowId)
			throws Exception
		{
			// Purge record from database
	        // 1) Check if row exists in database
	        // 2) If yes, delete from database
			try
			{
				if (checkDBRow(rowId))
				{
					// Create delete statement
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
					String delete = " delete from tblAddressLabel where "
							+ " ID = " + ID;

					// Run update
					try
					{
						Params.db_statement.executeUpdate(delete);
						// Only rows that existed in the database change the paging counters and
						// the total count; removing an unsaved row leaves them alone.
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

				}
			}
			catch (Exception e)
			{
					throw e;
			}

			// Remove row from collection if it's there...
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
			{
				modifiedRows.remove(new Integer(rowId));
			}

			// Loop through modifiedRows to update any rows affected by deletion...
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				// Modified indexes above the deleted row move up by one. Example: [1, 4, 6] with
				// row 4 deleted becomes [1, 5].
				if (row > rowId)
				{
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			// Remove row from data vectors
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// Update model listeners so it renders table
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes every row in `modifiedRows`: an update for rows whose ID exists in the database,
		 * an insert with a new ID otherwise. The change list is emptied only after every row
		 * succeeds.
		 */
		public void save()
			throws Exception
		{
			// Initialise string holder variables
			String saveStatement = new String();

			// Loop through modified rows vector to access row...
			for (int row=0; row<modifiedRows.size(); row++)
			{

				// Do column specific validations...
				int rowId = modifiedRows.elementAt(row).intValue();
				// The checks require a non-empty name and a non-null value in every other column.
				// The first failing row throws, and rows written earlier in the loop stay written.
				if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
				{
					throw new Exception ("Please enter a name");
				}
				if (getValueAt(rowId, 1) == null)
				{
					throw new Exception ("Please enter a number of labels down the page");
				}
				if (getValueAt(rowId, 2) == null)
				{
					throw new Exception ("Please enter a number of labels across the page");
				}
				if (getValueAt(rowId, 3) == null)
				{
					throw new Exception ("Please enter a top margin");
				}
				if (getValueAt(rowId, 4) == null)
				{
					throw new Exception ("Please enter a side margin");
				}
				if (getValueAt(rowId, 5) == null)
				{
					throw new Exception ("Please enter a label height");
				}
				if (getValueAt(rowId, 6) == null)
				{
					throw new Exception ("Please enter a label width");
				}
				if (getValueAt(rowId, 7) == null)
				{
					throw new Exception ("Please enter a label horizontal pitch");
				}
				if (getValueAt(rowId, 8) == null)
				{
					throw new Exception ("Please enter a label vertical pitch");
				}

				// Retrieve table fields from the vector and format them for update
				String name = (String)getValueAt(rowId, 0);
				int numberOfRows = ((Integer)getValueAt(rowId, 1)).intValue();
				int numberOfColumns = ((Integer)getValueAt(rowId, 2)).intValue();
				float topMargin = ((Float)getValueAt(rowId, 3)).floatValue();
				float leftMargin = ((Float)getValueAt(rowId, 4)).floatValue();
				float labelHeight = ((Float)getValueAt(rowId, 5)).floatValue();
				float labelWidth = ((Float)getValueAt(rowId, 6)).floatValue();
				float labelHorizontalSpacing = ((Float)getValueAt(rowId, 7)).floatValue();
				float labelVerticalSpacing = ((Float)getValueAt(rowId, 8)).floatValue();

				// The name is trimmed, passed through `StringManager.SQLStringFormat` and wrapped
				// in single quotes before it is added to the SQL text.
				if (name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

				// Check if the row exists in the database...
				int ID = 0;
				try
				{
					if (checkDBRow(rowId))
					{
						// Create update statement
						ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
						// BottomMargin is written from the top margin and RightMargin from the
						// side margin, so stored margins are symmetric.
						saveStatement = " update tblAddressLabel set"
						        + "    Name = " + name + ","
								+  "\t NumberOfRows = " + numberOfRows + ","
								+  "\t NumberOfColumns = " + numberOfColumns + ","
								+  "\t TopMargin = " + topMargin + ","
								+  "\t BottomMargin = " + topMargin + ","
								+  "\t LeftMargin = " + leftMargin + ","
								+  "\t RightMargin = " + leftMargin + ","
								+  "\t LabelHeight = " + labelHeight + ","
								+  "\t LabelWidth = " + labelWidth + ","
								+  "\t LabelHorizontalSpacing = " + labelHorizontalSpacing + ","
								+  "\t LabelVerticalSpacing = " + labelVerticalSpacing + " "
								+  "where"
					        + "\t ID = " + ID;

						// Run SQLstatement
						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else
					{
						// Retrieve new ID
						try
						{
							// The new ID is stored in the row's key before the insert runs, so a
							// later save of the same row finds it through `checkDBRow` and updates
							// it.
							ID = (int)IDGenerator.getID("tblAddressLabel", "ID");
							setKeyValueAt(new Integer(ID), rowId, 0);
						}
						catch (Exception e)
						{
							throw e;
						}

						// Create insert statement
						saveStatement = " insert into tblAddressLabel"
								+ "\t(ID,"
								+ "\t Name,"
							    +  "\t NumberOfRows,"
							    +  "\t NumberOfColumns,"
							    +  "\t TopMargin,"
							    +  "\t BottomMargin,"
							    +  "\t LeftMargin,"
							    +  "\t RightMargin,"
							    +  "\t LabelHeight,"
							    +  "\t LabelWidth,"
							    +  "\t LabelHorizontalSpacing,"
							    +  "\t LabelVerticalSpacing)"
							    +  " values ("
								+	  ID + "," + name + "," + numberOfRows + "," + numberOfColumns + "," + topMargin + "," + topMargin + "," + leftMargin + "," + leftMargin + "," + labelHeight + "," + labelWidth + "," + labelHorizontalSpacing + "," + labelVerticalSpacing + ")";

						// Run SQL
						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch(Exception e)
				{
					throw e;
				}

			} // end of for loop

			// Make sure collection of modified rows is empty
			modifiedRows = new Vector<Integer>();

		}

		/**
		 * Returns false without a query when the key is null, as for a newly added row. Otherwise
		 * it returns true when a row with that ID exists in tblAddressLabel.
		 */
		private boolean checkDBRow(int rowId)
			throws Exception
		{
			// Check the ID key against the database
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null)
			{
				int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
				try
				{
					String query = " select 0 "
					+		   "from   tblAddressLabel "
					+		   "where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch (SQLException ex)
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
		 * Returns the total record count, `numRecords`, not the page size.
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
               if (columnNames[column] != null)
               {
                   return columnNames[column];
               }
               else
               {
                   return "";
               }
        }

        /**
         * The types match the values stored by `loadRecordSet` and `setValueAt`: String for the
         * name, Integer for the two counts, Float for the six measurements.
         */
        public Class getColumnClass(int column)
        {
               // Note: could use the getValueAt(0,column) method and
               // return the class of the object...
               if (column == 0)
               {
                   return String.class;
               }
               else if (column == 1)
               {
                   return Integer.class;
               }
               else if (column == 2)
               {
                   return Integer.class;
               }
               else if (column == 3)
               {
                   return Float.class;
               }
               else if (column == 4)
               {
                   return Float.class;
               }
               else if (column == 5)
               {
                   return Float.class;
               }
               else if (column == 6)
               {
                   return Float.class;
               }
               else if (column == 7)
               {
                   return Float.class;
               }
               else if (column == 8)
               {
                   return Float.class;
               }
               else
               {
                   return Object.class;
               }
        }

       public boolean isCellEditable(int row, int column)
       {
           // Every cell can be edited; type checking happens in `setValueAt`.
           return true;
       }

        public Object getValueAt(int aRow, int aColumn)
        {
               Vector<Object> row = rows.elementAt(aRow);
			   return row.elementAt(aColumn);
		}

        /**
         * Reads the hidden ID vector; column 0 is the only entry.
         */
        public Object getKeyValueAt(int aRow, int aColumn)
		{
			   Vector<Object> key = keys.elementAt(aRow);
               return key.elementAt(aColumn);
        }

        /**
         * A value that is not a String fails the cast and goes to the same error dialog. Column 0
         * is stored as given. Each changed row is recorded once in `modifiedRows`, and only the
         * edited cell is refreshed.
         */
        public void setValueAt(Object value, int row, int column)
        {
			// Editors hand values over as strings. Columns 1-2 are parsed to Integer and columns
			// 3-8 to Float. If parsing fails an error is shown and the value is not stored.
			if (column == 1 || column == 2)
			{
				try
				{
					int i = Integer.parseInt((String)value);
					value = new Integer(i);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			if (column == 3 || column == 4 || column == 5 || column == 6 || column == 7 || column == 8)
			{
				try
				{
					float f = Float.parseFloat((String)value);
					value = new Float(f);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			   // Add row to collection if it's not already there...
               if (modifiedRows.indexOf(new Integer(row)) < 0)
               {
                   modifiedRows.addElement(new Integer(row));
		}

               Vector<Object> dataRow = rows.elementAt(row);
               dataRow.setElementAt(value, column);

               // Fire changes to listeners
			fireTableCellUpdated(row, column);
        }

        /**
         * Sets a hidden key without firing an event or marking the row as modified; `save` uses it
         * to record a newly assigned ID.
         */
        public void setKeyValueAt(Object value, int row, int column)
		{

               Vector<Object> keyRow = keys.elementAt(row);
               keyRow.setElementAt(value, column);
        }

		public boolean modified()
		{
			// Any pending index, whether from an edit or from `addRow`, counts as modified.
			if (modifiedRows.isEmpty())
				return false;
			else
				return true;
		}

	} // end of model class

}
