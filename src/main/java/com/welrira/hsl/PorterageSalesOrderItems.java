/*
 * Shows and edits the line items of one porterage sales order in a JTable backed by the inner
 * PorterageSalesOrderItemModel. Items load 500 at a time, and back and forward buttons page
 * through them. Order-level facts such as currency, free-of-charge flag, order date and warehouse
 * are read from the parent object by reflection, and order totals are pushed back to it the same
 * way, so the parent must expose those public methods by name. Adding a product fills a new row
 * from price-list and discount lookups, and editing quantity, price or duty cells makes the model
 * recompute row totals and order totals. save writes modified rows as inserts or updates and moves
 * porterage stock by the change in quantity; delete removes selected rows, returns their stock and
 * commits. Sorting, paging and saving share the sortColumn, sortDirection, salesOrderID,
 * customerID and addDutyToOrder fields.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.util.Calendar;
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class PorterageSalesOrderItems extends JPanel
{
	/**
	 * Owner object reached only through reflection: each getX, setX, actionSave or save wrapper
	 * below looks up a public method by name on its runtime class and invokes it, so a missing or
	 * renamed method surfaces as NoSuchMethodException at the call.
	 */
	private Object parent;
	/**
	 * Static, so it is shared by every instance and overwritten by each constructor call; the
	 * static checkStockLevel uses it as the owner of its warning dialog.
	 */
	private static JFrame parentFrame;

	/**
	 * Order whose items are shown; every item query, insert, update and ItemID lookup in the model
	 * filters on PorterageSalesOrderID equal to this value, which is why find(long) and save(long)
	 * set it before doing anything else. clear() resets it to 0.
	 */
	private long salesOrderID;
	private long porterageCustomerID;
	/**
	 * Customer used for the customer price list and the customer or customer-group sales discount
	 * lookups; set by setCustomer and 0 until then.
	 */
	private long customerID;
	/**
	 * When true, product case duty is added to unit cost and unit price, the duty element columns
	 * carry duty, and save requires the duty cells; when false the duty element per case and per
	 * bottle is 0.
	 */
	private boolean addDutyToOrder = false;

	/**
	 * The table and scroll pane are built from this model at field initialisation, so the model
	 * already exists when the constructor calls resultsTable to set up the columns.
	 */
	private PorterageSalesOrderItemModel porterageSalesOrderItemModel = new PorterageSalesOrderItemModel();
	private JTable porterageSalesOrderItemTable = new JTable(porterageSalesOrderItemModel);
	private JScrollPane porterageSalesOrderItemTableScrollPane = new JScrollPane(porterageSalesOrderItemTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index used to choose the order by clause in executeQuery; 0 sorts by product
	 * code.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc", appended as written to the order by clause.
	 */
	private String sortDirection = "asc";

	/**
	 * Guard for setValueAt: set true while the model writes computed cells back through
	 * setValueAt, so those writes store their value and return without starting another
	 * recalculation.
	 */
	private boolean refresh = false;

	/**
	 * Lowest selected row index, kept current by the selection listener; -1 when nothing is
	 * selected.
	 */
	private int selectedRow;

	/**
	 * Last key press seen by any cell editor's key listener; set to null again after a Tab has
	 * been handled.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Stock picker window; add() closes an open one before creating the next, so at most one is
	 * held here.
	 */
	private ChoosePorterageStockItem chooseStockItem;

	/**
	 * Model column indexes; they must match the order of columnNames and the order in which
	 * loadRecordSet and addRow fill each row Vector.
	 */
	private static final int productCodeColumn = 0;
	private static final int productDescriptionColumn = 1;
	private static final int casesOrderedColumn = 2;
	private static final int bottlesOrderedColumn = 3;
	private static final int casePriceColumn = 4;
	private static final int caseProductDutyColumn = 5;
	private static final int caseDutyColumn = 6;
	private static final int totalPriceColumn = 7;
	private static final int totalProductDutyColumn  = 8;
	private static final int totalDutyColumn  = 9;
	private static final int totalNetOfDutyColumn  = 10;
	private static final int casesRemainingColumn = 11;
	private static final int unitTransferPriceColumn = 12;

	/**
	 * Shared format used by every LightAmountField and AmountField in this class; the currency
	 * symbol is refreshed from the parent before most uses, so changing it changes the text of all
	 * amounts formatted afterwards.
	 */
	private AmountFieldFormat amountFormat = new AmountFieldFormat(
		"###,##0.00", '.', ',', '-', true, "", false, false);

	/**
	 * Builds the table and the paging bar but runs no query, so the grid stays empty until find or
	 * selectProduct is called.
	 */
	PorterageSalesOrderItems(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		// Table setup comes before the paging panel is added; both go into a BorderLayout with a
		// 5-pixel vertical gap.
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0,5));

		add(porterageSalesOrderItemTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
	}

	/**
	 * Sets the viewport size, column widths, renderers and editors, doubles the row height for
	 * two-line descriptions, and installs header-click sorting and selection tracking.
	 */
	private void resultsTable()
	{
		porterageSalesOrderItemTable.setPreferredScrollableViewportSize(new Dimension(830, 200));
		setColumnSizes();
		setColumnCells();
		porterageSalesOrderItemTable.setShowHorizontalLines(false);
		porterageSalesOrderItemTable.setRowHeight(porterageSalesOrderItemTable.getRowHeight()*2);

		JTableHeader th = porterageSalesOrderItemTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = porterageSalesOrderItemTable.getColumnModel();
				// getColumnIndexAtX gives a view index; converting it to the model index keeps
				// sorting correct after the user drags columns into a new order. A click past the
				// last column gives -1 and is ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = porterageSalesOrderItemTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1)
				{
					try
					{
						// Sorting re-runs the query and replaces the loaded rows and modifiedRows,
						// so pending edits would be lost; the user may save first (Yes), continue
						// without saving (No), or abandon the sort (Cancel or closing the dialog).
						if (modified())
						{
							int option = JOptionPane.showConfirmDialog(parentFrame,
								"Do you want to save the changes made",
								"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

							if (option == JOptionPane.YES_OPTION)
							{
								actionSave();
							}
							else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							{
								return;
							}
						}

						// Clicking the current sort column flips the direction; clicking a
						// different column starts ascending. Example: two clicks on the cases
						// column give asc, then desc.
						if (column == sortColumn)
						{
							if (sortDirection.equals("asc"))
							{
								sortDirection = "desc";
							}
							else
							{
								sortDirection = "asc";
							}
						}
						else
						{
							sortDirection = "asc";
						}

						sortColumn = column;
					  // Reloads page one with the new sort; find shows its own errors, and the
					  // catch here covers failures from the save prompt and actionSave.
					  find();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame,
							ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		porterageSalesOrderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// getMinSelectionIndex returns -1 when the selection becomes empty.
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
	}

	/**
	 * Builds the paging bar: a left-aligned record label and right-aligned back and forward
	 * buttons in a two-cell grid. Both buttons start disabled and are enabled by find once a page
	 * is loaded.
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
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Wait cursor while the model re-runs the whole query and skips forward to the
					// earlier page.
					porterageSalesOrderItemModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// The model signals changes with fireTableChanged(null), which makes JTable
					// rebuild its columns from the model, so widths, renderers and editors have to
					// be applied again after each page load.
					setColumnSizes();
					setColumnCells();
					porterageSalesOrderItemTable.addRowSelectionInterval(0, 0);
		      porterageSalesOrderItemTable.requestFocus();

					// firstRecordSetRow is 1 only on the first page, so back is disabled there;
					// forward is disabled once the model has reached the last row.
					if (porterageSalesOrderItemModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if (porterageSalesOrderItemModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch (Exception e)
				{
		      JOptionPane.showMessageDialog(parentFrame,
						e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
					// Moves to the next 500 rows; the button state below is worked out the same
					// way as for the back button.
					porterageSalesOrderItemModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					porterageSalesOrderItemTable.addRowSelectionInterval(0, 0);
		      porterageSalesOrderItemTable.requestFocus();

					if (porterageSalesOrderItemModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if (porterageSalesOrderItemModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch (Exception e)
				{
		      JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Sets preferred widths for the thirteen columns and a 32-pixel header for the two-line HTML
	 * titles. getColumn takes a view index; after the model rebuilds the columns, view order
	 * equals model order, so the model constants pick the intended columns.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(productCodeColumn);
		column.setPreferredWidth(70);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(productDescriptionColumn);
		column.setPreferredWidth(190);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(casesOrderedColumn);
		column.setPreferredWidth(50);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(bottlesOrderedColumn);
		column.setPreferredWidth(50);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(casePriceColumn);
		column.setPreferredWidth(60);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(caseProductDutyColumn);
		column.setPreferredWidth(50);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(caseDutyColumn);
		column.setPreferredWidth(50);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(totalPriceColumn);
		column.setPreferredWidth(70);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(totalProductDutyColumn);
		column.setPreferredWidth(70);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(totalDutyColumn);
		column.setPreferredWidth(70);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(totalNetOfDutyColumn);
		column.setPreferredWidth(70);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(casesRemainingColumn);
		column.setPreferredWidth(60);
		column = porterageSalesOrderItemTable.getColumnModel().getColumn(unitTransferPriceColumn);
		column.setPreferredWidth(60);

		JTableHeader header = porterageSalesOrderItemTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Attaches renderers, tooltips and editors to each column. Each editable numeric or amount
	 * column gets a CellEditor whose Tab handler moves editing along the same row: cases, bottles,
	 * case price, duty element, total price, total duty element, unit transfer price and back to
	 * cases. Shift+Tab goes the other way.
	 */
	private void setColumnCells()
	{
		try
		{
			// If the parent has no usable getCurrencySymbol, the format keeps its previous symbol.
			amountFormat.setCurrencySymbol(getCurrencySymbol());
		}
		catch (Exception e)
		{
		}

		TableCellRenderer headerRenderer = porterageSalesOrderItemTable.getTableHeader().getDefaultRenderer();
		// The header tooltip and centring are applied only when the look and feel's header
		// renderer is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Porterage Sales Order Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		porterageSalesOrderItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Product name");
		porterageSalesOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);
		// Description cells use a multi-line renderer so long product names wrap within the
		// double-height rows.
		MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(parentFrame, "Product Name", false, false);
		porterageSalesOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellEditor(multiLineEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of cases ordered");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(casesOrderedColumn).setCellRenderer(renderer);
		NumberField casesOrdered = new NumberField();
		CellEditor editor = new CellEditor(casesOrdered);
		// A single click starts editing, instead of the double click a JTable editor needs by
		// default.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				// Consuming the Tab stops the table's own Tab handling, so the only focus move is
				// the one editCell makes.
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// lastKeyEvent is the same event as ke here; Shift+Tab from cases goes back to
					// the unit transfer price column.
					if (lastKeyEvent.isShiftDown())
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), unitTransferPriceColumn);
					}
					else
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), bottlesOrderedColumn);
					}
					lastKeyEvent = null;
				}
			}
		});
		porterageSalesOrderItemTable.getColumnModel().getColumn(casesOrderedColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of bottles ordered");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(bottlesOrderedColumn).setCellRenderer(renderer);
		NumberField bottlesOrdered = new NumberField();
		editor = new CellEditor(bottlesOrdered);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), casesOrderedColumn);
					}
					else
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), casePriceColumn);
					}
					lastKeyEvent = null;
				}
			}
		});
		porterageSalesOrderItemTable.getColumnModel().getColumn(bottlesOrderedColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		try
		{
			// The case price column shows cost on free-of-charge orders; if the flag cannot be
			// read, the sale-price wording is used.
			if (getFreeOfCharge())
			{
				renderer.setToolTipText("Case cost");
			}
			else
			{
				renderer.setToolTipText("Case sale price");
			}
		}
		catch (Exception ex)
		{
			renderer.setToolTipText("Case sale price");
		}
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(casePriceColumn).setCellRenderer(renderer);
		// Case price edits go through AmountField with the shared format, so the text the model
		// receives is already in display form.
		AmountField salePrice = new AmountField();
		salePrice.setAmountFormat(amountFormat);
		editor = new CellEditor(salePrice);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), bottlesOrderedColumn);
					}
					else
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), caseDutyColumn);
					}
					lastKeyEvent = null;
				}
			}
		});
		porterageSalesOrderItemTable.getColumnModel().getColumn(casePriceColumn).setCellEditor(editor);

		// Product case duty has a renderer but no editor; the model treats this column as
		// read-only.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product case duty");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(caseProductDutyColumn).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Case duty element");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(caseDutyColumn).setCellRenderer(renderer);
		AmountField duty = new AmountField();
		duty.setAmountFormat(amountFormat);
		editor = new CellEditor(duty);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), casePriceColumn);
					}
					else
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), totalPriceColumn);
					}
					lastKeyEvent = null;
				}
			}
		});
		porterageSalesOrderItemTable.getColumnModel().getColumn(caseDutyColumn).setCellEditor(editor);

		// The total column follows the same cost-or-price wording as the case price column.
		renderer = new MyDefaultCellRenderer();
		try
		{
			if (getFreeOfCharge())
			{
				renderer.setToolTipText("Total cost");
			}
			else
			{
				renderer.setToolTipText("Total price");
			}
		}
		catch (Exception ex)
		{
			renderer.setToolTipText("Total price");
		}
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(totalPriceColumn).setCellRenderer(renderer);
		AmountField totalPrice = new AmountField();
		totalPrice.setAmountFormat(amountFormat);
		editor = new CellEditor(totalPrice);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), caseDutyColumn);
					}
					else
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), totalDutyColumn);
					}
					lastKeyEvent = null;
				}
			}
		});
		porterageSalesOrderItemTable.getColumnModel().getColumn(totalPriceColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total product duty");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(totalProductDutyColumn).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Duty element");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(totalDutyColumn).setCellRenderer(renderer);
		AmountField totalDuty = new AmountField();
		totalDuty.setAmountFormat(amountFormat);
		editor = new CellEditor(totalDuty);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), totalPriceColumn);
					}
					else
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), unitTransferPriceColumn);
					}
					lastKeyEvent = null;
				}
			}
		});
		porterageSalesOrderItemTable.getColumnModel().getColumn(totalDutyColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total net of duty amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(totalNetOfDutyColumn).setCellRenderer(renderer);

		// Cases remaining uses its own renderer, which draws the value in gray.
		CasesRemainingTableCellRenderer casesRemainingRenderer = new CasesRemainingTableCellRenderer();
		casesRemainingRenderer.setToolTipText("Cases remaining on rotation");
		casesRemainingRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(casesRemainingColumn).setCellRenderer(casesRemainingRenderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Unit transfer price");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		porterageSalesOrderItemTable.getColumnModel().getColumn(unitTransferPriceColumn).setCellRenderer(renderer);
		AmountField unitTransferPrice = new AmountField();
		unitTransferPrice.setAmountFormat(amountFormat);
		editor = new CellEditor(unitTransferPrice);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// Shift+Tab from the unit transfer price column returns to the total price
					// column.
					if (lastKeyEvent.isShiftDown())
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), totalPriceColumn);
					}
					else
					{
						editCell(porterageSalesOrderItemTable.getSelectedRow(), casesOrderedColumn);
					}
					lastKeyEvent = null;
				}
			}
		});
		porterageSalesOrderItemTable.getColumnModel().getColumn(unitTransferPriceColumn).setCellEditor(editor);
	}

  /**
   * Scrolls so the row's first cell sits at the viewport's top-left, then repaints the main
   * application frame held in Params.frame.
   */
  private void scrollRowToVisible(int row)
	{
		JViewport viewport = porterageSalesOrderItemTableScrollPane.getViewport();
		Rectangle rect = porterageSalesOrderItemTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());  
		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so the move runs after the current key event and editor stop are
	 * done. It selects only the target row, starts editing the cell, then moves focus into the
	 * editor's component, which the code reaches by casting the cell's editor to
	 * DefaultCellEditor.
	 */
	private void editCell(int row, int column)
	{
		EventQueue.invokeLater(new Runnable()
		{
		  public void run()
			{
				porterageSalesOrderItemTable.clearSelection();
				porterageSalesOrderItemTable.addRowSelectionInterval(row, row);
				porterageSalesOrderItemTable.editCellAt(row, column);
				porterageSalesOrderItemTable.requestFocus();
				(((DefaultCellEditor)porterageSalesOrderItemTable.getCellEditor(row, column)).getComponent()).requestFocus();
			}
		});
	}

	/**
	 * Calls the parent's public no-argument getCurrencyID, which must return an Integer. An
	 * exception thrown inside that method is taken out of its InvocationTargetException and
	 * rethrown as itself, so callers see the parent's own message.
	 */
	private int getCurrencyID() throws Exception
	{
		try
		{
		  // Null parameterTypes and null arguments mean a method with no parameters, as the
		  // reflection API treats null like an empty array.
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method getCurrencyIDMethod =
				parent.getClass().getMethod("getCurrencyID", parameterTypes);

			return ((Integer)getCurrencyIDMethod.invoke(parent, arguments)).intValue();
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Currency code as the parent returns it; getProductCaseDuty compares it, ignoring case, with
	 * the local currency for Params.location.
	 */
	private String getCurrencyCode() throws Exception
	{
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method getCurrencyCodeMethod =
				parent.getClass().getMethod("getCurrencyCode", parameterTypes);
				return (String)getCurrencyCodeMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Called before most formatting; every caller wraps it in a try/catch and keeps the previous
	 * symbol if it fails.
	 */
	private String getCurrencySymbol() throws Exception
	{
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method getCurrencySymbolMethod =
				parent.getClass().getMethod("getCurrencySymbol", parameterTypes);

			return (String)getCurrencySymbolMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Reads the parent's free-of-charge flag, which must come back as a Boolean. It is looked up
	 * again on each call, including once or twice per loaded row and for each column title, so the
	 * display always follows the parent's current value.
	 */
	private boolean getFreeOfCharge() throws Exception
	{
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method getFreeOfChargeMethod =
				parent.getClass().getMethod("getFreeOfCharge", parameterTypes);

			return ((Boolean)getFreeOfChargeMethod.invoke(parent, arguments)).booleanValue();
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Invokes the parent's actionSave, used when a header click asks to save pending edits before
	 * sorting.
	 */
	private void actionSave() throws Exception
	{
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method actionSaveMethod =
				parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

  /**
   * Re-renders after the order's free-of-charge flag changes: the model swaps the case price and
   * total cells between stored costs and prices, then the column setup is reapplied, because
   * tooltips and titles depend on the flag. The previous selection is restored. Model errors are
   * ignored.
   */
  public void setFreeOfCharge()
	{
		int row = porterageSalesOrderItemTable.getSelectedRow();

		try
		{
			porterageSalesOrderItemModel.setFreeOfCharge();
			// A null event makes JTable rebuild its columns, which also fetches fresh titles from
			// getColumnName ("Case Cost" versus "Case Price").
			porterageSalesOrderItemModel.fireTableChanged(null);
		}
		catch (Exception e) {}

		setColumnSizes();
		setColumnCells();

		if (row >= 0)
		{
			porterageSalesOrderItemTable.clearSelection();
			porterageSalesOrderItemTable.addRowSelectionInterval(row, row);
		}
	}

  public void init() {}

	/**
	 * Empties the grid without touching the database, sends zero case and weight totals to the
	 * parent, and hides the paging bar.
	 */
	public void clear()
	{
	  salesOrderID = 0;
		porterageSalesOrderItemModel.clear();

		setColumnSizes();
		setColumnCells();

		try
		{
			setTotalNumberOfCases(porterageSalesOrderItemModel.getTotalNumberOfCases());
			setTotalOrderWeight(porterageSalesOrderItemModel.getTotalOrderWeight());
		}
		catch (Exception e) {}

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * The order ID must be set before find, because every item query filters on it.
	 */
	public void find(long salesOrderID)
	{
	  this.salesOrderID = salesOrderID;

		find();
	}

	/**
	 * Reloads page one for salesOrderID with the current sort. A query failure is shown, and the
	 * rest still runs against whatever rows the model holds. With no rows the paging bar is
	 * hidden; otherwise row 0 is selected, back is disabled and forward is enabled when more rows
	 * exist. Finally, case and weight totals are sent to the parent.
	 */
	private void find()
	{
		try
		{
			porterageSalesOrderItemModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame,
			  e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
	  setColumnCells();

		if (porterageSalesOrderItemModel.getRowCount() < 1)
		{
			porterageSalesOrderItemModel.clear();
			porterageSalesOrderItemModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			porterageSalesOrderItemTable.addRowSelectionInterval(0, 0);
			porterageSalesOrderItemTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			if (!porterageSalesOrderItemModel.getEndOfRecords())
			{
				navigateForward.setEnabled(true);
			}
		}

		try
		{
			// Case and weight totals cover only the rows loaded in the model.
			setTotalNumberOfCases(porterageSalesOrderItemModel.getTotalNumberOfCases());
			setTotalOrderWeight(porterageSalesOrderItemModel.getTotalOrderWeight());
		}
		catch (Exception e) {}
	}

	/**
	 * Opens the stock picker for the current customer and porterage customer, so setCustomer and
	 * setPorterageCustomer should be called first.
	 */
	public void add()
	{
		// Close window if it is already open
		if (chooseStockItem != null)
		{
			chooseStockItem.close();
		}

		// Stop any cell editing
		if (porterageSalesOrderItemTable.isEditing())
		{
			((DefaultCellEditor)porterageSalesOrderItemTable.getCellEditor()).stopCellEditing();
		}

		// A new picker is created on each call; the previous one was closed above.
		chooseStockItem = new ChoosePorterageStockItem(this, parentFrame, customerID, porterageCustomerID, 3);
	}

	/**
	 * Case cost of a product on the order date: the newest price from the default price list in
	 * tblParameters row 1, limited to the order currency when one is set, less the best-matching
	 * sales discount for this customer or its groups. Returns 0 without a discount lookup when no
	 * price is found.
	 */
	private float getCaseCost(long productID) throws Exception
	{
		float caseCost = 0;
		LightDateField effectiveDate = new LightDateField();
		effectiveDate.setDisplayFormat(
			Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		try
		{
			// The order date comes from the parent; when it is null or empty, or reading it
			// throws, today's date is used instead.
			if (getOrderPlacedDate() != null && !getOrderPlacedDate().equals(""))
			{
				effectiveDate.setDate(getOrderPlacedDate());
			}
			else
			{
				effectiveDate.setDate(Params.getCurrentDate());
			}
		}
		catch (Exception ex)
		{
			effectiveDate.setDate(Params.getCurrentDate());
		}

		String query = " select tblPriceListProduct.CasePrice"
		+ " from   tblPriceListProduct,"
		+ "        tblPriceList,"
		+ "        tblParameters"
		+ " where	 tblPriceListProduct.PriceListID = tblPriceList.ID"
		+ " and    tblParameters.DefaultPriceListID = tblPriceList.ID"
		+ " and    tblParameters.ID = 1"
		+ " and    tblPriceListProduct.ProductID = " + productID
		+ " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate()
		+ " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
		// A currency ID of 0 or less leaves the price list unrestricted by currency.
		if (getCurrencyID() > 0)
		{
			query = query + " and    tblPriceList.CurrencyID = " + getCurrencyID();
		}
		// Newest start date first, so the single next() below takes the most recent price still in
		// force.
		query = query + " order by tblPriceListProduct.StartDate desc";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next())
			{
				caseCost = resultSet.getFloat(1);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState() + "] Database error code:"
				+ ex.getErrorCode());
		}

		// A zero price gets no discount, which also keeps a percentage or fixed reduction from
		// turning it negative.
		if (caseCost == 0)
		{
			return caseCost;
		}

		int brandID = 0;
		int productCategoryID = 0;
		String variety = null;
		float volumeOfLiquid = 0;
		float alcoholByVolume = 0;
		query = " select BrandID,"
		+ "        ProductCategoryID,"
		+ "        Variety,"
		+ "        VolumeOfLiquid,"
		+ "        AlcoholByVolume"
		+ " from   tblProduct"
		+ " where  ID = " + productID;
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				brandID = resultSet.getInt(1);
				productCategoryID = resultSet.getInt(2);
				variety = resultSet.getString(3);
				volumeOfLiquid = resultSet.getFloat(4);
				alcoholByVolume = resultSet.getFloat(5);

				// Variety is the only text value put into the discount SQL, so it is trimmed,
				// passed through StringManager.SQLStringFormat and wrapped in quotes; an empty
				// variety is treated as none.
				if (variety == null || variety.equals(""))
				{
					variety = null;
				}
				else
				{
					variety = "'" + StringManager.SQLStringFormat(variety.trim()) + "'";
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState() + "] Database error code:"
				+ ex.getErrorCode());
		}

		// A discount matches on brand and on this customer or any group the customer belongs to.
		// Category, variety, volume and ABV match when the discount row leaves them generic (0 or
		// empty) or equals the product's value. Volume and ABV are not filtered when the product's
		// own value is 0.
		query = " select PriceReduction,"
		+ "        PercentageReduction"
		+ " from   tblSalesDiscount"
		+ " where  (CustomerID = " + customerID
		+ " or     CustomerGroupID in (select CustomerGroupID from tblCustomerGroups where CustomerID = " + customerID + "))"
		+ " and	 BrandID = " + brandID;
		if (productCategoryID != 0)
		{
			query = query + " and    (ProductCategoryID  = 0 or ProductCategoryID = " + productCategoryID + ")";
		}
		else
		{
			query = query + " and    (ProductCategoryID  = 0)";
		}
		if (variety != null)
		{
			query = query + " and    (Variety is null or Variety = '' or Variety = " + variety + ")";
		}
		else
		{
			query = query + " and    (Variety is null or Variety = '')";
		}
		if (volumeOfLiquid != 0)
		{
			query = query + " and    (VolumeOfLiquid = 0 or VolumeOfLiquid = " + volumeOfLiquid + ")";
		}
		if (alcoholByVolume != 0)
		{
			query = query + " and    (AlcoholByVolume = 0 or AlcoholByVolume = " + alcoholByVolume + ")";
		}
		// Rows with a specific category, variety, volume and ABV sort ahead of generic ones, then
		// the newest FromDate, so only the most specific current discount is applied.
		query = query + " and    FromDate <= " + effectiveDate.getDBQueryDate()
		+ " and    ToDate >= " + effectiveDate.getDBQueryDate()
		+ " order by ProductCategoryID desc, Variety desc, VolumeOfLiquid desc, AlcoholByVolume desc, FromDate desc";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				float priceReduction = resultSet.getFloat(1);
				float percentageReduction = resultSet.getFloat(2);
					
				// A fixed reduction takes precedence over a percentage. Example: case price 60.00
				// with a 5.00 reduction gives 55.00; with 10 percent it gives 60.00 - 6.00 =
				// 54.00, the percentage amount rounded to 2 places first.
				if (priceReduction > 0)
				{
					caseCost = caseCost - priceReduction;
				}
				else if (percentageReduction > 0)
				{
					caseCost = caseCost - (float)Params.round(caseCost * percentageReduction / 100, 2);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState() + "] Database error code:"
				+ ex.getErrorCode());
		}

		return caseCost;
	}

	/**
	 * Case sale price of a product on the order date: the newest price from the customer's own
	 * price list, else from the default price list, limited to the order currency when one is set,
	 * then reduced by the best-matching sales discount in the same way as getCaseCost.
	 */
	private float getCasePrice(long productID) throws Exception
	{
		float casePrice = 0;
		LightDateField effectiveDate = new LightDateField();
		effectiveDate.setDisplayFormat(
			Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		try
		{
			if (getOrderPlacedDate() != null && !getOrderPlacedDate().equals(""))
			{
				effectiveDate.setDate(getOrderPlacedDate());
			}
			else
			{
				effectiveDate.setDate(Params.getCurrentDate());
			}
		}
		catch (Exception ex)
		{
			effectiveDate.setDate(Params.getCurrentDate());
		}

		// Joins through tblCustomer, so a customerID of 0, before setCustomer is called, finds no
		// customer price.
		String query = " select tblPriceListProduct.CasePrice"
	  + " from	 tblPriceListProduct,"
	  + "        tblPriceList,"
		+ "        tblCustomer"
	  + " where	 tblPriceListProduct.PriceListID = tblPriceList.ID"
	  + " and    tblCustomer.PriceListID = tblPriceList.ID"
	  + " and    tblCustomer.ID = " + customerID
	  + " and	 tblPriceListProduct.ProductID = " + productID
	  + " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate()
	  + " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
	  if (getCurrencyID() > 0)
		{
		  query = query + " and    tblPriceList.CurrencyID = " + getCurrencyID();
		}
		query = query + " order by tblPriceListProduct.StartDate desc";
		try
		{
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

	    if (resultSet.next())
			{
				casePrice = resultSet.getFloat(1);
		  }

		  resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
    		+ " [" + ex.getSQLState() + "] Database error code:"
    		+ ex.getErrorCode());
		}

		// No customer price (or a zero one) falls back to the default price list used for case
		// cost.
		if (casePrice == 0)
		{
			query = " select tblPriceListProduct.CasePrice"
			+ " from   tblPriceListProduct,"
			+ "        tblPriceList,"
			+ "        tblParameters"
			+ " where	 tblPriceListProduct.PriceListID = tblPriceList.ID"
			+ " and    tblParameters.DefaultPriceListID = tblPriceList.ID"
			+ " and    tblParameters.ID = 1"
			+ " and    tblPriceListProduct.ProductID = " + productID
			+ " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate()
			+ " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
			if (getCurrencyID() > 0)
			{
				query = query + " and    tblPriceList.CurrencyID = " + getCurrencyID();
			}
			query = query + " order by tblPriceListProduct.StartDate desc";
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
				{
					casePrice = resultSet.getFloat(1);
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()
					+ " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
		}

		// A zero price after both lookups is returned without a discount lookup.
		if (casePrice == 0)
		{
			return casePrice;
		}

		int brandID = 0;
		int productCategoryID = 0;
		String variety = null;
		float volumeOfLiquid = 0;
		float alcoholByVolume = 0;
		query = " select BrandID,"
		+ "        ProductCategoryID,"
		+ "        Variety,"
		+ "        VolumeOfLiquid,"
		+ "        AlcoholByVolume"
		+ " from   tblProduct"
		+ " where  ID = " + productID;
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				brandID = resultSet.getInt(1);
				productCategoryID = resultSet.getInt(2);
				variety = resultSet.getString(3);
				volumeOfLiquid = resultSet.getFloat(4);
				alcoholByVolume = resultSet.getFloat(5);

				if (variety == null || variety.equals(""))
				{
					variety = null;
				}
				else
				{
					variety = "'" + StringManager.SQLStringFormat(variety.trim()) + "'";
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState() + "] Database error code:"
				+ ex.getErrorCode());
		}

		query = " select PriceReduction,"
		+ "        PercentageReduction"
		+ " from   tblSalesDiscount"
		+ " where  (CustomerID = " + customerID
		+ " or     CustomerGroupID in (select CustomerGroupID from tblCustomerGroups where CustomerID = " + customerID + "))"
		+ " and	 BrandID = " + brandID;
		if (productCategoryID != 0)
		{
			query = query + " and    (ProductCategoryID  = 0 or ProductCategoryID = " + productCategoryID + ")";
		}
		else
		{
			query = query + " and    (ProductCategoryID  = 0)";
		}
		if (variety != null)
		{
			query = query + " and    (Variety is null or Variety = '' or Variety = " + variety + ")";
		}
		else
		{
			query = query + " and    (Variety is null or Variety = '')";
		}
		if (volumeOfLiquid != 0)
		{
			query = query + " and    (VolumeOfLiquid = 0 or VolumeOfLiquid = " + volumeOfLiquid + ")";
		}
		if (alcoholByVolume != 0)
		{
			query = query + " and    (AlcoholByVolume = 0 or AlcoholByVolume = " + alcoholByVolume + ")";
		}
		query = query + " and    FromDate <= " + effectiveDate.getDBQueryDate()
		+ " and    ToDate >= " + effectiveDate.getDBQueryDate()
		+ " order by ProductCategoryID desc, Variety desc, VolumeOfLiquid desc, AlcoholByVolume desc, FromDate desc";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				float priceReduction = resultSet.getFloat(1);
				float percentageReduction = resultSet.getFloat(2);
					
				if (priceReduction > 0)
				{
					casePrice = casePrice - priceReduction;
				}
				else if (percentageReduction > 0)
				{
					casePrice = casePrice - (float)Params.round(casePrice * percentageReduction / 100, 2);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState() + "] Database error code:"
				+ ex.getErrorCode());
		}

		return casePrice;
	}

	/**
	 * Returns the product's CaseDuty only when duty is added to the order and the order currency
	 * is the local one for Params.location; for any other location, or a foreign currency, the
	 * product duty is 0.
	 */
	private float getProductCaseDuty(long productID) throws Exception
	{
		float caseDuty = 0;
		boolean localCcy = false;
		if (Params.location == 0) // UK
		{
			if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("GBP"))
			{
				localCcy = true;
			}
		}
		else if (Params.location == 1) // EU
		{
			if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("EUR"))
			{
				localCcy = true;
			}
		}

		if (addDutyToOrder && localCcy)
		{
			String query = " select CaseDuty"
			+ " from   tblProduct"
			+ " where  ID = " + productID;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					caseDuty = resultSet.getFloat(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()
					+ " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
		}

		return caseDuty;
	}

	/**
	 * The duty element per case equals the product case duty when duty is added to the order and 0
	 * otherwise.
	 */
	private float getCaseDuty(long productID, float productCaseDuty) throws Exception
	{
		float caseDuty = 0;
		if (addDutyToOrder)
		{
	 		caseDuty = productCaseDuty;
		}
		else
		{
			caseDuty = 0;
		}
		
		return caseDuty;
	}

  /**
   * Appends a row for one chosen stock item and fills it from lookups. Each failed lookup leaves
   * that value 0. The cells are written through setValueAt, which marks the row modified and, for
   * the quantity and case price cells, runs the stock check and the total recalculation.
   */
  public void selectProduct(Long stockID, Long productID, String productCode,
	  String productDescription) throws Exception
  {
    // Always appends: for an empty model rowId stays 0, which equals the row count.
    int rowId = 0;
    if (porterageSalesOrderItemModel.getRowCount() > 0)
    {
  	  rowId = porterageSalesOrderItemModel.getRowCount();
    }
    porterageSalesOrderItemModel.addRow(rowId);

  	setColumnSizes();
  	setColumnCells();

		// Selects and scrolls to the new row before it is filled, so recalculation messages refer
		// to a visible row.
		porterageSalesOrderItemTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		float caseCost = 0;
		float casePrice = 0;
		float prodCaseDuty = 0;

		try
		{
			caseCost = getCaseCost(productID);
		}
		catch (Exception e) {}

		try
		{
			casePrice = getCasePrice(productID);
		}
		catch (Exception e) {}

		try
		{
			prodCaseDuty = getProductCaseDuty(productID);
		}
		catch (Exception e) {}

		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
		}
		catch (Exception e) {}
		LightAmountField unitCost = new LightAmountField();
		unitCost.setAmountFormat(amountFormat);
		// With duty added, duty is built into the unit figures. Example: case cost 40.00 and
		// product duty 12.50 give a unit cost of 52.50.
		if (addDutyToOrder)
		{
			unitCost.setAmount(caseCost + prodCaseDuty);
		}
		else
		{
			unitCost.setAmount(caseCost);
		}
		LightAmountField unitPrice = new LightAmountField();
		unitPrice.setAmountFormat(amountFormat);
		if (addDutyToOrder)
		{
			unitPrice.setAmount(casePrice + prodCaseDuty);
		}
		else
		{
			unitPrice.setAmount(casePrice);
		}
		LightAmountField productCaseDuty = new LightAmountField();
		productCaseDuty.setAmountFormat(amountFormat);
		productCaseDuty.setAmount(prodCaseDuty);
		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(amountFormat);
		// Duty element is derived from the formatted product duty amount read back as a float.
		caseDuty.setAmount(getCaseDuty(productID, (float)productCaseDuty.getAmount()));
		LightNumberField casesOrdered = new LightNumberField();
		LightNumberField bottlesOrdered = new LightNumberField();

		casesOrdered.setNumber(0);
		bottlesOrdered.setNumber(0);
		// Keys are written before any cell because the setValueAt calls below read productIDKey,
		// porterageStockIDKey and the unit cost and price keys; a null key would fail the Long
		// casts in checkStockLevel and calculatePriceAndDuty.
		porterageSalesOrderItemModel.setKeyValueAt(productID, rowId, porterageSalesOrderItemModel.productIDKey);
		porterageSalesOrderItemModel.setKeyValueAt(stockID, rowId, porterageSalesOrderItemModel.porterageStockIDKey);
		porterageSalesOrderItemModel.setKeyValueAt(unitCost.getText(), rowId, porterageSalesOrderItemModel.unitCostKey);
		porterageSalesOrderItemModel.setKeyValueAt(unitPrice.getText(), rowId, porterageSalesOrderItemModel.unitPriceKey);
		porterageSalesOrderItemModel.setValueAt(productCode, rowId, productCodeColumn);
		porterageSalesOrderItemModel.setValueAt(productDescription, rowId, productDescriptionColumn);
		// Setting zero cases differs from the empty new cell, so the stock check runs and cases
		// remaining is looked up for the new row.
		porterageSalesOrderItemModel.setValueAt(casesOrdered.getText(), rowId, casesOrderedColumn);
		porterageSalesOrderItemModel.setValueAt(bottlesOrdered.getText(), rowId, bottlesOrderedColumn);
		// The case price cell shows cost on free-of-charge orders, but both values stay in the
		// keys so setFreeOfCharge can switch them later.
		if (getFreeOfCharge())
		{
			porterageSalesOrderItemModel.setValueAt(unitCost.getText(), rowId, casePriceColumn);
		}
		else
		{
			porterageSalesOrderItemModel.setValueAt(unitPrice.getText(), rowId, casePriceColumn);
		}
		porterageSalesOrderItemModel.setValueAt(productCaseDuty.getText(), rowId, caseProductDutyColumn);
		porterageSalesOrderItemModel.setValueAt(caseDuty.getText(), rowId, caseDutyColumn);
  }

	/**
	 * Batch form of selectProduct for a Vector of product Vectors, each holding stock ID (Long),
	 * product ID (Long), code and description in that order. The formatting fields are reused
	 * across products, and the lookup results are reset to 0 for each product.
	 */
	public void selectProducts(Vector products) throws Exception
	{
		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
		}
		catch (Exception e) {}
		LightAmountField unitCost = new LightAmountField();
		unitCost.setAmountFormat(amountFormat);
		LightAmountField unitPrice = new LightAmountField();
		unitPrice.setAmountFormat(amountFormat);
		LightAmountField productCaseDuty = new LightAmountField();
		productCaseDuty.setAmountFormat(amountFormat);
		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(amountFormat);

		LightNumberField casesOrdered = new LightNumberField();
		LightNumberField bottlesOrdered = new LightNumberField();
		float caseCost = 0;
		float casePrice = 0;
		float prodCaseDuty = 0;

    for (int i = 0; i < products.size(); i++)
    {
      Vector product = (Vector)products.elementAt(i);
      Long stockID = (Long)product.elementAt(0);
      Long productID = (Long)product.elementAt(1);
      String productCode = (String)product.elementAt(2);
      String productDescription = (String)product.elementAt(3);

    	int rowId = 0;
    	if (porterageSalesOrderItemModel.getRowCount() > 0)
    	{
    	  rowId = porterageSalesOrderItemModel.getRowCount();
    	}
    	porterageSalesOrderItemModel.addRow(rowId);

    	setColumnSizes();
    	setColumnCells();

			porterageSalesOrderItemTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);

			// Reset so that a failed lookup for this product yields 0 rather than the previous
			// product's figure.
			caseCost = 0;
			casePrice = 0;
			prodCaseDuty = 0;

			try
			{
				caseCost = getCaseCost(productID);
			}
			catch (Exception e) {}

			try
			{
				casePrice = getCasePrice(productID);
			}
			catch (Exception e) {}

			try
			{
				prodCaseDuty = getProductCaseDuty(productID);
			}
			catch (Exception e) {}

			if (addDutyToOrder)
			{
				unitCost.setAmount(caseCost + prodCaseDuty);
			}
			else
			{
				unitCost.setAmount(caseCost);
			}
			if (addDutyToOrder)
			{
				unitPrice.setAmount(casePrice + prodCaseDuty);
			}
			else
			{
				unitPrice.setAmount(casePrice);
			}
			productCaseDuty.setAmount(prodCaseDuty);
			caseDuty.setAmount(getCaseDuty(productID, (float)productCaseDuty.getAmount()));

			casesOrdered.setNumber(0);
			bottlesOrdered.setNumber(0);
			porterageSalesOrderItemModel.setKeyValueAt(productID, rowId, porterageSalesOrderItemModel.productIDKey);
			porterageSalesOrderItemModel.setKeyValueAt(stockID, rowId, porterageSalesOrderItemModel.porterageStockIDKey);
			porterageSalesOrderItemModel.setKeyValueAt(unitCost.getText(), rowId, porterageSalesOrderItemModel.unitCostKey);
			porterageSalesOrderItemModel.setKeyValueAt(unitPrice.getText(), rowId, porterageSalesOrderItemModel.unitPriceKey);
			porterageSalesOrderItemModel.setValueAt(productCode, rowId, productCodeColumn);
			porterageSalesOrderItemModel.setValueAt(productDescription, rowId, productDescriptionColumn);
			porterageSalesOrderItemModel.setValueAt(casesOrdered.getText(), rowId, casesOrderedColumn);
			porterageSalesOrderItemModel.setValueAt(bottlesOrdered.getText(), rowId, bottlesOrderedColumn);
			if (getFreeOfCharge())
			{
				porterageSalesOrderItemModel.setValueAt(unitCost.getText(), rowId, casePriceColumn);
			}
			else
			{
				porterageSalesOrderItemModel.setValueAt(unitPrice.getText(), rowId, casePriceColumn);
			}
			porterageSalesOrderItemModel.setValueAt(productCaseDuty.getText(), rowId, caseProductDutyColumn);
			porterageSalesOrderItemModel.setValueAt(caseDuty.getText(), rowId, caseDutyColumn);
		}
	}

  /**
   * Must be called before products are added, since the price, discount and duty lookups read
   * customerID and addDutyToOrder. It also turns on currency-symbol display in the shared format.
   */
  public void setCustomer(long customerID, boolean addDutyToOrder)
	{
		this.customerID = customerID;
		this.addDutyToOrder = addDutyToOrder;

		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
			amountFormat.setShowCurrencySymbol(true);
		}
		catch (Exception e) {}
	}

  /**
   * Passed to the stock picker when add() opens it.
   */
  public void setPorterageCustomer(long porterageCustomerID)
	{
		this.porterageCustomerID = porterageCustomerID;
	}

  /**
   * The order ID is set first because existence checks, ItemID allocation, inserts and updates all
   * filter on it.
   */
  public void save(long salesOrderID) throws Exception
	{
	  this.salesOrderID = salesOrderID;

		save();
	}

  /**
   * Writes all modified rows with stock updates on, then reapplies the column setup. It does not
   * commit itself.
   */
  private void save() throws Exception
	{
		// Stop any cell editing
		if (porterageSalesOrderItemTable.isEditing())
		{
			((DefaultCellEditor)porterageSalesOrderItemTable.getCellEditor()).stopCellEditing();
		}

		try
		{
			porterageSalesOrderItemModel.save(true);
		}
		catch (Exception e)
		{
			throw e;
		}

    setColumnSizes();
    setColumnCells();
	}

  /**
   * After confirmation, deletes the selected rows from the bottom up, so removing one row does not
   * shift the indexes of selected rows still to be deleted. Example: with rows 2 and 5 selected, 5
   * goes first. A failed deletion rolls back, reloads the page and rethrows. After all succeed,
   * one commit covers them; a commit failure rolls back and shows a message instead of throwing.
   */
  public void delete() throws Exception
	{
		// Stop any cell editing
		if (porterageSalesOrderItemTable.isEditing())
		{
			((DefaultCellEditor)porterageSalesOrderItemTable.getCellEditor()).stopCellEditing();
		}

		int option = JOptionPane.showConfirmDialog(parentFrame,
			"Delete the selected record(s)",
			"Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (option != JOptionPane.YES_OPTION)
		{
			return;
		}

		int rowId = 0;
		// The confirmation is shown before this check, so with nothing selected the user confirms
		// and then gets "No Row Selected".
		if (porterageSalesOrderItemTable.getSelectedRowCount() > 0)
		{
  	  rowId = porterageSalesOrderItemTable.getSelectedRow();
  	  // selectRows and the loop bound are read before the loop, so the selection changes below do
  	  // not change which rows are deleted.
  	  int[] selectRows = porterageSalesOrderItemTable.getSelectedRows();
  	  for (int i = porterageSalesOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
		  {
		  	rowId = selectRows[i];
				try
				{
					porterageSalesOrderItemModel.deleteRow(rowId);
	  		}
	  		catch (Exception e)
	  		{
	  			try
	  			{
	  				Params.db.rollback();
	  			}
	  			catch (SQLException re) {}
	  			// Reloading after rollback brings the grid back in line with the database.
	  			find();
	  			throw e;
	  		}

	  		if (porterageSalesOrderItemModel.getRowCount() > 0)
	  		{
					porterageSalesOrderItemTable.clearSelection();
	
					// Moves the selection to the row just above the one deleted, or to row 0 when
					// the top row went.
					if (rowId == 0)
					{
						porterageSalesOrderItemTable.addRowSelectionInterval(0, 0);
					}
					else
					{
						porterageSalesOrderItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
	  		}
  		}

  		try
  		{
  		  // A single commit makes all deletions and stock returns of this call permanent together.
  		  Params.db.commit();
  		}
  	  catch (Exception ce)
      {
      	try
      	{
	        Params.db.rollback();
      	}
        catch (SQLException e) {}
      	JOptionPane.showMessageDialog(parentFrame,
      		"Could not commit the transaction\n" + ce.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
      }

		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified()
	{
		return porterageSalesOrderItemModel.modified();
	}

	/**
	 * Unlike the currency and flag wrappers, this and the following getters rethrow the
	 * InvocationTargetException itself, so callers see the wrapper rather than the parent's own
	 * exception.
	 */
	private String getSalesOrderNumber() throws Exception
	{
		String salesOrderNumber = null;
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method getSalesOrderNumberMethod =
				parent.getClass().getMethod("getSalesOrderNumber", parameterTypes);
			salesOrderNumber = (String)getSalesOrderNumberMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}

		return salesOrderNumber;
	}

	/**
	 * Order date text as the parent formats it; save passes it straight to LightDateField.setDate,
	 * and the price lookups fall back to today when it is empty.
	 */
	private String getOrderPlacedDate() throws Exception
	{
		String orderPlacedDate = "";
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method getOrderPlacedDateMethod =
				parent.getClass().getMethod("getOrderPlacedDate", parameterTypes);
			orderPlacedDate = (String)getOrderPlacedDateMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}

		return orderPlacedDate;
	}

	private String getCustomerPostcode() throws Exception
	{
		String customerPostcode = null;
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method getCustomerPostcodeMethod =
				parent.getClass().getMethod("getCustomerPostcode", parameterTypes);
			customerPostcode = (String)getCustomerPostcodeMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}

		return customerPostcode;
	}

	private String getCustomerReference() throws Exception
	{
		String customerReference = null;
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method getCustomerReferenceMethod =
				parent.getClass().getMethod("getCustomerReference", parameterTypes);
			customerReference = (String)getCustomerReferenceMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}

		return customerReference;
	}

	/**
	 * Warehouse passed to Params.getStandardCaseCost during save; the parent must return it as an
	 * Integer.
	 */
	private int getOriginatingWarehouseID() throws Exception
	{
		int originatingWarehouseID = 0;
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method getOriginatingWarehouseIDMethod =
				parent.getClass().getMethod("getOriginatingWarehouseID", parameterTypes);
			originatingWarehouseID = ((Integer)getOriginatingWarehouseIDMethod.invoke(parent, arguments)).intValue();
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}

		return originatingWarehouseID;
	}

	/**
	 * Pushes the price total to the parent's setTotalPrice, which must take a boxed Double,
	 * because getMethod matches declared parameter types exactly. Reflection failures are printed
	 * and ignored, so a missing setter only stops that total from updating.
	 */
	private void setTotalPrice(double amount)
	{
		try
		{
		  Class[] parameterTypes = { Double.class };
		  Object[] arguments = { new Double(amount) };

      Method setTotalPriceMethod =
				parent.getClass().getMethod("setTotalPrice", parameterTypes);

			setTotalPriceMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for the product duty total; each of these setters is called once per
	 * calculateTotalAmounts run.
	 */
	private void setTotalProductDuty(double amount)
	{
		try
		{
		  Class[] parameterTypes = { Double.class };
		  Object[] arguments = { new Double(amount) };

      Method setTotalProductDutyMethod =
				parent.getClass().getMethod("setTotalProductDuty", parameterTypes);

			setTotalProductDutyMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	private void setTotalDuty(double amount)
	{
		try
		{
		  Class[] parameterTypes = { Double.class };
		  Object[] arguments = { new Double(amount) };

      Method setTotalDutyMethod =
				parent.getClass().getMethod("setTotalDuty", parameterTypes);

			setTotalDutyMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	private void setTotalNetOfDuty(double amount)
	{
		try
		{
		  Class[] parameterTypes = { Double.class };
		  Object[] arguments = { new Double(amount) };

      Method setTotalNetOfDutyMethod =
				parent.getClass().getMethod("setTotalNetOfDuty", parameterTypes);

			setTotalNetOfDutyMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Takes a boxed Float, unlike the Double amount setters; the parent's method must declare
	 * Float.
	 */
	private void setTotalNumberOfCases(float totalNumberOfCases)
	{
		try
		{
		  Class[] parameterTypes = { Float.class };
		  Object[] arguments = { new Float(totalNumberOfCases) };

      Method setTotalNumberOfCasesMethod =
				parent.getClass().getMethod("setTotalNumberOfCases", parameterTypes);

			setTotalNumberOfCasesMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	private void setTotalOrderWeight(float totalOrderWeight)
	{
		try
		{
		  Class[] parameterTypes = { Float.class };
		  Object[] arguments = { new Float(totalOrderWeight) };

      Method setTotalOrderWeightMethod =
				parent.getClass().getMethod("setTotalOrderWeight", parameterTypes);

			setTotalOrderWeightMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Invokes the parent's own save. A missing or inaccessible method is printed and ignored,
	 * while an exception inside it is rethrown still wrapped in InvocationTargetException.
	 */
	private void saveSalesOrder() throws Exception
	{
		try
		{
		  Class[] parameterTypes = null;
		  Object[] arguments = null;

      Method saveMethod =
				parent.getClass().getMethod("save", parameterTypes);

			saveMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}

	/**
	 * Average cases sold per week over the last 13 weeks: summed whole cases plus loose bottles
	 * converted at bottlesPerCase, divided by 13. Example: 20 cases and 36 bottles at 12 per case
	 * make 23 cases, about 1.77 a week.
	 */
	private static float getAvgCasesSoldPerWeek(long productID, int bottlesPerCase) throws Exception
	{
		float avgCasesSoldPerWeek = 0;
		int numWeeks = 13;

		LightDateField fromDate = new LightDateField();
		LightDateField toDate = new LightDateField();

		fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		// The thirteen-week window ends today; a fresh current date is fetched for toDate because
		// cal has already been moved back.
		Calendar cal = Params.getCurrentDate();

		cal.add(Calendar.WEEK_OF_YEAR, numWeeks * -1);
		fromDate.setDate(cal);
		toDate.setDate(Params.getCurrentDate());

		String query = " select SUM(tblPorterageSalesOrderItem.CasesOrdered),"
		+ "\t SUM(tblPorterageSalesOrderItem.BottlesOrdered)"
		+ " from   tblPorterageSalesOrderItem left join tblPorterageSalesOrder"
		+ " on     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID"
		+ " where  tblPorterageSalesOrderItem.ProductID = " + productID
		+ " and    tblSalesOrder.OrderPlacedDate between " + fromDate.getDBQueryDate()
		+ "\t\t\t\t       and " + toDate.getDBQueryDate();
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				int wholeCasesOrdered = resultSet.getInt(1);
				int bottlesOrdered = resultSet.getInt(2);
				// Float division keeps part cases; an empty sum reads as 0 from getInt.
				float casesOrdered = (float)wholeCasesOrdered + (float)bottlesOrdered / (float)bottlesPerCase;
				avgCasesSoldPerWeek = casesOrdered / (float)numWeeks;
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState() + "] Database error code:"
				+ ex.getErrorCode());
		}
		catch (Exception e)
		{
			throw e;
		}
		return avgCasesSoldPerWeek;
	}

	public int getNumberOfItems()
	{
	  return porterageSalesOrderItemModel.getRowCount();
	}

	/**
	 * Takes an ordered quantity off a porterage stock row; negative counts add stock back, which
	 * is how deletions and reduced quantities return bottles. Loose bottles of a full case or more
	 * are first folded into whole cases. Example at 12 per case: 1 case and 15 bottles become 2
	 * cases and 3 bottles, and WholeCases, LooseBottles and TotalBottles drop by 2, 3 and 27.
	 */
	public static void updatePorterageStock(long productID, long stockID, int wholeCases, int looseBottles) throws Exception
	{
    try
    {
    	int bottlesPerCase = 0;
			int totalBottles = 0;

			String query = " select BottlesPerCase"
			+ " from   tblProduct"
			+ " where  ID = " + productID;
			// The bottles-per-case read uses db_statement3, while the update goes through
			// db_statement.
			ResultSet resultSet3 = Params.db_statement3.executeQuery(query);
			if (resultSet3.next())
			{
				bottlesPerCase = resultSet3.getInt(1);
			}
			resultSet3.close();

			if (Math.abs(looseBottles) >= bottlesPerCase)
			{
				// Integer division truncates toward zero, so Math.floor has nothing left to round.
				// Example for a return of -15 bottles at 12 per case: cases is -1, giving one case
				// more returned and looseBottles -3.
				int cases = (int)Math.floor(looseBottles / bottlesPerCase);
				wholeCases += cases;
				looseBottles -= cases * bottlesPerCase;
			}

			totalBottles = wholeCases * bottlesPerCase + looseBottles;

  		String saveStatement = " update tblPorterageStock"
			+ " set    WholeCases = WholeCases - " + wholeCases + ","
			+ "        LooseBottles = LooseBottles - " + looseBottles + ","
			+ "        TotalBottles = TotalBottles - " + totalBottles
			+ " where  ID = " + stockID;
			Params.db_statement.executeUpdate(saveStatement);
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage()
      	+ " [" + ex.getSQLState() + "] Database error code:"
      	+ ex.getErrorCode());
    }
    catch (Exception e)
		{
			throw e;
		}
  }

 	/**
 	 * Warns when stock on hand, measured in weeks of sales, is two weeks below the lead time or
 	 * less. The weekly sales rate is raised by 10 percent first. Example: 24 cases in stock and 4
 	 * a week give 4.4 and 5.5 weeks; with a 9-week lead time the limit is 7, so the warning shows.
 	 */
 	private static void checkStockLevel(long stockID, long productID, String productDescription,
 		int bottlesPerCase, int leadTimeInWeeks) throws Exception
 	{
 		float casesInStock = 0;

		String query = " select TotalBottles"
		+ " from   tblPorterageStock"
		+ " where  ID = " + stockID;
		try
		{
			ResultSet resultSet3 = Params.db_statement3.executeQuery(query);
			while (resultSet3.next())
			{
		  	int bottles = resultSet3.getInt(1);
		  	// Integer division happens before the float assignment, so each stock row counts only
		  	// whole cases: 30 bottles at 12 per case count as 2.
		  	float cases = bottles / bottlesPerCase;
		  	casesInStock = casesInStock + cases;
		  }
	  	resultSet3.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
   		    + " [" + ex.getSQLState() + "] Database error code:"
   		    + ex.getErrorCode());
		}

		float avgCasesSoldPerWeek = getAvgCasesSoldPerWeek(productID, bottlesPerCase);

		float adjustedAvgCasesSoldPerWeek = avgCasesSoldPerWeek + avgCasesSoldPerWeek*0.10F;
		float numWeeksStock = (float)Params.round(casesInStock / adjustedAvgCasesSoldPerWeek, 1);
		if (numWeeksStock <= leadTimeInWeeks - 2)
		{
			JOptionPane.showMessageDialog(parentFrame,
				"Product:" + productDescription + ": Number of weeks of stock(" + numWeeksStock + ") is below the minimum (" + (leadTimeInWeeks - 2) + ")",
				"Warning", JOptionPane.WARNING_MESSAGE);
		}
 	}

	/**
	 * Builds one Vector per selected row, bottom row first, in this order: currency symbol,
	 * product ID, stock ID, sales order ID, item ID, code, description, unit price, duty element,
	 * cases, bottles. Each selected row must already carry an item ID key, which only loaded or
	 * saved rows have. Throws "No Row Selected" when none is selected.
	 */
	public Vector<Vector<Object>> getRowsToCredit() throws Exception
	{
		Vector<Vector<Object>> rowsToCredit = new Vector<Vector<Object>>();

		int rowId = 0;
		if (porterageSalesOrderItemTable.getSelectedRowCount() > 0)
		{
  	  rowId = porterageSalesOrderItemTable.getSelectedRow();
  	  int[] selectRows = porterageSalesOrderItemTable.getSelectedRows();
			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(amountFormat);
			LightAmountField unitDuty = new LightAmountField();
			unitDuty.setAmountFormat(amountFormat);
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
  	  for (int i = porterageSalesOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
		  {
		  	rowId = selectRows[i];
		  	int salesOrderItemID = ((Integer)porterageSalesOrderItemModel.getKeyValueAt(rowId, porterageSalesOrderItemModel.salesOrderItemIDKey)).intValue();
		  	long productID = ((Long)porterageSalesOrderItemModel.getKeyValueAt(rowId, porterageSalesOrderItemModel.productIDKey)).longValue();
		  	long stockItemID = ((Long)porterageSalesOrderItemModel.getKeyValueAt(rowId, porterageSalesOrderItemModel.porterageStockIDKey)).longValue();
		  	String productCode = (String)porterageSalesOrderItemModel.getValueAt(rowId, productCodeColumn);
		  	String productDescription = (String)porterageSalesOrderItemModel.getValueAt(rowId, productDescriptionColumn);
				try
				{
					// Unit price comes from the price key rather than the visible cell, so it is
					// the sale price even on a free-of-charge order.
					unitPrice.setAmount((String)porterageSalesOrderItemModel.getKeyValueAt(rowId, porterageSalesOrderItemModel.unitPriceKey));
				}
				catch (Exception e) {}
				try
				{
					unitDuty.setAmount((String)porterageSalesOrderItemModel.getValueAt(rowId, caseDutyColumn));
				}
				catch (Exception e) {}
				try
				{
					casesOrdered.setNumber((String)porterageSalesOrderItemModel.getValueAt(rowId, casesOrderedColumn));
				}
				catch (Exception e) {}
				try
				{
					bottlesOrdered.setNumber((String)porterageSalesOrderItemModel.getValueAt(rowId, bottlesOrderedColumn));
				}
				catch (Exception e) {}

				Vector<Object> rowToCredit = new Vector<Object>();
				rowToCredit.addElement(getCurrencySymbol());
				rowToCredit.addElement(new Long(productID));
				rowToCredit.addElement(new Long(stockItemID));
				rowToCredit.addElement(new Long(salesOrderID));
				rowToCredit.addElement(new Integer(salesOrderItemID));
				rowToCredit.addElement(productCode);
				rowToCredit.addElement(productDescription);
				rowToCredit.addElement(new Float(unitPrice.getAmount()));
				rowToCredit.addElement(new Float(unitDuty.getAmount()));
				rowToCredit.addElement(new Integer(casesOrdered.getNumber()));
				rowToCredit.addElement(new Integer(bottlesOrdered.getNumber()));

				rowsToCredit.addElement(rowToCredit);
			}
			return rowsToCredit;
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * Holds the grid as two parallel Vectors: rows holds the thirteen display strings per row and
	 * keys holds seven hidden values (item ID, product ID, stock ID and formatted unit and total
	 * cost and price). modifiedRows lists the row indexes save must write. Amounts are kept as
	 * formatted text and parsed back whenever they are calculated with.
	 */
	class PorterageSalesOrderItemModel extends AbstractTableModel
	{
		/**
		 * query and countQuery are rebuilt only by executeQuery and reused by paging, so page
		 * moves keep the sort chosen at the last executeQuery.
		 */
		String query;
		String countQuery;
		/**
		 * Shared by the count, paging, checkDBRow and getItemID queries; each replaces the
		 * previous result set here.
		 */
		ResultSet resultSet;
		/**
		 * Two-line HTML titles in model column order; "Duty Element" appears twice, once per case
		 * and once for the total. getColumnName swaps in cost titles for two columns on
		 * free-of-charge orders.
		 */
		String[] columnNames =
		{
		  "<html><div align=center><small>Product" + "<br>" + "Code</small></div></html>",
		  "<html><div align=center><small>Description</small></div></html>",
		  "<html><div align=center><small>Cases" + "<br>" + "Ordered</small></div></html>",
		  "<html><div align=center><small>Bottles" + "<br>" + "Ordered</small></div></html>",
		  "<html><div align=center><small>Case" + "<br>" + "Price</small></div></html>",
		  "<html><div align=center><small>Case" + "<br>" + "Duty</small></div></html>",
			"<html><div align=center><small>Duty" + "<br>" + "Element</small></div></html>",
		  "<html><div align=center><small>Total" + "<br>" + "Price</small></div></html>",
		  "<html><div align=center><small>Total" + "<br>" + "Duty</small></div></html>",
		  "<html><div align=center><small>Duty" + "<br>" + "Element</small></div></html>",
		  "<html><div align=center><small>Total Net" + "<br>" + "of Duty</small></div></html>",
		  "<html><div align=center><small>Cases" + "<br>" + "Remaining</small></div></html>",
		  "<html><div align=center><small>Unit Transfer" + "<br>" + "Price</small></div></html>"
		};

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Indexes of rows that are new or edited since the last load or save; addRow and deleteRow
		 * shift them as rows move.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions of the loaded page in the
		 * ordered query, numRecordSetRows is the 500-row page size and numRecords the total from
		 * the count query.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 500;

		/**
		 * Positions within each key Vector; they must match the order used by loadRecordSet and
		 * addRow.
		 */
		public static final int salesOrderItemIDKey = 0;
		public static final int productIDKey = 1;
		public static final int porterageStockIDKey = 2;
		public static final int unitCostKey = 3;
		public static final int unitPriceKey = 4;
		public static final int totalCostKey = 5;
		public static final int totalPriceKey = 6;

		public PorterageSalesOrderItemModel() {}

		/**
		 * Builds the item query and its count query for salesOrderID and adds the order by for the
		 * current sort column. It fetches the total count, resets paging to before the first row
		 * and loads the first page. A count failure is shown but the load still goes ahead.
		 */
		public void executeQuery() throws Exception
		{
			String whereClause = null;

			// The select list order fixes the column positions 1 to 19 that loadRecordSet reads.
			query = " select tblPorterageSalesOrderItem.ItemID,"

			+ "	 tblPorterageSalesOrderItem.ProductID,"
			+ "	 tblPorterageSalesOrderItem.PorterageStockID,"
			+ "	 tblProduct.ProductCode,"
			+ "	 tblProduct.Description,"

			+ "	 tblProduct.BottlesPerCase,"

			+ "	 tblPorterageSalesOrderItem.CasesOrdered,"
			+ "	 tblPorterageSalesOrderItem.BottlesOrdered,"

			+ "	 tblPorterageSalesOrderItem.UnitCost,"
			+ "	 tblPorterageSalesOrderItem.UnitPrice,"
			+ "	 tblPorterageSalesOrderItem.UnitProductDuty,"
			+ "	 tblPorterageSalesOrderItem.UnitDuty,"
			+ "	 tblPorterageSalesOrderItem.TotalCost,"
			+ "	 tblPorterageSalesOrderItem.TotalPrice,"
			+ "	 tblPorterageSalesOrderItem.TotalProductDuty,"
			+ "	 tblPorterageSalesOrderItem.TotalDuty,"
			+ "	 tblPorterageSalesOrderItem.TotalNetOfDuty,"
			+ "	 tblPorterageStock.WholeCases,"
			+ "	 tblPorterageSalesOrderItem.UnitTransferPrice"

			+ " from   (tblPorterageSalesOrderItem left join tblProduct"
			+ " on	 tblProduct.ID = tblPorterageSalesOrderItem.ProductID) left join tblPorterageStock"
			+ " on	 tblPorterageStock.ID = tblPorterageSalesOrderItem.PorterageStockID"

			+ " where	 tblPorterageSalesOrderItem.PorterageSalesOrderID = " + salesOrderID;

			countQuery = " select count(*)"
			+ " from   (tblPorterageSalesOrderItem left join tblProduct"
			+ " on     tblProduct.ID = tblPorterageSalesOrderItem.ProductID) left join tblPorterageStock"
			+ " on     tblPorterageStock.ID = tblPorterageSalesOrderItem.PorterageStockID"
			+ " where  tblPorterageSalesOrderItem.PorterageSalesOrderID = " + salesOrderID;

			// At most one of these clauses applies; case price and total sort on the cost columns
			// when the order is free of charge, since that is what those cells then show.
			if (sortColumn == productCodeColumn)
			{
				query = query + " order by tblProduct.ProductCode "	+ sortDirection;
			}
			if (sortColumn == productDescriptionColumn)
			{
				query = query + " order by tblProduct.Description "	+ sortDirection;
			}
			if (sortColumn == casesOrderedColumn)
			{
				query = query + " order by tblPorterageSalesOrderItem.CasesOrdered "	+ sortDirection;
			}
			if (sortColumn == bottlesOrderedColumn)
			{
				query = query + " order by tblPorterageSalesOrderItem.BottlesOrdered "	+ sortDirection;
			}
			if (sortColumn == casePriceColumn)
			{
				if (getFreeOfCharge())
				{
					query = query + " order by tblPorterageSalesOrderItem.UnitCost "	+ sortDirection;
				}
				else
				{
					query = query + " order by tblPorterageSalesOrderItem.UnitPrice "	+ sortDirection;
				}
			}
			if (sortColumn == caseProductDutyColumn)
			{
				query = query + " order by tblPorterageSalesOrderItem.UnitProductDuty "	+ sortDirection;
			}
			if (sortColumn == caseDutyColumn)
			{
				query = query + " order by tblPorterageSalesOrderItem.UnitDuty "	+ sortDirection;
			}
			if (sortColumn == totalPriceColumn)
			{
				if (getFreeOfCharge())
				{
					query = query + " order by tblPorterageSalesOrderItem.TotalCost "	+ sortDirection;
				}
				else
				{
					query = query + " order by tblPorterageSalesOrderItem.TotalPrice "	+ sortDirection;
				}
			}
			if (sortColumn == totalProductDutyColumn)
			{
				query = query + " order by tblPorterageSalesOrderItem.TotalProductDuty "	+ sortDirection;
			}
			if (sortColumn == totalDutyColumn)
			{
				query = query + " order by tblPorterageSalesOrderItem.TotalDuty "	+ sortDirection;
			}
			if (sortColumn == totalNetOfDutyColumn)
			{
				query = query + " order by tblPorterageSalesOrderItem.TotalNetOfDuty "	+ sortDirection;
			}
			if (sortColumn == casesRemainingColumn)
			{
				query = query + " order by tblPorterageStock.WholeCases "	+ sortDirection;
			}
			if (sortColumn == unitTransferPriceColumn)
			{
				query = query + " order by tblPorterageSalesOrderItem.UnitTransferPrice "	+ sortDirection;
			}

			try
			{
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame,
					ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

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
		}

		/**
		 * Stores the count in numRecords, which feeds the "[of N]" part of the paging label.
		 */
		public void getNumRecords() throws Exception
		{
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
				throw new Exception(ex.getMessage()
					+ " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
		}

		/**
		 * Loads the page after the current one by re-running the full query and stepping past the
		 * first lastRecordSetRow rows, because the result set is read forward only. Example: after
		 * page one, lastRecordSetRow is 500, so 500 rows are skipped and firstRecordSetRow ends at
		 * 501. Does nothing once endOfRecords is set. Replaces modifiedRows, so unsaved edits on
		 * the page are dropped.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords)
			{
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
		  modifiedRows = new Vector<Integer>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()
					+ " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}

			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow = firstRecordSetRow + 1;
				}
			}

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

		/**
		 * Loads the page before the current one by re-running the query and skipping to its start.
		 * Example: showing rows 1001 to 1200, with numCurrentSetRows 200, it skips 1200 - (200 +
		 * 500) = 500 rows, sets lastRecordSetRow to 500 and loads rows 501 to 1000. Does nothing
		 * on the first page.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1)
			{
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
		  modifiedRows = new Vector<Integer>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()
					+ " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}

			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow = firstRecordSetRow + 1;
				}
				// lastRecordSetRow now marks the row before the page being loaded, and
				// loadRecordSet adds to it as it reads.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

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

		/**
		 * Reads up to 500 rows from the current cursor into fresh rows and keys, turning every
		 * amount and count into formatted text. The case price and total cells show cost or price
		 * according to the free-of-charge flag, while the keys keep both. Refreshes the table and
		 * the paging label.
		 */
		private void loadRecordSet() throws Exception
		{
		  int salesOrderItemID;
			long productID;
			long stockID;
		  String productCode;
		  String productDescription;
		  int bottlesPerCase;

			try
			{
				amountFormat.setCurrencySymbol(getCurrencySymbol());
			}
			catch (Exception e) {}
			LightAmountField unitCost = new LightAmountField();
			unitCost.setAmountFormat(amountFormat);
			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(amountFormat);
			LightAmountField unitProductDuty = new LightAmountField();
			unitProductDuty.setAmountFormat(amountFormat);
			LightAmountField unitDuty = new LightAmountField();
			unitDuty.setAmountFormat(amountFormat);
		  LightNumberField casesOrdered = new LightNumberField();
		  LightNumberField bottlesOrdered = new LightNumberField();
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(amountFormat);
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(amountFormat);
			LightAmountField totalProductDuty = new LightAmountField();
			totalProductDuty.setAmountFormat(amountFormat);
			LightAmountField totalDuty = new LightAmountField();
			totalDuty.setAmountFormat(amountFormat);
			LightAmountField totalNetOfDuty = new LightAmountField();
			totalNetOfDuty.setAmountFormat(amountFormat);
		  LightNumberField casesRemaining = new LightNumberField();
			LightAmountField unitTransferPrice = new LightAmountField();
			unitTransferPrice.setAmountFormat(amountFormat);

			// Counts the rows of this page; previousRecordSet uses it to find where the earlier
			// page starts.
			numCurrentSetRows = 0;
			// Loads at most numRecordSetRows (500) rows. endOfRecords is set when the result set
			// runs out before the page fills, or after the loop when no row follows a full page.
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				salesOrderItemID = resultSet.getInt(1);
				productID = resultSet.getLong(2);
				stockID = resultSet.getLong(3);
				productCode = resultSet.getString(4);
				productDescription = resultSet.getString(5);
				bottlesPerCase = resultSet.getInt(6);
				casesOrdered.setNumber(resultSet.getInt(7));
				bottlesOrdered.setNumber(resultSet.getInt(8));
				unitCost.setAmount(resultSet.getDouble(9));
				unitPrice.setAmount(resultSet.getDouble(10));
				unitProductDuty.setAmount(resultSet.getDouble(11));
				unitDuty.setAmount(resultSet.getDouble(12));
				totalCost.setAmount(resultSet.getDouble(13));
				totalPrice.setAmount(resultSet.getDouble(14));
				totalProductDuty.setAmount(resultSet.getDouble(15));
				totalDuty.setAmount(resultSet.getDouble(16));
				totalNetOfDuty.setAmount(resultSet.getDouble(17));
				casesRemaining.setNumber(resultSet.getInt(18));
				unitTransferPrice.setAmount(resultSet.getFloat(19));

				// Code and description are trimmed because the database may return them padded.
				if (productCode != null)
				{
					productCode = productCode.trim();
				}
				if (productDescription != null)
				{
					productDescription = productDescription.trim();
				}

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(productCode);
				newRow.addElement(productDescription);
				newRow.addElement(casesOrdered.getText());
				newRow.addElement(bottlesOrdered.getText());
				if (getFreeOfCharge())
				{
					newRow.addElement(unitCost.getText());
				}
				else
				{
					newRow.addElement(unitPrice.getText());
				}
				newRow.addElement(unitProductDuty.getText());
				newRow.addElement(unitDuty.getText());
				if (getFreeOfCharge())
				{
					newRow.addElement(totalCost.getText());
				}
				else
				{
					newRow.addElement(totalPrice.getText());
				}
				newRow.addElement(totalProductDuty.getText());
				newRow.addElement(totalDuty.getText());
				newRow.addElement(totalNetOfDuty.getText());
				newRow.addElement(casesRemaining.getText());
				newRow.addElement(unitTransferPrice.getText());
				rows.addElement(newRow);

				// Key order must follow salesOrderItemIDKey through totalPriceKey.
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(salesOrderItemID));
				newKey.addElement(new Long(productID));
				newKey.addElement(new Long(stockID));
				newKey.addElement(unitCost.getText());
				newKey.addElement(unitPrice.getText());
				newKey.addElement(totalCost.getText());
				newKey.addElement(totalPrice.getText());
				keys.addElement(newKey);

				numCurrentSetRows = numCurrentSetRows + 1;
				lastRecordSetRow = lastRecordSetRow + 1;
			}
			// The extra next() advances the cursor past one row, which does not matter because
			// both paging methods close the result set afterwards and re-query on the next move.
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}

			try
			{
				// A null event makes the JTable rebuild its columns, which is why callers reapply
				// column sizes and cells after a load.
				fireTableChanged(null);
			}
			catch (Exception e)
			{
			}

			// Example label: "Records 501 to 1000 [of 1234]", the last figure being numRecords.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
				+ getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Drops all rows, keys and pending edits without touching the database or the paging
		 * counters.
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
			catch (Exception e)
			{
			}
		}

		/**
		 * Inserts an empty row and key at rowId, marks it modified and shifts recorded modified
		 * indexes at or after rowId up by one so they still point at the same data. Example:
		 * modifiedRows [3, 7] with an insert at 5 becomes [3, 8, 5].
		 */
		public void addRow(int rowId)
		{
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				int row = (modifiedRows.elementAt(i)).intValue();

				if (row >= rowId)
		    {
		  	  row = row + 1;

		  		modifiedRows.setElementAt(new Integer(row), i);
		    }
		  }

		  Vector<Object> newRow = new Vector<Object>();
			// Thirteen nulls, one per column; a null product code makes save reject the row with
			// "Please select a product".
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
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

		  Vector<Object> newKey = new Vector<Object>();
			// Seven nulls, one per key; the null item ID is how checkDBRow recognises a row that
			// has never been saved.
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
		  keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
			{
			  modifiedRows.addElement(new Integer(rowId));
			}

			try
			{
				fireTableChanged(null);
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * For a stored row, reads its stored quantities, deletes its accrual rows and then the
		 * item, and returns the stored quantities to stock by passing negated counts to
		 * updatePorterageStock; paging counters drop by one. Unsaved rows skip the database.
		 * Either way the row leaves the model and order totals are recomputed. Nothing is
		 * committed here.
		 */
		public void deleteRow(int rowId) throws Exception
		{
		  try
			{
			  if (checkDBRow(rowId))
			  {
			    int itemID = ((Integer)getKeyValueAt(rowId, salesOrderItemIDKey)).intValue();
			    long productID = ((Long)getKeyValueAt(rowId, productIDKey)).longValue();
			    long stockID = ((Long)getKeyValueAt(rowId, porterageStockIDKey)).longValue();
					LightNumberField casesOrdered = new LightNumberField();
					LightNumberField bottlesOrdered = new LightNumberField();

					String query = " select CasesOrdered,"
					+ "	     BottlesOrdered"
				  + " from   tblPorterageSalesOrderItem"
				  + " where  PorterageSalesOrderID = " + salesOrderID
				  + " and    ItemID = " + itemID;
					// Stock is returned from the stored quantities rather than the edited cells,
					// because only stored quantities were taken from stock.
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						casesOrdered.setNumber(resultSet.getInt(1));
						bottlesOrdered.setNumber(resultSet.getInt(2));
					}
		  	  resultSet.close();

					// Accrual rows for the item are deleted before the item row itself.
					String delete = " delete from tblPorterageSalesOrderItemAccrual"
				  + " where  PorterageSalesOrderID = " + salesOrderID
				  + " and    ItemID = " + itemID;
				  Params.db_statement.executeUpdate(delete);

					delete = " delete from tblPorterageSalesOrderItem"
				  + " where  PorterageSalesOrderID = " + salesOrderID
				  + " and    ItemID = " + itemID;
				  Params.db_statement.executeUpdate(delete);

					PorterageSalesOrderItems.updatePorterageStock(productID, stockID, casesOrdered.getNumber() * -1, bottlesOrdered.getNumber() * -1);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
			  }
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()
					+ " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
			catch (Exception e)
			{
				throw e;
			}

			// remove is given an Integer, so Vector.remove(Object) runs and removes that value,
			// not the element at that index.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
			{
			  modifiedRows.remove(new Integer(rowId));
			}

			// Indexes above the deleted row move down by one to follow their rows.
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				int row = (modifiedRows.elementAt(i)).intValue();

				if (row > rowId)
		    {
		  	  row = row - 1;

		  	  modifiedRows.setElementAt(new Integer(row), i);
		    }
		  }

			rows.removeElementAt(rowId);
		  keys.removeElementAt(rowId);

			// A row-level event, unlike the null events elsewhere, leaves the table's columns,
			// widths and renderers in place.
			fireTableRowsDeleted(rowId, rowId);

			calculateTotalAmounts();
		}

		/**
		 * Validates and writes each modified row: it parses the cells and keys back into numbers
		 * and works out total cases including loose bottles. It then derives transfer, standard,
		 * margin-adjustment and cost-price figures for the order date, and updates the stored item
		 * or inserts a new one. Stock moves when updateStock is true, and accruals are refreshed.
		 * The first failure throws with modifiedRows intact; success empties it.
		 */
		public void save(boolean updateStock) throws Exception
		{
			try
			{
				amountFormat.setCurrencySymbol(getCurrencySymbol());
			}
			catch (Exception e) {}

			LightAmountField unitCost = new LightAmountField();
			unitCost.setAmountFormat(amountFormat);
			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(amountFormat);
			LightAmountField unitProductDuty = new LightAmountField();
			unitProductDuty.setAmountFormat(amountFormat);
			LightAmountField unitDuty = new LightAmountField();
			unitDuty.setAmountFormat(amountFormat);
		  long productID;
		  long stockID;
		  LightNumberField origCasesOrdered = new LightNumberField();
		  LightNumberField origBottlesOrdered = new LightNumberField();
		  LightNumberField casesOrdered = new LightNumberField();
		  LightNumberField bottlesOrdered = new LightNumberField();

		  int itemID;
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(amountFormat);
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(amountFormat);
			LightAmountField totalProductDuty = new LightAmountField();
			totalProductDuty.setAmountFormat(amountFormat);
			LightAmountField totalDuty = new LightAmountField();
			totalDuty.setAmountFormat(amountFormat);
			LightAmountField totalNetOfDuty = new LightAmountField();
			totalNetOfDuty.setAmountFormat(amountFormat);
		  LightNumberField casesRemaining = new LightNumberField();
			LightAmountField unitTransferPrice = new LightAmountField();
			unitTransferPrice.setAmountFormat(amountFormat);
			LightAmountField totalTransferPrice = new LightAmountField();
			totalTransferPrice.setAmountFormat(amountFormat);
			float standardCaseCost = 0;
			float standardTotalCost = 0;
			float marginAdjustmentCaseCost = 0;
			float marginAdjustmentTotalCost = 0;
			float productCost = 0;
			float shippingCost = 0;
			float rhdCost = 0;
			float rentCost = 0;
			float additionalCost = 0;

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			// The order date drives the standard cost, margin adjustment and cost price lookups; a
			// failure reading it stops the save before any row is written.
			orderPlacedDate.setDate(getOrderPlacedDate());

		  String saveStatement = "";
		  for (int row = 0; row < modifiedRows.size(); row++)
		  {
		  	int rowId = (modifiedRows.elementAt(row)).intValue();

				// Column 0 is the product code, empty only when no product was chosen for the row.
				if (getValueAt(rowId, 0) == null
					|| ((String)getValueAt(rowId, 0)).equals(""))
				{
					throw new Exception("Please select a product");
				}

				if (getValueAt(rowId, casePriceColumn) == null
					|| ((String)getValueAt(rowId, casePriceColumn)).equals(""))
				{
					if (getFreeOfCharge())
					{
						throw new Exception("Please enter a case unit cost");
					}
					else
					{
						throw new Exception("Please enter a case unit price");
					}
				}

				// Duty cells are required only when duty is added to the order.
				if (addDutyToOrder
					&& (getValueAt(rowId, caseDutyColumn) == null
					|| ((String)getValueAt(rowId, caseDutyColumn)).equals("")))
				{
					throw new Exception("Please enter a case duty price");
				}

				// Rejected only when both quantities are blank; either one alone is enough.
				if ((getValueAt(rowId, casesOrderedColumn) == null
					|| ((String)getValueAt(rowId, casesOrderedColumn)).equals(""))
					&& (getValueAt(rowId, bottlesOrderedColumn) == null
					|| ((String)getValueAt(rowId, bottlesOrderedColumn)).equals("")))
				{
					throw new Exception("Please enter a number of cases and/or bottles ordered");
				}

				if (getValueAt(rowId, totalPriceColumn) == null
					|| ((String)getValueAt(rowId, totalPriceColumn)).equals(""))
				{
					if (getFreeOfCharge())
					{
						throw new Exception("Please enter a total item cost");
					}
					else
					{
						throw new Exception("Please enter a total item price");
					}
				}

				if (addDutyToOrder
					&& (getValueAt(rowId, totalDutyColumn) == null
					|| ((String)getValueAt(rowId, totalDutyColumn)).equals("")))
				{
					throw new Exception("Please enter a total item duty");
				}

		  	productID = ((Long)getKeyValueAt(rowId, productIDKey)).longValue();
		  	stockID = ((Long)getKeyValueAt(rowId, porterageStockIDKey)).longValue();

				// Each field is reset to zero before parsing, so a blank or unparsable cell is
				// saved as 0 rather than as the previous row's value.
				unitCost.setAmount(0.0);
				unitPrice.setAmount(0.0);
				unitProductDuty.setAmount(0.0);
				unitDuty.setAmount(0.0);
				casesOrdered.setNumber(0);
				bottlesOrdered.setNumber(0);
				totalCost.setAmount(0.0);
				totalPrice.setAmount(0.0);
				totalProductDuty.setAmount(0.0);
				totalDuty.setAmount(0.0);
				totalNetOfDuty.setAmount(0.0);
				casesRemaining.setNumber(0);
				unitTransferPrice.setAmount(0.0);
				totalTransferPrice.setAmount(0.0);

				try
				{
					casesRemaining.setNumber((String)getValueAt(rowId, casesRemainingColumn));
				}
				catch (Exception e) {}
				try
				{
					// Unit and total cost and price come from the keys, so both are saved whatever
					// the free-of-charge display shows.
					unitCost.setAmount((String)getKeyValueAt(rowId, unitCostKey));
				}
				catch (Exception e) {}
				try
				{
					unitPrice.setAmount((String)getKeyValueAt(rowId, unitPriceKey));
				}
				catch (Exception e) {}
				try
				{
					unitProductDuty.setAmount((String)getValueAt(rowId, caseProductDutyColumn));
				}
				catch (Exception e) {}
				try
				{
					unitDuty.setAmount((String)getValueAt(rowId, caseDutyColumn));
				}
				catch (Exception e) {}
				try
				{
					casesOrdered.setNumber((String)getValueAt(rowId, casesOrderedColumn));
				}
				catch (Exception e) {}
				try
				{
					bottlesOrdered.setNumber((String)getValueAt(rowId, bottlesOrderedColumn));
				}
				catch (Exception e) {}
				try
				{
					totalCost.setAmount((String)getKeyValueAt(rowId, totalCostKey));
				}
				catch (Exception e) {}
				try
				{
					totalPrice.setAmount((String)getKeyValueAt(rowId, totalPriceKey));
				}
				catch (Exception e) {}
				try
				{
					totalProductDuty.setAmount((String)getValueAt(rowId, totalProductDutyColumn));
				}
				catch (Exception e) {}
				try
				{
					totalDuty.setAmount((String)getValueAt(rowId, totalDutyColumn));
				}
				catch (Exception e) {}
				try
				{
					totalNetOfDuty.setAmount((String)getValueAt(rowId, totalNetOfDutyColumn));
				}
				catch (Exception e) {}
				try
				{
					unitTransferPrice.setAmount((String)getValueAt(rowId, unitTransferPriceColumn));
				}
				catch (Exception e) {}

				// Loose bottles count as part cases. Example: 3 cases and 6 bottles at 12 per case
				// give 3.5 cases.
				float totalNumCases = casesOrdered.getNumber();
				if (bottlesOrdered.getNumber() > 0)
				{
					if (productID > 0)
					{
						String query = " select BottlesPerCase"
						+ " from   tblProduct"
						+ " where  ID = " + productID;
						try
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
							{
								int bottlesPerCase = resultSet.getInt(1);
								totalNumCases = totalNumCases + (float)bottlesOrdered.getNumber() / (float)bottlesPerCase;
							}
							resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage()
								+ " [" + ex.getSQLState() + "] Database error code:"
								+ ex.getErrorCode());
						}
					}
				}
				// Example: a unit transfer price of 8.00 over 3.5 cases gives 28.00.
				totalTransferPrice.setAmount(unitTransferPrice.getAmount() * totalNumCases);

				// Standard and margin-adjustment figures come from Params per case and are rounded
				// to 2 places before and after scaling by total cases.
				standardCaseCost = (float)Params.round(Params.getStandardCaseCost(productID, orderPlacedDate, getOriginatingWarehouseID()), 2);
				standardTotalCost = (float)Params.round(standardCaseCost * totalNumCases, 2);

				marginAdjustmentCaseCost = (float)Params.round(Params.getMarginAdjustmentCaseCost(productID, orderPlacedDate, getCurrencyID(), getCurrencyCode()), 2);
				marginAdjustmentTotalCost = (float)Params.round(marginAdjustmentCaseCost * totalNumCases, 2);

				productCost = 0;
				shippingCost = 0;
				rhdCost = 0;
				rentCost = 0;
				additionalCost = 0;
				// Uses the newest cost-price row effective on or before the order date; with none,
				// the four components stay 0. AdditionalCost is saved as 0.
				String query = " select PurchasePricePerCase,"
				+ "        ShippingCost,"
				+ "        RHDCost,"
				+ "        RentCost"
				+ " from   tblProductCostPrice"
				+ " where  ProductID = " + productID
	    		+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate()
				+ " order by EffectiveDate desc";
				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						float productPricePerCase = resultSet.getFloat(1);
						float productShippingCost = resultSet.getFloat(2);
						float productRHDCost = resultSet.getFloat(3);
						float productRentCost = resultSet.getFloat(4);

						productCost = (float)Params.round(productPricePerCase * totalNumCases, 2);
						shippingCost = (float)Params.round(productShippingCost * totalNumCases, 2);
						rhdCost = (float)Params.round(productRHDCost * totalNumCases, 2);
						rentCost = (float)Params.round(productRentCost * totalNumCases, 2);
					}
			  	resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage()
		    		+ " [" + ex.getSQLState() + "] Database error code:"
		    		+ ex.getErrorCode());
				}
				try
				{
					// Stored quantities are read before the update so that stock moves only by the
					// difference. Example: 5 cases stored and 7 now takes 2 more from stock; 3 now
					// returns 2.
					if (checkDBRow(rowId))
					{
				    itemID = ((Integer)getKeyValueAt(rowId, salesOrderItemIDKey)).intValue();

						query = " select CasesOrdered,"
						+ "	 BottlesOrdered"
					  + " from	 tblPorterageSalesOrderItem"
					  + " where	 PorterageSalesOrderID = " + salesOrderID
					  + " and	 ItemID = " + itemID;
						try
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
							{
								origCasesOrdered.setNumber(resultSet.getInt(1));
								origBottlesOrdered.setNumber(resultSet.getInt(2));
							}
		  		  	resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage()
       							+ " [" + ex.getSQLState() + "] Database error code:"
       							+ ex.getErrorCode());
						}

						saveStatement = " update tblPorterageSalesOrderItem"
						+ " set    UnitCost = " + unitCost.getAmount() + ","
						+ "        UnitPrice = " + unitPrice.getAmount() + ","
						+ "	 UnitProductDuty = " + unitProductDuty.getAmount() + ","
						+ "	 UnitDuty = " + unitDuty.getAmount() + ","
      					+ "	 CasesOrdered = " + casesOrdered.getNumber() + ","
      					+ "	 BottlesOrdered = " + bottlesOrdered.getNumber() + ","
						+ "	 TotalCost = " + totalCost.getAmount() + ","
						+ "	 TotalPrice = " + totalPrice.getAmount() + ","
						+ "	 TotalProductDuty = " + totalProductDuty.getAmount() + ","
						+ "	 TotalDuty = " + totalDuty.getAmount() + ","
						+ "	 TotalNetOfDuty = " + totalNetOfDuty.getAmount() + ","
						+ "	 CasesRemaining = " + casesRemaining.getNumber() + ","
  					+ "	 UnitTransferPrice = " + unitTransferPrice.getAmount() + ","
  					+ "	 TotalTransferPrice = " + totalTransferPrice.getAmount() + ","
						+ "        StandardCaseCost = " + standardCaseCost + ","
						+ "        StandardTotalCost = " + standardTotalCost + ","
						+ "        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost + ","
						+ "        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost + ","
						+ "        ProductCost = " + productCost + ","
						+ "        ShippingCost = " + shippingCost + ","
						+ "        RHDCost = " + rhdCost + ","
						+ "        RentCost = " + rentCost + ","
						+ "        AdditionalCost = " + additionalCost
	      				+ " where	 PorterageSalesOrderID = " + salesOrderID
 	      				+ " and	 ItemID = " + itemID;

						try
						{
							Params.db_statement.executeUpdate(saveStatement);

							if (updateStock)
							{
	  							PorterageSalesOrderItems.updatePorterageStock(productID, stockID, casesOrdered.getNumber() - origCasesOrdered.getNumber(), bottlesOrdered.getNumber() - origBottlesOrdered.getNumber());
							}
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage()
        						+ " [" + ex.getSQLState() + "] Database error code:"
         						+ ex.getErrorCode());
						}
						catch (Exception e)
						{
							throw e;
						}
					}
					else
					{
				    // A new row gets the next ItemID for this order, and the key is set before the
				    // insert, so a later save of the same row takes the update path.
				    itemID = getItemID();
				    setKeyValueAt(new Integer(itemID), rowId, salesOrderItemIDKey);

						saveStatement = " insert into tblPorterageSalesOrderItem  "
						+ " (PorterageSalesOrderID,"
						+ "    ItemID,"
						+ "    ProductID,"
						+ "    PorterageStockID,"
						+ "    UnitCost,"
						+ "    UnitPrice,"
						+ "    UnitProductDuty,"
						+ "    UnitDuty,"
						+ "    CasesOrdered,"
						+ "    BottlesOrdered,"
						+ "    TotalCost,"
						+ "    TotalPrice,"
						+ "    TotalProductDuty,"
						+ "    TotalDuty,"
						+ "    TotalNetOfDuty,"
						+ "    CasesRemaining,"
						+ "    UnitTransferPrice,"
						+ "    TotalTransferPrice,"
						+ "    StandardCaseCost,"
						+ "    StandardTotalCost,"
						+ "    MarginAdjustmentCaseCost,"
						+ "    MarginAdjustmentTotalCost,"
						+ "    ProductCost,"
						+ "    ShippingCost,"
						+ "    RHDCost,"
						+ "    RentCost,"
						+ "    AdditionalCost)"
				    + " values (" + salesOrderID
						+ "," + itemID
						+ "," + productID
						+ "," + stockID
						+ "," + unitCost.getAmount()
						+ "," + unitPrice.getAmount()
						+ "," + unitProductDuty.getAmount()
						+ "," + unitDuty.getAmount()
						+ "," + casesOrdered.getNumber()
						+ "," + bottlesOrdered.getNumber()
						+ "," + totalCost.getAmount()
						+ "," + totalPrice.getAmount()
						+ "," + totalProductDuty.getAmount()
						+ "," + totalDuty.getAmount()
						+ "," + totalNetOfDuty.getAmount()
						+ "," + casesRemaining.getNumber()
						+ "," + unitTransferPrice.getAmount()
						+ "," + totalTransferPrice.getAmount()
						+ "," + standardCaseCost
						+ "," + standardTotalCost
						+ "," + marginAdjustmentCaseCost
						+ "," + marginAdjustmentTotalCost
						+ "," + productCost
						+ "," + shippingCost
						+ "," + rhdCost
						+ "," + rentCost
						+ "," + additionalCost
						+ ")";
						try
  		  		{
  		    		Params.db_statement.executeUpdate(saveStatement);
  		    		if (updateStock)
  		    		{
  		    		  PorterageSalesOrderItems.updatePorterageStock(productID, stockID, casesOrdered.getNumber(), bottlesOrdered.getNumber());
  		    	  }
  		      }
	  				catch (SQLException ex)
       			{
    	  			throw new Exception(ex.getMessage()
        				+ " [" + ex.getSQLState() + "] Database error code:"
        				+ ex.getErrorCode());
      			}
      			catch (Exception e)
      			{
        			throw e;
      			}
		  		}

					// Accruals are refreshed after both inserts and updates, once the item row
					// holds its new figures.
					Accrual.updatePorterageSalesOrderItemAccruals(salesOrderID, itemID);
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			// Cleared only after every modified row is written.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has an item ID key and an item with that ID exists for
		 * salesOrderID; rows from addRow have a null key until save assigns one.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;

		  if (getKeyValueAt(rowId, salesOrderItemIDKey) != null)
		  {
				int itemID = ((Integer)getKeyValueAt(rowId, salesOrderItemIDKey)).intValue();

				try
				{
			   	String query = " select 0"
			 		+ " from   tblPorterageSalesOrderItem"
			 		+ " where  PorterageSalesOrderID = " + salesOrderID
			 		+ " and    ItemID = " + itemID;
					resultSet = Params.db_statement.executeQuery(query);
			  	if (resultSet.next())
			 		{
						DBrecord = true;
				  }
		  		resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage()
		    		+ " [" + ex.getSQLState() + "] Database error code:"
		    		+ ex.getErrorCode());
				}
		  }

		  return DBrecord;
		}

		/**
		 * Next ItemID for the order: the highest existing one plus 1. Example: items 1, 2 and 4
		 * give 5, and an order with no items gives 1, since getInt reads the null max as 0.
		 */
		private int getItemID() throws Exception
	  {
			int itemID = 0;
			String query = " select max(ItemID)"
			+ " from   tblPorterageSalesOrderItem"
			+ " where  PorterageSalesOrderID = " + salesOrderID;
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					itemID = resultSet.getInt(1);
			  }
			 	resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()
					+ " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
			itemID = itemID + 1;
			return itemID;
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
		 * Returns the total record count from the count query, not the page size.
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

  	/**
  	 * Free-of-charge orders get cost titles for the case price and total columns; if the flag
  	 * cannot be read, the stored title is used.
  	 */
  	public String getColumnName(int column)
  	{
			try
			{
				if (getFreeOfCharge() && column == PorterageSalesOrderItems.casePriceColumn)
				{
					return "<html><div align=center><small>Case" + "<br>" + "Cost</small></div></html>";
				}
				else if (getFreeOfCharge() && column == PorterageSalesOrderItems.totalPriceColumn)
				{
					return "<html><div align=center><small>Total" + "<br>" + "Cost</small></div></html>";
				}
				else
				{
					if (columnNames[column] == null)
					{
						return "";
					}
					else
					{
						return columnNames[column];
					}
				}
			}
			catch (Exception ex)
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
  	}

		/**
		 * All thirteen columns report String, matching the formatted text the model stores; any
		 * other index reports Object.
		 */
		public Class getColumnClass(int column)
  	{
			if (column == 0)
			{
				return String.class;
			}
			if (column == 1)
  		{
  			return String.class;
  		}
			if (column == 2)
  		{
  			return String.class;
  		}
			if (column == 3)
  		{
  			return String.class;
  		}		
			if (column == 4)
  		{
  			return String.class;
  		}
			if (column == 5)
  		{
  			return String.class;
  		}
			if (column == 6)
  		{
  			return String.class;
  		}
			if (column == 7)
  		{
  			return String.class;
  		}
			if (column == 8)
  		{
  			return String.class;
  		}
			if (column == 9)
  		{
  			return String.class;
  		}
			if (column == 10)
  		{
  			return String.class;
  		}
			if (column == 11)
  		{
  			return String.class;
  		}
			if (column == 12)
  		{
  			return String.class;
  		}
			else
			{
	      return Object.class;
			}
  	}

  	/**
  	 * Code, description, cases remaining, product duty, total product duty and net of duty are
  	 * looked up or calculated, so they cannot be edited.
  	 */
  	public boolean isCellEditable(int row, int column)
  	{
  		if (column == productCodeColumn
  			|| column == productDescriptionColumn
  			|| column == casesRemainingColumn
  			|| column == caseProductDutyColumn
  			|| column == totalProductDutyColumn
  			|| column == totalNetOfDutyColumn)
  		{
  		 	return false;
  		}
  		else
  		{
  	  	return true;
  		}
  	}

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
  	 * Every write, including the model's own, marks the row modified. Amount cells are parsed and
  	 * reformatted; quantity cells are normalised and stock-checked when changed. A failed parse or
  	 * stock check shows a message and leaves the cell unchanged. Unless refresh is set, quantity,
  	 * case price and case duty edits recompute the row and order totals, total edits recompute
  	 * order totals, and a cases edit refreshes cases remaining.
  	 */
  	public void setValueAt(Object value, int row, int column)
  	{
		  if (modifiedRows.indexOf(new Integer(row)) < 0)
		  {
  			modifiedRows.addElement(new Integer(row));
		  }

  		if (column == casePriceColumn
  			|| column == caseDutyColumn
  			|| column == totalPriceColumn
  			|| column == totalDutyColumn
	  		|| column == unitTransferPriceColumn)
  		{
		    LightAmountField amnt = new LightAmountField();
		    amnt.setAmountFormat(amountFormat);
    		try
				{
  				String currencySymbol = getCurrencySymbol();
      		// An empty or missing currency symbol turns off symbol display for this amount.
      		if (currencySymbol == null || currencySymbol.equals(""))
  				{
  	    		amnt.getAmountFormat().setCurrencySymbol("");
  	    		amnt.getAmountFormat().setShowCurrencySymbol(false);
  	   		}
  	   		else
  	   		{
  	    		amnt.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
  	    		amnt.getAmountFormat().setShowCurrencySymbol(true);
  	  		}
				}
    		catch (Exception e) {}

  			try
  			{
  				amnt.setAmount((String)value);
	    		value = amnt.getText();
  			}
 				catch (Exception ex)
  			{
  	  		JOptionPane.showMessageDialog(parentFrame,
						ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  				return;
  	 		}

  	 		// Case price and total edits also update the cost or price key for the current mode,
  	 		// so the edited figure survives a free-of-charge switch and is what save writes.
  	 		if (column == casePriceColumn)
	 			{
				 	try
					{
						if (getFreeOfCharge())
						{
		 					setKeyValueAt(amnt.getText(), row, unitCostKey);
		 				}
		 				else
		 				{
		 					setKeyValueAt(amnt.getText(), row, unitPriceKey);
		 				}
					}
					catch (Exception e) {}
	    	}
	    	else if (column == totalPriceColumn)
	    	{
	    		try
					{
						if (getFreeOfCharge())
						{
		 					setKeyValueAt(amnt.getText(), row, totalCostKey);
		 				}
		 				else
		 				{
		 					setKeyValueAt(amnt.getText(), row, totalPriceKey);
		 				}
		 			}
		 			catch (Exception e) {}
	    	}
  		}
  		if (column == casesOrderedColumn
  			|| column == bottlesOrderedColumn)
			{
  			LightNumberField num = new LightNumberField();
  			try
  			{
  				num.setNumber((String)value);
	    		value = num.getText();
	    		// Only a changed quantity is stock-checked; a new row's cell is null, so its first
	    		// quantity is always checked.
	    		if (!value.equals((String)getValueAt(row, column)))
	    		{
						checkStockLevel(row, column, num.getNumber());
					}
  			}
   			catch (Exception ex)
  			{
  	  		JOptionPane.showMessageDialog(parentFrame,
 	 					ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  				return;
  	 		}
	  	}

  		Vector<Object> dataRow = rows.elementAt(row);
  		dataRow.setElementAt(value, column);
  		fireTableCellUpdated(row, column);

  		// Writes made during a recalculation stop here, which keeps calculatePriceAndDuty from
  		// calling itself again.
  		if (refresh)
  		{
  			return;
  	 	}

		 	if (column == casePriceColumn
	 			|| column == caseDutyColumn
	 			|| column == casesOrderedColumn
	 			|| column == bottlesOrderedColumn)
	 		{
				try
				{
	    		calculatePriceAndDuty(row);
	 				calculateTotalAmounts();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame,
						ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
		 	}

		 	if (column == totalPriceColumn
	 			|| column == totalDutyColumn )
	 		{
				try
				{
	 		 		calculateTotalAmounts();
				}
				catch (Exception ex)
				{
 	  				JOptionPane.showMessageDialog(parentFrame,
						ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
		  }

		  // Cases remaining is refreshed only for case edits, since getCasesRemaining works in
		  // whole cases.
		  if (column == casesOrderedColumn)
	 		{
  			LightNumberField casesOrdered = new LightNumberField();
	 			LightNumberField casesRemaining = new LightNumberField();
       	try
  			{
  				casesOrdered.setNumber((String)value);
					casesRemaining.setNumber(getCasesRemaining(row, casesOrdered.getNumber()));
					// refresh is raised so the cases remaining write stores its value and returns.
					refresh = true;
  				setValueAt(casesRemaining.getText(), row, casesRemainingColumn);
					refresh = false;
 	 			}
   			catch (Exception ex)
      	{
  				JOptionPane.showMessageDialog(parentFrame,
						ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  		 	}
			}
  	}

  	/**
  	 * Rewrites each loaded row's case price and total cells from the cost keys when the order is
  	 * free of charge, otherwise from the price keys. Because it goes through setValueAt, every row
  	 * is marked modified and the case price write recalculates that row's totals and the order
  	 * totals.
  	 */
  	public void setFreeOfCharge() throws Exception
  	{
		LightAmountField caseCost = new LightAmountField();
		caseCost.setAmountFormat(amountFormat);
		LightAmountField casePrice = new LightAmountField();
		casePrice.setAmountFormat(amountFormat);
		LightAmountField totalCost = new LightAmountField();
		totalCost.setAmountFormat(amountFormat);
		LightAmountField totalPrice = new LightAmountField();
		totalPrice.setAmountFormat(amountFormat);

		for (int rowId = 0; rowId < rows.size(); rowId++)
		{
			caseCost.setText((String)getKeyValueAt(rowId, unitCostKey));
			casePrice.setText((String)getKeyValueAt(rowId, unitPriceKey));
			totalCost.setText((String)getKeyValueAt(rowId, totalCostKey));
			totalPrice.setText((String)getKeyValueAt(rowId, totalPriceKey));

			if (getFreeOfCharge())
			{
				setValueAt(caseCost.getText(), rowId, casePriceColumn);
				setValueAt(totalCost.getText(), rowId, totalPriceColumn);
			}
			else
			{
				setValueAt(casePrice.getText(), rowId, casePriceColumn);
				setValueAt(totalPrice.getText(), rowId, totalPriceColumn);
			}
  		}
  	}

		/**
		 * Rejects a quantity edit when the bottles it needs beyond the row's stored quantity
		 * exceed TotalBottles on the stock row. The edited column uses the new value, the other
		 * its current cell. Example at 12 per case: 2 cases stored, edited to 5 cases and 6
		 * bottles needs 66 - 24 = 42 more bottles, rejected if stock holds 40.
		 */
		private void checkStockLevel(int row, int column, int value) throws Exception
		{
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			if (column == casesOrderedColumn)
			{
				casesOrdered.setNumber(value);
			}
			else
			{
				try
				{
					casesOrdered.setNumber((String)getValueAt(row, casesOrderedColumn));
				}
				catch (Exception e) {}
			}
			if (column == bottlesOrderedColumn)
			{
				bottlesOrdered.setNumber(value);
			}
			else
			{
				try
				{
					bottlesOrdered.setNumber((String)getValueAt(row, bottlesOrderedColumn));
				}
				catch (Exception e) {}
			}

		  // Product and stock keys must already be set; selectProduct writes them before any
		  // quantity.
		  long productID = ((Long)getKeyValueAt(row, productIDKey)).longValue();
		  long stockID = ((Long)getKeyValueAt(row, porterageStockIDKey)).longValue();

			int bottlesPerCase = 0;
			int totalBottlesOrdered = 0;
			int totalBottlesAvailable = 0;

			try
			{
				String query = " select BottlesPerCase"
				+ " from   tblProduct"
				+ " where  ID = " + productID;
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					bottlesPerCase = resultSet.getInt(1);
				}
				resultSet.close();
				totalBottlesOrdered = casesOrdered.getNumber() * bottlesPerCase
					+ bottlesOrdered.getNumber();

				// Unsaved rows compare their whole quantity with stock, since nothing has been
				// taken from stock for them yet.
				if (checkDBRow(row))
				{
			    int itemID = ((Integer)getKeyValueAt(row, salesOrderItemIDKey)).intValue();

					query = " select CasesOrdered,"
					+ "        BottlesOrdered"
					+ " from   tblPorterageSalesOrderItem"
					+ " where  PorterageSalesOrderID = " + salesOrderID
					+ " and    ItemID = " + itemID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						int origCasesOrdered = resultSet.getInt(1);
						int origBottlesOrdered = resultSet.getInt(2);
						int origTotalBottlesOrdered = origCasesOrdered * bottlesPerCase
							+ origBottlesOrdered;
						totalBottlesOrdered = totalBottlesOrdered - origTotalBottlesOrdered;
					}
					resultSet.close();
				}

				query = " select TotalBottles"
				+ " from   tblPorterageStock"
				+ " where  ID = " + stockID;
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					totalBottlesAvailable = resultSet.getInt(1);
				}
				resultSet.close();
				if (totalBottlesOrdered > totalBottlesAvailable)
				{
					throw new Exception("There is not enough stock available on the porterage stock");
				}
		  }
	  	catch (SQLException ex)
	  	{
	  		throw new Exception(ex.getMessage()
       			+ " [" + ex.getSQLState() + "] Database error code:"
       			+ ex.getErrorCode());
	  	}
		}

   	/**
   	 * Recomputes a row's total, total product duty, total duty element and net of duty from the
   	 * unit keys, duty cells and quantities, pricing loose bottles at the case value over bottles
   	 * per case. Example: case price 60.00 at 12 per case, 2 cases and 3 bottles give 135.00; with
   	 * 24.00 duty per case, product duty is 54.00 and net of duty 81.00.
   	 */
   	public void calculatePriceAndDuty(int row) throws Exception
  	{
	  	long productID = ((Long)getKeyValueAt(row, productIDKey)).longValue();
	  	LightNumberField casesOrdered = new LightNumberField();
	  	LightNumberField bottlesOrdered = new LightNumberField();

			try
			{
				amountFormat.setCurrencySymbol(getCurrencySymbol());
			}
			catch (Exception e) {}
			LightAmountField caseCost = new LightAmountField();
			caseCost.setAmountFormat(amountFormat);
			LightAmountField bottleCost = new LightAmountField();
			bottleCost.setAmountFormat(amountFormat);
			LightAmountField casePrice = new LightAmountField();
			casePrice.setAmountFormat(amountFormat);
			LightAmountField bottlePrice = new LightAmountField();
			bottlePrice.setAmountFormat(amountFormat);
	  	LightAmountField caseProductDuty = new LightAmountField();
	  	caseProductDuty.setAmountFormat(amountFormat);
			LightAmountField caseDuty = new LightAmountField();
			caseDuty.setAmountFormat(amountFormat);
			LightAmountField bottleProductDuty = new LightAmountField();
			bottleProductDuty.setAmountFormat(amountFormat);
	  	LightAmountField bottleDuty = new LightAmountField();
	  	bottleDuty.setAmountFormat(amountFormat);
  		LightAmountField totalCost = new LightAmountField();
  		totalCost.setAmountFormat(amountFormat);
	  	LightAmountField totalPrice = new LightAmountField();
	  	totalPrice.setAmountFormat(amountFormat);
	  	LightAmountField totalProductDuty = new LightAmountField();
	  	totalProductDuty.setAmountFormat(amountFormat);
	  	LightAmountField totalDuty = new LightAmountField();
	  	totalDuty.setAmountFormat(amountFormat);
	  	LightAmountField totalNetOfDuty = new LightAmountField();
	  	totalNetOfDuty.setAmountFormat(amountFormat);

			try
			{
				caseCost.setAmount((String)getKeyValueAt(row, unitCostKey));
			}
			catch (Exception e) {}
			try
			{
				casePrice.setAmount((String)getKeyValueAt(row, unitPriceKey));
			}
			catch (Exception e) {}
			try
			{
				caseProductDuty.setAmount((String)getValueAt(row, caseProductDutyColumn));
			}
			catch (Exception e) {}
			try
			{
				caseDuty.setAmount((String)getValueAt(row, caseDutyColumn));
			}
			catch (Exception e) {}
			try
			{
				casesOrdered.setNumber((String)getValueAt(row, casesOrderedColumn));
			}
			catch (Exception e) {}
			try
			{
				bottlesOrdered.setNumber((String)getValueAt(row, bottlesOrderedColumn));
			}
			catch (Exception e) {}

	  	if (productID > 0)
	  	{
				String query = " select BottlesPerCase"
				+ " from   tblProduct"
				+ " where  ID = " + productID;
				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						int bottlesPerCase = resultSet.getInt(1);
						// Bottle cost and price stay 0 when bottles per case is not positive, so
						// loose bottles add nothing to the total.
						if (bottlesPerCase > 0)
						{
							bottleCost.setAmount(caseCost.getAmount() / bottlesPerCase);
							bottlePrice.setAmount(casePrice.getAmount() / bottlesPerCase);
						}
						bottleProductDuty.setAmount(caseProductDuty.getAmount() / bottlesPerCase);
						// Without duty added to the order, loose bottles carry no duty element.
						if (!addDutyToOrder)
						{
			    			bottleDuty.setAmount(0.0);
						}
						else
						{
			    			bottleDuty.setAmount(caseDuty.getAmount() / bottlesPerCase);
						}
	      			}
					resultSet.close();
				}
	  	  		catch (SQLException ex)
	  	  		{
	  				throw new Exception(ex.getMessage()
       				+ " [" + ex.getSQLState() + "] Database error code:"
        			+ ex.getErrorCode());
	  	  		}
	  	}

			// Free-of-charge rows compute only the cost total and sale rows only the price total;
			// the other total is neither calculated nor written.
			if (getFreeOfCharge())
			{
		  	totalCost.setAmount((casesOrdered.getNumber() * caseCost.getAmount()) + (bottlesOrdered.getNumber() * bottleCost.getAmount()));
			}
			else
			{
  		  totalPrice.setAmount((casesOrdered.getNumber() * casePrice.getAmount()) + (bottlesOrdered.getNumber() * bottlePrice.getAmount()));
			}
			totalProductDuty.setAmount((casesOrdered.getNumber() * caseProductDuty.getAmount()) + (bottlesOrdered.getNumber() * bottleProductDuty.getAmount()));
			totalDuty.setAmount((casesOrdered.getNumber() * caseDuty.getAmount()) + (bottlesOrdered.getNumber() * bottleDuty.getAmount()));
			if (getFreeOfCharge())
			{
		  	totalNetOfDuty.setAmount(totalCost.getAmount() - totalProductDuty.getAmount());
			}
			else
			{
  		  totalNetOfDuty.setAmount(totalPrice.getAmount() - totalProductDuty.getAmount());
			}

	  	// refresh stops the writes below from recalculating again. The total key is updated
	  	// alongside the cell so save and setFreeOfCharge read the new figure.
	  	refresh = true;
			if (getFreeOfCharge())
			{
	  		setValueAt(totalCost.getText(), row, totalPriceColumn);
      	setKeyValueAt(totalCost.getText(), row, totalCostKey);
			}
			else
			{
	  		setValueAt(totalPrice.getText(), row, totalPriceColumn);
      	setKeyValueAt(totalPrice.getText(), row, totalPriceKey);
			}
	  	setValueAt(totalProductDuty.getText(), row, totalProductDutyColumn);
	  	setValueAt(totalDuty.getText(), row, totalDutyColumn);
	  	setValueAt(totalNetOfDuty.getText(), row, PorterageSalesOrderItems.totalNetOfDutyColumn);
	  	refresh = false;
  	}

   	/**
   	 * Sums total price, product duty and duty element over the rows loaded in the model and sends
   	 * them to the parent with net of duty (price minus product duty) and the case and weight
   	 * totals. A row whose cells do not all parse is left out entirely.
   	 */
   	public void calculateTotalAmounts() throws Exception
  	{
			float totalPriceValue = 0;
  		float totalProductDutyValue = 0;
  		float totalDutyValue = 0;
			float totalNetOfDutyValue = 0;

			try
			{
				amountFormat.setCurrencySymbol(getCurrencySymbol());
			}
			catch (Exception e) {}
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(amountFormat);
			LightAmountField totalProductDuty = new LightAmountField();
			totalProductDuty.setAmountFormat(amountFormat);
			LightAmountField totalDuty = new LightAmountField();
			totalDuty.setAmountFormat(amountFormat);

			for (int row = 0; row < getRowCount(); row++)
			{
				try
				{
					totalPrice.setAmount((String)getValueAt(row, totalPriceColumn));
					totalProductDuty.setAmount((String)getValueAt(row, totalProductDutyColumn));
					totalDuty.setAmount((String)getValueAt(row, totalDutyColumn));
					totalPriceValue = (float)(totalPriceValue + totalPrice.getAmount());
					totalProductDutyValue = (float)(totalProductDutyValue + totalProductDuty.getAmount());
					totalDutyValue = (float)(totalDutyValue + totalDuty.getAmount());
					totalNetOfDutyValue = (float)(totalNetOfDutyValue + (totalPrice.getAmount() - totalProductDuty.getAmount()));
				}
				catch (Exception e) {}
			}
			setTotalPrice(totalPriceValue);
			setTotalProductDuty(totalProductDutyValue);
			setTotalDuty(totalDutyValue);
			setTotalNetOfDuty(totalNetOfDutyValue);
			setTotalNumberOfCases(getTotalNumberOfCases());
			setTotalOrderWeight(getTotalOrderWeight());
  	}

  	/**
  	 * Changes only the hidden key; it neither marks the row modified nor notifies the table.
  	 */
  	public void setKeyValueAt(Object value, int row, int column)
  	{
    	Vector<Object> keyRow = keys.elementAt(row);
    	keyRow.setElementAt(value, column);
  	}

  	/**
  	 * True while any row is new or edited since the last load, clear or successful save.
  	 */
  	public boolean modified()
  	{
  		if (modifiedRows.isEmpty())
  		{
    		return false;
  		}
  		else
  		{
    		return true;
  		}
  	}

 		/**
 		 * Total cases across loaded rows with loose bottles as part cases. Example: 2 cases and 6
 		 * bottles at 12 per case count as 30 / 12 = 2.5. Rows with no product or a non-positive
 		 * bottles-per-case value add nothing.
 		 */
 		public float getTotalNumberOfCases() throws Exception
 		{
			float totalNumberOfCases = 0;
	  	LightNumberField casesOrdered = new LightNumberField();
	  	LightNumberField bottlesOrdered = new LightNumberField();

			for (int rowId = 0; rowId < rows.size(); rowId++)
			{
				try
				{
					casesOrdered.setNumber((String)getValueAt(rowId, casesOrderedColumn));
				}
				catch (Exception e) {}
				try
				{
					bottlesOrdered.setNumber((String)getValueAt(rowId, bottlesOrderedColumn));
				}
				catch (Exception e) {}

		  	long productID = ((Long)getKeyValueAt(rowId, productIDKey)).longValue();
				if (productID > 0)
				{
					String query = " select BottlesPerCase"
					+ " from   tblProduct"
					+ " where  ID = " + productID;
					try
					{
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
						{
							int bottlesPerCase = resultSet.getInt(1);
							if (bottlesPerCase > 0)
							{
								int totalBottles = casesOrdered.getNumber() * bottlesPerCase
									+ bottlesOrdered.getNumber();
								float numberOfCases = (float)totalBottles / (float)bottlesPerCase;
								totalNumberOfCases = totalNumberOfCases + numberOfCases;
							}
						}
						resultSet.close();
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage()
							+ " [" + ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
					}
				}
			}

			return totalNumberOfCases;
		}

   	/**
   	 * Total weight across loaded rows: total bottles times the product's BottleWeight. Example: 30
   	 * bottles at 1.25 give 37.5. Rows with no product or a non-positive bottles-per-case value add
   	 * nothing.
   	 */
   	public float getTotalOrderWeight() throws Exception
  	{
			float totalOrderWeight = 0;
	  	LightNumberField casesOrdered = new LightNumberField();
	  	LightNumberField bottlesOrdered = new LightNumberField();

			for (int rowId = 0; rowId < rows.size(); rowId++)
			{
				try
				{
					casesOrdered.setNumber((String)getValueAt(rowId, casesOrderedColumn));
				}
				catch (Exception e) {}
				try
				{
					bottlesOrdered.setNumber((String)getValueAt(rowId, bottlesOrderedColumn));
				}
				catch (Exception e) {}

		  	long productID = ((Long)getKeyValueAt(rowId, productIDKey)).longValue();
				if (productID > 0)
				{
					String query = " select BottlesPerCase,"
					+ "        BottleWeight"
					+ " from   tblProduct"
					+ " where  ID = " + productID;
					try
					{
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
						{
							int bottlesPerCase = resultSet.getInt(1);
							float bottleWeight = resultSet.getFloat(2);
							if (bottlesPerCase > 0)
							{
								int totalBottles = casesOrdered.getNumber() * bottlesPerCase
									+ bottlesOrdered.getNumber();
								totalOrderWeight = totalOrderWeight + (float)totalBottles * bottleWeight;
							}
						}
						resultSet.close();
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage()
							+ " [" + ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
					}
				}
			}

  		return totalOrderWeight;
  	}

		/**
		 * Cases left on the stock row after this edit: WholeCases minus the change from the stored
		 * case count, or minus the full count for an unsaved row. Example: 10 whole cases in
		 * stock, 4 stored, edited to 6 give 10 - 2 = 8. Returns 0 when the stock row is missing.
		 */
		private int getCasesRemaining(int row, int casesOrdered) throws Exception
	  {
			int casesRemaining = 0;
		  long stockID = ((Long)getKeyValueAt(row, porterageStockIDKey)).longValue();

		  if (checkDBRow(row))
		  {
		    int itemID = ((Integer)getKeyValueAt(row, salesOrderItemIDKey)).intValue();

				String query = " select CasesOrdered"
				+ " from   tblPorterageSalesOrderItem"
				+ " where  PorterageSalesOrderID = " + salesOrderID
				+ " and    ItemID = " + itemID;
				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						int origCasesOrdered = resultSet.getInt(1);
						casesOrdered = casesOrdered - origCasesOrdered;
					}
					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage()
						+ " [" + ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
				}
		  }

			String query = " select WholeCases"
			+	" from   tblPorterageStock"
			+	" where  ID = " + stockID;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					int wholeCases = resultSet.getInt(1);
					casesRemaining = wholeCases - casesOrdered;
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()
					+ " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}

			return casesRemaining;
	  }
	}

  /**
   * Draws cases remaining in gray and top-aligned, on white unless the row is selected, so this
   * read-only figure stands apart from the editable columns.
   */
  class CasesRemainingTableCellRenderer extends DefaultTableCellRenderer
  {
  	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column)
  	{
   	 	setVerticalAlignment(SwingConstants.TOP);
		setForeground(Color.GRAY);

		if (!isSelected)
		{
		  setBackground(Color.WHITE);
		}
		else
		{
   	 	setBackground(table.getSelectionBackground());
		}

  	setValue(value);
  	return this;
  	}
	}
}
