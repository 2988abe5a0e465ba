/*
 * Shows a non-modal dialog that lists the stock items of one warehouse whose quantity is above
 * zero and that are not frozen, optionally narrowed to one product or a list of products, and
 * passes the chosen rows back to the object that opened it. The inner table model builds a data
 * query and a matching count query from the filter and sort fields held by the outer class. It
 * loads results 200 rows at a time by re-running the query and skipping the rows already passed.
 * When the window opens it starts a ChoosePOSProduct chooser with this object as its parent, and
 * showProduct sets the product filter and runs find. Picks reach the parent through reflection:
 * selectProduct for one row on double-click or Enter, selectProducts for every selected row on Ok,
 * and popupClosed when the dialog closes or is disposed.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * The instance is its own KeyListener and is added to the toolbar buttons, the Ok and Choose
 * buttons, the description field, the table and the description editor, so the Ctrl shortcuts and
 * the Enter and Escape handling work wherever focus sits inside the dialog.
 */
class ChoosePOSStockItem implements KeyListener {
// Attributes
    private Object parent;
    private JFrame parentFrame;
    private long customerID;
    private long warehouseID;
    /**
     * Not read here except to pass it unchanged to each new ChoosePOSProduct.
     */
    private int mode;
    /**
     * Created non-modal (third argument false), so the parent frame stays usable while it is open.
     */
    private EscapeDialog dialog;
    private ChoosePOSStockItemModel choosePOSStockItemModel = new ChoosePOSStockItemModel();
    private JTable                  choosePOSStockItemTable = new JTable(choosePOSStockItemModel);
    private JButton					navigateBack;
    private JButton					navigateForward;
    private JLabel                  navigateLabel = new JLabel();
    /**
     * Model column index 0 to 4 that executeQuery turns into an order by clause; it starts at 1,
     * so the first load is ordered by description.
     */
    private int                     sortColumn = 1;
    /**
     * Either "asc" or "desc", appended as text to the order by clause; the header click handler is
     * the only place that changes it.
     */
    private String                  sortDirection = "asc";
    /**
     * Single-product filter; 0 means none. When non-zero it takes precedence over
     * multiProductIDParam in executeQuery.
     */
    private long                    productIDParam = 0;
    /**
     * Comma-separated product IDs such as "12,15,40" placed inside an SQL in (...) list; the empty
     * string means no list filter.
     */
    private String                  multiProductIDParam = "";
    /**
     * Read-only; it only shows the description of a single chosen product and is cleared when a
     * list of products or no product is in force.
     */
    private TextField               productDescriptionParam = new TextField(35);
    private JButton                 getProduct = new JButton("Choose");
    private JButton					okay;
    /**
     * These five fields hold the single pick and are filled just before selectProduct reads them,
     * always from the row the triggering handler chose.
     */
    private long                    posStockItemID;
    private long                    productID;
    private String                  productCode;
    private String                  productDescription;
    private String					rotationNumber;
    /**
     * Lowest selected row index kept by the selection listener; it starts at 0 and is only ever
     * assigned non-negative values.
     */
    private int                     selectedRow = 0;
    /**
     * Row index from before the latest selection change. keyTyped uses it for Enter pressed in the
     * table, because the table's own Enter binding moves the selection down on keyPressed before
     * keyTyped arrives.
     */
    private int                     previousSelectedRow = 0;
    /**
     * The chooser opened last; chooseProduct closes it before opening another, so at most one is
     * held at a time.
     */
    private ChoosePOSProduct choosePOSProduct;

// Constructor
    ChoosePOSStockItem(Object parent, JFrame parentFrame, long customerID, long warehouseID, int mode) {
        // Set up
        this.parent = parent;
        // The constructor builds and shows the dialog at once; by the time it returns, the first
        // query has already run.
        this.parentFrame = parentFrame;
        this.customerID = customerID;
        this.warehouseID = warehouseID;
        this.mode = mode;

        // Create the dialog
        createDialog();
    }

    /**
     * init runs only after the toolbar, filter and navigation panels exist, because find touches
     * okay, navigateBack, navigateForward and navigateLabel, which those panels create. The dialog
     * is then packed, centred on the parent frame and shown.
     */
    private void createDialog() {
        // Create the dialog
        dialog = new EscapeDialog(parentFrame, "POS Stock Items", false);
       	// Both windowClosing and windowClosed call closed(), and dispose fires windowClosed too,
       	// so popupClosed can reach the parent more than once for one close. The parent's
       	// popupClosed should therefore tolerate repeated calls.
       	dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {

                // Set focus
                productDescriptionParam.requestFocus();

                // Get product automatically
                chooseProduct();
            }
            public void windowClosing(WindowEvent e) {
                closed();
             }
            public void windowClosed(WindowEvent e) {
                closed();
            }
        });

        // Toolbar
        JToolBar toolBar = createToolBar();

        // Set up filter panel
        JPanel filterPanel = setupFilterPanel();

        // Results
        JScrollPane resultsPane = resultsTable();

        // Set up navigate panel
        JPanel navigationPanel = setupNavigationPanel();

        // Initial load
        init();

        // Create panels within work panel
        Box workBox = Box.createVerticalBox();
        Box filterBox = Box.createHorizontalBox();
        Box resultsBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
        filterBox.add(filterPanel);
        resultsBox.add(resultsPane);
        navigationBox.add(navigationPanel);

        // Add main workbox to main workpanel
        workBox.add(filterBox);
        workBox.add(Box.createVerticalStrut(10));
        workBox.add(resultsBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);
        JPanel workPanel = new JPanel();
        workPanel.add(workBox);
        workPanel.setBorder(new EmptyBorder(0,10,0,10));

        // Set dialog contents
        dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
        dialog.getContentPane().add(workPanel, BorderLayout.CENTER);

        // Show dialog
        dialog.pack();
        // The dialog's top-left corner is placed so both centres line up. For example, a frame at
        // (100,50) sized 800x600 and a dialog sized 620x480 give offsets 400-310=90 and
        // 300-240=60, so the dialog lands at (190,110).
        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth  = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = frameWidth/2 - dialogWidth/2;
        int translateY = frameHeight/2 - dialogHeight/2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);
        dialog.setVisible(true);
    }

    /**
     * Each button gets the shared KeyListener so the Ctrl+F, Ctrl+L and Ctrl+T shortcuts still
     * work while the button has focus.
     */
    private JToolBar createToolBar() {
        JButton clearButton = new JButton(Images.clearIcon);
        clearButton.setPreferredSize(new Dimension(22,22));
        clearButton.setToolTipText("Clear");
        clearButton.addKeyListener(this);
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	clear();
            }
        });
        JButton clearFilterButton = new JButton(Images.clearFilterIcon);
        clearFilterButton.setPreferredSize(new Dimension(22,22));
        clearFilterButton.setToolTipText("Clear filter");
        clearFilterButton.addKeyListener(this);
        clearFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	clearFilter();
            }
        });
        JButton findButton = new JButton(Images.findIcon);
        findButton.setPreferredSize(new Dimension(22,22));
        findButton.setToolTipText("Find");
        findButton.addKeyListener(this);
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	find();
            }
        });

        // Create a toolbar
        JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        toolBar.add(clearButton);
        toolBar.add(findButton);
        toolBar.addSeparator(new Dimension(10,0));
        toolBar.add(clearFilterButton);
        toolBar.setFloatable(false);
        toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

        return toolBar;
    }

    /**
     * Ok starts disabled; find enables it only when at least one row was loaded, and clear
     * disables it again.
     */
    private JPanel setupFilterPanel() {
    	okay = new JButton("Ok");
    	okay.setMnemonic('O');
    	okay.setEnabled(false);
    	okay.setToolTipText("Accept the currently selected stock item(s)");
    	okay.setPreferredSize(new Dimension(77,25));
    	okay.addKeyListener(this);
    	okay.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    	   		// Rows are handed over only when the table holds any; dispose runs either way, and
    	   		// that fires windowClosed, which also sends popupClosed to the parent.
    	   		if (choosePOSStockItemModel.getRowCount() > 0) {
    	   			selectProducts();
    	   		}
    	   		dialog.dispose();
    		}
    	});

        // Product
        productDescriptionParam.setEditable(false);
        productDescriptionParam.addKeyListener(this);
        getProduct.setMnemonic('C');
        getProduct.setFont(getProduct.getFont().deriveFont(11.0f));
        getProduct.setToolTipText("Choose a product");
        getProduct.setPreferredSize(new Dimension(60,21));
        getProduct.addKeyListener(this);
        getProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               	chooseProduct();
            }
        });
        JPanel productPanel = new JPanel();
        productPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
        productPanel.add(productDescriptionParam);
        productPanel.add(getProduct);

        // Labels for filter panel
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(1,0,0,7));
        labelPanel.add(new JLabel("Product: "));

        // Fields for filter panel
        JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout(new GridLayout(1,0,0,3));
        fieldPanel.add(productPanel);

        // Filter details
        JPanel filterDetailPanel = new JPanel();
        filterDetailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        filterDetailPanel.add(labelPanel);
        filterDetailPanel.add(fieldPanel);

        // Filter panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(okay, BorderLayout.NORTH);
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new BorderLayout());
        filterPanel.add(filterDetailPanel, BorderLayout.WEST);
        filterPanel.add(buttonPanel, BorderLayout.EAST);

        return filterPanel;
    }

    private JScrollPane resultsTable() {

        // Set up scrollpane and table
        JScrollPane scrollpane = new JScrollPane(choosePOSStockItemTable);
        choosePOSStockItemTable.setPreferredScrollableViewportSize(new Dimension(580,350));
        setColumnSizes();
        setColumnCells();
        choosePOSStockItemTable.setShowHorizontalLines(false);
        // Doubling the row height leaves room for the two-line description renderer set up in
        // setColumnCells.
        choosePOSStockItemTable.setRowHeight(choosePOSStockItemTable.getRowHeight()*2);

        // Header
        JTableHeader th = choosePOSStockItemTable.getTableHeader();
        // The clicked x position is mapped to a view column and then to a model column, so sorting
        // follows the model index even if columns were dragged. Clicking the column already sorted
        // toggles the direction, and clicking another column starts at "asc". For example, with
        // column 1 ascending, a click on Description gives descending, and a later click on
        // Rotation gives column 3 ascending. find then reloads from the first page.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel colModel = choosePOSStockItemTable.getColumnModel();
                int viewColumn = colModel.getColumnIndexAtX(e.getX());
                int column = choosePOSStockItemTable.convertColumnIndexToModel(viewColumn);
                if( e.getClickCount() == 1 && column != -1) {
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) sortDirection = "desc";
                        else sortDirection = "asc";
                    }
                    else sortDirection = "asc";
                    sortColumn = column;
                    find();
                }
            }
        });

        // Handles row selections
        choosePOSStockItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                // Set previous selected row
                if (selectedRow < 0) previousSelectedRow = 0;
                else previousSelectedRow = selectedRow;

                // Use only lowest numbered row selection - ignore rows where the user is extending or
                // contracting the selection
                int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                if (row >= 0) selectedRow = row;
            }
        });

        // Handles double clicks
        choosePOSStockItemTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    posStockItemID = (Long)choosePOSStockItemModel.getKeyValueAt(selectedRow, 0);
                    productID = (Long)choosePOSStockItemModel.getKeyValueAt(selectedRow,1);
                    productCode = (String)choosePOSStockItemModel.getValueAt(selectedRow,0);
                    productDescription = (String)choosePOSStockItemModel.getValueAt(selectedRow,1);
                    rotationNumber = (String)choosePOSStockItemModel.getValueAt(selectedRow,3);
                    selectProduct();
                    dialog.dispose();
                }
            }
        });

        // Handles key presses
        choosePOSStockItemTable.addKeyListener(this);

        return scrollpane;
    }

    /**
     * Both arrows start disabled and are enabled by find and by the paging handlers. After each
     * page load, Back is enabled unless the page starts at row 1, and Forward is enabled unless
     * the model reports no more rows.
     */
    private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records"); navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22)); navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false); navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            	try {
            		navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            		// The model re-runs the query and replaces its rows, firing a full table
            		// change; that rebuilds the columns and clears the selection, so sizes,
            		// renderers and the first-row selection must be applied again here.
            		choosePOSStockItemModel.previousRecordSet();
            		navigateBack.setCursor(Cursor.getDefaultCursor());
            		setColumnSizes(); setColumnCells();
            		choosePOSStockItemTable.addRowSelectionInterval(0,0); //select the first row
            		choosePOSStockItemTable.requestFocus();
            		if (choosePOSStockItemModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
            		else navigateBack.setEnabled(true);
            		if (choosePOSStockItemModel.getEndOfRecords()) navigateForward.setEnabled(false);
            		else navigateForward.setEnabled(true);
      		    }
               	catch (Exception e) {
               		// A failed page load shows the message, and the buttons keep their previous
               		// enabled state.
               		JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               	}
            }
        });
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            	try {
            		navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            		// Same steps as the Back handler but moving one page ahead; nextRecordSet does
            		// nothing once the model reports end of records.
            		choosePOSStockItemModel.nextRecordSet();
            		navigateForward.setCursor(Cursor.getDefaultCursor());
            		setColumnSizes(); setColumnCells();
            		choosePOSStockItemTable.addRowSelectionInterval(0,0); //select the first row
            		choosePOSStockItemTable.requestFocus();
            		if (choosePOSStockItemModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
            		else navigateBack.setEnabled(true);
            		if (choosePOSStockItemModel.getEndOfRecords()) navigateForward.setEnabled(false);
            		else navigateForward.setEnabled(true);
      		    }
               	catch (Exception e) {
               		JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

    /**
     * Needs to run after every load, because the model fires tableChanged(null), which makes the
     * JTable recreate its columns from the model and lose the widths set here.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = choosePOSStockItemTable.getColumnModel().getColumn(0); column.setPreferredWidth(90);
        column = choosePOSStockItemTable.getColumnModel().getColumn(1); column.setPreferredWidth(230);
        column = choosePOSStockItemTable.getColumnModel().getColumn(2); column.setPreferredWidth(80);
        column = choosePOSStockItemTable.getColumnModel().getColumn(3); column.setPreferredWidth(100);
        column = choosePOSStockItemTable.getColumnModel().getColumn(4); column.setPreferredWidth(80);
        JTableHeader header = choosePOSStockItemTable.getTableHeader();
        // A 32-pixel header leaves room for the two-line HTML column titles defined in the model.
        header.setPreferredSize(new Dimension(header.getWidth(),32));
    }

    /**
     * Like setColumnSizes, this has to be reapplied after every reload, because recreated columns
     * come back with default renderers and editors.
     */
    private void setColumnCells() {

        // Set up the renderers
        TableCellRenderer headerRenderer = choosePOSStockItemTable.getTableHeader().getDefaultRenderer();
        // The header renderer is adjusted only when it is a DefaultTableCellRenderer, since only
        // that type offers these setters.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Stock Items");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();

        // Set up the editors
        MultiLineCellEditor editor = null;

        // Set up all table renderers and editors
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Product code");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        choosePOSStockItemTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        multiLineRenderer = new MultiLineCellRenderer(false,false);
        multiLineRenderer.setToolTipText("Product description");
        choosePOSStockItemTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
        // Column 1 is the only editable column, so a double-click there can go to this editor
        // instead of the table. This listener gives the same pick-and-close result as the table's
        // double-click handler, using selectedRow.
        editor = new MultiLineCellEditor(parentFrame, "Product Description", false, false);
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    posStockItemID = (Long)choosePOSStockItemModel.getKeyValueAt(selectedRow, 0);
                    productID = (Long)choosePOSStockItemModel.getKeyValueAt(selectedRow,1);
                    productCode = (String)choosePOSStockItemModel.getValueAt(selectedRow,0);
                    productDescription = (String)choosePOSStockItemModel.getValueAt(selectedRow,1);
                    rotationNumber = (String)choosePOSStockItemModel.getValueAt(selectedRow,3);
                    selectProduct();
                    dialog.dispose();
                }
            }
        });
        editor.addKeyListener(this);
        choosePOSStockItemTable.getColumnModel().getColumn(1).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Landed at warehouse date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        choosePOSStockItemTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Rotation number");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        choosePOSStockItemTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Quantity in stock");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Quantity is right-aligned; the other plain columns are centred.
        choosePOSStockItemTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
  }

// Handlers
    private void selectProduct() {

        // Call the selectProduct method in the parent passing data on selected product
        try {
            Class[] parameterTypes = {Long.class,Long.class,String.class,String.class,String.class};
            Object[] arguments = {new Long(posStockItemID),new Long(productID),productCode,productDescription,rotationNumber};
            Method method = parent.getClass().getMethod("selectProduct", parameterTypes);
            method.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {e.printStackTrace();}
        catch (IllegalAccessException e) {e.printStackTrace();}
        catch (InvocationTargetException e) {
        	JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
        			"Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Builds one inner Vector per selected table row in this order: stock item ID, product ID,
     * code, description, rotation. For example, rows 0 and 2 selected give an outer Vector of two
     * such lists.
     */
    private void selectProducts() {

    	// Collect the selected rows and pass them to the parent's selectProducts method
    	Vector<Vector<Object>> products = new Vector<>();
    	
   		for (int i = 0; i < choosePOSStockItemTable.getSelectedRowCount(); i++) {
   			final int rowId = choosePOSStockItemTable.getSelectedRows()[i];
   	        final Long posStockItemID = (Long)choosePOSStockItemModel.getKeyValueAt(rowId, 0);
   	        final Long productID = (Long)choosePOSStockItemModel.getKeyValueAt(rowId,1);
   	        final String productCode = (String)choosePOSStockItemModel.getValueAt(rowId,0);
   	        final String productDescription = (String)choosePOSStockItemModel.getValueAt(rowId,1);
   	        final String rotationNumber = (String)choosePOSStockItemModel.getValueAt(rowId,3);
   	        Vector<Object> product = new Vector<Object>();
   	        product.addElement(posStockItemID);
   	        product.addElement(productID);
   	        product.addElement(productCode);
   	        product.addElement(productDescription);
   	        product.addElement(rotationNumber);
   	        products.addElement(product);
   		}
   		
   		// With no selected rows the parent is not called at all.
   		if (products.isEmpty()) return;
   		
   		 try {
   	         Class[] parameterTypes = {Vector.class};
   	         Object[] arguments = {products};
   	         // Matched by Vector.class exactly, so the parent's public method must take a Vector
   	         // parameter.
   	         Method method = parent.getClass().getMethod("selectProducts", parameterTypes);
   	         method.invoke(parent, arguments);
   	     } catch (NoSuchMethodException e) {e.printStackTrace();}
   	     catch (IllegalAccessException e) {e.printStackTrace();}
   	     catch (InvocationTargetException e) {
   	     	JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
   	     			"Error", JOptionPane.ERROR_MESSAGE);
   	     }

   	}

    /**
     * Null parameter types and arguments make getMethod and invoke treat the call as taking no
     * arguments. A parent without popupClosed is ignored silently, unlike the two select calls,
     * which print a stack trace.
     */
    private void closed() {

        // Call the popupClosed method in the parent
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method method = parent.getClass().getMethod("popupClosed", parameterTypes);
            method.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {}
        catch (IllegalAccessException e) {e.printStackTrace();}
        catch (InvocationTargetException e) {e.printStackTrace();}
    }

// Public services
	public Long getWarehouseID() throws Exception {
		// Returns the warehouse given to the constructor, boxed; the same value fixes the
		// WarehouseID condition in every stock query.
		return new Long(warehouseID);
	}

    /**
     * Closes the previous chooser so only one is held. It clears the displayed description, but
     * productIDParam and multiProductIDParam stay as they are until showProduct replaces them.
     */
    private void chooseProduct() {
		if (choosePOSProduct != null) choosePOSProduct.close();
		productDescriptionParam.setText("");
    	choosePOSProduct = new ChoosePOSProduct(this, parentFrame, mode, 0, 0);
	}

    /**
     * Exactly one ID sets the single-product filter, shows that product's description and reruns
     * find; an ID of 0 changes nothing and runs no query. Any other count, including an empty
     * vector, takes the list branch, where an empty vector leaves both filters empty and find
     * lists every stock item in the warehouse.
     */
    public void showProduct(Vector<Long> productIDs) throws Exception {
    	if (productIDs.size() == 1) {
    		productIDParam = productIDs.elementAt(0).longValue();
    		if (productIDParam != 0) {
    			String query = " select Description"+
    				           " from   tblPOSProduct"+
    						   " where  ID = " + productIDParam;
    			try {
    				// Uses the shared Params.db_statement, which JDBC lets hold only one open
    				// ResultSet at a time, so this lookup is read and closed before find runs its
    				// own queries.
    				ResultSet resultSet = Params.db_statement.executeQuery(query);
    				if (resultSet.next()) {
    					productDescriptionParam.setText(resultSet.getString(1));
    				}
    				resultSet.close();
    			}
    			catch (SQLException ex) {
    				// The SQL state and vendor error code are folded into the message, because the
    				// caller only receives a plain Exception.
    				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    			}
    			find();
    		}
    	}
    	else {
    		// The list branch resets productIDParam, so a single product chosen earlier does not
    		// override this list.
    		productIDParam = 0;
    		multiProductIDParam = "";
    		// For example, IDs 12, 15 and 40 build "12,15,40"; the comma is added before every ID
    		// except the first.
    		for (int i = 0; i < productIDs.size(); i++) {
    			long productID = productIDs.elementAt(i).longValue();
    			if (!multiProductIDParam.equals("")) multiProductIDParam = multiProductIDParam + ",";
    			multiProductIDParam = multiProductIDParam + "" + productID;
    			productDescriptionParam.setText("");
    		}
    		find();
   	}
    }

// KeyListeners
    public void keyPressed(KeyEvent ke) {
        // The pressed key and its modifiers are turned into a KeyStroke so they can be compared
        // with the three Ctrl shortcuts by equals.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
        KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);     //  ctrl F - find
        KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);     //  ctrl L - clear
        KeyStroke ctrlT = KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK);     //  ctrl T - clear filter
        KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

        // Find
        if (keyStroke.equals(ctrlF)) {
            find();
        }

        // Clear
        if (keyStroke.equals(ctrlL)) {
            clear();
        }

        // Clear filter
        if (keyStroke.equals(ctrlT)) {
            clearFilter();
        }
    }

    /**
     * Nothing to do on release; shortcuts act on keyPressed and on keyTyped.
     */
    public void keyReleased(KeyEvent ke) {
    }

    /**
     * Enter picks a row only when the table holds rows. When the event comes from the table, the
     * row from before the latest selection change is used, and a negative index falls back to 0.
     * Escape works even on an empty table: it notifies the parent and disposes the dialog, and the
     * dispose sends popupClosed a second time through windowClosed.
     */
    public void keyTyped(KeyEvent ke) {
        if (choosePOSStockItemModel.getRowCount() > 0) {
        	int rowID = selectedRow;
        	if (ke.getSource() instanceof JTable) {
        		rowID = previousSelectedRow;
        	}
        	if (rowID < 0) rowID = 0;
            if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                posStockItemID = (Long)choosePOSStockItemModel.getKeyValueAt(rowID,0);
                productID = (Long)choosePOSStockItemModel.getKeyValueAt(rowID,1);
                productCode = (String)choosePOSStockItemModel.getValueAt(rowID,0);
                productDescription = (String)choosePOSStockItemModel.getValueAt(rowID,1);
                rotationNumber = (String)choosePOSStockItemModel.getValueAt(rowID,3);
                selectProduct();
                dialog.dispose();
            }
        }
        if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
        	closed();
            dialog.dispose();
        }
    }

    // Functions

    public void init() {
		find();
		productDescriptionParam.requestFocus();
	}

    /**
     * Resets the filter fields only; the table keeps its rows until find runs again.
     */
    public void clearFilter() {
        productIDParam = 0;
        multiProductIDParam = "";
        productDescriptionParam.setText("");
 	}

    /**
     * Empties the model and hides the navigation row. Column sizes and renderers are reapplied
     * because the model's clear also fires a full table change.
     */
    public void clear() {
    	okay.setEnabled(false);
    	clearFilter();
    	choosePOSStockItemModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Wait cursors are set on the frame, the dialog and the table header while the query runs and
     * are reset at the end in every case, since query errors are caught and shown here. The table
     * is then set for an empty or a loaded result.
     */
    public void find() {
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        choosePOSStockItemTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
	       choosePOSStockItemModel.executeQuery();
		}
	   	catch (Exception e) {
	   		JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	   	}
	   	setColumnSizes();
        setColumnCells();
        // With no rows, the navigation controls are hidden, Ok is disabled and the application
        // status line reports that nothing matched.
        if (choosePOSStockItemModel.getRowCount() < 1) {
        	choosePOSStockItemModel.clear();
        	choosePOSStockItemModel.clear();
            setColumnSizes();
            setColumnCells();
         	navigateBack.setVisible(false);
         	navigateForward.setVisible(false);
         	navigateLabel.setVisible(false);
        	okay.setEnabled(false);
        	Params.navigation.setStatus("No matching entries found");
         }
        else {
           	// A fresh search always starts on the first page, so Back is disabled and Forward
           	// depends only on whether more rows follow.
           	choosePOSStockItemTable.addRowSelectionInterval(0,0); //select the first row
           	choosePOSStockItemTable.requestFocus();
           	navigateBack.setVisible(true); navigateForward.setVisible(true); navigateLabel.setVisible(true);
           	navigateBack.setEnabled(false);
         	navigateForward.setEnabled(!choosePOSStockItemModel.getEndOfRecords());
          	okay.setEnabled(true);
        }
        parentFrame.setCursor(Cursor.getDefaultCursor());
        dialog.setCursor(Cursor.getDefaultCursor());
        choosePOSStockItemTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
        // pack resizes the dialog to fit the controls that were just shown or hidden.
        dialog.pack();
    }

    /**
     * Does nothing if the dialog was never created; otherwise it notifies the parent and disposes
     * the dialog.
     */
    public void close() {
    	if (dialog != null) {
    		closed();
    		dialog.dispose();
    	}
    }

// Table model
    class ChoosePOSStockItemModel extends AbstractTableModel {
    // Attributes
        String query; String countQuery; ResultSet resultSet;
        /**
         * HTML titles with <br> render on two lines, which is why setColumnSizes makes the header
         * 32 pixels high.
         */
        String[] columnNames = {"<html><div align=center><small>Product<br>Code</small></div></html>",
                                "<html><div align=center><small>Description</small></div></html>",
                                "<html><div align=center><small>Landed<br>Date</small></div></html>",
                                "<html><div align=center><small>Rotation</small></div></html>",
                                "<html><div align=center><small>Quantity<br>In Stock</small></div></html>"};
    	/**
    	 * rows holds the display values and keys the database IDs at the same index. Each keys
    	 * entry is [stock item ID, product ID], so both vectors must always be replaced and filled
    	 * together.
    	 */
    	Vector<Vector<Object>> rows = new Vector<>();
    	Vector<Vector<Object>> keys = new Vector<>();
    	/**
    	 * True once the query has no rows beyond the loaded page; it drives the Forward button and
    	 * makes nextRecordSet return at once.
    	 */
    	boolean endOfRecords = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are 1-based positions in the full result of the
         * first and last rows on the page. lastRecordSetRow is 0 before anything is loaded.
         */
        int	firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
    	/**
    	 * Total number of rows found by countQuery, shown in the navigation label.
    	 */
    	int numRecords = 0;
        int	numCurrentSetRows = 0;
        /**
         * Page size: at most this many rows are held and shown at once.
         */
        int numRecordSetRows = 200;

    // Constructor
        public ChoosePOSStockItemModel() {
        }

    // Main
        public void executeQuery() throws Exception {

        	// Form query - WARNING: SQL statements for get and count must be identical except for get columns
            query =	" select tblPOSStockItem.ID,"+
            		"\t     tblPOSProduct.ID,"+
            		"\t     tblPOSProduct.ProductCode,"+
            		"\t     tblPOSProduct.Description,"+
            		"\t     tblPOSStockItem.LandedAtWarehouseDate,"+
            		"        tblPOSStockItem.RotationNumber,"+
            		"        tblPOSStockItem.Quantity"+
            		" from   (tblPOSStockItem left join tblPOSStock on"+
            		"     tblPOSStock.ID = tblPOSStockItem.POSStockID) left join tblPOSProduct on"+
            		"     tblPOSProduct.ID = tblPOSStock.ProductID";
            // The count query shares the data query's from and where clauses, so numRecords
            // matches the number of rows the data query pages through.
            countQuery = " select count(*)"+
    		             " from   (tblPOSStockItem left join tblPOSStock on"+
            		     "     tblPOSStock.ID = tblPOSStockItem.POSStockID) left join tblPOSProduct on"+
            		     "     tblPOSProduct.ID = tblPOSStock.ProductID";
          	// Only items with positive quantity, with Frozen null or 'F', and stocked in this
          	// dialog's warehouse are listed; product filters are added to this clause with "and".
          	String whereClause = " where"+
          		                 "     tblPOSStockItem.Quantity > 0 and"+
          		                 "       (tblPOSStockItem.Frozen is null or"+
          		                 " tblPOSStockItem.Frozen = 'F') and"+
          			             "\t     tblPOSStock.WarehouseID = "+warehouseID;
            // A single product ID wins over the list: when both are set, only the single ID
            // reaches the query.
            if (productIDParam != 0) {
    			if (whereClause == null) whereClause = " where tblPOSProduct.ID = " + productIDParam;
    			else whereClause = whereClause + " and tblPOSProduct.ID = " + productIDParam;
            }
    		else if (!multiProductIDParam.equals("")) {
    			if (whereClause == null) whereClause = " where tblPOSProduct.ID in (" + multiProductIDParam + ")";
    			else whereClause = whereClause + " and tblPOSProduct.ID in (" + multiProductIDParam + ")";
    		}
    		if (whereClause != null) {
    			query = query + whereClause;
    			countQuery = countQuery + whereClause;
    		}
    		// Code and description sorts add the landed date as a second key with no direction, so
    		// equal codes or descriptions list oldest first. For example, sortColumn 1 with "desc"
    		// gives "order by tblPOSProduct.Description desc,
    		// tblPOSStockItem.LandedAtWarehouseDate".
    		if (sortColumn == 0) query = query + " order by tblPOSProduct.ProductCode " + sortDirection + ", tblPOSStockItem.LandedAtWarehouseDate";
    		if (sortColumn == 1) query = query + " order by tblPOSProduct.Description " + sortDirection + ", tblPOSStockItem.LandedAtWarehouseDate";
    		if (sortColumn == 2) query = query + " order by tblPOSStockItem.LandedAtWarehouseDate " + sortDirection;
    		if (sortColumn == 3) query = query + " order by tblPOSStockItem.RotationNumber " + sortDirection;
    		if (sortColumn == 4) query = query + " order by tblPOSStockItem.Quantity " + sortDirection;

    		// Get records
        	try {
        	    // A failed count is reported here and loading carries on; numRecords then keeps
        	    // its earlier value.
        	    getNumRecords();
        	} catch (Exception ex) {JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);}
        	// Resetting the counters makes the following nextRecordSet start from row 1 and load
        	// rows 1 to 200.
        	firstRecordSetRow = 1; lastRecordSetRow = 0; endOfRecords = false;
            try {
            	nextRecordSet();
    		}
            catch (Exception e) {
            	throw e;
            }
        }

        /**
         * Sets numRecords from the first column of the count query's single row; if no row comes
         * back, the old value stays.
         */
        public void getNumRecords() throws Exception {
        	// Get the number of records returned by the current where clause
	   		try {
 	   			resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) numRecords = resultSet.getInt(1);
	   			resultSet.close();
	   		}
	   		catch (SQLException ex) {
	   		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	   		}
        }

        /**
         * Re-runs the whole query and skips lastRecordSetRow rows to reach the next page. For
         * example, after the first full page lastRecordSetRow is 200: 200 rows are skipped,
         * firstRecordSetRow ends at 201, and loading rows 201 to 400 raises lastRecordSetRow to
         * 400.
         */
        public void nextRecordSet() throws Exception {

        	if (endOfRecords) return;

        	// Run the query
    		rows = new Vector<>();
    		keys = new Vector<>();
	   		try {
	   			resultSet = Params.db_statement.executeQuery(query);
	   		}
	   		catch (SQLException ex) {
	   		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	   		}
	   		// Before the first page lastRecordSetRow is 0 and nothing is skipped, so
	   		// firstRecordSetRow stays at 1 as set by executeQuery.
	   		if (lastRecordSetRow > 0) { //go to the required record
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
         * Goes back one page by rewinding lastRecordSetRow by the current page's rows plus a full
         * page, then skipping that many rows. For example, a last page showing 401 to 450 gives
         * 450-(50+200)=200: rows 1 to 200 are skipped, first becomes 201 and last 200, and the
         * load brings back 201 to 400.
         */
        public void previousRecordSet() throws Exception {
        	if (firstRecordSetRow == 1) return;

        	// Run the query
    		rows = new Vector<>();
    		keys = new Vector<>();
	   		try {
	   			resultSet = Params.db_statement.executeQuery(query);
	   		}
	   		catch (SQLException ex) {
	   		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	   		}
            if (firstRecordSetRow > 1) { //go to the required record
            	// Any earlier page is followed by more rows, so endOfRecords is cleared before
            	// reloading.
            	endOfRecords = false; firstRecordSetRow = 1;
            	// With a page showing 201 to 400, the target is 400-(200+200)=0, so nothing is
            	// skipped and rows 1 to 200 load again.
            	while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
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
         * Reads up to numRecordSetRows rows from the open result set into rows and keys, advancing
         * lastRecordSetRow for each one. The one LightDateField and LightNumberField are reused as
         * formatters, so their text must be copied into each row before the next record overwrites
         * it.
         */
        private void loadRecordSet() throws Exception {

        	// Load the next block of rows from the result set
        	LightDateField landedAtWarehouseDate = new LightDateField();
        	landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        	LightNumberField quantity = new LightNumberField();
        	long posStockItemID; long productID; String productCode; String productDescription; String rotationNumber;
    		numCurrentSetRows = 0;
        	// For example, 450 matching rows give pages of 200, 200 and 50; the third page ends
        	// when next() returns false.
        	for(int row = 0; row < numRecordSetRows; row ++ ) {
        		// endOfRecords is set when the cursor runs dry, or after the loop when no row
        		// follows a full page, so the forward button is then disabled.
        		if (!resultSet.next()) {
        			endOfRecords = true;
        			break;
        		}
        		// Result columns 1 to 7 are stock item ID, product ID, code, description, landed
        		// date, rotation and quantity, matching the select list in executeQuery.
        		posStockItemID = resultSet.getLong(1);
        		productID = resultSet.getLong(2); productCode = resultSet.getString(3); productDescription = resultSet.getString(4);
         		landedAtWarehouseDate.setDate(resultSet.getDate(5));
        		rotationNumber = resultSet.getString(6); quantity.setNumber(resultSet.getInt(7));
        		// Text columns are trimmed when present and left null when the database returns
        		// null.
        		if (productCode != null) productCode = productCode.trim();
        		if (productDescription != null) productDescription = productDescription.trim();
        		if (rotationNumber != null) rotationNumber = rotationNumber.trim();
            	Vector<Object> newRow = new Vector<>();
            	newRow.addElement(productCode);
            	newRow.addElement(productDescription);
            	newRow.addElement(landedAtWarehouseDate.getText());
            	newRow.addElement(rotationNumber);
            	newRow.addElement(quantity.getText());
            	rows.addElement(newRow);
            	Vector<Object> newKey = new Vector<>();
            	newKey.addElement(new Long(posStockItemID));
            	newKey.addElement(new Long(productID));
            	keys.addElement(newKey);
         		numCurrentSetRows++; //also using to keep track of row keys
                lastRecordSetRow++;
        	}
        	// A full page is followed by a probe row. If none exists, endOfRecords is set so
        	// Forward is disabled even when the total is an exact multiple of 200.
        	if (!endOfRecords && !resultSet.next()) {
        		endOfRecords = true;
        	}
        	try {
        	    // A null event makes the JTable rebuild its columns and clear its selection, which
        	    // is why every caller reapplies column sizes, renderers and the first-row
        	    // selection.
        	    fireTableChanged(null);	//notify all listeners that table contents have possibly changed
        	} catch (Exception ex) {}
        	// For example, the second page of 950 matches reads "Records 201 to 400 [of 950]"; the
        	// bracketed figure is numRecords.
        	navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

    // Get and set
        public void clear() {
            rows = new Vector<>();
            keys = new Vector<>();
        	try {
        	    fireTableChanged(null);	//notify all listeners that table contents have possibly changed
        	} catch (Exception ex) {}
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
         * Returns the total match count numRecords, not the page size.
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
         * All five columns hold formatted text, so String is returned for each; any other index
         * gets Object.
         */
        public Class getColumnClass(int column) {
        	if (column == 0) return String.class;
        	if (column == 1) return String.class;
        	if (column == 2) return String.class;
        	if (column == 3) return String.class;
        	if (column == 4) return String.class;
        	return Object.class;
        }

        /**
         * Only the description column is editable, which lets the multi-line editor open on it.
         */
        public boolean isCellEditable(int row, int column) {
        	if (column == 1) return true;
        	else return false;
    	}

        /**
         * Column 0 is the stock item ID and column 1 the product ID; an index outside the loaded
         * page throws ArrayIndexOutOfBoundsException from Vector.elementAt.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Replaces one ID in place without firing any table event, since IDs are not shown in the
         * table.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Edits are stored only in the row vector, and only that cell is redrawn; nothing in this
         * class writes the change to the database.
         */
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    }
}
