/*
 * Builds a modal dialog of report filters. On Start, a worker thread queries sales order items,
 * totals the cases sold for each customer and product in two periods, writes them to an .xlsx
 * workbook and then opens it. The constructor fills parallel ID and name lists from the database,
 * then builds and shows the dialog; opening the window applies any sales rep restriction. The
 * worker first reads every result row into memory, so the record count for the progress bar is
 * known, then writes the sheet row by row. Between rows it checks a cancel flag that the Cancel
 * button and the dialog's close events clear. Errors from the worker are shown through the event
 * queue, and the buttons are restored so the run can be tried again.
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
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.jdic.desktop.Desktop;

/**
 * Reports > Customer > Customer product year on year sales. For each customer and product, the
 * cases sold (net bottles ordered) in the previous period and in the current period, the
 * difference and the change, with a total for each customer. The filters, the periods and the
 * sales rep restriction are those of the customer year on year report: with no dates, last
 * calendar year against this year to the end of the current month; with dates, the range
 * against the same range a year earlier.
 */
public class ExportCustomerProductYearOnYearToExcel
{
	/**
	 * Used both as the dialog title and as the argument to Params.getReportFile, which gives the
	 * export file.
	 */
	private String reportTitle = "Customer Product Year On Year Report";
	/**
	 * The worker's init sets numberOfRecords from the row count, and recordCount rises by one per
	 * row written; setProgress reads both, so init must finish before the first progress update.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Each combo shows a name list loaded from the database; the matching ID for a chosen name is
	 * found by position through getID.
	 */
	private AutoCompleteComboBox customerGroupParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox salesRepParam = new AutoCompleteComboBox(new Vector());
	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;
	/**
	 * Ticked by default, so free-of-charge orders are counted unless the user clears the box.
	 */
	private JCheckBox includeFOCSalesOrders = new JCheckBox("", true);
	/**
	 * Parallel lists: the ID at a position belongs to the name at the same position, and position
	 * 0 holds the blank no-filter entry.
	 */
	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	/**
	 * User IDs are strings, so the sales rep filter binds a string value rather than a number.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	private File exportFile = null;
	/**
	 * Null until Start is first pressed; each Start replaces it with a new thread.
	 */
	private WriteFileThread writeFileThread = null;

	public ExportCustomerProductYearOnYearToExcel()
	{
		try
		{
			// A failure in any load skips the loads after it and shows the message, but the dialog
			// is still built with whatever lists were filled.
			getCustomerGroups();
			getCustomers();
			getUsers();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		// The dialog is created modal, so showing it at the end of createDialog means this
		// constructor returns only after the dialog has closed.
		createDialog();
	}

	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, reportTitle, true); // true = modal
		dialog.addWindowListener(new java.awt.event.WindowAdapter()
		{
			// Runs after the dialog is shown, when the sales rep combo already has its list, so
			// the restriction can select a name from it.
			public void windowOpened(WindowEvent e)
			{
				try
				{
					restrictSalesRep();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			// Both closing and closed stop a running export; cancel only clears a flag, so a
			// second call, or a call after the thread has finished, changes nothing.
			public void windowClosing(WindowEvent e)
			{
				if (writeFileThread != null)
					writeFileThread.cancel();
			}

			public void windowClosed(WindowEvent e)
			{
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});

		customerGroupParam.setEditable(true);
		customerGroupParam.setBackground(Color.white);
		customerGroupParam.setStrict(true);

		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setStrict(true);

		salesRepParam.setEditable(true);
		salesRepParam.setBackground(Color.white);
		salesRepParam.setStrict(true);

		// A date typed without a month or a year takes them from the current date.
		dateFromParam = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
					dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
				if (!dateModel.isSet(Calendar.YEAR))
					dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Both pickers start empty, which gives the default periods in setPeriods unless the user
		// enters both dates.
		dateFromParam.setSelectedDate(null);

		dateToParam = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
					dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
				if (!dateModel.isSet(Calendar.YEAR))
					dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
				super.commitEdit();
			}
		};
		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

		// The range 0 to 100 matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100); // min-max
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// checkMand throws before any state changes when only one date is given; the
					// catch then leaves Start enabled and shows the message.
					checkMand();
					start.setEnabled(false);
					cancel.setEnabled(true);
					// A fresh thread is made for each run because a Thread can be started only
					// once.
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Cancel becomes enabled only in the Start handler, on the event thread and just before
		// writeFileThread is set, so a click on Cancel finds a thread to stop.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				writeFileThread.cancel();
			}
		});

		JPanel customerGroupPanel = new JPanel();
		customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerGroupPanel.add(customerGroupParam);

		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerPanel.add(customerParam);

		JPanel salesRepPanel = new JPanel();
		salesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		salesRepPanel.add(salesRepParam);

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("    To: "));
		datePanel.add(dateToParam);

		JPanel includeFOCSalesOrdersPanel = new JPanel();
		includeFOCSalesOrdersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		includeFOCSalesOrdersPanel.add(includeFOCSalesOrders);

		JPanel labelsPanel = new JPanel();
		// Both grids have five rows in the same order, so each label sits beside its field.
		labelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
		labelsPanel.add(new JLabel("Customer group: "));
		labelsPanel.add(new JLabel("Customer: "));
		labelsPanel.add(new JLabel("Sales rep: "));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Include FOC orders: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(5, 0, 0, 1));
		fieldsPanel.add(customerGroupPanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(salesRepPanel);
		fieldsPanel.add(datePanel);
		fieldsPanel.add(includeFOCSalesOrdersPanel);

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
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
		controlPanel.setBorder(new EmptyBorder(115, 0, 40, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// The clamped size only feeds the centring arithmetic; for example, a 600-pixel-wide
		// dialog on a 1920-pixel screen is placed at x = 660.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	/**
	 * Entry 0 of each list is a blank name, meaning no filter. The ID and name lists are kept at
	 * the same positions.
	 */
	private void getCustomerGroups() throws Exception
	{
		// Cleared first so a reload does not duplicate entries, then the blank entry is put at
		// position 0 ahead of the query rows.
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();
		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");

		String query = " select ID,"
				+ "\t Name"
				+ " from\t tblCustomerGroup"
				+ " order by Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int customerGroupID = resultSet.getInt(1);
				String customerGroupName = resultSet.getString(2);
				// A null name stays null but is still added with its ID, so the two lists stay
				// aligned.
				if (customerGroupName != null)
					customerGroupName = customerGroupName.trim();
				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		// init treats combo index 0 as this blank entry and filters only when a later entry is
		// chosen.
		customerGroupParam.setDataList(customerGroupNames);
		customerGroupParam.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * The name shown includes the address, so customers sharing a trading name can be told apart.
	 */
	private void getCustomers() throws Exception
	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		// The left join keeps customers with no address row; their address parts then reach
		// Params.getCustomerName as null.
		String query = " select tblCustomer.ID,"
				+ "\t tblCustomer.TradingName,"
				+ "        tblAddress.Line1,"
				+ "        tblAddress.Town,"
				+ "        tblAddress.Postcode"
				+ " from   tblCustomer left join tblAddress on"
				+ "     tblAddress.ID = tblCustomer.AddressID"
				+ " order by tblCustomer.TradingName";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				// A customer with a null trading name is skipped, ID and name together, so the two
				// lists stay in step.
				if (customerName != null)
				{
					customerName = Params.getCustomerName(customerName.trim(), resultSet.getString(3),
							resultSet.getString(4), resultSet.getString(5));
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * A user with no name is listed under the user ID.
	 */
	private void getUsers() throws Exception
	{
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");

		String query = " select UserID,"
				+ "\t UserName"
				+ " from\t tblUser"
				+ " order by UserName";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();
				// For example, a user with an ID and a blank name is listed under the ID; a row
				// with both values null adds a null name.
				if ((userName == null || userName.equals("")) && userID != null)
					userName = userID;
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		salesRepParam.setDataList(userNames);
		salesRepParam.setPreferredSize(new Dimension(170, 20));
	}

	/**
	 * As the customer year on year report: with security on, a user whose access rights restrict
	 * that report to their own sales rep gets the sales rep filter fixed to themselves.
	 */
	private void restrictSalesRep() throws Exception
	{
		boolean restrictYearOnYearReportBySalesRep = false;

		// The SYSTEM user and runs with security off are never restricted, and a user with no
		// access rights row is not restricted either.
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
		{
			String query = " select RestrictYearOnYearReportBySalesRep"
					+ " from   tblAccessRights"
					+ " where  UserID = ?";
			try
			{
				PreparedStatement statement = Params.db.prepareStatement(query);
				statement.setString(1, Params.userID);
				ResultSet resultSet = statement.executeQuery();
				if (resultSet.next())
				{
					String restrict = resultSet.getString(1);
					// Only the exact string T turns the restriction on; null, F or any other value
					// leaves the filter free.
					restrictYearOnYearReportBySalesRep = restrict != null && restrict.equals("T");
				}
				resultSet.close();
				statement.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
		}

		if (restrictYearOnYearReportBySalesRep)
		{
			// Disabling the combo keeps the selection fixed; init then applies it in the same way
			// as a choice the user made.
			salesRepParam.setSelectedItem(Params.userName);
			salesRepParam.setEnabled(false);
		}
	}

	/**
	 * The ID at the position of the name in the list, or the blank entry's when it is not there.
	 */
	private Object getID(Vector ids, Vector<String> names, String name)
	{
		// indexOf returns the first match, so when two entries share a name, the first one's ID is
		// used; a name that is not found falls back to position 0, the blank entry's ID.
		int i = names.indexOf(name);
		return ids.elementAt(i >= 0 ? i : 0);
	}

	/**
	 * Both dates, or neither for the default periods.
	 */
	private void checkMand() throws Exception
	{
		// A single date is rejected and focus moves to the empty picker; both empty and both set
		// pass.
		if (dateFromParam.getSelectedDate() == null && dateToParam.getSelectedDate() != null)
		{
			dateFromParam.requestFocus();
			throw new Exception("Enter a from date");
		}
		if (dateToParam.getSelectedDate() == null && dateFromParam.getSelectedDate() != null)
		{
			dateToParam.requestFocus();
			throw new Exception("Enter a to date");
		}
	}

	private void setProgress()
	{
		// Whole-number percentage: with 3 of 8 records, 3/8 = 0.375, times 100 is 37.5, rounded to
		// 38 and shown as 38%. numberOfRecords is never 0 here, because init throws first on an
		// empty result. Called from the worker thread for every row written.
		Double progressPct = new Double(Math
				.round(((double) recordCount / (double) numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount)
				+ " records exported [out of "
				+ numberFormat.format(numberOfRecords) + "]");
	}

	private void exportComplete()
	{
		try
		{
			// Opens the finished file with its associated desktop application; a failure is
			// reported, but the file remains written.
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void threadException(final String exceptionMessage,
			final String exceptionTitle)
	{
		// Called from the worker thread, so the message box is queued to the event thread instead
		// of being shown directly.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
						exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel from the event thread and read by createFile's loop between rows.
		 */
		private boolean keepRunning = true;

		/**
		 * The four period bounds, set by setPeriods; init reads their SQL dates for the query, and
		 * createFile reads their text for the headings.
		 */
		private LightDateField dateFromPreviousYear = new LightDateField();
		private LightDateField dateToPreviousYear = new LightDateField();
		private LightDateField dateFromCurrentYear = new LightDateField();
		private LightDateField dateToCurrentYear = new LightDateField();

		// One entry for each customer and product: customer ID, customer name, product code,
		// product description, previous cases, current cases.
		private Vector<Object[]> rows = new Vector<Object[]>();

		/**
		 * The workbook, sheet and current row are fields so that setComparison can write into the
		 * row that createFile last created.
		 */
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;

		/**
		 * The fonts must exist before setCellStyles runs, and createFile calls it right after
		 * making them.
		 */
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;

		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle boldWrapStyle = null;
		private XSSFCellStyle percentStyle = null;
		private XSSFCellStyle boldPercentStyle = null;

		/**
		 * Order matters: init fills rows and numberOfRecords before createFile writes and reports
		 * progress. dispose closes the dialog after success or cancel and fires windowClosed,
		 * whose cancel then has no effect.
		 */
		public void run()
		{
			try
			{
				init();
				createFile();
				dialog.dispose();
			}
			catch (Exception e)
			{
				// Any failure, including the no-records message from init, re-enables Start so the
				// user can change the filters and retry while the dialog stays open.
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel()
		{
			keepRunning = false;
		}

		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, String value)
		{
			XSSFCell cell = row.createCell(column);
			// Text goes in as a rich text string, with the given style applied to the new cell.
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, float value)
		{
			// Numbers are stored as numeric cells so that the amount and percent formats apply to
			// them.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCellStyle createStyle(XSSFFont font)
		{
			// Every style has a thin border on all four sides and top alignment, so wrapped text
			// in one column lines up with single-line cells beside it.
			XSSFCellStyle style = workBook.createCellStyle();
			style.setFont(font);
			style.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			return style;
		}

		/**
		 * amountFormat is the Excel pattern for case figures. createFile passes #,##0.00, so
		 * 1234.5 shows as 1,234.50; change cells use 0%, so 0.25 shows as 25%.
		 */
		private void setCellStyles(String amountFormat)
		{
			XSSFDataFormat amntFormat = workBook.createDataFormat();

			titleStyle = createStyle(titleFont);
			titleStyle.setWrapText(true);

			titleCenterStyle = createStyle(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			normalCenterStyle = createStyle(normalFont);
			normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			wrapStyle = createStyle(normalFont);
			wrapStyle.setWrapText(true);

			amountStyle = createStyle(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			boldAmountStyle = createStyle(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			boldWrapStyle = createStyle(boldFont);
			boldWrapStyle.setWrapText(true);

			percentStyle = createStyle(normalFont);
			percentStyle.setDataFormat(amntFormat.getFormat("0%"));

			boldPercentStyle = createStyle(boldFont);
			boldPercentStyle.setDataFormat(amntFormat.getFormat("0%"));
		}

		/**
		 * The periods are those of ExportCustomerYearOnYearToExcel.createFile.
		 */
		private void setPeriods()
		{
			// Each Calendar starts at the current moment and is moved from there.
			Calendar dtFromPreviousYear = Calendar.getInstance();
			Calendar dtToPreviousYear = Calendar.getInstance();
			Calendar dtFromCurrentYear = Calendar.getInstance();
			Calendar dtToCurrentYear = Calendar.getInstance();

			if (dateFromParam.getSelectedDate() == null && dateToParam.getSelectedDate() == null)
			{
				// Last calendar year, and 1 January to the end of the current month.
				dtFromPreviousYear.set(Calendar.DAY_OF_MONTH, 1);
				dtFromPreviousYear.set(Calendar.MONTH, Calendar.JANUARY);
				// Day and month are set first and the year is moved back, giving 1 January of last
				// year; the same steps below give 31 December of last year.
				dtFromPreviousYear.add(Calendar.YEAR, -1);
				dtToPreviousYear.set(Calendar.DAY_OF_MONTH, 31);
				dtToPreviousYear.set(Calendar.MONTH, Calendar.DECEMBER);
				dtToPreviousYear.add(Calendar.YEAR, -1);
				dtFromCurrentYear.set(Calendar.DAY_OF_MONTH, 1);
				dtFromCurrentYear.set(Calendar.MONTH, Calendar.JANUARY);
				// End of the current month: day 1 of this month, plus one month gives day 1 of the
				// next, and minus one day gives the last day of this month, for example 28 or 29
				// in February and 31 in March.
				dtToCurrentYear.set(Calendar.DAY_OF_MONTH, 1);
				dtToCurrentYear.add(Calendar.MONTH, 1);
				dtToCurrentYear.add(Calendar.DAY_OF_MONTH, -1);
			}
			else
			{
				// The range, and the same range a year earlier; an end in the future is pulled
				// back to the end of the current month.
				dtFromCurrentYear.setTime(dateFromParam.getSelectedDate());
				dtToCurrentYear.setTime(dateToParam.getSelectedDate());
				// The previous period moves both typed dates back one year; Calendar turns a 29
				// February start into 28 February.
				dtFromPreviousYear.setTime(dateFromParam.getSelectedDate());
				dtFromPreviousYear.add(Calendar.YEAR, -1);
				dtToPreviousYear.setTime(dateToParam.getSelectedDate());
				dtToPreviousYear.add(Calendar.YEAR, -1);

				// Only the current end is pulled back; the previous period keeps the whole typed
				// range a year earlier.
				if (dtToCurrentYear.after(Params.getCurrentDate()))
				{
					dtToCurrentYear = Calendar.getInstance();
					dtToCurrentYear.set(Calendar.DAY_OF_MONTH, 1);
					dtToCurrentYear.add(Calendar.MONTH, 1);
					dtToCurrentYear.add(Calendar.DAY_OF_MONTH, -1);
				}
			}

			// The display format set here controls the text that createFile puts into the
			// headings; setDate then stores the Calendar values.
			dateFromPreviousYear.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateToPreviousYear.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFromCurrentYear.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateToCurrentYear.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFromPreviousYear.setDate(dtFromPreviousYear);
			dateToPreviousYear.setDate(dtToPreviousYear);
			dateFromCurrentYear.setDate(dtFromCurrentYear);
			dateToCurrentYear.setDate(dtToCurrentYear);
		}

		/**
		 * Reads the cases of every customer and product into rows, so that numberOfRecords is
		 * known before the sheet is written.
		 */
		private void init() throws Exception
		{
			setPeriods();

			java.sql.Date fromPrevious = dateFromPreviousYear.getSQLDate();
			java.sql.Date toPrevious = dateToPreviousYear.getSQLDate();
			java.sql.Date fromCurrent = dateFromCurrentYear.getSQLDate();
			java.sql.Date toCurrent = dateToCurrentYear.getSQLDate();

			// Placeholders are bound in list order. The first four dates feed the two sum
			// expressions, the next four feed the where clause, and any filter values added below
			// follow in the order their conditions are appended.
			Vector<Object> parameters = new Vector<Object>();
			parameters.addElement(fromPrevious);
			parameters.addElement(toPrevious);
			parameters.addElement(fromCurrent);
			parameters.addElement(toCurrent);
			parameters.addElement(fromPrevious);
			parameters.addElement(toPrevious);
			parameters.addElement(fromCurrent);
			parameters.addElement(toCurrent);

			// Cases come from the net bottles ordered. A sale in both periods (a range longer
			// than a year) counts in both.
			String query = " select tblCustomer.ID,"
					+ "        tblCustomer.TradingName,"
					+ "        tblProduct.ID,"
					+ "        tblProduct.ProductCode,"
					+ "        tblProduct.Description,"
					+ "        tblProduct.BottlesPerCase,"
					+ "        sum(case when tblSalesOrder.OrderPlacedDate between ? and ?"
					+ "            then tblSalesOrderItem.NetTotalBottlesOrdered else 0 end),"
					+ "        sum(case when tblSalesOrder.OrderPlacedDate between ? and ?"
					+ "            then tblSalesOrderItem.NetTotalBottlesOrdered else 0 end)"
					+ " from   ((tblSalesOrderItem"
					+ " inner join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)"
					+ " inner join tblProduct on"
					+ "     tblProduct.ID = tblSalesOrderItem.ProductID)"
					+ " inner join tblCustomer on"
					+ "     tblCustomer.ID = tblSalesOrder.CustomerID"
					+ " where  tblCustomer.CustomerTypeID in (1,2)"
					+ " and    (tblSalesOrder.OrderPlacedDate between ? and ?"
					+ "      or tblSalesOrder.OrderPlacedDate between ? and ?)";

			// Index 0 of each list is the blank entry, meaning no filter.
			if (customerGroupParam.getSelectedIndex() > 0)
			{
				// Group membership is tested through a subquery, so a customer in the group is not
				// repeated however many group rows match.
				query += " and    tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = ?)";
				parameters.addElement(getID(customerGroupIDs, customerGroupNames, (String) customerGroupParam.getSelectedItem()));
			}
			if (customerParam.getSelectedIndex() > 0)
			{
				query += " and    tblCustomer.ID = ?";
				parameters.addElement(getID(customerIDs, customerNames, (String) customerParam.getSelectedItem()));
			}
			if (salesRepParam.getSelectedIndex() > 0)
			{
				query += " and    tblCustomer.SalesRep = ?";
				parameters.addElement(getID(userIDs, userNames, (String) salesRepParam.getSelectedItem()));
			}
			// With the box unticked, free-of-charge orders are dropped; the test <> 'T' also drops
			// orders whose flag is null, because an SQL comparison with null is never true.
			if (!includeFOCSalesOrders.isSelected())
				query += " and    tblSalesOrder.FreeOfCharge <> 'T'";

			// Grouping on product ID keeps products that share a code or description as separate
			// rows. Ordering by trading name and then customer ID keeps each customer's products
			// together, even when two customers share a name, and createFile relies on this to
			// place the total after the last one.
			query += " group by tblCustomer.ID,"
					+ "        tblCustomer.TradingName,"
					+ "        tblProduct.ID,"
					+ "        tblProduct.ProductCode,"
					+ "        tblProduct.Description,"
					+ "        tblProduct.BottlesPerCase"
					+ " order by tblCustomer.TradingName,"
					+ "        tblCustomer.ID,"
					+ "        tblProduct.Description";

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(query);
				// setObject binds each value by its Java type: java.sql.Date for the periods,
				// Integer for the group and customer, and String for the sales rep.
				for (int i = 0; i < parameters.size(); i++)
					statement.setObject(i + 1, parameters.elementAt(i));
				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next())
				{
					long customerID = resultSet.getLong(1);
					String customerName = resultSet.getString(2);
					String productCode = resultSet.getString(4);
					String productDescription = resultSet.getString(5);
					// getInt turns an SQL null into 0.
					int bottlesPerCase = resultSet.getInt(6);
					int previousBottles = resultSet.getInt(7);
					int currentBottles = resultSet.getInt(8);

					if (customerName != null)
						customerName = customerName.trim();
					if (productCode != null)
						productCode = productCode.trim();
					if (productDescription != null)
						productDescription = productDescription.trim();

					// Cases are bottles divided by bottles per case in float arithmetic; 30
					// bottles at 12 per case gives 2.5. A bottles per case of 0 gives Infinity, or
					// NaN when no bottles were sold.
					rows.addElement(new Object[] { new Long(customerID), customerName, productCode, productDescription,
							new Float((float) previousBottles / bottlesPerCase),
							new Float((float) currentBottles / bottlesPerCase) });
				}
				resultSet.close();
				statement.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			// numberOfRecords counts customer and product rows only; total lines do not add to the
			// progress count.
			numberOfRecords = rows.size();

			// An empty result ends the run before any file is created, and run reports the
			// message.
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
		}

		/**
		 * Difference and change of one row; the change is left blank when there were no previous
		 * sales.
		 */
		private void setComparison(float previousCases, float currentCases, XSSFCellStyle style,
				XSSFCellStyle changeStyle)
		{
			// Writes into the row field, so the caller must create the row first. For example, 4
			// previous and 5 current cases give a difference of 1 and a change of 0.25, shown as
			// 25%; a drop from 4 to 3 gives -1 and -25%.
			setCell(row, (short) 3, style, previousCases);
			setCell(row, (short) 4, style, currentCases);
			setCell(row, (short) 5, style, currentCases - previousCases);
			// With no previous cases, the change cell holds an empty string instead of a quotient,
			// so growth from 0 to 5 shows a difference of 5 and a blank change.
			if (previousCases != 0)
				setCell(row, (short) 6, changeStyle, (currentCases - previousCases) / previousCases);
			else
				setCell(row, (short) 6, changeStyle, "");
		}

		private void createFile() throws Exception
		{
			int rowId = 0;

			// Params.getReportFile chooses the path from the report title.
			exportFile = Params.getReportFile(reportTitle);
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 8);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short) 8);
			boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			// Must follow the font creation above, since every style takes one of these fonts.
			setCellStyles("#,##0.00");

			String previousPeriod = dateFromPreviousYear.getText() + " to " + dateToPreviousYear.getText();
			String currentPeriod = dateFromCurrentYear.getText() + " to " + dateToCurrentYear.getText();

			row = workSheet.createRow(rowId);
			// The title spans columns 0 to 6; cells 1 to 6 are also created in the title style so
			// the merged area has borders across its whole width.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 6));
			setCell(row, (short) 0, titleStyle, "Cases Sold " + previousPeriod + " / " + currentPeriod);
			for (short col = 1; col <= 6; col++)
				setCell(row, col, titleStyle, "");
			rowId++;

			// This second increment leaves row 1 empty between the title and the column headings.
			rowId++;
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Customer");
			setCell(row, (short) 1, titleCenterStyle, "Code");
			setCell(row, (short) 2, titleCenterStyle, "Product");
			setCell(row, (short) 3, titleCenterStyle, "Cases " + previousPeriod);
			setCell(row, (short) 4, titleCenterStyle, "Cases " + currentPeriod);
			setCell(row, (short) 5, titleCenterStyle, "Difference");
			setCell(row, (short) 6, titleCenterStyle, "Change");
			rowId++;

			// Customer ID 0 stands for no customer yet, so the first row shows its customer name
			// unless that customer's ID is itself 0.
			long currentCustomerID = 0;
			float customerPreviousCases = 0;
			float customerCurrentCases = 0;

			for (int i = 0; i < rows.size(); i++)
			{
				Object[] record = rows.elementAt(i);
				long customerID = ((Long) record[0]).longValue();
				float previousCases = ((Float) record[4]).floatValue();
				float currentCases = ((Float) record[5]).floatValue();

				row = workSheet.createRow(rowId);
				// The name appears only on a customer's first product row; its later rows leave
				// column 0 blank.
				setCell(row, (short) 0, wrapStyle, customerID != currentCustomerID ? (String) record[1] : "");
				setCell(row, (short) 1, normalCenterStyle, (String) record[2]);
				setCell(row, (short) 2, wrapStyle, (String) record[3]);
				setComparison(previousCases, currentCases, amountStyle, percentStyle);
				rowId++;

				currentCustomerID = customerID;
				// Running totals for the current customer, which are reset after its total row.
				customerPreviousCases += previousCases;
				customerCurrentCases += currentCases;

				// The customer's total follows its last product.
				if (i == rows.size() - 1 || ((Long) rows.elementAt(i + 1)[0]).longValue() != customerID)
				{
					row = workSheet.createRow(rowId);
					setCell(row, (short) 0, boldWrapStyle, "Total");
					setCell(row, (short) 1, boldWrapStyle, "");
					setCell(row, (short) 2, boldWrapStyle, "");
					setComparison(customerPreviousCases, customerCurrentCases, boldAmountStyle, boldPercentStyle);
					rowId++;
					// The extra increment leaves a blank row before the next customer.
					rowId++;
					customerPreviousCases = 0;
					customerCurrentCases = 0;
				}

				// Cancel is checked after the row and any total are written, so a stopped run
				// keeps that row but does not count it. The loop then exits, and the partial sheet
				// is still saved but not opened.
				if (!keepRunning)
					break;
				recordCount++;
				setProgress();
				// Thread.sleep with 0 milliseconds and 1 nanosecond gives a minimal pause after
				// each row; an InterruptedException from it goes to run's error handling.
				sleep(0, 1);
			}

			// Widths are in 1/256 of a character, so 256 * 40 is 40 characters.
			workSheet.setColumnWidth(0, 256 * 40); // customer
			workSheet.setColumnWidth(1, 256 * 10); // code
			workSheet.setColumnWidth(2, 256 * 45); // product
			workSheet.setColumnWidth(3, 256 * 14);
			workSheet.setColumnWidth(4, 256 * 14);
			workSheet.setColumnWidth(5, 256 * 12);
			workSheet.setColumnWidth(6, 256 * 10);

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft(
					"Copyright Example Company " + currentYear);

			// Print setup: no gridlines, automatic page breaks, landscape A4.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(
					HSSFPrintSetup.A4_PAPERSIZE);

			// The workbook is written whether the loop finished or was cancelled; FileOutputStream
			// overwrites any existing file at the path.
			FileOutputStream fileOut = new FileOutputStream(exportFile
					.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// Only a run that was not cancelled opens the file.
			if (keepRunning)
				exportComplete();
		}
	}
}
