/*
 * Lets the user pick a picking-confirmation CSV file, reconciles its lines with sales order items
 * in the database, and writes the outcome to a temporary spreadsheet that is opened at the end.
 * The constructor first shows a modal file chooser, then a modal progress dialog; opening that
 * dialog starts a worker thread, and the constructor returns only once the dialog closes. The
 * worker counts the file's records, builds the spreadsheet heading, merges CSV lines per sales
 * order number and rotation, and looks up each merged entry's ordered quantities. It then marks
 * matching lines as picked, commits, and appends the items still not picked. The dialog, progress
 * widgets, line counters and spreadsheet file are shared between the event thread and the worker,
 * and cancelling only clears a flag that the worker polls.
 */
package com.welrira.hsl;

import com.csvreader.CsvReader;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.usermodel.PrintSetup;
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

public class LoadLCBOrderPickingConfirmationFile
{
	/**
	 * Set only by the Okay button in chooseFilename; it stays null after Cancel or closing the
	 * chooser, and the constructor then does nothing more.
	 */
	private  String                 pickingConfirmationFilename         = null;
	private  File			        pickingConfirmationFile             = null;

	/**
	 * Created when the progress dialog opens, so it is null until then; every listener checks for
	 * null before calling cancel.
	 */
	private LoadLCBOrderPickingConfirmationFileThread loadLCBOrderPickingConfirmationFileThread = null;

	/**
	 * The progress dialog, built by progressDialog; loadException disposes it when a step fails.
	 */
	private EscapeDialog    dialog;
	private JProgressBar    progressBar;
	private JLabel          progressLabel;
	private TextArea        log = new TextArea(10, 5);
	private JButton		    cancelButton;

	/**
	 * numberOfLines is the record total from getRecordCount, empty records included; lineCount is
	 * the number of records consumed so far, header included. The worker writes both and
	 * setProgress divides one by the other.
	 */
	private int 		    numberOfLines = 0;
	private int 		    lineCount = 0;

	private int             commitRate = 100;
	private int             commitCount = 0;

	/**
	 * Temporary .xlsx created in the worker's init and registered in Params.tempFiles. It is
	 * written at the end of updateSalesOrderItems and opened by loadCompleted.
	 */
	private File            exceptionFile = null;

	/**
	 * Both dialogs are modal, so this constructor blocks first in chooseFilename and then in
	 * progressDialog until the load dialog is closed.
	 */
	public LoadLCBOrderPickingConfirmationFile() throws Exception
	{
		chooseFilename();

		// A null name means the chooser was cancelled or closed without a choice, so no file is
		// loaded and no dialog appears.
		if (pickingConfirmationFilename != null)
		{
			pickingConfirmationFile = new File(pickingConfirmationFilename);

			try
			{
				init();
				// Only opens the progress dialog; all parsing and database work happens on the
				// worker thread started from that dialog.
				loadPickingConfirmationData();
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
	}

	/**
	 * Builds a modal dialog around a JFileChooser and returns only after the dialog closes, with
	 * pickingConfirmationFilename either holding the chosen path or still null.
	 */
	private void chooseFilename()
	{
		pickingConfirmationFilename = null;

		final EscapeDialog  dialog = new EscapeDialog(Params.frame, "Order Picking Confirmation", true);
		final JFileChooser fc = new JFileChooser();

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		// The chooser's own approve and cancel buttons are hidden, so only the Okay and Cancel
		// buttons below can close the dialog.
		fc.setControlButtonsAreShown(false);

		JButton okay = new JButton("Okay");
		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				File selectedFile = fc.getSelectedFile();
				// An empty selection keeps the dialog open and shows an error, so Okay never
				// leaves a null path behind.
				if (selectedFile == null)
				{
					JOptionPane.showMessageDialog(Params.frame, "Please select a data file",  "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				pickingConfirmationFilename = fc.getSelectedFile().getPath();
				dialog.dispose();
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Disposing without setting the path leaves pickingConfirmationFilename null,
				// which the constructor reads as a cancel.
				dialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 10, 10));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel buttonDetailPanel = new JPanel();
		buttonDetailPanel.setLayout(new BorderLayout());
		buttonDetailPanel.add(buttonPanel, BorderLayout.NORTH);
		buttonDetailPanel.setBorder(new EmptyBorder(12, 0, 0, 0));

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout());
		dialogPanel.add(fc, BorderLayout.CENTER);
		dialogPanel.add(buttonDetailPanel, BorderLayout.EAST);
		dialogPanel.setBorder(new EmptyBorder(0, 0, 0, 10));

		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
			}

			public void windowClosing(WindowEvent e)
			{
			}
		});

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);

		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// getSize returns a copy, so these clamps change only the centring arithmetic, not the
		// dialog's size. For example, on a 1080-pixel-high screen a 1200-pixel dialog is treated
		// as 540 high, giving y = (1080 - 540) / 2 = 270.
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height/2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;

		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);

		dialog.setVisible(true); // this is a modal dialog and stalls here until the dialog is closed
	}

	private void init() throws Exception
	{
	}

	/**
	 * Starts the load indirectly: the progress dialog's windowOpened handler creates and starts
	 * the worker thread.
	 */
	private void loadPickingConfirmationData()
	{
		progressDialog();
	}

	/**
	 * Called by the worker after the database step succeeds without a cancel. It hands the
	 * spreadsheet to the desktop's default application and shows any failure to open it as an
	 * error message.
	 */
	private void loadCompleted()
	{
		if(exceptionFile != null)
		{
			try
			{
				Desktop.open(exceptionFile);
   			}
   			catch (Exception ex)
   			{
	   			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),   "Error", JOptionPane.ERROR_MESSAGE);
	   		}
		}
	}

	/**
	 * Builds the modal progress dialog with a progress bar, a cancel button, a status label and a
	 * log area, centres it and blocks in setVisible. The worker is tied to the window's lifecycle
	 * through the listener below.
	 */
	private void progressDialog()
	{
		dialog = new EscapeDialog(Params.frame, "Loading Order Picking Confirmation Data", true);

		dialog.addWindowListener(new WindowAdapter()
		{
			// Starting the worker here, rather than before setVisible, ensures the modal dialog is
			// on screen before the worker starts updating its widgets.
			public void windowOpened(WindowEvent e)
			{
				loadLCBOrderPickingConfirmationFileThread = new LoadLCBOrderPickingConfirmationFileThread();
				loadLCBOrderPickingConfirmationFileThread.start();
			}

			// Closing the window, or disposing it in loadException, both only ask the worker to
			// stop. The worker finishes its current record first.
			public void windowClosing(WindowEvent e)
			{
				if (loadLCBOrderPickingConfirmationFileThread!=null) loadLCBOrderPickingConfirmationFileThread.cancel();
			}

			public void windowClosed(WindowEvent e)
			{
				if (loadLCBOrderPickingConfirmationFileThread!=null) loadLCBOrderPickingConfirmationFileThread.cancel();
			}
		});

		// The range 0 to 100 matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(600, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic('C');
		cancelButton.setToolTipText("Cancel the loading of the file");
		cancelButton.addActionListener(new ActionListener()
		{
			// Only clears the worker's flag; the dialog stays open and the worker decides where to
			// stop.
			public void actionPerformed(ActionEvent ae)
			{
				if (loadLCBOrderPickingConfirmationFileThread!=null) loadLCBOrderPickingConfirmationFileThread.cancel();
			}
		});

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		progressPanel.add(cancelButton);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		progressBox.add(progressPanel);

		labelBox.add(labelPanel);

		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		JPanel logPanel = new JPanel();
		logPanel.setLayout(new BorderLayout(0, 0));
		logPanel.add(new JScrollPane(log), BorderLayout.CENTER);
		logPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().setLayout(new BorderLayout(0, 0));
		dialog.getContentPane().add(detailBox, BorderLayout.NORTH);
		dialog.getContentPane().add(logPanel, BorderLayout.CENTER);

		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height/2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;

		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);

		dialog.setVisible(true); // this is a modal dialog and stalls here until the dialog is closed
	}

	/**
	 * Rounds lineCount / numberOfLines to a whole percentage. For example, 37 of 200 lines gives
	 * 0.185 * 100 = 18.5, which rounds to 19 and shows "19%" with the label "37 lines processed
	 * [out of 200]".
	 */
	private void setProgress()
	{
		Double progressPct = new Double(Math.round(((double) lineCount / numberOfLines)*100));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();

		progressLabel.setText("    " + numberFormat.format(lineCount) + " lines processed [out of " + numberFormat.format(numberOfLines) + "]");
	}

	/**
	 * Used during the counting pass, before any percentage can be computed.
	 */
	private void setProgressLabel(String label)
	{
		progressLabel.setText(label);
	}

	/**
	 * Called from the worker thread, so the dispose and the message box are queued on the event
	 * dispatch thread. The progress dialog closes first and the error appears afterwards.
	 */
	private void loadException(String exceptionMessage, String exceptionTitle)
	{
		EventQueue.invokeLater(
			new Runnable()
			{
				public void run()
				{
					dialog.dispose();

					JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				}
			}
		);
	}

	/**
	 * Background worker that runs the count, parse, database and spreadsheet steps in order. It
	 * shares the outer class's counters, widgets and exceptionFile.
	 */
	class LoadLCBOrderPickingConfirmationFileThread extends Thread
	{
		/**
		 * One entry per distinct pair of sales order number and rotation number found in the file.
		 * The parse step fills it and the database step reads it.
		 */
		private Vector<SalesOrderItem> salesOrderItems = new Vector<SalesOrderItem>();

		/**
		 * Cleared by cancel from the event thread and checked after each CSV record and between
		 * steps.
		 */
		private boolean                keepRunning = true;

		private XSSFWorkbook               workBook = null;
		private XSSFSheet                  workSheet = null;
		/**
		 * Reused for each spreadsheet row being filled; rowId below is the index of the next row
		 * to create.
		 */
		private XSSFRow                    row = null;

		private XSSFFont                   reportTitleFont = null;

		private XSSFFont                   titleFont = null;
		private XSSFFont                   normalFont = null;

		private XSSFCellStyle              reportTitleStyle = null;
		private XSSFCellStyle              reportTitleCenterStyle = null;

		private XSSFCellStyle              titleCenterStyle = null;
		private XSSFCellStyle              titleLeftStyle = null;
		private XSSFCellStyle              titleRightStyle = null;

		private XSSFCellStyle              centerStyle = null;
		private XSSFCellStyle              wrapStyle = null;

		private XSSFCellStyle              amountStyle = null;
		private XSSFCellStyle              totalAmountStyle = null;

		/**
		 * After init this is 3: row 0 holds the title, row 1 is blank and row 2 holds the column
		 * headings.
		 */
		private int                        rowId = 0;

		public void run()
		{
			try
			{
				// A failure while counting, parsing or setting up the spreadsheet ends the run
				// before any database change, with the message shown by loadException.
				init();

				loadPickingConfirmationData();
			}
			catch (Exception ex)
			{
				cancelButton.setEnabled(false);

				loadException(ex.getMessage(), "Loading Order Picking Confirmation Data");
				return;
			}

			// The database update and report step runs only when the load step completed and was
			// not cancelled.
			if (keepRunning == false)
			{
				// After a cancel during parsing, no database update or spreadsheet is produced,
				// and the dialog stays open until the user closes it.
				cancelButton.setEnabled(false);
				return;
			}

			try
			{
				updateSalesOrderItems();
				cancelButton.setEnabled(false);
			}
			catch (Exception ex)
			{
				cancelButton.setEnabled(false);

				// The rollback's own failure is ignored so that the original error message is the
				// one reported.
				try
				{
					Params.db.rollback();
				}
				catch (SQLException e)
				{
				}

				loadException(ex.getMessage(), "Loading Order Picking Confirmation Data");
				return;
			}

			// A cancel during the database step does not stop it; the updates and the spreadsheet
			// are still completed, and the flag only skips opening the file.
			if (keepRunning) loadCompleted();
		}

		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * Must run before loadPickingConfirmationData: it sets numberOfLines for the percentages,
		 * creates exceptionFile and builds the workbook, styles and heading rows that the later
		 * steps append to.
		 */
		private void init() throws Exception
		{
			// A full first pass over the file, so the progress bar has a total before the real
			// parse starts.
			numberOfLines = getRecordCount(pickingConfirmationFile);

			exceptionFile = File.createTempFile("HSL", ".xlsx");

			Params.tempFiles.addElement(exceptionFile);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

			// The fonts are created before setCellStyles because the styles refer to them.
			reportTitleFont = workBook.createFont();
			reportTitleFont.setFontName("Calibri");
			reportTitleFont.setFontHeightInPoints((short) 12);
			reportTitleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			titleFont = workBook.createFont();
			titleFont.setFontName("Calibri");
			titleFont.setFontHeightInPoints((short) 10);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Calibri");
			normalFont.setFontHeightInPoints((short) 10);

			// Excel number format with thousands separators and two decimals, so 1234.5 displays
			// as 1,234.50.
			String amountFormat = "#,##0.00";

			setCellStyles(amountFormat);

			//==============
			// report title
			//==============

			row = workSheet.createRow(rowId);

			// Merges columns 0 to 3 of the title row, so the centred title spans all four report
			// columns.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 3));

			setCell(row, (short) 0, reportTitleCenterStyle, "LCB Picking Confirmation");

			rowId++;

			// The second increment leaves row 1 empty as a gap between the title and the headings.
			rowId++;

			//========
			// titles
			//========

			row = workSheet.createRow(rowId);

			setCell(row, (short) 0, titleCenterStyle, "Sales Order Number");
			setCell(row, (short) 1, titleCenterStyle, "Raised Date");
			setCell(row, (short) 2, titleCenterStyle, "Rotation");
			setCell(row, (short) 3, titleCenterStyle, "Description");

			rowId++;
		}

		/**
		 * Counts CSV records, reporting the count every 100 records through the status label. Any
		 * failure is rethrown as a plain Exception naming the file.
		 */
		private int getRecordCount(File f) throws Exception
		{
			int lineCount = 0;
			NumberFormat numberFormat = NumberFormat.getInstance();

			try
			{
				CsvReader fileData = new CsvReader(f.getPath());
				// Empty records are counted here, while the parse step skips them. The total
				// therefore covers every line of the file.
				fileData.setSkipEmptyRecords(false);

				while (fileData.readRecord())
				{
					lineCount++;

					if (lineCount % 100 == 0)
					{
						setProgressLabel("Preparing to load ... [" + numberFormat.format(lineCount) + "]");
					}
				}
				fileData.close();
			}
			catch (FileNotFoundException e)
			{
				throw new Exception("Error opening data file " + f.getName() + "\n" + e.getMessage());
			}
			catch (IOException e)
			{
				throw new Exception("Error reading data file " + f.getName() + "\n" + e.getMessage());
			}
			catch (Exception e)
			{
				throw new Exception("Error reading data file " + f.getName() + "\n" + e.getMessage());
			}

			return lineCount;
		}

		/**
		 * Parses every record after the header, checks that each numeric and date column can be
		 * read, and merges the quantities into salesOrderItems. Any bad value stops the whole load
		 * with the file name, line number and field named in the message.
		 */
		private void loadPickingConfirmationData() throws Exception
		{
			String                  documentRef;
			String                  productCode;
			String                  rotationNumber;
			int                     numCases;
			int                     numBottles;
			int                     lineNumber;
			LightDateField          orderDate = new LightDateField();
			float                   exciseDuty;
			float                   customsDuty;
			float                   vatAmount;
			float                   totalCharge;
			int                     invoiceCases;

			orderDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			try
			{
				CsvReader fileData = new CsvReader(pickingConfirmationFile.getPath());
				// The single header record is skipped first. That is why lineCount starts at 1
				// before the first data record is read.
				fileData.setSkipEmptyRecords(true);

				// skip the header

				fileData.skipRecord();

				int lineInvoiceCases;
				int totalBottles;

				lineCount++;

				while (fileData.readRecord())
				{
					// Column layout as read here: 2 is the sales order number, 3 the product code,
					// 4 the rotation number, 5 cases, 6 bottles, 7 line number, 8 order date, 9 to
					// 12 excise, customs, VAT and total charge, 13 and 14 invoice cases, and 16
					// total bottles. Columns 0, 1 and 15 are skipped.
					fileData.get(0);            // not used
					fileData.get(1);            // not used
					documentRef = fileData.get(2);
					productCode = fileData.get(3);
					rotationNumber = fileData.get(4);
					numCases = 0;

					try
					{
						// An empty field counts as 0; any other text that is not an integer stops
						// the load with the column's name and raw value.
						if (fileData.get(5).equals("") == false)
						{
							numCases = Integer.parseInt(fileData.get(5));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid number of cases:" + fileData.get(5));
					}

					numBottles = 0;

					try
					{
						if (fileData.get(6).equals("") == false)
						{
							numBottles = Integer.parseInt(fileData.get(6));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid number of bottles:" + fileData.get(6));
					}

					lineNumber = 0;

					try
					{
						if (fileData.get(7).equals("") == false)
						{
							lineNumber = Integer.parseInt(fileData.get(7));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid line number:" + fileData.get(7));
					}

					// Each of columns 7 to 16 must be readable as its type or the load stops, even
					// though only columns 2 to 6 reach the merged items below.
					try
					{
						orderDate.setDate(fileData.get(8));
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid order date:" + fileData.get(8));
					}

					exciseDuty = 0;

					try
					{
						if (fileData.get(9).equals("") == false)
						{
							exciseDuty = Float.parseFloat(fileData.get(9));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid excise duty:" + fileData.get(9));
					}

					customsDuty = 0;

					try
					{
						if (fileData.get(10).equals("") == false)
						{
							customsDuty = Float.parseFloat(fileData.get(10));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid customs duty:" + fileData.get(10));
					}

					vatAmount = 0;

					try
					{
						if (fileData.get(11).equals("") == false)
						{
							vatAmount = Float.parseFloat(fileData.get(11));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid VAT:" + fileData.get(11));
					}

					totalCharge = 0;

					try
					{
						if (fileData.get(12).equals("") == false)
						{
							totalCharge = Float.parseFloat(fileData.get(12));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid total charge:" + fileData.get(12));
					}

					invoiceCases = 0;

					try
					{
						if (fileData.get(13).equals("") == false)
						{
							invoiceCases = Integer.parseInt(fileData.get(13));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid invoice cases:" + fileData.get(13));
					}

					lineInvoiceCases = 0;

					try
					{
						if (fileData.get(14).equals("") == false)
						{
							lineInvoiceCases = Integer.parseInt(fileData.get(14));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid line invoice cases:" + fileData.get(14));
					}

					fileData.get(15);           // not used

					totalBottles = 0;

					try
					{
						if (fileData.get(16).equals("") == false)
						{
							totalBottles = Integer.parseInt(fileData.get(16));
						}
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid total bottles:" + fileData.get(16));
					}

					SalesOrderItem item;
					boolean exists = false;

					// Linear search for an existing entry with the same order number and rotation;
					// the product code is not part of the match.
					for (int i = 0; i < salesOrderItems.size(); i++)
					{
						item = salesOrderItems.elementAt(i);

						if (item.getSalesOrderNumber().equals(documentRef) &&
							item.getRotationNumber().equals(rotationNumber))
						{
							// Lines sharing an order and rotation are summed. For example, 2 cases
							// and 3 bottles, then 1 case and 0 bottles, become one entry with 3
							// cases and 3 bottles.
							item.setNumCases(item.getNumCases() + numCases);
							item.setNumBottles(item.getNumBottles() + numBottles);

							exists = true;
							break;
						}
					}

					if (exists == false)
					{
						// A new entry keeps the product code of the first line seen for its order
						// and rotation.
						salesOrderItems.addElement(new SalesOrderItem(documentRef, rotationNumber, productCode, numCases, numBottles));
					}

					lineCount++;

					setProgress();

					// The cancel check comes after the record has been merged, so a cancelled run
					// never leaves a record half applied.
					if (keepRunning == false)
					{
						break;
					}

					// Sleeps for 1 nanosecond after each record, giving the event thread a chance
					// to repaint the progress.
					sleep(0,1);
				}

				fileData.close();
			}
			catch (FileNotFoundException e)
			{
				throw new Exception("Error opening data file " + pickingConfirmationFile.getName() + "\n" + e.getMessage());
			}
			catch (IOException e)
			{
				// lineCount already includes the header, so lineCount + 1 is the failing record's
				// position. For example, a bad first data record is reported as Line:2.
				throw new Exception("Error reading data file " + pickingConfirmationFile.getName() + "\nLine:" + (lineCount + 1) + "\n" + e.getMessage());
			}
			catch (SQLException e)
			{
 				throw new Exception("Error reading data file " + pickingConfirmationFile.getName() + "\nLine:" + (lineCount + 1) + "\n" + e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
			}
			catch (Exception e)
			{
				throw new Exception("Error reading data file " + pickingConfirmationFile.getName() + "\nLine:" + (lineCount + 1) + "\n" + e.getMessage());
			}
		}

		/**
		 * For each merged entry, looks up the ordered cases and bottles for that sales order and
		 * rotation and compares products and bottle totals. Lines that match are flagged as
		 * picked, and a report row is added for every entry the query finds. It then commits,
		 * appends all still-unpicked items, and lays out and writes the spreadsheet.
		 */
		private void updateSalesOrderItems() throws Exception
		{
			String salesOrderNumber;
			String rotationNumber;
			String productCode;
			int    numCases;
			int    numBottles;

			int totalNumBottles = 0;

			String query = "";
			String saveStatement = "";

			for (int i = 0; i < salesOrderItems.size(); i++)
			{
				SalesOrderItem item = salesOrderItems.elementAt(i);

				salesOrderNumber = "'" + StringManager.SQLStringFormat(item.getSalesOrderNumber()) + "'";
				rotationNumber   = "'" + StringManager.SQLStringFormat(item.getRotationNumber()) + "'";
				productCode      =  item.getProductCode();
				numCases         =  item.getNumCases();
				numBottles       =  item.getNumBottles();

				boolean salesOrderItemFound = false;

				long salesOrderID = 0L;
				LightDateField orderPlacedDate = new LightDateField();
				orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

				long productID = 0L;
				String itemProductCode = null;
				String itemOldProductCode = null;
				int casesOrdered = 0;
				int bottlesOrdered = 0;
				int totalBottlesOrdered = 0;

				// Sums the ordered cases and bottles per order and product for this order number
				// and rotation, together with the product's bottles per case. Both codes are
				// needed for the comparison below.
				query =
					" select tblSalesOrder.ID," +
					"        tblSalesOrder.OrderPlacedDate," +
					"        tblProduct.ID," +
					"        tblProduct.ProductCode," +
					"        tblProduct.OldProductCode," +
					"        tblProduct.BottlesPerCase," +
					"        SUM(tblSalesOrderItem.CasesOrdered)," +
					"        SUM(tblSalesOrderItem.BottlesOrdered)" +
					" from   ((tblSalesOrderItem" +
					" left join tblSalesOrder on tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
					" left join tblStockItem on tblStockItem.ID = tblSalesOrderItem.StockItemID)" +
					" left join tblProduct on tblProduct.ID = tblSalesOrderItem.ProductID" +
					" where  tblSalesOrder.SalesOrderNumber = " + salesOrderNumber +
					" and    tblStockItem.RotationNumber = " + rotationNumber +
					" group by tblSalesOrder.ID," +
					"          tblSalesOrder.OrderPlacedDate," +
					"          tblProduct.ID," +
					"          tblProduct.ProductCode," +
					"          tblProduct.OldProductCode," +
					"          tblProduct.BottlesPerCase";

				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);

					// Only the first group is used. If the same order and rotation cover several
					// products, the others are not compared.
					if (resultSet.next())
					{
						salesOrderID = resultSet.getLong(1);
						orderPlacedDate.setDate(resultSet.getDate(2));
						productID = resultSet.getLong(3);
						itemProductCode = resultSet.getString(4);
						itemOldProductCode = resultSet.getString(5);
						int bottlesPerCase = resultSet.getInt(6);
						casesOrdered = resultSet.getInt(7);
						bottlesOrdered = resultSet.getInt(8);

						// Null codes become empty strings so that the equals checks below work
						// without a null test.
						if (itemProductCode != null)
						{
							itemProductCode = itemProductCode.trim();
						}
						else
						{
							itemProductCode = "";
						}

						if (itemOldProductCode != null)
						{
							itemOldProductCode = itemOldProductCode.trim();
						}
						else
						{
							itemOldProductCode = "";
						}

						// Both sides are converted to bottles. For example, with 12 bottles per
						// case, 5 cases and 2 bottles ordered gives 62, and a file total of 5
						// cases and 2 bottles also gives 62, so the line counts as picked.
						totalBottlesOrdered = (casesOrdered * bottlesPerCase) + bottlesOrdered;
						totalNumBottles = (numCases * bottlesPerCase) + numBottles;

						salesOrderItemFound = true;
					}

					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

				// An entry with no matching order and rotation in the database produces no report
				// row at all.
				if(salesOrderItemFound)
				{
					// The file's product code may match either the product's current code or its
					// old code.
					if(productCode.equals(itemProductCode) || productCode.equals(itemOldProductCode))
					{
						if(totalBottlesOrdered != totalNumBottles)
						{
							row = workSheet.createRow(rowId);

							setCell(row, (short) 0, centerStyle, item.getSalesOrderNumber());
							setCell(row, (short) 1, centerStyle, orderPlacedDate.getText());
							setCell(row, (short) 2, centerStyle, item.getRotationNumber());
							setCell(row, (short) 3, wrapStyle, "Total bottles ordered:" + totalBottlesOrdered + " does not match num bottles:" + totalNumBottles);

							rowId++;
						}
						else
						{
							// Marks the lines of this order for this product and the given
							// rotation.
							saveStatement =
								" update tblSalesOrderItem set" +
								"    PickedByWarehouse = 'T'" +
								" where  SalesOrderID = " + salesOrderID +
								" and    ProductID = " + productID +
								" and    StockItemID in (select ID from tblStockItem where RotationNumber = " + rotationNumber + ")";

							try
							{
								Params.db_statement.executeUpdate(saveStatement);
							}
							catch (SQLException ex)
							{
								// A rollback is attempted before the error is rethrown; run then
								// attempts one more rollback and shows the message.
								try
								{
									Params.db.rollback();
								}
								catch (SQLException e)
								{
								}

								throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
							}

							// Runs only after the item update succeeded, and marks the whole sales
							// order, not just the line.
							saveStatement =
								" update tblSalesOrder set" +
								"    ReceivedByLCB = 'T'" +
								" where  ID = " + salesOrderID;

							try
							{
								Params.db_statement.executeUpdate(saveStatement);
							}
							catch (SQLException ex)
							{
								try
								{
									Params.db.rollback();
								}
								catch (SQLException e)
								{
								}

								throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
							}

							row = workSheet.createRow(rowId);

							setCell(row, (short) 0, centerStyle, item.getSalesOrderNumber());
							setCell(row, (short) 1, centerStyle, orderPlacedDate.getText());
							setCell(row, (short) 2, centerStyle, item.getRotationNumber());
							setCell(row, (short) 3, wrapStyle, "Order item marked as picked");

							rowId++;
						}
					}
					else
					{
						row = workSheet.createRow(rowId);

						setCell(row, (short) 0, centerStyle, item.getSalesOrderNumber());
						setCell(row, (short) 1, centerStyle, orderPlacedDate.getText());
						setCell(row, (short) 2, centerStyle, item.getRotationNumber());
						setCell(row, (short) 3, wrapStyle, "Product code: " + itemProductCode + " does not match product code: " + productCode);

						rowId++;
					}
				}
			}

			// All the updates made in the loop above are committed together here; a failed commit
			// is rolled back and reported.
			try
			{
				Params.db.commit();
			}
			catch (SQLException ex)
			{
				try
				{
					Params.db.rollback();
				}
				catch (SQLException e)
				{
				}

				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			//==================================================
			// find all un-picked sales order items in warehouse
			//==================================================

			//--------------------------------------------
			// get the default stock warehouse information
			//--------------------------------------------

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// 0 stays when the parameters row is missing or holds no warehouse, and then the query
			// below is not restricted by warehouse.
			int warehouseID = 0;

			query =
				" select DefaultStockWarehouseID" +
				" from   tblParameters" +
				" where  ID = 1";

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
				{
					warehouseID = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Finds every sales order line still not flagged as picked, whether the flag is null
			// or 'F'. This includes lines of orders that never appeared in the file.
			query =
				" select tblSalesOrder.SalesOrderNumber," +
				"        tblSalesOrder.OrderPlacedDate," +
				"        tblStockItem.RotationNumber" +
				" from   ((tblSalesOrderItem" +
				" left join tblSalesOrder on tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
				" left join tblStockItem on tblStockItem.ID = tblSalesOrderItem.StockItemID)" +
				" left join tblProduct on tblProduct.ID = tblSalesOrderItem.ProductID" +
				" where  (tblSalesOrderItem.PickedByWarehouse is null or tblSalesOrderItem.PickedByWarehouse = 'F')";

			if (warehouseID != 0) query += " and    tblSalesOrder.WarehouseID = " + warehouseID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next())
				{
					salesOrderNumber = resultSet.getString(1);
					orderPlacedDate.setDate(resultSet.getDate(2));
					rotationNumber = resultSet.getString(3);

					// Missing order or rotation numbers are written as blank cells instead of
					// failing.
					if (salesOrderNumber != null)
					{
						salesOrderNumber = salesOrderNumber.trim();
					}
					else
					{
						salesOrderNumber = "";
					}

					if (rotationNumber != null)
					{
						rotationNumber = rotationNumber.trim();
					}
					else
					{
						rotationNumber = "";
					}

					row = workSheet.createRow(rowId);

					setCell(row, (short) 0, centerStyle, salesOrderNumber);
					setCell(row, (short) 1, centerStyle, orderPlacedDate.getText());
					setCell(row, (short) 2, centerStyle, rotationNumber);
					setCell(row, (short) 3, wrapStyle, "Order item not picked");

					rowId++;
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			//========================
			// set the column widths
			//========================

			workSheet.setColumnWidth((short) 0, (short) (256 * 15));
			// Widths are in 1/256ths of a character, so 256 * 15 gives a column about 15
			// characters wide.
			workSheet.setColumnWidth((short) 1, (short) (256 * 15));
			workSheet.setColumnWidth((short) 2, (short) (256 * 20));
			workSheet.setColumnWidth((short) 3, (short) (256 * 40));

			//===============
			// set the footer
			//===============

			LightDateTimeField now = new LightDateTimeField();
			// The footer's year comes from Params.getCurrentTime rather than the local clock.
			now.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			now.setDateTime(Params.getCurrentTime());

			int currentYear = now.getDateTime().get(Calendar.YEAR);

			workSheet.getFooter().setLeft("Copyright Acme Traders Co " + currentYear);

			//==========================
			// set the worksheet layout
			//==========================

			workSheet.setDisplayGridlines(false);

			// Margins are in inches, giving almost borderless pages.
			workSheet.setMargin(XSSFSheet.TopMargin, 0.1);
			workSheet.setMargin(XSSFSheet.BottomMargin, 0.1);
			workSheet.setMargin(XSSFSheet.LeftMargin, 0.1);
			workSheet.setMargin(XSSFSheet.RightMargin, 0.1);

			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(true);
			// Prints one page wide and up to 200 pages tall, in A4 landscape.
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);

			// repeat the first column and the title rows on every printed page

			workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);

			//=========================
			// write the exception file
			//=========================

			FileOutputStream fileOut = new FileOutputStream(exceptionFile.getPath());
			// The workbook exists only in memory until this point, so a failure in any earlier
			// step leaves the temporary file without this report.
			workBook.write(fileOut);
			fileOut.close();
		}

		/**
		 * Every text cell in the report goes through here; the style is applied after the value,
		 * and the new cell is returned for any further changes.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCell(XSSFRow row, int column, XSSFCellStyle style, float value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCellFormula(XSSFRow row, int column, XSSFCellStyle style, String formula)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Builds all cell styles from the fonts created in init, so it must run after those fonts
		 * exist; the two amount styles take their number format from amountFormat.
		 */
		private void setCellStyles(String amountFormat)
		{
			XSSFDataFormat amntFormat = workBook.createDataFormat();

			//------------------
			// report title row
			//------------------

			reportTitleStyle = workBook.createCellStyle();
			reportTitleStyle.setFont(reportTitleFont);
			reportTitleStyle.setWrapText(true);
			reportTitleStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);

			// Used for the merged title row in init; reportTitleStyle is the right-aligned
			// variant.
			reportTitleCenterStyle = workBook.createCellStyle();
			reportTitleCenterStyle.setFont(reportTitleFont);
			reportTitleCenterStyle.setWrapText(true);
			reportTitleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			//------------
			// title rows
			//------------

			titleCenterStyle = workBook.createCellStyle();
			// Heading cells get thin borders on all four sides, wrap and top alignment, like the
			// data cells below.
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			titleLeftStyle = workBook.createCellStyle();
			titleLeftStyle.setFont(titleFont);
			titleLeftStyle.setWrapText(true);
			titleLeftStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleLeftStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleLeftStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleLeftStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleLeftStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
			titleLeftStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			titleRightStyle = workBook.createCellStyle();
			titleRightStyle.setFont(titleFont);
			titleRightStyle.setWrapText(true);
			titleRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleRightStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
			titleRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			titleRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);

			//----------
			// cell row
			//----------

			centerStyle = workBook.createCellStyle();
			// Used for the order number, date and rotation columns of each report row; wrapStyle
			// below is used for the left-aligned message column.
			centerStyle.setFont(normalFont);
			centerStyle.setWrapText(true);
			centerStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			centerStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			centerStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			centerStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			centerStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			centerStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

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

			//----------
			// total row
			//----------

			totalAmountStyle = workBook.createCellStyle();
			// Same as amountStyle except for double top and bottom borders.
			totalAmountStyle.setFont(normalFont);
			totalAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			totalAmountStyle.setBorderTop(XSSFCellStyle.BORDER_DOUBLE);
			totalAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_DOUBLE);
			totalAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			totalAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			totalAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}
	}

	/**
	 * Merged quantities for one sales order number and rotation number. The first file line for
	 * that pair supplies the product code, and later lines add to the counts through the setters.
	 */
	class SalesOrderItem
	{
		private String salesOrderNumber;
		private String rotationNumber;
		private String productCode;
		private int    numCases;
		private int    numBottles;

		SalesOrderItem()
		{
		}

		SalesOrderItem
		(
			String salesOrderNumber,
			String rotationNumber,
			String productCode,
			int    numCases,
			int    numBottles
		)
		{
			this.salesOrderNumber   = salesOrderNumber;
			this.rotationNumber     = rotationNumber;
			this.productCode        = productCode;
			this.numCases           = numCases;
			this.numBottles         = numBottles;
		}

		public String getSalesOrderNumber()
		{
			return salesOrderNumber;
		}

		public String getRotationNumber()
		{
			return rotationNumber;
		}

		public String getProductCode()
		{
			return productCode;
		}

		public int getNumCases()
		{
			return numCases;
		}

		public int getNumBottles()
		{
			return numBottles;
		}

		/**
		 * Called while merging file lines, with the existing count plus the new line's count.
		 */
		public void setNumCases(int numCases)
		{
			this.numCases = numCases;
		}

		public void setNumBottles(int numBottles)
		{
			this.numBottles = numBottles;
		}
	}
}
