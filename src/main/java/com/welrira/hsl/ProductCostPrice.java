/*
 * Shows one product's dated cost-price records in a twelve-column Swing table, lets the user add,
 * edit and delete them, and writes them to tblProductCostPrice. The host calls find(productID) to
 * load and save(productID) to write. The inner model builds its SQL from the panel's productID and
 * sort fields and reads pages of up to 500 rows. For each row it looks up the supplier's currency
 * and exchange rate to derive a converted case price and two case-cost totals. Edited and inserted
 * rows are tracked by row index until save, and the supplier comes from the parent object through
 * a reflective getSupplierID call. Header clicks and the Back and Forward buttons rerun the query,
 * after which column widths, renderers and editors are reapplied, because each full reload
 * rebuilds the table's columns.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The inner model shares this panel's state: its SQL reads productID, sortColumn and
 * sortDirection, and its isCellEditable reads updateable, so these must be set before the model
 * queries or is edited. The column setup done in the constructor must be repeated after every full
 * model reload, because each reload rebuilds the table's columns.
 */
class ProductCostPrice extends JPanel
{
    /**
     * Object whose public no-argument getSupplierID method is called by reflection in
     * getSupplierID below; its result picks the supplier currency used for every row's exchange
     * rate.
     */
    private Object parent;
    /**
     * Owner window for the error and confirmation dialogs raised by this panel and its model.
     */
    private JFrame parentFrame;
 
    /**
     * Product whose cost-price rows are loaded, inserted, updated and deleted; it is concatenated
     * into every SQL statement, and clear() resets it to 0.
     */
    private long productID;

    /**
     * Created before the table so the table starts with the model's twelve columns; setColumnSizes
     * and setColumnCells index columns 0 to 11 of the resulting column model.
     */
    private ProductCostPriceModel productCostPriceModel = new ProductCostPriceModel();
    private JTable productCostPriceTable = new JTable(productCostPriceModel);
    private JScrollPane productCostPriceTableScrollPane = new JScrollPane(productCostPriceTable);

    /**
     * Created in setupNavigationPanel, so they stay null until the constructor has called it;
     * find, clear and the paging listeners all show, hide or enable them.
     */
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();

    /**
     * Model column index of the current sort; with "desc" the first load lists the newest
     * effective date first. Header clicks change both values and rerun the query.
     */
    private int sortColumn = 0;
    private String sortDirection = "desc";

    /**
     * Last key pressed in any cell editor; each Tab handler reads its Shift state and then resets
     * it to null.
     */
    private KeyEvent lastKeyEvent;

    /**
     * Add and Delete buttons; setUpdateable and init decide whether they are enabled.
     */
    private JButton addButton = new JButton(Images.addIcon);
    private JButton deleteButton = new JButton(Images.deleteIcon);
    
    /**
     * Set true while loadRecordSet fills the rows and back to false after it fires the table
     * change.
     */
    private boolean finding = false;

    /**
     * When false, isCellEditable refuses edits to every column and setUpdateable disables both
     * buttons.
     */
    private boolean updateable = true;

    /**
     * Rebuilt on every setColumnCells call; editCell focuses this field for column 0, so it must
     * be the same picker that column 0's current editor wraps.
     */
    private JDatePicker effectiveDatePicker;

    
    /**
     * The table must be configured before the layout is built, and setupNavigationPanel must run
     * before anything enables or hides the paging buttons, as find and clear do.
     */
    ProductCostPrice(Object parent, JFrame parentFrame)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;

        // Works before any query because the model already reports twelve column names, so the
        // column model already holds columns 0 to 11.
        resultsTable();
    	JPanel navPanel = setupNavigationPanel();

        // Control buttons go above, the scrolling table in the middle and the paging controls
        // below, with 5-pixel gaps.
        setLayout(new BorderLayout(0, 5));

        add(setupControlPanel(), BorderLayout.NORTH);
        add(productCostPriceTableScrollPane, BorderLayout.CENTER);
        add(navPanel, BorderLayout.SOUTH);

        setBorder(new EmptyBorder(5, 5, 5, 5));
    }
    
    /**
     * Both buttons are fixed at 22 by 22 pixels. Errors from delete, such as no selected row or a
     * database failure, are shown in an error dialog; add is called without a catch.
     */
    private JPanel setupControlPanel()
    {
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
        
		return controlPanel;
    }

    /**
     * Sets a 680 by 100 pixel initial viewport, applies column widths and per-column renderers and
     * editors, and turns header clicks into sorting done by the database query.
     */
    private void resultsTable()
    {
        productCostPriceTable.setPreferredScrollableViewportSize(new Dimension(680, 100));
        setColumnSizes();
        setColumnCells();
        productCostPriceTable.setShowHorizontalLines(false);

        JTableHeader th = productCostPriceTable.getTableHeader();
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = productCostPriceTable.getColumnModel();
                // getColumnIndexAtX gives a view index, or -1 outside any column. Converting it to
                // the model index keeps the sort tied to the data column even if the user has
                // dragged columns into another order, and -1 passes through unchanged.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = productCostPriceTable.convertColumnIndexToModel(viewColumn);

                if ((e.getClickCount() == 1) && (column != -1))
                {
                    // Clicking the sorted column flips its direction; clicking another column
                    // starts at ascending. Example: sorted on column 0 descending, a click on
                    // column 0 gives ascending, then a click on column 4 gives ShippingCost
                    // ascending.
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

                    // Only columns 0, 1, 4 to 8 and 11 map to an ORDER BY in executeQuery.
                    // Clicking the derived columns 2, 3, 9 or 10 records the column, but the query
                    // gets no ORDER BY clause. find() then reloads from the first page.
                    sortColumn = column;
                    find();
                }
            }
        });
    }

    /**
     * Both paging buttons start disabled; find enables Forward when more records exist, and each
     * paging action recomputes both buttons from the model's page position.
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
                	// The wait cursor shows on the button while the whole query is rerun and the
                	// skipped rows are read.
                	navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    productCostPriceModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model reloads with fireTableChanged(null), which JTable treats as a
                    // structure change that rebuilds its columns with default widths, renderers
                    // and editors, so they are applied again here.
                    setColumnSizes();
                    setColumnCells();
                    // Selects the first row of the new page so editing and row insertion have an
                    // anchor.
                    productCostPriceTable.addRowSelectionInterval(0, 0);
                    
                    // Back is possible only when the page does not start at record 1, and Forward
                    // only while the model has not reached the end of the results.
                    if (productCostPriceModel.getFirstRecordSetRow() == 1)
                    {
                    	navigateBack.setEnabled(false);
                    }
                    else
                    {
                    	navigateBack.setEnabled(true);
                    }

                    if (productCostPriceModel.getEndOfRecords())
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
                	JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Mirrors the Back handler but moves to the rows after the current page's last row.
        navigateForward.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                	navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Reruns the query and skips the rows already shown before loading the next
                    // page.
                    productCostPriceModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    productCostPriceTable.addRowSelectionInterval(0, 0);
                    
                    if (productCostPriceModel.getFirstRecordSetRow() == 1)
                    {
                    	navigateBack.setEnabled(false);
                    }
                    else
                    {
                    	navigateBack.setEnabled(true);
                    }

                    if (productCostPriceModel.getEndOfRecords())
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
        // Two equal grid cells: the record-range label on the left, the Back and Forward buttons
        // right-aligned.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Gives the date column a width of 80 and each of the eleven others 60. The header height is
     * set to 32 pixels so the two-line HTML column names fit, and its current width is kept.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;
        column = productCostPriceTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(80);
        column = productCostPriceTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(6);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(7);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(8);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(9);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(10);
        column.setPreferredWidth(60);
        column = productCostPriceTable.getColumnModel().getColumn(11);
        column.setPreferredWidth(60);
        JTableHeader header = productCostPriceTable.getTableHeader();
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    /**
     * Installs per-column tooltip renderers, editors for the editable columns 0, 1, 4 to 8 and 11,
     * and Tab handlers. Tab walks those columns in the order 0, 1, 4, 5, 6, 7, 8, 11 and wraps
     * back to 0; Shift+Tab goes the other way. Columns 2, 3, 9 and 10 only get renderers because
     * their values are derived. Must be called again after every model change that rebuilds the
     * columns.
     */
    private void setColumnCells()
    {
    	// The header's default renderer is shared by every column header, so this tooltip and
    	// centring apply to all of them.
    	TableCellRenderer headerRenderer = productCostPriceTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
        	((DefaultTableCellRenderer) headerRenderer).setToolTipText("Product Cost Price");
        	((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        
        // effective date
        DateRenderer dateRenderer = new DateRenderer();
        // Shows the stored date through DateRenderer, centred, or empty when the cell is null.
        dateRenderer.setToolTipText("Effective date");
        dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        productCostPriceTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);

        // The picker subclass completes partial input before committing. If the date model has no
        // month or year set, that field is taken from Params.getCurrentDate(). If that throws, the
        // field is left unset and the normal commit still runs.
        effectiveDatePicker = new JDatePicker()
        {
            public void commitEdit()
            {
            	if (!dateModel.isSet(Calendar.MONTH))
            	{
                	try
            		{
            			dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
            		}
                    catch (Exception e)
                    {}
            	}

            	if (!dateModel.isSet(Calendar.YEAR))
            	{
                	try
            		{
            			dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
            		}
                    catch (Exception e)
                    {}
            	}

            	super.commitEdit();
            }
        };
        // Uses the short date style for display and entry in the picker.
        effectiveDatePicker.setDateFormat(DateFormat.SHORT);
        effectiveDatePicker.setEditable(true); // allows user editing in text field
        // Tab from the date editor moves to column 1 of the selected row; Shift+Tab wraps back to
        // the last editable column, 11.
        effectiveDatePicker.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                
                if (ke != null)
                {
                	// VK_TAB equals the tab character code, so comparing the key character detects
                	// Tab whether or not Shift is held.
                	if (ke.getKeyChar() == KeyEvent.VK_TAB)
                    {
                		// Consumed so the component's normal Tab handling does not also act on the
                		// key after editCell has been queued.
                		ke.consume();

                    	if (lastKeyEvent.isShiftDown())
                        {
                			editCell(productCostPriceTable.getSelectedRow(), 11);
                        }
                        else
                        {
                        	editCell(productCostPriceTable.getSelectedRow(), 1);
                        }

                        lastKeyEvent = null;
                    }
                }
            }
        });
        // Wraps the picker as column 0's cell editor; editCell focuses the picker itself rather
        // than casting this editor.
        TableCellEditor dateEditor = JDatePicker.createTableCellEditor(effectiveDatePicker);
        productCostPriceTable.getColumnModel().getColumn(0).setCellEditor(dateEditor);
        
        // purchase cost per case
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Purchase price");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // Purchase price uses the currency-free format because the amount is in the supplier's
        // currency, shown in column 2, and is converted into local currency only in column 3.
        AmountField purchasePrice = new AmountField();
        purchasePrice.setAmountFormat(Params.noCurrencyAmountFormat);
        CellEditor editor = new CellEditor(purchasePrice);
        // Editing starts on a single click rather than needing a double click.
        editor.setClickCountToStart(1);
        // Tab moves on to shipping cost in column 4, skipping the read-only columns 2 and 3;
        // Shift+Tab returns to the date in column 0.
        editor.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                
                if (ke != null)
                {
                	if (ke.getKeyChar() == KeyEvent.VK_TAB)
                    {
                		ke.consume();

                    	if (lastKeyEvent.isShiftDown())
                        {
                			editCell(productCostPriceTable.getSelectedRow(), 0);
                        }
                        else
                        {
                        	editCell(productCostPriceTable.getSelectedRow(), 4);
                        }

                        lastKeyEvent = null;
                    }
                }
            }
        });
        // Edits committed here pass through the model's setValueAt, which reformats the text and
        // recalculates columns 3, 9 and 10.
        productCostPriceTable.getColumnModel().getColumn(1).setCellEditor(editor);
        
        // supplier currency
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Supplier currency");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        productCostPriceTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        
        // price per case
        renderer = new MyDefaultCellRenderer();
        // Location 1 uses EUR labels and formats; any other location uses GBP, matching the
        // model's column 3 heading.
        if (Params.location == 1)
        {
    		renderer.setToolTipText("Price per case EUR");
        }
        else
        {
        	renderer.setToolTipText("Price per case GBP");
        }
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // shipping cost
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Shipping cost");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

        // Local cost columns use the location's currency format, the same format the model applies
        // when it reformats edited values and loads rows.
        AmountField shippingCost = new AmountField();
        if (Params.location == 1)
        {
        	shippingCost.setAmountFormat(Params.EURAmountFormat);
        }
        else
        {
        	shippingCost.setAmountFormat(Params.GBPAmountFormat);
        }
        editor = new CellEditor(shippingCost);
        editor.setClickCountToStart(1);
        // Tab goes on to RH&D in column 5; Shift+Tab goes back to purchase price in column 1.
        editor.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                
                if (ke != null)
                {
                	if (ke.getKeyChar() == KeyEvent.VK_TAB)
                    {
                		ke.consume();

                    	if (lastKeyEvent.isShiftDown())
                        {
                			editCell(productCostPriceTable.getSelectedRow(), 1);
                        }
                        else
                        {
                        	editCell(productCostPriceTable.getSelectedRow(), 5);
                        }

                        lastKeyEvent = null;
                    }
                }
            }
         });
         productCostPriceTable.getColumnModel().getColumn(4).setCellEditor(editor);
         
        // RHD cost
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("RH&D cost");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

        AmountField rhdCost = new AmountField();
        if (Params.location == 1)
        {
        	rhdCost.setAmountFormat(Params.EURAmountFormat);
        }
        else
        {
        	rhdCost.setAmountFormat(Params.GBPAmountFormat);
        }
        editor = new CellEditor(rhdCost);
        editor.setClickCountToStart(1);
        // Tab goes to rent in column 6; Shift+Tab goes to shipping in column 4.
        editor.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                
                if (ke != null)
                {
                	if (ke.getKeyChar() == KeyEvent.VK_TAB)
                    {
                		ke.consume();

                    	if (lastKeyEvent.isShiftDown())
                        {
                			editCell(productCostPriceTable.getSelectedRow(), 4);
                        }
                        else
                        {
                        	editCell(productCostPriceTable.getSelectedRow(), 6);
                        }

                        lastKeyEvent = null;
                    }
                }
            }
         });
         productCostPriceTable.getColumnModel().getColumn(5).setCellEditor(editor);
         
        // rent cost
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Rent");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

        AmountField rentCost = new AmountField();
        if (Params.location == 1)
        {
        	rentCost.setAmountFormat(Params.EURAmountFormat);
        }
        else
        {
        	rentCost.setAmountFormat(Params.GBPAmountFormat);
        }
        editor = new CellEditor(rentCost);
        editor.setClickCountToStart(1);
        // Tab goes to pallet cost in column 7; Shift+Tab goes to RH&D in column 5.
        editor.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                
                if (ke != null)
                {
                	if (ke.getKeyChar() == KeyEvent.VK_TAB)
                    {
                		ke.consume();

                    	if (lastKeyEvent.isShiftDown())
                        {
                			editCell(productCostPriceTable.getSelectedRow(), 5);
                        }
                        else
                        {
                        	editCell(productCostPriceTable.getSelectedRow(), 7);
                        }

                        lastKeyEvent = null;
                    }
                }
            }
         });
         productCostPriceTable.getColumnModel().getColumn(6).setCellEditor(editor);
         
        // pallet cost
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Pallet cost");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

        AmountField palletCost = new AmountField();
        if (Params.location == 1)
        {
        	palletCost.setAmountFormat(Params.EURAmountFormat);
        }
        else
        {
        	palletCost.setAmountFormat(Params.GBPAmountFormat);
        }
        editor = new CellEditor(palletCost);
        editor.setClickCountToStart(1);
        // Tab goes to duty stamping in column 8; Shift+Tab goes to rent in column 6.
        editor.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                
                if (ke != null)
                {
                	if (ke.getKeyChar() == KeyEvent.VK_TAB)
                    {
                		ke.consume();

                    	if (lastKeyEvent.isShiftDown())
                        {
                			editCell(productCostPriceTable.getSelectedRow(), 6);
                        }
                        else
                        {
                        	editCell(productCostPriceTable.getSelectedRow(), 8);
                        }

                        lastKeyEvent = null;
                    }
                }
            }
         });
         productCostPriceTable.getColumnModel().getColumn(7).setCellEditor(editor);
         
        // duty stamping cost
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Duty stamping cost");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(8).setCellRenderer(renderer);

        AmountField dutyStampingCost = new AmountField();
        if (Params.location == 1)
        {
        	dutyStampingCost.setAmountFormat(Params.EURAmountFormat);
        }
        else
        {
        	dutyStampingCost.setAmountFormat(Params.GBPAmountFormat);
        }
        editor = new CellEditor(dutyStampingCost);
        editor.setClickCountToStart(1);
        // Tab jumps to margin adjustment in column 11, past the computed columns 9 and 10;
        // Shift+Tab returns to pallet cost in column 7.
        editor.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                
                if (ke != null)
                {
                	if (ke.getKeyChar() == KeyEvent.VK_TAB)
                    {
                		ke.consume();

                    	if (lastKeyEvent.isShiftDown())
                        {
                			editCell(productCostPriceTable.getSelectedRow(), 7);
                        }
                        else
                        {
                        	editCell(productCostPriceTable.getSelectedRow(), 11);
                        }

                        lastKeyEvent = null;
                    }
                }
            }
         });
         productCostPriceTable.getColumnModel().getColumn(8).setCellEditor(editor);
         
        // standard case cost
        renderer = new MyDefaultCellRenderer();
        // Standard and direct-delivery case costs are computed by the model's setTotals and
        // loadRecordSet, so they get renderers but no editors.
        renderer.setToolTipText("Standard case cost");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(9).setCellRenderer(renderer);

        // direct delivery case cost
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Direct delivery case cost");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(10).setCellRenderer(renderer);

        // margin adjustment
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Margin adjustment");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productCostPriceTable.getColumnModel().getColumn(11).setCellRenderer(renderer);

        // Margin adjustment is stored and reformatted like the other local amounts, but setValueAt
        // does not recalculate totals when it changes, since neither total includes it.
        AmountField marginAdjustment = new AmountField();
        if (Params.location == 1)
        {
        	marginAdjustment.setAmountFormat(Params.EURAmountFormat);
        }
        else
        {
        	marginAdjustment.setAmountFormat(Params.GBPAmountFormat);
        }
        editor = new CellEditor(marginAdjustment);
        editor.setClickCountToStart(1);
        // Tab from the last editable column wraps to the date in column 0 of the same row;
        // Shift+Tab goes back to duty stamping in column 8.
        editor.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                lastKeyEvent = ke;
                
                if (ke != null)
                {
                	if (ke.getKeyChar() == KeyEvent.VK_TAB)
                    {
                		ke.consume();

                    	if (lastKeyEvent.isShiftDown())
                        {
                			editCell(productCostPriceTable.getSelectedRow(), 8);
                        }
                        else
                        {
                        	editCell(productCostPriceTable.getSelectedRow(), 0);
                        }

                        lastKeyEvent = null;
                    }
                }
            }
        });
        productCostPriceTable.getColumnModel().getColumn(11).setCellEditor(editor);
    }

    /**
     * Moves the viewport so the given row's first cell sits at its top-left corner, then repaints
     * the main window.
     */
    private void scrollRowToVisible(int row)
    {
        JViewport viewport = productCostPriceTableScrollPane.getViewport();
        Rectangle rect = productCostPriceTable.getCellRect(row, 0, true);
        
        viewport.setViewPosition(rect.getLocation());
        
        Params.frame.repaint();
    }

    /**
     * Selects only the given row, starts editing the cell and gives focus to its editor component
     * so typing goes straight into it.
     */
    private void editCell(final int row, final int column)
    {
        // run on event thread, rather than thread executing current method
        EventQueue.invokeLater(new Runnable()
        {
            // Queued with invokeLater so it runs after the event now being handled has finished,
            // such as the Tab key press or a setValueAt call that rejected a value.
            public void run()
            {
            	productCostPriceTable.clearSelection();
            	productCostPriceTable.addRowSelectionInterval(row, row);
            	productCostPriceTable.editCellAt(row, column);
            	productCostPriceTable.requestFocus();

            	// Column 0 is edited by the JDatePicker editor, so focus goes to the picker. The
            	// other editable columns use CellEditor instances, which this branch casts to
            	// DefaultCellEditor to reach their component.
            	if (column == 0)
            	{
                	effectiveDatePicker.requestFocus();
            	}
            	else
            	{
            		((DefaultCellEditor) productCostPriceTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
        });
    }

    /**
     * Looks up the parent's public no-argument getSupplierID by reflection and unboxes its Integer
     * result. Lookup and access failures are rethrown as they are. A failure inside the method is
     * unwrapped from InvocationTargetException, so the caller sees the method's own exception.
     */
    private int getSupplierID() throws Exception
    {
    	try
        {
    		// getMethod and invoke treat null parameter types and null arguments as empty arrays,
    		// meaning a call with no arguments.
    		Class[] parameterTypes = null;
            Object[] arguments = null;
            
            Method getSupplierIDMethod = parent.getClass().getMethod("getSupplierID", parameterTypes);
            Object retVal = getSupplierIDMethod.invoke(parent, arguments);

            return ((Integer) retVal).intValue();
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
            throw (Exception) e.getCause();
        }
    }

    /**
     * Stores the edit flag, which isCellEditable reads, and enables Add from it. Delete is enabled
     * only when the panel is updateable and Params.deleteRecordsEnabled() allows it. If that check
     * throws, an error dialog is shown and Delete is disabled.
     */
    public void setUpdateable(boolean updateable)
    {
    	this.updateable = updateable;

    	boolean deleteRecords = false;

    	try
    	{
    		deleteRecords = Params.deleteRecordsEnabled();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                          "Error", JOptionPane.ERROR_MESSAGE);
        }

    	addButton.setEnabled(this.updateable);
    	
    	if (deleteRecords)
        {
    		deleteButton.setEnabled(this.updateable);
    	}
        else
        {
    		deleteButton.setEnabled(false);
        }
    }

    /**
     * Sets Delete from the delete permission alone, without consulting updateable; a failing
     * permission check shows an error and leaves Delete disabled.
     */
    public void init()
    {
    	boolean deleteRecords = false;

    	try
    	{
    		deleteRecords = Params.deleteRecordsEnabled();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                          "Error", JOptionPane.ERROR_MESSAGE);
        }

    	deleteButton.setEnabled(deleteRecords);
    }

    /**
     * Empties the model and forgets the product. The column settings are reapplied because the
     * model's clear fires a structure change, and the paging controls stay hidden until the next
     * find.
     */
    public void clear()
    {
    	productID = 0;
    	
    	productCostPriceModel.clear();

        setColumnSizes();
        setColumnCells();
        
       	navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Sets the product to show and reloads from the first page with the current sort.
     */
    public void find(long productID)
    {
    	this.productID = productID;
    	
    	find();
    }
    
    /**
     * A query failure is reported but not rethrown, so the panel then shows whatever rows the
     * model holds. With no rows the model is cleared and the paging controls hidden. Otherwise the
     * first row is selected, Back is disabled because the first page is showing, and Forward
     * reflects whether more records remain.
     */
    private void find()
    {
    	try
        {
    		productCostPriceModel.executeQuery();
        }
        catch (Exception e)
        {
        	JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // executeQuery rebuilt the table's columns, so widths, renderers and editors must be
        // reapplied before a row is selected.
        setColumnSizes();
        setColumnCells();

        if (productCostPriceModel.getRowCount() < 1)
        {
        	productCostPriceModel.clear();

        	productCostPriceModel.clear();

            setColumnSizes();
            setColumnCells();
            
           	navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        }
        else
        {
        	productCostPriceTable.addRowSelectionInterval(0, 0);

        	navigateBack.setVisible(true);
        	navigateForward.setVisible(true);
        	navigateLabel.setVisible(true);

        	navigateBack.setEnabled(false);

            navigateForward.setEnabled(!productCostPriceModel.getEndOfRecords());
        }
    }

    /**
     * Any open edit is committed first so its value reaches the model before the insert rebuilds
     * the columns. The blank row goes after the selected row, or at the top when nothing is
     * selected; for example, with row 2 selected it becomes row 3. It is then selected, scrolled
     * into view and its date cell opened for editing.
     */
    public void add()
    {
        if (productCostPriceTable.isEditing())
        {
        	productCostPriceTable.getCellEditor().stopCellEditing();
        }

        int rowId = 0;
        if (productCostPriceTable.getSelectedRowCount() > 0)
        {
        	// note: insert is made after selected row, not position of selected row
        	rowId = productCostPriceTable.getSelectedRow();
        	rowId++;
        }
        
        productCostPriceModel.addRow(rowId);

        // addRow fires a structure change, so the columns must be reconfigured and the cleared
        // selection restored.
        setColumnSizes();
        setColumnCells();

        productCostPriceTable.addRowSelectionInterval(rowId, rowId);

        scrollRowToVisible(rowId);
        
        editCell(rowId, 0);
    }

    /**
     * Records the product the rows belong to, then writes every modified row. Nothing is committed
     * here, and any validation or database error propagates to the caller.
     */
    public void save(long productID) throws Exception
    {
    	this.productID = productID;
    	
    	save();
    }
    
    private void save() throws Exception
    {
    	// Stops an open edit so the value being typed is in the model before the modified rows are
    	// written.
    	if (productCostPriceTable.isEditing())
        {
        	productCostPriceTable.getCellEditor().stopCellEditing();
        }

        try
        {
        	productCostPriceModel.save();
        }
        catch (Exception e)
        {
            throw e;
        }

        setColumnSizes();
        setColumnCells();
    }
    
    /**
     * Asks for confirmation, then removes every selected row from the model, and from the database
     * for rows already stored, and commits through Params.db. The selection check comes after the
     * confirmation, so with no selected row the user confirms and then gets the "No Row Selected"
     * exception.
     */
    public void delete() throws Exception
    {
    	if (productCostPriceTable.isEditing())
        {
        	productCostPriceTable.getCellEditor().stopCellEditing();
        }

    	int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)",
    			                               "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

    	if (option != JOptionPane.YES_OPTION)
    	{
    		return;
    	}

        int rowId = 0;
        if (productCostPriceTable.getSelectedRowCount() > 0)
        {
        	rowId = productCostPriceTable.getSelectedRow();

        	int[] selectRows = productCostPriceTable.getSelectedRows();

        	// Rows are removed from the highest selected index down so earlier indexes stay valid.
        	// Example: with rows 1 and 3 selected, row 3 goes first; removing row 1 first would
        	// shift old row 3 to index 2.
        	for (int i = productCostPriceTable.getSelectedRowCount() - 1; i >= 0; i--)
            {
            	rowId = selectRows[i];

            	try
                {
            		productCostPriceModel.deleteRow(rowId);
                }
                catch (Exception e)
                {
                	throw e;
                }

            	// After each removal the selection moves to the row above the removed one, or to
            	// row 0 when the top row was removed, so a row stays selected while any remain.
            	if (productCostPriceModel.getRowCount() > 0)
                {
            		productCostPriceTable.clearSelection();

            		if (rowId == 0)
                    {
            			productCostPriceTable.addRowSelectionInterval(0, 0);
            		}
                    else
                    {
            			productCostPriceTable.addRowSelectionInterval(rowId - 1, rowId - 1);
            		}
            	}
            }

            // One commit covers all the deletes made in the loop. If it fails, a rollback is
            // attempted, a SQLException from the rollback is ignored, and the commit error is
            // shown.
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
                catch (SQLException e) {}

                JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" +
                                              ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        else
        {
        	throw new Exception("No Row Selected");
        }
    }
    
    /**
     * True while any row index waits in the model's modified list: after an edit, an add or a
     * supplier refresh, until save clears the list or a page reload replaces it.
     */
    public boolean modified()
    {
    	return productCostPriceModel.modified();
    }

    public int getRowCount()
    {
    	return productCostPriceModel.getRowCount();
    }

    /**
     * Recomputes the converted price and both case-cost totals for every loaded row from its
     * stored exchange rate and current amounts.
     */
    public void refreshTotals()
    {
    	productCostPriceModel.refreshTotals();
    }
    
    // *******************************************************
    //
    //            PRODUCT COST PRICE TABLE MODEL
    //
    // *******************************************************

    class ProductCostPriceModel extends AbstractTableModel
    {
        /**
         * Page query for the current product and sort, built by executeQuery and rerun by
         * nextRecordSet and previousRecordSet each time a page loads.
         */
        String query;
        /**
         * Counts all cost-price rows of the product; its result is the total shown in the paging
         * label.
         */
        String countQuery;

        /**
         * Shared cursor. nextRecordSet and previousRecordSet open and position it and
         * loadRecordSet reads from it; getNumRecords and checkDBRow reuse the same field for their
         * own queries.
         */
        ResultSet resultSet;

        String[] columnNames;

        /**
         * One 12-cell vector per table row, in column order: the effective date value or null in
         * cell 0, the supplier currency code in cell 2, and formatted amount text in the others.
         */
        Vector<Vector<Object>> rows;
        /**
         * Parallel to rows: cell 0 holds the database ID as an Integer and cell 1 the exchange
         * rate as a Float. New rows start with both null; getSupplierDetails fills the rate and
         * the first save fills the ID.
         */
        Vector<Vector<Object>> keys;
        /**
         * Indexes into rows, not database IDs, of the rows save must write. addRow and deleteRow
         * shift these indexes so they keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows;

        /**
         * Paging state, with positions counted from 1 within the query result. Example with 1200
         * records and pages of 500: page 1 covers 1 to 500, page 2 covers 501 to 1000, and page 3
         * covers 1001 to 1200 with endOfRecords set. lastRecordSetRow is 0 before anything is
         * loaded, and numRecordSetRows is the page size.
         */
        boolean endOfRecords;
        int firstRecordSetRow;
        int lastRecordSetRow;
        int numRecords;
        int numCurrentSetRows;
        int numRecordSetRows;

        public ProductCostPriceModel()
        {
            // The HTML names give centred, small, two-line headings, which is why setColumnSizes
            // makes the header 32 pixels tall.
            columnNames = new String[] { "<html><div align=center><small>Effective</small></div></html>",
                                         "<html><div align=center><small>Purchase Price</small></div></html>",
                                         "<html><div align=center><small>Supplier<br>Currency</small></div></html>",
                                         "<html><div align=center><small>Price Per<br>Case GBP</small></div></html>",
                                         "<html><div align=center><small>Shipping</small></div></html>",
                                         "<html><div align=center><small>RH&D</small></div></html>",
                                         "<html><div align=center><small>Rent<br>Cost</small></div></html>",
                                         "<html><div align=center><small>Pallet<br>Cost</small></div></html>",
                                         "<html><div align=center><small>Duty<br>Stamping</small></div></html>",
                                         "<html><div align=center><small>Standard<br>Case Cost</small></div></html>",
                                         "<html><div align=center><small>Direct Delivery<br>Case Cost</small></div></html>",
                                         "<html><div align=center><small>Margin<br>Adjustment</small></div></html>" };
            
            // Location 1 relabels the converted price column as EUR.
            if (Params.location == 1)
            {
            	columnNames[3] = "<html><div align=center><small>Price Per<br>Case EUR</small></div></html>";
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

	        endOfRecords = false;
	        firstRecordSetRow = 1;
	        lastRecordSetRow = 0;
	        numRecords = 0;
	        numCurrentSetRows = 0;
	        numRecordSetRows = 500;
        }

        /**
         * Rebuilds both queries for the current productID and sort, refreshes the total count,
         * resets paging to the start and loads the first page. Only stored columns can be sorted,
         * so the derived columns 2, 3, 9 and 10 add no ORDER BY. A failed count is only reported
         * and leaves the previous total; a failed page query is thrown to the caller.
         */
        public void executeQuery() throws Exception
        {
            query = " select ID," +
                    "	 EffectiveDate," +
                    "	 PurchasePricePerCase," +
                    "	 ShippingCost," +
                    "	 RHDCost," +
                    "	 RentCost," +
                    "	 PalletCost," +
                    "	 DutyStampingCost," +
                    "        MarginAdjustment " +
                    "from   tblProductCostPrice " +
                    "where	 ProductID = " + productID;

            countQuery = " select count(*) " +
                         "from   tblProductCostPrice " +
                         "where  ProductID = " + productID;

            // Example: sortColumn 4 with sortDirection "asc" appends " order by ShippingCost asc".
            if (sortColumn == 0)
        	    query += " order by EffectiveDate " + sortDirection;
            if (sortColumn == 1)
        	    query += " order by PurchasePricePerCase " + sortDirection;
            if (sortColumn == 4)
        	    query += " order by ShippingCost " + sortDirection;
            if (sortColumn == 5)
        	    query += " order by RHDCost " + sortDirection;
            if (sortColumn == 6)
        	    query += " order by RentCost " + sortDirection;
            if (sortColumn == 7)
        	    query += " order by PalletCost " + sortDirection;
            if (sortColumn == 8)
        	    query += " order by DutyStampingCost " + sortDirection;
            if (sortColumn == 11)
        	    query += " order by MarginAdjustment " + sortDirection;

            try
            {
                getNumRecords();
            }
            catch (Exception ex)
            {
            	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Reset so nextRecordSet starts from the first row instead of skipping the rows of the
            // page shown before.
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
         * Stores the count of the product's rows in numRecords; if the count query returns no row,
         * the previous value stays. SQL errors are rethrown as a plain Exception carrying the
         * message, SQL state and vendor error code.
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
         * Does nothing once the end has been reached. Otherwise it reruns the page query and
         * advances past the lastRecordSetRow rows already shown, so firstRecordSetRow ends at
         * lastRecordSetRow + 1, then loads up to one page. Example: after page 1 (rows 1 to 500),
         * the loop calls next() 500 times and the new page starts at row 501.
         */
        public void nextRecordSet() throws Exception
        {
       	    if (endOfRecords) return;

            // The current page is discarded here, including any rows listed in modifiedRows that
            // were not yet saved.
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
            
            if (lastRecordSetRow > 0)
            {
	            firstRecordSetRow = 1;
	            while (firstRecordSetRow <= lastRecordSetRow)
	            {
	                resultSet.next();
	                firstRecordSetRow += 1;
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
         * Does nothing on the first page. Otherwise it rewinds by the rows on this page plus one
         * full page and reloads from there. Example with 1200 records on page 3 (1001 to 1200, 200
         * rows): the target is 1200 - (200 + 500) = 500, so 500 rows are skipped, lastRecordSetRow
         * becomes 500, and rows 501 to 1000 load.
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
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            
            if (firstRecordSetRow > 1)
            {
            	// Moving back leaves rows after the new page, so the end flag is cleared.
            	endOfRecords = false;
	            firstRecordSetRow = 1;
	            while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
	            {
	                resultSet.next();
	                firstRecordSetRow += 1;
	            }
	            lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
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
         * Reads up to numRecordSetRows rows from the positioned resultSet. For each row it looks
         * up the supplier's currency and the exchange rate in force on the row's effective date,
         * then derives the converted price and the two case-cost totals. It stores formatted text
         * in rows and the ID and rate in keys. Afterwards it sets endOfRecords, fires a full table
         * change and updates the paging label.
         */
        private void loadRecordSet() throws Exception
        {
        	// The formatting fields are created once and reused for every row; each row sets their
        	// values again.
        	LightDateField effectiveDate = new LightDateField();
        	int ID;
        	
        	effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        	LightAmountField purchasePricePerCase = new LightAmountField();
        	LightAmountField pricePerCase = new LightAmountField();
        	LightAmountField shippingCost = new LightAmountField();
        	LightAmountField rhdCost = new LightAmountField();
        	LightAmountField rentCost = new LightAmountField();
        	LightAmountField palletCost = new LightAmountField();
        	LightAmountField dutyStampingCost = new LightAmountField();
        	LightAmountField standardCaseCost = new LightAmountField();
        	LightAmountField directDeliveryCaseCost = new LightAmountField();
        	LightAmountField marginAdjustment = new LightAmountField();

        	// Purchase price stays in the supplier's currency, so it uses the currency-free
        	// format; every other amount uses the location's currency.
        	purchasePricePerCase.setAmountFormat(Params.noCurrencyAmountFormat);

        	if (Params.location == 1)
            {
        		pricePerCase.setAmountFormat(Params.EURAmountFormat);
        		shippingCost.setAmountFormat(Params.EURAmountFormat);
        		rhdCost.setAmountFormat(Params.EURAmountFormat);
        		rentCost.setAmountFormat(Params.EURAmountFormat);
        		palletCost.setAmountFormat(Params.EURAmountFormat);
        		dutyStampingCost.setAmountFormat(Params.EURAmountFormat);
        		standardCaseCost.setAmountFormat(Params.EURAmountFormat);
        		directDeliveryCaseCost.setAmountFormat(Params.EURAmountFormat);
        		marginAdjustment.setAmountFormat(Params.EURAmountFormat);
            }
            else
            {
        		pricePerCase.setAmountFormat(Params.GBPAmountFormat);
        		shippingCost.setAmountFormat(Params.GBPAmountFormat);
        		rhdCost.setAmountFormat(Params.GBPAmountFormat);
        		rentCost.setAmountFormat(Params.GBPAmountFormat);
        		palletCost.setAmountFormat(Params.GBPAmountFormat);
        		dutyStampingCost.setAmountFormat(Params.GBPAmountFormat);
        		standardCaseCost.setAmountFormat(Params.GBPAmountFormat);
        		directDeliveryCaseCost.setAmountFormat(Params.GBPAmountFormat);
        		marginAdjustment.setAmountFormat(Params.GBPAmountFormat);
            }

        	long supplierID;

            int supplierCurrencyID;
        	String supplierCurrency;
            float  supplierCurrencyXRate;

            String query2;
            ResultSet resultSet2;

            finding = true;

            // Counts the rows on this page; lastRecordSetRow keeps counting on from its position
            // before the load.
            numCurrentSetRows = 0;

            for (int row = 0; row < numRecordSetRows; row++)
       	    {
       	        if (resultSet.next())
           	    {
           	        // Columns follow the select list: ID, EffectiveDate, then the seven stored
           	        // amounts.
           	        ID = resultSet.getInt(1);

           	        effectiveDate.setDate(resultSet.getDate(2));
           	        purchasePricePerCase.setAmount(resultSet.getFloat(3));
           	        shippingCost.setAmount(resultSet.getFloat(4));
           	        rhdCost.setAmount(resultSet.getFloat(5));
           	        rentCost.setAmount(resultSet.getFloat(6));
           	        palletCost.setAmount(resultSet.getFloat(7));
           	        dutyStampingCost.setAmount(resultSet.getFloat(8));
           	        marginAdjustment.setAmount(resultSet.getFloat(9));

           	        // Asked of the parent by reflection for each row; its exceptions propagate and
           	        // stop the load.
           	        supplierID = getSupplierID();

           	        // Defaults of no currency and a rate of 1.0, kept when the supplier has no
           	        // currency, the row has no date, or no rate is found.
           	        supplierCurrencyID = 0;
           	        supplierCurrency = "";
           	        supplierCurrencyXRate = 1.0f;

           	        // The left join means a supplier without a currency still returns a row, with
           	        // a null currency ID and code.
           	        query2 = " select tblCurrency.ID," +
                             "        tblCurrency.Code " +
                             "from   tblSupplier left join tblCurrency on" +
                             "     tblCurrency.ID = tblSupplier.CurrencyID " +
                             "where  tblSupplier.ID = " + supplierID;

           	        // Runs on a second statement because a new query on Params.db_statement would
           	        // close the page's resultSet that the loop is still reading.
           	        resultSet2 = Params.db_statement2.executeQuery(query2);

           	        if (resultSet2.next())
           	        {
           	        	supplierCurrencyID = resultSet2.getInt(1);
           	        	supplierCurrency = resultSet2.getString(2);
           	        	
           	        	// Trimmed so padded codes compare equal to "GBP" or "EUR" below.
           	        	if (supplierCurrency != null)
           	            {
           	        		supplierCurrency = supplierCurrency.trim();
           	        	}
           	        }

           	        resultSet2.close();

           	        // A rate is looked up only when there is a non-empty currency code and a
           	        // non-empty effective date.
           	        if ((supplierCurrency != null) &&
           	        	!supplierCurrency.equals("") &&
           	        	!effectiveDate.getText().equals(""))
           	        {
           	            // Fetches rates for the currency effective on or before the row's date,
           	            // newest first. Only the first row is read, so the most recent applicable
           	            // rate wins. Example: with rates 0.86 and 0.84 where only the 0.86 rate is
           	            // dated on or before the row's date, 0.86 is used.
           	            query2 = " select ExchangeRate " +
                                 "from   tblExchangeRate " +
                                 "where  CurrencyID = " + supplierCurrencyID + " " +
                                 "and    EffectiveDate <= " + effectiveDate.getDBQueryDate() + " " +
                                 "order by EffectiveDate desc";

                        resultSet2 = Params.db_statement2.executeQuery(query2);

                        if (resultSet2.next())
               	        {
                        	supplierCurrencyXRate = resultSet2.getFloat(1);
               	        }

                        resultSet2.close();

                        // no conversion when the supplier currency is the local currency
                        if ((supplierCurrency.equalsIgnoreCase("GBP") && (Params.location == 0)) ||
                            (supplierCurrency.equalsIgnoreCase("EUR") && (Params.location == 1)))
                        {
                        	supplierCurrencyXRate = 1.0f;
                        }
           	        }

           	        // Converts to local currency: a purchase price of 10.00 at a rate of 0.85
           	        // gives 8.50.
           	        pricePerCase.setAmount(purchasePricePerCase.getAmount() * supplierCurrencyXRate);
           	        
           	        // Standard case cost is the converted price plus RH&D, rent, shipping, pallet
           	        // and duty stamping, rounded to 2 places. With price 8.50, RH&D 0.30, rent
           	        // 0.10, shipping 1.20, pallet 0.40 and duty 0.05, it is 10.55.
           	        standardCaseCost.setAmount(Params.round(pricePerCase.getAmount() +
           	        		                                rhdCost.getAmount() +
           	        		                                rentCost.getAmount() +
           	        		                                shippingCost.getAmount() +
           	        		                                palletCost.getAmount() +
           	        		                                dutyStampingCost.getAmount(), 2));
           	        
           	        // Direct delivery leaves out RH&D, rent and shipping: with the same figures,
           	        // 8.50 + 0.40 + 0.05 = 8.95.
           	        directDeliveryCaseCost.setAmount(Params.round(pricePerCase.getAmount() +
           	        		                                      palletCost.getAmount() +
           	        		                                      dutyStampingCost.getAmount(), 2));

           	        // The cell order must match the column indexes used by getValueAt, setValueAt
           	        // and the editors.
           	        Vector<Object> newRow = new Vector<Object>();
	                // An empty date text stores null, which DateRenderer shows as blank and save
	                // rejects.
	                if (effectiveDate.getText().equals(""))
	                {
	                    newRow.addElement(null);
	                }
	                else
	                {
	                    newRow.addElement(effectiveDate.getDate().getTime());
	                }
	                newRow.addElement(purchasePricePerCase.getText());
		            newRow.addElement(supplierCurrency);
		            newRow.addElement(pricePerCase.getText());
	                newRow.addElement(shippingCost.getText());
                    newRow.addElement(rhdCost.getText());
                    newRow.addElement(rentCost.getText());
                    newRow.addElement(palletCost.getText());
                    newRow.addElement(dutyStampingCost.getText());
                    newRow.addElement(standardCaseCost.getText());
                    newRow.addElement(directDeliveryCaseCost.getText());
                    newRow.addElement(marginAdjustment.getText());
            	    rows.addElement(newRow);

            	    Vector<Object> newKey = new Vector<Object>();
	                // Key cell 0 is the database ID used by update and delete. Cell 1 is the rate
	                // that setTotals reuses, so edits recalculate without another lookup.
	                newKey.addElement(new Integer(ID));
	                newKey.addElement(new Float(supplierCurrencyXRate));
            	    keys.addElement(newKey);

           	        numCurrentSetRows += 1;
       	            lastRecordSetRow += 1;
           	    }
           	    else
           	    {
           	    	endOfRecords = true;
           	    	break;
           	    }
            }
            // After a full page, one more row is read to check whether any remain. Example: with
            // exactly 500 records the page fills and this next() fails, so Forward is disabled
            // instead of leading to an empty page.
            if (!endOfRecords && !resultSet.next())
            {
            	endOfRecords = true;
            }

            try
            {
            	// A null event makes JTable rebuild its columns, so callers reapply widths,
            	// renderers and editors afterwards. Exceptions from listeners are ignored.
            	fireTableChanged(null);
            }
            catch (Exception ex) {}
            
            finding = false;

            // Example: "Records 501 to 1000 [of 1200]"; the last figure is the total count
            // returned by getNumRecordSetRows.
            navigateLabel.setText("Records " + getFirstRecordSetRow() +
        	                      " to " + getLastRecordSetRow() +
        	                      " [of " + getNumRecordSetRows() + "]");
        }
        
        /**
         * Empties rows, keys and the modified list and fires a structure change; the paging
         * counters are left as they were.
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
            catch (Exception ex) {}
        }
        
        /**
         * Inserts a blank row at rowId, first shifting stored modified indexes at or after rowId
         * up by one. Example: modifiedRows [2, 5] with addRow(3) becomes [2, 6], then 3 is
         * appended. The new row is marked modified so save inserts it, and its supplier currency
         * and rate are filled in. A failure there is ignored and leaves the rate key null.
         */
        public void addRow(int rowId)
        {
        	for (int i = 0; i < modifiedRows.size(); i++)
            {
        	    int row = modifiedRows.elementAt(i).intValue();

        	    if (row >= rowId)
                {
        	    	modifiedRows.setElementAt(new Integer(row + 1), i);
                }
        	}

    	    Vector<Object> newRow = new Vector<Object>();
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

    	    // Inserted at rowId in both vectors so rows and keys stay aligned by index.
    	    rows.insertElementAt(newRow, rowId);

    	    // add null entries into the keys
    	    Vector<Object> newKey = new Vector<Object>();
    	    newKey.addElement(null);
    	    newKey.addElement(null);

    	    keys.insertElementAt(newKey, rowId);

    	    if (modifiedRows.indexOf(new Integer(rowId)) < 0) // not in modified list
            {
    	    	modifiedRows.addElement(new Integer(rowId));
            }
    	    
    	    // fill in the supplier currency and exchange rate
    	    try
            {
        	    getSupplierDetails(rowId);
            }
            catch (Exception e) {}

    	    try
            {
    	        fireTableChanged(null);
            }
            catch (Exception e) {}
    	}

    	/**
    	 * Deletes the stored record when the row exists in the database and lowers the paging
    	 * counters for it. It then removes the row from the modified list, shifts later modified
    	 * indexes down by one, and drops the row and its key. Example: modifiedRows [1, 4, 6] with
    	 * deleteRow(4) becomes [1, 5]. Rows never saved are only removed from memory.
    	 */
    	public void deleteRow(int rowId) throws Exception
    	{
            try
            {
                if (checkDBRow(rowId))
                {
                	int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                    String delete = " delete from tblProductCostPrice " +
                                    "where  ProductID = " + productID + " " +
                                    "and    ID = " + ID;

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
            
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) // found in modified list
            {
            	// Passing an Integer selects Vector.remove(Object), which removes that index value
            	// from the list rather than the element at that position.
            	modifiedRows.remove(new Integer(rowId));
            }
            
            for (int i = 0; i < modifiedRows.size(); i++)
            {
            	int row = modifiedRows.elementAt(i).intValue();

            	if (row > rowId)
                {
            		modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);
    	    keys.removeElementAt(rowId);

            // Reports only this deleted row, so unlike fireTableChanged(null) it keeps the current
            // columns with their renderers and editors.
            fireTableRowsDeleted(rowId, rowId);
    	}
    	
    	/**
    	 * Writes each row listed in modifiedRows: a row with no stored record is inserted under a
    	 * new per-product ID, and any other row is updated by ID. A row without an effective date
    	 * stops the save with an exception, and rows written before it stay written. Amount texts
    	 * that fail to parse are skipped. The list is cleared only after every row has been
    	 * written, so after a failure the rows stay marked as modified.
    	 */
    	public void save() throws Exception
    	{
            String saveStatement = "";

            LightDateField effectiveDate = new LightDateField();
            effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightAmountField purchasePricePerCase = new LightAmountField();
            LightAmountField shippingCost = new LightAmountField();
            LightAmountField rhdCost = new LightAmountField();
            LightAmountField rentCost = new LightAmountField();
            LightAmountField palletCost = new LightAmountField();
            LightAmountField dutyStampingCost = new LightAmountField();
            LightAmountField marginAdjustment = new LightAmountField();

            // The formats must match those used when the cell text was produced so setAmount can
            // parse it back.
            purchasePricePerCase.setAmountFormat(Params.noCurrencyAmountFormat);
        	if (Params.location == 1)
            {
        		shippingCost.setAmountFormat(Params.EURAmountFormat);
        		rhdCost.setAmountFormat(Params.EURAmountFormat);
        		rentCost.setAmountFormat(Params.EURAmountFormat);
        		palletCost.setAmountFormat(Params.EURAmountFormat);
        		dutyStampingCost.setAmountFormat(Params.EURAmountFormat);
        		marginAdjustment.setAmountFormat(Params.EURAmountFormat);
            }
            else
            {
        		shippingCost.setAmountFormat(Params.GBPAmountFormat);
        		rhdCost.setAmountFormat(Params.GBPAmountFormat);
        		rentCost.setAmountFormat(Params.GBPAmountFormat);
        		palletCost.setAmountFormat(Params.GBPAmountFormat);
        		dutyStampingCost.setAmountFormat(Params.GBPAmountFormat);
        		marginAdjustment.setAmountFormat(Params.GBPAmountFormat);
            }

        	int ID;

            for (int row = 0; row < modifiedRows.size(); row++)
        	{
                int rowId = modifiedRows.elementAt(row).intValue();
                
                if ((Date) getValueAt(rowId, 0) == null)
                {
                	throw new Exception("Please enter an effective date");
                }

                try
                {
                	effectiveDate.setDate((Date) getValueAt(rowId, 0));
       	        }
                catch (Exception ex) {}

                try
                {
               	    purchasePricePerCase.setAmount((String) getValueAt(rowId, 1));
       	        }
                catch (Exception ex) {}

                try
                {
               	    shippingCost.setAmount((String) getValueAt(rowId, 4));
       	        }
                catch (Exception ex) {}

                try
                {
               	    rhdCost.setAmount((String) getValueAt(rowId, 5));
       	        }
                catch (Exception ex) {}

                try
                {
               	    rentCost.setAmount((String) getValueAt(rowId, 6));
       	        }
                catch (Exception ex) {}

                try
                {
               	    palletCost.setAmount((String) getValueAt(rowId, 7));
       	        }
                catch (Exception ex) {}

                try
                {
               	    dutyStampingCost.setAmount((String) getValueAt(rowId, 8));
       	        }
                catch (Exception ex) {}

                try
                {
               	    marginAdjustment.setAmount((String) getValueAt(rowId, 11));
       	        }
                catch (Exception ex) {}

                ID = 0;

                try
                {
                    // New rows have a null ID key, and an unsaved ID has no matching record, so
                    // both cases are inserted.
                    if (!checkDBRow(rowId))
                    {
                        try
                        {
                        	// The new ID is stored in the key before the insert so later saves and
                        	// deletes address this record.
                        	ID = getID();
                        	setKeyValueAt(new Integer(ID), rowId, 0);
                        }
                        catch (Exception e)
                        {
                            throw e;
                        }

                        saveStatement = " insert into tblProductCostPrice " +
         	                            "   (ProductID," +
         	                            "    ID," +
         	                            "    EffectiveDate," +
         	                            "    PurchasePricePerCase," +
         	                            "    ShippingCost," +
         	                            "    RHDCost," +
         	                            "    RentCost," +
         	                            "    PalletCost," +
         	                            "    DutyStampingCost," +
         	                            "    MarginAdjustment) " +
         	                            "values (" + productID + "," +
         	                            "        " + ID + "," +
         	                            "        " + effectiveDate.getDBDate() + "," +
                                        "        " + purchasePricePerCase.getAmount() + "," +
         	                            "        " + shippingCost.getAmount() + "," +
         	                            "        " + rhdCost.getAmount() + "," +
         	                            "        " + rentCost.getAmount() + "," +
         	                            "        " + palletCost.getAmount() + "," +
         	                            "        " + dutyStampingCost.getAmount() + "," +
         	                            "        " + marginAdjustment.getAmount() + ")";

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
                    	// Updates match on both ProductID and ID, since getID numbers IDs per
                    	// product.
                    	ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                    	
                    	saveStatement = " update tblProductCostPrice " +
                                        "set	 EffectiveDate = " + effectiveDate.getDBDate() + "," +
                                        "        PurchasePricePerCase = " + purchasePricePerCase.getAmount() + "," +
                                        "        ShippingCost = " + shippingCost.getAmount() + "," +
                                        "        RHDCost = " + rhdCost.getAmount() + "," +
                                        "        RentCost = " + rentCost.getAmount() + "," +
                                        "        PalletCost = " + palletCost.getAmount() + "," +
                                        "        DutyStampingCost = " + dutyStampingCost.getAmount() + "," + 
                                        "        MarginAdjustment = " + marginAdjustment.getAmount() + " " +
                                        "where	 ProductID = " + productID + " " +
                                        "and	 ID = " + ID;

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

            // Only reached when every modified row has been written.
            modifiedRows = new Vector<Integer>();
    	}
    	
    	/**
    	 * True only when the row has an ID key and a record with that ProductID and ID exists; a
    	 * null key means a row added in memory and never saved.
    	 */
    	private boolean checkDBRow(int rowId) throws Exception
    	{
    		boolean DBrecord = false;
        
		    if (getKeyValueAt(rowId, 0) != null)
		    {
		    	int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
		    	
			    try
				{
		            String query = " select 0 " +
		                           "from   tblProductCostPrice " +
		                           "where  ProductID = " + productID + " " +
		                           "and    ID = " + ID;
		            
		            resultSet = Params.db_statement.executeQuery(query);
		            
		            if (resultSet.next())
		            {
		            	DBrecord = true;
		            }
		
		            resultSet.close();
		        }
		        catch (SQLException ex)
		        {
		            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		        }
		    }

		    return DBrecord;
		}

    	/**
    	 * Returns the next ID for this product, the highest existing ID plus one. With no rows MAX
    	 * returns SQL NULL, which getInt reads as 0, giving ID 1; with IDs 1, 2 and 7 it gives 8.
    	 */
    	public int getID() throws Exception
        {
            int ID = 0;

            String query = " select MAX(ID) " +
                           "from   tblProductCostPrice " +
                           "where  ProductID = " + productID;

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    ID = resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            ID += 1;

            return(ID);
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
    	 * Returns numRecords, the total from the count query, which the paging label shows after
    	 * "of".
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

        /**
         * Counts only the rows on the current page, not the total record count.
         */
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
         * Column 0 reports Date; the other eleven report String, the type setValueAt and save cast
         * those cells to.
         */
        public Class getColumnClass(int column)
        {
    	    if (column == 0) return Date.class;
    	    if (column == 1) return String.class;
    	    if (column == 2) return String.class;
    	    if (column == 3) return String.class;
    	    if (column == 4) return String.class;
    	    if (column == 5) return String.class;
    	    if (column == 6) return String.class;
    	    if (column == 7) return String.class;
    	    if (column == 8) return String.class;
    	    if (column == 9) return String.class;
    	    if (column == 10) return String.class;
    	    if (column == 11) return String.class;

            return Object.class;
        }

        /**
         * Only the stored input columns can be edited, and only while updateable is true; the
         * derived columns 2, 3, 9 and 10 are never editable.
         */
        public boolean isCellEditable(int row, int column)
        {
    		if ((column == 0) ||
    			(column == 1) ||
    			(column == 4) ||
    			(column == 5) ||
    			(column == 6) ||
    			(column == 7) ||
    			(column == 8) ||
    			(column == 11))
    		{
    		    return updateable;
    		}

    		return false;
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
        
        /**
         * Key column 0 is the database ID and column 1 the exchange rate; either is null for a new
         * row until it is set.
         */
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Marks the row modified before validation. For amount columns it parses the text and
         * stores it reformatted; an unparseable value reopens the editor and shows the error
         * without changing the cell. A new date refreshes the supplier currency and rate and then
         * the totals, and a changed input amount other than margin adjustment recomputes the
         * totals. getSupplierDetails and setTotals write columns 2, 3, 9 and 10 through this
         * method; those columns match none of the branches, so the writes do not recurse.
         */
        public void setValueAt(Object value, int row, int column)
        {
        	if (modifiedRows.indexOf(new Integer(row)) < 0) // not in modified list
            {
    	    	modifiedRows.addElement(new Integer(row));
            }

        	if ((column == 1) ||
     			(column == 4) ||
     			(column == 5) ||
     			(column == 6) ||
     			(column == 7) ||
     			(column == 8) ||
     			(column == 11))
        	{
        		// Column 1 is parsed in the currency-free format and the other amount columns in
        		// the location's currency, the same formats the loader uses.
        		LightAmountField amnt = new LightAmountField();

        		if (column == 1)
                {
        			amnt.setAmountFormat(Params.noCurrencyAmountFormat);
        		}
                else
                {
                	if (Params.location == 1)
                    {
                		amnt.setAmountFormat(Params.EURAmountFormat);
                    }
                    else
                    {
                		amnt.setAmountFormat(Params.GBPAmountFormat);
                    }
        		}

            	try
        		{
        			// Parsing and reformatting turns the input into the same text the loader
        			// produces; a value that is not a String fails the cast and takes the error
        			// path.
        			amnt.setAmount((String) value);
        			value = amnt.getText();
        		}
        		catch (Exception ex)
        		{
        			// editCell is queued, so the editor reopens on this cell after the current
        			// edit has finished.
        			editCell(row, column);
        			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        			return;
                }
        	}

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
            
            if (column == 0)
            {
            	try
                {
            		getSupplierDetails(row);
            		setTotals(row);
                }
                catch (Exception ex)
                {
                	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

            if ((column == 1) ||
       			(column == 4) ||
       			(column == 5) ||
       			(column == 6) ||
       			(column == 7) ||
       			(column == 8))
            {
            	// Amount changes need no new rate lookup, because setTotals reuses the rate held
            	// in key column 1.
            	setTotals(row);
            }
        }

        /**
         * Updates a key cell without marking the row modified or firing a table event.
         */
        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector<Object> keyRow = keys.elementAt(row);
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
         * Refreshes one row's supplier currency in column 2 and its exchange rate in key column 1,
         * using the same lookups as loadRecordSet: the supplier's currency, then the newest rate
         * on or before the row's effective date. The rate stays 1.0 when there is no currency or
         * date, no rate row, or the currency is the location's own. SQL errors come back as a
         * plain Exception with the SQL state and error code.
         */
        private void getSupplierDetails(int rowID) throws Exception
        {
        	String query2;

            long supplierID = getSupplierID();

       	    int supplierCurrencyID = 0;
       	    String supplierCurrency = "";
       	    float supplierCurrencyXRate = 1.0f;

       	    LightDateField effectiveDate = new LightDateField();
       	    effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

       	    // An exception while setting the date is ignored; the rate lookup below runs only when
       	    // the date field's text is non-empty.
       	    try
       	    {
       	    	effectiveDate.setDate((Date) getValueAt(rowID, 0));
   	        }
            catch (Exception e) {}

            query2 = " select tblCurrency.ID," +
                     "        tblCurrency.Code " +
                     "from   tblSupplier left join tblCurrency on" +
                     "     tblCurrency.ID = tblSupplier.CurrencyID " +
                     "where  tblSupplier.ID = " + supplierID;

            try
       	    {
            	ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

   	       	    if (resultSet2.next())
   	       	    {
   	       	    	supplierCurrencyID = resultSet2.getInt(1);
   	       	    	supplierCurrency = resultSet2.getString(2);
   	       	    	
       	       	    if (supplierCurrency != null)
       	            {
       	        		supplierCurrency = supplierCurrency.trim();
       	        	}
   	       	    }

   	       		resultSet2.close();

   	            if ((supplierCurrency != null) &&
   	        	    !supplierCurrency.equals("") &&
   	        	    !effectiveDate.getText().equals(""))
       	        {
                    query2 = " select ExchangeRate " +
                             "from   tblExchangeRate " +
                             "where  CurrencyID = " + supplierCurrencyID + " " +
                             "and    EffectiveDate <= " + effectiveDate.getDBQueryDate() + " " +
                             "order by EffectiveDate desc";

                    resultSet2 = Params.db_statement2.executeQuery(query2);

                    if (resultSet2.next())
               	    {
                    	supplierCurrencyXRate = resultSet2.getFloat(1);
               	    }

                    resultSet2.close();

                    // no conversion when the supplier currency is the local currency
                    if ((supplierCurrency.equalsIgnoreCase("GBP") && (Params.location == 0)) ||
                        (supplierCurrency.equalsIgnoreCase("EUR") && (Params.location == 1)))
                    {
                    	supplierCurrencyXRate = 1.0f;
                    }
       	        }
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Written through setValueAt, which marks the row modified; in the column 0 path of
            // setValueAt, setTotals then uses the rate stored here.
            setValueAt(supplierCurrency, rowID, 2);
            setKeyValueAt(new Float(supplierCurrencyXRate), rowID, 1);
        }

        /**
         * Recomputes one row's derived columns from its input amounts and the rate in key column
         * 1. Column 3 is purchase price times rate; column 9 adds RH&D, rent, shipping, pallet and
         * duty stamping; column 10 adds only pallet and duty stamping. Both totals are rounded to
         * 2 places. Amounts that fail to parse, such as the null cells of a new row, are skipped
         * and leave that field as newly created.
         */
        private void setTotals(int rowID)
        {
        	LightAmountField purchasePricePerCase = new LightAmountField();
        	LightAmountField pricePerCase = new LightAmountField();
        	LightAmountField shippingCost = new LightAmountField();
        	LightAmountField rhdCost = new LightAmountField();
        	LightAmountField rentCost = new LightAmountField();
        	LightAmountField palletCost = new LightAmountField();
        	LightAmountField dutyStampingCost = new LightAmountField();
        	LightAmountField standardCaseCost = new LightAmountField();
        	LightAmountField directDeliveryCaseCost = new LightAmountField();

        	purchasePricePerCase.setAmountFormat(Params.noCurrencyAmountFormat);

        	if (Params.location == 1)
            {
        		pricePerCase.setAmountFormat(Params.EURAmountFormat);
        		shippingCost.setAmountFormat(Params.EURAmountFormat);
        		rhdCost.setAmountFormat(Params.EURAmountFormat);
        		rentCost.setAmountFormat(Params.EURAmountFormat);
        		palletCost.setAmountFormat(Params.EURAmountFormat);
        		dutyStampingCost.setAmountFormat(Params.EURAmountFormat);
        		standardCaseCost.setAmountFormat(Params.EURAmountFormat);
        		directDeliveryCaseCost.setAmountFormat(Params.EURAmountFormat);
            }
            else
            {
        		pricePerCase.setAmountFormat(Params.GBPAmountFormat);
        		shippingCost.setAmountFormat(Params.GBPAmountFormat);
        		rhdCost.setAmountFormat(Params.GBPAmountFormat);
        		rentCost.setAmountFormat(Params.GBPAmountFormat);
        		palletCost.setAmountFormat(Params.GBPAmountFormat);
        		dutyStampingCost.setAmountFormat(Params.GBPAmountFormat);
        		standardCaseCost.setAmountFormat(Params.GBPAmountFormat);
        		directDeliveryCaseCost.setAmountFormat(Params.GBPAmountFormat);
            }

        	// Needs the rate key to be set; a new row gets it from getSupplierDetails when addRow
        	// runs.
        	float supplierCurrencyXRate = ((Float) getKeyValueAt(rowID, 1)).floatValue();

        	try
            {
           	    purchasePricePerCase.setAmount((String) getValueAt(rowID, 1));
   	        }
            catch (Exception e) {}

        	try
            {
           	    shippingCost.setAmount((String) getValueAt(rowID, 4));
   	        }
            catch (Exception e) {}

        	try
            {
           	    rhdCost.setAmount((String) getValueAt(rowID, 5));
   	        }
            catch (Exception e) {}

        	try
            {
           	    rentCost.setAmount((String) getValueAt(rowID, 6));
   	        }
            catch (Exception e) {}

        	try
            {
           	    palletCost.setAmount((String) getValueAt(rowID, 7));
   	        }
            catch (Exception e) {}

        	try
            {
           	    dutyStampingCost.setAmount((String) getValueAt(rowID, 8));
   	        }
            catch (Exception e) {}

        	pricePerCase.setAmount(purchasePricePerCase.getAmount() * supplierCurrencyXRate);
        	
        	standardCaseCost.setAmount(Params.round(pricePerCase.getAmount() +
	        		                                rhdCost.getAmount() +
	        		                                rentCost.getAmount() +
	        		                                shippingCost.getAmount() +
	        		                                palletCost.getAmount() +
	        		                                dutyStampingCost.getAmount(), 2));
	        	
        	directDeliveryCaseCost.setAmount(Params.round(pricePerCase.getAmount() +
	        		                                      palletCost.getAmount() +
	        		                                      dutyStampingCost.getAmount(), 2));

        	// Results go back through setValueAt, which marks the row modified and fires cell
        	// updates; columns 3, 9 and 10 trigger no further recalculation.
        	setValueAt(pricePerCase.getText(), rowID, 3);
            setValueAt(standardCaseCost.getText(), rowID, 9);
            setValueAt(directDeliveryCaseCost.getText(), rowID, 10);
        }

        /**
         * Applies setTotals to each row on the current page.
         */
        private void refreshTotals()
        {
        	for (int rowID = 0; rowID < rows.size(); rowID++)
            {
        		setTotals(rowID);
        	}
        }
    }
    
    /**
     * Renders column 0 dates aligned to the top of the cell, using the default date format of the
     * default locale, created on first use.
     */
    class DateRenderer extends DefaultTableCellRenderer
    {
        DateFormat formatter;

        public DateRenderer()
        {
        	setVerticalAlignment(JLabel.TOP);
        }

        public void setValue(Object value)
        {
            if (formatter == null)
            {
                formatter = DateFormat.getDateInstance();
            }
            // Null cells, such as the date of a newly added row, show as empty text.
            setText((value == null) ? "" : formatter.format(value));
        }
    }
}
