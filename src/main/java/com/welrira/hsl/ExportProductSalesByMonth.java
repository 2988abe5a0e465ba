/*
 * Builds and runs a dialog that exports monthly sales per product, in cases, for a chosen date
 * range. It shows these next to the same range one year earlier and opens the result as a
 * spreadsheet. The constructor fills the supplier, category and product filter lists from the
 * database, then builds and shows the dialog. Start checks both dates and launches ExportThread,
 * which reads sales order items, fills two parallel lists of ProductSalesMonthlyTotals and reports
 * progress through shared counters. When the thread ends uncancelled, exportCompleted closes the
 * dialog, and exportToExcel turns those lists, through getReportDetails, into tagged row vectors
 * for ExportProductSalesByMonthToExcel. Cancel and closing the window both set the thread's stop
 * flag, which the thread checks after each row.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.jdesktop.jdic.desktop.Desktop;

public class ExportProductSalesByMonth {
	private JFrame parent;

	private EscapeDialog dialog;

	private JDatePicker dateFromParam;

	private JDatePicker dateToParam;

	/**
	 * Each filter combo gets its list from the matching loader. Entry 0 is the blank choice, so a
	 * selected index above 0 means that filter applies to the export queries.
	 */
	private AutoCompleteComboBox supplierParam = new AutoCompleteComboBox(new Vector());

	private AutoCompleteComboBox productCategoryParam = new AutoCompleteComboBox(new Vector());

	private AutoCompleteComboBox productParam = new AutoCompleteComboBox(new Vector());

	/**
	 * Checked by default, so free-of-charge orders are counted unless the user clears it.
	 */
	private JCheckBox includeFOCSalesOrders = new JCheckBox("", true);

	private JButton start = new JButton("Start");

	private JButton cancel = new JButton("Cancel");

	private JProgressBar progressBar;

	private JLabel progressLabel;

	/**
	 * numberOfRecords holds the count-query result and recordCount the rows processed so far; the
	 * export thread writes both and setProgress turns them into a percentage.
	 */
	private int numberOfRecords = 0;

	private int recordCount = 0;

	/**
	 * Stays null until Start is pressed; every cancel path tests for null first, and
	 * getReportDetails reads the collected totals from this thread object.
	 */
	private ExportThread exportThread = null;

	/**
	 * Parallel lists: the ID at an index belongs to the name at the same index, and after loading,
	 * index 0 holds 0 and an empty name for the blank choice.
	 */
	private Vector<Integer> supplierIDs = new Vector<Integer>();

	private Vector<String> supplierNames = new Vector<String>();

	private Vector<Integer> productCategoryIDs = new Vector<Integer> ();

	private Vector<String> productCategoryNames = new Vector<String> ();

	private Vector<Integer> productIDs = new Vector<Integer> ();

	private Vector<String> productNames = new Vector<String> ();

	/**
	 * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
	 */
	private static final String[] monthNames = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"}; 

	public ExportProductSalesByMonth(JFrame parent) {
		this.parent = parent;

		// A failure in one loader skips the loaders after it, whose combos keep their empty
		// initial lists, yet the dialog is still built and shown.
		try {
			getSuppliers();
			getProductCategories();
			getProducts();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}

		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog (parent, "Product Sales By Month", true) ;

		// Both closing and closed cancel a running export, so the thread stops at its next check
		// and skips building the spreadsheet.
		dialog.addWindowListener(
				new WindowAdapter() {
					public void windowOpened(WindowEvent event) {
						
					}

					public void windowClosing(WindowEvent event) {
						if (exportThread != null) {
							exportThread.cancel();
						}
					}

					public void windowClosed(WindowEvent event) {
						if (exportThread != null) {
							exportThread.cancel();
						}
					}
				});

		// commitEdit fills a missing month or year from Params.getCurrentDate before the normal
		// commit, so typing only a day gives that day in the current month and year; errors while
		// filling are ignored and the commit still runs.
		dateFromParam = new JDatePicker(){
			public void commitEdit(){
				if (!(dateModel.isSet(Calendar.MONTH))) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e){
					}
				}

				if (!(dateModel.isSet(Calendar.YEAR))) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e){
					}
				}

				super.commitEdit();
			}
		};

		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Both pickers start empty; startExport will not run until each has a date.
		dateFromParam.setSelectedDate(null);

		// Same month and year completion as the from picker.
		dateToParam = new JDatePicker(){
			public void commitEdit(){
				if (!(dateModel.isSet(Calendar.MONTH))) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e){
					}
				}

				if (!(dateModel.isSet(Calendar.YEAR))) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e){
					}
				}

				super.commitEdit();
			}
		};

		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

		supplierParam.setEditable(true);
		supplierParam.setBackground(Color.white);
		// The export code casts the selected item to String and looks it up in the matching name
		// list, so the combo entries must stay exactly the names given to setDataList.
		supplierParam.setStrict(true);

		productCategoryParam.setEditable(true);
		productCategoryParam.setBackground(Color.white);
		productCategoryParam.setStrict(true);

		productParam.setEditable(true);
		productParam.setBackground(Color.white);
		productParam.setStrict(true);

		// The 0 to 100 range matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.setMnemonic('S');
		start.setPreferredSize(new Dimension(80, 25));
		// A validation failure from startExport surfaces here as an error box and leaves Start
		// enabled, since the button is disabled only after the thread starts.
		start.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						try {
							startExport();
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
									JOptionPane.ERROR_MESSAGE);
						}
					}
				});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		// Cancel only asks the thread to stop and disposes the dialog at once; when the thread
		// sees the flag it calls exportCompleted(false), which disposes the dialog again and
		// exports nothing.
		cancel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						if (exportThread != null) {
							exportThread.cancel();
						}

						dialog.dispose();
					}
				});


		JPanel datePanel = new JPanel();
		datePanel.setLayout (new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("    To: "));
		datePanel.add(dateToParam);

		JPanel supplierPanel = new JPanel();
		supplierPanel.setLayout (new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierPanel.add(supplierParam);

		JPanel productCategoryPanel = new JPanel();
		productCategoryPanel.setLayout (new FlowLayout(FlowLayout.LEFT, 0, 0));
		productCategoryPanel.add(productCategoryParam);

		JPanel productPanel = new JPanel();
		productPanel.setLayout (new FlowLayout(FlowLayout.LEFT, 0, 0));
		productPanel.add(productParam);

		JPanel includeFOCSalesOrdersPanel = new JPanel();
		includeFOCSalesOrdersPanel.setLayout (new FlowLayout(FlowLayout.LEFT, 0, 0));
		includeFOCSalesOrdersPanel.add(includeFOCSalesOrders);

		JPanel labelsPanel = new JPanel();
		// The five label rows line up with the five field rows in fieldsPanel, so adding or
		// removing a filter means changing both grids.
		labelsPanel.setLayout (new GridLayout(5, 0, 0, 7));

		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Supplier: "));
		labelsPanel.add(new JLabel("Product category: "));
		labelsPanel.add(new JLabel("Product: "));
		labelsPanel.add(new JLabel("Include FOC orders: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout (new GridLayout(5, 0, 0, 1));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(supplierPanel);
		fieldsPanel.add(productCategoryPanel);
		fieldsPanel.add(productPanel);
		fieldsPanel.add(includeFOCSalesOrdersPanel);

		JPanel paramsPanel = new JPanel();
		paramsPanel.setLayout (new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramsPanel.add(labelsPanel);
		paramsPanel.add(fieldsPanel);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout (new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout (new FlowLayout(FlowLayout.LEFT, 0, 0));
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

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout (new GridLayout(2, 0, 0, 10));
		buttonPanel.add(start);
		buttonPanel.add(cancel);

		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout(layout);
		constraints.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(detailBox, constraints);
		dialogPanel.add(detailBox);
		// The large top inset pushes the button column down beside the lower part of the form.
		constraints.insets = new Insets (105, 10, 0, 0);
		layout.setConstraints(buttonPanel, constraints);
		dialogPanel.add(buttonPanel);
		dialogPanel.setBorder(new EmptyBorder(0, 5, 0, 10));

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(dialogPanel);
		dialog.pack();
		// An over-tall dialog is treated as half the screen height and an over-wide one as the
		// screen width only for centring; the size set by pack is not changed.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height) 
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) 
			dialogSize.width = screenSize.width;
		dialog.setLocation(
				(screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	/**
	 * Finds the name in productNames and returns the ID at the same index. It is called only when
	 * the product combo's selected index is above 0, so the name comes from that same list.
	 */
	private int getProductID(String productName) {
		Integer productID = null;
		int i = productNames.indexOf(productName);
		if (i >= 0) {
			productID = productIDs.elementAt(i);
		}
		
		return productID;
	}

	/**
	 * Reloads product IDs and descriptions in description order after the blank entry at index 0,
	 * then hands the name list to the combo.
	 */
	private void getProducts() throws Exception {
		productIDs.removeAllElements();
		productNames.removeAllElements();
		productIDs.addElement(new Integer(0));
		productNames.addElement("");

		String query =
				" select ID, " +
						"	 Description " +
						" from " +
						"	 tblProduct " +
						" order by Description";

		ResultSet resultSet;

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int productID = resultSet.getInt(1);
				String productDescription = resultSet.getString(2);

				// Descriptions are trimmed so the combo shows no padding; a null description is
				// stored as null.
				if (productDescription != null) {
					productDescription = productDescription.trim();
				}

				productIDs.addElement(new Integer(productID));
				productNames.addElement(productDescription);
			}

			resultSet.close();
		}
		catch(SQLException  ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
		}

		productParam.setDataList(productNames);
		productParam.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Same index lookup as getProductID, against the category lists.
	 */
	private int getProductCategoryID(String productCategoryName) {
		Integer productCategoryID = null;
		int i = productCategoryNames.indexOf(productCategoryName);
		if (i >= 0) {
			productCategoryID = productCategoryIDs.elementAt(i);
		}
		
		return productCategoryID;
	}

	/**
	 * Reloads categories ordered by name after the blank entry, trimming each name.
	 */
	private void getProductCategories() throws Exception {
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();
		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		String query =
				" select ID, " +
						"	 Name " +
						" from " +
						"	 tblProductCategory " +
						" order by Name";

		ResultSet resultSet;

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int productCategoryID = resultSet.getInt(1);
				String productCategoryName = resultSet.getString(2);

				if (productCategoryName != null) {
					productCategoryName = productCategoryName.trim();
				}

				productCategoryIDs.addElement(new Integer(productCategoryID));
				productCategoryNames.addElement(productCategoryName);
			}

			resultSet.close();
		}
		catch(SQLException  ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
		}

		productCategoryParam.setDataList(productCategoryNames);
		productCategoryParam.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Loads only suppliers with SupplierType 1 and Inactive 'F', ordered by name, after the blank
	 * entry.
	 */
	private void getSuppliers() throws Exception {
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		String query =
				" select ID, " +
						"	 Name " +
						" from " +
						"	 tblSupplier " +
						" where " +
						"	 SupplierType = 1 and" +
						"    Inactive = 'F' " +
						" order by Name";

		ResultSet resultSet;

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);

				if (supplierName != null) {
					supplierName = supplierName.trim();
				}

				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}

			resultSet.close();
		}
		catch(SQLException  ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
		}

		supplierParam.setDataList(supplierNames);
		supplierParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Linear search by exact name; returns 0 when nothing matches, which is also the ID of the
	 * blank entry.
	 */
	private int getSupplierID(String supplierName) {
		int supplierID = 0;
		for (int i=0; i<supplierNames.size(); i++) {
			if (supplierName.equals((String)supplierNames.elementAt(i))) {
				supplierID = supplierIDs.elementAt(i).intValue();
				break;
			}
		}

		return supplierID;
	}

	/**
	 * The percentage is recordCount over numberOfRecords, rounded to a whole number: 37 of 120
	 * gives 30.83, shown as 31%. Before the count is known both are 0, 0.0/0.0 is NaN, and
	 * Math.round turns that into 0, so the bar starts at 0%.
	 */
	private void setProgress() {
		Double progressPct = new Double(Math.round((double)recordCount / (double)numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " +
				numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Shows the error on the event thread and then closes the dialog, so a failed export ends the
	 * dialog the same way a finished one does.
	 */
	private void exportThreadException(final String exceptionMessage, final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				dialog.dispose();
			}
		});
	}

	/**
	 * Checks only that both dates are present and does not compare them. Start is disabled after
	 * the thread starts, so a second press cannot launch a second thread.
	 */
	private void startExport() throws Exception {
		////// Check date from
		if (dateFromParam.getSelectedDate() == null) {
			dateFromParam.requestFocus();
			throw new Exception("Enter a from date");
		}

		////// Check date to
		if (dateToParam.getSelectedDate() == null) {
			dateToParam.requestFocus();
			throw new Exception("Enter a to date");
		}

		exportThread = new ExportThread();
		exportThread.start();
		start.setEnabled(false);
	}

	/**
	 * Called from ExportThread.run when the thread ends without an exception. The dialog is always
	 * closed, and the spreadsheet is built only if the run was not cancelled.
	 */
	private void exportCompleted(boolean exportCompleted) {
		dialog.dispose();

		if (exportCompleted) {
			exportToExcel();
		}
	}

	/**
	 * Turns the thread's totals into row vectors whose first element is a tag such as Titles,
	 * ProductCategoryHeading, Product, Product Prev, ProductContinuation, TotalSpacer, Totals or
	 * Totals Prev; the remaining elements depend on the tag. With Excel true each record gives
	 * exactly two product rows; otherwise names are wrapped into TextLayout lines and a line count
	 * drives paging at 48 lines.
	 */
	private Vector getReportDetails(boolean Excel) {
		LightDateField dateFrom = new LightDateField();
		dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		dateFrom.setDate(dateFromParam.getSelectedDate());

		LightDateField dateTo = new LightDateField();
		dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		dateTo.setDate(dateToParam.getSelectedDate());

		// Time fields are zeroed so the month walk below compares whole days.
		dateFrom.getDate().set(Calendar.HOUR, 0);
		dateFrom.getDate().set(Calendar.MINUTE, 0);
		dateFrom.getDate().set(Calendar.SECOND, 0);
		dateFrom.getDate().set(Calendar.MILLISECOND, 0);

		dateTo.getDate().set(Calendar.HOUR, 0);
		dateTo.getDate().set(Calendar.MINUTE, 0);
		dateTo.getDate().set(Calendar.SECOND, 0);
		dateTo.getDate().set(Calendar.MILLISECOND, 0);

		Vector<Vector> reportDetails = new Vector<Vector> ();
		Vector<Object> detailLine = new Vector<Object> ();

		// The export thread fills these two lists in step, so index i of each refers to the same
		// product; the main loop pairs them by index.
		Vector<ProductSalesMonthlyTotals> monthlyTotals = exportThread.getMonthlyTotals();
		Vector<ProductSalesMonthlyTotals> prevMonthlyTotals = exportThread.getPrevMonthlyTotals();

		int linesPerPage = 48;

		int lineCount = 0;

		Vector<String> titles = new Vector<String> ();

		Calendar dt = Calendar.getInstance();

		dt.set(Calendar.DAY_OF_MONTH, dateFrom.getDate().get(Calendar.DAY_OF_MONTH));
		dt.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
		dt.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));

		dt.set(Calendar.HOUR, 0);
		dt.set(Calendar.MINUTE, 0);
		dt.set(Calendar.SECOND, 0);
		dt.set(Calendar.MILLISECOND, 0);

		int currentMonth = -1;
		int currentYear = -1;

		// Walks day by day from the from date while still before the to date, adding a month name
		// each time the month or year changes, plus the last month after the loop. From mid-March
		// to the 1st of May gives Mar and Apr only, because the walk stops on the day before the
		// to date. Equal dates leave titles empty, and only month names are stored.
		while (dt.before(dateTo.getDate())) {
			if (((dt.get(Calendar.MONTH) != currentMonth) && currentMonth != -1) ||
					((dt.get(Calendar.YEAR) != currentYear) && currentYear != -1)) {
				titles.addElement(monthNames[currentMonth]);
			}

			currentMonth = dt.get(Calendar.MONTH);
			currentYear = dt.get(Calendar.YEAR);

			dt.add(Calendar.DAY_OF_MONTH, 1);
		}

		if (currentMonth != -1 && currentYear != -1) {
			titles.addElement(monthNames[currentMonth]);
		}

		// One column per title; productTotals and prevProductTotals collect the column sums for
		// the two Totals rows.
		int numMonths = titles.size();

		float[] productTotals = new float[numMonths];
		float[] prevProductTotals = new float[numMonths];
		float productTotal = 0;
		float prevProductTotal = 0;

		ProductSalesMonthlyTotals record = null;
		ProductSalesMonthlyTotals prevRecord = null;

		// The Titles row comes first and counts toward the first page's lines.
		detailLine = new Vector<Object> ();
		detailLine.addElement("Titles");
		detailLine.addElement(titles);
		reportDetails.addElement(detailLine);
		lineCount++;

		long productID = 0;
		long productCategoryID = 0;

		for (int i=0; i<monthlyTotals.size(); i++) {
			record = monthlyTotals.elementAt(i);
			prevRecord = prevMonthlyTotals.elementAt(i);

			// A change of category ID starts a new group. A spacer row comes before every heading
			// except the first, since productCategoryID starts at 0.
			if (record.getProductCategoryID() != productCategoryID) {
				if (productCategoryID != 0) {
					detailLine = new Vector<Object> ();
					detailLine.addElement("ProductCategorySpacer");
					reportDetails.addElement(detailLine);
					lineCount++;
				}

				productCategoryID =  record.getProductCategoryID();

				int numProducts = 0;

				// Counts the run of records from i whose product ID equals the productID variable
				// and whose category is the new one; productID is 0 at the start and after each
				// page break, and this count goes into the heading row.
				for (int j=i; j<monthlyTotals.size(); j++) {
					ProductSalesMonthlyTotals rec = monthlyTotals.elementAt(j);

					if (rec.getProductID() != productID || rec.getProductCategoryID() != productCategoryID) {
						break;
					}

					numProducts++;
				}

				detailLine = new Vector<Object> ();
				detailLine.addElement("ProductCategoryHeading");
				detailLine.addElement(record.getProductCategory());
				detailLine.addElement(new Integer(numProducts));
				reportDetails.addElement(detailLine);
				lineCount++;
			}

			// Excel rows carry the full product name string; the printed form below carries
			// wrapped TextLayout lines instead.
			if (Excel) {
				detailLine = new Vector<Object> ();
				detailLine.addElement("Product");
				detailLine.addElement(record.getProductName());
				detailLine.addElement(record.getMonthlyTotals());
				detailLine.addElement(new Float(record.getTotal()));
				reportDetails.addElement(detailLine);
				lineCount++;

				detailLine = new Vector<Object> ();
				detailLine.addElement("Product Prev");
				detailLine.addElement(prevRecord.getProductName());
				detailLine.addElement(prevRecord.getMonthlyTotals());
				detailLine.addElement(new Float(prevRecord.getTotal()));
				reportDetails.addElement(detailLine);
				lineCount++;
			}
			else {
				// A null product name leaves this list empty, so no Product or Product Prev rows
				// are added for that record, though its figures are still summed below.
				Vector<TextLayout> productNameLines = new Vector<TextLayout> ();
				TextLayout productNameLine = null;

				if (record.getProductName() != null) {
					// Splits the name into lines that fit a width of 140 in the small report font.
					productNameLines =
						Params.getSplitLines(record.getProductName(), new Font(Params.defaultFontFace, Font.PLAIN,
								Params.defaultReportDetailFontSizeSmall), 140);
				}

				for (int j=0; j<productNameLines.size(); j++) {
					productNameLine = productNameLines.elementAt(j);

					// Only the first wrapped line carries the monthly figures for both periods;
					// further lines become ProductContinuation rows holding only text.
					if (j == 0) {
						detailLine = new Vector<Object> ();
						detailLine.addElement("Product");
						detailLine.addElement(productNameLine);
						detailLine.addElement(record.getMonthlyTotals());
						detailLine.addElement(new Float(record.getTotal()));
						reportDetails.addElement(detailLine);
						lineCount++;

						detailLine = new Vector<Object> ();
						detailLine.addElement("Product Prev");
						detailLine.addElement(productNameLine);
						detailLine.addElement(prevRecord.getMonthlyTotals());
						detailLine.addElement(new Float(prevRecord.getTotal()));
						reportDetails.addElement(detailLine);
						lineCount++;
					}
					else {
						detailLine = new Vector<Object> ();
						detailLine.addElement("ProductContinuation");
						detailLine.addElement(productNameLine);
						reportDetails.addElement(detailLine);
						lineCount++;
					}
				}
			}

			// Adds each month's figure into its column and into the grand total; column j assumes
			// the record holds no more months than there are titles.
			for (int j=0; j<record.getMonthlyTotals().size(); j++) {
				productTotals[j] += record.getMonthlyTotals().elementAt(j).getTotal();
				productTotal += record.getMonthlyTotals().elementAt(j).getTotal();
			}

			for (int j=0; j<prevRecord.getMonthlyTotals().size(); j++) {
				prevProductTotals[j] += prevRecord.getMonthlyTotals().elementAt(j).getTotal();
				prevProductTotal += prevRecord.getMonthlyTotals().elementAt(j).getTotal();
			}

			// In printed form a full page resets the line count and productID, which the next
			// category heading's count then uses.
			if (!Excel && lineCount >= linesPerPage) {
				productID = 0;
				lineCount = 0;
			}
		}

		detailLine = new Vector<Object> ();
		detailLine.addElement("TotalSpacer");
		reportDetails.addElement(detailLine);
		lineCount++;

		// If the totals would start a fresh page, a ProductHeading row with the last record's name
		// and a count of 0 is added first.
		if (!Excel && lineCount >= linesPerPage) {
			lineCount = 0;
			detailLine = new Vector<Object> ();
			detailLine.addElement("ProductHeading");
			detailLine.addElement(record.getProductName());
			detailLine.addElement(new Integer(0));
			reportDetails.addElement(detailLine);
			lineCount++;
		}

		// Totals rows carry float arrays of column sums rather than vectors, followed by the grand
		// total.
		detailLine = new Vector<Object> ();
		detailLine.addElement("Totals");
		detailLine.addElement(productTotals);
		detailLine.addElement(new Float(productTotal));
		reportDetails.addElement(detailLine);
		lineCount++;

		detailLine = new Vector<Object> ();
		detailLine.addElement("Totals Prev");
		detailLine.addElement(prevProductTotals);
		detailLine.addElement(new Float(prevProductTotal));
		reportDetails.addElement(detailLine);
		lineCount++;

		return reportDetails;
	}

	/**
	 * Passes Params.frame as parent; when reached from exportCompleted, the dialog has already
	 * been disposed.
	 */
	public void exportToExcel() {
		exportToExcel(Params.frame);
	}

	public void exportToExcel(JFrame parent) {
		// The title uses the pickers' text as currently displayed.
		String reportTitle = "HSL - Product Sales By Month From " + dateFromParam.getText() + " To " + dateToParam.getText();

		try {
			// getReportDetails(true) gives the two-rows-per-record form. Only a non-null file from
			// writeToFile is opened with the desktop's associated application; a null result opens
			// nothing.
			File exportFile = (new ExportProductSalesByMonthToExcel(parent, reportTitle,
			                                                        getReportDetails(true))).writeToFile();

			if (exportFile != null) {
				Desktop.open(exportFile);
			}
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Runs the queries and aggregation off the event thread. Its totals lists are read afterwards
	 * by getReportDetails, and keepRunning is the stop flag that cancel clears.
	 */
	class ExportThread extends Thread {
		private boolean keepRunning = true;

		private Vector<ProductSalesMonthlyTotals> monthlyTotals = new Vector<ProductSalesMonthlyTotals>();
		private Vector<ProductSalesMonthlyTotals> prevMonthlyTotals = new Vector<ProductSalesMonthlyTotals>();

		/**
		 * Set true only when the sales-order pass finishes without being cancelled; run passes it
		 * to exportCompleted.
		 */
		private boolean exportCompleted = false;

		/**
		 * Any exception, including the rewrapped SQL errors, goes to exportThreadException, which
		 * shows it and closes the dialog; exportCompleted is then not called.
		 */
		public void run() {
			try {
				exportMonthlyTotals();

				exportCompleted(exportCompleted);
			}
			catch (Exception ex) {
				exportThreadException(ex.getMessage(), "Product Sales By Month");
			}
		}

		/**
		 * Only clears the flag; the row loop notices it after finishing its current row.
		 */
		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Returns the live list held by this thread, not a copy.
		 */
		public Vector<ProductSalesMonthlyTotals> getMonthlyTotals() {
	    	  return monthlyTotals;
		}

		public Vector<ProductSalesMonthlyTotals> getPrevMonthlyTotals() {
	    	  return prevMonthlyTotals;
		}

		/**
		 * Resets the shared counters and the bar before the count is known, then runs the
		 * sales-order pass; a cancelled pass leaves exportCompleted false.
		 */
		private void exportMonthlyTotals() throws Exception {
			numberOfRecords = 0;
			recordCount = 0;
			setProgress();

			exportMonthlyTotalsSO();

			if (!keepRunning) {
				exportCompleted = false;
				return;
			}

			exportCompleted = true;
		}

		/**
		 * Builds a count query and a data query with the same joins and filters, so
		 * numberOfRecords matches the rows the loop will process. One query spans from one year
		 * before the from date up to the to date, and each row is booked to the previous or
		 * current period by its order date.
		 */
		private void exportMonthlyTotalsSO() throws Exception {
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			// The previous period is the chosen range moved back one year: the dates are copied
			// from the current fields' text and then shifted by minus one year.
			LightDateField prevDateFrom = new LightDateField();
			prevDateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			prevDateFrom.setDate(dateFrom.getText());
			prevDateFrom.getDate().add(Calendar.YEAR, -1);

			LightDateField prevDateTo = new LightDateField();
			prevDateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			prevDateTo.setDate(dateTo.getText());
			prevDateTo.getDate().add(Calendar.YEAR, -1);

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			String countQuery =
					" select count(*) " +
					" from " +
					"   ((tblSalesOrderItem " +
					"   left join tblSalesOrder on " +
					"     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) " +
					"   left join tblProduct on " +
					"     tblProduct.ID = tblSalesOrderItem.ProductID) " +
					"   left join tblProductCategory on " +
					"     tblProductCategory.ID = tblProduct.ProductCategoryID " +
					" where " +
					"  tblSalesOrder.OrderPlacedDate between " + prevDateFrom.getDBQueryDate() +
					"				       and " + dateTo.getDBQueryDate();

			// Each filter is added only when its combo is past the blank entry at index 0; the
			// same three filters are repeated on the data query below.
			if (supplierParam.getSelectedIndex() > 0) {
				countQuery += " and " +
						"    tblProduct.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
			}

			if (productCategoryParam.getSelectedIndex() > 0) {
				countQuery += " and " +
						"    tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryParam.getSelectedItem());
			}

			if (productParam.getSelectedIndex() > 0) {
				countQuery += " and " +
						"    tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
			}

			// With the checkbox cleared, orders with FreeOfCharge 'T' are left out of both the
			// count and the data.
			if (!includeFOCSalesOrders.isSelected()) {
				countQuery += " and " +
						"    tblSalesOrder.FreeOfCharge <> 'T'";
			}

			String query =
					" select tblProductCategory.ID, " +
					"	 tblProductCategory.Name, " +
					"	 tblProduct.ID, " +
					"	 tblProduct.Description, " +
					"	 tblProduct.BottlesPerCase, " +
					"	 tblSalesOrder.OrderPlacedDate, " +
					"	 tblSalesOrderItem.CasesOrdered, " +
					"	 tblSalesOrderItem.BottlesOrdered, " +
					"	 tblSalesOrderItem.NetTotalBottlesOrdered " +
					" from " +
					"   ((tblSalesOrderItem " +
					"   left join tblSalesOrder on " +
					"     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) " +
					"   left join tblProduct on " +
					"     tblProduct.ID = tblSalesOrderItem.ProductID) " +
					"   left join tblProductCategory on " +
					"     tblProductCategory.ID = tblProduct.ProductCategoryID " +
					" where " +
					"  tblSalesOrder.OrderPlacedDate between " + prevDateFrom.getDBQueryDate() +
					"					   and " + dateTo.getDBQueryDate();

			if (supplierParam.getSelectedIndex() > 0) {
				query += " and " +
						"    tblProduct.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
			}

			if (productCategoryParam.getSelectedIndex() > 0) {
				query += " and " +
						"    tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryParam.getSelectedItem());
			}

			if (productParam.getSelectedIndex() > 0) {
				query += " and " +
						"    tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
			}

			if (!includeFOCSalesOrders.isSelected()) {
				query += " and " +
						"    tblSalesOrder.FreeOfCharge <> 'T'";
			}

			// Rows sorted by category name and then description make products appear grouped by
			// category in the totals lists, and getReportDetails starts a heading whenever
			// neighbouring records differ in category ID.
			query += " order by" +
					 	"	tblProductCategory.Name, " +
					 	"		tblProduct.Description";

			ResultSet resultSet;

			try {
				resultSet = Params.db_statement.executeQuery(countQuery);

				// If the count query returns no row, numberOfRecords stays 0.
				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch(SQLException  ex){
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
						"] Database error code:" + ex.getErrorCode());
			}

			try {
				resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next()) {
					long productCategoryID = resultSet.getLong(1);
					String productCategory = resultSet.getString(2);

					// The product ID is read with getInt and widened to long; it is the key that
					// matches each row to its totals entries.
					long productID = resultSet.getInt(3);
					String productDescription = resultSet.getString(4);
					int bottlesPerCase = resultSet.getInt(5);
					orderPlacedDate.setDate(resultSet.getDate(6));
					int casesOrdered = resultSet.getInt(7);
					int bottlesOrdered = resultSet.getInt(8);
					int netTotalBottlesOrdered = resultSet.getInt(9);

					int month = orderPlacedDate.getDate().get(Calendar.MONTH);
					int year = orderPlacedDate.getDate().get(Calendar.YEAR);

					// Cases sold are net bottles divided by bottles per case in float, so 30
					// bottles at 12 per case gives 2.5. A BottlesPerCase of 0 gives infinity or
					// NaN rather than an exception.
					float value = (float)netTotalBottlesOrdered / bottlesPerCase;

					// Each new product gets an entry in both lists at the same step, even if it
					// sells in only one period; this keeps index i of monthlyTotals and
					// prevMonthlyTotals on the same product. Lookups are linear scans by product
					// ID.
					boolean exists = false;

					/*
					 * Add previous sales order totals if not already present
					 * Add current sales order totals if not already present
					 * Update either previous or current sales order totals
					 */

					for (int i=0; i<prevMonthlyTotals.size(); i++) {
						ProductSalesMonthlyTotals totals = prevMonthlyTotals.elementAt(i);

						/*
						 * Look for previous sales order totals
						 */

						if (totals.getProductID() == productID) {
							exists = true;
							break;
						}
					}

					// The previous-period entry is built with the shifted dates.
					if (!exists) {
						ProductSalesMonthlyTotals totals = new ProductSalesMonthlyTotals(productID, productDescription,
								productCategoryID, productCategory, prevDateFrom, prevDateTo);
						prevMonthlyTotals.addElement(totals);
					}

					exists = false;

					for (int i=0; i<monthlyTotals.size(); i++) {
						ProductSalesMonthlyTotals totals = monthlyTotals.elementAt(i);

						/*
						 * Look for current sales order totals
						 */

						if (totals.getProductID() == productID) {
							exists = true;
							break;
						}
					}

					// The current-period entry is built with the chosen from and to dates.
					if (!exists) {
						ProductSalesMonthlyTotals totals = new ProductSalesMonthlyTotals(productID, productDescription,
								productCategoryID, productCategory, dateFrom, dateTo);
						monthlyTotals.addElement(totals);
					}

					// Orders dated before the from date go to the previous-period entry and all
					// others to the current one. For example, an order on the 5th of March one
					// year before a range that starts on the 1st of March counts as previous,
					// while one on the 5th of March within the range counts as current.
					if (orderPlacedDate.getDate().before(dateFrom.getDate())) {
						for (int i=0; i<prevMonthlyTotals.size(); i++) {
							ProductSalesMonthlyTotals totals = prevMonthlyTotals.elementAt(i);

							/*
							 * Update previous sales order totals
							 */

							if (totals.getProductID() == productID) {
								totals.addMonthlyTotal(month, year, value);
								break;
							}
						}
					}
					else {
						for (int i=0; i<monthlyTotals.size(); i++) {
							ProductSalesMonthlyTotals totals = monthlyTotals.elementAt(i);

							/*
							 * Update current sales order totals
							 */

							if (totals.getProductID() == productID) {
								totals.addMonthlyTotal(month, year, value);
								break;
							}
						}
					}

					// Cancel is checked after the row is booked but before the counters move, so a
					// cancelled run returns with exportCompleted false and the partial lists are
					// never reported.
					if (!keepRunning) {
						exportCompleted = false;
						return;
					}

					recordCount++;
					// Progress is updated on every row, and the one-nanosecond sleep gives other
					// threads a turn between rows.
					setProgress();
					this.sleep(0, 1);
				}

				resultSet.close();
			}
			catch(SQLException  ex){
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
						"] Database error code:" + ex.getErrorCode());
			}
			catch(Exception e) {
				// Other exceptions, such as an interrupted sleep, pass through unchanged to run.
				throw e;
			}
		}

		private void exportMonthlyTotalsPO() throws Exception {
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			LightDateField prevDateFrom = new LightDateField();
			prevDateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			prevDateFrom.setDate(dateFrom.getText());
			prevDateFrom.getDate().add(Calendar.YEAR, -1);

			LightDateField prevDateTo = new LightDateField();
			prevDateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			prevDateTo.setDate(dateTo.getText());
			prevDateTo.getDate().add(Calendar.YEAR, -1);

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			String countQuery =
					" select count(*) " +
					" from " +
					"   (((tblPurchaseOrderItem " +
					"   left join tblPurchaseOrder on " +
					"     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) " +
					"   left join tblProduct on " +
					"     tblProduct.ID = tblPurchaseOrderItem.ProductID) " +
					"   left join tblProductCategory on " +
					"     tblProductCategory.ID = tblProduct.ProductCategoryID) " +
					"   left join tblWarehouse on " +
					"     tblWarehouse.ID = tblPurchaseOrder.WarehouseID " +
					" where " +
					"  tblPurchaseOrder.PlacedWithSupplierDate between " + prevDateFrom.getDBQueryDate() +
					"                                                and " + dateTo.getDBQueryDate();

			if (supplierParam.getSelectedIndex() > 0) {
				countQuery += " and " +
						"    tblProduct.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
			}

			if (productCategoryParam.getSelectedIndex() > 0) {
				countQuery += " and " +
						"    tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryParam.getSelectedItem());
			}

			if (productParam.getSelectedIndex() > 0) {
				countQuery += " and " +
						"    tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
			}

			String query =
					" select tblProductCategory.ID, " +
					"	 tblProductCategory.Name, " +
					"	 tblProduct.ID, " +
					"	 tblProduct.Description, " +
					"	 tblProduct.BottlesPerCase, " +
					"	 tblPurchaseOrder.PurchaseOrderNumber, " +
					"	 tblPurchaseOrder.PlacedWithSupplierDate, " +
					"	 tblPurchaseOrderItem.CasesOrdered, " +
					"    tblWarehouse.ID " +
					" from " +
					"   (((tblPurchaseOrderItem " +
					"   left join tblPurchaseOrder on " +
					"     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) " +
					"   left join tblProduct on " +
					"     tblProduct.ID = tblPurchaseOrderItem.ProductID) " +
					"   left join tblProductCategory on " +
					"     tblProductCategory.ID = tblProduct.ProductCategoryID) " +
					"   left join tblWarehouse on " +
					"     tblWarehouse.ID = tblPurchaseOrder.WarehouseID " +
					" where " +
					"  tblPurchaseOrder.PlacedWithSupplierDate between " + prevDateFrom.getDBQueryDate() +
					"                                          	   and " + dateTo.getDBQueryDate();

			if (supplierParam.getSelectedIndex() > 0) {
				query += " and " +
						"    tblProduct.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
			}

			if (productCategoryParam.getSelectedIndex() > 0) {
				query += " and " +
						"    tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryParam.getSelectedItem());
			}

			if (productParam.getSelectedIndex() > 0) {
				query += " and " +
						"    tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
			}

			query += " order by" +
					 	"	tblProductCategory.Name, " +
					 	"		tblProduct.Description";

			ResultSet resultSet;

			try {
				resultSet = Params.db_statement.executeQuery(countQuery);

				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch(SQLException  ex){
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
						"] Database error code:" + ex.getErrorCode());
			}

			try {
				resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next()) {
					long productCategoryID = resultSet.getLong(1);
					String productCategory = resultSet.getString(2);

					long productID = resultSet.getInt(3);
					String productDescription = resultSet.getString(4);
					int bottlesPerCase = resultSet.getInt(5);
					String purchaseOrderNumber = resultSet.getString(6);
					orderPlacedDate.setDate(resultSet.getDate(7));
					int wholeCasesOrdered = resultSet.getInt(8);
					long warehouseID = resultSet.getLong(9);

					boolean customerWarehouse = false;

					String query2 =
						" select 0 " +
						" from " +
						"   tblCustomerWarehouse " +
						" where " +
						"   WarehouseID = " + warehouseID;

					ResultSet resultSet2;

					resultSet2 = Params.db_statement2.executeQuery(query2);

					if (resultSet2.next()) {
						 customerWarehouse = true;
					}

					resultSet2.close();

					if (!customerWarehouse) {
						recordCount++;
						setProgress();
						this.sleep(0, 1);
						continue;
					}

					int month = orderPlacedDate.getDate().get(Calendar.MONTH);
					int year = orderPlacedDate.getDate().get(Calendar.YEAR);

					float value = wholeCasesOrdered;

					boolean exists = false;

					/*
					 * Add previous purchase order totals if not already present
					 * Add current purchase order totals if not already present
					 * Update either previous or current purchase order totals
					 */

					for (int i=0; i<prevMonthlyTotals.size(); i++) {
						ProductSalesMonthlyTotals totals = prevMonthlyTotals.elementAt(i);

						/*
						 * Look for previous purchase order totals
						 */

						if (totals.getProductID() == productID) {
							exists = true;
							break;
						}
					}

					if (!exists) {
						ProductSalesMonthlyTotals totals = new ProductSalesMonthlyTotals(productID, productDescription,
								productCategoryID, productCategory, prevDateFrom, prevDateTo);
						prevMonthlyTotals.addElement(totals);
					}

					exists = false;

					for (int i=0; i<monthlyTotals.size(); i++) {
						ProductSalesMonthlyTotals totals = monthlyTotals.elementAt(i);

						/*
						 * Look for current purchase order totals
						 */

						if (totals.getProductID() == productID) {
							exists = true;
							break;
						}
					}

					if (!exists) {
						ProductSalesMonthlyTotals totals = new ProductSalesMonthlyTotals(productID, productDescription,
								productCategoryID, productCategory, dateFrom, dateTo);
						monthlyTotals.addElement(totals);
					}

					if (orderPlacedDate.getDate().before(dateFrom.getDate())) {
						for (int i=0; i<prevMonthlyTotals.size(); i++) {
							ProductSalesMonthlyTotals totals = prevMonthlyTotals.elementAt(i);

							/*
							 * Update previous purchase order totals
							 */

							if (totals.getProductID() == productID) {
								totals.addMonthlyTotal(month, year, value);
								break;
							}
						}
					}
					else {
						for (int i=0; i<monthlyTotals.size(); i++) {
							ProductSalesMonthlyTotals totals = monthlyTotals.elementAt(i);

							/*
							 * Update current purchase order totals
							 */

							if (totals.getProductID() == productID) {
								totals.addMonthlyTotal(month, year, value);
								break;
							}
						}
					}

					if (!keepRunning) {
						exportCompleted = false;
						return;
					}

					recordCount++;
					setProgress();
					this.sleep(0, 1);
				}

				resultSet.close();
			}
			catch(SQLException  ex){
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
						"] Database error code:" + ex.getErrorCode());
			}
			catch(Exception e) {
				throw e;
			}
		}
	}
}
