/*
 * Builds and shows a non-modal dialog that prints address labels. Each constructor prepares its
 * own label editor, either one text area or a LabelAddresses list, and then calls createDialog.
 * createDialog loads the sheet layouts from the database, builds the type, font and position
 * controls, and makes the dialog visible before the constructor returns. Print wraps each label's
 * text into TextLayout lines for the chosen sheet and font, then hands them to a report; the
 * report's result decides whether the dialog closes. The chosen font is shared state: picking a
 * family replaces labelFont and pushes it to whichever editor exists.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FontComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Dialog printing address labels onto a label sheet chosen from tblAddressLabel. One label text
 * prints either a full sheet or a single label at a chosen row and column
 * (AddressLabelReport); several label texts print one label each, starting at a chosen row and
 * column (MultiAddressLabelReport). Label texts hold one address line per "\n".
 */
class AddressLabel {

    private JFrame parentFrame;
    private EscapeDialog dialog;

    /**
     * Parallel vectors: element i of sheetNames is the combo entry for element i of sheets, so the
     * combo's selected index picks the sheet.
     */
    private Vector<AddressLabelSheet> sheets = new Vector<AddressLabelSheet>();
    private Vector<String> sheetNames = new Vector<String>();

    private JComboBox labelType;
    private FontComboBox fontName;
    /**
     * Hold 1-based row and column numbers for the selected sheet; they are refilled each time the
     * label type changes.
     */
    private JComboBox row = new JComboBox();
    private JComboBox column = new JComboBox();

    /**
     * Replaced rather than changed whenever a font family is picked; print reads its current value
     * both to wrap lines and to draw them.
     */
    private Font labelFont = new Font(Params.defaultFontFace, Font.PLAIN, Params.defaultLabelDetailFontSize);

    // Single label
    private TextArea labelText;
    /**
     * Only added to the dialog in single-text mode; in several-label mode fullPage simply stays
     * selected.
     */
    private JRadioButton fullPage = new JRadioButton("Full page", true);
    private JRadioButton singleLabel = new JRadioButton("Single label", false);

    // Several labels
    private LabelAddresses labelAddresses;

    /**
     * Single-text mode; labelAddresses stays null, which is how createDialog and print tell the
     * two modes apart. Throws when no label types exist.
     */
    AddressLabel(JFrame parentFrame, String labelDetails) throws Exception {

        this.parentFrame = parentFrame;

        labelText = new TextArea(7, 25);
        labelText.setText(labelDetails);
        labelText.setFont(labelFont);

        createDialog();
    }

    /**
     * Several-label mode; labelText stays null, and the entries selected in LabelAddresses decide
     * what is printed.
     */
    AddressLabel(JFrame parentFrame, Vector<String> labelDetails) throws Exception {

        this.parentFrame = parentFrame;

        labelAddresses = new LabelAddresses();
        labelAddresses.find(labelDetails);

        createDialog();
    }

    private void createDialog() throws Exception {

        // Sheets must be loaded before the combo is built, because setRowsAndColumns looks up the
        // selected sheet by index.
        getLabelTypes();

        // Throwing here means the dialog is never created or shown.
        if (sheets.size() == 0) {
            throw new Exception("No label types have been set up");
        }

        dialog = new EscapeDialog(parentFrame, "HSL - Address Labels", false);

        labelType = new JComboBox(sheetNames);
        labelType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setRowsAndColumns();
            }
        });
        // Called directly because the combo already selects its first entry before the listener is
        // attached, so no event fills row and column for that first sheet.
        setRowsAndColumns();

        Vector<String> fonts = new Vector<String>();
        String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0; i < fontNames.length; i++) {
            fonts.addElement(fontNames[i]);
        }
        fontName = new FontComboBox(fonts);
        // The default face is selected only when it is installed; otherwise the combo keeps its
        // first family.
        if (fonts.contains(Params.defaultFontFace)) {
            fontName.setSelectedItem(Params.defaultFontFace);
        }
        fontName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Only the family changes; style and size stay fixed at plain and the default
                // label size.
                labelFont = new Font(fontName.getSelectedFont(), Font.PLAIN, Params.defaultLabelDetailFontSize);
                if (labelText != null) labelText.setFont(labelFont);
                if (labelAddresses != null) labelAddresses.setFont(labelFont);
            }
        });

        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Label type: "));
        labelsPanel.add(new JLabel("Font: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(fieldPanel(labelType));
        fieldsPanel.add(fieldPanel(fontName));

        JPanel typePanel = new JPanel();
        typePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        typePanel.add(labelsPanel);
        typePanel.add(fieldsPanel);

        JPanel positionPanel = new JPanel();
        positionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        Box detailBox = Box.createVerticalBox();
        detailBox.add(typePanel);
        detailBox.add(Box.createVerticalStrut(10));

        // Several-label mode shows the address list and a start position. Single-text mode shows
        // the text area plus the full page or single label choice.
        if (labelAddresses != null) {
            detailBox.add(labelAddresses);
            positionPanel.add(new JLabel("Start at row: "));
        } else {
            JScrollPane labelTextPane = new JScrollPane(labelText);
            JPanel labelTextPanel = new JPanel();
            labelTextPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            labelTextPanel.add(labelTextPane);
            detailBox.add(labelTextPanel);

            ButtonGroup printGroup = new ButtonGroup();
            printGroup.add(fullPage);
            printGroup.add(singleLabel);

            ActionListener printListener = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    row.setEnabled(singleLabel.isSelected());
                    column.setEnabled(singleLabel.isSelected());
                }
            };
            fullPage.addActionListener(printListener);
            singleLabel.addActionListener(printListener);
            // Disabled at first because Full page starts selected; the listener enables them only
            // while Single label is chosen.
            row.setEnabled(false);
            column.setEnabled(false);

            JPanel printPanel = new JPanel();
            printPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
            printPanel.add(fullPage);
            printPanel.add(singleLabel);
            detailBox.add(Box.createVerticalStrut(5));
            detailBox.add(printPanel);

            positionPanel.add(new JLabel("Row: "));
        }
        // Row and column are shared by both modes; in several-label mode they are the starting
        // position and stay enabled.
        positionPanel.add(row);
        positionPanel.add(new JLabel(" Column: "));
        positionPanel.add(column);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(positionPanel);

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout());
        detailPanel.add(detailBox, BorderLayout.NORTH);
        detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // Buttons
        JButton print = new JButton("Print");
        print.setMnemonic('P');
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The dialog closes only when print returns true. A false result leaves it
                    // open for another try, and exceptions are shown as an error message.
                    if (print()) dialog.dispose();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JButton cancel = new JButton("Cancel");
        cancel.setMnemonic('C');
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(2, 0, 0, 3));
        buttonPanel.add(print);
        buttonPanel.add(cancel);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Centre the dialog on the parent frame
        Point point = parentFrame.getLocation();
        // Example: a parent 800 wide at x 100 and a dialog 300 wide give translateX 400 - 150 =
        // 250, so the dialog's left edge lands at 350.
        int translateX = (parentFrame.getWidth() / 2) - (dialog.getWidth() / 2);
        int translateY = (parentFrame.getHeight() / 2) - (dialog.getHeight() / 2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);

        dialog.setVisible(true);
    }

    /**
     * The left-aligned FlowLayout keeps the combo at its preferred width instead of letting the
     * grid cell stretch it.
     */
    private JPanel fieldPanel(JComboBox field) {

        JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fieldPanel.add(field);
        return fieldPanel;
    }

    /**
     * Loads the label sheet layouts; margins, sizes and pitches are held in inches.
     */
    private void getLabelTypes() throws Exception {

        String query = " select Name,"
                + "        NumberOfRows,"
                + "        NumberOfColumns,"
                + "        TopMargin,"
                + "        LeftMargin,"
                + "        LabelHeight,"
                + "        LabelWidth,"
                + "        LabelHorizontalSpacing,"
                + "        LabelVerticalSpacing"
                + " from   tblAddressLabel"
                + " order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                String name = resultSet.getString(1);
                // A null name is kept as null, so the two vectors stay aligned.
                if (name != null) name = name.trim();

                // The sheet has no bottom or right margin of its own; labels are placed from the
                // top and left margins and the pitches.
                AddressLabelSheet sheet = new AddressLabelSheet(resultSet.getInt(2), resultSet.getInt(3),
                        resultSet.getFloat(4), 0, resultSet.getFloat(5), 0,
                        resultSet.getFloat(6), resultSet.getFloat(7),
                        resultSet.getFloat(8), resultSet.getFloat(9));

                sheetNames.addElement(name);
                sheets.addElement(sheet);
            }
            resultSet.close();
        } catch (SQLException ex) {
            // SQL failures are rethrown with the SQL state and vendor code added to the message.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Offers the rows and columns of the selected sheet, counted from 1.
     */
    private void setRowsAndColumns() {

        // Always has a selection, since createDialog refuses to continue with no sheets.
        AddressLabelSheet sheet = sheets.elementAt(labelType.getSelectedIndex());

        row.removeAllItems();
        for (int i = 1; i <= sheet.getNumberOfRows(); i++) {
            row.addItem(Integer.valueOf(i));
        }

        column.removeAllItems();
        for (int i = 1; i <= sheet.getNumberOfColumns(); i++) {
            column.addItem(Integer.valueOf(i));
        }
    }

    /**
     * Returns false when there is nothing to print or the user cancels the print dialog.
     */
    private boolean print() throws Exception {

        AddressLabelSheet sheet = sheets.elementAt(labelType.getSelectedIndex());
        // The items are the Integers added by setRowsAndColumns, so these casts hold.
        int selectedRow = ((Integer) row.getSelectedItem()).intValue();
        int selectedColumn = ((Integer) column.getSelectedItem()).intValue();

        Report report;

        if (labelAddresses != null) {
            Vector<String> addressLabels = labelAddresses.getAddressLabels();

            // Returning false keeps the dialog open so the user can select entries.
            if (addressLabels.size() == 0) {
                JOptionPane.showMessageDialog(dialog, "Select the label(s) to print", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            Vector<Vector<TextLayout>> addresses = new Vector<Vector<TextLayout>>();
            for (int i = 0; i < addressLabels.size(); i++) {
                // Each label is wrapped on its own, so addresses holds one line vector per label,
                // in the order LabelAddresses returned them.
                addresses.addElement(getLabelLines(addressLabels.elementAt(i), sheet));
            }

            report = new MultiAddressLabelReport(sheet, selectedRow, selectedColumn, labelFont, addresses);
        } else {
            // In full page mode the row and column are still passed, holding whatever the disabled
            // combos last showed (1 and 1 unless changed).
            report = new AddressLabelReport(sheet, fullPage.isSelected(), selectedRow, selectedColumn, labelFont, getLabelLines(labelText.getText(), sheet));
        }

        return report.print("HSL - Address Labels");
    }

    /**
     * One text line per address line, wrapped to the label width less the 10 point inset either
     * side; blank lines are left out.
     */
    private Vector<TextLayout> getLabelLines(String label, AddressLabelSheet sheet) {

        Vector<TextLayout> labelLines = new Vector<TextLayout>();
        // Splits only on "\n"; a trailing "\r" on a line is removed by the trim below.
        String[] lines = label.split("\n");

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (!line.equals("")) {
                // The width is truncated to int before the 20 is subtracted; for example 180.7
                // becomes 180 - 20 = 160, the most each line may take.
                labelLines.addAll(Params.getSplitLines(line, labelFont, (int) sheet.getLabelWidth() - 20));
            }
        }

        return labelLines;
    }
}
