/*
 * Shows the warehouses in tblWarehouse, left-joined to tblAddress, in a three-column table loaded
 * 200 rows per page. From the table the user can sort, search, page, open a warehouse's details,
 * start an email or letter mailshot, or print address labels. The inner WarehousesModel owns the
 * page: executeQuery builds select and count statements from the panel's whereClause, sortColumn
 * and sortDirection, and nextRecordSet and previousRecordSet rerun the select and skip to the
 * wanted page. Model calls that fire a null table event make the JTable rebuild its columns, so
 * callers follow them with setColumnSizes and setColumnCells. The mailing and label actions run
 * their own query over every warehouse matching the current search, optionally naming the contact
 * who holds a chosen position.
 */
package com.welrira.hsl;

import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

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
import javax.swing.JComboBox;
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

class Warehouses extends JPanel implements KeyListener
{
	/**
	 * Backs the table and also writes the paging label, because loadRecordSet sets navigateLabel's
	 * text directly.
	 */
	private WarehousesModel warehousesModel = new WarehousesModel();
	private JTable warehousesTable = new JTable(warehousesModel);
	private JScrollPane warehousesTableScrollPane = new JScrollPane(warehousesTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	private WarehouseSearchDetails warehouseSearchDetails;
	
	/**
	 * Extra SQL appended right after the join, in both the page query and the mailing query; null
	 * means no filter. It is appended as is, so it must carry its own leading space and where
	 * keyword.
	 */
	private String whereClause = null;
	/**
	 * Model column the rows are ordered by: 0 orders by warehouse name, 1 by first address line,
	 * and any other value adds no order by clause.
	 */
	private int sortColumn = 0;
	/**
	 * Holds "asc" or "desc" and is concatenated straight into the order by clause.
	 */
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	/**
	 * Kept by the selection listener: selectedRow is the lowest selected row (-1 when nothing is
	 * selected), and previousSelectedRow is the value it held before the latest selection event.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	
	private JButton emailWarehouse = new JButton("Email");
	private JButton warehouseLetter = new JButton("Letter");
	private JButton addressLabel = new JButton("Labels");
	/**
	 * The first item is a blank placeholder; choosing any later item makes the mailing actions
	 * look up the contact holding that position at each warehouse.
	 */
	private JComboBox contactPosition = new JComboBox();
	/**
	 * Parallel to contactPositionNames and to the combo's items, so index i in each refers to the
	 * same position; index 0 is the blank entry with id 0.
	 */
	private Vector<Integer> contactPositionIDs = new Vector<Integer>();
	private Vector<String> contactPositionNames = new Vector<String>();

	
	/**
	 * Builds the panel but runs no query; the contact positions and the first search are loaded by
	 * init.
	 */
	Warehouses()
	{
		JPanel contactPanel = setupContactPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		setLayout(new BorderLayout(0,10));
		add(contactPanel, BorderLayout.NORTH);
		add(warehousesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(10, 5, 5, 5));	// top, left, bottom, right
	}
	
	private JPanel setupContactPanel()
	{
		emailWarehouse.setFont(emailWarehouse.getFont().deriveFont(11f));
		emailWarehouse.setPreferredSize(new Dimension(70, 21));
		emailWarehouse.setToolTipText("Email all selected warehouses");
		// Any exception from building the mailing list, including a wrapped SQL error, is shown in
		// an error dialog instead of leaving the event handler.
		emailWarehouse.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e) 
			{
				try
				{
					emailWarehouse();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		warehouseLetter.setFont(warehouseLetter.getFont().deriveFont(11f));
		warehouseLetter.setPreferredSize(new Dimension(70, 21));
		warehouseLetter.setToolTipText("Write a letter to all selected warehouses");
		warehouseLetter.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e) 
			{
				try
				{
					warehouseLetter();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		addressLabel.setFont(addressLabel.getFont().deriveFont(11f));
		addressLabel.setPreferredSize(new Dimension(80, 22));
		addressLabel.setToolTipText("Print address labels for all selected warehouses");
		addressLabel.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					addressLabels();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Read-only list whose selection is read only when a mailing button is pressed, not when
		// the selection changes.
		contactPosition.setEditable(false);
		contactPosition.setBackground(Color.white);
		contactPosition.setFont(contactPosition.getFont().deriveFont(Font.PLAIN));

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(emailWarehouse);
		filterPanel.add(warehouseLetter);
		filterPanel.add(addressLabel);
		filterPanel.add(new JLabel("  Contact position:"));
		filterPanel.add(contactPosition);
		
		return filterPanel;
	}
	
	private void resultsTable()
	{		
		warehousesTable.setPreferredScrollableViewportSize(new Dimension(600, 165));
		warehousesTableScrollPane.setPreferredSize(new Dimension(610, 220));
		// Widths and renderers are applied here once and again after every structure change the
		// model fires.
		setColumnSizes();
		setColumnCells();
		warehousesTable.setShowHorizontalLines(false);
		// Triples the default row height so the multi-line renderers can show several lines of
		// name, address and contact details in each row.
		warehousesTable.setRowHeight(warehousesTable.getRowHeight() * 3);

		JTableHeader tableHeader = warehousesTable.getTableHeader();
		tableHeader.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				TableColumnModel columnModel = warehousesTable.getColumnModel();
				// Maps the click to a view column and then to a model column, so sorting still
				// targets the right data if the user has dragged columns into a new order.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX()); 
				int column = warehousesTable.convertColumnIndexToModel(viewColumn); 
				// A click outside any column gives -1 and is ignored. Clicking the current sort
				// column flips asc and desc, and clicking another column starts it ascending.
				// Example: sorted by Name asc, a click on Name gives Name desc, then a click on
				// Address gives Address asc.
				if (e.getClickCount() == 1 && column != -1) 
				{
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
					{
						sortDirection = "asc";
					}
					sortColumn = column;
					// Reruns the whole query from the first page with the new order.
					warehouseSearch();
				}
			}
		});
		
		warehousesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Saves the old value before reading the new one; getMinSelectionIndex returns -1
				// once the selection is cleared, which warehouseDetails treats as row 0.
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();				
			}
		});

		warehousesTable.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				if (e.getClickCount() == 2) 
				{
					try
					{
						warehousesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						warehouseDetails(selectedRow);
						warehousesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		warehousesTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke) 
			{
				// The table's own Enter binding acts on key press and moves the selection down
				// before keyTyped runs, so the row the user was on is previousSelectedRow, not
				// selectedRow.
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						warehousesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						warehouseDetails(previousSelectedRow);
						warehousesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}
	
	private JPanel setupNavigationPanel()
	{
		// Both buttons start disabled; warehouseSearch and the page handlers enable them to match
		// the model's position in the results.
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

		navigateBack.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent ae) 
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet returns without change on the first page, or when pending
					// edits are not saved.
					warehousesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a page fires a structure change that rebuilds the columns and clears
					// the selection, so widths, renderers and a first-row selection are restored
					// here.
					setColumnSizes();
					setColumnCells();
					warehousesTable.addRowSelectionInterval(0, 0);
					warehousesTable.requestFocus();
					// Back stays available unless the page starts at record 1; forward stays
					// available only while the model has not reached the end of the results.
					if (warehousesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (warehousesModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
					warehousesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					warehousesTable.addRowSelectionInterval(0, 0);
					warehousesTable.requestFocus();
					if (warehousesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (warehousesModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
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
		// Two equal cells: the record-range label on the left and the arrow buttons,
		// right-aligned, on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	 * The preferred widths 170 + 180 + 250 add up to the 600-pixel viewport width set in
	 * resultsTable.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = warehousesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(170);
		column = warehousesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(180);
		column = warehousesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(250);
	}
	
	private void setColumnCells()
	{
		// The header renderer is shared by all columns, so the tooltip and centring apply to every
		// header cell.
		TableCellRenderer headerRenderer = warehousesTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) 
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Warehouses");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;
		
		// Each column gets its own renderer and editor instance so that each can carry its own
		// tooltip and title.
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Warehouse name");
		warehousesTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Warehouse Name", false, false);

		// The model reports every cell editable, so a click can land in the editor instead of the
		// table; these listeners repeat the table's double-click and Enter handling so the details
		// still open from inside an editor.
		editor.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				if (e.getClickCount() == 2) 
				{
					try
					{
						warehousesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						warehouseDetails(selectedRow);					
						warehousesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke) 
			{
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						warehousesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						warehouseDetails(previousSelectedRow);					
						warehousesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		warehousesTable.getColumnModel().getColumn(0).setCellEditor(editor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Address");
		warehousesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Address", false, false);

		editor.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				if (e.getClickCount() == 2) 
				{
					try
					{
						warehousesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						warehouseDetails(selectedRow);					
						warehousesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke) 
			{
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						warehousesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						warehouseDetails(previousSelectedRow);					
						warehousesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		warehousesTable.getColumnModel().getColumn(1).setCellEditor(editor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Contact details");
		warehousesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);

		editor.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				if (e.getClickCount() == 2) 
				{
					try
					{
						warehousesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						warehouseDetails(selectedRow);					
						warehousesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke) 
			{
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						warehousesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						warehouseDetails(previousSelectedRow);					
						warehousesTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		warehousesTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}

	private void scrollRowToVisible(int row)
	{
		// Moves the viewport so the top-left corner of the row's first cell sits at the top-left
		// of the view, then repaints the frame to show the jump.
		JViewport viewport = warehousesTableScrollPane.getViewport(); 
		Rectangle rect = warehousesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation()); 
		Params.frame.repaint(); 
	}

	private String getContactPositionName(Integer contactPositionID)
	{
		String contactPositionName = null;
		// Finds the id's index in contactPositionIDs and reads the name at the same index in the
		// parallel names vector.
		int i = contactPositionIDs.indexOf(contactPositionID);
		contactPositionName = contactPositionNames.elementAt(i);
		return contactPositionName;
	}

	private int getContactPositionID(String contactPositionName)
	{
		Integer contactPositionID = null;
		// Reverse of getContactPositionName. The name is matched with equals, so it must equal the
		// trimmed text loaded by getContactPositions; the blank entry gives id 0.
		int i = contactPositionNames.indexOf(contactPositionName);
		if (i >= 0)
			contactPositionID = contactPositionIDs.elementAt(i);
		return contactPositionID;
	}
	
	private void getContactPositions() throws Exception
	{
		// Clears all three lists together so the combo items and both vectors keep the same
		// indexes.
		contactPosition.removeAllItems();
		contactPositionIDs.removeAllElements();
		contactPositionNames.removeAllElements();
		
		// Index 0 is a blank entry with id 0, meaning no position; getSelectedWarehouses queries
		// contacts only when the selected index is above 0.
		contactPosition.addItem("");
		contactPositionIDs.addElement(new Integer(0));
		contactPositionNames.addElement("");
		
		String query =
			" select ID,	 Name" +
			" from	 tblContactPosition" +
			" order by Name";
		
		try
		{				
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int contactPositionID = resultSet.getInt(1);
				String contactPositionName = resultSet.getString(2);
				// A null name stays null in the combo and in both vectors, so the indexes stay
				// aligned with the ids.
				if (contactPositionName != null)
				{
					contactPositionName = contactPositionName.trim();
				}
				contactPosition.addItem(contactPositionName);
				contactPositionIDs.addElement(new Integer(contactPositionID));
				contactPositionNames.addElement(contactPositionName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// Folds the SQL message, SQLState and vendor error code into one plain Exception, so
			// callers can show a single message dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Keeps the width the combo computed from its items but pins its height at 20 pixels.
		contactPosition.setPreferredSize(new Dimension((int)contactPosition.getPreferredSize().getWidth(), 20));
	}
	
	private Vector<SelectedWarehouse> getSelectedWarehouses() throws Exception
	{
		// Builds one SelectedWarehouse for each warehouse matching the current whereClause, in the
		// current sort order. It runs its own query instead of reading the table, so the list
		// covers every page and does not depend on which rows are highlighted.
		Vector<SelectedWarehouse> selectedWarehouses = new Vector<SelectedWarehouse>();
		
		String query =
			" select tblWarehouse.ID," +
			"	 tblWarehouse.Name," +
			"        tblAddress.ID," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country," +
			"	 tblWarehouse.EmailAddress" +
			" from   tblWarehouse" +
			" left join tblAddress on" +
			"     tblAddress.ID = tblWarehouse.AddressID";

		// Uses the same filter and order as the page query, so the list follows what the user
		// searched for.
		if (whereClause != null)
			query += whereClause;

		if (sortColumn == 0)
			query += " order by tblWarehouse.Name " + sortDirection;
		if (sortColumn == 1)
			query += " order by tblAddress.Line1 " + sortDirection;
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				long warehouseID = resultSet.getLong(1);
				String warehouseName = resultSet.getString(2);
				// For a warehouse with no address, the left join gives a null ID and getLong
				// returns 0 for it.
				long addressID = resultSet.getLong(3);
				String line1 = resultSet.getString(4);
				String line2 = resultSet.getString(5);
				String line3 = resultSet.getString(6);
				String town = resultSet.getString(7);
				String county = resultSet.getString(8);
				String postcode = resultSet.getString(9);
				String country = resultSet.getString(10);
				String warehouseEmailAddress = resultSet.getString(11);
				
				if (warehouseName != null) warehouseName = warehouseName.trim();
				if (line1 != null && !line1.equals("")) line1 = line1.trim();
				// Each non-empty part after the first gets a leading newline, so formatAddress
				// receives pieces already split onto separate lines; empty or null parts are
				// passed on unchanged.
				if (line2 != null && !line2.equals("")) line2 = "\n" + line2.trim();
				if (line3 != null && !line3.equals("")) line3 = "\n" + line3.trim();
				if (town != null && !town.equals("")) town = "\n" + town.trim();
				if (county != null && !county.equals("")) county = "\n" + county.trim();
				if (postcode != null && !postcode.equals("")) postcode = "\n" + postcode.trim();
				if (country != null && !country.equals("")) country = "\n" + country.trim();
				if (warehouseEmailAddress != null) warehouseEmailAddress = warehouseEmailAddress.trim();
				String warehouseAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
				
				long contactID = 0;
				// When a position is chosen, the first contact at this warehouse who holds that
				// position replaces the plain name and email; contactID stays 0 when no such
				// contact is found.
				if (contactPosition.getSelectedIndex() > 0)
				{
					String query2 =
						" select ID," +
						"        Salutation," +
						"        Forenames," +
						"        Surname," +
						"        EmailAddress" +
						" from   tblWarehouseContact," +
						"        tblContact" +
						" where  tblWarehouseContact.ContactID = tblContact.ID and" +
						"    tblWarehouseContact.WarehouseID = " + warehouseID + " and" +
						"    tblWarehouseContact.ContactPositionID = " + getContactPositionID((String)contactPosition.getSelectedItem());
									
					// Uses the second statement because a new query on db_statement would close
					// resultSet while the outer loop is still reading it; a JDBC statement keeps
					// only one result set open.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					if (resultSet2.next())
					{
						contactID = resultSet2.getLong(1);
						String salutation = resultSet2.getString(2);
						String forenames = resultSet2.getString(3);
						String surname = resultSet2.getString(4);
						String emailAddress = resultSet2.getString(5);
						
						if (salutation != null) salutation = salutation.trim();
						if (forenames != null) forenames = forenames.trim();
						if (surname != null) surname = surname.trim();
						if (emailAddress != null) emailAddress = emailAddress.trim();
						String contactName = Params.formatName(salutation, forenames, surname);
						// The contact name goes on its own line above the warehouse name; for
						// example, contact C at warehouse W gives "C\nW".
						if (contactName != null && !contactName.trim().equals(""))
							warehouseName = contactName + "\n" + warehouseName;
						// The contact's email replaces the warehouse email only when it is not
						// empty.
						if (emailAddress != null && !emailAddress.equals(""))
							warehouseEmailAddress = emailAddress;
					}
					resultSet2.close();
				}
				selectedWarehouses.addElement(new SelectedWarehouse(warehouseID, addressID, contactID, warehouseName, warehouseAddress, warehouseEmailAddress));
			}
			resultSet.close();
			return selectedWarehouses;
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	private void emailWarehouse() throws Exception
	{
		// Each entry holds, in order: warehouse id, address id, contact id, a display text of name
		// and email on separate lines, and the email address.
		Vector<Vector<Object>> warehouseDetails = new Vector<Vector<Object>>();

		Vector<SelectedWarehouse> selectedWarehouses = getSelectedWarehouses();
		
		for (int i=0; i<selectedWarehouses.size(); i++)
		{
			SelectedWarehouse warehouse = selectedWarehouses.elementAt(i);
			
			long warehouseID = warehouse.getWarehouseID();
			long addressID = warehouse.getAddressID();
			long contactID = warehouse.getContactID();
			String warehouseName = warehouse.getWarehouseName();
			String warehouseAddress = warehouse.getWarehouseAddress();
			String warehouseEmailAddress = warehouse.getWarehouseEmailAddress();
			
			// Warehouses without an email address are left out of the mailshot.
			if (warehouseEmailAddress != null && !warehouseEmailAddress.equals(""))
			{
				Vector<Object> warehouseDetail = new Vector<Object>();
				warehouseDetail.addElement(warehouseID);
				warehouseDetail.addElement(addressID);
				warehouseDetail.addElement(contactID);
				warehouseDetail.addElement(warehouseName + "\n" + warehouseEmailAddress);
				warehouseDetail.addElement(warehouseEmailAddress);
				warehouseDetails.addElement(warehouseDetail);
			}
		}

		// The letter path makes the same call except that it passes (byte) 1 as the second
		// argument and includes every warehouse.
		new EntityMailshot(this, (byte) 0, (byte) 3, warehouseDetails);
	}

	private void warehouseLetter() throws Exception
	{
		Vector<Vector<Object>> warehouseDetails = new Vector<Vector<Object>>();

		Vector<SelectedWarehouse> selectedWarehouses = getSelectedWarehouses();
		
		for (int i=0; i<selectedWarehouses.size(); i++)
		{
			SelectedWarehouse warehouse = selectedWarehouses.elementAt(i);
			
			long warehouseID = warehouse.getWarehouseID();
			long addressID = warehouse.getAddressID();
			long contactID = warehouse.getContactID();
			String warehouseName = warehouse.getWarehouseName();
			String warehouseAddress = warehouse.getWarehouseAddress();
			String warehouseEmailAddress = warehouse.getWarehouseEmailAddress();
			
			// Uses the same five-slot layout as the email list, with name above address as the
			// display text and an empty string in the email slot.
			Vector<Object> warehouseDetail = new Vector<Object>();
			warehouseDetail.addElement(warehouseID);
			warehouseDetail.addElement(addressID);
			warehouseDetail.addElement(contactID);
			warehouseDetail.addElement(warehouseName + "\n" + warehouseAddress);
			warehouseDetail.addElement("");
			warehouseDetails.addElement(warehouseDetail);
		}
		
		new EntityMailshot(this, (byte) 1, (byte) 3, warehouseDetails);
	}

	private void addressLabels() throws Exception
	{
		Vector<String> labelDetails = new Vector<String>();

		Vector<SelectedWarehouse> selectedWarehouses = getSelectedWarehouses();
		
		for (int i=0; i<selectedWarehouses.size(); i++)
		{
			SelectedWarehouse warehouse = selectedWarehouses.elementAt(i);
			
			String warehouseName = warehouse.getWarehouseName();
			String warehouseAddress = warehouse.getWarehouseAddress();
			// One string per label: the name, with any contact name above it, followed by the
			// formatted address.
			labelDetails.addElement(warehouseName + "\n" + warehouseAddress);
		}
		
		new AddressLabel(Params.frame, labelDetails);
	}

	private void warehouseDetails(int rowID) throws Exception
	{
		// A negative row, as from an empty selection, falls back to row 0.
		if (rowID < 0)
			rowID = 0;
		// The id is read from the key vector, so the row must already have a key; the model stores
		// a Long there.
		long warehouseID = ((Long)warehousesModel.getKeyValueAt(rowID, 0)).longValue();
		boolean enablePrevious = true;
		boolean enableNext = true;
		// The details' previous and next controls are enabled only when a neighbouring row exists
		// on this page; with 200 rows, row 0 disables previous and row 199 disables next.
		if (rowID == 0)
			enablePrevious = false;
		if (rowID == warehousesModel.getRowCount() - 1)
			enableNext = false;
		try
		{
			// A new WarehouseDetails is created on every call and is given the table row index
			// together with the warehouse id.
			WarehouseDetails warehouseDetails = new WarehouseDetails(this);
			warehouseDetails.find(rowID, warehouseID, enablePrevious, enableNext);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public Integer warehouseAdded(Long warehouseID, String warehouseName, String address, String contactDetails) throws Exception
	{
		// Inserts below the selected row, or at the top when nothing is selected; with row 4
		// selected, the new row becomes row 5.
		int rowId = 0;
		if (warehousesTable.getSelectedRowCount() > 0)
		{
			rowId = warehousesTable.getSelectedRow();
			rowId++;
		}
		// addRow fires a structure change, so the columns are reset before any values are written.
		warehousesModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// The key is set without an event because the id is not displayed; each of the three
		// setValueAt calls repaints its own cell.
		warehousesModel.setKeyValueAt(warehouseID, rowId, 0);
		warehousesModel.setValueAt(warehouseName, rowId, 0);
		warehousesModel.setValueAt(address, rowId, 1);
		warehousesModel.setValueAt(contactDetails, rowId, 2);
		warehousesTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		save();
		emailWarehouse.setEnabled(true);
		warehouseLetter.setEnabled(true);
		addressLabel.setEnabled(true);
		// The returned index is the one later passed back to warehouseSaved to update this row's
		// text.
		return new Integer(rowId);
	}

	public void warehouseSaved(Integer rowId, Long warehouseID, String warehouseName, String address, String contactDetails) throws Exception
	{
		// Updates only the displayed text of an existing row; the key at rowId is left unchanged.
		warehousesModel.setValueAt(warehouseName, rowId.intValue(), 0);
		warehousesModel.setValueAt(address, rowId.intValue(), 1);
		warehousesModel.setValueAt(contactDetails, rowId.intValue(), 2);
		save();
	}

	public void previousRecord(WarehouseDetails details, Integer rowIdParam) throws Exception
	{
		// Moves one row up within the current page, selects it and refreshes the details; next is
		// always enabled because the row just left lies below.
		int rowId = rowIdParam.intValue() - 1;
		warehousesTable.clearSelection();
		warehousesTable.addRowSelectionInterval(rowId, rowId);
		long warehouseID = ((Long)warehousesModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enablePrevious = true;
		if (rowId == 0)
			enablePrevious = false;
		details.find(rowId, warehouseID, enablePrevious, true);
	}

	public void nextRecord(WarehouseDetails details, Integer rowIdParam) throws Exception
	{
		// Mirrors previousRecord: moves one row down, keeps previous enabled, and disables next on
		// the page's last row.
		int rowId = rowIdParam.intValue() + 1;
		warehousesTable.clearSelection();
		warehousesTable.addRowSelectionInterval(rowId, rowId);
		long warehouseID = ((Long)warehousesModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enableNext = true;
		if (rowId == warehousesModel.getRowCount() - 1)
			enableNext = false;
		details.find(rowId, warehouseID, true, enableNext);
	}
	
	public void keyPressed(KeyEvent ke) 
	{
	}
	
	public void keyReleased(KeyEvent ke) 
	{
	}
	
	public void keyTyped(KeyEvent ke) 
	{
		// Enter typed on the panel starts a find through the shared navigation object.
		if (ke.getKeyChar() == '\n')
			Params.navigation.actionFind();
		
	}
	
	public void init()
	{
		// The mailing buttons stay off until warehouseSearch finds at least one row.
		emailWarehouse.setEnabled(false);
		warehouseLetter.setEnabled(false);
		addressLabel.setEnabled(false);
		try
		{
			// A failure to load positions is reported, but the search still runs.
			getContactPositions();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		warehouseSearch();
	}
	
	public void clearFilter()
	{
	}

	public void clear()
	{
		// Drops the filter so the next search lists every warehouse; the sort column and direction
		// are kept.
		whereClause = null;
		warehousesModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		emailWarehouse.setEnabled(false);
		warehouseLetter.setEnabled(false);
		addressLabel.setEnabled(false);
	}

	public void find()
	{
		// The search dialog is created on first use, and the same instance is shown on later
		// calls.
		if (warehouseSearchDetails == null)
			warehouseSearchDetails = new WarehouseSearchDetails(this);
		warehouseSearchDetails.show();
	}
	
	public void warehouseSearch(String whereClause)
	{
		// Stores the clause passed in, then reloads from the first page.
		this.whereClause = whereClause;
		warehouseSearch();
	}

	public void warehouseSearch()
	{
		// Sets the wait cursor on the frame, the panel and the header, since header clicks also
		// start a search. All three are reset at the end even when the query fails, because that
		// error is caught here.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		warehousesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			warehousesModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// With no rows there is nothing to page or mail, so navigation is hidden, a status message
		// is shown and the mailing buttons are disabled.
		if (warehousesModel.getRowCount() < 1)
		{
			warehousesModel.clear();
			warehousesModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
			emailWarehouse.setEnabled(false);
			warehouseLetter.setEnabled(false);
			addressLabel.setEnabled(false);
		}
		else
		{
			// Selects the first row and focuses the table so arrow keys and Enter work at once;
			// back is disabled because a new search starts at record 1.
			warehousesTable.addRowSelectionInterval(0, 0);
			warehousesTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!warehousesModel.getEndOfRecords())
				navigateForward.setEnabled(true);
			emailWarehouse.setEnabled(true);
			warehouseLetter.setEnabled(true);
			addressLabel.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		warehousesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}	
	
	public void add()
	{
		// Commits any cell still being edited before the details open in add mode.
		if (warehousesTable.isEditing())
		{
			if (warehousesTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)warehousesTable.getCellEditor()).stopCellEditing();
			if (warehousesTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)warehousesTable.getCellEditor()).stopCellEditing();
		}
		WarehouseDetails warehouseDetails = new WarehouseDetails(this);
		warehouseDetails.add();
	}

	private void editCell(final int row, final int column)
	{
		// Deferred to the event queue so the selection and editing start after the current event
		// has finished.
		EventQueue.invokeLater(new Runnable() 
		{
			public void run() 
			{
				warehousesTable.clearSelection();
				warehousesTable.addRowSelectionInterval(row, row);
				warehousesTable.editCellAt(row, column);
				warehousesTable.requestFocus();
				((DefaultCellEditor)warehousesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Empty body; warehouseAdded and warehouseSaved still call it after changing the table.
	 */
	public void save() throws Exception
	{
	}


	public void delete() throws Exception
	{
		if (warehousesTable.isEditing())
		{
			if (warehousesTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)warehousesTable.getCellEditor()).stopCellEditing();
			if (warehousesTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)warehousesTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		// Rows are deleted from the highest index down so the lower indexes in selectRows still
		// point to the right rows; selected rows 2 and 5 are removed as 5, then 2.
		if (warehousesTable.getSelectedRowCount() > 0)
		{
			rowId = warehousesTable.getSelectedRow();
			int[] selectRows = warehousesTable.getSelectedRows();
			for (int i = warehousesTable.getSelectedRowCount()-1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{
					// An exception while deleting one row stops the loop, and rows already deleted
					// stay deleted.
					warehousesModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
				if (warehousesModel.getRowCount() > 0)
				{
					warehousesTable.clearSelection();
					// After each deletion the row above is selected, or row 0 when the top row was
					// removed.
					if (rowId == 0)
						warehousesTable.addRowSelectionInterval(0, 0);
					else
						warehousesTable.addRowSelectionInterval(rowId-1, rowId-1);
					emailWarehouse.setEnabled(true);
					warehouseLetter.setEnabled(true);
					addressLabel.setEnabled(true);
				}
				else
				{
					emailWarehouse.setEnabled(false);
					warehouseLetter.setEnabled(false);
					addressLabel.setEnabled(false);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	public boolean modified()
	{
		return false;
	}

	public void dialogClosed()
	{
		requestFocus();
	}

	public void refreshRows() throws Exception
	{
	}
	
	//---------------------------------------------------------------------------------------

    class SelectedWarehouse
	{
		/**
		 * Ids default to 0: addressID is 0 for a warehouse without an address, and contactID is 0
		 * when no contact was found.
		 */
		private long warehouseID;
		private long addressID;
		private long contactID;
		private String warehouseName;
		private String warehouseAddress;
		private String warehouseEmailAddress;
		
		SelectedWarehouse()
		{
		}
    
		SelectedWarehouse(long warehouseID, long addressID, long contactID, String warehouseName, String warehouseAddress, String warehouseEmailAddress)
		{
			this.warehouseID = warehouseID;
			this.addressID = addressID;
			this.contactID = contactID;
			this.warehouseName = warehouseName;
			this.warehouseAddress = warehouseAddress;
			this.warehouseEmailAddress = warehouseEmailAddress;
		}
    
		public long getWarehouseID()
		{
			return warehouseID;
		}
    
		public long getAddressID()
		{
			return addressID;
		}
    
		public long getContactID()
		{
			return contactID;
		}
    
		public String getWarehouseName()
		{
			return warehouseName;
		}
    
		public String getWarehouseAddress()
		{
			return warehouseAddress;
		}
    
		public String getWarehouseEmailAddress()
		{
			return warehouseEmailAddress;
		}
    }

	//-----------------------------------------------------------------------------------------------
	
    class WarehousesModel extends AbstractTableModel
	{
		/**
		 * Built by executeQuery and reused by every page load, so paging keeps the filter and sort
		 * that were in force when the search ran.
		 */
		String query;
		String countQuery;
		/**
		 * Shared by all model queries, including the count and the row check; each use closes it
		 * before the next query runs.
		 */
		ResultSet resultSet;
		String[] columnNames = {"Name", "Address", "Contact Details"};
		/**
		 * rows and keys are parallel: entry i holds the row's display values and a one-element key
		 * vector with the warehouse id as a Long, or null for a row added but not yet keyed.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Paging state: firstRecordSetRow and lastRecordSetRow are the 1-based record numbers of
		 * the page shown, numCurrentSetRows is its size, numRecordSetRows the page size, and
		 * numRecords the total from the count query.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;
		
		public WarehousesModel()
		{
		}
		
		public void executeQuery() throws Exception
		{
			// Uses the same join as the mailing query, plus telephone and fax, which feed the
			// contact details column.
			query = 
				" select tblWarehouse.ID," +
				"	     tblWarehouse.Name," +
				"        tblAddress.Line1," +
				"        tblAddress.Line2," +
				"        tblAddress.Line3," +
				"        tblAddress.Town," +
				"        tblAddress.County," +
				"        tblAddress.Postcode," +
				"        tblAddress.Country," +
				"	     tblWarehouse.Telephone," +
				"	     tblWarehouse.Fax," +
				"	     tblWarehouse.EmailAddress" +
				" from   tblWarehouse" +
				" left join tblAddress on" +
				"     tblAddress.ID = tblWarehouse.AddressID";
			
			// Counts with the same filter but no order, giving the total shown in the paging
			// label.
			countQuery = 
				" select count(*)" +
				" from   tblWarehouse" +
				" left join tblAddress on" +
				"     tblAddress.ID = tblWarehouse.AddressID";
			
			if (whereClause != null)	
			{
				query += whereClause;
				countQuery += whereClause;
			}
			
			if (sortColumn == 0)
				query += " order by tblWarehouse.Name " + sortDirection;
			if (sortColumn == 1)
				query += " order by tblAddress.Line1 " + sortDirection;

			try
			{
				// A count failure is shown but does not stop the rows from loading; numRecords
				// then keeps its previous value.
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Resets paging so nextRecordSet loads from record 1; with lastRecordSetRow at 0 it
			// skips nothing.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try
			{
				nextRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		public void getNumRecords() throws Exception
		{
			try				
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		
		public void nextRecordSet() throws Exception
		{
			// Already past the last record, so there is no next page.
			if (endOfRecords)
				return;

			// Pending edits must be saved first; if that is refused, the current page stays.
			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try
			{
				// The query is rerun from the start on each page change instead of being kept open
				// between pages.
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Skips the records already shown. After records 1 to 200, lastRecordSetRow is 200, so
			// 200 rows are skipped and firstRecordSetRow ends at 201 for the page about to load.
			if (lastRecordSetRow > 0)
			{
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
			catch (Exception e)
			{
				throw e;
			}

			resultSet.close();
		}
		
		public void previousRecordSet() throws Exception
		{
			// Already on the first page.
			if (firstRecordSetRow == 1)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Rewinds by the current page plus one full page. Showing 401 to 450, last is 450 and
			// the page holds 50 rows, so 450 - 250 = 200 rows are skipped. firstRecordSetRow
			// becomes 201 and lastRecordSetRow 200, and loading then counts on to 400.
			if (firstRecordSetRow > 1)
			{
				// Going back means later records exist again.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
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
		
		private void loadRecordSet() throws Exception
		{
			// Reads up to numRecordSetRows rows from the current cursor position, counting each
			// into numCurrentSetRows and lastRecordSetRow.
			numCurrentSetRows = 0;
			
			for (int row=0; row<numRecordSetRows; row++)
			{
				// Running out of rows before a full page is read marks the end of the results.
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}
				long ID = resultSet.getLong(1);
				String warehouseName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);
				String phoneNumber = resultSet.getString(10);
				String faxNumber = resultSet.getString(11);
				String emailAddress = resultSet.getString(12);
				
				// A null name becomes "" so column 0 holds a string for every loaded row; address
				// parts are trimmed but, unlike in the mailing query, not prefixed with newlines.
				if (warehouseName != null) 
					warehouseName = warehouseName.trim();
				else
					warehouseName = "";
				if (addressLine1 != null && !addressLine1.equals("")) addressLine1 = addressLine1.trim();
				if (addressLine2 != null && !addressLine2.equals("")) addressLine2 = addressLine2.trim();
				if (addressLine3 != null && !addressLine3.equals("")) addressLine3 = addressLine3.trim();
				if (addressTown != null && !addressTown.equals("")) addressTown = addressTown.trim();
				if (addressCounty != null && !addressCounty.equals("")) addressCounty = addressCounty.trim();
				if (addressPostcode != null && !addressPostcode.equals("")) addressPostcode = addressPostcode.trim();
				if (addressCountry != null && !addressCountry.equals("")) addressCountry = addressCountry.trim();
				if (phoneNumber != null) phoneNumber = phoneNumber.trim();
				if (faxNumber != null) faxNumber = faxNumber.trim();
				if (emailAddress != null) emailAddress = emailAddress.trim();
				
				String address = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);
				String contactDetails = "";
				// Builds up to three labelled lines, adding a newline only before the second and
				// later lines; a phone and an email but no fax give the "Phone: " line and then
				// the "Email:   " line.
				if (phoneNumber != null && !phoneNumber.equals(""))
				{
					if (!contactDetails.equals(""))
						contactDetails += "\n";
					contactDetails += "Phone: " + phoneNumber;
				}
				if (faxNumber != null && !faxNumber.equals(""))
				{
					if (!contactDetails.equals(""))
						contactDetails += "\n";
					contactDetails += "Fax:       " + faxNumber;
				}
				if (emailAddress != null && !emailAddress.equals(""))
				{
					if (!contactDetails.equals(""))
						contactDetails += "\n";
					contactDetails += "Email:   " + emailAddress;
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(warehouseName);
				newRow.addElement(address);
				newRow.addElement(contactDetails);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, one extra next() checks whether any row follows; the result set
			// is closed afterwards, so that row is not used.
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}
			try
			{
				// A null event makes JTable treat the whole model as changed, clear its selection
				// and rebuild its columns, which is why the panel reapplies widths, renderers and
				// selection afterwards; any exception from listeners is swallowed.
				fireTableChanged(null);
			}
			catch (Exception e)
			{
			}
			
			// On the second page of 450 records the label reads "Records 201 to 400 [of 450]";
			// getNumRecordSetRows returns the total count, not the page size.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}		
		
		public void clear()
		{
			// Empties the table without touching the paging counters; the next executeQuery resets
			// them.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try
			{
				fireTableChanged(null);
			}
			catch (Exception e)
			{
			}
		}
		
		public void addRow(int rowId)
		{
			Vector<Object> newRow = new Vector<Object>();
			// Adds a blank three-column row and a null key, so checkDBRow treats the row as not in
			// the database until setKeyValueAt gives it an id.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);			
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			try
			{
				fireTableChanged(null);
			}
			catch (Exception e)
			{
			}
		}

		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				// Only a row whose id still exists in tblWarehouse is deleted from the database
				// and taken off the paging counts; a keyless or already removed row is only
				// dropped from the table.
				if (checkDBRow(rowId))
				{
					long warehouseID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					try
					{
						Warehouse.deleteWarehouse(warehouseID);								
					}
					catch (Exception ex)
					{
						throw ex;
					}
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			// Removes the entry at the same index from both vectors to keep them parallel, then
			// fires a row delete event, which does not rebuild the columns.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}
		
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			// Returns false for a null key without querying; otherwise returns true only when a
			// row with that ID exists.
			if (getKeyValueAt(rowId, 0) != null)
			{
				long warehouseID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try
				{
					String query = " select 0 from   tblWarehouse where  ID = " + warehouseID;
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
		 * Returns numRecords, the total from the count query, not the page size.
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
			if (columnNames[column] != null)
				return (columnNames[column]);
			else
				return "";
		}
		
		public Class getColumnClass(int column) 
		{
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			return Object.class;
		}
		
		public boolean isCellEditable(int row, int column)
		{
			// Every cell is editable, which lets clicks reach the MultiLineCellEditor instances
			// set up in setColumnCells.
			return true;
		}
		
		/**
		 * Key lookup parallel to getValueAt; column 0 is the only key column.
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
	
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);													
		}

		public void setValueAt(Object value, int row, int column)
		{
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// Fires a single-cell update, which repaints that cell without rebuilding the columns.
			fireTableCellUpdated(row, column);
		}
	}
}
