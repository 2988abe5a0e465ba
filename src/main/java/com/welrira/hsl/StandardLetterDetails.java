/*
 * Shows a non-modal Swing dialog for creating or editing a row of tblStandardLetter, which holds a
 * name, a price-change flag and an HTML letter body. The two static methods also turn stored
 * letters into finished text by replacing @ tokens with values from the database. add() or find()
 * builds the dialog with createDialog, fills it and shows it. Ok, Copy or a confirmed close then
 * run checkMand and save, which inserts or updates the row, commits, and refreshes the orig*
 * snapshot that modified() compares against. After a save the parent object is told through its
 * standardLetterSaved or standardLetterAdded method, found by reflection.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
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
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/*
 * This class is used to retrieve/save details regarding
 * standard letter information from the database using a dialog.
 */

public class StandardLetterDetails
{
	/**
	 * The mode only picks which parent callback okayAction fires: mode_ADD reports
	 * standardLetterAdded and mode_VIEW reports standardLetterSaved. Whether save inserts or
	 * updates depends on standardLetterID instead.
	 */
	private static final byte mode_ADD = 0;
  private static final byte mode_VIEW = 1;
  //A reference to this parent object
  private Object parent;
  //The dialog + content to hold the details of an standard letter.
  private EscapeDialog dialog;
  //My ok button
  private JButton okay = new JButton("Ok");
  //My cancel button
  private JButton cancel = new JButton("Cancel");
  //The input fields
  private TextField standardLetterName;
  /**
   * Holds the HTML letter body; the token buttons insert their @ tokens into it at the caret
   * through insertString.
   */
  private HTMLEditor standardLetterText;
  /**
   * Stored as 'T' when ticked and 'F' otherwise in the PriceChange column.
   */
  private JCheckBox priceChange = new JCheckBox(" Price change", false);
  /**
   * Saves the current letter, then turns the dialog into an unsaved copy; see copy().
   */
  private JButton copy = new JButton("Copy");
  //The variable buttons
  private JButton  contactName = new JButton("Contact Name");
  private JButton  entityName = new JButton("Entity Name");
  private JButton  contactSalutation = new JButton("Contact Salutation");
  private JButton  contactForenames = new JButton("Contact Forename");
  private JButton  entityAddress = new JButton("Entity Address");
  private JButton  contactTelephone = new JButton("Contact Telephone");
  private JButton  todaysDate = new JButton("Today's Date");
  /**
   * This and the next five buttons insert tokens that getStandardLetterText fills only for
   * price-change letters with entityType 4; in any other case they expand to empty strings.
   */
  private JButton  productType = new JButton("Product Type");
  private JButton  effectiveDate = new JButton("Effective Date");
  private JButton  productName = new JButton("Product Name");
  private JButton  caseVolume = new JButton("Case Volume");
  private JButton  oldPrice = new JButton("Old Price");
  private JButton  newPrice = new JButton("New Price");
	//The id of the grid row being viewed
  private long standardLetterID = 0;
  /**
   * Grid row of the parent that is being edited; it is passed back unchanged through
   * standardLetterSaved and is 0 in add mode.
   */
  private int rowID = 0;
  //The mode the dialog is viewing in
  private byte mode;
  //The modified variables
  private String origName = "";
  /**
   * Snapshot of the values as last loaded or saved; modified() compares the widgets against it to
   * decide whether to offer a save on close.
   */
  private String origLetterText = "";
  private boolean origPriceChange = false;
 	/*
   *	Used if a new standard letter has been added
   *	[i] = Vector of information on a new standard letter
   *	[i] = ID of standard letter (Long)
   *	[i] = name of standard letter (String)
   */
  private Vector<Vector<Object>> standardLettersAdded = new Vector<Vector<Object>>();

  /**
   * The parent must declare public methods standardLetterSaved(Integer, Long, String) and
   * standardLetterAdded(Vector). getMethod matches parameter types exactly, so primitive int or
   * long parameters would not be found, and okayAction would show an error.
   */
  public StandardLetterDetails(Object parent)
  {
  	this.parent = parent;
  }

  /**
   * A zero ID makes save() take the insert path and ask IDGenerator for a new key.
   */
  public void add()
  {
  	rowID = 0;
  	standardLetterID = 0L;
  	mode = mode_ADD;
    createDialog();
    init();
    // The dialog is non-modal, so this returns at once; saving happens later in the button and
    // window listeners.
    dialog.setVisible(true);
  }

  /**
   * Loads one row by ID into freshly built inputs. If no row matches, the inputs stay empty and
   * the snapshot is left as it was.
   */
  public void find(int rowID, long standardLetterID) throws Exception
  {
  	this.rowID = rowID;
  	this.standardLetterID = standardLetterID;
  	mode = mode_VIEW;
  	createDialog();
    init();
    //Load in the rest of the standard letter settings
		String query = " select Name, "
			+ "       PriceChange, "
			+ "       LetterText"
			+ " from   tblStandardLetter"
			+ " where  ID = " + standardLetterID;
		// The ID is joined into the SQL text as a plain number.
		try
		{
  		// Only the first matching row is read; the columns come back in the order Name,
  		// PriceChange, LetterText.
  		ResultSet resultSet = Params.db_statement.executeQuery(query);
  		if (resultSet.next())
    	{
    		standardLetterName.setText(resultSet.getString(1));
    		// Only the exact value "T" ticks the box; null or any other value clears it.
    		String priceChng = resultSet.getString(2);
        standardLetterText.setText(resultSet.getString(3));
    		//Check the data
    		if (!standardLetterName.getText().equals(""))
        	standardLetterName.setText(standardLetterName.getText().trim());
    		// Both fields are trimmed before the snapshot is taken, so modified() starts out
    		// comparing equal values.
    		if (!standardLetterText.getText().equals(""))
        	standardLetterText.setText(standardLetterText.getText().trim());
      	if (priceChng != null && priceChng.equals("T"))
        	priceChange.setSelected(true);
        else
        	priceChange.setSelected(false);
        //Save the data
        origName = standardLetterName.getText();
        origLetterText = standardLetterText.getText();
        origPriceChange = priceChange.isSelected();
    	}
    	resultSet.close();
		}
		catch (SQLException ex)
		{
  		// Wraps the SQL failure in a plain Exception whose message carries the SQL state and
  		// vendor error code, for callers that only show text.
  		throw new Exception(ex.getMessage()
  			+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		// setText leaves the caret at the end; moving it to 0 makes the scroll pane open at the
		// top of the letter.
		standardLetterText.setCaretPosition(0);
    dialog.setVisible(true);
  }

  /**
   * Builds new input components on each call, so every add or find starts with empty fields.
   */
  private void createDialog()
  {
  	//Inputs
    standardLetterName = new TextField(30);
    standardLetterText = new HTMLEditor(Params.frame);
    standardLetterText.setPreferredSize(new Dimension(800,550));
    //Dialog
    dialog = new EscapeDialog(Params.frame, "Standard Letter", false);
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        standardLetterName.requestFocus();
      }
      // Offers to save only when something differs from the snapshot; answering Yes runs the full
      // Ok path, including validation and the parent callback.
      public void windowClosing(WindowEvent e)
      {
        if (modified())
        {
          int option = JOptionPane.showConfirmDialog(dialog
					    ,"Do you want to save the changes made"
					    ,"Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (option == JOptionPane.YES_OPTION)
            okayAction();
        }
      }
      // Cancel disposes the dialog, and that fires windowClosed, so unsaved changes are also
      // offered for saving on that path. After a successful save the snapshot matches, so no
      // second question follows.
      public void windowClosed(WindowEvent e)
      {
        if (modified())
        {
          int option = JOptionPane.showConfirmDialog(dialog
					    ,"Do you want to save the changes made"
					    ,"Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (option == JOptionPane.YES_OPTION)
            okayAction();
        }
      }
    });
    // Alt+Y triggers the Copy button.
    copy.setMnemonic('Y');
    copy.setPreferredSize(new Dimension(80,25));
    copy.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent ae)
        {
          copy();
        }
    });
  	okay.setPreferredSize(new Dimension(65,25));
    okay.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent ae)
        {
          okayAction();
        }
    });
  	cancel.setPreferredSize(new Dimension(65,25));
    cancel.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent ae)
        {
	      	dialog.dispose();
    	  }
    });
    //Button panel
    JPanel buttonPanel = new JPanel();
    // Zero columns with two rows stacks Ok above Cancel with a 3-pixel gap.
    buttonPanel.setLayout(new GridLayout(2,0,0,3));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);
    //Control panel
    Box controlBox = Box.createVerticalBox();
    controlBox.add(buttonPanel);
    controlBox.add(Box.createVerticalStrut(10));
    controlBox.add(variablePanel());
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5,5));
    // Placing the box at NORTH keeps the buttons at their natural height instead of stretching
    // them down the panel.
    controlPanel.add(controlBox, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5,5,5,5));
    //Name panel
    JPanel namePanel = new JPanel();
    namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    namePanel.add(new JLabel("Standard letter name: "));
    namePanel.add(standardLetterName);
    namePanel.add(new JLabel("  "));
    namePanel.add(priceChange);
    namePanel.add(new JLabel("  "));
    namePanel.add(copy);
    //Detail panel
    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout(5, 5));
    detailPanel.add(namePanel, BorderLayout.NORTH);
    // The scroll pane in CENTER takes all the space left over; the 800x550 preferred size set
    // above drives the size that pack() gives the dialog.
    detailPanel.add(new JScrollPane(standardLetterText), BorderLayout.CENTER);
    detailPanel.setBorder(new EmptyBorder(5,5,5,5));
    //Add the panels
    dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    //Place
    dialog.pack();
    // getLocation returns a new Point, so translating it below does not move the frame.
    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // Centres the dialog over the frame. For example, a frame at (100,50) sized 1200x900 and a
    // dialog sized 1000x700 give offsets of 600-500=100 and 450-350=100, placing the dialog at
    // (200,150). A dialog larger than the frame gets negative offsets.
    int translateX = frameWidth/2 - dialogWidth/2;
    int translateY = frameHeight/2 - dialogHeight/2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }

  /**
   * Wires each token button to insert its token at the caret and hand focus back to the editor so
   * typing can continue. Any exception from the insert is swallowed, so no error reaches the user.
   */
  private JPanel variablePanel()
  {
    contactName.setToolTipText("Add the contact name");
    contactName.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            // Each token string must match exactly the one replaced in getStandardLetterText; for
            // example, the forename button inserts the singular "@ContactForename".
            standardLetterText.insertString("@ContactName");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    entityName.setToolTipText("Add the entity name");
    entityName.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@EntityName");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    contactSalutation.setToolTipText("Add the contact salutation");
    contactSalutation.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@ContactSalutation");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    contactForenames.setToolTipText("Add the contact forename");
    contactForenames.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@ContactForename");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    entityAddress.setToolTipText("Add the entity address");
    entityAddress.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@EntityAddress");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    contactTelephone.setToolTipText("Add the contact telephone number");
    contactTelephone.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@ContactTelephone");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    todaysDate.setToolTipText("Add the current date");
    todaysDate.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            // The date button inserts "@Today", which is replaced with the date of the merge, not
            // the date of editing.
            standardLetterText.insertString("@Today");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    productType.setToolTipText("Add the product type");
    productType.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@ProductType");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    effectiveDate.setToolTipText("Add the effective date");
    effectiveDate.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@EffectiveDate");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    productName.setToolTipText("Add the product name");
    productName.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@ProductName");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    caseVolume.setToolTipText("Add the case volume");
    caseVolume.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@CaseVolume");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    oldPrice.setToolTipText("Add the old price");
    oldPrice.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@OldPrice");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    newPrice.setToolTipText("Add the new price");
    newPrice.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	try
          {
            standardLetterText.insertString("@NewPrice");
            standardLetterText.requestFocus();
          }
          catch (Exception e1)
          {
          }
        }
    });
    //Panel 1
    JPanel variablePanel1 = new JPanel();
    // Seven rows with zero columns puts the seven general buttons in a single column; adding an
    // eighth button would open a second column.
    variablePanel1.setLayout(new GridLayout(7,0,0,1));
    variablePanel1.add(contactName);
    variablePanel1.add(entityName);
    variablePanel1.add(contactSalutation);
    variablePanel1.add(contactForenames);
    variablePanel1.add(entityAddress);
    variablePanel1.add(contactTelephone);
    variablePanel1.add(todaysDate);
    //Panel 2
    JPanel variablePanel2 = new JPanel();
    variablePanel2.setLayout(new GridLayout(6,0,0,1));
    variablePanel2.add(productType);
    variablePanel2.add(effectiveDate);
    variablePanel2.add(productName);
    variablePanel2.add(caseVolume);
    variablePanel2.add(oldPrice);
    variablePanel2.add(newPrice);
    // The titled border groups the six tokens that only resolve for price-change letters.
    variablePanel2.setBorder(new TitledBorder("Price Change"));
    //Overall panel
    JPanel variablePanel = new JPanel();
    variablePanel.setLayout(new BorderLayout(0, 5));
    variablePanel.add(variablePanel1, BorderLayout.NORTH);
    variablePanel.add(variablePanel2, BorderLayout.SOUTH);
    //Return value
    return variablePanel;
  }

  private void init()
  {
  }
    
  /**
   * Checks the name first and then the text. The first empty field gets focus and an error
   * message, and false keeps the dialog open. A name of only spaces is not equal to "" and passes.
   */
  private boolean checkMand()
  {
  	if (standardLetterName.getText().equals(""))
    {
      standardLetterName.requestFocus();
      JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter name", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  	if (standardLetterText.getText().equals(""))
    {
      standardLetterText.requestFocus();
      JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter text", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    //Otherwise
    return true;
  }


  /**
   * Returns true if any of the name, the price-change flag or the letter text differs from the
   * snapshot.
   */
  private boolean modified()
  {
  	boolean modifiedFlag = false;
  	//Check the variables that could have been modified
  	if (!standardLetterName.getText().equals(origName))
  		modifiedFlag = true;
  	if (priceChange.isSelected() != origPriceChange)
  		modifiedFlag = true;
  	if (!standardLetterText.getText().equals(origLetterText))
  		modifiedFlag = true;
    return modifiedFlag;
  }

  /**
   * Saves first, then notifies the parent according to mode. Any exception, from save or from the
   * callback, is shown and leaves the dialog open; the dialog is disposed only when both steps
   * succeed. A callback failure comes after the commit, so the row is already stored.
   */
  private void okayAction()
  {
  	if (checkMand())
    {
      try
      {
      	save();
        if (mode == mode_VIEW)
        	standardLetterSaved();
        if (mode == mode_ADD)
        	standardLetterAdded();
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      dialog.dispose();
    }
  }

  /**
   * Saves the current letter, then prepares an unsaved copy. For example, a letter named X saved
   * with ID 12 becomes "Copy of X" with ID 0 in add mode, so the next save inserts a new row. In
   * add mode the first save is not reported; its entry stays in standardLettersAdded and is passed
   * along when Ok later fires standardLetterAdded.
   */
  private void copy()
  {
  	//Show the wait cursor.
    copy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
  	if (checkMand())
    {
      try
      {
      	save();
        if (mode == mode_VIEW)
        	standardLetterSaved();
        // Clearing the ID sends the next save() down the insert path.
        standardLetterID = 0L;
        standardLetterName.setText("Copy of " + standardLetterName.getText());
        // Emptying the snapshot makes modified() report a change, so closing the copy offers to
        // save it.
        origName = "";
  			origLetterText = "";
  			mode = mode_ADD;
      }
      catch (Exception ex)
      {
        copy.setCursor(Cursor.getDefaultCursor()); //Use default cursor.
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    //Use the default cursor.
    copy.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Builds the literals that go into the statement. An empty name or text leaves its variable
   * null, and string concatenation then writes the bare word null, which stores SQL NULL in that
   * column.
   */
  private void save() throws Exception
  {
  	String saveStatement = "";
  	//Get the standard letter name
  	String standardLetterName = null;
  	if (!this.standardLetterName.getText().equals(""))
    {
    	standardLetterName = "'" + StringManager.SQLStringFormat(this.standardLetterName.getText()) + "'";
    }
  	//Get the price change
  	String priceChange = "'F'";
  	if (this.priceChange.isSelected())
    {
    	priceChange = "'T'";
    }
  	//Get the letter text
  	String standardLetterText = null;
  	if (!this.standardLetterText.getText().equals(""))
    {
    	standardLetterText = "'" + StringManager.SQLStringFormat(this.standardLetterText.getText()) + "'";
    }
  	try
    {
    	// An ID of 0 means no row exists yet, so a key is fetched and an insert is built; any
    	// other ID updates that row. The new key is stored in the field only after the commit, so
    	// a failed insert leaves the ID at 0 and a retry inserts again.
    	long newID = standardLetterID;
    	Vector<Object> addedLetter = null;
    	if (standardLetterID == 0L)
      {
        newID = IDGenerator.getID("tblStandardLetter", "ID");
        //Save the fact that a new standard letter has been added
	      addedLetter = new Vector<Object>();
	      // Each added entry holds the new ID as a Long at index 0 and the name as typed at index
	      // 1; this is the layout the parent receives in standardLetterAdded.
	      addedLetter.addElement(new Long(newID));
        addedLetter.addElement(this.standardLetterName.getText());
        saveStatement = " insert into tblStandardLetter"
	      	+ "   (ID,"
	      	+ "    Name,"
	      	+ "    PriceChange,"
	      	+ "    LetterText)"
	      	+ " values ("
	      	+ newID + ","
	      	+ standardLetterName + ","
	      	+ priceChange + ","
	      	+ standardLetterText + ")";
      }
      else
      {
        saveStatement = " update tblStandardLetter set"
        	+ "    Name = " + standardLetterName + ","
      		+ "        PriceChange = " + priceChange + ","
        	+ "	 LetterText = " + standardLetterText
        	+ " where  ID = " + standardLetterID;
      }
      //save the standard letter entry
    	Params.db_statement.executeUpdate(saveStatement);
    	// Commits the single statement explicitly. On any failure the catches below roll back
    	// before rethrowing.
    	Params.db.commit();
    	if (addedLetter != null)
    	{
    		standardLetterID = newID;
    		// The vector keeps growing for the life of this object, so one callback can report
    		// several letters added through Copy.
    		standardLettersAdded.addElement(addedLetter);
    	}
    	//Reset the original values
	    origName = this.standardLetterName.getText();
	    origPriceChange = this.priceChange.isSelected();
	    origLetterText = this.standardLetterText.getText();
    }
    catch (SQLException ex)
    {
    	// A failure during rollback is ignored so that the original error is the one reported.
    	try
      {
    		Params.db.rollback();
    	}
    	catch (SQLException ex2)
      {
    	}
      throw new Exception(ex.getMessage()
        	+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    catch (Exception ex)
    {
      try
      {
    		Params.db.rollback();
    	}
    	catch (SQLException ex2)
      {
    	}
    	// Exceptions other than SQLException, such as one from IDGenerator, are rethrown unchanged
    	// after the rollback.
    	throw ex;
    }
  }

  /**
   * Calls the parent's public standardLetterSaved with the grid row, the letter ID and the current
   * name. Lookup and access failures become plain Exceptions with fixed messages, and an exception
   * thrown inside the parent's method is unwrapped and rethrown as it is.
   */
  public void standardLetterSaved() throws Exception
  {
  	try
  	{
      Class[] parameterTypes =
    	{
      	Integer.class, Long.class, String.class
      };
      Object[] arguments =
      {
      	new Integer(rowID), new Long(standardLetterID), standardLetterName.getText()
      };
      //Get a reference to the method
      Method standardLetterSavedMethod =
      	parent.getClass().getMethod("standardLetterSaved",
      		parameterTypes);
      /*
       *	Invoke the method
       */
      standardLetterSavedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException ex)
    {
    	throw new Exception("No standardLetterSaved method found");
    }
    catch (IllegalAccessException ex)
    {
    	throw new Exception("The standardLetterSaved method could not be accessed");
    }
    catch (InvocationTargetException ex)
    {
    	throw (Exception) ex.getCause();
    }
  }

  /**
   * Passes the whole accumulated standardLettersAdded vector, not only the latest letter.
   */
  public void standardLetterAdded() throws Exception
  {
  	try
  	{
      Class[] parameterTypes =
    	{
      	Vector.class
      };
      Object[] arguments =
      {
      	standardLettersAdded
      };
      //Get a reference to the method
      Method standardLetterAddedMethod =
      	parent.getClass().getMethod("standardLetterAdded",
      		parameterTypes);
      /*
       *	Invoke the method
       */
      standardLetterAddedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException ex)
    {
    	throw new Exception("No standardLetterAdded method found");
    }
    catch (IllegalAccessException ex)
    {
    	throw new Exception("The standardLetterAdded method could not be accessed");
    }
    catch (InvocationTargetException ex)
    {
    	throw (Exception) ex.getCause();
    }
  }

  /**
   * Returns the stored letter body trimmed, with tokens left in place. It returns "" when no row
   * matches and null when the row's LetterText is null, because the trim is skipped in that case.
   */
  public static String getStandardLetterText(long standardLetterID)
  	throws Exception
  {
  	String standardLetterText = "";
  	try
  	{
    	String query = " select LetterText"
    		+ " from   tblStandardLetter"
    		+ " where  ID = " + standardLetterID;
  		ResultSet resultSet = Params.db_statement.executeQuery(query);
    	if (resultSet.next())
      {
      	standardLetterText = resultSet.getString(1);
        if (standardLetterText != null)
        	standardLetterText = standardLetterText.trim();
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
  		throw new Exception(ex.getMessage()
  			+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
  	return standardLetterText;
  }

  /**
   * Produces the merged letter. It reads the letter and its flag, the entity name, the contact and
   * the address in that order, each by ID and using only the first row. Any lookup that finds no
   * row leaves its token values as "". Then every @ token is replaced.
   */
  public static String getStandardLetterText(long standardLetterID, byte entityType, long entityID, long contactID, long addressID, JFrame parentDialog)
  	throws Exception
  {
  	boolean priceChange = false;
  	String standardLetterText = "";
  	String today = "";
  	String contactName = "";
    String entityName = "";
    String contactSalutation = "";
    String contactForenames = "";
    String entityAddress = "";
    String contactTelephone = "";
    String productType = "";
  	String effectiveDate = "";
  	String productNames = "";
  	String caseVolumes = "";
  	String oldPrices = "";
  	String newPrices = "";
  	SimpleDateFormat todayFormat =
  		new SimpleDateFormat("dd MMMM yyyy");
  	SimpleDateFormat effectiveDateFormat =
  		new SimpleDateFormat("dd MMMM yyyy");
		try
		{
  		// The format gives a two-digit day, the full month name in the default locale and a
  		// four-digit year.
  		today = todayFormat.format(Params.getCurrentDate().getTime());
      String query = " select PriceChange,"
      	+ "        LetterText"
      	+ " from   tblStandardLetter"
      	+ " where  ID = " + standardLetterID;
  		ResultSet resultSet = Params.db_statement.executeQuery(query);
    	if (resultSet.next())
      {
      	String priceChng = resultSet.getString(1);
      	standardLetterText = resultSet.getString(2);
      	//Check the data
      	if (priceChng != null && priceChng.equals("T"))
        	priceChange = true;
      	if (standardLetterText != null)
        	standardLetterText = standardLetterText.trim();
      }
      resultSet.close();
      // The table and its name column are looked up by using entityType as an array index into
      // Params.entityTable and Params.entityName, so the type must be a valid index into both.
      query = " select " + Params.entityName[entityType]
      	+ " from   " + Params.entityTable[entityType]
      	+ " where  ID = " + entityID;
      resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
      	entityName = resultSet.getString(1);
      	if (entityName != null)
        	entityName = entityName.trim();
        else
        	entityName = "";
      }
      resultSet.close();
      query = " select Salutation,"
      	+ "	     Forenames,"
      	+ "	     Surname,"
      	+ "	     Telephone"
      	+ " from   tblContact"
      	+ " where  ID = " + contactID;
  		resultSet = Params.db_statement.executeQuery(query);
    	if (resultSet.next())
      {
      	String salutation = resultSet.getString(1);
        contactForenames = resultSet.getString(2);
        String surname = resultSet.getString(3);
        contactTelephone = resultSet.getString(4);
        //Check the data
        if (salutation != null)
        	salutation = salutation.trim();
        else
        	salutation = "";
        if (contactForenames != null)
        	contactForenames = contactForenames.trim();
        else
        	contactForenames = "";
        if (surname != null)
        	surname = surname.trim();
        else
        	surname = "";
        if (contactTelephone != null)
        	contactTelephone = contactTelephone.trim();
        else
        	contactTelephone = "";
      	//Format the contact name
      	contactName = Params.formatName(salutation, contactForenames, surname);
      	// Joins the salutation and surname with one space; if the salutation is empty the result
      	// starts with a space.
      	contactSalutation = salutation + " " + surname;
      }
      resultSet.close();
      query = " select Line1,"
       	+ "        Line2,"
       	+ "        Line3,"
       	+ "        Town,"
       	+ "        County,"
       	+ "        Postcode,"
       	+ "        Country"
       	+ " from   tblAddress"
       	+ " where  ID = " + addressID;
   		resultSet = Params.db_statement.executeQuery(query);
    	if (resultSet.next())
       {
       	String line1 = resultSet.getString(1);
       	String line2 = resultSet.getString(2);
        String line3 = resultSet.getString(3);
        String town = resultSet.getString(4);
        String county = resultSet.getString(5);
        String postcode = resultSet.getString(6);
        String country = resultSet.getString(7);
        //Check the data
        if (line1 != null && !line1.trim().equals(""))
        	line1 = line1.trim();
        if (line2 != null && !line2.trim().equals(""))
        	line2 = "<br>" + line2.trim();
        if (line3 != null && !line3.trim().equals(""))
        	line3 = "<br>" + line3.trim();
        if (town != null && !town.trim().equals(""))
        	town = "<br>" + town.trim();
        if (county != null && !county.trim().equals(""))
        	county = "<br>" + county.trim();
        if (postcode != null && !postcode.trim().equals(""))
        	postcode = "<br>" + postcode.trim();
        if (country != null && !country.trim().equals(""))
        	country = "<br>" + country.trim();
      	//Format the address
      	entityAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
  		throw new Exception(ex.getMessage()
  			+ " ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    //Price change information
    if (priceChange && entityType == 4)
    {
    	StandardLetterPriceChangeDetails priceChangeDetails = new StandardLetterPriceChangeDetails(entityID, parentDialog);
    	productType = priceChangeDetails.getProductType();
    	effectiveDate = effectiveDateFormat.format(priceChangeDetails.getEffectiveDate());
    	productNames = priceChangeDetails.getProductNames();
    	caseVolumes = priceChangeDetails.getCaseVolumes();
    	oldPrices = priceChangeDetails.getOldPrices();
    	newPrices = priceChangeDetails.getNewPrices();
    }
    //Now replace the variables with facts
    standardLetterText = StringManager.replaceString(standardLetterText, "@ContactName", contactName);
    standardLetterText = StringManager.replaceString(standardLetterText, "@EntityName", entityName);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ContactSalutation", contactSalutation);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ContactForename", contactForenames);
    standardLetterText = StringManager.replaceString(standardLetterText, "@EntityAddress", entityAddress);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ContactTelephone", contactTelephone);
    standardLetterText = StringManager.replaceString(standardLetterText, "@Today", today);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ProductType", productType);
    standardLetterText = StringManager.replaceString(standardLetterText, "@EffectiveDate", effectiveDate);
    standardLetterText = StringManager.replaceString(standardLetterText, "@ProductName", productNames);
    standardLetterText = StringManager.replaceString(standardLetterText, "@CaseVolume", caseVolumes);
    standardLetterText = StringManager.replaceString(standardLetterText, "@OldPrice", oldPrices);
    standardLetterText = StringManager.replaceString(standardLetterText, "@NewPrice", newPrices);
    return standardLetterText;
	}
}
