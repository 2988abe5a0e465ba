/*
 * Shows a non-modal dialog for finding sales reps by user name and email address, listing matches
 * from tblUser in a two-column table and handing the chosen rows back to the caller. The
 * constructor builds the dialog through createDialog, whose init call runs find, which asks the
 * inner model to build and run the SQL and load the first page of rows. The outer class and the
 * model share state directly: the model reads the filter fields and sort settings and writes the
 * navigation label. Ok, Enter and double-click each pass the selected rows to the parent's public
 * showSalesRep(Vector) method by reflection and then dispose the dialog.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registered as key listener on the toolbar buttons, the Ok button, both filter fields and the
 * table, so the Ctrl shortcuts and Enter work wherever focus sits inside the dialog.
 */
class ChooseSalesRep implements KeyListener {

    // GUI objects...
    private Object parent;
    /**
     * Owner of the dialog, reference for centering, target of the wait cursor and parent of error
     * messages; createDialog only builds a dialog when this is a JFrame or an EscapeDialog.
     */
    private Window parentFrame;
    private EscapeDialog dialog;
    private ChooseSalesRepModel chooseSalesRepModel = new ChooseSalesRepModel();
    /**
     * The table is bound to the model at field initialisation, so the model exists before any
     * panel is built.
     */
    private JTable chooseSalesRepTable = new JTable(chooseSalesRepModel);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Holds a model column index (0 = UserID, 1 = UserName); executeQuery only adds an order by
     * clause for these two values.
     */
    private int sortColumn = 0;
    /**
     * Appended verbatim to the SQL order by clause; the header click handler only ever sets "asc"
     * or "desc".
     */
    private String sortDirection = "asc";
    /**
     * Both filter fields are read by the model on every query, so changed text takes effect only
     * on the next find.
     */
    private TextField userNameFilter = new TextField(20);
    private TextField emailAddressFilter = new TextField(15);
    /**
     * Assigned in setupFilterPanel; clear and find enable and disable it, so they can only run
     * after that panel is built.
     */
    private JButton okay;

    ChooseSalesRep(Object parent) {
        this.parent = parent;
        // Uses the application's main frame from Params as owner.
        this.parentFrame = Params.frame;
        createDialog();
    } // ChooseSalesRep constructor

    ChooseSalesRep(Object parent, Window parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        createDialog();
    } // ChooseSalesRep constructor

    /**
     * The dialog is built and shown entirely within the constructor; the false argument makes it
     * non-modal, so construction returns while the dialog stays open.
     */
    private void createDialog() {
        if (parentFrame instanceof JFrame) {
            dialog = new EscapeDialog((JFrame) parentFrame, "Sales Reps", false);
        }
        if (parentFrame instanceof EscapeDialog) {
            dialog = new EscapeDialog((EscapeDialog) parentFrame, "Sales Reps", false);
        }
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                // Puts the caret in the user name filter once the window first appears.
                userNameFilter.requestFocus();
            } // windowOpened
        });
        // Create toolbar
        JToolBar toolBar = createToolBar();

        // Create panels
        JPanel filterPanel = setupFilterPanel();
        JScrollPane resultsPane = resultsTable();
        // All panels must exist before init runs, because find touches the Ok button, the
        // navigation buttons, the label and the table.
        JPanel navigationPanel = setupNavigationPanel();

        // Load initial results
        init();

        // Create boxes for organizing components
        Box workBox = Box.createVerticalBox();
        Box filterBox = Box.createHorizontalBox();
        Box resultsBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        // Build work box from sub-boxes
        filterBox.add(filterPanel);
        resultsBox.add(resultsPane);
        navigationBox.add(navigationPanel);
        workBox.add(filterBox);
        workBox.add(Box.createVerticalStrut(10));
        workBox.add(resultsBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        JPanel workPanel = new JPanel();
        workPanel.add(workBox);
        workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
        dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
        dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
        // Packing first gives the dialog its real size, which the centering arithmetic below
        // reads.
        dialog.pack();

        // Center dialog
        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Offsets the dialog from the owner's top-left corner so their centres line up; for an
        // 800x600 frame and a 480x450 dialog the shift is (400-240, 300-225) = (160, 75).
        int translateX = frameWidth / 2 - dialogWidth / 2;
        int translateY = frameHeight / 2 - dialogHeight / 2;

        // getLocation returns a new Point, so translating it moves only the dialog's position, not
        // the owner.
        point.translate(translateX, translateY);
        dialog.setLocation(point);
        dialog.setVisible(true);
    } // createDialog

    private JToolBar createToolBar() {
        // Create buttons for toolbar
        JButton clearButton = new JButton(Images.clearIcon);
        clearButton.setPreferredSize(new Dimension(22, 22));
        clearButton.setToolTipText("Clear");
        // Lets the Ctrl shortcuts and Enter keep working while this button has keyboard focus; the
        // other buttons are registered for the same reason.
        clearButton.addKeyListener(this);

        clearButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                clear();
            } // actionPerformed
        });

        JButton clearFilterButton = new JButton(Images.clearFilterIcon);
        clearFilterButton.setPreferredSize(new Dimension(22, 22));
        clearFilterButton.setToolTipText("Clear filter");
        clearFilterButton.addKeyListener(this);

        clearFilterButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                clearFilter();
            } // actionPerformed
        });

        JButton findButton = new JButton(Images.findIcon);
        findButton.setPreferredSize(new Dimension(22, 22));
        findButton.setToolTipText("Find");
        findButton.addKeyListener(this);

        findButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                find();
            } // actionPerformed
        });

        // Set up and display toolbar
        JToolBar toolBar = new JToolBar();
        // Zero gaps pack the 22x22 buttons edge to edge; the separator below sets the clear-filter
        // button apart.
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBar.add(clearButton);
        toolBar.add(findButton);
        toolBar.addSeparator(new Dimension(10, 0));
        toolBar.add(clearFilterButton);
        toolBar.setFloatable(false);
        toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

        return toolBar;
    } // createToolBar

    private JPanel setupFilterPanel() {
        // Create button
        okay = new JButton("Ok");
        okay.setMnemonic('O');
        // Starts disabled; find enables it only when a query returns at least one row.
        okay.setEnabled(false);
        okay.setToolTipText("Accept the currently selected sales rep(s)");
        okay.setFont(okay.getFont().deriveFont(11.0f));
        okay.setPreferredSize(new Dimension(60, 20));
        okay.addKeyListener(this);

        okay.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // With an empty table nothing is returned, but the dialog is still closed.
                if (chooseSalesRepModel.getRowCount() > 0) {
                    showSalesRep();
                }
                dialog.dispose();
            } // actionPerformed
        });

        userNameFilter.addKeyListener(this);
        emailAddressFilter.addKeyListener(this);

        // Create panel for user name and okay button
        JPanel userNamePanel = new JPanel();
        userNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        userNamePanel.add(userNameFilter);
        // A label of spaces acts as a fixed gap between the user name field and the Ok button.
        userNamePanel.add(new JLabel("          "));
        userNamePanel.add(okay);

        // Create panel for user email address
        JPanel emailAddressPanel = new JPanel();
        emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailAddressPanel.add(emailAddressFilter);

        // Create panel of field labels
        JPanel labelsPanel = new JPanel();
        // Two rows, one per label, lined up beside the two rows of fieldsPanel; the two grids use
        // different vertical gaps (7 and 3).
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("User name: "));
        labelsPanel.add(new JLabel("Email address: "));

        // Create panel of field entries
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(userNamePanel);
        fieldsPanel.add(emailAddressPanel);

        // Create main panel for labels and fields
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(labelsPanel);
        filterPanel.add(fieldsPanel);

        return filterPanel;
    } // setupFilterPanel

    private JScrollPane resultsTable() {
        // Create table and scroll pane
        JScrollPane scrollpane = new JScrollPane(chooseSalesRepTable);
        chooseSalesRepTable.setPreferredScrollableViewportSize(new Dimension(450, 350));
        setColumnSizes();
        setColumnCells();
        chooseSalesRepTable.setShowHorizontalLines(false);

        JTableHeader th = chooseSalesRepTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                TableColumnModel tcm = chooseSalesRepTable.getColumnModel();
                // Converts the click's x position to a view column and then to a model column, so
                // sorting follows the data column even if the user has dragged columns around;
                // clicks past the last column give -1 and are ignored.
                int vColIndex = tcm.getColumnIndexAtX(e.getX());
                int col = chooseSalesRepTable.convertColumnIndexToModel(vColIndex);
                if (e.getClickCount() == 1 && col != -1) {
                    // Clicking the current sort column flips its direction, any other column
                    // starts ascending; e.g. with sortColumn 0, clicking UserName gives column 1
                    // "asc", clicking it again gives "desc".
                    if (col == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }
                    sortColumn = col;
                    // Sorting is done by the database, so the query is re-run from the first row
                    // with the new order by clause.
                    find();
                }
            } // mouseClicked
        });

        chooseSalesRepTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // No row-count check here; with no selection showSalesRep passes an empty vector
                // to the parent.
                if (e.getClickCount() == 2) // if double-click
                {
                    showSalesRep();
                    dialog.dispose();
                }
            } // mouseClicked
        });

        chooseSalesRepTable.addKeyListener(this);

        return scrollpane;
    } // resultsTable

    private JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // Both arrows start disabled; find and the navigation handlers enable them from the
        // model's paging state.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Re-runs the query and skips rows to reach the earlier page, so each page
                    // turn costs a full query.
                    chooseSalesRepModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // Loading a page fires a full structure change, which rebuilds the table
                    // columns, so widths and renderers must be set again.
                    setColumnSizes();
                    setColumnCells();
                    // Selects the first row so Enter or Ok has something to return after the page
                    // changes.
                    chooseSalesRepTable.addRowSelectionInterval(0, 0);
                    chooseSalesRepTable.requestFocus();
                    // Back is only useful when the page does not start at row 1; forward only
                    // while the model has not hit the end of the result set.
                    if (chooseSalesRepModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (chooseSalesRepModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    // Model errors, including wrapped SQL errors, are shown to the user rather
                    // than propagated.
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            } // actionPerformed
        });

        navigateForward.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    chooseSalesRepModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    chooseSalesRepTable.addRowSelectionInterval(0, 0);
                    chooseSalesRepTable.requestFocus();
                    if (chooseSalesRepModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (chooseSalesRepModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            } // actionPerformed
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
    } // setupNavigationPanel

    /**
     * Called after every load or clear, because each table-changed event rebuilds the columns and
     * drops these widths.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = chooseSalesRepTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        column = chooseSalesRepTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(300);
    } // setColumnSizes

    private void setColumnCells() {
        // The header renderer is shared by both columns, so both headers get the same tooltip and
        // centring.
        TableCellRenderer headerRenderer = chooseSalesRepTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Sales Reps");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        // Each column gets its own renderer instance because each carries a different tooltip.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("User ID");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        chooseSalesRepTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("User name");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        chooseSalesRepTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    } // setColumnCells

    /**
     * Builds one [userID, userName] vector per selected row, in selection order; the table has no
     * row sorter set here, so view row indices are used directly as model indices.
     */
    private void showSalesRep() {
        Vector<Vector<String>> salesReps = new Vector<Vector<String>>();
        for (int i = 0; i < chooseSalesRepTable.getSelectedRowCount(); i++) {
            int rowId = chooseSalesRepTable.getSelectedRows()[i];
            String userID = (String) chooseSalesRepModel.getValueAt(rowId, 0);
            String userName = (String) chooseSalesRepModel.getValueAt(rowId, 1);
            Vector<String> salesRep = new Vector<String>();
            salesRep.addElement(userID);
            salesRep.addElement(userName);
            salesReps.addElement(salesRep);
        }

        // Pass results back to parent
        try {
            Class[] parameterTypes = {Vector.class};
            Object[] arguments = {salesReps};
            // getMethod finds only public methods, so the parent must declare a public
            // showSalesRep taking a Vector; any failure is only printed and the callers still
            // close the dialog.
            Method showSalesRepMethod = parent.getClass().getMethod("showSalesRep", parameterTypes);
            showSalesRepMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    } // showSalesRep

    // KeyListener methods...
    @Override
    public void keyPressed(KeyEvent ke) {
        // Rebuilds the pressed key as a KeyStroke so it can be compared with the shortcuts: Ctrl+F
        // finds, Ctrl+L clears everything, Ctrl+G clears the filter; any extra modifier such as
        // Shift prevents a match.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());

        KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
        KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
        KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK);
        if (keyStroke.equals(ctrlF)) {
            find();
        }
        if (keyStroke.equals(ctrlL)) {
            clear();
        }
        if (keyStroke.equals(ctrlG)) {
            clearFilter();
        }
        // Enter returns the selection only when the table holds rows; with an empty table it does
        // nothing. It is consumed here so the table's own Enter binding does not move the
        // selection first.
        if (chooseSalesRepModel.getRowCount() > 0 && ke.getKeyCode() == KeyEvent.VK_ENTER) {
            ke.consume();
            showSalesRep();
            dialog.dispose();
        }
    } // keyPressed

    @Override
    public void keyReleased(KeyEvent ke) {
    } // keyReleased

    @Override
    public void keyTyped(KeyEvent ke) {
        // Escape closes without returning anything.
        if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
            dialog.dispose();
        }
    } // keyTyped

    // Public methods...
    public void init() {
        // find moves focus into the table when rows are found, so focus is returned to the user
        // name field afterwards.
        find();
        userNameFilter.requestFocus();
    } // init

    /**
     * Only empties the text; the table keeps its rows until the next find.
     */
    public void clearFilter() {
        userNameFilter.setText("");
        emailAddressFilter.setText("");
    } // clearFilter

    /**
     * Empties the table and hides navigation without querying; the model's paging counters are
     * left as they were and are reset by the next executeQuery.
     */
    public void clear() {
        okay.setEnabled(false);
        clearFilter();
        // The model fires a full structure change, so column widths and renderers are re-applied
        // below.
        chooseSalesRepModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    } // clear

    public void find() {
        // The wait cursor is set on the owner, the dialog and the table header so it shows
        // wherever the pointer is during the query.
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        chooseSalesRepTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Perform query
        try {
            chooseSalesRepModel.executeQuery();
        } catch (Exception e) {
            // A failed query is reported and processing continues with whatever rows the model
            // holds at that point.
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Process query results
        setColumnSizes();
        setColumnCells();
        // Empty result: hide navigation, disable Ok and report through the application status
        // line.
        if (chooseSalesRepModel.getRowCount() < 1) {
            chooseSalesRepModel.clear();
            chooseSalesRepModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            okay.setEnabled(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            // New results always start at row 1, so back is disabled and the first row is
            // preselected.
            chooseSalesRepTable.addRowSelectionInterval(0, 0);
            chooseSalesRepTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            if (!chooseSalesRepModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
            okay.setEnabled(true);
        }

        // Reset cursor
        parentFrame.setCursor(Cursor.getDefaultCursor());
        dialog.setCursor(Cursor.getDefaultCursor());
        chooseSalesRepTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

        // Repacks because the navigation controls may have been shown or hidden.
        dialog.pack();
    } // find

    /**
     * Lets the owner close the dialog from outside; does nothing if no dialog was created.
     */
    public void close() {
        if (dialog != null) {
            dialog.dispose();
        }
    } // close

    /**
     * Holds one page of up to numRecordSetRows rows from tblUser; paging re-runs the query from
     * the start and steps the ResultSet forward past earlier rows, tracking positions with 1-based
     * row counters.
     */
    class ChooseSalesRepModel extends AbstractTableModel {

        /**
         * Both SQL strings are rebuilt on each executeQuery and share the same where clause, so
         * the same bound values fit both.
         */
        String query;
        String countQuery;
        ResultSet resultSet;
        String[] columnNames = {"User ID", "User Name"};
        /**
         * Each row is a two-element vector [userID, userName], matching columnNames.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Long> keys = new Vector<Long>();
        /**
         * Bound in order to the ? placeholders, so values must be added in the same order their
         * clauses are appended.
         */
        Vector<String> filterValues = new Vector<String>();
        boolean endOfRecords = false;
        /**
         * 1-based index of the first row on the current page.
         */
        int firstRecordSetRow = 1;
        /**
         * 1-based index of the last row loaded so far; 0 means nothing has been read since the
         * last reset.
         */
        int lastRecordSetRow = 0;
        int numRecords = 0;
        /**
         * Number of rows in the current page; previousRecordSet uses it to work out how far to
         * step back.
         */
        int numCurrentSetRows = 0;
        /**
         * Page size: the most rows loadRecordSet reads in one page.
         */
        int numRecordSetRows = 500000;

        public ChooseSalesRepModel() {
        } // constructor

        public void executeQuery() throws Exception {
            // Compose query
            query = " select UserID,"
                    + "        UserName"
                    + " from   tblUser";
            countQuery = " select count(*)"
                    + " from   tblUser";

            // Restricts results to users whose user type is flagged with Sales = 'T'.
            String whereClause = " where     UserTypeID in (select ID from tblUserType where Sales = 'T')";

            // Filters (bound as statement parameters)
            filterValues = new Vector<String>();
            // Each non-empty filter adds a LIKE with a placeholder and a wildcard-wrapped value;
            // typing "smi" binds "%smi%", so any name containing "smi" matches, and a typed % or _
            // still acts as a LIKE wildcard.
            if (!userNameFilter.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where UserName like ?";
                } else {
                    whereClause += " and UserName like ?";
                }
                filterValues.addElement("%" + userNameFilter.getText() + "%");
            }
            if (!emailAddressFilter.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where EmailAddress like ?";
                } else {
                    whereClause += " and EmailAddress like ?";
                }
                filterValues.addElement("%" + emailAddressFilter.getText() + "%");
            }

            // Applying the same where clause to both statements keeps the placeholder count equal
            // to filterValues.size() for each.
            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }

            // Sort results
            if (sortColumn == 0) {
                query += " order by UserID " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by UserName " + sortDirection;
            }

            try {
                // A failed count is reported but does not stop the rows from loading.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Resets paging so nextRecordSet reads from the first row instead of skipping any.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                // Rethrown so find can report a failure to load rows.
                throw e;
            }
        } // executeQuery

        /**
         * Runs the count query with the current filter values and stores the total in numRecords.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = executeFiltered(countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                closeResultSet();
            } catch (SQLException ex) {
                // Wraps SQL errors with their SQLState and vendor error code in the message, which
                // callers show in an error box.
                throw new Exception(ex.getMessage() + " ["
                        + ex.getSQLState() + "]"
                        + " Database error code:"
                        + ex.getErrorCode());
            }
        } // getNumRecords

        /**
         * Returns at once after the end has been reached; otherwise re-runs the query and skips
         * the lastRecordSetRow rows already shown, so with lastRecordSetRow 500000 the loop calls
         * next 500000 times and leaves firstRecordSetRow at 500001.
         */
        public void nextRecordSet() throws Exception {
            // Do nothing if at end of records
            if (endOfRecords) {
                return;
            }

            // Purge existing rows
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();

            // Execute query
            try {
                resultSet = executeFiltered(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " ["
                        + ex.getSQLState() + "]"
                        + " Database error code:"
                        + ex.getErrorCode());
            }

            // Skip existing recordset rows
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    ++firstRecordSetRow;
                }
            }

            // Read new row set
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            // Close
            closeResultSet();
        } // nextRecordSet

        /**
         * Steps back one page by re-running the query and skipping lastRecordSetRow minus (current
         * page rows plus page size) rows; e.g. last 700000 with 200000 on the page and page size
         * 500000 skips 0 rows, sets lastRecordSetRow to 0, and loadRecordSet then reads rows 1 to
         * 500000.
         */
        public void previousRecordSet() throws Exception {
            // Do nothing if at start of records
            if (firstRecordSetRow == 1) {
                return;
            }

            // Purge existing rows
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();

            // Execute query
            try {
                resultSet = executeFiltered(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " ["
                        + ex.getSQLState() + "]"
                        + " Database error code:"
                        + ex.getErrorCode());
            }

            // Back-up existing record set rows
            if (firstRecordSetRow > 1) {
                // Moving back means later rows exist, so forward navigation becomes possible
                // again.
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    ++firstRecordSetRow;
                }
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

            // Read new row set
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            // Close
            closeResultSet();
        } // previousRecordSet

        /**
         * Prepares the SQL on the connection behind Params.db_statement and binds each filter
         * value to its 1-based parameter; the caller owns the returned ResultSet and must release
         * it with closeResultSet.
         */
        private ResultSet executeFiltered(String sql) throws SQLException {
            PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(sql);
            for (int i = 0; i < filterValues.size(); i++) {
                statement.setString(i + 1, filterValues.elementAt(i));
            }
            return statement.executeQuery();
        } // executeFiltered

        /**
         * The statement is fetched before closing the ResultSet because JDBC does not allow
         * getStatement on a closed ResultSet.
         */
        private void closeResultSet() throws SQLException {
            Statement statement = resultSet.getStatement();
            resultSet.close();
            if (statement != null) {
                statement.close();
            }
        } // closeResultSet

        /**
         * Reads up to numRecordSetRows rows from the current cursor position, trimming non-null
         * values, and advances lastRecordSetRow per row; endOfRecords is set only when next() runs
         * out before the page fills, so if exactly a page-size number of rows remains it stays
         * false until the next call finds none.
         */
        private void loadRecordSet() throws Exception {
            // Resetting numRecords here means the count used in the label is the number of rows
            // loaded into this page, not the count query's total.
            numRecords = 0;
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                // Process row
                if (resultSet.next()) {
                    String userID = resultSet.getString(1);
                    String userName = resultSet.getString(2);
                    if (userID != null) {
                        userID = userID.trim();
                    }
                    if (userName != null) {
                        userName = userName.trim();
                    }
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(userID);
                    newRow.addElement(userName);
                    rows.addElement(newRow);
                    ++numRecords;
                    ++numCurrentSetRows;
                    ++lastRecordSetRow;
                } else {
                    endOfRecords = true;
                    break;
                }
            }
            try {
                // JTable treats a null event as a full structure change, clearing the selection
                // and rebuilding columns, which is why callers re-apply column sizes and renderers
                // after each load.
                fireTableChanged(null);
            } catch (Exception e) {
            }
            // For a first page of 120 matching rows the label reads "Records 1 to 120 [of 120]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
                    + getNumRecordSetRows() + "]");
        } // loadRecordSet

        /**
         * Empties only the rows; paging counters and endOfRecords keep their values.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        } // clear

        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        } // getFirstRecordSetRow

        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        } // getLastRecordSetRow

        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        } // getNumCurrentSetRows

        /**
         * Returns numRecords, the row count from the last load, not the page size held in
         * numRecordSetRows.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        } // getNumRecordSetRows

        public boolean getEndOfRecords() {
            return endOfRecords;
        } // getEndOfRecords

        @Override
        public int getColumnCount() {
            return columnNames.length;
        } // getColumnCount

        @Override
        public int getRowCount() {
            return rows.size();
        } // getRowCount

        @Override
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        } // getColumnName

        /**
         * Both columns hold trimmed strings, so the table uses string rendering for each.
         */
        @Override
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return String.class;
            }
            return Object.class;
        } // getColumnClass

        /**
         * Cells are never editable, so a double-click reaches the table's mouse listener instead
         * of starting an edit.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        } // isCellEditable

        public Long getKeyValueAt(int aRow) {
            return keys.elementAt(aRow);
        } // getKeyValueAt

        public void setKeyValueAt(Long value, int row) {
            keys.setElementAt(value, row);
        } // setKeyValueAt

        @Override
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        } // getValueAt

        /**
         * Updates the stored cell and notifies the table of that one cell.
         */
        @Override
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        } // setValueAt
    } // class ChooseSalesRepModel

} // class ChooseSalesRep
