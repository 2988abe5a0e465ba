package com.welrira.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web address, or a local file, in the system's default browser.
 */
public class BrowserLauncher
{
     /**
      * Throws IOException both when no browser can be opened and when the address is not a valid
      * URI.
      */
     public static void openURL(String url) throws IOException
     {
          if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
          {
               throw new IOException("No browser can be opened on this system");
          }

          URI uri;
          // A scheme of two or more letters marks an address such as http: or file:. Anything
          // else, including a Windows path like C:\docs\a.htm, is taken as a file path.
          if (url.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*"))
          {
               try
               {
                    uri = new URI(url.replace(" ", "%20"));
               }
               catch (URISyntaxException e)
               {
                    throw new IOException("Invalid address: " + url);
               }
          }
          else
          {
               // Gives an absolute file: URI. A relative path is resolved against the working
               // directory.
               uri = new File(url).toURI();
          }
          Desktop.getDesktop().browse(uri);
     }
}
