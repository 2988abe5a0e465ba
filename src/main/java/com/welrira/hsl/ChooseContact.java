/*
 * Shows a dialog where the user filters contacts, pages through the matches in a two-column table
 * and picks one, which is handed back to the parent object by reflection. The constructor builds
 * the toolbar, filter fields, table and paging panel, then centres the dialog over the owner frame
 * and shows it. find asks the inner table model to run its query, which puts the email filter into
 * the SQL and reads the rows. For each row the model looks up the company or organisation name
 * with a second query, then keeps only rows whose name and organisation start with the typed
 * prefixes. The table's selection listener maintains selectedRow and previousSelectedRow, which
 * the Ok button, double clicks and Enter read to choose the contact; this class also listens for
 * keys, handling Ctrl+F, Ctrl+L, Ctrl+G, Alt+F1 and Escape.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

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
 * Displays a table, allowing the user to select and open a single contact.
 */
class ChooseContact implements KeyListener
{
	/**
	 * Receives the chosen contact through its public showContact(Long, String, String) method,
	 * found by reflection, so any type that declares that method can be used.
	 */
	private Object parent;
	/**
	 * Owner of the dialog and of error message boxes and cell editors; the dialog is centred over
	 * it.
	 */
	private JFrame parentFrame;
	private EscapeDialog dialog;

	/**
	 * Model and table are created when the object is built, so the panel builders can attach
	 * renderers and listeners before any query runs.
	 */
	private ChooseContactModel chooseContactModel = new ChooseContactModel();
	private JTable chooseContactTable  = new JTable(chooseContactModel);
	
	/**
	 * Created in setupNavigationPanel; clear and find use them, so they must not run before
	 * createDialog has built that panel.
	 */
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Model column index for ordering; only column 0 adds an order by clause in executeQuery.
	 */
	private int sortColumn = 0;
	/**
	 * Appended as is to the SQL order by clause, so it must stay "asc" or "desc".
	 */
	private String sortDirection = "asc";
	
	/**
	 * The name and organisation filters are applied in Java as prefixes, while the email filter
	 * goes into the SQL where clause.
	 */
	private TextField contactNameFilter = new TextField(20);
	private TextField companyOrganisationNameFilter = new TextField(20);
	private TextField emailAddressFilter = new TextField(15);

	/**
	 * Enabled only after a search returns at least one row; find and clear switch it.
	 */
	private JButton okay;

	/**
	 * Values of the chosen row, filled in just before showContact passes them to the parent.
	 */
	private long contactID;
	private String contactName;
	private String contactOrganisation;
	/**
	 * previousSelectedRow keeps the selection from before the latest change, because Enter in a
	 * JTable moves the selection down before keyTyped runs.
	 */
	private int selectedRow = 0, previousSelectedRow = 0;

	/**
	 * Takes the owner frame from Params.frame; the whole dialog is built and shown inside the
	 * constructor.
	 */
	ChooseContact(Object parent)
	{
		this.parent = parent;
		
		parentFrame = Params.frame;

		createDialog();
	}

	/**
	 * Same as the other constructor but with an explicit owner frame.
	 */
	ChooseContact(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		
		this.parentFrame = parentFrame;

		createDialog();
	}

	/**
	 * Order matters: setupFilterPanel creates the Ok button and setupNavigationPanel the paging
	 * buttons, both used later by clear and find.
	 */
	private void createDialog()
	{	
		dialog = new EscapeDialog(parentFrame, "Contacts", false);
		
		// Focus is requested again once the window opens, because a component only takes focus
		// when it is showing.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				contactNameFilter.requestFocus();
			}
		});
		
		JToolBar toolBar = createToolBar();
		
		JPanel filterPanel = setupFilterPanel();

		JScrollPane resultsPane = resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		//  Initialise the current working record
		init();
		
		Box workBox 			= Box.createVerticalBox();
		Box filterBox 			= Box.createHorizontalBox();
		Box resultsBox 			= Box.createHorizontalBox();
		Box navigationBox 		= Box.createHorizontalBox();
		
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
		workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		
		dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
		dialog.getContentPane().add(workPanel, BorderLayout.CENTER);

		// pack must come first so that getWidth and getHeight below return the real dialog size.
		dialog.pack();
		
		//  Position dialog
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth 	= parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres on the frame by moving its top-left corner by half the size difference: a
		// 800x600 frame at (100,50) with a 500x460 dialog gives offsets 150 and 70, so the dialog
		// goes to (250,120).
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		
		//  Display the dialog
		dialog.setVisible(true);
	}
	
	//  Toolbar for contact filter operations.
	private JToolBar createToolBar()
	{
		// Each button also gets this class as key listener so shortcuts still work while a toolbar
		// button has focus.
		JButton clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22,22));
		clearButton.setToolTipText("Clear");
		clearButton.addKeyListener(this);
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear();
			}
		});
		
		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22,22));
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
		findButton.setPreferredSize(new Dimension(22,22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);
		findButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				find();
			}
		});

		// Clear and Find sit together; a 10-pixel separator sets Clear filter apart, and floating
		// is turned off.
		JToolBar toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolBar.add(clearButton);
		toolBar.add(findButton);
		toolBar.addSeparator(new Dimension(10, 0));
		toolBar.add(clearFilterButton);
		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		return toolBar;
	}
	
	//  Filter panel
	private JPanel setupFilterPanel()
	{
		//  Create the buttons and their listeners
		okay = new JButton("Ok");
		okay.setMnemonic('O');
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected contact");
		okay.setFont(okay.getFont().deriveFont(11.0F));
		okay.setPreferredSize(new Dimension(60,20));
		okay.addKeyListener(this);
		// On an empty table this only closes the dialog; otherwise it copies the key, name (column
		// 0) and organisation (column 1) of selectedRow and passes them on before closing.
		okay.addActionListener(new ActionListener()
		{
		     public void actionPerformed(ActionEvent e)
		     {
		     	{
	     			if(chooseContactModel.getRowCount() > 0)
	     			{
     				 	contactID = chooseContactModel.getKeyValueAt(selectedRow).longValue();
     				 	contactName = (String) chooseContactModel.getValueAt(selectedRow, 0);
     				 	contactOrganisation = (String) chooseContactModel.getValueAt(selectedRow, 1);
     				 	showContact();
		     		}

	     			dialog.dispose();
	            }
		     }
		});
		
		//  Handle keyboard short-cuts
		contactNameFilter.addKeyListener(this);
		companyOrganisationNameFilter.addKeyListener(this);
		emailAddressFilter.addKeyListener(this);

		//  Setup the panel
		JPanel contactNamePanel = new JPanel();
		contactNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactNamePanel.add(contactNameFilter);
		// A label of blank text spaces the Ok button away from the name field.
		contactNamePanel.add(new JLabel("          "));
		contactNamePanel.add(okay);

		JPanel companyOrganisationNamePanel = new JPanel();
		companyOrganisationNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		companyOrganisationNamePanel.add(companyOrganisationNameFilter);

		JPanel emailAddressPanel = new JPanel();
		emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddressPanel.add(emailAddressFilter);
		
		JPanel labelsPanel = new JPanel();
		// Labels and fields sit in two separate three-row grids side by side, so each label
		// matches its field only by position; a new filter must be added to both grids at the same
		// place.
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel.add(new JLabel("Contact name: "));
		labelsPanel.add(new JLabel("Company/organisation: "));
		labelsPanel.add(new JLabel("Email address: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel.add(contactNamePanel);
		fieldsPanel.add(companyOrganisationNamePanel);
		fieldsPanel.add(emailAddressPanel);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(labelsPanel);
		filterPanel.add(fieldsPanel);
		
		return filterPanel;
	}
	
	//  Creates the results table inside a scroll pane.
	private JScrollPane resultsTable()
	{
		
		// The 450-pixel viewport width matches the sum of the widths in setColumnSizes.
		JScrollPane scrollpane = new JScrollPane(chooseContactTable);
		// Set the resultsTable dimensions.
		chooseContactTable.setPreferredScrollableViewportSize(new Dimension(450,350));

		// Allows the columns to be aligned for display, before data is
		// retrieved from the database.  
		setColumnSizes();
		setColumnCells();

		//  Display options
		chooseContactTable.setShowHorizontalLines(false);
		// Doubled row height leaves room for the multi-line renderers set in setColumnCells.
		chooseContactTable.setRowHeight(chooseContactTable.getRowHeight() * 2);

		//  Sorting - uses MouseAdapter to handle sort requests from the column labels
		JTableHeader th = chooseContactTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Converts the click position to a view column and then to a model column, so
				// sorting follows the model index even after columns are dragged; -1 means the
				// click was outside every column.
				TableColumnModel columnModel = chooseContactTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = chooseContactTable.convertColumnIndexToModel(viewColumn);
				
				if(e.getClickCount() == 1 && column != -1)
				{
					// Clicking the sort column again flips the direction; another column starts
					// ascending. With column 0 ascending, a click on column 0 gives "desc", then a
					// click on column 1 gives "asc" with sortColumn 1. Each click reruns find,
					// which starts again at the first page.
					if(column == sortColumn)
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
		
		//  Responds to selection on each row of the resultsTable table
		chooseContactTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Keeps previousSelectedRow at zero or above, and ignores events with no selection
				// (min index -1), so selectedRow holds its last valid row after the selection is
				// cleared.
				if(selectedRow < 0)
				{
					previousSelectedRow = 0;
				}
				else
				{
					previousSelectedRow = selectedRow;
				}
				
				int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
				
				if(row >= 0)
				{
					selectedRow = row;
				}
			}
		});  
		
		//  Handle keyboard input and mouse double-clicks for table
		chooseContactTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Opens the row at selectedRow, as last set by the selection listener, then closes
				// the dialog.
				if (e.getClickCount() == 2)
				{
					{
						contactID = chooseContactModel.getKeyValueAt(selectedRow).longValue();
						contactName = (String) chooseContactModel.getValueAt(selectedRow, 0);
						contactOrganisation = (String) chooseContactModel.getValueAt(selectedRow, 1);
						showContact();
						dialog.dispose();
					}
				}
			}
		});
		
		// Keys typed in the table reach keyTyped, which uses previousSelectedRow for Enter.
		chooseContactTable.addKeyListener(this);

		// Return the scroll pane.
		return scrollpane;	
	}
	
	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		// Both start disabled; find enables Forward when the first page did not reach the end of
		// the result set.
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
					// Only this button shows the wait cursor while the model reloads the earlier
					// page.
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	
					chooseContactModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model fires a null change event, which makes JTable rebuild its columns
					// and clear the selection, so widths, renderers and the row-0 selection must
					// be set again.
					setColumnSizes();
					setColumnCells();
					chooseContactTable.addRowSelectionInterval(0,0);
					chooseContactTable.requestFocus();
					
					// Back is disabled on the first page, and Forward once the model reports that
					// the last rows have been read.
					if(chooseContactModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					
					if(chooseContactModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch(Exception e)
				{
					// Errors from the model, including wrapped SQL errors, are shown to the user
					// instead of being thrown.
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
					// Mirror of the Back handler, reading the next page instead.
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	
					chooseContactModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					chooseContactTable.addRowSelectionInterval(0,0);
					chooseContactTable.requestFocus();
					
					if(chooseContactModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					
					if(chooseContactModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		// Two equal columns: the record count label on the left and the paging buttons
		// right-aligned.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}
	
	//  Tells the resultsTable table the dimensions of its columns.
	private void setColumnSizes()
	{
		//  Allocate the space, in pixels, for each column of the table.
		TableColumn column = null;

		// 150 and 300 pixels add up to the 450-pixel viewport; these widths must be reapplied
		// after each model change because JTable recreates its columns then.
		column = chooseContactTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);

		column = chooseContactTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(300);
	}
	
	//  Sets the renderers and editors for each column of the table.
	private void setColumnCells()
	{
		// The header renderer is shared by all columns; the tooltip and centring are applied only
		// when it is a DefaultTableCellRenderer.
		TableCellRenderer headerRenderer = chooseContactTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Contacts");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Contact name");
		chooseContactTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
		// isCellEditable returns true for every cell, so clicks can reach the editor rather than
		// the table; the editor gets its own double-click and key handlers so a contact opens the
		// same way in both cases.
		editor = new MultiLineCellEditor(parentFrame, "Contact Name", false, false);
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					{
						contactID = chooseContactModel.getKeyValueAt(selectedRow).longValue();
						contactName = (String) chooseContactModel.getValueAt(selectedRow, 0);
						contactOrganisation = (String) chooseContactModel.getValueAt(selectedRow, 1);
						showContact();
						dialog.dispose();
					}
				}
			}
		});
		editor.addKeyListener(this);
		chooseContactTable.getColumnModel().getColumn(0).setCellEditor(editor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Contact company/organisation");
		chooseContactTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(parentFrame, "Contact Company/Organisation", false, false);
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					{
						contactID = chooseContactModel.getKeyValueAt(selectedRow).longValue();
						contactName = (String) chooseContactModel.getValueAt(selectedRow, 0);
						contactOrganisation = (String) chooseContactModel.getValueAt(selectedRow, 1);
						showContact();
						dialog.dispose();
					}
				}
			}
		});
		editor.addKeyListener(this);
		chooseContactTable.getColumnModel().getColumn(1).setCellEditor(editor);
	}

	//  Passes the chosen contact to the parent's showContact method
	private void showContact()
	{
		try
		{
			// getMethod matches the parameter types exactly and finds only public methods, so a
			// parent declaring showContact with a primitive long would not be found. Lookup and
			// call failures are printed, and an exception thrown by the parent's method arrives
			// wrapped in InvocationTargetException; the callers close the dialog either way.
			Class[] parameterTypes 	= new Class[] {Long.class, String.class, String.class};
			Object[] arguments 		= new Object[] {new Long(contactID), contactName, contactOrganisation};
			Method showContactMethod = parent.getClass().getMethod("showContact", parameterTypes);
			showContactMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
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
	
	//  Handle keyboard short-cuts for the module
	public void keyPressed(KeyEvent ke)
	{
		// KeyStroke equality needs the same code and modifiers, so Ctrl+Shift+F does not match
		// ctrlF.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
    	KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
    	KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
    	KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK);
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK);    	
		
		if(keyStroke.equals(ctrlF))
		{
			find();
		}

		if(keyStroke.equals(ctrlL))
		{
			clear();
		}

		if(keyStroke.equals(ctrlG))
		{
			clearFilter();
		}

		if(keyStroke.equals(altF1))
		{
			// Opens the help page on top of this dialog.
			Params.navigation.showHelpPage(dialog, "Contact.html");
		}
	}
	
    public void keyReleased(KeyEvent ke)
	{
    }
    
    /**
     * Handles Enter and Escape for every component this class listens to. For Enter in the table:
     * the user is on row 1, the table moves to row 2, the listener sets previousSelectedRow to 1,
     * and row 1 is opened. The row is clamped into range, so with 3 rows a saved value of 5
     * becomes 2.
     */
    public void keyTyped(KeyEvent ke)
	{
    	//  User has pressed enter
		if(chooseContactModel.getRowCount() > 0)
		{
			//  Enter in the table has already moved the selection on, so use the previous row
			int rowID = selectedRow;
			if(ke.getSource() instanceof JTable)
				rowID = previousSelectedRow;

			if(rowID < 0)
				rowID = 0;
			if(rowID >= chooseContactModel.getRowCount())
				rowID = chooseContactModel.getRowCount() - 1;
			
    		// Comparing the typed char with VK_ENTER works because the key code equals the newline
    		// char (10); likewise VK_ESCAPE equals the escape char (27).
    		if(ke.getKeyChar() == KeyEvent.VK_ENTER)
    		{
     			contactID = chooseContactModel.getKeyValueAt(rowID).longValue();
     			contactName = (String) chooseContactModel.getValueAt(rowID, 0);
     			contactOrganisation = (String) chooseContactModel.getValueAt(rowID, 1);
     			showContact();
     			dialog.dispose();
    		}
		}

		//  User has pressed escape
		if(ke.getKeyChar() == KeyEvent.VK_ESCAPE)
		{
			// Escape closes the dialog whether or not there are rows.
			dialog.dispose();
		}
    }

    //  Put the focus on the contact name filter
    public void init()
	{
    	// Runs before the dialog is shown; windowOpened repeats the request.
    	contactNameFilter.requestFocus();    	
	}

    //  Clear the contact name, company/organisation name and email address filter criteria
    public void clearFilter()
	{
    	// Only empties the fields; the table keeps its rows until the next find or clear.
    	contactNameFilter.setText("");
    	companyOrganisationNameFilter.setText("");
    	emailAddressFilter.setText("");
	}
    
    /**
     * Empties the table and hides the paging controls; find shows them again when a search returns
     * rows.
     */
    public void clear()
    {
    	okay.setEnabled(false);
    	clearFilter();
    	chooseContactModel.clear();
		setColumnSizes();
		setColumnCells();
		
    	navigateBack.setVisible(false);
    	navigateForward.setVisible(false);
    	navigateLabel.setVisible(false);
    }
    
    //  Look for contacts
	public void find()
	{
    	// Wait cursor on frame, dialog and header while the query runs; all three are reset at the
    	// end.
    	parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	chooseContactTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		

		try
		{
			chooseContactModel.executeQuery();
		}
		catch(Exception e)
		{
			// A failed query is reported, and the steps below still run on whatever rows the model
			// holds.
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error" , JOptionPane.ERROR_MESSAGE);
		}

		//  Set the column widths and apply the column renderer.
		setColumnSizes();
		setColumnCells();
		
		// With no rows, the controls are hidden and a status message is set; otherwise the first
		// row is selected and focused, and Back is disabled because each search starts at row 1.
		if(chooseContactModel.getRowCount() < 1)
		{
			chooseContactModel.clear();
			chooseContactModel.clear();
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
			chooseContactTable.addRowSelectionInterval(0,0);
			chooseContactTable.requestFocus();
	    
	    	navigateBack.setVisible(true);
	    	navigateForward.setVisible(true);
	    	navigateLabel.setVisible(true);
	    	
	    	navigateBack.setEnabled(false);
	    	
			if(!chooseContactModel.getEndOfRecords())
				navigateForward.setEnabled(true);
	    	
			okay.setEnabled(true);
		}
		
    	parentFrame.setCursor(Cursor.getDefaultCursor());
    	dialog.setCursor(Cursor.getDefaultCursor());
    	chooseContactTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

    	// Repacks because the paging panel may have appeared or disappeared.
    	dialog.pack();
	}
	
	public void close()
	{
		// Guards against a dialog that was never created.
		if(dialog != null)
			dialog.dispose();
	}

	//  Stores the data
	class ChooseContactModel extends AbstractTableModel
	{
	    /**
	     * Holds the current page: rows and keys are parallel, so keys.elementAt(i) is the contact
	     * ID shown in row i. Both are always appended together and replaced together.
	     */
	    String query, countQuery;
	    ResultSet resultSet;
	    String[] columnNames = 
	    {  
	    	"Name",
	    	"Company/Organisation",
	    };
	    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	    Vector<Long> keys = new Vector<Long>();
	    boolean endOfRecords = false;
	    /**
	     * numRecordSetRows is the page size. firstRecordSetRow is 1-based, and lastRecordSetRow
	     * grows by one for each row kept, so nextRecordSet knows how many rows of a fresh query to
	     * step over.
	     */
	    int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 500000;

	    public ChooseContactModel()
		{
	    }

	    public void executeQuery() throws Exception
		{
			// Only the email filter goes into SQL; single quotes are doubled so the text stays
			// inside the literal, e.g. O'Neil gives "where EmailAddress like '%O''Neil%'". The
			// count query gets the same where clause, and rows are ordered by forenames then
			// surname only when sortColumn is 0.
			query = " select ID," +
					"        ParentID," +
					"        ParentType," + 						
					"\t     Salutation," +
					"\t     Forenames," + 
					"\t     Surname" +
					" from   tblContact";
			
			countQuery = " select count(*)" +
					" from   tblContact";
			
			String whereClause = null;

			//  Setup the where clause
			if(!emailAddressFilter.getText().equals(""))
			{
				String emailAddress = emailAddressFilter.getText().replace("'", "''");

				if(whereClause == null)
					whereClause = " where EmailAddress like '%" + emailAddress + "%'";
				else
					whereClause = whereClause + " and EmailAddress like '%" + emailAddress + "%'";
			}
			
			//  Add the where clause to the queries
			if(whereClause != null)
			{
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}

			//  Add the order by clause to the query
			if(sortColumn == 0)
				query = query + " order by Forenames " + sortDirection + ", " +
								"Surname " + sortDirection;

			//  If a new search has been initiated get the number of records that match the filter settings
			try
			{
				// A failed count is reported here, and loading the page goes ahead anyway.
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Resets paging so nextRecordSet starts from the first row; endOfRecords must be false
			// or it returns at once.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			//  Retrieve a subset of the matching data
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
	     * Reads the single count(*) value; with no result row numRecords keeps its old value.
	     * SQLException is rethrown with its SQL state and vendor error code in the message.
	     */
	    public void getNumRecords() throws Exception
		{
			try
			{
            	resultSet = Params.db_statement.executeQuery(countQuery);

            	if(resultSet.next())
            	{
                	numRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}				
       	}

	    /**
	     * Reruns the whole query and steps over the rows earlier pages used. After a first page
	     * keeping 500000 rows, lastRecordSetRow is 500000; the loop calls next 500000 times and
	     * leaves firstRecordSetRow at 500001. Returns without change once the end was reached.
	     */
	    public void nextRecordSet() throws Exception
		{
			if(endOfRecords)
			{
				return;
			}
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();
						
			try
			{
            	resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			//  Advance to the first record of the next row set
			if(lastRecordSetRow > 0)
			{
		    	firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			//  Read the current resultSet and redisplay the table
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
       		
			// The result set is closed after the page has been read into the vectors.
			resultSet.close();
		}

	    /**
	     * Does nothing on the first page. Otherwise it steps over lastRecordSetRow minus (current
	     * plus page size) rows: after two full pages, 1000000 - (500000 + 500000) = 0, so nothing
	     * is skipped, firstRecordSetRow stays 1 and lastRecordSetRow drops to 0 before the page is
	     * reloaded.
	     */
	    public void previousRecordSet() throws Exception
		{			
			if(firstRecordSetRow == 1)
			{
				return;
			}
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();
			
			try
			{
            	resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}				

			if(firstRecordSetRow > 1)
			{
				// Clearing endOfRecords lets the Forward button be enabled again after moving
				// back.
				endOfRecords = false;
				
				//  Advance to the first record of the previous row set
		    	firstRecordSetRow = 1;
		    	
				while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows) )
				{
					resultSet.next();
					firstRecordSetRow++;
				}

				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}
			
			//  Read the current resultSet and redisplay the table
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
		 * Reads up to numRecordSetRows rows; running out sets endOfRecords. The organisation
		 * lookup uses a second statement because running a new query on a JDBC Statement closes
		 * the result set it currently holds.
		 */
		private void loadRecordSet() throws Exception
		{
			numRecords = 0;
			numCurrentSetRows = 0;

			for(int row = 0; row < numRecordSetRows; row++)
			{
				if(!resultSet.next())
				{
					endOfRecords = true;
					break;
				}
			
				long contactID = resultSet.getLong(1);
				long parentID = resultSet.getLong(2);
				byte parentType = resultSet.getByte(3);
				String salutation = resultSet.getString(4);
				String forenames = resultSet.getString(5);
				String surname = resultSet.getString(6);
				
				if(salutation != null)
		    		salutation = salutation.trim();
				
				if(forenames != null)
		    		forenames = forenames.trim();
				
				if(surname != null)
		    		surname = surname.trim();
				
		    	String contactName = Params.formatName("", forenames, surname);				
		    	String companyOrganisationName = "";

				// parentType indexes the Params table and column name arrays, and parentID picks
				// the row; the name stays "" when no row is found or the value is null.
				String query2 = " select " + Params.entityName[parentType] +
						 		" from   " + Params.entityTable[parentType] +
						 		" where  ID = " + parentID;

				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

		    	if(resultSet2.next())
		    	{
			    	companyOrganisationName = resultSet2.getString(1);

			    	if(companyOrganisationName != null)
			    	{
			    		companyOrganisationName = companyOrganisationName.trim();
			    	}
			    	else
			    	{
			    		companyOrganisationName = "";
			    	}
		    	}
		    	
		    	resultSet2.close();

		    	//  Apply the UI based filters.
		    	boolean valid = false;
	    		
		    	// Case-insensitive prefix match using only the text before the field's selection
		    	// start: with "Smith" typed and the caret at the end the prefix is "SMITH", but
		    	// with "ith" selected it is "SM". An empty field lets every row through, and the
		    	// organisation filter works the same way.
		    	if(contactNameFilter.getText().equals("") ||
		    			contactName.toUpperCase().startsWith(contactNameFilter.getText()
		    							.toUpperCase().substring(0, contactNameFilter.getSelectionStart())))
		    	{
		    		if(companyOrganisationNameFilter.getText().equals("") ||
		    				companyOrganisationName.toUpperCase()
		    				.startsWith(companyOrganisationNameFilter.getText()
		    				.toUpperCase().substring(0, companyOrganisationNameFilter.getSelectionStart())))
		    		{
		    			//  Valid record
			    		valid = true;		    			
		    		}
		    		else
		    		{
		    			//  Filter out records not matching
		    			valid = false;		    			
		    		}
		    	}

		    	//  Only return records that match the textField values.
		    	if(valid)
	    		{
		    		//  Create a Vector of row data for each table row
					Vector<Object> newRow = new Vector<Object>();
				
					newRow.addElement(contactName);
					newRow.addElement(companyOrganisationName);

					//  Save the row value 
					rows.addElement(newRow);

					//  Save the key values
					keys.addElement(new Long(contactID));
					
					// Each kept row raises the page count, the kept count and lastRecordSetRow
					// together.
					numRecords++;
					numCurrentSetRows++;
					lastRecordSetRow++;
	    		}
			}
			
			try
			{
				// A null event makes JTable treat this as a full structure change, rebuilding
				// columns and clearing the selection.
				fireTableChanged(null);
			}
			catch(Exception e){}

			// E.g. a first page keeping 42 rows reads "Records 1 to 42 [of 42]"; the last figure
			// comes from numRecords, which this method reset and counted again.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
				getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
	
	    /**
	     * Drops the page rows but leaves the paging counters; executeQuery resets them on the next
	     * search.
	     */
	    public void clear()
		{			
			//  Initialise member object
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();
			
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e){}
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
	     * Returns numRecords, not the page size.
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

		public String getColumnName(int column)
		{
			if(columnNames[column] != null)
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
			if(column==0) return String.class;
			if(column==1) return String.class;
			return Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
		  // Every cell is editable so the cell editors, with their double-click handlers, receive
		  // clicks.
		  return true;
		}

		public Long getKeyValueAt(int aRow)
		{
		  // Vector.elementAt throws ArrayIndexOutOfBoundsException for a row outside the current
		  // page.
		  return keys.elementAt(aRow);
		}

		public void setKeyValueAt(Long value, int row)
		{
		  keys.setElementAt(value, row);
		}
		
		public Object getValueAt(int aRow, int aColumn)
		{
		  Vector<Object> row = rows.elementAt(aRow);
		  return row.elementAt(aColumn);
		}

		/**
		 * Edits change only the in-memory row; nothing here writes them to the database.
		 */
		public void setValueAt(Object value, int row, int column)
		{
		  Vector<Object> dataRow = rows.elementAt(row);
		  dataRow.setElementAt(value, column);
		  fireTableCellUpdated(row, column);
		}
	}
}
