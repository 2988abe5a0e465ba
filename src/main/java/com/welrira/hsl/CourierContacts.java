/*
 * Shows one courier's contacts in an editable eight-column table and writes changes back to the
 * database through the shared JDBC statements in Params. The owner calls init() to load the
 * contact-position lookup, then find(courierID) to load contacts. ContactsModel runs the query and
 * keeps one page of up to 200 rows, and the Back and Forward buttons move between pages. Header
 * clicks set sortColumn and sortDirection, which executeQuery reads when it builds the ORDER BY
 * clause. Cell edits mark rows in modifiedRows, and save(courierID) turns each marked row into an
 * update or an insert. delete() removes the selected contacts with deleteContact and then commits.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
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
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * Holds courierID and the sort state, both read by the inner ContactsModel when it builds its SQL.
 * Also owns the navigation controls, which the model's paging methods update directly. The parent
 * object must have a public no-argument actionSave method, because actionSave() finds it by
 * reflection.
 */
class CourierContacts extends JPanel {
    
    // Variables
    private Object parent;
    /**
     * Owner window for every dialog this panel shows, including error messages and save or delete
     * confirmations.
     */
    private JFrame parentFrame;
    /**
     * Courier whose contacts are queried, inserted and unlinked. It is concatenated into each SQL
     * statement, and clear() resets it to 0.
     */
    private long courierID;
    
    // Components
    private ContactsModel contactsModel = new ContactsModel();
    /**
     * No row sorter is set on this table, so view row indices equal model row indices throughout
     * the class. The model methods rely on this when they read contactsTable.getSelectedRows().
     */
    private JTable contactsTable = new JTable(contactsModel);
    private JScrollPane contactsTableScrollPane = new JScrollPane(contactsTable);
    private JButton navigateBack;
    private JButton navigateForward;
    /**
     * Shows "Records first to last [of total]", rewritten by loadRecordSet after each page load.
     */
    private JLabel navigateLabel = new JLabel();
    
    // Other variables
    private int sortColumn = 0;
    /**
     * Either "asc" or "desc". It is appended verbatim to the ORDER BY clause in executeQuery, so
     * no other value may be stored here.
     */
    private String sortDirection = "asc";
    /**
     * Top-most selected model row, or -1 when the selection is empty. The getSelectedContact
     * getters check it before reading a row.
     */
    private int selectedRow = 0;
    
    // Key lookup tables
    private Vector<Integer> contactPositionIDs = new Vector<Integer>();
    /**
     * Parallel to contactPositionIDs: entry i in each list describes the same position. Index 0
     * holds the blank name paired with ID 0.
     */
    private Vector<String> contactPositionNames = new Vector<String>();
    
    // Key Press event
    private KeyEvent lastKeyEvent;
    
    /**
     * Builds the table and its editors before init() has loaded the position names. The position
     * editor therefore sees the names only once setColumnCells is re-run after a later load.
     */
    CourierContacts(Object parent, JFrame parentFrame) {
        
        // Initialise variables
        this.parent = parent;
        this.parentFrame = parentFrame;
        
        // Setup the contacts table
        resultsTable();
        
        // Setup the panel of buttons
        JPanel navigationPanel = setupNavigationPanel();
        
        // Layout the controls
        setLayout(new BorderLayout(0, 5));
        // The table fills the centre and the navigation strip sits below it, with 5 pixels of
        // vertical gap set by the BorderLayout above.
        add(contactsTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }
    
    /**
     * Sets up the table's size, columns, header sort listener and selection tracking. The
     * constructor calls it once.
     */
    private void resultsTable() {
        
        // Scrolling options
        contactsTable.setPreferredScrollableViewportSize(new Dimension(870, 100));
        
        // Define columns to have particular widths and alignments
        setColumnSizes();
        // Renderers and editors are attached to the current TableColumn objects. A null
        // table-changed event makes JTable rebuild those columns, which is why callers repeat this
        // after such reloads.
        setColumnCells();
        
        // Hide the horizontal grid lines
        contactsTable.setShowHorizontalLines(false);
        
        // We also need to implement a MouseListener on the table header
        // so that we can sort on whatever column it happens to be
        JTableHeader th = contactsTable.getTableHeader();
        // Sorting is done by the database, not by the table: a header click only changes the sort
        // fields and re-runs the query.
        th.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = contactsTable.getColumnModel();
                // getColumnIndexAtX returns -1 when the click lands past the last column, and
                // convertColumnIndexToModel passes -1 through. If the user has dragged columns
                // into a new order, the conversion still yields the model column the query
                // expects.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = contactsTable.convertColumnIndexToModel(viewColumn);
                // Only the first click of a sequence is handled, so a double-click sorts once
                // rather than flipping the direction twice.
                if ( (e.getClickCount() == 1) && (column != -1) ) {
                    try {
                        
                        // find() replaces rows and modifiedRows, so unsaved edits would be lost
                        // without this prompt. Answering No still goes on to re-sort and discard
                        // them, while Cancel leaves the table as it is.
                        if(modified()) {
                            int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if(option == JOptionPane.YES_OPTION)
                                actionSave();
                            else if(option != JOptionPane.NO_OPTION)
                                return;
                        }
                        // Set the sorting
                        if(column == sortColumn) {
                            // Clicking the current sort column flips the direction, and any other
                            // column starts ascending. For example: Surname asc, click Surname →
                            // desc, click Surname → asc, click Fax → Fax asc.
                            if(sortDirection.equals("asc"))
                                sortDirection = "desc";
                            else
                                sortDirection = "asc";
                        }
                        else
                            sortDirection = "asc";
                        
                        // find() calls executeQuery, which rebuilds the ORDER BY from this column
                        // and returns to the first page of 200.
                        sortColumn = column;
                        find();
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        
        // Check for change of row selection
        contactsTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // getMinSelectionIndex gives -1 when nothing is selected. With several rows
                // selected, the single-contact getters use the top one.
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
    }
    
    // Method to set up a panel of buttons on behalf of the actual constructor
    private JPanel setupNavigationPanel() {
        
        // Define the buttons
        
        navigateBack = new JButton(Images.backIcon);
        // Images.backIcon and Images.forwardIcon are shared static icons used by both navigation
        // buttons.
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        
        // Set their uniform size
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        
        // Disable the navigation buttons - we are unlikely to have any
        // records found at this stage
        navigateBack.setEnabled(false);
        // find() makes the buttons visible and sets their first enabled state once rows exist.
        navigateForward.setEnabled(false);
        
        // Set the navigation label details
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        
        // Want to know when these buttons are pressed so add listener
        
        navigateBack.addActionListener(new ActionListener() {
            // Moves to the previous page of 200 rows and then recalculates both buttons from the
            // model's new page bounds.
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Paging rebuilds rows and modifiedRows, so unsaved edits are offered for
                    // saving first. Cancel stops the move.
                    if(!saveChangesBeforeReload())
                        return;
                    navigateBack.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
                    // The cursor is reset only if this call returns normally. If previousRecordSet
                    // throws, the catch shows the message and the wait cursor stays on the button.
                    contactsModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // loadRecordSet fires a null change event, which rebuilds the columns. Their
                    // widths, renderers and editors are therefore re-applied here.
                    setColumnSizes();
                    setColumnCells();
                    // The null event also cleared the selection, so the first row of the new page
                    // is selected again.
                    contactsTable.addRowSelectionInterval(0, 0);
                    // Back is enabled only when the page does not start at record 1. Forward is
                    // enabled only when the model has not reached endOfRecords.
                    if(contactsModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if(contactsModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Mirrors the Back handler but loads the following page. For example, with 450 records and
        // page 1 shown, this loads records 201 to 400.
        navigateForward.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    if(!saveChangesBeforeReload())
                        return;
                    navigateForward.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
                    // Does nothing if endOfRecords is already set, leaving the current rows in
                    // place.
                    contactsModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    contactsTable.addRowSelectionInterval(0, 0);
                    if(contactsModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if(contactsModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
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
        // Two equal-width cells: the record label on the left and the buttons right-aligned in the
        // other half.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        
        return navPanel;
    }
    
    // Method to set the preferred column width on the Table
    private void setColumnSizes() {
        // The widths sum to 40 + 5×100 + 180 + 150 = 870 pixels, matching the preferred viewport
        // width set in resultsTable. Column indices 0 to 7 follow ContactsModel.columnNames.
        TableColumn column = null;
        column = contactsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(40);
        column = contactsTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(100);
        column = contactsTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(100);
        column = contactsTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(100);
        column = contactsTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(100);
        column = contactsTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(100);
        column = contactsTable.getColumnModel().getColumn(6);
        column.setPreferredWidth(180);
        column = contactsTable.getColumnModel().getColumn(7);
        column.setPreferredWidth(150);
    }
    
    /**
     * Needed because TextFieldList is constructed through its raw type below.
     */
    @SuppressWarnings("unchecked")
    private void setColumnCells() {
        
        // Define the body renderers and editors
        // For column headers
        TableCellRenderer headerRenderer = contactsTable.getTableHeader().getDefaultRenderer();
        // The header renderer is shared by all columns, so this tooltip and centring apply to
        // every header cell.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Contacts");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        
        // For column cells
        
        // Column 1 - Contact Salutation
        // This is a ComboBoxCellEditor which allows entry via text field
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Salutation");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        contactsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        
        // Salutations come from Params.salutations. The combo box is editable, so a salutation not
        // in that list can still be typed and stored as text.
        TextFieldList<String> salutationList = new TextFieldList(Params.salutations);
        JComboBox<String> salutationComboBox = new JComboBox<String>(Params.salutations);
        AutoCompleteComboBoxEditor salutationAutoCompleteEditor = new AutoCompleteComboBoxEditor(salutationList, salutationComboBox);
        salutationComboBox.setEditor(salutationAutoCompleteEditor);
        salutationComboBox.setEditable(true);
        // Each call builds fresh editor objects, so repeated calls add no listeners to earlier
        // editors.
        ComboBoxCellEditor salutationCellEditor = new ComboBoxCellEditor(salutationComboBox);
        
        // Tab and Shift+Tab move editing around the row in a ring of columns 0 to 7. Each column's
        // listener names its two neighbours, and column 0 wraps back to column 7.
        salutationAutoCompleteEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // KeyEvent.VK_TAB has the same value as the tab character, so this compares the
                // typed character with a tab. Consuming the event stops the field from also acting
                // on it.
                if((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    // lastKeyEvent is shared by all eight listeners. It is nulled after use so
                    // that a stale event is not carried into the next key press.
                    if(lastKeyEvent.isShiftDown())
                        editCell(contactsTable.getSelectedRow(), 7);
                    else
                        editCell(contactsTable.getSelectedRow(), 1);
                    lastKeyEvent = null;
                }
            }
        });
        
        contactsTable.getColumnModel().getColumn(0).setCellEditor(salutationCellEditor);
        
        // Column 2 - Contact forenames
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Forename(s)");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        
        // The forename is the only column that save() requires to be non-empty.
        TextField forenames = new TextField();
        CellEditor editor = new CellEditor(forenames);
        // One click starts editing. editCell casts the editor to DefaultCellEditor, so this editor
        // type must be one.
        editor.setClickCountToStart(1);
        
        // Shift+Tab goes back to the salutation (column 0) and Tab goes on to the surname (column
        // 2).
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if(lastKeyEvent.isShiftDown())
                        editCell(contactsTable.getSelectedRow(), 0);
                    else
                        editCell(contactsTable.getSelectedRow(), 2);
                    lastKeyEvent = null;
                }
            }
        });
        
        contactsTable.getColumnModel().getColumn(1).setCellEditor(editor);
        
        // Column 3 - Contact surname
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Surname");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        
        TextField surname = new TextField();
        editor = new CellEditor(surname);
        editor.setClickCountToStart(1);
        
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // Shift+Tab returns to forenames and Tab goes to telephone.
                if((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if(lastKeyEvent.isShiftDown())
                        editCell(contactsTable.getSelectedRow(), 1);
                    else
                        editCell(contactsTable.getSelectedRow(), 3);
                    lastKeyEvent = null;
                }
            }
        });
        
        contactsTable.getColumnModel().getColumn(2).setCellEditor(editor);
        
        // Column 4 - Contact Telephone number
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Telephone number");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
        
        TextField telephone = new TextField();
        editor = new CellEditor(telephone);
        editor.setClickCountToStart(1);
        
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // Shift+Tab returns to surname and Tab goes to fax.
                if((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if(lastKeyEvent.isShiftDown())
                        editCell(contactsTable.getSelectedRow(), 2);
                    else
                        editCell(contactsTable.getSelectedRow(), 4);
                    lastKeyEvent = null;
                }
            }
        });
        
        contactsTable.getColumnModel().getColumn(3).setCellEditor(editor);
        
        // Column 5 - Contact Fax number
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Fax number");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
        
        TextField fax = new TextField();
        editor = new CellEditor(fax);
        editor.setClickCountToStart(1);
        
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // Shift+Tab returns to telephone and Tab goes to mobile.
                if((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if(lastKeyEvent.isShiftDown())
                        editCell(contactsTable.getSelectedRow(), 3);
                    else
                        editCell(contactsTable.getSelectedRow(), 5);
                    lastKeyEvent = null;
                }
            }
        });
        
        contactsTable.getColumnModel().getColumn(4).setCellEditor(editor);
        
        // Column 6 - Contact Mobile number
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Mobile number");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
        
        TextField mobile = new TextField();
        editor = new CellEditor(mobile);
        editor.setClickCountToStart(1);
        
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // Shift+Tab returns to fax and Tab goes to email.
                if((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if(lastKeyEvent.isShiftDown())
                        editCell(contactsTable.getSelectedRow(), 4);
                    else
                        editCell(contactsTable.getSelectedRow(), 6);
                    lastKeyEvent = null;
                }
            }
        });
        
        contactsTable.getColumnModel().getColumn(5).setCellEditor(editor);
        
        // Column 7 - Contact Email address
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Email address");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        contactsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
        
        TextField emailAddress = new TextField();
        editor = new CellEditor(emailAddress);
        editor.setClickCountToStart(1);
        
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // Shift+Tab returns to mobile and Tab goes to position (column 7).
                if((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if(lastKeyEvent.isShiftDown())
                        editCell(contactsTable.getSelectedRow(), 5);
                    else
                        editCell(contactsTable.getSelectedRow(), 7);
                    lastKeyEvent = null;
                }
            }
        });
        
        contactsTable.getColumnModel().getColumn(6).setCellEditor(editor);
        
        // Column 8 - Contact Position (of employment)
        // This is a ComboBoxCellEditor which allows entry via text field
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Contact position");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        contactsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
        
        // Built from the current contents of contactPositionNames, so the list reflects whatever
        // getContactPositions last loaded.
        TextFieldList<String> contactPositionList = new TextFieldList(contactPositionNames);
        JComboBox<String> contactPositionComboBox = new JComboBox<String>(contactPositionNames);
        AutoCompleteComboBoxEditor contactPositionAutoCompleteEditor = new AutoCompleteComboBoxEditor(contactPositionList, contactPositionComboBox);
        contactPositionComboBox.setEditor(contactPositionAutoCompleteEditor);
        contactPositionComboBox.setEditable(true);
        ComboBoxCellEditor contactPositionCellEditor = new ComboBoxCellEditor(contactPositionComboBox);
        
        // Last column of the ring: Tab wraps to the salutation in column 0, and Shift+Tab goes
        // back to email.
        contactPositionAutoCompleteEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if(lastKeyEvent.isShiftDown())
                        editCell(contactsTable.getSelectedRow(), 6);
                    else
                        editCell(contactsTable.getSelectedRow(), 0);
                    lastKeyEvent = null;
                }
            }
        });
        
        contactsTable.getColumnModel().getColumn(7).setCellEditor(contactPositionCellEditor);
    }
    
    // Method to scroll to a required row
    private void scrollRowToVisible(int row) {
        // Moves the viewport so the row's top-left corner becomes the view origin, which puts the
        // row at the top where the scroll range allows.
        JViewport viewport = contactsTableScrollPane.getViewport();
        Rectangle  rect = contactsTable.getCellRect(row, 0, true);
        // Column 0 is used only for the row's y position; its x position is 0.
        viewport.setViewPosition(rect.getLocation());
        // Repaints the application frame held in Params after the viewport moves.
        Params.frame.repaint();
    }
    
    // Method to start editing a given cell on the event thread
    private void editCell(final int row, final int column) {
        // Deferred with invokeLater so that it runs after the current key event and any pending
        // model events have been processed.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Clearing first leaves exactly one selected row, the one being edited. The Tab
                // listeners read that row through getSelectedRow.
                contactsTable.clearSelection();
                contactsTable.addRowSelectionInterval(row, row);
                // editCellAt installs the column's editor. Focus is then passed from the table to
                // the editor component so typing goes straight into the cell.
                contactsTable.editCellAt(row, column);
                contactsTable.requestFocus();
                ((DefaultCellEditor)contactsTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }
    
    // Methods to lookup the Contact Position Name string and the ID
    
    private String getContactPositionName(int contactPositionID) {
        // Returns null when the ID is not in the list. Position IDs become names when rows are
        // loaded from the query's joined Name column.
        String contactPositionName = null;
        // The int is autoboxed to Integer, so indexOf matches by value.
        int i = contactPositionIDs.indexOf(contactPositionID);
        if(i >= 0)
            contactPositionName = contactPositionNames.elementAt(i);
        return contactPositionName;
    }
    
    /**
     * Reverse lookup of getContactPositionName. The blank name "" and a name not in the list map
     * to ID 0.
     */
    private int getContactPositionID(String contactPositionName) {
        Integer contactPositionID = 0;
        // indexOf returns the first match, so two positions with the same name both resolve to the
        // ID of the earlier one in name order.
        int i = contactPositionNames.indexOf(contactPositionName);
        if(i >= 0)
            contactPositionID = contactPositionIDs.elementAt(i);
        return contactPositionID;
    }
    
    // Methods to lookup the Contact Position details
    // Blank one in list is zero id
    
    private void getContactPositions() throws Exception {
        // Both lists are rebuilt together so that their indices stay paired.
        contactPositionIDs.removeAllElements();
        contactPositionNames.removeAllElements();
        
        // The blank entry, paired with ID 0, is added before the query rows, so it always comes
        // first in the list.
        contactPositionIDs.addElement(new Integer(0));
        contactPositionNames.addElement("");
        
        // The name ordering sets the order of the position choices in the editor.
        String query = " select ID,\t Name from\t tblContactPosition order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            
            while (resultSet.next()) {
                
                int contactPositionID = resultSet.getInt(1);
                String contactPositionName = resultSet.getString(2);
                
                // Null names are stored as null, while other names have surrounding spaces
                // removed.
                if(contactPositionName != null)
                    contactPositionName = contactPositionName.trim();
                
                contactPositionIDs.addElement(new Integer(contactPositionID));
                contactPositionNames.addElement(contactPositionName);
            }
            
            resultSet.close();
        }
        catch( SQLException ex ) {
            // SQL failures are rethrown with their message, SQL state and vendor code joined into
            // one message. Callers display that message in a dialog.
            throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
        }
    }
    
    // Method to action a Save
    
    private void actionSave() throws Exception {
        // Delegates the save to the parent, which is expected to save this panel's contacts as
        // part of its own save.
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // getMethod finds only public methods. The null parameter types array is treated as no
            // parameters, so the parent needs a public actionSave().
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e) {
            throw e;
        }
        catch(IllegalAccessException e) {
            throw e;
        }
        catch(InvocationTargetException e) {
            // Unwraps the exception thrown inside the parent's actionSave, so callers see that
            // exception rather than the reflection wrapper.
            throw (Exception) e.getCause();
        }
    }
    
    // Asks whether to save unsaved edits before the page is replaced. Returns false on Cancel.
    private boolean saveChangesBeforeReload() throws Exception {
        // Yes saves and continues, and No continues and lets the reload drop the edits. Cancel, or
        // closing the dialog (CLOSED_OPTION), returns false.
        if(modified()) {
            int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if(option == JOptionPane.YES_OPTION)
                actionSave();
            else if(option != JOptionPane.NO_OPTION)
                return false;
        }
        return true;
    }
    
    // Public methods to service the GUI button presses
    
    public void init() {
        // Must run before contacts are edited. Otherwise contactPositionNames holds nothing, and
        // save() maps every position to ID 0.
        try {
            // Lookup the list of Contact Positions (for Contact details)
            getContactPositions();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public void clear() {
        // Resets the courier and empties the table, but leaves the model's paging counters
        // unchanged. The next executeQuery resets them.
        courierID = 0;
        contactsModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }
    
    public void find(long courierID) {
        // Sets the courier first, because executeQuery concatenates courierID into both of its
        // queries.
        this.courierID = courierID;
        find();
    }
    
    private void find() {
        try {
            // If the page query fails, nextRecordSet has already emptied rows, so the empty-result
            // branch below hides the navigation.
            contactsModel.executeQuery();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        // Re-applied because executeQuery's page load fires a null event that rebuilds the
        // columns.
        setColumnSizes();
        setColumnCells();
        // With no rows, the navigation strip is hidden entirely.
        if(contactsModel.getRowCount() < 1) {
            contactsModel.clear();
            contactsModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        }
        else {
            // Shows the first page with row 0 selected. Back is disabled on page one, and Forward
            // is enabled when a further page exists.
            contactsTable.addRowSelectionInterval(0, 0);
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            if(!contactsModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }
    }
    
    // Method to service the "Add Contact" button
    public void add() {
        // Ends any edit in progress so that the typed value reaches the model before rows shift.
        if(contactsTable.isEditing())
            ((DefaultCellEditor) contactsTable.getCellEditor()).stopCellEditing();
        int rowId = 0;
        // The new row goes just below the top selected row, or at row 0 when nothing is selected.
        // For example, with row 3 selected the new row is inserted at 4.
        if(contactsTable.getSelectedRowCount() > 0) {
            rowId = contactsTable.getSelectedRow();
            rowId += 1;
        }
        // addRow marks the new row as modified, so save() will insert it even if only some of its
        // cells are filled in.
        contactsModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // addRow's null event cleared the selection, so the new row is selected again here.
        contactsTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        // Starts editing the salutation cell of the new row once pending events have run.
        editCell(rowId, 0);
    }
    
    public void save(long courierID) throws Exception {
        // save() uses this courier as ParentID and as the link target for inserted contacts, so it
        // must be set first.
        this.courierID = courierID;
        save();
    }
    
    private void save() throws Exception {
        // Commits a half-typed cell value into the model so it is included in the save.
        if(contactsTable.isEditing())
            ((DefaultCellEditor) contactsTable.getCellEditor()).stopCellEditing();
        
        try {
            // If this throws, the columns are not refreshed and modifiedRows is left as it was,
            // because save() resets it only after every row is written.
            contactsModel.save();
        }
        catch(Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }
    
    // Method to service the "Delete Contact" button
    
    public void delete() throws Exception {
        // Confirms once for all selected rows, deletes each one, then commits. Throws if no row is
        // selected.
        int option;
        
        if(contactsTable.isEditing())
            ((DefaultCellEditor) contactsTable.getCellEditor()).stopCellEditing();
        
        // Are the user sure
        option = JOptionPane.showConfirmDialog(parentFrame,"Delete the selected record(s)","Delete",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        // Both No and closing the dialog leave everything unchanged.
        if(option != JOptionPane.YES_OPTION)
            return;
        
        int rowId = 0;
        
        if(contactsTable.getSelectedRowCount() > 0) {
            
            rowId = contactsTable.getSelectedRow();
            // The selection is captured before the loop, so the reselection done inside the loop
            // does not change which rows are deleted.
            int[] selectRows = contactsTable.getSelectedRows();
            // Works from the highest index down, so each delete leaves the lower indices still to
            // be deleted unchanged. For example, selected rows [1, 4] delete row 4 first and then
            // row 1.
            for(int i=(contactsTable.getSelectedRowCount()-1);i>=0;i--) {
                rowId = selectRows[i];
                try {
                    // An exception here leaves the method before the commit below, and the deletes
                    // already run in this loop are not committed here.
                    contactsModel.deleteRow(rowId);
                }
                catch (Exception e) {
                    throw e;
                }
                
                // Selects the row above the deleted one, or row 0 if the first row was deleted.
                // For example, deleting row 5 selects row 4.
                if(contactsModel.getRowCount() > 0) {
                    contactsTable.clearSelection();
                    if(rowId == 0)
                        contactsTable.addRowSelectionInterval(0, 0);
                    else
                        contactsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }
            
            // Commit the delete
            try {
                // Commits on Params.db once all selected rows have been handled. A failing commit
                // is rolled back, any rollback failure is ignored, and a message is shown instead
                // of an exception being thrown.
                Params.db.commit();
            }
            catch(Exception ce) {
                try {
                    Params.db.rollback();
                }
                catch(SQLException e) { }
                
                JOptionPane.showMessageDialog(parentFrame,"Could not commit the transaction\n" + ce.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
        }
        else
            throw new Exception("No Row Selected");
    }
    
    // Some methods to return values of the contacts
    
    public int getNumberOfContacts() {
        return contactsModel.getRowCount();
    }
    
    public int getNumberOfSelectedContacts() {
        return contactsTable.getSelectedRowCount();
    }
    
    public long getSelectedContactID() {
        long contactID = 0;
        // Reads the contact ID from the row's hidden key column. Returns 0 when nothing is
        // selected.
        if(selectedRow >= 0)
            contactID = (Long) contactsModel.getKeyValueAt(selectedRow, 0);
        return contactID;
    }
    
    public String getSelectedContactSalutation() {
        String salutation = null;
        if(selectedRow >= 0)
            salutation = (String) contactsModel.getValueAt(selectedRow, 0);
        return salutation;
    }
    
    public String getSelectedContactForenames() {
        String forenames = null;
        if(selectedRow >= 0)
            forenames = (String) contactsModel.getValueAt(selectedRow, 1);
        return forenames;
    }
    
    public String getSelectedContactSurname() {
        String surname = null;
        if(selectedRow >= 0)
            surname = (String) contactsModel.getValueAt(selectedRow, 2);
        return surname;
    }
    
    public String getSelectedContactEmailAddress() {
        String emailAddress = null;
        if(selectedRow >= 0)
            emailAddress = (String) contactsModel.getValueAt(selectedRow, 6);
        return emailAddress;
    }
    
    public Vector<String> getSelectedContactNames() {
        return contactsModel.getSelectedContactNames();
    }
    
    public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
        return contactsModel.getSelectedContactDetails(mode, address);
    }
    
    public Vector<Vector<Object>> getSelectedContactDetails() {
        return contactsModel.getSelectedContactDetails();
    }
    
    /**
     * True while any row is marked in modifiedRows. Paging, clearing or a successful save empties
     * that list.
     */
    public boolean modified() {
        return contactsModel.modified();
    }
    
    public void addContact(String salutation, String forenames, String surname, String telephone, String fax, String mobile, String emailAddress, String contactPosition) {
        
        // Works like add(), but fills all eight cells from the arguments instead of starting an
        // edit.
        if(contactsTable.isEditing())
            ((DefaultCellEditor) contactsTable.getCellEditor()).stopCellEditing();
        
        int rowId = 0;
        
        if(contactsTable.getSelectedRowCount() > 0) {
            rowId = contactsTable.getSelectedRow();
            rowId += 1;
        }
        
        // The new row is inserted below the top selected row, or at row 0 when nothing is
        // selected.
        contactsModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // Each setValueAt also marks the row modified and fires a single-cell update. The position
        // is stored as a name and turned into an ID only when saved.
        contactsModel.setValueAt(salutation, rowId, 0);
        contactsModel.setValueAt(forenames, rowId, 1);
        contactsModel.setValueAt(surname, rowId, 2);
        contactsModel.setValueAt(telephone, rowId, 3);
        contactsModel.setValueAt(fax, rowId, 4);
        contactsModel.setValueAt(mobile, rowId, 5);
        contactsModel.setValueAt(emailAddress, rowId, 6);
        contactsModel.setValueAt(contactPosition, rowId, 7);
        // Selected after the values are set, because addRow's null event had cleared the
        // selection.
        contactsTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
    }
    
    // Class to implement a data model for fields - it extends AbstractTableModel
    
    class ContactsModel extends AbstractTableModel {
        
        /**
         * Display headers. Their order defines the model column indices used throughout the class.
         */
        String[] columnNames = {"Sal","Forename(s)","Surname","Telephone","Fax","Mobile","Email","Position"};
        
        /**
         * One Vector of eight display values per row, in columnNames order. Values are trimmed
         * Strings or null.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        /**
         * Parallel to rows: each entry holds one element, the contact ID as a Long. Rows added but
         * never saved hold null there.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Model indices of rows to write on save. addRow and deleteRow shift these so they keep
         * pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        
        /**
         * Built by executeQuery and re-run by each page move. countQuery must cover the same joins
         * and filter so that the total matches the query's rows.
         */
        String query;
        String countQuery;
        /**
         * Shared by getNumRecords, the paging methods and checkDBRow. It is closed after each use.
         */
        ResultSet resultSet;
        
        /**
         * Paging state: firstRecordSetRow and lastRecordSetRow are 1-based bounds of the current
         * page, numRecords is the counted total, and numRecordSetRows is the page size. For
         * example, the second page of 450 rows has first=201, last=400, numCurrentSetRows=200.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 200;
        
        public ContactsModel() { }
        
        public void executeQuery() throws Exception {
            
            // courierID is a long, so its concatenation yields a plain number. Joining both sides
            // from tblCourierContact keeps links whose contact or position row is missing, with
            // nulls in those columns.
            query = " select tblContact.ID,"
                    + "\t tblContact.Salutation,"
                    + "\t tblContact.Forenames,"
                    + "\t tblContact.Surname,"
                    + "\t tblContact.Telephone,"
                    + "\t tblContact.Fax,"
                    + "\t tblContact.Mobile,"
                    + "\t tblContact.EmailAddress,"
                    + "\t tblContactPosition.Name from   (tblCourierContact"
                    + " left join tblContact on"
                    + "     tblContact.ID = tblCourierContact.ContactID)"
                    + " left join tblContactPosition on"
                    + "\t tblContactPosition.ID = tblCourierContact.ContactPositionID"
                    + " where"
                    + "\t tblCourierContact.CourierID = " +courierID;
            
            // Counts over the same joins and filter, without ordering, to give the total shown
            // after "of" in the label.
            countQuery = " select count(*)"
                    + " from   (tblCourierContact"
                    + " left join tblContact on"
                    + "     tblContact.ID = tblCourierContact.ContactID)"
                    + " left join tblContactPosition on"
                    + "     tblContactPosition.ID = tblCourierContact.ContactPositionID"
                    + " where  tblCourierContact.CourierID = " +courierID;
            
            // Sort data on mouse click
            if(sortColumn == 0)	query = query + " order by tblContact.Salutation " + sortDirection;
            // Exactly one ORDER BY clause is added for model columns 0 to 7. Any other sortColumn
            // value leaves the query unordered.
            if(sortColumn == 1)	query = query + " order by tblContact.Forenames " + sortDirection;
            if(sortColumn == 2)	query = query + " order by tblContact.Surname " + sortDirection;
            if(sortColumn == 3)	query = query + " order by tblContact.Telephone " + sortDirection;
            if(sortColumn == 4)	query = query + " order by tblContact.Fax " + sortDirection;
            if(sortColumn == 5)	query = query + " order by tblContact.Mobile " + sortDirection;
            if(sortColumn == 6)	query = query + " order by tblContact.EmailAddress " + sortDirection;
            if(sortColumn == 7)	query = query + " order by tblContactPosition.Name " + sortDirection;
            
            // Get the number of records to be found by the query (and so navigated)
            try {
                // A failed count is reported but does not stop loading. numRecords then keeps its
                // previous value.
                getNumRecords();
            }
            catch( Exception ex ) {
                JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
            
            // Set the record set pointers
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            
            // Load the first set of records
            try {
                nextRecordSet();
            }
            catch( Exception e) {
                throw e;
            }
        }
        
        /**
         * Sets numRecords from the single count row. If no row comes back, numRecords is left
         * unchanged.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if(resultSet.next())
                    numRecords = resultSet.getInt(1);
                resultSet.close();
            }
            catch( SQLException ex ) {
                throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
            }
        }
        
        // Method to call the next record set
        public void nextRecordSet() throws Exception {
            
            // If we are at the end of the records then just return
            if(endOfRecords)
                return;
            
            // Clear the vectors
            rows = new Vector<Vector<Object>>();
            // The page's rows, keys and edit marks are dropped before the query runs, so a failed
            // query leaves an empty model.
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            
            // Get the result set
            try {
                // The whole query is re-run on each page move, and the cursor is then stepped
                // forward past earlier pages.
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
            }
            
            // Move to the next record set
            if(lastRecordSetRow > 0) {
                // Skips lastRecordSetRow rows, ending with firstRecordSetRow one past them. For
                // example, with last=200 it skips 200 rows and the new page starts at 201.
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            
            // Load the record set
            try {
                // Continues counting lastRecordSetRow from where the previous page ended.
                loadRecordSet();
            }
            catch(Exception e)	{ throw e; }
            
            // Close the result set
            resultSet.close();
        }
        
        // Method to call the previous record set
        public void previousRecordSet() throws Exception {
            
            // If we are at the start of the records then just return
            if(firstRecordSetRow == 1)
                return;
            
            // Clear the vectors
            rows = new Vector<Vector<Object>>();
            // The current page's edits are discarded here, just as in nextRecordSet.
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            
            // Get the result set
            try {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
            }
            
            // Move to the previous record set
            if(firstRecordSetRow > 1) {
                // Stepping back means more rows follow, so endOfRecords is cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Skips to the start of the previous page: last minus the rows on this page minus
                // one page size. For example, with 450 records, first=401, last=450 and 50 current
                // rows: 450 − (50 + 200) = 200 rows are skipped, so the page starts at 201.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows+numRecordSetRows))) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // Set to the number of skipped rows so that loadRecordSet's increments end at the
                // new page's last record. In the example above, 200 rises to 400.
                lastRecordSetRow = (lastRecordSetRow - (numCurrentSetRows+numRecordSetRows));
            }
            
            // Load the record set
            try {
                // Reads the next 200 rows from the positioned cursor.
                loadRecordSet();
            }
            catch(Exception e)	{ throw e; }
            
            // Close the result set
            resultSet.close();
        }
        
        // Method to load the record set
        private void loadRecordSet() throws Exception {
            
            // Reads up to one page of rows from the already-positioned resultSet, adding to rows
            // and keys and counting each row in both numCurrentSetRows and lastRecordSetRow.
            numCurrentSetRows = 0;
            
            // Loop over resultSet and add data to vectors
            for(int row = 0; row < numRecordSetRows; row++) {
                
                // Running out of rows before reaching the page size marks the end. For example,
                // with 450 records the third page stops at row 51 with 50 rows read.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                
                // Result column 1 is the contact ID, which goes into keys. Columns 2 to 9 become
                // display columns 0 to 7.
                long contactID = resultSet.getLong(1);
                
                String salutation = resultSet.getString(2);
                String forenames = resultSet.getString(3);
                String surname = resultSet.getString(4);
                String telephone = resultSet.getString(5);
                String fax = resultSet.getString(6);
                String mobile = resultSet.getString(7);
                String emailAddress = resultSet.getString(8);
                String contactPosition = resultSet.getString(9);
                
                if(salutation != null)
                    salutation = salutation.trim();
                if(forenames != null)
                    forenames = forenames.trim();
                if(surname != null)
                    surname = surname.trim();
                if(telephone != null)
                    telephone = telephone.trim();
                if(fax != null)
                    fax = fax.trim();
                if(mobile != null)
                    mobile = mobile.trim();
                if(emailAddress != null)
                    emailAddress = emailAddress.trim();
                if(contactPosition != null)
                    contactPosition = contactPosition.trim();
                
                // Element order must match columnNames, because getValueAt indexes these vectors
                // by model column.
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(salutation);
                newRow.addElement(forenames);
                newRow.addElement(surname);
                newRow.addElement(telephone);
                newRow.addElement(fax);
                newRow.addElement(mobile);
                newRow.addElement(emailAddress);
                newRow.addElement(contactPosition);
                rows.addElement(newRow);
                
                // A loaded row always has a non-null ID, which checkDBRow then looks up so that
                // save() updates it rather than inserting it.
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(contactID));
                keys.addElement(newKey);
                
                numCurrentSetRows++;
                // Tracks the absolute record number of the last loaded row.
                lastRecordSetRow++;
            }
            
            // A page that reaches the counted total is the last one
            if(lastRecordSetRow >= numRecords)
                endOfRecords = true;
            
            // Trigger the view to update
            try {
                // A null event makes JTable treat the model as structurally changed. It clears the
                // selection and rebuilds the columns, so callers re-select rows and re-apply
                // column setup.
                fireTableChanged(null);
            } catch(Exception e) { }
            
            // For example, "Records 201 to 400 [of 450]". getNumRecordSetRows returns the counted
            // total, not the page size.
            navigateLabel.setText("Records " + getFirstRecordSetRow() +" to " +getLastRecordSetRow() +" [of " + getNumRecordSetRows() +"]");
            
        }
        
        // Method to clear the data
        public void clear() {
            
            // Drops the rows and their edit marks without touching the database or the paging
            // counters.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            
            // Trigger the view to update
            try {
                fireTableChanged(null);
            } catch(Exception e) { }
        }
        
        // Method to add a row at a specific row id
        public void addRow(int rowId) {
            
            // Shifts each marked index at or after the insert point down by one so it still names
            // the same row. For example, marks [2, 5] with an insert at 3 become [2, 6].
            for(int i=0;i<modifiedRows.size();i++) {
                int row = modifiedRows.elementAt(i);
                if(row >= rowId)
                    modifiedRows.setElementAt(new Integer(row+1), i);
            }
            
            // Eight nulls, one per column. save() later writes any null as the SQL NULL literal.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            // Vector.insertElementAt accepts rowId from 0 up to the current size, so inserting at
            // the end is allowed.
            rows.insertElementAt(newRow, rowId);
            
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            // A null key makes checkDBRow return false, so save() will insert this row and assign
            // it a new ID.
            keys.insertElementAt(newKey, rowId);
            
            // After the shift no mark can equal rowId, so the new row is always added. Continuing
            // the example, the marks become [2, 6, 3].
            if(modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));
            
            // Trigger the view to update
            try {
                fireTableChanged(null);
            } catch(Exception e) { }
        }
        
        // Method to delete a row at a specific row id
        public void deleteRow(int rowId) throws Exception {
            
            try {
                // Only rows already in the database trigger deletes there. A row added but never
                // saved is simply dropped from memory.
                if(checkDBRow(rowId)) {
                    
                    // Removes the contact and its history before removing the courier link below.
                    long contactID = (Long) getKeyValueAt(rowId, 0);
                    
                    // Delete contact from any tasks, documents etc and delete contact record
                    deleteContact(contactID);
                    
                    String delete = " delete from tblCourierContact"
                            + " where  CourierID = " +courierID
                            + " and    ContactID = " +contactID;
                    
                    // The counters are reduced only after the delete succeeds, so later paging and
                    // the label reflect one fewer record.
                    Params.db_statement.executeUpdate(delete);
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                }
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
            }
            catch(Exception e)	{ throw e; }
            
            // remove is given an Integer object, so it removes by value, not by position. Passing
            // an int would call remove(int index) instead.
            if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
                modifiedRows.remove(new Integer(rowId));
            
            // Indices above the removed row move up by one. For example, marks [1, 3, 6] after
            // deleting row 3 become [1, 5].
            for(int i=0;i<modifiedRows.size();i++) {
                int row = modifiedRows.elementAt(i);
                if(row > rowId)
                    modifiedRows.setElementAt(new Integer(row-1), i);
            }
            
            // rows and keys are removed together to stay paired. The rows-deleted event that
            // follows keeps the table's columns, so delete() does not need to re-apply them.
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            
            // Trigger the view to update
            fireTableRowsDeleted(rowId,rowId);
        }
        
        // Method to save data held in table model to the database
        public void save() throws Exception {
            
            // Writes each marked row in turn. An update or insert already run stays in place if a
            // later row fails, and no commit is issued in this method.
            String saveStatement = "";
            
            // Loops over marked rows only; unmarked rows are never written.
            for (int row = 0; row < modifiedRows.size(); row++) {
                
                int rowId = modifiedRows.elementAt(row);
                
                // The check runs before each marked row is written, so an empty forename on a
                // later row stops the loop after the earlier rows have been written.
                if((String) getValueAt(rowId, 1) == null || ((String) getValueAt(rowId, 1)).equals(""))
                    throw new Exception("Please enter a forename");
                
                String salutation = (String) getValueAt(rowId, 0);
                String forenames = (String) getValueAt(rowId, 1);
                String surname = (String) getValueAt(rowId, 2);
                String telephone = (String) getValueAt(rowId, 3);
                String fax = (String) getValueAt(rowId, 4);
                String mobile = (String) getValueAt(rowId, 5);
                String emailAddress = (String) getValueAt(rowId, 6);
                String contactPosition = (String) getValueAt(rowId, 7);
                
                // Non-null values are trimmed, formatted by StringManager.SQLStringFormat and
                // wrapped in quotes. A null stays null, and concatenation then writes the word
                // null, which SQL reads as NULL. For example, a null fax produces "Fax = null" and
                // an empty one "Fax = ''".
                if(salutation != null)
                    salutation = "'" + StringManager.SQLStringFormat(salutation.trim()) + "'";
                if(forenames != null)
                    forenames = "'" + StringManager.SQLStringFormat(forenames.trim()) + "'";
                if(surname != null)
                    surname = "'" + StringManager.SQLStringFormat(surname.trim()) + "'";
                if(telephone != null)
                    telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
                if(fax != null)
                    fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
                if(mobile != null)
                    mobile = "'" + StringManager.SQLStringFormat(mobile.trim()) + "'";
                if(emailAddress != null)
                    emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
                
                // The position is saved as an ID on the courier link, not in tblContact. A blank
                // or unrecognised name resolves to 0.
                int contactPositionID = 0;
                
                if(contactPosition != null)
                    contactPositionID = getContactPositionID(contactPosition);
                
                long contactID = 0;
                
                try {
                    // A key that is null, or whose contact no longer exists, takes the insert
                    // branch below.
                    if(checkDBRow(rowId)) {
                        
                        // Updates every contact column with the current values, whether or not
                        // they changed.
                        contactID = (Long) getKeyValueAt(rowId, 0);
                        
                        // Update the contact details
                        
                        saveStatement = " update tblContact"
                                + " set    Salutation = " +salutation +","
                                + "\t Forenames = " +forenames +","
                                + "\t Surname = " +surname +","
                                + "\t Telephone = " +telephone +","
                                + "\t Fax = " +fax +","
                                + "\t Mobile = " +mobile +","
                                + "\t EmailAddress = " +emailAddress
                                + " where"
                                + "\t ID = " +contactID;
                        
                        // An existing contact's position is kept on the link row for this courier.
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch( SQLException ex ) {
                            throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
                        }
                        
                        // Update the link between the courier and the contact details
                        
                        saveStatement = " update tblCourierContact"
                                + " set    ContactPositionID = " +contactPositionID
                                + " where"
                                + "\t CourierID = " +courierID
                                + " and    ContactID = " +contactID;
                        
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch( SQLException ex ) {
                            throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
                        }
                    }
                    else {
                        
                        // Get a new ID
                        try {
                            // The new ID is written into the row's key before the insert. Once the
                            // insert succeeds, the next save finds the row through checkDBRow and
                            // updates it.
                            contactID = IDGenerator.getID("tblContact", "ID");
                            // Add this ID to the table model
                            setKeyValueAt(new Long(contactID), rowId, 0);
                        }
                        catch(Exception e)	{ throw e; }
                        
                        // Insert the contact details
                        
                        saveStatement = " insert into tblContact"
                                + "   (ID,"
                                + "    ParentID,"
                                + "    ParentType,"
                                + "    Salutation,"
                                + "    Forenames,"
                                + "    Surname,"
                                + "     Telephone,"
                                + "    Fax,"
                                + "    Mobile,"
                                + "    EmailAddress)"
                                + " values ("
                                + contactID +","
                                + courierID +","
                                + 6 +","
                                + salutation +","
                                + forenames +","
                                + surname +","
                                + telephone +","
                                + fax +","
                                + mobile +","
                                + emailAddress +")";
                        
                        // ParentID is the courier and ParentType is the fixed value 6. The
                        // position goes only into the link row inserted next.
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch( SQLException ex ) {
                            throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
                        }
                        
                        // Insert the link between the courier and the contact details
                        
                        saveStatement = " insert into tblCourierContact"
                                + "   (CourierID,"
                                + "    ContactID,"
                                + "    ContactPositionID) values ("
                                + courierID +","
                                + contactID +","
                                + contactPositionID + ")";
                        
                        // Links the new contact to this courier with its position ID.
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch( SQLException ex ) {
                            throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
                        }
                    }
                }
                catch(Exception e)	{ throw e; }
            }
            
            // Cleared only after every marked row has been written without error.
            modifiedRows = new Vector<Integer>();
        }
        
        // Method to check if a row contains values which are held in the database
        private boolean checkDBRow(int rowId) throws Exception {
            
            // Reports whether the row's key names an existing tblContact row.
            boolean DBrecord = false;
            
            // An unsaved row's null key returns false without running a query.
            if(getKeyValueAt(rowId, 0) != null) {
                long contactID = (Long) getKeyValueAt(rowId, 0);
                try {
                    String query = " select 0"
                            + " from   tblContact"
                            + " where  ID = " + contactID;
                    
                    // Any returned row means the contact exists. The selected constant 0 is never
                    // read.
                    resultSet = Params.db_statement.executeQuery(query);
                    if(resultSet.next())
                        DBrecord = true;
                    resultSet.close();
                }
                catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
                }
            }
            return DBrecord;
        }
        
        // Methods to return the current (first and last) record set rows
        public int getFirstRecordSetRow() {
            // The page's first record number, counting from 1. It equals 1 while the first page is
            // shown, which is what disables Back.
            return firstRecordSetRow;
        }
        
        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }
        
        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }
        
        // Methods to return the total number of records
        public int getNumRecordSetRows() {
            // Returns numRecords, the counted total, and not the page size held in
            // numRecordSetRows.
            return numRecords;
        }
        
        // Methods to return end of records status
        public boolean getEndOfRecords() {
            return endOfRecords;
        }
        
        // Methods to return table model details without reference
        // to any underlying data - these must be defined
        public int getColumnCount() {
            // Eight columns, fixed by columnNames.
            return columnNames.length;
        }
        
        @Override
        public int getRowCount() {
            return rows.size();
        }
        
        public String getColumnName(int column) {
            // Every entry in columnNames is non-null, so the "" fallback is never reached for
            // valid indices.
            if(columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }
        
        @Override
        public Class getColumnClass(int column) {
            // All eight columns hold Strings. Other indices fall back to Object.
            if(column == 0)	return String.class;
            if(column == 1)	return String.class;
            if(column == 2)	return String.class;
            if(column == 3)	return String.class;
            if(column == 4)	return String.class;
            if(column == 5)	return String.class;
            if(column == 6)	return String.class;
            if(column == 7)	return String.class;
            return Object.class;
        }
        
        // All cells are editable
        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell can be edited, which is what lets the Tab listeners start editing any
            // column.
            return true;
        }
        
        //
        // The additional methods required by the abstract table model
        //
        @Override
        public Object getValueAt(int aRow, int aColumn) {
            // Throws ArrayIndexOutOfBoundsException for a row or column outside the model.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
        
        // Methods to manage additional keys (ie. invisible to user)
        public Object getKeyValueAt(int aRow, int aColumn) {
            // Only column 0 exists in each key vector.
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
        
        /**
         * Any edit, even one that re-enters the same value, marks the row for saving.
         */
        @Override
        public void setValueAt(Object value, int row, int column) {
            
            // Indicate this row has been modified
            if(modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));
            
            // The data vector
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // A single-cell event repaints that cell without rebuilding the columns.
            fireTableCellUpdated(row, column);
        }
        
        public void setKeyValueAt(Object value, int row, int column) {
            // No event is fired because keys are never displayed.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }
        
        // Method to check if a row has been modified
        public boolean modified() {
            // Returns true while at least one row is marked in modifiedRows.
            if(modifiedRows.isEmpty())
                return false;
            return true;
        }
        
        // Method to return the details (names, id etc) for a given set of
        // selected contacts
        public Vector<String> getSelectedContactNames() {
            
            Vector<String> contactNames = new Vector<String>();
            
            // Uses the table's current selection. The indices are model rows because no sorter is
            // set.
            int[] selectedRows = contactsTable.getSelectedRows();
            
            for(int i=0;i<selectedRows.length;i++) {
                int rowId = selectedRows[i];
                
                String salutation = (String) getValueAt(rowId, 0);
                String forenames = (String) getValueAt(rowId, 1);
                String surname = (String) getValueAt(rowId, 2);
                // Params.formatName builds the display name from salutation, forenames and
                // surname.
                String contactName = Params.formatName(salutation, forenames, surname);
                
                contactNames.addElement(contactName);
            }
            
            return contactNames;
        }
        
        // Method to return the details (names, id etc) for a given set of
        // selected contacts
        public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
            
            // Each entry is [contact ID, name plus a newline plus the address line, email
            // address].
            Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
            
            int[] selectedRows = contactsTable.getSelectedRows();
            
            for(int i=0;i<selectedRows.length;i++) {
                int rowId = selectedRows[i];
                
                // Unboxes the key, so every selected row must already have a saved ID.
                long ID = (Long) getKeyValueAt(rowId, 0);
                String salutation = (String) getValueAt(rowId, 0);
                String forenames = (String) getValueAt(rowId, 1);
                String surname = (String) getValueAt(rowId, 2);
                String emailAddress = (String) getValueAt(rowId, 6);
                String contactName = Params.formatName(salutation, forenames, surname);
                
                // Any mode other than 0 or 1 leaves the address text empty, yet the row is still
                // added by the else branch below.
                String contactAddress = "";
                
                // Mode 0 is an email address, mode 1 a letter address
                if(mode == 0)
                    contactAddress = contactName + "\n" + emailAddress;
                
                if(mode == 1)
                    contactAddress = contactName + "\n" + address;
                
                // Get added to list
                if(mode == 0) {
                    // In mode 0, contacts with a null or empty email are left out of the result.
                    if(emailAddress != null && !emailAddress.equals("")) {
                        Vector<Object> contact = new Vector<Object>();
                        contact.add(new Long(ID));
                        contact.add(contactAddress);
                        contact.add(emailAddress);
                        contactDetails.addElement(contact);
                    }
                }
                else {
                    // In mode 1 every selected contact is included, each with the same
                    // caller-supplied address.
                    Vector<Object> contact = new Vector<Object>();
                    contact.add(new Long(ID));
                    contact.add(contactAddress);
                    contact.add(emailAddress);
                    contactDetails.addElement(contact);
                }
            }
            
            return contactDetails;
        }
        
        // Method to return the detail information for a given set of
        // selected contacts
        public Vector<Vector<Object>> getSelectedContactDetails() {
            
            // Each entry holds the contact ID followed by the eight column values in column order.
            Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
            
            int[] selectedRows = contactsTable.getSelectedRows();
            
            for(int i=0;i<selectedRows.length;i++) {
                int rowId = selectedRows[i];
                
                long ID = (Long) getKeyValueAt(rowId, 0);
                String salutation = (String) getValueAt(rowId, 0);
                String forenames = (String) getValueAt(rowId, 1);
                String surname = (String) getValueAt(rowId, 2);
                String telephone = (String) getValueAt(rowId, 3);
                String fax = (String) getValueAt(rowId, 4);
                String mobile = (String) getValueAt(rowId, 5);
                String emailAddress = (String) getValueAt(rowId, 6);
                String contactPosition = (String) getValueAt(rowId, 7);
                
                // The vector has nine elements, with index 0 the ID and indices 1 to 8 matching
                // model columns 0 to 7.
                Vector<Object> contact = new Vector<Object>();
                contact.add(new Long(ID));
                contact.add(salutation);
                contact.add(forenames);
                contact.add(surname);
                contact.add(telephone);
                contact.add(fax);
                contact.add(mobile);
                contact.add(emailAddress);
                contact.add(contactPosition);
                
                contactDetails.addElement(contact);
            }
            
            return contactDetails;
        }
    }
    
    // Method to delete a contact record together with its history, tasks and emails
    public static void deleteContact(long contactID) throws Exception {
        
        // Removes a contact's history (emails with their attachments, and letters), then its
        // tasks, then the contact row. Nothing is committed here.
        String query = "";
        String query2 = "";
        String query3 = "";
        String delete = "";
        
        // Collects the attachment paths of one email so the files are deleted only after the
        // email's rows are deleted.
        Vector<File> attachmentFiles = new Vector<File>();
        
        try {
            
            // Delete any emails for this contact
            
            // Get the contact history id and details to be used to delete text and attachment detail
            
            query3 = " select ID,"
                    + "\t ContactType,"
                    + "\t EmailID,"
                    + "\t LetterID from   tblContactHistory"
                    + " where  ContactID = " + contactID;
            
            // Three separate statements are used because a JDBC Statement closes its open
            // ResultSet when it runs another query. History is read on db_statement3, attachments
            // on db_statement2, and all deletes go through db_statement.
            ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
            
            while (resultSet3.next()) {
                
                // The history ID is read as an int, while the email and letter IDs are read as
                // longs.
                int contactHistoryID = resultSet3.getInt(1);
                int contactType = resultSet3.getInt(2);
                long emailID = resultSet3.getLong(3);
                long letterID = resultSet3.getLong(4);
                
                // Contact type 1 is an email
                if(contactType == 1) {
                    
                    // Delete the email attachments, their attachment text and email contact and text
                    
                    attachmentFiles = new Vector<File>();
                    
                    // Each attachment row of the email is read here and deleted by the loop below.
                    query2 = " select AttachmentID,"
                            + "\t Filename from   tblEmailAttachment"
                            + " where  EmailID = " + emailID;
                    
                    // Opened while resultSet3 is still being read, which is why this uses the
                    // second statement.
                    ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
                    
                    while (resultSet2.next()) {
                        
                        int attachmentID = resultSet2.getInt(1);
                        String filename = resultSet2.getString(2);
                        
                        // Attachment details
                        
                        delete = " delete from tblEmailAttachment"
                                + " where  EmailID = " +emailID
                                + " and    AttachmentID = " +attachmentID;
                        
                        // The attachment row is deleted while its file path is kept for the file
                        // deletes below.
                        Params.db_statement.executeUpdate(delete);
                        
                        // Make sure the saved attachment file is deleted
                        
                        if(filename != null) {
                            // Paths are trimmed before use. A null filename produces no file.
                            File attachmentFile = new File(filename.trim());
                            attachmentFiles.addElement(attachmentFile);
                        }
                    }
                    
                    resultSet2.close();
                    
                    // Delete the email details
                    
                    delete = " delete from tblEmail"
                            + " where  ID = " + emailID;
                    
                    // The email row is deleted only after all its attachment rows are gone.
                    Params.db_statement.executeUpdate(delete);
                    
                    // Delete the attachment files and queue the temp folder for the email for removal
                    
                    for(int i=0;i<attachmentFiles.size();i++) {
                        // The boolean from File.delete is not checked, so a file that cannot be
                        // deleted is skipped silently.
                        File attachmentFile = attachmentFiles.elementAt(i);
                        attachmentFile.delete();
                    }
                    
                    // The email's folder, named by its ID under Params.attachmentDirectory, is
                    // added to Params.tempFiles instead of being deleted here.
                    File directory = new File(Params.attachmentDirectory, "" + emailID);
                    Params.tempFiles.addElement(directory);
                }
                
                // Delete any letters (contact type 2)
                if(contactType == 2) {
                    
                    // Removes the letter referenced by this history row.
                    delete = " delete from tblLetter"
                            + " where  ID = " +letterID;
                    Params.db_statement.executeUpdate(delete);
                }
                
                // Delete contact history
                
                delete = " delete from tblContactHistory"
                        + " where  ContactID = " +contactID
                        + " and    ID = " +contactHistoryID;
                
                // The history row is deleted whatever its contact type, matched on both the
                // contact and the history ID.
                Params.db_statement.executeUpdate(delete);
                
            }
            
            // Closed only after every history row has been processed.
            resultSet3.close();
            
            // Delete to do list
            
            delete = " delete from tblTask"
                    + " where  ContactID = " + contactID;
            // Tasks are deleted after the history and before the contact row itself.
            Params.db_statement.executeUpdate(delete);
            
            // Delete the contact
            
            delete = " delete from tblContact"
                    + " where  ID = " + contactID;
            // The contact row is deleted last.
            Params.db_statement.executeUpdate(delete);
        }
        catch (SQLException ex) {
            // SQL errors are rethrown with the message, SQL state and vendor code joined into one
            // string.
            throw new Exception(ex.getMessage() + " [" +ex.getSQLState() +"] Database error code:" +ex.getErrorCode());
        }
        catch(Exception e)	{ throw e; }
    }
    
    // This class implements the AutoCompletefeature within a ComboBox Editor
    class AutoCompleteComboBoxEditor implements ComboBoxEditor {
        
        /**
         * Supplies the text field typed into by the user. The combo box's value is that field's
         * text.
         */
        private TextFieldList list;
        private JComboBox cb;
        
        // Constructor
        AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
            // The combo box reference is kept but not used by any method shown below.
            list = lst;
            cb = chkbox;
            // Item changes are not acted on
            list.addItemListener(new ItemListener () {
                @Override
                public void itemStateChanged(ItemEvent e) {
                }
            });
        }
        
        // Standard ComboBox Editor methods
        @Override
        public Component getEditorComponent() {
            // The combo box displays and edits through the TextFieldList's auto-complete field.
            return list.getAutoCompleteField();
        }
        
        @Override
        public void addActionListener(ActionListener l) {
            // The combo box's action listeners go on the text field, so pressing Enter there
            // reaches the cell editor.
            list.getAutoCompleteField().addActionListener(l);
        }
        
        public void addKeyListener(KeyListener l) {
            // Not part of ComboBoxEditor. setColumnCells uses it to attach the Tab-navigation
            // listeners to the text field.
            list.getAutoCompleteField().addKeyListener(l);
        }
        
        @Override
        public void removeActionListener(ActionListener l) {
        }
        
        @Override
        public void selectAll() {
        }
        
        @Override
        public void setItem(Object item) {
            // Casts the item to String, so the combo box must hold only Strings or null.
            list.getAutoCompleteField().setText((String)item);
        }
        
        @Override
        public Object getItem() {
            // Returns whatever text is typed, even a value not in the list. For positions, such
            // text is saved as ID 0 because getContactPositionID finds no match.
            return list.getAutoCompleteField().getText();
        }
        
        /**
         * The font methods read and set the auto-complete field's font directly.
         */
        public Font getFont() {
            return list.getAutoCompleteField().getFont();
        }
        
        public void setFont(Font f) {
            list.getAutoCompleteField().setFont(f);
        }
    }
}
