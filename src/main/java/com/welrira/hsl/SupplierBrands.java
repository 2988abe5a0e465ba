/*
 * A Swing panel lists the brands linked to one supplier in a one-column table and lets the user
 * add or delete those links. The inner table model loads rows from tblSupplierBrand joined to
 * tblBrand for the shared supplierID, and keeps three vectors in step: cell rows, brand-ID keys,
 * and the indexes of rows waiting to be inserted. add() lets the user pick brands from every
 * tblBrand row and inserts them as pending rows, and save() writes those rows as new links.
 * delete() removes an existing link from the database at once. Clicking the header re-queries in
 * the new sort order, first offering to save through the parent's public no-argument actionSave
 * method, which is found by reflection.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
*  SupplierBrands - The Supplier Brand table panel
*/
class SupplierBrands extends JPanel
{
	/**
	 * Target of the reflective actionSave call; any object whose class has a public no-argument
	 * actionSave method works.
	 */
	private Object          parent;
	private JFrame          parentFrame;
	/**
	 * The inner model reads supplierID, sortColumn and sortDirection when it builds its SQL, and
	 * sets deletedRows, so these fields are shared with it.
	 */
	private SupplierBrandsModel   supplierBrandsModel = new SupplierBrandsModel();
	private JTable          supplierBrandsTable       = new JTable( supplierBrandsModel );
	private JScrollPane     supplierBrandsTablePane   = new JScrollPane( supplierBrandsTable );
	/**
	 * A model column index; only column 0 adds an order by clause, and the table has only that one
	 * column.
	 */
	private int             sortColumn    = 0;
	/**
	 * Holds "asc" or "desc" and is appended directly to the order by clause.
	 */
	private String          sortDirection = "asc";
	/**
	 * Concatenated into every select, insert and delete that the model runs.
	 */
	private long            supplierID;
	/**
	 * Set true by the model when deleteRow removes a stored link, so modified() stays true even
	 * with no pending inserts; clear() and save() reset it, but executeQuery does not.
	 */
	private boolean         deletedRows            = false;


	/**
	 * Kept as a field because init() enables it only when Params.deleteRecordsEnabled() returns
	 * true.
	 */
	private JButton         deleteButton           = new JButton( Images.deleteIcon );

	
  /**
   *  Constructor.
   */
	SupplierBrands ( Object parent, JFrame frame )
	{
		super();

		this.parent      = parent;		
		this.parentFrame = frame;

		resultsTable();
    setLayout( new BorderLayout(0,5) );
    add( setupControlPanel(), BorderLayout.NORTH );
		add( supplierBrandsTablePane, BorderLayout.CENTER  );
	}

  /**
	*  setupControlPanel - Setup the control panel on the page.
	*/
	private JPanel setupControlPanel()
	{
		JButton addButton    = new JButton(Images.addIcon);
		    addButton.setMaximumSize(new Dimension(22,22) );
		    addButton.setPreferredSize(new Dimension(22,22));
		    addButton.setToolTipText("Add record");
    		addButton.addActionListener( new ActionListener()
		        { public void actionPerformed( ActionEvent ev )
		            { add(); } } );

		deleteButton.setMaximumSize(new Dimension(22,22) );
	  deleteButton.setPreferredSize(new Dimension(22,22));
	  deleteButton.setToolTipText("Delete record");
  	// Errors from delete(), including the "No Row Selected" case, are shown in a dialog rather
  	// than passed upward.
  	deleteButton.addActionListener( new ActionListener()
		      { public void actionPerformed( ActionEvent ev ) { try {delete(); } 
            catch ( Exception e ) { JOptionPane.showMessageDialog( parentFrame, e.getMessage(), "Error", 
				                                 JOptionPane.ERROR_MESSAGE );  } } } );

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 3, 0 ) );
		controlPanel.add( addButton );
		controlPanel.add( deleteButton );

		return controlPanel;
	}

	
  /**
	*  resultsTable - Setup the results table.
	*/
	private void resultsTable()
	{
		supplierBrandsTable.setPreferredScrollableViewportSize(new Dimension(190, 60));
		supplierBrandsTablePane.setPreferredSize(new Dimension(200, 95));
		setColumnSizes();
	 	setColumnCells();
		supplierBrandsTable.setShowHorizontalLines( false );

	  JTableHeader th = supplierBrandsTable.getTableHeader();
		th.addMouseListener(	new MouseAdapter()
	                      	{ public void mouseClicked( MouseEvent e )
			{
				TableColumnModel colModel = supplierBrandsTable.getColumnModel();
				// Converts the click's x position to a view column and then to a model index; a
				// click past the last column gives -1 and is ignored.
				int columnModelIndex      = colModel.getColumnIndexAtX( e.getX() );
				int column                = supplierBrandsTable.convertColumnIndexToModel( columnModelIndex );

				// A double click also fires an event with click count 2, which is ignored, so each
				// double click sorts only once.
				if ( e.getClickCount() == 1 && column != -1 )
				{
					try
					{
						// Pending changes are offered for saving before re-sorting, because find()
						// reloads the model and discards unsaved rows. Choosing No still re-sorts
						// and drops them; Cancel keeps them and does not re-sort.
						if ( modified() )
						{
							int option = JOptionPane.showConfirmDialog( parentFrame, 
								           "Do you want to save the changes made", "Save Changes", 
							                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
							if ( option == JOptionPane.YES_OPTION )
							{
								actionSave();
							}
							else if ( option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION )
							{
								return;
							}
						}

						// Clicking the current sort column toggles its direction, and clicking a
						// new column starts at ascending; e.g. two clicks on column 0 go from asc
						// to desc and back to asc.
						if ( column == sortColumn )
						{
							if ( sortDirection.equals("asc") )
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}
						else
							sortDirection = "asc";

						sortColumn = column;
						find();
					}
					catch( Exception e2 ) 
					  { JOptionPane.showMessageDialog( parentFrame, e2.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );	 }
				}
			}  								
		} );
	}

	
  /**
	*  setColumnSizes - Set the column size.
	*/
	private void setColumnSizes()
	{
    TableColumn col = null;

		// Re-applied after every full model change, because a table-changed event with a null
		// argument makes JTable rebuild its columns from the model, which drops the width and
		// renderer set here.
		col = supplierBrandsTable.getColumnModel().getColumn(0);			
	    col.setPreferredWidth(190);
	}

	
  /**
	*  setColumnCells - Set the column cell rendering.
	*/
	private void setColumnCells()
	{
	    // The header renderer is shared by every header cell, so its tool tip and centring apply
	    // to the whole header.
	    TableCellRenderer headerRenderer = supplierBrandsTable.getTableHeader().getDefaultRenderer();
	    if (headerRenderer instanceof DefaultTableCellRenderer)
	    {
	      ((DefaultTableCellRenderer)headerRenderer).setToolTipText( "Brands" );
         ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment( JLabel.CENTER );
	    }

		// A new renderer is created on each call and assigned to column 0, because the rebuilt
		// column has lost the previous one.
		MyDefaultCellRenderer aCellRenderer = new MyDefaultCellRenderer();
		aCellRenderer.setToolTipText( "Brand" );
		aCellRenderer.setHorizontalAlignment( JLabel.LEFT );
		supplierBrandsTable.getColumnModel().getColumn(0).setCellRenderer( aCellRenderer );
	}

	
  /**
	*  scrollRowToVisible - Scroll the selected row to visible.
	*/
	private void scrollRowToVisible( int row )
	{
		JViewport viewport = supplierBrandsTablePane.getViewport();
		// The row's cell rectangle is taken from column 0, and its top-left corner becomes the
		// viewport position, which moves the row to the top of the view.
		Rectangle rect     = supplierBrandsTable.getCellRect( row, 0, true );
		viewport.setViewPosition( rect.getLocation() );
	}

	
  /**
	*  actionSave - Call the parent's actionSave method.
	*/
	private void actionSave() throws Exception
	{
		// Null argument arrays make getMethod look up a no-argument method and make invoke call it
		// with no arguments.
		Class[] argClasses = null;
		Object[] arguments = null;
		Method  method     = null;

		try
			{ method = parent.getClass().getMethod( "actionSave", argClasses );
		    	method.invoke( parent, arguments ); }
		catch( NoSuchMethodException nse ) { throw nse; }
	  catch( IllegalAccessException iae ) { throw iae; }
	  catch( InvocationTargetException ite )
		{   Throwable exc = ite.getCause();
			throw (Exception) exc; }
	}

	
  /**
	*  init - Initialise the page.
	*/
	public void init()
	{
		// Starts false, so the delete button stays disabled when the permission check throws.
		boolean deleteRecords = false;
		try { deleteRecords = Params.deleteRecordsEnabled(); }
	  catch( Exception e ) {  JOptionPane.showMessageDialog( Params.frame, e.getMessage(), 
		                               "Error", JOptionPane.ERROR_MESSAGE );  } 
	    deleteButton.setEnabled( deleteRecords );
	}

	
  /**
	*  clear - Clear the page.
	*/
	public void clear()
	{
	    // Clearing fires a null table-changed event, so the column setup is applied again
	    // afterwards.
	    supplierBrandsModel.clear();
		 setColumnSizes();
		 setColumnCells();

		 deletedRows = false;
	}

	
  /**
	*  find - Find records.
	*/
	public void find( long    id )
	{
		// Stored before querying because executeQuery builds its where clause from this field.
		supplierID = id;

		find();
	}

	
  /**
	*  find - Find records.
	*/
	private void find()
	{
		try 
		  { supplierBrandsModel.executeQuery(); 
		    setColumnSizes();
		    setColumnCells(); }
		catch ( Exception e )  
			{ JOptionPane.showMessageDialog( parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );	 }

		// An empty result, or a query that threw, leaves the model cleared and the columns
		// rebuilt; otherwise the first row is selected, because the null change event cleared the
		// selection.
		if (supplierBrandsModel.getRowCount() < 1)
		{
		     supplierBrandsModel.clear();
			supplierBrandsModel.clear();
			 setColumnSizes();
			 setColumnCells();
		}
		else
		{
		    supplierBrandsTable.addRowSelectionInterval(0, 0);
			 supplierBrandsTable.requestFocus();
		}
	}

	
  /**
	*  add - Add a record.
	*/
	private void add()
	{
		// Parallel vectors: list index i in the dialog maps to brandIDs index i and brandNames
		// index i.
		Vector<Long>   brandIDs   = new Vector<Long>();
		Vector<String> brandNames = new Vector<String>();

		// Lists every brand, including ones already linked to this supplier; those are skipped
		// after selection by checking the model's keys.
		String query =" select ID,"
						        +"\t Name"
									+" from"
						        +"\t tblBrand"
		  			    +" order by Name";

		try
		{
			 ResultSet resultSet = Params.db_statement.executeQuery( query );
			 while( resultSet.next() )
			 {
				 long   id   = resultSet.getLong(1);
			    String name = resultSet.getString(2);
				 if ( name != null ) name = name.trim();

				 brandIDs.addElement( new Long(id) );
				 brandNames.addElement( name );
			 }
			 resultSet.close();
		}
		catch ( SQLException e ) 
		  {
			 JOptionPane.showMessageDialog( parentFrame, 
			         	   e.getMessage() + " [" + e.getSQLState() + "] Database error code:" 
			 	   + e.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE );
			// On a database error nothing is added and the dialog is never shown.
			return;
		  }

	 	final EscapeDialog dialog = new EscapeDialog( parentFrame, "Brands", true );

		JList       brands       = new JList( brandNames );
		JScrollPane brandsPane   = new JScrollPane( brands );
		JButton     okay         = new JButton("Ok");

    int  w = 0;
    int  h = 0;

		// The list pane is given a minimum of 200 by 150 pixels; e.g. a preferred size of 120 by
		// 80 becomes 200 by 150, while 250 by 300 is kept.
		h = (int) brandsPane.getPreferredSize().getHeight();
		w = (int) brandsPane.getPreferredSize().getWidth();

		if ( h < 150 ) h = 150;
		if ( w < 200 ) w = 200;
		brandsPane.setPreferredSize( new Dimension(w, h) );

		okay.setMnemonic('O');
		okay.addActionListener(  new ActionListener(){ public void actionPerformed( ActionEvent ev ){ dialog.dispose(); } } );

		JPanel          dialogPanel = new JPanel();
		GridBagLayout      gridbag  = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout( gridbag );
		 
		constraints.anchor = GridBagConstraints.NORTHWEST;
		gridbag.setConstraints( brandsPane, constraints );
		dialogPanel.add( brandsPane );

		constraints.insets = new Insets(5,10,0,0);
		gridbag.setConstraints( okay, constraints );
		dialogPanel.add( okay );

		dialogPanel.setBorder( new EmptyBorder(5, 5, 5, 10) );

		dialog.getContentPane().setLayout( new FlowLayout(FlowLayout.CENTER, 0, 0) );
		dialog.getContentPane().add( dialogPanel );
		dialog.setIconImage( Images.iconImage );

		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();       
		Dimension dialogSize = dialog.getSize();
		 
		// Only the centring is affected, since dialogSize is not applied back to the dialog; e.g.
		// a 260 by 200 dialog on a 1920 by 1080 screen is placed at (830, 440).
		if ( dialogSize.height > screenSize.height ) dialogSize.height = screenSize.height / 2;
		if ( dialogSize.width  > screenSize.width  ) dialogSize.width  = screenSize.width; 

		dialog.setLocation( (screenSize.width  - dialogSize.width)  / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible( true );

		// The selection is read right after setVisible returns, so the code relies on the dialog
		// blocking until it is closed; closing with nothing selected adds nothing.
		if ( brands.getSelectedIndices().length == 0 ) return;

		for ( int i = 0; i < brands.getSelectedIndices().length; i++ )
		{
			int   row    = brands.getSelectedIndices()[ i ];
			Long   id    = brandIDs.elementAt( row );
			String name  = brandNames.elementAt( row );

			// Brands whose ID is already in the model's key vector are skipped, so a brand never
			// appears twice in the table; Long.equals compares the values.
			if ( supplierBrandsModel.getKeys().indexOf( id ) < 0 )
			{
				 // New rows go just after the first selected table row, or at the top when nothing
				 // is selected. Because addRow fires a null change event that clears the selection
				 // and only the new row is then selected, several picked brands land one after
				 // another. E.g. with no selection the first goes to row 0 and the second to row
				 // 1.
				 int rowID = 0;
				 if ( supplierBrandsTable.getSelectedRowCount() > 0 )
				 {
					 rowID = supplierBrandsTable.getSelectedRow();
					 rowID++;
				 }

				 // addRow inserts a null placeholder and records the row as modified; the key is
				 // set before the name so the row is complete before save can read it.
				 supplierBrandsModel.addRow( rowID );

				 supplierBrandsModel.setKeyValueAt( id, rowID );			
				 supplierBrandsModel.setValueAt( name, rowID, 0 );

				 setColumnSizes();
				 setColumnCells();

				 supplierBrandsTable.addRowSelectionInterval(rowID, rowID);
				 scrollRowToVisible( rowID );
			 }
		}
	}

	
  /**
	*  save - Save the changes made.
	*/
	public void save( long id ) throws Exception
	{
		// The ID is stored first so that inserted links use it, e.g. an ID the parent has just
		// assigned.
		supplierID = id;

		save();
	}

	
  /**
	*  save - Save the changes made.
	*/
	private void save() throws Exception
	{
		// The model's save does not fire a table event, but the columns are still set up again
		// here and the deletion flag is reset.
		try { supplierBrandsModel.save(); }
		catch ( Exception e )
			{ throw e; }
		 setColumnSizes();
		 setColumnCells();

		 deletedRows = false;
	}

	
  /**
	*  delete - Delete the selected row/rows.
	*/
	private void delete() throws Exception
	{
		int rowID = 0;

		if ( supplierBrandsTable.getSelectedRowCount() > 0 )
		{
			rowID = supplierBrandsTable.getSelectedRow();
			int selectRows[] = supplierBrandsTable.getSelectedRows();

			// Rows are deleted from the highest selected index down, so the indexes still to be
			// deleted, captured in selectRows, keep pointing at the same rows. E.g. with rows 1
			// and 3 selected, row 3 goes and row 2 is selected, then row 1 goes and row 0 is
			// selected.
			for ( int i = supplierBrandsTable.getSelectedRowCount() - 1; i >= 0; i-- )
			{
				rowID = selectRows[ i ];
	
				// If one deletion throws, the rows already deleted in this loop stay deleted.
				try { supplierBrandsModel.deleteRow( rowID ); }
				catch( Exception e ) { throw e; }

				if ( supplierBrandsModel.getRowCount() > 0 ) 
				{
				    supplierBrandsTable.clearSelection();
					if ( rowID == 0 )
						 supplierBrandsTable.addRowSelectionInterval(0, 0);
					else
						 supplierBrandsTable.addRowSelectionInterval( rowID - 1, rowID - 1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	
  /**
	* modified - Returns true if changes have been made;
	*/
	public boolean modified()
	{
		return supplierBrandsModel.modified();
	}

	
  /**
	*  SupplierBrandsModel Class - The SupplierBrands table model
	*/
	class SupplierBrandsModel extends AbstractTableModel 
	{
	    /**
	     * query and resultSet are shared by executeQuery and checkDBRow; each call overwrites
	     * them.
	     */
	    String                query;
	    ResultSet             resultSet;
		String                columnNames[]  = { "Brand" };
		Vector<Vector<Object>> rows          = new Vector<Vector<Object>>();
		Vector<Long>           keys          = new Vector<Long>();
		/**
		 * Indexes of rows touched by addRow or setValueAt since the last load or save; save()
		 * tries to insert a link for each of them.
		 */
		Vector<Integer>        modifiedRows  = new Vector<Integer>();

		
    /**
	   *  Constructor.
	   */
		public SupplierBrandsModel() 
		{
		  super();
		}

    /**
	   * executeQuery - Fill the table model with data to display.
	   */
		public void executeQuery() throws Exception
		{
			// Replacing all three vectors discards any pending inserts, which is why the header
			// click offers to save first.
			rows         = new Vector<Vector<Object>>();
			keys         = new Vector<Long>();
			modifiedRows = new Vector<Integer>();

			query =" select tblBrand.ID,        tblBrand.Name"
						+" from   tblSupplierBrand,"
			            +"\t     tblBrand"
			    			+" where  tblBrand.ID = tblSupplierBrand.BrandID"
			    			+" and    tblSupplierBrand.SupplierID = " + supplierID;

			if ( sortColumn == 0 )
				query += " order by tblBrand.Name " + sortDirection;

			try
			{
				resultSet = Params.db_statement.executeQuery( query );

				while ( resultSet.next() )
				{
					 long   id   = resultSet.getLong( 1 );
				     String name = resultSet.getString( 2 );
					 if ( name != null ) name = name.trim();
				 
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement( name );

					rows.addElement( newRow );
					keys.addElement( new Long(id) );
				}
				
				resultSet.close();

				// A null event makes JTable rebuild its columns and clear its selection, which the
				// panel's callers then handle.
				try {  fireTableChanged( null );  }
				catch ( Exception e )  {}
			}
			catch ( SQLException e ) 
			  { throw new Exception( e.getMessage() + " [" + e.getSQLState() + "] Database error code:" 
			  	                         + e.getErrorCode() ); }
		}

    /**
	   * clear - Clear the table data.
	   */
		public void clear()
		{
			rows         = new Vector<Vector<Object>>();
			keys         = new Vector<Long>();
			modifiedRows = new Vector<Integer>();

			try {  fireTableChanged( null );  }
			catch ( Exception e )  {}
		}

    /**
	   * addRow - Add a row to the table.
	   */
		public void addRow( int position )
		{
			// Pending indexes at or after the insert position move down one so they still name the
			// same rows; e.g. pending [2, 5] with an insert at 2 becomes [3, 6], and then 2 is
			// added.
			for ( int i=0; i < modifiedRows.size(); i++ )
			{
				int modifiedRow = modifiedRows.elementAt( i ).intValue();

				if ( modifiedRow >= position )
				{
					modifiedRows.setElementAt( new Integer( modifiedRow + 1 ), i );
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement( null );

			rows.insertElementAt( newRow, position );
			keys.insertElementAt( null, position );

			if ( modifiedRows.indexOf( new Integer( position ) ) < 0 ) 
				modifiedRows.addElement( new Integer( position ) );

			try {  fireTableChanged( null );  }
			catch ( Exception e )  {}
		}

    /**
	   * deleteRow - Delete a row in the table.
	   */
		public void deleteRow( int position ) throws Exception
		{
			try
			{
				// checkDBRow is true only for a keyed row whose link is stored, so an unsaved row
				// is removed from memory without any SQL.
				if ( checkDBRow( position ) )
				{
					long id = getKeyValueAt( position );

				    String delete =" delete from tblSupplierBrand"
											+" where  SupplierID = " + supplierID
				    			            +" and    BrandID = " + id;
					Params.db_statement.executeUpdate( delete );

					deletedRows = true;
				}
			}						
			catch ( SQLException e ) 
			  { throw new Exception( e.getMessage() + " [" + e.getSQLState() + "] Database error code:" 
			  	                         + e.getErrorCode() ); }
			catch ( Exception e )
				{ throw e; }
			
			// The deleted row's index is dropped and higher indexes move up one; e.g. pending [1,
			// 4, 6] with row 4 deleted becomes [1, 5].
			if ( modifiedRows.indexOf( new Integer( position ) ) >= 0 ) 
				 modifiedRows.remove( new Integer( position ) );

			for ( int i=0; i < modifiedRows.size(); i++ )
			{
				int modifiedRow = modifiedRows.elementAt( i ).intValue();

				if ( modifiedRow > position )
				{
					modifiedRows.setElementAt( new Integer( modifiedRow - 1 ), i );
				}
			}

			rows.removeElementAt( position );
			keys.removeElementAt( position );

			// Unlike the null event, a rows-deleted event leaves the columns and the rest of the
			// selection intact.
			fireTableRowsDeleted( position, position );
		}

    /**
	   * save - save the changes made for each modified row.
	   */
		public void save() throws Exception
		{          
			String saveStatement = "";

			for ( int i=0; i < modifiedRows.size(); i++ )
			{
			    int row = modifiedRows.elementAt(i).intValue();
			    long brandID = getKeyValueAt( row );
 
				try 
				{ 
				    // Rows whose link already exists are skipped, so saving twice never inserts a
				    // duplicate link.
				    if ( !checkDBRow( row ) )
				    {
                        saveStatement =" insert into tblSupplierBrand"
							          +"   (SupplierID,"
									  +"    BrandID)"
				                      +" values ("
				                      +supplierID + "," + brandID + ")";

				        // Each insert runs on its own with no transaction in this code. If one
				        // fails, the earlier inserts remain and modifiedRows is kept, so a retry
				        // re-checks each row and skips those already stored.
				        try {Params.db_statement.executeUpdate( saveStatement ); }
						catch ( SQLException e ) {
							  throw new Exception( e.getMessage() + " [" + e.getSQLState() + "] Database error code:" 
			  	                         + e.getErrorCode() ); }
					}
				}
				catch(Exception e) { throw e; }
			}

			// Cleared only after every pending row has been handled without an exception.
			modifiedRows = new Vector<Integer>();
		}

	    /**
	     *  checkDBRow - Check to see if there is a row in the database..
	     */
	    private boolean checkDBRow( int row ) throws Exception
	    {
 	        boolean DBrecord = false;
 	    
	        // A null key means the row is a placeholder that has no brand yet, so it has no stored
	        // link.
	        if ( getKeyValueAt( row ) != null )
	        {
	    	    long brandID = getKeyValueAt( row ); 

	            try 
	            { 
	        	    // Selects a constant because only the existence of a matching row matters.
	        	    String query =" select 0"
			        	          +" from   tblSupplierBrand"
	        				          +" where  SupplierID = " +  supplierID
		        			          +" and    BrandID = " +  brandID;
	        	    
				        resultSet = Params.db_statement.executeQuery( query );
				
	        	    if ( resultSet.next() )
						  DBrecord = true;
		
                  resultSet.close();
				    }
				    catch ( SQLException e ) 
				      { throw new Exception( e.getMessage() + " [" + e.getSQLState() + "] Database error code:" 
			  	                         + e.getErrorCode() ); }
		      }

			  return DBrecord;
      }
	
      public int getColumnCount() {  return columnNames.length;  }	
	    public int getRowCount()    {  return rows.size();  }
    	
    	public String getColumnName( int column )
		  {
			// The null check is never reached for the single declared name, "Brand".
			if ( columnNames[column] != null ) return columnNames[column];

			return "";
		}

    	public Class getColumnClass( int colIndex )
		  {
			if ( colIndex == 0 ) return String.class;

			return Object.class;
		}

    // No cell can be edited.
    	public boolean isCellEditable( 	int rowIndex,
						        	int colIndex )
	    {	return false;  }

    // Return the value of a cell in the table.
    	public Object getValueAt(   int aRow,
						        int aColumn )
	    {
			// Rows hold one cell each, so aColumn is always 0 in practice.
			Vector<Object> row = rows.elementAt( aRow );
			return row.elementAt( aColumn );
		}

		public Long getKeyValueAt( int aRow )
		{  return keys.elementAt( aRow );  }

    	public void setValueAt(	Object aValue, 
						    int aRow, 
						    int aColumn )
	    {
	  	    // Any edited row is recorded once as pending, so save() will check it and may insert
	  	    // it.
	  	    if ( modifiedRows.indexOf( new Integer( aRow ) ) < 0 ) 
			    modifiedRows.addElement( new Integer(aRow) );

			Vector<Object> row = rows.elementAt( aRow );
			row.setElementAt( aValue, aColumn );

/**
	* The new value is placed in the table model using the TableModel
	* method setValueAt. Since a cells contents may have changed, the
	* TableModel method fireTableCellUpdated is then invoked to notify
	* all table event listeners of the change.
	*/
			fireTableCellUpdated( aRow, aColumn );
		}

		/**
		 * Unlike setValueAt, this neither marks the row modified nor fires a table event.
		 */
		public void setKeyValueAt( Long aValue, int aRow )
		{
			keys.setElementAt( aValue, aRow );		
		}

    //	Method to establish if changes have occurred.
	    public boolean modified()
	    {
			// Pending rows or any database deletion since the last clear or save count as changes.
			if ( modifiedRows.isEmpty() && !deletedRows )
				  return false;
			else
				  return true;
		}

		/**
		 * Returns the live vector, so callers see later inserts and deletes.
		 */
		public Vector<Long> getKeys() { return keys; }
	}
}
