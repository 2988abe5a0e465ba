// Stand-in for the JDIC mail message (the JDIC library is not available here): recipients,
// subject, body and attachment file paths.
package org.jdesktop.jdic.desktop;

import java.util.ArrayList;
import java.util.List;

public class Message
{
    private List<String> toAddrs = new ArrayList<String>();
    private List<String> attachments = new ArrayList<String>();
    private String subject = "";
    private String body = "";

    private static List<String> strings(List<?> values)
    {
        List<String> strings = new ArrayList<String>();
        for (Object value : values)
            strings.add(String.valueOf(value));
        return strings;
    }

    public List<String> getToAddrs()
    {
        return toAddrs;
    }

    public void setToAddrs(List<?> toAddrs)
    {
        this.toAddrs = strings(toAddrs);
    }

    public List<String> getAttachments()
    {
        return attachments;
    }

    /** The paths of the files to attach. */
    public void setAttachments(List<?> attachments)
    {
        this.attachments = strings(attachments);
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }
}
