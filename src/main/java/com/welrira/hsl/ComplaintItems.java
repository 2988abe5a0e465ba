package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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

// complaint items panel class
class ComplaintItems extends JPanel
{
	// parent object and frame
	private Object parent;
	private JFrame parentFrame;

	// complaint ID
	private long complaintID;

	// table model and view
	private ComplaintItemModel complaintItemModel = new ComplaintItemModel();
	private JTable complaintItemTable = new JTable(complaintItemModel);
	private JScrollPane complaintItemTableScrollPane = new JScrollPane(complaintItemTable);

	// navigation
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();

	// sort attributes
	private int sortColumn = 0;                                  // column to sort
	private String sortDirection = "asc";                        // sort direction (ascending / descending)

	// new complaint item child window
	private ChooseProduct chooseProduct;

	// selected row
	private int selectedRow;

	// last key event
	private KeyEvent lastKeyEvent;

	// table
	private static final int productCodeColumn = 0;
	private static final int productDescriptionColumn = 1;
	private static final int casesColumn = 2;
	private static final int bottlesColumn = 3;
	private static final int lotNoColumn = 4;
	private static final int casePriceColumn = 5;
	private static final int productChargeColumn = 6;
	private static final int complaintReasonColumn = 7;
	private static final int additionalInformationColumn = 8;

	// amount format
	private AmountFieldFormat chargeFormat = new AmountFieldFormat("###,##0.00",
	                                                              '.', ',', '-', true,
	                                                              "\u00a3", true, false);

	// complaint reasons
	private Vector<Integer> complaintReasonIDs = new Vector<Integer>();
	private Vector<String>  complaintReasonNames = new Vector<String>();

	/**
	 * ComplaintItems panel
	 */
	ComplaintItems(Object parent, JFrame parentFrame)
	{
		// set the parent object and frame
		this.parent = parent;
		this.parentFrame = parentFrame;

		// set up the results table
		resultsTable();

		// set up the navigation button panel
		JPanel navigationPanel = setupNavigationPanel();

		// set up the frame
		setLayout(new BorderLayout());

		// add to panel
		add(complaintItemTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
	}

	/**
	 * Results table
	 */
	private void resultsTable()
	{
		// set the table viewport size
		complaintItemTable.setPreferredScrollableViewportSize(new Dimension(850, 100));

		// set column sizes and cells
		setColumnSizes();
		setColumnCells();

		complaintItemTable.setShowHorizontalLines(false);

		// set the row height for muliti line cells
		complaintItemTable.setRowHeight(complaintItemTable.getRowHeight() * 2);

		// add mouse listener to table header
		JTableHeader th = complaintItemTable.getTableHeader();

		// add mouse listener to table header for on click events
		th.addMouseListener(
		new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// get the column model, convert mouse x point to it's related column
				TableColumnModel columnModel = complaintItemTable.getColumnModel();
				// The x position maps to a view column, which is converted to a model column so
				// that sorting follows the model constants even if columns are reordered.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());

				// convert column to model index
				int column = complaintItemTable.convertColumnIndexToModel(viewColumn);

				// single click and column ID selected
				if(e.getClickCount() == 1 && column != -1)
					try
					{
						// if modifications have been made
						if(modified())
						{
							// ask user confirm to save
							int option =
							JOptionPane.showConfirmDialog(parentFrame,
							                              "Do you want to save the changes made",
							                              "Save Changes",
							                              JOptionPane.YES_NO_CANCEL_OPTION,
							                              JOptionPane.QUESTION_MESSAGE);

							// if yes
							if(option == JOptionPane.YES_OPTION)
								actionSave();
							else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
								return;
						}

						// if column same as before, toggle sort direction
						if(column == sortColumn)
						{
							// Clicking the same column again reverses the order. A different
							// column always starts ascending.
							if(sortDirection.equals("asc"))
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}

						// else ascending order
						else
							sortDirection = "asc";

						// set sort column
						sortColumn = column;

						// execute statement relative to sort value
						find();
					}

					// on error
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
						                              "Error", JOptionPane.ERROR_MESSAGE);
					}
			}
		});

		// set up the selection listener
		complaintItemTable.getSelectionModel().addListSelectionListener(
		new ListSelectionListener ()
		{
			// when selection changes
			public void valueChanged(ListSelectionEvent e)
			{
				// get the selected row index
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
	}

	/**
	 * Set up the navigation panel
	 */
	private JPanel setupNavigationPanel()
	{
		// buuttons with their respective images
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		// set tool tip text
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		// set dimension on all buttons
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		// set font
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// previous record set
		navigateBack.addActionListener(
		new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// set wait cursor
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// move to the previous record set
					complaintItemModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					// set up the table
					setColumnSizes();
					setColumnCells();

					// set the first row
					complaintItemTable.addRowSelectionInterval(0, 0);
					complaintItemTable.requestFocus();

					// status of nav buttons
					if(complaintItemModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if(complaintItemModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}

				// on error
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
					                              "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// next record set
		navigateForward.addActionListener(
		new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// set wait cursor
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// movce to the next record set
					complaintItemModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					// set up the table
					setColumnSizes();
					setColumnCells();

					// set the first row
					complaintItemTable.addRowSelectionInterval(0, 0);
					complaintItemTable.requestFocus();

					// status of nav buttons
					if(complaintItemModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if(complaintItemModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}

				// on error
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
					                              "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// panel to add navigation label
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		// panel to add navigation buttons
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		// set up the navigation panel
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Set the column sizes for the results table
	 *
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		// product code column
		column = complaintItemTable.getColumnModel().getColumn(productCodeColumn);
		column.setPreferredWidth(70);

		// product description column
		column = complaintItemTable.getColumnModel().getColumn(productDescriptionColumn);
		column.setPreferredWidth(180);

		// cases column
		column = complaintItemTable.getColumnModel().getColumn(casesColumn);
		column.setPreferredWidth(70);

		// bottles column
		column = complaintItemTable.getColumnModel().getColumn(bottlesColumn);
		column.setPreferredWidth(70);

		// lot no column
		column = complaintItemTable.getColumnModel().getColumn(lotNoColumn);
		column.setPreferredWidth(80);

		// case price column
		column = complaintItemTable.getColumnModel().getColumn(casePriceColumn);
		column.setPreferredWidth(70);

		// product charge column
		column = complaintItemTable.getColumnModel().getColumn(productChargeColumn);
		column.setPreferredWidth(70);

		// complaint reason column
		column = complaintItemTable.getColumnModel().getColumn(complaintReasonColumn);
		column.setPreferredWidth(120);

		// additional information column
		column = complaintItemTable.getColumnModel().getColumn(additionalInformationColumn);
		column.setPreferredWidth(120);

		// set the header height
		JTableHeader header = complaintItemTable.getTableHeader();
		// The height of 32 leaves room for the two-line HTML headers, such as Product and Code.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Set the column cells for the results table
	 *
	 */
	private void setColumnCells()
	{
		// table header attributes
		TableCellRenderer headerRenderer = complaintItemTable.getTableHeader().
		                                        getDefaultRenderer();

		if(headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Complaint Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// product code column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		complaintItemTable.getColumnModel().getColumn(productCodeColumn).
		                   setCellRenderer(renderer);

		// product description column
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Product description");
		complaintItemTable.getColumnModel().getColumn(productDescriptionColumn).
		                   setCellRenderer(multiLineRenderer);

		// cell editor
		MultiLineCellEditor multiLineEditor =
		new MultiLineCellEditor(parentFrame, "Product description", false, false);
		complaintItemTable.getColumnModel().getColumn(productDescriptionColumn).
		                   setCellEditor(multiLineEditor);

		// cases column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of cases");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		complaintItemTable.getColumnModel().getColumn(casesColumn).
		                   setCellRenderer(renderer);

		// table cell editor (number)
		NumberField numCases = new NumberField();
		CellEditor editor = new CellEditor(numCases);
		editor.setClickCountToStart(1);

		editor.addKeyListener(
		new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				// Tab is handled here so editing moves straight to the next editable cell: cases,
				// bottles, lot no, case price, reason, additional information, then back to cases.
				// Shift+Tab walks the same cycle backwards. The number literals must match the
				// column constants, and product charge is skipped because it cannot be edited.
				if(ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// select the bottles cell editor adapter
					if(lastKeyEvent.isShiftDown())
						editCell(complaintItemTable.getSelectedRow(), 8);
					else
						editCell(complaintItemTable.getSelectedRow(), 3);

					lastKeyEvent = null;
				}
			}
		});

		complaintItemTable.getColumnModel().getColumn(casesColumn).
		                   setCellEditor(editor);

		// bottles column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of bottles");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		complaintItemTable.getColumnModel().getColumn(bottlesColumn).
		                   setCellRenderer(renderer);

		// table cell editor (number)
		NumberField numBottles = new NumberField();
		editor = new CellEditor(numBottles);
		editor.setClickCountToStart(1);

		editor.addKeyListener(
		new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// select the lot no cell editor adapter
					if(lastKeyEvent.isShiftDown())
						editCell(complaintItemTable.getSelectedRow(), 2);
					else
						editCell(complaintItemTable.getSelectedRow(), 4);

					lastKeyEvent = null;
				}
			}
		});

		complaintItemTable.getColumnModel().getColumn(bottlesColumn).
		                   setCellEditor(editor);

		// lot no column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Lot no");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		complaintItemTable.getColumnModel().getColumn(lotNoColumn).
		                   setCellRenderer(renderer);

		// table cell editor (text)
		TextField lotNo = new TextField();
		editor = new CellEditor(lotNo);
		editor.setClickCountToStart(1);

		editor.addKeyListener(
		new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// select the case price cell editor adapter
					if(lastKeyEvent.isShiftDown())
						editCell(complaintItemTable.getSelectedRow(), 3);
					else
						editCell(complaintItemTable.getSelectedRow(), 5);

					lastKeyEvent = null;
				}
			}
		});

		complaintItemTable.getColumnModel().getColumn(lotNoColumn).
		                   setCellEditor(editor);

		// case price column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Case price");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		complaintItemTable.getColumnModel().getColumn(casePriceColumn).
		                   setCellRenderer(renderer);

		// table cell editor (number)
		AmountField casePrice = new AmountField();
		casePrice.setAmountFormat(chargeFormat);
		editor = new CellEditor(casePrice);
		editor.setClickCountToStart(1);

		editor.addKeyListener(
		new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// select the complaint reason cell editor adapter
					if(lastKeyEvent.isShiftDown())
						editCell(complaintItemTable.getSelectedRow(), 4);
					else
						editCell(complaintItemTable.getSelectedRow(), 7);

					lastKeyEvent = null;
				}
			}
		});

		complaintItemTable.getColumnModel().getColumn(casePriceColumn).
		                   setCellEditor(editor);

		// product charge column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product charge");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		complaintItemTable.getColumnModel().getColumn(productChargeColumn).
		                   setCellRenderer(renderer);

		// complaint reason column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Complaint reason");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		complaintItemTable.getColumnModel().getColumn(complaintReasonColumn).
		                   setCellRenderer(renderer);

		// existing complaint reason field containing selectable list
		TextFieldList<String> complaintReasonList = new TextFieldList(complaintReasonNames);

		// new combo box component
		JComboBox complaintReasonComboBox = new JComboBox(complaintReasonNames);

		// combo box auto completing listener
		AutoCompleteComboBoxEditor complaintReasonAutoCompleteEditor =
		new AutoCompleteComboBoxEditor(complaintReasonList, complaintReasonComboBox);
		complaintReasonComboBox.setEditor(complaintReasonAutoCompleteEditor);
		complaintReasonComboBox.setEditable(true);

		// table cell editor (combo box)
		ComboBoxCellEditor complaintReasonCellEditor = new ComboBoxCellEditor(complaintReasonComboBox);

		// A listener added to this editor is passed on to the auto-complete field, not to the
		// combo box.
		complaintReasonAutoCompleteEditor.addKeyListener(
		new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				// The reason editor is a combo box, so the listener goes on its auto-complete text
				// field, which actually receives the keys.
				if(ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// select the additional information cell editor adapter
					if(lastKeyEvent.isShiftDown())
						editCell(complaintItemTable.getSelectedRow(), 5);
					else
						editCell(complaintItemTable.getSelectedRow(), 8);

					lastKeyEvent = null;
				}
			}
		});

		complaintItemTable.getColumnModel().getColumn(complaintReasonColumn).
		                   setCellEditor(complaintReasonCellEditor);

		// additional information column
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Additional information");
		complaintItemTable.getColumnModel().getColumn(additionalInformationColumn).
		                   setCellRenderer(multiLineRenderer);

		multiLineEditor =
		new MultiLineCellEditor(parentFrame, "Additional Information", true, true);

		multiLineEditor.addKeyListener(
		new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();

					// select the cases cell editor adapter
					if(lastKeyEvent.isShiftDown())
						editCell(complaintItemTable.getSelectedRow(), 7);
					else
						editCell(complaintItemTable.getSelectedRow(), 2);

					lastKeyEvent = null;
				}
			}
		});

		complaintItemTable.getColumnModel().getColumn(additionalInformationColumn).
		                   setCellEditor(multiLineEditor);
	}

	/**
	 * Scroll a specified row in the table to view
	 *
	 * @param row - row in table to view
	 */
	private void scrollRowToVisible(int row)
	{
		// get the scroll pane panel
		JViewport viewport = complaintItemTableScrollPane.getViewport();

		// get the current location to the row in the viewport
		Rectangle rect = complaintItemTable.getCellRect(row, 0, true);

		// scroll to new view
		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	/**
	 * Edit a specified row and column in the table
	 *
	 * @param row - row in table to view and edit
	 * @param column - column in table to view and edit
	 */
	private void editCell(int row, int column)
	{
		// invoke the editor after a short pause, to allow key tab events
		// to finish, else a further fire cell edit event occurs
		EventQueue.invokeLater(
		new Runnable()
		{
			// scroll row into view
			public void run()
			{
				// clear current selection
				complaintItemTable.clearSelection();

				// select the new row
				complaintItemTable.addRowSelectionInterval(row, row);

				// choose the cell
				complaintItemTable.editCellAt(row, column);
				complaintItemTable.requestFocus();

				// focus in the editor
				((DefaultCellEditor)complaintItemTable.getCellEditor(row, column)).
				                     getComponent().requestFocus();
			}
		});
	}

	/**
	 * Get complaint reason name
	 *
	 * @param complaintReasonID - complaint reason ID
	 *
	 * @return the relative complaint reason name
	 */
	private String getComplaintReasonName(int complaintReasonID)
	{
		String complaintReasonName = null;

		// The lookup is by position: the ID and name vectors are filled together and must stay the
		// same length and order.
		int i = complaintReasonIDs.indexOf(new Integer(complaintReasonID));
		if(i >= 0)
			complaintReasonName = complaintReasonNames.elementAt(i);

		return complaintReasonName;
	}

	/**
	 * Get complaint reason ID
	 *
	 * @param complaintReasonName - complaint reason name
	 *
	 * @return the relative complaint reason ID
	 */
	private int getComplaintReasonID(String complaintReasonName)
	{
		Integer complaintReasonID = 0;

		// A name not among the loaded reasons is given ID 0. A blank choice maps to the leading
		// entry with ID 0.
		int i = complaintReasonNames.indexOf(complaintReasonName);
		if(i >= 0)
			complaintReasonID = complaintReasonIDs.elementAt(i);

		return complaintReasonID;
	}

	/**
	 * Get Complaint Reasons
	 */
	private void getComplaintReasons() throws Exception
	{
		// empty list
		complaintReasonIDs.removeAllElements();
		complaintReasonNames.removeAllElements();

		// add blank row
		complaintReasonIDs.addElement(new Integer(0));
		complaintReasonNames.addElement("");

		// select all complaint reasons from tblComplaintReason
		String query =
		" select ID," +
		"\t Name" +
		" from\t tblComplaintReason" +
		" order by Name";

		// execute statement
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			// result set
			while(resultSet.next())
			{
				int complaintReasonID = resultSet.getInt(1);
				String complaintReasonName = resultSet.getString(2);

				// trim strings to remove white space
				if(complaintReasonName != null)
					complaintReasonName = complaintReasonName.trim();

				// add to vectors
				complaintReasonIDs.addElement(new Integer(complaintReasonID));
				complaintReasonNames.addElement(complaintReasonName);
			}

			// free the resources
			resultSet.close();
		}

		// on error
		catch(SQLException ex)
		{
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
			                    "] Database error code:" +
			                    ex.getErrorCode()));
		}
	}

	/**
	 * Call the parent's save action
	 *
	 * @throws Exception on error
	 */
	private void actionSave() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			// getMethod only finds public methods, so the parent's actionSave must be public and
			// take no arguments.
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}

		catch(NoSuchMethodException e)
		{
			throw(e);
		}

		catch(IllegalAccessException e)
		{
			throw(e);
		}

		// rethrow the exception raised by the parent
		catch(InvocationTargetException e)
		{
			// The parent's own exception is rethrown so the caller sees its message instead of the
			// reflection wrapper.
			throw((Exception)e.getCause());
		}
	}

	/**
	 * Set the total cases in the parent
	 *
	 * @param cases - total cases
	 */
	private void setTotalCases(int cases)
	{
		try
		{
			// getMethod matches parameter types exactly, so the parent's method must take an
			// Integer, not an int. Failures are only printed, and the totals are then not shown.
			Class[] parameterTypes = {Integer.class};
			Object[] arguments = {new Integer(cases)};

			Method setTotalCasesMethod = parent.getClass().getMethod("setTotalCases", parameterTypes);
			setTotalCasesMethod.invoke(parent, arguments);
		}

		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}

		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set the total bottles in the parent
	 *
	 * @param bottles - total bottles
	 */
	private void setTotalBottles(int bottles)
	{
		try
		{
			Class[] parameterTypes = {Integer.class};
			Object[] arguments = {new Integer(bottles)};

			Method setTotalBottlesMethod = parent.getClass().getMethod("setTotalBottles", parameterTypes);
			setTotalBottlesMethod.invoke(parent, arguments);
		}

		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}

		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set the total charge in the parent
	 *
	 * @param amount - total charge
	 */
	private void setTotalCharge(float amount)
	{
		try
		{
			// The parent must declare setTotalCharge with a Float parameter for the lookup to
			// succeed.
			Class[] parameterTypes = {Float.class};
			Object[] arguments = {new Float(amount)};

			Method setTotalChargeMethod = parent.getClass().getMethod("setTotalCharge", parameterTypes);
			setTotalChargeMethod.invoke(parent, arguments);
		}

		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}

		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Get the customer ID from the parent
	 *
	 * @return customer ID, 0 on error
	 */
	private int getCustomerID()
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method getCustomerIDMethod = parent.getClass().getMethod("getCustomerID", parameterTypes);
			Integer val = (Integer)getCustomerIDMethod.invoke(parent, arguments);

			// If reflection fails, the customer ID is 0, which the price query then uses.
			return val;
		}

		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}

		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Get the complaint date from the parent
	 *
	 * @return complaint date, empty on error
	 */
	private String getComplaintDate()
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method getComplaintDateMethod = parent.getClass().getMethod("getComplaintDate", parameterTypes);
			String val = (String)getComplaintDateMethod.invoke(parent, arguments);

			return val;
		}

		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}

		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}

		// If reflection fails, the complaint date is empty, and showProduct then uses the current
		// date.
		return "";
	}

	/**
	 * Get the collection flag from the parent
	 *
	 * @return collection flag, false on error
	 */
	private boolean getCollection()
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method getCollectionMethod = parent.getClass().getMethod("getCollection", parameterTypes);
			Boolean val = (Boolean)getCollectionMethod.invoke(parent, arguments);

			return val;
		}

		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}

		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Complaint items table model
	 *
	 */
	class ComplaintItemModel extends AbstractTableModel
	{
		String query;
		String countQuery;
		ResultSet resultSet;

		String columnNames[] =
		{"<html><div align=center><small>Product<br>Code</small></div></html>",
		 "<html><div align=center><small>Description</small></div></html>",
		 "<html><div align=center><small>Cases</small></div></html>",
		 "<html><div align=center><small>Bottles</small></div></html>",
		 "<html><div align=center><small>Lot No.</small></div></html>",
		 "<html><div align=center><small>Case<br>Price</small></div></html>",
		 "<html><div align=center><small>Product<br>Charge</small></div></html>",
		 "<html><div align=center><small>Reason</small></div></html>",
		 "<html><div align=center><small>Additional Information</small></div></html>"};

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>(); // data rows
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); // key values
		/**
		 * This holds row indexes into rows. addRow, deleteRow and the paging methods must keep it
		 * aligned. A non-empty list is what modified() reports to the parent.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();       // edited rows

		//navigation
		boolean endOfRecords = false;
		int firstRecordSetRow = 1, lastRecordSetRow = 0;
		/**
		 * numRecordSetRows is the page size. numRecords is the total from the count query, which
		 * the navigation label shows.
		 */
		int numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 5000;

		/**
		 * Constructor for complaint items table model
		 *
		 */
		public ComplaintItemModel()
		{
		}

		/**
		 * Execute SQL query and store rows in vector
		 *
		 * @throws Exception on error
		 */
		public void executeQuery()
		throws Exception
		{
			String whereClause = null;

			// select the complaint items
			query =
			" select tblComplaintItem.ItemID," +
			"\t tblComplaintItem.ProductID," +
			"\t tblProduct.ProductCode," +
			"\t tblProduct.Description," +
			"\t tblProduct.BottlesPerCase," +
			"\t tblComplaintItem.QuantityCases," +
			"\t tblComplaintItem.QuantityBottles," +
			"\t tblComplaintItem.LotNo," +
			"\t tblComplaintItem.CasePrice," +
			"\t tblComplaintItem.ProductCharge," +
			"\t tblComplaintReason.Name," +
			"\t tblComplaintItem.AdditionalInformation" +
			" from   (tblComplaintItem left join tblProduct on" +
			"\t tblProduct.ID = tblComplaintItem.ProductID) left join tblComplaintReason on" +
			"     tblComplaintReason.ID = tblComplaintItem.ComplaintReasonID" +
			" where\t tblComplaintItem.ComplaintID = " + complaintID;

			// select the number of records
			countQuery =
			" select count(*)" +
			" from   (tblComplaintItem left join tblProduct on" +
			"     tblProduct.ID = tblComplaintItem.ProductID) left join tblComplaintReason on" +
			"     tblComplaintReason.ID = tblComplaintItem.ComplaintReasonID" +
			" where  tblComplaintItem.ComplaintID = " + complaintID;

			// set the sort information
			if(sortColumn == productCodeColumn)
				query += " order by tblProduct.ProductCode " + sortDirection;

			else if(sortColumn == productDescriptionColumn)
				query += " order by tblProduct.Description " + sortDirection;

			else if(sortColumn == casesColumn)
				query += " order by tblComplaintItem.QuantityCases " + sortDirection;

			else if(sortColumn == bottlesColumn)
				query += " order by tblComplaintItem.QuantityBottles " + sortDirection;

			else if(sortColumn == lotNoColumn)
				query += " order by tblComplaintItem.LotNo " + sortDirection;

			else if(sortColumn == casePriceColumn)
				query += " order by tblComplaintItem.CasePrice " + sortDirection;

			else if(sortColumn == productChargeColumn)
				query += " order by tblComplaintItem.ProductCharge " + sortDirection;

			else if(sortColumn == complaintReasonColumn)
				query += " order by tblComplaintReason.Name " + sortDirection;

			else if(sortColumn == additionalInformationColumn)
				query += " order by tblComplaintItem.AdditionalInformation " + sortDirection;

			try
			{
				getNumRecords();
			}

			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
				                              "Error", JOptionPane.ERROR_MESSAGE);
			}

			// reset nav status
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			// first record set
			try
			{
				nextRecordSet();
			}

			// on error
			catch(Exception e)
			{
				throw(e);
			}
		}

		public void getNumRecords()
		throws Exception
		{
			// execute count statement
			try
			{
				// query
				resultSet = Params.db_statement.executeQuery(countQuery);

				// result set
				if(resultSet.next())
					numRecords = resultSet.getInt(1);

				// free the resources
				resultSet.close();
			}

			// on error
			catch(SQLException ex)
			{
				throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				                    "] Database error code:" +
				                    ex.getErrorCode()));
			}
		}

		/**
		 * Move to the next record set
		 *
		 * @throws Exception on error
		 */
		public void nextRecordSet()
		throws Exception
		{
			// exit if no more records
			if(endOfRecords)
				return;

			// Any edits not yet saved on the current page are discarded, including which rows were
			// modified.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// query
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}

			// on error
			catch(SQLException ex)
			{
				throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				                    "] Database error code:" +
				                    ex.getErrorCode()));
			}

			// move to last record of last set move to the nextset
			if(lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;

				// The query is run again from the start, so the cursor is stepped past every row
				// already shown. After the loop, firstRecordSetRow is one more than the rows
				// skipped, which makes it the number of the first row on this page for the
				// navigation label. For example, with lastRecordSetRow at 5000, the loop leaves
				// firstRecordSetRow at 5001.
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();

					++firstRecordSetRow;
				}
			}

			// load the rows into the vector
			try
			{
				loadRecordSet();
			}

			// on error
			catch(Exception e)
			{
				throw(e);
			}

			// free the resources
			resultSet.close();
		}

		/**
		 * Move to the previous record set
		 *
		 * @throws Exception on error
		 */
		public void previousRecordSet()
		throws Exception
		{
			// exit if at the first record set
			if(firstRecordSetRow == 1)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// query
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}

			// on error
			catch(SQLException ex)
			{
				throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				                    "] Database error code:" +
				                    ex.getErrorCode()));
			}

			// move to last record set - move next record set
			if(firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;

				// This skips the rows that come before the previous page. lastRecordSetRow counts
				// every row loaded so far, so subtracting the rows on screen plus one full page
				// gives the first row of the page before. With pages of 5000, after loading 5000
				// and then 3000 rows, lastRecordSetRow is 8000 and numCurrentSetRows is 3000, so
				// 8000 - 8000 = 0 rows are skipped and the first page is reloaded.
				while(firstRecordSetRow <=
				      (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();

					++firstRecordSetRow;
				}

				// This winds lastRecordSetRow back to the end of the skipped rows, because
				// loadRecordSet adds one for each row it reads. In the example above it drops to 0
				// and climbs back to 5000.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			// load the rows into the vector
			try
			{
				loadRecordSet();
			}

			// on error
			catch(Exception e)
			{
				throw(e);
			}

			// free the resources
			resultSet.close();
		}

		/**
		 * Load the row data for the record set
		 */
		private void loadRecordSet()
		throws Exception
		{
			// amount fields
			LightNumberField cases = new LightNumberField();
			LightNumberField bottles = new LightNumberField();
			LightAmountField casePrice = new LightAmountField();
			casePrice.setAmountFormat(chargeFormat);
			LightAmountField productCharge = new LightAmountField();
			productCharge.setAmountFormat(chargeFormat);

			// numCurrentSetRows counts only this page. lastRecordSetRow keeps growing across pages
			// and is not reset here, so the paging methods and executeQuery must set it before
			// calling this method.
			numCurrentSetRows = 0;

			// result set
			for(int row = 0; row < numRecordSetRows; ++row)
			{
				// end of data
				if(!resultSet.next())
				{
					// Reaching the end of the data inside the page loop is the only place
					// endOfRecords becomes true. If the total is an exact multiple of the page
					// size, the forward button stays enabled until one more empty page is fetched.
					endOfRecords = true;
					break;
				}

				// obtain the row information
				int itemID = resultSet.getInt(1);
				long productID = resultSet.getLong(2);
				String productCode = resultSet.getString(3);
				String productDescription = resultSet.getString(4);
				int bottlesPerCase = resultSet.getInt(5);
				cases.setNumber(resultSet.getInt(6));
				bottles.setNumber(resultSet.getInt(7));
				String lotNo = resultSet.getString(8);
				casePrice.setAmount(resultSet.getFloat(9));
				productCharge.setAmount(resultSet.getFloat(10));
				String complaintReason = resultSet.getString(11);
				String additionalInformation = resultSet.getString(12);

				// trim strings to remove white space
				if(productCode != null)
					productCode = productCode.trim();

				if(productDescription != null)
					productDescription = productDescription.trim();

				if(complaintReason != null)
					complaintReason = complaintReason.trim();

				if(additionalInformation != null)
					additionalInformation = additionalInformation.trim();

				// add columns to vector
				Vector<Object> newRow = new Vector<Object>();

				newRow.addElement(productCode);
				newRow.addElement(productDescription);
				newRow.addElement(cases.getText());
				newRow.addElement(bottles.getText());
				newRow.addElement(lotNo);
				newRow.addElement(casePrice.getText());
				newRow.addElement(productCharge.getText());
				newRow.addElement(complaintReason);
				newRow.addElement(additionalInformation);

				// add rows
				rows.addElement(newRow);

				// keys
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(itemID));
				newKey.addElement(new Long(productID));
				newKey.addElement(new Integer(bottlesPerCase));

				// add to key
				keys.addElement(newKey);

				++numCurrentSetRows;
				++lastRecordSetRow;
			}

			try
			{
				// A null event makes JTable treat this as a structure change. It rebuilds its
				// columns from the model and clears the selection. That is why callers run
				// setColumnSizes and setColumnCells again after every reload, clear or addRow:
				// without that, the custom widths, renderers and editors would be lost.
				fireTableChanged(null);
			}

			catch(Exception e)
			{
			}

			// update text label in navigation controls
			navigateLabel.setText("Records " +
			                      getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
			                      " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Clear the rows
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

			catch(Exception e)
			{
			}
		}

		/**
		 * Add new row to the complaint items model
		 *
		 * @param rowId the selected row in the jtable
		 */
		public void addRow(int rowId)
		{
			// update the modified rows index
			for(int i = 0; i < modifiedRows.size(); ++i)
			{
				int row = (modifiedRows.elementAt(i)).intValue();

				if(row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			// add columns to vector
			Vector<Object> newRow = new Vector<Object>();

			// add null values to row
			newRow.addElement(null);    // product code
			newRow.addElement(null);    // product description
			newRow.addElement(null);    // cases
			newRow.addElement(null);    // bottles
			newRow.addElement(null);    // lot no
			newRow.addElement(null);    // case price
			newRow.addElement(null);    // product charge
			newRow.addElement(null);    // complaint reason
			newRow.addElement(null);    // additional information

			// insert row to table
			rows.insertElementAt(newRow, rowId);

			// keys
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null); // item id
			newKey.addElement(null); // product id
			newKey.addElement(null); // bottles per case

			// add to key
			keys.insertElementAt(newKey, rowId);

			// add to modified complaint items
			if((modifiedRows.indexOf(new Integer(rowId))) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try
			{
				fireTableChanged(null);
			}

			catch(Exception e)
			{
			}
		}

		/**
		 * Delete complaint item row from the complaint item model
		 *
		 * @param rowId the selected row in the jtable
		 * @exception Exception on database error
		 */
		public void deleteRow(int rowId)
		throws Exception
		{
			// delete from the database
			try
			{
				// row already stored in the database
				if(checkDBRow(rowId))
				{
					// key
					int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

					// statement
					String delete =
					" delete from tblComplaintItem" +
					" where  ComplaintID = " + complaintID +
					" and    ItemID = " + itemID;

					// update
					Params.db_statement.executeUpdate(delete);
					--lastRecordSetRow;
					--numCurrentSetRows;
					--numRecords;
				}
			}

			// on error
			catch(SQLException ex)
			{
				throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				                    "] Database error code:" +
				                    ex.getErrorCode()));
			}

			// on error
			catch(Exception e)
			{
				throw(e);
			}

			// remove from complaint items modified rows
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			// update the modified rows index
			for(int i = 0; i < modifiedRows.size(); ++i)
			{
				int row = (modifiedRows.elementAt(i)).intValue();

				if(row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			// remove the row from the table
			rows.removeElementAt(rowId);

			// remove the row from the key
			keys.removeElementAt(rowId);

			// Unlike addRow, this fires a row event rather than a structure event, so the column
			// setup is kept.
			fireTableRowsDeleted(rowId, rowId);

			calculateTotals();
		}

		/**
		 * Save modified or new rows to the database
		 *
		 * @exception Exception on database error
		 */
		public void save()
		throws Exception
		{
			// amount fields
			LightNumberField cases = new LightNumberField();
			LightNumberField bottles = new LightNumberField();
			LightAmountField casePrice = new LightAmountField();
			casePrice.setAmountFormat(chargeFormat);
			LightAmountField productCharge = new LightAmountField();
			productCharge.setAmountFormat(chargeFormat);

			// sql statement
			String saveStatement = "";

			// scrolling through modified rows vector
			for(int i = 0; i < modifiedRows.size(); ++i)
			{
				// The checks run in a fixed order. The first failing row stops the whole save with
				// a message. Rows before it have already been written, and modifiedRows is only
				// cleared once every row has passed.
				int rowId = (modifiedRows.elementAt(i)).intValue();

				if(getValueAt(rowId, productCodeColumn) == null ||
				   ((String)getValueAt(rowId, productCodeColumn)).equals(""))
					throw new Exception("Please select a product");

				// A row needs cases or bottles, not both. An empty quantity is read back as zero,
				// as the catches below reset the field.
				if(((String)getValueAt(rowId, casesColumn) == null ||
				   ((String)getValueAt(rowId, casesColumn)).equals("")) &&
				   ((String)getValueAt(rowId, bottlesColumn) == null ||
				   ((String)getValueAt(rowId, bottlesColumn)).equals("")))
					throw new Exception("Please enter a number of cases or bottles");

				if(getValueAt(rowId, lotNoColumn) == null ||
				   ((String)getValueAt(rowId, lotNoColumn)).equals(""))
					throw new Exception("Please enter a lot no");

				if(getValueAt(rowId, casePriceColumn) == null ||
				   ((String)getValueAt(rowId, casePriceColumn)).equals(""))
					throw new Exception("Please enter a case price");

				// key
				long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();

				// get complaint item information
				try
				{
					cases.setNumber((String)getValueAt(rowId, casesColumn));
				}

				catch(Exception e)
				{
					cases = new LightNumberField();
				}

				try
				{
					bottles.setNumber((String)getValueAt(rowId, bottlesColumn));
				}

				catch(Exception e)
				{
					bottles = new LightNumberField();
				}

				String lotNo = (String)getValueAt(rowId, lotNoColumn);

				try
				{
					casePrice.setAmount((String)getValueAt(rowId, casePriceColumn));
				}

				catch(Exception e)
				{
				}

				try
				{
					productCharge.setAmount((String)getValueAt(rowId, productChargeColumn));
				}

				catch(Exception e)
				{
				}

				String complaintReason = (String)getValueAt(rowId, complaintReasonColumn);
				String additionalInformation = (String)getValueAt(rowId, additionalInformationColumn);

				// get the complaint reason ID
				int complaintReasonID = 0;
				if(complaintReason != null)
					complaintReasonID = getComplaintReasonID(complaintReason);

				// update records in DB if the record exists
				int itemID = 0;

				try
				{
					// Update or insert is decided by looking in the database, not only by whether
					// the row has a key. A row whose item ID is set but whose record has gone is
					// inserted again under a new ID.
					if(checkDBRow(rowId))
					{
						// key
						itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

						// statement
						saveStatement =
						" update tblComplaintItem" +
						" set    QuantityCases = " + cases.getNumber() +
						",\t QuantityBottles = " + bottles.getNumber() +
						",\t LotNo = ?" +
						",\t CasePrice = " + casePrice.getAmount() +
						",\t ProductCharge = " + productCharge.getAmount() +
						",        ComplaintReasonID = " + complaintReasonID +
						",        AdditionalInformation = ?" +
						" where\t ComplaintID = " + complaintID +
						" and\t ItemID = " + itemID;

						try
						{
							executeItemStatement(saveStatement, lotNo, additionalInformation);
						}

						catch(SQLException ex)
						{
							throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
							                    "] Database error code:" +
							                    ex.getErrorCode()));
						}
					}

					// insert new record in DB
					else
					{
						// The new ID is stored in the key straight away, so a second save of this
						// row finds it in the database and updates it.
						itemID = getItemID();

						// added item ID key value
						setKeyValueAt(new Integer(itemID), rowId, 0);

						// statement
						saveStatement =
						" insert into tblComplaintItem" +
						"   (ComplaintID," +
						"    ItemID," +
						"    ProductID," +
						"    QuantityCases," +
						"    QuantityBottles," +
						"    LotNo," +
						"    CasePrice," +
						"    ProductCharge," +
						"    ComplaintReasonID," +
						"    AdditionalInformation) values (" +
						complaintID + "," + itemID + "," + productID + "," + cases.getNumber() + "," +
						bottles.getNumber() + ",?," + casePrice.getAmount() + "," +
						productCharge.getAmount() + "," + complaintReasonID + ",?)";

						try
						{
							executeItemStatement(saveStatement, lotNo, additionalInformation);
						}

						catch(SQLException ex)
						{
							throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
							                    "] Database error code:" +
							                    ex.getErrorCode()));
						}
					}
				}

				// on error
				catch(Exception e)
				{
					throw(e);
				}
			}

			// clear the modified rows
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Execute a complaint item statement with the lot no and additional information bound
		 */
		private void executeItemStatement(String statement, String lotNo, String additionalInformation)
		throws SQLException
		{
			PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(statement);

			try
			{
				// A null text is bound as SQL NULL of type VARCHAR rather than through setString,
				// so a blank cell is stored as NULL.
				if(lotNo != null)
					ps.setString(1, lotNo);
				else
					ps.setNull(1, Types.VARCHAR);

				if(additionalInformation != null)
					ps.setString(2, additionalInformation);
				else
					ps.setNull(2, Types.VARCHAR);

				ps.executeUpdate();
			}

			finally
			{
				// The prepared statement is closed even when executeUpdate throws. The
				// SQLException still reaches the caller.
				ps.close();
			}
		}

		/**
		 * Check if row exists in database
		 *
		 * @param rowId the selected row in the jtable
		 * @return DBrecord if record exxists in the DB
		 */
		private boolean checkDBRow(int rowId)
		throws Exception
		{
			boolean DBrecord = false;

			// A null item ID means the row has never been saved, so the database is not queried.
			if(getKeyValueAt(rowId, 0) != null)
			{
				// item ID
				int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

				// statement
				try
				{
					String query =
					" select 0" +
					" from   tblComplaintItem" +
					" where  ComplaintID = " + complaintID +
					" and    ItemID = " + itemID;

					// execute statement
					resultSet = Params.db_statement.executeQuery(query);

					// result set
					if(resultSet.next())
						DBrecord = true;

					// free the resources
					resultSet.close();
				}

				// on error
				catch(SQLException ex)
				{
					throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					                    "] Database error code:" +
					                    ex.getErrorCode()));
				}
			}

			return DBrecord;
		}

		/**
		 * Get the next item ID
		 *
		 * @return the next complaint item ID
		 */
		private int getItemID()
		throws Exception
		{
			int itemID = 0;

			// Item IDs are numbered within one complaint. When the complaint has no items, max
			// returns NULL, getInt reads it as 0, and the first ID becomes 1.
			String query =
			" select max(ItemID)" +
			" from   tblComplaintItem" +
			" where  ComplaintID = " + complaintID;

			// execute statement
			try
			{
				// query
				resultSet = Params.db_statement.executeQuery(query);

				// result set
				if(resultSet.next())
					itemID = resultSet.getInt(1);

				// free the resources
				resultSet.close();
			}

			// on error
			catch(SQLException ex)
			{
				throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				                    "] Database error code:" +
				                    ex.getErrorCode()));
			}

			return ++itemID;
		}

		/**
		 * Get the complaint items first record set row
		 *
		 * @return the value of the first record set row
		 */
		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		/**
		 * Get the last record set row
		 *
		 * @return the value of the last record set row
		 */
		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		/**
		 * Get the current number of records in the set
		 *
		 * @return the value of records in the set
		 */
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/**
		 * Get the total number of records
		 *
		 * @return the total number of records
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		/**
		 * Get the navigation boolean value
		 *
		 * @return end of records value
		 */
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		/**
		 * Return the column count
		 *
		 * @return the number of columns in the model
		 */
		public int getColumnCount()
		{
			return columnNames.length;
		}

		/**
		 * Return the row count
		 *
		 * @return the number of rows in the model
		 */
		public int getRowCount()
		{
			return rows.size();
		}

		/**
		 * Return the column name
		 *
		 * @param column index of column
		 * @return column name
		 */
		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
				return columnNames[column];

			else
				return "";
		}

		/**
		 * Return the column class
		 *
		 * @param column index of column
		 * @return column class
		 */
		public Class getColumnClass(int column)
		{
			// Every column is held as text, including quantities and amounts.
			if(column == productCodeColumn)
				return String.class;

			else if(column == productDescriptionColumn)
				return String.class;

			else if(column == casesColumn)
				return String.class;

			else if(column == bottlesColumn)
				return String.class;

			else if(column == lotNoColumn)
				return String.class;

			else if(column == casePriceColumn)
				return String.class;

			else if(column == productChargeColumn)
				return String.class;

			else if(column == complaintReasonColumn)
				return String.class;

			else if(column == additionalInformationColumn)
				return String.class;

			else
				return Object.class;
		}

		/**
		 * Determine if the cell is editable
		 *
		 * @param row index of row
		 * @param column index of column
		 * @return isCellEditable boolean value of edit mode
		 */
		public boolean isCellEditable(int row, int column)
		{
			// Product code comes from the chosen product, and product charge is derived from
			// quantities and price, so neither can be typed into.
			if(column == productCodeColumn ||
			   column ==productChargeColumn)
				return false;

			else
				return true;
		}

		/**
		 * Get the row value at a specified position of the vector
		 *
		 * @param aRow row index
		 * @param aColumn column index
		 * @return value the new row value at the index parameters
		 */
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector row = (Vector)rows.elementAt(aRow);

			return row.elementAt(aColumn);
		}

		/**
		 * Get the key value at a specified position of the vector
		 *
		 * @param aRow row index
		 * @param aColumn column index
		 * @return value the new row value at the index parameters
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector key = (Vector)keys.elementAt(aRow);

			return key.elementAt(aColumn);
		}

		/**
		 * Set the value at a specified position of the vector
		 *
		 * @param value the new value to be inserted
		 * @param row row index
		 * @param column column index
		 */
		public void setValueAt(Object value, int row, int column)
		{
			// add row to modified records
			if((modifiedRows.indexOf(new Integer(row))) < 0)
				modifiedRows.addElement(new Integer(row));

			if(column == casesColumn ||
			   column == bottlesColumn)
			{
				LightNumberField num = new LightNumberField();

				try
				{
					// Quantities are parsed and stored back as the field's formatted text. The
					// model holds display strings, not numbers, and every later calculation parses
					// them again.
					num.setNumber((String)value);

					value = num.getText();
				}

				// on error
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
					                              "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			if(column == casePriceColumn)
			{
				LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(chargeFormat);

				try
				{
					// The case price is normalised to the charge format with its currency symbol,
					// the same text form used by loadRecordSet and showProduct.
					amnt.setAmount((String)value);

					value = amnt.getText();
				}

				// on error
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
					                              "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector dataRow = (Vector)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

			// if the cases, bottles or case price have been changed
			if(column == casesColumn ||
			   column == bottlesColumn ||
			   column == casePriceColumn)
			{
				// amount fields
				LightNumberField cases = new LightNumberField();
				LightNumberField bottles = new LightNumberField();
				LightAmountField casePrice = new LightAmountField();
				casePrice.setAmountFormat(chargeFormat);
				LightAmountField productCharge = new LightAmountField();
				productCharge.setAmountFormat(chargeFormat);

				// get complaint item information
				try
				{
					cases.setNumber((String)getValueAt(row, casesColumn));
				}

				catch(Exception e)
				{
				}

				try
				{
					bottles.setNumber((String)getValueAt(row, bottlesColumn));
				}

				catch(Exception e)
				{
				}

				try
				{
					casePrice.setAmount((String)getValueAt(row, casePriceColumn));
				}

				catch(Exception e)
				{
				}

				int bottlesPerCase = ((Integer)getKeyValueAt(row, 2)).intValue();

				// calculate the total cases
				float totalCases = (float)cases.getNumber() + (float)bottles.getNumber() / (float)bottlesPerCase;

				// calculate the product charge
				try
				{
					productCharge.setAmount(casePrice.getAmount() * totalCases);
				}

				catch(Exception e)
				{
				}

				// Writing the charge goes back through setValueAt. Because the product charge
				// column is not in the recalculation list, this does not recurse further. It does,
				// however, mark the row as modified again.
				setValueAt(productCharge.getText(), row, productChargeColumn);

				// calculate totals
				calculateTotals();
			}
		}

		/**
		 * Recalulate totals
		 */
		public void calculateTotals()
		{
			int totalCases = 0;
			int totalBottles = 0;
			float totalCharge = 0;

			// amount fields
			LightNumberField cases = new LightNumberField();
			LightNumberField bottles = new LightNumberField();
			LightAmountField productCharge = new LightAmountField();
			productCharge.setAmountFormat(chargeFormat);

			// total cases, bottles and charge
			for(int row = 0; row < this.getRowCount(); ++row)
			{
				// get complaint item information
				try
				{
					cases.setNumber((String)getValueAt(row, casesColumn));
				}

				catch(Exception e)
				{
					cases = new LightNumberField();
				}

				try
				{
					bottles.setNumber((String)getValueAt(row, bottlesColumn));
				}

				catch(Exception e)
				{
					bottles = new LightNumberField();
				}

				try
				{
					productCharge.setAmount((String)getValueAt(row, productChargeColumn));
				}

				catch(Exception e)
				{
				}

				totalCases += cases.getNumber();
				totalBottles += bottles.getNumber();
				totalCharge += (float)productCharge.getAmount();
			}

			// set the total cases, bottles and charge
			setTotalCases(totalCases);
			setTotalBottles(totalBottles);
			setTotalCharge(totalCharge);
		}

		/**
		 * Set the value at a specified position of the key vector
		 *
		 * @param value the new value to be inserted
		 * @param row row index
		 * @param column column index
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector keyRow = (Vector)keys.elementAt(row);

			keyRow.setElementAt(value, column);
		}

		/**
		 * Get the boolen modification status of the complaint items model
		 *
		 * @return true if modifications have been made, false otherwise
		 */
		public boolean modified()
		{
			if(modifiedRows.isEmpty())
				return false;

			else
				return true;
		}
	}

	/**
	 * Auto complete combo box
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor
	{
		private TextFieldList list;
		private JComboBox cb;

		/**
		 * Auto complete combo box
		 */
		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox)
		{
			list = lst;
			cb = chkbox;

			list.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
				}
			});
		}

		/**
		 * Get editor component
		 *
		 * @return AutoCompleteField
		 */
		public Component getEditorComponent()
		{
			return list.getAutoCompleteField();
		}

		/**
		 * Add action listener on editor component
		 *
		 * @param l action listener
		 */
		public void addActionListener(ActionListener l)
		{
			list.getAutoCompleteField().addActionListener(l);
		}

		/**
		 * Add key listener on editor component
		 *
		 * @param l key listener
		 */
		public void addKeyListener(KeyListener l)
		{
			list.getAutoCompleteField().addKeyListener(l);
		}

		/**
		 * Remove action listener
		 * doesn't need to do anything here; anyone adding themselves actionListener
		 * already directly affects the AutoCompleteField object, which is used as
		 * the editor component
		 *
		 * @param l action listener
		 */
		public void removeActionListener(ActionListener l)
		{
		}

		/**
		 * Highlight text in text field, not used
		 */
		public void selectAll()
		{
		}

		/**
		 * Set the selected combo box item as text displayed in text field
		 *
		 * @param item
		 */

		public void setItem(Object item)
		{
			list.getAutoCompleteField().setText((String)item);
		}

		public Object getItem()
		{
			return list.getAutoCompleteField().getText();
		}

		/**
		 * Get text field font
		 *
		 * @return list.getAutoCompleteField().getFont() text field's font
		 */
		public Font getFont()
		{
			return list.getAutoCompleteField().getFont();
		}

		/**
		 * Set text field font
		 *
		 * @param f text field's font
		 */
		public void setFont(Font f)
		{
			list.getAutoCompleteField().setFont(f);
		}
	}

	/**
	 * Initialise complaint items panel
	 */
	public void init()
	{
		try
		{
			getComplaintReasons();
		}

		// on error
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
			                              "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Clear from parent
	 *
	 */
	public void clear()
	{
		// Resetting the ID means a following save or find without an ID works on complaint 0.
		complaintID = 0;

		complaintItemModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Find and display the complaint items for a specified complaint ID
	 *
	 * @param complaintID - ID of complaint being displayed
	 */
	public void find(long complaintID)
	{
		// set the complaint ID
		this.complaintID = complaintID;

		// find
		find();
	}

	/**
	 * Find and display the complaint items
	 */
	private void find()
	{
		// execute query
		try
		{
			complaintItemModel.executeQuery();
		}

		// on error
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
			                              "Error", JOptionPane.ERROR_MESSAGE);
		}

		// resize and set the cell editors
		setColumnSizes();
		setColumnCells();

		// With no rows, the paging controls are hidden. The back button starts disabled because
		// executeQuery always loads the first page.
		if(complaintItemModel.getRowCount() < 1)
		{
			complaintItemModel.clear();
			complaintItemModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}

		else
		{
			// if data exists, set first row selected
			complaintItemTable.addRowSelectionInterval(0, 0);
			complaintItemTable.requestFocus();

			// set the navigation buttons
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);

			if(!complaintItemModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
	}

	/**
	 * Add item to complaint model
	 */
	public void add()
	{
		// stop any editing if in progress
		if(complaintItemTable.isEditing())
			complaintItemTable.getCellEditor().stopCellEditing();

		// close dialog if open
		if(chooseProduct != null)
			chooseProduct.close();

		// Any earlier product chooser is closed first so only one is open. It later calls
		// showProduct with the chosen IDs.
		chooseProduct = new ChooseProduct(this, parentFrame, 6,
		                                  0L, 0, 0L);
	}

	/**
	 * Show specified complaint items
	 *
	 * @param productIDs - vector of product IDs to insert
	 * @throws Exception on error
	 */
	public void showProduct(Vector<Long> productIDs)
	throws Exception
	{
		// complaint date field
		LightDateField complaintDate = new LightDateField();
		complaintDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		String complaintDt = getComplaintDate();
		// Prices are looked up as of the complaint date, falling back to today when the parent has
		// no date.
		if(complaintDt != null && !complaintDt.equals(""))
			complaintDate.setDate(complaintDt);
		else
			complaintDate.setDate(Params.getCurrentDate());

		// case price field
		LightAmountField casePrice = new LightAmountField();
		casePrice.setAmountFormat(chargeFormat);

		// for every product selected
		for(int i = 0; i < productIDs.size(); ++i)
		{
			long productID = (productIDs.elementAt(i)).longValue();

			// initialise product information
			String productCode = null;
			String description = null;
			int bottlesPerCase = 0;

			// product details
			String query =
			" select ProductCode," +
			"        Description," +
			"        BottlesPerCase" +
			" from   tblProduct" +
			" where  ID = " + productID;

			// execute statement
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// result set
				if(resultSet.next())
				{
					productCode = resultSet.getString(1);
					description = resultSet.getString(2);
					bottlesPerCase = resultSet.getInt(3);

					// trim strings to remove white space
					if(productCode != null)
						productCode = productCode.trim();

					if(description != null)
						description = description.trim();
				}

				// free the resources
				resultSet.close();
			}

			// on error
			catch(SQLException ex)
			{
				throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				                    "] Database error code:" +
				                    ex.getErrorCode()));
			}

			// get the price list price at the point of the complaint date
			query =
			" select tblPriceListProduct.CasePrice" +
			" from   tblPriceListProduct," +
			"        tblPriceList," +
			"        tblCustomer" +
			" where  tblPriceListProduct.PriceListID = tblPriceList.ID and" +
			"    tblCustomer.PriceListID = tblPriceList.ID and" +
			"    tblCustomer.ID = " + getCustomerID() + " and" +
			"    tblPriceListProduct.ProductID = " + productID + " and" +
			"    tblPriceListProduct.StartDate <= " + complaintDate.getDBQueryDate() + " and" +
			"    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " +
			complaintDate.getDBQueryDate() + ")" +
			" order by tblPriceListProduct.StartDate desc";

			// execute statement
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// result set
				if(resultSet.next())
					casePrice.setAmount(resultSet.getFloat(1));

				// free the resources
				resultSet.close();
			}

			// on error
			catch(SQLException ex)
			{
				throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				                    "] Database error code:" +
				                    ex.getErrorCode()));
			}

			// set the row to display
			int rowId = 0;
			// New items go just below the selected row, or at the top when nothing is selected.
			if(complaintItemTable.getSelectedRowCount() > 0)
			{
				rowId = complaintItemTable.getSelectedRow();
				++rowId;
			}

			// add to model
			complaintItemModel.addRow(rowId);

			// product ID
			complaintItemModel.setKeyValueAt(new Long(productID), rowId, 1);

			// get the bottles per case
			complaintItemModel.setKeyValueAt(new Integer(bottlesPerCase), rowId, 2);

			// set the model values
			complaintItemModel.setValueAt(productCode, rowId, productCodeColumn);
			complaintItemModel.setValueAt(description, rowId, productDescriptionColumn);
			// Setting the case price through the model fills in the product charge and the parent
			// totals at once.
			complaintItemModel.setValueAt(casePrice.getText(), rowId, casePriceColumn);

			// table set column sizes and cells
			setColumnSizes();
			setColumnCells();

			// select the new row
			complaintItemTable.addRowSelectionInterval(rowId, rowId);

			// scroll to the selected row
			scrollRowToVisible(rowId);
		}
	}

	/**
	 * Save specified complaint items
	 *
	 * @param complaintID - ID of complaint
	 * @throws Exception on error
	 */
	public void save(long complaintID)
	throws Exception
	{
		// The ID is set before saving so that new items are filed under a complaint just created
		// by the parent.
		this.complaintID = complaintID;

		save();
	}

	/**
	 * Save specified complaint items
	 *
	 * @throws Exception on error
	 */
	private void save()
	throws Exception
	{
		// stop any editing if in progress
		if(complaintItemTable.isEditing())
			complaintItemTable.getCellEditor().stopCellEditing();

		try
		{
			complaintItemModel.save();
		}

		catch(Exception e)
		{
			throw(e);
		}

		// table resize and resuet the cell editors
		setColumnSizes();
		// Column setup is reapplied because save can run after changes that rebuild the columns.
		setColumnCells();
	}

	/**
	 * Delete selectedc ompleint items
	 *
	 * @throws Exception on error
	 */
	public void delete()
	throws Exception
	{
		// stop any editing if in progress
		if(complaintItemTable.isEditing())
			complaintItemTable.getCellEditor().stopCellEditing();

		// ask user confirm to delete
		int option = JOptionPane.showConfirmDialog(parentFrame,
		                                           "Delete the selected record(s)",
		                                           "Delete",
		                                           JOptionPane.YES_NO_OPTION,
		                                           JOptionPane.QUESTION_MESSAGE);

		// if yes
		if(option != JOptionPane.YES_OPTION)
			return;

		// get the selected row
		int rowId = 0;
		if(complaintItemTable.getSelectedRowCount() > 0)
			rowId = complaintItemTable.getSelectedRow();

		else
			throw new Exception("No Row Selected");

		// select rows by index and get the selected row, start at end of max index
		// and work down to overcome bounds exception when row deleted
		int[] selectRows = complaintItemTable.getSelectedRows();

		// Rows are deleted from the highest index down, so the lower indexes still to be deleted
		// do not shift.
		for(int i = complaintItemTable.getSelectedRowCount() - 1; i >= 0; --i)
		{
			rowId = selectRows[i];

			try
			{
				complaintItemModel.deleteRow(rowId);
			}

			catch(Exception e)
			{
				throw(e);
			}

			// an entry in the table exists so continue, bounds exception if 0 length
			if(complaintItemModel.getRowCount() > 0)
			{
				// clear the current selection
				complaintItemTable.clearSelection();

				// set the correct row
				if(rowId == 0)
					complaintItemTable.addRowSelectionInterval(0, 0);

				else
					complaintItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
			}
		}

		// commit the deletions
		try
		{
			// The deletes go through Params.db_statement, and the commit is made here on
			// Params.db. If the commit fails, a rollback is tried and the error is only shown, not
			// thrown.
			Params.db.commit();
		}

		// on error
		catch(Exception ce)
		{
			try
			{
				Params.db.rollback();
			}

			catch(SQLException e)
			{
				;
			}

			JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" +
			                              ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Check if the complaint items have been modified
	 *
	 * @return attached complaint is modified
	 */
	public boolean modified()
	{
		return complaintItemModel.modified();
	}

	/**
	 * Get the number of items associated with the current complaint
	 *
	 * @return number of items in the item model
	 */
	public int getNumberOfItems()
	{
		return complaintItemModel.getRowCount();
	}
}
