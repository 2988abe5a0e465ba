package com.welrira.hsl;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Maintains the system configuration held in the parameters row (tblParameters, ID 1) that
 * Params.readParameterDetails reads at start-up. Security is switched on and off from the
 * Setup > Security menu, so it is not shown here.
 */
class ParameterDetails extends JPanel implements ApplicationScreenInterface
{

  /**
   * The initial states match clear() and the defaults in Params.
   */
  private JCheckBox useDesktopEmail = new JCheckBox("", true);
  private JCheckBox removeReLandedStockFromSalesOrder = new JCheckBox("", false);

  ParameterDetails()
  {
    Box workBox = Box.createVerticalBox();

    workBox.add(Box.createVerticalStrut(60));

    workBox.add(setupDetailPanel());

    setLayout(new FlowLayout(FlowLayout.CENTER,0,0));

    add(workBox);
  }

  /**
   * The label grid and the field grid have the same rows in the same order, so rows pair up by
   * position.
   */
  private JPanel setupDetailPanel()
  {
    JPanel useDesktopEmailPanel = new JPanel();
	useDesktopEmailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	useDesktopEmailPanel.add(useDesktopEmail);

    JPanel removeReLandedStockFromSalesOrderPanel = new JPanel();
	removeReLandedStockFromSalesOrderPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	removeReLandedStockFromSalesOrderPanel.add(removeReLandedStockFromSalesOrder);

    JPanel labelsPanel = new JPanel();
	// Adding a row here needs the same row in fieldsPanel, and both row counts raised.
	labelsPanel.setLayout(new GridLayout(2,0,0,7));
	labelsPanel.add(new JLabel("Send email through the desktop mail program: "));
	labelsPanel.add(new JLabel("Remove re-landed stock from sales orders: "));

    JPanel fieldsPanel = new JPanel();
	fieldsPanel.setLayout(new GridLayout(2,0,0,0));
	fieldsPanel.add(useDesktopEmailPanel);
	fieldsPanel.add(removeReLandedStockFromSalesOrderPanel);

    JPanel parameterPanel = new JPanel();
	parameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	parameterPanel.add(labelsPanel);
	parameterPanel.add(fieldsPanel);

    TitledBorder parameterBorder = new TitledBorder(" System Configuration ");
    parameterBorder.setTitleColor(Params.titleColour);
    parameterBorder.setTitleFont(Params.titleFont);
    parameterPanel.setBorder(new CompoundBorder(parameterBorder, new EmptyBorder(5,5,5,5)));
	return parameterPanel;
  }

  public void init()
  {
    find();
    // Focus moves only after find has filled the boxes.
    useDesktopEmail.requestFocus();
  }

  public void clearFilter()
  {
  }

  /**
   * Sets the values that apply when no parameters are stored.
   */
  public void clear()
  {
    useDesktopEmail.setSelected(true);
    removeReLandedStockFromSalesOrder.setSelected(false);
  }

  /**
   * Reads the stored flags of row 1, read as Params.readParameterDetails reads them: UseDesktopEmail
   * counts as set unless it holds 'F', RemoveReLandedStockFromSalesOrder only when it holds 'T'.
   * Without the row both take those defaults.
   */
  private boolean[] getStoredDetails() throws SQLException
  {
    // These locals shadow the check box fields, so within this method the names refer to the
    // stored strings.
    String useDesktopEmail = null;
    String removeReLandedStockFromSalesOrder = null;

    String query = " select UseDesktopEmail," +
                   "        RemoveReLandedStockFromSalesOrder" +
                   " from   tblParameters" +
                   " where  ID = 1";

    PreparedStatement statement = Params.db.prepareStatement(query);
    ResultSet resultSet = statement.executeQuery();
    if (resultSet.next())
    {
      useDesktopEmail = resultSet.getString(1);
      removeReLandedStockFromSalesOrder = resultSet.getString(2);
    }
    resultSet.close();
    statement.close();

    // The constant goes first, so a null column or a missing row gives true and false without a
    // null check.
    boolean[] details = {!"F".equals(useDesktopEmail), "T".equals(removeReLandedStockFromSalesOrder)};
    return details;
  }

  public void find()
  {
    // clear runs first, so a read error leaves the defaults on screen under the message.
    clear();
    try
    {
      boolean[] details = getStoredDetails();
      useDesktopEmail.setSelected(details[0]);
      removeReLandedStockFromSalesOrder.setSelected(details[1]);
    }
    catch(SQLException ex)
    {
      JOptionPane.showMessageDialog(Params.frame,"Could not read the system parameters\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
    }
  }

  public void add()
  {
  }

  public void delete() throws Exception
  {
  }

  /**
   * Updates row 1, or creates it when it does not exist yet, and then gives the running program
   * the new values.
   */
  public void save() throws Exception
  {
    String useDesktopEmail = this.useDesktopEmail.isSelected() ? "T" : "F";
    String removeReLandedStockFromSalesOrder = this.removeReLandedStockFromSalesOrder.isSelected() ? "T" : "F";

    // There is no commit here. The statements run on Params.db, so they are committed or rolled
    // back with the rest of its work.
    try
    {
      PreparedStatement update = Params.db.prepareStatement(" update tblParameters set" +
                                                            "   UseDesktopEmail = ?," +
                                                            "   RemoveReLandedStockFromSalesOrder = ?" +
                                                            " where ID = 1");
      update.setString(1, useDesktopEmail);
      update.setString(2, removeReLandedStockFromSalesOrder);
      int rows = update.executeUpdate();
      update.close();

      // No row was updated, so row 1 does not exist yet.
      if (rows == 0)
      {
        // SecurityEnabled is not set by this insert, so it reads as off, because only 'T' turns it
        // on.
        PreparedStatement insert = Params.db.prepareStatement(" insert into tblParameters" +
                                                              "  (ID," +
                                                              "   UseDesktopEmail," +
                                                              "   RemoveReLandedStockFromSalesOrder)" +
                                                              " values (1, ?, ?)");
        insert.setString(1, useDesktopEmail);
        insert.setString(2, removeReLandedStockFromSalesOrder);
        insert.executeUpdate();
        insert.close();
      }
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // The running values change only after both statements succeed; a failure throws before this
    // point.
    Params.useDesktopEmail = this.useDesktopEmail.isSelected();
    Params.removeReLandedStockFromSalesOrder = this.removeReLandedStockFromSalesOrder.isSelected();
  }

  /**
   * Compares the screen with the stored row. A read failure counts as "not modified", so a
   * database error never blocks leaving the screen.
   */
  public boolean modified()
  {
    try
    {
      boolean[] details = getStoredDetails();
      return details[0] != useDesktopEmail.isSelected()
          || details[1] != removeReLandedStockFromSalesOrder.isSelected();
    }
    catch(SQLException ex)
    {
      return false;
    }
  }

}
