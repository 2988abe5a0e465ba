package com.welrira.hsl;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

// this class builds a dialog for the user to enter the parameters for sending an email message
class EmailParameterDialog implements KeyListener
{
	// local data
	private static boolean editableFromList=false;// do we want to allow the user to edit the from list
	
	private Object parent=null;// the parent object
	private byte parentType=0;// type of parent object
	private long parentID=0;// id of the parent object
	private long contactID=0;// id of the contact associated with the email message if applicable
	private long addressID=0;// id of the address associated with the email message if applicable
	private SendEmailParameters parameters=null;// send email parameters
	private JFrame dialog=null;// the dialog
	private String fromName="";
	private TextField fromList=new TextField(38);
	private TextField toList=new TextField(38);
	private TextField ccList=new TextField(38);
	private TextField bccList=new TextField(38);
	private TextField subject=new TextField(38);
	private JComboBox importanceType=new JComboBox(Params.emailImportanceTypes);
	private JComboBox outlookAccount=new JComboBox();
	private JComboBox standardLetter=new JComboBox();
	private HTMLEditor message=null;// the email message
	private EmailMessageAttachments messageAttachments=new EmailMessageAttachments();// message attachments widget
	private JButton addAttachment=new JButton(Images.addIcon);
	private JButton deleteAttachment=new JButton(Images.deleteIcon);
	private JButton okay=new JButton("Send");
	private JButton cancel=new JButton("Cancel");// cancel button
	private Vector<Integer> standardLetterIDs=new Vector<Integer>();// details for standard letters
	private Vector<String> standardLetterNames=new Vector<String>();
	private Vector<Dispatch> outlookAccounts=new Vector<Dispatch>();// vector of dispatches for outlook account objects
	private Vector<String> outlookAccountNames=new Vector<String>();// vector of display names for outlook account objects


	// generic constructor
	EmailParameterDialog(Object parent)
	{
		
		this.parent=parent;
		
		try
		{
			// Standard letters are loaded before the dialog is built, so the combo already holds
			// its items when its action listener is attached and populating it fires no letter
			// lookups.
			getStandardLetters();
			
			// get the outlook accounts
			com.moyosoft.connector.ms.outlook.Outlook outlookApplication=new com.moyosoft.connector.ms.outlook.Outlook();
			// Outlook access is optional here: any failure, including no Outlook installed, leaves
			// the account combo with only its blank entry and the dialog still opens. A failure in
			// getStandardLetters skips this call as well, so the account list may then be left
			// empty.
			getOutlookAccounts(outlookApplication.getApplicationDispatch());
		}
		catch(Exception e)
		{
			// errors are not reported here
		}

		// create the dialog
		createDialog();
	}
	
	// method to get the values from the dialog
	public void getParameters()
	{
		dialog.setVisible(true);
	}
	
	// method creates the send email dialog
	private void createDialog()
	{
		dialog=new JFrame("Send An Email");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(new WindowAdapter()
		{
		  public void windowOpened(WindowEvent e)
		  {
				// Focus goes to the first field the caller left empty: recipients first, otherwise
				// the subject, so prefilled replies start at the subject.
				if(toList.getText().equals(""))
				{
					toList.requestFocus();
				}
				else
				{
					subject.requestFocus();
				}
		  }
		});
		
		// create the message text area
		message=new HTMLEditor(dialog);
		message.setPreferredSize(new Dimension(800, 370));
		
		
		// set up properties of the controls
		importanceType.setEditable(false);
		importanceType.setPreferredSize(new Dimension(80, 20));
		importanceType.setMaximumSize(new Dimension(80, 20));
		
		outlookAccount.setEditable(false);
		outlookAccount.setBackground(Color.white);
		outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN));// make the font plain
		outlookAccount.setPreferredSize(new Dimension((int)outlookAccount.getPreferredSize().getWidth(), 20));
		
		standardLetter.setEditable(false);
		standardLetter.setBackground(Color.white);
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));// make the font plain
		standardLetter.setPreferredSize(new Dimension(400, 20));
		standardLetter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// set the standard letter text as requested
					int standardLetterID=getStandardLetterID((String)standardLetter.getSelectedItem());
					// Choosing a letter replaces the whole message body, including any signature
					// inserted earlier. Selecting the blank first entry looks up ID 0, and a name
					// missing from the list gives a null ID, which fails on unboxing and is
					// reported through the error dialog below.
					setMessage(StandardLetterDetails.getStandardLetterText(standardLetterID, parentType, parentID, contactID, addressID, dialog));
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// initialise the buttons
		okay.setMnemonic('S');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The wait cursor is set but never reset here; on success the frame is disposed,
				// and on a validation or send error the cursor stays busy.
				okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				okayEvent();
			}
		});
		
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				cancelEvent();
			}
		});
		
		addAttachment.setPreferredSize(new Dimension(22, 22));
		addAttachment.setToolTipText("Add attachment(s)");
		addAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JFileChooser fc=new JFileChooser();
				fc.setDialogTitle(Params.licensedApplicationTitle+" - Choose Attachment File(s)");
				fc.setApproveButtonMnemonic('O');
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(true);// allow multiple selections
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
				int returnVal=fc.showDialog(dialog, "Ok");
				
				// if a file was selected proceed
				if(returnVal==JFileChooser.APPROVE_OPTION)
				{
					// add the file to the list of attachments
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
					// delete the selected attachment
					messageAttachments.delete();
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// set up listeners for the controls
		okay.addKeyListener(this);
		cancel.addKeyListener(this);
		addAttachment.addKeyListener(this);
		deleteAttachment.addKeyListener(this);
		fromList.addKeyListener(this);
		toList.addKeyListener(this);
		ccList.addKeyListener(this);
		bccList.addKeyListener(this);
		subject.addKeyListener(this);
		importanceType.addKeyListener(this);
		outlookAccount.addKeyListener(this);
		standardLetter.addKeyListener(this);
		message.addKeyListener(this);
		messageAttachments.addKeyListener(this);
	
		// set the labels
		JPanel labelPanel=new JPanel();
		// The row counts of the label, field and button grids must agree: seven rows when the From
		// field is shown and six otherwise. Adding or removing a field means changing all three
		// together with the matching adds.
		if(editableFromList)
			labelPanel.setLayout(new GridLayout(7, 0, 0, 0));
		else
			labelPanel.setLayout(new GridLayout(6, 0, 0, 0));
		if(editableFromList)
			labelPanel.add(new JLabel("From: "));
		labelPanel.add(new JLabel("To: "));
		labelPanel.add(new JLabel("CC: "));
		labelPanel.add(new JLabel("BCC: "));
		labelPanel.add(new JLabel("Subject: "));
		labelPanel.add(new JLabel("Importance: "));
		labelPanel.add(new JLabel("Standard letter: "));
		
		
		JPanel fieldPanel=new JPanel();
		if(editableFromList)
			fieldPanel.setLayout(new GridLayout(7, 0, 0, 3));
		else
			fieldPanel.setLayout(new GridLayout(6, 0, 0, 3));
		if(editableFromList)
			fieldPanel.add(fromList);
		fieldPanel.add(toList);
		fieldPanel.add(ccList);
		fieldPanel.add(bccList);
		fieldPanel.add(subject);
		JPanel importancePanel=new JPanel();
		importancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		importancePanel.add(importanceType);
		importancePanel.add(new JLabel("    Outlook account: "));
		importancePanel.add(outlookAccount);
		fieldPanel.add(importancePanel);
		JPanel standardLetterPanel=new JPanel();
		standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		standardLetterPanel.add(standardLetter);
		fieldPanel.add(standardLetterPanel);
		
		JPanel detailPanel=new JPanel();
		detailPanel.setLayout(new BorderLayout());
		detailPanel.add(labelPanel,BorderLayout.WEST);	
		detailPanel.add(fieldPanel, BorderLayout.CENTER);
		
		JPanel attachmentControlPanel=new JPanel();
		attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
		attachmentControlPanel.add(addAttachment);
		attachmentControlPanel.add(deleteAttachment);
		
		JPanel attachmentPanel=new JPanel();
		attachmentPanel.setLayout(new BorderLayout());
		attachmentPanel.add(attachmentControlPanel, BorderLayout.WEST);
		attachmentPanel.add(messageAttachments, BorderLayout.CENTER);

		// setup buttons panel
		JPanel buttonPanel=new JPanel();
		// The button column has one row fewer than the field grids, made up of two buttons plus
		// filler labels. Keep the filler count in step with the row count.
		if(editableFromList)
			buttonPanel.setLayout(new GridLayout(6, 0, 0, 5));
		else
			buttonPanel.setLayout(new GridLayout(5, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		buttonPanel.add(new JLabel());
		buttonPanel.add(new JLabel());// filler labels
		buttonPanel.add(new JLabel());
		if(editableFromList)
			buttonPanel.add(new JLabel());

		JPanel topDetailPanel=new JPanel();
		topDetailPanel.setLayout(new BorderLayout(5,5));
		topDetailPanel.add(detailPanel, BorderLayout.CENTER);
		topDetailPanel.add(buttonPanel, BorderLayout.EAST);
		topDetailPanel.add(attachmentPanel, BorderLayout.SOUTH);
		
		JPanel topPanel=new JPanel();
		topPanel.setLayout(new BorderLayout(5,5));
		topPanel.add(topDetailPanel, BorderLayout.CENTER);

		// create the main panel
		JPanel dialogPanel=new JPanel();
		dialogPanel.setLayout(new BorderLayout(0,5));
		dialogPanel.add(topPanel, BorderLayout.NORTH);
		dialogPanel.add(message, BorderLayout.CENTER);
		dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		
		// add the main panel to the dialog
		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		
		// get the dialog to its preferred size
		dialog.pack();
		
		// ensure the dialog is not too big for the screen
		java.awt.Dimension screenSize=java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		java.awt.Dimension dialogSize=dialog.getSize();
		// Only the local size copy is clamped and used for centring; the frame is never resized.
		// An oversized height is halved rather than set to the screen height, so a tall dialog is
		// positioned as if it were half the screen high. For example, with a 1000-high dialog on a
		// 900-high screen, the y position comes out as (900-450)/2 = 225.
		if(dialogSize.height>screenSize.height)
			dialogSize.height=screenSize.height/2;
		if(dialogSize.width>screenSize.width)
			dialogSize.width=screenSize.width;

		// centre the dialog on the screen
		dialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
	}
	
	// method creates a toolbar for the screen
	private JToolBar getToolbar()
	{
		
		// create the help button
		JButton help=new JButton(Images.screenHelpIcon);
		help.setPreferredSize(new Dimension(22, 22));
		help.setMaximumSize(new Dimension(22, 22));
		help.setToolTipText("Help using this screen");
		help.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				help();
			}
		});
		
		
		// now create the toolbar itself
		JToolBar toolBar=new JToolBar();
		toolBar.add(help);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		toolBar.setFloatable(false);
		
		return toolBar;
	}
	
	// get the name of a standard letter given its id
	private String getStandardLetterName(Integer standardLetterID)
	{
		String standardLetterName=null;
		// This assumes the ID is present. indexOf returns -1 for an unknown ID, and elementAt(-1)
		// then throws.
		int i=standardLetterIDs.indexOf(standardLetterID);
		standardLetterName=standardLetterNames.elementAt(i);
		return standardLetterName;
	}

	// get the id of a standard letter given its name
	private int getStandardLetterID(String standardLetterName)
	{
		Integer standardLetterID=null;
		// look up the position of the name passed in
		int i=standardLetterNames.indexOf(standardLetterName);
		if(i>=0)
			standardLetterID=standardLetterIDs.elementAt(i);
		// This returns null when the name is not found. Auto-unboxing into int then throws a
		// NullPointerException, so callers must only pass names taken from the combo.
		return standardLetterID;
	}

	// method to get the details of all the standard letters
	private void getStandardLetters() throws Exception
	{
		// clear the combo and the vectors
		standardLetter.removeAllItems();
		standardLetterIDs.removeAllElements();
		standardLetterNames.removeAllElements();
		
		// initialise the dropdown
		standardLetter.addItem("");
		// The blank first entry keeps the IDs, the names and the combo at the same indices.
		// Lookups by name rely on all three staying aligned, so any new entry must be added to
		// every one of them.
		standardLetterIDs.addElement(new Integer(0));
		standardLetterNames.addElement("");
		
		String query=" select ID,\t"+
									" Name from\t"+
									" tblStandardLetter order by Name";
		
		try
		{
			ResultSet resultSet=Params.db_statement.executeQuery(query);

			// loop through the standard letters returned from the query populating the lookup vectors as we go
			while(resultSet.next())
			{
				int standardLetterID=resultSet.getInt(1);
				String standardLetterName=resultSet.getString(2);
				// Names are trimmed so they match the combo text exactly. A null name is kept as
				// null, and indexOf then matches it only against null.
				if(standardLetterName!=null)
					standardLetterName=standardLetterName.trim();
				
				// add the details to the combo and the vectors
				standardLetter.addItem(standardLetterName);
				standardLetterIDs.addElement(new Integer(standardLetterID));
				standardLetterNames.addElement(standardLetterName);
			}
			resultSet.close();
		}
		catch(SQLException e)
		{
			throw new Exception(e.getMessage()+" ["+e.getSQLState()+"] Database error code:"+e.getErrorCode());
		}
	}
	
	// method uses a dispatch object to get all email accounts available within the current outlook session
	private void getOutlookAccounts(Dispatch application)
	{
		
		// clear the accounts combo box
		outlookAccount.removeAllItems();
		outlookAccounts.removeAllElements();
		outlookAccountNames.removeAllElements();

		// initialise the dropdown
		outlookAccount.addItem("");
		// A null placeholder keeps index 0 aligned with the blank combo item, so account index i
		// is at the same position in all three lists.
		outlookAccounts.addElement(null);
		outlookAccountNames.addElement("");

		// first get the session from the outlook application object
		Dispatch namespaceDispatch=application.invokeGetter("Session").getDispatch();
		if(namespaceDispatch==null)
			return;
		
		// now get the accounts from outlook
		Dispatch accountsDispatch=namespaceDispatch.invokeGetter("Accounts").getDispatch();
		if(accountsDispatch==null)
			return;
			
		// get the number of accounts
		int accountCount=accountsDispatch.invokeGetter("Count").getInt();

		// loop through the accounts populating above data
		for(int i=1;i<=accountCount;i++)
		{
			// get the current account
			Dispatch accountDispatch=accountsDispatch.invokeMethod("Item", new Variant[]{ComUtil.createVariant(accountsDispatch, i)}).getDispatch();
			// Accounts that return no dispatch are skipped entirely, so the combo and both vectors
			// stay the same length.
			if(accountDispatch==null)
				continue;
				
			// get the display name of the account
			String displayName=accountDispatch.invokeGetter("DisplayName").getString();
			
			// read the email address of the account
			accountDispatch.invokeGetter("SmtpAddress").getString();

			// read the user name associated with the account
			accountDispatch.invokeGetter("UserName").getString();
			
			// add the account to the various class fields
			outlookAccount.addItem(displayName);
			outlookAccounts.addElement(accountDispatch);
			outlookAccountNames.addElement(displayName);
		}
	}
	
	// event for the send button being clicked
	private void okayEvent()
	{
		// ensure atleast the from and to fields have been filled in
		if(fromList.getText().equals(""))
		{
			JOptionPane.showMessageDialog(dialog, "No from address has been set up", "Error", JOptionPane.ERROR_MESSAGE);
			if(editableFromList)
				fromList.requestFocus();
			return;
		}
		if(toList.getText().equals(""))
		{
			JOptionPane.showMessageDialog(dialog, "Please enter a recipient", "Error", JOptionPane.ERROR_MESSAGE);
			toList.requestFocus();
			return;
		}
		// check if the user wants to send the email without a subject
		if(subject.getText().equals(""))
		{
			// Answering No, or closing the prompt, sends the mail with an empty subject.
			int option=JOptionPane.showConfirmDialog(dialog, "No subject has been entered, do you want to enter one before sending the email", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if(option==JOptionPane.YES_OPTION)
			{
				subject.requestFocus();
				return;
			}
		}
		
		// get the attachments
		Vector<File> attachments=messageAttachments.getAttachments();
		
		// get the standard letter (if applicable)
		String standardLetterName="";
		// Index 0 is the blank entry, so no letter is recorded unless a real one was chosen.
		if(standardLetter.getSelectedIndex()>0)
			standardLetterName=(String)standardLetter.getSelectedItem();

		// now get the dialog values and store them in the email parameters object
		if(attachments!=null&&!attachments.isEmpty())
			parameters=new SendEmailParameters(fromName, fromList.getText(), toList.getText(), ccList.getText(), bccList.getText(), subject.getText(), message.getText(), attachments, importanceType.getSelectedIndex(), standardLetterName, (String)outlookAccount.getSelectedItem());
		else
			parameters=new SendEmailParameters(fromName, fromList.getText(), toList.getText(), ccList.getText(), bccList.getText(), subject.getText(), message.getText(), importanceType.getSelectedIndex(), standardLetterName, (String)outlookAccount.getSelectedItem());

		try
		{
			// send the email
			send();

			// The dialog closes only after a successful send. On failure it stays open with the
			// entered values, so the user can retry.
			dialog.dispose();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// event for cancel button being pressed
	private void cancelEvent()
	{
		// Cancelling clears parameters, so a later send would see null. Escape disposes the frame
		// without clearing them.
		this.parameters=null;
		dialog.dispose();
	}
	
	// method to sends the email using the email parameters
	private void send() throws Exception
	{
		
		try
		{
			// invoke the parent object to send the email
			Class[] parameterTypes={SendEmailParameters.class};
			Object[] arguments={this.parameters};
			// parent must declare a public sendEmail(SendEmailParameters) method. It is looked up
			// by reflection at send time, so a missing method surfaces only when Send is pressed.
			// An exception thrown inside sendEmail arrives wrapped in InvocationTargetException,
			// and its own message may be null in the error box.
			Method sendEmailMethod=parent.getClass().getMethod("sendEmail", parameterTypes);
			sendEmailMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw e;
		}
		catch(IllegalAccessException e)
		{
			throw e;
		}
		catch(InvocationTargetException e)
		{
			throw e;
		}
	}

	// method to set the parent type
	public void setParentType(byte parentType)
	{
		this.parentType=parentType;
	}

	// method to set the parent id
	public void setParentID(long parentID)
	{
		this.parentID=parentID;
	}
	
	// method to set the contact id
	public void setContactID(long contactID)
	{
		this.contactID=contactID;
	}
	
	// method to set the address id
	public void setAddressID(long addressID)
	{
		this.addressID=addressID;
	}
	
	// method to set the from name field
	public void setFromName(String fromName)
	{
		this.fromName=fromName;
	}

	// method to set the from list
	public void setFromList(String fromList)
	{
		this.fromList.setText(fromList);
	}
	
	// method to set the to list
	public void setToList(String toList)
	{
		this.toList.setText(toList);
	}

	// method to set the cc list
	public void setCCList(String ccList)
	{
		this.ccList.setText(ccList);
	}
	
	// method to set the bcc list
	public void setBCCList(String bccList)
	{
		this.bccList.setText(bccList);
	}
	
	// method to set the subject
	public void setSubject(String subject)
	{
		this.subject.setText(subject);
	}
	
	// method to set the message
	public void setMessage(String message) throws Exception
	{
		
		// create an outlook application object
		com.moyosoft.connector.ms.outlook.Outlook outlookApplication=new com.moyosoft.connector.ms.outlook.Outlook();
	
		// set variables to hold outlook objects
		com.moyosoft.connector.ms.outlook.folder.OutlookFolder outbox=outlookApplication.getDefaultFolder(com.moyosoft.connector.ms.outlook.folder.FolderType.OUTBOX);
		// A temporary Outbox mail item is created only so Outlook fills in the default signature.
		com.moyosoft.connector.ms.outlook.mail.OutlookMail mail=(com.moyosoft.connector.ms.outlook.mail.OutlookMail)outbox.createItem(com.moyosoft.connector.ms.outlook.item.ItemType.MAIL);
		
		// get the inspector for the message
		mail.getInspector();

		// now get the standard signature
		String mailSignature=mail.getHTMLBody();
		if(mailSignature!=null&&!mailSignature.equals(""))
		{

			int index=0;
			String currBody=mailSignature;
			// Only exact lowercase or exact uppercase body tags are recognised. If neither is
			// found, the search for '>' starts at -1, which is treated as 0.
			int ind=currBody.indexOf("<body");
			if(ind<0)
			{
				ind=currBody.indexOf("<BODY");
				index=ind;
			}
			else
				index=ind;
			
			// got the body index. Look for end of body tag
			index=currBody.indexOf(">", index);
			// indexOf gives -1 when there is no '>', which becomes 0 after the increment, so the
			// message is then put at the very start of the signature HTML. The test always passes
			// after the increment.
			if(++index>=0)
				message=currBody.substring(0, index)+"\n"+message+currBody.substring(index);
		}
		
		// message adjusted with standard signature if applicable
		this.message.setText(message);
		this.message.setCaretPosition(0);
	}
	
	// method to set the signature
	public void setSignature(String signature, boolean hr)
	{
		int from=signature.indexOf("<body");
		if(from>=0)
		{
			from=signature.indexOf(">", from);
			from++;
			// This assumes a closing body tag follows. If it is missing, to is -1 and substring
			// throws.
			int to=signature.indexOf("</body", from);
			signature=signature.substring(from, to);
		}
		else
			from=0;

		// insert the signature straight after the opening body tag of the message
		String emailMessage=this.message.getText();
		StringBuffer buf=new StringBuffer(emailMessage);
		int i=buf.indexOf("<body");
		if(i>=0)
		{
			i=buf.indexOf(">", i);
			i++;
		}
		else
			i=0;
		if(hr)
			buf.insert(i, "<br><br>"+signature+"<hr>");
		else
			buf.insert(i, "<br><br>"+signature);
		emailMessage=buf.toString();
		this.message.setText(emailMessage);
		this.message.setCaretPosition(0);
	}
	
	// method to set the attachments
	public void setAttachments(Vector<File> attachments)
	{
		if(attachments!=null)
			messageAttachments.addAttachments(attachments);
	}
	
	// method to set the importance type
	public void setImportanceType(int importanceType)
	{
		this.importanceType.setSelectedIndex(importanceType);
	}
	
	// method to show the help page for the dialog
	public void help()
	{
		Params.navigation.showHelpPage(dialog, "SendEmail.html");
	}
	
	// event handler for key presses on the dialog
	public void keyPressed(KeyEvent ke)
	{
		
		// get the keystroke details
		javax.swing.KeyStroke keyStroke=javax.swing.KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());

		// escape key
		javax.swing.KeyStroke f1=javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		
		// help key combination
		javax.swing.KeyStroke helpKey=javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);
		
		// Despite its name, f1 holds the Escape keystroke. Escape closes the frame without
		// clearing parameters, unlike Cancel.
		if(keyStroke.equals(f1))// escape pressed
		{
			
			// escape has been pressed so close the screen
			dialog.dispose();
		}
		
		// Help needs Alt+F1; plain F1 does nothing here. Events come only from the components
		// registered in createDialog.
		if(keyStroke.equals(helpKey))// help key has been pressed
			help();
	}
	
	
	// listener for the text fields
	public void keyReleased(KeyEvent ke){}
	public void keyTyped(KeyEvent ke){}
}
