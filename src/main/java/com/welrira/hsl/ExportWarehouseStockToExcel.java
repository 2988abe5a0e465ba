/*
 * Exports stock items with a positive bottle count to a two-sheet Excel workbook, Summary and
 * Detail, from a modal dialog; an optional warehouse choice narrows the export. The constructor
 * loads warehouse names into the combo box, then builds and shows the dialog. Start launches
 * WriteFileThread: init counts the matching rows, then createFile walks the stock query. It writes
 * one Detail row per stock item and one Summary row per product, with rates looked up through
 * getRHDCost, getRentCost and getNumCasesOrderedPerWeek. The dialog and the thread share the
 * progress widgets, the record counters and exportFile. Cancel clears a flag checked after each
 * row; the partial workbook is then saved but not opened.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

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

public class ExportWarehouseStockToExcel
{
	/**
	 * Used as the dialog title, as the text in front of today's date in both sheet title rows, and
	 * as the name passed to Params.getReportFile for the output file.
	 */
	private String reportTitle = "Warehouse Stock Report";
	/**
	 * Set by init from the count query and used as the denominator of the progress percentage.
	 * init throws on zero, so setProgress only runs with a nonzero total.
	 */
	private int numberOfRecords = 0;
	/**
	 * Number of stock rows processed so far. createFile increments it after each written row that
	 * was not cancelled, just before refreshing the progress display.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private AutoCompleteComboBox warehouseParam = new AutoCompleteComboBox(new Vector());
	/**
	 * Parallel to warehouseNames: entry i holds the ID of the warehouse whose name is at index i
	 * of the combo box list. Index 0 is the blank entry with ID 0, which means no warehouse
	 * filter.
	 */
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	/**
	 * Display list handed to the combo box by getWarehouses: a leading empty name, then warehouse
	 * names in name order, trimmed.
	 */
	private Vector<String> warehouseNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Assigned by createFile from Params.getReportFile; exportComplete later reads it to open the
	 * saved workbook.
	 */
	private File exportFile = null;
	/**
	 * Stays null until Start is first pressed, which is why the window listener checks for null.
	 * Each press of Start replaces it with a new thread.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * Loads the warehouse list before building the dialog so the combo box has data when shown. A
	 * load failure is reported, but the dialog is still built. In that case setDataList is never
	 * reached, because getWarehouses throws before calling it.
	 */
	public ExportWarehouseStockToExcel()
	{
		try
		{
			getWarehouses();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}

	/**
	 * Builds the dialog: the warehouse selector, progress bar and progress label are stacked in
	 * the centre, with Start and Cancel on the right. It then packs the dialog, positions it in
	 * the middle of the screen and makes it visible.
	 */
	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, reportTitle, true); // true = modal
		dialog.addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
			}

			// Closing the window only asks a running export to stop. The thread finishes the row
			// it is on, saves what it has written and skips opening the file.
			public void windowClosing(WindowEvent e)
			{
				if (writeFileThread != null)
					writeFileThread.cancel();
			}

			// Both the closing and the closed events request cancellation. Calling cancel more
			// than once only clears the same flag again.
			public void windowClosed(WindowEvent e)
			{
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});

		warehouseParam.setEditable(true);
		warehouseParam.setBackground(Color.white);
		warehouseParam.setStrict(true);

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100); // min-max
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener(new ActionListener()
		{
			// Start disables itself and enables Cancel before launching the worker, so a second
			// export cannot be started while one runs. run re-enables Start only after a failure;
			// a successful export disposes the dialog instead.
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					start.setEnabled(false);
					cancel.setEnabled(true);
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

		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			// Cancel is enabled only inside the Start handler, which also assigns writeFileThread,
			// so the field is set whenever this button can be clicked.
			public void actionPerformed(ActionEvent ae)
			{
				writeFileThread.cancel();
			}
		});

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		paramPanel.add(new JLabel("Warehouse: "));
		paramPanel.add(warehouseParam);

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
		// Two rows with a 10 px vertical gap: Start above Cancel.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(12, 0, 33, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// Centres the packed dialog on the screen. If the dialog is taller than the screen, half
		// the screen height is used for the position. If it is wider, the screen width is used, so
		// x becomes 0. getSize returns a copy, so only the position calculation changes, not the
		// dialog's real size.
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
	 * Rebuilds the parallel ID and name lists from tblWarehouse in name order, behind a blank
	 * first entry with ID 0 that stands for all warehouses. An SQLException is rethrown as a plain
	 * Exception carrying the message, the SQL state and the vendor error code. The other queries
	 * in this class use the same wrapping.
	 */
	private void getWarehouses() throws Exception
	{
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();

		warehouseIDs.addElement(new Integer(0)); // don't allow null
		warehouseNames.addElement(""); // don't allow null

		String query = " select ID,"
				+ "\t Name "
				+ "from"
				+ "\t tblWarehouse "
				+ "order by "
				+ "Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int warehouseID = resultSet.getInt(1);
				String warehouseName = resultSet.getString(2);

				// A null name stays null in the list. Other names are trimmed, so the names shown,
				// and later matched by getWarehouseID, have no surrounding spaces.
				if (warehouseName != null)
					warehouseName = warehouseName.trim();

				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		warehouseParam.setDataList(warehouseNames);
		warehouseParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Maps a selected name back to its ID by a linear search of the parallel lists. The first
	 * equal name wins, so duplicate names resolve to the earlier entry, and an unknown name gives
	 * 0. The argument must not be null, since equals is called on it. Example: IDs [0, 7, 3] with
	 * names ["", "Alpha", "Beta"] and the name "Beta" return 3.
	 */
	private int getWarehouseID(String warehouseName)
	{
		int warehouseID = 0;
		for (int i = 0; i < warehouseNames.size(); i++)
		{
			if (warehouseName.equals(warehouseNames.elementAt(i)))
			{
				warehouseID = warehouseIDs.elementAt(i).intValue();
				break; // matching warehouse found
			}
		}
		return warehouseID;
	}

	/**
	 * Turns the processed count into a whole percentage for the bar and a formatted count for the
	 * label. Example: 37 of 200 records is 18.5; Math.round makes it 19, shown as 19% and "37
	 * records exported [out of 200]".
	 */
	private void setProgress()
	{
		Double progressPct = new Double(Math
				.round(((double) recordCount / (double) numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		// NumberFormat.getInstance follows the default locale, so counts get that locale's
		// grouping separators, such as 1,234 in English locales.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount)
				+ " records exported [out of "
				+ numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Opens the saved workbook with the desktop's associated application. A failure is only
	 * reported, because the file has already been written.
	 */
	private void exportComplete()
	{
		try
		{
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Lets the worker thread report an error: invokeLater queues the message box on the event
	 * dispatch thread rather than showing it from the worker.
	 */
	public void threadException(final String exceptionMessage,
			final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
						exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Runs the export off the event thread: init counts the matching rows, then createFile builds
	 * and saves the workbook. Its fields hold the workbook, the two sheets, the row being filled
	 * on each, and the fonts and styles. The fonts must exist before setCellStyles runs, because
	 * the styles read them.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel. createFile reads it after each row and again before opening the
		 * finished file.
		 */
		private boolean keepRunning = true;

		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheetDetail = null;
		private XSSFSheet workSheetSummary = null;
		private XSSFRow rowDetail = null;
		private XSSFRow rowSummary = null;

		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;

		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle boldRightStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle boldNumberStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle amountStyle3dp = null;
		private XSSFCellStyle boldAmountStyle = null;

		/**
		 * On success the dialog is disposed. On any exception, including "No matching records
		 * found" from init, Start is re-enabled and Cancel disabled, so the user can pick another
		 * warehouse and retry. The message is then shown through threadException.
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
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * Creates the cell at the given column, sets a rich-text string value and applies the
		 * style. The title and heading rows call it with empty strings, so every cell in a merged
		 * span carries the bordered style.
		 */
		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, String value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Numeric overload. int arguments such as case and bottle counts reach it by widening to
		 * float, so those cells hold numbers that the #,##0 style can format.
		 */
		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, float value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, boolean value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCellFormula(XSSFRow row, short column,
				XSSFCellStyle style, String formula)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Builds the named styles from the three fonts created earlier in createFile; each style
		 * has thin borders on all four sides. amountFormat sets the plain and bold amount styles.
		 * The count styles use #,##0, and the style used for the weekly storage rate shows three
		 * decimals.
		 */
		private void setCellStyles(String amountFormat)
		{
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			workBook.createDataFormat();

			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			boldNumberStyle = workBook.createCellStyle();
			boldNumberStyle.setFont(boldFont);
			boldNumberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			boldNumberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			amountStyle3dp = workBook.createCellStyle();
			amountStyle3dp.setFont(normalFont);
			amountStyle3dp.setDataFormat(amntFormat.getFormat("#,##0.000"));
			amountStyle3dp.setBorderTop(HSSFCellStyle.BORDER_THIN);
			amountStyle3dp.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			amountStyle3dp.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			amountStyle3dp.setBorderRight(HSSFCellStyle.BORDER_THIN);
			amountStyle3dp.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		}

		/**
		 * Counts the rows the export will process, using the same TotalBottles > 0 condition and
		 * optional warehouse filter as createFile's query, and stores the total for the progress
		 * bar. A count of zero aborts the export with an exception before any workbook or file is
		 * created.
		 */
		private void init() throws Exception
		{
			String countQuery = " select count(*) from "
					+ "  ((((tblStock inner join tblProduct on "
					+ "    tblStock.ProductID = tblProduct.ID)"
					+ " left join tblProductLevel on "
					+ "    tblProductLevel.ID = tblProduct.ProductLevelID)"
					+ " inner join tblWarehouse on "
					+ "    tblStock.WarehouseID = tblWarehouse.ID)"
					+ " left join tblStockItem on "
					+ "    tblStockItem.StockID = tblStock.ID)"
					+ " left join tblPurchaseOrder on "
					+ "    tblPurchaseOrder.ID = tblStockItem.PurchaseOrderID"
					+ " where"
					+ "\t tblStockItem.TotalBottles > 0";

			// Index 0 is the blank all-warehouses entry, so only a real selection adds the filter.
			// The looked-up ID is concatenated into the SQL text as an int.
			if (warehouseParam.getSelectedIndex() > 0)
				countQuery += " and"
						+ "\t tblStock.WarehouseID = "
						+ getWarehouseID((String) warehouseParam
								.getSelectedItem());

			try
			{
				ResultSet resultSet = Params.db_statement
						.executeQuery(countQuery);
				if (resultSet.next())
					numberOfRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
		}

		/**
		 * Builds both sheets in one pass over the stock query, which is sorted by warehouse name,
		 * descending product level sort order and description. Each result row becomes one Detail
		 * line, and rows with the same product ID are added into the current* totals. When the
		 * product ID changes, the finished product becomes one Summary row and its code and
		 * description cells are merged down on Detail. After the loop the last product is handled
		 * the same way. Widths and print settings are then applied, and the file is written and,
		 * unless cancelled, opened.
		 */
		private void createFile() throws Exception
		{
			// Next free row index on each sheet, 0-based. firstRowDetail is one past the first
			// Detail row of the current product and sets the start of its vertical merges.
			int rowIdDetail = 0;
			int rowIdSummary = 0;
			int firstRowDetail = 0;

			// Today's date is used in both title rows and as the end point when counting weeks in
			// warehouse.
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			// Reused for every row: each row's landed date and order-placed date are loaded here
			// to get display text, a Calendar and the date in database query form.
			LightDateField landedDate = new LightDateField();
			landedDate.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter, Params.dateDBFormat);
			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter, Params.dateDBFormat);

			exportFile = Params.getReportFile(reportTitle);
			workBook = new XSSFWorkbook();
			workSheetSummary = workBook.createSheet("Summary");
			workSheetDetail = workBook.createSheet("Detail");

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

			// Two decimals with thousands separators, passed to setCellStyles for the plain and
			// bold amount styles.
			String amountFormat = "#,##0.00";
			setCellStyles(amountFormat);

			// create summary title
			rowSummary = workSheetSummary.createRow(rowIdSummary);
			// The Summary title spans columns 0 to 8, the full width of its table. Columns 1 to 8
			// each also get an empty cell in the title style, so the whole merged span is styled.
			workSheetSummary.addMergedRegion(new CellRangeAddress(
					rowIdSummary, // first row (0-based)
					rowIdSummary, // last row (0-based)
					0, // first column (0-based)
					8 // last column (0-based)
					));
			setCell(rowSummary, (short) 0, titleStyle, reportTitle + " "
					+ today.getText());
			setCell(rowSummary, (short) 1, titleStyle, "");
			setCell(rowSummary, (short) 2, titleStyle, "");
			setCell(rowSummary, (short) 3, titleStyle, "");
			setCell(rowSummary, (short) 4, titleStyle, "");
			setCell(rowSummary, (short) 5, titleStyle, "");
			setCell(rowSummary, (short) 6, titleStyle, "");
			setCell(rowSummary, (short) 7, titleStyle, "");
			setCell(rowSummary, (short) 8, titleStyle, "");
			rowIdSummary++;

			// The second increment leaves row 1 blank, so Summary has its title in row 0, headings
			// in row 2 and products from row 3.
			rowIdSummary++;
			rowSummary = workSheetSummary.createRow(rowIdSummary);
			setCell(rowSummary, (short) 0, titleCenterStyle, "Code");
			setCell(rowSummary, (short) 1, titleCenterStyle, "Description");
			setCell(rowSummary, (short) 2, titleCenterStyle, "Whole Cases");
			setCell(rowSummary, (short) 3, titleCenterStyle, "Loose Bottles");
			setCell(rowSummary, (short) 4, titleCenterStyle, "Total Bottles");
			setCell(rowSummary, (short) 5, titleCenterStyle,
					"Value Of Stock £");
            setCell(rowSummary, (short) 6, titleCenterStyle, "Weeks In Warehouse");
            setCell(rowSummary, (short) 7, titleCenterStyle, "Storage Cost To Date");
			setCell(rowSummary, (short) 8, titleCenterStyle, "Num Weeks Stock");
			
			rowIdSummary++;

			// create detail title
			rowDetail = workSheetDetail.createRow(rowIdDetail);
			// The Detail title spans columns 0 to 14, the full width of the Detail table.
			workSheetDetail.addMergedRegion(new CellRangeAddress(
					rowIdDetail, // first row (0-based)
					rowIdDetail, // last row (0-based)
					0, // first column (0-based)
					14 // last column (0-based)
					));
			setCell(rowDetail, (short) 0, titleStyle, reportTitle + " "
					+ today.getText());
			setCell(rowDetail, (short) 1, titleStyle, "");
			setCell(rowDetail, (short) 2, titleStyle, "");
			setCell(rowDetail, (short) 3, titleStyle, "");
			setCell(rowDetail, (short) 4, titleStyle, "");
			setCell(rowDetail, (short) 5, titleStyle, "");
			setCell(rowDetail, (short) 6, titleStyle, "");
			setCell(rowDetail, (short) 7, titleStyle, "");
			setCell(rowDetail, (short) 8, titleStyle, "");
			setCell(rowDetail, (short) 9, titleStyle, "");
			setCell(rowDetail, (short) 10, titleStyle, "");
			setCell(rowDetail, (short) 11, titleStyle, "");
			setCell(rowDetail, (short) 12, titleStyle, "");
			setCell(rowDetail, (short) 13, titleStyle, "");
			setCell(rowDetail, (short) 14, titleStyle, "");
			rowIdDetail++;

			// Detail keeps row 1 blank after the title; the first warehouse heading goes in row 2.
			rowIdDetail++;

			// Control-break state: the warehouse and product of the previous row, plus running
			// totals for the current product. An ID of 0 means no row has been seen yet, so the
			// first row does not produce a Summary row.
			long currentWarehouseID = 0;
			long currentProductID = 0;
			String currentProductCode = "";
			String currentProductDescription = "";
			int currentBottlesPerCase = 0;
			int currentWholeCases = 0;
			int currentLooseBottles = 0;
			int currentTotalBottles = 0;
			float currentStockValueGBP = 0;
			// Sum of whole cases times weeks in warehouse over the product's rows. It is the
			// numerator of the weighted average written to Summary column 6.
			float currentWeeksTimesCases = 0;
            float currentStorageCostToDate = 0;

			try
			{
				// Left joins keep stock rows whose related records are missing. JDBC getters
				// return 0 for SQL NULL, so, for example, a missing purchase order gives an
				// exchange rate of 0 and triggers the rate lookup below.
				String query = " select tblProduct.ID,"
						+ "\t tblProduct.ProductCode,"
						+ "\t tblProduct.Description,"
						+ "\t tblProduct.BottlesPerCase,"
						+ "\t tblProduct.CasesPerPalletOutbound,"
						+ "        tblProduct.VolumeOfLiquid,"
						+ "        tblProduct.CaseDuty,"
						+ "        tblProduct.SupplierID,"
						+ "\t tblWarehouse.ID,"
						+ "\t tblWarehouse.Name,"
						+ "\t tblStockItem.ID,"
						+ "\t tblStockItem.RotationNumber,"
						+ "\t tblStockItem.LandedAtWarehouseDate,"
						+ "\t tblStockItem.DutyPaid,"
						+ "\t tblStockItem.WholeCases,"
						+ "\t tblStockItem.LooseBottles,"
						+ "\t tblStockItem.TotalBottles,"
						+ "\t tblSupplier.CurrencyID,"
						+ "\t tblPurchaseOrder.SupplierCurrencyExchangeRate,"
						+ "\t tblPurchaseOrder.PlacedWithSupplierDate"
						+ " from "
						+ "  (((((tblStock left join tblProduct on "
						+ "    tblStock.ProductID = tblProduct.ID)"
						+ " left join tblProductLevel on "
						+ "    tblProductLevel.ID = tblProduct.ProductLevelID)"
						+ " left join tblSupplier on "
						+ "    tblSupplier.ID = tblProduct.SupplierID)"
						+ " left join tblWarehouse on "
						+ "    tblStock.WarehouseID = tblWarehouse.ID)"
						+ " left join tblStockItem on "
						+ "    tblStockItem.StockID = tblStock.ID)"
						+ " left join tblPurchaseOrder on "
						+ "    tblPurchaseOrder.ID = tblStockItem.PurchaseOrderID"
						+ " where"
						+ "\t tblStockItem.TotalBottles > 0";

				if (warehouseParam.getSelectedIndex() > 0)
				{
					query += " and"
							+ "\t tblStock.WarehouseID = "
							+ getWarehouseID((String) warehouseParam
									.getSelectedItem());
				}

				// Sorting by warehouse name first keeps each warehouse's rows together, so its
				// heading is written once. Product level and description then group each product's
				// stock items, so the product-change test can close one product before the next.
				query += " order by tblWarehouse.Name,"
						+ "          tblProductLevel.SortOrder desc,"
						+ "\t   tblProduct.Description";

				ResultSet resultSet = Params.db_statement
						.executeQuery(query);

				while (resultSet.next())
				{
					long productID = resultSet.getLong(1);
					String productCode = resultSet.getString(2);
					String productDescription = resultSet.getString(3);
					int numberOfBottlesPerCase = resultSet.getInt(4);
					int numberOfCasesPerPallet = resultSet.getInt(5);
					float volumeOfLiquid = resultSet.getFloat(6);
					float caseDuty = resultSet.getFloat(7);
					long supplierID = resultSet.getLong(8);
					long warehouseID = resultSet.getLong(9);
					String warehouseName = resultSet.getString(10);
					resultSet.getLong(11);
					String rotationNumber = resultSet.getString(12);
					landedDate.setDate(resultSet.getDate(13));
					String dutyPaid = resultSet.getString(14);
					int wholeCases = resultSet.getInt(15);
					int looseBottles = resultSet.getInt(16);
					int totalBottles = resultSet.getInt(17);
					int supplierCurrencyID = resultSet.getInt(18);
					float supplierExchangeRate = resultSet.getFloat(19);
					orderPlacedDate.setDate(resultSet.getDate(20));

					if (productCode != null)
						productCode = productCode.trim();
					if (productDescription != null)
						productDescription = productDescription.trim();
					if (warehouseName != null)
						warehouseName = warehouseName.trim();
					if (rotationNumber != null)
						rotationNumber = rotationNumber.trim();
					// Only the exact value T shows as Yes; null or any other value shows No.
					if (dutyPaid != null && dutyPaid.equals("T"))
						dutyPaid = "Yes";
					else
						dutyPaid = "No";

					// Counts 7-day steps from the landed date, taken at the current time of day,
					// until reaching today, so part weeks round up. Example: landed 10 days ago,
					// the first step gives 1 and lands 3 days ago, still before today. The second
					// step gives 2 and passes today, so the loop stops at 2. A row without a
					// landed date gets 0 weeks and a console line.
					int weeksInWarehouse = 0;
					if (!landedDate.getText().equals(""))
					{
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.DATE, landedDate.getDate().get(
								Calendar.DATE));
						cal.set(Calendar.MONTH, landedDate.getDate().get(
								Calendar.MONTH));
						cal.set(Calendar.YEAR, landedDate.getDate().get(
								Calendar.YEAR));
						while (cal.before(today.getDate()))
						{
							weeksInWarehouse++;
							cal.add(Calendar.DATE, 7);
						}
					}
					else
					{
						System.out.println("Rotation:" + rotationNumber
								+ " has no landed date");
					}

					// Duty for the bottles held, pro rata from the duty per case. Example: 24.00
					// per case of 12 bottles and 30 bottles gives 2.00 × 30 = 60.00.
					float dutyValue = (caseDuty / numberOfBottlesPerCase)
							* totalBottles;
					// Both rate lookups run for every row and throw if the warehouse has no
					// applicable rate, which aborts the whole export.
					float RHAndDCost = getRHDCost(warehouseID, supplierID,
							volumeOfLiquid, numberOfCasesPerPallet);
					float weeklyStorageCost = getRentCost(warehouseID,
							supplierID, volumeOfLiquid,
							numberOfCasesPerPallet, weeksInWarehouse);

					// A zero rate, which includes NULL and a missing purchase order, falls back to
					// the latest tblExchangeRate entry for the supplier's currency effective on or
					// before the order date. The rate is 1 if no entry exists. The query runs on
					// db_statement2 because a new query on db_statement would close the main
					// result set still being read.
					if (supplierExchangeRate == 0)
					{
						supplierExchangeRate = 1f;
						String query2 = " select ExchangeRate from "
								+ "  tblExchangeRate where "
								+ " CurrencyID = "
								+ supplierCurrencyID
								+ " and "
								+ "   EffectiveDate <= "
								+ orderPlacedDate.getDBQueryDate()
								+ " order by EffectiveDate desc";
						ResultSet resultSet2 = Params.db_statement2
								.executeQuery(query2);
						if (resultSet2.next())
							supplierExchangeRate = resultSet2.getFloat(1);
						resultSet2.close();
					}

					// Per-case purchase price in effect on the order date. It stays 0 when no
					// price row exists, which makes the row's stock value 0.
					float unitCost = 0;
					String query2 = " select PurchasePricePerCase from "
							+ "  tblProductCostPrice where "
							+ " ProductID = " + productID + " and "
							+ "   EffectiveDate <= "
							+ orderPlacedDate.getDBQueryDate()
							+ " order by EffectiveDate desc";
					ResultSet resultSet2 = Params.db_statement2
							.executeQuery(query2);
					if (resultSet2.next())
						unitCost = resultSet2.getFloat(1);
					resultSet2.close();

					// Each step is rounded to two places. Example: 120.00 per case at a rate of
					// 1.15 gives 138.00 per case, 11.50 per bottle at 12 bottles per case, and
					// 345.00 for 30 bottles, which is 2.50 cases.
					float casePriceGBP = (float) Params.round(unitCost
							* supplierExchangeRate, 2);
					float bottlePriceGBP = (float) Params.round(casePriceGBP
							/ numberOfBottlesPerCase, 2);
					float stockValueGBP = (float) Params.round(bottlePriceGBP
							* totalBottles, 2);
					float casesInStock = (float) Params.round((float) totalBottles
							/ numberOfBottlesPerCase, 2);
					
					// Weekly rent over the weeks held plus the one-off RH&D charge, both per case,
					// times the cases held. Example: 0.15 a week for 4 weeks plus 0.50 RH&D on
					// 2.50 cases gives (0.60 + 0.50) × 2.50 = 2.75.
					float storageCostToDate = (float)Params.round((weeklyStorageCost * weeksInWarehouse + RHAndDCost) * casesInStock, 2);

					// The product has changed, so the previous product is closed off before this
					// row is written. This must come before the warehouse heading below, because
					// the merges end at rowIdDetail - 1, the previous product's last row.
					if (productID != currentProductID)
					{
						// Merges only when the previous product wrote two or more Detail rows.
						// Example: a first row at index 10 sets firstRowDetail to 11. After one
						// row rowIdDetail is 11, so no merge is made. After two rows it is 12, and
						// rows 10 to 11 are merged in columns 0 and 1.
						if (currentProductID != 0 && rowIdDetail > firstRowDetail)
						{
							workSheetDetail
									.addMergedRegion(new CellRangeAddress(
											firstRowDetail - 1, // first row (0-based)
											rowIdDetail - 1, // last row (0-based)
											0, // first column (0-based)
											0 // last column (0-based)
											));

							workSheetDetail
									.addMergedRegion(new CellRangeAddress(
											firstRowDetail - 1, // first row (0-based)
											rowIdDetail - 1, // last row (0-based)
											1, // first column (0-based)
											1 // last column (0-based)
											));
						}
						if (currentProductID != 0)
						{
							// Ten-week sales rate for the previous product, whose IDs and bottles
							// per case are still held in the current* variables. Dividing by a
							// zero rate gives Infinity in float arithmetic, which is why column 8
							// shows "No sales" instead when the rate is 0.
							float casesSoldPerWeek = getNumCasesOrderedPerWeek(currentProductID, currentWarehouseID, currentBottlesPerCase);
							float totalCasesInStock = (float)currentTotalBottles / currentBottlesPerCase;
							float numWeekStock = totalCasesInStock / casesSoldPerWeek;

							
                            rowSummary = workSheetSummary.createRow(rowIdSummary);
							setCell(rowSummary, (short) 0, normalCenterStyle,
									currentProductCode);
							setCell(rowSummary, (short) 1, wrapStyle,
									currentProductDescription);
							// Summary columns 2 to 5 and 7 take totals accumulated over the
							// product's Detail rows.
							setCell(rowSummary, (short) 2, numberStyle,
									currentWholeCases);
							setCell(rowSummary, (short) 3, numberStyle,
									currentLooseBottles);
							setCell(rowSummary, (short) 4, numberStyle,
									currentTotalBottles);
							setCell(rowSummary, (short) 5, amountStyle,
									currentStockValueGBP);
							// Average weeks in warehouse, weighted by whole cases. Example: 10
							// cases at 4 weeks plus 5 cases at 10 weeks gives (40 + 50) / 15 = 6.
							// If the product has no whole cases the cell is left blank.
							if (currentWholeCases != 0)
								setCell(rowSummary, (short) 6, amountStyle,
										currentWeeksTimesCases
												/ (float) currentWholeCases);
							else
								setCell(rowSummary, (short) 6, amountStyle, "");
							setCell(rowSummary, (short) 7, amountStyle,
									currentStorageCostToDate);
							if(casesSoldPerWeek != 0)
								setCell(rowSummary, (short) 8, amountStyle, numWeekStock);
							else
								setCell(rowSummary, (short) 8, normalCenterStyle, "No sales");
							rowIdSummary++;
							// Resets the product totals so the next product starts from zero. The
							// code, description and IDs are overwritten at the end of the row
							// instead.
							currentWholeCases = 0;
							currentLooseBottles = 0;
							currentTotalBottles = 0;
							currentStockValueGBP = 0;
							currentWeeksTimesCases = 0;
                            currentStorageCostToDate = 0;
							currentBottlesPerCase = 0;
						}
					}

					// Warehouse change: two blank rows separate the new block from the previous
					// warehouse's block. Then come a heading row, with the name merged over
					// columns 0 and 1, and a row of column headings.
					if (warehouseID != currentWarehouseID)
					{
						if (currentWarehouseID != 0)
						{
							rowIdDetail++;
							rowIdDetail++;
						}
						rowDetail = workSheetDetail.createRow(rowIdDetail);
						workSheetDetail.addMergedRegion(new CellRangeAddress(
								rowIdDetail, // first row (0-based)
								rowIdDetail, // last row (0-based)
								0, // first column (0-based)
								1 // last column (0-based)
								));
						setCell(rowDetail, (short) 0, titleStyle,
								warehouseName);
						setCell(rowDetail, (short) 1, titleStyle, "");
						// Columns 2 to 14 get empty bordered cells, so the heading row has borders
						// across the full table width.
						setCell(rowDetail, (short) 2, normalStyle, "");
						setCell(rowDetail, (short) 3, normalStyle, "");
						setCell(rowDetail, (short) 4, normalStyle, "");
						setCell(rowDetail, (short) 5, normalStyle, "");
						setCell(rowDetail, (short) 6, normalStyle, "");
						setCell(rowDetail, (short) 7, normalStyle, "");
						setCell(rowDetail, (short) 8, normalStyle, "");
						setCell(rowDetail, (short) 9, normalStyle, "");
						setCell(rowDetail, (short) 10, normalStyle, "");
						setCell(rowDetail, (short) 11, normalStyle, "");
						setCell(rowDetail, (short) 12, normalStyle, "");
                        setCell(rowDetail, (short) 13, normalStyle, "");
						setCell(rowDetail, (short) 14, normalStyle, "");
						rowIdDetail++;
						rowDetail = workSheetDetail.createRow(rowIdDetail);
						setCell(rowDetail, (short) 0, titleCenterStyle, "Code");
						setCell(rowDetail, (short) 1, titleCenterStyle,
								"Description");
						setCell(rowDetail, (short) 2, titleCenterStyle,
								"Rotation Number");
						setCell(rowDetail, (short) 3, titleCenterStyle,
								"Landed Date");
						setCell(rowDetail, (short) 4, titleCenterStyle,
								"Price Per Bottle £");
						setCell(rowDetail, (short) 5, titleCenterStyle,
								"Whole Cases");
						setCell(rowDetail, (short) 6, titleCenterStyle,
								"Loose Bottles");
						setCell(rowDetail, (short) 7, titleCenterStyle,
								"Total Bottles");
						setCell(rowDetail, (short) 8, titleCenterStyle,
								"Value Of Stock £");
						setCell(rowDetail, (short) 9, titleCenterStyle,
								"Duty Paid");
						setCell(rowDetail, (short) 10, titleCenterStyle,
								"Duty Value");
						setCell(rowDetail, (short) 11, titleCenterStyle,
								"RH&D Cost Per Case");
						setCell(rowDetail, (short) 12, titleCenterStyle,
								"Storage Cost Per Case Per Week");
						setCell(rowDetail, (short) 13, titleCenterStyle,
								"Weeks In Warehouse");
                        setCell(rowDetail, (short) 14, titleCenterStyle,
                                "Storage Cost To Date");
						rowIdDetail++;
					}

					// Records one past this product's first Detail row; both the merge test and
					// the merged region use this offset.
					if (productID != currentProductID)
						firstRowDetail = rowIdDetail + 1;

					rowDetail = workSheetDetail.createRow(rowIdDetail);
					// Code and description are written only on a product's first row. Later rows
					// get empty cells, which the vertical merge then covers.
					if (productID != currentProductID)
						setCell(rowDetail, (short) 0, normalCenterStyle,
								productCode);
					else
						setCell(rowDetail, (short) 0, normalCenterStyle, "");
					if (productID != currentProductID)
						setCell(rowDetail, (short) 1, wrapStyle,
								productDescription);
					else
						setCell(rowDetail, (short) 1, wrapStyle, "");
					setCell(rowDetail, (short) 2, normalCenterStyle,
							rotationNumber);
					setCell(rowDetail, (short) 3, normalCenterStyle,
							landedDate.getText());
					setCell(rowDetail, (short) 4, amountStyle, bottlePriceGBP);
					setCell(rowDetail, (short) 5, numberStyle, wholeCases);
					setCell(rowDetail, (short) 6, numberStyle, looseBottles);
					setCell(rowDetail, (short) 7, numberStyle, totalBottles);
					setCell(rowDetail, (short) 8, amountStyle, stockValueGBP);
					setCell(rowDetail, (short) 9, normalCenterStyle, dutyPaid);
					setCell(rowDetail, (short) 10, amountStyle, dutyValue);
					setCell(rowDetail, (short) 11, amountStyle, RHAndDCost);
					// The weekly storage rate uses the three-decimal style; the other money
					// columns use two decimals.
					setCell(rowDetail, (short) 12, amountStyle3dp,
							weeklyStorageCost);
					setCell(rowDetail, (short) 13, numberStyle, weeksInWarehouse);
					setCell(rowDetail, (short) 14, amountStyle, storageCostToDate);
					rowIdDetail++;

					// Remembers this row's keys and adds its quantities and costs to the product
					// totals. Bottles per case is taken from the product's latest row.
					currentWarehouseID = warehouseID;
					currentProductID = productID;
					currentProductCode = productCode;
					currentProductDescription = productDescription;
					currentWholeCases += wholeCases;
					currentLooseBottles += looseBottles;
					currentTotalBottles += totalBottles;
					currentStockValueGBP += stockValueGBP;
					currentWeeksTimesCases += wholeCases * weeksInWarehouse;
                    currentStorageCostToDate += storageCostToDate;
					currentBottlesPerCase = numberOfBottlesPerCase;

					// Cancellation is checked after the row has been written and added to the
					// totals. The cancelled row is therefore in the workbook but not counted in
					// the progress display, and breaking out still saves the file below.
					if (!keepRunning)
						break;
					recordCount++;
					setProgress();
					// Thread.sleep with 0 ms and 1 ns pauses briefly between rows.
					sleep(0, 1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			catch (Exception e)
			{
				throw e;
			}

			// The loop only closes off a product when the next one appears, so the last product is
			// merged and summarised here. After a cancel, that is the partly processed one. Both
			// blocks are skipped while currentProductID is still 0, as it is before any row.
			if (currentProductID != 0 && rowIdDetail > firstRowDetail)
			{
				workSheetDetail.addMergedRegion(new CellRangeAddress(
						firstRowDetail - 1, // first row (0-based)
						rowIdDetail - 1, // last row (0-based)
						0, // first column (0-based)
						0 // last column (0-based)
						));

				workSheetDetail.addMergedRegion(new CellRangeAddress(
						firstRowDetail - 1, // first row (0-based)
						rowIdDetail - 1, // last row (0-based)
						1, // first column (0-based)
						1 // last column (0-based)
						));
			}
			
			if (currentProductID != 0)
			{
				float casesSoldPerWeek = getNumCasesOrderedPerWeek(currentProductID, currentWarehouseID, currentBottlesPerCase);
				float totalCasesInStock = (float)currentTotalBottles / currentBottlesPerCase;
				float numWeekStock = totalCasesInStock / casesSoldPerWeek;
	   				
				rowSummary = workSheetSummary.createRow(rowIdSummary);
				setCell(rowSummary, (short) 0, normalCenterStyle,
						currentProductCode);
				setCell(rowSummary, (short) 1, wrapStyle,
						currentProductDescription);
				setCell(rowSummary, (short) 2, numberStyle,
						currentWholeCases);
				setCell(rowSummary, (short) 3, numberStyle,
						currentLooseBottles);
				setCell(rowSummary, (short) 4, numberStyle,
						currentTotalBottles);
				setCell(rowSummary, (short) 5, amountStyle,
						currentStockValueGBP);
				// Same weighted average as in the loop, applied to the last product.
				if (currentWholeCases != 0)
					setCell(rowSummary, (short) 6, amountStyle,
							 currentWeeksTimesCases / currentWholeCases );
				else
					setCell(rowSummary, (short) 6, amountStyle, "");
                setCell(rowSummary, (short) 7, amountStyle,
                        currentStorageCostToDate);
				if(casesSoldPerWeek != 0)
					setCell(rowSummary, (short) 8, amountStyle, numWeekStock);
				else
					setCell(rowSummary, (short) 8, normalCenterStyle, "No sales");
				rowIdSummary++;
			}

			workSheetSummary.setColumnWidth(0, 2560); // 10 chars @ 256
			workSheetSummary.setColumnWidth(1, 11520); // 45 chars @ 256
			workSheetSummary.setColumnWidth(2, 2560); // 10 chars @ 256
			workSheetSummary.setColumnWidth(3, 2560); // 10 chars @ 256
			workSheetSummary.setColumnWidth(4, 2560); // 10 chars @ 256
			workSheetSummary.setColumnWidth(5, 2560); // 10 chars @ 256
			workSheetSummary.setColumnWidth(6, 2560); // 10 chars @ 256
            workSheetSummary.setColumnWidth(7, 2560); // 10 chars @ 256
			workSheetSummary.setColumnWidth(8, 2560); // 10 chars @ 256

			workSheetDetail.setColumnWidth(0, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(1, 11520); // 45 chars @ 256
			workSheetDetail.setColumnWidth(2, 3072); // 12 chars @ 256
			workSheetDetail.setColumnWidth(3, 3072); // 12 chars @ 256
			workSheetDetail.setColumnWidth(4, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(5, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(6, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(7, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(8, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(9, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(10, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(11, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(12, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(13, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(14, 2560); // 10 chars @ 256

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheetDetail.getFooter().setLeft(
					"Copyright Example Company " + currentYear);

			// Print layout for the Detail sheet only: no gridlines, landscape A4, one page wide
			// and up to 200 pages tall.
			workSheetDetail.setDisplayGridlines(false);
			workSheetDetail.setAutobreaks(true);
			workSheetDetail.setFitToPage(false);
			workSheetDetail.getPrintSetup().setFitWidth((short) 1);
			workSheetDetail.getPrintSetup().setFitHeight((short) 200);
			workSheetDetail.getPrintSetup().setLandscape(true);
			workSheetDetail.getPrintSetup().setPaperSize(
					HSSFPrintSetup.A4_PAPERSIZE);

			// Writes the whole workbook in one go. A write failure propagates to run, which
			// reports it.
			FileOutputStream fileOut = new FileOutputStream(exportFile
					.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// Only an export that was not cancelled is opened; a cancelled one is still saved.
			if (keepRunning)
				exportComplete();
		}

		/**
		 * Returns the RH&D charge per case for a warehouse and supplier, from the newest
		 * tblWarehouseRHD rate effective today or earlier. Because SupplierID sorts descending,
		 * rows for this supplier come before generic rows with SupplierID 0, so a
		 * supplier-specific rate wins. The caseVolume argument receives the product's
		 * VolumeOfLiquid.
		 */
		private float getRHDCost(long warehouseID, long supplierID,
				float caseVolume, float casesPerPallet) throws Exception
		{
			LightAmountField rhdCost = new LightAmountField();
			rhdCost.setAmountFormat(Params.amountFormat);

			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			boolean foundRHD = false;
			float cost = 0;
			int costPer = 0;
			float halfRateVolume = 0;

			String query = " select tblWarehouseRHD.Cost, "
					+ "       tblWarehouseRHD.CostPer, "
					+ "       tblWarehouse.HalfRateVolume " + "from "
					+ "  tblWarehouseRHD, " + "       tblWarehouse " + "where "
					+ " tblWarehouse.ID = tblWarehouseRHD.WarehouseID and "
					+ "   tblWarehouseRHD.WarehouseID = " + warehouseID
					+ " and "
					+ "   (tblWarehouseRHD.SupplierID is null or "
					+ "tblWarehouseRHD.SupplierID = 0 or "
					+ "tblWarehouseRHD.SupplierID = " + supplierID
					+ ") and " + "   tblWarehouseRHD.EffectiveDate <= "
					+ today.getDBQueryDate() + " "
					+ "order by tblWarehouseRHD.SupplierID desc, "
					+ "tblWarehouseRHD.EffectiveDate desc";
			try
			{
				ResultSet resultSet = Params.db_statement2
						.executeQuery(query);
				if (resultSet.next())
				{
					cost = resultSet.getFloat(1);
					costPer = resultSet.getInt(2);
					halfRateVolume = resultSet.getFloat(3);
					foundRHD = true;
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			// A missing rate fails the whole export instead of counting as zero.
			if (!foundRHD)
				throw new Exception("No matching warehouse RH&D details found");

			// The half rate applies when the warehouse defines a HalfRateVolume and the product's
			// volume is at or below it; a HalfRateVolume of 0 turns it off.
			if (halfRateVolume != 0 && caseVolume <= halfRateVolume)
				cost = 0.5f * cost;

			// A per-case rate is used as it stands; a per-pallet rate is spread over the product's
			// cases per pallet. Example: 84.00 per pallet at 56 cases per pallet gives 1.50 per
			// case. Only costPer values 1 and 2 set an amount on rhdCost.
			if (costPer == 1) // "per case"
				rhdCost.setAmount(Params.round(cost, 2));
			else if (costPer == 2) // "per pallet"
			{
				if (casesPerPallet == 0)
					throw new Exception(
							"No cases per pallet defined for the product");
				rhdCost.setAmount(Params.round(cost / casesPerPallet, 2));
			}

			return (float) rhdCost.getAmount();
		}

		/**
		 * Same lookup, half-rate and per-pallet rules as getRHDCost, applied to
		 * tblWarehouseWeeklyStorage, giving the weekly storage cost per case. Example: a rate of
		 * 0.30 per case for a product at or below the warehouse's HalfRateVolume gives 0.15.
		 */
		private float getRentCost(long warehouseID, long supplierID,
				float caseVolume, float casesPerPallet, float rentWeeks)
				throws Exception
		{
			LightAmountField rentCost = new LightAmountField();
			rentCost.setAmountFormat(Params.amountFormat);

			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			boolean foundRent = false;
			float cost = 0;
			int costPer = 0;
			float halfRateVolume = 0;

			String query = " select tblWarehouseWeeklyStorage.Cost, "
					+ "       tblWarehouseWeeklyStorage.CostPer, "
					+ "       tblWarehouse.HalfRateVolume " + "from "
					+ "  tblWarehouseWeeklyStorage, "
					+ "       tblWarehouse " + "where "
					+ " tblWarehouse.ID = tblWarehouseWeeklyStorage.WarehouseID and "
					+ "   tblWarehouseWeeklyStorage.WarehouseID = "
					+ warehouseID
					+ " and "
					+ "   (tblWarehouseWeeklyStorage.SupplierID is null or "
					+ "tblWarehouseWeeklyStorage.SupplierID = 0 or "
					+ "tblWarehouseWeeklyStorage.SupplierID = " + supplierID
					+ ") and " + "   tblWarehouseWeeklyStorage.EffectiveDate <= "
					+ today.getDBQueryDate() + " "
					+ "order by tblWarehouseWeeklyStorage.SupplierID desc, "
					+ "tblWarehouseWeeklyStorage.EffectiveDate desc";
			try
			{
				ResultSet resultSet = Params.db_statement2
						.executeQuery(query);
				if (resultSet.next())
				{
					cost = resultSet.getFloat(1);
					costPer = resultSet.getInt(2);
					halfRateVolume = resultSet.getFloat(3);
					foundRent = true;
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			if (!foundRent)
				throw new Exception("No matching warehouse rent details found");

			if (halfRateVolume != 0 && caseVolume <= halfRateVolume)
				cost = 0.5f * cost;

			if (costPer == 1) // "per case"
				rentCost.setAmount(Params.round(cost, 2));
			else if (costPer == 2) // "per pallet"
			{
				if (casesPerPallet == 0)
					throw new Exception(
							"No cases per pallet defined for the product");
				rentCost.setAmount(Params.round(cost / casesPerPallet, 2));
			}

			return (float) rentCost.getAmount();
		}
		
		/**
		 * Average cases ordered per week for one product at one warehouse over the ten weeks up to
		 * now. Net bottles on each sales order item placed in that window are converted to cases,
		 * and the sum is divided by 10. Example: 240 net bottles at 12 per case is 20 cases, or
		 * 2.00 per week. With no orders the result is 0.
		 */
		private float getNumCasesOrderedPerWeek(long productID, long warehouseID, int numBottlesPerCase) throws Exception
		{
			int numWeeks = 10;
			Calendar from = Calendar.getInstance();
			Calendar to   = Calendar.getInstance();
			// from is ten weeks before the current moment and to is now. Both become database
			// query dates for a BETWEEN filter, which includes both ends.
			from.add(Calendar.WEEK_OF_YEAR, (numWeeks * -1));

			LightDateField orderFromDate = new LightDateField();
			LightDateField orderToDate = new LightDateField();
			LightDateField orderPlacedDate = new LightDateField();
			orderFromDate.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter, Params.dateDBFormat);
			orderToDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			orderPlacedDate.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter, Params.dateDBFormat);
			orderFromDate.setDate(from);
			orderToDate.setDate(to);
			
			float totalCasesSold = 0;
			String query2 = " select tblSalesOrder.OrderPlacedDate,"
					+ "\t     tblSalesOrderItem.CasesOrdered,"
					+ "\t     tblSalesOrderItem.BottlesOrdered,"
					+ "\t     tblSalesOrderItem.NetTotalBottlesOrdered "
					+ "from "
					+ "  tblSalesOrderItem left join tblSalesOrder on "
					+ "    tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID "
					+ "where "
					+ " tblSalesOrderItem.ProductID = " + productID
					+ " and "
					+ "   tblSalesOrder.WarehouseID = " + warehouseID
					+ " and "
					+ "   tblSalesOrder.OrderPlacedDate between "
					+ orderFromDate.getDBQueryDate()
					+ "\t\t\t\t\t   and "
					+ orderToDate.getDBQueryDate() + " "
					+ "order by\t"
					+ "tblSalesOrder.OrderPlacedDate";
			try
			{
				
				ResultSet resultSet2 = Params.db_statement2
						.executeQuery(query2);
				while (resultSet2.next())
				{
					orderPlacedDate.setDate(resultSet2.getDate(1));
					resultSet2.getInt(2);
					resultSet2.getInt(3);
					int netTotalBottlesOrdered = resultSet2.getInt(4);
					// Only NetTotalBottlesOrdered counts. The float cast keeps part cases, so 18
					// bottles at 12 per case adds 1.5.
					totalCasesSold += (float)netTotalBottlesOrdered / numBottlesPerCase;
				}
				resultSet2.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			
			return(totalCasesSold / ((float)numWeeks *1.0f));
		}
	}
}
