/*
 * Shows, edits and stores the brands a customer stocks, as a Swing panel holding one table whose
 * columns and rules depend on one of five customer type codes. The inner table model keeps
 * parallel row and key vectors plus a list of changed row indices. find(customerID) fills them
 * from tblCustomerBrandStocked, cell edits and the add overloads mark rows as changed, and save
 * writes those rows back through Params.db_statement. Delete removes rows from the database at
 * once and commits. The parent object is called by reflection for actionSave and
 * getBrandStockedType, and for the national account head office type saving also rewrites the rows
 * of every outlet.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class CustomerBrandStocked extends JPanel {

   /**
    * Customer type codes passed to the constructor or to setType. They pick the column set: the
    * two national account types show Stock Type and Does Stock, the two non-national types show
    * Listing and Support Agreement, and RTM shows only Listing. Any other value, including 0, gets
    * four columns, of which only Brand and Variety are set up here.
    */
   public static final int type_NATIONAL_ACCNT_HO                  = 1;
   public static final int type_NON_NATIONAL_ACCNT_HO              = 2;
   public static final int type_NATIONAL_ACCNT_OUTLET              = 3;
   public static final int type_NON_NATIONAL_ACCNT_OUTLET          = 4;
   public static final int type_RTM                                = 5;

   /**
    * Stock type labels, where the array index is the StockTypeID stored in the database: index 0
    * is the blank entry, 1 is Must Stock and 2 is May Stock. The model maps between label and
    * number by position in both directions, so reordering or inserting entries changes the meaning
    * of rows already saved.
    */
   public static final String[] stockTypes = {"","Must Stock","May Stock"};
   
   /**
    * The owning form, reached only through reflection. It must expose public no-argument methods
    * named actionSave and getBrandStockedType, the latter returning an Integer, or those calls
    * fail with an exception.
    */
   private Object         parent;
   private Window         parentFrame;
   /**
    * Current customer type code. The inner model reads it for column count, names, classes,
    * editability, query ordering and row layout, so changing it at runtime has to go through
    * setType, which rebuilds the columns.
    */
   private int            type;
   private boolean        showControls;
   private CustomerBrandStockedModel  customerBrandStockedModel;
   private JTable        customerBrandStockedTable;
   private JScrollPane   customerBrandStockedTablePane;
   /**
    * Model column index and direction used in the ORDER BY clause that the model builds.
    * sortDirection only ever holds "asc" or "desc" and is appended to the SQL exactly as it is.
    */
   private int           sortColumn = 0;
   private String        sortDirection = "asc";
   /**
    * Customer whose rows are loaded, saved and deleted. It is set by find(long) and save(long) and
    * is embedded in every statement the model runs, so it has to be set before any query.
    */
   private long          customerID;
   private JButton       addButton = new JButton(Images.addIcon);
   private JButton       deleteButton = new JButton(Images.deleteIcon);
   private EscapeDialog  addDialog;
   private KeyEvent      lastKeyEvent;
   
   /**
    * Parallel lookup lists filled by getListingTypes: the entry at index i of listingTypeIDs is
    * the database ID of the name at index i of listingTypeNames. Index 0 always holds ID 0 with an
    * empty name, so a blank listing saves as ListingTypeID 0.
    */
   private Vector<Integer> listingTypeIDs = new Vector<>();
   private Vector<String>  listingTypeNames = new Vector<>();
   
   /**
    * The model, table and scroll pane are built before resultsTable runs, because JTable creates
    * its columns from the model when it is constructed and resultsTable then configures those
    * columns. The model's column count depends on type, which is why type is assigned first. The
    * control panel with the add and delete buttons is added only when showControls is true.
    */
   CustomerBrandStocked(Object parent,Window parentFrame,int type,boolean showControls) {
     this.parent = parent;
     this.parentFrame = parentFrame;
     this.type = type;
     this.showControls = showControls;
     
     customerBrandStockedModel = new CustomerBrandStockedModel();
     customerBrandStockedTable =  new JTable(customerBrandStockedModel);
     customerBrandStockedTablePane = new JScrollPane(customerBrandStockedTable);
     resultsTable();
     
     this.setLayout(new BorderLayout(0,5));
     if (this.showControls) {
       this.add(setupControlPanel(), BorderLayout.NORTH);
     }
     this.add(customerBrandStockedTablePane, BorderLayout.CENTER);
   }
   
   /**
    * Builds the toolbar row, with each button fixed at 22 by 22 pixels. Errors from delete,
    * including the "No Row Selected" exception, are shown here as an error dialog instead of being
    * passed on.
    */
   private JPanel setupControlPanel() {

     addButton.setMaximumSize(new Dimension(22,22));
     addButton.setPreferredSize(new Dimension(22,22));
     addButton.setToolTipText("Add record");
   // Stays disabled until init or setType has checked the user's rights for the current type.
   addButton.setEnabled(false);
     addButton.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
         add();
       }
     });

     deleteButton.setMaximumSize(new Dimension(22,22));
     deleteButton.setPreferredSize(new Dimension(22,22));
     deleteButton.setToolTipText("Delete record");
   deleteButton.setEnabled(false);
     deleteButton.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
         try {
           delete();
         }
         catch (Exception ex) {
           JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
         }
       }
     });
     
     JPanel controlPanel = new JPanel();
     controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
     controlPanel.add(addButton);
     controlPanel.add(deleteButton);
     
     return controlPanel;
   }

   /**
    * Sets the preferred viewport size, applies column widths and cell setup, and then installs the
    * header click handler that drives sorting.
    */
   private void resultsTable() {

     // Each width is the sum of the column widths from setColumnSizes, with a height of 50 pixels.
     // For example, the national account types give 100 + 150 + 80 + 80 = 410, the non-national
     // types give 100 + 150 + 120 + 150 = 520, and RTM gives 100 + 150 + 120 = 370.
     if (type == type_NATIONAL_ACCNT_HO) {
       customerBrandStockedTable.setPreferredScrollableViewportSize(new Dimension(410,50));
     }
     else if (type == type_NON_NATIONAL_ACCNT_HO) {
       customerBrandStockedTable.setPreferredScrollableViewportSize(new Dimension(520,50));
     }
     else if (type == type_NATIONAL_ACCNT_OUTLET) {
       customerBrandStockedTable.setPreferredScrollableViewportSize(new Dimension(410,50));
     }
     else if (type == type_NON_NATIONAL_ACCNT_OUTLET) {
       customerBrandStockedTable.setPreferredScrollableViewportSize(new Dimension(520,50));
     }
     else if (type == type_RTM) {
       customerBrandStockedTable.setPreferredScrollableViewportSize(new Dimension(370,50));
     }
     else {
       customerBrandStockedTable.setPreferredScrollableViewportSize(new Dimension(520,50));
     }
     setColumnSizes();
     setColumnCells();
     customerBrandStockedTable.setShowHorizontalLines(false);

     JTableHeader th = customerBrandStockedTable.getTableHeader();
     // A single click on a header re-sorts by that column through a fresh database query. Clicking
     // the current sort column flips the direction, and clicking any other column starts at asc.
     th.addMouseListener(new MouseAdapter() {
       public void mouseClicked(MouseEvent e) {
         TableColumnModel columnModel = customerBrandStockedTable.getColumnModel();
         // getColumnIndexAtX returns -1 when the click falls to the right of the last column.
         // Converting -1 gives -1, which the check below rejects. Converting the view index to a
         // model index keeps sorting on the right column after the user drags columns around.
         int viewColumn = columnModel.getColumnIndexAtX(e.getX());
         int column = customerBrandStockedTable.convertColumnIndexToModel(viewColumn);
         if (e.getClickCount() == 1 && column != -1) { // A valid column
           try {
             // Check for amendments and offer to save them
             if (modified()) {
               int option = JOptionPane.showConfirmDialog(parentFrame,"Do you want to save the changes made", "Save Changes",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
               // Only Yes saves. No and Cancel both still go on to re-sort, and find() reloads
               // from the database, so unsaved model changes are dropped.
               if (option == JOptionPane.YES_OPTION) {
                 // Runs the parent's actionSave by reflection. If it throws, the exception skips
                 // the re-sort and is shown by the catch below, leaving sortColumn and the loaded
                 // rows as they were.
                 actionSave();
               }
             }
             if (column == sortColumn) { // Switch asc to desc and v.v.
               if (sortDirection.equals("asc")) {
                 sortDirection = "desc";
               }
               else {
                 sortDirection = "asc";
               }
             }
             else { // New column set sort to asc
               sortDirection = "asc";
             }
             sortColumn = column;
             // find() rebuilds the model from the database with the new ORDER BY. That full
             // refresh recreates the columns and clears the selection, and find then selects the
             // first row again.
             find();
           }
           catch(Exception ex) {
             JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
           }
         }
       }
     });
   }

   /**
    * Widths follow the model column order and are set on the JTable's current columns, so this
    * must run again each time the columns are recreated, after any full model refresh or after
    * setType. Columns 2 and 3 are touched only for the types that have them; RTM has no column 3.
    */
   private void setColumnSizes() {
     TableColumn column = null;
     column = customerBrandStockedTable.getColumnModel().getColumn(0);
     column.setPreferredWidth(100);
     column = customerBrandStockedTable.getColumnModel().getColumn(1);
     column.setPreferredWidth(150);
     if (type == type_NATIONAL_ACCNT_HO) {
       column = customerBrandStockedTable.getColumnModel().getColumn(2);
       column.setPreferredWidth(80);
       column = customerBrandStockedTable.getColumnModel().getColumn(3);
       column.setPreferredWidth(80);
     }
     else if (type == type_NON_NATIONAL_ACCNT_HO) {
       column = customerBrandStockedTable.getColumnModel().getColumn(2);
       column.setPreferredWidth(120);
       column = customerBrandStockedTable.getColumnModel().getColumn(3);
       column.setPreferredWidth(150);
     }
     else if (type == type_NATIONAL_ACCNT_OUTLET) {
       column = customerBrandStockedTable.getColumnModel().getColumn(2);
       column.setPreferredWidth(80);
       column = customerBrandStockedTable.getColumnModel().getColumn(3);
       column.setPreferredWidth(80);
     }
     else if (type == type_NON_NATIONAL_ACCNT_OUTLET) {
       column = customerBrandStockedTable.getColumnModel().getColumn(2);
       column.setPreferredWidth(120);
       column = customerBrandStockedTable.getColumnModel().getColumn(3);
       column.setPreferredWidth(150);
     }
     else if (type == type_RTM) {
       column = customerBrandStockedTable.getColumnModel().getColumn(2);
       column.setPreferredWidth(120);
     }
   }
      
   /**
    * Installs renderers and editors on the current columns. Each call builds new editor objects,
    * so the listing combo boxes are made from whatever listingTypeNames holds at that moment. The
    * rebuilds that follow find, add, save and clear therefore pick up names that init has loaded
    * since the constructor ran.
    */
   private void setColumnCells() {
     TableCellRenderer headerRenderer = customerBrandStockedTable.getTableHeader().getDefaultRenderer();
     // Header styling is applied only when the look and feel's default header renderer is a
     // DefaultTableCellRenderer; otherwise the header keeps its own look.
     if (headerRenderer instanceof DefaultTableCellRenderer) {
       ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Brands Stocked");
       ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
     }
     MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
     renderer.setToolTipText("Brand");
     renderer.setHorizontalAlignment(JLabel.LEFT);
     customerBrandStockedTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
     renderer.setToolTipText("Variety");
     renderer.setHorizontalAlignment(JLabel.LEFT);
     customerBrandStockedTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

     if (type == type_NATIONAL_ACCNT_HO) {
       renderer.setToolTipText("Stock type");
       renderer.setHorizontalAlignment(JLabel.LEFT);
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
       
       // Stock type editor: an editable combo box over stockTypes whose editing field is the
       // auto-complete field of a TextFieldList, wrapped as a table cell editor. The chosen text
       // is stored in the row as a label, and save turns it back into an index.
       TextFieldList stockTypeList = new TextFieldList(stockTypes);
       JComboBox stockTypeComboBox = new JComboBox(stockTypes);
       AutoCompleteComboBoxEditor stockTypeAutoCompleteEditor = new AutoCompleteComboBoxEditor(stockTypeList,stockTypeComboBox);
       stockTypeComboBox.setEditor(stockTypeAutoCompleteEditor);
       stockTypeComboBox.setEditable(true);
       ComboBoxCellEditor stockTypeCellEditor = new ComboBoxCellEditor(stockTypeComboBox);
       
       // Tab typed inside the stock type field is consumed so that focus does not leave the table.
       // Editing then moves to the Does Stock column of the selected row, with or without Shift.
       stockTypeAutoCompleteEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
           lastKeyEvent = ke;
           if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
             ke.consume();
             if (lastKeyEvent.isShiftDown()) {
               editCell(customerBrandStockedTable.getSelectedRow(),3);
             }
             else {
               editCell(customerBrandStockedTable.getSelectedRow(),3);
             }
             lastKeyEvent = null;
           }
         }
       });
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellEditor(stockTypeCellEditor);
       
       
       // Does Stock is drawn as a check box. No editor is set here, so the column uses JTable's
       // default editor for the Boolean class that getColumnClass reports.
       CheckBoxRenderer cbRenderer = new CheckBoxRenderer();
       cbRenderer.setToolTipText("Does stock");
       customerBrandStockedTable.getColumnModel().getColumn(3).setCellRenderer(cbRenderer);
     }
     else if (type == type_NON_NATIONAL_ACCNT_HO) {
       renderer.setToolTipText("Type of listing");
       renderer.setHorizontalAlignment(JLabel.LEFT);
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

       // Listing editor for the non-national head office. It uses the same combo arrangement as
       // the stock type editor but over listingTypeNames, and save maps the chosen name back to an
       // ID through getListingTypeID.
       TextFieldList listingTypeList = new TextFieldList(listingTypeNames);
       JComboBox listingTypeComboBox = new JComboBox(listingTypeNames);
       AutoCompleteComboBoxEditor listingTypeAutoCompleteEditor = new AutoCompleteComboBoxEditor(listingTypeList,listingTypeComboBox);
       listingTypeComboBox.setEditor(listingTypeAutoCompleteEditor);
       listingTypeComboBox.setEditable(true);
       ComboBoxCellEditor listingTypeCellEditor = new ComboBoxCellEditor(listingTypeComboBox);
       
       listingTypeAutoCompleteEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
           lastKeyEvent = ke;
           if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
             ke.consume();
             if (lastKeyEvent.isShiftDown()) {
               editCell(customerBrandStockedTable.getSelectedRow(),3);
             }
             else {
               editCell(customerBrandStockedTable.getSelectedRow(),3);
             }
             lastKeyEvent = null;
           }
         }
       });
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellEditor(listingTypeCellEditor);
       
       renderer.setToolTipText("Support agreement");
       renderer.setHorizontalAlignment(JLabel.LEFT);
       customerBrandStockedTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
       
       // Support agreement is edited as free text and starts editing on one click instead of the
       // usual two. Tab here returns to the Listing column, so Tab moves between columns 2 and 3
       // of the selected row.
       TextField supportAgreement = new TextField();
       CellEditor editor = new CellEditor(supportAgreement);
       editor.setClickCountToStart(1);
       editor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
           lastKeyEvent = ke;
           if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
             ke.consume();
             if (lastKeyEvent.isShiftDown()) {
               editCell(customerBrandStockedTable.getSelectedRow(),2);
             }
             else {
               editCell(customerBrandStockedTable.getSelectedRow(),2);
             }
             lastKeyEvent = null;
           }
         }
       });
       customerBrandStockedTable.getColumnModel().getColumn(3).setCellEditor(editor);
     }
     else if (type == type_NATIONAL_ACCNT_OUTLET) {
       // National account outlets get the same stock type editor as the head office. The model
       // reports column 2 as not editable for this type, however, so JTable does not start this
       // editor, and only Does Stock can be changed.
       renderer.setToolTipText("Stock type");
       renderer.setHorizontalAlignment(JLabel.LEFT);
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

       TextFieldList stockTypeList = new TextFieldList(stockTypes);
       JComboBox stockTypeComboBox = new JComboBox(stockTypes);
       AutoCompleteComboBoxEditor stockTypeAutoCompleteEditor = new AutoCompleteComboBoxEditor(stockTypeList,stockTypeComboBox);
       stockTypeComboBox.setEditor(stockTypeAutoCompleteEditor);
       stockTypeComboBox.setEditable(true);
       ComboBoxCellEditor stockTypeCellEditor = new ComboBoxCellEditor(stockTypeComboBox);
       
       stockTypeAutoCompleteEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
           lastKeyEvent = ke;
           if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
             ke.consume();
             if (lastKeyEvent.isShiftDown()) {
               editCell(customerBrandStockedTable.getSelectedRow(),3);
             }
             else {
               editCell(customerBrandStockedTable.getSelectedRow(),3);
             }
             lastKeyEvent = null;
           }
         }
       });
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellEditor(stockTypeCellEditor);

       CheckBoxRenderer cbRenderer = new CheckBoxRenderer();
       cbRenderer.setToolTipText("Does stock");
       customerBrandStockedTable.getColumnModel().getColumn(3).setCellRenderer(cbRenderer);
     }
     else if (type == type_NON_NATIONAL_ACCNT_OUTLET) {
       renderer.setToolTipText("Type of listing");
       renderer.setHorizontalAlignment(JLabel.LEFT);
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

       // Non-national outlets get the same Listing and Support Agreement editors and the same Tab
       // movement as the non-national head office.
       TextFieldList listingTypeList = new TextFieldList(listingTypeNames);
       JComboBox listingTypeComboBox = new JComboBox(listingTypeNames);
       AutoCompleteComboBoxEditor listingTypeAutoCompleteEditor = new AutoCompleteComboBoxEditor(listingTypeList,listingTypeComboBox);
       listingTypeComboBox.setEditor(listingTypeAutoCompleteEditor);
       listingTypeComboBox.setEditable(true);
       ComboBoxCellEditor listingTypeCellEditor = new ComboBoxCellEditor(listingTypeComboBox);

       listingTypeAutoCompleteEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
           lastKeyEvent = ke;
           if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
             ke.consume();
             if (lastKeyEvent.isShiftDown()) {
               editCell(customerBrandStockedTable.getSelectedRow(),3);
             }
             else {
               editCell(customerBrandStockedTable.getSelectedRow(),3);
             }
             lastKeyEvent = null;
           }
         }
       });
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellEditor(listingTypeCellEditor);

       renderer.setToolTipText("Support agreement");
       renderer.setHorizontalAlignment(JLabel.LEFT);
       customerBrandStockedTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

       TextField supportAgreement = new TextField();
       CellEditor editor = new CellEditor(supportAgreement);
       editor.setClickCountToStart(1);
       editor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
           lastKeyEvent = ke;
           if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
             ke.consume();
             if (lastKeyEvent.isShiftDown()) {
               editCell(customerBrandStockedTable.getSelectedRow(),2);
             }
             else {
               editCell(customerBrandStockedTable.getSelectedRow(),2);
             }
             lastKeyEvent = null;
           }
         }
       });
       customerBrandStockedTable.getColumnModel().getColumn(3).setCellEditor(editor);
     }
     else if (type == type_RTM) {
       renderer.setToolTipText("Type of listing");
       renderer.setHorizontalAlignment(JLabel.LEFT);
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

       // RTM has only the Listing column, so Tab from its editor reopens the Listing cell of the
       // selected row.
       TextFieldList listingTypeList = new TextFieldList(listingTypeNames);
       JComboBox listingTypeComboBox = new JComboBox(listingTypeNames);
       AutoCompleteComboBoxEditor listingTypeAutoCompleteEditor = new AutoCompleteComboBoxEditor(listingTypeList,listingTypeComboBox);
       listingTypeComboBox.setEditor(listingTypeAutoCompleteEditor);
       listingTypeComboBox.setEditable(true);
       ComboBoxCellEditor listingTypeCellEditor = new ComboBoxCellEditor(listingTypeComboBox);
       
       listingTypeAutoCompleteEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
           lastKeyEvent = ke;
           if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
             ke.consume();
             if (lastKeyEvent.isShiftDown()) {
               editCell(customerBrandStockedTable.getSelectedRow(),2);
             }
             else {
               editCell(customerBrandStockedTable.getSelectedRow(),2);
             }
             lastKeyEvent = null;
           }
         }
       });
       customerBrandStockedTable.getColumnModel().getColumn(2).setCellEditor(listingTypeCellEditor);
     }
   }
   
   /**
    * Scrolls so that the top-left corner of the row's first cell, including intercell spacing,
    * becomes the top-left of the viewport. For row 0 this scrolls back to the top of the table.
    */
   private void scrollRowToVisible(int row) {
     JViewport viewport = customerBrandStockedTablePane.getViewport();
     Rectangle rect = customerBrandStockedTable.getCellRect(row,0,true);
     viewport.setViewPosition(rect.getLocation());
   }
   
   /**
    * Deferred with invokeLater so that it runs after the key event that triggered it has been
    * fully processed. editCellAt starts editing only when isCellEditable allows it. Focus then
    * goes to the editor component, which is cast by column for the five known types: column 2 as a
    * DropdownCellEditor and any other column as a DefaultCellEditor.
    */
   private void editCell(final int row, final int column) {
     EventQueue.invokeLater(new Runnable() {
       public void run() {
         customerBrandStockedTable.editCellAt(row,column);
         customerBrandStockedTable.requestFocus();
         if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
           if (column == 2) {
             ((DropdownCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
           else {
             ((DefaultCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
         }
         else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
           if (column == 2) {
             ((DropdownCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
           else {
             ((DefaultCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
         }
         else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
           if (column == 2) {
             ((DropdownCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
           else {
             ((DefaultCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
         }
         else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
           if (column == 2) {
             ((DropdownCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
           else {
             ((DefaultCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
         }
         else if (type == CustomerBrandStocked.type_RTM) {
           if (column == 2) {
             ((DropdownCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
           else {
             ((DefaultCellEditor)customerBrandStockedTable.getCellEditor(row,column)).getComponent().requestFocus();
           }
         }
       }
     });
   }
   
   /**
    * Reloads both lookup lists from tblListingType in name order, emptying them together and
    * putting the blank entry back at index 0 so they stay aligned. Names are trimmed so that they
    * compare equal to the trimmed listing names the model loads. Database errors come back as a
    * plain Exception whose message carries the SQL state and the vendor error code.
    */
   private void getListingTypes()
     throws Exception
   {
     
     listingTypeIDs.removeAllElements();
     listingTypeNames.removeAllElements();
     listingTypeIDs.addElement(new Integer(0));
     listingTypeNames.addElement("");

     String query = " select ID,"
                  + "\t Name"
                  + " from"  
                  + "\t tblListingType"
                  + " order by Name";

     try {
       ResultSet resultSet = Params.db_statement.executeQuery(query);
       while (resultSet.next()) {                
         int listingTypeID = resultSet.getInt(1);
         String listingTypeName = resultSet.getString(2);

         if (listingTypeName != null) listingTypeName = listingTypeName.trim();
                
         listingTypeIDs.addElement(new Integer(listingTypeID));
         listingTypeNames.addElement(listingTypeName);
         
       }
       resultSet.close();
     }
     catch (SQLException ex) {
       throw new Exception(ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
     }
   }

   /**
    * Linear search of listingTypeNames that returns the ID at the first matching index, or 0 when
    * nothing matches. For example, names ["", "Core", "Extra"] with IDs [0, 12, 5] give 5 for
    * "Extra", 0 for "" and 0 for an unknown name. The name must not be null; the model checks this
    * before calling.
    */
   private int getListingTypeID(String listingTypeName) {
     int listingTypeID = 0;
     for (int i=0;i<listingTypeNames.size();i++) {
       if (listingTypeName.equals((String)listingTypeNames.elementAt(i))) {
         listingTypeID = listingTypeIDs.elementAt(i).intValue();
         break;
       }
     }
     return listingTypeID;
   }
   /**
    * Calls the parent's public no-argument getBrandStockedType by reflection and returns its
    * Integer. A missing or inaccessible method becomes an Exception with a fixed message. An
    * exception thrown inside the parent's method is unwrapped from InvocationTargetException and
    * rethrown unchanged.
    */
   public Integer getBrandStockedType()
     throws Exception
   {
     try {
       Class[] parameterTypes = {
       };
       Object[] arguments = {
       };
       Method getBrandStockedTypeMethod = parent.getClass().getMethod("getBrandStockedType",parameterTypes);
       Integer retVal = (Integer)getBrandStockedTypeMethod.invoke(parent,arguments);
       return retVal;
     }
     catch (NoSuchMethodException e) {
       throw new Exception("No getBrandStockedType method found");
     }
     catch (IllegalAccessException e) {
       throw new Exception("The getBrandStockedType method could not be accessed");
     }
     catch (InvocationTargetException e) {
       // re-throw exception thrown by called method
       throw (Exception)e.getCause();
     }
   }
   
   /**
    * Switches the customer type at runtime by storing the new type, rebuilding and reconfiguring
    * the columns, and then checking button rights with the same rules as init. Rows already in the
    * model keep the layout of the old type until the next find reloads them.
    */
   public void setType(int type) {
     this.type = type;
     // Rebuilding the default columns makes JTable create its columns from the new type's
     // getColumnCount. Sizes, renderers and editors must then be reapplied to the fresh columns.
     customerBrandStockedTable.createDefaultColumnsFromModel();
     setColumnSizes();
     setColumnCells();
     
     boolean deleteRecords = false;

     try {
       // Decides the delete button for every type except 0 and national account outlet. If the
       // check fails, the error is shown and delete stays off.
       deleteRecords = Params.deleteRecordsEnabled();
     }
     catch (Exception ex) {
       JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
     }
     
     // Types 0 and national account outlet share a single permission: add and delete both follow
     // the user's ChangeNationalAccountBrandsStocked flag. Only the exact value "T" grants it. A
     // missing tblAccessRights row, a NULL or any other value, or an SQL error leaves both buttons
     // disabled. With security off, or for the user SYSTEM, both buttons are enabled.
     if (this.type == 0 || this.type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
       // National Account Outlet
       boolean changeNationalAccountBrandsStocked = false;
       if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
         String query = " select ChangeNationalAccountBrandsStocked"
                      + " from "
                      + "   tblAccessRights"
                      + " where"
                      + "   UserID = '"+StringManager.SQLStringFormat(Params.userID)+"'";

         try {
           ResultSet resultSet = Params.db_statement.executeQuery(query);
           if (resultSet.next()) {
             String changeNationalAccountBrandsStockedStr = resultSet.getString(1);
             if (changeNationalAccountBrandsStockedStr != null && changeNationalAccountBrandsStockedStr.equals("T")) {
               changeNationalAccountBrandsStocked = true;
             }
           }
           resultSet.close();
         }
         catch (SQLException ex) {
           JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
         }
       }
       else {
         changeNationalAccountBrandsStocked = true;
       }
       addButton.setEnabled(changeNationalAccountBrandsStocked);
       deleteButton.setEnabled(changeNationalAccountBrandsStocked);
     }
     else {
       addButton.setEnabled(true);
       deleteButton.setEnabled(deleteRecords);
     }
     
     repaint();
   }

   /**
    * Calls the parent's public no-argument actionSave by reflection. Unlike getBrandStockedType,
    * lookup and access failures are rethrown as their own reflection exception types, while an
    * exception thrown inside actionSave is unwrapped and rethrown.
    */
   private void actionSave()
     throws Exception
   {
     try {
       Class[] parameterTypes = {
       };
       Object[] arguments = {
       };
       Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
       actionSaveMethod.invoke(parent,arguments);
     }
     catch (NoSuchMethodException e) {
       throw e;
     }
     catch (IllegalAccessException e) {
       throw e;
     }
     catch (InvocationTargetException e) {
       // re-throw exception thrown by called method
       throw (Exception)e.getCause();
     }
   }
   
   /**
    * Sets the add and delete buttons with the same rules as setType and loads the listing lookup
    * used by the listing editors and by save. Without it or setType, both buttons stay disabled;
    * without it, the listing lists stay empty, so every listing saves as ID 0. It does not rebuild
    * the columns. Each failure is shown as a dialog and the remaining setup still runs.
    */
   public void init() {

     boolean deleteRecords = false;

     try {
       deleteRecords = Params.deleteRecordsEnabled();
     }
     catch (Exception ex) {
       JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
     }
     
     if (this.type == 0 || this.type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
       // National Account Outlet
       boolean changeNationalAccountBrandsStocked = false;
       if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
         String query = " select ChangeNationalAccountBrandsStocked"
                      + " from "
                      + "   tblAccessRights"
                      + " where"
                      + "   UserID = '"+StringManager.SQLStringFormat(Params.userID)+"'";
   
         try {
           ResultSet resultSet = Params.db_statement.executeQuery(query);
           if (resultSet.next()) {
             String changeNationalAccountBrandsStockedStr = resultSet.getString(1);
             if (changeNationalAccountBrandsStockedStr != null && changeNationalAccountBrandsStockedStr.equals("T")) {
               changeNationalAccountBrandsStocked = true;
             }
           }
           resultSet.close();
         }
         catch (SQLException ex) {
           JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
         }
       }
       else {
         changeNationalAccountBrandsStocked = true;
       }
       addButton.setEnabled(changeNationalAccountBrandsStocked);
       deleteButton.setEnabled(changeNationalAccountBrandsStocked);
     }
     else {
       addButton.setEnabled(true);
       deleteButton.setEnabled(deleteRecords);
     }
     
     try {
       getListingTypes();
     }
     catch (Exception ex) {
       JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
     }

   }
   
   /**
    * Empties the model, which fires a full table change that recreates the columns, so widths and
    * cells are applied again. customerID and the sort settings are left unchanged, and nothing is
    * written to the database.
    */
   public void clear() {
     customerBrandStockedModel.clear();
     setColumnSizes();
     setColumnCells();
   }
   
   /**
    * Public entry point: records the customer and reloads that customer's rows with the current
    * sort.
    */
   public void find(long customerID) {
     this.customerID = customerID;
     find();
   }
   
   /**
    * Reloads the rows for customerID. A query error is shown in a dialog, and the row-count check
    * below still runs afterwards. When rows exist, the first row is selected and the table takes
    * focus; when there are none, the model is cleared and the columns are reset.
    */
   private void find() {
     try {
       customerBrandStockedModel.executeQuery();
       setColumnSizes();
       setColumnCells();
     }
     catch (Exception e) {
       JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
     }
     if (customerBrandStockedModel.getRowCount() < 1) {
       customerBrandStockedModel.clear();
       customerBrandStockedModel.clear();
       setColumnSizes();
       setColumnCells();
     }
     else {
       // The full model refresh cleared the selection, so the first row has to be selected again
       // here.
       customerBrandStockedTable.addRowSelectionInterval(0,0);
       customerBrandStockedTable.requestFocus();
     }
   }
   
   /**
    * Ends any cell edit so that its value reaches the model before the wizard opens, then opens
    * AddBrandStockedWizard with this panel and the parent window. Errors from building the wizard
    * are shown as a dialog.
    */
   private void add() {
     // Ensure the edit operation ends
     if (customerBrandStockedTable.isEditing()) {
       if (customerBrandStockedTable.getCellEditor() instanceof DefaultCellEditor) {
         ((DefaultCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
       if (customerBrandStockedTable.getCellEditor() instanceof DropdownCellEditor) {
         ((DropdownCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
     }
     try {
       new AddBrandStockedWizard(this,parentFrame);
     }
     catch (Exception ex) {
       JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
     }
   }
   
   /**
    * Adds or updates one brand row for the national account layouts, with a stock type label and a
    * Boolean Does Stock value. Java picks this overload over the String one by the type of the
    * last argument, so a literal null there would not compile. A row with the same brand ID and
    * trimmed variety has columns 2 and 3 overwritten instead of being added twice.
    */
   public void add(Integer brandID, String brandName, String variety, String stockType, Boolean doesStock) {

     // Ensure the edit operation ends
     if (customerBrandStockedTable.isEditing()) {
       if (customerBrandStockedTable.getCellEditor() instanceof DefaultCellEditor) {
         ((DefaultCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
       if (customerBrandStockedTable.getCellEditor() instanceof DropdownCellEditor) {
         ((DropdownCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
     }
     int rowId = 0;
     // The new row goes just below the selected row, or at the top when nothing is selected. For
     // example, with row 2 selected it is inserted at index 3.
     if (customerBrandStockedTable.getSelectedRowCount() > 0) {
       rowId = customerBrandStockedTable.getSelectedRow();
       // Insert the record after the current record
       rowId++;
     }
     
     if (!customerBrandStockedModel.exists(brandID,variety)) {
       // Key column 0, the database ID, stays null, which makes save insert the row with a fresh
       // ID. Key column 1 holds the brand ID that exists and getRowID compare.
       customerBrandStockedModel.addRow(rowId);
       customerBrandStockedModel.setKeyValueAt(brandID.intValue(),rowId,1);
       customerBrandStockedModel.setValueAt(brandName,rowId,0);
       customerBrandStockedModel.setValueAt(variety,rowId,1);
       customerBrandStockedModel.setValueAt(stockType,rowId,2);
       customerBrandStockedModel.setValueAt(doesStock,rowId,3);
     }
     else {
       // Overwrite existing entry
       rowId = customerBrandStockedModel.getRowID(brandID,variety);
       customerBrandStockedModel.setValueAt(stockType,rowId,2);
       customerBrandStockedModel.setValueAt(doesStock,rowId,3);
     }
     
     // Needed after an insert, because the full refresh in addRow recreated the columns.
     setColumnSizes();
     setColumnCells();
     // After an insert, the refresh in addRow has cleared the selection; after an overwrite it has
     // not, so row 0 is added to the existing selection. In both cases the view scrolls back to
     // the top, not necessarily to the row just changed.
     customerBrandStockedTable.addRowSelectionInterval(0,0);
     scrollRowToVisible(0);
   }
   
   
   /**
    * Same insert-or-overwrite rule for the non-national layouts, storing the listing name and the
    * support agreement text in columns 2 and 3.
    */
   public void add(Integer brandID, String brandName, String variety, String listing, String supportAgreement) {

     // Ensure the edit operation ends
     if (customerBrandStockedTable.isEditing()) {
       if (customerBrandStockedTable.getCellEditor() instanceof DefaultCellEditor) {
         ((DefaultCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
       if (customerBrandStockedTable.getCellEditor() instanceof DropdownCellEditor) {
         ((DropdownCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
     }
     int rowId = 0;
     if (customerBrandStockedTable.getSelectedRowCount() > 0) {
       rowId = customerBrandStockedTable.getSelectedRow();
       // Insert the record after the current record
       rowId++;
     }
     
     if (!customerBrandStockedModel.exists(brandID,variety)) {
       customerBrandStockedModel.addRow(rowId);
       customerBrandStockedModel.setKeyValueAt(brandID.intValue(),rowId,1);
       customerBrandStockedModel.setValueAt(brandName,rowId,0);
       customerBrandStockedModel.setValueAt(variety,rowId,1);
       customerBrandStockedModel.setValueAt(listing,rowId,2);
       customerBrandStockedModel.setValueAt(supportAgreement,rowId,3);
     }
     else {
       // Overwrite existing entry
       rowId = customerBrandStockedModel.getRowID(brandID,variety);
       customerBrandStockedModel.setValueAt(listing,rowId,2);
       customerBrandStockedModel.setValueAt(supportAgreement,rowId,3);
     }
     
     setColumnSizes();
     setColumnCells();
     customerBrandStockedTable.addRowSelectionInterval(0,0);
     scrollRowToVisible(0);
   }
   
   /**
    * RTM variant, where only the listing name in column 2 is stored or overwritten.
    */
   public void add(Integer brandID, String brandName, String variety, String listing) {
     
     // Ensure the edit operation ends
     if (customerBrandStockedTable.isEditing()) {
       if (customerBrandStockedTable.getCellEditor() instanceof DefaultCellEditor) {
         ((DefaultCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
       if (customerBrandStockedTable.getCellEditor() instanceof DropdownCellEditor) {
         ((DropdownCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
     }
     int rowId = 0;
     if (customerBrandStockedTable.getSelectedRowCount() > 0) {
       rowId = customerBrandStockedTable.getSelectedRow();
       // Insert the record after the current record
       rowId++;
     }
     
     if (!customerBrandStockedModel.exists(brandID,variety)) {
       customerBrandStockedModel.addRow(rowId);
       customerBrandStockedModel.setKeyValueAt(brandID.intValue(),rowId,1);
       customerBrandStockedModel.setValueAt(brandName,rowId,0);
       customerBrandStockedModel.setValueAt(variety,rowId,1);
       customerBrandStockedModel.setValueAt(listing,rowId,2);
     }
     else {
       // Overwrite existing entry
       rowId = customerBrandStockedModel.getRowID(brandID,variety);
       customerBrandStockedModel.setValueAt(listing,rowId,2);
     }
     
     setColumnSizes();
     setColumnCells();
     customerBrandStockedTable.addRowSelectionInterval(0,0);
     scrollRowToVisible(0);
   }
   
   /**
    * Public save entry point: sets the customer whose rows are written, then saves. Any exception
    * from the model reaches the caller.
    */
   public void save(long customerID)
     throws Exception
   {
     this.customerID = customerID;
     save();
   }
   
   /**
    * Stops editing first so that a value still held in an open editor is stored and marked as
    * changed before the model writes. No commit is issued on this path, unlike delete().
    */
   private void save()
     throws Exception
   {
     // Ensure the edit operation ends
     if (customerBrandStockedTable.isEditing()) {
       if (customerBrandStockedTable.getCellEditor() instanceof DefaultCellEditor) {
         ((DefaultCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
       if (customerBrandStockedTable.getCellEditor() instanceof DropdownCellEditor) {
         ((DropdownCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
     }

     try {
       customerBrandStockedModel.save();
     }
     catch (Exception e) {
       throw e;
     }
     setColumnSizes();
     setColumnCells();
   }

   /**
    * Stops editing, asks for confirmation, and then deletes each selected row from both the
    * database and the model.
    */
   private void delete()
     throws Exception
   {
     // Ensure the edit operation has been ended
     if (customerBrandStockedTable.isEditing()) {
       if (customerBrandStockedTable.getCellEditor() instanceof DefaultCellEditor) {
         ((DefaultCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
       if (customerBrandStockedTable.getCellEditor() instanceof DropdownCellEditor) {
         ((DropdownCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
     }
     int option = JOptionPane.showConfirmDialog(parentFrame,"Delete the selected record(s)", "Delete",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
     if (option != JOptionPane.YES_OPTION) return;

     int rowId = 0;

     if (customerBrandStockedTable.getSelectedRowCount() > 0) {
      rowId = customerBrandStockedTable.getSelectedRow();
      int[] selectRows = customerBrandStockedTable.getSelectedRows();
      // Rows are removed from the highest selected index down. With rows 1 and 3 selected,
      // deleting 3 first leaves index 1 still pointing at the right row, whereas deleting 1 first
      // would shift the old row 3 to index 2.
      for (int i=customerBrandStockedTable.getSelectedRowCount()-1;i>=0;i--) {
        rowId = selectRows[i];
        try {
          customerBrandStockedModel.deleteRow(rowId);
        }
        catch (Exception e) {
          throw e;
        }
        // After each removal, the selection moves to the row just above the deleted one, or to row
        // 0 when the first row was deleted. This does not affect selectRows, which was captured
        // before the loop.
        if (customerBrandStockedModel.getRowCount() > 0) {
          customerBrandStockedTable.clearSelection();
          // select next lowest record
          if (rowId == 0) {
            customerBrandStockedTable.addRowSelectionInterval(0,0);
          }
          else {
            customerBrandStockedTable.addRowSelectionInterval(rowId-1,rowId-1);
          }
        }
      }
      // All deletions made in the loop are committed together. If the commit fails, a rollback is
      // attempted and the error is reported, and the model rows removed in the loop are not put
      // back. A failure inside deleteRow is thrown before this point, so neither commit nor
      // rollback runs for it.
      try {
        Params.db.commit();
      }
      catch (Exception ce) {
        try {
          Params.db.rollback();
        }
        catch (SQLException e) {}
        JOptionPane.showMessageDialog(parentFrame,"Could not commit the transaction\n"+ce.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }
     }
     else {
       // Reached when nothing is selected; the delete button's handler shows this message.
       throw new Exception("No Row Selected");
     }
   }
   
   /**
    * True while any row index has been recorded as changed since the last load, clear or save. The
    * header click handler uses it to offer saving before a re-sort.
    */
   public boolean modified() {
     return customerBrandStockedModel.modified();
   }
   
   public JScrollPane getScrollPane() {
     return customerBrandStockedTablePane;
   }
   
   /**
    * Returns the model's live row vector. A later find or clear replaces it, so a reference kept
    * across those calls no longer matches the table.
    */
   public Vector<Vector<Object>> getRows() {
     return customerBrandStockedModel.getRows();
   }
     
   public Vector<Vector<Object>> getKeys() {
     return customerBrandStockedModel.getKeys();
   }
   
   /**
    * Lets the parent push an open cell edit into the model, using the same two editor checks as
    * the other methods here.
    */
   public void stopEditing() {
     if (customerBrandStockedTable.isEditing()) {
       if (customerBrandStockedTable.getCellEditor() instanceof DefaultCellEditor) {
         ((DefaultCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
       if (customerBrandStockedTable.getCellEditor() instanceof DropdownCellEditor) {
         ((DropdownCellEditor)customerBrandStockedTable.getCellEditor()).stopCellEditing();
       }
     }
   }

//------------------------------------------------------------------------------------------
// Model for the customerBrandStockedTable
//------------------------------------------------------------------------------------------
class CustomerBrandStockedModel extends AbstractTableModel {

     /**
      * Table model for the panel. As an inner class it reads the panel's type, customerID,
      * sortColumn and sortDirection directly. rows and keys are parallel by index, and each key
      * vector holds the tblCustomerBrandStocked ID, which is null for an unsaved row, followed by
      * the brand ID. modifiedRows lists the row indices that save must write, and inserts and
      * deletes shift those indices to keep them aligned.
      */
     String query;
     /**
      * Shared by executeQuery and checkDBRow, which both assign it and close it after use.
      */
     ResultSet resultSet;

     /**
      * Header texts per type. getColumnCount uses their lengths, so each array needs one entry for
      * each value that executeQuery and addRow put in a row of that type.
      */
     String[] columnNames_NATIONAL_ACCNT_HO  = {"Brand","Variety","Stock Type","Does Stock"};
     String[] columnNames_NON_NATIONAL_ACCNT_HO  = {"Brand","Variety","Listing","Support Agreement"};
     String[] columnNames_NATIONAL_ACCNT_OUTLET  = {"Brand","Variety","Stock Type","Does Stock"};
     String[] columnNames_NON_NATIONAL_ACCNT_OUTLET  = {"Brand","Variety","Listing","Support Agreement"};
     String[] columnNames_RTM  = {"Brand","Variety","Listing"};
   
     Vector<Vector<Object>> rows = new Vector<>();         // Row values
     Vector<Vector<Object>> keys = new Vector<>();         // Key values
     Vector<Integer> modifiedRows = new Vector<>();        // Modified rows
     
     public CustomerBrandStockedModel() {
     }
     
     /**
      * Replaces all three vectors, which discards any pending changes, and then loads the
      * customer's rows. The left joins keep a stocked row even when its brand or listing type is
      * missing; the brand name and listing name then come back as null, and getInt reads a null
      * brand ID as 0.
      */
     public void executeQuery()
       throws Exception
     {

       rows = new Vector();         // Row values
       keys = new Vector();         // Key values
       modifiedRows = new Vector(); // Modified rows

       // Create Query
       query = " select"
             + " tblCustomerBrandStocked.ID,"
             + "        tblBrand.ID,"
             + "        tblBrand.Name,"
             + "        tblCustomerBrandStocked.Variety,"
             + "        tblCustomerBrandStocked.StockTypeID,"
             + "        tblCustomerBrandStocked.DoesStock,"
             + "        tblListingType.Name,"
             + "        tblCustomerBrandStocked.SupportAgreement"
             + " from "
             + "   (tblCustomerBrandStocked left join tblBrand on"
             + "     tblBrand.ID = tblCustomerBrandStocked.BrandID)"
             + " left join tblListingType on"
             + "     tblListingType.ID = tblCustomerBrandStocked.ListingTypeID"
             + " where"
             + "  tblCustomerBrandStocked.CustomerID = "+customerID;

       // Only one of these clauses matches a given sortColumn. For example, RTM sorted on column 2
       // in descending order appends " order by tblListingType.Name desc". Stock type sorts by its
       // stored index, which follows the order of the stockTypes labels.
       if (sortColumn == 0) {
         query += " order by tblBrand.Name "+sortDirection;
       }
       if (sortColumn == 1) {
         query += " order by tblCustomerBrandStocked.Variety "+sortDirection;
       }
       if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
         if (sortColumn == 2) {
           query += " order by tblCustomerBrandStocked.StockTypeID "+sortDirection;
         }
         if (sortColumn == 3) {
           query += " order by tblCustomerBrandStocked.DoesStock "+sortDirection;
         }
       }
       else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
         if (sortColumn == 2) {
           query += " order by tblListingType.Name "+sortDirection;
         }
         if (sortColumn == 3) {
           query += " order by tblCustomerBrandStocked.SupportAgreement "+sortDirection;
         }
       }
       else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
         if (sortColumn == 2) {
           query += " order by tblCustomerBrandStocked.StockTypeID "+sortDirection;
         }
         if (sortColumn == 3) {
           query += " order by tblCustomerBrandStocked.DoesStock "+sortDirection;
         }
       }
       else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
         if (sortColumn == 2) {
           query += " order by tblListingType.Name "+sortDirection;
         }
         if (sortColumn == 3) {
           query += " order by tblCustomerBrandStocked.SupportAgreement "+sortDirection;
         }
       }
       else if (type == CustomerBrandStocked.type_RTM) {
         if (sortColumn == 2) {
           query += " order by tblListingType.Name "+sortDirection;
         }
       }
       try {
         resultSet =  Params.db_statement.executeQuery(query);
         while(resultSet.next()){    
           // Columns are read by position in the select list above.
           int ID = resultSet.getInt(1);
           int brandID = resultSet.getInt(2);
           String brand = resultSet.getString(3);
           String variety = resultSet.getString(4);
           int stockTypeID = resultSet.getInt(5);
           String doesStockStr = resultSet.getString(6);
           String listingType = resultSet.getString(7);
           String supportAgreement = resultSet.getString(8);
           
           if (brand != null) brand = brand.trim();
           if (variety != null) variety = variety.trim();
           if (listingType != null) listingType = listingType.trim();
           if (supportAgreement != null) supportAgreement = supportAgreement.trim();
           boolean doesStock = false;
           // DoesStock is stored as a one-character flag. Only "T" reads as true; NULL or any
           // other value reads as false.
           if (doesStockStr != null && doesStockStr.equals("T")) doesStock = true;
           
           Vector newRow = new Vector();
           newRow.addElement(brand);
           newRow.addElement(variety);
           if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
             // StockTypeID is used directly as an index into stockTypes, so it must be 0, 1 or 2.
             // A database NULL reads as 0 and shows the blank label.
             newRow.addElement(CustomerBrandStocked.stockTypes[stockTypeID]); // Stock type
             newRow.addElement(new Boolean(doesStock)); // Does stock
           }
           else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
             newRow.addElement(listingType); // Listing
             newRow.addElement(supportAgreement); // Support agreement
           }
           else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
             newRow.addElement(CustomerBrandStocked.stockTypes[stockTypeID]); // Stock type
             newRow.addElement(new Boolean(doesStock)); // Does stock
           }
           else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
             newRow.addElement(listingType); // Listing
             newRow.addElement(supportAgreement); // Support agreement
           }
           else if (type == CustomerBrandStocked.type_RTM) {
             newRow.addElement(listingType); // Listing
           }
           rows.addElement(newRow);
           
           // Row values and keys are added in the same pass, which keeps both vectors the same
           // length and aligned by index.
           Vector newKey = new Vector();
           newKey.addElement(new Integer(ID));
           newKey.addElement(new Integer(brandID));

           keys.addElement(newKey);
         }
         resultSet.close();
         // Tell the listeners a new table has arrived.
         try {
           // A null event makes JTable treat the change as a new structure. It clears the
           // selection and, because the table creates its columns from the model, recreates every
           // column, dropping custom widths, renderers and editors. This is why the panel calls
           // setColumnSizes and setColumnCells after each full refresh.
           fireTableChanged(null);
         }
         catch (Exception exc) {;}
       }
       catch (SQLException ex) {
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
       }
     }

     /**
      * Drops all rows and pending changes and fires the same full refresh as executeQuery.
      */
     public void clear() {
       rows = new Vector();            // Row values
       keys = new Vector();            // Key values
       modifiedRows = new Vector();    // Modified rows
       // Tell the listeners a new table has arrived.
       try {
         fireTableChanged(null);
       }
       catch (Exception exc) {;}
     }

     /**
      * Inserts an empty row at rowId and marks it as changed; rowId may equal the row count, which
      * appends. Changed indices at or after rowId first move down by one. For example,
      * modifiedRows [1, 4] with an insert at 3 becomes [1, 5], and then 3 is added.
      */
     public void addRow(int rowId) {
       // Update the modified rows with the insert
       for (int i=0;i<modifiedRows.size();i++) {
         int row = modifiedRows.elementAt(i).intValue();
         if (row >= rowId) {
           modifiedRows.setElementAt(new Integer(row+1),i);
         }
       }
       Vector newRow = new Vector();
       newRow.addElement(null);            // Brand
       newRow.addElement(null);            // Variety
       if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
         newRow.addElement(null);            // Stock type
         // Does Stock starts as false rather than null because save and updateOutlets unbox it as
         // a Boolean.
         newRow.addElement(new Boolean(false)); // Does stock
       }
       else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
         newRow.addElement(null);            // Listing
         newRow.addElement(null);            // Support agreement
       }
       else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
         newRow.addElement(null);            // Stock type
         newRow.addElement(new Boolean(false)); // Does stock
       }
       else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
         newRow.addElement(null);            // Listing
         newRow.addElement(null);            // Support agreement
       }
       else if (type == CustomerBrandStocked.type_RTM) {
         newRow.addElement(null);            // Listing
       }
       rows.insertElementAt(newRow,rowId);
       
       // Both key entries start as null. A null database ID is what tells checkDBRow, and through
       // it save, that the row is new.
       Vector newKey = new Vector();
       newKey.addElement(null);
       newKey.addElement(null);

       keys.insertElementAt(newKey,rowId);
       
       if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));

       // Tell the listeners a new table has arrived.
       try {
         // Fires the full refresh, so the columns are recreated and the selection is cleared;
         // callers apply the column setup again afterwards.
         fireTableChanged(null);
       }
       catch (Exception exc) {;}
     }
     
     /**
      * Deletes the database record first, and only when the row has an ID that exists for this
      * customer, so an unsaved row is simply dropped from the model. A database failure leaves the
      * model untouched. Afterwards the row's own entry leaves modifiedRows and higher indices move
      * up by one: with [2, 5, 7], deleting row 5 gives [2, 6].
      */
     public void deleteRow(int rowId)
       throws Exception
     {
       // If the row exists on the database fetch its ID value and remove the record
       try {
         if (checkDBRow(rowId)) {
           int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
           String delete = " delete from tblCustomerBrandStocked"
                         + " where"
                         + "   CustomerID = "+customerID
                         + " and"
                         + "   ID = "+ID;
           // Runs without a commit; delete() in the panel commits once all selected rows have been
           // removed.
           Params.db_statement.executeUpdate(delete);
         }
       }
       catch (SQLException ex) {
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
       }
       catch (Exception e) {
         throw e;
       }

       // Remove the row from the model
       if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
         // Passing an Integer selects Vector.remove(Object), which removes the matching value. An
         // int would select remove(int), which drops the element at that position instead.
         modifiedRows.remove(new Integer(rowId));
       }
       // Update the modified rows with the removal
       for (int i=0;i<modifiedRows.size();i++) {
         int row = modifiedRows.elementAt(i).intValue();
         if (row > rowId) {
           modifiedRows.setElementAt(new Integer(row-1),i);
         }
       }
       rows.removeElementAt(rowId);
       keys.removeElementAt(rowId);
       // A rows-deleted event, unlike the null event, keeps the columns and their setup.
       fireTableRowsDeleted(rowId,rowId);
     }
     
     /**
      * Writes each row listed in modifiedRows, as an update when its ID exists for this customer
      * and otherwise as an insert with a new ID. Values go into the SQL as literals: text is
      * quoted after StringManager.SQLStringFormat, and a null Java string is concatenated as the
      * word null, giving SQL NULL. Fields that a type does not show keep their starting values of
      * StockTypeID 0, DoesStock 'F', ListingTypeID 0 and SupportAgreement NULL.
      */
     public void save()
       throws Exception
     {
       // Save all the changed rows
       String saveStatement = "";
       int brandID = 0;
       String variety = "";
       int stockTypeID = 0;
       String doesStock = "'F'";
       int listingTypeID = 0;
       String supportAgreement = null;

       for (int row=0;row<modifiedRows.size();row++) {
         int rowId = modifiedRows.elementAt(row).intValue();
         brandID = ((Integer)getKeyValueAt(rowId,1)).intValue();
         variety = (String)getValueAt(rowId,1);
         // Reset for every row, because the listing branches set it only when a listing name is
         // present.
         listingTypeID = 0;
         
         if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
           // Stock type
           String stockType = (String)getValueAt(rowId,2);
           boolean doesStockVal = ((Boolean)getValueAt(rowId,3)).booleanValue();
           stockTypeID = 0;
           // Label to index: the position of the matching stockTypes entry, so "May Stock" gives
           // 2. A null or unknown label gives 0.
           for (int i=0;i<CustomerBrandStocked.stockTypes.length;i++) {
             if (CustomerBrandStocked.stockTypes[i].equals(stockType)) {
               stockTypeID = i;
               break;
             }
           }
           doesStock = "'F'";
           if (doesStockVal) {
             doesStock = "'T'";
           }
         }
         else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
           String listingType = (String)getValueAt(rowId,2);
           supportAgreement = (String)getValueAt(rowId,3);
           if (listingType != null) listingTypeID = getListingTypeID(listingType);
           if (supportAgreement != null) supportAgreement = "'" + StringManager.SQLStringFormat(supportAgreement) + "'" ;
         }
         else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
           // Stock type
           String stockType = (String)getValueAt(rowId,2);
           boolean doesStockVal = ((Boolean)getValueAt(rowId,3)).booleanValue();
           stockTypeID = 0;
           for (int i=0;i<CustomerBrandStocked.stockTypes.length;i++) {
             if (CustomerBrandStocked.stockTypes[i].equals(stockType)) {
               stockTypeID = i;
               break;
             }
           }
           doesStock = "'F'";
           if (doesStockVal) {
             doesStock = "'T'";
           }
         }
         else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
           String listingType = (String)getValueAt(rowId,2);
           supportAgreement = (String)getValueAt(rowId,3);
           if (listingType != null) listingTypeID = getListingTypeID(listingType);
           if (supportAgreement != null) supportAgreement = "'" + StringManager.SQLStringFormat(supportAgreement) + "'" ;
         }
         else if (type == CustomerBrandStocked.type_RTM) {
           String listingType = (String)getValueAt(rowId,2);
           if (listingType != null) listingTypeID = getListingTypeID(listingType);
         }
         
         // A null variety stays null and is written as SQL NULL.
         if (variety != null) variety = "'" + StringManager.SQLStringFormat(variety) + "'" ;
        
         int ID = 0;

         try {
           // An existing record is matched by customer and ID, and every stored column is
           // overwritten, including brand and variety.
           if (checkDBRow(rowId)) {
             ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
             saveStatement = " update tblCustomerBrandStocked"
     		               + " set"
                         + "    BrandID = "+brandID+","
     		               + "    Variety = "+variety+","
                         + "    StockTypeID = "+stockTypeID+","
                         + "    DoesStock = "+doesStock+","
                         + "    ListingTypeID = "+listingTypeID+","
                         + "    SupportAgreement = "+supportAgreement
                         + " where"
                         + "   CustomerID = "+customerID
                         + " and"
                         + "   ID = "+ID;
             try {
               Params.db_statement.executeUpdate(saveStatement);
             }
             catch (SQLException ex) {
               throw new Exception(ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
             }
           }
           else {
             // CreatedByUserID is written only for a named user when security is on; otherwise it
             // is NULL. CreatedDate comes from Params.getCurrentDate, formatted for the database
             // by LightDateField.
             String createdByUserID = null;
             if (Params.securityEnabled && Params.userID != null && !Params.userID.equals("SYSTEM")) {
          		 createdByUserID = "'" + StringManager.SQLStringFormat(Params.userID) + "'" ;
             }
             LightDateField createdDate = new LightDateField();
             createdDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
             createdDate.setDate(Params.getCurrentDate());
             
             try {
               // The new ID is stored in key column 0 before the insert runs, so a later save of
               // this row finds it through checkDBRow and updates it instead. Because each insert
               // runs before the next getID, new rows saved together get consecutive IDs: 8 and
               // then 9 when the highest existing ID is 7.
               ID = getID();
               setKeyValueAt(new Integer(ID),rowId,0);
             }
             catch (Exception e) {
               throw e;
             }
             saveStatement = " insert into"
                           + "   tblCustomerBrandStocked"
                           + "  (CustomerID,"
                           + "   ID,"
                           + "   BrandID,"
                           + "   Variety,"
                           + "   StockTypeID,"
                           + "   DoesStock,"
                           + "   ListingTypeID,"
                           + "   SupportAgreement,"
                           + "   CreatedByUserID,"
                           + "   CreatedDate)"
                           + " values"
                           + " (" + customerID
                           + "," + ID
                           + "," + brandID
                           + "," + variety
                           + "," + stockTypeID
                           + "," + doesStock
                           + "," + listingTypeID
                           + "," + supportAgreement
                           + "," + createdByUserID
                           + "," + createdDate.getDBDate()
                           + ")";
             try {
               Params.db_statement.executeUpdate(saveStatement);
             }
             catch (SQLException ex) {
               throw new Exception(ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
             }              
           }
         }
         catch (Exception e) {
           throw e;
         }
       }

       // Runs only for the national account head office type, and only when changes are still
       // recorded, which at this point means at least one row was written. modifiedRows is cleared
       // only after everything succeeds, so after any exception the rows stay marked for the next
       // save.
       if (modified() && type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
         // Copy the head office brands stocked to all of its outlets
         updateOutlets();
       }
       
       modifiedRows = new Vector();
     }
     
     /**
      * Copies the head office's full row list, not just the changed rows, to every customer whose
      * HOCustomerID is this customer. For each outlet it reads the existing DoesStock flags,
      * deletes all of the outlet's rows, and inserts one row per head office row using the head
      * office ID, brand, variety and stock type. DoesStock comes from the outlet's earlier row
      * with the same brand ID and variety, or 'F' when there was none, so each outlet keeps its
      * own answers.
      */
     private void updateOutlets()
       throws Exception
     {
         int brandID = 0;
         String variety = "";
         int stockTypeID = 0;
         String doesStock = "'F'";
         int listingTypeID = 0;
         String supportAgreement = null;
         
       // Get the customer ID's of the customer's outlets...
       String query = " select ID"
                    + " from "
                    + "   tblCustomer"
                    + " where"
                    + "  HOCustomerID = "+customerID;
                    
       try {
         // The outlet list, each outlet's rows and the updates run on three different statements.
         // A JDBC statement closes its open result set when it executes again, so sharing one
         // statement would end the outer loop early.
         ResultSet resultSet = Params.db_statement2.executeQuery(query);
         while (resultSet.next()){    
           long outletCustomerID = resultSet.getLong(1);

           // Get the brands stocked data to restore after we delete
           Vector<BrandStocked> outletBrandsStocked = new Vector<BrandStocked>();
           String query2 = " select BrandID,"
                         + "        Variety,"
                         + "        DoesStock"
                         + " from "
                         + "   tblCustomerBrandStocked"
                         + " where"
                         + "  CustomerID = "+outletCustomerID;
           ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
           while (resultSet2.next()){    
             int outletBrandID = resultSet2.getInt(1);
             String outletVariety = resultSet2.getString(2);
             String outletDoesStock = resultSet2.getString(3);
              
             // Outlet varieties are trimmed and NULL becomes an empty string. The head office
             // variety is also changed from null to "" below, so a NULL variety on both sides
             // still matches.
             if (outletVariety != null) {
               outletVariety = outletVariety.trim();
             }
             else {
               outletVariety = "";
             }
             // A NULL DoesStock is treated as "F". The flag is kept bare here and quoted when it
             // is inserted.
             if (outletDoesStock == null) outletDoesStock = "F";
             
             outletBrandsStocked.addElement(new BrandStocked(outletBrandID,outletVariety,outletDoesStock));
           }
           resultSet2.close();
           
           String delete = " delete from"
                         + "   tblCustomerBrandStocked"
                         + " where"
                         + "  CustomerID = "+outletCustomerID;
                         
           // Removes every row of the outlet, including brands the head office no longer has, so
           // that after the inserts the outlet holds exactly the head office's rows.
           Params.db_statement.executeUpdate(delete);

           int ID = 0;
           try {
             for (int rowId=0;rowId<rows.size();rowId++) {
               // Every row has an ID at this point: a row without one is always listed in
               // modifiedRows, and save has just assigned it an ID.
               ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
               brandID = ((Integer)getKeyValueAt(rowId,1)).intValue();
               variety = (String)getValueAt(rowId,1);
               // A null variety becomes "" so that it can match the outlet rows, and it is then
               // written as an empty string rather than NULL.
               if (variety == null) variety = "";
               
               if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
                 // Stock type
                 String stockType = (String)getValueAt(rowId,2);
                 boolean doesStockVal = ((Boolean)getValueAt(rowId,3)).booleanValue();
                 stockTypeID = 0;
                 for (int i=0;i<CustomerBrandStocked.stockTypes.length;i++) {
                   if (CustomerBrandStocked.stockTypes[i].equals(stockType)) {
                     stockTypeID = i;
                     break;
                   }
                 }
                 doesStock = "'F'";
                 if (doesStockVal) {
                   doesStock = "'T'";
                 }
               }
               else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
                 String listingType = (String)getValueAt(rowId,2);
                 supportAgreement = (String)getValueAt(rowId,3);
                 if (listingType != null) listingTypeID = getListingTypeID(listingType);
                 if (supportAgreement != null) supportAgreement = "'" + StringManager.SQLStringFormat(supportAgreement) + "'" ;
               }
               else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
                 // Stock type
                 String stockType = (String)getValueAt(rowId,2);
                 boolean doesStockVal = ((Boolean)getValueAt(rowId,3)).booleanValue();
                 stockTypeID = 0;
                 for (int i=0;i<CustomerBrandStocked.stockTypes.length;i++) {
                   if (CustomerBrandStocked.stockTypes[i].equals(stockType)) {
                     stockTypeID = i;
                     break;
                   }
                 }
                 doesStock = "'F'";
                 if (doesStockVal) {
                   doesStock = "'T'";
                 }
               }
               else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
                 String listingType = (String)getValueAt(rowId,2);
                 supportAgreement = (String)getValueAt(rowId,3);
                 if (listingType != null) listingTypeID = getListingTypeID(listingType);
                 if (supportAgreement != null) supportAgreement = "'" + StringManager.SQLStringFormat(supportAgreement) + "'" ;
               }
               else if (type == CustomerBrandStocked.type_RTM) {
                 String listingType = (String)getValueAt(rowId,2);
                 if (listingType != null) listingTypeID = getListingTypeID(listingType);
               }

               // This replaces the head office's own Does Stock value computed above. For example,
               // a head office row with brand 40 and variety "Red" matches an earlier outlet row
               // (40, "Red", "T") and is inserted with 'T'; a brand the outlet never had gets 'F'.
               doesStock = "'F'";
               for (int i=0;i<outletBrandsStocked.size();i++) {
                 BrandStocked outletBrandStocked = outletBrandsStocked.elementAt(i);
                 if (outletBrandStocked.getBrandID() == brandID && outletBrandStocked.getVariety().equals(variety)) {
                   doesStock = "'"+outletBrandStocked.getDoesStock()+"'";
                   break;
                 }
               }
               
               if (variety != null) variety = "'" + StringManager.SQLStringFormat(variety) + "'" ;

               String saveStatement = " insert into"
                                    + "   tblCustomerBrandStocked"
                                    + "  (CustomerID,"
                                    + "   ID,"
                                    + "   BrandID,"
                                    + "   Variety,"
                                    + "   StockTypeID,"
                                    + "   DoesStock,"
                                    + "   ListingTypeID,"
                                    + "   SupportAgreement)"
                                    + " values"
                                    + " (" + outletCustomerID
                                    + "," + ID
                                    + "," + brandID
                                    + "," + variety
                                    + "," + stockTypeID
                                    + "," + doesStock
                                    + "," + listingTypeID
                                    + "," + supportAgreement
                                    + ")";

               Params.db_statement.executeUpdate(saveStatement);
             }
           }
           catch (Exception e) {
             throw e;
           }
         }
         resultSet.close();
       }
       catch (SQLException ex) {
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
       }
     }
     
     /**
      * True only when the row has a database ID and a record with that ID exists for this
      * customer. A null ID answers false without querying, which is how rows added in the panel
      * count as new.
      */
     private boolean checkDBRow(int rowId)
       throws Exception
     {
       boolean DBrecord = false;
       if (getKeyValueAt(rowId,0) != null) {
         int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
         try {
           String query = " select 0"
                        + " from "
                        + "   tblCustomerBrandStocked"
                        + " where"
                        + "   CustomerID = "+customerID
                        + " and"
                        + "   ID = "+ID;
   
           resultSet = Params.db_statement.executeQuery(query);
           if (resultSet.next()) {
             DBrecord = true;
           }
           resultSet.close();
         }
         catch (SQLException ex) {
           throw new Exception(ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
         }
       }
       return DBrecord;
     }
     
     /**
      * The next ID is the customer's highest ID plus one. MAX over no rows is NULL, which getInt
      * reads as 0, so a customer's first row gets ID 1. IDs are numbered per customer, matching
      * the CustomerID plus ID condition used by update and delete.
      */
     public int getID()
       throws Exception
     {
       int ID = 0;
       // Fetch next ID value
       String query = " select MAX(ID)"
                    + " from "
                    + "   tblCustomerBrandStocked"
                    + " where"
                    + "   CustomerID = "+customerID;
                   
       try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         if (resultSet.next()) {
           ID = resultSet.getInt(1);
         }
         resultSet.close();
       }
       catch (SQLException ex) {
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
       }
       ID++;
       return ID;
    }
     
    /**
     * Falls back to 4 for a type code outside the five constants, such as 0.
     */
    public int getColumnCount() {
      if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
        return columnNames_NATIONAL_ACCNT_HO.length;
      }
      else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
        return columnNames_NON_NATIONAL_ACCNT_HO.length;
      }
      else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
        return columnNames_NATIONAL_ACCNT_OUTLET.length;
      }
      else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
        return columnNames_NON_NATIONAL_ACCNT_OUTLET.length;
      }
      else if (type == CustomerBrandStocked.type_RTM) {
        return columnNames_RTM.length;
      }
      return 4;
    }
    public int getRowCount() {
      return rows.size();
    }

    /**
     * The null checks return an empty header for a null entry, but an index past the end of the
     * array still throws.
     */
    public String getColumnName(int column) {
      if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
        if (columnNames_NATIONAL_ACCNT_HO[column] != null) {
          return columnNames_NATIONAL_ACCNT_HO[column];
        }
        else {
          return "";
        }
      }
      else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
        if (columnNames_NON_NATIONAL_ACCNT_HO[column] != null) {
          return columnNames_NON_NATIONAL_ACCNT_HO[column];
        }
        else {
          return "";
        }
      }
      else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
        if (columnNames_NATIONAL_ACCNT_OUTLET[column] != null) {
          return columnNames_NATIONAL_ACCNT_OUTLET[column];
        }
        else {
          return "";
        }
      }
      else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
        if (columnNames_NON_NATIONAL_ACCNT_OUTLET[column] != null) {
          return columnNames_NON_NATIONAL_ACCNT_OUTLET[column];
        }
        else {
          return "";
        }
      }
      else if (type == CustomerBrandStocked.type_RTM) {
        if (columnNames_RTM[column] != null) {
          return columnNames_RTM[column];
        }
        else {
          return "";
        }
      }
      return "";
    }

    /**
     * Reporting Boolean for Does Stock makes JTable draw and edit that column with its standard
     * check box handling; every other column is text.
     */
    public Class getColumnClass(int column) {
      if (column == 0) {
        return String.class;
      }
      if (column == 1) {
        return String.class;
      }
      if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
        if (column == 2) {
          return String.class;
        }
        if (column == 3) {
          return Boolean.class;
        }
      }
      else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
        if (column == 2) {
          return String.class;
        }
        if (column == 3) {
          return String.class;
        }
      }
      else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
        if (column == 2) {
          return String.class;
        }
        if (column == 3) {
          return Boolean.class;
        }
      }
      else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
        if (column == 2) {
          return String.class;
        }
        if (column == 3) {
          return String.class;
        }
      }
      else if (type == CustomerBrandStocked.type_RTM) {
        if (column == 2) {
          return String.class;
        }
      }
      return Object.class;
    }

    /**
     * Brand and Variety can never be edited in the table. National account outlets may edit only
     * Does Stock, while both head office types and the non-national outlet may edit columns 2 and
     * 3.
     */
    public boolean isCellEditable(int row, int column) {
      if (column == 0) {
        return false;
      }
      if (column == 1) {
        return false;
      }
      if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_HO) {
        if (column == 2) {
          return true;
        }
        if (column == 3) {
          return true;
        }
      }
      else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_HO) {
        if (column == 2) {
          return true;
        }
        if (column == 3) {
          return true;
        }
      }
      else if (type == CustomerBrandStocked.type_NATIONAL_ACCNT_OUTLET) {
        if (column == 2) {
          return false;
        }
        if (column == 3) {
          return true;
        }
      }
      else if (type == CustomerBrandStocked.type_NON_NATIONAL_ACCNT_OUTLET) {
        if (column == 2) {
          return true;
        }
        if (column == 3) {
          return true;
        }
      }
      else if (type == CustomerBrandStocked.type_RTM) {
        if (column == 2) {
          return true;
        }
      }
      return false;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector row = (Vector)rows.elementAt(aRow);
   
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector key = (Vector)keys.elementAt(aRow);
   
      return key.elementAt(aColumn);
    }

    /**
     * Called by JTable when an edit is committed as well as by the add overloads. Any call marks
     * the row as changed, even if the value is the same. The cell-updated event leaves the columns
     * and the selection alone.
     */
    public void setValueAt(Object value, int row, int column) {
      if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
      Vector dataRow = (Vector)rows.elementAt(row);
      dataRow.setElementAt(value,column);
      fireTableCellUpdated(row,column);
    }
    
    /**
     * Changes only the key; it neither marks the row as changed nor notifies the table.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      Vector keyRow = (Vector)keys.elementAt(row);
      keyRow.setElementAt(value,column);
    }

    public boolean modified() {
      if (modifiedRows.isEmpty()) {
        return false;
      }
      else {
        return true;
      }
    }
    
    public Vector<Vector<Object>> getRows() {
      return rows;
    }
    
    public Vector<Vector<Object>> getKeys() {
      return keys;
    }
    
    /**
     * Matches on brand ID and variety, trimming both varieties and treating null as "". So " Red "
     * given here matches a stored "Red", and a null variety matches a blank one. Every row must
     * have a brand ID in key column 1, or the unboxing throws.
     */
    public boolean exists(int brandID, String variety) {
      boolean exists = false;
      for (int rowId=0;rowId<rows.size();rowId++) {
        int rowBrandID = ((Integer)getKeyValueAt(rowId,1)).intValue();
        String rowVariety = (String)getValueAt(rowId,1);
        
        if (variety != null) {
          variety = variety.trim();
        }
        else {
          variety = "";
        }
        if (rowVariety != null) {
          rowVariety = rowVariety.trim();
        }
        else {
          rowVariety = "";
        }
        if (rowBrandID == brandID && rowVariety.equals(variety)) {
          exists = true;
          break;
        }
      }
      return exists;
    }
    
    /**
     * Uses the same matching as exists, but returns 0 when nothing matches, which cannot be told
     * apart from a match on the first row. The add overloads therefore call exists first.
     */
    public int getRowID(int brandID, String variety) {
      int rowID = 0;
      for (int rowId=0;rowId<rows.size();rowId++) {
        int rowBrandID = ((Integer)getKeyValueAt(rowId,1)).intValue();
        String rowVariety = (String)getValueAt(rowId,1);
        
        if (variety != null) {
          variety = variety.trim();
        }
        else {
          variety = "";
        }
        if (rowVariety != null) {
          rowVariety = rowVariety.trim();
        }
        else {
          rowVariety = "";
        }
        if (rowBrandID == brandID && rowVariety.equals(variety)) {
          rowID = rowId;
          break;
        }
      }
      return rowID;
    }
}

   /**
    * Lets the auto-complete field of a TextFieldList act as a JComboBox editor: the combo shows
    * that field, and items pass in and out as its text.
    */
   class AutoCompleteComboBoxEditor implements ComboBoxEditor {
      private TextFieldList list;
      private JComboBox cb;
      
      AutoCompleteComboBoxEditor(final TextFieldList lst,JComboBox chkbox) {
         this.list = lst;
         this.cb = chkbox;
         list.addItemListener(new ItemListener() {
           public void itemStateChanged(ItemEvent e) {
           }
         });
      }
    
      public Component getEditorComponent() {
         return list.getAutoCompleteField();
      }
      public void addActionListener(ActionListener l) {
         list.getAutoCompleteField().addActionListener(l);
      }
      /**
       * Key listeners go on the text field itself, which is how the Tab handlers in setColumnCells
       * see keys typed while editing.
       */
      public void addKeyListener(KeyListener l) {
         list.getAutoCompleteField().addKeyListener(l);
      }
      public void removeActionListener(ActionListener l) {
      
      }
      public void selectAll() {
        
      }
      /**
       * Items must be Strings; both lists used with this editor hold only strings.
       */
      public void setItem(Object item) {
         list.getAutoCompleteField().setText((String)item);
      }
      public Object getItem() {
         return list.getAutoCompleteField().getText();
      }
    
      public Font getFont() {
         return list.getAutoCompleteField().getFont();
      }
      public void setFont(Font f) {
         list.getAutoCompleteField().setFont(f);
      }
      
   }

   /**
    * One outlet row that updateOutlets remembers across its delete and reinsert: the brand ID, the
    * trimmed variety and the bare DoesStock flag.
    */
   class BrandStocked
   {

     int brandID;
     String variety;
     String doesStock = "'F'";
  
     BrandStocked() {;}
     BrandStocked(int brandID, String variety, String doesStock) {
       this.brandID = brandID;
       this.variety = variety;
       this.doesStock = doesStock;
     }
  
     public int getBrandID() {
       return brandID;
     }
     public String getVariety() {
       return variety;
     }
     public String getDoesStock() {
       return doesStock;
     }
   }
}
