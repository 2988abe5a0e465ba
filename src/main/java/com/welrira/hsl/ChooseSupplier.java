/*
 * Shows a non-modal supplier picker dialog. It builds a one-column table of active supplier names
 * from tblSupplier, optionally narrowed by supplier type and by a name filter, and hands the
 * chosen suppliers back to a caller object. A search runs while the dialog is being built and
 * again on Find, Ctrl+F or a header click; each search rebuilds the SQL in the inner table model,
 * which keeps supplier names and their hidden IDs in two parallel row lists. The picks are
 * accepted with Ok, a double click or Enter, and are then passed as ID/name pairs to the caller's
 * public showSupplier(Vector) method through reflection.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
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
import java.sql.PreparedStatement;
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
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registered as key listener on the toolbar buttons, the Ok button, the filter field and the
 * table, so the hotkeys and Enter/Escape work whichever of these has focus.
 */
class ChooseSupplier implements KeyListener
{
	/**
	 * Receiver of the chosen suppliers; its class must declare a public showSupplier(Vector)
	 * method, because showSupplier() looks it up by name through reflection.
	 */
	private Object parent;
	/**
	 * Owner of the dialog, used to centre it and to show a wait cursor during searches;
	 * createDialog only builds a dialog for a JFrame or an EscapeDialog owner.
	 */
	private Window parentFrame;
	/**
	 * Value compared with SupplierType in the where clause; 0 means no type condition is added.
	 */
	private int supplierType;
	private EscapeDialog dialog;
	/**
	 * Created together with the table at construction, so the table is bound to this model for the
	 * dialog's whole life.
	 */
	private ChooseSupplierModel chooseSupplierModel = new ChooseSupplierModel();
	private JTable chooseSupplierTable = new JTable(chooseSupplierModel);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model index of the column last clicked in the header; the only column is 0, which is the
	 * case executeQuery orders by.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc", appended as written to the order by clause.
	 */
	private String sortDirection = "asc";
	private TextField supplierNameFilter = new TextField(20);
	/**
	 * Built in setupFilterPanel and enabled by find() only when a search returns rows.
	 */
	private JButton okay;
	
	
	/**
	 * Uses the application-wide Params.frame as the owner and builds and shows the dialog at once.
	 */
	ChooseSupplier(Object parent, int supplierType)
	{
		this.parent = parent;
		this.parentFrame = Params.frame;
		this.supplierType = supplierType;
		
		createDialog();
	}

	
	/**
	 * Same as the other constructor, but with an explicit owner window, for use when opened from
	 * another dialog.
	 */
	ChooseSupplier(Object parent, Window parentFrame, int supplierType)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.supplierType = supplierType;
		
		createDialog();
	}
	
	
	/**
	 * The sub-builders have to run before init(), because find() touches the Ok button, the
	 * navigation controls and the table.
	 */
	private void createDialog()
	{
		//
		// Create a dialog and add all components to it
		//
		if (parentFrame instanceof JFrame)
		{
			dialog = new EscapeDialog((JFrame)parentFrame, "Suppliers", false);
		}
		
		if (parentFrame instanceof EscapeDialog)
		{
			dialog = new EscapeDialog((EscapeDialog)parentFrame, "Suppliers", false);
		}

		// find() moves focus to the table when rows come back, so focus is sent back to the name
		// filter once the window actually opens.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				supplierNameFilter.requestFocus();
			}
		});

		
		JToolBar toolBar = createToolBar();
		JPanel filterPanel = setupFilterPanel();
		JScrollPane resultsPane = resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		// Runs the first search before layout, so the table already holds rows when pack() sizes
		// the dialog.
		init();
		
		// Organise the panels
		//
		Box workBox = Box.createVerticalBox();
		
		Box filterBox = Box.createHorizontalBox();
		Box resultsBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		filterBox.add(filterPanel);
		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);
		
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		JPanel workPanel = new JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new EmptyBorder(0,10,0,10));
		
		//
		// Add panels to the dialog
		//
		dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
		dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
		// Packing first gives the dialog a real size, which the centring arithmetic below needs.
		dialog.pack();
		
		//
		// Position the dialog
		//
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog over its owner; for example an 800-wide owner and a 500-wide dialog
		// give 400 - 250 = 150 pixels right of the owner's left edge.
		int translateX = (frameWidth/2)-(dialogWidth/2);
		int translateY = (frameHeight/2)-(dialogHeight/2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		
		// The dialog is non-modal, so this returns at once and the constructor finishes while the
		// dialog stays open.
		dialog.setVisible(true);
	}
	
	
	/**
	 * Set up toolbar
	 */
	private JToolBar createToolBar()
	{
		JButton clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22, 22));
		clearButton.setToolTipText("Clear");
		// Without this the Ctrl hotkeys would stop working once this button has taken focus.
		clearButton.addKeyListener(this);
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear();
			}
		});

		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22, 22));
		clearFilterButton.setToolTipText("Clear filter");
		clearFilterButton.addKeyListener(this);
		clearFilterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearFilter();
			}
		});
		
		JButton findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22, 22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);
		findButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				find();
			}
		});
		
		JToolBar toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolBar.add(clearButton);
		toolBar.add(findButton);
		toolBar.addSeparator(new Dimension(10,0));
		toolBar.add(clearFilterButton);

		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		return toolBar;
	}

	
	/**
	 * Set up filter options panel
	 */
	private JPanel setupFilterPanel()
	{
		// Accepts the current table selection; the same handling is reached by a double click or
		// by Enter.
		okay = new JButton("Ok");
		okay.setMnemonic(KeyEvent.VK_O);
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected supplier(s)");
		okay.setFont(okay.getFont().deriveFont((float) 11.0));
		okay.setPreferredSize(new Dimension(60, 20));
		okay.addKeyListener(this);
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The selection is only passed on when the table has rows, but the dialog is
				// closed in either case.
				if (chooseSupplierModel.getRowCount() > 0)
				{
					showSupplier();
				}
				dialog.dispose();
			}
		});
		
		// Enter typed here accepts the current selection (see keyTyped) rather than running a new
		// search; searching needs Find or Ctrl+F.
		supplierNameFilter.addKeyListener(this);
		
		JPanel supplierNamePanel = new JPanel();
		supplierNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierNamePanel.add(supplierNameFilter);
		// Blank label used only as horizontal spacing between the filter field and the Ok button.
		supplierNamePanel.add(new JLabel("          "));
		supplierNamePanel.add(okay);
				
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
		labelsPanel.add(new JLabel("Supplier name: "));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
		fieldsPanel.add(supplierNamePanel);
		
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(labelsPanel);
		filterPanel.add(fieldsPanel);
		
		return filterPanel;
	}
	

	private JScrollPane resultsTable()
	{
		//
		// Set up the table
		//
		JScrollPane scrollpane = new JScrollPane(chooseSupplierTable);
		
		// Sets the visible area of the table; 450 matches the preferred width that setColumnSizes
		// gives the single column.
		chooseSupplierTable.setPreferredScrollableViewportSize(new Dimension(450, 350));
		setColumnSizes();
		setColumnCells();
		chooseSupplierTable.setShowHorizontalLines(false);
		
		JTableHeader th = chooseSupplierTable.getTableHeader();
		// A click on the header picks the sort order and searches again, because sorting happens
		// in SQL and not in the table.
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = chooseSupplierTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = chooseSupplierTable.convertColumnIndexToModel(viewColumn);

				// getColumnIndexAtX gives -1 when the click falls outside every column, so that
				// case is ignored.
				if (e.getClickCount() == 1 && column != -1)
				{
					// Clicking the same column flips the direction, while clicking a new column
					// starts it at ascending; for example two clicks on column 0 go asc, then
					// desc.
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
					sortColumn = column;
					
					find();
				}
			}
		});

		// A double click accepts the selection, just like Ok, and closes the dialog.
		chooseSupplierTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					showSupplier();
					dialog.dispose();
				}
			}
		});
		
		chooseSupplierTable.addKeyListener(this);
		
		return scrollpane;
	}
	

	/**
	 * Builds the paging controls; both buttons start disabled, and find() or the handlers below
	 * enable them from the model's paging state.
	 */
	private JPanel setupNavigationPanel()
	{
		//
		// Set up the navigation buttons
		//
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
		
		//
		// Add action listeners
		//
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					// Reloads the model, which fires a full table change; that rebuilds the
					// columns and clears the selection, hence the column and selection calls that
					// follow.
					chooseSupplierModel.previousRecordSet();
					
					navigateBack.setCursor(Cursor.getDefaultCursor());
					
					setColumnSizes();
					setColumnCells();
					
					chooseSupplierTable.addRowSelectionInterval(0, 0);
					chooseSupplierTable.requestFocus();
					
					// Enable back button
					//
					if (chooseSupplierModel.getFirstRecordSetRow() == 1)
					{
						// A first row of 1 means the current set starts at the first record, so
						// there is nothing earlier to go back to.
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}

					// Enable forward button
					//
					if (chooseSupplierModel.getEndOfRecords())
					{
						// endOfRecords is set by loadRecordSet when the result set ran out during
						// or just after this set.
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
					
					// Same sequence as the back button, but loading the set after the rows already
					// shown.
					chooseSupplierModel.nextRecordSet();
					
					navigateForward.setCursor(Cursor.getDefaultCursor());					
					
					setColumnSizes();
					setColumnCells();
					
					chooseSupplierTable.addRowSelectionInterval(0, 0);
					chooseSupplierTable.requestFocus();
					
					// Enable back button
					//
					if (chooseSupplierModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}

					// Enable forward button
					//
					if (chooseSupplierModel.getEndOfRecords())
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
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}			
			}
		});
		
		//
		// Set up navigation panels
		//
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
		
		return navPanel;
	}
	
	
	/**
	 * Must be called again after each full table change, because the JTable rebuilds its columns
	 * and drops the width set here.
	 */
	private void setColumnSizes()
	{
		//
		// Set the column widths
		//
		TableColumn column = null;
		
		column = chooseSupplierTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(450);
	}

	
	/**
	 * Also has to run after each full table change, since the rebuilt column loses this renderer.
	 */
	private void setColumnCells()
	{
		//
		// Set the column cells
		//
		TableCellRenderer headerRenderer = chooseSupplierTable.getTableHeader().getDefaultRenderer();
		// Only a default header renderer is adjusted; any other renderer type is left as it is.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Suppliers");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
	
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Supplier");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		chooseSupplierTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	}	
	
	
	/**
	 * Collects one [ID, name] pair for each selected row, in the order getSelectedRows returns
	 * them, and hands the list to the parent; with no selection it passes an empty list.
	 */
	private void showSupplier()
	{
		Vector<Vector<Object>> suppliers = new Vector<Vector<Object>>();
			
		for (int i = 0; i < chooseSupplierTable.getSelectedRowCount(); i++)
		{
			// No row sorter is set on the table, so view row indices are used directly as model
			// indices.
			int rowId = chooseSupplierTable.getSelectedRows()[i];

			// The hidden key list runs parallel to the display rows, so the same index gives the
			// ID that belongs to the shown name.
			Long supplierID = (Long)chooseSupplierModel.getKeyValueAt(rowId, 0);
			String supplierName = (String)chooseSupplierModel.getValueAt(rowId, 0);
			
			// Add supplier id to suppliers vector
			Vector<Object> supplier = new Vector<Object>();
			supplier.addElement(supplierID);
			supplier.addElement(supplierName);
			suppliers.addElement(supplier);
		}
		
		//
		// Pass chosen supplier(s) back to parent to display
		// Parent will need to have a public method called showSupplier(Vector)
		// which this method can reflect.
		//
		try 
		{
			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = Vector.class;
			Object[] arguments = new Object[1];
			arguments[0] = suppliers;
			// getMethod only finds public methods whose parameter type is exactly Vector, so the
			// parent's method must match that signature.
			Method showSupplierMethod = parent.getClass().getMethod("showSupplier", parameterTypes);
			showSupplierMethod.invoke(parent, arguments);
		} 
		catch (NoSuchMethodException e)
		{
			// Lookup or invocation failures are only printed; the callers still close the dialog
			// afterwards.
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} 
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	
	// //////////////////////////////////////////////////////
	// //
	// //  Methods implementing the KeyListener interface
	// //
	// //////////////////////////////////////////////////////

	/**
	 * KeyPressed listener handling the hotkeys
	 */
	public void keyPressed(KeyEvent ke)
	{
		//
		// Simulate mnemonics/accelerators for the hotkeys:
		// CTRL+F = Find
		// CTRL+L = Clear
		// CTRL+G = Clear Filter
		//
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		
		// The char literals widen to int key codes, and 'F', 'L' and 'G' equal VK_F, VK_L and
		// VK_G, so these compare equal to the pressed key built above.
		KeyStroke ctrlF = KeyStroke.getKeyStroke('F', InputEvent.CTRL_MASK);
		KeyStroke ctrlL = KeyStroke.getKeyStroke('L', InputEvent.CTRL_MASK);
		KeyStroke ctrlG = KeyStroke.getKeyStroke('G', InputEvent.CTRL_MASK);
		
		// Find
		if (keyStroke.equals(ctrlF))
		{
			find();
		}

		// Clear
		if (keyStroke.equals(ctrlL))
		{
			clear();
		}
		
		// Clear filter
		if (keyStroke.equals(ctrlG))
		{
			clearFilter();
		}		
	}
	
	
	/**
	 * Listener used only to implement the interface
	 */
	public void keyReleased(KeyEvent ke)
	{
	}

		
	/**
	 * KeyTyped listener handling the Enter and Escape keys
	 */
	public void keyTyped(KeyEvent ke)
	{
		//
		// Choose option if Enter key pressed
		//
		if (chooseSupplierModel.getRowCount() > 0 && ke.getKeyChar() == '\n')
		{
			// Enter accepts the selection only when the table has rows; otherwise Enter is
			// ignored.
			showSupplier();
			dialog.dispose();
		}
		
		//
		// Close dialog if Escape key pressed
		//
		if (ke.getKeyChar() == KeyEvent.VK_ESCAPE)
		{
			dialog.dispose();
		}
	}

	/**
	 * Runs the first search, then puts focus back on the filter field, which find() moved to the
	 * table.
	 */
	public void init()
	{
		// Populate the table
		find();
		
		// Give focus to the supplier name filter
		supplierNameFilter.requestFocus();
	}
	
	
	/**
	 * Only empties the field; the table keeps its rows until the next search.
	 */
	public void clearFilter()
	{
		supplierNameFilter.setText("");
	}
	

	/**
	 * Leaves the model's paging counters as they are; the next find() resets them through
	 * executeQuery.
	 */
	public void clear()
	{
		// Clear the table
		okay.setEnabled(false);
		
		clearFilter();

		chooseSupplierModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	
	/**
	 * Shows a wait cursor on the owner, the dialog and the header during the query, and restores
	 * all three once the table and the controls have been updated.
	 */
	public void find()
	{
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		chooseSupplierTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		//
		// Populate the table
		//
		try
		{
			// Query failures are reported here, and the method then carries on with whatever rows
			// the model holds.
			chooseSupplierModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();
		
		if (chooseSupplierModel.getRowCount() < 1)
		{
			// Empty results message
			chooseSupplierModel.clear();
			// With no rows the paging label and buttons are hidden, Ok is disabled, and the
			// message goes to the application's status area instead of a popup.
			chooseSupplierModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
			okay.setEnabled(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// Selects the first row so that Ok or Enter has something to accept right after a
			// search.
			chooseSupplierTable.addRowSelectionInterval(0, 0);
			chooseSupplierTable.requestFocus();
			
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// A fresh search always starts on the first set, so back is disabled and forward
			// depends only on whether more records are left.
			if (!chooseSupplierModel.getEndOfRecords())
			{
				navigateForward.setEnabled(true);
			}
			
			okay.setEnabled(true);
		}
		
		parentFrame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		chooseSupplierTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

		// Resizes the dialog to fit the new table content and the shown or hidden paging controls.
		dialog.pack();		
	}


	/**
	 * Disposes of the dialog if it exists.
	 */
	public void close()
	{
		if (dialog != null)
		{
			dialog.dispose();
		}
	}

	
	/**
	 * This class is used within the JTable
	 */		
	class ChooseSupplierModel extends AbstractTableModel
	{
		/**
		 * SQL for the rows and for the count; both are rebuilt by each executeQuery call from the
		 * current filter and sort state.
		 */
		String query;
		String countQuery;
		/**
		 * Filter text wrapped in wildcards and bound as the single statement parameter, or null
		 * when the filter is empty.
		 */
		String nameParameter;
		/**
		 * Shared by getNumRecords and the record set loaders; each of them replaces and then
		 * closes it.
		 */
		ResultSet resultSet;
		String [] columnNames = {"Supplier"};
		/**
		 * Display rows (one name each) and hidden keys (one ID each), always replaced together so
		 * that index i in one matches index i in the other.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		
		boolean endOfRecords = false;
		/**
		 * One-based position of the first row of the current set; paging compares it with 1 to
		 * decide whether back is possible.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Number of records read up to the end of the current set, counted from the start of the
		 * result.
		 */
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size; with 500000 rows per set, most searches fit in a single set.
		 */
		int numRecordSetRows = 500000;
		
		
		public ChooseSupplierModel()
		{
		}

		
		/**
		 * Rebuilds both queries from the type, the name filter and the sort state, refreshes the
		 * count, resets paging and loads the first set; errors from loading are passed on to
		 * find().
		 */
		public void executeQuery() throws Exception
		{
			//
			// Define the various queries
			//
			query = " select ID, " +
			        "        Name " +
			        " from   tblSupplier";
			
			countQuery = " select count(*) " +
			             " from   tblSupplier";
			
			//
			// Build a dynamic where clause for the select statement
			//
			String whereClause = " where     Inactive = 'F'";
			
			// The where clause always starts with the Inactive condition, so each extra condition
			// is appended with "and".
			if (supplierType != 0)
			{
				if (whereClause == null)
				{
					whereClause = " where SupplierType = " + supplierType;
				}
				else
				{
					whereClause += " and SupplierType = " + supplierType;
				}			
			}
			
			nameParameter = null;
			// For example, a filter of acme becomes %acme%, which matches any name containing it;
			// the text is bound as a parameter and not spliced into the SQL.
			if (!supplierNameFilter.getText().equals(""))
			{
				// The filter text is bound as a statement parameter
				nameParameter = "%" + supplierNameFilter.getText() + "%";
				if (whereClause == null)
				{
					whereClause = " where Name like ?";
				}
				else
				{
					whereClause += " and Name like ?";
				}			
			}
					
			// The final query
			if (whereClause != null)
			{
				// The count query gets the same where clause, so it holds the same single
				// placeholder that runQuery binds.
				query += whereClause;
				countQuery += whereClause;
			}
			
			// Default ordering sequence
			if (sortColumn == 0)
			{
				// Ordering is applied only for column 0, which is the only column the header can
				// report.
				query += " order by Name " + sortDirection;
			}
			
			try
			{
				// A failing count is reported but does not stop the row query from running.
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Set the default navigation settings
			firstRecordSetRow = 1;
			// These reset values make nextRecordSet start at the first row and not skip anything.
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			//
			// Get the first record set
			//
			try
			{
				nextRecordSet();
			}
			catch (Exception e) 
			{
				throw e;
			}
		}

		
		/**
		 * Reads the single count value into numRecords, leaving it unchanged when the query
		 * returns no row.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = runQuery(countQuery);
				
				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}
				
				resultSet.close();
			}
			catch (SQLException ex)
			{
				// Wraps the SQL error with its SQL state and vendor error code so that the dialog
				// message shows all three.
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		
		/**
		 * Re-runs the query and reads past the rows already shown, because each set is fetched
		 * from a new result set and not from an open cursor.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords)
			{
				return;
			}
			
			// Replaced before the query runs, so a failed query leaves the model with empty row
			// lists.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			try
			{
				resultSet = runQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// Skip already loaded records
			if (lastRecordSetRow > 0)
			{
				// Skips lastRecordSetRow rows, leaving firstRecordSetRow at last + 1; for example
				// after a first set of 500000 rows the next set starts at row 500001.
				firstRecordSetRow=1;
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

		
		public void previousRecordSet() throws Exception
		{
			// Already on the first set, so the current rows are left untouched.
			if (firstRecordSetRow == 1)
			{
				return;
			}
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			try
			{
				resultSet = runQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// Skip records before the previous set
			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				
				firstRecordSetRow = 1;
				// Skips everything before the previous set; for example with last = 500200 after a
				// 200-row second set, 500200 - (200 + 500000) = 0 rows are skipped, first ends at
				// 1 and last drops to 0 before reloading.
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
			catch (Exception e) 
			{
				throw e;
			}
			resultSet.close();
		}

		
		private ResultSet runQuery(String sql) throws SQLException
		{
			// Prepares a new statement on the connection behind Params.db_statement on every call.
			PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(sql);
			// Both queries hold at most one placeholder, and only when a name filter is set, so
			// index 1 is the only one ever bound.
			if (nameParameter != null)
			{
				statement.setString(1, nameParameter);
			}
			ResultSet result = statement.executeQuery();
			// Closes the statement once its result set is closed, which the callers do after
			// reading.
			statement.closeOnCompletion();
			return result;
		}

		
		private void loadRecordSet() throws Exception
		{
			//
			// Populate the record set into a vector
			//
			numRecords = 0;
			// numRecords is reset here, so after a load it counts the rows in this set, which is
			// the figure the label shows after "of".
			numCurrentSetRows = 0;
			
			// Reads at most numRecordSetRows rows; running out early marks the end of the records.
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}
				
				long supplierID = resultSet.getLong(1);
				String supplierName = resultSet.getString(2);
				
				// A null name is stored as null; any other name is trimmed.
				if (supplierName != null)
				{
					supplierName = supplierName.trim();
				}
				
				//
				// Store these values in the rows vector ready to be displayed in the table
				//
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(supplierName);
				rows.addElement(newRow);
				
				//
				// Keep the ID hidden from the user
				//
				Vector<Object> newKey = new Vector<Object>();
				// IDs are stored as Long objects, matching the cast in showSupplier.
				newKey.addElement(new Long(supplierID));
				keys.addElement(newKey);
				
				numRecords++;
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full set, one more row is read to tell whether anything follows; that extra
			// row is not lost because each later set re-runs the query.
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}
			
			try
			{	
				//
				// Do this so that the table can display the data
				//
				fireTableChanged(null);
			}
			catch (Exception e)
			{
				// Errors while refreshing the table are ignored
			}
			
			// Shows positions counted from the start of the query result, for example "Records 1
			// to 3 [of 3]" for a three-row result.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		
		/**
		 * Empties both row lists and refreshes the table without touching the paging counters or
		 * the queries.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			try
			{
				//
				// This will refresh the JTable
				//
				fireTableChanged(null);
			}
			catch (Exception e)
			{
			}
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
		 * Returns numRecords, which after a load holds the number of rows in the current set, not
		 * the value from the count query.
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		
		/**
		 * The following methods override methods of the TableModel
		 */		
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
			// Returns an empty header text when the name slot is null.
			if (columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}
		
		
		public Class getColumnClass(int column)
		{
			if (column == 0)
			{
				return String.class;
			}
			else
			{
				return Object.class;
			}
		}
			
		
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
		
		
		/**
		 * Reads the hidden key list that runs parallel to the displayed rows; aColumn 0 is the
		 * supplier ID.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		
		/**
		 * Changes a hidden key without a table event, since keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) 
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		
		
		public Object getValueAt(int aRow, int aColumn) 
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		
		/**
		 * isCellEditable always returns false, so edits only come from code; the cell update event
		 * repaints the changed cell.
		 */
		public void setValueAt(Object value, int row, int column) 
		{
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}	
}
