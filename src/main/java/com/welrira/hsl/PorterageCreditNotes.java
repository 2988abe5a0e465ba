/*
 * Shows porterage credit notes in a paged, sortable table and opens a details dialog for the
 * chosen note. The inner table model builds a joined select and a matching count query, appends
 * the stored where clause and an order by for the current sort column, and loads at most 200 rows
 * per page by re-running the query and skipping earlier rows. Header clicks, page buttons and
 * search calls all go through the model, after which column widths and renderers are reapplied,
 * because each full model refresh rebuilds the table's columns. Public methods such as
 * porterageCreditNoteAdded, porterageCreditNoteSaved, previousRecord and nextRecord keep the table
 * and its selection in step with an open details dialog.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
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
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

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

/**
 * Panel listing credit notes; as a KeyListener, its keyTyped treats Enter as a request to open the
 * search through the shared navigation object, when the panel is registered as a listener.
 */
class PorterageCreditNotes extends JPanel implements KeyListener {

private PorterageCreditNotesModel porterageCreditNotesModel = new PorterageCreditNotesModel();
/**
 * The table's four columns come from the model's column names, and the scroll pane wraps this
 * table so that scrollRowToVisible can move its viewport.
 */
private JTable porterageCreditNotesTable = new JTable(porterageCreditNotesModel);
private JScrollPane porterageCreditNotesTableScrollPane = new JScrollPane(porterageCreditNotesTable);
private JButton navigateBack, navigateForward;
private JLabel navigateLabel = new JLabel();
private PorterageCreditNoteSearchDetails porterageCreditNoteSearchDetails;

/**
 * Raw SQL fragment appended after the joins of both the data query and the count query, with null
 * meaning no filter; it is kept so that re-sorting and paging repeat the same search.
 */
private String whereClause = null;
/**
 * Model column index that chooses the order by; 1 with desc lists the most recently raised notes
 * first until a header is clicked.
 */
private int sortColumn = 1;
private String sortDirection = "desc";
private KeyEvent lastKeyEvent;

/**
 * Row indices kept by the selection listener; previousSelectedRow holds the selection from before
 * the latest change, which the Enter handlers rely on.
 */
private int selectedRow = 0;
private int previousSelectedRow = 0;

PorterageCreditNotes() {

	// Set up porterage credit notes table
	resultsTable();

	JPanel navigationPanel = setupNavigationPanel();

	setLayout(new BorderLayout(0, 10));
	add(porterageCreditNotesTableScrollPane, BorderLayout.CENTER);
	add(navigationPanel, BorderLayout.SOUTH);

	setBorder(new EmptyBorder(10, 5, 5, 5));

	}

private void resultsTable() {

	// Set up porterage credit notes table
	porterageCreditNotesTable.setPreferredScrollableViewportSize(new Dimension(710, 165));
	porterageCreditNotesTableScrollPane.setPreferredSize(new Dimension(720, 220));
 
	setColumnSizes();
	setColumnCells();

	// Table properties
	porterageCreditNotesTable.setShowHorizontalLines(false);
	// Doubling the row height gives the multi-line renderers of the two customer columns room for
	// two lines.
	porterageCreditNotesTable.setRowHeight(porterageCreditNotesTable.getRowHeight()*2);
	
	// Sort column click listener
	JTableHeader th = porterageCreditNotesTable.getTableHeader();
	th.addMouseListener(new MouseAdapter() {
		// Sort table on click
		public void mouseClicked(MouseEvent e) {
			TableColumnModel columnModel = porterageCreditNotesTable.getColumnModel();
			// getColumnIndexAtX returns -1 when the click falls past the last column, and
			// converting -1 to a model index still gives -1. Otherwise the view index is mapped to
			// the model index, so sorting follows the data column even after columns are dragged.
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = porterageCreditNotesTable.convertColumnIndexToModel(viewColumn);
			if (e.getClickCount() == 1 && column != -1) {
				// Toggle sort direction
				if (column == sortColumn) {
					// Clicking the current sort column flips its direction, while clicking another
					// column always starts ascending. Example: on column 1 desc, a click on column
					// 1 gives asc, then a click on column 3 gives column 3 asc.
					if (sortDirection.equals("asc")) {
						sortDirection = "desc";
						}
					else {
						sortDirection = "asc";
						}
					}
				else {
					sortDirection = "asc";
					}
				// Set the current sort column
				sortColumn = column;
				// Rerun the search with the new sort order
				porterageCreditNoteSearch();
				}
			}
		});
		
	// Row selection listener
	ListSelectionModel rowSM = porterageCreditNotesTable.getSelectionModel();
	rowSM.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			previousSelectedRow = selectedRow;	
			// getMinSelectionIndex gives -1 when the selection is cleared, and
			// porterageCreditNoteDetails turns that into row 0.
			selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

	// Double click on table to open selected row
	porterageCreditNotesTable.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			// A double click opens the row the selection listener recorded last, normally the
			// clicked row, because the first click of the pair already selected it.
			if (e.getClickCount() == 2) {
				try {
					porterageCreditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					porterageCreditNoteDetails(selectedRow);
					porterageCreditNotesTable.setCursor(Cursor.getDefaultCursor());
					}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	
	// Table key press
	porterageCreditNotesTable.addKeyListener(new KeyAdapter() {
		// Key press
		public void keyTyped(KeyEvent ke) {
			// JTable's own Enter binding moves the selection to the next row on key press, before
			// keyTyped arrives, so the row the user was on is previousSelectedRow.
			if (ke.getKeyChar() == (char) KeyEvent.VK_ENTER) {
				try {
					porterageCreditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					porterageCreditNoteDetails(previousSelectedRow);
					porterageCreditNotesTable.setCursor(Cursor.getDefaultCursor());
					}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
	}

/**
 * The buttons start disabled and are enabled by porterageCreditNoteSearch and by each page move,
 * according to the model's paging state.
 */
private JPanel setupNavigationPanel() {
	
	// Set up navigation panel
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

	// Back button
	navigateBack.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			try {
				navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// previousRecordSet may return without changing anything, either on the first page
				// or when pending modifications are not saved; the button states below are
				// recomputed either way.
				porterageCreditNotesModel.previousRecordSet();
				navigateBack.setCursor(Cursor.getDefaultCursor());
				setColumnSizes();
				setColumnCells();
				// A page change rebuilds both the columns and the rows, so the first row is
				// selected again and focus goes back to the table for keyboard use.
				porterageCreditNotesTable.addRowSelectionInterval(0, 0);
				porterageCreditNotesTable.requestFocus();
				// Back is available whenever the page does not start at record 1, and forward only
				// while the model has not reached the last row of the query.
				if (porterageCreditNotesModel.getFirstRecordSetRow() == 1) {
					navigateBack.setEnabled(false);
					}
				else {
					navigateBack.setEnabled(true);
					}
				if (porterageCreditNotesModel.getEndOfRecords()) {
					navigateForward.setEnabled(false);
					}
				else {
					navigateForward.setEnabled(true);
					}
				}
			catch(Exception e) {
				JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

	// Forward button
	navigateForward.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			try {
				navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// nextRecordSet does nothing once endOfRecords is set or when saving pending
				// modifications is declined.
				porterageCreditNotesModel.nextRecordSet();
				navigateForward.setCursor(Cursor.getDefaultCursor());
				setColumnSizes();
				setColumnCells();
				porterageCreditNotesTable.addRowSelectionInterval(0, 0);
				porterageCreditNotesTable.requestFocus();
				if (porterageCreditNotesModel.getFirstRecordSetRow() == 1) {
					navigateBack.setEnabled(false);
					}
				else {
					navigateBack.setEnabled(true);
					}
				if (porterageCreditNotesModel.getEndOfRecords()) {
					navigateForward.setEnabled(false);
					}
				else {
					navigateForward.setEnabled(true);
					}
				}
			catch(Exception e) {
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
	
	// Navigation panel
	JPanel navPanel = new JPanel();
	// Two equal grid cells put the record-range label on the left and the arrow buttons on the
	// right.
	navPanel.setLayout(new GridLayout(0, 2, 0, 0));
	navPanel.add(navLabelPanel);
	navPanel.add(navButtonPanel);
	return navPanel;
	
	}

/**
 * Must run after every full model refresh, because a null-event table change makes the table
 * recreate its columns with default widths. 50, 60, 200 and 400 are preferred widths that the
 * table's resize mode shares out, and the header is fixed at 32 pixels high.
 */
private void setColumnSizes() {
	
	TableColumn column = null;

	column = porterageCreditNotesTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(50);
	column = porterageCreditNotesTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(60);
	column = porterageCreditNotesTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(200);
	column = porterageCreditNotesTable.getColumnModel().getColumn(3);
	column.setPreferredWidth(400);

	JTableHeader header = porterageCreditNotesTable.getTableHeader();
	header.setPreferredSize(new Dimension(header.getWidth(), 32));

	}

/**
 * Reinstalls renderers and editors for the four model columns after the columns are recreated,
 * making fresh renderer and editor objects on each call.
 */
private void setColumnCells() {
	
	TableCellRenderer headerRenderer = porterageCreditNotesTable.getTableHeader().getDefaultRenderer();
	// Only a DefaultTableCellRenderer header renderer offers the tooltip and alignment setters, so
	// any other header renderer is left as it is.
	if (headerRenderer instanceof DefaultTableCellRenderer) {
		((DefaultTableCellRenderer) headerRenderer).setToolTipText("Porterage Credit Notes");
		((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
	MultiLineCellEditor editor = null;

	// Credit number column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Credit note number");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	porterageCreditNotesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	// Raised date column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Raised date");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	porterageCreditNotesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	// Porterage customer column
	multiLineRenderer = new MultiLineCellRenderer(false, false);
	multiLineRenderer.setToolTipText("Porterage customer");
	porterageCreditNotesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
	editor = new MultiLineCellEditor(Params.frame, "Porterage Customer Name", false, false);
	editor.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				try {
					porterageCreditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					porterageCreditNoteDetails(selectedRow);
					porterageCreditNotesTable.setCursor(Cursor.getDefaultCursor());
					}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	editor.addKeyListener(new KeyAdapter() {
		// Key press
		public void keyTyped(KeyEvent ke) {
			if (ke.getKeyChar() == (char) KeyEvent.VK_ENTER) {
				try {
					porterageCreditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// As with the table's Enter handler, the row the user was on is
					// previousSelectedRow.
					porterageCreditNoteDetails(previousSelectedRow);
					porterageCreditNotesTable.setCursor(Cursor.getDefaultCursor());
					}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	porterageCreditNotesTable.getColumnModel().getColumn(2).setCellEditor(editor);
	// Customer column
	multiLineRenderer = new MultiLineCellRenderer(false, false);
	multiLineRenderer.setToolTipText("Customer");
	porterageCreditNotesTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
	editor = new MultiLineCellEditor(Params.frame, "Customer Name", false, false);
	editor.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				try {
					porterageCreditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					porterageCreditNoteDetails(selectedRow);
					porterageCreditNotesTable.setCursor(Cursor.getDefaultCursor());
					}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	editor.addKeyListener(new KeyAdapter() {
		// Key press
		public void keyTyped(KeyEvent ke) {
			if (ke.getKeyChar() == (char) KeyEvent.VK_ENTER) {
				try {
					porterageCreditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					porterageCreditNoteDetails(previousSelectedRow);
					porterageCreditNotesTable.setCursor(Cursor.getDefaultCursor());
					}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	porterageCreditNotesTable.getColumnModel().getColumn(3).setCellEditor(editor);
		
	} // end setColumnCells

/**
 * Puts the row's top-left corner at the top of the visible area, rather than just scrolling the
 * row into view, then repaints the frame.
 */
private void scrollRowToVisible(int row) {
	JViewport viewport = porterageCreditNotesTableScrollPane.getViewport();
	Rectangle rect = porterageCreditNotesTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();
	}

/**
 * Opens a new details dialog on the note at rowID of the current page. A negative index, which
 * arrives when nothing is selected, is clamped to 0, and the ID comes from the model's key vector,
 * not from the displayed number. Previous and next are offered only within the loaded page: on a
 * page of 200 rows, row 0 disables previous and row 199 disables next. Exceptions are passed on to
 * the caller, which shows them.
 */
private void porterageCreditNoteDetails(int rowID) throws Exception {

	if (rowID < 0) {
		rowID = 0;
		}
	// Get the credit note ID
	long porterageCreditNoteID = (Long) porterageCreditNotesModel.getKeyValueAt(rowID, 0);
	// Test first and last records to enable navigation
	boolean enablePrevious = true;
	boolean enableNext = true;
	if (rowID == 0) {
		enablePrevious = false;
		}
	if (rowID == porterageCreditNotesModel.getRowCount()-1) {
		enableNext = false;
		}
	
	try {
		PorterageCreditNoteDetails porterageCreditNoteDetails = new PorterageCreditNoteDetails(this);
		porterageCreditNoteDetails.find(rowID, porterageCreditNoteID, enablePrevious, enableNext);
		}
	catch(Exception e) {
		throw e;
		}
	}

/**
 * Inserts a blank row just below the current selection, or at the top when nothing is selected,
 * fills its key and four display cells, then selects and scrolls to it. Example: with row 4
 * selected, the new note lands at row 5 and 5 is returned as the row index for later calls such as
 * porterageCreditNoteSaved.
 */
public Integer porterageCreditNoteAdded(Long porterageCreditNoteID, String creditNoteNumber, String raisedDate, String porterageCustomer,
	String customer) throws Exception {

	// Add a row
	int rowId = 0;
	if (porterageCreditNotesTable.getSelectedRowCount() > 0) {
		rowId = porterageCreditNotesTable.getSelectedRow();
		rowId++;
		}
	porterageCreditNotesModel.addRow(rowId);
	// addRow fires a null-event change that recreates the columns, so widths and renderers are
	// applied again before the cells are filled.
	setColumnSizes();
	setColumnCells();
	
	porterageCreditNotesModel.setKeyValueAt(porterageCreditNoteID, rowId, 0);
	porterageCreditNotesModel.setValueAt(creditNoteNumber, rowId, 0);
	porterageCreditNotesModel.setValueAt(raisedDate, rowId, 1);
	porterageCreditNotesModel.setValueAt(porterageCustomer, rowId, 2);
	porterageCreditNotesModel.setValueAt(customer, rowId, 3);
	
	// addRowSelectionInterval adds to any existing selection rather than replacing it.
	porterageCreditNotesTable.addRowSelectionInterval(rowId, rowId);
	scrollRowToVisible(rowId);
	save();
	
	return rowId;
	}

/**
 * Refreshes the four displayed cells of rowId and leaves the row's key as it is. Each setValueAt
 * fires a cell update, so the table repaints only those cells.
 */
public void porterageCreditNoteSaved(Integer rowId, Long porterageCreditNoteID, String creditNoteNumber, String raisedDate, String porterageCustomer,
	String customer) throws Exception {

	porterageCreditNotesModel.setValueAt(creditNoteNumber, rowId, 0);
	porterageCreditNotesModel.setValueAt(raisedDate, rowId, 1);
	porterageCreditNotesModel.setValueAt(porterageCustomer, rowId, 2);
	porterageCreditNotesModel.setValueAt(customer, rowId, 3);
	save();
	}

/**
 * Moves the selection one row up within the loaded page and loads that row's note into the dialog.
 * rowId must be above 0, since row -1 would make addRowSelectionInterval throw; next stays enabled
 * because the row just left lies below.
 */
public void previousRecord(PorterageCreditNoteDetails porterageCreditNoteDetails, Integer rowId) throws Exception {
	int rowI = rowId;
	rowI--;
	porterageCreditNotesTable.clearSelection();
	porterageCreditNotesTable.addRowSelectionInterval(rowI, rowI);
	long porterageCreditNoteID = (Long) porterageCreditNotesModel.getKeyValueAt(rowI, 0);
	boolean enablePrevious = true;
	if (rowI == 0) {
		enablePrevious = false;
		}
	porterageCreditNoteDetails.find(rowI, porterageCreditNoteID, enablePrevious, true);
	}

/**
 * Moves the selection one row down within the loaded page. rowId must be below the last row, and
 * previous stays enabled because the row just left lies above.
 */
public void nextRecord(PorterageCreditNoteDetails porterageCreditNoteDetails, Integer rowId) throws Exception {
	int rowI = rowId;
	rowI++;
	porterageCreditNotesTable.clearSelection();
	porterageCreditNotesTable.addRowSelectionInterval(rowI, rowI);
	long porterageCreditNoteID = (Long) porterageCreditNotesModel.getKeyValueAt(rowI, 0);
	boolean enableNext = true;
	if (rowI == porterageCreditNotesModel.getRowCount()-1) {
		enableNext = false;
		}
	porterageCreditNoteDetails.find(rowI, porterageCreditNoteID, true, enableNext);
	}

public void keyPressed(KeyEvent ke) {
	}

public void keyReleased(KeyEvent ke) {
	}

/**
 * Enter typed while this panel is listening opens the search through the shared navigation object.
 */
public void keyTyped(KeyEvent ke) {
	if (ke.getKeyChar() == (char) KeyEvent.VK_ENTER) {
		// Find the porterage credit notes details
		Params.navigation.actionFind();
		}
	}

/**
 * Runs the search with the stored where clause and sort, which on a new panel are no filter and
 * raised date descending.
 */
public void init() {
	porterageCreditNoteSearch();
	}

public void clearFilter() {
	}

/**
 * Drops the filter and the loaded rows and hides the navigation controls; the model's paging
 * counters keep their values until the next executeQuery resets them.
 */
public void clear() {
	whereClause = null;
	porterageCreditNotesModel.clear();
	setColumnSizes();
	setColumnCells();
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
	}

/**
 * The search dialog is made once and reused, so its state carries over between searches.
 */
public void find() {
	if (porterageCreditNoteSearchDetails == null) {
		porterageCreditNoteSearchDetails = new PorterageCreditNoteSearchDetails(this);
		}
	porterageCreditNoteSearchDetails.show();
	}

/**
 * The fragment is appended verbatim after the joins of both queries, so it must start with its own
 * keyword, such as where, and use the table aliases of those queries.
 */
public void porterageCreditNoteSearch(String whereClause) {
	this.whereClause = whereClause;
	porterageCreditNoteSearch();
	}

/**
 * Runs a fresh query from the first page. Query errors are shown rather than thrown, and the table
 * is then laid out from whatever the model holds.
 */
public void porterageCreditNoteSearch() {

	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	porterageCreditNotesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
	try {
		porterageCreditNotesModel.executeQuery();
		}
	catch(Exception e) {
		JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	setColumnSizes();
	setColumnCells();
	
	// With no rows, the navigation is hidden and the status bar reports no match. Otherwise the
	// first row is selected and back starts disabled, since a new search always begins at record
	// 1.
	if (porterageCreditNotesModel.getRowCount() < 1) {
		porterageCreditNotesModel.clear();
		porterageCreditNotesModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		Params.navigation.setStatus("No matching entries found");
		}
	else {
		porterageCreditNotesTable.addRowSelectionInterval(0,0);
		porterageCreditNotesTable.requestFocus();
		navigateBack.setVisible(true);
		navigateForward.setVisible(true);
		navigateLabel.setVisible(true);
		navigateBack.setEnabled(false);
		// Forward is only switched on here, when records remain beyond the first page.
		if (!porterageCreditNotesModel.getEndOfRecords()) {
			navigateForward.setEnabled(true);
			}
		}

	Params.frame.setCursor(Cursor.getDefaultCursor());
	setCursor(Cursor.getDefaultCursor());
	porterageCreditNotesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

	}

public void add() {

	// Any cell edit in progress is stopped first, so the editor's value is committed before the
	// details dialog opens in add mode.
	if (porterageCreditNotesTable.isEditing()) {
		if (porterageCreditNotesTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor)porterageCreditNotesTable.getCellEditor()).stopCellEditing();
			}
		if (porterageCreditNotesTable.getCellEditor() instanceof MultiLineCellEditor) {
			((MultiLineCellEditor)porterageCreditNotesTable.getCellEditor()).stopCellEditing();
			}
		}

	PorterageCreditNoteDetails porterageCreditNoteDetails = new PorterageCreditNoteDetails(this);
	porterageCreditNoteDetails.add();

	}

private void editCell(final int row, final int column) {

	EventQueue.invokeLater(new Runnable() {
		public void run() {
			porterageCreditNotesTable.clearSelection();
			porterageCreditNotesTable.addRowSelectionInterval(row, row);
			porterageCreditNotesTable.editCellAt(row, column);
			porterageCreditNotesTable.requestFocus();
			((DefaultCellEditor)porterageCreditNotesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	
	} // end editCell

public void save() throws Exception {
	}

public void delete() throws Exception {
	
	if (porterageCreditNotesTable.isEditing()) {
		if (porterageCreditNotesTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor)porterageCreditNotesTable.getCellEditor()).stopCellEditing();
			}
		if (porterageCreditNotesTable.getCellEditor() instanceof MultiLineCellEditor) {
			((MultiLineCellEditor)porterageCreditNotesTable.getCellEditor()).stopCellEditing();
			}
		}
	
	
	// Deletes every selected row, working from the last selected index down, so that removing one
	// row does not shift the indices of those still to go. Example: with rows 2 and 5 selected,
	// row 5 is deleted first, then row 2. Throws when nothing is selected.
	int rowId = 0;
	if (porterageCreditNotesTable.getSelectedRowCount() > 0) {
		rowId = porterageCreditNotesTable.getSelectedRow();
		// Delete selected rows
		
		int[] selectRows = porterageCreditNotesTable.getSelectedRows();
		
		for (int i = porterageCreditNotesTable.getSelectedRowCount() - 1; i >= 0; i--) {
		
			rowId = selectRows[i];
			// A failure ends the loop and is thrown to the caller; rows already deleted stay
			// deleted.
			try {
				// Delete the credit note from the database and the internal database model
				porterageCreditNotesModel.deleteRow(rowId);
				}
			catch(Exception e) {
				throw e;
				}
			// Select the row above the deleted one
			if (porterageCreditNotesModel.getRowCount() > 0) {
				// After each deletion the row above becomes the selection, or row 0 when the top
				// row went. Clearing the selection here does not affect the loop, which uses the
				// indices saved in selectRows beforehand.
				porterageCreditNotesTable.clearSelection();
				if (rowId == 0) {
					porterageCreditNotesTable.addRowSelectionInterval(0, 0);
					}
				else {
					porterageCreditNotesTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}
			}
		}
	else {
		throw new Exception("No Row Selected");
		}
	
	}

public boolean modified() {
	return false;
	}

/**
 * Takes focus back to this panel when a dialog closes.
 */
public void dialogClosed() {
	requestFocus();
	}

public void refreshRows() throws Exception {
	
	}

/**
 * Holds only the current page. rows has the four display values of each record, and keys holds at
 * the same index a one-element vector with the note's database ID, so both vectors must always be
 * inserted into and removed from together.
 */
class PorterageCreditNotesModel extends AbstractTableModel {

/**
 * query and countQuery are rebuilt by each executeQuery and reused by the page moves; resultSet is
 * shared by every query method and closed after each use.
 */
String query;
String countQuery;
ResultSet resultSet;

public String[] columnNames = {
	"<html><div align=center><small>Number</small></div></html>",
	"<html><div align=center><small>Raised</small></div></html>",
	"<html><div align=center><small>Porterage Customer</small></div></html>",
	"<html><div align=center><small>Customer</small></div></html>"
	};
Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

/**
 * firstRecordSetRow and lastRecordSetRow are the 1-based record numbers shown on the current page.
 * numRecords is the total from the count query, numCurrentSetRows the size of this page and
 * numRecordSetRows the page size. endOfRecords becomes true once the query has no rows beyond this
 * page.
 */
boolean endOfRecords = false;
int firstRecordSetRow = 1;
int lastRecordSetRow = 0;
int numRecords = 0;
int numCurrentSetRows = 0;
int numRecordSetRows = 200;

public PorterageCreditNotesModel() {
	}

	public void executeQuery() throws Exception {
	
	// The select lists nineteen columns in a fixed order that loadRecordSet reads by position: ID,
	// number and raised date, then the trading name and seven address fields of the porterage
	// customer, then the same for the customer. Left joins keep notes that have no customer or
	// address, leaving those columns null.
	query =
	
		" select tblPorterageCreditNote.ID,	" +
			  " tblPorterageCreditNote.CreditNoteNumber,	" +
			  " tblPorterageCreditNote.RaisedDate,	" +
			  " PorterageCustomer.TradingName,"+
				" PorterageCustomerAddress.Line1," +
				" PorterageCustomerAddress.Line2," +
				" PorterageCustomerAddress.Line3," +
				" PorterageCustomerAddress.Town," +
				" PorterageCustomerAddress.County," +
				" PorterageCustomerAddress.Postcode," +
				" PorterageCustomerAddress.Country,	" +
			  " tblCustomer.TradingName," +
				" tblAddress.Line1," +
				" tblAddress.Line2," +
				" tblAddress.Line3," +
				" tblAddress.Town," +
				" tblAddress.County," +
				" tblAddress.Postcode," +
				" tblAddress.Country from   (((tblPorterageCreditNote left join tblCustomer as PorterageCustomer on	" +
			  " PorterageCustomer.ID = tblPorterageCreditNote.PorterageCustomerID) left join tblAddress as PorterageCustomerAddress on " +
				" PorterageCustomerAddress.ID = PorterageCustomer.AddressID) left join tblCustomer on	" +
			  " tblCustomer.ID = tblPorterageCreditNote.CustomerID) left join tblAddress on " +
				" tblAddress.ID = tblCustomer.AddressID";
				
	// Uses the same joins as the data query, so a where clause naming any alias applies to the
	// count in the same way.
	countQuery =
	
		" select count(*) from   (((tblPorterageCreditNote left join tblCustomer as PorterageCustomer on " +
				" PorterageCustomer.ID = tblPorterageCreditNote.PorterageCustomerID) left join tblAddress as PorterageCustomerAddress on " +
				" PorterageCustomerAddress.ID = PorterageCustomer.AddressID) left join tblCustomer on " +
				" tblCustomer.ID = tblPorterageCreditNote.CustomerID) left join tblAddress on " +
				" tblAddress.ID = tblCustomer.AddressID";
				
	// Add search criteria
	if (whereClause != null) {
		query = query + whereClause;
		countQuery = countQuery + whereClause;
		}

	// Set up sort order
	if (sortColumn == 0) {
		// Each of the four sort columns matches the field shown in that model column. The order by
		// goes on the data query only, since ordering does not change the count.
		query = query + " order by tblPorterageCreditNote.CreditNoteNumber " + sortDirection;
		}
	if (sortColumn == 1) {
		query = query + " order by tblPorterageCreditNote.RaisedDate " + sortDirection;
		}
	if (sortColumn == 2) {
		query = query + " order by PorterageCustomer.TradingName " + sortDirection;
		}
	if (sortColumn == 3) {
		query = query + " order by tblCustomer.TradingName " + sortDirection;
		}

	try {
		// A failed count is reported but does not stop loading, and numRecords keeps its previous
		// value.
		getNumRecords();
		}
	catch(Exception ex) {
		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	
	// Resets to the first page before loading; nextRecordSet skips no rows while lastRecordSetRow
	// is 0.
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

public void getNumRecords() throws Exception {
	try {
		resultSet = Params.db_statement.executeQuery(countQuery);
		while (resultSet.next()) {
			numRecords = resultSet.getInt(1);
			break;
			}
		resultSet.close();
		}
	catch(SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
	}

/**
 * Loads the page after the current one by re-running the query and skipping lastRecordSetRow rows.
 * Example: after records 1 to 200 it skips 200 rows, firstRecordSetRow ends at 201, and loading up
 * to 200 more leaves lastRecordSetRow at 400. Returns without change at the end of the records or
 * when pending modifications are not saved.
 */
public void nextRecordSet() throws Exception {
	
	if (endOfRecords) {
		return;
		}
	if (!Params.navigation.saveModifications()) {
		return;
		}
	
	// Reset the row and key vectors
	rows = new Vector<Vector<Object>>();
	keys = new Vector<Vector<Object>>();

	// Get a result set
	try {
		resultSet = Params.db_statement.executeQuery(query);
		}
	catch(SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

	// Skip previous rows
	if (lastRecordSetRow > 0) {
		// The skip loop leaves firstRecordSetRow one past lastRecordSetRow, which is the number of
		// the first record of the new page.
		firstRecordSetRow = 1;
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

/**
 * Steps back one page by skipping everything before that page's start: the current page's rows
 * plus one full page. Example: showing 401 to 450, with numCurrentSetRows 50 and lastRecordSetRow
 * 450, it skips 450 - (50 + 200) = 200 rows. firstRecordSetRow becomes 201 and lastRecordSetRow
 * 200, and loading then brings lastRecordSetRow back to 400.
 */
public void previousRecordSet() throws Exception {
	if (firstRecordSetRow == 1) {
		return;
		}
	if (!Params.navigation.saveModifications()) {
		return;
		}

	// Reset the row and key vectors
	rows = new Vector<Vector<Object>>();
	keys = new Vector<Vector<Object>>();

	// Get a result set
	try {
		resultSet = Params.db_statement.executeQuery(query);
		}
	catch(SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

	// Skip previous rows
	if (firstRecordSetRow > 1) {
		// endOfRecords is cleared because the page being left is known to exist after the one
		// being loaded.
		endOfRecords = false;
		firstRecordSetRow = 1;
		while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
			resultSet.next();
			firstRecordSetRow++;
			}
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
 * Reads up to numRecordSetRows rows from the open result set, counting each into numCurrentSetRows
 * and lastRecordSetRow. It stops early with endOfRecords set when the rows run out.
 */
private void loadRecordSet() throws Exception {

	// One date field is reused for every row to turn the database date into display text in the
	// configured format.
	LightDateField raisedDate = new LightDateField();
	raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	
	numCurrentSetRows = 0;
	// Process result set
	for (int row = 0; row < numRecordSetRows; row++) {
		if (!resultSet.next()) {
			endOfRecords = true;
			break;
			}
		
		// Get table data
		long ID = resultSet.getLong(1);
		String creditNoteNumber = resultSet.getString(2);
		raisedDate.setDate(resultSet.getDate(3));
		String porterageCustomerName = resultSet.getString(4);
		String porterageCustomerAddressLine1 = resultSet.getString(5);
		String porterageCustomerAddressLine2 = resultSet.getString(6);
		String porterageCustomerAddressLine3 = resultSet.getString(7);
		String porterageCustomerAddressTown = resultSet.getString(8);
		String porterageCustomerAddressCounty = resultSet.getString(9);
		String porterageCustomerAddressPostcode = resultSet.getString(10);
		String porterageCustomerAddressCountry = resultSet.getString(11);
		String customerName = resultSet.getString(12);
		String addressLine1 = resultSet.getString(13);
		String addressLine2 = resultSet.getString(14);
		String addressLine3 = resultSet.getString(15);
		String addressTown = resultSet.getString(16);
		String addressCounty = resultSet.getString(17);
		String addressPostcode = resultSet.getString(18);
		String addressCountry = resultSet.getString(19);

		// Remove surrounding spaces
		if (creditNoteNumber != null) {
			creditNoteNumber = creditNoteNumber.trim();
			}

		// Build the customer names
		if (porterageCustomerName != null) {
			// Each name becomes the value Params.getCustomerName builds from the trimmed trading
			// name, first address line, town and postcode. A null trading name, as from an
			// unmatched left join, stays null.
			porterageCustomerName = Params.getCustomerName(porterageCustomerName.trim(), porterageCustomerAddressLine1, porterageCustomerAddressTown, porterageCustomerAddressPostcode	);
			}
		if (customerName != null) {
			customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
			}
			
		// Add a row vector to the main Vector
		// Add an element for each field
		Vector<Object> newRow = new Vector<Object>();
		newRow.addElement(creditNoteNumber);
		newRow.addElement(raisedDate.getText());
		newRow.addElement(porterageCustomerName);
		newRow.addElement(customerName);
		rows.addElement(newRow);
		
		// Add a key vector for the row
		Vector<Object> newKey = new Vector<Object>();
		// The ID goes into the key vector at the same index as the display row, so
		// getKeyValueAt(row, 0) finds the note behind any table row.
		newKey.addElement(new Long(ID));
		keys.addElement(newKey);

		numCurrentSetRows++;
		lastRecordSetRow++;
		}
	// After a full page, one more row is read to learn whether another page exists. That row is
	// not kept, because the next page re-runs the query anyway. Example: with exactly 200 matches
	// the first page fills, this read fails, and endOfRecords is set.
	if (!endOfRecords && !resultSet.next()) {
		endOfRecords = true;
	}

	// Update the table model
	try {fireTableChanged(null);} catch(Exception e) {}
	
	// Update navigation detail
	navigateLabel.setText("Records " +  getFirstRecordSetRow() + " to " +  getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
	
	}

/**
 * Empties the page without touching the paging counters.
 */
public void clear() {
	// Clear table
	rows = new Vector<Vector<Object>>();
	keys = new Vector<Vector<Object>>();
	try {fireTableChanged(null);} catch(Exception e) {}
	}

/**
 * Inserts an empty row and a null key at rowId, which may equal the row count to append. The null
 * key marks a row with no database record, which checkDBRow reports as not stored.
 */
public void addRow(int rowId) {
	Vector<Object> newRow = new Vector<Object>();
	for (int cell = 0; cell < columnNames.length; cell++) {
		newRow.addElement(null);
		}
	rows.insertElementAt(newRow, rowId);
	Vector<Object> newKey = new Vector<Object>();
	newKey.addElement(null);
	keys.insertElementAt(newKey, rowId);
	try {fireTableChanged(null);} catch(Exception e) {}
	}

/**
 * When checkDBRow finds the note in the database, it is deleted there and the paging counters each
 * drop by one. The row is then removed from both vectors in every case, so a row that was never
 * stored is simply dropped. If the database delete throws, the model row is kept.
 */
public void deleteRow(int rowId) throws Exception {
	try {
		if (checkDBRow(rowId)) {
			long porterageCreditNoteID = (Long) getKeyValueAt(rowId, 0);
			try {
				PorterageCreditNote.deletePorterageCreditNote(porterageCreditNoteID);
				}
			catch(Exception ex) {
				throw ex;
				}
			lastRecordSetRow--;
			numCurrentSetRows--;
			numRecords--;
			}
		}
	catch(Exception e) {
		throw e;
		}
	// Remove model row
	rows.removeElementAt(rowId);
	keys.removeElementAt(rowId);
	fireTableRowsDeleted(rowId, rowId);
	}

/**
 * Returns true only when the row has a key and a select on that ID returns at least one row.
 */
private boolean checkDBRow(int rowId) throws Exception {
	boolean DBrecord = false;
	if (getKeyValueAt(rowId, 0) != null) {
		// Get the credit note ID
		long porterageCreditNoteID = (Long) getKeyValueAt(rowId, 0);
		try {
			String query = 
				" select 0 from   tblPorterageCreditNote where  ID = " +
				porterageCreditNoteID;
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				DBrecord = true;
				break;
				}
			resultSet.close();
			}
		catch(SQLException ex) {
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
 * Returns the total record count from the count query, shown as the [of n] part of the page label.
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
	if (columnNames[column] != null) {
		return columnNames[column];
		}
	else {
		return "";
		}
	}

/**
 * All four displayed columns report String, matching the values loadRecordSet stores.
 */
public Class getColumnClass(int column) {
	if (column == 0) {
		return String.class;
		}
	else if (column == 1) {
		return String.class;
		}
	else if (column == 2) {
		return String.class;
		}
	else if (column == 3) {
		return String.class;
		}
	else if (column == 4) {
		return String.class;
		}
	else {
		return Object.class;
		}
	}

/**
 * Only the two customer columns are editable, which lets their MultiLineCellEditor, with its
 * double-click and Enter listeners, receive input.
 */
public boolean isCellEditable(int row, int column) {
	if (column != 2 && column != 3) {
		return false;
		}
	else {
		return true;
		}
	}

public Object getKeyValueAt(int aRow, int aColumn) {
	Vector<Object> key = keys.elementAt(aRow);
	return key.elementAt(aColumn);
	}

public Object getValueAt(int aRow, int aColumn) {
	Vector<Object> row = rows.elementAt(aRow);
	return row.elementAt(aColumn);
	}

/**
 * Changes a key without firing a table event, since keys are not shown; each key vector has only
 * column 0.
 */
public void setKeyValueAt(Object value, int row, int column) {
	Vector<Object> keyRow = keys.elementAt(row);
	keyRow.setElementAt(value, column);
	}

/**
 * Fires a single-cell update rather than a null-event change, so the columns and their renderers
 * are kept.
 */
public void setValueAt(Object value, int row, int column) {
	Vector<Object> dataRow = rows.elementAt(row);
	dataRow.setElementAt(value, column);
	fireTableCellUpdated(row, column);
	}

}

}
