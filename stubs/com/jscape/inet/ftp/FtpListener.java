// Stand-in for the JSCAPE FTP session listener (the JSCAPE library is not available here).
package com.jscape.inet.ftp;

import java.util.EventListener;

public interface FtpListener extends EventListener
{
    void connected(FtpConnectedEvent event);

    void disconnected(FtpDisconnectedEvent event);
}
