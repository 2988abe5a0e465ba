/*
 * Shows pallet service companies from the database in a three-column table, 200 records per page,
 * and runs email, letter and address-label actions over every company that matches the current
 * search. The inner table model builds the SQL, keeps the paging counters, and holds two parallel
 * vectors: display rows and ID keys. The panel's whereClause, sortColumn and sortDirection fields
 * are read only when a query is built, so a change takes effect on the next
 * palletServiceCompanySearch. Each model reload fires a null change event, which rebuilds the
 * table's columns, so setColumnSizes and setColumnCells must run again after it. Double-click,
 * Enter and the details dialog's previous and next calls all find a row's ID through the selection
 * tracked in selectedRow and previousSelectedRow.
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

/**
 * Implements KeyListener only so keyTyped can turn an Enter typed on this panel into the global
 * find action; the pressed and released handlers do nothing.
 */
class PalletServiceCompanies extends JPanel implements KeyListener
{

	private PalletServiceCompaniesModel palletServiceCompaniesModel = new PalletServiceCompaniesModel();
	private JTable palletServiceCompaniesTable = new JTable(palletServiceCompaniesModel);
	private JScrollPane palletServiceCompaniesTableScrollPane = new JScrollPane(palletServiceCompaniesTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	private PalletServiceCompanySearchDetails palletServiceCompanySearchDetails;
	/**
	 * Raw SQL fragment appended straight after the join condition, so it must carry its own
	 * leading space and keyword; null means no filter.
	 */
	private String whereClause = null;
	private int sortColumn = 0;
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	/**
	 * Lowest selected row index as reported by the selection model, or -1 when nothing is
	 * selected; previousSelectedRow keeps the value it held before the latest selection change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	private JButton emailPalletServiceCompany = new JButton("Email");
	private JButton letter = new JButton("Letter");
	private JButton addressLabel = new JButton("Labels");
	/**
	 * The combo box and the two vectors below are kept in step, so index i names the same contact
	 * position in all three; index 0 is a blank entry with ID 0 meaning no position.
	 */
	private JComboBox contactPosition = new JComboBox();
	private Vector<Integer> contactPositionIDs = new Vector<Integer>();
	private Vector<String> contactPositionNames = new Vector<String>();

	/**
	 * The contact and navigation panels must exist before layout, and the navigation buttons are
	 * null until setupNavigationPanel runs; the contact position list stays empty until init loads
	 * it.
	 */
	PalletServiceCompanies()
	{
		JPanel contactPanel  = setupContactPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0,10));
		add(contactPanel, BorderLayout.NORTH);
		add(palletServiceCompaniesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10,5,5,5));
	}

	private JPanel setupContactPanel()
	{
		//	----------------------------
		//	Email pallet service company
		//	----------------------------
		emailPalletServiceCompany.setFont(emailPalletServiceCompany.getFont().deriveFont(11f));
		emailPalletServiceCompany.setPreferredSize(new Dimension(70,21));
		emailPalletServiceCompany.setToolTipText("Email all selected pallet service companies");
		// Each of the three action buttons catches any exception from its action and shows the
		// message in an error dialog on the main frame, so a database failure does not escape the
		// event thread.
		emailPalletServiceCompany.addActionListener(
                new ActionListener()
	    {
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					emailPalletServiceCompany();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
	    }
		);
		//	--------------------------------
		//	Pallet service company letter
		//	--------------------------------
		letter.setFont(letter.getFont().deriveFont(11f));
		letter.setPreferredSize(new Dimension(70,21));
		letter.setToolTipText("Write a letter to all selected pallet service companies");
		letter.addActionListener(
                new ActionListener()
	    {
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					palletServiceCompanyLetter();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
	    }
		);
		//	--------------------------------
		//	Pallet service company address labels
		//	--------------------------------
		addressLabel.setFont(addressLabel.getFont().deriveFont(11f));
		addressLabel.setPreferredSize(new Dimension(80,22));
		addressLabel.setToolTipText("Print address labels for all selected pallet service companies");
		addressLabel.addActionListener(
	        new ActionListener()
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
	      }
		);
		//	-----------------------------------------
		//	Contact position
		//	-----------------------------------------
		contactPosition.setEditable(false);
		// Not editable, so only names loaded by getContactPositions can be chosen, which keeps the
		// name-to-ID lookup able to find a match.
		contactPosition.setBackground(Color.white);
		contactPosition.setFont(contactPosition.getFont().deriveFont(Font.PLAIN));

		//	----------------------------
		//	Layout
		//	----------------------------
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5,0));
		filterPanel.add(emailPalletServiceCompany);
		filterPanel.add(letter);
		filterPanel.add(addressLabel);
		filterPanel.add(new JLabel("  Contact position:"));
		filterPanel.add(contactPosition);

		return filterPanel;
	}

	private void resultsTable()
	{
		// The 600-pixel viewport width equals the sum of the fixed column widths 170, 180 and 250
		// set in setColumnSizes.
		palletServiceCompaniesTable.setPreferredScrollableViewportSize(new Dimension(600, 165));
		palletServiceCompaniesTableScrollPane.setPreferredSize(new Dimension(610, 220));
		setColumnSizes();
		setColumnCells();
		palletServiceCompaniesTable.setShowHorizontalLines(false);
		// Triples the default row height so the multi-line renderers can show about three lines of
		// name, address or contact details per company.
		palletServiceCompaniesTable.setRowHeight(palletServiceCompaniesTable.getRowHeight() * 3);

		JTableHeader th = palletServiceCompaniesTable.getTableHeader();
        th.addMouseListener(new MouseAdapter()
      {
          public void mouseClicked(MouseEvent e)
          {
              TableColumnModel columnModel = palletServiceCompaniesTable.getColumnModel();
              int viewColumn = columnModel.getColumnIndexAtX(e.getX());
              // Converts the clicked view column to a model index, so sorting follows the data
              // column even if the user has dragged columns into another order.
              int column = palletServiceCompaniesTable.convertColumnIndexToModel(viewColumn);
              if (e.getClickCount() == 1 && column != -1)
              {
              	// Clicking the current sort column flips the direction, and clicking another
              	// column starts it ascending. From the initial 0/asc state, clicking Address gives
              	// 1/asc, clicking Address again gives 1/desc, and then clicking Name gives 0/asc.
              	if (column == sortColumn)
              	{
              		if (sortDirection.equals("asc")) sortDirection = "desc";
              		else sortDirection = "asc";
              	}
              	else
              	{
              		sortDirection = "asc";
              	}
              	sortColumn = column;
          		// Reruns the whole query, so any sort change also returns the table to its first
          		// page.
          		palletServiceCompanySearch();
              }
          }
      });
        palletServiceCompaniesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
          public void valueChanged(ListSelectionEvent e)
          {
          	// The old value has to be saved before it is overwritten, because the Enter handlers
          	// need the row that was selected before the latest change.
          	previousSelectedRow = selectedRow;
              selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
          }
      });
        palletServiceCompaniesTable.addMouseListener(new MouseAdapter()
      {
          public void mouseClicked(MouseEvent e)
          {
              // A double-click opens the details dialog for the row under the current selection;
              // the wait cursor covers the database load the dialog performs.
              if (e.getClickCount() == 2)
              {
                  try
                  {
                  	palletServiceCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                      palletServiceCompanyDetails(selectedRow);
                      palletServiceCompaniesTable.setCursor(Cursor.getDefaultCursor());
                  }
                  catch (Exception ex)
                  {
                      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                  }
              }
          }
      });
        palletServiceCompaniesTable.addKeyListener(new KeyAdapter()
      {
          public void keyTyped(KeyEvent ke)
          {
              // JTable's own Enter binding moves the selection down a row when the key is pressed,
              // before keyTyped arrives, so previousSelectedRow holds the row the user was on when
              // Enter was hit.
              if (ke.getKeyChar() == '\n')
              {
                  try
                  {
                  	palletServiceCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      				palletServiceCompanyDetails(previousSelectedRow);
                      palletServiceCompaniesTable.setCursor(Cursor.getDefaultCursor());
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
		//	----------------------------
		//	Navigation buttons and label
		//	----------------------------
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
	    navigateForward.setPreferredSize(new Dimension(22,22));
		// Both buttons start disabled; palletServiceCompanySearch and the paging handlers enable
		// them once the model reports where the current page sits.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(
                new ActionListener()
      {
 			public void actionPerformed(ActionEvent ae)
 			{
 				try
 				{
 					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
 					// previousRecordSet reruns the query and reloads the page before this one. It
 					// returns without change on the first page, or when saveModifications refuses.
 					palletServiceCompaniesModel.previousRecordSet();
 					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The reload fired a null table event that rebuilt the columns and cleared the
					// selection, so widths, renderers and editors are reapplied and row 0 is
					// selected again.
					setColumnSizes();
					setColumnCells();
					palletServiceCompaniesTable.addRowSelectionInterval(0,0);
					palletServiceCompaniesTable.requestFocus();
 					// Back is enabled only when the page does not start at record 1, and forward
 					// only while the model has not reached the end of the result.
 					if (palletServiceCompaniesModel.getFirstRecordSetRow() == 1)
 					{
 						navigateBack.setEnabled(false);
 					}
 					else
 					{
 						navigateBack.setEnabled(true);
 					}
 					if (palletServiceCompaniesModel.getEndOfRecords())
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
 					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
 				}
 			}
      }
    	);
    	navigateForward.addActionListener(
                new ActionListener()
        {
   			public void actionPerformed(ActionEvent ae)
   			{
   				try
   				{
   					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   					// Loads the page that follows the last record shown. The column setup and
   					// button states are then refreshed exactly as for the back button.
   					palletServiceCompaniesModel.nextRecordSet();
   					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					palletServiceCompaniesTable.addRowSelectionInterval(0,0);
					palletServiceCompaniesTable.requestFocus();
   					if (palletServiceCompaniesModel.getFirstRecordSetRow() == 1)
   					{
   						navigateBack.setEnabled(false);
   					}
   					else
   					{
   						navigateBack.setEnabled(true);
   					}
   					if (palletServiceCompaniesModel.getEndOfRecords())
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
   					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
   				}
   			}
        }
      	);

	    //	----------------------------
	    //	Layout
	    //	----------------------------
	    JPanel navLabelPanel = new JPanel();
	    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
	    navLabelPanel.add(navigateLabel);
	    JPanel navButtonPanel = new JPanel();
	    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0,0));
	    navButtonPanel.add(navigateBack);
	    navButtonPanel.add(navigateForward);
	    JPanel navPanel = new JPanel();
	    // A grid with two equal columns puts the record count label on the left and the
	    // right-aligned paging buttons on the right.
	    navPanel.setLayout(new GridLayout(0,2, 0,0));
	    navPanel.add(navLabelPanel);
	    navPanel.add(navButtonPanel);

	    return navPanel;
	}

	private void setColumnSizes()
	{
		TableColumn column = null;
		// Columns are fetched by view index from the column model, so this needs the three columns
		// that the model declares.
		column = palletServiceCompaniesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(170);
		column = palletServiceCompaniesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(180);
		column = palletServiceCompaniesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(250);
	}

	private void setColumnCells()
	{
		// The header's default renderer is shared by every column header, so the tooltip and
		// centring apply to all three headers at once.
		TableCellRenderer headerRenderer = palletServiceCompaniesTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Pallet Service Companies");
	          ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		//	-----------------------
	    //	Pallet service company name
		//	-----------------------
	    //	Renderer
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;
		// Each column gets its own renderer and editor instances so that each can carry its own
		// tooltip and dialog title.
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Pallet service company name");
		palletServiceCompaniesTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
		//	Editor
	    editor = new MultiLineCellEditor(Params.frame, "Pallet Service Company Name", false, false);
	    // Repeats the table's double-click and Enter handling on the editor, so the details dialog
	    // opens the same way whether the table or this editor receives the event.
	    editor.addMouseListener(new java.awt.event.MouseAdapter()
      {
	        public void mouseClicked(MouseEvent e)
	        {
	            if (e.getClickCount() == 2)
	            {
	                try
	                {
	                	palletServiceCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                    palletServiceCompanyDetails(selectedRow);
	                    palletServiceCompaniesTable.setCursor(Cursor.getDefaultCursor());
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
	                	palletServiceCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    				palletServiceCompanyDetails(previousSelectedRow);
	                    palletServiceCompaniesTable.setCursor(Cursor.getDefaultCursor());
	                }
	                catch (Exception ex)
	                {
	                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	                }
	            }
	        }
	    });
	    palletServiceCompaniesTable.getColumnModel().getColumn(0).setCellEditor(editor);

		//	-------
	    //	Address
		//	-------
	    //	Renderer
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Address");
		palletServiceCompaniesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		//	Editor
	    editor = new MultiLineCellEditor(Params.frame, "Address", false, false);
	    editor.addMouseListener(new java.awt.event.MouseAdapter()
      {
	        public void mouseClicked(MouseEvent e)
	        {
	            if (e.getClickCount() == 2)
	            {
	                try
	                {
	                	palletServiceCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                    palletServiceCompanyDetails(selectedRow);
	                    palletServiceCompaniesTable.setCursor(Cursor.getDefaultCursor());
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
	                	palletServiceCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    				palletServiceCompanyDetails(previousSelectedRow);
	                    palletServiceCompaniesTable.setCursor(Cursor.getDefaultCursor());
	                }
	                catch (Exception ex)
	                {
	                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	                }
	            }
	        }
	    });
	    palletServiceCompaniesTable.getColumnModel().getColumn(1).setCellEditor(editor);

		//	----------------
	    //	Contact details
		//	----------------
	    //	Renderer
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Contact details");
		palletServiceCompaniesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		//	Editor
	    editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);
	    editor.addMouseListener(new java.awt.event.MouseAdapter()
      {
	        public void mouseClicked(MouseEvent e)
	        {
	            if (e.getClickCount() == 2)
	            {
	                try
	                {
	                	palletServiceCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                    palletServiceCompanyDetails(selectedRow);
	                    palletServiceCompaniesTable.setCursor(Cursor.getDefaultCursor());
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
	                	palletServiceCompaniesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    				palletServiceCompanyDetails(previousSelectedRow);
	                    palletServiceCompaniesTable.setCursor(Cursor.getDefaultCursor());
	                }
	                catch (Exception ex)
	                {
	                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	                }
	            }
	        }
	    });
	    palletServiceCompaniesTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}

  private void scrollRowToVisible(int row)
  {
  	JViewport viewport = palletServiceCompaniesTableScrollPane.getViewport();
  	// Includes the cell spacing in the rectangle and moves its top-left corner to the viewport
  	// origin, so the row is drawn at the top of the visible area.
  	Rectangle rect = palletServiceCompaniesTable.getCellRect (row, 0, true);
  	viewport.setViewPosition (rect.getLocation());
  	Params.frame.repaint();
  }

	private String getContactPositionName(Integer contactPositionID)
	{
		String contactPositionName = null;
		// Finds the position of the ID in the ID vector and reads the name at the same index of
		// the parallel name vector.
		int i = contactPositionIDs.indexOf(contactPositionID);
		contactPositionName = contactPositionNames.elementAt(i);
		return contactPositionName;
	}

	private int getContactPositionID(String contactPositionName)
	{
	    Integer contactPositionID = null;
		// Reverse lookup by name; if two positions share a name, the first one in the list wins
		// because indexOf returns the earliest match.
		int i = contactPositionNames.indexOf(contactPositionName);
		if (i >= 0) contactPositionID = contactPositionIDs.elementAt(i);
		return contactPositionID;
	}

	private void getContactPositions() throws Exception
	{
		// All three lists are cleared together and refilled in the same order, which keeps their
		// indexes aligned; the blank first entry lets a check of getSelectedIndex() > 0 mean a
		// real position was picked.
		contactPosition.removeAllItems();
		contactPositionIDs.removeAllElements();
		contactPositionNames.removeAllElements();
		contactPosition.addItem("");
		contactPositionIDs.addElement(new Integer(0));
		contactPositionNames.addElement("");
		String query =
			" select ID," +
			"	 Name" +
			" from" +
			"	 tblContactPosition" +
			" order by Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int contactPositionID = resultSet.getInt(1);
				String contactPositionName = resultSet.getString(2);
                // The same trimmed string goes into both the combo box and the name vector, so
                // looking up the selected item in the vector finds it.
                if (contactPositionName != null) contactPositionName = contactPositionName.trim();
				contactPosition.addItem(contactPositionName);
				contactPositionIDs.addElement(new Integer(contactPositionID));
				contactPositionNames.addElement(contactPositionName);
			}
      resultSet.close();
		}
		catch (SQLException ex)
		{
			// Wraps the SQLException with its SQL state and vendor error code into a plain
			// Exception, so callers can show a single message.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Fixes the combo height at 20 but keeps the preferred width, which was worked out after
		// loading so it fits the longest name.
		contactPosition.setPreferredSize(new Dimension((int)contactPosition.getPreferredSize().getWidth(), 20));
	}

	//	-------------
	//	Controlling methods
	//	-------------------
	private Vector<SelectedPalletServiceCompany> getSelectedPalletServiceCompanies() throws Exception
	{
		// Reruns the table's search with the same where clause and sort over every matching
		// record, not just the 200-row page on screen and regardless of which table rows are
		// highlighted, so the email, letter and label actions cover the whole result.
		Vector<SelectedPalletServiceCompany> selectedPalletServiceCompanies = new Vector<SelectedPalletServiceCompany>();
		String query =
			" select tblPalletServiceCompany.ID," +
			"	 tblPalletServiceCompany.Name," +
			"        tblAddress.ID," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country," +
			"	 tblPalletServiceCompany.EmailAddress" +
			" from" +
			"   tblPalletServiceCompany left join tblAddress on" +
			"     tblAddress.ID = tblPalletServiceCompany.AddressID";
		// Same filter and ordering rules as the model's query, so the companies come back in the
		// order the table shows them.
		if (whereClause != null) query += whereClause;
		if (sortColumn == 0)
		{
			query += " order by tblPalletServiceCompany.Name " + sortDirection;
		}
		if (sortColumn == 1)
		{
			query += " order by tblAddress.Line1 " + sortDirection;
		}
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				long palletServiceCompanyID = resultSet.getLong(1);
				String palletServiceCompanyName = resultSet.getString(2);
				long addressID = resultSet.getLong(3);
				String line1 = resultSet.getString(4);
				String line2 = resultSet.getString(5);
				String line3 = resultSet.getString(6);
				String town = resultSet.getString(7);
				String county = resultSet.getString(8);
				String postcode = resultSet.getString(9);
				String country = resultSet.getString(10);
				String palletServiceCompanyEmailAddress = resultSet.getString(11);
				if (palletServiceCompanyName != null) palletServiceCompanyName = palletServiceCompanyName.trim();
				if (line1 != null && !line1.equals("")) line1 = line1.trim();
				if (line2 != null && !line2.equals("")) line2 = "\n"+line2.trim();
				if (line3 != null && !line3.equals("")) line3 = "\n"+line3.trim();
				if (town != null && !town.equals("")) town = "\n"+town.trim();
				if (county != null && !county.equals("")) county = "\n"+county.trim();
				if (postcode != null && !postcode.equals("")) postcode = "\n"+postcode.trim();
				if (country != null && !country.equals("")) country = "\n"+country.trim();
				if (palletServiceCompanyEmailAddress != null) palletServiceCompanyEmailAddress = palletServiceCompanyEmailAddress.trim();
				String palletServiceCompanyAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
				// Stays 0 unless a contact position is chosen and a matching contact is found for
				// this company.
				long contactID = 0;

				if (contactPosition.getSelectedIndex() > 0)
				{
					// Finds the contact linked to this company who holds the chosen position; if
					// several contacts hold it, only the first row returned is used.
					String query2 =
						" select ID," +
						"        Salutation," +
						"        Forenames," +
						"        Surname," +
						"        EmailAddress" +
						" from" +
						"   tblPalletServiceCompanyContact," +
						"        tblContact" +
						" where" +
						"  tblPalletServiceCompanyContact.ContactID = tblContact.ID and" +
						"    tblPalletServiceCompanyContact.PalletServiceCompanyID = " + palletServiceCompanyID + " and" +
						"    tblPalletServiceCompanyContact.ContactPositionID = " + getContactPositionID((String)contactPosition.getSelectedItem());
					// Runs on the second statement because a JDBC statement closes its open result
					// set when it executes another query; reusing db_statement here would kill the
					// outer loop's resultSet.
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
						if (contactName != null && !contactName.trim().equals(""))
						{
							// The contact's formatted name goes on its own line above the company
							// name, so letters and labels are addressed to that person at the
							// company.
							palletServiceCompanyName = contactName + "\n" + palletServiceCompanyName;
						}
						// The contact's email replaces the company email only when the contact has
						// a non-empty one.
						if (emailAddress != null && !emailAddress.equals("")) palletServiceCompanyEmailAddress = emailAddress;
					}
					resultSet2.close();
				}

				selectedPalletServiceCompanies.addElement(new SelectedPalletServiceCompany(palletServiceCompanyID, addressID, contactID, palletServiceCompanyName, palletServiceCompanyAddress, palletServiceCompanyEmailAddress));
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		return selectedPalletServiceCompanies;
	}

	private void emailPalletServiceCompany() throws Exception
	{
		// Builds one five-element vector per company: company ID, address ID, contact ID, display
		// text (name, a newline, then the email), and the email address itself.
		Vector<Vector<Object>> palletServiceCompanyDetails = new Vector<Vector<Object>>();
		Vector<SelectedPalletServiceCompany> selectedPalletServiceCompanies = getSelectedPalletServiceCompanies();
		for (int i=0; i < selectedPalletServiceCompanies.size(); i++)
		{
			SelectedPalletServiceCompany palletServiceCompany = selectedPalletServiceCompanies.elementAt(i);
			long palletServiceCompanyID = palletServiceCompany.getPalletServiceCompanyID();
			long addressID = palletServiceCompany.getAddressID();
			long contactID = palletServiceCompany.getContactID();
			String palletServiceCompanyName = palletServiceCompany.getPalletServiceCompanyName();
			String palletServiceCompanyAddress = palletServiceCompany.getPalletServiceCompanyAddress();
			String palletServiceCompanyEmailAddress = palletServiceCompany.getPalletServiceCompanyEmailAddress();
			// Companies with no email address are left out entirely; if none qualify, an empty
			// list is still passed on.
			if (palletServiceCompanyEmailAddress != null && !palletServiceCompanyEmailAddress.equals(""))
			{
				Vector<Object> palletServiceCompanyDetail = new Vector<Object>();
			    palletServiceCompanyDetail.addElement(palletServiceCompanyID);
			    palletServiceCompanyDetail.addElement(addressID);
			    palletServiceCompanyDetail.addElement(contactID);
			    palletServiceCompanyDetail.addElement(palletServiceCompanyName + "\n" + palletServiceCompanyEmailAddress);
			    palletServiceCompanyDetail.addElement(palletServiceCompanyEmailAddress);
				palletServiceCompanyDetails.addElement(palletServiceCompanyDetail);
			}
		}
		// Hands this panel, two byte codes and the detail list to EntityMailshot. The letter
		// action passes the same second code with a different first code.
		new EntityMailshot(this, (byte) 0, (byte) 5, palletServiceCompanyDetails);
	}

	private void palletServiceCompanyLetter() throws Exception
	{
		Vector<Vector<Object>> palletServiceCompanyDetails = new Vector<Vector<Object>>();
		Vector<SelectedPalletServiceCompany> selectedPalletServiceCompanies = getSelectedPalletServiceCompanies();
		for (int i=0; i < selectedPalletServiceCompanies.size(); i++)
		{
			SelectedPalletServiceCompany palletServiceCompany = selectedPalletServiceCompanies.elementAt(i);
			long palletServiceCompanyID = palletServiceCompany.getPalletServiceCompanyID();
			long addressID = palletServiceCompany.getAddressID();
			long contactID = palletServiceCompany.getContactID();
			String palletServiceCompanyName = palletServiceCompany.getPalletServiceCompanyName();
			String palletServiceCompanyAddress = palletServiceCompany.getPalletServiceCompanyAddress();
			String palletServiceCompanyEmailAddress = palletServiceCompany.getPalletServiceCompanyEmailAddress();
			// Unlike the email action, every company is included here and the display text is name
			// plus address.
			Vector<Object> palletServiceCompanyDetail = new Vector<Object>();
			palletServiceCompanyDetail.addElement(palletServiceCompanyID);
			palletServiceCompanyDetail.addElement(addressID);
			palletServiceCompanyDetail.addElement(contactID);
			palletServiceCompanyDetail.addElement(palletServiceCompanyName + "\n" + palletServiceCompanyAddress);
			// The fifth slot holds an empty string rather than an email, so each vector keeps the
			// same five-element shape as in the email action.
			palletServiceCompanyDetail.addElement("");
			palletServiceCompanyDetails.addElement(palletServiceCompanyDetail);
		}
		new EntityMailshot(this, (byte) 1, (byte) 5, palletServiceCompanyDetails);
	}

	private void addressLabels() throws Exception
	{
		// One label string per company: the name line or lines, then the formatted address.
		Vector<String> labelDetails = new Vector<String>();
		Vector<SelectedPalletServiceCompany> selectedPalletServiceCompanies = getSelectedPalletServiceCompanies();
		for (int i=0; i < selectedPalletServiceCompanies.size(); i++)
		{
			SelectedPalletServiceCompany palletServiceCompany = selectedPalletServiceCompanies.elementAt(i);
			String palletServiceCompanyName = palletServiceCompany.getPalletServiceCompanyName();
			String palletServiceCompanyAddress = palletServiceCompany.getPalletServiceCompanyAddress();
			labelDetails.addElement(palletServiceCompanyName + "\n" + palletServiceCompanyAddress);
		}
		new AddressLabel(Params.frame, labelDetails);
	}

	private void palletServiceCompanyDetails(int rowID) throws Exception
	{
	    // getMinSelectionIndex returns -1 when nothing is selected, so -1 is clamped to row 0.
	    // That still needs at least one row in the model and a non-null Long key for it.
	    if (rowID < 0) rowID = 0;
	    long palletServiceCompanyID = ((Long)palletServiceCompaniesModel.getKeyValueAt(rowID, 0)).longValue();
	    boolean enablePrevious = true;
	    boolean enableNext = true;
      // Sets the dialog's previous and next buttons from the row's place on the page. With three
      // rows, row 0 disables previous and row 2 disables next; a single row disables both.
      if (rowID == 0)
      {
          enablePrevious = false;
      }
      if (rowID == palletServiceCompaniesModel.getRowCount()-1)
      {
          enableNext = false;
      }
	    try
	    {
	        // A new dialog is created on each open; find loads the company by ID and keeps rowID
	        // for later previousRecord and nextRecord calls.
	        PalletServiceCompanyDetails palletServiceCompanyDetails = new PalletServiceCompanyDetails(this);
	        palletServiceCompanyDetails.find(rowID, palletServiceCompanyID, enablePrevious, enableNext);
	    }
	    catch (Exception e)
	    {
	        throw e;
	    }
	}

	//	---------------
	//	Call-back methods
	//	-----------------
    public Integer palletServiceCompanyAdded(Long palletServiceCompanyID, String palletServiceCompanyName, String address, String contactDetails) throws Exception
    {
      	// Inserts the new row just below the first selected row, or at the top when nothing is
      	// selected: with row 4 selected the new row goes in at index 5.
      	int rowId = 0;
      	if (palletServiceCompaniesTable.getSelectedRowCount() > 0)
          {
        	rowId = palletServiceCompaniesTable.getSelectedRow();
        	rowId++;
      	}

      	// addRow inserts a placeholder row and fires a null table event, which rebuilds the
      	// columns, so widths, renderers and editors are reapplied before the values go in.
      	palletServiceCompaniesModel.addRow(rowId);
      	setColumnSizes();
      	setColumnCells();
		// The key is set first so the row maps to its database ID; each setValueAt then fires its
		// own cell update.
		palletServiceCompaniesModel.setKeyValueAt(palletServiceCompanyID, rowId, 0);
		palletServiceCompaniesModel.setValueAt(palletServiceCompanyName, rowId, 0);
		palletServiceCompaniesModel.setValueAt(address, rowId, 1);
		palletServiceCompaniesModel.setValueAt(contactDetails, rowId, 2);

		// The null event from addRow already cleared the selection, so the new row becomes the
		// only selected row before it is scrolled into view.
		palletServiceCompaniesTable.addRowSelectionInterval(rowId,rowId);
      	scrollRowToVisible(rowId);

      	save();

    	// The table now has at least one row, so the email, letter and label actions are enabled
    	// again.
    	emailPalletServiceCompany.setEnabled(true);
    	letter.setEnabled(true);
      	addressLabel.setEnabled(true);

      	// The returned index is what the caller later passes back to palletServiceCompanySaved,
      	// previousRecord and nextRecord.
      	return new Integer(rowId);
    }

    public void palletServiceCompanySaved(Integer rowId, Long palletServiceCompanyID, String palletServiceCompanyName, String address, String contactDetails) throws Exception
    {
		// The row is found by rowId alone, and its three display cells are overwritten in place.
		palletServiceCompaniesModel.setValueAt(palletServiceCompanyName, rowId, 0);
		palletServiceCompaniesModel.setValueAt(address, rowId, 1);
		palletServiceCompaniesModel.setValueAt(contactDetails, rowId, 2);

		save();
    }

    public void previousRecord(PalletServiceCompanyDetails details, Integer rowIdParam) throws Exception
    {
        // Moves one row up within the current page only; the caller must keep rowId above 0, which
        // the disabled previous button enforces. From row 1 the dialog moves to row 0 and previous
        // is switched off.
        int rowId = rowIdParam.intValue();
        rowId--;
        palletServiceCompaniesTable.clearSelection();
        palletServiceCompaniesTable.addRowSelectionInterval(rowId,rowId);
        long palletServiceCompanyID = ((Long)palletServiceCompaniesModel.getKeyValueAt(rowId, 0)).longValue();
        boolean enablePrevious = true;
        // Next is always enabled here because the row just left lies below the new one.
        if (rowId == 0)
        {
            enablePrevious = false;
        }
        details.find(rowId, palletServiceCompanyID, enablePrevious, true);
    }

    public void nextRecord(PalletServiceCompanyDetails details, Integer rowIdParam) throws Exception
    {
        int rowId = rowIdParam.intValue();
        // Mirror of previousRecord: rowId + 1 must be below getRowCount, and previous is always
        // enabled because a row lies above.
        rowId++;
        palletServiceCompaniesTable.clearSelection();
        palletServiceCompaniesTable.addRowSelectionInterval(rowId,rowId);
        long palletServiceCompanyID = ((Long)palletServiceCompaniesModel.getKeyValueAt(rowId, 0)).longValue();
        boolean enableNext = true;
        if (rowId == palletServiceCompaniesModel.getRowCount()-1)
        {
            enableNext = false;
        }
        details.find(rowId, palletServiceCompanyID, true, enableNext);
    }

	public void keyPressed(KeyEvent ke)
	{
	}

	public void keyReleased(KeyEvent ke)
	{
	}

	public void keyTyped(KeyEvent ke)
	{
	    // An Enter typed on this panel starts the application's global find action.
	    if (ke.getKeyChar() == '\n')
	    {
	        Params.navigation.actionFind();
	    }
	}

	public void init()
	{
    	// The actions stay disabled until a search returns rows. If loading the contact positions
    	// fails, the error is shown but the search still runs.
    	emailPalletServiceCompany.setEnabled(false);
    	letter.setEnabled(false);
    	addressLabel.setEnabled(false);
		try
		{
			getContactPositions();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	    // Runs with whatever whereClause is currently set; it is null on first use.
	    palletServiceCompanySearch();
	}

	public void clearFilter()
	{
	}

	public void clear()
	{
	    // Drops the filter and empties the model, then reapplies the column setup because clear
	    // fires a null event. The paging controls are hidden until the next search shows them.
	    whereClause = null;
	    palletServiceCompaniesModel.clear();
		setColumnSizes();
		setColumnCells();
	    navigateBack.setVisible(false);
	    navigateForward.setVisible(false);
	    navigateLabel.setVisible(false);
    	emailPalletServiceCompany.setEnabled(false);
    	letter.setEnabled(false);
    	addressLabel.setEnabled(false);
	}

	public void find()
	{
	  	// The search dialog is created once and then reused, so each later find shows the same
	  	// dialog instance.
	  	if (palletServiceCompanySearchDetails == null)
	  	{
	  	    palletServiceCompanySearchDetails = new PalletServiceCompanySearchDetails(this);
    	}
  		palletServiceCompanySearchDetails.show();
	}

	public void palletServiceCompanySearch(String whereClause)
	{
	    // Stores the new filter before searching; passing null removes the filter.
	    this.whereClause = whereClause;
	    palletServiceCompanySearch();
	}
	
	public void palletServiceCompanySearch()
	{
	    // A wait cursor is shown on the frame, the panel and the header during the query. Query
	    // errors are caught below, so all three cursors are always reset at the end.
	    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		palletServiceCompaniesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    try
	    {
	        palletServiceCompaniesModel.executeQuery();
	    }
	    catch (Exception e)
	    {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
		setColumnSizes();
		setColumnCells();
		// With no rows, the paging controls are hidden, a status message is shown and the actions
		// are disabled.
		if (palletServiceCompaniesModel.getRowCount() < 1)
		{
		    palletServiceCompaniesModel.clear();
		    palletServiceCompaniesModel.clear();
			setColumnSizes();
			setColumnCells();
		    navigateBack.setVisible(false);
		    navigateForward.setVisible(false);
		    navigateLabel.setVisible(false);
		    Params.navigation.setStatus("No matching entries found");
	    	emailPalletServiceCompany.setEnabled(false);
	    	letter.setEnabled(false);
	    	addressLabel.setEnabled(false);
		}
		else
		{
			// Selects the first row and focuses the table so keyboard navigation and Enter work at
			// once.
			palletServiceCompaniesTable.addRowSelectionInterval(0,0);
			palletServiceCompaniesTable.requestFocus();
		    navigateBack.setVisible(true);
		    navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
		    // Back starts disabled because a fresh search always starts at record 1; forward is
		    // enabled only if more records remain.
		    navigateBack.setEnabled(false);
		    if (!palletServiceCompaniesModel.getEndOfRecords())
		    {
		    	navigateForward.setEnabled(true);
		    }
	    	emailPalletServiceCompany.setEnabled(true);
	    	letter.setEnabled(true);
	    	addressLabel.setEnabled(true);
		}
	    Params.frame.setCursor(Cursor.getDefaultCursor());
	    setCursor(Cursor.getDefaultCursor());
		palletServiceCompaniesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
	
	public void add()
	{
		// Stops any cell edit in progress so the table is not left in edit mode while the add
		// dialog opens; both editor types are handled.
		if (palletServiceCompaniesTable.isEditing())
		{
			if (palletServiceCompaniesTable.getCellEditor() instanceof DefaultCellEditor)
			{
				((DefaultCellEditor)palletServiceCompaniesTable.getCellEditor()).stopCellEditing();
			}
			if (palletServiceCompaniesTable.getCellEditor() instanceof MultiLineCellEditor)
			{
				((MultiLineCellEditor)palletServiceCompaniesTable.getCellEditor()).stopCellEditing();
			}
		}
		PalletServiceCompanyDetails palletServiceCompanyDetails = new PalletServiceCompanyDetails(this);
	    palletServiceCompanyDetails.add();
	}

	private void editCell(final int row, final int column)
	{
		// Deferred with invokeLater so that selecting, starting the edit and moving focus happen
		// after the current event has finished.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				palletServiceCompaniesTable.clearSelection();
				palletServiceCompaniesTable.addRowSelectionInterval(row, row);
	    		palletServiceCompaniesTable.editCellAt(row, column);
				palletServiceCompaniesTable.requestFocus();
				((DefaultCellEditor)palletServiceCompaniesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void save() throws Exception
	{
	}
	
	public void delete() throws Exception
	{
		// Stops any cell edit before rows are removed, so no editor is left open while rows are
		// deleted.
		if (palletServiceCompaniesTable.isEditing())
		{
			if (palletServiceCompaniesTable.getCellEditor() instanceof DefaultCellEditor)
			{
				((DefaultCellEditor)palletServiceCompaniesTable.getCellEditor()).stopCellEditing();
			}
			if (palletServiceCompaniesTable.getCellEditor() instanceof MultiLineCellEditor)
			{
				((MultiLineCellEditor)palletServiceCompaniesTable.getCellEditor()).stopCellEditing();
			}
		}
		int rowId = 0;
		if (palletServiceCompaniesTable.getSelectedRowCount() > 0)
		{
			rowId = palletServiceCompaniesTable.getSelectedRow();
			int[] selectRows = palletServiceCompaniesTable.getSelectedRows();
			// Deletes from the highest index down so the lower indexes still to be processed stay
			// valid. With rows 2 and 5 selected, row 5 goes first; deleting row 2 first would
			// shift old row 5 to index 4.
			for (int i=palletServiceCompaniesTable.getSelectedRowCount()-1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{
					palletServiceCompaniesModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
				// After each delete the selection moves to the row above the deleted one, or to
				// row 0, and the actions follow whether any rows remain.
				if (palletServiceCompaniesModel.getRowCount() > 0)
				{
					palletServiceCompaniesTable.clearSelection();
					if (rowId == 0)
					{
						palletServiceCompaniesTable.addRowSelectionInterval(0,0);
					}
					else
					{
						palletServiceCompaniesTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
			    	emailPalletServiceCompany.setEnabled(true);
			    	letter.setEnabled(true);
			    	addressLabel.setEnabled(true);
				}
				else
				{
			    	emailPalletServiceCompany.setEnabled(false);
			    	letter.setEnabled(false);
			    	addressLabel.setEnabled(false);
				}
			}

		}
		else
		{
			// Thrown so the caller reports that nothing was selected for deletion.
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified()
	{
	    // Always reports no unsaved changes.
	    return false;
	}

    public void dialogClosed()
    {
    	// Returns keyboard focus to this panel once a dialog it opened has closed.
    	requestFocus();
    }

    public void refreshRows() throws Exception
    {
    }

	class PalletServiceCompaniesModel extends AbstractTableModel
	{
		/**
		 * Built by executeQuery and reused without change by every later page move until the next
		 * search.
		 */
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames =
		{
	    	"Name",
	    	"Address",
	    	"Contact Details"
		};
	
		/**
		 * Parallel vectors: row i in rows holds the three display strings, and row i in keys holds
		 * a one-element vector with that company's Long ID, or null for a row added but not loaded
		 * from the database.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		boolean endOfRecords = false;
		/**
		 * Paging counters. firstRecordSetRow and lastRecordSetRow are 1-based positions of the
		 * first and last records on the page, numRecords is the total from the count query,
		 * numCurrentSetRows is the page's row count, and numRecordSetRows is the page size.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
	    int numRecordSetRows = 200;

		public PalletServiceCompaniesModel()
		{
		}
	
		public void executeQuery() throws Exception
		{
			// loadRecordSet reads these twelve columns by position, so their order here must match
			// the reads there.
			query =
			    " select tblPalletServiceCompany.ID," +
			    "	     tblPalletServiceCompany.Name," +
			    "        tblAddress.Line1," +
			    "        tblAddress.Line2," +
			    "        tblAddress.Line3," +
			    "        tblAddress.Town," +
			    "        tblAddress.County," +
			    "        tblAddress.Postcode," +
			    "        tblAddress.Country," +
			    "	     tblPalletServiceCompany.Telephone," +
			    "	     tblPalletServiceCompany.Fax," +
			    "	     tblPalletServiceCompany.EmailAddress" +
			    " from" +
			    "   tblPalletServiceCompany left join tblAddress on" +
			    "     tblAddress.ID = tblPalletServiceCompany.AddressID";
			// Uses the same join and filter as the row query but no ordering, so the total matches
			// the rows the query returns.
			countQuery =
			    " select count(*)" +
			    " from" +
			    "   tblPalletServiceCompany left join tblAddress on" +
			    "     tblAddress.ID = tblPalletServiceCompany.AddressID";
			if (whereClause != null)
		    {
		        query += whereClause;
				countQuery += whereClause;
		    }
			if (sortColumn == 0)
			{
				query += " order by tblPalletServiceCompany.Name " + sortDirection;
			}
			if (sortColumn == 1)
			{
				query += " order by tblAddress.Line1 " + sortDirection;
			}
	    	try
	    	{
	    		// If the count fails, the error is shown and paging goes on, with numRecords
	    		// keeping its previous value.
	    		getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resetting to first row 1 and last row 0 makes the nextRecordSet call below skip
			// nothing and load the first page.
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
				{
				    numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
	    }

		public void nextRecordSet() throws Exception
		{
			// Does nothing past the end, or when saveModifications refuses, leaving the current
			// page as it is.
			if (endOfRecords) return;
			if (!Params.navigation.saveModifications()) return;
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
			// The result set is reopened for every page, so next is called lastRecordSetRow times
			// to pass the records already shown. When last is 200, it skips 200 records, leaves
			// firstRecordSetRow at 201, and the load then reads records 201 to 400.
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
			// Does nothing on the first page, or when saveModifications refuses.
			if (firstRecordSetRow == 1) return;
			if (!Params.navigation.saveModifications()) return;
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
			// Moving back clears the end flag because later records now exist beyond the page
			// being loaded.
			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Skips to just before the previous page: lastRecordSetRow minus the rows on this
				// page minus one full page. On records 401 to 450 that is 450 - (50 + 200) = 200
				// skipped, so the first row is 201, last is set to 200, and the load brings last
				// back to 400. On records 201 to 400 it skips 0 and the first row stays 1.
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
	
		private void loadRecordSet() throws Exception
		{
			// Reads up to one page, and each row loaded adds one to both numCurrentSetRows and
			// lastRecordSetRow.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (resultSet.next())
				{
				    long ID = resultSet.getLong(1);
					String palletServiceCompanyName = resultSet.getString(2);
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
					if (palletServiceCompanyName != null)
					{
						palletServiceCompanyName = palletServiceCompanyName.trim();
					}
					else
					{
						// A null name becomes an empty string so the name cell never holds null.
						palletServiceCompanyName = "";
					}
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
					// Each non-empty value goes on its own labelled line in the order phone, fax,
					// email, and a newline is added only when text already exists. With only a fax
					// and an email this gives "Fax: ..." then "Email: ..." with no leading blank
					// line.
					String contactDetails = "";
					if (phoneNumber != null && !phoneNumber.equals(""))
					{
						if (!contactDetails.equals("")) contactDetails += "\n";
						contactDetails += "Phone: "+phoneNumber;
					}
					if (faxNumber != null && !faxNumber.equals(""))
					{
						if (!contactDetails.equals("")) contactDetails += "\n";
						contactDetails += "Fax:       "+faxNumber;
					}
					if (emailAddress != null && !emailAddress.equals(""))
					{
						if (!contactDetails.equals("")) contactDetails += "\n";
						contactDetails += "Email:   "+emailAddress;
					}

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(palletServiceCompanyName);
					newRow.addElement(address);
					newRow.addElement(contactDetails);
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>();
					// The ID is boxed as a Long because every reader casts the key back to Long.
					newKey.addElement(new Long(ID));
					keys.addElement(newKey);

					numCurrentSetRows++;
		            lastRecordSetRow++;
				}
				else
				{
				    // Fewer rows than a full page means the result ran out, so forward paging is
				    // switched off.
				    endOfRecords = true;
					break;
				}
			}
			// After a full page, one extra next call checks whether more records exist. The record
			// it reads is not lost because the next page reopens the query. With exactly 200
			// matches, this check fails and the end flag is set.
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}
            try
            {
            	// JTable treats a null event as a full structure change: it rebuilds the columns
            	// from the model and clears the selection, which is why callers reapply widths,
            	// renderers and editors and select a row afterwards.
            	fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
			// Shows, for example, "Records 201 to 400 [of 523]", where the last figure is the
			// total from the count query returned by getNumRecordSetRows.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
	
		public void clear()
		{
			// Empties only the row and key vectors; the paging counters keep their values until
			// the next executeQuery resets them.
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
	        // A new row has three null cells and a null key; the null key makes checkDBRow return
	        // false, so deleting such a row only removes it from the screen.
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
				// The database delete and the counter decrements happen only when the row's ID
				// still exists in the table. If the delete throws, the exception escapes before
				// the row is removed, so the row stays on screen.
				if (checkDBRow(rowId))
				{
					long palletServiceCompanyID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					try
					{
						PalletServiceCompany.deletePalletServiceCompany(palletServiceCompanyID);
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
	
			// The row and its key are removed together, which keeps the two vectors aligned.
			rows.removeElementAt(rowId);
	        keys.removeElementAt(rowId);
	        // A row-deleted event keeps the existing columns, so unlike a null event it does not
	        // require the column setup to be reapplied.
	        fireTableRowsDeleted(rowId, rowId);
		}
	
		private boolean checkDBRow(int rowId) throws Exception
		{
			String query = "";
			boolean DBrecord = false;
			// A null key returns false without running a query; otherwise "select 0" simply tests
			// whether a company with that ID exists.
			if (getKeyValueAt(rowId, 0) != null)
			{
				long palletServiceCompanyID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try
				{
					query = " select 0" +
						" from" +
						"   tblPalletServiceCompany" +
						" where" +
						"  ID = " + palletServiceCompanyID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}
	
		public int getFirstRecordSetRow() {return firstRecordSetRow;}
		public int getLastRecordSetRow() {return lastRecordSetRow;}
		public int getNumCurrentSetRows() {return numCurrentSetRows;}
		/**
		 * Returns the total record count from the count query, not the page size; the navigation
		 * label relies on that value.
		 */
		public int getNumRecordSetRows() {return numRecords;}
		public boolean getEndOfRecords() {return endOfRecords;}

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
	    	if (column == 0) return String.class;
	    	if (column == 1) return String.class;
	    	if (column == 2) return String.class;
	    	return Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
	    	// Every cell is editable, so the per-column multi-line editors can start on any cell,
	    	// and their values come back through setValueAt.
	    	return true;
		}
	
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector row = (Vector)keys.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column)
	    {
	        Vector keyRow = (Vector)keys.elementAt(row);
	        keyRow.setElementAt(value, column);
	    }

		/**
		 * Changes only the in-memory row and fires a single-cell update; no database write happens
		 * here.
		 */
		public void setValueAt(Object value, int row, int column)
	    {
			Vector dataRow = (Vector)rows.elementAt(row);
	        dataRow.setElementAt(value, column);
	        fireTableCellUpdated(row, column);
	    }

	}
	
	/**
	 * Holds one matching company for the email, letter and label actions. The name may carry a
	 * contact's name on a line above it, and contactID is 0 when no contact position was used or
	 * no contact was found. No setters exist, so fields are set only through the constructor.
	 */
	class SelectedPalletServiceCompany
	{
		private long palletServiceCompanyID;
		private long addressID;
		private long contactID;
		private String palletServiceCompanyName;
		private String palletServiceCompanyAddress;
		private String palletServiceCompanyEmailAddress;
	
	    SelectedPalletServiceCompany()
		{
		}

	    SelectedPalletServiceCompany(long palletServiceCompanyID, long addressID, long contactID, String palletServiceCompanyName, String palletServiceCompanyAddress, String palletServiceCompanyEmailAddress)
		{
			this.palletServiceCompanyID = palletServiceCompanyID;
			this.addressID = addressID;
			this.contactID = contactID;
			this.palletServiceCompanyName = palletServiceCompanyName;
			this.palletServiceCompanyAddress = palletServiceCompanyAddress;
			this.palletServiceCompanyEmailAddress = palletServiceCompanyEmailAddress;
		}
	
		public long getPalletServiceCompanyID()
		{
			return palletServiceCompanyID;
		}
	
		public long getAddressID()
		{
			return addressID;
		}
	
		public long getContactID()
		{
			return contactID;
		}
	
		public String getPalletServiceCompanyName()
		{
			return palletServiceCompanyName;
		}
	
		public String getPalletServiceCompanyAddress()
		{
			return palletServiceCompanyAddress;
		}

		public String getPalletServiceCompanyEmailAddress()
		{
			return palletServiceCompanyEmailAddress;
		}
	
	}
}
