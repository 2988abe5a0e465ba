/*
 * Provides a Swing panel for finding customers and acting on the results. The quick-filter
 * controls build an SQL where clause, and the inner CustomersModel runs it and shows the matches
 * in a four-column table, up to 200 rows per page, with buttons below to step between pages. The
 * where clause, sort column and sort direction are fields shared by the model, the header-click
 * sort, the two exports and getSelectedCustomers, which rereads every match to feed mailshots,
 * letters and address labels. init must run before searching, since it reads the user's sales-rep
 * restrictions and fills the filter lists. Double-click or Enter on a row opens that customer's
 * details, and previousRecord and nextRecord step the open details through the table's rows.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.StringManager;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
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
 * Implements KeyListener so that Enter typed in a component it listens to starts the navigation
 * bar's find action; the other two key callbacks have empty bodies.
 */
class Customers extends JPanel implements KeyListener {
	/**
	 * Holds only the current page of results; the table and its scroll pane are built around this
	 * single model instance.
	 */
	private CustomersModel customersModel = new CustomersModel();
	private JTable customersTable = new JTable(customersModel);
	private JScrollPane customersTableScrollPane = new JScrollPane(customersTable);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    private CustomerSearchDetails customerSearchDetails;
    /**
     * Where clause shared by the model's page and count queries, both exports and
     * getSelectedCustomers; null means no filter, so every customer matches.
     */
    private String whereClause=null;
    /**
     * Model column index of the sort: 0 orders by trading name, 1 by first address line and 3 by
     * customer type, while 2 adds no order by clause.
     */
    private int sortColumn=0;
    /**
     * Either "asc" or "desc", appended directly after the order by column.
     */
    private String sortDirection="asc";
    private KeyEvent lastKeyEvent;
    /**
     * selectedRow holds the lowest selected index, -1 when the selection is empty, and
     * previousSelectedRow holds the value it had before the last selection change; both start at
     * 0.
     */
    private int selectedRow=0;
    private int previousSelectedRow=0;
    /**
     * Set by init; when true the sales-rep filter is fixed to the user's own name and disabled.
     */
    private boolean restrictCustomerBySalesRep=false;	// Security
    /**
     * Set by init only when the first flag is false and the user has at least one row in
     * tblCustomerAccessRights; it narrows both the user list and quick searches to the user's own
     * reps and the reps granted there.
     */
    private boolean restrictCustomerBySalesRepList=false; // Security
	private TextField customerNameContains = new TextField(20);
	private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerGroup = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * The choices come from Params.customerStatus, and setQuickFilter uses the selected index
	 * itself as the status ID.
	 */
	private AutoCompleteComboBox customerStatus = new AutoCompleteComboBox(Arrays.asList(Params.customerStatus));
	private AutoCompleteComboBox customerChannel = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Index 1 filters on Archived = 'T', index 2 on 'F', and index 0 adds no condition.
	 */
	private JComboBox archived = new JComboBox(CustomerSearch.booleanValues);
	private JButton emailCustomer = new JButton("Email");
	private JButton customerLetter = new JButton("Letter");
	private JButton addressLabel = new JButton("Labels");
	private JButton exportToExcel = new JButton("Export",Images.excelIcon);
	private JButton exportToCSV = new JButton("Export",Images.csvIcon);
	private JComboBox contactPosition = new JComboBox();
	/**
	 * Parallel pairs: entry i of each ID vector belongs to entry i of its name vector, and each
	 * pair starts with a blank entry at index 0 that stands for no filter, which is why the
	 * filters test getSelectedIndex() > 0.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();
	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();
	private Vector<Integer> customerChannelIDs = new Vector<Integer>();
	private Vector<String> customerChannelNames = new Vector<String>();
	private Vector<Integer> contactPositionIDs = new Vector<Integer>();
	private Vector<String> contactPositionNames = new Vector<String>();

    /**
     * Builds the layout only; the filter lists, security flags and table rows stay empty until
     * init and a search run.
     */
    Customers() {
    	// Set up filter panel
    	JPanel filterPanel = setupFilterPanel();	
    	
    	// Set up contact panel
    	JPanel contactPanel = setupContactPanel();	
    	
    	// Top panel
    	JPanel topPanel = new JPanel();
    	topPanel.setLayout(new BorderLayout());
    	topPanel.add(filterPanel, BorderLayout.NORTH);
    	topPanel.add(contactPanel, BorderLayout.SOUTH);
    	
    	// Set up results table
    	resultsTable();

    	// Navigation panel
    	JPanel navigationPanel = setupNavigationPanel();

    	setLayout(new BorderLayout(0,10));
    	add(topPanel, BorderLayout.NORTH);
    	add(customersTableScrollPane, BorderLayout.CENTER);
    	add(navigationPanel, BorderLayout.SOUTH);
    	setBorder(new EmptyBorder(10,5,5,5));
	}
	
	/**
	 * Lays out the quick search as two rows, with headings above and controls below, the controls
	 * ending with the Find button.
	 */
	private JPanel setupFilterPanel() {
		salesRep.setEditable(true);
		salesRep.setBackground(Color.white);
		salesRep.setStrict(true);
		customerGroup.setEditable(true);
		customerGroup.setBackground(Color.white);
		customerGroup.setStrict(true);
		customerStatus.setEditable(true);
		customerStatus.setBackground(Color.white);
		customerStatus.setStrict(true);
		customerStatus.setPreferredSize(new Dimension(150, 20));
		customerChannel.setEditable(true);
		customerChannel.setBackground(Color.white);
		customerChannel.setStrict(true);
		JButton quickSearch = new JButton("Find");
		quickSearch.setFont(quickSearch.getFont().deriveFont(11f));
		quickSearch.setPreferredSize(new Dimension(50, 20));
		quickSearch.setToolTipText("Find all matching customers");
		// Find builds the where clause from the controls and runs the search; any exception is
		// shown in an error dialog instead of being propagated.
		quickSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					setQuickFilter();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JLabel customerNameContainsLabel = new JLabel(
				"Trading/Legal Name Contains:");
		customerNameContainsLabel.setFont(customerNameContainsLabel.getFont()
				.deriveFont(11f));
		JLabel salesRepLabel = new JLabel("Sales Rep:");
		salesRepLabel.setFont(customerNameContainsLabel.getFont().deriveFont(
				11f));
		JLabel customerGroupLabel = new JLabel("Group:");
		customerGroupLabel.setFont(customerNameContainsLabel.getFont()
				.deriveFont(11f));
		JLabel customerStatusLabel = new JLabel("Status:");
		customerStatusLabel.setFont(customerNameContainsLabel.getFont()
				.deriveFont(11f));
		JLabel customerChannelLabel = new JLabel("Channel:");
		customerChannelLabel.setFont(customerChannelLabel.getFont().deriveFont(
				11f));
		JLabel archivedLabel = new JLabel("Archived:");
		archivedLabel.setFont(archivedLabel.getFont().deriveFont(11f));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(customerNameContainsLabel);
		// Space-only labels act as spacers; under the gap-free FlowLayout their widths push each
		// heading over its control in the row below.
		row0Panel.add(new JLabel("                             "));
		row0Panel.add(salesRepLabel);
		row0Panel.add(new JLabel("                                         "));
		row0Panel.add(customerGroupLabel);
		row0Panel
				.add(new JLabel(
						"                                                         "));
		row0Panel.add(customerStatusLabel);
		row0Panel.add(new JLabel("                                        "));
		row0Panel.add(customerChannelLabel);
		row0Panel.add(new JLabel(
				"                                                       "));
		row0Panel.add(archivedLabel);
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,
				5, 0));
		row1Panel.add(customerNameContains);
		row1Panel.add(salesRep);
		row1Panel.add(customerGroup);
		row1Panel.add(customerStatus);
		row1Panel.add(customerChannel);
		row1Panel.add(archived);
		row1Panel.add(quickSearch);

		Box filterBox = Box.createVerticalBox();
		filterBox.add(row0Panel);
		filterBox.add(Box.createVerticalStrut(2));
		filterBox.add(row1Panel);
		filterBox.add(Box.createVerticalStrut(10));

		// Filter panel
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
				0, 0));
		filterPanel.add(filterBox);
		return filterPanel;
	}

	/**
	 * Lays out the action row: email, letter and label buttons that act on every customer matched
	 * by the current search, the contact position chooser that redirects them to one contact per
	 * customer, and the two export buttons.
	 */
	private JPanel setupContactPanel() {
		emailCustomer.setFont(emailCustomer.getFont().deriveFont(11f));
		emailCustomer.setPreferredSize(new Dimension(70, 21));
		emailCustomer.setToolTipText("Email all selected customers");
		emailCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					emailCustomer();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		customerLetter.setFont(customerLetter.getFont().deriveFont(11f));
		customerLetter.setPreferredSize(new Dimension(70, 21));
		customerLetter.setToolTipText("Write a letter to all selected customers");
		customerLetter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					customerLetter();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		addressLabel.setFont(addressLabel.getFont().deriveFont(11f));
		addressLabel.setPreferredSize(new Dimension(80, 22));
		addressLabel
				.setToolTipText("Print address labels for all selected customers");
		addressLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					addressLabels();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Not editable, so only listed names can be chosen; getContactPositionID looks the chosen
		// name up in contactPositionNames.
		contactPosition.setEditable(false);
		contactPosition.setBackground(Color.white);
		contactPosition.setFont(contactPosition.getFont().deriveFont(Font.PLAIN));

		exportToExcel.setFont(exportToExcel.getFont().deriveFont(11f));
		exportToExcel.setPreferredSize(new Dimension(80, 22));
		exportToExcel.setToolTipText("Export the selected customers to Excel");
		// The export gets the current where clause and sort, so it covers every match in search
		// order, not only the page shown or the rows selected.
		exportToExcel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					new ExportCustomersToExcel(whereClause, sortColumn,
							sortDirection);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		exportToCSV.setFont(exportToCSV.getFont().deriveFont(11f));
		exportToCSV.setPreferredSize(new Dimension(80, 22));
		exportToCSV.setToolTipText("Export the selected customers to csv");
		exportToCSV.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					new ExportCustomersToCSV(whereClause, sortColumn,
							sortDirection);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Filter panel
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
				5, 0));
		filterPanel.add(emailCustomer);
		filterPanel.add(customerLetter);
		filterPanel.add(addressLabel);
		filterPanel.add(new JLabel("  Contact position:"));
		filterPanel.add(contactPosition);
		filterPanel.add(new JLabel("  "));
		filterPanel.add(exportToExcel);
		filterPanel.add(new JLabel("  "));
		filterPanel.add(exportToCSV);
		return filterPanel;
	}

	/**
	 * Configures the results table and wires the header sort, the selection tracking and the
	 * double-click and Enter handlers that open a customer.
	 */
	private void resultsTable() {
    	// Table
        customersTable.setPreferredScrollableViewportSize(new Dimension(700, 165));
    	customersTableScrollPane.setPreferredSize(new Dimension(710, 220));
    	setColumnSizes();
    	setColumnCells();
        customersTable.setShowHorizontalLines(false);
        // Triple row height gives room for the multi-line name, address and contact cells.
        customersTable.setRowHeight(customersTable.getRowHeight()*3);
        
        JTableHeader th = customersTable.getTableHeader();
        // A header click re-sorts by running the search again in the database. Example: sorted on
        // Name ascending, a click on Name gives descending, and a following click on Address gives
        // column 1 ascending.
        th.addMouseListener(new MouseAdapter () {
	      public void mouseClicked (MouseEvent e) {
	        TableColumnModel columnModel = customersTable.getColumnModel();
	        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
	        int column = customersTable.convertColumnIndexToModel(viewColumn);
	        // getColumnIndexAtX gives -1 when the click lands past the last column, and -1 stays
	        // -1 after conversion. Sorting is allowed only once a where clause exists or the user
	        // has no sales-rep restriction, since a re-run with a null clause queries every
	        // customer with no restriction applied.
	        if (e.getClickCount() == 1 && column != -1
	        		&& (whereClause != null || (restrictCustomerBySalesRep == false && restrictCustomerBySalesRepList == false))) {
	          if (column == sortColumn) {
	        	  if (sortDirection.equals("asc")) {
	        		  sortDirection = "desc";
	        	  } else {
	        		  sortDirection = "asc";
	        	  }
	          } else {
        		  sortDirection = "asc";
	          }
	          sortColumn = column;
	          customerSearch();
	        }
	      }
    	});	
        // Keeps the row selected before the latest change, which the Enter handlers need.
        customersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});    	
		// Double-click opens the row recorded by the selection listener; customerDetails turns -1
		// into 0.
		customersTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2) {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(selectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		// JTable's default Enter binding moves the selection down one row on key press, before
		// keyTyped arrives, so the row the user was on is previousSelectedRow.
		customersTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(previousSelectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}
	
	/**
	 * Both buttons start disabled; customerSearch and the handlers here set their state from the
	 * model's page position.
	 */
	private JPanel setupNavigationPanel() {
    	// Navigation panel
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
        // After the earlier page loads, the columns are set up again and the first row selected;
        // back stays enabled until a page starting at row 1 is shown, and forward stays enabled
        // until the model reports the end of the records.
        navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			        customersModel.previousRecordSet();
			        navigateBack.setCursor(Cursor.getDefaultCursor());
			        setColumnSizes();
			        setColumnCells();
			        // The model's null change event makes JTable clear its selection, so row 0 is
			        // selected again here.
			        customersTable.addRowSelectionInterval(0,0);
			        customersTable.requestFocus();
			        if (customersModel.getFirstRecordSetRow()==1) {
			        	navigateBack.setEnabled(false);
			        } else {
			        	navigateBack.setEnabled(true);
			        }
			        if (customersModel.getEndOfRecords()==true) {
			        	navigateForward.setEnabled(false);
			        } else {
			        	navigateForward.setEnabled(true);
			        }
				} catch (Exception e) {
        			JOptionPane.showMessageDialog(Params.frame,
		  			e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
        });        
        navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					customersModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					customersTable.addRowSelectionInterval(0,0);
					customersTable.requestFocus();
					// Example: after the second page loads firstRecordSetRow is 201, so back is
					// enabled; on the first page it is 1 and back is disabled.
					if (customersModel.getFirstRecordSetRow()==1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (customersModel.getEndOfRecords()==true) {
						navigateForward.setEnabled(false);
					}  else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
        			JOptionPane.showMessageDialog(Params.frame,
		  			e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
        });

        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        navLabelPanel.add(navigateLabel);
        
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
        
        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;
    }	
	
    /**
     * Must run after each model reload: the model signals changes with a null event, and JTable,
     * created here from a model, answers that by rebuilding its columns from the model and
     * dropping these widths.
     */
    private void setColumnSizes() {
    	TableColumn column = null;
    	column = customersTable.getColumnModel().getColumn(0);
    	column.setPreferredWidth(170);
    	column = customersTable.getColumnModel().getColumn(1);
    	column.setPreferredWidth(180);
    	column = customersTable.getColumnModel().getColumn(2);
    	column.setPreferredWidth(250);
    	column = customersTable.getColumnModel().getColumn(3);
    	column.setPreferredWidth(100);
    }

    /**
     * Installs a multi-line renderer and editor on each of the four columns; like the widths,
     * these are lost whenever the table rebuilds its columns, so each reload is followed by a call
     * here. Each editor gets the same double-click and Enter handlers as the table, so a customer
     * can be opened from the editor as well as from the table.
     */
    private void setColumnCells() {
    	TableCellRenderer headerRenderer = customersTable.getTableHeader().getDefaultRenderer();
    	// The tooltip and centring apply only when the header renderer is a
    	// DefaultTableCellRenderer; any other renderer is left as it is.
    	if (headerRenderer instanceof DefaultTableCellRenderer) {
    		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Customers");
    		((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    	}
    	MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
    	MultiLineCellEditor editor = null;

    	// COLUMN 0: Customer name
    	multiLineRenderer = new MultiLineCellRenderer(false, false);
    	multiLineRenderer.setToolTipText("Customer name");
    	customersTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
    	editor = new MultiLineCellEditor(Params.frame, "Customer Name", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2) {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(selectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(previousSelectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
    	customersTable.getColumnModel().getColumn(0).setCellEditor(editor);
    	
    	// COLUMN 1: Address
    	multiLineRenderer = new MultiLineCellRenderer(false, false);
    	multiLineRenderer.setToolTipText("Address");
    	customersTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
    	editor = new MultiLineCellEditor(Params.frame, "Address", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2) {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(selectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(previousSelectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
    	customersTable.getColumnModel().getColumn(1).setCellEditor(editor);
    	
    	// COLUMN 2: Contact details
    	multiLineRenderer = new MultiLineCellRenderer(false, false);
    	multiLineRenderer.setToolTipText("Contact details");
    	customersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
    	editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2) {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(selectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(previousSelectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
    	customersTable.getColumnModel().getColumn(2).setCellEditor(editor);

    	// COLUMN 3: Customer type
    	multiLineRenderer = new MultiLineCellRenderer(false, false);
    	multiLineRenderer.setToolTipText("Customer type");
    	customersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
    	editor = new MultiLineCellEditor(Params.frame, "Customer Type", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2) {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(selectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					try {
						customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        customerDetails(previousSelectedRow);
				        customersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame,
			  			ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
    	customersTable.getColumnModel().getColumn(3).setCellEditor(editor);
    }

	/**
	 * Moves the viewport so that the row's top-left corner sits at the top of the view, then
	 * repaints the whole frame. Example: with rows 48 pixels tall, row 5 puts the view at y = 240.
	 */
	private void scrollRowToVisible(int row) {
        JViewport viewport = customersTableScrollPane.getViewport();
        Rectangle rect = customersTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
	}

	/**
	 * Maps an ID to its display name through the parallel vectors; null becomes "", which matches
	 * the blank pair at index 0, and an unknown ID also yields "".
	 */
	private String getUserName(String userID) {
		String userName = "";
		if (userID==null) userID = "";
		int i = userIDs.indexOf(userID);
		if (i >= 0) {
			userName = userNames.elementAt(i);
		}
		return userName;
	}
	
	/**
	 * Reverse lookup; when two users share a name, indexOf finds the first one, so its ID is
	 * returned.
	 */
	private String getUserID(String userName) {
		String userID = "";
		if (userName==null) userName = "";
		int i = userNames.indexOf(userName);
		if (i >= 0) {
			userID = userIDs.elementAt(i);
		}
		return userID;
	}

    /**
     * Rebuilds the user ID and name vectors, blank pair first and the rest ordered by name, then
     * hands the names to the sales-rep box, keeping its current choice when one was set.
     */
    private void getUsers() throws Exception {
    	userIDs.removeAllElements();
    	userNames.removeAllElements();
    	// Build array of userID, userName to match-up on change or selection
    	userIDs.addElement("");
    	userNames.addElement("");
    	String query = " select UserID,"+
    					"	UserName"+
    					" from"+
    					"	tblUser";
    	// Security
    	boolean restrictByList = false;
       	// The SYSTEM user, and anyone when security is off, sees every user; a list-restricted
       	// user sees only themselves and the reps granted to them in tblCustomerAccessRights.
       	if (Params.securityEnabled == true && !Params.userID.equals("SYSTEM")) {
       		if (restrictCustomerBySalesRepList == true) {
       			query += " where"+
					"    (UserID = ?"+
    					" or UserID in (select CustomerSalesRepUserID from tblCustomerAccessRights where  UserID = ?))";
       			restrictByList = true;
       		}
       	}
       	query += " order by UserName";
    	try {
    		PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
    		// The two placeholders exist only in the restricted query, so they are bound only in
    		// that case.
    		if (restrictByList) {
    			statement.setString(1, Params.userID);
    			statement.setString(2, Params.userID);
    		}
    		ResultSet resultSet = statement.executeQuery();
    		while (resultSet.next()) {
    			String userID = resultSet.getString(1);
    			String userName = resultSet.getString(2);
    			if (userID != null) userID = userID.trim();
    			if (userName != null) userName = userName.trim();
    			// A user with a null or blank name is listed by ID, so the entry still shows text
    			// in the box.
    			if ((userName == null || userName.equals("")) && userID != null) userName = userID;
    			userIDs.addElement(userID);
    			userNames.addElement(userName);
    		}
    		resultSet.close();
    		statement.close();
    	} catch(SQLException ex) {
    		// SQL errors are rethrown as plain exceptions carrying the message, SQL state and
    		// vendor code; init shows them in a dialog. The other loaders here follow the same
    		// scheme.
    		throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    	}
		// Save the current salesRep list value
		String currValue = (String)salesRep.getSelectedItem();
		//Reset the comboBox
		salesRep.setDataList(userNames);
		// Reset comboBox selection
		if (currValue != null) salesRep.setSelectedItem(currValue);
		salesRep.setPreferredSize(new Dimension(170, 20));
	}
	
	/**
	 * Returns 0, the ID paired with the blank entry, when the name is not listed.
	 */
	private int getCustomerGroupID(String customerGroupName) {
    	Integer customerGroupID = new Integer(0);
		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0) {
			customerGroupID = customerGroupIDs.elementAt(i);
		}
		return customerGroupID;
	}
	
	/**
	 * Returns "" when the ID is not listed.
	 */
	private String getCustomerGroupName(int customerGroupID) {
		String customerGroupName = "";
		int i = customerGroupIDs.indexOf(new Integer(customerGroupID));
		if (i >= 0) {
			customerGroupName = customerGroupNames.elementAt(i);
		}
		return customerGroupName;
	}
	
    /**
     * Follows the scheme of getUsers without any security condition: a blank pair with ID 0 at
     * index 0, then every group ordered by name.
     */
    private void getCustomerGroups() throws Exception {
    	customerGroupIDs.removeAllElements();
    	customerGroupNames.removeAllElements();
    	// Build array of groupID, groupName to match-up on change or selection
    	customerGroupIDs.addElement(new Integer(0));
    	customerGroupNames.addElement("");
    	String query = " select ID,"+
    					"	Name"+
    					" from"+
    					"	tblCustomerGroup"+
    					" order by Name";
    	try {
    		ResultSet resultSet = Params.db_statement.executeQuery(query);
    		while (resultSet.next()) {
    			int customerGroupID = resultSet.getInt(1);
    			String customerGroupName = resultSet.getString(2);
    			if (customerGroupName != null) customerGroupName = customerGroupName.trim();
    			customerGroupIDs.addElement(new Integer(customerGroupID));
    			customerGroupNames.addElement(customerGroupName);
    		}
    		resultSet.close();
    	} catch(SQLException ex) {
    		throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    	}
		// Save the current list value
		String currValue = (String)customerGroup.getSelectedItem();
		//Reset the comboBox
		customerGroup.setDataList(customerGroupNames);
		// Reset comboBox selection
		if (currValue != null) customerGroup.setSelectedItem(currValue);
		customerGroup.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Returns 0, the ID paired with the blank entry, when the name is not listed.
	 */
	private int getCustomerChannelID(String customerChannelName) {
    	Integer customerChannelID = new Integer(0);
		int i = customerChannelNames.indexOf(customerChannelName);
		if (i >= 0) {
			customerChannelID = customerChannelIDs.elementAt(i);
		}
		return customerChannelID;
	}
	
	/**
	 * Returns "" when the ID is not listed.
	 */
	private String getCustomerChannelName(int customerChannelID) {
		String customerChannelName = "";
		int i = customerChannelIDs.indexOf(new Integer(customerChannelID));
		if (i >= 0) {
			customerChannelName = customerChannelNames.elementAt(i);
		}
		return customerChannelName;
	}
	
    /**
     * Same scheme as getCustomerGroups, reading tblCustomerChannel into the channel vectors and
     * box.
     */
    private void getCustomerChannels() throws Exception {
    	customerChannelIDs.removeAllElements();
    	customerChannelNames.removeAllElements();
    	// Build array of channelID, channelName to match-up on change or selection
    	customerChannelIDs.addElement(new Integer(0));
    	customerChannelNames.addElement("");
    	String query = " select ID,"+
    					"	Name"+
    					" from"+
    					"	tblCustomerChannel"+
    					" order by Name";
    	try {
    		ResultSet resultSet = Params.db_statement.executeQuery(query);
    		while (resultSet.next()) {
    			int customerChannelID = resultSet.getInt(1);
    			String customerChannelName = resultSet.getString(2);
    			if (customerChannelName != null) customerChannelName = customerChannelName.trim();
    			customerChannelIDs.addElement(new Integer(customerChannelID));
    			customerChannelNames.addElement(customerChannelName);
    		}
    		resultSet.close();
    	} catch(SQLException ex) {
    		throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    	}
		// Save the current list value
		String currValue = (String)customerChannel.getSelectedItem();
		//Reset the comboBox
		customerChannel.setDataList(customerChannelNames);
		// Reset comboBox selection
		if (currValue != null) customerChannel.setSelectedItem(currValue);
		customerChannel.setPreferredSize(new Dimension(200, 20));
	}

	private String getContactPositionName(Integer contactPositionID) {
		String contactPositionName = null;
		int i = contactPositionIDs.indexOf(contactPositionID);
		contactPositionName = contactPositionNames.elementAt(i);
		return contactPositionName;
	}

	private int getContactPositionID(String contactPositionName) {
		Integer contactPositionID = null;
		int i = contactPositionNames.indexOf(contactPositionName);
		if (i >= 0) {
			contactPositionID = contactPositionIDs.elementAt(i);
		}
		return contactPositionID;
	}

    /**
     * Unlike the other loaders, this fills the plain combo box item by item alongside the vectors,
     * so box index i and vector index i refer to the same position; the height is fixed at 20 and
     * the width follows the content.
     */
    private void getContactPositions() throws Exception {
    	contactPosition.removeAllItems();
    	contactPositionIDs.removeAllElements();
    	contactPositionNames.removeAllElements();
    	contactPosition.addItem("");
    	contactPositionIDs.addElement(new Integer(0));
    	contactPositionNames.addElement("");
    	String query = " select ID,"+
    					"	Name"+
    					" from"+
    					"	tblContactPosition"+
    					" order by Name";
    	try {
    		ResultSet resultSet = Params.db_statement.executeQuery(query);
    		while (resultSet.next()) {
    			int contactPositionID = resultSet.getInt(1);
    			String contactPositionName = resultSet.getString(2);
    			if (contactPositionName != null) contactPositionName = contactPositionName.trim();
    			contactPosition.addItem(contactPositionName);
    			contactPositionIDs.addElement(new Integer(contactPositionID));
    			contactPositionNames.addElement(contactPositionName);
    		}
    		resultSet.close();
    	} catch(SQLException ex) {
    		throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    	}
    	contactPosition.setPreferredSize(new Dimension((int)contactPosition.getPreferredSize().getWidth(), 20));
	}

    /**
     * Builds a where clause from the quick-filter controls, joining each active condition with
     * and, and makes it the shared clause before searching. Example: status at index 2 with every
     * other filter empty gives " where tblCustomer.CustomerStatusID = 2".
     */
    private void setQuickFilter() {
       	// This local shadows the field, so cancelling the no-criteria prompt leaves the previous
       	// search and its clause untouched.
       	String whereClause = null;
		// Trading/Legal name contains
   		if (!customerNameContains.getText().equals("")) {
   			// The text is passed through StringManager.SQLStringFormat and matched anywhere in
   			// either the trading or the legal name.
   			String nameText = StringManager.SQLStringFormat(customerNameContains.getText());
        	if (whereClause == null) {
        		whereClause = " where (tblCustomer.TradingName like '%"+nameText+"%'"+
 							  		   " or tblCustomer.LegalName like '%"+nameText+"%')";
        	} else {
        		whereClause += " and (tblCustomer.TradingName like '%"+nameText+"%'"+
 							  		  " or tblCustomer.LegalName like '%"+nameText+"%')";
        	}
    	}
   		// Sales rep
    	if (salesRep.getSelectedIndex() > 0) {
        	// A chosen rep also matches customers with no rep, null or empty, not only that rep's
        	// own customers.
        	if (whereClause == null) {
        		whereClause = " where (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '"+StringManager.SQLStringFormat(getUserID((String)salesRep.getSelectedItem()))+"')";
        	} else {
        		whereClause += " and (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '"+StringManager.SQLStringFormat(getUserID((String)salesRep.getSelectedItem()))+"')";
        	}
    	} else {
    		// Security
    		if (Params.securityEnabled == true && !Params.userID.equals("SYSTEM")) {
    			// With no rep chosen, a list-restricted user is still confined to unassigned
    			// customers, their own, and those of reps granted to them in
    			// tblCustomerAccessRights.
    			if (restrictCustomerBySalesRepList == true) {
    	    		String userIDText = StringManager.SQLStringFormat(Params.userID);
    	    		if (whereClause == null) {
    	    			whereClause = " where (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '"+userIDText+"'"+
													 " or tblCustomer.SalesRep in (select CustomerSalesRepUserID from tblCustomerAccessRights where  UserID = '"+userIDText+"'))";
    	    		} else {
    	    			whereClause += " and (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '"+userIDText+"'"+
													" or tblCustomer.SalesRep in (select CustomerSalesRepUserID from tblCustomerAccessRights where  UserID = '"+userIDText+"'))";
    	    		}
    	    	}
    	    }
       	}
		// Customer group
		if (customerGroup.getSelectedIndex() > 0) {
        	// Membership is tested through tblCustomerGroups, using the ID paired with the chosen
        	// group name.
        	if (whereClause == null) {
        		whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "+getCustomerGroupID((String)customerGroup.getSelectedItem())+")";
        	} else {
        		whereClause += " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "+getCustomerGroupID((String)customerGroup.getSelectedItem())+")";
        	}
    	}
		// Customer status
		if (customerStatus.getSelectedIndex() > 0) {
        	// The box index is used directly as the ID, so index 3 becomes CustomerStatusID = 3.
        	if (whereClause == null) {
        		whereClause = " where tblCustomer.CustomerStatusID = "+customerStatus.getSelectedIndex();
        	} else {
        		whereClause += " and tblCustomer.CustomerStatusID = "+customerStatus.getSelectedIndex();
        	}
    	}
		// Customer channel
		if (customerChannel.getSelectedIndex() > 0) {
        	if (whereClause == null) {
        		whereClause = " where tblCustomer.CustomerChannelID = "+getCustomerChannelID((String)customerChannel.getSelectedItem());
        	} else {
        		whereClause += " and tblCustomer.CustomerChannelID = "+getCustomerChannelID((String)customerChannel.getSelectedItem());
        	}
    	}
		// Archived
		if (archived.getSelectedIndex() > 0) {
			// Only indexes 1 and 2 add a condition, so any other index leaves the clause
			// unchanged.
			if (archived.getSelectedIndex()==1) {
				if (whereClause == null) {
		    		whereClause = " where tblCustomer.Archived = 'T'";
		    	} else {
		    		whereClause += " and tblCustomer.Archived = 'T'";
		    	}
			} else if (archived.getSelectedIndex()==2) {
				if (whereClause == null) {
		    		whereClause = " where tblCustomer.Archived = 'F'";
		    	} else {
		    		whereClause += " and tblCustomer.Archived = 'F'";
		    	}
			}
    	}
		// With no condition at all every customer would be listed, so the search runs only when
		// the user answers yes.
		if (whereClause == null) {
			int option = JOptionPane.showConfirmDialog(Params.frame,
				"No search criteria has been specified, all customer records will be found.\nDo you want to continue?",
				"No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (option != JOptionPane.YES_OPTION) {
				return;
			}
		}
           this.whereClause = whereClause;
           customerSearch();
	}

	/**
	 * Reruns the current where clause and sort over all matching customers, not just the loaded
	 * page or the rows selected in the table, and returns one entry per customer with a display
	 * name, a formatted address and an email. Only sort columns 0 and 1 add an order by here.
	 */
	private Vector<SelectedCustomer> getSelectedCustomers() throws Exception {
		Vector<SelectedCustomer> selectedCustomers = new Vector<SelectedCustomer>();
	   	// Build query
		String query=" select tblCustomer.ID,"+
					 "	tblCustomer.TradingName,"+
					 "	tblAddress.ID,"+
					 "	tblAddress.Line1,"+
					 "	tblAddress.Line2,"+
					 "	tblAddress.Line3,"+
					 "	tblAddress.Town,"+
					 "	tblAddress.County,"+
					 "	tblAddress.Postcode,"+
					 "	tblAddress.Country,"+
					 "	tblCustomer.EmailAddress"+
					 " from "+
					 "	tblCustomer left join tblAddress on"+
					 "	tblAddress.ID = tblCustomer.AddressID";
		if (whereClause != null) {
			query += whereClause;
		}
		if (sortColumn==0) {
			query += " order by tblCustomer.TradingName "+sortDirection;
		}
		if (sortColumn==1) {
			query += " order by tblAddress.Line1 "+sortDirection;
		}
	    try {
    		long customerID, addressID, contactID;
    		String customerName, customerAddress, customerEmailAddress;
    		ResultSet resultSet = Params.db_statement.executeQuery(query);
    		while (resultSet.next()) {
    			customerID = resultSet.getLong(1);
    			customerName = resultSet.getString(2);
    			addressID = resultSet.getLong(3);
    			String line1 = resultSet.getString(4);
    			String line2 = resultSet.getString(5);
    			String line3 = resultSet.getString(6);
    			String town = resultSet.getString(7);
    			String county = resultSet.getString(8);
    			String postcode = resultSet.getString(9);
    			String country = resultSet.getString(10);
    			customerEmailAddress = resultSet.getString(11);
    			if (customerName != null) customerName = customerName.trim();
        		// Each non-empty line after the first gets a leading newline before
        		// Params.formatAddress; null or empty lines are passed through unchanged.
        		if (line1 != null && !line1.equals("")) line1 = line1.trim();
            	if (line2 != null && !line2.equals("")) line2 = "\n"+line2.trim();
            	if (line3 != null && !line3.equals("")) line3 = "\n"+line3.trim();
            	if (town != null && !town.equals("")) town = "\n"+town.trim();
            	if (county != null && !county.equals("")) county = "\n"+county.trim();
            	if (postcode != null && !postcode.equals("")) postcode = "\n"+postcode.trim();
            	if (country != null && !country.equals("")) country = "\n"+country.trim();
            	if (customerEmailAddress != null) customerEmailAddress = customerEmailAddress.trim();
            	customerAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
            	// contactID stays 0 when no position is chosen or no contact holds that position.
            	contactID = 0;
    	    	// With a contact position chosen, the first contact found in that position is used
    	    	// for the customer.
    	    	if (contactPosition.getSelectedIndex() > 0) {
	    	    	// Get customer contacts
	    	    	String query2=" select ID,"+
			    				  "	       Salutation,"+
								  "        Forenames,"+
								  "        Surname,"+
								  "        EmailAddress"+
								  " from "+
								  "	tblCustomerContact,"+
								  "	tblContact"+
								  " where"+
								  "	tblCustomerContact.ContactID = tblContact.ID and"+
								  "	tblCustomerContact.CustomerID = "+customerID+" and"+
								  "  tblCustomerContact.ContactPositionID = "+getContactPositionID((String)contactPosition.getSelectedItem());
	    	    	// A second statement is used because executing another query on db_statement
	    	    	// would close the outer result set that is still being read.
	    	    	ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
	    	    	if (resultSet2.next()) {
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
	    				// The contact's formatted name goes above the customer name, so contact C
	    				// at customer N gives "C\nN"; a non-empty contact email replaces the
	    				// customer's email.
	    				if (contactName != null && !contactName.trim().equals("")) customerName = contactName+"\n"+customerName;
	    				if (emailAddress != null && !emailAddress.equals("")) customerEmailAddress = emailAddress;
	    	    	}
	    	    	resultSet2.close();
    	    	}
    	    	// Add selected customer
    			selectedCustomers.addElement(new SelectedCustomer(customerID, addressID, contactID, customerName, customerAddress, customerEmailAddress));
    		}
    		resultSet.close();
    	} catch(SQLException ex) {
    		throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    	}
		return selectedCustomers;
	}
	
	/**
	 * Passes only customers with a non-empty email to EntityMailshot; each entry holds the
	 * customer, address and contact IDs, a display line of name over email, and the email itself.
	 */
	private void emailCustomer() throws Exception {
		Vector<Vector<Object>> customerDetails = new Vector<Vector<Object>>();
		Vector<SelectedCustomer> selectedCustomers = getSelectedCustomers();
    	for (int i=0; i< selectedCustomers.size(); i++) {
    		SelectedCustomer customer = selectedCustomers.elementAt(i); 
    		long customerID = customer.getCustomerID();
    		long addressID = customer.getAddressID();
    		long contactID = customer.getContactID();
    		String customerName = customer.getCustomerName();
    		String customerAddress = customer.getCustomerAddress();
    		String customerEmailAddress = customer.getCustomerEmailAddress();
			if (customerEmailAddress != null &&  !customerEmailAddress.equals("")) {
				Vector<Object> customerDetail = new Vector<Object>();
	    		customerDetail.addElement(customerID);
	    		customerDetail.addElement(addressID);
	    		customerDetail.addElement(contactID);
	    		customerDetail.addElement(customerName+"\n"+customerEmailAddress);
	    		customerDetail.addElement(customerEmailAddress);
	    		customerDetails.addElement(customerDetail);
			}
    	}
    	// EntityMailshot is created even when the list is empty, for instance when no match has an
    	// email address.
    	new EntityMailshot(this, (byte)0, (byte)4, customerDetails);
    }

    /**
     * Uses the same entry layout as emailCustomer, but for every match, with name over address as
     * the display line and an empty email slot.
     */
    private void customerLetter() throws Exception {
		Vector<Vector<Object>> customerDetails = new Vector<Vector<Object>>();
    	Vector<SelectedCustomer> selectedCustomers = getSelectedCustomers();
    	for (int i=0; i< selectedCustomers.size(); i++) {
    		SelectedCustomer customer = selectedCustomers.elementAt(i); 
    		long customerID = customer.getCustomerID();
    		long addressID = customer.getAddressID();
    		long contactID = customer.getContactID();
    		String customerName = customer.getCustomerName();
    		String customerAddress = customer.getCustomerAddress();
    		String customerEmailAddress = customer.getCustomerEmailAddress();
    		Vector<Object> customerDetail = new Vector<Object>();
    		customerDetail.addElement(customerID);
    		customerDetail.addElement(addressID);
    		customerDetail.addElement(contactID);
    		customerDetail.addElement(customerName+"\n"+customerAddress);
    		customerDetail.addElement("");
    		customerDetails.addElement(customerDetail);
    	}
    	new EntityMailshot(this, (byte)1, (byte)4, customerDetails);
    }

    /**
     * Each label is the display name, which may already carry a contact line, over the formatted
     * address.
     */
    private void addressLabels() throws Exception {
		Vector<String> labelDetails = new Vector<String>();
    	Vector<SelectedCustomer> selectedCustomers = getSelectedCustomers();
    	for (int i=0; i< selectedCustomers.size(); i++) {
    		SelectedCustomer customer = selectedCustomers.elementAt(i); 
    		String customerName = customer.getCustomerName();
    		String customerAddress = customer.getCustomerAddress();
    		labelDetails.addElement(customerName+"\n"+customerAddress);
    	}
    	new AddressLabel(Params.frame, labelDetails);
    }

	/**
	 * Unboxes for callers that hold the row as an Integer; a null argument throws
	 * NullPointerException.
	 */
	public void customerDetails(Integer rowID) throws Exception  {
		customerDetails(rowID.intValue());
	}

    /**
     * Opens a new details view on the given row of the loaded page, using the customer ID from the
     * key vector. Previous is disabled on row 0 and next on the page's last row. Example: on a
     * full 200-row page, row 199 opens with next disabled.
     */
    public void customerDetails(int rowID) throws Exception  {
    	// Check row index
    	if (rowID < 0) rowID = 0;
    	// Get key
        long customerID = ((Long)customersModel.getKeyValueAt(rowID, 0)).longValue();
		// Set 'previous' and 'next' modes
		boolean enablePrevious = true;
		boolean enableNext = true;
		if (rowID == 0) {
			enablePrevious = false;
		}
		if (rowID == customersModel.getRowCount()-1) {
			enableNext = false;
		}
		try {
			// Customer details
			CustomerDetails customerDetails = new CustomerDetails(this);
			customerDetails.find(rowID, customerID, enablePrevious, enableNext);
		
		} catch (Exception e) {	
			throw e;
		}
	}

    /**
     * Inserts an empty row just below the current selection, or at the top when nothing is
     * selected, fills it with the new customer, selects it, scrolls to it and returns its index
     * for later customerSaved calls. Example: with row 4 selected the new customer lands at row 5.
     */
    public Integer customerAdded(Long customerID, String customerName, String address, String contactDetails, String customerType) throws Exception {
    	int rowId = 0;
    	if (customersTable.getSelectedRowCount() > 0) {
			// Get selected location
			rowId = customersTable.getSelectedRow();
			rowId++;
    	}
		// addRow fires a null table event that rebuilds the columns, so the widths and cells are
		// set up again before the row is filled.
		customersModel.addRow(rowId);
		// Set column sizes and cell types
		setColumnSizes();
		setColumnCells();
		// The key is set directly; unlike setValueAt this fires no event.
		customersModel.setKeyValueAt(customerID, rowId, 0);
		customersModel.setValueAt(customerName, rowId, 0);
		customersModel.setValueAt(address, rowId, 1);
		customersModel.setValueAt(contactDetails, rowId, 2);
		customersModel.setValueAt(customerType, rowId, 3);
       	// Ensure the new record is selected and visible
        customersTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        // Save
        save();
        // The table now holds at least one row, so the actions that work on matches are enabled.
        emailCustomer.setEnabled(true);
        customerLetter.setEnabled(true);
        addressLabel.setEnabled(true);
		exportToExcel.setEnabled(true);
 		exportToCSV.setEnabled(true);
		return rowId;
    }

    /**
     * Rewrites the four display cells of an existing row and leaves its key as it was.
     */
    public void customerSaved(Integer rowId, Long customerID, String customerName, String address, String contactDetails, String customerType) throws Exception {
		customersModel.setValueAt(customerName, rowId, 0);
		customersModel.setValueAt(address, rowId, 1);
		customersModel.setValueAt(contactDetails, rowId, 2);
		customersModel.setValueAt(customerType, rowId, 3);
		save();
    }

    public void previousRecord(CustomerDetails details, Integer rowIdParam) throws Exception {
    	// Steps the details view to the row above and selects it in the table; next stays enabled
    	// because the row just left lies below. Expects a row above 0, which the details view
    	// ensures by disabling previous on row 0.
    	int rowId = rowIdParam.intValue()-1;
       	// Ensure the new record is selected and visible
        customersTable.clearSelection();
        customersTable.addRowSelectionInterval(rowId, rowId);
        // Get customerID
        long customerID = (Long)customersModel.getKeyValueAt(rowId, 0);
		// Enable 'previous' and 'next' buttons
		boolean enablePrevious = true;
		if (rowId == 0) {
			enablePrevious = false;
		}
        details.find(rowId, customerID, enablePrevious, true);
    }

    public void nextRecord(CustomerDetails details, Integer rowIdParam) throws Exception {
    	// Steps the details view to the row below and selects it; previous stays enabled because
    	// the row just left lies above, and next is disabled on reaching the page's last row.
    	int rowId = rowIdParam.intValue()+1;
       	// Ensure the new record is selected and visible
        customersTable.clearSelection();
        customersTable.addRowSelectionInterval(rowId, rowId);
        // Get customerID
        long customerID = (Long)customersModel.getKeyValueAt(rowId, 0);
		// Enable 'previous' and 'next' buttons
		boolean enableNext = true;
		if (rowId == customersModel.getRowCount()-1) {
			enableNext = false;
		}
        details.find(rowId, customerID, true, enableNext);
    }

    public void keyPressed(KeyEvent ke) {
	}

    public void keyReleased(KeyEvent ke) {
	}

    public void keyTyped(KeyEvent ke) {
    	// Enter starts the navigation bar's find action.
    	if (ke.getKeyChar() == '\n') {
        	Params.navigation.actionFind();
    	}
	}

    /**
     * Disables the actions, works out the user's sales-rep restrictions, fills the filter lists
     * and, for a restricted user, fixes and disables the sales-rep box. SQL errors in the security
     * lookups are shown in a dialog and the flags keep their earlier values.
     */
    public void init() {
    	// Check access security rights
    	emailCustomer.setEnabled(false);
        customerLetter.setEnabled(false);
        addressLabel.setEnabled(false);
		exportToExcel.setEnabled(false);
 		exportToCSV.setEnabled(false);
 		// Security
       	if (Params.securityEnabled == true && !Params.userID.equals("SYSTEM")) {
    		// Customer security
    		String query =" select RestrictCustomerBySalesRep"+
						  " from   tblAccessRights"+
						  " where  UserID = ?";
    		try {
				PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
				statement.setString(1, Params.userID);
				ResultSet resultSet = statement.executeQuery();
				// When the user has no tblAccessRights row, the flag keeps whatever value it
				// already had.
				if (resultSet.next() == true) {
	        		String restrictCustomerBySalesRepStr = resultSet.getString(1);
	        		if (restrictCustomerBySalesRepStr != null && restrictCustomerBySalesRepStr.equals("T")) {
	        			restrictCustomerBySalesRep = true;
	        		} else {
	        			restrictCustomerBySalesRep = false;
	        		}
	        	}
	        	resultSet.close();
	        	statement.close();
		    } catch(SQLException ex){
	  	    	JOptionPane.showMessageDialog(Params.frame,
 	          	ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),
 	          	"Error", JOptionPane.ERROR_MESSAGE);
		    }
    		// Check if not restricted by sales rep but is on the restrict customer list (only if securityEnabled = T)
     		if (restrictCustomerBySalesRep == false) {
    			// The list restriction applies only to users not already fixed to their own rep;
    			// any row at all for the user in tblCustomerAccessRights turns it on.
    			boolean exists = false;
    			query =" select 0"+
    					 " from   tblCustomerAccessRights"+
    					 " where  UserID = ?";
    			try {
    				PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
    				statement.setString(1, Params.userID);
    				ResultSet resultSet = statement.executeQuery();
    				if (resultSet.next() == true) {
    					exists = true;
    				}
    				resultSet.close();
    				statement.close();
    			} catch(SQLException ex){
    				JOptionPane.showMessageDialog(Params.frame,
    						ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),
    						"Error", JOptionPane.ERROR_MESSAGE);
    			}
    			restrictCustomerBySalesRepList = exists;
    		}
    	} else {
    		// Security off, or the SYSTEM user: both restrictions are cleared.
    		restrictCustomerBySalesRep = false;
    		restrictCustomerBySalesRepList = false;
    	}
       	// Get combobox data lists
       	try {
    		// getUsers runs after the flags are set because its query depends on the list
    		// restriction.
    		getUsers();
    		getCustomerGroups();
    		getCustomerChannels();
    		getContactPositions();
       	} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
       	}
       	// Security: restricted users are fixed to their own sales rep
        if (restrictCustomerBySalesRep == true) {
        	// Set sales rep
			salesRep.setSelectedItem(getUserName(Params.userID));
			// Disable sales rep
			salesRep.setEnabled(false);
        }
    }

	public void clearFilter() {
        customerNameContains.setText("");
        // For a restricted user the sales-rep box keeps the user's own name. The archived box and
        // the contact position are not reset here.
        if (restrictCustomerBySalesRep == false) salesRep.setSelectedIndex(0); // Security
        customerGroup.setSelectedIndex(0);
        customerStatus.setSelectedIndex(0);
        customerChannel.setSelectedIndex(0);
	}

	/**
	 * Drops the shared where clause and all rows, hides the paging controls and disables the
	 * actions until the next search.
	 */
	public void clear() {
		whereClause=null;
		customersModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
        emailCustomer.setEnabled(false);
        customerLetter.setEnabled(false);
        addressLabel.setEnabled(false);
		exportToExcel.setEnabled(false);
 		exportToCSV.setEnabled(false);
	}

	public void find() {
    	// The advanced search dialog is created once and reused on later calls.
    	if (customerSearchDetails==null) customerSearchDetails = new CustomerSearchDetails(this);
    	customerSearchDetails.show();
	}
	
    public void customerSearch(String whereClause) {
    	// The quick-filter fields are reset first, so they no longer show criteria that are not
    	// part of this clause.
    	clearFilter();
    	this.whereClause = whereClause;
    	customerSearch();
    }
    
	public void customerSearch() {
    	// Runs the shared clause through the model, loading a first page of up to 200 rows, then
    	// sets up the table and controls for an empty or non-empty result; wait cursors cover the
    	// frame, this panel and the header while it runs.
    	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        customersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Execute search query and load first 200 records
        try {
        	// Count errors are shown inside executeQuery; errors loading the page reach this
        	// dialog, and the table setup below still runs.
        	customersModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame,
	  			e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
        // Set column sizes and cell types
        setColumnSizes();
        // The reload fired a null event that rebuilt the columns and cleared the selection, so
        // widths and cells are reapplied here and, when rows exist, row 0 is selected below.
        setColumnCells();
        // Check no records were found
		if (customersModel.getRowCount() < 1) {
			// No rows: the paging controls are hidden, the status bar reports it and every action
			// that needs rows is disabled.
			customersModel.clear();
			customersModel.clear();
			setColumnSizes();
			setColumnCells();
        	navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found"); // Display message in status bar	
            emailCustomer.setEnabled(false);
            customerLetter.setEnabled(false);
            addressLabel.setEnabled(false);
    		exportToExcel.setEnabled(false);
     		exportToCSV.setEnabled(false);
		} else {
			// Ensure the first record is selected and visible
			customersTable.addRowSelectionInterval(0,0);
			customersTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A new search always starts on the first page, so back is disabled; forward is
			// enabled only when more rows remain.
			navigateBack.setEnabled(false);
			if (customersModel.getEndOfRecords() == false) {
			    navigateForward.setEnabled(true);
			}
            emailCustomer.setEnabled(true);
            customerLetter.setEnabled(true);
            addressLabel.setEnabled(true);
    		exportToExcel.setEnabled(true);
     		exportToCSV.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		customersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add() {
		// Ends any cell edit so that the edited value is committed before the add-customer wizard
		// opens.
		if (customersTable.isEditing()) {
			if (customersTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)customersTable.getCellEditor()).stopCellEditing();
			}
			if (customersTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor)customersTable.getCellEditor()).stopCellEditing();
			}
		}
		new AddCustomerWizard(this, Params.frame);
	}

    private void editCell(final int row, final int column) {
    	// Deferred with EventQueue.invokeLater so the selection and edit start after the current
    	// event has been handled.
    	EventQueue.invokeLater(new Runnable() {
    		public void run() {
        		customersTable.clearSelection();
        		customersTable.addRowSelectionInterval(row, row);
    			customersTable.editCellAt(row, column);
        		customersTable.requestFocus();
    			((DefaultCellEditor)(customersTable.getCellEditor(row, column))).getComponent().requestFocus();
    		}
    	} );
    }
	
	public void save() throws Exception {
	}
	
	/**
	 * Removes every selected row, deleting the customer from the database when it exists there;
	 * throws when nothing is selected.
	 */
	public void delete() throws Exception {
		if (customersTable.isEditing()) {
			if (customersTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)customersTable.getCellEditor()).stopCellEditing();
			}
			if (customersTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor)customersTable.getCellEditor()).stopCellEditing();
			}
		}
		int rowId = 0;
		if (customersTable.getSelectedRowCount() > 0) {
			rowId = customersTable.getSelectedRow();
			int[] selectRows = customersTable.getSelectedRows();
			// Rows go from the highest selected index down, since getSelectedRows is in ascending
			// order and removing a row shifts only the rows below it. Example: with rows 2 and 5
			// selected, row 5 goes first, then row 2.
			for (int i=customersTable.getSelectedRowCount()-1; i>=0; i--) {
				rowId = selectRows[i];
				try {
					customersModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				if (customersModel.getRowCount() > 0) {
					customersTable.clearSelection();
					// After each removal the row above is selected, or row 0 when the first row
					// was removed.
					if (rowId==0) {
						customersTable.addRowSelectionInterval(0, 0);
					} else {
						customersTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
		    		emailCustomer.setEnabled(true);
		    		customerLetter.setEnabled(true);
		    		addressLabel.setEnabled(true);
		    		exportToExcel.setEnabled(true);
		    		exportToCSV.setEnabled(true);
		        } else {
		    		emailCustomer.setEnabled(false);
		    		customerLetter.setEnabled(false);
		    		addressLabel.setEnabled(false);
		    		exportToExcel.setEnabled(false);
		    		exportToCSV.setEnabled(false);
		        }
			}
		} else {
			throw new Exception("No Row Selected");
		}
    }

    /**
     * Always reports no unsaved changes.
     */
    public boolean modified() {
		return false;
    }

	public void dialogClosed() {
		requestFocus();
	}

	public void refreshRows() throws Exception {
	}

	/**
	 * Holds one page of results as two parallel vectors: rows carry the four display strings and
	 * keys carry the customer ID as a Long in column 0. Paging reruns the full query and reads
	 * forward past rows to reach the page, tracking its 1-based position in firstRecordSetRow and
	 * lastRecordSetRow.
	 */
	class CustomersModel extends AbstractTableModel { 
		String query;
		String countQuery;
		/**
		 * Shared by the count, page and row-check reads; each one closes it when done.
		 */
		ResultSet resultSet;
		String columnNames[] = {"Name", "Address", "Contact Details", "Type"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Set when a page read runs out of rows; it stops nextRecordSet and disables the forward
		 * button.
		 */
		boolean endOfRecords=false;
		/**
		 * 1-based position of the page's first row.
		 */
		int firstRecordSetRow=1;
		/**
		 * 1-based position of the page's last row, 0 before any load.
		 */
		int lastRecordSetRow=0;
		int numRecords=0;
		/**
		 * Rows on the current page; previousRecordSet subtracts it when stepping back.
		 */
		int numCurrentSetRows=0;
		int numRecordSetRows=200;	// Records loaded per page

		public CustomersModel() {
		}

		/**
		 * Builds the page query and a matching count query from the shared where clause and sort,
		 * counts the matches, resets the paging position to the start and loads the first page. A
		 * count failure is shown, but the first page still loads.
		 */
		public void executeQuery() throws Exception {
			// Build query
			query=" select tblCustomer.ID,"+
				  "	     tblCustomer.TradingName,"+
				  "        tblAddress.Line1,"+
				  "        tblAddress.Line2,"+
				  "        tblAddress.Line3,"+
				  "        tblAddress.Town,"+
				  "        tblAddress.County,"+
				  "        tblAddress.Postcode,"+
				  "        tblAddress.Country,"+
					 "	     tblCustomer.Telephone,"+
					 "	     tblCustomer.Fax,"+
					 "	     tblCustomer.EmailAddress,"+
					 "	     tblCustomer.CustomerTypeID"+
				  " from "+
				  "	tblCustomer left join tblAddress on"+
				  "	tblAddress.ID = tblCustomer.AddressID";
			// The count uses the same join and where clause but no order by.
			countQuery=" select count(*)"+
				 	   " from "+
				 	   "	tblCustomer left join tblAddress on"+
				 	   "	tblAddress.ID = tblCustomer.AddressID";
			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}
			// Sort column 2 adds no order by, so those rows come back in the database's own order.
			if (sortColumn==0) {
				query += " order by tblCustomer.TradingName "+sortDirection;
			}
			if (sortColumn==1) {
				query += " order by tblAddress.Line1 "+sortDirection;
			}
			if (sortColumn==3) {
				query += " order by tblCustomer.CustomerTypeID "+sortDirection;
			}
	    	try {
	    		getNumRecords();
	    	} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
	    	}
	    	// A lastRecordSetRow of 0 makes nextRecordSet start reading at the very first row.
	    	firstRecordSetRow=1;
	    	lastRecordSetRow=0;
			endOfRecords=false;
	    	// Load first record set
	    	try {
	    		nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Stores the total match count for the paging label; numRecords keeps its old value if the
		 * count returns no row.
		 */
		public void getNumRecords() throws Exception {
		    try {
		    	resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch(SQLException ex){
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
		}
    	
		/**
		 * Loads the next page by rerunning the query and reading past the rows already shown.
		 * Returns without change at the end of the records or when the navigation bar's
		 * saveModifications returns false.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords == true) return;
			// Check if current record set modifications should be saved
			if (!Params.navigation.saveModifications()) return;
			// Reset all entries
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
		    // Get recordset
		    try {
		    	resultSet = Params.db_statement.executeQuery(query);
		    } catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		    }
			// Move recordset pointer to the last row read
			if (lastRecordSetRow > 0) {
				// Example: after the first page lastRecordSetRow is 200, so 200 rows are read
				// past, firstRecordSetRow ends at 201, and rows 201 to 400 are loaded; on the
				// first load nothing is skipped and firstRecordSetRow stays 1.
				firstRecordSetRow=1;
				// Read to the relevant position in the recordset
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			// Read recordset
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Steps back one page by rerunning the query and reading up to the start of the page
		 * before the current one. Returns without change on the first page or when
		 * saveModifications returns false.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) return;
			// Check if current record set modifications should be saved
			if (!Params.navigation.saveModifications()) return;
			// Reset all entries
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
		    // Get recordset
		    try {
		    	resultSet = Params.db_statement.executeQuery(query);
		    } catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		    }
			// Move recordset pointer to the required row
			if (firstRecordSetRow > 1) {
				// Leaving a later page, so more rows lie ahead again.
				endOfRecords = false;
				firstRecordSetRow=1;
				// Read to the relevant position in the recordset
				while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow is set to the row just before the new page, and loadRecordSet
				// counts it up again; from the second page it becomes 0 and the first page
				// reloads.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			// Read recordset
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}
		
		/**
		 * Reads up to numRecordSetRows rows from the current cursor into fresh page vectors,
		 * advancing lastRecordSetRow once per row, and sets endOfRecords when the cursor runs out
		 * first. It ends with a null change event, which makes the table rebuild its columns, and
		 * updates the paging label.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
	    	// Read recordset
   			for (int row=0; row<numRecordSetRows; row++) {
   				if (resultSet.next() == false) {
   					endOfRecords=true;
   					break;
   				}
   				long ID = resultSet.getLong(1);
   				String customerName = resultSet.getString(2);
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
   				int customerTypeID = resultSet.getInt(13);
   				if (customerName != null) customerName = customerName.trim(); else customerName = "";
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
   	    	    // Contact details list phone, fax and email, one per line, each only when
   	    	    // non-empty; a customer with none of them gets an empty cell.
   	    	    String contactDetails = "";
   				if (phoneNumber != null && !phoneNumber.equals("")) {
  					if (!contactDetails.equals("")) contactDetails += "\n";
  					contactDetails += "Phone: "+phoneNumber;
   	    	    }
   				if (faxNumber != null && !faxNumber.equals("")) {
  					if (!contactDetails.equals("")) contactDetails += "\n";
  					contactDetails += "Fax:       "+faxNumber;
   	    	    }
   				if (emailAddress != null && !emailAddress.equals("")) {
  					if (!contactDetails.equals("")) contactDetails += "\n";
  					contactDetails += "Email:   "+emailAddress;
   	    	    }
   				Vector<Object> newRow = new Vector<Object>();
		   		newRow.addElement(customerName);
		   		newRow.addElement(address);
				newRow.addElement(contactDetails);
				// The type ID indexes Params.customerTypes directly.
				newRow.addElement(Params.customerTypes[customerTypeID]);
		   		rows.addElement(newRow);
		   		Vector<Object> newKey = new Vector<Object>();
		   		newKey.addElement(new Long(ID));
		   		keys.addElement(newKey);
		   		numCurrentSetRows++;
		   		lastRecordSetRow++;
           	}
   			try {
   				fireTableChanged(null);
   			} catch (Exception e) {
   			}
	        // Shows the page's first and last rows and, through getNumRecordSetRows, the total
	        // match count, as in "Records 201 to 400 [of 450]".
	        navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
		}
		
	    /**
	     * Empties the page without touching the paging counters; the null event rebuilds the
	     * table's columns.
	     */
	    public void clear() {
   			rows = new Vector<Vector<Object>>();
   			keys = new Vector<Vector<Object>>();
			try {
   				fireTableChanged(null);
       		} catch (Exception e) {
       		}
	    }
	    
	    /**
	     * Inserts four null cells and a null key at rowId, shifting later rows down; the null key
	     * tells checkDBRow that the row has no database record.
	     */
	    public void addRow(int rowId) {
	    	Vector<Object> newRow = new Vector<Object>();
	    	newRow.addElement(null);
	    	newRow.addElement(null);
			newRow.addElement(null);
	    	newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
	   		Vector<Object> newKey = new Vector<Object>();
	   		newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			try {
   				fireTableChanged(null);
       		} catch (Exception e) {
       		}
	    }

	    /**
	     * Calls Customer.deleteCustomer only when checkDBRow finds the customer, then lowers the
	     * page and total counters. The row leaves both vectors in either case, unless the delete
	     * throws first.
	     */
	    public void deleteRow(int rowId) throws Exception {
	    	try {
	    		if (checkDBRow(rowId)) {
                    long customerID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                	try {
                		Customer.deleteCustomer(customerID);
                		lastRecordSetRow--;
                		numCurrentSetRows--;
                		numRecords--;
                	} catch (Exception ex) {
                		throw ex;
                	}
    			}
		    } catch (Exception e) {
		    	throw e;
		    }
	    	rows.removeElementAt(rowId);
	    	keys.removeElementAt(rowId);
	        fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * True only when the row has a key and tblCustomer still holds that ID; a null key, as
         * left by addRow, gives false without a query.
         */
        private boolean checkDBRow(int rowId) throws Exception {
        	boolean DBrecord = false;
        	if (getKeyValueAt(rowId, 0) != null) {
                long customerID = ((Long)getKeyValueAt(rowId, 0)).longValue();
		    	try {
		    		String query =" select 0"+
							  	  " from   tblCustomer"+
							  	  " where  ID = "+customerID;
		    		resultSet = Params.db_statement.executeQuery(query);
		    		if (resultSet.next()) {
			    		DBrecord = true;
		    		}
		    		resultSet.close();
				} catch(SQLException ex){
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());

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
	    
	    /**
	     * Returns the total match count, not the page size.
	     */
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
	    	if (columnNames[column] != null) {
	    		return columnNames[column];
	    	} else {
	    		return "";
	    	}
	    }

	    public Class getColumnClass(int column) {
	    	if (column==0) return String.class;
	    	if (column==1) return String.class;
	    	if (column==2) return String.class;
	    	if (column==3) return String.class;
	    	return Object.class;
	    }

	    /**
	     * Every cell is editable, so any cell can open the multi-line editor set for its column.
	     */
	    public boolean isCellEditable(int row, int column) {
	    	return true;
	    }

	    /**
	     * A key row has only column 0, the customer ID.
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
	     * Changes the key without firing an event, since keys are not displayed.
	     */
	    public void setKeyValueAt(Object value, int row, int column) {
	     	Vector<Object> keyRow = keys.elementAt(row);
	     	keyRow.setElementAt(value, column);
	    }
	    
		/**
		 * Fires a single-cell update, which repaints that cell without rebuilding the columns.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
	
	/**
	 * Value carried from getSelectedCustomers to the email, letter and label builders; contactID
	 * is 0 when no contact position was applied.
	 */
	class SelectedCustomer {
		private long customerID;
		private long addressID;
		private long contactID;
		private String customerName;
		private String customerAddress;
		private String customerEmailAddress;
		
		SelectedCustomer() {
		}

		/**
		 * The only place the fields are set; there are no setters.
		 */
		SelectedCustomer(long customerID, long addressID, long contactID, String customerName, String customerAddress, String customerEmailAddress) {
			this.customerID = customerID;
			this.addressID = addressID;
			this.contactID = contactID;
			this.customerName = customerName;
			this.customerAddress = customerAddress;
			this.customerEmailAddress = customerEmailAddress;
		}

		public long getCustomerID() {
			return customerID;
		}
		public long getAddressID() {
			return addressID;
		}
		public long getContactID() {
			return contactID;
		}
		public String getCustomerName() {
			return customerName;
		}
		public String getCustomerAddress() {
			return customerAddress;
		}
		public String getCustomerEmailAddress() {
			return customerEmailAddress;
		}
	}
}
