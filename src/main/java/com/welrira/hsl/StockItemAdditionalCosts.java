/*
 * Shows and edits the additional cost lines of one stock item in a table backed by
 * tblStockItemAdditionalCost, loading them 500 rows per page. The outer panel owns the table, the
 * add and delete buttons, a read-only running total and the back and forward page buttons. The
 * inner model keeps each row as display strings plus a Boolean, with a parallel list of database
 * IDs and a list of edited row indices that save walks. A caller first passes the stock item,
 * landed date and bottle counts to find; after that, header clicks re-sort and the page buttons
 * re-query. Editing a total cost or the rotation box recomputes that row's effective date and cost
 * per bottle, save writes edited rows as inserts or updates, and delete removes rows and commits.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxRenderer;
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
import java.sql.PreparedStatement;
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
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class StockItemAdditionalCosts extends JPanel {

	private Object parent;
	private JFrame parentFrame;
	/**
	 * Key of the stock item whose cost lines are shown; every SELECT, INSERT, UPDATE and DELETE
	 * built in the model is filtered by or writes this value, and clear resets it to 0.
	 */
	private long stockItemID;
	/**
	 * Landed date passed to the public find; when a row's rotation box is ticked, setValueAt
	 * copies its date into that row's effective date, so it must be set before such an edit.
	 */
	private LightDateField landedAtWarehouseDate;
	/**
	 * Divisor for the cost per bottle of rows that apply to the entire rotation, e.g. a total cost
	 * of 120.00 over 48 landed bottles gives 2.50.
	 */
	private int totalBottlesLanded;
	/**
	 * Divisor for the cost per bottle of rows that do not apply to the entire rotation, e.g.
	 * 120.00 over 60 bottles gives 2.00.
	 */
	private int totalBottles;

	private StockItemAdditionalCostModel stockItemAdditionalCostModel;
	private JTable stockItemAdditionalCostTable;
	private JScrollPane stockItemAdditionalCostTableScrollPane;

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index (0 to 4) that executeQuery maps to an ORDER BY column; any other value
	 * adds no ORDER BY.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc", appended as is after the ORDER BY column; the header click handler
	 * toggles between the two.
	 */
	private String sortDirection = "asc";
	/**
	 * Last key pressed in one of the cell editors, read by the Tab handlers to check Shift and
	 * then reset to null.
	 */
	private KeyEvent lastKeyEvent;

	private JButton addButton = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);
	/**
	 * Read-only field showing the sum of the Total Cost column over the rows currently loaded,
	 * refreshed through setTotalCostAmount.
	 */
	private AmountField totalCostAmount = new AmountField(6);

	/**
	 * Builds the model, table and scroll pane first, because resultsTable and the navigation setup
	 * configure those objects, and only then lays them out with controls on top, the table in the
	 * centre and paging at the bottom.
	 */
	StockItemAdditionalCosts(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;

		stockItemAdditionalCostModel = new StockItemAdditionalCostModel();
		stockItemAdditionalCostTable = new JTable(stockItemAdditionalCostModel);
		stockItemAdditionalCostTableScrollPane = new JScrollPane(stockItemAdditionalCostTable);

		// Runs before setupNavigationPanel so the table's columns, renderers and header sort
		// listener exist before any query can fill it.
		resultsTable();
		JPanel navPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 5));

		add(setupControlPanel(), BorderLayout.NORTH);
		add(stockItemAdditionalCostTableScrollPane, BorderLayout.CENTER);
		add(navPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Wires the add and delete buttons so any exception from add or delete is shown in an error
	 * dialog rather than propagated out of the Swing event handler.
	 */
	private JPanel setupControlPanel() {
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					add();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// The total is derived from the rows, so the user can never type into it.
		totalCostAmount.setEditable(false);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);
		controlPanel.add(new JLabel("     Total cost: "));
		controlPanel.add(totalCostAmount);

		return controlPanel;
	}

	/**
	 * Sets the table's viewport size, column widths, renderers and editors, and installs a header
	 * listener that turns a click on a heading into a new sorted query.
	 */
	private void resultsTable() {
		/* scroll pane for table */
		stockItemAdditionalCostTable.setPreferredScrollableViewportSize(new Dimension(520, 150));
		setColumnSizes();
		setColumnCells();

		stockItemAdditionalCostTable.setShowHorizontalLines(false);
		stockItemAdditionalCostTable.setFont(stockItemAdditionalCostTable.getFont().deriveFont(11f));

		/*
		 * Allow sorting when the headings are clicked.
		 */
		/* get a reference to the header */
		JTableHeader th = stockItemAdditionalCostTable.getTableHeader();

		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = stockItemAdditionalCostTable.getColumnModel();
				// The header position is first mapped to a view column and then to the model
				// column, so sorting still picks the right database column if the user has dragged
				// columns into another order.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX()); // column in view
				int column = stockItemAdditionalCostTable.convertColumnIndexToModel(viewColumn); // actual table column

				/* On a single click, toggle or reset the sort */
				if (e.getClickCount() == 1 && column != -1) {
					try {
						// A re-sort calls find, which reloads the page and replaces the list of
						// modified rows, so unsaved edits would be lost; the user must confirm
						// that before the sort goes ahead.
						if (stockItemAdditionalCostModel.modified()) {
							int option = JOptionPane.showConfirmDialog(parentFrame,
									"Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE);
							if (option != JOptionPane.YES_OPTION) {
								return;
							}
						}
						// Clicking the current sort column flips the direction; clicking any other
						// column sorts it ascending. For example, two clicks on Total Cost give
						// asc, then desc.
						if (column == sortColumn) {
							/* revert direction of sort */
							if (sortDirection.equals("asc")) {
								sortDirection = "desc";
							} else {
								sortDirection = "asc";
							}
						} else {
							sortDirection = "asc";
						}
						sortColumn = column;
						find(); // execute a new query
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});

	}

	/**
	 * Builds the record-range label on the left and the back and forward buttons on the right;
	 * both buttons start disabled until find loads a page and decides whether another page exists.
	 */
	private JPanel setupNavigationPanel() {
		/* create navigation buttons and label */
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

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The model re-runs the whole query and skips to the earlier page, then fires
					// a structure change that makes the table rebuild its columns.
					stockItemAdditionalCostModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The rebuilt columns lose their widths, renderers and editors, so they are
					// reapplied after every page change.
					setColumnSizes();
					setColumnCells();
					stockItemAdditionalCostTable.addRowSelectionInterval(0, 0);
					// The first row of the page being 1 means this is the first page, so there is
					// nothing earlier to go back to.
					if (stockItemAdditionalCostModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					// The model sets this flag once the result set has no row after the current
					// page, so forward is disabled on the last page.
					if (stockItemAdditionalCostModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Loads the page after the current one by re-running the query and skipping
					// the rows already passed; the rest of this handler mirrors the back button.
					stockItemAdditionalCostModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					stockItemAdditionalCostTable.addRowSelectionInterval(0, 0);
					if (stockItemAdditionalCostModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (stockItemAdditionalCostModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		/* panel for the navigation record numbers label */
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		/* panel for the navigation buttons */
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		/* main panel containing both sub panels */
		JPanel navPanel = new JPanel();
		// Two equal grid cells keep the label and the buttons on opposite halves of the panel
		// width.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Preferred widths per model column, description widest; called again after every structure
	 * change because the rebuilt columns revert to default widths.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = stockItemAdditionalCostTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(200);
		column = stockItemAdditionalCostTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
		column = stockItemAdditionalCostTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
		column = stockItemAdditionalCostTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);
		column = stockItemAdditionalCostTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(80);

		// resize header
		JTableHeader header = stockItemAdditionalCostTable.getTableHeader();
		// A 32 pixel header leaves room for the two-line HTML headings such as Apply To / Entire
		// Rotation.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Installs renderers and Tab-aware editors on all five columns; like setColumnSizes it must be
	 * re-run whenever the table rebuilds its columns from the model.
	 */
	private void setColumnCells() {
		/* Set the tooltip and alignment on the header */
		TableCellRenderer headerRenderer = stockItemAdditionalCostTable.getTableHeader().getDefaultRenderer();
		// The tooltip and centring are only applied when the look and feel's header renderer is a
		// DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Stock Item Additional Costs");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		/* set description cell editor and renderer */
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		// Description cells are left aligned; the amount columns further down are right aligned
		// and the date is centred.
		stockItemAdditionalCostTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField description = new TextField();
		description.setFont(description.getFont().deriveFont(11f));
		CellEditor editor = new CellEditor(description);
		editor.setClickCountToStart(1);
		// Tab moves editing to the next column and Shift+Tab to the previous one on the same row,
		// wrapping around, so from Description Shift+Tab goes to Cost Per Bottle (4) and Tab to
		// Total Cost (1).
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// The key is consumed so the table's own Tab handling does not also move the
				// selection.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(stockItemAdditionalCostTable.getSelectedRow(), 4); // previous column
					} else {
						editCell(stockItemAdditionalCostTable.getSelectedRow(), 1); // next column
					}
					lastKeyEvent = null; // reset the last key event
				}
			}
		});
		stockItemAdditionalCostTable.getColumnModel().getColumn(0).setCellEditor(editor);

		/* total cost cell editor */
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total cost");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		stockItemAdditionalCostTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		AmountField totalCost = new AmountField();
		totalCost.setAmountFormat(Params.amountFormat);
		totalCost.setFont(totalCost.getFont().deriveFont(11f));
		editor = new CellEditor(totalCost);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(stockItemAdditionalCostTable.getSelectedRow(), 0); // previous column
					} else {
						editCell(stockItemAdditionalCostTable.getSelectedRow(), 2); // next column
					}
					lastKeyEvent = null; // reset the last key event
				}
			}
		});
		stockItemAdditionalCostTable.getColumnModel().getColumn(1).setCellEditor(editor);

		/* apply to entire rotation cell editor and renderer */
		CheckBoxRenderer cbRenderer = new CheckBoxRenderer();
		cbRenderer.setToolTipText("Apply to entire rotation");
		// Only a renderer is set here; because the model reports Boolean for this column, the
		// table's default Boolean editor, a check box, handles edits.
		stockItemAdditionalCostTable.getColumnModel().getColumn(2).setCellRenderer(cbRenderer);

		/* effective date cell editor */
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Effective date");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		stockItemAdditionalCostTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		// The date editor uses the same display format, delimiter and database format as the
		// model's date conversions, so text it produces can be parsed back in setValueAt.
		DateField effectiveDate = new DateField();
		effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		editor = new CellEditor(effectiveDate);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(stockItemAdditionalCostTable.getSelectedRow(), 2); // previous column
					} else {
						editCell(stockItemAdditionalCostTable.getSelectedRow(), 4); // next column
					}
					lastKeyEvent = null; // reset the last key event
				}
			}
		});
		// Tab from the effective date goes to Cost Per Bottle, and Tab from Cost Per Bottle wraps
		// back to Description.
		stockItemAdditionalCostTable.getColumnModel().getColumn(3).setCellEditor(editor);

		/* cost per bottle cell editor */
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Cost per bottle");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		stockItemAdditionalCostTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		AmountField costPerBottle = new AmountField();
		costPerBottle.setAmountFormat(Params.amountFormat);
		costPerBottle.setFont(costPerBottle.getFont().deriveFont(11f));
		editor = new CellEditor(costPerBottle);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(stockItemAdditionalCostTable.getSelectedRow(), 3); // previous column
					} else {
						editCell(stockItemAdditionalCostTable.getSelectedRow(), 0); // next column
					}
					lastKeyEvent = null; // reset the last key event
				}
			}
		});
		stockItemAdditionalCostTable.getColumnModel().getColumn(4).setCellEditor(editor);

	}

	/**
	 * Scrolls so that the given row's top edge sits at the top of the viewport, then repaints the
	 * application frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = stockItemAdditionalCostTableScrollPane.getViewport();
		Rectangle rect = stockItemAdditionalCostTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Selects the row and starts editing the given cell on a later turn of the event queue, after
	 * the current key or click event and any editor shutdown have finished, then gives focus to
	 * the editor's component.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				stockItemAdditionalCostTable.clearSelection();
				stockItemAdditionalCostTable.addRowSelectionInterval(row, row);
				stockItemAdditionalCostTable.editCellAt(row, column);
				stockItemAdditionalCostTable.requestFocus();
				((DefaultCellEditor) stockItemAdditionalCostTable.getCellEditor(row, column)).getComponent()
						.requestFocus();
			}
		});
	}

	/**
	 * Recomputes the sum from the model each time, so it follows loads, clears, deletes and cost
	 * edits.
	 */
	private void setTotalCostAmount() {
		totalCostAmount.setAmount(stockItemAdditionalCostModel.getTotalCostAmount());
	}

	/**
	 * Applies the configured amount format to the total field and enables delete according to
	 * Params; if that check throws, the error is shown and delete stays disabled.
	 */
	public void init() {
		totalCostAmount.setAmountFormat(Params.amountFormat);

		boolean deleteRecords = false;
		try {
			deleteRecords = Params.deleteRecordsEnabled();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		deleteButton.setEnabled(deleteRecords);
	}

	/**
	 * Empties the table and hides the paging controls without touching the database; stockItemID
	 * becomes 0 until the next find or save.
	 */
	public void clear() {
		stockItemID = 0;
		stockItemAdditionalCostModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Stores the stock item and the values that drive the derived columns before querying, since
	 * both the SQL and setValueAt read these fields.
	 */
	public void find(long stockItemID, LightDateField landedAtWarehouseDate, int totalBottlesLanded, int totalBottles) {
		this.stockItemID = stockItemID;
		this.landedAtWarehouseDate = landedAtWarehouseDate;
		this.totalBottlesLanded = totalBottlesLanded;
		this.totalBottles = totalBottles;

		find();
	}

	/**
	 * A query failure is reported in a dialog rather than thrown, and the table is still
	 * reconfigured and shown in whatever state the model was left in.
	 */
	private void find() {
		try {
			stockItemAdditionalCostModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows the paging controls are hidden; with rows the first one is selected and
		// back is disabled because a fresh query always starts on the first page.
		if (stockItemAdditionalCostModel.getRowCount() < 1) {
			stockItemAdditionalCostModel.clear();
			stockItemAdditionalCostModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		} else {
			stockItemAdditionalCostTable.addRowSelectionInterval(0, 0);
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!stockItemAdditionalCostModel.getEndOfRecords());
		}
	}

	/**
	 * Commits any open cell edit first so its value reaches the model before the rows shift.
	 */
	public void add() throws Exception {
		if (stockItemAdditionalCostTable.isEditing()) {
			((DefaultCellEditor) stockItemAdditionalCostTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;

		/* insert below selected row */
		if (stockItemAdditionalCostTable.getSelectedRowCount() > 0) {
			// The new row goes directly below the selected one; with nothing selected it is
			// inserted at index 0. For example, with row 2 selected the blank row becomes row 3.
			rowId = ((Integer) stockItemAdditionalCostTable.getSelectedRow()).intValue();
			rowId++;
		}

		stockItemAdditionalCostModel.addRow(rowId);
		// addRow fires a structure change, so widths and cell editors are reapplied before the new
		// row is selected, scrolled to and opened for editing on its description.
		setColumnSizes();
		setColumnCells();
		stockItemAdditionalCostTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		/* activate editing on the 1st cell in the new row */
		editCell(rowId, 0);
	}

	/**
	 * Sets the key first so new rows are inserted under, and existing rows matched by, the stock
	 * item ID given here.
	 */
	public void save(long stockItemID) throws Exception {
		this.stockItemID = stockItemID;
		save();
	}

	private void save() throws Exception {
		// Stopping the active editor pushes its text through setValueAt, so the cell being typed
		// is validated and saved with the rest.
		if (stockItemAdditionalCostTable.isEditing()) {
			((DefaultCellEditor) stockItemAdditionalCostTable.getCellEditor()).stopCellEditing();
		}

		try {
			// Errors are passed to the caller unchanged; widths and editors are only reapplied
			// when the save succeeds.
			stockItemAdditionalCostModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Asks for confirmation, deletes every selected row through the model, then commits once for
	 * the whole selection.
	 */
	public void delete() throws Exception {
		if (stockItemAdditionalCostTable.isEditing()) {
			((DefaultCellEditor) stockItemAdditionalCostTable.getCellEditor()).stopCellEditing();
		}

		/* confirm deletion */
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}

		int rowId = 0;
		if (stockItemAdditionalCostTable.getSelectedRowCount() > 0) {
			rowId = ((Integer) stockItemAdditionalCostTable.getSelectedRow()).intValue();
			int[] selectRows = stockItemAdditionalCostTable.getSelectedRows();
			// Rows are removed from the highest selected index down, so removing one row never
			// shifts the index of a selected row still waiting to be deleted. For example, a
			// selection of rows 2 and 5 deletes 5 first, then 2.
			for (int i = stockItemAdditionalCostTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					stockItemAdditionalCostModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}

				// After each removal the selection moves to the row just above the deleted one, or
				// stays on row 0, so the table keeps a selected row while any remain.
				if (stockItemAdditionalCostModel.getRowCount() > 0) {
					stockItemAdditionalCostTable.clearSelection();
					if (rowId == 0) {
						stockItemAdditionalCostTable.addRowSelectionInterval(0, 0);
					} else {
						stockItemAdditionalCostTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}

			/* commit the transaction to the database */
			try {
				// deleteRow issues the DELETE statements without committing; this commit makes
				// them permanent, and if it fails a rollback is attempted and the error is shown
				// in a dialog instead of being thrown.
				Params.db.commit();
			} catch (Exception ce) {
				try {
					Params.db.rollback();
				} catch (java.sql.SQLException e) {
				}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// Reached only when the user confirmed but no row is selected; the add and delete
			// button handlers show this message in a dialog.
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * True when at least one row has been added or edited since the last load or save.
	 */
	public boolean modified() {
		return stockItemAdditionalCostModel.modified();
	}

	public int getRowCount() {
		return stockItemAdditionalCostModel.getRowCount();
	}

	/* Model class to hold all data/methods for the table results */
	class StockItemAdditionalCostModel extends AbstractTableModel {
		/*
		 * the column names list must reflect the column order of the SELECT
		 * list
		 */
		String query;
		/**
		 * Row count for the same stock item, used only for the total shown after "of" in the
		 * navigation label.
		 */
		String countQuery;
		ResultSet resultSet;
		/**
		 * Heading order must match the model column indices used everywhere else: 0 description, 1
		 * total cost, 2 rotation flag, 3 effective date, 4 cost per bottle.
		 */
		String[] columnNames = { //
				"<html><div align=center><small>Description</small></div></html>", //
				"<html><div align=center><small>Total Cost</small></div></html>", //
				"<html><div align=center><small>Apply To<br>Entire Rotation</small></div></html>", //
				"<html><div align=center><small>Effective Date</small></div></html>", //
				"<html><div align=center><small>Cost Per<br>Bottle</small></div></html>" };

		/**
		 * One Vector per table row holding five cells: the description, the formatted total cost,
		 * a Boolean rotation flag, the formatted effective date and the formatted cost per bottle.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Parallel to rows, each holding a single ID; an ID of null marks a row added in the table
		 * but not yet inserted.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Indices into rows of every row that save must write; addRow and deleteRow shift these
		 * indices so they keep pointing at the same rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		/**
		 * Set once the result set has no row after the current page, which disables forward
		 * navigation and makes nextRecordSet return without querying.
		 */
		boolean endOfRecords = false;
		/**
		 * 1-based position of the first row on the current page, set while skipping earlier rows;
		 * 1 means the first page.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Running count of result rows read up to the end of the current page, e.g. 620 after a
		 * full first page of 500 and a second page of 120.
		 */
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size: at most this many rows are loaded into the table per query.
		 */
		int numRecordSetRows = 500;

		public StockItemAdditionalCostModel() {
		}

		/**
		 * Rebuilds both queries for the current stock item and sort, refreshes the total count,
		 * resets paging to the start and loads the first page.
		 */
		public void executeQuery() throws Exception {
			// The SELECT column order (ID first, then the five table columns) is what
			// loadRecordSet reads by position.
			query = " select ID, "
					+ "       Description, "
					+ "       TotalCost, "
					+ "       ApplyToEntireRotation, "
					+ "       EffectiveDate, "
					+ "       CostPerBottle"
					+ " from   tblStockItemAdditionalCost"
					+ " where\t StockItemID = " + stockItemID;
			countQuery = " select count(*) from   tblStockItemAdditionalCost where  StockItemID = " + stockItemID;

			// Each model column index maps to its database column; for example sortColumn 3 with
			// "desc" appends order by EffectiveDate desc.
			if (sortColumn == 0) {
				query += " order by Description " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by TotalCost " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by ApplyToEntireRotation " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by EffectiveDate " + sortDirection;
			}
			if (sortColumn == 4) {
				query += " order by CostPerBottle " + sortDirection;
			}

			/* execute the count query */
			try {
				// A failing count is only shown in a dialog; the page query still runs, and the
				// label keeps the previous total.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting these before nextRecordSet makes it start from the first row rather than
			// skipping past a previously loaded page.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			/* execute the query */
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

		}

		/* get total number of records */
		public void getNumRecords() throws Exception {
			try {
				// Uses the shared statement from Params; the result set is closed right after
				// reading the single count value.
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Re-runs the full query and skips the rows already read, then loads up to one page; rows,
		 * keys and modified indices are replaced, so unsaved edits on the old page are dropped.
		 */
		public void nextRecordSet() throws Exception {
			// check if at the end of record set
			if (endOfRecords) {
				// Once the last page is loaded, asking for the next page leaves everything
				// unchanged.
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Get the next set of records from the database
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// set cursor
			if (lastRecordSetRow > 0) {
				// Advances past lastRecordSetRow rows, leaving firstRecordSetRow one beyond them.
				// For example, after a first page of 500, it steps 500 times and the new page
				// starts at row 501.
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
			// Each page uses a fresh result set from the shared statement, so it is closed once
			// the page has been copied into rows and keys.
			resultSet.close();
		}

		/**
		 * Goes back one page by re-running the query and skipping fewer rows than before; like
		 * nextRecordSet it replaces the loaded rows and drops unsaved edits.
		 */
		public void previousRecordSet() throws Exception {
			// check if at the start of record set
			if (firstRecordSetRow == 1) {
				return;
			}

			// The loaded rows are replaced only after the first-page check, so pressing back on
			// the first page keeps the current rows and edits.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Get the records from the database
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Backing up skips the current page and one full page before it. For example, on page
			// two with lastRecordSetRow 620 and 120 current rows, it skips 620 - (120 + 500) = 0
			// rows, so loading resumes at row 1.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;

				// set cursor
				firstRecordSetRow = 1;
				// firstRecordSetRow ends one past the number of rows skipped, so it again holds
				// the 1-based start of the page about to load.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// move last record set row marker back
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Copies up to one page from the open result set into rows and keys, formatting amounts
		 * and dates into display text, then refreshes the label and total.
		 */
		private void loadRecordSet() throws Exception {
			// load data into table
			LightDateField effectiveDate = new LightDateField();
			// One reusable date field and two amount fields convert every row's database values
			// into the configured display formats.
			effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField totalCost = new LightAmountField();
			LightAmountField costPerBottle = new LightAmountField();
			totalCost.setAmountFormat(Params.amountFormat);
			costPerBottle.setAmountFormat(Params.amountFormat);
			// Counts only this page's rows; previousRecordSet uses it to know how far back to
			// move.
			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; row++) {
				// When the result set runs out before the page is full, this is the last page and
				// the loop stops early.
				if (resultSet.next()) {
					int ID = resultSet.getInt(1);
					String description = resultSet.getString(2);
					totalCost.setAmount(resultSet.getFloat(3));
					String applyToEntireRotationStr = resultSet.getString(4);
					effectiveDate.setDate(resultSet.getDate(5));
					costPerBottle.setAmount(resultSet.getFloat(6));

					// A null description is kept as null; save later rejects such a row if it is
					// edited.
					if (description != null) {
						description = description.trim();
					}
					boolean applyToEntireRotation = false;
					// Only the exact text "T" means the cost applies to the entire rotation; null
					// or any other value loads as false, matching the 'T' and 'F' literals that
					// save writes.
					if (applyToEntireRotationStr != null && applyToEntireRotationStr.equals("T")) {
						applyToEntireRotation = true;
					}

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(description);
					newRow.addElement(totalCost.getText());
					newRow.addElement(new Boolean(applyToEntireRotation));
					newRow.addElement(effectiveDate.getText());
					newRow.addElement(costPerBottle.getText());

					rows.addElement(newRow);

					// add key
					Vector<Object> newKey = new Vector<Object>();
					// The key sits at the same index as its row, so getKeyValueAt(row, 0) gives
					// the database ID of the displayed row.
					newKey.addElement(new Integer(ID));
					keys.addElement(newKey);

					numCurrentSetRows += 1;

					// Grows across pages, because nextRecordSet starts it at the number of rows
					// skipped.
					lastRecordSetRow += 1;
				} else {
					endOfRecords = true;
					break;
				}
			} // until record set finished
			// After a full page, one extra row is read to find out whether a later page exists; if
			// there is none, forward navigation is disabled.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event makes the table treat this as a structure change and rebuild its
				// columns, which is why callers reapply sizes and cell editors afterwards.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// Shows the first and last row positions of this page and, after "of", the count from
			// the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow()
					+ " [of " + getNumRecordSetRows() + "]");
			setTotalCostAmount();
		}

		/**
		 * Empties the in-memory rows without touching paging counters or the database, then
		 * notifies the table and zeroes the total.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
			setTotalCostAmount();
		}

		/**
		 * Inserts a blank unsaved row at rowId and marks it modified, shifting the recorded
		 * indices of modified rows at or below it.
		 */
		public void addRow(int rowId) throws Exception {
			// ensure the modifiedRows is updated
			for (int i = 0; i < modifiedRows.size(); i++) {
				// Indices at or after the insertion point move down one. For example, modified
				// rows [3] with an insert at 2 become [4], then 2 is added, giving [4, 2].
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			// Add an empty row to the keys list and insert 
			// the row at the relevant place in rows list
			Vector<Object> newRow = new Vector<Object>();
			// Description, total cost, date and cost per bottle start as null; the rotation flag
			// starts false so the Boolean renderer and the casts in setValueAt and save have a
			// value.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			// A null ID marks the row as not yet in the database, which checkDBRow reports as
			// false so save inserts it.
			keys.insertElementAt(newKey, rowId);

			// add newly added to modified array, if not already added
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}

			try {
				// A structure change as in loadRecordSet, so the caller reapplies column sizes and
				// editors.
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Deletes the row from the database when it exists there, then removes it from memory and
		 * shifts the modified-row indices after it up by one.
		 */
		public void deleteRow(int rowId) throws Exception {
			// if the row is in the database, delete it from the database
			try {
				// Rows never inserted, with a null key or an ID not found for this stock item, are
				// only removed from memory.
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					String delete = " delete from tblStockItemAdditionalCost"
							+ " where  StockItemID = " + stockItemID
							+ " and    ID = " + ID;
					Params.db_statement.executeUpdate(delete);
					// Keeps the paging counters and total record count in step with the removed
					// database row.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}

			// update modifiedRows array
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// A deleted row needs no saving, so its own index is dropped before later indices
				// are shifted.
				modifiedRows.remove(new Integer(rowId));
			}
			// Indices after the deleted row move up one. For example, modified rows [1, 4] with
			// row 2 deleted become [1, 3].
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// A rows-deleted event keeps the existing columns, so unlike the structure-change
			// paths no column setup is needed afterwards.
			fireTableRowsDeleted(rowId, rowId);
			setTotalCostAmount();
		}

		/**
		 * Validates and writes every modified row, inserting rows without a database record and
		 * updating the others; the modified list is only emptied after every row has been written.
		 */
		public void save() throws Exception {
			String saveStatement;
			LightDateField effectiveDate = new LightDateField();
			effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField totalCost = new LightAmountField();
			LightAmountField costPerBottle = new LightAmountField();
			totalCost.setAmountFormat(Params.amountFormat);
			costPerBottle.setAmountFormat(Params.amountFormat);

			// Rows are written in modified-list order; a validation or database error stops the
			// loop, and rows written before it stay written.
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();

				/* check Description */
				if (((String) getValueAt(rowId, 0)) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					// An empty or null description stops the whole save with this message.
					throw new Exception("Please enter a description");
				}

				/* check TotalCost */
				if (((String) getValueAt(rowId, 1)) == null || ((String) getValueAt(rowId, 1)).equals("")) {
					throw new Exception("Please enter a total cost");
				}

				// Display strings are parsed back into amounts and a date; parse failures are
				// ignored here.
				String description = (String) getValueAt(rowId, 0);
				try {
					totalCost.setAmount((String) getValueAt(rowId, 1));
				} catch (Exception e) {
				}
				// The Boolean becomes the 'T' or 'F' literal that loadRecordSet reads back.
				boolean applyToEntireRotationValue = ((Boolean) getValueAt(rowId, 2)).booleanValue();
				try {
					effectiveDate.setDate((String) getValueAt(rowId, 3));
				} catch (Exception e) {
				}
				try {
					costPerBottle.setAmount((String) getValueAt(rowId, 4));
				} catch (Exception e) {
				}

				/* create the output strings */
				String applyToEntireRotation = "'F'";
				if (applyToEntireRotationValue)
					applyToEntireRotation = "'T'";

				/* determine whether updating existing or adding new */
				int ID = 0;
				try {
					// A row counts as new when it has no key or its ID is not found for this stock
					// item; otherwise it is updated by that ID.
					if (!checkDBRow(rowId)) {
						/* adding a new record to the database */
						/* get the ID */
						try {
							// The new ID is the next after the current maximum for this stock item
							// and is stored in the key list, so a later save of the same row
							// updates it instead of inserting again.
							ID = getID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}

						// Only the description is bound as a parameter (the ?); the numeric
						// values, the flag literal and the database-format date are written into
						// the SQL text.
						saveStatement = " insert into tblStockItemAdditionalCost"
								+ "   (StockItemID,"
								+ "    ID,"
								+ "    Description,"
								+ "    TotalCost,"
								+ "    ApplyToEntireRotation,"
								+ "    EffectiveDate,"
								+ "    CostPerBottle)"
								+ " values ("
								+ stockItemID + ","
								+ ID + ","
								+ "?,"
								+ totalCost.getAmount() + ","
								+ applyToEntireRotation + ","
								+ effectiveDate.getDBDate() + ","
								+ costPerBottle.getAmount() + ")";
						try {
							executeDescriptionUpdate(saveStatement, description);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
									+ ex.getErrorCode());
						}

					} else {
						/* updating existing record */
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						// The update sets all five columns from the row, binding the description
						// and matching on both the stock item and the row's ID.
						saveStatement = " update tblStockItemAdditionalCost set"
								+ "\t Description = ?,"
								+ "        TotalCost = " + totalCost.getAmount() + ","
								+ "        ApplyToEntireRotation = " + applyToEntireRotation + ","
								+ "        EffectiveDate = " + effectiveDate.getDBDate() + ","
								+ "        CostPerBottle = " + costPerBottle.getAmount()
								+ " where\t StockItemID = " + stockItemID
								+ " and    ID = " + ID;
						try {
							executeDescriptionUpdate(saveStatement, description);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
									+ ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			} // for

			// removed all the modifiedRows & do not need to commit here
			modifiedRows = new Vector<Integer>();

		}

		/**
		 * Prepares the statement on the shared statement's connection, binds the description to
		 * the single placeholder and runs it; the prepared statement is closed even if execution
		 * throws.
		 */
		private void executeDescriptionUpdate(String statement, String description) throws SQLException {
			PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(statement);
			try {
				ps.setString(1, description);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}

		/**
		 * Reports whether the row's ID exists in the database for this stock item; a null key
		 * short-circuits to false without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			/* check if the row exists in the database */
			boolean DBrecord = false;

			// A null key belongs to a row added by addRow and not yet saved.
			if (getKeyValueAt(rowId, 0) != null) {
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				try {
					String query = " select 0 from   tblStockItemAdditionalCost"
							+ " where  StockItemID = " + stockItemID
							+ " and    ID = " + ID;
					// Selecting the constant 0 only tests for existence; any returned row means
					// the record exists.
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(
							ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		/**
		 * Returns one more than the highest ID stored for this stock item, so IDs are numbered
		 * separately for each stock item.
		 */
		public int getID() throws Exception {
			int ID = 0;
			// With no rows for the stock item MAX yields SQL NULL, which getInt reads as 0, so the
			// first ID is 1.
			String query = " select MAX(ID) from   tblStockItemAdditionalCost"
					+ " where  StockItemID = " + stockItemID;

			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
					ID = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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
		 * Returns the total from the count query, not the page size, and feeds the figure after
		 * "of" in the navigation label.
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

		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			// Reporting Boolean for the rotation column makes the table edit it with a check box
			// and pass a Boolean to setValueAt.
			if (column == 2)
				return Boolean.class;
			if (column == 3)
				return String.class;
			if (column == 4)
				return String.class;

			return Object.class;
		}

		/**
		 * Description, total cost and the rotation flag are editable; effective date and cost per
		 * bottle are derived and only change through setValueAt.
		 */
		public boolean isCellEditable(int row, int column) {
			if (column != 3 && column != 4) {
				return true;
			}
			return false;
		}

		/**
		 * Both indices are used without bounds checks, so they must be within the loaded rows and
		 * the five columns.
		 */
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Marks the row modified, normalises amount and date text to the configured formats,
		 * stores the value, and after a total cost or rotation change derives the effective date
		 * and cost per bottle.
		 */
		public void setValueAt(Object value, int row, int column) {
			// Add records to the modified records list
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				// The row is recorded as modified before validation, so it stays marked even if
				// the value is rejected below.
				modifiedRows.addElement(new Integer(row));
			}

			/* total cost and cost per bottle - masked amount field */
			if (column == 1 || column == 4) {
				// Amounts are parsed and re-rendered, so whatever the user typed is stored in the
				// same display format as loaded amounts; on a parse error the editor reopens and
				// the old value stays.
				LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(Params.amountFormat);
				try {
					amnt.setAmount((String) value);
					value = amnt.getText();
				} catch (Exception ex) {
					editCell(row, column);
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			// Dates are parsed and re-rendered in the display format; an invalid date leaves the
			// cell unchanged and reopens its editor after the message.
			if (column == 3) {
				/* effective date - masked date field */
				LightDateField date = new LightDateField();
				date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				try {
					date.setDate((String) value);
					value = date.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}

			/* update value */
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// The cell is updated on its own, so the table keeps its columns and no column setup
			// is needed.
			fireTableCellUpdated(row, column);

			/* Update effective date and total cost per bottle */
			if (column == 1 || column == 2) {

				/* populate effective date and cost per bottle */
				LightDateField effectiveDate = new LightDateField();
				// Fresh formatters compute the two derived columns from the row's stored total
				// cost and rotation flag.
				effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				LightAmountField totalCost = new LightAmountField();
				LightAmountField costPerBottle = new LightAmountField();
				totalCost.setAmountFormat(Params.amountFormat);
				costPerBottle.setAmountFormat(Params.amountFormat);
				try {
					totalCost.setAmount((String) getValueAt(row, 1));
				} catch (Exception e) {
				}
				// The flag is read from the row rather than from value, so the derivation also
				// runs correctly when the total cost changed.
				boolean applyToEntireRotation = ((Boolean) getValueAt(row, 2)).booleanValue();
				if (applyToEntireRotation) {
					// A whole-rotation cost takes effect from the landed date and is spread over
					// the landed bottles.
					effectiveDate.setDate(landedAtWarehouseDate.getDate());
					// The int count is cast to float. A zero count gives a cost per bottle of
					// zero.
					costPerBottle.setAmount(totalBottlesLanded == 0 ? 0f
							: totalCost.getAmount() / (float) totalBottlesLanded);
				} else {
					try {
						// Otherwise the cost takes effect from today and is spread over the total
						// bottles. For example, 120.00 over 60 bottles gives 2.00.
						effectiveDate.setDate(Params.getCurrentDate());
					} catch (Exception e) {
					}
					costPerBottle.setAmount(totalBottles == 0 ? 0f : totalCost.getAmount() / (float) totalBottles);
				}

				// These recursive calls pass through the amount and date formatting above; columns
				// 3 and 4 never trigger this block, so the recursion stops after one level.
				setValueAt(effectiveDate.getText(), row, 3);
				setValueAt(costPerBottle.getText(), row, 4);

				/* update total cost amount */
				setTotalCostAmount();
			}

		}

		/**
		 * Only save writes keys, storing the newly assigned ID of an inserted row.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

		/* get total cost */
		public float getTotalCostAmount() {
			// Sums the Total Cost column by parsing each row's display string back into a number,
			// covering only the rows of the loaded page.
			float totalCostAmount = 0;
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(Params.amountFormat);
			for (int i = 0; i < rows.size(); i++) {
				try {
					// Blank or unparsable costs are skipped by the empty catch; the addition below
					// still runs for that row.
					totalCost.setAmount((String) getValueAt(i, 1));
				} catch (Exception e) {
				}
				totalCostAmount += totalCost.getAmount();
			}

			// The sum is over every loaded row; for example, two rows showing 10.00 and 5.50 give
			// 15.5.
			return totalCostAmount;
		}

	} // class StockItemAdditionalCostModel
} // class StockItemAdditionalCosts
