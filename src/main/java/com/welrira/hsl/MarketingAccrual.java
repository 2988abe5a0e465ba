/*
 * Edits one marketing accrual row of tblMarketingAccrual: brand, supplier, title, a start-to-end
 * month range, two fixed-fee contributions each with a currency, and notes. It also drives three
 * child panels (two MarketingAccrualContribution instances built with modes 1 and 2, and a
 * MarketingAccrualSales), which it loads, clears and saves under the same accrual ID. Brand,
 * supplier and currency lists are held in parallel Vectors whose index 0 is a blank entry with ID
 * 0, and combo text is mapped back to IDs by position. The owner calls init once, then find to
 * load a record or clear and add for a new one, and save to write the row and its children before
 * one commit. The finding flag keeps the listeners from cascading reloads while find fills the
 * fields.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class MarketingAccrual extends JPanel {

  /**
   * The owner object. Its public no-argument actionSave, previousRecord and nextRecord methods are
   * looked up by name and invoked reflectively, so it must declare all three.
   */
  private Object parent;
  private JFrame parentFrame;
  /**
   * Read only once, in setupPanel, to decide whether the previous and next buttons are placed in
   * the layout.
   */
  private boolean showNavigation;
  /**
   * ID of the record on screen. clear sets it to 0 for a new record, find sets it from the caller,
   * and save replaces it with a generated ID when it inserts. Each child panel receives it on find
   * and save.
   */
  private long marketingAccrualID;
  private JButton previous = new JButton(Images.upIcon);
  private JButton next = new JButton(Images.downIcon);
  private TextField dealNumber = new TextField(7);
  private AutoCompleteComboBox brandName = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox supplierName = new AutoCompleteComboBox(new Vector());
  private TextField title = new TextField(64);
  private JDatePicker startDate;
  private JDatePicker endDate;
  private AmountField supplierContribution = new AmountField(8);
  private AutoCompleteComboBox supplierCurrency = new AutoCompleteComboBox(new Vector());
  private TextField supplierCurrencyName = new TextField(20);
  private AmountField hslContribution = new AmountField(8);
  private AutoCompleteComboBox hslCurrency = new AutoCompleteComboBox(new Vector());
  private TextField hslCurrencyName = new TextField(20);
  private TextArea notes = new TextArea(5, 5);
  /**
   * True while find() is copying a stored row into the fields. The brand, supplier and date
   * listeners test it and skip their reloads, so loading a record does not recompute the title,
   * reset the currency or reload the child panels midway.
   */
  private boolean finding = false;
  /**
   * Tells whether the record on screen is known to exist in the table. modified() reads the stored
   * row only when this is true; otherwise it compares against blank defaults.
   */
  private boolean foundMarketingAccrual = false;
  /**
   * Brand IDs and names are kept in step: element i of brandIDs is the ID of element i of
   * brandNames. getBrands puts ID 0 with an empty name at index 0, which is why a selected index
   * of 0 means no brand chosen.
   */
  private Vector brandIDs = new Vector();
  private Vector brandNames = new Vector();
  private Vector supplierIDs = new Vector();
  private Vector supplierNames = new Vector();
  /**
   * Three parallel lists, where index i holds a currency's ID, its trimmed code and its trimmed
   * name. Index 0 is the blank entry with ID 0. The two currency combos show only the codes.
   */
  private Vector currencyIDs = new Vector();
  private Vector currencyCodes = new Vector();
  private Vector currencyNames = new Vector();
  /**
   * Last selection index handled by the brand listeners. The action and item listeners both fire
   * for one change; the first updates this index, so the second sees no difference and does
   * nothing. currentSupplierNameIndex does the same for the supplier combo.
   */
  private int currentBrandNameIndex = 0;
  private int currentSupplierNameIndex = 0;
  /**
   * Two instances of the same panel class, told apart only by the third constructor argument (1
   * for the supplier tab, 2 for the HSL tab).
   */
  private MarketingAccrualContribution supplierProducts;
  private MarketingAccrualContribution hslProducts;
  private MarketingAccrualSales productSales;

  MarketingAccrual(Object parent, JFrame parentFrame, boolean showNavigation) {
    this.parent = parent;
    this.parentFrame = parentFrame;
    this.showNavigation = showNavigation;
    // The child panels are built before setupPanel, because setupPanel places them into the tab
    // panes.
    supplierProducts = new MarketingAccrualContribution(this, this.parentFrame, 1);
    hslProducts = new MarketingAccrualContribution(this, this.parentFrame, 2);
    productSales = new MarketingAccrualSales(this, this.parentFrame);
    setupPanel();
  }

  /**
   * Creates the listeners and lays out the form. Start dates snap to the first day of their month
   * and end dates to the last day. Brand, supplier and date changes cascade into the supplier
   * list, the currency, the title and the child panels, except while finding is set.
   */
  private void setupPanel() {
    // Display only; the deal number is filled from the record ID by find and save.
    dealNumber.setEditable(false);
    previous.setPreferredSize(new Dimension(22, 22));
    previous.setMaximumSize(new Dimension(22, 22));
    previous.setToolTipText("Previous record");
    previous.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // Offers to save unsaved edits before moving to the previous record. Cancel or closing
          // the prompt stays on the current record; Yes or No moves on.
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
              return;
            }
            if (option == JOptionPane.YES_OPTION) {
              actionSave();
            }
          }
          // Reached after Yes (saved first) or No (changes dropped). A failure in the save or in
          // the parent's navigation goes to the error dialog below.
          previousRecord();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    next.setPreferredSize(new Dimension(22, 22));
    next.setMaximumSize(new Dimension(22, 22));
    next.setToolTipText("Next record");
    // Same save prompt and flow as the previous button, but calls the parent's nextRecord.
    next.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
              return;
            }
            if (option == JOptionPane.YES_OPTION) {
              actionSave();
            }
          }
          nextRecord();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    brandName.setEditable(true);
    brandName.setBackground(Color.white);
    brandName.setStrict(true);
    // When a real change of brand occurs, setBrand reloads the supplier list filtered to that
    // brand and refreshes the child panels, and the title is rebuilt from the new brand. Any typed
    // title is overwritten.
    brandName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (brandName.getSelectedIndex() != currentBrandNameIndex) {
          currentBrandNameIndex = brandName.getSelectedIndex();
          if (!finding) {
            try {
              setBrand();
              title.setText(setTitle());
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    });
    // Handles the same change as the action listener; the index guard ensures only whichever fires
    // first does the work.
    brandName.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          if (brandName.getSelectedIndex() != currentBrandNameIndex) {
            currentBrandNameIndex = brandName.getSelectedIndex();
            if (!finding) {
              try {
                setBrand();
                title.setText(setTitle());
              } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      }
    });
    supplierName.setEditable(true);
    supplierName.setBackground(Color.white);
    supplierName.setStrict(true);
    // A supplier change runs setSupplier, which may switch the supplier currency to the supplier's
    // stored default and reloads the child panels.
    supplierName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (supplierName.getSelectedIndex() != currentSupplierNameIndex) {
          currentSupplierNameIndex = supplierName.getSelectedIndex();
          if (!finding) {
            try {
              setSupplier();
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    });
    supplierName.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          if (supplierName.getSelectedIndex() != currentSupplierNameIndex) {
            currentSupplierNameIndex = supplierName.getSelectedIndex();
            if (!finding) {
              try {
                setSupplier();
              } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      }
    });
    // Before committing typed text, any month or year the edit left unset is filled from
    // Params.getCurrentDate(). Typing only a day therefore yields that day in the current month
    // and year. Failures here are swallowed, and the base commit then runs with whatever the model
    // holds.
    startDate = new JDatePicker() {
      public void commitEdit() {
        if (!dateModel.isSet(Calendar.MONTH)) {
          try {
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          } catch (Exception e) {}
        }
        if (!dateModel.isSet(Calendar.YEAR)) {
          try {
            dateModel.set(Calendar.YEAR,  Params.getCurrentDate().get(Calendar.YEAR));
          } catch (Exception e) {}
        }
        super.commitEdit();
      }
    };
    startDate.setPreferredSize(new Dimension(110,20));
    startDate.setEditable(true);
    // Runs on every start-date selection except during find. It snaps the date to the first of the
    // month, checks it against the end date, then rebuilds the title and calls
    // productSales.setMonths.
    startDate.addDateSelectionListener(new DateSelectionAdapter() {
      public void dateSelectionChanged(DateSelectionEvent evt) {
        if (!finding) {
          if (startDate.getSelectedDate() != null) {
            LightDateField dt = new LightDateField();
            dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dt.setDate(startDate.getSelectedDate());
            // Example: a pick on the 17th of a month is replaced by the 1st of the same month. A
            // date already on day 1 is left as it is.
            if (dt.getDate().get(Calendar.DAY_OF_MONTH) != 1) {
              dt.getDate().set(Calendar.DAY_OF_MONTH, 1);
              startDate.setSelectedDate(dt.getDate().getTime());
            }
            if (endDate.getSelectedDate() != null) {
              LightDateField endDt = new LightDateField();
              endDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
              endDt.setDate(endDate.getSelectedDate());
              // The comparison uses the snapped start date. After an error it returns before the
              // title and sales refresh, leaving the bad date selected with focus on it.
              if (dt.getDate().after(endDt.getDate())) {
                JOptionPane.showMessageDialog(parentFrame, "The start date is after the end date", "Error", JOptionPane.ERROR_MESSAGE);
                startDate.requestFocus();
                return;
              }
            }
          }
          // Also reached when the date was cleared to null, so the title then loses that date
          // part.
          try {
            title.setText(setTitle());
            productSales.setMonths();
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    // Same month and year completion as the start date picker.
    endDate = new JDatePicker() {
      public void commitEdit() {
        if (!dateModel.isSet(Calendar.MONTH)) {
          try {
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          } catch (Exception e) {}
        }
        if (!dateModel.isSet(Calendar.YEAR)) {
          try {
            dateModel.set(Calendar.YEAR,  Params.getCurrentDate().get(Calendar.YEAR));
          } catch (Exception e) {}
        }
        super.commitEdit();
      }
    };
    endDate.setPreferredSize(new Dimension(110,20));
    endDate.setEditable(true);
    // Mirrors the start-date listener, but snaps to the last day of the month and rejects an end
    // date earlier than the start.
    endDate.addDateSelectionListener(new DateSelectionAdapter() {
      public void dateSelectionChanged(DateSelectionEvent evt) {
        if (!finding) {
          if (endDate.getSelectedDate() != null) {
            LightDateField dt = new LightDateField();
            dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dt.setDate(endDate.getSelectedDate());
            // Snap the end date to the last day of its month
            Calendar cal = (Calendar) dt.getDate().clone();
            // Worked case: a date in February of a leap year becomes the 1st of February, plus one
            // month gives the 1st of March, and minus one day gives the 29th. lastMonthDay is
            // therefore 29. The arithmetic runs on the clone, so dt changes only if its day
            // differs.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            int lastMonthDay = cal.get(Calendar.DAY_OF_MONTH);
            if (dt.getDate().get(Calendar.DAY_OF_MONTH) != lastMonthDay) {
              dt.getDate().set(Calendar.DAY_OF_MONTH, lastMonthDay);
              endDate.setSelectedDate(dt.getDate().getTime());
            }
            if (startDate.getSelectedDate() != null) {
              LightDateField startDt = new LightDateField();
              startDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
              startDt.setDate(startDate.getSelectedDate());
              // Compared against the snapped end date, so any start date in the same month as the
              // end passes.
              if (startDt.getDate().after(dt.getDate())) {
                JOptionPane.showMessageDialog(parentFrame, "The end date is before the start date", "Error", JOptionPane.ERROR_MESSAGE);
                endDate.requestFocus();
                return;
              }
            }
          }
          try {
            title.setText(setTitle());
            productSales.setMonths();
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    supplierCurrency.setEditable(true);
    supplierCurrency.setBackground(Color.white);
    supplierCurrency.setStrict(true);
    supplierCurrency.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Maps the chosen code to its ID and shows that currency's name. A blank or unknown code
        // gives ID 0, which matches the blank entry at index 0, so the name field is emptied.
        int currencyID = getCurrencyID((String) supplierCurrency.getSelectedItem());
        supplierCurrencyName.setText(getCurrencyName(currencyID));
      }
    });
    supplierCurrency.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          int currencyID = getCurrencyID((String) supplierCurrency.getSelectedItem());
          supplierCurrencyName.setText(getCurrencyName(currencyID));
        }
      }
    });
    // Filled only by the currency listeners; the user cannot type here.
    supplierCurrencyName.setEditable(false);
    supplierCurrencyName.setBackground(Params.noEditColour);
    // The HSL currency combo is wired the same way as the supplier currency combo, but writes to
    // hslCurrencyName.
    hslCurrency.setEditable(true);
    hslCurrency.setBackground(Color.white);
    hslCurrency.setStrict(true);
    hslCurrency.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        int currencyID = getCurrencyID((String) hslCurrency.getSelectedItem());
        hslCurrencyName.setText(getCurrencyName(currencyID));
      }
    });
    hslCurrency.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          int currencyID = getCurrencyID((String) hslCurrency.getSelectedItem());
          hslCurrencyName.setText(getCurrencyName(currencyID));
        }
      }
    });
    hslCurrencyName.setEditable(false);
    hslCurrencyName.setBackground(Params.noEditColour);
    JPanel brandNamePanel = new JPanel();
    brandNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0 , 0));
    brandNamePanel.add(brandName);
    JPanel supplierPanel = new JPanel();
    supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    supplierPanel.add(supplierName);
    notes.setWrapStyleWord(true);
    notes.setLineWrap(true);
    JPanel navigationPanel = new JPanel();
    navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    navigationPanel.add(previous);
    navigationPanel.add(next);
    navigationPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row0Panel.add(new JLabel("Deal number:"));
    row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row1Panel.add(dealNumber);
    // The previous and next buttons appear beside the deal number only when the panel was built
    // with showNavigation.
    if (showNavigation) {
      row1Panel.add(navigationPanel);
    }
    JPanel row2Panel = new JPanel();
    row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row2Panel.add(new JLabel("Brand:"));
    // A label made of spaces acts as a horizontal spacer between the two captions on this row. Row
    // 6 uses a shorter one the same way.
    row2Panel.add(new JLabel("                                                         "));
    row2Panel.add(new JLabel("Supplier:"));
    row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    JPanel row3Panel = new JPanel();
    row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row3Panel.add(brandName);
    row3Panel.add(supplierName);
    JPanel row4Panel = new JPanel();
    row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row4Panel.add(new JLabel("Title:"));
    row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    JPanel row5Panel = new JPanel();
    row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row5Panel.add(title);
    JPanel row6Panel = new JPanel();
    row6Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row6Panel.add(new JLabel("Start date:"));
    row6Panel.add(new JLabel("                    "));
    row6Panel.add(new JLabel("End date:"));
    row6Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    JPanel row7Panel = new JPanel();
    row7Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row7Panel.add(startDate);
    row7Panel.add(endDate);
    // Stacks caption rows above their field rows, with 2-pixel struts inside a pair and larger
    // struts between pairs.
    Box titleBox1 = Box.createVerticalBox();
    titleBox1.add(row0Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row1Panel);
    titleBox1.add(Box.createVerticalStrut(10));
    titleBox1.add(row2Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row3Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row4Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row5Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row6Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row7Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    titlePanel.add(titleBox1);
    // This local panel holds the header fields and the contribution row. It is separate from the
    // detailsPanel() method called below, which builds the Supplier and HSL tab content.
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout(0, 0));
    detailsPanel.add(titlePanel, BorderLayout.NORTH);
    detailsPanel.add(contributionPanel(), BorderLayout.SOUTH);
    JPanel notesPanel = new JPanel();
    notesPanel.setLayout(new BorderLayout(0, 0));
    notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
    notesPanel.setBorder(new EmptyBorder(5,5,5,5));
    // Three tabs: the two contribution child panels, the sales child panel, and the notes area.
    JTabbedPane marketingAccrualPane = new JTabbedPane();
    marketingAccrualPane.add("Contribution", detailsPanel());
    marketingAccrualPane.add("Sales", productSales);
    marketingAccrualPane.add("Notes", notesPanel);
    // The header panel sits at the top, and the tab pane takes the remaining space.
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.add(detailsPanel, BorderLayout.NORTH);
    topPanel.add(marketingAccrualPane, BorderLayout.CENTER);
    setLayout(new BorderLayout(0, 10));
    add(topPanel, BorderLayout.CENTER);
    add(new JPanel(), BorderLayout.SOUTH);
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }

  /**
   * Places the two caption labels in one two-row grid and the two amount/currency/name rows in
   * another, side by side. The label grid has a larger vertical gap than the field grid.
   */
  private JPanel contributionPanel() {
    JPanel supplierContributionPanel = new JPanel();
    supplierContributionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    supplierContributionPanel.add(supplierContribution);
    supplierContributionPanel.add(new JLabel(" "));
    supplierContributionPanel.add(supplierCurrency);
    supplierContributionPanel.add(new JLabel(" "));
    supplierContributionPanel.add(supplierCurrencyName);
    JPanel hslContributionPanel = new JPanel();
    hslContributionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    hslContributionPanel.add(hslContribution);
    hslContributionPanel.add(new JLabel(" "));
    hslContributionPanel.add(hslCurrency);
    hslContributionPanel.add(new JLabel(" "));
    hslContributionPanel.add(hslCurrencyName);
    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
    labelsPanel.add(new JLabel("Supplier fixed fee contribution: "));
    labelsPanel.add(new JLabel("HSL fixed fee contribution: "));
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
    fieldsPanel.add(supplierContributionPanel);
    fieldsPanel.add(hslContributionPanel);
    JPanel contributionPanel = new JPanel();
    contributionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    contributionPanel.add(labelsPanel);
    contributionPanel.add(fieldsPanel);
    contributionPanel.setBorder(new EmptyBorder(5,5,5,5));
    return contributionPanel;
  }

  /**
   * Wraps the supplier and HSL contribution panels in a tab pane with tabs along the bottom edge.
   */
  private JPanel detailsPanel() {
     JTabbedPane contributorPane = new JTabbedPane();
     contributorPane.setTabPlacement(JTabbedPane.BOTTOM);
     contributorPane.add("Supplier", supplierProducts);
     contributorPane.add("HSL", hslProducts);
     contributorPane.setBorder(new EmptyBorder(5,5,5,5));
     JPanel detailsPanel = new JPanel();
     detailsPanel.setLayout(new BorderLayout(0, 0));
     detailsPanel.add(contributorPane, BorderLayout.CENTER);
     detailsPanel.setBorder(new EmptyBorder(5,5,5,5));
     return detailsPanel;
   }

  /**
   * Calls the owner's public no-argument actionSave by reflection. getMethod and invoke treat the
   * null type and argument arrays as empty. An exception thrown inside the owner's method comes
   * wrapped in InvocationTargetException and is unwrapped, so its own message reaches the error
   * dialog.
   */
  public void actionSave() throws Exception {
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
      actionSaveMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      throw e;
    } catch (IllegalAccessException e) {
      throw e;
    } catch (InvocationTargetException e) {
      throw (Exception) e.getCause();
    }
  }

  /**
   * Same reflective pattern, calling the owner's previousRecord.
   */
  private void previousRecord() throws Exception {
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
      previousRecordMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      throw e;
    } catch (IllegalAccessException e) {
      throw e;
    } catch (InvocationTargetException e) {
      throw (Exception) e.getCause();
    }
  }

  /**
   * Same reflective pattern, calling the owner's nextRecord.
   */
  private void nextRecord() throws Exception {
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
      nextRecordMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      throw e;
    } catch (IllegalAccessException e) {
      throw e;
    } catch (InvocationTargetException e) {
      throw (Exception) e.getCause();
    }
  }

  /**
   * Looks up the ID's position in brandIDs and returns the name at the same position. Returns null
   * for an ID not in the loaded list.
   */
  private String getBrandName(int brandID) {
    String brandName = null;
    int i = brandIDs.indexOf(new Integer(brandID));
    if (i >= 0) {
      brandName = (String) brandNames.elementAt(i);
    }
    return brandName;
  }

  /**
   * Reverse lookup by position. A name not in the list, including null, gives 0, the same ID as
   * the blank entry.
   */
  private int getBrandID(String brandName) {
    Integer brandID = new Integer(0);
    int i = brandNames.indexOf(brandName);
    if (i >= 0) {
      brandID = (Integer) brandIDs.elementAt(i);
    }
    return brandID.intValue();
  }

  /**
   * Rebuilds the brand lists from tblBrand in name order, after a blank entry with ID 0. Example:
   * two brands in the table give three names, with "" at index 0. A SQLException is rethrown as a
   * plain Exception whose message adds the SQL state and vendor error code.
   */
  private void getBrands() throws Exception {
    brandIDs.removeAllElements();
    brandNames.removeAllElements();
    brandIDs.addElement(new Integer(0));
    brandNames.addElement("");
    String query = " select ID,"
                 + "\t Name"
                 + " from   tblBrand"
                 + " order by Name";
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int brandID = resultSet.getInt(1);
        String brandName = resultSet.getString(2);
        brandIDs.addElement(new Integer(brandID));
        brandNames.addElement(brandName);
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
    }
    brandName.setDataList(brandNames);
    brandName.setPreferredSize(new Dimension(200, 20));
  }


  /**
   * Returns null when the supplier ID is not in the current, possibly brand-filtered, list.
   */
  private String getSupplierName(int supplierID) {
    String supplierName = null;
    int i = supplierIDs.indexOf(new Integer(supplierID));
    if (i >= 0) {
      supplierName = (String) supplierNames.elementAt(i);
    }
    return supplierName;
  }

  /**
   * Returns 0 for a blank, null or unlisted name.
   */
  private int getSupplierID(String supplierName) {
    Integer supplierID = new Integer(0);
    int i = supplierNames.indexOf(supplierName);
    if (i >= 0) {
      supplierID = (Integer) supplierIDs.elementAt(i);
    }
    return supplierID.intValue();
  }

  /**
   * Loads suppliers with SupplierType 1 only. When a real brand is selected (index above 0), the
   * list is narrowed to suppliers linked to that brand through tblSupplierBrand. The brand list
   * must therefore be loaded first, and the supplier list depends on the brand selection at the
   * time of the call.
   */
  private void getSuppliers() throws Exception {
    supplierIDs.removeAllElements();
    supplierNames.removeAllElements();
    supplierIDs.addElement(new Integer(0));
    supplierNames.addElement("");
    String query = " select ID,"
                 + "        Name"
                 + " from   tblSupplier"
                 + " where  SupplierType = 1";
    if (brandName.getSelectedIndex() > 0) {
      query += " and    ID in (select SupplierID from tblSupplierBrand where BrandID = " + getBrandID((String) brandName.getSelectedItem()) + ")";
    }
    query += " order by Name";
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int supplierID = resultSet.getInt(1);
        String supplierName = resultSet.getString(2);
        supplierIDs.addElement(new Integer(supplierID));
        supplierNames.addElement(supplierName);
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
    }
    supplierName.setDataList(supplierNames);
    supplierName.setPreferredSize(new Dimension(500, 20));
  }

  /**
   * Returns the trimmed code for an ID, or null when the ID is not loaded.
   */
  private String getCurrencyCode(int currencyID) {
    String currencyCode = null;
    int i = currencyIDs.indexOf(new Integer(currencyID));
    if (i >= 0) {
      currencyCode = (String) currencyCodes.elementAt(i);
    }
    return currencyCode;
  }

  private String getCurrencyName(int currencyID) {
    String currencyName = null;
    int i = currencyIDs.indexOf(new Integer(currencyID));
    if (i >= 0) {
      currencyName = (String) currencyNames.elementAt(i);
    }
    return currencyName;
  }

  /**
   * Matches the code by equals against the trimmed codes. Blank, null or unknown codes give 0.
   */
  private int getCurrencyID(String currencyCode) {
    Integer currencyID = new Integer(0);
    int i = currencyCodes.indexOf(currencyCode);
    if (i >= 0) {
      currencyID = (Integer) currencyIDs.elementAt(i);
    }
    return currencyID.intValue();
  }

  /**
   * Loads all currencies ordered by code, after a blank entry. Both currency combos are given the
   * same codes Vector.
   */
  private void getCurrencies() throws Exception {
    currencyIDs.removeAllElements();
    currencyCodes.removeAllElements();
    currencyNames.removeAllElements();
    currencyIDs.addElement(new Integer(0));
    currencyCodes.addElement("");
    currencyNames.addElement("");
    String query = " select ID,"
                 + "        Code,"
                 + "\t Name"
                 + " from\t tblCurrency"
                 + " order by Code";
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int currencyID = resultSet.getInt(1);
        String currencyCode = resultSet.getString(2);
        String currencyName = resultSet.getString(3);
        // Trimmed so the codes shown in the combos compare equal in getCurrencyID, and the names
        // display without padding.
        if (currencyCode != null) currencyCode = currencyCode.trim();
        if (currencyName != null) currencyName = currencyName.trim();
        currencyIDs.addElement(new Integer(currencyID));
        currencyCodes.addElement(currencyCode);
        currencyNames.addElement(currencyName);
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
    }
    supplierCurrency.setDataList(currencyCodes);
    supplierCurrency.setPreferredSize(new Dimension(60, 20));
    hslCurrency.setDataList(currencyCodes);
    hslCurrency.setPreferredSize(new Dimension(60, 20));
  }

  /**
   * Reloads the supplier list for the current brand and tries to keep the chosen supplier. Its ID
   * is captured before getSuppliers, because that call empties and refills the Vectors used for
   * the lookup.
   */
  private void setBrand() throws Exception {
    int supplierID = 0;
    if (supplierName.getSelectedIndex() > 0) {
      supplierID = getSupplierID((String) supplierName.getSelectedItem());
    }
    getSuppliers();
    // A supplier still in the filtered list is selected again. Otherwise, when the list holds
    // exactly one real supplier (size 2, counting the blank), that supplier is picked
    // automatically. Example: a brand linked to a single supplier selects that supplier.
    if (supplierID != 0) {
      if (supplierIDs.indexOf(new Integer(supplierID)) >= 0) {
        supplierName.setSelectedItem(getSupplierName(supplierID));
      } else {
        if (supplierNames.size() == 2) {
          supplierName.setSelectedItem(supplierNames.elementAt(1));
        }
      }
    } else {
      if (supplierNames.size() == 2) {
        supplierName.setSelectedItem(supplierNames.elementAt(1));
      }
    }
    // The child panels are loaded only once both a brand and a supplier are chosen. They receive
    // the current accrual ID, which is 0 for an unsaved record. Otherwise they are cleared.
    if ((brandName.getSelectedIndex() > 0) && (supplierName.getSelectedIndex() > 0)) {
      supplierProducts.find(marketingAccrualID, getSupplierID((String) supplierName.getSelectedItem()), getBrandID((String) brandName.getSelectedItem()));
      hslProducts.find(marketingAccrualID, getSupplierID((String) supplierName.getSelectedItem()), getBrandID((String) brandName.getSelectedItem()));
      productSales.find(marketingAccrualID, getSupplierID((String) supplierName.getSelectedItem()), getBrandID((String) brandName.getSelectedItem()));
    } else {
      supplierProducts.clear();
      hslProducts.clear();
      productSales.clear();
    }
  }

  /**
   * Starts from the currency already selected. The selected supplier's CurrencyID from tblSupplier
   * replaces it when it is above 0. With the blank supplier, the query looks up ID 0.
   */
  private void setSupplier() throws Exception {
    int currencyID = 0;
    if (supplierCurrency.getSelectedIndex() > 0) {
      currencyID = getCurrencyID((String) supplierCurrency.getSelectedItem());
    }
    String query = " select CurrencyID"
                 + " from   tblSupplier"
                 + " where  ID = " + getSupplierID((String) supplierName.getSelectedItem());
    try {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      if (resultSet.next()) {
        int ccyID = resultSet.getInt(1);
        if (ccyID > 0) currencyID = ccyID;
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
    }
    // When neither source gives a currency, the combo is left unchanged.
    if (currencyID != 0) {
      supplierCurrency.setSelectedItem(getCurrencyCode(currencyID));
    }
    // Same brand-and-supplier rule as setBrand for loading or clearing the child panels.
    if ((brandName.getSelectedIndex() > 0) && (supplierName.getSelectedIndex() > 0)) {
      supplierProducts.find(marketingAccrualID, getSupplierID((String) supplierName.getSelectedItem()), getBrandID((String) brandName.getSelectedItem()));
      hslProducts.find(marketingAccrualID, getSupplierID((String) supplierName.getSelectedItem()), getBrandID((String) brandName.getSelectedItem()));
      productSales.find(marketingAccrualID, getSupplierID((String) supplierName.getSelectedItem()), getBrandID((String) brandName.getSelectedItem()));
    } else {
      supplierProducts.clear();
      hslProducts.clear();
      productSales.clear();
    }
  }

  private String setTitle() throws Exception {
    String title = "";
    if (brandName.getSelectedIndex() > 0) {
      title += (String) brandName.getSelectedItem();
    }
    if (!title.equals("")) title += " ";
    title += "Marketing Accrual";
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy");
    if (startDate.getSelectedDate() != null) {
      if (!title.equals("")) title += " ";
      title += dateFormat.format(startDate.getSelectedDate());
    }
    if (endDate.getSelectedDate() != null) {
      if (!title.equals("")) title += " - ";
      title += dateFormat.format(endDate.getSelectedDate());
    }
    return title;
  }

  /**
   * Checks the fields in form order and stops at the first failure. It moves focus to that field
   * and throws an Exception carrying the user message. The end date is optional, but if present it
   * must not precede the start date.
   */
  public void checkMand() throws Exception {
    try {
      if (brandName.getSelectedIndex() == 0) {
        brandName.requestFocus();
        throw new Exception("Please select a brand");
      }
      if (supplierName.getSelectedIndex() == 0) {
        supplierName.requestFocus();
        throw new Exception("Please select a supplier");
      }
      if (title.getText().equals("")) {
        title.requestFocus();
        throw new Exception("Please enter a title");
      }
      if (startDate.getSelectedDate() == null) {
        startDate.requestFocus();
        throw new Exception("Please enter a start date");
      }
      if (startDate.getSelectedDate() != null) {
        LightDateField startDt = new LightDateField();
        startDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        startDt.setDate(startDate.getSelectedDate());
        if (endDate.getSelectedDate() != null) {
          LightDateField endDt = new LightDateField();
          endDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
          endDt.setDate(endDate.getSelectedDate());
          if (startDt.getDate().after(endDt.getDate())) {
            startDate.requestFocus();
            throw new Exception("The start date is after the end date");
          }
        }
      }
      // A non-zero amount needs a currency. A zero amount may be left with the blank currency.
      if ((supplierContribution.getAmount() != 0.0) && (supplierCurrency.getSelectedIndex() == 0)) {
        supplierCurrency.requestFocus();
        throw new Exception("Please select a currency for the supplier contribution");
      }
      if ((hslContribution.getAmount() != 0.0) && (hslCurrency.getSelectedIndex() == 0)) {
        hslCurrency.requestFocus();
        throw new Exception("Please select a currency for the HSL contribution");
      }
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Initialises the child panels and amount formats, then loads brands before suppliers, because
   * getSuppliers reads the brand selection. A load failure is shown in a dialog, and the form is
   * still cleared for a new record.
   */
  public void init() {
    supplierProducts.init();
    hslProducts.init();
    productSales.init();
    // The supplier amount uses Params.noCurrencyAmountFormat, while the HSL amount uses
    // Params.amountFormat.
    supplierContribution.setAmountFormat(Params.noCurrencyAmountFormat);
    hslContribution.setAmountFormat(Params.amountFormat);
    try {
      getBrands();
      getSuppliers();
      getCurrencies();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    clear();
    brandName.requestFocus();
  }

  /**
   * Resets the form to a new, unsaved record: ID 0, navigation disabled, every combo on its blank
   * index-0 entry, and the child panels cleared. Errors from the date and amount setters are
   * ignored.
   */
  public void clear() {
    marketingAccrualID = 0L;
    previous.setEnabled(false);
    next.setEnabled(false);
    dealNumber.setText("");
    brandName.setSelectedIndex(0);
    supplierName.setSelectedIndex(0);
    title.setText("");
    try {startDate.setSelectedDate(null);} catch (Exception e) {}
    try {endDate.setSelectedDate(null);} catch (Exception e) {}
    try {supplierContribution.setAmount("");} catch (Exception e) {}
    supplierCurrency.setSelectedIndex(0);
    supplierCurrencyName.setText("");
    try {hslContribution.setAmount("");} catch (Exception e) {}
    hslCurrency.setSelectedIndex(0);
    hslCurrencyName.setText("");
    notes.setText("");
    supplierProducts.clear();
    hslProducts.clear();
    productSales.clear();
    // Marks the record as not stored, so modified() compares against blank defaults.
    foundMarketingAccrual = false;
    brandName.requestFocus();
  }

  /**
   * clear disables both buttons and zeroes the ID, so the caller's ID and button states are
   * applied after it and before the load.
   */
  public void find(long marketingAccrualID, boolean enablePrevious, boolean enableNext) throws Exception {
    clear();
    this.marketingAccrualID = marketingAccrualID;
    previous.setEnabled(enablePrevious);
    next.setEnabled(enableNext);
    find();
  }

  /**
   * Copies the stored row into the fields while finding suppresses the listeners. When no row
   * exists, the fields stay as they were and foundMarketingAccrual stays false.
   */
  public void find() throws Exception {
    finding = true;
    foundMarketingAccrual = false;
    String query = " select BrandID,"
                 + "        SupplierID,"
                 + "        Title,"
                 + "        StartDate,"
                 + "        EndDate,"
                 + "        SupplierContribution,"
                 + "        SupplierCurrencyID,"
                 + "        HSLContribution,"
                 + "        HSLCurrencyID,"
                 + "        Notes"
                 + " from\t tblMarketingAccrual"
                 + " where\t ID = " + marketingAccrualID;
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next()) {
        int brandID = resultSet.getInt(1);
        int supplierID = resultSet.getInt(2);
        title.setText(resultSet.getString(3));
        startDate.setSelectedDate(resultSet.getDate(4));
        endDate.setSelectedDate(resultSet.getDate(5));
        // Amounts are read with getFloat. modified() also compares them as floats, so a loaded
        // record does not count as changed through precision alone.
        supplierContribution.setAmount(resultSet.getFloat(6));
        int supplierCurrencyID = resultSet.getInt(7);
        hslContribution.setAmount(resultSet.getFloat(8));
        int hslCurrencyID = resultSet.getInt(9);
        notes.setText(resultSet.getString(10));
        if (!title.getText().equals("")) title.setText(title.getText().trim());
        if (!notes.getText().equals("")) notes.setText(notes.getText().trim());
        // IDs are turned back into the display text the combos hold. An ID missing from the loaded
        // lists becomes null.
        brandName.setSelectedItem(getBrandName(brandID));
        supplierName.setSelectedItem(getSupplierName(supplierID));
        supplierCurrency.setSelectedItem(getCurrencyCode(supplierCurrencyID));
        hslCurrency.setSelectedItem(getCurrencyCode(hslCurrencyID));
        // The deal number is the ID left-padded with zeros to six characters, so ID 42 shows as
        // "000042".
        dealNumber.setText(StringManager.padStringLeft("" + marketingAccrualID, 6, '0'));
        foundMarketingAccrual = true;
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
    }
    if (foundMarketingAccrual) {
      try {
        supplierProducts.find(marketingAccrualID, getSupplierID((String) supplierName.getSelectedItem()), getBrandID((String) brandName.getSelectedItem()));
        hslProducts.find(marketingAccrualID, getSupplierID((String) supplierName.getSelectedItem()), getBrandID((String) brandName.getSelectedItem()));
        productSales.find(marketingAccrualID, getSupplierID((String) supplierName.getSelectedItem()), getBrandID((String) brandName.getSelectedItem()));
      } catch (Exception ex) {
        throw ex;
      }
      // setBrand runs while finding is still true. It narrows the supplier list to the loaded
      // brand and reselects the stored supplier, and the suppressed supplier listener leaves the
      // stored currency unchanged.
      setBrand();
    }
    finding = false;
    brandName.requestFocus();
  }

  /**
   * Preselects the HSL currency whose code is GBP for a new record. If no such row exists, ID 0
   * selects the blank entry. A database error is shown in a dialog rather than thrown.
   */
  public void add() {
    int currencyID = 0;
    String query = " select ID"
                 + " from   tblCurrency"
                 + " where  Code = 'GBP'";
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next()) {
        currencyID = resultSet.getInt(1);
      }
      resultSet.close();
    } catch (SQLException ex) {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    hslCurrency.setSelectedItem(getCurrencyCode(currencyID));
  }

  /**
   * Validates with checkMand, then decides between insert and update by whether a row with the
   * current ID exists, not by foundMarketingAccrual. It writes the main row and the three child
   * panels, then commits; any failure rolls back and rethrows. Returns the record ID, which is
   * newly generated on insert.
   */
  public long save() throws Exception {
    boolean insert = true;
    try { checkMand(); } catch (Exception me) { throw me; }
    String select = "select 0 from tblMarketingAccrual where ID = " + marketingAccrualID;
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(select);
      if (resultSet.next()) insert = false;
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
    }
    String title = null;
    String notes = null;
    // An empty title or notes leaves the Java variable null, and string concatenation writes it as
    // an unquoted null, so the column is stored as SQL NULL. Non-empty text goes through
    // StringManager.SQLStringFormat and is wrapped in single quotes.
    if (!this.title.getText().equals("")) title = "'" + StringManager.SQLStringFormat(this.title.getText()) + "'";
    if (!this.notes.getText().equals("")) notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
    LightDateField startDate = new LightDateField();
    startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    startDate.setDate(this.startDate.getSelectedDate());
    LightDateField endDate = new LightDateField();
    endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    endDate.setDate(this.endDate.getSelectedDate());
    String saveStatement = "";
    if (insert) {
      try {
        // The new ID is taken from IDGenerator for tblMarketingAccrual.ID and is shown in the deal
        // number field at once.
        marketingAccrualID = IDGenerator.getID("tblMarketingAccrual", "ID");
        dealNumber.setText("" + marketingAccrualID);
      } catch (Exception ex) {
        throw ex;
      }
      saveStatement = " insert into tblMarketingAccrual"
                    + "\t(ID,"
                    + "    BrandID,"
                    + "    SupplierID,"
                    + "\t Title,"
                    + "    StartDate,"
                    + "    EndDate,"
                    + "    SupplierContribution,"
                    + "\t SupplierCurrencyID,"
                    + "    HSLContribution,"
                    + "\t HSLCurrencyID,"
                    + "\t Notes)"
                    + " values ("
                    + marketingAccrualID + ","
                    + getBrandID((String) brandName.getSelectedItem()) + ","
                    + getSupplierID((String) supplierName.getSelectedItem()) + ","
                    + title + ","
                    + startDate.getDBDate() + ","
                    + endDate.getDBDate() + ","
                    + supplierContribution.getAmount() + ","
                    + getCurrencyID((String) supplierCurrency.getSelectedItem()) + ","
                    + hslContribution.getAmount() + ","
                    + getCurrencyID((String) hslCurrency.getSelectedItem()) + ","
                    + notes + ")";
    } else {
      saveStatement = " update tblMarketingAccrual set"
                    + "    BrandID = " + getBrandID((String) brandName.getSelectedItem()) + ","
                    + "        SupplierID = " + getSupplierID((String) supplierName.getSelectedItem()) + ","
                    + "        Title = " + title + ","
                    + "        StartDate = " + startDate.getDBDate() + ","
                    + "        EndDate = " + endDate.getDBDate() + ","
                    + "        SupplierContribution = " + supplierContribution.getAmount() + ","
                    + "\t     SupplierCurrencyID = " + getCurrencyID((String) supplierCurrency.getSelectedItem()) + ","
                    + "        HSLContribution = " + hslContribution.getAmount() + ","
                    + "\t     HSLCurrencyID = " + getCurrencyID((String) hslCurrency.getSelectedItem()) + ","
                    + "        Notes = " + notes
                    + " where  ID = " + marketingAccrualID;
    }
    // The main row is written before the children, and all of them use the same marketingAccrualID
    // before the single commit. A failed rollback is ignored, so the original error is the one
    // reported.
    try {
      Params.db_statement.executeUpdate(saveStatement);
      supplierProducts.save(marketingAccrualID);
      hslProducts.save(marketingAccrualID);
      productSales.save(marketingAccrualID);
      Params.db.commit();
    } catch (SQLException ex) {
      try { Params.db.rollback(); } catch (SQLException e) {}
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
    } catch (Exception ex) {
      try { Params.db.rollback(); } catch (SQLException e) {}
      throw ex;
    }
    // The record now exists, so the next modified() call compares against this saved row.
    foundMarketingAccrual = true;
    return marketingAccrualID;
  }

  /**
   * Returns true when any field or child panel differs from the stored row. For a record not yet
   * found or saved, it compares against defaults of 0, blank text, no dates and zero amounts, so
   * any entry counts as a change. Every comparison runs, and each child panel's modified() is
   * always called.
   */
  public boolean modified() {
    boolean modifiedFlag = false;
    int brandID = 0;
    int supplierID = 0;
    String title = "";
    LightDateField startDate = new LightDateField();
    LightDateField endDate = new LightDateField();
    float supplierContribution = (float) 0.0;
    int supplierCurrencyID = 0;
    float hslContribution = (float) 0.0;
    int hslCurrencyID = 0;
    String notes = "";
    startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    // The on-screen dates are copied into LightDateFields, so both sides are compared as text in
    // the same display format.
    LightDateField startDt = new LightDateField();
    startDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    startDt.setDate(this.startDate.getSelectedDate());
    LightDateField endDt = new LightDateField();
    endDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    endDt.setDate(this.endDate.getSelectedDate());
    if (foundMarketingAccrual) {
      String query = " select BrandID,"
                   + "        SupplierID,"
                   + "        Title,"
                   + "        StartDate,"
                   + "        EndDate,"
                   + "        SupplierContribution,"
                   + "        SupplierCurrencyID,"
                   + "        HSLContribution,"
                   + "        HSLCurrencyID,"
                   + "        Notes"
                   + " from   tblMarketingAccrual"
                   + " where  ID = " + marketingAccrualID;
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if (resultSet.next()) {
          brandID = resultSet.getInt(1);
          supplierID = resultSet.getInt(2);
          title = resultSet.getString(3);
          startDate.setDate(resultSet.getDate(4));
          endDate.setDate(resultSet.getDate(5));
          supplierContribution = resultSet.getFloat(6);
          supplierCurrencyID = resultSet.getInt(7);
          hslContribution = resultSet.getFloat(8);
          hslCurrencyID = resultSet.getInt(9);
          notes = resultSet.getString(10);
          if (title != null) {
            title = title.trim();
          } else {
            title = "";
          }
          if (notes != null) {
            notes = notes.trim();
          } else {
            notes = "";
          }
        }
        resultSet.close();
      } catch (Exception ex) {
        return false;
      }
    }
    if (brandID != getBrandID((String) brandName.getSelectedItem())) {
      modifiedFlag = true;
    }
    if (supplierID != getSupplierID((String) supplierName.getSelectedItem())) {
      modifiedFlag = true;
    }
    // Both sides are trimmed, with a null stored value taken as "", so whitespace-only edits to
    // the title or notes do not count as changes.
    if (!title.equals(this.title.getText().trim())) {
      modifiedFlag = true;
    }
    if (!startDate.getText().equals(startDt.getText())) {
      modifiedFlag = true;
    }
    if (!endDate.getText().equals(endDt.getText())) {
      modifiedFlag = true;
    }
    // The screen amount is cast to float to match the getFloat value read from the database.
    if (!(supplierContribution == (float) this.supplierContribution.getAmount())) {
      modifiedFlag = true;
    }
    if (supplierCurrencyID != getCurrencyID((String) supplierCurrency.getSelectedItem())) {
      modifiedFlag = true;
    }
    if (!(hslContribution == (float) this.hslContribution.getAmount())) {
      modifiedFlag = true;
    }
    if (hslCurrencyID != getCurrencyID((String) hslCurrency.getSelectedItem())) {
      modifiedFlag = true;
    }
    if (!notes.equals(this.notes.getText().trim())) {
      modifiedFlag = true;
    }
    if (supplierProducts.modified()) {
      modifiedFlag = true;
    }
    if (hslProducts.modified()) {
      modifiedFlag = true;
    }
    if (productSales.modified()) {
      modifiedFlag = true;
    }
    return modifiedFlag;
  }

  /**
   * Registers the listener on each input field and child panel instead of on this panel, so keys
   * typed while any field has focus reach it. The panel itself does not get the listener, since
   * the superclass method is not called.
   */
  public void addKeyListener(KeyListener l) {
    dealNumber.addKeyListener(l);
    brandName.addKeyListener(l);
    supplierName.addKeyListener(l);
    title.addKeyListener(l);
    startDate.addKeyListener(l);
    endDate.addKeyListener(l);
    supplierContribution.addKeyListener(l);
    supplierCurrency.addKeyListener(l);
    supplierCurrencyName.addKeyListener(l);
    hslContribution.addKeyListener(l);
    hslCurrency.addKeyListener(l);
    hslCurrencyName.addKeyListener(l);
    notes.addKeyListener(l);
    supplierProducts.addKeyListener(l);
    hslProducts.addKeyListener(l);
    productSales.addKeyListener(l);
  }

  /**
   * Deletes dependent rows before their parents: contribution products, contributions, sales
   * products, sales, and finally the accrual row. It then commits once, or rolls back and rethrows
   * on any error. Static, so callers can delete without building a panel.
   */
  public static void deleteMarketingAccrual(long marketingAccrualID) throws Exception {
    String delete = "";
    try {
      delete = " delete from tblMarketingAccrualContributionProduct where  AccrualID = " + marketingAccrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblMarketingAccrualContribution where  AccrualID = " + marketingAccrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblMarketingAccrualSalesProduct where  AccrualID = " + marketingAccrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblMarketingAccrualSales where  AccrualID = " + marketingAccrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblMarketingAccrual where  ID = " + marketingAccrualID;
      Params.db_statement.executeUpdate(delete);
      Params.db.commit();
    } catch (SQLException ex) {
      try { Params.db.rollback(); } catch (SQLException e) {}
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
    } catch (Exception ex) {
      try { Params.db.rollback(); } catch (SQLException e) {}
      throw ex;
    }
  }

  /**
   * Returns focus to this panel after a dialog it opened has closed.
   */
  public void dialogClosed() {
    requestFocus();
  }

  /**
   * Returns the combo's display text, which is the empty string when the blank entry is selected.
   */
  public String getBrand() {
    return (String) brandName.getSelectedItem();
  }

  public String getSupplier() {
    return (String) supplierName.getSelectedItem();
  }

  public String getTitle() {
    return title.getText();
  }

  /**
   * Returns the start date as text in the application's display format, produced the same way
   * modified() formats dates.
   */
  public String getStartDate() {
    LightDateField startDate = new LightDateField();
    startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    startDate.setDate(this.startDate.getSelectedDate());
    return startDate.getText();
  }

  /**
   * Formats the end date in the same way as getStartDate.
   */
  public String getEndDate() {
    LightDateField endDate = new LightDateField();
    endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    endDate.setDate(this.endDate.getSelectedDate());
    return endDate.getText();
  }

  /**
   * Returns the selected currency code, which is empty for the blank entry. getHSLCurrency below
   * does the same for the HSL combo.
   */
  public String getSupplierCurrency() {
    return (String) supplierCurrency.getSelectedItem();
  }

  public String getHSLCurrency() {
    return (String) hslCurrency.getSelectedItem();
  }

}
