/*
 * Shows a dialog for entering or viewing one delivery location: its name, an embedded address
 * panel, telephone, fax and email. add() opens it for a new record, while find() first loads the
 * row from tblDeliveryLocation by ID and keeps the trimmed loaded values as baselines for
 * modified(). Ok checks the name, then save() saves the address through the address panel, inserts
 * or updates the location row and commits, or rolls back and restores this object's state on
 * failure. After a save the result goes back to the parent object by reflection, through its
 * deliveryLocationSaved or deliveryLocationAdded method.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class DeliveryLocationDetails
{
  /**
   * Set by add() and find(); okayAction uses the mode to choose which parent callback runs after a
   * save.
   */
  private final static byte mode_ADD = 0;
  private final static byte mode_VIEW = 1;
  /**
   * Receives the callbacks only through reflection, so any object with public methods of the right
   * names and parameter types can act as parent.
   */
  private Object parent = null;
  private JFrame parentFrame = null;
  private EscapeDialog dialog = null;
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  private TextField deliveryLocationName = new TextField(30);
  /**
   * Address sub-panel, created once and reused by every dialog this instance builds; it is saved
   * before the location row, and its own modified() feeds the change check.
   */
  private AddressDetails deliveryLocationAddress;
  private TextField phoneNumber = new TextField(15);
  private TextField faxNumber = new TextField(15);
  private TextField emailAddress = new TextField(25);
  /**
   * Zero means the record is not stored yet: save() then inserts and assigns a new ID, and
   * otherwise updates the row with this ID.
   */
  private long deliveryLocationID = 0;
  /**
   * Handed back unchanged to the parent's deliveryLocationSaved; add() resets it to 0.
   */
  private int rowID = 0;
  private byte mode;
  /**
   * Baselines for modified(); they start as empty strings and are refreshed after each commit.
   */
  private String origName = "";
  private String origPhoneNumber  = "";
  private String origFaxNumber  = "";
  private String origEmailAddress  = "";
  /**
   * Gains one row per insert made through this instance and is not cleared here, so the parent's
   * deliveryLocationAdded receives every location added so far, not only the latest.
   */
  private Vector<Vector<Object>> deliveryLocationsAdded = new Vector<Vector<Object>>();


  public DeliveryLocationDetails(Object parent, JFrame parentFrame)
  {
    this.parent = parent;
    this.parentFrame = parentFrame;
    deliveryLocationAddress = new AddressDetails(this, this.parentFrame);
  }


  /**
   * Resetting the row and ID to 0 makes save() take the insert branch.
   */
  public void add()
  {
    rowID = 0;
    deliveryLocationID = 0;
    mode = mode_ADD;
    createDialog();
    init();
    dialog.setVisible(true);
  }


  /**
   * An SQLException is rethrown as a plain Exception carrying the message, SQL state and vendor
   * error code. Only the first matching row is read; if none matches, the fields keep what they
   * held and the dialog still opens.
   */
  public void find(int rowID, long deliveryLocationID) throws Exception
  {
    this.rowID = rowID;
    this.deliveryLocationID = deliveryLocationID;
    mode = mode_VIEW;
    createDialog();
    init();


    String query = " select Name, "
                 + "       AddressID, "
                 + "       Telephone, "
                 + "       Fax, "
                 + "       EmailAddress "
                 + "from   tblDeliveryLocation "
                 + "where  ID = " + this.deliveryLocationID;
    try
    {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      if (resultSet.next())
      {
        long addressID;
        deliveryLocationName.setText(resultSet.getString(1));
        addressID = resultSet.getLong(2);
        phoneNumber.setText(resultSet.getString(3));
        faxNumber.setText(resultSet.getString(4));
        emailAddress.setText(resultSet.getString(5));

        // Values are trimmed before becoming baselines, so modified() compares against the text
        // the user sees; a stored name " Depot " shows and compares as "Depot".
        if (!deliveryLocationName.getText().equals(""))
        {
          deliveryLocationName.setText(deliveryLocationName.getText().trim());
        }
        origName = deliveryLocationName.getText();

        if (!phoneNumber.getText().equals(""))
        {
          phoneNumber.setText(phoneNumber.getText().trim());
        }
        origPhoneNumber = phoneNumber.getText();

        if (!faxNumber.getText().equals(""))
        {
          faxNumber.setText(faxNumber.getText().trim());
        }
        origFaxNumber = faxNumber.getText();

        if (!emailAddress.getText().equals(""))
        {
          emailAddress.setText(emailAddress.getText().trim());
        }
        origEmailAddress = emailAddress.getText();

        // An AddressID of 0, which getLong also returns for SQL NULL, leaves the address panel
        // unloaded.
        if (addressID != 0) deliveryLocationAddress.find(addressID);
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    // Shown only after all fields and the address are loaded.
    dialog.setVisible(true);
  }


  private void createDialog()
  {
    // A new dialog is built on every add or find. Each instance keeps its own most recent dialog.
    dialog = new EscapeDialog(parentFrame, "Delivery Location", false);
    // windowOpened puts focus on the name field; windowClosing and windowClosed each offer to save
    // when modified() reports a change, and Yes runs the same okayAction as the Ok button.
    dialog.addWindowListener(new java.awt.event.WindowAdapter()
    {
      @Override
      public void windowOpened(WindowEvent e)
      {
        deliveryLocationName.requestFocus();
      }

      @Override
      public void windowClosing(WindowEvent e)
      {
        if (modified())
        {
          int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (option == JOptionPane.YES_OPTION)
          {
            okayAction();
          }
        }
      }

      @Override
      public void windowClosed(WindowEvent e)
      {
        if (modified())
        {
          int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (option == JOptionPane.YES_OPTION)
          {
            okayAction();
          }
        }
      }
    });

    okay.setPreferredSize(new java.awt.Dimension(65, 25));
    // Ok validates and saves through okayAction; Cancel only disposes the dialog.
    okay.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
        okayAction();
      }
    });

    cancel.setPreferredSize(new java.awt.Dimension(65, 25));
    cancel.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
        dialog.dispose();
      }
    });

    JPanel buttonPanel = new JPanel();
    // Two grid rows stack Ok above Cancel with a 3-pixel gap.
    buttonPanel.setLayout(new java.awt.GridLayout(2, 0, 0, 3));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);

    // Control panel
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new java.awt.BorderLayout(5, 5));
    controlPanel.add(buttonPanel, java.awt.BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    // Location panel
    JPanel namePanel = new JPanel();
    namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    namePanel.add(new JLabel("Location:    "));
    namePanel.add(deliveryLocationName);
    namePanel.add(new JLabel("  "));

    // Phone number panel
    JPanel phoneNumberPanel = new JPanel();
    phoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    phoneNumberPanel.add(phoneNumber);

    // Fax number panel
    JPanel faxNumberPanel = new JPanel();
    faxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    faxNumberPanel.add(faxNumber);

    // Email address panel
    JPanel emailAddressPanel = new JPanel();
    emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    emailAddressPanel.add(emailAddress);

    // Labels panel
    JPanel labelsPanel = new JPanel();
    // Labels and fields sit in two three-row grids placed side by side, one row each for
    // telephone, fax and email.
    labelsPanel.setLayout(new java.awt.GridLayout(3, 0, 0, 7));
    labelsPanel.add(new JLabel("Telephone: "));
    labelsPanel.add(new JLabel("Fax: "));
    labelsPanel.add(new JLabel("Email: "));

    // Fields panel
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new java.awt.GridLayout(3, 0, 0, 3));
    fieldsPanel.add(phoneNumberPanel);
    fieldsPanel.add(faxNumberPanel);
    fieldsPanel.add(emailAddressPanel);

    // Contact details panel
    JPanel contactDetailsPanel = new JPanel();
    contactDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    contactDetailsPanel.add(labelsPanel);
    contactDetailsPanel.add(fieldsPanel);

    // Detail panel
    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new java.awt.BorderLayout(5, 5));
    detailPanel.add(namePanel, java.awt.BorderLayout.NORTH);
    // The address panel takes the centre, between the name row and the contact details.
    detailPanel.add(deliveryLocationAddress, java.awt.BorderLayout.CENTER);
    detailPanel.add(contactDetailsPanel, java.awt.BorderLayout.SOUTH);
    detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    dialog.getContentPane().add(detailPanel, java.awt.BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, java.awt.BorderLayout.EAST);
    dialog.pack();

    // Centres the dialog over the parent frame, after pack() has fixed its size: a frame at (100,
    // 50) sized 800x600 and a dialog of 400x300 give a translation of (200, 150), so the dialog
    // lands at (300, 200).
    Point point = parentFrame.getLocation();
    int frameHeight = parentFrame.getHeight();
    int frameWidth = parentFrame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }


  private void init()
  {
  }


  /**
   * Only the name is mandatory; an empty name moves focus to it, shows an error and stops the
   * save. A name made only of spaces is not empty and passes.
   */
  private boolean checkMand()
  {
    if (deliveryLocationName.getText().equals(""))
    {
      deliveryLocationName.requestFocus();
      JOptionPane.showMessageDialog(parentFrame, "Enter a location", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true; 
  }


  /**
   * True if any of the four text fields differs from its baseline or the address panel reports its
   * own change; every check runs, with no early return.
   */
  private boolean modified()
  {
    boolean modifiedFlag = false;

    if (!deliveryLocationName.getText().equals(origName)) modifiedFlag = true;
    if (deliveryLocationAddress.modified()) modifiedFlag = true;
    if (!phoneNumber.getText().equals(origPhoneNumber)) modifiedFlag = true;
    if (!faxNumber.getText().equals(origFaxNumber)) modifiedFlag = true;
    if (!emailAddress.getText().equals(origEmailAddress)) modifiedFlag = true;

    return modifiedFlag;
  }


  /**
   * Disposes the dialog only if both the save and the parent callback succeed; any exception is
   * shown in an error box and leaves the dialog open for correction.
   */
  private void okayAction()
  {
    if (checkMand())
    {
      try
      {
        save();
        if (mode == mode_VIEW) deliveryLocationSaved();
        if (mode == mode_ADD) deliveryLocationAdded();
        dialog.dispose();
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }


  /**
   * Empty fields are passed to the statement as null rather than as empty strings. The address is
   * saved first and the ID it returns is written into the location row; a single commit follows
   * the location statement, and any failure calls rollback.
   */
  private void save() throws Exception
  {
    PreparedStatement saveStatement = null;
    String deliveryLocationName = null;
    String phoneNumber = null;
    String faxNumber = null;
    String emailAddress = null;

    if (!this.deliveryLocationName.getText().equals("")) deliveryLocationName = this.deliveryLocationName.getText();
    if (!this.phoneNumber.getText().equals("")) phoneNumber = this.phoneNumber.getText();
    if (!this.faxNumber.getText().equals("")) faxNumber = this.faxNumber.getText();
    if (!this.emailAddress.getText().equals("")) emailAddress = this.emailAddress.getText();
    // Snapshots of the ID and the list size, used to restore this object's state if the save
    // fails.
    long origID = deliveryLocationID;
    int addedCount = deliveryLocationsAdded.size();

    try
    {
      long addressID = deliveryLocationAddress.save();
      if (deliveryLocationID == 0)
      {
        // The new ID comes from IDGenerator for the ID column of tblDeliveryLocation before the
        // insert runs, so the added-list row can carry it.
        deliveryLocationID = IDGenerator.getID("tblDeliveryLocation", "ID");
        String address = Params.formatAddress(deliveryLocationAddress.getAddress().getLine1(), deliveryLocationAddress.getAddress().getLine2(), deliveryLocationAddress.getAddress().getLine3(), deliveryLocationAddress.getAddress().getTown(), deliveryLocationAddress.getAddress().getCounty(), deliveryLocationAddress.getAddress().getPostcode(), deliveryLocationAddress.getAddress().getCountry());
        Vector<Object> addedLetter = new Vector<Object>();
        addedLetter.addElement(new Long(deliveryLocationID));
        addedLetter.addElement(this.deliveryLocationName.getText());
        addedLetter.addElement(address);
        // Each row is {ID, name, formatted address}. The row is appended before the insert runs,
        // and is removed again if the save fails and is rolled back.
        deliveryLocationsAdded.addElement(addedLetter);
        saveStatement = Params.db.prepareStatement(" insert into tblDeliveryLocation "
                      + "  (ID, "
                      + "   Name, "
                      + "   AddressID, "
                      + "   Telephone, "
                      + "   Fax, "
                      + "   EmailAddress) "
                      + "values (?, ?, ?, ?, ?, ?)");
        saveStatement.setLong(1, deliveryLocationID);
        saveStatement.setString(2, deliveryLocationName);
        saveStatement.setLong(3, addressID);
        saveStatement.setString(4, phoneNumber);
        saveStatement.setString(5, faxNumber);
        saveStatement.setString(6, emailAddress);
      }
      else
      {
        saveStatement = Params.db.prepareStatement(" update tblDeliveryLocation set "
                      + "   Name = ?,"
                      + "\t AddressID = ?,"
                      + "\t Telephone = ?,"
                      + "\t Fax = ?,"
                      + "\t EmailAddress = ?"
                      + " where  ID = ?");
        saveStatement.setString(1, deliveryLocationName);
        saveStatement.setLong(2, addressID);
        saveStatement.setString(3, phoneNumber);
        saveStatement.setString(4, faxNumber);
        saveStatement.setString(5, emailAddress);
        saveStatement.setLong(6, deliveryLocationID);
      }
      try
      {
        // The finally block closes the statement whether or not the update succeeds.
        saveStatement.executeUpdate();
      }
      finally
      {
        saveStatement.close();
      }
      Params.db.commit();

      // Baselines move to the saved values only after the commit, so closing without further edits
      // asks nothing about these fields.
      origName = this.deliveryLocationName.getText();
      origPhoneNumber = this.phoneNumber.getText();
      origFaxNumber = this.faxNumber.getText();
      origEmailAddress = this.emailAddress.getText();
    }
    catch (SQLException ex)
    {
      // Restoring the ID means a failed insert is retried as an insert, and the added list is cut
      // back to its earlier size, for example from 3 rows to 2.
      deliveryLocationID = origID;
      deliveryLocationsAdded.setSize(addedCount);
      try
      {
        Params.db.rollback();
      }
      catch (SQLException sqlException){}
      // The SQL error is rewrapped as in find(); other exceptions get the same restore and
      // rollback and are rethrown unchanged.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      deliveryLocationID = origID;
      deliveryLocationsAdded.setSize(addedCount);
      try
      {
        Params.db.rollback();
      }
      catch (SQLException sqlException){}
      throw ex;
    }
  }


  /**
   * Formats the current address and calls the parent's public deliveryLocationSaved(Integer, Long,
   * String, String) with the row ID, location ID, name and address. A missing or inaccessible
   * method becomes a plain Exception with a message, and an exception thrown inside the parent's
   * method is unwrapped and rethrown.
   */
  public void deliveryLocationSaved() throws Exception
  {
    String address = Params.formatAddress(deliveryLocationAddress.getAddress().getLine1(), deliveryLocationAddress.getAddress().getLine2(), deliveryLocationAddress.getAddress().getLine3(), deliveryLocationAddress.getAddress().getTown(), deliveryLocationAddress.getAddress().getCounty(), deliveryLocationAddress.getAddress().getPostcode(), deliveryLocationAddress.getAddress().getCountry());
    try
    {
      java.lang.Class[] parameterTypes = new java.lang.Class[]
      {
        Integer.class,
        Long.class,
        String.class,
        String.class
      };
      Object[] arguments = new Object[]
      {
        new Integer(rowID),
        new Long(deliveryLocationID),
        deliveryLocationName.getText(),
        address
      };
      java.lang.reflect.Method deliveryLocationSavedMethod = parent.getClass().getMethod("deliveryLocationSaved", parameterTypes);
      deliveryLocationSavedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      throw new Exception("No deliveryLocationSaved method found");
    }
    catch (IllegalAccessException e)
    {
      throw new Exception("The deliveryLocationSaved method could not be accessed");
    }
    catch (InvocationTargetException e)
    {
      throw (Exception)e.getCause();
    }
  }
  
  
  /**
   * Passes the whole accumulated list to the parent's public deliveryLocationAdded(Vector);
   * getMethod matches parameter types exactly, so the parent must declare Vector itself, not a
   * supertype such as List.
   */
  public void deliveryLocationAdded() throws Exception
  {
    try
    {
      java.lang.Class[] parameterTypes = new java.lang.Class[]
      {
        Vector.class
      };
      Object[] arguments = new Object[]
      {
        deliveryLocationsAdded
      };
      java.lang.reflect.Method deliveryLocationAddedMethod = parent.getClass().getMethod("deliveryLocationAdded", parameterTypes);
      deliveryLocationAddedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      throw new Exception("No deliveryLocationAdded method found");
    }
    catch (IllegalAccessException e)
    {
      throw new Exception("The deliveryLocationAdded method could not be accessed");
    }
    catch (InvocationTargetException e)
    {
      throw (Exception)e.getCause();
    }
  }

}
