/*
 * Builds a Swing search form for warehouse records and turns whatever criteria the user fills in
 * into a SQL where clause over tblWarehouse. The constructor lays out a name dropdown above two
 * tabs of fields. init then loads the name list from the database, resets every control and
 * focuses the name box. getWhereClause reads the controls and emits one condition per filled-in
 * control, joined with "and". Name-to-ID lookups go through two parallel vectors that
 * getWarehouses fills, so the list must be loaded before a selected name can be turned into an ID.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel that holds the criteria controls; callers decide when to load the lists, when to clear
 * them and when to read the clause.
 */
class WarehouseSearch extends JPanel{

	/**
	 * Index 0 is the blank "no filter" entry. Indexes 1 and 2 must match booleanValue_YES and
	 * booleanValue_NO, because getWhereClause compares getSelectedIndex with those constants to
	 * choose 'T' or 'F'; reordering this array would swap the filter values.
	 */
	public static final String[] booleanValues = {"","Yes","No"};
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";
	
	/**
	 * Labels indexed by the three matchingValue constants below, 0 to 2.
	 */
	public static final String[] matchingValues = {"Starts with", "Contains","Ends with"};
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;
	

    private Object parent;
    private JFrame parentFrame;
	/**
	 * Starts with an empty list; getWarehouses replaces its data with warehouseNames after each
	 * load.
	 */
	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
	private TextField warehouseAddress = new TextField(20);
	private TextField warehousePostcode = new TextField(8);
	private TextField warehousePhoneNumber = new TextField(14);
	private TextField warehouseFaxNumber = new TextField(14);
	private TextField warehouseEmailAddress = new TextField(20);
	private TextField warehouseNumber = new TextField(15);
	private TextField exciseNumber = new TextField(15);
	private TextField vatNumber = new TextField(15);
	private JComboBox palletServiceAvailable =  new JComboBox(booleanValues);
	private JComboBox transmitOrdersToEDI =  new JComboBox(booleanValues);
	private JComboBox exportToSage =  new JComboBox(booleanValues);
	/**
	 * Created in the constructor from a location-specific list rather than here, because its
	 * contents depend on Params.location.
	 */
	private AutoCompleteComboBox dutyStatus;
	private TextField LCBExciseDutyAccount = new TextField(6);
	private TextField LCBCustomsDutyAccount = new TextField(6);
	
	/**
	 * warehouseIDs and warehouseNames are parallel: the name at index i belongs to the ID at index
	 * i. Element 0 is always the placeholder pair (0, ""), so the combo's blank first entry maps
	 * to ID 0.
	 */
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	
	WarehouseSearch(Object parent, JFrame parentFrame){
        this.parent = parent;
        this.parentFrame = parentFrame;
        
        // Location 0 selects the UK list and 1 the IRE list. This must run before setupPanel,
        // because setupWarehouseTransferPanel calls methods on dutyStatus.
        if (Params.location == 0){
        	dutyStatus = new AutoCompleteComboBox(Arrays.asList(Params.dutyStatus_UK));
        }else if (Params.location == 1){
        	dutyStatus = new AutoCompleteComboBox(Arrays.asList(Params.dutyStatus_IRE));
        }
	  	setupPanel();
	}
	
	private void setupPanel(){
		
		// The name box accepts typed input with autocomplete, on a white background so it looks
		// like the text fields.
		warehouseName.setEditable(true);
		warehouseName.setBackground(Color.white);
		warehouseName.setStrict(true);
		
        JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row0Panel.add(new JLabel("Name:"));
		row0Panel.setBorder(new EmptyBorder(0,5,0,5));
		
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row1Panel.add(warehouseName);

		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		titlePanel.add(titleBox1);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		
	    // The tabs are added in display order: the flags and transfer settings first, then address
	    // and contact criteria.
	    JTabbedPane warehousePane = new JTabbedPane();
	    warehousePane.add("Details",setupWarehouseDetailsPanel());
	    warehousePane.add("Address & Contacts",setupDetailsPanel());

	    // A vertical gap of 10 pixels separates the name row in the north from the tabs in the
	    // center.
	    setLayout(new BorderLayout(0,10));
	    add(detailsPanel, BorderLayout.NORTH);
	    add(warehousePane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5,5,5,5));
	}
	
	private JPanel setupWarehouseDetailsPanel(){
		
		// Each yes/no combo keeps its natural width, but its height is fixed at 20 pixels.
		palletServiceAvailable.setPreferredSize(new Dimension((int)palletServiceAvailable.getPreferredSize().getWidth(),20));
		transmitOrdersToEDI.setPreferredSize(new Dimension((int)transmitOrdersToEDI.getPreferredSize().getWidth(),20));
		exportToSage.setPreferredSize(new Dimension((int)exportToSage.getPreferredSize().getWidth(),20));
				
		JPanel warehouseNumberPanel = new JPanel();
		warehouseNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehouseNumberPanel.add(warehouseNumber);
		JPanel exciseNumberPanel = new JPanel();
		exciseNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		exciseNumberPanel.add(exciseNumber);
		JPanel vatNumberPanel = new JPanel();
		vatNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		vatNumberPanel.add(vatNumber);
		JPanel palletServiceAvailablePanel = new JPanel();
		palletServiceAvailablePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		palletServiceAvailablePanel.add(palletServiceAvailable);
		JPanel transmitOrdersToEDIPanel = new JPanel();
		transmitOrdersToEDIPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		transmitOrdersToEDIPanel.add(transmitOrdersToEDI);
		JPanel exportToSagePanel = new JPanel();
		exportToSagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		exportToSagePanel.add(exportToSage);

		
		JPanel labelsPanel = new JPanel();
		// GridLayout(6,0) means six rows with the column count derived. The label grid uses a
		// 7-pixel vertical gap and the field grid a 3-pixel one. Both grids must list the same six
		// rows in the same order so each label sits beside its control.
		labelsPanel.setLayout(new GridLayout(6,0,0,7));
		labelsPanel.add(new JLabel("Warehouse number: "));
		labelsPanel.add(new JLabel("Excise number: "));
		labelsPanel.add(new JLabel("VAT number: "));
		labelsPanel.add(new JLabel("Pallet service available: "));
		labelsPanel.add(new JLabel("Transmit orders to EDI: "));
		labelsPanel.add(new JLabel("Export to Sage: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(6,0,0,3));
		fieldsPanel.add(warehouseNumberPanel);
		fieldsPanel.add(exciseNumberPanel);
		fieldsPanel.add(vatNumberPanel);
		fieldsPanel.add(palletServiceAvailablePanel);
		fieldsPanel.add(transmitOrdersToEDIPanel);
		fieldsPanel.add(exportToSagePanel);

		JPanel leftTopPanel = new JPanel();
		leftTopPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		leftTopPanel.add(labelsPanel);
		leftTopPanel.add(fieldsPanel);

		JPanel leftPanel = new JPanel();
	    leftPanel.setLayout(new BorderLayout(0,0));
	    leftPanel.add(leftTopPanel,BorderLayout.NORTH);

	    JPanel rightPanel = new JPanel();
	    rightPanel.setLayout(new BorderLayout(0,0));
	    // Placed in the north slot so the transfer box keeps its preferred height instead of
	    // stretching down the tab.
	    rightPanel.add(setupWarehouseTransferPanel(),BorderLayout.NORTH);
		
	    JPanel detailsPanel = new JPanel();
	    detailsPanel.setLayout(new BorderLayout(10,0));
	    detailsPanel.add(leftPanel, BorderLayout.WEST);
	    detailsPanel.add(rightPanel, BorderLayout.EAST);
	    
		detailsPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		return detailsPanel;
	}

	private JPanel setupWarehouseTransferPanel(){
		// Same editable, strict setup as the name box. The font is made plain and the height fixed
		// at 20 so it matches the other rows.
		dutyStatus.setEditable(true);
		dutyStatus.setBackground(Color.white);
		dutyStatus.setFont(dutyStatus.getFont().deriveFont(java.awt.Font.PLAIN));
		dutyStatus.setStrict(true);
		dutyStatus.setPreferredSize(new Dimension((int)dutyStatus.getPreferredSize().getWidth(),20));
		
		JPanel dutyStatusPanel = new JPanel();
		dutyStatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
		dutyStatusPanel.add(dutyStatus);
		
		JPanel LCBExciseDutyAccountPanel = new JPanel();
		LCBExciseDutyAccountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
		LCBExciseDutyAccountPanel.add(LCBExciseDutyAccount);
		
		JPanel LCBCustomsDutyAccountPanel = new JPanel();
		LCBCustomsDutyAccountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
		LCBCustomsDutyAccountPanel.add(LCBCustomsDutyAccount);
		
		// Three label rows that pair, in order, with the three field panels in fieldsPanel below.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(3,0,0,7));
		labelsPanel.add(new JLabel("Duty status: "));
		labelsPanel.add(new JLabel("EDI excise duty account: "));
		labelsPanel.add(new JLabel("EDI customs duty account: "));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3,0,0,3));
		fieldsPanel.add(dutyStatusPanel);
		fieldsPanel.add(LCBExciseDutyAccountPanel);
		fieldsPanel.add(LCBCustomsDutyAccountPanel);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		panel.add(labelsPanel);
		panel.add(fieldsPanel);
		// The titled border plus 5-pixel padding groups the duty fields under one heading,
		// coloured and styled from Params like the other boxes.
		TitledBorder panelBorder = new TitledBorder(" Warehouse Transfers ");
		panelBorder.setTitleColor(Params.titleColour);
		panelBorder.setTitleFont(Params.titleFont);
		panel.setBorder(new CompoundBorder(panelBorder, new EmptyBorder(5,5,5,5)));

		return panel;
	}
	
	private JPanel setupDetailsPanel(){

		JPanel warehouseAddressPanel = new JPanel();
		warehouseAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehouseAddressPanel.add(warehouseAddress);
		JPanel warehousePostcodePanel = new JPanel();
		warehousePostcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehousePostcodePanel.add(warehousePostcode);
		JPanel warehousePhoneNumberPanel = new JPanel();
		warehousePhoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehousePhoneNumberPanel.add(warehousePhoneNumber);
		JPanel warehouseFaxNumberPanel = new JPanel();
		warehouseFaxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehouseFaxNumberPanel.add(warehouseFaxNumber);
		JPanel warehouseEmailAddressPanel = new JPanel();
		warehouseEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehouseEmailAddressPanel.add(warehouseEmailAddress);

		JPanel warehouseAddressLabelsPanel = new JPanel();
		// Two rows, Address then Postcode, kept in step with warehouseAddressFieldsPanel.
		warehouseAddressLabelsPanel.setLayout(new GridLayout(2,0,0,7));
		warehouseAddressLabelsPanel.add(new JLabel("Address: "));
		warehouseAddressLabelsPanel.add(new JLabel("Postcode: "));

		JPanel warehouseAddressFieldsPanel = new JPanel();
		warehouseAddressFieldsPanel.setLayout(new GridLayout(2,0,0,3));
		warehouseAddressFieldsPanel.add(warehouseAddressPanel);
		warehouseAddressFieldsPanel.add(warehousePostcodePanel);

		JPanel warehouseAddressDetailsPanel = new JPanel();
		warehouseAddressDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehouseAddressDetailsPanel.add(warehouseAddressLabelsPanel);
		warehouseAddressDetailsPanel.add(warehouseAddressFieldsPanel);
		TitledBorder addTitleBorder = new TitledBorder(" Address ");
		addTitleBorder.setTitleColor(Params.titleColour);
		addTitleBorder.setTitleFont(Params.titleFont);
		warehouseAddressDetailsPanel.setBorder(new CompoundBorder(addTitleBorder, new EmptyBorder(5,5,5,5)));

		JPanel warehouseLabelsPanel = new JPanel();
		// Three rows, Telephone, Fax and Email, kept in step with warehouseFieldsPanel.
		warehouseLabelsPanel.setLayout(new GridLayout(3,0,0,7));
		warehouseLabelsPanel.add(new JLabel("Telephone:     "));
		warehouseLabelsPanel.add(new JLabel("Fax: "));
		warehouseLabelsPanel.add(new JLabel("Email: "));

		JPanel warehouseFieldsPanel = new JPanel();
		warehouseFieldsPanel.setLayout(new GridLayout(3,0,0,3));
		warehouseFieldsPanel.add(warehousePhoneNumberPanel);
		warehouseFieldsPanel.add(warehouseFaxNumberPanel);
		warehouseFieldsPanel.add(warehouseEmailAddressPanel);

		JPanel warehousePanel = new JPanel();
		warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehousePanel.add(warehouseLabelsPanel);
		warehousePanel.add(warehouseFieldsPanel);
		TitledBorder warehouseTitleBorder = new TitledBorder(" Contact ");
		warehouseTitleBorder.setTitleColor(Params.titleColour);
		warehouseTitleBorder.setTitleFont(Params.titleFont);
		warehousePanel.setBorder(new CompoundBorder(warehouseTitleBorder, new EmptyBorder(5,5,5,5)));

		// Stacks the Address box over the Contact box with a 10-pixel strut between them.
		Box warehouseAddressBox = Box.createVerticalBox();
		warehouseAddressBox.add(warehouseAddressDetailsPanel);
		warehouseAddressBox.add(Box.createVerticalStrut(10));
		warehouseAddressBox.add(warehousePanel);

	    JPanel leftPanel = new JPanel();
	    leftPanel.setLayout(new BorderLayout(0,0));
	    leftPanel.add(warehouseAddressBox,BorderLayout.NORTH);
	    leftPanel.setBorder(new EmptyBorder(0,0,0,5));
	    
	    JPanel detailsPanel = new JPanel();
	    detailsPanel.setLayout(new BorderLayout(0,0));
	    detailsPanel.add(leftPanel, BorderLayout.WEST);
	    // The empty center panel takes the spare width, so the left column stays at its preferred
	    // size.
	    detailsPanel.add(new JPanel(), BorderLayout.CENTER);

	    detailsPanel.setBorder(new EmptyBorder(5,5,5,0));
		
		return detailsPanel;
	}

	/**
	 * Linear search of warehouseIDs. It returns the name at the matching index, or null when the
	 * ID was not in the last load. After a load, ID 0 gives the placeholder "".
	 */
	private String getWarehouseName(int warehouseID){
		String warehouseName = null;

		int i = warehouseIDs.indexOf(Integer.valueOf(warehouseID));
		if (i>=0){
			warehouseName = warehouseNames.elementAt(i);
		}

		return warehouseName;
	}

	/**
	 * Reverse lookup that relies on equals, so the text must match a trimmed name exactly. An
	 * unknown name gives 0, and so does the blank placeholder. With duplicate names, indexOf
	 * returns the first match, which is the first such row in name order.
	 */
	private int getWarehouseID(String warehouseName){
		Integer warehouseID = new Integer(0);

		int i = warehouseNames.indexOf(warehouseName);
		if (i>=0){
			warehouseID = warehouseIDs.elementAt(i);
		}

		return warehouseID.intValue();
	}

	/**
	 * Rebuilds both vectors from scratch, clearing them first so a reload does not append
	 * duplicates. It throws with the SQL message, state and error code when the query fails.
	 */
	private void getWarehouses() throws Exception {
		
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();

		// The placeholder goes in before the rows, so database rows start at index 1, in step with
		// the combo's entries after the blank.
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");
		
		String query = " select ID,"+
				"\t Name"+
				" from"+
				"\t tblWarehouse"+
				" order by Name";

		try{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			// Names are trimmed so that getWarehouseID can match them against the combo text. A
			// null name is stored as null, keeping both vectors the same length.
			while (resultSet.next()){
				int warehouseID = resultSet.getInt(1);
				String warehouseName = resultSet.getString(2);
				if (warehouseName != null){
					warehouseName = warehouseName.trim();
				}

				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}

			resultSet.close();
		}catch (SQLException ex){
			// Rewraps the SQLException as a plain Exception whose message carries the state and
			// vendor error code, for loadDropdowns to show.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:" + ex.getErrorCode());
		}
		
		// The current selection is read before the list is replaced and restored afterwards, so a
		// reload keeps the user's choice. It is restored only when something was selected.
		String currValue = (String)warehouseName.getSelectedItem();
		
		warehouseName.setDataList(warehouseNames);
		
		if (currValue != null){
			warehouseName.setSelectedItem(currValue);
		}
		
		// After each load the name box is fixed at 300 by 20 pixels.
		warehouseName.setPreferredSize(new Dimension(300,20));
	}

	/**
	 * Catches any load failure and shows its message in an error dialog over parentFrame instead
	 * of propagating it, so the form still opens with whatever list it had.
	 */
	public void loadDropdowns(){
		try {
			getWarehouses();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Loading comes first so that clear's setSelectedIndex(0) on the name box finds the blank
	 * placeholder to select.
	 */
	public void init(){
		loadDropdowns();
		clear();
		warehouseName.requestFocus();
	}

	/**
	 * Index 0 in each yes/no combo and in the name box is the entry that getWhereClause treats as
	 * "no filter", so after clear that method returns null when all text fields are empty.
	 */
	public void clear(){
		warehouseName.setSelectedIndex(0);
		warehouseAddress.setText("");
		warehousePostcode.setText("");
		warehousePhoneNumber.setText("");
		warehouseFaxNumber.setText("");
		warehouseEmailAddress.setText("");
		warehouseNumber.setText("");
		exciseNumber.setText("");
		vatNumber.setText("");
		palletServiceAvailable.setSelectedIndex(0);
		transmitOrdersToEDI.setSelectedIndex(0);
		exportToSage.setSelectedIndex(0);
		dutyStatus.setSelectedIndex(0);
		LCBExciseDutyAccount.setText("");
		LCBCustomsDutyAccount.setText("");
		
		warehouseName.requestFocus();
	}

	/**
	 * Overrides the panel method to attach the listener to each of the fifteen input controls. Key
	 * events go to the focused child, not to this container.
	 */
	public void addKeyListener(KeyListener l){
		warehouseName.addKeyListener(l);
		warehouseAddress.addKeyListener(l);
		warehousePostcode.addKeyListener(l);
		warehousePhoneNumber.addKeyListener(l);
		warehouseFaxNumber.addKeyListener(l);
		warehouseEmailAddress.addKeyListener(l);
		warehouseNumber.addKeyListener(l);
		exciseNumber.addKeyListener(l);
		vatNumber.addKeyListener(l);
		palletServiceAvailable.addKeyListener(l);
		transmitOrdersToEDI.addKeyListener(l);
		exportToSage.addKeyListener(l);
		dutyStatus.addKeyListener(l);
		LCBExciseDutyAccount.addKeyListener(l);
		LCBCustomsDutyAccount.addKeyListener(l);
		
	}

	/**
	 * Redirects focus requests for the panel to the name box.
	 */
	public void requestFocus(){
		warehouseName.requestFocus();
	}
	
	// Builds the SQL where clause from the filled-in criteria; null when none are set
	public String getWhereClause() throws Exception{
		// Starts as null. Each block below either starts the clause with " where" or appends "
		// and", so the first filled-in criterion decides which keyword comes first.
		String whereClause = null;
	
		// Index 0 is the placeholder. Otherwise the selected text is mapped to its ID: with list
		// ("", A, B) and B chosen, getWarehouseID("B") returns warehouseIDs at index 2.
		if (warehouseName.getSelectedIndex() != 0){
			if (whereClause == null){
				whereClause = " where tblWarehouse.ID = " + getWarehouseID((String)warehouseName.getSelectedItem());
			}else{
				whereClause += " and tblWarehouse.ID = " +  getWarehouseID((String)warehouseName.getSelectedItem());
			}
		}
		
		// Warehouse, excise and VAT numbers are exact matches. Each text passes through
		// StringManager.SQLStringFormat before it is put between single quotes.
		if (!(warehouseNumber.getText().equals(""))){
			if (whereClause == null){
				whereClause = " where tblWarehouse.WarehouseNumber = '" +  StringManager.SQLStringFormat(warehouseNumber.getText())+"'";
			}else{
				whereClause += " and tblWarehouse.WarehouseNumber = '" +  StringManager.SQLStringFormat(warehouseNumber.getText())+"'";
			}
		}

		if (!(exciseNumber.getText().equals(""))){
			if (whereClause == null){
				whereClause = " where tblWarehouse.ExciseNumber = '" +  StringManager.SQLStringFormat(exciseNumber.getText())+"'";
			}else{
				whereClause += " and tblWarehouse.ExciseNumber = '" +  StringManager.SQLStringFormat(exciseNumber.getText())+"'";
			}
		}

		if (!(vatNumber.getText().equals(""))){
			if (whereClause == null){
				whereClause = " where tblWarehouse.VATNumber = '" +  StringManager.SQLStringFormat(vatNumber.getText())+"'";
			}else{
				whereClause += " and tblWarehouse.VATNumber = '" +  StringManager.SQLStringFormat(vatNumber.getText())+"'";
			}
		}

		// Index 1 (Yes) adds = 'T' and index 2 (No) adds = 'F'. The same pattern repeats for the
		// EDI and export flags below.
		if (palletServiceAvailable.getSelectedIndex() > 0){
			if (palletServiceAvailable.getSelectedIndex() == WarehouseSearch.booleanValue_YES){
				if (whereClause == null){
					whereClause = " where tblWarehouse.PalletServiceAvailable = 'T'";
				}else{
					whereClause += " and tblWarehouse.PalletServiceAvailable = 'T'";
				}
			}else if (palletServiceAvailable.getSelectedIndex() == WarehouseSearch.booleanValue_NO){
				if (whereClause == null){
					whereClause = " where tblWarehouse.PalletServiceAvailable = 'F'";
				}else{
					whereClause += " and tblWarehouse.PalletServiceAvailable = 'F'";
				}
			}
		}

		if (transmitOrdersToEDI.getSelectedIndex() > 0){
			if (transmitOrdersToEDI.getSelectedIndex() == WarehouseSearch.booleanValue_YES){
				if (whereClause == null){
					whereClause = " where tblWarehouse.TransmitOrdersToEDI = 'T'";
				}else{
					whereClause += " and tblWarehouse.TransmitOrdersToEDI = 'T'";
				}
			}else if (transmitOrdersToEDI.getSelectedIndex() == WarehouseSearch.booleanValue_NO){
				if (whereClause == null){
					whereClause = " where tblWarehouse.TransmitOrdersToEDI = 'F'";
				}else{
					whereClause += " and tblWarehouse.TransmitOrdersToEDI = 'F'";
				}
			}
		}

		if (exportToSage.getSelectedIndex() > 0){
			if (exportToSage.getSelectedIndex() == WarehouseSearch.booleanValue_YES){
				if (whereClause == null){
					whereClause = " where tblWarehouse.ExportToSage = 'T'";
				}else{
					whereClause += " and tblWarehouse.ExportToSage = 'T'";
				}
			}else if (exportToSage.getSelectedIndex() == WarehouseSearch.booleanValue_NO){
				if (whereClause == null){
					whereClause = " where tblWarehouse.ExportToSage = 'F'";
				}else{
					whereClause += " and tblWarehouse.ExportToSage = 'F'";
				}
			}
		}
		
		// The selected index itself is used as DutyStatusID, so the position of each entry in the
		// Params duty status list must equal its ID. Picking index 3 adds "DutyStatusID = 3".
		if (dutyStatus.getSelectedIndex() > 0){
			if (whereClause == null){
				whereClause = " where tblWarehouse.DutyStatusID = " +  dutyStatus.getSelectedIndex();
			}else{
				whereClause += " and tblWarehouse.DutyStatusID = " +  dutyStatus.getSelectedIndex();
			}
		}
		
		// Both account fields are exact, quoted matches, like the number fields above.
		if (!LCBExciseDutyAccount.getText().equals("")){
			if (whereClause == null){
				whereClause = " where tblWarehouse.LCBExciseDutyAccount = '" + StringManager.SQLStringFormat(LCBExciseDutyAccount.getText())+"'";
			}else{
				whereClause += " and tblWarehouse.LCBExciseDutyAccount = '" + StringManager.SQLStringFormat(LCBExciseDutyAccount.getText())+"'";
			}
		}

		if (!LCBCustomsDutyAccount.getText().equals("")){
			if (whereClause == null){
				whereClause = " where tblWarehouse.LCBCustomsDutyAccount = '" + StringManager.SQLStringFormat(LCBCustomsDutyAccount.getText())+"'";
			}else{
				whereClause += " and tblWarehouse.LCBCustomsDutyAccount = '" + StringManager.SQLStringFormat(LCBCustomsDutyAccount.getText())+"'";
			}
		}
		
		if (!(warehouseAddress.getText().equals(""))){
			// Formatted once and reused in six LIKE terms. The text can match anywhere in any
			// address line, town, county or country. Typing "Mill" matches any address whose Line1
			// through Country contains "Mill".
			String address = StringManager.SQLStringFormat(warehouseAddress.getText());
			if (whereClause == null){
				whereClause = " where tblWarehouse.AddressID in (select ID from tblAddress where Line1 like '%" + address + "%' or " +
											 "Line2 like '%" + address + "%' or Line3 like '%" + address + "%' or " +
					 						 "Town like '%" + address + "%' or County like '%" + address + "%' or " +
											 "Country like '%" + address + "%')";

			}else{
				whereClause += " and tblWarehouse.AddressID in (select ID from tblAddress where Line1 like '%" + address + "%' or " +
											"Line2 like '%" + address + "%' or Line3 like '%" + address + "%' or " +
											"Town like '%" + address + "%' or County like '%" + address + "%' or " +
											"Country like '%" + address + "%')";
			}
		}

		// A separate IN subquery on the same AddressID. When both address and postcode are set,
		// the one linked address row must satisfy both.
		if (!(warehousePostcode.getText().equals(""))){
			if (whereClause == null){
				whereClause = " where tblWarehouse.AddressID in (select ID from tblAddress where Postcode like '%" + StringManager.SQLStringFormat(warehousePostcode.getText()) + "%')";

			}else{
				whereClause += " and tblWarehouse.AddressID in (select ID from tblAddress where Postcode like '%" + StringManager.SQLStringFormat(warehousePostcode.getText()) + "%')";
			}
		}
		
		// The contact fields use substring LIKE matches, unlike the exact matches on the number
		// fields, so partial phone numbers or email fragments find records.
		if (!(warehousePhoneNumber.getText().equals(""))){
			if (whereClause == null){
				whereClause = " where tblWarehouse.Telephone like '%" + StringManager.SQLStringFormat(warehousePhoneNumber.getText()) + "%'";
			}else{
				whereClause += " and tblWarehouse.Telephone like '%" + StringManager.SQLStringFormat(warehousePhoneNumber.getText()) + "%'";
			}
		}


		if (!(warehouseFaxNumber.getText().equals(""))){
			if (whereClause == null){
				whereClause = " where tblWarehouse.Fax like '%" + StringManager.SQLStringFormat(warehouseFaxNumber.getText()) + "%'";
			}else{
				whereClause += " and tblWarehouse.Fax like '%" + StringManager.SQLStringFormat(warehouseFaxNumber.getText()) + "%'";
			}
		}

		if (!(warehouseEmailAddress.getText().equals(""))){
			if (whereClause == null){
				whereClause = " where tblWarehouse.EmailAddress like '%" + StringManager.SQLStringFormat(warehouseEmailAddress.getText()) + "%'";
			}else{
				whereClause += " and tblWarehouse.EmailAddress like '%" + StringManager.SQLStringFormat(warehouseEmailAddress.getText()) + "%'";
			}
		}
		
		// The result begins with a space and "where", so a caller can append it directly after its
		// from clause. Null means no criteria were given, and the caller must handle that case.
		return whereClause;
	}

}
