/*
 * Shows returns in a filterable, sortable table whose last five columns (transport invoiced date,
 * invoice reference, invoice amount, credit reference and approved flag) can be edited in place
 * and written back to tblReturn. The filter bar, header clicks and paging buttons all lead into
 * the inner table model. That model builds SQL from the filter widgets and sort fields, reads the
 * results one page at a time and tracks which rows were edited. A double-click or Enter opens
 * ProductReturnDetails for a row, which can call back productReturnSaved, previousRecord and
 * nextRecord. init must run before use, so the customer list is loaded before the first find.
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

class ProductReturnDeliveryCharges extends JPanel
{
	/**
	 * Choices for the invoiced and approved filters. Index 0 is the blank entry that means no
	 * filter, and executeQuery compares the selected index with booleanValue_YES and
	 * booleanValue_NO when it builds the where clause.
	 */
	public static final String booleanValues[] = new String[] {"", "Yes", "No"};
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";

	/**
	 * One model instance backs the table for the panel's lifetime. Page loads and clears replace
	 * its row vectors rather than the model itself, so the table always keeps the same model.
	 */
	private ProductReturnDeliveryChargesModel productReturnDeliveryChargesModel = new ProductReturnDeliveryChargesModel();
	private JTable productReturnDeliveryChargesTable = new JTable(productReturnDeliveryChargesModel);
	private JScrollPane productReturnDeliveryChargesTableScrollPane = new JScrollPane(productReturnDeliveryChargesTable);

	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column of the last header click and its direction. executeQuery turns them into an
	 * order by clause; columns 1 and 6 have no matching branch there, so choosing them leaves the
	 * query without an order by.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	/**
	 * Kept up to date by the selection listener. selectedRow is the lowest selected index, or -1
	 * when nothing is selected, and previousSelectedRow is the value selectedRow had before the
	 * last selection change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	private KeyEvent lastKeyEvent;	// last key event - used to allow editing of cells using the tab key

	/**
	 * Editor component for column 8. It is kept as a field so editCell can give it focus directly
	 * after starting an edit.
	 */
	private JDatePicker transportInvoicedDatePicker;
	
	/**
	 * Filter widgets read by the model's executeQuery. invoicedFilter and approvedFilter run find
	 * whenever they fire an action; the number and customer filters are only read when something
	 * else calls find.
	 */
	private JComboBox invoicedFilter = new JComboBox(ProductReturnDeliveryCharges.booleanValues);
	private JComboBox approvedFilter = new JComboBox(ProductReturnDeliveryCharges.booleanValues);
	private FormattedTextField returnNumberFilter = new FormattedTextField(6);
	private AutoCompleteComboBox customerNameFilter = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Parallel lists filled by getCustomers: the name at index i belongs to the ID at index i.
	 * Index 0 is a blank name with ID 0, which stands for no customer filter.
	 */
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	
	/**
	 * Builds the filter bar, the table and the paging bar and lays them out north, centre and
	 * south. No data is loaded here; that happens in init.
	 */
	ProductReturnDeliveryCharges() 
	{
		JPanel filterPanel = setupFilterPanel();

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 5));
		add(filterPanel, BorderLayout.NORTH);
		add(productReturnDeliveryChargesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private JPanel setupFilterPanel()
	{
		// Each change of selection reruns the query at once, so the filter takes effect without a
		// separate search step.
		invoicedFilter.setPreferredSize(new Dimension(50, 20));
		invoicedFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				find();
			}
		});
		
		approvedFilter.setPreferredSize(new Dimension(50, 20));
		approvedFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				find();
			}
		});
		
		// Unlike the two combo boxes, the customer filter gets no listener here; its selection
		// only matters the next time find runs.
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
		filterPanel.add(returnNumberFilter);
		filterPanel.add(new JLabel("     Customer:"));
		filterPanel.add(customerNameFilter);

		return filterPanel;
	}

  	/**
  	 * Sets up the table's look and its three input paths: header clicks for sorting, selection
  	 * tracking, and double-click or Enter to open a return's details.
  	 */
  	private void resultsTable()
	{
		productReturnDeliveryChargesTable.setPreferredScrollableViewportSize(new Dimension(950, 370));
		setColumnSizes();
		setColumnCells();
		productReturnDeliveryChargesTable.setShowHorizontalLines(false);
		productReturnDeliveryChargesTable.setFont(productReturnDeliveryChargesTable.getFont().deriveFont(11.0f));

		JTableHeader th = productReturnDeliveryChargesTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = productReturnDeliveryChargesTable.getColumnModel();
				// The click position is mapped to a view column and then to a model column, so
				// sorting still matches the data if the user drags columns into another order. A
				// click past the last column gives -1, which the check below ignores.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = productReturnDeliveryChargesTable.convertColumnIndexToModel(viewColumn);

				if(e.getClickCount() == 1 && column != -1)
				{
					// Clicking the current sort column flips its direction, and clicking any other
					// column starts ascending. For example, two clicks on Customer give asc and
					// then desc, and a following click on Postcode gives asc again.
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

		productReturnDeliveryChargesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// The selection from before this change is saved so the Enter handler can still
				// reach the row the user was on.
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		productReturnDeliveryChargesTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only a double-click opens the details, for the lowest selected row. Errors from
				// loading them are shown in a dialog over the main frame.
				if(e.getClickCount() == 2)
				{
					try
					{
						productReturnDeliveryChargesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						productReturnDetails(selectedRow);
						productReturnDeliveryChargesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		productReturnDeliveryChargesTable.addKeyListener(new KeyAdapter()
		{
			// JTable's own Enter binding moves the selection down one row when the key is pressed,
			// before keyTyped runs. The row selected before that move, held in
			// previousSelectedRow, is therefore the one that is opened.
			public void keyTyped(KeyEvent ke)
			{
				// return key
				if(ke.getKeyChar() == '\n')
				{
					try
					{
						productReturnDeliveryChargesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						productReturnDetails(previousSelectedRow);
						productReturnDeliveryChargesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	/**
	 * Builds the paging bar, with the record label on the left half and the back and forward
	 * buttons on the right half. Both buttons start disabled; find and the button handlers then
	 * set them from the model's position.
	 */
	private JPanel setupNavigationPanel()
	{
		navigateBack = new javax.swing.JButton(Images.backIcon);
		navigateForward = new javax.swing.JButton(Images.forwardIcon);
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
					productReturnDeliveryChargesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// Loading a page fires a null table event, which makes the table rebuild its
					// columns, so widths, renderers and editors are applied again before row 0 is
					// selected.
					setColumnSizes();
					setColumnCells();
					productReturnDeliveryChargesTable.addRowSelectionInterval(0, 0);
					productReturnDeliveryChargesTable.requestFocus();

					// Back is enabled from the page's first row number and Forward from the end
					// flag. On the page holding rows 201 to 400 of 450 both are enabled; on the
					// page holding 401 to 450 only Back is.
					if(productReturnDeliveryChargesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if(productReturnDeliveryChargesModel.getEndOfRecords())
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
					// Mirrors the back handler: the model skips the rows already read and loads
					// the next page, and then the same column setup and button logic follow.
					productReturnDeliveryChargesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					productReturnDeliveryChargesTable.addRowSelectionInterval(0, 0);
					productReturnDeliveryChargesTable.requestFocus();

					if(productReturnDeliveryChargesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if(productReturnDeliveryChargesModel.getEndOfRecords())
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

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// A two-column grid gives the label and the buttons equal halves of the width, which keeps
		// the buttons at the right edge.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}

	/**
	 * Preferred widths for the 13 model columns in order. Each index here must stay in step with
	 * the model's columnNames and with the row layout built in loadRecordSet.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		// return number
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(60);
		// incident
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(40);
		// placed
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
		// collection
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);
		// customer name
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(190);
		// customer postcode
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(60);
		// total cases
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(60);
		// distribution charge
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(60);
		// transport invoiced date
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(8);
		column.setPreferredWidth(80);
		// transport invoice reference
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(9);
		column.setPreferredWidth(80);
		// transport invoice amount
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(10);
		column.setPreferredWidth(60);
		// transport credit reference
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(11);
		column.setPreferredWidth(80);
		// transport invoice approved
		column = productReturnDeliveryChargesTable.getColumnModel().getColumn(12);
		column.setPreferredWidth(50);

		// A header height of 32 pixels leaves room for the two-line HTML titles, such as the
		// return number title broken with a line break.
		JTableHeader header = productReturnDeliveryChargesTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Installs a renderer for every column and editors for the five editable columns 8 to 12. Each
	 * editor's Tab handler consumes the key and starts editing the next editable column in the
	 * same row, going 8, 9, 10, 11, 12 and back to 8. Shift+Tab runs the cycle in reverse, so from
	 * 8 it goes to 12.
	 */
	private void setColumnCells()
	{
		// The header's shared default renderer gets centred text and one tooltip for all headers.
		TableCellRenderer headerRenderer = productReturnDeliveryChargesTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Returns");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		// return number column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Return number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		// incident column
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Incident");
		productReturnDeliveryChargesTable.getColumnModel().getColumn(1).setCellRenderer(checkBoxRenderer);
		
		// placed date column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Return placed date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		
		// collection date column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Collection date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		
		// customer name column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		
		// postcode column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer postcode");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		// total cases column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total cases");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		// distribution charge column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Distribution charge");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

		// transport invoiced date column
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Transport invoice date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(8).setCellRenderer(dateRenderer);
		
		// create date picker and assign it to an editor
		transportInvoicedDatePicker = new JDatePicker()
		{
			// Before committing, the picker fills in a month or year the user left out from
			// Params.getCurrentDate, so a partial entry takes the current month and year. If
			// setting either part throws, that part is skipped and the commit still goes ahead.
			public void commitEdit()
			{
				// If the month or year isn't set then set these to
				// the current month and year.
				if(!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch(Exception e)
					{
					}
				}
				
				if(!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch(Exception e)
					{
					}
				}
				
				super.commitEdit();
			}
		};
		transportInvoicedDatePicker.setDateFormat(3);
		transportInvoicedDatePicker.setEditable(true);
		transportInvoicedDatePicker.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					// Tab from the date editor moves to the invoice reference in column 9, or with
					// Shift held wraps back to column 12. The event is consumed so the table does
					// not also handle the key.
					if(ke.getKeyChar() == '\t')	// tab key
					{
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 12);
						else
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 9);
						lastKeyEvent = null;
					}
				}
			}
		});
		// The library's factory wraps the picker as a table editor, so editing column 8 opens the
		// picker in the cell.
		TableCellEditor dateEditor = JDatePicker.createTableCellEditor(transportInvoicedDatePicker);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(8).setCellEditor(dateEditor);

		// transport invoice reference column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Transport invoice ref");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(9).setCellRenderer(renderer);
		TextField transportInvoiceReference = new TextField();
		transportInvoiceReference.setFont(transportInvoiceReference.getFont().deriveFont(11.0f));
		CellEditor editor = new CellEditor(transportInvoiceReference);
		// A single click starts editing, so one click on an editable cell enters the text field.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')	// tab key
					{
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 8);
						else
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 10);
						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnDeliveryChargesTable.getColumnModel().getColumn(9).setCellEditor(editor);

		// transport invoice amount column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Transport invoice amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(10).setCellRenderer(renderer);
		AmountField transportInvoiceAmount = new AmountField();
		// The editor uses the shared amount format. Whatever text it returns is parsed and
		// formatted again by the model's setValueAt for column 10.
		transportInvoiceAmount.setAmountFormat(Params.amountFormat);
		transportInvoiceAmount.setFont(transportInvoiceAmount.getFont().deriveFont(11.0f));
		editor = new CellEditor(transportInvoiceAmount);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')	// tab key
					{
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 9);
						else
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 11);
						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnDeliveryChargesTable.getColumnModel().getColumn(10).setCellEditor(editor);

		// transport credit reference column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Transport credit ref");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		productReturnDeliveryChargesTable.getColumnModel().getColumn(11).setCellRenderer(renderer);
		TextField transportCreditReference = new TextField();
		transportCreditReference.setFont(transportCreditReference.getFont().deriveFont(11.0f));
		editor = new CellEditor(transportCreditReference);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')	// tab key
					{
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 10);
						else
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 12);
						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnDeliveryChargesTable.getColumnModel().getColumn(11).setCellEditor(editor);
		
		// transport invoice approved column
		checkBoxRenderer = new CheckBoxRenderer(); 
		checkBoxRenderer.setToolTipText("Transport invoice approved");
		productReturnDeliveryChargesTable.getColumnModel().getColumn(12).setCellRenderer(checkBoxRenderer);
		JCheckBox transportInvoiceApproved = new JCheckBox();
		transportInvoiceApproved.setHorizontalAlignment(SwingConstants.CENTER);
		// Column 12 is edited with a real check box. save stops this editor first, before its
		// generic check, when it commits pending edits.
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(transportInvoiceApproved);
		checkBoxEditor.setClickCountToStart(1);
		checkBoxEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')	// tab key
					{
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 11);
						else
							editCell(productReturnDeliveryChargesTable.getSelectedRow(), 8);
						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnDeliveryChargesTable.getColumnModel().getColumn(12).setCellEditor(checkBoxEditor);
	}

	/**
	 * Moves the viewport so the given row's top-left corner becomes the top of the visible area,
	 * then repaints the whole frame.
	 */
	private void scrollRowToVisible(int row)
	{
	    JViewport viewport = productReturnDeliveryChargesTableScrollPane.getViewport();
	    Rectangle rect = productReturnDeliveryChargesTable.getCellRect(row, 0, true);
	    viewport.setViewPosition(rect.getLocation());

	    Params.frame.repaint();
	}

	private void editCell(int row, int column)
	{
		final int finalRow = row;
		final int finalColumn = column;

		// start editing later on the event queue and give the editor component the focus
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				productReturnDeliveryChargesTable.editCellAt(finalRow, finalColumn);
				productReturnDeliveryChargesTable.requestFocus();

				if(finalColumn == 8)
					transportInvoicedDatePicker.requestFocus();
				else if(finalColumn == 12)
					((CheckBoxCellEditor)productReturnDeliveryChargesTable.getCellEditor(finalRow, finalColumn)).getComponent().requestFocus();
				else
					((DefaultCellEditor)productReturnDeliveryChargesTable.getCellEditor(finalRow, finalColumn)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Finds the display name for an ID in the parallel lists. It returns null when the ID is not
	 * there.
	 */
	private String getCustomerName(int customerID)
	{
		String customerName = null;
		int i = customerIDs.indexOf(new Integer(customerID));
		
		if(i >= 0)
			customerName = customerNames.elementAt(i);
		
		return customerName;
	}

	/**
	 * Reverse lookup used by the customer filter. It returns 0 for a name that is not in the list.
	 * When two customers share a display name, indexOf finds the first one, so that customer's ID
	 * is returned.
	 */
	private int getCustomerID(String customerName)
	{
		Integer customerID = new Integer(0);
		int i = customerNames.indexOf(customerName);
		
		if(i >= 0)
			customerID = customerIDs.elementAt(i);
			
		return customerID;
	}

	private void getCustomers() throws Exception
	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		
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

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				if(customerName != null)
				{
					customerName = customerName.trim();

					customerName = Params.getCustomerName(customerName, addressLine1, addressTown, addressPostcode);

					// add to lists
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);		
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// An SQLException is rewrapped with its SQL state and vendor code in the message text,
			// which is what callers show in their error dialogs.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The current selection is read before the list is replaced and set again afterwards, so a
		// refresh keeps the chosen customer when that name is still offered.
		String currValue = (String)customerNameFilter.getSelectedItem();
		customerNameFilter.setDataList(customerNames);
		if(currValue != null)
			customerNameFilter.setSelectedItem(currValue);
		customerNameFilter.setPreferredSize(new Dimension(350, 20));
	}
	
	/**
	 * Opens the details for a row of the current page. A negative index, as stored by the
	 * selection listener when nothing is selected, falls back to row 0. Previous and Next are
	 * turned off at the first and last row of this page, so the details can only step within the
	 * loaded page.
	 */
	private void productReturnDetails(int rowID) throws Exception
	{
		if(rowID < 0)
			rowID = 0;
		long productReturnID = ((Long)productReturnDeliveryChargesModel.getKeyValueAt(rowID, 0)).longValue();

		boolean enablePrevious = true;
		boolean enableNext = true;
		
		if(rowID == 0)
			enablePrevious = false;

		if(rowID == productReturnDeliveryChargesModel.getRowCount() - 1)
			enableNext = false;
		
		try
		{
			// A fresh ProductReturnDetails is built each time details are opened, and it is given
			// this panel.
			ProductReturnDetails productReturnDetails = new ProductReturnDetails(this);
			productReturnDetails.find(rowID, productReturnID, enablePrevious, enableNext);
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Refreshes one table row after a return's details are saved. The transport and customer
	 * columns, the case total and the incident flag are read from the database by return ID; the
	 * number and the two dates come from the arguments. Each value is written through the model's
	 * setValueAt, so the row is also marked modified and will be included in the next save. If no
	 * return matches the ID, the row is left unchanged.
	 */
	public void productReturnSaved(Integer rowId, Long productReturnID, String productReturnNumber, String placedDate, String warehouse, 
				       String customer, String collectionDate, Boolean receivedByWarehouse, Boolean credited) throws Exception
	{
		LightDateField transportInvoicedDate = new LightDateField();
		transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		LightAmountField numberOfCases = new LightAmountField();
		LightAmountField distributionCharge = new LightAmountField();
		LightAmountField transportInvoiceAmount = new LightAmountField();		distributionCharge.setAmountFormat(Params.amountFormat);
		transportInvoiceAmount.setAmountFormat(Params.amountFormat);
		
		String query = " select tblCustomer.TradingName,"
			 + "        tblAddress.Postcode,"
			 + "        tblReturn.HSLCollection,"
			 + "        tblReturn.TransportInvoicedDate,"
			 + "        tblReturn.TransportInvoiceNo,"
			 + "        tblReturn.TransportInvoiceAmount,"
			 + "        tblReturn.TransportCreditReference,"
			 + "        tblReturn.TransportInvoiceApproved"
			 + " from\t (tblReturn left join tblCustomer on"
			 + "     tblCustomer.ID = tblReturn.CustomerID) left join tblAddress on"
			 + "     tblAddress.ID = tblCustomer.AddressID"
			 + " where  tblReturn.ID = " + productReturnID;

		try
		{		
			// The nested queries below run on db_statement2. A new execution on a JDBC statement
			// closes that statement's open result set, and this one on db_statement is still being
			// read.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next())
			{
				String customerName = resultSet.getString(1);
				String postcode = resultSet.getString(2);
				distributionCharge.setAmount(resultSet.getFloat(3));		transportInvoicedDate.setDate(resultSet.getDate(4));
				String transportInvoiceReference = resultSet.getString(5);
				transportInvoiceAmount.setAmount(resultSet.getFloat(6));
				String transportCreditReference = resultSet.getString(7);
				String transportInvoiceApprovedStr = resultSet.getString(8);

				if(customerName != null)
					customerName = customerName.trim();
				
				if(postcode != null)
					postcode = postcode.trim();
				
				if(transportInvoiceReference != null)
					transportInvoiceReference = transportInvoiceReference.trim();

				if(transportCreditReference != null)
					transportCreditReference = transportCreditReference.trim();
				
				boolean transportInvoiceApproved = false;
				if(transportInvoiceApprovedStr != null)
				{
					if(transportInvoiceApprovedStr.equals("T"))
						transportInvoiceApproved = true;
				}
				
				numberOfCases.setAmount(0.0);
				String query2 = " select tblProduct.BottlesPerCase,"
					      + "        tblReturnItem.CasesReturned,"
					      + "        tblReturnItem.BottlesReturned"
					      + " from   tblReturnItem left join tblProduct on"
					      + "     tblProduct.ID = tblReturnItem.ProductID"
					      + " where  tblReturnItem.ReturnID = " + productReturnID;
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
				while(resultSet2.next())
				{
					int bottlesPerCase = resultSet2.getInt(1);
					int casesOrdered = resultSet2.getInt(2);
					int bottlesOrdered = resultSet2.getInt(3);
					// Cases can be fractional. With 12 bottles per case, 2 cases and 6 loose
					// bottles give 2*12+6 = 30 bottles, and 30/12 adds 2.5 to the running total.
					int totalBottles = casesOrdered * bottlesPerCase + bottlesOrdered;
					numberOfCases.setAmount(numberOfCases.getAmount() + ((float)totalBottles / (float)bottlesPerCase));
				}
				resultSet2.close();
				
				boolean incidents = false;
				// Only existence matters here: any incident row for this return sets the Incident
				// column.
				query2 = " select 0 from   tblOrderIncident where  ReturnID = " + productReturnID;
				resultSet2 = Params.db_statement2.executeQuery(query2);
				if(resultSet2.next())
					incidents = true;
				resultSet2.close();

				productReturnDeliveryChargesModel.setValueAt(productReturnNumber, rowId.intValue(), 0); // product return number
				productReturnDeliveryChargesModel.setValueAt(new Boolean(incidents), rowId.intValue(), 1); // incidents
				productReturnDeliveryChargesModel.setValueAt(placedDate, rowId.intValue(), 2); // placed date
				productReturnDeliveryChargesModel.setValueAt(collectionDate, rowId.intValue(), 3); // collection date
				productReturnDeliveryChargesModel.setValueAt(customerName, rowId.intValue(), 4); // customer
				productReturnDeliveryChargesModel.setValueAt(postcode, rowId.intValue(), 5); // customer postcode
				productReturnDeliveryChargesModel.setValueAt(numberOfCases.getText(), rowId.intValue(), 6); // number of cases
				productReturnDeliveryChargesModel.setValueAt(distributionCharge.getText(), rowId.intValue(), 7); // distribution charge
				// An empty invoiced date is stored as null so the date renderer shows an empty
				// cell. Otherwise the cell gets a date value, matching the Date class the model
				// declares for column 8.
				if(transportInvoicedDate.getText().equals(""))
					productReturnDeliveryChargesModel.setValueAt(null, rowId.intValue(), 8); // transport invoiced date
				else
					productReturnDeliveryChargesModel.setValueAt(transportInvoicedDate.getDate().getTime(), rowId.intValue(), 8); // transport invoiced date
				productReturnDeliveryChargesModel.setValueAt(transportInvoiceReference, rowId.intValue(), 9); // transport invoice reference
				productReturnDeliveryChargesModel.setValueAt(transportInvoiceAmount.getText(), rowId.intValue(), 10); // transport invoice amount
				productReturnDeliveryChargesModel.setValueAt(transportCreditReference, rowId.intValue(), 11); // transport credit reference
				productReturnDeliveryChargesModel.setValueAt(new Boolean(transportInvoiceApproved), rowId.intValue(), 12); // transport invoice approved
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Called to step the details one row back. It selects that row in the table and reloads the
	 * details for it. The caller must pass a row above 0; Next stays enabled because the row just
	 * left lies after the new one.
	 */
	public void previousRecord(ProductReturnDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() - 1;
		productReturnDeliveryChargesTable.clearSelection();
		productReturnDeliveryChargesTable.addRowSelectionInterval(rowId, rowId);
		long productReturnID = ((Long)productReturnDeliveryChargesModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enablePrevious = true;
		if(rowId == 0)
			enablePrevious = false;
		details.find(rowId, productReturnID, enablePrevious, true);
	}

	/**
	 * Steps the details one row forward in the same way. The caller must pass a row before the
	 * page's last row; Previous stays enabled because the row just left lies before the new one.
	 */
	public void nextRecord(ProductReturnDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() + 1;
		productReturnDeliveryChargesTable.clearSelection();
		productReturnDeliveryChargesTable.addRowSelectionInterval(rowId, rowId);
		long productReturnID = ((Long)productReturnDeliveryChargesModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enableNext = true;
		if(rowId == productReturnDeliveryChargesModel.getRowCount() - 1)
			enableNext = false;
		details.find(rowId, productReturnID, true, enableNext);
	}

	/**
	 * Loads the customer list first so the customer filter has entries, then runs the first query.
	 * If the customer load fails, the error is shown but the query still runs.
	 */
	public void init()
	{
		returnNumberFilter.setFormatStyle((byte) 0);

		try
		{
			getCustomers();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		find();
	}
	
	/**
	 * Resets every filter to its blank entry. The two combo box changes go through their action
	 * listeners, which can each run find.
	 */
	public void clearFilter()
	{
		invoicedFilter.setSelectedIndex(0);
		approvedFilter.setSelectedIndex(0);
		returnNumberFilter.setText("");
		customerNameFilter.setSelectedIndex(0);
	}
	
	/**
	 * Empties the panel: filters, table rows and paging bar. The column setup is applied again
	 * after the model's clear event.
	 */
	public void clear()
	{
		clearFilter();

		productReturnDeliveryChargesModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Reruns the query from the current filters and sort and shows the first page. The frame, this
	 * panel and the header show the wait cursor while it runs. A query error is reported in a
	 * dialog, and the table is then laid out from whatever the model holds.
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		productReturnDeliveryChargesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			productReturnDeliveryChargesModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// JTable treats the model's null change event as a structure change and rebuilds its
		// columns from the model, which drops widths, renderers and editors. Both setup methods
		// must therefore run again after every load or clear.
		setColumnSizes();
		setColumnCells();

		// With no rows the paging bar is hidden and the status line says so. Otherwise row 0 is
		// selected, and Back starts disabled because find always begins at the first page.
		if(productReturnDeliveryChargesModel.getRowCount() < 1)
		{
			productReturnDeliveryChargesModel.clear();
			productReturnDeliveryChargesModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			productReturnDeliveryChargesTable.addRowSelectionInterval(0, 0);
			productReturnDeliveryChargesTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);

			if(!productReturnDeliveryChargesModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		productReturnDeliveryChargesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add()
	{
	}		

	/**
	 * Commits any cell still being edited into the model before saving, because the model only
	 * writes values that setValueAt has stored. The check box editor is stopped first; if the
	 * table is still editing after that, the current editor is stopped as well.
	 */
	public void save() throws Exception
	{
		if(productReturnDeliveryChargesTable.isEditing())
		{
			if(productReturnDeliveryChargesTable.getCellEditor() instanceof CheckBoxCellEditor)
				((CheckBoxCellEditor)productReturnDeliveryChargesTable.getCellEditor()).stopCellEditing();
			if(productReturnDeliveryChargesTable.isEditing())
				productReturnDeliveryChargesTable.getCellEditor().stopCellEditing();
		}
		try
		{
			productReturnDeliveryChargesModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}
		// The save does not reload any rows, but the column setup is applied again afterwards.
		setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception
	{
	}

	/**
	 * True while any row of the current page has been changed through setValueAt and not yet
	 * saved.
	 */
	public boolean modified()
	{
		return productReturnDeliveryChargesModel.modified();
	}

	public void dialogClosed()
	{
		requestFocus();
	}

	/**
	 * Table model holding one page of returns. rows and keys are parallel: rows[i] holds the 13
	 * display values of a row and keys[i] holds its return ID at index 0. Paging reruns the query
	 * and steps through the result set to the page start, and firstRecordSetRow and
	 * lastRecordSetRow give the 1-based range shown.
	 */
	class ProductReturnDeliveryChargesModel extends AbstractTableModel 
	{
		/**
		 * The page query and its matching count query. executeQuery rebuilds them, and every page
		 * move reuses them until the next find.
		 */
		String query;
		String countQuery;
		/**
		 * The result set currently being read. getNumRecords and the paging methods share it, and
		 * each closes it when done.
		 */
		ResultSet resultSet;

		/**
		 * Titles are centred HTML in small type. Their order must match the row vectors built in
		 * loadRecordSet.
		 */
		String [] columnNames = { 
					"<html><div align=center><small>Return<br>Number</small></div></html>",
					"<html><div align=center><small>Incident</small></div></html>",
					"<html><div align=center><small>Placed</small></div></html>",
					"<html><div align=center><small>Collection</small></div></html>",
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
		 * Indices into rows of the edited rows, each recorded once. They only refer to the page
		 * they came from, so every page load replaces this list.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * 1-based number of the first row on the page, and the count of rows read up to the end of
		 * the page. For the second 200-row page these are 201 and 400.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		/**
		 * Total number of matching rows from the count query, shown as the "of" figure in the
		 * paging label.
		 */
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;  // number of rows in a record set

		public ProductReturnDeliveryChargesModel()
		{
		}

		/**
		 * Builds the select and count queries from the filter widgets and the panel's sort fields,
		 * refreshes the total, resets paging to the start and loads the first page.
		 */
		public void executeQuery() throws Exception
		{
			query = " select tblReturn.ID,"
			      + "        tblReturn.ReturnNumber,"
			      + "        tblReturn.PlacedDate,"
			      + "        tblReturn.CollectionDate,"
			      + "        tblCustomer.TradingName,"
			      + "        tblAddress.Postcode,"
			      + "        tblReturn.HSLCollection,"
			      + "        tblReturn.TransportInvoicedDate,"
			      + "        tblReturn.TransportInvoiceNo,"
			      + "        tblReturn.TransportInvoiceAmount,"
			      + "        tblReturn.TransportCreditReference,"
			      + "        tblReturn.TransportInvoiceApproved"
			      + " from\t (tblReturn left join tblCustomer on"
			      + "     tblCustomer.ID = tblReturn.CustomerID) left join tblAddress on"
			      + "     tblAddress.ID = tblCustomer.AddressID";

			countQuery = " select count(*)"
		 	           + " from   (tblReturn left join tblCustomer on"
		 	           + "     tblCustomer.ID = tblReturn.CustomerID) left join tblAddress on"
		 	           + "     tblAddress.ID = tblCustomer.AddressID";
			// Every query starts from this fixed lower bound on PlacedDate, so whereClause already
			// holds a condition and each active filter below is appended with "and". The same
			// clause goes onto both the page query and the count query, so the total matches the
			// rows that can be paged.
			String whereClause = " where tblReturn.PlacedDate >= '2016-01-01'";
			if(invoicedFilter.getSelectedIndex() != 0)
			{
				if(invoicedFilter.getSelectedIndex() == ProductReturnDeliveryCharges.booleanValue_YES)
				{
					if(whereClause == null)
						whereClause = " where tblReturn.TransportInvoicedDate is not null";
					else
						whereClause += " and tblReturn.TransportInvoicedDate is not null";
				}
				else if(invoicedFilter.getSelectedIndex() == ProductReturnDeliveryCharges.booleanValue_NO)
				{
					if(whereClause == null)
						whereClause = " where tblReturn.TransportInvoicedDate is null";
					else
						whereClause += " and tblReturn.TransportInvoicedDate is null";
				}
			}
			if(approvedFilter.getSelectedIndex() != 0)
			{
				if(approvedFilter.getSelectedIndex() == ProductReturnDeliveryCharges.booleanValue_YES)
				{
					if(whereClause == null)
						whereClause = " where   tblReturn.TransportInvoiceApproved = 'T'";
					else
						whereClause += " and    tblReturn.TransportInvoiceApproved = 'T'";
				}
				else if(approvedFilter.getSelectedIndex() == ProductReturnDeliveryCharges.booleanValue_NO)
				{
					if(whereClause == null)
						whereClause = " where   tblReturn.TransportInvoiceApproved = 'F'";
					else
						whereClause += " and    tblReturn.TransportInvoiceApproved = 'F'";
				}
			}
			// An empty number field adds no condition; otherwise the return number must match
			// exactly.
			if(!returnNumberFilter.getText().equals(""))
			{
				if(whereClause == null)
					whereClause = " where tblReturn.ReturnNumber = '" + StringManager.SQLStringFormat(returnNumberFilter.getText()) + "'";
				else
					whereClause += " and tblReturn.ReturnNumber = '" + StringManager.SQLStringFormat(returnNumberFilter.getText()) + "'";
			}
			// Index 0 is the blank entry that getCustomers puts first. Any other selection is
			// mapped back to its ID through getCustomerID, which gives 0 for a name not in the
			// list.
			if(customerNameFilter.getSelectedIndex() != 0)
			{
				if(whereClause == null)
					whereClause = " where tblReturn.CustomerID = " + getCustomerID((String)customerNameFilter.getSelectedItem());
				else
					whereClause += " and tblReturn.CustomerID = " + getCustomerID((String)customerNameFilter.getSelectedItem());
			}
			if(whereClause != null)
			{
				query += whereClause;
				countQuery += whereClause;
			}

			// At most one of these branches applies, since each tests a different value of
			// sortColumn. Columns 1 and 6 add no order by.
			if(sortColumn == 0)
				query += " order by tblReturn.ReturnNumber " + sortDirection;
			if(sortColumn == 2)
				query += " order by tblReturn.PlacedDate " + sortDirection;
			if(sortColumn == 3)
				query += " order by tblReturn.CollectionDate " + sortDirection;
			if(sortColumn == 4)
				query += " order by tblCustomer.TradingName " + sortDirection;
			if(sortColumn == 5)
				query += " order by tblAddress.Postcode " + sortDirection;
			if(sortColumn == 7)
				query += " order by tblReturn.HSLCollection " + sortDirection;
			if(sortColumn == 8)
				query += " order by tblReturn.TransportInvoicedDate " + sortDirection;
			if(sortColumn == 9)
				query += " order by tblReturn.TransportInvoiceNo " + sortDirection;
			if(sortColumn == 10)
				query += " order by tblReturn.TransportInvoiceAmount " + sortDirection;
			if(sortColumn == 11)
				query += " order by tblReturn.TransportCreditReference " + sortDirection;
			if(sortColumn == 12)
				query += " order by tblReturn.TransportInvoiceApproved " + sortDirection;

			try
			{
				// A count failure is shown but does not stop the page load; numRecords then keeps
				// its previous value.
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resetting the first row to 1 and the last row to 0 makes nextRecordSet read from the
			// start of the result set.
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

		public void getNumRecords() throws Exception
		{
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the page after the current one: it runs the query again, skips every row already
		 * read and loads up to numRecordSetRows more. Nothing happens once the end flag is set, or
		 * when Params.navigation.saveModifications returns false. Pending edits are therefore
		 * handled before the page data is dropped.
		 */
		public void nextRecordSet() throws Exception
		{
			if(endOfRecords)	// already at end of records
				return;

			if(!Params.navigation.saveModifications())
				return;

			// clear data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// skip to start of new record set
			if(lastRecordSetRow > 0)
			{
				// Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them. After a
				// page ending at row 200, 200 calls to next leave it at 201.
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
		 * Loads the page before the current one by running the query again from the top. It does
		 * nothing on the first page, or when saving pending edits is refused.
		 */
		public void previousRecordSet() throws Exception
		{
			if(firstRecordSetRow == 1)	// already at start of records
				return;

			if(!Params.navigation.saveModifications())
				return;

			// clear data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// skip to start of new record set
			if(firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Skips to the start of the page before the current one by taking the current
				// page's rows plus a full page off the last row. From rows 401 to 450 (50 rows)
				// the limit is 450-(50+200) = 200, so 200 rows are skipped. firstRecordSetRow ends
				// at 201 and lastRecordSetRow becomes 200, and loading then fills it back up to
				// 400.
				while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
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
		 * Reads up to one page of rows from the open result set into rows and keys, raising
		 * lastRecordSetRow for each row. It then notifies the table and updates the paging label.
		 */
		private void loadRecordSet() throws Exception
		{
			// These formatting fields turn raw dates and amounts into display strings in the
			// configured formats; one set is reused for every row.
			LightDateField placedDate = new LightDateField();
			LightDateField collectionDate = new LightDateField();
			LightDateField transportInvoicedDate = new LightDateField();

			placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			collectionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField numberOfCases = new LightAmountField();
			LightAmountField distributionCharge = new LightAmountField();
			LightAmountField transportInvoiceAmount = new LightAmountField();		

			distributionCharge.setAmountFormat(Params.amountFormat);
			transportInvoiceAmount.setAmountFormat(Params.amountFormat);

			// A page holds at most numRecordSetRows rows. endOfRecords is set as soon as the
			// result set runs out, and after a full page when no row follows it.
			numCurrentSetRows = 0;
			for(int row = 0; row < numRecordSetRows; row++)
			{
				if(!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				long productReturnID = resultSet.getLong(1);
				String productReturnNumber = resultSet.getString(2);
				placedDate.setDate(resultSet.getDate(3));
				collectionDate.setDate(resultSet.getDate(4));
				String customerName = resultSet.getString(5);
				String postcode = resultSet.getString(6);
				distributionCharge.setAmount(resultSet.getFloat(7));				transportInvoicedDate.setDate(resultSet.getDate(8));
				String transportInvoiceReference = resultSet.getString(9);
				transportInvoiceAmount.setAmount(resultSet.getFloat(10));
				String transportCreditReference = resultSet.getString(11);
				String transportInvoiceApprovedStr = resultSet.getString(12);

				if(productReturnNumber != null)
					productReturnNumber = productReturnNumber.trim();
				
				if(customerName != null)
					customerName = customerName.trim();
				
				if(postcode != null)
					postcode = postcode.trim();
				
				if(transportInvoiceReference != null)
					transportInvoiceReference = transportInvoiceReference.trim();

				if(transportCreditReference != null)
					transportCreditReference = transportCreditReference.trim();
				
				boolean transportInvoiceApproved = false;
				if(transportInvoiceApprovedStr != null)
				{
					if(transportInvoiceApprovedStr.equals("T"))
						transportInvoiceApproved = true;
				}
				
				numberOfCases.setAmount(0.0);
				// Same fractional case count as in productReturnSaved. It runs on db_statement2 so
				// the page's result set on db_statement stays open.
				String query2 = " select tblProduct.BottlesPerCase,"
					      + "        tblReturnItem.CasesReturned,"
					      + "        tblReturnItem.BottlesReturned"
					      + " from   tblReturnItem left join tblProduct on"
					      + "     tblProduct.ID = tblReturnItem.ProductID"
					      + " where  tblReturnItem.ReturnID = " + productReturnID;
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
				while(resultSet2.next())
				{
					int bottlesPerCase = resultSet2.getInt(1);
					int casesOrdered = resultSet2.getInt(2);
					int bottlesOrdered = resultSet2.getInt(3);
					int totalBottles = casesOrdered * bottlesPerCase + bottlesOrdered;
					numberOfCases.setAmount(numberOfCases.getAmount() + ((float)totalBottles / (float)bottlesPerCase));
				}
				resultSet2.close();

				boolean incidents = false;
				query2 = " select 0 from   tblOrderIncident where  ReturnID = " + productReturnID;
				resultSet2 = Params.db_statement2.executeQuery(query2);
				if(resultSet2.next())
					incidents = true;
				resultSet2.close();

				// create a new vector to hold the row data and add it to the result set
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(productReturnNumber); // product return number
				newRow.addElement(new Boolean(incidents)); // incidents
				newRow.addElement(placedDate.getText());// placed date
				newRow.addElement(collectionDate.getText()); // collection date
				newRow.addElement(customerName); // customer name
				newRow.addElement(postcode); // customer postcode
				newRow.addElement(numberOfCases.getText()); // number of cases
				newRow.addElement(distributionCharge.getText()); // distribution charge
				if(transportInvoicedDate.getText().equals(""))
					newRow.addElement(null); // transport invoiced date
				else
					newRow.addElement(transportInvoicedDate.getDate().getTime()); // transport invoiced date
				newRow.addElement(transportInvoiceReference); // transport invoice reference
				newRow.addElement(transportInvoiceAmount.getText()); // transport invoice amount
				newRow.addElement(transportCreditReference); // transport credit reference
				newRow.addElement(new Boolean(transportInvoiceApproved)); // transport invoice approved
				rows.addElement(newRow);

				// create a new vector to hold the key data and add it to the result set
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(productReturnID)); // product return ID
				keys.addElement(newKey);
				
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			if(!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}

			try
			{
				fireTableChanged(null);  // notify everyone that we have a new table.
			}
			catch(Exception e)
			{
			}

			// The label reads, for example, "Records 201 to 400 [of 450]"; the last figure is
			// numRecords from the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
				      + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Drops all rows, keys and pending edits and fires a null event. Callers apply the column
		 * setup again afterwards.
		 */
		public void clear()
		{
			// clear data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				fireTableChanged(null);  // notify everyone that we have a new table.
			}
			catch(Exception e)
			{
			}
		}

		public void addRow(int rowId)
		{
		}

		public void deleteRow(int rowId) throws Exception
		{
		}

		/**
		 * Writes every modified row back to tblReturn, one update per row, keyed by the return ID.
		 * The index only advances after an update succeeds. A database error is thrown before
		 * modifiedRows is reset, so rows not yet written stay marked.
		 */
		public void save() throws Exception
		{
			String saveStatement = "";
			LightDateField transportInvoicedDate = new LightDateField();

			transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField transportInvoiceAmount = new LightAmountField();		
			transportInvoiceAmount.setAmountFormat(Params.amountFormat);

			int row = 0;
			while(row < modifiedRows.size())
			{
				int rowId = modifiedRows.elementAt(row).intValue();

				transportInvoicedDate.setDate((Date)getValueAt(rowId, 8)); // transport invoiced date
				String transportInvoiceReference = (String)getValueAt(rowId, 9); // transport invoice reference
				
				try
				{
					// The amount is read back from the text the cell holds, which setValueAt has
					// already formatted.
					transportInvoiceAmount.setAmount((String)getValueAt(rowId, 10)); // transport invoice amount
				}
				catch(Exception e)
				{
				}
				
				String transportCreditReference = (String)getValueAt(rowId, 11); // transport credit reference
				Boolean transportInvoiceApprovedVal = (Boolean)getValueAt(rowId, 12); // transport invoice approved
				
				// Text values are quoted only when present. A null reference stays null, and
				// string concatenation writes it as the word null, which sets the column to SQL
				// NULL.
				if(transportInvoiceReference != null)
					transportInvoiceReference = "'" + StringManager.SQLStringFormat(transportInvoiceReference.trim()) + "'";
				if(transportCreditReference != null)
					transportCreditReference = "'" + StringManager.SQLStringFormat(transportCreditReference.trim()) + "'";
				// The approved flag is stored as 'T' or 'F', the same letters that loadRecordSet
				// and the approved filter compare against.
				String transportInvoiceApproved = "'F'";
				if(transportInvoiceApprovedVal.booleanValue())
					transportInvoiceApproved = "'T'";

				try
				{
					long productReturnID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					saveStatement =  " update tblReturn set"
						      + "    TransportInvoicedDate = " + transportInvoicedDate.getDBDate() + ","
						      + "        TransportInvoiceNo = " + transportInvoiceReference + ","
						      + "        TransportInvoiceAmount = " + transportInvoiceAmount.getAmount() + ","
						      + "        TransportCreditReference = " + transportCreditReference + ","
						      + "        TransportInvoiceApproved = " + transportInvoiceApproved
						      + " where  ID = " + productReturnID;
					Params.db_statement.executeUpdate(saveStatement);
					row++;
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}	
			}
			modifiedRows = new Vector<Integer>();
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
		 * Returns the total count from the count query, not the page size.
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
		 * Boolean for columns 1 and 12 gives check box rendering, and Date for column 8 matches
		 * its date renderer and editor. Every other column is text.
		 */
		public Class getColumnClass(int column) 
		{
			if(column == 0)
				return String.class;
			if(column == 1)
				return Boolean.class;
			if(column == 2)
				return String.class;
			if(column == 3)
				return String.class;
			if(column == 4)
				return String.class;
			if(column == 5)
				return String.class;
			if(column == 6)
				return String.class;
			if(column == 7)
				return String.class;
			if(column == 8)
				return Date.class;
			if(column == 9)
				return String.class;
			if(column == 10)
				return String.class;
			if(column == 11)
				return String.class;
			if(column == 12)
				return Boolean.class;

			return Object.class;
		}

		/**
		 * Only the five transport columns 8 to 12 are editable; these are the columns that save
		 * writes back.
		 */
		public boolean isCellEditable(int row, int column) 
		{
			if(column == 8 || column == 9 || column == 10 || column == 11 || column == 12)
				return true;
			else
				return false;
		}

		public Object getValueAt(int aRow, int aColumn) 
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Reads from the parallel keys vector, where column 0 holds the return ID as a Long.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) 
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Marks the row as modified before anything else, so even a rejected amount leaves the row
		 * marked. Column 10 is parsed and formatted again with the amount format before it is
		 * stored. If parsing throws, the error is shown and the cell keeps its old value.
		 */
		public void setValueAt(Object value, int row, int column) 
		{
			if(modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			if(column == 10) // transport invoice amount - remove commas etc
			{
				LightAmountField amount = new LightAmountField();
				amount.setAmountFormat(Params.amountFormat);
				
				try
				{
					amount.setAmount((String)value);
					value = amount.getText();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Changes a key without firing a table event, since keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) 
		{
			Vector<Object> keyRow = keys.elementAt(row);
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
	
	/**
	 * Renders column 8's Date values with the default locale date format, which is created on
	 * first use. A null value shows as an empty cell, and the text is aligned to the top of the
	 * cell.
	 */
	class DateRenderer extends DefaultTableCellRenderer 
	{
	    DateFormat formatter;

	    public DateRenderer() { 
	    	setVerticalAlignment(SwingConstants.TOP);
	    }

	    public void setValue(Object value) 
	    {
	        if (formatter==null) 
	        {
	            formatter = DateFormat.getDateInstance();
	        }
	        setText((value == null) ? "" : formatter.format(value));
	    }
	}
}
