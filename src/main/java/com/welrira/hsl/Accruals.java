/*
 * Shows accrual records from the database in a paged, sortable Swing table, with status checkboxes
 * and a Find button above it and back/forward paging buttons below. The filter is held as SQL text
 * in whereClause and comes from setQuickFilter, a caller of accrualSearch(String), or the default
 * search in init. accrualSearch hands it to the inner AccrualsModel, which adds an order by from
 * sortColumn and sortDirection and loads up to 200 rows per page. Each row keeps hidden keys, the
 * accrual ID and the numeric status, beside its display strings, and the detail window and the
 * end-date renderer read them. AccrualDetails calls accrualAdded, accrualSaved, previousRecord and
 * nextRecord back to keep the table in step with what it shows.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

class Accruals extends JPanel implements KeyListener {

	/**
	 * Table model shared by the table, the paging buttons and the end-date renderer. Its
	 * fireTableChanged(null) calls make JTable recreate its columns, which is why setColumnSizes
	 * and setColumnCells are reapplied after every reload.
	 */
	private AccrualsModel accrualsModel							= new AccrualsModel();
    private JTable 		  accrualsTable							= new JTable(accrualsModel);
	private JScrollPane   accrualsTableScrollPane				= new JScrollPane(accrualsTable);
	private JButton   	  navigateBack;
	private JButton   	  navigateForward;
	private JLabel    	  navigateLabel							= new JLabel();
	private AccrualSearchDetails accrualSearchDetails;
	/**
	 * SQL text starting with " where", or null for no filter. AccrualsModel.executeQuery appends
	 * it unchanged to both the row query and the count query.
	 */
	private String		  whereClause 							= null;
	/**
	 * Model column index whose database fields drive the order by in executeQuery. The starting
	 * value of 1 sorts by customer names.
	 */
	private int			  sortColumn							= 1;
	/**
	 * Either "asc" or "desc", appended directly after each sort field in the order by.
	 */
	private String		  sortDirection							= "asc";
	private KeyEvent	  lastKeyEvent;
	/**
	 * Set by the selection listener. getMinSelectionIndex gives -1 when nothing is selected, and
	 * accrualDetails turns that into row 0.
	 */
	private int			  selectedRow							= 0;
	/**
	 * The row that was selected before the latest selection change. The Enter handlers use it
	 * because JTable's own Enter binding moves the selection on key press, before keyTyped runs.
	 */
	private int			  previousSelectedRow					= 0;
    /**
     * Cut-off date for the end-date colouring. init sets it to the first of the month two months
     * after the current date.
     */
    private LightDateField expiringDate             			= new LightDateField();
	/**
	 * By default the quick filter ticks Requested, Pending final approval and Live, and leaves the
	 * other four boxes clear.
	 */
	private JCheckBox	  status_REQUESTED 						= new JCheckBox("Requested", true);
	private JCheckBox	  status_PART_APPROVED 					= new JCheckBox("Part approved", false);
	private JCheckBox	  status_APPROVED 						= new JCheckBox("Approved", false);
	private JCheckBox	  status_PENDING_FINAL_APPROVAL 		= new JCheckBox("Pending final approval", true);
	private JCheckBox	  status_LIVE 							= new JCheckBox("Live", true);
	private JCheckBox	  status_REJECTED 						= new JCheckBox("Rejected", false);
	private JCheckBox	  status_EXPIRED 						= new JCheckBox("Expired", false);
	
	/**
	 * Configures the table before laying out the panel. setupNavigationPanel creates navigateBack
	 * and navigateForward, which accrualSearch and the paging handlers use later.
	 */
	Accruals() {

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();
		
		setLayout(new BorderLayout(0, 10));
        add(quickSearchPanel(), BorderLayout.NORTH);
		add(accrualsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));
	
    }

	/**
	 * Lays out the seven status boxes in a left-aligned row, followed by Find. The blank label
	 * only adds space before the button.
	 */
	private JPanel quickSearchPanel() {
	
        JButton quickSearch = new JButton("Find");
        quickSearch.setFont(quickSearch.getFont().deriveFont(11.0f));
        quickSearch.setPreferredSize(new Dimension(50, 20));
        quickSearch.setToolTipText("Find all matching accruals");
        // Find first rebuilds whereClause from the boxes and the user's access rights, replacing
        // any filter set another way. It then reruns the query from the first page.
        quickSearch.addActionListener(new ActionListener () {
        	public void actionPerformed(ActionEvent e) {
      			try {
                	setQuickFilter();
                	accrualSearch();
      			} catch(Exception ex) {
    	  			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      	   		}
        	}
        });
        
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        statusPanel.add(status_REQUESTED);
        statusPanel.add(status_PART_APPROVED);
        statusPanel.add(status_APPROVED);
        statusPanel.add(status_PENDING_FINAL_APPROVAL);
        statusPanel.add(status_LIVE);
        statusPanel.add(status_REJECTED);
        statusPanel.add(status_EXPIRED);
        statusPanel.add(new JLabel("    "));
        statusPanel.add(quickSearch);
        return statusPanel;
    }

	private void resultsTable() {

        // The 900-pixel viewport width equals the sum of the preferred widths in setColumnSizes:
        // 80+200+260+80+80+100+100.
        accrualsTable.setPreferredScrollableViewportSize(new Dimension(900, 165));
        accrualsTableScrollPane.setPreferredSize(new Dimension(910, 220));
        setColumnSizes();
        setColumnCells();
        accrualsTable.setShowHorizontalLines(false);
        // The doubled height leaves room for the two-line customer and title cells.
        accrualsTable.setRowHeight(accrualsTable.getRowHeight() * 2);
        JTableHeader th = accrualsTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
            	TableColumnModel columnModel = accrualsTable.getColumnModel();
            	// The header X position gives a view column. It is converted to a model column
            	// because sortColumn and executeQuery work with model indexes. A value of -1 means
            	// the click missed every column.
            	int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            	int column = accrualsTable.convertColumnIndexToModel(viewColumn);
	            if(e.getClickCount() == 1 && column != -1) {
  	 					// Clicking the current sort column flips the direction, and clicking
  	 					// another column starts ascending. For example, with sortColumn 1 and
  	 					// "asc", a click on Customer gives "desc", and a following click on Title
  	 					// sets column 2 with "asc".
  	 					if(column == sortColumn) {
  	 						if(sortDirection.equals("asc")) {
  	 							sortDirection = "desc";
  	 							}
  	 						else {
  	 							sortDirection = "asc";
  	 							}
  	 						}
  	 					else {
  	 						sortDirection = "asc";
  	 						}
  	 					sortColumn = column;
  	 					// Reruns the search from the first page so the new order applies to the
  	 					// whole result, not just the rows on screen.
  	 					accrualSearch();
  	 					}
          		}
        	});
 		accrualsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener () {
 			public void valueChanged(ListSelectionEvent e) {
 				previousSelectedRow = selectedRow;
 				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
 				}
 			});
        accrualsTable.addMouseListener(new MouseAdapter () {
        	public void mouseClicked(MouseEvent e) {
         		if(e.getClickCount() == 2) {
         			try {
         				accrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   						// The table selects a row on mouse press, so the selection listener has
   						// already put the clicked row in selectedRow by the time mouseClicked
   						// fires.
   						accrualDetails(selectedRow);
        				accrualsTable.setCursor(Cursor.getDefaultCursor());
					} catch(Exception ex) {
		             	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	     	}
        		}
       		}
        	});
        accrualsTable.addKeyListener(new KeyAdapter () {
        	public void keyTyped(KeyEvent ke) {
	       		if(ke.getKeyChar() == '\n') {
         			try {
         				accrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   						// Enter uses previousSelectedRow, the row the user was on before the
   						// table's Enter binding moved the selection.
   						accrualDetails(previousSelectedRow);
        				accrualsTable.setCursor(Cursor.getDefaultCursor());
					} catch(Exception ex) {
		             	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	     	}
        		}
       		}
        	});
		}

	/**
	 * Creates the paging buttons, disabled until a search finds rows. The record-count label goes
	 * in the left half and the buttons in the right half of a two-column grid.
	 */
	private JPanel setupNavigationPanel() {
		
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

		navigateBack.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent ae) {
		   		try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet rereads the query and loads the page before the current
					// one. It returns without change on the first page, or when saveModifications
					// returns false.
					accrualsModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model fired a whole-table change, so JTable recreated its columns and
					// cleared the selection. Widths, renderers, editors and the first-row
					// selection are restored here.
					setColumnSizes();
					setColumnCells();
					accrualsTable.addRowSelectionInterval(0, 0);
					accrualsTable.requestFocus();
					// Back stays enabled only while the page does not start at record 1. Forward
					// stays enabled only while endOfRecords is false.
					if(accrualsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if(accrualsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e) {
		   			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      	   		}
      	   	}
		});

		navigateForward.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent ae) {
		   		try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Loads the page after the current one. It does nothing once endOfRecords is
					// set, or when saveModifications returns false.
					accrualsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					accrualsTable.addRowSelectionInterval(0, 0);
					accrualsTable.requestFocus();
					if(accrualsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if(accrualsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e) {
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
		// With zero rows and two columns, GridLayout sizes the grid from the two halves added and
		// gives each half equal width.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
	    navPanel.add(navLabelPanel);
	    navPanel.add(navButtonPanel);
		return navPanel;
		
	}
	
	/**
	 * The widths are set by index and assume the model's seven columns in their declared order.
	 * They must be reapplied whenever JTable recreates its columns.
	 */
	private void setColumnSizes() {
    	
	    TableColumn column = null;

		column = accrualsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		
		column = accrualsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(200);

		column = accrualsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(260);

		column = accrualsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);

		column = accrualsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(80);

		column = accrualsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(100);

		column = accrualsTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(100);
		}

	private void setColumnCells() {
    	
        // The header tooltip and centring are applied only when the look and feel's header
        // renderer is a DefaultTableCellRenderer.
        TableCellRenderer headerRenderer = accrualsTable.getTableHeader().getDefaultRenderer();
        if(headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Accruals");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        	}
        
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Deal number");
		renderer.setHorizontalAlignment(JLabel.CENTER);
        accrualsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    
        // Columns 1 and 2 are the only editable ones (see isCellEditable), so they get multi-line
        // editors as well as renderers.
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Customer");
        accrualsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

        MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(Params.frame, "Customer", false, false);
        // The editor gets the same double-click and Enter handlers as the table. This way the
        // detail window also opens while a customer cell is being edited.
        multiLineEditor.addMouseListener(new MouseAdapter () {
 		    public void mouseClicked(MouseEvent e) {
   			    if(e.getClickCount() == 2) {
    		   		try {
     					accrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					    accrualDetails(selectedRow);
     					accrualsTable.setCursor(Cursor.getDefaultCursor());
					} catch(Exception ex) {
		     	    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
       		    	}
       		   }
       		}  
       	});  	
    	multiLineEditor.addKeyListener(new KeyAdapter () { 
      	   	public void keyTyped(KeyEvent ke) {
	       		if(ke.getKeyChar() == '\n') {
         	   		try {
          	 			accrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					    accrualDetails(previousSelectedRow);
     					accrualsTable.setCursor(Cursor.getDefaultCursor());
					} catch(Exception ex) {
		           		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
       		    	}
        		}
    		}  
    	});  	   		    	
        accrualsTable.getColumnModel().getColumn(1).setCellEditor(multiLineEditor);
        
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Title");
        accrualsTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

        // The title column gets its own editor instance, with the same handlers.
        multiLineEditor = new MultiLineCellEditor(Params.frame, "Title", false, false);
        multiLineEditor.addMouseListener(new MouseAdapter () {
 		    public void mouseClicked(MouseEvent e) {
   			    if(e.getClickCount() == 2) {
    		   		try {
     					accrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					    accrualDetails(selectedRow);
     					accrualsTable.setCursor(Cursor.getDefaultCursor());
					} catch(Exception ex) {
		     	    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
       		    	}
       		   }
       		}  
       	});  	
    	multiLineEditor.addKeyListener(new KeyAdapter () { 
      	   	public void keyTyped(KeyEvent ke) {
	       		if(ke.getKeyChar() == '\n') {
         	   		try {
          	 			accrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					    accrualDetails(previousSelectedRow);
     					accrualsTable.setCursor(Cursor.getDefaultCursor());
					} catch(Exception ex) {
		           		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
       		    	}
        		}
    		}  
    	});  	   		    	
        accrualsTable.getColumnModel().getColumn(2).setCellEditor(multiLineEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Start date");
		renderer.setHorizontalAlignment(JLabel.CENTER);
        accrualsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // End dates get their own renderer, because it needs the row's status key as well as the
        // cell text.
        EndDateTableCellRenderer endDateRenderer = new EndDateTableCellRenderer();
        endDateRenderer.setToolTipText("End date");
        endDateRenderer.setHorizontalAlignment(JLabel.CENTER);
        accrualsTable.getColumnModel().getColumn(4).setCellRenderer(endDateRenderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Owner");
		renderer.setHorizontalAlignment(JLabel.CENTER);
        accrualsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Status");
		renderer.setHorizontalAlignment(JLabel.CENTER);
        accrualsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
		
		}
	 
	private void scrollRowToVisible(int row) {
    
		final 	JViewport viewport = accrualsTableScrollPane.getViewport();

		// Moves the viewport so the top-left corner of the row's first cell sits at the top of the
		// view, then repaints the main frame.
		Rectangle rect = accrualsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
		
		}

 	/**
 	 * Builds the where clause in two steps. First comes an owner restriction taken from the access
 	 * tables, then a status list taken from the checkboxes, joined with " and " once something
 	 * precedes it. For example, with security off and the default boxes, the result is " where
 	 * tblAccrual.Status in (1, 4, 5)". The whereClause field is replaced only at the end.
 	 */
 	private void setQuickFilter() {

		String whereClause = null;
		boolean restrictAccrualByOwner = false;
		boolean restrictAccrualByOwnerList = false;
		
		// Access restrictions apply only when security is on and the user is not SYSTEM. Otherwise
		// both flags stay false and no owner condition is added.
		if(Params.securityEnabled == true && !Params.userID.equals("SYSTEM")) {
			String query = " select RestrictAccrualByOwner"
						 + " from   tblAccessRights"
						 + " where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) {
					String restrictAccrualByOwnerStr = resultSet.getString(1);
					// Only the exact value "T" limits the user to their own accruals. A null or
					// any other value does not.
					if(restrictAccrualByOwnerStr != null && restrictAccrualByOwnerStr.equals("T")) {
						restrictAccrualByOwner = true;
					} else {
						restrictAccrualByOwner = false;
					}
				}
				resultSet.close();
			} catch (SQLException ex) {
      			JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() +
      		                     "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// The owner-list check runs only when the own-accruals rule is off. Any row for this
			// user in tblAccrualAccessRights is enough to turn it on.
			if(!restrictAccrualByOwner) {
				boolean exists = false;
				query = " select 0"
					  + " from   tblAccrualAccessRights"
					  + " where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						exists = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
      				JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() +
      		                     "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				restrictAccrualByOwnerList = exists;
			}
		} else {
			restrictAccrualByOwner = false;
			restrictAccrualByOwnerList = false;
		}
		
		if(restrictAccrualByOwner) {
			if(whereClause == null) {
				whereClause = " where tblAccrual.OwnerUserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
			} else {
				whereClause += " and tblAccrual.OwnerUserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
			}
		} else if(Params.securityEnabled == true && !Params.userID.equals("SYSTEM") && restrictAccrualByOwnerList) {
			if(whereClause == null) {
				whereClause = " where    (tblAccrual.OwnerUserID = '" + StringManager.SQLStringFormat(Params.userID) + "'" + " or tblAccrual.OwnerUserID in (select AccrualOwnerUserID from tblAccrualAccessRights where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
			} else {
				whereClause += " and    (tblAccrual.OwnerUserID = '" + StringManager.SQLStringFormat(Params.userID) + "'" + " or tblAccrual.OwnerUserID in (select AccrualOwnerUserID from tblAccrualAccessRights where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
			}
		}
		
		// status codes 1 to 7 as stored in tblAccrual.Status, in checkbox order
		String status = "";
		// Each ticked box appends its code, with ", " before every code after the first. For
		// example, ticking only Approved and Expired gives "3, 7".
		if(status_REQUESTED.isSelected()) {
			if(!status.equals("")) {
				status += ", ";
			}
			status += 1;
		}
		if(status_PART_APPROVED.isSelected()) {
			if(!status.equals("")) {
				status += ", ";
			}
			status += 2;
		}
		if(status_APPROVED.isSelected()) {
			if(!status.equals("")) {
				status += ", ";
			}
			status += 3;
		}
		if(status_PENDING_FINAL_APPROVAL.isSelected()) {
			if(!status.equals("")) {
				status += ", ";
			}
			status += 4;
		}
		if(status_LIVE.isSelected()) {
			if(!status.equals("")) {
				status += ", ";
			}
			status += 5;
		}
		if(status_REJECTED.isSelected()) {
			if(!status.equals("")) {
				status += ", ";
			}
			status += 6;
		}
		if(status_EXPIRED.isSelected()) {
			if(!status.equals("")) {
				status += ", ";
			}
			status += 7;
		}
		
		// When no box is ticked, no status condition is added, so every status matches.
		if(!status.equals("")) {
			if(whereClause == null) {
				whereClause = " where tblAccrual.Status in (" + status + ")";
			} else {
				whereClause += " and tblAccrual.Status in (" + status + ")";
			}
		}

		this.whereClause = whereClause;
		
    }

	/**
	 * Opens a new AccrualDetails window on one row of the current page, passing the row index and
	 * the accrual ID from the hidden keys. Previous is disabled on row 0 and next on the page's
	 * last row, so detail navigation stays within the loaded page. For example, on a 200-row page,
	 * row 199 gets next disabled.
	 */
	private void accrualDetails(int rowID) throws Exception {
	
		// A negative row, as given by an empty selection, falls back to the first row.
		if(rowID < 0) {
			rowID = 0;
			}

		long accrualID = ((Long)accrualsModel.getKeyValueAt(rowID, 0)).longValue();
		boolean enablePrevious = true;
		boolean enableNext = true;
		if(rowID == 0) {
			enablePrevious = false;
			}
		if(rowID == accrualsModel.getRowCount() - 1) {
			enableNext = false;
			}
		
		try {
			AccrualDetails accrualDetails = new AccrualDetails(this);
			accrualDetails.find(rowID, accrualID, enablePrevious, enableNext);
		} catch(Exception e) {
			throw e;
		}

		}

	/**
	 * Called for a newly created accrual. It inserts a row just below the current selection, or at
	 * the top when nothing is selected, and fills in its keys and display values. It returns the
	 * index that later accrualSaved, previousRecord and nextRecord calls refer to. For example,
	 * with row 4 selected the new row goes in at index 5.
	 */
	public Integer accrualAdded(Long accrualID, String customer, String title, String startDate, String endDate,
	                            String owner, Integer statusID, String status) throws Exception {

		int rowID = 0;
		if(accrualsTable.getSelectedRowCount() > 0) {
			rowID = accrualsTable.getSelectedRow();
			rowID++;
		}
		
		// addRow fires a whole-table change, which recreates the columns and clears the selection.
		// That is why the column setup and the re-selection below follow it.
		accrualsModel.addRow(rowID);

		setColumnSizes();
		setColumnCells();
		// Key column 0 holds the accrual ID and key column 1 the status code. The end-date
		// renderer reads the status from key column 1.
		accrualsModel.setKeyValueAt(accrualID, rowID, 0);
		accrualsModel.setKeyValueAt(statusID, rowID, 1);

		// The ID is formatted with the same padStringLeft call that loadRecordSet uses, so added
		// rows display like loaded ones.
		accrualsModel.setValueAt(StringManager.padStringLeft("" + accrualID, 6, '0'), rowID, 0);
		accrualsModel.setValueAt(customer, rowID, 1);
		accrualsModel.setValueAt(title, rowID, 2);
		accrualsModel.setValueAt(startDate, rowID, 3);
		accrualsModel.setValueAt(endDate, rowID, 4);
		accrualsModel.setValueAt(owner, rowID, 5);
		accrualsModel.setValueAt(status, rowID, 6);
	
		// addRow cleared the selection, so after this call only the new row is selected.
		accrualsTable.addRowSelectionInterval(rowID, rowID);
		scrollRowToVisible(rowID);
		
		save();
		
		return new Integer(rowID);
		
		}

	/**
	 * Refreshes an existing row after the detail window saves it. Only the status key is
	 * rewritten, and the ID key stays as set when the row was added or loaded, so the end-date
	 * colour follows the new status.
	 */
	public void accrualSaved(Integer rowID, Long accrualID, String customer, String title, String startDate, String endDate,
	                         String owner, Integer statusID, String status) throws Exception {
	
		accrualsModel.setKeyValueAt(statusID, rowID, 1);

		accrualsModel.setValueAt(StringManager.padStringLeft("" + accrualID, 6, '0'), rowID, 0);
		accrualsModel.setValueAt(customer, rowID, 1);
		accrualsModel.setValueAt(title, rowID, 2);
		accrualsModel.setValueAt(startDate, rowID, 3);
		accrualsModel.setValueAt(endDate, rowID, 4);
		accrualsModel.setValueAt(owner, rowID, 5);
		accrualsModel.setValueAt(status, rowID, 6);
	
		save();
		
		}

	/**
	 * Moves the detail window to the row above by selecting that row in the table and reloading
	 * the window through find. Next is always enabled, because the row the window came from lies
	 * below. Previous is disabled on row 0. rowID1 must be at least 1, because the new index must
	 * be a valid table row.
	 */
	public void previousRecord(AccrualDetails accrualDetails, Integer rowID1) throws Exception {
	
		int rowID = rowID1.intValue();
		rowID = rowID - 1;
		
		accrualsTable.clearSelection();
		accrualsTable.addRowSelectionInterval(rowID, rowID);

		long accrualID = ((Long)accrualsModel.getKeyValueAt(rowID, 0)).longValue();
		boolean enablePrevious = true;
		if(rowID == 0) {
			enablePrevious = false;
			}

		accrualDetails.find(rowID, accrualID, enablePrevious, true);
		
		}

	/**
	 * Mirror of previousRecord for the row below. rowID1 must be above the page's last row, and
	 * next is disabled once the new row is the last one loaded.
	 */
	public void nextRecord(AccrualDetails accrualDetails, Integer rowID1) throws Exception {
		
		int rowID = rowID1.intValue();
		rowID = rowID + 1;
		
		accrualsTable.clearSelection();
		accrualsTable.addRowSelectionInterval(rowID, rowID);

		long accrualID = ((Long)accrualsModel.getKeyValueAt(rowID, 0)).longValue();
		boolean enableNext = true;
		if(rowID == accrualsModel.getRowCount() - 1) {
			enableNext = false;
			}
		
		accrualDetails.find(rowID, accrualID, true, enableNext);

		}

    public void keyPressed(KeyEvent ke) {
    	}

    public void keyReleased(KeyEvent ke) {
    	}

    /**
     * As a KeyListener, when Enter is typed in a component this panel listens to, this method
     * calls the application's find action.
     */
    public void keyTyped(KeyEvent ke) {
        if(ke.getKeyChar() == '\n') {
            Params.navigation.actionFind();
        	}
    	}
    
    /**
     * Sets the expiry cut-off and then runs the default search. For example, a current date of 17
     * March becomes 1 March and then 1 May, so live accruals ending before 1 May show in red.
     * Exceptions in either step are caught and dropped.
     */
    public void init() {

        expiringDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        try {
            expiringDate.setDate(Params.getCurrentDate());
            expiringDate.getDate().set(Calendar.DAY_OF_MONTH, 1);
            expiringDate.getDate().add(Calendar.MONTH, 2);
        } catch(Exception e) {
        }
        

    	try {
			// The first search takes its where clause from AccrualSearch after that object's init,
			// not from setQuickFilter.
			AccrualSearch defaultSearch = new AccrualSearch(this, Params.frame);
			defaultSearch.init();
			whereClause = defaultSearch.getWhereClause();
			accrualSearch();
		} catch(Exception e) {
		}
	}
    
	public void clearFilter() {
	}
    
	/**
	 * Empties the table and drops the filter. The navigation controls stay hidden until a later
	 * search finds rows.
	 */
	public void clear() {
		
		whereClause = null;
		accrualsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		}

	/**
	 * The search dialog is created on first use, and the same instance is shown on later calls.
	 */
	public void find() {
        if (accrualSearchDetails == null) {
        	accrualSearchDetails = new AccrualSearchDetails(this);
        	}
		accrualSearchDetails.show();
	}

	/**
	 * Takes a where clause from the caller and runs it. The clause must start with " where",
	 * because it is appended directly after the joins.
	 */
	public void accrualSearch(String whereClause) {
		this.whereClause = whereClause;
		accrualSearch();
	}
	
	/**
	 * Runs the current filter and sort from record 1 and updates the paging controls. Query errors
	 * are shown in a dialog, and the table is then set up from whatever rows the model holds. With
	 * no rows, the navigation controls are hidden and a status message is set.
	 */
	public void accrualSearch() {

    	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	accrualsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			accrualsModel.executeQuery();
		} catch(Exception e) {
   	    	JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		
		if(accrualsModel.getRowCount() < 1) {
			accrualsModel.clear();
			accrualsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// A non-empty result always starts at record 1, so back is disabled. Forward is
			// enabled when more rows follow the first page.
			accrualsTable.addRowSelectionInterval(0, 0);
			accrualsTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if(!accrualsModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}

    	// The cursors are restored in both outcomes, because every exception from executeQuery is
    	// caught above.
    	Params.frame.setCursor(Cursor.getDefaultCursor());
    	setCursor(Cursor.getDefaultCursor());
    	accrualsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

		}

	/**
	 * Stops any cell edit in progress, then opens a new AccrualDetails window and calls its add
	 * method. The new row reaches the table later through accrualAdded.
	 */
	public void add() {

		if(accrualsTable.isEditing()) {
			if(accrualsTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)accrualsTable.getCellEditor()).stopCellEditing();
				}
			if(accrualsTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor)accrualsTable.getCellEditor()).stopCellEditing();
				}
			}

		AccrualDetails accrualDetails = new AccrualDetails(this);
    	accrualDetails.add();

		}

    private void editCell(final int row, final int column) {
        
    	EventQueue.invokeLater(new Runnable() {
            public void run() {
            	accrualsTable.clearSelection();
        		accrualsTable.addRowSelectionInterval(row, row);
                accrualsTable.editCellAt(row, column);
                accrualsTable.requestFocus();
                ((DefaultCellEditor)accrualsTable.getCellEditor(row, column)).getComponent().requestFocus();
            	}
        	});
    	}
    
	public void save() throws Exception {
		}

	/**
	 * Removes every selected row, working from the highest index down so that removing one row
	 * does not shift the indexes still to be removed. For example, with rows 2 and 5 selected, row
	 * 5 goes first; removing 2 first would move the old row 5 to index 4. After each removal the
	 * row above it, or row 0, is selected. Throws when nothing is selected.
	 */
	public void delete() throws Exception {

		// An open editor is stopped first, so it is not left editing a row that is about to be
		// removed.
		if(accrualsTable.isEditing()) {
			if(accrualsTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)accrualsTable.getCellEditor()).stopCellEditing();
				}
			if(accrualsTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor)accrualsTable.getCellEditor()).stopCellEditing();
				}
			}

		int rowID = 0;
		if(accrualsTable.getSelectedRowCount() > 0) {
			rowID = accrualsTable.getSelectedRow();

			// The selected indexes are captured before the loop, because each removal resets the
			// selection.
			int selectRows[] = accrualsTable.getSelectedRows();
			for(int i = accrualsTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowID = selectRows[i];
				try {
					accrualsModel.deleteRow(rowID);
				} catch(Exception e) {
					throw e;
				}

				if(accrualsModel.getRowCount() > 0) {
					accrualsTable.clearSelection();
					if(rowID == 0) {
						accrualsTable.addRowSelectionInterval(0, 0);
					} else {
						accrualsTable.addRowSelectionInterval(rowID - 1, rowID - 1);
					}
				}

			}
				
		} else {
		   	throw new Exception("No Row Selected");
	   	}

		}
	
	public boolean modified() {
		return false;
	}

	public void refreshRows() throws Exception {
	}
		
    /**
     * Returns keyboard focus to this panel once a dialog has closed.
     */
    public void dialogClosed() {
        requestFocus();
    }

	/**
	 * Holds one page of accruals in two parallel vectors. rows holds the seven displayed strings
	 * and keys holds the accrual ID and status code of the same row, so every insert and removal
	 * must touch both at the same index. firstRecordSetRow and lastRecordSetRow are 1-based
	 * positions of the page within the whole ordered result. numRecordSetRows is the page size.
	 */
	class AccrualsModel extends AbstractTableModel {
    
		String[] 		columnNames = {"Deal Number", "Customer", "Title", "Start Date", "End Date", "Owner", "Status"};
		Vector<Vector<Object>>	rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>>	keys = new Vector<Vector<Object>>();
		/**
		 * Set once the last row of the result has been loaded. While it is set, nextRecordSet
		 * returns immediately.
		 */
		boolean   		endOfRecords = false;
		int       		firstRecordSetRow = 1;
		/**
		 * Is 0 before any page is loaded. nextRecordSet skips this many result rows to reach the
		 * next page.
		 */
		int       		lastRecordSetRow = 0;
		/**
		 * Total from the count query, shown as the "[of n]" figure. It is decremented on each
		 * database delete.
		 */
		int       		numRecords = 0;
		/**
		 * Number of rows on the current page. previousRecordSet subtracts it to find where the
		 * previous page ended.
		 */
		int       		numCurrentSetRows = 0;
		int       		numRecordSetRows = 200;
		String    		query;
		String    		countQuery;
        ResultSet 		resultSet;

		public AccrualsModel() {
		}

		/**
		 * Builds the row query and the count query from the same joins and filter, adds the sort,
		 * counts the rows, then loads the first page. The select lists 19 columns, which
		 * loadRecordSet reads by position, so the two must change together. The left joins keep
		 * accruals that have no customer, group, parent, commission company or owner, and those
		 * fields read as null.
		 */
		public void executeQuery() throws Exception {

			query = " select tblAccrual.ID,"
				  + "        tblAccrual.CustomerType,"
				  + "	     tblCustomer.TradingName,"
				  + "        tblAddress.Line1,"
				  + "        tblAddress.Line2,"
				  + "        tblAddress.Line3,"
				  + "        tblAddress.Town,"
				  + "        tblAddress.County,"
				  + "        tblAddress.Postcode,"
				  + "        tblAddress.Country,"
				  + "	     tblCustomerGroup.Name,"
				  + "	     tblParentCustomer.Name,"
				  + "	     tblCommissionCompany.Name,"
				  + "        tblAccrual.Title,"
				  + "        tblAccrual.StartDate,"
				  + "        tblAccrual.EndDate,"
				  + "        tblUser.UserID,"
				  + "        tblUser.UserName,"
				  + "        tblAccrual.Status"
				  + " from   (((((tblAccrual"
				  + " left join tblCustomer on"
				  + "     tblCustomer.ID = tblAccrual.CustomerID)"
				  + " left join tblAddress on"
				  + "     tblAddress.ID = tblCustomer.AddressID)"
				  + " left join tblCustomerGroup on"
				  + "     tblCustomerGroup.ID = tblAccrual.CustomerGroupID)"
				  + " left join tblParentCustomer on"
				  + "     tblParentCustomer.ID = tblAccrual.ParentCustomerID)"
				  + " left join tblCommissionCompany on"
				  + "     tblCommissionCompany.ID = tblAccrual.CommissionCompanyID)"
				  + " left join tblUser on"
				  + "     tblUser.UserID = tblAccrual.OwnerUserID"
				  ;
        	    
			// The count query has no order by, since ordering does not change the count.
			countQuery = " select count(*)"
					   + " from   (((((tblAccrual"
					   + " left join tblCustomer on"
					   + "     tblCustomer.ID = tblAccrual.CustomerID)"
					   + " left join tblAddress on"
					   + "     tblAddress.ID = tblCustomer.AddressID)"
					   + " left join tblCustomerGroup on"
					   + "     tblCustomerGroup.ID = tblAccrual.CustomerGroupID)"
					   + " left join tblParentCustomer on"
					   + "     tblParentCustomer.ID = tblAccrual.ParentCustomerID)"
					   + " left join tblCommissionCompany on"
					   + "     tblCommissionCompany.ID = tblAccrual.CommissionCompanyID)"
					   + " left join tblUser on"
					   + "     tblUser.UserID = tblAccrual.OwnerUserID"
					   ;

            if(whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}
			// Each model column maps to its own database sort fields. Customer sorts by all four
			// name sources in turn, since column 1 shows whichever one the customer type selects.
			// Owner sorts by user name and then by user ID.
			if(sortColumn == 0) {
				query += " order by tblAccrual.ID " + sortDirection;
			}
			if(sortColumn == 1) {
				query += " order by tblCustomer.TradingName " + sortDirection +
						 ", tblCustomerGroup.Name " + sortDirection +
						 ", tblParentCustomer.Name " + sortDirection +
						 ", tblCommissionCompany.Name " + sortDirection;
			}
			if(sortColumn == 2) {
				query += " order by tblAccrual.Title " + sortDirection;
			}
			if(sortColumn == 3) {
				query += " order by tblAccrual.StartDate " + sortDirection;
			}
			if(sortColumn == 4) {
				query += " order by tblAccrual.EndDate " + sortDirection;
			}
			if(sortColumn == 5) {
				query += " order by tblUser.UserName " + sortDirection + ", tblUser.UserID " + sortDirection;
			}
			if(sortColumn == 6) {
				query += " order by tblAccrual.Status " + sortDirection;
			}

			try {
				// A failed count is only reported. Loading still goes ahead, and the "[of n]"
				// figure keeps its previous value.
				getNumRecords();
			} catch(Exception ex) {
	  	    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      	   	}

			// Resetting the page markers makes nextRecordSet start at record 1. It also clears
			// endOfRecords, which would otherwise make nextRecordSet return at once.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch(Exception e) {
				throw e;
			}
			
		}

        public void getNumRecords() throws Exception {
        
			try {
        	    resultSet = Params.db_statement.executeQuery(countQuery);
        	    if(resultSet.next()) {
        	    	numRecords = resultSet.getInt(1);
        	    	}
        	    resultSet.close();
            } catch (SQLException ex) {
	    		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
   			}
		}

		/**
		 * Pages forward by rerunning the query, skipping the rows already shown, then loading the
		 * next page. For example, after a first page of 200, lastRecordSetRow is 200. The loop
		 * skips 200 rows, firstRecordSetRow ends at 201, and the load raises lastRecordSetRow to
		 * 400.
		 */
		public void nextRecordSet() throws Exception {

			if(endOfRecords) {
				return;
			}

            // This check runs before the vectors are replaced. If it fails, the current page is
            // left exactly as it was.
            if(!Params.navigation.saveModifications()) {
            	return;
        		}
        	    
			// New vectors are built rather than cleared, and loadRecordSet then fills them.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			try {
	       		resultSet = Params.db_statement.executeQuery(query);
  			} catch(SQLException ex) {
            	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

			// The skip loop leaves firstRecordSetRow at lastRecordSetRow + 1, the position of the
			// first row about to be read.
			if(lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;        	    	
					}
				}
				
			try {
				loadRecordSet();
			} catch(Exception e) {
				throw e;
			}

   			resultSet.close();		

		}

		/**
		 * Pages back by rerunning the query and skipping to the start of the page before the
		 * current one. The rows to skip are lastRecordSetRow minus the rows now shown and one full
		 * page. For example, on a partial last page holding records 401 to 450, 450 - (50 + 200) =
		 * 200 rows are skipped, and the page loaded is 201 to 400.
		 */
		public void previousRecordSet() throws Exception {

			if(firstRecordSetRow == 1) {
				return;
			}

            if(!Params.navigation.saveModifications()) {
            	return;
        		}
        	    
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try {
	       		resultSet = Params.db_statement.executeQuery(query);
  			} catch(SQLException ex) {
            	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

			// endOfRecords is cleared because going back leaves the current page's rows ahead.
			// loadRecordSet then sets it again only if the result runs out.
			if(firstRecordSetRow > 1)  {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;        	    	
					}
				// lastRecordSetRow is lowered to the row before the page being loaded, and
				// loadRecordSet counts it back up. For example, going from 201 to 400 back to 1 to
				// 200 gives 400 - 400 = 0.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
				}
				
			try {
				loadRecordSet();
			} catch(Exception e) {
				throw e;
			}

   			resultSet.close();		

		}

	    /**
	     * Reads up to numRecordSetRows rows from the result set's current position into rows and
	     * keys, raising lastRecordSetRow by one per row. It then fires a whole-table change and
	     * updates the record-count label. The column numbers read here must match the select list
	     * in executeQuery.
	     */
	    private void loadRecordSet() throws Exception {

            long   		ID;
            Vector<Object> 		newRow;
            Vector<Object>  	newKey;
            String		customer;
            String 		tradingName;
            String 		addressLine1;
            String 		addressTown;
            String 		addressPostcode;
            String 		customerGroup;
            String 		parentCustomer;
            String 		commissionCompany;
            String 		title;
            String 		userID;
            String 		userName;
            int						customerType;
			// Two date fields are reused for every row to turn database dates into display text in
			// Params.dateFormat.
			LightDateField startDate = new LightDateField();
			LightDateField endDate = new LightDateField();

			startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			numCurrentSetRows = 0;
			for(int row=0; row < numRecordSetRows; row++) {
				if(resultSet.next()) {
					ID = resultSet.getLong(1);
					customerType = resultSet.getInt(2);
					tradingName = resultSet.getString(3);
					addressLine1 = resultSet.getString(4);
					resultSet.getString(5);
					resultSet.getString(6);
					addressTown = resultSet.getString(7);
					resultSet.getString(8);
					addressPostcode = resultSet.getString(9);
					resultSet.getString(10);
					customerGroup = resultSet.getString(11);
					parentCustomer = resultSet.getString(12);
					commissionCompany = resultSet.getString(13);
                	title = resultSet.getString(14);
					startDate.setDate(resultSet.getDate(15));
					endDate.setDate(resultSet.getDate(16));
					userID = resultSet.getString(17);
					userName = resultSet.getString(18);
					int status = resultSet.getInt(19);

					// Each trim is guarded by a null check, because a left-joined field is null
					// when no matching row exists.
					if(tradingName != null) {
						tradingName = tradingName.trim();
					}
					if(customerGroup != null) {
						customerGroup = customerGroup.trim();
					}
					if(parentCustomer != null) {
						parentCustomer = parentCustomer.trim();
					}
					if(commissionCompany != null) {
						commissionCompany = commissionCompany.trim();
					}
					if(title != null) {
						title = title.trim();
					}
					if(userID != null) {
						userID = userID.trim();
					}
					if(userName != null) {
						userName = userName.trim();
					}
					// customer type: 0 account, 1 group, 2 parent, 3 commission company, 4 all customers
					customer = "";
					// Only type 0 builds a name from several fields, through
					// Params.getCustomerName. Any type outside 0 to 4 leaves the customer blank.
					if(customerType == 0) {
						customer = Params.getCustomerName(tradingName, addressLine1, addressTown, addressPostcode);
					} else if(customerType == 1) {
						customer = customerGroup;
					} else if(customerType == 2) {
						customer = parentCustomer;
					} else if(customerType == 3) {
						customer = commissionCompany;
					} else if(customerType == 4) {
						customer = "<All Customers>";
					}
					
					// An owner with no user name shows the user ID instead. Both are null when no
					// matching user exists.
					if(userName == null || userName.equals("")) {
						userName = userID;
					}
					newRow = new Vector<Object>();	
					newRow.addElement(StringManager.padStringLeft("" + ID, 6, '0'));
					newRow.addElement(customer);
					newRow.addElement(title);
					newRow.addElement(startDate.getText());
					newRow.addElement(endDate.getText());
					newRow.addElement(userName);
					// The numeric status indexes Accrual.accrualStatus to get its display text.
					// The number itself goes into the key, for the end-date renderer.
					newRow.addElement(Accrual.accrualStatus[status]);
					rows.addElement(newRow);
            	
 					newKey = new Vector<Object>();	
					newKey.addElement(new Long(ID));
					newKey.addElement(new Integer(status));
					keys.addElement(newKey);
               	
               		numCurrentSetRows++;
					// lastRecordSetRow counts on from the page start, so after the loop it holds
					// the position of the page's last row.
					lastRecordSetRow++;
           		} else {
					endOfRecords = true;
					break;
				}
			}
			// A full page may also be the last one, so check whether any row follows it.
			if(!endOfRecords && !resultSet.next()) {
				// For example, with exactly 400 records, the second page reads all 200 rows
				// without a miss. This extra read finds nothing, so forward is disabled.
				endOfRecords = true;
			}

		  	try {
				// A null event makes JTable treat the whole table as changed, recreating its
				// columns and clearing the selection.
				fireTableChanged(null);
			} catch(Exception e) {
			}
			// The "[of n]" figure comes from getNumRecordSetRows, which returns numRecords.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

	   	}

 	   	/**
 	   	 * Empties both vectors together and fires a whole-table change. The paging counters are
 	   	 * left as they are until the next executeQuery resets them.
 	   	 */
 	   	public void clear() {
 	   		rows = new Vector<Vector<Object>>();
 	   		keys = new Vector<Vector<Object>>();
 			try {
				fireTableChanged(null);
 			}
			catch(Exception e) {
			}
		}
            	
 	   	/**
 	   	 * Inserts a blank row at rowID, with seven null display cells and two null keys, and
 	   	 * shifts later rows down. rowID may equal the row count, which appends the row. Callers
 	   	 * fill the row through setKeyValueAt and setValueAt.
 	   	 */
 	   	public void addRow(int rowID) {
 	   		Vector<Object> newRow = new Vector<Object>();	
 	   		newRow.addElement(null);
 	   		newRow.addElement(null);
 	   		newRow.addElement(null);
 	   		newRow.addElement(null);
 	   		newRow.addElement(null);
 	   		newRow.addElement(null);
 	   		newRow.addElement(null);
 	   		rows.insertElementAt(newRow, rowID);
 			
 			Vector<Object> newKey = new Vector<Object>();	
 			newKey.addElement(null);
 			newKey.addElement(null);
 			keys.insertElementAt(newKey, rowID);
 			
 			try {
				fireTableChanged(null);
 			}
			catch(Exception e) {
			}

		}

	   	/**
	   	 * Deletes the accrual from the database only when checkDBRow finds it there, then lowers
	   	 * the paging counters so the next page's skip count matches the shorter result. A row
	   	 * whose ID key is null, or that has no database record, is only removed from the table. If
	   	 * the database delete throws, the row stays in the table.
	   	 */
	   	public void deleteRow(int rowID) throws Exception {

		   	try {
		   		if(checkDBRow(rowID)) {
					long accrualID = ((Long)getKeyValueAt(rowID, 0)).longValue();

					try {
						Accrual.deleteAccrual(accrualID);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch(Exception ex) {
						throw ex;
					}
		   		}
	 		} catch(Exception e) {
			   	throw e;
	 		}
 			
 			rows.removeElementAt(rowID);
 			keys.removeElementAt(rowID);
 			fireTableRowsDeleted(rowID, rowID);

 			}

	   	/**
	   	 * Returns true only when the row has an ID key and tblAccrual holds a row with that ID. A
	   	 * blank row inserted by addRow has a null key and returns false without running a query.
	   	 */
	   	private boolean checkDBRow(int rowID) throws Exception {

		   	boolean DBrecord = false;
		   	if(getKeyValueAt(rowID, 0) != null) {

			   		long accrualID = ((Long)getKeyValueAt(rowID, 0)).longValue();
					try {
						String query = " select 0"
									 + " from   tblAccrual"
									 + " where  ID = " + accrualID;
						resultSet = Params.db_statement.executeQuery(query);
						if(resultSet.next()) {
							DBrecord = true;
						}
						resultSet.close();		
					} catch (SQLException ex) {
                   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
			   	}
		   		
		   	return DBrecord;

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
    	
		public int getColumnCount() {
			return columnNames.length;
			}

		public int getRowCount() {
			return rows.size();
			}

		public String getColumnName(int column) {
			if(columnNames[column] != null) {
				return columnNames[column];
				}
		    else {
				return "";
				}
			}

		/**
		 * Every displayed column holds preformatted text, so all seven report String. Any other
		 * index falls back to Object.
		 */
		public Class getColumnClass(int column) {
			if(column == 0) {
				return String.class;
				}
			if(column == 1) {
				return String.class;
				}
			if(column == 2) {
				return String.class;
				}
			if(column == 3) {
				return String.class;
				}
			if(column == 4) {
				return String.class;
				}
			if(column == 5) {
				return String.class;
				}
			if(column == 6) {
				return String.class;
				}
			return Object.class;
			}
       
		/**
		 * Only customer and title are editable, which is what lets their multi-line editors open.
		 */
		public boolean isCellEditable(int row, int column) {
			if(column == 1 || column == 2) {
				return true;
				}
			return false;
			}

		/**
		 * Key column 0 holds the accrual ID as a Long, and key column 1 holds the status code as
		 * an Integer.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
			}
			
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
			}

 		/**
 		 * Changes a hidden key without firing an event, since keys are not displayed.
 		 */
 		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
			}
 			
	   	/**
	   	 * Changes only the in-memory row and repaints that cell. Nothing is written to the
	   	 * database here.
	   	 */
	   	public void setValueAt(Object value, int row, int column) {
 			Vector<Object> dataRow = rows.elementAt(row);
 			dataRow.setElementAt(value, column);
  			fireTableCellUpdated(row, column);
  		    }

	   	}

	/**
	 * Colours each end date by comparing it with expiringDate, using the row's status key. It
	 * draws into the label and labelPanel fields it inherits and returns labelPanel.
	 */
	class EndDateTableCellRenderer extends MyDefaultCellRenderer {
		
    	private LightDateField endDate					= new LightDateField();

		EndDateTableCellRenderer() {
            endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		}
		
	    public Component getTableCellRendererComponent(
	    					JTable               table,
	                        Object               value,
	                        boolean              isSelected,
	                        boolean              hasFocus,
	                        int                  row,
	                        int                  column) {

	        Color col = Color.BLACK;
	        try {
	        	// The cell text is parsed back into a date, and a parse exception is dropped.
	        	endDate.setDate((String)value);
	        }
	        catch(Exception e) {
	        }
	        // The view row is used directly as a model index. The table has no row sorter, because
	        // sorting happens in the query, so view and model rows match.
	        int status = ((Integer)accrualsModel.getKeyValueAt(row, 1)).intValue();
	        // live accruals ending before the expiring date are shown in red
			if(status == 5 && !endDate.getText().equals("")) {
				// Moving the end date to 23:59:59 means an accrual ending on the cut-off day
				// itself does not count as before it. For example, with a 1 May cut-off, an end of
				// 30 April is red and an end of 1 May is not.
				endDate.getDate().set(Calendar.HOUR_OF_DAY, 23);
				endDate.getDate().set(Calendar.MINUTE, 59);
				endDate.getDate().set(Calendar.SECOND, 59);
				if(endDate.getDate().before(expiringDate.getDate())) {
					col = Color.RED;
				}
			}
			label.setForeground(col);
		    if(!isSelected) {
            	label.setBackground(Color.WHITE);
	    	} else {
            	label.setBackground(table.getSelectionBackground());
	    	}
        	// A cell that is neither selected nor focused takes the table's colours. A selected or
        	// focused cell takes the selection colours.
        	if (!isSelected && !hasFocus) {
            	label.setBackground(table.getBackground());
            	labelPanel.setForeground(table.getForeground());
            	labelPanel.setBackground(table.getBackground());
        	} else {
	            label.setBackground(table.getSelectionBackground());
            	labelPanel.setForeground(table.getSelectionForeground());
            	labelPanel.setBackground(table.getSelectionBackground());
        	}
	    	label.setText((value == null) ? "" : value.toString());
	        return labelPanel;

	    	}

	}

    }
