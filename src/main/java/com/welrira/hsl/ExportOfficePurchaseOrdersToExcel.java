/*
 * Shows a report-parameter dialog, fills its filter lists from lookup tables, and on Start exports
 * every matching office purchase order item to an .xlsx sheet built with Apache POI on a
 * background thread. The constructor runs each lookup loader before building the dialog, because
 * each loader also hands its combo box the list to show. Parallel ID and name vectors, each with a
 * blank entry at index 0, turn the chosen names back into IDs for the SQL filters. The worker
 * thread first counts the matching rows so it can show progress as a percentage. It then writes
 * each row to the sheet, adds a total formula, saves the file and opens it. The shared keepRunning
 * flag, cleared by Cancel or by closing the dialog, stops the row loop early.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.jdic.desktop.Desktop;

public class ExportOfficePurchaseOrdersToExcel  {

	/**
	 * Index 0 is the blank "no filter" choice. Indexes 1 and 2 match booleanValue_YES and
	 * booleanValue_NO, which the where clause turns into 'T' and 'F'.
	 */
	private static final String[] booleanValues = {"", "Yes", "No"};
	private static final int booleanValue_YES = 1;
	private static final int booleanValue_NO = 2;
	/**
	 * Index 0 is blank so a stored month number from 1 to 12 indexes its abbreviation directly;
	 * for example, 3 gives "Mar".
	 */
	private static final String[] monthNames = {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	/**
	 * Used as the dialog title and the sheet heading, and passed to Params.getReportFile to get
	 * the output file.
	 */
	private String reportTitle = "Office Purchase Orders Report";
	/**
	 * Set by the count query in init and never zero once init returns, so setProgress can divide
	 * by it.
	 */
	private int numberOfRecords = 0;
	/**
	 * Incremented once per exported row in createFile and read by setProgress.
	 */
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Assigned in createFile before the workbook is written, and opened afterwards by
	 * exportComplete.
	 */
	private File exportFile = null;
	/**
	 * Stays null until the first successful Start, and each Start replaces it. The window listener
	 * checks it for null before calling cancel.
	 */
	private WriteFileThread writeFileThread = null;

	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;
	/**
	 * These boxes start with empty vectors, and the lookup loaders later replace their contents
	 * through setDataList.
	 */
	private AutoCompleteComboBox departmentParam = new AutoCompleteComboBox(new Vector<Object>());
	private AutoCompleteComboBox orderedByParam = new AutoCompleteComboBox(new Vector<Object>());
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<Object>());
	private AutoCompleteComboBox categoryParam = new AutoCompleteComboBox(new Vector<Object>());
	private AutoCompleteComboBox subCategoryParam = new AutoCompleteComboBox(new Vector<Object>());
	private AutoCompleteComboBox brandParam = new AutoCompleteComboBox(new Vector<Object>());
	/**
	 * A plain box over booleanValues. Its selected index is read directly in the where clause and
	 * is never mapped through a vector.
	 */
	private JComboBox supplierChargeBackParam = new JComboBox(booleanValues);
	private AutoCompleteComboBox paymentMethodParam = new AutoCompleteComboBox(new Vector<Object>());

	/**
	 * For each lookup, the ID at index i belongs to the name at index i, and index 0 pairs a blank
	 * name with a placeholder ID. Any change must add or remove both elements together, or
	 * name-to-ID lookups return the wrong ID.
	 */
	private Vector<Integer> departmentIDs = new Vector<Integer>();
	private Vector<String> departmentNames = new Vector<String>();
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	private Vector<Integer> categoryIDs = new Vector<Integer>();
	private Vector<String> categoryNames = new Vector<String>();
	private Vector<Integer> subCategoryIDs = new Vector<Integer>();
	private Vector<String> subCategoryNames = new Vector<String>();
	private Vector<Integer> brandIDs = new Vector<Integer>();
	private Vector<String> brandNames = new Vector<String>();
	private Vector<Integer> paymentMethodIDs = new Vector<Integer>();
	private Vector<String> paymentMethodNames = new Vector<String>();

	/**
	 * All loaders share one try block, so a failure in one skips the loaders after it. The error
	 * is shown, and the dialog is then built with whichever lists were filled.
	 */
	public ExportOfficePurchaseOrdersToExcel() {
		try {
			getDepartments();
			getUsers();
			getCustomers();
			getCategories();
			getSubCategories();
			getBrands();
			getPaymentMethods();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		// Both closing and closed call cancel, so the worker stops at its next row however the
		// dialog goes away; windowOpened does nothing.
		dialog.addWindowListener (
			new WindowAdapter () {
				public void windowOpened (WindowEvent e) {
				}
				public void windowClosing (WindowEvent e) {
					if (writeFileThread != null) writeFileThread.cancel();
				}
				public void windowClosed (WindowEvent e) {
					if (writeFileThread != null) writeFileThread.cancel();
				}
			}
		);
		// Missing month and year default to the current date
		dateFromParam = new JDatePicker () {
			// Fills in a missing month or year from Params.getCurrentDate before the superclass
			// commits the typed text. Exceptions from that step are swallowed so the commit still
			// runs.
			public void commitEdit () {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception ex) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception ex) {
					}
				}
				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Starting with no date means checkMand rejects Start until the user picks both dates.
		dateFromParam.setSelectedDate(null);

		// The to-date picker repeats the from-date completion logic, and both overrides should
		// stay identical.
		dateToParam = new JDatePicker () {
			public void commitEdit () {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception ex) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception ex) {
					}
				}
				super.commitEdit();
			}
		};
		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

		// Each lookup box gets the same editable, white, plain-font setup. The payment method box
		// below keeps its default font.
		departmentParam.setEditable(true);
		departmentParam.setBackground(Color.white);
		departmentParam.setFont(departmentParam.getFont().deriveFont(Font.PLAIN));
		departmentParam.setStrict(true);

		orderedByParam.setEditable(true);
		orderedByParam.setBackground(Color.white);
		orderedByParam.setFont(orderedByParam.getFont().deriveFont(Font.PLAIN));
		orderedByParam.setStrict(true);

		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setFont(customerParam.getFont().deriveFont(Font.PLAIN));
		customerParam.setStrict(true);

		categoryParam.setEditable(true);
		categoryParam.setBackground(Color.white);
		categoryParam.setFont(categoryParam.getFont().deriveFont(Font.PLAIN));
		categoryParam.setStrict(true);

		subCategoryParam.setEditable(true);
		subCategoryParam.setBackground(Color.white);
		subCategoryParam.setFont(subCategoryParam.getFont().deriveFont(Font.PLAIN));
		subCategoryParam.setStrict(true);

		brandParam.setEditable(true);
		brandParam.setBackground(Color.white);
		brandParam.setFont(brandParam.getFont().deriveFont(Font.PLAIN));
		brandParam.setStrict(true);

		supplierChargeBackParam.setPreferredSize(new Dimension(50, 20));

		paymentMethodParam.setEditable(true);
		paymentMethodParam.setBackground(Color.white);
		paymentMethodParam.setStrict(true);

		// The 0 to 100 range matches the rounded percentage that setProgress writes.
		progressBar = new JProgressBar(SwingConstants.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener (
			new ActionListener() {
				// checkMand throws before any button changes, so a missing date leaves Start
				// enabled. Each successful press creates and starts a fresh WriteFileThread.
				public void actionPerformed(ActionEvent ae) {
					try {
						checkMand();
						start.setEnabled(false);
						cancel.setEnabled(true);
						writeFileThread = new WriteFileThread();
						writeFileThread.start();
					} catch (Exception ex) {
						// Puts the buttons back so the user can correct the input and try again.
						start.setEnabled(true);
						cancel.setEnabled(false);
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		// Cancel becomes enabled only after a worker has been created, so writeFileThread is set
		// whenever the button is clicked.
		cancel.setEnabled(false);
		cancel.addActionListener (
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Only clears the worker's flag. The loop finishes the row it is on, and the
					// partly filled workbook is still saved.
					writeFileThread.cancel();
				}
			}
		);

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("    To: "));
		datePanel.add(dateToParam);

		JPanel departmentPanel = new JPanel();
		departmentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		departmentPanel.add(departmentParam);

		JPanel orderedByPanel = new JPanel();
		orderedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		orderedByPanel.add(orderedByParam);

		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerPanel.add(customerParam);

		JPanel categoryPanel = new JPanel();
		categoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		categoryPanel.add(categoryParam);

		JPanel subCategoryPanel = new JPanel();
		subCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subCategoryPanel.add(subCategoryParam);

		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandPanel.add(brandParam);

		JPanel supplierChargeBackPanel = new JPanel();
		supplierChargeBackPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierChargeBackPanel.add(supplierChargeBackParam);
		
		JPanel paymentMethodPanel = new JPanel();
		paymentMethodPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paymentMethodPanel.add(paymentMethodParam);

		JPanel labelsPanel = new JPanel();
		// Labels must be added in the same order as the nine rows of fieldsPanel so that each
		// label sits beside its field.
		labelsPanel.setLayout(new GridLayout(9, 0, 0, 7));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Department: "));
		labelsPanel.add(new JLabel("Ordered by: "));
		labelsPanel.add(new JLabel("Customer: "));
		labelsPanel.add(new JLabel("Category: "));
		labelsPanel.add(new JLabel("Sub-category: "));
		labelsPanel.add(new JLabel("Brand: "));
		labelsPanel.add(new JLabel("Supplier charge back: "));
		labelsPanel.add(new JLabel("Payment method: "));

		JPanel fieldsPanel = new JPanel();
		// Nine rows, in the same order as labelsPanel: dates, department, ordered by, customer,
		// category, sub-category, brand, charge back, payment method.
		fieldsPanel.setLayout(new GridLayout(9, 0, 0, 3));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(departmentPanel);
		fieldsPanel.add(orderedByPanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(categoryPanel);
		fieldsPanel.add(subCategoryPanel);
		fieldsPanel.add(brandPanel);
		fieldsPanel.add(supplierChargeBackPanel);
		fieldsPanel.add(paymentMethodPanel);

		JPanel paramsPanel = new JPanel();
		paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramsPanel.add(labelsPanel);
		paramsPanel.add(fieldsPanel);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();
		Box paramsBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		paramsBox.add(paramsPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramsBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		// The large top inset pushes the Start and Cancel buttons down in the east area beside the
		// parameter fields.
		controlPanel.setBorder(new EmptyBorder(200, 0, 35, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// Packs the dialog to its preferred size, then centres it on the screen.
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// The clamped size is used only to work out the position and is never applied to the
		// dialog. For example, a 1000x600 dialog on a 1920x1080 screen is placed at (460, 240).
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		// Called last, once layout and position are final.
		dialog.setVisible(true);
	}
	
	/**
	 * Clears and reseeds both vectors so a repeat call does not duplicate entries. Rows are
	 * appended in name order after the blank entry. An SQLException is rethrown as a plain
	 * Exception whose message carries the SQL state and the vendor error code.
	 */
	private void getDepartments() throws Exception {
		Integer departmentID;
		String departmentName;
		departmentIDs.removeAllElements();
		departmentNames.removeAllElements();
		// The blank entry pairs with ID 0, so index 0 in the box means "no department filter".
		departmentIDs.addElement(new Integer(0));
		departmentNames.addElement("");
		String query = 
			" select ID,	" +
			" 		 Name	" +
			" from	 tblDepartment	" +
			" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				departmentID = resultSet.getInt(1);
				departmentName = resultSet.getString(2);
				// The box shows the trimmed name and getDepartmentID searches for that same
				// trimmed text, so both sides compare equal strings.
				if (departmentName != null) departmentName = departmentName.trim();
				departmentIDs.addElement(departmentID);
				departmentNames.addElement(departmentName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// The list is set after the query, so a database error leaves the box with its previous
		// contents.
		departmentParam.setDataList(departmentNames);
		departmentParam.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Uses an exact indexOf match, so duplicate names resolve to the first ID. Callers use it only
	 * when a non-blank entry is selected.
	 */
	private int getDepartmentID(String departmentName) {
		Integer departmentID = null;
		int i = departmentNames.indexOf(departmentName);
		if (i >= 0) departmentID = departmentIDs.elementAt(i);
		return departmentID;
	}

	/**
	 * User IDs are strings, so the blank entry at index 0 uses "" for both the ID and the name.
	 */
	private void getUsers() throws Exception {
		String userID;
		String userName;
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");
		String query = 
			" select UserID,	" +
			" 		 UserName	" +
			" from	 tblUser	" +
			" order by UserName";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				userID = resultSet.getString(1);
				userName = resultSet.getString(2);
				if (userID != null) userID = userID.trim();
				if (userName != null) userName = userName.trim();
				// A user with no name is listed under the ID instead; for example, ID "jd" with a
				// null name appears as "jd".
				if ((userName == null || userName.equals("")) && userID != null) userName = userID;
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		orderedByParam.setDataList(userNames);
		orderedByParam.setPreferredSize(new Dimension(150, 20));
	}

	/**
	 * A null ID is treated as "", which matches the blank entry and gives "". An unknown ID also
	 * gives "".
	 */
	private String getUserName(String userID) {
		String userName = "";
		if (userID == null) userID = "";
		int i = userIDs.indexOf(userID);
		if (i >= 0) userName = userNames.elementAt(i);
		return userName;
	}

	/**
	 * This is the reverse of getUserName. When a name appears twice, or a fallback name equals
	 * another user's name, the first index wins.
	 */
	private String getUserID(String userName) {
		String userID = "";
		if (userName == null) userName = "";
		int i = userNames.indexOf(userName);
		if (i >= 0) userID = userIDs.elementAt(i);
		return userID;
	}

	private void getCustomers() throws Exception {
		Integer customerID;
		String customerName;
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");
		String query = 
			" select tblCustomer.ID,	" +
			" 		 tblCustomer.TradingName,	" +
			"        tblAddress.Line1,	" +
			"        tblAddress.Line2,	" +
			"        tblAddress.Line3,	" +
			"        tblAddress.Town,	" +
			"        tblAddress.County,	" +
			"        tblAddress.Postcode,	" +
			"        tblAddress.Country	" +
			" from   tblCustomer left join tblAddress on	" +
			"        tblAddress.ID = tblCustomer.AddressID	" +
			" order by tblCustomer.TradingName";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				customerID = resultSet.getInt(1);
				customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);
				// A row with a null trading name is skipped entirely, both ID and name, so the two
				// vectors stay aligned.
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					customerIDs.addElement(customerID);
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Looks up the full label built by Params.getCustomerName, so the selected box text must match
	 * that label exactly.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID = null;
		int i = customerNames.indexOf(customerName);
		if (i >= 0) customerID = customerIDs.elementAt(i);
		return customerID;
	}

	/**
	 * Same pattern as getDepartments, over the office purchase order category table, with ID 0
	 * paired with the blank entry.
	 */
	private void getCategories() throws Exception {
		Integer categoryID;
		String categoryName;
		categoryIDs.removeAllElements();
		categoryNames.removeAllElements();
		categoryIDs.addElement(new Integer(0));
		categoryNames.addElement("");
		String query = 
			" select ID,	" +
			" 		 Name	" +
			" from	 tblOfficePOCategory	" +
			" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				categoryID = resultSet.getInt(1);
				categoryName = resultSet.getString(2);
				if (categoryName != null) categoryName = categoryName.trim();
				categoryIDs.addElement(categoryID);
				categoryNames.addElement(categoryName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		categoryParam.setDataList(categoryNames);
		categoryParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Integer.equals compares values, so any Integer holding the same number finds the match.
	 * Returns null when the ID is not listed.
	 */
	private String getCategoryName(Integer categoryID) {
		String categoryName = null;
		int i = categoryIDs.indexOf(categoryID);
		if (i >= 0) categoryName = categoryNames.elementAt(i);
		return categoryName;
	}

	/**
	 * Returns 0, the placeholder ID of the blank entry, when the name is not listed.
	 */
	private int getCategoryID(String categoryName) {
		Integer categoryID = new Integer(0);
		int i = categoryNames.indexOf(categoryName);
		if (i >= 0) categoryID = categoryIDs.elementAt(i);
		return categoryID;
	}

	/**
	 * Same pattern as getCategories, over the sub-category table.
	 */
	private void getSubCategories() throws Exception {
		Integer subCategoryID;
		String subCategoryName;
		subCategoryIDs.removeAllElements();
		subCategoryNames.removeAllElements();
		subCategoryIDs.addElement(new Integer(0));
		subCategoryNames.addElement("");
		String query = 
			" select ID,	" +
			" 		 Name	" +
			" from	 tblOfficePOSubCategory	" +
			" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				subCategoryID = resultSet.getInt(1);
				subCategoryName = resultSet.getString(2);
				if (subCategoryName != null) subCategoryName = subCategoryName.trim();
				subCategoryIDs.addElement(subCategoryID);
				subCategoryNames.addElement(subCategoryName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		subCategoryParam.setDataList(subCategoryNames);
		subCategoryParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Works like getCategoryName: null when the ID is not listed.
	 */
	private String getSubCategoryName(Integer subCategoryID) {
		String subCategoryName = null;
		int i = subCategoryIDs.indexOf(subCategoryID);
		if (i >= 0) subCategoryName = subCategoryNames.elementAt(i);
		return subCategoryName;
	}

	/**
	 * Returns 0 when the name is not listed, like getCategoryID.
	 */
	private int getSubCategoryID(String subCategoryName) {
		Integer subCategoryID = new Integer(0);
		int i = subCategoryNames.indexOf(subCategoryName);
		if (i >= 0) subCategoryID = subCategoryIDs.elementAt(i);
		return subCategoryID;
	}

	/**
	 * The int ID is autoboxed when added, so the vector holds Integer values like the other ID
	 * lists.
	 */
	private void getBrands() throws Exception {
		int brandID;
		String brandName;
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
		String query = 
			" select ID,	" +
			" 		 Name	" +
			" from	 tblBrand	" +
			" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				brandID = resultSet.getInt(1);
				brandName = resultSet.getString(2);
				if (brandName != null) brandName = brandName.trim();
				brandIDs.addElement(brandID);
				brandNames.addElement(brandName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		brandParam.setDataList(brandNames);
		brandParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * A linear scan with equals that stops at the first match and returns 0 when nothing matches.
	 * brandName must be non-null because equals is called on it.
	 */
	private int getBrandID(String brandName) {
		int brandID = 0;
		for (int i=0; i<brandNames.size(); i++) {
			if (brandName.equals(brandNames.elementAt(i))) {
				brandID = brandIDs.elementAt(i).intValue();
				break;
			}
		}
		return brandID;
	}

	/**
	 * Same pattern as getBrands, over the payment method table.
	 */
	private void getPaymentMethods() throws Exception {
		int paymentMethodID;
		String paymentMethodName;
		paymentMethodIDs.removeAllElements();
		paymentMethodNames.removeAllElements();
		paymentMethodIDs.addElement(new Integer(0));
		paymentMethodNames.addElement("");
		String query = 
			" select ID,	" +
			" 		 Name	" +
			" from	 tblPaymentMethod	" +
			" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				paymentMethodID = resultSet.getInt(1);
				paymentMethodName = resultSet.getString(2);
				if (paymentMethodName != null) paymentMethodName = paymentMethodName.trim();
				paymentMethodIDs.addElement((Integer)paymentMethodID);
				paymentMethodNames.addElement(paymentMethodName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		paymentMethodParam.setDataList(paymentMethodNames);
		paymentMethodParam.setPreferredSize(new Dimension(150, 20));
	}

	/**
	 * The int argument is autoboxed for indexOf, so the match is by value. Returns null when the
	 * ID is not listed.
	 */
	private String getPaymentMethodName(int paymentMethodID) {
		String paymentMethodName = null;
		int i = paymentMethodIDs.indexOf(paymentMethodID);
		if (i >= 0) paymentMethodName = paymentMethodNames.elementAt(i);
		return paymentMethodName;
	}

	/**
	 * Returns 0 when the name is not listed.
	 */
	private int getPaymentMethodID(String paymentMethodName) {
		Integer paymentMethodID = new Integer(0);
		int i = paymentMethodNames.indexOf(paymentMethodName);
		if (i >= 0) paymentMethodID = paymentMethodIDs.elementAt(i);
		return paymentMethodID;
	}

	/**
	 * Focus moves to the empty picker before the exception is thrown. The Start handler shows the
	 * message.
	 */
	private void checkMand() throws Exception {
		if (dateFromParam.getSelectedDate() == null) {
			dateFromParam.requestFocus();
			throw new Exception("Enter a from date");
		}
		if (dateToParam.getSelectedDate() == null) {
			dateToParam.requestFocus();
			throw new Exception("Enter a to date");
		}
	}

	/**
	 * Rounds the share of exported rows to a whole percent; for example, 37 of 120 gives 30.83,
	 * which becomes 31 and is shown as "31%". The label uses default-locale grouping, such as
	 * "1,234". init ensures numberOfRecords is not zero.
	 */
	private void setProgress() {
		Double progressPct = new Double(Math.round((double)recordCount / (double)numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Opens the saved workbook with the desktop's associated application through JDIC. Any failure
	 * is shown in an error dialog.
	 */
	private void exportComplete() {
		try {
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Shows the error on the event dispatch thread, since the worker calls this. The parameters
	 * are final so the anonymous Runnable can use them.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater (new Runnable () {
			public void run () {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * One instance per Start press. run calls init to count rows, then createFile to write them.
	 * The fonts and styles below are created inside createFile and shared by the cell helpers.
	 */
	class WriteFileThread extends Thread {
		/**
		 * Cleared by cancel from the dialog's listeners and checked once per row in createFile.
		 */
		private boolean keepRunning = true;
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;
		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle normalRightStyle = null;
		private XSSFCellStyle boldRightStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle percentStyle = null;
		/**
		 * A cancelled export still returns normally from createFile, so the dialog is disposed
		 * either way. Only a failure skips dispose.
		 */
		public void run() {
			try {
				init();
				createFile();
				dialog.dispose();
			} catch (Exception ex) {
				// After a failure, Start is enabled again and Cancel disabled, so the user can
				// change the filters and retry.
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(ex.getMessage(), "Error");
			}
		}
		public void cancel() {
			keepRunning = false;
		}
		/**
		 * Wraps the text as rich text before storing it, then applies the style.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}
		/**
		 * The float is widened to double for POI. The int quantity column also resolves to this
		 * overload by int-to-float widening.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue((double)value);
			cell.setCellStyle(style);
			return cell;
		}
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}
		/**
		 * POI takes the formula without a leading "=".
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}
		/**
		 * Must run after the three fonts exist, because the styles reference them. Every style
		 * gets thin borders on all four sides. amountFormat drives both amount styles, numberStyle
		 * shows whole numbers with grouping, and percentStyle uses "0%".
		 */
		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}
		/**
		 * Builds the same date range and filters as createFile and runs a count over the same
		 * joins. The two filter blocks must stay identical, or the progress total will not match
		 * the rows exported.
		 */
		private void init() throws Exception {
			LightDateField dateFrom = new LightDateField();
    		dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		dateFrom.setDate(dateFromParam.getSelectedDate());
			LightDateField dateTo = new LightDateField();
    		dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		dateTo.setDate(dateToParam.getSelectedDate());
			String countQuery = 
				" select count(*)" +
				" from   (((((((((((tblOfficePOItem left join tblOfficePO on	" +
				"     	   		   tblOfficePO.ID = tblOfficePOItem.OfficePOID) left join tblDepartment on	" +
				"     	   		  tblDepartment.ID = tblOfficePO.DepartmentID) left join tblSupplier on	" +
				"     	   		    tblSupplier.ID = tblOfficePO.SupplierID) left join tblDeliveryLocation on	" +
				"     	   		tblDeliveryLocation.ID = tblOfficePO.DeliveryLocationID) left join tblUser on	" +
				"     	   		   tblUser.UserID = tblOfficePO.OrderedByUserID) left join tblCustomer on	" +
				"     	   		   tblCustomer.ID = tblOfficePO.CustomerID) left join tblCustomerGroup on	" +
				"     	   		tblCustomerGroup.ID = tblOfficePO.CustomerGroupID) left join tblParentCustomer on	" +
				"     	   		tblParentCustomer.ID = tblOfficePO.ParentCustomerID) left join tblOfficePOCategory on	" +
				"     	   		tblOfficePOCategory.ID = tblOfficePOItem.OfficePOCategoryID) left join tblOfficePOSubCategory on	" +
				"     	   		tblOfficePOSubCategory.ID = tblOfficePOItem.OfficePOSubCategoryID) left join tblBrand on	" +
				"     	   		         tblBrand.ID = tblOfficePOItem.BrandID) left join tblPaymentMethod on	" +
                "                    tblPaymentMethod.ID = tblOfficePO.PaymentMethodID";
            // The where clause always starts with the placed-date range. BETWEEN is inclusive, so
            // orders placed on either end date are included.
            String whereClause = 
				" where  tblOfficePO.PlacedDate between " + dateFrom.getDBQueryDate() +
				"                               and " + dateTo.getDBQueryDate();
			// Index 0 is the blank entry, so a filter is added only for a real selection.
			if (departmentParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where   tblOfficePO.DepartmentID = " + getDepartmentID((String)departmentParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and    tblOfficePO.DepartmentID = " + getDepartmentID((String)departmentParam.getSelectedItem());
				}
			}
			// Single quotes in the user ID are doubled so the quoted SQL literal stays intact.
			if (orderedByParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where tblOfficePO.OrderedByUserID = '" + String.valueOf(getUserID((String)orderedByParam.getSelectedItem())).replace("'", "''") + "'";
				} else {
					whereClause = whereClause +
						" and tblOfficePO.OrderedByUserID = '" + String.valueOf(getUserID((String)orderedByParam.getSelectedItem())).replace("'", "''") + "'";
				}
			}
			if (customerParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where   tblOfficePO.CustomerID = " + getCustomerID((String)customerParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and    tblOfficePO.CustomerID = " + getCustomerID((String)customerParam.getSelectedItem());
				}
			}
			if (categoryParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where tblOfficePOItem.OfficePOCategoryID = " + getCategoryID((String)categoryParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and tblOfficePOItem.OfficePOCategoryID = " + getCategoryID((String)categoryParam.getSelectedItem());
				}
			}
			if (subCategoryParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where tblOfficePOItem.OfficePOSubCategoryID = " + getSubCategoryID((String)subCategoryParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and tblOfficePOItem.OfficePOSubCategoryID = " + getSubCategoryID((String)subCategoryParam.getSelectedItem());
				}
			}
			if (brandParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where tblOfficePOItem.BrandID = " + getBrandID((String)brandParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and tblOfficePOItem.BrandID = " + getBrandID((String)brandParam.getSelectedItem());
				}
			}
			// Index 1 filters on 'T' and index 2 on 'F'. Index 0 adds no condition.
			if (supplierChargeBackParam.getSelectedIndex() > 0) {
				if (supplierChargeBackParam.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause =
							" where tblOfficePOItem.SupplierChargeBack = 'T'";
					} else {
						whereClause = whereClause +
							" and tblOfficePOItem.SupplierChargeBack = 'T'";
					}
				} else {
					if (supplierChargeBackParam.getSelectedIndex() == booleanValue_NO) {
						if (whereClause == null) {
							whereClause =
								" where tblOfficePOItem.SupplierChargeBack = 'F'";
						} else {
							whereClause = whereClause +
								" and tblOfficePOItem.SupplierChargeBack = 'F'";
						}
					}
				}
			}
			if (paymentMethodParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where   tblOfficePO.PaymentMethodID = " + getPaymentMethodID((String)paymentMethodParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and    tblOfficePO.PaymentMethodID = " + getPaymentMethodID((String)paymentMethodParam.getSelectedItem());
				}
			}
			if (whereClause != null) countQuery = countQuery + whereClause;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
				// A count query returns one row; numberOfRecords stays unchanged only if it
				// returns none.
				if (resultSet.next()) numberOfRecords = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Throwing here stops run before any file is created, and run's catch shows the
			// message.
			if (numberOfRecords == 0) throw new Exception("No matching records found");
		}
		/**
		 * Writes a title row, a blank row, a header row, one row per item, a blank row and a total
		 * row. It then sets column widths, footer and print setup, saves the file, and opens it
		 * unless cancelled.
		 */
		private void createFile() throws Exception {
			LightDateField dateFrom = new LightDateField();
    		dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		dateFrom.setDate(dateFromParam.getSelectedDate());
			LightDateField dateTo = new LightDateField();
    		dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		dateTo.setDate(dateToParam.getSelectedDate());
			// These three fields are reused for every row to format that row's dates as display
			// text.
			LightDateField placedDate = new LightDateField();
    		placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField deliveryDate = new LightDateField();
    		deliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField invoicedDate = new LightDateField();
    		invoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			int rowId = 0;
			// Set before any writing so exportComplete can open the same file afterwards.
			exportFile = Params.getReportFile(reportTitle);
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();
			// All three fonts are Tahoma 8 point; titleFont and boldFont are also bold.
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short)8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short)8);
			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short)8);
			boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
			String amountFormat = "#,##0.00";
			// Must follow font creation because the styles reference these fonts.
			setCellStyles(amountFormat);
			// The title in row 0 is merged across columns A to C. Cells 1 and 2 are also given
			// titleStyle so the border covers the whole merged area.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
			setCell(row, (short)0, titleStyle, reportTitle);
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			// The second increment leaves row 1 blank between the title and the headers.
			rowId++;
			rowId++;
			// The 21 headers, columns 0 to 20, must match the order of the cells written in the
			// data loop and the column widths set below.
			row = workSheet.createRow(rowId);
			setCell(row, (short)0, titleCenterStyle, "PO Number");
			setCell(row, (short)1, titleCenterStyle, "Order Date");
			setCell(row, (short)2, titleCenterStyle, "Department");
			setCell(row, (short)3, titleCenterStyle, "Supplier");
			setCell(row, (short)4, titleCenterStyle, "Delivery Location");
			setCell(row, (short)5, titleCenterStyle, "Ordered by");
			setCell(row, (short)6, titleCenterStyle, "Customer");
			setCell(row, (short)7, titleCenterStyle, "Implementation Period");
			setCell(row, (short)8, titleCenterStyle, "Delivery Date");
			setCell(row, (short)9, titleCenterStyle, "Description");
			setCell(row, (short)10, titleCenterStyle, "Category");
			setCell(row, (short)11, titleCenterStyle, "Sub-category");
			setCell(row, (short)12, titleCenterStyle, "Brand");
			setCell(row, (short)13, titleCenterStyle, "Unit Cost");
			setCell(row, (short)14, titleCenterStyle, "Qty");
			setCell(row, (short)15, titleCenterStyle, "Total Cost");
			setCell(row, (short)16, titleCenterStyle, "Supplier Charge Back");
			setCell(row, (short)17, titleCenterStyle, "Invoice No.");
			setCell(row, (short)18, titleCenterStyle, "Payment Method");
			setCell(row, (short)19, titleCenterStyle, "Invoice/Credit card date");
			setCell(row, (short)20, titleCenterStyle, "Invoice/Credit card ref");
			rowId++;
			// 1-based Excel row number of the first data row. The header sits at index 2, so rowId
			// is 3 and the first data row is Excel row 4.
			int firstRowId = rowId + 1;
			// The 24 selected columns are read by position in the loop below, so reordering them
			// means renumbering those getter calls.
			String query =
				" select tblOfficePO.ID,	" +
				"        tblOfficePO.PurchaseOrderNumber,	" +
				"        tblOfficePO.PlacedDate,	" +
				"        tblDepartment.Name,	" +
				"        tblSupplier.Name,	" +
				"        tblDeliveryLocation.Name,	" +
				"        tblUser.UserName,	" +
				"        tblOfficePO.CustomerType,	" +
				"        tblCustomer.TradingName,	" +
				"        tblCustomerGroup.Name,	" +
				"        tblParentCustomer.Name,	" +
				"        tblOfficePO.DeliveryDate,	" +
				"        tblOfficePOItem.Description,	" +
				"        tblOfficePOCategory.Name,	" +
				"        tblOfficePOSubCategory.Name,	" +
				"        tblBrand.Name,	" +
				"        tblOfficePOItem.UnitPrice,	" +
				"        tblOfficePOItem.Quantity,	" +
				"        tblOfficePOItem.TotalPrice,	" +
				"        tblOfficePOItem.SupplierChargeBack,	" +
				"        tblOfficePOItem.InvoiceNo,	" +
				"        tblPaymentMethod.Name,	" +
				"        tblOfficePO.InvoicedDate,	" +
				"        tblOfficePO.InvoiceReference	" +
				" from   (((((((((((tblOfficePOItem left join tblOfficePO on	" +
				"     	   		   tblOfficePO.ID = tblOfficePOItem.OfficePOID) left join tblDepartment on	" +
				"     	   		  tblDepartment.ID = tblOfficePO.DepartmentID) left join tblSupplier on	" +
				"     	   		    tblSupplier.ID = tblOfficePO.SupplierID) left join tblDeliveryLocation on	" +
				"     	   		tblDeliveryLocation.ID = tblOfficePO.DeliveryLocationID) left join tblUser on	" +
				"     	   		   tblUser.UserID = tblOfficePO.OrderedByUserID) left join tblCustomer on	" +
				"     	   		   tblCustomer.ID = tblOfficePO.CustomerID) left join tblCustomerGroup on	" +
				"     	   		tblCustomerGroup.ID = tblOfficePO.CustomerGroupID) left join tblParentCustomer on	" +
				"     	   		tblParentCustomer.ID = tblOfficePO.ParentCustomerID) left join tblOfficePOCategory on	" +
				"     	   		tblOfficePOCategory.ID = tblOfficePOItem.OfficePOCategoryID) left join tblOfficePOSubCategory on	" +
				"     	   		tblOfficePOSubCategory.ID = tblOfficePOItem.OfficePOSubCategoryID) left join tblBrand on	" +
				"     	   		         tblBrand.ID = tblOfficePOItem.BrandID) left join tblPaymentMethod on	" +
                "                    tblPaymentMethod.ID = tblOfficePO.PaymentMethodID";
            // Must match init's filters exactly; see the comment on init.
            String whereClause = 
				" where  tblOfficePO.PlacedDate between " + dateFrom.getDBQueryDate() +
				"                               and " + dateTo.getDBQueryDate();
			if (departmentParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where   tblOfficePO.DepartmentID = " + getDepartmentID((String)departmentParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and    tblOfficePO.DepartmentID = " + getDepartmentID((String)departmentParam.getSelectedItem());
				}
			}
			if (orderedByParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where tblOfficePO.OrderedByUserID = '" + String.valueOf(getUserID((String)orderedByParam.getSelectedItem())).replace("'", "''") + "'";
				} else {
					whereClause = whereClause +
						" and tblOfficePO.OrderedByUserID = '" + String.valueOf(getUserID((String)orderedByParam.getSelectedItem())).replace("'", "''") + "'";
				}
			}
			if (customerParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where   tblOfficePO.CustomerID = " + getCustomerID((String)customerParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and    tblOfficePO.CustomerID = " + getCustomerID((String)customerParam.getSelectedItem());
				}
			}
			if (categoryParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where tblOfficePOItem.OfficePOCategoryID = " + getCategoryID((String)categoryParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and tblOfficePOItem.OfficePOCategoryID = " + getCategoryID((String)categoryParam.getSelectedItem());
				}
			}
			if (subCategoryParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where tblOfficePOItem.OfficePOSubCategoryID = " + getSubCategoryID((String)subCategoryParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and tblOfficePOItem.OfficePOSubCategoryID = " + getSubCategoryID((String)subCategoryParam.getSelectedItem());
				}
			}
			if (brandParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where tblOfficePOItem.BrandID = " + getBrandID((String)brandParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and tblOfficePOItem.BrandID = " + getBrandID((String)brandParam.getSelectedItem());
				}
			}
			if (supplierChargeBackParam.getSelectedIndex() > 0) {
				if (supplierChargeBackParam.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause =
							" where tblOfficePOItem.SupplierChargeBack = 'T'";
					} else {
						whereClause = whereClause +
							" and tblOfficePOItem.SupplierChargeBack = 'T'";
					}
				} else {
					if (supplierChargeBackParam.getSelectedIndex() == booleanValue_NO) {
						if (whereClause == null) {
							whereClause =
								" where tblOfficePOItem.SupplierChargeBack = 'F'";
						} else {
							whereClause = whereClause +
								" and tblOfficePOItem.SupplierChargeBack = 'F'";
						}
					}
				}
			}
			if (paymentMethodParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause =
						" where   tblOfficePO.PaymentMethodID = " + getPaymentMethodID((String)paymentMethodParam.getSelectedItem());
				} else {
					whereClause = whereClause +
						" and    tblOfficePO.PaymentMethodID = " + getPaymentMethodID((String)paymentMethodParam.getSelectedItem());
				}
			}
			if (whereClause != null) query = query + whereClause;
			try {
				// The nested period query uses db_statement2 because executing another query on
				// db_statement would close this open result set, which JDBC allows only one of per
				// statement.
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next()) {
					long officePOID = resultSet.getLong(1);
					String purchaseOrderNumber = resultSet.getString(2);
					placedDate.setDate(resultSet.getDate(3));
					String department = resultSet.getString(4);
					String supplier = resultSet.getString(5);
					String deliveryLocation = resultSet.getString(6);
					String orderedBy = resultSet.getString(7);
					int customerType = resultSet.getInt(8);
					String customerName = resultSet.getString(9);
					String customerGroupName = resultSet.getString(10);
					String parentCustomerName = resultSet.getString(11);
					deliveryDate.setDate(resultSet.getDate(12));
					String description = resultSet.getString(13);
					String category = resultSet.getString(14);
					String subCategory = resultSet.getString(15);
					String brand = resultSet.getString(16);
					float unitCost = resultSet.getFloat(17);
					int quantity = resultSet.getInt(18);
					float totalCost = resultSet.getFloat(19);
					String supplierChargeBackStr = resultSet.getString(20);
					String invoiceNo = resultSet.getString(21);
					String paymentMethod = resultSet.getString(22);
					invoicedDate.setDate(resultSet.getDate(23));
					String invoiceRef = resultSet.getString(24);
					String customer = "";
					// customerType chooses the name source: 0 the customer, 1 the customer group,
					// 2 the parent customer. Any other value leaves the cell blank.
					if (customerType == 0) {
						customer = customerName;
					} else if (customerType == 1) {
						customer = customerGroupName;
					} else if (customerType == 2) {
						customer = parentCustomerName;
					}
					String implementationPeriod = "";
					String supplierChargeBack = "";
					// Only a stored 'T' marks the item with "X"; null or any other value leaves
					// the cell blank.
					if (supplierChargeBackStr != null && supplierChargeBackStr.equals("T")) supplierChargeBack = "X";
					// Runs once per item row, so items from the same purchase order repeat this
					// query. YEAR is double-quoted so the database reads it as a column name.
					String query2 = 
						" select Month,	" +
						"        \"YEAR\"	" +
						" from   tblOfficePOPeriod" +
						" where  OfficePOID = " + officePOID;
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					while (resultSet2.next()) {
						int month = resultSet2.getInt(1);
						int year = resultSet2.getInt(2);
						// Joins the periods with commas; for example, months 3 and 4 give "Mar Y,
						// Apr Y", each followed by its own year.
						if (!implementationPeriod.equals("")) implementationPeriod = implementationPeriod + ", ";
						implementationPeriod = implementationPeriod + monthNames[month] + " " + year;
					}
					resultSet2.close();
					// Cell order must match the header row and the SUM column P, which is index
					// 15.
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, normalCenterStyle, purchaseOrderNumber);
					setCell(row, (short)1, normalCenterStyle, placedDate.getText());
					setCell(row, (short)2, wrapStyle, department);
					setCell(row, (short)3, wrapStyle, supplier);
					setCell(row, (short)4, wrapStyle, deliveryLocation);
					setCell(row, (short)5, normalCenterStyle, orderedBy);
					setCell(row, (short)6, wrapStyle, customer);
					setCell(row, (short)7, wrapStyle, implementationPeriod);
					setCell(row, (short)8, normalCenterStyle, deliveryDate.getText());
					setCell(row, (short)9, wrapStyle, description);
					setCell(row, (short)10, wrapStyle, category);
					setCell(row, (short)11, wrapStyle, subCategory);
					setCell(row, (short)12, wrapStyle, brand);
					setCell(row, (short)13, amountStyle, unitCost);
					// The int quantity goes through the float overload, since it is the only
					// numeric setCell.
					setCell(row, (short)14, numberStyle, quantity);
					setCell(row, (short)15, amountStyle, totalCost);
					setCell(row, (short)16, normalCenterStyle, supplierChargeBack);
					setCell(row, (short)17, normalCenterStyle, invoiceNo);
					setCell(row, (short)18, wrapStyle, paymentMethod);
					setCell(row, (short)19, normalCenterStyle, invoicedDate.getText());
					setCell(row, (short)20, normalCenterStyle, invoiceRef);
					// rowId advances before the cancel check, so the current row stays in the
					// sheet but is not counted in recordCount.
					rowId++;
					if (!keepRunning) break;
					recordCount++;
					setProgress();
					// Pauses briefly after each row so other threads get a chance to run while the
					// export continues.
					sleep(0, 1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Leaves a blank row, then writes the total row below it. With 2 items, the data sits
			// in Excel rows 4 and 5, rowId becomes 6, and the formula is SUM(P4:P6), covering both
			// data rows and the blank row.
			rowId++;
			row = workSheet.createRow(rowId);
			setCell(row, (short)14, normalRightStyle, "Total:");
			setCellFormula(row, (short)15, amountStyle, "SUM(P" + firstRowId + ":P" + rowId + ")");
			rowId++;
			// Widths are in 1/256ths of a character: 2560 is 10 characters, 3072 is 12, 3840 is
			// 15, 5120 is 20, 6400 is 25 and 7680 is 30.
			workSheet.setColumnWidth(0, 3072);
			workSheet.setColumnWidth(1, 3072);
			workSheet.setColumnWidth(2, 5120);
			workSheet.setColumnWidth(3, 6400);
			workSheet.setColumnWidth(4, 5120);
			workSheet.setColumnWidth(5, 3072);
			workSheet.setColumnWidth(6, 7680);
			workSheet.setColumnWidth(7, 5120);
			workSheet.setColumnWidth(8, 3072);
			workSheet.setColumnWidth(9, 7680);
			workSheet.setColumnWidth(10, 5120);
			workSheet.setColumnWidth(11, 5120);
			workSheet.setColumnWidth(12, 5120);
			workSheet.setColumnWidth(13, 2560);
			workSheet.setColumnWidth(14, 2560);
			workSheet.setColumnWidth(15, 2560);
			workSheet.setColumnWidth(16, 2560);
			workSheet.setColumnWidth(17, 3072);
			workSheet.setColumnWidth(18, 3840);
			workSheet.setColumnWidth(19, 3840);
			workSheet.setColumnWidth(20, 3840);
            // The footer's year comes from Params.getCurrentDate rather than the system clock.
            int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Acme Company " + currentYear);
			workSheet.setDisplayGridlines(false);
			// Prints in portrait on A4 paper.
			workSheet.getPrintSetup().setLandscape(false);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
			// The workbook is saved even after a cancel, holding the rows written so far.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();
			// The saved file is opened only when the export was not cancelled.
			if (keepRunning) exportComplete();
		}
	}
}
