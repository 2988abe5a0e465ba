/*
 * Builds a two-sheet Excel workbook that breaks the stock on hand into its raw materials, for one
 * warehouse or for all of them. The constructor loads the warehouse list into the combo box and
 * then shows a modal dialog. Start launches a WriteFileThread, which runs init and then
 * createFile. init counts the rows for the progress bar. createFile runs the grouped stock query,
 * writes one Detail row per product raw material line, totals each raw material in a sorted map
 * for the Summary sheet, then saves the file and opens it. The Cancel button and the dialog's
 * close events stop the thread through its keepRunning flag, which the row loop checks.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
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
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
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

/**
 * Reports > Stock > Stock deconstruction. The stock in hand (one warehouse or all) broken down
 * into the raw material products it is made of: for each product in stock, each of its raw
 * materials (Product > Raw materials > Products) with the quantity per case times the cases in
 * stock (Detail sheet), and the total of each raw material over all products (Summary sheet).
 */
public class ExportStockDeconstructionToExcel
{
	/**
	 * Used as the dialog title, as the start of the sheet titles, and to pick the output file
	 * through Params.getReportFile.
	 */
	private String reportTitle = "Stock Deconstruction Report";
	/**
	 * init sets this from the count query. setProgress divides recordCount by it.
	 */
	private int numberOfRecords = 0;
	/**
	 * createFile raises this once per detail row it writes.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private AutoCompleteComboBox warehouseParam = new AutoCompleteComboBox(new Vector());
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	private File exportFile = null;
	/**
	 * Null until Start is first pressed. The window listener checks for null, while the Cancel
	 * handler relies on Cancel being enabled only after Start has set this field.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * If the warehouse list fails to load, the error is shown and the dialog still opens, with the
	 * combo box keeping the empty list it was built with. The dialog is modal, so setVisible in
	 * createDialog blocks and the constructor returns only once the dialog is closed.
	 */
	public ExportStockDeconstructionToExcel()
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

	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, reportTitle, true); // true = modal
		// Either event stops a running export. windowClosed also fires when the thread disposes
		// the dialog at the end of its run, where the extra cancel changes nothing.
		dialog.addWindowListener(new java.awt.event.WindowAdapter()
		{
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
			public void actionPerformed(ActionEvent ae)
			{
				// A new thread is made on each press. Start is disabled at once so only one export
				// runs from this dialog at a time, and the catch restores both buttons if the
				// thread cannot be started.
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
			public void actionPerformed(ActionEvent ae)
			{
				// Only clears the flag. The thread stops after its current row, still writes the
				// rows done so far to the file, and skips opening it.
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
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(12, 0, 33, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// The clamped size is used only to centre the dialog; the dialog itself keeps its packed
		// size.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	/**
	 * Entry 0 is a blank name paired with ID 0, meaning all warehouses.
	 */
	private void getWarehouses() throws Exception
	{
		// Cleared first so that a repeated call does not add the entries twice.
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

				// Trimmed so that the text chosen in the combo box equals the stored name when
				// getWarehouseID compares them.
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
		// The combo box shows the names in name order, at the same positions as their IDs in
		// warehouseIDs.
		warehouseParam.setDataList(warehouseNames);
		warehouseParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Linear search by name, and the first equal name wins. Two warehouses with the same trimmed
	 * name both resolve to the earlier one in name order. An unknown name gives 0, the
	 * all-warehouses ID. The name must not be null.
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

	private void setProgress()
	{
		// Example: 37 of 200 records gives 18.5, which Math.round turns into 19, shown as 19%.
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
			// Opens the saved workbook with the desktop's associated program. A failure here
			// leaves the file in place and only reports the error.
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
		// Called from the export thread, so the message box is posted to the event dispatch thread
		// rather than shown from the worker.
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
	 * Runs the export off the event thread. Its fonts and styles belong to the single workbook it
	 * creates, so createFile builds them for each run before any cell is written.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel from the event thread and read by the row loop between rows.
		 */
		private boolean keepRunning = true;

		/**
		 * 0 means all warehouses. init sets it from the combo box selection.
		 */
		private int warehouseID = 0;

		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheetDetail = null;
		private XSSFSheet workSheetSummary = null;
		private XSSFRow row = null;

		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;

		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle amountStyle = null;

		public void run()
		{
			try
			{
				// init must run first. It sets warehouseID, which createFile's query and title
				// use, and numberOfRecords, which setProgress divides by.
				init();
				createFile();
				// Also reached after a cancelled run, so the dialog closes either way.
				dialog.dispose();
			}
			catch (Exception e)
			{
				// Turning Start back on lets the user try again after an error such as finding no
				// records.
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
			// The text is stored as rich text, and the style is applied after the value.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, float value)
		{
			// Int values such as caseQuantity widen to float and use this overload.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCellStyle createStyle(XSSFFont font)
		{
			// Every style starts with a thin border on all four sides and top alignment, so
			// neighbouring cells still draw a grid when gridlines are hidden.
			XSSFCellStyle style = workBook.createCellStyle();
			style.setFont(font);
			style.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			return style;
		}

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

			numberStyle = createStyle(normalFont);
			// #,##0 shows whole numbers with grouping, so 1234 shows as 1,234.
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));

			amountStyle = createStyle(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
		}

		private void init() throws Exception
		{
			// Index 0 is the blank entry, meaning all warehouses.
			if (warehouseParam.getSelectedIndex() > 0)
				warehouseID = getWarehouseID((String) warehouseParam.getSelectedItem());

			// One detail row for each raw material line of a product in stock, as grouped in
			// createFile.
			String countQuery = " select count(*) from "
					+ "  tblProductRawMaterial inner join tblRawMaterialProduct on "
					+ "    tblRawMaterialProduct.ID = tblProductRawMaterial.RawMaterialProductID"
					+ " where  tblProductRawMaterial.ProductID in"
					+ "   (select tblStock.ProductID from tblStock"
					+ "    inner join tblProduct on tblProduct.ID = tblStock.ProductID"
					+ "    where tblStock.TotalBottles > 0";
			// The warehouse filter and its placeholder are added only when a warehouse is chosen,
			// which keeps the placeholder count in step with the setInt below.
			if (warehouseID > 0)
				countQuery += " and tblStock.WarehouseID = ?";
			countQuery += ")";

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(countQuery);
				if (warehouseID > 0)
					statement.setInt(1, warehouseID);
				ResultSet resultSet = statement.executeQuery();
				if (resultSet.next())
					numberOfRecords = resultSet.getInt(1);
				resultSet.close();
				statement.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			// An empty result ends the export before any file is made. It also keeps setProgress
			// from dividing by zero.
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
		}

		private void createFile() throws Exception
		{
			// Both sheets are filled side by side, each with its own 0-based row cursor.
			int rowIdDetail = 0;
			int rowIdSummary = 0;

			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			exportFile = Params.getReportFile(reportTitle);
			workBook = new XSSFWorkbook();
			// Summary is created first, so it is the first sheet in the workbook.
			workSheetSummary = workBook.createSheet("Summary");
			workSheetDetail = workBook.createSheet("Detail");

			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 8);

			setCellStyles("#,##0.00");

			// Example: for one warehouse the title reads as the report title, the date text, " - "
			// and the warehouse name.
			String title = reportTitle + " " + today.getText();
			if (warehouseID > 0)
				title += " - " + warehouseParam.getSelectedItem();

			row = workSheetSummary.createRow(rowIdSummary);
			// The title spans both summary columns. Column 1 still gets an empty styled cell so
			// that the merged area's border is drawn on that side too.
			workSheetSummary.addMergedRegion(new CellRangeAddress(rowIdSummary, rowIdSummary, 0, 1));
			setCell(row, (short) 0, titleStyle, title);
			setCell(row, (short) 1, titleStyle, "");
			rowIdSummary++;

			// The second increment leaves a blank row between the title and the headings.
			rowIdSummary++;
			row = workSheetSummary.createRow(rowIdSummary);
			setCell(row, (short) 0, titleCenterStyle, "Raw Material");
			setCell(row, (short) 1, titleCenterStyle, "Quantity");
			rowIdSummary++;

			row = workSheetDetail.createRow(rowIdDetail);
			// Merges the title over the six detail columns, with an empty styled cell in each of
			// columns 1 to 5 for the border.
			workSheetDetail.addMergedRegion(new CellRangeAddress(rowIdDetail, rowIdDetail, 0, 5));
			setCell(row, (short) 0, titleStyle, title);
			for (short col = 1; col <= 5; col++)
				setCell(row, col, titleStyle, "");
			rowIdDetail++;

			rowIdDetail++;
			row = workSheetDetail.createRow(rowIdDetail);
			setCell(row, (short) 0, titleCenterStyle, "Code");
			setCell(row, (short) 1, titleCenterStyle, "Description");
			setCell(row, (short) 2, titleCenterStyle, "Cases In Stock");
			setCell(row, (short) 3, titleCenterStyle, "Raw Material");
			setCell(row, (short) 4, titleCenterStyle, "Quantity Per Case");
			setCell(row, (short) 5, titleCenterStyle, "Quantity");
			rowIdDetail++;

			// Each stock record of a product is joined to each of its raw material lines, so the
			// sum per line adds up the product's stock over the warehouses.
			String query = " select tblProduct.ID,"
					+ "\t tblProduct.ProductCode,"
					+ "\t tblProduct.Description,"
					+ "\t tblProduct.BottlesPerCase,"
					+ "\t tblRawMaterialProduct.ID,"
					+ "\t tblRawMaterialProduct.Description,"
					+ "\t tblProductRawMaterial.CaseQuantity,"
					+ "\t sum(tblStock.TotalBottles)"
					+ " from "
					+ "  ((tblStock inner join tblProduct on "
					+ "    tblStock.ProductID = tblProduct.ID)"
					+ " inner join tblProductRawMaterial on "
					+ "    tblProductRawMaterial.ProductID = tblProduct.ID)"
					+ " inner join tblRawMaterialProduct on "
					+ "    tblRawMaterialProduct.ID = tblProductRawMaterial.RawMaterialProductID"
					+ " where  tblStock.TotalBottles > 0";
			if (warehouseID > 0)
				query += " and tblStock.WarehouseID = ?";
			// Grouping by the product raw material line's own ID keeps two lines of the same raw
			// material on one product as two rows. Ordering by product ID after description keeps
			// each product's lines together even when two products share a description, and the
			// first-row test below depends on that.
			query += " group by tblProduct.ID,"
					+ "\t tblProduct.ProductCode,"
					+ "\t tblProduct.Description,"
					+ "\t tblProduct.BottlesPerCase,"
					+ "\t tblProductRawMaterial.ID,"
					+ "\t tblRawMaterialProduct.ID,"
					+ "\t tblRawMaterialProduct.Description,"
					+ "\t tblProductRawMaterial.CaseQuantity"
					+ " order by tblProduct.Description,"
					+ "\t   tblProduct.ID,"
					+ "\t   tblRawMaterialProduct.Description";

			// Raw material totals, in description order, for the summary sheet.
			TreeMap<String, float[]> rawMaterialTotals = new TreeMap<String, float[]>();
			// Starts at 0, so the first row counts as a new product unless its product ID is 0.
			long currentProductID = 0;

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(query);
				if (warehouseID > 0)
					statement.setInt(1, warehouseID);

				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next())
				{
					long productID = resultSet.getLong(1);
					String productCode = resultSet.getString(2);
					String productDescription = resultSet.getString(3);
					int bottlesPerCase = resultSet.getInt(4);
					long rawMaterialProductID = resultSet.getLong(5);
					String rawMaterialDescription = resultSet.getString(6);
					int caseQuantity = resultSet.getInt(7);
					int totalBottles = resultSet.getInt(8);

					if (productCode != null)
						productCode = productCode.trim();
					if (productDescription != null)
						productDescription = productDescription.trim();
					if (rawMaterialDescription != null)
						rawMaterialDescription = rawMaterialDescription.trim();
					else
						rawMaterialDescription = "";

					// Loose bottles count as part cases. Example: 30 bottles at 12 per case with
					// 2 per case of a raw material give 2.5 cases and 5.
					float casesInStock = (float) totalBottles / bottlesPerCase;
					float quantity = casesInStock * caseQuantity;

					// The code, description and cases are written on the product's first row only.
					row = workSheetDetail.createRow(rowIdDetail);
					if (productID != currentProductID)
					{
						setCell(row, (short) 0, normalCenterStyle, productCode);
						setCell(row, (short) 1, wrapStyle, productDescription);
						setCell(row, (short) 2, amountStyle, casesInStock);
					}
					else
					{
						// The blank cells still carry their styles, so the borders stay unbroken
						// down the product's rows.
						setCell(row, (short) 0, normalCenterStyle, "");
						setCell(row, (short) 1, wrapStyle, "");
						setCell(row, (short) 2, amountStyle, "");
					}
					setCell(row, (short) 3, wrapStyle, rawMaterialDescription);
					setCell(row, (short) 4, numberStyle, caseQuantity);
					setCell(row, (short) 5, amountStyle, quantity);
					rowIdDetail++;
					// Updated only after the row is written, so the next row is compared with this
					// one.
					currentProductID = productID;

					// The ID keeps raw materials that share a description apart.
					String key = rawMaterialDescription + "\0" + rawMaterialProductID;
					// The TreeMap sorts keys as text. The description comes first, and '\0' sorts
					// below every other character, so "Cork" lines come before "Cork A"; the ID
					// then follows as text, so among equal descriptions ID 10 sorts before 9. The
					// one-element float array lets the total grow in place without another put.
					float[] total = rawMaterialTotals.get(key);
					if (total == null)
						rawMaterialTotals.put(key, new float[] { quantity });
					else
						total[0] += quantity;

					// The check comes after the row and its total are recorded, so a cancelled run
					// keeps that row but does not count it.
					if (!keepRunning)
						break;
					recordCount++;
					setProgress();
					// A one-nanosecond pause after each row, between the progress update and the
					// next row.
					sleep(0, 1);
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

			// Summary rows follow the map's key order. Only the text before '\0' is written, so
			// the ID never shows.
			for (Map.Entry<String, float[]> entry : rawMaterialTotals.entrySet())
			{
				row = workSheetSummary.createRow(rowIdSummary);
				setCell(row, (short) 0, wrapStyle, entry.getKey().substring(0, entry.getKey().indexOf('\0')));
				setCell(row, (short) 1, amountStyle, entry.getValue()[0]);
				rowIdSummary++;
			}

			workSheetSummary.setColumnWidth(0, 11520); // 45 chars @ 256
			workSheetSummary.setColumnWidth(1, 3072); // 12 chars @ 256

			workSheetDetail.setColumnWidth(0, 2560); // 10 chars @ 256
			workSheetDetail.setColumnWidth(1, 11520); // 45 chars @ 256
			workSheetDetail.setColumnWidth(2, 3072); // 12 chars @ 256
			workSheetDetail.setColumnWidth(3, 11520); // 45 chars @ 256
			workSheetDetail.setColumnWidth(4, 3072); // 12 chars @ 256
			workSheetDetail.setColumnWidth(5, 3072); // 12 chars @ 256

			// Both sheet footers carry the current year.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheetSummary.getFooter().setLeft(
					"Copyright Example Company " + currentYear);
			workSheetDetail.getFooter().setLeft(
					"Copyright Example Company " + currentYear);

			workSheetSummary.setDisplayGridlines(false);
			workSheetDetail.setDisplayGridlines(false);
			// Only the Detail sheet gets automatic page breaks and landscape A4 printing.
			workSheetDetail.setAutobreaks(true);
			workSheetDetail.getPrintSetup().setLandscape(true);
			workSheetDetail.getPrintSetup().setPaperSize(
					HSSFPrintSetup.A4_PAPERSIZE);

			// The file is written even after a cancel and holds the rows done so far; only opening
			// it depends on keepRunning.
			FileOutputStream fileOut = new FileOutputStream(exportFile
					.getPath());
			workBook.write(fileOut);
			fileOut.close();

			if (keepRunning)
				exportComplete();
		}
	}
}
