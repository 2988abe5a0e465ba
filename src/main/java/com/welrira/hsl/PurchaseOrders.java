/*
 * Shows purchase orders in a sortable, paged JTable and sends them on: one order to a details
 * dialog, or the selected orders to print and email, while Excel export gets the current filter
 * and sort order. The inner table model builds a joined SQL query from the stored where clause,
 * sort column and direction. It then loads up to 200 rows at a time into two parallel vectors,
 * rows for display and keys for each order's database ID. Searches, header clicks and the back and
 * forward buttons all reload the model, after which column widths and renderers are reapplied and
 * a row is selected. The details dialog calls back into purchaseOrderAdded, purchaseOrderSaved,
 * previousRecord and nextRecord to keep the table in step with what it shows.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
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
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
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
 * Panel owning the table, the button bar and the paging controls. Its fields are shared by the
 * anonymous listeners and the inner model, which reads whereClause, sortColumn and sortDirection
 * each time it builds its query.
 */
class PurchaseOrders extends JPanel implements KeyListener
{
	private PurchaseOrdersModel purchaseOrdersModel = new PurchaseOrdersModel();
	private JTable purchaseOrdersTable = new JTable(purchaseOrdersModel);
	private JScrollPane purchaseOrdersTableScrollPane = new JScrollPane(purchaseOrdersTable);
	/**
	 * Created in setupNavigationPanel, so clear and purchaseOrderSearch can only run once the
	 * constructor has finished.
	 */
	private JButton navigateBack, navigateForward;
   private JLabel navigateLabel = new JLabel();

   /**
    * Search dialog, created on the first call to find and reused on later calls.
    */
   private PurchaseOrderSearchDetails purchaseOrderSearchDetails;
   /**
    * SQL text appended as it stands after the joins, to both the data and count queries; null
    * means no filter.
    */
   private String whereClause = null;
	/**
	 * Model column index used for the order by; with the default direction below, the first search
	 * lists the latest placed date first.
	 */
	private int sortColumn = 1;
   private String sortDirection = "desc";
	private KeyEvent lastKeyEvent;
	/**
	 * Maintained by the selection listener: selectedRow is the lowest selected index (-1 when
	 * nothing is selected) and previousSelectedRow is the value selectedRow held before the last
	 * selection change.
	 */
	private int selectedRow = 0,  previousSelectedRow = 0;
	private JButton exportToExcel = new JButton("Export", Images.excelIcon);
	private JButton printPurchaseOrders = new JButton(Images.printIcon);
	private JButton emailPurchaseOrders = new JButton(Images.emailIcon);


	/**
	 * Builds the three areas and lays them out top to bottom; no query runs here, the table stays
	 * empty until init or a search loads it.
	 */
	PurchaseOrders()
	{
		      // Create the filter panel
      JPanel filterPanel = setupFilterPanel();

      // Setup the results table
      resultsTable();

      // Create the navigation panel
      JPanel navigationPanel = setupNavigationPanel();

      // Setup class
      setLayout(new BorderLayout(0,10));
      add(filterPanel, BorderLayout.NORTH);
      add(purchaseOrdersTableScrollPane, BorderLayout.CENTER);
      add(navigationPanel, BorderLayout.SOUTH);
      setBorder(new EmptyBorder(10,5,5,5));
	}


   /**
    * Each button's listener catches any exception and shows its message in an error dialog on
    * Params.frame instead of propagating it.
    */
   private JPanel setupFilterPanel()
   {

		exportToExcel.setFont(exportToExcel.getFont().deriveFont(11.0f));
		exportToExcel.setToolTipText("Export the selected purchase orders to Excel");
		exportToExcel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
			{
         	// Export receives the current filter and sort order, not the selected rows.
         	try {new ExportPurchaseOrdersToExcel(whereClause, sortColumn, sortDirection);}
            catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
         }});

		printPurchaseOrders.setPreferredSize(new Dimension(21,21));
      printPurchaseOrders.setToolTipText("Print the selected purchase order(s)");
		printPurchaseOrders.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
	      {
		   	// Printing collects the database IDs of every selected row; see print below.
		   	try	{print(1);}
		      catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
         }});

         emailPurchaseOrders.setPreferredSize(new Dimension(21,21));
         emailPurchaseOrders.setToolTipText("Email the selected purchase order(s) to the supplier");
         emailPurchaseOrders.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
           {
              try     {email(1);}
              catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
           }});



      JPanel filterPanel = new JPanel();
      filterPanel.setLayout( new FlowLayout(FlowLayout.LEFT, 5, 0));

		filterPanel.add(exportToExcel);
		// A label of spaces separates the export button from the print and email buttons.
		filterPanel.add(new JLabel("     "));
		filterPanel.add(printPurchaseOrders);
      filterPanel.add(emailPurchaseOrders);

      return filterPanel;
   }


   /**
    * Runs once from the constructor: sizes the table, installs renderers, and wires header
    * sorting, selection tracking, and the double-click and Enter handlers that open the details
    * dialog.
    */
   private void resultsTable()
	{
	// Setup the results table/////////////////////////////////////////////////////
 	purchaseOrdersTable.setPreferredScrollableViewportSize(new Dimension(750, 165));
	purchaseOrdersTableScrollPane.setPreferredSize(new Dimension(760,220));
	setColumnSizes();
	setColumnCells();
	purchaseOrdersTable.setShowHorizontalLines(false);
	purchaseOrdersTable.setRowHeight(purchaseOrdersTable.getRowHeight() * 2);

	// Sort the selected column on a header click//////////////////////////////////
	JTableHeader th = purchaseOrdersTable.getTableHeader();
	th.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e)
 	{
			TableColumnModel columnModel = purchaseOrdersTable.getColumnModel();
		 	// The click's x position is mapped to a view column and then to the model column, so
		 	// sorting follows the right data even after the user drags columns; a click past the
		 	// last column yields -1 and is ignored.
		 	int viewColumn  = columnModel.getColumnIndexAtX(e.getX());
			int column = purchaseOrdersTable.convertColumnIndexToModel(viewColumn);
			if (e.getClickCount() == 1 && column != -1)
			{
				// Clicking the current sort column flips its direction; clicking another column
				// starts it ascending. Example: sorted by column 1 desc, a click on column 1 gives
				// column 1 asc, then a click on column 2 gives column 2 asc.
				if (column == sortColumn)
				{
               if (sortDirection.equals("asc")) {sortDirection="desc";}
					else {sortDirection = "asc";}
				}
				else sortDirection = "asc";
			 	sortColumn = column;
            // Re-runs the whole query with the new order, which starts again at the first page of
            // up to 200 rows.
            purchaseOrderSearch();
			}
		}});

	// Keep track of the selected row as the selection may not be current when double clicking
	purchaseOrdersTable.getSelectionModel().addListSelectionListener(
 	new ListSelectionListener() { public void valueChanged(ListSelectionEvent e) {
      previousSelectedRow = selectedRow;
		// getMinSelectionIndex returns -1 for an empty selection; purchaseOrderDetails treats that
		// as row 0.
		selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
	}});

	// Double click a row to display the details///////////////////////////////////
 	purchaseOrdersTable.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e)
  	{ if (e.getClickCount() == 2)
		{
		 try
		 {
  		  	purchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				purchaseOrderDetails(selectedRow);
				purchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
		 }
		 catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage()
		 , "Error",JOptionPane.ERROR_MESSAGE);}
      }}});

  // Press return to display the details. Use previousSelectedRow to cater for
  // keeping the return key pressed to scroll up or down. The selectedRow is
  // lost when the scroll happens
	purchaseOrdersTable.addKeyListener(new KeyAdapter()
   {
   	public void keyTyped(KeyEvent ke)
      {
      	// keyTyped reports Enter as the newline character, so the test compares the typed
      	// character rather than a key code.
      	if (ke.getKeyChar() == '\n')
         {
         	try
            {
               purchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               purchaseOrderDetails(previousSelectedRow);
               purchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
            }
            catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage()
		 		, "Error",JOptionPane.ERROR_MESSAGE);}
         }
      }});

	}


	/**
	 * Back and forward start disabled; after each page move both listeners recompute them from the
	 * model, enabling back only when the page starts after row 1 and forward only while
	 * endOfRecords is false.
	 */
	private JPanel setupNavigationPanel()
	{
		// Create the navigation panel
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

		navigateBack.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
		{
		try
		{
			navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		   // Reloading fires a structure change, so JTable rebuilds its columns and clears its
		   // selection; the widths, renderers and first-row selection set below restore them.
		   purchaseOrdersModel.previousRecordSet();
      	navigateBack.setCursor(Cursor.getDefaultCursor());
			setColumnSizes();
			setColumnCells();
			purchaseOrdersTable.addRowSelectionInterval(0,0);
			purchaseOrdersTable.requestFocus();
		  	// Example: moving back from records 201 to 400 leaves the model's first row at 1, so
		  	// back is disabled and forward enabled.
		  	if (purchaseOrdersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
		   else navigateBack.setEnabled(true);
			if (purchaseOrdersModel.getEndOfRecords()) navigateForward.setEnabled(false);
			else navigateForward.setEnabled(true);
		}
		catch (Exception e)
		{JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
		}});

		navigateForward.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
		{
		try
		{
			navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		   // If endOfRecords is already true or saveModifications returns false, the model returns
		   // early and keeps its current rows.
		   purchaseOrdersModel.nextRecordSet();
            navigateForward.setCursor(Cursor.getDefaultCursor());
			setColumnSizes();
			setColumnCells();
			purchaseOrdersTable.addRowSelectionInterval(0,0);
			purchaseOrdersTable.requestFocus();
			if (purchaseOrdersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
     		else navigateBack.setEnabled(true);
			if (purchaseOrdersModel.getEndOfRecords()) navigateForward.setEnabled(false);
			else navigateForward.setEnabled(true);
		}
		catch (Exception e)
		{JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
		}});

	   JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout( new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout( new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Two grid columns split the bar evenly, the record counter on the left and the paging
		// buttons on the right.
		navPanel.setLayout( new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}


	/**
	 * Called after every model reload because rebuilt columns lose their widths; indexes 0 to 5
	 * follow model order, the order in which rebuilt columns are created.
	 */
	private void setColumnSizes()
	{
	 TableColumn column = null;
	 column = purchaseOrdersTable.getColumnModel().getColumn(0);
	 column.setPreferredWidth(50);
	 column = purchaseOrdersTable.getColumnModel().getColumn(1);
	 column.setPreferredWidth(60);
	 column = purchaseOrdersTable.getColumnModel().getColumn(2);
	 column.setPreferredWidth(200);
	 column = purchaseOrdersTable.getColumnModel().getColumn(3);
	 column.setPreferredWidth(200);
	 column = purchaseOrdersTable.getColumnModel().getColumn(4);
	 column.setPreferredWidth(200);
	 column = purchaseOrdersTable.getColumnModel().getColumn(5);
	 column.setPreferredWidth(40);

	 JTableHeader header = purchaseOrdersTable.getTableHeader();
	 // The header gets a fixed 32 pixel height while keeping its current width.
	 header.setPreferredSize(new Dimension(header.getWidth(), 32));
   }


	/**
	 * Installs a renderer on each column and, on the three editable text columns, a separate
	 * multi-line editor whose double-click and Enter handlers open the details dialog like the
	 * table's own handlers, so the same actions work while a cell is being edited.
	 */
	private void setColumnCells()
	{
 	TableCellRenderer headerRenderer = purchaseOrdersTable.getTableHeader().getDefaultRenderer();
 	// The default header renderer is shared by all columns, so this one tooltip and centring apply
 	// to every title.
 	if (headerRenderer instanceof DefaultTableCellRenderer)
  	{
		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Purchase Orders");
   	((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
  	}

	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
	MultiLineCellEditor editor = null;

	// Purchase Order Number
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Purchase order number");
	renderer.setHorizontalAlignment(JLabel.CENTER);
	purchaseOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

	// Placed Date
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Order placed with supplier date");
	renderer.setHorizontalAlignment(JLabel.CENTER);
	purchaseOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

	// Supplier
	multiLineRenderer = new MultiLineCellRenderer(false, false);
	multiLineRenderer.setToolTipText("Supplier");
	purchaseOrdersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
	editor = new MultiLineCellEditor(Params.frame, "Supplier", false, false);
	editor.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e)
	{
	if (e.getClickCount() == 2)
	{ try
	{
		purchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		purchaseOrderDetails(selectedRow);
		purchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
	}
	catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage()
	, "Error",JOptionPane.ERROR_MESSAGE);}
	}}});

   // Press return while editing to display the details. Use previousSelectedRow to cater for
   // keeping the return key pressed to scroll up or down. The selectedRow is
   // lost when the scroll happens
	editor.addKeyListener(new KeyAdapter()
   {
   	public void keyTyped(KeyEvent ke)
      {
      	if (ke.getKeyChar() == '\n')
         {
         	try
            {
               purchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               purchaseOrderDetails(previousSelectedRow);
               purchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
            }
            catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage()
		 		, "Error",JOptionPane.ERROR_MESSAGE);}
         }
      }});

	// Installed only after both listeners are attached; each editable column gets its own editor
	// instance.
	purchaseOrdersTable.getColumnModel().getColumn(2).setCellEditor(editor);

	// Warehouse
	multiLineRenderer = new MultiLineCellRenderer(false, false);
	multiLineRenderer.setToolTipText("Warehouse");
	purchaseOrdersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
	editor = new MultiLineCellEditor(Params.frame, "Warehouse Name", false, false);
	editor.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e)
	{
	if (e.getClickCount() == 2)
	{ try
	{
		purchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		purchaseOrderDetails(selectedRow);
		purchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
	}
	catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage()
	, "Error",JOptionPane.ERROR_MESSAGE);}
	}}});

   // Press return while editing to display the details. Use previousSelectedRow to cater for
   // keeping the return key pressed to scroll up or down. The selectedRow is
   // lost when the scroll happens
	editor.addKeyListener(new KeyAdapter()
   {
   	public void keyTyped(KeyEvent ke)
      {
      	if (ke.getKeyChar() == '\n')
         {
         	try
            {
               purchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               purchaseOrderDetails(previousSelectedRow);
               purchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
            }
            catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage()
		 		, "Error",JOptionPane.ERROR_MESSAGE);}
         }
      }});

	purchaseOrdersTable.getColumnModel().getColumn(3).setCellEditor(editor);

	// Shipping
	multiLineRenderer = new MultiLineCellRenderer(false, false);
	multiLineRenderer.setToolTipText("Shipping company");
	purchaseOrdersTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);
	editor = new MultiLineCellEditor(Params.frame, "Shipping Company", false, false);
	editor.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e)
	{
	if (e.getClickCount() == 2)
	{ try
	{
		purchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		purchaseOrderDetails(selectedRow);
		purchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
	}
	catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage()
	, "Error",JOptionPane.ERROR_MESSAGE);}
	}}});

   // Press return while editing to display the details. Use previousSelectedRow to cater for
   // keeping the return key pressed to scroll up or down. The selectedRow is
   // lost when the scroll happens
	editor.addKeyListener(new KeyAdapter()
   {
   	public void keyTyped(KeyEvent ke)
      {
      	if (ke.getKeyChar() == '\n')
         {
         	try
            {
               purchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               purchaseOrderDetails(previousSelectedRow);
               purchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
            }
            catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage()
		 		, "Error",JOptionPane.ERROR_MESSAGE);}
         }
      }});

	purchaseOrdersTable.getColumnModel().getColumn(4).setCellEditor(editor);

   // Delivered

	CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
   checBoxRenderer.setToolTipText("Delivered");
	// Column 5 holds the Boolean derived from the delivered date and is shown as a checkbox;
	// isCellEditable keeps it read-only.
	purchaseOrdersTable.getColumnModel().getColumn(5).setCellRenderer(checBoxRenderer);

   }


	/**
	 * Moves the viewport so the row's top-left corner sits at the top of the view, making the row
	 * the first one visible rather than merely in view; the frame repaint then redraws the
	 * display.
	 */
	private void scrollRowToVisible(int row)
	{
	 JViewport viewport = purchaseOrdersTableScrollPane.getViewport();
	 Rectangle rect = purchaseOrdersTable.getCellRect(row, 0, true);
	 viewport.setViewPosition(rect.getLocation());
	 Params.frame.repaint();
	}


	/**
	 * Looks up the order's ID in the keys vector and opens a new details dialog for that row.
	 * Previous is disabled on row 0 and next on the last loaded row, so the dialog cannot step
	 * outside the current page. Example: with 200 rows loaded, row 199 gives enablePrevious true
	 * and enableNext false.
	 */
	private void purchaseOrderDetails(int rowID) throws Exception
	{
	// A -1 index from an empty selection falls back to the first row.
	if (rowID < 0) rowID = 0;
	long purchaseOrderID = ((Long)purchaseOrdersModel.getKeyValueAt(rowID, 0)).longValue();
	boolean enablePrevious = true;
	boolean enableNext = true;
	   if (rowID == 0) enablePrevious = false;
	   if (rowID == purchaseOrdersModel.getRowCount() - 1) enableNext = false;

	try
	{
		PurchaseOrderDetails purchaseOrderDetails = new PurchaseOrderDetails(this);
		purchaseOrderDetails.find(rowID, purchaseOrderID, enablePrevious, enableNext);
	}
	catch (Exception e) 	{throw e;}
	}


	// Purchase order details methods//////////////////////////////////////////////////////////

	public Integer purchaseOrderAdded(Long purchaseOrderID
            , String purchaseOrderNumber
            , String placedWithSupplierDate
            , String supplier
            , String warehouse
            , String shippingCompany
			,Boolean delivered) throws Exception
	{
		// Called by the details dialog once a new order exists: the row goes just below the
		// current selection, or at the top when nothing is selected. Example: with row 4 selected
		// the new row is 5 and the rows from 5 on shift down by one.
		int rowId = 0;
		if (purchaseOrdersTable.getSelectedRowCount() > 0)
		{
			rowId = purchaseOrdersTable.getSelectedRow();
			rowId++;
		}

		// addRow fires a structure change that rebuilds the columns, so sizes and renderers are
		// reapplied before any values are filled in.
		purchaseOrdersModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		// The ID goes into the parallel keys vector; the six visible columns hold only display
		// values.
		purchaseOrdersModel.setKeyValueAt(purchaseOrderID, rowId, 0);
		purchaseOrdersModel.setValueAt(purchaseOrderNumber, rowId, 0);
		purchaseOrdersModel.setValueAt(placedWithSupplierDate, rowId, 1);
		purchaseOrdersModel.setValueAt(supplier, rowId, 2);
		purchaseOrdersModel.setValueAt(warehouse, rowId, 3);
		purchaseOrdersModel.setValueAt(shippingCompany, rowId, 4);
		purchaseOrdersModel.setValueAt(delivered, rowId, 5);

		purchaseOrdersTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		save();
		exportToExcel.setEnabled(true);
		// Returns the inserted row's index, the same row numbering that purchaseOrderSaved,
		// previousRecord and nextRecord take.
		return new Integer(rowId);
	}

	/**
	 * Overwrites the six display values of an existing row with the dialog's values; the keys
	 * vector is not touched.
	 */
	public void purchaseOrderSaved (Integer rowId
            , Long purchaseOrderID
            , String purchaseOrderNumber
            , String placedWithSupplierDate
            , String supplier
            , String warehouse
            , String shippingCompany
			,Boolean delivered) throws Exception
	{
		purchaseOrdersModel.setValueAt(purchaseOrderNumber, rowId, 0);
		purchaseOrdersModel.setValueAt(placedWithSupplierDate, rowId, 1);
		purchaseOrdersModel.setValueAt(supplier, rowId, 2);
		purchaseOrdersModel.setValueAt(warehouse, rowId, 3);
		purchaseOrdersModel.setValueAt(shippingCompany, rowId, 4);
		purchaseOrdersModel.setValueAt(delivered, rowId, 5);

		save();
	}

	/**
	 * Steps the given details dialog to the row above and moves the table selection with it; next
	 * stays enabled because the row it came from lies below. rowIdParam must be at least 1, since
	 * -1 would make addRowSelectionInterval throw.
	 */
	public void previousRecord(PurchaseOrderDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() - 1;
		purchaseOrdersTable.clearSelection();
		purchaseOrdersTable.addRowSelectionInterval(rowId, rowId);
		long purchaseOrderID = ((Long)purchaseOrdersModel.getKeyValueAt(rowId, 0)).longValue();

		boolean enablePrevious = true;
		if (rowId == 0) 	enablePrevious = false;
		details.find(rowId, purchaseOrderID, enablePrevious, true);
	}

	/**
	 * Steps the given details dialog to the row below; rowIdParam must be below the last index.
	 * Previous stays enabled because the row it came from lies above.
	 */
	public void nextRecord(PurchaseOrderDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() + 1;
		purchaseOrdersTable.clearSelection();
		purchaseOrdersTable.addRowSelectionInterval(rowId, rowId);
		long purchaseOrderID = ((Long)purchaseOrdersModel.getKeyValueAt(rowId, 0)).longValue();

		boolean enableNext = true;
		if (rowId == purchaseOrdersModel.getRowCount() - 1) 	enableNext = false;
		details.find(rowId, purchaseOrderID, true, enableNext);
	}




	/**
	 * KeyListener methods; only keyTyped acts.
	 */
	public void keyPressed(KeyEvent ke){}
	public void keyReleased(KeyEvent ke){}
	public void keyTyped(KeyEvent ke)
   {
	   // Enter asks the shared navigation object to start a find.
	   if (ke.getKeyChar() == '\n') Params.navigation.actionFind();
   }

	/**
	 * Disables export until the search below reports rows, then runs the current query.
	 */
	public void init()
	{
		exportToExcel.setEnabled(false);
      purchaseOrderSearch();
	}

   /**
    * The panel's filter area holds only buttons, so there is nothing to reset.
    */
   public void clearFilter(){}

   /**
    * Drops the filter and empties the table; the sort column, sort direction and the model's
    * paging counters are kept.
    */
   public void clear()
   {
     whereClause = null;
	  purchaseOrdersModel.clear();
	  setColumnSizes();
	  setColumnCells();
	  navigateBack.setVisible(false);
	  navigateForward.setVisible(false);
	  navigateLabel.setVisible(false);
	  exportToExcel.setEnabled(false);
   }

  	/**
  	 * The dialog is handed this panel, and a chosen filter comes back through
  	 * purchaseOrderSearch(String).
  	 */
  	public void find()
  	{
     if (purchaseOrderSearchDetails == null) purchaseOrderSearchDetails = new PurchaseOrderSearchDetails(this);
     purchaseOrderSearchDetails.show();
  	}

  	public void purchaseOrderSearch(String whereClause)
  	{
       this.whereClause = whereClause;
	    purchaseOrderSearch();
  	}

  	/**
  	 * Sets wait cursors on the frame, this panel and the header, reloads the first page and then
  	 * updates the paging controls and export button from the result.
  	 */
  	public void purchaseOrderSearch()
  	{
		// Show the wait cursor while the query runs
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		purchaseOrdersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// A query failure is reported but not rethrown, so the steps below run with whatever rows
		// the model holds at that point.
		try{purchaseOrdersModel.executeQuery();}
		catch (Exception e)
		{JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
		setColumnSizes();
		setColumnCells();
		// With no rows the navigation controls are hidden and a status message is shown in place
		// of an empty page counter.
		if (purchaseOrdersModel.getRowCount() < 1)
		{
	     purchaseOrdersModel.clear();
  		  purchaseOrdersModel.clear();
		  setColumnSizes();
		  setColumnCells();
		  navigateBack.setVisible(false);
		  navigateForward.setVisible(false);
		  navigateLabel.setVisible(false);
		  exportToExcel.setEnabled(false);
      	Params.navigation.setStatus("No matching entries found");
		}
		else
		{
		   purchaseOrdersTable.addRowSelectionInterval(0,0);
	   	purchaseOrdersTable.requestFocus();
		  navigateBack.setVisible(true);
		  navigateForward.setVisible(true);
		  navigateLabel.setVisible(true);
		  navigateBack.setEnabled(false);
		  // Back is always disabled here because a fresh query starts at row 1; forward stays
		  // disabled when at most 200 rows matched.
		  navigateForward.setEnabled(!purchaseOrdersModel.getEndOfRecords());
        exportToExcel.setEnabled(true);
		}

		// Reset the cursor back to default
    	Params.frame.setCursor(Cursor.getDefaultCursor());
    	setCursor(Cursor.getDefaultCursor());
		purchaseOrdersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  	}

  	/**
  	 * Ends any cell edit first so the table is not left in an editing state when the details
  	 * dialog opens for a new order.
  	 */
  	public void add()
  	{
	   if (purchaseOrdersTable.isEditing())
	   {
		   if (purchaseOrdersTable.getCellEditor() instanceof DefaultCellEditor)
			   ((DefaultCellEditor)purchaseOrdersTable.getCellEditor()).stopCellEditing();
			if (purchaseOrdersTable.getCellEditor() instanceof MultiLineCellEditor)
			   ((MultiLineCellEditor)purchaseOrdersTable.getCellEditor()).stopCellEditing();
		}
		PurchaseOrderDetails purchaseOrderDetails = new PurchaseOrderDetails(this);
		purchaseOrderDetails.add();
  	}

     /**
      * Deferred with invokeLater so the selection, edit and focus changes run after the current
      * event has been fully processed; the cast expects the cell's editor to be a
      * DefaultCellEditor.
      */
     private void editCell(final int row, final int column)
     {
     EventQueue.invokeLater(new Runnable()
     {
      public void run()
      {
        // Select the row and edit the cell
        purchaseOrdersTable.clearSelection();
        purchaseOrdersTable.addRowSelectionInterval(row, row);
        purchaseOrdersTable.editCellAt(row, column);
        purchaseOrdersTable.requestFocus();
        ((DefaultCellEditor)purchaseOrdersTable.getCellEditor(row, column)).getComponent().requestFocus();
      }});
     }

  	/**
  	 * Has no body; purchaseOrderAdded and purchaseOrderSaved call it after updating the table.
  	 */
  	public void save() throws Exception
  	{
  	}

  	/**
  	 * Ends any cell edit, then deletes every selected row; with no selection it throws an
  	 * exception whose message is shown to the user by the caller's handler.
  	 */
  	public void delete() throws Exception
  	{
	if (purchaseOrdersTable.isEditing())
	{
 		if (purchaseOrdersTable.getCellEditor() instanceof DefaultCellEditor)
			((DefaultCellEditor)purchaseOrdersTable.getCellEditor()).stopCellEditing();
		if (purchaseOrdersTable.getCellEditor() instanceof MultiLineCellEditor)
			((MultiLineCellEditor)purchaseOrdersTable.getCellEditor()).stopCellEditing();
	}
	int rowId = 0;

	if (purchaseOrdersTable.getSelectedRowCount() > 0)
	{
	   rowId = purchaseOrdersTable.getSelectedRow();
      int[] selectRows = purchaseOrdersTable.getSelectedRows();

      // Rows are removed from the highest index down so each deletion leaves the indexes still
      // waiting in selectRows unchanged. Example: rows 2 and 5 selected deletes 5, then 2.
      for (int i = purchaseOrdersTable.getSelectedRowCount()-1; i >= 0; i--)
      {
   	   rowId = selectRows[i];
   	   // deleteRow removes the database record only when the row's ID exists there, and drops the
   	   // table row either way.
   	   try {purchaseOrdersModel.deleteRow(rowId);}
		   catch (Exception e){throw e;}
   	   if (purchaseOrdersModel.getRowCount() > 0)
   	   {
   		   purchaseOrdersTable.clearSelection();
            // The selection moves to the row above the deleted one, or to row 0 when the top row
            // went.
            if (rowId == 0) purchaseOrdersTable.addRowSelectionInterval(0,0);
   		   else purchaseOrdersTable.addRowSelectionInterval(rowId-1,rowId-1);
   		   exportToExcel.setEnabled(true);
   	   }
   	   else
   	   {
   		   exportToExcel.setEnabled(false);
   	   }
      }
    }
    else throw new Exception("No Row Selected");
  	}

   /**
    * Always false, so nothing on this panel ever counts as unsaved.
    */
   public boolean modified()
	{
   	return false;
	}

   /**
    * Returns keyboard focus to this panel when a dialog closes.
    */
   public void dialogClosed()
   {
	requestFocus();
   }

   public void refreshRows() throws Exception{}





  	// Print selected purchase orders//////////////////////////////////////////////////////

   private void print(int reportType) throws Exception
   {
	// Gathers the database IDs of the selected rows in ascending row order and passes them with
	// the report type to the print job; an empty selection passes an empty vector.
	Vector<Long> selectedPurchaseOrderIDs = new Vector<Long>();
	long purchaseOrderID;

    for (int i = 0; i<purchaseOrdersTable.getSelectedRowCount(); i++)
	{
  		int rowId = purchaseOrdersTable.getSelectedRows()[i];
  		purchaseOrderID = ((Long)purchaseOrdersModel.getKeyValueAt(rowId, 0)).longValue();
  		selectedPurchaseOrderIDs.addElement(purchaseOrderID);
	}

	new PrintSelectedPurchaseOrders(selectedPurchaseOrderIDs, reportType);
   }

   private void email(int reportType) throws Exception
   {
      // Same ID collection as print, passed to the email job instead.
      Vector<Long> selectedPurchaseOrderIDs = new Vector<Long>();
      long purchaseOrderID;

    for (int i = 0; i<purchaseOrdersTable.getSelectedRowCount(); i++)
   {
      int rowId = purchaseOrdersTable.getSelectedRows()[i];
      purchaseOrderID = ((Long)purchaseOrdersModel.getKeyValueAt(rowId, 0)).longValue();
      selectedPurchaseOrderIDs.addElement(purchaseOrderID);
   }

   new EmailSelectedPurchaseOrders(selectedPurchaseOrderIDs, reportType);
   }

	/**
	 * Table model backed by two parallel vectors: rows holds six display values per line and keys
	 * holds a one-element vector with the order's Long ID, so every insert and delete must touch
	 * both at the same index. firstRecordSetRow and lastRecordSetRow are 1-based positions of the
	 * current page within the whole result, numCurrentSetRows is its size, numRecordSetRows the
	 * 200-row page limit and numRecords the count query's total.
	 */
	class PurchaseOrdersModel extends AbstractTableModel
	{
	String query, countQuery;
	ResultSet resultSet;

	/**
	 * Column titles are HTML so they render centred in small type.
	 */
	public String[] columnNames = {"<html><div align=center><small>Number</small></div></html>"
                              , "<html><div align=center><small>Placed</small></div></html>"
										, "<html><div align=center><small>Supplier</small></div></html>"
										, "<html><div align=center><small>Warehouse</small></div></html>"
										, "<html><div align=center><small>Shipping Company</small></div></html>"
										, "<html><div align=center><small>Delivered</small></div></html>"};
    	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

	boolean endOfRecords = false;
	int firstRecordSetRow = 1;
	int lastRecordSetRow = 0;
	int numRecords = 0;
	int numCurrentSetRows = 0;
	int numRecordSetRows = 200;

   	public PurchaseOrdersModel(){}

	/**
	 * Rebuilds both SQL strings from the panel's filter and sort fields, refreshes the total
	 * count, resets paging to the start and loads the first page.
	 */
	public void executeQuery() throws Exception
	{
		// Both queries share the same left joins, so orders with no supplier, warehouse or
		// shipping company still appear, with null names, and the count matches the rows the data
		// query returns.
		query =" select tblPurchaseOrder.ID,\t"
 			+ " tblPurchaseOrder.PurchaseOrderNumber,\t"
   		+ " tblPurchaseOrder.PlacedWithSupplierDate,\t"
   		+ " tblSupplier.Name,\t"
			+ " tblWarehouse.Name,\t"
			+ " tblShippingCompany.Name,\t"
			+ " tblPurchaseOrder.DeliveredToWarehouseDate "
			+ "from   ((tblPurchaseOrder left join tblSupplier on\t"
 			+ " tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on\t"
 			+ " tblWarehouse.ID = tblPurchaseOrder.WarehouseID) left join tblShippingCompany on\t"
 			+ " tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID";

 		countQuery = " select count(*) "
			+ "from   ((tblPurchaseOrder left join tblSupplier on    "
			+ " tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on    "
 			+ " tblWarehouse.ID = tblPurchaseOrder.WarehouseID) left join tblShippingCompany on    "
 			+ " tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID";

      // The clause is concatenated directly after the last join condition, so it must bring its
      // own leading space and keyword.
      if (whereClause != null)
      {
         query = query + whereClause;
         countQuery = countQuery + whereClause;
      }
		// Only sort columns 0 to 5 add an order by; any other value leaves rows in whatever order
		// the database returns.
		if (sortColumn == 0) // Purchase Order Number
			query = query + " order by tblPurchaseOrder.PurchaseOrderNumber " + sortDirection;
		if (sortColumn == 1) // Placed Date
			query = query + " order by tblPurchaseOrder.PlacedWithSupplierDate " + sortDirection;
		if (sortColumn == 2) // Supplier
			query = query + " order by tblSupplier.Name " + sortDirection;
		if (sortColumn == 3) // Warehouse
			query = query + " order by tblWarehouse.Name " + sortDirection;
		if (sortColumn == 4) // Shipping Company
			query = query + " order by tblShippingCompany.Name " + sortDirection;
		if (sortColumn == 5) // Delivered
			query = query + " order by tblPurchaseOrder.DeliveredToWarehouseDate " + sortDirection;


		// Initialise parameter values used by the navigation methods
		// These are also used to display the status of the result set currently displayed
		try{getNumRecords();}
		catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
		// Reset to the first page before loading; endOfRecords must be false or nextRecordSet
		// would return at once.
		firstRecordSetRow = 1;
		lastRecordSetRow = 0;
		endOfRecords = false;
		try{nextRecordSet();}
		catch (Exception e) {throw e;}
	}


	/**
	 * Runs the count query and stores the total, wrapping any SQLException in an Exception that
	 * carries the message, SQL state and vendor error code.
	 */
	public void getNumRecords() throws Exception
   {
		try
		{
	   	resultSet = Params.db_statement.executeQuery(countQuery);
	   	// If the count returns no row, numRecords keeps its previous value.
	   	if(resultSet.next()) numRecords = resultSet.getInt(1);
	   	resultSet.close();
		}
		catch (SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
  	}


  	/**
  	 * No cursor is kept between pages: the full query is re-run each time and the rows already
  	 * passed are skipped by stepping the result set.
  	 */
  	public void nextRecordSet() throws Exception
  	{
   		// Returns without change at the end of the data or when the navigation object does not
   		// save pending changes.
   		if (endOfRecords) return;
		if (!Params.navigation.saveModifications()) return;

   		rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

		try{resultSet = Params.db_statement.executeQuery(query);}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
    		if (lastRecordSetRow > 0)
    		{
			// Skips lastRecordSetRow rows; the loop leaves firstRecordSetRow at lastRecordSetRow +
			// 1, the number of the new page's first row. Example: after records 1 to 200 it skips
			// 200, sets firstRecordSetRow to 201, and loading then raises lastRecordSetRow to 400.
			for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++)
			resultSet.next();	
			}

		try{loadRecordSet();}
		catch (Exception e) {throw e;}

		resultSet.close();
  	}


	/**
	 * Reloads the page before the current one by re-running the query and skipping to its start;
	 * on the first page it does nothing.
	 */
	public void previousRecordSet() throws Exception
  	{
   	if (firstRecordSetRow == 1) return;
		if (!Params.navigation.saveModifications()) return;

    	rows = new Vector<Vector<Object>>();
	 	keys = new Vector<Vector<Object>>();

    	try{resultSet = Params.db_statement.executeQuery(query);}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
    	if (firstRecordSetRow > 1)
    	{
       	endOfRecords = false;
      	// Skips back over the current page plus one full page. Example: showing 201 to 400 gives
      	// 400 - (200 + 200) = 0, so nothing is skipped and firstRecordSetRow stays 1; with 450
      	// matches and 401 to 450 shown, 450 - 250 = 200 rows are skipped and the page becomes 201
      	// to 400.
      	for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows); firstRecordSetRow++)
       	resultSet.next();
       	// Set to the row just before the new page because loadRecordSet adds one for each row it
       	// reads.
       	lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
    	}

    	try{loadRecordSet();}
		catch (Exception e) {throw e;}

		resultSet.close();
  	}


  	/**
  	 * Reads up to numRecordSetRows rows from the open result set into fresh display and key
  	 * entries, updating the page counters, the end-of-data flag and the record counter label.
  	 */
  	private void loadRecordSet() throws Exception
  	{
		long ID;
		String purchaseOrderNumber, supplierName, warehouseName, shippingCompanyName;
	   LightDateField placedDate = new LightDateField();
		placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		LightDateField deliveredToWarehouseDate = new LightDateField();
		deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		boolean deliveredToWarehouse;

		numCurrentSetRows = 0;
      	for (int row = 0; row < numRecordSetRows; row++)
      	{
         	// Running out before the page is full marks the end of the data.
         	if(!resultSet.next())
         	{
            	endOfRecords = true;
            	break;
         	}

         	ID = resultSet.getLong(1);
         	purchaseOrderNumber = resultSet.getString(2);
         	// One LightDateField per date column is reused for every row and formatted with the
         	// application's date settings.
         	placedDate.setDate(resultSet.getDate(3));
         	supplierName = resultSet.getString(4);
         	warehouseName = resultSet.getString(5);
         	shippingCompanyName = resultSet.getString(6);
         	deliveredToWarehouseDate.setDate(resultSet.getDate(7));

            // Non-null text is trimmed; null names from the left joins stay null.
            if (purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim();
            if (supplierName != null) supplierName = supplierName.trim();
            if (warehouseName != null) warehouseName = warehouseName.trim();
            if (shippingCompanyName != null) shippingCompanyName = shippingCompanyName.trim();

            deliveredToWarehouse = false;
            // The delivered flag comes from the delivered date: any date that formats to visible
            // text marks the row delivered.
            if (!deliveredToWarehouseDate.getText().equals("")) deliveredToWarehouse = true;


         	Vector<Object> newRow = new Vector<Object>();
         	newRow.addElement(purchaseOrderNumber);
         	newRow.addElement(placedDate.getText());
         	newRow.addElement(supplierName);
         	newRow.addElement(warehouseName);
         	newRow.addElement(shippingCompanyName);
         	newRow.addElement(new Boolean(deliveredToWarehouse));

         	rows.addElement(newRow);

         	Vector<Object> newKey = new Vector<Object>();
         	newKey.addElement(new Long(ID));
         	keys.addElement(newKey);

         	numCurrentSetRows++;
         	lastRecordSetRow++;
      	}
      	// After a full page one more next() checks whether anything follows, so exactly 200
      	// matches leave forward disabled; the row it reads is not lost because the next page
      	// re-runs the query.
      	if(!endOfRecords && !resultSet.next())
      	{
         	endOfRecords = true;
      	}

    	// A null event makes JTable treat this as a structure change, rebuilding its columns from
    	// the model and clearing its selection.
    	try{fireTableChanged(null);} // Tell the listeners a new table has arrived.
    	catch(Exception e){}

    	// Reads, for example, Records 201 to 400 [of 450], the last figure being the count query's
    	// total.
    	navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows()  + "]");
  	}

	/**
	 * Empties both vectors and signals a structure change; the paging counters are left as they
	 * are.
	 */
	public void clear()
	{
	   rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();

		try{fireTableChanged(null);} // Tell the listeners a new table has arrived.
		catch(Exception e){}
	}

 	 /**
 	  * Inserts a blank row with a null key at rowId; until setKeyValueAt fills the key, checkDBRow
 	  * treats the row as not in the database. rowId may equal the row count to append, and any
 	  * larger value throws ArrayIndexOutOfBoundsException.
 	  */
 	 public void addRow(int rowId)
  	 {
    	Vector<Object> newRow = new Vector<Object>();
    	newRow.addElement(null);
    	newRow.addElement(null);
    	newRow.addElement(null);
    	newRow.addElement(null);
		newRow.addElement(null);
		newRow.addElement(new Boolean(false));

		rows.insertElementAt(newRow, rowId);

    	Vector<Object> newKey = new Vector<Object>();
		newKey.addElement(null);
		keys.insertElementAt(newKey, rowId);

		try{fireTableChanged(null);} // Tell the listeners a new table has arrived.
		catch(Exception e){}
	}

  	/**
  	 * Deletes the order from the database only when checkDBRow finds it, then lowers the page and
  	 * total counters; the table row is removed whenever no exception was thrown first.
  	 */
  	public void deleteRow(int rowId) throws Exception
  	{
		try
		{
	   	if (checkDBRow(rowId))
	   	{
				long purchaseOrderID = ((Long)getKeyValueAt(rowId, 0)).longValue();
		   	try{PurchaseOrder.deletePurchaseOrder(purchaseOrderID);}
				catch (Exception ex) {throw ex;}
				lastRecordSetRow--;
				numCurrentSetRows--;
				numRecords--;
			}
		}
		catch (Exception e) {throw e;}

  	   rows.removeElementAt(rowId);
	   keys.removeElementAt(rowId);
  	   // A row-level event, so JTable keeps its columns and no sizes or renderers need reapplying.
  	   fireTableRowsDeleted(rowId, rowId);
	}



	/**
	 * Returns true only when the row has a non-null ID and a matching tblPurchaseOrder record
	 * exists.
	 */
	private boolean checkDBRow(int rowId) throws Exception
	{
		// Check if the row exists on the database
		boolean DBrecord = false;

		if (getKeyValueAt(rowId, 0) != null)
		{
   			long purchaseOrderID = ((Long)getKeyValueAt(rowId, 0)).longValue();
   			try
   			{
			   String query = " select 0 from   tblPurchaseOrder where  ID = " + purchaseOrderID;
			   resultSet = Params.db_statement.executeQuery(query);
			   if (resultSet.next()) DBrecord = true;
			   resultSet.close();
   			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		return DBrecord;
	}




  	public int getFirstRecordSetRow(){return firstRecordSetRow;}
  	public int getLastRecordSetRow(){return lastRecordSetRow;}
  	public int getNumCurrentSetRows(){return numCurrentSetRows;}
  	/**
  	 * Returns the count query's total, not the page size held in numRecordSetRows.
  	 */
  	public int getNumRecordSetRows(){return numRecords;}
  	public boolean getEndOfRecords(){return endOfRecords;}



  	public int getColumnCount()
  	{
     	return columnNames.length;
  	}

  	public int getRowCount()
  	{
     	return rows.size();
  	}

  	public String getColumnName(int column)
  	{
    	if (columnNames[column] != null) return columnNames[column];
    	else return "";
  	}

  	public Class getColumnClass(int column)
  	{
      	if (column == 0) return String.class;
      	if (column == 1) return String.class;
      	if (column == 2) return String.class;
      	if (column == 3) return String.class;
			if (column == 4) return String.class;
			if (column == 5) return String.class;
			if (column == 6) return Boolean.class;
      	return Object.class;
  	}

  	/**
  	 * Only supplier, warehouse and shipping company accept editing, the columns where
  	 * setColumnCells installs multi-line editors.
  	 */
  	public boolean isCellEditable(int row, int column)
  	{ //Note that the data/cell address is constant,
    //no matter where the cell appears onscreen.
    if (column == 2 || column == 3 || column == 4  )
    { return true; }
    else
    { return false; }
  	}

  	/**
  	 * Column 0 is the only key column; it holds the Long ID, or null for a row added but not yet
  	 * keyed.
  	 */
  	public Object getKeyValueAt(int aRow, int aColumn)
  	{
    Vector<Object> key = keys.elementAt(aRow);
    return key.elementAt(aColumn);
  	}

  	public Object getValueAt(int aRow, int aColumn)
  	{
    Vector<Object> row = rows.elementAt(aRow);
    return row.elementAt(aColumn);
  	}

  	/**
  	 * Fires no table event, since keys are never displayed.
  	 */
  	public void setKeyValueAt(Object value, int row, int column)
  	{
    Vector<Object> keyRow = keys.elementAt(row);
    keyRow.setElementAt(value, column);
  	}

  	/**
  	 * Updates one cell and fires a cell event so only that cell repaints; nothing is written to
  	 * the database here.
  	 */
  	public void setValueAt(Object value, int row, int column)
  	{
     Vector<Object> dataRow = rows.elementAt(row);
     dataRow.setElementAt(value, column);
     fireTableCellUpdated(row, column);
  	}


	} // End purchaseOrdersModel class///////////////////////////////////////////////////////////////


}
