package com.welrira.hsl;

import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ImageTableHeaderRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

 /**
  * Panel listing the contacts for one entity as a check box column and an address column. Mode 1
  * shows postal addresses and mode 0 shows email addresses.
  */
 class EntityMailshotContacts extends JPanel
	{
		// Form attributes
		private byte                         mode;
		/**
		 * The model reads the outer field mode when it is constructed, so mode must be assigned
		 * before this model is created.
		 */
		private EntityMailshotContactsModel  entityMailshotContactsModel;
		private JTable                       entityMailshotContactsTable;
		private JScrollPane                  entityMailshotContactsTablePane;

		// Flags
		private boolean                      constructed    = false;

	// Display objects - Label detail
	private Font             labelFont = new Font(Params.defaultFontFace,Font.PLAIN,Params.defaultLabelDetailFontSize);
	
	// Miscellaneous
	private boolean          selectAll = true;
	
	/**
	 * Constructor
	 * Creates a new instance of the EntityMailshotContacts class.
	 */
	EntityMailshotContacts(byte mode)
		{
		this.mode = mode;

		// Construct the form
		entityMailshotContactsModel      = new EntityMailshotContactsModel();
		// The model must exist before the table, because the table takes its two columns from the
		// model.
		entityMailshotContactsTable      = new JTable(entityMailshotContactsModel);
		entityMailshotContactsTablePane  = new JScrollPane(entityMailshotContactsTable);

		// Column setup has to run after the table exists and before the pane is laid out, since it
		// looks up columns 0 and 1 by index.
		resultsTable();

		setLayout(new BorderLayout(0,0));
		add(entityMailshotContactsTablePane, BorderLayout.CENTER);

		// This flag is set only after the pane has been added, so it marks a fully built panel.
		constructed = true;
		}

	/**
	 * resultsTable
	 * This method sets up the table of entity mailshot contacts.
	 * 
	 */
	private void resultsTable()
	{
	    // Set the table format
	    entityMailshotContactsTable.setFont(labelFont);
	    // This sets a 250 by 400 pixel viewport, which matches the 30 plus 220 pixel column
	    // widths.
	    entityMailshotContactsTable.setPreferredScrollableViewportSize(new Dimension(250, 400));
	    setColumnSizes();
	    setColumnCells();

	    // Mode 1 rows are five text lines tall to fit multi-line postal addresses. With a 16 pixel
	    // default row height this gives 80 pixels.
	    if (mode == 1) entityMailshotContactsTable.setRowHeight(entityMailshotContactsTable.getRowHeight()*5);
	    // Mode 0 rows are three text lines tall, for example 48 pixels from a 16 pixel default.
	    if (mode == 0) entityMailshotContactsTable.setRowHeight(entityMailshotContactsTable.getRowHeight()*3);

	    JTableHeader th = entityMailshotContactsTable.getTableHeader(); 
	        th.addMouseListener(new MouseAdapter() 
	        { 
	            public void mouseClicked(MouseEvent e) 
	            { 
	                TableColumnModel columnModel    = entityMailshotContactsTable.getColumnModel();
	                // The click x position is mapped to a view column and then to a model column,
	                // so the toggle still works if the columns are reordered.
	                int              viewColumn     = columnModel.getColumnIndexAtX(e.getX()); 
	                int              column         = entityMailshotContactsTable.convertColumnIndexToModel(viewColumn);
	
	                // Only a single click on the check box header toggles the selection, and each
	                // click flips every row.
	                if(e.getClickCount() == 1 && column == 0)
	                { 
	                    selectAll = !selectAll;
	                    // setValueAt here fires no change event, so the table and header are
	                    // repainted once the header icon has been set.
	                    for (int i=0; i < entityMailshotContactsModel.getRowCount(); i++) entityMailshotContactsModel.setValueAt(new Boolean(selectAll),i,0);
	
	                    if (selectAll)
	                    {
	                    	// The cast holds because setColumnCells always installs an
	                    	// ImageTableHeaderRenderer on column 0.
	                    	ImageTableHeaderRenderer col0Renderer =  (ImageTableHeaderRenderer)entityMailshotContactsTable.getColumnModel().getColumn(0).getHeaderRenderer(); 
	                    	// After selecting all, the header shows the unchecked icon, which
	                    	// offers to de-select all on the next click.
	                    	col0Renderer.setImage(Images.uncheckedIcon);
	                    	col0Renderer.setToolTipText("De-select all");
	                    }
	                    else
	                    {
	                    	ImageTableHeaderRenderer col0Renderer =  (ImageTableHeaderRenderer)entityMailshotContactsTable.getColumnModel().getColumn(0).getHeaderRenderer(); 
	                    	col0Renderer.setImage(Images.checkedIcon);
	                    	col0Renderer.setToolTipText("Select all");
	                    }
	                    entityMailshotContactsTable.repaint();
	                    entityMailshotContactsTable.getTableHeader().repaint();
	                }
	            } 
	        });
	}
	
	/**
	 * setColumnSizes
	 * This method sets the column sizes.
	 * 
	 */
	private void setColumnSizes()
	{
	    // Set the column widths
	    TableColumn clm = null;
	    clm = entityMailshotContactsTable.getColumnModel().getColumn(0);
	    clm.setPreferredWidth(30);
	    clm = entityMailshotContactsTable.getColumnModel().getColumn(1);
	    clm.setPreferredWidth(220);

	    JTableHeader th = entityMailshotContactsTable.getTableHeader();
	    // The header height is fixed at 20 pixels. The width is read before layout, so it may be
	    // 0.
	    th.setPreferredSize(new Dimension(th.getWidth(),20));
	}
	
	/**
	 * setColumnCells
	 * This method sets the type of cell used in the table.
	 * 
	 */
	private void setColumnCells()
	{
	    // The header icon follows the current selectAll state, so calling this again after find
	    // keeps the icon in step.
	    if (selectAll)
	    {
	        ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer(Images.uncheckedIcon);
	        col0Renderer.setToolTipText("De-select all");
	        entityMailshotContactsTable.getColumnModel().getColumn(0).setHeaderRenderer(col0Renderer);
	    }
	    else
	    {
	        ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer(Images.checkedIcon);
	        col0Renderer.setToolTipText("Select all");
	        entityMailshotContactsTable.getColumnModel().getColumn(0).setHeaderRenderer(col0Renderer);
	    }
	
	    TableCellRenderer headerRenderer = entityMailshotContactsTable.getTableHeader().getDefaultRenderer();
	    // The default header renderer is only adjusted when it is a DefaultTableCellRenderer,
	    // which avoids a failed cast under another look and feel.
	    if (headerRenderer instanceof DefaultTableCellRenderer)
	    {
	        ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contacts");
	        ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
	    }
	
	    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
	    checkBoxRenderer.setToolTipText("Include contact");
	    entityMailshotContactsTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);
	
	    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false,false);
	    if (mode == 1) multiLineRenderer.setToolTipText("Contact address");
	    if (mode == 0) multiLineRenderer.setToolTipText("Contact email address");
	    entityMailshotContactsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
	
	    // The editor is used in both modes, so the dialog title reads "Address Details" even in
	    // email mode.
	    MultiLineCellEditor  multiLineEditor = new MultiLineCellEditor(Params.frame,"Address Details",false,false);
	    multiLineEditor.setFont(labelFont);
	    entityMailshotContactsTable.getColumnModel().getColumn(1).setCellEditor(multiLineEditor);
	}

	/**
	 * find
	 * This method finds the entity mailshot contacts for one entity.
	 * 
	 */
	public void find(Vector<Vector<Object>> contactDetails)
		{
	    // The model appends to its existing rows and does not clear them, so calling find twice
	    // lists the contacts twice.
	    entityMailshotContactsModel.find(contactDetails);
	    
		// Display the available contacts for this entity
	    setColumnSizes();
	    // Renderers are reinstalled because the model fires a change with a null event, which may
	    // rebuild the columns and drop the custom renderers.
	    setColumnCells();
		}

	/**
	 * getContacts
	 * This method returns the contacts selected
	 * 
	 */
	public Vector<Vector<Object>> getContacts()
		{
		// Create a vector to hold the selected contacts
		Vector<Vector<Object>> contacts = new Vector<Vector<Object>>();

		// Collect each of the selected contacts for this entity
	    for (int i=0;i<entityMailshotContactsModel.getRowCount();i++)
	        {
	        // Retrieve the Select flag
	        boolean selected = (Boolean)entityMailshotContactsModel.getValueAt(i,0);
	    
	        // Retrieve the entity ID
	        Long entityID    = (Long)entityMailshotContactsModel.getKeyValueAt(i,0);

	        // Retrieve the address ID
	        Long addressID   = (Long)entityMailshotContactsModel.getKeyValueAt(i,1);

	        // Retrieve the contact ID
	        Long contactID   = (Long)entityMailshotContactsModel.getKeyValueAt(i,2);

	        // Retrieve the contact data
	        String address = (String)entityMailshotContactsModel.getValueAt(i,1);

	        // Retrieve the email address
	        String emailAddress = (String)entityMailshotContactsModel.getKeyValueAt(i,3);

	        // Check row selected
	        if (selected)
	            {
	            // Add new contact details to list of contacts
	            Vector<Object> contact = new Vector<Object>();
	            // The output row keeps the same order as the input to find: entity, address,
	            // contact, address text, email.
	            contact.add (entityID);   // [0]
	            contact.add (addressID);  // [1]
	            contact.add (contactID);  // [2]
	            contact.add (address);    // [3]
	            contact.add (emailAddress);    // [4]
	            contacts.addElement(contact);
	            }
	        }
	    
		// Return to the calling object
		return contacts;
		}


	/**
	 * EntityMailshotContactsModel
	 * This class defines the EntityMailshotContactsModel model.
	 * 
	 */
	class EntityMailshotContactsModel extends AbstractTableModel
		{
		/**
		 * Column 1's title is replaced in the constructor depending on the mode.
		 */
		public  String[]          columnNames = {" ","Address"};
		private Vector<Vector<Object>> rows    = new Vector<Vector<Object>>();
		private Vector<Vector<Object>> keys    = new Vector<Vector<Object>>();

		/**
		 * EntityMailshotContactsModel
		 * Constructor for the EntityMailshotContactsModel object.
		 */
		public EntityMailshotContactsModel()
			{
			// The mode is read from the enclosing panel, so it must be set before this model is
			// built.
			if (mode == 1) columnNames[1] = "Address";
			if (mode == 0) columnNames[1] = "Email Address";
			}

		/**
		 * find
		 * This method finds all the entity mailshot contacts
		 *
		 */
		public void find(Vector<Vector<Object>> contactDetails)
			{
	        // Add a new row to the table for each of the contacts
			for (int i=0; i<contactDetails.size(); i++)
				{
			    // Each detail must hold at least five elements in the order Long, Long, Long,
			    // String, String, or the casts fail.
			    Vector<Object> contactDetail = (Vector) contactDetails.elementAt(i);

			    // Fill in the contact row table
		        Long   entityID     = (Long)contactDetail.elementAt(0);
		        Long   addressID    = (Long)contactDetail.elementAt(1);
		        Long   contactID    = (Long)contactDetail.elementAt(2);
		        String address      = (String)contactDetail.elementAt(3);
		        String emailAddress = (String)contactDetail.elementAt(4);

		        // Skip contacts without an email address in email mode
		        if ((mode == 0) && (emailAddress == null || emailAddress.equals(""))) continue;
		        
		        // Fill in the table
		        Vector<Object> newRow = new Vector<Object>();
		        // New rows start selected, which matches the initial selectAll value of true.
		        newRow.addElement(new Boolean(true));
		        newRow.addElement(address);
	
		        // Add row to table
		        rows.addElement(newRow);
	
		        // Store the IDs for this row
		        Vector<Object> newKey = new Vector<Object>();
		        // Keys run parallel to rows by index and hold the IDs and email that are not
		        // displayed.
		        newKey.addElement(entityID);
		        newKey.addElement(addressID);
		        newKey.addElement(contactID);
		        newKey.addElement(emailAddress);
		        keys.addElement(newKey);
				}
		    
			// A null event is passed and any exception is swallowed.
			try { fireTableChanged(null); } catch (Exception ex) { }
			}

		/**
		 * clear
		 * This method clears all rows from the table and fires a table data changed event
		 * 
		 */
		public void clear()
			{
			// Both vectors are replaced together so that row and key indexes stay aligned.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try { fireTableChanged(null); } catch (Exception ex) {}
			}

		/**
		 * deleteRow
		 * This method deletes a row from the data structure.
		 * 
		 */
		public void deleteRow(int rowId) throws Exception
			{
		    // Remove the row
			rows.removeElementAt(rowId);
		    // The key must be removed at the same index as the row to keep the two lists paired.
		    keys.removeElementAt(rowId);
		    
		    // Notify the listeners
		    fireTableRowsDeleted(rowId,rowId);
			}

		/**
		 * getColumnCount
		 * This method returns the number of columns in the grid.
		 *
		 * @return the number of columns in the grid.
		 */
		public int getColumnCount()
			{
			return columnNames.length;
			}

		/**
		 * getRowCount
		 * This method returns the number of rows in the grid.
		 * @return the number of rows in the grid.
		 */
		public int getRowCount()
			{
			// The row count comes from rows alone, which assumes keys always has the same size.
			return rows.size();
			}

		/**
		 * getColumnName
		 * This method returns the name of the column.
		 *
		 * @return the name of the column.
		 */
		public String getColumnName(int column)
			{
			// A null title is shown as an empty string.
			if (columnNames[column] != null) { return columnNames[column]; } else { return ""; }
			}

		/**
		 * getColumnClass
		 * This method returns the class of the object in the column specified.
		 * 
		 * @return the object class.
		 */
		@SuppressWarnings("unchecked")
		public Class getColumnClass(int column)
			{
			// Boolean for column 0 lets the table treat it as a check box column.
			if (column == 0) { return Boolean.class; } else
			if (column == 1) { return String.class;   } else return Object.class;
			}

		/**
		 * isCellEditable
		 * This method returns true if the cell is editable.
		 *
		 * @return true if the cell is editable.
		 */
		public boolean isCellEditable(int row, int column)
			{
			// Every cell can be edited, including the address text in column 1.
			return true;
			}

		/**
		 * getKeyValueAt
		 * This method returns the retrieved value from the key data structure.
		 * 
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
			{
			// aColumn runs from 0 to 3: entity ID, address ID, contact ID, email.
			Vector key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
			}
		
		/**
		 * getValueAt
		 * This method returns the retrieved value from the data structure.
		 * 
		 * @return the value.
		 */
		public Object getValueAt(int aRow, int aColumn)
			{
			Vector row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
			}

		/**
		 * setValueAt
		 * This method sets the value in the cell.
		 *
		 * @param value  the value to set
		 * @param row    the row whose value is to be changed
		 * @param column the column whose value is to be changed
		 */
		public void setValueAt(Object value, int row, int column)
			{
			// Edits go straight into the row vector without firing an event.
			Vector dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			}
	
		} // End of EntityMailshotContactsModel
	
    } // End of EntityMailshotContacts
