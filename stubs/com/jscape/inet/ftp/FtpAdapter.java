// Stand-in for the JSCAPE FTP listener adapter (the JSCAPE library is not available here): an
// FtpListener that ignores every event.
package com.jscape.inet.ftp;

public class FtpAdapter implements FtpListener
{
    public void connected(FtpConnectedEvent event)
    {
    }

    public void disconnected(FtpDisconnectedEvent event)
    {
    }
}
