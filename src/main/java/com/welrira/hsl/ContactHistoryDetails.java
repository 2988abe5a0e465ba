/*
 * Builds a form for one contact history entry through createDialog, which first reads the user
 * list and the contact's name from the database and then lays everything out. addDetails fills the
 * form with the current time and user, while viewDetails fills it with stored values and, given an
 * email or letter ID, a read-only view loaded from the database. Any failure while building is
 * shown in a message box and no dialog appears. Ok checks the date/time and type before handing
 * over to the parent, and the public getters expose the form's values. The closed flag makes the
 * parent's dialogClosed run at most once, however the dialog ends.
 */
package com.welrira.hsl;

import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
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
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog that records one contact history entry by hand, or shows an existing one with the email
 * or letter it refers to. The parent does the saving: Ok calls its public
 * saveDetails(Byte,Integer,Long) by reflection, and closing the dialog calls its public
 * dialogClosed().
 */
public class ContactHistoryDetails {
	/**
	 * Only the title depends on mode here: CREATE_CONTACT gives "Add Contact History". Otherwise
	 * the value is handed unchanged to the parent's saveDetails.
	 */
	private static final byte VIEW_CONTACT=0;
	private static final byte CREATE_CONTACT=1;
	
	/**
	 * Any object may be the parent, but getMethod finds only public methods. So saveDetails and
	 * dialogClosed must be public on its class or a superclass. A missing saveDetails surfaces as
	 * an error message when Ok is pressed.
	 */
	private Object parent;
	private JFrame parentFrame;
	private EscapeDialog dialog;
	private long contactID;
	/**
	 * mode, row and contactID are passed back to the parent's saveDetails. setMode and setRow let
	 * the parent change the first two while the dialog is open.
	 */
	private byte mode;
	private int row;
	/**
	 * Shown in parentheses after the contact's name when it is not blank.
	 */
	private String contactEmailAddress;
	/**
	 * Zero means the entry refers to no email or letter. When both are non-zero, only the email is
	 * shown.
	 */
	private long emailID=0;
	private long letterID=0;
	// Set once the parent has been told of the close (or must not be), so it is told only once
	private boolean closed=false;
	
	private JLabel contactName=new JLabel();
	private DateTimeField contactDateTime=new DateTimeField(16);
	private JComboBox<String> contactType=new JComboBox<String>(Params.contactTypes);
	private ButtonGroup madeOrReceivedGroup=new ButtonGroup();
	private JRadioButton made=new JRadioButton(" Made/sent",true);
	private JRadioButton received=new JRadioButton(" Received",false);
	/**
	 * userIDs and userNames are parallel lists: the name at index i in the combo box stands for
	 * the ID at index i. The combo box model wraps the userNames Vector itself, so names that
	 * setUser adds to it appear in the list.
	 */
	private Vector<String> userIDs=new Vector<String>();
	private Vector<String> userNames=new Vector<String>();
	private JComboBox<String> user=new JComboBox<String>(userNames);
	private TextArea contactNotes=new TextArea(5,50);
	/**
	 * Made read-only in createDialog, so its text comes only from Browse or viewDetails.
	 */
	private TextField correspondenceFilename=new TextField(40);
	private JButton browse=new JButton("Browse");
	private JButton open=new JButton("Open");
	private JButton okay=new JButton("Ok");
	private JButton cancel=new JButton("Cancel");
	/**
	 * Stays empty for a new entry; viewDetails puts the email or letter view in its centre.
	 */
	private JPanel correspondencePanel=new JPanel();
	
	ContactHistoryDetails(Object parent,JFrame parentFrame,long contactID,byte mode,int row,String contactEmailAddress) {
		this.parent=parent;
		this.parentFrame=parentFrame;
		this.contactID=contactID;
		this.mode=mode;
		this.row=row;
		this.contactEmailAddress=contactEmailAddress;
	}
	
	//------------------------------------------------------------
	// Show the dialog for a new entry
	//------------------------------------------------------------
	public void addDetails() {
		// createDialog touches the database, so any failure there ends in a message box and the
		// dialog is never shown.
		try {
			createDialog();
			contactDateTime.setDateTime(Params.getCurrentTime());
			setUser(Params.userID);
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		dialog.setVisible(true);
	}
	
	//------------------------------------------------------------
	// Show the dialog for an existing entry
	//------------------------------------------------------------
	public void viewDetails(Calendar contactDateTime,int contactType,int madeOrReceived,String userID,String contactNotes,String filename,long emailID,long letterID) {
		this.emailID=emailID;
		this.letterID=letterID;
		try {
			createDialog();
			// Cloned so the date field never shares the Calendar the caller holds.
			if (contactDateTime!=null) this.contactDateTime.setDateTime((Calendar)contactDateTime.clone());
			// An index outside the list is ignored, and the combo box keeps whatever it had
			// selected.
			if ((contactType>=0) && (contactType<this.contactType.getItemCount())) this.contactType.setSelectedIndex(contactType);
			// 1 means made/sent and any other value means received. This matches the 1 or 2 that
			// getMadeOrReceived returns.
			if (madeOrReceived==1) made.setSelected(true);
			else received.setSelected(true);
			setUser(userID);
			if (contactNotes!=null) this.contactNotes.setText(contactNotes);
			// Moves the caret to the start so long notes open scrolled to their first line.
			this.contactNotes.setCaretPosition(0);
			if (filename!=null) correspondenceFilename.setText(filename);
			
			// The entry's type stays tied to the email or letter it refers to
			if ((emailID!=0) || (letterID!=0)) this.contactType.setEnabled(false);
			if (emailID!=0) correspondencePanel.add(emailPanel(),BorderLayout.CENTER);
			else if (letterID!=0) correspondencePanel.add(letterPanel(),BorderLayout.CENTER);
			// The view was added after createDialog had already packed and centred the dialog, so
			// both are done again to fit the larger content.
			dialog.pack();
			centre();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		dialog.setVisible(true);
	}
	
	//------------------------------------------------------------
	// Close the dialog without telling the parent (it is opening another)
	//------------------------------------------------------------
	public void close() {
		// closed is set before dispose so the windowClosed listener does not call the parent's
		// dialogClosed. Dispose is skipped when the dialog was never created.
		closed=true;
		if (dialog!=null) dialog.dispose();
	}
	
	public void setMode(byte mode) {this.mode=mode;}
	public void setRow(int row) {this.row=row;}
	
	public Calendar getContactDateTime() {
		// Returns null when the field holds no date/time, otherwise a copy, so callers cannot
		// change the field's Calendar.
		if (contactDateTime.getDateTime()==null) return null;
		return (Calendar)contactDateTime.getDateTime().clone();
	}
	public int getContactType() {return contactType.getSelectedIndex();}
	public int getMadeOrReceived() {
		if (made.isSelected()) return 1;
		return 2;
	}
	public String getUserID() {
		// Index 0 is the blank entry added by getUsers; it maps to "" and so returns null. An ID
		// that setUser appended comes back as that ID.
		String userID=userIDs.elementAt(user.getSelectedIndex());
		if (userID.equals("")) return null;
		return userID;
	}
	public String getContactNotes() {return contactNotes.getText();}
	public String getCorrespondenceFilename() {
		// A blank or all-space filename gives null; otherwise the path is returned trimmed.
		if (correspondenceFilename.getText().trim().equals("")) return null;
		return correspondenceFilename.getText().trim();
	}
	public long getEmailID() {return emailID;}
	public long getLetterID() {return letterID;}
	
	//------------------------------------------------------------
	// Create the dialog
	//------------------------------------------------------------
	private void createDialog() throws Exception {
		// Both lookups run before any window exists, so a database error leaves nothing half built
		// to dispose. getUsers also resets the user lists that setUser later searches.
		getUsers();
		getContactName();
		
		String title="Contact History";
		if (mode==CREATE_CONTACT) title="Add Contact History";
		// The false argument makes the dialog non-modal, so setVisible returns at once. addDetails
		// and viewDetails therefore end while the dialog is still open, and the outcome reaches
		// the parent only through the reflective calls.
		dialog=new EscapeDialog(parentFrame,title,false);
		dialog.setIconImage(Images.iconImage);
		// Disposing on close is what makes windowClosed fire when the close box is used.
		dialog.setDefaultCloseOperation(EscapeDialog.DISPOSE_ON_CLOSE);
		dialog.addWindowListener(
			new WindowAdapter() {
				public void windowOpened(WindowEvent e) {contactNotes.requestFocus();}
				// Escape, the close box and Cancel all end up here
				public void windowClosed(WindowEvent e) {
					// Skipped when okayAction or close() has already set closed, so the parent
					// hears of the close only once.
					if (!closed) {
						closed=true;
						dialogClosed();
					}
				}
			}
		);
		
		contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);   //force default
		madeOrReceivedGroup.add(made);
		madeOrReceivedGroup.add(received);
		contactNotes.setLineWrap(true);
		contactNotes.setWrapStyleWord(true);
		correspondenceFilename.setEditable(false);
		
		browse.setPreferredSize(new Dimension(80,20));
		browse.setToolTipText("Choose the correspondence file");
		browse.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JFileChooser fc=new JFileChooser();
					fc.setDialogTitle(Params.licensedApplicationTitle+" - Choose Correspondence File");
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					// The chooser opens on the current file when there is one, otherwise in the
					// working directory.
					if (!correspondenceFilename.getText().equals("")) fc.setSelectedFile(new File(correspondenceFilename.getText()));
					else fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
					if (fc.showDialog(dialog,"Ok")==JFileChooser.APPROVE_OPTION) {
						correspondenceFilename.setText(fc.getSelectedFile().getPath());
						correspondenceFilename.setCaretPosition(0);
					}
				}
			}
		);
		open.setPreferredSize(new Dimension(80,20));
		open.setToolTipText("Open the correspondence file");
		open.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// With no file this does nothing. Desktop errors, such as a missing file or no
					// application for its type, are shown over the dialog.
					if (correspondenceFilename.getText().equals("")) return;
					try {
						Desktop.getDesktop().open(new File(correspondenceFilename.getText()));
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {okayAction();}
			}
		);
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {dialog.dispose();}
			}
		);
		
		//contact
		String contact=contactName.getText();
		// The label already holds the name loaded by getContactName, so a non-blank address is
		// added after it, trimmed and in parentheses.
		if ((contactEmailAddress!=null) && (!contactEmailAddress.trim().equals(""))) contact+=" ("+contactEmailAddress.trim()+")";
		contactName.setText(contact);
		
		JPanel directionPanel=new JPanel();
		directionPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		directionPanel.add(contactType);
		directionPanel.add(new JLabel("   "));
		directionPanel.add(made);
		directionPanel.add(received);
		
		JPanel dateTimePanel=new JPanel();
		dateTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		dateTimePanel.add(contactDateTime);
		dateTimePanel.add(new JLabel("   User: "));
		dateTimePanel.add(user);
		
		JPanel filePanel=new JPanel();
		filePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		filePanel.add(correspondenceFilename);
		filePanel.add(new JLabel(" "));
		filePanel.add(browse);
		filePanel.add(new JLabel(" "));
		filePanel.add(open);
		
		JPanel labelPanel=new JPanel();
		// labelPanel and fieldPanel are both four-row grids with the same gap, so each caption
		// lines up with its field. Adding a row means adding to both panels in the same order.
		labelPanel.setLayout(new GridLayout(4,0,0,3));
		labelPanel.add(new JLabel("Contact: "));
		labelPanel.add(new JLabel("Date/time: "));
		labelPanel.add(new JLabel("Type: "));
		labelPanel.add(new JLabel("File: "));
		
		JPanel fieldPanel=new JPanel();
		fieldPanel.setLayout(new GridLayout(4,0,0,3));
		fieldPanel.add(contactName);
		fieldPanel.add(dateTimePanel);
		fieldPanel.add(directionPanel);
		fieldPanel.add(filePanel);
		
		JScrollPane notesScrollPane=new JScrollPane(contactNotes);
		notesScrollPane.setBorder(new TitledBorder("Notes"));
		
		JPanel entryPanel=new JPanel();
		entryPanel.setLayout(new BorderLayout(5,5));
		entryPanel.add(labelPanel,BorderLayout.WEST);
		entryPanel.add(fieldPanel,BorderLayout.CENTER);
		entryPanel.add(notesScrollPane,BorderLayout.SOUTH);
		
		// Given a BorderLayout here so viewDetails can add the email or letter view at its centre.
		correspondencePanel.setLayout(new BorderLayout());
		
		JPanel detailPanel=new JPanel();
		detailPanel.setLayout(new BorderLayout(5,5));
		detailPanel.add(entryPanel,BorderLayout.NORTH);
		detailPanel.add(correspondencePanel,BorderLayout.CENTER);
		detailPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		JPanel buttonPanel=new JPanel();
		// The two buttons sit in a grid at the north of the east panel, so they keep their height
		// instead of stretching with the dialog.
		buttonPanel.setLayout(new GridLayout(2,0,0,3));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		
		JPanel controlPanel=new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		dialog.getContentPane().add(detailPanel,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		dialog.pack();
		centre();
	}
	
	//------------------------------------------------------------
	// Centre the dialog on the parent frame
	//------------------------------------------------------------
	private void centre() {
		// Offsets the frame's top-left corner by half the difference in sizes. For a frame at
		// (100,50) sized 800x600 and a dialog of 400x300, the point becomes (100+400-200,
		// 50+300-150) = (300,200). A dialog larger than the frame gets a point above or left of
		// the frame's corner.
		Point point=parentFrame.getLocation();
		point.translate((parentFrame.getWidth()/2)-(dialog.getWidth()/2),(parentFrame.getHeight()/2)-(dialog.getHeight()/2));
		dialog.setLocation(point);
	}
	
	//------------------------------------------------------------
	// The email the entry refers to
	//------------------------------------------------------------
	private JPanel emailPanel() throws Exception {
		JLabel from=new JLabel();
		JLabel to=new JLabel();
		JLabel cc=new JLabel();
		JLabel subject=new JLabel();
		HTMLViewer message=new HTMLViewer(parentFrame);
		EmailMessageAttachments attachments=new EmailMessageAttachments();
		Vector<File> attachmentFiles=new Vector<File>();
		
		try {
			// If no row matches emailID, the header labels and message stay empty.
			PreparedStatement query=Params.db.prepareStatement(" select FromList,"+
															   "        ToList,"+
															   "        CCList,"+
															   "        Subject,"+
															   "        MessageText"+
															   " from   tblEmail"+
															   " where  ID=?");
			// The finally block closes the statement even when the query throws. The SQLException
			// is then turned into a plain Exception below.
			try {
				query.setLong(1,emailID);
				ResultSet resultSet=query.executeQuery();
				if (resultSet.next()) {
					from.setText(trim(resultSet.getString(1)));
					to.setText(trim(resultSet.getString(2)));
					cc.setText(trim(resultSet.getString(3)));
					subject.setText(trim(resultSet.getString(4)));
					message.setText(trim(resultSet.getString(5)));
				}
				resultSet.close();
			}
			finally {
				query.close();
			}
			
			// Filenames come back in AttachmentID order. Null names are skipped, and the rest are
			// trimmed and wrapped as File objects without any check that they exist.
			query=Params.db.prepareStatement(" select Filename"+
											 " from   tblEmailAttachment"+
											 " where  EmailID=?"+
											 " order by AttachmentID");
			try {
				query.setLong(1,emailID);
				ResultSet resultSet=query.executeQuery();
				while (resultSet.next()) {
					String filename=resultSet.getString(1);
					if (filename!=null) attachmentFiles.addElement(new File(filename.trim()));
				}
				resultSet.close();
			}
			finally {
				query.close();
			}
		}
		catch (SQLException ex) {
			// SQL errors are rethrown with their state and code, so viewDetails can show them in
			// one message.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		message.setPreferredSize(new Dimension(600,250));
		attachments.addAttachments(attachmentFiles);
		
		JPanel labelPanel=new JPanel();
		labelPanel.setLayout(new GridLayout(4,0,0,3));
		labelPanel.add(new JLabel("From: "));
		labelPanel.add(new JLabel("To: "));
		labelPanel.add(new JLabel("CC: "));
		labelPanel.add(new JLabel("Subject: "));
		
		JPanel fieldPanel=new JPanel();
		fieldPanel.setLayout(new GridLayout(4,0,0,3));
		fieldPanel.add(from);
		fieldPanel.add(to);
		fieldPanel.add(cc);
		fieldPanel.add(subject);
		
		JPanel headerPanel=new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(labelPanel,BorderLayout.WEST);
		headerPanel.add(fieldPanel,BorderLayout.CENTER);
		
		JPanel emailPanel=new JPanel();
		emailPanel.setLayout(new BorderLayout(0,5));
		emailPanel.add(headerPanel,BorderLayout.NORTH);
		emailPanel.add(message,BorderLayout.CENTER);
		// The attachments strip appears only when the email has at least one attachment.
		if (!attachmentFiles.isEmpty()) emailPanel.add(attachments,BorderLayout.SOUTH);
		emailPanel.setBorder(new TitledBorder("Email"));
		
		return emailPanel;
	}
	
	//------------------------------------------------------------
	// The letter the entry refers to
	//------------------------------------------------------------
	private JPanel letterPanel() throws Exception {
		HTMLViewer letter=new HTMLViewer(parentFrame);
		try {
			PreparedStatement query=Params.db.prepareStatement(" select LetterText"+
															   " from   tblLetter"+
															   " where  ID=?");
			try {
				query.setLong(1,letterID);
				ResultSet resultSet=query.executeQuery();
				if (resultSet.next()) letter.setText(trim(resultSet.getString(1)));
				resultSet.close();
			}
			finally {
				query.close();
			}
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		letter.setPreferredSize(new Dimension(600,300));
		
		JPanel letterPanel=new JPanel();
		letterPanel.setLayout(new BorderLayout());
		letterPanel.add(letter,BorderLayout.CENTER);
		letterPanel.setBorder(new TitledBorder("Letter"));
		
		return letterPanel;
	}
	
	private static String trim(String value) {
		// Turns null into "" so database nulls can go straight into setText and string
		// comparisons.
		if (value==null) return "";
		return value.trim();
	}
	
	//------------------------------------------------------------
	// Name of the contact the entry is for
	//------------------------------------------------------------
	private void getContactName() throws Exception {
		try {
			PreparedStatement query=Params.db.prepareStatement(" select Salutation,"+
															   "        Forenames,"+
															   "        Surname"+
															   " from   tblContact"+
															   " where  ID=?");
			try {
				query.setLong(1,contactID);
				ResultSet resultSet=query.executeQuery();
				// With no matching contact the label keeps its current text, which is empty on
				// first use, and createDialog may still add the email address.
				if (resultSet.next())
					contactName.setText(Params.formatName(trim(resultSet.getString(1)),trim(resultSet.getString(2)),trim(resultSet.getString(3))));
				resultSet.close();
			}
			finally {
				query.close();
			}
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}
	
	//------------------------------------------------------------
	// The users to choose from; index 0 is no user
	//------------------------------------------------------------
	private void getUsers() throws Exception {
		// Clearing first stops repeated calls from duplicating entries. The blank pair added next
		// becomes index 0 in both lists.
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");
		try {
			PreparedStatement query=Params.db.prepareStatement(" select UserID,"+
															   "        UserName"+
															   " from   tblUser"+
															   " order by UserName");
			try {
				ResultSet resultSet=query.executeQuery();
				while (resultSet.next()) {
					String userID=trim(resultSet.getString(1));
					String userName=trim(resultSet.getString(2));
					// A user with a blank name is listed under its ID.
					if (userName.equals("")) userName=userID;
					userIDs.addElement(userID);
					userNames.addElement(userName);
				}
				resultSet.close();
			}
			finally {
				query.close();
			}
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}
	
	//------------------------------------------------------------
	// Select the user; one not in tblUser (e.g. SYSTEM) is listed under its ID
	//------------------------------------------------------------
	private void setUser(String userID) {
		// The ID is trimmed first, and null becomes "", which selects the blank entry at index 0.
		// An ID not in the list is appended to both lists with the ID as its display name. For
		// example, with two users loaded an unknown ID becomes index 3, and getUserID later
		// returns that ID.
		if (userID==null) userID="";
		userID=userID.trim();
		int i=userIDs.indexOf(userID);
		if (i<0) {
			userIDs.addElement(userID);
			userNames.addElement(userID);
			i=userIDs.size()-1;
		}
		user.setSelectedIndex(i);
	}
	
	//------------------------------------------------------------
	// Check the mandatory fields
	//------------------------------------------------------------
	private boolean checkMand() {
		try {
			// Re-parses whatever is typed so a hand-edited value is checked. A parse error's
			// message is shown and focus returns to the field.
			contactDateTime.setDateTime(contactDateTime.getText());
		}
		catch (Exception ex) {
			contactDateTime.requestFocus();
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (contactDateTime.getDateTime()==null) {
			contactDateTime.requestFocus();
			JOptionPane.showMessageDialog(dialog,"Enter the contact date/time","Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Index 0 counts as no type chosen, and so does no selection (-1).
		if (contactType.getSelectedIndex()<1) {
			contactType.requestFocus();
			JOptionPane.showMessageDialog(dialog,"Choose the contact type","Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	//------------------------------------------------------------
	// Ok: the parent saves the entry, then the dialog closes
	//------------------------------------------------------------
	private void okayAction() {
		// If the check or the parent's save fails, the dialog stays open with everything typed
		// still in place.
		if (!checkMand()) return;
		try {
			saveDetails();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// closed is set before dispose so windowClosed does not call dialogClosed. It is then
		// called directly, once the dialog is gone.
		closed=true;
		dialog.dispose();
		dialogClosed();
	}
	
	//------------------------------------------------------------
	// Call the parent's saveDetails(Byte,Integer,Long)
	//------------------------------------------------------------
	private void saveDetails() throws Exception {
		try {
			// getMethod matches parameter types exactly, so the parent must declare
			// saveDetails(Byte,Integer,Long) with wrapper types. A version taking byte, int and
			// long is not found.
			Class[] parameterTypes={Byte.class,Integer.class,Long.class};
			Object[] arguments={new Byte(mode),new Integer(row),new Long(contactID)};
			Method saveDetailsMethod=parent.getClass().getMethod("saveDetails",parameterTypes);
			// An exception thrown inside the parent's saveDetails arrives wrapped in
			// InvocationTargetException. It is unwrapped so the parent's own message reaches the
			// error box in okayAction.
			saveDetailsMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException ex) {throw new Exception("No saveDetails method found");}
		catch (IllegalAccessException ex) {throw new Exception("The saveDetails method could not be accessed");}
		catch (InvocationTargetException ex) {throw (Exception)ex.getCause();}
	}
	
	//------------------------------------------------------------
	// Call the parent's dialogClosed()
	//------------------------------------------------------------
	private void dialogClosed() {
		try {
			// Failures here are only printed to the error stream, since the dialog is already gone
			// by then.
			Method dialogClosedMethod=parent.getClass().getMethod("dialogClosed",(Class[])null);
			dialogClosedMethod.invoke(parent,(Object[])null);
		}
		catch (NoSuchMethodException ex) {ex.printStackTrace();}
		catch (IllegalAccessException ex) {ex.printStackTrace();}
		catch (InvocationTargetException ex) {ex.printStackTrace();}
	}
}
