/*
 * Lists the items of one accrual in a three-column table, read from the database in pages of 200
 * rows, and lets the user sort, page through, open, add and delete them. find(long) stores the
 * accrual ID and runs the model's executeQuery, which counts the matching rows, builds the item
 * query and loads the first page; the back and forward buttons then call previousRecordSet and
 * nextRecordSet, which re-run that query and skip to the wanted page. Double-click or Enter opens
 * an AccrualItemDetails view for a row, while accrualItemAdded, accrualItemSaved, previousRecord
 * and nextRecord update the table from item values or move such a view between rows. Values that
 * belong to the enclosing accrual, such as status, dates, approval panel and invoice total, are
 * read or refreshed by calling public methods on the parent object by reflection. Each reload
 * makes the table rebuild its columns, so column widths, renderers and editors are reapplied after
 * every one.
 */
package com.welrira.hsl;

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
import java.awt.Point;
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

/**
 * Panel holding the item table with a navigation strip below it; the inner AccrualItemsModel reads
 * this panel's accrualID, sortColumn and sortDirection fields directly and writes the page range
 * into navigateLabel.
 */
class AccrualItems extends JPanel {
    /**
     * Never cast to a type; its methods are looked up by name with getMethod, so each one used
     * here must be public and, apart from changeStatus, take no arguments.
     */
    private Object                parent;

    /**
     * Static, so all AccrualItems instances share one dialog owner and each constructor call
     * replaces it.
     */
    private static JFrame         parentFrame;

    /**
     * Spliced into every SQL string the model builds and passed to each AccrualItemDetails view;
     * set by find(long) and save(long).
     */
    private long                  accrualID;

    private AccrualItemsModel     accrualItemsModel         = new AccrualItemsModel();

    /**
     * Field initializers run top to bottom, so the model exists before the table is built on it
     * and the table exists before the scroll pane wraps it.
     */
    private JTable                accrualItemsTable         = new JTable(accrualItemsModel);

    private JScrollPane           accrualItemsTableScrollPane = new JScrollPane(accrualItemsTable);

    /**
     * Created in setupNavigationPanel, so find and clear, which show, hide and enable the buttons,
     * work only after the constructor has run.
     */
    private JButton                navigateBack;

    private JButton                navigateForward;

    private JLabel                navigateLabel             = new JLabel();

    /**
     * Model column index used for ordering; it starts at 0 (Product), for which executeQuery adds
     * no order by clause.
     */
    private int                   sortColumn                = 0;

    /**
     * Either asc or desc, appended as it is to the order by clause.
     */
    private String                sortDirection             = "asc";

    private KeyEvent              lastKeyEvent;

    /**
     * First selected row after the latest selection event, or -1 when nothing is selected;
     * previousSelectedRow keeps the value it had one event earlier.
     */
    private int                   selectedRow               = 0;                                                        

    private int                   previousSelectedRow       = 0;

    // Constructor
    AccrualItems(Object parent, JFrame parentFrame) {
        // The table must be configured before the navigation strip is built, and both are placed
        // only after they exist.
        this.parent = parent;
        AccrualItems.parentFrame = parentFrame;

        // Display results
        resultsTable();

        // Navigation buttons
        JPanel navigationPanel = setupNavigationPanel();

        // Layout
        setLayout(new BorderLayout(0, 10));
        add(accrualItemsTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
    }

    // Table of accrual items
    private void resultsTable() {
        accrualItemsTable.setPreferredScrollableViewportSize(new Dimension(800, 165));
        accrualItemsTableScrollPane.setPreferredSize(new Dimension(810, 220));
        // Set column widths and cell alignment
        setColumnSizes();
        setColumnCells();
        // Other settings
        accrualItemsTable.setShowHorizontalLines(false);
        // Double row height
        accrualItemsTable.setRowHeight(accrualItemsTable.getRowHeight() * 2);
        // Sorting
        // Add header listener
        JTableHeader th = accrualItemsTable.getTableHeader();
        // A single click on a header re-sorts: clicking the current sort column flips asc and
        // desc, clicking another column switches to it in ascending order, and find() reloads from
        // the first page. Example: with Product current, clicking Description gives Description
        // asc and a second click gives Description desc.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = accrualItemsTable.getColumnModel();
                // getColumnIndexAtX returns -1 for a click past the last column and
                // convertColumnIndexToModel passes negative values through, so the -1 test ignores
                // such clicks; converting to the model index keeps the sort on the right data if
                // columns are dragged.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = accrualItemsTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Set sort direction if same column is clicked
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        // Set default to ascending
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // Reload the data
                    find();
                }
            }
        });

        // Handle row selection events
        accrualItemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            // Each selection change shifts the old first selected row into previousSelectedRow
            // before storing the new one.
            public void valueChanged(ListSelectionEvent e) {
                // Store row
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });

        // Handle mouse clicks
        accrualItemsTable.addMouseListener(new MouseAdapter() {
            // A double click opens the details of the row stored by the selection listener; any
            // failure, such as the key lookup on an empty table, is shown in an error dialog.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        accrualItemsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        accrualItemDetails(selectedRow);
                        accrualItemsTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // Capture return key
        accrualItemsTable.addKeyListener(new KeyAdapter() {
            // Enter uses previousSelectedRow rather than selectedRow: JTable's default Enter
            // binding moves the selection down one row on key press, before keyTyped arrives, so
            // the row the user was on has already been moved into previousSelectedRow.
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        accrualItemsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        accrualItemDetails(previousSelectedRow);
                        accrualItemsTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Both buttons start disabled; find and the buttons' own handlers enable them from the model's
     * paging state.
     */
    private JPanel setupNavigationPanel() {
        // Navigation buttons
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
        // Navigate button listeners (move to previous record)
        navigateBack.addActionListener(new ActionListener() {
            // Loads the previous page, then reapplies column settings because the model's null
            // change event makes the table rebuild its columns and clear its selection, reselects
            // the first row, enables Back unless the page starts at record 1 and enables Forward
            // unless the last record is shown.
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    accrualItemsModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // Column sizes and cell alignment
                    setColumnSizes();
                    setColumnCells();
                    accrualItemsTable.addRowSelectionInterval(0, 0);
                    accrualItemsTable.requestFocus();
                    // firstRecordSetRow is 1-based, so 1 means the page begins with the first
                    // matching record.
                    if (accrualItemsModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (accrualItemsModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Navigate button listeners (move to next record)
        navigateForward.addActionListener(new ActionListener() {
            // Same steps as Back but for the next page; once endOfRecords is set nextRecordSet
            // returns without reloading, while the column setup, selection and button states are
            // still refreshed.
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    accrualItemsModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    // Column sizes and cell alignment
                    setColumnSizes();
                    setColumnCells();
                    accrualItemsTable.addRowSelectionInterval(0, 0);
                    accrualItemsTable.requestFocus();
                    if (accrualItemsModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (accrualItemsModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Navigation panel
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);
        // Navigation panel
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
        // Panel
        JPanel navPanel = new JPanel();
        // One row of two equal cells: the record-range label in the left half and the
        // right-aligned buttons in the right half.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * The preferred widths 400, 300 and 100 add up to the 800-pixel viewport width. Must run again
     * after every model change that fires a null event, since the table then replaces its columns
     * with fresh defaults.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = accrualItemsTable.getColumnModel().getColumn(AccrualItemsModel.PRODUCT_COL);
        column.setPreferredWidth(400);
        column = accrualItemsTable.getColumnModel().getColumn(AccrualItemsModel.DESCRIPTION_COL);
        column.setPreferredWidth(300);
        column = accrualItemsTable.getColumnModel().getColumn(AccrualItemsModel.SALES_TYPE_COL);
        column.setPreferredWidth(100);
    }

    /**
     * New renderer and editor objects are made on every call because the columns they were
     * attached to are discarded on each reload.
     */
    private void setColumnCells() {
        // Center align column headers
        TableCellRenderer headerRenderer = accrualItemsTable.getTableHeader().getDefaultRenderer();
        // The header's default renderer is shared by all columns, so the tooltip and centering
        // apply to every header; the instanceof test skips this when the look and feel supplies
        // another renderer type.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Accrual Items");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        // Product column
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Product");
        accrualItemsTable.getColumnModel().getColumn(AccrualItemsModel.PRODUCT_COL).setCellRenderer(multiLineRenderer);
        // Table editor
        MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Product", false, false);
        // Product and Description are editable (see isCellEditable), so the double-click and Enter
        // handling the table has is registered on their editors as well, including the use of
        // previousSelectedRow for Enter.
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        accrualItemsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        accrualItemDetails(selectedRow);
                        accrualItemsTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // Capture return key
        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        accrualItemsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        accrualItemDetails(previousSelectedRow);
                        accrualItemsTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        accrualItemsTable.getColumnModel().getColumn(AccrualItemsModel.PRODUCT_COL).setCellEditor(editor);
        // Description column
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Description");
        accrualItemsTable.getColumnModel().getColumn(AccrualItemsModel.DESCRIPTION_COL).setCellRenderer(
                multiLineRenderer);
        // Table editor
        editor = new MultiLineCellEditor(parentFrame, "Description", false, false);
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        accrualItemsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        accrualItemDetails(selectedRow);
                        accrualItemsTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // Capture return key
        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        accrualItemsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        accrualItemDetails(previousSelectedRow);
                        accrualItemsTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        accrualItemsTable.getColumnModel().getColumn(AccrualItemsModel.DESCRIPTION_COL).setCellEditor(editor);
        // Sales type column
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Sales type");
        // Sales type is centered and gets no editor because isCellEditable refuses edits for it.
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        accrualItemsTable.getColumnModel().getColumn(AccrualItemsModel.SALES_TYPE_COL).setCellRenderer(renderer);
    }

    /**
     * Puts the row's top-left corner at the top-left of the viewport, then repaints the frame held
     * in Params. Example: if every row is 32 pixels high, row 10 moves the view origin to y 320.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = accrualItemsTableScrollPane.getViewport();
        Rectangle rect = accrualItemsTable.getCellRect(row, 0, true);
        Point pt = rect.getLocation();
        Point location = new Point(pt);
        viewport.setViewPosition(location);
        Params.frame.repaint();
    }

    /**
     * A negative row, as when nothing is selected, is treated as row 0; the item ID comes from
     * that row's key, and Previous and Next are offered unless the row is the first or last on the
     * current page. Example: on a page of 200 rows, row 0 turns Previous off and row 199 turns
     * Next off; a one-row page turns both off.
     */
    private void accrualItemDetails(int rowID) throws Exception {
        if (rowID < 0) {
            rowID = 0;
        }
        int itemID = ((Integer) accrualItemsModel.getKeyValueAt(rowID, 0)).intValue();
        // Navigation buttons
        boolean enablePrevious = true;
        boolean enableNext = true;
        if (rowID == 0) {
            enablePrevious = false;
        }
        if (rowID == accrualItemsModel.getRowCount() - 1) {
            enableNext = false;
        }
        try {
            AccrualItemDetails accrualItemDetails = new AccrualItemDetails(this, parentFrame, accrualID);
            accrualItemDetails.find(rowID, itemID, enablePrevious, enableNext);
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * The new row goes just below the first selected row, or at the top when nothing is selected.
     * Example: with row 3 selected the new row becomes row 4 and 4 is returned.
     */
    public Integer accrualItemAdded(Integer itemID, String product, String description, String salesType)
            throws Exception {
        // Add row at start of table
        int rowId = 0;
        // Add new row after the first selected row
        if (accrualItemsTable.getSelectedRowCount() > 0) {
            rowId = accrualItemsTable.getSelectedRow();
            rowId++;
        }
        // addRow fires a null change event, which rebuilds the columns and clears the selection,
        // so the column settings are reapplied and the row is selected again afterwards.
        accrualItemsModel.addRow(rowId);
        // Format table
        setColumnSizes();
        setColumnCells();
        // Set key
        accrualItemsModel.setKeyValueAt(itemID, rowId, AccrualItemsModel.ROW_ID_COL);
        // Populate row
        accrualItemsModel.setValueAt(product, rowId, AccrualItemsModel.PRODUCT_COL);
        // The key is written without a change event since keys are not displayed; each setValueAt
        // fires a single-cell update, keeping the column setup.
        accrualItemsModel.setValueAt(description, rowId, AccrualItemsModel.DESCRIPTION_COL);
        accrualItemsModel.setValueAt(salesType, rowId, AccrualItemsModel.SALES_TYPE_COL);
        // Set selected
        accrualItemsTable.addRowSelectionInterval(rowId, rowId);
        // Scrolling after selecting brings the inserted row into view even when it lands below the
        // visible area.
        scrollRowToVisible(rowId);
        // Save
        save();
        // Update approval panel
        setApprovalPanel();
        // Set total invoice amount
        setTotalInvoiceAmount();

        // The index is valid only until rows above it are added or deleted.
        return new Integer(rowId);
    }

    /**
     * Overwrites the display values of an existing row in place, leaving its key and position
     * unchanged, then has the parent refresh its approval panel and invoice total; a null rowId
     * fails on unboxing with a NullPointerException.
     */
    public void accrualItemSaved(Integer rowId, Integer itemID, String product, String description, String salesType)
            throws Exception {
        // Update row
        accrualItemsModel.setValueAt(product, rowId, AccrualItemsModel.PRODUCT_COL);
        accrualItemsModel.setValueAt(description, rowId, AccrualItemsModel.DESCRIPTION_COL);
        accrualItemsModel.setValueAt(salesType, rowId, AccrualItemsModel.SALES_TYPE_COL);
        // Save
        save();
        // Update approval panel
        setApprovalPanel();
        // Set total invoice amount
        setTotalInvoiceAmount();
    }

    /**
     * Steps a details view one row up: selects that row in the table and reloads the view with its
     * item. Next stays on because the row just left lies below; Previous is turned off on row 0.
     * rowIdParam must be at least 1, or index -1 reaches the selection model and the key vector
     * and an exception is thrown.
     */
    public void previousRecord(AccrualItemDetails details, Integer rowIdParam) throws Exception {
        int rowId = rowIdParam.intValue() - 1;
        accrualItemsTable.clearSelection();
        accrualItemsTable.addRowSelectionInterval(rowId, rowId);
        int itemID = ((Integer) accrualItemsModel.getKeyValueAt(rowId, 0)).intValue();
        // Navigation buttons
        boolean enablePrevious = true;
        if (rowId == 0) {
            enablePrevious = false;
        }
        details.find(rowId, itemID, enablePrevious, true);
    }

    /**
     * Mirror of previousRecord moving one row down; Previous stays on and Next is turned off on
     * the last row of the current page, so stepping stays within the page. rowIdParam must be
     * below getRowCount() - 1.
     */
    public void nextRecord(AccrualItemDetails details, Integer rowIdParam) throws Exception {
        int rowId = rowIdParam.intValue() + 1;
        accrualItemsTable.clearSelection();
        accrualItemsTable.addRowSelectionInterval(rowId, rowId);
        int itemID = ((Integer) accrualItemsModel.getKeyValueAt(rowId, 0)).intValue();
        // Navigation buttons
        boolean enableNext = true;
        if (rowId == accrualItemsModel.getRowCount() - 1) {
            enableNext = false;
        }
        details.find(rowId, itemID, true, enableNext);
    }

    /**
     * Asks the parent for its status ID by reflection. A missing or inaccessible method becomes a
     * plain Exception with a readable message, while an exception thrown inside the parent's
     * method is taken out of the InvocationTargetException and rethrown. The reflective methods
     * below follow the same pattern.
     */
    public Integer getStatusID() throws Exception {
        try {
            // getMethod treats a null parameter-type array as no parameters, and invoke accepts
            // null arguments for a method that takes none.
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getStatusIDMethod = parent.getClass().getMethod("getStatusID", parameterTypes);
            return (Integer) getStatusIDMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No getStatusID method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The getStatusID method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    public Integer getPaymentFrequencyID() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getPaymentFrequencyIDMethod = parent.getClass().getMethod("getPaymentFrequencyID", parameterTypes);
            return (Integer) getPaymentFrequencyIDMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No getPaymentFrequencyID method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The getPaymentFrequencyID method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    public Boolean getApprovedMargin() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getApprovedMarginMethod = parent.getClass().getMethod("getApprovedMargin", parameterTypes);
            return (Boolean) getApprovedMarginMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No getApprovedMargin method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The getApprovedMargin method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    public Boolean getApprovedMarketing() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getApprovedMarketingMethod = parent.getClass().getMethod("getApprovedMarketing", parameterTypes);
            return (Boolean) getApprovedMarketingMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No getApprovedMarketing method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The getApprovedMarketing method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * The only reflective call with an argument: getMethod matches parameter types exactly, so the
     * parent's changeStatus must take an Integer; one taking int would not be found.
     */
    public void changeStatus(Integer status) throws Exception {
        try {
            Class[] parameterTypes = { Integer.class };
            Object[] arguments = { status };
            Method changeStatusMethod = parent.getClass().getMethod("changeStatus", parameterTypes);
            changeStatusMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No changeStatus method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The changeStatus method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Unlike the other reflective calls, failures here are printed and not thrown, so the caller
     * carries on even when the parent has no setResubmit or it fails.
     */
    public void setResubmit() {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method setResubmitMethod = parent.getClass().getMethod("setResubmit", parameterTypes);
            setResubmitMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void setTotalInvoiceAmount() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method setTotalInvoiceAmountMethod = parent.getClass().getMethod("setTotalInvoiceAmount", parameterTypes);
            setTotalInvoiceAmountMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No setTotalInvoiceAmount method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The setTotalInvoiceAmount method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Calls the parent's getStartDate, and getAccrualEndDate below calls getEndDate; both dates
     * come back as Strings.
     */
    public String getAccrualStartDate() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getStartDateMethod = parent.getClass().getMethod("getStartDate", parameterTypes);
            return (String) getStartDateMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No getStartDate method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The getStartDate method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    public String getAccrualEndDate() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getEndDateMethod = parent.getClass().getMethod("getEndDate", parameterTypes);
            return (String) getEndDateMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No getEndDate method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The getEndDate method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    public void keyPressed(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {
    }

    /**
     * Enter runs the application's find action through Params.navigation.
     */
    public void keyTyped(KeyEvent ke) {
        // Equivalent to find
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
            Params.navigation.actionFind();
        }
    }

    /**
     * NoSuchMethodException and IllegalAccessException are rethrown as they are, without the added
     * message used above; exceptions from the parent's method are still unwrapped.
     */
    public void setApprovalPanel() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method setApprovalPanelMethod = parent.getClass().getMethod("setApprovalPanel", parameterTypes);
            setApprovalPanelMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    public void init() {

    }

    public void clearFilter() {

    }

    /**
     * Empties the table and hides the navigation controls; widths and renderers are reapplied
     * because clearing fires a null change event that rebuilds the columns.
     */
    public void clear() {
        accrualItemsModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * The ID must be stored before find() runs, because executeQuery builds its SQL from it.
     */
    public void find(long accrualID) {
        this.accrualID = accrualID;
        find();
    }

    // Find all matching entries
    private void find() {
        // Set cursor
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        accrualItemsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Fill table (first record set)
        try {
            // A failed query is shown but not rethrown, so the table is still formatted and the
            // controls updated for whatever rows the model holds afterwards.
            accrualItemsModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Column sizes and cell alignment
        setColumnSizes();
        setColumnCells();
        // With no rows the model is cleared, the paging controls are hidden and the status bar
        // reports it; otherwise row 0 is selected, the controls are shown, Back is disabled
        // because the first page is shown, and Forward is enabled only if more rows exist beyond
        // this page.
        if (accrualItemsModel.getRowCount() < 1) {
            // Clear table
            accrualItemsModel.clear();
            accrualItemsModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            // Show status
            Params.navigation.setStatus("No matching entries found");
        } else {
            // Select first row
            accrualItemsTable.addRowSelectionInterval(0, 0);
            accrualItemsTable.requestFocus();
            // Show navigation buttons
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // Handle buttons
            navigateBack.setEnabled(false);
            if (!accrualItemsModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }
        // Cursors are reset on both branches, after any modal error dialog has been dismissed.
        parentFrame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        accrualItemsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Any cell edit in progress is stopped first so the editor's value is handed back before a
     * fresh details view is opened and its add() is called for the current accrual.
     */
    public void add() throws Exception {
        // Stop any cell editing
        if (accrualItemsTable.isEditing()) {
            if (accrualItemsTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor) accrualItemsTable.getCellEditor()).stopCellEditing();
            }
            if (accrualItemsTable.getCellEditor() instanceof MultiLineCellEditor) {
                ((MultiLineCellEditor) accrualItemsTable.getCellEditor()).stopCellEditing();
            }
        }
        AccrualItemDetails accrualItemDetails = new AccrualItemDetails(this, parentFrame, accrualID);
        accrualItemDetails.add();
    }

    /**
     * Deferred to the event dispatch thread so the selection, edit start and focus request happen
     * after the current event has been handled; the final cast needs the cell's editor to be a
     * DefaultCellEditor.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                accrualItemsTable.clearSelection();
                accrualItemsTable.addRowSelectionInterval(row, row);
                // Edit cell
                accrualItemsTable.editCellAt(row, column);
                accrualItemsTable.requestFocus();
                ((DefaultCellEditor) accrualItemsTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    /**
     * Stores the accrual ID used by later queries and deletes, then runs save().
     */
    public void save(long accrualID) throws Exception {
        this.accrualID = accrualID;
        save();
    }

    private void save() throws Exception {
    }

    /**
     * Deletes every selected row, walking the selected indices from last to first so lower indices
     * still point at the same rows after each removal. Example: with rows 2 and 5 selected, row 5
     * goes first; deleting row 2 first would move the old row 5 to index 4. After each deletion
     * the row above it, or row 0, is selected; with no selection it throws No Row Selected.
     */
    public void delete() throws Exception {
        // Stop any cell editing
        if (accrualItemsTable.isEditing()) {
            if (accrualItemsTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor) accrualItemsTable.getCellEditor()).stopCellEditing();
            }
            if (accrualItemsTable.getCellEditor() instanceof MultiLineCellEditor) {
                ((MultiLineCellEditor) accrualItemsTable.getCellEditor()).stopCellEditing();
            }
        }
        int rowId = 0;
        if (accrualItemsTable.getSelectedRowCount() > 0) {
            rowId = accrualItemsTable.getSelectedRow();
            // The indices are captured once before the loop, and the loop bound is read once, so
            // the selection changes made inside the loop do not alter which rows are deleted.
            int[] selectRows = accrualItemsTable.getSelectedRows();
            for (int i = accrualItemsTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    accrualItemsModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                if (accrualItemsModel.getRowCount() > 0) {
                    accrualItemsTable.clearSelection();
                    if (rowId == 0) {
                        accrualItemsTable.addRowSelectionInterval(0, 0);
                    } else {
                        accrualItemsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            throw (new Exception("No Row Selected"));
        }
    }

    /**
     * Always reports no unsaved changes.
     */
    public boolean modified() {
        boolean modified = false;
        return modified;
    }

    public void dialogClosed() {
        // Used to reset focus for dialogs
        requestFocus();
    }

    /**
     * Holds one page of items: rows carries the three display values of each row and keys the item
     * ID at the same index, so both vectors must keep the same length and order.
     */
    class AccrualItemsModel extends AbstractTableModel {
        /**
         * Rebuilt by executeQuery and re-run on every page move, since each move reads from the
         * start of a new result set.
         */
        String          query;

        String          countQuery;

        /**
         * Shared by the paging methods, getNumRecords and checkDBRow, which all run queries on
         * Params.db_statement; under JDBC a new query on that statement closes the previous result
         * set, so none of them may run while another is still reading rows.
         */
        ResultSet       resultSet;

        String          columnNames[]      = { "Product", "Description", "Sales Type" };

        Vector<Vector<Object>> rows               = new Vector<Vector<Object>>();

        Vector<Vector<Object>> keys               = new Vector<Vector<Object>>();

        // Pagination
        boolean         endOfRecords       = false;

        /**
         * All paging values are 1-based record numbers: firstRecordSetRow is the first record on
         * the shown page, lastRecordSetRow the last one read, numCurrentSetRows the rows on the
         * page and numRecords the count query's total. Example: the second page of 450 records has
         * first 201, last 400 and 200 current rows.
         */
        int             firstRecordSetRow  = 1;

        int             lastRecordSetRow   = 0;

        int             numRecords         = 0;

        int             numCurrentSetRows  = 0;

        int             numRecordSetRows   = 200;

        // Columns
        static final int ROW_ID_COL          = 0;

        /**
         * ROW_ID_COL indexes the keys vector while the other constants index the rows vector,
         * which is why ROW_ID_COL and PRODUCT_COL can both be 0.
         */
        static final int PRODUCT_COL         = 0;

        static final int DESCRIPTION_COL     = 1;

        static final int SALES_TYPE_COL      = 2;

        public AccrualItemsModel() {
        }

        /**
         * Builds the item query and a matching count query for the current accrual, records the
         * total, resets paging and loads the first page. loadRecordSet reads the SELECT columns by
         * position, so the two must change together.
         */
        public void executeQuery() throws Exception {
            query = " select tblAccrualItem.ItemID, "
                    + "       tblAccrualItem.ProductType, "
                    + "	     tblProduct.Description, "
                    + "	     tblBrand.Name, "
                    + "	     tblBrandOwner.Name, "
                    + "       tblAccrualItem.Description, "
                    + "       tblAccrualItem.SalesTypeID"
                    + " from   ((tblAccrualItem left join tblProduct on "
                    + "     tblProduct.ID = tblAccrualItem.ProductID) left join tblBrand on "
                    + "     tblBrand.ID = tblAccrualItem.BrandID) left join tblBrandOwner on "
                    + "     tblBrandOwner.ID = tblAccrualItem.BrandOwnerID"
                    + " where  tblAccrualItem.AccrualID = " + accrualID;
            countQuery = " select count(*)"
                    + " from   ((tblAccrualItem left join tblProduct on "
                    + "     tblProduct.ID = tblAccrualItem.ProductID) left join tblBrand on "
                    + "     tblBrand.ID = tblAccrualItem.BrandID) left join tblBrandOwner on "
                    + "     tblBrandOwner.ID = tblAccrualItem.BrandOwnerID"
                    + " where  tblAccrualItem.AccrualID = " + accrualID;
            // Sort keys are model column indices: Description orders by the item's own description
            // and Sales type by SalesTypeID, while Product (0) adds no order by clause and the
            // rows come back in the database's order.
            if (sortColumn == DESCRIPTION_COL) {
                query += " order by tblAccrualItem.Description " + sortDirection;
            }
            if (sortColumn == SALES_TYPE_COL) {
                query += " order by tblAccrualItem.SalesTypeID " + sortDirection;
            }

            // Get the number of records
            try {
                // A failed count is shown in a dialog and loading goes on with numRecords left at
                // its previous value.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Set pagination variables
            firstRecordSetRow = 1;
            // endOfRecords must be cleared because nextRecordSet returns at once while it is set,
            // and lastRecordSetRow 0 makes nextRecordSet skip no rows, so the first page is read.
            lastRecordSetRow = 0;
            endOfRecords = false;
            // Execute query and populate first record set
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * If the count query returns no row, numRecords keeps its old value. SQL errors become a
         * plain Exception whose message carries the SQL state and vendor error code.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                // Throw exception to show in panel
                throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                        + ex.getErrorCode()));
            }
        }

        /**
         * Re-runs the full query and reads past the lastRecordSetRow records already shown before
         * loading the next page. Example: after a first page of 200 the skip loop reads records 1
         * to 200 and leaves firstRecordSetRow at 201, and loading raises lastRecordSetRow to at
         * most 400.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords) {
                return;
            }
            // Save any modifications
            if (!Params.navigation.saveModifications()) {
                return;
            }
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            // Execute query and populate results vector
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                // Throw exception to show in panel
                throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                        + ex.getErrorCode()));
            }
            // Skip first rows to start of next record set
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            // Load Records
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Re-runs the query and skips to one page before the shown one: the skip count is
         * lastRecordSetRow minus the rows on the shown page minus one page size. Example: showing
         * 401 to 450 skips 450 - (50 + 200) = 200 records, leaving firstRecordSetRow 201 and
         * lastRecordSetRow 200, which loading raises to 400; from 201 to 400 the count is 0 and
         * the first page is reloaded.
         */
        public void previousRecordSet() throws Exception {
            // Check whether on first record set of data
            if (firstRecordSetRow == 1) {
                return;
            }
            // Save any modifications
            if (!Params.navigation.saveModifications()) {
                return;
            }
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            // Execute query and populate results vector
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                // Throw exception to show in panel
                throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                        + ex.getErrorCode()));
            }
            // Skip first rows to start of previous record set
            if (firstRecordSetRow > 1) {
                // Going back always leaves at least the shown page after the one loaded, so
                // endOfRecords is cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
            }
            // Load Records
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the current cursor position into the fresh row
         * and key vectors, raising lastRecordSetRow for each one, and sets endOfRecords when the
         * result set runs out.
         */
        private void loadRecordSet() throws Exception {
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                if (resultSet.next()) {
                    // Column 1
                    int itemID = resultSet.getInt(1);
                    // Column 2
                    int productType = resultSet.getInt(2);
                    // Column 3
                    String productDescription = resultSet.getString(3);
                    // Column 4
                    String brand = resultSet.getString(4);
                    // Column 5
                    String brandOwner = resultSet.getString(5);
                    // Column 6
                    String description = resultSet.getString(6);
                    // Column 7
                    int salesTypeID = resultSet.getInt(7);
                    // Trim strings
                    if (productDescription != null) {
                        // The left joins yield null product, brand or brand owner text when no
                        // match exists, so each string is trimmed only when present.
                        productDescription = productDescription.trim();
                    }
                    if (brand != null) {
                        brand = brand.trim();
                    }
                    if (brandOwner != null) {
                        brandOwner = brandOwner.trim();
                    }
                    if (description != null) {
                        description = description.trim();
                    }
                    // Product type
                    String product = "";
                    // ProductType selects what the Product column shows: 0 the joined product
                    // description, 1 the brand name, 5 the brand owner name and 2 to 4 fixed
                    // labels; any other value leaves an empty string. getInt returns 0 for SQL
                    // NULL, so a null type shows the product description.
                    if (productType == 0) {
                        product = productDescription;
                    } else if (productType == 1) {
                        product = brand;
                    } else if (productType == 2) {
                        product = "All Products";
                    } else if (productType == 3) {
                        product = "Basket";
                    } else if (productType == 4) {
                        product = "Mixed products";
                    } else if (productType == 5) {
                        product = brandOwner;
                    }
                    // Add row values to a vector first
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(product);
                    newRow.addElement(description);
                    // SalesTypeID is used directly as an index into AccrualItem.salesTypes, so it
                    // must lie within that array; a NULL id reads as 0.
                    newRow.addElement(AccrualItem.salesTypes[salesTypeID]);
                    rows.addElement(newRow);
                    // Add keys
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Integer(itemID));
                    keys.addElement(newKey);
                    // Increment counters
                    numCurrentSetRows++;
                    // Continues from the count of records skipped, so it ends as the absolute
                    // record number of the page's last row.
                    lastRecordSetRow++;
                } else {
                    // No more records
                    endOfRecords = true;
                    break;
                }
            }
            // A full page may end exactly at the last row, so check for one more row.
            if (!endOfRecords && !resultSet.next()) {
                // The extra next() moves the cursor one row on, but the result set is closed right
                // after and the next page move re-runs the query, so that row is not lost.
                endOfRecords = true;
            }
            // New data for table
            try {
                // A null event makes the JTable treat the whole model as changed: it clears its
                // selection and, with automatic column creation, replaces its columns, which is
                // why callers reapply column settings and reselect a row. An exception thrown
                // while notifying is dropped.
                fireTableChanged(null);
            } catch (Exception e) {
            }
            // The label shows the absolute range of the page and the count query's total, for
            // example Records 201 to 400 [of 450].
            ;
            // Show record status for current record set
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
                    + getNumRecordSetRows() + "]");
        }

        /**
         * Drops rows and keys but leaves the paging counters as they are.
         */
        public void clear() {
            // Primary key vector
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        // Add rows
        public void addRow(int rowId) {
            // Add row to vector
            Vector<Object> newRow = new Vector<Object>();
            // A new row starts with three null display cells and a null key; the null key marks it
            // as having no database record, which checkDBRow tests for. rowId may equal
            // getRowCount() to append.
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            // Add key
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        // Delete rows
        public void deleteRow(int rowId) throws Exception {
            // Rows backed by a database record first lose their exception, basket, mixed-product
            // and invoice rows with the same AccrualID and ItemID, then the item row itself, and
            // the paging counters drop by one; rows without a record only leave the vectors.
            try {
                if (checkDBRow(rowId)) {
                    // Delete exceptions
                    int itemID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                    String delete = " delete from tblAccrualItemException"
                        	+ " where  AccrualID = " + accrualID
                        	+ " and    ItemID = " + itemID;
                    Params.db_statement.executeUpdate(delete);
                    // Delete basket
                    delete = " delete from tblAccrualItemBasket"
                    	+ " where  AccrualID = " + accrualID
                    	+ " and    ItemID = " + itemID;
                    Params.db_statement.executeUpdate(delete);
                    // Delete mixed products
                    delete = " delete from tblAccrualItemMixedProduct"
                    	+ " where  AccrualID = " + accrualID
                    	+ " and    ItemID = " + itemID;
                    Params.db_statement.executeUpdate(delete);
                    // Delete related accrual item invoices
                    delete = " delete from tblAccrualItemInvoice"
                        	+ " where  AccrualID = " + accrualID
                        	+ " and    ItemID = " + itemID;
                        Params.db_statement.executeUpdate(delete);
                    // Delete Accrual item
                    delete = " delete from tblAccrualItem"
                    	+ " where  AccrualID = " + accrualID
                    	+ " and    ItemID = " + itemID;
                    Params.db_statement.executeUpdate(delete);
                    // Example: deleting one row from a page showing 201 to 400 of 450 leaves last
                    // 399, 199 current rows and a total of 449, so later previousRecordSet
                    // arithmetic matches the shortened page.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                }
            } catch (SQLException ex) {
                throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
            } catch (Exception e) {
                throw e;
            }
          // Delete from vector
            rows.removeElementAt(rowId);
            // Both vectors lose the same index to stay aligned; the row-deleted event fired next
            // keeps the table's columns, unlike the null event used elsewhere, so delete()
            // reapplies no column settings.
            keys.removeElementAt(rowId);
            // Redraw table
            fireTableRowsDeleted(rowId, rowId);
        }

        // Does database row exist
        private boolean checkDBRow(int rowId) throws Exception {
            // A null key means a row never saved and returns false without a query; otherwise the
            // record is looked up by accrual and item ID. The local query shadows the model's
            // query field, which keeps the item SQL, but resultSet is the shared field.
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                int itemID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                try {
                    String query = " select 0"
                	    + " from   tblAccrualItem"
                	    + " where  AccrualID = " + accrualID
                	    + " and    ItemID = " + itemID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    // Throw exception to show in panel
                    throw (new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                            + ex.getErrorCode()));
                }
            }
            return DBrecord;
        }

        // Get first record set row
        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        }

        // Get last record set row
        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

        // Get number of rows in currently loaded result set
        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }

        // Get total number of records matching query
        public int getNumRecordSetRows() {
            // Returns numRecords, the count query's total less any deletions, not the page size.
            return numRecords;
        }

        // Is last result set being shown
        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        // Required methods for table model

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

        public Class getColumnClass(int column) {
            if (column == PRODUCT_COL) {
                return String.class;
            } else if (column == DESCRIPTION_COL) {
                return String.class;
            } else if (column == SALES_TYPE_COL) {
                return String.class;
            }
            return Object.class;
        }

        /**
         * Only Product and Description accept edits, which is what lets their MultiLineCellEditor
         * instances open; Sales type is display-only.
         */
        public boolean isCellEditable(int row, int column) {
            // Set columns editable
            if (column == PRODUCT_COL || column == DESCRIPTION_COL) {
                return true;
            } else {
                return false;
            }
        }

        // Values for primary key columns
        public Object getKeyValueAt(int aRow, int aColumn) {
            // Keys and rows share row indices; an index outside the current page throws
            // ArrayIndexOutOfBoundsException from Vector.elementAt.
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        // Set primary key values
        public void setKeyValueAt(Object value, int row, int column) {
            // No change event is fired because key values are not displayed.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // A single-cell update redraws only that cell and keeps the columns, renderers and
            // selection in place.
            fireTableCellUpdated(row, column);
        }
    }

    public void refreshRows() throws Exception {

    }
}
