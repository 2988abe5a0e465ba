package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel for entering a product's packaging data: dimensions and weights at bottle, inner pack,
 * case and pallet level. Each field is created once here and placed in exactly one panel, since a
 * Swing component can only have one parent.
 */
class Product extends JPanel {
	private AmountField bottleWeight = new AmountField(5);
	private TextField bottleHeight = new TextField(5);
	private TextField bottleWidth = new TextField(5);
	private TextField bottleDepth = new TextField(5);
	private AmountField innerPackWeight = new AmountField(5);
	private TextField innerPackHeight = new TextField(5);
	private TextField innerPackWidth = new TextField(5);
	private TextField innerPackDepth = new TextField(5);
	private AmountField caseWeight = new AmountField(5);
	private TextField caseHeight = new TextField(5);
	private TextField caseWidth = new TextField(5);
	private TextField caseDepth = new TextField(5);
	private AmountField palletWeight = new AmountField(5);
	private TextField palletHeight = new TextField(5);
	private TextField palletWidth = new TextField(5);
	private TextField palletDepth = new TextField(5);
	private AmountField glassWeightBottle = new AmountField(5);
	private AmountField cardboardWeightBottle = new AmountField(5);
	private AmountField metalWeightBottle = new AmountField(5);
	private AmountField corkWeightBottle = new AmountField(5);
	private AmountField plasticWeightBottle = new AmountField(5);
	private AmountField woodWeightBottle = new AmountField(5);
	private AmountField steelWeightBottle = new AmountField(5);
	private AmountField waxWeightBottle = new AmountField(5);
	private AmountField ceramicWeightBottle = new AmountField(5);
	private AmountField rubberWeightBottle = new AmountField(5);
	private AmountField otherWeightBottle = new AmountField(5);
	private AmountField otherWeightBottle2 = new AmountField(5);
	private AmountField otherWeightBottle3 = new AmountField(5);
	private AmountField cardboardWeightInnerPack = new AmountField(5);
	private AmountField plasticWeightInnerPack = new AmountField(5);
	private AmountField woodWeightInnerPack = new AmountField(5);
	private AmountField steelWeightInnerPack = new AmountField(5);
	private AmountField aluminiumWeightInnerPack = new AmountField(5);
	private AmountField otherWeightInnerPack = new AmountField(5);
	private AmountField otherWeightInnerPack2 = new AmountField(5);
	private AmountField otherWeightInnerPack3 = new AmountField(5);
	private AmountField cardboardWeightCase = new AmountField(5);
	private AmountField plasticWeightCase = new AmountField(5);
	private AmountField woodWeightCase = new AmountField(5);
	private AmountField cardboardLabelWeightCase = new AmountField(5);
	private AmountField otherWeightCase = new AmountField(5);
	private AmountField otherWeightCase2 = new AmountField(5);
	private AmountField otherWeightCase3 = new AmountField(5);
	
	/**
	 * Create packaging panel.
	 */
	private JPanel setupPackagingPanel() {
		JPanel packagingPanelT = new JPanel();
		packagingPanelT.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		packagingPanelT.add(dimensionsPanel());
		JPanel packagingPanelB = new JPanel();
		packagingPanelB.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		packagingPanelB.add(bottleWeightPanel());
		packagingPanelB.add(innerPackWeightPanel());
		packagingPanelB.add(caseWeightPanel());
		packagingPanelB.add(otherWeightPanel());
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout(0, 0));
		packagingPanel.add(packagingPanelT, BorderLayout.NORTH);
		packagingPanel.add(packagingPanelB, BorderLayout.SOUTH);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		// Placing the content in NORTH keeps it at its preferred height instead of stretching it
		// to fill a taller parent.
		mainPanel.add(packagingPanel, BorderLayout.NORTH);
		mainPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		return mainPanel;
	}
	
	/**
	 * Create package dimensions panel.
	 */
	private JPanel dimensionsPanel() {
		bottleHeight.setHorizontalAlignment(JTextField.RIGHT);
		bottleWidth.setHorizontalAlignment(JTextField.RIGHT);
		bottleDepth.setHorizontalAlignment(JTextField.RIGHT);
		innerPackHeight.setHorizontalAlignment(JTextField.RIGHT);
		innerPackWidth.setHorizontalAlignment(JTextField.RIGHT);
		innerPackDepth.setHorizontalAlignment(JTextField.RIGHT);
		caseHeight.setHorizontalAlignment(JTextField.RIGHT);
		caseWidth.setHorizontalAlignment(JTextField.RIGHT);
		caseDepth.setHorizontalAlignment(JTextField.RIGHT);
		palletHeight.setHorizontalAlignment(JTextField.RIGHT);
		palletWidth.setHorizontalAlignment(JTextField.RIGHT);
		palletDepth.setHorizontalAlignment(JTextField.RIGHT);
		
		// With a non-zero row count, GridLayout ignores the column argument and derives the
		// columns from the component count: 5 labels over 5 rows gives 1 column. The row count
		// must match labelPanel2's rows so each label lines up with its fields.
		JPanel labelPanel1 = new JPanel();
		// The 7 px vertical gap, against 5 px in the field grid, helps the plain labels keep pace
		// with the taller text fields row by row. Change the two gaps together.
		labelPanel1.setLayout(new GridLayout(5, 0, 0, 7));
		// The blank first cell sits beside the Bottle/Inner Pack/Case/Pallet header row, so the
		// label text starts on the Weight row.
		labelPanel1.add(new JLabel(""));
		labelPanel1.add(new JLabel("Weight (Kg): "));
		labelPanel1.add(new JLabel("Height (cm): "));
		labelPanel1.add(new JLabel("Width  (cm): "));
		labelPanel1.add(new JLabel("Depth  (cm): "));
		
		JPanel panel1 = new JPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel1.add(new JLabel("Bottle"));
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel2.add(new JLabel("Inner Pack"));
		JPanel panel3 = new JPanel();
		panel3.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel3.add(new JLabel("Case"));
		JPanel panel4 = new JPanel();
		panel4.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel4.add(new JLabel("Pallet"));
		
		JPanel labelPanel2 = new JPanel();
		// GridLayout fills cells row by row, so the add order below decides placement. 20
		// components over 5 rows give 4 columns: the header row, then one row each for weight,
		// height, width and depth, with columns in bottle, inner pack, case, pallet order.
		// Reordering the adds moves values under the wrong heading.
		labelPanel2.setLayout(new GridLayout(5, 4, 5, 5));
		labelPanel2.add(panel1);
		labelPanel2.add(panel2);
		labelPanel2.add(panel3);
		labelPanel2.add(panel4);
		labelPanel2.add(bottleWeight);
		labelPanel2.add(innerPackWeight);
		labelPanel2.add(caseWeight);
		labelPanel2.add(palletWeight);
		labelPanel2.add(bottleHeight);
		labelPanel2.add(innerPackHeight);
		labelPanel2.add(caseHeight);
		labelPanel2.add(palletHeight);
		labelPanel2.add(bottleWidth);
		labelPanel2.add(innerPackWidth);
		labelPanel2.add(caseWidth);
		labelPanel2.add(palletWidth);
		labelPanel2.add(bottleDepth);
		labelPanel2.add(innerPackDepth);
		labelPanel2.add(caseDepth);
		labelPanel2.add(palletDepth);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dataPanel.add(labelPanel1);
		dataPanel.add(labelPanel2);
		TitledBorder titleBorder = new TitledBorder(" Dimensions ");
		titleBorder.setTitleColor(Params.titleColour);
		titleBorder.setTitleFont(Params.titleFont);
		// Keeps the family and style of Params.titleFont but fixes the size at 12 pt. This must
		// run after setTitleFont, or the derived font would be replaced.
		titleBorder.setTitleFont(titleBorder.getTitleFont().deriveFont(12.0F));
		dataPanel.setBorder(new CompoundBorder(titleBorder, 
	            new EmptyBorder(5, 5, 5, 5)));
		
		// Add the data panel to the packaging panel.
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout());
		packagingPanel.add(dataPanel, BorderLayout.NORTH);
		// Extra bottom padding gives this panel more height within the packaging layout. The 60,
		// 110 and 130 px used by the panels are tuned values and have to be adjusted if rows are
		// added or removed.
		packagingPanel.setBorder(new EmptyBorder(0, 0, 60, 0));
		return packagingPanel;
	}
	
	/**
	 * Create bottle weight panel.
	 */
	private JPanel bottleWeightPanel() {
		JPanel subPanel1 = new JPanel();
		subPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel1.add(glassWeightBottle);
		subPanel1.add(new JLabel(" g"));
		JPanel subPanel2 = new JPanel();
		subPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel2.add(cardboardWeightBottle);
		subPanel2.add(new JLabel(" g"));
		JPanel subPanel3 = new JPanel();
		subPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel3.add(metalWeightBottle);
		subPanel3.add(new JLabel(" g"));
		JPanel subPanel4 = new JPanel();
		subPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel4.add(corkWeightBottle);
		subPanel4.add(new JLabel(" g"));
		JPanel subPanel5 = new JPanel();
		subPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel5.add(plasticWeightBottle);
		subPanel5.add(new JLabel(" g"));
		JPanel subPanel6 = new JPanel();
		subPanel6.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel6.add(woodWeightBottle);
		subPanel6.add(new JLabel(" g"));
		JPanel subPanel7 = new JPanel();
		subPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel7.add(steelWeightBottle);
		subPanel7.add(new JLabel(" g"));
		JPanel subPanel8 = new JPanel();
		subPanel8.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel8.add(waxWeightBottle);
		subPanel8.add(new JLabel(" g"));
		JPanel subPanel9 = new JPanel();
		subPanel9.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel9.add(ceramicWeightBottle);
		subPanel9.add(new JLabel(" g"));
		JPanel subPanel10 = new JPanel();
		subPanel10.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel10.add(rubberWeightBottle);
		subPanel10.add(new JLabel(" g"));
		JPanel subPanel11 = new JPanel();
		subPanel11.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel11.add(otherWeightBottle);
		subPanel11.add(new JLabel(" g"));
		JPanel subPanel12 = new JPanel();
		subPanel12.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel12.add(otherWeightBottle2);
		subPanel12.add(new JLabel(" g"));
		JPanel subPanel13 = new JPanel();
		subPanel13.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel13.add(otherWeightBottle3);
		subPanel13.add(new JLabel(" g"));
		
		JPanel labelPanel1 = new JPanel();
		// Ten label rows pair by position with the ten rows of labelPanel2. The fields are matched
		// only by order, so metalWeightBottle sits beside the "Aluminium weight" text. Insert any
		// new label and sub-panel at the same index.
		labelPanel1.setLayout(new GridLayout(10, 0, 0, 7));
		labelPanel1.add(new JLabel("Glass weight: "));
		labelPanel1.add(new JLabel("Paper/Cardboard weight: "));
		labelPanel1.add(new JLabel("Aluminium weight: "));
		labelPanel1.add(new JLabel("Cork weight: "));
		labelPanel1.add(new JLabel("Plastic weight: "));
		labelPanel1.add(new JLabel("Wood weight: "));
		labelPanel1.add(new JLabel("Steel weight: "));
		labelPanel1.add(new JLabel("Wax weight: "));
		labelPanel1.add(new JLabel("Ceramic weight: "));
		labelPanel1.add(new JLabel("Rubber weight: "));
		
		JPanel labelPanel2 = new JPanel();
		// A 3 px gap is used here against 7 px in the label column, because each row is a field
		// and is therefore taller than a label.
		labelPanel2.setLayout(new GridLayout(10, 0, 0, 3));
		labelPanel2.add(subPanel1);
		labelPanel2.add(subPanel2);
		labelPanel2.add(subPanel3);
		labelPanel2.add(subPanel4);
		labelPanel2.add(subPanel5);
		labelPanel2.add(subPanel6);
		labelPanel2.add(subPanel7);
		labelPanel2.add(subPanel8);
		labelPanel2.add(subPanel9);
		labelPanel2.add(subPanel10);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dataPanel.add(labelPanel1);
		dataPanel.add(labelPanel2);
		TitledBorder titleBorder = new TitledBorder(" Bottle Packaging Weights ");
		titleBorder.setTitleColor(Params.titleColour);
		titleBorder.setTitleFont(Params.titleFont);
		titleBorder.setTitleFont(titleBorder.getTitleFont().deriveFont(12.0F));
		dataPanel.setBorder(new CompoundBorder(titleBorder,
	            new EmptyBorder(5, 5, 5, 5)));
		
		// Add the data panel to the packaging panel.
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout());
		packagingPanel.add(dataPanel, BorderLayout.NORTH);
		return packagingPanel;
	}
	
	/**
	 * Create inner pack weight panel.
	 */
	private JPanel innerPackWeightPanel() {
		JPanel subPanel1 = new JPanel();
		subPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel1.add(cardboardWeightInnerPack);
		subPanel1.add(new JLabel(" g"));
		JPanel subPanel2 = new JPanel();
		subPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel2.add(plasticWeightInnerPack);
		subPanel2.add(new JLabel(" g"));
		JPanel subPanel3 = new JPanel();
		subPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel3.add(woodWeightInnerPack);
		subPanel3.add(new JLabel(" g"));
		JPanel subPanel4 = new JPanel();
		subPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel4.add(steelWeightInnerPack);
		subPanel4.add(new JLabel(" g"));
		JPanel subPanel5 = new JPanel();
		subPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel5.add(aluminiumWeightInnerPack);
		subPanel5.add(new JLabel(" g"));
		JPanel subPanel6 = new JPanel();
		subPanel6.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel6.add(otherWeightInnerPack);
		subPanel6.add(new JLabel(" g"));
		JPanel subPanel7 = new JPanel();
		subPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel7.add(otherWeightInnerPack2);
		subPanel7.add(new JLabel(" g"));
		JPanel subPanel8 = new JPanel();
		subPanel8.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel8.add(otherWeightInnerPack3);
		subPanel8.add(new JLabel(" g"));
		
		JPanel labelPanel1 = new JPanel();
		// The row count, 5, must equal both the number of labels and the number of rows in
		// labelPanel2, or the columns drift out of alignment.
		labelPanel1.setLayout(new GridLayout(5, 0, 0, 7));
		labelPanel1.add(new JLabel("Paper/Cardboard weight: "));
		labelPanel1.add(new JLabel("Plastic weight: "));
		labelPanel1.add(new JLabel("Wood weight: "));
		labelPanel1.add(new JLabel("Steel/tin weight: "));
		labelPanel1.add(new JLabel("Aluminium weight: "));
		
		JPanel labelPanel2 = new JPanel();
		labelPanel2.setLayout(new GridLayout(5, 0, 0, 3));
		labelPanel2.add(subPanel1);
		labelPanel2.add(subPanel2);
		labelPanel2.add(subPanel3);
		labelPanel2.add(subPanel4);
		labelPanel2.add(subPanel5);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dataPanel.add(labelPanel1);
		dataPanel.add(labelPanel2);
		TitledBorder titleBorder = new TitledBorder(" Inner Pack Packaging Weights ");
		titleBorder.setTitleColor(Params.titleColour);
		titleBorder.setTitleFont(Params.titleFont);
		titleBorder.setTitleFont(titleBorder.getTitleFont().deriveFont(12.0F));
		dataPanel.setBorder(new CompoundBorder(titleBorder, 
	            new EmptyBorder(5, 5, 5, 5)));
		
		// Add the data panel to the packaging panel.
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout());
		packagingPanel.add(dataPanel, BorderLayout.NORTH);
		// 110 px of bottom padding for this five-row panel. Like the other paddings, this value is
		// tied to the current row count.
		packagingPanel.setBorder(new EmptyBorder(0, 0, 110, 0));
		return packagingPanel;
	}
	
	/**
	 * Create case weight panel.
	 */
	private JPanel caseWeightPanel() {
		JPanel subPanel1 = new JPanel();
		subPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel1.add(cardboardWeightCase);
		subPanel1.add(new JLabel(" g"));
		JPanel subPanel2 = new JPanel();
		subPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel2.add(plasticWeightCase);
		subPanel2.add(new JLabel(" g"));
		JPanel subPanel3 = new JPanel();
		subPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel3.add(woodWeightCase);
		subPanel3.add(new JLabel(" g"));
		JPanel subPanel4 = new JPanel();
		subPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel4.add(cardboardLabelWeightCase);
		subPanel4.add(new JLabel(" g"));
		JPanel subPanel5 = new JPanel();
		subPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel5.add(otherWeightCase);
		subPanel5.add(new JLabel(" g"));
		JPanel subPanel6 = new JPanel();
		subPanel6.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel6.add(otherWeightCase2);
		subPanel6.add(new JLabel(" g"));
		JPanel subPanel7 = new JPanel();
		subPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel7.add(otherWeightCase3);
		subPanel7.add(new JLabel(" g"));
		
		JPanel labelPanel1 = new JPanel();
		// Four rows, matching the four labels and the four rows of labelPanel2. Keep all three
		// counts in step when rows are added.
		labelPanel1.setLayout(new GridLayout(4, 0, 0, 7));
		labelPanel1.add(new JLabel("Paper/Cardboard weight: "));
		labelPanel1.add(new JLabel("Plastic weight: "));
		labelPanel1.add(new JLabel("Wood weight: "));
		labelPanel1.add(new JLabel("Cardboard label weight: "));
		
		JPanel labelPanel2 = new JPanel();
		labelPanel2.setLayout(new GridLayout(4, 0, 0, 3));
		labelPanel2.add(subPanel1);
		labelPanel2.add(subPanel2);
		labelPanel2.add(subPanel3);
		labelPanel2.add(subPanel4);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dataPanel.add(labelPanel1);
		dataPanel.add(labelPanel2);
		TitledBorder titleBorder = new TitledBorder(" Case Packaging Weights ");
		titleBorder.setTitleColor(Params.titleColour);
		titleBorder.setTitleFont(Params.titleFont);
		titleBorder.setTitleFont(titleBorder.getTitleFont().deriveFont(12.0F));
		dataPanel.setBorder(new CompoundBorder(titleBorder, 
	            new EmptyBorder(5, 5, 5, 5)));
		
		// Add the data panel to the packaging panel.
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout());
		packagingPanel.add(dataPanel, BorderLayout.NORTH);
		// Having the fewest rows, this panel gets the largest padding, 130 px.
		packagingPanel.setBorder(new EmptyBorder(0, 0, 130, 0));
		return packagingPanel;
	}

}
