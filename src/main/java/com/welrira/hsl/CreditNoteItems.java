/*
 * Shows and edits the line items of one credit note in a paged JTable, and writes them back to the
 * database through Params.db_statement, together with any stock re-landing they cause. The outer
 * panel builds the table, the header-click sorting and the back and forward paging buttons, and
 * installs renderers, editors and Tab-key hops for each column. The inner CreditNoteItemModel
 * holds the rows, runs the SQL and keeps a list of modified row indices that save walks through.
 * init fills the reason and warehouse lists that feed the dropdowns and the name-to-ID lookups,
 * and find or save sets which credit note the SQL targets. Customer, currency, raised date,
 * warehouse and running totals are exchanged with the owning object by reflection on parent, and
 * any change of quantity or credit amount recalculates the row and pushes the credit note's
 * overall price and duty back to it.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that places the item table in a scroll pane above a navigation strip. All data work is
 * delegated to the inner CreditNoteItemModel, while this outer class supplies the lookups the
 * model needs (reasons, warehouses, parent values) and re-applies column setup after each full
 * model refresh.
 */
class CreditNoteItems extends JPanel

{
    /**
     * Owning object, reached only through reflection: it must expose public no-argument
     * getCustomerID, getCurrencyID, getCurrencyCode, getCurrencySymbol, getRaisedDate and
     * getWarehouseID, plus setTotalPrice and setTotalDuty taking a Double.
     */
    private Object parent;
    /**
     * Owner for the error dialogs raised by the table, the paging buttons and the model; init
     * reports its errors against Params.frame instead.
     */
    private JFrame parentFrame;
    /**
     * Credit note whose items are shown; it is concatenated into every item query and statement,
     * so find or save must set it before the model touches the database. clear resets it to 0.
     */
    private long creditNoteID;

    /**
     * Created before the table field so the JTable is built on this model; every column count,
     * heading and cell the table shows comes from it.
     */
    private CreditNoteItemModel creditNoteItemModel = new CreditNoteItemModel();
    private JTable creditNoteItemTable = new JTable(creditNoteItemModel);
    /**
     * The scroll pane's viewport is what scrollRowToVisible moves to bring a row to the top.
     */
    private JScrollPane creditNoteItemTableScrollPane = new JScrollPane(creditNoteItemTable);

    /**
     * Both paging buttons start disabled; find and the paging handlers enable them from the
     * model's first row number and end-of-records flag, and clear or an empty find hides them.
     */
    private JButton navigateBack;
    private JButton navigateForward;
    /**
     * Its text is written by the model at the end of each page load, in the form 'Records first to
     * last [of total]'.
     */
    private JLabel navigateLabel = new JLabel();

    /**
     * Model column index that executeQuery turns into an order by clause; it starts at product
     * code, and only the header click handler changes it.
     */
    private int sortColumn = 0;
    /**
     * Holds only 'asc' or 'desc', appended as is to the order by clause; a click on a different
     * column always restarts at 'asc'.
     */
    private String sortDirection = "asc";
    /**
     * Key event being handled by whichever Tab listener fired; each listener stores it, reads
     * Shift from it, and sets it back to null once it has picked the next cell.
     */
    private KeyEvent lastKeyEvent;

    //Used to store credit reasons
    private Vector<Integer> creditReasonIDs = new Vector<>();
    /**
     * Kept index-aligned with creditReasonIDs and creditReasonCategoryIDs; getCreditReasonID and
     * getCreditReasonCategoryID find a name here and read the same index from the other two.
     * setColumnCells builds the reason dropdown and its auto-complete list from this vector.
     */
    private Vector<String> creditReasonNames = new Vector<>();
    /**
     * The category read from here decides which columns isCellEditable opens, which checks save
     * applies and how calculateTotals prices a row; categories 1, 2 and 3 each have their own
     * branch, and any other value, including the 0 of the blank entry, matches none of them.
     */
    private Vector<Integer> creditReasonCategoryIDs = new Vector<>();

    //Used to store warehouses
    private Vector<Integer> warehouseIDs = new Vector<>();
    /**
     * Index-aligned with warehouseIDs; getWarehouseID maps a name typed or picked in the Warehouse
     * column back to its ID by position.
     */
    private Vector<String> warehouseNames = new Vector<>();

    //Column numbers
    private static final int productCodeColumn = 0;
    /**
     * Each constant must equal the column's position in columnNames, in the row vectors built by
     * loadRecordSet and addRow, and in the getColumnClass chain; save, isCellEditable and the Tab
     * listeners all address cells through them.
     */
    private static final int productDescriptionColumn = 1;
    private static final int rotationNumberColumn = 2;
    private static final int casePriceColumn = 3;
    private static final int caseDutyColumn = 4;
    private static final int creditReasonColumn = 5;
    private static final int casesCreditedColumn = 6;
    private static final int bottlesCreditedColumn = 7;
    private static final int creditCaseAmountColumn = 8;
    private static final int totalPriceColumn = 9;
    private static final int totalDutyColumn = 10;
    private static final int warehouseColumn = 11;
    private static final int lcbClaimReferenceColumn = 12;
    private static final int reLandRotationNumberColumn = 13;
    private static final int landedAtWarehouseDateColumn = 14;
    /**
     * The only Boolean column: addRow seeds it with false and loadRecordSet with a Boolean, since
     * save unboxes it without a null check.
     */
    private static final int dutyPaidColumn = 15;
    /**
     * Last index: the model has 17 columns, numbered 0 to 16.
     */
    private static final int reLandDutyAmountColumn = 16;

    //Re-land stock item date picker
    private JDatePicker landedAtWarehouseDatePicker;

    /**
     * Single format shared by every amount editor and every amount field the model creates, with
     * two decimals and thousands grouping in its pattern. Its currency symbol is overwritten from
     * the parent in init, setColumnCells, loadRecordSet, save and the re-land methods, and from
     * each entry in add, so whichever of those ran last decides the symbol used in formatting.
     */
    private AmountFieldFormat amountFormat = new AmountFieldFormat(
        "###,##0.00", '.', ',', '-', true, "", false, false);

    /**
     * Builds the table and the navigation strip only; nothing is read from the database until init
     * and find are called.
     */
    CreditNoteItems(Object obj, JFrame frame)

    {
        parent = obj;
        parentFrame = frame;

        // parent is assigned above before this call because resultsTable runs setColumnCells,
        // which asks the parent for its currency symbol by reflection.
        resultsTable();
        // The returned panel holds the label and both paging buttons, which the handlers, find and
        // clear show, hide and enable later.
        JPanel navigationPanel = setupNavigationPanel();

        // Vertical gap of 5 pixels between the table and the navigation strip.
        setLayout(new BorderLayout(0, 5));

        add(creditNoteItemTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
    }

    /**
     * Sets the table's size, row look and font once, applies column widths and cell setup, and
     * hooks header clicks to sorting in the database. The table rebuilds its columns on every full
     * model refresh, so the width and cell setup also run again after each load.
     */
    private void resultsTable()

    {
        // A preferred viewport of 1200 by 250 pixels sets the panel's initial size; the scroll
        // pane handles anything larger.
        creditNoteItemTable.setPreferredScrollableViewportSize(new Dimension(1200, 250));

        setColumnSizes();
        setColumnCells();

        creditNoteItemTable.setShowHorizontalLines(false);
        // Twice the default row height gives the multi-line description renderer room for a second
        // line of text.
        creditNoteItemTable.setRowHeight(creditNoteItemTable.getRowHeight() * 2);
        // 11-point table font, the same size used for the editors built in setColumnCells.
        creditNoteItemTable.setFont(creditNoteItemTable.getFont().deriveFont(11.0f));

        //Sort the rows in the table
        JTableHeader th = creditNoteItemTable.getTableHeader();
        // Sorting is done by the database: a click changes sortColumn and sortDirection and reruns
        // the query, which also returns to the first page. Example: with Case Price (column 3)
        // sorted ascending, clicking it again gives descending; clicking Reason then gives Reason
        // ascending.
        th.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)

            {
                TableColumnModel columnModel = creditNoteItemTable.getColumnModel();
                // getColumnIndexAtX gives -1 to the right of the last column, and
                // convertColumnIndexToModel passes a negative index straight through, so the check
                // below ignores such clicks.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Converting from view to model index keeps the sort on the right data if columns
                // have been dragged into a different order.
                int column = creditNoteItemTable.convertColumnIndexToModel(viewColumn);

                // Only the first click of a sequence sorts, so a double click toggles the
                // direction once rather than twice.
                if (e.getClickCount() == 1 && column != -1)
                {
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

                    // Recorded after the direction is chosen, because the comparison above needs
                    // the previously sorted column.
                    sortColumn = column;
                    // The no-argument find keeps the current creditNoteID and reloads from the
                    // first set.
                    find();
                }
            }
        });
    }

    /**
     * Builds the paging strip: label on the left half, back and forward buttons on the right half,
     * with handlers that step the model by one set of up to 500 rows at a time.
     */
    private JPanel setupNavigationPanel()

    {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        // Fixed 22-pixel square buttons sized to the icons.
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        // Plain rather than bold text for the record count.
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // Loads the previous set, then restores what the model's full refresh removes (widths,
        // renderers, editors and the row selection) and works out the button states from the new
        // position.
        navigateBack.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)

            {
                try
                {
                    // The wait cursor shows on the button only while the model re-runs the query
                    // and skips rows.
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    creditNoteItemModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // loadRecordSet ends with fireTableChanged(null); JTable treats a null event
                    // as a structure change, recreates its columns and clears the selection, so
                    // widths, cell renderers and editors, and the selection are all applied again
                    // here.
                    setColumnSizes();
                    setColumnCells();
                    // Selecting row 0 expects the loaded set to hold rows; if it holds none, the
                    // exception thrown lands in the dialog below.
                    creditNoteItemTable.addRowSelectionInterval(0, 0);
                    creditNoteItemTable.requestFocus();

                    // A first row number of 1 means the first set is showing, so there is nothing
                    // earlier to load.
                    if (creditNoteItemModel.getFirstRecordSetRow() == 1)
                    {
                        navigateBack.setEnabled(false);
                    }
                    else
                    {
                        navigateBack.setEnabled(true);
                    }

                    // The end flag is set when a load ran out of rows before the 500-row limit, so
                    // there is no later set to ask for.
                    if (creditNoteItemModel.getEndOfRecords())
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
                    // Query or paging errors are shown against parentFrame; the table keeps
                    // whatever the model holds after the failure.
                    JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",
                        JOptionPane.ERROR_MESSAGE);
                }
   	        }
        });

        // Mirrors the back handler for the next set; nextRecordSet returns at once when the end
        // flag is already set.
        navigateForward.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)

   	        {
                try
                {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Re-runs the query and skips past every row already shown before loading the
                    // next 500.
                    creditNoteItemModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    creditNoteItemTable.addRowSelectionInterval(0, 0);
                    creditNoteItemTable.requestFocus();

                    if (creditNoteItemModel.getFirstRecordSetRow() == 1)
                    {
                        navigateBack.setEnabled(false);
                    }
                    else
                    {
                        navigateBack.setEnabled(true);
                    }

                    if (creditNoteItemModel.getEndOfRecords())
                    {
                        navigateForward.setEnabled(false);
                    }
                    else
                    {
                        navigateForward.setEnabled(true);
                    }
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",
                        JOptionPane.ERROR_MESSAGE);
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
        // A two-column GridLayout splits the strip into equal halves, label on the left and
        // buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Sets preferred pixel widths for all 17 columns through their model constants, and the header
     * height; it has to follow every full model refresh, since the recreated columns come back
     * with default widths.
     */
    private void setColumnSizes()

    {
        TableColumn column = null;

        column = creditNoteItemTable.getColumnModel().getColumn(productCodeColumn);
        column.setPreferredWidth(60);

        column = creditNoteItemTable.getColumnModel().getColumn(productDescriptionColumn);
        column.setPreferredWidth(150);

        column = creditNoteItemTable.getColumnModel().getColumn(rotationNumberColumn);
        column.setPreferredWidth(80);

        column = creditNoteItemTable.getColumnModel().getColumn(casePriceColumn);
        column.setPreferredWidth(50);

        column = creditNoteItemTable.getColumnModel().getColumn(caseDutyColumn);
        column.setPreferredWidth(50);

        column = creditNoteItemTable.getColumnModel().getColumn(creditReasonColumn);
        column.setPreferredWidth(100);

        column = creditNoteItemTable.getColumnModel().getColumn(casesCreditedColumn);
        column.setPreferredWidth(50);

        column = creditNoteItemTable.getColumnModel().getColumn(bottlesCreditedColumn);
        column.setPreferredWidth(50);

        column = creditNoteItemTable.getColumnModel().getColumn(creditCaseAmountColumn);
        column.setPreferredWidth(50);

        column = creditNoteItemTable.getColumnModel().getColumn(totalPriceColumn);
        column.setPreferredWidth(60);

        column = creditNoteItemTable.getColumnModel().getColumn(totalDutyColumn);
        column.setPreferredWidth(60);

        column = creditNoteItemTable.getColumnModel().getColumn(warehouseColumn);
        column.setPreferredWidth(100);

        column = creditNoteItemTable.getColumnModel().getColumn(lcbClaimReferenceColumn);
        column.setPreferredWidth(80);

        column = creditNoteItemTable.getColumnModel().getColumn(reLandRotationNumberColumn);
        column.setPreferredWidth(80);

        column = creditNoteItemTable.getColumnModel().getColumn(landedAtWarehouseDateColumn);
        column.setPreferredWidth(80);

        column = creditNoteItemTable.getColumnModel().getColumn(dutyPaidColumn);
        column.setPreferredWidth(40);

        column = creditNoteItemTable.getColumnModel().getColumn(reLandDutyAmountColumn);
        column.setPreferredWidth(60);

        JTableHeader header = creditNoteItemTable.getTableHeader();
        // A header height of 32 pixels leaves room for the two-line HTML headings in columnNames;
        // the width passed is the header's current one.
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    /**
     * Creates new renderers and editors for all 17 columns each time it runs, because the table
     * drops them whenever it rebuilds its columns. Read-only columns get only a renderer with a
     * tooltip and alignment; editable ones also get an 11-point editor and a key listener that
     * turns Tab and Shift+Tab into jumps to chosen columns through editCell.
     */
    private void setColumnCells()

    {
        try
        {
            // Refreshes the shared format's currency symbol from the parent before the amount
            // editors are built; if the parent call fails, the previous symbol stays in place.
            amountFormat.setCurrencySymbol(getCurrencySymbol());
            amountFormat.setShowCurrencySymbol(true);
        }
        catch (Exception ex) {}

        // The header's default renderer draws every column heading, so the tooltip and centring
        // set on it apply to all of them.
        TableCellRenderer headerRenderer = creditNoteItemTable.getTableHeader().getDefaultRenderer();

        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Credit Note Items");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // Product code, description, rotation and the price columns get renderers only;
        // isCellEditable never opens them.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Product code");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        creditNoteItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

        // Description can wrap onto the second line that the doubled row height leaves room for.
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Product description");
        creditNoteItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Rotation number");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        creditNoteItemTable.getColumnModel().getColumn(rotationNumberColumn).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Case sale price");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        creditNoteItemTable.getColumnModel().getColumn(casePriceColumn).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Case duty");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        creditNoteItemTable.getColumnModel().getColumn(caseDutyColumn).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Reason");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        creditNoteItemTable.getColumnModel().getColumn(creditReasonColumn).setCellRenderer(renderer);
        // The auto-complete list and the dropdown both start from creditReasonNames, so the
        // reasons offered are those loaded by the most recent getCreditReasons call.
        TextFieldList<String> creditReasonList = new TextFieldList(creditReasonNames);
        JComboBox creditReasonComboBox = new JComboBox<>(creditReasonNames);
        // The custom editor makes the combo's editable part the list's auto-complete field, so
        // what the user types becomes the cell value even when it matches no reason; save then
        // maps such text to ID 0.
        AutoCompleteComboBoxEditor creditReasonAutoCompleteEditor = new AutoCompleteComboBoxEditor(
            creditReasonList, creditReasonComboBox);
        creditReasonAutoCompleteEditor.setFont(creditReasonAutoCompleteEditor.getFont().deriveFont(11.0f));
        creditReasonComboBox.setEditor(creditReasonAutoCompleteEditor);
        // Editable so text can be typed into the auto-complete field instead of only picked from
        // the dropdown.
        creditReasonComboBox.setEditable(true);
        creditReasonComboBox.setFont(creditReasonComboBox.getFont().deriveFont(11.0f));
        ComboBoxCellEditor creditReasonCellEditor = new ComboBoxCellEditor(creditReasonComboBox);

        // Tab from Reason moves on to Cases Credited; Shift+Tab targets Total Price, a column
        // isCellEditable never opens.
        creditReasonAutoCompleteEditor.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                // A Tab press reports the tab character as its key char, which equals the value of
                // VK_TAB, so this test matches Tab with or without Shift.
                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    // Consuming the event keeps the table and the focus system from acting on the
                    // same Tab once this listener has chosen the next cell.
                    ke.consume();

                    // lastKeyEvent is the event stored just above, so this reads Shift from the
                    // current press.
                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), totalPriceColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), casesCreditedColumn);
                    }

                    // Cleared so the field does not hold an old event between presses.
                    lastKeyEvent = null;
                }
            }
        });

        creditNoteItemTable.getColumnModel().getColumn(creditReasonColumn).setCellEditor(creditReasonCellEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of cases credited");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        creditNoteItemTable.getColumnModel().getColumn(casesCreditedColumn).setCellRenderer(renderer);
        // Text typed here reaches the model's setValueAt, which re-parses it through
        // LightNumberField and stores that field's text, or rejects it with a dialog.
        NumberField casesOrdered = new NumberField();
        casesOrdered.setFont(casesOrdered.getFont().deriveFont(11.0f));
        CellEditor editor = new CellEditor(casesOrdered);
        // One click starts editing, where a DefaultCellEditor normally needs two.
        editor.setClickCountToStart(1);

        // Tab from Cases Credited goes to Bottles Credited, Shift+Tab back to Reason.
        editor.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), creditReasonColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), bottlesCreditedColumn);
                    }

                    lastKeyEvent = null;
                }
            }
        });

        creditNoteItemTable.getColumnModel().getColumn(casesCreditedColumn).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of bottles credited");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        creditNoteItemTable.getColumnModel().getColumn(bottlesCreditedColumn).setCellRenderer(renderer);
        NumberField bottlesOrdered = new NumberField();
        bottlesOrdered.setFont(bottlesOrdered.getFont().deriveFont(11.0f));
        editor = new CellEditor(bottlesOrdered);
        editor.setClickCountToStart(1);

        // Tab from Bottles Credited wraps to Reason and Shift+Tab goes to Cases Credited, so plain
        // Tab cycles Reason, Cases, Bottles and back to Reason.
        editor.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), casesCreditedColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), creditReasonColumn);
                    }

                    lastKeyEvent = null;
                }
            }
        });

        creditNoteItemTable.getColumnModel().getColumn(bottlesCreditedColumn).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Credit amount per case");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        creditNoteItemTable.getColumnModel().getColumn(creditCaseAmountColumn).setCellRenderer(renderer);
        // Amount editor formatted with the shared amountFormat; setValueAt re-parses the typed
        // amount with the same format before storing it.
        AmountField creditCaseAmount = new AmountField();
        creditCaseAmount.setAmountFormat(amountFormat);
        creditCaseAmount.setFont(creditCaseAmount.getFont().deriveFont(11.0f));
        editor = new CellEditor(creditCaseAmount);
        editor.setClickCountToStart(1);

        // Tab from Credit Per Case goes to Reason, Shift+Tab to Bottles Credited.
        editor.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), bottlesCreditedColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), creditReasonColumn);
                    }

                    lastKeyEvent = null;
                }
            }
        });

        creditNoteItemTable.getColumnModel().getColumn(creditCaseAmountColumn).setCellEditor(editor);

        // Total Price and Duty Element have no editor; calculateTotals writes them whenever cases,
        // bottles or credit per case change.
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Total price");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        creditNoteItemTable.getColumnModel().getColumn(totalPriceColumn).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Duty element");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        creditNoteItemTable.getColumnModel().getColumn(totalDutyColumn).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Warehouse");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        creditNoteItemTable.getColumnModel().getColumn(warehouseColumn).setCellRenderer(renderer);
        // Warehouse dropdown built the same way as the reason one, from the names loaded by
        // getWarehouses; only rows of category 2 can open it.
        TextFieldList<String> warehouseList = new TextFieldList(warehouseNames);
        JComboBox warehouseComboBox = new JComboBox<>(warehouseNames);
        AutoCompleteComboBoxEditor warehouseAutoCompleteEditor = new AutoCompleteComboBoxEditor(
            warehouseList, warehouseComboBox);
        warehouseAutoCompleteEditor.setFont(warehouseAutoCompleteEditor.getFont().deriveFont(11.0f));
        warehouseComboBox.setEditor(warehouseAutoCompleteEditor);
        warehouseComboBox.setEditable(true);
        warehouseComboBox.setFont(warehouseComboBox.getFont().deriveFont(11.0f));
        ComboBoxCellEditor warehouseCellEditor = new ComboBoxCellEditor(warehouseComboBox);

        // Tab from Warehouse goes to Reason, Shift+Tab to Bottles Credited; the claim reference,
        // new rotation and duty amount editors use the same pair.
        warehouseAutoCompleteEditor.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), bottlesCreditedColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), creditReasonColumn);
                    }

                    lastKeyEvent = null;
                }
            }
        });

        creditNoteItemTable.getColumnModel().getColumn(warehouseColumn).setCellEditor(warehouseCellEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("LCB claim reference");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        creditNoteItemTable.getColumnModel().getColumn(lcbClaimReferenceColumn).setCellRenderer(renderer);
        // Free-text claim reference, editable only on category-1 rows; save requires it there and
        // quotes it for the SQL.
        TextField lcbClaimReference = new TextField();
        lcbClaimReference.setFont(lcbClaimReference.getFont().deriveFont(11.0f));
        editor = new CellEditor(lcbClaimReference);
        editor.setClickCountToStart(1);

        editor.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), bottlesCreditedColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), creditReasonColumn);
                    }

                    lastKeyEvent = null;
                }
            }
        });

        creditNoteItemTable.getColumnModel().getColumn(lcbClaimReferenceColumn).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("New rotation number");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        creditNoteItemTable.getColumnModel().getColumn(reLandRotationNumberColumn).setCellRenderer(renderer);
        // Entering a new rotation number on a category-2 row is what makes save create or update a
        // re-landed stock item.
        TextField reLandRotationNumber = new TextField();
        reLandRotationNumber.setFont(reLandRotationNumber.getFont().deriveFont(11.0f));
        editor = new CellEditor(reLandRotationNumber);
        editor.setClickCountToStart(1);

        editor.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), bottlesCreditedColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), creditReasonColumn);
                    }

                    lastKeyEvent = null;
                }
            }
        });

        creditNoteItemTable.getColumnModel().getColumn(reLandRotationNumberColumn).setCellEditor(editor);

        //Create a table cell renderer to display a date
        DateRenderer dateRenderer = new DateRenderer();
        // Tooltip and centring on the DateRenderer declared at the end of this class.
        dateRenderer.setToolTipText("Landed at warehouse date");
        dateRenderer.setHorizontalAlignment(JLabel.CENTER);
        creditNoteItemTable.getColumnModel().getColumn(landedAtWarehouseDateColumn).setCellRenderer(dateRenderer);

        //Create a table cell editor to edit a date
        landedAtWarehouseDatePicker = new JDatePicker()

        {
            // Before the picker commits a typed date, an unset month or year is taken from
            // Params.getCurrentDate, so entering only a day gives that day in the current month
            // and year. If reading the current date fails, the field stays unset and the library's
            // commit decides the result.
            @Override
            public void commitEdit()

            {
                //If the month or year have not been set in the date model, take them from today
                if (!dateModel.isSet(Calendar.MONTH))
                {
                    try
                    {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception e) {}
                }

                if (!dateModel.isSet(Calendar.YEAR))
                {
                    try
                    {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception e) {}
                }

                super.commitEdit();
            }
        };

        landedAtWarehouseDatePicker.setDateFormat(3);
        landedAtWarehouseDatePicker.setEditable(true);

        // Tab from the landed date goes to Duty Paid, Shift+Tab back to New Rotation.
        landedAtWarehouseDatePicker.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), reLandRotationNumberColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), dutyPaidColumn);
                    }

                    lastKeyEvent = null;
                }
            }
        });

        // The library wraps the picker as the column's editor; editCell gives focus to this same
        // picker instance directly.
        TableCellEditor dateEditor = JDatePicker.createTableCellEditor(landedAtWarehouseDatePicker);
        creditNoteItemTable.getColumnModel().getColumn(landedAtWarehouseDateColumn).setCellEditor(dateEditor);

        // Check box renderer and editor for the Boolean Duty Paid column; one click starts
        // editing.
        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
        checkBoxRenderer.setToolTipText("Duty paid");
        creditNoteItemTable.getColumnModel().getColumn(dutyPaidColumn).setCellRenderer(checkBoxRenderer);
        JCheckBox dutyPaid = new JCheckBox();
        dutyPaid.setHorizontalAlignment(JCheckBox.CENTER);
        CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(dutyPaid);
        checkBoxEditor.setClickCountToStart(1);

        // Tab from Duty Paid goes to the duty amount, Shift+Tab back to the landed date.
        checkBoxEditor.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), landedAtWarehouseDateColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), reLandDutyAmountColumn);
                    }

                    lastKeyEvent = null;
                }
            }
        });

        creditNoteItemTable.getColumnModel().getColumn(dutyPaidColumn).setCellEditor(checkBoxEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Duty paid amount");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        creditNoteItemTable.getColumnModel().getColumn(reLandDutyAmountColumn).setCellRenderer(renderer);
        // Duty amount for the re-land, passed by save to the re-land methods and on to the sales
        // order line's re-landed duty total.
        AmountField reLandDutyAmount = new AmountField();
        reLandDutyAmount.setAmountFormat(amountFormat);
        reLandDutyAmount.setFont(reLandDutyAmount.getFont().deriveFont(11.0f));
        editor = new CellEditor(reLandDutyAmount);
        editor.setClickCountToStart(1);

        // Tab from the duty amount wraps to Reason, Shift+Tab goes to Bottles Credited.
        editor.addKeyListener(new KeyAdapter()

        {
            @Override
            public void keyPressed(KeyEvent ke)

            {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown())
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), bottlesCreditedColumn);
                    }
                    else
                    {
                        editCell(creditNoteItemTable.getSelectedRow(), creditReasonColumn);
                    }

                    lastKeyEvent = null;
                }
            }
        });

        creditNoteItemTable.getColumnModel().getColumn(reLandDutyAmountColumn).setCellEditor(editor);
    }

    //Scroll a row into view at the top of the scroll pane
    private void scrollRowToVisible(int row)

    {
        // Moves the viewport so the row's top-left corner becomes the view position, which puts
        // the row at the top rather than merely somewhere in view; Params.frame is repainted
        // afterwards.
        JViewport viewport = creditNoteItemTableScrollPane.getViewport();
        Rectangle rect = creditNoteItemTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    //Start edit mode and focus
    private void editCell(final int row, final int column)

    {
        // Deferred to the event queue so the switch happens after the key event that asked for it
        // has been handled; it then selects only that row, starts editing the cell and gives the
        // editor's component the keyboard focus, which editCellAt by itself does not do.
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()

            {
                // Clearing first leaves exactly one selected row, the one about to be edited.
                creditNoteItemTable.clearSelection();
                creditNoteItemTable.addRowSelectionInterval(row, row);
                creditNoteItemTable.editCellAt(row, column);
                creditNoteItemTable.requestFocus();

                // Focus goes to the component that takes input: the combo for the two dropdown
                // columns, the picker for the date, and otherwise the DefaultCellEditor's
                // component, so any other editor put on an editable column has to be a
                // DefaultCellEditor for the cast below to work.
                if (column == creditReasonColumn || column == warehouseColumn)
                {
                    ((ComboBoxCellEditor) creditNoteItemTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
                else if (column == landedAtWarehouseDateColumn)
                {
                    landedAtWarehouseDatePicker.requestFocus();
                }
                else
                {
                    ((DefaultCellEditor) creditNoteItemTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
        });
    }

    //Get all the credit reasons to display in the credit reason column dropdown list
    private void getCreditReasons() throws Exception

    {
        // Reloads the three parallel reason vectors in place; clearing all three together keeps
        // them aligned by index, and reusing the same vector objects means anything built from
        // them sees the new contents.
        creditReasonIDs.removeAllElements();
        creditReasonNames.removeAllElements();
        creditReasonCategoryIDs.removeAllElements();

        //Add a blank option for no credit reason
        creditReasonIDs.addElement(new  Integer(0));
        // Index 0 is a blank reason with ID 0 and category 0, so a cleared reason cell maps to ID
        // 0 and opens no category columns.
        creditReasonNames.addElement("");
        creditReasonCategoryIDs.addElement(new Integer(0));

        // Ordered by name so the dropdown lists reasons alphabetically after the blank entry; ID,
        // name and category are read by position below.
        String query = " select ID, " +
                       "        Name, " +
                       "        CreditReasonCategoryID " +
                       "from " +
                       "        tblCreditReason " +
                       "order by " +
                       "        Name";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next())
            {
                int creditReasonID = resultSet.getInt(1);
                String creditReasonName = resultSet.getString(2);
                int creditReasonCategoryID = resultSet.getInt(3);

                // Trimmed so names compare equal to the trimmed reason text loadRecordSet puts in
                // the cells; a null name stays null and is never matched by the lookups.
                if (creditReasonName != null) creditReasonName = creditReasonName.trim();

                creditReasonIDs.addElement(new Integer(creditReasonID));
                creditReasonNames.addElement(creditReasonName);
                creditReasonCategoryIDs.addElement(new Integer(creditReasonCategoryID));
            }

            // Closed only when the loop completes; a SQLException is rethrown as a plain Exception
            // carrying its message, SQL state and vendor error code.
            resultSet.close();
        }
        catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
    }

    /**
     * Linear scan for the first name equal to the argument, returning the ID at the same index, or
     * 0 when none matches. Example: names ['', 'Damaged', 'Short'] with IDs [0, 4, 7] give 7 for
     * 'Short' and 0 for 'Missing'. The argument must not be null, since equals is called on it.
     */
    private int getCreditReasonID(String creditReasonName)

    {
        int creditReasonID = 0;

        for (int i = 0; i < creditReasonNames.size(); i++)
        {
            if (creditReasonName.equals(creditReasonNames.elementAt(i)))
            {
                creditReasonID = creditReasonIDs.elementAt(i);
                break;
            }
        }

        return creditReasonID;
    }

    /**
     * Same scan as getCreditReasonID but returns the category; isCellEditable and calculateTotals
     * pass '' for a null cell, which matches the blank entry and gives 0.
     */
    private int getCreditReasonCategoryID(String creditReasonName)

    {
        int creditReasonCategoryID = 0;

        for (int i = 0; i < creditReasonNames.size(); i++)
        {
            if (creditReasonName.equals(creditReasonNames.elementAt(i)))
            {
                creditReasonCategoryID = creditReasonCategoryIDs.elementAt(i);
                break;
            }
        }

        return creditReasonCategoryID;
    }

    //Get the name of a warehouse, given its ID
    private String getWarehouseName(int warehouseID)

    {
        String warehouseName = null;
        // indexOf boxes the ID and compares Integers by value; an ID not in the loaded list gives
        // null.
        int i = warehouseIDs.indexOf(warehouseID);

        if (i >= 0)
        {
            warehouseName = warehouseNames.elementAt(i);
        }

        return warehouseName;
    }

    //Get the ID of a warehouse, given its name
    private int getWarehouseID(String warehouseName)

    {
        Integer warehouseID = new Integer(0);
        // Exact, case-sensitive name match; a blank or unknown name gives 0, which save reads as
        // no warehouse on the row and then costs with the credit note's own warehouse.
        int i = warehouseNames.indexOf(warehouseName);

        if (i >= 0)
        {
            warehouseID = warehouseIDs.elementAt(i);
        }

        return warehouseID;
    }

    //Get all the warehouses to display in the warehouse column dropdown list
    private void getWarehouses() throws Exception

    {
        // Rebuilds the warehouse lists in place the same way as getCreditReasons: a blank entry
        // with ID 0 first, then every warehouse ordered by name.
        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();

        //Add a blank option for no warehouse
        warehouseIDs.addElement(new  Integer(0));
        warehouseNames.addElement("");

        String query = " select ID, " +
                       "        Name " +
                       "from " +
                       "        tblWarehouse " +
                       "order by " +
                       "        Name";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next())
            {
                int warehouseID = resultSet.getInt(1);
                String warehouseName = resultSet.getString(2);

                // Trimmed to match the trimmed warehouse names stored in the cells by
                // loadRecordSet.
                if (warehouseName != null) warehouseName = warehouseName.trim();

                warehouseIDs.addElement(new Integer(warehouseID));
                warehouseNames.addElement(warehouseName);
            }

            resultSet.close();
        }
        catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
    }

    //Method to get the customer ID from the parent
    private int getCustomerID() throws Exception

    {
        // Reads the customer from the parent by reflection: getMethod with a null parameter array
        // finds the public no-argument getCustomerID, invoke boxes an int result as Integer for
        // the cast, and an InvocationTargetException is unwrapped so the parent's own exception
        // reaches the caller.
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getCustomerIDMethod = parent.getClass().getMethod("getCustomerID", parameterTypes);
            return ((Integer) getCustomerIDMethod.invoke(parent, arguments)).intValue();
        }
        catch (NoSuchMethodException e) {throw e;}
        catch (IllegalAccessException e) {throw e;}
        catch (InvocationTargetException e) {throw (Exception) e.getCause();}
    }

    //Method to get the currency ID from the parent
    private int getCurrencyID() throws Exception

    {
        // Same reflective call, for the parent's getCurrencyID.
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getCurrencyIDMethod = parent.getClass().getMethod("getCurrencyID", parameterTypes);
            return ((Integer) getCurrencyIDMethod.invoke(parent, arguments)).intValue();
        }
        catch (NoSuchMethodException e) {throw e;}
        catch (IllegalAccessException e) {throw e;}
        catch (InvocationTargetException e) {throw (Exception) e.getCause();}
    }

    //Method to get the currency code from the parent
    private String getCurrencyCode() throws Exception

    {
        // Same reflective call, for getCurrencyCode; whatever String the parent returns, null
        // included, is passed through.
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getCurrencyCodeMethod = parent.getClass().getMethod("getCurrencyCode", parameterTypes);
            return (String) getCurrencyCodeMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {throw e;}
        catch (IllegalAccessException e) {throw e;}
        catch (InvocationTargetException e) {throw (Exception) e.getCause();}
    }

    //Method to get the currency symbol from the parent
    private String getCurrencySymbol() throws Exception

    {
        // Same reflective call, for getCurrencySymbol; each caller in this class catches a failure
        // and keeps the shared format's previous symbol.
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getCurrencySymbolMethod = parent.getClass().getMethod("getCurrencySymbol", parameterTypes);
            return (String) getCurrencySymbolMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {throw e;}
        catch (IllegalAccessException e) {throw e;}
        catch (InvocationTargetException e) {throw (Exception) e.getCause();}
    }

    //Method to set the total credit note price on the parent
    private void setTotalPrice(double amount)

    {
        // getMethod matches parameter types exactly, so the parent must declare setTotalPrice with
        // a Double parameter; a version taking a primitive double would not be found. Failures are
        // only printed, so in that case the total is simply not passed on.
        try
        {
            Class[] parameterTypes = {Double.class};
            Object[] arguments = {new Double(amount)};
            Method setTotalPriceMethod = parent.getClass().getMethod("setTotalPrice", parameterTypes);
            setTotalPriceMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {e.printStackTrace();}
        catch (IllegalAccessException e) {e.printStackTrace();}
        catch (InvocationTargetException e) {e.printStackTrace();}
    }

    //Method to set the total credit note duty on the parent
    private void setTotalDuty(double amount)

    {
        // Pushes the summed duty to the parent in the same way, with the same Double parameter
        // rule and print-only failure handling.
        try
        {
            Class[] parameterTypes = {Double.class};
            Object[] arguments = {new Double(amount)};
            Method setTotalDutyMethod = parent.getClass().getMethod("setTotalDuty", parameterTypes);
            setTotalDutyMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {e.printStackTrace();}
        catch (IllegalAccessException e) {e.printStackTrace();}
        catch (InvocationTargetException e) {e.printStackTrace();}
    }

    //Method to get the credit note raised date from the parent
    private String getRaisedDate() throws Exception

    {
        // Calls the parent's getRaisedDate; save feeds the String to a LightDateField for the
        // dated cost lookups. Unlike the getters above, an InvocationTargetException is rethrown
        // as the wrapper itself rather than its cause.
        String raisedDate = "";

        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getRaisedDateMethod = parent.getClass().getMethod("getRaisedDate", parameterTypes);
            raisedDate = (String) getRaisedDateMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {throw e;}
        catch (IllegalAccessException e) {throw e;}
        catch (InvocationTargetException e) {throw e;}

        return raisedDate;
    }

    //Method to get the credit note warehouse ID from the parent
    private int getCreditNoteWarehouseID() throws Exception

    {
        // Reads the credit note's own warehouse through the parent's getWarehouseID; save uses it
        // for the standard case cost when a row has no warehouse of its own.
        int creditNoteWarehouseID = 0;

        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getCreditNoteWarehouseIDMethod = parent.getClass().getMethod("getWarehouseID", parameterTypes);
            creditNoteWarehouseID = ((Integer) getCreditNoteWarehouseIDMethod.invoke(parent, arguments)).intValue();
        }
        catch (NoSuchMethodException e) {throw e;}
        catch (IllegalAccessException e) {throw e;}
        catch (InvocationTargetException e) {throw e;}

        return creditNoteWarehouseID;
    }

//  Service methods

    //Initialise the table with the credit reasons and warehouses
    public void init()

    {
        //Amount format setting
    	try
        {
            // A symbol failure is ignored so that the reason and warehouse lists below are still
            // loaded.
            amountFormat.setCurrencySymbol(getCurrencySymbol());
            amountFormat.setShowCurrencySymbol(true);
        }
        catch (Exception ex) {}

        try
        {
            // Reasons load before warehouses in one try block, so a failure in getCreditReasons
            // also leaves the warehouse lists as they were.
            getCreditReasons();
            getWarehouses();
        }
    	catch (Exception ex)
        {
            // Errors from either load are shown against Params.frame rather than parentFrame.
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    //Clear the table of any results
    public void clear()

    {
        // Returns the panel to its empty state: no credit note, no rows and the paging strip
        // hidden.
        creditNoteID = 0;
        // The model's clear fires a full refresh, so widths and cell setup are re-applied straight
        // after.
        creditNoteItemModel.clear();
        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    //Find the credit note items for a credit note
    public void find(long creditNoteID)

    {
        // Stored before the query because executeQuery concatenates this field into its SQL.
        this.creditNoteID = creditNoteID;
        find();
    }

    private void find()

    {
        try
        {
            // Runs the query for the current creditNoteID, sortColumn and sortDirection and loads
            // the first set of up to 500 rows.
            creditNoteItemModel.executeQuery();
        }
        catch (Exception e)
        {
            // A failure is shown, and the layout and paging updates below still run against
            // whatever rows the model holds.
            JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",
                JOptionPane.ERROR_MESSAGE);
        }

        // Re-applied after the load because its full refresh rebuilt the table's columns.
        setColumnSizes();
        setColumnCells();

        // With no rows the paging strip is hidden rather than shown disabled.
        if (creditNoteItemModel.getRowCount() < 1)
        {
            creditNoteItemModel.clear();
            creditNoteItemModel.clear();
            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        }
        else
        {
            // The first row is selected and the table takes the keyboard focus.
            creditNoteItemTable.addRowSelectionInterval(0, 0);
            creditNoteItemTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // A fresh query always shows the first set, so back starts disabled; forward is
            // enabled only when the load stopped at the 500-row limit rather than at the end.
            navigateBack.setEnabled(false);

            if (!creditNoteItemModel.getEndOfRecords())
            {
                navigateForward.setEnabled(true);
            }
        }
    }

    //Save credit note items for a credit note
    public void save(long creditNoteID) throws Exception

    {
        // Stored first because every statement the model builds during save reads this field.
        this.creditNoteID = creditNoteID;

        //Stop the cell editor
        if (creditNoteItemTable.isEditing())
        {
            // Only the first matching editor type is stopped, because once editing stops
            // getCellEditor returns null and the later checks fail.
            if (creditNoteItemTable.getCellEditor() instanceof DropdownCellEditor)
            {
                ((DropdownCellEditor) creditNoteItemTable.getCellEditor()).stopCellEditing();
            }

            // A check box editor is stopped through its own class when the dropdown check above
            // did not end the edit.
            if (creditNoteItemTable.getCellEditor() instanceof CheckBoxCellEditor)
            {
                ((CheckBoxCellEditor) creditNoteItemTable.getCellEditor()).stopCellEditing();
            }

            // Any other editor still active, such as a text field or the date picker, is stopped
            // generically, so the value being typed reaches setValueAt, and with it the
            // modified-row list, before the model saves.
            if (creditNoteItemTable.isEditing())
            {
                creditNoteItemTable.getCellEditor().stopCellEditing();
            }
        }

        try
        {
            // Validation messages such as 'Please select a reason' come out of here unchanged for
            // the caller to show.
            creditNoteItemModel.save();
        }
        catch (Exception e)
        {
            throw e;
        }

        // Widths and cell setup are re-applied once the rows have been written.
        setColumnSizes();
        setColumnCells();
    }

    //Add a credit note item
    public void add()

    {
    }

    //Add a credit note item from a list of items
    public void add(Vector<Vector<Object>> rowsToCredit)

    {
        // Appends one row per entry of rowsToCredit. Each entry is laid out as: 0 currency symbol,
        // 1 product ID (Long), 2 stock item ID (Long), 3 sales order ID (Long), 4 sales order item
        // ID (Integer), 5 product code, 6 description, 7 rotation number, 8 unit price (Float), 9
        // unit duty (Float), 10 cases (Integer), 11 bottles (Integer); an entry with other types
        // fails the casts.
        try
        {
            amountFormat.setCurrencySymbol(getCurrencySymbol());
            amountFormat.setShowCurrencySymbol(true);
        }
        catch (Exception ex) {}

        // Reused for every entry; price and duty pass through these fields so the cells hold text
        // formatted with amountFormat.
        LightAmountField unitPrice = new LightAmountField();
        unitPrice.setAmountFormat(amountFormat);
        LightAmountField unitDuty = new LightAmountField();
        unitDuty.setAmountFormat(amountFormat);
        LightNumberField casesOrdered = new LightNumberField();
        LightNumberField bottlesOrdered = new LightNumberField();

        for (int i = 0; i < rowsToCredit.size(); i++)
        {
            Vector<Object> rowToCredit = rowsToCredit.elementAt(i);
            String currencySymbol = (String) rowToCredit.elementAt(0);
            // Each entry sets the shared format's symbol, so its price and duty text carry that
            // entry's currency symbol.
            amountFormat.setCurrencySymbol(currencySymbol);
            long productID = ((Long) rowToCredit.elementAt(1)).longValue();
            long stockItemID = ((Long) rowToCredit.elementAt(2)).longValue();
            long salesOrderID = ((Long) rowToCredit.elementAt(3)).longValue();
            int salesOrderItemID = ((Integer) rowToCredit.elementAt(4)).intValue();
            String productCode = (String) rowToCredit.elementAt(5);
            String productDescription = (String) rowToCredit.elementAt(6);
            String rotationNumber = (String) rowToCredit.elementAt(7);
            unitPrice.setAmount(((Float) rowToCredit.elementAt(8)).floatValue());
            unitDuty.setAmount(((Float) rowToCredit.elementAt(9)).floatValue());
            casesOrdered.setNumber(((Integer) rowToCredit.elementAt(10)).intValue());
            bottlesOrdered.setNumber(((Integer) rowToCredit.elementAt(11)).intValue());

            // The new row goes after the last existing one; for an empty table the row count is 0
            // either way.
            int rowId = 0;

            if (creditNoteItemModel.getRowCount() > 0)
            {
                rowId = creditNoteItemModel.getRowCount();
            }

            // addRow inserts an empty row, marks it modified and fires a full refresh.
            creditNoteItemModel.addRow(rowId);
            // These writes go through the model's setValueAt, which marks the row (already marked)
            // and, since these five columns are not quantities or credit amount, does not
            // recalculate totals.
            creditNoteItemModel.setValueAt(productCode, rowId, productCodeColumn);
            creditNoteItemModel.setValueAt(productDescription, rowId, productDescriptionColumn);
            creditNoteItemModel.setValueAt(rotationNumber, rowId, rotationNumberColumn);
            creditNoteItemModel.setValueAt(unitPrice.getText(), rowId, casePriceColumn);
            creditNoteItemModel.setValueAt(unitDuty.getText(), rowId, caseDutyColumn);
            // Key slots 1 to 4 are filled; slot 0, the item ID, stays null so checkDBRow treats
            // the row as new and save inserts it, and slot 5 stays null so no re-landed stock item
            // exists for it yet.
            creditNoteItemModel.setKeyValueAt(new Long(productID), rowId, 1);
            creditNoteItemModel.setKeyValueAt(new Long(stockItemID), rowId, 2);
            creditNoteItemModel.setKeyValueAt(new Long(salesOrderID), rowId, 3);
            creditNoteItemModel.setKeyValueAt(new Integer(salesOrderItemID), rowId, 4);

            // Re-applied for each entry because each addRow rebuilt the columns and cleared the
            // selection; the new row is then selected and scrolled to the top.
            setColumnSizes();
            setColumnCells();
            creditNoteItemTable.addRowSelectionInterval(rowId, rowId);
            scrollRowToVisible(rowId);
        }
    }

    //Delete a credit note item
    public void delete() throws Exception

    {
    }

    //Check if the table has been modified
    public boolean modified()

    {
        // True while any added or edited row is waiting for save.
        return creditNoteItemModel.modified();
    }

    //Split an item into two
    public void splitItem() throws Exception

    {
        // A row must be selected: with none, getSelectedRow returns -1 and this lookup throws
        // before anything is inserted. View rows equal model rows here, since sorting is done in
        // SQL and the table has no row sorter.
        long productID = ((Long) creditNoteItemModel.getKeyValueAt(creditNoteItemTable.getSelectedRow(), 1)).longValue();
        long stockItemID = ((Long) creditNoteItemModel.getKeyValueAt(creditNoteItemTable.getSelectedRow(), 2)).longValue();
        long salesOrderID = ((Long) creditNoteItemModel.getKeyValueAt(creditNoteItemTable.getSelectedRow(), 3)).longValue();
        int salesOrderItemID = ((Integer) creditNoteItemModel.getKeyValueAt(creditNoteItemTable.getSelectedRow(), 4)).intValue();
        String productCode = (String) creditNoteItemModel.getValueAt(creditNoteItemTable.getSelectedRow(), productCodeColumn);
        String productDescription = (String) creditNoteItemModel.getValueAt(creditNoteItemTable.getSelectedRow(), productDescriptionColumn);
        String rotationNumber = (String) creditNoteItemModel.getValueAt(creditNoteItemTable.getSelectedRow(), rotationNumberColumn);
        String unitPrice = (String) creditNoteItemModel.getValueAt(creditNoteItemTable.getSelectedRow(), casePriceColumn);
        String unitDuty = (String) creditNoteItemModel.getValueAt(creditNoteItemTable.getSelectedRow(), caseDutyColumn);

        int rowId = 0;

        // The copy goes directly below the selected row; with row 3 selected it is inserted at 4,
        // and addRow moves any modified index from 4 upward by one.
        if (creditNoteItemTable.getSelectedRowCount() > 0)
        {
            rowId = creditNoteItemTable.getSelectedRow();
            rowId++;
        }

        // Only the product, stock item and sales order keys and the first five columns are copied;
        // reason, quantities, credit amount, warehouse and re-land fields start empty in the new
        // row.
        creditNoteItemModel.addRow(rowId);
        creditNoteItemModel.setValueAt(productCode, rowId, productCodeColumn);
        creditNoteItemModel.setValueAt(productDescription, rowId, productDescriptionColumn);
        creditNoteItemModel.setValueAt(rotationNumber, rowId, rotationNumberColumn);
        creditNoteItemModel.setValueAt(unitPrice, rowId, casePriceColumn);
        creditNoteItemModel.setValueAt(unitDuty, rowId, caseDutyColumn);
        // The item ID key is left null, so save inserts this row as a new credit note item.
        creditNoteItemModel.setKeyValueAt(new Long(productID), rowId, 1);
        creditNoteItemModel.setKeyValueAt(new Long(stockItemID), rowId, 2);
        creditNoteItemModel.setKeyValueAt(new Long(salesOrderID), rowId, 3);
        creditNoteItemModel.setKeyValueAt(new Integer(salesOrderItemID), rowId, 4);

        // Re-applied because addRow fired a full refresh that rebuilt the columns.
        setColumnSizes();
        setColumnCells();
        creditNoteItemTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
    }

    /**
     * Table model for one set of up to 500 items: rows holds the 17 display cells per row (mostly
     * text, plus a date and a Boolean), keys holds six database IDs per row, and modifiedRows
     * lists the row indices added or edited since the last load or save. It reads the outer
     * class's creditNoteID, sort fields, lookups and parent accessors, and its save also moves
     * stock for re-landed items.
     */
    class CreditNoteItemModel extends AbstractTableModel

    {
        /**
         * Item and count SQL built by executeQuery and re-run by each paging call.
         */
        String query;
        String countQuery;
        /**
         * Result set shared by the paging and lookup methods; each closes it before returning
         * normally.
         */
        ResultSet resultSet;

        /**
         * HTML headings with line breaks give two-line column titles, which is why the header is
         * set 32 pixels high.
         */
        String columnNames[] = {"<html><div align=center><small>Product<br>Code</small></div></html>",
                                "<html><div align=center><small>Description</small></div></html>",
                                "<html><div align=center><small>Rotation</small></div></html>",
                                "<html><div align=center><small>Case<br>Price</small></div></html>",
                                "<html><div align=center><small>Case<br>Duty</small></div></html>",
                                "<html><div align=center><small>Reason</small></div></html>",
                                "<html><div align=center><small>Cases<br>Credited</small></div></html>",
                                "<html><div align=center><small>Bottles<br>Credited</small></div></html>",
                                "<html><div align=center><small>Credit<br>Per Case</small></div></html>",
                                "<html><div align=center><small>Total<br>Price</small></div></html>",
                                "<html><div align=center><small>Duty<br>Element</small></div></html>",
                                "<html><div align=center><small>Warehouse</small></div></html>",
                                "<html><div align=center><small>LCB Claim<br>Reference</small></div></html>",
                                "<html><div align=center><small>New Rotation</small></div></html>",
                                "<html><div align=center><small>Landed Date</small></div></html>",
                                "<html><div align=center><small>Duty<br>Paid</small></div></html>",
                                "<html><div align=center><small>Amount</small></div></html>"};
        /**
         * Each row vector has 17 elements in the order of the column constants.
         */
        Vector<Vector<Object>> rows = new Vector<>();
        /**
         * Each key vector has six elements: 0 item ID (Integer, null until saved), 1 product ID, 2
         * stock item ID and 3 sales order ID (Longs), 4 sales order item ID (Integer), 5 re-landed
         * stock item ID (Long).
         */
        Vector<Vector<Object>> keys = new Vector<>();

        /**
         * Row indices into rows, without duplicates; addRow shifts entries at or after an insert
         * so they keep naming the same data, and save empties the list once every row has been
         * written.
         */
        Vector<Integer> modifiedRows = new Vector<>();

        /**
         * Set when a load runs out of rows before the 500-row limit.
         */
        boolean endOfRecords = false;
        /**
         * 1-based position in the query result of the first row shown; lastRecordSetRow below is
         * the position of the last row loaded, 0 before any load.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        /**
         * Total row count from the count query, shown as the '[of N]' part of the label.
         */
        int numRecords = 0;
        /**
         * Rows in the set currently shown; previousRecordSet needs it to find where the earlier
         * set starts.
         */
        int numCurrentSetRows = 0;
        /**
         * Set size: each load reads at most 500 rows.
         */
        int numRecordSetRows = 500;

        public CreditNoteItemModel()

        {
        }

        /**
         * Builds the item query and its count twin for the current creditNoteID and sort,
         * refreshes the total count, resets the paging position and loads the first set; both
         * strings are kept for the paging methods.
         */
        public void executeQuery() throws Exception

        {
            String whereClause = null;

            // Left joins keep every item of the credit note even when its product, stock item,
            // reason, re-landed stock item or warehouse row is missing; those columns then come
            // back null. loadRecordSet reads the 23 selected columns by position, so their order
            // here and there must stay in step.
            query = " select tblCreditNoteItem.ItemID, " +
                              "tblCreditNoteItem.ProductID, " +
                              "tblCreditNoteItem.StockItemID, " +
                              "tblCreditNoteItem.SalesOrderID, " +
                              "tblCreditNoteItem.SalesOrderItemID, " +
                              "tblProduct.ProductCode, " +
                              "tblProduct.Description, " +
                              "tblStockItem.RotationNumber, " +
                              "tblCreditNoteItem.UnitPrice, " +
                              "tblCreditNoteItem.UnitDuty, " +
                       "       tblCreditReason.Name, " +
                              "tblCreditNoteItem.CasesCredited, " +
                              "tblCreditNoteItem.BottlesCredited, " +
                              "tblCreditNoteItem.CreditCaseAmount, " +
                              "tblCreditNoteItem.TotalPrice, " +
                              "tblCreditNoteItem.TotalDuty, " +
                              "tblCreditNoteItem.LCBClaimReference, " +
                              "ReLandStockItem.ID, " +
                              "ReLandStockItem.RotationNumber, " +
                              "ReLandStockItem.LandedAtWarehouseDate, " +
                              "ReLandStockItem.DutyPaid, " +
                              "tblCreditNoteItem.ReLandedDutyAmount, " +
                       "       tblWarehouse.Name " +
                       "from " +
                       "        ((((tblCreditNoteItem left join tblProduct on " +
                       "          tblProduct.ID = tblCreditNoteItem.ProductID) left join tblStockItem on " +
                       "          tblStockItem.ID = tblCreditNoteItem.StockItemID) left join tblCreditReason on " +
                       "    tblCreditReason.ID = tblCreditNoteItem.CreditReasonID) left join tblStockItem as ReLandStockItem on " +
                       "   ReLandStockItem.ID = tblCreditNoteItem.ReLandStockItemID) left join tblWarehouse on " +
                       "    tblWarehouse.ID = tblCreditNoteItem.WarehouseID " +
                       "where " +
                       "       tblCreditNoteItem.CreditNoteID = " + creditNoteID;

            // Same joins and filter as the item query, so the count matches the number of rows it
            // returns.
            countQuery = " select count(*) " +
                         "from " +
                         "       ((((tblCreditNoteItem left join tblProduct on " +
                         "    tblProduct.ID = tblCreditNoteItem.ProductID) left join tblStockItem on " +
                         "    tblStockItem.ID = tblCreditNoteItem.StockItemID) left join tblCreditReason on " +
                         "    tblCreditReason.ID = tblCreditNoteItem.CreditReasonID) left join tblStockItem as ReLandStockItem on " +
                         "    ReLandStockItem.ID = tblCreditNoteItem.ReLandStockItemID) left join tblWarehouse on " +
                       "         tblWarehouse.ID = tblCreditNoteItem.WarehouseID " +
                       "where " +
                       "        tblCreditNoteItem.CreditNoteID = " + creditNoteID;

            //Add sort criteria
            if (sortColumn == productCodeColumn)
            {
                // Exactly one of these branches appends an order by, picked by sortColumn (0 to
                // 16) and sorting on the database column behind that table column; for example
                // sortColumn 9 with 'desc' appends 'order by tblCreditNoteItem.TotalPrice desc'.
                query += " order by tblProduct.ProductCode " + sortDirection;
            }
            if (sortColumn == productDescriptionColumn)
            {
                query += " order by tblProduct.Description " + sortDirection;
            }
            if (sortColumn == rotationNumberColumn)
            {
                query += " order by tblStockItem.RotationNumber " + sortDirection;
            }
            if (sortColumn == casePriceColumn)
            {
                query += " order by tblCreditNoteItem.UnitPrice " + sortDirection;
            }
            if (sortColumn == caseDutyColumn)
            {
                query += " order by tblCreditNoteItem.UnitDuty " + sortDirection;
            }
            if (sortColumn == creditReasonColumn)
            {
                query += " order by tblCreditReason.Name " + sortDirection;
            }
            if (sortColumn == casesCreditedColumn)
            {
                query += " order by tblCreditNoteItem.CasesCredited " + sortDirection;
            }
            if (sortColumn == bottlesCreditedColumn)
            {
                query += " order by tblCreditNoteItem.BottlesCredited " + sortDirection;
            }
            if (sortColumn == creditCaseAmountColumn)
            {
                query += " order by tblCreditNoteItem.CreditCaseAmount " + sortDirection;
            }
            if (sortColumn == totalPriceColumn)
            {
                query += " order by tblCreditNoteItem.TotalPrice " + sortDirection;
            }
            if (sortColumn == totalDutyColumn)
            {
                query += " order by tblCreditNoteItem.TotalDuty " + sortDirection;
            }
            if (sortColumn == warehouseColumn)
            {
                query += " order by tblWarehouse.Name " + sortDirection;
            }
            if (sortColumn == lcbClaimReferenceColumn)
            {
                query += " order by tblCreditNoteItem.LCBClaimReference " + sortDirection;
            }
            if (sortColumn == reLandRotationNumberColumn)
            {
                query += " order by ReLandStockItem.RotationNumber " + sortDirection;
            }
            if (sortColumn == landedAtWarehouseDateColumn)
            {
                query += " order by ReLandStockItem.LandedAtWarehouseDate " + sortDirection;
            }
            if (sortColumn == dutyPaidColumn)
            {
                query += " order by ReLandStockItem.DutyPaid " + sortDirection;
            }
            if (sortColumn == reLandDutyAmountColumn)
            {
                query += " order by tblCreditNoteItem.ReLandedDutyAmount " + sortDirection;
            }

            //Get the total number of records
            try
            {
                // A failed count is shown but loading carries on, and the label then uses the
                // previous total.
                getNumRecords();
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",
                    JOptionPane.ERROR_MESSAGE);
                }

            // Reset to the start so nextRecordSet skips no rows and loads from the first.
            firstRecordSetRow =1;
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

        public void getNumRecords() throws Exception

        {
            try
            {
                // count(*) returns a single row; numRecords keeps its old value only if no row
                // comes back.
                resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next())
                {
                    numRecords = resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
        }

        /**
         * Loads the set after the one shown by re-running the whole query and stepping past rows
         * already seen, as the SQL has no offset. Example with 1,200 items: the first load reads
         * rows 1 to 500; the next skips 500, sets the first row to 501 and reads 501 to 1000; the
         * one after skips 1000, reads the last 200 and sets the end flag.
         */
        public void nextRecordSet() throws Exception

        {
            // Does nothing once the end has been reached, leaving the current set in place.
            if (endOfRecords) return;

            // Fresh vectors drop the set being left, together with any modifications still pending
            // on it.
            rows = new Vector<>();
            keys = new Vector<>();
            modifiedRows = new Vector<>();

            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}

            // A lastRecordSetRow of 0 means nothing has been loaded yet, so no rows are skipped.
            if (lastRecordSetRow > 0)
            {
                //Skip the rows that have been displayed
                firstRecordSetRow = 1;

                // Each step consumes one row; afterwards firstRecordSetRow equals lastRecordSetRow
                // + 1, the position of the first row to load.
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
                throw e;
            }

            resultSet.close();
        }

        /**
         * Loads the set before the one shown by re-running the query and skipping to its start:
         * the current set begins after lastRecordSetRow - numCurrentSetRows rows, and the set
         * before it 500 rows earlier. Example: showing 1001 to 1200 (200 rows), 1200 - (200 + 500)
         * = 500 rows are skipped, the first row becomes 501 and the load fills 501 to 1000.
         */
        public void previousRecordSet() throws Exception

        {
            // Already on the first set, so there is nothing to do.
            if (firstRecordSetRow == 1) return;

            rows = new Vector<>();
            keys = new Vector<>();
            modifiedRows = new Vector<>();

            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}

            if (firstRecordSetRow > 1)
            {
                // Moving back always leaves later rows, so the end flag is cleared.
                endOfRecords = false;

                //Skip the rows that have been displayed
                firstRecordSetRow = 1;

                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }

                // Set to the row just before the set being loaded; loadRecordSet then counts it up
                // once per row read. Going back from 501 to 1000 gives 0 here, and rows 1 to 500
                // are reloaded.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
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
         * Reads up to 500 rows from the open result set into rows and keys. Amounts and counts
         * pass through LightAmountField and LightNumberField so the cells hold those fields' text;
         * the landed date is kept as a date value or null and duty paid as a Boolean. It ends by
         * firing a full refresh and updating the paging label.
         */
        private void loadRecordSet() throws Exception

        {
            try
            {
                // The amount fields below format with the parent's current currency symbol; if
                // that call fails, the previous symbol is used.
                amountFormat.setCurrencySymbol(getCurrencySymbol());
                amountFormat.setShowCurrencySymbol(true);
            }
            catch (Exception ex) {}

            LightAmountField unitPrice = new LightAmountField();
            unitPrice.setAmountFormat(amountFormat);
            LightAmountField unitDuty = new LightAmountField();
            unitDuty.setAmountFormat(amountFormat);
            LightNumberField casesCredited = new LightNumberField();
            LightNumberField bottlesCredited = new LightNumberField();
            LightAmountField creditCaseAmount = new LightAmountField();
            creditCaseAmount.setAmountFormat(amountFormat);
            LightAmountField totalPrice = new LightAmountField();
            totalPrice.setAmountFormat(amountFormat);
            LightAmountField totalDuty = new LightAmountField();
            totalDuty.setAmountFormat(amountFormat);
            LightDateField landedAtWarehouseDate = new LightDateField();
            landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightAmountField reLandedDutyAmount = new LightAmountField();
            reLandedDutyAmount.setAmountFormat(amountFormat);

            // Counted from zero for this set, while lastRecordSetRow carries on from where the
            // skip left it.
            numCurrentSetRows = 0;

            for (int row = 0; row < numRecordSetRows; row++)
            {
                // Running out of rows before the limit marks the end; a set that ends exactly on
                // its 500th row leaves the flag for the following load to set.
                if (!resultSet.next())
                {
                    endOfRecords = true;
                    break;
                }

                // Positions 1 to 23 follow the select list built in executeQuery.
                int itemID = resultSet.getInt(1);
                long productID = resultSet.getLong(2);
                long stockItemID = resultSet.getLong(3);
                long salesOrderID = resultSet.getLong(4);
                int salesOrderItemID = resultSet.getInt(5);
                String productCode = resultSet.getString(6);
                String productDescription = resultSet.getString(7);
                String rotationNumber = resultSet.getString(8);
                unitPrice.setAmount(resultSet.getDouble(9));
                unitDuty.setAmount(resultSet.getDouble(10));
                String creditReason = resultSet.getString(11);
                casesCredited.setNumber(resultSet.getInt(12));
                bottlesCredited.setNumber(resultSet.getInt(13));
                creditCaseAmount.setAmount(resultSet.getDouble(14));
                totalPrice.setAmount(resultSet.getDouble(15));
                totalDuty.setAmount(resultSet.getDouble(16));
                String lcbClaimReference = resultSet.getString(17);
                // JDBC getLong returns 0 for SQL NULL, so an item with no re-landed stock item
                // gets key 0, which save reads as none created yet.
                long reLandedStockItemID = resultSet.getLong(18);
                String reLandedRotationNumber = resultSet.getString(19);
                landedAtWarehouseDate.setDate(resultSet.getDate(20));
                String dutyPaidStr = resultSet.getString(21);
                reLandedDutyAmount.setAmount(resultSet.getFloat(22));
                String warehouseName = resultSet.getString(23);

                // Trimmed so reason and warehouse text match the trimmed names in the lookup
                // lists; nulls stay null.
                if (productCode != null) productCode = productCode.trim();
                if (productDescription != null) productDescription = productDescription.trim();
                if (rotationNumber != null) rotationNumber = rotationNumber.trim();
                if (creditReason != null) creditReason = creditReason.trim();
                if (lcbClaimReference != null) lcbClaimReference = lcbClaimReference.trim();
                if (reLandedRotationNumber != null) reLandedRotationNumber = reLandedRotationNumber.trim();
                if (warehouseName != null) warehouseName = warehouseName.trim();

                boolean dutyPaid = false;
                // Only the exact string 'T' counts as paid; null or any other value gives false,
                // matching the 'T' or 'F' that save writes.
                if (dutyPaidStr != null && dutyPaidStr.equals("T"))
                {
                    dutyPaid = true;
                }

                // Elements are added in column-constant order, 0 to 16; any change here must match
                // the constants and columnNames.
                Vector<Object> newRow = new Vector<>();
                newRow.addElement(productCode);
                newRow.addElement(productDescription);
                newRow.addElement(rotationNumber);
                newRow.addElement(unitPrice.getText());
                newRow.addElement(unitDuty.getText());
                newRow.addElement(creditReason);
                newRow.addElement(casesCredited.getText());
                newRow.addElement(bottlesCredited.getText());
                newRow.addElement(creditCaseAmount.getText());
                newRow.addElement(totalPrice.getText());
                newRow.addElement(totalDuty.getText());
                newRow.addElement(warehouseName);
                newRow.addElement(lcbClaimReference);
                newRow.addElement(reLandedRotationNumber);

                // A blank date field stores null, so DateRenderer shows nothing and save's
                // landed-date check sees the date as missing.
                if (landedAtWarehouseDate.getText().equals(""))
                {
                     newRow.addElement(null);
                }
                else
                {
                     newRow.addElement(landedAtWarehouseDate.getDate().getTime());
                }

                newRow.addElement(new Boolean(dutyPaid));
                newRow.addElement(reLandedDutyAmount.getText());
                rows.addElement(newRow);

                // Key order: item ID, product, stock item, sales order, sales order item,
                // re-landed stock item.
                Vector<Object> newKey = new Vector<>();
                newKey.addElement(new Integer(itemID));
                newKey.addElement(new Long(productID));
                newKey.addElement(new Long(stockItemID));
                newKey.addElement(new Long(salesOrderID));
                newKey.addElement(new Integer(salesOrderItemID));
                newKey.addElement(new Long(reLandedStockItemID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                // Counts absolute positions in the result, for example from 500 up to 1000 over
                // the second set.
                lastRecordSetRow++;
            }

            try
            {
                // A null event makes JTable treat the change as structural: it recreates the
                // columns and clears the selection, which is why callers re-apply widths, cell
                // setup and selection afterwards. Exceptions thrown by listeners are ignored.
                fireTableChanged(null);
            }
            catch (Exception e) {}

            // getNumRecordSetRows returns the total count, so the label reads like 'Records 501 to
            // 1000 [of 1200]'.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
                                  " [of " + getNumRecordSetRows() + "]");
        }

        public void clear()

        {
            // Empties the set and its pending modifications without touching the paging counters
            // or the end flag.
            rows = new Vector<>();
            keys = new Vector<>();
            modifiedRows = new Vector<>();

            try
            {
                fireTableChanged(null);
            }
            catch (Exception e) {}
        }

        /**
         * Inserts an empty row at rowId (0 up to the current row count) and marks it modified.
         * Modified indices at or after rowId first move up by one so they still name the same
         * rows; for example [2, 5] becomes [2, 6] before 3 is added for an insert at 3.
         */
        public void addRow(int rowId)

        {
            //Increment the row Id of any modified rows that are after the added row
            for (int i = 0; i < modifiedRows.size(); i++)
            {
                int row = modifiedRows.elementAt(i);

                if (row >= rowId)
                {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            Vector<Object> newRow = new Vector<>();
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
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            // Duty paid starts as false rather than null because save unboxes this cell.
            newRow.addElement(new Boolean(false));
            newRow.addElement(null);
            // insertElementAt accepts rowId from 0 to the current size and throws beyond that.
            rows.insertElementAt(newRow, rowId);

            // All six keys start null; a null item ID is what marks the row as never saved.
            Vector<Object> newKey = new Vector<>();
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            // A new row always counts as modified so save processes it, and one still without a
            // reason stops the save with 'Please select a reason'.
            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
            {
                modifiedRows.addElement(new Integer(rowId));
            }

            try
            {
                // Full refresh: the table rebuilds its columns, so callers re-apply widths and
                // cell setup.
                fireTableChanged(null);
            }
            catch (Exception e) {}
        }

        public void deleteRow(int rowSelected) throws Exception

        {
        }

        /**
         * Writes each row in modifiedRows in list order: checks it, turns the reason and warehouse
         * names into IDs, applies its category's rules including any re-land, works out the cost
         * figures, then updates or inserts the item and refreshes its accruals. The first failing
         * row throws and leaves modifiedRows unchanged, so rows written before it stay written and
         * are written again on the next save.
         */
        public void save() throws Exception

        {
            // This local query shadows the model's paging query field, so the lookups below leave
            // the paging SQL untouched.
            String query = "";
            String saveStatement = "";

            try
            {
                amountFormat.setCurrencySymbol(getCurrencySymbol());
                amountFormat.setShowCurrencySymbol(true);
            }
            catch (Exception ex) {}

            LightAmountField unitPrice = new LightAmountField();
            unitPrice.setAmountFormat(amountFormat);
            LightAmountField unitDuty = new LightAmountField();
            unitDuty.setAmountFormat(amountFormat);
            LightNumberField casesCredited = new LightNumberField();
            LightNumberField bottlesCredited = new LightNumberField();
            LightAmountField creditCaseAmount = new LightAmountField();
            creditCaseAmount.setAmountFormat(amountFormat);
            LightAmountField totalPrice = new LightAmountField();
            totalPrice.setAmountFormat(amountFormat);
            LightAmountField totalDuty = new LightAmountField();
            totalDuty.setAmountFormat(amountFormat);
            LightDateField landedAtWarehouseDate = new LightDateField();
            landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightAmountField reLandedDutyAmount = new LightAmountField();
            reLandedDutyAmount.setAmountFormat(amountFormat);
            LightNumberField origCasesCredited = new LightNumberField();
            LightNumberField origBottlesCredited = new LightNumberField();
            // The parent's raised date, held in a date field, drives the dated standard and margin
            // adjustment cost lookups.
            LightDateField raisedDate = new LightDateField();
            raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            raisedDate.setDate(getRaisedDate());

            for (int row = 0; row < modifiedRows.size(); row++)
            {
                // Indices refer to rows of the set currently loaded.
                int rowId = modifiedRows.elementAt(row).intValue();

                //Validate
                if (((String) getValueAt(rowId, creditReasonColumn)) == null ||
                     ((String) getValueAt(rowId, creditReasonColumn)).equals(""))
                {
                    // A missing or blank reason stops the whole save at this row, before anything
                    // for it is written.
                    throw new Exception("Please select a reason");
                }

                // Product and stock item keys are unboxed without a check; load, add and splitItem
                // all set them.
                long productID = ((Long) getKeyValueAt(rowId, 1)).longValue();
                long stockItemID = ((Long) getKeyValueAt(rowId, 2)).longValue();
                long salesOrderID = 0;
                int salesOrderItemID = 0;
                long reLandedStockItemID = 0;
                // Sales order keys may be null, in which case they count as 0.
                if (getKeyValueAt(rowId, 3) != null)
                {
                    salesOrderID = ((Long) getKeyValueAt(rowId, 3)).longValue();
                }
                if (getKeyValueAt(rowId, 4) != null)
                {
                    salesOrderItemID = ((Integer) getKeyValueAt(rowId, 4)).intValue();
                }

                // A null or 0 re-land key means no re-landed stock item has been created for this
                // row.
                if (getKeyValueAt(rowId, 5) != null)
                {
                    reLandedStockItemID = ((Long) getKeyValueAt(rowId, 5)).longValue();
                }

                try
                {
                    // A quantity or amount that will not parse counts as zero, since the fields
                    // are reused across the loop.
                    unitPrice.setAmount((String) getValueAt(rowId, casePriceColumn));
                }
                catch (Exception e) {unitPrice.setAmount(0.0);}
                try
                {
                    unitDuty.setAmount((String) getValueAt(rowId, caseDutyColumn));
                }
                catch (Exception e) {unitDuty.setAmount(0.0);}
                try
                {
                    casesCredited.setNumber((String) getValueAt(rowId, casesCreditedColumn));
                }
                catch (Exception e) {casesCredited.setNumber(0);}
                try
                {
                    bottlesCredited.setNumber((String) getValueAt(rowId, bottlesCreditedColumn));
                }
                catch (Exception e) {bottlesCredited.setNumber(0);}
                try
                {
                    creditCaseAmount.setAmount((String) getValueAt(rowId, creditCaseAmountColumn));
                }
                catch (Exception e) {creditCaseAmount.setAmount(0.0);}
                try
                {
                    totalPrice.setAmount((String) getValueAt(rowId, totalPriceColumn));
                }
                catch (Exception e) {totalPrice.setAmount(0.0);}
                try
                {
                    totalDuty.setAmount((String) getValueAt(rowId, totalDutyColumn));
                }
                catch (Exception e) {totalDuty.setAmount(0.0);}
                // The landed date is used only by the re-land calls, which run after the check
                // that the cell holds a date.
                try
                {
                    landedAtWarehouseDate.setDate((Date) getValueAt(rowId, landedAtWarehouseDateColumn));
                }
                catch (Exception e) {}
                try
                {
                    reLandedDutyAmount.setAmount((String) getValueAt(rowId, reLandDutyAmountColumn));
                }
                catch (Exception e) {reLandedDutyAmount.setAmount(0.0);}

                int creditReasonID = 0;
                int creditReasonCategoryID = 0;
                // The reason is non-blank here; text naming no loaded reason gives ID 0 and
                // category 0, so no category branch below applies to it.
                String creditReason = (String) getValueAt(rowId, creditReasonColumn);
                if (creditReason != null)
                {
                    creditReasonID = getCreditReasonID(creditReason);
                    creditReasonCategoryID = getCreditReasonCategoryID(creditReason);
                }

                long warehouseID = 0;
                // Column 11 is the Warehouse column; a blank or unknown name gives ID 0, and the
                // costing below then uses the credit note's warehouse.
                String warehouseName = (String) getValueAt(rowId, 11);
                if (warehouseName != null)
                {
                    warehouseID = getWarehouseID(warehouseName);
                }

                String lcbClaimReference = (String) getValueAt(rowId, lcbClaimReferenceColumn);
                if (lcbClaimReference != null)
                {
                    // Quoted for the SQL text after StringManager.SQLStringFormat; a null
                    // reference stays null and concatenates as the word null, which the statement
                    // reads as SQL NULL.
                    lcbClaimReference = "'" + StringManager.SQLStringFormat(lcbClaimReference.trim()) + "'";
                }

                // Written as a quoted 'T' or 'F' literal, matching what loadRecordSet reads back.
                String dutyPaid = "'F'";
                if (((Boolean) getValueAt(rowId, dutyPaidColumn)).booleanValue())
                {
                    dutyPaid = "'T'";
                }

                // Category 1 needs a quantity and a claim reference. The checks look at the raw
                // cell text, so '0' counts as entered.
                if (creditReasonCategoryID == 1)
                {
                    if ((((String) getValueAt(rowId, casesCreditedColumn)) == null ||
                         ((String) getValueAt(rowId, casesCreditedColumn)).equals("")) &&
                        (((String) getValueAt(rowId, bottlesCreditedColumn)) == null ||
                         ((String) getValueAt(rowId, bottlesCreditedColumn)).equals("")))
                    {
                        // Either cases or bottles is enough; only both blank is refused.
                        throw new Exception("Please enter a number of cases and/or bottles to be credited");
                    }

                    // Column 12 is the claim reference column.
                    if (((String) getValueAt(rowId, 12)) == null || //LCB claim reference
                        ((String) getValueAt(rowId, 12)).equals(""))
                    {
                        throw new Exception("Please enter a claim reference");
                    }
                }
                else if (creditReasonCategoryID == 2)
                {
                    // Category 2 also needs a quantity; stock is touched only when a new rotation
                    // number is entered.
                    if ((((String) getValueAt(rowId, casesCreditedColumn)) == null ||
                         ((String) getValueAt(rowId, casesCreditedColumn)).equals("")) &&
                        (((String) getValueAt(rowId, bottlesCreditedColumn)) == null ||
                         ((String) getValueAt(rowId, bottlesCreditedColumn)).equals("")))
                    {
                        throw new Exception("Please enter a number of cases and/or bottles to be credited");
                    }

                    String rotationNumber = (String) getValueAt(rowId, reLandRotationNumberColumn); //New rotation number

                    // Without a new rotation the row is saved as a plain credit note item with no
                    // stock movement.
                    if (rotationNumber != null && !rotationNumber.equals(""))
                    {
                        if (((String) getValueAt(rowId, warehouseColumn)) == null || //Warehouse
                            ((String) getValueAt(rowId, warehouseColumn)).equals(""))
                        {
                            // A re-land needs a target warehouse and a landed date, both checked
                            // before any stock row is written.
                            throw new Exception("Please select a warehouse");
                        }

                        if (((Date) getValueAt(rowId, landedAtWarehouseDateColumn)) == null) //Landed at warehouse date
                        {
                            throw new Exception("Please enter a landed at warehouse date for the new rotation");
                        }

                        // Quoted once here for use in both the create and the update statements.
                        rotationNumber = "'" + StringManager.SQLStringFormat(rotationNumber.trim()) + "'";

                        //Create a new stock item if none has been re-landed for this row yet
                        if (reLandedStockItemID == 0)
                        {
                            // First save of a re-land for this row; the new stock item's ID goes
                            // into key 5 straight away, so later saves of the row take the update
                            // branch instead of creating another stock item.
                            reLandedStockItemID = createReLandedStockItem(stockItemID, rotationNumber,
                                landedAtWarehouseDate, salesOrderID, salesOrderItemID, productID,
                                casesCredited.getNumber(), bottlesCredited.getNumber(), dutyPaid,
                                (float) reLandedDutyAmount.getAmount(), warehouseID);
                            //Store the ID of the new stock item
                            setKeyValueAt(new Long(reLandedStockItemID), rowId, 5);
                        }
                        else //Otherwise update the existing re-landed stock item
                        {
                            // For rows already saved, the entered quantities are passed on and the
                            // update works out the change from the stock item's current quantities.
                            if (checkDBRow(rowId)) //Only for rows already saved
                            {
                                // The item ID key is set for any row checkDBRow has just
                                // confirmed, so this unboxing does not meet a null.
                                int itemID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                                query = " select CasesCredited, " +
                                                "BottlesCredited " +
                                        "from " +
                                        "       tblCreditNoteItem " +
                                        "where " +
                                        "        CreditNoteID = " + creditNoteID + " and " +
                                        "        ItemID = " + itemID;

                                try
                                {
                                    ResultSet resultSet = Params.db_statement.executeQuery(query);

                                    if (resultSet.next())
                                    {
                                        origCasesCredited.setNumber(resultSet.getInt(1));
                                        origBottlesCredited.setNumber(resultSet.getInt(2));
                                    }

                                    resultSet.close();
                                }
                                catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}

                                // Passes the full quantities now entered and the latest duty
                                // amount; the warehouse passed may differ from the one the stock
                                // item was first landed in.
                                updateReLandedStockItem(reLandedStockItemID, rotationNumber,
                                    landedAtWarehouseDate, salesOrderID, salesOrderItemID, productID,
                                    casesCredited.getNumber(),
                                    bottlesCredited.getNumber(),
                                    dutyPaid, (float) reLandedDutyAmount.getAmount(), warehouseID);
                            }
                        }
                    }
                }
                else if (creditReasonCategoryID == 3)
                {
                    // Category 3 credits bottles at an entered per-case amount, so both must be
                    // filled; its cost figures are left at zero below.
                    if ((((String) getValueAt(rowId, bottlesCreditedColumn)) == null ||
                         ((String) getValueAt(rowId, bottlesCreditedColumn)).equals("")))
                    {
                        // Here bottles are required on their own; cases alone do not satisfy this
                        // category.
                        throw new Exception("Please enter a number of bottles to be credited");
                    }

                    if ((((String) getValueAt(rowId, creditCaseAmountColumn)) == null ||
                         ((String) getValueAt(rowId, creditCaseAmountColumn)).equals("")))
                    {
                        throw new Exception("Please enter a credit amount per case");
                    }
                }

                //Calculate the costs
                float standardCaseCost = 0;
                float standardTotalCost = 0;
                float marginAdjustmentCaseCost = 0;
                float marginAdjustmentTotalCost = 0;
                float productCost = 0;
                float shippingCost = 0;
                float rhdCost = 0;
                float rentCost = 0;
                float additionalCost = 0;

                //Costs are left at 0 for credit reason category 3
                if (creditReasonCategoryID != 3)
                {
                    // Cases credited as a float, so loose bottles can be added as a fraction of a
                    // case.
                    float totalNumCases = casesCredited.getNumber();
                    int bottlesPerCase = 0;

                    // Bottles per case stays 0 when there is no product, and the bottle fraction
                    // below is then skipped.
                    if (productID > 0)
                    {
                        //Get the number of bottles per case for this product
                        query = " select BottlesPerCase " +
                                "from " +
                                "       tblProduct " +
                                "where " +
                                "        ID = " + productID;

                        try
                        {
                            ResultSet resultSet = Params.db_statement.executeQuery(query);

                            if (resultSet.next())
                            {
                                bottlesPerCase = resultSet.getInt(1);
                            }

                            resultSet.close();
                        }
                        catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
                    }

                    //Get the standard case cost
                    if (bottlesCredited.getNumber() > 0 && productID > 0)
                    {
                        // Example: 3 cases and 6 bottles at 12 bottles per case give 3.5 cases.
                        totalNumCases = totalNumCases + ((float) bottlesCredited.getNumber() / bottlesPerCase);
                    }

                    // The row's warehouse prices the standard cost when one is set; otherwise the
                    // credit note's warehouse from the parent is used.
                    if (warehouseID != 0)
                    {
                        // Looked up for the product and raised date, then passed through
                        // Params.round with 2 places.
                        standardCaseCost = (float) Params.round(Params.getStandardCaseCost(productID, raisedDate, warehouseID), 2);
                    }
                    else //User has not entered a warehouse
                    {
                        standardCaseCost = (float) Params.round(Params.getStandardCaseCost(productID, raisedDate, getCreditNoteWarehouseID()), 2);
                    }
                    // Example: a case cost of 12.40 over 3.5 cases gives 43.40.
                    standardTotalCost = (float) Params.round(standardCaseCost * totalNumCases, 2);

                    //Get the customer's currency code
                    int currencyID = 0;
                    String currencyCode = "";
                    String currencySymbol = "";
                    // The customer's sales order currency, found through the parent's customer ID,
                    // selects the margin adjustment rate.
                    query = " select tblCustomer.SalesOrderCurrencyID, " +
                            "        tblCurrency.Code, " +
                            "        tblCurrency.Symbol " +
                            "from " +
                            "        tblCustomer left join tblCurrency on " +
                            "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID " +
                            "where " +
                            "        tblCustomer.ID = " + getCustomerID();

                    try
                    {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);

                        if (resultSet.next())
                        {
                            currencyID = resultSet.getInt(1);
                            currencyCode = resultSet.getString(2);
                            currencySymbol = resultSet.getString(3);
                            // A null code or symbol becomes '' so later calls always get a String.
                            if (currencyCode != null)
                            {
                                currencyCode = currencyCode.trim();
                            }
                            else
                            {
                                currencyCode = "";
                            }
                            if (currencySymbol != null)
                            {
                                currencySymbol = currencySymbol.trim();
                            }
                            else
                            {
                                currencySymbol = "";
                            }
                        }

                        resultSet.close();
                    }
                    catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}

                    //Get the margin adjustment case cost
                    marginAdjustmentCaseCost = (float) Params.round(Params.getMarginAdjustmentCaseCost(productID, raisedDate, currencyID, currencyCode), 2);
                    // Scaled by the same number of cases as the standard cost.
                    marginAdjustmentTotalCost = (float) Params.round(marginAdjustmentCaseCost * totalNumCases, 2);

                    //Set the buying item cost fields
                    query = " select ProductCost, " +
                            "        ShippingCost, " +
                            "        RHDCost, " +
                            "        RentCost, " +
                            "        AdditionalCost, " +
                            "        CasesOrdered, " +
                            "        BottlesOrdered " +
                            "from " +
                            "       tblSalesOrderItem " +
                            "where " +
                            "        SalesOrderID = " + salesOrderID + " and " +
                            "        ItemID = " + salesOrderItemID;

                    try
                    {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);

                        // With no matching sales order line, product, shipping, RHD, rent and
                        // additional costs all stay 0.
                        if (resultSet.next())
                        {
                            float salesOrderItemProductCost = resultSet.getFloat(1);
                            float salesOrderItemShippingCost = resultSet.getFloat(2);
                            float salesOrderItemRHDCost = resultSet.getFloat(3);
                            float salesOrderItemRentCost = resultSet.getFloat(4);
                            float salesOrderItemAdditionalCost = resultSet.getFloat(5);
                            int salesOrderItemCases = resultSet.getInt(6);
                            int salesOrderItemBottles = resultSet.getInt(7);
                            // Size of the sold line in cases; for example 10 cases and 6 bottles
                            // at 12 per case is 10.5.
                            float salesOrderItemTotalCases = salesOrderItemCases + ((float) salesOrderItemBottles / bottlesPerCase);

                            // Each buying cost is the line's cost scaled by the share credited; a
                            // product cost of 600 on a 12-case line with 3.5 cases credited gives
                            // 600 × 3.5 / 12 = 175.
                            productCost = (float) Params.round(salesOrderItemProductCost * (totalNumCases / salesOrderItemTotalCases), 2);
                            shippingCost = (float) Params.round(salesOrderItemShippingCost * (totalNumCases / salesOrderItemTotalCases), 2);
                            rhdCost = (float) Params.round(salesOrderItemRHDCost * (totalNumCases / salesOrderItemTotalCases), 2);
                            rentCost = (float) Params.round(salesOrderItemRentCost * (totalNumCases / salesOrderItemTotalCases), 2);
                            additionalCost = (float) Params.round(salesOrderItemAdditionalCost * (totalNumCases / salesOrderItemTotalCases), 2);
                        }

                        resultSet.close();
                    }
                    catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
                }

                // Set from the key on update or from getItemID on insert, and passed to the
                // accrual update either way.
                int itemID = 0;

                try
                {
                    //Save the credit note item table
                    if (checkDBRow(rowId)) //Update record
                    {
                        // Row confirmed in the database: every column, the costs above included,
                        // is rewritten by CreditNoteID and ItemID.
                        itemID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                        saveStatement = " update tblCreditNoteItem " +
                                        "      set " +
                                               "ProductID = " + productID + ", " +
                                               "StockItemID = " + stockItemID + ", " +
                                               "SalesOrderID = " + salesOrderID + ", " +
                                               "SalesOrderItemID = " + salesOrderItemID + ", " +
                                               "UnitPrice = " + unitPrice.getAmount() + ", " +
                                               "UnitDuty = " + unitDuty.getAmount() + ", " +
                                               "CasesCredited = " + casesCredited.getNumber() + ", " +
                                               "BottlesCredited = " + bottlesCredited.getNumber() + ", " +
                                               "CreditCaseAmount = " + creditCaseAmount.getAmount() + ", " +
                                               "TotalPrice = " + totalPrice.getAmount() + ", " +
                                               "TotalDuty = " + totalDuty.getAmount() + ", " +
                                               "CreditReasonID = " + creditReasonID + ", " +
                                               "LCBClaimReference = " + lcbClaimReference + ", " +
                                               "ReLandStockItemID = " + reLandedStockItemID + ", " +
                                               "ReLandedDutyAmount = " + reLandedDutyAmount.getAmount() + ", " +
                                               "       WarehouseID = " + warehouseID + ", " +
                                               "       StandardCaseCost = " + standardCaseCost + ", " +
                                               "       StandardTotalCost = " + standardTotalCost + ", " +
                                               "       MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost + ", " +
                                               "       MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost + ", " +
                                               "       ProductCost = " + productCost + ", " +
                                               "       ShippingCost = " + shippingCost + ", " +
                                               "       RHDCost = " + rhdCost + ", " +
                                               "       RentCost = " + rentCost + ", " +
                                               "       AdditionalCost = " + additionalCost + " " +
                                        "where " +
                                        "        CreditNoteID = " + creditNoteID + " and " +
                                        "        ItemID = " + itemID;

                        try
                        {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
                    }
                    else //Insert a new record
                    {
                        //Get the next item ID for this credit note
                        try
                        {
                            // Next free item number for this credit note; the key is stored before
                            // the insert, so if a later row fails, this one is found by checkDBRow
                            // and updated on the next save rather than inserted again.
                            itemID = getItemID();
                            //Store the ID of the new table record
                            setKeyValueAt(new Integer(itemID), rowId, 0);
                        }
                        catch (Exception e)
                        {
                            throw e;
                        }

                        // Inserts the new item with the credit note ID, the new item number and
                        // the same values the update branch writes.
                        saveStatement = " insert into tblCreditNoteItem " +
                                        "   (CreditNoteID, " +
                                        "    ItemID, " +
                                        "    ProductID, " +
                                        "    StockItemID, " +
                                        "    SalesOrderID, " +
                                        "    SalesOrderItemID, " +
                                        "    UnitPrice, " +
                                        "    UnitDuty, " +
                                        "    CasesCredited, " +
                                        "    BottlesCredited, " +
                                        "    CreditCaseAmount, " +
                                        "    TotalPrice, " +
                                        "    TotalDuty, " +
                                        "    CreditReasonID, " +
                                        "    LCBClaimReference, " +
                                        "    ReLandStockItemID, " +
                                        "    ReLandedDutyAmount, " +
                                        "    WarehouseID, " +
                                        "    StandardCaseCost, " +
                                        "    StandardTotalCost, " +
                                        "    MarginAdjustmentCaseCost, " +
                                        "    MarginAdjustmentTotalCost, " +
                                        "    ProductCost, " +
                                        "    ShippingCost, " +
                                        "    RHDCost, " +
                                        "    RentCost, " +
                                        "    AdditionalCost) " +
                                        "values (" + creditNoteID + "," +
                                                   itemID + "," +
                                                   productID + "," +
                                                   stockItemID + "," +
                                                   salesOrderID + "," +
                                                   salesOrderItemID + "," +
                                                   unitPrice.getAmount() + "," +
                                                   unitDuty.getAmount() + "," +
                                                   casesCredited.getNumber() + "," +
                                                   bottlesCredited.getNumber() + "," +
                                                   creditCaseAmount.getAmount() + "," +
                                                   totalPrice.getAmount() + "," +
                                                   totalDuty.getAmount() + "," +
                                                   creditReasonID + "," +
                                                   lcbClaimReference + "," +
                                                   reLandedStockItemID + "," +
                                                   reLandedDutyAmount.getAmount() + "," +
                                                   warehouseID + "," +
                                                   standardCaseCost + "," +
                                                   standardTotalCost + "," +
                                                   marginAdjustmentCaseCost + "," +
                                                   marginAdjustmentTotalCost + "," +
                                                   productCost + "," +
                                                   shippingCost + "," +
                                                   rhdCost + "," +
                                                   rentCost + "," +
                                                   additionalCost + ")";

                        try
                        {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
                    }

                    //Update any credit note accruals for this credit note item
                    Accrual.updateCreditNoteItemAccruals(creditNoteID, itemID);
                }
                catch (Exception e) {throw e;}
            } //End for
            //Reset the modified indicator
            modifiedRows = new Vector<>();
        }

        ///////////////////
        // Re-Land rules //
        ///////////////////

        //Create a new stock item record for a re-landed item
        private long createReLandedStockItem(long oldStockItemID, String rotationNumber,
                                             LightDateField landedAtWarehouseDate,
                                             long salesOrderID,
                                             int salesOrderItemID,
                                             long productID,
                                             int wholeCases,
                                             int looseBottles,
                                             String dutyPaid,
                                             float reLandedDutyAmnt,
                                             long warehouseID) throws Exception

        {
            // Creates the stock item for a re-landed quantity and books it in: reads the product
            // and the stock item the goods were sold from, finds or creates the stock row for the
            // target warehouse, prices the RHD cost, inserts the stock item, adds the quantities
            // to the stock row, writes re-land history and an audit entry, and passes the
            // quantities to updateSalesOrder. Returns the new stock item ID.
            long newStockItemID = 0;
            long stockID = 0;
            long stockWarehouseID = 0;
            long purchaseOrderID = 0;
            int purchaseOrderItemID = 0;
            int bottlesPerCase = 0;
            int casesPerPallet = 0;
            float volumeOfLiquid = 0;
            int totalBottles = 0;
            long supplierID = 0;
            float caseVolume = 0;
            float warehouseRHAndDCost = 0;
            int warehouseRHAndDPerCaseOrPallette = 0;
            float halfRateVolume = 0;

            try
            {
                amountFormat.setCurrencySymbol(getCurrencySymbol());
                amountFormat.setShowCurrencySymbol(true);
            }
            catch (Exception ex) {}

            LightAmountField RHAndDCost = new LightAmountField();
            RHAndDCost.setAmountFormat(amountFormat);
            // Today bounds the effective date of the RHD rate chosen below.
            LightDateField today = new LightDateField();
            today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            today.setDate(Params.getCurrentDate());

            try
            {
                //Get the product details
                String query = " select BottlesPerCase, " +
                               "        CasesPerPalletOutbound, " +
                               "        VolumeOfLiquid, " +
                               "        SupplierID " +
                               "from " +
                               "       tblProduct " +
                               "where " +
                               "        ID = " + productID;

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                // A missing product leaves bottles per case, pallet size, volume and supplier at
                // 0.
                if (resultSet.next())
                {
                    bottlesPerCase = resultSet.getInt(1);
                    casesPerPallet = resultSet.getInt(2);
                    volumeOfLiquid = resultSet.getFloat(3);
                    supplierID = resultSet.getLong(4);
                }

                resultSet.close();

                // Example: 2 cases and 3 bottles at 12 bottles per case give 27 bottles.
                totalBottles = (wholeCases * bottlesPerCase) + looseBottles; //Bottles only
                // Volume of one case, compared below with the warehouse's half-rate volume.
                caseVolume = volumeOfLiquid * bottlesPerCase;

                // The new item keeps the stock row and purchase order link of the stock item the
                // goods were sold from.
                query = " select StockID, " +
                        "        PurchaseOrderID, " +
                        "        PurchaseOrderItemID " +
                        "from " +
                        "       tblStockItem " +
                        "where " +
                        "        ID = " + oldStockItemID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    stockID = resultSet.getLong(1);
                    purchaseOrderID = resultSet.getLong(2);
                    purchaseOrderItemID = resultSet.getInt(3);
                }

                resultSet.close();

                //Check if the new warehouse ID is the same as the stock warehouse ID and, if not,
                //get the corresponding stock record for the warehouse
                query = " select WarehouseID " +
                        "from " +
                        "       tblStock " +
                        "where " +
                        "        ID = " + stockID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    stockWarehouseID = resultSet.getLong(1);
                }

                resultSet.close();

                // A re-land into another warehouse needs that warehouse's stock row for the
                // product: the existing one if found, otherwise a new one.
                if (stockWarehouseID != warehouseID)
                {
                    boolean foundStock = false;

                    query = " select ID " +
                            "from " +
                            "       tblStock " +
                            "where " +
                            "        ProductID = " + productID + " and " +
                            "        WarehouseID = " + warehouseID;

                    resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next())
                    {
                        stockID = resultSet.getLong(1);
                        foundStock = true;
                    }

                    resultSet.close();

                    //Create a new stock record for the re-landed item warehouse if it doesn't exist
                    if (!foundStock)
                    {
                        // The new stock row starts at zero in every quantity; the increment below
                        // adds the re-landed amount to it.
                        stockID = (int) IDGenerator.getID("tblStock", "ID");
                        String saveStatement = " insert into tblStock " +
                                               "   (ID, " +
                                               "    ProductID, " +
                                               "    WarehouseID, " +
                                               "    WholeCases, " +
                                               "    LooseBottles, " +
                                               "    TotalBottles, " +
                                               "    WholeCasesFrozen, " +
                                               "    LooseBottlesFrozen, " +
                                               "    TotalBottlesFrozen, " +
                                               "    WholeCasesHeld, " +
                                               "    LooseBottlesHeld, " +
                                               "    TotalBottlesHeld) " +
                                               "values (" + stockID + "," +
                                                          productID + "," +
                                                          warehouseID + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + ")";

                        Params.db_statement.executeUpdate(saveStatement);
                    }
                }

                //Calculate the re-lands cost
                query = " select tblWarehouseRHD.Cost, " +
                        "        tblWarehouseRHD.CostPer, " +
                        "        tblWarehouse.HalfRateVolume " +
                        "from " +
                        "       tblWarehouseRHD, " +
                        "       tblWarehouse " +
                        "where " +
                        "        tblWarehouse.ID = tblWarehouseRHD.WarehouseID and " +
                        "        tblWarehouse.ID = " + warehouseID + " and " +
                        "    (tblWarehouseRHD.SupplierID is null or tblWarehouseRHD.SupplierID = 0 or " +
                        "     tblWarehouseRHD.SupplierID = " + supplierID + ") and " +
                        "        tblWarehouseRHD.EffectiveDate <= " + today.getDBQueryDate() + " " +
                        "order by " +
                                "tblWarehouseRHD.SupplierID desc, " +
                                "tblWarehouseRHD.EffectiveDate desc";

                // Only the first row is used: ordering by SupplierID descending puts a rate for
                // this product's supplier ahead of general rates with SupplierID 0, then the
                // latest effective date up to today wins. With no matching rate the cost and its
                // basis stay 0.
                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    warehouseRHAndDCost = resultSet.getFloat(1);
                    warehouseRHAndDPerCaseOrPallette = resultSet.getInt(2);
                    halfRateVolume = resultSet.getFloat(3);

                    // Cases no bigger than the half-rate volume pay half; for example 12 bottles
                    // of 0.75 make a case volume of 9, so a half-rate volume of 10 halves the
                    // rate.
                    if (halfRateVolume != 0 && caseVolume <= halfRateVolume)
                    {
                        warehouseRHAndDCost = warehouseRHAndDCost * 0.5F;
                    }
                }

                resultSet.close();

                // Stock quantities before the increment, recorded as the old values in the audit
                // entry.
                int stockCases = 0;
                int stockLooseBottles = 0;
                int stockTotalBottles = 0;

                query = " select WholeCases, " +
                        "       LooseBottles, " +
                        "       TotalBottles " +
                        "from " +
                        "       tblStock " +
                        "where " +
                        "       ID = " + stockID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    stockCases = resultSet.getInt(1);
                    stockLooseBottles = resultSet.getInt(2);
                    stockTotalBottles = resultSet.getInt(3);
                }

                resultSet.close();

                //Set costs for re-lands
                if (warehouseRHAndDPerCaseOrPallette == 1)
                {
                    // Basis 1 charges per whole case; a rate of 1.50 on 20 cases gives 30.
                    RHAndDCost.setAmount(warehouseRHAndDCost * wholeCases);
                }
                if (warehouseRHAndDPerCaseOrPallette == 2)
                {
                    // Basis 2 charges per pallet; a rate of 20 on 30 cases at 60 cases per pallet
                    // gives 10. Loose bottles are not charged under either basis, and any other
                    // basis leaves the cost as the field started.
                    RHAndDCost.setAmount(warehouseRHAndDCost * ((float) wholeCases / (float) casesPerPallet));
                }

                //Get a new stock item ID
                newStockItemID = IDGenerator.getID("tblStockItem", "ID");

                // Landed and current bottles both equal the re-landed total; held quantities start
                // at 0 and the item is written as not frozen.
                String saveStatement = " insert into tblStockItem " +
                                              "(ID, " +
                                              "StockID, " +
                                              "PurchaseOrderID, " +
                                              "PurchaseOrderItemID, " +
                                              "RotationNumber, " +
                                              "LandedAtWarehouseDate, " +
                                              "TotalBottlesLanded, " +
                                              "WholeCases, " +
                                              "LooseBottles, " +
                                              "TotalBottles, " +
                                              "RHAndDCost, " +
                                              "DutyPaid, " +
                                              "WholeCasesHeld, " +
                                              "LooseBottlesHeld, " +
                                              "TotalBottlesHeld, " +
                                              "Frozen) " +
                                              "values (" + newStockItemID + "," +
                                                         stockID + "," +
                                                         purchaseOrderID + "," +
                                                         purchaseOrderItemID + "," +
                                                         rotationNumber + "," +
                                                         landedAtWarehouseDate.getDBDate() + "," +
                                                         totalBottles + "," +
                                                         wholeCases + "," +
                                                         looseBottles + "," +
                                                         totalBottles + "," +
                                                         RHAndDCost.getAmount() + "," +
                                                         dutyPaid + "," +
                                                         0 + "," +
                                                         0 + "," +
                                                         0 + "," +
                                                         "'F')";
                Params.db_statement.executeUpdate(saveStatement);

                //Increment the corresponding stock record
                saveStatement = " update tblStock " +
                                "      set " +
                                "        WholeCases = WholeCases + " + wholeCases + ", " +
                                "        LooseBottles = LooseBottles + " + looseBottles + ", " +
                                "        TotalBottles = TotalBottles + " + totalBottles + " " +
                                "where " +
                                "        ID = " + stockID;

                // Adds the re-landed quantities to the stock row, which may be the target
                // warehouse's row chosen above.
                Params.db_statement.executeUpdate(saveStatement);

                //Add to Re-Land history table
                saveStatement = " insert into tblReLandedHistory " +
                                              "(SalesOrderID, " +
                                              "SalesOrderItemID, " +
                                              "ReLandedStockItemID, " +
                                              "CasesReLanded, " +
                                              "BottlesReLanded) " +
                                              "values (" + salesOrderID + "," +
                                                         salesOrderItemID + "," +
                                                         newStockItemID + "," +
                                                         wholeCases + "," +
                                                         looseBottles + ")";

                // History row keyed by sales order, sales order line and stock item;
                // updateReLandedStockItem later adjusts it through those three values.
                Params.db_statement.executeUpdate(saveStatement);

                //Add to the Stock Audit Trail table
                int stockItemCasesNew = 0;
                int stockItemLooseBottlesNew = 0;
                int stockItemTotalBottlesNew = 0;
                int stockCasesNew = 0;
                int stockLooseBottlesNew = 0;
                int stockTotalBottlesNew = 0;

                // Quantities re-read after the writes, recorded as the new values in the audit
                // entry.
                query = " select tblStockItem.WholeCases, " +
                        "        tblStockItem.LooseBottles, " +
                        "        tblStockItem.TotalBottles, " +
                        "        tblStock.WholeCases, " +
                        "        tblStock.LooseBottles, " +
                        "        tblStock.TotalBottles " +
                        "from " +
                        "        tblStockItem, " +
                        "        tblStock " +
                        "where " +
                        "        tblStock.ID = tblStockItem.StockID and " +
                        "        tblStockItem.ID = " + newStockItemID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    stockItemCasesNew = resultSet.getInt(1);
                    stockItemLooseBottlesNew = resultSet.getInt(2);
                    stockItemTotalBottlesNew = resultSet.getInt(3);
                    stockCasesNew = resultSet.getInt(4);
                    stockLooseBottlesNew = resultSet.getInt(5);
                    stockTotalBottlesNew = resultSet.getInt(6);
                }

                resultSet.close();

                //Get a new stock audit trail ID
                long stockAuditTrailID = IDGenerator.getID("tblStockAuditTrail", "ID");

                LightDateTimeField entryDateTime = new LightDateTimeField();
                entryDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);
                entryDateTime.setDateTime(Params.getCurrentTime());

                // Audit entry: the stock item is new, so its old quantities are written as 0.
                saveStatement = " insert into tblStockAuditTrail " +
                                               "(ID, " +
                                               "EntryDateTime, " +
                                               "Description, " +
                                               "StockItemID, " +
                                               "SalesOrderID, " +
                                               "SalesOrderItemID, " +
                                               "StockItemCasesOld, " +
                                               "StockItemLooseBottlesOld, " +
                                               "StockItemTotalBottlesOld, " +
                                               "StockCasesOld, " +
                                               "StockLooseBottlesOld, " +
                                               "StockTotalBottlesOld, " +
                                               "StockItemCasesNew, " +
                                               "StockItemLooseBottlesNew, " +
                                               "StockItemTotalBottlesNew, " +
                                               "StockCasesNew, " +
                                               "StockLooseBottlesNew, " +
                                               "StockTotalBottlesNew) " +
                                               "values (" + stockAuditTrailID + "," +
                                                        entryDateTime.getDBDateTime() + "," +
                                                        "'Sales order item re-landed'," +
                                                        newStockItemID + "," +
                                                        salesOrderID + "," +
                                                        salesOrderItemID + "," +
                                                        0 + "," + //New stock item
                                                        0 + "," + //therefore no old
                                                        0 + "," + //stock item quantities
                                                        stockCases + "," +
                                                        stockLooseBottles + "," +
                                                        stockTotalBottles + "," +
                                                        stockItemCasesNew + "," +
                                                        stockItemLooseBottlesNew + "," +
                                                        stockItemTotalBottlesNew + "," +
                                                        stockCasesNew + "," +
                                                        stockLooseBottlesNew + "," +
                                                        stockTotalBottlesNew + ")";

                Params.db_statement.executeUpdate(saveStatement);

                //If the stock item record is empty, set the finished date to today
                if (stockItemTotalBottlesNew == 0)
                {
                    // A stock item holding no bottles, such as one re-landed with 0 cases and 0
                    // bottles, is marked finished today.
                    LightDateField finishedDate = new LightDateField();
                    finishedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                    finishedDate.setDate(Params.getCurrentDate());

                    saveStatement = " update tblStockItem " +
                                          "set " +
                                          "FinishedDate = " + finishedDate.getDBDate() + " " +
                                          "where " +
                                          "ID = " + newStockItemID;

                    Params.db_statement.executeUpdate(saveStatement);
                }

                //Update the sales order item and sales order
                updateSalesOrder(salesOrderID, salesOrderItemID, productID, bottlesPerCase, wholeCases, looseBottles, reLandedDutyAmnt);
            }
            catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
            catch (Exception ex) {throw ex;}

            // Reached only if every statement succeeded; SQL errors above are rethrown with their
            // state and code.
            return newStockItemID;
        }

        //Update an existing re-landed stock item record
        private void updateReLandedStockItem(long stockItemID, String rotationNumber,
                                             LightDateField landedAtWarehouseDate,
                                             long salesOrderID,
                                             int salesOrderItemID,
                                             long productID,
                                             int wholeCases,
                                             int looseBottles,
                                             String dutyPaid,
                                             float reLandedDutyAmnt,
                                             long warehouseID) throws Exception

        {
            // Changes an existing re-landed stock item to the quantities now entered: reads its
            // current quantities, turns the new ones into differences, and adds those differences
            // to the stock item, the stock row, the re-land history and, through updateSalesOrder,
            // the sales order line. It also rewrites rotation, landed date and RHD cost and logs
            // an audit entry.
            long stockID = 0;
            long stockWarehouseID = 0;
            int currWholeCases = 0;
            int currLooseBottles = 0;
            int currTotalBottles = 0;
            int bottlesPerCase = 0;
            int casesPerPallet = 0;
            float volumeOfLiquid = 0;
            int totalBottles = 0;
            long supplierID = 0;
            float caseVolume = 0;
            float warehouseRHAndDCost = 0;
            int warehouseRHAndDPerCaseOrPallette = 0;
            float halfRateVolume = 0;

            try
            {
                amountFormat.setCurrencySymbol(getCurrencySymbol());
                amountFormat.setShowCurrencySymbol(true);
            }
            catch (Exception ex) {}

            LightAmountField RHAndDCost = new LightAmountField();
            RHAndDCost.setAmountFormat(amountFormat);
            LightDateField today = new LightDateField();
            today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            today.setDate(Params.getCurrentDate());

            try
            {
                //Get current number of whole cases and loose bottles
                String query = " select StockID, " +
                                      "WholeCases, " +
                                      "LooseBottles, " +
                                      "TotalBottles " +
                               "from " +
                               "       tblStockItem " +
                               "where " +
                               "        ID = " + stockItemID;

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                // The stock item's current quantities become the baseline for the differences and
                // the old values in the audit entry.
                if (resultSet.next())
                {
                    stockID = resultSet.getLong(1);
                    currWholeCases = resultSet.getInt(2);
                    currLooseBottles = resultSet.getInt(3);
                    currTotalBottles = resultSet.getInt(4);
                }

                resultSet.close();

                //Get the product details
                query = " select BottlesPerCase, " +
                        "        CasesPerPalletOutbound, " +
                        "        VolumeOfLiquid, " +
                        "        SupplierID " +
                        "from " +
                        "       tblProduct " +
                        "where " +
                        "        ID = " + productID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    bottlesPerCase = resultSet.getInt(1);
                    casesPerPallet = resultSet.getInt(2);
                    volumeOfLiquid = resultSet.getFloat(3);
                    supplierID = resultSet.getLong(4);
                }

                resultSet.close();

                // Case volume for the same half-rate test as in createReLandedStockItem.
                caseVolume = volumeOfLiquid * bottlesPerCase;

                //Check if the warehouse ID is the same as the stock warehouse ID and, if not,
                //get the corresponding stock record for the warehouse
                query = " select WarehouseID " +
                        "from " +
                        "       tblStock " +
                        "where " +
                        "        ID = " + stockID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    stockWarehouseID = resultSet.getLong(1);
                }

                resultSet.close();

                // Same warehouse check as createReLandedStockItem: the stock row adjusted is the
                // target warehouse's, created at zero if missing.
                if (stockWarehouseID != warehouseID)
                {
                    boolean foundStock = false;

                    query = " select ID " +
                            "from " +
                            "       tblStock " +
                            "where " +
                            "        ProductID = " + productID + " and " +
                            "        WarehouseID = " + warehouseID;

                    resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next())
                    {
                        stockID = resultSet.getLong(1);
                        foundStock = true;
                    }

                    resultSet.close();

                    //Create a new stock record for the re-landed item warehouse if it doesn't exist
                    if (!foundStock)
                    {
                        stockID = (int) IDGenerator.getID("tblStock", "ID");
                        String saveStatement = " insert into tblStock " +
                                               "   (ID, " +
                                               "    ProductID, " +
                                               "    WarehouseID, " +
                                               "    WholeCases, " +
                                               "    LooseBottles, " +
                                               "    TotalBottles, " +
                                               "    WholeCasesFrozen, " +
                                               "    LooseBottlesFrozen, " +
                                               "    TotalBottlesFrozen, " +
                                               "    WholeCasesHeld, " +
                                               "    LooseBottlesHeld, " +
                                               "    TotalBottlesHeld) " +
                                               "values (" + stockID + "," +
                                                          productID + "," +
                                                          warehouseID + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + "," +
                                                          0 + ")";

                        Params.db_statement.executeUpdate(saveStatement);
                    }
                }

                //Calculate the re-lands cost
                query = " select tblWarehouseRHD.Cost, " +
                        "        tblWarehouseRHD.CostPer, " +
                        "        tblWarehouse.HalfRateVolume " +
                        "from " +
                        "       tblWarehouseRHD, " +
                        "       tblWarehouse " +
                        "where " +
                        "        tblWarehouse.ID = tblWarehouseRHD.WarehouseID and " +
                        "        tblWarehouse.ID = " + warehouseID + " and " +
                        "    (tblWarehouseRHD.SupplierID is null or tblWarehouseRHD.SupplierID = 0 or " +
                        "     tblWarehouseRHD.SupplierID = " + supplierID + ") and " +
                        "        tblWarehouseRHD.EffectiveDate <= " + today.getDBQueryDate() + " " +
                        "order by " +
                                "tblWarehouseRHD.SupplierID desc, " +
                                "tblWarehouseRHD.EffectiveDate desc";

                // Same rate choice as createReLandedStockItem: a supplier-specific rate first,
                // then the latest effective date up to today.
                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    warehouseRHAndDCost = resultSet.getFloat(1);
                    warehouseRHAndDPerCaseOrPallette = resultSet.getInt(2);
                    halfRateVolume = resultSet.getFloat(3);

                    if (halfRateVolume != 0 && caseVolume <= halfRateVolume)
                    {
                        warehouseRHAndDCost = warehouseRHAndDCost * 0.5F;
                    }
                }

                resultSet.close();

                int stockCases = 0;
                int stockLooseBottles = 0;
                int stockTotalBottles = 0;

                query = " select WholeCases, " +
                        "       LooseBottles, " +
                        "       TotalBottles " +
                        "from " +
                        "       tblStock " +
                        "where " +
                        "       ID = " + stockID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    stockCases = resultSet.getInt(1);
                    stockLooseBottles = resultSet.getInt(2);
                    stockTotalBottles = resultSet.getInt(3);
                }

                resultSet.close();

                //Set costs for re-lands
                if (warehouseRHAndDPerCaseOrPallette == 1)
                {
                    // Priced from the full entered cases, before they are turned into a difference
                    // below, so the stored RHD cost covers the whole re-landed quantity.
                    RHAndDCost.setAmount(warehouseRHAndDCost * wholeCases);
                }
                if (warehouseRHAndDPerCaseOrPallette == 2)
                {
                    RHAndDCost.setAmount(warehouseRHAndDCost * ((float) wholeCases / (float) casesPerPallet));
                }

                //Update the stock item with whole cases and loose bottles added
                totalBottles = (((wholeCases * bottlesPerCase) + looseBottles) - currTotalBottles); //Bottles only
                // From here on the quantities are differences. Example at 12 per case: current 2
                // cases 3 bottles (27), entered 3 cases 0 bottles, giving bottles +9, cases +1 and
                // loose bottles -3.
                wholeCases = wholeCases - currWholeCases;
                looseBottles = looseBottles - currLooseBottles;

                //Update the stock item
                String saveStatement = " update tblStockItem " +
                                       "      set " +
                                              "RotationNumber = " + rotationNumber + ", " +
                                              "LandedAtWarehouseDate = " + landedAtWarehouseDate.getDBDate() + ", " +
                                              "TotalBottlesLanded = TotalBottlesLanded + " + totalBottles + ", " +
                                              "WholeCases = WholeCases + " + wholeCases + ", " +
                                              "LooseBottles = LooseBottles + " + looseBottles + ", " +
                                              "TotalBottles = TotalBottles + " + totalBottles + ", " +
                                              "RHAndDCost = " + RHAndDCost.getAmount() + " " +
                                       "where " +
                                       "        ID = " + stockItemID;

                // Rotation, landed date and RHD cost are replaced outright; the quantity columns
                // move by the differences.
                Params.db_statement.executeUpdate(saveStatement);

                //Increment the corresponding stock record
                saveStatement = " update tblStock " +
                                "      set " +
                                "        WholeCases = WholeCases + " + wholeCases + ", " +
                                "        LooseBottles = LooseBottles + " + looseBottles + ", " +
                                "        TotalBottles = TotalBottles + " + totalBottles + " " +
                                "where " +
                                "        ID = " + stockID;

                // The stock row moves by the same differences.
                Params.db_statement.executeUpdate(saveStatement);

                //Update the re-land history table
                saveStatement = " update tblReLandedHistory " +
                                "      set " +
                                "        CasesReLanded = CasesReLanded + " + wholeCases + ", " +
                                "        BottlesReLanded = BottlesReLanded + " + looseBottles +" " +
                                "where " +
                                "        SalesOrderID = " + salesOrderID + " and " +
                                "        SalesOrderItemID = " + salesOrderItemID + " and " +
                                "        ReLandedStockItemID = " + stockItemID;

                // History row found by sales order, line and stock item, as
                // createReLandedStockItem wrote it.
                Params.db_statement.executeUpdate(saveStatement);

                //Add to the Stock Audit Trail table
                int stockItemCasesNew = 0;
                int stockItemLooseBottlesNew = 0;
                int stockItemTotalBottlesNew = 0;
                int stockCasesNew = 0;
                int stockLooseBottlesNew = 0;
                int stockTotalBottlesNew = 0;

                query = " select tblStockItem.WholeCases, " +
                        "        tblStockItem.LooseBottles, " +
                        "        tblStockItem.TotalBottles, " +
                        "        tblStock.WholeCases, " +
                        "        tblStock.LooseBottles, " +
                        "        tblStock.TotalBottles " +
                        "from " +
                        "        tblStockItem, " +
                        "        tblStock " +
                        "where " +
                        "        tblStock.ID = tblStockItem.StockID and " +
                        "        tblStockItem.ID = " + stockItemID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    stockItemCasesNew = resultSet.getInt(1);
                    stockItemLooseBottlesNew = resultSet.getInt(2);
                    stockItemTotalBottlesNew = resultSet.getInt(3);
                    stockCasesNew = resultSet.getInt(4);
                    stockLooseBottlesNew = resultSet.getInt(5);
                    stockTotalBottlesNew = resultSet.getInt(6);
                }

                resultSet.close();

                //Get a new stock audit trail ID
                long stockAuditTrailID = IDGenerator.getID("tblStockAuditTrail", "ID");

                LightDateTimeField entryDateTime = new LightDateTimeField();
                entryDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);
                entryDateTime.setDateTime(Params.getCurrentTime());

                // Audit entry with the stock item's previous quantities as the old values.
                saveStatement = " insert into tblStockAuditTrail " +
                                               "(ID, " +
                                               "EntryDateTime, " +
                                               "Description, " +
                                               "StockItemID, " +
                                               "SalesOrderID, " +
                                               "SalesOrderItemID, " +
                                               "StockItemCasesOld, " +
                                               "StockItemLooseBottlesOld, " +
                                               "StockItemTotalBottlesOld, " +
                                               "StockCasesOld, " +
                                               "StockLooseBottlesOld, " +
                                               "StockTotalBottlesOld, " +
                                               "StockItemCasesNew, " +
                                               "StockItemLooseBottlesNew, " +
                                               "StockItemTotalBottlesNew, " +
                                               "StockCasesNew, " +
                                               "StockLooseBottlesNew, " +
                                               "StockTotalBottlesNew) " +
                                               "values (" + stockAuditTrailID + "," +
                                                        entryDateTime.getDBDateTime() + "," +
                                                        "'Credit note item updated'," +
                                                        stockItemID + "," +
                                                        salesOrderID + "," +
                                                        salesOrderItemID + "," +
                                                        currWholeCases + "," +
                                                        currLooseBottles + "," +
                                                        currTotalBottles + "," +
                                                        stockCases + "," +
                                                        stockLooseBottles + "," +
                                                        stockTotalBottles + "," +
                                                        stockItemCasesNew + "," +
                                                        stockItemLooseBottlesNew + "," +
                                                        stockItemTotalBottlesNew + "," +
                                                        stockCasesNew + "," +
                                                        stockLooseBottlesNew + "," +
                                                        stockTotalBottlesNew + ")";

                Params.db_statement.executeUpdate(saveStatement);

                //If the stock item record is empty, set the finished date to today
                if (stockItemTotalBottlesNew == 0)
                {
                    // An item brought down to no bottles is marked finished today.
                    LightDateField finishedDate = new LightDateField();
                    finishedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                    finishedDate.setDate(Params.getCurrentDate());

                    saveStatement = " update tblStockItem " +
                                          "set " +
                                          "FinishedDate = " + finishedDate.getDBDate() + " " +
                                          "where " +
                                          "ID = " + stockItemID;

                    Params.db_statement.executeUpdate(saveStatement);
                }

                //Update the sales order item and sales order
                updateSalesOrder(salesOrderID, salesOrderItemID, productID, bottlesPerCase, wholeCases, looseBottles, reLandedDutyAmnt);
            }
            catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
            catch (Exception ex) {throw ex;}
        }

        //Update the sales order item and sales order
        private void updateSalesOrder(long salesOrderID, int salesOrderItemID,
                                      long productID,
                                      int bottlesPerCase, int wholeCases, int looseBottles,
                                      float reLandedDutyAmnt) throws Exception

        {
            // Adjusts the sales order line the goods were sold on by a re-landed quantity, which
            // is a difference when the caller is updateReLandedStockItem. It always adds to the
            // line's re-landed bottles and duty and recomputes its net bottles; when
            // Params.removeReLandedStockFromSalesOrder is set it also reduces the ordered
            // quantities, recomputes the line's totals and re-sums the order header.
            try
            {
                //Get a true or false on whether to add the duty to sales order lines
                //and whether the order is free of charge
                boolean addDutyToOrder = false;
                boolean freeOfCharge = false;
                int dutyStatusID = 0;
                int casesOrdered = 0;
                int bottlesOrdered = 0;
                float casePrice = 0;
                float caseDuty = 0;
                float caseProductDuty = 0;
                float caseCost = 0;
                int totalBottlesReLanded = 0;
                float reLandedDutyAmount = 0;

                String query = " select DutyStatusID " +
                               "from " +
                               "       tblCustomer " +
                               "where " +
                               "       ID = " + getCustomerID();

                // The customer lookup runs on Params.db_statement2, the rest of this method on
                // Params.db_statement.
                ResultSet resultSet = Params.db_statement2.executeQuery(query);

                if (resultSet.next())
                {
                    dutyStatusID = resultSet.getInt(1);

                    //Get the locations add duty to order flag as it will be needed later
                    if (Params.location == 0)
                    {
                        // The duty status indexes the add-duty flags for Params.location: 0 uses
                        // the _UK array, 1 the _IRE array, and any other location leaves the flag
                        // false.
                        addDutyToOrder = Params.addDutyToOrders_UK[dutyStatusID];
                    }
                    else if (Params.location == 1)
                    {
                        addDutyToOrder = Params.addDutyToOrders_IRE[dutyStatusID];
                    }
                }

                resultSet.close();

                query = " select tblSalesOrder.FreeOfCharge, " +
                        "        tblSalesOrderItem.CasesOrdered, " +
                        "        tblSalesOrderItem.BottlesOrdered, " +
                        "        tblSalesOrderItem.UnitPrice, " +
                        "        tblSalesOrderItem.UnitDuty, " +
                        "        tblSalesOrderItem.UnitProductDuty, " +
                        "        tblSalesOrderItem.UnitCost, " +
                        "        tblSalesOrderItem.TotalBottlesReLanded, " +
                        "        tblSalesOrderItem.ReLandedDutyAmount " +
                        "from " +
                        "       tblSalesOrderItem, " +
                        "       tblSalesOrder " +
                        "where " +
                        "        tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID and " +
                        "        tblSalesOrderItem.SalesOrderID = " + salesOrderID + " and " +
                        "        tblSalesOrderItem.ItemID = " + salesOrderItemID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    String freeOfChargeStr = resultSet.getString(1);
                    casesOrdered = resultSet.getInt(2);
                    bottlesOrdered = resultSet.getInt(3);
                    casePrice = resultSet.getFloat(4);
                    caseDuty = resultSet.getFloat(5);
                    caseProductDuty = resultSet.getFloat(6);
                    caseCost = resultSet.getFloat(7);
                    totalBottlesReLanded = resultSet.getInt(8);
                    reLandedDutyAmount = resultSet.getFloat(9);

                    // Only an exact 'T' marks the order as free of charge.
                    if (freeOfChargeStr != null && freeOfChargeStr.equals("T"))
                    {
                        freeOfCharge = true;
                    }
                }

                resultSet.close();

                //Update the sales order item re-lands total bottles and duty amount
                int totalBottlesOrdered = (casesOrdered * bottlesPerCase) + bottlesOrdered;
                // The re-landed cases and bottles come off the ordered quantities, while
                // totalBottlesOrdered above still holds the line's size before this change.
                casesOrdered = casesOrdered - wholeCases;
                bottlesOrdered = bottlesOrdered - looseBottles;

                //Reset the bottles ordered if less than 0
                if (bottlesOrdered < 0)
                {
                    // Borrows whole cases while loose bottles are negative; for example 10 cases 0
                    // bottles less 2 cases 6 bottles gives 8 and -6, then 7 cases 6 bottles at 12
                    // per case.
                    while (bottlesOrdered < 0)
                    {
                        bottlesOrdered = bottlesOrdered + bottlesPerCase;
                        casesOrdered--;
                    }
                }

                // Bottles re-landed by this call, negative when an update lowers the quantity, so
                // the line's counters and totals go down as well.
                int totalBottles = (wholeCases * bottlesPerCase) + looseBottles;
                totalBottlesReLanded = totalBottlesReLanded + totalBottles;
                reLandedDutyAmount = reLandedDutyAmount + reLandedDutyAmnt;
                // Example: a 120-bottle line with 30 bottles re-landed in total has 90 net
                // bottles.
                int netTotalBottlesOrdered = totalBottlesOrdered - totalBottlesReLanded;

                if (Params.removeReLandedStockFromSalesOrder)
                {
                    //Update the sales order item and sales order figures
                    float totalPrice = 0;
                    float totalDuty = 0;
                    float totalProductDuty = 0;
                    float totalCost = 0;
                    float totalNetOfDuty = 0;
                    // Per-bottle figures derived from the per-case ones, used to price the loose
                    // bottles.
                    float bottleCost = caseCost / bottlesPerCase;
                    float bottlePrice = casePrice / bottlesPerCase;
                    float bottleProductDuty = caseProductDuty / bottlesPerCase;
                    float bottleDuty = 0;

                    // Per-bottle duty is charged only when the customer's duty status adds duty to
                    // orders; the case duty term below is included either way.
                    if (addDutyToOrder)
                    {
                        bottleDuty = caseDuty / bottlesPerCase;
                    }

                    // A free-of-charge line carries its cost and a zero price; any other line
                    // carries its price and a zero cost.
                    if (freeOfCharge)
                    {
                        totalCost = (casesOrdered * caseCost) + (bottlesOrdered * bottleCost);
                    }
                    else
                    {
                        // Example: 7 cases and 6 bottles at a case price of 120 with 12 bottles
                        // per case give 840 + 60 = 900.
                        totalPrice = (casesOrdered * casePrice) + (bottlesOrdered * bottlePrice);
                    }
                    totalProductDuty = (casesOrdered * caseProductDuty) + (bottlesOrdered * bottleProductDuty);
                    totalDuty = (casesOrdered * caseDuty) + (bottlesOrdered * bottleDuty);

                    if (freeOfCharge)
                    {
                        // Net of duty is the cost or the price less product duty.
                        totalNetOfDuty = totalCost - totalProductDuty;
                    }
                    else
                    {
                        totalNetOfDuty = totalPrice - totalProductDuty;
                    }

                    String saveStatement = " update tblSalesOrderItem " +
                                           "        set " +
                                           "        CasesOrdered = " + casesOrdered + ", " +
                                           "        BottlesOrdered = " + bottlesOrdered + ", " +
                                           "        TotalPrice = " + totalPrice + ", " +
                                           "        TotalDuty = " + totalDuty + ", " +
                                           "        TotalProductDuty = " + totalProductDuty + ", " +
                                           "        TotalCost = " + totalCost + ", " +
                                           "        TotalNetOfDuty = " + totalNetOfDuty + ", " +
                                           "        TotalBottlesReLanded = " + totalBottlesReLanded + ", " +
                                           "        NetTotalBottlesOrdered = " + netTotalBottlesOrdered + ", " +
                                           "        ReLandedDutyAmount = " + reLandedDutyAmount + " " +
                                           "where " +
                                           "        SalesOrderID = " + salesOrderID + " and " +
                                           "        ItemID = " + salesOrderItemID;

                    Params.db_statement.executeUpdate(saveStatement);

                    float salesOrderTotalOrderPrice = 0;
                    float salesOrderTotalOrderDuty = 0;
                    float salesOrderTotalProductDuty = 0;
                    float salesOrderTotalCost = 0;
                    float salesOrderTotalNetOfDuty = 0;

                    // Totals are re-summed over every line of the order and written to its header.
                    query = " select SUM(TotalPrice), " +
                            "        SUM(TotalDuty), " +
                            "        SUM(TotalProductDuty), " +
                            "        SUM(TotalCost), " +
                            "        SUM(TotalNetOfDuty) " +
                            "from " +
                            "       tblSalesOrderItem " +
                            "where " +
                            "       SalesOrderID = " + salesOrderID;

                    resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next())
                    {
                        salesOrderTotalOrderPrice = resultSet.getFloat(1);
                        salesOrderTotalOrderDuty = resultSet.getFloat(2);
                        salesOrderTotalProductDuty = resultSet.getFloat(3);
                        salesOrderTotalCost = resultSet.getFloat(4);
                        salesOrderTotalNetOfDuty = resultSet.getFloat(5);
                    }

                    resultSet.close();

                    saveStatement = " update tblSalesOrder " +
                                          "set " +
                                          "TotalOrderPrice = " + salesOrderTotalOrderPrice + ", " +
                                          "TotalOrderDuty = " + salesOrderTotalOrderDuty + ", " +
                                          "TotalProductDuty = " + salesOrderTotalProductDuty + ", " +
                                          "TotalNetOfDuty = " + salesOrderTotalNetOfDuty + " " +
                                          "where " +
                                          "ID = " + salesOrderID;

                    Params.db_statement.executeUpdate(saveStatement);
                }
                else //Don't remove re-land quantities from the sales order total
                {
                    //Update the sales order item figures only
                    String saveStatement = " update tblSalesOrderItem " +
                                           "        set " +
                                           "        TotalBottlesReLanded = " + totalBottlesReLanded + ", " +
                                           "        NetTotalBottlesOrdered = " + netTotalBottlesOrdered + ", " +
                                           "        ReLandedDutyAmount = " + reLandedDutyAmount + " " +
                                           "where " +
                                           "        SalesOrderID = " + salesOrderID + " and " +
                                           "        ItemID = " + salesOrderItemID;

                    // Without removal only the re-land counters and net bottles change; ordered
                    // quantities and totals stay as they were.
                    Params.db_statement.executeUpdate(saveStatement);
                }
            }
            catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
            catch (Exception ex) {throw ex;}
        }

        //Check whether a table row is a saved database record or a new record
        private boolean checkDBRow(int dataRow) throws Exception

        {
            // Decides between update and insert: a null item ID key means the row was never saved,
            // with no query run; otherwise the row counts as saved only when tblCreditNoteItem
            // holds that item for the current credit note.
            boolean DBrecord = false;

            if (getKeyValueAt(dataRow, 0) != null)
            {
                int itemID = ((Integer) getKeyValueAt(dataRow, 0)).intValue();

                try
                {
                    String query = " select 0 " +
                                   "from " +
                                   "       tblCreditNoteItem " +
                                   "where " +
                                   "        CreditNoteID = " + creditNoteID + " and " +
                                   "        ItemID = " + itemID;

                    resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next())
                    {
                        DBrecord = true;
                    }

                    resultSet.close();
                }
                catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
            }

            return DBrecord;
        }

        //Get the next item ID for this credit note
        private int getItemID() throws Exception

        {
            // Next item number for the current credit note, max(ItemID) + 1. With items 1, 2 and 5
            // the result is 6; with none, max is NULL, getInt returns 0 and the result is 1.
            int itemID = 0;

            String query = " select max(ItemID) " +
                           "from " +
                           "       tblCreditNoteItem " +
                           "where " +
                           "       CreditNoteID = " + creditNoteID;

            try
            {
                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    itemID = resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}

            itemID++;

            return itemID;
        }

        public int getFirstRecordSetRow()

        {
            // 1-based position of the first row shown; the paging handlers disable back when it is
            // 1.
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow()

        {
            // Position of the last row loaded, shown as the second figure of the label.
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows()

        {
            return numCurrentSetRows;
        }

        public int getNumRecordSetRows()

        {
            // Returns the total count from the count query, not the set size; the label shows it
            // as the '[of N]' figure.
            return numRecords;
        }

        public boolean getEndOfRecords()

        {
            // Read by find and the paging handlers to enable or disable forward.
            return endOfRecords;
        }

        @Override
        public int getColumnCount()

        {
            // 17, one per heading.
            return columnNames.length;
        }

        @Override
        public int getRowCount()

        {
            return rows.size();
        }

        @Override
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

        @Override
        public Class getColumnClass(int column)

        {
            // All columns are String except 14, the landed date (Date), and 15, duty paid
            // (Boolean); the renderers set in setColumnCells replace the table's class-based
            // defaults.
            if (column == 0) return String.class;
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
            if (column == 12) return String.class;
            if (column == 13) return String.class;
            if (column == 14) return Date.class;
            if (column == 15) return Boolean.class;
            if (column == 16) return String.class;

            return Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column)

        {
            //Reason, cases, bottles and credit per case are always editable,
            //the other editable columns depend on the reason category
            String creditReason;
            // The category is looked up from the row's reason text on every call, so choosing a
            // different reason opens or closes the claim reference and re-land columns at once; a
            // blank reason leaves only the four always-editable columns.
            int creditReasonCategoryID;

            if (column == creditReasonColumn ||
                column == casesCreditedColumn ||
                column == bottlesCreditedColumn ||
                column == creditCaseAmountColumn)
            {
                return true;
            }
            else if (column == lcbClaimReferenceColumn)
            {
                creditReason = (String) getValueAt(row, creditReasonColumn);
                if (creditReason == null) creditReason = "";
                creditReasonCategoryID = getCreditReasonCategoryID(creditReason);

                // Category 1 opens the claim reference.
                if (creditReasonCategoryID == 1)
                {
                    return true;
                }
            }
            else if (column == warehouseColumn ||
                     column == reLandRotationNumberColumn ||
                     column == landedAtWarehouseDateColumn ||
                     column == dutyPaidColumn ||
                     column == reLandDutyAmountColumn)
            {
                creditReason = (String) getValueAt(row, creditReasonColumn);
                if (creditReason == null) creditReason = "";
                creditReasonCategoryID = getCreditReasonCategoryID(creditReason);

                // Category 2 opens warehouse, new rotation, landed date, duty paid and duty
                // amount.
                if (creditReasonCategoryID == 2)
                {
                    return true;
                }
            }

            return false;
        }

        @Override
        public Object getValueAt(int aRow, int aColumn)

        {
            // Indices must lie within the current set; Vector.elementAt throws otherwise.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn)

        {
            // Key lookup by the same row index, in the slot order described at keys.
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        @Override
        public void setValueAt(Object value, int row, int column)

        {
            // Every write, by an editor or by code, marks the row; this happens before parsing, so
            // an entry rejected below still leaves the row marked.
            if (modifiedRows.indexOf(new Integer(row)) < 0)
            {
                modifiedRows.addElement(new Integer(row));
            }

            // Quantities are re-parsed through LightNumberField and stored as its text; text it
            // rejects shows a dialog and leaves the cell unchanged.
            if (column == casesCreditedColumn || column == bottlesCreditedColumn)
            {
                LightNumberField num = new LightNumberField();

                try
                {
                    num.setNumber((String) value);
                    value = num.getText();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // Credit per case and duty amount are re-parsed with the shared amountFormat in the
            // same way.
            if (column == creditCaseAmountColumn || column == reLandDutyAmountColumn)
            {
                LightAmountField amount = new LightAmountField();
                amount.setAmountFormat(amountFormat);

                try
                {
                    amount.setAmount((String) value);
                    value = amount.getText();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // A single-cell event repaints the cell without rebuilding the columns.
            fireTableCellUpdated(row, column);

            //Calculate the total prices and duty for rows where number from the cases
            //credited field, bottles credited field or credit per case amount changed
            if (column == casesCreditedColumn || column == bottlesCreditedColumn ||
                column == creditCaseAmountColumn)
            {
                try
                {
                    // Only quantity and credit amount changes recalculate. calculateTotals writes
                    // the two total columns through this same method, and since those columns are
                    // not in this list the call does not loop.
                    calculateTotals(row);
                    calculateTotalAmounts();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }

        public void setKeyValueAt(Object value, int row, int column)

        {
            // Keys are written without marking the row modified or firing any event.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified()

        {
            if (modifiedRows.isEmpty())
            {
                return false;
            }

            return true;
        }

        //Calculate totals when a value changes
        private void calculateTotals(int rowId) throws Exception

        {
            //Calculate the totals
            LightAmountField unitPrice = new LightAmountField();
            // Recomputes one row's Total Price and Duty Element from its case price, case duty,
            // quantities and credit per case. Bottles per case comes from the product so loose
            // bottles count as a fraction of a case; category-3 rows are priced at the credit per
            // case with zero duty, all others at case price and case duty.
            unitPrice.setAmountFormat(amountFormat);
            LightAmountField unitDuty = new LightAmountField();
            unitDuty.setAmountFormat(amountFormat);
            LightNumberField casesCredited = new LightNumberField();
            LightNumberField bottlesCredited = new LightNumberField();
            LightAmountField creditCaseAmount = new LightAmountField();
            creditCaseAmount.setAmountFormat(amountFormat);
            LightAmountField totalPrice = new LightAmountField();
            totalPrice.setAmountFormat(amountFormat);
            LightAmountField totalDuty = new LightAmountField();
            totalDuty.setAmountFormat(amountFormat);

            // A cell that will not parse leaves its field at the value it started with.
            try
            {
                unitPrice.setAmount((String) getValueAt(rowId, casePriceColumn));
            }
            catch (Exception e) {}
            try
            {
                unitDuty.setAmount((String) getValueAt(rowId, caseDutyColumn));
            }
            catch (Exception e) {}
            try
            {
                casesCredited.setNumber((String) getValueAt(rowId, casesCreditedColumn));
            }
            catch (Exception e) {}
            try
            {
                bottlesCredited.setNumber((String) getValueAt(rowId, bottlesCreditedColumn));
            }
            catch (Exception e) {}
            try
            {
                creditCaseAmount.setAmount((String) getValueAt(rowId, creditCaseAmountColumn));
            }
            catch (Exception e) {}

            // The product key is unboxed without a check; load, add and splitItem all set it.
            long productID = (Long) getKeyValueAt(rowId, 1);
            int bottlesPerCase = 0;

            //Get the number of bottles per case for this product
            String query = " select BottlesPerCase " +
                            "from " +
                            "       tblProduct " +
                            "where " +
                            "        ID = " + productID;

            try
            {
                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    bottlesPerCase = resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex) {throw new Exception(ex.getMessage()+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}

            String creditReason = (String) getValueAt(rowId, creditReasonColumn);
            if (creditReason == null) creditReason = "";
            int creditReasonCategoryID = getCreditReasonCategoryID(creditReason);

            //Calculate totals
            float totalCasesCredited = casesCredited.getNumber() + ((float) bottlesCredited.getNumber() / bottlesPerCase);

            // Example at 12 bottles per case: 2 cases and 6 bottles make 2.5 cases; a case price
            // of 100 and case duty of 30 give 250 and 75, while a category-3 credit of 40 per case
            // gives 100 and duty 0.
            if (creditReasonCategoryID == 3)
            {
                totalPrice.setAmount(creditCaseAmount.getAmount() * totalCasesCredited);
                totalDuty.setAmount(0.0);
                setValueAt(totalPrice.getText(), rowId, totalPriceColumn);
                setValueAt(totalDuty.getText(), rowId, totalDutyColumn);
            }
            else
            {
                totalPrice.setAmount(unitPrice.getAmount() * totalCasesCredited);
                totalDuty.setAmount(unitDuty.getAmount() * totalCasesCredited);
                setValueAt(totalPrice.getText(), rowId, totalPriceColumn);
                setValueAt(totalDuty.getText(), rowId, totalDutyColumn);
            }
        }

        //Calculate the total credit note price and duty
        public void calculateTotalAmounts() throws Exception

        {
            // Sums Total Price and Duty Element over the rows of the current set only and passes
            // both sums to the parent through setTotalPrice and setTotalDuty.
            float creditNoteTotalPrice = 0;
            float creditNoteTotalDuty = 0;
            LightAmountField totalPrice = new LightAmountField();
            totalPrice.setAmountFormat(amountFormat);
            LightAmountField totalDuty = new LightAmountField();
            totalDuty.setAmountFormat(amountFormat);

            for (int row=0; row < getRowCount(); row++)
            {
                // A cell that will not parse counts as zero.
                try
                {
                    totalPrice.setAmount((String) getValueAt(row, totalPriceColumn));
                }
                catch (Exception e) {totalPrice.setAmount(0.0);}
                try
                {
                    totalDuty.setAmount((String) getValueAt(row, totalDutyColumn));
                }
                catch (Exception e) {totalDuty.setAmount(0.0);}

                // Each row's parsed amount is added to a float running total.
                creditNoteTotalPrice = (float) (creditNoteTotalPrice + totalPrice.getAmount());
                creditNoteTotalDuty = (float) (creditNoteTotalDuty + totalDuty.getAmount());
            }

            setTotalPrice(creditNoteTotalPrice);
            setTotalDuty(creditNoteTotalDuty);
        }
    }

    //Auto-completion combo box editor
    class AutoCompleteComboBoxEditor implements ComboBoxEditor

    {
        /**
         * Adapter that lets a JComboBox use a TextFieldList's auto-complete field as its editor:
         * the combo reads and writes the field's text, and action and key listeners are attached
         * to that field.
         */
        private TextFieldList list;
        private JComboBox cb;

        AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox)

        {
            list = lst;
            cb = chkbox;

            list.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e) {}
            });
        }

        @Override
        public Component getEditorComponent()

        {
            // The field is what the combo places in its editable area and what editCell focuses
            // through getComponent.
            return list.getAutoCompleteField();
        }

        @Override
        public void addActionListener(ActionListener l)

        {
            // Action listeners go to the field, so pressing Enter there reaches the combo's own
            // listeners.
            list.getAutoCompleteField().addActionListener(l);
        }

        public void addKeyListener(KeyListener l)

        {
            // Not part of ComboBoxEditor; setColumnCells uses it to attach the Tab listeners to
            // the field.
            list.getAutoCompleteField().addKeyListener(l);
        }

        @Override
        public void removeActionListener(ActionListener l) {}

        @Override
        public void selectAll() {}

        @Override
        public void setItem(Object anObject)

        {
            // Items are cast to String; both lists are built from String vectors.
            list.getAutoCompleteField().setText((String) anObject);
        }

        @Override
        public Object getItem()

        {
            // Returns the typed text as is, whether or not it matches an entry of the list.
            return list.getAutoCompleteField().getText();
        }

        public Font getFont()

        {
            return list.getAutoCompleteField().getFont();
        }

        public void setFont(Font f)

        {
            // Sets the field's font; setColumnCells uses this to apply the 11-point size.
            list.getAutoCompleteField().setFont(f);
        }
    }

    //Display a date in any table column
    class DateRenderer extends DefaultTableCellRenderer

    {
        /**
         * Created on first use by setValue and kept for later cells.
         */
        DateFormat formatter;

        public DateRenderer()

        {
            // Top alignment keeps the date level with the first line of the double-height rows.
            setVerticalAlignment(DefaultTableCellRenderer.TOP);
        }

        @Override
        public void setValue(Object value)

        {
            if (formatter == null)
            {
                // Default date style of the default locale.
                formatter = DateFormat.getDateInstance();
            }

            // DateFormat.format accepts a Date or a Number of milliseconds; a null value shows an
            // empty cell.
            setText((value == null) ? "" : formatter.format(value));
        }
    }
}
