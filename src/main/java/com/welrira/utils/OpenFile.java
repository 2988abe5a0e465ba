/*
 * Opens a file with an external program chosen from the file's extension. open runs getOS,
 * getApplication and, unless the choice is the browser, getLauncher; each writes one of the static
 * fields jvm, application and launcher that open then reads, so the calls must run in that order
 * and all callers share that state. On Windows it runs the shell's start command with the program
 * and the quoted path, browser choices go to BrowserLauncher on any system, and on Mac or other
 * systems nothing is launched.
 */
package com.welrira.utils;

import java.io.File;
import java.io.IOException;

import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.Association;
import org.jdesktop.jdic.filetypes.AssociationService;

public class OpenFile
{
     /**
      * Codes stored in jvm by getOS; OTHER marks a system not recognized.
      */
     private static final int MRJ_2_0 = 0;
     private static final int MRJ_2_1 = 1;
     private static final int WINDOWS_NT = 2;
     private static final int WINDOWS_9x = 3;
     private static final int WINDOWS_ME = 4;
     private static final int WINDOWS_XP = 5;     
     private static final int OTHER = -1;
     
     private static int jvm;
     private static String application;
     private static String launcher;
     
     /**
      * Shell arguments: /c runs one command and exits, and start opens the program given after it.
      */
     private final static String FIRST_WINDOWS_PARAMETER = "/c";
     private final static String SECOND_WINDOWS_PARAMETER = "start";

     public static void open(File file) throws IOException, InterruptedException
     {
          getOS();

          getApplication(file);
          
          // browser is a marker set by getApplication, not a program name.
          if (application.equalsIgnoreCase("browser"))
          {
               BrowserLauncher.openURL(file.getPath());
          }
          else
          {
               getLauncher();
               switch (jvm)
               {
                    case (WINDOWS_NT):
                    case (WINDOWS_9x):
                    case (WINDOWS_ME):
                    case (WINDOWS_XP):
                         String path = file.getPath();
                         // A path containing a double quote is rejected because the path is placed
                         // inside double quotes in the command.
                         if (path.indexOf('"') != -1)
                         {
                              throw new IOException("Invalid file name: " + path);
                         }
                         // With cmd.exe and notepad this runs cmd.exe /c start notepad followed by
                         // the quoted path; exec returns without waiting for the program.
                         Runtime.getRuntime().exec(new String[] {
                              launcher, FIRST_WINDOWS_PARAMETER,
                              SECOND_WINDOWS_PARAMETER, application, "\"" + path + "\""});
                         break;
                    // No launcher runs on Mac or other systems, so the call returns without
                    // opening anything.
                    case (MRJ_2_0):
                    case (MRJ_2_1):
                    case (OTHER):
                         break;
               }
          }
     }

     /**
      * Sets jvm from the os.name system property.
      */
     private static void getOS()
     {
          String osName = System.getProperty("os.name");
          
          if ("Mac OS".equals(osName))
          {
               // The major version is the first three characters, so 2.2.5 gives 2.2, which counts
               // as MRJ_2_1; a prefix that is not a number gives OTHER.
               String mrjVersion = System.getProperty("mrj.version");
               String majorMRJVersion = mrjVersion.substring(0, 3);
               try
               {
                    double version = Double.valueOf(majorMRJVersion).doubleValue();
                    if (version == 2.0)
                    {
                         jvm = MRJ_2_0;
                    }
                    else if (version >= 2.1)
                    {
                         jvm = MRJ_2_1;
                    }
               }
               catch (NumberFormatException nfe)
               {
                    jvm = OTHER;
               }
          }
          else if (osName.startsWith("Windows"))
          {
               // Names beginning with "Windows 9" count as Windows 9x, so this check must come
               // before the Me and XP checks.
               if (osName.startsWith("Windows 9"))
               {
                    jvm = WINDOWS_9x;
               }
               else if (osName.indexOf("Me") != -1)
               {
                    jvm = WINDOWS_ME;
               }
               else if (osName.indexOf("XP") != -1)
               {
                    jvm = WINDOWS_XP;
               }
               else
               {
                    // Any other Windows name, such as Windows 2000, counts as NT.
                    jvm = WINDOWS_NT;
               }
          }
          else
          {
               jvm = OTHER;
          }
     }
     
     /**
      * Returns the lower-cased text after the last dot, or null when there is no dot or the dot is
      * first or last: Report.PDF gives pdf, while .profile and name. both give null.
      */
     private static String getExtension(File file)
     {
          String ext = null;
          String fileName = file.getName();
          int dotIndex = fileName.lastIndexOf('.');
          
          if ((dotIndex > 0) && (dotIndex < (fileName.length() - 1)))
          {
               ext = fileName.substring(dotIndex + 1).toLowerCase();
          }

          return ext;
     }
     
     /**
      * Prefers the program named by the system's open action for the extension and otherwise picks
      * from a fixed table; every path through the method sets application.
      */
     private static void getApplication(File file)
     {
          String ext = getExtension(file);
          AssociationService serv = new AssociationService();
          Association assoc = serv.getFileExtensionAssociation(ext);
          
          if (assoc != null)
          {
               Action action = assoc.getActionByVerb("open");
               if (action != null)
               {
                    String openCommand = action.getCommand();
                    if (openCommand != null && !openCommand.equals(""))
                    {
                         // A quoted command keeps its first quoted part, quotes included: for
                         // "C:\App\x.exe" "%1" the result is "C:\App\x.exe".
                         int from = openCommand.indexOf('"');
                         if (from >= 0)
                         {
                              int to = openCommand.indexOf('"', from + 1);
                              application = openCommand.substring(from, to + 1);
                         }
                         else
                         {
                              // An unquoted command is cut before %1 and wrapped in quotes. If %1
                              // is missing, the whole command is used.
                              int to = openCommand.indexOf("%1");
                              if (to < 0)
                                   to = openCommand.length();
                              // For viewer %1 the result is "viewer " with the trailing space kept
                              // inside the quotes.
                              application = "\"" + openCommand.substring(0, to) + "\"";
                         }
                         // A non-empty result ends the method here; otherwise the fixed table
                         // below decides.
                         if (application == null || application.equals(""))
                              ;
                         else
                         {
                              return;
                         }
                    }
               }
          }

          // Fallback table: office and archive types get a program name for start, web pages and
          // images get the browser marker, and any other extension or a missing one gets notepad.
          if (ext != null)
          {
               if (ext.equals("xls"))
               {
                    application = "excel";
               }
               else if (ext.equals("doc"))
               {
                    application = "winword";
               }
               else if (ext.equals("rtf"))
               {
                    application = "winword";
               }
               else if (ext.equals("zip"))
               {
                    application = "winzip";
               }
               else if (ext.equals("xml"))
               {
                    application = "browser";
               }
               else if (ext.equals("html"))
               {
                    application = "browser";
               }
               else if (ext.equals("htm"))
               {
                    application = "browser";
               }
               else if (ext.equals("jpg"))
               {
                    application = "browser";
               }
               else if (ext.equals("gif"))
               {
                    application = "browser";
               }
               else if (ext.equals("tif"))
               {
                    application = "browser";
               }
               else if( ext.equals("pdf"))
               {
                    application = "AcroRd32";
               }
               else
                    application = "notepad";
          }
          else
               application = "notepad";
     }

     /**
      * Sets the shell for the Windows codes; the Mac codes leave launcher as it was and OTHER
      * clears it. open only reads launcher on Windows.
      */
     private static void getLauncher()
     {
          switch (jvm)
          {
               case (MRJ_2_0):
               case (MRJ_2_1):
                    break;
               case (WINDOWS_NT):
                    launcher = "cmd.exe";
                    break;
               case (WINDOWS_9x):
                    launcher = "command.com";
                    break;
               case (WINDOWS_ME):
                    launcher = "command.com";
                    break;
               case (WINDOWS_XP):
                         launcher = "cmd.exe";	
                       break;
               case (OTHER):
               default:
                    launcher = null;
          }
     }
     
     /**
      * Runs open on a fixed sample path and prints any error message.
      */
     public static void main(String[] args)
     {
          try
          {
          	OpenFile.open(new File("C:\\Backup\\PCConfig.txt"));
          }
          catch(Exception ex)
          {
               System.out.println(ex.getMessage());
          }
     }
}
