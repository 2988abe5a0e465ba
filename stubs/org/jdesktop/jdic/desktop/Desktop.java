// Stand-in for the JDIC desktop services (the JDIC library is not available here). It hands on to
// java.awt.Desktop; where the desktop cannot do it, it throws DesktopException. Mail goes to the
// desktop mail client as a mailto: address, which carries recipients, subject and body but no
// attachments.
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class Desktop
{
    private static java.awt.Desktop desktop(java.awt.Desktop.Action action) throws DesktopException
    {
        if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(action))
        {
            throw new DesktopException("This system's desktop does not support " + action.name().toLowerCase());
        }
        return java.awt.Desktop.getDesktop();
    }

    /** Opens the file with the program the desktop associates with it. */
    public static void open(File file) throws DesktopException
    {
        try
        {
            desktop(java.awt.Desktop.Action.OPEN).open(file);
        }
        catch (IOException | IllegalArgumentException ex)
        {
            throw new DesktopException("Cannot open " + file + ": " + ex.getMessage());
        }
    }

    /** Opens a new message in the desktop mail client. */
    public static void mail(Message message) throws DesktopException
    {
        try
        {
            String uri = "mailto:" + encode(String.join(",", message.getToAddrs())).replace("%40", "@").replace("%2C", ",")
                + "?subject=" + encode(message.getSubject()) + "&body=" + encode(message.getBody());
            desktop(java.awt.Desktop.Action.MAIL).mail(new URI(uri));
        }
        catch (IOException | URISyntaxException ex)
        {
            throw new DesktopException("Cannot start the mail client: " + ex.getMessage());
        }
    }

    private static String encode(String text) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20");
    }
}
