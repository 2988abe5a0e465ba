package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

// Application to maintain the Indirect Sales records for the group
class IndirectSales extends JPanel
{

	private IndirectSalesModel indirectSalesModel = new IndirectSalesModel();	// Table model to hold Indirect Sales rows
	private JTable indirectSalesTable = new JTable(indirectSalesModel);	        // JTable component to display the Indirect Sales rows
	private JScrollPane indirectSalesScrollPane = new JScrollPane(indirectSalesTable); // Scroll pane to hold the JTable

	private JButton navigateBack;					// To view previous batch of selected indirect sales rows
	private JButton navigateForward;				// To view next batch of selected indirect sales rows
	private JLabel navigateLabel = new JLabel(); 	// Enquiry results count label displayed next to the navigate buttons

	private int sortColumn = 0;					// Column number to sort indirect sales rows on (A)scending or (D)escending order
	private String sortDirection = "asc";

	private AutoCompleteComboBox customerFilter = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox rtmCustomerFilter = new AutoCompleteComboBox(new Vector<String>()); // Customer drop down selection list
	private JDatePicker fromDatePicker;
	private JDatePicker toDatePicker;
	private KeyEvent lastKeyEvent;

	private Vector<Integer> customerIDs = new Vector<Integer> ();		 // Internal IDs for Customers in the selection list
	private Vector<String> customerNames = new Vector<String> ();		 // Customer names in the selection list
	private Vector<Integer> rtmCustomerIDs = new Vector<Integer> ();		 // Internal IDs for RTM Customers in the selection list
	private Vector<String> rtmCustomerNames = new Vector<String> ();		 // RTM Customer names in the selection list
	private Vector<Integer> productIDs = new Vector<Integer> ();		 // Internal IDs for Products in the selection list
	private Vector<String> productNames = new Vector<String> ();		 // Product names in the selection list

	IndirectSales()
	{
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 5));
		add(filterPanel, BorderLayout.NORTH);
		add(indirectSalesScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5,5,5,5));
	}

    // Define the Indirect Sales table colors, columns, column widths and cell renderers
	private void resultsTable()
	{
		indirectSalesTable.setPreferredScrollableViewportSize(new Dimension(850, 400));
		setColumnSizes();
		setColumnCells();
		indirectSalesTable.setShowHorizontalLines(false);
		indirectSalesTable.setFont(indirectSalesTable.getFont().deriveFont(11.0F));
	}

	// Define the Indirect Sales selection filter fields
	private JPanel setupFilterPanel()
	{
		customerFilter.setEditable(true);
		customerFilter.setBackground(Color.white);
		customerFilter.setFont(customerFilter.getFont().deriveFont(Font.PLAIN));
		customerFilter.setStrict(true);

		rtmCustomerFilter.setEditable(true);
		rtmCustomerFilter.setBackground(Color.white);
		rtmCustomerFilter.setFont(rtmCustomerFilter.getFont().deriveFont(Font.PLAIN));
		rtmCustomerFilter.setStrict(true);
		
		JPanel customerFilterPanel = new JPanel();
		customerFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerFilterPanel.add(customerFilter);

		JPanel rtmCustomerFilterPanel = new JPanel();
		rtmCustomerFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rtmCustomerFilterPanel.add(rtmCustomerFilter);

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Customer: "));
		labelsPanel.add(new JLabel("Wholesaler/RTM: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(customerFilterPanel);
		fieldsPanel.add(rtmCustomerFilterPanel);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0)); 
		filterPanel.add(labelsPanel);
		filterPanel.add(fieldsPanel);
		filterPanel.setBorder(new EmptyBorder(0, 0, 5, 0));

		return filterPanel;
	}

	// Define the browse buttons and browse results count label
	private JPanel setupNavigationPanel()
	{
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

		// Button listener to view the previous set of retrieved indirect sales
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try {
                    // View previous set of indirect sales
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					indirectSalesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// Activate cell renderers and highlight the first row
  					setColumnSizes();
					setColumnCells();
					indirectSalesTable.addRowSelectionInterval(0, 0);
					indirectSalesTable.requestFocus();

					if (indirectSalesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);

					if (indirectSalesModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Button listener to view the next set of retrieved indirect sales
		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try {
                    // View next set of indirect sales
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					indirectSalesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					// Activate cell renderers and highlight the first row
  					setColumnSizes();
					setColumnCells();
					indirectSalesTable.addRowSelectionInterval(0, 0);
					indirectSalesTable.requestFocus();

					if (indirectSalesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);

					if (indirectSalesModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0)); 
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	// Set the results table column widths
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = indirectSalesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(300); 

		column = indirectSalesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(300); 

		column = indirectSalesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(310); 

		column = indirectSalesTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100); 

		column = indirectSalesTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);

		column = indirectSalesTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(80);
		
		// Define column header height
		JTableHeader header = indirectSalesTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	// Set the results table column renderers and editors
	private void setColumnCells()
	{
		//Define header renderer
		TableCellRenderer headerRenderer = indirectSalesTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Indirect Sales");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// Column 1 containing customer names definitions
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		indirectSalesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextFieldList<String> customerList = new TextFieldList(customerNames);
		JComboBox customerComboBox = new JComboBox(customerNames);
		AutoCompleteComboBoxEditor customerAutoCompleteEditor = new AutoCompleteComboBoxEditor(customerList, customerComboBox);
		customerAutoCompleteEditor.setFont(customerAutoCompleteEditor.getFont().deriveFont(11.0F));
		customerComboBox.setEditor(customerAutoCompleteEditor);
		customerComboBox.setEditable(true);
		customerComboBox.setFont(customerComboBox.getFont().deriveFont(11.0F));
		ComboBoxCellEditor customerCellEditor = new ComboBoxCellEditor(customerComboBox);

		customerAutoCompleteEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Tab is consumed and moves editing to the next column, Shift+Tab to the previous;
				// from the customer column Shift+Tab wraps to the bottles column.
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(indirectSalesTable.getSelectedRow(), 5);
					else editCell(indirectSalesTable.getSelectedRow(), 1);
					// lastKeyEvent is shared by all column editors and cleared once the tab move
					// has been handled.
					lastKeyEvent = null;
				}
			}
		});
        indirectSalesTable.getColumnModel().getColumn(0).setCellEditor(customerCellEditor); 

		// Column 2 containing RTM customer names definitions
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("RTM");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		indirectSalesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		TextFieldList<String> rtmCustomerList = new TextFieldList(rtmCustomerNames);
		JComboBox rtmCustomerComboBox = new JComboBox(rtmCustomerNames);
		AutoCompleteComboBoxEditor rtmCustomerAutoCompleteEditor = new AutoCompleteComboBoxEditor(rtmCustomerList, rtmCustomerComboBox);
		rtmCustomerAutoCompleteEditor.setFont(rtmCustomerAutoCompleteEditor.getFont().deriveFont(11.0F));
		rtmCustomerComboBox.setEditor(rtmCustomerAutoCompleteEditor);
		rtmCustomerComboBox.setEditable(true);
		rtmCustomerComboBox.setFont(rtmCustomerComboBox.getFont().deriveFont(11.0F));
		ComboBoxCellEditor rtmCustomerCellEditor = new ComboBoxCellEditor(rtmCustomerComboBox);

		rtmCustomerAutoCompleteEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(indirectSalesTable.getSelectedRow(), 0);
					else editCell(indirectSalesTable.getSelectedRow(), 2);
					lastKeyEvent = null;
				}
			}
		});
        indirectSalesTable.getColumnModel().getColumn(1).setCellEditor(rtmCustomerCellEditor); 

		// Column 3 containing product names definitions
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		indirectSalesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		TextFieldList<String> productList = new TextFieldList(productNames);
		JComboBox productComboBox = new JComboBox(productNames);
		AutoCompleteComboBoxEditor productAutoCompleteEditor = new AutoCompleteComboBoxEditor(productList, productComboBox);
		productAutoCompleteEditor.setFont(productAutoCompleteEditor.getFont().deriveFont(11.0F));
		productComboBox.setEditor(productAutoCompleteEditor);
		productComboBox.setEditable(true);
		productComboBox.setFont(productComboBox.getFont().deriveFont(11.0F));
		ComboBoxCellEditor productCellEditor = new ComboBoxCellEditor(productComboBox);

		productAutoCompleteEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(indirectSalesTable.getSelectedRow(), 1);
					else editCell(indirectSalesTable.getSelectedRow(), 3);
					lastKeyEvent = null;
				}
			}
		});
		indirectSalesTable.getColumnModel().getColumn(2).setCellEditor(productCellEditor); 

		// Column 4 containing from dates definitions
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("From date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		indirectSalesTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);

		fromDatePicker = new JDatePicker()
		{
			public void commitEdit()
			{
				// A typed date with only the day filled in takes the month and year from the
				// current date before committing.
				if (!dateModel.isSet(Calendar.MONTH))
					try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch(Exception e1){}
				if (!dateModel.isSet(Calendar.YEAR))
					try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}  catch(Exception e1){}
				super.commitEdit();
			}
		};
		fromDatePicker.setDateFormat(DateFormat.SHORT);
		fromDatePicker.setEditable(true);
		fromDatePicker.setFont(fromDatePicker.getFont().deriveFont(11.0F));
		fromDatePicker.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(indirectSalesTable.getSelectedRow(), 2);
					else editCell(indirectSalesTable.getSelectedRow(), 4);
					lastKeyEvent = null;
				}
			}
		});

		TableCellEditor dateEditor = JDatePicker.createTableCellEditor(fromDatePicker);
		indirectSalesTable.getColumnModel().getColumn(3).setCellEditor(dateEditor);

		// Column 5 containing to dates definitions
		dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("To date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		indirectSalesTable.getColumnModel().getColumn(4).setCellRenderer(dateRenderer);

        toDatePicker = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
					try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch(Exception e1){}
				if (!dateModel.isSet(Calendar.YEAR))
					try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}  catch(Exception e1){}
				super.commitEdit();
			}
		};
		toDatePicker.setDateFormat(DateFormat.SHORT);
		toDatePicker.setEditable(true);
		toDatePicker.setFont(toDatePicker.getFont().deriveFont(11.0F));
		toDatePicker.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(indirectSalesTable.getSelectedRow(), 3);
					else editCell(indirectSalesTable.getSelectedRow(), 5);
					lastKeyEvent = null;
				}
			}
		});

		TableCellEditor dateEditor2 = JDatePicker.createTableCellEditor(toDatePicker);
		indirectSalesTable.getColumnModel().getColumn(4).setCellEditor(dateEditor2);

		// Column 6 containing number of bottles definitions
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of bottles");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		indirectSalesTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		NumberField numberOfBottles = new NumberField();
    	numberOfBottles.setFont(numberOfBottles.getFont().deriveFont(11.0F));
		CellEditor editor = new CellEditor(numberOfBottles);

		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(indirectSalesTable.getSelectedRow(), 4);
					else editCell(indirectSalesTable.getSelectedRow(), 0);
					lastKeyEvent = null;
				}
			}
		});
        indirectSalesTable.getColumnModel().getColumn(5).setCellEditor(editor); 
	}

	// Scroll the indirect sales JTable to the specified row
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = indirectSalesScrollPane.getViewport();
		Rectangle rect = indirectSalesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());	
		Params.frame.repaint();
	}

	// Edit the specified indirect sales cell
	private void editCell(final int row, final int column)
	{
		// Deferred so the editor change happens after the current key event finishes dispatching.
		EventQueue.invokeLater(new Runnable() 
		{
			public void run()
			{
				indirectSalesTable.editCellAt(row, column);
				indirectSalesTable.requestFocus();
				// Date columns focus the shared picker fields, combo columns focus the combo
				// editor component, and the bottles column falls back to the DefaultCellEditor
				// component.
				if (column == 3)
					fromDatePicker.requestFocus();
				else if (column == 4)
					toDatePicker.requestFocus();
				else if (column == 0 || column == 1 || column == 2)
					((ComboBoxCellEditor) indirectSalesTable.getCellEditor(row, column)).getComponent().requestFocus();
				else ((DefaultCellEditor) indirectSalesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	// Obtain the customer name associated with the specified customerID
	private String getCustomerName(Integer customerID)
	{
		String customerName = null;
		// indexOf returns -1 for an unknown ID, so elementAt throws; callers must pass an ID
		// present in the list.
		int i = customerIDs.indexOf(customerID);
		customerName = customerNames.elementAt(i);
		return customerName;
	}

	// Return the customer ID associated with the specified customer name
	private int getCustomerID(String customerName)
	{
		// An unknown or blank name gives 0, the ID held by the blank first entry.
		Integer customerID = new Integer(0);
		int i = customerNames.indexOf(customerName);
		if (i >= 0)
			customerID = customerIDs.elementAt(i);
		return customerID;
	}

	// Read customer list from DB in preparation for display in drop down selection list
	private void getCustomers() throws Exception
	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		// Entry 0 is a blank with ID 0, so the lists can show no selection and clearFilter can
		// select index 0.
		customerIDs.addElement(new Integer(0));
		customerNames.addElement(""); 

		// Define query to obtain customer details
		String query = " select tblCustomer.ID,"
					 + "	 tblCustomer.TradingName,"
					 + "        tblAddress.Line1,"
					 + "        tblAddress.Line2,"
					 + "        tblAddress.Line3,"
					 + "        tblAddress.Town,"
					 + "        tblAddress.County,"
					 + "        tblAddress.Postcode,"
					 + "        tblAddress.Country"
					 + " from   tblCustomer left join tblAddress on"
					 + "     tblAddress.ID = tblCustomer.AddressID"
					 + " order by tblCustomer.TradingName"; 

		// Retrieve the customer details and accumulate the internal IDs and trading names in vectors
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int customerID = resultSet.getInt(1); 

				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				// Customers with no trading name are left out of both lists, keeping IDs and names
				// index-aligned.
				if (customerName != null)
				{
					// The displayed name is built with address parts by Params.getCustomerName,
					// and the same text must be used for name-to-ID lookups.
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					customerIDs.addElement(new Integer(customerID)); 
					customerNames.addElement(customerName); 
				}
			}   
			resultSet.close(); 
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The filter shares this vector, so each reload replaces the filter choices too.
		customerFilter.setDataList(customerNames);
		customerFilter.setPreferredSize(new Dimension(600, 20));
	}

	// Obtain the RTM name associated with the specified rtm customer ID
	private String getRTMCustomerName(int rtmCustomerID)
	{
		String rtmCustomerName = null;
		int i = rtmCustomerIDs.indexOf(new Integer(rtmCustomerID));
		if (i >= 0)
			rtmCustomerName = rtmCustomerNames.elementAt(i);
		return rtmCustomerName;
	}

	// Return the rtm customer ID associated with the rtm customer name
	private int getRTMCustomerID(String rtmCustomerName)
	{
		Integer rtmCustomerID = new Integer(0);
		int i = rtmCustomerNames.indexOf(rtmCustomerName);
		if (i >= 0)
			rtmCustomerID = rtmCustomerIDs.elementAt(i);
		return rtmCustomerID;
	}

	// Read RTM customer list from DB in preparation for display in drop down selection list
	private void getRTMCustomers() throws Exception
	{
		
		rtmCustomerIDs.removeAllElements();
		rtmCustomerNames.removeAllElements();
		rtmCustomerIDs.addElement(new Integer(0));
		rtmCustomerNames.addElement(""); 

		// Query to obtain List of RTM customers
		String query = " select tblCustomer.ID,"
					 + "	 tblCustomer.TradingName,"
					 + "        tblAddress.Line1,"
					 + "        tblAddress.Line2,"
					 + "        tblAddress.Line3,"
					 + "        tblAddress.Town,"
					 + "        tblAddress.County,"
					 + "        tblAddress.Postcode,"
				     + "        tblAddress.Country"
					 + " from   tblCustomer left join tblAddress on"
					 + "     tblAddress.ID = tblCustomer.AddressID"
					 + " where  tblCustomer.CustomerTypeID = 1"
					 + " order by tblCustomer.TradingName"; 

		// Read rtm customer IDs and names
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int rtmCustomerID = resultSet.getInt(1); 
				String rtmCustomerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				if (rtmCustomerName != null)
				{
					rtmCustomerName = Params.getCustomerName(rtmCustomerName.trim(), addressLine1, addressTown, addressPostcode);
					rtmCustomerIDs.addElement(new Integer(rtmCustomerID)); 
					rtmCustomerNames.addElement(rtmCustomerName); 
				}
			}   
			resultSet.close(); 
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		rtmCustomerFilter.setDataList(rtmCustomerNames);
		rtmCustomerFilter.setPreferredSize(new Dimension(600, 20));
	}

	// Obtain the product name associated with the specified productID
	private String getProductName(Integer productID)
	{
		String productName = null;
		int i = productIDs.indexOf(productID);
		productName = productNames.elementAt(i);
		return productName;
	}

	// Return the product ID associated with the specified product name
	private int getProductID(String productName)
	{
		Integer productID = new Integer(0);
		int i = productNames.indexOf(productName);
		if (i >= 0)
			productID = productIDs.elementAt(i);
		return productID;
	}

	// Read product list from DB in preparation for display in the product drop down selection list
	private void getProducts() throws Exception
	{
		productIDs.removeAllElements();
		productNames.removeAllElements();
		productIDs.addElement(new Integer(0));
		productNames.addElement(""); 

		// Query to obtain list of stored products
		String query = " select ID,"
					 + "	 Description"
					 + " from	 tblProduct"
					 + " order by Description"; 

		// Retrieve the product details and accumulate the internal IDs and product names in vectors
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int productID = resultSet.getInt(1); 
				String productDescription = resultSet.getString(2);
				// Unlike customers, products with no description are kept, with a null name.
				if (productDescription != null)
					productDescription = productDescription.trim();
				productIDs.addElement(new Integer(productID)); 
				productNames.addElement(productDescription); 
			}   
			resultSet.close(); 
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

    // Load the selection lists and retrieve the indirect sales rows
	public void init()
	{
		try {
			getCustomers();		// Fetch the customer names and IDs from the database
			getRTMCustomers();		// Fetch the RTM customer names and IDs from the database
			getProducts();		// Fetch the products names and IDs from the database
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// The search runs even when loading the lists failed, using whatever they hold.
		find();
	}

	// Clear the indirect sales table filter
	public void clearFilter()
	{
		customerFilter.setSelectedIndex(0);
		rtmCustomerFilter.setSelectedIndex(0);
	}

	// Clear the indirect sales table and set the appropriate navigation fields
	public void clear()
	{
		clearFilter();
		indirectSalesModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	// Retrieve the indirect sales table details that matches the specified selection criteria
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		indirectSalesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			indirectSalesModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// Set cell renderers and highlight the first row
		setColumnSizes();
		setColumnCells();
		// An empty result hides the paging controls and reports no matches in the status bar.
		if (indirectSalesModel.getRowCount() < 1)
		{
			indirectSalesModel.clear();
			indirectSalesModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{		
			indirectSalesTable.addRowSelectionInterval(0, 0);
			indirectSalesTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false); 
			// The forward button is only enabled here, never disabled, so it keeps its earlier
			// state when everything fits in one batch.
			if (!indirectSalesModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		indirectSalesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	// Add a row to the indirect sales table with the selected row controls
	public void add()
	{
		// With an empty table the new row goes at index 0; otherwise it goes just below the
		// selected row, and with no selection getSelectedRow gives -1, so the row goes at index 0.
		int rowId = 0;
		if (indirectSalesModel.getRowCount() > 0)
		{
			rowId = indirectSalesTable.getSelectedRow();
			rowId++;
		}
		indirectSalesModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();
		indirectSalesTable.addRowSelectionInterval(rowId, rowId); 
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	// Save changes made to the indirect sales table
	public void save() throws Exception
	{
		// End any current editing session
		if (indirectSalesTable.isEditing())
		{
			indirectSalesTable.getCellEditor().stopCellEditing();
			if (indirectSalesTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor) indirectSalesTable.getCellEditor()).stopCellEditing();
		}

		try {
			indirectSalesModel.save();
		} catch (Exception e) {
			throw(e);
		}

		// Set cell renderers and editors
		setColumnSizes();
		setColumnCells();
	}

	// Delete the current row selection from the indirect sales table
	public void delete() throws Exception
	{
		// End any current editing session
		if (indirectSalesTable.isEditing())
		{
			indirectSalesTable.getCellEditor().stopCellEditing();
			if (indirectSalesTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor) indirectSalesTable.getCellEditor()).stopCellEditing();
		}

		// Confirm the delete request with the user
		int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;

		int rowId = 0;
		if (indirectSalesTable.getSelectedRowCount() > 0)
		{
			rowId = indirectSalesTable.getSelectedRow();
			int[] selectRows = indirectSalesTable.getSelectedRows();
			// Selected rows are deleted from the highest index down, so deleting one does not
			// shift the index of those still to delete.
			for (int i = indirectSalesTable.getSelectedRowCount()-1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try {
					indirectSalesModel.deleteRow(rowId);
				} catch (Exception e) {
					throw(e);
				}
				// Compute row to highlight, and set cell renderers and editors
				if (indirectSalesModel.getRowCount() > 0)
				{
					indirectSalesTable.clearSelection();
					// After each deletion the row above is highlighted, or the first row when row
					// 0 was removed.
					if (rowId == 0)
						indirectSalesTable.addRowSelectionInterval(0, 0);
					else indirectSalesTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
		}
		else throw(new Exception("No Row Selected"));
	}

	// Detect changes made to the indirect sales table
	public boolean modified()
	{
		return (indirectSalesModel.modified());
	}



	// IndirectSalesModel class implements the TableModel class to hold the indirect sales table details
	// The retrieved indirect sales details are kept in a vector of Vector rows objects 
	class IndirectSalesModel extends AbstractTableModel
	{
		String query;			 // Query to obtain indirect sales selection criteria
		String countQuery;		 // Query to count indirect sales matching select criteria
		ResultSet resultSet;	 // Active result set containing indirect sales details
		String[] columnNames = 	 // Column headers
				{"<html><div align=center><small>Customer</small></div></html>",
				 "<html><div align=center><small>Wholesaler/RTM</small></div></html>",
				 "<html><div align=center><small>Product</small></div></html>",
				 "<html><div align=center><small>From Date</small></div></html>",
				 "<html><div align=center><small>To Date</small></div></html>",
				 "<html><div align=center><small>Number<br>of Bottles</small></div></html>"
				};
 
		/**
		 * Only the current batch of at most numRecordSetRows rows is held; row indexes used by the
		 * table, keys and modifiedRows are positions within this batch, not within the whole query
		 * result.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();		    // Vector containing all rows of the Indirect Sales table (but, in this implementation, the vector contains a vector of column values for only the rows in the current recordSet)
		/**
		 * Each key row holds a single element, the tblIndirectSales ID as a Long, or null for a
		 * row added in the table and not yet saved. It must stay index-aligned with rows, so every
		 * insert or removal touches both vectors.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();		    // Vector of rows containing primary/foreign key values for the indirect sales rows in the recordSet vector above
		/**
		 * Holds batch row indexes, not database IDs, so addRow and deleteRow shift the stored
		 * indexes whenever rows are inserted or removed above them.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();	        // Vector of row numbers that have been modified in the current row set
		boolean endOfRecords = false;		// Flag set when current row set extends to the end of all available rows     
		/**
		 * One-based position of the batch start within the full result; 1 means the first batch,
		 * which is how the back button is disabled.
		 */
		int firstRecordSetRow = 1;			// Row number of first indirect sales row of the current row set
		/**
		 * One-based position of the last row loaded so far; 0 means nothing has been read since
		 * the query was built.
		 */
		int lastRecordSetRow = 0;			// Row number of last indirect sales row of the current row set
		int numRecords = 0;					// Number of indirect sales rows qualified by the where clause
		int numCurrentSetRows = 0; 		 	// Number of rows in the current row set
		int numRecordSetRows = 200;			// Number of rows in a row set     

		// Constructor method
		public IndirectSalesModel()
		{
		}

		// Build the query to obtain the indirect sales records matching the current browse select filter
		public void executeQuery() throws Exception
		{
			// Define the main query to obtain complete indirect sale details
			query = " select tblIndirectSales.ID," 
			      + "        Customer.TradingName," 
			      + "        RTM.TradingName,"
			      + "        tblProduct.Description,"
			      + "        tblIndirectSales.FromDate,"
			      + "        tblIndirectSales.ToDate,"
				  + "        tblIndirectSales.NumberOfBottles," 
				  + "        Customer.ID,"
				  + "        RTM.ID"
				  + " from   ((tblIndirectSales left join tblCustomer as Customer on"
				  + "     Customer.ID = tblIndirectSales.CustomerID) left join tblCustomer as RTM on"
				  + "     RTM.ID = tblIndirectSales.RTMCustomerID) left join tblProduct on"
				  + "     tblProduct.ID = tblIndirectSales.ProductID";

			// Define the query to count the number of indirect sales rows matching the select criteria
			countQuery = " select count(*)" 
					   + " from   ((tblIndirectSales left join tblCustomer as Customer on"
				       + "     Customer.ID = tblIndirectSales.CustomerID) left join tblCustomer as RTM on"
				       + "     RTM.ID = tblIndirectSales.RTMCustomerID) left join tblProduct on"
				  	   + "     tblProduct.ID = tblIndirectSales.ProductID";

			// Build the where clause for the options selected
			String whereClause = null;
			// Index 0 is the blank entry added first in getCustomers, so only a real selection
			// adds a condition.
			if (customerFilter.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where	 tblIndirectSales.CustomerID = " + getCustomerID((String)customerFilter.getSelectedItem());
				else whereClause = whereClause + " and    tblIndirectSales.CustomerID = " + getCustomerID((String)customerFilter.getSelectedItem());
			}
			if (rtmCustomerFilter.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where	 tblIndirectSales.RTMCustomerID = " + getRTMCustomerID((String)rtmCustomerFilter.getSelectedItem());
				else whereClause = whereClause + " and    tblIndirectSales.RTMCustomerID = " + getRTMCustomerID((String)rtmCustomerFilter.getSelectedItem());
			}
			if (whereClause != null)
			{
				query += whereClause;
				countQuery += whereClause;
			}

			// Add appropriate order by clause
			if (sortColumn == 0)
				query += " order by Customer.TradingName " + sortDirection;
			if (sortColumn == 1)
				query += " order by RTM.TradingName " + sortDirection;
			if (sortColumn == 2)
				query += " order by tblProduct.Description " + sortDirection;
			if (sortColumn == 3)
				query += " order by tblIndirectSales.FromDate " + sortDirection;
			if (sortColumn == 4)
				query += " order by tblIndirectSales.ToDate " + sortDirection;
			if (sortColumn == 5)
				query += " order by tblIndirectSales.NumberOfBottles " + sortDirection;

			// Get the total number of indirect sales rows matching the query
			try {getNumRecords();} catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}

			// Reset row set counters
			firstRecordSetRow = 1; 
			lastRecordSetRow = 0;
			endOfRecords = false;

			// Get the first row set 
			try{nextRecordSet();} catch (Exception e){throw(e);}
		}

		// Count the total number of indirect sales rows that match the current filter query
		public void getNumRecords() throws Exception
		{
			// Execute the count query and return the number of matching indirect sales rows in numRecords field
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			} catch(SQLException ex){throw(new Exception(ex.getMessage() +  " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));} 
		}

		// Fetch the next set of indirect sales rows
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords)
				return;

			// Save any current edit modifications
			if (!Params.navigation.saveModifications())
				return;

			// Reset the current recordSet vector
			rows = new Vector<Vector<Object>> ();
			keys = new Vector<Vector<Object>> ();
			modifiedRows = new Vector<Integer> ();

			// Execute the query to obtain the indirect sale details
			try {resultSet = Params.db_statement.executeQuery(query);} catch(SQLException ex){throw(new Exception(ex.getMessage() +  " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));}

			// Position the result set to the first row of next set
			if (lastRecordSetRow > 0)
			{
				// The query is re-executed for every batch, so the cursor is advanced past all
				// rows already shown; this loop leaves firstRecordSetRow at lastRecordSetRow+1,
				// the position of the first new row.
				firstRecordSetRow=1;
				// Each batch re-reads and discards every earlier row, so paging cost grows with
				// the position in the result.
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// Load the recordSet with the next recordSet
			try {loadRecordSet(); } catch(Exception e){throw(e);}
			resultSet.close();
		}

		// Fetch the previous set of indirect sales rows
		public void previousRecordSet() throws Exception 
		{
			// Already on the first batch; nothing earlier to load.
			if (firstRecordSetRow == 1)
				return;

			// Save any edit modifications 
			if (!Params.navigation.saveModifications())
				return;

			// Reset the current recordSet vector
			rows = new Vector<Vector<Object>> ();
			keys = new Vector<Vector<Object>> ();
			modifiedRows = new Vector<Integer> ();

			// Execute the query to obtain the indirect sale details 
			try {resultSet = Params.db_statement.executeQuery(query);} catch(SQLException ex){throw(new Exception(ex.getMessage() +  " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));}

			// Position the result set to the first row of previous set
			if (firstRecordSetRow > 1)
			{
				// Moving back always leaves rows after this batch, so the end flag is cleared
				// before loading.
				endOfRecords = false;
				firstRecordSetRow=1;
				// To step back, the previous batch ends numCurrentSetRows rows before the current
				// end, and starts numRecordSetRows before that. For example, with batches of 200
				// and lastRecordSetRow 400 showing 200 rows, the cursor skips 400-(200+200)=0 rows
				// and reloads rows 1 to 200.
				while (firstRecordSetRow <= (lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// Rewinds the end counter to the last skipped row; loadRecordSet then increments
				// it once per row read, bringing it back to the end of the reloaded batch.
				lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
			}

			// Load the recordSet with the previous recordSet
			try{loadRecordSet(); } catch(Exception e){throw(e);}
			resultSet.close();
		}

		// Load the current recordSet with the next set of indirect sales details fetched from the database according to the recordSet or query criteria
		private void loadRecordSet() throws Exception
		{
			// Define date and number objects to standardize the customer date and number formats
   			LightDateField fromDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField toDate = new LightDateField();
			toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
   			LightNumberField numberOfBottles = new LightNumberField();

   			// Reset per batch so previousRecordSet can tell how many rows the current batch holds
   			// even when the final batch is short.
   			numCurrentSetRows = 0;
			// Read the next row from the result set and insert into the indirect sales vector rows
			for (int row=0; row<numRecordSetRows; row++)
			{
				// A short read marks the end of all rows, which disables the forward button; an
				// exact multiple of numRecordSetRows only sets the flag on the next, empty fetch.
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

   				// indirect sales rows
   				long ID = resultSet.getLong(1);
   				String customerName = resultSet.getString(2);
   				String rtmCustomerName = resultSet.getString(3);
   				String productName = resultSet.getString(4);
   				fromDate.setDate(resultSet.getDate(5));
				toDate.setDate(resultSet.getDate(6));
   				numberOfBottles.setNumber(resultSet.getInt(7));

				// The lists name customers with their address (Params.getCustomerName), and save
				// looks the names up in them, so the names are taken from the lists by ID.
				if (customerName != null)
					customerName = getCustomerName(resultSet.getInt(8));
				if (rtmCustomerName != null)
					rtmCustomerName = getRTMCustomerName(resultSet.getInt(9));
				if (productName != null)
					productName = productName.trim();

				// Build a vector from the current row and insert the row into the recordSet
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(customerName);
				newRow.addElement(rtmCustomerName);
				newRow.addElement(productName);
				// getTime on the field's Date (null when empty) is stored so the cell holds a plain Date,
				// matching Date.class in getColumnClass and the Date casts in save.
				newRow.addElement(fromDate.getDate() == null ? null : fromDate.getDate().getTime());
				newRow.addElement(toDate.getDate() == null ? null : toDate.getDate().getTime());
				// The bottles value is kept as formatted text, matching String.class for column 5
				// and the String cast in save.
				newRow.addElement(numberOfBottles.getText());
  				rows.addElement(newRow);

				// Add the row key field to the recordSet key vector 
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				// Counted per row read so it stays the absolute position of the last loaded row
				// across batches.
				lastRecordSetRow++;
			}   
			try{fireTableChanged(null); } catch(Exception e){}

			// Set row position text
			navigateLabel.setText("Records " +getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
                                  + getNumRecordSetRows() + "]");
		}

		// Clear the indirect sales table details from the recordSet
		public void clear()
		{
			rows = new Vector<Vector<Object>> ();
			keys = new Vector<Vector<Object>> ();
			modifiedRows = new Vector<Integer> ();
			try{fireTableChanged(null); } catch(Exception e){}
		}

		// Add a row to the current recordSet
		public void addRow(int rowId)
		{
			// Change any modified row nos. to take into account the new row
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}

			// Add new empty row to the indirect sales table
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);

			rows.insertElementAt(newRow, rowId);

			// Set empty primary/foreign keys for the new row
			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as new; checkDBRow returns false for it and save inserts
			// instead of updating.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// Add new row to the modifiedRows vector
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try{fireTableChanged(null); } catch(Exception e){}
		}

		// Delete the row from the current recordSet and update the database if the specified row contains an existing indirect sale row
		public void deleteRow(int rowId) throws Exception
		{
			try {
				// Only rows whose ID still exists in tblIndirectSales are deleted from the
				// database; new rows are just dropped from the batch.
				if (checkDBRow(rowId))
				{
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					String delete = " delete from tblIndirectSales"
								  + " where  ID = " + ID;
					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch(SQLException ex){throw(new Exception(ex.getMessage() +  " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));} 
			catch(Exception e){throw(e);}

			// Delete row from the modifiedRows vector if required
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			// Change any modified row nos. to take into account deletion of the specified row
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row-1), i);
			}

			// Remove the row from the recordSet
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		// Write any modified indirect sales rows in the modifiedRows vector to the database
		public void save() throws Exception
		{
			// Define date and number objects to standardize the date and number formats
   			LightDateField fromDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField toDate = new LightDateField();
			toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
   			LightNumberField numberOfBottles = new LightNumberField();
			
			String saveStatement = "";

        	// Save all modified rows to the database 
			for (int row=0; row<modifiedRows.size(); row++)
			{
				// modifiedRows is not sorted, so rows are saved in the order they were first
				// edited.
				int rowId = modifiedRows.elementAt(row).intValue();

				// Validate required row entries
				if (((String)getValueAt(rowId, 0)) == null || ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Select an customer");
				if (((String)getValueAt(rowId, 1)) == null || ((String)getValueAt(rowId, 1)).equals(""))
					throw new Exception("Select a wholesaler/RTM");
				if (((String)getValueAt(rowId, 2)) == null || ((String)getValueAt(rowId, 2)).equals(""))
					throw new Exception("Select a product");
				if (((Date)getValueAt(rowId, 3)) == null)
					throw new Exception("Enter a from date");
				if (((Date)getValueAt(rowId, 4)) == null)
					throw new Exception("Enter a to date");
				if (((String)getValueAt(rowId, 5)) == null || ((String)getValueAt(rowId, 5)).equals(""))
					throw new Exception("Select a number of bottles");

				// Extract the row values and standardize the dates and number of bottles
				String customerName = (String)getValueAt(rowId, 0);
				String rtmCustomerName = (String)getValueAt(rowId, 1);
				String productName = (String)getValueAt(rowId, 2);
				try {fromDate.setDate((Date)getValueAt(rowId, 3));} catch(Exception e){}
				try {toDate.setDate((Date)getValueAt(rowId, 4));} catch(Exception e){}
				try {numberOfBottles.setNumber((String)getValueAt(rowId, 5));} catch(Exception e){}

				// Names are turned back into IDs through the selection lists; a name no longer in
				// a list gives ID 0.
				int customerID = getCustomerID(customerName);
				int rtmCustomerID = getRTMCustomerID(rtmCustomerName);
				int productID = getProductID(productName);

				// Obtain the primary key values for the current row and generate SQL statement to update the tblIndirectSales table set with the current row details if the row is already stored in the DB or
				// insert the row record if it is new
				long ID = 0;
				try {
					// The existence check runs against the database, so a key whose record was
					// removed elsewhere would be inserted again with a new ID.
					if (checkDBRow(rowId))	 // Update existing DB indirect sale with amended details
					{
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update tblIndirectSales"
									  + " set    CustomerID = " + customerID + ","
                    				  + "        RTMCustomerID = " + rtmCustomerID + ","
                    				  + "        ProductID = " + productID + ","
				                      + "        FromDate = " + fromDate.getDBDate() + ","
                 				      + "        ToDate = " + toDate.getDBDate() + ","
                 				      + "        NumberOfBottles = " + numberOfBottles.getNumber()
                 				      + " where  ID = " + ID;
						try {Params.db_statement.executeUpdate(saveStatement);} catch(SQLException ex){throw(new Exception(ex.getMessage() +  " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));}
					}
					else	// Generate indirect sale ID to insert a new DB indirect sale record
					{
						try {
							ID = IDGenerator.getID("tblIndirectSales", "ID");
							// The generated ID is stored in the key before the insert, so later
							// deletes and saves treat the row as a stored record.
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {throw(e);}

						saveStatement = " insert into tblIndirectSales" 
									  + "   (ID," 
						              + "    CustomerID,"
						              + "    RTMCustomerID," 
						              + "    ProductID," 
                 				      + "    FromDate," 
                    				  + "    ToDate,"
                    				  + "    NumberOfBottles)"
			        				  + " values (" + ID + ","
									  + customerID + ","
				                      + rtmCustomerID + "," 
									  + productID + "," 
				                      + fromDate.getDBDate() + ","
                 				      + toDate.getDBDate() + ","
                 				      + numberOfBottles.getNumber() + ")";
						try {Params.db_statement.executeUpdate(saveStatement);} catch(SQLException ex){throw(new Exception(ex.getMessage() +  " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));}
					}
				} catch(Exception e) {throw(e);}
			}
			// Cleared only after every modified row has been written without an exception.
			modifiedRows = new Vector<Integer> ();		// Reset the modifiedRows vector
		}

		// Check whether the specified row contains an existing indirect sale row
		private boolean checkDBRow(int rowId) throws Exception
		{
			// A row with a null key is new and never stored; otherwise the database is asked
			// whether the ID is present.
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) == null)
				return DBrecord;
			else
			{
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0"
								 + " from   tblIndirectSales"
								 + " where  ID = " + ID;
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
				} catch(SQLException ex){throw(new Exception(ex.getMessage() +  " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));} 
			}
			return DBrecord;
		}

		public int getFirstRecordSetRow() {return firstRecordSetRow;}
		public int getLastRecordSetRow() {return lastRecordSetRow;}
		public int getNumCurrentSetRows() {return numCurrentSetRows;}
		public int getNumRecordSetRows() {return numRecords;}
		public boolean getEndOfRecords() {return endOfRecords;}

		// Define columns used for the indirect sales table
		public int getColumnCount() {return columnNames.length;}

		// Return the number of rows in the current recordSet
		public int getRowCount() {return rows.size();}

		// Return the name of the column
		public String getColumnName(int column)
		{
        	if (columnNames[column] != null) return columnNames[column];
			return "";
		}

		// Return the column class 
		public Class getColumnClass(int column)
		{
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return Date.class;
			if (column == 4) return Date.class;
			if (column == 5) return String.class;
			return Object.class;
		}

		// Return the cell editablilty of the specified indirect sale row column
		public boolean isCellEditable(int row, int column) {return true;}

		// Return the key value of the table-model cell in row aRow column aColumn
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		// Return the cell value of the specified table-model cell
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		// Set the key value of the cell at row aRow column aColumn to the specified value
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		// Add row number to modifiedRows vector and set the specified cell value to value
		public void setValueAt(Object value, int row, int column)
		{
			// The row is marked modified before the value is checked, so a rejected bottles entry
			// still leaves it marked.
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			// Standardize number fields
			if (column == 5)
   			{
				LightNumberField num = new LightNumberField();
				try {
					num.setNumber((String)value);
					value = num.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			// Set the specified column cell value in column
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

			// Set the RTM customer name from the customer's primary RTM, if one is defined
			if (column == 0)
			{
				String customerName = (String)getValueAt(row, 0);
				int customerID = 0;
				if (customerName != null && !customerName.equals(""))
				{
					customerID = getCustomerID(customerName);
					try {
						long rtmCustomerID = getRTM(customerID);
						if (rtmCustomerID != 0)
							setValueAt(getRTMCustomerName((int)rtmCustomerID), row, 1);
					} catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
		}

		// Report whether the recordSet has been modified
		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;
			return true;
		}

		// Obtain the RTM customer ID for the selected customer from the database 
		private long getRTM(long customerID) throws Exception
		{
			long rtmCustomerID = 0;
			String query = " select PrimaryRTMCustomerID"
						 + " from   tblCustomer"
						 + " where  ID = " + customerID;
			try {
				// A second statement is used, so this lookup does not close a result set open on
				// db_statement.
				ResultSet resultSet = Params.db_statement2.executeQuery(query);
				// No matching customer, or a null PrimaryRTMCustomerID read as 0, both return 0.
				if (resultSet.next())
					rtmCustomerID = resultSet.getLong(1);
				resultSet.close();
			} catch(SQLException ex){throw(new Exception(ex.getMessage() +  " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));} 
			return rtmCustomerID;
		}
	}

	// DateRenderer class is to format date JTable cells
	class DateRenderer extends DefaultTableCellRenderer 
	{
		DateFormat formatter;
		public DateRenderer() {setVerticalAlignment(TOP);} 	// Constructor method

		// Set date format value
		public void setValue(Object value) 
		{
			// The formatter is made on first use with the default locale date style.
			if (formatter == null) 
			{
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}

	// AutoCompleteComboBoxEditor class enables the comboBox editor to be used with and auto-completion capability 
	class AutoCompleteComboBoxEditor implements ComboBoxEditor
	{
		private TextFieldList list;
		private JComboBox cb; 

		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox)
		{
			list = lst;
			cb = chkbox ; 
			list.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e) {}
			});
		}
		/**
		 * The auto-complete text field of the TextFieldList stands in as the combo's editor, so
		 * keys, actions, fonts and text all go to it.
		 */
		public Component getEditorComponent() {return list.getAutoCompleteField();}
		public void addActionListener(ActionListener l) {list.getAutoCompleteField().addActionListener(l);}
		public void addKeyListener(KeyListener l) {list.getAutoCompleteField().addKeyListener(l);}
		public void removeActionListener(ActionListener l) {}
		public void selectAll() {}
		/**
		 * Items are cast to String; any item placed in the combo must be a String or null.
		 */
		public void setItem(Object item) {list.getAutoCompleteField().setText( (String)item );}
		public Object getItem() {return list.getAutoCompleteField().getText();}
		public Font getFont() {return list.getAutoCompleteField().getFont();}
    	public void setFont(Font f) {list.getAutoCompleteField().setFont(f);}
	}
}
