/*
 * Copies user records from a source database into a target database while a dialog shows progress.
 * Start launches a worker thread that counts the source users and then handles them one at a time.
 * For each user it inserts or updates the user, its user type, its access-right flags and its task
 * links. Reads go through the Params.old_db_statement statements, writes go through
 * Params.db_statement, and Params.db is committed every commitRate users and again at the end, or
 * rolled back when a step throws. Cancel and window closing only clear a flag that the loop checks
 * once per user.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class MigrateUsers
{
  /**
   * Total source rows from the count query in init; init throws when this is 0, so setProgress,
   * which is only reached after init succeeds, never divides by zero.
   */
  private int numberOfRecords = 0;

  /**
   * Users fully handled so far; it feeds the percentage and the label text in setProgress.
   */
  private int recordCount = 0;
  /**
   * Users written since the last commit; it goes back to 0 each time it reaches commitRate.
   */
  private int commitCount = 0;
  /**
   * Batch size for commits: with 100 and 250 users, commits happen after users 100 and 200, and
   * the last 50 are covered by the final commit in migrateData.
   */
  private int commitRate = 100;

  private EscapeDialog dialog;

  private JProgressBar progressBar;
  private JLabel progressLabel;

  /**
   * Start is disabled as soon as it is clicked and is re-enabled only if starting the worker
   * throws.
   */
  private JButton start = new JButton("Start");
  /**
   * Cancel is enabled only between a Start click and a failure in the worker.
   */
  private JButton cancel = new JButton("Cancel");

  /**
   * Stays null until the first Start click, which is why the window listener checks for null;
   * Cancel is enabled in the same event-thread handler that assigns this field.
   */
  private MigrateDataThread migrateDataThread = null;

  /**
   * Building the object also builds, centres and shows the dialog, because createDialog ends with
   * setVisible.
   */
  public MigrateUsers()
  {
    createDialog();
  }

  private void createDialog()
  {
    //---- Create a new modal dialog box ----

    dialog = new EscapeDialog(Params.frame,"Migrate Users",true);

    // Both closing and closed stop the worker; windowClosed also fires when the worker disposes
    // the dialog, and by then the loop has already ended, so the extra cancel changes nothing.
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
      }

      public void windowClosing(WindowEvent e)
      {
        if (migrateDataThread != null)
          migrateDataThread.cancel();
      }

      public void windowClosed(WindowEvent e)
      {
        if (migrateDataThread != null)
          migrateDataThread.cancel();
      }
    });

    //---- Create progress bar and label ----

    progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
    // The fixed preferred width of the bar largely sets the width of the packed dialog.
    progressBar.setPreferredSize(new Dimension(450,25));
    // Turning on string painting lets the "n%" text set in setProgress show on the bar.
    progressBar.setStringPainted(true);

    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    //---- Create button actions ----

    start.addActionListener(new ActionListener()
    {
      // The buttons are flipped before the worker starts, so a second click cannot start a second
      // thread. Errors raised inside the worker do not reach this catch; they go to the catch in
      // MigrateDataThread.run.
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          start.setEnabled(false);
          cancel.setEnabled(true);

          startExport();
        }
        catch (Exception ex)
        {
          start.setEnabled(true);
          cancel.setEnabled(false);

          JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    cancel.setMnemonic('S');
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // This only clears keepRunning; the worker finishes the user it is working on before it
        // stops.
        migrateDataThread.cancel();
      }
    });

    //---- Create the progress and main panels and add them to the dialog ----

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
    progressPanel.add(progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    labelPanel.add(progressLabel);

    Box detailBox = Box.createVerticalBox();

    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();

    progressBox.add(progressPanel);
    labelBox.add(labelPanel);

    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);

    detailBox.setBorder(new EmptyBorder(5,5,0,5));

    //---- Add the control panel to the dialog ----

    JPanel controlPanel = new JPanel();
    // A grid of two rows and any number of columns stacks Start above Cancel in a single column.
    controlPanel.setLayout(new GridLayout(2,0,0,5));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(20,0,5,5));

    // The progress area takes the centre of the dialog and the buttons sit along its right edge.
    dialog.getContentPane().add(detailBox,"Center");
    dialog.getContentPane().add(controlPanel,"East");

    //---- size and display the dialog ----

    dialog.pack();

    // The centring only uses a clamped copy of the size: a dialog 900 high on a 768 screen is
    // treated as 384 high, so its top edge is placed at (768 - 384) / 2 = 192. The dialog itself
    // is not resized.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();

    if (dialogSize.height > screenSize.height)
      dialogSize.height = screenSize.height / 2;
    if (dialogSize.width > screenSize.width)
      dialogSize.width = screenSize.width;

    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                       (screenSize.height - dialogSize.height) / 2);

    dialog.setVisible(true);
  }

  /**
   * Each call creates a new thread and replaces the field, so cancel and the window listener act
   * on the latest worker.
   */
  private void startExport() throws Exception
  {
    migrateDataThread = new MigrateDataThread();
    migrateDataThread.start();
  }

  /**
   * Called by the worker after each user. It rounds the share of records done to a whole percent,
   * e.g. 37 of 120 gives 30.83, which rounds to 31%.
   */
  private void setProgress()
  {
    Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100.0));

    int progress = progressPct.intValue();

    progressBar.setValue(progress);
    progressBar.setString(progress + "%");

    // The default-locale number format adds grouping to the counts, e.g. 1234 can appear as 1,234.
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + 
                          numberFormat.format(recordCount) + 
                          " records exported " + 
                          "[out of " + 
                          numberFormat.format(numberOfRecords) + 
                          "]");
  }

  private void exportComplete()
  {
  }

  /**
   * Queues the error box on the event thread, so the worker can report failures without touching
   * Swing itself. The box is parented to Params.frame, not to the progress dialog.
   */
  public void threadException(String exceptionMessage, String exceptionTitle)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  /**
   * Worker thread: run calls init and then migrateData, and disposes the dialog if both return
   * normally.
   */
  class MigrateDataThread extends Thread
  {
    /**
     * Cleared by cancel() from the event thread and read by the loop once per user.
     */
    private boolean keepRunning = true;

    public void run()
    {
      try
      {
        init();
        migrateData();
        
        // migrateData also returns normally after a cancel, so a cancelled run commits what it has
        // done and then closes the dialog as well.
        dialog.dispose();
      }
      catch (Exception e)
      {
        // On failure the dialog stays open with Cancel disabled. Start stays disabled too, because
        // only the Start handler re-enables it.
        cancel.setEnabled(false);
        threadException(e.getMessage(), "Error");
      }
    }

    public void cancel()
    {
      keepRunning = false;
    }

    /**
     * Counts the source users. Any SQLException is rewrapped as a plain Exception whose message
     * carries the SQL state in brackets and the vendor error code.
     */
    private void init() throws Exception
    {
      String countQuery =
        " select count(*)" +
        " from   tblUser";
        
      try
      {
        ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
        
        // A count query returns a single row; if no row comes back, numberOfRecords keeps its
        // previous value.
        if (resultSet.next())
          numberOfRecords = resultSet.getInt(1);
        
        resultSet.close();
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }

      // An empty source table stops the run here, before anything is written, and the message
      // reaches the user through the catch in run.
      if (numberOfRecords == 0)
        throw new Exception("No matching records found");
    }

    private void migrateData() throws Exception
    {
      // The left join keeps users whose type has no matching row; their type name comes back null,
      // and migrateUser then stores type 0.
      String query =
        " select tblUser.UserID," +
        "        tblUser.UserName," +
        "        tblUser.Password," +
        "        tblUser.EmailAddress," +
        "        tblUser.UserTypeID," +
        "        tblUserType.Name" +
        " from   tblUser left join tblUserType on" +
        "     tblUserType.ID = tblUser.UserTypeID";

      try
      {
        ResultSet resultSet = Params.old_db_statement.executeQuery(query);

        while(resultSet.next())
        {
          String userID = resultSet.getString(1);
          String userName = resultSet.getString(2);
          String password = resultSet.getString(3);
          String emailAddress = resultSet.getString(4);
          // JDBC getInt returns 0 for SQL NULL, so a missing source type ID arrives here as 0.
          int userTypeID = resultSet.getInt(5);
          String userTypeName = resultSet.getString(6);
          
          // All three steps use the source userTypeID: migrateUser maps it to a target type, while
          // the two rights steps use it to look up source rows.
          migrateUser(userID,
                      userName,
                      password,
                      emailAddress,
                      userTypeID,
                      userTypeName);
            
          migrateUserAccessRights(userID,
                                  userTypeID);
            
          migrateUserTaskAccessRights(userID,
                                      userTypeID);
          
          // The cancel check comes after this user's three writes, so those writes are kept and
          // committed at the end, but the user is not counted in recordCount.
          if (! keepRunning)
            break;
          
          commitCount++;
          
          // Committing in batches bounds how much a later rollback can undo: a failure at user 250
          // loses only users 201 to 250.
          if (commitCount == commitRate)
          {
            Params.db.commit();
            
            commitCount = 0;
          }
          
          recordCount++;
          
          setProgress();
          
          // A very short pause after each user; an interrupt during it throws and lands in the
          // generic catch below, which rolls back.
          sleep(0,1);
        }

        resultSet.close();

        // This final commit covers the last partial batch, both after a normal finish and after a
        // cancel break.
        Params.db.commit();
      }
      catch(SQLException ex)
      {
        // The rollback undoes only writes made since the last batch commit; earlier batches stay
        // in the target. A failure of the rollback itself is ignored so the original error is the
        // one reported.
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
      catch(Exception ex)
      {
        // Non-SQL failures, including ones already wrapped by the helper methods, get another
        // rollback attempt and are rethrown unchanged.
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw ex;
      }

      if (keepRunning)
        exportComplete();
    }

    /**
     * Each non-null value is trimmed, passed through StringManager.SQLStringFormat and wrapped in
     * single quotes. A null value is concatenated as the word null, so it becomes SQL NULL in the
     * statement.
     */
    private void migrateUser(String userID,
                             String userName,
                             String password,
                             String emailAddress,
                             int oldUserTypeID,
                             String userTypeName) throws Exception
    {
      if (userID != null)
        userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";

      if (userName != null)
        userName = "'" + StringManager.SQLStringFormat(userName.trim()) + "'";

      if (password != null)
        password = "'" + StringManager.SQLStringFormat(password.trim()) + "'";

      if (emailAddress != null)
        emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";

      // Type 0 is stored when the source type name is null or empty, which is the case when the
      // left join found no matching type.
      int userTypeID = 0;
      
      if ((userTypeName != null) &&
          (! userTypeName.equals("")))
        userTypeID = migrateUserType(oldUserTypeID,userTypeName);
      
      String saveStatement = "";

      boolean exists = false;

      // The user is looked up in the target by UserID to decide between an update and an insert.
      String query =
        " select 0" +
        " from   tblUser" +
        " where  UserID = " + userID;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next())
          exists = true;

        resultSet.close();

        // Existing users keep their target password; only new users get the password from the
        // source.
        if (exists)
        {
          saveStatement =
            " update tblUser set" +
            "    UserName = " + userName + "," +
            "        EmailAddress = " + emailAddress + "," +
            "        UserTypeID = " + userTypeID +
            " where  UserID = " + userID;

          Params.db_statement.executeUpdate(saveStatement);
        }
        else
        {
          saveStatement =
            " insert into tblUser" +
            "   (UserID," +
            "    UserName," +
            "    Password," + 
            "    EmailAddress," +
            "    UserTypeID) values (" +
            userID + "," +
            userName + "," +
            password + "," +
            emailAddress + "," +
            userTypeID + ")";

          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch(SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
      catch(Exception ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw ex;
      }
    }

    /**
     * Looks up the target type by name, not by source ID, so two source types named the same map
     * to one target ID. Only a name that is not found gets a new ID from IDGenerator, and only
     * then is menu access copied.
     */
    private int migrateUserType(int oldUserTypeID,
                                String userTypeName) throws Exception
    {
      int userTypeID = 0;
      
      if (userTypeName != null)
        userTypeName = "'" + StringManager.SQLStringFormat(userTypeName.trim()) + "'";

      String saveStatement = "";

      boolean exists = false;

      String query =
        " select ID" +
        " from   tblUserType" +
        " where  Name = " + userTypeName;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next())
        {
          userTypeID = resultSet.getInt(1);
          
          exists = true;
        }

        resultSet.close();

        if (! exists)
        {
          userTypeID = (int)IDGenerator.getID("tblUserType","ID");

          saveStatement =
            " insert into tblUserType" +
            "   (ID," +
            "    Name) values (" +
            userTypeID + "," +
            userTypeName + ")";

          Params.db_statement.executeUpdate(saveStatement);
          
          // Menu access is copied only when the type is first created, so later users of the same
          // type and repeated runs add no menu rows.
          migrateMenuAccess(oldUserTypeID,userTypeID);
        }
        
        return userTypeID;
      }
      catch(SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
      catch(Exception ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw ex;
      }
    }
    
    /**
     * Reads through old_db_statement2 because the user loop's result set on old_db_statement is
     * still open; in JDBC, running a new query on a Statement closes the result set it had open.
     */
    private void migrateMenuAccess(int oldUserTypeID,int userTypeID) throws Exception
    {
      String query2 =
        " select MenuName," +
        "        MenuItemName," +
        "        MenuItemPath" +
        " from   tblMenuAccess" +
        " where  UserType = " + oldUserTypeID;
      
      try
      {
        ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
        
        while (resultSet2.next())
        {
          String menuName = resultSet2.getString(1);
          String menuItemName = resultSet2.getString(2);
          String menuItemPath = resultSet2.getString(3);
          
          if (menuName != null)
            menuName = "'" + StringManager.SQLStringFormat(menuName.trim()) + "'";

          if (menuItemName != null)
            menuItemName = "'" + StringManager.SQLStringFormat(menuItemName.trim()) + "'";

          if (menuItemPath != null)
            menuItemPath = "'" + StringManager.SQLStringFormat(menuItemPath.trim()) + "'";

          // Menu rows whose path matches an entry in configurableAccessMenuItems are skipped; all
          // other rows are copied under the new target type ID.
          if (! menuItemExists(menuItemPath))
          {
            String saveStatement =
              " insert into tblMenuAccess" +
              "   (UserType," +
              "    MenuName," +
              "    MenuItemName," + 
              "    MenuItemPath) values (" +
              userTypeID + "," +
              menuName + "," +
              menuItemName + "," +
              menuItemPath + ")";

            Params.db_statement.executeUpdate(saveStatement);
          }
        }
        
        resultSet2.close();
      }
      catch(SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
      catch(Exception ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw ex;
      }
    }
    
    /**
     * Scans the list in order and returns true at the first item whose element 0 equals the given
     * path; a null path never matches.
     */
    private boolean menuItemExists(String menuItemPath)
    {
      boolean exists = false;

      // configurableAccessMenuItems
      //
      // element 0     = menu item path
      
      for (int k=0; k<Params.navigation.configurableAccessMenuItems.size(); k++)
      {
        Vector configurableAccessMenuItem =
          Params.navigation.configurableAccessMenuItems.elementAt(k);
        
        if (((String)configurableAccessMenuItem.elementAt(0)).equals(menuItemPath))
        {
          exists = true;
          break;
        }
      }
      
      return exists;
    }
      
    /**
     * Reads the source rights row for the user's source type; all four flags start as "F". Any of
     * the three sales-rep restrictions set to "T" turns on restrictCustomerBySalesRep, which in
     * turn turns on restrictAccrualByOwner. For example, values "F", null and "T" give "T" for
     * both.
     */
    private void migrateUserAccessRights(String userID,int userTypeID) throws Exception
    {
      String deleteRecords = "F";
      String approveOfficePO = "F";
      String restrictCustomerBySalesRep = "F";
      String restrictAccrualByOwner = "F";
      
      String query2 =
        " select DeleteRecords," +
        "        ApproveOfficePO," +
        "        RestrictCustomerBySalesRep," +
        "        RestrictOutletHOBySalesRep," +
        "        RestrictOutletBySalesRep" +
        " from   tblAccessRights" +
        " where  UserTypeID = " + userTypeID;
      
      try
      {
        ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
        
        // With no source row, all four flags stay "F"; with a row, DeleteRecords and
        // ApproveOfficePO are copied as they are, including null.
        if (resultSet2.next())
        {
          deleteRecords = resultSet2.getString(1);
          approveOfficePO = resultSet2.getString(2);
          
          String restrictRTMBySalesRep = resultSet2.getString(3);
          String restrictHOBySalesRep = resultSet2.getString(4);
          String restrictOutletBySalesRep = resultSet2.getString(5);
          
          if ((restrictRTMBySalesRep != null) &&
              (restrictRTMBySalesRep.equals("T")))
            restrictCustomerBySalesRep = "T";
          
          if ((restrictHOBySalesRep != null) &&
              (restrictHOBySalesRep.equals("T")))
            restrictCustomerBySalesRep = "T";
          
          if ((restrictOutletBySalesRep != null) &&
              (restrictOutletBySalesRep.equals("T")))
            restrictCustomerBySalesRep = "T";
          
          if (restrictCustomerBySalesRep.equals("T"))
            restrictAccrualByOwner = "T";
        }
        
        resultSet2.close();
      }
      catch(SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
      
      // The values are quoted only after the "T" comparisons above, which need the raw flag
      // strings.
      if (userID != null)
        userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
      
      if (deleteRecords != null)
        deleteRecords = "'" + StringManager.SQLStringFormat(deleteRecords.trim()) + "'";
      
      if (approveOfficePO != null)
        approveOfficePO = "'" + StringManager.SQLStringFormat(approveOfficePO.trim()) + "'";
      
      if (restrictCustomerBySalesRep != null)
        restrictCustomerBySalesRep = "'" + StringManager.SQLStringFormat(restrictCustomerBySalesRep.trim()) + "'";
      
      if (restrictAccrualByOwner != null)
        restrictAccrualByOwner = "'" + StringManager.SQLStringFormat(restrictAccrualByOwner.trim()) + "'";
      
      String saveStatement = "";
      
      boolean exists = false;
      
      // One rights row per target UserID: an existing row is updated in place, otherwise a new row
      // is inserted.
      String query =
        " select 0" +
        " from   tblAccessRights" +
        " where  UserID = " + userID;
      
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
        if (resultSet.next())
          exists = true;
        
        resultSet.close();
        
        if (exists)
        {
          saveStatement =
            " update tblAccessRights set" +
            "    DeleteRecords = " + deleteRecords + "," +
            "        ApproveOfficePO = " + approveOfficePO + "," +
            "        RestrictCustomerBySalesRep = " + restrictCustomerBySalesRep + "," +
            "        RestrictAccrualByOwner = " + restrictAccrualByOwner +
            " where  UserID = " + userID;
          
          Params.db_statement.executeUpdate(saveStatement);
        }
        else
        {
          saveStatement =
            " insert into tblAccessRights" +
            "   (UserID," +
            "    DeleteRecords," +
            "    ApproveOfficePO," + 
            "    RestrictCustomerBySalesRep," +
            "    RestrictAccrualByOwner) values (" +
            userID + "," +
            deleteRecords + "," +
            approveOfficePO + "," +
            restrictCustomerBySalesRep + "," +
            restrictAccrualByOwner + ")";
          
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch(SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
    }
      
    /**
     * For each task user type linked to the user's source type, every source user of that type is
     * linked to this user. For example, if type 3 links to types 5 and 7, a type-3 user gets one
     * row for each user of types 5 and 7. Statements 2 and 3 are used so the outer result sets
     * stay open.
     */
    private void migrateUserTaskAccessRights(String userID,int userTypeID) throws Exception
    {
      String query2 =
        " select TaskUserTypeID" +
        " from   tblTaskAccessRights" +
        " where  UserTypeID = " + userTypeID;
      
      try
      {
        ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
        
        while (resultSet2.next())
        {
          int taskUserTypeID = resultSet2.getInt(1);
          
          String query3 =
            " select UserID" +
            " from   tblUser" +
            " where  UserTypeID = " + taskUserTypeID;
          
          ResultSet resultSet3 = Params.old_db_statement3.executeQuery(query3);
          
          while (resultSet3.next())
          {
            String taskUserID = resultSet3.getString(1);
            
            migrateTaskAccessRights(userID,taskUserID);
          }
          
          resultSet3.close();
        }
        
        resultSet2.close();
      }
      catch(SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
    }
    
    /**
     * Inserts the (UserID, TaskUserID) pair only if it is not already in the target, so
     * overlapping task types and repeated runs add no duplicate rows.
     */
    private void migrateTaskAccessRights(String userID,String taskUserID) throws Exception
    {
      if (userID != null)
        userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
      
      if (taskUserID != null)
        taskUserID = "'" + StringManager.SQLStringFormat(taskUserID.trim()) + "'";
      
      String saveStatement = "";
      
      boolean exists = false;
      
      String query =
        " select 0" +
        " from   tblTaskAccessRights" +
        " where  UserID = " + userID +
        " and    TaskUserID = " + taskUserID;
      
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
        if (resultSet.next())
          exists = true;
        
        resultSet.close();
        
        if (! exists)
        {
          saveStatement =
            " insert into tblTaskAccessRights" +
            "   (UserID," +
            "    TaskUserID) values (" +
            userID + "," +
            taskUserID + ")";
          
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch(SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch(SQLException sqlex)
        {
        }
        
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
    }
  }
}
