/*
 * Swing panel that edits one POS kit stock record (a kit, a warehouse and a free quantity) stored
 * in tblPOSKitStock, reading and writing through the shared statements in Params. The host object
 * passed as parent drives it by calling init, find, add, save, modified and clear. This panel in
 * turn calls the host's public no-argument actionSave, previousRecord and nextRecord by
 * reflection. init must run before any find, because it fills the ID/name vectors that back both
 * combo boxes and every name-to-ID lookup. The add and remove buttons save through the host,
 * create or remove kit items through the items panel, adjust the shown totals, and add the signed
 * change to a per-day allocation row.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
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
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * The parent is held only as Object; it is reached by reflection or handed on to the history
 * panels, so any host works as long as it exposes public actionSave, previousRecord and nextRecord
 * methods.
 */
class POSKitStockItem extends JPanel {
	// Frame and parent
	private Object parent;
	/**
	 * Owns every error box and history dialog this panel opens, and is the frame the history
	 * dialogs are centred on.
	 */
	private JFrame parentFrame;
	/**
	 * Only decides whether the previous/next buttons are placed on screen; whether they are
	 * enabled is set separately by find and clear.
	 */
	private boolean showNavigation;
	
	// POSKitStock details
	private long posKitStockID;
	/**
	 * Both arrows are disabled by clear and re-enabled only through the flags passed to find(long,
	 * boolean, boolean).
	 */
	private JButton previous = new JButton(Images.upIcon);
	private JButton next     = new JButton(Images.downIcon);
	/**
	 * The combos start with empty lists; getPOSKits and getWarehouses later swap in the loaded
	 * name vectors through setDataList.
	 */
	private AutoCompleteComboBox posKitName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
	
	// POSKitStock level
	private NumberField totalQuantity          = new NumberField(8);
	/**
	 * totalQuantity is labelled free stock and is the only quantity saved. The allocated figure
	 * comes from unpicked orders in find, and the third field shows free plus allocated.
	 */
	private NumberField totalQuantityAllocated = new NumberField(8);
	private NumberField totalQuantityTotal     = new NumberField(8);
	/**
	 * These four values seed both spinner models, giving each a start of 1, a range of 1 to 999
	 * and a step of 1.
	 */
	private Integer value = new Integer(1);
	private Integer min   = new Integer(1);
	private Integer max   = new Integer(999);
	private Integer step  = new Integer(1);
	
	// Add POSKit stock
	private SpinnerNumberModel addStockQuantityModel = new SpinnerNumberModel(value, min, max, step);
	/**
	 * Nothing in this panel changes this model's maximum, so the add spinner keeps the 999
	 * ceiling.
	 */
	private JSpinner addStockQuantity                = new JSpinner(addStockQuantityModel);
	
	// Remove POSKit stock
	private SpinnerNumberModel removeStockQuantityModel = new SpinnerNumberModel(value, min, max, step);
	/**
	 * The maximum of this model is reset to the free quantity after every find, add, clear,
	 * addStock and removeStock, which caps the remove spinner at the stock on hand.
	 */
	private JSpinner removeStockQuantity                = new JSpinner(removeStockQuantityModel);
	
	// POSKit stock buttons
	private JButton addStock = new JButton("Add");
	private JButton removeStock = new JButton("Remove");
	/**
	 * Both history buttons carry the same caption; the first opens the allocation history and the
	 * second opens the item history.
	 */
	private JButton showPOSKitStockAllocationHistory = new JButton("History");
	private JButton showPOSKitStockItemHistory = new JButton("History");
	
	// POSKitStock items
	private POSKitStockItems items;
	
	// POSKitStock allocation history
	private POSKitStockAllocationHistory posKitStockAllocationHistory;

	// POSKitStock item history
	private POSKitStockItemHistory posKitStockItemHistory;
	
	// Misc private variables
	private boolean finding = false;
	/**
	 * finding is true while find() fills the combos, so the combo listeners record the new index
	 * but skip their reload. foundPOSKitStock tells modified() whether a stored row exists to
	 * compare against, and it gates the item reload in find().
	 */
	private boolean foundPOSKitStock = false;
	/**
	 * These are parallel vectors: entry i of an ID vector belongs to entry i of its name vector.
	 * After loading, entry 0 is the blank name with ID 0, in the same order as the combo list, so
	 * a combo index of 0 means nothing is selected.
	 */
	private Vector<Integer> posKitIDs = new Vector<Integer>();
	private Vector<String> posKitNames = new Vector<String>();
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	/**
	 * These hold the last combo index the listeners acted on. The action and item listeners both
	 * update it, so whichever fires first handles a change and the other sees an equal index and
	 * does nothing.
	 */
	private int currentPOSKitIndex = 0;
	private int currentWarehouseIndex = 0;
	
	// Constructor
	POSKitStockItem(Object parent, JFrame parentFrame, boolean showNavigation) {
		// The items panel receives this panel as its parent, while both history panels receive the
		// outer host. setupPanel runs last because it places the already built items panel into
		// the tab pane.
		super();
		
		// Setup frame and parent
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.showNavigation = showNavigation;
		
		// Setup POSKitStock items
		items = new POSKitStockItems(this, this.parentFrame);
		
		// Setup POSKitStock allocation history
		posKitStockAllocationHistory = new POSKitStockAllocationHistory(this.parent, this.parentFrame);
		
		// Setup POSKitStock item history
		posKitStockItemHistory = new POSKitStockItemHistory(this.parent, this.parentFrame);
		
		// Setup panel
		setupPanel();
	}

	// Setup panel
	private void setupPanel() {
		// Previous POSKitStock button
		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
				    // No falls through to the move, Cancel stays; only Yes saves first. If the
				    // save fails, the error dialog is shown and the move is skipped.
				    if(modified()) {
				    	int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				    	if(option == JOptionPane.YES_OPTION) actionSave();
				    	else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
				    }
				    // The move itself is delegated to the host's previousRecord; this panel does
				    // not reload itself here.
				    previousRecord();
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,
							                      ex.getMessage(),
							                      "Error",
							                      JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Next POSKitStock button
		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		// This follows the same save prompt rules as the previous button, then delegates to the
		// host's nextRecord.
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
				    if(modified()) {
				    	int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				    	if(option == JOptionPane.YES_OPTION) actionSave();
				    	else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
				    }
				    nextRecord();
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,
				                                  ex.getMessage(),
				                                  "Error",
				                                  JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// POSKit name field
		posKitName.setEditable(true);
		posKitName.setBackground(Color.white);
		posKitName.setStrict(true);
		// When the user picks a different kit outside a find, this reads the kit stored for the
		// current record and reloads the item list only if the pick differs. For example, with kit
		// 7 stored and a kit with ID 9 picked, it calls items.find(9, record). For an unsaved
		// record no row is found and the stored ID stays 0, so any non-blank pick triggers the
		// reload.
		posKitName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if(posKitName.getSelectedIndex() != currentPOSKitIndex) {
					currentPOSKitIndex = posKitName.getSelectedIndex();
					if(!finding) {
						try {
							int id = 0;
							String query = " select POSKitID" +
							               " from   tblPOSKitStock" +
							               " where  ID = "+posKitStockID;
							ResultSet resultSet = Params.db_statement.executeQuery(query);
						    if(resultSet.next()) id = resultSet.getInt(1);
						    resultSet.close();
						    // Comparing with the stored kit rather than the previous selection
						    // means that switching back to the saved kit does not reload the list.
						    if(id != getPOSKitID((String)posKitName.getSelectedItem()))
							    items.find(getPOSKitID((String)posKitName.getSelectedItem()), posKitStockID);
						}
						catch(SQLException ex) {
							JOptionPane.showMessageDialog(parentFrame,
									                      ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),
									                      "Error", JOptionPane.ERROR_MESSAGE);
						}
						catch(Exception ex) {
							JOptionPane.showMessageDialog(parentFrame,
									                      ex.getMessage(),
									                      "Error",
									                      JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		});
		// This repeats the action listener's work for item events. It handles only SELECTED
		// events, and the shared index guard stops a second reload for a change the action
		// listener already handled.
		posKitName.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				if(ie.getStateChange() == ItemEvent.SELECTED) {
					if(posKitName.getSelectedIndex() != currentPOSKitIndex) {
						currentPOSKitIndex = posKitName.getSelectedIndex();
						if(!finding) {
							try {
								int id = 0;
								String query = " select POSKitID" +
								               " from   tblPOSKitStock" +
								               " where  ID = "+posKitStockID;
								ResultSet resultSet = Params.db_statement.executeQuery(query);
							    if(resultSet.next()) id = resultSet.getInt(1);
							    resultSet.close();
							    if(id != getPOSKitID((String)posKitName.getSelectedItem()))
								    items.find(getPOSKitID((String)posKitName.getSelectedItem()), posKitStockID);
							}
							catch(SQLException ex) {
								JOptionPane.showMessageDialog(parentFrame,
										                      ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),
										                      "Error", JOptionPane.ERROR_MESSAGE);
							}
							catch(Exception ex) {
								JOptionPane.showMessageDialog(parentFrame,
										                      ex.getMessage(),
										                      "Error",
										                      JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});
		
		// Warehouse name field
		warehouseName.setEditable(true);
		warehouseName.setBackground(Color.white);
		warehouseName.setStrict(true);
		// The change test here uses the stored WarehouseID, but the reload still passes the
		// selected kit's ID and the record ID, the only two values items.find takes.
		warehouseName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if(warehouseName.getSelectedIndex() != currentWarehouseIndex) {
					currentWarehouseIndex = warehouseName.getSelectedIndex();
					if(!finding) {
						try {
							int id = 0;
							String query = " select WarehouseID" +
							               " from   tblPOSKitStock" +
							               " where  ID = "+posKitStockID;
							ResultSet resultSet = Params.db_statement.executeQuery(query);
						    if(resultSet.next()) id = resultSet.getInt(1);
						    resultSet.close();
						    if(id != getWarehouseID((String)warehouseName.getSelectedItem()))
								items.find(getPOSKitID((String)posKitName.getSelectedItem()), posKitStockID);
						}
						catch(SQLException ex) {
							JOptionPane.showMessageDialog(parentFrame,
									                      ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),
									                      "Error", JOptionPane.ERROR_MESSAGE);
						}
						catch(Exception ex) {
							JOptionPane.showMessageDialog(parentFrame,
									                      ex.getMessage(),
									                      "Error",
									                      JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		});
		// This is the item-event twin of the warehouse action listener, guarded by the same shared
		// warehouse index.
		warehouseName.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				if(ie.getStateChange() == ItemEvent.SELECTED) {
					if(warehouseName.getSelectedIndex() != currentWarehouseIndex) {
						currentWarehouseIndex = warehouseName.getSelectedIndex();
						if(!finding) {
							try {
								int id = 0;
								String query = " select WarehouseID" +
								               " from   tblPOSKitStock" +
								               " where  ID = "+posKitStockID;
								ResultSet resultSet = Params.db_statement.executeQuery(query);
							    if(resultSet.next()) id = resultSet.getInt(1);
							    resultSet.close();
							    if(id != getWarehouseID((String)warehouseName.getSelectedItem()))
								    items.find(getPOSKitID((String)posKitName.getSelectedItem()), posKitStockID);
							}
							catch(SQLException ex) {
								JOptionPane.showMessageDialog(parentFrame,
										                      ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),
										                      "Error", JOptionPane.ERROR_MESSAGE);
							}
							catch(Exception ex) {
								JOptionPane.showMessageDialog(parentFrame,
										                      ex.getMessage(),
										                      "Error",
										                      JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});
		
		// Navigation panel
		JPanel navigationPanel = new JPanel();
		// The arrows sit to the right of the kit combo on the same row, and only when
		// showNavigation is set.
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
		
		// POSKitStock details panel
		JPanel row0Panel = new JPanel(); // Name
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("POS kit:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(posKitName);
		if(showNavigation) row1Panel.add(navigationPanel);
		JPanel row2Panel = new JPanel(); // Warehouse
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Warehouse:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(warehouseName);
		// The kit and warehouse label and field rows are stacked vertically with 2-pixel gaps
		// between them.
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		
		// Main top panel
		JPanel topPanel = new JPanel();
		// The kit and warehouse details go at the top and the stock level grid below them, with a
		// 10-pixel gap between.
		topPanel.setLayout(new BorderLayout(0, 10));
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		topPanel.add(posKitStockLevelPanel(), BorderLayout.SOUTH);
		
		// Tabbed pane for POSKitStock items
		JTabbedPane posKitStockPane = new JTabbedPane();
		// The items panel is the only tab.
		posKitStockPane.add("Item(s)", items);
		
		// POSKitStock details panel
		setLayout(new BorderLayout(0, 10));
		add(topPanel,     BorderLayout.NORTH);
		add(posKitStockPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	// POSKitStock levels
	private JPanel posKitStockLevelPanel() {
		// POSKitStock level fields
		totalQuantity.setHorizontalAlignment(JTextField.RIGHT);
		// All three quantity fields are read-only. Their values change only through find, add,
		// clear, addStock and removeStock.
		totalQuantity.setEditable(false);
		totalQuantityAllocated.setHorizontalAlignment(JTextField.RIGHT);
		totalQuantityAllocated.setEditable(false);
		totalQuantityTotal.setHorizontalAlignment(JTextField.RIGHT);
		totalQuantityTotal.setEditable(false);
		
		// Buttons
		addStock.setFont(addStock.getFont().deriveFont(11.0f));
		addStock.setPreferredSize(new Dimension(60, 21));
		addStock.setMnemonic('A');
		addStock.setToolTipText("Add POS kit stock");
		// The host's actionSave runs here and then twice more inside addStock, before and after
		// the stock change, so a failed save stops the add before any item is created.
		addStock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					addStock();
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,
			                                      ex.getMessage(),
			                                      "Error",
			                                      JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		addStockQuantity.setFont(addStockQuantity.getFont().deriveFont(11.0f));
		addStockQuantity.setPreferredSize(new Dimension(40, 21));
		
		removeStock.setFont(removeStock.getFont().deriveFont(11.0f));
		removeStock.setPreferredSize(new Dimension(60, 21));
		removeStock.setMnemonic('R');
		removeStock.setToolTipText("Remove POS kit stock");
		// This saves first in the same way as the add button, so a failed save leaves stock
		// untouched. removeStock then saves again before and after its changes.
		removeStock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					removeStock();
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,
			                                      ex.getMessage(),
			                                      "Error",
			                                      JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		removeStockQuantity.setFont(removeStockQuantity.getFont().deriveFont(11.0f));
		removeStockQuantity.setPreferredSize(new Dimension(40, 21));
		
		showPOSKitStockAllocationHistory.setFont(showPOSKitStockAllocationHistory.getFont().deriveFont(11.0f));
		showPOSKitStockAllocationHistory.setPreferredSize(new Dimension(60, 21));
		showPOSKitStockAllocationHistory.setToolTipText("Show the POS kit stock allocation history");
		// Each history button builds a fresh dialog around a history panel that is kept for the
		// life of this panel.
		showPOSKitStockAllocationHistory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showPOSKitStockAllocationHistory();
			}
		});
		
		showPOSKitStockItemHistory.setFont(showPOSKitStockItemHistory.getFont().deriveFont(11.0f));
		showPOSKitStockItemHistory.setPreferredSize(new Dimension(60, 21));
		showPOSKitStockItemHistory.setToolTipText("Show the POS kit stock history");
		showPOSKitStockItemHistory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showPOSKitStockItemHistory();
			}
		});
		
		// Labels
		JLabel totalQuantityTitle = new JLabel("Total Quantity");
		JLabel freePOSKitStock = new JLabel("Free stock");
		JLabel allocatedPOSKitStock = new JLabel("Allocated stock");
		JLabel totalPOSKitStock = new JLabel("Total stock");
		
		// Titles
		JPanel totalQuantityTitlePanel = new JPanel();
		totalQuantityTitlePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		totalQuantityTitlePanel.add(totalQuantityTitle);
		
		// Free POSKitStock
		JPanel freePOSKitStockPanel = new JPanel();
		freePOSKitStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		freePOSKitStockPanel.add(freePOSKitStock);
		
		JPanel totalQuantityPanel = new JPanel();
		totalQuantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalQuantityPanel.add(totalQuantity);
		
		// Allocated POSKitStock
		JPanel allocatedPOSKitStockPanel = new JPanel();
		allocatedPOSKitStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		allocatedPOSKitStockPanel.add(allocatedPOSKitStock);
		
		JPanel totalQuantityAllocatedPanel = new JPanel();
		totalQuantityAllocatedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalQuantityAllocatedPanel.add(totalQuantityAllocated);
		
		// Total POSKitStock
		JPanel totalPOSKitStockPanel = new JPanel();
		totalPOSKitStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalPOSKitStockPanel.add(totalPOSKitStock);
		
		JPanel totalQuantityTotalPanel = new JPanel();
		totalQuantityTotalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalQuantityTotalPanel.add(totalQuantityTotal);
		
		// Add stock
		JPanel addStockPanel = new JPanel();
		addStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addStockPanel.add(addStock);
		addStockPanel.add(addStockQuantity);
		
		// Remove stock
		JPanel removeStockPanel = new JPanel();
		removeStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		removeStockPanel.add(removeStock);
		removeStockPanel.add(removeStockQuantity);
		
		// Show POSKitStock allocation history
		JPanel showPOSKitStockAllocationHistoryPanel = new JPanel();
		showPOSKitStockAllocationHistoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		showPOSKitStockAllocationHistoryPanel.add(showPOSKitStockAllocationHistory);
		
		// Show POSKitStock history
		JPanel showPOSKitStockItemHistoryPanel = new JPanel();
		showPOSKitStockItemHistoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		showPOSKitStockItemHistoryPanel.add(showPOSKitStockItemHistory);
		
		// POSKitStock levels details panel
		JPanel posKitStockLevelDetailsPanel = new JPanel();
		// The grid fills row by row across five columns, with blank labels holding the empty
		// cells. Row 1 holds only the title in column 2. Row 2 holds free stock, the add and
		// remove controls and the allocation history button. Row 3 holds allocated stock and the
		// item history button. Row 4 holds total stock. Each row needs exactly five adds, or every
		// later cell shifts.
		posKitStockLevelDetailsPanel.setLayout(new GridLayout(4, 5, 5, 5));
		posKitStockLevelDetailsPanel.add(new JLabel());
		posKitStockLevelDetailsPanel.add(totalQuantityTitlePanel);
		posKitStockLevelDetailsPanel.add(new JLabel());
		posKitStockLevelDetailsPanel.add(new JLabel());
		posKitStockLevelDetailsPanel.add(new JLabel());
		
		posKitStockLevelDetailsPanel.add(freePOSKitStockPanel);
		posKitStockLevelDetailsPanel.add(totalQuantityPanel);
		posKitStockLevelDetailsPanel.add(addStockPanel);
		posKitStockLevelDetailsPanel.add(removeStockPanel);
		posKitStockLevelDetailsPanel.add(showPOSKitStockAllocationHistoryPanel);
		
		posKitStockLevelDetailsPanel.add(allocatedPOSKitStockPanel);
		posKitStockLevelDetailsPanel.add(totalQuantityAllocatedPanel);
		posKitStockLevelDetailsPanel.add(showPOSKitStockItemHistoryPanel);
		posKitStockLevelDetailsPanel.add(new JLabel());
		posKitStockLevelDetailsPanel.add(new JLabel());
		
		posKitStockLevelDetailsPanel.add(totalPOSKitStockPanel);
		posKitStockLevelDetailsPanel.add(totalQuantityTotalPanel);
		
		posKitStockLevelDetailsPanel.add(new JLabel());
		posKitStockLevelDetailsPanel.add(new JLabel());
		posKitStockLevelDetailsPanel.add(new JLabel());
		
		// POSKitStock levels panel
		JPanel posKitStockLevelPanel = new JPanel();
		// The grid is wrapped in a left FlowLayout so it keeps its preferred size instead of
		// stretching across the width.
		posKitStockLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		posKitStockLevelPanel.add(posKitStockLevelDetailsPanel);
		posKitStockLevelPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
		
		// Return panel
		return posKitStockLevelPanel;
	}
	
	// Convert POSKit ID to name
	private String getPOSKitName(int posKitID) {
    	// This does a linear search; the cast boxes the ID, and indexOf matches by value, not by
    	// identity. An ID not in the list gives null.
    	String posKitName = null;
        int i = posKitIDs.indexOf((Integer)posKitID);
        if(i >= 0) {
        	posKitName = posKitNames.elementAt(i);
        }
        return posKitName;
	}
	
	// Convert POSKit name to ID
	private int getPOSKitID(String posKitName) {
    	// An unknown name gives 0, the same ID as the blank entry, so unmatched text reads as no
    	// selection. A null selection also gives 0 unless some loaded row had a null name. With
    	// duplicate names, the first one in list order wins.
    	Integer posKitID = new Integer(0);
        int i = posKitNames.indexOf(posKitName);
        if(i >= 0) {
        	posKitID = posKitIDs.elementAt(i);
        }
        return posKitID.intValue();
	}
	
	// Populate POSKit fields
	private void getPOSKits() throws Exception {
		// Both vectors are emptied and the blank entry with ID 0 is put first, so a reload always
		// starts from index 0 being blank.
		posKitIDs.removeAllElements();
		posKitNames.removeAllElements();
		
		posKitIDs.addElement(new Integer(0));
		posKitNames.addElement("");
		String query = " select ID,"+
		               "	    Name"+
		               " from	 tblPOSKit"+
		               " order by Name";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		        
			while(resultSet.next()) {
				int posKitID = resultSet.getInt(1);
				String posKitName = resultSet.getString(2);
				// Names are trimmed so that the combo text and the lookups agree; a null name is
				// kept as null.
				if(posKitName != null) posKitName = posKitName.trim();
				posKitIDs.addElement(new Integer(posKitID));
				posKitNames.addElement(posKitName);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			// The SQLException becomes a plain Exception whose message carries the SQL state and
			// vendor code, which the callers show as it is.
			throw new Exception(ex.getMessage()+
		                        " ["+ex.getSQLState()+"]"+
		                        " Database error code:"+ex.getErrorCode());
		}
		
		// This line is reached only after a successful query. On failure the vectors hold the
		// blank entry plus any rows read so far, while the combo is not given the new list.
		posKitName.setDataList(posKitNames);
		posKitName.setPreferredSize(new Dimension(400, 20));
	}
	
	// Convert warehouse ID to name
	private String getWarehouseName(int warehouseID) {
    	String warehouseName = null;
        int i = warehouseIDs.indexOf((Integer)warehouseID);
        if(i >= 0) {
        	warehouseName = warehouseNames.elementAt(i);
        }
        return warehouseName;
	}
	
	// Convert warehouse name to ID
	private int getWarehouseID(String warehouseName) {
    	Integer warehouseID = new Integer(0);
        int i = warehouseNames.indexOf(warehouseName);
        if(i >= 0) {
        	warehouseID = warehouseIDs.elementAt(i);
        }
        return warehouseID.intValue();
	}
	
	// Populate warehouse fields
	private void getWarehouses() throws Exception {
		// This mirrors getPOSKits for tblWarehouse: the blank entry with ID 0 comes first, then
		// the names sorted by name and trimmed.
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");
		String query = " select ID,"+
		               "	    Name"+
		               " from	 tblWarehouse"+
		               " order by Name";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		        
			while(resultSet.next()) {
				int warehouseID = resultSet.getInt(1);
				String warehouseName = resultSet.getString(2);
				if(warehouseName != null) warehouseName = warehouseName.trim();
				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage()+
		                        " ["+ex.getSQLState()+"]"+
		                        " Database error code:"+ex.getErrorCode());
		}
		
		// The warehouse combo gets the new list only after a successful load, and its preferred
		// width is set to 300 against 400 for the kit combo.
		warehouseName.setDataList(warehouseNames);
		warehouseName.setPreferredSize(new Dimension(300, 20));
	}
	
	// Save
	private void actionSave() throws Exception {
		// getMethod finds only public methods, inherited ones included, and a null parameter array
		// counts as no parameters. The InvocationTargetException is unwrapped so that the host's
		// own exception and message reach the error dialogs.
		try {
			Class[]  parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			throw e;
		}
		catch(IllegalAccessException e) {
			throw e;
		}
		catch(InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}
	
	// Move to previous record
	private void previousRecord() throws Exception {
		// This uses the same reflective pattern as actionSave, calling the host's public
		// previousRecord.
		try {
			Class[]  parameterTypes = null;
			Object[] arguments = null;
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			throw e;
		}
		catch(IllegalAccessException e) {
			throw e;
		}
		catch(InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}
	
	// Move to next record
	private void nextRecord() throws Exception {
		// This uses the same reflective pattern as actionSave, calling the host's public
		// nextRecord.
		try {
			Class[]  parameterTypes = null;
			Object[] arguments = null;
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e) {
			throw e;
		}
		catch(IllegalAccessException e) {
			throw e;
		}
		catch(InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	// Add and allocate stock
	private void addStock() throws Exception {
		// Save record
		actionSave();
		
		// Add POSKit records
		int quantity = ((Integer)addStockQuantity.getValue()).intValue();
		// The loop makes one addPOSKit call per unit, so a quantity of 3 creates three items for
		// this record.
		for(int i=0; i<quantity; i++) items.addPOSKit(posKitStockID);
		
		// Update stock totals
		totalQuantity.setNumber(totalQuantity.getNumber()+quantity);
		// Free and total stock both rise by the quantity while allocated is unchanged. For
		// example, free 5, allocated 3 and total 8 become free 8 and total 11 after adding 3. The
		// allocation row then gets +3, the host saves the new free count, the remove spinner
		// ceiling rises to 8, and the item list reloads.
		totalQuantityTotal.setNumber(totalQuantityTotal.getNumber()+quantity);
		
		// Update stock allocation
		updatePOSKitStockAllocation(quantity);
		
		// Save record
		actionSave();
		
		// Limit removable quantity to free stock
		removeStockQuantityModel.setMaximum(totalQuantity.getNumber());
		
		// Refresh POSKits list
		items.find(getPOSKitID((String)posKitName.getSelectedItem()), posKitStockID);
	}
	
	// Remove and deallocate stock
	private void removeStock() throws Exception {
		// Save record
		actionSave();
		
		// Check quantity
		int quantity = ((Integer)removeStockQuantity.getValue()).intValue();
		// The check runs after the first save but before any item is touched. For example, with
		// free stock 2, a request to remove 3 throws and nothing else changes.
		if(quantity > totalQuantity.getNumber()) throw new Exception("The quantity cannot be greater than the number of kits in stock");
		
		// Remove quantity from stock levels and update POSKit list
		for(int i=0; i<quantity; i++) {
			// Items are removed one at a time. If removePOSKit throws partway, the totals reflect
			// only the units already removed, and no allocation row is written.
			items.removePOSKit(posKitStockID);
			// Each unit removed lowers free and total stock by one: free 5 and total 8, minus 2,
			// become free 3 and total 6. After the loop, the negated quantity (-2) goes to the
			// allocation row.
			totalQuantity.setNumber(totalQuantity.getNumber()-1);
			totalQuantityTotal.setNumber(totalQuantityTotal.getNumber()-1);
		}
		
		// Update stock allocation
		updatePOSKitStockAllocation(quantity*-1);
		
		// Save record
		actionSave();
		
		// Limit removable quantity to free stock
		removeStockQuantityModel.setMaximum(totalQuantity.getNumber());
		
		// Refresh POSKits list
		items.find(getPOSKitID((String)posKitName.getSelectedItem()), posKitStockID);
	}
	
	// Update POSKit stock allocation
	private void updatePOSKitStockAllocation(int quantity) throws Exception {
		// Get today's date
		LightDateField today = new LightDateField();
		// The date field is used only to format today's date for SQL: getDBQueryDate for the where
		// clauses and getDBDate for the insert.
		today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		today.setDate(Params.getCurrentDate());
		
		// Check current allocation record
		boolean exists = false;
		// There is at most one allocation row per stock record and day, so this probe chooses
		// between an update and an insert.
		String query = " select 0"+
	                   " from   tblPOSKitStockAllocation"+
	                   " where  POSKitStockID = "+posKitStockID+
	                   " and    AllocationDate = "+today.getDBQueryDate();
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		        
			if(resultSet.next()) exists = true;
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage()+
		                        " ["+ex.getSQLState()+"]"+
		                        " Database error code:"+ex.getErrorCode());
		}
		
		// Update allocation
		if(exists) {
			// Changes made on the same day accumulate: adding 3 and then removing 1 leaves
			// QuantityAllocated at 2.
			String saveStatement = " update tblPOSKitStockAllocation"+
			                       " set    QuantityAllocated = QuantityAllocated + "+quantity+
			                       " where  POSKitStockID = "+posKitStockID+
			                       " and    AllocationDate = "+today.getDBQueryDate();
			try {
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage()+
     		                        " ["+ex.getSQLState()+"]"+
     		                        " Database error code:"+ex.getErrorCode());
			}
		}
		else {
			// The first change of the day inserts a row with the user ID, escaped by
			// SQLStringFormat, and the signed quantity, so a removal inserts a negative number.
			String saveStatement = " insert into tblPOSKitStockAllocation"+
	                               "   (POSKitStockID,"+
	                               "    AllocationDate,"+
	                               "    UserID,"+
	                               "    QuantityAllocated)"+
	                               " values"+
			                       " ("+posKitStockID+","+
			                       today.getDBDate()+",'"+
			                       StringManager.SQLStringFormat(Params.userID)+"',"+
			                       quantity+")";
			try {
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage()+
     		                        " ["+ex.getSQLState()+"]"+
     		                        " Database error code:"+ex.getErrorCode());
			}
		}
	}
	
	// Show POSKitStock allocation history
	private void showPOSKitStockAllocationHistory() {
		// Create dialog
		EscapeDialog dialog = new EscapeDialog(parentFrame,
				                              "POS Kit Stock Allocation History",
				                              false);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) { }
			public void windowClosing(WindowEvent e) { }
			public void windowClosed(WindowEvent e) { }
		});
		
		// Buttons
		JButton okay = new JButton("Ok");
		okay.setPreferredSize(new Dimension(75, 25));
		okay.addActionListener(new ActionListener() {
			// The Ok button only disposes the dialog; the history panel object stays owned by this
			// item panel.
			public void actionPerformed(ActionEvent ae) { dialog.dispose(); }
		});

		// Buttons panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonPanel.add(okay);
		
		// Button panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		// Add components to dialog pane
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 0));
		// The same history panel is added to each new dialog. A Swing component has only one
		// parent, so adding it here detaches it from any earlier dialog.
		panel.add(posKitStockAllocationHistory, BorderLayout.CENTER);
		panel.add(controlPanel,      BorderLayout.EAST);
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		// Find history
		posKitStockAllocationHistory.find(posKitStockID, 0L);
		
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.pack();
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// The dialog is centred on the parent frame. For example, a frame of 800x600 at (100,50)
		// and a dialog of 400x300 give offsets of (200,150), which places the dialog at (300,200).
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
	}
	
	// Show POSKitStock item history
	private void showPOSKitStockItemHistory() {
		// Create dialog
		EscapeDialog dialog = new EscapeDialog(parentFrame,
											   "POS Kit Stock History",
											   false);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) { }
			public void windowClosing(WindowEvent e) { }
			public void windowClosed(WindowEvent e) { }
		});
		
		// Buttons
		JButton okay = new JButton("Ok");
		okay.setPreferredSize(new Dimension(75, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { dialog.dispose(); }
		});

		// Buttons panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonPanel.add(okay);
		
		// Button panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		// Add components to dialog pane
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 0));
		// This builds the same dialog as the allocation history, but around the item history
		// panel, which find loads with the record ID alone.
		panel.add(posKitStockItemHistory, BorderLayout.CENTER);
		panel.add(controlPanel,      BorderLayout.EAST);
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		// Find history
		posKitStockItemHistory.find(posKitStockID);
		
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.pack();
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// The dialog is centred on the parent frame with the same arithmetic as the allocation
		// history dialog.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
	}
	
    // Check mandatory fields
	public void checkMand() throws Exception {
		// Index 0 is the blank entry. The kit is checked before the warehouse, and the first field
		// that fails gets focus and supplies the thrown message.
		if(posKitName.getSelectedIndex() == 0) {
			posKitName.requestFocus();
			throw new Exception("Please select a POS kit");
		}
		if(warehouseName.getSelectedIndex() == 0) {
			warehouseName.requestFocus();
			throw new Exception("Please select a warehouse");
		}
	}
	
	// Initialise details panel
	public void init() {
		// The item panel is set up first, then both lists are loaded. A load failure is only
		// shown, so clear still runs and the panel stays usable with whatever lists were loaded.
		items.init();
		
		try {
			getPOSKits();
			getWarehouses();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,
					                      ex.getMessage(),
					                      "Error",
					                      JOptionPane.ERROR_MESSAGE);
		}

		clear();
		posKitName.requestFocus();
	}
	
	// Clear details panel
	public void clear() {
		// An ID of 0 marks an unsaved record; save() inserts when no row exists for the current
		// ID.
		posKitStockID = 0;
		
		previous.setEnabled(false);
		next.setEnabled(false);
		
		// With finding false these selections fire the listeners. With the ID at 0 the stored
		// lookup finds no row, the stored ID stays 0 and matches the blank entry's 0, so no reload
		// happens.
		posKitName.setSelectedIndex(0);
		warehouseName.setSelectedIndex(0);
		
		// The quantity fields are blanked, and any exception from blanking is ignored.
		try { totalQuantity.setNumber(""); }
		catch(Exception e) { }
		try { totalQuantityAllocated.setNumber(""); }
		catch(Exception e) { }
		try { totalQuantityTotal.setNumber(""); }
		catch(Exception e) { }
		
		// The remove ceiling follows whatever the blank free field reads as.
		removeStockQuantityModel.setMaximum(totalQuantity.getNumber());
		
		items.clear();
		
		foundPOSKitStock = false;
		posKitName.requestFocus();
	}
	
	// Find POSKitStock record
	public void find(long posKitStockID, boolean enablePrevious, boolean enableNext) throws Exception {
		// clear runs first so no state from the previous record survives. The new ID and
		// navigation flags are set before the lookup.
		clear();
		this.posKitStockID = posKitStockID;
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);
		find();
	}
	
	// Find POSKitStock record
	public void find() throws Exception {
		// Setting finding here stops the combo selections below from triggering reloads. It is set
		// back to false only at the end, so an exception leaves it true until a later find
		// completes.
		finding = true;
		foundPOSKitStock = false;
		
		// Get POSKitStock details
		String query = " select tblPOSKit.Name,"+
		               "	 tblWarehouse.Name,"+
		               "        tblPOSKitStock.TotalQuantity"+
		               " from	 (tblPOSKitStock"+
		               " left join tblPOSKit"+
		               " on     tblPOSKit.ID = tblPOSKitStock.POSKitID)"+
		               " left join tblWarehouse"+
		               " on     tblWarehouse.ID = tblPOSKitStock.WarehouseID"+
		               " where	 tblPOSKitStock.ID = "+posKitStockID;
		
		try {
			// Left joins let a stock row whose kit or warehouse is missing still load, with null
			// names.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		        
			if(resultSet.next()) {
				posKitName.setSelectedItem(resultSet.getString(1));
				warehouseName.setSelectedItem(resultSet.getString(2));
				totalQuantity.setNumber(resultSet.getInt(3));
				
				// Get allocated stock
				String query2 = " select SUM(tblPOSOrderItem.QuantityOrdered)"+
		                        " from   tblPOSOrderItem,"+
		                        "        tblPOSOrder,"+
		                        "        tblPOSKitStock"+
		                        " where  tblPOSOrderItem.POSOrderID = tblPOSOrder.ID"+
		                        " and    tblPOSKitStock.ID = tblPOSOrderItem.POSKitStockID"+
		                        " and    tblPOSKitStock.ID = "+posKitStockID+
		                        " and    tblPOSOrder.Picked = 'F'";
				
				// This sums QuantityOrdered over items of unpicked ('F') orders for this record.
				// It runs on the second statement so the open outer result set is not closed. With
				// no matching rows SUM is NULL, which getInt reads as 0.
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
			        
				if(resultSet2.next()) totalQuantityAllocated.setNumber(resultSet2.getInt(1));
				resultSet2.close();
				
				// Total is free plus allocated: for example, 5 free and 3 allocated show 8.
				totalQuantityTotal.setNumber(totalQuantity.getNumber() + totalQuantityAllocated.getNumber());
				
				removeStockQuantityModel.setMaximum(totalQuantity.getNumber());
				foundPOSKitStock = true;
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage()+
		                        " ["+ex.getSQLState()+"]"+
		                        " Database error code:"+ex.getErrorCode());
		}
		
		if(foundPOSKitStock) {
			// Find POSKit records
			try {
				// Items are reloaded only for a found record, using the ID of the kit name just
				// selected.
				items.find(getPOSKitID((String)posKitName.getSelectedItem()), posKitStockID);
			}
			catch(Exception ex) {
				throw ex;
			}
		}
		
		finding = false;
		posKitName.requestFocus();
	}
	
	// Reset stock totals for a new record
	public void add() {
		// A new record starts at zero on all three quantity fields, so the remove ceiling becomes
		// 0.
		totalQuantity.setNumber(0);
		totalQuantityAllocated.setNumber(0);
		totalQuantityTotal.setNumber(0);
		
		removeStockQuantityModel.setMaximum(totalQuantity.getNumber());
	}
	
	// Save POSKitStock details
	public long save() throws Exception {
		// save runs checkMand, then checks whether a row exists for the current ID. If one does,
		// it updates that row. Otherwise it checks for duplicates and inserts a row under a new
		// ID. A single statement is then committed, with a rollback on failure.
		boolean exists = false;

		// Check fields
		try {
			checkMand();
		}
		catch(Exception me) {
			throw me;
		}
		
		// The ID alone decides between update and insert; for an unsaved record it is 0.
		String select = "select 0 from tblPOSKitStock where ID = "+posKitStockID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(select);
			if(resultSet.next()) exists = true;
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage()+
	                            " ["+ex.getSQLState()+"]"+
	                            " Database error code:"+ex.getErrorCode());
		}
		
		String saveStatement = "";
		// An update rewrites the kit, the warehouse and the free quantity from the screen.
		// Allocated and total stock are never stored here.
		if(exists) {
			// Update POSKitStock record
			saveStatement = " update tblPOSKitStock"+
		                    " set    POSKitID = "+getPOSKitID((String)posKitName.getSelectedItem())+","+
		                    "        WarehouseID = "+getWarehouseID((String)warehouseName.getSelectedItem())+","+
		                    "        TotalQuantity = "+totalQuantity.getNumber()+
		                    " where  ID = "+posKitStockID;
		}
		else {
			// Check for duplicate records
			boolean duplicate = false;
			// The duplicate check covers only new records, by kit and warehouse pair. An update to
			// a pair already used by another row is not checked here.
			String query = " select ID"+
			               " from   tblPOSKitStock"+
			               " where  POSKitID = "+getPOSKitID((String)posKitName.getSelectedItem())+
			               " and    WarehouseID = "+getWarehouseID((String)warehouseName.getSelectedItem());
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
			    if(resultSet.next()) duplicate = true;
			    resultSet.close();
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage()+
		                            " ["+ex.getSQLState()+"]"+
		                            " Database error code:"+ex.getErrorCode());
			}
			// The message names the clashing kit and warehouse as shown in the combos.
			if(duplicate) throw new Exception("A POS kit stock record already exists for kit: "+(String)posKitName.getSelectedItem()+
				                              " in warehouse: "+(String)warehouseName.getSelectedItem());
			
			// Get ID
			posKitStockID = (int)IDGenerator.getID("tblPOSStock", "ID");
			// The generated ID is stored in the field before the insert runs. If the insert fails,
			// the field keeps that ID, and the next save finds no row for it and inserts again.
			saveStatement = " insert into tblPOSKitStock"+
			                "   (ID,"+
	                        "    POSKitID,"+
	                        "    WarehouseID,"+
	                        "    TotalQuantity)"+
	                        " values"+
			                " ("+posKitStockID+","+
			                getPOSKitID((String)posKitName.getSelectedItem())+","+
			                getWarehouseID((String)warehouseName.getSelectedItem())+","+
			                totalQuantity.getNumber()+")";
		}
		
		try {
			Params.db_statement.executeUpdate(saveStatement);
			Params.db.commit();
		}
		catch(SQLException ex) {
			// A failed rollback is swallowed so that the original error is the one thrown.
			try { Params.db.rollback(); }
			catch(SQLException e) {}
			throw new Exception(ex.getMessage()+
                                " ["+ex.getSQLState()+"]"+
                                " Database error code:"+ex.getErrorCode());
		}
		catch(Exception ex) {
			try { Params.db.rollback(); }
			catch(SQLException e) {}
			throw ex;
		}
		// Marking the record found makes modified() compare against the saved row from now on; the
		// ID is returned so the host can track it.
		foundPOSKitStock = true;
		return posKitStockID;
	}
	
	// Check if POSKitStock has been modified
	public boolean modified() {
		// If no stored row was loaded, the screen is compared against zeros: a blank new record
		// after add() reads as unmodified, while any kit, warehouse or nonzero quantity counts as
		// a change. Any query error reports false.
		boolean modifiedFlag = false;
		long posKitID = 0;
		long warehouseID = 0;
		int totalQuantity = 0;
		
		if(foundPOSKitStock) {
			String query = " select POSKitID,"+
			               "        WarehouseID,"+
			               "        TotalQuantity"+
			               " from   tblPOSKitStock"+
			               " where  ID = "+posKitStockID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
			    if(resultSet.next()) {
			    	posKitID = resultSet.getLong(1);
			    	warehouseID = resultSet.getLong(2);
			    	totalQuantity = resultSet.getInt(3);
			    }
			    resultSet.close();
			}
			catch(Exception ex) { return false; }
		}
		
		// Each of the three tests can set the flag; none of them clears it.
		if(posKitID != getPOSKitID((String)posKitName.getSelectedItem())) modifiedFlag = true;
		if(warehouseID != getWarehouseID((String)warehouseName.getSelectedItem())) modifiedFlag = true;
		if(totalQuantity != this.totalQuantity.getNumber()) modifiedFlag = true;

		return modifiedFlag;
	}
	
	// Add key listener
	public void addKeyListener(KeyListener l) {
		// The listener is attached to the child fields and the items panel rather than registered
		// on this panel, so key presses in those components reach it.
		posKitName.addKeyListener(l);
		warehouseName.addKeyListener(l);
		totalQuantity.addKeyListener(l);
		totalQuantityAllocated.addKeyListener(l);
		totalQuantityTotal.addKeyListener(l);
		items.addKeyListener(l);
	}
	
	// Dialog closed
	public void dialogClosed() {
		// Focus returns to this panel after a dialog the host opened closes.
		requestFocus();
	}
	
	// Get POSKit name
	public String getPOSKit() {
		// This returns the displayed kit name, which may be blank or null when nothing is
		// selected.
		return (String)posKitName.getSelectedItem();
	}
	
	// Get warehouse ID
	public Long getWarehouseID() {
		// This returns the warehouse ID boxed as a Long, which is 0 when the selection is blank or
		// unmatched.
		return new Long(getWarehouseID((String)warehouseName.getSelectedItem()));
	}
	
	// Get warehouse name
	public String getWarehouse() {
		return (String)warehouseName.getSelectedItem();
	}
	
	// Get POSKit stock quantity
	public String getTotalQuantity() {
		// This returns the raw text of the free stock field, which is empty after clear.
		return totalQuantity.getText();
	}
}
