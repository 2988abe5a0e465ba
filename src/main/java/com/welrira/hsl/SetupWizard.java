/*
 * Builds a two-card wizard and, on Finish, turns the entered settings into a database and a
 * definition file. The constructor adds both cards and calls setStep(NEXT) once, moving step from
 * 0 to 1. Back and Next then move the step counter, and Next on FINAL_STEP calls finish instead.
 * finish checks the server, port and name, then copies every field into the static Params settings
 * before createDatabase and writeDefinitionFile read them, so the copy has to come first. An
 * exception from either step keeps the wizard open with its message shown; success disposes the
 * Setup frame and calls launchApplication.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import org.apache.derby.drda.NetworkServerControl;

/**
 * The setup program's wizard, shown in the Setup frame. Step 1 greets, step 2 takes the location
 * and the database settings. Finish makes the database (starting the Derby network server if it
 * is not running) from the schema script /com/welrira/hsl/hsl.sql, writes the definition file
 * Params.definitionFile that Params.OpenDefinitionFile reads, closes the Setup frame and starts the
 * application.
 */
class SetupWizard extends JPanel {

    /**
     * NEXT and PREVIOUS are the directions setStep takes; FINAL_STEP is the number of the last
     * card, the one on which the Next button becomes Finish.
     */
    private static final int NEXT = 0;
    private static final int PREVIOUS = 1;
    private static final int FINAL_STEP = 2;

    private Setup parent;
    private CardLayout setupPanelLayout = new CardLayout();
    private JPanel setupPanel = new JPanel();

    private JComboBox location = new JComboBox(Params.locations);
    private TextField environment = new TextField(20);
    private TextField dbServer = new TextField(20);
    private TextField dbPort = new TextField(6);
    private TextField dbName = new TextField(20);
    private TextField dbUsername = new TextField(20);
    private JPasswordField dbPassword = new JPasswordField(20);

    private JButton back = new JButton("< Back");
    private JButton next = new JButton("Next >");
    private JButton cancel = new JButton("Cancel");

    /**
     * Number of the card shown. It is 0 only until the constructor's setStep call, and the card
     * names "1" and "2" are these numbers as strings.
     */
    private int step = 0;

    SetupWizard(Setup parent) {

        this.parent = parent;

        // Closing the frame goes through cancel, which asks first
        parent.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        setupPanel.setLayout(setupPanelLayout);
        setupPanel.add(step1Panel(), "1");
        setupPanel.add(step2Panel(), "2");

        setLayout(new BorderLayout());
        add(setupPanel, BorderLayout.CENTER);
        add(navigationPanel(), BorderLayout.SOUTH);
        setBorder(new EmptyBorder(0, 0, 5, 0));

        // Moves step from 0 to 1, so card "1" is shown with Back disabled.
        setStep(NEXT);
    }

    private JPanel step1Panel() {

        JPanel textPanel = new JPanel();
        textPanel.setLayout(new GridLayout(3, 0, 0, 5));
        textPanel.add(new JLabel("Welcome to the HSL setup."));
        textPanel.add(new JLabel("On the next page give the location and the database to use."));
        textPanel.add(new JLabel("Finish then makes the database and starts HSL."));
        textPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel step1Panel = new JPanel();
        step1Panel.setLayout(new BorderLayout());
        step1Panel.add(new JLabel(Images.setupTitleIcon), BorderLayout.NORTH);
        step1Panel.add(textPanel, BorderLayout.CENTER);

        return step1Panel;
    }

    /**
     * Filled with the settings already in Params: those of an existing definition file, or the
     * defaults.
     */
    private JPanel step2Panel() {

        // Params.location is an index into Params.locations, the same array the combo box was
        // built from.
        location.setSelectedIndex(Params.location);
        environment.setText(Params.environment);
        dbServer.setText(Params.db_server);
        dbPort.setText(Params.db_port);
        dbName.setText(Params.db_name);
        dbUsername.setText(Params.db_username);
        dbPassword.setText(Params.db_password);

        // labels and fields pair up by index: grid row i holds labels[i] in column 0 and fields[i]
        // in column 1.
        String[] labels = {"Location: ", "Environment: ", "Database server: ", "Port: ", "Database name: ", "User name: ", "Password: "};
        Component[] fields = {location, environment, dbServer, dbPort, dbName, dbUsername, dbPassword};

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 0, 2, 0);

        for (int i = 0; i < labels.length; i++) {
            constraints.gridy = i;
            constraints.gridx = 0;
            detailsPanel.add(new JLabel(labels[i]), constraints);
            constraints.gridx = 1;
            detailsPanel.add(fields[i], constraints);
        }

        JPanel step2Panel = new JPanel();
        step2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        step2Panel.add(detailsPanel);
        step2Panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        return step2Panel;
    }

    private JPanel navigationPanel() {

        back.setMnemonic(KeyEvent.VK_B);
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setStep(PREVIOUS);
            }
        });

        next.setMnemonic(KeyEvent.VK_N);
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Finish shares this button with Next; setStep only changes its text, and this
                // check picks the action.
                if (step == FINAL_STEP) {
                    finish();
                } else {
                    setStep(NEXT);
                }
            }
        });

        cancel.setMnemonic(KeyEvent.VK_C);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                cancel(false);
            }
        });

        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(back);
        navigationPanel.add(next);
        navigationPanel.add(cancel);

        return navigationPanel;
    }

    /**
     * Changes step by one with no bounds check. Callers keep it between 1 and FINAL_STEP because
     * Back is disabled on step 1 and Next on the final step calls finish instead. Example: from
     * step 1, NEXT gives 2, shows card "2", enables Back and relabels Next as "Finish".
     */
    private void setStep(int direction) {

        if (direction == NEXT) {
            step++;
        } else {
            step--;
        }

        setupPanelLayout.show(setupPanel, "" + step);

        back.setEnabled(step > 1);
        next.setText(step == FINAL_STEP ? "Finish" : "Next >");
    }

    /**
     * Ends the setup program; unless an error ended the setup, the user is asked first.
     */
    public void cancel(boolean error) {

        // Passing true skips the confirmation, so a caller can exit after an error without asking.
        if (!error) {
            int option = JOptionPane.showConfirmDialog(parent, "Are you sure you want to exit", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option != JOptionPane.YES_OPTION) return;
        }

        parent.dispose();
        // Ends the whole JVM, not just the setup frame.
        System.exit(0);
    }

    private void finish() {

        // The checks stop at the first failure and put focus on that field. The port only has to
        // parse as an int: "1527" passes, while "15a7" or an empty field fails.
        if (dbServer.getText().trim().equals("")) {
            dbServer.requestFocus();
            JOptionPane.showMessageDialog(parent, "Enter the database server", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            Integer.parseInt(dbPort.getText().trim());
        } catch (NumberFormatException e) {
            dbPort.requestFocus();
            JOptionPane.showMessageDialog(parent, "Enter the port as a number", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (dbName.getText().trim().equals("")) {
            dbName.requestFocus();
            JOptionPane.showMessageDialog(parent, "Enter the database name", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The database type is set to DERBY whatever was entered. The password is taken from the
        // field's char array without trimming, unlike the other fields.
        Params.database = "DERBY";
        Params.location = location.getSelectedIndex();
        Params.environment = environment.getText().trim();
        Params.db_server = dbServer.getText().trim();
        Params.db_port = dbPort.getText().trim();
        Params.db_name = dbName.getText().trim();
        Params.db_username = dbUsername.getText().trim();
        Params.db_password = new String(dbPassword.getPassword());

        // The database work runs on the event thread, so the wait cursor stays until it ends; it
        // is reset on both the error path and the success path.
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // The database is made before the definition file is written, so a failure here writes
            // no file.
            createDatabase();
            writeDefinitionFile();
        } catch (Exception e) {
            parent.setCursor(Cursor.getDefaultCursor());
            JOptionPane.showMessageDialog(parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        parent.setCursor(Cursor.getDefaultCursor());
        parent.dispose();
        parent.launchApplication();
    }

    /**
     * Starts the Derby network server when it does not answer, then creates the database and runs
     * the schema script in one transaction. A database that already holds tables is kept as it is.
     */
    private void createDatabase() throws Exception {

        // getByName throws for a host name it cannot resolve; that exception reaches finish, which
        // shows it in the error dialog.
        NetworkServerControl serverControl = new NetworkServerControl(InetAddress.getByName(Params.db_server), Integer.parseInt(Params.db_port));

        try {
            // ping throws when no server answers on this host and port, and only then is a start
            // attempted.
            serverControl.ping();
        } catch (Exception e) {
            serverControl.start(null);

            // The server takes a moment to come up after start
            boolean serverRunning = false;
            // Polls up to 20 times with 500 ms pauses, about ten seconds, before giving up.
            for (int i = 0; i < 20 && !serverRunning; i++) {
                try {
                    serverControl.ping();
                    serverRunning = true;
                } catch (Exception e2) {
                    Thread.sleep(500);
                }
            }

            if (!serverRunning) {
                throw new Exception("Could not start the Derby network server on " + Params.db_server + ":" + Params.db_port);
            }
        }

        // create=true makes Derby create the database when it does not exist and otherwise just
        // connect to it.
        Class.forName("org.apache.derby.jdbc.ClientDriver");
        Connection connection = DriverManager.getConnection("jdbc:derby://" + Params.db_server + ":" + Params.db_port + "/" + Params.db_name + ";create=true", Params.db_username, Params.db_password);

        try {
            // Looks for any table in the connection's current schema; a single row is enough to
            // treat the database as already set up.
            ResultSet tables = connection.getMetaData().getTables(null, connection.getSchema(), "%", new String[]{"TABLE"});
            boolean hasTables = tables.next();
            tables.close();

            if (hasTables) {
                JOptionPane.showMessageDialog(parent, "The database " + Params.db_name + " already exists and is used as it is", "Setup", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // With autocommit off, the whole schema script is one transaction, and the rollback
            // below undoes statements that already ran.
            connection.setAutoCommit(false);

            try {
                runSchemaScript(connection);
                connection.commit();
            } catch (SQLException ex) {
                connection.rollback();
                // The SQLException is wrapped with its SQLState and vendor code; finish shows this
                // message.
                throw new Exception("Could not make the database\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        } finally {
            // The connection is closed on every path, including the early return for an existing
            // database.
            connection.close();
        }
    }

    /**
     * Runs the statements of the schema script: each ends with ';' at the end of a line, and lines
     * starting with "--" are comments.
     */
    private void runSchemaScript(Connection connection) throws Exception {

        // The leading slash makes the path absolute from the classpath root, not relative to this
        // package.
        InputStream script = SetupWizard.class.getResourceAsStream("/com/welrira/hsl/hsl.sql");

        if (script == null) {
            throw new Exception("The schema script /com/welrira/hsl/hsl.sql is missing");
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(script, "UTF-8"));
        Statement statement = connection.createStatement();

        try {
            StringBuilder sql = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                String trimmedLine = line.trim();

                // Only whole-line comments are skipped, judged after trimming; "--" after SQL on
                // the same line stays in the statement.
                if (trimmedLine.startsWith("--")) {
                    continue;
                }

                // A line ending in ';' completes a statement: its trimmed text without the ';' is
                // added to the lines gathered so far. Example: "create table T (" then "  id
                // int);" runs "create table T (\nid int)". A statement that is empty once trimmed,
                // such as a lone ";", is not run.
                if (trimmedLine.endsWith(";")) {
                    sql.append(trimmedLine, 0, trimmedLine.length() - 1);
                    if (sql.toString().trim().length() > 0) {
                        statement.executeUpdate(sql.toString());
                    }
                    sql.setLength(0);
                } else {
                    // Other lines are kept untrimmed with a newline, so a statement spread over
                    // several lines keeps its layout; text after the last ';' is never run.
                    sql.append(line).append('\n');
                }
            }
        } finally {
            statement.close();
            reader.close();
        }
    }

    /**
     * Writes the settings as plain XML, one element per setting.
     */
    private void writeDefinitionFile() throws Exception {

        // Pairs of element name and value, written in this order. Apart from the wizard's fields,
        // the values come from Params as they stand.
        String[][] settings = {
            {"database", Params.database},
            {"db_server", Params.db_server},
            {"db_port", Params.db_port},
            {"db_name", Params.db_name},
            {"db_username", Params.db_username},
            {"db_password", Params.db_password},
            {"location", "" + Params.location},
            {"environment", Params.environment},
            {"title", Params.licensedApplicationTitle},
            {"reportDirectory", Params.reportDirectory},
            {"attachmentDirectory", Params.attachmentDirectory},
            {"ediTransmissionsDirectory", Params.ediTransmissionsDirectory},
            {"helpDirectory", Params.helpDirectory},
            {"attachmentFtpHostname", Params.attachmentFtpHostname}};

        // Replaces any file already at Params.definitionFile.
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(Params.definitionFile)), "UTF-8");

        try {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            writer.write("<hsl>\n");
            for (int i = 0; i < settings.length; i++) {
                writer.write("  <" + settings[i][0] + ">" + xmlText(settings[i][1]) + "</" + settings[i][0] + ">\n");
            }
            writer.write("</hsl>\n");
        } finally {
            writer.close();
        }
    }

    /**
     * '&' is replaced first so the entities added for '<' and '>' are not escaped again; null
     * becomes an empty element.
     */
    private static String xmlText(String text) {

        if (text == null) return "";

        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
