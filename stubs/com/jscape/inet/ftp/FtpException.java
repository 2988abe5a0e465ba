// Stand-in for the JSCAPE FTP exception (the JSCAPE library is not available here).
package com.jscape.inet.ftp;

public class FtpException extends Exception
{
    public FtpException(String message)
    {
        super(message);
    }

    public FtpException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
