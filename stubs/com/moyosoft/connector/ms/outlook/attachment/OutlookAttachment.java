// Stand-in for a Moyosoft Outlook mail attachment (Outlook is not available here): a copy of the
// attached file's bytes, kept in memory.
package com.moyosoft.connector.ms.outlook.attachment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class OutlookAttachment
{
    private final String fileName;
    private final byte[] content;

    public OutlookAttachment(File file) throws IOException
    {
        fileName = file.getName();
        content = Files.readAllBytes(file.toPath());
    }

    public String getFileName()
    {
        return fileName;
    }

    /** Attachments are referred to from the mail's HTML as cid:<file name>. */
    public String getContentId()
    {
        return fileName;
    }

    public void saveAsFile(File file) throws IOException
    {
        Files.write(file.toPath(), content);
    }
}
