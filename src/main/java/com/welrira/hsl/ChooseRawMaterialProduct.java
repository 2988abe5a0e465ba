/*
 * Builds a non-modal Swing dialog that searches raw material products in the database, lists them
 * in a paged table, and passes the IDs of the selected rows to a parent object by reflection. The
 * constructor loads the description, brand and supplier lists, builds the toolbar, filter fields,
 * table and navigation panels, runs a first search, and then shows the dialog. Each search goes
 * through the inner table model's executeQuery, which reads the mode, the filter fields and the
 * sort column and direction held by the outer object, counts the matches and loads the first page.
 * The mode decides whether the brand or the supplier is fixed by the caller; the one not fixed
 * stays a filter. Ok, Enter or a double click calls the parent's public showProduct(Vector) with
 * the selected keys and closes the dialog; Escape only closes it.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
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
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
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
 * Non-modal dialog for finding raw material products and passing the selected product IDs
 * to the parent via its method showProduct(Vector productIDs)
 */
class ChooseRawMaterialProduct implements KeyListener {
    //## MODES #################################////{{{
    public static final int mode_PRODUCT = 1;     //   keep specified BrandID
////}}}
    public static final int mode_PURCHASE_ORDER = 2; // keep specified SupplierID
//////}}}
    //## DECLARATIONS ##########################////{{{
    private Object parent;
    /**
     * Owner of the dialog and of every error message box; createDialog centres the dialog on it,
     * and find puts the wait cursor on it.
     */
    private javax.swing.JFrame parentFrame;
    /**
     * Compared with mode_PRODUCT and mode_PURCHASE_ORDER; any other value shows both the brand and
     * supplier filters and fixes neither.
     */
    private int mode;
    /**
     * Fixed brand, used only in mode_PRODUCT, both for the description suggestions and for every
     * table query.
     */
    private int brandID;
    /**
     * Fixed supplier, used only in mode_PURCHASE_ORDER, in the same two places as brandID.
     */
    private long supplierID;
    /**
     * Created in createDialog before init runs; find sets its cursor and packs it, so find must
     * not run before this exists.
     */
    private EscapeDialog dialog;
    /**
     * Inner class instance, so its queries read this object's mode, filter fields and sort
     * settings directly.
     */
    private ChooseRawMaterialProductModel chooseRawMaterialProductModel = new ChooseRawMaterialProductModel();
    private JTable chooseRawMaterialProductTable = new JTable(
            chooseRawMaterialProductModel);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index, 0 to 2, that executeQuery turns into an order by clause; the default 0
     * sorts by product code.
     */
    private int sortColumn = 0;
    /**
     * Appended as is to the order by clause; the header listener only ever sets "asc" or "desc".
     */
    private String sortDirection = "asc";
    private TextField productCodeFilter = new TextField(8);
    /**
     * Built from descriptions in createDialog; when that fails it stays null and descriptionFilter
     * is a plain text field.
     */
    private TextFieldList<String> descriptionFilterList;
    private JTextField descriptionFilter;
    private AutoCompleteComboBox brandFilter = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox supplierFilter = new AutoCompleteComboBox(new Vector<String>());
    private JButton okay;
    /**
     * Kept up to date by the table's selection listener; keyTyped uses previousSelectedRow to
     * restore the row that Enter moved away from.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;
    /**
     * Suggestion list for the description field, filled by getProducts.
     */
    private Vector<String> descriptions = new Vector<String>();
    /**
     * brandIDs and brandNames are parallel: index i in one matches index i in the other. Index 0
     * always holds ID 0 and an empty name, which stands for "no brand filter".
     */
    private Vector<Integer> brandIDs = new Vector<Integer>();
    private Vector<String> brandNames = new Vector<String>();
    /**
     * Parallel supplier lists with the same blank entry at index 0 as the brand lists.
     */
    private Vector<Integer> supplierIDs = new Vector<Integer>();
    private Vector<String> supplierNames = new Vector<String>();
//////}}}
    //## CONSTRUCTOR ############################////{{{
    ChooseRawMaterialProduct(Object parent, javax.swing.JFrame parentFrame, int mode, int brandID, long supplierID) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.mode = mode;
        this.brandID = brandID;
        this.supplierID = supplierID;
        // Needs every field above already set, since the queries and panels read mode, brandID and
        // supplierID.
        createDialog();
    }

//////}}}
    //## CREATE DIALOG ##################################////{{{
    private void createDialog() {
        //## Get the products, brands and suppliers ################################////{{{

        try {
            // The three loads share one try, so a database error in getProducts skips getBrands
            // and getSuppliers; the message is shown and the dialog is still built, but the combo
            // boxes are not given the loaded lists.
            getProducts();
            getBrands();
            getSuppliers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);

        }

        //////}}}
        //## DESCRIPTION FILTER (TextFieldList) ############################////{{{

        try {
            // TextFieldList takes an array, so the suggestion vector is copied into one.
            String[] descriptions = this.descriptions.toArray(new String[this.descriptions.size()]);
            descriptionFilterList = new TextFieldList<String>(
                    descriptions);
            descriptionFilter = descriptionFilterList.getAutoCompleteField();
            descriptionFilter.setPreferredSize(new Dimension(370, 20));
            // After each key the table is queried again, so the list follows the typed prefix.
            // invokeLater runs the refresh after the events already queued, so the field's text
            // and selection are read after the key has been handled.
            descriptionFilter.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent ke) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                // Errors are ignored here, unlike in find, so typing never opens a
                                // message box.
                                chooseRawMaterialProductModel.executeQuery();
                            } catch (Exception e) {
                            }
                            // The model fires a change with a null event, which makes the JTable
                            // rebuild its columns, so widths and renderers must be set again after
                            // every query.
                            setColumnSizes();
                            setColumnCells();
                            // Only the first row is selected here; the navigation buttons and Ok
                            // keep the state the last find gave them.
                            if (chooseRawMaterialProductModel.getRowCount()
                                    > 0) {
                                chooseRawMaterialProductTable.addRowSelectionInterval(
                                        0, 0);
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Fallback when the autocomplete list cannot be built: a plain field with no per-key
            // refresh, so its text is applied only when a find runs.
            descriptionFilter = new JTextField(15);
        }

        //////}}}
        dialog = new EscapeDialog(parentFrame, "Raw Material Products", false);
        // Moves focus to the product code field once the window is first shown.
        dialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                productCodeFilter.requestFocus();
            }
        });

        // The description block above must run first, because setupFilterPanel adds
        // descriptionFilter to a panel.
        JToolBar toolBar = createToolBar();
        JPanel filterPanel = setupFilterPanel();
        JScrollPane resultsPane = resultsTable();
        JPanel navigationPanel = setupNavigationPanel();
        Box workBox = Box.createVerticalBox();
        Box filterBox = Box.createHorizontalBox();
        Box resultsBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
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

        //## OK BUTTON ############////{{{
        okay = new JButton("Ok");
        // Starts disabled; find enables it only when the query returns rows, and clear disables it
        // again.
        okay.setMnemonic('O');
        okay.setEnabled(false);
        okay.setToolTipText("Accept the currently selected product(s)");
        okay.setPreferredSize(new Dimension(80, 25));
        // The dialog itself handles keys here, so Ctrl+F, Ctrl+L, Ctrl+G, Enter and Escape also
        // work while Ok has focus.
        okay.addKeyListener(this);
        okay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The selected products are passed on only when the table has rows; the dialog is
                // closed either way.
                if (chooseRawMaterialProductModel.getRowCount() > 0) {
                    showProduct();
                }
                dialog.dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(okay, BorderLayout.NORTH);
        buttonPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
//////}}}

        dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
        dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.EAST);


        // Packing first gives the dialog its real size, which the centring below needs.
        dialog.pack();

        //## CENTER DIALOG ################################################////{{{
        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Offsets centre the dialog on the parent frame. Example: an 800x600 frame at (100,50) and
        // a 400x300 dialog give offsets 200 and 150, so the dialog is placed at (300,200).
        int translateX = frameWidth / 2 - dialogWidth / 2;
        int translateY = frameHeight / 2 - dialogHeight / 2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);
        //////}}}

        init();

        // The dialog was created non-modal (third argument false), so this returns at once and the
        // constructor finishes while the dialog stays open.
        dialog.setVisible(true);
    }

//////}}}
    //## CREATE TOOLBAR #####################////{{{
    private JToolBar createToolBar() {
        //## CLEAR BUTTON ##############////{{{
        JButton clearButton = new JButton(Images.clearIcon);
        // All three toolbar buttons are small 22x22 squares; each also registers the dialog as key
        // listener for the shortcuts.
        clearButton.setPreferredSize(new Dimension(22, 22));
        clearButton.setToolTipText("Clear");
        clearButton.addKeyListener(this);
        clearButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Empties the filters and the results, and hides the navigation controls.
                clear();
            }
        });
        //////}}}
        //## CLEAR FILTER BUTTON ############################////{{{
        JButton clearFilterButton = new JButton(Images.clearFilterIcon);
        clearFilterButton.setPreferredSize(new Dimension(22, 22));
        clearFilterButton.setToolTipText("Clear filter");
        clearFilterButton.addKeyListener(this);
        clearFilterButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only resets the filter fields; the table keeps its rows until the next find.
                clearFilter();
            }
        });
        //////}}}
        //## FIND BUTTON ###############////{{{
        JButton findButton = new JButton(Images.findIcon);
        findButton.setPreferredSize(new Dimension(22, 22));
        findButton.setToolTipText("Find");
        findButton.addKeyListener(this);
        findButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Runs the query with the current filters and sort order and reloads the table
                // from the first page.
                find();
            }
        });
        //////}}}
        //## PUT THE BUTTONS ON A TOOLBAR ###########////{{{
        JToolBar toolBar = new JToolBar();
        // Left-aligned flow with no gaps, so the separator alone spaces Find from Clear filter.
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBar.add(clearButton);
        toolBar.add(findButton);
        toolBar.addSeparator(new Dimension(10, 0));
        toolBar.add(clearFilterButton);
        // The toolbar cannot be dragged out of the dialog.
        toolBar.setFloatable(false);
        toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
//////}}}

        return toolBar;
    }

//////}}}
    //## SETUP FILTER PANEL ############################////{{{
    private JPanel setupFilterPanel() {
//## BRAND FILTER ###############################////{{{
        brandFilter.setEditable(true);
        brandFilter.setBackground(Color.white);
        brandFilter.setFont(brandFilter.getFont().deriveFont(Font.PLAIN));
        brandFilter.setStrict(true);

        // Picking a brand searches at once, with no Find needed; the supplier box below does the
        // same.
        brandFilter.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                find();
            }
        });
//////}}}
//## SUPPLIER FILTER ###################################////{{{
        supplierFilter.setEditable(true);
        supplierFilter.setBackground(Color.white);
        supplierFilter.setFont(supplierFilter.getFont().deriveFont(Font.PLAIN));
        supplierFilter.setStrict(true);
        supplierFilter.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                find();
            }
        });
//////}}}
//## ADD KEY LISTENERS TO THE FILTER COMPONENTS #############////{{{

        productCodeFilter.addKeyListener(this);
        // The description field now has two key listeners: the per-key refresh from createDialog
        // and the dialog's shortcut handling.
        descriptionFilter.addKeyListener(this);
        brandFilter.addKeyListener(this);
        supplierFilter.addKeyListener(this);
//////}}}
//## PUT THE FILTER COMPONENTS IN THEIR OWN SUB-PANEL ##########////{{{

        JPanel productCodePanel = new JPanel();
        productCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        productCodePanel.add(productCodeFilter);
        JPanel descriptionPanel = new JPanel();
        descriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        descriptionPanel.add(descriptionFilter);
        JPanel brandPanel = new JPanel();
        brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        brandPanel.add(brandFilter);
        JPanel supplierPanel = new JPanel();
        supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        supplierPanel.add(supplierFilter);
//////}}}
//## FILL A PANEL WITH EACH FILTER LABEL ##########////{{{

        JPanel labelsPanel = new JPanel();
        // Labels and fields must be added in the same order so each label lines up with its field.
        // Purchase order mode hides the supplier because it is fixed, product mode hides the
        // brand, and any other mode shows both in four rows.
        if (mode == mode_PURCHASE_ORDER) {
            // Three rows and zero columns gives a single column, with a 7 pixel vertical gap.
            labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
            labelsPanel.add(new JLabel("Product code: "));
            labelsPanel.add(new JLabel("Description: "));
            labelsPanel.add(new JLabel("Brand: "));
        } else if (mode == mode_PRODUCT) {
            labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
            labelsPanel.add(new JLabel("Product code: "));
            labelsPanel.add(new JLabel("Description: "));
            labelsPanel.add(new JLabel("Supplier: "));
        } else {
            labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
            labelsPanel.add(new JLabel("Product code: "));
            labelsPanel.add(new JLabel("Description: "));
            labelsPanel.add(new JLabel("Brand: "));
            labelsPanel.add(new JLabel("Supplier: "));
        }
//////}}}
//## FILL A PANEL WITH THE FILTER COMPONENT SUB-PANELS ######////{{{

        JPanel fieldsPanel = new JPanel();
        // Same row order as the labels above, so both grids line up row by row.
        if (mode == mode_PURCHASE_ORDER) {
            fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
            fieldsPanel.add(productCodePanel);
            fieldsPanel.add(descriptionPanel);
            fieldsPanel.add(brandPanel);
        } else if (mode == mode_PRODUCT) {
            fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
            fieldsPanel.add(productCodePanel);
            fieldsPanel.add(descriptionPanel);
            fieldsPanel.add(supplierPanel);
        } else {
            fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
            fieldsPanel.add(productCodePanel);
            fieldsPanel.add(descriptionPanel);
            fieldsPanel.add(brandPanel);
            fieldsPanel.add(supplierPanel);
        }
//////}}}
//## BRING LABELS PANEL AND FILTER COMPONENTS PANEL TOGETHER ########////{{{

        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(labelsPanel);
        filterPanel.add(fieldsPanel);
//////}}}

        return filterPanel;
    }

//////}}}
    //## CHOOSE RAW MATERIAL PRODUCT TABLE ##############////{{{
    private JScrollPane resultsTable() {
        // The table sits inside a scroll pane, which also shows the column header.
        JScrollPane scrollpane = new JScrollPane(chooseRawMaterialProductTable);
        // 380 matches the sum of the preferred column widths set in setColumnSizes: 80 + 100 +
        // 200.
        chooseRawMaterialProductTable.setPreferredScrollableViewportSize(new Dimension(
                380, 350));
        // The model always has three columns, so column indices 0 to 2 exist when the sizes are
        // set.
        setColumnSizes();
        setColumnCells();

        chooseRawMaterialProductTable.setShowHorizontalLines(false);
//## COLUMN HEADERS #############////{{{
        //## Add a listener to the table header to allow for sorting ###########////{{{
        //## We process the sorting and update the model in-line here. ##
        JTableHeader th = chooseRawMaterialProductTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = chooseRawMaterialProductTable.getColumnModel();
                // getColumnIndexAtX returns -1 for a click beside the columns, and
                // convertColumnIndexToModel passes a negative index through unchanged, which the
                // check below relies on.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = chooseRawMaterialProductTable.convertColumnIndexToModel(
                        viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Clicking the same column flips the direction, and clicking another column
                    // starts ascending. Example: Code twice gives asc then desc, and a later click
                    // on Brand gives asc.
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
                    // Runs the query again with the new order, which also goes back to the first
                    // page.
                    find();
                }
            }
        });
//////}}}
//////}}}

        chooseRawMaterialProductTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            // Each change moves the last known row into previousSelectedRow, then stores the
            // lowest selected index. A cleared selection (index -1) leaves selectedRow as it was.
            // Example: row 3 selected, a key moves it to 4, so previous becomes 3 and selected 4.
            public void valueChanged(ListSelectionEvent e) {
                if (selectedRow < 0) {
                    previousSelectedRow = 0;
                } else {
                    previousSelectedRow = selectedRow;
                }
                int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
                if (row >= 0) {
                    selectedRow = row;
                }
            }
        });

        chooseRawMaterialProductTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // A double click passes the current selection on and closes the dialog.
                if (e.getClickCount() == 2) {
                    showProduct();
                    dialog.dispose();
                }
            }
        });
        // Gives the table the dialog's shortcuts and the Enter and Escape handling in keyTyped.
        chooseRawMaterialProductTable.addKeyListener(this);

        return scrollpane;
    }

//////}}}
    //## SETUP NAVIGATION PANEL ########################////{{{
    private JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // Both buttons stay disabled until find or a page move works out whether more pages exist.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

//## PREVIOUS RECORDSET BUTTON ########################////{{{
        navigateBack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    // Reruns the query and loads the page before the current one; the model
                    // returns at once if it is already on the first page.
                    chooseRawMaterialProductModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    // Rebuilding the model clears the selection, so the first row is selected
                    // again before focus moves to the table.
                    chooseRawMaterialProductTable.addRowSelectionInterval(0, 0);
                    chooseRawMaterialProductTable.requestFocus();
                    // Back is enabled only when the page does not start at row 1, and Forward only
                    // while the model has not reached the end of the results.
                    if (chooseRawMaterialProductModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (chooseRawMaterialProductModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        //////}}}
//## NEXT RECORDSET BUTTON ##################////{{{
        navigateForward.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    // Reruns the query, skips the rows already shown, and loads the next page; it
                    // does nothing once the end has been reached.
                    chooseRawMaterialProductModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    // Selection is restored for the same reason as after a backward move.
                    chooseRawMaterialProductTable.addRowSelectionInterval(0, 0);
                    chooseRawMaterialProductTable.requestFocus();
                    if (chooseRawMaterialProductModel.getFirstRecordSetRow()
                            == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (chooseRawMaterialProductModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
//////}}}
///PUT THE LABEL ON A PANEL //////////////////{{{

        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);
//////}}}
//## PUT THE BUTTONS ON A PANEL #######////{{{

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
//////}}}
//## BRING BUTTONS AND LABEL TOGETHER ##########////{{{

        JPanel navPanel = new JPanel();
        // Two equal columns: the "Records x to y" label on the left and the arrow buttons on the
        // right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
//////}}}

        return navPanel;
    }

//////}}}
    //## SET COLUMN SIZES ######////{{{
    private void setColumnSizes() {
        // Column indices here are view positions; they are rebuilt after every model change, so
        // they match the model order whenever this runs.
        TableColumn column = null;
        column = chooseRawMaterialProductTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(80);
        column = chooseRawMaterialProductTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(100);
        column = chooseRawMaterialProductTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(200);
    }

////}}}
    //## SET COLUMN CELLS ##############////{{{

    private void setColumnCells() {
        // The header renderer is shared by all headers, so this centres every header and gives all
        // of them the same tooltip.
        TableCellRenderer headerRenderer = chooseRawMaterialProductTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText(
                    "Products");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(
                    SwingConstants.CENTER);
        }
        // Each column gets its own renderer so that each can have its own tooltip and alignment:
        // codes centred, brand and description left-aligned.
        javax.swing.table.TableCellRenderer renderer = new MyDefaultCellRenderer();
        ((MyDefaultCellRenderer) renderer).setToolTipText("Product code");
        ((MyDefaultCellRenderer) renderer).setHorizontalAlignment(
                SwingConstants.CENTER);
        chooseRawMaterialProductTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        ((MyDefaultCellRenderer) renderer).setToolTipText("Brand");
        ((MyDefaultCellRenderer) renderer).setHorizontalAlignment(
                SwingConstants.LEFT);
        chooseRawMaterialProductTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        ((MyDefaultCellRenderer) renderer).setToolTipText("Product description");
        ((MyDefaultCellRenderer) renderer).setHorizontalAlignment(
                SwingConstants.LEFT);
        chooseRawMaterialProductTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    }

//////}}}
    //## GET PRODUCTS ##################################################////{{{
    private void getProducts() throws Exception {

        // A new vector is made on each call rather than cleared; createDialog copies it into the
        // autocomplete list once.
        descriptions = new Vector<String>();
        String query = " select Description"
                + " from   tblRawMaterialProduct";
        // The suggestion list is limited the same way as the table: to products of the fixed
        // supplier in purchase order mode, or of the fixed brand in product mode.
        if (mode == mode_PURCHASE_ORDER) {
            query += " where  ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where SupplierID = "
                    + supplierID
                    + ")";
        } else if (mode == mode_PRODUCT) {
            query += " where  BrandID = " + brandID;
        }
        query += " order by Description";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                String description = resultSet.getString(1);
                // Null descriptions are skipped, and the rest are trimmed, so the suggestions
                // match the trimmed text shown in the table.
                if (description != null) {
                    descriptions.addElement(description.trim());
                }
            }
            resultSet.close();
        } catch (SQLException ex) {
            // The SQL error is rethrown as a plain Exception whose message adds the SQL state and
            // vendor error code; the caller shows that message.
            throw new Exception(ex.getMessage() + " ["
                    + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
        }
    }

//////}}}
    //## GET BRAND NAME ##################////{{{
    private String getBrandName(int brandID) {
        String brandName = null;
        // Vector.indexOf compares with equals, so the boxed int matches a stored Integer of the
        // same value. An unknown ID gives null.
        int i = brandIDs.indexOf(brandID);
        if (i >= 0) {
            brandName = brandNames.elementAt(i);
        }
        return brandName;
    }

//////}}}
    //## GET BRAND ID ##################////{{{
    private int getBrandID(String brandName) {
        Integer brandID = new Integer(0);
        // Returns the ID at the first matching name, or 0, the blank entry's ID, when the name is
        // not in the list.
        int i = brandNames.indexOf(brandName);
        if (i >= 0) {
            brandID = brandIDs.elementAt(i);
        }
        return brandID;
    }

//////}}}
    //## GET BRAND NAMES ##################################################////{{{
    private void getBrands() throws Exception {

        // Both lists are emptied and given the blank entry at index 0 again, so repeated calls do
        // not stack entries.
        brandIDs.removeAllElements();
        brandNames.removeAllElements();
        brandIDs.addElement(new Integer(0));
        brandNames.addElement("");
        String query = " select ID,"
                + "\t Name"
                + " from\t tblBrand"
                + " order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int brandID = resultSet.getInt(1);
                String brandName = resultSet.getString(2);
                // Null names are kept as null so the two lists stay the same length and aligned.
                if (brandName != null) {
                    brandName = brandName.trim();
                }
                brandIDs.addElement(new Integer(brandID));
                brandNames.addElement(brandName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " ["
                    + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
        }

        // The combo box gets the list including the blank entry, so index 0 means "all brands".
        brandFilter.setDataList(brandNames);
        int width = (int) brandFilter.getPreferredSize().getWidth();
        // The preferred width never drops below 158 pixels, however short the longest name is.
        if (width < 158) {
            width = 158;
        }
        brandFilter.setPreferredSize(new Dimension(width, 20));
    }

//////}}}
    //## GET SUPPLIER NAME ##################////{{{
    private String getSupplierName(int supplierID) {
        String supplierName = null;
        int i = supplierIDs.indexOf(supplierID);
        if (i >= 0) {
            supplierName = supplierNames.elementAt(i);
        }
        return supplierName;
    }

//////}}}
    //## GET SUPPLIER ID ##################////{{{
    private int getSupplierID(String supplierName) {
        Integer supplierID = new Integer(0);
        // Same lookup as getBrandID: first match wins, and 0 comes back when nothing matches.
        int i = supplierNames.indexOf(supplierName);
        if (i >= 0) {
            supplierID = supplierIDs.elementAt(i);
        }
        return supplierID;
    }

//////}}}
    private void getSuppliers() throws Exception {
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();
        supplierIDs.addElement(new Integer(0));
        supplierNames.addElement("");
        // Only suppliers whose SupplierType column equals 4 are listed; the blank entry at index 0
        // still comes first.
        String query = " select ID,"
                + "\t Name"
                + " from\t tblSupplier"
                + " where  SupplierType = 4"
                + " order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int supplierID = resultSet.getInt(1);
                String supplierName = resultSet.getString(2);
                if (supplierName != null) {
                    supplierName = supplierName.trim();
                }
                supplierIDs.addElement(new Integer(supplierID));
                supplierNames.addElement(supplierName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " ["
                    + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
        }

        supplierFilter.setDataList(supplierNames);
        int width = (int) supplierFilter.getPreferredSize().getWidth();
        // The same 158 pixel minimum as the brand box.
        if (width < 158) {
            width = 158;
        }
        supplierFilter.setPreferredSize(new Dimension(width, 20));
    }

    //## SHOW PRODUCT #####################////{{{
    private void showProduct() {
        Vector<Long> productIDs = new Vector<Long>();
        // Collects the key of every selected row. No sorter is installed, so a view row index is
        // also the model index. With no selection an empty vector is passed on.
        for (int i = 0; i < chooseRawMaterialProductTable.getSelectedRowCount(); i++) {
            int rowId = chooseRawMaterialProductTable.getSelectedRows()[i];
            long productID = chooseRawMaterialProductModel.getKeyValueAt(
                    rowId).longValue();
            productIDs.addElement(new Long(productID));
        }

        try {
            Class[] parameterTypes = new Class[]{Vector.class};
            Object[] arguments = new Object[]{productIDs};
            // getMethod finds only public methods whose parameter type is exactly Vector,
            // inherited ones included; the parent must declare showProduct(Vector) that way.
            Method showProductMethod = parent.getClass().getMethod("showProduct",
                    parameterTypes);
            showProductMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            // Reflection errors are only printed; the callers still close the dialog afterwards.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

//////}}}
    //## KEY EVENT LISTENERS ##################////{{{
    //## KEY PRESSED #########////{{{

    public void keyPressed(KeyEvent ke) {
        // The key code and modifiers are combined into one KeyStroke so each shortcut is a single
        // equality test; Ctrl+Shift+F, for example, does not match Ctrl+F.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(),
                ke.getModifiers());
        KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F,
                InputEvent.CTRL_MASK);
        KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L,
                InputEvent.CTRL_MASK);
        KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G,
                InputEvent.CTRL_MASK);
        // Ctrl+F searches, Ctrl+L clears filters and results, and Ctrl+G clears only the filters.
        if (keyStroke.equals(ctrlF)) {
            find();
        }
        if (keyStroke.equals(ctrlL)) {
            clear();
        }
        if (keyStroke.equals(ctrlG)) {
            clearFilter();
        }
    }

//////}}}
    //## KEY RELEASED ##########////{{{

    public void keyReleased(KeyEvent ke) {
    }

//////}}}
    //## KEY TYPED ############////{{{

    public void keyTyped(KeyEvent ke) {
        // When Enter comes from the table with one row selected, the row selected before the key
        // moved it is selected again, and showProduct then acts on that selection. Several
        // selected rows are not moved by Enter and are all passed on.
        if (chooseRawMaterialProductModel.getRowCount() > 0) {
            // For keys from a filter field or a button the current row counts; for the table the
            // row before Enter's move is used.
            int rowID = selectedRow;
            if (ke.getSource() instanceof JTable) {
                rowID = previousSelectedRow;
            }
            // Guards against a negative index before it is used as a row number.
            if (rowID < 0) {
                rowID = 0;
            }
            
            if (ke.getKeyChar() == '\n') {
                // The bounds check keeps the restore inside the table if the row count has shrunk
                // since the row was recorded.
                if (ke.getSource() instanceof JTable
                        && chooseRawMaterialProductTable.getSelectedRowCount() == 1
                        && rowID < chooseRawMaterialProductModel.getRowCount()) {
                    chooseRawMaterialProductTable.setRowSelectionInterval(rowID, rowID);
                }
                showProduct();
                // The dialog is closed even when the parent lookup in showProduct fails.
                dialog.dispose();
            }
        }
        // The typed character for Escape is code 27, the same value as VK_ESCAPE, so Escape closes
        // the dialog whether or not rows are shown.
        if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
            dialog.dispose();
        }
    }

//////}}}
//////}}}
    //## INIT ##########////{{{
    public void init() {
        // find may give the table focus; focus then moves back to the product code field so the
        // user can type a filter at once.
        find();
        productCodeFilter.requestFocus();
    }

//////}}}
    //## CLEAR FILTER ##########////{{{
    public void clearFilter() {
        productCodeFilter.setText("");
        descriptionFilter.setText("");
        // Index 0 is the blank entry added by getBrands and getSuppliers, so this removes both
        // filters.
        brandFilter.setSelectedIndex(0);
        supplierFilter.setSelectedIndex(0);
    }

//////}}}
    //## CLEAR QUERY AND RESULTS ############////{{{
    public void clear() {
        okay.setEnabled(false);
        clearFilter();
        // The model fires a null change, so widths and renderers are applied again just after.
        chooseRawMaterialProductModel.clear();
        setColumnSizes();
        setColumnCells();
        // The navigation controls are hidden until the next find finds rows.
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

//////}}}
    //## FIND ##########////{{{
    public void find() {
        // The wait cursor is shown on the parent frame, the dialog and the table header while the
        // query runs.
        parentFrame.setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        chooseRawMaterialProductTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));
        try {
            // A query error is shown but the method carries on, so the table shows whatever the
            // model holds afterwards.
            chooseRawMaterialProductModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // No rows: the table is emptied, the navigation controls are hidden, Ok is disabled, and a
        // status message goes to the shared navigation object.
        if (chooseRawMaterialProductModel.getRowCount() < 1) {
            chooseRawMaterialProductModel.clear();
            chooseRawMaterialProductModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            okay.setEnabled(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            // With rows, the first one is selected, the navigation controls are shown, Back is
            // disabled because this is the first page, and Forward is enabled if the model is not
            // at the end.
            chooseRawMaterialProductTable.addRowSelectionInterval(0, 0);
            chooseRawMaterialProductTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            if (!chooseRawMaterialProductModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
            okay.setEnabled(true);
        }
        parentFrame.setCursor(Cursor.getDefaultCursor());
        dialog.setCursor(Cursor.getDefaultCursor());
        chooseRawMaterialProductTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
        // Packing again lets the dialog grow or shrink as the filter and navigation rows appear or
        // disappear.
        dialog.pack();
    }

//////}}}
    //## CLOSE ##################////{{{
    public void close() {
        // Checks for null because the dialog only exists once createDialog has built it.
        if (dialog != null) {
            dialog.dispose();
        }
    }

//////}}}
    //## CHOOSE RAW MATERIAL PRODUCT MODEL ##################////{{{
    class ChooseRawMaterialProductModel extends AbstractTableModel {
        /**
         * Both are rebuilt by each executeQuery and share the same where clause; only query gets
         * the order by clause.
         */
        String query, countQuery;
        /**
         * Shared by getNumRecords, nextRecordSet and previousRecordSet; loadRecordSet reads
         * whichever result set the last of these opened.
         */
        ResultSet resultSet;
        String[] columnNames = {"Code", "Brand", "Description"};

        /**
         * rows and keys are parallel: rows holds only the three shown columns, and keys holds the
         * product ID for the row at the same index.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Long> keys = new Vector<Long>();
        /**
         * Set by loadRecordSet when the result set runs out, and cleared by executeQuery and
         * previousRecordSet.
         */
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow is the 1-based position of the current page's first row;
         * lastRecordSetRow counts the rows kept so far, across pages.
         */
        int firstRecordSetRow = 1, lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Largest number of result rows loadRecordSet reads for one page.
         */
        int numRecordSetRows = 500000;

        //## CONSTRUCTOR ##################////{{{
        public ChooseRawMaterialProductModel() {
        }

        //////}}}
        //## EXECUTE QUERY ########////{{{
        public void executeQuery()
                throws Exception {
            // Left joins keep products that have no supplier row or no brand, with those columns
            // null. A product with several supplier rows appears once for each of them.
            query = " select tblRawMaterialProduct.ID, "
                    + "       tblRawMaterialProductSupplier.ProductCode, "
                    + "       tblBrand.Name, "
                    + "       tblRawMaterialProduct.Description"
                    + " from   (tblRawMaterialProduct left join tblRawMaterialProductSupplier on "
                    + "    tblRawMaterialProductSupplier.RawMaterialProductID = tblRawMaterialProduct.ID) left join tblBrand on "
                    + "    tblBrand.ID = tblRawMaterialProduct.BrandID";
            countQuery = " select count(*)"
                    + " from   (tblRawMaterialProduct left join tblRawMaterialProductSupplier on "
                    + "    tblRawMaterialProductSupplier.RawMaterialProductID = tblRawMaterialProduct.ID) left join tblBrand on "
                    + "    tblBrand.ID = tblRawMaterialProduct.BrandID";
            String whereClause = null;
            // In purchase order mode the caller's supplier is always applied. Otherwise the
            // supplier box is used unless its blank entry, index 0, is selected.
            if (mode == mode_PURCHASE_ORDER) {
                if (whereClause == null) {
                    whereClause = " where   tblRawMaterialProductSupplier.SupplierID = "
                            + supplierID;
                } else {
                    whereClause += " and   tblRawMaterialProductSupplier.SupplierID = "
                            + supplierID;
                }
            } else {
                if (!(supplierFilter.getSelectedIndex() == 0)) {
                    if (whereClause == null) {
                        whereClause = " where tblRawMaterialProductSupplier.SupplierID = "
                                + getSupplierID((String) supplierFilter.getSelectedItem());
                    } else {
                        whereClause += " and tblRawMaterialProductSupplier.SupplierID = "
                                + getSupplierID((String) supplierFilter.getSelectedItem());
                    }
                }
            }
            // The product code is matched with = after StringManager.SQLStringFormat, so it must
            // equal the stored code, not just start it.
            if (!productCodeFilter.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where tblRawMaterialProductSupplier.ProductCode = '"
                            + StringManager.SQLStringFormat(productCodeFilter.getText())
                            + "'";
                } else {
                    whereClause += " and tblRawMaterialProductSupplier.ProductCode = '"
                            + StringManager.SQLStringFormat(productCodeFilter.getText())
                            + "'";
                }
            }
            // Each part opens with where when it comes first and with and otherwise. Example in
            // product mode with supplier 12 chosen, code AB typed and brand 7 fixed: where
            // SupplierID = 12 and ProductCode = 'AB' and BrandID = 7.
            if (mode == mode_PRODUCT) {
                if (whereClause == null) {
                    whereClause = " where tblRawMaterialProduct.BrandID = "
                            + brandID;
                } else {
                    whereClause += " and tblRawMaterialProduct.BrandID = "
                            + brandID;
                }
            } else {
                if (!(brandFilter.getSelectedIndex() == 0)) {
                    if (whereClause == null) {
                        whereClause = " where tblRawMaterialProduct.BrandID = "
                                + getBrandID((String) brandFilter.getSelectedItem());
                    } else {
                        whereClause += " and tblRawMaterialProduct.BrandID = "
                                + getBrandID((String) brandFilter.getSelectedItem());
                    }
                }
            }
            // The count query gets the same where clause, but the description prefix is applied on
            // the client, so the count can be larger than the rows shown.
            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }
            // The sort column chooses one of three order by clauses; sortDirection gives its
            // direction.
            if (sortColumn == 0) {
                query += " order by tblRawMaterialProductSupplier.ProductCode " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by tblBrand.Name " + sortDirection;
            }
            if (sortColumn == 2) {
                query += " order by tblRawMaterialProduct.Description " + sortDirection;
            }
            try {
                // A count error is shown but loading goes on; numRecords then keeps its previous
                // value.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
            // The paging state is reset so that nextRecordSet skips nothing and loads from the
            // first result row.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        //////}}}
        //## GET NUMBER OF RECORDS ##############################////{{{
        public void getNumRecords()
                throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                // count(*) returns one row; its value becomes the total shown after "of" in the
                // navigation label.
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " ["
                        + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
            }
        }

        //////}}}
        //## NEXT RECORDSET ########////{{{
        public void nextRecordSet()
                throws Exception {
            // Once the end is reached, further forward moves do nothing and the current page stays
            // loaded.
            if (endOfRecords == true) {
                return; // don't allow any further calls
            }
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();
            try {
                // Each page runs the full query again and moves forward through it, instead of
                // keeping a cursor open between pages.
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " ["
                        + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
            }
            // The loop skips lastRecordSetRow rows and leaves firstRecordSetRow at
            // lastRecordSetRow + 1. Example: after a first page of 500000 kept rows it skips
            // 500000 and the new page starts at 500001. On the first call nothing is skipped and
            // firstRecordSetRow stays 1.
            if (lastRecordSetRow > 0) {
                for (firstRecordSetRow = 1;
                        firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++) {
                    resultSet.next(); // get to the first row of the new recordSet
                }
            }
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            // The result set is closed only after loadRecordSet has read the page it needs.
            resultSet.close();
        }

        //////}}}
        //## PREVIOUS RECORDSET ##################################////{{{
        public void previousRecordSet()
                throws Exception {
            // On the first page there is nothing before it, so the call returns without touching
            // the model.
            if (firstRecordSetRow == 1) {
                return; // don't allow any further calls
            }
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " ["
                        + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
            }
            if (firstRecordSetRow > 1) { // not the 1st recordSet, must be at least the 2nd
                endOfRecords = false;
                // Steps back one current page plus one full page and reloads from there. Example:
                // first 500001, last 500200, 200 rows shown: 500200 minus 500200 is 0, so nothing
                // is skipped, firstRecordSetRow ends at 1, and lastRecordSetRow is reset to 0
                // before reloading.
                for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow -
                        (numCurrentSetRows + numRecordSetRows); firstRecordSetRow++) {
                    resultSet.next(); // get to the first row of the new recordSet
                }
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        //////}}}
        //## LOAD RECORDSET ##################################////{{{
        private void loadRecordSet()
                throws Exception {
            // The loop counts every result row read, including rows the description filter drops,
            // so a page may show fewer rows than numRecordSetRows.
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                // Running out of result rows ends the page and marks the end of the records, which
                // disables Forward.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                } else {
                    long productID = resultSet.getLong(1);
                    String productCode = resultSet.getString(2);
                    String brandName = resultSet.getString(3);
                    String description = resultSet.getString(4);
                    if (productCode != null) {
                        productCode = productCode.trim();
                    }
                    if (brandName != null) {
                        brandName = brandName.trim();
                    }
                    // The description filter is applied on the client and matches a prefix: only
                    // the text before the caret or selection start is used. So with "Bolt" typed
                    // and "lt" auto-selected, "Bo" is the prefix. A null description never
                    // matches a non-empty filter.
                    if (descriptionFilter.getText().equals("") ||
                            description != null && description.startsWith(descriptionFilter.getText().substring(0,
                                    descriptionFilter.getSelectionStart()))) {
                        Vector<Object> newRow = new Vector<Object>();
                        // Only the columns displayed in the JTable go in the model
                        newRow.addElement(productCode);
                        newRow.addElement(brandName);
                        newRow.addElement(description);
                        rows.addElement(newRow);
                        keys.addElement(new Long(productID));
                        numCurrentSetRows++;
                        lastRecordSetRow++;
                    }
                }
            }
            try {
                // A null event makes the JTable treat the change as a structure change: it
                // rebuilds its columns and clears the selection, which is why callers set sizes,
                // renderers and the first-row selection again.
                fireTableChanged(null);
            } catch (Exception ei) {}
            // Example label: "Records 1 to 37 [of 40]", where 40 is the count-query total, not the
            // page size.
            navigateLabel.setText("Records " + getFirstRecordSetRow()
                    + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        //////}}}
        //## CLEAR MODEL ##################################////{{{
        public void clear() {
            // Empties the table; the paging counters and endOfRecords keep their values until the
            // next executeQuery.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();
            try {
                fireTableChanged(null);
            } catch (Exception ei) {}
        }

        //////}}}
        //## GET FIRST RECORDSET ROW ##################################////{{{
        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        }

        //////}}}
        //## GET LAST RECORDSET ROW ##################################////{{{
        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

        //////}}}
        //## GET NUMBER OF CURRENT SET ROWS ##################################////{{{
        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }

        //////}}}
        //## GET NUMBER OF RECORDSET ROWS ##################################////{{{
        public int getNumRecordSetRows() {
            // Returns the total from getNumRecords, not the page size numRecordSetRows.
            return numRecords;
        }

        //////}}}
        //## GET END OF RECORDS ##################################////{{{
        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        //////}}}
        //## GET COLUMN COUNT ##############////{{{
        public int getColumnCount() {
            return columnNames.length;
        }

        //////}}}
        //## GET ROW COUNT ##################////{{{
        public int getRowCount() {
            return rows.size();
        }

        //////}}}
        //## GET COLUMN NAME ##############////{{{
        public String getColumnName(int column) {
            // Returns an empty string rather than null when a column has no name.
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        //////}}}
        //## GET COLUMN TYPE#############////{{{
        public Class getColumnClass(int column) {
            // All three shown columns are strings; any other index reports Object.
            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return String.class;
            }
            if (column == 2) {
                return String.class;
            }
            return Object.class;
        }

        //////}}}
        //## IS CELL EDITABLE ##################////{{{
        public boolean isCellEditable(int row, int column) {
            // No cell can be edited, so the table never starts an edit that would reach
            // setValueAt.
            return false;
        }

        //////}}}
        //## GET KEY VALUE AT ##################////{{{
        public Long getKeyValueAt(int aRow) {
            // Takes a model row index; Vector.elementAt throws for an index outside the current
            // page.
            return keys.elementAt(aRow);
        }

        //////}}}
        //## SET KEY VALUE AT ##################////{{{
        public void setKeyValueAt(Long value, int row) {
            // Replaces the key at the given row; no table event is fired because keys are not
            // shown.
            keys.setElementAt(value, row);
        }

        //////}}}
        //## GET VALUE AT ##################////{{{
        public Object getValueAt(int aRow, int aColumn) {
            // Reads from the current page only; the column index selects code, brand or
            // description.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        //////}}}
        //## SET VALUE AT ##################////{{{
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // Only the one changed cell is reported, so the JTable repaints that cell and keeps
            // its columns.
            fireTableCellUpdated(row, column);
        }
//////}}}
    }
//////}}}
}
