/*
 * Shows a non-modal dialog listing porterage stock rows (product code, description, whole cases,
 * loose bottles, total bottles) for one porterage customer. It lists only rows with more than zero
 * bottles, and can narrow them to one product or a list of products. The constructor fills
 * parallel ID/name vectors for the customer combo box and then builds the dialog, and building the
 * dialog runs an initial find. find() makes the inner table model rebuild its SQL from shared
 * fields (selected customer, product filters, sort column and direction) and load the first page
 * of 200 rows; the back and forward buttons page by re-running the query and skipping rows. Chosen
 * rows go back to the parent object through reflective calls to selectProduct or selectProducts,
 * and popupClosed is invoked on close.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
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
import java.awt.event.InputEvent;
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
 * 
 * This class allows the user to choose a data item from a filtered list
 * 
 */
 
class ChoosePorterageStockItem implements KeyListener {
	
	/**
	 * Target of the reflective callbacks: selectProduct, selectProducts and popupClosed are looked
	 * up on its runtime class with getMethod, so they must be public and have the exact parameter
	 * types used here.
	 */
	private Object parent;
	/**
	 * Owns the dialog, is the base for centring it and gets the wait cursor during find, so it
	 * must not be null.
	 */
	private JFrame parentFrame;

	/**
	 * Passed unchanged to ChooseProduct; the stock query filters on the porterage customer, not on
	 * this ID.
	 */
	private long customerID;
	/**
	 * When nonzero, the window-open handler preselects this customer, locks the combo box and
	 * opens the product chooser at once; zero lets the user pick a customer first.
	 */
	private long porterageCustomerID;
	
	/**
	 * Passed unchanged to ChooseProduct.
	 */
	private int mode;
	private EscapeDialog dialog;
	private ChoosePorterageStockItemModel chooseStockItemModel = new ChoosePorterageStockItemModel();
	private JTable chooseStockItemTable = new JTable(chooseStockItemModel);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index used for the order by clause; 1 (description) ascending is the default,
	 * and header clicks change it.
	 */
	private int sortColumn = 1;
	private String sortDirection = "asc";
	private AutoCompleteComboBox porterageCustomerName = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Single-product filter; when nonzero it takes precedence over multiProductIDParam in
	 * executeQuery.
	 */
	private long productIDParam = 0;
	/**
	 * Comma-separated product IDs used in an "in (...)" filter when productIDParam is 0; empty
	 * means no product filter.
	 */
	private String multiProductIDParam = "";
	private TextField productDescriptionParam = new TextField(35);
	private JButton getProduct = new JButton("Choose");
	private JButton okay;
	private long stockID;
	private long productID;
	private String productCode;
	private String productDescription;
	/**
	 * Last non-negative row index reported by the selection listener; double-click and Enter read
	 * the chosen row from here.
	 */
	private int selectedRow = 0;
	/**
	 * Row that was selected before the latest selection change, used by keyTyped when Enter comes
	 * from the table itself.
	 */
	private int previousSelectedRow = 0;	
	private ChooseProduct chooseProduct;
	/**
	 * Index 0 of both vectors is a placeholder (ID 0, empty name), so a combo index equals the
	 * matching vector index.
	 */
	private Vector<Long> porterageCustomerIDs = new Vector<Long>();
	private Vector<String> porterageCustomerNames = new Vector<String>();
	/**
	 * Combo index at the last customer-triggered find; the combo listener compares against it so
	 * that re-selecting the same entry does not run a new query.
	 */
	private int currentPorterageCustomerIndex = 0;
	
	/**
	 * Creates a ChoosePorterageStockItem instance.
	 *
	 * @param parent The parent being called.
	 * @param parentFrame The parent frame.
	 * @param customerID The customer ID.
	 */
	 
	ChoosePorterageStockItem (Object parent, JFrame parentFrame, long customerID, long porterageCustomerID, int mode) {

		// The fields must be set before getPorterageCustomers and createDialog run, because the
		// window and product handlers read them.
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.customerID = customerID;
		this.porterageCustomerID = porterageCustomerID;
		this.mode = mode;
		
		// A failed customer load is reported, but the dialog is still built.
		try {
			getPorterageCustomers();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		createDialog();
	}
	
	/**
	 * Create dialog.
	 */
	
	private void createDialog() {
		
		JToolBar toolBar;
		JPanel filterPanel;
		JScrollPane resultsPane;
		JPanel navigationPanel;
		Box workBox;
		Box filterBox;
		Box resultsBox;
		Box navigationBox;
		JPanel workPanel;
		
		// Create dialog
		
		dialog = new EscapeDialog(parentFrame, "Porterage Stock Items", false);
		
		// windowOpened runs after the initial find, so a preset customer is applied here;
		// setSelectedItem fires the combo listener, which runs find for that customer before the
		// product chooser opens.
		dialog.addWindowListener(new WindowAdapter() {				
			public void windowOpened(WindowEvent e) {
			
				// getPorterageCustomerName returns null when the preset ID is not among the loaded
				// porterage customers.
				if (porterageCustomerID == 0) {
					porterageCustomerName.requestFocus();
				} else {
					porterageCustomerName.setSelectedItem(getPorterageCustomerName(porterageCustomerID));
					porterageCustomerName.setEnabled(false);
					productDescriptionParam.requestFocus();
					chooseProduct();
				}
			}
			
			// Both closing paths call closed(), so the parent is told whichever way the window
			// goes away.
			public void windowClosing(WindowEvent e) {
				closed();
			}
			
			public void windowClosed(WindowEvent e) {
				closed();
			}
		});
		
		// Create tool bar, filter panel, results table and navigation panel
		
		toolBar = createToolBar();
		// The filter panel, results table and navigation panel must exist before init(), because
		// find() touches the Ok button, the table and the navigation controls.
		filterPanel = setupFilterPanel();
		resultsPane = resultsTable();
		navigationPanel = setupNavigationPanel();
		
		// Perform initial search
		
		init();

		// Setup work panel

		workBox = Box.createVerticalBox();
		filterBox = Box.createHorizontalBox();		
		resultsBox = Box.createHorizontalBox();
		navigationBox = Box.createHorizontalBox();
		
		filterBox.add(filterPanel); 
		resultsBox.add(resultsPane); 
		navigationBox.add(navigationPanel); 
		
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		workPanel = new JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

	 	// Add work panel to dialog
		
		dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
		dialog.getContentPane().add(workPanel, BorderLayout.CENTER);

		// Show dialog in the centre of parent frame
		
		dialog.pack();
		// Centres the dialog on the frame. For example, a frame at (100,50) sized 800x600 and a
		// dialog sized 600x400 give offsets (100,100), so the dialog is placed at (200,150).
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);
        dialog.setVisible(true);
        
	}
	
	/**
	 * Builds Clear, Find and Clear filter buttons. Each button also gets this class as key
	 * listener, so Ctrl+F, Ctrl+L and Ctrl+T work while the button has focus.
	 */
	private JToolBar createToolBar() {
		
		JButton clearButton;
		JButton clearFilterButton;
		JButton findButton;
		JToolBar toolBar;

		// Create tool bar buttons
		
		clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22, 22));
		clearButton.setToolTipText("Clear");
		clearButton.addKeyListener(this);
		clearButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear();
			}
		});

		clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22, 22));
		clearFilterButton.setToolTipText("Clear filter");
		clearFilterButton.addKeyListener(this);
		clearFilterButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearFilter();
			}
		});

		findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22, 22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);
		findButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				find();
			}
		});

		// Create tool bar
		
		toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		toolBar.add(clearButton);
		toolBar.add(findButton);
		toolBar.addSeparator(new Dimension(10, 0));
		toolBar.add(clearFilterButton);

		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

		// Return tool bar

		return toolBar;
	}

	/**
	 * Lays out two label rows beside two field rows (customer combo; product description and
	 * Choose button), with the Ok button on the right.
	 */
	private JPanel setupFilterPanel() {
		
		JPanel filterPanel;
		JPanel filterDetailPanel;
		JPanel labelPanel;
		JPanel fieldPanel;
		JPanel buttonPanel;
		JPanel porterageCustomerPanel;
		JPanel productPanel;
		
		// Create ok button

		okay = new JButton("Ok");
		okay.setMnemonic(KeyEvent.VK_O);
		// Ok stays disabled until find() loads at least one row.
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected stock item(s)");
		okay.setPreferredSize(new Dimension(77, 25));
		okay.addKeyListener(this);
		// Ok returns every selected row through selectProducts when rows exist, and closes the
		// dialog either way.
		okay.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (chooseStockItemModel.getRowCount() > 0) {
					selectProducts();
				}
				dialog.dispose();
			}
		});
		
		// Create porterage customer combo-box

		porterageCustomerName.setEditable(true);
		porterageCustomerName.setBackground(Color.white);
		// Strict mode on the editable combo box; setDataList in getPorterageCustomers supplies its
		// entries.
		porterageCustomerName.setStrict(true);
		// Re-runs the search only when the selected index really changes; the new index is stored
		// first so that the nested find does not repeat.
		porterageCustomerName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (porterageCustomerName.getSelectedIndex() != currentPorterageCustomerIndex) {
					currentPorterageCustomerIndex = porterageCustomerName.getSelectedIndex();
					find();
				}
			}
		});
		
		// Create product description
		
		productDescriptionParam.setEditable(false);
		productDescriptionParam.addKeyListener(this);
		
		// Create get product button
		
		getProduct.setMnemonic(KeyEvent.VK_C);
		getProduct.setFont(getProduct.getFont().deriveFont((float) 11.0));
		getProduct.setToolTipText("Choose a product");
		getProduct.setPreferredSize(new Dimension(60, 21));
		getProduct.addKeyListener(this);
		getProduct.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0 is the empty placeholder, so a real porterage customer is required
				// before products can be chosen.
				if (porterageCustomerName.getSelectedIndex() == 0) {
					porterageCustomerName.requestFocus();
					JOptionPane.showMessageDialog(dialog, "Please select a porterage customer", "Error", JOptionPane.ERROR_MESSAGE);
				} else {
					chooseProduct();
				}
			}
		});

		// Create porterage customer panel
		
		porterageCustomerPanel = new JPanel();
		porterageCustomerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		porterageCustomerPanel.add(porterageCustomerName);
					
		// Create product panel

		productPanel = new JPanel();
		productPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		productPanel.add(productDescriptionParam);
		productPanel.add(getProduct);
		
		// Create labels panel

		labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelPanel.add(new JLabel("Porterage customer: "));
		labelPanel.add(new JLabel("Product: "));
		
		// Create fields panel

		fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldPanel.add(porterageCustomerPanel);
		fieldPanel.add(productPanel);

		// Create filter detail panel

		filterDetailPanel = new JPanel();
		filterDetailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));	
		filterDetailPanel.add(labelPanel);		
		filterDetailPanel.add(fieldPanel);
		
		// Create button panel

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(okay, BorderLayout.NORTH);
		
		// Create filter panel

		filterPanel = new JPanel();
		filterPanel.setLayout(new BorderLayout());
		filterPanel.add(filterDetailPanel, BorderLayout.WEST);
		filterPanel.add(buttonPanel, BorderLayout.EAST);
		
		// Return filter panel
		
		return filterPanel;
	}
	
	/**
	 * Wraps the table in a scroll pane. The row height is doubled so that the multi-line
	 * description renderer can show two lines.
	 */
	private JScrollPane resultsTable() {
		
		JScrollPane scrollpane;
		JTableHeader th;
		
		scrollpane = new JScrollPane(chooseStockItemTable);
        chooseStockItemTable.setPreferredScrollableViewportSize(new Dimension(580, 350));
		setColumnSizes();
		setColumnCells();
		chooseStockItemTable.setShowHorizontalLines(false);
		chooseStockItemTable.setRowHeight(chooseStockItemTable.getRowHeight() * 2);
	
		th = chooseStockItemTable.getTableHeader();
		// Maps the clicked header position to a model column, so reordered columns still sort
		// correctly. A click on the current sort column flips asc/desc; a click on another column
		// sorts that column ascending. Example: on column 1 asc, clicking column 1 gives desc,
		// then clicking column 3 sorts by loose bottles asc.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = chooseStockItemTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = chooseStockItemTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) {
							sortDirection = "desc";
						} else {
							sortDirection = "asc";
						}
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});

		// Keeps the previous row before recording the new one; a negative selectedRow is stored as
		// 0.
		chooseStockItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {

				int row;

				// If necessary, update the selected row

				if (selectedRow < 0) {
					previousSelectedRow = 0;
				} else {
					previousSelectedRow = selectedRow;
				}

				// getMinSelectionIndex is -1 when the selection is cleared; selectedRow then keeps
				// its last value.
				row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
				if (row >= 0) {
					selectedRow = row;
				}
			}
		});

		// A double-click returns the single row at selectedRow: the key vector gives stock ID (0)
		// and product ID (1), and the value columns give code (0) and description (1).
		chooseStockItemTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					stockID = ((Long) chooseStockItemModel.getKeyValueAt(selectedRow, 0)).longValue();
					productID = ((Long) chooseStockItemModel.getKeyValueAt(selectedRow, 1)).longValue();
					productCode = (String) chooseStockItemModel.getValueAt(selectedRow, 0);
					productDescription = (String) chooseStockItemModel.getValueAt(selectedRow, 1);
					selectProduct();
					dialog.dispose();
				}
			}
		});

		chooseStockItemTable.addKeyListener(this);

		// Return results pane

		return scrollpane;
	}
	
	/**
	 * Builds the "Records x to y [of n]" label and the back/forward buttons. Both buttons start
	 * disabled, and find() makes them visible.
	 */
	private JPanel setupNavigationPanel() {

		JPanel navButtonPanel;
		JPanel navLabelPanel;
		JPanel navPanel;

		// Create buttons and labels
		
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

		// Navigate back
		
		navigateBack.addActionListener(new java.awt.event.ActionListener() {
			// Loads the previous page, then reapplies column setup because the model's change
			// event rebuilds the columns. Row 0 is reselected, and each button is re-enabled from
			// the model state: back while the first row shown is not 1, forward while more rows
			// may remain.
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					chooseStockItemModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					chooseStockItemTable.addRowSelectionInterval(0, 0);
					chooseStockItemTable.requestFocus();
					if (chooseStockItemModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (chooseStockItemModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Navigate forward
		
		navigateForward.addActionListener(new java.awt.event.ActionListener() {
			// Same as the back handler but loads the next page; both handlers share the
			// button-state rules.
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					chooseStockItemModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					chooseStockItemTable.addRowSelectionInterval(0, 0);
					chooseStockItemTable.requestFocus();
					if (chooseStockItemModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (chooseStockItemModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Create navigation label panel
				
		navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);
		
		// Create navigation button panel
		
		navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		
		// Create navigation panel

		navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		// Return navigation panel

		return navPanel;
	}
	
	/**
	 * Preferred widths 100+300+60+60+60 add up to 580, which is the viewport width set in
	 * resultsTable.
	 */
	private void setColumnSizes() {

		TableColumn column = null;
		JTableHeader header;
		
		// Sku
		
		column = chooseStockItemTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);

		// Description
		
		column = chooseStockItemTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(300);

		// Whole cases
		
		column = chooseStockItemTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(60);

		// Loose bottles
		
		column = chooseStockItemTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(60);

		// Total bottles
		
		column = chooseStockItemTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(60);

		// Set header height
		
		header = chooseStockItemTable.getTableHeader();
		// A 32-pixel header leaves room for the two-line HTML column names.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));			
	}
	
	/**
	 * Installs the header tooltip and alignment, plus per-column renderers. The description column
	 * also gets a multi-line editor. This must run again after every model reload, since the
	 * reload recreates the table columns.
	 */
	private void setColumnCells() {

		TableCellRenderer headerRenderer;
		MyDefaultCellRenderer renderer;
		MultiLineCellRenderer multiLineRenderer;
		MultiLineCellEditor editor = null;

		// Setup column header
		
		headerRenderer = chooseStockItemTable.getTableHeader().getDefaultRenderer();
		// The shared header renderer is changed only if it is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Porterage Stock");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		renderer = new MyDefaultCellRenderer();
		multiLineRenderer = new MultiLineCellRenderer();
		
        // Product code
        
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		chooseStockItemTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // Product description
        
        multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Product description");
		chooseStockItemTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		// The description column is editable (see isCellEditable), so clicks there reach this
		// editor. Its double-click handler performs the same single-row selection as the table's
		// own.
		editor = new MultiLineCellEditor(parentFrame, "Product Description", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					stockID = ((Long) chooseStockItemModel.getKeyValueAt(selectedRow, 0)).longValue();					
					productID = ((Long) chooseStockItemModel.getKeyValueAt(selectedRow, 1)).longValue();
					productCode = (String) chooseStockItemModel.getValueAt(selectedRow, 0);
					productDescription = (String) chooseStockItemModel.getValueAt(selectedRow, 1);
					selectProduct();
					dialog.dispose();
				}
			}
		});
		// Key events in the editor reach keyTyped, so Enter and Escape also work while editing a
		// description.
		editor.addKeyListener(this);
		chooseStockItemTable.getColumnModel().getColumn(1).setCellEditor(editor);
        
        // Whole cases
        
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of whole cases");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		chooseStockItemTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        // Loose bottles
        
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of loose bottles");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		chooseStockItemTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		
        // Total bottles
        
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total number of bottles");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		chooseStockItemTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

	}
	
	/**
	 * Reverse lookup in the parallel vectors; returns null when the ID is not loaded.
	 */
	private String getPorterageCustomerName(long porterageCustomerID) {

		// Declarations
		
		int i;
		String porterageCustomerName = null;	

		// Get porterage customer name
		
		i = porterageCustomerIDs.indexOf(Long.valueOf(porterageCustomerID));
		if (i >= 0) {
			porterageCustomerName = porterageCustomerNames.elementAt(i);
		}

		// Return name
		
		return porterageCustomerName;
	}

	/**
	 * Returns the ID paired with the first matching name, or 0 for an unknown name, a null name or
	 * the empty placeholder.
	 */
	private long getPorterageCustomerID(String porterageCustomerName) {

		// Declarations
		
		int i;
		Long porterageCustomerID = new Long(0);	

		// Get porterage customer ID
		
		i = porterageCustomerNames.indexOf(porterageCustomerName);
		if (i >= 0) {
			porterageCustomerID = porterageCustomerIDs.elementAt(i);
		}

		// Return ID
		
		return porterageCustomerID.longValue();
	}

	private void getPorterageCustomers() throws Exception {
		
		// Declarations
		
		String query;
		ResultSet resultSet;

		long customerID;
		String customerName;
		String addressLine1;
		String addressLine2;
		String addressLine3;
		String addressTown;
		String addressCounty;
		String addressPostcode;
		String addressCountry;

		// Get existing data items
	
		porterageCustomerIDs.removeAllElements();
		porterageCustomerNames.removeAllElements();
		// The placeholder is added before the query, so index 0 is blank even when no customers
		// are found.
		porterageCustomerIDs.addElement(new Long(0));
		porterageCustomerNames.addElement("");
	
		query = " select tblCustomer.ID,"+
			"\t tblCustomer.TradingName,"+
			"        tblAddress.Line1,"+
			"        tblAddress.Line2,"+
			"        tblAddress.Line3,"+
			"        tblAddress.Town,"+
			"        tblAddress.County,"+
			"        tblAddress.Postcode,"+
			"        tblAddress.Country"+
			" from   tblCustomer"+
			" left join tblAddress on"+
			"     tblAddress.ID = tblCustomer.AddressID"+
			" where  tblCustomer.Porterage = 'T'"+
			" order by tblCustomer.TradingName";
			
		try {
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				customerID = resultSet.getLong(1);
				customerName = resultSet.getString(2);
				addressLine1 = resultSet.getString(3);
				addressLine2 = resultSet.getString(4);
				addressLine3 = resultSet.getString(5);
				addressTown = resultSet.getString(6);
				addressCounty = resultSet.getString(7);
				addressPostcode = resultSet.getString(8);
				addressCountry = resultSet.getString(9);
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					porterageCustomerIDs.addElement(new Long(customerID));
					porterageCustomerNames.addElement(customerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			// Rewraps SQL errors with SQL state and vendor code; the caller shows the message.
			throw new Exception(ex.getMessage() + 
					" [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		// The combo box receives the name vector only after a successful load.
		porterageCustomerName.setDataList(porterageCustomerNames);
		porterageCustomerName.setPreferredSize(new Dimension(700, 20));

	}

	/**
	 * Calls parent.selectProduct(Long, Long, String, String) with the single chosen row. getMethod
	 * matches parameter types exactly, so a parent method declared with primitive long would not
	 * be found; that case only prints a stack trace.
	 */
	private void selectProduct() {

		// Declarations

		Class[] parameterTypes;
		Object[] arguments;
		Method selectProductMethod;

		// Call selectProduct method
		
		try {
			  parameterTypes = new Class[] {
				 Long.class, // Stock ID
				 Long.class, // Product ID
				 String.class, // Product code
				 String.class // Product description
			};

			arguments = new Object[] {
				new Long(stockID),
				new Long(productID),
				productCode,
				productDescription
			};

			selectProductMethod = parent.getClass().getMethod("selectProduct", parameterTypes);				
			selectProductMethod.invoke(parent, arguments);
		} catch ( NoSuchMethodException e ) {
			  e.printStackTrace();
		} catch ( IllegalAccessException e ) {
			  e.printStackTrace();
		} catch ( InvocationTargetException e ) {
			  // Failures thrown inside the parent's method arrive wrapped in
			  // InvocationTargetException and are shown to the user.
			  JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Builds one four-element vector per selected row: stock ID, product ID, code, description. It
	 * passes the list to parent.selectProducts(Vector). Selected view row indices are used
	 * directly as model indices.
	 */
	@SuppressWarnings("unchecked")
	private void selectProducts() {

		// Declarations

		int rowID;
		Vector<Vector<Object>> products = new Vector<Vector<Object>>();
	    Vector<Object> product;
	    Long stockID;
	    Long productID;
		String productCode;
		String productDescription;
		Class[] parameterTypes;
		Object[] arguments;
		Method selectProductsMethod;

		// Create products

		for (int i = 0; i < chooseStockItemTable.getSelectedRowCount(); i++) {
			rowID = chooseStockItemTable.getSelectedRows()[i];
			stockID = ((Long) chooseStockItemModel.getKeyValueAt(rowID, 0));
			productID = ((Long) chooseStockItemModel.getKeyValueAt(rowID, 1));
			productCode = (String) chooseStockItemModel.getValueAt(rowID, 0);
			productDescription = (String) chooseStockItemModel.getValueAt(rowID, 1);
			product = new Vector<Object>();
			product.addElement(stockID);
			product.addElement(productID);
			product.addElement(productCode);
			product.addElement(productDescription);
			products.addElement(product);
		}
		
		// If no products to select, then return
		
		if (products.isEmpty()) {
			return;
		}

		// Call selectProducts method
		
		try {
			  parameterTypes = new Class[] {
				 Vector.class
			};

			arguments = new Object[] {
				products
			};

			selectProductsMethod = parent.getClass().getMethod("selectProducts", parameterTypes);				
			selectProductsMethod.invoke(parent, arguments);
		} catch ( NoSuchMethodException e ) {
			  e.printStackTrace();
		} catch ( IllegalAccessException e ) {
			  e.printStackTrace();
		} catch ( InvocationTargetException e ) {
			  JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * Tells the parent that the popup is gone by calling a no-argument popupClosed. A parent
	 * without that method is silently skipped.
	 */
	private void closed() {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method popupClosedMethod = parent.getClass().getMethod("popupClosed", parameterTypes);
			popupClosedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			// Do nothing
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes any open product chooser so only one exists, and clears the shown description before
	 * opening a new one.
	 */
	private void chooseProduct() {
		if (chooseProduct != null) {
			chooseProduct.close();
		}
		productDescriptionParam.setText("");
		chooseProduct = new ChooseProduct(this, parentFrame, mode, 0, 0, customerID);
	}

	/**
	 * Public entry point that takes a vector of product IDs, sets the product filter from them and
	 * re-runs the search. An empty vector takes the list branch, which clears both product
	 * filters, and find then shows all stock for the customer.
	 */
	public void showProduct(Vector<Long> productIDs) throws Exception {

		// Declarations
		
		long productID;
		String query;
		ResultSet resultSet;
		
		// One ID becomes the single-product filter, but 0 means no search is run. Several IDs are
		// joined as a comma list, for example 12, 7 and 30 give "12,7,30". The single-product
		// filter is cleared for a list, so the list is then used.
		if (productIDs.size() == 1) {
			productIDParam = productIDs.elementAt(0).longValue();
			if (productIDParam != 0) {
				query = " select Description"+
						" from   tblProduct"+
						" where  ID = "+productIDParam;
				try {
					// The description is filled only when the product row exists; otherwise the
					// field stays as it was.
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						productDescriptionParam.setText(resultSet.getString(1));
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + 
							" [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
				}
				find();
			}
		} else {
			productIDParam = 0;
			multiProductIDParam = "";
			for (int i = 0; i < productIDs.size(); i++) {
				productID = productIDs.elementAt(i).longValue();
				if (!multiProductIDParam.equals("")) {
					multiProductIDParam += ",";
				}
				multiProductIDParam += "" + productID;
				productDescriptionParam.setText("");
			}
			find();
		}
		
	}

	/**
	 * Handle the key pressed event.
	 */

	public void keyPressed(KeyEvent ke) {

		// Declarations	

		KeyStroke keyStroke;
		KeyStroke ctrlF;
		KeyStroke ctrlL;
		KeyStroke ctrlT;
		KeyStroke f1;

		// Get keystroke

		keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
		ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
		ctrlT = KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK);

		f1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK);

		// Test keystroke

		if (keyStroke.equals(ctrlF)) {
			find();
		}
		if (keyStroke.equals(ctrlL)) {
			clear();
		}
		if (keyStroke.equals(ctrlT)) {
			clearFilter();
		}

	}

	/**
	 * Handle the key released event.
	 */

	public void keyReleased(KeyEvent ke) {
	}

	/**
	 * Handle the key typed event.
	 */

	public void keyTyped(KeyEvent ke) {

		// Declarations
		
		int rowID;

		// Enter key
		
		if (chooseStockItemModel.getRowCount() > 0) {
			// In a JTable, Enter normally moves the selection down before the typed event arrives,
			// so for the table the row from before that move is used.
			rowID = selectedRow;
			if (ke.getSource() instanceof JTable) {
				rowID = previousSelectedRow;
			}
			if (rowID < 0) {
				rowID = 0;
			}
			// Enter returns the row and closes the dialog, but only when the table has rows,
			// because the row lookups would fail on an empty model.
			if (ke.getKeyChar() == '\n') {
				stockID = ((Long) chooseStockItemModel.getKeyValueAt(rowID, 0)).longValue();
				productID = ((Long) chooseStockItemModel.getKeyValueAt(rowID, 1)).longValue();
				productCode = (String) chooseStockItemModel.getValueAt(rowID, 0);
				productDescription = (String) chooseStockItemModel.getValueAt(rowID, 1);
				selectProduct();
				dialog.dispose();
			}
		}
		
		// Escape key
		
		if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
			// Escape closes the dialog whether or not rows exist.
			closed();
			dialog.dispose();
		}

	}

	/**
	 * Initialise the dialog.
	 */

	// Called by class

	public void init() {
		// Searches with the current filters, then puts focus on the product field.
		find();
		productDescriptionParam.requestFocus();
	}

	/**
	 * Clear the dialog of all parameters.
	 */

	// Called by class

	public void clearFilter() {
		// Resets only the product filters; the customer selection is kept and no query runs until
		// the next find.
		productIDParam = 0;
		multiProductIDParam = "";
		productDescriptionParam.setText("");
	}

	/**
	 * Clear the dialog of all parameters & search results.
	 */

	public void clear() {

		// Clears the filter and empties the table. It then hides paging and disables Ok, leaving
		// the state find() sets when nothing matches.
		okay.setEnabled(false);
		clearFilter();
		chooseStockItemModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

	}

	/**
	 * Search the database for data items matching the parameters.
	 */
	
	public void find() {

		// The wait cursor is set on the frame, the dialog and the header, and reset at the end of
		// find.
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		chooseStockItemTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Populate model and set column sizes and cells

		try {
			// Errors are shown, and the method continues with whatever rows the model now holds;
			// nextRecordSet empties them before querying.
			chooseStockItemModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// If no rows, then disable the ok button

		if (chooseStockItemModel.getRowCount() < 1) {

			// Empties the model again so the table shows no rows before the controls are reset.
			chooseStockItemModel.clear();

			chooseStockItemModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			okay.setEnabled(false);
			// Params.navigation shows the no-match status message.
			Params.navigation.setStatus("No matching entries found");				

		} else {

			// Set row selections

			chooseStockItemTable.addRowSelectionInterval(0, 0);
			chooseStockItemTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			if (chooseStockItemModel.getEndOfRecords() == false) {
				navigateForward.setEnabled(true);
			}
			
			okay.setEnabled(true);
			
		}
		
		parentFrame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		chooseStockItemTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		
		// Repacks so the dialog fits the new content.
		dialog.pack();

	}

	/**
	 * Close the dialog.
	 */

	public void close() {
		if (dialog != null) {
			closed();
			dialog.dispose();
		}
	}

	// Inner class

	class ChoosePorterageStockItemModel extends AbstractTableModel {

		// Declarations
		
		String query, countQuery;
		ResultSet resultSet;
		/**
		 * HTML names let the header break into two lines inside its 32-pixel height.
		 */
		String[] columnNames = { 
			"<html><div align=center><small>" + "Product" + "<br>" + "Code" + "</small></div></html>",
			"<html><div align=center><small>" + "Description" + "</small></div></html>",
			"<html><div align=center><small>" + "Whole" + "<br>" + "Cases" + "</small></div></html>",
			"<html><div align=center><small>" + "Loose" + "<br>" + "Bottles" + "</small></div></html>",
			"<html><div align=center><small>" + "Total" + "<br>" + "Bottles" + "</small></div></html>"
		};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;

		// Constructor

		public ChoosePorterageStockItemModel() {
		}

		// Method to execute the SQL query

		public void executeQuery() throws Exception {

			String whereClause;

			// Clear and format the SQL query

			query = " select tblPorterageStock.ID," +
				"\t     tblProduct.ID," +
				"\t     tblProduct.ProductCode," +
				"\t     tblProduct.Description," +
				"        tblPorterageStock.WholeCases," +
				"        tblPorterageStock.LooseBottles," +
				"        tblPorterageStock.TotalBottles" +
				" from   tblPorterageStock" +
				" left join tblProduct on" +
				"     tblProduct.ID = tblPorterageStock.ProductID";
			countQuery = " select count(*)" +
				" from   tblPorterageStock" +
				" left join tblProduct on" +
				"     tblProduct.ID = tblPorterageStock.ProductID";
			whereClause = " where" +
				"     tblPorterageStock.TotalBottles > 0 and" +
				"\t     tblPorterageStock.CustomerID = "+getPorterageCustomerID((String) porterageCustomerName.getSelectedItem());
			
			if (productIDParam != 0) {
				if (whereClause == null) {
					whereClause = " where tblProduct.ID = " + productIDParam;
				} else {
					whereClause += " and tblProduct.ID = " + productIDParam;
				}
			} else if (!multiProductIDParam.equals("")) {
				if (whereClause == null) {
					whereClause = " where tblProduct.ID in (" + multiProductIDParam + ")";
				} else {
					whereClause += " and tblProduct.ID in (" + multiProductIDParam + ")";
				}
			}
			
			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}

			// Sorting
			
			if (sortColumn == 0) {
				query += " order by tblProduct.ProductCode " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by tblProduct.Description " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by tblPorterageStock.WholeCases " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by tblPorterageStock.LooseBottles " + sortDirection;
			}
			if (sortColumn == 4) {
				query += " order by tblPorterageStock.TotalBottles " + sortDirection;
			}

			// Execute count query

			try {
				// A failed count is shown, but loading continues, so the label then shows the
				// earlier total.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Reset first and last record set rows

			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			// Get first record set

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

		}

		/**
		 * Stores the row count of countQuery in numRecords for the navigation label.
		 */
		public void getNumRecords() throws Exception {

			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + 
						" [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());			
			}

		}

		/**
		 * Re-runs the full query and skips the lastRecordSetRow rows already shown, then loads up
		 * to 200 more. Example with 450 matches: page 1 loads 1-200; the next call skips 200 rows
		 * (firstRecordSetRow ends at 201) and loads 201-400; the one after that loads 401-450 and
		 * sets endOfRecords when the result set runs out.
		 */
		public void nextRecordSet() throws Exception {

			// If end of records, then return

			if (endOfRecords) {
				return;
			}

			// Initialise

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// Open recordset

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + 
						" [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());			
			}

			// If navigating forward, then skip to next record set

			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// Load data

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();

		}

		/**
		 * Re-runs the query and skips to the start of the page before the current one. Example:
		 * showing 401-450 (last 450, 50 current), it skips 450 - (50 + 200) = 200 rows, sets first
		 * to 201 and last to 200, and loading brings last to 400. From 201-400 the skip count is
		 * 0, giving rows 1-200.
		 */
		public void previousRecordSet() throws Exception {

			// If first row, then return

			if (firstRecordSetRow == 1) {
				return;
			}

			// Initialise

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// Open recordset

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + 
						" [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());			
			}

			// If navigating backwards, then skip to the previous record set

			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows; 
			}

			// Load data

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();

		}

		/**
		 * Reads up to numRecordSetRows rows from the open result set, trimming the code and
		 * description. The three counts go through LightNumberField so the table stores text,
		 * matching getColumnClass. lastRecordSetRow grows by one per row, which is how paging
		 * tracks its position.
		 */
		private void loadRecordSet() throws Exception {
			
			// Declarations
			
			Vector<Object> newRow;
			Vector<Object> newKey;
			long stockID;
			long productID;
			String productCode;
			String productDescription;
			LightNumberField wholeCases = new LightNumberField();
			LightNumberField looseBottles = new LightNumberField();
			LightNumberField totalBottles = new LightNumberField();
			
			// Load next record set
		
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
	
				if (resultSet.next()) {
		
					stockID = resultSet.getLong(1);
					productID = resultSet.getLong(2);
					productCode = resultSet.getString(3);
					productDescription = resultSet.getString(4);
					wholeCases.setNumber(resultSet.getInt(5));
					looseBottles.setNumber(resultSet.getInt(6));
					totalBottles.setNumber(resultSet.getInt(7));
	
					if (productCode != null) productCode = productCode.trim();
					if (productDescription != null) productDescription = productDescription.trim();
	
					newRow = new Vector<Object>();
					newRow.addElement(productCode);
					newRow.addElement(productDescription);
					newRow.addElement(wholeCases.getText());
					newRow.addElement(looseBottles.getText());
					newRow.addElement(totalBottles.getText());
	
					rows.addElement(newRow);
	
					newKey = new Vector<Object>();
					newKey.addElement(new Long(stockID));
					newKey.addElement(new Long(productID));
	
					keys.addElement(newKey);
	
					numCurrentSetRows++;
					lastRecordSetRow++;
	
				} else {				
					// Running out of rows marks the end, so forward navigation is refused
					// afterwards.
					endOfRecords = true;
					break;
				}
	
			}
			
            // Update tables

        	try {
            	// JTable treats a null event as a structure change: it rebuilds its columns and
            	// clears the selection. That is why callers reapply column sizes and renderers and
            	// reselect row 0 after each load.
            	fireTableChanged(null);
        	} catch (Exception e) {  
            	// Ignore exception
        	}
			
			// Update navigation label
			
			navigateLabel.setText( "Records " +
				getFirstRecordSetRow() + " to " +
				getLastRecordSetRow() + " [of " +
				getNumRecordSetRows() + "]");
			
		}
		
		/**
		 * Empties the displayed rows and keys; the paging counters and the SQL are left as they
		 * are.
		 */
		public void clear() {

			// Reset the model

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// Notify model changed

			try {
				fireTableChanged(null);
			} catch (Exception e) {
				// Do nothing
			}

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

		public int getNumRecordSetRows() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		// Method required by JTable implementation

		public int getColumnCount() {
			return columnNames.length;
		}

		// Method required by JTable implementation

		public int getRowCount() {
			return rows.size();
		}

		// Method required by JTable implementation

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		// Method required by JTable implementation

		@SuppressWarnings("unchecked")
		public Class getColumnClass(int column) {

			// Every known column holds text, since loadRecordSet stores the counts as strings.
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return String.class;
			}
			if (column == 2) {
				return String.class;
			}
			if (column == 3) {
				return String.class;
			}
			if (column == 4) {
				return String.class;
			}
            return Object.class;
            
		}

		// Method required by JTable implementation

		public boolean isCellEditable(int row, int column) {
			// Only the description column is editable, which lets its multi-line editor open.
			if (column == 1) {
				return true;
			} else {
				return false;
			}
		}

		// Get a key value for a row

		public Object getKeyValueAt(int aRow, int aColumn) {
			// Column 0 is the stock ID and column 1 the product ID; a row outside the current page
			// throws from Vector.elementAt.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		// Set a key value for a row

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		// Method required by JTable implementation

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		// Method required by JTable implementation

		public void setValueAt(Object value, int row, int column) {
			// Changes only the cached page row and notifies the table; nothing is written to the
			// database.
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

	} // End ChoosePorterageStockItemModel

}
