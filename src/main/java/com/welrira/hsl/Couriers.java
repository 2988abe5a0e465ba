/*
 * Lists couriers from the database in a three-column table, filled one page of up to 200 rows at a
 * time. It offers header-click sorting, paging buttons, a details window per courier, and bulk
 * email, letter and label actions. The search filter, sort column and sort direction are panel
 * fields read both by the inner model's query and by getSelectedCouriers, so bulk actions cover
 * every courier the search matches, not just the visible page or the selected rows. init loads
 * contact positions and runs the first search. CourierDetails windows call back into courierAdded,
 * courierSaved, previousRecord and nextRecord with row indexes of the current page.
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

class Couriers extends JPanel implements KeyListener
{
	private CouriersModel couriersModel = new CouriersModel();
	private JTable couriersTable        = new JTable(couriersModel);
	private JScrollPane couriersTableScrollPane = new JScrollPane(couriersTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	private CourierSearchDetails courierSearchDetails;
	private String whereClause = null;
	private int sortColumn = 0;
	private String sortDirection = "asc";

	private KeyEvent lastKeyEvent;
    /**
     * Set by the table's selection listener. selectedRow is the lowest selected index, or -1 with
     * nothing selected, and previousSelectedRow is the value it held before the latest change.
     * Mouse double-clicks open details with selectedRow; Enter opens them with
     * previousSelectedRow.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

	private JButton emailCourier   = new JButton("Email");
	private JButton courierLetter  = new JButton("Letter");
	private JButton addressLabel   = new JButton("Labels");
	private JComboBox contactPosition = new JComboBox();

	/**
	 * Parallel lists kept in step with the contactPosition combo box, so entry i of each describes
	 * combo item i. Entry 0 is always the blank item with ID 0, meaning no contact position is
	 * chosen.
	 */
	private Vector<java.lang.Integer> contactPositionIDs = new Vector<java.lang.Integer>();
	private Vector<String> contactPositionNames = new Vector<String>();

	/**
	 * Contact buttons go above the table and paging controls below, with a 10-pixel vertical gap
	 * between regions. No data is loaded here; init does that.
	 */
	Couriers()
	{
		// Create the panels
		JPanel contactPanel     = setupContactPanel();
		resultsTable();
		JPanel navigationPanel  = setupNavigationPanel();

		setLayout(new BorderLayout(0,10));
		add(contactPanel, BorderLayout.NORTH);
		add(couriersTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(10,5,5,5));
	}

	/**
	 * Each action button shows any exception from its handler in an error dialog, so it does not
	 * reach the event thread. The buttons start enabled here; init, clear and courierSearch
	 * disable them while the table has no rows.
	 */
	private JPanel setupContactPanel()
	{
		emailCourier.setFont(emailCourier.getFont().deriveFont(11.0f));
		emailCourier.setPreferredSize(new Dimension(70,21));
		emailCourier.setToolTipText("Email all selected couriers");
		emailCourier.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						emailCourier();
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		courierLetter.setFont(courierLetter.getFont().deriveFont(11.0f));
		courierLetter.setPreferredSize(new Dimension(70,21));
		courierLetter.setToolTipText("Write a letter to all selected couriers");
		courierLetter.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						courierLetter();
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		addressLabel.setFont(addressLabel.getFont().deriveFont(11.0f));
		addressLabel.setPreferredSize(new Dimension(80,22));
		addressLabel.setToolTipText("Print address labels for all selected couriers");
		addressLabel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						addressLabels();
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// Items are filled by getContactPositions. Choosing any position other than the blank
		// first entry makes getSelectedCouriers use that position's contact name and email for
		// each courier.
		contactPosition.setEditable(false);
		contactPosition.setBackground(Color.white);
		contactPosition.setFont(contactPosition.getFont().deriveFont(Font.PLAIN));

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(emailCourier);
		filterPanel.add(courierLetter);
		filterPanel.add(addressLabel);
		filterPanel.add(new JLabel("  Contact position:"));
		filterPanel.add(contactPosition);

		return filterPanel;
	}

	/**
	 * Wires the table's behavior: header clicks re-sort and re-query, selection changes track the
	 * current and previous row, and double-click or Enter opens the courier details window. The
	 * row height is tripled so the multi-line name, address and contact cells can show several
	 * lines.
	 */
	private void resultsTable()
	{
		couriersTable.setPreferredScrollableViewportSize(new Dimension(600, 165));
		couriersTableScrollPane.setPreferredSize(new Dimension(610, 220));

		setColumnSizes();
		setColumnCells();

		couriersTable.setShowHorizontalLines(false);

		// Make the rows 3 times higher than the default
		couriersTable.setRowHeight(couriersTable.getRowHeight()*3);

		// A single click on a header sorts by that column. Clicking the current sort column flips
		// between asc and desc; clicking another column starts at asc. For example, two clicks on
		// Name give name descending. Each click re-runs the whole search from the first page.
		JTableHeader th = couriersTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					TableColumnModel columnModel = couriersTable.getColumnModel();
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = couriersTable.convertColumnIndexToModel(viewColumn); 

					// getColumnIndexAtX gives -1 when the click lies beyond the last column, and
					// convertColumnIndexToModel passes negative values through, so such clicks are
					// ignored.
					if (e.getClickCount() == 1 && column != -1)
					{
						if (column == sortColumn)
						{
							if (sortDirection.equals("asc")) sortDirection = "desc";
							else                             sortDirection = "asc";
						}
						else
						{
							sortDirection = "asc";
						}

						sortColumn = column;
						courierSearch();
					}
				}

			});

		// With nothing selected, getMinSelectionIndex returns -1; courierDetails treats that as
		// row 0.
		couriersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		    {
				public void valueChanged(ListSelectionEvent e)
				{
					previousSelectedRow = selectedRow;
					selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				}
			});

		// A double-click opens details for the row the click has just selected.
		couriersTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						try
						{
							couriersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							courierDetails(selectedRow);

							couriersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});

		couriersTable.addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent ke)
				{
					// JTable's own Enter binding moves the selection to the next row when the key
					// is pressed, before keyTyped arrives. previousSelectedRow therefore holds the
					// row the user was on when pressing Enter.
					if (ke.getKeyChar() == '\n')
					{
						try
						{
							couriersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							courierDetails(previousSelectedRow);

							couriersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});

	}

	/**
	 * Builds the paging row: a record-range label on the left half and back/forward buttons on the
	 * right. Both buttons start disabled; courierSearch enables forward only when the model has
	 * more rows beyond the first page.
	 */
	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward  = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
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

						// The model does not move when it is already on the first page, or when
						// Params.navigation.saveModifications returns false; in both cases the
						// current rows stay in place.
						couriersModel.previousRecordSet();

						navigateBack.setCursor(Cursor.getDefaultCursor());

						// Loading a page fires a table-changed event with no details. JTable then
						// rebuilds its columns from the model and drops their widths, renderers
						// and editors, so both are applied again after every reload.
						setColumnSizes();
						setColumnCells();

						// Selects the first row of the new page and gives the table focus, so
						// keyboard navigation continues there.
						couriersTable.addRowSelectionInterval(0,0);
						couriersTable.requestFocus();

						// Back stays available unless the page starts at record 1; forward stays
						// available until the model has seen the end of the result set.
						if (couriersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
						else                                         navigateBack.setEnabled(true);

						if (couriersModel.getEndOfRecords()) navigateForward.setEnabled(false);
						else                                 navigateForward.setEnabled(true);

					}
					catch(Exception e)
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

						// Skips past the rows already shown and loads the next page; once
						// endOfRecords is set, it does nothing.
						couriersModel.nextRecordSet();

						navigateForward.setCursor(Cursor.getDefaultCursor());

						setColumnSizes();
						setColumnCells();

						couriersTable.addRowSelectionInterval(0,0);
						couriersTable.requestFocus();

						if (couriersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
						else                                         navigateBack.setEnabled(true);

						if (couriersModel.getEndOfRecords()) navigateForward.setEnabled(false);
						else                                 navigateForward.setEnabled(true);

					}
					catch(Exception e)
					{
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Two grid columns give the label and the button group equal halves of the width.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * The preferred widths add up to 600 pixels, the width given to the table's viewport.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = couriersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(170);

		column = couriersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(180);

		column = couriersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(250);
	}

	private void setColumnCells()
	{

		// One header renderer is shared by all column headers, so the tooltip and centered
		// alignment set here apply to all three.
		TableCellRenderer headerRenderer = couriersTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Couriers");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;

		// ------ Courier Name --------------

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Courier name");

		couriersTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);

		// isCellEditable lets every cell start editing, so each column gets its own editor. That
		// editor carries double-click and Enter listeners that open the details window just as the
		// table's own listeners do.
		editor = new MultiLineCellEditor(Params.frame, "Courier Name", false, false);

		editor.addMouseListener(new MouseAdapter()            // Open the courier details on double click
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						try
						{
							couriersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							courierDetails(selectedRow);

							couriersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex)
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
							couriersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							courierDetails(previousSelectedRow);

							couriersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});

		couriersTable.getColumnModel().getColumn(0).setCellEditor(editor);

		// ------ Address --------------

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Address");

		couriersTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

		editor = new MultiLineCellEditor(Params.frame, "Address", false, false);

		editor.addMouseListener(new MouseAdapter()            // Open the courier details on double click
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						try
						{
							couriersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							courierDetails(selectedRow);

							couriersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex)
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
							couriersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							courierDetails(previousSelectedRow);

							couriersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});

		couriersTable.getColumnModel().getColumn(1).setCellEditor(editor);

		// ------ Contact Details --------------

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Contact details");

		couriersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

		editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);

		editor.addMouseListener(new MouseAdapter()            // Open the courier details on double click
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						try
						{
							couriersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							courierDetails(selectedRow);

							couriersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex)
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
							couriersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							courierDetails(previousSelectedRow);

							couriersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch(Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});

		couriersTable.getColumnModel().getColumn(2).setCellEditor(editor);

	}

	/**
	 * Moves the viewport so the top-left corner of the row's first cell sits at the top-left of
	 * the visible area, then repaints the whole frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = couriersTableScrollPane.getViewport();
		Rectangle rect = couriersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Finds a name by position ID in the parallel lists. The ID must be one that
	 * getContactPositions loaded; otherwise indexOf gives -1 and elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getContactPositionName(Integer contactPositionID)
	{
		String contactPositionName = null;

		int i = contactPositionIDs.indexOf(contactPositionID);

		contactPositionName = contactPositionNames.elementAt(i);

		return contactPositionName;
	}

	/**
	 * Finds the ID for a combo item name; the blank first entry maps to 0. If two positions share
	 * a name, the first in name order wins. The name must be one that getContactPositions loaded.
	 */
	private int getContactPositionID(String contactPositionName)
	{
		Integer contactPositionID = null;

		int i = contactPositionNames.indexOf(contactPositionName);

		if (i >= 0)
		{
			contactPositionID = contactPositionIDs.elementAt(i);
		}

		return contactPositionID;
	}

	/**
	 * Rebuilds the combo box and both parallel lists from tblContactPosition in name order, with
	 * the blank ID-0 entry first. All three are emptied first, so repeated init calls do not
	 * duplicate entries. SQL errors are rethrown as a plain Exception carrying the message, SQL
	 * state and vendor error code.
	 */
	private void getContactPositions() throws Exception
	{
		// Get the contact positions

		contactPosition.removeAllItems();
		contactPositionIDs.removeAllElements();
		contactPositionNames.removeAllElements();

		contactPosition.addItem("");
		contactPositionIDs.addElement(new Integer("0"));
		contactPositionNames.addElement("");

		String query = " select ID, "
			+ "	Name "
			+ "from "
			+ "	tblContactPosition "
			+ "order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				int contactPositionID = resultSet.getInt(1);
				String contactPositionName   = resultSet.getString(2);

				if (contactPositionName != null)  contactPositionName = contactPositionName.trim();

				contactPosition.addItem(contactPositionName);
				contactPositionIDs.addElement(new Integer(contactPositionID));
				contactPositionNames.addElement(contactPositionName);
			}

			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "
								+ "Database error code:" + ex.getErrorCode());
		}

		// Keeps the width the combo box computed from its items but fixes its height at 21 pixels,
		// in line with the action buttons.
		contactPosition.setPreferredSize(new Dimension((int)contactPosition.getPreferredSize().getWidth(),21));
	}

	/**
	 * Collects every courier the current search matches, not the rows selected in the table. It
	 * re-runs the courier/address query with the current filter and sort, without paging, and
	 * returns one SelectedCourier per row in query order.
	 */
	private Vector<SelectedCourier> getSelectedCouriers() throws Exception
	{
		Vector<SelectedCourier> selectedCouriers = new Vector<SelectedCourier>();

		// Get the selected couriers

		String query = " select tblCourier.ID, "
			+ "	tblCourier.Name, "
			+ "       tblAddress.ID, "
			+ "       tblAddress.Line1, "
			+ "       tblAddress.Line2, "
			+ "       tblAddress.Line3, "
			+ "       tblAddress.Town, "
			+ "       tblAddress.County, "
			+ "       tblAddress.Postcode, "
			+ "	tblAddress.Country, "
			+ "	tblCourier.EmailAddress "
			+ "from   tblCourier left join tblAddress on "
			+ "    tblAddress.ID = tblCourier.AddressID";

		if (whereClause != null) query += whereClause;

		if (sortColumn == 0) query += " order by tblCourier.Name " + sortDirection;
		if (sortColumn == 1) query += " order by tblAddress.Line1 " + sortDirection;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				long courierID               = resultSet.getLong(1);
				String courierName           = resultSet.getString(2);
				long addressID               = resultSet.getLong(3);
				String line1                 = resultSet.getString(4);
				String line2                 = resultSet.getString(5);
				String line3                 = resultSet.getString(6);
				String town                  = resultSet.getString(7);
				String county                = resultSet.getString(8);
				String postcode              = resultSet.getString(9);
				String country               = resultSet.getString(10);
				String courierEmailAddress   = resultSet.getString(11);

				if (courierName != null) courierName = courierName.trim();

				// Address parts after the first get a leading newline when non-empty, so each sits
				// on its own line; empty strings and nulls pass on unchanged. For example, Line1
				// "1 High St" stays as trimmed, while Town " Leeds " becomes a newline followed by
				// "Leeds".
				if (line1 != null && !line1.equals("")) line1 = line1.trim();

				if (line2 != null && !line2.equals("")) line2 = "\n" + line2.trim();
				if (line3 != null && !line3.equals("")) line3 = "\n" + line3.trim();
				if (town != null && !town.equals(""))         town = "\n" + town.trim();
				if (county != null && !county.equals(""))     county = "\n" + county.trim();
				if (postcode != null && !postcode.equals("")) postcode = "\n" + postcode.trim();
				if (country != null && !country.equals(""))   country = "\n" + country.trim();

				if (courierEmailAddress != null) courierEmailAddress = courierEmailAddress.trim();

				String courierAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

				// Get the contact name and email address for the selected contact position

				long contactID = 0;

				// Index 0 is the blank entry, so the contact lookup runs only when a real position
				// is chosen. Otherwise contactID stays 0 and the courier's own name and email are
				// used.
				if (contactPosition.getSelectedIndex() > 0)
				{
					String query2 = " select ID, "
				        + "       Salutation, "
				        + "       Forenames, "
				        + "       Surname, "
				        + "	  EmailAddress "
				        + "from   tblCourierContact, "
				        + "       tblContact "
				        + "where  tblCourierContact.ContactID = tblContact.ID and "
				        + "    tblCourierContact.CourierID = " + courierID + " and "
				        + "    tblCourierContact.ContactPositionID = " + getContactPositionID((String)contactPosition.getSelectedItem());

					// Uses the second statement because executing another query on db_statement
					// would close the courier result set that the outer loop is still reading.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

					// When several contacts hold the chosen position for one courier, only the
					// first returned is used.
					if (resultSet2.next())
					{
						contactID          = resultSet2.getLong(1);
						String salutation  = resultSet2.getString(2);
						String forenames   = resultSet2.getString(3);
						String surname     = resultSet2.getString(4);
						String emailAddress= resultSet2.getString(5);

						if (salutation != null) salutation = salutation.trim();
						if (forenames != null)  forenames = forenames.trim();
						if (surname != null)    surname = surname.trim();
						if (emailAddress != null)  emailAddress = emailAddress.trim();

						String contactName = Params.formatName(salutation, forenames, surname);

						// A non-blank contact name goes on the line above the courier name. A
						// non-empty contact email replaces the courier's email; otherwise the
						// courier's own email stays.
						if (contactName != null && !contactName.trim().equals("")) courierName = contactName + "\n" + courierName;
						if (emailAddress != null && !emailAddress.equals("")) courierEmailAddress = emailAddress;
					}

					resultSet2.close();
				}

				selectedCouriers.addElement(new SelectedCourier(courierID, addressID, contactID, courierName, courierAddress, courierEmailAddress));
			}

			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "
								+ "Database error code:" + ex.getErrorCode());
		}

		return selectedCouriers;
	}

	/**
	 * Hands EntityMailshot one detail vector per matching courier that has a non-empty email;
	 * couriers without one are skipped. Each vector holds courier ID, address ID, contact ID (0
	 * when no contact was used), a display text of name and email on separate lines, and the email
	 * address itself.
	 */
	private void emailCourier() throws Exception
	{
		Vector<Vector<Object>> courierDetails = new Vector<Vector<Object>>();
		SelectedCourier courier = null;

		Vector<SelectedCourier> selectedCouriers = getSelectedCouriers();

		for (int i = 0; i < selectedCouriers.size(); i++)
		{
			courier = selectedCouriers.elementAt(i);

			long courierID             = courier.getCourierID();
			long addressID             = courier.getAddressID();
			long contactID             = courier.getContactID();
			String courierName         = courier.getCourierName();
			courier.getCourierAddress();
			String courierEmailAddress = courier.getCourierEmailAddress();

			if (courierEmailAddress != null && !courierEmailAddress.equals(""))
			{
				Vector<Object> courierDetail = new Vector<Object>();

				courierDetail.addElement(courierID);
				courierDetail.addElement(addressID);
				courierDetail.addElement(contactID);
				courierDetail.addElement(courierName + "\n" + courierEmailAddress);
				courierDetail.addElement(courierEmailAddress);

				courierDetails.addElement(courierDetail);
			}
		}

		new EntityMailshot(this, (byte)0, (byte)6, courierDetails);
	}

	/**
	 * Works like emailCourier, but every matching courier is included. The display text is the
	 * name followed by the address, and the email slot is an empty string.
	 */
	private void courierLetter() throws Exception
	{
		Vector<Vector<Object>> courierDetails = new Vector<Vector<Object>>();
		SelectedCourier courier = null;

		Vector<SelectedCourier> selectedCouriers = getSelectedCouriers();

		for (int i = 0; i < selectedCouriers.size(); i++)
		{
			courier = selectedCouriers.elementAt(i);

			long courierID             = courier.getCourierID();
			long addressID             = courier.getAddressID();
			long contactID             = courier.getContactID();
			String courierName         = courier.getCourierName();
			String courierAddress      = courier.getCourierAddress();
			courier.getCourierEmailAddress();

			Vector<Object> courierDetail = new Vector<Object>();

			courierDetail.addElement(courierID);
			courierDetail.addElement(addressID);
			courierDetail.addElement(contactID);
			courierDetail.addElement(courierName + "\n" + courierAddress);
			courierDetail.addElement("");

			courierDetails.addElement(courierDetail);
		}

		new EntityMailshot(this, (byte)1, (byte)6, courierDetails);
	}

	/**
	 * Passes AddressLabel one label text per matching courier: the name, then the formatted
	 * address on the following lines. Couriers are not filtered on having an address.
	 */
	private void addressLabels() throws Exception
	{
		SelectedCourier courier = null;

		Vector<String> labelDetails = new Vector<String>();

		Vector<SelectedCourier> selectedCouriers = getSelectedCouriers();

		for (int i = 0; i < selectedCouriers.size(); i++)
		{
			courier = selectedCouriers.elementAt(i);

			String courierName     = courier.getCourierName();
			String courierAddress  = courier.getCourierAddress();

			labelDetails.addElement(courierName + "\n" + courierAddress);
		}

		new AddressLabel(Params.frame, labelDetails);
	}

	/**
	 * Opens a new CourierDetails window for the given page row; a negative row, as from an empty
	 * selection, becomes 0. Previous is disabled on the page's first row and next on its last, so
	 * stepping through details stays within the loaded page.
	 */
	private void courierDetails(int rowID) throws Exception
	{
		if (rowID < 0) rowID = 0;

		// Column 0 of the keys list holds the courier's database ID as a Long.
		long courierID = ((Long)couriersModel.getKeyValueAt(rowID,0)).longValue();

		boolean enablePrevious = true;
		boolean enableNext = true;

		if (rowID == 0) enablePrevious = false;
		if (rowID == couriersModel.getRowCount()-1) enableNext = false;

		try
		{
			CourierDetails courierDetails =  new CourierDetails(this);
			courierDetails.find(rowID, courierID, enablePrevious, enableNext);
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Inserts a row just below the current selection, or at the top when nothing is selected. It
	 * then fills the key and three display columns, selects the row and scrolls to it. For
	 * example, with row 4 selected the new row becomes row 5. The returned index identifies the
	 * row for later calls such as courierSaved.
	 */
	public Integer courierAdded(Long courierID, String courierName, String address, String contactDetails) throws Exception
	{
		int rowID = 0;

		if (couriersTable.getSelectedRowCount() > 0)
		{
			rowID = couriersTable.getSelectedRow();
			rowID++;
		}

		// addRow fires a full table-changed event that rebuilds the columns, so widths and cell
		// settings are re-applied before any values are set.
		couriersModel.addRow(rowID);

		setColumnSizes();
		setColumnCells();

		couriersModel.setKeyValueAt(courierID,rowID,0);

		couriersModel.setValueAt(courierName,rowID,0);
		couriersModel.setValueAt(address,rowID,1);
		couriersModel.setValueAt(contactDetails,rowID,2);

		couriersTable.addRowSelectionInterval(rowID,rowID);
		scrollRowToVisible(rowID);

		save();

		// A row now exists, so the bulk actions are enabled even if the search had found nothing.
		emailCourier.setEnabled(true);
		courierLetter.setEnabled(true);
		addressLabel.setEnabled(true);

		return new Integer(rowID);
	}

	/**
	 * Updates the display columns of the given page row in place. Each setValueAt fires a
	 * cell-updated event, so only those cells repaint and the columns are not rebuilt.
	 */
	public void courierSaved(Integer rowID, Long courierID, String courierName, String address, String contactDetails) throws Exception
	{
		couriersModel.setValueAt(courierName,rowID,0);
		couriersModel.setValueAt(address,rowID,1);
		couriersModel.setValueAt(contactDetails,rowID,2);

		save();
	}

	/**
	 * Moves a details window to the row above currentRowID on the current page: selects that row
	 * and reloads the window with its courier ID. currentRowID must be at least 1. Previous is
	 * disabled when the new row is 0; next stays enabled because a row below now exists.
	 */
	public void previousRecord(CourierDetails currentCourier, Integer currentRowID) throws Exception
	{
		int rowID = currentRowID.intValue() - 1;

		couriersTable.clearSelection();                       // de-select rows
		couriersTable.addRowSelectionInterval(rowID, rowID);

		long courierID = ((Long)couriersModel.getKeyValueAt(rowID,0)).longValue();

		boolean enablePrevious = true;

		if (rowID == 0)
		{
			enablePrevious = false;
		}

		currentCourier.find(rowID, courierID, enablePrevious, true);
	}

	/**
	 * Mirror of previousRecord for the row below. currentRowID must be before the page's last row,
	 * and next is disabled when the new row is the last one.
	 */
	public void nextRecord(CourierDetails currentCourier, Integer currentRowID) throws Exception
	{
		int rowID = currentRowID.intValue() + 1;

		couriersTable.clearSelection();                       // de-select rows
		couriersTable.addRowSelectionInterval(rowID, rowID);

		long courierID = ((Long)couriersModel.getKeyValueAt(rowID,0)).longValue();

		boolean enableNext = true;

		if (rowID == couriersModel.getRowCount()-1)
		{
			enableNext = false;
		}

		currentCourier.find(rowID, courierID, true, enableNext);
	}

	public void keyPressed(KeyEvent ke) { }
	public void keyReleased(KeyEvent ke) { }
	/**
	 * Enter typed while this listener receives keys runs the navigation's find action; pressed and
	 * released events are ignored.
	 */
	public void keyTyped(KeyEvent ke)
	{
		if (ke.getKeyChar() == '\n')
		{
			Params.navigation.actionFind();
		}
	}

	/**
	 * Disables the bulk actions, reloads contact positions, then searches with the current filter
	 * and sort; courierSearch re-enables the actions if rows come back. A failure loading
	 * positions is shown, but the search still runs.
	 */
	public void init()
	{
		emailCourier.setEnabled(false);
		courierLetter.setEnabled(false);
		addressLabel.setEnabled(false);

		try
		{
			getContactPositions();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		courierSearch();
	}

	public void clearFilter() { }

	/**
	 * Drops the filter and all rows without querying the database, hides the paging controls and
	 * disables the bulk actions. Columns are re-set because the model's clear fires a full
	 * table-changed event.
	 */
	public void clear()
	{
		whereClause = null;
		couriersModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

		emailCourier.setEnabled(false);
		courierLetter.setEnabled(false);
		addressLabel.setEnabled(false);
	}

	public void find()
	{
		if (courierSearchDetails == null)
		{
			courierSearchDetails = new CourierSearchDetails(this);
		}

		courierSearchDetails.show();
	}

	/**
	 * Stores the filter text and runs the search; pass null to list every courier.
	 */
	public void courierSearch(String whereClause)
	{
		this.whereClause = whereClause;
		courierSearch();
	}

	/**
	 * Re-runs the query from the first page, with wait cursors on the frame, panel and header
	 * while it works. A query error is reported, but the controls are still updated from whatever
	 * rows the model holds.
	 */
	public void courierSearch()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		couriersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			couriersModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// With no rows, the paging controls are hidden, the status line reports no matches and the
		// bulk actions are disabled. Otherwise the first row is selected, back is disabled because
		// this is the first page, and forward depends on whether more rows remain.
		if (couriersModel.getRowCount() < 1)
		{
			couriersModel.clear();
			couriersModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");

			emailCourier.setEnabled(false);
			courierLetter.setEnabled(false);
			addressLabel.setEnabled(false);
		}
		else
		{
			couriersTable.addRowSelectionInterval(0,0);
			couriersTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!couriersModel.getEndOfRecords());

			emailCourier.setEnabled(true);
			courierLetter.setEnabled(true);
			addressLabel.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		couriersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Any in-progress cell edit is committed through whichever editor type is active before a
	 * blank details window opens for a new courier.
	 */
	public void add()
	{
		// Stop any cell editing before opening the details window

		if (couriersTable.isEditing())
		{
			if (couriersTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)couriersTable.getCellEditor()).stopCellEditing();
			if (couriersTable.getCellEditor() instanceof MultiLineCellEditor) ((MultiLineCellEditor)couriersTable.getCellEditor()).stopCellEditing();
		}

		CourierDetails courierDetails = new CourierDetails(this);
		courierDetails.add();
	}

	private void editCell(final int row, final int column)
	{
		java.awt.EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					couriersTable.clearSelection();
					couriersTable.addRowSelectionInterval(row, row);

					couriersTable.editCellAt(row, column);
					couriersTable.requestFocus();
					((DefaultCellEditor)couriersTable.getCellEditor(row,column)).getComponent().requestFocus();
				}
			});
	}

	public void save() throws Exception
	{
	}

	/**
	 * Deletes every selected row, also deleting the courier from the database when it is stored
	 * there; throws when nothing is selected. An edit in progress is committed first.
	 */
	public void delete() throws Exception
	{
		// Stop any cell editing before deleting records

		if (couriersTable.isEditing())
		{
			if (couriersTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)couriersTable.getCellEditor()).stopCellEditing();
			if (couriersTable.getCellEditor() instanceof MultiLineCellEditor) ((MultiLineCellEditor)couriersTable.getCellEditor()).stopCellEditing();
		}

		int rows[];
		int row = 0;

		if (couriersTable.getSelectedRowCount() > 0)
		{
			row = couriersTable.getSelectedRow();
			rows = couriersTable.getSelectedRows();

			// Rows are deleted from the highest index down, so removing one does not shift the
			// indexes still to be deleted; with rows 2 and 5 selected, row 5 goes first. The
			// indexes were captured before the loop, so resetting the selection inside it does not
			// change them.
			for (int i = couriersTable.getSelectedRowCount()-1; i >= 0; i--)
			{
				row = rows[i];

				try
				{
					couriersModel.deleteRow(row);
				}
				catch(Exception e)
				{
					throw e;
				}

				// After each removal the row above the deleted one is selected, or row 0 when the
				// first row went. Once the page is empty, the bulk actions are disabled.
				if (couriersModel.getRowCount() > 0)
				{
					couriersTable.clearSelection();
					if (row == 0) couriersTable.addRowSelectionInterval(0,0);
					else          couriersTable.addRowSelectionInterval(row-1,row-1);

					emailCourier.setEnabled(true);
					courierLetter.setEnabled(true);
					addressLabel.setEnabled(true);
				}
				else
				{
					emailCourier.setEnabled(false);
					courierLetter.setEnabled(false);
					addressLabel.setEnabled(false);
				}
			}
		}
		else
		{
			throw new Exception("No Row Selected");
		}

	}

	public boolean modified()
	{
		// always return false

		return false;
	}

	public void dialogClosed() { requestFocus(); }
	public void refreshRows() throws Exception { }

	// THE COURIERS MODEL CLASS

	class CouriersModel extends AbstractTableModel 
	{
		/**
		 * executeQuery rebuilds query and countQuery from the outer panel's filter and sort.
		 * resultSet is reused by each method here that runs a query.
		 */
		String query;
		String countQuery;
		ResultSet resultSet;

		String[] columnNames = {
			"Name",
			"Address",
			"Contact Details"
		};

		/**
		 * rows and keys are parallel: row i holds the three display strings, and key i holds a
		 * one-element vector with the courier ID as a Long. That ID is null for a freshly added
		 * row until its key is set.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		/**
		 * Paging state uses 1-based result positions. firstRecordSetRow and lastRecordSetRow bound
		 * the current page and numCurrentSetRows counts its rows. numRecords is the total from the
		 * count query, numRecordSetRows is the page size, and endOfRecords becomes true once a
		 * load finds nothing after the page.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;

		public CouriersModel() { }

		/**
		 * Builds the page query with filter and order, plus a count query with the same filter and
		 * no ordering, then loads the first page.
		 */
		public void executeQuery() throws Exception
		{
			query = " select tblCourier.ID, 	 "
				+ "    tblCourier.Name, "
				+ "       tblAddress.Line1, "
				+ "       tblAddress.Line2, "
				+ "       tblAddress.Line3, "
				+ "       tblAddress.Town, "
				+ "       tblAddress.County, "
				+ "       tblAddress.Postcode, "
				+ "	 tblAddress.Country, "
				+ "	 tblCourier.Telephone, "
				+ "	 tblCourier.Fax, "
				+ "	 tblCourier.EmailAddress "
				+ "from   tblCourier left join tblAddress on "
				+ "    tblAddress.ID = tblCourier.AddressID";

			countQuery = " select count(*) "
				+ "from   tblCourier left join tblAddress on "
				+ "    tblAddress.ID = tblCourier.AddressID";

			// The filter goes into both queries, so the total in the label counts the same rows
			// that paging reads.
			if (whereClause != null)
			{
				query += whereClause;
				countQuery += whereClause;
			}

			if (sortColumn == 0) query += " order by tblCourier.Name " + sortDirection;
			if (sortColumn == 1) query += " order by tblAddress.Line1 " + sortDirection;

			try
			{
				// A count failure is shown in a dialog and leaves numRecords at its previous
				// value; page loading goes ahead.
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting to before the first record makes nextRecordSet skip nothing and load from
			// record 1, and clearing endOfRecords lets it run at all.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
				
			try
			{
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

				if (resultSet.next()) numRecords = resultSet.getInt(1);

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "
		        				+ "Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Pages forward by re-running the full query and stepping past the lastRecordSetRow rows
		 * already shown, then loading the next page. For example, after records 1-200 it calls
		 * next 200 times, and the load brings lastRecordSetRow to 400.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords) return;

			// If the navigation does not save pending changes, the page is left untouched.
			if (!Params.navigation.saveModifications()) return;

			// The old page is discarded only after both early returns, so a refused move keeps the
			// table's rows.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "
		        				+ "Database error code:" + ex.getErrorCode());
			}

			// Move to last row in current set..

			if (lastRecordSetRow > 0)
			{
				// The loop counter doubles as the new page's first position, ending at
				// lastRecordSetRow + 1; for a last row of 200 it ends at 201.
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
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
		 * Pages back by re-running the query and skipping to the start of the page before the
		 * current one. The skip count is lastRecordSetRow minus the current page's rows minus a
		 * full page. With records 401-450 shown (50 rows), it skips 450-250 = 200 rows;
		 * firstRecordSetRow becomes 201, lastRecordSetRow 200, and the load shows 201-400. From
		 * records 201-400 the count is 0, so records 1-200 load.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1) return;

			if (!Params.navigation.saveModifications()) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "
		        				+ "Database error code:" + ex.getErrorCode());
			}

			// Move to the row before the previous set..

			if (firstRecordSetRow > 1)
			{
				// Moving back always leaves records after the new page, so endOfRecords is
				// cleared.
				endOfRecords = false;

				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
						resultSet.next();
						firstRecordSetRow++;
				}
				// lastRecordSetRow drops by the same amount, so the load's per-row increments end
				// at the new page's last position.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);	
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
		 * Reads up to numRecordSetRows rows from the current result-set position into rows and
		 * keys, advancing lastRecordSetRow once per row. It then fires a full table change and
		 * updates the paging label.
		 */
		private void loadRecordSet() throws Exception
		{
			Vector<Object> newRow;
			Vector<Object> newKey;

			numCurrentSetRows = 0;

			// If the result set runs out inside the loop, endOfRecords is set and loading stops
			// with a short page.
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (resultSet.next())
				{
					long ID                       = resultSet.getLong(1);
					String courierName            = resultSet.getString(2);
					String addressLine1           = resultSet.getString(3);
					String addressLine2           = resultSet.getString(4);
					String addressLine3           = resultSet.getString(5);
					String addressTown            = resultSet.getString(6);
					String addressCounty          = resultSet.getString(7);
					String addressPostcode        = resultSet.getString(8);
					String addressCountry         = resultSet.getString(9);
					String phoneNumber            = resultSet.getString(10);
					String faxNumber              = resultSet.getString(11);
					String emailAddress           = resultSet.getString(12);

					// A null courier name is shown as empty text; null address parts are passed to
					// formatAddress as null.
					if (courierName != null) courierName = courierName.trim();
					else courierName = "";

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

					String address = Params.formatAddress(addressLine1,addressLine2,addressLine3,addressTown,addressCounty,addressPostcode,addressCountry);

					// Non-empty phone, fax and email each go on their own labelled line, in that
					// order. For example, phone "0123" and fax "0456" with no email give a
					// "Phone:" line then a "Fax:" line. With none of them the cell is empty.
					String contactDetails = "";

					if (phoneNumber != null && !phoneNumber.equals(""))
					{
						if (!contactDetails.equals("")) contactDetails += "\n";
						contactDetails += "Phone: " + phoneNumber;
					}

					if (faxNumber != null && !faxNumber.equals(""))
					{
						if (!contactDetails.equals("")) contactDetails += "\n";
						contactDetails += "Fax:       " + faxNumber;
					}

					if (emailAddress != null && !emailAddress.equals(""))
					{
						if (!contactDetails.equals("")) contactDetails += "\n";
						contactDetails += "Email:   " + emailAddress;
					}

					newRow = new Vector<Object>();
					newRow.addElement(courierName);
					newRow.addElement(address);
					newRow.addElement(contactDetails);

					rows.addElement(newRow);

					// create the keys vector

					newKey = new Vector<Object>();
					newKey.addElement(new Long(ID));

					keys.addElement(newKey);

					numCurrentSetRows++;
					lastRecordSetRow++;
				}
				else
				{
					endOfRecords = true;
					break;
				}
			}

			try
			{
				// A null event makes JTable treat the change as a structure change and rebuild its
				// columns; any exception thrown from listeners is ignored.
				fireTableChanged(null);
			}
			catch(Exception e) { }

			// After a full page, peeks one row further to learn whether anything follows, so
			// forward is disabled on a last page that holds exactly 200 rows. The peeked row is
			// not kept; the next page re-runs the query and skips to it.
			if (!endOfRecords && !resultSet.next()) endOfRecords = true;

			// The bracketed figure is the total from the count query, e.g. "Records 201 to 400 [of
			// 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the table without touching the paging counters or endOfRecords.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try
			{
				fireTableChanged(null);
			}
			catch(Exception e) { }
		}

		/**
		 * Inserts a blank row and a null key at the same index, so rows and keys stay aligned;
		 * rowID may equal the row count to append. Paging counters are not changed.
		 */
		public void addRow(int rowID)
		{
			Vector<Object> newRow = new Vector<Object>();   // database values
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);

			rows.insertElementAt(newRow, rowID);

			Vector<Object> newKey = new Vector<Object>();   // database keys
			newKey.addElement(null);

			keys.insertElementAt(newKey, rowID);

			try
			{
				fireTableChanged(null);
			}
			catch(Exception e) { }
		}

		/**
		 * Removes a row from the table, first deleting the courier from the database when
		 * checkDBRow finds its ID there. Only a database deletion lowers the page and total
		 * counters; a row with a null key, or with an ID no longer in tblCourier, is just dropped.
		 * If the database delete throws, the row stays.
		 */
		public void deleteRow(int rowID) throws Exception
		{
			try
			{
				if (checkDBRow(rowID))
				{
					long courierID = ((Long)getKeyValueAt(rowID,0)).longValue();

					try
					{
						Courier.deleteCourier(courierID);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					}
					catch(Exception ex)
					{
						throw ex;
					}
				}
			}
			catch(Exception e)
			{
				throw e;
			}

			rows.removeElementAt(rowID);
			keys.removeElementAt(rowID);

			// A rows-deleted event, unlike a full change, lets the JTable keep its columns and
			// widths.
			fireTableRowsDeleted(rowID,rowID);
		}

		/**
		 * True only when the row has a courier ID and tblCourier still holds a row with that ID; a
		 * null key gives false without a query.
		 */
		private boolean checkDBRow(int rowID) throws Exception
		{
			boolean DBrecord = false;

			if (getKeyValueAt(rowID,0) != null)
			{
				long courierID = ((Long)getKeyValueAt(rowID,0)).longValue();

				try
				{
					String query = " select 0 "
						+ "from   tblCourier "
						+ "where  ID = " + courierID;
			
					resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next()) DBrecord = true;

					resultSet.close();
				}
	    	 		catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "
			        				+ "Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
		}

		public int getFirstRecordSetRow() { return firstRecordSetRow; }
		public int getLastRecordSetRow() { return lastRecordSetRow; }
		public int getNumCurrentSetRows() { return numCurrentSetRows; }
		/**
		 * Returns the total match count shown in brackets in the paging label, not the page size.
		 */
		public int getNumRecordSetRows() { return numRecords; }
		public boolean getEndOfRecords() { return endOfRecords; }

		public int getColumnCount() { return columnNames.length; }
		public int getRowCount() { return rows.size(); }

		public String getColumnName(int column)
		{
			if (columnNames[column] != null) return columnNames[column];
			else                             return "";
		}

		public Class getColumnClass(int column)
		{
			if      (column == 0) return String.class;
			else if (column == 1) return String.class;
			else if (column == 2) return String.class;
			else                  return Object.class;
		}

		/**
		 * Because every cell can start editing, each column gets a MultiLineCellEditor with its
		 * own double-click and Enter handlers.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return true;                                // allow all cells to be editable
		}

		/**
		 * Column 0 is the only key column and holds the courier ID.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = (Vector)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = (Vector)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Changes the displayed value only; nothing is written to the database here.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			Vector<Object> dataRow = (Vector)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

	}

	/**
	 * Holds one matching courier as built by getSelectedCouriers. Name and address are the
	 * formatted multi-line display texts; when a contact position was chosen, the contact's name
	 * is prepended and the contact's email substituted. contactID is 0 when no contact was used.
	 */
	class SelectedCourier
	{
		private long courierID;
		private long addressID;
		private long contactID;
		private String courierName;
		private String courierAddress;
		private String courierEmailAddress;

		SelectedCourier() { }

		SelectedCourier(long courierID,
				 long addressID,
				 long contactID,
				 String courierName,
				 String courierAddress,
				 String courierEmailAddress)
		{
			this.courierID = courierID;
			this.addressID = addressID;
			this.contactID = contactID;
			this.courierName = courierName;
			this.courierAddress = courierAddress;
			this.courierEmailAddress = courierEmailAddress;
		}

		public long getCourierID() { return courierID; }
		public long getAddressID() { return addressID; }
		public long getContactID() { return contactID; }
		public String getCourierName() { return courierName; }
		public String getCourierAddress() { return courierAddress; }
		public String getCourierEmailAddress() { return courierEmailAddress; }
	}
}
