/*
 * Runs a four-step, non-modal dialog wizard in which the user picks a brand, optionally some of
 * its product varieties, then edits per-row stocking details, and the rows are handed to the
 * owning object. The step field drives a CardLayout whose card names "1" to "4" match the step
 * numbers. setStep is the one place that validates input, builds rows, switches cards and relabels
 * the buttons. Brand names and IDs are loaded from tblBrand into two index-aligned vectors when
 * the window opens, and varieties are reloaded from tblProduct whenever the brand selection
 * changes. The owner is reached only by reflection: its getBrandStockedType chooses which columns
 * each row carries, and at Finish one of three add signatures is invoked on it for each row.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

class AddBrandStockedWizard extends JPanel{
	
	/**
	 * Direction codes passed to setStep; any value other than NEXT moves the wizard backward.
	 */
	private static final int NEXT = 0;
	private static final int PREVIOUS = 1;

	/**
	 * Owner object used only through reflection; it must expose a public no-argument
	 * getBrandStockedType and public add methods whose parameter lists match the boxed types built
	 * in the addBrandStocked overloads.
	 */
	private Object parent;
	/**
	 * The runtime type of this window picks the dialog's owner, and its bounds are used to centre
	 * the dialog.
	 */
	private Window parentFrame;
	private EscapeDialog dialog;
	private CardLayout setupPanelLayout = new CardLayout();
	private JPanel setupPanel = new JPanel();
	
	private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
	private JList varietyList = new JList();
	private CustomerBrandStocked brandsStocked;
	
	private JButton next = new JButton("Next >");
	private JButton back = new JButton("< Back");
	private JButton cancel = new JButton("Cancel");
 
	/**
	 * Current wizard step: 0 only until the constructor's first setStep(NEXT), then between 1 and
	 * FINAL_STEP.
	 */
	private byte step = 0;
	private static final byte FINAL_STEP = 4;
	
	/**
	 * Parallel lists where index i of brandIDs is the ID for the name at index i of brandNames;
	 * getBrands puts a blank placeholder with ID 0 at index 0.
	 */
	private Vector<Integer> brandIDs = new Vector<Integer>();
	private Vector<String> brandNames = new Vector<String>();
	
	AddBrandStockedWizard(Object parent, Window parentFrame) throws Exception{
		
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		
		// The owner's type selects the EscapeDialog constructor, and the false argument makes the
		// dialog non-modal, so the constructor returns right after setVisible.
		if (this.parentFrame instanceof JFrame){
			dialog = new EscapeDialog((JFrame)this.parentFrame,"Add Brand(s) Stocked",false);
		}else if (this.parentFrame instanceof EscapeDialog){
			dialog = new EscapeDialog((EscapeDialog)this.parentFrame,"Add Brand(s) Stocked",false);
		}
		// Closing the window is routed through windowClosing to cancel(false), so the user is
		// asked to confirm instead of the dialog closing at once.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		dialog.addWindowListener(new WindowAdapter(){
			
			// Fires after setVisible at the end of the constructor, so the brand combo holds no
			// names until then; if the query fails, setDataList is not reached and the error is
			// shown in a message box.
			public void windowOpened(WindowEvent e){
			
				try{
					getBrands();				
				}catch (Exception ex){
					JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
				
			}			
			
			public void windowClosing(WindowEvent e){
			
				cancel(false);
				
			}			
			

		});	
		
		// The listing type is fetched before the table is built because CustomerBrandStocked takes
		// it as a constructor argument, and setStep and createBrandStocked fetch it again and
		// expect the same value.
		int type = getBrandStockedType();
		brandsStocked = new CustomerBrandStocked(this,dialog,type, false);
		brandsStocked.init();

		// Must follow the creation of brandsStocked, because step3Panel places that component into
		// its card.
		setupPanel();
		// Moves from step 0 to step 1, so card "1" is shown, Back is hidden and the title is set
		// before the dialog is packed.
		setStep(NEXT);
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(setupPanel,BorderLayout.CENTER);
		detailsPanel.add(navigationPanel(),BorderLayout.SOUTH);
		detailsPanel.setBorder(new EmptyBorder(0,0,5,0));

		dialog.setLayout(new BorderLayout());
		dialog.add(detailsPanel,BorderLayout.CENTER);

		// CardLayout's preferred size covers its largest card, so pack sizes the dialog to fit
		// every step.
		dialog.pack();
	
  	dialog.setMinimumSize(new Dimension(450,195));
		Point point = parentFrame.getLocation();
		
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog over its owner. For an 800x600 owner and a 450x195 dialog, the offset
		// from the owner's top-left corner is 400-225 = 175 across and 300-97 = 203 down, with
		// integer division.
		int translateX = frameWidth/2 - dialogWidth/2;
		int translateY = frameHeight/2 - dialogHeight/2;
		point.translate(translateX,translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
					
	}

	private void setupPanel(){
	
		setupPanel.setLayout(setupPanelLayout);
		// Card names must stay the decimal step numbers, because setStep shows the card named "" +
		// step.
		setupPanel.add(step1Panel(),"1");
		setupPanel.add(step2Panel(),"2");
		setupPanel.add(step3Panel(),"3");
		setupPanel.add(step4Panel(),"4");
		
	}	
	

	private JPanel step1Panel(){

		brand.setEditable(true);
		brand.setBackground(Color.white);
		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
		brand.setStrict(true);

		// Both the action event and the SELECTED item event reload the variety list, so a change
		// of brand refreshes step 2; a failed query is reported and the step does not change.
		brand.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
					getVarieties();
				}catch (Exception ex){
					JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}			
			}
		});	
		
		brand.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ie){
				if (ie.getStateChange() == ItemEvent.SELECTED){
					try{
						getVarieties();
					}catch (Exception ex){
						JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}			
				}
			}
		});			

		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		brandPanel.add(brand);

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(1,0,0,7));
		labelsPanel.add(new JLabel("Brand: "));
	
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(1,0,0,3));
		fieldsPanel.add(brandPanel);
				
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		
		JPanel step1LabelPanel = new JPanel();
		step1LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step1LabelPanel.add(new JLabel("Select the brand:"));
	
		JPanel step1DetailsPanel = new JPanel();
		step1DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step1DetailsPanel.add(detailsPanel);
		step1DetailsPanel.setBorder(new EmptyBorder(40,0,0,40));

		JPanel step1Panel = new JPanel();
		step1Panel.setLayout(new BorderLayout());
		step1Panel.add(step1LabelPanel,BorderLayout.NORTH);
		step1Panel.add(step1DetailsPanel,BorderLayout.CENTER);
		step1Panel.setBorder(new EmptyBorder(10,0,0,10));
		
    return step1Panel;
    
  }

	private JPanel step2Panel(){

  	
		JScrollPane varietyListPane = new JScrollPane(varietyList);
		varietyListPane.setPreferredSize(new Dimension(250,80));
		
  	JPanel step2LabelPanel = new JPanel();
		step2LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		// An empty selection is what setStep reads as the whole brand, producing one row with a
		// null variety.
		step2LabelPanel.add(new JLabel("Select the varieties (select none for the whole brand):"));

		JPanel step2DetailsPanel = new JPanel();
		step2DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step2DetailsPanel.add(varietyListPane);
		step2DetailsPanel.setBorder(new EmptyBorder(10,0,0,0));
		
		JPanel step2Panel = new JPanel();
		step2Panel.setLayout(new BorderLayout());
		step2Panel.add(step2LabelPanel,BorderLayout.NORTH);
		step2Panel.add(step2DetailsPanel,BorderLayout.CENTER);
		step2Panel.setBorder(new EmptyBorder(10,0,0,0));
		
    
    return step2Panel;

  }

	private JPanel step3Panel(){

		
		JPanel step3LabelPanel = new JPanel();
		step3LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step3LabelPanel.add(new JLabel("Select the brand listing type:"));

		JPanel step3DetailsPanel = new JPanel();
		step3DetailsPanel.setLayout(new BorderLayout());
		step3DetailsPanel.add(brandsStocked, BorderLayout.CENTER);
		step3DetailsPanel.setBorder(new EmptyBorder(10,10,5,10));
		
		JPanel step3Panel = new JPanel();
		step3Panel.setLayout(new BorderLayout());
		step3Panel.add(step3LabelPanel,BorderLayout.NORTH);
		step3Panel.add(step3DetailsPanel,BorderLayout.CENTER);
		step3Panel.setBorder(new EmptyBorder(10,0,0,0));
		
    return step3Panel;

  }
	
	private JPanel step4Panel(){
		
  	JPanel step4LabelPanel = new JPanel();
		step4LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step4LabelPanel.add(new JLabel("Click Finish to add the brand(s)"));

		JPanel step4Panel = new JPanel();
		step4Panel.setLayout(new BorderLayout());
		step4Panel.add(step4LabelPanel,BorderLayout.NORTH);
		step4Panel.add(new JPanel(),BorderLayout.CENTER);
		step4Panel.setBorder(new EmptyBorder(10,0,0,0));
		
    
    return step4Panel;

  }
	
	private JPanel navigationPanel(){

		back.setFont(back.getFont().deriveFont(11.0f));
		back.setPreferredSize(new Dimension(60,20));
		back.setMnemonic(KeyEvent.VK_B);
		back.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
					setStep(PREVIOUS);
				}catch (Exception ex){
					JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}

			}
		});
			
			
		next.setFont(next.getFont().deriveFont(11.0f));
		next.setPreferredSize(new Dimension(60,20));
		next.setMnemonic(KeyEvent.VK_N);
		next.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
					setStep(NEXT);
				}catch (Exception ex){
					JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
			
		cancel.setFont(cancel.getFont().deriveFont(11.0f));
		cancel.setPreferredSize(new Dimension(60,20));
		cancel.setMnemonic(KeyEvent.VK_C);
		// This button serves as both Cancel and Finish. On step 4 it commits the rows through
		// finish; on any other step it asks for confirmation and then closes.
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if (step == 4){
					finish();						
				}else{
					cancel(false);						
				}			
			}
		});	
			
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,0));
		navigationPanel.add(back);
		navigationPanel.add(next);
		navigationPanel.add(cancel);
		
		return navigationPanel;
		
	}
	
	private void setStep(int direction) throws Exception{
		
		// Index 0 is the blank placeholder that getBrands puts first, so it means no brand is
		// chosen. The check runs only when moving forward from step 1 and returns before step
		// changes.
		if ((step == 1) && (direction == NEXT) && (brand.getSelectedIndex() == 0)){
			JOptionPane.showMessageDialog(dialog,"Select a brand","Error",JOptionPane.ERROR_MESSAGE);	
			brand.requestFocus();
			return;
		}  		
		
		// Rows are rebuilt from scratch each time step 2 is left going forward, so details edited
		// on step 3 are lost if the user goes back to step 2 and returns.
		if ((step == 2) && (direction == NEXT)){

			brandsStocked.clear();

			int type = getBrandStockedType();
			
			// With no varieties selected, one whole-brand row with a null variety is added;
			// otherwise one row is added per selected variety, all sharing the brand's ID and
			// name. Types 1 and 3 carry a fifth Boolean column that starts false, types 2, 4 and 5
			// take four values, and any other type adds nothing.
			if (varietyList.getSelectedValues().length == 0){
				if (type == 1){
					brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),null,null,new Boolean(false));
				}else if (type == 2){
	  			brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),null,null);
				}else if (type == 3){
					brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),null,null,new Boolean(false));
				}else if (type == 4){
	  			brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),null,null);
				}else if (type == 5){
	  			brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),null,null);
				}
			}else{
		    Object[] varieties = varietyList.getSelectedValues();
				for (int i = 0; i < varieties.length; i++){
					String variety = (String)varieties[i];
					if (type == 1){
						brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),variety,null,new Boolean(false));
					}else if (type == 2){
	    			brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),variety,null);
					}else if (type == 3){
						brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),variety,null,new Boolean(false));
					}else if (type == 4){
	    			brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),variety,null);
					}else if (type == 5){
	    			brandsStocked.add(new Integer(getBrandID((String)brand.getSelectedItem())),(String)brand.getSelectedItem(),variety,null);
					}
				}
			}
			
		}

		// brandsStocked.stopEditing runs only when leaving step 3 going forward, ahead of
		// createBrandStocked reading the table's rows at Finish.
		if ((step == 3) && (direction == NEXT)){
			brandsStocked.stopEditing();
		}
		
		if (direction == NEXT){
			step = (byte)(step + 1);
		}else {
			step = (byte)(step - 1);
		}

		// Skip the variety step when there are no varieties to choose from
		if ((step == 2) && (varietyList.getModel().getSize() == 0)){
			// Repeats the move in the same direction. Example: leaving step 1 forward with an
			// empty list sets step to 2, and the nested call builds a single whole-brand row, then
			// sets step 3 and shows it; going back from step 3 sets 2, and the nested call drops
			// to step 1. The outer call then reruns the display code with the updated step and
			// shows the same card again.
			setStep(direction);
		}				

		setupPanelLayout.show(setupPanel,"" + step);

		if (step == 1){
			brand.requestFocus();	
		}
		if (step == 2){
			varietyList.requestFocus();	
		}

		if (step == 3){
			brandsStocked.requestFocus();	
		}
		
		if (step == 1){
			dialog.setTitle("Add Brand(s) Stocked - Brand");
		}

		if (step == 2){
			dialog.setTitle("Add Brand(s) Stocked - Variety");
		}

		if (step == 3){
			dialog.setTitle("Add Brand(s) Stocked - Listing Type");
		}

		if (step == 4){
			dialog.setTitle("Add Brand(s) Stocked");
		}

		// Back is hidden on the first step and Next on the last, which keeps the buttons from
		// moving step outside 1 to FINAL_STEP.
		if (step == 1){
			back.setVisible(false);
		}else {
			back.setVisible(true);
		}
		
		if (step == 4){
			next.setVisible(false);
		}else {
			next.setVisible(true);
		}

		// On the last step the Cancel button is relabelled Finish, matching its listener's step ==
		// 4 test; the else branch restores the labels and mnemonics after moving back.
		if (step == 4){
			cancel.setText("Finish");
			cancel.setMnemonic(KeyEvent.VK_F);
		}else{
			next.setText("Next >");
			next.setMnemonic(KeyEvent.VK_N);
			cancel.setText("Cancel");
			cancel.setMnemonic(KeyEvent.VK_C);
		}		

		
	}
	
	/**
	 * Passing true skips the confirmation. Otherwise the dialog is disposed only when the user
	 * answers Yes.
	 */
	private void cancel(boolean error){
		
		if (!error){
			int option = JOptionPane.showConfirmDialog(dialog,"Are you sure you want to exit","Cancel",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			if (option != JOptionPane.YES_OPTION) return;
		}
		dialog.dispose();
		
	}

	
	/**
	 * Errors from adding rows are shown, and the dialog is disposed in either case, so rows the
	 * owner accepted before a failure stay added.
	 */
	private void finish(){

		try{
			createBrandStocked();
		}catch (Exception ex){
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		
		dialog.dispose();
		
	}

	/**
	 * Reverse of getBrandID: returns the name stored at the ID's index, or null when the ID is not
	 * loaded.
	 */
	private String getBrandName(int brandID){
		
		String brandName = null;
		
		int i = brandIDs.indexOf(new Integer(brandID));			
		if ( i >= 0){
			brandName = brandNames.elementAt(i);
		}
		return brandName;
		
	}
	
	/**
	 * Returns the ID at the first matching name, or 0 when the name is not loaded, which is also
	 * the placeholder's ID. Example: with names ["", "Acme"] and IDs [0, 7], "Acme" gives 7 and an
	 * unknown name gives 0.
	 */
	private int getBrandID(String brandName){
		
		Integer brandID = new Integer(0);
		
		int i = brandNames.indexOf(brandName);			
		if ( i >= 0){
			brandID = brandIDs.elementAt(i);
		}
		return brandID.intValue();
		
	}	
	
	/**
	 * Clears and refills both vectors together so they stay index-aligned: the placeholder first,
	 * then one entry per tblBrand row in Name order. Names are trimmed, and a null name is stored
	 * as null.
	 */
	private void getBrands() throws Exception{
		
	    Integer id;
	    String name;

	    brandIDs.removeAllElements();
	    brandNames.removeAllElements();
	    
	    brandIDs.addElement(new Integer(0));
	    brandNames.addElement("");
	    
	    String query = " select ID," + 
		  "\t Name from" + 
		  "\t tblBrand order by Name";


	    try{
		ResultSet rs = Params.db_statement.executeQuery(query);
		while (rs.next()){
		    int brandID = rs.getInt(1);
		    String brandName = rs.getString(2);
		    if(brandName!=null)
			brandName = brandName.trim();
		    id = new Integer(brandID);
		    name = brandName;
		    brandIDs.addElement(id);
		    brandNames.addElement(name);
	        }
		rs.close();		
	    }catch (SQLException ex){
		// The SQL failure is rethrown as a plain Exception whose message joins the driver message,
		// the SQL state and the vendor error code, for the error boxes shown by the callers.
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }

	    brand.setDataList(brandNames);
	    
	    // Keeps the combo at least 158 pixels wide and fixes its height at 20.
	    int width = (int)brand.getPreferredSize().getWidth();
	    if (width < 158) width = 158;
	    brand.setPreferredSize(new Dimension(width,20));
	}
	
	private void getVarieties() throws Exception{
		
		String variety;
		Vector<String> varieties = new Vector<String>();
		
		String query = 
		    " select DISTINCT Variety from" + 
		    "\t tblProduct where" + 
		    "  Variety is not null" + 
		    " and    (Inactive is null or Inactive = 'F')";
		
		// When a real brand is selected, only that brand's varieties are listed; with the
		// placeholder selected, varieties of every brand are listed. Only products whose Inactive
		// is null or 'F' count, and DISTINCT removes repeats.
		if (brand.getSelectedIndex() > 0){
		    query = query +
			" and    BrandID = " + getBrandID((String)brand.getSelectedItem());
		}
		
		query = query + " order by Variety";

		try{
		    ResultSet rs = Params.db_statement2.executeQuery(query);
		    while (rs.next()){
			    String value = rs.getString(1);
		            if(value!=null)
				value = value.trim();
		            variety = value;
		            varieties.addElement(variety);
	            }
		   rs.close();		
		}catch (SQLException ex){
		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Replaces the step 2 list, which also drops any earlier selection; an empty result makes
		// setStep skip step 2.
		varietyList.setListData(varieties);
		
	}
	
	/**
	 * Reads the table's rows and keys as index-aligned vectors. Element 1 of each key is the brand
	 * ID, and columns 0 and 1 of each row are the brand name and variety. The type, fetched again
	 * from the owner, decides how columns 2 and 3 are read, matching the shapes built in setStep.
	 */
	private void createBrandStocked() throws Exception{
		
	    Vector row;
	    Vector key;
	    int brandID;
	    String brandName;
	    String variety;
	    String stockType;
	    String listingType;
	    String supportAgreement;
	    boolean doesStock;
			
	    int type = getBrandStockedType();
	    
	    Vector rows = brandsStocked.getRows();
	    Vector keys = brandsStocked.getKeys();
	    
	    for (int i = 0; i < rows.size(); i++){
	    	
		row = (Vector)rows.elementAt(i);
		key = (Vector)keys.elementAt(i);
		
		brandID = ((Integer)key.elementAt(1)).intValue();
		brandName = (String)row.elementAt(0);
		variety = (String)row.elementAt(1);

		if (type == 1){
			stockType  = (String)row.elementAt(2);
			doesStock = ((Boolean)row.elementAt(3)).booleanValue();
			addBrandStocked(brandID,brandName,variety,stockType,doesStock);
		}else if (type == 2){
			listingType  = (String)row.elementAt(2);
			supportAgreement = (String)row.elementAt(3);
			addBrandStocked(brandID,brandName,variety,listingType,supportAgreement);
		}else if (type == 3){
			stockType  = (String)row.elementAt(2);
			doesStock = ((Boolean)row.elementAt(3)).booleanValue();
			addBrandStocked(brandID,brandName,variety,stockType,doesStock);
		}else if (type == 4){
			listingType  = (String)row.elementAt(2);
			supportAgreement = (String)row.elementAt(3);
			addBrandStocked(brandID,brandName,variety,listingType,supportAgreement);
		}else if (type == 5){
			listingType  = (String)row.elementAt(2);
			addBrandStocked(brandID,brandName,variety,listingType);
		}
	    }
	}
	
	/**
	 * Calls the owner's public add(Integer, String, String, String, Boolean) through reflection
	 * for types 1 and 3. getMethod matches declared parameter types exactly, so an add declared
	 * with int or boolean would not be found. An exception thrown inside add is unwrapped from
	 * InvocationTargetException and rethrown.
	 */
	private void addBrandStocked(int brandID, String brandName, String variety, String stockType, boolean doesStock) throws Exception{

		try{
			Class[] parameterTypes = new Class[5];
			parameterTypes[0] = Integer.class;
			parameterTypes[1] = String.class;
			parameterTypes[2] = String.class;
			parameterTypes[3] = String.class;
			parameterTypes[4] = Boolean.class;

			Object[] arguments = new Object[5];
			arguments[0] = new Integer(brandID);
			arguments[1] = brandName;
			arguments[2] = variety;
			arguments[3] = stockType;
			arguments[4] = new Boolean(doesStock);     	

			Method addMethod = parent.getClass().getMethod("add", parameterTypes);
			addMethod.invoke(parent,arguments);				
			
		}catch (NoSuchMethodException e){
			throw new Exception("No add method found");
		}catch (IllegalAccessException e){
			throw new Exception("The add method could not be accessed");
		}catch (InvocationTargetException e){
			throw (Exception)e.getCause();
		}		
		
	}
	
	/**
	 * Same reflective call, but the fifth parameter is a String support agreement; used for types
	 * 2 and 4.
	 */
	private void addBrandStocked(int brandID, String brandName, String variety, String listingType, String supportAgreement) throws Exception{
		
		
		try{		
			Class[] parameterTypes = new Class[5];
			parameterTypes[0] = Integer.class;
			parameterTypes[1] = String.class;
			parameterTypes[2] = String.class;
			parameterTypes[3] = String.class;
			parameterTypes[4] = String.class;
		
			Object[] arguments = new Object[5];
			arguments[0] = new Integer(brandID);
			arguments[1] = brandName;
			arguments[2] = variety;
			arguments[3] = listingType;
 			arguments[4] = supportAgreement;      	
			
			Method addMethod = parent.getClass().getMethod("add", parameterTypes);
			addMethod.invoke(parent,arguments);				
			
		}catch (NoSuchMethodException e){
			throw new Exception("No add method found");
		}catch (IllegalAccessException e){
			throw new Exception("The add method could not be accessed");
		}catch (InvocationTargetException e){
			throw (Exception)e.getCause();
		}		
		
	}
	
	/**
	 * Four-parameter form of the reflective add, used for type 5, which carries only a listing
	 * type.
	 */
	private void addBrandStocked(int brandID, String brandName, String variety, String listingType) throws Exception{
		
		try{		
			Class[] parameterTypes = new Class[4];
			parameterTypes[0] = Integer.class;
			parameterTypes[1] = String.class;
			parameterTypes[2] = String.class;
			parameterTypes[3] = String.class;
		
			Object[] arguments = new Object[4];
			arguments[0] = new Integer(brandID);
			arguments[1] = brandName;
			arguments[2] = variety;
			arguments[3] = listingType;
			
			Method addMethod = parent.getClass().getMethod("add", parameterTypes);
			addMethod.invoke(parent,arguments);				

		}catch (NoSuchMethodException e){
			throw new Exception("No add method found");
		}catch (IllegalAccessException e){
			throw new Exception("The add method could not be accessed");
		}catch (InvocationTargetException e){
			throw (Exception)e.getCause();
		}		
		
	}

	/**
	 * A null parameter-type array and null arguments select and call the owner's public
	 * no-argument getBrandStockedType. The result is cast to Integer, which also covers a method
	 * declared to return int, since invoke boxes primitive results.
	 */
	public int getBrandStockedType() throws Exception{
		
		try{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method getBrandStockedTypeMethod = parent.getClass().getMethod("getBrandStockedType", parameterTypes);
			Integer retVal = (Integer)getBrandStockedTypeMethod.invoke(parent,arguments);
			return retVal.intValue();
			
		}catch (NoSuchMethodException e){
			throw new Exception("No getBrandStockedType method found");
		}catch (IllegalAccessException e){
			throw new Exception("The getBrandStockedType method could not be accessed");
		}catch (InvocationTargetException e){
			throw (Exception)e.getCause();
		}		
		
	}	
	
  /**
   * Panel whose preferred, minimum, maximum and current sizes all equal its image's size, and
   * which paints the image unscaled at its top-left corner.
   */
  class ImagePanel extends JPanel{
  	
  	private Image img;

  	public ImagePanel(Image img){
  		  		
  		this.img = img;
  		Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
  		setPreferredSize(size);
  		setMinimumSize(size);
  		setMaximumSize(size);
  		setSize(size);
  		  		
  	}
  		
  	public void paintComponent(Graphics g){
  		
  		g.drawImage(img, 0, 0, null);
  		
  	}
  		
  }  
	
}
