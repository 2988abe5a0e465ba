/*
 * Shows and edits the list of people allowed to raise sales orders for one customer, as a
 * one-column table panel with add and delete buttons backed by the database table
 * tblCustomerSOAuthority. The outer panel handles buttons, header clicks and editing; the inner
 * table model holds the rows and builds every SQL statement. Both share customerID, sortColumn,
 * sortDirection and updateable, so find(long) or save(long) must set the customer before loading
 * or saving. Loading replaces all rows and pending edits. Saving writes only rows marked as
 * modified, and deleting writes and commits at once.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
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
 * Title: CustomerSOAuthority
 * Description: People authorised to raise sales orders for a customer
 * 
 */

class CustomerSOAuthority extends JPanel 
{
	private Object		parent;
	private JFrame		parentFrame;
	/**
	 * Customer the model reads in every query, update, insert and delete; clear() sets it to zero,
	 * and find(long) and save(long) set it before running.
	 */
	private long		customerID;
	
    private CustomerSOAuthorityModel  customerSOAuthorityModel = new CustomerSOAuthorityModel();
    private JTable customerSOAuthorityTable   = new JTable(customerSOAuthorityModel);
    		
    private JScrollPane customerSOAuthorityTableScrollPane = new JScrollPane(customerSOAuthorityTable);
    /**
     * Model column index and direction ("asc" or "desc") that executeQuery appends to its order
     * by; only header clicks change them.
     */
    private int 		sortColumn = 0;
	private String 		sortDirection = "asc";

    private JButton 	addButton     = new JButton(Images.addIcon);
	private JButton 	deleteButton  = new JButton(Images.deleteIcon);
	
	/**
	 * Read by the model's isCellEditable, so false makes every cell read-only; setUpdateable also
	 * uses it to enable the buttons.
	 */
	private boolean		updateable    = true;
	
	CustomerSOAuthority(Object parent, JFrame parentFrame)
	{
		this.parent      = parent;
		this.parentFrame = parentFrame;
		
		resultsTable();
		
	    setLayout(new BorderLayout(0,5));
		
		add(setupControlPanel(), BorderLayout.NORTH);
		add(customerSOAuthorityTableScrollPane, BorderLayout.CENTER);
	}
	

	private JPanel setupControlPanel()
	{
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent event)
			{
		    	add();
			}
		});
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent event)
			{
		    	try
				{
		    		delete();
				}
		    	catch (Exception ex)
				{
			        // Errors thrown by delete, including "No Row Selected" and wrapped database
			        // errors, end here as a dialog.
			        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
		                    JOptionPane.ERROR_MESSAGE);				
				}
			}
		});

		JPanel controlPanel = new JPanel();
		
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);
		
		return controlPanel;				
	}
	

	private void resultsTable()
	{
		customerSOAuthorityTable.setPreferredScrollableViewportSize(new Dimension(100, 250));

		// The columns already exist here, because JTable creates them from the model when it is
		// built.
		setColumnSizes();
		setColumnCells();
		customerSOAuthorityTable.setShowHorizontalLines(false);

		JTableHeader th = customerSOAuthorityTable.getTableHeader();
		// A single click on a header sorts by that column and reloads from the database, so any
		// unsaved edits are lost.
		th.addMouseListener
		(new MouseAdapter() 
			{
              public void mouseClicked(MouseEvent e) 
              {
                  TableColumnModel columnModel = customerSOAuthorityTable.getColumnModel();
                  int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                  int column = customerSOAuthorityTable.convertColumnIndexToModel(viewColumn);

                  // getColumnIndexAtX gives -1 when the click lands past the last column, and such
                  // clicks are ignored.
                  if (e.getClickCount() == 1 && column != -1) 
                  {
        			  // Clicking the column already sorted flips the direction, and another column
        			  // starts ascending; with only the Name column, repeated clicks go asc, desc,
        			  // asc.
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
	}

	
	private void setColumnSizes()
	{
		TableColumn column = null;

		// Only column 0 exists, because the model has a single column name.
		column = customerSOAuthorityTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);
	}

	
	private void setColumnCells()
	{
		TableCellRenderer headerRenderer = customerSOAuthorityTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
	        ((DefaultTableCellRenderer)headerRenderer).setToolTipText("People Authorised To Raise Sales Orders");
	        ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }	
		
		// Set up name column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Authorised person name");
		renderer.setHorizontalAlignment(JLabel.LEFT);
        customerSOAuthorityTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
 		
		// Names are edited in a TextField wrapped in the CellEditor; single-click starts editing
		// so a new row can be typed into at once.
		TextField authorisedName = new TextField();
		CellEditor editor = new CellEditor(authorisedName);
 		editor.setClickCountToStart(1);
 		customerSOAuthorityTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	
	/**
	 * Sets the viewport's top-left to the row's top-left, so the row lands at the top of the view
	 * instead of just coming into view.
	 */
	private void scrollRowToVisible(int row)
	{
        JViewport viewport = customerSOAuthorityTableScrollPane.getViewport();
        Rectangle rect 	 = customerSOAuthorityTable.getCellRect( row, 0, true );
        viewport.setViewPosition( rect.getLocation() );
		
		Params.frame.repaint();
	}
	
	
	private void editCell(final int row , final int column)
	{
		// Deferred to the event queue so editing and focus happen after the current event and
		// table refresh finish, when the new row and its cell rectangle exist.
		EventQueue.invokeLater(new Runnable() 
		{
			public void run() 
			{
				customerSOAuthorityTable.clearSelection();
				customerSOAuthorityTable.addRowSelectionInterval(row, row);
				
				customerSOAuthorityTable.editCellAt(row, column);
				customerSOAuthorityTable.requestFocus();
				// The cast needs the column's editor to be a DefaultCellEditor; only then can its
				// component take the keyboard focus.
				DefaultCellEditor cEditor = (DefaultCellEditor)
				customerSOAuthorityTable.getCellEditor(row, column);
				cEditor.getComponent().requestFocus();
			}
		});
	}
	
	
	/**
	 * Delete is enabled only when the panel is updateable and the delete setting is on; add
	 * follows updateable alone.
	 */
	public void setUpdateable(boolean updateable)
	{
		this.updateable = updateable;
		
		boolean deleteRecords = false;
		
		try
		{
			// If reading the setting throws, deleteRecords stays false and delete is disabled
			// after the error dialog.
			deleteRecords = Params.deleteRecordsEnabled();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);				
		}
		
		
		addButton.setEnabled(this.updateable);
		if (deleteRecords)
		{
		  deleteButton.setEnabled(this.updateable);
		}
		else
		{
		  deleteButton.setEnabled(false);
		}
	}

	
	/**
	 * Unlike setUpdateable, this sets delete from the setting alone and leaves add untouched.
	 */
	public void init()
	{
		boolean deleteRecords = false;
		
		try
		{
			deleteRecords = Params.deleteRecordsEnabled();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);				
		}
		
		deleteButton.setEnabled(deleteRecords);
	}

	
	public void clear()
	{
		customerID = 0;
		
		customerSOAuthorityModel.clear();

		// The model's full-change event rebuilds the table's columns, so widths, renderers and the
		// editor have to be set again.
		setColumnSizes();
		setColumnCells();
	}

    
    public void find(long customerID)
    {
    	this.customerID = customerID;
    	
    	find();
    }
    
    public void find()
    {
        try
        {
      	  // executeQuery fires a null change event, which JTable treats as a structure change: it
      	  // clears the selection and recreates the columns from the model.
      	  customerSOAuthorityModel.executeQuery();

    	  setColumnSizes();
    	  setColumnCells();
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(parentFrame,
        								e.getMessage(),
	                                    "Error",
	                                    JOptionPane.ERROR_MESSAGE);
        }
        // Runs even after a failed load, and selects the first row so add inserts below it and
        // delete has a target.
        if (customerSOAuthorityModel.getRowCount() > 0)
        {
          customerSOAuthorityTable.addRowSelectionInterval
        	  (0, 0);
        }
    }

    
    public void add()
    {
  	  // Stopping the edit first pushes the typed text into the model, so the row is marked
  	  // modified before indexes shift.
  	  if (customerSOAuthorityTable.isEditing())
  	  {
        ((DefaultCellEditor)customerSOAuthorityTable.getCellEditor()).stopCellEditing();
  	  }
	  
	  // Insert position is just below the selected row, or the top when nothing is selected; with
	  // row 2 selected the blank row becomes row 3.
	  int rowId = 0;
	  if (customerSOAuthorityTable.getSelectedRowCount() > 0)
	  {
	    rowId = customerSOAuthorityTable.getSelectedRow();
	    rowId = rowId + 1;
	  }
	
	  customerSOAuthorityModel.addRow(rowId);

	  setColumnSizes();
	  setColumnCells();
   	  // Reselects because the model's full-change event cleared the selection.
   	  customerSOAuthorityTable.addRowSelectionInterval(rowId, rowId);
  
	  scrollRowToVisible(rowId);
	  editCell(rowId, 0);
    }
    
    
    public void save(long customerID) throws Exception
    {
      this.customerID = customerID;
    	
      save();
    }
    

    private void save() throws Exception
    {
      // Ends any open edit so the text in the editor is in the model, and marked modified, before
      // save reads it.
      if (customerSOAuthorityTable.isEditing())
      {
        ((DefaultCellEditor)customerSOAuthorityTable.getCellEditor()).stopCellEditing();
      }
      
      try
      {
        // No commit is made here, unlike delete.
        customerSOAuthorityModel.save();
      }
      catch (Exception e)
      {
    	  throw e;
      }

      setColumnSizes();
      setColumnCells();
    }

    
    public void delete() throws Exception
    {
      if (customerSOAuthorityTable.isEditing())
      {
        ((DefaultCellEditor)customerSOAuthorityTable.getCellEditor()).stopCellEditing();
      }

      int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)",
              "Delete", JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE);
    		  
	  if (option != JOptionPane.YES_OPTION)
      {
	     return;
      }
	  
	  // Throughout, rowId tracks the row just removed so the selection can be moved near it.
	  int rowId = 0;
	  if (customerSOAuthorityTable.getSelectedRowCount() > 0)
	  {
	    rowId = customerSOAuthorityTable.getSelectedRow();
	    
	    // getSelectedRows is in ascending order, so walking it backwards removes higher rows first
	    // and the lower indexes still to process do not shift; selected {1, 3} deletes 3, then 1.
	    int[] selectRows = customerSOAuthorityTable.getSelectedRows();
	    for (int i = customerSOAuthorityTable.getSelectedRowCount() - 1; i >= 0; i--)
	    {
	      int row = selectRows[i];
	      rowId = row;

	      try
		  {
	        customerSOAuthorityModel.deleteRow(rowId);
		  }
	      catch (Exception e)
		  {
	    	throw e;
		  }
	      
  		  // After each removal the selection moves to the row above the removed one, or to row 0;
  		  // the loop keeps using the array read beforehand.
  		  if (customerSOAuthorityModel.getRowCount() > 0)
		  {
	        customerSOAuthorityTable.clearSelection();
			if (rowId == 0)
			{
			  customerSOAuthorityTable.addRowSelectionInterval(0, 0);
			}
			else
			{
			  customerSOAuthorityTable.addRowSelectionInterval(rowId-1, rowId-1);
			}
		  }
	    }
	    
	    try 
		{
		  // One commit covers every delete in this call; if deleteRow throws, the exception leaves
		  // before any commit or rollback here.
		  Params.db.commit();
		} 
		catch (Exception ce) 
		{
		  try
		  {
		     // A failed rollback is ignored, and the commit error is still shown.
		     Params.db.rollback();
		  }
	      catch (SQLException e)
		  {
		    // Do nothing
		  }
          JOptionPane.showMessageDialog(parentFrame,
		          						"Could not commit the transaction\n" + ce.getMessage(),
        								"Error",
                                        JOptionPane.ERROR_MESSAGE);
		}
	  }
	  else
	  {
		  throw new Exception("No Row Selected");
	  }
    }

    
    public boolean modified()
    {
      return customerSOAuthorityModel.modified();
    }

    
    public int getRowCount()
    {
      return customerSOAuthorityModel.getRowCount();
    }



	/**
	 * Inner class CustomerSOAuthorityModel
	 */
    
    class CustomerSOAuthorityModel extends AbstractTableModel 
    {
      	/**
      	 * Load query text for the current customer, rebuilt on each executeQuery.
      	 */
      	String	query;
      	String 	countQuery;
  	 	/**
  	 	 * Shared by executeQuery and checkDBRow, each of which assigns and closes it.
  	 	 */
  	 	ResultSet	resultSet;
    	
  	 	String[]      columnNames   = {"Name"};
      
      	/**
      	 * Parallel lists: index i of rows holds the name, and index i of keys holds the database
      	 * ID, or null for a row not yet inserted; addRow and deleteRow change both at the same
      	 * index so they keep the same length and order.
      	 */
      	Vector<Vector<Object>> rows	          = new Vector<Vector<Object>>();
      	Vector<Vector<Object>> keys	          = new Vector<Vector<Object>>();
      	/**
      	 * Indexes of rows to write on save, kept in step with insertions and deletions so they
      	 * still point at the same rows.
      	 */
      	Vector<Integer> modifiedRows = new Vector<Integer>();
  	 	
  	 	public CustomerSOAuthorityModel() 
  	 	{     
      	}
  	
	  	/**
	  	 * Replaces rows, keys and pending modifications with fresh lists, then fills them from the
	  	 * database in the current sort order.
	  	 */
	  	public void executeQuery() throws Exception
		{
	      	rows = new Vector<Vector<Object>>();
	      	keys = new Vector<Vector<Object>>();
	      	modifiedRows = new Vector<Integer>();
	      	
	      	query  = " select ID,\t AuthorisedName "
   	    	       + " from   tblCustomerSOAuthority "
 		   		   + " where\t CustomerID = " + customerID;
 				 
	        // Sorting is added only for column 0; other column indexes load in the database's own
	        // order.
	        if (sortColumn == 0)
	        {
	      	   query = query + " order by AuthorisedName " + sortDirection;
	        }
      	
		    try 
		    {
			  resultSet = Params.db_statement.executeQuery(query);

			  while (resultSet.next()) 
			  {
				int ID = resultSet.getInt(1);
				String authorisedName = resultSet.getString(2);
				// Null names stay null; save rejects them if the row is later modified.
				if (authorisedName != null)
				{
				  authorisedName = authorisedName.trim();
				}
    
		    	Vector<Object> newRow = new Vector<Object>();
		    	newRow.addElement(authorisedName);
		    	rows.addElement(newRow);

		    	Vector<Object> newKey = new Vector<Object>();
		    	newKey.addElement(new Integer(ID));
		    	keys.addElement(newKey);
			  }
			  resultSet.close();
		    }
		    catch(SQLException ex)
		    {
		    	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    }
		    
		    try
	        {
		      // A null event reaches JTable as a full structure change; any listener exception is
		      // swallowed.
		      fireTableChanged(null); // Tell the listeners a new table has arrived.
	        }
	        catch (Exception e)
	        {
	    	  // Do Nothing
	        }
		}

    	
    	public void clear()
    	{
  		    rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
	    	modifiedRows = new Vector<Integer>();
		    
            try
	        {
		      fireTableChanged(null); // Tell the listeners a new table has arrived.
	        }
	        catch (Exception e)
	        {
	    	  // Do Nothing
	        }
    	}

    	
    	/**
    	 * Shifts pending indexes at or after rowId up by one before inserting; pending {1, 3} with
    	 * addRow(2) becomes {1, 4}, then 2 is added, giving {1, 4, 2}.
    	 */
    	public void addRow(int rowId) 
    	{
    	  for (int i = 0; i < modifiedRows.size(); i++)
    	  {
    		 int row = (modifiedRows.elementAt(i)).intValue();
    		 if (row >= rowId)
    		 {
                 modifiedRows.setElementAt(new Integer(row + 1), i);
    		 }
    	  }
    	  
		  Vector<Object> newRow = new Vector<Object>();
		  // A null name and a null key; the null key makes checkDBRow return false, so save
		  // inserts this row.
		  newRow.addElement(null);
		  rows.insertElementAt(newRow, rowId);
		  
    	  Vector<Object> newKey = new Vector<Object>();
		  newKey.addElement(null);
		  keys.insertElementAt(newKey, rowId);
				  
    	  if (modifiedRows.indexOf(new Integer(rowId)) < 0)
		  {
	        modifiedRows.addElement(new Integer(rowId));
		  }
    		  
		  try
	        {
		      fireTableChanged(null); // Tell the listeners a new table has arrived.
	        }
	        catch (Exception e)
	        {
	    	  // Do Nothing
	        }    
    	}
    	

    	public void deleteRow(int rowId) throws Exception
    	{
		  try
		  {
		    // Only rows whose key is found in the database issue a DELETE; unsaved rows are just
		    // dropped from memory.
		    if (checkDBRow(rowId))
		    {
			    int ID = (Integer)getKeyValueAt(rowId, 0);

			    String delete = " delete from tblCustomerSOAuthority "
                    		  + " where  CustomerID = " + customerID
					          + " and    ID = " + ID;
				Params.db_statement.executeUpdate(delete);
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

		  // Forgets the deleted row's pending change, then moves later pending indexes down one;
		  // pending {1, 2, 4} with deleteRow(2) becomes {1, 3}.
		  if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
		  {
            modifiedRows.remove(new Integer(rowId));
    	  }
    	  
    	  for (int i = 0; i < modifiedRows.size(); i++)
    	  {
    		 int row = (modifiedRows.elementAt(i)).intValue();
    		 if (row > rowId)
    		 {
                 modifiedRows.setElementAt(new Integer(row - 1), i);
    		 }
    	  }
    	  
    	  rows.removeElementAt(rowId);
    	  keys.removeElementAt(rowId);
    	  
    	  fireTableRowsDeleted(rowId, rowId);
    	}
    	
    	 
    	/**
    	 * Writes each pending row in the order it was marked, updating rows already in the
    	 * database and inserting the rest; the list is cleared only after every row succeeds.
    	 */
    	public void save() throws Exception
    	{
    	  int rowId;
    	  String saveStatement = "";
    		 
    	  for (int row = 0; row < modifiedRows.size(); row++)
    	  {
    		rowId = (modifiedRows.elementAt(row)).intValue();
    		
    		// A null or empty name stops the save. Rows before it have already been written and
    		// stay pending, so a retry writes them again; any row inserted earlier now has a key
    		// found in the database, so it is updated rather than inserted twice.
    		if (((String)getValueAt(rowId, 0) == null) ||
    			((String)getValueAt(rowId, 0)).equals(""))
    		{
		      throw new Exception("Enter a name"); 
    		}
    		String authorisedName = ((String)getValueAt(rowId, 0));
    		if (authorisedName != null)
    		{
    		  // The name becomes a quoted SQL string literal after passing through
    		  // StringManager.SQLStringFormat.
    		  authorisedName = "'" + StringManager.SQLStringFormat(authorisedName)+ "'";
    		}
    		
    		int ID = 0;
    		
    		try
    		{
    	      if (checkDBRow(rowId))
    	      {
    		    ID = (Integer)getKeyValueAt(rowId, 0);

    		    saveStatement = " update tblCustomerSOAuthority set "
    		    				+ "    AuthorisedName = " + authorisedName
    			    		    + " where  CustomerID = " + customerID
    			    		    + " and    ID = " + ID;
    		    
    		    try
    		    {
    		      Params.db_statement.executeUpdate(saveStatement);
    		    }
    		    catch(SQLException ex)
    		    {
    			   throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    		    }
    	      }
    	      else
    	      {
    	    	try
    	    	{
    		      // The new key is stored in the row before the insert, so later saves or deletes
    		      // of this row find it in the database.
    		      ID = getID();
    	    	  setKeyValueAt(new Integer(ID), rowId, 0);
    	    	}
    	    	catch(Exception e)
    	    	{
    	    	  throw e;
    	    	}
    	    	
    		    saveStatement = " insert into tblCustomerSOAuthority "
    		    				+ "   (CustomerID, "
    		    				+ "    ID, "
    		    				+ "    AuthorisedName) "
    		    				+ "values ("
    		    				+   customerID + "," 
    		    				+   ID + ","
    		    				+   authorisedName + ")";
    		    
    		    try
    		    {
    		      Params.db_statement.executeUpdate(saveStatement);
    		    }
    		    catch(SQLException ex)
    		    {
    			   throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    		    }
    	      }		
    		}
    		catch(Exception ex)
    		{
    		  throw ex;
    		}
    	  }
    	  // Reached only when every pending row was written, because any failure throws first.
    	  modifiedRows = new Vector<Integer>(); 
    	}
    	
    	
        /**
         * True only when the row has a key and a row with that ID exists for the current customer;
         * a null key skips the query and returns false.
         */
        private boolean checkDBRow(int rowId) throws Exception
        {
          boolean DBrecord = false;
		  
		  if (getKeyValueAt(rowId, 0) != null)
		  {
		    int ID = (Integer)getKeyValueAt(rowId, 0);

		    try
		    {
			    String	query = " select 0 "
			    		      + " from   tblCustomerSOAuthority "
	  		    			  + " where  CustomerID = " + customerID
	                   		  + " and    ID = " + ID;
			   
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

	    
		/**
		 * Next ID is the customer's highest ID plus one: IDs 1, 2 and 5 give 6. Each insert in
		 * save runs before the next call, so several new rows get distinct IDs.
		 */
		private int getID() throws Exception
		{
		  int ID = 0;
		  String query = " select max(ID) "
				         + " from   tblCustomerSOAuthority "
			   			 + " where  CustomerID = " + customerID;
		  try
		  {
		    ResultSet resultSet = Params.db_statement.executeQuery(query);
		    if (resultSet.next())
		    {
			  // With no rows, max(ID) is SQL NULL, which getInt reads as 0, so the first ID is 1.
			  ID = resultSet.getInt(1);
		    }
		    resultSet.close();
		  }
		  catch (SQLException ex)
		  {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		  }
		  ID++;
		  
		  return ID;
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
			
			return Object.class;
		}
		

		/**
		 * Every cell follows the panel's updateable flag; there is no per-row or per-column rule.
		 */
		public boolean isCellEditable(int row, int column) 
		{
           return updateable;
		}
		
		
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

	    
		/**
		 * Any edit marks the row for saving, even one that stores the same text, and the row is
		 * never listed twice.
		 */
		public void setValueAt(Object value, int row, int column) 
		{
	      if ( modifiedRows.indexOf(new Integer(row)) < 0)
	      {
	        modifiedRows.addElement(new Integer(row));
		  }
	      
	      Vector<Object> dataRow = rows.elementAt(row);
		  dataRow.setElementAt(value, column);
		  fireTableCellUpdated(row, column);
		}
		
		
		/**
		 * True while any row index waits to be saved.
		 */
		public boolean modified() 
    	{
    	  if (modifiedRows.isEmpty()) 
    	  {
    	    return false;
    	  } 
    	  return true;
    	}
  	}
}
