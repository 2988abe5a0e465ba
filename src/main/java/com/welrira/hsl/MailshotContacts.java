/*
 * Shows contacts in a two-column table, with a tick box and an address text on each row, and hands
 * back only the ticked ones. The outer panel owns the table and its look. The inner model keeps
 * two parallel vectors: the visible cells, and a hidden key per row holding the contact ID and
 * email address. find appends rows to the model and then reapplies column widths and renderers.
 * getContacts reads the ticks back, and a click on the tick-box header flips every row at once.
 */
package com.welrira.hsl;

import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ImageTableHeaderRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class MailshotContacts extends JPanel {
  
  /**
   * Mode 1 gives an address column with five-line rows, and mode 0 an email column with three-line
   * rows. Any other value keeps the default row height and sets no column 1 tooltip.
   */
  private byte mode;    
  private MailshotContactsModel mailshotContactsModel;
  private JTable mailshotContactsTable;
  private JScrollPane mailshotContactsTablePane;
  
  private boolean constructed = false;
  private Font labelFont = new Font(Params.defaultFontFace, Font.PLAIN, Params.defaultLabelDetailFontSize);
  /**
   * True while the last header click, or the initial state, ticked every row, so the header offers
   * de-selection. It starts true to match find, which adds each row ticked.
   */
  private boolean selectAll = true;
  
  MailshotContacts(byte mode) {
    // This must be assigned before the model is built, because the inner model's constructor reads
    // mode to name column 1.
    this.mode = mode;
    mailshotContactsModel = new MailshotContactsModel();
    mailshotContactsTable = new JTable(mailshotContactsModel);
    mailshotContactsTablePane = new JScrollPane(mailshotContactsTable);
    
    resultsTable();
    
    setLayout(new BorderLayout(0,0));
    add(mailshotContactsTablePane, BorderLayout.CENTER);
    
    constructed = true;
  }  
  
  private void resultsTable() {
    mailshotContactsTable.setFont(labelFont);
    mailshotContactsTable.setPreferredScrollableViewportSize(new Dimension(250, 400));
    
    setColumnSizes();
    setColumnCells();
    
    // With JTable's default row height of 16 pixels, mode 1 gives 80-pixel rows and mode 0 gives
    // 48-pixel rows.
    if (mode == 1) {
      mailshotContactsTable.setRowHeight(mailshotContactsTable.getRowHeight() * 5);
    }
    
    if (mode == 0) {
      mailshotContactsTable.setRowHeight(mailshotContactsTable.getRowHeight() * 3);
    }
    
    JTableHeader th = mailshotContactsTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = mailshotContactsTable.getColumnModel();
        // A click past the last column gives -1, which stays -1 after conversion and is ignored
        // below. Converting to the model index keeps the check correct after columns are dragged
        // into another order.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = mailshotContactsTable.convertColumnIndexToModel(viewColumn);
      
        if (e.getClickCount() == 1 && column == 0) {
          // Example: with all rows ticked, one click makes selectAll false, unticks every row and
          // switches the header to the ticked icon labelled Select all. The next click reverses
          // this.
          selectAll = !selectAll;
          for (int row = 0; row < mailshotContactsModel.getRowCount(); row++) {
            // Goes through setValueAt, which fires no table event, so the table and header are
            // repainted once the header icon has been set.
            mailshotContactsModel.setValueAt(new Boolean(selectAll), row, 0);
          }
          
          if (selectAll) {
            ImageTableHeaderRenderer col0Renderer =
                (ImageTableHeaderRenderer)mailshotContactsTable.getColumnModel().getColumn(0).getHeaderRenderer();
            col0Renderer.setImage(Images.uncheckedIcon);
            col0Renderer.setToolTipText("De-select all");            
          }
          else {
            ImageTableHeaderRenderer col0Renderer =
                (ImageTableHeaderRenderer)mailshotContactsTable.getColumnModel().getColumn(0).getHeaderRenderer();
            col0Renderer.setImage(Images.checkedIcon);
            col0Renderer.setToolTipText("Select all");
          }
          mailshotContactsTable.repaint();
          mailshotContactsTable.getTableHeader().repaint();
        }
      }
    });
    
  }
  
  private void setColumnSizes() {
    TableColumn column = null;
    
    column = mailshotContactsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(30);

    column = mailshotContactsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(220);
    
    JTableHeader header = mailshotContactsTable.getTableHeader();
    // Fixes the header height at 20 pixels, taking whatever width the header has at that moment.
    header.setPreferredSize(new Dimension(header.getWidth(), 20));
  }
  
  private void setColumnCells() {
    // The header renderer is rebuilt from selectAll, so the icon still matches after find's table
    // rebuild discards the old column objects.
    if (selectAll) {
      ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer(Images.uncheckedIcon);
      col0Renderer.setToolTipText("De-select all");
      mailshotContactsTable.getColumnModel().getColumn(0).setHeaderRenderer(col0Renderer);
    }
    else {
      ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer(Images.checkedIcon);
      col0Renderer.setToolTipText("Select all");
      mailshotContactsTable.getColumnModel().getColumn(0).setHeaderRenderer(col0Renderer);
    }
    
    TableCellRenderer headerRenderer = mailshotContactsTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contacts");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    // Column 0 gets no editor of its own, so the table's default Boolean editor toggles it,
    // because the model reports Boolean for that column.
    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    checkBoxRenderer.setToolTipText("Include contact");
    mailshotContactsTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);
        
    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
    if (mode == 1) {
      multiLineRenderer.setToolTipText("Contact address");
    }
    if (mode == 0) {
      multiLineRenderer.setToolTipText("Contact email address");
    }
    mailshotContactsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
    
    // Text edited here is written back through the model's setValueAt, and getContacts returns it
    // as the address.
    MultiLineCellEditor editor = new MultiLineCellEditor(Params.frame, "Address Details", false, false);
    editor.setFont(labelFont);
    mailshotContactsTable.getColumnModel().getColumn(1).setCellEditor(editor);    
  }  
  
  /**
   * The model fires a null event, which JTable treats as a structure change and uses to rebuild
   * its columns. Widths and renderers must therefore be applied again after the model is filled.
   */
  public void find(Vector<Vector<Object>> contactDetails) {
    mailshotContactsModel.find(contactDetails);
    setColumnSizes();
    setColumnCells();
  }
  
  
  /**
   * Returns one vector per ticked row, in table order: the contact ID, the address as shown
   * (including edits) and the email address from the hidden key. With no rows or no ticks it
   * returns an empty vector.
   */
  public Vector<Vector<Object>> getContacts() {
    Vector<Vector<Object>> contacts = new Vector<Vector<Object>>();
    for (int row = 0; row < mailshotContactsModel.getRowCount(); row++) {
      
      boolean selected = ((Boolean)mailshotContactsModel.getValueAt(row, 0)).booleanValue();
      Long contactID = (Long)mailshotContactsModel.getKeyValueAt(row, 0);
      String address = (String)mailshotContactsModel.getValueAt(row, 1);
      String emailAddress = (String)mailshotContactsModel.getKeyValueAt(row, 1);
      
      if (selected) {
        Vector<Object> contact = new Vector<Object>();
        contact.add(contactID);
        contact.add(address);
        contact.add(emailAddress);
        contacts.addElement(contact);
      }
    }
    
    return contacts;
  }  
  
  
  /**
   * Row i of rows and row i of keys describe the same contact, so every addition or removal
   * touches both vectors.
   */
  class MailshotContactsModel extends AbstractTableModel {
    public String[] columnNames = {" ",
                                   "Address"};
    private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    private Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    
    public MailshotContactsModel() {
      if (mode == 1) {
        columnNames[1] = "Address";
      }
      if (mode == 0) {
        columnNames[1] = "Email Address";
      }
    }
    
    /**
     * Appends to the rows already held; only clear empties them. Each detail vector is read as a
     * Long ID, an address string and an email string at indexes 0 to 2. Other types in those
     * places raise ClassCastException.
     */
    public void find(Vector<Vector<Object>> contactDetails) {
      for (int i = 0; i < contactDetails.size(); i++) {
        Vector<Object> contactDetail = contactDetails.elementAt(i);
        Long contactID = (Long)contactDetail.elementAt(0);
        String address = (String)contactDetail.elementAt(1);
        String emailAddress = (String)contactDetail.elementAt(2);
        
        Vector<Object> newRow = new Vector<Object>();
        // New rows are always ticked, whatever selectAll holds.
        newRow.addElement(new Boolean(true));
        newRow.addElement(address);
        rows.addElement(newRow);
        
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(contactID);
        newKey.addElement(emailAddress);
        keys.addElement(newKey);
      }
      
      try {
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
    }
    
    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      try {
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
    }
    
    /**
     * An out-of-range index throws at the first removal, so both vectors stay untouched and
     * aligned.
     */
    public void deleteRow(int rowId) throws Exception {
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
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
      }
      return "";
    }
    
    public Class getColumnClass(int column) {
      if (column == 0) return Boolean.class;
      if (column == 1) return String.class;
      return Object.class;
    }
    
    public boolean isCellEditable(int row, int column) {
      return true;
    }
    
    /**
     * Reads the hidden key, where column 0 is the contact ID and column 1 the email address.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }    
    
    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }
    
    public void setValueAt(Object value, int row, int column) {
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
    }
  }
  
}
