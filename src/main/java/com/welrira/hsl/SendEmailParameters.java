package com.welrira.hsl;

import java.util.Vector;

/** Class to store the parameters required to generate and send an email */
class SendEmailParameters
{
	private String fromName = null;
	private String fromList = null;
	private String toList = null;
	private String ccList = null;
	private String bccList = null;
	private String subject = null;
	private String message = null;
	private Vector attachments = null;
	/**
	 * Defaults to 0, which matches neither 1 nor 2, so SendEmail leaves Outlook's default
	 * importance.
	 */
	private int importanceType = 0;
	private String standardLetterName = null;
	private String outlookAccount = null;

	public SendEmailParameters()
	{
	}

	/** Constructor */
	public SendEmailParameters(String fromName, String fromList, String toList, String ccList, String bccList, String subject, String message, int importanceType, String standardLetterName, String outlookAccount)
	{
		// Store the from name
		this.fromName = fromName;
		// Store the email from list
		this.fromList = fromList;
		// Store the email to list
		this.toList = toList;
		// Store the email cc list
		this.ccList = ccList;
		// Store the email bcc list
		this.bccList = bccList;
		// Store the email subject
		this.subject = subject;
		// Get the email text
		this.message = message;
		// Store the importance type
		this.importanceType = importanceType;
		// Store the standard letter name
		this.standardLetterName = standardLetterName;
		// Store the outlook account
		this.outlookAccount = outlookAccount;
	}
	
	/** Constructor */
	public SendEmailParameters(String fromName, String fromList, String toList, String ccList, String bccList, String subject, String message, Vector attachments, int importanceType, String standardLetterName, String outlookAccount)
	{
		// Store the from name
		this.fromName = fromName;
		// Store the email from list
		this.fromList = fromList;
		// Store the email to list
		this.toList = toList;
		// Store the email cc list
		this.ccList = ccList;
		// Store the email bcc list
		this.bccList = bccList;
		// Store the email subject
		this.subject = subject;
		// Get the email text
		this.message = message;
		// Store the attachments
		this.attachments = attachments;
		// Store the importance type
		this.importanceType = importanceType;
		// Store the standard letter name
		this.standardLetterName = standardLetterName;
		// Store the outlook account
		this.outlookAccount = outlookAccount;
	}
	
	/** Update the fromName value */
	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}
	
	/** Update the fromList value */
	public void setFromList(String fromList)
	{
		this.fromList = fromList;
	}
	
	/** Update the toList value */
	public void setToList(String toList)
	{
		this.toList = toList;
	}
	
	/** Update the ccList value */
	public void setCCList(String ccList)
	{
		this.ccList = ccList;
	}
	
	/** Update the bccList value */
	public void setBCCList(String bccList)
	{
		this.bccList = bccList;
	}
		
	/** Update the subject value */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
		
	/** Update the message value */
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	/** Update the attachments value */
	public void setAttachments(Vector attachments)
	{
		// The list is kept by reference, so later changes by the caller show up here.
		this.attachments = attachments;
	}
	
	/** Update the importanceType value */
	public void setImportanceType(int importanceType)
	{
		this.importanceType = importanceType;
	}
	
	/** Update the standardLetterName value */
	public void setStandardLetterName(String standardLetterName)
	{
		this.standardLetterName = standardLetterName;
	}
	
	/** Update the outlookAccount value */
	public void setOutlookAccount(String outlookAccount)
	{
		this.outlookAccount = outlookAccount;
	}
	
	/** Get a handle to the value for fromName */
	public String getFromName()
	{
		return this.fromName;
	}
	
	/** Get a handle to the value for fromList */
	public String getFromList()
	{
		return this.fromList;
	}
	
	/** Get a handle to the value for toList */
	public String getToList()
	{
		return this.toList;
	}
	
	/** Get a handle to the value for ccList */
	public String getCCList()
	{
		return this.ccList;
	}
	
	/** Get a handle to the value for bccList */
	public String getBCCList()
	{
		return this.bccList;
	}
	
	/** Get a handle to the value for subject */
	public String getSubject()
	{
		return this.subject;
	}
	
	/** Get a handle to the value for message */
	public String getMessage()
	{
		return this.message;
	}
	
	/** Get a handle to the value for attachments */
	public Vector getAttachments()
	{
		// Returns the stored list itself, not a copy, so changes made through it affect this
		// object.
		return this.attachments;
	}
	
	/** Get a handle to the value for importanceType */
	public int getImportanceType()
	{
		return this.importanceType;
	}
	
	/** Get a handle to the value for standardLetterName */
	public String getStandardLetterName()
	{
		return this.standardLetterName;
	}
	
	/** Get a handle to the value for outlookAccount */
	public String getOutlookAccount()
	{
		return this.outlookAccount;
	}
}
