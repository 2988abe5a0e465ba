/*
 * Shows the seven parts of an address in labelled text fields and moves them to and from
 * tblAddress through Params.db. addressID records which row is loaded, with 0 meaning none: clear
 * resets it, find sets it only when the row exists, and save either reuses it or assigns a fresh
 * ID. The orig fields hold a snapshot of the text taken after each clear, find and successful
 * save, and modified compares against it. getAddress and setAddress move values between the fields
 * and Address objects, turning blanks into null and back.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel editing one row of tblAddress. find loads a row, save updates it or inserts a new one and
 * returns its ID; save does not commit, so the address joins the owner's transaction.
 */
class AddressDetails extends JPanel {

    /**
     * 0 means no row is loaded, and save then inserts a new row.
     */
    private long addressID = 0;

    private TextField line1;
    private TextField line2;
    private TextField line3;
    private TextField town;
    private TextField county;
    private TextField postcode;
    private TextField country;

    /**
     * Snapshots used by modified; they start empty to match the empty new fields.
     */
    private String origLine1 = "";
    private String origLine2 = "";
    private String origLine3 = "";
    private String origTown = "";
    private String origCounty = "";
    private String origPostcode = "";
    private String origCountry = "";

    AddressDetails(Object parent, Window parentFrame) {
        this(parent, parentFrame, 30);
    }

    /**
     * fieldSize is the width, in columns, of every address field but the postcode. The parent and
     * its window are not needed by the panel itself.
     */
    AddressDetails(Object parent, Window parentFrame, int fieldSize) {

        line1 = new TextField(fieldSize);
        line2 = new TextField(fieldSize);
        line3 = new TextField(fieldSize);
        town = new TextField(fieldSize);
        county = new TextField(fieldSize);
        // The postcode is fixed at 10 columns, whatever fieldSize is.
        postcode = new TextField(10);
        country = new TextField(fieldSize);

        setupPanel();
    }

    private void setupPanel() {

        // The order must match the label rows below, since the i-th field shares a row with the
        // i-th label.
        TextField[] fields = {line1, line2, line3, town, county, postcode, country};

        JPanel labelsPanel = new JPanel();
        // Seven rows, one per field; the two blank labels leave "Address:" alone beside the three
        // address lines.
        labelsPanel.setLayout(new GridLayout(7, 0, 0, 7));
        labelsPanel.add(new JLabel("Address:       "));
        labelsPanel.add(new JLabel(""));
        labelsPanel.add(new JLabel(""));
        labelsPanel.add(new JLabel("Town: "));
        labelsPanel.add(new JLabel("County: "));
        labelsPanel.add(new JLabel("Postcode: "));
        labelsPanel.add(new JLabel("Country: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(7, 0, 0, 3));

        for (int i = 0; i < fields.length; i++) {
            JPanel fieldPanel = new JPanel();
            fieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            fieldPanel.add(fields[i]);
            fieldsPanel.add(fieldPanel);
        }

        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(labelsPanel);
        add(fieldsPanel);
    }

    public void init() {
        // Same as clear.
        clear();
    }

    /**
     * Empties the fields and forgets the loaded row, so the next save inserts a new address.
     */
    public void clear() {

        addressID = 0;

        line1.setText("");
        line2.setText("");
        line3.setText("");
        town.setText("");
        county.setText("");
        postcode.setText("");
        country.setText("");

        // The snapshot is taken after blanking, so modified returns false straight after clear.
        setOriginalValues();
    }

    public void find(long addressID) throws Exception {

        // Clearing first means an ID with no row leaves empty fields and addressID 0, not the
        // previously loaded address.
        clear();

        String query = " select Line1,"
                + "        Line2,"
                + "        Line3,"
                + "        Town,"
                + "        County,"
                + "        Postcode,"
                + "        Country"
                + " from   tblAddress"
                + " where  ID = ?";

        try {
            PreparedStatement statement = Params.db.prepareStatement(query);
            try {
                statement.setLong(1, addressID);
                ResultSet resultSet = statement.executeQuery();

                if (resultSet.next()) {
                    // Set only when a row is found: find(42) with no row 42 leaves addressID at 0,
                    // so the next save inserts.
                    this.addressID = addressID;

                    // trim turns a NULL column into "" and strips surrounding spaces, so "Main St
                    // " is shown as "Main St".
                    line1.setText(trim(resultSet.getString(1)));
                    line2.setText(trim(resultSet.getString(2)));
                    line3.setText(trim(resultSet.getString(3)));
                    town.setText(trim(resultSet.getString(4)));
                    county.setText(trim(resultSet.getString(5)));
                    postcode.setText(trim(resultSet.getString(6)));
                    country.setText(trim(resultSet.getString(7)));
                }
                resultSet.close();
            } finally {
                statement.close();
            }
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Not reached when the query fails; the fields are already cleared by then.
        setOriginalValues();
    }

    /**
     * Updates the loaded row, or inserts a new one when none is loaded (or it has gone), and
     * returns the address ID. The caller commits.
     */
    public long save() throws Exception {

        // Read before any database work; blank fields become null columns.
        Address address = getAddress();

        try {
            boolean exists = false;

            // Checks that the row still exists, so an address deleted in the meantime is
            // re-inserted under a new ID instead of an update that matches no row.
            if (addressID != 0) {
                PreparedStatement select = Params.db.prepareStatement("select 0 from tblAddress where ID = ?");
                try {
                    select.setLong(1, addressID);
                    ResultSet resultSet = select.executeQuery();
                    exists = resultSet.next();
                    resultSet.close();
                } finally {
                    select.close();
                }
            }

            PreparedStatement saveStatement;

            if (exists) {
                saveStatement = Params.db.prepareStatement(" update tblAddress set"
                        + "        Line1 = ?,"
                        + "        Line2 = ?,"
                        + "        Line3 = ?,"
                        + "        Town = ?,"
                        + "        County = ?,"
                        + "        Postcode = ?,"
                        + "        Country = ?"
                        + " where  ID = ?");
            } else {
                // The new ID replaces addressID, so later saves from this panel update the row
                // just inserted.
                addressID = IDGenerator.getID("tblAddress", "ID");

                // ID is listed last so that both the update and the insert bind the same
                // parameters at positions 1 to 8.
                saveStatement = Params.db.prepareStatement(" insert into tblAddress"
                        + "   (Line1,"
                        + "    Line2,"
                        + "    Line3,"
                        + "    Town,"
                        + "    County,"
                        + "    Postcode,"
                        + "    Country,"
                        + "    ID)"
                        + " values (?,?,?,?,?,?,?,?)");
            }

            try {
                saveStatement.setString(1, address.getLine1());
                saveStatement.setString(2, address.getLine2());
                saveStatement.setString(3, address.getLine3());
                saveStatement.setString(4, address.getTown());
                saveStatement.setString(5, address.getCounty());
                saveStatement.setString(6, address.getPostcode());
                saveStatement.setString(7, address.getCountry());
                saveStatement.setLong(8, addressID);
                saveStatement.executeUpdate();
            } finally {
                saveStatement.close();
            }
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Reached only on success; after a failure the old snapshot stays, so modified still
        // reports the edits.
        setOriginalValues();

        return addressID;
    }

    public boolean modified() {

        // Compares the raw text, so adding a trailing space counts as a change even though
        // getAddress would trim it away.
        boolean modifiedFlag = false;

        if (!line1.getText().equals(origLine1)) modifiedFlag = true;
        if (!line2.getText().equals(origLine2)) modifiedFlag = true;
        if (!line3.getText().equals(origLine3)) modifiedFlag = true;
        if (!town.getText().equals(origTown)) modifiedFlag = true;
        if (!county.getText().equals(origCounty)) modifiedFlag = true;
        if (!postcode.getText().equals(origPostcode)) modifiedFlag = true;
        if (!country.getText().equals(origCountry)) modifiedFlag = true;

        return modifiedFlag;
    }

    /**
     * Blank fields come back as null.
     */
    public Address getAddress() {

        return new Address(blankToNull(line1.getText()),
                blankToNull(line2.getText()),
                blankToNull(line3.getText()),
                blankToNull(town.getText()),
                blankToNull(county.getText()),
                blankToNull(postcode.getText()),
                blankToNull(country.getText()));
    }

    /**
     * Shows the given address in the fields; the loaded row, if any, is kept.
     */
    public void setAddress(Address address) {

        // addressID and the snapshot are left alone, so modified reports any difference and a
        // later save writes these values into the loaded row.
        line1.setText(nullToBlank(address.getLine1()));
        line2.setText(nullToBlank(address.getLine2()));
        line3.setText(nullToBlank(address.getLine3()));
        town.setText(nullToBlank(address.getTown()));
        county.setText(nullToBlank(address.getCounty()));
        postcode.setText(nullToBlank(address.getPostcode()));
        country.setText(nullToBlank(address.getCountry()));

        // Puts the caret back at the start so that a long first line shows its beginning.
        line1.setCaretPosition(0);
    }

    @Override
    public void requestFocus() {
        // Focus goes to the first address line instead of to the panel.
        line1.requestFocus();
    }

    @Override
    public void addKeyListener(KeyListener l) {
        // Registered on each field because key events go to the focused field; the panel itself is
        // not given the listener.
        line1.addKeyListener(l);
        line2.addKeyListener(l);
        line3.addKeyListener(l);
        town.addKeyListener(l);
        county.addKeyListener(l);
        postcode.addKeyListener(l);
        country.addKeyListener(l);
    }

    private void setOriginalValues() {

        origLine1 = line1.getText();
        origLine2 = line2.getText();
        origLine3 = line3.getText();
        origTown = town.getText();
        origCounty = county.getText();
        origPostcode = postcode.getText();
        origCountry = country.getText();
    }

    private static String trim(String value) {
        // Differs from blankToNull: for display, NULL becomes "" and text is only trimmed.
        return (value == null) ? "" : value.trim();
    }

    private static String nullToBlank(String value) {
        return (value == null) ? "" : value;
    }

    private static String blankToNull(String value) {
        // For storage, "  " gives null and " Leeds " gives "Leeds".
        return (value == null || value.trim().equals("")) ? null : value.trim();
    }
}
