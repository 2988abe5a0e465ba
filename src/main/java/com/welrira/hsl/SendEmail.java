package com.welrira.hsl;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.io.File;
import java.util.Vector;

/**
 * Builds an Outlook mail over COM, embeds local images referenced from the HTML body, merges in
 * the account signature, then displays or sends it.
 */
public class SendEmail
{
	/** Processes the mail using Outlook (Simple). */
	public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, int importanceType, String outlookAccountName, boolean display) throws Exception
	{
		try
		{
			send(to, cc, bcc, subject, body, null, importanceType, outlookAccountName, display);
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/** Processes the mail using Outlook (Simple). */
	public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, String attachment, int importanceType, String outlookAccountName, boolean display) throws Exception
	{
		Vector<String> attachments = new Vector<String>();
		// A single attachment is wrapped in a one-element list, so a null attachment becomes a
		// null list entry.
		attachments.addElement(attachment);
		try
		{
			send(to, cc, bcc, subject, body, attachments, importanceType, outlookAccountName, display);
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/** Processes the mail using Outlook (Simple). */
	public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, Vector attachments, int importanceType, String outlookAccountName, boolean display) throws Exception
	{
		try
		{
			send(to, cc, bcc, subject, body, attachments, importanceType, outlookAccountName, display);
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Attachments may hold File or String entries. importanceType 1 gives high importance, 2 low,
	 * and any other value leaves Outlook's default.
	 */
	public static void send(String to, String cc, String bcc, String subject, String body, Vector attachments, int importanceType, String outlookAccountName, boolean display)
		throws Exception
	{
		try
		{
			// Open Outlook
			Outlook outlookApplication = new Outlook();
			// Create Outlook mail item
			OutlookFolder outbox = outlookApplication.getDefaultFolder(FolderType.OUTBOX);
			OutlookMail mail = (OutlookMail) outbox.createItem(ItemType.MAIL);
			// Check if a specific account should be used to send the mail
			if(outlookAccountName != null && !outlookAccountName.equals(""))
			{
				// Get the from account for sending account based on the from name
				Dispatch outlookAccount = getOutlookAccount(outlookApplication.getApplicationDispatch(), outlookAccountName);
				// Check if an account was found
				if (outlookAccount != null)
					// Use the specified account to send the mail with
					mail.getDispatch().invokeMethod("SendUsingAccount", new Variant[]{ComUtil.createVariant(outlookAccount)});
			}
			// Analyse message
			int index = 0;
			// Each pass finds the next img tag and its src value; lowercase tags are searched
			// first, so uppercase tags are only found once no lowercase tags remain.
			while(true)
			{
				// Find the next image name
				int ind = body.indexOf("<img", index);
				if (ind < 0)
				{
					ind = body.indexOf("<IMG", index);
					if (ind < 0)
						break;
					else
						index = ind;
				}
				else
					index = ind;
				ind = body.indexOf("src", index);
				if (ind < 0)
				{
					ind  = body.indexOf("SRC", index);
					if (ind < 0)
						break;
					else
						index = ind;
				}
				else
					index = ind;
				// The src value must be double-quoted, since only the text between the next two
				// double quotes is taken as the filename.
				index = body.indexOf("\"", index);
				if (index < 0)
					break;
				// Skip quote
				index++;
				int end = body.indexOf("\"", index);
				if (end < 0)
					break;
				// Get the string containing the picture filename
				String imageFilename = body.substring(index,  end);
				// Fixup filename
				if (imageFilename.startsWith("file:///"))
					imageFilename = StringManager.replaceString(imageFilename.substring(8), "%20", " ");
				else if (imageFilename.startsWith("file://"))
					imageFilename = StringManager.replaceString(imageFilename.substring(7), "%20", " ");
				else if (imageFilename.startsWith("file:"))
					imageFilename = StringManager.replaceString(imageFilename.substring(5), "%20", " ");
				// Get a handle on the image file
				File imageFile = new File(imageFilename);
				// Check if the image file exists
				if (imageFile.exists())
				{
					// Create a cid for the image
					File img = new File(System.getProperty("user.dir"), imageFile.getName());
					// Check if the picture is already in the working directory
					if (!img.getCanonicalFile().equals(imageFile.getCanonicalFile()))
					{
						// Delete the file when the VM exits
						img.deleteOnExit();
						// Copy the picture to the working directory
						FileManager.copyFile(imageFile, img);
					}
					// Replace the picture file location with a cid:
					body = body.substring(0, index) + "cid:" + img.getName() + body.substring(end);
					// Set flag to attach image
					boolean attach = true;
					// Check if there is a list of attachments
					if (attachments != null && attachments.size() > 0)
					{
						// Cycle through list
						for (int i = 0; i < attachments.size(); i++)
						{
							String attachment = "";
							if (attachments.elementAt(i) instanceof File)
							{
								// Get the next file attachment
								File file = (File)attachments.elementAt(i);
								// Check if filename matches the cid:name
								if (file.getName().equals(img.getName()))
								{
									// Do not attach file as already attachment
									attach = false;
									break;
								}
							}
						}
					}
					// Check if file should be attached
					if (attach)
						// Add attachment to mail
						mail.createAttachment(img, AttachmentType.BY_VALUE);
				}
			}
			// Open the inspector so the mail account signature is loaded into the HTML body
			mail.getInspector();
			// Reading the HTML body after the inspector opens returns the signature as well, which
			// becomes the frame for the new body.
			String mailSignature = mail.getHTMLBody();
			// Check for valid signature
			if (mailSignature != null && !mailSignature.equals(""))
			{
				// Find location to insert body
				String currBody = mailSignature;
				int ind = currBody.indexOf("<body");
				if (ind < 0)
				{
					ind = currBody.indexOf("<BODY");
					index = ind;
				}
				else
					index = ind;
				index = currBody.indexOf(">", index);
				// Check if the body tag was found
				if (++index >= 0)
					// Add the sample letter text to the current html body
					body = currBody.substring(0, index) + "<br>" + body + currBody.substring(index);
			}
			// Put the required parameters
			mail.setTo(to);
			mail.setCC(cc);
			mail.setBCC(bcc);
			mail.setSubject(subject);
			mail.setHTMLBody(body);
			// Check the message type
			if (importanceType == 1)
				mail.setImportance(ImportanceType.HIGH);
			else if (importanceType == 2)
				mail.setImportance(ImportanceType.LOW);
			// Check if an attachment has been specified
			if (attachments != null && attachments.size() > 0)
			{
				// Cycle through list
				for (int i = 0; i < attachments.size(); i++)
				{
					// Get the next filename into attachment
					String attachment = "";
					if (attachments.elementAt(i) instanceof File)
					{
						// Get the file of the next attachment
						File file = (File)attachments.elementAt(i);
						attachment = file.getPath();
					}
					else
						attachment = (String)attachments.elementAt(i);
					// Add attachment
					if (attachment != null)
						mail.createAttachment(new File(attachment), AttachmentType.BY_VALUE);
				}
			}
			// Display mail window
			if (display)
				mail.display();
			else
				// Send mail
				mail.send();
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	/** Find the Outlook account with the given display name */
	private static Dispatch getOutlookAccount(Dispatch application, String outlookAccountName)
	{
		// Declare a dispatch object to return
		Dispatch outlookAccount = null;
		// Create an accounts list
		Vector<Dispatch> outlookAccounts = new Vector<Dispatch>();
		Vector<String> outlookAccountNames = new Vector<String>();
		// Get the NameSpace dispatch object
		Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch();
		// Check if dispatch object is available
		if (namespaceDispatch == null)
			// Return dispatch object
			return outlookAccount;
		// Get the Accounts dispatch object
		Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch();
		// Check if dispatch object is available
		if (accountsDispatch == null)
			// Return dispatch object
			return outlookAccount;
		// Get the Accounts collection count
		int accountCount = accountsDispatch.invokeGetter("Count").getInt();
		// Cycle through the account list
		for (int i = 1; i <= accountCount; i++)
		{
			// Get the next Outlook account
			Dispatch accountDispatch = accountsDispatch.invokeMethod("Item", new Variant[]{ComUtil.createVariant(accountsDispatch, i)}).getDispatch();
			// Check if there was an account
			if (accountDispatch != null)
			{
				// Get the account attributes
				String displayName = accountDispatch.invokeGetter("DisplayName").getString();
				accountDispatch.invokeGetter("SmtpAddress").getString();
				accountDispatch.invokeGetter("UserName").getString();
				// Add the account to the list
				outlookAccounts.addElement(accountDispatch);
				outlookAccountNames.addElement(displayName);
			}
		}
		// Search for the dispatch account
		int i = outlookAccountNames.indexOf(outlookAccountName);
		if (i >= 0)
			// Return the dispatch account
			outlookAccount = outlookAccounts.elementAt(i);
		// Return the dispatch account
		return outlookAccount;
	}
}
