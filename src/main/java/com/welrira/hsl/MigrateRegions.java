/*
 * Copies region records and their postcodes from an old database into the current one, inside a
 * modal progress dialog. The constructor builds and shows the dialog, and Start launches a
 * background thread. The thread counts the source regions, then for each one looks up its sales
 * rep and courier in the new database, inserts or updates the region keyed on its old ID, and adds
 * any postcodes not yet present. Counters on the outer class are shared with that thread and drive
 * the progress bar. Work is committed in batches and at the end, and a failure rolls back the open
 * batch and shows an error box.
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
import java.awt.event.KeyEvent;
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

public class MigrateRegions
{
	/**
	 * Row count of the source tblRegion, set once by init and used as the divisor for the progress
	 * percentage; init throws rather than leave it at 0.
	 */
	private int			numberOfRecords = 0;
	/**
	 * Regions fully processed so far, postcodes included.
	 */
	private int			recordCount = 0;
	/**
	 * Regions written since the last commit, reset to 0 whenever it reaches commitRate; with 100,
	 * commits follow the 100th, 200th and later regions, plus one final commit.
	 */
	private int			commitCount = 0;
	private int			commitRate = 100;
	private EscapeDialog	dialog;

	private JProgressBar	progressBar;
	private JLabel			progressLabel;
	private JButton			start = new JButton( "Start" );
	private JButton			cancel = new JButton( "Cancel" );

	/**
	 * Null until Start is pressed; Cancel is enabled on the event thread just before this is
	 * assigned, so the Cancel handler only runs once a thread exists.
	 */
	private MigrateDataThread	migrateDataThread = null;

	public MigrateRegions()
	{
		createDialog();
	}

	private void createDialog()
	{
		// Because the dialog is modal, the setVisible(true) call at the end of this method blocks
		// the constructor until the dialog is disposed.
		dialog = new EscapeDialog( Params.frame, "Migrate Regions", true );
		dialog.addWindowListener( new WindowAdapter()
		{
			@Override
			public void windowOpened( WindowEvent e )
			{
			}

			@Override
			public void windowClosing( WindowEvent e )
			{
				// Closing the window only clears the thread's run flag; the region in progress
				// still finishes and is committed.
				if ( migrateDataThread != null )
				{
					migrateDataThread.cancel();
				}
			}

			@Override
			public void windowClosed( WindowEvent e )
			{
				if ( migrateDataThread != null )
				{
					migrateDataThread.cancel();
				}
			}
		} );

		// A 0 to 100 range lets setProgress pass a whole percentage straight in.
		progressBar = new JProgressBar( JProgressBar.HORIZONTAL, 0, 100 );
		progressBar.setPreferredSize( new Dimension( 450, 25 ) );
		progressBar.setStringPainted( true );
		progressLabel = new JLabel( " " );
		progressLabel.setFont( progressLabel.getFont().deriveFont( Font.PLAIN ) );
		progressLabel.setForeground( Color.black );

		start.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent ae )
			{
				try
				{
					// Buttons are swapped before the thread starts so a second click cannot launch
					// another thread; the catch restores them if starting fails.
					start.setEnabled( false );
					cancel.setEnabled( true );

					startExport();
				}
				catch ( Exception ex )
				{
					start.setEnabled( true );
					cancel.setEnabled( false );

					JOptionPane.showMessageDialog( dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
				}
			}
		} );

		cancel.setMnemonic( KeyEvent.VK_S );
		cancel.setEnabled( false );
		cancel.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent ae )
			{
				// Sets the flag only; the loop stops after the current region, and everything
				// written up to then is still committed.
				migrateDataThread.cancel();
			}
		} );

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 5 ) );
		progressPanel.add( progressBar );

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		labelPanel.add( progressLabel );

		Box detailBox = Box.createVerticalBox();

		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add( progressPanel );
		labelBox.add( labelPanel );

		detailBox.add( Box.createVerticalStrut( 10 ) );
		detailBox.add( progressBox );
		detailBox.add( Box.createVerticalStrut( 10 ) );
		detailBox.add( labelBox );
		detailBox.setBorder( new EmptyBorder( 5, 5, 0, 5 ) );

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout( new GridLayout( 2, 0, 0, 5 ) );
		controlPanel.add( start );
		controlPanel.add( cancel );
		controlPanel.setBorder( new EmptyBorder( 20, 0, 5, 5 ) );

		dialog.getContentPane().add( detailBox, BorderLayout.CENTER );
		dialog.getContentPane().add( controlPanel, BorderLayout.EAST );
		dialog.pack();

		// centre the dialog on the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if ( dialogSize.height > screenSize.height )
		{
			// A dialog taller than the screen is placed as if half the screen high; on a 1080
			// pixel screen it is positioned at y = 270.
			dialogSize.height = screenSize.height / 2;
		}
		if ( dialogSize.width > screenSize.width )
		{
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation( ( screenSize.width - dialogSize.width ) / 2, ( screenSize.height - dialogSize.height ) / 2 );
		dialog.setVisible( true );
	}

	private void startExport() throws Exception
	{
		migrateDataThread = new MigrateDataThread();
		migrateDataThread.start();
	}

	/**
	 * Runs on the worker thread after each region; for example 37 of 120 gives 30.83, which rounds
	 * to "31%".
	 */
	private void setProgress()
	{
		Double progressPct = new Double( Math.round(
				( double ) recordCount / numberOfRecords * 100 ) );

		int progress = progressPct.intValue();
		progressBar.setValue( progress );
		progressBar.setString( progress + "%" );

		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText( "    " + numberFormat.format( recordCount ) + " records exported [out of "
				+ numberFormat.format( numberOfRecords ) + "]" );
	}

	private void exportComplete()
	{

	}

	/**
	 * Shows the error on the event thread, parented to the application frame rather than this
	 * dialog.
	 */
	public void threadException( final String exceptionMessage,
			final String exceptionTitle )
	{
		EventQueue.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				JOptionPane.showMessageDialog( Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE );
			}
		} );
	}

	class MigrateDataThread extends Thread
	{
		/**
		 * Cleared by cancel() from the event thread and read by the loop once per region.
		 */
		private boolean			keepRunning = true;

		/*
		 * Process the data
		 */
		@Override
		public void run()
		{
			try
			{
				init();
				migrateData();

				// A successful run closes the dialog, which releases the blocked constructor;
				// windowClosed then clears the flag of the finished loop.
				dialog.dispose();
			}
			catch ( Exception e )
			{
				// Start is not re-enabled here, so the dialog remains as it is after a failure.
				cancel.setEnabled( false );
				threadException( e.getMessage(), "Error" );
			}
		}

		public void cancel()
		{
			keepRunning = false;
		}

		private void init() throws Exception
		{
			String countQuery = " select count(*)"
					+ " from   tblRegion";

			try
			{
				ResultSet resultSet = Params.old_db_statement.executeQuery( countQuery );
				// count(*) yields one row, so numberOfRecords is set here, and a zero count stops
				// the run before anything is written.
				if ( resultSet.next() )
				{
					numberOfRecords = resultSet.getInt( 1 );
				}
				resultSet.close();
			}
			catch ( SQLException ex )
			{
				// The SQLException is flattened into one message carrying its SQL state and vendor
				// error code for the error box.
				throw new Exception( ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode() );
			}

			if ( numberOfRecords == 0 )
			{
				throw new Exception( "No matching records found" );
			}
		}

		private void migrateData() throws Exception
		{
			// The left join keeps regions without a courier; for those the courier name is null,
			// and it is only used in an error message.
			String query = " select tblRegion.ID,"
					+ "        tblRegion.Name,"
					+ "        tblRegion.SalesRep,"
					+ "        tblRegion.CourierID,"
					+ "        tblCourier.Name"
					+ " from   tblRegion"
					+ " left join tblCourier on"
					+ "     tblCourier.ID = tblRegion.CourierID";

			try
			{
				ResultSet resultSet = Params.old_db_statement.executeQuery( query );

				while ( resultSet.next() )
				{
					long oldRegionID = resultSet.getLong( 1 );
					String regionName = resultSet.getString( 2 );
					String salesRep = resultSet.getString( 3 );
					// getLong returns 0 for a SQL NULL, so a region with no courier reaches
					// migrateRegion with 0 and skips the courier lookup.
					long oldCourierID = resultSet.getLong( 4 );
					String oldCourierName = resultSet.getString( 5 );
					if ( oldCourierName != null )
					{
						oldCourierName = oldCourierName.trim();
					}

					long regionID = migrateRegion( oldRegionID, regionName, salesRep, oldCourierID, oldCourierName );

					String query2 = " select Postcode"
							+ " from   tblRegionPostcode"
							+ " where  RegionID = " + oldRegionID;

					// A second statement is used because a new query on old_db_statement would
					// close the outer result set still being iterated.
					ResultSet resultSet2 = Params.old_db_statement2.executeQuery( query2 );

					while ( resultSet2.next() )
					{
						String postcode = resultSet2.getString( 1 );

						migrateRegionPostcode( regionID, postcode );
					}

					resultSet2.close();

					// The flag is checked only after the region's postcodes are written, so a
					// cancel never leaves a region half done; that last region skips the count and
					// progress update but is still committed after the loop.
					if ( !keepRunning )
					{
						break;
					}

					commitCount++;
					if ( commitCount == commitRate )
					{
						Params.db.commit();
						commitCount = 0;
					}

					recordCount++;

					setProgress();

					// A one nanosecond sleep briefly yields the worker between regions.
					sleep( 0, 1 );
				}

				resultSet.close();

				Params.db.commit();
			}
			catch ( SQLException ex )
			{
				try
				{
					// Rolls back only work since the last commit; earlier batches stay saved.
					// Rollback failures are ignored so the original error is the one reported.
					Params.db.rollback();
				}
				catch ( SQLException e2 )
				{
				}

				throw new Exception( ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode() );
			}
			catch ( Exception ex )
			{
				try
				{
					// Non-SQL failures, such as a missing user or courier, also roll back and are
					// rethrown unchanged.
					Params.db.rollback();
				}
				catch ( SQLException e2 )
				{
				}

				throw ex;
			}

			if ( keepRunning )
			{
				exportComplete();
			}
		}

		/**
		 * Resolves the sales rep and courier in the new database, then updates or inserts the
		 * tblRegion row whose OldID matches, and returns its new ID for the postcode inserts.
		 */
		private long migrateRegion( long oldRegionID,
				String regionName,
				String salesRepUserID,
				long oldCourierID,
				String oldCourierName ) throws Exception
		{
			// existing salesRep
			long regionID = 0;
			String salesRep = null;
			// A null or blank sales rep skips the lookup, leaving salesRep null; concatenated into
			// the SQL it becomes the literal null, so the column is written as NULL.
			if ( salesRepUserID != null
					&& !salesRepUserID.trim().equals( "" ) )
			{
				boolean exists = false;
				String query = " select UserID"
						+ " from   tblUser"
						+ " where  UserID = '" + StringManager.SQLStringFormat( salesRepUserID ) + "'";
				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery( query );
					if ( resultSet.next() )
					{
						// The stored value is the UserID as read back from tblUser, not the source
						// text.
						salesRep = resultSet.getString( 1 );
						exists = true;
					}

					resultSet.close();
				}
				catch ( SQLException ex )
				{
					try
					{
						Params.db.rollback();
					}
					catch ( SQLException e2 )
					{
					}

					throw new Exception( ex.getMessage() + " [" + ex.getSQLState()
							+ "] Database error code:" + ex.getErrorCode() );
				}

				if ( !exists )
				{
					throw new Exception( "No user record found for " + salesRepUserID );
				}
			}

			// existing courier
			long courierID = 0;
			if ( oldCourierID != 0 )
			{
				// Couriers are matched on their OldID, so couriers must already be in the new
				// database before regions are migrated.
				String query = " select ID"
						+ " from   tblCourier"
						+ " where  OldID = " + oldCourierID;

				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery( query );
					if ( resultSet.next() )
					{
						courierID = resultSet.getLong( 1 );
					}

					resultSet.close();
				}
				catch ( SQLException ex )
				{
					try
					{
						Params.db.rollback();
					}
					catch ( SQLException e2 )
					{
					}

					throw new Exception( ex.getMessage() + " [" + ex.getSQLState()
							+ "] Database error code:" + ex.getErrorCode() );
				}

				// An unmatched courier aborts the whole run; a region with no courier keeps
				// courierID 0, which is written as 0, not NULL.
				if ( courierID == 0 )
				{
					throw new Exception( "No courier record found for " + oldCourierName );
				}

			}

			if ( regionName != null )
			{
				// The name is escaped and quoted here; a null name stays null and ends up as SQL
				// NULL in the statement.
				regionName = "'" + StringManager.SQLStringFormat( regionName.trim() ) + "'";
			}

			if ( salesRep != null && !salesRep.equals( "" ) )
			{
				salesRep = "'" + StringManager.SQLStringFormat( salesRep.trim() ) + "'";
			}

			String saveStatement = "";
			boolean exists = false;

			String query = " select ID"
					+ " from   tblRegion"
					+ " where  OldID = " + oldRegionID;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery( query );

				if ( resultSet.next() )
				{
					regionID = resultSet.getLong( 1 );
					exists = true;
				}

				resultSet.close();

				// Matching on OldID makes reruns update the existing row instead of adding a
				// duplicate region.
				if ( exists )
				{
					saveStatement = " update tblRegion"
							+ " set    Name = " + regionName
							+ ",        SalesRep = " + salesRep
							+ ",        CourierID = " + courierID
							+ " where  ID = " + regionID;

					Params.db_statement.executeUpdate( saveStatement );
				}
				else
				{
					// New regions take their ID from IDGenerator and record the source ID in OldID
					// for later runs.
					regionID = ( int ) IDGenerator.getID( "tblRegion", "ID" );
					saveStatement = " insert into tblRegion"
							+ "   (ID,"
							+ "    Name,"
							+ "    SalesRep,"
							+ "    CourierID,"
							+ "    OldID)"
							+ " values ("
							+ regionID + ","
							+ regionName + ","
							+ salesRep + ","
							+ courierID + ","
							+ oldRegionID + ")";

					Params.db_statement.executeUpdate( saveStatement );
				}
			}
			catch ( SQLException ex )
			{
				try
				{
					Params.db.rollback();
				}
				catch ( SQLException e2 )
				{
				}

				throw new Exception( ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode() );
			}
			catch ( Exception ex )
			{
				try
				{
					Params.db.rollback();
				}
				catch ( SQLException e2 )
				{
				}

				throw ex;
			}

			return regionID;
		}

		/**
		 * Adds the region and postcode pair only when no row with that RegionID and Postcode
		 * already exists, so rerunning the migration adds nothing for pairs already present.
		 */
		private void migrateRegionPostcode( long regionID, String postcode ) throws Exception
		{
			if ( postcode != null )
			{
				postcode = "'" + StringManager.SQLStringFormat( postcode.trim() ) + "'";
			}

			String saveStatement = "";
			boolean exists = false;

			// The postcode is already quoted above, so it is concatenated into the query as is.
			String query = " select ID"
					+ " from   tblRegionPostcode"
					+ " where  RegionID = " + regionID
					+ " and    Postcode = " + postcode;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery( query );

				if ( resultSet.next() )
				{
					exists = true;
				}

				resultSet.close();

				if ( !exists )
				{
					int ID = ( int ) IDGenerator.getID( "tblRegionPostCode", "ID" );
					saveStatement = " insert into tblRegionPostcode"
							+ "   (ID,"
							+ "    RegionID,"
							+ "    Postcode)"
							+ " values ("
							+ ID + ","
							+ regionID + ","
							+ postcode + ")";

					Params.db_statement.executeUpdate( saveStatement );
				}
			}
			catch ( SQLException ex )
			{
				try
				{
					Params.db.rollback();
				}
				catch ( SQLException e2 )
				{
				}

				throw new Exception( ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode() );
			}
			catch ( Exception ex )
			{
				try
				{
					Params.db.rollback();
				}
				catch ( SQLException e2 )
				{
				}

				throw ex;
			}

		}
	}
}
