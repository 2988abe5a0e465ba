// Stand-in for the JSCAPE FTP "connected" event (the JSCAPE library is not available here).
package com.jscape.inet.ftp;

import java.util.EventObject;

public class FtpConnectedEvent extends EventObject
{
    public FtpConnectedEvent(Ftp source)
    {
        super(source);
    }
}
