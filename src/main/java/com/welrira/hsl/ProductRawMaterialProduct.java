/*
 * Shows, edits and stores the raw material products linked to one product, as a two-column Swing
 * table of description and quantity per case. An inner table model reads and writes the database
 * through Params.db_statement. The caller sets the product through find(long) or save(long), and
 * the productID field is shared with the model, whose queries all filter on it. The model loads
 * rows in pages of up to 500: for each page it re-runs the query and skips the rows already
 * passed, and the navigation buttons and label follow its paging counters. Edits and inserted rows
 * are tracked by row index in modifiedRows and written only by save, while delete removes the
 * selected rows at once and commits.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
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
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ProductRawMaterialProduct extends JPanel
{
    /**
     * Kept only as an Object because the one call made on it, getBrandID, goes through reflection;
     * parentFrame owns the error and confirmation dialogs.
     */
    private Object                              parent;
    private JFrame                              parentFrame;
    /**
     * Set by find(long), save(long) and clear(), and read directly by every query the inner model
     * builds, so it must hold the right product before executeQuery, save or deleteRow runs;
     * clear() sets it to 0.
     */
    private long                                productID;
    private ProductRawMaterialProductModel      productRawMaterialProductModel    = new ProductRawMaterialProductModel();
    /**
     * Built with only a model, so the JTable recreates its columns from the model whenever the
     * model fires a null change event, which drops custom widths, renderers and editors.
     */
    private JTable                              productRawMaterialProductTable    = new JTable(productRawMaterialProductModel);
    private JScrollPane                         productRawMaterialProductTableScrollPane = new JScrollPane(productRawMaterialProductTable);
    private JButton                             navigateBack;
    private JButton                             navigateForward;
    private JLabel                              navigateLabel                     = new JLabel();
    /**
     * Model column index that executeQuery turns into the order by field: 0 sorts by description,
     * 1 by case quantity.
     */
    private int                                 sortColumn                        = 0;
    /**
     * Holds either "asc" or "desc" and is appended straight after the order by field.
     */
    private String                              sortDirection                     = "asc";
    /**
     * Set by the quantity editor's key listener while it handles a Tab press, and reset to null
     * afterwards.
     */
    private KeyEvent                            lastKeyEvent;
    private JButton                             addButton                         = new JButton(Images.addIcon);
    private JButton                             deleteButton                      = new JButton(Images.deleteIcon);
    private boolean                             finding                           = false;
    /**
     * Controls whether the quantity column is editable through isCellEditable, and whether
     * setUpdateable enables the add and delete buttons.
     */
    private boolean                             updateable                        = true;
    private ChooseRawMaterialProduct            chooseRawMaterialProduct;

    ProductRawMaterialProduct(Object parent, JFrame parentFrame)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;
        // Table setup runs first, so the columns, the header sort listener and the viewport size
        // are in place before the scroll pane is added.
        resultsTable();
        setLayout(new BorderLayout(0,5));
        add(setupControlPanel(), BorderLayout.NORTH);
        add(productRawMaterialProductTableScrollPane, BorderLayout.CENTER);
        add(setupNavigationPanel(), BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5,5,5,5));
    }

    private JPanel setupControlPanel()
    {
        addButton.setMaximumSize(new Dimension(22,22));
        addButton.setPreferredSize(new Dimension(22,22));
        addButton.setToolTipText("Add record");
        // Any exception from add(), including a failed reflective getBrandID lookup, is shown in
        // an error dialog rather than propagated.
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    add();
                } 
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        deleteButton.setMaximumSize(new Dimension(22,22));
        deleteButton.setPreferredSize(new Dimension(22,22));
        deleteButton.setToolTipText("Delete record");
        // Errors from delete(), such as the one for no selected row, appear as a dialog.
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    delete();
                } 
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        controlPanel.add(addButton);
        controlPanel.add(deleteButton);
        return controlPanel;
    }

    private void resultsTable()
    {
        productRawMaterialProductTable.setPreferredScrollableViewportSize(new Dimension(500, 100));
        setColumnSizes();
        setColumnCells();
        productRawMaterialProductTable.setShowHorizontalLines(false);
        JTableHeader th = productRawMaterialProductTable.getTableHeader();
        // A header click sorts by that column. A click on the current sort column flips the
        // direction, a click on another column starts it ascending, and the query reloads from the
        // first page. Example: clicking Quantity twice gives asc then desc, and clicking Raw
        // Material Product next resets to asc.
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = productRawMaterialProductTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Converts the view index to a model index, so sorting follows the column even
                // after the user drags columns; -1 means the click hit no column.
                int column = productRawMaterialProductTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1)
                {
                    if (column == sortColumn)
                    {
                        if(sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                    }
                    else
                        sortDirection = "asc";
                    sortColumn = column;
                    find();
                }
            }
        });
    }

    private JPanel setupNavigationPanel()
    {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));
        // Both buttons start disabled; find() sets their state after each query, and the handlers
        // below refresh it after each page change.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        navigateBack.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
                    // The model re-runs the query and replaces its rows, firing a null change that
                    // rebuilds the table columns, so sizes, renderers and editor are reapplied
                    // right after.
                    productRawMaterialProductModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor()); 
                    setColumnSizes();
                    setColumnCells();
                    // The rebuild cleared the selection, so the first row of the new page is
                    // selected again.
                    productRawMaterialProductTable.addRowSelectionInterval(0,0);
                    // Back stays enabled unless the page starts at record 1; forward is disabled
                    // once the model has found no row past this page.
                    if (productRawMaterialProductModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (productRawMaterialProductModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                } 
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(parentFrame,
                                                  e.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        navigateForward.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
                    // Same sequence as the back button: load the next page of up to 500 rows,
                    // reapply the column setup, select the first row and refresh both buttons.
                    productRawMaterialProductModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor()); 
                    setColumnSizes();
                    setColumnCells();
                    productRawMaterialProductTable.addRowSelectionInterval(0,0);
                    if (productRawMaterialProductModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (productRawMaterialProductModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                } 
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(parentFrame,
                                                  e.getMessage(),
                                                  "Error",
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
        // Two equal cells: the record range label on the left and the right-aligned buttons on the
        // right.
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;
    }
    
    /**
     * Gives column 0 (description) a preferred 420 pixels and column 1 (quantity) 80, and makes
     * the header 32 pixels tall so the two-line HTML column names fit.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;
        column = productRawMaterialProductTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(420);
        column = productRawMaterialProductTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);
        JTableHeader header = productRawMaterialProductTable.getTableHeader();
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }
    
    /**
     * Creates new renderer and editor objects on every call, because columns recreated after a
     * null model event no longer have the old ones.
     */
    private void setColumnCells()
    {
        TableCellRenderer headerRenderer = productRawMaterialProductTable.getTableHeader().getDefaultRenderer();
        // Only a header renderer that is a DefaultTableCellRenderer gets the tooltip and
        // centering; any other type is left unchanged.
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Product Raw Material Products");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Raw material product");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        productRawMaterialProductTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Quantity per case");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        productRawMaterialProductTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
 
        // Quantity edits go through a NumberField wrapped in CellEditor, and a single click starts
        // editing.
        NumberField quantityPerCase = new NumberField();
        CellEditor editor = new CellEditor(quantityPerCase);
        editor.setClickCountToStart(1);
        editor.addKeyListener(
            new KeyAdapter()
            {
                public void keyPressed(KeyEvent ke)
                {
                    lastKeyEvent = ke;
                    // getKeyChar is compared with VK_TAB, whose value is the tab character. The
                    // event is consumed so focus stays in the table, and editing reopens on column
                    // 1 of the selected row whether or not Shift is held; column 1 is the only
                    // column isCellEditable can allow.
                    if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                    {
                        ke.consume();
                        if(lastKeyEvent.isShiftDown())
                             editCell(productRawMaterialProductTable.getSelectedRow(), 1);
                        else
                             editCell(productRawMaterialProductTable.getSelectedRow(), 1);
                        // Cleared once the Tab press is handled, so no stale event is kept.
                        lastKeyEvent = null;
                    }
                }
            }
        );
        productRawMaterialProductTable.getColumnModel().getColumn(1).setCellEditor(editor);
    }
      
    /**
     * Sets the viewport so the row's top-left corner sits at the top of the view, rather than
     * scrolling only until the row shows, then repaints the frame held in Params.frame.
     */
    private void scrollRowToVisible(int row)
    {
        JViewport viewport = productRawMaterialProductTableScrollPane.getViewport();
        Rectangle rect = productRawMaterialProductTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    private void editCell(final int row, final int column)
    {
        // Deferred with invokeLater, so the selection, the edit start and the focus change happen
        // after the event being handled has been fully processed, such as a Tab press or a
        // rejected value in setValueAt.
        EventQueue.invokeLater
        (
            new Runnable()
            {
          	    public void run()
          	    {
          	        productRawMaterialProductTable.clearSelection();
                    productRawMaterialProductTable.addRowSelectionInterval(row, row);
                    productRawMaterialProductTable.editCellAt(row, column);
                    // Focus goes to the table and then to the editor component; the cast in the
                    // next step requires the column's editor to be a DefaultCellEditor.
                    productRawMaterialProductTable.requestFocus();
                    ((DefaultCellEditor)(productRawMaterialProductTable.getCellEditor(row , column))).getComponent().requestFocus();
          	    }
            }
        );
    }

    // The parent's getBrandID is looked up by reflection
    private int getBrandID() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // getMethod with null parameter types finds a public no-argument getBrandID on the
            // parent's runtime class, including an inherited one; the result is cast to Integer
            // and unboxed, so it must be a non-null Integer.
            Method getBrandIDMethod = parent.getClass().getMethod("getBrandID", parameterTypes);
            Object retVal = getBrandIDMethod.invoke(parent, arguments);
            return (Integer)retVal;
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown inside getBrandID arrives wrapped in InvocationTargetException;
            // its cause is rethrown so callers see the original message.
            throw (Exception)e.getCause();
        }
    }

    /**
     * Delete is enabled only when updateable is true and Params.deleteRecordsEnabled() also
     * returns true. If that check throws, an error is shown and delete stays disabled. Example:
     * updateable true with deletion turned off gives add enabled and delete disabled.
     */
    public void setUpdateable(boolean updateable)
    {
        this.updateable = updateable;
        boolean deleteRecords = false;
        try
        {
            deleteRecords = Params.deleteRecordsEnabled();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        addButton.setEnabled(this.updateable);
        if(deleteRecords)
            deleteButton.setEnabled(this.updateable);
        else
            deleteButton.setEnabled(false);
    }

    /**
     * Unlike setUpdateable, this sets the delete button from the deletion setting alone, without
     * consulting updateable, and leaves the add button as it is.
     */
    public void init()
    {
        boolean deleteRecords = false;
        try
        {
            deleteRecords = Params.deleteRecordsEnabled();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        deleteButton.setEnabled(deleteRecords);
    }

    /**
     * Empties the model without querying. The model's paging counters keep their values until the
     * next executeQuery resets them.
     */
    public void clear()
    {
        productID = 0;
        productRawMaterialProductModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }
    
    /**
     * Stores the product ID that every model query filters on, then reloads from the first page.
     */
    public void find(long productID)
    {
        this.productID = productID;
        find();
    }

    /**
     * Query errors are shown but not rethrown, so the table and navigation are still refreshed
     * from whatever the model now holds.
     */
    private void find()
    {
        try
        {
            productRawMaterialProductModel.executeQuery();
        } 
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parentFrame,
                                          e.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // With no rows, the model is emptied and the paging controls hidden. Otherwise the first
        // row is selected and back is disabled, because executeQuery always starts at record 1.
        // Forward is enabled only when more than 500 rows matched.
        if(productRawMaterialProductModel.getRowCount() < 1)
        {
            productRawMaterialProductModel.clear();
            productRawMaterialProductModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        }
        else
        {
            productRawMaterialProductTable.addRowSelectionInterval(0,0);
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            navigateForward.setEnabled(!productRawMaterialProductModel.getEndOfRecords());
        }
    }

    /**
     * Any active edit is stopped first so the typed quantity reaches the model before the chooser
     * opens. getBrandID runs before the ChooseRawMaterialProduct constructor, so a failed lookup
     * means no chooser is created.
     */
    public void add() throws Exception
    {
        if(productRawMaterialProductTable.isEditing())
             ((DefaultCellEditor)productRawMaterialProductTable.getCellEditor()).stopCellEditing();
        chooseRawMaterialProduct = new ChooseRawMaterialProduct(this, parentFrame, 1, getBrandID(), 0L);
    }

    /**
     * For each ID, fetches the trimmed description from tblRawMaterialProduct, inserts a new row
     * just below the selected row (or at row 0 when nothing is selected) and selects it. The
     * insert's null event clears the selection, so each later ID goes below the one before: with
     * row 2 selected and IDs [7, 9], 7 lands at row 3 and 9 at row 4.
     */
    public void showProduct(Vector<Long> productIDs) throws Exception
    {
        for(int i = 0; i < productIDs.size(); i++)
        {
            long productID = productIDs.elementAt(i).longValue();
            String description = null;
            String query;
            query =  " select Description" + 
                     " from   tblRawMaterialProduct" +
                     " where  ID = " + productID;
            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                // An ID with no matching record leaves description null; the row is still
                // inserted, but save rejects it because it has no description.
                if(resultSet.next())
                {
                    description = resultSet.getString(1);
                    if(description != null)
                        description = description.trim();
                }
                resultSet.close();
            }
            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            int rowId = 0;
            if(productRawMaterialProductTable.getSelectedRowCount() > 0)
            {
                rowId = productRawMaterialProductTable.getSelectedRow();
                rowId++;
            }
            // addRow marks the new row as modified. The raw material product ID then goes into key
            // slot 1, while slot 0 stays null until save assigns an ID.
            productRawMaterialProductModel.addRow(rowId);
            productRawMaterialProductModel.setKeyValueAt(new Long(productID), rowId, 1);
            // setValueAt lists the row in modifiedRows only if it is absent, and fires a
            // single-cell update that keeps the selection.
            productRawMaterialProductModel.setValueAt(description, rowId, 0);
            setColumnSizes();
            setColumnCells();
            productRawMaterialProductTable.addRowSelectionInterval(rowId,rowId);
            scrollRowToVisible(rowId);
        }
    }

    /**
     * The product ID is stored first because every insert and update statement in the model uses
     * it.
     */
    public void save(long productID) throws Exception
    {
        this.productID = productID;
        save();
    }

    /**
     * Ends any active edit so the latest quantity reaches the model. No commit is issued here,
     * unlike in delete.
     */
    private void save() throws Exception
    {
        if(productRawMaterialProductTable.isEditing())
             ((DefaultCellEditor)productRawMaterialProductTable.getCellEditor()).stopCellEditing();
        try
        {
            productRawMaterialProductModel.save();
        }
        catch(Exception e)
        {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Asks for confirmation, then removes every selected row, from the highest index down, so each
     * deletion shifts only rows already handled. Example: with rows 1 and 4 selected, row 4 goes
     * first and index 1 still points at the same row.
     */
    public void delete() throws Exception
    {
        if(productRawMaterialProductTable.isEditing())
             ((DefaultCellEditor)productRawMaterialProductTable.getCellEditor()).stopCellEditing();
        int option = JOptionPane.showConfirmDialog(parentFrame,
                                                   "Delete the selected record(s)",
                                                   "Delete",
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE);
        if(option != JOptionPane.YES_OPTION)
            return;
        int rowId = 0;
        if(productRawMaterialProductTable.getSelectedRowCount() > 0)
        {
            rowId = productRawMaterialProductTable.getSelectedRow();
            // The selected indices are captured up front because the loop clears and changes the
            // selection after each deletion.
            int[] selectRows = productRawMaterialProductTable.getSelectedRows();
            for(int i = productRawMaterialProductTable.getSelectedRowCount() - 1; i >= 0; i--)
            {
                rowId = selectRows[i];
                try
                {
                    productRawMaterialProductModel.deleteRow(rowId);
                }
                catch(Exception e)
                {
                    throw e;
                }
                // After each removal the selection moves to the row above the deleted one, or to
                // row 0 when row 0 was deleted; an empty table is left with no selection.
                if(productRawMaterialProductModel.getRowCount() > 0)
                {
                    productRawMaterialProductTable.clearSelection();
                    if(rowId == 0)
                        productRawMaterialProductTable.addRowSelectionInterval(0,0);
                    else
                        productRawMaterialProductTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }
            try
            {
                // Records that were stored in the database were deleted by separate statements and
                // are committed together here. If the commit fails, a rollback is tried, a
                // rollback failure is ignored, and an error dialog is shown instead of an
                // exception.
                Params.db.commit();
            }
            catch(Exception ce)
            {
                try
                {
                    Params.db.rollback();
                } 
                catch(SQLException e) {}
                JOptionPane.showMessageDialog(parentFrame,
                                              "Could not commit the transaction\n" + 
                                              ce.getMessage(),
                                              "Error",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
        else
        {
            // Reached when nothing is selected; the button handler turns it into a dialog.
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True while any row is waiting for save.
     */
    public boolean modified()
    {
        return productRawMaterialProductModel.modified();
    }

    public int getRowCount()
    {
        return productRawMaterialProductModel.getRowCount();
    }

    /**
     * rows and keys are parallel vectors of the same length. Entry i of rows holds the description
     * and the formatted case quantity shown in the table; entry i of keys holds the
     * tblProductRawMaterial ID as an Integer and the raw material product ID as a Long.
     * modifiedRows lists the indices that save will write.
     */
    class ProductRawMaterialProductModel extends AbstractTableModel
    {
        String                query;
        String                countQuery;
        ResultSet                resultSet;
        /**
         * The HTML names let each header wrap onto two lines in small type, and the 32-pixel
         * header height set in setColumnSizes leaves room for them.
         */
        String[]                columnNames = 
                                {
                                    "<html><div align=center><small>Raw Material Product</small></div></html>",
                                    "<html><div align=center><small>Quantity<br>Per Case</small></div></html>"
                                };
        Vector<Vector<Object>> rows              = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys              = new Vector<Vector<Object>>();
        Vector<Integer>        modifiedRows      = new Vector<Integer>();
        boolean                endOfRecords      = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are 1-based positions of the first and last
         * loaded rows in the full query result. numCurrentSetRows counts the current page, and
         * numRecords is the total from the count query. Example: with 1200 matches, the third page
         * has first 1001, last 1200 and 200 current rows.
         */
        int                    firstRecordSetRow = 1;
        int                    lastRecordSetRow  = 0;
        int                    numRecords        = 0;
        int                    numCurrentSetRows = 0;
        /**
         * Page size: each load reads at most 500 rows.
         */
        int                    numRecordSetRows  = 500;

        public ProductRawMaterialProductModel()
        {
        }
        
        /**
         * Builds both queries from productID and the sort state, refreshes the total count, resets
         * the paging counters to before record 1, and loads the first page.
         */
        public void executeQuery() throws Exception
        {
            query =   " select tblProductRawMaterial.ID," +
                      "\t tblRawMaterialProduct.ID," +
                      "\t tblRawMaterialProduct.Description," +
                      "\t tblProductRawMaterial.CaseQuantity" +
                      " from   tblProductRawMaterial left join tblRawMaterialProduct on " +
                      "    tblRawMaterialProduct.ID = tblProductRawMaterial.RawMaterialProductID" +
                      " where" +
                      "\t tblProductRawMaterial.ProductID = " + productID;
            countQuery =  " select count(*)" +
                          " from   tblProductRawMaterial left join tblRawMaterialProduct on " +
                          "    tblRawMaterialProduct.ID = tblProductRawMaterial.RawMaterialProductID" +
                          " where  tblProductRawMaterial.ProductID = " + productID;
            if(sortColumn == 0)
                query +=   " order by tblRawMaterialProduct.Description " + sortDirection;
            if(sortColumn == 1)
                query +=   " order by tblProductRawMaterial.CaseQuantity " + sortDirection;
            try
            {
                // A failed count is shown as a dialog but does not stop loading; numRecords then
                // keeps its previous value.
                getNumRecords();
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog(parentFrame,
                                              ex.getMessage(),
                                              "Error",
                                              JOptionPane.ERROR_MESSAGE);
            }
            // With last at 0, nextRecordSet skips nothing. Clearing endOfRecords lets it run even
            // when the earlier results had been read to the end.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try
            {
                nextRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }
        }
        
        /**
         * Stores count(*) for the same join and filter as the main query; the total feeds the [of
         * N] part of the navigation label.
         */
        public void getNumRecords() throws Exception
        {
            try
            {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if(resultSet.next())
                    numRecords = resultSet.getInt(1);
                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        
        /**
         * Does nothing once the end of the result has been reached. Otherwise it discards the
         * loaded page, along with any unsaved entries in modifiedRows, re-runs the query from its
         * start and loads the next rows.
         */
        public void nextRecordSet() throws Exception
        {
            if(endOfRecords)
                return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Skip the rows already shown
            if(lastRecordSetRow > 0)
            {
                // Counting up from 1 while skipping leaves firstRecordSetRow at lastRecordSetRow +
                // 1. Example: with 500 rows already shown, 500 rows are skipped and the new page
                // starts at 501.
                firstRecordSetRow = 1;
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
            catch(Exception e)
            {
                throw e;
            }
            resultSet.close();
        }
    
        /**
         * Does nothing on the first page. Otherwise it re-runs the query and skips
         * lastRecordSetRow minus the current page size minus 500 rows, which lands one page before
         * the current one.
         */
        public void previousRecordSet() throws Exception
        {
            if(firstRecordSetRow == 1)
                return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Skip to the start of the previous group of rows
            if (firstRecordSetRow > 1)
            {
                // Moving back means more rows follow, so endOfRecords is cleared for the forward
                // button.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Example with 1200 matches on the last page (first 1001, last 1200, 200 current
                // rows): 1200 - (200 + 500) = 500 rows are skipped, first becomes 501, last drops
                // to 500, and loading 500 rows brings it to 1000. From page 501 to 1000 the skip
                // is 1000 - 1000 = 0, which gives page 1 to 500.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }
            try
            {
                loadRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the current result position and appends display
         * values and keys; each row read adds one to both lastRecordSetRow and numCurrentSetRows.
         */
        private void loadRecordSet() throws Exception
        {
        	LightNumberField caseQuantity = new LightNumberField();
            finding = true;
            numCurrentSetRows = 0;
            for(int row = 0; row < numRecordSetRows; row++)
            {
                // Running out of rows partway through a page marks the end of the result.
                if (!resultSet.next())
                {
                    endOfRecords = true;
                    break;
                }
                int ID = resultSet.getInt(1);
                // getLong and getInt return 0 for SQL NULL and getString returns null, so a row
                // with no matching raw material product in the left join gets key 0 and a null
                // description.
                long rawMaterialProductID = resultSet.getLong(2);
                String description = resultSet.getString(3);
                // The quantity is read as an integer and stored as LightNumberField's formatted
                // text, the same form setValueAt produces for edits.
                caseQuantity.setNumber(resultSet.getInt(4));

                if(description != null)
                    description = description.trim();
                
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(description);
                newRow.addElement(caseQuantity.getText());
                rows.addElement(newRow);
                
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Integer(ID));
                newKey.addElement(new Long(rawMaterialProductID));
                keys.addElement(newKey);
                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // A full page needs one more next() to learn whether anything follows. With exactly
            // 500 matches this sets endOfRecords, so the forward button stays disabled.
            if (!endOfRecords && !resultSet.next())
            {
                endOfRecords = true;
            }
            try
            {
                // A null event makes the JTable treat the whole model as changed, which clears its
                // selection and rebuilds its columns.
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
            finding = false;
            // Example label: Records 501 to 1000 [of 1200]. The last number comes from the count
            // query, not the page size.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
                                  getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }
        
        /**
         * Empties the data without touching the paging counters or the database, and fires the
         * same full change as a reload.
         */
        public void clear()
        {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try
            {
                fireTableChanged(null);
            } 
            catch (Exception e)
            {
            }
        }
    
        /**
         * Inserts an empty row at rowId in both rows and keys, with null in every slot. Indices in
         * modifiedRows at or after rowId are shifted up first so they keep pointing at the same
         * rows: with [1, 3] and rowId 2 they become [1, 4], and then 2 is appended.
         */
        public void addRow(int rowId)
        {
            for(int i = 0; i < modifiedRows.size(); i++)
            {
                int row = modifiedRows.elementAt(i).intValue();
                if(row >= rowId)
                    modifiedRows.setElementAt(new Integer(row + 1), i);
            }
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            if(modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));
            try
            {
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
        }
        
        /**
         * Deletes the database record first when checkDBRow finds one, then removes the row from
         * the vectors; a row that was never saved is only removed locally. The delete is not
         * committed here.
         */
        public void deleteRow(int rowId) throws Exception
        {
            try
            {
                if (checkDBRow(rowId))
                {
                    int ID = ((Integer) getKeyValueAt(rowId, 0));
                    String delete =   " delete from tblProductRawMaterial" + 
                                      " where  ProductID = " + productID +
                                      " and    ID = " + ID;
                    Params.db_statement.executeUpdate(delete);
                    // Only rows loaded from the query are counted by the paging counters, so
                    // removing a stored row lowers both lastRecordSetRow and the current page
                    // size.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                }
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception e)
            {
                throw e;
            }
            // The deleted index leaves modifiedRows and higher indices move down by one: with [1,
            // 3, 5] and rowId 3 the list becomes [1, 4].
            if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
                modifiedRows.remove(new Integer(rowId));
            for(int i = 0; i < modifiedRows.size(); i++)
            {
                int row = modifiedRows.elementAt(i).intValue();
                if(row > rowId)
                    modifiedRows.setElementAt(new Integer(row - 1), i);
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // Unlike a null event, fireTableRowsDeleted keeps the table's columns, so delete()
            // does not reapply the column setup.
            fireTableRowsDeleted(rowId,rowId);
        }

        /**
         * Writes each row in modifiedRows in the order it was recorded. The list is cleared only
         * after every row succeeds; any exception stops the loop and leaves the list unchanged,
         * including rows already written.
         */
        public void save() throws Exception
        {
            String saveStatement = "";
            int rowId;
            LightNumberField caseQuantity = new LightNumberField();
            for(int row = 0; row < modifiedRows.size(); row++)
            {
                rowId = modifiedRows.elementAt(row).intValue();
                // A row without a description cannot be saved, and the first such row aborts the
                // whole save with a message.
                if((String)getValueAt(rowId, 0) == null ||
                   ((String)getValueAt(rowId, 0)).equals(""))
                    throw new Exception("Please select a raw material product");
                // Key slot 1 must hold a Long; rows added through showProduct and rows loaded from
                // the query both have one.
                long rawMaterialProductID = ((Long)getKeyValueAt(rowId, 1)).longValue();
                try
                {
                	// The display text, already normalised by setValueAt or loadRecordSet, is
                	// parsed back into a number for the SQL statement.
                	caseQuantity.setNumber((String)getValueAt(rowId, 1));
                }
                catch(Exception e) {}
                int ID = 0;
                try
                {
                    // A row with no database record gets a new ID, written into key slot 0 before
                    // the insert. After the insert succeeds, checkDBRow finds the record, so later
                    // saves of this row update it.
                    if (!checkDBRow(rowId))
                    {
                        try
                        {
                            ID = getID();
                            setKeyValueAt(new Integer(ID) , rowId, 0);
                        }
                        catch (Exception e)
                        {
                            throw e;
                        }
                        saveStatement =   " insert into tblProductRawMaterial" +
                                          "   (ProductID," +
                                          "    ID," +
                                          "    RawMaterialProductID," +
                                          "    CaseQuantity)" +
                                          " values (" +
                                          productID + "," +
                                          ID + "," +
                                          rawMaterialProductID + "," +
                                          caseQuantity.getNumber() + ")";
                        try
                        {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch (SQLException ex)
                        {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                    else
                    {
                        // An existing record is updated by its stored ID within the current
                        // product.
                        ID = ((Integer) getKeyValueAt(rowId, 0));
                        saveStatement =   " update tblProductRawMaterial set" +
                                          "\t RawMaterialProductID = " + rawMaterialProductID + "," +
                                          "        CaseQuantity = " + caseQuantity.getNumber() +
                                          " where" +
                                          "\t ProductID = " + productID +
                                          " and" +
                                          "\t ID = " + ID;
                        try
                        {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch (SQLException ex)
                        {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
            }
            // Reached only when every listed row has been written.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * True only when key slot 0 holds an ID and a tblProductRawMaterial record with that ID
         * exists for the current productID. A new row has a null ID and returns false without a
         * query. The query uses the model's shared resultSet field.
         */
        private boolean checkDBRow(int rowId) throws Exception
        {
            boolean DBrecord = false;
            if(getKeyValueAt(rowId, 0) != null)
            {
                int ID = ((Integer) getKeyValueAt(rowId, 0));
                try
                {
                    String query =    " select 0" +
                                      " from   tblProductRawMaterial" +
                                      " where  ProductID = " + productID +
                                      " and    ID = " + ID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                        DBrecord = true;
                    resultSet.close();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }
            return DBrecord;
        }

        /**
         * Returns one more than the highest ID stored for the current product. With IDs 1, 2 and 5
         * it returns 6; with none, MAX gives SQL NULL, getInt reads it as 0, and the result is 1.
         */
        public int getID() throws Exception
        {
            int ID = 0;
            String query =    " select MAX(ID)" +
                              " from   tblProductRawMaterial" +
                              " where  ProductID = " + productID;
            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if(resultSet.next())
                    ID = resultSet.getInt(1);
                resultSet.close();
            }
            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } 
            ID++;
            return ID;
        }

        public int getFirstRecordSetRow()
        {
            return firstRecordSetRow;
        }
    
        public int getLastRecordSetRow()
        {
            return lastRecordSetRow;
        }
    
        public int getNumCurrentSetRows()
        {
            return numCurrentSetRows;
        }
    
        /**
         * Returns numRecords, the total from the count query, which the navigation label shows.
         */
        public int getNumRecordSetRows()
        {
            return numRecords;
        }

        public boolean getEndOfRecords()
        {
            return endOfRecords;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }
    
        public int getRowCount()
        {
            return rows.size();
        }
        
        /**
         * A null name gives an empty header text.
         */
        public String getColumnName(int column)
        {
            if (columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }
    
        /**
         * Both columns hold strings; the quantities are kept as formatted text, not numbers.
         */
        public Class getColumnClass(int column)
        {
            if (column == 0)
                return String.class;
            if (column == 1)
                return String.class;
            return Object.class;
        }

        /**
         * The description column is never editable; in this code it is filled by loadRecordSet and
         * showProduct. The quantity column follows updateable.
         */
        public boolean isCellEditable(int row, int column)
        {
            if(column == 0)
                return false;
            else
                return updateable;
        }
    
        /**
         * Indices are not checked, so an out-of-range row makes Vector throw
         * ArrayIndexOutOfBoundsException.
         */
        public Object getValueAt(int aRow, int aColumn)
        {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
        
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
        
        /**
         * The row is recorded as modified before the value is checked, so it stays listed even
         * when the value below is rejected.
         */
        public void setValueAt(Object value, int row, int column)
        {
            if(modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));
            // Quantities are normalised through LightNumberField. On a parse failure the cell is
            // reopened for editing, an error is shown, and the method returns before storing, so
            // the old value stays.
            if(column == 1)
            {
            	LightNumberField num = new LightNumberField();
            	try
            	{
            		num.setNumber((String)value);
            	    value = num.getText();
            	}
            	catch(Exception ex)
            	{
            		editCell(row, column);
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
            	}
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // A single-cell update event leaves the table's columns and selection intact.
            fireTableCellUpdated(row, column);
        }
        
        /**
         * Changes keys only. It neither marks the row modified nor fires an event, since keys are
         * not shown in the table.
         */
        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified()
        {
            if(modifiedRows.isEmpty())
                return false;
            else
                return true;
        }
    }
}
