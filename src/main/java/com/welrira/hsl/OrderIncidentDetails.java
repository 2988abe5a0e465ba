/*
 * Shows a Swing window for creating, or viewing and editing, one incident row in tblOrderIncident
 * that belongs to an order, together with its item list held in an OrderIncidentItem panel. add()
 * and find() each build a fresh frame through createDialog and init; find also loads the stored
 * row before the window is shown. Ok runs okayAction: checkMand, then save, which inserts or
 * updates the row, has the item panel save its rows and commits on the shared Params connection.
 * The parent object is then told of the result through reflection. Cancel and closing compare the
 * form with the stored row through modified() and offer to save.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class OrderIncidentDetails
{

  /**
   * Mode set by add(); after a save okayAction reports through orderIncidentAdded.
   */
  private static final byte mode_ADD  = 0;

  /**
   * Mode set by find(); after a save okayAction reports through orderIncidentSaved.
   */
  private static final byte mode_VIEW = 1;

  /**
   * Receiver of the callbacks, found by reflection, so it only needs public methods with the
   * matching names and boxed parameter types.
   */
  private Object            parent;

  /**
   * Used to centre the new frame and as the owner of error messages.
   */
  private JFrame            parentFrame;

  /**
   * Picks the window and border titles (4 and 5 have their own) and, in save, which of seven
   * foreign key columns of a new row receives orderID (0 to 6); any other value leaves all seven
   * at zero.
   */
  private byte              orderType;

  /**
   * Id of the owning order, passed to the item panel's find and save along with the incident id.
   */
  private long              orderID;

  /**
   * The frame of this instance; each createDialog call replaces it.
   */
  private JFrame            dialog;

  private JButton           okay                    = new JButton("Ok");

  private JButton           cancel                  = new JButton("Cancel");

  /**
   * Read-only display of the incident id, filled by find.
   */
  private NumberField       incidentNo              = new NumberField(3);

  /**
   * Built in setupPanel as a subclass that completes partial dates, so setupPanel must run before
   * anything uses it.
   */
  private JDatePicker       incidentDate;

  private JCheckBox         incidentClosedLogistics = new JCheckBox(" Closed - Logistics", false);

  private JCheckBox         incidentClosedAccounts  = new JCheckBox(" Closed - Accounts", false);

  private TextArea          incidentSummary         = new TextArea(4, 35);

  /**
   * Replaced on every createDialog call so that it belongs to the current frame.
   */
  private OrderIncidentItem orderIncidentItems;

  /**
   * Held as a field because init enables it according to Params.deleteRecordsEnabled.
   */
  private JButton           deleteButton            = new JButton(Images.deleteIcon);

  /**
   * Zero for a new incident until save swaps in a generated id on insert.
   */
  private long              orderIncidentID         = 0;

  /**
   * Handed back unchanged as the first argument of orderIncidentSaved; zero in add mode.
   */
  private int               rowID                   = 0;

  private byte              mode;

  /**
   * Cleared before every dispose in the window listener and the cancel action, so windowClosed,
   * which runs after dispose, does nothing more; okayAction disposes with it still set, so
   * windowClosed then checks the form against the saved row.
   */
  private boolean           checkModified           = true;

  /**
   * True once a stored row is known, either loaded by find or written by save; modified() only
   * queries the table when it is set and otherwise compares against empty defaults.
   */
  private boolean           foundOrderIncident      = false;

  /**
   * Only stores the context; no window exists until add or find is called.
   */
  public OrderIncidentDetails(Object parent, JFrame parentFrame, byte orderType, long orderID)
  {
    this.parent = parent;
    this.parentFrame = parentFrame;
    this.orderType = orderType;
    this.orderID = orderID;
  }

  public void add()
  {
    // Reset so nothing from an earlier find carries over; save looks for a row with ID 0 and
    // inserts when none exists.
    rowID = 0;
    orderIncidentID = 0;
    mode = mode_ADD;

    createDialog();
    init();

    // A JFrame does not block in setVisible, so add returns at once and the rest happens in the
    // listeners.
    dialog.setVisible(true);
  }

  /**
   * Loads the row whose ID is orderIncidentID into the form, then its items, then shows the
   * window. Database errors come back as an Exception carrying message, SQL state and error code,
   * and leave the frame built but not shown. When no row matches, the window still opens with
   * empty fields and no items.
   */
  public void find(int rowID, long orderIncidentID) throws Exception
  {
    this.rowID = rowID;
    this.orderIncidentID = orderIncidentID;
    mode = mode_VIEW;

    createDialog();
    init();

    // Reset first so a lookup that finds nothing leaves modified() comparing against empty
    // defaults.
    foundOrderIncident = false;

    // The columns are read back by position 1 to 4, so their order here must match the getDate and
    // getString indexes below.
    String query = " select IncidentDate,\t" + " IncidentSummary,\t" + " IncidentClosedLogistics,\t" + " IncidentClosedAccounts "
        + "from   tblOrderIncident " + "where  ID = " + this.orderIncidentID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      if (resultSet.next())
      {
        incidentDate.setSelectedDate(resultSet.getDate(1));

        incidentSummary.setText(resultSet.getString(2));

        String closedLogistics = resultSet.getString(3);

        String closedAccounts = resultSet.getString(4);

        // Trimmed so the text matches what modified() compares, which is the trimmed stored
        // summary.
        if (incidentSummary.getText().equals("") == false)
          incidentSummary.setText(incidentSummary.getText().trim());

        // Flags are stored as "T"; any other value, null included, shows unchecked.
        if (closedLogistics != null && closedLogistics.equals("T"))
          incidentClosedLogistics.setSelected(true);
        else
          incidentClosedLogistics.setSelected(false);

        if (closedAccounts != null && closedAccounts.equals("T"))
          incidentClosedAccounts.setSelected(true);
        else
          incidentClosedAccounts.setSelected(false);

        incidentNo.setNumber((int) this.orderIncidentID);

        foundOrderIncident = true;
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Items are loaded only for a found header row; their exceptions pass through unchanged and
    // stop the window from being shown.
    if (foundOrderIncident)
      try
      {
        orderIncidentItems.find(orderIncidentID, orderID);
      }
      catch (Exception ex)
      {
        throw ex;
      }

    dialog.setVisible(true);
  }

  /**
   * Builds a new frame and item panel each call, wires the close, Ok and Cancel handlers, lays out
   * the form and centres the frame over parentFrame.
   */
  private void createDialog()
  {
    String title = "Order Incident Details";

    // order type 4 is a collection, 5 is a return
    if (orderType == 4)
    {
      title = "Collection Incident Details";
    }
    else if (orderType == 5)
    {
      title = "Return Incident Details";
    }

    dialog = new JFrame(title);
    // The item panel is given the new frame, tying it to this window rather than an earlier one.
    orderIncidentItems = new OrderIncidentItem(this, dialog);

    dialog.setIconImage(Images.iconImage);
    // Closing is left to the listener below, which decides whether to ask about unsaved changes.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        incidentDate.requestFocus();
      }

      public void windowClosing(WindowEvent e)
      {
        // Yes runs okayAction, which disposes only after validation and save succeed, so a failed
        // save keeps the window open; No clears the form and disposes without saving.
        if (checkModified)
        {
          if (modified())
          {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
                "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (option == JOptionPane.YES_OPTION)
            {
              okayAction();
            }
            else
            {
              clear();

              checkModified = false;
              dialog.dispose();
            }
          }
          else
          {
            checkModified = false;
            dialog.dispose();
          }
        }
      }

      public void windowClosed(WindowEvent e)
      {
        // Runs after dispose; in this class only okayAction disposes with checkModified still set,
        // so this mostly rechecks the form after a save, when modified() now reads the stored row.
        if (checkModified)
        {
          if (modified())
          {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
                "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (option == JOptionPane.YES_OPTION)
            {
              okayAction();
            }
            else
            {
              clear();

              checkModified = false;
              dialog.dispose();
            }
          }
          else
          {
            checkModified = false;
            dialog.dispose();
          }
        }
      }
    });

    okay.setPreferredSize(new Dimension(75, 25));
    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        okayAction();
      }
    });

    cancel.setPreferredSize(new Dimension(75, 25));
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Same prompt as closing the window, but it does not look at checkModified first.
        if (modified())
        {
          int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes",
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

          if (option == JOptionPane.YES_OPTION)
          {
            okayAction();
          }
          else
          {
            clear();

            checkModified = false;
            dialog.dispose();
          }
        }
        else
        {
          checkModified = false;
          dialog.dispose();
        }
      }
    });

    JPanel buttonPanel = new JPanel();
    // Two rows and zero columns stack Ok above Cancel.
    buttonPanel.setLayout(new GridLayout(2, 0, 0, 3));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);

    Box controlBox = Box.createVerticalBox();
    controlBox.add(buttonPanel);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    // North keeps the buttons at the top at their preferred size rather than stretched.
    controlPanel.add(controlBox, "North");
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout(5, 5));
    detailPanel.add(setupPanel(), "North");
    detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    dialog.getContentPane().add(detailPanel, "Center");
    dialog.getContentPane().add(controlPanel, "East");

    // Packed before the size is read so the centring below uses the real dialog size.
    dialog.pack();

    Point point = parentFrame.getLocation();

    int frameHeight = parentFrame.getHeight();
    int frameWidth = parentFrame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();

    // Offsets place the dialog's centre on the parent's centre: parent at (100, 50) sized 800x600
    // and dialog 400x300 gives offsets (200, 150) and location (300, 200). A dialog larger than
    // the parent gets negative offsets.
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);

    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }

  /**
   * Lays out number, flags, date and summary above the bordered item area; it creates
   * incidentDate, so it must run before init or find touch that field.
   */
  private JPanel setupPanel()
  {
    // The number is shown only; it comes from the stored id.
    incidentNo.setEditable(false);
    incidentNo.setBackground(Params.noEditColour);

    incidentDate = new JDatePicker()
    {
      // Before committing typed text, fills an unset month and year from Params.getCurrentDate, so
      // typing only a day gives that day in the current month and year; errors here are ignored
      // and the commit still runs.
      public void commitEdit()
      {
        if (dateModel.isSet(Calendar.MONTH) == false)
        {
          try
          {
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          }
          catch (Exception e)
          {}
        }

        if (dateModel.isSet(Calendar.YEAR) == false)
        {
          try
          {
            dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
          }
          catch (Exception e)
          {}
        }

        super.commitEdit();
      }
    };
    incidentDate.setPreferredSize(new Dimension(110, 20));
    incidentDate.setEditable(true);

    JPanel incidentNoPanel = new JPanel();
    incidentNoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    incidentNoPanel.add(incidentNo);
    // Blank label used as a spacer between the number and the check boxes.
    incidentNoPanel.add(new JLabel("      "));
    incidentNoPanel.add(incidentClosedLogistics);
    incidentNoPanel.add(incidentClosedAccounts);

    JPanel incidentDatePanel = new JPanel();
    incidentDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    incidentDatePanel.add(incidentDate);

    JPanel incidentSummaryPanel = new JPanel();
    incidentSummaryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    incidentSummaryPanel.add(new JScrollPane(incidentSummary));

    JPanel labelsPanel1 = new JPanel();
    // Two label rows line up with the two rows of fieldsPanel1, number then date.
    labelsPanel1.setLayout(new GridLayout(2, 0, 0, 7));
    labelsPanel1.add(new JLabel("Number: "));
    labelsPanel1.add(new JLabel("Date: "));
    labelsPanel1.setBorder(new EmptyBorder(0, 0, 0, 9));

    JPanel labelsPanel2 = new JPanel();
    labelsPanel2.setLayout(new GridLayout(1, 0, 0, 7));
    labelsPanel2.add(new JLabel("Summary: "));

    JPanel fieldsPanel1 = new JPanel();
    fieldsPanel1.setLayout(new GridLayout(2, 0, 0, 3));
    fieldsPanel1.add(incidentNoPanel);
    fieldsPanel1.add(incidentDatePanel);

    JPanel fieldsPanel2 = new JPanel();
    fieldsPanel2.setLayout(new GridLayout(1, 0, 0, 3));
    fieldsPanel2.add(incidentSummaryPanel);

    JPanel detailsPanel1 = new JPanel();
    detailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailsPanel1.add(labelsPanel1);
    detailsPanel1.add(fieldsPanel1);

    JPanel detailsPanel2 = new JPanel();
    detailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailsPanel2.add(labelsPanel2);
    detailsPanel2.add(fieldsPanel2);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.add(detailsPanel1, "North");
    topPanel.add(detailsPanel2, "Center");

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 10));
    panel.add(topPanel, "North");
    panel.add(setupOrderIncidentItemPanel(), "Center");
    panel.setBorder(new EmptyBorder(5, 5, 5, 5));

    return panel;
  }

  /**
   * Builds the add and delete buttons over the item panel and titles its border by order type; a
   * new add button is made each call while the delete button is the shared field.
   */
  private JPanel setupOrderIncidentItemPanel()
  {
    JButton addButton = new JButton(Images.addIcon);
    addButton.setMaximumSize(new Dimension(22, 22));
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Adding an item is handled entirely by the item panel.
        orderIncidentItems.add();
      }
    });

    deleteButton.setMaximumSize(new Dimension(22, 22));
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Delete record");
    deleteButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // A failed delete is reported in a dialog and the window stays open.
          orderIncidentItems.delete();
        }
        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    buttonPanel.add(addButton);
    buttonPanel.add(deleteButton);

    JPanel orderIncidentItemsPanel = new JPanel();
    orderIncidentItemsPanel.setLayout(new BorderLayout());
    orderIncidentItemsPanel.add(buttonPanel, "North");
    orderIncidentItemsPanel.add(orderIncidentItems, "Center");

    String title = " Order Incident Items ";

    if (orderType == 4)
    {
      title = " Collection Incident Items ";
    }
    else if (orderType == 5)
    {
      title = " Return Incident Items ";
    }

    TitledBorder orderIncidentItemsBorder = new TitledBorder(title);

    orderIncidentItemsBorder.setTitleColor(Params.titleColour);
    orderIncidentItemsBorder.setTitleFont(Params.titleFont);

    // The empty border pads the items inside the titled border.
    orderIncidentItemsPanel.setBorder(new CompoundBorder(orderIncidentItemsBorder, new EmptyBorder(5, 5, 5, 5)));

    return orderIncidentItemsPanel;
  }

  /**
   * Resets the item panel and sets the delete button from the permission check; if that check
   * throws, the error is shown and the button keeps its previous state.
   */
  private void init()
  {
    orderIncidentItems.init();

    try
    {
      deleteButton.setEnabled(Params.deleteRecordsEnabled());
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    incidentDate.requestFocus();
  }

  /**
   * The date is the only required field; with no text it takes focus, shows an error and returns
   * false so okayAction stops.
   */
  private boolean checkMand()
  {
    if (incidentDate.getText().equals(""))
    {
      incidentDate.requestFocus();
      JOptionPane.showMessageDialog(parentFrame, "Enter a date for the incident", "Error", JOptionPane.ERROR_MESSAGE);

      return false;
    }

    return true;
  }

  /**
   * Builds a baseline of the stored row when foundOrderIncident is set, otherwise an empty date,
   * empty summary and both flags false, and compares it with the four header fields; item changes
   * are not part of it. A new record with only the Logistics box ticked gives false against true,
   * so it reports a change. Any error while reading returns false, so closing goes ahead without a
   * prompt.
   */
  private boolean modified()
  {
    boolean modifiedFlag = false;
    // Local formatter that turns the stored date into text in Params' display format for
    // comparison with the picker's text.
    LightDateField incidentDate = new LightDateField();
    String incidentSummary = "";
    boolean incidentClosedLogistics = false;
    boolean incidentClosedAccounts = false;

    incidentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

    if (foundOrderIncident)
    {
      String query = " select IncidentDate, " + "       IncidentSummary, " + "       IncidentClosedLogistics, "
          + "       IncidentClosedAccounts " + "from   tblOrderIncident " + "where  ID = " + orderIncidentID;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next())
        {
          incidentDate.setDate(resultSet.getDate(1));

          incidentSummary = resultSet.getString(2);

          String closedLogistics = resultSet.getString(3);

          String closedAccounts = resultSet.getString(4);

          // A null summary becomes "" so it matches a trimmed empty text area.
          if (incidentSummary != null)
            incidentSummary = incidentSummary.trim();
          else
            incidentSummary = "";

          if (closedLogistics != null && closedLogistics.equals("T"))
            incidentClosedLogistics = true;
          else
            incidentClosedLogistics = false;

          if (closedAccounts != null && closedAccounts.equals("T"))
            incidentClosedAccounts = true;
          else
            incidentClosedAccounts = false;
        }

        resultSet.close();
      }
      catch (Exception ex)
      {
        return false;
      }
    }

    // The this. fields are the form controls; the same names without it are the baseline locals.
    if (incidentDate.getText().equals(this.incidentDate.getText()) == false)
      modifiedFlag = true;

    if (incidentSummary.equals(this.incidentSummary.getText().trim()) == false)
      modifiedFlag = true;

    if (incidentClosedLogistics != this.incidentClosedLogistics.isSelected())
      modifiedFlag = true;

    if (incidentClosedAccounts != this.incidentClosedAccounts.isSelected())
      modifiedFlag = true;

    return modifiedFlag;
  }

  /**
   * Validates, saves, notifies the parent according to mode and closes. Any exception, from save
   * or from the callback, is shown in a dialog and the window stays open; a failing callback runs
   * after save has already committed.
   */
  private void okayAction()
  {
    if (checkMand())
      try
      {
        save();

        if (mode == mode_VIEW)
          orderIncidentSaved();

        if (mode == mode_ADD)
          orderIncidentAdded();

        dialog.dispose();
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
  }

  /**
   * Empties number, date, summary and items; errors from the number and date setters are ignored.
   */
  private void clear()
  {
    try
    {
      incidentNo.setNumber("");
    }
    catch (Exception e)
    {}

    try
    {
      incidentDate.setSelectedDate(null);
    }
    catch (Exception e)
    {}

    incidentSummary.setText("");

    orderIncidentItems.clear();
  }

  /**
   * Inserts when no row has ID orderIncidentID and updates otherwise, saves the items under that
   * id, then commits through Params.db. On any exception it tries a rollback, then rethrows,
   * wrapping SQL errors with their state and code.
   */
  private void save() throws Exception
  {
    boolean insert = true;

    String select = "select 0 from tblOrderIncident where ID = " + orderIncidentID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(select);

      if (resultSet.next())
        insert = false;

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String saveStatement = "";
    // Local formatter whose getDBDate supplies the date text placed in the statement.
    LightDateField incidentDate = new LightDateField();

    incidentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    incidentDate.setDate(this.incidentDate.getSelectedDate());

    // Left null for an empty summary; string concatenation then writes the word null into the SQL,
    // otherwise a quoted value made by StringManager.SQLStringFormat.
    String incidentSummary = null;
    if (this.incidentSummary.getText().equals("") == false)
      incidentSummary = "'" + StringManager.SQLStringFormat(this.incidentSummary.getText()) + "'";

    // 'T' and 'F' match the "T" test used by find and modified.
    String incidentClosedLogistics = "'F'";
    if (this.incidentClosedLogistics.isSelected())
      incidentClosedLogistics = "'T'";

    String incidentClosedAccounts = "'F'";
    if (this.incidentClosedAccounts.isSelected())
      incidentClosedAccounts = "'T'";

    long purchaseOrderID = 0;
    long posPurchaseOrderID = 0;
    long rawMaterialPOID = 0;
    long salesOrderID = 0;
    long complaintID = 0;
    long returnID = 0;
    long porterageSalesOrderID = 0;

    // the order type decides which foreign key column receives the order id
    if (orderType == 0)
      purchaseOrderID = orderID;

    if (orderType == 1)
      posPurchaseOrderID = orderID;

    if (orderType == 2)
      rawMaterialPOID = orderID;

    if (orderType == 3)
      salesOrderID = orderID;

    if (orderType == 4)
      complaintID = orderID;

    if (orderType == 5)
      returnID = orderID;

    if (orderType == 6)
      porterageSalesOrderID = orderID;

    try
    {
      if (insert)
      {
        // The generated id replaces orderIncidentID before the insert, so the item save, the
        // callback and any later save in this window use it, and a later save finds the row and
        // updates.
        orderIncidentID = IDGenerator.getID("tblOrderIncident", "ID");

        saveStatement = ""
            + " insert into tblOrderIncident"
            + "   (ID,"
            + "    PurchaseOrderID,"
            + "    POSPurchaseOrderID,"
            + "    RawMaterialPOID,"
            + "    SalesOrderID,"
            + "    ComplaintID,"
            + "    ReturnID,"
            + "    PorterageSalesOrderID,"
            + "    IncidentDate,"
            + "    IncidentSummary,"
            + "    IncidentClosedLogistics,"
            + "    IncidentClosedAccounts) "
            + "values ("
            + orderIncidentID
            + ","
            + purchaseOrderID
            + ","
            + posPurchaseOrderID
            + ","
            + rawMaterialPOID
            + ","
            + salesOrderID
            + ","
            + complaintID
            + ","
            + returnID
            + ","
            + porterageSalesOrderID
            + ","
            + incidentDate.getDBDate()
            + ","
            + incidentSummary
            + ","
            + incidentClosedLogistics
            + ","
            + incidentClosedAccounts
            + ")";
      }
      else
      {
        // The update changes only date, summary and flags; the order link columns keep their
        // inserted values.
        saveStatement = ""
            + " update tblOrderIncident "
            + "set    IncidentDate = "
            + incidentDate.getDBDate()
            + ", "
            + "       IncidentSummary = "
            + incidentSummary
            + ", "
            + "       IncidentClosedLogistics = "
            + incidentClosedLogistics
            + ", "
            + "       IncidentClosedAccounts = "
            + incidentClosedAccounts
            + " "
            + "where  ID = " + orderIncidentID;
      }

      Params.db_statement.executeUpdate(saveStatement);

      // Items are saved under the header id before the single commit below.
      orderIncidentItems.save(orderIncidentID, orderID);

      Params.db.commit();

      // From now on modified() compares against the stored row, including in windowClosed after
      // dispose.
      foundOrderIncident = true;
    }
    catch (SQLException ex)
    {
      // A failing rollback is ignored so the original error is the one reported.
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {}

      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {}

      // Non-SQL errors, such as those from IDGenerator or the item save, are rethrown unchanged
      // after the rollback.
      throw ex;
    }
  }

  /**
   * Calls the parent's public orderIncidentSaved(Integer, Long, String, String, Boolean, Boolean)
   * with row id, incident id, date text, summary and both flags. getMethod matches these boxed
   * types exactly, so a parent declaring int or long parameters is not found. An exception thrown
   * inside the callback is rethrown as its cause.
   */
  public void orderIncidentSaved() throws Exception
  {
    try
    {
      Class[] parameterTypes =
        {
          Integer.class, Long.class, String.class, String.class, Boolean.class, Boolean.class };

      // Argument order must follow parameterTypes above.
      Object[] arguments =
        {
          new Integer(rowID), new Long(orderIncidentID), incidentDate.getText(), incidentSummary.getText(),
          new Boolean(incidentClosedLogistics.isSelected()), new Boolean(incidentClosedAccounts.isSelected()) };

      Method orderIncidentSavedMethod = parent.getClass().getMethod("orderIncidentSaved", parameterTypes);
      orderIncidentSavedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      throw new Exception("No orderIncidentSaved method found");
    }
    catch (IllegalAccessException e)
    {
      throw new Exception("The orderIncidentSaved method could not be accessed");
    }
    catch (InvocationTargetException e)
    {
      throw (Exception) e.getCause();
    }
  }

  /**
   * Calls the parent's public orderIncidentAdded(Long, String, String, Boolean, Boolean) with the
   * new incident id, date text, summary and both flags; lookup, argument order and exception
   * handling follow orderIncidentSaved.
   */
  public void orderIncidentAdded() throws Exception
  {
    try
    {
      Class[] parameterTypes =
        {
          Long.class, String.class, String.class, Boolean.class, Boolean.class };

      Object[] arguments =
        {
          new Long(orderIncidentID), incidentDate.getText(), incidentSummary.getText(),
          new Boolean(incidentClosedLogistics.isSelected()), new Boolean(incidentClosedAccounts.isSelected()) };

      Method orderIncidentAddedMethod = parent.getClass().getMethod("orderIncidentAdded", parameterTypes);
      orderIncidentAddedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      throw new Exception("No orderIncidentAdded method found");
    }
    catch (IllegalAccessException e)
    {
      throw new Exception("The orderIncidentAdded method could not be accessed");
    }
    catch (InvocationTargetException e)
    {
      throw (Exception) e.getCause();
    }
  }

}
