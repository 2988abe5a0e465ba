// Stand-in for a Moyosoft Outlook mail (Outlook is not available here): keeps what is set on it.
// display() leaves it in its folder and send() files it under Sent Items, both in memory only:
// no mail is delivered.
package com.moyosoft.connector.ms.outlook.mail;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentsCollection;
import com.moyosoft.connector.ms.outlook.attachment.OutlookAttachment;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class OutlookMail
{
    private OutlookFolder folder;
    private final Dispatch dispatch = new Dispatch();
    private final AttachmentsCollection attachments = new AttachmentsCollection();
    private final String senderName = new Outlook().getCurrentUser().getName();
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    private String htmlBody = "";
    private ImportanceType importance = ImportanceType.NORMAL;
    private Date receivedTime;

    public OutlookMail(OutlookFolder folder)
    {
        this.folder = folder;
    }

    /** No signature is configured, so opening the inspector leaves the body as it is. */
    public void getInspector()
    {
    }

    public void display()
    {
        if (!folder.getItems().contains(this))
        {
            folder.getItems().add(this);
        }
    }

    public void send()
    {
        folder.getItems().remove(this);
        folder = new Outlook().getDefaultFolder(FolderType.SENT_ITEMS);
        receivedTime = new Date();
        folder.getItems().add(this);
    }

    /**
     * A fresh dispatch not linked to this mail: its properties read empty and its methods do
     * nothing, whereas the connector's own gives the mail's COM object.
     */
    public Dispatch getDispatch()
    {
        return dispatch;
    }

    public void createAttachment(File file, AttachmentType type) throws IOException
    {
        attachments.add(new OutlookAttachment(file));
    }

    public AttachmentsCollection getAttachments()
    {
        return attachments;
    }

    public int getAttachmentsCount()
    {
        return attachments.size();
    }

    public String getSenderName()
    {
        return senderName;
    }

    /** The sender is the user logged on here, whose address is the login name. */
    public String getSenderEmailAddress()
    {
        return senderName;
    }

    public Date getReceivedTime()
    {
        return receivedTime;
    }

    public String getTo()
    {
        return to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public String getCC()
    {
        return cc;
    }

    public void setCC(String cc)
    {
        this.cc = cc;
    }

    public String getBCC()
    {
        return bcc;
    }

    public void setBCC(String bcc)
    {
        this.bcc = bcc;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getHTMLBody()
    {
        return htmlBody;
    }

    public void setHTMLBody(String htmlBody)
    {
        this.htmlBody = htmlBody;
    }

    public ImportanceType getImportance()
    {
        return importance;
    }

    public void setImportance(ImportanceType importance)
    {
        this.importance = importance;
    }
}
