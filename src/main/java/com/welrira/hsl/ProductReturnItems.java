package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

class ProductReturnItems extends JPanel
{
	private Object parent; 
	private JFrame parentFrame;
	private long productReturnID;
	private long customerID;
	private boolean addDutyToOrder = false;

	private ProductReturnItemModel productReturnItemModel;
	private JTable productReturnItemTable;
	private JScrollPane productReturnItemTableScrollPane;
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel;
	private int sortColumn = 0;
	private String sortDirection = "asc";
	private ChooseProduct chooseProduct;
	private boolean refresh = false;
	private int selectedRow;
	private KeyEvent lastKeyEvent;

	private static final int productCodeColumn = 0;
	private static final int productDescriptionColumn = 1;
	private static final int dutyPaidColumn = 2;
	private static final int casesToReturnColumn = 3;
	private static final int bottlesToReturnColumn = 4;
	private static final int casePriceColumn = 5;
	private static final int caseDutyColumn = 6;
	private static final int casesReturnedColumn = 7;
	private static final int bottlesReturnedColumn = 8;
	private static final int rotationNoColumn = 9;
	private static final int totalPriceColumn = 10;
	private static final int totalDutyColumn = 11;
	private static final int totalNetOfDutyColumn = 12;
	private static final int returnReasonColumn = 13;
	private static final int additionalInformationColumn = 14;

	private AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-',
		true, "", true, false);

        private Vector<Integer> returnReasonIDs = new Vector<Integer>();
        private Vector<String> returnReasonNames = new Vector<String>();

	ProductReturnItems(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		productReturnItemModel = new ProductReturnItemModel();
		productReturnItemTable = new JTable(productReturnItemModel);
		productReturnItemTableScrollPane = new JScrollPane(productReturnItemTable);

		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout());

		add(productReturnItemTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
	}

	private void resultsTable()
	{
		productReturnItemTable.setPreferredScrollableViewportSize(new Dimension(1090, 100));

		setColumnSizes();
		setColumnCells();

		productReturnItemTable.setShowHorizontalLines(false);
		productReturnItemTable.setRowHeight(productReturnItemTable.getRowHeight() * 2);

		JTableHeader th = productReturnItemTable.getTableHeader(); 
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = productReturnItemTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = productReturnItemTable.convertColumnIndexToModel(viewColumn);

				if(e.getClickCount() == 1 && column != -1)
				{
					try
					{
						if(modified())
						{
							int option = JOptionPane.showConfirmDialog(parentFrame,
								"Do you want to save the changes made",
								"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

							// Choosing no re-sorts, and the reload throws away
							// unsaved edits. Cancel leaves the table as it is.
							if(option == JOptionPane.YES_OPTION)
							{
								actionSave();
							}
							else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							{
								return;
							}
						}

						// A second click on the same column flips the sort order. A click on a new
						// column sorts it ascending.
						if(column == sortColumn)
						{
							if(sortDirection.equals("asc"))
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

						find();
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		//Listen for when the selection changes
		productReturnItemTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();	
			}
		});
	}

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

		navigateLabel = new JLabel();
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					productReturnItemModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					// Fails when the new page is empty, and the error is shown to the user.
					productReturnItemTable.addRowSelectionInterval(0, 0);
					productReturnItemTable.requestFocus();

					if(productReturnItemModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if(productReturnItemModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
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
					productReturnItemModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					productReturnItemTable.addRowSelectionInterval(0, 0);
					productReturnItemTable.requestFocus();

					if(productReturnItemModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if(productReturnItemModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch(Exception e)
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

	private void setColumnSizes()
	{
		TableColumn column = null;

		column = productReturnItemTable.getColumnModel().getColumn(productCodeColumn);             
		column.setPreferredWidth(70);
		column = productReturnItemTable.getColumnModel().getColumn(productDescriptionColumn);
		column.setPreferredWidth(120);
		column = productReturnItemTable.getColumnModel().getColumn(dutyPaidColumn);
		column.setPreferredWidth(50);
		column = productReturnItemTable.getColumnModel().getColumn(casesToReturnColumn);
		column.setPreferredWidth(70);
		column = productReturnItemTable.getColumnModel().getColumn(bottlesToReturnColumn);
		column.setPreferredWidth(70);
		column = productReturnItemTable.getColumnModel().getColumn(casePriceColumn);
		column.setPreferredWidth(80);
		column = productReturnItemTable.getColumnModel().getColumn(caseDutyColumn);
		column.setPreferredWidth(80);
		column = productReturnItemTable.getColumnModel().getColumn(casesReturnedColumn);
		column.setPreferredWidth(70);
		column = productReturnItemTable.getColumnModel().getColumn(bottlesReturnedColumn);
		column.setPreferredWidth(70);
		column = productReturnItemTable.getColumnModel().getColumn(rotationNoColumn);
		column.setPreferredWidth(80);
		column = productReturnItemTable.getColumnModel().getColumn(totalPriceColumn);
		column.setPreferredWidth(80);
		column = productReturnItemTable.getColumnModel().getColumn(totalDutyColumn);
		column.setPreferredWidth(80);
		column = productReturnItemTable.getColumnModel().getColumn(totalNetOfDutyColumn);
		column.setPreferredWidth(80);
		column = productReturnItemTable.getColumnModel().getColumn(returnReasonColumn);
		column.setPreferredWidth(120);
		column = productReturnItemTable.getColumnModel().getColumn(additionalInformationColumn);
		column.setPreferredWidth(150);

		JTableHeader header = productReturnItemTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	private void setColumnCells()
	{
		//Set up currency symbol for this company
		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
		}
		catch(Exception e) {}

		TableCellRenderer headerRenderer = productReturnItemTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
                        //Text tool tip
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Return Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
        	productReturnItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Product description");
        	productReturnItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);
		MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(parentFrame, "Product description", false, false);
		productReturnItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellEditor(multiLineEditor);

		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Duty paid");
        	productReturnItemTable.getColumnModel().getColumn(dutyPaidColumn).setCellRenderer(checkBoxRenderer);
		JCheckBox dutyPaid = new JCheckBox();
		dutyPaid.setHorizontalAlignment(SwingConstants.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(dutyPaid);
		checkBoxEditor.setClickCountToStart(1);
		checkBoxEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				// Tab moves editing to the next column in the fixed order used by all the key
				// listeners in this method. Shift+Tab moves back. After additional information it
				// wraps round to duty paid.
				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(productReturnItemTable.getSelectedRow(), additionalInformationColumn);
						}
						else
						{
							editCell(productReturnItemTable.getSelectedRow(), casesToReturnColumn);
						}

						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnItemTable.getColumnModel().getColumn(dutyPaidColumn).setCellEditor(checkBoxEditor);
			
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of cases to return");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        	productReturnItemTable.getColumnModel().getColumn(casesToReturnColumn).setCellRenderer(renderer);
		NumberField numCasesToReturn = new NumberField();
		CellEditor editor = new CellEditor(numCasesToReturn);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(productReturnItemTable.getSelectedRow(), dutyPaidColumn);
						}
						else
						{
							editCell(productReturnItemTable.getSelectedRow(), bottlesToReturnColumn);
						}

						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnItemTable.getColumnModel().getColumn(casesToReturnColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of bottles to return");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        	productReturnItemTable.getColumnModel().getColumn(bottlesToReturnColumn).setCellRenderer(renderer);
		NumberField numBottlesToReturn = new NumberField();
		editor = new CellEditor(numBottlesToReturn);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(productReturnItemTable.getSelectedRow(), casesToReturnColumn);
						}
						else
						{
							editCell(productReturnItemTable.getSelectedRow(), casePriceColumn);
						}

						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnItemTable.getColumnModel().getColumn(bottlesToReturnColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Case price");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        	productReturnItemTable.getColumnModel().getColumn(casePriceColumn).setCellRenderer(renderer);
		AmountField casePrice = new AmountField();
		casePrice.setAmountFormat(amountFormat);
		editor = new CellEditor(casePrice);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(productReturnItemTable.getSelectedRow(), bottlesToReturnColumn);
						}
						else
						{
							editCell(productReturnItemTable.getSelectedRow(), caseDutyColumn);
						}

						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnItemTable.getColumnModel().getColumn(casePriceColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Case duty");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        	productReturnItemTable.getColumnModel().getColumn(caseDutyColumn).setCellRenderer(renderer);
		AmountField caseDuty = new AmountField();
		caseDuty.setAmountFormat(amountFormat);
		editor = new CellEditor(caseDuty);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(productReturnItemTable.getSelectedRow(), casePriceColumn);
						}
						else
						{
							editCell(productReturnItemTable.getSelectedRow(), casesReturnedColumn);
						}

						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnItemTable.getColumnModel().getColumn(caseDutyColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of cases returned");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        	productReturnItemTable.getColumnModel().getColumn(casesReturnedColumn).setCellRenderer(renderer);
		NumberField numCasesReturned = new NumberField();
		editor = new CellEditor(numCasesReturned);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(productReturnItemTable.getSelectedRow(), caseDutyColumn);
						}
						else
						{
							editCell(productReturnItemTable.getSelectedRow(), bottlesReturnedColumn);
						}

						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnItemTable.getColumnModel().getColumn(casesReturnedColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of bottles returned");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        	productReturnItemTable.getColumnModel().getColumn(bottlesReturnedColumn).setCellRenderer(renderer);
		NumberField numBottlesReturned = new NumberField();
		editor = new CellEditor(numBottlesReturned);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(productReturnItemTable.getSelectedRow(), casesReturnedColumn);
						}
						else
						{
							editCell(productReturnItemTable.getSelectedRow(), rotationNoColumn);
						}

						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnItemTable.getColumnModel().getColumn(bottlesReturnedColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Rotation no");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
        	productReturnItemTable.getColumnModel().getColumn(rotationNoColumn).setCellRenderer(renderer);
		TextField rotationNo = new TextField();
		editor = new CellEditor(rotationNo);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;

				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(productReturnItemTable.getSelectedRow(), bottlesReturnedColumn);
						}
						else
						{
							editCell(productReturnItemTable.getSelectedRow(), returnReasonColumn);
						}

						lastKeyEvent = null;
					}
				}
			}
		});
		productReturnItemTable.getColumnModel().getColumn(rotationNoColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total price");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        	productReturnItemTable.getColumnModel().getColumn(totalPriceColumn).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total duty");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        	productReturnItemTable.getColumnModel().getColumn(totalDutyColumn).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total net of duty");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        	productReturnItemTable.getColumnModel().getColumn(totalNetOfDutyColumn).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Return reason");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
        	productReturnItemTable.getColumnModel().getColumn(returnReasonColumn).setCellRenderer(renderer);
		TextFieldList returnReasonList = new TextFieldList(returnReasonNames);
		JComboBox returnReasonComboBox = new JComboBox(returnReasonNames);
		AutoCompleteComboBoxEditor returnReasonAutoCompleteEditor = new AutoCompleteComboBoxEditor(returnReasonList, returnReasonComboBox);
		returnReasonComboBox.setEditor(returnReasonAutoCompleteEditor);
		returnReasonComboBox.setEditable(true);
		ComboBoxCellEditor returnReasonCellEditor = new ComboBoxCellEditor(returnReasonComboBox);
		returnReasonAutoCompleteEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
                                lastKeyEvent = ke;
                                
				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
                                        {
						ke.consume();
                                                
                                                if(lastKeyEvent.isShiftDown())
                                                {
                                                        editCell(productReturnItemTable.getSelectedRow(), rotationNoColumn);
                                                }
                                                else
                                                {
                                                        editCell(productReturnItemTable.getSelectedRow(), additionalInformationColumn);
                                                }
                                                        
                                        	lastKeyEvent = null;
					}
				}
			}
		});
        	productReturnItemTable.getColumnModel().getColumn(returnReasonColumn).setCellEditor(returnReasonCellEditor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Additional information");
		productReturnItemTable.getColumnModel().getColumn(additionalInformationColumn).setCellRenderer(multiLineRenderer);
		multiLineEditor = new MultiLineCellEditor(parentFrame, "Additional Information", true, true);
		multiLineEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
                                lastKeyEvent = ke;
                                
				if(ke != null)
				{
					if(ke.getKeyChar() == '\t')
                                        {
						ke.consume();
                                                
                                                if(lastKeyEvent.isShiftDown())
                                                {
                                                        editCell(productReturnItemTable.getSelectedRow(), returnReasonColumn);
                                                }
                                                else
                                                {
                                                        editCell(productReturnItemTable.getSelectedRow(), dutyPaidColumn);
                                                }
                                                        
                                        	lastKeyEvent = null;
					}
				}
			}
		});
		productReturnItemTable.getColumnModel().getColumn(additionalInformationColumn).setCellEditor(multiLineEditor);
	}

	/**
		Scroll the viewport to show the required row
		@param row row to display
	*/
	private void scrollRowToVisible(int row)
	{
        	JViewport viewport = productReturnItemTableScrollPane.getViewport();
        	Rectangle rect = productReturnItemTable.getCellRect(row, 0, true);
        	viewport.setViewPosition(rect.getLocation());

		//Refresh the frame
		Params.frame.repaint();
	}                     

	/**
		Start editing a cell
		@param row row to edit
		@param column colummn to edit
	*/
	private void editCell(final int row, final int column)
	{
		//Select the row and start editing once pending events are processed
		EventQueue.invokeLater(new Runnable()
		{
			// Runs later on the event queue so the key event that started the move is finished
			// before the next editor opens.
			public void run()
			{
				productReturnItemTable.clearSelection();
				productReturnItemTable.addRowSelectionInterval(row, row);
				productReturnItemTable.editCellAt(row, column);
				productReturnItemTable.requestFocus();

				// The additional information editor is not a DefaultCellEditor, so it needs its
				// own cast to reach its component.
				if(column == additionalInformationColumn)
				{
					((MultiLineCellEditor)productReturnItemTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
				else
				{
					((DefaultCellEditor)productReturnItemTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		});
	}

        private String getReturnReasonName(int returnReasonID)
        {
                String returnReasonName = null;
                // Returns null when the ID is not in the list.
                int i = returnReasonIDs.indexOf(new Integer(returnReasonID));
		
                if(i>=0)
                {
                        returnReasonName = returnReasonNames.elementAt(i);  
                }
                
		return returnReasonName;      
        }

        /**
         * A name not in the list gives 0.
         */
        private int getReturnReasonID(String returnReasonName)
        {
                Integer returnReasonID = 0;
                int i = returnReasonNames.indexOf(returnReasonName);
                
		if(i>=0)
		{
                        returnReasonID = returnReasonIDs.elementAt(i);
		}

		return returnReasonID;
        }

        private void getReturnReasons() throws Exception
	{
		//Empty return reason list
		returnReasonIDs.removeAllElements();
		returnReasonNames.removeAllElements();

                //Add empty default return reason to return reason list
		returnReasonIDs.addElement(new Integer(0));
		returnReasonNames.addElement("");

		String query =
			" select ID," +
			"	Name" +
			" from" +
			"	tblReturnReason" +
			" order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				int returnReasonID = resultSet.getInt(1);
				String returnReasonName = resultSet.getString(2);

				if(returnReasonName != null) returnReasonName = returnReasonName.trim();
				
				returnReasonIDs.addElement(new Integer(returnReasonID));
				returnReasonNames.addElement(returnReasonName);
			}

			resultSet.close();
		}	  
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"	+ ex.getErrorCode());
		}
        }

	/**
		Ask parent to save the data
		@throws Exception if save fails
	*/
	private void actionSave() throws Exception
	{
		try
		{
			Class parameterTypes[] = {};
			Object arguments[] = {};
			Method actionSaveMethod = parent.getClass().getMethod("actionSave",	parameterTypes);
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
		catch(InvocationTargetException e)
		{
			// The exception thrown inside the parent method is passed on as it is. A cause that is
			// an Error would fail the cast.
			throw((Exception)e.getCause());
		}
	}

	/**
		Get placed date
		@return String placed date
		@throws Exception if not found
	*/
	private String getPlacedDate() throws Exception
	{
		String placedDate = "";

		try
		{
			Class parameterTypes[] = {};
			Object arguments[] = {};
			Method getPlacedDateMethod = parent.getClass().getMethod("getPlacedDate", parameterTypes);
			placedDate	= (String)getPlacedDateMethod.invoke(parent, arguments);

			return placedDate;
		}
		catch(NoSuchMethodException e)
		{
			throw(e);
		}
		catch(IllegalAccessException e)
		{
			throw(e);
		}
		catch(InvocationTargetException e)
		{
			throw(e);
		}
	}

	/**
		Get currency ID
		@return Currency ID
		@throws Exception if currency ID cannot be found
	*/
	private int getCurrencyID() throws Exception
	{
		try
		{
			Class parameterTypes[] = {};
			Object arguments[] = {};

			Method getCurrencyIDMethod = parent.getClass().getMethod("getCurrencyID", parameterTypes);

			return ((Integer)getCurrencyIDMethod.invoke(parent, arguments)).intValue();
		}
		catch(NoSuchMethodException e)
		{
			throw(e);
		}
		catch(IllegalAccessException e)
		{
			throw(e);
		}
		catch(InvocationTargetException e)
		{
			throw((Exception)e.getCause());
		}
	}

	/**
		Method to get a currency code
		@return Currency code
		@throws Exception if currency code cannot be found
	*/
	private String getCurrencyCode() throws Exception
	{
		try
		{
			Class parameterTypes[] = {};
			Object arguments[] = {};

			Method getCurrencyCodeMethod = parent.getClass().getMethod("getCurrencyCode", parameterTypes);

			return (String)getCurrencyCodeMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw(e);
		}
		catch(IllegalAccessException e)
		{
			throw(e);
		}
		catch(InvocationTargetException e)
		{
			throw((Exception)e.getCause());
		}
	}

	/**
		Method to get a currency symbol
		@return Currency symbol
		@throws Exception if currency symbol cannot be found
	*/
	private String getCurrencySymbol() throws Exception
	{
		try
		{
			Class parameterTypes[] = {};
			Object arguments[] = {};

			Method getCurrencySymbolMethod = parent.getClass().getMethod("getCurrencySymbol", parameterTypes);

			return (String)getCurrencySymbolMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw(e);
		}
		catch(IllegalAccessException e)
		{
			throw(e);
		}
		catch(InvocationTargetException e)
		{
			throw((Exception)e.getCause());
		}
	}

	/**
		Method to get the warehouse ID
		@return warehouse ID
		@throws Exception if warehouse ID cannot be found
	*/
	private long getWarehouseID() throws Exception
	{
		long warehouseID = 0;

		try
		{
			Class parameterTypes[] = {};
			Object arguments[] = {};

			Method getWarehouseIDMethod = parent.getClass().getMethod("getWarehouseID",
				parameterTypes);

			// A null return from the parent gives warehouse ID 0.
			Long retVal = (Long)getWarehouseIDMethod.invoke(parent, arguments);

			if(retVal != null)
			{
				warehouseID = retVal.longValue();
			}
		}
		catch(NoSuchMethodException e)
		{
			throw(e);
		}
		catch(IllegalAccessException e)
		{
			throw(e);
		}
		catch(InvocationTargetException e)
		{
			throw(e);
		}

		return warehouseID;
	}

	/**
		Method to get the case price of a product from the applicable price list
		@param productID ID of the product
		@return case price of the product
		@throws Exception if case price cannot be determined
	*/
	private float getCasePrice(long productID) throws Exception
	{
		float casePrice = 0;
		int brandID = 0;
		int productCategoryID = 0;
		String variety = null;
		float volumeOfLiquid = 0;
		float alcoholByVolume = 0;

		LightDateField effectiveDate = new LightDateField();
		effectiveDate.setDisplayFormat(
			Params.dateFormat,	Params.dateDelimiter, Params.dateDBFormat);

		//Get date placed from parent if there is one
		try
		{
			// The placed date, when the parent provides one, sets which prices and discounts
			// apply. An empty date, a missing method or a failure falls back to the current date.
			if((getPlacedDate() != null) && !getPlacedDate().equals(""))
			{
				effectiveDate.setDate(getPlacedDate());
			}
			else
			{
				//Get default current date
				effectiveDate.setDate(Params.getCurrentDate());
			}
		}
		catch(Exception ex)
		{
			//Get default current date
			effectiveDate.setDate(Params.getCurrentDate());
		}

		//Try to find the effective price for this product
		String query =
			" select tblPriceListProduct.CasePrice" +
			" from	 tblPriceListProduct," +
			"        tblPriceList," +
			"        tblCustomer" +
			" where	 tblPriceListProduct.PriceListID = tblPriceList.ID" +
			" and    tblCustomer.PriceListID = tblPriceList.ID" +
			" and    tblCustomer.ID = " + customerID +
			" and	 tblPriceListProduct.ProductID = " + productID +
			" and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
			" and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " +
			effectiveDate.getDBQueryDate() + ")";

		// The currency filter is added only when the parent reports a currency ID above 0.
		if(getCurrencyID() > 0)
		{
			query = query +
			" and    tblPriceList.CurrencyID = " + getCurrencyID();
		}

		// Newest start date first, so the first row read is the most recently started price in
		// force.
		query = query +
			" order by tblPriceListProduct.StartDate desc";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if(resultSet.next())
			{
				casePrice = resultSet.getFloat(1);
			}

			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +	ex.getErrorCode());
		}

		//If not found use default price list for the selected currency
		if(casePrice == 0)
		{
			query =
				" select tblPriceListProduct.CasePrice" +
				" from   tblPriceListProduct," +
				"        tblPriceList," +
				"        tblParameters" +
				" where	 tblPriceListProduct.PriceListID = tblPriceList.ID" +
				" and    tblParameters.DefaultPriceListID = tblPriceList.ID" +
				" and    tblParameters.ID = 1" +
				" and    tblPriceListProduct.ProductID = " + productID +
				" and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
				" and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " +
				effectiveDate.getDBQueryDate() + ")";

			if(getCurrencyID() > 0)
			{
				query = query +
				" and    tblPriceList.CurrencyID = " + getCurrencyID();
			}

			query = query +
				" order by tblPriceListProduct.StartDate desc";

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if(resultSet.next())
				{
					casePrice = resultSet.getFloat(1);
				}

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +	ex.getErrorCode());
			}
		}

		//No price so nothing to apply discount to
		if(casePrice == 0) return casePrice;

		//Get brand
		query =
			" select BrandID," +
			"        ProductCategoryID," +
			"        Variety," +
			"        VolumeOfLiquid," +
			"        AlcoholByVolume" +
			" from   tblProduct" +
			" where  ID = " + productID;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if(resultSet.next())
			{
				brandID = resultSet.getInt(1);
				productCategoryID = resultSet.getInt(2);
				variety = resultSet.getString(3);
				volumeOfLiquid = resultSet.getFloat(4);
				alcoholByVolume = resultSet.getFloat(5);

				// variety becomes a quoted SQL literal here, or null when empty, to suit the
				// discount query below.
				if(variety != null && !variety.equals(""))
				{
					variety = "'" + StringManager.SQLStringFormat(variety.trim()) + "'";
				}
				else
				{
					variety = null;
				}
			}

			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		//Check if there is a trade discount for this customer and product
		query =
			" select PriceReduction," +
			"        PercentageReduction" +
			" from   tblSalesDiscount" +
			" where  (CustomerID = " + customerID +
			" or     CustomerGroupID in" +
			" (select CustomerGroupID from tblCustomerGroups where CustomerID = " + customerID + "))" +
			" and	 BrandID = " + brandID;

			if(productCategoryID != 0)
			{
				query = query +	" and    (ProductCategoryID  = 0 or ProductCategoryID = " + productCategoryID + ")";
			}
			else
			{
				query = query +	" and    (ProductCategoryID  = 0)";
			}

			//An unset variety can be null or empty
			if(variety != null)
			{
				query = query +	" and    (Variety is null or Variety = '' or Variety = " + variety + ")";
			}
			else
			{
				query = query +	" and    (Variety is null or Variety = '')";
			}

			if(volumeOfLiquid != 0)
			{
				query = query +	" and    (VolumeOfLiquid = 0 or VolumeOfLiquid = " + volumeOfLiquid + ")";
			}

			if(alcoholByVolume != 0)
			{
				query = query +	" and    (AlcoholByVolume = 0 or AlcoholByVolume = " + alcoholByVolume + ")";
			}

			query = query +
			" and    FromDate <= " + effectiveDate.getDBQueryDate() +
			" and    ToDate >= " + effectiveDate.getDBQueryDate() +
			" order by ProductCategoryID desc,"	+
			" Variety desc,"+
			" VolumeOfLiquid desc," +
			" AlcoholByVolume desc," +
			" FromDate desc";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if(resultSet.next())
			{
				float priceReduction = resultSet.getFloat(1);
				float percentageReduction = resultSet.getFloat(2);

				//Apply trade discount to case price
				if(priceReduction > 0)
				{
					casePrice = casePrice - priceReduction;
				}
				else
				if(percentageReduction > 0)
				{
					casePrice = casePrice -	(float)Params.round((casePrice * percentageReduction / 100), 2);
				}
			}

			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		return casePrice;
	}

	/**
		Method to get the case duty of a product
		@param productID ID of the product
		@return case duty of the product
		@throws Exception if case duty cannot be determined
	*/
	private float getProductCaseDuty(long productID) throws Exception
	{
		float caseDuty = 0;

		//Check if product case duty should be added to this order
                boolean localCcy = false;
                
                // Duty is looked up only when the order currency matches the local currency for
                // Params.location: GBP for 0, EUR for 1. Any other location never gets duty.
                if(Params.location == 0)
                {
                	if(getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("GBP"))
                	{
                		localCcy = true;
                	}
                }
                else if(Params.location == 1)
                {
                	if(getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("EUR"))
                	{
                		localCcy = true;
                	}
                }
                        
                if(addDutyToOrder && localCcy)
		{
			String query =
				" select CaseDuty" +
				" from   tblProduct" +
				" where  ID = " + productID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if(resultSet.next())
				{
					caseDuty = resultSet.getFloat(1);
				}

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +	ex.getErrorCode());
			}
		}

		return caseDuty;
	}

	/**
		Set the customer ID for this return
		@param customerID customer ID
		@param addDutyToOrder do we add case duty to order
	*/
	public void setCustomer(long customerID, boolean addDutyToOrder)
	{
		this.customerID = customerID;
		this.addDutyToOrder = addDutyToOrder;
	}

	/**
		Initialize the panel
	*/
	public void init()
	{
		try
		{
			getReturnReasons();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
		Clear the panel
	*/
	public void clear()
	{
		this.productReturnID = 0;
		productReturnItemModel.clear();
		setColumnSizes();
		setColumnCells();

		//Setup navigation pane
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
		Show the return items
		@param productReturnID return ID
	*/
	public void find(long productReturnID)
	{
		this.productReturnID = productReturnID;
		find();
	}


	/**
		Show the return items
	*/
	private void find()
	{
		//Execute the query
		try
		{
			productReturnItemModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// An empty result leaves the navigation hidden.
		if(productReturnItemModel.getRowCount() < 1)
		{
			productReturnItemModel.clear();

			//Refresh data
			productReturnItemModel.clear();
			setColumnSizes();
			setColumnCells();

			//Setup navigation pane
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			//Setup first row
			productReturnItemTable.addRowSelectionInterval(0, 0);
			productReturnItemTable.requestFocus();

			//Setup navigation pane
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// Opens on the first page, so back is off. Forward is turned on only if more pages
			// remain.
			navigateBack.setEnabled(false);

			if(!productReturnItemModel.getEndOfRecords())
			{
				navigateForward.setEnabled(true);
			}
		}
	}

	/**
		Choose products and add them to the table
		(Opens the Choose Product display in select mode)
	*/
	public void add()
	{
		//Stop current editing cell first before adding
		if(productReturnItemTable.isEditing())
		{
			productReturnItemTable.getCellEditor().stopCellEditing();
		}

		if(chooseProduct != null)
		{
			chooseProduct.close();
		}

		chooseProduct = new ChooseProduct(this, parentFrame,
			6, 0L, 0, 0L);
	}

	/**
		Display the details of the products chosen from the Choose Product form
		@param productIDs IDs of the IDs chosen
		@throws Exception if error displaying the product details
	*/
	public void showProduct(Vector<Long> productIDs) throws Exception
	{
		//Set up currency symbol for this company
		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
		}
		catch(Exception e) {}

		for(int i=0;i<productIDs.size();i++)
		{
			long productID = productIDs.elementAt(i).longValue();
			String productCode = null;
			String description = null;
			int bottlesPerCase = 0;
			float casePrice = 0;
			float prodCaseDuty = 0;

			String query =
				" select ProductCode," +
				"        Description," +
				"        BottlesPerCase" +
				" from   tblProduct" +
				" where  ID = " + productID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if(resultSet.next())
				{
					productCode = resultSet.getString(1);
					description = resultSet.getString(2);
					bottlesPerCase = resultSet.getInt(3);

					if(productCode != null) productCode = productCode.trim();
					if(description != null) description = description.trim();
				}

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +	ex.getErrorCode());
			}

			//Get product case price from the required price list
			try
			{
				casePrice = getCasePrice(productID);
			}
			catch(Exception ex) {}

			//Get product case duty if the duty is to be added to this return
			try
			{
				prodCaseDuty = getProductCaseDuty(productID);
			}
			catch(Exception ex) {}

			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(amountFormat);
			// The case price shown includes duty only when duty is added to the order. For
			// example, 80.00 plus 20.00 duty shows as 100.00.
			if(addDutyToOrder)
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

			int rowId = 0;

			// Each chosen product goes in just below the selected row, or at the top when nothing
			// is selected. Several products therefore go in one after another, each below the
			// last.
			if(productReturnItemTable.getSelectedRowCount() > 0)
			{
				rowId = productReturnItemTable.getSelectedRow();
				rowId++;
			}

			//Add a row after the current selected row
			productReturnItemModel.addRow(rowId);

			//Set new row details
			productReturnItemModel.setKeyValueAt(new Long(productID), rowId, productDescriptionColumn);
			productReturnItemModel.setKeyValueAt(new Integer(bottlesPerCase), rowId, dutyPaidColumn);
			productReturnItemModel.setValueAt(productCode, rowId, productCodeColumn);
			productReturnItemModel.setValueAt(description, rowId, productDescriptionColumn);
			productReturnItemModel.setValueAt(new Boolean(false), rowId, dutyPaidColumn);
			productReturnItemModel.setValueAt(unitPrice.getText(), rowId, casePriceColumn);
			productReturnItemModel.setValueAt(productCaseDuty.getText(), rowId, caseDutyColumn);

			setColumnSizes();
			setColumnCells();

			//Select new row
			productReturnItemTable.addRowSelectionInterval(rowId, rowId);

			//Scroll row into view
			scrollRowToVisible(rowId);
		}
	}

	/**
		Save the return items table
		@param productReturnID ID of the return
		@throws Exception if save failed
	*/
	public void save(long productReturnID) throws Exception
	{
		this.productReturnID = productReturnID;
		save();
	}

	/**
		Save the return items table
		@throws Exception if save failed
	*/
	private void save() throws Exception
	{
		//Stop any current cell editing
		if(productReturnItemTable.isEditing())
		{
			productReturnItemTable.getCellEditor().stopCellEditing();
		}

		//Call save procedure
		try
		{
			productReturnItemModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}

		//Make sure columns are updated
		setColumnSizes();
		setColumnCells();
	}

	/**
		Delete the selected return item(s)
		@throws Exception if delete failed
	*/
	public void delete() throws Exception
	{
		//Stop current editing cell first before deleting
		if(productReturnItemTable.isEditing())
		{
			productReturnItemTable.getCellEditor().stopCellEditing();
		}

		int option = JOptionPane.showConfirmDialog(parentFrame,
			"Delete the selected record(s)", "Delete",
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if(option != JOptionPane.YES_OPTION) return;

		int rowId = 0;

		if(productReturnItemTable.getSelectedRowCount() > 0)
		{
			rowId = productReturnItemTable.getSelectedRow();

			int selectRows[] = productReturnItemTable.getSelectedRows();

			// Rows are deleted from the highest selected index down, so the lower indexes stay
			// valid.
			for(int i=productReturnItemTable.getSelectedRowCount() - 1;i>=0;i--)
			{
				rowId = selectRows[i];

				try
				{
					productReturnItemModel.deleteRow(rowId);
				}
				catch(Exception e)
				{
					throw e;
				}

				//Select row
				if(productReturnItemModel.getRowCount() > 0)
				{
					productReturnItemTable.clearSelection();
					if(rowId == 0)
					{
						productReturnItemTable.addRowSelectionInterval(0, 0);
					}
					else
					{
						productReturnItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}

			//Commit the transaction
			try
			{
				// Row deletions are committed together after the loop. If a deleteRow throws, none
				// of them reach this commit.
				Params.db.commit();
			}
			catch(Exception ce)
			{
				try
				{
					Params.db.rollback();
				}
				catch(SQLException e) {}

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

	/**
		Return modified status of return items
	*/
	public boolean modified()
	{
		return productReturnItemModel.modified();
	}

	/**
		Method to set the Total Cases on the parent of this class as a dependent attribute
		@param cases Total number of cases
	*/
	private void setTotalCases(int cases)
	{
		try
		{
			// The parent method must take a boxed Integer parameter. A setter taking int would not
			// be found, and the miss is only printed.
			Class parameterTypes[] = {Integer.class};
			Object arguments[] = {new Integer(cases)};
			Method setTotalCasesMethod =
				parent.getClass().getMethod("setTotalCases", parameterTypes);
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
		Method to set the Total Bottles on the parent of this class as a dependent attribute
		@param bottles Total number of bottles
	*/
	private void setTotalBottles(int bottles)
	{
		try
		{
			Class parameterTypes[] = {Integer.class};
			Object arguments[] = {new Integer(bottles)};
			Method setTotalBottlesMethod =
				parent.getClass().getMethod("setTotalBottles", parameterTypes);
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
		Method to set the Total Price on the parent of this class as a dependent attribute
		@param amount Total price
	*/
	private void setTotalPrice(float amount)
	{
		try
		{
			// The parent method must take a boxed Float parameter, for the same reason.
			Class parameterTypes[] = {Float.class};
			Object arguments[] = {new Float(amount)};
			Method setTotalPriceMethod =
				parent.getClass().getMethod("setTotalPrice", parameterTypes);
			setTotalPriceMethod.invoke(parent, arguments);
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
		Method to set the Total Duty on the parent of this class as a dependent attribute
		@param amount Total duty
	*/
	private void setTotalDuty(float amount)
	{
		try
		{
			Class parameterTypes[] = {Float.class};
			Object arguments[] = {new Float(amount)};
			Method setTotalDutyMethod =
				parent.getClass().getMethod("setTotalDuty", parameterTypes);
			setTotalDutyMethod.invoke(parent, arguments);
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
		Method to set the Total Net Of Duty on the parent of this class as a dependent attribute
		@param amount Total net of duty
	*/
	private void setTotalNetOfDuty(float amount)
	{
		try
		{
			Class parameterTypes[] = {Float.class};
			Object arguments[] = {new Float(amount)};
			Method setTotalNetOfDutyMethod =
				parent.getClass().getMethod("setTotalNetOfDuty", parameterTypes);
			setTotalNetOfDutyMethod.invoke(parent, arguments);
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
		Method to get the number of items in this return
		@return number of return items
	*/
	public int getNumberOfItems()
	{
		return productReturnItemModel.getRowCount();
	}

	/**
		Method to check if stock items have been created for this return by the warehouse
		(This is indicated by a rotation number set for all return items)
		@return true if return items have been received and false if not
	*/
	public boolean getReceivedByWarehouse()
	{
		return productReturnItemModel.getReceivedByWarehouse();
	}

	/**
		The table model for the Product Return Items table.
	*/
	class ProductReturnItemModel	extends AbstractTableModel
	{
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames =
			{"<html><div align=center><small>Product<br>Code</small></div></html>",
			 "<html><div align=center><small>Description</small></div></html>",
			 "<html><div align=center><small>Duty<br>Paid</small></div></html>",
			 "<html><div align=center><small>Cases<br>To Return</small></div></html>",
			 "<html><div align=center><small>Bottles<br>To Return</small></div></html>",
			 "<html><div align=center><small>Case<br>Price</small></div></html>",
			 "<html><div align=center><small>Case<br>Duty</small></div></html>",
			 "<html><div align=center><small>Cases<br>Returned</small></div></html>",
			 "<html><div align=center><small>Bottles<br>Returned</small></div></html>",
			 "<html><div align=center><small>Rotation No.</small></div></html>",
			 "<html><div align=center><small>Total<br>Price</small></div></html>",
			 "<html><div align=center><small>Total<br>Duty</small></div></html>",
			 "<html><div align=center><small>Total Net<br>Of Duty</small></div></html>",
			 "<html><div align=center><small>Reason</small></div></html>",
			 "<html><div align=center><small>Additional Information</small></div></html>"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 5000;
	
		/**
			Set up the product return items model
		*/
		public ProductReturnItemModel()
		{
		}
	
		/**
			Retrieves all records for the return items and loads them
			@throws Exception if return items cannot be retrieved
		*/
		public void executeQuery() throws Exception
		{
			String whereClause = null;
			query =
				" select tblReturnItem.ItemID," +
				"	 tblReturnItem.ProductID," +
				"	 tblProduct.ProductCode," +
				"	 tblProduct.Description," +
				"	 tblProduct.BottlesPerCase," +
				"	 tblReturnItem.DutyPaid," +
				"	 tblReturnItem.CasesToReturn," +
				"	 tblReturnItem.BottlesToReturn," +
				"	 tblReturnItem.CasePrice," +
				"	 tblReturnItem.CaseDuty," +
				"	 tblReturnItem.CasesReturned," +
				"	 tblReturnItem.BottlesReturned," +
				"	 tblReturnItem.RotationNo," +
				"	 tblReturnItem.StockItemID," +
				"	 tblReturnItem.TotalPrice," +
				"	 tblReturnItem.TotalDuty," +
				"	 tblReturnItem.TotalNetOfDuty," +
				"	 tblReturnReason.Name," +
				"	 tblReturnItem.AdditionalInformation" +
				" from" +
				"	 (tblReturnItem left join tblProduct on" +
				"	 tblProduct.ID = tblReturnItem.ProductID)" +
				" left join tblReturnReason on" +
				"	 tblReturnReason.ID = tblReturnItem.ReturnReasonID" +
				" where" +
				"	 tblReturnItem.ReturnID = " + productReturnID;

			countQuery =
				" select count(*) from" +
				"	 (tblReturnItem left join tblProduct on" +
				"	 tblProduct.ID = tblReturnItem.ProductID)" +
				" left join tblReturnReason on" +
				"	 tblReturnReason.ID = tblReturnItem.ReturnReasonID" +
				" where" +
				"	 tblReturnItem.ReturnID = " + productReturnID;

			if(sortColumn == productCodeColumn)
			{
				query += " order by tblProduct.ProductCode " + sortDirection;
			}
			 
			if(sortColumn == productDescriptionColumn)
			{
				query += " order by tblProduct.Description " + sortDirection;
			}

			if(sortColumn == dutyPaidColumn)
			{
				query += " order by tblReturnItem.DutyPaid " + sortDirection;
			}

			if(sortColumn == casesToReturnColumn)
			{
				query += " order by tblReturnItem.CasesToReturn " + sortDirection;
			}

			if(sortColumn == bottlesToReturnColumn)
			{
				query += " order by tblReturnItem.BottlesToReturn " + sortDirection;
			}

			if(sortColumn == casePriceColumn)
			{
				query += " order by tblReturnItem.CasePrice " + sortDirection;
			}

			if(sortColumn == caseDutyColumn)
			{
				query += " order by tblReturnItem.CaseDuty " + sortDirection;
			}

			if(sortColumn == casesReturnedColumn)
			{
				query += " order by tblReturnItem.CasesReturned " + sortDirection;
			}

			if(sortColumn == bottlesReturnedColumn)
			{
				query += " order by tblReturnItem.BottlesReturned " + sortDirection;
			}

			if(sortColumn == rotationNoColumn)
			{
				query += " order by tblReturnItem.RotationNo " + sortDirection;
			}

			if(sortColumn == totalPriceColumn)
			{
				query += " order by tblReturnItem.TotalPrice " + sortDirection;
			}

			if(sortColumn == totalDutyColumn)
			{
				query += " order by tblReturnItem.TotalDuty " + sortDirection;
			}

			if(sortColumn == totalNetOfDutyColumn)
			{
				query += " order by tblReturnItem.TotalNetOfDuty " + sortDirection;
			}

			if(sortColumn == returnReasonColumn)
			{
				query += " order by tblReturnReason.Name " + sortDirection;
			}

			if(sortColumn == additionalInformationColumn)
			{
				query += " order by tblReturnItem.AdditionalInformation " + sortDirection;
			}

			//Get the overall number of records
			try
			{
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			}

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
	
		/**
			Gets the number of records for the return items
			@throws Exception if number of return items cannot be obtained
		*/
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
	
				if(resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
		}
	
		/**
			Retrieves and loads the next set of records for the return items model
			@throws Exception if records cannot be retrieved
		*/
		public void nextRecordSet() throws Exception
		{
			//Check end of records
			if(endOfRecords) return;
	
			//Clear the buffers
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
	
			//Skip to the current last row
			if(lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
	
			//Load the next set of records
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
	
			//Close result set
			resultSet.close();
		}
	
		/**
			Retrieves and loads the previous set of records for the return items model
			@throws Exception if records cannot be retrieved
		*/
		public void previousRecordSet() throws Exception
		{
			//Check start of records
			if(firstRecordSetRow == 1) return;
	
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			//Get the previous set of records
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
	
			//Go to one previous set of rows
			if(firstRecordSetRow > 1)
			{
				endOfRecords = false;
	
				//Go to the first row
				firstRecordSetRow = 1;
				// Goes back to the start of the previous page. The current page plus one full page
				// are subtracted from the last row. For example, with last row 10000 and 5000
				// current rows, the loop skips 10000 - 10000 = 0 rows and reloads rows 1 to 5000.
				while(firstRecordSetRow <=	lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow is set to the row before the reloaded page, because
				// loadRecordSet adds one to it for each row it loads.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
	
			//Load the next set of records
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}

			//Close result set
			resultSet.close();
		}

		/**
			Load the data in the current result set into vector buffers
			@throws Exception if record set cannot be loaded
		*/
		private void loadRecordSet() throws Exception
		{
			//Set up currency symbol for this company
			try
			{
				amountFormat.setCurrencySymbol(getCurrencySymbol());
			}
			catch(Exception e) {}

			LightNumberField casesToReturn = new LightNumberField();
			LightNumberField bottlesToReturn = new LightNumberField();
			LightAmountField casePrice = new LightAmountField();
			casePrice.setAmountFormat(amountFormat);
			LightAmountField caseDuty = new LightAmountField();
			caseDuty.setAmountFormat(amountFormat);
			LightNumberField casesReturned = new LightNumberField();
			LightNumberField bottlesReturned = new LightNumberField();
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(amountFormat);
			LightAmountField totalDuty = new LightAmountField();
			totalDuty.setAmountFormat(amountFormat);
			LightAmountField totalNetOfDuty = new LightAmountField();
			totalNetOfDuty.setAmountFormat(amountFormat);

			//Load records into vector buffers
			numCurrentSetRows = 0;
 
			// Loads at most numRecordSetRows (5000) rows per page. Running out of rows sets
			// endOfRecords, which turns off the forward button and makes a later nextRecordSet do
			// nothing.
			for(int row = 0; row < numRecordSetRows; row++)
			{
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				//Retrieve the returned fields
				int itemID = resultSet.getInt(1);
				long productID = resultSet.getLong(2);
				String productCode = resultSet.getString(3);
				String productDescription = resultSet.getString(4);
				int bottlesPerCase = resultSet.getInt(5);
				String dutyPaidStr = resultSet.getString(6);
				casesToReturn.setNumber(resultSet.getInt(7));
				bottlesToReturn.setNumber(resultSet.getInt(8));
				casePrice.setAmount(resultSet.getFloat(9));
				caseDuty.setAmount(resultSet.getFloat(10));
				casesReturned.setNumber(resultSet.getInt(11));
				bottlesReturned.setNumber(resultSet.getInt(12));
				String rotationNo = resultSet.getString(13);
				long stockItemID = resultSet.getLong(14);
				totalPrice.setAmount(resultSet.getFloat(15));
				totalDuty.setAmount(resultSet.getFloat(16));
				totalNetOfDuty.setAmount(resultSet.getFloat(17));
				String returnReason = resultSet.getString(18);
				String additionalInformation = resultSet.getString(19);

				if(productCode != null) productCode = productCode.trim();
				if(productDescription != null) productDescription = productDescription.trim();
				if(returnReason != null) returnReason = returnReason.trim();
				if(additionalInformation != null) additionalInformation = additionalInformation.trim();

				boolean dutyPaid = false;
				// The DutyPaid column holds 'T' or 'F'. Null or any other value is read as not
				// duty paid.
				if(dutyPaidStr != null && dutyPaidStr.equals("T"))
				{
					dutyPaid = true;
				}

				//Add data to row buffer
     			Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(productCode);
				newRow.addElement(productDescription);
				newRow.addElement(new Boolean(dutyPaid));
				newRow.addElement(casesToReturn.getText());
				newRow.addElement(bottlesToReturn.getText());
				newRow.addElement(casePrice.getText());
				newRow.addElement(caseDuty.getText());
				newRow.addElement(casesReturned.getText());
				newRow.addElement(bottlesReturned.getText());
				newRow.addElement(rotationNo);
				newRow.addElement(totalPrice.getText());
				newRow.addElement(totalDuty.getText());
				newRow.addElement(totalNetOfDuty.getText());
				newRow.addElement(returnReason);
				newRow.addElement(additionalInformation);
				rows.addElement(newRow);

				//Add invisible key to key buffer
     			Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(itemID));
				newKey.addElement(new Long(productID));
				newKey.addElement(new Integer(bottlesPerCase));
				newKey.addElement(new Long(stockItemID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				// lastRecordSetRow is a running 1-based count of rows loaded so far across pages.
				// nextRecordSet skips exactly this many rows before it loads again. For example,
				// after the first full page it is 5000, so the next page starts at row 5001.
				lastRecordSetRow++;
			}
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}

			//Refresh the table
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e) {}

			navigateLabel.setText("Records " + getFirstRecordSetRow() +	" to " + getLastRecordSetRow() +
				" [of " + getNumRecordSetRows() + "]");
		}

		/**
			Clear the model rows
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
			catch(Exception e) {}
		}

		/**
			Add a row to the model and table
			@param rowId ID of the row to add
		*/
		public void addRow(int rowId)
		{
			//Update modified row list with new row adjustment
			for(int i=0;i<modifiedRows.size();i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if(row >= rowId)
				{
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			//Create row and add to row buffer vector
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));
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

			//Create key row and add to key buffer vector
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			//Force this row to be saved
			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

 			//Refresh the model
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

		/**
			Delete a row from the model and table
			@param rowId ID of the row to delete
			@throws Exception if row cannot be deleted
		*/
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				//Check if this return item is in the database
				if(checkDBRow(rowId))
				{
					int itemID = ((Integer)getKeyValueAt(rowId, productCodeColumn)).intValue();

					//Delete the return item from the database
					String delete = 
						" delete from tblReturnItem" +
						" where  ReturnID = " + productReturnID +
						" and    ItemID = " + itemID;

					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
			catch(Exception e)
			{
				throw e;
			}

			//Remove row from modified rows list
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			//Adjust modified rows list
			for(int i=0;i<modifiedRows.size();i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if(row > rowId)
				{
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			//Remove row from row and key buffers
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

 			//Refresh the model
			fireTableRowsDeleted(rowId, rowId);

			//Calculate total cases, bottles, price and duty
			calculateTotals();
		}

		/**
			Save all modified rows in the return items model
			@throws Exception if row cannot be saved
		*/
		public void save() throws Exception
		{	
			//Set up currency symbol for this company
			try
			{
				amountFormat.setCurrencySymbol(getCurrencySymbol());
			}
			catch(Exception e) {}

			LightNumberField casesToReturn = new LightNumberField();
			LightNumberField bottlesToReturn = new LightNumberField();
			LightAmountField casePrice = new LightAmountField();
			casePrice.setAmountFormat(amountFormat);
			LightAmountField caseDuty = new LightAmountField();
			caseDuty.setAmountFormat(amountFormat);
			LightNumberField casesReturned = new LightNumberField();
			LightNumberField bottlesReturned = new LightNumberField();
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(amountFormat);
			LightAmountField totalDuty = new LightAmountField();
			totalDuty.setAmountFormat(amountFormat);
			LightAmountField totalNetOfDuty = new LightAmountField();
			totalNetOfDuty.setAmountFormat(amountFormat);
			LightNumberField origCasesReturned = new LightNumberField();
			LightNumberField origBottlesReturned = new LightNumberField();

			//Save data for each modified row
			String saveStatement = "";
			for(int row=0;row<modifiedRows.size();row++)
			{
				//Get modified row number from modified row buffer
				int rowId = modifiedRows.elementAt(row).intValue();

				//Check fields
				if(((String)getValueAt(rowId, productCodeColumn)) == null ||
					((String)getValueAt(rowId, productCodeColumn)).equals(""))
				{
					throw new Exception("Please select a product");
				}
				else
				if(
					(((String)getValueAt(rowId, casesToReturnColumn)) == null ||
					((String)getValueAt(rowId, casesToReturnColumn)).equals("")) &&
					(((String)getValueAt(rowId, bottlesToReturnColumn)) == null ||
					((String)getValueAt(rowId, bottlesToReturnColumn)).equals("")))
				{
					throw new Exception("Please enter a number of cases or bottles to return");
				}

				long productID = ((Long)getKeyValueAt(rowId, productDescriptionColumn)).longValue();
				long stockItemID = 0;
				// Key index 3 holds stockItemID. Zero means no stock item has been created yet.
				if(getKeyValueAt(rowId, casesToReturnColumn) != null)
				{
					stockItemID = ((Long)getKeyValueAt(rowId, casesToReturnColumn)).longValue();
				}

				int bottlesPerCase = 1;
				// Key index 2 holds bottlesPerCase and defaults to 1 when unset.
				if(getKeyValueAt(rowId, dutyPaidColumn) != null)
				{
					bottlesPerCase =
						((Integer)getKeyValueAt(rowId, dutyPaidColumn)).intValue();
				}

				boolean dutyPaidVal = ((Boolean)getValueAt(rowId, dutyPaidColumn)).
					booleanValue();

				try
				{
					casesToReturn.setNumber((String)getValueAt(rowId, casesToReturnColumn));
				}
				catch(Exception e) { casesToReturn = new LightNumberField(); }
	
				try
				{
					bottlesToReturn.setNumber((String)getValueAt(rowId, bottlesToReturnColumn));
				}
				catch(Exception e) { bottlesToReturn = new LightNumberField(); }
	
				try
				{
					casePrice.setAmount((String)getValueAt(rowId, casePriceColumn));
				}
				catch(Exception e) {}
	
				try
				{
					caseDuty.setAmount((String)getValueAt(rowId, caseDutyColumn));
				}
				catch(Exception e) {}
	
				try
				{
					casesReturned.setNumber((String)getValueAt(rowId, casesReturnedColumn));
				}
				catch(Exception e) { casesReturned = new LightNumberField(); }
	
				try
				{
					bottlesReturned.setNumber((String)getValueAt(rowId, bottlesReturnedColumn));
				}
				catch(Exception e) { bottlesReturned = new LightNumberField(); }

				String rotationNo = ((String)getValueAt(rowId, rotationNoColumn));
	
				try
				{
					totalPrice.setAmount((String)getValueAt(rowId, totalPriceColumn));
				}
				catch(Exception e) {}
	
				try
				{
					totalDuty.setAmount((String)getValueAt(rowId, totalDutyColumn));
				}
				catch(Exception e) {}
	
				try
				{
					totalNetOfDuty.setAmount((String)getValueAt(rowId, totalNetOfDutyColumn));
				}
				catch(Exception e) {}

				String returnReason = (String)getValueAt(rowId, returnReasonColumn);
				String additionalInformation = (String)getValueAt(rowId, additionalInformationColumn);

				// Values are wrapped as quoted SQL literals here, or set to null. After this point
				// rotationNo is an SQL literal and not the raw text, and null makes the statement
				// write SQL NULL.
				if(rotationNo != null && !rotationNo.trim().equals(""))
				{
 					rotationNo = "'" + StringManager.SQLStringFormat(rotationNo) + "'";
				}
				else
				{
					rotationNo = null;
				}

				if(additionalInformation != null)
				{
 					additionalInformation = "'" + StringManager.SQLStringFormat(additionalInformation) + "'";
				}

				String dutyPaid = "'F'";
				if(dutyPaidVal) dutyPaid = "'T'";

				// A reason not found in the list, or no reason, saves as 0. That is the ID given
				// to the empty default entry.
				int returnReasonID = 0;
				if(returnReason != null)
				{
	                		returnReasonID = getReturnReasonID(returnReason);
				}

				int itemID = 0;

				try
				{
					//Already in database
					if(checkDBRow(rowId))
					{
						itemID = ((Integer)getKeyValueAt(rowId, productCodeColumn)).intValue();

						//Get the original cases and bottles returned for stock updating
 						String query =
							" select CasesReturned," +
							"        BottlesReturned from" +
							"	tblReturnItem where" +
							"	ReturnID = " + productReturnID +
							" and	ItemID = " + itemID;

						try
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);

							if(resultSet.next())
							{
								origCasesReturned.setNumber(resultSet.getInt(1));
								origBottlesReturned.setNumber(resultSet.getInt(2));
							}
							resultSet.close();
						}
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +	ex.getErrorCode());
						}

						//Update the database row
 						saveStatement =
							" update tblReturnItem set" +
							"    CasesToReturn = " + casesToReturn.getNumber() + "," +
							"	BottlesToReturn = " + bottlesToReturn.getNumber() + "," +
							"	CasePrice = " + casePrice.getAmount() + "," +
							"	CaseDuty = " + caseDuty.getAmount() + "," +
							"        CasesReturned = " + casesReturned.getNumber() + "," +
							"	BottlesReturned = " + bottlesReturned.getNumber() + "," +
							"	DutyPaid = " + dutyPaid + "," +
							"	RotationNo = " + rotationNo + "," +
							"	StockItemID = " + stockItemID + "," +
							"	TotalPrice = " + totalPrice.getAmount() + "," +
							"	TotalDuty = " + totalDuty.getAmount() + "," +
							"	TotalNetOfDuty = " + totalNetOfDuty.getAmount() + "," +
							"        ReturnReasonID = " + returnReasonID + "," +
							"        AdditionalInformation = " + additionalInformation +
							" where" +
							"	ReturnID = " + productReturnID +
							" and	ItemID = " + itemID; 

						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +	ex.getErrorCode());
						}
					}
					else
					{
						//Add new row in database
						itemID=getItemID();

						//Set the new key in the key row vector for the new item added to the DB
						setKeyValueAt(new Integer(itemID), rowId, 0);
	
 						saveStatement =
							" insert into tblReturnItem" + 
							"   (ReturnID," +
							"    ItemID," +
							"    ProductID," +
							"    CasesToReturn," +
							"    BottlesToReturn," +
							"    CasePrice," +
							"    CaseDuty," +
							"    CasesReturned," +
							"    BottlesReturned," +
							"    DutyPaid," +
							"    RotationNo," +
							"    StockItemID," +
							"    TotalPrice," +
							"    TotalDuty," +
							"    TotalNetOfDuty," +
							"    ReturnReasonID," +
							"    AdditionalInformation)" +
							" values (" +
							productReturnID + "," +
							itemID + "," +
							productID + "," +
							casesToReturn.getNumber() + "," +
							bottlesToReturn.getNumber() + "," +
							casePrice.getAmount() + "," +
							caseDuty.getAmount() + "," +
							casesReturned.getNumber() + "," +
							bottlesReturned.getNumber() + "," +
							dutyPaid +  "," +
							rotationNo + "," +
							stockItemID + "," +
							totalPrice.getAmount() + "," +
							totalDuty.getAmount() + "," +
							totalNetOfDuty.getAmount() + "," +
							returnReasonID + "," +
							additionalInformation + ")";

						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}

					//If rotation number is available, then update stock accordingly
					if(rotationNo != null)
					{
						//Calculate total bottles for stock
						int totalBottles = casesReturned.getNumber() * bottlesPerCase + bottlesReturned.getNumber();

						// When createStockItem returns 0 because the user declined a duplicate
						// rotation number, the row is written with StockItemID 0. The next save
						// then asks again.
						if(stockItemID == 0)
						{
							//Create new stock item during save
							stockItemID = createStockItem(rotationNo, dutyPaid, productID,
								casesReturned.getNumber(), bottlesReturned.getNumber(), totalBottles);

							//Update the new stock ID in the stock ID key row vector
							setKeyValueAt(new Long(stockItemID), rowId, casesToReturnColumn);

							//Update the stock ID of the stock item ID created
 							saveStatement =
								" update tblReturnItem set" +
								"    StockItemID = " + stockItemID +
								" where" +
								"    ReturnID = " + productReturnID +
								" and	ItemID = " + itemID; 

							try
							{
								Params.db_statement.executeUpdate(saveStatement);
							}
							catch(SQLException ex)
							{
								throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +	ex.getErrorCode());
							}
						}
						else
						{
							//Update stock
							updateStock(stockItemID, productID,
								(casesReturned.getNumber() - origCasesReturned.getNumber()),
								(bottlesReturned.getNumber() - origBottlesReturned.getNumber()));
						}
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}

			//Clear modified rows array
			modifiedRows = new Vector<Integer>();
		}

		/**
			Create stock item in stock and record the new total cases, loose bottles and total bottles in stock
			@param rotationNo rotation number of row to be saved
			@param dutyPaid duty paid flag of the stock item
			@param productID ID of product to be saved
			@param numCases number of cases
			@param numBottles number of bottles
			@param totalBottles total number of bottles
			@return ID of stock entry created or updated
			@throws Exception if cannot add stock
		*/
		private long createStockItem(String rotationNo, String dutyPaid,
			long productID, int numCases, int numBottles, int totalBottles)
			throws Exception
		{
			long stockItemID = 0;
			long stockID = 0;
			boolean exists = false;

			//Check if item exists for this rotation number
			String query =
				" select 0 from" +
				"	tblStockItem" +
				" where" +
				"	RotationNumber = " + rotationNo;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if(resultSet.next())
				{
					exists = true;
				}
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}

			if(exists)
			{
				int option = JOptionPane.showConfirmDialog(parentFrame,
					"Rotation number " + rotationNo + " already exists, do you want to continue?",
					"Duplicate Rotation Number", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if(option == JOptionPane.NO_OPTION)
				{
					//Revert to initial state
					return stockItemID;
				}
			}

			//Find the stock ID for the selected product
			query =
				" select ID from" +
				"	tblStock" +
				" where" +
				"	WarehouseID = " + getWarehouseID() +
				" and	ProductID = " + productID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if(resultSet.next())
				{
					stockID = resultSet.getLong(1);
				}

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +	ex.getErrorCode());
			}

			//Check if product has a stock entry already or not
			if(stockID == 0)
			{
				//Not found so create new stock ID
				try
				{
					stockID = (int) IDGenerator.getID("tblStock", "ID");

					String saveStatement =
						" insert into tblStock" + 
						"   (ID," +
						"    ProductID," +
						"    WarehouseID," +
						"    WholeCases," +
						"    LooseBottles," +
						"    TotalBottles," +
						"    WholeCasesFrozen," +
						"    LooseBottlesFrozen," +
						"    TotalBottlesFrozen," +
						"    WholeCasesHeld," +
						"    LooseBottlesHeld," +
						"    TotalBottlesHeld)" +
						" values (" +
						stockID + "," +
						productID + "," +
						getWarehouseID() + "," +
						0 + "," +
						0 + "," +
						0 + "," +
						0 +  "," +
						0 +  "," +
						0 +  "," +
						0 + "," +
						0 + "," +
						0 + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch(Exception e)
				{
					throw e;
				}
			}

			//Get next stock item ID from database
			try
			{
				stockItemID = IDGenerator.getID("tblStockItem", "ID");
			}
			catch(Exception e)
			{
				throw e;
			}

			LightDateField landedAtWarehouseDate = new LightDateField();
			landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
				Params.dateDBFormat);
			landedAtWarehouseDate.setDate(Params.getCurrentDate());

			//Add new stock item in the database
			String saveStatement =
				" insert into tblStockItem" + 
				"   (ID," +
				"    StockID," +
				"    PurchaseOrderID," +
				"    PurchaseOrderItemID," +
				"    RotationNumber," +
				"    LandedAtWarehouseDate," +
				"    TotalBottlesLanded," +
				"    WholeCases," +
				"    LooseBottles," +
				"    TotalBottles," +
				"    RHAndDCost," +
				"    DutyPaid," +
				"    WholeCasesHeld," +
				"    LooseBottlesHeld," +
				"    TotalBottlesHeld," +
				"    Frozen)" +
				" values (" +
				stockItemID + "," +
				stockID + "," +
				0 + "," +
				0 + "," +
				rotationNo + "," +
				landedAtWarehouseDate.getDBDate() + "," +
				totalBottles + "," +
				numCases + "," +
				numBottles + "," +
				totalBottles +
				"," +
				"0.0" +	// RHAndDCost
				"," +
				dutyPaid +
				"," +
				0 + "," +
				0 + "," +
				0 + "," +
				"'F')";

			try
			{
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +	ex.getErrorCode());
			}

			//Get the current stock quantities before the update
			int stockCases = 0;
			int stockLooseBottles = 0;
			int stockTotalBottles = 0;
			query =
				" select WholeCases," +
				"        LooseBottles," +
				"        TotalBottles from" +
				"	tblStock where" +
				"	ID = " + stockID;
	
			try
			{	
				ResultSet resultSet = Params.db_statement.executeQuery(query);
	
				if(resultSet.next())
				{
					stockCases = resultSet.getInt(1);
					stockLooseBottles = resultSet.getInt(2);
					stockTotalBottles = resultSet.getInt(3);
				}
				resultSet.close();

				//Update stock to current quantities
 				saveStatement =
					" update tblStock set" +
					"	WholeCases = WholeCases + " + numCases + "," +
					"	LooseBottles = LooseBottles + " + numBottles + "," +
					"	TotalBottles = TotalBottles + " + totalBottles +
					" where" +
					"	ID = " + stockID; 

				Params.db_statement.executeUpdate(saveStatement);
 			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}

			//Create an audit trail entry in the stock audit trail table
			//Initialise quantities
			int stockItemCasesNew=0;
			int stockItemLooseBottlesNew=0;
			int stockItemTotalBottlesNew=0;
			int stockCasesNew=0;
			int stockLooseBottlesNew=0;
			int stockTotalBottlesNew=0;

			//Get the currently available quantities for the stock item
			query =
				" select tblStockItem.WholeCases," +
				"        tblStockItem.LooseBottles," +
				"        tblStockItem.TotalBottles," +
				"        tblStock.WholeCases," +
				"        tblStock.LooseBottles," +
				"        tblStock.TotalBottles from" +
				"	 tblStockItem," +
				"        tblStock where" +
				"	 tblStock.ID = tblStockItem.StockID" +
				" and	 tblStockItem.ID = " + stockItemID;

			try
			{
				resultSet = Params.db_statement.executeQuery(query);

				//Get the new quantities of the stock item and the stock
				if(resultSet.next())
				{
					stockItemCasesNew = resultSet.getInt(1);
					stockItemLooseBottlesNew = resultSet.getInt(2);
					stockItemTotalBottlesNew = resultSet.getInt(3);
					stockCasesNew = resultSet.getInt(4);
					stockLooseBottlesNew = resultSet.getInt(5);
					stockTotalBottlesNew = resultSet.getInt(6);
				}

				resultSet.close();

				long stockAuditTrailID = IDGenerator.getID("tblStockAuditTrail", "ID");

				LightDateTimeField entryDateTime = new LightDateTimeField();
				entryDateTime.setDisplayFormat(Params.dateTimeFormat,
					Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
				entryDateTime.setDateTime(Params.getCurrentTime());

				//Add entry in audit table
 				saveStatement =
					" insert into tblStockAuditTrail" + 
					"   (ID," +
					"    EntryDateTime," +
					"    Description," +
					"    StockItemID," +
					"    SalesOrderID," +
					"    SalesOrderItemID," +
					"    StockItemCasesOld," +
					"    StockItemLooseBottlesOld," +
					"    StockItemTotalBottlesOld," +
					"    StockCasesOld," +
					"    StockLooseBottlesOld," +
					"    StockTotalBottlesOld," +
					"    StockItemCasesNew," +
					"    StockItemLooseBottlesNew," +
					"    StockItemTotalBottlesNew," +
					"    StockCasesNew," +
					"    StockLooseBottlesNew," +
					"    StockTotalBottlesNew)" +
					" values (" +
					stockAuditTrailID + "," +
					entryDateTime.getDBDateTime() + "," +
					"'Return item added'," +
					stockItemID + "," +
					0 + "," +
					0 + "," +
					0 + "," +
					0 + "," +
					0 + "," +
					stockCases + "," +
					stockLooseBottles + "," +
					stockTotalBottles + "," +
					stockItemCasesNew + "," +
					stockItemLooseBottlesNew + "," +
					stockItemTotalBottlesNew + "," +
					stockCasesNew + "," +
					stockLooseBottlesNew + "," +
					stockTotalBottlesNew + ")";

				Params.db_statement.executeUpdate(saveStatement);
            		}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			return stockItemID;
		}

		/**
			Update stock item and stock for the return
			@param stockItemID ID of the stock item to be updated
			@param productID ID of the product
			@param wholeCases number of whole cases
			@param looseBottles number of loose bottles
			@throws Exception if cannot update stock
		*/
		private void updateStock(long stockItemID, long productID,
			int wholeCases, int looseBottles) throws Exception
		{
			try
        		{
				int totalBottles = 0;
				int bottlesPerCase = 0;

				String query =
					" select BottlesPerCase" +
					" from	 tblProduct" +
					" where  ID = " + productID;

				ResultSet resultSet3 = Params.db_statement3.executeQuery(query);

				if(resultSet3.next())
				{
					bottlesPerCase = resultSet3.getInt(1);
				}
				resultSet3.close();

				/* 	Move loose bottles that make up whole cases
					to the whole cases amount */
				if(Math.abs(looseBottles) >= bottlesPerCase)
				{
					int cases = (int)Math.floor((looseBottles / bottlesPerCase));
					wholeCases += cases;
					looseBottles -= (cases * bottlesPerCase);
				}

				String rotationNumber = "";
				int stockItemCases = 0;
				int stockItemLooseBottles = 0;
				int stockItemTotalBottles = 0;
				int stockCases = 0;
				int stockLooseBottles = 0;
				int stockTotalBottles = 0;

     				query =
					" select tblStockItem.RotationNumber," +
					"	 tblStockItem.WholeCases," +
					"	 tblStockItem.LooseBottles," +
					"	 tblStockItem.TotalBottles," +
					"	 tblStock.WholeCases," +
					"	 tblStock.LooseBottles," +
					"	 tblStock.TotalBottles from" +
					"   tblStockItem," +
					"	 tblStock where" +
					"   tblStock.ID = tblStockItem.StockID" +
					" and   tblStockItem.ID = " + stockItemID;

				resultSet3 = Params.db_statement3.executeQuery(query);

				if(resultSet3.next())
				{
					rotationNumber = resultSet3.getString(1);

					stockItemCases = resultSet3.getInt(2);
					stockItemLooseBottles = resultSet3.getInt(3);
					stockItemTotalBottles = resultSet3.getInt(4);

					stockCases = resultSet3.getInt(5);
					stockLooseBottles = resultSet3.getInt(6);
					stockTotalBottles = resultSet3.getInt(7);
	            		}
				resultSet3.close();

				// Total bottles for the delta. For example, 2 cases and 2 bottles at 12 per case
				// give 26.
				totalBottles += ((wholeCases * bottlesPerCase) + looseBottles);

				//Update stock item quantities
				String saveStatement =
					" update tblStockItem set" +
					"    WholeCases = WholeCases + " + wholeCases + "," +
					"	LooseBottles = LooseBottles + " + looseBottles + "," +
					"	TotalBottles = TotalBottles + " + totalBottles +
					" where" +
					"    ID = " + stockItemID;

				Params.db_statement.executeUpdate(saveStatement);

				//Update the stock quantities
				saveStatement =
					" update tblStock set" +
					"    WholeCases = WholeCases + " + wholeCases + "," +
					"	LooseBottles = LooseBottles + " + looseBottles + "," +
					"	TotalBottles = TotalBottles + " + totalBottles +
					" where" +
					"    ID = (" +
					"   select StockID" +
					"   from   tblStockItem" +
					"   where  ID = " + stockItemID +
					")";

				Params.db_statement.executeUpdate(saveStatement);

			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}
		}

		/**
			Checks if a return item is in the database
			@param rowId row ID to check
			@return true if it is in the database, false if not
			@throws Exception if return item check fails
		*/
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			// Key index 0 holds itemID. Null means the row was never saved. A non-null itemID is
			// still checked against the database.
			if(getKeyValueAt(rowId, 0) != null)
			{
				int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
	
				//Try to find the return item in the database
				try
				{
					String query =
						" select 0 from" +
						"	tblReturnItem" +
						" where" +
						"	ReturnID = " + productReturnID +
						" and	ItemID = " + itemID;
		
					resultSet = Params.db_statement.executeQuery(query);

					if(resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
				}
			}
			else
			{
				//Item not in database
				DBrecord = false;
			}
	
			return DBrecord;
		}
	
		/**
			Get the next item ID (max ID + 1) for return items
			@return next item ID
			@throws Exception if item ID cannot be retrieved
		*/
		private int getItemID() throws Exception
		{
			int itemID = 0;

			//Try to find max item ID
			String query =
				" select max(ItemID) from" +
				"	tblReturnItem where" +
				"	ReturnID = " + productReturnID;

			try
			{
				resultSet = Params.db_statement.executeQuery(query);

				if(resultSet.next())
				{
					// max() returns NULL when the return has no items, and getInt reads that as 0,
					// so the first item gets ID 1.
					itemID = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
			}

			//Add one to get next item
			itemID++;

			return itemID;
	
		}

		/**
			Get the current row ID (first row in the record set in the vector model)
			@return current row ID
		*/
		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		/**
			Get the last row ID (last row in the record set in the vector model)
			@return last row ID
		*/
		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		/**
			Get the number of current rows in the record set in the vector model
			@return current rows
		*/
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/**
			Get the number of total rows in the record set in the vector model
			@return total rows
		*/
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		/**
			Get the end of records indicator
			@return end of records
		*/
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		/**
			Get the number of columns
			@return number of columns
		*/
		public int getColumnCount()
		{
			return columnNames.length;
		}
	
		/**
			Get the number of rows
			@return number of rows
		*/
		public int getRowCount()
		{
			return rows.size();
		}
	
		/**
			Get column name
			@param column column number
			@return name of the specified column
		*/
		public String getColumnName(int column)
		{
			if(columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}
	
		/**
			Get column class of a column
			@param column column number
			@return class type for the specified column
		*/
		public Class getColumnClass(int column)
		{
			if(column == productCodeColumn) return String.class;
			if(column == productDescriptionColumn) return String.class;
			if(column == dutyPaidColumn) return Boolean.class;
			if(column == casesToReturnColumn) return String.class;
			if(column == bottlesToReturnColumn) return String.class;
			if(column == casePriceColumn) return String.class;
			if(column == caseDutyColumn) return String.class;
			if(column == casesReturnedColumn) return String.class;
			if(column == bottlesReturnedColumn) return String.class;
			if(column == rotationNoColumn) return String.class;
			if(column == totalPriceColumn) return String.class;
			if(column == totalDutyColumn) return String.class;
			if(column == totalNetOfDutyColumn) return String.class;
			if(column == returnReasonColumn) return String.class;
			if(column == additionalInformationColumn) return String.class;

			return Object.class;
		}
	
		/**
			Is the cell editable
			@param row row number
			@param column column number
			@return true if cell is editable and false if not
		*/
		public boolean isCellEditable(int row, int column)
		{
			//Column not editable
			if(column == productCodeColumn ||
				column == totalPriceColumn ||
				column == totalDutyColumn ||
				column == totalNetOfDutyColumn)
				return false;

			return true;
		}
	
		/**
			Get value for a row and column
			@param aRow row number
			@param aColumn column number
			@return value of the cell at the specified row and column
		*/
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
	
		/**
			Get key value at a row and column
			@param aRow row number
			@param aColumn column number
			@return invisible key value of the cell at the specified row and column
		*/
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
	
		/**
			Set value for a row and column
			@param value object containing value to be set
			@param row row number
			@param column column number
		*/
		public void setValueAt(Object value, int row, int column)
		{
			//Add row to modified row array
			if(modifiedRows.indexOf(new Integer(row)) < 0)
			{
				modifiedRows.addElement(new Integer(row));
			}

			if(column == casesToReturnColumn ||
				column == bottlesToReturnColumn ||
				column == casesReturnedColumn ||
				column == bottlesReturnedColumn)
			{
				LightNumberField num = new LightNumberField();

				try
				{
					num.setNumber((String)value);

					//Update value to right format
					value = num.getText();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
					// Input that cannot be parsed is reported to the user and dropped, and the
					// cell keeps its old value.
					return;
				}
			}

			if(column == casePriceColumn ||
				column == caseDutyColumn ||
				column == totalPriceColumn ||
				column == totalDutyColumn ||
				column == totalNetOfDutyColumn)
			{
				LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(amountFormat);

				try
				{
					String currencySymbol = getCurrencySymbol();
					if(currencySymbol != null && !currencySymbol.equals(""))
					{
						amnt.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
						amnt.getAmountFormat().setShowCurrencySymbol(true);
					}
					else
					{
						amnt.getAmountFormat().setCurrencySymbol("");
						amnt.getAmountFormat().setShowCurrencySymbol(false);
					}
				}
				catch(Exception e) {}

				try
				{
					amnt.setAmount((String)value);

					//Update value to right format
					value = amnt.getText();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

 			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);

			//Notify listeners of the updated cell
			fireTableCellUpdated(row, column);

			/* If refresh needs to occur don't set off new recursive event
				during the setValueAt events */
			if(refresh) return;

			//Calculate case duty if duty to be added and the duty paid status is changed
			if(column == dutyPaidColumn)
			{
				//Get currency
				try
				{
					amountFormat.setCurrencySymbol(getCurrencySymbol());
				}
				catch(Exception e) {}

				LightAmountField caseDuty = new LightAmountField();
				caseDuty.setAmountFormat(amountFormat);

				// Key index 1 holds the productID and value column 2 holds the duty paid flag. A
				// row added without a product has a null key here, and this line would fail.
				long productID = ((Long)getKeyValueAt(row, 1)).longValue();
				boolean dutyPaid = ((Boolean)getValueAt(row, 2)).booleanValue();
				float prodCaseDuty = 0;

				try
				{
					prodCaseDuty = getProductCaseDuty(productID);
				}
				catch(Exception ex) {}

				// Duty is charged only when duty is added to the order and the goods are not
				// marked duty paid. Otherwise case duty becomes zero. The new case duty value goes
				// back through setValueAt, which then recomputes the totals.
				if(addDutyToOrder && !dutyPaid)
				{
					caseDuty.setAmount(prodCaseDuty);
				}
				else
				{
					caseDuty.setAmount(0.0);
				}

				setValueAt(caseDuty.getText(), row, caseDutyColumn);
			}
		
			if(column == casesReturnedColumn || column == bottlesReturnedColumn ||
				column == casePriceColumn || column == caseDutyColumn)
			{
				//Get currency
				try
				{
					amountFormat.setCurrencySymbol(getCurrencySymbol());
				}
				catch(Exception e) {}

				LightAmountField casePrice = new LightAmountField();
				casePrice.setAmountFormat(amountFormat);
				LightAmountField caseDuty = new LightAmountField();
				caseDuty.setAmountFormat(amountFormat);
				LightNumberField casesReturned = new LightNumberField();
				LightNumberField bottlesReturned = new LightNumberField();
				LightAmountField totalPrice = new LightAmountField();
				totalPrice.setAmountFormat(amountFormat);
				LightAmountField totalDuty = new LightAmountField();
				totalDuty.setAmountFormat(amountFormat);
				LightAmountField totalNetOfDuty = new LightAmountField();
				totalNetOfDuty.setAmountFormat(amountFormat);

				try
				{
					casePrice.setAmount((String)getValueAt(row, casePriceColumn));
				}
				catch(Exception e) {}

				try
				{
					caseDuty.setAmount((String)getValueAt(row, caseDutyColumn));
				}
				catch(Exception e) {}

				try
				{
					casesReturned.setNumber((String)getValueAt(row, casesReturnedColumn));
				}
				catch(Exception e) {}

				try
				{
					bottlesReturned.setNumber((String)getValueAt(row, bottlesReturnedColumn));
				}
				catch(Exception e) {}

				int bottlesPerCase = 1;
				if(getKeyValueAt(row, dutyPaidColumn) != null)
				{
					bottlesPerCase =
						((Integer)getKeyValueAt(row, dutyPaidColumn)).intValue();
				}

				// Loose bottles count as a fraction of a case. For example, 2 cases and 6 bottles
				// at 12 per case give 2.5 cases. bottlesPerCase defaults to 1 when the key is
				// unset. A stored value of 0 would divide by zero and give infinity.
				float totalCases = casesReturned.getNumber() +
					((float)bottlesReturned.getNumber() / (float)bottlesPerCase);

				try
				{
					totalPrice.setAmount(casePrice.getAmount() * totalCases);
				}
				catch(Exception e) {}

				try
				{
					totalDuty.setAmount(caseDuty.getAmount() * totalCases);
				}
				catch(Exception e) {}

				try
				{
					// Net of duty is total price minus total duty. The price may already include
					// duty when duty is added to the order.
					totalNetOfDuty.setAmount(totalPrice.getAmount() - totalDuty.getAmount());
				}
				catch(Exception e) {}

				// This is set before the three writes below and cleared after them. If it were
				// left set, every later edit would skip recalculation.
				refresh = true;

				// An empty formatted text is skipped so a failed calculation does not blank the
				// cell.
				if(!totalPrice.getText().equals(""))
					setValueAt(totalPrice.getText(), row, totalPriceColumn);
				if(!totalDuty.getText().equals(""))
					setValueAt(totalDuty.getText(), row, totalDutyColumn);
				if(!totalNetOfDuty.getText().equals(""))
					setValueAt(totalNetOfDuty.getText(), row, totalNetOfDutyColumn);

				refresh = false;

				//Calculate total cases, bottles, price and duty
				calculateTotals();
			}
		}

		/**
			Method to calculate total cases, bottles, price and duty
		*/
		public void calculateTotals()
		{
			//Calculate total cases, bottles, price and duty
			int totalCases = 0;
			int totalBottles = 0;
			float totalPrice = 0;
			float totalDuty = 0;
			float totalNetOfDuty = 0;

			//Get currency
			try
			{
				amountFormat.setCurrencySymbol(getCurrencySymbol());
			}
			catch(Exception e) {}

			LightNumberField cases = new LightNumberField();
			LightNumberField bottles = new LightNumberField();
			LightAmountField totalPriceAmount = new LightAmountField();
			totalPriceAmount.setAmountFormat(amountFormat);
			LightAmountField totalDutyAmount = new LightAmountField();
			totalDutyAmount.setAmountFormat(amountFormat);
			LightAmountField totalNetOfDutyAmount = new LightAmountField();
			totalNetOfDutyAmount.setAmountFormat(amountFormat);

			for(int row = 0; row < getRowCount(); row++)
			{
				try
				{
					cases.setNumber((String)getValueAt(row, casesReturnedColumn));
				}
				catch(Exception e) { cases = new LightNumberField(); }

				try
				{
					bottles.setNumber((String)getValueAt(row, bottlesReturnedColumn));
				}
				catch(Exception e) { bottles = new LightNumberField(); }

				try
				{
					totalPriceAmount.setAmount((String)getValueAt(row, totalPriceColumn));
				}
				catch(Exception e) {}

				try
				{
					totalDutyAmount.setAmount((String)getValueAt(row, totalDutyColumn));
				}
				catch(Exception e) {}

				try
				{
					totalNetOfDutyAmount.setAmount((String)getValueAt(row, totalNetOfDutyColumn));
				}
				catch(Exception e) {}

				totalCases += cases.getNumber();
				totalBottles += bottles.getNumber();
				totalPrice += totalPriceAmount.getAmount();
				totalDuty += totalDutyAmount.getAmount();
				totalNetOfDuty += totalNetOfDutyAmount.getAmount();
			}

			//Update context
			setTotalCases(totalCases);
			setTotalBottles(totalBottles);
			setTotalPrice(totalPrice);
			setTotalDuty(totalDuty);
			setTotalNetOfDuty(totalNetOfDuty);
		}

		/**
			Set invisible key value for a row and column
			@param value object containing value to be set
			@param row row number
			@param column column number
		*/
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
			Gets modified status of the return items model
			@return modified status
		*/
		public boolean modified()
		{
			if(modifiedRows.isEmpty())
			{
				return false;
			}
			else
			{
				return true;
			}
		}

		/**
			Method to check if stock items have been created for this return by the warehouse
			(This is indicated by a rotation number set for all return items)
			@return true if return items have been received and false if not
		*/
		public boolean getReceivedByWarehouse()
		{
			boolean receivedByWarehouse = true;
	
			// A return with no items counts as not received.
			if(rows.isEmpty())
			{
				receivedByWarehouse = false;
			}
	
			for(int rowId = 0; rowId < rows.size(); rowId++)
			{
				String rotationNo = (String)getValueAt(rowId, rotationNoColumn);
	
				if(rotationNo == null || rotationNo.equals(""))
				{
					//Rotation number not set
					receivedByWarehouse = false;
					break;
				}
			}
	
			return receivedByWarehouse;
		}
	}

        class AutoCompleteComboBoxEditor implements ComboBoxEditor
        {
		private TextFieldList list;
                private JComboBox cb;
                
                AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox)
                {
			list=lst;
                        cb=chkbox;
                        
                        list.addItemListener
                        (
                                new ItemListener()
                                {
                                        public void itemStateChanged(ItemEvent e){}
                                }
                        );
                }

                //Implementation methods
                public Component getEditorComponent()
                {
                        return list.getAutoCompleteField();
		}

                public void addActionListener(ActionListener l)
                {
			list.getAutoCompleteField().addActionListener(l);
                }

                public void addKeyListener(KeyListener l)
                {
			list.getAutoCompleteField().addKeyListener(l);
                }
                
                /**
                 * These do nothing. The combo box cannot remove listeners or select text through
                 * this editor.
                 */
                public void removeActionListener(ActionListener l) {}
                public void selectAll() {}
                public void setItem(Object item)
                {
			// Expects String items. The reason list holds only Strings.
			list.getAutoCompleteField().setText((String)item);
                }
                public Object getItem()
                {
			return list.getAutoCompleteField().getText();
                }

                //Conditional implementation methods for compound editors
                public Font getFont()
                {
                        return list.getAutoCompleteField().getFont();
                }

                public void setFont(Font f)
                {
			list.getAutoCompleteField().setFont(f);
                }
	}
}
