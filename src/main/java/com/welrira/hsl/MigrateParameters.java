/*
 * Copies the parameters row with ID 1 from an old database into a new one, behind a modal progress
 * dialog. The constructor builds and shows the dialog. Start launches a worker thread that counts
 * the old tblParameters rows, then reads the ID 1 row. For each row it maps the old address type
 * IDs to new ones by matching description to name, looks up a default warehouse ID, and updates or
 * inserts ID 1 in the new database. The worker shares the counters and progress widgets with the
 * outer class and reports failures through threadException. Cancel or closing the window clears
 * the worker's keepRunning flag, which is checked once per row.
 */
package com.welrira.hsl;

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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class MigrateParameters {
	
	/**
	 * numberOfRecords is set by init and is the divisor in setProgress. recordCount counts rows
	 * written. commitCount counts rows since the last commit and goes back to 0 when it reaches
	 * commitRate.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0; 
	private int commitCount = 0;
	private int commitRate = 100;
	
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	
	/**
	 * Stays null until Start is pressed, which is why the window listener checks for null: the
	 * dialog can be closed before any worker exists.
	 */
	private MigrateDataThread migrateDataThread = null;
	
	public MigrateParameters(){
		createDialog();
	}
	
	private void createDialog(){
		
		// The true argument makes the dialog modal, so setVisible at the end of createDialog
		// blocks the constructor until the dialog is closed or disposed, while the worker thread
		// keeps running.
		dialog = new EscapeDialog(Params.frame, "Migrate Parameters", true);
		
		dialog.addWindowListener(new WindowAdapter(){
			public void windowOpened(WindowEvent we) {}
			// Both events stop the worker: closing covers the user shutting the window, and closed
			// also fires after run disposes the dialog, when setting the flag no longer has any
			// effect.
			public void windowClosing(WindowEvent we) {
				if (migrateDataThread != null){
					migrateDataThread.cancel();
				}
			}
			public void windowClosed(WindowEvent we) {
				if (migrateDataThread != null){
					migrateDataThread.cancel();
				}
			}
		});
		
		// The 0 to 100 range matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
		progressBar.setPreferredSize(new Dimension(450, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		start.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// startExport only creates and starts the thread, so this catch sees only a
				// failure to start it; errors raised during migration arrive through
				// threadException and leave Start disabled.
				try{
					start.setEnabled(false);
					cancel.setEnabled(true);
					startExport();
				}catch(Exception ex){
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		cancel.setMnemonic('S');
		// Cancel stays disabled until Start has created the worker, so its handler can rely on
		// migrateDataThread being set.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				migrateDataThread.cancel();
			}
		});
		
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2,0,0,5));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(20,0,5,5));
	
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// Worked example: on a 1080-pixel-high screen, a 1200-pixel-high dialog is treated as 540
		// high, giving y = (1080 - 540) / 2 = 270. The clamped sizes only position the dialog; its
		// size is not changed.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height){
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width){
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
		dialog.setVisible(true);
	}

	private void startExport() throws Exception{
		migrateDataThread = new MigrateDataThread();
		migrateDataThread.start();
	}

	/**
	 * Worked example: 37 of 50 rows gives 0.74 * 100 = 74, shown as "74%". numberOfRecords is
	 * never 0 here because init throws first. The label counts use default-locale grouping, such
	 * as 1,234 in an English locale.
	 */
	private void setProgress(){
		Double progressPct = new Double(Math.round((double)recordCount/(double)numberOfRecords * 100.0));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress+"%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    "+numberFormat.format(recordCount)+" records exported [out of "+numberFormat.format(numberOfRecords)+"]");
	}

	private void exportComplete(){
	}

	/**
	 * invokeLater puts the message box on the event dispatch thread even when the worker calls
	 * this. Its parent is Params.frame rather than the progress dialog.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle){
		EventQueue.invokeLater(new Runnable() {
			public void run(){
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	class MigrateDataThread extends Thread {

		/**
		 * Written by cancel from the event thread and read by the worker once per row, after that
		 * row has been saved.
		 */
		private boolean keepRunning = true;

		public MigrateDataThread(){
		}

		/**
		 * init must run before migrateData so the total used by setProgress is known. dispose is
		 * reached only on success; after a failure the dialog stays open behind the error message.
		 */
		public void run(){
			try{
				init();
				migrateData();
				dialog.dispose();
			}catch(Exception e){
				// Start is not re-enabled here, so after a failure the dialog has to be closed
				// before trying again.
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel(){
			keepRunning = false;
		}

		/**
		 * Counts every row in the old tblParameters, not only ID 1, and an empty table stops the
		 * run with the "No matching records found" error.
		 */
		private void init() throws Exception{
			String countQuery = " select count(*)"+
								" from   tblParameters";
			try{
				ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
				if (resultSet.next()) numberOfRecords = resultSet.getInt(1);
				resultSet.close();
			}catch (SQLException ex){
				// Wraps the SQLException in a plain Exception whose message carries the SQL state
				// in brackets and the vendor error code, the same format used throughout the
				// worker.
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ ex.getErrorCode());
			}
			if (numberOfRecords == 0){
				throw new Exception("No matching records found");
			}
		}

		private void migrateData() throws Exception{
			String query = " select FinancialYearStartMonth,"+
			       "        SupplierPurchaseOrderAddressTypeID,"+
			       "        WarehousePurchaseOrderAddressTypeID,"+
			       "        WarehouseSalesOrderAddressTypeID,"+
			       "        WarehouseTransferOrderAddressTypeID,"+
			       "        WarehouseTransferOrderContactTypeID,"+
			       "        ShippingCoPurchaseOrderAddressTypeID,"+
			       "        CustomerSalesOrderAddressTypeID,"+
			       "        CustomerSalesOrderContactTypeID,"+
			       "        LCBFTPHostname,"+
			       "        LCBFTPUsername,"+
			       "        LCBFTPPassword,"+
			       "        LCBEmailAddress,"+
			       "        CCEmailAddress"+
			       " from   tblParameters"+
			       " where  ID = 1";
			try{
				int financialYearStartMonth;
				int supplierPurchaseOrderAddressType;
				int warehousePurchaseOrderAddressType;
				int warehouseSalesOrderAddressType;
				int warehouseTransferOrderAddressType;
				int warehouseTransferOrderContactPosition;
				int shippingCoPurchaseOrderAddressType;
				int customerSalesOrderAddressType;
				int customerSalesOrderContactPosition;
				String ftpHostname;
				String ftpUsername;
				String ftpPwd;
				String LCBEmailAddress;
				String CCEmailAddress;
				// Columns are read by position, so indexes 1 to 14 must keep matching the order of
				// the select list above.
				ResultSet resultSet = Params.old_db_statement.executeQuery(query);
				while (resultSet.next()){
					financialYearStartMonth = resultSet.getInt(1);
					supplierPurchaseOrderAddressType = resultSet.getInt(2);
					warehousePurchaseOrderAddressType = resultSet.getInt(3);;
					warehouseSalesOrderAddressType = resultSet.getInt(4);;
					warehouseTransferOrderAddressType = resultSet.getInt(5);;
					warehouseTransferOrderContactPosition = resultSet.getInt(6);;
					shippingCoPurchaseOrderAddressType = resultSet.getInt(7);;
					customerSalesOrderAddressType = resultSet.getInt(8);;
					customerSalesOrderContactPosition = resultSet.getInt(9);;
					ftpHostname = resultSet.getString(10);
					ftpUsername = resultSet.getString(11);
					ftpPwd = resultSet.getString(12);
					LCBEmailAddress = resultSet.getString(13);
					CCEmailAddress = resultSet.getString(14);

					// Stays 0 when the new database has no warehouse with that name, and 0 is then
					// written as the default stock warehouse.
					int defaultStockWarehouseID = 0;  // default stock warehouse in the new database
					String query2 = " select ID"+
									" from   tblWarehouse"+
									" where  Name = '.London City Bond Ltd Olympus'";
					// The old-database result set is still open on old_db_statement, so this
					// lookup runs on the new database's statement. In JDBC, executing again on the
					// same Statement closes its current ResultSet.
					ResultSet resultSet2 = Params.db_statement.executeQuery(query2);
					if (resultSet2.next()) defaultStockWarehouseID = resultSet2.getInt(1); 
					resultSet2.close();

					migrateParameters(financialYearStartMonth, 
								defaultStockWarehouseID,
								supplierPurchaseOrderAddressType, 
								warehousePurchaseOrderAddressType,
								warehouseSalesOrderAddressType,
								warehouseTransferOrderAddressType,
								warehouseTransferOrderContactPosition, 
								shippingCoPurchaseOrderAddressType,
								customerSalesOrderAddressType,
								customerSalesOrderContactPosition,
								ftpHostname,
								ftpUsername,
								ftpPwd,
								LCBEmailAddress,
								CCEmailAddress);
					
					// The check comes after migrateParameters, so a cancelled row has already been
					// written. The break skips the counters, and the commit after the loop still
					// commits everything written so far.
					if (!keepRunning) break;					
					commitCount ++;
					// Commits once every commitRate (100) rows. With a single row the counter
					// stops at 1, and the commit after the loop does the work.
					if (commitCount == commitRate){
						Params.db.commit();
						commitCount = 0;
					}
					recordCount ++;
					setProgress();
					// Pauses for 1 nanosecond per row between progress updates.
					sleep(0, 1);
				}
				resultSet.close();
				Params.db.commit();
			}catch (SQLException ex){
				// Rolls back before rethrowing and ignores a failed rollback, so the original
				// error is the one reported. Exceptions rethrown by migrateParameters land in the
				// second catch and roll back again.
				try{Params.db.rollback();}catch(SQLException e){}
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ ex.getErrorCode());
			}catch (Exception ex){
				try{Params.db.rollback();}catch(SQLException e){}
				throw ex;
			}
			// exportComplete runs only when the loop was not cancelled.
			if (keepRunning) exportComplete(); 
		}
		
		private void migrateParameters(int financialYearStartMonth, 
								       int defaultStockWarehouseID,
								       int oldSupplierPurchaseOrderAddressType, 
								       int oldWarehousePurchaseOrderAddressType,
								       int oldWarehouseSalesOrderAddressType,
								       int oldWarehouseTransferOrderAddressType,
								       int warehouseTransferOrderContactPosition, 
								       int oldShippingCoPurchaseOrderAddressType,
								       int oldCustomerSalesOrderAddressType,
								       int customerSalesOrderContactPosition,
								       String ftpHostname,
								       String ftpUsername,
								       String ftpPassword,
								       String LCBEmailAddress,
								       String CCEmailAddress) throws Exception{

			// A null string is left null, and string concatenation then writes the text null into
			// the statement, storing SQL NULL. Other values are trimmed, passed through
			// SQLStringFormat and wrapped in single quotes.
			if (ftpHostname != null) ftpHostname = "'"+StringManager.SQLStringFormat(ftpHostname.trim())+"'";
			if (ftpUsername != null) ftpUsername = "'"+StringManager.SQLStringFormat(ftpUsername.trim())+"'";
			if (ftpPassword != null) ftpPassword = "'"+StringManager.SQLStringFormat(ftpPassword.trim())+"'";
			if (LCBEmailAddress != null) LCBEmailAddress = "'"+StringManager.SQLStringFormat(LCBEmailAddress.trim())+"'";
			if (CCEmailAddress != null) CCEmailAddress = "'"+StringManager.SQLStringFormat(CCEmailAddress.trim())+"'";

			// Each address type ID is translated through getAddressType, while the two contact
			// position values are written unchanged.
			int supplierPurchaseOrderAddressType = getAddressType(oldSupplierPurchaseOrderAddressType); 
			int warehousePurchaseOrderAddressType = getAddressType(oldWarehousePurchaseOrderAddressType); 
			int warehouseSalesOrderAddressType = getAddressType(oldWarehouseSalesOrderAddressType); 
			int warehouseTransferOrderAddressType = getAddressType(oldWarehouseTransferOrderAddressType); 
			int shippingCoPurchaseOrderAddressType = getAddressType(oldShippingCoPurchaseOrderAddressType); 
			int customerSalesOrderAddressType = getAddressType(oldCustomerSalesOrderAddressType); 

			String saveStatement = "";
			boolean exists = false;
			// Whether a new row with ID 1 exists decides between update and insert, so a second
			// run overwrites that row instead of adding another.
			String query = " select 0"+
						   " from   tblParameters"+
						   " where  ID = 1";
			try{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())	exists = true;
				resultSet.close();
				if (exists){
					saveStatement = 
						" update tblParameters set"+ 
						"    FinancialYearStartMonth = "+financialYearStartMonth+","+
						"        DefaultStockWarehouseID = "+defaultStockWarehouseID+","+
						"	     SupplierPurchaseOrderAddressTypeID = "+supplierPurchaseOrderAddressType+","+
						"	     WarehousePurchaseOrderAddressTypeID = "+warehousePurchaseOrderAddressType+","+
						"	     WarehouseSalesOrderAddressTypeID = "+warehouseSalesOrderAddressType+","+
						"	     WarehouseTransferOrderAddressTypeID = "+warehouseTransferOrderAddressType+","+
						"	     WarehouseTransferOrderContactPositionID = "+warehouseTransferOrderContactPosition+","+
						"	     ShippingCoPurchaseOrderAddressTypeID = "+shippingCoPurchaseOrderAddressType+","+
						"	     CustomerSalesOrderAddressTypeID = "+customerSalesOrderAddressType+","+
						"	     CustomerSalesOrderContactPositionID = "+customerSalesOrderContactPosition+","+
						"	     LCBFTPHostname = "+ftpHostname+","+
						"	     LCBFTPUsername = "+ftpUsername+","+
						"	     LCBFTPPassword = "+ftpPassword+","+
						"	     LCBEmailAddress = "+LCBEmailAddress+","+
						"	     CCEmailAddress = "+CCEmailAddress+
						" where  ID = 1";
					Params.db_statement.executeUpdate(saveStatement);
				}else{
					saveStatement =
						" insert into tblParameters"+
						"   (ID,"+
						"    FinancialYearStartMonth,"+
						"    DefaultStockWarehouseID,"+
						"	 SupplierPurchaseOrderAddressTypeID,"+
						"	 WarehousePurchaseOrderAddressTypeID,"+
						"	 WarehouseSalesOrderAddressTypeID,"+
						"	 WarehouseTransferOrderAddressTypeID,"+
						"	 WarehouseTransferOrderContactPositionID,"+
						"	 ShippingCoPurchaseOrderAddressTypeID,"+
						"	 CustomerSalesOrderAddressTypeID,"+
						"	 CustomerSalesOrderContactPositionID,"+ 
						"	 LCBFTPHostname,"+ 
						"	 LCBFTPUsername,"+
						"	 LCBFTPPassword,"+ 
						"	 LCBEmailAddress,"+ 
						"	 CCEmailAddress)"+
						" values (1,"+ 
						financialYearStartMonth+","+ 
						defaultStockWarehouseID+","+ 
						supplierPurchaseOrderAddressType+","+ 
						warehousePurchaseOrderAddressType+","+ 
						warehouseSalesOrderAddressType+","+ 
						warehouseTransferOrderAddressType+","+ 
						warehouseTransferOrderContactPosition+","+ 
						shippingCoPurchaseOrderAddressType+","+ 
						customerSalesOrderAddressType+","+ 
						customerSalesOrderContactPosition+","+ 
						ftpHostname+","+ 
						ftpUsername+","+ 
						ftpPassword+","+ 
						LCBEmailAddress+","+ 
						CCEmailAddress+")";
					Params.db_statement.executeUpdate(saveStatement);
				}
			}catch (SQLException ex){
				try{Params.db.rollback();}catch(SQLException e){}
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ ex.getErrorCode());
			}catch (Exception ex){
				try{Params.db.rollback();}catch(SQLException e){}
				throw ex;
			}
		}
		
		/**
		 * Maps an old address type ID in two steps: first the Description from the old
		 * tblAddressType, then the new tblAddressType ID whose Name equals it. Returns 0 when the
		 * old ID is unknown, the description is null or empty, or no name matches. It uses the
		 * second statements so the result sets open on the primary statements are not closed.
		 */
		private int getAddressType(int oldAddressTypeID) throws Exception{
			
			int addressTypeID = 0;
			String addressType = "";
			
			String query = " select Description"+
						   " from   tblAddressType"+
						   " where  ID = "+oldAddressTypeID;
			try{
				ResultSet resultSet = Params.old_db_statement2.executeQuery(query);
				if (resultSet.next()) addressType = resultSet.getString(1);
				resultSet.close();
			}catch(SQLException ex){
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ ex.getErrorCode());
			}
			
			// getString returns null for a SQL NULL description, and a null or empty description
			// skips the lookup, leaving 0.
			if (addressType != null && !addressType.equals("")){
				String query2 = " select ID"+
								" from   tblAddressType"+
								" where  Name = '"+StringManager.SQLStringFormat(addressType)+"'";
				try{
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					if (resultSet2.next()) addressTypeID = resultSet2.getInt(1);
					resultSet2.close();
				}catch(SQLException ex){
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ ex.getErrorCode());
				}
			}
			return addressTypeID;
		}		
	}
}
