/*
 * Builds a non-modal dialog that sends one mailshot to a set of contacts, either as emails through
 * Outlook or as printed letters, and records each send in the contact history tables. The
 * constructor loads the contact panel, the standard letter list and, in email mode, the Outlook
 * accounts, then builds and shows the dialog. Pressing Ok runs okayAction, which gathers the
 * settings, locks the editor and opens a modal progress dialog; opening that dialog starts
 * EntityMailshotThread. The thread handles the contacts one at a time, posts progress back to the
 * event thread, and finishes through threadCompleted or threadException, which restore the editor.
 * The parent object is notified through reflection when the dialog closes and when a run
 * completes.
 */
package com.welrira.hsl;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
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
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Controller for one mailshot dialog. The mode picks the dialog title, the editor height, which
 * fields are shown, and whether the worker thread emails or prints each contact.
 */
class EntityMailshot
{
	public static final byte mode_EMAIL = 0;
	public static final byte mode_LETTER = 1;

	/**
	 * Any object can be the parent. Its public no-argument methods dialogClosed and refreshRows
	 * are found by reflection, so it does not need to share a type with this class.
	 */
	private Object parent;
	private byte mode;
	/**
	 * Passed unchanged to StandardLetterDetails.getStandardLetterText when a standard letter is
	 * merged for each contact.
	 */
	private byte parentType = 0;
	private Vector<Vector<Object>> contactDetails;

	private EscapeDialog dialog;
    private EntityMailshotContacts contacts;
	/**
	 * Index 0 is always the blank entry that getStandardLetters adds. It means no standard letter,
	 * so the editor text is sent as typed.
	 */
	private JComboBox standardLetter = new JComboBox<>();

	private TextField emailSubject = new TextField(30);
	/**
	 * The selected index, not the label, is what sendOutlookMsg receives and what is stored as
	 * Importance in tblEmail.
	 */
	private JComboBox importanceType = new JComboBox<>(Params.emailImportanceTypes);

	/**
	 * Holds account display names behind a leading blank entry. The thread passes the selected
	 * name straight to sendOutlookMsg.
	 */
	private JComboBox outlookAccount = new JComboBox<>();

	private EmailMessageAttachments messageAttachments = new EmailMessageAttachments();
	private JButton addAttachment = new JButton(Images.addIcon);
	private JButton deleteAttachment = new JButton(Images.deleteIcon);

	private HTMLEditor entityMailshotText;

	private JButton okay, cancel;

	/**
	 * Parallel to standardLetterNames and to the combo items: the same index refers to the same
	 * letter, and element 0 is ID 0 with an empty name.
	 */
	private Vector<Integer> standardLetterIDs = new Vector<Integer>();
	private Vector<String> standardLetterNames = new Vector<String>();

	/**
	 * Filled alongside outlookAccount and outlookAccountNames at the same indexes; element 0 is
	 * null for the blank entry.
	 */
	private Vector<Dispatch> outlookAccounts = new Vector<Dispatch>();
    private Vector<String> outlookAccountNames = new Vector<String>();
    
	/**
	 * Editor content saved by okayAction before a run. Both completion handlers put it back
	 * because showText overwrites the editor with each contact's merged text.
	 */
	private String origText = "";

    /**
     * Set by okayAction before the progress dialog is built; that dialog's listeners and Cancel
     * button read it.
     */
    private EntityMailshotThread entityMailshotThread;
    private EscapeDialog progressDialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;

    /**
     * contacts must be built before createDialog adds it to the layout. Any exception from loading
     * letters or Outlook accounts is ignored and the dialog is still built with whatever entries
     * were already added.
     */
    EntityMailshot(Object parent, byte mode, byte parentType,
    			   Vector<Vector<Object>> contactDetails)
    {
		this.parent = parent;
		this.mode = mode;
		this.parentType = parentType;

		this.contactDetails = contactDetails;
		// The contact panel is told the mode, then given the candidate rows to display; okayAction
		// later takes only the rows it returns from getContacts.
		contacts = new EntityMailshotContacts(this.mode);
		contacts.find(this.contactDetails);

		try
		{
    		// Runs before setupEntityMailshotPanel, so the combo already holds its items when its
    		// preferred width is read there. Its listener is also added later, so the reload here
    		// fires no letter loads.
    		getStandardLetters();

    		// If getStandardLetters throws, this block is skipped and the account list stays
    		// empty.
    		if (this.mode == mode_EMAIL)
    		{
    			Outlook outlookApplication = new Outlook();

    			getOutlookAccounts(outlookApplication.getApplicationDispatch());
    		}
        }
    	catch (Exception e)
    	{
    	}

    	// Called outside the try so the dialog appears even when loading failed.
    	createDialog();
    }

 	/**
 	 * Lays out the contact panel on the left and the editing panel in the centre, then shows the
 	 * dialog. The dialog is non-modal, so setVisible returns at once and the constructor finishes
 	 * while the dialog stays open.
 	 */
 	private void createDialog()
	{
		String dialogTitle = "";

		if (mode == mode_EMAIL)
			dialogTitle = "Send An Email To The Contacts";
		if (mode == mode_LETTER)
			dialogTitle = "Send A Letter To The Contacts";

		// Create the dialog
		dialog = new EscapeDialog(Params.frame, dialogTitle, false);
		// windowClosed fires after dispose, including the one from the Cancel button, so the
		// parent is told about every close.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
                standardLetter.requestFocus();
            }

			public void windowClosed(WindowEvent e)
			{
				dialogClosed();
            }
        });

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(10,5));

		dialogPanel.add(contacts, BorderLayout.WEST);
		dialogPanel.add(setupEntityMailshotPanel(), BorderLayout.CENTER);

		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);

		dialog.pack();

		// getSize returns its own Dimension, so the clamping below only changes the values used to
		// work out the position, not the dialog's size.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// A dialog taller than the screen is placed as if it were half the screen height; with a
		// 1080-pixel screen it is placed as if 540 pixels tall.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;

		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;

		// Center the dialog within the parent screen
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
			(screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);
 	}

	/**
	 * Builds the editor and the form above it. Email mode shows three label and field rows plus
	 * the attachment strip; letter mode shows only the standard letter row.
	 */
	private JPanel setupEntityMailshotPanel()
	{
		entityMailshotText = new HTMLEditor(Params.frame);

		if (mode == mode_EMAIL)
			entityMailshotText.setPreferredSize(new Dimension(800,400));
		if (mode == mode_LETTER)
			entityMailshotText.setPreferredSize(new Dimension(800,500));

		outlookAccount.setEditable(false);
		outlookAccount.setBackground(Color.white);
		outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN));
		// Only the height is fixed at 20. The width comes from the items already loaded, so long
		// account names widen the combo.
		outlookAccount.setPreferredSize(new Dimension((int)outlookAccount.getPreferredSize().getWidth(),20));

		standardLetter.setEditable(false);
		standardLetter.setBackground(Color.white);
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
		standardLetter.setPreferredSize(new Dimension((int) standardLetter.getPreferredSize().getWidth(), 20));

		// Choosing a letter loads its template text into the editor for preview or editing.
		// Choosing the blank entry maps to ID 0 through index 0 of the parallel lists.
		standardLetter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Relies on the selected name being in standardLetterNames, which holds
					// because the combo and the list are filled together.
					int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());
					entityMailshotText.setText(StandardLetterDetails.getStandardLetterText(standardLetterID));
					entityMailshotText.setCaretPosition(0);
				}
				catch (Exception ex)
				{
    				JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	            }
			}
		});

		importanceType.setEditable(false);
		importanceType.setPreferredSize(new Dimension(80, 20));
		importanceType.setMaximumSize(new Dimension(80, 20));

		// Setup the labels
		JPanel labelPanel = new JPanel();

		if (mode == mode_EMAIL)
		{
			// The label grid and the field grid both have three rows in email mode, so each label
			// sits beside its field; the letter branch uses one row in both.
			labelPanel.setLayout(new GridLayout(3, 0, 0, 7));
			labelPanel.add(new JLabel("Standard letter: "));
			labelPanel.add(new JLabel("Email subject: "));
			labelPanel.add(new JLabel("Email importance: "));
		}

		if (mode == mode_LETTER)
		{
			labelPanel.setLayout(new GridLayout(1, 0, 0, 7));
			labelPanel.add(new JLabel("Standard letter: "));
		}

		// Setup the fields
		JPanel fieldPanel = new JPanel();

		if (mode == mode_EMAIL)
		{
			fieldPanel.setLayout(new GridLayout(3, 0, 0, 3));

			JPanel standardLetterPanel = new JPanel();
			standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			standardLetterPanel.add(standardLetter);
			fieldPanel.add(standardLetterPanel);

			JPanel emailSubjectPanel = new JPanel();
			emailSubjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			emailSubjectPanel.add(emailSubject);
			fieldPanel.add(emailSubjectPanel);

			JPanel emailImportancePanel = new JPanel();
			emailImportancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			emailImportancePanel.add(importanceType);
			emailImportancePanel.add(new JLabel("    Outlook account: "));
			emailImportancePanel.add(outlookAccount);
			fieldPanel.add(emailImportancePanel);
		}

		if (mode == mode_LETTER)
		{
			fieldPanel.setLayout(new GridLayout(1, 0, 0, 3));

			JPanel standardLetterPanel = new JPanel();
			standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			standardLetterPanel.add(standardLetter);
			fieldPanel.add(standardLetterPanel);
 		}

 		// Set up the detail panel
 		JPanel detailPanel = new JPanel();

 		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
 		detailPanel.add(labelPanel);
 		detailPanel.add(fieldPanel);

		// The detail form goes on the west and the Ok and Cancel buttons on the east. In email
		// mode the attachment strip runs along the bottom.
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(0, 10));

		topPanel.add(detailPanel, BorderLayout.WEST);
		if (mode == mode_EMAIL)
			topPanel.add(setupEmailAttachmentPanel(),BorderLayout.SOUTH);
		topPanel.add(setupControlPanel(), BorderLayout.EAST);

		JPanel entityMailshotPanel = new JPanel();
		entityMailshotPanel.setLayout(new BorderLayout());
		entityMailshotPanel.add(topPanel, BorderLayout.NORTH);
		entityMailshotPanel.add(entityMailshotText, BorderLayout.CENTER);
		return(entityMailshotPanel);
	}

	/**
	 * Only called in email mode. It wires the add and delete buttons to messageAttachments, whose
	 * list okayAction copies into the thread.
	 */
	private JPanel setupEmailAttachmentPanel()
	{
 		// Setup the email attachment buttons
		addAttachment.setPreferredSize(new Dimension(22, 22));
		addAttachment.setToolTipText("Add attachment(s)");
		addAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The chooser accepts only files, allows several at once and starts in the process
				// working directory. Nothing is added when the user cancels.
				JFileChooser fc = new JFileChooser();

				fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)");

				fc.setApproveButtonMnemonic('O');
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(true);

				// Start in current directory
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

				// Display it
				if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION)
				{
					messageAttachments.addAttachments(fc.getSelectedFiles());
				}
			}
		});

		deleteAttachment.setPreferredSize(new Dimension(22, 22));
		deleteAttachment.setToolTipText("Delete attachment(s)");
		deleteAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Errors from delete are shown in a message box instead of being passed up.
					messageAttachments.delete();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Create an attachment control panel
		JPanel attachmentControlPanel = new JPanel();

		attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,1,0));

		attachmentControlPanel.add(addAttachment);
		attachmentControlPanel.add(deleteAttachment);

		JPanel attachmentPanel = new JPanel();
		attachmentPanel.setLayout(new BorderLayout());

		attachmentPanel.add(attachmentControlPanel, BorderLayout.WEST);
		attachmentPanel.add(messageAttachments, BorderLayout.CENTER);

		return(attachmentPanel);
	}

	private JPanel setupControlPanel()
	{
		// Setup the okay button
		okay = new JButton("Ok");
		okay.setPreferredSize(new Dimension(80, 25));
		okay.setMaximumSize(new Dimension(80, 25));
		okay.setMnemonic('O');
		// The progress dialog opened inside okayAction is modal, so okayAction returns only after
		// the run ends and the default cursor is then restored. Exceptions thrown before the
		// thread starts, such as database or Outlook errors, are shown here.
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					okayAction();
					okay.setCursor(Cursor.getDefaultCursor());
					dialog.setCursor(Cursor.getDefaultCursor());
				}
				catch (Exception ex)
				{
					okay.setCursor(Cursor.getDefaultCursor());
					dialog.setCursor(Cursor.getDefaultCursor());

    				JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	            }
			}
		});

		// Setup the cancel button
		cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.setMaximumSize(new Dimension(80, 25));
		cancel.setMnemonic('C');
		// Disposing triggers windowClosed, which calls dialogClosed on the parent.
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.dispose();
			}
		});


		// Create the button panel
		JPanel buttonPanel = new JPanel();
		// Two grid rows stack Ok above Cancel, and placing the panel NORTH keeps the buttons at
		// the top of the control area.
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 5));

		// Create the control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(buttonPanel, BorderLayout.NORTH);

		return(controlPanel);
	}

	/**
	 * Reverse lookup from ID to name through the parallel lists. The ID must be present, because a
	 * missing one gives index -1 and elementAt throws.
	 */
	private String getStandardLetterName(Integer standardLetterID)
	{
		String standardLetterName = null;
		int i = standardLetterIDs.indexOf(standardLetterID);
		standardLetterName = standardLetterNames.elementAt(i);

		return(standardLetterName);
	}

	/**
	 * Finds the name's index and returns the ID at the same index. With duplicate names indexOf
	 * returns the first, so every duplicate maps to the first ID. For example, the blank name ""
	 * is at index 0 and gives ID 0.
	 */
	private int getStandardLetterID(String standardLetterName)
	{
		Integer standardLetterID = null;
		int i = standardLetterNames.indexOf(standardLetterName);

		if (i >= 0)
			standardLetterID = standardLetterIDs.elementAt(i);

		return(standardLetterID);
	}

	/**
	 * Clears the combo and both lists, then rebuilds them in name order behind the blank entry
	 * with ID 0. Uses the shared Params.db_statement. An SQLException is rethrown as a plain
	 * Exception whose message carries the SQL state and error code.
	 */
	private void getStandardLetters() throws Exception
	{
		standardLetter.removeAllItems();
		standardLetterIDs.removeAllElements();
		standardLetterNames.removeAllElements();
		
		standardLetter.addItem("");
		standardLetterIDs.addElement(new Integer(0));
		standardLetterNames.addElement("");

		// Fetch the standard letters
		String standardLetterName;
		String query = " select ID," +
					   "\t Name " +
					   "from\t tblStandardLetter " +
					   "order by Name";

		try
		{
			// Query the database
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			// Process the results
			while (resultSet.next())
			{
				// Fetch the standard letter information
				int standardLetterID = resultSet.getInt(1);
				standardLetterName = resultSet.getString(2);
				// Names are trimmed so the combo text matches the cached names used for lookups; a
				// null name stays null in both.
				if (standardLetterName != null)
					standardLetterName = standardLetterName.trim();

				// Add it to the component and cache
				standardLetter.addItem(standardLetterName);
				standardLetterIDs.addElement(new Integer(standardLetterID));
                standardLetterNames.addElement(standardLetterName);
            }

			// Close the result set
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
							   + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Walks the COM object model from Session to Accounts to each Item. It returns early, leaving
	 * only the blank entry, when Session or Accounts gives no dispatch.
	 */
	private void getOutlookAccounts(Dispatch application)
	{
		outlookAccount.removeAllItems();
		outlookAccounts.removeAllElements();
        outlookAccountNames.removeAllElements();
        
		outlookAccount.addItem("");
        outlookAccounts.addElement(null);
        outlookAccountNames.addElement("");

		Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch();
		if (namespaceDispatch == null)
			return;

		Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch();
		if (accountsDispatch == null)
			return;

		int accountCount = accountsDispatch.invokeGetter("Count").getInt();

		// The COM Accounts collection is indexed from 1, so the loop runs from 1 to Count
		// inclusive; with Count 3 it asks for items 1, 2 and 3.
		for (int i = 1; i <= accountCount; i++)
		{
			Dispatch accountDispatch = accountsDispatch.invokeMethod("Item", new Variant[]{ComUtil.createVariant(accountsDispatch, i)}).getDispatch();
			// A missing item is skipped, so later accounts still keep matching indexes across the
			// combo and both vectors.
			if (accountDispatch == null)
				continue;
				
			String displayName = accountDispatch.invokeGetter("DisplayName").getString();
			accountDispatch.invokeGetter("SmtpAddress").getString();
			accountDispatch.invokeGetter("UserName").getString();

			outlookAccount.addItem(displayName);
            outlookAccounts.addElement(accountDispatch);
            outlookAccountNames.addElement(displayName);
		}
	}

	/**
	 * Passing null parameter types looks up a no-argument method, and getMethod finds only public
	 * ones. A missing method or a failed call is printed to the error stream and not rethrown, so
	 * closing never fails.
	 */
	private void dialogClosed()
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same reflective pattern as dialogClosed, used after a completed run so the parent can reload
	 * its rows.
	 */
	private void refreshRows()
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method refreshRowsMethod = parent.getClass().getMethod("refreshRows", parameterTypes);
			refreshRowsMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

 	/**
 	 * Returns without doing anything when no contacts are selected. An index above 0 means a real
 	 * letter, which the thread merges per contact; otherwise ID 0 makes every contact get the
 	 * editor text. With an empty subject, Yes returns to the field and No carries on with no
 	 * subject.
 	 */
 	private void okayAction() throws Exception
	{
		Vector<Vector<Object>> selectedContactDetails = contacts.getContacts();
		if (selectedContactDetails.isEmpty())
			return;

		// Use the selected standard letter, if any
		int standardLetterID = 0;
		String standardLetterName = "";
		if (standardLetter.getSelectedIndex() > 0)
		{
			standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());
			standardLetterName = (String)standardLetter.getSelectedItem();
		}

		String emailName = "";
		String emailAddress = "";
		String smtpServer = "";
		String username = "";
		String password = "";
		Vector<File> emailAttachments = null;

		if (mode == mode_EMAIL)
		{
			if (emailSubject.getText().equals(""))
			{
				int option = JOptionPane.showConfirmDialog(dialog, "No subject has been entered, do you want to enter one before sending the email",
														   "Warning", JOptionPane.YES_NO_OPTION,
														   JOptionPane.QUESTION_MESSAGE);

				if (option == JOptionPane.YES_OPTION)
				{
					emailSubject.requestFocus();
					return;
				}
			}

			// Only email mode opens Outlook here; smtpServer, username and password stay empty
			// strings for the thread.
			Outlook outlookApplication = new Outlook();
			emailName = outlookApplication.getCurrentUser().getName();
			// Both values come from the current user's name. This address is later stored as the
			// sender in the email history.
			emailAddress = outlookApplication.getCurrentUser().getName();
			// The attachment list is taken now, so later changes in the dialog do not reach the
			// running thread.
			emailAttachments = messageAttachments.getAttachments();
		}

		// The editor is locked and Ok disabled so the user cannot type into the editor while the
		// thread rewrites it, and cannot start a second run.
		origText = entityMailshotText.getText();
		entityMailshotText.setEditable(false);
		okay.setEnabled(false);

		entityMailshotThread = new EntityMailshotThread(selectedContactDetails,
														standardLetterID, standardLetterName,
														emailName, emailAddress, emailAttachments,
														smtpServer, username, password);
		// The progress dialog is modal, so this call blocks until the thread's completion or error
		// handler disposes it. The thread writes to progressBar and progressLabel, which
		// createProgressDialog builds, so the dialog starts it once it is open.
		createProgressDialog();
 	}

 	/**
 	 * Builds the modal progress dialog. Opening it starts the worker thread, and closing it in any
 	 * way asks the thread to stop. Cancelling only clears the thread's run flag, so the contact
 	 * being handled is finished first.
 	 */
 	private void createProgressDialog()
 	{
		progressDialog = new EscapeDialog(Params.frame, "HSL - Send Mailshot", true);
		progressDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				// Starting here, and not in okayAction, ensures progressBar and progressLabel
				// exist before the thread posts updates to them.
				entityMailshotThread.start();
            }

            public void windowClosing(WindowEvent e)
            {
				if (entityMailshotThread != null)
					entityMailshotThread.cancel();
            }

            public void windowClosed(WindowEvent e)
            {
				// Also fires after threadCompleted or threadException dispose the dialog; cancel
				// then only clears the flag of a thread that has already ended.
				if (entityMailshotThread != null)
        			entityMailshotThread.cancel();
            }
		});

		// Create the cancel button
		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(75, 25));
		cancel.setToolTipText("Cancel the mailshot");
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				entityMailshotThread.cancel();
			}
		});

		// Create the progress bar
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(422, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// Create the progress panel
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		progressPanel.add(new JLabel("  "));
		progressPanel.add(cancel);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		JPanel entityMailshotPanel = new JPanel();
		entityMailshotPanel.setLayout(new BorderLayout());
    	entityMailshotPanel.add(progressPanel, BorderLayout.NORTH);
		entityMailshotPanel.add(labelPanel, BorderLayout.SOUTH);
		entityMailshotPanel.setBorder(new EmptyBorder(0, 0, 5, 0));

		progressDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		progressDialog.getContentPane().add(entityMailshotPanel);

		progressDialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = progressDialog.getSize();

		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;

		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;

		// Center frames on the screen
		progressDialog.setLocation( (screenSize.width - dialogSize.width) / 2,
					     (screenSize.height - dialogSize.height) / 2);

		progressDialog.setVisible(true);
 	}

 	/**
 	 * Queued onto the event thread by the worker thread. It resets the editor and button, and the
 	 * message box is queued with invokeLater.
 	 */
 	public void threadException(String exceptionMessage)
 	{
		progressDialog.dispose();
		entityMailshotText.setText(origText);
		entityMailshotText.setCaretPosition(0);
		entityMailshotText.setEditable(true);
		okay.setEnabled(true);

		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
 	}

 	/**
 	 * Queued onto the event thread by the worker thread when every contact was handled or the run
 	 * was cancelled. It puts the user's text back and then asks the parent to refresh.
 	 */
 	public void threadCompleted()
 	{
		progressDialog.dispose();
		entityMailshotText.setText(origText);
		entityMailshotText.setCaretPosition(0);
		entityMailshotText.setEditable(true);
		okay.setEnabled(true);

		if (mode == mode_EMAIL)
			JOptionPane.showMessageDialog(dialog, "The emails have been sent", "Emails Sent", JOptionPane.INFORMATION_MESSAGE);
		if (mode == mode_LETTER)
			JOptionPane.showMessageDialog(dialog, "The letters have been sent to the printer", "Letters Sent", JOptionPane.INFORMATION_MESSAGE);

		refreshRows();
 	}

 	/*##########################################################
 	 *
 	 * Title: 		EntityMailshotThread
 	 *
 	 * Description: This thread class is responsible for
 	 *				processing an entity mailshot.
 	 *
 	 ########################################################*/
	class EntityMailshotThread extends Thread
	{
  		private Vector<Vector<Object>> selectedContactDetails;
		private int standardLetterID;
		private String standardLetterName;
		String emailName = "";
		String emailAddress = "";
		String smtpServer = "";
		String username = "";
		String password = "";
		private Vector<File> emailAttachments;

		/**
		 * Cleared by cancel from the event thread and checked once per contact at the end of the
		 * loop body.
		 */
		private boolean keepRunning = true;
  		/**
  		 * Passed as the nanosecond argument to sleep, so each pause is 0 milliseconds and 1
  		 * nanosecond.
  		 */
  		private int sleepTime = 1;
 		/**
 		 * Fixed at construction from the number of selected rows and used as the denominator of
 		 * the progress percentage.
 		 */
 		private long numberOfRecords = 0;
		private long recordCount = 0;

 		EntityMailshotThread(Vector<Vector<Object>> selectedContactDetails,
 					   		 int standardLetterID, String standardLetterName,
 					   		 String emailName, String emailAddress,
 					   		 Vector<File> emailAttachments,
 					   		 String smtpServer, String username, String password)
		{
			this.selectedContactDetails = selectedContactDetails;
			this.standardLetterID = standardLetterID;
			this.standardLetterName = standardLetterName;
			this.emailName = emailName;
			this.emailAddress = emailAddress;
			this.emailAttachments = emailAttachments;
			this.smtpServer = smtpServer;
			this.username = username;
			this.password = password;

			numberOfRecords = this.selectedContactDetails.size();
		}

		/**
		 * Exactly one of threadCompleted or threadException is queued onto the event thread,
		 * depending on whether sendEntityMailshot throws.
		 */
		public void run()
		{
			try
			{
				sendEntityMailshot();
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						threadCompleted();
					}
				});
			}
			catch (Exception ex)
			{
				final String message = ex.getMessage();
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						threadException(message);
					}
				});
			}
		}

		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * invokeAndWait blocks until the editor holds the text, so in letter mode print sees the
		 * current contact's letter. Interruption or a failure inside the Runnable is thrown back
		 * to the caller.
		 */
		private void showText(final String text) throws Exception
		{
			EventQueue.invokeAndWait(new Runnable()
			{
				public void run()
				{
					entityMailshotText.setText(text);
					entityMailshotText.setCaretPosition(0);
				}
			});
		}

		/**
		 * For each contact it builds the text, shows it, sends or prints it, writes the history,
		 * then posts progress. Any exception stops the loop and reaches run.
		 */
		private void sendEntityMailshot() throws Exception
		{
			try
			{
				// Loop around selected records and send the emails
				for (int i = 0; i < selectedContactDetails.size(); i++)
				{
					// Each row holds the parent ID, address ID and contact ID as Long at positions
					// 0, 1 and 2, and the email address as a String at position 4.
					Vector<Object> selectedContactDetail = selectedContactDetails.elementAt(i);
					long parentID = ((Long)selectedContactDetail.elementAt(0)).longValue();
					long addressID = ((Long)selectedContactDetail.elementAt(1)).longValue();
					long contactID = ((Long)selectedContactDetail.elementAt(2)).longValue();
					String emailTo = (String)selectedContactDetail.elementAt(4);
					String entityMailshotTxt = "";

					// With ID 0 the editor text is read each time; showText has written that same
					// text back, so every contact gets identical content. Otherwise the letter is
					// merged using this contact's parent, contact and address IDs.
					if (standardLetterID == 0)
						entityMailshotTxt = entityMailshotText.getText();
					else
						entityMailshotTxt = StandardLetterDetails.getStandardLetterText(standardLetterID, parentType, parentID, contactID, addressID, Params.frame);

					// If the mailshot is an email
					// send the email to this contact
					if (mode == mode_EMAIL)
					{
						showText(entityMailshotTxt);

						// The overload that takes the attachment list is used only when it has at
						// least one file. The account argument is the selected display name, or
						// the blank entry when none is chosen.
						if (emailAttachments != null && !emailAttachments.isEmpty())
						{
							// Send external email with attachments
							SendEmail.sendOutlookMsg(emailTo, "", "", emailSubject.getText(),
													 entityMailshotTxt, emailAttachments, importanceType.getSelectedIndex(),
													 (String)outlookAccount.getSelectedItem(), false);
						}
						else
						{
							// Send external email without attachments
							SendEmail.sendOutlookMsg(emailTo, "", "", emailSubject.getText(),
													 entityMailshotTxt, importanceType.getSelectedIndex(),
													 (String)outlookAccount.getSelectedItem(), false);
						}
						
						// Update contact history
						contactEmailSent(contactID, emailTo, "", "",
										 emailAddress, emailSubject.getText(), entityMailshotTxt,
										 emailAttachments, importanceType.getSelectedIndex(), standardLetterName);
					}

					// If the mailshot is a letter
					// send each letter individually to the printer
					if (mode == mode_LETTER)
					{
						showText(entityMailshotTxt);
						// Prints the editor, which showText has just filled with this contact's
						// letter.
						entityMailshotText.print();

						// Update contact history
						contactLetterCreated(contactID, standardLetterName, entityMailshotTxt);
					}

					recordCount++;

					// Update progress bar
					Double progressPct = new Double(Math.round(((double)recordCount/(double)numberOfRecords)*100));
					final int progress = progressPct.intValue();
					final long count = recordCount;
					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							progressBar.setValue(progress);
							progressBar.setString(progress + "%");

							if (mode == mode_EMAIL)
								progressLabel.setText("  " + count + " emails sent out of " + numberOfRecords);
							else
								progressLabel.setText("  " + count + " letters printed out of " + numberOfRecords);
						}
					});

					// Stop if cancelled, otherwise yield CPU
					if (keepRunning == false)
						return;

					sleep(0,sleepTime);
				}
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
									+ "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}

		// Add contact email stuff to the database
		private void contactEmailSent(long contactID,
									  String emailToList, String emailCCList, String emailBCCList, String emailFromList,
									  String emailSubject, String emailMessage, Vector<File> emailAttachments,
									  int emailImportance, String standardLetterName)
				throws Exception
		{
			// Exit now if there is no contact
			if (contactID == 0)
				return;

			String saveStatement = null;
			PreparedStatement preparedStatement = null;

			// Stored in the Attachments column as "T" when at least one file was attached, else
			// "F".
			String attachments = "F";

			if (emailAttachments != null && !emailAttachments.isEmpty())
				attachments = "T";

			LightDateTimeField emailSentDate = new LightDateTimeField();
			emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
										   Params.timeDelimiter, Params.dateTimeDBFormat);
			// The current time is formatted with the application's date settings; getDBDateTime
			// gives the literal spliced into the inserts below.
			emailSentDate.setDateTime(Params.getCurrentTime());

			try
			{
				// Save email information
				long emailID = IDGenerator.getID("tblEmail", "ID");
				saveStatement = " insert into tblEmail" +
								"   (ID,    FromList,    ToList,    CCList,    BCCList," +
								"    Subject,    SentReceivedDate,    MessageContentType," +
								"    Attachments,    Importance,    MessageText)" +
								" values (" + emailID + ",?,?,?,?,?," +
								emailSentDate.getDBDateTime() + ",'text/html',?," + emailImportance +
								",?)";
				preparedStatement = Params.db.prepareStatement(saveStatement);
				try
				{
					preparedStatement.setString(1, emailFromList);
					preparedStatement.setString(2, emailToList);
					preparedStatement.setString(3, emailCCList);
					preparedStatement.setString(4, emailBCCList);
					preparedStatement.setString(5, emailSubject);
					preparedStatement.setString(6, attachments);
					preparedStatement.setString(7, emailMessage);
					preparedStatement.executeUpdate();
				}
				finally
				{
					preparedStatement.close();
				}

			    // Save email attachments
				if (emailAttachments != null && !emailAttachments.isEmpty())
				{
					// Create new file directory to store the attachments
					File directory = new File(Params.attachmentDirectory, "" + emailID);
					FileManager.createDirectory(directory);

					// Process each attachment
					for (int i = 0; i < emailAttachments.size(); i++)
					{
						File emailAttachment = emailAttachments.elementAt(i);

						// Copy attachment into directory
						File attachmentFile = new File(directory, emailAttachment.getName());
						// The copy runs on its own thread and this loop does not wait for it; the
						// attachment row records the destination path.
						new CopyFileThread(emailAttachment, attachmentFile).start();

						// Add attachment record
						int attachmentID = i+1;
						saveStatement = " insert into tblEmailAttachment" +
										"   (EmailID,    AttachmentID,    Filename)" +
										" values (" + emailID + "," + attachmentID + ",'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
						Params.db_statement.executeUpdate(saveStatement);
					}
				}

				// Save contact history information
				int ID = getContactHistoryID(contactID);
				String notes = "";

				if (standardLetterName != null && !standardLetterName.equals(""))
					notes = standardLetterName + " email sent to the contact" + '\n' +
							"Subject: " + emailSubject;
				else
					notes = "Email sent to the contact" + '\n' +
							"Subject: " + emailSubject;

				// Email history rows use ContactType 1 and letter rows use 2; both use
				// MadeOrReceived 1 and link to their email or letter row by ID.
				saveStatement = " insert into tblContactHistory" +
								"   (ContactID,    ID,    ContactDateTime,    ContactType," +
								"    MadeOrReceived,    UserID,    ContactNotes,    EmailID)" +
								" values (" + contactID + "," + ID + "," + emailSentDate.getDBDateTime() +
								"," + 1 + "," + 1 +
								",'" + Params.userID + "',?," + emailID + ")";
				preparedStatement = Params.db.prepareStatement(saveStatement);
				try
				{
					preparedStatement.setString(1, notes);
					preparedStatement.executeUpdate();
				}
				finally
				{
					preparedStatement.close();
				}

				Params.db.commit();
			}
			catch (SQLException ex)
			{
				// A failed rollback is ignored so the original database error is the one reported.
				try {Params.db.rollback();} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
									+ "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				try {Params.db.rollback();} catch (SQLException e) {}
				throw ex;
			}
		}

		// Add contact letter creation stuff to the database
		private void contactLetterCreated(long contactID, String standardLetterName, String letterText) throws Exception
		{
			// Exit now if there is no contact
			if (contactID == 0)
				return;

			String saveStatement = null;
			PreparedStatement preparedStatement = null;

			LightDateTimeField contactDateTime = new LightDateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
										     Params.timeDelimiter, Params.dateTimeDBFormat);
			contactDateTime.setDateTime(Params.getCurrentTime());

			try
			{
				// Save letter information
				long letterID = IDGenerator.getID("tblLetter", "ID");
				saveStatement = " insert into tblLetter" +
								"   (ID,    LetterText)" +
								" values (" + letterID + ",?)";
				preparedStatement = Params.db.prepareStatement(saveStatement);
				try
				{
					preparedStatement.setString(1, letterText);
					preparedStatement.executeUpdate();
				}
				finally
				{
					preparedStatement.close();
				}

				// Save contact history information
				int ID = getContactHistoryID(contactID);
				String notes = "";

				// The note names the standard letter when one was used and falls back to a generic
				// note for free text.
				if (standardLetterName != null && !standardLetterName.equals(""))
					notes = standardLetterName + " letter sent to the contact";
				else
					notes = "Letter sent to the contact";

				saveStatement = " insert into tblContactHistory" +
								"   (ContactID,    ID,    ContactDateTime,    ContactType," +
								"    MadeOrReceived,    UserID,    ContactNotes,    LetterID)" +
								" values (" + contactID + "," + ID + "," + contactDateTime.getDBDateTime() +
								"," + 2 + "," + 1 +
								",'" + Params.userID + "',?," + letterID + ")";
				preparedStatement = Params.db.prepareStatement(saveStatement);
				try
				{
					preparedStatement.setString(1, notes);
					preparedStatement.executeUpdate();
				}
				finally
				{
					preparedStatement.close();
				}

				Params.db.commit();
		  	}
		  	catch (SQLException ex)
		  	{
				try {Params.db.rollback();} catch (SQLException e) {}
		  		throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
		  							+ "] Database error code:" + ex.getErrorCode());
		  	}
		  	catch (Exception ex)
		  	{
				try {Params.db.rollback();} catch (SQLException e) {}
		  		throw ex;
		  	}
		}

		// Get the next contact history ID for the contact
		private int getContactHistoryID(long contactID) throws Exception
		{
			int contactHistoryID = 0;
			String query = " select max(ID)" +
						   " from   tblContactHistory" +
						   " where  ContactID = " + contactID;
			try
			{
				// Query the database
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// Process the results
				if (resultSet.next())
				{
					contactHistoryID = resultSet.getInt(1);
				}

				// Close the result set
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
								  + "] Database error code:" + ex.getErrorCode());
			}

			contactHistoryID++;

			return(contactHistoryID);
		}
  	}
}
