/*
 * Shows a small dialog that asks for a product type and an effective date, then collects the price
 * changes for one customer. When the dialog opens it loads the product types into a combo box. A
 * parallel list of IDs, with a blank placeholder at index 0, lets a selected name be mapped back
 * to its ID. On Okay it lists the products of that type and looks up each one's latest price
 * before the date and earliest price on or after it. Each product whose price changed is appended
 * to four strings joined by <br>, which callers read through the getters.
 */
package com.welrira.hsl;

import com.welrira.textfields.DateField;
import com.welrira.textfields.LightAmountField;
import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class StandardLetterPriceChangeDetails
{
	private long customerID;
	private JFrame parentDialog;
	private EscapeDialog priceChangeDialog;

	private JComboBox productTypeParam;
	private DateField effectiveDateParam;

	/**
	 * Parallel to the combo entries: index i of both vectors describes combo item i, including the
	 * blank placeholder with ID 0.
	 */
	private Vector<Integer> productTypeIDs = new Vector<Integer>();
	private Vector<String> productTypeNames = new Vector<String>();

	/**
	 * Each changed product adds one <br>-separated entry to all four strings at once, so the
	 * entries stay aligned row by row.
	 */
	private String productNames = "";
	private String caseVolumes  = "";
	private String oldPrices = "";
	private String newPrices = "";


  public StandardLetterPriceChangeDetails(long customerID, JFrame parentDialog)
  {
	this.customerID   = customerID;
	this.parentDialog = parentDialog;
	createDialog();
  }

  private void createDialog()
  {
	priceChangeDialog = new EscapeDialog(parentDialog, "Price Change Details", true);
	priceChangeDialog.setIconImage(Images.iconImage);

	JPanel labelsPanel = null;
	JPanel fieldsPanel = null;
	JPanel detailsPanel = null;
	JPanel productTypePanel = null;
	JPanel effectiveDatePanel = null;
	GridBagLayout layout = null;
	GridBagConstraints constraints = null;
	JPanel dialogPanel = null;
	JButton okay = null;

	productTypeParam  = new JComboBox();
	effectiveDateParam = new DateField(8);

	okay    = new JButton("Okay");

	productTypeParam.setEditable(false);
	productTypeParam.setBackground(Color.white);
	productTypeParam.setFont(productTypeParam.getFont().deriveFont(Font.PLAIN));
	effectiveDateParam.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

	okay.setMnemonic('O');
	// The dialog is closed only if okayAction finishes; validation or database errors are shown
	// and the dialog stays open for correction.
	okay.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				okayAction();
				priceChangeDialog.dispose();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

	priceChangeDialog.addWindowListener(new WindowAdapter()
	{
		// Product types are loaded when the window is first shown; a load failure is reported but
		// the dialog stays usable.
		public void windowOpened(WindowEvent e)
		{
			try
			{
				getProductTypes();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			productTypeParam.requestFocus();
		}
	});

	//  Create labels panel
	labelsPanel = new JPanel();
	labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
	labelsPanel.add(new JLabel("Product type: "));
	labelsPanel.add(new JLabel("Effective date: "));

	//  Create fields panel
	fieldsPanel = new JPanel();
	fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));

	//  Create product type panel
	productTypePanel = new JPanel();
	productTypePanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
	productTypePanel.add(productTypeParam);
	fieldsPanel.add(productTypePanel);

	//  Create an effective date panel
	effectiveDatePanel = new JPanel();
	effectiveDatePanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
	effectiveDatePanel.add(effectiveDateParam);
	fieldsPanel.add(effectiveDatePanel);

	//  Create details panel
	detailsPanel = new JPanel();
	detailsPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
	detailsPanel.add(labelsPanel);
	detailsPanel.add(fieldsPanel);

	dialogPanel = new JPanel();
	layout = new GridBagLayout();
	constraints = new GridBagConstraints();
	dialogPanel.setLayout(layout);

	constraints.anchor = GridBagConstraints.NORTH;
	layout.setConstraints(detailsPanel, constraints);
	dialogPanel.add(detailsPanel);

	constraints.insets = new Insets(3, 10, 0, 0);
	layout.setConstraints(okay, constraints);
	dialogPanel.add(okay);

	dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));
	priceChangeDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
	priceChangeDialog.getContentPane().add(dialogPanel);

	priceChangeDialog.pack();
    // The clamped size is used only to work out the centred position; the dialog itself is not
    // resized.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = priceChangeDialog.getSize();
    if (dialogSize.height > screenSize.height)
		dialogSize.height = screenSize.height/2;
    if (dialogSize.width > screenSize.width)
		dialogSize.width = screenSize.width;

    priceChangeDialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);

	priceChangeDialog.setVisible(true);
  }

  private void getProductTypes() throws Exception
  {
	int productTypeID = 0;
	int preferredWidth = 0;
	String productTypeName = "";
	String query = "";
	ResultSet resultSet = null;

	// Clears all three lists together and then puts a blank entry at index 0, so a selected index
	// of 0 means no type was chosen.
	productTypeParam.removeAllItems();
	productTypeIDs.removeAllElements();
	productTypeNames.removeAllElements();

	productTypeParam.addItem("");
	productTypeIDs.addElement(new Integer(0));
	productTypeNames.addElement("");

	query = " select ID,"+
			        "\t Description"+
			" from\t tblProductType";
	try
	{
		resultSet = Params.db_statement.executeQuery(query);
		while (resultSet.next())
		{
			productTypeID = resultSet.getInt(1);
			productTypeName = resultSet.getString(2);
			// Names are trimmed; a null description is added as-is to the combo box and to the
			// name list.
			if (productTypeName!=null) productTypeName = productTypeName.trim();
			productTypeParam.addItem(productTypeName);
			productTypeIDs.addElement(new Integer(productTypeID));
			productTypeNames.addElement(productTypeName);
		}
		resultSet.close();
	}
	catch (SQLException ex)
	{
		throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	}

	// Caps the combo width at 100 pixels and fixes its height at 20, so long descriptions cannot
	// widen the dialog.
	preferredWidth = (int) productTypeParam.getPreferredSize().getWidth();
	if (preferredWidth>100) preferredWidth = 100;
	productTypeParam.setPreferredSize(new Dimension(preferredWidth, 20));
  }

  /**
   * Linear search that returns the ID of the first entry with an equal name, so with duplicate
   * names the first one wins. It returns 0 when nothing matches, which is the same ID as the
   * placeholder.
   */
  private int getProductTypeID(String productTypeName)
  {
    int productTypeID = 0;

    for (int i=0;i<productTypeNames.size();i++)
	{
		if (productTypeName.equals(productTypeNames.elementAt(i)))
		{
			productTypeID = productTypeIDs.elementAt(i).intValue();
			break;
		}
	}
    return productTypeID;
  }

  private void okayAction() throws Exception
  {
	int bottlesPerCase = 0;
	long productID = 0;
	float volumeOfLiquid = 0;
	ResultSet resultSet = null;
	String query = "";
	String query2 = "";
	String productName = "";
	String volume = "";
	String caseVolume = "";

	ResultSet resultSet2 = null;
	LightAmountField oldPrice = new LightAmountField();
	LightAmountField newPrice = new LightAmountField();

	if (productTypeParam.getSelectedIndex()==0)
	{
	  productTypeParam.requestFocus();
	  throw new Exception("Select a product type");
	}

	if (effectiveDateParam.getText().equals(""))
	{
	  effectiveDateParam.requestFocus();
	  throw new Exception("Enter an effective date");
	}

	oldPrice.setAmountFormat(Params.amountFormat);
	newPrice.setAmountFormat(Params.amountFormat);

	// Selects every product of the chosen type, ordered by name, which sets the order of the rows
	// in the output strings.
	query = " select ID,"+
            "        Name,"+
            "        BottlesPerCase,"+
            "        VolumeOfLiquid"+
            " from   tblProduct"+
			" where  ProductType = "+getProductTypeID((String) productTypeParam.getSelectedItem())+
			" order by Name";

    try
	{
		resultSet = Params.db_statement.executeQuery(query);
		while (resultSet.next())
		{
			productID = resultSet.getLong(1);
			productName = resultSet.getString(2);
			bottlesPerCase = resultSet.getInt(3);
			volumeOfLiquid = resultSet.getFloat(4);
			if (productName!=null)
				productName = productName.trim();
			else
				productName = "";

			caseVolume = "";
			// Volumes below 1 are shown in centilitres. For example, 0.75 with 12 bottles becomes
			// 75.0, then "75", then "12 x 75cl", while 1.5 gives "12 x 1.5l".
			if (volumeOfLiquid<1)
			{
				volumeOfLiquid = volumeOfLiquid * 100;
				volume = ""+volumeOfLiquid;
				if (volume.endsWith(".0"))
					volume = volume.substring(0, volume.length()-2);
				caseVolume = bottlesPerCase+" x "+volume+"cl";
			}
			else
			{
				volume = ""+volumeOfLiquid;
				if (volume.endsWith(".0"))
					volume = volume.substring(0, volume.length()-2);
				caseVolume = bottlesPerCase+" x "+volume+"l";
			}

			// Reset for each product, so a missing price row leaves 0 rather than the previous
			// product's value.
			oldPrice.setAmount(0.0);
			newPrice.setAmount(0.0);

			// Old price: the first row in descending date order, which is the latest price dated
			// strictly before the effective date.
			query2 = " select SaleUnitPrice"+
					" from   tblCustomerSalePrice"+
					" where  CustomerID = "+customerID+
					" and    ProductID = "+productID+
					" and    EffectiveDate < "+effectiveDateParam.getDBQueryDate()+
					" order by EffectiveDate desc";
			// Runs on the second statement because running it on db_statement would close the
			// outer product ResultSet, which is still being iterated.
			resultSet2 = Params.db_statement2.executeQuery(query2);
			if (resultSet2.next())
				oldPrice.setAmount(resultSet2.getFloat(1));
			resultSet2.close();


			// New price: the earliest price dated on or after the effective date.
			query2 = " select SaleUnitPrice"+
					" from   tblCustomerSalePrice"+
					" where  CustomerID = "+customerID+
					" and    ProductID = "+productID+
					" and    EffectiveDate >= "+effectiveDateParam.getDBQueryDate()+
					" order by EffectiveDate asc";
			resultSet2 = Params.db_statement2.executeQuery(query2);
			if (resultSet2.next())
				newPrice.setAmount(resultSet2.getFloat(1));
			resultSet2.close();

			// A product is included only when a new price exists and differs from the old one. For
			// example, 10.00 to 12.00 is included, but a product with no price from the date
			// onward stays at 0 and is skipped.
			if (newPrice.getAmount()!=oldPrice.getAmount() && newPrice.getAmount()!=0)
			{
				// A separator is added only before entries after the first, so no string starts
				// with <br>.
				if (!productNames.equals(""))
					productNames += "<br>";
				productNames += productName;

				if (!caseVolumes.equals(""))
					caseVolumes += "<br>";
				caseVolumes += caseVolume;

				if (!oldPrices.equals(""))
					oldPrices += "<br>";
				oldPrices += oldPrice.getText();

				if (!newPrices.equals(""))
					newPrices += "<br>";
				newPrices += newPrice.getText();
			}
		}
		resultSet.close();
	}
	catch (SQLException ex)
	{
		throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	}

  }

  /**
   * Returns the combo text, which is the empty placeholder if nothing was chosen.
   */
  public String getProductType()
  {
    return (String) productTypeParam.getSelectedItem();
  }

  public Date getEffectiveDate()
  {
    return effectiveDateParam.getDate().getTime();
  }

  public String getProductNames()
  {
    return productNames;
  }

  public String getCaseVolumes()
  {
    return caseVolumes;
  }

  public String getOldPrices()
  {
    return oldPrices;
  }

  public String getNewPrices()
  {
    return newPrices;
  }

}
