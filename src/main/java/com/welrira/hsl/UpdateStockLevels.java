/*
 * Shows a modal dialog where the user can pick a warehouse and a product code, then on Start runs
 * a background thread that rebuilds the whole-case, loose-bottle and total-bottle counts of each
 * matching stock row from its stock items. The constructor loads the warehouse list first and then
 * builds and shows the dialog, so it blocks until the dialog is disposed. The thread first counts
 * the matching rows in init so that setProgress has a divisor. It then updates the rows one by
 * one, sharing recordCount and numberOfRecords with the outer class. The Cancel button and closing
 * the window both clear a flag that the loop checks after each row.
 */
package com.welrira.hsl;

import com.welrira.textfields.FormattedTextField;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Recalculates the case and bottle totals of stock records from their stock items.
 */

public class UpdateStockLevels
{
	/**
	 * Set by init from the count query and used as the divisor in setProgress; init throws when it
	 * is zero, so the loop never runs with a zero divisor.
	 */
	private int numberOfRecords = 0;
	/**
	 * Incremented only after a stock row has been written and cancellation was not requested.
	 */
	private int recordCount = 0;


	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;

	/**
	 * Item 0 is a blank entry that means no warehouse filter; the remaining items are warehouse
	 * names in name order.
	 */
	private JComboBox warehouseParam = new JComboBox();
	private FormattedTextField productCodeParam = new FormattedTextField(6);

	/**
	 * Runs in parallel with the combo items and warehouseNames, so index i names the same
	 * warehouse in all three; index 0 is the blank entry with ID 0.
	 */
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String>   warehouseNames = new Vector<String>();

	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Null until Start is pressed; the window listeners guard against null, and the Cancel button
	 * is only enabled by the Start listener.
	 */
	private UpdateStockLevelsThread updateStockLevelsThread = null;


	/**    
	 * Constructor
	 * @param none
	 * @return none
	 * @exception none
	 */
	public UpdateStockLevels()
	{
		// A failure here is shown to the user but the dialog is still built, leaving only the
		// blank warehouse entry.
		try {
			getWarehouses();


		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}


		// Returns only after the dialog is disposed, because createDialog ends by showing a modal
		// dialog.
		createDialog();
	}

	/**    
	 * createDialog method
	 * @param none
	 * @return none
	 * @exception none
	 */
	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame,
				"Update Stock Levels",
				true);

		dialog.addWindowListener(
				new WindowAdapter()
				{

					public void windowOpened(WindowEvent e)
					{
					}

					// Closing and closed both cancel, so the loop stops whether the user closes
					// the window or the thread disposes it.
					public void windowClosing(WindowEvent e) 
					{
						if (updateStockLevelsThread != null)
							updateStockLevelsThread.cancel();
					}

					public void windowClosed(WindowEvent e) 
					{
						if (updateStockLevelsThread != null)
							updateStockLevelsThread.cancel();
					}
				});

		warehouseParam.setEditable(false);
		warehouseParam.setBackground(Color.white);
		warehouseParam.setFont(warehouseParam.getFont().deriveFont(Font.PLAIN));

		productCodeParam.setFormatStyle((byte) 0);

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try {
					start.setEnabled(false);
					cancel.setEnabled(true);

					// Each Start press creates a new thread; Start stays disabled while it runs
					// and is re-enabled by run only on failure.
					updateStockLevelsThread = new UpdateStockLevelsThread();
					updateStockLevelsThread.start();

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

		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Only sets the flag; the current stock row is still finished before the loop
				// exits.
				updateStockLevelsThread.cancel();
			}
		});


		JPanel  warehousePanel = new JPanel();
		warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehousePanel.add(warehouseParam);

		JPanel productCodePanel = new JPanel();
		productCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		productCodePanel.add(productCodeParam);

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Warehouse: "));
		labelsPanel.add(new JLabel("Product code: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(warehousePanel);
		fieldsPanel.add(productCodePanel);

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		paramPanel.add(labelsPanel);
		paramPanel.add(fieldsPanel);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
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

		detailBox.setBorder(new EmptyBorder(5,5,0,5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(33,0,33,5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// These sizes only affect centring, since the dialog is not resized; for example, a
		// 900-high dialog on a 768-high screen is treated as 384 high, placing its top at 192.
		if (dialogSize.height > screenSize.height )
			dialogSize.height = screenSize.height /2;

		if (dialogSize.width > screenSize.width )
			dialogSize.width = screenSize.width;

		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);

		// Blocks here while the modal dialog is open.
		dialog.setVisible(true);
	}

	/**    
	 * getWarehouses method
	 * @param none
	 * @return none
	 * @exception Exception
	 */
	private void getWarehouses() throws Exception
	{
		// The combo and both vectors are cleared and refilled together so their indexes stay
		// aligned, with the blank entry kept at index 0.
		warehouseParam.removeAllItems();

		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();

		warehouseParam.addItem("");
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");


		String query;

		query = " select ID,"+
				"	 Name"+
				" from"+
				"	 tblWarehouse"+
				" order by Name";

		try {

			ResultSet rs = Params.db_statement.executeQuery(query);

			while (rs.next()) {
				int id = rs.getInt(1);

				String name  = rs.getString(2);
				// A null name stays null in both the combo and the name list.
				if (name != null)
					name = name.trim();

				warehouseParam.addItem(name);

				warehouseIDs.addElement(new Integer(id));
				warehouseNames.addElement(name);
			}

			rs.close();

		} catch (SQLException ex) {
			// The SQL error is rethrown as a plain Exception with its message, SQL state and
			// vendor code, which the constructor then displays.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The width is kept from the loaded items, and the height is fixed at 21 pixels.
		warehouseParam.setPreferredSize(new Dimension((int)warehouseParam.getPreferredSize().getWidth(), 21));
	}

	/**    
	 * getWarehouseID method
	 * @param   String targetName
	 * @return  int
	 * @exception none
	 */
	private int getWarehouseID(String targetName)
	{
		// Searches the names in order and returns the ID of the first match; it returns 0 when
		// nothing matches, which is also the blank entry's ID.
		int id = 0;

		for (int i = 0; i < warehouseNames.size(); i++) {
			if (targetName.equals(warehouseNames.elementAt(i))) {
				id = warehouseIDs.elementAt(i).intValue();
				break;
			}
		}

		return id;
	}

	/**    
	 * setProgress method
	 * @param   none
	 * @return  none
	 * @exception none
	 */
	private void setProgress() 
	{
		// For example, 37 of 120 rows gives 30.83, which rounds to 31%.
		Double progressPct = new Double(Math.round((((double)recordCount / numberOfRecords) * 100)));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " +
				numberFormat.format(recordCount) +
				" records exported [out of " +
				numberFormat.format(numberOfRecords) +
				"]");
	}

	/**    
	 * updateComplete method
	 * @param   none
	 * @return  none
	 * @exception none
	 */
	private void updateComplete()
	{
	}

	/**    
	 * threadException method
	 * @param   String exceptionMessage
	 * @param   String exceptionTitle
	 * @return  none
	 * @exception none
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle)
	{
		// Called from the worker thread, so the message box is shown through the event queue.
		EventQueue.invokeLater(new Runnable()
				{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame,
						exceptionMessage,
						exceptionTitle,
						JOptionPane.ERROR_MESSAGE);
			}
				}
				);
	}

	/*********************************************************************
	 * 
	 * Update Stock Levels Thread
	 * 
	 *********************************************************************/
	class UpdateStockLevelsThread extends Thread
	{
		/**
		 * Cleared by cancel and read by the update loop after each stock row.
		 */
		private boolean keepRunning = true;

		/**    
		 * run method
		 * @param   none
		 * @return  none
		 * @exception none
		 */
		public void run() 
		{
			try {
				// On success the dialog is disposed, which lets the constructor return; on any
				// failure, including no matching rows, the buttons are reset so the user can
				// change the filters and press Start again.
				init();

				updateStockLevels();

				dialog.dispose();

			} catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);

				threadException(e.getMessage(), "Error");
			}
		}

		/**    
		 * cancel method
		 * @param   none
		 * @return  none
		 * @exception none
		 */
		public void cancel() 
		{
			keepRunning = false;
		}

		/**    
		 * init method
		 * @param   none
		 * @return  none
		 * @exception Exception
		 */
		private void init() throws Exception 
		{
			// Uses the same join and filters as updateStockLevels, so the count matches the rows
			// the loop will visit.
			String query = " select count(*)"+
					" from "+
					"  tblStock left join tblProduct on"+
					"     tblProduct.ID = tblStock.ProductID";

			String whereClause = null;

			// An index above 0 skips the blank entry, so choosing it applies no warehouse filter.
			if (warehouseParam.getSelectedIndex() > 0) {

				if (whereClause == null)
					whereClause = " where" +
					"	 tblStock.WarehouseID = " +
					getWarehouseID((String)warehouseParam.getSelectedItem());

				whereClause = whereClause +
				" and" +
				"	 tblStock.WarehouseID = " +
				getWarehouseID((String)warehouseParam.getSelectedItem());
			}

			if (!productCodeParam.getText().equals("")) {

				if (whereClause == null)
					whereClause = " where" +
					"	 tblProduct.ProductCode = '" +
					StringManager.SQLStringFormat(productCodeParam.getText()) +
					"'";
				else
					whereClause = whereClause +
					" and" +
					"	 tblProduct.ProductCode = '" +
					StringManager.SQLStringFormat(productCodeParam.getText()) +
					"'";
			}

			if (whereClause != null)
				query = query + whereClause;

			try {
				// Runs on db_statement2, the same statement that updateStockLevels later reads
				// from; db_statement is kept for updates.
				ResultSet rs = Params.db_statement2.executeQuery(query);

				if (rs.next())
					numberOfRecords = rs.getInt(1);

				rs.close();	

			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Zero matches are reported through run as an error, so no update pass starts.
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}

			return;
		}

		/**    
		 * updateStockLevels method
		 * @param   none
		 * @return  none
		 * @exception Exception
		 */
		private void updateStockLevels() throws Exception 
		{

			try {
						
				// Because of the left join, a stock row with no product reads BottlesPerCase as 0
				// from getInt, which turns off the case conversion below.
				String query = " select tblStock.ID,"+
						"        tblProduct.BottlesPerCase,"+
						"        tblProduct.ProductCode"+
						" from"+
						"   tblStock left join tblProduct on"+
						"     tblProduct.ID = tblStock.ProductID";

				String whereClause = null;

				if (warehouseParam.getSelectedIndex() > 0) {
					if (whereClause == null)
						whereClause = " where" +
						"	 tblStock.WarehouseID = " +
						getWarehouseID((String)warehouseParam.getSelectedItem());

					whereClause = whereClause +
					" and" +
					"	 tblStock.WarehouseID = " +
					getWarehouseID((String)warehouseParam.getSelectedItem());
				}

				if (!productCodeParam.getText().equals("")) {

					if (whereClause == null)
						whereClause = " where" +
						"	 tblProduct.ProductCode = '" +
						StringManager.SQLStringFormat(productCodeParam.getText()) +
						"'";
					else
						whereClause = whereClause +
						" and" +
						"	 tblProduct.ProductCode = '" +
						StringManager.SQLStringFormat(productCodeParam.getText()) +
						"'";
				}

				if (whereClause != null)
					query = query + whereClause;

				// The outer rows come from db_statement2, the items from db_statement3 and the
				// updates go through db_statement, so running an update does not close either open
				// result set.
				ResultSet rs = Params.db_statement2.executeQuery(query);

				while (rs.next()) {
				
					long stockID = rs.getLong(1);
				
					int bottlesPerCase = rs.getInt(2);
					String productCode = rs.getString(3);
				
					int wholeCases = 0;
					int looseBottles = 0;
					int totalBottles = 0;

					// Only items with bottles left are summed, so emptied items contribute nothing
					// to the stock totals.
					query = " select ID,"+
							"        WholeCases,"+
							"        LooseBottles,"+
							"        TotalBottles"+
							" from"+
							"   tblStockItem"+
							" where"+
							"  StockID = " + stockID +
							" and"+
							"    TotalBottles > 0";
					
					ResultSet rs2 = Params.db_statement3.executeQuery(query);
				
					while (rs2.next()) {

						long stockItemID = rs2.getLong(1);
						
						int stockItemWholeCases = rs2.getInt(2);
						int stockItemLooseBottles = rs2.getInt(3);
						int stockItemTotalBottles = rs2.getInt(4);

						// Convert loose bottles that make up full cases into whole cases
						if (stockItemLooseBottles >= bottlesPerCase && bottlesPerCase > 0) {
							
							// For example, 14 loose bottles at 6 per case gives wc = 2, adding 2
							// whole cases and leaving 2 loose; TotalBottles is unchanged, and the
							// item row is only rewritten when such a conversion happens.
							int wc = (int)(Math.floor((double)stockItemLooseBottles/(double)bottlesPerCase));
							
							stockItemWholeCases = stockItemWholeCases + wc;
							stockItemLooseBottles = stockItemLooseBottles - (wc*bottlesPerCase);

							query = " update tblStockItem set"+
									"    WholeCases = " + stockItemWholeCases + "," +
									"        LooseBottles = " + stockItemLooseBottles + "," +
									"        TotalBottles = " + stockItemTotalBottles +
									" where"+
									"  ID = " + stockItemID;

							Params.db_statement.executeUpdate(query);
						}

						// The totals add the converted values, so the stock row gets the
						// normalised counts.
						wholeCases = wholeCases + stockItemWholeCases;
						looseBottles = looseBottles + stockItemLooseBottles;
						totalBottles = totalBottles + stockItemTotalBottles;
					}

					rs2.close();

					// Written even when no item has bottles, which sets all three counts to zero.
					query = " update tblStock set"+
							"    WholeCases = " + wholeCases + "," +
							"        LooseBottles = " + looseBottles + "," +
							"        TotalBottles = " + totalBottles +
							" where"+
							"  ID = " + stockID;

					Params.db_statement.executeUpdate(query);
				
					// The flag is checked after the row is written, so a cancelled row is saved
					// but not counted in recordCount.
					if (!keepRunning)
						break;

					recordCount++;
					setProgress();

			        // A brief sleep between rows lets other threads run.
			        sleep(0, 1);		// relinquish control											
				}

				rs.close();

				// Also reached after a cancel, so the rows already updated are committed.
				Params.db.commit();

			} catch (SQLException ex) {
				// A failed rollback is ignored so that the original error is the one reported.
				try {
					Params.db.rollback();
				} catch (SQLException ex2) {}

				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException ex2) {}

				throw ex;
			}

			// updateComplete is only called when the run was not cancelled.
			if (keepRunning) {
				updateComplete();	
			}

			return;
		}
	}

}
