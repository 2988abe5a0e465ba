/*
 * Copies each customer's created date from the old database into the matching customer row of the
 * current database, behind a modal progress dialog. The constructor builds and shows the dialog,
 * and pressing Start launches MigrateDataThread. That thread counts the source rows, walks them in
 * ID order, finds each new customer by OldID and updates its CreatedDate, committing in batches.
 * The outer class's counters are shared with the thread and drive setProgress. Cancel or closing
 * the window clears the thread's run flag, and once migrateData returns, even after a cancel, the
 * dialog is disposed.
 */
package com.welrira.hsl;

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

public class MigrateCustomerCreatedDates {

	private int numberOfRecords = 0;
	private int recordCount = 0;
	private int commitCount = 0;
	/**
	 * Number of processed rows between commits; with 250 rows, commits happen after rows 100 and
	 * 200, and the last 50 are committed when the loop ends.
	 */
	private int commitRate = 100;
	private EscapeDialog dialog; 
	private JProgressBar progressBar; 
	private JLabel progressLabel; 
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");	
	/**
	 * Stays null until Start is pressed, which is why the window listeners test it before
	 * cancelling.
	 */
	private MigrateDataThread migrateDataThread = null;	

	public MigrateCustomerCreatedDates() {

		createDialog();
	}

	private void createDialog() {
    	
		// The dialog is modal, so the setVisible call at the end of createDialog blocks the
		// constructor until the dialog is closed or disposed.
		dialog = new EscapeDialog(Params.frame, "Migrate Customer Created Dates", true);
    	dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent evt) {}
	    	// Both closing and closed stop the worker; calling cancel twice just clears the flag
	    	// again.
	    	public void windowClosing(WindowEvent evt) {
	        	if (migrateDataThread != null)
	        		migrateDataThread.cancel();
	        }
	    	public void windowClosed(WindowEvent evt) {
	        	if (migrateDataThread != null)
	        		migrateDataThread.cancel();
	        }
		});
    	
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);        
		progressBar.setPreferredSize(new Dimension(450, 25));
		progressBar.setStringPainted(true); 		
		
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		start.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		    	try {
					// Buttons are switched before the thread starts and restored only if creating
					// or starting the thread throws.
					start.setEnabled(false);		
					cancel.setEnabled(true);
		    		startExport();
		    	}
		    	catch(Exception ex) {
					start.setEnabled(true);		
					cancel.setEnabled(false);
    	    		JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);		    		
		    	}
		    }
		});

		cancel.setMnemonic('S');
		cancel.setEnabled(false);		
		cancel.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		    	
		    	// Reached only after the Start handler has enabled this button and created the
		    	// thread.
		    	migrateDataThread.cancel();
		    }
		});
        
		// Create progress bar panel.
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
		controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
    	controlPanel.add(start);
    	controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));
    	
        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);	    	
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);	    	
        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // An oversized dialog is centred as if half the screen high or the full screen wide; an
        // 800-wide dialog on a 1920-wide screen gets x = 560.
        if (dialogSize.height > screenSize.height)
        	dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
        	dialogSize.width = screenSize.width;
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        
    	// Blocks here until the dialog goes away because it is modal.
    	dialog.setVisible(true);
	}
	
	private void startExport() throws Exception {
				
		migrateDataThread  = new MigrateDataThread();
		migrateDataThread.start();
	}

	private void setProgress() {
		    	
    	// Rounds the share of processed rows to a whole percent, e.g. 37 of 300 gives 12.33, shown
    	// as 12%; init guarantees numberOfRecords is not zero here.
    	Double progressPct = new Double(Math.round((double)recordCount / numberOfRecords * 100));
    	int progress = progressPct.intValue();
        
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");        
        
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}
	
	private void exportComplete() {
	}

	/**
	 * invokeLater shows the message on the event thread, parented to Params.frame rather than the
	 * progress dialog.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		
		EventQueue.invokeLater(new Runnable() {
			public void run() {
   	    		JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);		    		
			}
		});
	}

	class MigrateDataThread extends Thread {  
		
		private boolean keepRunning = true;
		
		public void run() {
			try {
				
				// init must run first so numberOfRecords is set and nonzero before setProgress
				// divides by it.
				init();				
				migrateData();			    			
				dialog.dispose();
			}
			catch(Exception ex) {
   	    		// Start stays disabled after a failure, so this dialog cannot run the migration
   	    		// again.
   	    		cancel.setEnabled(false);		    					
       			threadException(ex.getMessage(), "Error");
			}
		} 
		
		public void cancel() {
			keepRunning = false;
		}
	
		private void init() throws Exception {
			
			String query = null;
			
			query = " select count(*) " +
					"from   tblCustomer " +
					"where  CreatedDate is not null" ;
			
			try {
			
				ResultSet resultSet = Params.old_db_statement.executeQuery(query);
				if(resultSet.next())
					numberOfRecords = resultSet.getInt(1);						
				resultSet.close();			
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + 
														" [" + ex.getSQLState() + "]" +
														" Database error code:" + ex.getErrorCode());
			}
			
			// With no rows, migrateData never runs; otherwise the count is doubled, so 150 source
			// rows give a total of 300 for the progress calculation.
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
			else			
				numberOfRecords = numberOfRecords * 2;
		}
		
		private void migrateData() throws Exception {
			
			long oldCustomerID = 0;
			LightDateField createdDate = new LightDateField();
			createdDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			String query = " select ID," +
											"        CreatedDate " +
											"from   tblCustomer " +
											"where  CreatedDate is not null" + 
											" order by ID" ;
			
			try {
			
				ResultSet resultSet = Params.old_db_statement5.executeQuery(query);
				while(resultSet.next()) {		
								
					oldCustomerID = resultSet.getLong(1);	
					createdDate.setDate(resultSet.getDate(2));
					migrateCustomerDetails(oldCustomerID, createdDate);

					// The flag is checked after the current row has been updated, so that row is
					// kept, and the break leads to the final commit below, which saves every row
					// done before the cancel.
					if(!keepRunning)
						break;
					
					// Commit, if commit count is equal to commit rate.
					commitCount += 1;
					if (commitCount == commitRate) {
						Params.db.commit();
						commitCount = 0;
					}
					recordCount += 1;
					setProgress();
					// Pauses for one nanosecond on each row.
					sleep(0, 1);		
				}
				resultSet.close();			
				// Commits the last partial batch, or the rows done before a cancel.
				Params.db.commit();
			}
			catch(SQLException ex) {
		
				// Rollback discards only the uncommitted batch; batches committed earlier stay in
				// place.
				try {
					Params.db.rollback();
				} 
				catch(SQLException e) {}	
	
				throw new Exception(ex.getMessage() + 
														" [" + ex.getSQLState() + "]" +
														" Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
	
				try {
					Params.db.rollback();
				} 
				catch(SQLException e) {}	

				throw ex;
			}
			
			// exportComplete runs only when the loop was not cancelled.
			if (keepRunning)
				exportComplete();
		}
		
		private void migrateCustomerDetails(long oldCustomerID, LightDateField createdDate) throws Exception {
			
			long customerID = 0;
			String saveStatement = "";
			boolean exists = false;

			// The old ID is placed straight into the SQL text; lookup is against OldID in the new
			// table.
			String query = " select ID " +
					"from   tblCustomer " +
					"where  OldID = " + oldCustomerID;

			try {

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// Only the first matching row is used; with no match nothing is updated, but the
				// row is still counted as processed.
				if(resultSet.next()) {

					customerID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();		

				if (exists) {

					saveStatement = 
						" update tblCustomer set" +
						"    CreatedDate = " + createdDate.getDBDate() +
						" where  ID = " + customerID;

					Params.db_statement.executeUpdate(saveStatement);
				}
			}
			catch (SQLException ex) {

// Prints the statement being run; it is still empty if the lookup query itself failed.
System.out.println(saveStatement);
				// Rolls back here, and migrateData's handler rolls back again after the rethrow.
				try { Params.db.rollback(); } catch (SQLException e) {};								
				throw new Exception(ex.getMessage()
						+ " [" + ex.getSQLState() + "]"
						+ " Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex) {
				
				try { Params.db.rollback(); } catch (SQLException e) {};								
				throw ex;
			}
		}
	}
}
