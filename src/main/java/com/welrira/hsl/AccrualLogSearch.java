/*
 * Builds a search form for accrual log invoice items and turns what is entered into an SQL where
 * clause. It offers four criteria: invoice number, invoice date, nominal code and Sage date. Each
 * date criterion pairs an operator combo with a from picker, plus a to picker that is shown only
 * while "between" is selected. Callers attach key listeners through addKeyListener, reset the
 * inputs with init or clear, and then read getWhereClause. That method ANDs each filled criterion
 * onto a fixed filter for rows whose Sage date is set.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class AccrualLogSearch extends JPanel {

    /**
     * The index constants below must match positions in this array: entry 0 is blank, so YES is 1
     * and NO is 2.
     */
    public static final String[] booleanValues = {"", "Yes", "No"};
    public static final int booleanValue_YES = 1;
    public static final int booleanValue_NO = 2;
    public static final String booleanValue_YES_VAL = "Yes";
    public static final String booleanValue_NO_VAL = "No";

    /**
     * Positions 0 to 2 line up with the STARTS_WITH, CONTAINS and ENDS_WITH constants that follow.
     */
    public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
    public static final int matchingValue_STARTS_WITH = 0;
    public static final int matchingValue_CONTAINS = 1;
    public static final int matchingValue_ENDS_WITH = 2;

    /**
     * Both date operator combos are filled from this array, and getWhereClause compares their
     * selected index with the constants below. Reordering the entries changes which SQL operator a
     * choice produces. Index 5 is the only choice that reveals a to picker.
     */
    public static final String[] dateValues = {"=", "<", "<=", ">", ">=", "between"};
    public static final int dateValue_EQUAL = 0;
    public static final int dateValue_LESS_THAN = 1;
    public static final int dateValue_LESS_THAN_OR_EQUAL = 2;
    public static final int dateValue_GREATER_THAN = 3;
    public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;
    public static final int dateValue_BETWEEN = 5;

    private Object parent;
    private JFrame parentFrame;
    private TextField invoiceNumber = new TextField(10);
    private JComboBox invoiceDateValue = new JComboBox(dateValues);
    /**
     * The pickers are created in setupPanel, each as an anonymous subclass, so they stay null
     * until the constructor has run it.
     */
    private JDatePicker invoiceDateFrom;
    private JLabel invoiceDateToLabel = new JLabel("  and: ");
    private JDatePicker invoiceDateTo;
    private TextField nominalCode = new TextField(10);
    private JComboBox sageDateValue = new JComboBox(dateValues);
    private JDatePicker sageDateFrom;
    private JLabel sageDateToLabel = new JLabel("  and: ");;
    private JDatePicker sageDateTo;

    /**
     * setupPanel must run before init, clear or getWhereClause, since those use the pickers it
     * creates.
     */
    AccrualLogSearch(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        setupPanel();
    }

    private void setupPanel() {
        invoiceDateValue.setEditable(false);
        invoiceDateValue.setBackground(new JPanel().getBackground());
        invoiceDateValue.setPreferredSize(new Dimension(70, 20));
        // Shows the "and:" label and the to picker only while "between" is selected; every other
        // operator uses the from picker alone.
        invoiceDateValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (invoiceDateValue.getSelectedIndex() == dateValue_BETWEEN) {
                    invoiceDateToLabel.setVisible(true);
                    invoiceDateTo.setVisible(true);
                } else {
                    invoiceDateToLabel.setVisible(false);
                    invoiceDateTo.setVisible(false);
                }
            }
        });
        // Missing month or year is taken from the current date before committing
        invoiceDateFrom = new JDatePicker() {
            public void commitEdit() {
                if (dateModel.isSet(Calendar.MONTH) == false) {
                    try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception e) {}
                }
                if (dateModel.isSet(Calendar.YEAR) == false) {
                    try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception e) {}
                }
                // Runs after the month and year fill-in, so the parent commit sees those fields
                // set.
                super.commitEdit();
            }
        };
        invoiceDateFrom.setPreferredSize(new Dimension(110, 20));
        invoiceDateFrom.setEditable(true);
        // Same month and year fill-in as invoiceDateFrom; each of the four pickers repeats this
        // override.
        invoiceDateTo = new JDatePicker() {
            public void commitEdit() {
                if (dateModel.isSet(Calendar.MONTH) == false) {
                    try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception e) {}
                }
                if (dateModel.isSet(Calendar.YEAR) == false) {
                    try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception e) {}
                }
                super.commitEdit();
            }
        };
        invoiceDateTo.setPreferredSize(new Dimension(110, 20));
        invoiceDateTo.setEditable(true);
        // Hidden at start because the combo begins on "=" (index 0), and its listener runs only
        // when the selection changes.
        invoiceDateToLabel.setVisible(false);
        invoiceDateTo.setVisible(false);

        // The Sage date row mirrors the invoice date row: the same operator listener, the same
        // fill-in pickers, and the same hidden to controls.
        sageDateValue.setEditable(false);
        sageDateValue.setBackground(new JPanel().getBackground());
        sageDateValue.setPreferredSize(new Dimension(70, 20));
        sageDateValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (sageDateValue.getSelectedIndex() == dateValue_BETWEEN) {
                    sageDateToLabel.setVisible(true);
                    sageDateTo.setVisible(true);
                } else {
                    sageDateToLabel.setVisible(false);
                    sageDateTo.setVisible(false);
                }
            }
        });
        sageDateFrom = new JDatePicker() {
            public void commitEdit() {
                if (dateModel.isSet(Calendar.MONTH) == false) {
                    try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception e) {}
                }
                if (dateModel.isSet(Calendar.YEAR) == false) {
                    try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception e) {}
                }
                super.commitEdit();
            }
        };
        sageDateFrom.setPreferredSize(new Dimension(110, 20));
        sageDateFrom.setEditable(true);
        sageDateTo = new JDatePicker() {
            public void commitEdit() {
                if (dateModel.isSet(Calendar.MONTH) == false) {
                    try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception e) {}
                }
                if (dateModel.isSet(Calendar.YEAR) == false) {
                    try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception e) {}
                }
                super.commitEdit();
            }
        };
        sageDateTo.setPreferredSize(new Dimension(110, 20));
        sageDateTo.setEditable(true);
        sageDateToLabel.setVisible(false);
        sageDateTo.setVisible(false);

        // Each row's controls go in a left-aligned FlowLayout with no gaps, so a whole row fits in
        // one GridLayout cell.
        JPanel invoiceNumberPanel = new JPanel();
        invoiceNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        invoiceNumberPanel.add(invoiceNumber);

        JPanel invoiceDatePanel = new JPanel();
        invoiceDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        invoiceDatePanel.add(invoiceDateValue);
        invoiceDatePanel.add(new JLabel("  "));
        invoiceDatePanel.add(invoiceDateFrom);
        invoiceDatePanel.add(invoiceDateToLabel);
        invoiceDatePanel.add(invoiceDateTo);

        JPanel nominalCodePanel = new JPanel();
        nominalCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        nominalCodePanel.add(nominalCode);

        JPanel sageDatePanel = new JPanel();
        sageDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sageDatePanel.add(sageDateValue);
        sageDatePanel.add(new JLabel("  "));
        sageDatePanel.add(sageDateFrom);
        sageDatePanel.add(sageDateToLabel);
        sageDatePanel.add(sageDateTo);

        JPanel labelsPanel = new JPanel();
        // Labels and field rows sit in two separate four-row grids, so both must keep the same
        // order for each label to face its field.
        labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
        labelsPanel.add(new JLabel("Invoice number: "));
        labelsPanel.add(new JLabel("Invoice date: "));
        labelsPanel.add(new JLabel("Nominal code: "));
        labelsPanel.add(new JLabel("Sage date: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
        fieldsPanel.add(invoiceNumberPanel);
        fieldsPanel.add(invoiceDatePanel);
        fieldsPanel.add(nominalCodePanel);
        fieldsPanel.add(sageDatePanel);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);

        // The form sits in NORTH, so extra height from the enclosing frame stays below it instead
        // of stretching the rows.
        setLayout(new BorderLayout(0, 10));
        add(detailsPanel, BorderLayout.NORTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Resets the inputs and focuses invoice number; clear already requests that focus, so this
     * repeats it.
     */
    public void init() {
        clear();
        invoiceNumber.requestFocus();
    }

    /**
     * Empties the text fields and all four pickers but leaves both operator combos alone. A
     * "between" choice, and its visible to picker, therefore survive a clear.
     */
    public void clear() {
        invoiceNumber.setText("");
        invoiceDateFrom.setSelectedDate(null);
        invoiceDateTo.setSelectedDate(null);
        nominalCode.setText("");
        sageDateFrom.setSelectedDate(null);
        sageDateTo.setSelectedDate(null);
        invoiceNumber.requestFocus();
    }

    /**
     * Overrides JPanel's method so the listener goes onto each of the eight input components,
     * because key events reach the focused child, not this panel. The panel itself never receives
     * the listener.
     */
    public void addKeyListener(KeyListener l) {
        invoiceNumber.addKeyListener(l);
        invoiceDateValue.addKeyListener(l);
        invoiceDateFrom.addKeyListener(l);
        invoiceDateTo.addKeyListener(l);
        nominalCode.addKeyListener(l);
        sageDateValue.addKeyListener(l);
        sageDateFrom.addKeyListener(l);
        sageDateTo.addKeyListener(l);
    }

    /**
     * Forwards focus to the invoice number field; the search frame calls this when it opens.
     */
    public void requestFocus() {
        invoiceNumber.requestFocus();
    }

    /**
     * Returns a clause that starts with a space and "where". It begins with the fixed SageDate
     * filter and appends each filled criterion with " and " in this order: invoice number, invoice
     * date, nominal code, Sage date. Example: an invoice number with invoice date "<" D gives the
     * fixed filter, then " and tblAccrualItemInvoice.InvoiceNumber = '…'" holding the
     * StringManager.SQLStringFormat text, then " and tblAccrualItemInvoice.InvoiceDate < "
     * followed by D as LightDateField renders it.
     */
    public String getWhereClause() throws Exception {
        String whereClause = " where " +
                "    tblAccrualItemInvoice.SageDate is not null";
       
        // The text is compared with the empty string as typed, so a field holding only spaces
        // still adds a criterion.
        if (invoiceNumber.getText().equals("") == false) {
            if (whereClause == null) {
                whereClause =
                        " where tblAccrualItemInvoice.InvoiceNumber = '" + StringManager.SQLStringFormat(invoiceNumber.getText()) + "'";
            } else {
                whereClause +=
                        " and tblAccrualItemInvoice.InvoiceNumber = '" + StringManager.SQLStringFormat(invoiceNumber.getText()) + "'";
            }
        }
        // With "between", both pickers must hold a date, or the invoice date criterion is dropped
        // entirely. The bounds go into the SQL in the order entered and are never swapped.
        if (invoiceDateValue.getSelectedIndex() == dateValue_BETWEEN) {
            if ((invoiceDateFrom.getSelectedDate() != null) &&
                (invoiceDateTo.getSelectedDate() != null)) {
                // LightDateField turns each picked date into a database literal using the formats
                // held in Params; each bound gets its own instance.
                LightDateField orderPlacedDtFrom = new LightDateField();
                orderPlacedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                orderPlacedDtFrom.setDate(invoiceDateFrom.getSelectedDate());
                LightDateField orderPlacedDtTo = new LightDateField();
                orderPlacedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                orderPlacedDtTo.setDate(invoiceDateTo.getSelectedDate());

                String invoiceDateSearch = "tblAccrualItemInvoice.InvoiceDate between " + orderPlacedDtFrom.getDBQueryDate() + " and " + orderPlacedDtTo.getDBQueryDate();
                
                if (whereClause == null) {
                    whereClause = " where " + invoiceDateSearch;
                } else {
                    whereClause += " and " + invoiceDateSearch;
                }
            }
        } else {
            // For the single-date operators only the from picker is read; a date left in the
            // hidden to picker is ignored.
            if (invoiceDateFrom.getSelectedDate() != null) {
                LightDateField orderPlacedDt = new LightDateField();
                orderPlacedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                orderPlacedDt.setDate(invoiceDateFrom.getSelectedDate());

                String invoiceDateSearch = null;

                if (invoiceDateValue.getSelectedIndex() == dateValue_EQUAL) {
                    invoiceDateSearch = "tblAccrualItemInvoice.InvoiceDate = " + orderPlacedDt.getDBQueryDate();
                } else if (invoiceDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
                    invoiceDateSearch = "tblAccrualItemInvoice.InvoiceDate < " + orderPlacedDt.getDBQueryDate();
                } else if (invoiceDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
                    invoiceDateSearch = "tblAccrualItemInvoice.InvoiceDate <= " + orderPlacedDt.getDBQueryDate();
                } else if (invoiceDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
                    invoiceDateSearch = "tblAccrualItemInvoice.InvoiceDate > " + orderPlacedDt.getDBQueryDate();
                } else if (invoiceDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
                    invoiceDateSearch = "tblAccrualItemInvoice.InvoiceDate >= " + orderPlacedDt.getDBQueryDate();
                }

                // invoiceDateSearch stays null only when the index matches none of the five
                // single-date operators, and then nothing is appended.
                if (invoiceDateSearch != null) {
                    if (whereClause == null) {
                        whereClause = " where " + invoiceDateSearch;
                    } else {
                        whereClause += " and " + invoiceDateSearch;
                    }
                }
            }
        }

        // Same empty-string rule as invoice number; the code is matched exactly, and the
        // matchingValues options are not consulted.
        if (nominalCode.getText().equals("") == false) {
            if (whereClause == null) {
                whereClause =
                        " where tblAccrualItemInvoice.NominalCode = '" + StringManager.SQLStringFormat(nominalCode.getText()) + "'";
            } else {
                whereClause +=
                        " and tblAccrualItemInvoice.NominalCode = '" + StringManager.SQLStringFormat(nominalCode.getText()) + "'";
            }
        }

        // Follows the invoice date rules, narrowing the fixed SageDate is not null filter to a
        // date or range.
        if (sageDateValue.getSelectedIndex() == dateValue_BETWEEN) {
            if ((sageDateFrom.getSelectedDate() != null) &&
                (sageDateTo.getSelectedDate() != null)) {
                LightDateField orderPlacedDtFrom = new LightDateField();
                orderPlacedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                orderPlacedDtFrom.setDate(sageDateFrom.getSelectedDate());
                LightDateField orderPlacedDtTo = new LightDateField();
                orderPlacedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                orderPlacedDtTo.setDate(sageDateTo.getSelectedDate());

                String sageDateSearch = "tblAccrualItemInvoice.SageDate between " + orderPlacedDtFrom.getDBQueryDate() + " and " + orderPlacedDtTo.getDBQueryDate();

                if (whereClause == null) {
                    whereClause = " where " + sageDateSearch;
                } else {
                    whereClause += " and " + sageDateSearch;
                }
            }
        } else {
            // Only the from picker counts here; a date in the hidden to picker is ignored.
            if (sageDateFrom.getSelectedDate() != null) {
                LightDateField orderPlacedDt = new LightDateField();
                orderPlacedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                orderPlacedDt.setDate(sageDateFrom.getSelectedDate());

                String sageDateSearch = null;

                if (sageDateValue.getSelectedIndex() == dateValue_EQUAL) {
                    sageDateSearch = "tblAccrualItemInvoice.SageDate = " + orderPlacedDt.getDBQueryDate();
                } else if (sageDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
                    sageDateSearch = "tblAccrualItemInvoice.SageDate < " + orderPlacedDt.getDBQueryDate();
                } else if (sageDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
                    sageDateSearch = "tblAccrualItemInvoice.SageDate <= " + orderPlacedDt.getDBQueryDate();
                } else if (sageDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
                    sageDateSearch = "tblAccrualItemInvoice.SageDate > " + orderPlacedDt.getDBQueryDate();
                } else if (sageDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
                    sageDateSearch = "tblAccrualItemInvoice.SageDate >= " + orderPlacedDt.getDBQueryDate();
                }

                if (sageDateSearch != null) {
                    if (whereClause == null) {
                        whereClause = " where " + sageDateSearch;
                    } else {
                        whereClause += " and " + sageDateSearch;
                    }
                }
            }
        }

        // AccrualLogSearchDetails passes this string unchanged to its parent's accrualLogSearch
        // method.
        return whereClause;
    }
}
