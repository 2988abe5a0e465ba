/*
 * Shows and edits one pallet service company's tariff rows in a five-column table, loaded from
 * tblPalletServiceCompanyTariff in pages of 500. A parent drives the panel through clear, find,
 * add, save and delete, and passes the company ID that the tariff statements filter on. The inner
 * table model holds the current page's display strings, their database IDs and the indexes of
 * edited rows, and turns those edits into update or insert statements on save. A header click
 * changes the order-by column and direction and reloads from the first page, first offering to
 * save pending edits through the parent's actionSave. The back and forward buttons move between
 * pages, and whole-table change events rebuild the columns, so widths, renderers and editors are
 * applied again after every reload.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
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

class PalletServiceCompanyTariff extends JPanel {
	
	/**
	 * Receives a reflective call to its public no-argument actionSave when the user chooses to
	 * save before re-sorting.
	 */
	private Object parent;
	/**
	 * Owner of every dialog this panel and its model show.
	 */
	private JFrame parentFrame;
	/**
	 * Company whose tariff rows are listed, placed in every tariff select, update, insert and
	 * delete statement; clear sets it back to 0.
	 */
	private long palletServiceCompanyID;
	private PalletServiceCompanyTariffModel palletServiceTariffModel = new PalletServiceCompanyTariffModel();
	/**
	 * The table is bound to the model at construction, and scrollRowToVisible moves this scroll
	 * pane's viewport.
	 */
	private JTable palletServiceTariffTable = new JTable(palletServiceTariffModel);
	private JScrollPane palletServiceTariffTableScrollPane = new JScrollPane(palletServiceTariffTable);
	private JButton navigateBack;
	private JButton navigateForward;
	/**
	 * Record-range text, written by the model's loadRecordSet after each page load.
	 */
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index, 0 to 4, whose database column executeQuery orders by; it starts on Zone.
	 */
	private int sortColumn = 0;
	/**
	 * Holds "asc" or "desc" and is appended straight after the order-by column; a header click
	 * flips it or resets it to asc.
	 */
	private String sortDirection = "asc";
	/**
	 * Key event last seen by a cell editor's Tab listener; it is set and cleared inside the same
	 * handler.
	 */
	private KeyEvent lastKeyEvent;
	
	/**
	 * Builds the table before the navigation panel; clear and find both touch the paging buttons,
	 * which exist only once setupNavigationPanel has run.
	 */
	PalletServiceCompanyTariff(Object parent, JFrame parentFrame) {
		
		this.parent = parent;
		
		this.parentFrame = parentFrame;
		
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		// Leaves a 10-pixel vertical gap between the table and the navigation strip.
		setLayout(new BorderLayout(0, 10));
		
		add(palletServiceTariffTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		
	}
	
	//
	//
	// INTERFACE FOR PARENT TO RUN
	//
	//
	
	public void init() {
		
	}
	
	/**
	 * Empties the table and hides paging without querying; the sort column and direction are kept
	 * for the next find.
	 */
	public void clear() {
		
		palletServiceCompanyID = 0;
		
		palletServiceTariffModel.clear();
		// The model's clear fires a whole-table change, and with JTable's default of creating
		// columns from the model this rebuilds the columns, so widths, renderers and editors are
		// installed again here and after every later reload.
		setColumnSizes();
		setColumnCells();
		
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		
	}
	
	/**
	 * Records the company and reloads from the first page with the current sort.
	 */
	public void find(long palletServiceCompanyID) {
		
		this.palletServiceCompanyID = palletServiceCompanyID;
		
		find();
		
	}
	
	/**
	 * Database errors are shown, not thrown. If the select fails, nextRecordSet has already
	 * emptied the rows, so the empty branch below hides the paging controls.
	 */
	private void find() {
		
		try {
			palletServiceTariffModel.executeQuery();
		} catch (Exception e) {
			
			JOptionPane.showMessageDialog(parentFrame,
				e.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
			
		}
		
		setColumnSizes();
		setColumnCells();
		
		if (palletServiceTariffModel.getRowCount() < 1) {
			
			palletServiceTariffModel.clear();
			palletServiceTariffModel.clear();
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
		} else {
			
			// The reload cleared the selection, so the first row is selected and the table focused
			// so that keyboard work starts there.
			palletServiceTariffTable.addRowSelectionInterval(0, 0);
			palletServiceTariffTable.requestFocus();
			
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			
			// Back stays off on the first page. Forward is on only while more rows remain.
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!palletServiceTariffModel.getEndOfRecords());
			
		}
		
	}
	
	/**
	 * Inserts a blank row just below the selected row, or at the top when nothing is selected, and
	 * opens its Zone cell. Example: with row 3 selected the new row goes to index 4.
	 */
	public void add() {
		
		// Commits an open editor before the insert, so its value lands in the row it was opened on
		// and not in the row that moves into that index.
		if (palletServiceTariffTable.isEditing()) {
			palletServiceTariffTable.getCellEditor().stopCellEditing();
		}
		
		int rowId = 0;
		if (palletServiceTariffTable.getSelectedRowCount() > 0) {
			rowId = palletServiceTariffTable.getSelectedRow();
			rowId++;
		}
		
		palletServiceTariffModel.addRow(rowId);
		
		setColumnSizes();
		setColumnCells();
		
		// addRow fired a whole-table change that cleared the selection, so only the new row ends
		// up selected.
		palletServiceTariffTable.addRowSelectionInterval(rowId, rowId);
		
		scrollRowToVisible(rowId);
		// Column 0 is Zone; editCell starts the editing later, on the event queue.
		editCell(rowId, 0);
		
	}
	
	/**
	 * Writes the current page's edited rows for the given company; validation messages such as a
	 * missing zone and database errors reach the caller. No commit or rollback is issued on this
	 * path.
	 */
	public void save(long palletServiceCompanyID) throws Exception {
		
		this.palletServiceCompanyID = palletServiceCompanyID;
		
		save();
		
	}
	
	/**
	 * Column setup runs only after a successful save.
	 */
	private void save() throws Exception {
		
		try {
			palletServiceTariffModel.save();
		} catch (Exception e) {
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
		
	}
	
	/**
	 * Asks for confirmation, then removes every selected row, deleting stored ones from the
	 * database and committing once after the loop.
	 */
	public void delete() throws Exception {
		
		int option = JOptionPane.showConfirmDialog(parentFrame,
			"Delete the selected record(s)",
			"Delete",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);
		
		if (option != JOptionPane.YES_OPTION) {
			return;
		}
		
		int rowId = 0;
		if (palletServiceTariffTable.getSelectedRowCount() > 0) {
			
			rowId = palletServiceTariffTable.getSelectedRow();
			
			int[] selectRows = palletServiceTariffTable.getSelectedRows();
			
			// getSelectedRows lists indexes in ascending order, so walking it backwards removes
			// the highest first and leaves the indexes still to visit unchanged. Example: with
			// rows 2 and 5 selected, 5 goes first and then 2.
			for (int i = palletServiceTariffTable.getSelectedRowCount() - 1; i >= 0; i--) {
				
				rowId = selectRows[i];
				
				try {
					// An exception here, such as a zone still assigned to a customer, leaves the
					// loop and the method before the commit step.
					palletServiceTariffModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				
				// Selects the row above the removed one, or row 0, whenever rows remain; the loop
				// reads the copied index array, so this does not change which rows get deleted.
				if (palletServiceTariffModel.getRowCount() > 0) {
					
					palletServiceTariffTable.clearSelection();
					
					if (rowId == 0) {
						palletServiceTariffTable.addRowSelectionInterval(0, 0);
					} else {
						palletServiceTariffTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
					
				}
				
			}
			
			try {
				// One commit covers all deletes of this call. If it fails, a rollback is tried
				// with its own failure ignored, and the commit error is shown.
				Params.db.commit();
			} catch (Exception ce) {
				
				try {
					Params.db.rollback();
				} catch (SQLException e) {
				}
				
				JOptionPane.showMessageDialog(parentFrame,
					"Could not commit the transaction\n" + ce.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
				
			}
			
		} else {
			// Reached only when nothing is selected, after the user has already answered the
			// confirmation.
			throw new Exception("No Row Selected");
		}
		
	}
	
	//
	//
	// END OF INTERFACE FOR PARENT TO RUN
	//
	//
	
	private void resultsTable() {
		
		// The width of 410 equals the sum of the preferred column widths, 50 + 180 + 60 + 60 + 60.
		palletServiceTariffTable.setPreferredScrollableViewportSize(new Dimension(410, 50));
		
		setColumnSizes();
		setColumnCells();
		
		palletServiceTariffTable.setShowHorizontalLines(false);
		
		// Doubles the default row height, leaving room for two lines of text such as in the
		// multi-line Description column.
		palletServiceTariffTable.setRowHeight(palletServiceTariffTable.getRowHeight() * 2);
		
		JTableHeader th = palletServiceTariffTable.getTableHeader();
		// A single click on a header re-sorts by that column and reloads the first page.
		th.addMouseListener(new MouseAdapter() {
			
			public void mouseClicked(MouseEvent e) {
				
				TableColumnModel columnModel = palletServiceTariffTable.getColumnModel();
				// A click to the right of the last column gives -1 for both indexes, and the check
				// below ignores it.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = palletServiceTariffTable.convertColumnIndexToModel(viewColumn);
				
				if (e.getClickCount() == 1 && column != -1) {
					
					try {
						
						// Changes the user says to keep are saved through the parent before the
						// reload. Choosing No still re-sorts and reloads, which drops the unsaved
						// edits; Cancel keeps them and does not re-sort.
						if (modified()) {
							
							int option = JOptionPane.showConfirmDialog(parentFrame,
								"Do you want to save the changes made",
								"Save Changes",
								JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);
							
							if (option == JOptionPane.YES_OPTION) {
								actionSave();
							} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
								return;
							}
							
						}
						
						// Clicking the same column toggles the direction, and a different column
						// always starts ascending. Example: Zone asc, click Zone gives Zone desc,
						// then click Description gives Description asc.
						if (column == sortColumn) {
							if (sortDirection.equals("asc")) {
								sortDirection = "desc";
							} else {
								sortDirection = "asc";
							}
						} else {
							sortDirection = "asc";
						}
						
						sortColumn = column;
						
						find();
						
					} catch (Exception ex) {
						// Failures, including one raised by the parent's save, are shown here; a
						// failure before the toggle leaves the sort unchanged.
						JOptionPane.showMessageDialog(parentFrame,
							ex.getMessage(),
							"Error",
							JOptionPane.ERROR_MESSAGE);
					}
					
				}
				
			}
			
		});
		
	}
	
	/**
	 * Builds the record-count label and the paging buttons. The constructor adds the panel below
	 * the table.
	 */
	private JPanel setupNavigationPanel() {
		
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		
		// Both buttons start disabled; find and the button handlers enable them.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		// Loads the previous page, then enables back only when the page does not start at record 1
		// and forward only when more rows follow.
		navigateBack.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent ae) {
				
				try {
					
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					// Returns at once when already on the first page.
					palletServiceTariffModel.previousRecordSet();
					
					navigateBack.setCursor(Cursor.getDefaultCursor());
					
					setColumnSizes();
					setColumnCells();
					
					// A page load clears the selection through its whole-table change, so the
					// first row is selected again.
					palletServiceTariffTable.addRowSelectionInterval(0, 0);
					palletServiceTariffTable.requestFocus();
					
					if (palletServiceTariffModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					
					if (palletServiceTariffModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
					
				} catch (Exception e) {
					
					JOptionPane.showMessageDialog(parentFrame,
						e.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
					
				}
				
			}
			
		});
		
		
		// Loads the next page and sets both buttons from the new position the same way as the back
		// button.
		navigateForward.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent ae) {
				
				try {
					
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					palletServiceTariffModel.nextRecordSet();
					
					navigateForward.setCursor(Cursor.getDefaultCursor());
					
					setColumnSizes();
					setColumnCells();
					
					palletServiceTariffTable.addRowSelectionInterval(0, 0);
					palletServiceTariffTable.requestFocus();
					
					if (palletServiceTariffModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					
					if (palletServiceTariffModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
					
				} catch (Exception e) {
					
					JOptionPane.showMessageDialog(parentFrame,
						e.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
					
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
		// Two equal cells: the record label on the left and the buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
		
	}
	
	/**
	 * Preferred widths for the five model columns. They have to be set again after every column
	 * rebuild, and their sum of 410 matches the viewport width.
	 */
	private void setColumnSizes() {
		
		TableColumn column = null;
		
		column = palletServiceTariffTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(50);
		
		column = palletServiceTariffTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(180);
		
		column = palletServiceTariffTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(60);
		
		column = palletServiceTariffTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(60);
		
		column = palletServiceTariffTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(60);
		
	}
	
	/**
	 * Installs a tooltip renderer and an editor on each of the five columns. Each editor's Tab
	 * moves editing to the next column of the same row and Shift+Tab to the previous one, wrapping
	 * from 4 to 0 and from 0 to 4.
	 */
	private void setColumnCells() {
		
		// The header's default renderer is shared by all headings, so one tooltip and centring
		// apply to every column.
		TableCellRenderer headerRenderer = palletServiceTariffTable.getTableHeader().getDefaultRenderer();
		
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Pallet Service Company Tariff");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Zone");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		palletServiceTariffTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		TextField zone = new TextField();
		
		CellEditor cellEditor = new CellEditor(zone);
		// Editing starts on a single click.
		cellEditor.setClickCountToStart(1);
		cellEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				// Tab is consumed so focus traversal does not act on it. From Zone, Tab goes to
				// Description and Shift+Tab wraps to the whole pallet charge in column 4.
				if (ke != null && ke.getKeyChar() == '\t') {
					
					ke.consume();
					
					if (lastKeyEvent.isShiftDown()) {
						editCell(palletServiceTariffTable.getSelectedRow(), 4);
					} else {
						editCell(palletServiceTariffTable.getSelectedRow(), 1);
					}
					
					lastKeyEvent = null;
					
				}
				
			}
			
		});
		palletServiceTariffTable.getColumnModel().getColumn(0).setCellEditor(cellEditor);
		
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Description");
		palletServiceTariffTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		
		MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Description", true, false);
		editor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t') {
					
					ke.consume();
					
					if (lastKeyEvent.isShiftDown()) {
						editCell(palletServiceTariffTable.getSelectedRow(), 0);
					} else {
						editCell(palletServiceTariffTable.getSelectedRow(), 2);
					}
					
					lastKeyEvent = null;
					
				}
				
			}
			
		});
		palletServiceTariffTable.getColumnModel().getColumn(1).setCellEditor(editor);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quarter pallet charge");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		palletServiceTariffTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		
		AmountField quarterPalletCharge = new AmountField();
		// The three charge editors use Params.amountFormat, the same format the model sets on its
		// LightAmountFields for display and saving.
		quarterPalletCharge.setAmountFormat(Params.amountFormat);
		
		cellEditor = new CellEditor(quarterPalletCharge);
		cellEditor.setClickCountToStart(1);
		cellEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t') {
					
					ke.consume();
					
					if (lastKeyEvent.isShiftDown()) {
						editCell(palletServiceTariffTable.getSelectedRow(), 1);
					} else {
						editCell(palletServiceTariffTable.getSelectedRow(), 3);
					}
					
					lastKeyEvent = null;
					
				}
				
			}
			
		});
		palletServiceTariffTable.getColumnModel().getColumn(2).setCellEditor(cellEditor);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Half pallet charge");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		palletServiceTariffTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		
		AmountField halfPalletCharge = new AmountField();
		halfPalletCharge.setAmountFormat(Params.amountFormat);
		
		cellEditor = new CellEditor(halfPalletCharge);
		cellEditor.setClickCountToStart(1);
		cellEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t') {
					
					ke.consume();
					
					if (lastKeyEvent.isShiftDown()) {
						editCell(palletServiceTariffTable.getSelectedRow(), 2);
					} else {
						editCell(palletServiceTariffTable.getSelectedRow(), 4);
					}
					
					lastKeyEvent = null;
					
				}
				
			}
			
		});
		palletServiceTariffTable.getColumnModel().getColumn(3).setCellEditor(cellEditor);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Whole pallet charge");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		palletServiceTariffTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		
		AmountField wholePalletCharge = new AmountField();
		wholePalletCharge.setAmountFormat(Params.amountFormat);
		
		cellEditor = new CellEditor(wholePalletCharge);
		cellEditor.setClickCountToStart(1);
		cellEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if (ke != null && ke.getKeyChar() == '\t') {
					
					ke.consume();
					
					// From the last column, Tab wraps to Zone on the same row.
					if (lastKeyEvent.isShiftDown()) {
						editCell(palletServiceTariffTable.getSelectedRow(), 3);
					} else {
						editCell(palletServiceTariffTable.getSelectedRow(), 0);
					}
					
					lastKeyEvent = null;
					
				}
				
			}
			
		});
		palletServiceTariffTable.getColumnModel().getColumn(4).setCellEditor(cellEditor);
		
		JTableHeader header = palletServiceTariffTable.getTableHeader();
		// A height of 32 pixels fits the two-line HTML headings in columnNames.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
		
	}
	
	/**
	 * Puts the row's top-left corner at the viewport origin, so the row appears at the top of the
	 * visible area and not just somewhere in view.
	 */
	private void scrollRowToVisible(int row) {
		
		JViewport viewport = palletServiceTariffTableScrollPane.getViewport();
		Rectangle rect = palletServiceTariffTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
		
	}
	
	/**
	 * Starts editing later, after the current key or action handling has finished, then focuses
	 * the editor's component so typing goes to it.
	 */
	private void editCell(final int row, final int column) {
		
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				
				palletServiceTariffTable.editCellAt(row, column);
				palletServiceTariffTable.requestFocus();
				
				// Column 1 holds a MultiLineCellEditor. Every other column's editor is cast to
				// DefaultCellEditor, so the CellEditor installed there has to extend it.
				if (column == 1) {
					
					((MultiLineCellEditor) palletServiceTariffTable.getCellEditor(row, column)).getComponent().requestFocus();
					
				} else {
					
					((DefaultCellEditor) palletServiceTariffTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
				
			}
			
		});
		
	}
	
	/**
	 * Calls the parent's public no-argument actionSave by reflection, since parent is typed as
	 * Object. getMethod sees only public methods, so a missing or non-public method ends as
	 * NoSuchMethodException.
	 */
	private void actionSave() throws Exception {
		
		try {
			Class[] parameterTypes = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			
			Object[] arguments = null;
			actionSaveMethod.invoke(parent, arguments);
			
		} catch(NoSuchMethodException e) {
			throw e;
		} catch(IllegalAccessException e) {
			throw e;
		} catch(InvocationTargetException e) {
			// Unwraps the exception thrown inside the parent's actionSave, so callers see its own
			// message.
			throw (Exception) e.getCause();
		}
		
	}
	
	/**
	 * True while any row on the current page has been added or edited since the last load, clear
	 * or fully successful save.
	 */
	public boolean modified() {
		
		return palletServiceTariffModel.modified();
		
	}
	
	/**
	 * Holds one page of rows. rows and keys are parallel: index i in both is the same table row.
	 * rows stores the formatted strings shown in the table, and keys stores the database ID, or
	 * null for a row not yet saved.
	 */
	class PalletServiceCompanyTariffModel extends AbstractTableModel {
		
		/**
		 * Built by executeQuery and reused by both paging methods, so paging keeps the same filter
		 * and order.
		 */
		String query;
		String countQuery;
		/**
		 * Shared by the paging reads, getNumRecords and checkDBRow, each of which closes it after
		 * a successful read.
		 */
		ResultSet resultSet;
		/**
		 * The HTML headings break the charge titles over two lines; &frac14; and &frac12; render
		 * as the fractions one quarter and one half.
		 */
		String[] columnNames = {
			"Zone",
			"Description",
			"<html>&frac14; Pallet<br>Charge</html>",
			"<html>&frac12; Pallet<br>Charge</html>",
			"<html>Pallet<br>Charge</html>"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Page indexes of rows added or edited since the last save, kept free of duplicates; save
		 * visits them in this order.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		/**
		 * Set once reading reaches the end of the ordered result; nextRecordSet then returns
		 * without doing anything.
		 */
		boolean endOfRecords = false;
		/**
		 * 1-based position, in the ordered result, of the first row of the current page.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Position of the last row read so far; it is 0 before any row is loaded.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total from the count query, shown as the [of N] part of the label.
		 */
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size: at most 500 rows are held at once.
		 */
		int numRecordSetRows = 500;
		
		public PalletServiceCompanyTariffModel() {
			
		}
		
		/**
		 * Rebuilds both statements for the current company and sort, refreshes the total and loads
		 * page one.
		 */
		public void executeQuery() throws Exception {
			
			query =
				" select " +
				"   ID," +
				"   Zone," +
				"   Description," +
				"   QuarterPalletCharge," +
				"   HalfPalletCharge," +
				"   FullPalletCharge" +
				" from" +
				"   tblPalletServiceCompanyTariff" +
				" where" +
				"   PalletServiceCompanyID = " + palletServiceCompanyID;
			
			countQuery =
				" select" +
				"   count(*)" +
				" from" +
				"   tblPalletServiceCompanyTariff" +
				" where" +
				"   PalletServiceCompanyID = " + palletServiceCompanyID;
			
			// sortColumn picks the database column; a value outside 0 to 4 leaves the query
			// without an order.
			if (sortColumn == 0) {
				query += " order by Zone " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by Description " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by QuarterPalletCharge " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by HalfPalletCharge " + sortDirection;
			}
			if (sortColumn == 4) {
				query += " order by FullPalletCharge " + sortDirection;
			}
			
			// A failed count is shown and the previous total is kept; the page still loads.
			try {
				getNumRecords();
			} catch (Exception ex) {
				
				JOptionPane.showMessageDialog(parentFrame,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
				
			}
			
			// With lastRecordSetRow at 0, nextRecordSet skips no rows and starts at record 1.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			
			endOfRecords = false;
			
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
			
		}
		
		public void getNumRecords() throws Exception {
			
			try {
				
				resultSet = Params.db_statement.executeQuery(countQuery);
				
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				
				resultSet.close();
				
			} catch (SQLException ex) {
				
				throw new Exception(
					ex.getMessage() + " [" +
					ex.getSQLState() + "] " +
					"Database error code:" +
					ex.getErrorCode());
				
			}
			
		}
		
		/**
		 * Re-runs the whole query, skips the lastRecordSetRow rows already passed and reads the
		 * next page. Example: after rows 1 to 500 it skips 500, leaves firstRecordSetRow at 501
		 * and loads from there. Unsaved edits on the page being left are discarded.
		 */
		public void nextRecordSet() throws Exception {
			
			if (endOfRecords) {
				return;
			}
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				
				throw new Exception(
					ex.getMessage() + " [" +
					ex.getSQLState() + "] " +
					"Database error code:" +
					ex.getErrorCode());
				
			}
			
			// firstRecordSetRow ends one past the skipped rows; when nothing is skipped it keeps
			// its value.
			if (lastRecordSetRow > 0) {
				
				firstRecordSetRow = 1;
				
				while (firstRecordSetRow <= lastRecordSetRow) {
					
					resultSet.next();
					
					firstRecordSetRow++;
					
				}
				
			}
			
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			
			resultSet.close();
			
		}
		
		/**
		 * Steps back by skipping lastRecordSetRow minus the current page size minus one full page.
		 * Example: on rows 501 to 620 (120 rows) it skips 620 - (120 + 500) = 0 and resets
		 * lastRecordSetRow to 0, so rows 1 to 500 load; on rows 1001 to 1500 it skips 500 and
		 * loads 501 to 1000.
		 */
		public void previousRecordSet() throws Exception {
			
			if (firstRecordSetRow == 1) {
				return;
			}
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				
				throw new Exception(
					ex.getMessage() + " [" +
					ex.getSQLState() + "] " +
					"Database error code:" +
					ex.getErrorCode());
				
			}
			
			if (firstRecordSetRow > 1) {
				
				// Going back means rows exist after the new page, and loadRecordSet sets the flag
				// again if the read runs out.
				endOfRecords = false;
				firstRecordSetRow = 1;
				
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					
					resultSet.next();
					
					firstRecordSetRow++;
					
				}
				
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
				
			}
			
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			
			resultSet.close();
			
		}
		
		/**
		 * Reads up to numRecordSetRows rows from the open result set into rows and keys,
		 * formatting the charges through one reused LightAmountField each and advancing
		 * lastRecordSetRow for every row. Example: with 120 rows left after position 500,
		 * numCurrentSetRows becomes 120 and lastRecordSetRow 620.
		 */
		private void loadRecordSet() throws Exception {
			
			int ID;
			String zone;
			String description;
			LightAmountField quarterPalletCharge = new LightAmountField();
			LightAmountField halfPalletCharge = new LightAmountField();
			LightAmountField fullPalletCharge = new LightAmountField();
			quarterPalletCharge.setAmountFormat(Params.amountFormat);
			halfPalletCharge.setAmountFormat(Params.amountFormat);
			fullPalletCharge.setAmountFormat(Params.amountFormat);
			
			numCurrentSetRows = 0;
			
			// endOfRecords is set when a read fails, or after the loop when no row follows a
			// full page, so forward is disabled on the last page.
			for (int row = 0; row < numRecordSetRows; row++) {
				
				if (!resultSet.next()) {
					
					endOfRecords = true;
					
					break;
					
				}
				
				ID = resultSet.getInt(1);
				zone = resultSet.getString(2);
				description = resultSet.getString(3);
				quarterPalletCharge.setAmount(resultSet.getDouble(4));
				halfPalletCharge.setAmount(resultSet.getDouble(5));
				fullPalletCharge.setAmount(resultSet.getDouble(6));
				
				// Zone and Description are trimmed, and null values stay null.
				if (zone != null) {
					zone = zone.trim();
				}
				
				if (description != null) {
					description = description.trim();
				}
				
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(zone);
				newRow.addElement(description);
				newRow.addElement(quarterPalletCharge.getText());
				newRow.addElement(halfPalletCharge.getText());
				newRow.addElement(fullPalletCharge.getText());
				rows.addElement(newRow);
				
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);
				
				numCurrentSetRows++;
				lastRecordSetRow++;
				
			}
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			
			try {
				// A null event is a whole-table change: a JTable clears its selection and, with
				// default settings, rebuilds its columns.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			
			// Example: "Records 501 to 620 [of 620]", where the bracketed figure is the
			// count-query total.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
			
		}
		
		/**
		 * Empties the page but leaves the paging counters, query and total as they are.
		 */
		public void clear() {
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
			
		}
		
		/**
		 * Inserts a blank row and a null key at rowId and records the row as modified. Modified
		 * indexes at or after rowId move up by one to follow their rows. Example: modified 4 and 7
		 * with rowId 4 become 5 and 8, then 4 is added for the new row.
		 */
		public void addRow(int rowId) {
			
			for (int i = 0; i < modifiedRows.size(); i++) {
				
				int row = modifiedRows.elementAt(i).intValue();
				
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
				
			}
			
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null); // zone
			newRow.addElement(null); // description
			newRow.addElement(null); // quarterPalletCharge
			newRow.addElement(null); // halfPalletCharge
			newRow.addElement(null); // fullPalletCharge
			rows.insertElementAt(newRow, rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null); // ID
			keys.insertElementAt(newKey, rowId);
			
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
			
		}
		
		/**
		 * Removes a row from the page, deleting it from the database first when checkDBRow finds
		 * it stored; a row never saved is only dropped from memory.
		 */
		public void deleteRow(int rowId) throws Exception {
			
			try {
				
				if (checkDBRow(rowId)) {
					
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					
					String zone = (String) getValueAt(rowId, 0);
					// The zone is formatted the same way save formats it before quoting, so the
					// lookup matches the stored value.
					String escapedZone = zone != null ? StringManager.SQLStringFormat(zone) : zone;
					
					// Check if zone has been assigned to any customers
					boolean assigned = false;
					String query =
						" select" +
						"   0" +
						" from" +
						"   tblCustomer" +
						" where" +
						"   PalletServiceZone = '" + escapedZone + "'";
					try {
						
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						
						if (resultSet.next()) {
							assigned = true;
						}
						
						resultSet.close();
						
					} catch (SQLException ex) {
						throw new Exception(
							ex.getMessage() + " [" +
							ex.getSQLState() + "] " +
							"Database error code:" +
							ex.getErrorCode());
					}
					
					// A stored row whose zone any tblCustomer row names as PalletServiceZone is
					// refused; the exception leaves rows, keys and modifiedRows untouched.
					if (assigned) {
						throw new Exception("Zone '" + zone + "' has been assigned to one or more customer(s)");
					}
					
					String delete =
						" delete from" +
						"   tblPalletServiceCompanyTariff" +
						" where" +
						"   PalletServiceCompanyID = " + palletServiceCompanyID + " and" +
						"   ID = " + ID;
					
					Params.db_statement.executeUpdate(delete);
					// Keeps the page counters in step with one fewer row in the ordered result.
					// Example: on rows 501 to 620, deleting one makes the page 501 to 619 and
					// lowers the total by one.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
				
			} catch (SQLException ex) {
				throw new Exception(
					ex.getMessage() + " [" +
					ex.getSQLState() + "] " +
					"Database error code:" +
					ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}
			
			// The deleted index leaves modifiedRows, and higher indexes drop by one. Example:
			// modified 2, 5 and 8 with rowId 5 become 2 and 7.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			
			for (int i = 0; i < modifiedRows.size(); i++) {
				
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
				
			}
			
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			
			// A row-deleted event keeps the existing columns, so no column setup follows a delete.
			fireTableRowsDeleted(rowId, rowId);
			
		}
		
		/**
		 * Validates and writes each modified row in recorded order. Rows that checkDBRow finds
		 * stored are updated, and the rest are inserted with the next free ID. The first failed
		 * check or statement throws with modifiedRows unchanged, so the same rows are tried again
		 * next time; rows written before the failure are not undone here.
		 */
		public void save() throws Exception {
			
			int ID;
			String zone;
			String description;
			LightAmountField quarterPalletCharge = new LightAmountField();
			LightAmountField halfPalletCharge = new LightAmountField();
			LightAmountField fullPalletCharge = new LightAmountField();
			quarterPalletCharge.setAmountFormat(Params.amountFormat);
			halfPalletCharge.setAmountFormat(Params.amountFormat);
			fullPalletCharge.setAmountFormat(Params.amountFormat);
			
			String saveStatement = "";
			
			for (int row = 0; row < modifiedRows.size(); row++) {
				
				int rowId = modifiedRows.elementAt(row).intValue();
				
				// Check values are present
				if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Please enter a zone");
				}
				if ((String) getValueAt(rowId, 2) == null || ((String) getValueAt(rowId, 2)).equals("")) {
					throw new Exception("Please enter a quarter pallet charge");
				}
				if ((String) getValueAt(rowId, 3) == null || ((String) getValueAt(rowId, 3)).equals("")) {
					throw new Exception("Please enter a half pallet charge");
				}
				if ((String) getValueAt(rowId, 4) == null || ((String) getValueAt(rowId, 4)).equals("")) {
					throw new Exception("Please enter a whole pallet charge");
				}
				
				zone = (String) getValueAt(rowId, 0);
				description = (String) getValueAt(rowId, 1);
				// An amount that does not parse stops the save with its error.
				quarterPalletCharge.setAmount((String) getValueAt(rowId, 2));
				halfPalletCharge.setAmount((String) getValueAt(rowId, 3));
				fullPalletCharge.setAmount((String) getValueAt(rowId, 4));
				
				// Non-null text is formatted by StringManager.SQLStringFormat and quoted. A null
				// description is concatenated as the word null, which writes SQL NULL.
				if (zone != null) {
					zone = "'" + StringManager.SQLStringFormat(zone) + "'";
				}
				
				if (description != null) {
					description = "'" + StringManager.SQLStringFormat(description) + "'";
				}
				
				ID = 0;
				
				try {
					
					// checkDBRow asks the database, so a row counts as new until its insert has
					// gone through, even if its key already holds an ID.
					if (checkDBRow(rowId)) {
						
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						
						saveStatement =
							" update" +
							"   tblPalletServiceCompanyTariff" +
							" set" +
							"   Zone = " + zone + "," +
							"   Description = " + description + "," +
							"   QuarterPalletCharge = " + quarterPalletCharge.getAmount() + "," +
							"   HalfPalletCharge = " + halfPalletCharge.getAmount() + "," +
							"   FullPalletCharge = " + fullPalletCharge.getAmount() +
							" where" +
							"   PalletServiceCompanyID = " + palletServiceCompanyID + " and" +
							"   ID = " + ID;
						
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							
							throw new Exception(
								ex.getMessage() + " [" +
								ex.getSQLState() + "] " +
								"Database error code:" +
								ex.getErrorCode());
							
						}
					} else {
						
						try {
							// The new ID goes into the key before the insert. Example: existing
							// IDs 1 to 7 for this company give ID 8.
							ID = getID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						
						saveStatement =
							" insert into" +
							"   tblPalletServiceCompanyTariff" +
							"  (PalletServiceCompanyID," +
							"   ID," +
							"   Zone," +
							"   Description," +
							"   QuarterPalletCharge," +
							"   HalfPalletCharge," +
							"   FullPalletCharge)" +
							" values (" +
							palletServiceCompanyID + "," +
							ID + "," +
							zone + "," +
							description + "," +
							quarterPalletCharge.getAmount() + "," +
							halfPalletCharge.getAmount() + "," +
							fullPalletCharge.getAmount() + ")";
						
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							
							throw new Exception(
								ex.getMessage() + " [" +
								ex.getSQLState() + "] " +
								"Database error code:" +
								ex.getErrorCode());
							
						}
						
					}
					
				} catch (Exception e) {
					throw e;
				}
				
			}
			
			// Reached only when every modified row has been written.
			modifiedRows = new Vector<Integer>();
			
		}
		
		/**
		 * True only when the row has a key and that ID still exists for this company; a null key,
		 * as on a newly added row, returns false without any query.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			
			boolean DBrecord = false;
			
			if (getKeyValueAt(rowId, 0) != null) {
				
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				
				try {
					
					String query =
						" select" +
						"   0" +
						" from" +
						"   tblPalletServiceCompanyTariff" +
						" where" +
						"   PalletServiceCompanyID = " + palletServiceCompanyID + " and" +
						"   ID = " + ID;
					
					resultSet = Params.db_statement.executeQuery(query);
					
					if (resultSet.next()) {
						
						DBrecord = true;
						
					}
					
					resultSet.close();
					
				} catch (SQLException ex) {
					
					throw new Exception(
						ex.getMessage() + " [" +
						ex.getSQLState() + "] " +
						"Database error code:" +
						ex.getErrorCode());
					
				}
				
			}
			return DBrecord;
			
		}
		
		/**
		 * The next ID is MAX(ID) + 1 within this company. With no rows MAX is SQL NULL and getInt
		 * gives 0, so the first ID is 1.
		 */
		public int getID() throws Exception {
			
			int ID = 0;
			
			String query =
				" select" +
				"   MAX(ID)" +
				" from" +
				"   tblPalletServiceCompanyTariff" +
				" where" +
				"   PalletServiceCompanyID = " + palletServiceCompanyID;
			
			try {
				
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				
				if (resultSet.next()) {
					ID = resultSet.getInt(1);
				}
				
				resultSet.close();
				
			} catch (SQLException ex) {
				
				throw new Exception(
					ex.getMessage() + " [" +
					ex.getSQLState() + "] " +
					"Database error code:" +
					ex.getErrorCode());
				
			}
			
			ID++;
			
			return ID;
			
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
		 * Returns the count-query total numRecords, not the page size numRecordSetRows.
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
			} else {
				return "";
			}
		}
		
		/**
		 * Every column is String, since all values are held as formatted text.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return String.class;
			}
			if (column == 2) {
				return String.class;
			}
			if (column == 3) {
				return String.class;
			}
			if (column == 4) {
				return String.class;
			}
			return Object.class;
		}
		
		/**
		 * Every cell is editable, including stored zones.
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
		 * Marks the row modified on every edit, even when the value is unchanged, upper-cases
		 * zones and rewrites charges as Params.amountFormat text.
		 */
		public void setValueAt(Object value, int row, int column) {
			
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			
			if (column == 0) {
				// Zones are stored upper-case, and this form is what save writes and deleteRow
				// looks up among customers.
				value = ((String) value).toUpperCase();
			}
			
			if (column == 2 || column == 3 || column == 4) {
				
				LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(Params.amountFormat);
				
				try {
					
					// If the text does not parse, the error is shown and the text is stored as
					// typed.
					amnt.setAmount((String) value);
					
					value = amnt.getText();
					
				} catch (Exception ex) {
					
					JOptionPane.showMessageDialog(parentFrame,
						ex.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
					
				}
				
			}
			
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
			
		}
		
		/**
		 * Fires no event, because keys are not shown in the table.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
			
		}
		
		/**
		 * True when modifiedRows holds any index.
		 */
		public boolean modified() {
			
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
			
		}
		
		
	}
	
}
