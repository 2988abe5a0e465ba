/*
 * Collects export filters in a dialog, counts the purchase-order item rows that match them, then
 * writes those rows to a spreadsheet on a background thread while a progress bar tracks them, and
 * finally opens the saved file. The constructor loads the supplier and shipping-company lists
 * before building the dialog, so the combo boxes have data when it appears. Pressing Start
 * validates the two dates, then starts a WriteFileThread, which runs init (the count query) before
 * createFile (the row query and the workbook). The outer fields numberOfRecords, recordCount,
 * exportFile and writeFileThread are shared between the dialog code and that worker. The count
 * must be known before any row is written, because setProgress divides by it.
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

/**
 * One instance owns one dialog and at most one running worker, and the constructor both builds and
 * shows the dialog.
 */
public class ExportPurchaseOrderLandingDetailToExcel {

	/**
	 * The order of these labels matches the dateValue_ index constants below; the selected index
	 * decides which purchase-order date column the where clause filters on.
	 */
	public static final String[] dateValues = {"Placed", "Collected", "Expected delivery", "Delivered", "Landed"};
	
	/**
	 * Each index is compared with dateValueParam.getSelectedIndex() in init and createFile, so a
	 * label added to dateValues also needs its own branch in both query builders.
	 */
	public static final int dateValue_PLACED           = 0;
	public static final int dateValue_COLLECTED        = 1;
	public static final int dateValue_EXPECTED         = 2;
	public static final int dateValue_DELIVERED        = 3;
	public static final int dateValue_LANDED           = 4;
	
    /**
     * Index 0 is the blank entry and means no filter; only indices 1 and 2 add a condition to the
     * queries.
     */
    public static final String[] booleanValues = {"", "Yes", "No"};
	
    /**
     * Index positions in booleanValues, so YES is the second entry and NO the third.
     */
    public static final int booleanValue_YES   = 1;
    public static final int booleanValue_NO    = 2;

    public static final String booleanValue_YES_VAL = "Yes";
    public static final String booleanValue_NO_VAL  = "No";
    
	/**
	 * Used as the dialog title, as the merged heading in the first spreadsheet row, and as the
	 * name passed to Params.getReportFile to choose the output file.
	 */
	private String reportTitle = "Purchase Order Landing Report";
	/**
	 * Set from the count query in init; setProgress divides by it, and init throws when it is
	 * zero, so the division never meets a zero.
	 */
	private int numberOfRecords = 0;
	/**
	 * Incremented once for each row written in createFile and read by setProgress for both the bar
	 * and the label.
	 */
	private int recordCount     = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel       progressLabel;
	private JComboBox    dateValueParam   = new JComboBox(dateValues);
	private JDatePicker  dateFromParam;
	private JDatePicker  dateToParam;
	/**
	 * Starts with an empty list; getSuppliers later fills it from supplierNames.
	 */
	private AutoCompleteComboBox supplierParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox shippingCompanyParam = new AutoCompleteComboBox(new Vector());
    private JComboBox supplierInvoiceComplete = new JComboBox(booleanValues);
    private JComboBox transportInvoiceComplete = new JComboBox(booleanValues);
    private JComboBox landed = new JComboBox(booleanValues);
	private JButton      start  = new JButton("Start");
	private JButton      cancel = new JButton("Cancel");
	private File         exportFile       = null;
	/**
	 * Stays null until Start is pressed, which is why the window listener checks for null before
	 * cancelling.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * supplierIDs and supplierNames are parallel lists: the same index links a database ID to its
	 * display name, and index 0 always holds a blank name with ID 0.
	 */
	private Vector<Integer> supplierIDs   = new Vector(); 
	private Vector<String>  supplierNames = new Vector(); 
	/**
	 * Parallel lists for shipping companies, kept in the same form as the supplier pair, with a
	 * blank entry and ID 0 at index 0.
	 */
	private Vector<Integer> shippingCompanyIDs   = new Vector(); 
	private Vector<String>  shippingCompanyNames = new Vector(); 

	/**
	 * A failure in either lookup is shown to the user, but the dialog is still built, so the
	 * export can run with whatever list was loaded.
	 */
	public ExportPurchaseOrderLandingDetailToExcel() {
		try {
			this.getSuppliers();
		    this.getShippingCompanies();
		} catch(Exception ex){
			JOptionPane.showMessageDialog(Params.frame, 
					    ex.getMessage(), 
					    "Error", 
					    JOptionPane.ERROR_MESSAGE);
		}
		this.createDialog();
	}

	/**
	 * Builds the filter controls, wires Start and Cancel, lays everything out, centres the dialog
	 * and shows it.
	 */
	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		// Both closing and closed cancel the worker, so the export loop stops writing rows however
		// the dialog goes away.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
			public void windowClosed(WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
		});

		dateValueParam.setPreferredSize(new Dimension(120, 20));

		// Fill in a missing month or year from the current date before committing
		dateFromParam = new JDatePicker(){
			public void commitEdit(){
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, 
								Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception ex) {};
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, 
								Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception ex) {};
				}
				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Both pickers start with no date, so checkMand makes the user choose a range before an
		// export can start.
		dateFromParam.setSelectedDate(null);
		dateToParam = new JDatePicker(){
			public void commitEdit(){
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, 
								Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception ex) {};
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, 
								Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception ex) {};
				}
				super.commitEdit();
			}
		};
		// Same setup as the from-date picker: fixed size, typed input allowed, no starting date.
		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

		supplierParam.setEditable(true);
		supplierParam.setBackground(Color.white);
		supplierParam.setStrict(true);

		shippingCompanyParam.setEditable(true);
		shippingCompanyParam.setBackground(Color.white);
		shippingCompanyParam.setStrict(true);

		// The three Yes/No filters share one small size because each list only holds a blank, Yes
		// or No.
		supplierInvoiceComplete.setPreferredSize(new Dimension(50, 20));
		transportInvoiceComplete.setPreferredSize(new Dimension(50, 20));
		landed.setPreferredSize(new Dimension(50, 20));
		
		// The 0 to 100 range matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(450, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// checkMand throws before the buttons change, so a missing date leaves Start enabled; the
		// catch resets both buttons either way and shows the message.
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					checkMand();
					start.setEnabled(false);
					cancel.setEnabled(true);
					// A new worker is made on every press, because a Thread object can be started
					// only once.
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				} catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, 
							ex.getMessage(), 
							"Error", 
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Cancel stays disabled until Start has assigned writeFileThread, so its handler has a
		// worker to cancel.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only lowers the worker's keepRunning flag; the row loop notices it after
				// finishing the current row.
				writeFileThread.cancel();
			}
		});

		JPanel dateValuePanel = new JPanel();
		dateValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dateValuePanel.add(dateValueParam);

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("  To: "));
		datePanel.add(dateToParam);

		JPanel supplierPanel = new JPanel();
		supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		supplierPanel.add(supplierParam);
		
		JPanel shippingCompanyPanel = new JPanel();
		shippingCompanyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		shippingCompanyPanel.add(shippingCompanyParam);

		JPanel supplierInvoiceCompletePanel = new JPanel();
		supplierInvoiceCompletePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		supplierInvoiceCompletePanel.add(supplierInvoiceComplete);
		
		JPanel transportInvoiceCompletePanel = new JPanel();
		transportInvoiceCompletePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		transportInvoiceCompletePanel.add(transportInvoiceComplete);
		
		JPanel landedPanel = new JPanel();
		landedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		landedPanel.add(landed);
		
		JPanel labelsPanel = new JPanel();
		// Seven label rows line up with the seven rows of fieldsPanel; the "Date from" row holds
		// both pickers and the "To:" label.
		labelsPanel.setLayout(new GridLayout(7, 0, 0, 7));
		labelsPanel.add(new JLabel("Date value: "));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Supplier: "));
		labelsPanel.add(new JLabel("Shipping company: "));
		labelsPanel.add(new JLabel("Supplier invoice complete: "));
		labelsPanel.add(new JLabel("Transport invoice complete: "));
		labelsPanel.add(new JLabel("Landed: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(7, 0, 0, 3));
		fieldsPanel.add(dateValuePanel);
		fieldsPanel.add(datePanel);
		fieldsPanel.add(supplierPanel);
		fieldsPanel.add(shippingCompanyPanel);
		fieldsPanel.add(supplierInvoiceCompletePanel);
		fieldsPanel.add(transportInvoiceCompletePanel);
		fieldsPanel.add(landedPanel);
		
		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramPanel.add(labelsPanel);
		paramPanel.add(fieldsPanel);
		
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		
		Box detailBox = Box.createVerticalBox();
		Box paramBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		paramBox.add(paramPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		// The large top inset pushes the two buttons down beside the lower part of the form.
		controlPanel.setBorder(new EmptyBorder(155, 0, 40, 5));

		dialog.getContentPane().add(detailBox,    BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
	
		// After packing, a dialog taller than the screen is given half the screen height for
		// centring, and a wider one the full width, so the computed location is never negative.
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, 
				(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}
	
	/**
	 * Resets both supplier lists and puts the blank entry at index 0, so that selected index 0
	 * means all suppliers. Only suppliers of type 1 whose Inactive flag is 'F' are loaded, ordered
	 * by name. Names are trimmed so that they match what getSupplierID later compares against. A
	 * database failure is rethrown as a plain Exception whose message carries the SQL state and
	 * the vendor error code, and in that case the combo box is not given the new list.
	 */
	private void getSuppliers() throws Exception {
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");
		String query = 
			" select ID,\t Name from\t tblSupplier"  +
			" where  SupplierType = 1 and    "  +
			"Inactive = 'F'"  +
			" order by Name";
		ResultSet resultSet;
		try {
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2); 
				if (supplierName != null) supplierName = supplierName.trim();
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " ["+ 
					ex.getSQLState() + "] Database error code:"+ 
					ex.getErrorCode());
		} 
		supplierParam.setDataList(supplierNames);
		supplierParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Linear search by name; with duplicate names the first match wins, and a name not found gives
	 * 0, the same ID as the blank entry.
	 */
	private int getSupplierID(String supplierName) {
		int supplierID = 0;
		for (int i=0; i<supplierNames.size(); i++) {
			if (supplierName.equals(supplierNames.elementAt(i))) {
				supplierID = supplierIDs.elementAt(i).intValue();
				break;
			}
		}
		return supplierID;
	}

	/**
	 * indexOf compares with equals, so the lookup is exact and case-sensitive; a missing name
	 * returns 0, and the Integer is unboxed on return.
	 */
	private int getShippingCompanyID(String shippingCompanyName) {
		Integer shippingCompanyID = new Integer(0);
		int i = shippingCompanyNames.indexOf(shippingCompanyName);
		if (i >= 0) shippingCompanyID = shippingCompanyIDs.elementAt(i);
		return shippingCompanyID;
	}

	/**
	 * Mirrors getSuppliers for shipping companies, with no active or type filter, so every row of
	 * the table is offered in name order after the blank entry.
	 */
	private void getShippingCompanies() throws Exception {
		shippingCompanyIDs.removeAllElements();
		shippingCompanyNames.removeAllElements();
		shippingCompanyIDs.addElement(new Integer(0));
		shippingCompanyNames.addElement("");
		String query = 
			" select ID,\t Name from\t tblShippingCompany" +
			" order by Name";
		ResultSet resultSet;
		try {
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int shippingCompanyID = resultSet.getInt(1);
				String shippingCompanyName = resultSet.getString(2); 
				if (shippingCompanyName != null) shippingCompanyName = shippingCompanyName.trim();
				shippingCompanyIDs.addElement(new Integer(shippingCompanyID));
				shippingCompanyNames.addElement(shippingCompanyName);
			}
			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " ["+ 
					ex.getSQLState() + "] Database error code:"+ 
					ex.getErrorCode());
		} 
		shippingCompanyParam.setDataList(shippingCompanyNames);
		shippingCompanyParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Checks only that both dates are set, moving focus to the first empty picker; the thrown
	 * message is what the Start handler shows.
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
	 * Rounds the share of exported rows to a whole percent: for example 37 of 150 gives 0.2467,
	 * times 100 is 24.67, which rounds to 25, so the bar shows 25% and the label reads 37 records
	 * exported [out of 150].
	 */
	private void setProgress(){
		Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress +"%");
		// The default-locale NumberFormat adds grouping, so 12345 is shown as 12,345.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    "+ numberFormat.format(recordCount)+ 
			" records exported [out of "+
			numberFormat.format(numberOfRecords) +"]");
	}

	/**
	 * Opens the finished file with the desktop's associated application; any failure is reported
	 * in an error dialog rather than thrown.
	 */
	private void exportComplete(){
		try {
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, 
				ex.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Called from the worker thread; the message is shown later on the event dispatch thread
	 * through invokeLater, and the final copies let the anonymous Runnable capture the arguments.
	 */
	public void threadException(String exceptionMessage, String exceptionTitle) {
		final String exceptionMessage_ = exceptionMessage;
		final String exceptionTitle_   = exceptionTitle;
		EventQueue.invokeLater(
				new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(Params.frame, 
								exceptionMessage_, 
								exceptionTitle_, 
								JOptionPane.ERROR_MESSAGE);
					}
				}
		);
	}

	/**
	 * Background worker that counts the rows, builds the workbook and writes it, so the dialog
	 * stays responsive during a long export.
	 */
	class WriteFileThread extends Thread {

		/**
		 * Lowered by cancel from the event thread and read in the row loop after each row is
		 * written.
		 */
		private boolean keepRunning = true;

		/**
		 * The workbook, sheet, current row, fonts and styles are all created in createFile and
		 * setCellStyles, so they stay null until the worker runs.
		 */
		private XSSFWorkbook         workBook    = null;
		private XSSFSheet            workSheet   = null;
		private XSSFRow              row         = null;
		private XSSFFont             titleFont   = null;
		private XSSFFont             normalFont  = null;
		private XSSFFont             boldFont    = null;
		private XSSFCellStyle        titleStyle        = null;
		private XSSFCellStyle        titleCenterStyle        = null;
		private XSSFCellStyle        normalStyle       = null;
		private XSSFCellStyle        normalCenterStyle       = null;
		private XSSFCellStyle        normalRightStyle  = null;
		private XSSFCellStyle        boldRightStyle    = null;
		private XSSFCellStyle        wrapStyle         = null;
		private XSSFCellStyle        amountStyle       = null;
		private XSSFCellStyle        amountStyle£       = null;
		private XSSFCellStyle        amountStyle$       = null;
		private XSSFCellStyle        amountStyle€       = null;
		private XSSFCellStyle        numberStyle       = null;
		private XSSFCellStyle        boldNumberStyle       = null;
		private XSSFCellStyle        boldAmountStyle   = null;
		private XSSFCellStyle        percentStyle      = null;

		/**
		 * init must run first: it sets numberOfRecords and throws when no rows match, so
		 * createFile is never reached with a zero count. On success the dialog is disposed,
		 * including after a cancel, since createFile then returns normally; any exception
		 * re-enables Start and goes to threadException.
		 */
		public void run() {
			try {
				init();
				createFile();
				dialog.dispose();
			} catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		/**
		 * Only sets the flag; the loop in createFile checks it after writing each row, so the
		 * export stops without a forced thread stop.
		 */
		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Each overload creates the cell at the column, sets the value and then the style; this
		 * one wraps text in a rich-text string.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style,
				String value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * The int cases and bottles counts are passed here, widened to float, because no int
		 * overload exists.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style,
				float value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style,
				boolean value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Stores a formula rather than a value; the spreadsheet application evaluates it when the
		 * file is opened.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style,
				String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Must be called after titleFont, normalFont and boldFont exist, because each style is
		 * given one of those fonts; createFile creates the fonts first. Every style has a thin
		 * border on all four sides. amountFormat is the base number pattern: with "#,##0.00" the
		 * three currency styles use the same pattern with a pound, dollar or euro sign in front,
		 * so 1234.5 is shown as $1,234.50 under amountStyle$.
		 */
		private void setCellStyles(String amountFormat){
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat  = workBook.createDataFormat();

			// Title cells wrap long headings and keep default left alignment; titleCenterStyle
			// below differs only by centring.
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

			// Normal styles align to the top so that short cells line up with a wrapped neighbour
			// in the same row.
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

			// Used for name, reference and description columns so long text grows the row height
			// instead of spilling into the next cell.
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

			amountStyle£ = workBook.createCellStyle();
			amountStyle£.setFont(normalFont);
			// The pound sign is prefixed to the same base pattern used by amountStyle.
			amountStyle£.setDataFormat(amntFormat.getFormat("\u00a3" + amountFormat));
			amountStyle£.setBorderTop(XSSFCellStyle.BORDER_THIN);
			amountStyle£.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			amountStyle£.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			amountStyle£.setBorderRight(XSSFCellStyle.BORDER_THIN);
			amountStyle£.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			amountStyle$ = workBook.createCellStyle();
			amountStyle$.setFont(normalFont);
			amountStyle$.setDataFormat(amntFormat.getFormat("$" + amountFormat));
			amountStyle$.setBorderTop(XSSFCellStyle.BORDER_THIN);
			amountStyle$.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			amountStyle$.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			amountStyle$.setBorderRight(XSSFCellStyle.BORDER_THIN);
			amountStyle$.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			amountStyle€ = workBook.createCellStyle();
			amountStyle€.setFont(normalFont);
			amountStyle€.setDataFormat(amntFormat.getFormat("\u20ac" + amountFormat));
			amountStyle€.setBorderTop(XSSFCellStyle.BORDER_THIN);
			amountStyle€.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			amountStyle€.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			amountStyle€.setBorderRight(XSSFCellStyle.BORDER_THIN);
			amountStyle€.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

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
			// Whole-number pattern with grouping: 1234 is shown as 1,234; the cases and bottles
			// columns use it.
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			boldNumberStyle = workBook.createCellStyle();
			boldNumberStyle.setFont(boldFont);
			boldNumberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			boldNumberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			// The percent pattern multiplies by 100 on display, so a stored 0.25 shows as 25%.
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}

		/**
		 * Turns the picker dates into database date literals through LightDateField and builds a
		 * count query. It uses the same joins and filters as the row query in createFile, so that
		 * the progress total matches the rows written. It stores the count in numberOfRecords, and
		 * throws when it is zero so that the export stops before any file is made.
		 */
		private void init() throws Exception {
			
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter,
					Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter,
					Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());
			String countQuery = 
				" select count(*)"  +
				" from   (((("  + 
				"tblPurchaseOrderItem left"  + 
				" join tblPurchaseOrder on"  + 
				"     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID)"  + 
				" left join tblSupplier on"  + 
				"     tblSupplier.ID = tblPurchaseOrder.SupplierID)"  + 
				" left join tblWarehouse on"  + 
				"     tblWarehouse.ID = tblPurchaseOrder.WarehouseID)"  + 
				" left join tblShippingCompany on"  + 
				"     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID)"  + 
				" left join tblProduct on"  + 
				"     tblProduct.ID = tblPurchaseOrderItem.ProductID";
			// The combo box holds only the five date choices, so exactly one branch runs and the
			// where clause always exists before the "and" conditions appended below.
			if (dateValueParam.getSelectedIndex() == dateValue_PLACED) {
				countQuery += 
					" where  tblPurchaseOrder.PlacedWithSupplierDate between "  + 
					dateFrom.getDBQueryDate() +
					"\t\t\t\t\t\t and " + 
					dateTo.getDBQueryDate();
			} else if (dateValueParam.getSelectedIndex() == dateValue_COLLECTED) {
				countQuery += 
					" where  tblPurchaseOrder.CollectedByShippingCoDate between "  + 
					dateFrom.getDBQueryDate() +
					"\t\t\t\t\t\t    and " + 
					dateTo.getDBQueryDate();
			} else if (dateValueParam.getSelectedIndex() == dateValue_EXPECTED) {
				countQuery += 
					" where  tblPurchaseOrder.ExpectedDeliveryDate between "  + 
					dateFrom.getDBQueryDate() +
					"\t\t\t\t\t       and " + 
					dateTo.getDBQueryDate();
			} else if (dateValueParam.getSelectedIndex() == dateValue_DELIVERED) {
				countQuery += 
					" where  tblPurchaseOrder.DeliveredToWarehouseDate between "  + 
					dateFrom.getDBQueryDate() +
					"\t\t\t\t\t           and " + 
					dateTo.getDBQueryDate();
			} else if (dateValueParam.getSelectedIndex() == dateValue_LANDED) {
				countQuery += 
					" where  tblPurchaseOrder.LandedAtWarehouseDate between "  + 
					dateFrom.getDBQueryDate() +
					"\t\t\t\t\t        and " + 
					dateTo.getDBQueryDate();
			}
			// Index 0 is the blank entry, so a supplier filter is added only for a real choice;
			// the name is mapped back to its ID through the parallel lists.
			if (supplierParam.getSelectedIndex() > 0) {
				countQuery += " and tblPurchaseOrder.SupplierID = " + 
					getSupplierID((String)supplierParam.getSelectedItem());
			}
			if (shippingCompanyParam.getSelectedIndex() > 0) {
				countQuery += " and tblPurchaseOrder.ShippingCompanyID = " + 
					getShippingCompanyID((String)shippingCompanyParam.getSelectedItem());
			}
			// The blank entry adds nothing; Yes filters on 'T' and No on 'F' in the
			// SupplierInvoiceComplete column.
			if (supplierInvoiceComplete.getSelectedIndex() > 0) {
				if (supplierInvoiceComplete.getSelectedIndex() == booleanValue_YES) {
					countQuery += " and tblPurchaseOrder.SupplierInvoiceComplete = 'T'";
				} else if (supplierInvoiceComplete.getSelectedIndex() == booleanValue_NO) {
					countQuery += " and tblPurchaseOrder.SupplierInvoiceComplete = 'F'";
				}
			}
			if (transportInvoiceComplete.getSelectedIndex() > 0) {
				if (transportInvoiceComplete.getSelectedIndex() == booleanValue_YES) {
					countQuery += " and tblPurchaseOrder.TransportInvoiceComplete = 'T'";
				} else if (transportInvoiceComplete.getSelectedIndex() == booleanValue_NO) {
					countQuery += " and tblPurchaseOrder.TransportInvoiceComplete = 'F'";
				}
			}
			// The landed filter tests whether the landed date is null rather than a flag column,
			// so Yes means a landed date is recorded.
			if (landed.getSelectedIndex() > 0) {
				if (landed.getSelectedIndex() == booleanValue_YES) {
					countQuery += " and tblPurchaseOrder.LandedAtWarehouseDate is not null";
				} else if (landed.getSelectedIndex() == booleanValue_NO) {
					countQuery += " and tblPurchaseOrder.LandedAtWarehouseDate is null";
				}
			}
			ResultSet resultSet;
			try {
				// A count query returns one row; the if guards the read anyway and leaves
				// numberOfRecords unchanged if no row comes back.
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()){
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " ["+ 
						ex.getSQLState() + "] Database error code:"+ 
						ex.getErrorCode());
			} 
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}

		/**
		 * Lays the sheet out as a title in row 0, a blank row 1, column headings in row 2, and one
		 * row per purchase-order item from row 3. It then sets column widths, the footer and the
		 * print setup, and saves the workbook to exportFile. The file is opened afterwards only
		 * when the export was not cancelled.
		 */
		private void createFile() throws Exception {
			int rowId = 0;
			int firstRow = 0;
			exportFile = Params.getReportFile(reportTitle);
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();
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
			// Styles are built here, after the fonts above, because each style refers to one of
			// them.
			setCellStyles(amountFormat);
			row = workSheet.createRow(rowId);
			// The title spans columns 0 to 2; cells 1 and 2 are still created with titleStyle so
			// the border is drawn along the whole merged area.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)0, (short)2));
			setCell(row, (short)0, titleStyle, reportTitle);
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			// Two increments leave row 1 empty between the title and the column headings.
			rowId++;
			rowId++;
			row = workSheet.createRow(rowId);
			setCell(row, (short)0, titleCenterStyle, "PO Number");
			setCell(row, (short)1, titleCenterStyle, "Placed Date");
			setCell(row, (short)2, titleCenterStyle, "Supplier");
			setCell(row, (short)3, titleCenterStyle, "Warehouse");
			setCell(row, (short)4, titleCenterStyle, "Shipping Company");
			setCell(row, (short)5, titleCenterStyle, "Reference");
			setCell(row, (short)6, titleCenterStyle, "Landed Date");
			setCell(row, (short)7, titleCenterStyle, "Product Code");
			setCell(row, (short)8, titleCenterStyle, "Description");
			setCell(row, (short)9, titleCenterStyle, "Total Cases");
			setCell(row, (short)10, titleCenterStyle, "Total Bottles");
			rowId++;
			// Rebuilt from the pickers in the same way as in init, so both queries receive the
			// same date literals.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter,
					Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter,
					Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());
			// These two date fields are reused for every row: setDate loads the row's date and
			// getText returns it in the display format used for the cell.
			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter,
					Params.dateDBFormat);
			LightDateField landedAtWarehouseDate = new LightDateField();
			landedAtWarehouseDate.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter,
					Params.dateDBFormat);
			try {
				// Selects the columns written to the sheet; the joins and the filters built below
				// must stay the same as in init's count query, or the progress total will not
				// match.
				String query = 
					" select tblPurchaseOrder.ID,"  +
					"\t tblPurchaseOrder.PurchaseOrderNumber,"  +
					"\t tblPurchaseOrder.PlacedWithSupplierDate,"  +
					"\t tblSupplier.Name,"  +
					"\t tblWarehouse.Name,"  +
					"\t tblShippingCompany.Name,"  +
					"        tblPurchaseOrder.WarehouseReference,"  +
					"        tblPurchaseOrder.LandedAtWarehouseDate,"  +
					"        tblProduct.ProductCode,"  +
					"        tblProduct.Description,"  +
					"        tblPurchaseOrderItem.CasesOrdered,"  +
					"        tblPurchaseOrderItem.BottlesOrdered"  +
					" from   (((("  + 
					"tblPurchaseOrderItem left"  + 
					" join tblPurchaseOrder on"  + 
					"     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID)"  + 
					" left join tblSupplier on"  + 
					"     tblSupplier.ID = tblPurchaseOrder.SupplierID)"  + 
					" left join tblWarehouse on"  + 
					"     tblWarehouse.ID = tblPurchaseOrder.WarehouseID)"  + 
					" left join tblShippingCompany on"  + 
					"     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID)"  + 
					" left join tblProduct on"  + 
					"     tblProduct.ID = tblPurchaseOrderItem.ProductID";
				if (dateValueParam.getSelectedIndex() == dateValue_PLACED) {
					query += 
						" where  tblPurchaseOrder.PlacedWithSupplierDate between "  + 
						dateFrom.getDBQueryDate() +
						"\t\t\t\t\t\t and " + 
						dateTo.getDBQueryDate();
				} else if (dateValueParam.getSelectedIndex() == dateValue_COLLECTED) {
					query += 
						" where  tblPurchaseOrder.CollectedByShippingCoDate between "  + 
						dateFrom.getDBQueryDate() +
						"\t\t\t\t\t\t    and " + 
						dateTo.getDBQueryDate();
				} else if (dateValueParam.getSelectedIndex() == dateValue_EXPECTED) {
					query += 
						" where  tblPurchaseOrder.ExpectedDeliveryDate between "  + 
						dateFrom.getDBQueryDate() +
						"\t\t\t\t\t       and " + 
						dateTo.getDBQueryDate();
				} else if (dateValueParam.getSelectedIndex() == dateValue_DELIVERED) {
					query += 
						" where  tblPurchaseOrder.DeliveredToWarehouseDate between "  + 
						dateFrom.getDBQueryDate() +
						"\t\t\t\t\t           and " + 
						dateTo.getDBQueryDate();
				} else if (dateValueParam.getSelectedIndex() == dateValue_LANDED) {
					query += 
						" where  tblPurchaseOrder.LandedAtWarehouseDate between "  + 
						dateFrom.getDBQueryDate() +
						"\t\t\t\t\t        and " + 
						dateTo.getDBQueryDate();
				}
				if (supplierParam.getSelectedIndex() > 0) {
					query += " and tblPurchaseOrder.SupplierID = " + 
						getSupplierID((String)supplierParam.getSelectedItem());
				}
				if (shippingCompanyParam.getSelectedIndex() > 0) {
					query += " and tblPurchaseOrder.ShippingCompanyID = " + 
						getShippingCompanyID((String)shippingCompanyParam.getSelectedItem());
				}
				if (supplierInvoiceComplete.getSelectedIndex() > 0) {
					if (supplierInvoiceComplete.getSelectedIndex() == booleanValue_YES) {
						query += " and tblPurchaseOrder.SupplierInvoiceComplete = 'T'";
					} else if (supplierInvoiceComplete.getSelectedIndex() == booleanValue_NO) {
						query += " and tblPurchaseOrder.SupplierInvoiceComplete = 'F'";
					}
				}
				if (transportInvoiceComplete.getSelectedIndex() > 0) {
					if (transportInvoiceComplete.getSelectedIndex() == booleanValue_YES) {
						query += " and tblPurchaseOrder.TransportInvoiceComplete = 'T'";
					} else if (transportInvoiceComplete.getSelectedIndex() == booleanValue_NO) {
						query += " and tblPurchaseOrder.TransportInvoiceComplete = 'F'";
					}
				}
				if (landed.getSelectedIndex() > 0) {
					if (landed.getSelectedIndex() == booleanValue_YES) {
						query += " and tblPurchaseOrder.LandedAtWarehouseDate is not null";
					} else if (landed.getSelectedIndex() == booleanValue_NO) {
						query += " and tblPurchaseOrder.LandedAtWarehouseDate is null";
					}
				}
				// Sorting by PO number and then placed date keeps all items of one order together
				// in the sheet.
				query += 
					" order by  tblPurchaseOrder.PurchaseOrderNumber," + 
					"           tblPurchaseOrder.PlacedWithSupplierDate";
				ResultSet resultSet;
				resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next()) {
					resultSet.getLong(1);
					String purchaseOrderNumber = resultSet.getString(2);
					orderPlacedDate.setDate(resultSet.getDate(3));
					String supplierName = resultSet.getString(4);
					String warehouseName = resultSet.getString(5);
					String shippingCompanyName = resultSet.getString(6);
					String warehouseReference = resultSet.getString(7);
					landedAtWarehouseDate.setDate(resultSet.getDate(8));
					String productCode = resultSet.getString(9);
					String productDescription = resultSet.getString(10);
					int casesOrdered = resultSet.getInt(11);
					int bottlesOrdered = resultSet.getInt(12);
					// Each text value is trimmed only when not null, since a left join can return
					// null names for missing related rows.
					if (purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim();
					if (supplierName != null) supplierName = supplierName.trim();
					if (warehouseName != null) warehouseName = warehouseName.trim();
					if (shippingCompanyName != null) shippingCompanyName = shippingCompanyName.trim();
					if (warehouseReference != null) warehouseReference = warehouseReference.trim();
					if (productCode != null) productCode = productCode.trim();
					if (productDescription != null) productDescription = productDescription.trim();
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, normalCenterStyle, purchaseOrderNumber);
					setCell(row, (short)1, normalCenterStyle,  orderPlacedDate.getText());
					setCell(row, (short)2, wrapStyle,  supplierName);
					setCell(row, (short)3, wrapStyle,  warehouseName);
					setCell(row, (short)4, wrapStyle,  shippingCompanyName);
					setCell(row, (short)5, wrapStyle,  warehouseReference);
					setCell(row, (short)6, normalCenterStyle,  landedAtWarehouseDate.getText());
					setCell(row, (short)7, normalCenterStyle,  productCode);
					setCell(row, (short)8, wrapStyle,  productDescription);
					// The int counts go to the float overload, so they are stored as numbers and
					// formatted by numberStyle.
					setCell(row, (short)9, numberStyle, casesOrdered);
					setCell(row, (short)10, numberStyle, bottlesOrdered);
					rowId++;
					// The flag is checked after the row is written, so on cancel the current row
					// is in the sheet but not counted in the progress.
					if (!keepRunning) {
						break;
					}
					recordCount++;
					setProgress();
					// Thread.sleep with 0 milliseconds and 1 nanosecond pauses the worker only
					// briefly between rows.
					this.sleep(0, 1);
				}
				resultSet.close();
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " ["+ 
						ex.getSQLState() + "] Database error code:"+ 
						ex.getErrorCode());
			} catch(Exception ex){ 
				throw ex;
			}

			// Widths are in 1/256 of a character width, so 256 * 30 = 7680 units gives a column
			// about 30 characters wide.
			workSheet.setColumnWidth(0, 256 * 10);
			workSheet.setColumnWidth(1, 256 * 10);
			workSheet.setColumnWidth(2, 256 * 30);
			workSheet.setColumnWidth(3, 256 * 30);
			workSheet.setColumnWidth(4, 256 * 30);
			workSheet.setColumnWidth(5, 256 * 10);
			workSheet.setColumnWidth(6, 256 * 10);
			workSheet.setColumnWidth(7, 256 * 10);
			workSheet.setColumnWidth(8, 256 * 30);
			workSheet.setColumnWidth(9, 256 * 12);
			workSheet.setColumnWidth(10, 256 * 12);
			// The footer text ends with the current year taken from Params.getCurrentDate.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Northwind Trading "+ currentYear);
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			// Print setup asks for one page across and up to 200 pages down, landscape on A4.
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
			// The workbook is written even after a cancel, so the file then holds the rows
			// exported so far.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();
			// The finished file is opened only when the export was not cancelled.
			if (keepRunning) exportComplete();
		}
	}
}
