/*
 * Shows a modal dialog where the user picks an optional raised-date range, then recalculates
 * accruals for every credit note item and porterage credit note item raised in that range.
 * Building the object builds and shows the dialog, and Start launches a worker thread. The worker
 * first counts the matching rows in both item tables to size the progress bar. It then walks both
 * result sets, calling Accrual once per row, and commits at the end. The dialog and worker share
 * the record counters and a run flag that Cancel or closing the window clears, so the loops stop
 * early.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class UpdateCreditNoteAccruals{
	//Parameter criteria variables
	private JDatePicker dateFromParam,dateToParam;

	/**
	 * Filled by init with the sum of both count queries and used as the divisor in setProgress.
	 */
	private int numberOfRecords = 0;
	/**
	 * Rows finished so far across both loops; it is not reset between the credit note phase and
	 * the porterage phase.
	 */
	private int recordCount = 0;
		
	//Class components
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");
    /**
     * Stays null until Start is first pressed, which is why the window listeners test for null
     * before cancelling.
     */
    private UpdateCreditNoteAccrualsThread updateCreditNoteAccrualsThread = null;
		
	public UpdateCreditNoteAccruals(){
		createDialog();
	}
	
	private void createDialog(){
		// The dialog is modal, and createDialog ends with setVisible(true), so the constructor
		// returns only after the dialog is closed or disposed.
		dialog = new EscapeDialog(Params.frame,"Update Credit Note Accruals",true);
    	dialog.addWindowListener(new WindowAdapter(){
            public void windowOpened(WindowEvent e){
            }
            // Both closing and closed clear the worker's run flag, so a running update stops
            // whether the user closes the window or run() disposes it after finishing.
            public void windowClosing(WindowEvent e){
            	if(updateCreditNoteAccrualsThread != null)
                    updateCreditNoteAccrualsThread.cancel();
            }
            public void windowClosed(WindowEvent e){
            	if(updateCreditNoteAccrualsThread != null)
                    updateCreditNoteAccrualsThread.cancel();
            }
        });
    	
    	//Month and year default to the current date when not entered
    	dateFromParam = new JDatePicker(){
			// If the typed date lacks a month or year, the current month or year from Params is
			// filled in before the edit is committed, so typing only a day gives that day of the
			// current month. A failure to set either part is ignored and the value is committed as
			// it stands.
			public void commitEdit(){
				if (!dateModel.isSet(Calendar.MONTH)){
					try{
						dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
					}catch(Exception e){}
				}
				if (!dateModel.isSet(Calendar.YEAR)){
					try{
						dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
					}catch(Exception e){}
				}
				super.commitEdit();
			}
  		};
  		dateFromParam.setPreferredSize(new Dimension(110,20));
  		dateFromParam.setEditable(true);
  		// Starting empty means no lower bound, so with both pickers empty every item is processed.
  		dateFromParam.setSelectedDate(null);
    	
    	dateToParam = new JDatePicker(){
			public void commitEdit(){
				if (!dateModel.isSet(Calendar.MONTH)){
					try{
						dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
					}catch(Exception e){}
				}
				if (!dateModel.isSet(Calendar.YEAR)){
					try{
						dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
					}catch(Exception e){}
				}
				super.commitEdit();
			}
  		};
  		dateToParam.setPreferredSize(new Dimension(110,20));
  		dateToParam.setEditable(true);
  		dateToParam.setSelectedDate(null);
    	
    	// The 0 to 100 range matches the whole percentage that setProgress computes.
    	progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
        progressBar.setPreferredSize(new Dimension(400,25));
        progressBar.setStringPainted(true);
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);
        
        start.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                try{
                    // The buttons are switched before the thread starts. The catch below only sees
                    // errors in creating or starting the thread, because errors inside the thread
                    // are handled in its run method.
                    start.setEnabled(false);
                    cancel.setEnabled(true);
                    updateCreditNoteAccrualsThread = new UpdateCreditNoteAccrualsThread();
                    updateCreditNoteAccrualsThread.start();
                } catch(Exception ex){
                	start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Cancel stays disabled until Start creates the thread, so its listener can call cancel()
        // without a null check.
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent ae){
    			updateCreditNoteAccrualsThread.cancel();
    		}
    	});
    	
    	JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
        datePanel.add(dateFromParam);
        datePanel.add(new JLabel("    To: "));
    	datePanel.add(dateToParam);
    	
    	JPanel labelsPanel = new JPanel();
    	// One row with as many columns as components are added.
    	labelsPanel.setLayout(new GridLayout(1,0,0,7));
		labelsPanel.add(new JLabel("Date: "));
		
    	JPanel fieldsPanel = new JPanel();
    	fieldsPanel.setLayout(new GridLayout(1,0,0,3));
		fieldsPanel.add(datePanel);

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
    	controlPanel.setLayout(new GridLayout(2,0,0,10));
    	controlPanel.add(start);
    	controlPanel.add(cancel);
    	controlPanel.setBorder(new EmptyBorder(20,0,33,5));

		dialog.getContentPane().add(detailBox,"Center");
		dialog.getContentPane().add(controlPanel,"East");
		dialog.pack();

		// Centers the dialog on screen. An oversized height or width is capped only for this
		// arithmetic, since nothing resizes the dialog. For example, a 1200-pixel-high dialog on a
		// 1080-pixel screen is treated as 540 high, giving a top edge at (1080 - 540) / 2 = 270.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if(dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if(dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	private void setProgress(){
		// Rounds the share of rows done to a whole percent. For example, 37 of 150 gives 24.67,
		// which rounds to 25. init throws when the total is zero, so the divisor here is at least
		// 1.
		Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
        progressBar.setString(progress+"%");
        NumberFormat numberFormat = NumberFormat.getInstance();
        // The default-locale NumberFormat adds grouping separators, so in an English locale 12345
        // shows as 12,345.
        progressLabel.setText("    "+numberFormat.format(recordCount) + " records processed [out of " + numberFormat.format(numberOfRecords) + "]");
	}

    private void updateComplete(){
    }

    //Thread exception message
   public void threadException( String exceptionMessage, String exceptionTitle){
        // The message dialog is queued on the event dispatch thread, so the worker thread can
        // report an error without opening the dialog itself.
        EventQueue.invokeLater(new Runnable(){
            public void run(){
                JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    class UpdateCreditNoteAccrualsThread extends Thread{
    	/**
    	 * Cleared by cancel() and tested by the worker after each row's accrual update.
    	 */
    	private boolean keepRunning = true;

    	/**
    	 * On success the worker disposes the dialog, which ends the modal wait in the constructor.
    	 * On any failure it restores the buttons so the user can change the dates and press Start
    	 * again.
    	 */
    	public void run(){
    		try{
    			init();
    			updateCreditNoteAccruals();
                dialog.dispose();
    		}catch(Exception e){
    			start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(e.getMessage(),"Error");
    		}
    	}

    	public void cancel(){
    		keepRunning = false;
    	}
    	
    	/**
    	 * Counts the rows the update loops will visit, using the same join and date filter, so the
    	 * progress total matches the work. Each count is added to numberOfRecords.
    	 */
    	private void init() throws Exception{
    		LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			// The field's text is tested against "" below, so an unset picker leaves that bound
			// out of the filter.
			dateFrom.setDate(dateFromParam.getSelectedDate());
			
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());
    				
			String countQuery = " select count(*)"
							 + " from   tblCreditNoteItem,"
							 + "        tblCreditNote";

			// The join ties each item to its parent credit note, and the date conditions below are
			// appended to it with "and".
			String whereClause = " where  tblCreditNote.ID = tblCreditNoteItem.CreditNoteID";
	

			// With both dates set the filter is an inclusive BETWEEN, with only From it is >=,
			// with only To it is <=, and with neither it adds nothing. For example, entering only
			// a To date counts every item raised on or before it.
			if(!dateFrom.getText().equals("")){
				if(!dateTo.getText().equals("")){
					if(whereClause == null)
						whereClause = " where  tblCreditNote.RaisedDate between "+ dateFrom.getDBQueryDate()
									+ "\t\t\t\t      and "+ dateTo.getDBQueryDate();
					else
						whereClause = whereClause + " and  tblCreditNote.RaisedDate between "+ dateFrom.getDBQueryDate()
												  + "\t\t\t\tand "+ dateTo.getDBQueryDate();
				}else{
					if(whereClause == null)
						whereClause = " where   tblCreditNote.RaisedDate >= "+ dateFrom.getDBQueryDate();
					else
						whereClause = whereClause + " and  tblCreditNote.RaisedDate >= "+ dateFrom.getDBQueryDate();
				}
			}else if(!dateTo.getText().equals("")){
				if(whereClause == null)
					whereClause = " where   tblCreditNote.RaisedDate <= "+ dateTo.getDBQueryDate();
				else
					whereClause = whereClause + " and  tblCreditNote.RaisedDate <= "+ dateTo.getDBQueryDate();
			}
			
			if(whereClause != null)
			   	countQuery = countQuery + whereClause;

	    	try{
	    		// Counts run on db_statement2, while the row loops use db_statement5. Each result
	    		// set here is closed before the statement runs its next query.
	    		ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);
				if(resultSet.next()){
					int numRecords = resultSet.getInt(1);
					numberOfRecords += numRecords;
				}
				resultSet.close();
	    	}catch(SQLException ex){
	    		// The SQLException is wrapped in a plain Exception whose message carries the SQL
	    		// state and vendor error code, and run() shows that text to the user.
	    		throw new Exception(ex.getMessage() + " [" +ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	    	}
	    	
			countQuery = " select count(*)"
					 + " from   tblPorterageCreditNoteItem,"
					 + "        tblPorterageCreditNote";
	
			// The porterage tables get the same join and date logic, keyed on
			// PorterageCreditNoteID.
			whereClause = " where  tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID";
	

			if(!dateFrom.getText().equals("")){
				if(!dateTo.getText().equals("")){
					if(whereClause == null)
						whereClause = " where  tblPorterageCreditNote.RaisedDate between "+ dateFrom.getDBQueryDate()
									+ "                                          and "+ dateTo.getDBQueryDate();
					else
						whereClause = whereClause + " and  tblPorterageCreditNote.RaisedDate between "+ dateFrom.getDBQueryDate()
												  + "                                        and "+ dateTo.getDBQueryDate();
				}else{
					if(whereClause == null)
						whereClause = " where   tblPorterageCreditNote.RaisedDate >= "+ dateFrom.getDBQueryDate();
					else
						whereClause = whereClause + " and  tblPorterageCreditNote.RaisedDate >= "+ dateFrom.getDBQueryDate();
				}
			}else if(!dateTo.getText().equals("")){
				if(whereClause == null)
					whereClause = " where   tblPorterageCreditNote.RaisedDate <= "+ dateTo.getDBQueryDate();
				else
					whereClause = whereClause + " and  tblPorterageCreditNote.RaisedDate <= "+ dateTo.getDBQueryDate();
			}
			
			if(whereClause != null)
			   	countQuery = countQuery + whereClause;

	    	try{
	    		ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);
				if(resultSet.next()){
					int numRecords = resultSet.getInt(1);
					numberOfRecords += numRecords;
				}
				resultSet.close();
	    	}catch(SQLException ex){
	    		throw new Exception(ex.getMessage() + " [" +ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	    	}

			// An empty range stops before any update, and it also keeps setProgress from dividing
			// by zero.
			if(numberOfRecords == 0){
				throw new Exception("No matching records found");
			}
    	}
    	
    	private void updateCreditNoteAccruals() throws Exception{
    		try{
    			// The dates are read from the pickers again, so they build the same filter that
    			// init used for the counts.
    			LightDateField dateFrom = new LightDateField();
				dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				dateFrom.setDate(dateFromParam.getSelectedDate());
				
				LightDateField dateTo = new LightDateField();
				dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				dateTo.setDate(dateToParam.getSelectedDate());
				
				String query = " select tblCreditNoteItem.CreditNoteID,"
						     + "        tblCreditNoteItem.ItemID"
						     + " from   tblCreditNoteItem,"
						     + "        tblCreditNote";

				String whereClause = " where  tblCreditNote.ID = tblCreditNoteItem.CreditNoteID";
	
				
				if(!dateFrom.getText().equals("")){
					if(!dateTo.getText().equals("")){
						if(whereClause == null)
							whereClause = " where  tblCreditNote.RaisedDate between "+ dateFrom.getDBQueryDate()
										+ "\t\t\t\t  and "+ dateTo.getDBQueryDate();
						else
							whereClause = whereClause + " and  tblCreditNote.RaisedDate between "+ dateFrom.getDBQueryDate()
													  + "\t\t\t\t    and "+ dateTo.getDBQueryDate();
					}else{
						if(whereClause == null)
							whereClause = " where   tblCreditNote.RaisedDate >= "+ dateFrom.getDBQueryDate();
						else
							whereClause = whereClause + " and  tblCreditNote.RaisedDate >= "+ dateFrom.getDBQueryDate();
					}
				}else if(!dateTo.getText().equals("")){
					if(whereClause == null)
						whereClause = " where   tblCreditNote.RaisedDate <= "+ dateTo.getDBQueryDate();
					else
						whereClause = whereClause + " and  tblCreditNote.RaisedDate <= "+ dateTo.getDBQueryDate();
				}
	
				if(whereClause != null)
				   	query = query + whereClause;
				
				// Each row yields the parent note's ID and the item ID, which are passed straight
				// to Accrual.
				ResultSet resultSet = Params.db_statement5.executeQuery(query);
				while(resultSet.next()){
					long creditNoteID = resultSet.getLong(1);
					int creditNoteItemID = resultSet.getInt(2);
					Accrual.updateCreditNoteItemAccruals(creditNoteID,creditNoteItemID);
					// The flag is tested after the row's accrual update, so the row in hand is
					// always finished. A cancelled row is not added to recordCount.
					if(!keepRunning)
    					break;
					recordCount++;
					setProgress();
					// A minimal pause per row that gives other threads, such as the event dispatch
					// thread, a chance to run.
					sleep(0,1);
				}
				resultSet.close();

				// The porterage phase repeats the pattern, and recordCount keeps rising. For
				// example, with 100 credit items and 50 porterage items the bar reads 67% when the
				// first phase ends.
				query = " select tblPorterageCreditNoteItem.PorterageCreditNoteID,"
						     + "        tblPorterageCreditNoteItem.ItemID"
						     + " from   tblPorterageCreditNoteItem,"
						     + "        tblPorterageCreditNote";

				whereClause = " where  tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID";
	
				
				if(!dateFrom.getText().equals("")){
					if(!dateTo.getText().equals("")){
						if(whereClause == null)
							whereClause = " where  tblPorterageCreditNote.RaisedDate between "+ dateFrom.getDBQueryDate()
										+ "                                               and "+ dateTo.getDBQueryDate();
						else
							whereClause = whereClause + " and  tblPorterageCreditNote.RaisedDate between "+ dateFrom.getDBQueryDate()
													  + "                                             and "+ dateTo.getDBQueryDate();
					}else{
						if(whereClause == null)
							whereClause = " where   tblPorterageCreditNote.RaisedDate >= "+ dateFrom.getDBQueryDate();
						else
							whereClause = whereClause + " and  tblPorterageCreditNote.RaisedDate >= "+ dateFrom.getDBQueryDate();
					}
				}else if(!dateTo.getText().equals("")){
					if(whereClause == null)
						whereClause = " where   tblPorterageCreditNote.RaisedDate <= "+ dateTo.getDBQueryDate();
					else
						whereClause = whereClause + " and  tblPorterageCreditNote.RaisedDate <= "+ dateTo.getDBQueryDate();
				}

				if(whereClause != null)
				   	query = query + whereClause;
				
				resultSet = Params.db_statement5.executeQuery(query);
				while(resultSet.next()){
					long porterageCreditNoteID = resultSet.getLong(1);
					int porterageCreditNoteItemID = resultSet.getInt(2);
					Accrual.updatePorterageCreditNoteItemAccruals(porterageCreditNoteID,porterageCreditNoteItemID);
					// After a cancel, the first loop's break still lets this query run, and its
					// first row is updated before the flag is seen here.
					if(!keepRunning)
    					break;
					recordCount++;
					setProgress();
					sleep(0,1);
				}
				resultSet.close();

				// One commit covers both phases, and it also runs when the loops stopped early on
				// cancel, keeping the rows already updated.
				Params.db.commit();
    		}catch(SQLException ex){
    			try{
    				// Any failure rolls back the work of both phases. An error during rollback is
    				// swallowed so the original error is the one reported.
    				Params.db.rollback();
    			}catch(SQLException e){}
    			throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
    		}catch(Exception e){
    			try{
    				Params.db.rollback();
    			}catch(SQLException e1){}
    			throw e;
    		}
			
			if(keepRunning)
    			updateComplete();
    	}
    }
}
