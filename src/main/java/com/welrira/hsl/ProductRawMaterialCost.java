/*
 * Edits the list of raw-material cost lines for one product in a paged table and stores them in
 * tblProductRawMaterialCost. The outer panel builds the toolbar, the table and the paging buttons,
 * and passes find, add, save and delete on to the inner table model. The model runs its SQL
 * through Params.db_statement and records which row indexes need saving. Each accepted unit cost
 * or quantity edit recomputes that row's case cost. Each accepted case cost sends the sum of all
 * case costs to the parent through a reflective setRawMaterialCost call, and the parent supplies
 * the case volume and bottles per case the same way.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class ProductRawMaterialCost extends JPanel
{
	/**
	 * Fixed starter lines that loadDefaultItems writes when a product has no saved rows. Their
	 * count also decides which rows keep a locked description in isCellEditable. Row 0 is the
	 * liquid line that setLiquidCost fills in.
	 */
	private static final String[] defaultItems = new String[] {
		"Liquid cost",
		"Bottle cost",
		"Filling cost",
		"Cap cost",
		"Front label cost",
		"Back label cost",
		"Neck label cost",
		"Outer packaging cost"
		};

	/**
	 * Owner of this panel, reached only by reflection through getCaseVolume, getBottlesPerCase and
	 * setRawMaterialCost, so it must expose public methods with those names.
	 */
	private Object parent;
	/**
	 * Frame used as the owner of the error and confirm dialogs.
	 */
	private JFrame parentFrame;
	/**
	 * Product whose rows are read and written; it is spliced into each SQL statement, so
	 * find(long) or save(long) must set it before the model queries or saves.
	 */
	private long productID;
	private ProductRawMaterialCostModel productRawMaterialCostModel = new ProductRawMaterialCostModel();
	private JTable productRawMaterialCostTable = new JTable(productRawMaterialCostModel);
	private JScrollPane productRawMaterialCostTableScrollPane = new JScrollPane(productRawMaterialCostTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Key event most recently seen by a cell editor's key handler; it is reset to null once a Tab
	 * has moved the edit.
	 */
	private KeyEvent lastKeyEvent;
	private JButton addButton = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);
	/**
	 * Raised while loadRecordSet fills the model and lowered when it finishes.
	 */
	private boolean finding = false;
	/**
	 * Whether the user may change rows; isCellEditable reads it for columns 0 to 2, and
	 * setUpdateable also applies it to the toolbar.
	 */
	private boolean updateable = true;
	/**
	 * Price of one litre of liquid; leaving this field recomputes the first table row from it and
	 * the parent's case volume.
	 */
	private AmountField liquidCostPerLitre = new AmountField(5);

	ProductRawMaterialCost(Object parent, JFrame parentFrame)
	{
		super();

		this.parent = parent;
		this.parentFrame = parentFrame;

		// The table is configured before the panels are built. setupNavigationPanel creates the
		// paging buttons that find and clear later show or hide, so it must run before either is
		// called.
		resultsTable();
		JPanel navPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(productRawMaterialCostTableScrollPane, BorderLayout.CENTER);
		add(navPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private JPanel setupControlPanel()
	{
		// When focus leaves the field, row 0 is recomputed from the price per litre, which also
		// sends a new total to the parent through setValueAt.
		liquidCostPerLitre.addFocusListener(new FocusAdapter()
						{
							public void focusLost(FocusEvent fe)
							{
								try
								{
									productRawMaterialCostModel.setLiquidCost();
								}
								catch (Exception ex)
								{
									JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
								}
							}
						});

		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								add();
							}
						});

		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		// Errors from delete, such as no selected row or a failed SQL delete, are shown in a
		// dialog and not passed on.
		deleteButton.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								try
								{
									delete();
								}
								catch (Exception ex)
								{
									JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
								}
							}
						});

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);
		controlPanel.add(new JLabel("     Liquid cost per litre: "));
		controlPanel.add(liquidCostPerLitre);
		return controlPanel;
	}

	/**
	 * The two column steps here are repeated after every full reload, because the model's
	 * fireTableChanged(null) makes JTable rebuild its columns, which drops widths, renderers and
	 * editors.
	 */
	private void resultsTable()
	{
		productRawMaterialCostTable.setPreferredScrollableViewportSize(new Dimension(500, 100));

		setColumnSizes();
		setColumnCells();
		productRawMaterialCostTable.setShowHorizontalLines(false);
	}

	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both paging buttons start disabled; find enables forward only when more records follow
		// the first page.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Loads the page before the current one, then reapplies the column settings that the
		// reload dropped. Back stays enabled unless the page starts at record 1, and forward stays
		// enabled unless the model reached the end of the records.
		navigateBack.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								try
								{
									// The wait cursor shows on the button only while the query and
									// reload run.
									navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									productRawMaterialCostModel.previousRecordSet();
									navigateBack.setCursor(Cursor.getDefaultCursor());

									setColumnSizes();
									setColumnCells();
									productRawMaterialCostTable.addRowSelectionInterval(0, 0);

									if (productRawMaterialCostModel.getFirstRecordSetRow() == 1)
										navigateBack.setEnabled(false);
									else
										navigateBack.setEnabled(true);

									if (productRawMaterialCostModel.getEndOfRecords())
										navigateForward.setEnabled(false);
									else
										navigateForward.setEnabled(true);
								}
								catch (Exception e)
								{
									JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
								}
							}
						});

		// Loads the following page and sets the two buttons by the same rules as the back button.
		navigateForward.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								try
								{
									navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									productRawMaterialCostModel.nextRecordSet();
									navigateForward.setCursor(Cursor.getDefaultCursor());

									setColumnSizes();
									setColumnCells();
									productRawMaterialCostTable.addRowSelectionInterval(0, 0);

									if (productRawMaterialCostModel.getFirstRecordSetRow() == 1)
										navigateBack.setEnabled(false);
									else
										navigateBack.setEnabled(true);

									if (productRawMaterialCostModel.getEndOfRecords())
										navigateForward.setEnabled(false);
									else
										navigateForward.setEnabled(true);
								}
								catch (Exception e)
								{
									JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		// Two equal grid cells put the record label on the left and the paging buttons on the
		// right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * The description column is wider than the three numeric columns. The header is 32 pixels high
	 * so that the two-line "Quantity / Per Case" heading fits.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = productRawMaterialCostTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(260);

		column = productRawMaterialCostTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = productRawMaterialCostTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		column = productRawMaterialCostTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);

		JTableHeader header = productRawMaterialCostTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	private void setColumnCells()
	{
		// The shared header renderer gets centred text and a tool tip, but only if it is a
		// DefaultTableCellRenderer.
		TableCellRenderer headerRenderer = productRawMaterialCostTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Product Raw Material Costs");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Item description");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		productRawMaterialCostTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField description = new TextField();
		CellEditor editor = new CellEditor(description);
		editor.setClickCountToStart(1);
		// From the description, Tab moves the edit to unit cost and Shift+Tab moves it to
		// quantity, so Tab cycles through columns 0, 1 and 2 of the same row and never lands on
		// the computed case cost. The event is consumed so the table does not also move focus on
		// its own.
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
										editCell(productRawMaterialCostTable.getSelectedRow(), 2);
									}
									else
									{
										editCell(productRawMaterialCostTable.getSelectedRow(), 1);
									}
									lastKeyEvent = null;
								}
							}
						});
		productRawMaterialCostTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Unit cost");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		productRawMaterialCostTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		AmountField unitCost = new AmountField();
		unitCost.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(unitCost);
		editor.setClickCountToStart(1);
		// From unit cost, Tab moves to quantity and Shift+Tab moves back to the description.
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
										editCell(productRawMaterialCostTable.getSelectedRow(), 0);
									}
									else
									{
										editCell(productRawMaterialCostTable.getSelectedRow(), 2);
									}
									lastKeyEvent = null;
								}
							}
						});
		productRawMaterialCostTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity per case");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		productRawMaterialCostTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		NumberField quantityPerCase = new NumberField();
		editor = new CellEditor(quantityPerCase);
		editor.setClickCountToStart(1);
		// From quantity, Tab wraps round to the description and Shift+Tab moves to unit cost.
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
										editCell(productRawMaterialCostTable.getSelectedRow(), 1);
									}
									else
									{
										editCell(productRawMaterialCostTable.getSelectedRow(), 0);
									}
									lastKeyEvent = null;
								}
							}
						});
		productRawMaterialCostTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// Case cost has a renderer but no editor, which matches isCellEditable never allowing
		// column 3; only setValueAt writes it after a unit cost or quantity change.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Case cost");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		productRawMaterialCostTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
	}

	/**
	 * Moves the viewport so the row's top-left corner is at its top, then repaints the main frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = productRawMaterialCostTableScrollPane.getViewport();
		Rectangle rect = productRawMaterialCostTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	private void editCell(final int row, final int column)
	{
		// Deferred with invokeLater so it runs after the current event, such as the key press or a
		// stopped edit, has finished. It then selects only the given row, starts editing the cell
		// and gives focus to the editor's component; the cast requires that column's editor to be
		// a DefaultCellEditor.
		EventQueue.invokeLater(new Runnable()
						{
							public void run()
							{
								productRawMaterialCostTable.clearSelection();
								productRawMaterialCostTable.addRowSelectionInterval(row, row);
								productRawMaterialCostTable.editCellAt(row, column);
								productRawMaterialCostTable.requestFocus();
								((DefaultCellEditor)productRawMaterialCostTable.getCellEditor(row, column)).getComponent().requestFocus();
								return;
							}
						});
	}

	// The parent's type is not known here, so it is called by reflection
	private float getCaseVolume() throws Exception
	{
		try
		{
			Class parameterTypes[] = {};
			Object arguments[] = {};

			// getMethod finds only public methods and needs an exact match of the empty parameter
			// list.
			Method getCaseVolumeMethod = parent.getClass().getMethod("getCaseVolume", parameterTypes);
			Object retVal = getCaseVolumeMethod.invoke(parent, arguments);
			// invoke boxes a primitive return value, so a parent method returning either float or
			// Float satisfies this cast.
			return ((Float)retVal).floatValue();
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
			// The parent's own exception is rethrown in place of the reflection wrapper, so
			// callers see its message.
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Bottles per case, used by loadDefaultItems as the quantity on the bottle row.
	 */
	private int getBottlesPerCase() throws Exception
	{
		try
		{
			Class parameterTypes[] = {};
			Object arguments[] = {};

			Method getBottlesPerCaseMethod = parent.getClass().getMethod("getBottlesPerCase", parameterTypes);
			Object retVal = getBottlesPerCaseMethod.invoke(parent, arguments);
			return ((Integer)retVal).intValue();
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

	private void setRawMaterialCost(float rawMaterialCost) throws Exception
	{
		try
		{
			// Reflection matches parameter types exactly, so the parent's method must declare a
			// Float parameter; a method taking a primitive float would not be found, and
			// NoSuchMethodException would be thrown.
			Class parameterTypes[] = {Float.class};
			Object arguments[] = {new Float(rawMaterialCost)};

			Method setRawMaterialCostMethod = parent.getClass().getMethod("setRawMaterialCost", parameterTypes);
			setRawMaterialCostMethod.invoke(parent, arguments);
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
	 * The delete button stays disabled whenever Params.deleteRecordsEnabled() returns false or
	 * throws; otherwise it follows updateable, as the add button does.
	 */
	public void setUpdateable(boolean updateable)
	{
		this.updateable = updateable;

		liquidCostPerLitre.setEditable(this.updateable);

		boolean deleteRecords = false;
		try
		{
			deleteRecords = Params.deleteRecordsEnabled();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		addButton.setEnabled(this.updateable);
		if (deleteRecords)
			deleteButton.setEnabled(this.updateable);
		else
			deleteButton.setEnabled(false);
	}

	/**
	 * Applies the shared amount format to the per-litre field and enables delete only when Params
	 * allows record deletion; updateable is not consulted here.
	 */
	public void init()
	{
		liquidCostPerLitre.setAmountFormat(Params.amountFormat);

		boolean deleteRecords = false;
		try
		{
			deleteRecords = Params.deleteRecordsEnabled();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		deleteButton.setEnabled(deleteRecords);
	}

	/**
	 * Resets to no product: productID becomes 0, the model is emptied and the paging controls are
	 * hidden.
	 */
	public void clear()
	{
		productID = 0;
		productRawMaterialCostModel.clear();

		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find(long productID)
	{
		this.productID = productID;
		find();
	}

	/**
	 * Loads the first page for productID. A product with no rows gets the eight default lines
	 * instead, and all of them are recorded as modified so the next save inserts them. Errors show
	 * a dialog, and the layout steps below still run.
	 */
	private void find()
	{
		try
		{
			productRawMaterialCostModel.executeQuery();
			if (productRawMaterialCostModel.getRowCount() == 0)
				productRawMaterialCostModel.loadDefaultItems();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// An empty model here leads to a cleared table with hidden paging. Otherwise the first
		// page is shown with back disabled and forward enabled only if more records follow.
		if (productRawMaterialCostModel.getRowCount() < 1)
		{
			productRawMaterialCostModel.clear();
			productRawMaterialCostModel.clear();

			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			productRawMaterialCostTable.addRowSelectionInterval(0, 0);
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!productRawMaterialCostModel.getEndOfRecords());
		}
	}

	/**
	 * Ends any edit in progress so its value reaches the model before the rows change. It then
	 * appends a blank row, selects it, scrolls to it and starts editing its description. For
	 * example, with 8 rows the new row gets index 8, the first index whose description
	 * isCellEditable allows.
	 */
	public void add()
	{
		if (productRawMaterialCostTable.isEditing())
			((DefaultCellEditor)productRawMaterialCostTable.getCellEditor()).stopCellEditing();

		int rowId = 0;
		if (productRawMaterialCostTable.getRowCount() > 0)
		{
			rowId = productRawMaterialCostTable.getRowCount();
		}

		productRawMaterialCostModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		productRawMaterialCostTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Sets the product first so the model's SQL targets it; the statements are executed, but no
	 * commit is issued here.
	 */
	public void save(long productID) throws Exception
	{
		this.productID = productID;
		save();
	}

	private void save() throws Exception
	{
		// The edit in progress is stopped first so its value is in the model before the modified
		// rows are written.
		if (productRawMaterialCostTable.isEditing())
			((DefaultCellEditor)productRawMaterialCostTable.getCellEditor()).stopCellEditing();

		try
		{
			productRawMaterialCostModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Asks for confirmation, then removes the selected rows from the highest index to the lowest,
	 * so each removal leaves the indexes still waiting unchanged. For example, a selection of [2,
	 * 5, 6] removes 6, then 5, then 2. Params.db.commit runs once after all the removals; if it
	 * fails, a rollback is tried and its own failure is ignored.
	 */
	public void delete() throws Exception
	{
		if (productRawMaterialCostTable.isEditing())
			((DefaultCellEditor)productRawMaterialCostTable.getCellEditor()).stopCellEditing();

		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;

		int rowId = 0;
		if (productRawMaterialCostTable.getSelectedRowCount() > 0)
		{
			rowId = productRawMaterialCostTable.getSelectedRow();
			int selectRows[] = productRawMaterialCostTable.getSelectedRows();
			for (int i=productRawMaterialCostTable.getSelectedRowCount()-1; i>=0; i--)
			{
				rowId = selectRows[i];
				try
				{
					productRawMaterialCostModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}

				// After each removal the row above the removed one is selected, or row 0 when the
				// first row went.
				if (productRawMaterialCostModel.getRowCount() > 0)
				{
					productRawMaterialCostTable.clearSelection();
					if (rowId == 0)
						productRawMaterialCostTable.addRowSelectionInterval(0, 0);
					else
						productRawMaterialCostTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
			try
			{
				Params.db.commit();
			}
			catch (Exception ce)
			{
				try
				{
					Params.db.rollback();
				}
				catch (SQLException e)
				{
				}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	/**
	 * True while any row index has been recorded as added or changed since the last load, clear or
	 * complete save.
	 */
	public boolean modified()
	{
		return productRawMaterialCostModel.modified();
	}

	public int getRowCount()
	{
		return productRawMaterialCostModel.getRowCount();
	}

	public void setLiquidCostPerLitre(float liquidCostPerLitre)
	{
		this.liquidCostPerLitre.setAmount(liquidCostPerLitre);
	}

	public float getLiquidCostPerLitre()
	{
		return (float)liquidCostPerLitre.getAmount();
	}

	/**
	 * rows holds each row's four display strings. keys holds, at the same index, a one-element
	 * vector with the database ID, which is null for unsaved rows. modifiedRows lists the indexes
	 * to write on save. The three must stay aligned, so inserting or deleting a row shifts the
	 * recorded indexes.
	 */
	class ProductRawMaterialCostModel extends AbstractTableModel
	{
		String query, countQuery;
		ResultSet resultSet;
		String columnNames[] = {
			"<html><div align=center><small>Description</small></div></html>",
			"<html><div align=center><small>Unit Cost</small></div></html>",
			"<html><div align=center><small>Quantity<br>Per Case</small></div></html>",
			"<html><div align=center><small>Case Cost</small></div></html>"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		/**
		 * Paging state: firstRecordSetRow is the 1-based position of the page's first record,
		 * lastRecordSetRow the position of its last, numCurrentSetRows the number of rows on the
		 * page, and numRecordSetRows the page size of 500.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 500;

		public ProductRawMaterialCostModel()
		{
		}

		/**
		 * Builds the row and count queries for the current productID and reads the total count; a
		 * failure there is only shown, not thrown. It then resets the paging state and loads the
		 * first page.
		 */
		public void executeQuery() throws Exception
		{
			query =
				" select ID," +
				"\t Description," +
				"\t UnitCost," +
				"\t CaseQuantity," +
				"\t CaseCost" +
				" from   tblProductRawMaterialCost" +
				" where\t ProductID = " + productID +
				" order by ID";
			countQuery =
				" select count(*)" +
				" from   tblProductRawMaterialCost" +
				" where  ProductID = " + productID;

			try
			{
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		 * Stores count(*) in numRecords for the "[of N]" part of the paging label.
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
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Runs the query again and skips the lastRecordSetRow records already shown, which leaves
		 * firstRecordSetRow one past them. For example, after records 1 to 500 the skip loop ends
		 * with firstRecordSetRow at 501, and the next records are loaded. Unsaved edits are
		 * dropped along with the old vectors.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				this.resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					this.resultSet.next();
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

			this.resultSet.close();
		}

		/**
		 * Steps back one page by skipping lastRecordSetRow − (current rows + 500) records. With
		 * 1200 records on the third page (1001 to 1200, 200 rows), it skips 500, lastRecordSetRow
		 * becomes 500, and loading records 501 to 1000 brings it back to 1000. From the second
		 * page it skips 0 and reloads records 1 to 500.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				this.resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					this.resultSet.next();
					firstRecordSetRow = firstRecordSetRow + 1;
				}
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

			this.resultSet.close();
		}

		/**
		 * Reads up to 500 rows from the open result set. Numbers go through the Light fields so
		 * the table holds display text, and each row's ID goes into keys at the same index.
		 * lastRecordSetRow grows by one per row read.
		 */
		private void loadRecordSet() throws Exception
		{
			LightAmountField unitCost = new LightAmountField();
			LightNumberField caseQuantity = new LightNumberField();
			LightAmountField caseCost = new LightAmountField();
			unitCost.setAmountFormat(Params.amountFormat);
			caseCost.setAmountFormat(Params.amountFormat);

			int ID;
			String description;

			finding = true;
			numCurrentSetRows = 0;
			// A page holds at most numRecordSetRows rows. endOfRecords is set when the result set
			// runs out before the page is full, or when no row follows a full page.
			for (int row=0; row<numRecordSetRows; row++)
			{
				if (!this.resultSet.next())
				{
					endOfRecords = true;
					break;
				}
				ID = this.resultSet.getInt(1);
				description = this.resultSet.getString(2);
				unitCost.setAmount(this.resultSet.getFloat(3));
				caseQuantity.setNumber(this.resultSet.getInt(4));
				caseCost.setAmount(this.resultSet.getFloat(5));

				if (description != null)
					description = description.trim();

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(description);
				newRow.addElement(unitCost.getText());
				newRow.addElement(caseQuantity.getText());
				newRow.addElement(caseCost.getText());
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);

				numCurrentSetRows = numCurrentSetRows + 1;
				lastRecordSetRow = lastRecordSetRow + 1;
			}
			if (!endOfRecords && !this.resultSet.next())
			{
				endOfRecords = true;
			}

			// The null event makes JTable rebuild its columns and clear its selection, so callers
			// reapply the column settings and select a row again.
			try {fireTableChanged(null);} catch (Exception e) {}
			finding = false;
			// The label shows the page's first and last record positions and the total count.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Fills an empty model with the defaultItems lines, all at zero cost. Row 0 gets quantity
		 * 1, row 1 gets the parent's bottles per case and the rest get 0. Each line goes through
		 * addRow and setValueAt, so it is recorded as modified, its case cost is recomputed, and
		 * the running total is sent to the parent. An error from getBottlesPerCase stops the loop
		 * after the first line.
		 */
		public void loadDefaultItems() throws Exception
		{
			LightAmountField unitCost = new LightAmountField();
			LightNumberField caseQuantity = new LightNumberField();
			LightAmountField caseCost = new LightAmountField();
			unitCost.setAmountFormat(Params.amountFormat);
			caseCost.setAmountFormat(Params.amountFormat);
			unitCost.setAmount(0.0);
			caseQuantity.setNumber(0);
			caseCost.setAmount(0.0);

			int rowId = 0;
			for (int i=0; i<defaultItems.length; i++)
			{
				String description = defaultItems[i];

				if (i == 0)
					caseQuantity.setNumber(1);
				else if (i == 1)
					caseQuantity.setNumber(getBottlesPerCase());
				else
					caseQuantity.setNumber(0);

				addRow(rowId);
				setValueAt(description, rowId, 0);
				setValueAt(unitCost.getText(), rowId, 1);
				setValueAt(caseQuantity.getText(), rowId, 2);
				setValueAt(caseCost.getText(), rowId, 3);

				rowId = rowId + 1;
			}
		}

		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {fireTableChanged(null);} catch (Exception e) {}
		}

		/**
		 * Inserts a blank row and a null key at rowId, moves recorded indexes at or after it up by
		 * one, then records rowId itself. For example, modifiedRows [2, 5] becomes [2, 6, 3] after
		 * addRow(3). The null key makes checkDBRow false, so save inserts the row.
		 */
		public void addRow(int rowId)
		{
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
			try {fireTableChanged(null);} catch (Exception e) {}
		}

		/**
		 * Deletes the database record only when checkDBRow finds it, and then shrinks the page
		 * counters; an unsaved row is only dropped from memory. The index leaves modifiedRows and
		 * later indexes move down, so [1, 4, 6] becomes [1, 5] after deleteRow(4).
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				if (checkDBRow(rowId))
				{
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
					String delete =
						" delete from tblProductRawMaterialCost" +
						" where  ProductID = " + productID +
						" and    ID = " + ID;
					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
				}
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e)
			{
				throw e;
			}

			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row-1), i);
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-level event keeps the table's columns, so delete needs no column reset. The
			// parent's total is sent again afterwards, and any failure of that call is ignored.
			fireTableRowsDeleted(rowId, rowId);
			try {setRawMaterialCost(getTotalCaseCost());} catch (Exception e) {}
		}

		/**
		 * Writes each recorded row in list order. A row with no stored record is inserted under a
		 * new ID from getID, which is written into keys first; a stored row is updated by
		 * ProductID and ID. A blank description stops the save with an exception and leaves
		 * modifiedRows as it is, so modified() stays true.
		 */
		public void save() throws Exception
		{
			String saveStatement = "";
			LightAmountField unitCost = new LightAmountField();
			LightNumberField caseQuantity = new LightNumberField();
			LightAmountField caseCost = new LightAmountField();
			unitCost.setAmountFormat(Params.amountFormat);
			caseCost.setAmountFormat(Params.amountFormat);

			for (int row=0; row<modifiedRows.size(); row++)
			{
				int rowId = modifiedRows.elementAt(row).intValue();

				if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
				{
					throw new Exception("Please enter a description");
				}
				String description = (String)getValueAt(rowId, 0);
				try {unitCost.setAmount((String)getValueAt(rowId, 1));} catch (Exception e) {}
				try {caseQuantity.setNumber((String)getValueAt(rowId, 2));} catch (Exception e) {}
				try {caseCost.setAmount((String)getValueAt(rowId, 3));} catch (Exception e) {}

				if (description != null)
					description = "'" + StringManager.SQLStringFormat(description) + "'";

				int ID = 0;
				try
				{
					if (!checkDBRow(rowId))
					{
						try
						{
							ID = getID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						}
						catch (Exception e)
						{
							throw e;
						}

						saveStatement =
							" insert into tblProductRawMaterialCost" +
							"   (ProductID," +
							"    ID," +
							"    Description," +
							"    UnitCost," +
							"    CaseQuantity," +
							"    CaseCost)" +
							" values (" +
							productID + "," +
							ID + "," +
							description + "," +
							unitCost.getAmount() + "," +
							caseQuantity.getNumber() + "," +
							caseCost.getAmount() + ")";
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
						ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
						saveStatement =
							" update tblProductRawMaterialCost set" +
							"\t Description = " + description + "," +
							"        UnitCost = " + unitCost.getAmount() + "," +
							"        CaseQuantity = " + caseQuantity.getNumber() + "," +
							"        CaseCost = " + caseCost.getAmount() +
							" where\t ProductID = " + productID +
							" and\t ID = " + ID;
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
				catch (Exception e)
				{
					throw e;
				}
			}
			// The list is emptied only after every statement has run without an exception.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has a key and a record with that ID exists for this product. A
		 * key left behind by a failed insert therefore still leads to a fresh insert.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			String query;

			if (getKeyValueAt(rowId, 0) != null)
			{
				int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
				try
				{
					query =
						" select 0" +
						" from   tblProductRawMaterialCost" +
						" where  ProductID = " + productID +
						" and    ID = " + ID;
					this.resultSet = Params.db_statement.executeQuery(query);
					if (this.resultSet.next())
					{
						DBrecord = true;
					}
					this.resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		/**
		 * The next ID is MAX(ID) + 1 for this product. With no rows, MAX is SQL NULL, which getInt
		 * reads as 0, so the first ID is 1. Each insert runs before the next call, so rows saved
		 * together after existing IDs up to 8 get 9, 10 and so on.
		 */
		public int getID() throws Exception
		{
			int ID = 0;
			String query =
				" select MAX(ID)" +
				" from   tblProductRawMaterialCost" +
				" where  ProductID = " + productID;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
					ID = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			ID = ID + 1;
			return ID;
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
		 * Returns the total record count from getNumRecords, not the page size.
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

		public String getColumnName(int col)
		{
			if (columnNames[col] != null)
				return columnNames[col];
			return "";
		}

		/**
		 * Every column holds formatted text, so all four columns report String.
		 */
		public Class getColumnClass(int col)
		{
			if (col == 0)
				return String.class;
			if (col == 1)
				return String.class;
			if (col == 2)
				return String.class;
			if (col == 3)
				return String.class;
			return Object.class;
		}

		/**
		 * The description is locked for the first defaultItems.length rows and editable after them
		 * when updateable. Unit cost and quantity are locked on row 0, whose values come from
		 * setLiquidCost. Case cost is never editable.
		 */
		public boolean isCellEditable(int row, int col)
		{
			if (col == 0)
			{
				if (row >= defaultItems.length)
					return updateable;
				else
					return false;
			}
			if (col == 1)
			{
				if (row == 0)
					return false;
				return updateable;
			}
			if (col == 2)
			{
				if (row == 0)
					return false;
				return updateable;
			}
			return false;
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
		 * Records the row as modified, then reformats amount columns 1 and 3 and quantity column
		 * 2. Unparseable input reopens the cell and shows the error without storing anything.
		 * After storing, a unit cost or quantity change recomputes the case cost through a nested
		 * call for column 3, and a column 3 value sends the new total to the parent.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			if (col == 1 || col == 3)
			{
				LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(Params.amountFormat);
				try
				{
					amnt.setAmount((String)value);
					value = amnt.getText();
				}
				catch (Exception ex)
				{
					editCell(row, col);
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			if (col == 2)
			{
				LightNumberField num = new LightNumberField();
				try
				{
					num.setNumber((String)value);
					value = num.getText();
				}
				catch (Exception ex)
				{
					editCell(row, col);
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, col);
			fireTableCellUpdated(row, col);

			if (col == 1 || col == 2)
			{
				LightAmountField unitCost = new LightAmountField();
				LightNumberField caseQuantity = new LightNumberField();
				LightAmountField caseCost = new LightAmountField();
				unitCost.setAmountFormat(Params.amountFormat);
				caseCost.setAmountFormat(Params.amountFormat);

				try {unitCost.setAmount((String)getValueAt(row, 1));} catch (Exception e) {}
				try {caseQuantity.setNumber((String)getValueAt(row, 2));} catch (Exception e) {}
				// Case cost is unit cost × quantity through Params.round(…, 2); for example, 0.35
				// per unit × 24 per case gives 8.40.
				caseCost.setAmount(Params.round(unitCost.getAmount()*(float)caseQuantity.getNumber(), 2));
				setValueAt(caseCost.getText(), row, 3);
			}

			if (col == 3)
			{
				try
				{
					setRawMaterialCost(getTotalCaseCost());
				}
				catch (Exception e)
				{
				}
			}
		}

		public void setKeyValueAt(Object value, int row, int col)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, col);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;
			return true;
		}

		/**
		 * Row 0 becomes the liquid line: unit cost is liquidCostPerLitre × the parent's case
		 * volume, quantity is 1, and case cost equals the unit cost. For example, 2.50 per litre
		 * and a 9-litre case give 22.50. Nothing happens on an empty table, and each setValueAt
		 * marks row 0 as modified and sends the total again.
		 */
		public void setLiquidCost() throws Exception
		{
			if (rows.size() == 0)
				return;
			float caseVolume = getCaseVolume();
			LightAmountField unitCost = new LightAmountField();
			LightNumberField caseQuantity = new LightNumberField();
			LightAmountField caseCost = new LightAmountField();
			unitCost.setAmountFormat(Params.amountFormat);
			caseCost.setAmountFormat(Params.amountFormat);
			unitCost.setAmount(liquidCostPerLitre.getAmount()*caseVolume);
			caseQuantity.setNumber(1);
			caseCost.setAmount(unitCost.getAmount()*(float)caseQuantity.getNumber());
			setValueAt(unitCost.getText(), 0, 1);
			setValueAt(caseQuantity.getText(), 0, 2);
			setValueAt(caseCost.getText(), 0, 3);
		}

		/**
		 * Sums column 3 over the rows of the loaded page by parsing each display string; for
		 * example, 22.50 and 8.40 give 30.90.
		 */
		public float getTotalCaseCost()
		{
			float totalCaseCost = 0;
			LightAmountField caseCost = new LightAmountField();
			caseCost.setAmountFormat(Params.amountFormat);

			for (int rowId=0; rowId<rows.size(); rowId++)
			{
				try {caseCost.setAmount((String)getValueAt(rowId, 3));} catch (Exception e) {}
				totalCaseCost += caseCost.getAmount();
			}
			return totalCaseCost;
		}
	}
}
