/*
 * Shows a pageable, filterable table of sales orders with their delivery and transport-invoice
 * charges, and writes the editable transport columns back to tblSalesOrder. Filter changes and
 * header clicks call find, which has the inner model build its SQL, count the matches and load the
 * first page of up to 200 rows; the back and forward buttons page through that same query. Edits
 * go through setValueAt, which records the row in modifiedRows, and save turns each recorded row
 * into an UPDATE. Double-click or Enter opens SalesOrderDetails for a row, which can call back
 * into previousRecord, nextRecord and salesOrderSaved. Because the model fires whole-table
 * changes, every reload is followed by setColumnSizes and setColumnCells to restore widths,
 * renderers and editors.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that owns the filter bar, the results table and the paging bar. Its sort state and
 * selection indices are shared between the outer listeners and the inner model.
 */
class SalesOrderDeliveryCharges extends JPanel {
	/**
	 * Choices for the invoiced and approved filter combos. The model compares the selected index
	 * with booleanValue_YES and booleanValue_NO, so the order of this array must match those
	 * constants, and index 0 (the empty entry) means that filter is off.
	 */
	public static final String[] booleanValues = new String[] { "", "Yes", "No" };
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";

	/**
	 * Model, table and scroll pane are built as field initialisers so they exist before the
	 * constructor lays them out. The table takes its columns from the model.
	 */
	private SalesOrderDeliveryChargesModel salesOrderDeliveryChargesModel = new SalesOrderDeliveryChargesModel();
	private JTable salesOrderDeliveryChargesTable = new JTable(salesOrderDeliveryChargesModel);
	private JScrollPane salesOrderDeliveryChargesTableScrollPane = new JScrollPane(salesOrderDeliveryChargesTable);
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index that selects the ORDER BY clause in executeQuery. The value 0 sorts by
	 * sales order number, which is the sort of the first search.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	/**
	 * Lowest selected row as reported by the selection listener, or -1 when nothing is selected.
	 * previousSelectedRow holds the value selectedRow had before the latest selection change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	/**
	 * Set by the Tab handlers of the column 8 to 12 editors, and cleared again once the jump to
	 * the next cell has been queued.
	 */
	private KeyEvent lastKeyEvent;
	
	/**
	 * Kept as a field so editCell can hand focus to the picker itself when moving into column 8.
	 */
	private JDatePicker transportInvoicedDatePicker;

	/**
	 * Changing either combo fires its action listener, which reruns find with the new filter.
	 */
	private JComboBox invoicedFilter = new JComboBox(booleanValues);
	private JComboBox approvedFilter = new JComboBox(booleanValues);
	private FormattedTextField salesOrderNumberFilter = new FormattedTextField(6);
	private AutoCompleteComboBox customerNameFilter = new AutoCompleteComboBox(new Vector<String>());
	
	/**
	 * Parallel lists filled by getCustomers: the entry at an index in customerIDs is the ID for
	 * the display name at the same index in customerNames. Index 0 holds the placeholder pair 0
	 * and "".
	 */
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();

	/**
	 * Builds the three areas in the order filter, table, navigation. resultsTable must run before
	 * the table is added, and setupNavigationPanel creates the buttons that find later shows or
	 * hides. The panel holds no data until init is called.
	 */
	SalesOrderDeliveryCharges() {
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		setLayout(new BorderLayout(0, 5));
		add(filterPanel, BorderLayout.NORTH);
		add(salesOrderDeliveryChargesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Builds the top row of filters. Only the two combos trigger a search on change; the number
	 * and customer fields are read the next time find runs.
	 */
	private JPanel setupFilterPanel() {
		invoicedFilter.setPreferredSize(new Dimension(50, 20));
		invoicedFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				find();
			}
		});

		approvedFilter.setPreferredSize(new Dimension(50, 20));
		approvedFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				find();
			}
		});

    // Strict mode limits the editable combo to entries of its data list, which getCustomers fills
    // later. getCustomerID relies on the selected text matching a name in customerNames.
    customerNameFilter.setEditable(true);
    customerNameFilter.setBackground(Color.white);
    customerNameFilter.setStrict(true);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Invoiced:"));
		filterPanel.add(invoicedFilter);
		filterPanel.add(new JLabel("     Approved:"));
		filterPanel.add(approvedFilter);
		filterPanel.add(new JLabel("     Number:"));
		filterPanel.add(salesOrderNumberFilter);
		filterPanel.add(new JLabel("     Customer:"));
		filterPanel.add(customerNameFilter);

		return filterPanel;
	}

	/**
	 * Configures the table once and wires its listeners: header clicks for sorting, selection
	 * tracking, and double-click or Enter to open the detail dialog.
	 */
	private void resultsTable() {
		salesOrderDeliveryChargesTable.setPreferredScrollableViewportSize(new Dimension(950, 370));

		setColumnSizes();
		setColumnCells();

		salesOrderDeliveryChargesTable.setShowHorizontalLines(false);
		salesOrderDeliveryChargesTable.setFont(salesOrderDeliveryChargesTable.getFont().deriveFont((float) 11.0));

		JTableHeader tableHeader = salesOrderDeliveryChargesTable.getTableHeader();
		// Maps the click position to a view column and then to a model column, so sorting still
		// targets the right field after the user drags columns into a new order.
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = salesOrderDeliveryChargesTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = salesOrderDeliveryChargesTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column flips between asc and desc; clicking
					// another column starts it at asc. For example, clicking column 4 twice gives
					// TradingName asc and then TradingName desc.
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
				}
			}
		});

		// Keeps both the previous and the current selection so the Enter handler can still find
		// the row that was selected when the key went down.
		salesOrderDeliveryChargesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});

		// A double-click has already selected the clicked row through the selection listener, so
		// selectedRow is the row to open.
		salesOrderDeliveryChargesTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						salesOrderDeliveryChargesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						salesOrderDetails(selectedRow);
						salesOrderDeliveryChargesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// Swing's default Enter binding on a JTable moves the selection to the next row on key
		// press, before keyTyped runs. The handler therefore opens previousSelectedRow, the row
		// that was selected when Enter was pressed.
		salesOrderDeliveryChargesTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						salesOrderDeliveryChargesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						salesOrderDetails(previousSelectedRow);
						salesOrderDeliveryChargesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	/**
	 * Builds the paging bar: a label on the left showing the record range and total, and back and
	 * forward buttons on the right. Both buttons stay disabled until find has loaded rows.
	 */
	private JPanel setupNavigationPanel() {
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
		// Loads the previous page, then restores the column setup that the model's whole-table
		// change event reset. It selects the first row and sets both buttons from the new page
		// bounds.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					salesOrderDeliveryChargesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					salesOrderDeliveryChargesTable.addRowSelectionInterval(0, 0);
					salesOrderDeliveryChargesTable.requestFocus();

					// firstRecordSetRow is 1 only on the first page, so back is disabled there.
					// Forward stays enabled until the model has reached the end of the result set.
					if (salesOrderDeliveryChargesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}

					if (salesOrderDeliveryChargesModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Mirror of the back handler for the next page. nextRecordSet returns without loading when
		// the end was already reached or when pending edits were not saved.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					salesOrderDeliveryChargesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					salesOrderDeliveryChargesTable.addRowSelectionInterval(0, 0);
					salesOrderDeliveryChargesTable.requestFocus();

					if (salesOrderDeliveryChargesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}

					if (salesOrderDeliveryChargesModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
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
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	 * Widths are applied by view index, assuming the columns are in model order. Because a
	 * whole-table change rebuilds the columns, this must run after every load.
	 */
	private void setColumnSizes() {
		TableColumn column = null;

		// salesOrderNumber
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(60);

		// Incidents
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(40);

		// dateOrderPlaced
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		// dateDelivered
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);

		// customerName
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(190);

		// customerPostcode
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(60);

		// cases
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(60);

		// dist charge
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(60);

		// invoice Date
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(8);
		column.setPreferredWidth(80);

		// invoice ref
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(9);
		column.setPreferredWidth(80);

		// invoice amount
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(10);
		column.setPreferredWidth(60);

		// credit ref
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(11);
		column.setPreferredWidth(80);

		// approved
		column = salesOrderDeliveryChargesTable.getColumnModel().getColumn(12);
		column.setPreferredWidth(50);

		// A header height of 32 leaves room for the two-line HTML headers such as Sales Order over
		// Number.
		JTableHeader header = salesOrderDeliveryChargesTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Attaches renderers to every column and editors to the five editable columns 8 to 12. The
	 * editors' Tab handlers chain 8, 9, 10, 11, 12 and back to 8, with Shift+Tab going the other
	 * way, so keyboard entry cycles through the transport fields of the selected row.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = salesOrderDeliveryChargesTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Sales Orders");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Sales order number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Column 1 holds Boolean values (see getColumnClass), so it is drawn as a checkbox like
		// column 12.
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Incident");
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(1).setCellRenderer(checkBoxRenderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Order placed date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Report/delivery date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer postcode");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total cases");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Distribution charge");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

		// Column 8 holds Date objects rather than preformatted text, so it uses DateRenderer
		// instead of the plain renderer.
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Transport invoice date");
    dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(8).setCellRenderer(dateRenderer);

                // A new picker is made on every call. Its commitEdit first fills any unset month
                // or year from Params.getCurrentDate, so typing only a day commits a date in the
                // current month and year. If that lookup throws, the field is left unset and the
                // base commit handles it.
                transportInvoicedDatePicker = new JDatePicker()
                {
                    @Override
                    public void commitEdit() {
                        if (!dateModel.isSet(Calendar.MONTH)) {
                            try {
                                dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                            } catch (Exception ex) {
                            }
                        }
                        if (!dateModel.isSet(Calendar.YEAR)) {
                            try {
                                dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                            } catch (Exception ex) {
                            }
                        }
                        super.commitEdit();
                    }
                };
		transportInvoicedDatePicker.setDateFormat(3);
    transportInvoicedDatePicker.setEditable(true);
		// Tab leaves column 8 for column 9, and Shift+Tab wraps back to column 12.
		transportInvoicedDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// Consuming the Tab stops the default focus traversal, so editCell alone decides
				// where focus goes.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 12);
					} else {
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 9);
					}
					lastKeyEvent = null;
				}
			}
		});
		// The date editor wraps the picker above, so editCell's focus request on
		// transportInvoicedDatePicker reaches the active column 8 editor.
		TableCellEditor dateEditor = JDatePicker.createTableCellEditor(transportInvoicedDatePicker);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(8).setCellEditor(dateEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Transport invoice ref");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(9).setCellRenderer(renderer);
		// Tab from this reference editor moves to column 10, and Shift+Tab moves back to column 8.
		TextField transportInvoiceReference = new TextField();
		transportInvoiceReference.setFont(transportInvoiceReference.getFont().deriveFont((float) 11.0));
		CellEditor editor = new CellEditor(transportInvoiceReference);
		// A single click starts editing instead of the usual double click.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 8);
					} else {
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 10);
					}
					lastKeyEvent = null;
				}
			}
		});
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(9).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Transport invoice amount");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(10).setCellRenderer(renderer);
		// The amount editor uses the shared amount format; setValueAt then reformats whatever text
		// it returns through the same format.
		AmountField transportInvoiceAmount = new AmountField();
		transportInvoiceAmount.setAmountFormat(Params.amountFormat);
		transportInvoiceAmount.setFont(transportInvoiceAmount.getFont().deriveFont((float) 11.0));
		editor = new CellEditor(transportInvoiceAmount);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 9);
					} else {
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 11);
					}
					lastKeyEvent = null;
				}
			}
		});
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(10).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Transport credit ref");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(11).setCellRenderer(renderer);
		TextField transportCreditReference = new TextField();
		transportCreditReference.setFont(transportCreditReference.getFont().deriveFont((float) 11.0));
		editor = new CellEditor(transportCreditReference);
		editor.setClickCountToStart(1);
		// The credit reference editor moves forward to column 12 and back to column 10.
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 10);
					} else {
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 12);
					}
					lastKeyEvent = null;
				}
			}
		});
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(11).setCellEditor(editor);
		
		checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Transport invoice approved");
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(12).setCellRenderer(checkBoxRenderer);
		// The approved column is edited through a checkbox, and save maps its Boolean to 'T' or
		// 'F'.
		JCheckBox transportInvoiceApproved = new JCheckBox();
		transportInvoiceApproved.setHorizontalAlignment(SwingConstants.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(transportInvoiceApproved);
		checkBoxEditor.setClickCountToStart(1);
		checkBoxEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 11);
					} else {
						// Tab from the last editable column wraps to column 8, closing the
						// keyboard cycle.
						editCell(salesOrderDeliveryChargesTable.getSelectedRow(), 8);
					}
					lastKeyEvent = null;
				}
			}
		});
		salesOrderDeliveryChargesTable.getColumnModel().getColumn(12).setCellEditor(checkBoxEditor);		
	}

	private void scrollRowToVisible(int row) {
		JViewport viewport = salesOrderDeliveryChargesTableScrollPane.getViewport();
		Rectangle rect = salesOrderDeliveryChargesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Starts editing the given cell later on the event thread, so the current key event has
	 * finished before the new editor takes focus. The component that receives focus depends on the
	 * column: the date picker for 8, the checkbox editor's component for 12, and a
	 * DefaultCellEditor component for 9 to 11.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				salesOrderDeliveryChargesTable.editCellAt(row, column);
				salesOrderDeliveryChargesTable.requestFocus();
				if (column == 8) {
					transportInvoicedDatePicker.requestFocus();
        } else if (column == 12) {
          ((CheckBoxCellEditor)salesOrderDeliveryChargesTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else {
					((DefaultCellEditor) salesOrderDeliveryChargesTable.getCellEditor(row, column)).getComponent()
							.requestFocus();
				}
			}
		});
	}

	/**
	 * Reverse lookup in the parallel customer lists. It returns null when the ID was not loaded by
	 * getCustomers.
	 */
	private String getCustomerName(int customerID) {
		String customerName = null;

		int index = customerIDs.indexOf(new Integer(customerID));
		if (index >= 0) {
			customerName = customerNames.elementAt(index);
		}

		return customerName;
	}

	/**
	 * Returns the ID for an exact display-name match. It returns 0 when the name is absent, and
	 * also for the "" placeholder at index 0.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID = new Integer(0);

		int index = customerNames.indexOf(customerName);
		if (index >= 0) {
			customerID = customerIDs.elementAt(index);
		}

		return customerID.intValue();
	}

	/**
	 * Reloads the customer filter's choices from tblCustomer, ordered by trading name, rebuilding
	 * both parallel lists from scratch. The display name comes from Params.getCustomerName using
	 * the trimmed trading name, the first address line, the town and the postcode. The other
	 * address columns are read but not kept.
	 */
	private void getCustomers() throws Exception {
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		// The placeholder pair at index 0 lines up with selected index 0 in customerNameFilter,
		// which executeQuery treats as no customer filter.
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");
		
		String query = " select tblCustomer.ID,"
          + "\t tblCustomer.TradingName,"
          + "        tblAddress.Line1,"
          + "        tblAddress.Line2,"
          + "        tblAddress.Line3,"
          + "        tblAddress.Town,"
          + "        tblAddress.County,"
          + "        tblAddress.Postcode,"
          + "        tblAddress.Country"
          + " from   tblCustomer left join tblAddress on"
          + "     tblAddress.ID = tblCustomer.AddressID"
					+ " order by tblCustomer.TradingName";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
		  	int customerID = resultSet.getInt(1);
		    String customerName = resultSet.getString(2);
		    String addressLine1 = resultSet.getString(3);
		    resultSet.getString(4);
		    resultSet.getString(5);
		    String addressTown = resultSet.getString(6);
		    resultSet.getString(7);
		    String addressPostcode = resultSet.getString(8);
		    resultSet.getString(9);
		    
				// Customers without a trading name are left out of both lists, so the two lists
				// stay the same length.
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown,
							addressPostcode);
					
			    customerIDs.addElement(new Integer(customerID));
			    customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		// The current selection is put back after the data list is replaced, so a reload keeps the
		// chosen customer while that name is still present.
		String currValue = (String)customerNameFilter.getSelectedItem();
    customerNameFilter.setDataList(customerNames);
    if (currValue != null) {
    	customerNameFilter.setSelectedItem(currValue);
    }
		customerNameFilter.setPreferredSize(new Dimension(350, 20));
	}

	/**
	 * Opens the detail dialog for a row of the current page. It passes the row index and the
	 * order's database ID, plus whether previous and next apply. Both flags depend only on the
	 * row's position within this page.
	 */
	private void salesOrderDetails(int rowID) throws Exception {
		// getMinSelectionIndex gives -1 when nothing is selected, so a negative row falls back to
		// the first row.
		if (rowID < 0) {
			rowID = 0;
		}

		// The order ID comes from the keys list, because the visible row data holds only display
		// values.
		long salesOrderID = ((Long) salesOrderDeliveryChargesModel.getKeyValueAt(rowID, 0)).longValue();
		boolean enablePrevious = true;
		boolean enableNext = true;
		if (rowID == 0) {
			enablePrevious = false;
		}
		if (rowID == salesOrderDeliveryChargesModel.getRowCount() - 1) {
			enableNext = false;
		}

		try {
			SalesOrderDetails salesOrderDetails = new SalesOrderDetails(this);
			salesOrderDetails.find(rowID, salesOrderID, enablePrevious, enableNext);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Refreshes one table row after an order is saved elsewhere. Only the sales order number and
	 * the placed date are taken from the arguments; the other parameters are not read. The
	 * remaining columns are reloaded from tblSalesOrder, and the case count and incident flag are
	 * recomputed with the same queries loadRecordSet uses, so the row matches a fresh load.
	 */
	public void salesOrderSaved(Integer rowId, Long salesOrderID, String salesOrderNumber, String orderPlacedDate,
			String warehouse, String customer, Boolean transportInvoiced,
			Boolean customerToCollect, Boolean transmittedToLCB, Boolean receivedByLCB, Boolean sentToPrimeline,
			Boolean confirmedByPrimeline) throws Exception {
		LightDateField deliveryReportDate = new LightDateField();
		LightDateField transportInvoicedDate = new LightDateField();
		deliveryReportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    LightAmountField numberOfCases = new LightAmountField();
    LightAmountField distributionCharge = new LightAmountField();
    LightAmountField transportInvoiceAmount = new LightAmountField();
    distributionCharge.setAmountFormat(Params.amountFormat);
		transportInvoiceAmount.setAmountFormat(Params.amountFormat);
  	String query = " select tblSalesOrder.DeliveryReportDate,"
        + "        tblCustomer.TradingName,"
        + "        tblAddress.Postcode,"
        + "        tblSalesOrder.DistributionCharge,"
        + "        tblSalesOrder.TransportInvoicedDate,"
        + "        tblSalesOrder.TransportInvoiceReference,"
        + "        tblSalesOrder.TransportInvoiceAmount,"
        + "        tblSalesOrder.TransportCreditReference,"
        + "        tblSalesOrder.TransportInvoiceApproved"
        + " from\t (tblSalesOrder left join tblCustomer on"
        + "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on"
        + "     tblAddress.ID = tblCustomer.AddressID"
        + " where  tblSalesOrder.ID = " + salesOrderID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
        deliveryReportDate.setDate(resultSet.getDate(1));
    		String customerName = resultSet.getString(2);
		    String postcode = resultSet.getString(3);
		    distributionCharge.setAmount(resultSet.getFloat(4));
		    transportInvoicedDate.setDate(resultSet.getDate(5));
		    String transportInvoiceReference = resultSet.getString(6);
		    transportInvoiceAmount.setAmount(resultSet.getFloat(7));
		    String transportCreditReference = resultSet.getString(8);
		    String transportInvoiceApprovedStr = resultSet.getString(9);
		    
		    if (customerName != null) customerName = customerName.trim();
		    if (postcode != null) postcode = postcode.trim();
		    if (transportInvoiceReference != null) transportInvoiceReference = transportInvoiceReference.trim();
		    if (transportCreditReference != null) transportCreditReference = transportCreditReference.trim();
		    boolean transportInvoiceApproved = false;
		    // The approved column is stored as a one-letter flag: "T" means approved, and any
		    // other value, including null, means not approved.
		    if (transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T")) {
		    	transportInvoiceApproved = true;
		  	}
		    
				// Reset before summing because the same field accumulates across all items of the
				// order.
				numberOfCases.setAmount(0.0);
				
				query = " select tblProduct.BottlesPerCase,"
            + "        tblSalesOrderItem.CasesOrdered,"
            + "        tblSalesOrderItem.BottlesOrdered"
            + " from   tblSalesOrderItem left join tblProduct on"
            + "     tblProduct.ID = tblSalesOrderItem.ProductID"
            + " where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;
				// The item and incident queries run on db_statement2 while the resultSet from
				// db_statement is still open. Executing another query on the same JDBC Statement
				// would close its current ResultSet.
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
				while (resultSet2.next()) {
			    int bottlesPerCase = resultSet2.getInt(1);
			    int casesOrdered = resultSet2.getInt(2);
			    int bottlesOrdered = resultSet2.getInt(3);
			    // Total cases is summed per item as bottles divided by bottles per case. For
			    // example, 2 cases and 3 bottles of a product with 6 per case gives 15 bottles,
			    // which adds 2.5 cases.
			    int totalBottles = (casesOrdered * bottlesPerCase) + bottlesOrdered;
					numberOfCases.setAmount(numberOfCases.getAmount() + (float)totalBottles / (float)bottlesPerCase);
				}
				resultSet2.close();
		    
				boolean incidents = false;
				// Only whether a row exists matters here: any incident record for the order marks
				// it.
				query = " select 0 from   tblOrderIncident where  SalesOrderID = " + salesOrderID;
				resultSet2 = Params.db_statement2.executeQuery(query);
				if (resultSet2.next()) {
					incidents = true;
				}
				resultSet2.close();

				// Each setValueAt also records rowId in modifiedRows. After this refresh, modified
				// reports true, and a later save writes this row's transport columns back.
				salesOrderDeliveryChargesModel.setValueAt(salesOrderNumber, rowId, 0);
				salesOrderDeliveryChargesModel.setValueAt(new Boolean(incidents), rowId, 1);
				salesOrderDeliveryChargesModel.setValueAt(orderPlacedDate, rowId, 2);
				salesOrderDeliveryChargesModel.setValueAt(deliveryReportDate.getText(), rowId, 3);
				salesOrderDeliveryChargesModel.setValueAt(customerName, rowId, 4);
				salesOrderDeliveryChargesModel.setValueAt(postcode, rowId, 5);
				salesOrderDeliveryChargesModel.setValueAt(numberOfCases.getText(), rowId, 6);
				salesOrderDeliveryChargesModel.setValueAt(distributionCharge.getText(), rowId, 7);
				// An empty formatted date is stored as null, so DateRenderer shows a blank cell.
				// Otherwise the cell holds getDate().getTime(), which save casts back to Date.
				if (transportInvoicedDate.getText().equals("")) {
      		salesOrderDeliveryChargesModel.setValueAt(null, rowId, 8);
      	} else {
      		salesOrderDeliveryChargesModel.setValueAt(transportInvoicedDate.getDate().getTime(), rowId, 8);
      	}
				salesOrderDeliveryChargesModel.setValueAt(transportInvoiceReference, rowId, 9);
				salesOrderDeliveryChargesModel.setValueAt(transportInvoiceAmount.getText(), rowId, 10);
				salesOrderDeliveryChargesModel.setValueAt(transportCreditReference, rowId, 11);
				salesOrderDeliveryChargesModel.setValueAt(new Boolean(transportInvoiceApproved), rowId, 12);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Steps the detail dialog to the row above within the current page and moves the table
	 * selection with it. find receives enablePrevious false when the new row is 0, and next always
	 * true because the row just left lies below.
	 */
	public void previousRecord(SalesOrderDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue() - 1;
		salesOrderDeliveryChargesTable.clearSelection();
		// clearSelection runs first so the new interval replaces the selection instead of
		// extending it.
		salesOrderDeliveryChargesTable.addRowSelectionInterval(rowId, rowId);
		long salesOrderID = ((Long) salesOrderDeliveryChargesModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enablePrevious = true;
		if (rowId == 0) {
			enablePrevious = false;
		}
		details.find(rowId, salesOrderID, enablePrevious, true);
	}

	/**
	 * Like previousRecord, but one row down. enableNext is false when the new row is the last row
	 * of the page, and previous is always allowed because the row just left lies above.
	 */
	public void nextRecord(SalesOrderDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue() + 1;
		salesOrderDeliveryChargesTable.clearSelection();
		salesOrderDeliveryChargesTable.addRowSelectionInterval(rowId, rowId);
		long salesOrderID = ((Long) salesOrderDeliveryChargesModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enableNext = true;
		if (rowId == salesOrderDeliveryChargesModel.getRowCount() - 1) {
			enableNext = false;
		}
		details.find(rowId, salesOrderID, true, enableNext);
	}

	/**
	 * Prepares the panel for use: it sets the number filter's format style, loads the customer
	 * list and runs the first search. If loading customers fails, the error is shown and the
	 * search still runs.
	 */
	public void init() {
		salesOrderNumberFilter.setFormatStyle((byte) 0);
		try {
			getCustomers();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		find();
	}

	/**
	 * Resets all four filters to their empty state. It does not run a search itself.
	 */
	public void clearFilter() {
		invoicedFilter.setSelectedIndex(0);
		approvedFilter.setSelectedIndex(0);
		salesOrderNumberFilter.setText("");
		customerNameFilter.setSelectedIndex(0);
	}

	/**
	 * Empties the filters and the table and hides the paging controls, without querying the
	 * database. Column setup is reapplied because the model's clear fires a whole-table change.
	 */
	public void clear() {
		clearFilter();
		salesOrderDeliveryChargesModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Runs the current filters and sort through the model and updates the paging bar. Wait cursors
	 * are shown on the frame, the panel and the header while it runs. A query error is shown in a
	 * dialog, and the method carries on with whatever rows the model holds.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		salesOrderDeliveryChargesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			salesOrderDeliveryChargesModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows, the paging controls are hidden and the status bar reports that nothing
		// matched.
		if (salesOrderDeliveryChargesModel.getRowCount() < 1) {
			salesOrderDeliveryChargesModel.clear();
			salesOrderDeliveryChargesModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// A new search always starts on the first page, so back is disabled. Forward is
			// enabled only when more rows remain past the first page.
			salesOrderDeliveryChargesTable.addRowSelectionInterval(0, 0);
			salesOrderDeliveryChargesTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!salesOrderDeliveryChargesModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		salesOrderDeliveryChargesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add() {
	}

	/**
	 * Commits any open cell edit into the model, then writes every modified row to the database.
	 * The checkbox editor is stopped first; if the table is still editing after that, the generic
	 * editor is stopped. This way a half-typed value is stored before the model's save reads it.
	 */
	public void save() throws Exception {
		if (salesOrderDeliveryChargesTable.isEditing()) {
      if (salesOrderDeliveryChargesTable.getCellEditor() instanceof CheckBoxCellEditor) {
        ((CheckBoxCellEditor)salesOrderDeliveryChargesTable.getCellEditor()).stopCellEditing();
      }
      if (salesOrderDeliveryChargesTable.isEditing()) {
        salesOrderDeliveryChargesTable.getCellEditor().stopCellEditing();
      }
    }
		try {
			salesOrderDeliveryChargesModel.save();
    } catch (Exception e) {
			throw e;
		}
		// Saved values are not reloaded from the database; the table keeps showing the edited
		// values, and only the column setup is reapplied.
		setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception {
	}

	/**
	 * True while any row has changed since the last page load, clear or save.
	 */
	public boolean modified() {
		return salesOrderDeliveryChargesModel.modified();
	}

	public void dialogClosed() {
		requestFocus();
	}

	/**
	 * Table model holding one page of query results. rows holds the 13 display values per row,
	 * keys holds each row's tblSalesOrder.ID at the same index, and modifiedRows lists page
	 * indices changed since the page was loaded. Paging re-runs the query and skips rows, with
	 * firstRecordSetRow and lastRecordSetRow as 1-based positions in the full result.
	 */
	class SalesOrderDeliveryChargesModel extends AbstractTableModel {
		/**
		 * Built by executeQuery and reused unchanged by nextRecordSet and previousRecordSet, so
		 * paging follows the filters and sort in force at the last search.
		 */
		String query, countQuery;
		ResultSet resultSet;

		String columnNames[] = { 
				"<html><div align=center><small>Sales Order<br>Number</small></div></html>",
				"<html><div align=center><small>Incident</small></div></html>",
				"<html><div align=center><small>Placed</small></div></html>",
				"<html><div align=center><small>Delivery</small></div></html>",
				"<html><div align=center><small>Customer</small></div></html>",
				"<html><div align=center><small>Postcode</small></div></html>",
				"<html><div align=center><small>Total Cases</small></div></html>",
        "<html><div align=center><small>Distribution<br>Charge</small></div></html>",
        "<html><div align=center><small>Transport<br>Invoiced</small></div></html>",
        "<html><div align=center><small>Invoice Ref</small></div></html>",
        "<html><div align=center><small>Invoice<br>Amount</small></div></html>",
        "<html><div align=center><small>Credit Ref</small></div></html>",
        "<html><div align=center><small>Approved</small></div></html>"
		};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Indices are relative to the current page. Loading a new page, clear or save replaces the
		 * list.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * Set when the result set runs out while loading, or when a peek after a full page finds
		 * no further row.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size. previousRecordSet also uses it to step back one full page.
		 */
		int numRecordSetRows = 200;

		public SalesOrderDeliveryChargesModel() {
		}

		/**
		 * Builds the select and count statements from the filter widgets and sortColumn, counts
		 * the matches, resets the paging position and loads the first page. A failed count is
		 * shown in a dialog but does not stop the load; a failed load is thrown to the caller.
		 */
		public void executeQuery() throws Exception {
			query = " select tblSalesOrder.ID,"
          + "        tblSalesOrder.SalesOrderNumber,"
          + "        tblSalesOrder.OrderPlacedDate,"
          + "        tblSalesOrder.DeliveryReportDate,"
          + "        tblCustomer.TradingName,"
          + "        tblAddress.Postcode,"
          + "        tblSalesOrder.DistributionCharge,"
          + "        tblSalesOrder.TransportInvoicedDate,"
          + "        tblSalesOrder.TransportInvoiceReference,"
          + "        tblSalesOrder.TransportInvoiceAmount,"
          + "        tblSalesOrder.TransportCreditReference,"
          + "        tblSalesOrder.TransportInvoiceApproved"
          + " from\t (tblSalesOrder left join tblCustomer on"
          + "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on"
          + "     tblAddress.ID = tblCustomer.AddressID";
			countQuery = " select count(*)"
	        + " from   (tblSalesOrder left join tblCustomer on"
	        + "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on"
	        + "     tblAddress.ID = tblCustomer.AddressID";

			// The base clause already limits results to orders placed on or after a fixed day, so
			// each filter below is added with its "and" form.
			String whereClause = " where tblSalesOrder.OrderPlacedDate >= '2016-01-01'";

			// Invoiced means a transport invoice date is set: Yes adds "is not null", No adds "is
			// null", and the empty entry adds nothing.
			if (invoicedFilter.getSelectedIndex() != 0) {
				if (invoicedFilter.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause = " where tblSalesOrder.TransportInvoicedDate is not null";
					} else {
						whereClause += " and tblSalesOrder.TransportInvoicedDate is not null";
					}
				} else if (invoicedFilter.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where tblSalesOrder.TransportInvoicedDate is null";
					} else {
						whereClause += " and tblSalesOrder.TransportInvoicedDate is null";
					}
				}
			}

			// The approved filter compares the stored 'T' or 'F' flag in the same way.
			if (approvedFilter.getSelectedIndex() != 0) {
				if (approvedFilter.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.TransportInvoiceApproved = 'T'";
					} else {
						whereClause += " and    tblSalesOrder.TransportInvoiceApproved = 'T'";
					}
				} else if (approvedFilter.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.TransportInvoiceApproved = 'F'";
					} else {
						whereClause += " and    tblSalesOrder.TransportInvoiceApproved = 'F'";
					}
				}
			}

			// The typed number is passed through StringManager.SQLStringFormat before being quoted
			// into the clause.
			if (!salesOrderNumberFilter.getText().equals("")) {
				if (whereClause == null) {
					whereClause = " where tblSalesOrder.SalesOrderNumber = '"
							+ StringManager.SQLStringFormat(salesOrderNumberFilter.getText()) + "'";
				} else {
					whereClause += " and tblSalesOrder.SalesOrderNumber = '"
							+ StringManager.SQLStringFormat(salesOrderNumberFilter.getText()) + "'";
				}
			}

			// The customer filter is resolved to an ID through the parallel lists; a name not
			// found there yields 0.
			if (customerNameFilter.getSelectedIndex() != 0) {
				if (whereClause == null) {
					whereClause = " where tblSalesOrder.CustomerID = "
							+ getCustomerID((String)customerNameFilter.getSelectedItem());
				} else {
					whereClause += " and tblSalesOrder.CustomerID = "
							+ getCustomerID((String)customerNameFilter.getSelectedItem());
				}
			}
			
			// The same where clause goes into both statements, so the count matches the rows the
			// select can return.
			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}

			// Each sortable column maps to its source field. Columns 1 and 6 have no branch, so
			// clicking those headers leaves the select without an ORDER BY.
			if (sortColumn == 0) {
				query += " order by tblSalesOrder.SalesOrderNumber " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by tblSalesOrder.OrderPlacedDate " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by tblSalesOrder.DeliveryReportDate " + sortDirection;
			}
			if (sortColumn == 4) {
				query += " order by tblCustomer.TradingName " + sortDirection;
			}
			if (sortColumn == 5) {
				query += " order by tblAddress.Postcode " + sortDirection;
			}
			if (sortColumn == 7) {
				query += " order by tblSalesOrder.DistributionCharge " + sortDirection;
			}
			if (sortColumn == 8) {
				query += " order by tblSalesOrder.TransportInvoicedDate " + sortDirection;
			}
			if (sortColumn == 9) {
        query += " order by tblSalesOrder.TransportInvoiceReference " + sortDirection;
      }
			if (sortColumn == 10) {
        query += " order by tblSalesOrder.TransportInvoiceAmount " + sortDirection;
      }
			if (sortColumn == 11) {
        query += " order by tblSalesOrder.TransportCreditReference " + sortDirection;
      }
			if (sortColumn == 12) {
        query += " order by tblSalesOrder.TransportInvoiceApproved " + sortDirection;
      }

			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Resets the position to before the first row, so nextRecordSet loads rows 1 to 200
			// without skipping any.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Stores the total number of matching rows in numRecords. It keeps its old value if the
		 * count returns no row.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the page after the current one. It returns without change when the end was already
		 * reached or when Params.navigation.saveModifications returns false. Otherwise the query
		 * runs again from the start and steps past the lastRecordSetRow rows already shown. For
		 * example, after rows 1 to 200 it skips 200 rows, leaves firstRecordSetRow at 201 and
		 * loads rows 201 to 400.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords)
				return;
			
			if (!Params.navigation.saveModifications()) {
				return;
			}
			
			// The page buffers are replaced only after saveModifications has agreed, so declining
			// keeps the current page and its edits.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// lastRecordSetRow is 0 only before the first page, when nothing needs skipping.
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
		 * Loads the page before the current one by re-running the query and skipping to the start
		 * of that page. The rows to skip are lastRecordSetRow minus the current page size minus a
		 * full page. With 450 matches and rows 401 to 450 shown, it skips 450 - (50 + 200) = 200
		 * rows, so firstRecordSetRow becomes 201 and lastRecordSetRow 200 before loadRecordSet
		 * counts it up to 400.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}

			if (!Params.navigation.saveModifications()) {
				return;
			}
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// endOfRecords is cleared because at least one page always follows the one being
			// loaded.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// From the second page the bound is 400 - (200 + 200) = 0, so no rows are skipped
				// and firstRecordSetRow stays 1.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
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
		 * Reads up to numRecordSetRows rows from the open resultSet into rows and keys, advancing
		 * lastRecordSetRow once per row. The formatting fields are reused for every row, so each
		 * value is turned into text before the next row is read. After loading, it fires a
		 * whole-table change and updates the paging label.
		 */
		private void loadRecordSet() throws Exception {
			LightDateField orderPlacedDate = new LightDateField();
			LightDateField deliveryReportDate = new LightDateField();
			LightDateField transportInvoicedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveryReportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightAmountField numberOfCases = new LightAmountField();
      LightAmountField distributionCharge = new LightAmountField();
      LightAmountField transportInvoiceAmount = new LightAmountField();
      distributionCharge.setAmountFormat(Params.amountFormat);
			transportInvoiceAmount.setAmountFormat(Params.amountFormat);
			// numCurrentSetRows counts this page alone; previousRecordSet needs it to step back
			// over a short last page.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				// Running out of rows partway through a page marks the end, so the forward button
				// is disabled after a short last page.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				long salesOrderID = resultSet.getLong(1);
				String salesOrderNumber = resultSet.getString(2);
        orderPlacedDate.setDate(resultSet.getDate(3));
        deliveryReportDate.setDate(resultSet.getDate(4));
        String customerName = resultSet.getString(5);
        String postcode = resultSet.getString(6);
        distributionCharge.setAmount(resultSet.getFloat(7));
        transportInvoicedDate.setDate(resultSet.getDate(8));
        String transportInvoiceReference = resultSet.getString(9);
        transportInvoiceAmount.setAmount(resultSet.getFloat(10));
        String transportCreditReference = resultSet.getString(11);
        String transportInvoiceApprovedStr = resultSet.getString(12);
			    
        if (salesOrderNumber != null) salesOrderNumber = salesOrderNumber.trim();
        if (customerName != null) customerName = customerName.trim();
        if (postcode != null) postcode = postcode.trim();
        if (transportInvoiceReference != null) transportInvoiceReference = transportInvoiceReference.trim();
        if (transportCreditReference != null) transportCreditReference = transportCreditReference.trim();
        boolean transportInvoiceApproved = false;
        if (transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T")) {
          transportInvoiceApproved = true;
        }
			    
        // Reset for each row because the same field accumulates that order's items.
        numberOfCases.setAmount(0.0);
				
        String query2 = " select tblProduct.BottlesPerCase,"
				            + "        tblSalesOrderItem.CasesOrdered,"
				            + "        tblSalesOrderItem.BottlesOrdered"
				            + " from   tblSalesOrderItem left join tblProduct on"
				            + "     tblProduct.ID = tblSalesOrderItem.ProductID"
				            + " where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;
				// A second statement keeps the page's resultSet open while these per-order queries
				// run.
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
				while (resultSet2.next()) {
			    int bottlesPerCase = resultSet2.getInt(1);
			    int casesOrdered = resultSet2.getInt(2);
			    int bottlesOrdered = resultSet2.getInt(3);
			    int totalBottles = (casesOrdered * bottlesPerCase) + bottlesOrdered;
					numberOfCases.setAmount(numberOfCases.getAmount() + (float)totalBottles / (float)bottlesPerCase);
				}
				resultSet2.close();
		    
				boolean incidents = false;
				query2 = " select 0 from   tblOrderIncident where  SalesOrderID = " + salesOrderID;
				resultSet2 = Params.db_statement2.executeQuery(query2);
				if (resultSet2.next()) {
					incidents = true;
				}
				resultSet2.close();

				// Values are added in the column order of columnNames; getColumnClass,
				// setColumnCells and save all rely on that order.
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement((Object) salesOrderNumber);
				newRow.addElement(new Boolean(incidents));
				newRow.addElement((Object) orderPlacedDate.getText());
				newRow.addElement((Object) deliveryReportDate.getText());
				newRow.addElement((Object) customerName);
				newRow.addElement((Object) postcode);
				newRow.addElement((Object) numberOfCases.getText());
				newRow.addElement((Object) distributionCharge.getText());
      	if (transportInvoicedDate.getText().equals("")) {
      		newRow.addElement(null);
      	} else {
      		newRow.addElement(transportInvoicedDate.getDate().getTime());
      	}
				newRow.addElement((Object) transportInvoiceReference);
				newRow.addElement((Object) transportInvoiceAmount.getText());
				newRow.addElement((Object) transportCreditReference);
				newRow.addElement(new Boolean(transportInvoiceApproved));				
				rows.addElement(newRow);
				
				// Each key vector holds only the order ID at index 0, which is read back through
				// getKeyValueAt(row, 0).
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(salesOrderID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, one extra next tells whether any row follows. With exactly 200
			// matches this marks the end, so forward stays disabled. The peeked row is not lost,
			// because the next page re-runs the query.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// A null event makes JTable treat the change as a structure change and rebuild its
				// columns, which is why callers reapply column sizes, renderers and editors
				// afterwards.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// The figure after "of" comes from getNumRecordSetRows, which returns numRecords, the
			// total from the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
					+ getNumRecordSetRows() + "]");
		}

		/**
		 * Drops the page data and pending edits without touching the paging counters or the
		 * database.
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

		public void addRow(int rowId) {
		}

		public void deleteRow(int rowId) throws Exception {
		}

		/**
		 * Writes the transport columns of each row in modifiedRows to its tblSalesOrder record,
		 * one UPDATE per row, and then empties the list. A database error stops the loop and is
		 * rethrown with its SQL state and code; the rows after it are not written, and the list is
		 * kept.
		 */
		public void save() throws Exception {
			String saveStatement = "";
			LightDateField transportInvoicedDate = new LightDateField();
      transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightAmountField transportInvoiceAmount = new LightAmountField();
			transportInvoiceAmount.setAmountFormat(Params.amountFormat);

			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row);
        
        // The date cell holds a Date or null, as stored by loadRecordSet, salesOrderSaved or the
        // date editor.
        transportInvoicedDate.setDate((Date)getValueAt(rowId, 8));
        String transportInvoiceReference = (String)getValueAt(rowId, 9);
        // The amount cell holds formatted text, which is parsed back through the same amount
        // format.
        try {
          transportInvoiceAmount.setAmount((String)getValueAt(rowId, 10));
        } catch (Exception ex) {
        }
        String transportCreditReference = (String)getValueAt(rowId, 11);
        Boolean transportInvoiceApprovedVal = (Boolean)getValueAt(rowId, 12);
        
        // References are trimmed, escaped and quoted. A null reference concatenates as the word
        // null, which SQL reads as NULL.
        if (transportInvoiceReference != null) {
        	transportInvoiceReference = "'" + StringManager.SQLStringFormat(transportInvoiceReference.trim()) + "'";
        }
        if (transportCreditReference != null) {
        	transportCreditReference = "'" + StringManager.SQLStringFormat(transportCreditReference.trim()) + "'";
        }
        // Approved is stored as 'T' or 'F', the same flags that the filter and loadRecordSet read.
        String transportInvoiceApproved = "'F'";
        if (transportInvoiceApprovedVal) {
        	transportInvoiceApproved = "'T'";
        }
			    
				try {
					long salesOrderID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					saveStatement = " update tblSalesOrder set"
                        + "    TransportInvoicedDate = " + transportInvoicedDate.getDBDate()
                        + ",        TransportInvoiceReference = " + transportInvoiceReference
                        + ",        TransportInvoiceAmount = " + transportInvoiceAmount.getAmount()
                        + ",        TransportCreditReference = " + transportCreditReference
                        + ",        TransportInvoiceApproved = " + transportInvoiceApproved
                        + " where  ID = " + salesOrderID;
					Params.db_statement.executeUpdate(saveStatement);
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			modifiedRows = new Vector<Integer>();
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
		 * Returns the total match count from getNumRecords, not the page size.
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
		 * Boolean for columns 1 and 12 makes the table use checkbox rendering, and Date for column
		 * 8 matches the Date values stored there.
		 */
		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			if (column == 1)
				return Boolean.class;
			if (column == 2)
				return String.class;
			if (column == 3)
				return String.class;
			if (column == 4)
				return String.class;
			if (column == 5)
				return String.class;
			if (column == 6)
				return String.class;
			if (column == 7)
				return String.class;
			if (column == 8)
				return Date.class;
			if (column == 9)
				return String.class;
			if (column == 10)
				return String.class;
			if (column == 11)
				return String.class;
			if (column == 12)
				return Boolean.class;
			return Object.class;
		}

		/**
		 * Only the transport invoice columns 8 to 12 can be edited; the other columns show values
		 * from the query.
		 */
		public boolean isCellEditable(int row, int column) {
			if (column == 8 || column == 9 || column == 10 || column == 11 || column == 12) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Reads from the current page only. A row outside it makes Vector.elementAt throw
		 * ArrayIndexOutOfBoundsException.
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
		 * Records the row as modified, then stores the value and repaints that cell. For column
		 * 10, the typed text is parsed and reformatted with the amount format, so it looks like
		 * the loaded amounts. Text that fails to parse is reported in a dialog, and the old value
		 * stays in the cell.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			if (column == 10) {
				LightAmountField amount = new LightAmountField();
				amount.setAmountFormat(Params.amountFormat);
				try {
					amount.setAmount((String) value);
					value = amount.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Replaces a key value, such as the order ID at index 0, without marking the row as
		 * modified.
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
	}

	/**
	 * Renders the Date values of column 8. The formatter is created on first use with the default
	 * locale's date style, and a null value shows an empty cell.
	 */
	class DateRenderer extends DefaultTableCellRenderer {
		DateFormat formatter;

		public DateRenderer() {
			setVerticalAlignment(SwingConstants.TOP);
		}

		public void setValue(Object value) {
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}
}
