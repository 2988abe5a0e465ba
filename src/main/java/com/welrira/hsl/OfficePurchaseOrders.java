/*
 * Shows office purchase orders in a paged, sortable Swing table and opens a details dialog for the
 * chosen row. The inner table model builds a joined SQL query from the panel's filter text, sort
 * column and sort direction. It counts the matches, then fills two parallel vectors, one for
 * display rows and one for record keys, with at most 200 rows per page. It gets each page by
 * re-running the query and skipping the rows before that page. Header clicks, searches and the
 * back and forward buttons all go through the model, then re-apply column widths and renderers.
 * The details dialog calls back into officePurchaseOrderAdded, officePurchaseOrderSaved,
 * previousRecord and nextRecord to keep the table in step with what it edits.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.CheckBoxRenderer;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that owns the table, its model, the paging bar and the lazily created search dialog. As a
 * KeyListener only keyTyped acts; the other two methods are empty.
 */
class OfficePurchaseOrders extends JPanel implements KeyListener {

    /**
     * The model is an inner class, so executeQuery reads whereClause, sortColumn and sortDirection
     * straight from this panel. It also writes the paging label, navigateLabel, on every page
     * load.
     */
    private OfficePurchaseOrdersModel officePurchaseOrdersModel = new OfficePurchaseOrdersModel();
    private JTable officePurchaseOrdersTable = new JTable(officePurchaseOrdersModel);
    private JScrollPane officePurchaseOrdersTableScrollPane = new JScrollPane(officePurchaseOrdersTable);
    private JButton navigateBack,navigateForward;
    private JLabel navigateLabel = new JLabel();
    private OfficePurchaseOrderSearchDetails officePurchaseOrderSearchDetails;
    /**
     * Null means no filter. Otherwise the text is appended unchanged right after the last join
     * condition, so it must begin with a space and its own where keyword.
     */
    private String whereClause = null;
    /**
     * Model column index from 0 to 5, which executeQuery maps to an order by column. The default
     * of 1 with "desc" lists the newest placed date first.
     */
    private int sortColumn = 1;
    private String sortDirection = "desc";
    private KeyEvent lastKeyEvent;
    /**
     * Kept by the selection listener: selectedRow is the current lowest selected index, and
     * previousSelectedRow is the value it held before the last selection change.
     */
    private int selectedRow = 0, previousSelectedRow = 0;
    
    /**
     * Builds the table and its listeners, then the paging bar, and places the table in the centre
     * with the bar below it, with a 10 pixel vertical gap.
     */
    OfficePurchaseOrders() {
        resultsTable();      
        JPanel navigationPanel = setupNavigationPanel();
        setLayout(new BorderLayout(0,10));
        add(officePurchaseOrdersTableScrollPane,BorderLayout.CENTER);
        add(navigationPanel,BorderLayout.SOUTH);
        setBorder(new EmptyBorder(10, 5, 5, 5));
    }

    /**
     * Sizes the table, applies widths and renderers, and wires the listeners. Header clicks
     * re-sort, selection changes are tracked, and a double-click or Enter opens the details of a
     * row.
     */
    private void resultsTable() {
        officePurchaseOrdersTable.setPreferredScrollableViewportSize(new Dimension(550, 165));
        officePurchaseOrdersTableScrollPane.setPreferredSize(new Dimension(560, 220));
        setColumnSizes();
        setColumnCells();
        officePurchaseOrdersTable.setShowHorizontalLines(false);
        // Doubling the default height gives the multi-line renderers in columns 2 to 4 room for
        // two lines of text.
        officePurchaseOrdersTable.setRowHeight(officePurchaseOrdersTable.getRowHeight() * 2);
        JTableHeader th = officePurchaseOrdersTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = officePurchaseOrdersTable.getColumnModel();
                // The x position gives a view column, and converting it to the model index keeps
                // sorting correct after the user drags columns into a new order.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = officePurchaseOrdersTable.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX returns -1 for a click past the last column, so such clicks
                // are ignored.
                if (e.getClickCount() == 1 && column != -1) {
                    // Clicking the current sort column flips its direction, and any other column
                    // starts ascending. For example, with the default Date/desc, a click on Date
                    // gives Date/asc, and a later click on Supplier gives column 2 ascending.
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                    } else
                        sortDirection = "asc";
                    sortColumn = column;
                    // Re-runs the full query, so the table always returns to the first page in the
                    // new order.
                    officePurchaseOrderSearch();
                }
            }
        });

        officePurchaseOrdersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Saves the old index before overwriting it, so a handler that runs after the
                // selection has moved can still find the row the user started on.
                previousSelectedRow = selectedRow;
                // getMinSelectionIndex returns -1 when nothing is selected;
                // officePurchaseOrderDetails turns that into row 0.
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });

        officePurchaseOrdersTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a double-click opens the details. The wait cursor is set around the call so
                // the user sees that the dialog is loading.
                if (e.getClickCount() == 2)
                    try {
                        officePurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        officePurchaseOrderDetails(selectedRow);
                        officePurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); 
                    }
            }
        });

        officePurchaseOrdersTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // Only the Enter character acts. Other typed keys fall through to the table's
                // normal handling.
                if (ke.getKeyChar() != KeyEvent.VK_ENTER) return;
                try {
                    officePurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // JTable's default Enter binding moves the selection down one row when the key
                    // is pressed, before keyTyped fires. So previousSelectedRow, not selectedRow,
                    // holds the row the user was on.
                    officePurchaseOrderDetails(previousSelectedRow);
                    officePurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
    }

    /**
     * Builds the paging bar: a "Records x to y [of n]" label on the left and back and forward
     * buttons on the right. The button handlers change the model's page and refresh the table.
     */
    private JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // Both buttons start disabled; officePurchaseOrderSearch turns them on once a search
        // returns rows.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // previousRecordSet does nothing on the first page, or when
                    // Params.navigation.saveModifications declines. In that case the rest of this
                    // handler just re-applies the current state.
                    officePurchaseOrdersModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model signals each page change with fireTableChanged(null), which makes
                    // JTable rebuild its columns from the model. Widths and renderers must
                    // therefore be set again after every page load.
                    setColumnSizes();
                    setColumnCells();
                    // The column rebuild also clears the selection, so the first row of the new
                    // page is selected and the table takes focus for keyboard use.
                    officePurchaseOrdersTable.addRowSelectionInterval(0,0);
                    officePurchaseOrdersTable.requestFocus();
                    // Back stays off on the first page, which starts at row 1, and forward turns
                    // off once the model has reached the end of the result.
                    if (officePurchaseOrdersModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (officePurchaseOrdersModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); 
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Loads the next 200 rows after the current page. Nothing happens if the model
                    // already reached the end or saveModifications declines.
                    officePurchaseOrdersModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    officePurchaseOrdersTable.addRowSelectionInterval(0,0);
                    officePurchaseOrdersTable.requestFocus();
                    if (officePurchaseOrdersModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (officePurchaseOrdersModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); 
                }
            }
        });

        // The two halves share a two-column grid, so the label and the buttons each take half the
        // bar's width.
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Sets preferred widths by model column index in the order the model defines. It must be
     * re-run after every full table change, because JTable then rebuilds the columns with default
     * widths.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = officePurchaseOrdersTable.getColumnModel().getColumn(0); //"Number"
        column.setPreferredWidth(50);
        column = officePurchaseOrdersTable.getColumnModel().getColumn(1); //"Date"
        column.setPreferredWidth(80);
        column = officePurchaseOrdersTable.getColumnModel().getColumn(2); //"Supplier"
        column.setPreferredWidth(200);
        column = officePurchaseOrdersTable.getColumnModel().getColumn(3); //"Delivery Location"
        column.setPreferredWidth(180);
        column = officePurchaseOrdersTable.getColumnModel().getColumn(4); //"Department"
        column.setPreferredWidth(180);
        column = officePurchaseOrdersTable.getColumnModel().getColumn(5); //"Invoiced"
        column.setPreferredWidth(40);
        JTableHeader header = officePurchaseOrdersTable.getTableHeader();
        // A 32 pixel header gives the small HTML column titles room; the width passed here is the
        // header's current width.
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    /**
     * Installs the header tooltip and alignment plus a renderer for each column and an editor for
     * columns 2 to 4. Like setColumnSizes, it must be repeated after each column rebuild, since
     * new columns carry no custom renderers.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = officePurchaseOrdersTable.getTableHeader().getDefaultRenderer();
        // The header's shared default renderer is only changed when it is a
        // DefaultTableCellRenderer, so another look and feel's header renderer is left alone.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Office Purchase Orders");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // Each column gets its own new renderer instance because each one carries its own tooltip.
        // Sharing one instance would leave every column with the last tooltip set.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
        MultiLineCellEditor editor = null;
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Purchase order number");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        officePurchaseOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Order date");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        officePurchaseOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        multiLineRenderer = new MultiLineCellRenderer(false,false);
        multiLineRenderer.setToolTipText("Supplier");
        officePurchaseOrdersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
        // Columns 2 to 4 are editable, so a click can start the multi-line editor. Its component
        // then receives the mouse and key events instead of the table. These listeners repeat the
        // table's double-click and Enter handling so the details still open from inside the
        // editor.
        editor = new MultiLineCellEditor(Params.frame,"Supplier",false,false);
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    try {
                        officePurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        officePurchaseOrderDetails(selectedRow);
                        officePurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); 
                    }
            }
        });

        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() != KeyEvent.VK_ENTER) return;
                try {
                    officePurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // As in the table's own key listener, Enter has already moved the selection,
                    // so the row from before the move is used.
                    officePurchaseOrderDetails(previousSelectedRow);
                    officePurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Ties this column's editor to its listeners; columns 3 and 4 below repeat the same
        // pattern with their own titles.
        officePurchaseOrdersTable.getColumnModel().getColumn(2).setCellEditor(editor);
        multiLineRenderer = new MultiLineCellRenderer(false,false);
        multiLineRenderer.setToolTipText("Delivery location");
        officePurchaseOrdersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
        editor = new MultiLineCellEditor(Params.frame,"Delivery Location",false,false);
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    try {
                        officePurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        officePurchaseOrderDetails(selectedRow);
                        officePurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); 
                    }
            }
        });

        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() != KeyEvent.VK_ENTER) return;
                try {
                    officePurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    officePurchaseOrderDetails(previousSelectedRow);
                    officePurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        officePurchaseOrdersTable.getColumnModel().getColumn(3).setCellEditor(editor);
        multiLineRenderer = new MultiLineCellRenderer(false,false);
        multiLineRenderer.setToolTipText("Department");
        officePurchaseOrdersTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);
        editor = new MultiLineCellEditor(Params.frame,"Department",false,false);
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    try {
                        officePurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        officePurchaseOrderDetails(selectedRow);
                        officePurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); 
                    }
            }
        });

        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() != KeyEvent.VK_ENTER) return;
                try {
                    officePurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    officePurchaseOrderDetails(previousSelectedRow);
                    officePurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        officePurchaseOrdersTable.getColumnModel().getColumn(4).setCellEditor(editor);
        // The Invoiced column holds Boolean values, shown as a check box.
        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
        checkBoxRenderer.setToolTipText("Invoiced");
        officePurchaseOrdersTable.getColumnModel().getColumn(5).setCellRenderer(checkBoxRenderer);
    }

    /**
     * Moves the viewport so the top-left corner of the given row's first cell becomes the view
     * position, placing that row at the top when the scroll range allows. The frame is then
     * repainted.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = officePurchaseOrdersTableScrollPane.getViewport();
        Rectangle rect = officePurchaseOrdersTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Opens a new details dialog on one row of the current page. It passes the row index, the
     * record ID from the key vector and whether previous and next are allowed. Previous is off for
     * row 0 and next is off for the last row of this page, not of the whole result.
     */
    private void officePurchaseOrderDetails(int rowID) throws Exception {
        // A -1 index from an empty selection is treated as row 0. This still needs at least one
        // loaded row for the key lookup.
        if (rowID < 0)
            rowID = 0;
        long officePurchaseOrderID = ((Long)officePurchaseOrdersModel.getKeyValueAt(rowID,0)).longValue();
        boolean enablePrevious = true, enableNext = true;
        // Enable first or previous navigation
        if (rowID == 0)
            enablePrevious = false;
        // Enable last or next navigation
        if (rowID == officePurchaseOrdersModel.getRowCount() - 1)
            enableNext = false;
        try {
            // A new dialog is built on each call. It gets this panel so it can call back into the
            // add, save, previous and next methods.
            OfficePurchaseOrderDetails officePurchaseOrderDetails = new OfficePurchaseOrderDetails(this);
            officePurchaseOrderDetails.find(rowID,officePurchaseOrderID,enablePrevious,enableNext);
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Called by the details dialog after a new order is created. It inserts a display row just
     * below the current selection, or at row 0 when nothing is selected, and fills it. It returns
     * the index so later saves can update the same row. Example: with row 4 selected, the new row
     * goes in at 5.
     */
    public Integer officePurchaseOrderAdded(Long officePurchaseOrderID,String purchaseOrderNumber,String placedDate,String supplier,String deliveryLocation,String department,
                                   Boolean invoiced) throws Exception {
        int rowID = 0;
        if (officePurchaseOrdersTable.getSelectedRowCount() > 0) {
            // getSelectedRow gives the lowest selected index, so with several rows selected the
            // insert goes below the first of them.
            rowID = officePurchaseOrdersTable.getSelectedRow();
            rowID++;
        }
        officePurchaseOrdersModel.addRow(rowID);
        // addRow fires fireTableChanged(null), which rebuilds the columns, so widths and renderers
        // are re-applied before the values are set.
        setColumnSizes();
        setColumnCells();
        // The key must be set before any later lookup by row, since addRow leaves it null.
        officePurchaseOrdersModel.setKeyValueAt(officePurchaseOrderID,rowID,0);
        officePurchaseOrdersModel.setValueAt(purchaseOrderNumber,rowID,0);
        officePurchaseOrdersModel.setValueAt(placedDate,rowID,1);
        officePurchaseOrdersModel.setValueAt(supplier,rowID,2);
        officePurchaseOrdersModel.setValueAt(deliveryLocation,rowID,3);
        officePurchaseOrdersModel.setValueAt(department,rowID,4);
        officePurchaseOrdersModel.setValueAt(invoiced,rowID,5);
        // The rebuild cleared the selection, so the new row is selected and then scrolled to the
        // top of the view.
        officePurchaseOrdersTable.addRowSelectionInterval(rowID,rowID);
        scrollRowToVisible(rowID);
        save();
        return new Integer(rowID);
    }

    /**
     * Updates the six display cells of the row at rowID after the dialog saves an edit. setValueAt
     * fires cell updates only, so the columns are not rebuilt and the key stays as it was.
     */
    public void officePurchaseOrderSaved(Integer rowID,Long officePurchaseOrderID,String purchaseOrderNumber,String placedDate,String supplier,String deliveryLocation,String department,
                                         Boolean invoiced) throws Exception {
        officePurchaseOrdersModel.setValueAt(purchaseOrderNumber,rowID,0);
        officePurchaseOrdersModel.setValueAt(placedDate,rowID,1);
        officePurchaseOrdersModel.setValueAt(supplier,rowID,2);
        officePurchaseOrdersModel.setValueAt(deliveryLocation,rowID,3);
        officePurchaseOrdersModel.setValueAt(department,rowID,4);
        officePurchaseOrdersModel.setValueAt(invoiced,rowID,5);
        save();
    }

    /**
     * Moves the open dialog to the row above, keeping the table selection in step. No bounds check
     * is made here. rowID must be above 0, which the dialog's enable flags provide. The returned
     * find always allows next, since a row below now exists.
     */
    public void previousRecord(OfficePurchaseOrderDetails details,Integer rowID) throws Exception {
        rowID = new Integer(rowID.intValue() - 1);
        // Clearing first leaves exactly one selected row instead of adding to the old selection.
        officePurchaseOrdersTable.clearSelection();
        officePurchaseOrdersTable.addRowSelectionInterval(rowID.intValue(),rowID.intValue());
        long officePurchaseOrderID = ((Long)officePurchaseOrdersModel.getKeyValueAt(rowID.intValue(),0)).longValue();
        boolean enablePrevious = true;
        if (rowID == 0)
            // Disable first or previous navigation
            enablePrevious = false;
        // find gets the raw index and the record ID read from the key vector of the same row.
        details.find(rowID.intValue(),officePurchaseOrderID,enablePrevious,true);
    }

    /**
     * Mirror of previousRecord for the row below. rowID must be before the last row of the page;
     * previous is always allowed afterwards.
     */
    public void nextRecord(OfficePurchaseOrderDetails details,Integer rowID) throws Exception {
        rowID = new Integer(rowID.intValue() + 1);
        officePurchaseOrdersTable.clearSelection();
        officePurchaseOrdersTable.addRowSelectionInterval(rowID.intValue(),rowID.intValue());
        long officePurchaseOrderID = ((Long)officePurchaseOrdersModel.getKeyValueAt(rowID.intValue(),0)).longValue();
        boolean enableNext = true;
        if (rowID == officePurchaseOrdersModel.getRowCount() - 1)
            // Disable last or next navigation
            enableNext = false;
        details.find(rowID.intValue(),officePurchaseOrderID,true,enableNext);
    }

    // KeyListener Methods
    public void keyPressed(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {
    }

    /**
     * When this panel is registered as a key listener, typing Enter runs the navigation's find
     * action.
     */
    public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() != KeyEvent.VK_ENTER) return;
        Params.navigation.actionFind();
    }

    /*
     *
     *   Methods for Navigation
     */
     
    public void init() {
        // Runs the query with the current filter and sort, showing the first page.
        officePurchaseOrderSearch();
    }

    public void clearFilter() {
    }

    /**
     * Drops the filter, empties the table and hides the paging bar. The model's paging counters
     * are left as they were until the next executeQuery resets them.
     */
    public void clear() {
        whereClause = null;
        officePurchaseOrdersModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * The search dialog is created on the first call only and reused afterwards. It calls back
     * into officePurchaseOrderSearch with its filter.
     */
    public void find() {
        if (officePurchaseOrderSearchDetails == null)
            officePurchaseOrderSearchDetails = new OfficePurchaseOrderSearchDetails(this); 
        officePurchaseOrderSearchDetails.show();
    }

    /**
     * Stores the filter so later sorts and page moves keep it, then re-runs the query from page
     * one.
     */
    public void officePurchaseOrderSearch(String whereClause) {
        this.whereClause = whereClause;
        officePurchaseOrderSearch();
    }

    /**
     * Runs the query and shows the outcome. With no rows it empties the table, hides the paging
     * bar and posts a status message. Otherwise it selects the first row and sets up the paging
     * buttons. The wait cursor covers the frame, this panel and the header, and is reset at the
     * end.
     */
    public void officePurchaseOrderSearch() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        officePurchaseOrdersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // A query error is shown in a dialog, and the method goes on to refresh the table with
            // whatever the model now holds.
            officePurchaseOrdersModel.executeQuery();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); 
        }
        setColumnSizes();
        setColumnCells();
        // Zero rows, whether from no matches or from a failed query, takes the empty branch.
        if (officePurchaseOrdersModel.getRowCount() < 1) {
            officePurchaseOrdersModel.clear();
            officePurchaseOrdersModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else {
            // Selection is added after the column rebuild, which would otherwise have cleared it.
            officePurchaseOrdersTable.addRowSelectionInterval(0,0);
            officePurchaseOrdersTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // Back always starts disabled, because a fresh query is on the first page.
            navigateBack.setEnabled(false);
            // Forward is turned on when rows remain past this page.
            if (!officePurchaseOrdersModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        officePurchaseOrdersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Opens a details dialog in add mode. Any open cell edit is stopped first, so the editor's
     * value is committed before the dialog takes focus.
     */
    public void add() {
        if (officePurchaseOrdersTable.isEditing()) {
            if (officePurchaseOrdersTable.getCellEditor() instanceof DefaultCellEditor)
                ((DefaultCellEditor)officePurchaseOrdersTable.getCellEditor()).stopCellEditing();
            if (officePurchaseOrdersTable.getCellEditor() instanceof MultiLineCellEditor)
                ((MultiLineCellEditor)officePurchaseOrdersTable.getCellEditor()).stopCellEditing();
        }
        OfficePurchaseOrderDetails officePurchaseOrderDetails = new OfficePurchaseOrderDetails(this);
        officePurchaseOrderDetails.add();
    }

    private void editCell(final int row,final int column) {
        EventQueue.invokeLater(new  Runnable() {
            public void run() {
                officePurchaseOrdersTable.clearSelection();
                officePurchaseOrdersTable.addRowSelectionInterval(row,row);
                officePurchaseOrdersTable.editCellAt(row,column);
                officePurchaseOrdersTable.requestFocus();
                ((DefaultCellEditor)officePurchaseOrdersTable.getCellEditor(row,column)).getComponent().requestFocus();
            }
        });
    }

    public void save() throws Exception {
    }
    
    public void delete() throws Exception {
        // Stops any open cell edit before rows are removed, so the editor is not left pointing at
        // a removed row.
        if (officePurchaseOrdersTable.isEditing()) {
            if (officePurchaseOrdersTable.getCellEditor() instanceof DefaultCellEditor)
                ((DefaultCellEditor)officePurchaseOrdersTable.getCellEditor()).stopCellEditing();
            if (officePurchaseOrdersTable.getCellEditor() instanceof MultiLineCellEditor)
                ((MultiLineCellEditor)officePurchaseOrdersTable.getCellEditor()).stopCellEditing();
        }
        
        int rowID = 0;
        // Without a selection the method throws "No Row Selected" for the caller to report.
        if (officePurchaseOrdersTable.getSelectedRowCount() > 0) {
            rowID = officePurchaseOrdersTable.getSelectedRow();
            // Delete in reverse to maintain row numbers
            int[] selectRows = officePurchaseOrdersTable.getSelectedRows();
            // Deletes from the highest selected index down. Example: with rows 2 and 5 selected,
            // row 5 goes first, so row 2 still has the same index when its turn comes.
            for (int i = officePurchaseOrdersTable.getSelectedRowCount() - 1; i >= 0; i--) {
                int row = selectRows[i];
                rowID = row;
                try {
                    // deleteRow removes the database record only when its ID still exists there,
                    // then removes the display row. An exception stops the loop, leaving the
                    // earlier deletions done.
                    officePurchaseOrdersModel.deleteRow(rowID);
                } catch (Exception e) {
                    throw e;
                }
                // Select previous row
                if (officePurchaseOrdersModel.getRowCount() > 0) {
                    officePurchaseOrdersTable.clearSelection();
                    // After each removal the row above is selected, or row 0 when the top row was
                    // removed. This leaves a sensible selection once the loop ends.
                    if (rowID == 0)
                        officePurchaseOrdersTable.addRowSelectionInterval(0,0);
                    else
                        officePurchaseOrdersTable.addRowSelectionInterval(rowID-1,rowID-1);
                }
            }
        }
        else
            throw new Exception("No Row Selected");
    }
    
    public boolean modified() {
        return false;
    }
    
    /**
     * Returns focus to this panel when a dialog closes.
     */
    public void dialogClosed() {
        requestFocus();
    }
    
    public void refreshRows() throws Exception {
    }
    
    /*
     *
     *   Current Row Set
     */
     
    class OfficePurchaseOrdersModel extends AbstractTableModel {

        /**
         * Both queries are rebuilt by each executeQuery from the same joins and filter. The count
         * therefore covers the same rows the page query can return.
         */
        String query, countQuery;
        /**
         * Shared by the query methods: each opens a new result set into this field and closes it
         * before returning normally.
         */
        ResultSet resultSet;
        /**
         * HTML titles give small, centred header text; the header height set in setColumnSizes
         * leaves room for them.
         */
        public String[] columnNames = {"<html><div align=center><small>Number</small></div></html>", "<html><div align=center><small>Date</small></div></html>",
                                       "<html><div align=center><small>Supplier</small></div></html>", "<html><div align=center><small>Delivery Location</small></div></html>",
                                       "<html><div align=center><small>Department</small></div></html>","<html><div align=center><small>Invoiced</small></div></html>"};
        /**
         * rows and keys run in parallel: index i in keys holds a one-element vector with the Long
         * ID for display row i. Every insert and remove must touch both.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * True once a page load has found no row after its last row; it blocks nextRecordSet until
         * executeQuery resets it.
         */
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are 1-based positions in the full result of the
         * first and last rows on the current page. lastRecordSetRow is 0 before any load.
         * numRecords is the total match count.
         */
        int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0;
        /**
         * numCurrentSetRows counts the rows on the current page; numRecordSetRows is the page size
         * used by loadRecordSet and previousRecordSet.
         */
        int numCurrentSetRows = 0, numRecordSetRows = 200;

        public OfficePurchaseOrdersModel() {
        }

        /**
         * Builds both queries from the panel's filter and sort, refreshes the total count, resets
         * the paging position and loads the first page.
         */
        public void executeQuery () throws Exception {
            // Left joins keep orders that have no supplier, delivery location or department; those
            // name columns then come back null.
            query = " select tblOfficePO.ID," +
                    "\t tblOfficePO.PurchaseOrderNumber," +
                    "\t tblOfficePO.PlacedDate," +
                    "\t tblSupplier.Name," +
                    "\t tblDeliveryLocation.Name," +
                    "\t tblDepartment.Name," +
                    "\t tblOfficePO.InvoicedDate " +
                    "from   ((tblOfficePO left join tblSupplier on" +
                    "\t tblSupplier.ID = tblOfficePO.SupplierID) left join tblDeliveryLocation on" +
                    "\t tblDeliveryLocation.ID = tblOfficePO.DeliveryLocationID) left join tblDepartment on " +
                    "    tblDepartment.ID = tblOfficePO.DepartmentID";
            countQuery = " select count(*) " +
                         "from   ((tblOfficePO left join tblSupplier on " +
                         "    tblSupplier.ID = tblOfficePO.SupplierID) left join tblDeliveryLocation on " +
                         "    tblDeliveryLocation.ID = tblOfficePO.DeliveryLocationID) left join tblDepartment on " +
                         "    tblDepartment.ID = tblOfficePO.DepartmentID";
            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }

            // Each model column index maps to one order by term, so a sortColumn outside 0 to 5
            // leaves the query unsorted.
            if (sortColumn == 0)
                query += " order by tblOfficePO.PurchaseOrderNumber " + sortDirection;
            if (sortColumn == 1)
                query += " order by tblOfficePO.PlacedDate " + sortDirection;
            if (sortColumn == 2)
                query += " order by tblSupplier.Name " + sortDirection;
            if (sortColumn == 3)
                query += " order by tblDeliveryLocation.Name " + sortDirection;
            if (sortColumn == 4)
                query += " order by tblDepartment.Name " + sortDirection;
            if (sortColumn == 5)
                query += " order by tblOfficePO.InvoicedDate " + sortDirection;
            // A count failure is shown to the user but does not stop the page load; numRecords
            // then keeps its previous value.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); 
            }
            // Resetting to first row 1, last row 0 and not ended makes the following nextRecordSet
            // start from the top with no skipping.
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
         * Runs the count query and stores the single result in numRecords, which the paging label
         * shows as the total.
         */
        public void getNumRecords () throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                // If the count query returns no row, numRecords keeps its old value.
                if (resultSet.next())
                    numRecords = resultSet.getInt(1);
                resultSet.close();
            }
            catch (SQLException ex) {
                // SQL errors are rethrown as a plain Exception whose message includes the SQL
                // state and vendor error code for the error dialogs.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Loads the page that follows the current one. It re-runs the query, steps past the
         * lastRecordSetRow rows already shown, then reads up to one page. Example: after the first
         * page, last is 200, so rows 1 to 200 are skipped, first becomes 201, and loading raises
         * last to at most 400.
         */
        public void nextRecordSet () throws Exception {
            if (endOfRecords)
                return;
            // When the navigation declines to save pending changes, the method returns with the
            // current page untouched.
            if (!Params.navigation.saveModifications())
                return;
            // The vectors are replaced only after both early-return checks, so a declined move
            // keeps the current rows.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // On the first load, last is 0, so nothing is skipped and first stays 1.
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                // The loop leaves firstRecordSetRow at lastRecordSetRow + 1, the 1-based position
                // of the next row to be read.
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
         * Loads the page before the current one by re-running the query and skipping to that
         * page's start. It steps back by the rows now shown plus one page size.
         */
        public void previousRecordSet () throws Exception {
            if (firstRecordSetRow == 1)
                return;
            if (!Params.navigation.saveModifications())
                return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                // Example: on rows 401 to 450, last is 450 and the current page has 50 rows, so
                // 450 - 250 = 200 rows are skipped and rows 201 to 400 are loaded. On rows 201 to
                // 400, 400 - 400 = 0, so first resets to 1 with no skip.
                if (lastRecordSetRow-(numCurrentSetRows+numRecordSetRows) > 0) {
                    firstRecordSetRow = 1;
                    while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)) {
                        resultSet.next();
                        firstRecordSetRow++;
                    }
                }
                else
                    firstRecordSetRow = 1;
                // lastRecordSetRow becomes the count of rows before the new page, and
                // loadRecordSet then adds the rows it reads. In the first example above it goes
                // from 200 to 400.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows+numRecordSetRows);
            }
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the open result set into new display and key
         * rows. It advances lastRecordSetRow and sets endOfRecords when the result runs out. It
         * then signals a full table change and updates the paging label.
         */
        private void loadRecordSet() throws Exception {
            // The two date fields only convert database dates to display text in the configured
            // format, and are reused for every row.
            LightDateField placedDate = new LightDateField();
            placedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            LightDateField invoicedDate = new LightDateField();
            invoicedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                // A short page means the result is exhausted, so endOfRecords is set and forward
                // paging is blocked.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                // Get Values
                long ID = resultSet.getLong(1);
                // Columns are read by position in the select list: 1 is the ID, 2 the order
                // number, 3 the placed date, 4 to 6 the joined names, and 7 the invoiced date.
                String purchaseOrderNumber = resultSet.getString(2);
                placedDate.setDate(resultSet.getDate(3));
                String supplierName = resultSet.getString(4);
                String deliveryLocation = resultSet.getString(5);
                String department = resultSet.getString(6);
                invoicedDate.setDate(resultSet.getDate(7));
                // Strings are trimmed only when non-null, so missing joined names stay null in the
                // table.
                if (purchaseOrderNumber != null)
                    purchaseOrderNumber = purchaseOrderNumber.trim();
                if (supplierName != null)
                    supplierName = supplierName.trim();
                if (deliveryLocation != null)
                    deliveryLocation = deliveryLocation.trim();
                if (department != null)
                    department = department.trim();
                boolean invoiced = false;
                // The Invoiced column is derived: a row counts as invoiced when the formatted
                // invoiced date text is non-empty.
                if (!invoicedDate.getText().equals(""))
                    invoiced = true;
                // Add data to rows
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(purchaseOrderNumber);
                newRow.addElement(placedDate.getText());
                newRow.addElement(supplierName);
                newRow.addElement(deliveryLocation);
                newRow.addElement(department);
                newRow.addElement(new Boolean(invoiced));
                // The display row holds six values in the same order as the columns; the ID is
                // kept in keys, not in the visible row.
                rows.addElement(newRow);
                // Save record keys
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);
                numCurrentSetRows++;
                // Each row read advances lastRecordSetRow, so after the loop it is the 1-based
                // position of the last row on this page.
                lastRecordSetRow++;
            }
            // After a full page, one more next() checks whether anything follows. If nothing does,
            // forward paging is turned off now, not after an empty page.
            if (!endOfRecords && !resultSet.next())
                endOfRecords = true;
            try {
                // A null event makes JTable rebuild its columns and clear its selection. Any
                // exception from a listener is swallowed so the page still counts as loaded.
                fireTableChanged(null);
            } catch (Exception e) {
            }
            // Example: on the second page of 450 matches, the label reads "Records 201 to 400 [of
            // 450]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties both vectors and refreshes the table; the paging counters and endOfRecords are
         * left unchanged.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Inserts a blank row at rowID, with five null cells and Invoiced false, plus a null key,
         * in both vectors at the same index. Valid indexes run from 0 to getRowCount().
         */
        public void addRow(int rowID) {
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(new Boolean(false));
            rows.insertElementAt(newRow,rowID);
            // Add associated keys
            Vector<Object> newKey = new Vector<Object>();
            // The key stays null until the caller sets the real ID; checkDBRow treats a null key
            // as having no database record.
            newKey.addElement(null);
            keys.insertElementAt(newKey,rowID);
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Removes the row at rowID from the table, first deleting its database record when the ID
         * still exists there. The paging counters drop by one only when a database record was
         * removed.
         */
        public void deleteRow(int rowID) throws Exception {
            try {
                // Rows whose key is null or no longer in the table skip the database delete and
                // are only dropped from the display.
                if (checkDBRow(rowID) == true) {
                    long officePurchaseOrderID = ((Long)getKeyValueAt(rowID,0)).longValue();
                    try {
                        OfficePurchaseOrder.deleteOfficePurchaseOrder(officePurchaseOrderID);
                        lastRecordSetRow--;
                        numCurrentSetRows--;
                        numRecords--;
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception e) {
                throw e;
            }
            // Delete row
            rows.removeElementAt(rowID);
            // The key is removed right after the display row at the same index, keeping the two
            // vectors aligned.
            keys.removeElementAt(rowID);
            // A row-level event, unlike fireTableChanged(null), keeps the table's columns and
            // renderers.
            fireTableRowsDeleted(rowID,rowID);
        }

        /**
         * Returns true when the row has a non-null ID that still matches a row in tblOfficePO. It
         * uses a select of a constant so only existence is checked.
         */
        private boolean checkDBRow(int rowID) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowID,0) != null) {
                long officePurchaseOrderID = ((Long)getKeyValueAt(rowID,0)).longValue();
                try {
                    String query = " select 0 " +
                                   "from   tblOfficePO " +
                                   "where  ID = " + officePurchaseOrderID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                        DBrecord = true;
                    resultSet.close();
                }
                catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }
            return DBrecord;
        }

        public int getFirstRecordSetRow () {
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow () {
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows () {
            return numCurrentSetRows;
        }

        /**
         * Returns the total match count from the count query, not the page size.
         */
        public int getNumRecordSetRows () {
            return numRecords;
        }

        public boolean getEndOfRecords () {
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
            else
                return "";
        }

        /**
         * Column 5 reports Boolean, matching the Boolean values loadRecordSet and addRow put
         * there; the rest hold strings.
         */
        public Class getColumnClass(int column) {
            if (column == 0) return String.class;
            if (column == 1) return String.class;
            if (column == 2) return String.class;
            if (column == 3) return String.class;
            if (column == 4) return String.class;
            if (column == 5) return Boolean.class;
            return Object.class;
        }

        /**
         * Only the three multi-line text columns are editable, which lets their multi-line editors
         * open on click.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 2 || column == 3 || column == 4)
                return true;
            return false;
        }

        /**
         * Reads the stored key for a display row; column 0 is the only key column, holding a Long
         * ID or null.
         */
        public Object getKeyValueAt(int aRow,int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Changes only the hidden key vector, so no table event is fired.
         */
        public void setKeyValueAt(Object value,int row,int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value,column);
        }

        /**
         * Writes one display cell and fires a single-cell update, so the table repaints that cell
         * without rebuilding its columns.
         */
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value,column);
            fireTableCellUpdated(row,column);
        }
    }
    
}
