/*
 * Shows supplier records from the database as a paged, sortable four-column Swing table, and
 * builds email, letter and address-label batches from the current search. The inner table model
 * runs a count query and a data query. Both are built from the shared whereClause, sortColumn and
 * sortDirection fields, and the model loads at most 200 rows per page into parallel row and key
 * vectors. Header clicks, the search dialog and init all end in supplierSearch, which reloads the
 * model and resets the navigation and button states. Selection listeners record the current and
 * previous row indexes, which the detail dialog (opened by double-click or Enter) receives; that
 * dialog then calls supplierAdded, supplierSaved, previousRecord and nextRecord by row index. The
 * batch buttons rerun the supplier query and can look up, for each supplier, a contact holding the
 * chosen position.
 */
package com.welrira.hsl;

import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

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
import javax.swing.JComboBox;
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

/***********************************************************************************************************************/
class Suppliers extends JPanel implements KeyListener 
/***********************************************************************************************************************/
{
    // SuppliersModel ****************************************************
    private SuppliersModel suppliersModel = new SuppliersModel();
    
    /**
     * The table is built straight on suppliersModel. Whenever the model fires
     * fireTableChanged(null), JTable treats it as a structure change, clears the selection and
     * recreates its columns from the model, which discards widths, renderers and editors. That is
     * why setColumnSizes and setColumnCells are called again after every reload, add or clear.
     */
    private JTable suppliersTable = new JTable(suppliersModel);
    /**
     * scrollRowToVisible moves this pane's viewport directly. The pane itself is placed in the
     * centre of the panel by the constructor.
     */
    private JScrollPane suppliersTableScrollPane = new JScrollPane(suppliersTable);
    
    // Navigation panel
    private JButton navigateBack, navigateForward;
    /**
     * loadRecordSet writes the "Records x to y [of n]" text here after every page load. clear()
     * and supplierSearch() hide or show it together with the two arrow buttons.
     */
    private JLabel navigateLabel = new JLabel();

    // Search dialog
    private SupplierSearchDetails supplierSearchDetails;
    /**
     * This fragment is appended as-is right after the join condition, both in the model's data and
     * count queries and in getSelectedSuppliers. It therefore has to carry its own leading space
     * and keyword. Null means no filter.
     */
    private String whereClause = null;
    private int sortColumn = 0; // Sort by name
    /**
     * This is concatenated straight into the order by clause, so only "asc" and "desc" are
     * assigned anywhere in this class.
     */
    private String sortDirection = "asc";
    private KeyEvent lastKeyEvent;
    
    // RowID of last selected row
    private int selectedRow = 0, previousSelectedRow = 0;

    // Contact panel
    private JButton emailSupplier = new JButton("Email"), supplierLetter = new JButton("Letter"), addressLabel = new JButton("Labels");
    /**
     * Entry 0 is the blank item that getContactPositions adds first. getSelectedSuppliers skips
     * the contact lookup while that entry is selected.
     */
    private JComboBox contactPosition = new JComboBox<>();
    /**
     * These IDs run parallel to contactPositionNames and to the combo box items, so the same index
     * refers to the same position in all three. Element 0 is the sentinel ID 0 paired with the
     * blank name.
     */
    private Vector<Integer> contactPositionIDs = new Vector<>();
    /**
     * Names are looked up by text from the combo selection in getContactPositionID. The three
     * collections must therefore only be filled and cleared together.
     */
    private Vector<String> contactPositionNames = new Vector<>();

    /*******************************************************************************************************************/
    Suppliers()
    /*******************************************************************************************************************/
    {
        // Create the panels
        JPanel contactPanel = setupContactPanel();
        // This configures the existing table and scroll pane fields in place rather than returning
        // a panel. The scroll pane is added to the centre below.
        resultsTable();
        // navigateBack and navigateForward are only created inside this call. clear() and
        // supplierSearch() change their visibility, so they rely on the constructor having
        // completed.
        JPanel navigationPanel = setupNavigationPanel();        

        // Add the panels
        setLayout(new BorderLayout(0, 10));        
        // BorderLayout puts the button strip at the top and gives the table all the remaining
        // height, with the paging controls at the bottom and a 10-pixel vertical gap between the
        // three areas.
        add(contactPanel, BorderLayout.NORTH);
        add(suppliersTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);

        // Set border width
        setBorder(new EmptyBorder(10, 5, 5, 5));        
    }

    /*******************************************************************************************************************/
    private JPanel setupContactPanel()
    /*******************************************************************************************************************/
    {
        // Each batch button gets an 11-point font and a fixed preferred size so the strip stays
        // compact. Its listener shows any exception in an error dialog on Params.frame instead of
        // letting it reach the event dispatch thread.
        emailSupplier.setFont(emailSupplier.getFont().deriveFont(11f));
        emailSupplier.setPreferredSize(new Dimension(70, 21));
        emailSupplier.setToolTipText("Email all selected suppliers");
        emailSupplier.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // emailSupplier reruns the supplier query with the current whereClause. So
                        // the batch covers every matching supplier, not only the rows on the
                        // visible page.
                        emailSupplier();
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        supplierLetter.setFont(supplierLetter.getFont().deriveFont(11f));
        supplierLetter.setPreferredSize(new Dimension(70, 21));
        supplierLetter.setToolTipText("Write a letter to all selected suppliers");
        supplierLetter.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Same error handling as the email button. The letter batch also covers
                        // every supplier matching the current search.
                        supplierLetter();
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        addressLabel.setFont(addressLabel.getFont().deriveFont(11f));
        addressLabel.setPreferredSize(new Dimension(80, 22));
        addressLabel.setToolTipText("Print address labels for all selected suppliers");
        addressLabel.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try
                    {
                        // addressLabels builds one label text per supplier from the same query
                        // that the email and letter buttons use.
                        addressLabels();
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                } 
            }
        );
        // Because the combo box is not editable, its selected item is one of the names loaded by
        // getContactPositions. That lets getContactPositionID find it by text.
        contactPosition.setEditable(false);
        contactPosition.setBackground(Color.white);
        contactPosition.setFont(contactPosition.getFont().deriveFont(Font.PLAIN));
        
        // Setup the filter panel
        JPanel filterPanel = new JPanel();
        // Left-aligned flow with 5-pixel horizontal gaps and no vertical gap, so the buttons,
        // label and combo box sit on one line.
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel.add(emailSupplier);
        filterPanel.add(supplierLetter);
        filterPanel.add(addressLabel);
        filterPanel.add(new JLabel("  Contact position:"));
        filterPanel.add(contactPosition);
        return(filterPanel);
    }
    
    /*******************************************************************************************************************/    
    private void resultsTable() 
    /*******************************************************************************************************************/
    {
        // The viewport asks for 700 by 165 pixels (11 * 15), while the scroll pane asks for 710 by
        // 220. The 700 width matches the sum of the preferred column widths set next.
        suppliersTable.setPreferredScrollableViewportSize(new Dimension(700, 11 * 15));
        suppliersTableScrollPane.setPreferredSize(new Dimension(710, 220));
        // Widths and multi-line renderers are applied once here for the empty table. Every later
        // model reload replaces the columns, so they are reapplied there too.
        setColumnSizes();
        setColumnCells();
        // Tripling the row height leaves room for multi-line cells such as a name over a contact
        // line, or several address lines. For example, JTable's default of 16 pixels becomes 48.
        suppliersTable.setShowHorizontalLines(false);
        suppliersTable.setRowHeight(suppliersTable.getRowHeight() * 3);
        
        // Listen for the header being clicked to sort by the selected column
        JTableHeader th = suppliersTable.getTableHeader();
        // A click on the header converts the x position to a view column and then to a model
        // column. Sorting therefore follows the data column under the pointer even after the user
        // reorders columns.
        th.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TableColumnModel columnModel = suppliersTable.getColumnModel();
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = suppliersTable.convertColumnIndexToModel(viewColumn);
                    // getColumnIndexAtX returns -1 when the click falls beyond the last column,
                    // and converting -1 gives -1 back. This test ignores such clicks; it also
                    // ignores double clicks, whose second event carries a count of 2.
                    if (e.getClickCount() == 1 && column != -1) 
                    {
                        // Clicking the column that is already sorted flips the direction, and
                        // clicking another column starts ascending. For example, Name asc, then a
                        // click on Name gives Name desc, then a click on Address gives Address
                        // asc.
                        if (column == sortColumn)
                        {
                            if (sortDirection.equals("asc")) sortDirection = "desc"; else sortDirection = "asc";
                        }
                        else
                        {
                            sortDirection = "asc";
                        }
                        sortColumn = column;
                        // The search is rerun from the first page so the database applies the new
                        // order to the whole result, not just the rows already loaded.
                        supplierSearch();
                    }
                }
            }
        );        
        
        // Listen for a row being selected to get the row in focus
        suppliersTable.getSelectionModel().addListSelectionListener
        (
            new ListSelectionListener()
            {
                // getMinSelectionIndex returns the lowest selected index, or -1 once the selection
                // is cleared, for example by a model reload. Every selection event shifts the old
                // value into previousSelectedRow first, so the pair always holds the two most
                // recent values.
                public void valueChanged(ListSelectionEvent e)
                {
                    // Get the previously selected row
                    previousSelectedRow = selectedRow;
                    
                    // Get the selected row
                    selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
                }
            }
        );
        
        // Listen for a row to be double-clicked to run the detail screen
        suppliersTable.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // The first click of a double click has already selected the row, so
                    // selectedRow names the row under the pointer when the count reaches 2.
                    if (e.getClickCount() == 2) 
                    {
                        try
                        {
                            // The wait cursor is shown on the table while the detail dialog is
                            // created and loaded, then reset.
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            supplierDetails(selectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }
        );

        // Listen for the <enter> key being pressed
        suppliersTable.addKeyListener
        (
            new KeyAdapter()
            {
                public void keyTyped(KeyEvent ke)
                {
                    // Enter is detected in keyTyped, which arrives after the key press.
                    if (ke.getKeyChar() == '\n')
                    {
                        try
                        {
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // JTable's own Enter binding acts on the key press and moves the
                            // selection down one row before keyTyped runs. The row the user was on
                            // is therefore the one now held in previousSelectedRow.
                            supplierDetails(previousSelectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }         
        );          
    }

    /*******************************************************************************************************************/
    private JPanel setupNavigationPanel()
    /*******************************************************************************************************************/
    {
        // Both arrow buttons start disabled. supplierSearch enables them according to the first
        // page it loads, and each paging click recomputes them.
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

        // Going back reloads a whole page through the model, which fires a structure change. So
        // the columns are restyled, the first row of the new page is selected and the table takes
        // focus for keyboard use.
        navigateBack.addActionListener
        (
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try
                    {
                        navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // previousRecordSet returns without changing anything when the page
                        // already starts at record 1, or when pending modifications are not saved.
                        suppliersModel.previousRecordSet(); // Force load the previous block of records
                        navigateBack.setCursor(Cursor.getDefaultCursor());
                        setColumnSizes();
                        setColumnCells();
                        suppliersTable.addRowSelectionInterval(0 ,0);
                        suppliersTable.requestFocus();
                        
                        // Back stays enabled only while the page starts after record 1. With
                        // 200-row pages, showing records 201 to 400 enables it, and returning to 1
                        // to 200 disables it.
                        if (suppliersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false); else navigateBack.setEnabled(true); 
                        
                        // If we reached the end of the available records then disable the next button
                        if (suppliersModel.getEndOfRecords()) navigateForward.setEnabled(false); else navigateForward.setEnabled(true);
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
             
        // Mirrors the back button, but loads the following page.
        navigateForward.addActionListener
        (
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try
                    {
                        navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // nextRecordSet returns early once the end of the results was reached, or
                        // when saving pending modifications is refused. The button states below
                        // are still recomputed from the model.
                        suppliersModel.nextRecordSet(); // Force load the next block of records
                        navigateForward.setCursor(Cursor.getDefaultCursor());
                        setColumnSizes();
                        setColumnCells();
                        suppliersTable.addRowSelectionInterval(0 ,0);
                        suppliersTable.requestFocus();
                        
                        // After a successful forward move the first record is beyond 1, so Back
                        // becomes enabled. Forward depends on whether loadRecordSet found more
                        // rows after this page.
                        if (suppliersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false); else navigateBack.setEnabled(true);
                        
                        // If we reached the end of the available records then disable the next button
                        if (suppliersModel.getEndOfRecords()) navigateForward.setEnabled(false); else navigateForward.setEnabled(true);
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );

        // A zero-row, two-column GridLayout splits the strip into equal halves: the record count
        // label on the left and the right-aligned arrow buttons on the right.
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
        
        return(navPanel);
    }
   
    /*******************************************************************************************************************/
    private void setColumnSizes()
    /*******************************************************************************************************************/
    {
        // Preferred widths 170 + 180 + 250 + 100 add up to 700, the viewport width set in
        // resultsTable. This assumes the model's four columns exist at these indexes.
        TableColumn column = null;
        column = suppliersTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(170); // Name
        column = suppliersTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(180); // Address
        column = suppliersTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(250); // Contact details
        column = suppliersTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(100); // Type
    }
    
    /***********************************************************************************************************************/
    private void setColumnCells()
    /***********************************************************************************************************************/
    {
        // Set the tool-tip and alignment of the column headers
        TableCellRenderer headerRenderer = suppliersTable.getTableHeader().getDefaultRenderer();
        // The header's default renderer is shared by every header cell, so the tooltip and
        // centring apply to all four headings at once.
        if (headerRenderer instanceof DefaultTableCellRenderer) 
        {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Suppliers");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        // This renderer and the null editor are only starting values; each column below gets its
        // own fresh renderer and editor.
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
        MultiLineCellEditor editor = null;
        
        // Name
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Supplier name");
        suppliersTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
        // Every model cell reports itself editable, so a click can start this editor. It gets the
        // same double-click and Enter handlers as the table, so the detail dialog can also be
        // opened from a cell that is being edited.
        editor = new MultiLineCellEditor(Params.frame, "Supplier Name", false, false);
        
        // Listen for the editor being double-clicked to run the detail screen
        editor.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2) 
                    {
                        try
                        {
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // As with the table's own double-click handler, selectedRow already
                            // holds the clicked row when the second click arrives.
                            supplierDetails(selectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }
        );     

        // Listen for the <enter> key being pressed
        editor.addKeyListener
        (
            new KeyAdapter()
            {
                public void keyTyped(KeyEvent ke)
                {
                    if (ke.getKeyChar() == '\n')
                    {
                        try
                        {
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // Like the table's Enter handler, this uses previousSelectedRow, the
                            // row held before the most recent selection change.
                            supplierDetails(previousSelectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }         
        );    
        // The editor is installed only after both listeners are attached, so the column receives a
        // fully wired editor. Columns 1 to 3 below repeat the same pattern with their own titles
        // and tooltips.
        suppliersTable.getColumnModel().getColumn(0).setCellEditor(editor);
        
        // Address
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Address");
        suppliersTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
        // The Address editor gets its own instance, so listeners added here do not affect the Name
        // column's editor.
        editor = new MultiLineCellEditor(Params.frame, "Address", false, false);
        
        // Listen for the editor being double-clicked to run the detail screen
        editor.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2) 
                    {
                        try
                        {
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            supplierDetails(selectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }
        );     

        // Listen for the <enter> key being pressed
        editor.addKeyListener
        (
            new KeyAdapter()
            {
                public void keyTyped(KeyEvent ke)
                {
                    if (ke.getKeyChar() == '\n')
                    {
                        try
                        {
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            supplierDetails(previousSelectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }         
        );    
        suppliersTable.getColumnModel().getColumn(1).setCellEditor(editor);
        
        // Contact details
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Contact details");
        suppliersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
        // Contact details cells hold the phone, fax and email lines built by loadRecordSet, joined
        // with newlines.
        editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);
        
        // Listen for the editor being double-clicked to run the detail screen
        editor.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2) 
                    {
                        try
                        {
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            supplierDetails(selectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }
        );     
        
        // Listen for the <enter> key being pressed
        editor.addKeyListener
        (
            new KeyAdapter()
            {
                public void keyTyped(KeyEvent ke)
                {
                    if (ke.getKeyChar() == '\n')
                    {
                        try
                        {
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            supplierDetails(previousSelectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }         
        );    
        suppliersTable.getColumnModel().getColumn(2).setCellEditor(editor);
        
        // Supplier type
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Supplier type");
        suppliersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
        // The type column shows the text taken from Supplier.supplierTypes rather than the stored
        // integer.
        editor = new MultiLineCellEditor(Params.frame, "Supplier Type", false, false);
        
        // Listen for the editor being double-clicked to run the detail screen
        editor.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2) 
                    {
                        try
                        {
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            supplierDetails(selectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }
        );     

        // Listen for the <enter> key being pressed
        editor.addKeyListener
        (
            new KeyAdapter()
            {
                public void keyTyped(KeyEvent ke)
                {
                    if (ke.getKeyChar() == '\n')
                    {
                        try
                        {
                            suppliersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            supplierDetails(previousSelectedRow);
                            suppliersTable.setCursor(Cursor.getDefaultCursor());
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
                        }
                    }
                }
            }         
        );    
        suppliersTable.getColumnModel().getColumn(3).setCellEditor(editor);
    }
    
    /***********************************************************************************************************************/
    private void scrollRowToVisible(int row)
    /***********************************************************************************************************************/
    {
        // The viewport is moved directly, not through scrollRectToVisible, so the requested row
        // ends up at the top edge of the view whenever the table is tall enough.
        JViewport viewport = suppliersTableScrollPane.getViewport();
        
        // getCellRect includes the intercell spacing, and column 0 fixes the horizontal position
        // at the left edge. For example, row 5 at a 48-pixel row height gives y = 240.
        Rectangle rect = suppliersTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        
        Params.frame.repaint(); // Repaint so that the new view position is shown
    }

    /***********************************************************************************************************************/
    private String getContactPositionName(Integer contactPositionID)
    /***********************************************************************************************************************/
    {
        String contactPositionName = null;

        // indexOf compares with equals, so any Integer holding the same value matches, not just
        // the same object. An ID that was never loaded gives -1, and elementAt then throws
        // ArrayIndexOutOfBoundsException.
        int i = contactPositionIDs.indexOf(contactPositionID);
        contactPositionName = contactPositionNames.elementAt(i);
        
        return(contactPositionName);
    }

    /***********************************************************************************************************************/
    private int getContactPositionID(String contactPositionName)
    /***********************************************************************************************************************/
    {
        Integer contactPositionID = null;
        
        // This is a linear search by name. If two positions share a name, the first one (lowest
        // index) wins. The blank entry maps to ID 0.
        int i = contactPositionNames.indexOf(contactPositionName);
        if (i >= 0)
        {
            contactPositionID = contactPositionIDs.elementAt(i);
        }
        
        return(contactPositionID);
    }    
    
    /***********************************************************************************************************************/
    private void getContactPositions() throws Exception
    /***********************************************************************************************************************/
    {
        // Load the contact position ID's and names
        contactPosition.removeAllItems();
        // The combo box and both vectors are emptied and refilled together so their indexes stay
        // aligned. Entry 0 is the blank sentinel with ID 0.
        contactPositionIDs.removeAllElements();
        contactPositionNames.removeAllElements();
        contactPosition.addItem("");
        contactPositionIDs.addElement(new Integer(0));
        contactPositionNames.addElement("");
        
        // Run the query
        String query;
        String contactPositionName;
        int contactPositionID;
        ResultSet resultSet;

        // Ordering by Name makes the combo box list positions alphabetically after the blank
        // entry. The tab characters inside the SQL are plain whitespace to the database.
        query = " select ID,\t " +
                "Name " +
                "from\t tblContactPosition " +
                "order by Name";
        
        try
        {
            resultSet = Params.db_statement.executeQuery(query);
            
            // Load query result into table
            while (resultSet.next())
            {
                contactPositionID = resultSet.getInt(1);            // ID
                contactPositionName = resultSet.getString(2);       // Name
                
                // Names are trimmed. A null name stays null and is still added to all three
                // collections, which keeps the indexes aligned.
                if (contactPositionName != null) contactPositionName = contactPositionName.trim();
                
                // These three adds must stay together and in step. Skipping one would shift every
                // later ID against its name.
                contactPosition.addItem(contactPositionName);
                contactPositionIDs.addElement(new Integer(contactPositionID));
                contactPositionNames.addElement(contactPositionName);
            }

            resultSet.close();
        }
        // SQL error
        catch (SQLException ex)
        {
            // The SQLException is rethrown as a plain Exception whose message combines the driver
            // text, the SQLState and the vendor error code. The same wrapping is used for every
            // query in this class.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        
        // Fix the preferred height of the combo box
        contactPosition.setPreferredSize(new Dimension((int)contactPosition.getPreferredSize().getWidth(), 20));
    }    
    
    /***********************************************************************************************************************/
    private Vector<SelectedSupplier> getSelectedSuppliers() throws Exception
    /***********************************************************************************************************************/
    {
        // Load the selected suppliers into the vector 
        Vector<SelectedSupplier> selectedSuppliers = new Vector<>();
        
        // Run the query
        String query = " select tblSupplier.ID,\t " +
                        "tblSupplier.Name, " +
                        "       tblAddress.ID, " +
                        "       tblAddress.Line1, " +
                        "       tblAddress.Line2, " +
                        "       tblAddress.Line3, " +
                        "       tblAddress.Town, " +
                        "       tblAddress.County, " +
                        "       tblAddress.Postcode, " +
                        "       tblAddress.Country,\t " +
                        "tblSupplier.EmailAddress " +
                        "from   tblSupplier left join tblAddress on " +
                        "    tblAddress.ID = tblSupplier.AddressID";

        // The query above left-joins the address, so suppliers without an address still come back.
        // Their address columns are null, and getLong returns 0 for a null address ID.
        ResultSet resultSet;
        String query2;
        ResultSet resultSet2;

        // Add the search where clause
        if (whereClause != null) query += whereClause;
        
        if (sortColumn == 0)
        {
            query += " order by tblSupplier.Name " + sortDirection;
        }
        
        if (sortColumn == 1)
        {
            query += " order by tblAddress.Line1 " + sortDirection;
        }

        long supplierID, addressID, contactID;
        String supplierName, supplierAddress;
        String contactName, emailAddress, supplierEmailAddress;
        String line1, line2, line3, town, county, postcode, country;
        String salutation, forenames, surname;

        try
        {
            // The outer loop reads from Params.db_statement while the contact lookup below uses
            // db_statement2. Under JDBC, executing a new query on a Statement closes its open
            // ResultSet, so a single statement would end this loop early.
            resultSet = Params.db_statement.executeQuery(query);
            
            // Load query result into the selected suppliers vector
            while (resultSet.next())
            {
                supplierID = resultSet.getLong(1);          // ID
                supplierName = resultSet.getString(2);      // Name
                addressID = resultSet.getLong(3);           // Address ID
                line1 = resultSet.getString(4);             // Line1
                line2 = resultSet.getString(5);             // Line2
                line3 = resultSet.getString(6);             // Line3
                town = resultSet.getString(7);              // Town
                county = resultSet.getString(8);            // County
                postcode = resultSet.getString(9);          // Postcode
                country = resultSet.getString(10);          // Country
                supplierEmailAddress = resultSet.getString(11);   // Email address
                
                if (supplierName != null) supplierName = supplierName.trim();
                if (line1 != null && !line1.equals("")) line1 = line1.trim();
                if (line2 != null && !line2.equals("")) line2 = "\n" + line2.trim();
                if (line3 != null && !line3.equals("")) line3 = "\n" + line3.trim();
                if (town != null && !town.equals("")) town = "\n" + town.trim();
                if (county != null && !county.equals("")) county = "\n" + county.trim();
                if (postcode != null && !postcode.equals("")) postcode = "\n" + postcode.trim();
                if (country != null && !country.equals("")) country = "\n" + country.trim();
                if (supplierEmailAddress != null) supplierEmailAddress = supplierEmailAddress.trim();
                
                supplierAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
                // A contactID of 0 records that no contact was looked up or found for this
                // supplier.
                contactID = 0;
                
                // If we are looking for a contact position then try to find the contact 
                if (contactPosition.getSelectedIndex() > 0)
                {
                    // This runs only when a real position is chosen, that is, the combo index is
                    // above 0. The supplier ID and the position ID are both numbers built straight
                    // into the SQL text.
                    query2 = " select ID, " +
                             "       Salutation, " +
                             "       Forenames, " +
                             "       Surname, " +
                             "       EmailAddress " +
                             "from   tblSupplierContact, " +
                             "       tblContact " +
                             "where  tblSupplierContact.ContactID = tblContact.ID " +
                             "and    tblSupplierContact.SupplierID = " + supplierID + " " +
                             "and    tblSupplierContact.ContactPositionID = " + getContactPositionID((String)contactPosition.getSelectedItem()); 

                    resultSet2 = Params.db_statement2.executeQuery(query2);
                    // Only the first matching contact is used. The query has no order by, so when
                    // several contacts share the position, which one comes first is up to the
                    // database.
                    if (resultSet2.next())
                    {
                        contactID = resultSet2.getLong(1);          // ID
                        salutation = resultSet2.getString(2);       // Salutation
                        forenames = resultSet2.getString(3);        // Forenames
                        surname = resultSet2.getString(4);          // Surname
                        emailAddress = resultSet2.getString(5);     // Email
                        
                        if (salutation != null) salutation = salutation.trim();
                        if (forenames != null) forenames = forenames.trim();
                        if (surname != null) surname = surname.trim();
                        if (emailAddress != null) emailAddress = emailAddress.trim();
                        
                        contactName = Params.formatName(salutation, forenames, surname);
                        // A non-blank contact name is placed on its own line above the supplier
                        // name. For example, if formatName gives "Mr J Smith", the name becomes
                        // "Mr J Smith\nAcme Ltd".
                        if (contactName != null && !contactName.trim().equals("")) supplierName = contactName + "\n" + supplierName;
                        // The contact's email replaces the supplier's only when it is non-empty.
                        // Otherwise the supplier's own address is kept.
                        if (emailAddress != null && !emailAddress.equals("")) supplierEmailAddress = emailAddress;
                    }    

                    resultSet2.close();
                }   
                    
                // One entry is added per supplier row whether or not a contact was found, so the
                // batches cover every matching supplier.
                selectedSuppliers.addElement(new SelectedSupplier(supplierID, addressID, contactID, supplierName, supplierAddress, supplierEmailAddress));
            }

            resultSet.close();
        }
        // SQL error
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        
        return(selectedSuppliers);
    }    
    
    /***********************************************************************************************************************/
    private void emailSupplier() throws Exception
    /***********************************************************************************************************************/ 
    {
        // Suppliers are selected in the suppliers vector call the code to process the contacts
        long supplierID, addressID, contactID;
        String supplierName, supplierAddress, supplierEmailAddress;      
        Vector<Vector<Object>> supplierDetails = new Vector<>();
        SelectedSupplier supplier;
        Vector<Object> detailsElement;
        
        // This list holds every supplier matching the current search. Suppliers whose email is
        // null or empty are dropped below, so a search with no addresses yields an empty batch.
        Vector<SelectedSupplier> selectedSuppliers = getSelectedSuppliers();
        
        for (int i = 0; i < selectedSuppliers.size(); i++)
        {
            supplier = selectedSuppliers.elementAt(i);

            supplierID = supplier.getSupplierID();
            addressID = supplier.getAddressID();
            contactID = supplier.getContactID();
            supplierName = supplier.getSupplierName();
            supplierAddress = supplier.getSupplierAddress();
            supplierEmailAddress = supplier.getSupplierEmailAddress();

            // Each entry holds supplier ID, address ID, contact ID, supplier details [name, email] and the supplier email address
            if (supplierEmailAddress != null && !supplierEmailAddress.equals(""))
            {
                // Entries are positional vectors. The IDs are autoboxed to Long; for example,
                // supplierID 42 is stored as Long 42 at index 0. The display text and the send
                // address follow at indexes 3 and 4.
                detailsElement = new Vector<>();
                detailsElement.addElement(supplierID);
                detailsElement.addElement(addressID);
                detailsElement.addElement(contactID);
                detailsElement.addElement(supplierName + "\n" + supplierEmailAddress);
                detailsElement.addElement(supplierEmailAddress);

                supplierDetails.addElement(detailsElement);
            }
        }
        
        // Call the mailshot method to send out the selected supplier emails
        new EntityMailshot(this, (byte) 0, (byte) 1, supplierDetails);
    }           
    
    /***********************************************************************************************************************/
    private void supplierLetter() throws Exception
    /***********************************************************************************************************************/ 
    {
        // Suppliers are selected in the suppliers vector call the code to process the supplier records
        long supplierID, addressID, contactID;
        String supplierName, supplierAddress, supplierEmailAddress;      
        Vector<Vector<Object>> contactDetails = new Vector<>();
        SelectedSupplier supplier;
        Vector<Object> detailsElement;
        
        // Unlike the email batch, no supplier is skipped here. An entry is built even when the
        // supplier has no address.
        Vector<SelectedSupplier> selectedSuppliers = getSelectedSuppliers();
        
        for (int i = 0; i < selectedSuppliers.size(); i++)
        {
            supplier = selectedSuppliers.elementAt(i);

            supplierID = supplier.getSupplierID();
            addressID = supplier.getAddressID();
            contactID = supplier.getContactID();
            supplierName = supplier.getSupplierName();
            supplierAddress = supplier.getSupplierAddress();
            supplierEmailAddress = supplier.getSupplierEmailAddress();
            
            // Each entry holds supplier ID, address ID, contact ID, supplier details [name, address] and an empty email address
            detailsElement = new Vector<>();
            detailsElement.addElement(supplierID);
            detailsElement.addElement(addressID);
            detailsElement.addElement(contactID);
            // When a contact was found, supplierName already starts with the contact's name, so
            // the text reads contact, supplier, then the address lines.
            detailsElement.addElement(supplierName + "\n" + supplierAddress);
            // The email slot is filled with an empty string so every entry keeps the same
            // five-element layout as the email batch.
            detailsElement.addElement("");
            
            contactDetails.addElement(detailsElement);
        }
        
        // Call the mailshot method to write the selected supplier letters
        new EntityMailshot(this, (byte) 1, (byte) 1, contactDetails);
    }    

    /***********************************************************************************************************************/
    private void addressLabels() throws Exception
    /***********************************************************************************************************************/
    {
        String supplierName, supplierAddress;
        Vector<String> labelDetails = new Vector<>();
        
        // Each label is the name text followed by the address text. No IDs are passed on, so
        // labels are built from the query results only.
        Vector<SelectedSupplier> selectedSuppliers = getSelectedSuppliers();
        
        for (int i = 0; i < selectedSuppliers.size(); i++)
        {
            SelectedSupplier supplier = selectedSuppliers.elementAt(i);

            supplierName = supplier.getSupplierName();
            supplierAddress = supplier.getSupplierAddress();
            labelDetails.addElement(supplierName + "\n" + supplierAddress);
        }
        
        // Run the address label dialog
        new AddressLabel(Params.frame, labelDetails);
    }
    
    /***********************************************************************************************************************/
    private void supplierDetails(int rowID) throws Exception
    /***********************************************************************************************************************/
    {
        // A -1 from a cleared selection is clamped to row 0. An empty page would still fail in the
        // key lookup on the next line.
        if (rowID < 0) rowID = 0;
        // Key column 0 holds the supplier ID as a Long, and the cast unboxes it. A row inserted by
        // addRow has a null key until setKeyValueAt fills it.
        long supplierID = (Long)suppliersModel.getKeyValueAt(rowID, 0);
        boolean enablePrevious = true, enableNext = true;
        
        // The previous and next flags only look at the current page. Row 0 disables previous, and
        // the last row on the page disables next, even when other pages exist.
        if (rowID == 0) enablePrevious = false;
        if (rowID == suppliersModel.getRowCount()-1) enableNext = false;
        
        try
        {
            // Run the dialog             
            SupplierDetails supplierDetails = new SupplierDetails(this);
            // The row index is handed to the dialog so it can later call supplierSaved,
            // previousRecord or nextRecord with the same index.
            supplierDetails.find(rowID, supplierID, enablePrevious, enableNext);
        }
        catch (Exception e)
        {
            // The exception is rethrown unchanged, so the caller's handler shows it.
            throw e;
        }
    }    
  
    /***********************************************************************************************************************/
    public Integer supplierAdded(Long supplierID, String supplierName, String address, String contactDetails, String supplierType) throws Exception
    /***********************************************************************************************************************/
    {
        // Select the appropriate row
        int rowId = 0;
        // The new row goes just after the first selected row, or at the top when nothing is
        // selected. For example, with row 4 selected it is inserted at index 5.
        if (suppliersTable.getSelectedRowCount() > 0)
        {
            rowId = suppliersTable.getSelectedRow();
            rowId++;
        }

        // Create a new row and set the row values
        suppliersModel.addRow(rowId);

        // addRow fires a full table change, which recreates the columns, so sizes, renderers and
        // editors are reapplied before the cells are filled.
        setColumnSizes();
        setColumnCells();
        
        // The key is set before the values. setKeyValueAt fires no event because keys are not
        // shown, while each setValueAt repaints its own cell.
        suppliersModel.setKeyValueAt(supplierID, rowId, 0);
        suppliersModel.setValueAt(supplierName, rowId, 0);
        suppliersModel.setValueAt(address, rowId, 1);
        suppliersModel.setValueAt(contactDetails, rowId, 2);
        suppliersModel.setValueAt(supplierType, rowId, 3);

        // The structure change from addRow already cleared the selection, so adding this interval
        // leaves only the new row selected.
        suppliersTable.addRowSelectionInterval(rowId ,rowId);

        // Moves the viewport so the new row sits at the top of the visible area.
        scrollRowToVisible(rowId);

        // Save the new supplier
        save();

        // Enable the email and labels buttons
        emailSupplier.setEnabled(true);
        // The table now has at least one row, so all three batch buttons are enabled even if the
        // previous search found nothing.
        supplierLetter.setEnabled(true);
        addressLabel.setEnabled(true);

        // The index returned is the row the new supplier occupies. The caller passes it back to
        // supplierSaved, so it stays valid only until the table is reloaded or rows are inserted
        // above it.
        return(new Integer(rowId));
    }

    /***********************************************************************************************************************/
    public void supplierSaved(Integer rowId, Long supplierID, String supplierName, String address, String contactDetails, String supplierType) throws Exception
    /***********************************************************************************************************************/
    {
        // Update the row values
        suppliersModel.setValueAt(supplierName, rowId, 0);      
        // Rows are updated by index alone and the key column is left unchanged. The caller's rowId
        // must therefore still refer to the same supplier as when it was handed out.
        suppliersModel.setValueAt(address, rowId, 1);
        suppliersModel.setValueAt(contactDetails, rowId, 2);
        suppliersModel.setValueAt(supplierType, rowId, 3);

        // Save the existing supplier
        save();
    }

    /***********************************************************************************************************************/
    public void previousRecord(SupplierDetails details, Integer rowIdParam) throws Exception
    /***********************************************************************************************************************/
    {
        // This moves up one row. The caller must not pass row 0, the case in which enablePrevious
        // was false.
        int rowId = rowIdParam.intValue();
        rowId--;

        // Selection the suppliers row
        suppliersTable.clearSelection();
        // Clearing first leaves exactly one row selected. The selection listener then updates
        // selectedRow and previousSelectedRow as if the user had clicked.
        suppliersTable.addRowSelectionInterval(rowId, rowId);

        long supplierID = (Long)suppliersModel.getKeyValueAt(rowId, 0);
        boolean enablePrevious = true;

        // If we are on the first row then disable the back button
        if (rowId == 0) enablePrevious = false;      

        // Next is passed as true because stepping back from a valid row always leaves at least one
        // row after it on the page.
        details.find(rowId, supplierID, enablePrevious, true);
    }

    /***********************************************************************************************************************/
    public void nextRecord(SupplierDetails details, Integer rowIdParam) throws Exception
    /***********************************************************************************************************************/
    {        
        // This moves down one row. The caller must not pass the page's last row, the case in which
        // enableNext was false.
        int rowId = rowIdParam.intValue();
        rowId++;

        // Selection the suppliers row
        suppliersTable.clearSelection();
        suppliersTable.addRowSelectionInterval(rowId, rowId);

        // This reads the Long key of the newly selected row, like supplierDetails does. A row
        // whose key was never set would make the unboxing throw.
        long supplierID = (Long)suppliersModel.getKeyValueAt(rowId, 0);
        boolean enableNext = true;
        
        // If we are on the last row then disable the next button
        if (rowId == suppliersModel.getRowCount()-1) enableNext = false;
            
        // Previous is passed as true because the row just left lies above the new one.
        details.find(rowId, supplierID, true, enableNext);
    }    
    
    // KeyListener Interface
    // Listen for the <enter> key to run the search
    public void keyPressed(KeyEvent ke) { }
    public void keyReleased(KeyEvent ke) { }
    public void keyTyped(KeyEvent ke)
    {
        // Enter typed in any component that registers this panel as its key listener runs the
        // navigation find action. The other two KeyListener methods do nothing.
        if (ke.getKeyChar() == '\n')
        {
            Params.navigation.actionFind();
        }
    }    

    /***********************************************************************************************************************/
    public void init()
    /***********************************************************************************************************************/
    {
        // Disable the Email and Labels buttons
        emailSupplier.setEnabled(false);
        // All three batch buttons start disabled until a search returns at least one row.
        supplierLetter.setEnabled(false);
        addressLabel.setEnabled(false);
        
        // Load the contact positions
        try
        {
            // Positions are loaded before the default search. A failure is reported, but the
            // search below still runs, with only the blank position available.
            getContactPositions();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        // Display the default search information
        try
        {
            // A default search object is built only to obtain its where clause, which is then used
            // for the first load. Any exception in this block is swallowed, leaving the table
            // empty.
            SupplierSearch defaultSearch = new SupplierSearch(this, Params.frame);
            defaultSearch.init();
            whereClause = defaultSearch.getWhereClause();

            supplierSearch();
        }
        catch (Exception e)
        {
        }
    }    

    /***********************************************************************************************************************/
    public void clearFilter()
    /***********************************************************************************************************************/
    {
    }    
    
    /***********************************************************************************************************************/
    public void clear() 
    /***********************************************************************************************************************/
    {
        // Dropping the filter means a later supplierSearch() with no argument lists every
        // supplier. The model clear fires a full change, so the columns are restyled.
        whereClause = null;
        suppliersModel.clear();
        setColumnSizes();
        setColumnCells();

        // The paging controls are hidden rather than disabled. supplierSearch shows them again
        // once a search returns rows.
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
        
        // Disable the Email and Labels buttons
        emailSupplier.setEnabled(false);
        supplierLetter.setEnabled(false);
        addressLabel.setEnabled(false);
    }

    /***********************************************************************************************************************/
    public void find() 
    /***********************************************************************************************************************/
    {
        // Run the search dialog
        if (supplierSearchDetails == null) supplierSearchDetails = new SupplierSearchDetails(this);
        // The search dialog is created on the first call and reused on later ones.
        supplierSearchDetails.show();
    }
    
    /***********************************************************************************************************************/
    public void supplierSearch(String whereClause)
    /***********************************************************************************************************************/
    {
        // A null argument removes the filter before the reload.
        this.whereClause = whereClause;
        supplierSearch();
    }
    
    /***********************************************************************************************************************/
    public void supplierSearch()
    /***********************************************************************************************************************/
    {
        // The wait cursor is set on the frame, the panel and the header. Exceptions from the query
        // are caught below, so the reset at the end of the method is reached.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        suppliersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            // A failure is reported, but processing continues with whatever rows the model now
            // holds. Usually that is none, which leads to the empty-result branch.
            suppliersModel.executeQuery();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                
        }
        
        setColumnSizes();
        setColumnCells();
        
        // With no rows, the paging controls are hidden, the status bar says so and the batch
        // buttons are disabled.
        if (suppliersModel.getRowCount() < 1)
        {
            suppliersModel.clear();
            suppliersModel.clear();
            setColumnSizes();
            setColumnCells();    
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
            
            // Disable the Email and Labels buttons
            emailSupplier.setEnabled(false);
            supplierLetter.setEnabled(false);
            addressLabel.setEnabled(false);
        }
        else
        {
            // Selecting row 0 and focusing the table lets Enter and the arrow keys act on the
            // results straight away.
            suppliersTable.addRowSelectionInterval(0, 0);
            suppliersTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // A fresh search starts at record 1, so Back is disabled. Forward depends on the
            // model's end flag: 150 matches fit on one page and disable it, while 350 leave it
            // enabled.
            navigateBack.setEnabled(false);
            if (!suppliersModel.getEndOfRecords()) navigateForward.setEnabled(true); else navigateForward.setEnabled(false);
            
            // Enable the Email and Labels buttons
            emailSupplier.setEnabled(true);
            supplierLetter.setEnabled(true);
            addressLabel.setEnabled(true);
        }
        
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        suppliersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }
    
    /***********************************************************************************************************************/
    public void add() 
    /***********************************************************************************************************************/
    {              
        // Check to see if we are currently editing a cell by checking the actual cell editors, if we are then stop all editing
        if (suppliersTable.isEditing())
        {
            // Any edit in progress is stopped before the detail dialog opens, so the cell's value
            // is committed. Both editor types are checked because the current editor may be either
            // kind.
            if (suppliersTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
            if (suppliersTable.getCellEditor() instanceof MultiLineCellEditor) ((MultiLineCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
        }
        
        // A new detail dialog is created for each add, with this panel passed in so it can call
        // supplierAdded.
        SupplierDetails supplierDetails = new SupplierDetails(this);
        supplierDetails.add();
    }
    
    /***********************************************************************************************************************/
    private void editCell(final int row, final int column)
    /***********************************************************************************************************************/
    {
        // Do this activity once the events in the Swing event dispatch thread have finished being processed
        EventQueue.invokeLater
        (
            new Runnable()
            {
                // Runs on the event dispatch thread after the events already queued, so the
                // selection and focus changes they cause do not override this edit.
                public void run()
                {
                    suppliersTable.clearSelection();
                    suppliersTable.addRowSelectionInterval(row, row);
                    suppliersTable.editCellAt(row, column);
                    suppliersTable.requestFocus();
                    ((DefaultCellEditor)suppliersTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
        );
    }
     
    /***********************************************************************************************************************/
    public void save() throws Exception
    /***********************************************************************************************************************/
    {
    }
    
    /***********************************************************************************************************************/
    public void delete() throws Exception
    /***********************************************************************************************************************/ 
    {
        // Check to see if we are currently editing a cell by checking the actual cell editors, if we are then stop all editing
        if (suppliersTable.isEditing())
        {
            // Editing is stopped first so that no editor stays open on a row that is about to be
            // removed.
            if (suppliersTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
            if (suppliersTable.getCellEditor() instanceof MultiLineCellEditor) ((MultiLineCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
        }

        // Delete the selected row
        int rowId = 0;
        int[] selectRows;
        // With nothing selected, the method throws "No Row Selected" and deletes nothing.
        if (suppliersTable.getSelectedRowCount() > 0)
        {
            rowId = suppliersTable.getSelectedRow();
            selectRows = suppliersTable.getSelectedRows();

            // Delete the rows in reverse order so that we don't alter the row selction
            for (int i = suppliersTable.getSelectedRowCount()-1; i >= 0; i--)
            {
                // Selected indexes are processed from highest to lowest, so removing one row does
                // not shift the rows still waiting. For example, selected {2, 5, 7} deletes 7,
                // then 5, then 2.
                rowId = selectRows[i];

                try
                {
                    // deleteRow removes the supplier from the database when its key exists there,
                    // then drops it from the table. An exception stops the loop, and rows deleted
                    // earlier stay deleted.
                    suppliersModel.deleteRow(rowId);
                }
                catch (Exception e)
                {
                    throw e;
                }

                // Select the next row after the previous one been deleted
                if (suppliersModel.getRowCount() > 0)
                {
                    suppliersTable.clearSelection();
                    // selectRows was captured before the loop, so changing the selection here does
                    // not change which rows are deleted. After each removal the row above the
                    // deleted one is selected, or row 0 when the top row went.
                    if (rowId == 0) suppliersTable.addRowSelectionInterval(0, 0); else suppliersTable.addRowSelectionInterval(rowId - 1, rowId - 1);

                    // The buttons follow the model's row count after each deletion, so they end up
                    // disabled once the last row is gone.
                    emailSupplier.setEnabled(true);
                    supplierLetter.setEnabled(true);
                    addressLabel.setEnabled(true);
                }
                else
                {
                    emailSupplier.setEnabled(false);
                    supplierLetter.setEnabled(false);
                    addressLabel.setEnabled(false);
                }
            }
        }
        else
        {
            throw new Exception("No Row Selected");
        }
    }
    
    /***********************************************************************************************************************/
    public boolean modified()
    /***********************************************************************************************************************/
    {
        // Returning false tells callers that this panel holds no unsaved changes.
        return(false);
    }
    
    /***********************************************************************************************************************/
    public void dialogClosed()
    /***********************************************************************************************************************/
    {
        // Focus returns to this panel when a dialog closes, so its key listener receives Enter
        // again.
        requestFocus();
    }
    
    /***********************************************************************************************************************/
    public void refreshRows() throws Exception
    /***********************************************************************************************************************/
    {
    }    
    
    /*******************************************************************************************************************/
    class SuppliersModel extends AbstractTableModel 
    /*******************************************************************************************************************/
    {
        // Query
        String query, countQuery;
        /**
         * This is a field rather than a local variable so that loadRecordSet can keep reading the
         * cursor positioned by nextRecordSet or previousRecordSet. getNumRecords and checkDBRow
         * reuse and close the same field.
         */
        ResultSet resultSet;
        
        // Supplier column names *********************************************
        String[] columnNames = { "Name", "Address", "Contact Details", "Type"};

        // Data Vector
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        
        // Keys Vector - One row for each row added to the rows vector, each element of the keys vector is a vector of keys for the row of the elements of the rows vector
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        
        // Record set control parameters
        boolean endOfRecords = false;
        /**
         * This is the 1-based number of the first record on the current page. For example, after
         * one 200-row page it is 1, and after moving forward it becomes 201.
         */
        int firstRecordSetRow = 1;
        /**
         * This is the 1-based number of the last record loaded, 0 before any load. loadRecordSet
         * increments it once per row, so it keeps counting from the skip position.
         */
        int lastRecordSetRow = 0;
        /**
         * This is the total from the count query, shown as "of n" in the label. deleteRow
         * decrements it after each database delete.
         */
        int numRecords = 0;
        /**
         * This counts the rows on the current page. previousRecordSet uses it to work out where
         * the previous page starts.
         */
        int numCurrentSetRows = 0;
        /**
         * Page size. nextRecordSet and previousRecordSet move by this many records.
         */
        int numRecordSetRows = 200;

        /*******************************************************************************************************************/
        public SuppliersModel() 
        /*******************************************************************************************************************/
        {
        }
 
        /**************************************************************************************************/
        public void executeQuery() throws Exception
        /**************************************************************************************************/
        {
            // Construct the query
            query = " select tblSupplier.ID,\t " +
                    "    tblSupplier.Name, " +
                    "       tblAddress.Line1, " +
                    "       tblAddress.Line2, " +
                    "       tblAddress.Line3, " +
                    "       tblAddress.Town, " +
                    "       tblAddress.County, " +
                    "       tblAddress.Postcode, " +
                    "       tblAddress.Country,\t " +
                    "    tblSupplier.Telephone,\t " +
                    "    tblSupplier.Fax,\t " +
                    "    tblSupplier.EmailAddress,\t " +
                    "    tblSupplier.SupplierType " +
                    "from   tblSupplier left join tblAddress on " +
                    "    tblAddress.ID = tblSupplier.AddressID";
            
            // The count query uses the same join and filter but no order by, so its total matches
            // the number of rows the data query returns.
            countQuery = " select count(*) " +
                         "from   tblSupplier left join tblAddress on " +
                         "    tblAddress.ID = tblSupplier.AddressID";
  
            if (whereClause != null)
            {
                query += whereClause;
                countQuery += whereClause;
            }
            
            // Test the sort column and where clause
            if (sortColumn == 0)
            {
                query += " order by tblSupplier.Name " + sortDirection;
            }
            
            if (sortColumn == 1)
            {
                query += " order by tblAddress.Line1 " + sortDirection;
            }
            
            // Sorting on the contact details column (model index 2) adds no order by, so the rows
            // come back in the database's own order.
            if (sortColumn == 3)
            {
                query += " order by tblSupplier.SupplierType " + sortDirection;
            }            
            
            try
            {
                // A failed count is reported, but paging continues and numRecords keeps its
                // previous value.
                getNumRecords();
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            
            // Resetting to record 1 with nothing loaded makes nextRecordSet skip its positioning
            // loop and load the first page.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            // Force the first record set to be loaded
            try
            {
                // The endOfRecords reset above ensures this call is not skipped by nextRecordSet's
                // early return.
                nextRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }
        }

        /**************************************************************************************************/
        public void getNumRecords() throws Exception
        /**************************************************************************************************/
        {  
            try
            {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) numRecords = resultSet.getInt(1);

                resultSet.close();
            }
            // SQL error
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        /**************************************************************************************************/
        public void nextRecordSet() throws Exception
        /**************************************************************************************************/
        {
            // If the previous set of records did not fill the window then no more records are available, just return
            if (endOfRecords) return;

            // If saving pending modifications is refused, the current page and its counters stay
            // as they are.
            if (!Params.navigation.saveModifications()) return;
          
            // Clear all rows in the in-memory results table, reload with the next set of rows from the connection
            rows = new Vector<Vector<Object>>();
            // The row and key vectors are replaced before the query runs. If the query fails, the
            // model is left empty.
            keys = new Vector<Vector<Object>>();
            try
            {
                // The whole query is executed again for every page, then the cursor is stepped
                // past the rows already shown.
                resultSet = Params.db_statement.executeQuery(query);
            }
            // SQL error
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
              
            // Position the result set ready to load the next set of rows
            if (lastRecordSetRow > 0)
            {
                // Skip forward the number of rows that have already been loaded
                firstRecordSetRow = 1;
                // Worked example: with lastRecordSetRow 200, next() is called 200 times and
                // firstRecordSetRow ends at 201, the number of the next record to be loaded.
                while (firstRecordSetRow <= lastRecordSetRow)
                {
                      resultSet.next();
                      firstRecordSetRow++;
                }
           }

            // Load query result into the results table
            try
            {
                // Loads up to 200 more rows and advances lastRecordSetRow. With 350 matches, the
                // second page ends with lastRecordSetRow at 350.
                loadRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }

            resultSet.close();
        }
        
        /**************************************************************************************************/
        public void previousRecordSet() throws Exception
        /**************************************************************************************************/
        {
            // If the first row displayed is the first row of the results set/table then no more records are available, just return
            if (firstRecordSetRow == 1) return;
            
            // Like nextRecordSet, a refused save leaves the current page in place.
            if (!Params.navigation.saveModifications()) return;
            
            // Clear all rows in the in-memory results table, reload with the previous set of rows from the connection
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try
            {
                // As in nextRecordSet, the query is rerun from the start and the cursor is then
                // moved forward to the target page.
                resultSet = Params.db_statement.executeQuery(query);
            }
            // SQL error
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            
            // Position the result set ready to load the previous set of rows
            if (firstRecordSetRow > 1)
            {       
                // Skip forward to the start of the previous set of rows
                endOfRecords = false;
                // A following page exists whenever we step back, so the end flag is cleared.
                firstRecordSetRow = 1;
                // Worked example: showing records 401 to 600 (first 401, last 600, current 200),
                // the skip target is 600 - (200 + 200) = 200. So first ends at 201, last becomes
                // 200, and loadRecordSet loads 201 to 400. A short final page 401 to 450 gives 450
                // - 250 = 200, the same target.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows+numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                
                // Set the last record set row
                // i.e. last-(current+set size)
                lastRecordSetRow = lastRecordSetRow-(numCurrentSetRows+numRecordSetRows);
            }

            // Load query result into table
            try
            {
                // loadRecordSet advances lastRecordSetRow from the reduced value, so in the
                // example it ends at 400.
                loadRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }

            resultSet.close();
        }

        /**************************************************************************************************/
        private void loadRecordSet() throws Exception
        /**************************************************************************************************/
        {
            // Each result row is turned into one display row of four text cells and one key row
            // holding the supplier ID.
            long ID;
            String supplierName;
            String addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry;
            String address;
            String contactDetails, phoneNumber, faxNumber, emailAddress;
            int supplierTypeID;
            Vector<Object> newRow, newKey;
            
            // Reset record set control variables
            numCurrentSetRows = 0;
            
            // Load up to one record set of rows, continuing from the current position of the result set
            for (int row = 0; row < numRecordSetRows; row++)
            {  
                // Running out of rows before the page fills marks the end of the results. The
                // navigation handlers then disable Forward.
                if (!resultSet.next())          // ************ Get the next row from the DB table
                {
                    endOfRecords = true;
                    break;
                }

                ID = resultSet.getLong(1);
                supplierName = resultSet.getString(2);
                addressLine1 = resultSet.getString(3);
                addressLine2 = resultSet.getString(4);
                addressLine3 = resultSet.getString(5);
                addressTown = resultSet.getString(6);
                addressCounty = resultSet.getString(7);
                addressPostcode = resultSet.getString(8);
                addressCountry = resultSet.getString(9);
                phoneNumber = resultSet.getString(10);
                faxNumber = resultSet.getString(11);
                emailAddress = resultSet.getString(12);
                // The supplier type is read as an integer and used below as an index into
                // Supplier.supplierTypes. getInt returns 0 for a SQL null.
                supplierTypeID = resultSet.getInt(13);

                // A null name becomes "" so the name cell is never null, while null address parts
                // are left null.
                if (supplierName != null) supplierName = supplierName.trim(); else supplierName = "";
                // Unlike getSelectedSuppliers, the address parts are only trimmed here, without a
                // leading newline, before being passed to formatAddress.
                if (addressLine1 != null && !addressLine1.equals("")) addressLine1 = addressLine1.trim();
                if (addressLine2 != null && !addressLine2.equals("")) addressLine2 = addressLine2.trim();
                if (addressLine3 != null && !addressLine3.equals("")) addressLine3 = addressLine3.trim();
                if (addressTown != null && !addressTown.equals("")) addressTown = addressTown.trim();
                if (addressCounty != null && !addressCounty.equals("")) addressCounty = addressCounty.trim();
                if (addressPostcode != null && !addressPostcode.equals("")) addressPostcode = addressPostcode.trim();
                if (addressCountry != null && !addressCountry.equals("")) addressCountry = addressCountry.trim();
                if (phoneNumber != null) phoneNumber = phoneNumber.trim();  
                if (faxNumber != null) faxNumber = faxNumber.trim();
                if (emailAddress != null) emailAddress = emailAddress.trim();
                
                address = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);
                
                // Contact details are built line by line, and a newline is inserted only when
                // something is already there. For example, a phone "0123" and an email "a@b" with
                // no fax give "Phone: 0123\nEmail:   a@b".
                contactDetails = "";
                if (phoneNumber != null && !phoneNumber.equals(""))
                {        
                    if (!contactDetails.equals("")) contactDetails += "\n";
                    contactDetails += "Phone: " + phoneNumber;
                }

                if (faxNumber != null && !faxNumber.equals(""))
                {        
                    if (!contactDetails.equals("")) contactDetails += "\n";
                    contactDetails += "Fax:       " + faxNumber;
                }

                if (emailAddress != null && !emailAddress.equals(""))
                {        
                    if (!contactDetails.equals("")) contactDetails += "\n";
                    contactDetails += "Email:   " + emailAddress;
                }
                
                // Create a place-holder row in the Vector to store the row values
                newRow = new Vector<Object>();

                newRow.addElement(supplierName);         // Name
                newRow.addElement(address);              // Address
                newRow.addElement(contactDetails);       // Contact details
                // The stored type is used directly as an array index. A value outside the bounds
                // of Supplier.supplierTypes throws ArrayIndexOutOfBoundsException and stops the
                // page load.
                newRow.addElement(Supplier.supplierTypes[supplierTypeID]);  // Supplier type

                // Add the row Vector to rows Vector
                rows.addElement(newRow);

                // Create a place-holder row in the Vector to store the row key values
                newKey = new Vector<Object>();

                // Store the values of the primary key for the row
                newKey.addElement(new Long(ID)); // Supplier ID
                // keys runs parallel to rows, so index i in both vectors refers to the same
                // supplier. Both must only be changed together.
                keys.addElement(newKey);

                numCurrentSetRows++;
                // Because lastRecordSetRow continues from the skip position, it ends as the
                // absolute number of the last record on the page, not a count within the page.
                lastRecordSetRow++;
            }
            // After a full page, one extra next() looks ahead. If there is no further row, the end
            // is flagged immediately, so exactly 200 matches disables Forward on the first page.
            // The row read ahead is not lost, because the next page reruns the query.
            if (!endOfRecords && !resultSet.next())
            {
                endOfRecords = true;
            }

            try
            {
                // A change event with null content makes JTable rebuild its columns and clear the
                // selection. The label then shows, for example, "Records 201 to 350 [of 350]".
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }

            // Display panel to indicate the number of records
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }
        
        /**************************************************************************************************/
        public void clear()
        /**************************************************************************************************/
        {
            // Only the data is emptied. The paging counters and end flag keep their values until
            // executeQuery resets them.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try
            {
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
        }
      
        /**************************************************************************************************/
        public void addRow(int rowId)
        /**************************************************************************************************/
        {
            // The new row has four null cells, one per column. Its key also starts null, so
            // checkDBRow treats it as not yet in the database.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);

            // Create a new row in the Vector at the required row position
            rows.insertElementAt(newRow, rowId);

            // Add a place-holder row in the keys Vector
            Vector<Object> newKey = new Vector<Object>();
            // insertElementAt shifts later rows down by one, and the key vector is shifted in the
            // same way. rowId may equal the current size, which appends the row.
            newKey.addElement(null);
   
            // Add the key row to the Vector
            keys.insertElementAt(newKey, rowId);

            try
            {
                // The full change event makes the table recreate its columns. supplierAdded
                // reapplies them straight after.
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
        }
            
        /**************************************************************************************************/
        public void deleteRow(int rowId) throws Exception
        /**************************************************************************************************/
        {
            // Only rows whose key exists in the supplier table are deleted from the database. Rows
            // added but never given a key are simply dropped from the vectors.
            try
            {
                // Check to see if this row exists in the DB by comparing the key to the primary key in the DB
                if (checkDBRow(rowId))
                {
                    long supplierID = (Long)getKeyValueAt(rowId, 0);

                    try
                    {
                        Supplier.deleteSupplier(supplierID);
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                    // The paging counters are reduced by one so that later page arithmetic and the
                    // total count allow for the deleted record.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                }
            }
            catch (Exception e)
            {
                throw e;
            }

            // Remove the row and key row from the Vectors
            rows.removeElementAt(rowId);
            // Removing from both vectors at the same index keeps them aligned. The rows-deleted
            // event that follows, unlike fireTableChanged(null), keeps the existing columns and
            // renderers.
            keys.removeElementAt(rowId);

            // Notify the listeners that the row has been removed
            fireTableRowsDeleted(rowId, rowId);
        }

        /**************************************************************************************************/
        private boolean checkDBRow(int rowId) throws Exception
        /**************************************************************************************************/
        {
            boolean DBrecord = false;
            String query;

            // A null key (a row inserted by addRow and never keyed) counts as not in the database,
            // and no query is run.
            if (getKeyValueAt(rowId, 0) != null)
            {
                long supplierID = (Long)getKeyValueAt(rowId, 0);

                try
                {
                    // Selecting a constant is enough here: any returned row means the ID exists.
                    query = " select 0 " +
                            "from   tblSupplier " +
                            "where  ID = " + supplierID;

                    // This reuses Params.db_statement and the shared resultSet field, and closes
                    // it before returning.
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) DBrecord = true;

                    resultSet.close();
                }
                // SQL error
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            return(DBrecord);
        }
      
        /**************************************************************************************************/
        public int getFirstRecordSetRow()
        /**************************************************************************************************/
        {
            return(firstRecordSetRow);
        }

        /**************************************************************************************************/
        public int getLastRecordSetRow()
        /**************************************************************************************************/
        {
            return(lastRecordSetRow);
        }

        /**************************************************************************************************/
        public int getNumCurrentSetRows()
        /**************************************************************************************************/
        {
            return(numCurrentSetRows);
        }

        /**************************************************************************************************/
        public int getNumRecordSetRows()
        /**************************************************************************************************/
        {
            // This returns the total matching record count from the count query, not the page
            // size. loadRecordSet shows it as the "of n" part of the label.
            return(numRecords);
        }

        /**************************************************************************************************/
        public boolean getEndOfRecords()
        /**************************************************************************************************/
        {
            // Set by loadRecordSet when the cursor runs out during or just after a page.
            // executeQuery and previousRecordSet clear it.
            return(endOfRecords);
        }

        /**************************************************************************************************/
        public int getColumnCount()
        /**************************************************************************************************/
        {
            // Four columns. setColumnSizes and setColumnCells rely on indexes 0 to 3 existing.
            return(columnNames.length);
        }
 
        /**************************************************************************************************/
        public int getRowCount()
        /**************************************************************************************************/
        {
            return(rows.size());
        }

        /**************************************************************************************************/
        public String getColumnName(int column)
        /**************************************************************************************************/
        {
            if (columnNames[column] != null) return(columnNames[column]); else return("");
        }

        /**************************************************************************************************/
        public Class getColumnClass(int column)
        /**************************************************************************************************/
        { 
        // All four columns are text. Columns without an explicit renderer would use the table's
        // default String renderer.
        if (column == 0) return(String.class);
        if (column == 1) return(String.class);
        if (column == 2) return(String.class);
        if (column == 3) return(String.class);
  
            return(Object.class);
        }

        /**************************************************************************************************/
        public boolean isCellEditable(int row, int column)
        /**************************************************************************************************/
        { 
            // Every cell reports itself editable, which is what lets the MultiLineCellEditor
            // instances open on click.
            return(true);
        }

        /**************************************************************************************************/
        public Object getKeyValueAt(int aRow, int aColumn)
        /**************************************************************************************************/
        {
            // Out-of-range row or column indexes throw ArrayIndexOutOfBoundsException from
            // elementAt.
            Vector<Object> key = keys.elementAt(aRow);
            return(key.elementAt(aColumn));
        }

        /**************************************************************************************************/
        public Object getValueAt(int aRow, int aColumn)
        /**************************************************************************************************/ 
        {
            Vector<Object> row = rows.elementAt(aRow);
            // Cells hold the strings built by loadRecordSet, or null in a row inserted by addRow
            // until setValueAt fills it.
            return(row.elementAt(aColumn));
        }

        /**************************************************************************************************/
        public void setKeyValueAt(Object value, int row, int column)
        /**************************************************************************************************/
        {
            Vector<Object> keyRow = keys.elementAt(row);
            // No event is fired because keys are never displayed.
            keyRow.setElementAt(value, column);
        }

        /**************************************************************************************************/
        public void setValueAt(Object value, int row, int column)
        /**************************************************************************************************/
        {
            Vector<Object> dataRow = rows.elementAt(row);
            // Unlike the full change event, a cell update repaints just this cell and keeps the
            // columns and selection intact.
            dataRow.setElementAt(value, column);

            // Notify listener that the cell has been updated
            fireTableCellUpdated(row, column);
        }
    }

    // SelectedSuppliers ***************************************************************************
    /***********************************************************************************************************************/
    class SelectedSupplier
    /***********************************************************************************************************************/
    {
        /**
         * Fields are set only by the six-argument constructor. A contactID of 0 means no contact
         * was found, and the no-argument constructor leaves zeros and nulls.
         */
        private long supplierID, addressID, contactID;
        private String supplierName, supplierAddress, supplierEmailAddress;

        /*******************************************************************************************************************/
        SelectedSupplier()
        /***********************************************************************************************************************/
        { 
        }
    
        /*******************************************************************************************************************/    
        SelectedSupplier(long supplierID, long addressID, long contactID, String supplierName, String supplierAddress, String supplierEmailAddress)
        /*******************************************************************************************************************/
        { 
            // Values are stored as given. supplierName may already include the contact's name on a
            // first line, and supplierEmailAddress may be the contact's email.
            this.supplierID = supplierID;
            this.addressID = addressID;
            this.contactID = contactID;
            this.supplierName = supplierName;
            this.supplierAddress = supplierAddress;
            this.supplierEmailAddress = supplierEmailAddress;
        }
  
        /***********************************************************************************************************************/
        public long getSupplierID()
        /***********************************************************************************************************************/
        {
            return(this.supplierID);
        }
    
        /*******************************************************************************************************************/
        public long getAddressID()
        /***********************************************************************************************************************/
        {
            return(this.addressID);
        }
 
        /*******************************************************************************************************************/
        public long getContactID()
        /***********************************************************************************************************************/
        {
            return(this.contactID);
        }
    
        /***********************************************************************************************************************/
        public String getSupplierName()
        /***********************************************************************************************************************/
        {
            return(this.supplierName);
        }   
    
        /*******************************************************************************************************************/
        public String getSupplierAddress()
        /***********************************************************************************************************************/
        {
            return(this.supplierAddress);
        }
    
          /***********************************************************************************************************************/
        public String getSupplierEmailAddress()
        /***********************************************************************************************************************/
        {
            // Returns the contact's email when getSelectedSuppliers found a non-empty one,
            // otherwise the supplier's own trimmed email, which may be null.
            return(this.supplierEmailAddress);
        }
    }
}
