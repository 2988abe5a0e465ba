// Stand-in for a JSCAPE FTP directory entry (the JSCAPE library is not available here).
package com.jscape.inet.ftp;

public class FtpFile
{
    private final String filename;
    private final boolean directory;

    public FtpFile(String filename, boolean directory)
    {
        this.filename = filename;
        this.directory = directory;
    }

    public String getFilename()
    {
        return filename;
    }

    public boolean isDirectory()
    {
        return directory;
    }
}
