package com.welrira.hsl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Test helper: starts the program once per test run as a user does, through ApplicationMain with
 * /setup on a new database (target/testdb, Derby on port 1528 or the hsl.test.port property), logs
 * on with a wrong password and then as SYSTEM, and drives its windows.
 */
final class TestApp {

    static final String DEFINITION_FILE = "target/test-hsl.xml";
    static String wrongPasswordMessage;
    private static boolean started;

    static synchronized void start() throws Exception {

        // Set before any work, so the program starts once per run. A later call returns at once
        // even if the first start failed.
        if (started) return;
        started = true;

        // Each run starts on a new database. Files are deleted before their directory.
        deleteTree(new File("target/testdb"));
        try (FileWriter writer = new FileWriter(DEFINITION_FILE)) {
            // The Derby port comes from the hsl.test.port system property, default 1528. The FTP
            // host matches the address ftpServer listens on.
            writer.write("<definition><database>DERBY</database><db_server>localhost</db_server><db_port>" + Integer.getInteger("hsl.test.port", 1528) + "</db_port>"
                         + "<db_name>target/testdb</db_name><db_username>app</db_username><db_password>app</db_password>"
                         + "<location>0</location><environment>Test</environment><attachmentFtpHostname>127.0.0.1</attachmentFtpHostname></definition>");
        }

        // /setup makes the program open the Welcome wizard before the Logon window.
        ApplicationMain.main(new String[] {"/def=" + DEFINITION_FILE, "/setup"});

        Window wizard = window("Welcome");
        click(button(wizard, "Next >"));
        click(button(wizard, "Finish"));

        // Logs on with a wrong password first and keeps the error text in wrongPasswordMessage.
        logon("SYSTEM", "wrong");
        Window error = window("Login Error");
        wrongPasswordMessage = text(error);
        click(button(error, "OK"));
        logon("SYSTEM", "hsl");

        // Waits up to 30 seconds for the SYSTEM logon to finish, then lets pending events run.
        for (int i = 0; i < 300 && !"SYSTEM".equals(Params.userID); i++) Thread.sleep(100);
        onEdt(() -> { });
    }

    private static void logon(String userID, String password) throws Exception {

        Window logon = window("Logon");
        onEdt(() -> {
            find(logon, JTextComponent.class, 0).setText(userID);
            find(logon, JPasswordField.class, 0).setText(password);
        });
        click(button(logon, "Login"));
    }

    /** Waits up to 30 seconds for a showing window with this title. */
    static Window window(String title) throws Exception {

        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                // Only a Dialog or Frame has a title, so other windows never match.
                String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) return w;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No window titled " + title);
    }

    /** Answers the showing message or question dialog with this title and returns its text. */
    static String answer(String title, String buttonText) throws Exception {

        Window dialog = window(title);
        String text = text(dialog);
        click(button(dialog, buttonText));
        return text;
    }

    static String text(Container container) {

        StringBuilder text = new StringBuilder();
        for (JLabel label : all(container, JLabel.class)) {
            if (label.getText() != null) text.append(label.getText()).append('\n');
        }
        for (JOptionPane pane : all(container, JOptionPane.class)) {
            text.append(pane.getMessage()).append('\n');
        }
        return text.toString();
    }

    /** Waits up to 30 seconds for a showing button with this text. */
    static AbstractButton button(Container container, String text) throws Exception {

        for (int i = 0; i < 300; i++) {
            for (AbstractButton b : all(container, AbstractButton.class)) {
                // Only a showing button matches, so a hidden button with the same text is passed
                // over.
                if (text.equals(b.getText()) && b.isShowing()) return b;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No button " + text);
    }

    /** Presses the button later on the event thread, so that a modal dialog it opens does not block the test. */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    static <T> T find(Container container, Class<T> type, int index) {
        // Index counts in depth-first order, each container before its children. Too few matches
        // throws IndexOutOfBoundsException.
        return all(container, type).get(index);
    }

    static <T> List<T> all(Container container, Class<T> type) {

        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            // A matching container is still searched, so its matching children follow it.
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** The first column of the first row of the query, or null. */
    static Object query(String sql, Object... values) throws Exception {

        // Runs on the program's own connection, so it sees rows that connection has not committed.
        PreparedStatement ps = Params.db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
        ResultSet rs = ps.executeQuery();
        Object value = rs.next() ? rs.getObject(1) : null;
        rs.close();
        ps.close();
        return value;
    }

    /** Starts an FTP server on 127.0.0.1:21 with the one user given, who may write under home; the caller stops it. */
    static FtpServer ftpServer(String name, String password, File home) throws Exception {

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    private static void deleteTree(File file) {

        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        // Errors are ignored. A file that cannot be deleted stays.
        file.delete();
    }
}
