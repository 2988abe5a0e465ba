package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class Customer extends JPanel {
	
	private JFrame parentFrame;

	// Miscellaneous customer data
	private long customerID;
	private TextField customerTradingName = new TextField(60);
	
	// Panel for customer address
	private long addressID;
	private AddressDetails address;
	
	// Miscellaneous customer data
	private TextField emailAddress = new TextField(25);
	private JButton sendEmail = new JButton(Images.emailIcon);
	private TextArea notes = new TextArea(5,5);
	
	// Panel with customer contacts
	private CustomerContacts contacts;
	private ContactHistory contactHistory;
	private ContactHistoryDetails manualContactDetails;
	
	// Panel for tasks
	private TaskDetails taskDetails;
	
	// Email contact
	private void emailContact() throws Exception {
		actionSave();
		if (contacts.getNumberOfContacts() == 0)
			return;
		// More than one selected contact turns this into a mailshot. One or none selected takes
		// the single-email path below.
		if (contacts.getNumberOfSelectedContacts() > 1) {
			// Mailshot to multiple contacts
			// Create address to be printed on envelope
			String address = Params.formatAddress(this.address.getAddress());
			String contactAddress = "";
			// A non-empty trading name goes on its own line above the formatted address, so each
			// envelope reads company, then address.
			if (!customerTradingName.getText().equals(""))
				contactAddress = customerTradingName.getText() + "\n" + address;
			else
				contactAddress = address;
			// Get the contact details in a vector ready for addressing the envelopes
			Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte) 0, contactAddress);
			// Create the mailshot (type 0 = email, parent type 4 = customer)
			new Mailshot(this,parentFrame,(byte) 0, (byte) 4, customerID, addressID, contactDetails);
		}
		else {
			// Email one contact only
			long contactID = contacts.getSelectedContactID();
			// An ID of 0 means no single contact is selected, so the action ends quietly. addTask
			// throws in the same case instead.
			if (contactID == 0)
				return;
			
			// Get email address and other mail attributes
			String emailName = "";
			String emailAddress = "";

			Outlook outlookApplication = new Outlook();
			emailName = outlookApplication.getCurrentUser().getName();
			emailAddress = outlookApplication.getCurrentUser().getName();
			
			// Create salutation
			String emailMessage = "";
			// The greeting is added only when the contact has forenames. Otherwise the message
			// body starts empty.
			if (contacts.getSelectedContactForenames() != null && !contacts.getSelectedContactForenames().equals(""))
				emailMessage = "Hi " + contacts.getSelectedContactForenames();
			// Create email dialog
			EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this);
			// Parent type 4 marks the customer as the owner. The dialog keeps these IDs so the
			// sent email can be logged against this customer, contact and address.
			emailParameterDialog.setParentType((byte) 4);
			emailParameterDialog.setParentID(customerID);
			emailParameterDialog.setContactID(contactID);
			emailParameterDialog.setAddressID(addressID);
			// Fill in the fields
			emailParameterDialog.setFromName(emailName);
			emailParameterDialog.setFromList(emailAddress);
			emailParameterDialog.setToList(contacts.getSelectedContactEmailAddress());
			emailParameterDialog.setMessage(emailMessage);
			// Show the dialog to get the email parameters
			emailParameterDialog.getParameters();
		}
	}

	// Send a letter to the contact
	private void contactLetter() throws Exception {
		actionSave();
		if (contacts.getNumberOfContacts() == 0)
			return;
		if (contacts.getNumberOfSelectedContacts() > 1) {
			// Mailshot to multiple contacts
			// Create address to be printed on envelope
			String address = Params.formatAddress(this.address.getAddress());
			String contactAddress = "";
			if (!customerTradingName.getText().equals(""))
				contactAddress = customerTradingName.getText() + "\n" + address;
			else
				contactAddress = address;
			// Get the contact details in a vector ready for addressing the envelopes
			Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte) 1, contactAddress);
			// Create the mailshot (type 1 = letter, parent type 4 = customer)
			new Mailshot(this,parentFrame,(byte) 1, (byte) 4, customerID, addressID, contactDetails);
		}
		else {
			// Letter for one contact only
			long contactID = contacts.getSelectedContactID();
			if (contactID == 0)
				return;

			// Get the address elements
			Address add = this.address.getAddress();
			String line1 = add.getLine1();
			String line2 = add.getLine2();
			String line3 = add.getLine3();
			String town = add.getTown();
			String county = add.getCounty();
			String postcode = add.getPostcode();
			String country = add.getCountry();
			// Separate the lines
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
			String contactName = Params.formatName(
					contacts.getSelectedContactSalutation(),
					contacts.getSelectedContactForenames(),
					contacts.getSelectedContactSurname());
			String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
			// The trading name follows the contact name. The break goes in only when a name
			// exists, so there is never a leading empty line.
			if (!customerTradingName.getText().equals("")) {
				if (!contactName.equals(""))
					contactName += "<br>";
				contactName += customerTradingName.getText();
			}
			
			// Get the current date
			String today = "";
			// The pattern gives a two-digit day, the full month name and a four-digit year, in the
			// default locale.
			SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
			today = todayFormat.format(Params.getCurrentDate().getTime());
			
			String salutation = "";
			// "Dear" plus salutation and surname is used when both are present. Otherwise
			// forenames are used alone. If neither works, the letter has no greeting paragraph.
			if (contacts.getSelectedContactSalutation() != null && !contacts.getSelectedContactSalutation().equals("")
					&& contacts.getSelectedContactSurname() != null && !contacts.getSelectedContactSurname().equals(""))
				salutation = "Dear " + contacts.getSelectedContactSalutation() + " " + contacts.getSelectedContactSurname();
			else if (contacts.getSelectedContactForenames() != null && !contacts.getSelectedContactForenames().equals(""))
				salutation = "Dear " + contacts.getSelectedContactForenames();

			// The letter opens with name and address, then the date, then the optional greeting.
			// The trailing empty paragraph leaves a place to start typing the body.
			String letterText = "<p>" + contactName +
								"<br>" + contactAddress + "</p>" +
								"<p>" + today + "</p>";
			if (!salutation.equals(""))
				letterText += "<p>" + salutation + "</p>";
			letterText += "<p></p>";
					
			// Create letter dialog
			LetterDialog letter = new LetterDialog(this);
			letter.setParentType((byte) 4);
			letter.setParentID(customerID);
			letter.setContactID(contactID);
			letter.setAddressID(addressID);
			letter.setMessage(letterText);
			letter.createLetter();
		}
	}
	
	// Print an address label for the contact
	private void contactAddressLabel() throws Exception {
		actionSave();
		if (contacts.getNumberOfContacts() == 0)
			return;
		Address add = this.address.getAddress();
		// With no address there is nothing to put on a label, so no label is printed.
		if (add == null)
			return;
			
		String contactName = "";
		String address = "";
		
		// Get the address elements
		String line1 = add.getLine1();
		String line2 = add.getLine2();
		String line3 = add.getLine3();
		String town = add.getTown();
		String county = add.getCounty();
		String postcode = add.getPostcode();
		String country = add.getCountry();
		// Separate the lines
		if (line1 != null && !line1.equals(""))
			line1 = line1.trim();
		if (line2 != null && !line2.equals(""))
			line2 = "\n" + line2.trim();
		if (line3 != null && !line3.equals(""))
			line3 = "\n" + line3.trim();
		if (town != null && !town.equals(""))
			town = "\n" + town.trim();
		if (county != null && !county.equals(""))
			county = "\n" + county.trim();
		if (postcode != null && !postcode.equals(""))
			postcode = "\n" + postcode.trim();
		if (country != null && !country.equals(""))
			country = "\n" + country.trim();
		address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
		
		// Check whether to print one label or several
		if (contacts.getNumberOfSelectedContacts() > 1) {
			// Get the contact names
			Vector<String> contactNames = contacts.getSelectedContactNames();
			Vector<String> labelDetails = new Vector<String>();
			// Every selected contact gets its own label text, built as name, optional trading
			// name, then the shared customer address.
			for (int i=0; i<contactNames.size(); i++) {
				contactName = (String)contactNames.elementAt(i);
				// Add the trading name if present
				if (!customerTradingName.getText().equals("")) {
					if (!contactName.equals(""))
						contactName += "\n";
					contactName += customerTradingName.getText();
				}
				labelDetails.addElement(contactName + "\n" + address);
			}
			// Print the labels
			try {
				new AddressLabel(parentFrame,labelDetails);
			}
			catch (Exception ex) {
				throw ex;
			}
		}
		else {
			// Get the contact name
			contactName = Params.formatName(
					contacts.getSelectedContactSalutation(),
					contacts.getSelectedContactForenames(),
					contacts.getSelectedContactSurname());
			// Add the trading name if present
			if (!customerTradingName.getText().equals("")) {
				if (!contactName.equals(""))
					contactName += "\n";
				contactName += customerTradingName.getText();
			}
			// Print the label
			try {
				new AddressLabel(parentFrame,contactName + "\n" + address);
			}
			catch (Exception ex) {
				throw ex;
			}
		}
	}
	
	// Add details of a contact history
	private void manualContact() throws Exception {
		actionSave();
		long contactID = contacts.getSelectedContactID();
		String contactEmailAddress = contacts.getSelectedContactEmailAddress();
		if (contactID == 0)
			return;
		// Create contact details panel
		if (manualContactDetails != null)
			manualContactDetails.close();
		manualContactDetails = new ContactHistoryDetails(this,parentFrame,contactID, (byte) 1, 0, contactEmailAddress);
		manualContactDetails.addDetails();
	}
	
	// Import relevant emails into the contact history
	private void importEmails() throws Exception {
		actionSave();
		long contactID = contacts.getSelectedContactID();
		String contactEmailAddress = contacts.getSelectedContactEmailAddress();
		if (contactID == 0)
			return;
		// Import the emails for the contact
		contactHistory.importEmails(contactID, contactEmailAddress);
	}

	// Add a task for the selected contact
	private void addTask() throws Exception {
		actionSave();
		long contactID = contacts.getSelectedContactID();
		if (contactID == 0)
			throw new Exception("No contact selected");
		
		// Get the name of the selected contact
		String contactName = Params.formatName(
				contacts.getSelectedContactSalutation(),
				contacts.getSelectedContactForenames(),
				contacts.getSelectedContactSurname());

		// Add a new task
		if (taskDetails != null)
			taskDetails.close();
		taskDetails = new TaskDetails(this, (byte) 1, 0, parentFrame, true);
		taskDetails.addDetails();
		// The contact is filled in after addDetails has set up the new task.
		taskDetails.showContact(new Long(contactID), contactName, "");
	}

	// Add customer contacts to Outlook
	private void addToOutlookContacts() throws Exception {
		actionSave();
		if (contacts.getNumberOfContacts() == 0)
			return;

		// Get outlook
		Outlook outlookApplication = new Outlook();
		
		// Get the contact names and address
		Address add = this.address.getAddress();
		String line1 = add.getLine1();
		String line2 = add.getLine2();
		String line3 = add.getLine3();
		String town = add.getTown();
		String county = add.getCounty();
		String postcode = add.getPostcode();
		String country = add.getCountry();
		// Separate the lines
		if (line1 != null && !line1.equals(""))
			line1 = line1.trim();
		if (line2 != null && !line2.equals(""))
			line2 = "\n" + line2.trim();
		if (line3 != null && !line3.equals(""))
			line3 = "\n" + line3.trim();
		if (town != null && !town.equals(""))
			town = "\n" + town.trim();
		if (county != null && !county.equals(""))
			county = "\n" + county.trim();
		if (postcode != null && !postcode.equals(""))
			postcode = "\n" + postcode.trim();
		if (country != null && !country.equals(""))
			country = "\n" + country.trim();
		String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
		
		// Get the selected customer contacts
		Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails();
		for (int i=0; i<contactDetails.size(); i++) {
			Vector<Object> contactDetail = (Vector<Object>)contactDetails.elementAt(i);
			// Each detail vector has a fixed order: ID, salutation, forenames, surname, telephone,
			// fax, mobile, email, contact type. Element 0 must be a Long and the rest Strings, or
			// the casts throw.
			long contactID = 						 ((Long)contactDetail.elementAt(0)).longValue();
			String salutation = 					 (String)contactDetail.elementAt(1);
			String forenames = 						 (String)contactDetail.elementAt(2);
			String surname = 						 (String)contactDetail.elementAt(3);
			String telephone = 						 (String)contactDetail.elementAt(4);
			String fax = 							 (String)contactDetail.elementAt(5);
			String mobile = 						 (String)contactDetail.elementAt(6);
			String emailAddress = 					 (String)contactDetail.elementAt(7);
			String contactType = 					 (String)contactDetail.elementAt(8);
			
			// A new Outlook contact item is created and saved for every selected contact. Running
			// this twice creates duplicates.
			OutlookFolder folder = outlookApplication.getDefaultFolder(FolderType.CONTACTS);
			OutlookContact contact = (OutlookContact) folder.createItem(ItemType.CONTACT);
			contact.setFirstName(forenames);
			contact.setLastName(surname);
			// Business telephone
			contact.setBusinessTelephoneNumber(telephone);
			// Fax
			contact.setBusinessFaxNumber(fax);
			// Mobile telephone
			contact.setMobileTelephoneNumber(mobile);
			// Email address
			contact.setEmail1Address(emailAddress);
			// Organisation
			contact.setCompanyName(customerTradingName.getText());
			// Job title
			contact.setJobTitle(contactType);
			// Address
			contact.setBusinessAddress(address);
			// Town
			contact.setBusinessAddressCity(StringManager.replaceChar(town,'\n',""));
			// County
			contact.setBusinessAddressState(StringManager.replaceChar(county,'\n',""));
			// Postcode
			contact.setBusinessAddressPostalCode(StringManager.replaceChar(postcode,'\n',""));
			// Country
			contact.setBusinessAddressCountry(StringManager.replaceChar(country,'\n',""));

			contact.save();
		}
		// Shown once, after every contact has been saved. An exception part way through leaves the
		// earlier contacts already created.
		JOptionPane.showMessageDialog(parentFrame, "The contact(s) have been created",
				"Outlook Contacts", JOptionPane.INFORMATION_MESSAGE);
	}

	// Send an email for the contact
	public void sendEmail(SendEmailParameters parameters) throws Exception {
		// No parameters so return
		if (parameters == null)
			return;
		
		// Get the email parameters
		String emailFromName = null;
		String emailFromList = null;
		String emailToList = null;
		String emailCCList = null;
		String emailBCCList = null;
		String emailSubject = null;
		String emailMessage = null;
		Vector emailAttachments = null;
		int importanceType = 0;
		String standardLetterName = "";
		String outlookAccount = null;

		emailFromName = parameters.getFromName();
		emailFromList = parameters.getFromList();
		emailToList = parameters.getToList();
		emailCCList = parameters.getCCList();
		emailBCCList = parameters.getBCCList();
		emailSubject = parameters.getSubject();
		emailMessage = parameters.getMessage();
		emailAttachments = parameters.getAttachments();
		importanceType = parameters.getImportanceType();
		standardLetterName = parameters.getStandardLetterName();
		outlookAccount = parameters.getOutlookAccount();

		// Check for null text fields
		if (emailFromName == null)
			emailFromName = "";
		if (emailFromList == null)
			emailFromList = "";
		if (emailToList == null)
			emailToList = "";
		if (emailCCList == null)
			emailCCList = "";
		if (emailBCCList == null)
			emailBCCList = "";
		if (emailSubject == null)
			emailSubject = "";
		if (emailMessage == null)
			emailMessage = "";
		
		// Send the email
		if (emailAttachments != null && !emailAttachments.isEmpty())
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, emailAttachments, importanceType, outlookAccount, false);
		else
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, importanceType, outlookAccount, false);

		// Add a message in contact history in database
		contactEmailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName);

		// Display a message confirming send
		JOptionPane.showMessageDialog(parentFrame, "The email has been sent",
				"Email", JOptionPane.INFORMATION_MESSAGE);
	}		


	// Email has been sent to a contact, add message to contact history
	private void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector emailAttachments, int emailImportance, String standardLetterName) throws Exception {
		String saveStatement = null;
	
		long contactID = contacts.getSelectedContactID();
		
		// Flag whether the email has attachments
		String attachments = "F";
		if (emailAttachments != null && !emailAttachments.isEmpty())
			attachments = "T";
		
		// Create a date formatter for the email sent date
		LightDateTimeField emailSentDate = new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

		// Set the current date and time
		emailSentDate.setDateTime(Params.getCurrentTime());
		
		// The email row, the attachment rows and the history row share one transaction and are
		// committed together. Any failure rolls back all of them, and a failing rollback is
		// ignored so the first error is the one reported.
		try {
			// Get a unique ID for the email
			long emailID = IDGenerator.getID("tblEmail", "ID");
	
			// Add email to emails table in database
			saveStatement = " insert into tblEmail\t" +
							"(ID,\t" +
							" FromList,\t" +
							" ToList,\t" +
							" CCList,\t" +
							" BCCList,\t" +
							" Subject,\t" +
							" SentReceivedDate,\t" +
							" MessageContentType,\t" +
							" Attachments,\t" +
							" Importance,\t" +
							" MessageText) values (?,?,?,?,?,?," +
							emailSentDate.getDBDateTime() + "," +
							"'text/html'" + "," +
							"?,?,?)";
			PreparedStatement emailStatement = Params.db.prepareStatement(saveStatement);
			try {
				emailStatement.setLong(1, emailID);
				emailStatement.setString(2, emailFromList);
				emailStatement.setString(3, emailToList);
				emailStatement.setString(4, emailCCList);
				emailStatement.setString(5, emailBCCList);
				emailStatement.setString(6, emailSubject);
				emailStatement.setString(7, attachments);
				emailStatement.setInt(8, emailImportance);
				emailStatement.setString(9, emailMessage);
				emailStatement.executeUpdate();
			}
			finally {
				emailStatement.close();
			}
			
			// Save the attachments to an attachment directory and add filename to database
			if (emailAttachments != null && !emailAttachments.isEmpty()) {
				// Create a directory for the attachments using the email ID
				File directory = new File(Params.attachmentDirectory,"" + emailID);
				FileManager.createDirectory(directory);
				
				// Copy all the email attachments to the attachment directory and save in database
				for (int i=0; i<emailAttachments.size(); i++) {
					// Get the attachment file name
					File emailAttachment = (File)emailAttachments.elementAt(i);
					// Create a new file in the directory with the same name
					File attachmentFile = new File(directory,emailAttachment.getName());
					// Copy attachment to new file - copying done on separate thread
					new CopyFileThread(emailAttachment,attachmentFile).start();
					// Create a unique ID for the attachment
					int attachmentID = i + 1;
					// Store the filename in the database
					saveStatement = " insert into tblEmailAttachment\t" +
									"(EmailID,\t" +
									" AttachmentID,\t" +
									" Filename) values (?,?,?)";
					PreparedStatement attachmentStatement = Params.db.prepareStatement(saveStatement);
					try {
						attachmentStatement.setLong(1, emailID);
						attachmentStatement.setInt(2, attachmentID);
						// The stored filename is the copy's path inside the email's folder, not
						// the original location.
						attachmentStatement.setString(3, StringManager.slashStringFormat(attachmentFile.getPath()));
						attachmentStatement.executeUpdate();
					}
					finally {
						attachmentStatement.close();
					}
				}
			}
	
			// Get the next unique ID for the contact history table
			int ID = getContactHistoryID(contactID);
			
			// Create a note to indicate an email was sent to the contact
			String notes = "";
			// The note names the standard letter when one was used. For example, a "Welcome"
			// template gives "Welcome email sent to the contact".
			if (standardLetterName != null && !standardLetterName.equals(""))
				notes = standardLetterName + " email sent to the contact";
			else
				notes = "Email sent to the contact";

			// Save the email as a contact made by the user in contact history
			saveStatement = " insert into tblContactHistory\t" +
							"(ContactID,\t" +
							" ID,\t" +
							" ContactDateTime,\t" +
							" ContactType,\t" +
							" MadeOrReceived,\t" +
							" UserID,\t" +
							" ContactNotes,\t" +
							" EmailID) values (" +
							contactID + "," +
							ID + "," +
							emailSentDate.getDBDateTime() + "," +
							1 + "," +
							1 + "," +
							"'" + Params.userID + "'," +
							"?," +
							emailID + ")";
			PreparedStatement historyStatement = Params.db.prepareStatement(saveStatement);
			try {
				historyStatement.setString(1, notes);
				historyStatement.executeUpdate();
			}
			finally {
				historyStatement.close();
			}
	
			Params.db.commit();
			
			// Refresh the contact history
			contactHistory.find(customerID, 4);
		}
		catch (SQLException ex) {
			try {
				Params.db.rollback();
			}
			catch (SQLException ex2) {
			}
			// The SQL state and vendor error code are added to the message, so the caller can see
			// them without the SQLException.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			try {
				Params.db.rollback();
			}
			catch (SQLException ex2) {
			}
			throw ex;
		}
	}
	
	/**
	 * Public entry point called once a letter has been created. It logs the letter against the
	 * currently selected contact.
	 */
	public void letterCreated(String standardLetterName, String letterText) throws Exception { 
		contactLetterCreated(standardLetterName, letterText);
	}		

	// A letter has been created for the contact, add message to contact history
	private void contactLetterCreated(String standardLetterName, String letterText) throws Exception {
		String saveStatement = null;
	
		// The contact is read at logging time, so changing the selection before this call logs the
		// letter against another contact.
		long contactID = contacts.getSelectedContactID();
		

		// Create a date formatter for the contact date
		LightDateTimeField contactDateTime = new LightDateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

		// Set the current date and time
		contactDateTime.setDateTime(Params.getCurrentTime());
		
		try {
			// Get a unique ID for the letter
			long letterID = IDGenerator.getID("tblLetter", "ID");
	
			// Add letter to letter table in database
			saveStatement = " insert into tblLetter\t" +
							"(ID,\t" +
							" LetterText) values (?,?)";
			PreparedStatement letterStatement = Params.db.prepareStatement(saveStatement);
			try {
				letterStatement.setLong(1, letterID);
				letterStatement.setString(2, letterText);
				letterStatement.executeUpdate();
			}
			finally {
				letterStatement.close();
			}
			
			// Get the next unique ID for the contact history table
			int ID = getContactHistoryID(contactID);
			
			// Create a note to indicate a letter was sent to the contact
			String notes = "";
			// As with email, a standard letter name is put in front of the note.
			if (standardLetterName != null && !standardLetterName.equals(""))
				notes = standardLetterName + " letter sent to the contact";
			else
				notes = "Letter sent to the contact";

			// Save the letter as a contact made by the user in contact history
			saveStatement = " insert into tblContactHistory\t" +
							"(ContactID,\t" +
							" ID,\t" +
							" ContactDateTime,\t" +
							" ContactType,\t" +
							" MadeOrReceived,\t" +
							" UserID,\t" +
							" ContactNotes,\t" +
							" LetterID) values (" +
							contactID + "," +
							ID + "," +
							contactDateTime.getDBDateTime() + "," +
							2 + "," +
							1 + "," +
							"'" + Params.userID + "'," +
							"?," +
							letterID + ")";
			PreparedStatement historyStatement = Params.db.prepareStatement(saveStatement);
			try {
				historyStatement.setString(1, notes);
				historyStatement.executeUpdate();
			}
			finally {
				historyStatement.close();
			}
	
			// Committed before the refresh, so the reloaded history includes the new letter.
			Params.db.commit();
			
			// Refresh the contact history
			contactHistory.find(customerID, 4);
		}
		catch (SQLException ex) {
			try {
				Params.db.rollback();
			}
			catch (SQLException ex2) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			try {
				Params.db.rollback();
			}
			catch (SQLException ex2) {
			}
			throw ex;
		}
	}
}
