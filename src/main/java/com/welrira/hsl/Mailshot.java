/*
 * Builds a non-modal dialog where the user picks contacts, an optional standard letter and, in
 * email mode, a subject, importance, Outlook account and attachments, then sends one email or
 * printed letter per selected contact. Pressing Ok runs okayAction, which saves the editor text,
 * creates a MailshotThread and opens a modal progress dialog that starts the thread once it is
 * shown. For each contact, the thread builds the text, shows it in the shared editor, sends it
 * through Outlook or prints it, records it in the database and posts progress to the event thread.
 * threadCompleted or threadException then restore the editor text saved in okayAction. The owning
 * object is told through reflection when the dialog closes and after a run completes.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Gets a list of contacts to send a email or global letter to
 */
class Mailshot
{
	/**
	 * Email message
	 */
	public static final byte mode_EMAIL = 0;
	/**
	 * Letter
	 */
	public static final byte mode_LETTER = 1;

	/**
	 * The owning object is only used reflectively, to call its public no-argument dialogClosed and
	 * refreshRows methods; if it lacks either method, the NoSuchMethodException is printed and
	 * ignored.
	 */
	private Object parent;
	private JFrame parentFrame;
	/**
	 * Expected to be mode_EMAIL or mode_LETTER; any other value leaves the title empty and adds no
	 * label or field rows to the panel.
	 */
	private byte mode;
	/**
	 * These three values are passed unchanged, together with each contact's ID, to
	 * StandardLetterDetails.getStandardLetterText whenever a standard letter is selected.
	 */
	private byte parentType = 0;
	private long parentID = 0;
	private long addressID = 0;
	/**
	 * Given to MailshotContacts.find to fill the contact list; the rows actually sent to are the
	 * ones returned later by contacts.getContacts().
	 */
	private Vector<Vector<Object>> contactDetails;

	private EscapeDialog dialog;
	private MailshotContacts contacts;
	/**
	 * Item 0 is the blank entry added by getStandardLetters, which means that no standard letter
	 * is used.
	 */
	private JComboBox standardLetter = new JComboBox();
	private TextField emailSubject = new TextField(30);
	private JComboBox importanceType = new JComboBox(Params.emailImportanceTypes);
	/**
	 * Holds the display names of Outlook accounts after a blank first entry; the selected text is
	 * what gets passed to SendEmail.
	 */
	private JComboBox outlookAccount = new JComboBox();
	private EmailMessageAttachments messageAttachments = new EmailMessageAttachments();
	private JButton addAttachment = new JButton(Images.addIcon);
	private JButton deleteAttachment = new JButton(Images.deleteIcon);
	private HTMLEditor mailshotText;
	private JButton okay;
	private JButton cancel;

	/**
	 * Runs parallel to standardLetterNames and to the standardLetter combo items, so position i in
	 * each refers to the same letter; position 0 holds ID 0 and an empty name. Name lookups use
	 * indexOf, so if two letters share a name, the first one wins.
	 */
	private Vector<Integer> standardLetterIDs = new Vector<Integer>();
	private Vector<String> standardLetterNames = new Vector<String>();
	/**
	 * Runs parallel to outlookAccountNames and is filled by getOutlookAccounts; position 0 holds
	 * null, matching the blank combo entry.
	 */
	private Vector<Dispatch> outlookAccounts = new Vector<Dispatch>();
	private Vector<String> outlookAccountNames = new Vector<String>();

	/**
	 * Holds the editor content captured before sending, because the thread overwrites the editor
	 * with each contact's text; threadCompleted and threadException put it back.
	 */
	private String origText = "";

	/**
	 * Assigned in okayAction before the progress dialog is built, because that dialog's
	 * windowOpened and Cancel handlers dereference it.
	 */
	private MailshotThread mailshotThread;
	private EscapeDialog progressDialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;

	/**
	 * This class handles the email or printing of standard letters
	 *
	 * @param parent
	 * @param parentFrame
	 * @param mode
	 * @param parentType
	 * @param parentID
	 * @param addressID
	 * @param contactDetails
	 */
	Mailshot(Object parent, JFrame parentFrame, byte mode, byte parentType, long parentID, long addressID, Vector<Vector<Object>> contactDetails)
	{
		// The contact list must be built before createDialog, because createDialog places it on
		// the west side of the dialog.
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.mode = mode;
		this.parentType = parentType;
		this.parentID = parentID;
		this.addressID = addressID;
		this.contactDetails = contactDetails;

		contacts = new MailshotContacts(this.mode);
		contacts.find(this.contactDetails);

		// Failures while loading letters or Outlook accounts are swallowed so that the dialog
		// still opens. The combos then hold the blank entry plus whatever loaded before the
		// failure. In letter mode Outlook is never contacted.
		try
		{
			getStandardLetters();
			if (this.mode == mode_EMAIL)
			{
				Outlook outlookApplication = new Outlook();

				getOutlookAccounts(outlookApplication.getApplicationDispatch());
			}
		}
		catch (Exception ex)
		{
		}

		// createDialog ends with setVisible on a non-modal dialog, so the constructor returns
		// while the dialog stays open.
		createDialog();
	}

	/**
	 * Puts the contact list on the west and the mailshot panel in the centre, then centres the
	 * packed dialog on screen.
	 */
	private void createDialog()
	{
		String dialogTitle = "";
		if (mode == mode_EMAIL)
		{
			dialogTitle = "Send An Email To The Contacts";
		}
		if (mode == mode_LETTER)
		{
			dialogTitle = "Send A Letter To The Contacts";
		}

		// The dialog is non-modal, so the parent frame stays usable while contacts are chosen.
		dialog = new EscapeDialog(parentFrame, dialogTitle, false);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				standardLetter.requestFocus();
		    }

			// windowClosed fires after dispose, for example from the Cancel button, and is the
			// only place the parent's dialogClosed gets called.
			public void windowClosed(WindowEvent e)
			{
				dialogClosed();
		    }
		});

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(10, 5));
		dialogPanel.add(contacts, BorderLayout.WEST);
		dialogPanel.add(setupMailshotPanel(), BorderLayout.CENTER);
	    dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		dialog.pack();

		// The size is only used to centre the dialog and is never applied to it. Example: on a
		// 1080-high screen, a 1200-high dialog counts as 540 high, giving y = (1080 - 540) / 2 =
		// 270; a dialog wider than the screen gets x = 0.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height/2;
		}
		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
		dialog.setVisible(true);
	}

	private JPanel setupMailshotPanel()
	{
		// A single editor shows the chosen template and is later overwritten by the thread with
		// each contact's text; in letter mode it is also what gets printed.
		mailshotText = new HTMLEditor(parentFrame);
		if (mode == mode_EMAIL)
			mailshotText.setPreferredSize(new Dimension(800, 400));
		if (mode == mode_LETTER)
			mailshotText.setPreferredSize(new Dimension(800, 500));

		//Outlook account
		outlookAccount.setEditable(false);
		outlookAccount.setBackground(Color.white);
		outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN));
		// Keeps the combo's natural width and fixes its height at 20 so it lines up with the text
		// field rows.
		outlookAccount.setPreferredSize(new Dimension((int)outlookAccount.getPreferredSize().getWidth(), 20));

		//Standard letter
		standardLetter.setEditable(false);
		standardLetter.setBackground(Color.white);
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
		standardLetter.setPreferredSize(new Dimension((int)standardLetter.getPreferredSize().getWidth(), 20));
		// Choosing a letter maps its name back to an ID through the parallel lists and loads that
		// letter's template text into the editor; the blank entry maps to ID 0.
		standardLetter.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());
					mailshotText.setText(StandardLetterDetails.getStandardLetterText(standardLetterID));
					mailshotText.setCaretPosition(0);
				}
				catch (Exception ex)
				{
					// Load errors are shown in a message box, and the editor keeps its previous
					// text.
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		importanceType.setEditable(false);
		importanceType.setPreferredSize(new Dimension(80, 20));
		importanceType.setMaximumSize(new Dimension(80, 20));

		//Lay out the panel
		JPanel labelPanel = new JPanel();
		// The label grid and the field grid need the same row count so that each label lines up
		// with its field row: three rows in email mode (letter, subject, importance plus account)
		// and one in letter mode.
		if (mode == mode_EMAIL)
		{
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

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelPanel);
		detailPanel.add(fieldPanel);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(0, 10));
		topPanel.add(detailPanel, BorderLayout.WEST);
		// The attachment strip is added only in email mode; the Ok and Cancel buttons always sit
		// on the east side.
		if (mode == mode_EMAIL)
			topPanel.add(setupEmailAttachmentPanel(), BorderLayout.SOUTH);
		topPanel.add(setupControlPanel(), BorderLayout.EAST);

		JPanel mailshotPanel = new JPanel();
		mailshotPanel.setLayout(new BorderLayout());
		mailshotPanel.add(topPanel, BorderLayout.NORTH);
		mailshotPanel.add(mailshotText, BorderLayout.CENTER);

		return mailshotPanel;
	}

	private JPanel setupEmailAttachmentPanel()
	{
		//Add an attachment to the email
		addAttachment.setPreferredSize(new Dimension(22, 22));
		addAttachment.setToolTipText("Add attachment(s)");
		addAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent ae)
			{
				//Show the open file dialog
				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)");
				fc.setApproveButtonMnemonic('O');
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(true);
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
				// If the chooser is cancelled, nothing is added; otherwise every selected file is
				// passed to messageAttachments in one call.
				if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION)
					messageAttachments.addAttachments(fc.getSelectedFiles());
			}
		});

		//Delete attachments from the email
		deleteAttachment.setPreferredSize(new Dimension(22, 22));
		deleteAttachment.setToolTipText("Delete attachment(s)");
		deleteAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					// Any exception from removing attachments is shown in an error box instead of
					// propagating into the event thread.
					messageAttachments.delete();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel attachmentControlPanel = new JPanel();
		attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
		attachmentControlPanel.add(addAttachment);
		attachmentControlPanel.add(deleteAttachment);

		JPanel attachmentPanel = new JPanel();
		attachmentPanel.setLayout(new BorderLayout());
		attachmentPanel.add(attachmentControlPanel, BorderLayout.WEST);
		attachmentPanel.add(messageAttachments, BorderLayout.CENTER);

		return attachmentPanel;
	}

	private JPanel setupControlPanel()
	{
		//Create the okay button
		okay = new JButton("Ok");
		okay.setPreferredSize(new Dimension(80, 25));
		okay.setMaximumSize(new Dimension(80, 25));
		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					// The wait cursor covers all of okayAction. Because okayAction ends by showing
					// a modal dialog, whose setVisible does not return until that dialog is
					// disposed, the cursor is only restored after the progress dialog closes.
					okay.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
					dialog.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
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

		//Create the cancel button
		cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.setMaximumSize(new Dimension(80, 25));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent ae)
			{
				// dispose fires windowClosed, which runs dialogClosed and notifies the parent.
				dialog.dispose();
			}
		});

		//Lay out the panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(buttonPanel, BorderLayout.NORTH);

		return controlPanel;
	}

	/**
	 * Reverse of getStandardLetterID: finds the position of the ID with Integer.equals and returns
	 * the name at the same position. The ID must be present in standardLetterIDs.
	 */
	private String getStandardLetterName(Integer standardLetterID)
	{
		String standardLetterName = null;
		int i = standardLetterIDs.indexOf(standardLetterID);
		standardLetterName = standardLetterNames.elementAt(i);

		return standardLetterName;
	}

	private int getStandardLetterID(String standardLetterName)
	{
		Integer standardLetterID = null;
		// The first matching name's position is used to pick the ID at the same position; the
		// blank entry gives 0.
		int i = standardLetterNames.indexOf(standardLetterName);
		if (i >= 0)
			standardLetterID = standardLetterIDs.elementAt(i);

		return standardLetterID;
	}

	/**
	 * Reloads the letter combo and both parallel lists from tblStandardLetter in name order, with
	 * a blank entry first.
	 */
	private void getStandardLetters() throws Exception
	{
		// All three lists are cleared together so that a repeat call neither duplicates entries
		// nor lets positions drift apart.
		standardLetter.removeAllItems();
		standardLetterIDs.removeAllElements();
		standardLetterNames.removeAllElements();

		standardLetter.addItem("");
		standardLetterIDs.addElement(new Integer(0));
		standardLetterNames.addElement("");
		String query = " select ID," +
						"\t Name from" +
						"\t tblStandardLetter order by Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int standardLetterID = resultSet.getInt(1);
				String standardLetterName = resultSet.getString(2);
				// The trimmed name goes into both the combo and the names list, so the selected
				// combo item matches a list entry exactly during lookup.
				if (standardLetterName != null)
					standardLetterName = standardLetterName.trim();

				standardLetter.addItem(standardLetterName);
				standardLetterIDs.addElement(new Integer(standardLetterID));
				standardLetterNames.addElement(standardLetterName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// Converts the SQLException into a plain Exception whose message carries the SQL state
			// and vendor error code, the same format used throughout this class.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
					"Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Walks the Outlook object model over COM dispatch, from Application to Session to Accounts,
	 * adding each account's display name after a blank first entry.
	 */
	private void getOutlookAccounts(Dispatch application)
	{
		outlookAccount.removeAllItems();
		outlookAccounts.removeAllElements();
		outlookAccountNames.removeAllElements();

		outlookAccount.addItem("");
		outlookAccounts.addElement(null);
		outlookAccountNames.addElement("");

		//Get the accounts from the Outlook session
    	Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch();
    	// If Session or Accounts returns no dispatch, the lists keep only the blank entry.
    	if (namespaceDispatch == null)
    		return;
    	Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch();
       	if (accountsDispatch == null)
    		return;

		int accountCount = accountsDispatch.invokeGetter("Count").getInt();

		// COM collections are indexed from 1 to Count inclusive, so Count 2 reads Item(1) and
		// Item(2).
		for (int i = 1; i <= accountCount; i++)
		{
		    	Dispatch accountDispatch = accountsDispatch.invokeMethod("Item", new Variant[] {ComUtil.createVariant(accountsDispatch, i)}).getDispatch();
		    	if (accountDispatch != null)
		    	{
			    	String displayName = accountDispatch.invokeGetter("DisplayName").getString();
			    	accountDispatch.invokeGetter("SmtpAddress").getString();
			    	accountDispatch.invokeGetter("UserName").getString();

					outlookAccount.addItem(displayName);
					outlookAccounts.addElement(accountDispatch);
					outlookAccountNames.addElement(displayName);
		    	}
		}
	}

	private void dialogClosed()
	{
		//Call the parent method
		try
		{
			// A null parameter-type array and a null argument array mean a method with no
			// parameters; getMethod only finds public methods. Each failure is printed and not
			// rethrown, so closing still completes.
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
	 * Uses the same reflective pattern as dialogClosed, so the parent can reload its rows once a
	 * run has completed.
	 */
	private void refreshRows()
	{
		//Call the parent method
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

	private void okayAction() throws Exception
	{
		// Returns silently when no contact is selected, so nothing is sent and no message is
		// shown.
		Vector<Vector<Object>> selectedContactDetails = contacts.getContacts();

		//Check that there are contacts to send the mailshot to
		if (selectedContactDetails.isEmpty())
			return;

		int standardLetterID = 0;
		String standardLetterName = "";
		// Index 0 is the blank entry; the ID then stays 0 and the name stays empty, which makes
		// the thread send the editor text unchanged to every contact.
		if (standardLetter.getSelectedIndex() > 0)
		{
			standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());
			standardLetterName = (String)standardLetter.getSelectedItem();
		}
		// smtpServer, username and password stay empty here and are only handed on to the thread.
		String emailName = "";
		String emailAddress = "";
		String smtpServer = "";
		String username = "";
		String password = "";
		Vector<File> emailAttachments = null;
		if (mode == mode_EMAIL)
		{
			//Check that we have an email subject to put onto the email
			if (emailSubject.getText().equals(""))
			{
				// Answering Yes moves focus to the subject field and aborts; answering No carries
				// on with an empty subject.
				int option = JOptionPane.showConfirmDialog(dialog, "No subject has been entered, do you want to enter one before sending the email", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (option == JOptionPane.YES_OPTION)
				{
					emailSubject.requestFocus();
					return;
				}
			}

			// A new Outlook connection is opened here only to read the current user's name.
			Outlook outlookApplication = new Outlook();

			//Set up the email name and address from the current Outlook user
			emailName = outlookApplication.getCurrentUser().getName();
			emailAddress = outlookApplication.getCurrentUser().getName();
			emailAttachments = messageAttachments.getAttachments();
		}

		//Save this text temporarily
		origText = mailshotText.getText();

		//Change the dialog so that it knows that we are sending the emails
		mailshotText.setEditable(false);
		// The editor is made read-only and Ok is disabled so that neither the template nor a
		// second run can start while sending is under way; origText keeps the pre-send text for
		// restoring later.
		okay.setEnabled(false);

		//Do the processing
		mailshotThread = new MailshotThread(selectedContactDetails, standardLetterID, standardLetterName, emailName, emailAddress, emailAttachments, smtpServer, username, password);
		// setVisible on the modal progress dialog blocks until it is closed, so the dialog starts
		// the thread once it is open and its progress bar exists.
		createProgressDialog();
	}

	private void createProgressDialog()
	{
		// The progress dialog is modal, so setVisible at the end of this method blocks the Ok
		// handler until it is disposed.
		progressDialog = new EscapeDialog(parentFrame, "HSL - Send Mailshot", true);
		progressDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				// The thread is started only once the dialog is showing, so the progress bar and
				// label already exist before the first update is posted.
				mailshotThread.start();
		    }

			public void windowClosing(WindowEvent e)
			{
				// Closing the window only clears the thread's flag. windowClosed also fires after
				// threadCompleted disposes the dialog, when cancel simply sets the flag on a
				// thread that has already finished.
				if (mailshotThread != null)
					mailshotThread.cancel();
		    }

			public void windowClosed(WindowEvent e)
			{
				if (mailshotThread != null)
					mailshotThread.cancel();
		    }
		});

		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(75, 25));
		cancel.setToolTipText("Cancel the mailshot");
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// This only asks the thread to stop; the dialog stays open until the thread
				// finishes its current contact and posts its result.
				mailshotThread.cancel();
			}
		});

		// The bar runs from 0 to 100, and sendMailshot sets it from the rounded percentage of
		// contacts processed.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(422, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		progressPanel.add(new JLabel("  "));
		progressPanel.add(cancel);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		JPanel mailshotPanel = new JPanel();
		mailshotPanel.setLayout(new BorderLayout());
		mailshotPanel.add(progressPanel, BorderLayout.NORTH);
		mailshotPanel.add(labelPanel, BorderLayout.SOUTH);
		mailshotPanel.setBorder(new EmptyBorder(0, 0, 5, 0));

		progressDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		progressDialog.getContentPane().add(mailshotPanel);
		progressDialog.pack();

		// Centres the dialog in the same way as createDialog before it is shown.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = progressDialog.getSize();
		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height/2;
		}
		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}
		progressDialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
		progressDialog.setVisible(true);
	}

	/**
	 * Runs on the event thread, posted from MailshotThread.run. Disposing the progress dialog lets
	 * the blocked modal call in okayAction return, and the editor and Ok button are reset to their
	 * pre-send state.
	 */
	public void threadException(final String exceptionMessage)
	{
		//Change the dialog back
		progressDialog.dispose();
		mailshotText.setText(origText);
		mailshotText.setCaretPosition(0);
		mailshotText.setEditable(true);
		okay.setEnabled(true);

		// The error box is queued so that it appears after the progress dialog has gone; it is
		// owned by the main frame.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(parentFrame, exceptionMessage, "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Also runs on the event thread and restores the dialog the same way. A cancelled run ends
	 * here as well, since sendMailshot returns normally on cancel, and refreshRows is called last.
	 */
	public void threadCompleted()
	{
		//Change the dialog back
		progressDialog.dispose();
		mailshotText.setText(origText);
		mailshotText.setCaretPosition(0);
		mailshotText.setEditable(true);
		okay.setEnabled(true);

		if (mode == mode_EMAIL)
			JOptionPane.showMessageDialog(dialog, "The emails have been sent", "Emails Sent", JOptionPane.INFORMATION_MESSAGE);
		if (mode == mode_LETTER)
			JOptionPane.showMessageDialog(dialog, "The letters have been sent to the printer", "Letters Sent", JOptionPane.INFORMATION_MESSAGE);

		refreshRows();
	}

	/**
	 * Thread to process the mailshot
	 */
	class MailshotThread extends Thread
	{
		/**
		 * Because this is an inner class, the thread reads the outer dialog's editor, subject,
		 * importance, account combo and progress widgets directly, and processes contacts in list
		 * order.
		 */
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
		 * Cleared by cancel from the event thread and read by the worker after each contact.
		 */
		private boolean keepRunning = true;
		/**
		 * Passed as the nanosecond argument of sleep(0, sleepTime), giving a very short pause
		 * between contacts.
		 */
		private int sleepTime = 1;
		/**
		 * numberOfRecords is fixed at construction, and recordCount rises by one for each finished
		 * contact; together they drive the percentage.
		 */
		private long numberOfRecords = 0;
		private long recordCount = 0;

		/**
		 * Set up the records to be processed
		 */
		MailshotThread(Vector<Vector<Object>> selectedContactDetails, int standardLetterID, String standardLetterName, String emailName, String emailAddress, Vector<File> emailAttachments, String smtpServer, String username, String password)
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
		 * Sends the mailshot and reports the result back to the dialog
		 */
		public void run()
		{
			//Send the mailshot
			try
			{
				// Both outcomes are posted to the event thread through invokeLater, so all cleanup
				// of the Swing widgets happens there.
				sendMailshot();
				// threadCompleted and threadException are queued onto the event thread; they
				// dispose the progress dialog and restore the editor text saved in okayAction.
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

		/**
		 * Attempts to cancel the mailshot
		 */
		public void cancel()
		{
			// The flag is only checked after a contact has been sent and recorded, so the contact
			// in progress always finishes.
			keepRunning = false;
		}

		/**
		 * invokeAndWait blocks the worker until the editor holds this contact's text, so printing
		 * or sending never starts before the editor has been updated; its checked exceptions
		 * propagate to run as a failure.
		 */
		private void showText(final String text) throws Exception
		{
			EventQueue.invokeAndWait(new Runnable()
			{
				public void run()
				{
					mailshotText.setText(text);
					mailshotText.setCaretPosition(0);
				}
			});
		}

		/**
		 * For each contact, builds the text, shows it, sends or prints it, records it, then posts
		 * progress; the first exception stops the whole run.
		 */
		private void sendMailshot() throws Exception
		{
			try
			{
				//For each record, get the text, do the substitutions and email or print the text
				for (int i = 0; i < selectedContactDetails.size(); i++)
				{
					Vector<Object> selectedContactDetail = selectedContactDetails.elementAt(i);
					// Each row must hold a Long contact ID at position 0 and an address String at
					// position 2; any other types cause a ClassCastException that ends the run
					// through threadException.
					long contactID = ((Long)selectedContactDetail.elementAt(0)).longValue();
					String emailTo = (String)selectedContactDetail.elementAt(2);

					String mailshotTxt = "";
					// With no standard letter, every contact gets the editor text, and showText
					// writes the same text back, so it stays unchanged from one iteration to the
					// next.
					if (standardLetterID == 0)
						mailshotTxt = mailshotText.getText();
					else
					{
						// Builds a separate text for each contact from the letter template, using
						// the parent type, parent ID, contact ID and address ID.
						mailshotTxt = StandardLetterDetails.getStandardLetterText(standardLetterID, parentType, parentID, contactID, addressID, parentFrame);
					}

					//Process the record
					if (mode == mode_EMAIL)
					{
						// The overload that takes attachments is used only when the list is
						// non-null and non-empty; the importance is passed as the combo's index.
						showText(mailshotTxt);

						//Send the email through Outlook, with or without attachments
						if (emailAttachments != null && !emailAttachments.isEmpty())
    						SendEmail.sendOutlookMsg(emailTo, "", "", emailSubject.getText(), mailshotTxt, emailAttachments, importanceType.getSelectedIndex(), (String)outlookAccount.getSelectedItem(), false);
						else
    						SendEmail.sendOutlookMsg(emailTo, "", "", emailSubject.getText(), mailshotTxt, importanceType.getSelectedIndex(), (String)outlookAccount.getSelectedItem(), false);
						// The email is recorded only after sending returns, so a failed send stops
						// the run before anything is written for that contact.
						contactEmailSent(contactID, emailTo, "", "", emailAddress, emailSubject.getText(), mailshotTxt, emailAttachments, importanceType.getSelectedIndex(), standardLetterName);
					}
					if (mode == mode_LETTER)
					{
						showText(mailshotTxt);
						// Prints whatever the editor holds, which showText has just set to this
						// contact's letter.
						mailshotText.print();
						contactLetterCreated(contactID, standardLetterName, mailshotTxt);
					}

					//Update the progress bar
					recordCount++;
					// Example with 3 contacts: 1/3 gives 33.3, rounded to 33; 2/3 gives 66.7,
					// rounded to 67; 3/3 gives 100.
					Double progressPct = new Double(Math.round(((double)recordCount/(double)numberOfRecords)*100));
					final int progress = progressPct.intValue();
					// Copied into final locals because the queued Runnable may run after
					// recordCount has already changed.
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

					//Allow the user to cancel the mailshot
					if (!keepRunning)
						return;
					// A cancel request returns normally from this method, so run still reports the
					// run as completed.
					sleep(0, sleepTime);
				}
			}
			catch (SQLException ex)
			{
				// Database errors are reformatted with the SQL state and vendor code; other
				// exceptions are rethrown unchanged.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
									"Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}

		/**
		 * Inserts one tblEmail row, one tblEmailAttachment row for each attachment and one
		 * tblContactHistory row, then commits them together; any failure rolls back and rethrows.
		 */
		private void contactEmailSent(long contactID, String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector<File> emailAttachments, int emailImportance, String standardLetterName) throws Exception
		{
			String saveStatement = null;

			// Each non-null text is formatted and wrapped in quotes. A null stays null and is
			// concatenated as the word null, giving SQL NULL; the CC and BCC lists arrive as ""
			// and become ''.
			if (emailFromList != null)
				emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
			if (emailToList != null)
				emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
			if (emailCCList != null)
				emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
			if (emailBCCList != null)
				emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
			if (emailSubject != null)
				emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
			if (emailMessage != null)
				emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
			// Stored as 'T' when the email had at least one attachment and 'F' otherwise.
			String attachments = "'F'";
			if (emailAttachments != null && !emailAttachments.isEmpty())
				attachments = "'T'";

			//Get the email sent date
			LightDateTimeField emailSentDate = new LightDateTimeField();
			// The same formatted timestamp is written to both the email row and the history row,
			// so the two always match.
			emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			emailSentDate.setDateTime(Params.getCurrentTime());

			try
			{
				//Get the email ID
				long emailID = IDGenerator.getID("tblEmail", "ID");

				//Save the email
				saveStatement = " insert into tblEmail" +
								"   (ID," +
								"    FromList," +
								"    ToList," +
								"    CCList," +
								"    BCCList," +
								"    Subject," +
								"    SentReceivedDate," +
								"    MessageContentType," +
								"    Attachments," +
								"    Importance," +
								"    MessageText) values (" +
								emailID + "," +
								emailFromList + "," +
								emailToList + "," +
								emailCCList + "," +
								emailBCCList + "," +
								emailSubject + "," +
								emailSentDate.getDBDateTime() + "," +
								"'text/html'," +
								attachments + "," +
								emailImportance + "," +
								emailMessage + ")";
				// The email ID comes from IDGenerator for tblEmail just before this insert.
				Params.db_statement.executeUpdate(saveStatement);

				//Save any email attachments
				if (emailAttachments != null && !emailAttachments.isEmpty())
				{
					// Each email gets its own folder under Params.attachmentDirectory, named after
					// the email ID.
					File directory = new File(Params.attachmentDirectory, emailID + "");
					FileManager.createDirectory(directory);

					for (int i = 0; i < emailAttachments.size(); i++)
					{
						File emailAttachment = emailAttachments.elementAt(i);

						//Copy the attachment into the email's directory
						File attachmentFile = new File(directory, emailAttachment.getName());
						// The copy runs on its own thread and is not waited for, so the row below
						// is inserted while the copy may still be in progress.
						CopyFileThread copyThread = new CopyFileThread(emailAttachment, attachmentFile);
						copyThread.start();

						//Save the email attachment
						int attachmentID = i + 1;
						// Attachment IDs are numbered from 1 in list order, so the third file gets
						// 3; the stored filename is the copy's path, not the source file's.
						saveStatement = " insert into tblEmailAttachment" +
										"   (EmailID," +
										"    AttachmentID," +
										"    Filename) values (" +
										emailID + "," +
										attachmentID + "," +
										"'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
						Params.db_statement.executeUpdate(saveStatement);
					}
				}

				//Get the next contact history ID and build the notes
				int ID = getContactHistoryID(contactID);
				String notes = "";
				// emailSubject already holds the quoted, formatted form built above, and the
				// finished notes are formatted and quoted once more.
				if (!(standardLetterName == null) && !standardLetterName.equals(""))
					notes = standardLetterName + " email sent to the contact\nSubject: " + emailSubject;
				else
					notes = "Email sent to the contact\nSubject: " + emailSubject;
				notes = "'" + StringManager.SQLStringFormat(notes) + "'";

				//Save the contact history details
				saveStatement = " insert into tblContactHistory" +
								"   (ContactID," +
								"    ID," +
								"    ContactDateTime," +
								"    ContactType," +
								"    MadeOrReceived," +
								"    UserID," +
								"    ContactNotes," +
								"    EmailID) values (" +
								contactID + "," +
								ID + "," +
								emailSentDate.getDBDateTime() + "," +
								1 + "," +
								1 + "," +
								"'" + Params.userID + "'," +
								notes + "," +
								emailID + ")";
				// ContactType 1 is used for emails and 2 for letters; MadeOrReceived is always 1
				// here.
				Params.db_statement.executeUpdate(saveStatement);

				// This commit is the only one in the method, so the email, its attachment rows and
				// the history row are committed as one unit; errors raised by the rollback are
				// ignored so the original error is what propagates.
				Params.db.commit();
			}
			catch (SQLException ex)
			{
				try {Params.db.rollback();} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
									"Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				try {Params.db.rollback();} catch (SQLException e) {}
				throw ex;
			}
		}

		/**
		 * Mirrors contactEmailSent for letters: one tblLetter row and one tblContactHistory row
		 * linked by the letter ID, committed together or rolled back.
		 */
		private void contactLetterCreated(long contactID, String standardLetterName, String letterText) throws Exception
		{
			String saveStatement = null;

			if (letterText != null)
				letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";

			//Get the contact date and time
			LightDateTimeField contactDateTime = new LightDateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			contactDateTime.setDateTime(Params.getCurrentTime());

			try
			{
				//Get the letter ID
				long letterID = IDGenerator.getID("tblLetter", "ID");

				//Save the letter
				saveStatement = " insert into tblLetter" +
								"   (ID," +
								"    LetterText) values (" +
								letterID + "," +
								letterText + ")";
				// The letter ID comes from IDGenerator for tblLetter; the stored text is the
				// contact's full letter text, formatted and quoted.
				Params.db_statement.executeUpdate(saveStatement);

				//Get the next contact history ID and build the notes
				int ID = getContactHistoryID(contactID);
				String notes = "";
				// Here the letter name is formatted and quoted directly inside the notes literal,
				// unlike the email notes.
				if (!(standardLetterName == null) && !standardLetterName.equals(""))
					notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " letter sent to the contact'";
				else
					notes = "'Letter sent to the contact'";

				//Save the contact history details
				saveStatement = " insert into tblContactHistory" +
								"   (ContactID," +
								"    ID," +
								"    ContactDateTime," +
								"    ContactType," +
								"    MadeOrReceived," +
								"    UserID," +
								"    ContactNotes," +
								"    LetterID) values (" +
								contactID + "," +
								ID + "," +
								contactDateTime.getDBDateTime() + "," +
								2 + "," +
								1 + "," +
								"'" + Params.userID + "'," +
								notes + "," +
								letterID + ")";
				// The history row links to the letter through LetterID and uses ContactType 2.
				Params.db_statement.executeUpdate(saveStatement);

				Params.db.commit();
			}
			catch (SQLException ex)
			{
				try {Params.db.rollback();} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
									"Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				try {Params.db.rollback();} catch (SQLException e) {}
				throw ex;
			}
		}

		/**
		 * Returns one more than the contact's highest history ID. With no rows, max(ID) is NULL,
		 * getInt gives 0 and the result is 1; with existing IDs 1, 2 and 5 the result is 6.
		 */
		private int getContactHistoryID(long contactID) throws Exception
		{
			int contactHistoryID = 0;

			String query = " select max(ID)" +
							" from " +
							"   tblContactHistory" +
							" where " +
							"  ContactID = " + contactID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					contactHistoryID = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode());
			}
			// The increment is applied outside the try block, so it also covers the case where the
			// query returns no row.
			contactHistoryID++;

			return contactHistoryID;
		}
	}
}
