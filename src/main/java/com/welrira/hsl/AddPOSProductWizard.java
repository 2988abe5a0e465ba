/*
 * Runs a six-step wizard in a dialog that collects a brand, category, optional colour, slogan,
 * gender and size, a supplier and a description, then inserts one POS product row and links its
 * supplier to its brand. The constructor builds the six cards and the Back/Next/Cancel bar, moves
 * the step counter from 0 to 1 and shows the dialog. The lookup lists are only filled when the
 * window opens. Each list is a pair of parallel vectors whose position 0 is a blank sentinel, so
 * combo index 0 means nothing selected. On Finish it commits the insert and link, then hands the
 * new product to the parent object by reflection.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Holds all wizard state in fields. The visible window is the EscapeDialog built in the
 * constructor, not this panel itself.
 */
class AddPOSProductWizard extends JPanel {

	/**
	 * Direction codes for setStep; any value other than NEXT moves one step back.
	 */
	private static final int NEXT = 0;
  private static final int PREVIOUS = 1;

	/**
	 * Called back by reflection after a successful insert. It must expose public
	 * productAdded(Long, String, String, String) returning Integer and productDetails(Integer).
	 */
	private Object parent;
	/**
	 * Owns the dialog and is the reference used to centre it.
	 */
	private JFrame parentFrame;

	private EscapeDialog dialog;
	private CardLayout setupPanelLayout = new CardLayout();
	private JPanel setupPanel = new JPanel();
  /**
   * Starts with an empty list; getBrands later replaces the data with brandNames, whose blank
   * first entry is what the step 1 check treats as no brand.
   */
  private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
  private TextField brandOwnerName = new TextField(14);		
  private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox productColour = new AutoCompleteComboBox(new Vector());
  private TextField sloganText = new TextField(20);		
  private AutoCompleteComboBox productSize = new AutoCompleteComboBox(new Vector());
  /**
   * The gender list comes straight from POSProduct.genders. The selected index, not a looked-up
   * ID, is written as GenderID, so index 0 is stored when nothing is chosen.
   */
  private AutoCompleteComboBox gender = new AutoCompleteComboBox(Arrays.asList(POSProduct.genders));
  private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector());
  /**
   * Filled from the selections each time the wizard leaves step 4, then edited on step 5. Its text
   * is saved as the product description.
   */
  private TextField description = new TextField(30);			

  private JButton next = new JButton("Next >");
  private JButton back = new JButton("< Back");
  private JButton cancel = new JButton("Cancel");

	/**
	 * Is 0 only during construction. After the first setStep(NEXT) it stays in 1..6 and names the
	 * visible card.
	 */
	private byte step = 0;
	/**
	 * At this step the Cancel button acts as Finish and the Next button is hidden.
	 */
	private static final byte FINAL_STEP = 6;

  /**
   * Element i of an ID vector and element i of its name vector (and brandOwnerNames for brands)
   * describe the same database row. Each loader puts ID 0 with a blank name at position 0.
   */
  private Vector brandIDs = new Vector();
  private Vector brandNames = new Vector();
  private Vector brandOwnerNames = new Vector();
  private Vector productCategoryIDs = new Vector();
  private Vector productCategoryNames = new Vector();
  private Vector productColourIDs = new Vector();
  private Vector productColourNames = new Vector();
  private Vector productSizeIDs = new Vector();
  private Vector productSizeNames = new Vector();
  private Vector supplierIDs = new Vector();
  private Vector supplierNames = new Vector();

	/**
	 * Builds and shows the dialog before returning. Data loading waits for the windowOpened event,
	 * so the combos are empty while the window is first laid out.
	 */
	AddPOSProductWizard(Object parent, JFrame parentFrame) {

    super();

		this.parent = parent;
		this.parentFrame = parentFrame;

		// Closing with the window button is routed to the confirming cancel instead of disposing
		// at once.
		dialog = new EscapeDialog(this.parentFrame, "Add POS Product", false);   
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			// Loads the five lookup lists in order. The first failure stops the remaining loads,
			// and its message is shown. Lists after the failing one keep the empty vectors the
			// combos were created with.
			public void windowOpened(WindowEvent e) {
        try {
          getBrands();
          getProductCategories();
          getProductColours();
          getProductSizes();
          getSuppliers();
        }
        catch(Exception ex) {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
			public void windowClosing(WindowEvent e) {
				cancel(false);
			}
		});

    // The cards must exist before setStep shows card "1" below.
    setupPanel();

    // With step 0 none of the validation guards match, so this moves to step 1: it shows the brand
    // card, sets the title and hides Back.
    setStep(NEXT);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(setupPanel, BorderLayout.CENTER);
    detailsPanel.add(navigationPanel(), BorderLayout.SOUTH);
    detailsPanel.setBorder(new EmptyBorder(0,0,5,0));

    dialog.setLayout(new BorderLayout());
		dialog.add(detailsPanel, BorderLayout.CENTER);

		// Pack sizes the dialog to its preferred layout first; the minimum of 550 by 195 then
		// stops the user shrinking it below that.
		dialog.pack();
		dialog.setMinimumSize(new Dimension(550, 195));

		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog on the frame. For a frame 800 wide at x=100 and a dialog 550 wide:
		// 400 - 275 = 125, so the dialog's x becomes 225. The same arithmetic gives the vertical
		// offset.
		int translateX = ((frameWidth / 2) - (dialogWidth / 2)); 
		int translateY = ((frameHeight / 2) - (dialogHeight/ 2)); 
		point.translate(translateX, translateY);

		dialog.setLocation(point);
		
    dialog.setVisible(true);

	}

	/**
	 * Card names are the strings "1" to "6", matching the "" + step key that setStep passes to
	 * show.
	 */
	private void setupPanel() {

		setupPanel.setLayout(setupPanelLayout);
		
    setupPanel.add(step1Panel(), "1");
    setupPanel.add(step2Panel(), "2");
    setupPanel.add(step3Panel(), "3");
    setupPanel.add(step4Panel(), "4");
    setupPanel.add(step5Panel(), "5");
    setupPanel.add(step6Panel(), "6");

  }

	/**
	 * Builds the brand card. The owner field is kept in step with the brand combo.
	 */
	private JPanel step1Panel() {

    brand.setEditable(true);
    brand.setBackground(Color.white);
 		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
    brand.setStrict(true); 
    // Both listeners resolve the typed or picked name to an ID and show that brand's owner. For
    // the blank entry, getBrandID returns 0, which matches the sentinel at position 0, so the
    // owner field is set to "". Before getBrands has run, the lookup fails and null is passed to
    // setText.
    brand.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae){
        int brandID = getBrandID((String) brand.getSelectedItem());
        brandOwnerName.setText(getBrandOwnerName(brandID));
      }
    });   
    brand.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie){
        // Item events fire for both deselection and selection; only the selection carries the new
        // item.
        if (ie.getStateChange() == ItemEvent.SELECTED){
          int brandID = getBrandID((String) brand.getSelectedItem());
          brandOwnerName.setText(getBrandOwnerName(brandID));
        }
      }
    });   
    // The field only mirrors the owner of the selected brand, so typing into it is blocked.
    brandOwnerName.setEditable(false);

    JPanel brandPanel = new JPanel();
    brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    brandPanel.add(brand);

    JPanel brandOwnerPanel = new JPanel();
    brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    brandOwnerPanel.add(brandOwnerName);

    JPanel labelsPanel = new JPanel();
    // Two rows of labels sit beside two rows of fields. The larger vertical gap on the labels (7
    // against 3) lines the label text up with the taller combo rows.
    labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
    labelsPanel.add(new JLabel("Brand: " )); 
    labelsPanel.add(new JLabel("Owner: " )); 

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
    fieldsPanel.add(brandPanel);
    fieldsPanel.add(brandOwnerPanel);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
                                 
    JPanel step1LabelPanel = new JPanel();
		step1LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step1LabelPanel.add(new JLabel("Select the product brand:"));                       
                       
		JPanel step1DetailsPanel = new JPanel();
		step1DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step1DetailsPanel.add(detailsPanel);
		step1DetailsPanel.setBorder(new EmptyBorder(20,0,0,0));
                         
    JPanel step1Panel = new JPanel();
		step1Panel.setLayout(new BorderLayout());
    step1Panel.add(step1LabelPanel, BorderLayout.NORTH);                    
    step1Panel.add(step1DetailsPanel, BorderLayout.CENTER);
    step1Panel.setBorder(new EmptyBorder(10,0,0,0));

    return step1Panel;

  }

	/**
	 * Builds the category card, a single required combo. setStep checks it when leaving step 2.
	 */
	private JPanel step2Panel() {

    productCategory.setEditable(true);
    productCategory.setBackground(Color.white);
 		productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
    productCategory.setStrict(true);                                                   

    JPanel productCategoryPanel = new JPanel();
    productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    productCategoryPanel.add(productCategory);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
    labelsPanel.add(new JLabel("Category: " )); 

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
    fieldsPanel.add(productCategoryPanel);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
                                 
    JPanel step2LabelPanel = new JPanel();
		step2LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step2LabelPanel.add(new JLabel("Select the product category:"));                       
                       
		JPanel step2DetailsPanel = new JPanel();
		step2DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step2DetailsPanel.add(detailsPanel);
		// The 40-pixel top border, compared with 20 on the two-row cards, pushes the single row of
		// fields lower in the card.
		step2DetailsPanel.setBorder(new EmptyBorder(40,0,0,0));
                         
    JPanel step2Panel = new JPanel();
		step2Panel.setLayout(new BorderLayout());
    step2Panel.add(step2LabelPanel, BorderLayout.NORTH);                    
    step2Panel.add(step2DetailsPanel, BorderLayout.CENTER);
    step2Panel.setBorder(new EmptyBorder(10,0,0,0));

    return step2Panel;

  }

	/**
	 * Builds the colour, slogan, size and gender card. None of these four is required; each one
	 * only adds a word to the generated description when set.
	 */
	private JPanel step3Panel() {

    productColour.setEditable(true);
    productColour.setBackground(Color.white);
 		productColour.setFont(productColour.getFont().deriveFont(Font.PLAIN));
    productColour.setStrict(true);                                                   
                                                                                     
    productSize.setEditable(true);
    productSize.setBackground(Color.white);
 		productSize.setFont(productSize.getFont().deriveFont(Font.PLAIN));
    productSize.setStrict(true);
                                                    
    gender.setEditable(true);
    gender.setBackground(Color.white);
 		gender.setFont(gender.getFont().deriveFont(Font.PLAIN));
    gender.setStrict(true);
    // Keeps the computed width but fixes the height at 20, the same height the loaders give the
    // other combos.
    gender.setPreferredSize(new Dimension((int) gender.getPreferredSize().getWidth(),20));

    JPanel productColourPanel = new JPanel();
    productColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    productColourPanel.add(productColour);

    JPanel sloganTextPanel = new JPanel();
    sloganTextPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    sloganTextPanel.add(sloganText);

    JPanel productSizePanel = new JPanel();
    productSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    productSizePanel.add(productSize);

    JPanel genderPanel = new JPanel();
    genderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    genderPanel.add(gender);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
    labelsPanel.add(new JLabel("Colour: " )); 
    // This label sits in the second row, so it names the sloganText field, not the description
    // field of step 5.
    labelsPanel.add(new JLabel("Description: " )); 
    labelsPanel.add(new JLabel("Size: " )); 
    labelsPanel.add(new JLabel("Gender: " )); 

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
    fieldsPanel.add(productColourPanel);
    fieldsPanel.add(sloganTextPanel);
    fieldsPanel.add(productSizePanel);
    fieldsPanel.add(genderPanel);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
                                 
    JPanel step3LabelPanel = new JPanel();
		step3LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step3LabelPanel.add(new JLabel("Select the product colour / size:"));                       
                       
		JPanel step3DetailsPanel = new JPanel();
		step3DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step3DetailsPanel.add(detailsPanel);
		step3DetailsPanel.setBorder(new EmptyBorder(20,0,0,0));
                         
    JPanel step3Panel = new JPanel();
		step3Panel.setLayout(new BorderLayout());
    step3Panel.add(step3LabelPanel, BorderLayout.NORTH);                    
    step3Panel.add(step3DetailsPanel, BorderLayout.CENTER);
    step3Panel.setBorder(new EmptyBorder(10,0,0,0));

    return step3Panel;

  }

	/**
	 * Builds the supplier card. Leaving it with Next both checks the supplier and regenerates the
	 * description.
	 */
	private JPanel step4Panel() {

    supplier.setEditable(true);
    supplier.setBackground(Color.white);
 		supplier.setFont(supplier.getFont().deriveFont(Font.PLAIN));
    supplier.setStrict(true);                                                   
                                                                                     
    JPanel supplierPanel = new JPanel();
    supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    supplierPanel.add(supplier);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
    labelsPanel.add(new JLabel("Supplier: " )); 

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
    fieldsPanel.add(supplierPanel);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
                                 
    JPanel step4LabelPanel = new JPanel();
		step4LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step4LabelPanel.add(new JLabel("Select the product supplier:"));                       
                       
		JPanel step4DetailsPanel = new JPanel();
		step4DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step4DetailsPanel.add(detailsPanel);
		step4DetailsPanel.setBorder(new EmptyBorder(40,0,0,0));
                         
    JPanel step4Panel = new JPanel();
		step4Panel.setLayout(new BorderLayout());
    step4Panel.add(step4LabelPanel, BorderLayout.NORTH);                    
    step4Panel.add(step4DetailsPanel, BorderLayout.CENTER);
    step4Panel.setBorder(new EmptyBorder(10,5,0,5));

    return step4Panel;

  }

	/**
	 * Builds the card where the generated description can be edited before saving.
	 */
	private JPanel step5Panel() {

    JPanel descriptionPanel = new JPanel();
    descriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    descriptionPanel.add(description);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
    labelsPanel.add(new JLabel("Description: " )); 

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
    fieldsPanel.add(descriptionPanel);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
                                 
    JPanel step5LabelPanel = new JPanel();
		step5LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step5LabelPanel.add(new JLabel("Enter the product description:"));                       
                       
		JPanel step5DetailsPanel = new JPanel();
		step5DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step5DetailsPanel.add(detailsPanel);
		step5DetailsPanel.setBorder(new EmptyBorder(40,0,0,0));
                         
    JPanel step5Panel = new JPanel();
		step5Panel.setLayout(new BorderLayout());
    step5Panel.add(step5LabelPanel, BorderLayout.NORTH);                    
    step5Panel.add(step5DetailsPanel, BorderLayout.CENTER);
    step5Panel.setBorder(new EmptyBorder(10,5,0,5));

    return step5Panel;

  }

	/**
	 * Shows only a prompt. The empty centre panel fills the BorderLayout centre so the prompt
	 * stays at the top.
	 */
	private JPanel step6Panel() {
  
    JPanel step6LabelPanel = new JPanel();
		step6LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		step6LabelPanel.add(new JLabel("Click Finish to add the product"));                       
                       
    JPanel step6Panel = new JPanel();
		step6Panel.setLayout(new BorderLayout());
    step6Panel.add(step6LabelPanel, BorderLayout.NORTH);                    
    step6Panel.add(new JPanel(), BorderLayout.CENTER);
    step6Panel.setBorder(new EmptyBorder(10,0,0,0));

    return step6Panel;

	}

	/**
	 * Builds the button bar. The Cancel button doubles as Finish: its listener checks step when it
	 * is clicked, so the same button cancels on steps 1 to 5 and saves on step 6.
	 */
	private JPanel navigationPanel() {

		// Shrinks the buttons' font to 11 points so the labels fit the fixed 60 by 20 size.
		back.setFont(back.getFont().deriveFont((float) 11));	
		back.setPreferredSize(new Dimension(60,20));
    back.setMnemonic('B');
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae){
				setStep(PREVIOUS);
			}
		});		
		
		next.setFont(next.getFont().deriveFont((float) 11));	
		next.setPreferredSize(new Dimension(60,20));
    next.setMnemonic('N');
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae){
				setStep(NEXT);
			}
		});		
		
		cancel.setFont(cancel.getFont().deriveFont((float) 11));	
		cancel.setPreferredSize(new Dimension(60,20));
    cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae){
				if (step == FINAL_STEP) {
					finish();
				}
				else {
					cancel(false);
				}
			}
		});		
		
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		navigationPanel.add(back);
		navigationPanel.add(next);
		navigationPanel.add(cancel);

		return navigationPanel;

	}

  /**
   * Runs the guard for the current step, then moves one step in the given direction, shows that
   * card, and updates focus, the title and the buttons. Guards apply only to NEXT, so Back always
   * succeeds.
   */
  private void setStep(int direction) {

    // Can't go to the next step if a brand hasn't been selected
    if (step == 1 && direction == NEXT
    && brand.getSelectedIndex() == 0) {
      // Index 0 is the blank sentinel entry, so this catches both no selection and an explicit
      // blank.
      JOptionPane.showMessageDialog(dialog, "Select a brand", "Error", JOptionPane.ERROR_MESSAGE);
      brand.requestFocus();
      return;
    }

    // Can't go to the next step if a product category hasn't been selected
    if (step == 2 && direction == NEXT
    && productCategory.getSelectedIndex() == 0) {
      JOptionPane.showMessageDialog(dialog, "Select a product category", "Error", JOptionPane.ERROR_MESSAGE);
      productCategory.requestFocus();
      return;
    }

    // Can't go to the next step if a supplier hasn't been selected
    if (step == 4 && direction == NEXT) {

      if (supplier.getSelectedIndex() == 0) {
        JOptionPane.showMessageDialog(dialog, "Select a product supplier", "Error", JOptionPane.ERROR_MESSAGE);
        supplier.requestFocus();
        return;
      }

      // Rebuilds the description from the current selections each time step 4 is passed. Text
      // edited on step 5 is replaced if the user goes back to step 4 and forward again.
      description.setText(getProductDescription());

    }

    // Can't go to the next step if a product description hasn't been specified
    if (step == 5 && direction == NEXT
    && description.getText().equals("")) {
      // Only an exactly empty string is rejected; a description of spaces passes.
      JOptionPane.showMessageDialog(dialog, "Enter a product description", "Error", JOptionPane.ERROR_MESSAGE);
      description.requestFocus();
      return;
    }

    // Step stays within 1..6 because Back is hidden on step 1 and Next is hidden on step 6.
    if (direction == NEXT) {
      step++;
    }
    else {
      step--;
    }

		// Switches to the card whose name is the new step number.
		setupPanelLayout.show(setupPanel, "" + step);

    if (step == 1) {
      brand.requestFocus();
    }

    if (step == 2) {
      productCategory.requestFocus();
    }

    if (step == 3) {
      productColour.requestFocus();
    }

    if (step == 4) {
      supplier.requestFocus();
    }

    if (step == 5) {
      description.requestFocus();
    }

		if (step == 1)
			dialog.setTitle("Add POS Product - Brand");
			
		if (step == 2)
			dialog.setTitle("Add POS Product - Category");
			
		if (step == 3)
			dialog.setTitle("Add POS Product - Colour / Size");
			
		if (step == 4)
			dialog.setTitle("Add POS Product - Supplier");
			
		if (step == 5)
			dialog.setTitle("Add POS Product - Description");
			
		if (step == 6)
			dialog.setTitle("Add POS Product");
			
		// Back is hidden on step 1 because there is no card "0" to return to.
		if (step == 1)
			back.setVisible(false);
		else
			back.setVisible(true);
			
		if (step == FINAL_STEP)
			next.setVisible(false);
		else
			next.setVisible(true);
			
		// On the final step the Cancel button is relabelled Finish; its listener then calls
		// finish.
		if (step == FINAL_STEP) {
			cancel.setText("Finish");
      cancel.setMnemonic('F');
		}
		else {
			// Resetting the Cancel label here restores it when the user goes back from step 6.
			next.setText("Next >");
      next.setMnemonic('N');
			cancel.setText("Cancel");
      cancel.setMnemonic('C');
		}  	

  }

	/**
	 * With error false the user must confirm, and any answer other than Yes, including closing the
	 * prompt, keeps the wizard open. With true the dialog closes without asking.
	 */
	private void cancel(boolean error) {
	  if (!error) {   
	    int buttonClicked = JOptionPane.showConfirmDialog(dialog, "Are you sure you want to exit", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	    if (buttonClicked != JOptionPane.YES_OPTION)
	      return;
    }

		dialog.dispose();

	}

	/**
	 * Saves and then closes the dialog in every case. When the save throws, its message is shown
	 * first and the dialog still closes, so the wizard's entries are lost.
	 */
	private void finish() {

    try {
      createPOSProduct();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

		dialog.dispose();

	}

  /**
   * Returns the name at the ID's position in the parallel vectors, or null when the ID is not
   * loaded. ID 0 gives "", the sentinel.
   */
  private String getBrandName(int brandID) {

    String brandName = null;

    int i = brandIDs.indexOf(new Integer(brandID));
    if (i >= 0) {
      brandName = (String) brandNames.elementAt(i);
    }

    return brandName;

  } 

  /**
   * Same lookup as getBrandName, but returns from brandOwnerNames. This is what fills the
   * read-only owner field.
   */
  private String getBrandOwnerName(int brandID) {

    String brandOwnerName = null;

    int i = brandIDs.indexOf(new Integer(brandID));
    if (i >= 0) {
      brandOwnerName = (String) brandOwnerNames.elementAt(i);
    }

    return brandOwnerName;

  } 

  /**
   * Reverse lookup using equals on the exact, trimmed name. An unknown name, or "" (which hits the
   * sentinel), gives 0.
   */
  private int getBrandID(String brandName) {

    Integer brandID = new Integer(0);

    int i = brandNames.indexOf(brandName);
    if (i >= 0) {
      brandID = (Integer) brandIDs.elementAt(i);
    }

    return brandID.intValue();

  } 
  
  /**
   * Refills the three brand vectors from the database, sorted by name, after the blank sentinel.
   * The left join keeps brands that have no owner, giving them a null owner name.
   */
  private void getBrands() throws Exception {
    int brandID;
    String brandName;
    String brandOwnerName;

		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandOwnerNames.removeAllElements();
    // The sentinel must go in first so that combo index 0 and vector index 0 both mean no brand.
    brandIDs.addElement(new Integer(0));
    brandNames.addElement("");
		brandOwnerNames.addElement("");

    String query = " select tblBrand.ID," +
    "\t tblBrand.Name," +
    "        tblBrandOwner.Name" +
    " from" +
    "\t tblBrand left join tblBrandOwner on" +
    "     tblBrandOwner.ID = tblBrand.BrandOwnerID" +
    " order by tblBrand.Name"; 		

    try {			
				
			ResultSet resultSet = Params.db_statement.executeQuery(query);  

	    while ( resultSet.next() ) {
	      brandID = resultSet.getInt(1);
	      brandName = resultSet.getString(2);
	      brandOwnerName = resultSet.getString(3);
		    // Trimming matters because the names are later matched with equals against the combo's
		    // selected text.
		    if (brandName != null) brandName = brandName.trim();
		    if (brandOwnerName != null) brandOwnerName = brandOwnerName.trim();
        brandIDs.addElement(new Integer(brandID));
	      brandNames.addElement(brandName);
	      brandOwnerNames.addElement(brandOwnerName);
	    }
			resultSet.close();
		}
		catch (SQLException ex) {
			// Wraps the SQLException in a plain Exception whose message carries the SQL state and
			// the vendor error code, so the caller can show it in one dialog.
			throw new Exception (ex.getMessage() 
                         + " [" + ex.getSQLState() + "]"
                         + " Database error code:" + ex.getErrorCode()
													 );
		}

    // Sets the list, then widens the combo to at least 158 pixels at height 20. A list whose
    // preferred width is 120 becomes 158; one at 200 keeps 200.
    brand.setDataList(brandNames);
		int width = (int) brand.getPreferredSize().getWidth();
		if (width < 158) {
      width = 158;
		}
		brand.setPreferredSize(new Dimension(width, 20));
	
  }  
  
  /**
   * Name by ID from the category vectors; null when absent.
   */
  private String getProductCategoryName(int productCategoryID) {

    String productCategoryName = null;

    int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
    if (i >= 0) {
      productCategoryName = (String) productCategoryNames.elementAt(i);
    }

    return productCategoryName;

  } 

  /**
   * Exact-name lookup; an unmatched or blank name gives category ID 0.
   */
  private int getProductCategoryID(String productCategoryName) {

    Integer productCategoryID = new Integer(0);

    int i = productCategoryNames.indexOf(productCategoryName);
    if (i >= 0) {
      productCategoryID = (Integer) productCategoryIDs.elementAt(i);
    }

    return productCategoryID.intValue();

  } 
  
  /**
   * Same load pattern as getBrands, for categories: reset, seed the 0/blank sentinel, append
   * trimmed rows sorted by name, then apply the data and the width.
   */
  private void getProductCategories() throws Exception {
    int productCategoryID;
    String productCategoryName;

		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();
    productCategoryIDs.addElement(new Integer(0));
    productCategoryNames.addElement("");

    String query = " select ID," +
    "\t Name" +
    " from" +
    "\t tblPOSProductCategory" +
    " order by Name"; 		

    try {			
				
			ResultSet resultSet = Params.db_statement.executeQuery(query);  

	    while ( resultSet.next() ) {
	      productCategoryID = resultSet.getInt(1);
	      productCategoryName = resultSet.getString(2);
		    if (productCategoryName != null) productCategoryName = productCategoryName.trim();
        productCategoryIDs.addElement(new Integer(productCategoryID));
	      productCategoryNames.addElement(productCategoryName);
	    }
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception (ex.getMessage() 
                         + " [" + ex.getSQLState() + "]"
                         + " Database error code:" + ex.getErrorCode()
													 );
		}

    productCategory.setDataList(productCategoryNames);
		int width = (int) productCategory.getPreferredSize().getWidth();
		if (width < 158) {
      width = 158;
		}
		productCategory.setPreferredSize(new Dimension(width, 20));
	
  }  
  
  /**
   * Name by ID from the colour vectors; null when absent.
   */
  private String getProductColourName(int productColourID) {

    String productColourName = null;

    int i = productColourIDs.indexOf(new Integer(productColourID));
    if (i >= 0) {
      productColourName = (String) productColourNames.elementAt(i);
    }

    return productColourName;

  } 

  /**
   * Returns 0 for the blank or an unknown colour, and that 0 is saved as ProductColourID when no
   * colour is chosen.
   */
  private int getProductColourID(String productColourName) {

    Integer productColourID = new Integer(0);

    int i = productColourNames.indexOf(productColourName);
    if (i >= 0) {
      productColourID = (Integer) productColourIDs.elementAt(i);
    }

    return productColourID.intValue();

  } 
  
  /**
   * Loads colours with the same sentinel-first pattern as the other loaders.
   */
  private void getProductColours() throws Exception {
    int productColourID;
    String productColourName;

		productColourIDs.removeAllElements();
		productColourNames.removeAllElements();
    productColourIDs.addElement(new Integer(0));
    productColourNames.addElement("");

    String query = " select ID," +
    "\t Name" +
    " from" +
    "\t tblPOSProductColour" +
    " order by Name"; 		

    try {			
				
			ResultSet resultSet = Params.db_statement.executeQuery(query);  

	    while ( resultSet.next() ) {
	      productColourID = resultSet.getInt(1);
	      productColourName = resultSet.getString(2);
		    if (productColourName != null) productColourName = productColourName.trim();
        productColourIDs.addElement(new Integer(productColourID));
	      productColourNames.addElement(productColourName);
	    }
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception (ex.getMessage() 
                         + " [" + ex.getSQLState() + "]"
                         + " Database error code:" + ex.getErrorCode()
													 );
		}

    productColour.setDataList(productColourNames);
    // Unlike the brand and category combos, the width is fixed at 120 whatever the length of the
    // names.
    productColour.setPreferredSize(new Dimension(120, 20));
	
  }  
  
  /**
   * Name by ID from the size vectors; null when absent.
   */
  private String getProductSizeName(int productSizeID) {

    String productSizeName = null;

    int i = productSizeIDs.indexOf(new Integer(productSizeID));
    if (i >= 0) {
      productSizeName = (String) productSizeNames.elementAt(i);
    }

    return productSizeName;

  } 

  /**
   * Returns 0 for the blank or an unknown size; that 0 is saved when no size is chosen.
   */
  private int getProductSizeID(String productSizeName) {

    Integer productSizeID = new Integer(0);

    int i = productSizeNames.indexOf(productSizeName);
    if (i >= 0) {
      productSizeID = (Integer) productSizeIDs.elementAt(i);
    }

    return productSizeID.intValue();

  } 
  
  /**
   * Loads sizes with the sentinel-first pattern and the fixed 120-pixel width.
   */
  private void getProductSizes() throws Exception {
    int productSizeID;
    String productSizeName;

		productSizeIDs.removeAllElements();
		productSizeNames.removeAllElements();
    productSizeIDs.addElement(new Integer(0));
    productSizeNames.addElement("");

    String query = " select ID," +
    "\t Name" +
    " from" +
    "\t tblPOSProductSize" +
    " order by Name"; 		

    try {			
				
			ResultSet resultSet = Params.db_statement.executeQuery(query);  

	    while ( resultSet.next() ) {
	      productSizeID = resultSet.getInt(1);
	      productSizeName = resultSet.getString(2);
		    if (productSizeName != null) productSizeName = productSizeName.trim();
        productSizeIDs.addElement(new Integer(productSizeID));
	      productSizeNames.addElement(productSizeName);
	    }
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception (ex.getMessage() 
                         + " [" + ex.getSQLState() + "]"
                         + " Database error code:" + ex.getErrorCode()
													 );
		}

    productSize.setDataList(productSizeNames);
    productSize.setPreferredSize(new Dimension(120, 20));
	
  }  
  
  /**
   * Name by ID from the supplier vectors; null when absent.
   */
  private String getSupplierName(int supplierID) {

    String supplierName = null;

    int i = supplierIDs.indexOf(new Integer(supplierID));
    if (i >= 0) {
      supplierName = (String) supplierNames.elementAt(i);
    }

    return supplierName;

  } 

  /**
   * Exact-name lookup; the step 4 guard makes sure a real supplier ID is found by save time.
   */
  private int getSupplierID(String supplierName) {

    Integer supplierID = new Integer(0);

    int i = supplierNames.indexOf(supplierName);
    if (i >= 0) {
      supplierID = (Integer) supplierIDs.elementAt(i);
    }

    return supplierID.intValue();

  } 
  
  /**
   * Loads only suppliers whose SupplierType column equals 2, sorted by name, after the sentinel.
   */
  private void getSuppliers() throws Exception {
    int supplierID;
    String supplierName;

		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
    supplierIDs.addElement(new Integer(0));
    supplierNames.addElement("");

    String query = " select ID," +
    "\t Name" +
    " from" +
    "\t tblSupplier" +
    " where" +
    "  SupplierType = 2" +
    " order by Name"; 		

    try {			
				
			ResultSet resultSet = Params.db_statement.executeQuery(query);  

	    while ( resultSet.next() ) {
	      supplierID = resultSet.getInt(1);
	      supplierName = resultSet.getString(2);
		    if (supplierName != null) supplierName = supplierName.trim();
        supplierIDs.addElement(new Integer(supplierID));
	      supplierNames.addElement(supplierName);
	    }
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception (ex.getMessage() 
                         + " [" + ex.getSQLState() + "]"
                         + " Database error code:" + ex.getErrorCode()
													 );
		}

    supplier.setDataList(supplierNames);
		int width = (int) supplier.getPreferredSize().getWidth();
		// The supplier combo gets a 100-pixel minimum width rather than the 158 used for brand and
		// category.
		if (width < 100) {
      width = 100;
		}
		supplier.setPreferredSize(new Dimension(width, 20));
	
  }  
  
  /**
   * Builds a new code from the selected brand's POSKitPrefix followed by one more than the highest
   * numeric suffix already used after that prefix. The category's ProductCodeID is also read into
   * a local.
   */
  private String getProductCode() throws Exception {

    String productCode = "";
    String brandPOSKitPrefix = "";
    String productCodeID = "";
    int lastProductCode;
    String query;

    query = " select POSKitPrefix" +
    " from" +
    "   tblBrand" +
    " where" +
    "  ID = " + getBrandID((String) brand.getSelectedItem());
    try {			
			ResultSet resultSet = Params.db_statement.executeQuery(query);  
      // When the brand row is missing the prefix stays "", and a null column is also turned into
      // "". In that case every existing product code matches the search below.
      if (resultSet.next() ) {
        brandPOSKitPrefix = resultSet.getString(1);
        if (brandPOSKitPrefix != null) {
          brandPOSKitPrefix = brandPOSKitPrefix.trim();
        }
        else {
          brandPOSKitPrefix = "";
        }
      }
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception (ex.getMessage() 
                         + " [" + ex.getSQLState() + "]"
                         + " Database error code:" + ex.getErrorCode()
													 );
		}

    // Same pattern as the prefix lookup: with no row the empty default is kept, and null becomes
    // "".
    query = " select ProductCodeID" +
    " from" +
    "   tblPOSProductCategory" +
    " where" +
    "  ID = " + getProductCategoryID((String) productCategory.getSelectedItem());
    try {			
			ResultSet resultSet = Params.db_statement.executeQuery(query);  
      if (resultSet.next() ) {
        productCodeID = resultSet.getString(1);
        if (productCodeID != null) {
          productCodeID = productCodeID.trim();
        }
        else {
          productCodeID = "";
        }
      }
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception (ex.getMessage() 
                         + " [" + ex.getSQLState() + "]"
                         + " Database error code:" + ex.getErrorCode()
													 );
		}

    // The prefix is the base of both the LIKE search and the new code.
    productCode = brandPOSKitPrefix ;

    // Look for the last productCode 
    lastProductCode = 0;
		// All matching codes are scanned, and the highest number found in a suffix after the
		// prefix sets the sequence. Codes with no suffix, a
		// non-numeric suffix or a zero suffix are skipped.
		query = " select ProductCode" +
    " from" +
    "   tblPOSProduct" +
    " where" +
    "  ProductCode like '" + StringManager.SQLStringFormat(productCode) + "%'" +
    " order by ProductCode desc";
    try {			
			ResultSet resultSet = Params.db_statement.executeQuery(query);  
      // Every row is read rather than just the first. The descending order is by string, so "AB9"
      // sorts above "AB10" and the first row need not hold the largest number.
      while (resultSet.next() ) {
        String num = resultSet.getString(1);
        // Allow for an absent (zero) numeric part to the ProductCode
        if (num.length() > productCode.length()) {
          try {
            // Example with prefix "AB": "AB012" gives 12 and is kept. "ABC001" matches the LIKE
            // but its suffix "C001" fails to parse and is skipped. "AB" alone fails the length
            // check. The next code uses 13.
            int codeNumber = Integer.parseInt(num.substring(productCode.length())); 
            // keep the highest sequence number found
            if (codeNumber > lastProductCode) {
              lastProductCode = codeNumber;
            }
          }
          catch (Exception e) {
            // Non-numeric data at the end of the ProductCode
          }
        }
      } // while (resultSet.next() )
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception (ex.getMessage() 
                         + " [" + ex.getSQLState() + "]"
                         + " Database error code:" + ex.getErrorCode()
													 );
		}
    // increment and add padding
    productCode = productCode + StringManager.padStringLeft("" + (lastProductCode + 1), 3, '0');

    return productCode;

  }  

  /**
   * Always begins with brand, a space and category. It then appends, each after a space, the
   * colour, slogan, gender and size in that order, taking each only when set: a combo counts as
   * set at an index above 0, and the slogan when it is not empty.
   */
  private String getProductDescription() {

    String description = "";
		
    description = (String) brand.getSelectedItem();
    description = description + " " + (String) productCategory.getSelectedItem();

    // if Colour was set
    if (productColour.getSelectedIndex() > 0) {
      // if description already contains something
  		if (!description.equals("")) {
  			description = description + " ";
  		}
      description = description + (String) productColour.getSelectedItem();
    }

    // if Slogan was set
    if (!sloganText.getText().equals("")) {
      // if description already contains something
  		if (!description.equals("")) {
  			description = description + " ";
  		}
      description = description + sloganText.getText();
    }

    // if gender was set
    if (gender.getSelectedIndex() > 0) {
      // if description already contains something
  		if (!description.equals("")) {
  			description = description + " ";
  		}
      description = description + (String) gender.getSelectedItem();
    }

    // if Size was set
    if (productSize.getSelectedIndex() > 0) {
      // if description already contains something
  		if (!description.equals("")) {
  			description = description + " ";
  		}
      description = description + (String) productSize.getSelectedItem();
    }

    return description;

  } 

	/**
	 * Generates the code and ID, inserts the product, adds the supplier-brand link, then commits
	 * both together. Any failure before the commit rolls back and rethrows. After the commit the
	 * parent is told about the product and asked to show it, so a failure in those calls does not
	 * undo the saved row.
	 */
	private void createPOSProduct() throws Exception {
		
		long productID = 0; 
		String productCode = getProductCode();
  	// Always saves a new product as not inactive, using the SQL literal 'F'.
  	String inactive = "'F'"; 
  	// This local shadows the slogan field and holds a ready SQL literal. Left null, it is
  	// concatenated as the word null, so an empty slogan is stored as SQL NULL.
  	String sloganText=null; 

  	// Reads the field through this because the local of the same name holds the SQL text.
  	if (! (this.sloganText.getText()).equals("")) {     		
  	  sloganText = "'" + StringManager.SQLStringFormat(this.sloganText.getText()) + "'";
    }
  	
    try {
      // The ID is fetched before the insert and goes into the statement as a literal.
      productID = IDGenerator.getID("tblPOSProduct", "ID");
    }
    catch (Exception ex) {
      throw ex;
    } 

		String saveStatement =				
      " insert into tblPOSProduct"
    + "   (ID,"
    + "    ProductCode,"
    + "    Description,"
    + "    SupplierID,"
    + "    Inactive,"
    + "    BrandID,"
    + "    ProductCategoryID,"
    + "    ProductColourID,"
    + "    SloganText,"
    + "    ProductSizeID,"
    + "    GenderID)"
    + " values ("
    + productID
    + ","
    + "'" + StringManager.SQLStringFormat(productCode) + "'"
    + ","
    + "'" + StringManager.SQLStringFormat(description.getText()) + "'"
    + "," 
    + getSupplierID((String) supplier.getSelectedItem())
    + "," 
    + inactive
    + "," 
    + getBrandID((String) brand.getSelectedItem()) 
    + ","
    + getProductCategoryID((String) productCategory.getSelectedItem()) 
    + ","
    + getProductColourID((String) productColour.getSelectedItem()) 
    + ","
    + sloganText
    + ","
    + getProductSizeID((String) productSize.getSelectedItem())     
    + ","
    + gender.getSelectedIndex()
    + ")";

		try {			
      // Uses the same statement object as the lookups. The link below is written within the same
      // uncommitted work as this insert.
      Params.db_statement.executeUpdate(saveStatement);
      // create supplier brand link
      createSupplierBrand(getSupplierID((String) supplier.getSelectedItem()),
                          getBrandID((String) brand.getSelectedItem()));
			// The commit comes only after both the insert and the link have succeeded.
			Params.db.commit();
		}
		catch (SQLException ex) {
			// A failing rollback is ignored so that the original database error is the one
			// reported.
			try {
        Params.db.rollback();
      }
      catch (SQLException ex_commit) {
        // do nothing
      }
			throw new Exception (ex.getMessage() 
                         + " [" + ex.getSQLState() + "]"
                         + " Database error code:" + ex.getErrorCode()
													 );
		}
		catch (Exception ex) {
			// Non-SQL failures also roll back, then are rethrown unchanged.
			try {
        Params.db.rollback();
      }
      catch (SQLException ex_commit) {
        // do nothing
      }
      throw ex;
		}
    // Passes the ID, code, saved description text and supplier name to the parent. Its returned
    // row number picks the entry to show.
    int rowID = productAdded(productID, productCode, description.getText(), (String) supplier.getSelectedItem());
    showProductDetails(rowID);
	}

  /**
   * Inserts the supplier and brand pair only when no row for it exists yet, so adding several
   * products for the same pair leaves a single link.
   */
  private void createSupplierBrand(long supplierID, long brandID) throws Exception {

    boolean exists = false;

		String query = 		
			" select 0" +
      " from" +
      "   tblSupplierBrand" +
      " where" +
      "  SupplierID = " + supplierID +
      " and" +
			"    BrandID = " + brandID;

    try {			
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      // Any row at all means the link already exists; the selected constant 0 is never read.
      if (resultSet.next()) {
        exists = true;
      }

			// The result set is closed before the same statement is used again for the insert.
			resultSet.close();

			if (!exists) {
	      String saveStatement =				
	        " insert into tblSupplierBrand"
	      + "   (SupplierID,"
	      + "    BrandID)"
	      + " values ("
	      + supplierID
	      + ","
	      + brandID
	      + ")";
	      Params.db_statement.executeUpdate(saveStatement);
			}
		}
		catch (SQLException ex) {
			throw new Exception (ex.getMessage() 
												 + " [" + ex.getSQLState() + "]"
												 + " Database error code:" + ex.getErrorCode()
												);
		}
		catch (Exception ex) {
			throw ex;
		}
 
  }

  /**
   * Finds a public method named productAdded on the parent's runtime class, with exactly these
   * boxed parameter types, invokes it and unboxes its Integer result. A missing or inaccessible
   * method becomes an Exception with a fixed message.
   */
  private int productAdded (long productID, String productCode, String description, String supplierName) throws Exception {

    try {
      Class[] parameterTypes = new Class[]{Long.class, String.class, String.class, String.class};
      Object[] arguments = new Object[]{new Long(productID), productCode, description, supplierName};               
      Method productAddedMethod = parent.getClass().getMethod("productAdded", parameterTypes); 
      Integer rowId = (Integer) productAddedMethod.invoke(parent, arguments);
      return rowId.intValue();
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No productAdded method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The productAdded method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // rethrow the exception raised by the invoked method
      throw (Exception)(e.getCause());
    }

  }

  /**
   * Calls the parent's public productDetails(Integer) by reflection with the row number from
   * productAdded, mapping failures the same way as productAdded.
   */
  private void showProductDetails(int rowID) throws Exception {

    try {
      Class[] parameterTypes = new Class[]{Integer.class};
      Object[] arguments = new Object[]{new Integer(rowID)};               
      Method productDetailsMethod = parent.getClass().getMethod("productDetails", parameterTypes); 
      productDetailsMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No productDetails method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The productDetails method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // rethrow the exception raised by the invoked method
      throw (Exception)(e.getCause());
    }

  }

  /**
   * Fixes its preferred, minimum, maximum and current size to the image's pixel size and paints
   * the image at the top-left corner. Image.getWidth(null) gives -1 while the size is not yet
   * known, so the image should be loaded before this is built.
   */
  class ImagePanel extends JPanel {

    private Image img;
 
    public ImagePanel(Image img) {
      this.img = img;
      Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
      setPreferredSize(size);
      setMinimumSize(size);
      setMaximumSize(size);
      setSize(size);
    }
 
    public void paintComponent(Graphics g) {
      g.drawImage(img, 0, 0, null);
    }

	}

}
