/*
 * Shows credit notes from the database in a four-column Swing table, loading them in blocks of 200
 * rows with back and forward buttons. The inner table model builds one select from the panel's
 * whereClause, sortColumn and sortDirection fields, counts the matches, and reads a block into
 * parallel display and key vectors, where each key holds the row's ID. After every model reload
 * the panel reapplies column widths and renderers and selects row 0. A double click or Enter opens
 * a CreditNoteDetails dialog, which calls back through creditNoteAdded, creditNoteSaved,
 * previousRecord and nextRecord to keep the grid and its selection in step with the dialog.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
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

/**
 * On Enter, the panel's keyTyped asks Params.navigation to run its find action. The table's own
 * listeners are anonymous classes set up in resultsTable and setColumnCells.
 */
class CreditNotes extends JPanel implements KeyListener {

    private CreditNotesModel creditNotesModel;
    private JTable creditNotesTable;
    private JScrollPane creditNotesTableScrollPane;
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel;
    /**
     * Created lazily by find() and reused on later calls.
     */
    private CreditNoteSearchDetails creditNoteSearchDetails;

    /**
     * Appended as is after the from clause of both the data query and the count query, so it must
     * bring its own leading space and where keyword; null means no filter.
     */
    private String whereClause = null;
    /**
     * Model column index from 0 to 3, mapped by executeQuery to an order by column. The default of
     * 1 sorts on RaisedDate.
     */
    private int sortColumn = 1;
    /**
     * Literal SQL text, either "asc" or "desc", placed after the order by column.
     */
    private String sortDirection = "desc";

    private KeyEvent lastKeyEvent;
    /**
     * Lowest selected row as reported by the selection model, or -1 when the selection is empty.
     */
    private int selectedRow = 0;
    /**
     * Value selectedRow had before the latest selection event. The Enter handlers use it because
     * JTable's default Enter binding moves the selection down one row on key press, before
     * keyTyped runs. Without it, the row below the one the user pressed Enter on would open.
     */
    private int previousSelectedRow = 0;

    CreditNotes() {
        // Call the super classes' constructor
        super();

        // Initialize
        creditNotesModel = new CreditNotesModel();
        // The table and scroll pane must exist before resultsTable configures them, and
        // navigateLabel must exist before setupNavigationPanel sets its font.
        creditNotesTable = new JTable(creditNotesModel);
        creditNotesTableScrollPane = new JScrollPane(creditNotesTable);
        navigateLabel = new JLabel();

        // Setup Credit notes table
        resultsTable();

        // Setup navigation panel
        JPanel navigationPanel = setupNavigationPanel();

        // Add components
        setLayout(new BorderLayout( 0, 10 ));
        // BorderLayout(0, 10) leaves a 10 pixel vertical gap between the grid and the navigation
        // row beneath it.
        add(creditNotesTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(10, 5, 5, 5));
    }

    /**
     * Sizes the table, installs column widths and renderers, and wires the header click,
     * selection, double-click and Enter listeners that drive sorting and open the details dialog.
     */
    private void resultsTable() {
        creditNotesTable.setPreferredScrollableViewportSize(new Dimension(710, 165));
        creditNotesTableScrollPane.setPreferredSize(new Dimension(720, 220));
        setColumnSizes();
        setColumnCells();
        creditNotesTable.setShowHorizontalLines(false);
        // Doubles the default height (16 pixels in JTable becomes 32) so each row has room for the
        // two-line cells drawn by the multi-line renderers.
        creditNotesTable.setRowHeight(creditNotesTable.getRowHeight() * 2);

        //Listen for table header mouse clicks
        JTableHeader th = creditNotesTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = creditNotesTable.getColumnModel();
                // getColumnIndexAtX returns -1 to the right of the last column, and
                // convertColumnIndexToModel passes that negative value through, so the -1 check
                // below ignores clicks on empty header space.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = creditNotesTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // A click on the current sort column flips its direction, and a click on a new
                    // column starts ascending. From the default (column 1, desc), clicking Raised
                    // gives column 1 asc, then clicking Customer gives column 3 asc.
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
                    // Reruns the full query, so paging restarts at the first block under the new
                    // order.
                    creditNoteSearch();
                }
            }
        });

        //Listen for new selected row
        ListSelectionModel rowSelectionModel = creditNotesTable.getSelectionModel();
        rowSelectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The previous value is captured before overwriting so the Enter handlers can
                // still see the row the user was on.
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });

        //Listen for table double click
        creditNotesTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        creditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // selectedRow may be -1 here, and creditNoteDetails clamps it to 0.
                        creditNoteDetails(selectedRow);
                        creditNotesTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        //Listen for key pressed
        creditNotesTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // keyChar is compared with VK_ENTER, whose value 10 equals the newline character
                // delivered for Enter.
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        creditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Uses the row held before Enter moved the selection down.
                        creditNoteDetails(previousSelectedRow);
                        creditNotesTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Builds the label and the back and forward buttons. Each button listener loads the adjacent
     * block from the model and then recomputes which buttons may be pressed.
     */
    private JPanel setupNavigationPanel() {

        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));

        // Both buttons start disabled. creditNoteSearch enables forward when more rows exist than
        // fit in the first block.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);


        // Listeners
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // previousRecordSet fires a full table change that rebuilds the table's
                    // columns and clears the selection, so sizes, renderers and the row 0
                    // selection are reapplied afterwards.
                    creditNotesModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    creditNotesTable.addRowSelectionInterval(0, 0);
                    creditNotesTable.requestFocus();

                    // If at the first record set then disable the back button
                    if (creditNotesModel.getFirstRecordSetRow() == 1) {
                        // firstRecordSetRow is 1-based, so a value of 1 means the block starts at
                        // the first matching record and there is nothing before it.
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }

                    // endOfRecords is set by loadRecordSet when no row follows the loaded block.
                    if (creditNotesModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,
                            e.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });


        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Loads the next block. Row 0 of that block is then selected and the buttons
                    // recomputed exactly as in the back handler.
                    creditNotesModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    creditNotesTable.addRowSelectionInterval(0, 0);
                    creditNotesTable.requestFocus();

                    // If at the first record set then disable the back button
                    if (creditNotesModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }

                    if (creditNotesModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,
                            e.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });


        // Layout
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        // Zero rows with two columns gives two equal halves: the record range label on the left
        // and the buttons right-aligned on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Must run after every full model change: fireTableChanged(null) makes JTable recreate its
     * default columns, which drops these widths.
     */
    private void setColumnSizes() {
        //Specify the column widths
        TableColumn column = null;
        // Widths for number, raised date, warehouse and customer are in the ratio 50:60:200:400,
        // so the customer column gets most of the space.
        column = creditNotesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(50);
        column = creditNotesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(60);
        column = creditNotesTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(200);
        column = creditNotesTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(400);

        // Increase the row height for the header
        JTableHeader header = creditNotesTable.getTableHeader();
        // A 32 pixel header fits the centered html labels in the model's columnNames.
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    /**
     * Installs the header renderer settings and a renderer per column; columns 2 and 3 also get
     * editors. Like setColumnSizes, it must rerun after each full model change because recreated
     * columns lose their renderers and editors.
     */
    private void setColumnCells() {

        // Set column header
        TableCellRenderer headerRenderer = creditNotesTable.getTableHeader().getDefaultRenderer();
        // Only a DefaultTableCellRenderer can take the tooltip and centering; any other header
        // renderer is left as it is.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Credit Notes");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
        MultiLineCellEditor editor = null;

        // Credit Note Number
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Credit note number");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        creditNotesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // Credit Note Date
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Raised date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        creditNotesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // Warehouse
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        // Columns 2 and 3 are the only cells the model reports as editable, so clicks and keys
        // there can reach the editor rather than the table.
        multiLineRenderer.setToolTipText("Warehouse");
        creditNotesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
        editor = new MultiLineCellEditor(Params.frame, "Warehouse Name", false,false);
        // Repeats the table's double-click handling on the editor, so a double click on an
        // editable cell still opens the details dialog.
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        creditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        creditNoteDetails(selectedRow);
                        creditNotesTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // Repeats the table's Enter handling on the editor, using previousSelectedRow for the same
        // reason as the table listener.
        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        creditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        creditNoteDetails(previousSelectedRow);
                        creditNotesTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        creditNotesTable.getColumnModel().getColumn(2).setCellEditor(editor);

        // Customer
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Customer");
        creditNotesTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
        // The customer column gets its own renderer and editor instance with the same double-click
        // and Enter handlers as the warehouse column.
        editor = new MultiLineCellEditor(Params.frame, "Customer Name", false, false);
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        creditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        creditNoteDetails(selectedRow);
                        creditNotesTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        creditNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        creditNoteDetails(previousSelectedRow);
                        creditNotesTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        creditNotesTable.getColumnModel().getColumn(3).setCellEditor(editor);
    }

    private void scrollRowToVisible(int row) {
        JViewport viewport = creditNotesTableScrollPane.getViewport();
        Rectangle rect = creditNotesTable.getCellRect(row, 0, true);
        // Places the row's top-left corner at the viewport origin, so the row is shown at the top
        // of the visible area rather than merely scrolled into view.
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Opens a new details dialog for one grid row. It passes the row index and the row's ID, and
     * tells the dialog whether previous and next moves are possible within the loaded block.
     */
    private void creditNoteDetails(int rowID) throws Exception {

        long creditNoteID;
        boolean enablePrevious = true;
        boolean enableNext = true;

        // An empty selection gives -1, which is treated as the first row.
        if (rowID < 0) {
            rowID = 0;
        }

        // Key vectors hold a single Long ID at index 0. On an empty table elementAt throws, and
        // the calling listener shows the message in an error dialog.
        creditNoteID = ((Long) creditNotesModel.getKeyValueAt(rowID, 0)).longValue();

        if (rowID == 0) {
            enablePrevious = false;
        }

        // With 3 loaded rows, row 2 is the last, so next is disabled; row 0 disables previous
        // instead.
        if (rowID == (creditNotesModel.getRowCount() - 1)) {
            enableNext = false;
        }

        try {
            CreditNoteDetails creditNoteDetails = new CreditNoteDetails(this);
            creditNoteDetails.find(rowID, creditNoteID, enablePrevious, enableNext);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /*
    Callbacks
    */
    public Integer creditNoteAdded(Long creditNoteID, String creditNoteNumber, String raisedDate, String warehouse, String customer) throws Exception {

        // Inserts a row for a note just created in the dialog, directly below the current
        // selection, or at the top when nothing is selected. For example, with row 4 selected the
        // new row goes to index 5. The returned index is what the dialog later passes back to
        // creditNoteSaved.
        int rowId = 0;

        // Update grid
        if (creditNotesTable.getSelectedRowCount() > 0) {
            rowId = creditNotesTable.getSelectedRow();
            rowId++;
        }

        // addRow fires a full table change, which rebuilds the columns and clears the selection.
        // That is why column setup runs again and the new row is selected afterwards.
        creditNotesModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();

        // The key is set before the display cells so that row lookups by ID see the new note.
        creditNotesModel.setKeyValueAt(creditNoteID, rowId, 0);
        creditNotesModel.setValueAt(creditNoteNumber, rowId, 0);
        creditNotesModel.setValueAt(raisedDate, rowId, 1);
        creditNotesModel.setValueAt(warehouse, rowId, 2);
        creditNotesModel.setValueAt(customer, rowId, 3);

        // The earlier full change cleared the selection, so only the new row ends up selected.
        creditNotesTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);

        save();

        return new Integer(rowId);
    }

    /**
     * Overwrites the four display cells of an existing grid row after the dialog saves it. The
     * row's key ID is left unchanged.
     */
    public void creditNoteSaved(Integer rowId, Long creditNoteID, String creditNoteNumber, String raisedDate, String warehouse, String customer) throws Exception {
        creditNotesModel.setValueAt(creditNoteNumber, rowId, 0);
        creditNotesModel.setValueAt(raisedDate, rowId, 1);
        creditNotesModel.setValueAt(warehouse, rowId, 2);
        creditNotesModel.setValueAt(customer, rowId, 3);

        save();
    }

    /**
     * Moves the grid and the open dialog to the row above rowIdParam. The row is selected in the
     * table and its ID is looked up before calling find on the same dialog.
     */
    public void previousRecord(CreditNoteDetails details, Integer rowIdParam) throws Exception {

        boolean enablePrevious = true;
        boolean enableNext = true;
        long creditNoteID;
        int rowId = rowIdParam.intValue();

        // Get previous record
        rowId--;

        // Clearing first makes the target row the only selected one, since addRowSelectionInterval
        // adds to any existing selection.
        creditNotesTable.clearSelection();
        creditNotesTable.addRowSelectionInterval(rowId, rowId);

        creditNoteID = ((Long) creditNotesModel.getKeyValueAt(rowId, 0)).longValue();
        // Next stays enabled because the row just left lies after the new one; previous is
        // disabled only when the new row is row 0.
        if (rowId == 0) {
            enablePrevious = false;
        }

        details.find(rowId, creditNoteID, enablePrevious, enableNext);
    }

    /**
     * Moves the grid and the open dialog to the row below rowIdParam. It mirrors previousRecord:
     * previous always stays enabled, and next is disabled only on the last loaded row.
     */
    public void nextRecord(CreditNoteDetails details, Integer rowIdParam) throws Exception {

        boolean enablePrevious = true;
        boolean enableNext = true;
        long creditNoteID;
        int rowId = rowIdParam.intValue();

        // Get next record
        rowId++;

        creditNotesTable.clearSelection();
        creditNotesTable.addRowSelectionInterval(rowId, rowId);

        creditNoteID = ((Long) creditNotesModel.getKeyValueAt(rowId, 0)).longValue();
        if (rowId == (creditNotesModel.getRowCount() - 1)) {
            enableNext = false;
        }

        details.find(rowId, creditNoteID, enablePrevious, enableNext);
    }

    /*
    Interfaces
    */

    //-- KeyListener Interface ---------------------------------------------------
    public void keyPressed(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {
    }

    /**
     * Enter on the panel itself starts the application's find action, which reaches this panel's
     * find method in the navigation code.
     */
    public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
            Params.navigation.actionFind();
        }
    }

    /*
    Credit Note Interface
    */
    public void init() {
        // With the initial field values this searches with no filter, sorted by RaisedDate
        // descending.
        creditNoteSearch();
    }

    public void clearFilter() {
    }

    public void clear() {
        // Sort column and direction are kept, so the next search reuses them; only the filter, the
        // rows and the navigation controls are reset.
        whereClause = null;
        creditNotesModel.clear();
        setColumnSizes();
        setColumnCells();

        // Setup navigation panel
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    public void find() {
        // The search dialog is built on first use and the same instance is shown again on later
        // calls.
        if (creditNoteSearchDetails == null) {
            creditNoteSearchDetails = new CreditNoteSearchDetails(this);
        }
        creditNoteSearchDetails.show();
    }

    /**
     * Stores the filter for every later query, including paging and header-click resorts, until
     * clear() resets it.
     */
    public void creditNoteSearch(String whereClause) {
        this.whereClause = whereClause;
        creditNoteSearch();
    }

    /**
     * Runs the current query and updates the grid and navigation controls. The frame, panel and
     * header show a wait cursor while it runs.
     */
    public void creditNoteSearch() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        creditNotesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Query the database
        try {
            // A query failure is reported but not rethrown, so the code below still updates the
            // grid and cursors from whatever the model holds.
            creditNotesModel.executeQuery();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame,
                    e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }

        // executeQuery ends in a full table change, so columns are configured again here.
        setColumnSizes();
        setColumnCells();

        // Indicate the outcome of the search
        if (creditNotesModel.getRowCount() < 1) {
            creditNotesModel.clear();
            creditNotesModel.clear();
            setColumnSizes();
            setColumnCells();

            // Setup navigation panel
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        } else {
            // Select 1st row.
            creditNotesTable.addRowSelectionInterval(0, 0);
            creditNotesTable.requestFocus();

            // Setup navigation panel
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // The search always starts at the first block, so back is disabled. Forward is enabled
            // only when loadRecordSet found a row beyond the first block.
            navigateBack.setEnabled(false);
            if (!creditNotesModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }

        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        creditNotesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Opens the details dialog in add mode. When the dialog completes, it reports back through
     * creditNoteAdded.
     */
    public void add() {
        // If we are editing a cell, finish the editing
        if (creditNotesTable.isEditing()) {
            // Stopping an active edit commits the editor's value into the model before the dialog
            // opens, so the typed text is not lost when the grid changes.
            if (creditNotesTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor) creditNotesTable.getCellEditor()).stopCellEditing();
            }
            if (creditNotesTable.getCellEditor() instanceof MultiLineCellEditor) {
                ((MultiLineCellEditor) creditNotesTable.getCellEditor()).stopCellEditing();
            }
        }

        CreditNoteDetails creditNoteDetails = new CreditNoteDetails(this);
        creditNoteDetails.add();
    }

    private void editCell(final int row, final int column) {
        // Deferred to the event queue so the selection and edit start after pending events, and
        // the editor component exists before it is asked for focus.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                creditNotesTable.clearSelection();
                creditNotesTable.addRowSelectionInterval(row, row);
                creditNotesTable.editCellAt(row, column);
                creditNotesTable.requestFocus();
                ((DefaultCellEditor)creditNotesTable.getCellEditor(row, column)).
                        getComponent().requestFocus();
            }
        });
    }

    public void save() throws Exception {
    }

    /**
     * Deletes every selected row, from the database when it exists there, and from the grid. Any
     * cell edit is first stopped so its value is committed to the model.
     */
    public void delete() throws Exception {
        // If we are editing a cell, finish the editing
        if (creditNotesTable.isEditing()) {
            if (creditNotesTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor) creditNotesTable.getCellEditor()).stopCellEditing();
            }
            if (creditNotesTable.getCellEditor() instanceof MultiLineCellEditor) {
                ((MultiLineCellEditor) creditNotesTable.getCellEditor()).stopCellEditing();
            }
        }

        int rowId = 0;
        int[] selectRows;

        if (creditNotesTable.getSelectedRowCount() > 0) {
            rowId = creditNotesTable.getSelectedRow();
            selectRows = creditNotesTable.getSelectedRows();

            // Walks the selection from the highest index down, so removing a row never shifts the
            // indices still to be deleted. With rows 2 and 5 selected, 5 goes first, then 2.
            for (int i = creditNotesTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];

                // Delete
                try {
                    // A failure stops the loop; rows already removed stay removed, and the
                    // exception goes to the caller.
                    creditNotesModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }

                // Re-display rows
                if (creditNotesModel.getRowCount() > 0) {
                    creditNotesTable.clearSelection();
                    // After a delete, the row above the deleted one is selected, or row 0 when row
                    // 0 was deleted. The selection is skipped when the grid is now empty.
                    if (rowId == 0) {
                        creditNotesTable.addRowSelectionInterval(0, 0);
                    } else {
                        creditNotesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            // With no selection nothing is deleted and the caller receives this message.
            throw new Exception("No Row Selected");
        }
    }

    /**
     * Always reports no unsaved changes, since edits go through the details dialog rather than the
     * grid.
     */
    public boolean modified() {
        return false;
    }

    /**
     * Returns keyboard focus to the panel when a dialog it opened closes.
     */
    public void dialogClosed() {
        requestFocus();
    }

    public void refreshRows() throws Exception {
    }


    // Credit Notes Model
    class CreditNotesModel extends AbstractTableModel {


        /**
         * Built by executeQuery and rerun unchanged by each paging call; countQuery shares its
         * joins and filter but has no ordering.
         */
        String query;
        String countQuery;
        /**
         * Shared by every query in the model; each method that opens it closes it before returning
         * normally.
         */
        ResultSet resultSet;
        /**
         * Html labels center the header text in a small font; their height is the reason for the
         * 32 pixel header.
         */
        public String[] columnNames = {"<html><div align=center><small>Number</small></div></html>",
                "<html><div align=center><small>Raised</small></div></html>",
                "<html><div align=center><small>Warehouse</small></div></html>",
                "<html><div align=center><small>Customer</small></div></html>"};
        /**
         * Display values, four per row, in table column order.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        /**
         * Parallel to rows: the key at the same index holds that row's ID as a Long, or null for a
         * row added in the grid but not yet assigned one. addRow and deleteRow change both vectors
         * together so the indices stay aligned.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * True once no row follows the current block; nextRecordSet returns at once while it is
         * set.
         */
        boolean endOfRecords = false;
        /**
         * 1-based position, in the full ordered result, of the first loaded row. The second block
         * of 200 starts at 201.
         */
        int firstRecordSetRow = 1;
        /**
         * Count of result rows consumed through the end of the current block; it is 400 after the
         * second full block. It is 0 before anything is loaded.
         */
        int lastRecordSetRow = 0;
        /**
         * Total matches reported by the count query, shown as the "of" figure in the label.
         */
        int numRecords = 0;
        /**
         * Rows actually loaded in the current block; previousRecordSet uses it to find the start
         * of the block before.
         */
        int numCurrentSetRows = 0;
        /**
         * Block size for each page.
         */
        int numRecordSetRows = 200;


        public CreditNotesModel() {
            super();
        }

        /**
         * Assembles the data and count queries from the panel's filter and sort fields, refreshes
         * the total count, then resets the paging counters and loads the first block.
         */
        public void executeQuery() throws Exception {

            // Build SQL query
            query = " select tblCreditNote.ID," +
                    "\t tblCreditNote.CreditNoteNumber," +
                    "\t tblCreditNote.RaisedDate," +
                    "\t tblWarehouse.Name," +
                    "\t tblCustomer.TradingName, " +
                    "       tblAddress.Line1, " +
                    "       tblAddress.Line2, " +
                    "       tblAddress.Line3, " +
                    "       tblAddress.Town, " +
                    "       tblAddress.County, " +
                    "       tblAddress.Postcode, " +
                    "       tblAddress.Country " +
                    "from   ((tblCreditNote left join tblWarehouse on" +
                    "\t tblWarehouse.ID = tblCreditNote.WarehouseID) left join tblCustomer on" +
                    "\t tblCustomer.ID = tblCreditNote.CustomerID) left join tblAddress on " +
                    "    tblAddress.ID = tblCustomer.AddressID";
            // Uses the same joins and filter as the data query, so numRecords counts exactly the
            // rows that paging can reach.
            countQuery = " select count(*) " +
                    "from   ((tblCreditNote left join tblWarehouse on " +
                    "    tblWarehouse.ID = tblCreditNote.WarehouseID) left join tblCustomer on " +
                    "    tblCustomer.ID = tblCreditNote.CustomerID) left join tblAddress on " +
                    "    tblAddress.ID = tblCustomer.AddressID";
            // Both queries receive the same filter so that the count and the data agree.
            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }

            // Sort the data
            if (sortColumn == 0) {
                // Exactly one order by is added for sortColumn 0 to 3; any other value leaves the
                // result unordered.
                query += " order by tblCreditNote.CreditNoteNumber " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by tblCreditNote.RaisedDate " + sortDirection;
            }
            if (sortColumn == 2) {
                query += " order by tblWarehouse.Name " + sortDirection;
            }
            if (sortColumn == 3) {
                query += " order by tblCustomer.TradingName " + sortDirection;
            }
            // Get the number of records
            try {
                // A count failure is shown but not rethrown, so loading continues with the
                // previous numRecords value.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame,
                        ex.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }

            // Setting lastRecordSetRow to 0 makes nextRecordSet skip nothing and read from the
            // first row.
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
         * Stores the first column of the count query's single row in numRecords. SQLExceptions are
         * rethrown as a plain Exception carrying the SQL state and vendor error code.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Loads the block after the current one. It reruns the full query and steps forward with
         * next() past the lastRecordSetRow rows already shown, then reads the next block.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords) {
                return;
            }

            // save any outstanding changes
            if (!Params.navigation.saveModifications()) {
                // When Params.navigation reports that pending modifications could not be saved,
                // the current block stays loaded.
                return;
            }

            // clear out our vectors
            rows = new Vector<Vector<Object>>();
            // Fresh vectors are used so that a failed query leaves an empty grid rather than a
            // partially mixed one.
            keys = new Vector<Vector<Object>>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }

            // move to our record set
            if (lastRecordSetRow > 0) {
                // The skip loop ends with firstRecordSetRow one past the skipped rows. After
                // skipping 200 rows, the new block starts at 201.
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

            // Close the resultset
            resultSet.close();
        }

        public void previousRecordSet() throws Exception {
            // Already at the first block, so there is nothing earlier to load.
            if (firstRecordSetRow == 1) {
                return;
            }

            // save any outstanding changes
            if (!Params.navigation.saveModifications()) {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }

            // move to our record set
            if (firstRecordSetRow > 1) {
                // Moving back always leaves rows after the new block, so forward becomes possible
                // again.
                endOfRecords = false;

                firstRecordSetRow = 1;
                // Skips to the block before the current one. With rows 401 to 450 loaded (last
                // 450, current 50), 450 minus 250 gives 200 rows skipped, so reading starts at
                // 201.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow is set to the number of skipped rows; loadRecordSet then adds
                // the rows it reads, giving 400 in the example above.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            // Close the resultset
            resultSet.close();
        }


        /**
         * Reads up to numRecordSetRows rows from the open result set into rows and keys, and
         * advances lastRecordSetRow by the count read. It then sets endOfRecords, fires a full
         * table change and updates the label.
         */
        private void loadRecordSet() throws Exception {

            long ID;
            String creditNoteNumber;
            // One date field is reused to turn each raised date into display text in the
            // configured format.
            LightDateField raisedDate = new LightDateField();
            String warehouseName;
            String customerName;
            String addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry;

            // Setup format of date
            raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            numCurrentSetRows = 0;

            // Stops early at the result's end and sets endOfRecords; a block therefore holds
            // between 0 and 200 rows.
            for (int row = 0; row < numRecordSetRows; row++) {

                // Read database and load into arrays
                if (resultSet.next()) {
                    ID = resultSet.getLong(1);
                    creditNoteNumber = resultSet.getString(2);
                    raisedDate.setDate(resultSet.getDate(3));
                    warehouseName = resultSet.getString(4);
                    customerName = resultSet.getString(5);
                    addressLine1 = resultSet.getString(6);
                    addressLine2 = resultSet.getString(7);
                    addressLine3 = resultSet.getString(8);
                    addressTown = resultSet.getString(9);
                    addressCounty = resultSet.getString(10);
                    addressPostcode = resultSet.getString(11);
                    addressCountry = resultSet.getString(12);

                    // Format values
                    if (creditNoteNumber!= null) {
                        creditNoteNumber = creditNoteNumber.trim();
                    }
                    if (warehouseName != null) {
                        warehouseName = warehouseName.trim();
                    }
                    if (customerName != null) {
                        customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
                    }

                    // Setup row
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(creditNoteNumber);
                    newRow.addElement(raisedDate.getText());
                    newRow.addElement(warehouseName);
                    newRow.addElement(customerName);
                    rows.addElement(newRow);

                    // Setup key
                    Vector<Object> newKey = new Vector<Object>();
                    // The ID is kept only in keys, not in rows, so it never appears as a table
                    // column.
                    newKey.addElement(new Long(ID));
                    keys.addElement(newKey);

                    numCurrentSetRows++;
                    lastRecordSetRow++;
                } else {
                    endOfRecords = true;
                    break;
                }
            }

            // After a full block, one extra next() checks for a following row. With exactly 200
            // matches the check fails, so forward is disabled. The consumed row is not lost,
            // because the next page reruns the query.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // A null event tells JTable that the whole table changed, so it recreates its
                // columns and clears its selection.
                fireTableChanged(null);
            } catch (Exception e) {
            }

            // Shows the current block's range and the total match count, for example "Records 201
            // to 400 [of 450]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties the grid but leaves the paging counters and endOfRecords as they are.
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
         * Inserts a blank row with four null cells and a null key at rowId. rowId must lie between
         * 0 and the row count, or Vector throws. The paging counters are not changed.
         */
        public void addRow(int rowId) {
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Deletes the note from the database only when its ID is found there, updating the
         * counters in that case. In every case the row is then removed from both local vectors.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                // Does the row exist on the database
                if (checkDBRow(rowId)) {
                    // Delete the credit note on the database
                    long creditNoteID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                    try {
                        CreditNote.deleteCreditNote(creditNoteID);
                        // The three counters drop only for a database delete, so the range label
                        // and total stay in step with stored data.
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

            // Delete local row
            rows.removeElementAt(rowId);
            // The keys entry is removed at the same index as the row, keeping the two vectors
            // aligned.
            keys.removeElementAt(rowId);

            // Fire changed event
            fireTableRowsDeleted(rowId, rowId);
        }

        // Returns true if row exists on the database otherwise false
        private boolean checkDBRow(int rowId) throws Exception {
            // A row with a null key has never been stored, so it is reported as absent without
            // running a query.
            boolean DBrecord = false;

            // ID field
            if (getKeyValueAt(rowId, 0) != null) {
                long creditNoteID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                try {
                    String query = " select 0 " +
                            "from   tblCreditNote " +
                            "where  ID = " + creditNoteID;

                    // Any returned row means the ID exists; the selected value itself is not used.
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                }
                catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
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
         * Returns the total match count, not the block size.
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
                return String.class;
            }
            return Object.class;
        }

        /**
         * Only the warehouse and customer columns accept editors; number and raised date are
         * read-only.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 2 || column == 3) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Keys hold one element, so in practice aColumn is always 0.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector row = (Vector) rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * No change event is fired because keys are not displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public void setValueAt(Object value, int row, int column) {
            Vector dataRow = (Vector) rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // Repaints only the changed cell, unlike the full change that clear, addRow and
            // loadRecordSet fire.
            fireTableCellUpdated(row, column);
        }

    }
}
