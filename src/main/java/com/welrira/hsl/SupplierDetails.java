/*
 * Shows a Swing window for adding a new supplier or viewing an existing one, with a Supplier panel
 * beside an Ok and Cancel button column, and reports results back to the owning object by
 * reflection. add() and find() set the mode and the row and supplier ids before the window is
 * shown. okayAction and actionSave run save(), which commits through Params.db or rolls back, then
 * call supplierSaved or supplierAdded on the parent according to the mode. Closing or cancelling
 * asks whether to keep unsaved changes, rolls back if not, and notifies the parent through
 * dialogClosed. The parent must declare public methods with exactly the signatures looked up here,
 * or those calls fail.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SupplierDetails
  {
    // Constants
    private static final byte mode_ADD  = 0;
    private static final byte mode_VIEW = 1;


    // Private members
    private Object       parent;
    /**
     * Built by createDialog; add() always builds a new one, while find() reuses an existing one.
     */
    private JFrame       dialog;
    private JButton      okay            = new JButton("Ok");
    private JButton      cancel          = new JButton("Cancel");
    private Supplier     supplierDetails;
    /**
     * Set by find(), or by save() from the value Supplier.save returns; stays 0 in add mode until
     * the first save.
     */
    private long         supplierID      = 0;
    /**
     * Row handed to the parent's callbacks; after a first save in add mode, actionSave replaces it
     * with the row the parent returns.
     */
    private int          rowID           = 0;
    private byte         mode    ;
    /**
     * Cleared just before the window is disposed on a discard or unchanged close, so the
     * windowClosed event that dispose raises does not prompt a second time.
     */
    private boolean      checkModified   = true;

    public SupplierDetails(Object p)
      {
        parent   = p;
      } // SupplierDetails

    /**
     * Resets both ids to 0 and opens a fresh, cleared form ready for a new supplier.
     */
    public void add()
      {
        rowID = 0;
        supplierID = 0;
        mode = mode_ADD;
        // Always builds a new window here, so an add never reuses a frame or panel left over from
        // an earlier record.
        createDialog();
        supplierDetails.clear();
        supplierDetails.add();
        dialog.setVisible(true);
      } // add


    /**
     * Loads supplier num into the form, with prev and next passed straight on to Supplier.find,
     * and remembers id as the row to report back.
     */
    public void find(int id, long num, boolean prev, boolean next) throws Exception
      {
        rowID = id;
        supplierID = num;
        mode = mode_VIEW;
        // Reuses the existing window, so a later find on the same instance loads the new record
        // into it instead of opening another one.
        if (dialog == null) createDialog();
        supplierDetails.find(supplierID, prev, next);
        dialog.setVisible(true);
      } // find


    private void createDialog()
      {
        // create a dialog
        dialog = new JFrame("Supplier Details");
        dialog.setIconImage(Images.iconImage);
        // Closing is left entirely to windowClosing below, so the save prompt can keep the window
        // open or dispose it.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Create an object to record supplier details
        supplierDetails = new Supplier(this, dialog, true);
        // Must follow the construction of supplierDetails, which init() uses.
        init();

        dialog.addWindowListener(
          new WindowAdapter()
            {
              public void windowOpened(WindowEvent e)
                {
                  // Puts keyboard focus in the form when the window first appears.
                  supplierDetails.requestFocus();
                }

              // Same prompt logic as the Cancel button: save on Yes, otherwise roll back and
              // close; an unchanged form just closes.
              public void windowClosing(WindowEvent e)
                { 
                  if (checkModified)
                    {
                      if (modified())
                        {
                          int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                          if (option == JOptionPane.YES_OPTION)
                            {
                              // okayAction disposes the window only if the save succeeds; on
                              // failure it shows the error and the window stays open.
                              okayAction();
                            } // if
                          else
                            {
                              /* Not saving - revert the database */
                              try
                                { Params.db.rollback(); }
                              catch (SQLException e1)
                                {}
                              // Cleared before dispose so the windowClosed handler that follows
                              // does nothing.
                              checkModified = false;
                              dialog.dispose(); 
                              dialogClosed();
                            } // else
                        } // if
                      else
                        {
                          checkModified = false;
                          dialog.dispose(); 
                          dialogClosed();
                        } // else
                    } // if
                }
              // Runs after any dispose; it acts only while checkModified is still true, as after
              // okayAction, which disposes without clearing it.
              public void windowClosed(WindowEvent e)
              {
                if (checkModified)
                    {
                      if (modified())
                        {
                          int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                          if (option == JOptionPane.YES_OPTION)
                            {
                              okayAction();
                            } // if
                          else
                            {
                              /* Not saving - revert the database */
                              try
                                { Params.db.rollback(); }
                              catch (SQLException e1)
                                {}
                              checkModified = false;
                              dialog.dispose(); 
                              dialogClosed();
                            } // else
                        } // if
                      else
                        {
                          checkModified = false;
                          dialog.dispose(); 
                          dialogClosed();
                        } // else
                    } // if
              }
            }
          );

        okay.setMnemonic('O');
        // Both buttons share a fixed preferred size of 80 by 25 pixels.
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(
          new ActionListener()
            {
              public void actionPerformed(ActionEvent ae)
                {
                  okayAction();
                }
            }
          );

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(
          new ActionListener()
            {
              public void actionPerformed(ActionEvent ae)
                {
                  // Cancel follows the same save, discard or close rules as the window's close
                  // box.
                  if (checkModified)
                    {
                      if (modified())
                        {
                          int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                          if (option == JOptionPane.YES_OPTION)
                            {
                              okayAction();
                            } // if
                          else
                            {
                              /* Not saving - revert the database */
                              try
                                { Params.db.rollback(); }
                              catch (SQLException e)
                                {}
                              checkModified = false;
                              dialog.dispose();
                              dialogClosed();
                            } // else
                        } // if
                      else
                        {
                          checkModified = false;
                          dialog.dispose();
                          dialogClosed();
                        } // else
                    } // if
                } // actionPerformed
            }
          );

        JPanel okayPanel = new JPanel();
        // A centred FlowLayout with no gaps keeps each button at its preferred size inside the
        // vertical box.
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(okay);

        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(cancel);

        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(okayPanel);
        // A 2 pixel gap separates Ok from Cancel.
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        // NORTH keeps the button column at the top instead of stretching it down the window.
        buttonPanel.add(buttonBox, BorderLayout.NORTH);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(supplierDetails, BorderLayout.CENTER);
        // The form fills the centre and the buttons sit in a column on the right.
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        // Packing first gives the window its real size, which the centring below reads.
        dialog.pack();

        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Centres the window over the main frame: a frame of 800 by 600 at (100, 50) and a window
        // of 400 by 300 give an offset of (200, 150) and a location of (300, 200).
        int translateX = frameWidth/2 - dialogWidth/2;
        int translateY = frameHeight/2 - dialogHeight/2;
        // getLocation returns a new Point, so translating it does not move the main frame.
        point.translate(translateX, translateY);
        dialog.setLocation(point);
      } // createDialog

    private void init()
      {
        supplierDetails.init();
      } // init

    /**
     * Delegates to the Supplier panel's own change tracking.
     */
    private boolean modified()
      {
        boolean modifiedFlag = false;

        if (supplierDetails.modified()) modifiedFlag = true;

        return modifiedFlag;
      } // modified

    /**
     * Saves, notifies the parent according to the mode, then closes; any failure is shown in an
     * error box and the window stays open.
     */
    private void okayAction()
      {
        try
          {
            save();
            if (mode == mode_VIEW) supplierSaved();
            if (mode == mode_ADD) supplierAdded();
            dialog.dispose();
          } // try
        catch (Exception ex)
          { JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
      } // okayAction

    /**
     * Unlike okayAction, leaves the window open; after the first save of a new supplier it
     * switches to view mode and keeps the parent's row, so later saves update the record instead
     * of adding it again.
     */
    public void actionSave() throws Exception
      {
        try
          {
            save(); 
            if (mode == mode_VIEW) supplierSaved();
            if (mode == mode_ADD)
              {
                rowID = supplierAdded();
                mode = mode_VIEW;
              } // if
           } // try
        catch (Exception ex)
          { throw ex; }
      } // actionSave

    /**
     * Stores the id Supplier.save returns and commits; any failure rolls back first, so no
     * half-saved change stays pending.
     */
    private void save() throws Exception
      {
        try
          {
            supplierID = supplierDetails.save();
            Params.db.commit();
        } // try
        catch (SQLException ex)
          {
            try { Params.db.rollback(); } catch (SQLException e) {}
            // An SQLException is rewritten with its state and code: message "dup", state "23000"
            // and code 1 give "dup [23000] Database error code:1".
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }
        catch (Exception ex)
          {
            try { Params.db.rollback(); } catch (SQLException e) {}
            throw ex;
          } // catch
      } // save


    /**
     * Builds the display address and contact text from the form and passes them with rowID and
     * supplierID to the parent's supplierSaved.
     */
    public void supplierSaved() throws Exception
      {
        String supplierName = supplierDetails.getSupplierName();
        String address      = Params.formatAddress(supplierDetails.getAddress().getLine1(),
                                                   supplierDetails.getAddress().getLine2(),
                                                   supplierDetails.getAddress().getLine3(),
                                                   supplierDetails.getAddress().getTown(),
                                                   supplierDetails.getAddress().getCounty(),
                                                   supplierDetails.getAddress().getPostcode(),
                                                   supplierDetails.getAddress().getCountry());
        String phoneNumber  = supplierDetails.getPhoneNumber();
        String faxNumber    = supplierDetails.getFaxNumber();
        String emailAddress = supplierDetails.getEmailAddress();
        String supplierType = supplierDetails.getSupplierType();
        // Only non-empty numbers are listed, one per line: phone "1" and email "x" with no fax
        // give "Phone: 1\nEmail:   x".
        String contactDetails = "";
        if ( (phoneNumber != null) && (!phoneNumber.equals("")) )
          {
            if (!contactDetails.equals("")) contactDetails = contactDetails + "\n";
            contactDetails = contactDetails + "Phone: " + phoneNumber;
          } // if
        if ( (faxNumber != null) && (!faxNumber.equals("")) )
          {
            if (!contactDetails.equals("")) contactDetails = contactDetails + "\n";
            contactDetails = contactDetails + "Fax: " + faxNumber;
          } // if
        if ( (emailAddress != null) && (!emailAddress.equals("")) )
          {
            if (!contactDetails.equals("")) contactDetails = contactDetails + "\n";
            contactDetails = contactDetails + "Email:   " + emailAddress;
          } // if

        try
          {
            // getMethod matches types exactly, so the parent's method must take Integer and Long,
            // not int and long.
            Class []  parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class, String.class};
            Object [] arguments      = {new Integer(rowID), new Long(supplierID), supplierName, address, contactDetails, supplierType};
            Method supplierSavedMethod = parent.getClass().getMethod("supplierSaved", parameterTypes);
            // An InvocationTargetException is unwrapped below, so the caller sees the parent's own
            // exception.
            supplierSavedMethod.invoke(parent, arguments);
          } // try
        catch (NoSuchMethodException e)
          { throw new Exception("No supplierSaved method found"); }
        catch (IllegalAccessException e)
          { throw new Exception("The supplierSaved method could not be accessed"); }
        catch (InvocationTargetException e)
          { throw (Exception)e.getCause(); }
      } // supplierSaved

    /**
     * Same text as supplierSaved, but without rowID, and returns the row the parent's
     * supplierAdded reports for the new supplier.
     */
    public int supplierAdded() throws Exception
      {
        String supplierName = supplierDetails.getSupplierName();
        String address      = Params.formatAddress(supplierDetails.getAddress().getLine1(),
                                                   supplierDetails.getAddress().getLine2(),
                                                   supplierDetails.getAddress().getLine3(),
                                                   supplierDetails.getAddress().getTown(),
                                                   supplierDetails.getAddress().getCounty(),
                                                   supplierDetails.getAddress().getPostcode(),
                                                   supplierDetails.getAddress().getCountry());
        String phoneNumber  = supplierDetails.getPhoneNumber();
        String faxNumber    = supplierDetails.getFaxNumber();
        String emailAddress = supplierDetails.getEmailAddress();
        String supplierType = supplierDetails.getSupplierType();
        String contactDetails = "";
        if ( (phoneNumber != null) && (!phoneNumber.equals("")) )
          {
            if (!contactDetails.equals("")) contactDetails = contactDetails + "\n";
            contactDetails = contactDetails + "Phone: " + phoneNumber;
          } // if
        if ( (faxNumber != null) && (!faxNumber.equals("")) )
          {
            if (!contactDetails.equals("")) contactDetails = contactDetails + "\n";
            contactDetails = contactDetails + "Fax: " + faxNumber;
          } // if
        if ( (emailAddress != null) && (!emailAddress.equals("")) )
          {
            if (!contactDetails.equals("")) contactDetails = contactDetails + "\n";
            contactDetails = contactDetails + "Email:   " + emailAddress;
          } // if

        try
          {
            Class []  parameterTypes = {Long.class, String.class, String.class, String.class, String.class};
            Object [] arguments      = {new Long(supplierID), supplierName, address, contactDetails, supplierType};
            Method supplierAddedMethod = parent.getClass().getMethod("supplierAdded", parameterTypes);
            // The parent's Integer result is unboxed to int on return.
            Integer rowId = (Integer)supplierAddedMethod.invoke(parent, arguments);
            return rowId;
          } // try
        catch (NoSuchMethodException e)
          { throw new Exception("No supplierAdded method found"); }
        catch (IllegalAccessException e)
          { throw new Exception("The supplierAdded method could not be accessed"); }
        catch (InvocationTargetException e)
          { throw (Exception)e.getCause(); }
      } // supplierAdded

    /**
     * Tells the parent the window has closed; failures are only printed, so they never reach the
     * window event handlers that call this.
     */
    private void dialogClosed()
      {
        try
          {
            // Null parameter types and null arguments select and call the parent's no-argument
            // dialogClosed.
            Class []  parameterTypes = null;
            Object [] arguments      = null;
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
          } // try
        catch (NoSuchMethodException e)
          { e.printStackTrace(); }
        catch (IllegalAccessException e)
          { e.printStackTrace(); }
        catch (InvocationTargetException e)
          { e.printStackTrace();  }
      } // dialogClosed

    /**
     * Calls the parent's previousRecord with this instance and the current rowID; reflection
     * errors are rethrown unchanged, and the parent's own exception is unwrapped.
     */
    public void previousRecord() throws Exception
      {
        try
          {
            Class []  parameterTypes = {SupplierDetails.class, Integer.class};
            Object [] arguments      = {this, new Integer(rowID)};
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
          } // try
        catch (NoSuchMethodException e)
          { throw e; }
        catch (IllegalAccessException e)
          { throw e; }
        catch (InvocationTargetException e)
          { throw (Exception)e.getCause(); }
      } // previousRecord

    /**
     * Mirror of previousRecord, calling the parent's nextRecord with the same two arguments.
     */
    public void nextRecord() throws Exception
      {
        try
          {
            Class []  parameterTypes = {SupplierDetails.class, Integer.class};
            Object [] arguments      = {this, new Integer(rowID)};
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
          } // try
        catch (NoSuchMethodException e)
          { throw e; }
        catch (IllegalAccessException e)
          { throw e; }
        catch (InvocationTargetException e)
          { throw (Exception)e.getCause(); }
      } // nextRecord
  } // Class SupplierDetails
