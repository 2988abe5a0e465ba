/*
 * Shows standard letters as a one-column, read-only table of names read from tblStandardLetter, a
 * page of up to 200 at a time, with each row's ID kept in a parallel key list. find runs the count
 * and page queries through the inner model and resets the paging controls; the back and forward
 * buttons ask the model for the neighbouring page and set their enabled state from its
 * firstRecordSetRow and endOfRecords. A double click or Enter opens a StandardLetterDetails for
 * the chosen row, and that window reports back through standardLetterAdded and
 * standardLetterSaved. The model records rows changed since the last save in modifiedRows, which
 * modified() reports.
 */
package com.welrira.hsl;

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

class StandardLetter extends JPanel {
	
	private StandardLetterModel standardLetterModel = new StandardLetterModel();
	private JTable standardLetterTable = new JTable(this.standardLetterModel);
	private JScrollPane standardLetterTableScrollPane = new JScrollPane(this.standardLetterTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Used by the query's order by clause. Only column 0 exists, so a header click just flips
	 * sortDirection between "asc" and "desc".
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	private KeyEvent lastKeyEvent;
	/**
	 * The lowest selected index as last reported by the selection listener, and the value it held
	 * before; either can be -1 when the selection was cleared.
	 */
	private int selectedRow=0;
	private int previousSelectedRow=0;

	StandardLetter() {
		resultsTable();
		
		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(standardLetterTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(20));
		workBox.add(detailBox); 
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
		setBorder(new EmptyBorder(10, 5, 5, 5));

	} // constructor StandardLetter()


	private void resultsTable() {

		this.standardLetterTable.setPreferredScrollableViewportSize(new Dimension(300, 400));

		setColumnSizes();
		setColumnCells();

		this.standardLetterTable.setShowHorizontalLines(false);

		JTableHeader th = this.standardLetterTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = StandardLetter.this.standardLetterTable.getColumnModel();
				// The click's x position becomes a model column; -1 means the click fell outside
				// every column and is ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = StandardLetter.this.standardLetterTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// alternate between asc / desc ordering
					if (column == StandardLetter.this.sortColumn) {
						// With sortColumn starting at 0 and "asc", the first click on the only
						// column gives "desc" and the next gives "asc" again; a click on a
						// different column would restart at "asc".
						if (StandardLetter.this.sortDirection.equals("asc"))
							StandardLetter.this.sortDirection = "desc";
						else
							StandardLetter.this.sortDirection = "asc";
					} else {
						StandardLetter.this.sortDirection = "asc";
					}
					StandardLetter.this.sortColumn = column;
					// find re-runs the query from the first page in the new order.
					find();
				}
			}
		});


		this.standardLetterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				previousSelectedRow = selectedRow;
				// getMinSelectionIndex returns -1 for an empty selection; standardLetterDetail
				// turns a negative row into 0.
				selectedRow=((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
 
		this.standardLetterTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// display the standard letter detail panel...
					if (e.getClickCount() == 2) {
						try {
							// With several rows selected, this opens the lowest selected row, not
							// necessarily the one clicked.
							standardLetterDetail(selectedRow);
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});

		this.standardLetterTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					try {
						// JTable's default Enter binding moves the selection to the next row on
						// key press, before keyTyped arrives, so the row the user was on is
						// previousSelectedRow.
						standardLetterDetail(previousSelectedRow);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

	} // private void resultsTable()


	private JPanel setupNavigationPanel() {

		// set up a navigation panel to allow the user to move backwards / forwards through the table data...
		this.navigateBack = new JButton(Images.backIcon);
		this.navigateForward = new JButton(Images.forwardIcon);
		this.navigateBack.setToolTipText("Previous group of records");
		this.navigateForward.setToolTipText("Next group of records");
		this.navigateBack.setPreferredSize(new Dimension(22, 22));
		this.navigateForward.setPreferredSize(new Dimension(22, 22));
		this.navigateBack.setEnabled(false);
		this.navigateForward.setEnabled(false);
		this.navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		this.navigateLabel.setForeground(Color.black);

		this.navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					StandardLetter.this.navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet does nothing on the first page or when saveModifications
					// refuses; the button states below are then recomputed from the unchanged
					// model.
					StandardLetter.this.standardLetterModel.previousRecordSet();
					StandardLetter.this.navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a page fires fireTableChanged(null), which makes JTable clear its
					// selection and recreate its columns from the model, dropping width and
					// renderer, so both are applied again.
					StandardLetter.this.setColumnSizes();
					StandardLetter.this.setColumnCells();
					StandardLetter.this.standardLetterTable.addRowSelectionInterval(0, 0);
					StandardLetter.this.standardLetterTable.requestFocus();
					// Back is enabled unless the page starts at record 1; Forward is enabled
					// unless the model has reached the end of the records.
					if (StandardLetter.this.standardLetterModel.getFirstRecordSetRow() == 1) {
						StandardLetter.this.navigateBack.setEnabled(false);
					} else {
						StandardLetter.this.navigateBack.setEnabled(true);
					}
					if (StandardLetter.this.standardLetterModel.getEndOfRecords()) {
						StandardLetter.this.navigateForward.setEnabled(false);
					} else {
						StandardLetter.this.navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		this.navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					StandardLetter.this.navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					StandardLetter.this.standardLetterModel.nextRecordSet();
					StandardLetter.this.navigateForward.setCursor(Cursor.getDefaultCursor());
					StandardLetter.this.setColumnSizes();
					StandardLetter.this.setColumnCells();
					StandardLetter.this.standardLetterTable.addRowSelectionInterval(0, 0);
					StandardLetter.this.standardLetterTable.requestFocus();
					if (StandardLetter.this.standardLetterModel.getFirstRecordSetRow() == 1) {
						StandardLetter.this.navigateBack.setEnabled(false);
					} else {
						StandardLetter.this.navigateBack.setEnabled(true);
					}
					if (StandardLetter.this.standardLetterModel.getEndOfRecords()) {
						StandardLetter.this.navigateForward.setEnabled(false);
					} else {
						StandardLetter.this.navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(this.navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(this.navigateBack);
		navButtonPanel.add(this.navigateForward);

		JPanel navPanel = new JPanel();
		// Two equal cells: the record label on the left and the buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;

	} // private JPanel setupNavigationPanel()


	private void setColumnSizes() {

		TableColumn column = null;

		// set the standard letter name column width...
		column = this.standardLetterTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(300);

	} // private void setColumnSizes()


	private void setColumnCells() {

		// allow for a rollover "tooltip" for the column headings and specified cells...
		TableCellRenderer headerRenderer = this.standardLetterTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer is shared by all header cells, and it is adjusted only
		// when it is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Standard Letters");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// render the standard letter cells with tooltips and left align...
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Standard letter");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		// A renderer is set on each call because the columns may have been recreated since the
		// last one.
		this.standardLetterTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

	} // private void setColumnCells()


	private void scrollRowToVisible(int row) {

		JViewport viewport = this.standardLetterTableScrollPane.getViewport();
		Rectangle rect = this.standardLetterTable.getCellRect(row, 0, true);
		// Puts the row's top edge at the top of the viewport, so the row moves to the top instead
		// of just coming into view.
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();

	} // private void scrollRowToVisible(int row)


	private void standardLetterDetail(int rowID) throws Exception {

		if (rowID < 0)
			rowID = 0;

		// The ID comes from the key list, not from the displayed name.
		long standardLetterID = (Long)this.standardLetterModel.getKeyValueAt(rowID, 0);

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.standardLetterTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// The detail window gets this panel so it can call standardLetterAdded or
			// standardLetterSaved when done.
			StandardLetterDetails standardLetterDetails = new StandardLetterDetails(this);
			standardLetterDetails.find(rowID, standardLetterID);
		} catch (Exception e) {
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw e;
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		this.standardLetterTable.setCursor(Cursor.getDefaultCursor());

	} // private void standardLetterDetail()


	public void standardLetterAdded(Vector<Vector<Object>> addedLetters) throws Exception {

		for (int i = 0; i < addedLetters.size(); i++) {
			Vector<Object> addedLetter = addedLetters.elementAt(i);
			// Each entry holds the letter's Long ID at index 0 and its name at index 1.
			long standardLetterID = (Long)addedLetter.elementAt(0);
			String standardLetterName = (String)addedLetter.elementAt(1);

			// Each added letter is inserted just below the current selection, or at the top when
			// nothing is selected. addRowSelectionInterval then extends the selection, so the next
			// insert goes below the first selected row.
			int rowId = 0;
			if (this.standardLetterTable.getSelectedRowCount() > 0) {
				rowId = this.standardLetterTable.getSelectedRow();
				rowId++;
			}
			this.standardLetterModel.addRow(rowId);
			setColumnSizes();
			setColumnCells();

			// addRow left the key and name null; they are filled here, and setValueAt also fires
			// the cell update.
			this.standardLetterModel.setKeyValueAt((Long)standardLetterID, rowId, 0);
			this.standardLetterModel.setValueAt(standardLetterName, rowId, 0);
			this.standardLetterTable.addRowSelectionInterval(rowId, rowId);

			scrollRowToVisible(rowId);
		}

		// A single save after all the inserts empties modifiedRows, so the new rows do not count
		// as unsaved.
		save();

	} // public void standardLetterAdded(Vector<Vector<Object>> addedLetters)


	public void standardLetterSaved(Integer rowId, Long standardLetterID, String standardLetterName) throws Exception {

		try {
			// rowId is a model index on the current page; save then clears the modified list,
			// setValueAt's mark included.
			this.standardLetterModel.setValueAt(standardLetterName, rowId, 0);
			save();
		} catch (Exception e) {
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw e;
		}

	} // public void standardLetterSaved(Integer rowId, Long standardLetterID, String standardLetterName)


	public void init() {

		find();

	} // public void init()


	public void clearFilter() {

	} // public void clearFilter()


	public void clear() {

		clearFilter();
		// Only the rows, keys and modified list are emptied; the paging counters keep their values
		// until the next executeQuery.
		this.standardLetterModel.clear();
		setColumnSizes();
		setColumnCells();

	 	this.navigateBack.setVisible(false);
	 	this.navigateForward.setVisible(false);
	 	this.navigateLabel.setVisible(false);

	} // public void clear()


	public void find() {

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.standardLetterTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// A failed query is reported and the code below still runs with whatever rows the
			// model holds.
			this.standardLetterModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// An empty result hides the paging controls and reports on the shared status line.
		if (this.standardLetterModel.getRowCount() < 1) {
			this.standardLetterModel.clear();
			this.standardLetterModel.clear();
			setColumnSizes();
			setColumnCells();

			this.navigateBack.setVisible(false);
			this.navigateForward.setVisible(false);
			this.navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");

		} else {
			// On a fresh result Back stays disabled, since this is the first page, and Forward is
			// enabled only when more records follow.
			this.standardLetterTable.addRowSelectionInterval(0, 0);
			this.standardLetterTable.requestFocus();

			this.navigateBack.setVisible(true);
			this.navigateForward.setVisible(true);
			this.navigateLabel.setVisible(true);

			this.navigateBack.setEnabled(false);
			if ( ! this.standardLetterModel.getEndOfRecords()) {
				this.navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		this.standardLetterTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

	} // public void find()


	public void add() {

		// Stopping the edit commits the editor's value to the model before the detail window
		// opens.
		if (this.standardLetterTable.isEditing())
			((DefaultCellEditor)(this.standardLetterTable.getCellEditor())).stopCellEditing();

		StandardLetterDetails standardLetterDetails = new StandardLetterDetails(this);

		standardLetterDetails.add();

	} // public void add()


    private void editCell(final int row, final int column) {

        // Deferred with invokeLater so it runs after the events already queued; the editor is cast
        // to DefaultCellEditor to reach its component.
        EventQueue.invokeLater(new Runnable() {
            public void run() {

                StandardLetter.this.standardLetterTable.clearSelection();
                StandardLetter.this.standardLetterTable.addRowSelectionInterval(row, row);
                StandardLetter.this.standardLetterTable.editCellAt(row, column);
                StandardLetter.this.standardLetterTable.requestFocus();
               ((DefaultCellEditor)StandardLetter.this.standardLetterTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });

    } // private void editCell(final int row, final int column)


	public void save() throws Exception {

		// An edit in progress is committed first, through setValueAt, before the model forgets its
		// modified rows.
		if (this.standardLetterTable.isEditing())
			((DefaultCellEditor)(this.standardLetterTable.getCellEditor())).stopCellEditing();

		try {
			// The model's save only empties modifiedRows; afterwards modified() reports false.
			this.standardLetterModel.save();
		} catch (Exception e) {
			throw e;
		}

		setColumnSizes();
		setColumnCells();

	} // public void save()


	public void delete() throws Exception {

		if (this.standardLetterTable.isEditing())
			((DefaultCellEditor)(this.standardLetterTable.getCellEditor())).stopCellEditing();

		int rowId = 0;
		if (this.standardLetterTable.getSelectedRowCount() > 0) {
			rowId = this.standardLetterTable.getSelectedRow();
		   	int[] selectRows = this.standardLetterTable.getSelectedRows();
			// Walks the selected rows from the highest index down, so each deletion leaves the
			// indices still to delete unchanged. Example: rows 2 and 5 selected, so 5 goes first
			// and 2 is still row 2.
			for (int i = this.standardLetterTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];

				try {
					standardLetterModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}

				// While rows remain, the selection moves to the row above the deleted one, or to
				// row 0 when row 0 was deleted.
				if (this.standardLetterModel.getRowCount() > 0) {
					this.standardLetterTable.clearSelection();
					if (rowId == 0) {
						this.standardLetterTable.addRowSelectionInterval(0, 0);
					} else {
						this.standardLetterTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			// The message is for the caller to show when nothing is selected.
			throw new Exception("No Row Selected");
		}

	} // public void delete()


	public boolean modified() {

	 	return this.standardLetterModel.modified();

	} // public boolean modified()


	class StandardLetterModel extends AbstractTableModel {

		String query;
		String countQuery;
		/**
		 * Shared by the query methods; each one closes it once read.
		 */
		ResultSet resultSet;
		String[] columnNames = { "Standard Letter" };
		/**
		 * rows and keys are parallel: index i holds the name in rows and the Long ID in keys. A
		 * null key marks a row that was not read from the database.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Model indices of rows changed since the last save, shifted on each insert and delete so
		 * they keep pointing at the same rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * First and last record numbers of the shown page, counted from 1 in query order;
		 * lastRecordSetRow is 0 before any row is loaded.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size: the most rows loadRecordSet reads at a time.
		 */
		int numRecordSetRows = 200;

		public StandardLetterModel() {

		} // constructor StandardLetterModel()


		public void executeQuery() throws Exception {

			this.query = " select tblStandardLetter.ID,";
			this.query += "	 tblStandardLetter.Name";
			this.query += " from   tblStandardLetter";

			this.countQuery = " select count(*) from   tblStandardLetter";

			// append the "order by" clause...

			if (StandardLetter.this.sortColumn == 0) {
				// sortDirection is appended as it stands; the header listener only ever sets "asc"
				// or "desc".
				this.query += " order by tblStandardLetter.Name " + StandardLetter.this.sortDirection;
			}

			try {
				// A failed count is reported but paging goes on, and the total in the label keeps
				// its previous value.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// return the first set of records. for readibility, we'll restrict the number
			// of records to "numRecordSetRows"...
			this.firstRecordSetRow = 1;
			this.lastRecordSetRow = 0;
			this.endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

		} // public void executeQuery()


		public void getNumRecords() throws Exception {

			try {
				// Params.db_statement is shared, and running another query on a Statement closes
				// the ResultSet it had open, so results are read and closed in the same call.
				this.resultSet = Params.db_statement.executeQuery(this.countQuery);

				// try and get the number of records...
				if (this.resultSet.next()) {
					numRecords = this.resultSet.getInt(1);
				}
				this.resultSet.close();

			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		} // public void getNumRecords()


		public void nextRecordSet() throws Exception {

			if (this.endOfRecords) {
				return;
			}

			// When Params.navigation.saveModifications returns false, the page shown is kept as it
			// is.
			if ( ! Params.navigation.saveModifications()) {
				return ;
			}

			// blank the tables data...
			this.rows = new Vector<Vector<Object>>();
			this.keys = new Vector<Vector<Object>>();
			this.modifiedRows = new Vector<Integer>();

			try {
				this.resultSet = Params.db_statement.executeQuery(this.query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// The query is re-run from the start and lastRecordSetRow rows are skipped, leaving
			// firstRecordSetRow at last + 1. Example: with 1 to 200 shown, 200 rows are skipped,
			// first becomes 201, and loadRecordSet brings last to 400.
			if (this.lastRecordSetRow > 0) {
				this.firstRecordSetRow = 1;
				while (this.firstRecordSetRow <= this.lastRecordSetRow) {
					this.resultSet.next();
					this.firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			this.resultSet.close();

		} // public void nextRecordSet()


		public void previousRecordSet() throws Exception {

			// already at the beginning of the records?
			if (this.firstRecordSetRow == 1) {
				return;
			}

			if ( ! Params.navigation.saveModifications()) {
				return ;
			}

			// blank the tables data...
			this.rows = new Vector<Vector<Object>>();
			this.keys = new Vector<Vector<Object>>();
			this.modifiedRows = new Vector<Integer>();

			try {
				this.resultSet = Params.db_statement.executeQuery(this.query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			if (this.firstRecordSetRow > 1) {
				this.endOfRecords = false;
				this.firstRecordSetRow = 1;
				// Skips last - (current page rows + page size) rows. Example: page 401 to 450
				// shown (last 450, current 50) skips 200 rows, so first is 201 and last becomes
				// 200, then 400 after loading. From page 201 to 400 the bound is 0, so first stays
				// 1 and last becomes 0.
				while (this.firstRecordSetRow <= (this.lastRecordSetRow - (this.numCurrentSetRows + this.numRecordSetRows))) {
					this.resultSet.next();
					this.firstRecordSetRow++;
				}
				this.lastRecordSetRow -= (this.numCurrentSetRows + this.numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			this.resultSet.close();

		} // public void previousRecordSet()


		private void loadRecordSet() throws Exception {

			this.numCurrentSetRows = 0;
			// Reads at most numRecordSetRows (200) rows. A short read marks the end of the
			// records, and so does a page of exactly 200 with no row after it.
			for (int row = 0; row < this.numRecordSetRows; row++) {
				if ( ! this.resultSet.next()) {
					this.endOfRecords = true;
					break;
				}
				long ID = this.resultSet.getLong(1);
				String name = this.resultSet.getString(2);

				// Names are trimmed; a null name stays null.
				if (name != null) name = name.trim();

				Vector<Object> newRow = new Vector<Object>();

				newRow.addElement(name);
				this.rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				// Stored as a Long, the type getKeyValueAt's callers cast to.
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				this.numCurrentSetRows++;
				// lastRecordSetRow counts up from its start value, so after a load it equals first
				// + numCurrentSetRows - 1.
				this.lastRecordSetRow++;

			}
			// This extra next() is only a probe for a following row; the row it takes is not lost
			// because the next page re-runs the query.
			if ( ! this.endOfRecords && ! this.resultSet.next() ) {
				this.endOfRecords = true;
			}

			try {
				// A null event makes JTable clear its selection and rebuild its columns, which is
				// why callers apply sizes and renderers again.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// The "[of N]" figure is the total from the count query, since getNumRecordSetRows
			// returns numRecords. Example: "Records 201 to 400 [of 450]".
			StandardLetter.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

		} // private void loadRecordSet()


		public void clear() {

			// blank the tables data...
			this.rows = new Vector<Vector<Object>>();
			this.keys = new Vector<Vector<Object>>();
			this.modifiedRows = new Vector<Integer>();

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}

		} // public void clear()


        public void addRow(int rowId) {

			// Shifts modified indices at or after rowId up by one so they still point at the same
			// rows. Example: {3, 7} with an insert at 5 becomes {3, 8}, and then 5 is added.
			for (int i = 0; i < this.modifiedRows.size(); i++) {
				int row = this.modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					this.modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			Vector<Object> newRow = new Vector<Object>();

			// The new row's name is null and its key is null too, so checkDBRow treats it as not
			// in the database.
			newRow.addElement(null);

			this.rows.insertElementAt(newRow, rowId);

			// keep the keys aligned with the rows
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			this.keys.insertElementAt(newKey, rowId);

			if (this.modifiedRows.indexOf(new Integer(rowId)) < 0)
				this.modifiedRows.addElement(new Integer(rowId));

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}

        } // public void addRow(int rowId)


        public void deleteRow(int rowId) throws Exception {

			try {
				// Only a row whose ID still exists is deleted in the database and taken off the
				// counters; any other row just leaves the model.
				if (checkDBRow(rowId)) {
					// delete the standard letter from the database...
					// No table keeps a standard letter's ID, so there is nothing to check first.
					long ID = (Long)getKeyValueAt(rowId, 0);

					String delete = " delete from tblStandardLetter where  ID = ?";
					try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(delete)) {
						statement.setLong(1, ID);
						statement.executeUpdate();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					this.lastRecordSetRow--;
					this.numCurrentSetRows--;
					this.numRecords--;
				}
			} catch (Exception e) {
				throw e;
			}

			// Drops the deleted index, then shifts higher ones down. Example: {2, 5} with row 2
			// deleted becomes {4}.
			if (this.modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				this.modifiedRows.remove(new Integer(rowId));
			}

			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = this.modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					this.modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			this.rows.removeElementAt(rowId);
			this.keys.removeElementAt(rowId);

			// A rows-deleted event keeps the table's columns, so sizes and renderers need not be
			// applied again.
			fireTableRowsDeleted(rowId, rowId);

        } // public void deleteRow(int rowId)


        public void save() throws Exception {

			modifiedRows = new Vector<Integer>();

        } // public void save()


		private boolean checkDBRow(int rowId) throws Exception {

			// check that the record still exists (unless we got here from an "add" action)
			boolean DBrecord = false;
			// A null key, from a row added here, returns false without a query.
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = (Long)getKeyValueAt(rowId, 0);
				try {
					String query = " select 0 from   tblStandardLetter where  ID = ?";
					PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
					statement.setLong(1, ID);
					this.resultSet = statement.executeQuery();
					if (this.resultSet.next()) {
						DBrecord = true;
					}
					this.resultSet.close();
					statement.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;

        } // private boolean checkDBRow(int rowId)


		public int getFirstRecordSetRow() {
			return this.firstRecordSetRow;
		}


		public int getLastRecordSetRow() {
			return this.lastRecordSetRow;
		}


		public int getNumCurrentSetRows() {
			return this.numCurrentSetRows;
		}


		/**
		 * Returns the total record count from the count query, not the page size.
		 */
		public int getNumRecordSetRows() {
			return this.numRecords;
		}


		public boolean getEndOfRecords() {
			return this.endOfRecords;
		}


        public int getColumnCount() {
			return this.columnNames.length;
        } // public int getColumnCount()


        public int getRowCount() {
			return this.rows.size();
        } // public int getRowCount()


        public String getColumnName(int column) {
			String str = "";
			if (this.columnNames[column] != null)
				str = this.columnNames[column];
			return str;
        } // public String getColumnName(int column)


        public Class getColumnClass(int column) {
            if (column == 0)
                return String.class;
            return Object.class;

        } // public Class getColumnClass(int column)


        /**
         * Cells are never edited in place; names change only through this class's setValueAt
         * calls.
         */
        public boolean isCellEditable(int row, int column) {
            return false;

        } // public boolean isCellEditable(int row, int column)


		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}


        public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);

        } // public Object getValueAt(int aRow, int aColumn)


		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> key_row = keys.elementAt(row);
			key_row.setElementAt(value, column);
		}


        public void setValueAt(Object value, int row, int column) {

			// indexOf compares by equals, so each row index is recorded at most once.
			if (this.modifiedRows.indexOf(new Integer(row)) < 0)
				this.modifiedRows.addElement(new Integer(row));

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

        } // public void setValueAt(Object value, int row, int column)


		public boolean modified() {

			if (this.modifiedRows.isEmpty()) return false;
			return true;

		} // public boolean modified()


	} // class StandardLetterModel extends AbstractTableModel


} // class StandardLetter extends JPanel
