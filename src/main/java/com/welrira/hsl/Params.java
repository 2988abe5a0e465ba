package com.welrira.hsl;

import com.welrira.extranet.dataxfer.GenericParser;
import com.welrira.hsl.dataxfer.DataTable;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Static application context: the settings read from the definition file, the database
 * connections and statements, the display formats and lookup lists, the logged-on user and the
 * main objects of the running program, with the helpers that many screens share. Never
 * constructed.
 * <p>
 * The definition file is an XML file (default "hsl.xml" in the working directory, or the file
 * given with /def=) whose root element holds one element per setting, e.g.
 * &lt;db_server&gt;localhost&lt;/db_server&gt;. It may be stored plain or XOR-encoded with
 * DEFINITION_FILE_XORVAL (see EncryptXMLFile); OpenDefinitionFile accepts both.
 */
public class Params {

    /**
     * The XOR value of an encoded definition file.
     */
    public static final int DEFINITION_FILE_XORVAL = 255;

    // Definition file
    public static String definitionFile = "hsl.xml";
    public static String database = "DERBY";
    public static String db_server = "localhost";
    public static String db_port = "1527";
    public static String db_name = "hsldb";
    public static String db_username = "app";
    public static String db_password = "app";
    public static int location = 0;
    public static String environment = "";
    public static String licensedApplicationTitle = "HSL";
    public static String reportDirectory = "Reports";
    public static String attachmentDirectory = "Attachments";
    public static String ediTransmissionsDirectory = "EDI";
    public static String helpDirectory = "Help";
    public static String attachmentFtpHostname = "files.example";
    public static String iconFile = "hsl.ico";
    public static String jarFile = "hsl.jar";
    public static String applicationShortcutLog = "hsl.log";
    public static String applicationShortcutGroupName = "HSL";

    // Old database, read only by the migration jobs; opened when the definition file names one
    private static String old_database = null;
    private static String old_db_server = null;
    private static String old_db_port = null;
    private static String old_db_name = null;
    private static String old_db_username = null;
    private static String old_db_password = null;

    // Run time
    public static byte opSystem = -1;
    public static byte applicationLF = 0;
    public static boolean logFile = false;
    public static JFrame frame = null;
    public static Navigation navigation = null;
    public static CrystalReport crystalReport = null;
    public static Logon userLogon = null;
    public static MyTasks myTasks = null;
    public static MyTasks myTaskReminders = null;
    public static MyTaskRemindersThread myTaskRemindersThread = null;
    public static Vector<File> tempFiles = new Vector<File>();

    // Logged-on user; until the logon is done the user is not SYSTEM, so no menu item is enabled
    public static String userID = "";
    public static String userName = null;
    public static String userType = null;
    public static int userTypeID = 0;
    public static Vector<MenuItemAccelerator> menuItemAccelerators = new Vector<MenuItemAccelerator>();
    public static Vector<MenuItemAccess> menuItemAccess = new Vector<MenuItemAccess>();

    // System parameters (tblParameters, row ID 1)
    public static boolean securityEnabled = false;
    public static boolean useDesktopEmail = true;
    public static boolean removeReLandedStockFromSalesOrder = false;

    // Database connections. db2 is the connection behind db_statement2: it is the same connection
    // as db, so a second cursor sees db's uncommitted work and never waits on its locks.
    public static Connection db = null;
    public static Connection db2 = null;
    public static Connection nextID_db = null;
    public static Connection nextID_db2 = null;
    public static Statement db_statement = null;
    public static Statement db_statement2 = null;
    public static Statement db_statement3 = null;
    public static Statement db_statement4 = null;
    public static Statement db_statement5 = null;
    public static Statement db_statement6 = null;
    public static Connection old_db = null;
    public static Statement old_db_statement = null;
    public static Statement old_db_statement2 = null;
    public static Statement old_db_statement3 = null;
    public static Statement old_db_statement4 = null;
    public static Statement old_db_statement5 = null;

    // Date and time formats (LightDateField / LightDateTimeField), e.g. 05-Mar-2024 14:30
    public static byte dateFormat = LightDateField.DDMMMYYYY_FORMAT;
    public static char dateDelimiter = '-';
    public static byte dateDBFormat = LightDateField.DERBY_FORMAT;
    public static int dateInputFormat = LightDateField.DMY_FORMAT;
    public static byte dateTimeFormat = LightDateTimeField.DDMMMYYYYHHNN_FORMAT;
    public static char timeDelimiter = ':';
    public static byte dateTimeDBFormat = LightDateTimeField.DERBY_FORMAT;

    // Amount formats
    public static AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "£", false, false);
    public static AmountFieldFormat noCurrencyAmountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
    public static AmountFieldFormat GBPAmountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "£", true, false);
    public static AmountFieldFormat EURAmountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "€", true, false);
    public static AmountFieldFormat exchangeRateFormat = new AmountFieldFormat("###,##0.0000", '.', ',', '-', true, "", false, false);
    public static AmountFieldFormat percentageFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
    public static AmountFieldFormat volumeOfLiquidFormat = new AmountFieldFormat("###,##0.000", '.', ',', '-', true, "", false, false);
    public static AmountFieldFormat RHAndDCostAmountFormat = new AmountFieldFormat("###,##0.0000", '.', ',', '-', true, "", false, false);
    public static AmountFieldFormat weeklyStorageCostAmountFormat = new AmountFieldFormat("###,##0.0000", '.', ',', '-', true, "", false, false);

    // Fonts and colours
    public static String defaultFontFace = "Tahoma";
    public static int defaultLabelDetailFontSize = 10;
    public static int defaultReportDetailFontSizeSmall = 7;
    public static Font titleFont = new Font("Dialog", Font.BOLD, 11);
    public static Color titleColour = new Color(0, 51, 153);
    public static Color labelColour = Color.black;
    public static Color noEditColour = new Color(238, 238, 238);

    // Lookup lists. Where a list is indexed by an ID stored in the database, the position of an
    // entry is its ID, and entry 0 is the blank "none" entry.
    public static String[] locations = {"UK", "Ireland"};
    public static String[] customerTypes = {"", "RTM customer", "Customer", "Outlet", "Outlet head office", "Outlet group"};
    public static String[] customerStatus = {"", "Prospect", "On hold", "Closed", "Lapsed", "Active"};
    public static String[] dutyStatus_UK = {"", "Duty paid", "Bonded warehouse", "Export", "Registered consignee"};
    public static String[] dutyStatus_IRE = {"", "Duty paid", "Tax warehouse", "Export", "Registered consignee"};
    /**
     * The index matches dutyStatus_UK. Only entry 1, Duty paid, adds duty.
     */
    public static boolean[] addDutyToOrders_UK = {false, true, false, false, false};
    public static boolean[] addDutyToOrders_IRE = {false, true, false, false, false};
    // Duty suspended flag and code sent to the warehouse for each UK duty status
    public static String[] underBond = {"N", "N", "Y", "Y", "Y"};
    /**
     * The index matches dutyStatus_UK: Bonded warehouse, Export and Registered consignee are sent
     * as Y with BW, EX and RC.
     */
    public static String[] underBondType = {"", "", "BW", "EX", "RC"};
    public static String[] salutations = {"", "Mr", "Mrs", "Miss", "Ms", "Dr", "Prof", "Sir", "Lady", "Lord"};
    public static String[] contactTypes = {"", "Email", "Letter", "Telephone", "Fax", "Meeting", "Text message", "Task"};
    // Index = SendEmail importance type (0 normal, 1 high, 2 low)
    public static String[] emailImportanceTypes = {"Normal", "High", "Low"};
    // Contact parent types: 1 supplier, 2 shipping company, 3 warehouse, 4 customer, 5 pallet
    // service company, 6 courier. Type 0 (no parent) names a real table too, so the lookups run
    // and simply find no row for parent ID 0.
    public static String[] entityTable = {"tblSupplier", "tblSupplier", "tblShippingCompany", "tblWarehouse", "tblCustomer", "tblPalletServiceCompany", "tblCourier"};
    /**
     * Entries pair with entityTable by position. Customers are named by TradingName.
     */
    public static String[] entityName = {"Name", "Name", "Name", "Name", "TradingName", "Name", "Name"};

    // Milliseconds the database server's clock is ahead of the local clock
    private static long serverClockOffset = 0;

    private Params() {
    }

    //----------------------------------------------------------------
    // Definition file
    //----------------------------------------------------------------

    /**
     * Reads the definition file named by definitionFile. Settings that are missing keep their
     * defaults, except the database ones, which must be given.
     */
    public static void OpenDefinitionFile() throws Exception {

        File file = new File(definitionFile);

        if (!file.exists()) {
            throw new Exception("The definition file " + file.getAbsolutePath() + " does not exist");
        }

        DefinitionFileParser parser;

        try {
            // The form is found from the content, not the file name.
            if (isPlainXML(file)) {
                parser = new DefinitionFileParser(file.getPath());
            } else {
                parser = new DefinitionFileParser(file.getPath(), DEFINITION_FILE_XORVAL);
            }
        } catch (SAXException e) {
            throw new Exception("The definition file " + file.getAbsolutePath() + " could not be read\n" + e.getMessage());
        }

        Hashtable<String, String> values = parser.getValues();

        database = getRequiredValue(values, "database");
        db_server = getRequiredValue(values, "db_server");
        db_port = getRequiredValue(values, "db_port");
        db_name = getRequiredValue(values, "db_name");
        db_username = getValue(values, "db_username", db_username);
        db_password = getValue(values, "db_password", db_password);

        try {
            // An empty <location/> gives "", which fails the parse.
            location = Integer.parseInt(getValue(values, "location", "" + location));
        } catch (NumberFormatException e) {
            throw new Exception("The location in the definition file must be a number");
        }

        // location indexes locations and picks the local currency: 1 gives EUR and €, anything
        // else GBP and £.
        if (location < 0 || location >= locations.length) {
            throw new Exception("The location in the definition file must be 0 (" + locations[0] + ") or 1 (" + locations[1] + ")");
        }

        environment = getValue(values, "environment", environment);
        licensedApplicationTitle = getValue(values, "title", licensedApplicationTitle);
        reportDirectory = getValue(values, "reportDirectory", reportDirectory);
        attachmentDirectory = getValue(values, "attachmentDirectory", attachmentDirectory);
        ediTransmissionsDirectory = getValue(values, "ediTransmissionsDirectory", ediTransmissionsDirectory);
        helpDirectory = getValue(values, "helpDirectory", helpDirectory);
        attachmentFtpHostname = getValue(values, "attachmentFtpHostname", attachmentFtpHostname);

        // A null default marks an old setting as not given, so OpenDBConnections can use the main
        // one.
        old_database = getValue(values, "old_database", null);
        old_db_server = getValue(values, "old_db_server", null);
        old_db_port = getValue(values, "old_db_port", null);
        old_db_name = getValue(values, "old_db_name", null);
        old_db_username = getValue(values, "old_db_username", null);
        old_db_password = getValue(values, "old_db_password", null);

        // The local currency follows the location
        if (location == 1) {
            // Only amountFormat follows the location. GBPAmountFormat and EURAmountFormat keep
            // their own symbols.
            amountFormat.setCurrencySymbol("€");
        } else {
            amountFormat.setCurrencySymbol("£");
        }
    }

    /**
     * A plain file starts (after an optional byte order mark and white space) with '<'.
     */
    private static boolean isPlainXML(File file) throws IOException {

        byte[] content = Files.readAllBytes(file.toPath());
        int i = 0;

        // A UTF-8 byte order mark (EF BB BF) is skipped.
        if (content.length >= 3 && (content[0] & 0xFF) == 0xEF && (content[1] & 0xFF) == 0xBB && (content[2] & 0xFF) == 0xBF) {
            i = 3;
        }

        while (i < content.length && Character.isWhitespace((char) content[i])) {
            i++;
        }

        // An empty or all-blank file is not plain, so it goes to the XOR-encoded reader.
        return i < content.length && content[i] == '<';
    }

    private static String getRequiredValue(Hashtable<String, String> values, String name) throws Exception {

        String value = values.get(name);

        if (value == null || value.equals("")) {
            throw new Exception("The definition file " + definitionFile + " does not give the " + name);
        }

        return value;
    }

    private static String getValue(Hashtable<String, String> values, String name, String defaultValue) {

        String value = values.get(name);

        if (value == null) {
            return defaultValue;
        }

        return value;
    }

    /**
     * Collects the text of every element that holds only text, by element name.
     */
    private static class DefinitionFileParser extends GenericParser {

        // No initialiser: the walk runs inside the GenericParser constructor, before field
        // initialisers of this class would run.
        private Hashtable<String, String> values;
        private Node documentNode;

        DefinitionFileParser(String xmlFile) throws IOException, SAXException {
            super(xmlFile);
        }

        DefinitionFileParser(String xmlFile, int XORVAL) throws IOException, SAXException {
            super(xmlFile, XORVAL);
        }

        Hashtable<String, String> getValues() {

            if (values == null) {
                values = new Hashtable<String, String>();
            }

            return values;
        }

        public void documentNode(Node node) throws IOException {
            documentNode = node;
            processChildren(node);
        }

        public void elementNode(Node node) throws IOException {

            Node child = node.getFirstChild();

            // An empty element stores "". getRequiredValue rejects that, but getValue returns it
            // as given, so <db_password/> sets an empty password rather than keeping the default.
            if (child == null) {
                getValues().put(node.getNodeName(), "");
            } else if (child.getNextSibling() == null && child.getNodeType() == Node.TEXT_NODE) {
                getValues().put(node.getNodeName(), child.getNodeValue().trim());
            } else {
                // Anything else is walked into, so settings nested in a grouping element are found
                // by their own names. Text mixed with other children is dropped, because textNode
                // does nothing.
                processChildren(node);
            }
        }

        public void textNode(Node node) {
        }

        public void cdatasectionNode(Node node) {
        }

        public void commentNode(Node node) {
        }

        public void processinstructionNode(Node node) {
        }

        public void entityreferenceNode(Node node) {
        }

        public void documenttypeNode(Node node) {
        }

        public void attributeNode(Node elementNode, Node attributeNode) {
        }

        public Node getDocumentNode() {
            return documentNode;
        }
    }

    //----------------------------------------------------------------
    // Database connections
    //----------------------------------------------------------------

    private static String getDatabaseURL(String database, String server, String port, String name) throws SQLException {

        if (database != null && database.equalsIgnoreCase("DERBY")) {
            return "jdbc:derby://" + server + ":" + port + "/" + name;
        }

        throw new SQLException("Database type " + database + " is not supported");
    }

    /**
     * Opens the program's connections and statements. Callers commit and roll back themselves,
     * so autoCommit is normally false. When the definition file names an old database, its
     * connection and statements (read by the migration jobs) are opened too.
     */
    public static void OpenDBConnections(boolean autoCommit) throws Exception {

        if (database.equalsIgnoreCase("DERBY")) {
            // This loads the Derby network client driver so that DriverManager can find it.
            Class.forName("org.apache.derby.jdbc.ClientDriver");
        }

        String url = getDatabaseURL(database, db_server, db_port, db_name);

        db = DriverManager.getConnection(url, db_username, db_password);
        db.setAutoCommit(autoCommit);
        // db2 is the same object as db, not a second connection. Every db_statement therefore runs
        // in one transaction, and CloseDBConnections closes it once, through db.
        db2 = db;
        // The two nextID connections are separate from db. A commit or rollback on either of them
        // leaves db's pending work as it is.
        nextID_db = DriverManager.getConnection(url, db_username, db_password);
        nextID_db.setAutoCommit(autoCommit);
        nextID_db2 = DriverManager.getConnection(url, db_username, db_password);
        nextID_db2.setAutoCommit(autoCommit);

        db_statement = db.createStatement();
        db_statement2 = db2.createStatement();
        db_statement3 = db.createStatement();
        db_statement4 = db.createStatement();
        db_statement5 = db.createStatement();
        db_statement6 = db.createStatement();

        // This must follow the opening of db, because it queries db.
        readServerClockOffset();

        // The old database opens only when old_db_name is given. Each other old setting that is
        // missing falls back on the main one.
        if (old_db_name != null && !old_db_name.equals("")) {

            String oldURL = getDatabaseURL(old_database == null ? database : old_database,
                                           old_db_server == null ? db_server : old_db_server,
                                           old_db_port == null ? db_port : old_db_port,
                                           old_db_name);

            old_db = DriverManager.getConnection(oldURL,
                                                 old_db_username == null ? db_username : old_db_username,
                                                 old_db_password == null ? db_password : old_db_password);
            old_db.setAutoCommit(autoCommit);
            old_db_statement = old_db.createStatement();
            old_db_statement2 = old_db.createStatement();
            old_db_statement3 = old_db.createStatement();
            old_db_statement4 = old_db.createStatement();
            old_db_statement5 = old_db.createStatement();
        }
    }

    /**
     * Rolls back whatever is still open and closes every connection; errors are ignored, as this
     * runs on the way out.
     */
    public static void CloseDBConnections() {

        // Statements are closed before their connections.
        Statement[] statements = {db_statement, db_statement2, db_statement3, db_statement4, db_statement5, db_statement6,
                                  old_db_statement, old_db_statement2, old_db_statement3, old_db_statement4, old_db_statement5};

        for (int i = 0; i < statements.length; i++) {
            // Each close has its own try, so one failure does not stop the rest.
            try {
                if (statements[i] != null) {
                    statements[i].close();
                }
            } catch (SQLException e) {
            }
        }

        // db2 is not listed, because it is db.
        Connection[] connections = {db, nextID_db, nextID_db2, old_db};

        for (int i = 0; i < connections.length; i++) {
            try {
                if (connections[i] != null && !connections[i].isClosed()) {
                    // JDBC rejects rollback in auto-commit mode, so rollback is called only when
                    // auto-commit is off.
                    if (!connections[i].getAutoCommit()) {
                        connections[i].rollback();
                    }
                    connections[i].close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * A new connection of its own (auto-commit off) for work that runs beside the main one, e.g.
     * in a background thread. The caller closes it.
     */
    public static Connection getDBConnection() throws SQLException {

        Connection connection = DriverManager.getConnection(getDatabaseURL(database, db_server, db_port, db_name), db_username, db_password);
        // Auto-commit is off whatever OpenDBConnections was given, so the caller commits.
        connection.setAutoCommit(false);

        return connection;
    }

    public static Statement getDBStatement(Connection connection) throws SQLException {
        return connection.createStatement();
    }

    //----------------------------------------------------------------
    // System parameters, access and accelerators
    //----------------------------------------------------------------

    /**
     * Reads the system parameters from tblParameters (row ID 1). Without that row the defaults
     * stay; a database error is shown and the defaults stay too.
     */
    public static void readParameterDetails() {

        String query = " select SecurityEnabled," +
                       "        UseDesktopEmail," +
                       "        RemoveReLandedStockFromSalesOrder" +
                       " from   tblParameters" +
                       " where  ID = 1";

        try {
            // This needs db, so it runs only after OpenDBConnections.
            PreparedStatement ps = db.prepareStatement(query);
            ResultSet resultSet = ps.executeQuery();

            if (resultSet.next()) {
                // Only 'T' sets security. Null or any other value leaves it off.
                securityEnabled = "T".equals(resultSet.getString(1));
                // Unset means use the desktop's mail program
                useDesktopEmail = !"F".equals(resultSet.getString(2));
                removeReLandedStockFromSalesOrder = "T".equals(resultSet.getString(3));
            }

            resultSet.close();
            ps.close();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(frame, "Could not read the system parameters\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Stores the security setting in tblParameters (row ID 1, created when missing). It runs on a
     * connection of its own, so that work pending on the main connection is not committed with
     * it.
     */
    public static void setSecurityEnabled(boolean securityEnabled) throws Exception {

        String flag = securityEnabled ? "T" : "F";
        Connection connection = null;

        try {
            connection = getDBConnection();

            PreparedStatement update = connection.prepareStatement(" update tblParameters set SecurityEnabled = ? where ID = 1");
            update.setString(1, flag);
            int rows = update.executeUpdate();
            update.close();

            if (rows == 0) {
                // The insert sets only ID and SecurityEnabled. The other flags read back as null,
                // which the readers take as UseDesktopEmail on and
                // RemoveReLandedStockFromSalesOrder off.
                PreparedStatement insert = connection.prepareStatement(" insert into tblParameters (ID, SecurityEnabled) values (1, ?)");
                insert.setString(1, flag);
                insert.executeUpdate();
                insert.close();
            }

            connection.commit();
        } catch (SQLException ex) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e) {
                }
            }
            throw new Exception("Could not save the security setting\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                }
            }
        }

        // This is reached only after the commit, so a failure leaves the running value as it was.
        Params.securityEnabled = securityEnabled;
    }

    /**
     * True when the logged-on user may delete records: always for SYSTEM, else as the user's
     * DeleteRecords right in tblAccessRights says.
     */
    public static boolean deleteRecordsEnabled() throws Exception {

        if (userID.equals("SYSTEM")) {
            return true;
        }

        boolean deleteRecords = false;

        try {
            PreparedStatement ps = db.prepareStatement(" select DeleteRecords from tblAccessRights where UserID = ?");
            ps.setString(1, userID);
            ResultSet resultSet = ps.executeQuery();

            // A user with no rights row has no delete right.
            if (resultSet.next()) {
                deleteRecords = "T".equals(resultSet.getString(1));
            }

            resultSet.close();
            ps.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        return deleteRecords;
    }

    /**
     * Loads the menu items the user's type may use (tblMenuAccess). SYSTEM needs none, as it may
     * use every item.
     */
    public static void setupMenuItemAccess() {

        // The list is reset before the SYSTEM check, so a SYSTEM logon after another user keeps
        // none of that user's items.
        menuItemAccess = new Vector<MenuItemAccess>();

        if (userID.equals("SYSTEM")) {
            return;
        }

        try {
            PreparedStatement ps = db.prepareStatement(" select MenuName, MenuItemName from tblMenuAccess where UserType = ?");
            // Access is granted by user type, but accelerators are looked up by user.
            ps.setInt(1, userTypeID);
            ResultSet resultSet = ps.executeQuery();

            while (resultSet.next()) {
                String menuName = resultSet.getString(1);
                String menuItemName = resultSet.getString(2);

                // Rows with a null name are skipped, and names are trimmed of surrounding white
                // space.
                if (menuName != null && menuItemName != null) {
                    menuItemAccess.addElement(new MenuItemAccess(menuName.trim(), menuItemName.trim()));
                }
            }

            resultSet.close();
            ps.close();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(frame, "Could not read the menu access\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Loads the user's menu shortcut keys (tblMenuAccelerator). The key is stored in the form
     * KeyStroke.getKeyStroke(String) reads, e.g. "ctrl shift F5"; an unreadable key is skipped.
     */
    public static void setupMenuItemAccelerators() {

        menuItemAccelerators = new Vector<MenuItemAccelerator>();

        try {
            PreparedStatement ps = db.prepareStatement(" select MenuName, MenuItemName, Accelerator from tblMenuAccelerator where UserID = ?");
            ps.setString(1, userID);
            ResultSet resultSet = ps.executeQuery();

            while (resultSet.next()) {
                String menuName = resultSet.getString(1);
                String menuItemName = resultSet.getString(2);
                String accelerator = resultSet.getString(3);
                KeyStroke keyStroke = null;

                if (accelerator != null) {
                    // getKeyStroke returns null for text it cannot read, and the check below skips
                    // that row.
                    keyStroke = KeyStroke.getKeyStroke(accelerator.trim());
                }

                if (menuName != null && menuItemName != null && keyStroke != null) {
                    menuItemAccelerators.addElement(new MenuItemAccelerator(menuName.trim(), menuItemName.trim(), keyStroke));
                }
            }

            resultSet.close();
            ps.close();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(frame, "Could not read the menu shortcuts\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Every table of the database, with its primary key columns and a description made from its
     * name, e.g. tblProductNutrition gives "Product nutrition". The tables and their spelling are
     * those of the schema script (hsl.sql, in the order it creates them); without the script, the
     * tables of the connection's schema.
     */
    public static Vector<DataTable> getDataTables() {

        Vector<DataTable> tables = new Vector<DataTable>();

        try {
            DatabaseMetaData metaData = db.getMetaData();
            // Derby stores unquoted names in upper case, hence the upper-case user name as the
            // default schema.
            String schema = db_username.toUpperCase();

            // Throwable is caught, not SQLException, because a driver without getSchema fails with
            // AbstractMethodError, which is an Error.
            try {
                schema = db.getSchema();
            } catch (Throwable e) {
                // Older drivers: the default schema is the user name
            }

            Vector<String> tableNames = getSchemaScriptTables();

            // The metadata is read only when the script gives no tables.
            if (tableNames.size() == 0) {
                ResultSet tableSet = metaData.getTables(null, schema, "%", new String[]{"TABLE"});

                while (tableSet.next()) {
                    tableNames.addElement(tableSet.getString("TABLE_NAME"));
                }

                tableSet.close();
            }

            for (int i = 0; i < tableNames.size(); i++) {
                String tableName = tableNames.elementAt(i);
                Vector<String> keys = new Vector<String>();
                // Unquoted names are stored in upper case
                ResultSet keySet = metaData.getPrimaryKeys(null, schema, tableName.toUpperCase());

                while (keySet.next()) {
                    keys.addElement(keySet.getString("COLUMN_NAME"));
                }

                keySet.close();

                // A table without a primary key gets an empty key array.
                tables.addElement(new DataTable(tableName, getTableDescription(tableName), keys.toArray(new String[0])));
            }
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(frame, "Could not read the database tables\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        return tables;
    }

    /**
     * The names of the tables the schema script creates, in its order; none when the script
     * cannot be read.
     */
    private static Vector<String> getSchemaScriptTables() {

        Vector<String> tableNames = new Vector<String>();
        // The name is resolved relative to this class's package.
        InputStream script = Params.class.getResourceAsStream("hsl.sql");

        if (script == null) {
            return tableNames;
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(script, "UTF-8"));
            // Both quoted and unquoted names match. The \b stops a word such as "recreate" from
            // matching.
            Pattern createTable = Pattern.compile("(?i)\\bcreate\\s+table\\s+\"?(\\w+)\"?");
            String line;

            while ((line = reader.readLine()) != null) {
                // The "--" comment is cut off before matching, so a commented-out create table is
                // not listed.
                int comment = line.indexOf("--");

                if (comment >= 0) {
                    line = line.substring(0, comment);
                }

                Matcher matcher = createTable.matcher(line);

                while (matcher.find()) {
                    // A table created twice is listed once, at its first position.
                    if (!tableNames.contains(matcher.group(1))) {
                        tableNames.addElement(matcher.group(1));
                    }
                }
            }

            reader.close();
        } catch (IOException e) {
            // A partial list is dropped, so a read error falls back on the metadata as if there
            // were no script.
            tableNames.removeAllElements();
        }

        return tableNames;
    }

    private static String getTableDescription(String tableName) {

        String name = tableName;

        // The prefix is dropped whatever its case.
        if (name.toLowerCase().startsWith("tbl")) {
            name = name.substring(3);
        }

        // Derby returns unquoted names in upper case, so words can only be split on mixed case
        if (name.equals(name.toUpperCase())) {
            // All-capital names cannot be split, e.g. TBLPRODUCTNUTRITION gives
            // "Productnutrition".
            return name.substring(0, 1) + name.substring(1).toLowerCase();
        }

        StringBuilder description = new StringBuilder();

        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);

            // A capital starts a word only after a character that is not a capital, so runs of
            // capitals stay together. tblStockItem gives "Stock item" and tblVATRate gives
            // "VATRate".
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1))) {
                description.append(' ').append(Character.toLowerCase(c));
            } else {
                description.append(c);
            }
        }

        return description.toString();
    }

    //----------------------------------------------------------------
    // Date and time
    //----------------------------------------------------------------

    /**
     * The date and time of the database server, so that every client works to the same clock: the
     * local clock corrected by the difference to the server's clock measured when the connections
     * were opened (see readServerClockOffset).
     */
    public static Calendar getCurrentTime() {

        Calendar now = Calendar.getInstance();

        // A new Calendar is made on each call, so callers may change the result.
        now.setTimeInMillis(now.getTimeInMillis() + serverClockOffset);

        return now;
    }

    /**
     * Measures how far the database server's clock is ahead of the local one. When the server
     * cannot say, the local clock is used as it is.
     */
    private static void readServerClockOffset() {

        serverClockOffset = 0;

        if (!database.equalsIgnoreCase("DERBY")) {
            return;
        }

        try {
            PreparedStatement ps = db.prepareStatement("values current_timestamp");
            // before is read after prepareStatement, so only the query's round trip is halved.
            long before = System.currentTimeMillis();
            ResultSet resultSet = ps.executeQuery();

            if (resultSet.next()) {
                long after = System.currentTimeMillis();
                // The local time is taken as the midpoint of the round trip. For example, before
                // 1000, after 1040 and a server time of 1520 give 1520 - 1020 = 500 ms ahead.
                serverClockOffset = resultSet.getTimestamp(1).getTime() - (before + after) / 2;
            }

            resultSet.close();
            ps.close();
        } catch (SQLException e) {
            serverClockOffset = 0;
        }
    }

    /**
     * Today (see getCurrentTime) at midnight.
     */
    public static Calendar getCurrentDate() {

        Calendar today = getCurrentTime();

        // The fields are cleared in the default time zone.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return today;
    }

    /**
     * A length of time given in seconds as words, e.g. 93784 gives "1 day 2 hours 3 minutes" (with
     * showSeconds, "1 day 2 hours 3 minutes 4 seconds"). Less than a minute without showSeconds
     * gives "0 minutes".
     */
    public static String formatTime(long seconds, boolean showSeconds) {

        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        // seconds % 3600 works because a day is a whole number of hours. For example, 3660 gives
        // "1 hour 1 minute".
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        String time = "";

        time = appendTimeUnit(time, days, "day");
        time = appendTimeUnit(time, hours, "hour");
        time = appendTimeUnit(time, minutes, "minute");

        if (showSeconds) {
            time = appendTimeUnit(time, secs, "second");

            if (time.equals("")) {
                time = "0 seconds";
            }
        } else if (time.equals("")) {
            time = "0 minutes";
        }

        return time;
    }

    private static String appendTimeUnit(String time, long count, String unit) {

        if (count == 0) {
            return time;
        }

        if (!time.equals("")) {
            time += " ";
        }

        // A count of 1 takes the singular.
        return time + count + " " + unit + (count == 1 ? "" : "s");
    }

    /**
     * Writes a time-stamped line to the output (the log file when /log= was given).
     */
    public static void log(String message) {

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The stamp uses the local clock, not getCurrentTime.
        System.out.println(timeFormat.format(Calendar.getInstance().getTime()) + " " + message);
    }

    //----------------------------------------------------------------
    // Numbers
    //----------------------------------------------------------------

    /**
     * Rounds half up to the given number of decimal places, e.g. 2.675 gives 2.68. NaN (a share
     * of nothing, 0 / 0) gives 0; infinite values are returned as they are.
     */
    public static double round(double value, int decimalPlaces) {

        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.isNaN(value) ? 0 : value;
        }

        // Double.toString gives the shortest decimal that reads back as the same double, here
        // "2.675", so HALF_UP gives 2.68. new BigDecimal(value) would see 2.67499999... and give
        // 2.67.
        return new BigDecimal(Double.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * As round(double, int), working from the float's own decimal form, so 2.675f gives 2.68.
     */
    public static double round(float value, int decimalPlaces) {

        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return Float.isNaN(value) ? 0 : value;
        }

        // Float.toString keeps the float's own digits. Widening 2.675f to double first would give
        // 2.6749999523... and so 2.67.
        return new BigDecimal(Float.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
    }

    //----------------------------------------------------------------
    // Text
    //----------------------------------------------------------------

    /**
     * The parts that are not empty, joined by ", ". Parts keep any leading line break the caller
     * put in front of them, e.g. "\nLondon", so they can be laid out on lines.
     */
    public static String formatAddress(String line1, String line2, String line3, String town, String county, String postcode, String country) {

        String[] parts = {line1, line2, line3, town, county, postcode, country};
        String address = "";

        for (int i = 0; i < parts.length; i++) {
            // A part of only white space counts as empty, and a kept part loses only trailing
            // white space. For example, "1 High St", null and "\nLeeds " give "1 High St,
            // \nLeeds".
            if (parts[i] != null && !parts[i].trim().equals("")) {
                if (!address.equals("")) {
                    address += ", ";
                }
                address += stripTrailing(parts[i]);
            }
        }

        return address;
    }

    public static String formatAddress(Address address) {

        if (address == null) {
            return "";
        }

        return formatAddress(address.getLine1(), address.getLine2(), address.getLine3(), address.getTown(), address.getCounty(), address.getPostcode(), address.getCountry());
    }

    /**
     * The parts that are not empty, trimmed, one to a line.
     */
    public static String formatMultilineAddress(String line1, String line2, String line3, String town, String county, String postcode, String country) {

        String[] parts = {line1, line2, line3, town, county, postcode, country};
        String address = "";

        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !parts[i].trim().equals("")) {
                if (!address.equals("")) {
                    address += "\n";
                }
                address += parts[i].trim();
            }
        }

        return address;
    }

    private static String stripTrailing(String text) {

        int end = text.length();

        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }

        return text.substring(0, end);
    }

    /**
     * Salutation, forenames and surname, those that are not empty, joined by spaces, e.g.
     * "Mr John Smith".
     */
    public static String formatName(String salutation, String forenames, String surname) {

        String[] parts = {salutation, forenames, surname};
        String name = "";

        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !parts[i].trim().equals("")) {
                if (!name.equals("")) {
                    name += " ";
                }
                name += parts[i].trim();
            }
        }

        return name;
    }

    /**
     * The name a customer is shown and looked up by: the name followed by the address parts that
     * are given, e.g. "Corner Shop (1 High Street, Leeds, LS1 1AA)", so that customers sharing a
     * name can be told apart.
     */
    public static String getCustomerName(String customerName, String addressLine1, String addressTown, String addressPostcode) {

        // A null name becomes "".
        String name = (customerName == null) ? "" : customerName.trim();
        String[] parts = {addressLine1, addressTown, addressPostcode};
        String address = "";

        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !parts[i].trim().equals("")) {
                if (!address.equals("")) {
                    address += ", ";
                }
                address += parts[i].trim();
            }
        }

        // With no address parts, the name is returned without brackets.
        if (address.equals("")) {
            return name;
        }

        return name + " (" + address + ")";
    }

    /**
     * Each word with a capital first letter and the rest in lower case, e.g. "THE RED LION" gives
     * "The Red Lion". A letter following a letter, a digit or an apostrophe is lowered.
     */
    public static String initCap(String text) {

        StringBuilder result = new StringBuilder(text.length());
        boolean startOfWord = true;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            if (startOfWord) {
                result.append(Character.toUpperCase(c));
            } else {
                result.append(Character.toLowerCase(c));
            }

            // Example: "o'neill's BAR-grill" gives "O'neill's Bar-Grill". Empty text gives "", and
            // text must not be null.
            startOfWord = !(Character.isLetterOrDigit(c) || c == '\'');
        }

        return result.toString();
    }

    /**
     * Breaks the text into lines no wider than width (pixels) in the font.
     */
    public static Vector<TextLayout> getSplitLines(String text, Font font, int width) {

        Vector<TextLayout> lines = new Vector<TextLayout>();

        if (text == null || text.equals("")) {
            return lines;
        }

        AttributedString attributedText = new AttributedString(text);
        attributedText.addAttribute(TextAttribute.FONT, font);

        // The context has no transform and uses antialiasing and fractional metrics. Widths are
        // measured under these settings.
        LineBreakMeasurer measurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null, true, true));

        // Each nextLayout moves the position on, so the loop ends at the end of the text.
        while (measurer.getPosition() < text.length()) {
            lines.addElement(measurer.nextLayout(width));
        }

        return lines;
    }

    /**
     * The file an Excel report with this title is written to: the title (characters that a file
     * name cannot hold replaced by '_') with .xlsx in the temporary directory. An earlier report
     * of the same title is overwritten.
     */
    public static File getReportFile(String reportTitle) {

        // Example: "Sales: Q1/Q2" gives "Sales_ Q1_Q2". A blank title gives "Report".
        String fileName = reportTitle.replaceAll("[\\\\/:*?\"<>|]", "_").trim();

        if (fileName.equals("")) {
            fileName = "Report";
        }

        return new File(System.getProperty("java.io.tmpdir"), fileName + ".xlsx");
    }

    //----------------------------------------------------------------
    // Costs
    //----------------------------------------------------------------

    private static String getLocalCurrencyCode() {
        return (location == 1) ? "EUR" : "GBP";
    }

    /**
     * The date to price at: the field's date, or today when it has none.
     */
    private static java.sql.Date getEffectiveDate(LightDateField date) {

        if (date != null && date.getDate() != null) {
            return new java.sql.Date(date.getDate().getTimeInMillis());
        }

        // Today is taken from the server's clock (see getCurrentTime).
        return new java.sql.Date(getCurrentDate().getTimeInMillis());
    }

    /**
     * The latest exchange rate of the currency on or before the date, 1 when there is none or the
     * currency is the local one. A foreign amount times the rate gives the local amount.
     */
    private static float getExchangeRate(int currencyID, String currencyCode, java.sql.Date effectiveDate) throws SQLException {

        float exchangeRate = 1.0f;

        // A null or blank code counts as the local currency.
        if (currencyCode == null || currencyCode.trim().equals("") || currencyCode.trim().equalsIgnoreCase(getLocalCurrencyCode())) {
            return exchangeRate;
        }

        // Rows come newest first, so the first row is the latest rate on or before the date.
        PreparedStatement ps = db.prepareStatement(" select ExchangeRate from tblExchangeRate where CurrencyID = ? and EffectiveDate <= ? order by EffectiveDate desc");
        ps.setInt(1, currencyID);
        ps.setDate(2, effectiveDate);
        ResultSet resultSet = ps.executeQuery();

        // A stored rate of 0 is ignored and 1 is kept. The rate returned is therefore never 0, and
        // the division in getMarginAdjustmentCaseCost always has a non-zero divisor.
        if (resultSet.next() && resultSet.getFloat(1) != 0) {
            exchangeRate = resultSet.getFloat(1);
        }

        resultSet.close();
        ps.close();

        return exchangeRate;
    }

    /**
     * The standard cost of a case of the product on the date, from its cost price in force then
     * (tblProductCostPrice): the purchase price per case in local currency (converted at the
     * supplier currency's rate on the cost price's effective date) plus shipping, RH&amp;D, rent,
     * pallet and duty stamping costs. A direct delivery warehouse does not ship, handle or store
     * the stock, so for it shipping, RH&amp;D and rent are left out. 0 when the product has no cost
     * price.
     */
    public static double getStandardCaseCost(long productID, LightDateField date, long warehouseID) throws Exception {

        double standardCaseCost = 0;

        try {
            boolean directDelivery = false;
            // A missing warehouse row leaves directDelivery false, so all the costs are added.
            PreparedStatement ps = db.prepareStatement(" select DirectDelivery from tblWarehouse where ID = ?");
            ps.setLong(1, warehouseID);
            ResultSet resultSet = ps.executeQuery();

            if (resultSet.next()) {
                directDelivery = "T".equals(resultSet.getString(1));
            }

            resultSet.close();
            ps.close();

            int supplierCurrencyID = 0;
            String supplierCurrencyCode = null;
            ps = db.prepareStatement(" select tblCurrency.ID, tblCurrency.Code" +
                                     " from   (tblProduct left join tblSupplier on tblSupplier.ID = tblProduct.SupplierID)" +
                                     "        left join tblCurrency on tblCurrency.ID = tblSupplier.CurrencyID" +
                                     " where  tblProduct.ID = ?");
            ps.setLong(1, productID);
            resultSet = ps.executeQuery();

            if (resultSet.next()) {
                supplierCurrencyID = resultSet.getInt(1);
                supplierCurrencyCode = resultSet.getString(2);
            }

            resultSet.close();
            ps.close();

            ps = db.prepareStatement(" select EffectiveDate, PurchasePricePerCase, ShippingCost, RHDCost, RentCost, PalletCost, DutyStampingCost" +
                                     " from   tblProductCostPrice" +
                                     " where  ProductID = ? and EffectiveDate <= ?" +
                                     " order by EffectiveDate desc");
            ps.setLong(1, productID);
            ps.setDate(2, getEffectiveDate(date));
            resultSet = ps.executeQuery();

            if (resultSet.next()) {
                java.sql.Date costPriceDate = resultSet.getDate(1);
                float purchasePricePerCase = resultSet.getFloat(2);
                float shippingCost = resultSet.getFloat(3);
                float rhdCost = resultSet.getFloat(4);
                float rentCost = resultSet.getFloat(5);
                float palletCost = resultSet.getFloat(6);
                float dutyStampingCost = resultSet.getFloat(7);

                // A product with no supplier or supplier currency leaves ID 0 and code null, so
                // the rate is 1.
                float exchangeRate = getExchangeRate(supplierCurrencyID, supplierCurrencyCode, costPriceDate);

                // Worked example: a price of 10.00 at a rate of 0.85 gives 8.50, plus pallet 0.20
                // and stamping 0.10 gives 8.80. For a warehouse that is not direct delivery,
                // adding shipping 0.50, RH&D 0.30 and rent 0.15 gives 9.75.
                standardCaseCost = purchasePricePerCase * exchangeRate + palletCost + dutyStampingCost;

                if (!directDelivery) {
                    standardCaseCost += shippingCost + rhdCost + rentCost;
                }
            }

            resultSet.close();
            ps.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        return standardCaseCost;
    }

    /**
     * The margin adjustment per case of the product in force on the date (tblProductCostPrice,
     * held in local currency), given in the order's currency: divided by that currency's rate on
     * the date when it is not the local one. 0 when the product has no cost price.
     */
    public static double getMarginAdjustmentCaseCost(long productID, LightDateField date, int currencyID, String currencyCode) throws Exception {

        double marginAdjustment = 0;

        try {
            java.sql.Date effectiveDate = getEffectiveDate(date);
            PreparedStatement ps = db.prepareStatement(" select MarginAdjustment" +
                                                       " from   tblProductCostPrice" +
                                                       " where  ProductID = ? and EffectiveDate <= ?" +
                                                       " order by EffectiveDate desc");
            ps.setLong(1, productID);
            ps.setDate(2, effectiveDate);
            ResultSet resultSet = ps.executeQuery();

            if (resultSet.next()) {
                marginAdjustment = resultSet.getFloat(1);
            }

            resultSet.close();
            ps.close();

            if (marginAdjustment != 0) {
                // Worked example: 5.00 in local currency at a rate of 0.85 gives 5.88 in the
                // order's currency. A zero adjustment skips the rate lookup.
                marginAdjustment = marginAdjustment / getExchangeRate(currencyID, currencyCode, effectiveDate);
            }
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        return marginAdjustment;
    }

    /**
     * The weeks a stock item has been in the warehouse by the date (today when the field has no
     * date), counted from its landing: any part week counts as a whole week, e.g. 10 days gives
     * 2. 0 when the item has not landed or the date is before its landing.
     */
    public static int getWeeksInWarehouse(long stockItemID, LightDateField date) throws Exception {

        java.sql.Date landedDate = null;

        try {
            PreparedStatement ps = db.prepareStatement(" select LandedAtWarehouseDate from tblStockItem where ID = ?");
            ps.setLong(1, stockItemID);
            ResultSet resultSet = ps.executeQuery();

            if (resultSet.next()) {
                landedDate = resultSet.getDate(1);
            }

            resultSet.close();
            ps.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        if (landedDate == null) {
            return 0;
        }

        return getWeeksBetween(landedDate, getEffectiveDate(date));
    }

    private static int getWeeksBetween(java.sql.Date fromDate, java.sql.Date toDate) {

        // This counts whole calendar days, so the time of day and clock changes do not shift the
        // count.
        long days = toDate.toLocalDate().toEpochDay() - fromDate.toLocalDate().toEpochDay();

        if (days <= 0) {
            return 0;
        }

        // Part weeks round up: 1 to 7 days give 1, 8 to 14 give 2, and 15 gives 3.
        return (int) ((days + 6) / 7);
    }

    /**
     * The storage (rent) cost to date of the cases a stock item still holds: the warehouse's
     * weekly rent per case for the product (see ProductPriceBuildCalculator.getRentCost) times the
     * weeks since landing (to the item's finished date, or today) times the cases held.
     */
    public static double getStorageCost(long stockItemID) throws Exception {

        long warehouseID = 0;
        long supplierID = 0;
        float volumeOfLiquid = 0;
        float casesPerPallet = 0;
        int bottlesPerCase = 0;
        int totalBottles = 0;
        java.sql.Date landedDate = null;
        java.sql.Date finishedDate = null;

        try {
            PreparedStatement ps = db.prepareStatement(" select tblStock.WarehouseID," +
                                                       "        tblProduct.SupplierID," +
                                                       "        tblProduct.VolumeOfLiquid," +
                                                       "        tblProduct.CasesPerPalletOutbound," +
                                                       "        tblProduct.BottlesPerCase," +
                                                       "        tblStockItem.TotalBottles," +
                                                       "        tblStockItem.LandedAtWarehouseDate," +
                                                       "        tblStockItem.FinishedDate" +
                                                       " from   (tblStockItem left join tblStock on tblStock.ID = tblStockItem.StockID)" +
                                                       "        left join tblProduct on tblProduct.ID = tblStock.ProductID" +
                                                       " where  tblStockItem.ID = ?");
            ps.setLong(1, stockItemID);
            ResultSet resultSet = ps.executeQuery();

            if (resultSet.next()) {
                warehouseID = resultSet.getLong(1);
                supplierID = resultSet.getLong(2);
                volumeOfLiquid = resultSet.getFloat(3);
                casesPerPallet = resultSet.getFloat(4);
                bottlesPerCase = resultSet.getInt(5);
                totalBottles = resultSet.getInt(6);
                landedDate = resultSet.getDate(7);
                finishedDate = resultSet.getDate(8);
            }

            resultSet.close();
            ps.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // A zero bottlesPerCase would divide by zero below. An unknown item, or one with no
        // bottles or no landing date, costs 0.
        if (landedDate == null || bottlesPerCase == 0 || totalBottles == 0) {
            return 0;
        }

        // A finished item stops adding weeks at its finished date.
        java.sql.Date toDate = (finishedDate != null) ? finishedDate : getEffectiveDate(null);
        int weeks = getWeeksBetween(landedDate, toDate);
        // Float division lets part cases count, e.g. 30 bottles at 12 per case give 2.5 cases.
        float casesHeld = (float) totalBottles / bottlesPerCase;

        float rentPerCase = ProductPriceBuildCalculator.getRentCost(warehouseID, supplierID, volumeOfLiquid, casesPerPallet, weeks);

        return round(rentPerCase * casesHeld, 2);
    }
}
