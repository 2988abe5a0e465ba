/*
 * A Swing panel that lists, edits, adds and deletes rows of the exchange-rate table, filtered by
 * currency and paged 200 records at a time. The outer class builds a filter combo, a three-column
 * table and back/forward buttons, and sends every user action to the inner ExchangeRateModel. The
 * model builds SQL from the filter and the sort state, loads one page into parallel row and key
 * vectors, and records which row indices have unsaved edits. The model's save() writes those rows
 * as updates or inserts. init() loads the currency lists and must run before find(), because
 * save() resolves codes to IDs through those lists.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxEditor;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ExchangeRate extends JPanel {
	/**
	 * Holds only the current page of rows; the table, its editors and all paging go through this
	 * one instance.
	 */
	private ExchangeRateModel exchangeRateModel = new ExchangeRateModel();
	private JTable exchangeRateTable = new JTable(exchangeRateModel);
	private JScrollPane exchangeRateTableScrollPane = new JScrollPane(
			exchangeRateTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index (0 to 2) that executeQuery turns into the ORDER BY column; changed by
	 * header clicks.
	 */
	private int sortColumn = 0;
	/**
	 * Always "asc" or "desc", appended verbatim to the ORDER BY clause.
	 */
	private String sortDirection = "asc";

	private AutoCompleteComboBox currency;
	private JDatePicker effectiveDatePicker;

	/**
	 * Parallel to currencyCodes: the ID at index i belongs to the code at index i. getCurrencies
	 * puts ID 0 with the blank code at index 0.
	 */
	private Vector<Integer> currencyIDs = new Vector<Integer>();
	private Vector<String> currencyCodes = new Vector<String>();

	/**
	 * Set by whichever editor key listener is handling a key press, and reset to null once a Tab
	 * has been acted on.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Only builds the layout: filter row, table and navigation row stacked with fixed gaps. No
	 * data is loaded until init() is called.
	 */
	ExchangeRate() {

		// Created before setupFilterPanel, which configures this combo and attaches its listeners;
		// it starts empty until getCurrencies supplies codes.
		currency = new AutoCompleteComboBox(new Vector<String>());

		JPanel filterPanel = setupFilterPanel();

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		filterBox.add(filterPanel);

		detailBox.add(exchangeRateTableScrollPane);

		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(20));
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);

	}

	/**
	 * Both an action event and an item-selected event call find(), so choosing a currency can
	 * reach the query through either listener.
	 */
	private JPanel setupFilterPanel() {

		currency.setEditable(true);
		currency.setBackground(Color.white);
		currency.setFont(currency.getFont().deriveFont(Font.PLAIN));
		currency.setStrict(true);

		currency.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				find();
			}
		});

		currency.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				if (ie.getStateChange() == ItemEvent.SELECTED) {
					find();
				}
			}
		});

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(new JLabel("Currency: "));
		filterPanel.add(currency);

		return filterPanel;
	}

	/**
	 * Header clicks drive sorting. Clicking the column already sorted flips the direction;
	 * clicking another column starts ascending. For example, with sort 0/asc, clicking "Effective"
	 * gives 1/asc, and clicking it again gives 1/desc. Each click re-runs the query from the first
	 * page.
	 */
	private void resultsTable() {
		exchangeRateTable.setPreferredScrollableViewportSize(new Dimension(280,
				450));

		setColumnSizes();
		setColumnCells();

		exchangeRateTable.setShowHorizontalLines(false);

		JTableHeader th = exchangeRateTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = exchangeRateTable
						.getColumnModel();
				// The view index is converted to a model index so that dragged columns still map
				// to the right SQL column. A click past the last column yields -1, which the check
				// below ignores.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = exchangeRateTable
						.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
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

	}

	/**
	 * Both buttons start disabled and hidden state is managed by find(). After each page move, a
	 * handler re-applies the column setup, selects row 0 and enables back unless the page starts
	 * at record 1, and forward unless the model hit the end.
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

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Returns with nothing changed when already on the first page or when
					// Params.navigation.saveModifications() declines.
					exchangeRateModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					// Any exception from paging or from selecting row 0 is caught below and shown
					// as an error dialog instead of propagating.
					exchangeRateTable.addRowSelectionInterval(0, 0);
					exchangeRateTable.requestFocus();

					if (exchangeRateModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (exchangeRateModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}

				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame,
							e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));

					exchangeRateModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					exchangeRateTable.addRowSelectionInterval(0, 0);
					exchangeRateTable.requestFocus();

					if (exchangeRateModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (exchangeRateModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}

				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame,
							e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		// Two equal columns: the record-range label on the left, the buttons right-aligned on the
		// right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Must be re-applied after every fireTableChanged(null). JTable treats a null event as a
	 * structure change and, with auto-created columns, rebuilds its columns, dropping widths,
	 * renderers and editors.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = exchangeRateTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);
		column = exchangeRateTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
		column = exchangeRateTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
	}

	/**
	 * Installs a renderer and an editor on each of the three columns, re-applied after every
	 * structure change for the same reason as setColumnSizes. Tab in an editor moves to the next
	 * column of the same row (0 to 1 to 2 to 0) and Shift-Tab moves back, both through editCell.
	 */
	private void setColumnCells() {

		TableCellRenderer headerRenderer = exchangeRateTable.getTableHeader()
				.getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer)
					.setToolTipText("Exchange Rates");
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Currency");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		exchangeRateTable.getColumnModel().getColumn(0)
				.setCellRenderer(renderer);

		// The currency editor is a combo over currencyCodes. Its editing component is the
		// TextFieldList's auto-complete field, supplied through AutoCompleteComboBoxEditor.
		TextFieldList<String> currencyList =
                new TextFieldList<>(currencyCodes);
		JComboBox currencyComboBox = new JComboBox(currencyCodes);
		AutoCompleteComboBoxEditor currencyAutoCompleteEditor = new AutoCompleteComboBoxEditor(
				currencyList, currencyComboBox);
		currencyComboBox.setEditor(currencyAutoCompleteEditor);
		currencyComboBox.setEditable(true);
		ComboBoxCellEditor currencyCellEditor = new ComboBoxCellEditor(
				currencyComboBox);
		currencyAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// VK_TAB equals the tab character, so getKeyChar identifies a Tab press. The event
				// is consumed so the editor does not also act on it.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					// Shift-Tab from the currency column wraps to the rate column; plain Tab goes
					// on to the date column.
					if (lastKeyEvent.isShiftDown()) {
						editCell(exchangeRateTable.getSelectedRow(), 2);
					} else {
						editCell(exchangeRateTable.getSelectedRow(), 1);
					}
					lastKeyEvent = null;
				}
			}
		});
		exchangeRateTable.getColumnModel().getColumn(0)
				.setCellEditor(currencyCellEditor);

		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Effective date");
		dateRenderer.setHorizontalAlignment(JLabel.CENTER);
		exchangeRateTable.getColumnModel().getColumn(1)
				.setCellRenderer(dateRenderer);
		// For example, if only a day is typed, the month and year are taken from
		// Params.getCurrentDate() before the normal commit. Failures while setting them are
		// ignored, so the commit still runs.
		effectiveDatePicker = new JDatePicker() {
			public void commitEdit() {
				// default missing month and year to the current date
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params
								.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params
								.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		effectiveDatePicker.setDateFormat(3);
		effectiveDatePicker.setEditable(true);
		effectiveDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(exchangeRateTable.getSelectedRow(), 0);
					} else {
						editCell(exchangeRateTable.getSelectedRow(), 2);
					}
					lastKeyEvent = null;
				}
			}
		});
		// This editor matches neither cast used in editCell, which is why editCell focuses
		// effectiveDatePicker directly for column 1.
		TableCellEditor dateEditor = JDatePicker
				.createTableCellEditor(effectiveDatePicker);
		exchangeRateTable.getColumnModel().getColumn(1)
				.setCellEditor(dateEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Exchange rate");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		exchangeRateTable.getColumnModel().getColumn(2)
				.setCellRenderer(renderer);

		// The rate column edits through an AmountField that starts on a single click. editCell
		// casts this editor to DefaultCellEditor when focusing column 2.
		AmountField exchangeRate = new AmountField();
		exchangeRate.setAmountFormat(Params.exchangeRateFormat);
		CellEditor editor = new CellEditor(exchangeRate);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(exchangeRateTable.getSelectedRow(), 1);
					} else {
						editCell(exchangeRateTable.getSelectedRow(), 0);
					}
					lastKeyEvent = null;
				}
			}
		});
		exchangeRateTable.getColumnModel().getColumn(2).setCellEditor(editor);

	}

	/**
	 * Puts the row's top-left corner at the top of the viewport, then repaints the whole frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = exchangeRateTableScrollPane.getViewport();
		Rectangle rect = exchangeRateTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so it runs after the current key event or editor stop has
	 * finished. It leaves only the target row selected, starts editing, then focuses the component
	 * that actually takes input: the combo editor for column 0, the shared date picker for column
	 * 1, and the DefaultCellEditor component otherwise.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				exchangeRateTable.clearSelection();
				exchangeRateTable.addRowSelectionInterval(row, row);
				exchangeRateTable.editCellAt(row, column);
				exchangeRateTable.requestFocus();
				if (column == 0) {
					((ComboBoxCellEditor) exchangeRateTable.getCellEditor(row,
							column)).getComponent().requestFocus();
				} else if (column == 1) {
					effectiveDatePicker.requestFocus();
				} else {
					((DefaultCellEditor) exchangeRateTable.getCellEditor(row,
							column)).getComponent().requestFocus();
				}
			}
		});
	}

	/**
	 * Linear lookup through the parallel lists; returns null for an ID that was not loaded.
	 */
	private String getCurrencyCode(int currencyID) {
		String currencyCode = null;
		int i = currencyIDs.indexOf(new Integer(currencyID));
		if (i >= 0) {
			currencyCode = currencyCodes.elementAt(i);
		}
		return currencyCode;
	}

	/**
	 * Returns 0 for a code that is not in the list, the same ID as the blank entry at index 0.
	 * save() relies on this for unknown codes.
	 */
	private int getCurrencyID(String currencyCode) {
		Integer currencyID = new Integer(0);
		int i = currencyCodes.indexOf(currencyCode);
		if (i >= 0) {
			currencyID = currencyIDs.elementAt(i);
		}
		return currencyID.intValue();
	}

	/**
	 * Clears and reloads both lists from tblCurrency, ordered by code, with the blank/0 entry
	 * first and codes trimmed. A SQLException is rethrown with its SQL state and vendor code
	 * appended. In that case the filter combo is not updated, while the lists keep whatever was
	 * added before the failure.
	 */
	private void getCurrencies() throws Exception {

		currencyIDs.removeAllElements();
		currencyCodes.removeAllElements();

		currencyIDs.addElement(new Integer(0));
		currencyCodes.addElement("");

		String query = " select ID,        Code from\t tblCurrency order by Code";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int currencyID = resultSet.getInt(1);
				String currencyCode = resultSet.getString(2);
				if (currencyCode != null)
					currencyCode = currencyCode.trim();
				currencyIDs.addElement(new Integer(currencyID));
				currencyCodes.addElement(currencyCode);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] " + "Database error code:" + ex.getErrorCode());
		}

		currency.setDataList(currencyCodes);
		// Widens the filter combo to at least 80 pixels and fixes its height at 20.
		int width = (int) currency.getPreferredSize().getWidth();
		if (width < 80) {
			width = 80;
		}
		currency.setPreferredSize(new Dimension(width, 20));

	}

	/**
	 * A failed currency load is only reported; find() still runs afterwards.
	 */
	public void init() {
		try {
			getCurrencies();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame,
					ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		find();
	}

	public void clearFilter() {
		// Index 0 is the blank entry, which executeQuery treats as no currency filter.
		currency.setSelectedIndex(0);
	}

	/**
	 * Empties the model and hides the navigation controls. The model's paging counters are not
	 * reset here.
	 */
	public void clear() {
		clearFilter();
		exchangeRateModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Shows a wait cursor on the frame, this panel and the header while the query runs. Query
	 * errors are shown in a dialog, not thrown. With no rows, the navigation controls are hidden
	 * and a status message is set. Otherwise row 0 is selected and back is disabled, because a
	 * fresh query always starts at record 1.
	 */
	public void find() {

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		exchangeRateTable.getTableHeader().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			exchangeRateModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame,
					e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// executeQuery ends in fireTableChanged(null), so the column setup must be re-applied.
		setColumnSizes();
		setColumnCells();

		if (exchangeRateModel.getRowCount() < 1) {
			exchangeRateModel.clear();
			exchangeRateModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		} else {

			exchangeRateTable.addRowSelectionInterval(0, 0);
			exchangeRateTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);

			// Forward is enabled only when another page exists.
			if (!exchangeRateModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}

		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		exchangeRateTable.getTableHeader().setCursor(
				Cursor.getDefaultCursor());

	}

	/**
	 * Any active currency or rate edit is stopped first so its value reaches the model before rows
	 * shift. The blank row goes just below the selected row, or at the top when nothing is
	 * selected: with row 4 selected, the new row becomes row 5. Editing then starts in its
	 * currency cell.
	 */
	public void add() {

		if (exchangeRateTable.isEditing()) {
			if (exchangeRateTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) exchangeRateTable.getCellEditor())
						.stopCellEditing();
			}
			if (exchangeRateTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) exchangeRateTable.getCellEditor())
						.stopCellEditing();
			}
		}

		int rowId = 0;
		if (exchangeRateTable.getSelectedRowCount() > 0) {
			rowId = exchangeRateTable.getSelectedRow();
			rowId++;
		}
		exchangeRateModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		exchangeRateTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);

	}

	/**
	 * Active currency or rate edits are committed before the model writes its modified rows. Any
	 * failure reaches the caller unchanged.
	 */
	public void save() throws Exception {

		if (exchangeRateTable.isEditing()) {
			if (exchangeRateTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) exchangeRateTable.getCellEditor())
						.stopCellEditing();
			}
			if (exchangeRateTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) exchangeRateTable.getCellEditor())
						.stopCellEditing();
			}
		}

		try {
			exchangeRateModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();

	}

	/**
	 * Selected rows are deleted from last to first so each removal does not shift the indices
	 * still waiting; with rows 2 and 5 selected, 5 goes first, then 2. After each deletion the row
	 * above the removed one (or row 0) is selected. With nothing selected, an exception is thrown
	 * instead.
	 */
	public void delete() throws Exception {

		if (exchangeRateTable.isEditing()) {
			if (exchangeRateTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) exchangeRateTable.getCellEditor())
						.stopCellEditing();
			}
			if (exchangeRateTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) exchangeRateTable.getCellEditor())
						.stopCellEditing();
			}
		}

		int rowId = 0;
		if (exchangeRateTable.getSelectedRowCount() > 0) {
			rowId = exchangeRateTable.getSelectedRow();
			int[] selectRows = exchangeRateTable.getSelectedRows();
			for (int i = exchangeRateTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					exchangeRateModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				if (exchangeRateModel.getRowCount() > 0) {
					exchangeRateTable.clearSelection();
					if (rowId == 0) {
						exchangeRateTable.addRowSelectionInterval(0, 0);
					} else {
						exchangeRateTable.addRowSelectionInterval(rowId - 1,
								rowId - 1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}

	}

	/**
	 * True while any loaded row has unsaved edits.
	 */
	public boolean modified() {
		return exchangeRateModel.modified();
	}
	




	/**
	 * Lets a JComboBox use the TextFieldList's auto-complete field as its editor. Items are read
	 * and written as that field's text; removeActionListener and selectAll do nothing.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor {

		private TextFieldList list;
		private JComboBox cb;

		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
			list = lst;
			cb = chkbox;
			list.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
				}
			});
		}

		public Component getEditorComponent() {
			return list.getAutoCompleteField();
		}

		public void addActionListener(ActionListener l) {
			list.getAutoCompleteField().addActionListener(l);
		}

		public void addKeyListener(KeyListener l) {
			list.getAutoCompleteField().addKeyListener(l);
		}

		public void removeActionListener(ActionListener l) {
		}

		public void selectAll() {
		}

		/**
		 * Items must be Strings, namely the currency codes held by the combo.
		 */
		public void setItem(Object item) {
			list.getAutoCompleteField().setText((String) item);
		}

		public Object getItem() {
			return (Object) list.getAutoCompleteField().getText();
		}

		public Font getFont() {
			return list.getAutoCompleteField().getFont();
		}

		public void setFont(Font f) {
			list.getAutoCompleteField().setFont(f);
		}

	}

	/**
	 * rows holds three display values per row: currency code, date, and the rate as formatted
	 * text. keys holds a one-element vector with the database ID, null until the row is first
	 * saved. Both vectors share indices. modifiedRows lists row indices with unsaved changes and
	 * is kept in step when rows are inserted or removed. firstRecordSetRow and lastRecordSetRow
	 * are the 1-based positions of the page's first and last records. numRecords is the total from
	 * the count query, and numRecordSetRows is the page size.
	 */
	class ExchangeRateModel extends AbstractTableModel {

		String query;
		String countQuery;
		ResultSet resultSet;

		String[] columnNames = { "Currency", "Effective", "Exchange Rate" };

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		Vector<Integer> modifiedRows = new Vector<Integer>();

		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;

		public ExchangeRateModel() {
		}

		/**
		 * Builds the page query and a matching count query, both left-joining tblCurrency so codes
		 * can be filtered and sorted. It then resets paging to the start and loads the first page
		 * through nextRecordSet. A failed count is only reported, leaving numRecords at its
		 * previous value.
		 */
		public void executeQuery() throws Exception {

			String whereClause = null;
			query = " select tblExchangeRate.ID," + "\t "
					+ "tblCurrency.Code," + "        "
					+ "tblExchangeRate.EffectiveDate," + "        "
					+ "tblExchangeRate.ExchangeRate" + " from   "
					+ "tblExchangeRate" + " left join tblCurrency on "
					+ "    tblCurrency.ID = tblExchangeRate.CurrencyID";
			countQuery = " select count(*) from   " + "tblExchangeRate"
					+ " left join tblCurrency on "
					+ "    tblCurrency.ID = tblExchangeRate.CurrencyID";

			// Only a real selection filters; index 0 is the blank entry.
			if (currency.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where tblCurrency.Code = '"
							+ StringManager.SQLStringFormat((String) currency
									.getSelectedItem()) + "'";
				} else {
					whereClause = whereClause
							+ " and tblCurrency.Code = '"
							+ StringManager.SQLStringFormat((String) currency
									.getSelectedItem()) + "'";
				}
			}

			if (whereClause != null) {
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}

			// The three checks are exclusive, so at most one ORDER BY is appended.
			if (sortColumn == 0) {
				query = query + " order by tblCurrency.Code " + sortDirection;
			}

			if (sortColumn == 1) {
				query = query + " order by tblExchangeRate.EffectiveDate "
						+ sortDirection;
			}

			if (sortColumn == 2) {
				query = query + " order by tblExchangeRate.ExchangeRate "
						+ sortDirection;
			}

			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame,
						ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			// endOfRecords must be cleared first, or nextRecordSet would return without loading.
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

		}

		/**
		 * If the count query returns no row, numRecords keeps its previous value.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] " + "Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Does nothing at the end of the records or when saving pending edits is declined.
		 * Otherwise it discards the page and its edit list, re-runs the whole query and steps past
		 * every record already shown. For example, with lastRecordSetRow 200 it skips 200 rows,
		 * leaving firstRecordSetRow at 201, and loadRecordSet then advances lastRecordSetRow.
		 */
		public void nextRecordSet() throws Exception {

			if (endOfRecords)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] " + "Database error code:" + ex.getErrorCode());
			}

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
		 * Re-runs the query and skips to the start of the preceding page. On page 2 (first 201,
		 * last 400, 200 rows shown), 400 - (200 + 200) = 0, so nothing is skipped and the page
		 * reloads from record 1. On a partial page 3 (first 401, last 450, 50 rows), 450 - 250 =
		 * 200 rows are skipped, first becomes 201 and last 200, and loading brings last back to
		 * 400.
		 */
		public void previousRecordSet() throws Exception {

			if (firstRecordSetRow == 1)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] " + "Database error code:" + ex.getErrorCode());
			}

			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow
						- (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow
						- (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		}

		/**
		 * Date and rate values pass through LightDateField and LightAmountField, so the table
		 * holds them in the application's date and exchange-rate formats.
		 */
		private void loadRecordSet() throws Exception {

			LightDateField effectiveDate = new LightDateField();
			effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField exchangeRate = new LightAmountField();
			exchangeRate.setAmountFormat(Params.exchangeRateFormat);

			numCurrentSetRows = 0;
			// Loads at most numRecordSetRows rows. Running out early marks the end of records, and
			// so does a full page with no row after it.
			for (int row = 0; row < numRecordSetRows; row++) {
				if (resultSet.next()) {
					int ID = resultSet.getInt(1);
					String currency = resultSet.getString(2);
                    effectiveDate.setDate(resultSet.getDate(3));
                    exchangeRate.setAmount(resultSet.getFloat(4));
					if (currency != null)
						currency = currency.trim();
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement((Object) currency);
					// A date the field renders as blank is stored as null, which save() rejects as
					// a missing effective date.
					if (effectiveDate.getText().equals("")) {
						newRow.addElement((Object) null);
					} else {
						newRow.addElement((Object) effectiveDate.getDate()
								.getTime());
					}
					newRow.addElement((Object) exchangeRate.getText());
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(ID));
					keys.addElement(newKey);

					numCurrentSetRows++;
					lastRecordSetRow++;
				} else {
					endOfRecords = true;
					break;
				}
			}
			// This peek consumes one row, which is harmless: the result set is closed afterwards,
			// and the next page re-runs the query.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event makes the JTable rebuild its columns, hence the
				// setColumnSizes/setColumnCells calls after loading.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// The "of" figure is numRecords, the total from the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
					+ getLastRecordSetRow() + " [of " + getNumRecordSetRows()
					+ "]");

		}

		/**
		 * Drops rows, keys and pending edits but leaves the paging counters unchanged.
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
		 * Indices at or after the insertion point move up by one so they still name the same rows:
		 * pending {3, 7} with an insert at 5 becomes {3, 8}, and then 5 is added for the new row.
		 * The null key makes save() insert it.
		 */
		public void addRow(int rowId) {

			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if ((modifiedRows.indexOf(new Integer(rowId)) < 0)) {
				modifiedRows.addElement(new Integer(rowId));
			}

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Issues a SQL delete only when the row's ID still exists in the table, and only then
		 * adjusts the counters. An unsaved row is just dropped from the model. Pending indices
		 * after the removed row then shift down by one: pending {2, 6} with row 2 deleted becomes
		 * {5}.
		 */
		public void deleteRow(int rowId) throws Exception {

			try {
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					String delete = " delete from "
							+ "tblExchangeRate where  "
							+ "ID = " + ID;
					try {
						Params.db_statement.executeUpdate(delete);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " ["
								+ ex.getSQLState() + "] "
								+ "Database error code:" + ex.getErrorCode());
					}
				}
			} catch (Exception e) {
				throw e;
			}

			if ((modifiedRows.indexOf(new Integer(rowId)) >= 0)) {
				// Passing an Integer selects Vector.remove(Object), which removes that value
				// rather than the element at that position.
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
			// A row-deletion event, unlike fireTableChanged(null), leaves the table's columns in
			// place.
			fireTableRowsDeleted(rowId, rowId);

		}

		/**
		 * Rows are written in the order they were modified. The first row that fails validation or
		 * SQL throws. Rows already written stay written, and modifiedRows is cleared only after
		 * every row succeeds, so a retry writes those rows again. As updates this time, since they
		 * now have keys.
		 */
		public void save() throws Exception {

			/* date and amount field objects */
			LightDateField effectiveDate = new LightDateField();
			effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField exchangeRate = new LightAmountField();
			exchangeRate.setAmountFormat(Params.exchangeRateFormat);

			String saveStatement = new String();

			/* process each modified row */
			for (int row = 0; row < modifiedRows.size(); row++) {

				/* get row id of the row to be saved */
				int rowId = modifiedRows.elementAt(row).intValue();

				/* check for mandatory fields */
				if ((String) getValueAt(rowId, 0) == null
						|| ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Please select a currency");
				}

				if ((Date) getValueAt(rowId, 1) == null) {
					throw new Exception("Please enter an effective date");
				}

				if ((String) getValueAt(rowId, 2) == null
						|| ((String) getValueAt(rowId, 2)).equals("")) {
					throw new Exception("Please enter an exchange rate");
				}

				/* currency - no processing necessary */
				String currencyCode = (String) getValueAt(rowId, 0);

                /* effective date check and process */
                try {
                    // Column 2 was already reformatted by setValueAt; conversion errors here are
                    // ignored.
                    effectiveDate.setDate((Date)getValueAt(rowId, 1));
                } catch (Exception e) {}

				/* exchange rate check and process */
                try {
                    exchangeRate.setAmount((String)getValueAt(rowId, 2));
                } catch (Exception e) {}

				/* look up the currency ID for the code */
				int currencyID = 0;
				if (currencyCode != null) {
					// An unknown code resolves to currency ID 0 through getCurrencyID.
					currencyID = getCurrencyID(currencyCode.trim());
				}

				/* if a record already exists update it, if not insert it */
				int ID = 0;

				try {
					// Update or insert is decided by whether the key's ID is present in the table,
					// not just by whether a key exists.
					if (checkDBRow(rowId)) {
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						saveStatement = " update "
								+ "tblExchangeRate set "
								+ "   CurrencyID = "
								+ currencyID
								+ ","
								+ "\t EffectiveDate = "
								+ effectiveDate.getDBDate()
								+ ","
								+ "\t ExchangeRate = "
								+ exchangeRate.getAmount()
								+ " where"
								+ "\t ID = "
								+ ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " ["
									+ ex.getSQLState() + "] "
									+ "Database error code:" + ex.getErrorCode());
						}
					} else {
						try {
							// The new ID is stored in the row's key before the insert, so later
							// saves of this row become updates.
							ID = (int) IDGenerator.getID("tblExchangeRate",
									"ID");
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						saveStatement = " insert into "
								+ "tblExchangeRate  "
								+ " (ID,    CurrencyID,    EffectiveDate,    ExchangeRate)"
								+ " values ("
								+ ID
								+ ","
								+ currencyID
								+ ","
								+ effectiveDate.getDBDate()
								+ ","
								+ exchangeRate.getAmount()
								+ ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " ["
									+ ex.getSQLState() + "] "
									+ "Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * A null key returns false without querying. Otherwise it probes the table for that ID.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

				try {
					String query = " select 0 from   "
							+ "tblExchangeRate where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
							+ "] " + "Database error code:" + ex.getErrorCode());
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
		 * Returns the total count from the count query, not the page size.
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
			if (columnNames[column] != null)
				return columnNames[column];
			return "";
		}

		/**
		 * Column 1 reports Date so the table applies the date renderer and editor set up for it.
		 */
		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			if (column == 1)
				return Date.class;
			if (column == 2)
				return String.class;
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
		 * The row is marked modified before validation, so even a rejected rate entry leaves the
		 * row flagged. A rate that LightAmountField cannot parse reopens the editor, shows the
		 * error and keeps the old value; a valid one is stored as the field's formatted text.
		 */
		public void setValueAt(Object value, int row, int column) {

			if ((modifiedRows.indexOf(new Integer(row)) < 0)) {
				modifiedRows.addElement(new Integer(row));
			}

			if (column == 2) {
				LightAmountField rate = new LightAmountField();
				rate.setAmountFormat(Params.exchangeRateFormat);
				try {
					rate.setAmount((String) value);
					value = rate.getText();
				} catch (Exception ex) {
					editCell(row, column);
					JOptionPane.showMessageDialog(Params.frame,
							ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty())
				return false;
			return true;
		}

	}

	/**
	 * Renders dates with the default-locale DateFormat, created once on first use; null shows as
	 * blank.
	 */
	class DateRenderer extends DefaultTableCellRenderer {
		DateFormat formatter;

		public DateRenderer() {
			setVerticalAlignment(TOP);
		}

		public void setValue(Object value) {
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}

}
