// Stand-in for the JSCAPE FTP "disconnected" event (the JSCAPE library is not available here).
package com.jscape.inet.ftp;

import java.util.EventObject;

public class FtpDisconnectedEvent extends EventObject
{
    public FtpDisconnectedEvent(Ftp source)
    {
        super(source);
    }
}
