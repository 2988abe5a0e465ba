/*
 * Shows, edits and saves the item lines of one porterage credit note in a paged, sortable table.
 * When lines are saved it also writes stock, sales-order, cost and accrual changes to the
 * database. The panel builds the table, its cell editors and the Back/Forward buttons. The inner
 * model keeps each page as rows of display strings, plus a parallel vector of hidden keys and a
 * list of changed row indexes. find loads the first page of up to 500 records; add and splitItem
 * insert lines; edits to quantities re-total the line and the page; save validates and writes each
 * changed row. The parent object is reached by reflection to read the customer ID and raised date
 * and to receive the price and duty totals, and init must run first so the credit reason lists are
 * filled.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel holding the credit note item table and its paging controls. The table model, the credit
 * reason lists and the panel's sort state are shared with the inner classes below.
 */
class PorterageCreditNoteItems extends JPanel
{
  /**
   * Object that created the panel. Its public getCustomerID, getRaisedDate, setTotalPrice and
   * setTotalDuty methods are looked up by name through reflection, so any parent type works as
   * long as it declares them.
   */
  private Object parent;
  
  /**
   * Owner window for the error dialogs raised by navigation, find and cell validation.
   */
  private JFrame parentFrame;
  
  /**
   * Credit note whose items are loaded and saved. It is concatenated into every item query and
   * statement, and clear resets it to 0.
   */
  private long porterageCreditNoteID;
  
  /**
   * Model created once and never replaced, so the table, the listeners and the paging code all
   * work on the same instance.
   */
  private PorterageCreditNoteItemModel porterageCreditNoteItemModel = new PorterageCreditNoteItemModel();
  
  private JTable porterageCreditNoteItemTable = new JTable(porterageCreditNoteItemModel);
    
  /**
   * Its viewport is moved directly by scrollRowToVisible to bring a new line into view.
   */
  private JScrollPane porterageCreditNoteItemTableScrollPane = new JScrollPane(porterageCreditNoteItemTable);
    
  /**
   * Paging buttons that move one 500-record page at a time; find, clear and the handlers below
   * decide when they are shown and enabled.
   */
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();
    
  /**
   * Model column the list is ordered by. executeQuery turns it into an ORDER BY clause, so 0 means
   * ordering by product code.
   */
  private int sortColumn = 0;
  /**
   * Either "asc" or "desc"; it is appended to the SQL exactly as stored, so only these two values
   * may be put here.
   */
  private String sortDirection = "asc";
    
  /**
   * Last key pressed in any cell editor. Each Tab handler stores the event, reads its Shift state
   * and sets the field back to null once the move is queued.
   */
  private KeyEvent lastKeyEvent;
  
  /**
   * Parallel lists that getCreditReasons fills: index i in each describes the same reason. Index 0
   * is always a blank entry with ID 0 and category 0, so a cleared Reason cell maps to no
   * category.
   */
  private Vector<Integer> creditReasonIDs = new Vector<Integer>();
  private Vector<String> creditReasonNames = new Vector<String>();
  private Vector<Integer> creditReasonCategoryIDs = new Vector<Integer>();

  /**
   * Model column indexes. They must match the order of columnNames and the layout of every row
   * vector the model builds.
   */
  private static final int productCodeColumn = 0;
  private static final int productDescriptionColumn = 1;
  private static final int casePriceColumn = 2;
  private static final int caseDutyColumn = 3;
  private static final int creditReasonColumn = 4;
  private static final int casesCreditedColumn = 5;
  private static final int bottlesCreditedColumn = 6;
  private static final int creditCaseAmountColumn = 7;
  private static final int totalPriceColumn = 8;
  private static final int totalDutyColumn = 9;
  private static final int lcbClaimReferenceColumn = 10;

	
  /**
   * Builds the table and the navigation bar but loads nothing; init loads the reasons and find
   * loads the items.
   */
  PorterageCreditNoteItems(Object parent, JFrame parentFrame)
  {
    this.parent = parent;
    this.parentFrame = parentFrame;

    // Set up the table and scroll pane
    resultsTable();
	
    // Navigation buttons
    JPanel navigationPanel = setupNavigationPanel();
    
    // General layout
    setLayout(new BorderLayout(0, 5));
    add(porterageCreditNoteItemTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);
  }
	

/**
 * Configures the table once: viewport size, column formatting, row height, font and click-to-sort
 * on the header.
 */
private void resultsTable()
{
  porterageCreditNoteItemTable.setPreferredScrollableViewportSize(new Dimension(760, 250));
    
  // Set preferred width of each column and cell alignments
  setColumnSizes();
  setColumnCells();
	   
  // Additional features
  porterageCreditNoteItemTable.setShowHorizontalLines(false);
  // Twice the default row height leaves room for two lines of text in each cell, which the
  // multi-line description renderer can use.
  porterageCreditNoteItemTable.setRowHeight(porterageCreditNoteItemTable.getRowHeight()*2);
  porterageCreditNoteItemTable.setFont(porterageCreditNoteItemTable.getFont().deriveFont(11f));
    
  // Register listener on header for sorting
  JTableHeader th = porterageCreditNoteItemTable.getTableHeader();
  // A click on a header cell re-queries the database in the new order instead of sorting the rows
  // on screen, so the order covers all records and not just the current page.
  th.addMouseListener
  (
    new MouseAdapter()
    { 
      public void mouseClicked(MouseEvent e) 
      {
        TableColumnModel columnModel = porterageCreditNoteItemTable.getColumnModel();
        // getColumnIndexAtX gives -1 when the click lands past the last column.
        // convertColumnIndexToModel passes negative values through, so the -1 check below filters
        // such clicks.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
	  
        // Translate the view column to the model column
        int column = porterageCreditNoteItemTable.convertColumnIndexToModel(viewColumn);
	  
        // Only the first click of a sequence counts, so a double click toggles once. Clicking
        // Reason twice gives Reason ascending and then Reason descending; clicking another column
        // restarts at ascending.
        if((e.getClickCount() == 1) && (column != -1))
        {
          // Toggle the sort order: ascending -> descending -> ascending
          if(column == sortColumn)
          {
            if(sortDirection.equals("asc"))
              sortDirection = "desc";
            else
              sortDirection = "asc";
          }
          else
          {
            // A new column has been selected for sorting
            sortDirection = "asc";
          }
	  
          // Re-running find replaces the page and empties modifiedRows, so unsaved edits on screen
          // are dropped and paging restarts at record 1.
          sortColumn = column;
                        
          // Sort the table
          find();         
        }
      }
    }
  );
}


/**
 * Builds the record-count label and the Back/Forward buttons, and wires the buttons to the model's
 * paging methods.
 */
private JPanel setupNavigationPanel()
{
  // Navigation buttons
  navigateBack = new JButton(Images.backIcon);  
  navigateForward = new JButton(Images.forwardIcon);
  navigateBack.setToolTipText("Previous group of records");
  navigateForward.setToolTipText("Next group of records");
  navigateBack.setPreferredSize(new Dimension(22, 22));
  navigateForward.setPreferredSize(new Dimension(22, 22));
  // Both buttons start disabled; find enables Forward when the first page did not reach the end of
  // the records.
  navigateBack.setEnabled(false);
  navigateForward.setEnabled(false);
	    
  // Navigation label
  navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
  navigateLabel.setForeground(Color.black);
    
  // Navigation button press events
  navigateBack.addActionListener
  (
    new ActionListener() 
    {
      // Loads the previous page, reformats the columns, selects the first row and sets the button
      // states from the model's paging fields. Any failure is shown in a dialog.
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // The wait cursor is shown only on the button itself while the query runs on the event
          // thread.
          porterageCreditNoteItemModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
	     
          // Set column sizes and cell types
          setColumnSizes();
          setColumnCells();
          
          // The selection must be set after the columns are reformatted, because reloading the
          // page cleared it.
          porterageCreditNoteItemTable.addRowSelectionInterval(0, 0);
          porterageCreditNoteItemTable.requestFocus();
	      
			  
          // Adjust the state of the navigation buttons
          if(porterageCreditNoteItemModel.getFirstRecordSetRow() == 1) 
            navigateBack.setEnabled(false);
          else 
            navigateBack.setEnabled(true);
	      
          // endOfRecords is set by loadRecordSet when the page ran out of rows or no further row
          // exists.
          if(porterageCreditNoteItemModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch(Exception e)
        {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    } 
  );
	  
  // Mirror of the Back handler: loads the next page and applies the same column, selection and
  // button updates.
  navigateForward.addActionListener
  (
    new ActionListener() 
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          porterageCreditNoteItemModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
	          
          // Set column sizes and cell types
          setColumnSizes();
          setColumnCells();

          porterageCreditNoteItemTable.addRowSelectionInterval(0, 0);
          porterageCreditNoteItemTable.requestFocus();
			 
          // Adjust the state of the navigation buttons
          if(porterageCreditNoteItemModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
            
          if(porterageCreditNoteItemModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch(Exception e)
        {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    } 
  );
	
  // Layout
  JPanel navLabelPanel = new JPanel();
  navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  navLabelPanel.add(navigateLabel);

  JPanel navButtonPanel = new JPanel();
  navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
  navButtonPanel.add(navigateBack);
  navButtonPanel.add(navigateForward);
		
  JPanel navPanel = new JPanel();
  // The two-column grid gives the label and the buttons equal halves, with the label left-aligned
  // and the buttons right-aligned.
  navPanel.setLayout(new GridLayout(0, 2, 0, 0));
  navPanel.add(navLabelPanel);
  navPanel.add(navButtonPanel);
    
  return(navPanel);
}


/**
 * Reapplies preferred widths to every column. Every fireTableChanged(null) in the model makes
 * JTable treat the change as a structure change and rebuild its columns from the model, so this
 * and setColumnCells run after each full reload or inserted row.
 */
private void setColumnSizes()
{
  //
  // Set the preferred width for each column
  //
  TableColumn column = null;

  column = porterageCreditNoteItemTable.getColumnModel().getColumn(productCodeColumn);
  column.setPreferredWidth(60);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(productDescriptionColumn);
  column.setPreferredWidth(150);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(casePriceColumn);
  column.setPreferredWidth(50);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(caseDutyColumn);
  column.setPreferredWidth(50);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(creditReasonColumn);
  column.setPreferredWidth(100);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(casesCreditedColumn);
  column.setPreferredWidth(50);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(bottlesCreditedColumn);
  column.setPreferredWidth(50);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(creditCaseAmountColumn);
  column.setPreferredWidth(50);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(totalPriceColumn);
  column.setPreferredWidth(60);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(totalDutyColumn);
  column.setPreferredWidth(60);
  column = porterageCreditNoteItemTable.getColumnModel().getColumn(lcbClaimReferenceColumn);
  column.setPreferredWidth(80);

  // Set the preferred height of the header cells
  JTableHeader header = porterageCreditNoteItemTable.getTableHeader();
  // 32 pixels gives the header room for the two-line HTML column titles in columnNames.
  header.setPreferredSize(new Dimension(header.getWidth(), 32));
}


/**
 * Installs a renderer on every column and an editor on the four editable ones: Reason, Cases,
 * Bottles, Credit per case and the LCB reference. Like setColumnSizes, it must run again after
 * each column rebuild.
 */
private void setColumnCells()
{
  //
  // Table column cell types: renderers and editors
  //
  TableCellRenderer headerRenderer = porterageCreditNoteItemTable.getTableHeader().getDefaultRenderer();
  // The header's default renderer is shared by all header cells, so the tooltip and centring set
  // here apply to every column title.
  if(headerRenderer instanceof DefaultTableCellRenderer)
  {
    ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Porterage Credit Note Items");
    ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
  }

  //
  // Column: Product code
  //
  MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("Product code");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
  porterageCreditNoteItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

  //
  // Column: Product description
  //
  MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
  multiLineRenderer.setToolTipText("Product description");
  porterageCreditNoteItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);

		  
  //
  // Column: Case price
  //
  renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("Case sale price");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
  porterageCreditNoteItemTable.getColumnModel().getColumn(casePriceColumn).setCellRenderer(renderer);
		  
		  
  //
  // Column: Case duty
  //
  renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("Case duty");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
  porterageCreditNoteItemTable.getColumnModel().getColumn(caseDutyColumn).setCellRenderer(renderer);
		  
		
  //
  // Column: Credit reason
  //
  renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("Reason");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
  porterageCreditNoteItemTable.getColumnModel().getColumn(creditReasonColumn).setCellRenderer(renderer);

  // The auto-complete list and the combo box are built on the same creditReasonNames vector, so
  // this must run after getCreditReasons has filled it.
  TextFieldList<String> creditReasonList = new TextFieldList(creditReasonNames);
  JComboBox creditReasonComboBox = new JComboBox(creditReasonNames);
  AutoCompleteComboBoxEditor creditReasonAutoCompleteEditor = new AutoCompleteComboBoxEditor(creditReasonList, creditReasonComboBox);
  creditReasonAutoCompleteEditor.setFont(creditReasonAutoCompleteEditor.getFont().deriveFont(11f));

  // The combo must be editable for Swing to use the custom editor component, which lets the user
  // type a reason and have it completed.
  creditReasonComboBox.setEditor(creditReasonAutoCompleteEditor);
  creditReasonComboBox.setEditable(true);
  creditReasonComboBox.setFont(creditReasonComboBox.getFont().deriveFont(11f));

  ComboBoxCellEditor creditReasonCellEditor = new ComboBoxCellEditor(creditReasonComboBox);

  // Tab order among editors: Reason goes to Cases, Cases to Bottles, Bottles to Reason, and Credit
  // per case and LCB reference go back to Reason. Shift+Tab from Reason goes to Total price, which
  // isCellEditable reports as read-only, so editCellAt will not open an editor there.
  creditReasonAutoCompleteEditor.addKeyListener
  (
    new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        // The Tab event is consumed so that the editor does not process the key itself once
        // editCell has queued the next cell.
        if(ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB))
        {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) editCell(porterageCreditNoteItemTable.getSelectedRow(), totalPriceColumn);
          else editCell(porterageCreditNoteItemTable.getSelectedRow(), casesCreditedColumn);
          lastKeyEvent = null;
        }
      }
    }
  );
			 
  porterageCreditNoteItemTable.getColumnModel().getColumn(creditReasonColumn).setCellEditor(creditReasonCellEditor);
		  
		  
  //
  // Column: Cases credited
  //
  renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("Number of cases credited");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
  porterageCreditNoteItemTable.getColumnModel().getColumn(casesCreditedColumn).setCellRenderer(renderer);

  // Whole-number field for the cases typed in the grid; setValueAt re-parses and reformats
  // whatever it produces.
  NumberField casesOrdered = new NumberField();
  casesOrdered.setFont(casesOrdered.getFont().deriveFont(11f));
  CellEditor editor = new CellEditor(casesOrdered);
  // One click is enough to start editing, instead of the double click that DefaultCellEditor needs
  // by default.
  editor.setClickCountToStart(1);
		  
  // Tab moves on to Bottles, and Shift+Tab moves back to Reason.
  editor.addKeyListener
  (
    new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if(ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB))
        {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) editCell(porterageCreditNoteItemTable.getSelectedRow(), creditReasonColumn);
          else editCell(porterageCreditNoteItemTable.getSelectedRow(), bottlesCreditedColumn);
          lastKeyEvent = null;
        }
      }
    }
  );
		 
  porterageCreditNoteItemTable.getColumnModel().getColumn(casesCreditedColumn).setCellEditor(editor);
		  
		  
  //
  // Column: Bottles credited
  //
  renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("Number of bottles credited");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
  porterageCreditNoteItemTable.getColumnModel().getColumn(bottlesCreditedColumn).setCellRenderer(renderer);

  NumberField bottlesOrdered = new NumberField();
  bottlesOrdered.setFont(bottlesOrdered.getFont().deriveFont(11f));
  editor = new CellEditor(bottlesOrdered);
  editor.setClickCountToStart(1);
		  
  // Tab returns to Reason, and Shift+Tab returns to Cases.
  editor.addKeyListener
  (
    new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if(ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB))
        {
          ke.consume();

          if(lastKeyEvent.isShiftDown()) editCell(porterageCreditNoteItemTable.getSelectedRow(), casesCreditedColumn);
          else editCell(porterageCreditNoteItemTable.getSelectedRow(), creditReasonColumn);

          lastKeyEvent = null;
        }
      }
    }
  );
		 
  porterageCreditNoteItemTable.getColumnModel().getColumn(bottlesCreditedColumn).setCellEditor(editor);
		  
		  
  //
  // Column: Credit case amount
  //
  renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("Credit amount per case");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
  porterageCreditNoteItemTable.getColumnModel().getColumn(creditCaseAmountColumn).setCellRenderer(renderer);

  AmountField creditCaseAmount = new AmountField();
  creditCaseAmount.setAmountFormat(Params.amountFormat);
  creditCaseAmount.setFont(creditCaseAmount.getFont().deriveFont(11f));
  editor = new CellEditor(creditCaseAmount);
  editor.setClickCountToStart(1);
		  
  // Tab returns to Reason, and Shift+Tab goes to Bottles.
  editor.addKeyListener
  (
    new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if(ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB))
        {
          ke.consume();

          if(lastKeyEvent.isShiftDown()) editCell(porterageCreditNoteItemTable.getSelectedRow(), bottlesCreditedColumn);
          else editCell(porterageCreditNoteItemTable.getSelectedRow(), creditReasonColumn);

          lastKeyEvent = null;
        }
      }
    }
  );
			 
  porterageCreditNoteItemTable.getColumnModel().getColumn(creditCaseAmountColumn).setCellEditor(editor);
		  
		  
  //
  // Column: Total price
  //
  renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("Total price");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
  porterageCreditNoteItemTable.getColumnModel().getColumn(totalPriceColumn).setCellRenderer(renderer);
		  
		  
  //
  // Column: Total duty
  //
  renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("Duty element");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
  porterageCreditNoteItemTable.getColumnModel().getColumn(totalDutyColumn).setCellRenderer(renderer);
		  
		  
  //
  // Column: LCB claim reference
  //
  renderer = new MyDefaultCellRenderer();
  renderer.setToolTipText("LCB claim reference");
  renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
  porterageCreditNoteItemTable.getColumnModel().getColumn(lcbClaimReferenceColumn).setCellRenderer(renderer);
	   
  TextField lcbClaimReference = new TextField();
  lcbClaimReference.setFont(lcbClaimReference.getFont().deriveFont(11f));
  editor = new CellEditor(lcbClaimReference);
  editor.setClickCountToStart(1);
		  
  // The LCB reference editor is only reached when isCellEditable allows it, which is for category
  // 1 reasons; Tab returns to Reason and Shift+Tab goes to Bottles.
  editor.addKeyListener
  (
    new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if(ke != null && (ke.getKeyChar() == KeyEvent.VK_TAB))
        {
          ke.consume();

          if(lastKeyEvent.isShiftDown()) editCell(porterageCreditNoteItemTable.getSelectedRow(), bottlesCreditedColumn);
          else editCell(porterageCreditNoteItemTable.getSelectedRow(), creditReasonColumn);

          lastKeyEvent = null;
        }
      }
    }
  );
			 
  porterageCreditNoteItemTable.getColumnModel().getColumn(lcbClaimReferenceColumn).setCellEditor(editor);
}


/**
 * Puts the top-left corner of the row's first cell at the viewport origin, so the row shows at the
 * top of the visible area when there is room below it.
 */
private void scrollRowToVisible(int row)
{
  JViewport viewport = porterageCreditNoteItemTableScrollPane.getViewport();
  Rectangle rect = porterageCreditNoteItemTable.getCellRect(row, 0, true);
  // Params.frame is repainted rather than just the table, so the whole window redraws after the
  // scroll.
  viewport.setViewPosition(rect.getLocation());
  Params.frame.repaint();
}


/**
 * Moves editing to the given cell. It runs later on the event queue so that the key event that
 * triggered it has finished before the table starts the new editor.
 */
private void editCell(final int row, final int column)
{
  // invokeLater places the work after any events already queued, including the rest of the current
  // Tab key handling.
  EventQueue.invokeLater
  (
    new Runnable()
    {  
      public void run()
      {
        // The selection is cleared first so that only the target row is selected while it is
        // edited.
        porterageCreditNoteItemTable.clearSelection();
        porterageCreditNoteItemTable.addRowSelectionInterval(row, row);
        porterageCreditNoteItemTable.editCellAt(row, column);
        porterageCreditNoteItemTable.requestFocus();

        (((DefaultCellEditor) porterageCreditNoteItemTable.getCellEditor(row, column)).getComponent()).requestFocus();
      }
    }
  );
}


/**
 * Refills the three reason vectors in place: a blank first entry, then every row of
 * tblCreditReason in name order. The same Vector objects are kept because the combo box and
 * auto-complete list built later read them directly.
 */
private void getCreditReasons() throws Exception
{
  // Clear the vector
  creditReasonIDs.removeAllElements();
  creditReasonNames.removeAllElements();
  creditReasonCategoryIDs.removeAllElements();

  // Add a blank first option
  creditReasonIDs.addElement(new Integer(0));
  // With this entry, a Reason cell holding "" finds ID 0 and category 0 instead of failing to
  // match.
  creditReasonNames.addElement("");
  creditReasonCategoryIDs.addElement(new Integer(0));
		
  // Ordering by Name makes the list alphabetical. With duplicate names, the lookups below return
  // the first one in that order.
  String query = 
    " select ID," +
    "\t Name," +
    "        CreditReasonCategoryID" +
    " from\t tblCreditReason" +
    " order by Name";

  try
  {			
    ResultSet resultSet = Params.db_statement.executeQuery(query);					
	  
    while(resultSet.next())
    {
      int creditReasonID = resultSet.getInt(1);
      String creditReasonName = resultSet.getString(2);
      int creditReasonCategoryID = resultSet.getInt(3);

	// Names are trimmed so that fixed-width padding from the database does not stop an exact match
	// against the text a user picks. A null name is stored as null.
	if(creditReasonName != null) 
	  creditReasonName = creditReasonName.trim();
		  
      //
      // Add name and ID to vectors
      //
      creditReasonIDs.addElement(new Integer(creditReasonID));
      creditReasonNames.addElement(creditReasonName);
      creditReasonCategoryIDs.addElement(new Integer(creditReasonCategoryID));
    }
			
    resultSet.close();
  }
  catch(SQLException ex) 
  { 
    // SQL errors are wrapped with their SQL state and vendor code in the message, which init then
    // shows in a dialog.
    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
  }
}


/**
 * Linear search for the first reason whose name equals the argument exactly. It returns 0 when
 * nothing matches, the same value the blank entry carries, and the argument must not be null
 * because equals is called on it.
 */
private int getCreditReasonID(String creditReasonName)
{
  int creditReasonID = 0;
	
  for(int i = 0; i < creditReasonNames.size(); i++) 
  {
    if(creditReasonName.equals(creditReasonNames.elementAt(i)))
    {
      creditReasonID = creditReasonIDs.elementAt(i).intValue();
      break;
    }
  }
	
  return(creditReasonID);
}


/**
 * Same search as getCreditReasonID but returns the category. save, isCellEditable and
 * calculateTotals use only categories 1, 2 and 3, so 0 or any other value makes no category rule
 * apply.
 */
private int getCreditReasonCategoryID(String creditReasonName)
{
  int creditReasonCategoryID = 0;
	
  for(int i = 0; i < creditReasonNames.size(); i++) 
  {
    if(creditReasonName.equals(creditReasonNames.elementAt(i)))
    {
      creditReasonCategoryID = creditReasonCategoryIDs.elementAt(i).intValue();
      break;
    }
  }
	
  return(creditReasonCategoryID);
}


/**
 * Asks the parent for the customer ID through a public no-argument getCustomerID method whose
 * result must be an Integer. Null parameter types and arguments select and call a method with no
 * parameters.
 */
private int getCustomerID() throws Exception
{
  try
  {
    // Get the customer ID from the object which created this panel
    Class[] parameterTypes = null;
    Object[] arguments = null;

    // getMethod only finds public methods, including inherited ones, so a non-public getCustomerID
    // on the parent gives NoSuchMethodException.
    Method getCustomerIDMethod = (parent.getClass()).getMethod("getCustomerID", parameterTypes);
    return(((Integer) getCustomerIDMethod.invoke(parent, arguments)).intValue());
  }
  catch(NoSuchMethodException e)
  {
    throw e;
  }
  catch(IllegalAccessException e)
  {
    throw e;
  }
  catch(InvocationTargetException e)
  {
    // The exception thrown inside the parent's method is rethrown in place of the reflection
    // wrapper, so callers see the parent's own message.
    throw (Exception) e.getCause();
  }
}


/**
 * Reads the raised date string from the parent's public no-argument getRaisedDate. save passes the
 * result to a date field for the cost lookups.
 */
private String getRaisedDate() throws Exception
{
  String raisedDate = "";
  
  try
  {
    // Get the date from the object which created this panel
    Class[] parameterTypes = null;
    Object[] arguments = null;

    Method getRaisedDateMethod = (parent.getClass()).getMethod("getRaisedDate", parameterTypes);
    raisedDate = (String) getRaisedDateMethod.invoke(parent, arguments);
  }
  catch(NoSuchMethodException e)
  {
    throw e;
  }
  catch(IllegalAccessException e)
  {
    throw e;
  }
  catch(InvocationTargetException e)
  {
    // Unlike getCustomerID, the reflection wrapper is rethrown as it is here, so its getMessage
    // may be null instead of carrying the parent's error text.
    throw e;
  }

  return(raisedDate);
}


/**
 * Pushes the page total price to the parent. Failures are only printed, so a parent without a
 * matching method leaves the displayed total unchanged and editing still proceeds.
 */
private void setTotalPrice(double amount)
{
  try
  {
    // Set the price total in the object which created this panel
    Class[] parameterTypes = {Double.class};
    Object[] arguments = {new Double(amount)};

    Method setTotalPriceMethod = (parent.getClass()).getMethod("setTotalPrice", parameterTypes);
    setTotalPriceMethod.invoke(parent, arguments);
  }
  catch(NoSuchMethodException e)
  {
    e.printStackTrace();
  }
  catch(IllegalAccessException e)
  {
    e.printStackTrace();
  }
  catch(InvocationTargetException e)
  {
    e.printStackTrace();
  }
}


/**
 * Same as setTotalPrice for the duty total; the parent's setTotalDuty must also take a Double.
 */
private void setTotalDuty(double amount)
{
  try
  {
    // Set the duty total in the object which created this panel
    Class[] parameterTypes = {Double.class};
    Object[] arguments = {new Double(amount)};

    Method setTotalDutyMethod = (parent.getClass()).getMethod("setTotalDuty", parameterTypes);
    setTotalDutyMethod.invoke(parent, arguments);
  }
  catch(NoSuchMethodException e)
  {
    e.printStackTrace();
  }
  catch(IllegalAccessException e)
  {
    e.printStackTrace();
  }
  catch(InvocationTargetException e)
  {
    e.printStackTrace();
  }
}


/**
 * Loads the credit reasons; it must run before the Reason editor is used or any row is saved,
 * since both read those vectors. Errors appear in a dialog over Params.frame.
 */
public void init()
{
  try
  {
    getCreditReasons();
  }
  catch(Exception ex)
  {
    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  }
}


/**
 * Empties the grid without touching the database and forgets the current credit note. The paging
 * counters stay as they were until the next find resets them.
 */
public void clear()
{
  porterageCreditNoteID = 0;
  porterageCreditNoteItemModel.clear();
  setColumnSizes();
  setColumnCells();
    
  //Adjust the state of the navigation buttons
  navigateBack.setVisible(false);
  navigateForward.setVisible(false); 
  navigateLabel.setVisible(false);	
}


/**
 * Remembers the credit note before querying, since executeQuery builds its SQL from the field.
 */
public void find(long porterageCreditNoteID)
{
  this.porterageCreditNoteID = porterageCreditNoteID;
  find();
}


/**
 * Reloads the first page for the current credit note and sort order. A query failure is reported
 * but the table is still reformatted, and the empty and non-empty cases then set the paging
 * controls differently.
 */
private void find()
{  
  try
  {
    porterageCreditNoteItemModel.executeQuery();
  }
  catch(Exception e)
  {
    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  }
	
  setColumnSizes();
  setColumnCells();
    
  // A page with no rows means the credit note has no items, or the query failed.
  if(porterageCreditNoteItemModel.getRowCount() < 1)
  {
    porterageCreditNoteItemModel.clear();
    porterageCreditNoteItemModel.clear();
    setColumnSizes();
    setColumnCells();

    //Adjust the state of the navigation buttons
    navigateBack.setVisible(false);
    navigateForward.setVisible(false); 
    navigateLabel.setVisible(false);
  }
  else
  {
    // Selecting row 0 here is safe only because this branch has at least one row.
    porterageCreditNoteItemTable.addRowSelectionInterval(0, 0);
    porterageCreditNoteItemTable.requestFocus();
	  
    navigateBack.setVisible(true);
    navigateForward.setVisible(true); 
    navigateLabel.setVisible(true);

    // Back is always disabled because a fresh query always starts at record 1.
    navigateBack.setEnabled(false);
    if(porterageCreditNoteItemModel.getEndOfRecords() == false)
      navigateForward.setEnabled(true);
  }
}


/**
 * Writes the changed lines for the given credit note. Any cell being edited is committed first so
 * that the typed value reaches the model through setValueAt before save reads it.
 */
public void save(long porterageCreditNoteID) throws Exception
{
   this.porterageCreditNoteID = porterageCreditNoteID;

   // Only the first matching editor type gets stopped: once stopCellEditing succeeds, the table
   // removes its editor and getCellEditor returns null, so the later instanceof checks fail.
   if(porterageCreditNoteItemTable.isEditing())
   {
     if(porterageCreditNoteItemTable.getCellEditor() instanceof DropdownCellEditor)
       ((DropdownCellEditor) porterageCreditNoteItemTable.getCellEditor()).stopCellEditing();

     if(porterageCreditNoteItemTable.getCellEditor() instanceof CheckBoxCellEditor)
       ((CheckBoxCellEditor) porterageCreditNoteItemTable.getCellEditor()).stopCellEditing();
				 
     // The Cases, Bottles, Credit per case and LCB editors and the combo box editor are checked
     // against these three types only.
     if(porterageCreditNoteItemTable.getCellEditor() instanceof DefaultCellEditor)
       ((DefaultCellEditor) porterageCreditNoteItemTable.getCellEditor()).stopCellEditing();
   }
		 
  try
  {
    // Validation messages such as Please select a reason surface here as exceptions. Rows written
    // before the failing one stay in the database, and modifiedRows is kept, so a later save
    // writes them again as updates.
    porterageCreditNoteItemModel.save();
  }
  catch(Exception e)
  {
    throw e;
  }

  setColumnSizes();
  setColumnCells();
}


public void add()
{
}


/**
 * Appends one line per entry to the current page. Each entry holds the currency symbol, then
 * product, stock and sales order IDs as Long, the sales order item ID as Integer, then code,
 * description, unit price and duty as Float, then cases and bottles as Integer. A value of any
 * other type gives ClassCastException.
 */
public void add(Vector<Vector<Object>> rowsToCredit)
{
  //
  // Create fields to hold amount data
  //
  AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
  LightAmountField unitPrice = new LightAmountField();
  unitPrice.setAmountFormat(amountFormat);
  LightAmountField unitDuty = new LightAmountField();
  unitDuty.setAmountFormat(amountFormat);
  LightNumberField casesOrdered = new LightNumberField();
  LightNumberField bottlesOrdered = new LightNumberField();


  //
  // Add the rows to be credited
  //
  for(int i = 0; i < rowsToCredit.size(); i++)
  {
    //
    // Get data from vector
    //
    Vector<Object> rowToCredit = rowsToCredit.elementAt(i);

    // The symbol is set before the price fields format their text, so each line shows its own
    // currency.
    String currencySymbol = (String) rowToCredit.elementAt(0);
    amountFormat.setCurrencySymbol(currencySymbol);
    long productID = ((Long) rowToCredit.elementAt(1)).longValue();
    long porterageStockID = ((Long) rowToCredit.elementAt(2)).longValue();
    long porterageSalesOrderID = ((Long) rowToCredit.elementAt(3)).longValue();
    int porterageSalesOrderItemID = ((Integer) rowToCredit.elementAt(4)).intValue();
    String productCode = (String) rowToCredit.elementAt(5);
    String productDescription = (String) rowToCredit.elementAt(6);
    unitPrice.setAmount(((Float) rowToCredit.elementAt(7)).floatValue());
    unitDuty.setAmount(((Float) rowToCredit.elementAt(8)).floatValue());
    casesOrdered.setNumber(((Integer) rowToCredit.elementAt(9)).intValue());
    bottlesOrdered.setNumber(((Integer) rowToCredit.elementAt(10)).intValue());
  			 
    //
    // Create a new line at the end of the table
    //
    int rowId = 0;
		  
    // The new line goes after the last row on screen, so with 3 rows present rowId is 3 and with
    // none it is 0.
    if(porterageCreditNoteItemModel.getRowCount() > 0)
    {
      rowId = porterageCreditNoteItemModel.getRowCount();
    }
		  
    // addRow inserts a blank row and marks it modified, so save will insert it even if nothing
    // else changes.
    porterageCreditNoteItemModel.addRow(rowId);
			   
    //
    // Populate the new line with data
    //
    porterageCreditNoteItemModel.setValueAt(productCode, rowId, productCodeColumn);
    porterageCreditNoteItemModel.setValueAt(productDescription, rowId, productDescriptionColumn);
    porterageCreditNoteItemModel.setValueAt(unitPrice.getText(), rowId, casePriceColumn);
    porterageCreditNoteItemModel.setValueAt(unitDuty.getText(), rowId, caseDutyColumn);
			   
    // Key index 0, the item ID, stays null, so checkDBRow returns false at save time and the row
    // is inserted with a new item ID.
    porterageCreditNoteItemModel.setKeyValueAt(new Long(productID), rowId, 1);
    porterageCreditNoteItemModel.setKeyValueAt(new Long(porterageStockID), rowId, 2);
    porterageCreditNoteItemModel.setKeyValueAt(new Long(porterageSalesOrderID), rowId, 3);
    porterageCreditNoteItemModel.setKeyValueAt(new Integer(porterageSalesOrderItemID), rowId, 4);

    // Format the table on screen
    setColumnSizes();
    setColumnCells();

    // Select and scroll to the line
    porterageCreditNoteItemTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
  }
}


public void delete() throws Exception
{
}


public boolean modified()
{
  return(porterageCreditNoteItemModel.modified());
}


/**
 * Duplicates the selected line's product, description, case price, duty and keys 1 to 4 into a new
 * line directly below it. Reason, quantities and totals are left empty for the user to fill in. A
 * row must be selected: with none, getSelectedRow returns -1 and the key lookups fail.
 */
public void splitItem() throws Exception
{
  //
  // Get the data for the current line
  //
  long productID = ((Long) porterageCreditNoteItemModel.getKeyValueAt(porterageCreditNoteItemTable.getSelectedRow(), 1)).longValue();
  long porterageStockID = ((Long) porterageCreditNoteItemModel.getKeyValueAt(porterageCreditNoteItemTable.getSelectedRow(), 2)).longValue();
  long porterageSalesOrderID = ((Long) porterageCreditNoteItemModel.getKeyValueAt(porterageCreditNoteItemTable.getSelectedRow(), 3)).longValue();
  int porterageSalesOrderItemID = ((Integer) porterageCreditNoteItemModel.getKeyValueAt(porterageCreditNoteItemTable.getSelectedRow(), 4)).intValue();
  String productCode = (String) porterageCreditNoteItemModel.getValueAt(porterageCreditNoteItemTable.getSelectedRow(), 0);
  String productDescription = (String) porterageCreditNoteItemModel.getValueAt(porterageCreditNoteItemTable.getSelectedRow(), 1);
  String unitPrice = (String) porterageCreditNoteItemModel.getValueAt(porterageCreditNoteItemTable.getSelectedRow(), 2);
  String unitDuty = (String) porterageCreditNoteItemModel.getValueAt(porterageCreditNoteItemTable.getSelectedRow(), 3);
  			 
  //
  // Create a new line
  //
  int rowId = 0;
		  
  // With row 2 selected the copy goes in at index 3 and rows from 3 on move down one place.
  if(porterageCreditNoteItemTable.getSelectedRowCount() > 0)
  {
    rowId = porterageCreditNoteItemTable.getSelectedRow();
    rowId++;
  }
		  
  // The new row has a null item ID, so save inserts it as a separate database item rather than
  // updating the original.
  porterageCreditNoteItemModel.addRow(rowId);
			   
  //
  // Populate the new line with data
  //
  porterageCreditNoteItemModel.setValueAt(productCode, rowId, productCodeColumn);
  porterageCreditNoteItemModel.setValueAt(productDescription, rowId, productDescriptionColumn);
  porterageCreditNoteItemModel.setValueAt(unitPrice, rowId, casePriceColumn);
  porterageCreditNoteItemModel.setValueAt(unitDuty, rowId, caseDutyColumn);
			   
  // Keys are set directly because setKeyValueAt does not mark the row modified; addRow has already
  // done that.
  porterageCreditNoteItemModel.setKeyValueAt(new Long(productID), rowId, 1);
  porterageCreditNoteItemModel.setKeyValueAt(new Long(porterageStockID), rowId, 2);
  porterageCreditNoteItemModel.setKeyValueAt(new Long(porterageSalesOrderID), rowId, 3);
  porterageCreditNoteItemModel.setKeyValueAt(new Integer(porterageSalesOrderItemID), rowId, 4);

  // Format the table on screen
  setColumnSizes();
  setColumnCells();

  // Select and scroll to the line
  porterageCreditNoteItemTable.addRowSelectionInterval(rowId, rowId);
  scrollRowToVisible(rowId);
}


/**
 * Table model for one page of credit note items. It runs the paging queries, keeps display strings
 * per cell and hidden database keys per row, re-totals lines as quantities change, and writes
 * changed rows back. It reads the outer panel's sort state, credit note ID, reason lists and
 * parent callbacks.
 */
class PorterageCreditNoteItemModel extends AbstractTableModel
{
  /**
   * Built by executeQuery and reused unchanged by nextRecordSet and previousRecordSet, so every
   * page comes from the same order and filter.
   */
  String query, countQuery;
  /**
   * Result set shared by getNumRecords, paging, updateStock, checkDBRow, getItemID and
   * calculateTotals; each closes it before returning.
   */
  ResultSet resultSet;

  /**
   * Two-line HTML titles, one per column constant in the same order; the header height in
   * setColumnSizes is sized for them.
   */
  String [] columnNames =
  {
    "<html><div align=center><small>Product<br>Code</small></div></html>",
    "<html><div align=center><small>Description</small></div></html>",
    "<html><div align=center><small>Case<br>Price</small></div></html>",
    "<html><div align=center><small>Case<br>Duty</small></div></html>",
    "<html><div align=center><small>Reason</small></div></html>",
    "<html><div align=center><small>Cases<br>Credited</small></div></html>",
    "<html><div align=center><small>Bottles<br>Credited</small></div></html>",
    "<html><div align=center><small>Credit<br>Per Case</small></div></html>",
    "<html><div align=center><small>Total<br>Price</small></div></html>",
    "<html><div align=center><small>Duty<br>Element</small></div></html>",
    "<html><div align=center><small>LCB Claim<br>Reference</small></div></html>"
  };

  /**
   * One vector of 11 display values per row, indexed by the column constants; numbers are kept as
   * formatted text.
   */
  Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
  /**
   * Parallel to rows. Each entry holds item ID as Integer, then product ID, porterage stock ID and
   * sales order ID as Long, then sales order item ID as Integer.
   */
  Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
  /**
   * Indexes of rows on this page that save must write, each listed once and in the order they were
   * first changed.
   */
  Vector<Integer> modifiedRows = new Vector<Integer>();

  /**
   * Set once the current page is known to be the last.
   */
  boolean endOfRecords = false;
  /**
   * firstRecordSetRow is the 1-based number of the first record on screen, and lastRecordSetRow
   * counts records read up to the end of this page.
   */
  int firstRecordSetRow = 1, lastRecordSetRow = 0;
  /**
   * numRecords is the total from the count query, numCurrentSetRows the size of this page, and
   * numRecordSetRows the fixed page size of 500.
   */
  int numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 500;


  public PorterageCreditNoteItemModel()
  {
  }


  /**
   * Builds the item query and its count query, resets paging and loads the first page. A count
   * failure is only shown, but a failure of the main query propagates to find.
   */
  public void executeQuery() throws Exception
  {
    //
    // Load the first batch of records
    //
    String whereClause = null;

    //
    // Set up the query and countQuery strings
    //
    query = 
      " select tblPorterageCreditNoteItem.ItemID," +
      "\t tblPorterageCreditNoteItem.ProductID," +
      "\t tblPorterageCreditNoteItem.PorterageStockID," +
      "\t tblPorterageCreditNoteItem.PorterageSalesOrderID," +
      "\t tblPorterageCreditNoteItem.PorterageSalesOrderItemID," +
      "\t tblProduct.ProductCode," +
      "\t tblProduct.Description," +
      "\t tblPorterageCreditNoteItem.UnitPrice," +
      "\t tblPorterageCreditNoteItem.UnitDuty," + 
      "        tblCreditReason.Name," +
      "\t tblPorterageCreditNoteItem.CasesCredited," +
      "\t tblPorterageCreditNoteItem.BottlesCredited," +
      "\t tblPorterageCreditNoteItem.CreditCaseAmount," +
      "\t tblPorterageCreditNoteItem.TotalPrice," +
      "\t tblPorterageCreditNoteItem.TotalDuty," +
      "\t tblPorterageCreditNoteItem.LCBClaimReference" +
      " from   (tblPorterageCreditNoteItem left join tblProduct on" +
      "\t tblProduct.ID = tblPorterageCreditNoteItem.ProductID)" +
      " left join tblCreditReason on" +
      "     tblCreditReason.ID = tblPorterageCreditNoteItem.CreditReasonID" +
      " where\t tblPorterageCreditNoteItem.PorterageCreditNoteID = " + porterageCreditNoteID;
	
    // The count uses the same joins and filter as the main query, so numRecords matches the number
    // of rows the pages can reach.
    countQuery = 
      " select count(*)" + 
      " from   (tblPorterageCreditNoteItem left join tblProduct on" + 
      "     tblProduct.ID = tblPorterageCreditNoteItem.ProductID)" +
      " left join tblCreditReason on" +
      "     tblCreditReason.ID = tblPorterageCreditNoteItem.CreditReasonID" +
      " where  tblPorterageCreditNoteItem.PorterageCreditNoteID = " + porterageCreditNoteID;

    // 
    // Query order by
    //
    if(PorterageCreditNoteItems.this.sortColumn == 0) 
      query += " order by tblProduct.ProductCode " + PorterageCreditNoteItems.this.sortDirection;
				
    // sortColumn holds one model index, so at most one of these clauses is appended; an index
    // outside 0 to 10 leaves the query in the database's default order.
    if(PorterageCreditNoteItems.this.sortColumn == 1) 
      query += " order by tblProduct.Description " + PorterageCreditNoteItems.this.sortDirection;

    if(PorterageCreditNoteItems.this.sortColumn == casePriceColumn) 
      query += " order by tblPorterageCreditNoteItem.UnitPrice " + PorterageCreditNoteItems.this.sortDirection;
				
    if(PorterageCreditNoteItems.this.sortColumn == caseDutyColumn) 
      query += " order by tblPorterageCreditNoteItem.UnitDuty " + PorterageCreditNoteItems.this.sortDirection;

    if(PorterageCreditNoteItems.this.sortColumn == creditReasonColumn) 
      query += " order by tblCreditReason.Name " + PorterageCreditNoteItems.this.sortDirection;
				
    if(PorterageCreditNoteItems.this.sortColumn == casesCreditedColumn) 
      query += " order by tblPorterageCreditNoteItem.CasesCredited " + PorterageCreditNoteItems.this.sortDirection;
				
    if(PorterageCreditNoteItems.this.sortColumn == bottlesCreditedColumn) 
      query += " order by tblPorterageCreditNoteItem.BottlesCredited " + PorterageCreditNoteItems.this.sortDirection;
				
    if(PorterageCreditNoteItems.this.sortColumn == creditCaseAmountColumn) 
      query += " order by tblPorterageCreditNoteItem.CreditCaseAmount " + PorterageCreditNoteItems.this.sortDirection;
				
    if(PorterageCreditNoteItems.this.sortColumn == totalPriceColumn) 
      query += " order by tblPorterageCreditNoteItem.TotalPrice " + PorterageCreditNoteItems.this.sortDirection;
				
    if(PorterageCreditNoteItems.this.sortColumn == totalDutyColumn) 
      query += " order by tblPorterageCreditNoteItem.TotalDuty " + PorterageCreditNoteItems.this.sortDirection;
				
    if(PorterageCreditNoteItems.this.sortColumn == lcbClaimReferenceColumn) 
      query += " order by tblPorterageCreditNoteItem.LCBClaimReference " + PorterageCreditNoteItems.this.sortDirection;
	
    //
    // Get num records & execute main query
    //
    try
    {
      // If the count fails, numRecords keeps its previous value and only the label is affected.
      getNumRecords();
    }

    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    // Resetting to record 1 with nothing read and endOfRecords cleared makes the next call load
    // the first page.
    firstRecordSetRow = 1; 
    lastRecordSetRow = 0;
    endOfRecords = false;

    try
    {
      // The page load depends on the reset above; the order of these steps must be kept.
      nextRecordSet();
    }
    catch(Exception e)
    {
      throw e;
    }
  }


  public void getNumRecords() throws Exception
  {
    try
    {	
      resultSet = Params.db_statement.executeQuery(countQuery);
      if(resultSet.next()) numRecords = resultSet.getInt(1);
      resultSet.close();
    }
    catch(SQLException ex) 
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }


  /**
   * Re-runs the query from the start and skips the records already shown. After a first page of
   * 500, lastRecordSetRow is 500, so 500 rows are skipped, firstRecordSetRow ends at 501 and
   * loading raises lastRecordSetRow to 1000.
   */
  public void nextRecordSet() throws Exception
  {
    // On the last page this does nothing, leaving the rows on screen as they are.
    if(endOfRecords) return;

    // Get a new vector of rows
    rows = new Vector<Vector<Object>>();
    keys = new Vector<Vector<Object>>();
    modifiedRows = new Vector<Integer>();

    // Execute the selected query
    try
    {
      resultSet = Params.db_statement.executeQuery(query);
    }
    catch(SQLException ex) 
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Move the cursor to the start of the next record set
    if(lastRecordSetRow > 0)
    {
      // The loop counter doubles as the new first row number, ending one past the rows skipped.
      for(firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++)
        resultSet.next();
    }

    try
    {
      // loadRecordSet also increments lastRecordSetRow, sets endOfRecords and refreshes the label.
      loadRecordSet();
    }
    catch(Exception e)
    {
      throw e;
    }

    resultSet.close();
  }


  /**
   * Re-runs the query and skips to the start of the page before the current one. With pages 501 to
   * 1000 shown, 1000 minus (500 + 500) is 0, so nothing is skipped and records 1 to 500 load
   * again.
   */
  public void previousRecordSet() throws Exception 
  { 
    // On the first page there is nothing earlier, so the current rows stay.
    if(firstRecordSetRow == 1) return;

    // Get a new vector of rows
    rows = new Vector<Vector<Object>>();
    keys = new Vector<Vector<Object>>();
    modifiedRows = new Vector<Integer>();

    // Execute the selected query	
    try
    {
      resultSet = Params.db_statement.executeQuery(query);
    }
    catch(SQLException ex) 
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Move the cursor to the start of the previous record set
    if(firstRecordSetRow > 1)
    {
      // Any earlier page has at least one page after it, so Forward becomes usable again.
      endOfRecords = false;

      // Subtracting the current page size handles a short last page. With 1001 to 1200 shown, 1200
      // minus (200 + 500) is 500, so records 501 to 1000 load next.
      for(firstRecordSetRow = 1; firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)); firstRecordSetRow++)
        resultSet.next();

      // lastRecordSetRow now points just before the page to load, and loadRecordSet adds that
      // page's rows back on.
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
   * Reads up to 500 rows from the open result set into new row and key vectors, formatting amounts
   * with Params.amountFormat. It then sets endOfRecords, notifies the table and updates the record
   * label.
   */
  private void loadRecordSet() throws Exception
  {
    //
    // Create fields to hold amount data
    //
    LightAmountField unitPrice = new LightAmountField();
    unitPrice.setAmountFormat(Params.amountFormat);
    LightAmountField unitDuty = new LightAmountField();
    unitDuty.setAmountFormat(Params.amountFormat);
    LightNumberField casesCredited = new LightNumberField();
    LightNumberField bottlesCredited = new LightNumberField();
    LightAmountField creditCaseAmount = new LightAmountField();
    creditCaseAmount.setAmountFormat(Params.amountFormat);
    LightAmountField totalPrice = new LightAmountField();
    totalPrice.setAmountFormat(Params.amountFormat);
    LightAmountField totalDuty = new LightAmountField();
    totalDuty.setAmountFormat(Params.amountFormat);

    
    // Counts only this page; previousRecordSet needs it to step back by the right amount.
    numCurrentSetRows = 0;

    for(int i = 0; i < numRecordSetRows; i++)
    {
      // Running out of rows before 500 marks the last page.
      if(resultSet.next())
      {
        //
        // Get a record from the result set
        //
        int itemID = resultSet.getInt(1);
        long productID = resultSet.getLong(2);
        long porterageStockID = resultSet.getLong(3);
        long porterageSalesOrderID = resultSet.getLong(4);
        int porterageSalesOrderItemID = resultSet.getInt(5);
        String productCode = resultSet.getString(6);
        String productDescription = resultSet.getString(7);
        unitPrice.setAmount(resultSet.getDouble(8));
        unitDuty.setAmount(resultSet.getDouble(9));
        String creditReason = resultSet.getString(10);
        casesCredited.setNumber(resultSet.getInt(11));
        bottlesCredited.setNumber(resultSet.getInt(12));
        creditCaseAmount.setAmount(resultSet.getDouble(13));
        totalPrice.setAmount(resultSet.getDouble(14));
        totalDuty.setAmount(resultSet.getDouble(15));
        String lcbClaimReference = resultSet.getString(16);

			
        //
        // Trim non-null data
        //
	if(productCode != null) productCode = productCode.trim();
	// Trimming removes fixed-width padding so that reason names match the trimmed names in
	// creditReasonNames.
	if(productDescription != null) productDescription = productDescription.trim();
	if(creditReason != null) creditReason = creditReason.trim();
	if(lcbClaimReference != null) lcbClaimReference = lcbClaimReference.trim();

        //
        // Add the record to the rows vector
        //
        Vector<Object> newRow = new Vector<Object>();
        // The order of these elements must follow the column constants, since cells are read by
        // those indexes.
        newRow.addElement(productCode);
        newRow.addElement(productDescription);
        newRow.addElement(unitPrice.getText());
        newRow.addElement(unitDuty.getText());
        newRow.addElement(creditReason);
        newRow.addElement(casesCredited.getText());
        newRow.addElement(bottlesCredited.getText());
        newRow.addElement(creditCaseAmount.getText());
        newRow.addElement(totalPrice.getText());
        newRow.addElement(totalDuty.getText());
        newRow.addElement(lcbClaimReference);
        rows.addElement(newRow);

        //
        // Add the hidden key values to the keys vector
        //
        Vector<Object> newKey = new Vector<Object>();
        // The item ID key is what checkDBRow and save use to tell existing rows from new ones.
        newKey.addElement(new Integer(itemID));
        newKey.addElement(new Long(productID));
        newKey.addElement(new Long(porterageStockID));
        newKey.addElement(new Long(porterageSalesOrderID));
        newKey.addElement(new Integer(porterageSalesOrderItemID));
        keys.addElement(newKey);

        numCurrentSetRows++;
        // lastRecordSetRow keeps counting across pages, so it is the number of the last record on
        // screen.
        lastRecordSetRow++;
      }
      else
      {
        // Reached the end of the record set
        endOfRecords = true;
        break;
      }
    }
    // After a full page, one extra row is read to see whether more exist. With exactly 500 records
    // the page fills, the extra read fails, and Forward stays disabled.
    if(!endOfRecords && !resultSet.next())
    {
      endOfRecords = true;
    }

    // Notify listeners that the data has changed
    try
    {
      // A null event makes JTable rebuild its columns and clear its selection, which is why
      // callers reformat the columns afterwards; listener exceptions are ignored here. The label
      // then reads, for example, Records 501 to 1000 [of 1203].
      fireTableChanged(null); 
    }
    catch(Exception e)
    {
    }

    // Update the navigation label, e.g. Records 1 to 4 [of 21]
    navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + 
      " [of " + getNumRecordSetRows() + "]");
  }


  /**
   * Drops all rows, keys and pending changes without touching the paging counters or the database.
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
    catch(Exception e)
    {
    }
  }

  // Add new blank row at rowID
  public void addRow(int rowId)
  {
    // Modified indexes at or after the insertion point move down one so they still name the same
    // rows. With modified rows 2 and 5 and an insert at 3, the list becomes 2, 6 and then 3 is
    // added.
    for(int i = 0; i < modifiedRows.size(); i++)
    {
      int row = modifiedRows.elementAt(i).intValue();

      if(row >= rowId) 
        modifiedRows.setElementAt(new Integer(row + 1), i);
    }

    // All 11 cells start as null, which save and isCellEditable treat like empty text.
    Vector<Object> newRow = new Vector<Object>();
    newRow.addElement(null);			//Product Code
    newRow.addElement(null);			//Product Description
    newRow.addElement(null);			//Unit Price
    newRow.addElement(null);			//Unit Duty
    newRow.addElement(null);			//Credit Reason
    newRow.addElement(null);			//Cases Credited
    newRow.addElement(null);			//Bottles Credited
    newRow.addElement(null);			//Credit Case Amount
    newRow.addElement(null);			//Total Price
    newRow.addElement(null);			//Total Duty
    newRow.addElement(null);			//LCB claim reference
    // rowId must lie between 0 and the current row count, or insertElementAt throws.
    rows.insertElementAt(newRow, rowId);

    // Add the hidden key values to the keys vector
    Vector<Object> newKey = new Vector<Object>();
    newKey.addElement(null);							//Porterage Credit Note Item ID
    newKey.addElement(null);							//Product ID
    newKey.addElement(null);							//Porterage Stock ID
    newKey.addElement(null);							//Porterage Sales Order ID
    newKey.addElement(null);							//Porterage Sales Order Item ID
    // The key vector is inserted at the same index so rows and keys stay aligned.
    keys.insertElementAt(newKey, rowId);

    // Mark the new row as modified
    if(modifiedRows.indexOf(new Integer(rowId)) < 0)
      modifiedRows.addElement(new Integer(rowId));

    // Notify listeners that the data has changed
    try
    {
      fireTableChanged(null); 
    }
    catch(Exception e)
    {
    }
  }


  public void deleteRow(int rowId) throws Exception
  {
  }
    

  /**
   * Writes every modified row of the current page. For each row it validates by reason category,
   * updates stock when category 2 changes quantities, works out fractional cases and cost figures,
   * then inserts or updates the item and refreshes its accruals. The first validation or database
   * error stops the loop and propagates.
   */
  public void save() throws Exception
  {
    String saveStatement = "";
		
    //
    // Create fields to hold amount data
    //
    LightAmountField unitPrice = new LightAmountField();
    unitPrice.setAmountFormat(Params.amountFormat);
    LightAmountField unitDuty = new LightAmountField();
    unitDuty.setAmountFormat(Params.amountFormat);
    LightNumberField casesCredited = new LightNumberField();
    LightNumberField bottlesCredited = new LightNumberField();
    LightAmountField creditCaseAmount = new LightAmountField();
    creditCaseAmount.setAmountFormat(Params.amountFormat);
    LightAmountField totalPrice = new LightAmountField();
    totalPrice.setAmountFormat(Params.amountFormat);
    LightAmountField totalDuty = new LightAmountField();
    totalDuty.setAmountFormat(Params.amountFormat);

    // Filled from the database for existing category 2 rows so that only the change in quantity is
    // applied to stock.
    LightNumberField origCasesCredited = new LightNumberField();
    LightNumberField origBottlesCredited = new LightNumberField();

    // The raised date comes from the parent by reflection and drives the standard and
    // margin-adjustment cost lookups below.
    LightDateField raisedDate = new LightDateField();
    raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    raisedDate.setDate(getRaisedDate());

		 
    //
    // Loop through all modified rows, adjust stock levels where needed
    // and save each row to the DB.
    //
    for(int row = 0; row < modifiedRows.size(); row++)
    {
      // Rows are visited in the order they were changed, not in screen order.
      int rowId = modifiedRows.elementAt(row).intValue();
			 
      //
      // Check user has selected a credit reason
      //
      if(((String) getValueAt(rowId, creditReasonColumn)) == null
        || ((String) getValueAt(rowId, creditReasonColumn)).equals(""))
      {
        throw new Exception("Please select a reason");
      }
	

      //
      // Get the data for the current line and put into appropriate field format
      //
      long productID = ((Long) getKeyValueAt(rowId, 1)).longValue();
      long porterageStockID = ((Long) getKeyValueAt(rowId, 2)).longValue();
      long porterageSalesOrderID = 0;
      int porterageSalesOrderItemID = 0;

      if(getKeyValueAt(rowId, 3) != null)
        porterageSalesOrderID = ((Long) getKeyValueAt(rowId, 3)).longValue();

      if(getKeyValueAt(rowId, 4) != null)
        porterageSalesOrderItemID = ((Integer) getKeyValueAt(rowId, 4)).intValue();

      // Unparsable cells are ignored. An empty quantity or credit amount counts as 0, not as an
      // earlier row's value in this loop.
      try
      {
        unitPrice.setAmount((String) getValueAt(rowId, casePriceColumn));
      }
      catch(Exception e)
      {
      }
			   
      try
      {
        unitDuty.setAmount((String) getValueAt(rowId, caseDutyColumn));
      }
      catch(Exception e)
      {
      }
			   
      try
      {
        casesCredited.setNumber((String) getValueAt(rowId, casesCreditedColumn));
      }
      catch(Exception e)
      {
        casesCredited.setNumber(0);
      }

      try
      {
        bottlesCredited.setNumber((String) getValueAt(rowId, bottlesCreditedColumn));
      }
      catch(Exception e)
      {
        bottlesCredited.setNumber(0);
      }
			  		 
      try
      {
        creditCaseAmount.setAmount((String) getValueAt(rowId, creditCaseAmountColumn));
      }
      catch(Exception e)
      {
        creditCaseAmount.setAmount(0);
      }

      try
      {
        totalPrice.setAmount((String) getValueAt(rowId, totalPriceColumn));
      }
      catch(Exception e)
      {
      }

      try
      {
        totalDuty.setAmount((String) getValueAt(rowId, totalDutyColumn));
      }
      catch(Exception e)
      {
      }
      
      int creditReasonID = 0;
      int creditReasonCategoryID = 0;
      // The reason's ID and category come from the outer lists; a name not in them gives 0 for
      // both, and then no category rule below applies.
      String creditReason = (String) getValueAt(rowId, creditReasonColumn);
      if(creditReason != null)
      {
        creditReasonID = PorterageCreditNoteItems.this.getCreditReasonID(creditReason);
        creditReasonCategoryID = PorterageCreditNoteItems.this.getCreditReasonCategoryID(creditReason);
      }

      // The reference is trimmed, passed through SQLStringFormat and wrapped in quotes. A null
      // reference stays null and is concatenated as the word null, which the SQL reads as NULL.
      String lcbClaimReference = (String) getValueAt(rowId, lcbClaimReferenceColumn);
      if(lcbClaimReference != null)
        lcbClaimReference = "'" + StringManager.SQLStringFormat(lcbClaimReference.trim()) + "'";
				    		 
      //
      // Validate the line according to the credit reason category
      //
      if(creditReasonCategoryID == 1) // Claim from LCB
      {
        // Category 1 needs a case or bottle count and a claim reference; one of the two counts may
        // be empty.
        if((((String) getValueAt(rowId, casesCreditedColumn)) == null
          || ((String) getValueAt(rowId, casesCreditedColumn)).equals(""))
          && (((String) getValueAt(rowId, bottlesCreditedColumn)) == null
          || ((String) getValueAt(rowId, bottlesCreditedColumn)).equals("")))
        {
          throw new Exception("Please enter a number of cases and/or bottles to be credited");
        }

        // Tested on the raw cell, so a reference made only of spaces passes this check.
        if(((String) getValueAt(rowId, lcbClaimReferenceColumn)) == null
          || ((String) getValueAt(rowId, lcbClaimReferenceColumn)).equals(""))
        {
          throw new Exception("Please enter a claim reference");
        }
      }
      else if(creditReasonCategoryID == 2) // Return porterage stock
      {
        // Category 2 needs the same quantity check and then returns the credited quantity to
        // porterage stock.
        if((((String) getValueAt(rowId, casesCreditedColumn)) == null
          || ((String) getValueAt(rowId, casesCreditedColumn)).equals(""))
          && (((String) getValueAt(rowId, bottlesCreditedColumn)) == null
          || ((String) getValueAt(rowId, bottlesCreditedColumn)).equals("")))
        {
          throw new Exception("Please enter a number of cases and/or bottles to be credited");
        }

        //
        // If an existing item then get the previous number of cases and bottles credited
        // and update stock levels
        //
        if(checkDBRow(rowId))
        {
          // For an existing item the stock change is the screen value minus the stored value. If
          // the database had 2 cases and 3 bottles and the screen shows 5 cases and 0 bottles,
          // stock gets +3 cases and -3 bottles.
          int itemID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

          //
          // Get the DB values to compare with
          //
          String query = 
	    " select CasesCredited," +
            "        BottlesCredited" +
	    " from   tblPorterageCreditNoteItem" +
	    " where  PorterageCreditNoteID = " + porterageCreditNoteID + " and" +
            "    ItemID = " + itemID;

          try
          {
            ResultSet resultSet = Params.db_statement.executeQuery(query);					
            if(resultSet.next())
            {
              origCasesCredited.setNumber(resultSet.getInt(1));
              origBottlesCredited.setNumber(resultSet.getInt(2));
            }
		  		    
            resultSet.close();
          }
          catch(SQLException ex) 
          { 
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }

          // Update stock levels by the differences between DB and screen values
          updateStock(porterageStockID, porterageSalesOrderID, porterageSalesOrderItemID, productID, 
            casesCredited.getNumber()-origCasesCredited.getNumber(), bottlesCredited.getNumber()-origBottlesCredited.getNumber());
        }
        else // new item
        {
          // Update stock levels
          updateStock(porterageStockID, porterageSalesOrderID, porterageSalesOrderItemID, productID, 
            casesCredited.getNumber(), bottlesCredited.getNumber());
        }
      }
      else if(creditReasonCategoryID == 3) // Make a credit adjustment
      {
        // Category 3 requires bottles and a credit per case; cases may be left empty.
        if(((String) getValueAt(rowId, bottlesCreditedColumn)) == null
          || ((String) getValueAt(rowId, bottlesCreditedColumn)).equals(""))
        {
          throw new Exception("Please enter a number of bottles to be credited");
        }

        if(((String) getValueAt(rowId, creditCaseAmountColumn)) == null
          || ((String) getValueAt(rowId, creditCaseAmountColumn)).equals(""))
        {
          throw new Exception("Please enter a credit amount per case");
        }
      }
      				    
      // Work out total no of cases credited based on no of whole cases and loose bottles
      float totalNumCases = (float) casesCredited.getNumber(); 
      // Loose bottles are turned into part cases. 2 cases and 6 bottles at 12 bottles per case
      // give 2.5 cases; a missing product row leaves just the whole cases.
      if(bottlesCredited.getNumber() > 0 && productID > 0)
      {
        // Get no of bottles per case
        String query = 
          " select BottlesPerCase" +
          " from   tblProduct" +
          " where  ID = " + productID;

        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
	  if(resultSet.next())
          {
            int bottlesPerCase = resultSet.getInt(1);
            totalNumCases += (float) bottlesCredited.getNumber()/(float) bottlesPerCase;
          }
	  resultSet.close();
        }
        catch(SQLException ex) 
        { 
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }

      //
      // Case costs
      //
      long warehouseID = 0;
      // The warehouse the sales order came from, or 0 when there is no sales order, feeds the
      // standard cost lookup.
      String query = 
        " select OriginatingWarehouseID" +
        " from   tblPorterageSalesOrder" +
        " where  ID = " + porterageSalesOrderID;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          warehouseID = resultSet.getLong(1);
        }
        resultSet.close();
      }
      catch(SQLException ex) 
      { 
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      int currencyID = 0;
      String currencyCode = "";
      String currencySymbol = "";

      // Currency ID and code come from the customer's sales order currency and feed the margin
      // adjustment lookup; missing values become 0 and empty text.
      query = 
        " select tblCustomer.SalesOrderCurrencyID," +
        "        tblCurrency.Code," +
        "        tblCurrency.Symbol" +
        " from   tblCustomer left join tblCurrency on" +
        "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID" +
        " where  tblCustomer.ID = " + getCustomerID();

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          currencyID = resultSet.getInt(1);
          currencyCode = resultSet.getString(2);
          currencySymbol = resultSet.getString(3);

          if(currencyCode != null) currencyCode = currencyCode.trim();
          else currencyCode = "";
          if(currencySymbol != null) currencySymbol = currencySymbol.trim();
          else currencySymbol = "";
        }
        resultSet.close();
      }
      catch(SQLException ex) 
      { 
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // Case costs are rounded to 2 places before scaling, and totals are rounded again. A case
      // cost of 10.00 over 2.5 cases gives 25.00.
      float standardCaseCost = (float) Params.round(Params.getStandardCaseCost(productID, raisedDate, warehouseID), 2);
      float standardTotalCost = (float) Params.round(standardCaseCost*totalNumCases, 2);
      float marginAdjustmentCaseCost = (float) Params.round(Params.getMarginAdjustmentCaseCost(productID, raisedDate, currencyID, currencyCode), 2);
      float marginAdjustmentTotalCost = (float) Params.round(marginAdjustmentCaseCost*totalNumCases, 2);
      float productCost = 0;
      float shippingCost = 0;
      float rhdCost = 0;
      float rentCost = 0;
      float additionalCost = 0;

      // The cost date defaults to today and is replaced by the sales order's placed date when one
      // is found.
      LightDateField effectiveDate = new LightDateField();
      effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      effectiveDate.setDate(Params.getCurrentDate());		

      query = 
        " select OrderPlacedDate" +
        " from   tblPorterageSalesOrder" +
        " where  ID = " + porterageSalesOrderID;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          effectiveDate.setDate(resultSet.getDate(1));
        }
        resultSet.close();
      }
      catch(SQLException ex) 
      { 
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // Ordering by EffectiveDate descending and reading only the first row picks the most recent
      // price on or before the cost date.
      query = 
        " select PurchasePricePerCase," +
        "        ShippingCost," +
        "        RHDCost," +
        "        RentCost" +
        " from   tblProductCostPrice" +
        " where  ProductID = " + productID + " and" +
        "    EffectiveDate <= " + effectiveDate.getDBQueryDate() +
        " order by EffectiveDate desc";

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          float productPricePerCase = resultSet.getFloat(1);
          float productShippingCost = resultSet.getFloat(2);
          float productRHDCost = resultSet.getFloat(3);
          float productRentCost = resultSet.getFloat(4);

          // Without a matching price row, product, shipping, RHD and rent costs stay 0.
          productCost = (float) Params.round(productPricePerCase*totalNumCases, 2);
          shippingCost = (float) Params.round(productShippingCost*totalNumCases, 2);
          rhdCost = (float) Params.round(productRHDCost*totalNumCases, 2);
          rentCost = (float) Params.round(productRentCost*totalNumCases, 2);
        }
        resultSet.close();
      }
      catch(SQLException ex) 
      { 
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      int itemID = 0;

      // An existing database row is updated in place; otherwise the row gets a new item ID and is
      // inserted. In both cases the item's accruals are then refreshed from what was written.
      try
      {
				    
        //
        // Save to the DB
        //
        if(checkDBRow(rowId)) // the line points to an entry in the database
        {
          //
          // Get the item ID of the line
          //
          itemID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				    	 					  						    	 
          //
          // Row already exists in the DB so issue an update statement
          //
          saveStatement =
            " update tblPorterageCreditNoteItem" +
            " set    ProductID = " + productID + "," +
            "\t PorterageStockID = " + porterageStockID + "," +
            "\t PorterageSalesOrderID = " + porterageSalesOrderID + "," +
            "\t PorterageSalesOrderItemID = " + porterageSalesOrderItemID + "," +
            "\t UnitPrice = " + unitPrice.getAmount() + "," +
            "\t UnitDuty = " + unitDuty.getAmount() + "," +
            "\t CasesCredited = " + casesCredited.getNumber() + "," +
            "\t BottlesCredited = " + bottlesCredited.getNumber() + "," +
            "\t CreditCaseAmount = " + creditCaseAmount.getAmount() + "," +
            "\t TotalPrice = " + totalPrice.getAmount() + "," +
            "\t TotalDuty = " + totalDuty.getAmount() + "," +
            "\t CreditReasonID = " + creditReasonID + "," +
            "\t LCBClaimReference = " + lcbClaimReference + "," +
            "        StandardCaseCost = " + standardCaseCost + "," +
            "        StandardTotalCost = " + standardTotalCost + "," +
            "        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost + "," +
            "        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost + "," +
            "        ProductCost = " + productCost + "," +
            "        ShippingCost = " + shippingCost + "," +
            "        RHDCost = " + rhdCost + "," +
            "        RentCost = " + rentCost + "," +
            "        AdditionalCost = " + additionalCost +
            " where\t PorterageCreditNoteID = " + porterageCreditNoteID + " and" +
            "    ItemID = " + itemID;

          // The update matches on both the credit note and the item ID, since item IDs are only
          // numbered within one credit note.
          try
          {
            Params.db_statement.executeUpdate(saveStatement);
          }
          catch(SQLException ex) 
          { 
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }
        } 
        else // insert a line into the table
        {
          //
          // Get a new item ID for the insert
          //
          try
          {
            // The ID is stored on the row before the insert, so if a later row fails and save runs
            // again, this row is updated instead of inserted twice.
            itemID = getItemID();
            setKeyValueAt(new Integer(itemID), rowId, 0);
          }
          catch(Exception e)
          {
            throw e;
          }

          //
          // Insert the row into the DB
          //
          saveStatement = 
            " insert into tblPorterageCreditNoteItem" +
            "   (PorterageCreditNoteID," +
            "    ItemID," + 
            "    ProductID," + 
            "    PorterageStockID," +
            "    PorterageSalesOrderID," +
            "    PorterageSalesOrderItemID," +
            "    UnitPrice," +
            "    UnitDuty," +
            "    CasesCredited," +
            "    BottlesCredited," +
            "    CreditCaseAmount," +
            "    TotalPrice," +
            "    TotalDuty," +
            "    CreditReasonID," +
            "    LCBClaimReference," +
            "    StandardCaseCost," +
            "    StandardTotalCost," +
            "    MarginAdjustmentCaseCost," +
            "    MarginAdjustmentTotalCost," +
            "    ProductCost," +
            "    ShippingCost," +
            "    RHDCost," +
            "    RentCost," +
            "    AdditionalCost)" +
            " values" +
            " (" + porterageCreditNoteID + "," + 
            itemID + "," + 
            productID + "," + 
            porterageStockID + "," +
            porterageSalesOrderID + "," +
            porterageSalesOrderItemID + "," +
            unitPrice.getAmount() + "," + 
            unitDuty.getAmount() + "," + 
            casesCredited.getNumber() + "," + 
            bottlesCredited.getNumber() + "," + 
            creditCaseAmount.getAmount() + "," +
            totalPrice.getAmount() + "," +
            totalDuty.getAmount() + "," +
            creditReasonID + "," +
            lcbClaimReference + "," +
            standardCaseCost + "," +
            standardTotalCost + "," +
            marginAdjustmentCaseCost + "," +
            marginAdjustmentTotalCost + "," +
            productCost + "," +
            shippingCost + "," +
            rhdCost + "," +
            rentCost + "," +
            additionalCost + ")";

          // If the insert fails, the row keeps its new item ID; a retry then finds no database row
          // and inserts again with the next free number.
          try
          {
            Params.db_statement.executeUpdate(saveStatement);
          }
          catch(SQLException ex) 
          { 
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }
        }


        //
        // Accrual entries
        //
        Accrual.updatePorterageCreditNoteItemAccruals(porterageCreditNoteID, itemID);
			  
      }
      catch(Exception e)
      {
        throw e;
      }
    }

    // Cleared only after every row succeeded, so a failure leaves all changed rows pending.
    modifiedRows = new Vector<Integer>();
  }


  /**
   * Adds the given cases and bottles to the stock record and then passes them to
   * updatePorterageSalesOrder. Negative values reduce stock. With 12 bottles per case, 3 cases and
   * -3 bottles add 33 to TotalBottles.
   */
  private void updateStock(long porterageStockID, long porterageSalesOrderID, int porterageSalesOrderItemID,
    long productID, int wholeCases, int looseBottles) throws Exception
  {
    int bottlesPerCase = 0, totalBottles = 0;

    try
    {
      //
      // Get bottles per case
      //
      String query = 
        " select BottlesPerCase" +
        " from   tblProduct" +
        " where  ID = " + productID;

      // A product without a row leaves bottlesPerCase at 0, so only the loose bottles count
      // towards TotalBottles.
      resultSet = Params.db_statement.executeQuery(query);
			  
      if(resultSet.next())
      {
        bottlesPerCase = resultSet.getInt(1);
      }
			  
      resultSet.close();

      //
      // Add to stock
      //
      totalBottles = (wholeCases * bottlesPerCase) + looseBottles;

      // The quantities are added on the database side, so concurrent changes to the same stock row
      // are not overwritten by a value read earlier.
      String saveStatement = 
        " update tblPorterageStock" +
        " set    WholeCases = WholeCases + " + wholeCases + "," +
        "        LooseBottles = LooseBottles + " + looseBottles + "," +
        "\t TotalBottles = TotalBottles + " + totalBottles +
        " where  ID = " + porterageStockID;

      Params.db_statement.executeUpdate(saveStatement);

      //
      // Deduct from the sales order too
      //
      updatePorterageSalesOrder(porterageSalesOrderID, porterageSalesOrderItemID, productID, bottlesPerCase, wholeCases, looseBottles);
    }

    catch(SQLException ex) 
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    catch(Exception ex)
    {
      throw ex;
    }
  }


  /**
   * Takes the credited quantity off the linked sales order line and, when
   * Params.removeReLandedStockFromSalesOrder is set, recomputes that line's totals and the order
   * header totals.
   */
  private void updatePorterageSalesOrder(long porterageSalesOrderID, int porterageSalesOrderItemID,
    long productID, int bottlesPerCase, int wholeCases, int looseBottles) throws Exception
  {
    try
    {
      //
      // Get the customer duty status to decide whether duty is added to the order
      //
      boolean addDutyToOrder = false;
      boolean freeOfCharge = false;
      int casesOrdered = 0, bottlesOrdered = 0;
      float casePrice = 0, caseDuty = 0, caseProductDuty = 0, caseCost = 0;

      // The customer's duty status decides whether per-case duty goes into the line's TotalDuty.
      String query = 
        " select DutyStatusID" +
        " from\t tblCustomer" +
        " where\t ID = " + getCustomerID();

      // This query runs on db_statement2, while the following queries use db_statement.
      ResultSet resultSet = Params.db_statement2.executeQuery(query);

      if(resultSet.next())
      {
        int dutyStatusID = resultSet.getInt(1);

        // Location 0 reads the addDutyToOrders_UK array and 1 the addDutyToOrders_IRE array, both
        // indexed by DutyStatusID; any other location leaves duty off.
        if(Params.location == 0)
          addDutyToOrder = Params.addDutyToOrders_UK[dutyStatusID];
        else if(Params.location == 1)
          addDutyToOrder = Params.addDutyToOrders_IRE[dutyStatusID];
      }
		  
      resultSet.close();

      //
      // Get the data for the relevant line
      //
      query = 
        " select tblPorterageSalesOrder.FreeOfCharge," +
        "        tblPorterageSalesOrderItem.CasesOrdered," +
        "        tblPorterageSalesOrderItem.BottlesOrdered," +
        "        tblPorterageSalesOrderItem.UnitPrice," +
        "        tblPorterageSalesOrderItem.UnitDuty," +
        "        tblPorterageSalesOrderItem.UnitProductDuty," +
        "        tblPorterageSalesOrderItem.UnitCost" +
        " from   tblPorterageSalesOrderItem," +
        "        tblPorterageSalesOrder" +
        " where  tblPorterageSalesOrderItem.PorterageSalesOrderID = tblPorterageSalesOrder.ID and" +
        "    tblPorterageSalesOrderItem.PorterageSalesOrderID = " + porterageSalesOrderID + " and" +
        "    tblPorterageSalesOrderItem.ItemID = " + porterageSalesOrderItemID;

      resultSet = Params.db_statement.executeQuery(query);

      // With no matching line, for example when the sales order ID is 0, quantities and prices
      // stay 0.
      if(resultSet.next())
      {
        String freeOfChargeStr = resultSet.getString(1);
        casesOrdered = resultSet.getInt(2);
        bottlesOrdered = resultSet.getInt(3);
        casePrice = resultSet.getFloat(4);
	caseDuty = resultSet.getFloat(5);
	caseProductDuty = resultSet.getFloat(6);
	caseCost = resultSet.getFloat(7);
        // Only the exact text "T" marks a free-of-charge order.
        if(freeOfChargeStr != null && freeOfChargeStr.equals("T")) freeOfCharge = true;
      }

      resultSet.close();

      // How many were ordered in total in bottles?
      int totalBottlesOrdered = (casesOrdered * bottlesPerCase) + bottlesOrdered;

      // Remove the credited quantities from the sales order
      casesOrdered = casesOrdered - wholeCases;
      // Negative loose bottles borrow whole cases. With 4 cases and 2 bottles ordered, 1 case and
      // 5 bottles credited and 12 per case, the line goes to 3 cases and -3 bottles, then to 2
      // cases and 9 bottles.
      bottlesOrdered = bottlesOrdered - looseBottles;

      // If loose bottles are negative then knock casesOrdered down till positive
      if(bottlesOrdered < 0)
      {
        // This loop ends only if bottlesPerCase is positive, so it relies on the product's bottles
        // per case.
        while(bottlesOrdered < 0)
        {
          bottlesOrdered += bottlesPerCase;
          casesOrdered--;
        }
      }

      // Total bottles to be returned to stock
      int totalBottles = (wholeCases * bottlesPerCase) + looseBottles;

      // When the flag is off, stock still changes but the sales order stays as it was.
      if(Params.removeReLandedStockFromSalesOrder)
      {
        float totalPrice = 0, totalDuty = 0, totalProductDuty = 0, totalCost = 0, totalNetOfDuty = 0;
        // Per-bottle figures let loose bottles be priced as fractions of the case values.
        float bottleCost = caseCost/bottlesPerCase;
        float bottlePrice = casePrice/bottlesPerCase;
        float bottleProductDuty = caseProductDuty/bottlesPerCase;
        float bottleDuty = 0;
        if(addDutyToOrder) bottleDuty  = caseDuty/bottlesPerCase;

        // A free-of-charge order is valued at cost with a total price of 0; otherwise the line is
        // valued at price with a total cost of 0.
        if(freeOfCharge)
          totalCost = (casesOrdered * caseCost) + (bottlesOrdered * bottleCost);
        else
          totalPrice = (casesOrdered * casePrice) + (bottlesOrdered * bottlePrice);

        totalProductDuty = (casesOrdered * caseProductDuty) + (bottlesOrdered * bottleProductDuty); // Always update duty element
        totalDuty = (casesOrdered * caseDuty) + (bottlesOrdered * bottleDuty); // Only update total duty if applicable

        // Net of duty
        if(freeOfCharge)
          totalNetOfDuty = totalCost - totalProductDuty;
        else
          totalNetOfDuty = totalPrice - totalProductDuty;

        // Update this line of the sales order
        String saveStatement = 
          " update tblPorterageSalesOrderItem" +
	  " set    CasesOrdered = " + casesOrdered + "," +
          "        BottlesOrdered = " + bottlesOrdered + "," +
          "        TotalPrice = " + totalPrice + "," +
          "        TotalDuty = " + totalDuty + "," +
          "        TotalProductDuty = " + totalProductDuty + "," +
          "        TotalCost = " + totalCost + "," +
          "        TotalNetOfDuty = " + totalNetOfDuty +
	  " where  PorterageSalesOrderID = " + porterageSalesOrderID + " and" +
          "    ItemID = " + porterageSalesOrderItemID;

        // The line is rewritten with absolute values computed above, so its stored totals always
        // match the new quantities.
        Params.db_statement.executeUpdate(saveStatement);

        //
        // Now update the master table
        //
        float salesOrderTotalOrderPrice = 0, salesOrderTotalOrderDuty = 0, salesOrderTotalProductDuty = 0, 
          salesOrderTotalCost = 0, salesOrderTotalNetOfDuty = 0;

        // The order header is rebuilt by summing all of its lines, so other lines' totals are
        // included unchanged.
        query = 
	  " select SUM(TotalPrice)," +
          "        SUM(TotalDuty)," +
          "        SUM(TotalProductDuty)," +
          "        SUM(TotalCost)," +
          "        SUM(TotalNetOfDuty)" +
          " from   tblPorterageSalesOrderItem" +
	  " where  PorterageSalesOrderID = " + porterageSalesOrderID;

        resultSet = Params.db_statement.executeQuery(query);

        if(resultSet.next())
        {
          salesOrderTotalOrderPrice = resultSet.getFloat(1);
          salesOrderTotalOrderDuty = resultSet.getFloat(2);
          salesOrderTotalProductDuty = resultSet.getFloat(3);
          salesOrderTotalCost = resultSet.getFloat(4);
          salesOrderTotalNetOfDuty = resultSet.getFloat(5);
        }

        resultSet.close();

        saveStatement = 
	  " update tblPorterageSalesOrder" +
          " set    TotalOrderPrice = " + salesOrderTotalOrderPrice + "," +
          "        TotalOrderDuty = " + salesOrderTotalOrderDuty + "," +
          "        TotalProductDuty = " + salesOrderTotalProductDuty + "," +
          "        TotalNetOfDuty = " + salesOrderTotalNetOfDuty +
          " where  ID = " + porterageSalesOrderID;

        // Price, duty, product duty and net of duty are copied to the header.
        Params.db_statement.executeUpdate(saveStatement);
      }
    }
    catch(SQLException ex) 
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch(Exception ex)
    {
      throw ex;
    }
  }


  /**
   * True only when the row has an item ID and an item with that ID exists under this credit note;
   * new rows with a null ID skip the query.
   */
  private boolean checkDBRow(int rowId) throws Exception
  {
    boolean DBrecord = false;

    // See if the current row exists in the DB

    if(getKeyValueAt(rowId, 0) != null)
    {
      int itemID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

      try
      {
        String query = 
          " select 0" + 
	  " from   tblPorterageCreditNoteItem" +
	  " where  PorterageCreditNoteID = " + porterageCreditNoteID + " and" +
          "    ItemID = " + itemID;
	    	  
        resultSet = Params.db_statement.executeQuery(query);
				  
        if(resultSet.next())
        {
          DBrecord = true;
        }
				  
        resultSet.close();
      }
      catch(SQLException ex) 
      { 
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }
		  
    return(DBrecord);
  }


  /**
   * Next item number for this credit note: the current maximum plus one. Items 1, 2 and 5 give 6.
   * With no items, max returns SQL NULL, getInt reads it as 0, and the result is 1.
   */
  private int getItemID() throws Exception
  {
    int itemID = 0;

    // Get a unique item id to insert
    String query = 
      " select max(ItemID)" + 
      " from   tblPorterageCreditNoteItem" +
      " where  PorterageCreditNoteID = " + porterageCreditNoteID;

    try
    {
      resultSet = Params.db_statement.executeQuery(query);
		  
      if(resultSet.next())
      {
        itemID = resultSet.getInt(1);
      }
		  
      resultSet.close();
    }
    catch(SQLException ex) 
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Two saves running at the same time could read the same maximum, since nothing reserves the
    // number.
    itemID++;

    return(itemID);
  }


  /**
   * Paging getters read by the navigation handlers and the record label.
   */
  public int getFirstRecordSetRow()
  {
    return(firstRecordSetRow);
  }

  public int getLastRecordSetRow()
  {
    return(lastRecordSetRow);
  }

  public int getNumCurrentSetRows()
  {
    return(numCurrentSetRows);
  }

  /**
   * Returns numRecords, the total from the count query, not the page size.
   */
  public int getNumRecordSetRows()
  {
    return(numRecords);
  }

  public boolean getEndOfRecords()
  {
    return(endOfRecords);
  }


  //
  // Table management
  //
  public int getColumnCount()
  {
    return columnNames.length;
  }

  /**
   * Only the current page's rows count, not the whole credit note.
   */
  public int getRowCount()
  {
    return rows.size();
  }

  public String getColumnName(int column)
  {
    if(columnNames[column] != null)
      return columnNames[column];
    else
      return "";
  }

  /**
   * Every column is reported as String because cells hold formatted text.
   */
  public Class getColumnClass(int column)
  {
    if(column == 0)
	return String.class;

    if(column == 1) 
	return String.class;

    if(column == 2)
	return String.class;

    if(column == 3) 
	return String.class;

    if(column == 4)
	return String.class;

    if(column == 5) 
	return String.class;

    if(column == 6)
	return String.class;

    if(column == 7) 
	return String.class;

    if(column == 8) 
	return String.class;

    if(column == 9) 
	return String.class;

    if(column == 10)
	return String.class;	

    return Object.class;
  }

  /**
   * Reason, Cases, Bottles and Credit per case are always editable. The LCB reference is editable
   * only when the row's reason has category 1, and all other columns are read-only.
   */
  public boolean isCellEditable(int row, int column)
  {
    if(column == creditReasonColumn
      || column == bottlesCreditedColumn || column == casesCreditedColumn
      || column == creditCaseAmountColumn) 
    { 
      return(true); 
    }

    // A null reason becomes "" so the lookup finds the blank entry, whose category is 0.
    if(column == lcbClaimReferenceColumn) 
    { 
      String creditReason = (String) getValueAt(row, creditReasonColumn); 
      if(creditReason == null) creditReason = "";
      int creditReasonCategoryID = PorterageCreditNoteItems.this.getCreditReasonCategoryID(creditReason);

      if(creditReasonCategoryID == 1) // claim from LCB - claim number must be entered
      {
        return(true); 
      }
    }

    return(false);
  }


  /**
   * Throws ArrayIndexOutOfBoundsException for a row or column outside the current page.
   */
  public Object getValueAt(int aRow, int aColumn)
  {
    Vector<Object> row = rows.elementAt(aRow);
    return row.elementAt(aColumn);
  }

  /**
   * Reads the hidden key at the given index, from 0 for the item ID to 4 for the sales order item
   * ID.
   */
  public Object getKeyValueAt(int aRow, int aColumn)
  {
    Vector<Object> key = keys.elementAt(aRow);
    return key.elementAt(aColumn);
  }


  /**
   * Stores one cell. The row is marked modified before any check, so even rejected input leaves it
   * pending. Quantity and credit-per-case text is parsed and stored in its formatted form; text
   * that cannot be parsed shows a dialog and keeps the old value. A valid change to those three
   * columns re-totals the line and the page.
   */
  public void setValueAt(Object value, int row, int column)
  {
    //
    // Add a modified row to the vector
    //
    if(modifiedRows.indexOf(new Integer(row)) < 0) 
      modifiedRows.addElement(new Integer(row));
				    
    //
    // Some value checking for numbers
    //
    if(column == casesCreditedColumn
      || column == bottlesCreditedColumn) 
    {
	// Parsing with LightNumberField both checks the text and normalises it.
	LightNumberField num = new LightNumberField();
	  
      try
      {
        num.setNumber((String) value);
        value = num.getText();
      }
      catch(Exception ex)
      {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }

    // The credit per case amount is normalised with the shared amount format, the same one the
    // totals are parsed with.
    if(column == creditCaseAmountColumn) 
    {
	LightAmountField amount = new LightAmountField();
	amount.setAmountFormat(Params.amountFormat);
	  
      try
      {
        amount.setAmount((String) value);
        value = amount.getText();
      }
      catch(Exception ex)
      {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }


    // The change is made first and then announced for that single cell, which does not rebuild the
    // columns.
    Vector<Object> dataRow = rows.elementAt(row);
    dataRow.setElementAt(value, column);
    fireTableCellUpdated(row, column);

    //
    //  Automatically re-total the credit note
    //
    if(column == casesCreditedColumn || column == bottlesCreditedColumn || column == creditCaseAmountColumn)
    {
      // calculateTotals writes the total columns through this method, and those columns are not in
      // this list, so the re-total does not run again for them.
      try
      {
        calculateTotals(row);
        calculateTotalAmounts();
      }
      catch(Exception ex)
      {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
  }

  /**
   * Does not mark the row modified or notify the table; callers that need the row saved must mark
   * it some other way.
   */
  public void setKeyValueAt(Object value, int row, int column)
  {
    Vector<Object> keyRow = keys.elementAt(row);
    keyRow.setElementAt(value, column);
  }


  /**
   * True while any row on this page is waiting for save.
   */
  public boolean modified()
  {
    if(modifiedRows.isEmpty()) 
      return(false);
    else
      return(true);
  }


  /**
   * Recomputes one line's total price and duty from its quantities. Loose bottles count as part
   * cases: 2 cases and 6 bottles at 12 per case give 2.5 cases. Category 3 uses the credit per
   * case with no duty; any other category uses the case price and case duty.
   */
  private void calculateTotals(int row) throws Exception
  {
    //
    // Create fields to hold amount data
    //
    LightAmountField unitPrice = new LightAmountField();
    unitPrice.setAmountFormat(Params.amountFormat);
    LightAmountField unitDuty = new LightAmountField();
    unitDuty.setAmountFormat(Params.amountFormat);
    LightNumberField casesCredited = new LightNumberField();
    LightNumberField bottlesCredited = new LightNumberField();
    LightAmountField creditCaseAmount = new LightAmountField();
    creditCaseAmount.setAmountFormat(Params.amountFormat);
    LightAmountField totalPrice = new LightAmountField();
    totalPrice.setAmountFormat(Params.amountFormat);
    LightAmountField totalDuty = new LightAmountField();
    totalDuty.setAmountFormat(Params.amountFormat);

    //
    // Calculate totals
    //
    try
    {
      // Cells that cannot be parsed are skipped, and their field stays as newly created.
      unitPrice.setAmount((String) getValueAt(row, casePriceColumn));
    }
    catch(Exception e)
    {
    }
				  				  
    try
    {
      unitDuty.setAmount((String) getValueAt(row, caseDutyColumn));
    }
    catch(Exception e)
    {
    }

    try
    {
      casesCredited.setNumber((String) getValueAt(row, casesCreditedColumn));
    }
    catch(Exception e)
    {
    }
			  		 
    try
    {
      bottlesCredited.setNumber((String) getValueAt(row, bottlesCreditedColumn));
    }
    catch(Exception e)
    {
    }
			  		 
    try
    {
      creditCaseAmount.setAmount((String) getValueAt(row, creditCaseAmountColumn));
    }
    catch(Exception e)
    {
    }
			  		 
    // Get the data for the current line
    long productID = ((Long) getKeyValueAt(row, 1)).longValue();

    // Get no of bottles per case
    int bottlesPerCase = 0;
    // Bottles per case is read on every recalculation; it stays 0 if the product row is missing.
    String query = 
      " select BottlesPerCase" +
      " from   tblProduct" +
      " where  ID = " + productID;

    try
    {
      resultSet = Params.db_statement.executeQuery(query);
      if(resultSet.next())
      {
        bottlesPerCase = resultSet.getInt(1);
      }
      resultSet.close();
    }
    catch(SQLException ex) 
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Work out the price adjustment for each product 
    // - get the credit reason category
    String creditReason = (String) getValueAt(row, creditReasonColumn);
    if(creditReason == null) creditReason = "";
    // The category decides which rate applies below; 0, the blank reason, takes the regular price
    // branch.
    int creditReasonCategoryID = PorterageCreditNoteItems.this.getCreditReasonCategoryID(creditReason);

    // - get full cases
    float totalCasesCredited = (float) casesCredited.getNumber();

    // - get part cases
    totalCasesCredited += ((float) bottlesCredited.getNumber()/(float) bottlesPerCase);

    // With a credit of 8.00 per case over 2.5 cases, the total price is 20.00 and the duty is 0.
    if(creditReasonCategoryID == 3) // make credit adjustment
    {
      // Override price
      totalPrice.setAmount(creditCaseAmount.getAmount()*totalCasesCredited);
      totalDuty.setAmount(0.0);
      setValueAt(totalPrice.getText(), row, totalPriceColumn);		
      setValueAt(totalDuty.getText(), row, totalDutyColumn);		
    }
    else
    {
      // Adjust regular price for cases credited
      totalPrice.setAmount(unitPrice.getAmount()*totalCasesCredited);
      // At a case price of 24.00 and case duty of 1.20 over 2.5 cases, the totals are 60.00 and
      // 3.00.
      totalDuty.setAmount(unitDuty.getAmount()*totalCasesCredited);

      setValueAt(totalPrice.getText(), row, totalPriceColumn);		
      setValueAt(totalDuty.getText(), row, totalDutyColumn);		
    }
  }
	
	
  /**
   * Adds up the total price and duty cells of the rows on screen and sends both sums to the parent
   * through reflection.
   */
  public void calculateTotalAmounts() throws Exception
  {
    // do a sum to get totals for each column
    float porterageCreditNoteTotalPrice = 0;
    float porterageCreditNoteTotalDuty = 0;
    // The two fields are reused for each row, and the catch blocks reset them to 0 so that a row's
    // empty cell does not reuse the previous row's value.
    LightAmountField totalPrice = new LightAmountField();
    totalPrice.setAmountFormat(Params.amountFormat);
    LightAmountField totalDuty = new LightAmountField();
    totalDuty.setAmountFormat(Params.amountFormat);

    // Sums all rows on the current page. An empty cell counts as 0.
    for(int row = 0; row < getRowCount(); row++)
    {
      try
      {
        totalPrice.setAmount((String) getValueAt(row, totalPriceColumn));
      }
      catch(Exception e)
      {
        totalPrice.setAmount(0);
      }
				  				  
      try
      {
        totalDuty.setAmount((String) getValueAt(row, totalDutyColumn));
      }
      catch(Exception e)
      {
        totalDuty.setAmount(0);
      }

			  // while counting then add to global totals
      porterageCreditNoteTotalPrice += totalPrice.getAmount();
      porterageCreditNoteTotalDuty += totalDuty.getAmount();
		}		
		
    // set the global totals in the panel for display on screen
    PorterageCreditNoteItems.this.setTotalPrice(porterageCreditNoteTotalPrice);
    // Both totals are passed as Double, matching the parameter types setTotalPrice and
    // setTotalDuty look up.
    PorterageCreditNoteItems.this.setTotalDuty(porterageCreditNoteTotalDuty);
  }
}


// auto complete combo box editor for table column
class AutoCompleteComboBoxEditor implements ComboBoxEditor
{
  /**
   * Supplies the auto-complete text field that the combo box edits through.
   */
  private TextFieldList list;
  private JComboBox cb;
	
  /**
   * Wraps the auto-complete list so the combo box shows, reads and listens to its text field.
   */
  AutoCompleteComboBoxEditor(TextFieldList textFieldList, JComboBox comboBox)
  {         
    list = textFieldList;
    cb = comboBox;
		
    // The listener does nothing when the selection changes; item text is read only through
    // getItem.
    list.addItemListener
    (
      new ItemListener()
      {
        public void itemStateChanged(ItemEvent e) 
        {        
        }       
      }
    );
  }
    
  /**
   * The combo box places this field in itself as its editor.
   */
  public Component getEditorComponent() 
  {         
    return(list.getAutoCompleteField());
  }
    
  /**
   * Action listeners go straight to the text field, so pressing Enter in it reaches the combo box.
   */
  public void addActionListener(ActionListener l)
  {         
    list.getAutoCompleteField().addActionListener(l);
  }
  
  /**
   * This is how the Reason column's Tab handler is attached to the typing field.
   */
  public void addKeyListener(KeyListener l)
  {         
    list.getAutoCompleteField().addKeyListener(l);
  }
    
  public void removeActionListener(ActionListener l)
  {
  }

  public void selectAll()
  {     
  }
    
  /**
   * The item must be a String or null; a null item clears the field.
   */
  public void setItem(Object item)
  {     
    list.getAutoCompleteField().setText((String) item);
  }

  /**
   * Returns the typed text even when it names no reason; save then finds reason ID 0 and asks for
   * a reason only if the text is empty.
   */
  public Object getItem()
  {     
    return(list.getAutoCompleteField().getText());
  }
  
  public Font getFont()
  {
    return(list.getAutoCompleteField().getFont());
  }
  
  public void setFont(Font f)
  {
    list.getAutoCompleteField().setFont(f);
  }
}


/**
 * Renderer that formats Date values with the default locale's date format and aligns the text to
 * the top of the cell.
 */
class DateRenderer extends DefaultTableCellRenderer 
{
  DateFormat formatter;

  public DateRenderer() 
  { 
    super(); 
    setVerticalAlignment(TOP);
  }

  /**
   * The formatter is created on first use and then kept. A null value shows as empty text.
   */
  public void setValue(Object value) 
  {
    if (formatter == null) 
      formatter = DateFormat.getDateInstance();

    setText((value == null) ? "" : formatter.format(value));
  }
}
}
