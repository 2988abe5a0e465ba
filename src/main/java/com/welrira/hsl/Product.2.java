package com.welrira.hsl;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Swing panel for one product record: a header with code, description and supplier fields,
 * optional navigation and report buttons, and a tabbed pane of product sections whose set depends
 * on layout.
 */
class Product extends JPanel {

	private JFrame parentFrame;
	private boolean showNavigation;
	/**
	 * Layout 0 shows stem code, the primary SKU and rolling stock checkboxes, and the Price Build
	 * and Marketing Accrual tabs; layout 1 shows the Recyclability and Attachments tabs instead.
	 * Any other value shows only the five shared tabs.
	 */
	private int layout = 1;

	private JButton 
		previous = new JButton(Images.upIcon),
		next = new JButton(Images.downIcon),
		printPreview = new JButton(Images.previewIcon),
		print = new JButton(Images.printIcon),
		email = new JButton(Images.emailIcon)
	;

	private TextField 
		productCode = new TextField(6),
		stemCode = new TextField(6),
		description = new TextField(50)
	;

	private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<>());
	
	private JCheckBox 
		inactive = new JCheckBox("Inactive", false),
		primarySKU = new JCheckBox("Primary SKU", false),
		includeOnRollingStockRpt = new JCheckBox("Include on rolling stock", false)
	;
	
	private JTabbedPane productPane = new JTabbedPane();
	private JPanel productCostPricePanel;

	private ProductIngredient ingredients;
	private ProductMarketingAccrual marketingAccrual;
	private ProductRecyclability recyclability;
	private ProductAttachments attachments;
	
	/**
	 * Builds the whole panel from the current layout and showNavigation values, so both must be
	 * set before this runs; changing them afterwards has no effect on what is already built.
	 */
	private void setupPanel() {
		
		previous.setPreferredSize(new Dimension(22,22));
		previous.setMaximumSize(new Dimension(22,22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Unsaved edits are offered for saving before moving, because moving loads a
					// different record. Answering No or Cancel still moves on and drops the edits.
					if(modified()) {
						// The 1 and 3 are JOptionPane.YES_NO_CANCEL_OPTION and QUESTION_MESSAGE.
						int x = JOptionPane.showConfirmDialog(parentFrame,
								"Do you want to save the changes made",
								"Save Changes", 1, 3);
						if(x == JOptionPane.YES_OPTION) actionSave();
					}
					// If actionSave throws, the move is skipped and the error is shown instead.
					previousRecord();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});


		next.setPreferredSize(new Dimension(22,22));
		next.setMaximumSize(new Dimension(22,22));
		next.setToolTipText("Next record");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					if(modified()) {
						int x = JOptionPane.showConfirmDialog(parentFrame,
								"Do you want to save the changes made",
								"Save Changes", 1, 3);
						if(x == JOptionPane.YES_OPTION) actionSave();
					}
					nextRecord();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		printPreview.setPreferredSize(new Dimension(21,21));
		printPreview.setToolTipText("Preview the product report");
		printPreview.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Saving first means the report reflects what is on screen. If the save fails,
					// no report is produced.
					actionSave();
					printPreview();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		print.setPreferredSize(new Dimension(21,21));
		print.setToolTipText("Print the product report");
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					print();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		email.setPreferredSize(new Dimension(21,21));
		email.setToolTipText("Email the product report");
		email.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					email();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// In layout 0 the codes are shown read-only. In other layouts the stem code field is never
		// added, so only the product code stays editable.
		if(layout == 0) {
			productCode.setEditable(false);
			stemCode.setEditable(false);
		}
		description.setEditable(false);
		supplier.setEditable(true);
		supplier.setBackground(Color.white);
		// Strict mode on the editable supplier box is meant to keep entries to items from its
		// list.
		supplier.setStrict(true);
		
		JPanel reportPanel = new JPanel();
		reportPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		reportPanel.add(printPreview);
		reportPanel.add(print);
		reportPanel.add(email);
		reportPanel.setBorder(new EmptyBorder(0,50,0,0));

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.add(reportPanel);
		navigationPanel.setBorder(new EmptyBorder(0,10,0,0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row0Panel.add(new JLabel("Code:"));
		// The blank labels pad the caption row so each caption lines up over its field in
		// row1Panel; changing field widths means adjusting these spaces.
		row0Panel.add(new JLabel("              "));
		
		// The stem code caption and its field in row1Panel must be added under the same layout
		// test, or the captions drift out of line.
		if(layout == 0) {
			row0Panel.add(new JLabel("Stem code:"));
			row0Panel.add(new JLabel("     "));
		}
		
		row0Panel.add(new JLabel("Description:"));

		row0Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row1Panel.add(productCode);
		
		if(layout == 0) {
			row1Panel.add(stemCode);
		}
		
		row1Panel.add(description);
		// Without navigation the previous, next and report buttons are never added, though their
		// listeners are still attached.
		if(showNavigation) row1Panel.add(navigationPanel);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row2Panel.add(new JLabel("Supplier:"));
		row2Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row3Panel.add(supplier);
		row3Panel.add(new JLabel("     "));
		row3Panel.add(inactive);
		
		if(layout == 0) {
			row3Panel.add(new JLabel("  "));
			row3Panel.add(primarySKU);
			row3Panel.add(new JLabel("  "));
			row3Panel.add(includeOnRollingStockRpt);
		}
		
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		titlePanel.add(titleBox1);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		
		// The cost/price panel is always built, even though only layout 0 adds it as a tab.
		productCostPricePanel = setupCostPricePanel();

		productPane.add("Details", setupDetailsPanel());
		productPane.add("Packaging", setupPackagingPanel());
		// ingredients, marketingAccrual, recyclability and attachments must be created before this
		// runs; adding a null component here throws.
		productPane.add("Ingredients", ingredients);
		productPane.add("Allergen", setupAllergenPanel());
		productPane.add("Nutrional", setupNutritionalPanel());
		if(layout == 0) {
			productPane.add("Price Build", productCostPricePanel);
			productPane.add("Marketing Accrual", marketingAccrual);
		}else if(layout == 1) {
			productPane.add("Recyclability", recyclability);
			productPane.add("Attachments", attachments);
		}
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		
		setLayout(new BorderLayout(0, 10));
		add(topPanel, BorderLayout.NORTH);
		add(productPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5,5,5,5));

	}
}
