/*
 * Shows office purchase-order sub-categories from the database in an editable three-column Swing
 * table (name, nominal code, category), loaded in record sets of up to 200 rows. The outer panel
 * builds the table, handles header sort clicks and the back/forward buttons, and passes find, add,
 * save and delete requests to the inner table model. The model runs the SQL and holds the loaded
 * rows, their ID keys and the indices of edited rows. init fills the parallel category ID and name
 * vectors, which the category combo box and save both read. Every full model reload rebuilds the
 * table's columns, so each caller reapplies column widths, renderers and editors afterwards.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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

/**
 * Panel whose public init, find, clear, add, save, delete and modified methods are its entry
 * points; the table, the model and the navigation widgets are created once and reused across
 * searches.
 */
class OfficePOSubCategory extends JPanel {
	private OfficePOSubCategoryModel officePOSubCategoryModel = new OfficePOSubCategoryModel();
	private JTable officePOSubCategoryTable = new JTable(officePOSubCategoryModel);
	private JScrollPane officePOSubCategoryTableScrollPane = new JScrollPane(officePOSubCategoryTable);
        private JButton navigateBack, navigateForward;
        private JLabel navigateLabel = new JLabel();
        /**
         * Model column index (0 name, 1 nominal code, 2 category) that executeQuery uses to pick
         * the ORDER BY column; starts on the name column.
         */
        private int sortColumn = 0;
        /**
         * Holds either "asc" or "desc" and is appended as written to the ORDER BY clause.
         */
        private String sortDirection = "asc";
        /**
         * Last key pressed in any cell editor; set on every key press and reset to null once a Tab
         * has been handled.
         */
        private KeyEvent lastKeyEvent;
        /**
         * Parallel to officePOCategoryNames: index i in each describes the same category, and
         * after getOfficePOCategories runs, index 0 is the blank choice with ID 0.
         */
        private Vector<Integer> officePOCategoryIDs = new Vector<Integer>();
        private Vector<String> officePOCategoryNames = new Vector<String>();


	/**
	 * Stacks the scrolling table above the navigation strip, with 20 pixels of space above and 5
	 * between; no data is loaded here, so init or find must be called to fill the table.
	 */
	OfficePOSubCategory() {
        	// Results table
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

        	// Main Panel
        	Box workBox = Box.createVerticalBox();

        	Box detailBox = Box.createHorizontalBox();

        	Box navigationBox = Box.createHorizontalBox();

        	// detail
        	detailBox.add(officePOSubCategoryTableScrollPane);

            	// navigation
        	navigationBox.add(navigationPanel);

        	workBox.add(Box.createVerticalStrut(20));
        	workBox.add(detailBox);
        	workBox.add(Box.createVerticalStrut(5));
        	workBox.add(navigationBox);

        	add(workBox);
	}

	/**
	 * Sizes and configures the table, then re-sorts on header clicks: clicking the current sort
	 * column flips the direction, clicking another column sorts it ascending, and either way find
	 * queries again from the first record set.
	 */
	private void resultsTable() {
		officePOSubCategoryTable.setPreferredScrollableViewportSize(new Dimension(700, 450));
        	setColumnSizes();
		setColumnCells();
		officePOSubCategoryTable.setShowHorizontalLines(false);

        	// add header click listener
        	JTableHeader th = officePOSubCategoryTable.getTableHeader();
        	th.addMouseListener(new MouseAdapter() {
                	public void mouseClicked(MouseEvent e) {
                       		TableColumnModel columnModel = officePOSubCategoryTable.getColumnModel();
                        	// The click's X position becomes a view column and then a model
                        	// column, so sorting follows the model column even after columns are
                        	// dragged into another order; -1 means the click hit no column.
                        	int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                        	int column = officePOSubCategoryTable.convertColumnIndexToModel(viewColumn);
                        	if(e.getClickCount() == 1 && column != -1) {
                            		if(column == sortColumn) {
                                		if(sortDirection.equals("asc")) sortDirection = "desc";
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
    	 * Builds the back/forward buttons and the record-range label; both buttons start disabled
    	 * until find or a paging action decides which directions are open.
    	 */
    	private JPanel setupNavigationPanel() {
        	// navigation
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

        	// navigation back listener
        	navigateBack.addActionListener(new ActionListener() {
                	public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    			officePOSubCategoryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
        				// Loading a set rebuilds the table's columns and clears its selection, so
        				// widths, renderers, editors and the first-row selection are applied again
        				// here.
        				setColumnSizes();
					setColumnCells();
            				officePOSubCategoryTable.addRowSelectionInterval(0, 0);
        				officePOSubCategoryTable.requestFocus();
        				// Back stays open unless the loaded set starts at record 1; forward stays
        				// open unless the model found no rows after this set.
        				if(officePOSubCategoryModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
        				else navigateBack.setEnabled(true);
        				if(officePOSubCategoryModel.getEndOfRecords()) navigateForward.setEnabled(false);
        				else	navigateForward.setEnabled(true);
				}
				catch (Exception e) {
                			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
            		}
        	});

        	// navigation forward listener
        	navigateForward.addActionListener(new ActionListener() {
                	public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    			officePOSubCategoryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
        				setColumnSizes();
					setColumnCells();
            				officePOSubCategoryTable.addRowSelectionInterval(0, 0);
        				officePOSubCategoryTable.requestFocus();
        				if(officePOSubCategoryModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
        				else navigateBack.setEnabled(true);
        				if(officePOSubCategoryModel.getEndOfRecords()) navigateForward.setEnabled(false);
        				else	navigateForward.setEnabled(true);
				}
				catch (Exception e) {
                			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
            		}
        	});

		// panels to display components on left and right 
        	// respectively
        	JPanel navLabelPanel = new JPanel();
        	navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0 ));
        	navLabelPanel.add(navigateLabel);

        	JPanel navButtonPanel = new JPanel();
        	navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0 ));
        	navButtonPanel.add(navigateBack);
        	navButtonPanel.add(navigateForward);

        	// navPanel contains two panels
        	JPanel navPanel = new JPanel(); 
        	// A two-column grid splits the strip in half: the label sits left-aligned in one half
        	// and the buttons right-aligned in the other.
        	navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        	navPanel.add(navLabelPanel); 
        	navPanel.add(navButtonPanel); 

        	return navPanel;
	}

	/**
	 * Preferred widths for the three model columns, 300, 100 and 300 pixels; this must run after
	 * every rebuild, because new columns come back at default widths.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
        	column = officePOSubCategoryTable.getColumnModel().getColumn(0);
        	column.setPreferredWidth(300);
        	column = officePOSubCategoryTable.getColumnModel().getColumn(1);
        	column.setPreferredWidth(100);
        	column = officePOSubCategoryTable.getColumnModel().getColumn(2);
        	column.setPreferredWidth(300);
	}
        
	// display cells justified and set up cell editors
	private void setColumnCells() {
        	// align column headings
        	TableCellRenderer headerRenderer = officePOSubCategoryTable.getTableHeader().getDefaultRenderer();
        	// The header is only adjusted when it uses the standard Swing renderer; any other
        	// renderer keeps its own tooltip and alignment.
        	if(headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Office PO Sub-Categories");
            		((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);                 
		}

        	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// column 0
        	// left justify and have tool tip text for column cells 
		renderer = new MyDefaultCellRenderer();
        	renderer.setToolTipText("Office PO sub-category");
        	renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);  
        	officePOSubCategoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField officePOSubCategory = new TextField();

		// A fresh field and editor are built on every call, because a column rebuild discards the
		// old column objects together with their editors.
		CellEditor editor = new CellEditor(officePOSubCategory);
		// One click starts editing instead of the usual two.
		editor.setClickCountToStart(1);
               	editor.addKeyListener(new KeyAdapter() {
               		public void keyPressed(KeyEvent ke) {
               			lastKeyEvent = ke;
               			// Tab moves editing along the row in the cycle name, nominal code,
               			// category and back to name, and Shift+Tab runs the cycle backwards, so
               			// from the name column it goes to category. The event is consumed so the
               			// table does not also move focus itself.
               			if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
                			ke.consume();
                			if(lastKeyEvent.isShiftDown()) editCell(officePOSubCategoryTable.getSelectedRow(), 2);
                			else editCell(officePOSubCategoryTable.getSelectedRow(), 1);
                			lastKeyEvent = null;
               			}
            		}
         	});

        	officePOSubCategoryTable.getColumnModel().getColumn(0).setCellEditor(editor);
		
		// column 1
        	// left justify and have tool tip text for column cells 
		renderer = new MyDefaultCellRenderer();
        	renderer.setToolTipText("Nominal code");
        	renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);  
        	officePOSubCategoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		TextField nominalCode = new TextField();

		editor = new CellEditor(nominalCode);
		editor.setClickCountToStart(1);
               	editor.addKeyListener(new KeyAdapter() {
               		public void keyPressed(KeyEvent ke) {
               			lastKeyEvent = ke;
               			if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
                			ke.consume();
                			if(lastKeyEvent.isShiftDown()) editCell(officePOSubCategoryTable.getSelectedRow(), 0);
                			else editCell(officePOSubCategoryTable.getSelectedRow(), 2);
                			lastKeyEvent = null;
               			}
            		}
         	});

        	officePOSubCategoryTable.getColumnModel().getColumn(1).setCellEditor(editor);
		
		// column 2
        	// left justify and have tool tip text for column cells 
		renderer = new MyDefaultCellRenderer();
        	renderer.setToolTipText("office PO category");
        	renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);  
        	officePOSubCategoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

       		// The combo box lists officePOCategoryNames, so it offers the categories from the last
       		// getOfficePOCategories call, starting with the blank entry; the cell stores the
       		// chosen name, which save turns back into an ID.
       		JComboBox officePOCategories = new JComboBox(officePOCategoryNames);
       		officePOCategories.setFont(officePOCategories.getFont().deriveFont(11.0f)); 

       		ComboBoxCellEditor comboEditor = new ComboBoxCellEditor(officePOCategories);
       		comboEditor.addKeyListener(new KeyAdapter() {
               		public void keyPressed(KeyEvent ke) {
               			lastKeyEvent = ke;
               			if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
                			ke.consume();
                			if(lastKeyEvent.isShiftDown()) editCell(officePOSubCategoryTable.getSelectedRow(), 1);
                			else editCell(officePOSubCategoryTable.getSelectedRow(), 0);
                			lastKeyEvent = null;
               			}
            		}
         	});

        	officePOSubCategoryTable.getColumnModel().getColumn(2).setCellEditor(comboEditor);
	}

    	/**
    	 * Moves the viewport so the top-left corner of the row's first cell becomes the viewport's
    	 * top-left, putting that row at the top of the visible area.
    	 */
    	private void scrollRowToVisible(int row) {
        	JViewport viewport = officePOSubCategoryTableScrollPane.getViewport();
        	Rectangle rect = officePOSubCategoryTable.getCellRect(row, 0, true);
        	viewport.setViewPosition(rect.getLocation());
                Params.frame.repaint();
	}

    	/**
    	 * Runs later on the event thread so the current key or action event finishes first. It
    	 * then selects only the given row, opens the editor on the cell and focuses the editor's
    	 * component; the cast requires that column's editor to be a DefaultCellEditor.
    	 */
    	private void editCell(final int row, final int column) {
        	EventQueue.invokeLater(new Runnable() {
                	public void run() {
                		officePOSubCategoryTable.clearSelection();
            			officePOSubCategoryTable.addRowSelectionInterval(row, row);
                		officePOSubCategoryTable.editCellAt(row, column);
        			officePOSubCategoryTable.requestFocus();
                		((DefaultCellEditor) officePOSubCategoryTable.getCellEditor(row, column)).getComponent().requestFocus();
                	}
        	});
	}

	/**
	 * Linear search of the names that returns the ID at the same index. The first match wins when
	 * names repeat, and a name not in the list gives 0, as the blank entry does; for example,
	 * names ["", "Stationery"] with IDs [0, 7] give 7 for "Stationery" and 0 for "Misc".
	 */
	private int getOfficePOCategoryID(String officePOCategoryName) {
		int officePOCategoryID = 0;

                for (int i = 0; i < officePOCategoryNames.size(); i++) {
                        if(officePOCategoryName.equals(officePOCategoryNames.elementAt(i))) {
                               officePOCategoryID = officePOCategoryIDs.elementAt(i).intValue();
                               break;
                        }
                }

		return officePOCategoryID;
	}

	/**
	 * Reverse lookup by ID; ID 0 matches the blank entry, and an unknown ID also gives the empty
	 * string.
	 */
	private String getOfficePOCategoryName(int officePOCategoryID) {
		String officePOCategoryName = "";

                for (int i = 0; i < officePOCategoryIDs.size(); i++) {
                        if(officePOCategoryID == officePOCategoryIDs.elementAt(i).intValue()) {
                               officePOCategoryName = officePOCategoryNames.elementAt(i);
                               break;
                        }
                }

		return officePOCategoryName;
	}

	/**
	 * Rebuilds both vectors in step: the blank entry with ID 0 comes first, then every category in
	 * name order with trimmed names. The vectors are cleared and reseeded before the query runs,
	 * so a failed query still leaves the blank entry; the SQL error is rethrown as a plain
	 * Exception carrying the message, SQL state and vendor code.
	 */
	private void getOfficePOCategories() throws Exception {
		officePOCategoryIDs.removeAllElements();
		officePOCategoryNames.removeAllElements();
		officePOCategoryIDs.addElement(new Integer(0));
		officePOCategoryNames.addElement("");

		String query = " select ID, " +
			"	Name from " +
			"	tblOfficePOCategory " +
			"order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {
				int officePOCategoryID = resultSet.getInt(1);
				String officePOCategoryName = resultSet.getString(2);
                	  if(officePOCategoryName != null) officePOCategoryName = officePOCategoryName.trim();

                                officePOCategoryIDs.addElement(new Integer(officePOCategoryID));
                                officePOCategoryNames.addElement(officePOCategoryName);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Loads the category list before searching so that the combo box built during find offers
	 * current names; a failure to load categories is reported, but the search still runs.
	 */
	public void init() {
        	try {
			getOfficePOCategories();
		}
		catch (Exception ex) {
        		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		find();	
	}

        public void clearFilter() {
        }

	/**
	 * Empties the model without querying and hides the navigation buttons and label until a later
	 * find shows them again.
	 */
	public void clear() {
        	clearFilter();

        	// set up results table
        	officePOSubCategoryModel.clear();
        	setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Queries again from the first record set using the current sort, then shows or hides
	 * navigation to match the result. Wait cursors go on the frame, this panel and the header and
	 * are reset at the end, since query errors are caught and shown here rather than thrown.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		officePOSubCategoryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        	try { 
            		officePOSubCategoryModel.executeQuery();
        	}
        	catch(Exception e) {
            		JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	}

        	setColumnSizes();
		setColumnCells();

		// An empty result clears the model, hides navigation and shows a status message in place
		// of rows.
		if(officePOSubCategoryModel.getRowCount() < 1) {
			// empty results table
			officePOSubCategoryModel.clear();
			officePOSubCategoryModel.clear();
        		setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		}
		else {
			// The first row is selected so keyboard focus lands on data; back is disabled because
			// executeQuery always restarts at record 1.
			officePOSubCategoryTable.addRowSelectionInterval(0, 0);
			officePOSubCategoryTable.requestFocus();
				
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
				
			if(officePOSubCategoryModel.getEndOfRecords() == false) navigateForward.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		officePOSubCategoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Commits any open edit first so the typed value reaches the model before rows shift. The
	 * blank row goes just after the lowest selected row, or at the top when nothing is selected;
	 * for example, with row 3 selected the new row becomes row 4, and editing opens in its name
	 * column.
	 */
	public void add() {
		if (officePOSubCategoryTable.isEditing()) {
           		if(officePOSubCategoryTable.getCellEditor() instanceof ComboBoxCellEditor) ((ComboBoxCellEditor) officePOSubCategoryTable.getCellEditor()).stopCellEditing();
           		if(officePOSubCategoryTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor) officePOSubCategoryTable.getCellEditor()).stopCellEditing();
        	}

		int rowId = 0;
		if(officePOSubCategoryTable.getSelectedRowCount() > 0) {
            		// insert after first selected row
            		rowId = officePOSubCategoryTable.getSelectedRow();
			rowId++;
		}

		// insert new row at position rowId
		// beware of marked rows for modifications in model
        	officePOSubCategoryModel.addRow(rowId);
        	setColumnSizes();
		setColumnCells();

		officePOSubCategoryTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
        	editCell(rowId, 0);
	}

	/**
	 * Commits any open edit, writes every marked row through the model and reapplies column setup.
	 * Model exceptions, such as a missing sub-category name or a database error, pass to the
	 * caller.
	 */
	public void save() throws Exception {
		if (officePOSubCategoryTable.isEditing()) {
           		if(officePOSubCategoryTable.getCellEditor() instanceof ComboBoxCellEditor) ((ComboBoxCellEditor) officePOSubCategoryTable.getCellEditor()).stopCellEditing();
           		if(officePOSubCategoryTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor) officePOSubCategoryTable.getCellEditor()).stopCellEditing();
        	}

        	try {
            		officePOSubCategoryModel.save();
        	}
        	catch(Exception e) {
			throw e;
        	}

        	setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row from the highest index down, so each removal leaves the indices
	 * still waiting unchanged; for example, with rows 2 and 5 selected, row 5 goes first and row 2
	 * is still row 2 afterwards. After each removal the selection moves to the row above, or stays
	 * on row 0. A failure stops the loop with earlier rows already deleted, and with nothing
	 * selected it throws "No Row Selected".
	 */
	public void delete() throws Exception {
		if (officePOSubCategoryTable.isEditing()) {
           		if(officePOSubCategoryTable.getCellEditor() instanceof ComboBoxCellEditor) ((ComboBoxCellEditor) officePOSubCategoryTable.getCellEditor()).stopCellEditing();
           		if(officePOSubCategoryTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor) officePOSubCategoryTable.getCellEditor()).stopCellEditing();
        	}

		int rowId = 0;
		if(officePOSubCategoryTable.getSelectedRowCount() > 0) {
            		// delete last selected row first
            		rowId = officePOSubCategoryTable.getSelectedRow();
			int[] selectRows = officePOSubCategoryTable.getSelectedRows();
			for(int i = officePOSubCategoryTable.getSelectedRowCount() - 1; i >= 0 ;i--) {
				rowId = selectRows[i];
        			try {
            				officePOSubCategoryModel.deleteRow(rowId);
        			}
        			catch(Exception e) {
					throw e;
        			}

        			// Selection is restored only while rows remain, since an empty table has no
        			// row 0 to select.
        			if(officePOSubCategoryModel.getRowCount() > 0) {
            				officePOSubCategoryTable.clearSelection();
            				if(rowId == 0) officePOSubCategoryTable.addRowSelectionInterval(0, 0);
            				else officePOSubCategoryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
        			}
			}
        	}
		else {
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * True while any row has been edited or added since the last load, clear or fully successful
	 * save.
	 */
	public boolean modified() {
		return officePOSubCategoryModel.modified();
	}

	/**
	 * Holds one record set of up to numRecordSetRows rows. rows and keys are parallel: index i of
	 * each is the same displayed row, with rows holding name, nominal code and category name, and
	 * keys holding a one-element vector with the Long database ID, or null for an unsaved row.
	 * modifiedRows stores row indices, not IDs, which is why inserts and deletes renumber it.
	 */
	class OfficePOSubCategoryModel extends AbstractTableModel {
        	/**
        	 * Built by executeQuery and reused for every later page, so paging keeps the sort
        	 * chosen at the last find.
        	 */
        	String query, countQuery;
        	/**
        	 * Shared by the paging, count and row-existence queries; each use closes it when done.
        	 */
        	ResultSet resultSet;
        
        	String [] columnNames = {"Sub-Category", "Nominal Code", "Category"};

        	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        	Vector<Integer> modifiedRows = new Vector<Integer>();

        	/**
        	 * firstRecordSetRow and lastRecordSetRow are 1-based positions, in the whole sorted
        	 * result, of the first and last loaded rows, with lastRecordSetRow 0 before anything
        	 * loads. numRecords is the count-query total, numCurrentSetRows the size of the loaded
        	 * set and numRecordSetRows the page size; endOfRecords is set once no rows follow the
        	 * loaded set.
        	 */
        	boolean endOfRecords = false;
        	int firstRecordSetRow = 1;
        	int lastRecordSetRow = 0;
        	int numRecords = 0;
        	int numCurrentSetRows = 0;
        	int numRecordSetRows = 200;


        	public OfficePOSubCategoryModel() {
            	}

        	/**
        	 * Builds the listing and count queries, fetches the total, resets paging to the start
        	 * and loads the first set. The left join keeps sub-categories with no matching
        	 * category, whose category cell comes back null. A failed count is only reported and
        	 * leaves the previous total in place, while a failed load is rethrown.
        	 */
        	public void executeQuery() throws Exception {
            		query = " select tblOfficePOSubCategory.ID, " +
				"	tblOfficePOSubCategory.Name, " +
				"       tblOfficePOSubCategory.NominalCode, " +
				"       tblOfficePOCategory.Name " +
				"from   tblOfficePOSubCategory " +
				"left join tblOfficePOCategory on " + 
				"	tblOfficePOCategory.ID = tblOfficePOSubCategory.OfficePOCategoryID";

            		countQuery = " select count(*) " +
				"from   tblOfficePOSubCategory " +
				"left join tblOfficePOCategory on " + 
				"	tblOfficePOCategory.ID = tblOfficePOSubCategory.OfficePOCategoryID";

            		// sort order
            		if(sortColumn == 0) query = query + " order by tblOfficePOSubCategory.Name " + sortDirection;
            		if(sortColumn == 1) query = query + " order by tblOfficePOSubCategory.NominalCode " + sortDirection;
            		if(sortColumn == 2) query = query + " order by tblOfficePOCategory.Name " + sortDirection;

            		// get total number of records for the query
            		try {
                		getNumRecords();
            		}
            		catch(Exception ex) {
                		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            		}

            		// set up first set of records
            		firstRecordSetRow = 1;
            		lastRecordSetRow = 0;
            		endOfRecords = false;
            		try {
                		nextRecordSet();
            		}
            		catch(Exception e) {
				throw e;
            		}
        	}

        	/**
        	 * Counts over the same join without ordering; numRecords keeps its old value if the
        	 * count returns no row.
        	 */
        	public void getNumRecords() throws Exception {
            		try {
                		resultSet = Params.db_statement.executeQuery(countQuery);
                		if(resultSet.next()) {
                    			numRecords = resultSet.getInt(1);
                		}
                		resultSet.close();
            		}
            		catch(SQLException ex) {
                		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            		}
        	}

        	/**
        	 * Each page runs the whole query again and steps past the rows already shown with
        	 * next(). Nothing happens when the end was already reached or when
        	 * Params.navigation.saveModifications() returns false; otherwise the loaded rows, keys
        	 * and marks are discarded before the next set is read.
        	 */
        	public void nextRecordSet() throws Exception {
            		if(endOfRecords) return;

            		if(!Params.navigation.saveModifications()) return;

            		// clear current row records
                    	rows = new Vector<Vector<Object>>();
            		keys = new Vector<Vector<Object>>();
            		modifiedRows = new Vector<Integer>();

            		try {
                		resultSet = Params.db_statement.executeQuery(query);
            		}
            		catch(SQLException ex) {
                		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            		}

            		// position resultSet at first row of next recordset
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

        	/**
        	 * Steps back one set by skipping to the record just before it; the skip count is
        	 * lastRecordSetRow minus the rows now shown minus one page. Showing 401 to 600 (200
        	 * rows) skips 200 and reloads 201 to 400, while showing 201 to 350 (150 rows) skips 0
        	 * and reloads 1 to 200. Nothing happens at record 1 or when saving pending changes is
        	 * refused.
        	 */
        	public void previousRecordSet() throws Exception {
            		if(firstRecordSetRow == 1) return;

            		if(!Params.navigation.saveModifications()) return;

			rows = new Vector<Vector<Object>>();
            		keys = new Vector<Vector<Object>>();
            		modifiedRows = new Vector<Integer>();

            		try {
                		resultSet = Params.db_statement.executeQuery(query);
            		}
            		catch(SQLException ex) {
                		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            		}

            		// position resultSet at first row of previous recordset
            		if(firstRecordSetRow > 1) {
                		// Rows follow the set being loaded, so the end flag is cleared before
                		// loading.
                		endOfRecords = false;
                		firstRecordSetRow = 1;
                		while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                    			resultSet.next();
                    			firstRecordSetRow++;
                		}
                		// lastRecordSetRow must equal the skip count before loading, because
                		// loadRecordSet adds one for each row it reads.
                		lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            		}

            		try {
                		loadRecordSet();
            		}
            		catch(Exception e) {
				throw e;
            		}

            		resultSet.close();
        	}

        	/**
        	 * Reads rows from the current result-set position into rows and keys, trimming text
        	 * and counting each row into numCurrentSetRows and lastRecordSetRow, then notifies the
        	 * table and updates the label.
        	 */
        	private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
            		// A set holds at most numRecordSetRows rows. If the result set runs out first,
            		// endOfRecords is set and the set is short. A full set looks for one more row,
            		// so a set that holds exactly 200 rows and ends with the data also sets
            		// endOfRecords.
            		for(int row = 0; row < numRecordSetRows; row++) {
                		if(resultSet.next()) {
                    			long ID = resultSet.getLong(1);
                    			String name = resultSet.getString(2);
                    			String nominalCode = resultSet.getString(3);
                    			String officePOCategoryName = resultSet.getString(4);

                          		if(name != null) name = name.trim();
                          		if(nominalCode != null) nominalCode = nominalCode.trim();
                          		if(officePOCategoryName != null) officePOCategoryName = officePOCategoryName.trim();

                    			Vector<Object> newRow = new Vector<Object>();
                    			newRow.addElement(name);
                    			newRow.addElement(nominalCode);
                    			newRow.addElement(officePOCategoryName);
                    			rows.addElement(newRow);

                    			Vector<Object> newKey = new Vector<Object>();
                    			newKey.addElement(new Long(ID));
                    			keys.addElement(newKey);

					numCurrentSetRows++;
                    			lastRecordSetRow++;
                		}
			        else {
                    			endOfRecords = true;
                    			break;
                		}
            		}
            		if(numCurrentSetRows == numRecordSetRows && !resultSet.next()) endOfRecords = true;

            		try {
				// A null event makes JTable treat the whole structure as changed, rebuilding its
				// columns and clearing its selection, which is why callers reapply column setup
				// and select a row afterwards.
				fireTableChanged(null);
            		}
            		catch(Exception e) {
            		}

			// The bracketed total is numRecords from the count query, not the page size; for
			// example, the second set of 450 records reads "Records 201 to 400 [of 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        	}

        	/**
        	 * Empties all three vectors but leaves the paging counters unchanged.
        	 */
        	public void clear() {
                    	rows = new Vector<Vector<Object>>();
            		keys = new Vector<Vector<Object>>();
            		modifiedRows = new Vector<Integer>();

            		try {
				fireTableChanged(null);
            		}
            		catch(Exception e) {
            		}
        	}

        /**
         * Inserts a blank row with a null key at rowId and marks it modified so save will insert
         * it. Marks at or after rowId first move up by one; for example, marks {2, 5} with an
         * insert at 3 become {2, 6}, and then 3 is added.
         */
        public void addRow(int rowId) {
            // add new row at position rowId
            // beware of marked rows for modifications 
            // renumber modifiedRows >= rowId
            for(int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if(row >= rowId) modifiedRows.setElementAt(new Integer(row + 1), i);
            }

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);

            // insert empty row into rows in position rowId
            // rowId rows follow the new row
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);

            // insert empty row into keys in position rowId
            // rowId rows follow the new row
            keys.insertElementAt(newKey, rowId);

            // add new record to modifiedRows
            if(modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));

            try {
		fireTableChanged(null);
            }
            catch(Exception e) {
            }
        }

        /**
         * Removes the row at rowId from the table and, when its ID exists in the database, from
         * the database as well. A stored row is refused while any office PO item still refers to
         * it, and after a database delete the paging counters drop by one so the label and
         * previousRecordSet stay consistent. An unsaved row is only dropped from memory.
         */
        public void deleteRow(int rowId) throws Exception {
            	try {
            		// if row exists in DB remove from DB
                	if(checkDBRow(rowId)) {
                		long ID = ((Long) getKeyValueAt(rowId, 0)).longValue(); 
		                String name = ((String) getValueAt(rowId, 0));
				if(name != null) name = name.trim();

				boolean assigned = false;

     		                String query = " select 0 from " +
 					"	tblOfficePOItem " +
					"where " +
					"	OfficePOSubCategoryID = " + ID;
		                try {
                			ResultSet resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						assigned = true;
					}
					resultSet.close();
		                }
		                catch(SQLException ex) {
                			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
                		}

				if(assigned) {
					throw new Exception("Sub-category '" + name + "' has been assigned to one or more office purchase order item(s)");
				}

                    		String delete = " delete " +
                            		"from tblOfficePOSubCategory " +
                            		"where  ID = " + ID;
                   		try {
                       			Params.db_statement.executeUpdate(delete);
                       			lastRecordSetRow--;
                       			numCurrentSetRows--;
                       			numRecords--;
                    		}
                    		catch(SQLException ex) {
                      			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
                    		}
                	}
            	}
            	catch(Exception e) {
			throw e;
            	}

		// drop rowId from modifieds and renumber those > rowId
            	if(modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
            	for(int i = 0; i < modifiedRows.size(); i++) {
              		int row = modifiedRows.elementAt(i).intValue();
              		if(row > rowId) modifiedRows.setElementAt(new Integer(row - 1), i);
            	}

		rows.removeElementAt(rowId);
            	keys.removeElementAt(rowId);
            	fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each marked row: an UPDATE when its ID is found in the database, otherwise an
         * INSERT with a new ID from IDGenerator, which is stored back in the key so a later save
         * updates the same record. Marks are cleared only after every row succeeds; after a
         * failure all marks remain, and rows already written are updated again on the next save.
         */
        public void save() throws Exception {
            String saveStatement = "";

            for(int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();

                // A row without a name stops the whole save at that row.
                if((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Enter a sub-category");
                }

                String name = (String) getValueAt(rowId, 0);
                String nominalCode = (String) getValueAt(rowId, 1);
                String officePOCategoryName = (String) getValueAt(rowId, 2);

                // Text values are trimmed and quoted; a null nominal code stays null and is
                // concatenated as the SQL literal null, which stores NULL.
                if(name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
                if(nominalCode != null) nominalCode = "'" + StringManager.SQLStringFormat(nominalCode.trim()) + "'";
		int officePOCategoryID = 0;
		
		// A missing, blank or unknown category name is stored as category ID 0.
		if(officePOCategoryName != null) officePOCategoryID = getOfficePOCategoryID(officePOCategoryName);

                long ID = 0;

                try {
                    if(checkDBRow(rowId)) {
                        ID = ((Long) getKeyValueAt(rowId, 0)).longValue(); 

                        saveStatement = " update tblOfficePOSubCategory " +
                        	"set " +
                            	"	Name = " + name + ", " +
                            	"	NominalCode = " + nominalCode + ", " +
                            	"       OfficePOCategoryID = " + officePOCategoryID + " " +
                        	"where " +
                            	"	ID = " + ID;

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch(SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
                        }
                    }
                    else {
                        try {
                            ID = IDGenerator.getID("tblOfficePOSubCategory", "ID");
                            setKeyValueAt(new Long(ID), rowId, 0);
                        }
                        catch(Exception e) {
				throw e;
                        }

                        saveStatement = " insert into tblOfficePOSubCategory " +
                        	" " +
                                "   (ID, " +
				"    Name, " +
				"    NominalCode, " +
				"    OfficePOCategoryID) " +
                        	"values " +
                                "(" + ID + ","+ name + "," + nominalCode + "," + officePOCategoryID + ")";

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch(SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
                        }
                    }
                }
                catch(Exception e) {
			throw e;
                }
            }

            modifiedRows = new Vector<Integer>();
        }

        /**
         * True only when the row has a key and that ID is still in the table. An unsaved row
         * returns false without querying, and so does a key whose record is gone, in which case
         * save inserts it under a fresh ID.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;

            if(getKeyValueAt(rowId, 0) != null) {
                long ID = ((Long) getKeyValueAt(rowId, 0)).longValue(); 
                try {
                    String query = " select 0 from   tblOfficePOSubCategory where  ID = " + ID;

                    resultSet = Params.db_statement.executeQuery(query);
                    if(resultSet.next()) {
                    	DBrecord = true;
                    }
                    resultSet.close();
                }
                catch(SQLException ex) {
                	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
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
         * Returns the total record count from the count query, not the page size.
         */
        public int getNumRecordSetRows() {
		return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

	// TableModel
	// to be a table model the following methods must be supported
	// getColumnCount, getRowCount, getValueAt

        public int getColumnCount() {
            	return columnNames.length;
        }

        public int getRowCount() {
            	return rows.size();
        }

        public String getColumnName(int column) {
            	if(columnNames[column] != null) return columnNames[column];
            	return "";
        }

        public Class getColumnClass(int column) {
            	if(column == 0) return String.class;
            	if(column == 1) return String.class;
            	if(column == 2) return String.class;
            	return Object.class;
        }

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
         * Any edit marks the row for save, each index recorded only once, before the value is
         * stored and the cell redrawn.
         */
        public void setValueAt(Object value, int row, int column) {
            	// record modified rows 
            	if(modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));

		Vector<Object> dataRow = rows.elementAt(row);
            	dataRow.setElementAt(value, column);
            	fireTableCellUpdated(row, column);
        }

        /**
         * Changes the key without marking the row or notifying the table; save uses it to store a
         * newly assigned ID.
         */
        public void setKeyValueAt(Object value, int row, int column) {
                Vector<Object> keyRow = keys.elementAt(row);
                keyRow.setElementAt(value, column);
        }

        public boolean modified() {
            	if(modifiedRows.isEmpty()) return false;
            	return true;
        }
    }
}
