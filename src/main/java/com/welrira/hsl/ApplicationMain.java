/*
 * Entry point that reads command-line switches, prepares Swing defaults and then opens either the
 * setup program or the main application. main scans each argument for /lf=, /def=, /log=, /group=
 * and /setup, and optionally redirects output to a log file. It then detects the operating system
 * and settles the look-and-feel code. Finally it reads the definition file and applies the look
 * and feel before creating Setup or Application. The parsed switches live in static fields shared
 * by main and its helpers.
 */
package com.welrira.hsl;

import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.jtattoo.plaf.mint.MintLookAndFeel;
import com.welrira.utils.SaveOutput;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

class ApplicationMain {

    private static String definitionFile = null;
    private static String logFile = null;
    private static boolean lookAndFeelSpecified = false;
    private static byte applicationLF = 0;
    private static boolean setup = false;
    /**
     * Chooses between the location-based themed look and feel and the applicationLF choice; it
     * also decides whether setFonts runs.
     */
    private static boolean useJTattooLF = true;

    /**
     * Installs one plain 12-point Dialog font under each listed component key. UIManager defaults
     * apply to components created afterwards, so this runs before any window is built.
     */
    private static void setFonts() {

        try {

            FontUIResource systemFont = new FontUIResource("Dialog", FontUIResource.PLAIN, 12);

            UIManager.put("Label.font", systemFont);
            UIManager.put("RadioButton.font", systemFont);
            UIManager.put("ToggleButton.font", systemFont);
            UIManager.put("TitledBorder.font", systemFont);
            UIManager.put("ComboBox.font", systemFont);
            UIManager.put("CheckBox.font", systemFont);
            UIManager.put("List.font", systemFont);
            UIManager.put("ToolBar.font", systemFont);
            UIManager.put("TabbedPane.font", systemFont);
            UIManager.put("Button.font", systemFont);
            UIManager.put("TextField.font", systemFont);
            UIManager.put("TextArea.font", systemFont);
            UIManager.put("EditorPane.font", systemFont);
            UIManager.put("MenuBar.font", systemFont);
            UIManager.put("Menu.font", systemFont);
            UIManager.put("MenuItem.font", systemFont);
            UIManager.put("RadioButtonMenuItem.font", systemFont);
            UIManager.put("CheckBoxMenuItem.font", systemFont);
            UIManager.put("Button.showMnemonics", Boolean.TRUE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps os.name to a small code. Windows names are tested in order for "9", "Me", "XP", "Vista"
     * and "7", and the first match wins. For example, "Windows XP" gives 5 and "Windows 98" gives
     * 3. Other Windows names give 2, and non-Windows systems give -1.
     */
    private static byte getOpSystem() {

        byte opSystem = -1;
        String osName = System.getProperty("os.name");

        // Mac OS
        if ("Mac OS".equals(osName)) {

            // The first three characters of mrj.version are parsed: 2.0 gives 0, 2.1 or above
            // gives 1, and a lower or unparsable value stays -1.
            String mrjVersion = System.getProperty("mrj.version");
            String majorMRJVersion = mrjVersion.substring(0, 3);

            try {

                double version = Double.valueOf(majorMRJVersion).doubleValue();

                if (version == 2) {

                    opSystem = 0;

                } else if (version >= 2.1) {

                    opSystem = 1;
                }
            } catch (NumberFormatException nfe) {

                opSystem = -1;
            }

        } else if (osName.startsWith("Windows")) {

            if (osName.indexOf("9") != -1) {
                opSystem = 3;
            } else if (osName.indexOf("Me") != -1) {
                opSystem = 4;
            } else if (osName.indexOf("XP") != -1) {
                opSystem = 5;
            } else if (osName.indexOf("Vista") != -1) {
                opSystem = 6;
            } else if (osName.indexOf("7") != -1) {
                opSystem = 7;
            } else {
                opSystem = 2;
            }

        } else {

            opSystem = -1;
        }

        return opSystem;
    }

    private static void setLookAndFeel() {

        // When the themed flag is set, locations 0 and 1 each pick a theme. Otherwise only
        // applicationLF 1 switches to the Windows look and feel, and 0 keeps the default.
        if (useJTattooLF) {

            try {

                if (Params.location == 0) {

                    AeroLookAndFeel.setTheme("Default", "", "HSL");
                    UIManager.setLookAndFeel("com.jtattoo.plaf.aero.AeroLookAndFeel");
                }

                if (Params.location == 1) {

                    MintLookAndFeel.setTheme("Default", "", "HSL");
                    UIManager.setLookAndFeel("com.jtattoo.plaf.mint.MintLookAndFeel");
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Could Not Set Look & Feel\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

        } else if (applicationLF == 1) {

            try {

                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Could Not Set Look & Feel\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Switches are matched by case-insensitive prefix. One with nothing after "=" is accepted but
     * ignored, and a later repeat overwrites an earlier value. Anything unrecognised is printed
     * and skipped.
     */
    public static void main(String[] args) {

        if (args.length > 0) {

            for (int i = 0; i < args.length; i++) {

                // Check the Look & Feel has been specified - i.e. overrides the default
                if ((args[i].length() >= 4) && (args[i].substring(0, 4).equalsIgnoreCase("/lf="))) {

                    if (args[i].length() > 4) {

                        String lf = args[i].substring(4);

                        if (lf.equalsIgnoreCase("Java")) {

                            applicationLF = 0;
                            lookAndFeelSpecified = true;

                        } else if (lf.equalsIgnoreCase("Windows")) {

                            applicationLF = 1;
                            lookAndFeelSpecified = true;
                        }
                    }

                    // Check the definition file has been specified - i.e. overrides the default
                } else if ((args[i].length() >= 5) && (args[i].substring(0, 5).equalsIgnoreCase("/def="))) {

                    if (args[i].length() > 5) {

                        definitionFile = args[i].substring(5);

                    }

                    // Check to see if the /log= switch has been thrown
                } else if ((args[i].length() >= 5) && (args[i].substring(0, 5).equalsIgnoreCase("/log="))) {

                    if (args[i].length() > 5) {

                        logFile = args[i].substring(5);
                    }

                    // Check to see if the /group= switch has been thrown
                } else if ((args[i].length() >= 7) && (args[i].substring(0, 7).equalsIgnoreCase("/group="))) {

                    if (args[i].length() > 7) {

                        Params.applicationShortcutGroupName = args[i].substring(7);
                    }

                    // Check to see if the /setup switch has been thrown
                } else if (args[i].equalsIgnoreCase("/setup")) {

                    setup = true;

                } else {
                    System.out.println("Invalid argument: " + args[i]);
                }
            }
        }

        // If the log file cannot be started, only a stack trace is printed, Params.logFile is not
        // set to true here, and startup continues.
        if (logFile != null) {
            try {
                SaveOutput.start(logFile);
                Params.logFile = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set before the default look-and-feel choice below, which reads it.
        Params.opSystem = getOpSystem();

        // The Look & Feel is not set at this point
        if (!useJTattooLF) {
            setFonts();
        }

        // If the Look & Feel was not specified on the command line, default to Windows for Windows XP, else Java.
        if (!lookAndFeelSpecified) {

            // 5 is the code getOpSystem returns for names containing "XP".
            if (Params.opSystem == 5) {
                applicationLF = 1;
            } else {
                applicationLF = 0;
            }

        }

        // Set the definition file
        if (definitionFile != null) {
            Params.definitionFile = definitionFile;
        }

        // Open the definition file
        try {
            // A failure to read the definition file shows its message and exits; setLookAndFeel
            // handles its own errors and never reaches this catch.
            Params.OpenDefinitionFile();
            setLookAndFeel();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        // Application repeats the definition-file read and look-and-feel setup in its own
        // constructor, receiving the same possibly null file name.
        if (setup) {

            new Setup(applicationLF, definitionFile);
        } else {

            new Application(applicationLF, definitionFile);
        }
    }
}
