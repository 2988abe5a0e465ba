/*
 * Starts the main window and what it depends on, in a fixed order. That order is: read the
 * definition file and set the look and feel, show a splash screen, make sure a Derby network
 * server answers when Derby is configured, open database connections, verify the database version,
 * load parameters, check expired accruals, then build navigation and the frame. Most of these
 * steps show an error and end the process if they throw. The work fills shared static Params
 * fields, such as frame, navigation and userID, that other code reads. Once the frame is visible,
 * the user logs on if security is enabled, the menu bar is rebuilt, the title screen is shown and
 * the reminder thread starts.
 */
package com.welrira.hsl;

import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.jtattoo.plaf.mint.MintLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.derby.drda.NetworkServerControl;

class Application extends JFrame {

    private SplashWindow splashscreen = null;
    private String definitionFile = null;
    private byte applicationLF = 0;

    Application(byte applicationLF, String definitionFile) {

        this.applicationLF = applicationLF;
        this.definitionFile = definitionFile;

        // Set the definition file
        if (this.definitionFile != null) {
            // When no file is passed in, Params.definitionFile keeps whatever value it already
            // had.
            Params.definitionFile = this.definitionFile;
        }

        // Open the definition file
        try {
            Params.OpenDefinitionFile();
            setLookAndFeel();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        // Location 1 gets its own splash image; any other location uses the default one.
        if (Params.location == 1) {
            splashscreen = new SplashWindow(this, "Images/splash_ire.jpg");
        } else {
            splashscreen = new SplashWindow(this, "Images/splash.jpg");
        }

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                // The splash covers the slow setup in this constructor and is closed once the
                // frame first opens.
                splashscreen.dispose();
            }

            @Override
            public void windowClosing(WindowEvent e) {

                int option;

                // Because of DO_NOTHING_ON_CLOSE below, closing the window only asks, and nothing
                // happens unless the user answers Yes.
                option = JOptionPane.showConfirmDialog(Params.frame, "Exit HSL?", "Exit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (option == JOptionPane.YES_OPTION) {

                    dispose();

                    // The reminder thread is created only at the end of the constructor, hence the
                    // null check.
                    if (Params.myTaskRemindersThread != null) {
                        Params.myTaskRemindersThread.cancel();
                    }

                    Params.navigation.AppExit();
                }
            }
        });

        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Set before navigation, dialogs and logon are built below, since those read the frame and
        // look-and-feel code from Params.
        Params.frame = this;
        Params.applicationLF = applicationLF;

        if (Params.database.equalsIgnoreCase("DERBY")) {

            NetworkServerControl serverControl = null;
            boolean serverRunning = false;

            try {

                // Try and ping the Derby Server first, if that fails, then try to start the server.
                serverControl = new NetworkServerControl(InetAddress.getByName(Params.db_server), Integer.parseInt(Params.db_port));
                // Any exception in this block, whether from resolving the host, parsing the port
                // or the ping, is taken to mean the server is not running.
                serverControl.ping();

                serverRunning = true;
            } catch (Exception e1) {
                // Derby server is not running
            }

            if (!serverRunning) {

                System.out.println("Starting Derby network server");

                try {
                    serverControl.start(null);
                    // The server comes up in the background: pinging for up to 10 seconds makes
                    // the program exit now if it did not come up, rather than fail later at
                    // connect time.
                    for (int i = 0; ; i++) {
                        try {
                            serverControl.ping();
                            break;
                        } catch (Exception e) {
                            // After 51 failed pings (i from 0 to 50, with 50 sleeps of 200 ms),
                            // the last error is rethrown to the outer catch, which shows it and
                            // exits.
                            if (i == 50) throw e;
                            Thread.sleep(200);
                        }
                    }
                } catch (Exception ex) {

                    JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    System.exit(0);
                }
            }
        }

        // Open the connections to the database
        try {
            Params.OpenDBConnections(false);
        } catch (Exception e) {

            JOptionPane.showMessageDialog(this, "Could Not Connect To The Database\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        // Check version
        try {
            DatabaseVersion.checkVersion();
        } catch (Exception e) {

            JOptionPane.showMessageDialog(this, "Could Not Verify The Database Version\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        // Read parameters from the database
        Params.readParameterDetails();

        try {
            // Runs after parameters are loaded and before Navigation is created; a failure is
            // fatal like the database steps above.
            Accrual.checkExpiredAccruals();
        } catch (Exception e) {

            JOptionPane.showMessageDialog(this, "Could Not Check The Expired Accruals\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        Params.navigation = new Navigation();

        try {
            // Unlike the earlier checks, a failed release check only shows a warning, and startup
            // continues.
            ReleaseNumber.checkNumber();
        } catch (Exception e) {

            JOptionPane.showMessageDialog(this, "Could Not Verify The Release Version\n" + e.getMessage(), "Check For Updates", JOptionPane.WARNING_MESSAGE);
        }

        // Intialise/connect to the Crystal Reports Engine for Java in the background
        new InitCrystalReports().start();

        // Build the application frame
        setBackground(Color.white);
        setTitle(Params.licensedApplicationTitle);
        setIconImage(Images.iconImage);
        // This menu bar is replaced after logon by the one that createMenuBar builds below.
        setJMenuBar(Params.navigation.getMenuBar());
        getContentPane().add(Params.navigation.getToolBar(), "North");
        getContentPane().add(Params.navigation.getNavigationPanel(), "Center");
        getContentPane().add(Params.navigation.getStatusBar(), "South");

        pack();

        // Centre the Frame
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres by preferred size. For example, a 900x700 frame on a 1280x1024 screen goes to
        // (190, 162), and an over-tall frame is placed as if it were half the screen high.
        Dimension frameSize = getPreferredSize();

        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height / 2;
        }

        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }

        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // Params.location is used as an index into Params.locations, so it has to be within that
        // array's bounds.
        Params.navigation.location.setText(" " + Params.locations[Params.location]);
        Params.navigation.environment.setText(" " + Params.environment);

        setVisible(true);

        // Logon
        if (Params.securityEnabled) {

            Params.userLogon = new Logon(this);

            // A result of 0 from logonUser ends the application through AppExit; any other result
            // continues with that user's ID.
            if (Params.userLogon.logonUser() == 0) {
                Params.navigation.AppExit();
            } else {
                Params.userID = Params.userLogon.getUserID();
            }

        } else {
            // With security off, everything runs under the fixed user ID SYSTEM.
            Params.userID = "SYSTEM";
        }

        // Build the menubar
        Params.navigation.createMenuBar();
        setJMenuBar(Params.navigation.getMenuBar());

        setVisible(true);

        Params.navigation.showScreen("Title", false);

        // Task Reminders
        Params.myTaskRemindersThread = new MyTaskRemindersThread();
        Params.myTaskRemindersThread.start();
    }

    /**
     * Only locations 0 and 1 set a theme, and any other value leaves the current look and feel. A
     * failure shows a message but does not stop startup.
     */
    private static void setLookAndFeel() {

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
            JOptionPane.showMessageDialog(Params.frame, "Could Not Set Look & Feel\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
