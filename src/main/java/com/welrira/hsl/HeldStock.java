/*
 * Shows held stock records in a paged, sortable and editable Swing table, and writes edits back to
 * the database with SQL. The outer panel handles the header, paging buttons, per-column editors
 * and Tab movement between cells. The inner table model loads pages of up to 500 rows by
 * re-running one ordered query and skipping the rows before the page. It keeps parallel vectors of
 * display values and database keys, plus the indexes of changed rows, which save() turns into
 * inserts or updates. Each change to a held quantity is applied as a delta to the stock item row
 * and its parent stock row, and deleting a saved row releases its stored amounts.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Every action goes through this panel's model and table, and after each full model reload the
 * panel calls setColumnSizes and setColumnCells again. The constructor only builds the widgets.
 * Callers must run init() afterwards to load the user list and the first page of rows.
 */
class HeldStock extends JPanel {
    
    private HeldStockModel heldStockModel = new HeldStockModel(); 
    private JTable heldStockTable = new JTable(heldStockModel); 
    private JScrollPane heldStockTableScrollPane = new JScrollPane(heldStockTable); 

    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();

    /**
     * sortColumn is a model column index that executeQuery maps to an order by clause.
     * sortDirection is appended to the SQL as it stands, so it must stay "asc" or "desc". The
     * defaults give ascending order by held date.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";

    /**
     * The row selection listener sets this to the lowest selected index. ListSelectionModel
     * returns -1 here when nothing is selected.
     */
    private int selectedRow;

    /**
     * Each Tab-handling key listener stores its event here, reads the shift state back from it,
     * and sets it to null once the Tab has been handled.
     */
    private KeyEvent lastKeyEvent;
    
    private ChooseStockItem chooseStockItem;
    
    /**
     * These indexes point both into each row vector of the model and into the column model. They
     * must match the order of columnNames and the order in which loadRecordSet adds values to a
     * row.
     */
    private static final int heldDateColumn = 0;
    private static final int warehouseColumn = 1;
    private static final int productCodeColumn = 2;
    private static final int productDescriptionColumn = 3;
    private static final int rotationNumberColumn = 4;
    private static final int casesHeldColumn = 5;
    private static final int bottlesHeldColumn = 6;
    private static final int heldByUserColumn = 7;
    private static final int reasonHeldColumn = 8;

    /**
     * The date column's editor wraps this picker. setColumnCells builds a new one on every call,
     * and editCell gives it focus directly.
     */
    private JDatePicker heldDatePicker;
    /**
     * userIDs and userNames are parallel lists: one index holds one user's ID and display name.
     * getUsers starts both with a blank entry at index 0, and getUserID/getUserName translate
     * between them by position.
     */
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();
    
    /**
     * No query runs here. The user list and the rows are loaded later by init(), after every
     * widget that find() touches exists.
     */
    HeldStock() {
        resultsTable();

        JPanel navigationPanel = setupNavigationPanel();
        
        setLayout(new BorderLayout(0,5));
        add(setupFilterPanel(),"North");
        add(heldStockTableScrollPane,"Center");
        add(navigationPanel,"South");
        
        setBorder(new EmptyBorder(10,5,5,5));
    }

    private JPanel setupFilterPanel() {
        // The export receives the current sort column and direction. Any exception it throws is
        // shown in an error dialog and not passed on.
        JButton exportToExcel = new JButton("Export",Images.excelIcon);
        exportToExcel.setFont(exportToExcel.getFont().deriveFont(11f));
        exportToExcel.setPreferredSize(new Dimension(80,22));
        exportToExcel.setToolTipText("Export the held stock details to Excel");
        exportToExcel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    new ExportHeldStockToExcel(sortColumn,sortDirection);
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
        filterPanel.add(exportToExcel);
        
        return filterPanel;
    }
    
    private void resultsTable() {
        // The column widths in setColumnSizes add up to 940 (80+120+70+190+100+50+50+80+200),
        // which matches this viewport width.
        heldStockTable.setPreferredScrollableViewportSize(new Dimension(940,200));
        heldStockTableScrollPane.setPreferredSize(new Dimension(950,220));

        setColumnSizes();
        
        setColumnCells();
        
        heldStockTable.setShowHorizontalLines(false);
        // Doubling the default row height gives each row room for two lines of text in the
        // multi-line columns.
        heldStockTable.setRowHeight(heldStockTable.getRowHeight()*2);
        heldStockTable.setFont(heldStockTable.getFont().deriveFont(11f));
        
        JTableHeader th = heldStockTable.getTableHeader();
        // A single click on a heading sorts by that column. A repeated click on the sorted column
        // reverses the direction.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = heldStockTable.getColumnModel();
                // The click's x position is turned into a view column and then a model column, so
                // sorting still follows the right data after columns have been dragged. A click
                // past the last heading gives -1 and is ignored.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = heldStockTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    try {
                        // Only YES saves. NO and CANCEL both carry on to the re-sort, and find()
                        // rebuilds the model from the database, which drops any unsaved rows or
                        // edits.
                        if (modified()) {
                            int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) save();
                        }
                        // Example: with Date sorted ascending (the default), clicking Date gives
                        // descending, and clicking Warehouse then gives Warehouse ascending.
                        if (column == sortColumn) {
                            if (sortDirection.equals("asc")) sortDirection = "desc";
                            else sortDirection = "asc";
                        }
                        else sortDirection = "asc";
                        sortColumn = column;
                        // find() runs the query again from the first page in the new order.
                        find();
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        
        ListSelectionModel rowSM = heldStockTable.getSelectionModel();
        // Keeps selectedRow in line with the table's current selection.
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                selectedRow = lsm.getMinSelectionIndex();
            }
        });
    }
    
    /**
     * Both buttons start disabled. find() and the button handlers enable them based on the model's
     * paging state.
     */
    private JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon); 
        navigateForward = new JButton(Images.forwardIcon); 
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // previousRecordSet fires a full table change with a null event. JTable treats
                    // that as a structure change and rebuilds its columns, so the widths,
                    // renderers and editors have to be set again.
                    heldStockModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    // The first row of the new page is selected, and the table gets focus for
                    // keyboard navigation.
                    heldStockTable.addRowSelectionInterval(0,0); 
                    heldStockTable.requestFocus();
                    // Back is enabled only when the page does not start at record 1. Forward is
                    // enabled only while the model has not reached the end of the result set.
                    if (heldStockModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);
                    if (heldStockModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true);
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // nextRecordSet skips the rows already paged past and loads the next block.
                    // The column setup is then reapplied for the same reason as on the back
                    // button.
                    heldStockModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    heldStockTable.addRowSelectionInterval(0,0);
                    heldStockTable.requestFocus();
                    // The same enable rules as the back button: first record 1 disables Back, and
                    // the end of the records disables Forward.
                    if (heldStockModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);
                    if (heldStockModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true);
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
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
        // A two-column grid puts the record-count label on the left half and the paging buttons on
        // the right half.
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Sets only the preferred widths. Because JTable rebuilds its columns on every full model
     * change, this is called again after each reload.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        
        column = heldStockTable.getColumnModel().getColumn(heldDateColumn);
        column.setPreferredWidth(80);
        column = heldStockTable.getColumnModel().getColumn(warehouseColumn);
        column.setPreferredWidth(120);
        column = heldStockTable.getColumnModel().getColumn(productCodeColumn);
        column.setPreferredWidth(70);
        column = heldStockTable.getColumnModel().getColumn(productDescriptionColumn);
        column.setPreferredWidth(190);
        column = heldStockTable.getColumnModel().getColumn(rotationNumberColumn);
        column.setPreferredWidth(100);
        column = heldStockTable.getColumnModel().getColumn(casesHeldColumn);
        column.setPreferredWidth(50);
        column = heldStockTable.getColumnModel().getColumn(bottlesHeldColumn);
        column.setPreferredWidth(50);
        column = heldStockTable.getColumnModel().getColumn(heldByUserColumn);
        column.setPreferredWidth(80);
        column = heldStockTable.getColumnModel().getColumn(reasonHeldColumn);
        column.setPreferredWidth(200);
        
        JTableHeader header = heldStockTable.getTableHeader();
        // A 32-pixel header leaves room for the two-line HTML headings such as "Cases<br>Held".
        header.setPreferredSize(new Dimension(header.getWidth(),32));
    }

    /**
     * Builds new renderer and editor objects for each column on every call. It must run after any
     * full model change, because the rebuilt columns lose their previous renderers and editors.
     */
    private void setColumnCells() {
        // The header's default renderer is shared by all headings, so centring it centres every
        // heading.
        TableCellRenderer headerRenderer = heldStockTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Held Stock");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
                
        DateRenderer dateRenderer = new DateRenderer();
        dateRenderer.setToolTipText("Date");
        dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        heldStockTable.getColumnModel().getColumn(heldDateColumn).setCellRenderer(dateRenderer);
        // Before the picker commits, a missing month or year is filled in from
        // Params.getCurrentDate(). A failure there is ignored, so the commit still goes ahead.
        heldDatePicker = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {}
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {}
                }
                super.commitEdit();
            }
        };
        heldDatePicker.setDateFormat(DateFormat.SHORT);
        heldDatePicker.setEditable(true);
        heldDatePicker.setFont(heldDatePicker.getFont().deriveFont(11f));
        // Tab moves editing through the columns in a cycle: date, cases, bottles, held by, reason,
        // and back to date. Shift+Tab goes the other way. The event is consumed so the table's own
        // Tab handling does not also run.
        heldDatePicker.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
              lastKeyEvent = ke;
               if (ke != null && ke.getKeyChar() == '\t') {
                  ke.consume();
                  if (lastKeyEvent.isShiftDown()) editCell(heldStockTable.getSelectedRow(),reasonHeldColumn);
                  else editCell(heldStockTable.getSelectedRow(),casesHeldColumn);
                  lastKeyEvent = null;
               }
            }
         });
        // JDatePicker supplies a table cell editor built around the customised picker, so the
        // commitEdit override applies to table edits as well.
        TableCellEditor dateEditor = JDatePicker.createTableCellEditor(heldDatePicker);
        heldStockTable.getColumnModel().getColumn(heldDateColumn).setCellEditor(dateEditor);
                
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false,false);
        multiLineRenderer.setToolTipText("Warehouse");
        // The warehouse name can be edited as text, but save() writes the warehouse key stored in
        // the row, not this text.
        heldStockTable.getColumnModel().getColumn(warehouseColumn).setCellRenderer(multiLineRenderer);
        MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(Params.frame,"Warehouse Name",false,false);
        multiLineEditor.setFont(multiLineEditor.getFont().deriveFont(11f));
        heldStockTable.getColumnModel().getColumn(warehouseColumn).setCellEditor(multiLineEditor);

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Product code");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        heldStockTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);
        
        multiLineRenderer = new MultiLineCellRenderer(false,false);
        multiLineRenderer.setToolTipText("Product name");
        heldStockTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);
        multiLineEditor = new MultiLineCellEditor(Params.frame,"Product Name",false,false);
        multiLineEditor.setFont(multiLineEditor.getFont().deriveFont(11f));
        heldStockTable.getColumnModel().getColumn(productDescriptionColumn).setCellEditor(multiLineEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Rotation number");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        heldStockTable.getColumnModel().getColumn(rotationNumberColumn).setCellRenderer(renderer);
        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of cases held");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        heldStockTable.getColumnModel().getColumn(casesHeldColumn).setCellRenderer(renderer);
        // The cases editor starts on a single click. Its Tab listener moves back to the date
        // column or forward to bottles.
        NumberField casesHeld = new NumberField(); 
        casesHeld.setFont(casesHeld.getFont().deriveFont(11f));
        CellEditor editor = new CellEditor(casesHeld); 
        editor.setClickCountToStart(1) ;
        editor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
              lastKeyEvent = ke;
               if (ke != null && ke.getKeyChar() == '\t') {
                  ke.consume();
                  if (lastKeyEvent.isShiftDown()) editCell(heldStockTable.getSelectedRow(),heldDateColumn);
                  else editCell(heldStockTable.getSelectedRow(),bottlesHeldColumn);
                  lastKeyEvent = null;
               }
            }
        });
        heldStockTable.getColumnModel().getColumn(casesHeldColumn).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of bottles held");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        heldStockTable.getColumnModel().getColumn(bottlesHeldColumn).setCellRenderer(renderer);
        // The bottles editor works like the cases editor. Tab goes to held-by, and Shift+Tab goes
        // back to cases.
        NumberField bottlesHeld = new NumberField(); 
        bottlesHeld.setFont(bottlesHeld.getFont().deriveFont(11f));
        editor = new CellEditor(bottlesHeld); 
        editor.setClickCountToStart(1) ;
        editor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
              lastKeyEvent = ke;
               if (ke != null && ke.getKeyChar() == '\t') {
                  ke.consume();
                  if (lastKeyEvent.isShiftDown()) editCell(heldStockTable.getSelectedRow(),casesHeldColumn);
                  else editCell(heldStockTable.getSelectedRow(),heldByUserColumn);
                  lastKeyEvent = null;
               }
            }
        });
        heldStockTable.getColumnModel().getColumn(bottlesHeldColumn).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Held by");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        heldStockTable.getColumnModel().getColumn(heldByUserColumn).setCellRenderer(renderer);
        // The held-by column uses an editable combo box over userNames with an auto-complete text
        // field as its editor. init() loads the users before find(), and find() calls this method,
        // so the combo that is built then sees the loaded names.
        TextFieldList<String> userList = new TextFieldList(userNames);
        JComboBox userComboBox = new JComboBox(userNames);
        AutoCompleteComboBoxEditor userAutoCompleteEditor = new AutoCompleteComboBoxEditor(userList,userComboBox);
        userAutoCompleteEditor.setFont(userAutoCompleteEditor.getFont().deriveFont(11f));
        userComboBox.setEditor(userAutoCompleteEditor);
        userComboBox.setEditable(true);
        userComboBox.setFont(userComboBox.getFont().deriveFont(11f));
        ComboBoxCellEditor userCellEditor = new ComboBoxCellEditor(userComboBox);
        // The Tab listener is attached to the auto-complete text field, because that field has
        // keyboard focus while a user is being chosen.
        userAutoCompleteEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
              lastKeyEvent = ke;
               if (ke != null && ke.getKeyChar() == '\t') {
                  ke.consume();
                  if (lastKeyEvent.isShiftDown()) editCell(heldStockTable.getSelectedRow(),bottlesHeldColumn);
                  else editCell(heldStockTable.getSelectedRow(),reasonHeldColumn);
                  lastKeyEvent = null;
               }
            }
        });
        heldStockTable.getColumnModel().getColumn(heldByUserColumn).setCellEditor(userCellEditor);

        // Reason is the last column in the Tab cycle, so Tab wraps from here to the date column.
        multiLineRenderer = new MultiLineCellRenderer(false);
        multiLineRenderer.setToolTipText("Reason");
        heldStockTable.getColumnModel().getColumn(reasonHeldColumn).setCellRenderer(multiLineRenderer);
        multiLineEditor = new MultiLineCellEditor(Params.frame,"Reason",true,true);
        multiLineEditor.setFont(multiLineEditor.getFont().deriveFont(11f));
        multiLineEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
              lastKeyEvent = ke;
               if (ke != null && ke.getKeyChar() == '\t') {
                  ke.consume();
                  if (lastKeyEvent.isShiftDown()) editCell(heldStockTable.getSelectedRow(),heldByUserColumn);
                  else editCell(heldStockTable.getSelectedRow(),heldDateColumn);
                  lastKeyEvent = null;
               }
            }
        });
        heldStockTable.getColumnModel().getColumn(reasonHeldColumn).setCellEditor(multiLineEditor);
    }

    /**
     * Moves the viewport so that the row's top-left corner is at the view origin, then repaints
     * the main frame.
     */
    private void scrollRowToVisible(final int row) {
        JViewport viewport = heldStockTableScrollPane.getViewport();
        Rectangle rect = heldStockTable.getCellRect(row,0,true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * The work runs later on the event dispatch thread, after the current key event has been fully
     * handled. It selects only the target row, starts editing the cell, and moves focus into the
     * editor.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                heldStockTable.clearSelection();
                heldStockTable.addRowSelectionInterval(row,row);
                heldStockTable.editCellAt(row, column);
                heldStockTable.requestFocus();
                // The date column's editor comes from JDatePicker, so focus goes to the picker
                // field. Every other column's editor is cast to DefaultCellEditor to reach its
                // component.
                if (column == heldDateColumn) heldDatePicker.requestFocus();
                else ((DefaultCellEditor)heldStockTable.getCellEditor(row,column)).getComponent().requestFocus();
            }
        });
    }

    /**
     * The ID must be present in userIDs: otherwise indexOf returns -1 and elementAt(-1) throws.
     */
    private String getUserName(String userID) {
        String userName = null;
        int i = userIDs.indexOf(userID);
        userName = userNames.elementAt(i);
        return userName;
    }

    /**
     * Returns the ID at the first index holding the name. It returns null when the name is not
     * listed, and save() uses that null to reject the row. A blank name maps to the blank ID at
     * index 0.
     */
    private String getUserID(String userName) {
        String userID = null;
        int i = userNames.indexOf(userName);
        if (i >= 0) userID = userIDs.elementAt(i);
        return userID;
    }

    /**
     * Rebuilds both user lists from tblUser in name order. Trimming is applied so that names match
     * the trimmed values loadRecordSet puts in the held-by cells.
     */
    private void getUsers() throws Exception {
        String query = null;
        userIDs.removeAllElements();
        userNames.removeAllElements();

        // The leading blank pair gives the combo an empty choice and keeps the two lists' indexes
        // aligned.
        userIDs.addElement("");
        userNames.addElement("");

        query =  " select UserID," +
                 "\t UserName from" +
                 "\t tblUser order by UserName";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);
                if (userID != null) userID = userID.trim();
                if (userName != null) userName = userName.trim();
                // A user with no name is listed under the user's ID, so every non-null ID has a
                // selectable entry.
                if ((userName == null || userName.equals("")) && userID != null) userName = userID;
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            // SQL failures are rethrown as a plain Exception whose message carries the SQL state
            // and vendor error code. The same pattern is used throughout this file.
            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
    }

    /**
     * A failure to load users is reported, but rows are still loaded afterwards.
     */
    public void init() {
        try {
            getUsers();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        find();
    }
                
    /**
     * Empties the model and hides the paging controls. The column setup is reapplied because
     * clearing fires a full table change.
     */
    public void clear() {
        heldStockModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Query errors are shown in a dialog, and the table is still refreshed with whatever the model
     * now holds.
     */
    public void find() {
        try {
            heldStockModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // With no rows, the paging controls are hidden.
        if (heldStockModel.getRowCount() < 1) {
            heldStockModel.clear();
            heldStockModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        } else {
            // executeQuery always starts on the first page, so Back starts disabled. Forward is
            // enabled only if more rows remain.
            heldStockTable.addRowSelectionInterval(0,0);
            heldStockTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            navigateForward.setEnabled(!heldStockModel.getEndOfRecords());
        }
    }

    /**
     * Closes any open chooser and ends any cell edit before opening a new ChooseStockItem, which
     * receives this panel and the main frame.
     */
    public void add() {
        if (chooseStockItem != null) chooseStockItem.close();
        if (heldStockTable.isEditing()) heldStockTable.getCellEditor().stopCellEditing();
        chooseStockItem = new ChooseStockItem(this,Params.frame,0L,0L,7);
    }

    /**
     * Appends one new, unsaved row for the chosen stock item and fills in its keys and display
     * values. The held date, user and reason stay empty, so save() rejects the row until they are
     * entered.
     */
    public void selectProduct(Long stockItemID, Long productID, String productCode, String productDescription, String rotationNumber) throws Exception {
        String query = null;
        
        int rowID = 0;
        // The new row always goes at the end: rowID equals the current row count, which is 0 for
        // an empty table.
        if (heldStockModel.getRowCount() > 0) rowID = heldStockModel.getRowCount();
        heldStockModel.addRow(rowID);
        setColumnSizes();
        setColumnCells();
        heldStockTable.addRowSelectionInterval(rowID,rowID);
        scrollRowToVisible(rowID);

        // Finds the warehouse through stock item, then stock, then warehouse. If no row matches,
        // the ID stays 0 and the name stays null, and save() then reports "Please select a
        // warehouse". If several rows match, the last one read wins.
        long warehouseID = 0;
        String warehouseName = null;
        query =  " select tblWarehouse.ID," +
                 "        tblWarehouse.Name from" +
                 "   tblStockItem," +
                 "        tblStock," +
                 "        tblWarehouse where" +
                 "  tblStock.ID = tblStockItem.StockID and" +
                 "    tblWarehouse.ID = tblStock.WarehouseID and" +
                 "    tblStockItem.ID = "+stockItemID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                warehouseID = resultSet.getLong(1);
                warehouseName = resultSet.getString(2);

                if (warehouseName != null) warehouseName = warehouseName.trim();

            }
            resultSet.close();
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
              
        LightNumberField casesHeld = new LightNumberField();
        LightNumberField bottlesHeld = new LightNumberField();
        casesHeld.setNumber(0);
        bottlesHeld.setNumber(0);
        // The keys must be set before the cases and bottles values. setValueAt on those columns
        // calls checkStockLevel, which reads the product and stock item keys. Key 0, the held
        // stock ID, stays null until save.
        heldStockModel.setKeyValueAt(productID,rowID,1);
        heldStockModel.setKeyValueAt(stockItemID,rowID,2);
        heldStockModel.setKeyValueAt(warehouseID,rowID,3);
        heldStockModel.setValueAt(warehouseName,rowID,warehouseColumn);
        heldStockModel.setValueAt(productCode,rowID,productCodeColumn);
        heldStockModel.setValueAt(productDescription,rowID,productDescriptionColumn);
        heldStockModel.setValueAt(rotationNumber,rowID,rotationNumberColumn);
        // Both amounts start as the formatted text of zero. Setting them marks the row modified
        // and runs a stock check against zero bottles.
        heldStockModel.setValueAt(casesHeld.getText(),rowID,casesHeldColumn);
        heldStockModel.setValueAt(bottlesHeld.getText(),rowID,bottlesHeldColumn);
    }
    
    /**
     * Each element is a Vector holding stock item ID, product ID, product code, description and
     * rotation number, in that order. Each one is added exactly as selectProduct would add it.
     */
    public void selectProducts(Vector products) throws Exception {
        String query = null;
        // The two number fields are shared by all rows in the loop. Each pass resets them to zero
        // before use.
        LightNumberField casesHeld = new LightNumberField();
        LightNumberField bottlesHeld = new LightNumberField();
        
        for (int i=0; i < products.size(); i++) {
            Vector product = (Vector)products.elementAt(i);
            Long stockItemID = (Long)product.elementAt(0);
            Long productID = (Long)product.elementAt(1);
            String productCode = (String)product.elementAt(2);
            String productDescription = (String)product.elementAt(3);
            String rotationNumber = (String)product.elementAt(4);
            
            int rowID = 0;
            if (heldStockModel.getRowCount() > 0) rowID = heldStockModel.getRowCount();
            heldStockModel.addRow(rowID);
            setColumnSizes();
            setColumnCells();
            heldStockTable.addRowSelectionInterval(rowID,rowID);
            scrollRowToVisible(rowID);

            long warehouseID = 0;
            String warehouseName = null;
            query =  " select tblWarehouse.ID," +
                     "        tblWarehouse.Name from" +
                     "   tblStockItem," +
                     "        tblStock," +
                     "        tblWarehouse where" +
                     "  tblStock.ID = tblStockItem.StockID and" +
                     "    tblWarehouse.ID = tblStock.WarehouseID and" +
                     "    tblStockItem.ID = "+stockItemID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()) {
                    warehouseID = resultSet.getLong(1);
                    warehouseName = resultSet.getString(2);

                    if (warehouseName != null) warehouseName = warehouseName.trim();

                }
                resultSet.close();
            }
            catch (SQLException ex) {
                // An SQL failure ends the loop, and the rows already added stay in the model as
                // unsaved rows.
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }

            casesHeld.setNumber(0);
            bottlesHeld.setNumber(0);
            heldStockModel.setKeyValueAt(productID,rowID,1);
            heldStockModel.setKeyValueAt(stockItemID,rowID,2);
            heldStockModel.setKeyValueAt(warehouseID,rowID,3);
            heldStockModel.setValueAt(warehouseName,rowID,warehouseColumn);
            heldStockModel.setValueAt(productCode,rowID,productCodeColumn);
            heldStockModel.setValueAt(productDescription,rowID,productDescriptionColumn);
            heldStockModel.setValueAt(rotationNumber,rowID,rotationNumberColumn);
            heldStockModel.setValueAt(casesHeld.getText(),rowID,casesHeldColumn);
            heldStockModel.setValueAt(bottlesHeld.getText(),rowID,bottlesHeldColumn);
        }
    }
    
    /**
     * Any active cell edit is stopped first, so the value being typed reaches the model before it
     * is written.
     */
    public void save() throws Exception {
        if (heldStockTable.isEditing()) heldStockTable.getCellEditor().stopCellEditing();

        try {
            heldStockModel.save();
        }
        catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Deletes every selected row, whether it is already saved or not. A row that has never been
     * saved is only removed from the model.
     */
    public void delete() throws Exception {
        if (heldStockTable.isEditing()) heldStockTable.getCellEditor().stopCellEditing();

        int rowID = 0;
        
        if (heldStockTable.getSelectedRowCount() > 0) {
            rowID = heldStockTable.getSelectedRow();
            // The selected indexes are captured once. The loop runs from the highest to the
            // lowest, so removing one row does not shift the indexes of the rows still to be
            // deleted.
            int[] selectRows = heldStockTable.getSelectedRows();
            for (int i = heldStockTable.getSelectedRowCount()-1; i >= 0; i--) {
                rowID = selectRows[i];
                try {
                    heldStockModel.deleteRow(rowID);
                }
                catch (Exception e) {
                    throw e;
                }
                // After each removal, the selection moves to the row above the deleted one, or to
                // row 0 if the first row was deleted.
                if (heldStockModel.getRowCount() > 0) {
                    heldStockTable.clearSelection();
                    if (rowID == 0) heldStockTable.addRowSelectionInterval(0,0);
                    else heldStockTable.addRowSelectionInterval(rowID-1,rowID-1);
                }
            }
        }
        else {
            throw new Exception("No Row Selected");
        }
    }
    
    public boolean modified() {
        return heldStockModel.modified();
    }

    /**
     * Holds one page of rows, using parallel vectors for display values and database keys. Rows
     * that need writing are tracked by their index. The paging fields record where the current
     * page sits within the full ordered result.
     */
    class HeldStockModel extends AbstractTableModel {
        /**
         * executeQuery builds both queries. The paging methods then run query again each time they
         * move to another page.
         */
        String query;
        String countQuery;
        /**
         * One result set field is shared by the paging methods, getNumRecords and checkDBRow. Each
         * of them opens it and closes it before returning.
         */
        ResultSet resultSet;

        /**
         * HTML headings let the longer names span two lines, and setColumnSizes sizes the header
         * for that.
         */
        String[] columnNames = {"<html><div align=center><small>Date</small></div></html>",
                                "<html><div align=center><small>Warehouse</small></div></html>",
                                "<html><div align=center><small>Product<br>Code</small></div></html>",
                                "<html><div align=center><small>Description</small></div></html>",
                                "<html><div align=center><small>Rotation</small></div></html>",
                                "<html><div align=center><small>Cases<br>Held</small></div></html>",
                                "<html><div align=center><small>Bottles<br>Held</small></div></html>",
                                "<html><div align=center><small>Held By</small></div></html>",
                                "<html><div align=center><small>Reason</small></div></html>"};
        /**
         * rows[i] holds the nine display values, in the order of the column constants. keys[i]
         * holds the held stock ID, product ID, stock item ID and warehouse ID. The held stock ID
         * is null for a row that has not been saved yet.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Indexes into rows of the rows that save() must write. addRow and deleteRow shift these
         * indexes when rows move.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * firstRecordSetRow and lastRecordSetRow are 1-based positions in the ordered result;
         * lastRecordSetRow is 0 before any rows are loaded. numCurrentSetRows counts the rows on
         * this page, numRecordSetRows is the page size, and numRecords is the total from the count
         * query.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 500;

        public HeldStockModel() {
        }

        /**
         * Rebuilds both queries from the current sort and loads the first page. The count query
         * has no ordering and counts every held stock row through the same joins.
         */
        public void executeQuery() throws Exception {
            String whereClause = null;
            query =  " select tblHeldStock.ID," +
                     "\t tblHeldStock.HeldDate," +
                     "\t tblHeldStock.WarehouseID," +
                     "\t tblWarehouse.Name," +
                     "\t tblHeldStock.ProductID," +
                     "\t tblHeldStock.StockItemID," +
                     "\t tblProduct.ProductCode," +
                     "\t tblProduct.Description," +
                     "\t tblStockItem.RotationNumber," +
                     "\t tblHeldStock.CasesHeld," +
                     "\t tblHeldStock.BottlesHeld," +
                     "\t tblUser.UserName," +
                     "\t tblHeldStock.ReasonHeld from" +
                     "   (((tblHeldStock left join tblProduct on" +
                     "\t tblProduct.ID = tblHeldStock.ProductID)" +
                     " left join tblStockItem on" +
                     "\t tblStockItem.ID = tblHeldStock.StockItemID)" +
                     " left join tblWarehouse on" +
                     "     tblWarehouse.ID = tblHeldStock.WarehouseID)" +
                     " left join tblUser on" +
                     "     tblUser.UserID = tblHeldStock.HeldByUserID";
            countQuery = " select count(*) from" +
                         "   (((tblHeldStock left join tblProduct on" +
                         "     tblProduct.ID = tblHeldStock.ProductID)" +
                         " left join tblStockItem on" +
                         "     tblStockItem.ID = tblHeldStock.StockItemID)" +
                         " left join tblWarehouse on" +
                         "     tblWarehouse.ID = tblHeldStock.WarehouseID)" +
                         " left join tblUser on" +
                         "     tblUser.UserID = tblHeldStock.HeldByUserID";
            // sortColumn matches exactly one of these checks, so the query gets a single order by
            // clause.
            if (sortColumn == heldDateColumn) query = query + " order by tblHeldStock.HeldDate "+sortDirection;
            if (sortColumn == warehouseColumn) query = query + " order by tblWarehouse.Name "+sortDirection;
            if (sortColumn == productCodeColumn) query = query + " order by tblProduct.ProductCode "+sortDirection;
            if (sortColumn == productDescriptionColumn) query = query + " order by tblProduct.Description "+sortDirection;
            if (sortColumn == rotationNumberColumn) query = query + " order by tblStockItem.RotationNumber "+sortDirection;
            if (sortColumn == casesHeldColumn) query = query + " order by tblHeldStock.CasesHeld "+sortDirection;
            if (sortColumn == bottlesHeldColumn) query = query + " order by tblHeldStock.BottlesHeld "+sortDirection;
            if (sortColumn == heldByUserColumn) query = query + " order by tblUser.UserName "+sortDirection;
            if (sortColumn == reasonHeldColumn) query = query + " order by tblHeldStock.ReasonHeld "+sortDirection;
                        
            try {
                // If counting fails, an error is shown and numRecords keeps its previous value,
                // but the page still loads.
                getNumRecords();
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
            // Resets the paging state so that nextRecordSet starts from the first row of the
            // result.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
        }

        /**
         * If the count query returns no row, numRecords is left unchanged.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) numRecords = resultSet.getInt(1);
                resultSet.close();
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
        }
                
        /**
         * Does nothing once the end has been reached. Otherwise it replaces the page data, which
         * also discards the modified-row list and any unsaved edits.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords) return;
            
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }

            // Example: after the first page of 500, lastRecordSetRow is 500. The loop skips 500
            // rows, leaving firstRecordSetRow at 501, and loadRecordSet then takes up to rows
            // 501-1000.
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            
            try {
                loadRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Does nothing on the first page. Otherwise it re-runs the query and skips to the start of
         * the page before the current one.
         */
        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1) return;
            
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
        
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Example: showing rows 1001-1200 (200 on the page), the loop skips
                // 1200-(200+500)=500 rows, and the new page covers rows 501-1000. Showing
                // 501-1000, it skips 0 rows and loads 1-500.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

            try {
                loadRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the current cursor position into rows and keys.
         * Each row read adds one to lastRecordSetRow.
         */
        private void loadRecordSet() throws Exception {
            LightDateField heldDate = new LightDateField();
            heldDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            LightNumberField casesHeld = new LightNumberField();
            LightNumberField bottlesHeld = new LightNumberField();
            numCurrentSetRows = 0;
            String heldByUser;
            for(int row=0; row<numRecordSetRows; row++) {
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }

                long ID = resultSet.getLong(1);
                // A null database date leaves the field's text empty, and the cell then holds
                // null. Otherwise the cell holds getDate().getTime(), which save() reads back as a
                // Date.
                heldDate.setDate(resultSet.getDate(2));
                long warehouseID = resultSet.getLong(3);
                String warehouseName = resultSet.getString(4);
                long productID = resultSet.getLong(5);
                long stockItemID = resultSet.getLong(6);
                String productCode = resultSet.getString(7);
                String productDescription = resultSet.getString(8);
                String rotationNumber = resultSet.getString(9);
                // The amounts are stored as LightNumberField display text, and setValueAt uses the
                // same form for edited cells.
                casesHeld.setNumber(resultSet.getInt(10));
                bottlesHeld.setNumber(resultSet.getInt(11));
                heldByUser = resultSet.getString(12);
                String reasonHeld = resultSet.getString(13);
                
                if (warehouseName != null) warehouseName = warehouseName.trim();
                if (productCode != null) productCode = productCode.trim();
                if (productDescription != null) productDescription = productDescription.trim();
                if (rotationNumber != null) rotationNumber = rotationNumber.trim();
                if (heldByUser != null) heldByUser = heldByUser.trim();
                if (reasonHeld != null) reasonHeld = reasonHeld.trim();

                Vector<Object> newRow = new Vector<Object>();
                if (heldDate.getText().equals("")) newRow.addElement(null);
                else newRow.addElement(heldDate.getDate().getTime());

                newRow.addElement(warehouseName);
                newRow.addElement(productCode);
                newRow.addElement(productDescription);
                newRow.addElement(rotationNumber);
                newRow.addElement(casesHeld.getText());
                newRow.addElement(bottlesHeld.getText());
                newRow.addElement(heldByUser);
                newRow.addElement(reasonHeld);
                rows.addElement(newRow);

                // The key row keeps the IDs the display values cannot carry. save() and deleteRow
                // read them back by position.
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                newKey.addElement(new Long(productID));
                newKey.addElement(new Long(stockItemID));
                newKey.addElement(new Long(warehouseID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // After a full page, one more row is read to test whether any rows remain. That row is
            // not lost, because the next page runs the query again and skips past it.
            if (!endOfRecords && !resultSet.next()) endOfRecords = true;
            try {
                // A null event makes JTable treat this as a structure change: it rebuilds its
                // columns and clears the selection.
                fireTableChanged(null);
            } catch (Exception e) {}
                
                // Example label: "Records 501 to 1000 [of 1234]", where the last figure is the
                // total from the count query.
                navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
        }

        /**
         * Drops every row and key along with the modified list, then fires a full table change.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {}
        }

        /**
         * Indexes at or after the insert point move up by one. Example: with modified rows {1,3},
         * inserting at 2 gives {1,4}, and then 2 is added, giving {1,4,2}.
         */
        public void addRow(int rowID) {
            for (int i=0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowID) {
                    modifiedRows.setElementAt(new Integer(row+1),i);
                }
            }

            Vector<Object> newRow = new Vector<Object>();
            // Nine nulls, one for each display column.
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow,rowID);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            keys.insertElementAt(newKey,rowID);

            // The new row is always marked modified, so save() will insert it once it passes
            // validation.
            if (modifiedRows.indexOf(new Integer(rowID)) < 0) modifiedRows.addElement(new Integer(rowID));
            try {
                fireTableChanged(null);
            } catch (Exception e) {}
        }

        /**
         * Only a row found in tblHeldStock is deleted from the database and has its stock
         * released. The model row is removed either way.
         */
        public void deleteRow(int rowID) throws Exception {
            try {
                if (checkDBRow(rowID)) {
                    long ID = ((Long)getKeyValueAt(rowID,0)).longValue();
                    long productID = ((Long)getKeyValueAt(rowID,1)).longValue();
                    long stockItemID = ((Long)getKeyValueAt(rowID,2)).longValue();
                    LightNumberField casesHeld = new LightNumberField();
                    LightNumberField bottlesHeld = new LightNumberField();
                    // The stored amounts are released, not any unsaved edits in the cells.
                    PreparedStatement heldStatement = Params.db.prepareStatement(" select CasesHeld," +
                            "\t BottlesHeld from" +
                            "\t tblHeldStock where" +
                            "\t ID = ?");
                    heldStatement.setLong(1,ID);
                    ResultSet heldResultSet = heldStatement.executeQuery();
                    if (heldResultSet.next()) {
                        casesHeld.setNumber(heldResultSet.getInt(1));
                        bottlesHeld.setNumber(heldResultSet.getInt(2));
                    }
                    heldResultSet.close();
                    heldStatement.close();

                    String delete = " delete from" +
                                    " tblHeldStock" +
                                    " where" +
                                    "  ID = "+ID;
                    Params.db_statement.executeUpdate(delete);
                    // The paging counters drop by one, so the record label and previous-page
                    // arithmetic stay consistent with the database.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                    // Negative amounts make updateStock move the stored quantities back from held
                    // to available.
                    updateStock(stockItemID,productID,casesHeld.getNumber()*-1,bottlesHeld.getNumber()*-1);
                }
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
            catch (Exception e) {
                throw e;
            }

            // Passing an Integer calls Vector.remove(Object), so the value is removed rather than
            // the element at that position.
            if (modifiedRows.indexOf(new Integer(rowID)) >= 0) modifiedRows.remove(new Integer(rowID));

            // Example: with modified rows {2,5}, deleting row 2 leaves {4}.
            for (int i=0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowID) modifiedRows.setElementAt(new Integer(row-1),i);
            }
            rows.removeElementAt(rowID);
            keys.removeElementAt(rowID);
            // A rows-deleted event does not rebuild the columns, so the renderers and editors stay
            // as they are.
            fireTableRowsDeleted(rowID,rowID);
        }

        /**
         * Validates and writes each modified row in list order, as an update if the row exists in
         * the database and as an insert otherwise. The first row that fails validation stops the
         * save with a message.
         */
        public void save() throws Exception {
            LightDateField heldDate = new LightDateField();
            heldDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            LightNumberField casesHeld = new LightNumberField();
            LightNumberField bottlesHeld = new LightNumberField();
            LightNumberField origCasesHeld = new LightNumberField();
            LightNumberField origBottlesHeld = new LightNumberField();
            String saveStatement = "";
            for (int row=0; row < modifiedRows.size(); row++) {
                int rowID = modifiedRows.elementAt(row).intValue();

                // The row needs a date, a warehouse name, a product code, a non-zero amount and a
                // user name that exists in the user list.
                if ((Date)getValueAt(rowID,heldDateColumn) == null)  throw new Exception("Please enter a date");
                if ((String)getValueAt(rowID,warehouseColumn) == null || ((String)getValueAt(rowID,warehouseColumn)).equals("")) throw new Exception("Please select a warehouse");
                
                if ((String)getValueAt(rowID,productCodeColumn) == null || ((String)getValueAt(rowID,productCodeColumn)).equals("")) throw new Exception("Please select a product");
                // Cases and bottles may each be empty or zero, but not both at once.
                if (((String)getValueAt(rowID,casesHeldColumn) == null || ((String)getValueAt(rowID,casesHeldColumn)).equals("") || ((String)getValueAt(rowID,casesHeldColumn)).equals("0")) &&
                     ((String)getValueAt(rowID,bottlesHeldColumn) == null || ((String)getValueAt(rowID,bottlesHeldColumn)).equals("") || ((String)getValueAt(rowID,bottlesHeldColumn)).equals("0"))) throw new Exception("Please enter a number of cases and/or bottles held");

                if ((String)getValueAt(rowID,heldByUserColumn) == null || ((String)getValueAt(rowID,heldByUserColumn)).equals("") || getUserID((String)getValueAt(rowID,heldByUserColumn)) == null) throw new Exception("Please select a user");
                
                casesHeld.setNumber(0);
                bottlesHeld.setNumber(0);
                heldDate.setDate((Date)getValueAt(rowID,heldDateColumn));
                long productID = ((Long)getKeyValueAt(rowID,1)).longValue();
                long stockItemID = ((Long)getKeyValueAt(rowID,2)).longValue();
                long warehouseID = ((Long)getKeyValueAt(rowID,3)).longValue();
                // An amount that cannot be parsed stays at the 0 set just above.
                try {
                    casesHeld.setNumber((String)getValueAt(rowID,casesHeldColumn));
                } catch (Exception e) {}
                try {
                    bottlesHeld.setNumber((String)getValueAt(rowID,bottlesHeldColumn));
                } catch (Exception e) {}
                String heldByUserName = (String)getValueAt(rowID,heldByUserColumn);
                String reasonHeld = (String)getValueAt(rowID,reasonHeldColumn);

                String heldByUserID = null;
                // String values are escaped and quoted. A null reason is concatenated as the word
                // null, which SQL reads as NULL.
                if (heldByUserName != null) heldByUserID = "'"+StringManager.SQLStringFormat(getUserID(heldByUserName))+"'";
                if (reasonHeld != null) reasonHeld = "'"+StringManager.SQLStringFormat(reasonHeld)+"'";
                long ID=0;
                try {
                    // For an existing row, the stored amounts are read before the update so that
                    // only the difference is applied to stock.
                    if (checkDBRow(rowID)) {
                        ID = ((Long)getKeyValueAt(rowID,0)).longValue();
                        String query = " select CasesHeld," +
                                "\t BottlesHeld from" +
                                "\t tblHeldStock where" +
                                "\t ID = "+ID;

                        try {
                            ResultSet resultSet = Params.db_statement.executeQuery(query);
                            if (resultSet.next()) {
                                origCasesHeld.setNumber(resultSet.getInt(1));
                                origBottlesHeld.setNumber(resultSet.getInt(2));
                            }
                            resultSet.close();
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
                        }

                        saveStatement = " update tblHeldStock set" +
                                "    HeldDate = "+heldDate.getDBDate()+"," +
                                "        WarehouseID = "+warehouseID+"," +
                                "\t ProductID = "+productID+"," +
                                "\t StockItemID = "+stockItemID+"," +
                                "\t CasesHeld = "+casesHeld.getNumber()+"," +
                                "\t BottlesHeld = "+bottlesHeld.getNumber()+"," +
                                "\t HeldByUserID = "+heldByUserID+"," +
                                "\t ReasonHeld = "+reasonHeld+" where" +
                                "\t ID = "+ID;
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                            // Example: stored 2 cases 0 bottles, new 3 cases 4 bottles, so stock
                            // moves by +1 case and +4 bottles. Saving an unchanged row moves
                            // nothing.
                            updateStock(stockItemID,productID,casesHeld.getNumber()-origCasesHeld.getNumber(),bottlesHeld.getNumber()-origBottlesHeld.getNumber());
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    else {
                        try {
                            // The new ID goes into key 0 before the insert, so checkDBRow treats
                            // the row as saved from then on.
                            ID = IDGenerator.getID("tblHeldStock","ID");
                            setKeyValueAt(new Long(ID),rowID,0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement = " insert into tblHeldStock" +
                                "   (ID," +
                                "    HeldDate," +
                                "    WarehouseID," +
                                "    ProductID," +
                                "    StockItemID," +
                                "    CasesHeld," +
                                "    BottlesHeld," +
                                "    HeldByUserID," +
                                "    ReasonHeld) values (" +
                                ID+","+
                                heldDate.getDBDate()+","+
                                warehouseID+","+
                                productID+","+
                                stockItemID+","+
                                casesHeld.getNumber()+","+
                                bottlesHeld.getNumber()+","+
                                heldByUserID+","+
                                reasonHeld+")";
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                            // A new hold takes its full amounts from stock.
                            updateStock(stockItemID,productID,casesHeld.getNumber(),bottlesHeld.getNumber());
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
                        } catch (Exception e) {
                            throw e;
                        }
                    }

                } catch (Exception e) {
                    throw e;
                }
            }
            // The list is cleared only after every row succeeds. After a failure, rows already
            // written stay listed and are saved again later as updates with zero difference.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Applies a held-quantity delta. The amounts are added to the held columns and subtracted
         * from the available columns, on both the stock item and its parent stock row. Negative
         * arguments release stock.
         */
        private void updateStock(long stockItemID, long productID, int casesHeld, int bottlesHeld) throws Exception {
            try {
                String saveStatement;
                int totalBottlesHeld = 0;
                String query =  " select BottlesPerCase from " +
                                "  tblProduct where" +
                                "  ID = "+productID;
                // The bottles-per-case lookup runs on db_statement3. If no product row is found,
                // bottlesPerCase stays 0.
                ResultSet resultSet3 = Params.db_statement3.executeQuery(query);
                int bottlesPerCase = 0;

                if (resultSet3.next()) {
                    bottlesPerCase = resultSet3.getInt(1);
                }
                resultSet3.close();
                // Fold whole cases out of the loose bottle count
                if (bottlesPerCase > 0 && Math.abs(bottlesHeld) >= bottlesPerCase) {
                    int cases = (int)Math.floor(bottlesHeld/bottlesPerCase);
                    casesHeld = casesHeld + cases;
                    bottlesHeld = bottlesHeld - (cases*bottlesPerCase);
                }

                // Example: 3 cases and 4 bottles at 12 per case gives 40 bottles in total.
                totalBottlesHeld = casesHeld * bottlesPerCase + bottlesHeld;

                saveStatement = " update tblStockItem set" +
                                "    WholeCasesHeld = WholeCasesHeld + "+casesHeld+"," +
                                "\t LooseBottlesHeld = LooseBottlesHeld + "+bottlesHeld+"," +
                                "\t TotalBottlesHeld = TotalBottlesHeld + "+totalBottlesHeld+"," +
                                "        WholeCases = WholeCases - "+casesHeld+"," +
                                "\t LooseBottles = LooseBottles - "+bottlesHeld+"," +
                                "\t TotalBottles = TotalBottles - "+totalBottlesHeld+"" +
                                " where" +
                                "  ID = "+stockItemID;
                Params.db_statement.executeUpdate(saveStatement);

                // The parent stock row is found through the stock item's StockID and receives the
                // same deltas.
                saveStatement = " update tblStock set" +
                                "    WholeCasesHeld = WholeCasesHeld + "+casesHeld+"," +
                                "\t LooseBottlesHeld = LooseBottlesHeld + "+bottlesHeld+"," +
                                "\t TotalBottlesHeld = TotalBottlesHeld + "+totalBottlesHeld+"," +
                                "        WholeCases = WholeCases - "+casesHeld+"," +
                                "\t LooseBottles = LooseBottles - "+bottlesHeld+"," +
                                "\t TotalBottles = TotalBottles - "+totalBottlesHeld+"" +
                                " where" +
                                "  ID = (" +
                                "   select StockID" +
                                "   from" +
                                "   tblStockItem" +
                                "   where" +
                                "  ID = "+stockItemID+")";
                Params.db_statement.executeUpdate(saveStatement);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * A row whose key 0 is null counts as unsaved, and no query runs. Otherwise the result
         * depends only on whether tblHeldStock has that ID.
         */
        private boolean checkDBRow(int rowID) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowID, 0) != null) {
                long ID = ((Long)getKeyValueAt(rowID, 0)).longValue();
                try {
                    String query =  " select 0 " +
                                    "from " +
                                    "  tblHeldStock where" +
                                    "  ID = "+ID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) DBrecord = true;
                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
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
         * Returns the total number of records from the count query, not the page size.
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

        /**
         * The held date column reports Date, and every other column reports String.
         */
        public Class getColumnClass(int column) {
            if (column == heldDateColumn) return java.util.Date.class;
            if (column == warehouseColumn) return String.class;
            if (column == productCodeColumn) return String.class;
            if (column == productDescriptionColumn) return String.class;
            if (column == rotationNumberColumn) return String.class;
            if (column == casesHeldColumn) return String.class;
            if (column == bottlesHeldColumn) return String.class;
            if (column == heldByUserColumn) return String.class;
            if (column == reasonHeldColumn) return String.class;
            return Object.class;
        }

        /**
         * Product code and rotation can never be edited. The warehouse and description cells are
         * editable text, but save() uses the keys, not these values.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == productCodeColumn || column == rotationNumberColumn) return false;
            return true;
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * The row is added to the modified list before the value is checked, so it stays flagged
         * even when the amount is rejected.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            // Amounts are reformatted to the text LightNumberField produces. The stock check runs
            // only when that text differs from the cell's current value.
            if (column == casesHeldColumn || column == bottlesHeldColumn) {
                LightNumberField num = new LightNumberField();
                try {
                    num.setNumber((String)value);
                    value = num.getText();
                    if (!value.equals((String)getValueAt(row,column))) checkStockLevel(row,column,num.getNumber());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    // When parsing or the stock check fails, an error is shown and the cell keeps
                    // its old value.
                    return;
                }
            }
            
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value,column);
            fireTableCellUpdated(row,column);
        }

        /**
         * Keys change without being marked as modified and without firing a table event.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value,column);
        }

        public boolean modified() {
            if (modifiedRows.isEmpty()) return false;
            else return true;
        }

        /**
         * Checks the new hold against the stock item's TotalBottles. Example: at 6 bottles per
         * case, 2 cases and 3 bottles make 15. If the saved row held 1 case (6 bottles), the extra
         * need is 9, and this fails if TotalBottles is below 9.
         */
        private void checkStockLevel(int row, int column, int value) throws Exception {
            LightNumberField casesHeld = new LightNumberField();
            LightNumberField bottlesHeld = new LightNumberField();
            // The value being edited comes from the argument, and the other amount comes from the
            // row. If the row's text cannot be parsed, that amount counts as 0.
            if (column == casesHeldColumn) casesHeld.setNumber(value);
            else {
                try {
                    casesHeld.setNumber((String)getValueAt(row,casesHeldColumn));
                } catch (Exception e) {}
            }
            if (column == bottlesHeldColumn) bottlesHeld.setNumber(value);
            else {
                try {
                    bottlesHeld.setNumber((String)getValueAt(row,bottlesHeldColumn));
                } catch (Exception e) {}
            }
            long productID = ((Long)getKeyValueAt(row,1)).longValue();
            long stockItemID = ((Long)getKeyValueAt(row,2)).longValue();
            int bottlesPerCase = 0;
            int totalBottlesHeld = 0;
            int totalBottlesAvailable = 0;

            try {
                String query =  " select BottlesPerCase from " +
                                "  tblProduct where" +
                                "  ID = "+productID;
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    bottlesPerCase = resultSet.getInt(1);
                }

                resultSet.close();
                totalBottlesHeld = casesHeld.getNumber() * bottlesPerCase + bottlesHeld.getNumber();

                // For a saved row, the amounts already held are taken off the requirement, because
                // updateStock has already removed them from TotalBottles.
                if (checkDBRow(row)) {
                    long ID = ((Long)getKeyValueAt(row,0)).longValue();
                    query = " select CasesHeld," +
                            "        BottlesHeld from" +
                            "   tblHeldStock where" +
                            "  ID = "+ID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        int origCasesHeld = resultSet.getInt(1);
                        int origBottlesHeld = resultSet.getInt(2);
                        int origTotalBottlesHeld = origCasesHeld * bottlesPerCase + origBottlesHeld;
                        totalBottlesHeld = totalBottlesHeld - origTotalBottlesHeld;
                    }
                    resultSet.close();
                }

                query =  " select TotalBottles from " +
                                "  tblStockItem where" +
                                "  ID = "+stockItemID;
                resultSet = Params.db_statement.executeQuery(query);
                
                if (resultSet.next()) {
                    totalBottlesAvailable = resultSet.getInt(1);
                }
                resultSet.close();
                // Only the extra bottles are compared, so lowering a saved hold always passes.
                if (totalBottlesHeld > totalBottlesAvailable) throw new Exception("There is not enough stock available on the stock item");

            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
        }
    }

    /**
     * Top-aligns the date column's text and formats dates with the locale's default date format,
     * which is created on first use. A null value shows as empty text.
     */
    class DateRenderer extends DefaultTableCellRenderer {
        DateFormat formatter; 
        public DateRenderer() { 
            setVerticalAlignment(TOP);
        }
 
        public void setValue(Object value) { 
            if (formatter == null) formatter = DateFormat.getDateInstance();
            setText((value == null) ? "" : formatter.format(value));
        } 
    }

    /**
     * Lets a JComboBox use the TextFieldList's auto-complete text field as its editor. Items pass
     * through as plain text.
     */
    class AutoCompleteComboBoxEditor implements ComboBoxEditor {
        private TextFieldList list;
        private JComboBox cb;

        AutoCompleteComboBoxEditor(TextFieldList textFieldList, JComboBox comboBox) {
            list = textFieldList;
            cb = comboBox;
            // The listener is empty, so item changes in the list trigger no action here.
            list.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {}
            });
        }

        public Component getEditorComponent() {return list.getAutoCompleteField();}
        public void addActionListener(ActionListener l) {list.getAutoCompleteField().addActionListener(l);}
        public void addKeyListener(KeyListener l) {list.getAutoCompleteField().addKeyListener(l);}
        /**
         * Removing a listener and selecting all text both do nothing.
         */
        public void removeActionListener(ActionListener l) {}

        public void selectAll() {}

        /**
         * The cast requires the combo's items to be Strings, which holds for the user names.
         */
        public void setItem(Object i) {list.getAutoCompleteField().setText((String)i);}
        public Object getItem() {return list.getAutoCompleteField().getText();}

        public Font getFont() {return list.getAutoCompleteField().getFont();}
        public void setFont(Font f) {list.getAutoCompleteField().setFont(f);}
    }
}
