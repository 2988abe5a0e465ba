/*
 * Builds a dialog that exports national account records to an Excel workbook, filtered by account
 * manager and by active status. When the dialog opens, the user list is loaded into the manager
 * combo box. Start launches WriteFileThread, which counts matching rows in init(), then writes
 * styled rows in createFile(), updating the progress bar after each one. The thread and the dialog
 * share recordCount, numberOfRecords, exportFile and the cancel flag. The count query and the row
 * query must apply the same filters so that the progress percentage ends at 100.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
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

import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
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
 * Holds the filter widgets, the user lookup lists and the progress state for one export dialog;
 * the constructor builds and shows the dialog.
 */
public class ExportNationalAccountMatrixToExcel {
	/**
	 * Index 0 is a blank "any" choice, so the YES and NO constants below match the combo box
	 * indexes 1 and 2 directly.
	 */
	public static final String[] booleanValues   = new String[] {"","Yes","No"}; 
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	public static final String booleanValue_YES_VAL = "Yes"; 
	public static final String booleanValue_NO_VAL = "No"; 
  											  				   
	private String 	        reportTitle = "National Account Matrix Report";
	/**
	 * Set by init() from the count query and used as the denominator in setProgress(); init()
	 * throws when it is zero, so it is never zero once rows are written.
	 */
	private int 	      	numberOfRecords = 0;
	/**
	 * Incremented once per exported row; it is not reset here, so a second Start in the same
	 * dialog continues from the previous total.
	 */
	private int 			recordCount = 0;
	
	private EscapeDialog	dialog;
	private JProgressBar    progressBar;
	private JLabel     		progressLabel;
	
	private AutoCompleteComboBox accountManager = new AutoCompleteComboBox(new Vector<String>());
	private JComboBox	   active          = new JComboBox(booleanValues);
	
	/**
	 * userIDs and userNames are parallel lists: the same index refers to the same user, and index
	 * 0 holds the blank "all managers" entry added by getUsers().
	 */
	private Vector<String>  userIDs 	= new Vector<String>();
	private Vector<String>  userNames	= new Vector<String>();
	
	private JButton         start       = new JButton("Start");
	private JButton         cancel      = new JButton("Cancel");
	/**
	 * Assigned at the start of createFile() and opened by exportComplete() once the workbook has
	 * been written.
	 */
	private File			exportFile  = null;

	/**
	 * Null until Start is pressed; the window listeners check for null before cancelling, but the
	 * Cancel button cannot be pressed before then because it starts disabled.
	 */
	private WriteFileThread writeFileThread = null;
	
	// Public constructor
	public ExportNationalAccountMatrixToExcel() {
		// Create the form
		createDialog();
	}
	
	private void createDialog() {
		// Params.frame is the owner window, and reportTitle doubles as the dialog caption and the
		// name passed to Params.getReportFile.
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		
		dialog.addWindowListener(new WindowAdapter() {
				// The user list is loaded only once the window is open, so a database error
				// appears as a message box over the visible dialog rather than from the
				// constructor.
				public void windowOpened(WindowEvent e) {
					try {
						getUsers();
					}
					catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

					}
				}
				// Closing the window during an export only sets the thread's stop flag; the thread
				// still saves the rows written so far but skips opening the file.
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
	    
		// The combo box is editable so the user can type to autocomplete, and strict mode is
		// switched on for the typed value.
		accountManager.setEditable(true);
	    accountManager.setBackground(Color.white);
	    accountManager.getEditor().getEditorComponent().setForeground(Params.titleColour);
	    accountManager.setFont(accountManager.getFont().deriveFont(Font.PLAIN));
	    accountManager.setStrict(true);
	    
		// The bar runs from 0 to 100 because setProgress() supplies a whole-number percentage.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);
		
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// Create button actions
		start.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						// checkMand() is called first so that any exception it throws lands in the
						// catch below and leaves the buttons as they were.
						checkMand();
					
						// Start is disabled while the thread runs so that only one WriteFileThread
						// is active at a time; run() enables it again if the export fails.
						start.setEnabled(false);
						cancel.setEnabled(true);
						
						writeFileThread = new WriteFileThread();
						writeFileThread.start();
					}
					catch(Exception ex) {
						start.setEnabled(true);
						cancel.setEnabled(false);

						// Display any exceptions that might have occured
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					writeFileThread.cancel();
				}
			});

		// Add components to panels
	    JPanel accountManagerPanel = new JPanel();
	    accountManagerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    accountManagerPanel.add(accountManager);

		JPanel activePanel = new JPanel();
		activePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		activePanel.add(active);
	    	    
		JPanel labelsPanel = new JPanel();
		// Two rows with a vertical gap of 7 keep each label level with its field in fieldsPanel,
		// which uses a gap of 3 because its panels are taller.
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Account manager: "));
		labelsPanel.add(new JLabel("Active accounts: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(accountManagerPanel);
		fieldsPanel.add(activePanel);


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

		// Add components to panel
		JPanel controlPanel = new JPanel();
		// The 50 and 35 pixel top and bottom border insets squeeze the two buttons to a smaller
		// height beside the detail box.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(50, 0, 35, 5));
		
		// Add panels to the content pane
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// Display the dialog
		dialog.pack();

		// Centre dialog on screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getSize() returns a new Dimension, so capping it here only affects the position
		// calculation, not the dialog's real size.
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		// Centres the dialog, e.g. a 600x200 dialog on a 1920x1080 screen is placed at (660, 440).
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		// Showing the dialog is the last step of construction, so every listener and component is
		// in place before the window opens and windowOpened fires.
		dialog.setVisible(true);
	}
	
	/**
	 * Reverse lookup of getUserID(): finds the ID's position in userIDs and returns the name at
	 * the same index, or "" when the ID is unknown; a null ID is treated as "", which matches the
	 * blank entry at index 0.
	 */
	private String getUserName(String userID) {
		String userName = "";
		
		if (userID == null) {
			userID = "";
		}
		int i = userIDs.indexOf(userID);
		if (i >= 0) {
			userName = userNames.elementAt(i);
		}
		
		return userName;
	}
	
	/**
	 * Maps a selected display name back to its ID through the parallel lists; if two users have
	 * the same name, indexOf finds the first, so the first ID is returned, and an unknown name
	 * gives "".
	 */
	private String getUserID(String userName) {
		String userID = "";
		
		if (userName == null) {
			userName = "";
		}
		int i = userNames.indexOf(userName);
		if (i >= 0) {
			userID = userIDs.elementAt(i);
		}
		
		return userID;
	}
	
	/**
	 * Rebuilds both lists from scratch on each call, so repeated calls do not add duplicates.
	 */
	private void getUsers() throws Exception {
		userIDs.removeAllElements();
		userNames.removeAllElements();
		
		// The blank first entry is what lets init() treat a selected index of 0 as "no manager
		// filter".
		userIDs.addElement("");
		userNames.addElement("");
		
		String query = " select UserID," +
					   "\t UserName" +
					   " from" +
					   "\t tblUser" +
					   " order by UserName";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				String userID   = resultSet.getString(1);
				String userName = resultSet.getString(2);
				
				if (userID != null) {
					userID = userID.trim();
				}
				if (userName != null) {
					userName = userName.trim();
				}
				// A user with a blank name is listed under their ID, e.g. ID "JS" with an empty
				// name appears as "JS", so getUserID("JS") still finds it.
				if ((userName == null || userName.equals("")) && userID != null) {
					userName = userID;
				}
				
				// Both lists are appended together, even when the ID is null, so their indexes
				// stay aligned.
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			
			resultSet.close();
		}
		catch(SQLException ex) {
			// Turns the SQLException into a plain Exception whose message also carries the SQL
			// state and the vendor error code; windowOpened shows that message.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// The combo box is filled only after the query succeeds; on a database error it keeps its
		// previous list.
		accountManager.setDataList(userNames);
		accountManager.setPreferredSize(new Dimension(200, 20));
				
	}
	
	private void checkMand() throws Exception {
	}
	
	/**
	 * Rounds recordCount / numberOfRecords to a whole percentage, e.g. 3 of 8 gives 37.5, which
	 * rounds to 38, so the bar reads "38%" and the label reads "3 records exported [out of 8]".
	 */
	private void setProgress() {
		Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100D));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		// NumberFormat.getInstance() uses the default locale, so large counts get that locale's
		// grouping separators.
		NumberFormat numberFormat = NumberFormat.getInstance();
		
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " +
							  numberFormat.format(numberOfRecords) + "]");
	}
	
	private void exportComplete() {
		try {
			// Opens the finished workbook in the desktop's associated application, and shows any
			// failure as an error message.
			Desktop.open(exportFile);
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}		
	}
	
    /**
     * Runs the message box on the Swing event thread via invokeLater, because the caller is the
     * worker thread.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {
        EventQueue.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				}
			});
    }

	/**
	 * Background worker that runs the count, then builds the workbook in memory and writes it to
	 * exportFile, so the dialog stays responsive. The fonts and styles are kept in fields, created
	 * once per workbook and shared by every cell.
	 */
	class WriteFileThread extends Thread {
	    /**
	     * Cleared by cancel(); createFile() checks it after each row to stop the loop, and again
	     * after saving to decide whether to open the file.
	     */
	    private boolean			keepRunning = true;
		private XSSFWorkbook   workBook = null;
		private XSSFSheet      workSheet = null;
		private XSSFRow        row = null;
		private XSSFFont	   titleFont = null;
		private XSSFFont	   normalFont = null;
		private XSSFFont	   boldFont = null;
		private XSSFCellStyle  titleStyle = null;
		private XSSFCellStyle  titleCenterStyle = null;
		private XSSFCellStyle  normalStyle = null;
		private XSSFCellStyle  normalCenterStyle = null;
		private XSSFCellStyle  normalRightStyle = null;
		private XSSFCellStyle  boldRightStyle = null;
		private XSSFCellStyle  wrapStyle = null;
		private XSSFCellStyle  amountStyle = null;
		private XSSFCellStyle  numberStyle = null;
		private XSSFCellStyle  boldAmountStyle = null;
		private XSSFCellStyle  percentStyle = null;
		
		@Override
		public void run() {
			try {
				init();
				createFile();
				
				// The dialog is disposed even after a cancelled export, because createFile()
				// returns normally when the loop is stopped.
				dialog.dispose();
			}
			catch(Exception e) {
				// On failure the buttons are restored so the user can change the filters and press
				// Start again; "No matching records found" from init() reaches the user this way.
				start.setEnabled(true);
				cancel.setEnabled(false);

				threadException(e.getMessage(), "Error");
			}
		}
		
		public void cancel() {
			keepRunning = false;
		}
		/**
		 * Each setCell overload creates the cell at the given column, stores the value and applies
		 * the shared style; the cell is returned so callers can change it further.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle	style, String value) {
			XSSFCell cell = row.createCell(column);
		    cell.setCellValue(new XSSFRichTextString(value));
		    cell.setCellStyle(style);
		    
		    return cell;
		}
		/**
		 * There is no int overload, so int arguments such as numberOfSites widen to float and are
		 * stored as numeric cells.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle	style, float value) {
			XSSFCell cell = row.createCell(column);
		    cell.setCellValue(value);
		    cell.setCellStyle(style);
		    
		    return cell;
		}
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle	style, boolean value) {
			XSSFCell cell = row.createCell(column);
		    cell.setCellValue(value);
		    cell.setCellStyle(style);
		    
		    return cell;
		}

		/**
		 * The formula text is given without a leading "=", as POI's setCellFormula expects.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle	style, String formula) {
			XSSFCell cell = row.createCell(column);
		    cell.setCellFormula(formula);
		    cell.setCellStyle(style);
		    
		    return cell;
		}
		
		/**
		 * Needs workBook and the three fonts to exist first; createFile() calls it after creating
		 * them. Every style has thin borders on all four sides, and they differ only in font,
		 * alignment, wrapping and number format.
		 */
		private void setCellStyles(String amountFormat) {
			// getFormat returns the workbook's index for a format string, adding the format if it
			// is new, so both DataFormat objects resolve against the same workbook table.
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
			// "#,##0" shows whole numbers with thousands separators, e.g. 1234 displays as 1,234.
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			// "0%" multiplies by 100 for display, so a stored 0.25 shows as 25%.
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}
		
		/**
		 * Must run before createFile(), because it sets numberOfRecords, the denominator used by
		 * setProgress().
		 */
		private void init() throws Exception {
			// Obtain the count of matching national account records
			numberOfRecords = 0;
			
			// The filters below are appended as "and" conditions of the where clause
			String countQuery = " select count(*)" +
								" from " +
								"  tblNationalAccount left join tblUser on" +
								"     tblUser.UserID = tblNationalAccount.AccountManager" +
								" where 1 = 1";
			
			// Index 0 is the blank entry, so any other selection adds an equality filter on the
			// manager's ID, which getUserID() looks up from the selected name.
			if (accountManager.getSelectedIndex() != 0) {
				countQuery = countQuery +
							 " and tblNationalAccount.AccountManager = '" + StringManager.SQLStringFormat(getUserID((String) accountManager.getSelectedItem())) + "'";
			}

			// Index 1 filters on Active = 'T' and index 2 on 'F'; index 0 adds no condition.
			if (active.getSelectedIndex() > 0) {
				if (active.getSelectedIndex() == booleanValue_YES) {
					countQuery = countQuery +
								 " and tblNationalAccount.Active = 'T'";
				}
				else if (active.getSelectedIndex() == booleanValue_NO) {
					countQuery = countQuery +
								 " and tblNationalAccount.Active = 'F'";
				}
			}
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
				
				// count(*) returns one row; if it is somehow missing, numberOfRecords stays 0 and
				// the check below aborts the export.
				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}
		
		/**
		 * Creates the workbook, fonts and styles, writes a title row and a header row, then one
		 * row per account, and finally saves the file and opens it. The filters must stay
		 * identical to those in init() so that recordCount ends equal to numberOfRecords.
		 */
		private void createFile() throws Exception {
			int rowId = 0;
			
			exportFile = Params.getReportFile(reportTitle);
			
			workBook = new XSSFWorkbook();
			// XSSF produces the .xlsx format; the whole sheet is held in memory until write()
			// below.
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
			
			// Two decimal places with thousands separators, used by the amount and bold amount
			// styles.
			String amountFormat = "#,##0.00";
			
			setCellStyles(amountFormat);
		
			row = workSheet.createRow(rowId);
			// The title spans columns 0 to 2; columns 1 and 2 still get styled blank cells so the
			// merged area shows borders all round.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
			setCell(row, (short) 0, titleStyle, reportTitle);
			setCell(row, (short) 1, titleStyle, "");
			setCell(row, (short) 2, titleStyle, "");

			// Row 1 is left empty as a gap, and the header row is row 2.
			rowId++;
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "National Account");
			setCell(row, (short) 1, titleCenterStyle, "Brand (If Applicable)");
			setCell(row, (short) 2, titleCenterStyle, "NAM");
			setCell(row, (short) 3, titleCenterStyle, "Active");
			setCell(row, (short) 4, titleCenterStyle, "Coverage");
			setCell(row, (short) 5, titleCenterStyle, "No. of Sites");
			setCell(row, (short) 6, titleCenterStyle, "Call Allowed");
			setCell(row, (short) 7, titleCenterStyle, "Drive Brand(s) Agreed");
			setCell(row, (short) 8, titleCenterStyle, "Other Brand(s) Stocked");
			setCell(row, (short) 9, titleCenterStyle, "Notes");
			setCell(row, (short) 10, titleCenterStyle, "Marketing Activation Plan");
			setCell(row, (short) 11, titleCenterStyle, "Customer Activation Plan");
			setCell(row, (short) 12, titleCenterStyle, "POS Available");
			
			rowId++;
			
			// The filters below are appended as "and" conditions of the where clause
			String query = " select tblNationalAccount.ID," +
						   "\t     tblNationalAccount.Name," +
						   "        tblNationalAccount.HOCustomerID," +
						   "        tblUser.UserName," +
						   "        tblNationalAccount.Active," +
						   "        tblNationalAccount.Coverage," +
						   "        tblNationalAccount.NumberOfSites," +
						   "        tblNationalAccount.CallAllowed," +
						   "        tblNationalAccount.POSAvailable," +
						   "        tblNationalAccount.AccountBrand," +
						   "        tblNationalAccount.Notes," +
						   "        tblNationalAccount.MarketingActivationPlan," +
						   "        tblNationalAccount.CustomerActivationPlan" +
						   " from " +
						   "  tblNationalAccount left join tblUser on" +
						   "     tblUser.UserID = tblNationalAccount.AccountManager" +
						   " where 1 = 1";
			
			if (accountManager.getSelectedIndex() != 0) {
				query = query +
						" and tblNationalAccount.AccountManager = '" + StringManager.SQLStringFormat(getUserID((String) accountManager.getSelectedItem())) + "'";
			}
			if (active.getSelectedIndex() > 0) {
				if (active.getSelectedIndex() == booleanValue_YES) {
					query = query + " and tblNationalAccount.Active = 'T'";
				}
				else if (active.getSelectedIndex() == booleanValue_NO) {
					query = query + " and tblNationalAccount.Active = 'F'";
				}
			}
			query = query + " order by tblNationalAccount.Name";
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				
				while (resultSet.next()) {
					resultSet.getLong(1);
			    	String nationalAccountName = resultSet.getString(2);
			    	// getLong and getInt return 0 for SQL NULL, so an account with no head office
			    	// customer looks up brands for customer 0, and a missing site count is written
			    	// as 0.
			    	long headOfficeCustomerID = resultSet.getLong(3);
			    	String accountManagerName = resultSet.getString(4);
			    	String activeStr = resultSet.getString(5);
			    	String coverage = resultSet.getString(6);			    
			    	int numberOfSites = resultSet.getInt(7);
			    	String callAllowedStr = resultSet.getString(8);
			    	String posAvailableStr = resultSet.getString(9);
			    	String accountBrand = resultSet.getString(10);
			    	String notes = resultSet.getString(11);
			    	String marketingActivationPlan = resultSet.getString(12);
			    	String customerActivationPlan = resultSet.getString(13);
			    	
					// The account name and manager name are trimmed but may stay null; the other
					// text fields become "" so that their cells are always written as text.
					if (nationalAccountName != null) {
						nationalAccountName = nationalAccountName.trim();
					}
					if (accountManagerName != null) {
						accountManagerName = accountManagerName.trim();
					}
					if (coverage != null) {
						coverage = coverage.trim();
					}
					else {
						coverage = "";
					}
					if (accountBrand != null) {
						accountBrand = accountBrand.trim();
					}
					else {
						accountBrand = "";
					}
					if (notes != null) {
						notes = notes.trim();
					}
					else {
						notes = "";
					}
					if (marketingActivationPlan != null) {
						marketingActivationPlan = marketingActivationPlan.trim();
					}
					else {
						marketingActivationPlan = "";
					}
					if (customerActivationPlan != null) {
						customerActivationPlan = customerActivationPlan.trim();
					}
					else {
						customerActivationPlan = "";
					}
					
					String active = "No";
					
					// Only an exact "T" counts as Yes; null, "F" or any other value, including a
					// lowercase "t", gives "No".
					if (activeStr != null && activeStr.equals("T")) {
						active = "Yes";
					}
					
					String callAllowed = "No";
					
					if (callAllowedStr != null && callAllowedStr.equals("T")) {
						callAllowed = "Yes";
					}
					
					String posAvailable = "No";
					
					if (posAvailableStr != null && posAvailableStr.equals("T")) {
						posAvailable = "Yes";
					}
					
					String driveBrands = "";
					String otherBrands = "";

					// DISTINCT combined with the description order lists each product once, in
					// alphabetical order, for the head office customer's stocked brands.
					String query2 = " select DISTINCT tblProduct.Description," +
									"        tblProductLevel.Name" +
									" from " +
									"  (tblCustomerBrandStocked left join tblProduct on" +
									"     tblProduct.BrandID = tblCustomerBrandStocked.BrandID) left join tblProductLevel on" +
									"     tblProductLevel.ID = tblProduct.ProductLevelID" +
									" where " +
									" tblCustomerBrandStocked.CustomerID = " + headOfficeCustomerID +
									" order by tblProduct.Description";
					// The second Statement is used because running another query on db_statement
					// would close the outer resultSet that is still being read.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					
					while (resultSet2.next()) {
						String productDescription = resultSet2.getString(1);
						String productLevel = resultSet2.getString(2);
						
						// Rows with no product description are skipped. A level of "Drive",
						// compared after trimming and ignoring case, goes to the drive column and
						// everything else to the other column. For example, (Alpha, "drive "),
						// (Beta, null) and (Gamma, "Drive") give driveBrands "Alpha\nGamma" and
						// otherBrands "Beta".
						if (productDescription != null) {
							if (productLevel != null && productLevel.trim().equalsIgnoreCase("drive")) {
								// The newline is added only between entries, so a single brand has
								// no trailing break, and wrapStyle shows each brand on its own
								// line.
								if (!driveBrands.equals("")) {
									driveBrands = driveBrands + "\n";
								}
								driveBrands = driveBrands + productDescription.trim();
							}
							else {
								if (!otherBrands.equals("")) {
									otherBrands = otherBrands + "\n";
								}
								otherBrands = otherBrands + productDescription.trim();								
							}
						}
					}
					resultSet2.close();
			    	
					row = workSheet.createRow(rowId);
					setCell(row, (short) 0, wrapStyle, nationalAccountName);
					setCell(row, (short) 1, wrapStyle, accountBrand);
					setCell(row, (short) 2, wrapStyle, accountManagerName);
					setCell(row, (short) 3, normalCenterStyle, active);
					setCell(row, (short) 4, wrapStyle, coverage);
					setCell(row, (short) 5, numberStyle, numberOfSites);
					setCell(row, (short) 6, normalCenterStyle, callAllowed);
					setCell(row, (short) 7, wrapStyle, driveBrands);
					setCell(row, (short) 8, wrapStyle, otherBrands);
					setCell(row, (short) 9, wrapStyle, notes);
					setCell(row, (short) 10, wrapStyle, marketingActivationPlan);
					setCell(row, (short) 11, wrapStyle, customerActivationPlan);
					setCell(row, (short) 12, normalCenterStyle, posAvailable);
					
					rowId++;
		
					// The stop flag is checked after the row is written, so a cancelled export
					// still contains the row in progress, but recordCount and the progress bar do
					// not count it.
					if (!keepRunning) {
						break;
					}
					
					recordCount++;
					setProgress();
	
					// Pauses for one nanosecond after each row, giving up the processor briefly so
					// the dialog can repaint its progress.
					sleep(0, 1);
				}
				resultSet.close();
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception e) {
				// Non-SQL exceptions are rethrown unchanged, so run() shows their original
				// message.
				throw e;
			}

			// Widths are in 1/256ths of a character, so 5120 is 20 characters, 2560 is 10 and 8960
			// is 35, the widest being the brand, notes and plan text columns.
			workSheet.setColumnWidth(0, 5120);
			workSheet.setColumnWidth(1, 5120);
			workSheet.setColumnWidth(2, 3840);
			workSheet.setColumnWidth(3, 2560);
			workSheet.setColumnWidth(4, 3840);
			workSheet.setColumnWidth(5, 2560);
			workSheet.setColumnWidth(6, 2560);
			workSheet.setColumnWidth(7, 8960);
			workSheet.setColumnWidth(8, 8960);
			workSheet.setColumnWidth(9, 8960);
			workSheet.setColumnWidth(10, 8960);
			workSheet.setColumnWidth(11, 8960);
			workSheet.setColumnWidth(12, 2560);
			
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Example Company " + currentYear);
			workSheet.setDisplayGridlines(false);
			// Printing is set to portrait on A4; the HSSF paper size constant is applied to this
			// XSSF sheet's print setup.
			workSheet.getPrintSetup().setLandscape(false);
			workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
	
			// Write output file
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();
			
			// The file is opened only when the export finished without being cancelled.
			if (keepRunning) {
				exportComplete();
			}
		}												
	}
	
}
