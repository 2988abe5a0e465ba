/*
 * Shows complaints in a paged, sortable table and connects it to a search dialog and a
 * per-complaint details dialog. The panel builds and SQL-filters the query through its inner
 * ComplaintsModel, which reads at most 200 rows per page from the shared database statement. Each
 * page is fetched by re-running the query and skipping the rows before it. Clicking a header
 * re-runs the search with a new sort order. Selection state is passed to ComplaintDetails, which
 * calls back into previousRecord, nextRecord, complaintAdded and complaintSaved to step through
 * rows or update them.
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class Complaints
    extends JPanel
    implements KeyListener
{
    /**
     * The table reads its rows from this model, and the scroll pane wraps the table, so the order
     * of these field initializers matters: the model must exist before the table and the table
     * before the pane.
     */
    private ComplaintsModel complaintsModel = new ComplaintsModel();
    private JTable complaintsTable = new JTable(complaintsModel);
    private JScrollPane complaintsTableScrollPane = new JScrollPane(complaintsTable);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    private ComplaintSearchDetails complaintSearchDetails;
    /**
     * Raw SQL text appended to both the data query and the count query; null means no filter.
     * clear() resets it to null.
     */
    private String whereClause = null;

    /**
     * Model column index of the sort key (0 to 5) and its SQL direction. The defaults list newest
     * complaint dates first.
     */
    private int sortColumn = 1;
    private String sortDirection = "desc";

    private KeyEvent lastKeyEvent;
    /**
     * Updated by the selection listener: selectedRow is the lowest selected index, or -1 when
     * nothing is selected, and previousSelectedRow holds the value it had before the latest
     * change.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    /**
     * The table and its listeners are built before the navigation panel, then both are laid out
     * with the table filling the centre and the paging controls below it.
     */
    Complaints() {
        resultsTable();

        JPanel navigationPanel = setupNavigationPanel();

        setLayout(new BorderLayout(0, 10));
        add(complaintsTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(10, 5, 5, 5));
    }

    private void resultsTable() {
        complaintsTable.setPreferredScrollableViewportSize(new Dimension(730, 165));
        complaintsTableScrollPane.setPreferredSize(new Dimension(740, 220));
        setColumnSizes();

        setColumnCells();
        complaintsTable.setShowHorizontalLines(false);
        // Doubled height gives each row room for the two-line customer text drawn by the
        // multi-line renderer in column 2.
        complaintsTable.setRowHeight(complaintsTable.getRowHeight() * 2);

        // Sorting is done by the database, not by the table: a single click on a header picks the
        // model column under the pointer and re-runs the whole search.
        JTableHeader th = complaintsTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = complaintsTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = complaintsTable.convertColumnIndexToModel(viewColumn);
                // A click that misses every column gives -1 and is ignored.
                if (e.getClickCount() == 1 && column != -1) {
                    // Clicking the current sort column flips its direction, and clicking another
                    // column starts it ascending. For example, the first click on Date (already
                    // the desc sort column) switches it to asc, and a click on Customer then sorts
                    // by trading name asc.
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
                    complaintSearch();
                }
            }
        });

        // Tracks the row used by the double-click and Enter handlers, which open details by index
        // instead of asking the table at that moment.
        complaintsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });

        // A double-click opens the details dialog for the current selection. The wait cursor is
        // shown while it loads.
        complaintsTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        complaintsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        complaintDetails(selectedRow);
                        complaintsTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),
                            "Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // JTable's default Enter binding moves the selection down on key press, so by the time
        // keyTyped runs the row the user was on is held in previousSelectedRow.
        complaintsTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        complaintsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        complaintDetails(previousSelectedRow);
                        complaintsTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),
                            "Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Creates the back and forward buttons and the "Records x to y [of n]" label. The buttons
     * start disabled and complaintSearch turns them on once a page has loaded.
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

        // Loads the previous page, then rebuilds the column settings, selects and focuses the
        // first row, and resets both buttons from the model's new position.
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    complaintsModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    complaintsTable.addRowSelectionInterval(0, 0);
                    complaintsTable.requestFocus();
                    // Back is usable only when the page does not start at record 1, and forward is
                    // usable only while the model has not hit the end of the result set.
                    if (complaintsModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (complaintsModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),
                        "Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Mirrors the back handler but loads the following page. The button states are worked out
        // the same way afterwards.
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    complaintsModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    complaintsTable.addRowSelectionInterval(0, 0);
                    complaintsTable.requestFocus();
                    if (complaintsModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (complaintsModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),
                        "Error",JOptionPane.ERROR_MESSAGE);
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

        // The two-column grid splits the strip in half, with the label left-aligned in one half
        // and the buttons right-aligned in the other.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Must be re-run after every model reload: the model fires fireTableChanged(null), which
     * JTable treats as a structure change, and the table then recreates its columns from the model
     * and drops these widths.
     */
    private void setColumnSizes() {
        TableColumn column = null;

        column = complaintsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(50);

        column = complaintsTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(60);

        column = complaintsTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(500);

        column = complaintsTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(40);

        column = complaintsTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(40);

        column = complaintsTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(40);

        JTableHeader header = complaintsTable.getTableHeader();
        // The header is fixed at 32 pixels high to fit the small HTML column titles.
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    /**
     * Re-applies renderers, tooltips and the customer editor for the same reason as
     * setColumnSizes. Columns 0 and 1 are centred text, column 2 is multi-line, and columns 3 to 5
     * are drawn as check boxes.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = complaintsTable.
            getTableHeader().getDefaultRenderer();
        // The tooltip and centring are set only when the header's default renderer is a
        // DefaultTableCellRenderer, which is the type these setters need.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Complaints");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
        MultiLineCellEditor editor = null;

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Complaint number");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        complaintsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Complaint date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        complaintsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        multiLineRenderer = new MultiLineCellRenderer(false,false);
        multiLineRenderer.setToolTipText("Customer");
        complaintsTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

        // Column 2 is the only editable column, so when a customer cell is being edited its editor
        // receives the clicks and keys. These listeners copy the table's double-click and Enter
        // handling so the details dialog still opens from there.
        editor = new MultiLineCellEditor(Params.frame,"Customer Name",false,false);
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        complaintsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        complaintDetails(selectedRow);
                        complaintsTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),
                            "Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
              if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                  try {
                      complaintsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                      complaintDetails(previousSelectedRow);
                      complaintsTable.setCursor(Cursor.getDefaultCursor());
                  } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),
                        "Error",JOptionPane.ERROR_MESSAGE);
                  }
              }
          }
        });
        // The editor is attached only after both listeners are registered on it.
        complaintsTable.getColumnModel().getColumn(2).setCellEditor(editor);

        CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
        checBoxRenderer.setToolTipText("Operations");
        complaintsTable.getColumnModel().getColumn(3).setCellRenderer(checBoxRenderer);

        checBoxRenderer = new CheckBoxRenderer();
        checBoxRenderer.setToolTipText("Accounts");
        complaintsTable.getColumnModel().getColumn(4).setCellRenderer(checBoxRenderer);

        checBoxRenderer = new CheckBoxRenderer();
        checBoxRenderer.setToolTipText("Closed");
        complaintsTable.getColumnModel().getColumn(5).setCellRenderer(checBoxRenderer);
    }

    /**
     * Moves the viewport so that the row's top-left corner is at the top of the visible area, then
     * repaints the main frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = complaintsTableScrollPane.getViewport();
        Rectangle rect = complaintsTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * A row index of -1 (no selection) is clamped to 0. The complaint ID comes from the model's
     * hidden key vector. The dialog's previous and next buttons are enabled only when a row exists
     * above or below within the current page. For example, on a 200-row page, row 0 disables
     * previous and row 199 disables next.
     */
    private void complaintDetails(int rowID) throws Exception {
        if (rowID < 0) rowID = 0;
        long complaintID = ((Long)complaintsModel.getKeyValueAt(rowID, 0)).longValue();
        boolean enablePrevious = true;
        boolean enableNext = true;
        if (rowID == 0) {
            enablePrevious = false;
        }
        if (rowID == complaintsModel.getRowCount()-1) {
            enableNext = false;
        }
        try {
            // A new details dialog is created on every call, and any exception is passed up to the
            // caller's error message.
            ComplaintDetails complaintDetails = new ComplaintDetails(this);
            complaintDetails.find(rowID,complaintID,enablePrevious,enableNext);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Called by the details dialog after it creates a complaint. The complaint is inserted into
     * the table without re-querying and the row index is returned so later complaintSaved calls
     * can find the same row.
     */
    public Integer complaintAdded(Long complaintID,String complaintNumber,String complaintDate,String customer,
        Boolean operations,Boolean accounts,Boolean closed)
        throws Exception {
        int rowID = 0;
        // The new row goes just below the selected row, or at the top when nothing is selected.
        // For example, with row 4 selected it is inserted at index 5.
        if (complaintsTable.getSelectedRowCount() > 0) {
            rowID = complaintsTable.getSelectedRow();
            rowID++;
        }
        // Column settings are re-applied because addRow fires a full table change.
        complaintsModel.addRow(rowID);
        setColumnSizes();
        setColumnCells();
        // The key is stored before the visible values. Each setValueAt fires a cell update for its
        // column.
        complaintsModel.setKeyValueAt(complaintID,rowID,0);
        complaintsModel.setValueAt(complaintNumber,rowID,0);
        complaintsModel.setValueAt(complaintDate,rowID,1);
        complaintsModel.setValueAt(customer,rowID,2);
        complaintsModel.setValueAt(operations,rowID,3);
        complaintsModel.setValueAt(accounts,rowID,4);
        complaintsModel.setValueAt(closed,rowID,5);
        complaintsTable.addRowSelectionInterval(rowID,rowID);
        scrollRowToVisible(rowID);
        save();
        return new Integer(rowID);
    }

    /**
     * Refreshes the visible cells of an existing row after the details dialog saves it. The stored
     * complaint ID is not changed.
     */
    public void complaintSaved(Integer rowID,Long complaintID,String complaintNumber,String complaintDate,String customer,
        Boolean operations,Boolean accounts,Boolean closed)
        throws Exception {
        complaintsModel.setValueAt(complaintNumber,rowID,0);
        complaintsModel.setValueAt(complaintDate,rowID,1);
        complaintsModel.setValueAt(customer,rowID,2);
        complaintsModel.setValueAt(operations,rowID,3);
        complaintsModel.setValueAt(accounts,rowID,4);
        complaintsModel.setValueAt(closed,rowID,5);
        save();
    }

    /**
     * Called by the details dialog to step up one row on the current page. It moves the table
     * selection to match and reloads the dialog. Next is always enabled, because the row just left
     * lies below the new one.
     */
    public void previousRecord(ComplaintDetails details,Integer rowID)
        throws Exception {
        // The caller must not pass row 0, because row -1 would fail in both the selection and the
        // key lookup.
        rowID = rowID - 1;
        complaintsTable.clearSelection();
        complaintsTable.addRowSelectionInterval(rowID,rowID);
        long complaintID = ((Long)complaintsModel.getKeyValueAt(rowID, 0)).longValue();
        boolean enablePrevious = true;
        if (rowID == 0) {
            enablePrevious = false;
        }
        details.find(rowID,complaintID,enablePrevious,true);
    }

    /**
     * Counterpart of previousRecord. Next is disabled once the new row is the last row on the
     * page, and the caller must not pass the last row index.
     */
    public void nextRecord(ComplaintDetails details,Integer rowID) throws Exception {
        rowID = rowID + 1;
        complaintsTable.clearSelection();
        complaintsTable.addRowSelectionInterval(rowID,rowID);
        long complaintID = ((Long)complaintsModel.getKeyValueAt(rowID, 0)).longValue();
        boolean enableNext = true;
        if (rowID == complaintsModel.getRowCount()-1) {
            enableNext = false;
        }
        details.find(rowID,complaintID,true,enableNext);
    }

    // 'KeyListener' interface implementation
    public void keyPressed(KeyEvent ke) {}

    public void keyReleased(KeyEvent ke) {}

    /**
     * Enter typed while the panel itself has focus starts the shared find action.
     */
    public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
            Params.navigation.actionFind();
        }
    }

    /**
     * Runs the first search with the current filter and sort. With no filter, this loads the first
     * page of all complaints.
     */
    public void init() {
        complaintSearch();
    }

    public void clearFilter() { }

    /**
     * Drops the filter so that the next search covers all complaints, empties the table and hides
     * the paging controls until complaintSearch shows them again.
     */
    public void clear() {
        whereClause = null;
        complaintsModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * The search dialog is created once and then reused, so it keeps its state between searches.
     */
    public void find() {
        if (complaintSearchDetails == null) {
            complaintSearchDetails = new ComplaintSearchDetails(this);
        }
        complaintSearchDetails.show();
    }

    /**
     * The clause is appended directly after the join text, so it must supply its own leading space
     * and its own where keyword.
     */
    public void complaintSearch(String whereClause) {
        this.whereClause = whereClause;
        complaintSearch();
    }

    /**
     * Wait cursors are set on the frame, the panel and the header during the query and restored
     * afterwards. A query error is only reported, and the method then continues with whatever rows
     * the model holds.
     */
    public void complaintSearch() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        complaintsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            complaintsModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame,e.getMessage(),
                "Error",JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();

        // With no rows, the paging controls are hidden and the shared status line reports that
        // nothing matched.
        if (complaintsModel.getRowCount() < 1) {
            complaintsModel.clear();
            complaintsModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            // With rows, the first row is selected and focused. Back stays disabled because a new
            // search always starts at record 1, and forward is enabled when more records remain.
            complaintsTable.addRowSelectionInterval(0, 0);
            complaintsTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            if (!complaintsModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        complaintsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Any cell edit in progress is committed first so its value is in the model before the details
     * dialog opens for a new complaint.
     */
    public void add() {
        if (complaintsTable.isEditing()) {
            if (complaintsTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor)complaintsTable.getCellEditor()).stopCellEditing();
            }
            if (complaintsTable.getCellEditor() instanceof MultiLineCellEditor) {
                ((MultiLineCellEditor)complaintsTable.getCellEditor()).stopCellEditing();
            }
        }

        ComplaintDetails complaintDetails = new ComplaintDetails(this);
        complaintDetails.add();
    }

    /**
     * Deferred with invokeLater so it runs after the events already queued. It selects the row,
     * starts editing the cell and moves keyboard focus into the editor component, which it expects
     * to be a DefaultCellEditor.
     */
    private void editCell(final int row,final int column) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                complaintsTable.clearSelection();
                complaintsTable.addRowSelectionInterval(row,row);
                complaintsTable.editCellAt(row, column);
                complaintsTable.requestFocus();
                ((DefaultCellEditor) complaintsTable.
                    getCellEditor(row, column)).getComponent().requestFocus();

            }
        });
    }

    public void save() throws Exception {
    }

    /**
     * Commits any edit in progress, then deletes every selected row. With no selection it throws
     * "No Row Selected".
     */
    public void delete() throws Exception {
        if (complaintsTable.isEditing()) {
            if (complaintsTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor)complaintsTable.getCellEditor()).stopCellEditing();
            }
            if (complaintsTable.getCellEditor() instanceof MultiLineCellEditor) {
                ((MultiLineCellEditor)complaintsTable.getCellEditor()).stopCellEditing();
            }
        }

        int rowID = 0;
        if (complaintsTable.getSelectedRowCount() > 0) {
            rowID = complaintsTable.getSelectedRow();
            int[] selectRows = complaintsTable.getSelectedRows();
            // Rows are removed from the highest index down so that each removal leaves the lower
            // selected indices valid. For example, with rows 2 and 5 selected, row 5 is deleted
            // first and row 2 still points at the same complaint.
            for (int x = complaintsTable.getSelectedRowCount()-1; x >= 0; x--) {
                rowID = selectRows[x];
                try {
                    complaintsModel.deleteRow(rowID);
                }catch (Exception e) {
                    throw e;
                }
                // After each deletion the selection moves to the row above the deleted one, or
                // stays at row 0 when the top row was deleted. Nothing is selected once the table
                // is empty.
                if (complaintsModel.getRowCount() > 0) {
                    complaintsTable.clearSelection();
                    if (rowID == 0) {
                        complaintsTable.addRowSelectionInterval(0, 0);
                    } else {
                        complaintsTable.addRowSelectionInterval(rowID-1, rowID-1);
                    }
                }
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    public boolean modified() {
        return false;
    }

    /**
     * Returns keyboard focus to this panel after a dialog closes, so the panel's Enter handler
     * works again.
     */
    public void dialogClosed() {
        requestFocus();
    }

    public void refreshRows() throws Exception {
    }

    // inner class ComplaintsModel
    class ComplaintsModel
        extends AbstractTableModel
    {
        /**
         * Both query strings are rebuilt by executeQuery. The same ResultSet field is reused by
         * every query in the model, and all queries go through the one shared Statement.
         */
        String query;
        String countQuery;
        ResultSet resultSet;

        /**
         * HTML titles centre each header in small type. The order of the columns must match the
         * order of the values in each row vector.
         */
        public String[] columnNames = { "<html><div align=center><small>Number</small></div></html>",
                                        "<html><div align=center><small>Date</small></div></html>",
                                        "<html><div align=center><small>Customer</small></div></html>",
                                        "<html><div align=center><small>Operations</small></div></html>",
                                        "<html><div align=center><small>Accounts</small></div></html>",
                                        "<html><div align=center><small>Closed</small></div></html>" };

        /**
         * Parallel vectors with one entry per displayed row: rows holds the six visible values and
         * keys holds a one-element vector with the complaint ID as a Long. A null ID marks a row
         * not yet in the database.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        /**
         * Paging state: firstRecordSetRow and lastRecordSetRow are 1-based positions of the
         * current page in the full result, numRecords is the total from the count query,
         * numCurrentSetRows is the number of rows on the current page, and numRecordSetRows is the
         * page size.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 200;

        public ComplaintsModel() {
        }

        // Execute query to retrieve data and then display first group of records
        public void executeQuery() throws Exception {
            // Both queries left-join the customer and address tables, so complaints without a
            // customer are still listed and counted. Only the data query gets an order by.
            query = " select tblComplaint.ID," +
                "\t tblComplaint.ComplaintNumber," +
                "\t tblComplaint.ComplaintDate," +
                "\t tblCustomer.TradingName," +
                "        tblAddress.Line1," +
                "        tblAddress.Line2," +
                "        tblAddress.Line3," +
                "        tblAddress.Town," +
                "        tblAddress.County," +
                "        tblAddress.Postcode," +
                "        tblAddress.Country," +
                "\t tblComplaint.Operations," +
                "\t tblComplaint.Accounts," +
                "\t tblComplaint.Closed" +
                " from   (tblComplaint left join tblCustomer on" +
                "\t tblCustomer.ID = tblComplaint.CustomerID) left join tblAddress on" +
                "     tblAddress.ID = tblCustomer.AddressID";
            countQuery = " select count(*)" +
                " from   (tblComplaint left join tblCustomer on" +
                "     tblCustomer.ID = tblComplaint.CustomerID) left join tblAddress on" +
                "     tblAddress.ID = tblCustomer.AddressID";

            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }

            // Maps the model sort column onto its database field, one column for each of the six
            // visible columns.
            if (sortColumn == 0) {
                query += " order by tblComplaint.ComplaintNumber " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by tblComplaint.ComplaintDate " + sortDirection;
            }
            if (sortColumn == 2) {
                query += " order by tblCustomer.TradingName " + sortDirection;
            }
            if (sortColumn == 3) {
                query += " order by tblComplaint.Operations " + sortDirection;
            }
            if (sortColumn == 4) {
                query += " order by tblComplaint.Accounts " + sortDirection;
            }
            if (sortColumn == 5) {
                query += " order by tblComplaint.Closed " + sortDirection;
            }

            // A failed count is reported but does not stop loading, and the label then shows the
            // previous total.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),
                    "Error",JOptionPane.ERROR_MESSAGE);
            }
            // Resets to before the first record, so the following nextRecordSet reads from the
            // start and loads page 1.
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
         * Stores the first column of the count query in numRecords. When the query returns no row,
         * the old value is kept.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch ( SQLException ex ) {
                // SQL errors are rewrapped with their SQL state and vendor error code so that the
                // message dialog shows all three.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Does nothing at the end of the data, or when the shared save check declines. In both
         * cases the current page stays in place.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords) {
                return;
            }

            if (!Params.navigation.saveModifications()) {
                return;
            }
            // The vectors are replaced, not cleared, before the query runs, so a query error
            // leaves the table with no rows.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch ( SQLException ex ) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }

            // Re-runs the query and skips the rows already shown. For example, after showing
            // records 1 to 200, this skips 200 rows and firstRecordSetRow ends at 201, which
            // becomes the start of the next page.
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
            // The result set is closed after each page, so every page move runs the full query
            // again.
            resultSet.close();
        }

        /**
         * Does nothing on the first page, or when the save check declines.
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

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch ( SQLException ex ) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }

            // Steps back to where the previous page began. The skip count is lastRecordSetRow -
            // (numCurrentSetRows + page size). For example, with 450 records and records 401 to
            // 450 shown, 450 - (50 + 200) = 200 rows are skipped, giving records 201 to 400. From
            // records 201 to 400, 400 - 400 = 0 rows are skipped, giving 1 to 200.
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= (lastRecordSetRow-(numCurrentSetRows+numRecordSetRows))) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow is set to the last record before the new page, because
                // loadRecordSet adds one for each row it reads.
                lastRecordSetRow = lastRecordSetRow-(numCurrentSetRows+numRecordSetRows);
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to one page of rows from the result set's current position into the vectors,
         * advancing lastRecordSetRow as it goes. It then refreshes the table and the records
         * label.
         */
        private void loadRecordSet() throws Exception {
            LightDateField complaintDate = new LightDateField();
            // The date field formats each database date into the application's display format. The
            // formatted text is what goes into column 1.
            complaintDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

            // Running out of rows before the page is full marks the end of the data.
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                long ID = resultSet.getLong(1);
                String complaintNumber = resultSet.getString(2);
                complaintDate.setDate(resultSet.getDate(3));
                String customerName = resultSet.getString(4);
                String addressLine1 = resultSet.getString(5);
                String addressLine2 = resultSet.getString(6);
                String addressLine3 = resultSet.getString(7);
                String addressTown = resultSet.getString(8);
                String addressCounty = resultSet.getString(9);
                String addressPostcode = resultSet.getString(10);
                String addressCountry = resultSet.getString(11);
                String operationsStr = resultSet.getString(12);
                String accountsStr = resultSet.getString(13);
                String closedStr = resultSet.getString(14);

                if (complaintNumber != null) complaintNumber = complaintNumber.trim();
                if (customerName != null) customerName =
                    Params.getCustomerName(customerName.trim(),
                    addressLine1,addressTown,addressPostcode);

                // Only the exact database value "T" sets a flag. Null or any other value leaves it
                // false.
                boolean operations = false;
                if (operationsStr != null) {
                    if (operationsStr.equals("T")) operations = true;
                }

                boolean accounts = false;
                if (accountsStr != null) {
                    if (accountsStr.equals("T")) accounts = true;
                }

                boolean closed = false;
                if (closedStr != null) {
                    if (closedStr.equals("T")) closed = true;
                }

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(complaintNumber);
                newRow.addElement(complaintDate.getText());
                newRow.addElement(customerName);
                newRow.addElement(new Boolean(operations));
                newRow.addElement(new Boolean(accounts));
                newRow.addElement(new Boolean(closed));
                rows.addElement(newRow);

                // The ID is kept in the key vector, not among the visible values.
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // A full page could be the last one, so one extra row is read to check. If there is
            // none, endOfRecords is set, and forward is disabled with exactly 200 matches.
            if (numCurrentSetRows == numRecordSetRows && !resultSet.next()) {
                endOfRecords = true;
            }
            try {
                // A null event makes the JTable rebuild its columns, which is why the panel
                // re-applies widths and renderers after each load.
                fireTableChanged(null);
            } catch (Exception e) {}

            // The bracketed figure is numRecords, the total matching count, not the page size.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
                " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties both vectors without changing the paging counters or endOfRecords.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {}
        }

        /**
         * Inserts a blank row with unset text cells, false flags and a null key. The null key
         * keeps deleteRow from touching the database until the ID is set.
         */
        public void addRow(int rowID) {
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(new Boolean(false));
            newRow.addElement(new Boolean(false));
            newRow.addElement(new Boolean(false));
            // The rows vector and the keys vector are inserted at the same index so they stay
            // parallel.
            rows.insertElementAt(newRow,rowID);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey,rowID);
            try {
                fireTableChanged(null);
            } catch (Exception e) {}
        }

        /**
         * Deletes the complaint from the database only when checkDBRow finds it there, and then
         * lowers the counters to match. Either way the row is removed from both vectors and only
         * that row is reported deleted.
         */
        public void deleteRow(int rowID) throws Exception {
            try {
                if (checkDBRow(rowID)) {
                    long complaintID = ((Long)getKeyValueAt(rowID,0)).longValue();
                    try {
                        Complaint.deleteComplaint(complaintID);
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
            rows.removeElementAt(rowID);
            keys.removeElementAt(rowID);
            fireTableRowsDeleted(rowID,rowID);
        }

        /**
         * Returns true only when the row has a non-null ID and a complaint with that ID exists in
         * the database.
         */
        private boolean checkDBRow(int rowID) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowID,0) != null) {
                long complaintID = ((Long)getKeyValueAt(rowID, 0)).longValue();
                try {
                    String query = " select 0" +
                        " from   tblComplaint" +
                        " where  ID = " + complaintID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch ( SQLException ex ) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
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
         * Returns the total matching count from the count query, not the page size.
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

        /**
         * Counts only the rows on the current page, not the whole result.
         */
        public int getRowCount() {
            return rows.size();
        }

        /**
         * Returns an empty string for a null title.
         */
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return String.class;
            }
            if (column == 2) {
                return String.class;
            }
            if (column == 3) {
                return String.class;
            }
            if (column == 4) {
                return Boolean.class;
            }
            if (column == 5) {
                return Boolean.class;
            }
            if (column == 6) {
                return Boolean.class;
            }

            return Object.class;
        }

        /**
         * Only the customer column can be edited, and it uses the multi-line editor set up by the
         * panel.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 2) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * The key vectors have only index 0. Out-of-range arguments make Vector.elementAt throw.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * No table event is fired, because key values are never displayed.
         */
        public void setKeyValueAt(Object value,int row,int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value,column);
        }

        /**
         * Stores one visible value and fires an update for just that cell, so only that cell is
         * redrawn.
         */
        public void setValueAt(Object value,int row,int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value,column);
            fireTableCellUpdated(row,column);
        }
    }
}
