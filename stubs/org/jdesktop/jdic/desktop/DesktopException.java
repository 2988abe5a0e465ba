// Stand-in for the JDIC desktop exception (the JDIC library is not available here).
package org.jdesktop.jdic.desktop;

public class DesktopException extends Exception
{
    public DesktopException(String message)
    {
        super(message);
    }
}
