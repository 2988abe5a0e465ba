/*
 * Swing panel for viewing and editing one porterage credit note: its header fields, a nested
 * PorterageCreditNoteItems table, and buttons for record navigation, preview, print and email.
 * init loads three lookup lists (porterage customers, all customers, users) into parallel ID and
 * name vectors and then clears the form, so it must run before find or add. find reads one
 * tblPorterageCreditNote row by porterageCreditNoteID and turns the stored IDs back into combo
 * names. save turns names back into IDs, inserts or updates the row, saves the items and commits.
 * modified compares the stored row with the screen, and save, previous and next are handed by
 * reflection to the parent object's public no-argument methods.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Message;

/**
 * Holds one record at a time; porterageCreditNoteID and foundPorterageCreditNote together say
 * which row the screen stands for and whether it has been loaded or written yet.
 */
class PorterageCreditNote extends JPanel 
{
    /**
     * Positions line up with the creditReasonCategory_ constants below, so
     * creditReasonCategories[creditReasonCategory_STOCK_RETURN] is "Stock Return"; entry 0 is a
     * blank entry, so adding a category means appending here and adding a constant with the next
     * index.
     */
    public static final String creditReasonCategories[] = { "", "Breaker", "Stock Return", "Non-Stock Movement" };
    public static final int creditReasonCategory_BREAKER      = 1;
    public static final int creditReasonCategory_STOCK_RETURN = 2;
    public static final int creditReasonCategory_NON_STOCK_MOVEMENT = 3;

    /**
     * Looked up by reflection in actionSave, previousRecord and nextRecord, so its class must
     * declare public no-argument methods with those names or the buttons show a
     * NoSuchMethodException message.
     */
    private Object parent;
    private JFrame parentFrame;
    /**
     * Decides only whether the previous/next buttons are placed in the layout; their enabled state
     * is still set by clear and find.
     */
    private boolean showNavigation;

    /**
     * Zero after clear; set by find(long, ...) for an existing row or by save when a new ID is
     * generated for an insert.
     */
    private long porterageCreditNoteID;

    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);

    private FormattedTextField creditNoteNumber = new FormattedTextField(8);
    /**
     * The combos start with empty lists; getPorterageCustomers, getCustomers and getUsers give
     * them their entries during init.
     */
    private AutoCompleteComboBox porterageCustomerName = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector());
    private TextField customerReference = new TextField(15);
    private JDatePicker raisedDate;
    private AutoCompleteComboBox raisedBy = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox authorisedBy = new AutoCompleteComboBox(new Vector());
    private TextField sageCreditNoteNumber = new TextField(15);
    private JDatePicker sageCreditNoteDate;
    private JButton printPreview = new JButton(Images.previewIcon);
    private JButton print = new JButton(Images.printIcon);
    private JButton email = new JButton(Images.emailIcon);
    private AmountField totalCreditNotePrice = new AmountField(6);
    private AmountField totalCreditNoteDuty = new AmountField(6);
    private AmountField distributionCharge = new AmountField(6);
    private TextArea notes = new TextArea(2, 1);
    
    /**
     * Created in the constructor with this panel and the frame; find, save, clear, modified and
     * addKeyListener each pass the same call on to it, so the items always follow the header.
     */
    private PorterageCreditNoteItems items;
    
    /**
     * Set true when find starts and back to false once the header and items have been loaded.
     */
    private boolean finding = false;
    /**
     * True once find has loaded a row or save has written one; modified reads the stored row only
     * when this is true and otherwise compares the screen against blank defaults.
     */
    private boolean foundPorterageCreditNote = false;

    private JButton deleteItemButton = new JButton(Images.deleteIcon);

    /**
     * Element i of porterageCustomerIDs belongs with element i of porterageCustomerNames; the
     * loader puts ID 0 with name "" at index 0, so the blank combo entry maps to ID 0 and back.
     */
    private Vector<Integer> porterageCustomerIDs = new Vector<Integer>(); // list of all porterage customer id's
    private Vector<String> porterageCustomerNames = new Vector<String>();
    /**
     * Same pairing as the porterage lists: index 0 holds ID 0 and the blank name, and every later
     * index pairs a customer ID with its display name.
     */
    private Vector<Integer> customerIDs = new Vector<Integer>(); // list of all customer id's
    private Vector<String> customerNames = new Vector<String>(); // list of all customer names
    /**
     * Parallel to userNames, with "" at index 0 on both sides; a null user ID read from the
     * database is kept so the two vectors stay the same length.
     */
    private Vector<String> userIDs = new Vector<String>(); // list of all user id's
    private Vector<String> userNames = new Vector<String>();

    /**
     * items is built before setupPanel because setupItemsPanel places it in the layout; building
     * the layout first would add a null component, which Swing rejects with a
     * NullPointerException.
     */
    PorterageCreditNote(Object parent, JFrame parentFrame, boolean showNavigation)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;

        items = new PorterageCreditNoteItems(this, this.parentFrame);
        
        setupPanel();
    }

    /**
     * Builds the panel top to bottom: number and porterage customer row (plus navigation),
     * customer row, the details block from setupDetailsPanel, and the items block from
     * setupItemsPanel below them.
     */
    private void setupPanel()
    {
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        // Only YES saves. NO still moves to the previous record and drops the edits; CANCEL or
        // closing the prompt stays.
        // A failed save throws before the move, so the record stays on screen.
        previous.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {

                    // modified queries the database; if that query fails it returns false, so the
                    // move goes ahead without asking.
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                        {
                            actionSave();
                        }
                        else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                        {
                            return;
                        }
                    }

                    previousRecord();
                }
                catch (Exception ex)
                {
                    // The reflection helpers rethrow the parent's own exception, so this dialog
                    // shows the parent's message rather than a reflection wrapper's.
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        // Same save prompt as the previous button: YES saves, NO drops the edits, CANCEL or
        // closing the prompt stays; a failed save throws before nextRecord runs.
        next.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {

                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                        {
                            actionSave();
                        }
                        else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                        {
                            return;
                        }
                    }

                    nextRecord();

                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        porterageCustomerName.setEditable(true);
        porterageCustomerName.setBackground(Color.white);
        porterageCustomerName.setStrict(true);
        // Both customer combos are disabled here and no method in this class enables them, so
        // their selection changes only through find or add(long, long, String, Vector).
        porterageCustomerName.setEnabled(false);

        customerName.setEditable(true);
        customerName.setBackground(Color.white);
        customerName.setStrict(true);
        customerName.setEnabled(false);

        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new javax.swing.border.EmptyBorder(0, 10, 0, 0));

        //Nums row
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Number:"));
        // Blank label used as spacing so the "Porterage Customer:" caption sits over the porterage
        // customer combo in the row below, which starts after the number field.
        row0Panel.add(new JLabel("                 "));
        row0Panel.add(new JLabel("Porterage Customer:"));
        row0Panel.setBorder(new javax.swing.border.EmptyBorder(0, 5, 0, 5));

        //Combo boxes row
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(creditNoteNumber);
        row1Panel.add(porterageCustomerName);
        // With showNavigation false the buttons are never shown, though clear and find still set
        // their enabled state.
        if (showNavigation)
        {
            row1Panel.add(navigationPanel);
        }
        
        //Cust lbl row
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Customer:"));
        row2Panel.setBorder(new javax.swing.border.EmptyBorder(0, 5, 0, 5));

        //Cust name row
        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(customerName);
        
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row3Panel);
        titleBox1.add(Box.createVerticalStrut(5));

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0)); 
        notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);		
        notesPanel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(detailsPanel, BorderLayout.NORTH);
        // setupDetailsPanel creates raisedDate and sageCreditNoteDate, so these fields stay null
        // until this line has run; nothing that reads them may run earlier in the constructor.
        topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);
        
        setLayout(new BorderLayout(0, 10));
        add(topPanel, BorderLayout.NORTH);
        add(setupItemsPanel(), BorderLayout.CENTER);
        
        setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
    }

    private JPanel setupDetailsPanel()
    {
        // commitEdit is overridden so a partly typed date is completed before the picker commits
        // it: a month or year the model reports as unset is taken from Params.getCurrentDate. For
        // example, if only the day is set, the month and year come from the current date. A
        // failure in that lookup is ignored and the field is left unset.
        raisedDate = new JDatePicker() {
        	public void commitEdit() { 
        		if(!dateModel.isSet(Calendar.MONTH)) {
        			try {
        				dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
        			} catch (Exception e) {};
        		}
        		if(!dateModel.isSet(Calendar.YEAR)) {
        			try {
        				dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
        			} catch (Exception e) {};
        		}
        		super.commitEdit(); 
        	}
        };
        raisedDate.setPreferredSize(new Dimension(110, 20));
        raisedDate.setEditable(false);
        raisedBy.setEditable(true);
        raisedBy.setBackground(Color.white);
        raisedBy.setFont(raisedBy.getFont().deriveFont(Font.PLAIN));
        raisedBy.setStrict(true);
        authorisedBy.setEditable(true);
        authorisedBy.setBackground(Color.white);
        authorisedBy.setFont(authorisedBy.getFont().deriveFont(Font.PLAIN));
        authorisedBy.setStrict(true);
        // Same completion of a missing month or year from the current date as raisedDate, for the
        // sageCreditNoteDate picker.
        sageCreditNoteDate = new JDatePicker() {
        	public void commitEdit() { 
        		if(!dateModel.isSet(Calendar.MONTH)) {
        			try {
        				dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
        			} catch (Exception e) {};
        		}
        		if(!dateModel.isSet(Calendar.YEAR)) {
        			try {
        				dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
        			} catch (Exception e) {};
        		}
        		super.commitEdit(); 
        	}
        };
        sageCreditNoteDate.setPreferredSize(new Dimension(110, 20));
        sageCreditNoteDate.setEditable(false);
        
        // The two totals are read-only on screen and get their values from find or from the public
        // setTotalPrice and setTotalDuty; distributionCharge stays editable.
        totalCreditNotePrice.setEditable(false);
        totalCreditNotePrice.setBackground(Params.noEditColour);
        totalCreditNoteDuty.setEditable(false);
        totalCreditNoteDuty.setBackground(Params.noEditColour);

	    notes.setWrapStyleWord(true);
	    notes.setLineWrap(true);
		
        printPreview.setPreferredSize(new Dimension(21, 21));
        printPreview.setToolTipText("Preview the credit note");
        printPreview.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // The parent's actionSave runs first; if it throws, for example because
                    // checkMand finds a missing field, the error is shown and printPreview is
                    // never called.
                    actionSave();
                    printPreview();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        print.setPreferredSize(new Dimension(21, 21));
        print.setToolTipText("Print the credit note");
        print.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Saves through the parent before printing; a failed save stops the print and
                    // shows the error message.
                    actionSave();
                    print();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        email.setPreferredSize(new Dimension(21, 21));
        email.setToolTipText("Email the credit note to the porterage customer");
        email.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Saves through the parent before emailing; a failed save means no export file
                    // is written and no mail is started.
                    actionSave();
                    email();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        JPanel raisedDatePanel = new JPanel();
        raisedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        raisedDatePanel.add(raisedDate);
        
        JPanel raisedByPanel = new JPanel();
        raisedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        raisedByPanel.add(raisedBy);
        
        JPanel authorisedByPanel = new JPanel();
        authorisedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        authorisedByPanel.add(authorisedBy);
        
        JPanel customerReferencePanel = new JPanel();
        customerReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        customerReferencePanel.add(customerReference);
        
        JPanel sageCreditNoteDatePanel = new JPanel();
        sageCreditNoteDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sageCreditNoteDatePanel.add(sageCreditNoteDate);
        
        JPanel sageCreditNoteNumberPanel = new JPanel();
        sageCreditNoteNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sageCreditNoteNumberPanel.add(sageCreditNoteNumber);
        
        JPanel totalCreditNotePricePanel = new JPanel();
        totalCreditNotePricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        totalCreditNotePricePanel.add(totalCreditNotePrice);
        
        JPanel totalCreditNoteDutyPanel = new JPanel();
        totalCreditNoteDutyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        totalCreditNoteDutyPanel.add(totalCreditNoteDuty);
        
        JPanel distributionChargePanel = new JPanel();
        distributionChargePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        distributionChargePanel.add(distributionCharge);
        
        JPanel emailPanel = new JPanel();
        emailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        emailPanel.add(printPreview);
        emailPanel.add(print);
        emailPanel.add(email);
        emailPanel.setBorder(new EmptyBorder(0, 10, 100, 0));
        
        //Reqd cols
        JPanel labelsPanel1 = new JPanel();
        // Labels and fields are paired by row position across labelsPanel1 and fieldsPanel1, so a
        // new row needs a label and a field at the same index and the row count of 6 changed in
        // both grids.
        labelsPanel1.setLayout(new GridLayout(6, 0, 0, 7));
        labelsPanel1.add(new JLabel("Raised date: "));
        labelsPanel1.add(new JLabel("Raised by: "));
        labelsPanel1.add(new JLabel("Authorised by: "));
        labelsPanel1.add(new JLabel("Customer reference: "));
        labelsPanel1.add(new JLabel("Sage credit note number: "));
        labelsPanel1.add(new JLabel("Sage credit note date: "));

        JPanel fieldsPanel1 = new JPanel();
        fieldsPanel1.setLayout(new GridLayout(6, 0, 0, 3));
        fieldsPanel1.add(raisedDatePanel);
        fieldsPanel1.add(raisedByPanel);
        fieldsPanel1.add(authorisedByPanel);
        fieldsPanel1.add(customerReferencePanel);
        fieldsPanel1.add(sageCreditNoteNumberPanel);
        fieldsPanel1.add(sageCreditNoteDatePanel);
        
        JPanel porterageCreditNoteDetailsPanel1 = new JPanel();
        porterageCreditNoteDetailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        porterageCreditNoteDetailsPanel1.add(labelsPanel1);
        porterageCreditNoteDetailsPanel1.add(fieldsPanel1);
        porterageCreditNoteDetailsPanel1.add(emailPanel);
        
        //Calc cols
        JPanel labelsPanel2 = new JPanel();
        // Three rows that pair by position with fieldsPanel2; keep both grids' row counts and
        // order in step.
        labelsPanel2.setLayout(new GridLayout(3, 0, 0, 8));
        labelsPanel2.add(new JLabel("Total price: "));
        labelsPanel2.add(new JLabel("Duty element: "));
        labelsPanel2.add(new JLabel("Distribution charge: "));
        labelsPanel2.setBorder(new EmptyBorder(0, 0, 0, 30));

        JPanel fieldsPanel2 = new JPanel();
        fieldsPanel2.setLayout(new GridLayout(3, 0, 0, 3));
        fieldsPanel2.add(totalCreditNotePricePanel);
        fieldsPanel2.add(totalCreditNoteDutyPanel);
        fieldsPanel2.add(distributionChargePanel);

        JPanel porterageCreditNoteDetailsPanel2 = new JPanel();
        porterageCreditNoteDetailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        porterageCreditNoteDetailsPanel2.add(labelsPanel2);
        porterageCreditNoteDetailsPanel2.add(fieldsPanel2);
        
        JPanel porterageCreditNoteDetailsPanel = new JPanel();
        porterageCreditNoteDetailsPanel.setLayout(new BorderLayout(0, 10));
        porterageCreditNoteDetailsPanel.add(porterageCreditNoteDetailsPanel1, BorderLayout.NORTH);
        porterageCreditNoteDetailsPanel.add(porterageCreditNoteDetailsPanel2, BorderLayout.SOUTH);
    
        TitledBorder notesBorder = new TitledBorder(" Notes ");
        notesBorder.setTitleColor(Params.titleColour);
        notesBorder.setTitleFont(Params.titleFont);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
        notesPanel.setBorder(new CompoundBorder(notesBorder, new EmptyBorder(5, 5, 5, 5)));
        
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(10, 0));
        detailsPanel.add(porterageCreditNoteDetailsPanel, BorderLayout.WEST);	    
        detailsPanel.add(notesPanel, BorderLayout.CENTER);	
        detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));
        
        return detailsPanel;
    }

    /**
     * Builds the items block: a button row above the items table, with the buttons' actions handed
     * to items.
     */
    private JPanel setupItemsPanel()
    {
        JButton addItemButton = new JButton(Images.addIcon);
        addItemButton.setMaximumSize(new Dimension(22, 22));
        addItemButton.setPreferredSize(new Dimension(22, 22));
        addItemButton.setToolTipText("Add record");
        addItemButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                items.add();
            }
        });
        
        deleteItemButton.setMaximumSize(new Dimension(22, 22));
        deleteItemButton.setPreferredSize(new Dimension(22, 22));
        deleteItemButton.setToolTipText("Delete record");
        // deleteItemButton is a field, not a local, because init enables or disables it from
        // Params.deleteRecordsEnabled.
        deleteItemButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Errors from deleting an item are shown in a dialog rather than passed up,
                    // leaving the header untouched.
                    items.delete();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JButton splitItemButton = new JButton("Split Item");
        splitItemButton.setMaximumSize(new Dimension(80, 22));
        splitItemButton.setPreferredSize(new Dimension(80, 22));
        splitItemButton.setToolTipText("Split the selected credit note item");
        splitItemButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Splitting is done entirely by items; any exception it throws becomes an
                    // error dialog with its message.
                    items.splitItem();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        //buttonPanel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(splitItemButton);

        JPanel itemsPanel = new JPanel();
        itemsPanel.setLayout(new BorderLayout(0, 5));
        itemsPanel.add(buttonPanel, BorderLayout.NORTH);
        itemsPanel.add(items, BorderLayout.CENTER);
        itemsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

        return itemsPanel;
    }

    /**
     * Finds the ID's position in porterageCustomerIDs and returns the name at that position. With
     * IDs [0, 17, 42] and names ["", "A", "B"], ID 42 gives index 2 and "B"; ID 0 gives ""; an ID
     * not in the list gives null.
     */
    private String getPorterageCustomerName(int porterageCustomerID)
    {
        String porterageCustomerName = null;
        int i = porterageCustomerIDs.indexOf(new Integer(porterageCustomerID));

        if (i >= 0)
        {
            porterageCustomerName = porterageCustomerNames.elementAt(i);
        }

        return porterageCustomerName;
    }

    /**
     * Reverse of getPorterageCustomerName: the first matching name's ID is returned, and a name
     * not in the list maps to 0, the same ID as the blank entry. If two customers share a display
     * name, indexOf picks the first, so both resolve to the first one's ID.
     */
    private int getPorterageCustomerID(String porterageCustomerName)
    {
        Integer porterageCustomerID = new Integer(0);
        int i = porterageCustomerNames.indexOf(porterageCustomerName);

        if (i >= 0)
        {
            porterageCustomerID = porterageCustomerIDs.elementAt(i);
        }

        return porterageCustomerID.intValue();
    }

    /**
     * Reloads the porterage customer lists: clears both vectors, puts back the blank entry at
     * index 0, then reads customers flagged Porterage = 'T' in trading name order and hands the
     * names to the combo. Rows with a null trading name are skipped for both vectors at once, so
     * the IDs and names stay aligned.
     */
    private void getPorterageCustomers() throws Exception
    {
        porterageCustomerIDs.removeAllElements();
        porterageCustomerNames.removeAllElements();
        porterageCustomerIDs.addElement(new Integer(0));
        porterageCustomerNames.addElement("");

        String query = " select tblCustomer.ID," + "\t tblCustomer.TradingName," + "        tblAddress.Line1," + "        tblAddress.Line2," + "        tblAddress.Line3," + "        tblAddress.Town," + "        tblAddress.County," + "        tblAddress.Postcode," + "        tblAddress.Country " + "from   tblCustomer " + "left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID " + "where  tblCustomer.Porterage = 'T' " + "order by tblCustomer.TradingName";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next())
            {
                int customerID = resultSet.getInt(1);
                String customerName = resultSet.getString(2);
                String addressLine1 = resultSet.getString(3);
                resultSet.getString(4);
                resultSet.getString(5);
                String addressTown = resultSet.getString(6);
                resultSet.getString(7);
                String addressPostcode = resultSet.getString(8);
                resultSet.getString(9);

                if (customerName != null)
                {
                    // The shown name is built by Params.getCustomerName from the trimmed trading
                    // name and address parts; getPorterageCustomerID later looks up this exact
                    // string, so both must come from this same call.
                    customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

                    porterageCustomerIDs.addElement(new Integer(customerID));
                    porterageCustomerNames.addElement(customerName);
                }
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            // SQL errors are rewrapped as plain Exceptions carrying the message, SQL state and
            // vendor error code, which is what the callers' dialogs display.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        porterageCustomerName.setDataList(porterageCustomerNames);
        porterageCustomerName.setPreferredSize(new Dimension(700, 20));
    }

    private String getCustomerName(int customerID)
    {
        String customerName = null;
        int i = customerIDs.indexOf(new Integer(customerID));

        if (i >= 0)
        {
            customerName = customerNames.elementAt(i);
        }

        return customerName;
    }

    private int getCustomerID(String customerName)
    {
        Integer customerID = new Integer(0);
        int i = customerNames.indexOf(customerName);

        if (i >= 0)
        {
            customerID = customerIDs.elementAt(i);
        }

        return customerID.intValue();
    }

    /**
     * Same loading pattern as getPorterageCustomers but without the Porterage filter, so every
     * customer appears, in trading name order, after the blank entry.
     */
    private void getCustomers() throws Exception
    {
        customerIDs.removeAllElements();
        customerNames.removeAllElements();
        customerIDs.addElement(new Integer(0));
        customerNames.addElement("");

        String query = " select tblCustomer.ID," + "\t tblCustomer.TradingName," + "        tblAddress.Line1," + "        tblAddress.Line2," + "        tblAddress.Line3," + "        tblAddress.Town," + "        tblAddress.County," + "        tblAddress.Postcode," + "        tblAddress.Country " + "from   tblCustomer " + "left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID " + "order by tblCustomer.TradingName";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next())
            {
                int customerID = resultSet.getInt(1);
                String customerName = resultSet.getString(2);
                String addressLine1 = resultSet.getString(3);
                resultSet.getString(4);
                resultSet.getString(5);
                String addressTown = resultSet.getString(6);
                resultSet.getString(7);
                String addressPostcode = resultSet.getString(8);
                resultSet.getString(9);

                if (customerName != null)
                {
                    customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

                    customerIDs.addElement(new Integer(customerID));
                    customerNames.addElement(customerName);
                }
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        customerName.setDataList(customerNames);
        customerName.setPreferredSize(new Dimension(700, 20));
    }

    /**
     * A null ID is turned into "", which matches the blank entry at index 0 and so returns ""; an
     * ID not in the list also returns "". For example, with userIDs ["", "JB"] and userNames ["",
     * "Jo Bloggs"], "JB" gives "Jo Bloggs".
     */
    private String getUserName(String userID)
    {
        String userName = "";

        if (userID == null)
        {
            userID = "";
        }

        int i = userIDs.indexOf(userID);

        if (i >= 0)
        {
            userName = userNames.elementAt(i);
        }

        return userName;
    }

    /**
     * Reverse of getUserName: a null or unknown name gives "", so an empty combo selection maps
     * back to an empty user ID.
     */
    private String getUserID(String userName)
    {
        String userID = "";

        if (userName == null)
        {
            userName = "";
        }

        int i = userNames.indexOf(userName);

        if (i >= 0)
        {
            userID = userIDs.elementAt(i);
        }

        return userID;
    }

    /**
     * Reloads the user lists with the blank entry first, then every tblUser row in name order;
     * both raisedBy and authorisedBy receive the same userNames vector.
     */
    private void getUsers() throws Exception
    {
        userIDs.removeAllElements();
        userNames.removeAllElements();
        userIDs.addElement("");
        userNames.addElement("");

        String query = " select UserID,\t UserName " + "from\t tblUser " + "order by UserName";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next())
            {
                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);

                if (userID != null)
                {
                    userID = userID.trim();
                }
                
                if (userName != null)
                {
                    userName = userName.trim();
                }
                
                // A user with a blank or null name is listed under the trimmed ID, so the entry
                // can still be chosen; getUserID then finds that ID string in userNames and maps
                // it back to the same ID.
                if ((userName == null || userName.equals("")) && userID != null)
                {
                    userName = userID;
                }

                userIDs.addElement(userID);
                userNames.addElement(userName);
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        raisedBy.setDataList(userNames);
        raisedBy.setPreferredSize(new Dimension(150, 20));
        authorisedBy.setDataList(userNames);
        authorisedBy.setPreferredSize(new Dimension(150, 20));
    }
    
    /**
     * Asks whether prices are shown; only YES includes them, while NO or closing the dialog prints
     * without prices. The two address IDs are passed as 0 and the output path as empty.
     */
    private void print() throws Exception
    {
    	long porterageCustomerAddressID = 0;
    	long customerAddressID = 0;
    	boolean showPrices = false;
    	
		// Print  product prices?
		int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to include product prices?", "Print", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option == JOptionPane.YES_OPTION) {
			showPrices = true;
		}

    	// Uses mode value 2 where printPreview passes 1 and email passes 4 with an export path.
    	Params.crystalReport.runPorterageCreditNoteReport(porterageCreditNoteID, porterageCustomerAddressID, customerAddressID, showPrices, 2, "");
    }
    
    /**
     * Same price question as print, then runs the report with mode value 1 and no output path.
     */
    private void printPreview() throws Exception 
    {
    	long porterageCustomerAddressID = 0;
    	long customerAddressID = 0;
    	boolean showPrices = false;

		// Show  product prices?
		int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to include product prices?", "Print Preview", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option == JOptionPane.YES_OPTION) {
			showPrices = true;
		}

    	Params.crystalReport.runPorterageCreditNoteReport(porterageCreditNoteID, porterageCustomerAddressID, customerAddressID, showPrices, 1, "");
    }
    
    /**
     * Exports the report to a PDF in the temp directory, then offers it by mail through the first
     * route that works: the Outlook connector, then a mailto link if the desktop supports it and
     * Params.useDesktopEmail is set, then a JDIC Message carrying the file. No recipients are
     * filled in; the To and CC lists are empty strings.
     */
    @SuppressWarnings({ "deprecation", "unused" })
	private void email() throws Exception 
    {
    	long porterageCustomerAddressID = 0;
    	long customerAddressID = 0;
    	
        // The file is named from the on-screen number, so credit note 1234 gives CN1234.pdf; the
        // same number always gives the same file name.
        String filename = "CN" + creditNoteNumber.getText() + ".pdf";
        File exportFile = new File (System.getProperty("java.io.tmpdir"), filename);
        // The file is added to Params.tempFiles so that list holds every file this method creates.
        Params.tempFiles.addElement(exportFile);
        boolean showPrices = false;
        
		// Email product prices?
		int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to include product prices?", "Email", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option == JOptionPane.YES_OPTION) {
			showPrices = true;
		}

    	// The report is exported with mode value 4 to exportFile's path before any mail route is
    	// tried, so the attachment exists when the mail is opened.
    	Params.crystalReport.runPorterageCreditNoteReport(porterageCreditNoteID, porterageCustomerAddressID, customerAddressID, showPrices, 4, exportFile.getPath());
    	
	    Outlook outlookApplication = null;
	    String emailFromName = "";
	    String emailFromList = "";
	    String emailToList = "";
	    String emailCCList = "";
	    String emailSubject = "Porterage Credit Note " + creditNoteNumber.getText();
	    String emailMessage = "";
	    int importanceType = 0;
	
	    // Fall back to other mail clients if Outlook is unavailable
	    boolean useOutlook = true;
	    // Creating the Outlook connection and reading the current user's name serves as the test:
	    // any exception here selects the other routes, and the stack trace is printed rather than
	    // shown.
	    try
	    {
			outlookApplication = new Outlook();
	        emailFromName = outlookApplication.getCurrentUser().getName();
	        emailFromList = outlookApplication.getCurrentUser().getName();
	        outlookApplication.dispose();
	    }
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	        useOutlook = false;
	    }
	    
	    if (useOutlook)
	    {
	        // Hands the exported file's path as the attachment together with the subject;
	        // recipient and message text are empty strings.
	        SendEmail.sendOutlookMsg(emailToList, emailCCList, null, emailSubject, emailMessage, exportFile.getPath(), importanceType, null, true);
	    }
	    else if (Desktop.isDesktopSupported() && Params.useDesktopEmail)
	    {
	        // URLEncoder turns spaces into '+', which a mailto link does not read as a space, so
	        // each '+' becomes %20. For example "Porterage Credit Note 1234" becomes
	        // "Porterage+Credit+Note+1234" and then "Porterage%20Credit%20Note%201234"; a literal
	        // plus was already encoded as %2B and is left alone.
	        emailSubject = URLEncoder.encode(emailSubject, "UTF-8");
	        emailMessage = URLEncoder.encode(emailMessage, "UTF-8");
	        
	        emailSubject = StringManager.replaceChar(emailSubject, '+', "%20");
	        emailMessage = StringManager.replaceChar(emailMessage, '+', "%20");
	
	        // The mailto URI carries only recipient, subject and body, so this route does not
	        // attach exportFile.
	        URI mailURI = new URI("mailto:" + emailToList + "?SUBJECT=" + emailSubject + "&BODY=" + emailMessage);
	        
	        Desktop.getDesktop().mail(mailURI);
	    }
	    else
	    {
            Vector toAddr = new Vector();
            // Recipients may be separated by commas or semicolons; an empty list yields an empty
            // address vector.
            StringTokenizer t = new StringTokenizer(emailToList, ",;");
            while (t.hasMoreTokens())
            {
                String emailAddr = t.nextToken();
                toAddr.addElement(emailAddr);
            }
	        
            Vector attachmentList = new Vector();
            attachmentList.addElement(exportFile.getPath());
            
            Message msg = new Message();
            msg.setToAddrs(toAddr);
            msg.setSubject(emailSubject);
            msg.setBody(emailMessage);
            msg.setAttachments(attachmentList);
            
            org.jdesktop.jdic.desktop.Desktop.mail(msg);			
	    }		
	}
    
    /**
     * Calls the parent's public no-argument actionSave by reflection; getMethod and invoke treat
     * the null parameter-type and argument arrays as empty. An InvocationTargetException is
     * unwrapped so callers see the exception the parent's method threw.
     */
    @SuppressWarnings({ "rawtypes", "unused" })
	private void actionSave() throws Exception
    {
        try
        {
            Class parameterTypes[] = null;
            Object arguments[] = null;
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Same reflective call as actionSave, for the parent's previousRecord; the parent decides
     * which record comes next and how it is loaded.
     */
    @SuppressWarnings({ "rawtypes", "unused" })
	private void previousRecord() throws Exception
    {
        try
        {
            Class parameterTypes[] = null;
            Object arguments[] = null;
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Same reflective call as actionSave, for the parent's nextRecord.
     */
    @SuppressWarnings({ "rawtypes", "unused" })
	private void nextRecord() throws Exception
    {
        try
        {
            Class parameterTypes[] = null;
            Object arguments[] = null;
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            throw (Exception) e.getCause();
        }
    }
    
    /**
     * Public setter for the read-only total price field, since the user cannot type into it.
     */
    public void setTotalPrice(Double amount) 
    {
    	totalCreditNotePrice.setAmount(amount);
    }

    /**
     * Public setter for the read-only duty total, the counterpart of setTotalPrice.
     */
    public void setTotalDuty(Double amount) 
    {
    	totalCreditNoteDuty.setAmount(amount);
    }
    
    /**
     * Checks the mandatory fields in screen order and stops at the first gap, moving focus to that
     * field and throwing its message. A combo index of 0 is the blank entry and -1 means no
     * selection, so both count as missing. Authorised by, customer reference, the sage fields and
     * notes are optional.
     */
    public void checkMand() throws Exception
    {
        if (creditNoteNumber.getText().equals(""))
        {
            creditNoteNumber.requestFocus();
            throw new Exception("Enter a credit note number");
        }
        if (porterageCustomerName.getSelectedIndex() <= 0)
        {
            porterageCustomerName.requestFocus();
            throw new Exception("Please select a porterage customer");
        }
        if (customerName.getSelectedIndex() <= 0)
        {
            customerName.requestFocus();
            throw new Exception("Please select a customer");
        }
        if (raisedDate.getSelectedDate() == null)
        {
            raisedDate.requestFocus();
            throw new Exception("Please enter the date the credit note was raised");
        }
        // raisedBy's selected item is compared as a string, so the blank first entry "" fails this
        // check.
        if (((String)raisedBy.getSelectedItem()).equals(""))
        {
            raisedBy.requestFocus();
            throw new Exception("Please select a raised by user");
        }
    }

    /**
     * Sets formats, initialises the items, applies the delete permission and loads the lookup
     * lists before clear; clear selects index 0 in each combo, which is the blank entry only once
     * the lists are loaded.
     */
    public void init()
    {
        creditNoteNumber.setFormatStyle((byte) 0);
		totalCreditNotePrice.setAmountFormat(Params.amountFormat);
        totalCreditNoteDuty.setAmountFormat(Params.amountFormat);
		distributionCharge.setAmountFormat(Params.amountFormat);

        items.init();

        try
        {
            // A failure reading the delete permission is shown but does not stop the lookups from
            // loading, because it has its own try block.
            boolean deleteEnabled = Params.deleteRecordsEnabled();
            deleteItemButton.setEnabled(deleteEnabled);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        try
        {
            // The three loads share one try, so if the porterage customer query fails the customer
            // and user lists are not reloaded either.
            getPorterageCustomers();
            getCustomers();
            getUsers();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        clear();
        
        creditNoteNumber.requestFocus();
    }

    /**
     * Resets the form to a new, unsaved state: ID 0, navigation disabled, blank fields, combos on
     * their blank entry and the items cleared. Setting foundPorterageCreditNote false makes
     * modified compare against blank defaults afterwards.
     */
    public void clear()
    {		
        porterageCreditNoteID = 0;

        previous.setEnabled(false);
        next.setEnabled(false);

        creditNoteNumber.setText("");
        
        porterageCustomerName.setSelectedIndex(0);
        customerName.setSelectedIndex(0);
        // Exceptions from clearing the date pickers and amount fields are ignored so one field
        // cannot stop the rest of the reset.
        try { raisedDate.setSelectedDate(null); } catch (Exception e) {}
        raisedBy.setSelectedIndex(0);
        authorisedBy.setSelectedIndex(0);
        customerReference.setText("");
        sageCreditNoteNumber.setText("");
        try { sageCreditNoteDate.setSelectedDate(null); } catch (Exception e) {}
        try { totalCreditNotePrice.setAmount(""); } catch (Exception e) {}
        try { totalCreditNoteDuty.setAmount(""); } catch (Exception e) {}
        try { distributionCharge.setAmount(""); } catch (Exception e) {}
        notes.setText("");

        items.clear();
        
        foundPorterageCreditNote = false;
        
        creditNoteNumber.requestFocus();
    }

    /**
     * clear runs first because it zeroes porterageCreditNoteID; the ID and navigation flags are
     * set only afterwards, then find loads the row.
     */
    public void find(long porterageCreditNoteID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        clear();
        
        this.porterageCreditNoteID = porterageCreditNoteID;

        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);

        find();
    }

    /**
     * Loads the header row for porterageCreditNoteID into the fields and, only if a row was found,
     * loads its items. If no row exists nothing is filled in and foundPorterageCreditNote stays
     * false.
     */
    public void find() throws Exception
    {
        finding = true;
        foundPorterageCreditNote = false;
        
        String query = " select CreditNoteNumber," + "        PorterageCustomerID," + "        CustomerID," + "        RaisedDate," + "        RaisedByUserID," + "        AuthorisedByUserID," + "        CustomerReference," + "        SageCreditNoteNumber," + "        SageCreditNoteDate," + "        TotalCreditNotePrice," + "        TotalCreditNoteDuty," + "        DistributionCharge," + "\t Notes " + "from\t tblPorterageCreditNote " + "where\t ID = " + porterageCreditNoteID;
        
        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            if (resultSet.next())
            {
                creditNoteNumber.setText(resultSet.getString(1));
                int porterageCustomerID = resultSet.getInt(2);
                int customerID = resultSet.getInt(3);
                raisedDate.setSelectedDate(resultSet.getDate(4));
                // The local raisedBy and authorisedBy hold user IDs and hide the combo fields of
                // the same names, which is why the combos are reached through this. further down.
                String raisedBy = resultSet.getString(5);
                String authorisedBy = resultSet.getString(6);
                customerReference.setText(resultSet.getString(7));
                sageCreditNoteNumber.setText(resultSet.getString(8));
                sageCreditNoteDate.setSelectedDate(resultSet.getDate(9));
                totalCreditNotePrice.setAmount(resultSet.getDouble(10));
                totalCreditNoteDuty.setAmount(resultSet.getDouble(11));
                distributionCharge.setAmount(resultSet.getDouble(12));
                notes.setText(resultSet.getString(13));

                // Text values are trimmed after loading; modified trims both the stored and the
                // screen values, so padding never counts as a change.
                if (!creditNoteNumber.getText().equals(""))
                {
                    creditNoteNumber.setText(creditNoteNumber.getText().trim());
                }
                if (raisedBy != null)
                {
                    raisedBy = raisedBy.trim();
                }
                if (authorisedBy != null)
                {
                    authorisedBy = authorisedBy.trim();
                }
                if (!customerReference.getText().equals(""))
                {
                    customerReference.setText(customerReference.getText().trim());
                }
                if (!sageCreditNoteNumber.getText().equals(""))
                {
                    sageCreditNoteNumber.setText(sageCreditNoteNumber.getText().trim());
                }
                if (!notes.getText().equals(""))
                {
                    notes.setText(notes.getText().trim());
                }

                // Stored IDs are turned back into display names for the combos; an ID no longer in
                // the loaded list gives null for the customers and "" for the users.
                porterageCustomerName.setSelectedItem(getPorterageCustomerName(porterageCustomerID));
                customerName.setSelectedItem(getCustomerName(customerID));
                this.raisedBy.setSelectedItem(getUserName(raisedBy));
                this.authorisedBy.setSelectedItem(getUserName(authorisedBy));

                // Moving the carets to 0 keeps the start of long names and notes in view.
                porterageCustomerName.getAutoTextFieldEditor().setCaretPosition(0);
                customerName.getAutoTextFieldEditor().setCaretPosition(0);
                notes.setCaretPosition(0);

                foundPorterageCreditNote = true;
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Items are loaded only for a header that exists; otherwise the items stay as clear left
        // them.
        if (foundPorterageCreditNote)
        {
            try
            {
                items.find(porterageCreditNoteID);
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        finding = false;
        
        creditNoteNumber.requestFocus();
    }

    /**
     * Fills the defaults for a new record: raised date from Params.getCurrentDate and raised by
     * the current user, except when the user ID is "SYSTEM". Only these two fields change; errors
     * are shown, not thrown.
     */
    public void add()
    {
        try
        {
            raisedDate.setSelectedDate(Params.getCurrentDate().getTime());
            
            if (!Params.userID.equals("SYSTEM"))
            {
            	raisedBy.setSelectedItem(getUserName(Params.userID));
            }
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Prefills a new credit note from outside: number, raised date and user, customer, porterage
     * customer and the items to credit. The long IDs are cast to int, so an ID above the int range
     * wraps; for example 4294967297 becomes 1 before the lookup.
     */
    public void add(long customerID, long porterageCustomerID, String creditNoteNumber, Vector<Vector<Object>> itemsToCredit) 
    {
        this.creditNoteNumber.setText(creditNoteNumber);
        try
        {
            raisedDate.setSelectedDate(Params.getCurrentDate().getTime());

            if (!Params.userID.equals("SYSTEM"))
            {
            	raisedBy.setSelectedItem(getUserName(Params.userID));
            }
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // This and find are the only ways the disabled customer combos get a value.
        customerName.setSelectedItem(getCustomerName((int)customerID));
        porterageCustomerName.setSelectedItem(getPorterageCustomerName((int)porterageCustomerID));
        
        items.add(itemsToCredit);
    }

    /**
     * Validates, decides between insert and update by whether a row with porterageCreditNoteID
     * exists, writes the header, saves the items, possibly moves the customer's
     * LastTransactionDate forward, then commits. Returns the ID, which is newly generated for an
     * insert.
     */
    public long save() throws Exception
    {
        boolean insert = true;
        
        try
        {
            checkMand();
        }
        catch (Exception me)
        {
            throw me;
        }

        // Update if the record already exists, otherwise insert
        String select = "select 0 from tblPorterageCreditNote where ID = " + porterageCreditNoteID;

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(select);

            if (resultSet.next())
            {
                insert = false;
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Each text value is either a quoted, SQLStringFormat-escaped literal or null; Java writes
        // a null String into the statement as the word null, so an empty customer reference
        // becomes "CustomerReference = null" in SQL.
        String creditNoteNumber = null;
        String raisedBy = null;
        String authorisedBy = null;
        String customerReference = null;
        String sageCreditNoteNumber = null;
        String notes = null;

        if (!this.creditNoteNumber.getText().equals(""))
            creditNoteNumber = "'" + StringManager.SQLStringFormat(this.creditNoteNumber.getText()) + "'";
        if (!this.customerReference.getText().equals(""))
            customerReference = "'" + StringManager.SQLStringFormat(this.customerReference.getText()) + "'";
        if (!this.sageCreditNoteNumber.getText().equals(""))
            sageCreditNoteNumber = "'" + StringManager.SQLStringFormat(this.sageCreditNoteNumber.getText()) + "'";
        if (!this.notes.getText().equals(""))
            notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";

        LightDateField raisedDate = new LightDateField();
        raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        raisedDate.setDate(this.raisedDate.getSelectedDate());
        LightDateField sageCreditNoteDate = new LightDateField();
        sageCreditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        sageCreditNoteDate.setDate(this.sageCreditNoteDate.getSelectedDate());

        // Index 0 is the blank user, so only a real selection is mapped back to its user ID and
        // quoted; otherwise the column is written as null.
        if (this.raisedBy.getSelectedIndex() > 0)
            raisedBy = "'" + StringManager.SQLStringFormat(getUserID((String) this.raisedBy.getSelectedItem())) + "'";
        if (this.authorisedBy.getSelectedIndex() > 0)
            authorisedBy = "'" + StringManager.SQLStringFormat(getUserID((String) this.authorisedBy.getSelectedItem())) + "'";
            
        String saveStatement = "";

        if (insert)
        {
            try
            {
                // The new ID is stored in the field before the insert runs; if the insert later
                // fails, the next save again finds no row with that ID and inserts with another
                // generated ID.
                porterageCreditNoteID = IDGenerator.getID("tblPorterageCreditNote", "ID");
            }
            catch (Exception ex)
            {
                throw ex;
            }
            
            saveStatement = " insert into tblPorterageCreditNote" +
                            "\t(ID," +
                            "\t CreditNoteNumber, " +
                            "   PorterageCustomerID, " +
                            "   CustomerID, " +
                            "   CustomerReference, " +
                            "   RaisedDate, " +
                            "   RaisedByUserID, " +
                            "   AuthorisedByUserID, " +
                            "   SageCreditNoteNumber, " +
                            "   SageCreditNoteDate," +
                            "\t TotalCreditNotePrice," +
                            "\t TotalCreditNoteDuty," +
                            "\t DistributionCharge," +
                            "\t Notes) " +
                            "values (" + porterageCreditNoteID + "," + 
                            creditNoteNumber + "," +
                            getPorterageCustomerID((String) porterageCustomerName.getSelectedItem()) + "," + 
                            getCustomerID((String) customerName.getSelectedItem()) + "," + 
                            customerReference + "," + 
                            raisedDate.getDBDate() + "," +
                            raisedBy + "," + 
                            authorisedBy + "," + 
                            sageCreditNoteNumber + "," + 
                            sageCreditNoteDate.getDBDate() + "," + 
                            totalCreditNotePrice.getAmount() + "," + 
                            totalCreditNoteDuty.getAmount() + "," + 
                            distributionCharge.getAmount() + "," + 
                            notes + 
                            ")";
        }
        else
        {
            saveStatement = " update tblPorterageCreditNote " + "set    CreditNoteNumber = " + creditNoteNumber + ", " +                            
                            "       PorterageCustomerID = " + getPorterageCustomerID((String) porterageCustomerName.getSelectedItem()) +", "+                             
                            "       CustomerID = " + getCustomerID((String) customerName.getSelectedItem()) + ", " + 
                            "       CustomerReference = " + customerReference + ", " + 
                            "       RaisedDate = " + raisedDate.getDBDate() + ", " + 
                            "       RaisedByUserID = " + raisedBy + ", " + 
                            "       AuthorisedByUserID = " + authorisedBy + ", " + 
                            "       SageCreditNoteNumber = " + sageCreditNoteNumber + ", " + 
                            "       SageCreditNoteDate = " + sageCreditNoteDate.getDBDate() + "," + 
                            "\t     TotalCreditNotePrice = " + totalCreditNotePrice.getAmount() + "," +
                            "\t     TotalCreditNoteDuty = " + totalCreditNoteDuty.getAmount() + "," +
                            "\t     DistributionCharge = " + distributionCharge.getAmount() + "," +
                            "\t     Notes = " + notes +
                            " where  ID = " + porterageCreditNoteID;
        }

        try
        {
            // Header write, items.save and the customer update all run before the one commit, and
            // each catch block calls rollback before rethrowing.
            Params.db_statement.executeUpdate(saveStatement);

            items.save(porterageCreditNoteID);
		
            // Only a new credit note with a raised date moves the customer's LastTransactionDate,
            // and only forward. A blank stored date is set to the raised date; a stored date
            // earlier than the raised date is replaced; an equal or later one is kept. The
            // customer used is the one in customerName, not the porterage customer.
            if (insert && !raisedDate.getText().equals(""))
            {
                LightDateField lastTransactionDate = new LightDateField();
                lastTransactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                String query = " select LastTransactionDate " + "from   tblCustomer " + "where  ID = " + getCustomerID((String) customerName.getSelectedItem());
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next())
                {
                    lastTransactionDate.setDate(resultSet.getDate(1));
                }
                resultSet.close();
                if (lastTransactionDate.getText().equals("") || lastTransactionDate.getDate().before(raisedDate.getDate()))
                {
                    saveStatement = " update tblCustomer " + "set    LastTransactionDate = " + raisedDate.getDBDate() + " " + "where  ID = " + getCustomerID((String) customerName.getSelectedItem());
                    Params.db_statement.executeUpdate(saveStatement);
                }
            }
                
            Params.db.commit();
        }
        catch (SQLException ex)
        {
            try { Params.db.rollback(); } catch (SQLException e) { };

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try { Params.db.rollback(); } catch (SQLException e) { };

            throw ex;
        }

        // From here on modified compares the screen with the stored row rather than with blank
        // defaults.
        foundPorterageCreditNote = true;

        return porterageCreditNoteID;
    }

    /**
     * Returns true when any header value or the items differ from what is stored. For a loaded
     * record the stored row is read again and each value is compared with the screen; for a new
     * record the screen is compared with blanks and zeros, so after add() has set the raised date
     * this returns true and the navigation buttons ask to save.
     */
    public boolean modified()
    {
        boolean modifiedFlag = false;

        String creditNoteNumber = "";
        int porterageCustomerID = 0,
            customerID = 0; 
        // These locals start as the "nothing stored" defaults and are overwritten only when a
        // stored row is read.
        LightDateField raisedDate = new LightDateField();
        String raisedBy = "",
               authorisedBy = "",
               customerReference = "",
               sageCreditNoteNumber = "";
        LightDateField sageCreditNoteDate = new LightDateField();
        float totalCreditNotePrice = 0, totalCreditNoteDuty = 0, distributionCharge = 0;
        String notes = "";

        raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        sageCreditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // Both sides of each date comparison are formatted by LightDateField with the same
        // settings, so the dates are compared by their display text; two unset dates compare
        // equal.
        LightDateField raisedDateDt = new LightDateField();
        raisedDateDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        raisedDateDt.setDate(this.raisedDate.getSelectedDate());
        LightDateField sagePorterageCreditNoteDt = new LightDateField();
        sagePorterageCreditNoteDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        sagePorterageCreditNoteDt.setDate(this.sageCreditNoteDate.getSelectedDate());

        if (foundPorterageCreditNote)
        {
            String query = " select CreditNoteNumber," + "        PorterageCustomerID," + "        CustomerID," + "        RaisedDate," + "        RaisedByUserID," + "        AuthorisedByUserID," + "        CustomerReference," + "        SageCreditNoteNumber," + "        SageCreditNoteDate," + "        TotalCreditNotePrice," + "        TotalCreditNoteDuty," + "        DistributionCharge," + "\t     Notes " + "from   tblPorterageCreditNote " + "where  ID = " + porterageCreditNoteID;
            
            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
    
                if (resultSet.next())
                {
                    creditNoteNumber = resultSet.getString(1);
                    porterageCustomerID = resultSet.getInt(2);
                    customerID = resultSet.getInt(3);
                    raisedDate.setDate(resultSet.getDate(4));
                    raisedBy = resultSet.getString(5);
                    authorisedBy = resultSet.getString(6);
                    customerReference = resultSet.getString(7);
                    sageCreditNoteNumber = resultSet.getString(8);
                    sageCreditNoteDate.setDate(resultSet.getDate(9));
                    totalCreditNotePrice = resultSet.getFloat(10);
                    totalCreditNoteDuty = resultSet.getFloat(11);
                    distributionCharge = resultSet.getFloat(12);
                    notes = resultSet.getString(13);
            
                    // Nulls become "" and values are trimmed so they match the trimmed screen text
                    // and the "" that getUserID returns for the blank user.
                    if (creditNoteNumber != null)
                        creditNoteNumber = creditNoteNumber.trim();
                    else
                        creditNoteNumber = "";
                    if (raisedBy != null)
                        raisedBy = raisedBy.trim();
                    else
                        raisedBy = "";
                    if (authorisedBy != null)
                        authorisedBy = authorisedBy.trim();
                    else
                        authorisedBy = "";
                    if (customerReference != null)
                        customerReference = customerReference.trim();
                    else
                        customerReference = "";
                    if (sageCreditNoteNumber != null)
                        sageCreditNoteNumber = sageCreditNoteNumber.trim();
                    else
                        sageCreditNoteNumber = "";
                    if (notes != null)
                        notes = notes.trim();
                    else
                        notes = "";
                }
    
                resultSet.close();
            }
            catch (Exception ex)
            {
                // Any failure reading the stored row reports no changes, so callers do not prompt
                // to save.
                return false;
            }
        }

        if (!creditNoteNumber.equals(this.creditNoteNumber.getText().trim()))
            modifiedFlag = true;
        if (porterageCustomerID != getPorterageCustomerID((String)porterageCustomerName.getSelectedItem()))
            modifiedFlag = true;
        if (customerID != getCustomerID((String)customerName.getSelectedItem()))
            modifiedFlag = true;
        if (!raisedDate.getText().equals(raisedDateDt.getText()))
            modifiedFlag = true;
        if (!raisedBy.equals(getUserID((String) this.raisedBy.getSelectedItem())))
            modifiedFlag = true;
        if (!authorisedBy.equals(getUserID((String) this.authorisedBy.getSelectedItem())))
            modifiedFlag = true;
        if (!customerReference.equals(this.customerReference.getText().trim()))
            modifiedFlag = true;
        if (!sageCreditNoteNumber.equals(this.sageCreditNoteNumber.getText().trim()))
            modifiedFlag = true;
        if (!sageCreditNoteDate.getText().equals(sagePorterageCreditNoteDt.getText()))
            modifiedFlag = true;
        // Amounts are compared as floats on both sides, since the stored values are read with
        // getFloat and the screen amount is cast to float before !=.
        if (totalCreditNotePrice != (float)this.totalCreditNotePrice.getAmount())
            modifiedFlag = true;
        if (totalCreditNoteDuty != (float)this.totalCreditNoteDuty.getAmount())
            modifiedFlag = true;
        if (distributionCharge != (float)this.distributionCharge.getAmount())
            modifiedFlag = true;
        if (!notes.equals(this.notes.getText().trim()))
            modifiedFlag = true;

        // Item changes count as well, so editing only the items still triggers the save prompt.
        if (items.modified())
        {
            modifiedFlag = true;
        }

        return modifiedFlag;
    }
    
    /**
     * Overrides JPanel's addKeyListener to attach the listener to every editable field and to the
     * items instead of the panel itself, so the listener hears typing inside the form.
     */
    public void addKeyListener(KeyListener l)
    {
        creditNoteNumber.addKeyListener(l);
        porterageCustomerName.addKeyListener(l);
        customerName.addKeyListener(l);
        customerReference.addKeyListener(l);
        raisedDate.addKeyListener(l);
        raisedBy.addKeyListener(l);
        authorisedBy.addKeyListener(l);
        sageCreditNoteNumber.addKeyListener(l);
        sageCreditNoteDate.addKeyListener(l);
        totalCreditNotePrice.addKeyListener(l);
        totalCreditNoteDuty.addKeyListener(l);
        distributionCharge.addKeyListener(l);
        notes.addKeyListener(l);
        
        items.addKeyListener(l);
    }
    
    /**
     * Deletes a credit note by ID without needing a panel: accrual rows, then item rows, then the
     * header, followed by one commit. Any failure calls rollback and rethrows; an ID with no rows
     * deletes nothing and still commits.
     */
    public static void deletePorterageCreditNote(long porterageCreditNoteID) throws Exception
    {
        String query = "";
        String delete = "";
        String creditNoteNumber = "";
        
        try
        {
            // The stored number is read and trimmed before the deletes run.
            query = " select CreditNoteNumber " + "from   tblPorterageCreditNote " + "where  ID = " + porterageCreditNoteID;
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                creditNoteNumber = resultSet.getString(1);
                if (creditNoteNumber != null)
                {
                    creditNoteNumber = creditNoteNumber.trim();
                }
            }
            resultSet.close();

            delete = " delete from tblPorterageCreditNoteItemAccrual " + "where  PorterageCreditNoteID = " + porterageCreditNoteID;
            Params.db_statement.executeUpdate(delete);

            delete = " delete from tblPorterageCreditNoteItem " + "where  PorterageCreditNoteID = " + porterageCreditNoteID;
            Params.db_statement.executeUpdate(delete);

            delete = " delete from tblPorterageCreditNote " + "where  ID = " + porterageCreditNoteID;
            Params.db_statement.executeUpdate(delete);

            Params.db.commit();
        }
        catch (SQLException ex)
        {
            try { Params.db.rollback(); } catch (SQLException e) { };

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try { Params.db.rollback(); } catch (SQLException e) { };

            throw ex;
        }
    }

	/**
	 * Returns keyboard focus to this panel once a dialog it opened has closed.
	 */
	public void dialogClosed() {
        requestFocus();
	}
    
    public String getCreditNoteNumber() { return creditNoteNumber.getText(); }
    
    /**
     * Returns the raised date as display text in Params.dateFormat, the same format used when
     * modified compares dates; no selected date gives empty text.
     */
    public String getRaisedDate() 
    { 
        LightDateField raisedDate = new LightDateField();
        raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        raisedDate.setDate(this.raisedDate.getSelectedDate());

        return raisedDate.getText();
    }
    
    /**
     * The ID behind the selected porterage customer name, 0 when the blank entry or an unknown
     * name is selected.
     */
    public Integer getPorterageCustomerID() 
    { 
        return getPorterageCustomerID((String) porterageCustomerName.getSelectedItem());
    }
    
    public String getPorterageCustomer() 
    { 
        return (String) porterageCustomerName.getSelectedItem();
    }
    
    /**
     * The ID behind the selected customer name, 0 for the blank entry or a name not in the loaded
     * list.
     */
    public Integer getCustomerID() 
    { 
        return getCustomerID((String) customerName.getSelectedItem());
    }
    
    public String getCustomer() 
    { 
        return (String) customerName.getSelectedItem();
    }
}
