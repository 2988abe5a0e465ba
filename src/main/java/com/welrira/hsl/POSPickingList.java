/*
 * Shows a panel of POS orders that are neither dispatched nor on hold, one row per order, with
 * number, date, customer, courier, notes, ordered kits and products, and a picked flag. The inner
 * table model runs the order query on Params.db_statement and loads rows in pages of up to 5000 by
 * re-running the query and skipping ahead. It builds each row's item text with a second query per
 * order. Header clicks, the Back and Forward buttons and find() all reload through the model, and
 * column settings are reapplied after each reload. save() writes edited courier and picked values
 * back to tblPOSOrder.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ComboBoxCellEditor;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.table.TableColumnModel;

/**
 * Package-private panel whose state lives mostly in posPickingListModel; the courier lists and
 * sort settings are held here and read by the inner model.
 */
class POSPickingList extends JPanel
{
   private POSPickingListModel posPickingListModel;
   private JTable posPickingListTable;
   private JScrollPane posPickingListTableScrollPane;
   private JButton navigateBack;
   private JButton navigateForward;
   private JLabel navigateLabel;
   private JButton pickAll;
   /**
    * Model column index whose ORDER BY clause executeQuery appends. It starts at 2, the Customer
    * column, so the first load sorts by trading name.
    */
   private int sortColumn = 2;
   /**
    * Spliced verbatim after the ORDER BY column, so it must stay exactly "asc" or "desc".
    */
   private String sortDirection = "asc";
   private KeyEvent lastKeyEvent;
   /**
    * Parallel lists filled by getCouriers: index i of courierIDs is the database ID for the name
    * at index i of courierNames, with a blank entry and ID 0 at index 0.
    */
   private Vector<Integer> courierIDs;
   private Vector<String> courierNames;
   
   
   POSPickingList()
   {
      // The model, table, scroll pane, label and button must exist before resultsTable and
      // setupNavigationPanel configure them, and the model's loadRecordSet writes to
      // navigateLabel. courierNames must exist too, because setColumnCells hands it to the courier
      // combo box.
      posPickingListModel = new POSPickingListModel();
      posPickingListTable = new JTable(posPickingListModel);
      posPickingListTableScrollPane = new JScrollPane(posPickingListTable);
      navigateLabel = new JLabel();
      pickAll = new JButton("Pick All");
      courierIDs = new Vector<Integer>();
      courierNames = new Vector<String>();
		 
      resultsTable();
      JPanel navigationPanel = setupNavigationPanel();

      setLayout(new java.awt.BorderLayout(0,10));

      add(setupFilterPanel(), BorderLayout.NORTH);
      add(posPickingListTableScrollPane, BorderLayout.CENTER);
      add(navigationPanel, BorderLayout.SOUTH);
      
      setBorder(new EmptyBorder(10, 5, 5, 5));
   }
   
   
	private JPanel setupFilterPanel()
	{
      pickAll.setFont(pickAll.getFont().deriveFont(11.0f));
		pickAll.setPreferredSize(new Dimension(60,20));
      pickAll.setToolTipText("Pick all items");

      // Pick All only ticks the rows on the current page, through the model; the changes stay
      // unsaved until save().
      pickAll.addActionListener(new ActionListener()
		{
	      public void actionPerformed(ActionEvent ae)
			{
				posPickingListModel.pickAll();
	      }
      });
		
      JPanel filterPanel = new JPanel();
      filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,3,0));         
      filterPanel.add(pickAll);   
      
		return filterPanel;
   }   
   
   
   private void resultsTable()
	{
      posPickingListTable.setPreferredScrollableViewportSize(new Dimension(850,325));  
      posPickingListTableScrollPane.setPreferredSize(new Dimension(860,370));
      
      // Widths and renderers are applied here, then again after every reload.
      // fireTableChanged(null) makes JTable rebuild its columns from the model, which drops these
      // settings.
      setColumnSizes();
      setColumnCells();

      posPickingListTable.setShowHorizontalLines(false);
      // Five standard row heights leave room for the multi-line Customer, Courier, Notes and
      // Kit/Item cells.
      posPickingListTable.setRowHeight((posPickingListTable.getRowHeight()) * 5);

      // header listener to handle sorting before the query is run
      JTableHeader th = posPickingListTable.getTableHeader();
      th.addMouseListener(new MouseAdapter()
		{
         public void mouseClicked(MouseEvent e)
			{
            TableColumnModel columnModel = posPickingListTable.getColumnModel();
            // The X position gives a view column, which is converted to the model index in case
            // columns were dragged into another order. -1 means the click missed every column.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX()); 
				int column = posPickingListTable.convertColumnIndexToModel(viewColumn);
            if (e.getClickCount() == 1 && column != -1)
				{
               // Re-sorting reloads the page from the database, so pending edits must be saved
               // first; if saveModifications returns false, the sort is cancelled.
               if (!Params.navigation.saveModifications()) return;
               // Example: with Customer sorted ascending, a second click on Customer switches to
               // desc, while a click on Date starts again at asc.
               if (column == sortColumn)   // toggle ascending & descending sort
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
               // find re-runs the query with the new ORDER BY and returns to the first page.
               find();
            }
         }
      });
   }

   
   private JPanel setupNavigationPanel()
	{
      navigateBack = new JButton(Images.backIcon);
      navigateForward = new JButton(Images.forwardIcon);
      navigateBack.setToolTipText("Previous group of records");
      navigateForward.setToolTipText("Next group of records");
      navigateBack.setPreferredSize(new Dimension(22,22));
      navigateForward.setPreferredSize(new Dimension(22,22));
      // Both buttons start disabled; find enables them according to the first page it loads.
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
					// Changing page replaces the model rows, so unsaved edits must be kept, or the
					// move is abandoned.
					if (!Params.navigation.saveModifications()) return;
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               posPickingListModel.previousRecordSet();

               navigateBack.setCursor(Cursor.getDefaultCursor());
               // A reload fires a structure change that resets the columns and the selection, so
               // widths, renderers and the first-row selection are reapplied.
               setColumnSizes();
               setColumnCells();
               posPickingListTable.addRowSelectionInterval(0,0);
               posPickingListTable.requestFocus();
               
               // Back is only useful when the page does not start at record 1.
               if (posPickingListModel.getFirstRecordSetRow() == 1)
					{
                  navigateBack.setEnabled(false);
               }
               else
					{
						navigateBack.setEnabled(true);
					}

               // endOfRecords is true once loadRecordSet found no row beyond this page.
               if (posPickingListModel.getEndOfRecords())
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
					if (!Params.navigation.saveModifications()) return;
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // Same sequence as Back, but moves past the rows already shown.
               posPickingListModel.nextRecordSet();

               navigateForward.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               posPickingListTable.addRowSelectionInterval(0,0);
               posPickingListTable.requestFocus();
					
               if (posPickingListModel.getFirstRecordSetRow() == 1)
					{
                  navigateBack.setEnabled(false);
               }
               else
					{
						navigateBack.setEnabled(true);
					}

               if (posPickingListModel.getEndOfRecords())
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
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      JPanel navLabelPanel = new JPanel();
      navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      navLabelPanel.add(navigateLabel);

      JPanel navButtonPanel = new JPanel();
      navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
      navButtonPanel.add(navigateBack);
      navButtonPanel.add(navigateForward);

      JPanel navPanel = new JPanel();
      // Two equal-width cells: the record-range label on the left and the arrow buttons pushed to
      // the right.
      navPanel.setLayout(new GridLayout(0,2,0,0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);
      
      return navPanel;
   }


   /**
    * Preferred widths in the order Number, Date, Customer, Courier, Notes, Kit/Item, Picked. They
    * add up to 850, the viewport width set in resultsTable.
    */
   private void setColumnSizes()
	{
		TableColumn column = null;
		column = posPickingListTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(50);

      column = posPickingListTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(70);

      column = posPickingListTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(150);

      column = posPickingListTable.getColumnModel().getColumn(3);
      column.setPreferredWidth(140);

      column = posPickingListTable.getColumnModel().getColumn(4);
      column.setPreferredWidth(180);
                          
		column = posPickingListTable.getColumnModel().getColumn(5);
      column.setPreferredWidth(220);

		column = posPickingListTable.getColumnModel().getColumn(6);
      column.setPreferredWidth(40);
   }
   
   
   private void setColumnCells()
	{
      MyDefaultCellRenderer renderer;
      MultiLineCellRenderer multiLineRenderer;
			
      // The shared header renderer is centred and given a tooltip only when it is a
      // DefaultTableCellRenderer.
      TableCellRenderer headerRenderer = posPickingListTable.getTableHeader().getDefaultRenderer();
      if (headerRenderer instanceof DefaultTableCellRenderer)
		{
         ((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Picking List");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
      }
      
      // Column = Number
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("POS order number");
      renderer.setHorizontalAlignment(SwingConstants.CENTER);
      posPickingListTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      // Columns 0 and 1 get editors, but isCellEditable rejects both columns, so these editors
      // never open.
      posPickingListTable.getColumnModel().getColumn(0).setCellEditor(new CellEditor(new TextField()));
      
      // Column = Date
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Order placed date");
      renderer.setHorizontalAlignment(SwingConstants.CENTER);
      posPickingListTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		posPickingListTable.getColumnModel().getColumn(1).setCellEditor(new CellEditor(new TextField()));        

      // Column = Customer
      multiLineRenderer = new MultiLineCellRenderer(false,false);
      multiLineRenderer.setToolTipText("Customer");
      posPickingListTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
      MultiLineCellEditor editor = new MultiLineCellEditor(Params.frame,"Customer Name",false,false);
      posPickingListTable.getColumnModel().getColumn(2).setCellEditor(editor);

      // Column = Courier
		multiLineRenderer = new MultiLineCellRenderer(false,false);
      multiLineRenderer.setToolTipText("Courier");
		posPickingListTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
		// The combo box offers courierNames as last loaded by getCouriers. The chosen name is
		// stored in the cell as text and mapped back to an ID only in save.
		JComboBox couriers = new JComboBox(courierNames);
		ComboBoxCellEditor comboEditor = new ComboBoxCellEditor(couriers);
		posPickingListTable.getColumnModel().getColumn(3).setCellEditor(comboEditor);

      // Column = Notes
      multiLineRenderer = new MultiLineCellRenderer(false,false);
      multiLineRenderer.setToolTipText("Notes");
      posPickingListTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);
      editor = new MultiLineCellEditor(Params.frame,"Notes",false,false);
      posPickingListTable.getColumnModel().getColumn(4).setCellEditor(editor);

      // Column = Kit/Item
      multiLineRenderer = new MultiLineCellRenderer(false,false);
      multiLineRenderer.setToolTipText("Kit/Item");
      posPickingListTable.getColumnModel().getColumn(5).setCellRenderer(multiLineRenderer);
      editor = new MultiLineCellEditor(Params.frame,"Kit/Item",false,false);
      posPickingListTable.getColumnModel().getColumn(5).setCellEditor(editor);
		
      // Column = Picked
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
      checkBoxRenderer.setToolTipText("Picked");
		posPickingListTable.getColumnModel().getColumn(6).setCellRenderer(checkBoxRenderer);
   }   
   
   
   /**
    * Moves the viewport so the top-left of the row's first cell sits at the top-left of the
    * visible area, then repaints the frame.
    */
   private void scrollRowToVisible(int row)
	{
      JViewport viewport = posPickingListTableScrollPane.getViewport();
		Rectangle rect = posPickingListTable.getCellRect(row,0,true);
      viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
   }


	/**
	 * Deferred with invokeLater so it runs after the current event is processed. It makes the row
	 * the only selection, starts editing the cell and focuses the editor component; the cast needs
	 * the column's editor to be a DefaultCellEditor.
	 */
	private void editCell(final int row, final int column)
	{
		EventQueue.invokeLater(new Runnable() 
		{
			public void run()
			{
				posPickingListTable.clearSelection();
				posPickingListTable.addRowSelectionInterval(row,row);
				posPickingListTable.editCellAt(row,column);
				posPickingListTable.requestFocus();
				((DefaultCellEditor)posPickingListTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}


   /**
    * Linear search of courierNames in which the first equal name wins; an unmatched or blank name
    * yields 0, the ID of the blank entry. A null argument would throw, so save checks for null
    * first.
    */
   private int getCourierID(String courierName)
	{
		int courierID = 0;
		for (int i=0; i < courierNames.size(); i++)
		{
			if (courierName.equals(courierNames.elementAt(i)))
			{
				courierID = (courierIDs.elementAt(i)).intValue();
				break;
			}
		}
		
		return courierID;
   }
	  

	/**
	 * Reverse of getCourierID: returns the name for the first matching ID, or an empty string when
	 * no courier has that ID.
	 */
	private String getCourierName(int courierID)
	{
		String courierName = "";
		for (int i=0; i < courierIDs.size(); i++)
		{
			if (courierID == courierIDs.elementAt(i).intValue())
			{
				courierName = courierNames.elementAt(i);
				break;
			}
		}
		
		return courierName;
	}


	/**
	 * Refills both courier lists in one pass so their indexes stay paired. A SQL failure is
	 * rethrown as a plain Exception carrying message, SQL state and vendor code, leaving the blank
	 * entry plus any rows already read.
	 */
	private void getCouriers() throws Exception
	{
		courierIDs.removeAllElements();
		courierNames.removeAllElements();
	
		// add a blank option
		courierIDs.addElement(new Integer(0));
		courierNames.addElement("");
		String query = " select ID,"
							+ "\t Name "
							+ "from"
							+ "\t tblCourier "
							+ "order by Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int courierID = resultSet.getInt(1);
				String courierName = resultSet.getString(2);
				// Names are trimmed so they equal the trimmed courier names that loadRecordSet
				// puts in the Courier cells; getCourierID relies on that exact match.
				if (courierName != null)
				{
					courierName = courierName.trim();
				}
				courierIDs.addElement(new Integer(courierID));
				courierNames.addElement(courierName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
   }
	   	
	   
   /**
    * Saving first makes the report read current courier and picked values from the database.
    * Cancelling the dialog returns null and skips the report. print and printPreview differ only
    * in the second argument to runPOSPickingListReport, 2 here and 1 there.
    */
   public void print() throws Exception
	{
      // save any pending changes
      Params.navigation.actionSave();

		// ask which items are to be included
		boolean pickedItemsOnly = false;
		String[] selectionValues = {"All items", "Picked items only"};
		String initialSelection = "All items";
		String selection = (String)JOptionPane.showInputDialog(Params.frame, "Which items are to be included?", "Export Picking List", JOptionPane.QUESTION_MESSAGE, null, selectionValues, initialSelection);
		if (selection == null)
		{
			return;
		}
		if (selection.equals("Picked items only"))
		{
			pickedItemsOnly = true;
		}
		
      Params.crystalReport.runPOSPickingListReport(pickedItemsOnly, 2, "");
   }	   


   /**
    * Same flow as print, passing 1 as the report's second argument.
    */
   public void printPreview() throws Exception
	{
      // save any pending changes
      Params.navigation.actionSave();

		// ask which items are to be included
		boolean pickedItemsOnly = false;
		String[] selectionValues = {"All items", "Picked items only"};
		String initialSelection = "All items";
		String selection = (String)JOptionPane.showInputDialog(Params.frame, "Which items are to be included?", "Export Picking List", JOptionPane.QUESTION_MESSAGE, null, selectionValues, initialSelection);
		if (selection == null)
		{
			return;
		}
		if (selection.equals("Picked items only"))
		{
			pickedItemsOnly = true;
		}
		
      Params.crystalReport.runPOSPickingListReport(pickedItemsOnly, 1, "");
   }


   /**
    * Couriers are loaded before find so the combo editor that find rebuilds through setColumnCells
    * offers the current list. A courier failure is reported, but the order list still loads.
    */
   public void init()
	{
		try
		{
			getCouriers();
      }
      catch (Exception ex)
		{
         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      find();
   }
   
	
   /**
    * Empties the model, reapplies the column settings, hides the paging controls and disables both
    * print actions.
    */
   public void clear()
	{
      posPickingListModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.printPreviewAction.setEnabled(false);
      Params.navigation.printAction.setEnabled(false);
   }   
	
   
   /**
    * Runs the query from the first page; an error is shown, and the method carries on with
    * whatever rows the model holds.
    */
   public void find()
	{
      try
		{
         posPickingListModel.executeQuery();
      }
      catch (Exception e)
		{
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      setColumnSizes();
      setColumnCells();

      // With no rows, paging is hidden and printing is disabled. Otherwise row 0 is selected and
      // Back is disabled, because a fresh query always starts at record 1. Forward is enabled only
      // when a further page exists.
      if (posPickingListModel.getRowCount() < 1)
		{
         posPickingListModel.clear();
         posPickingListModel.clear();
         setColumnSizes();
         setColumnCells();
         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
         Params.navigation.printPreviewAction.setEnabled(false);
         Params.navigation.printAction.setEnabled(false);
      }
      else
		{
         posPickingListTable.addRowSelectionInterval(0,0);
         posPickingListTable.requestFocus();
         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);
         navigateBack.setEnabled(false);

         if (!posPickingListModel.getEndOfRecords())
			{
            navigateForward.setEnabled(true);
         }

         Params.navigation.printPreviewAction.setEnabled(true);
         Params.navigation.printAction.setEnabled(true);
      }
   }
	
	
	/**
	 * Writes pending courier and picked changes through the model; on failure, the exception
	 * propagates before the column settings are reapplied.
	 */
	public void save() throws Exception
	{
		try
		{
			posPickingListModel.save();
		}
		catch (Exception e)
		{
			throw(e);
		}
	
		setColumnSizes();
		setColumnCells();
	}


	public void delete() throws Exception
	{
	}

	
	/**
	 * True while the current page holds an edit not yet written by save.
	 */
	public boolean modified()
	{
      return posPickingListModel.modified();
	}
	
	
   /**
    * Table model holding one page of orders. rows and keys are parallel: each index holds the
    * seven display values and the order and customer IDs for the same order.
    */
   class POSPickingListModel extends AbstractTableModel
	{
		String query;
		String countQuery;
		/**
		 * Shared by the paging methods and loadRecordSet, which reads from whichever result set
		 * was opened last.
		 */
		ResultSet resultSet;
		public String [] columnNames = {"Number","Date","Customer","Courier","Notes","Kit/Item","Picked"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Page-relative row indexes edited since the last load or save, each listed once; save
		 * walks them in edit order.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * 1-based positions, in the full result, of the page's first row and of the last row
		 * loaded (0 before any load). Example: a second full page spans 5001 to 10000.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		/**
		 * Total from countQuery, shown in the label as the "of" figure.
		 */
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size: a page holds at most this many rows.
		 */
		int numRecordSetRows = 5000;


      public POSPickingListModel()
		{
      }
		
		
		public void executeQuery() throws Exception
		{
			// Selects orders that are neither dispatched nor on hold. The left joins keep orders
			// whose customer, address or courier is missing, leaving those columns null.
			query = " select tblPOSOrder.ID,"
					+ "\t     tblPOSOrder.POSOrderNumber,"
					+ "\t     tblPOSOrder.OrderPlacedDate,"
					+ "\t     tblCustomer.ID,"
					+ "\t     tblCustomer.TradingName,"
					+ "        tblAddress.Line1,"
					+ "        tblAddress.Line2,"
					+ "        tblAddress.Line3,"
					+ "        tblAddress.Town,"
					+ "        tblAddress.County,"
					+ "        tblAddress.Postcode,"
					+ "        tblAddress.Country,"
					+ "\t     tblCourier.Name,"
					+ "\t     tblPOSOrder.Notes,"
					+ "\t     tblPOSOrder.Picked "
					+ "from "
					+ "  ((tblPOSOrder left join tblCustomer on "
					+ "    tblCustomer.ID = tblPOSOrder.CustomerID) left join tblAddress on "
					+ "    tblAddress.ID = tblCustomer.AddressID) left join tblCourier on "
					+ "    tblCourier.ID = tblPOSOrder.CourierID "
					+ "where "
					+ " tblPOSOrder.OrderDispatchedDate is null and "
					+ "   tblPOSOrder.OnHold = 'F'";		
			
			// Uses the same joins and filter as query, so the total matches the rows query can
			// return.
			countQuery = " select count(*) "
						+ "from "
						+ "  ((tblPOSOrder left join tblCustomer on "
						+ "    tblCustomer.ID = tblPOSOrder.CustomerID) left join tblAddress on "
						+ "    tblAddress.ID = tblCustomer.AddressID) left join tblCourier on "
						+ "    tblCourier.ID = tblPOSOrder.CourierID "
						+ "where "
						+ " tblPOSOrder.OrderDispatchedDate is null and "
						+ "   tblPOSOrder.OnHold = 'F'";		
				
			// Only columns 0 to 3 and 6 add an ORDER BY; sorting on column 4 or 5 leaves the query
			// without one.
			if (sortColumn == 0)
			{
				query += " order by tblPOSOrder.POSOrderNumber " + sortDirection;
			}

			if (sortColumn == 1)
			{
				query += " order by tblPOSOrder.OrderPlacedDate " + sortDirection;
			}

			if (sortColumn == 2)
			{
				query += " order by tblCustomer.TradingName " + sortDirection;
			}

			if (sortColumn == 3)
			{
				query += " order by tblCourier.Name " + sortDirection;
			}

			if (sortColumn == 6)
			{
				query += " order by tblPOSOrder.Picked " + sortDirection;
			}

         try
			{
            // A failed count is shown but not rethrown, so numRecords keeps its previous value and
            // paging still runs.
            getNumRecords();
         } 
         catch (Exception ex)
			{
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
				
			// Reset so nextRecordSet skips nothing and loads from the first row.
			firstRecordSetRow = 1;
   		lastRecordSetRow = 0;
			endOfRecords = false;

			try
			{
				nextRecordSet();
			}
			catch (Exception e)
			{
				throw(e);
			}
		}
		
		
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
		 * Re-runs query, moves the cursor past the rows already paged through, then loads the next
		 * page; it does nothing once endOfRecords is set. Example with 12000 matches: after page
		 * one lastRecordSetRow is 5000, so this call skips 5000 rows, sets firstRecordSetRow to
		 * 5001 and loads through row 10000.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords)
			{
				return;
			}

			// clear current data as we're starting from scratch
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
		
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}			 
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// set resultSet cursor to start of nextRecordSet
			if (lastRecordSetRow > 0 )
			{
				firstRecordSetRow = 1;
				// Leaves firstRecordSetRow one past lastRecordSetRow, the 1-based position of the
				// first row about to be loaded.
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}				

			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw(e);
			}
	
			resultSet.close();
		}		
		

		/**
		 * Re-runs query and skips to the start of the previous page, relying on every earlier page
		 * being full. Example on rows 10001 to 12000: 12000 minus 2000 current rows minus 5000
		 * gives 5000, so 5000 rows are skipped, firstRecordSetRow becomes 5001 and loading ends at
		 * 10000.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1)
			{
				return;
			}
				
			// clear current data as we're starting from scratch
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}			 
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
				
			// set resultSet cursor to start of previous recordSet
			if (firstRecordSetRow > 1 )
			{
				// reset end of records flag
				endOfRecords = false;
					
				// move back through resultSet to location of previous recordset
				firstRecordSetRow = 1;
				// When the previous page is the first, the bound is 0, the loop does nothing and
				// firstRecordSetRow stays 1.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;				
				}
				// Set to the row just before the page, so loadRecordSet's increments end on the
				// page's last row.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}				

			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw(e);
			}
	
			resultSet.close();
		}		
		
		
		/**
		 * Reads up to numRecordSetRows rows from resultSet at its current position and appends
		 * each to rows and keys. Each row is counted into numCurrentSetRows and lastRecordSetRow.
		 * The method then notifies the table and refreshes the record-range label.
		 */
		private void loadRecordSet() throws Exception
		{
			long posOrderID;
			String posOrderNumber;
			// One date field is reused for every row; only its formatted text goes into the row.
			LightDateField orderPlacedDate = new LightDateField();
         orderPlacedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			long customerID;
			String customerName;
			String addressLine1;
			String addressTown;
			String addressPostcode;
			String courierName;
			String notes;
			String orderPicked;
			String posItems;
			int itemType;
			String posKitName;
			String posProductDescription;
			int quantityOrdered;
			boolean picked;
					 							
			numCurrentSetRows = 0;
			// Reads at most numRecordSetRows rows. endOfRecords is set when the result set runs
			// out, or after the loop when no row follows a full page, so Next is then disabled.
			while (true)
			{
				if (resultSet.next())
				{
					posOrderID = resultSet.getLong(1);
					posOrderNumber = resultSet.getString(2);
					orderPlacedDate.setDate(resultSet.getDate(3));
					customerID = resultSet.getLong(4);
					customerName = resultSet.getString(5);
					addressLine1 = resultSet.getString(6);
					resultSet.getString(7);
					resultSet.getString(8);
					addressTown = resultSet.getString(9);
					resultSet.getString(10);
					addressPostcode = resultSet.getString(11);
					resultSet.getString(12);
					courierName = resultSet.getString(13);
					notes = resultSet.getString(14);
					orderPicked = resultSet.getString(15);
					
					if (posOrderNumber != null)
					{
						posOrderNumber = posOrderNumber.trim();
					}
					
					// A null trading name, as from an order without a matching customer, stays
					// null in the Customer cell.
					if (customerName != null)
					{
						customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					}

					if (courierName != null)
					{
						courierName = courierName.trim();
					}
					else
					{
						courierName = "";
					}					

					if (notes != null)
					{
						notes = notes.trim();
					}
					else
					{
						notes = "";
					}
					
					picked = false;
					// Only an exact "T" counts as picked; null or any other value shows unticked,
					// matching what save writes back.
					if ((orderPicked != null) && orderPicked.equals("T"))
					{
						picked = true;
					}

					// now get the kits/products and quantities for the order
					posItems = "";
					String query2 = " select tblPOSOrderItem.ItemType,"
									+ "        tblPOSKit.Name,"
									+ "        tblPOSProduct.Description,"
									+ "        tblPOSOrderItem.QuantityOrdered "
									+ "from "
									+ "  (tblPOSOrderItem left join tblPOSKit on "
									+ "    tblPOSKit.ID = tblPOSOrderItem.POSKitID) left join tblPOSProduct on "
									+ "    tblPOSProduct.ID = tblPOSOrderItem.POSProductID "
									+ "where "
									+ " tblPOSOrderItem.POSOrderID = " + posOrderID
									+ " order by tblPOSKit.Name";
			
					// A second statement is used because executing another query on db_statement
					// would close resultSet, which the outer loop is still reading.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					while (resultSet2.next()) 
					{
						itemType = resultSet2.getInt(1);
						posKitName = resultSet2.getString(2);
						posProductDescription = resultSet2.getString(3);
						quantityOrdered = resultSet2.getInt(4);
						// Example: a kit "Box" ordered twice and a product "Leaflet" ordered five
						// times give "Box (x2)" and "Leaflet (x5)" on two lines. Item types other
						// than 1 and 2 add nothing.
						if(itemType == 1)   // kit
						{
							if (!posItems.equals(""))
							{
								posItems += "\n";
							}
							posItems += posKitName + " (x" + quantityOrdered + ")";
						}
						else if (itemType == 2)   // product
						{
							if (!posItems.equals(""))
							{
								posItems += "\n";
							}
							posItems += posProductDescription + " (x" + quantityOrdered + ")";
						}					 
					}
					resultSet2.close();
					
					// Cell order must match columnNames and the column indexes used by
					// getColumnClass, isCellEditable and save.
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(posOrderNumber);
					newRow.addElement(orderPlacedDate.getText());
					newRow.addElement(customerName);
					newRow.addElement(courierName);
					newRow.addElement(notes);
					newRow.addElement(posItems);
					newRow.addElement(new Boolean(picked));										

					rows.addElement(newRow);
					// Key column 0 is the order ID that save uses in its WHERE clause; column 1
					// holds the customer ID.
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(posOrderID));
					newKey.addElement(new Long(customerID));
					keys.addElement(newKey);
					numCurrentSetRows++;
					lastRecordSetRow++;
				}
				else
				{
					endOfRecords = true;
					break;
				}
				
				if (numCurrentSetRows == numRecordSetRows)
				{
					break;
				}
			}
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}

			try
			{
				fireTableChanged(null);
			}
			catch (Exception e)
			{
			}
			
			// Example: the second page of 12000 matches reads "Records 5001 to 10000 [of 12000]".
			// getNumRecordSetRows returns the total count, not the page size.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		
		/**
		 * Empties the page but leaves the paging counters and endOfRecords unchanged.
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
		

		public void addRow(int rowId)
		{
		}

		
		/**
		 * Issues one UPDATE per modified row, setting CourierID from the courier name and Picked
		 * to 'T' or 'F'; other edited cells are not written. Example: a ticked row with a blank or
		 * unknown courier gets CourierID = 0 and Picked = 'T'.
		 */
		public void save() throws Exception
		{
			int rowId;
			long posOrderID;
			String saveStatement = "";
			String picked;
			String courierName;
			boolean orderPicked;
			int courierID;
			
			int row = 0;
			while (row < modifiedRows.size())
			{         
				rowId = (modifiedRows.elementAt(row)).intValue();
				courierName = (String)getValueAt(rowId,3);
				orderPicked = ((Boolean)getValueAt(rowId,6)).booleanValue();
				
				courierID = 0;
				if (courierName != null)
				{
					courierID = getCourierID(courierName);
				}

				picked = "'F'";
				if (orderPicked)
				{
					picked = "'T'";
				}
				
				posOrderID = ((Long)getKeyValueAt(rowId,0)).longValue();
 		
				saveStatement = " update tblPOSOrder set "
								+ "   CourierID = " + courierID + ","
								+ "        Picked = " + picked + " "
								+ "where "
								+ " ID = " + posOrderID;
				try
				{				
					Params.db_statement.executeUpdate(saveStatement);
					// row advances only after a successful update. A failure throws with
					// modifiedRows intact, so a later save re-sends every listed row, including
					// those already written.
					row++;
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}

			// Cleared only after every update has succeeded.
			modifiedRows = new Vector<Integer>();
		}
		
		
		public void deleteRow(int rowId) throws Exception
		{    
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


		public Class getColumnClass(int column)
		{
			if (column == 0)
			{
				return String.class;
			}
			else if (column == 1)
			{
				return String.class;
			}
			else if (column == 2)
			{
				return String.class;
			}
			else if (column == 3)
			{
				return String.class;
			}
			else if (column == 4)
			{
				return String.class;
			}
			else if (column == 5)
			{
				return String.class;
			}
			else if (column == 6)
			{
				return Boolean.class;
			}
			
			return Object.class;
		}


		/**
		 * Customer, Courier, Notes, Kit/Item and Picked are editable, and each edit marks the row
		 * modified through setValueAt.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if ((column == 0) || (column == 1))    // cells which are never editable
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
			Vector<Object> row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}


      public Object getKeyValueAt(int aRow, int aColumn)
		{
         Vector<Object> key = (Vector)keys.elementAt(aRow);
         return key.elementAt(aColumn);
      }
		

		public void setValueAt(Object value, int row, int column)
		{
			// The row index is recorded once, however many of its cells change.
			if (modifiedRows.indexOf(new Integer(row)) < 0)
			{
				modifiedRows.addElement(new Integer(row));
			}

			Vector<Object> dataRow = (Vector)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}


      /**
       * Changes a key cell without marking the row modified.
       */
      public void setKeyValueAt(Object value, int row, int column)
		{
         Vector<Object> keyRow = (Vector)keys.elementAt(row);
         keyRow.setElementAt(value, column);
      }
	
	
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
       * Applies to the current page only; each row goes through setValueAt, so every row becomes
       * modified and each Picked cell is redrawn.
       */
      public void pickAll()
		{
         for (int i = 0; i < rows.size(); i++)
			{
           setValueAt(new Boolean(true),i,6);
         }
      }
   }         
}
