/*
 * Applies per-product duty increases or decreases, entered in an UpdateProductDuty panel, to
 * tblProduct.CaseDuty from a modal dialog. The constructor builds the layout, initialises the
 * panel and shows the dialog, which blocks until it is disposed. Start launches a worker thread
 * that opens its own connections, walks the panel's rows, writes a new duty for each row with a
 * positive increase or decrease, and commits once at the end. Stop or closing the window clears
 * the worker's flag, which is checked after each row; the worker then rolls back and reports the
 * abort, and every result message is posted to the event thread.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class UpdateProductDutyDialog
{
	private EscapeDialog dialog = null;

	/**
	 * The panel is created with the dialog but not loaded until init() calls its own init().
	 */
	private UpdateProductDuty updateProductDuty = new UpdateProductDuty();

	private JButton startProcess = null;
	private JButton cancelProcess = null;
	private JProgressBar progressBar = null;
	private JLabel progressLabel = null;

	/**
	 * Stays null until the first press of Start.
	 */
	private UpdateProductDutyThread      updateProductDutyThread = null;

	/**
	 * createDialog() must run before init(), because init() sets the progress bar that
	 * setupPanel() creates.
	 */
	UpdateProductDutyDialog()
	{
		createDialog();

		init();

		dialog.setVisible(true);
	}

	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, "HSL - Update Product Duty", true);
		// Closing and closed both call cancel(); cancel() only clears a flag, so being called
		// twice does no harm.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
			}

			public void windowClosing(WindowEvent e)
			{
				if (updateProductDutyThread != null)
					updateProductDutyThread.cancel();
			}

			public void windowClosed(WindowEvent e)
			{
				if (updateProductDutyThread != null)
					updateProductDutyThread.cancel();
			}
		});

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(setupPanel());
		dialog.pack();
		// The dialog is centred on the screen; an oversize height is halved only in the local
		// Dimension used for positioning.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
	}

	private JPanel setupPanel()
	{
		startProcess = new JButton("Start");
		startProcess.setPreferredSize(new Dimension(75, 25));
		startProcess.setMnemonic(KeyEvent.VK_A);
		startProcess.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					// Any exception from starting the worker is shown in an error box and the
					// dialog stays open.
					startProcess();
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "HSL - Update Product Duty", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancelProcess = new JButton("Stop");
		cancelProcess.setPreferredSize(new Dimension(75, 25));
		cancelProcess.setMnemonic(KeyEvent.VK_O);
		// The Stop button starts disabled.
		cancelProcess.setEnabled(false);
		cancelProcess.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				stopProcess();
			}
		});

		//
		// progress bar and label
		//
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(700, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		//
		// progress panel
		//
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		//
		// put it altogether
		//
		Box detailBox = Box.createVerticalBox();
		Box updateProductDutyBox = Box.createHorizontalBox();
		Box bottomBox = Box.createHorizontalBox();
		Box bottomLeftBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		Box buttonBox = Box.createVerticalBox();

		// The duty entry panel sits above the progress bar and the buttons.
		updateProductDutyBox.add (updateProductDuty);

		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		bottomLeftBox.add(progressBox);
		bottomLeftBox.add(Box.createVerticalStrut(10));
		bottomLeftBox.add(labelBox);

		buttonBox.add (startProcess);
		buttonBox.add (Box.createVerticalStrut(5));
		buttonBox.add (cancelProcess);

		bottomBox.add (bottomLeftBox);
		bottomBox.add (Box.createHorizontalStrut(5));
		bottomBox.add (buttonBox);

		detailBox.add (updateProductDutyBox);
		detailBox.add (Box.createVerticalStrut(5));
		detailBox.add (bottomBox);

		JPanel detailPanel = new JPanel();
		detailPanel.add(detailBox);

		return detailPanel;
	}

	private void init()
	{
		progressBar.setValue(0);

		// initialise
		updateProductDuty.init();
	}

	/**
	 * Each press of Start creates a new thread unless one is still running. The Start button is
	 * never disabled here.
	 */
	private void startProcess() throws Exception
	{
		// A press while a worker is alive is ignored; after one finishes, a fresh thread is
		// created with new connections and counters.
		if (updateProductDutyThread != null && updateProductDutyThread.isAlive())
			return;
		//
		// create and start thread
		//
		updateProductDutyThread = new UpdateProductDutyThread();
		updateProductDutyThread.start();
	}

	private void stopProcess()
	{
		updateProductDutyThread.cancel();
	}

	public void setProgressLabel(String message)
	{
		progressLabel.setText(message);
	}

	/**
	 * For example 3 of 8 rows gives 0.375 * 100 = 37.5, which rounds to 38 and shows "38%". With
	 * no rows the loop never calls this.
	 */
	public void setProgress(Long itemCountParam, Long numberOfItemsParam)
	{
		long itemCount     = itemCountParam.longValue();
		long numberOfItems = numberOfItemsParam.longValue();

		Double progressPct = new Double(Math.round((double)itemCount / numberOfItems * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

	}

	class UpdateProductDutyThread extends Thread
	{
		private boolean     keepRunning = true;
		/**
		 * Used as the nanoseconds argument of sleep(0, sleepTime) between rows.
		 */
		private int         sleepTime   = 1;
		/**
		 * Each worker has its own three connections and statements. updateDuty and
		 * updateProductDuty use only dbWrite and writeStatement, and closeDatabase closes all of
		 * them.
		 */
		private Connection  dbRead      = null;
		private Connection  dbRead2     = null;
		private Connection  dbWrite     = null;
		private Statement 	readStatement  = null;
		private Statement 	readStatement2 = null;
		private Statement 	writeStatement = null;
		private long		numberOfRecords = 0L;
		private long		recordCount = 0L;

		/**
		 * If a later connection fails, the ones already opened stay in the fields and are closed
		 * by closeDatabase in run's catch block.
		 */
		private void init() throws Exception
		{
			setProgressLabel("Preparing ...");

			try
			{
				dbRead = Params.getDBConnection();
				dbRead2 = Params.getDBConnection();
				dbWrite = Params.getDBConnection();

				readStatement = Params.getDBStatement(dbRead);
				readStatement2 = Params.getDBStatement(dbRead2);
				writeStatement = Params.getDBStatement(dbWrite);
			}
			catch(SQLException e)
			{
				throw new Exception("Error creating database connection - " +
				                         e.getMessage() + " [" +
				                         e.getSQLState() + "] Database error code:" +
				                         e.getErrorCode());

			}
		}

		/**
		 * The connections are closed on both paths; the completion message is shown only when the
		 * run ended without cancel.
		 */
		public void run()
		{
			try
			{
				init();
				updateDuty();
			}
			catch (Exception e)
			{
				closeDatabase();
				updateProductDutyException(e.getMessage(), "HSL - Update Product Duty");
				return;
			}
			closeDatabase();
			// an aborted run has already reported itself
			if (keepRunning)
				processCompleted();
			return;
		}

		public void cancel()
		{
			keepRunning = false;
		}

		private void updateDuty() throws Exception
		{
			long 					productID;
			LightAmountField 		caseDuty 			= new LightAmountField();
			LightAmountField 		increaseDutyBy 		= new LightAmountField();
			LightAmountField 		decreaseDutyBy 		= new LightAmountField();
			LightAmountField		newCaseDuty			= new LightAmountField();

			caseDuty.setAmountFormat(Params.amountFormat);
			increaseDutyBy.setAmountFormat(Params.amountFormat);
			decreaseDutyBy.setAmountFormat(Params.amountFormat);
			newCaseDuty.setAmountFormat(Params.amountFormat);

			// The row count is read once for the progress total; the loop reads getRowCount()
			// again on each pass.
			numberOfRecords = (long)updateProductDuty.getRowCount();
			for (int r=0; r<updateProductDuty.getRowCount(); r++)
			{
				// Column 0 holds the product ID as a Long key value; columns 3, 4 and 5 hold the
				// current case duty, the increase and the decrease as strings.
				productID = ((Long)updateProductDuty.getKeyValueAt(r, 0)).longValue();
				caseDuty.setAmount((String)updateProductDuty.getValueAt(r, 3));
				increaseDutyBy.setAmount((String)updateProductDuty.getValueAt(r, 4));
				decreaseDutyBy.setAmount((String)updateProductDuty.getValueAt(r, 5));
				
				// Each new duty is worked out from the original case duty; for 10.00 with an
				// increase of 1.50 the value written is 11.50. If both amounts are positive, both
				// updates run and the decrease's value, such as 10 - 1 = 9, is written last.
				if(increaseDutyBy.getAmount() > 0.00D)
				{
					newCaseDuty.setAmount(caseDuty.getAmount() + increaseDutyBy.getAmount());
					updateProductDuty(productID, (float)newCaseDuty.getAmount());
				}

				if(decreaseDutyBy.getAmount() > 0.00D)
				{
					newCaseDuty.setAmount(caseDuty.getAmount() - decreaseDutyBy.getAmount());
					updateProductDuty(productID, (float)newCaseDuty.getAmount());
				}
				
				recordCount++;
				setProgress(new Long(recordCount), new Long(numberOfRecords));
				// On cancel the uncommitted duty updates of this run are rolled back, the user is
				// told, and the loop ends without reaching the commit.
				if (!keepRunning)
				{
					try
					{
						dbWrite.rollback();
					}
					catch(SQLException e)
					{
					}
					closeDatabase();
					processAborted();
					return;
				}
				sleep(0,sleepTime);
			}

			try
			{
				// All rows are committed together once the loop finishes.
				dbWrite.commit();
			}
			catch (SQLException e)
			{
				try
				{
					dbWrite.rollback();
				}
				catch(SQLException ee)
				{
				}
				throw new Exception(e.getMessage() + " [" +
				                         e.getSQLState() + "] Database error code:" +
				                         e.getErrorCode());
			}
		}

		/**
		 * The new duty goes into the SQL text in Java's Float.toString form, and the row is
		 * matched by product ID.
		 */
		private void updateProductDuty(long productID, float newCaseDuty) throws Exception
		{
			String update = " update tblProduct set" +
			                "    CaseDuty = " + newCaseDuty +
			                " where  ID = " + productID;
			try
			{
				writeStatement.executeUpdate(update);
			}
			catch(SQLException e)
			{
				throw new Exception(e.getMessage() + " [" +
				                         e.getSQLState() + "] Database error code:" +
				                         e.getErrorCode());
			}
		}

		/**
		 * Each connection is rolled back before it is closed; the first SQLException stops the
		 * remaining closes and is ignored.
		 */
		private void closeDatabase()
		{
			try
			{
				if (readStatement != null)
					readStatement.close();
				if (readStatement2 != null)
					readStatement2.close();
				if (writeStatement != null)
				    writeStatement.close();
				if (dbRead != null)
				{
					dbRead.rollback();
					dbRead.close();
				}
				if (dbRead2 != null)
				{
					dbRead2.rollback();
					dbRead2.close();
				}
				if (dbWrite != null)
				{
					dbWrite.rollback();
					dbWrite.close();
				}
			}
			catch(SQLException e)
			{
			}
		}
	}

	/**
	 * The message is queued on the event thread while the dialog is disposed straight away.
	 */
	public void processAborted()
	{
		updateProductDutyMessage("Process aborted", "HSL - Update Product Duty");
		dialog.dispose();
	}

	public void processCompleted()
	{
		updateProductDutyMessage("The product duty has been updated", "HSL - Update Product Duty");
		dialog.dispose();
	}

	/**
	 * Unlike processAborted and processCompleted, this disposes the dialog only after the error
	 * box has been dismissed.
	 */
	public void updateProductDutyException(final String exceptionMessage, final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				dialog.dispose();
			}
		});
	}

	/**
	 * Only shows the message; callers dispose the dialog themselves.
	 */
	public void updateProductDutyMessage(final String messageText, final String messageTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

}
