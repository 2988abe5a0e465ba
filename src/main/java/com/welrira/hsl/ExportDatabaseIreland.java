package com.welrira.hsl;

import com.welrira.hsl.dataxfer.DataTable;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringManager;
import com.welrira.utils.StripControl;
import com.welrira.utils.Zip;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * Export a sub set of the database
 */
class ExportDatabaseIreland extends Thread {
	
	private Object parent;
	private File exportFile;
	private File compressedExportFile;
	private boolean compressExportFile = false;
	private boolean keepRunning = true;
	/**
	 * Nanoseconds passed to sleep after each record.
	 */
	private int sleepTime = 1;
	private long numberOfRecords = 0;
	private long recordCount = 0;
	private long fileRecordCount = 0;
	private Connection dbRead = null;
	private Connection dbRead2 = null;
	private Statement readStatement = null;
	private Statement readStatement2 = null;
	PrintWriter fileWriter = null;
	private boolean abort = false;
	private LightDateField columnValueDate = new LightDateField();
	private LightDateTimeField columnValueDateTime = new LightDateTimeField();
	/**
	 * Set by setWholeDatabase: every table of Params.getDataTables is exported in full instead of
	 * the sub set.
	 */
	private boolean wholeDatabase = false;

	/**
	 * Constructor 
	 * @param parent the calling object
	 * @param exportFile the file to export to
	 */
	ExportDatabaseIreland(Object parent, File exportFile){
		this.parent = parent;
		this.exportFile = exportFile;
		this.compressExportFile = false;
		// Display formats 5 and 11 set how DATE and TIMESTAMP values are written; both
		// constructors must set them the same way.
		columnValueDate.setDisplayFormat((byte) 5);
		columnValueDateTime.setDisplayFormat((byte) 11);
	}

	/**
	 * Constructor 
	 * @param parent the calling object
	 * @param exportFile the file to export to
	 * @param compressedExportFile a compressed file of the exported file
	 */
	ExportDatabaseIreland(Object parent, File exportFile, File compressedExportFile){
		this.parent = parent;
		this.exportFile = exportFile;
		this.compressedExportFile = compressedExportFile;
		this.compressExportFile = true;
		columnValueDate.setDisplayFormat((byte) 5);
		columnValueDateTime.setDisplayFormat((byte) 11);
	}

	public void run(){
		// Prepare to export the database
		try {
			init();
		}
		catch ( Exception e ) {
			exportDatabaseIrelandException( e.getMessage(), "HSL - Export Database (Ireland)" );
			return;
		}
		// Create the export file
		try {
			createExportFile();
		}
		catch ( Exception e ) {
			exportDatabaseIrelandException( e.getMessage(), "HSL - Export Database (Ireland)" );
			return;
		}
		// Return process to the parent
		if ( !abort ) {
			processCompleted();
		}
	}

	/**
	 * Export the whole database instead of the sub set
	 */
	void setWholeDatabase(boolean wholeDatabase){
		this.wholeDatabase = wholeDatabase;
	}

	/**
	 * Cancel the process
	 */
	public void cancel(){
		keepRunning = false;
	}

	/**
	 * Prepare to export the database
	 */
	private void init() throws Exception {
		
		// Show the progress label
		setProgressLabel( "Preparing ..." );
		
		// Create the database connections
		try {
			dbRead = Params.getDBConnection();
			dbRead2 = Params.getDBConnection();
			readStatement = Params.getDBStatement( dbRead );
			readStatement2 = Params.getDBStatement( dbRead2 );
		}
		catch ( SQLException ex ) {
			throw new Exception( "Error creating database connection" +
					" - " + ex.getMessage() + 
					" [" + ex.getSQLState() + "]" +
					" Database error code:" + ex.getErrorCode() );
		}
	}
	
	/**
	 * Create the export file
	 */
	private void createExportFile() throws Exception {

		// Open the export file
		try {
			// Delete previous export files
			if ( exportFile.exists() ) {
				// Old files are deleted first so a failed run cannot leave an earlier export
				// looking current.
				exportFile.delete();
			}
			if ( compressExportFile ) {
				if ( compressedExportFile.exists() ) {
					compressedExportFile.delete();
				}
			}
			fileWriter = new PrintWriter( new BufferedWriter( new FileWriter( exportFile, StandardCharsets.UTF_8 ) ) );		
		}
		catch ( IOException e ) {
			throw e;
		}
		fileWriter.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
		fileWriter.println( "<database>" );
		fileRecordCount++;
		// Process data from each table
		try {
			exportTables();
		}
		catch ( Exception e ) {
			throw e;
		}
		// After a cancel the file is closed without its closing database tag, and neither the
		// strip nor the compress steps run.
		if ( !keepRunning ) {
			processAborted();
			return;
		}
		// End the main tag
		fileWriter.println( "</database>" );
		fileRecordCount++;
		// Close the file
		fileWriter.close();
		// Remove any unprintable characters
		setProgressLabel( "Removing any unprintable characters ..." );
		try {
			// Control characters are stripped into a temporary file, which then replaces the
			// export file under the same path. The results of delete and renameTo are not checked.
			File tempFile = File.createTempFile( "tmp", ".xml", exportFile.getAbsoluteFile().getParentFile() );
			StripControl.file( exportFile.getPath(), tempFile.getPath() );
			String fileName = exportFile.getPath();
			exportFile.delete();
			tempFile.renameTo( new File( fileName ) );
		}
		catch ( Exception e ) {
			throw e;
		}
		// Compress the file if required
		if ( compressExportFile ) {
			setProgressLabel( "Compressing the file ..." );
			try {
				// The uncompressed file is deleted only after zipFiles returns, so it remains if
				// compression throws.
				Zip.zipFiles( compressedExportFile, new File[]{exportFile} , false );
				exportFile.delete();
			}
			catch ( Exception e ) {
				throw e;
			}
		}
	}

	/**
	 * Set progress parent progress bar details
	 * @param text the progress label
	 */
	private void setProgressLabel(String text) {
		try {
			// Setup the progress bar characteristics
			Class[] parameterTypes = new Class[]{String.class};
			Object[] arguments = new Object[]{text};
			// The parent is called by reflection, so it must declare a public
			// setProgressLabel(String); otherwise the stack trace is printed and the export
			// carries on.
			Method setProgressLabelMethod = parent.getClass().getMethod( "setProgressLabel", parameterTypes );
			setProgressLabelMethod.invoke( parent, arguments );
		}
		catch ( NoSuchMethodException e ) {
			e.printStackTrace();
		}
		catch ( IllegalAccessException e ) {
			e.printStackTrace();
		}
		catch ( InvocationTargetException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Set progress parent progress bar details
	 * @param itemCountParam the number of items processed
	 * @param numberOfItemsParam the total number of data items
	 */
	private void setProgress( long itemCountParam, long numberOfItemsParam ) {
		Long itemCount = new Long( itemCountParam );
		Long numberOfItems = new Long( numberOfItemsParam );
		try {
			Class[] parameterTypes = new Class[]{Long.class,	Long.class};
			Object[] arguments = new Object[]{itemCount,numberOfItems};
			// The parent's setProgress must take boxed Long arguments, since getMethod matches
			// parameter types exactly and a method taking long would not be found.
			Method setProgressMethod = parent.getClass().getMethod( "setProgress", parameterTypes );
			setProgressMethod.invoke( parent, arguments );
		}
		catch ( NoSuchMethodException e ) {
			e.printStackTrace();
		}
		catch ( IllegalAccessException e ) {
			e.printStackTrace();
		}
		catch ( InvocationTargetException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Process aborted
	 */
	private void processAborted() {
		if ( fileWriter != null ) {
			fileWriter.close();
		}
		try {
			if ( readStatement != null ) { readStatement.close(); }
			if ( readStatement2 != null ) { readStatement2.close(); }
			if ( dbRead != null ) {
				// Rollback is called before close on every exit path. Any SQLException here is
				// ignored, so a failure on the first statement also skips closing the rest.
				dbRead.rollback();				
				dbRead.close();
			}
			if ( dbRead2 != null ) {
				dbRead2.rollback();				
				dbRead2.close();
			}
		}
		catch( SQLException ex ) {}
		// Set so that run does not also report completion after an abort.
		abort = true;
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method processAbortedMethod = parent.getClass().getMethod( "processAborted", parameterTypes );
			processAbortedMethod.invoke( parent, arguments );
		}
		catch ( NoSuchMethodException e ) {
			e.printStackTrace();
		}
		catch ( IllegalAccessException e ) {
			e.printStackTrace();
		}
		catch ( InvocationTargetException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Process completed
	 */
	private void processCompleted() {
		try {
			if ( readStatement != null ) { readStatement.close(); }
			if ( readStatement2 != null ) { readStatement2.close(); }
			if ( dbRead != null ) {
				dbRead.rollback();				
				dbRead.close();
			}
			if ( dbRead2 != null ) {
				dbRead2.rollback();				
				dbRead2.close();
			}
		}
		catch( SQLException ex ) {}
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method processCompletedMethod = parent.getClass().getMethod( "processCompleted", parameterTypes );
			processCompletedMethod.invoke( parent, arguments );
		}
		catch ( NoSuchMethodException e ) {
			e.printStackTrace();
		}
		catch ( IllegalAccessException e ) {
			e.printStackTrace();
		}
		catch ( InvocationTargetException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Process exception
	 * @param exceptionMessage the exception message
	 * @param exceptionTitle the title to use for the exception details
	 */
	private void exportDatabaseIrelandException( String exceptionMessage, String exceptionTitle ) {
		if ( fileWriter != null ) {
			fileWriter.close();
		}
		try {
			if ( readStatement != null ) { readStatement.close(); }
			if ( readStatement2 != null ) { readStatement2.close(); }
			if ( dbRead != null ) {
				dbRead.rollback();				
				dbRead.close();
			}
			if ( dbRead2 != null ) {
				dbRead2.rollback();				
				dbRead2.close();
			}
		}
		catch( SQLException ex ) {}
		try {
			Class[] parameterTypes = {String.class, String.class};
			Object[] arguments = {exceptionMessage, exceptionTitle};
			Method exportDatabaseIrelandExceptionMethod = parent.getClass().getMethod( "exportDatabaseIrelandException", parameterTypes );
			exportDatabaseIrelandExceptionMethod.invoke( parent, arguments );
		}
		catch ( NoSuchMethodException e ) {
			e.printStackTrace();
		}
		catch ( IllegalAccessException e ) {
			e.printStackTrace();
		}
		catch ( InvocationTargetException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Get a list of the data tables
	 * @return a list of the data tables
	 */
	public static Vector<DataTable> getDataTables() {
		Vector<DataTable> tables = new Vector<DataTable>();

		tables.addElement( new DataTable( "tblProduct",
				"Products", new String[]{"ID"}) );
		tables.addElement( new DataTable( "tblProductNutrition",
				"Product nutrition", new String[]{"ProductID"}) );
		tables.addElement( new DataTable( "tblProductAttachments",
				"Product attachments", new String[]{"ProductID"}) );
		tables.addElement( new DataTable( "tblProductRawMaterialCost",
				"Product raw material costs", new String[]{"ProductID","ID"}) );
		tables.addElement( new DataTable( "tblProductRawMaterial",
				"Product raw materials", new String[]{"ProductID","ID"}) );
		tables.addElement( new DataTable( "tblProductIngredient",
				"Product ingredients", new String[]{"ProductID","ID"}) );
		tables.addElement( new DataTable( "tblProductCostPrice",
				"Product cost prices", new String[]{"ProductID","ID"}) );

		return tables;
	}

	/**
	 * Export the tables
	 */
	private void exportTables() throws Exception {
		setProgressLabel( "Exporting database tables" );
		Vector exportTables = wholeDatabase ? Params.getDataTables() : getDataTables();
		for ( int table = 0 ; table < exportTables.size() ; table++ ){
			DataTable exportTable = (DataTable)exportTables.elementAt( table );
			String tableName = exportTable.getTableName();
			String tableDescription = exportTable.getTableDescription();
			String[] keys = exportTable.getKeys(); 
			// Do not export version information
			if ( tableName.equalsIgnoreCase("tblDatabaseVersion") ) {
				continue;
			}
			try {
				exportTable( tableName, tableDescription, keys );
			}
			catch ( Exception ex ) {
				throw ex;
			}
			if ( !keepRunning ) {
				return;
			}
		}		
	}

	/**
	 * Get the number of records to be exported
	 * @param tableName the table name
	 * @return the number of records to be exported
	 * @throws Exception if a database error occurs
	 */
	private long getNumberOfRecords( String tableName ) throws Exception {
		long numberOfRecords = 0L;
		String query = " select count(*) from\t " + tableName;
		if ( !wholeDatabase ) {
		if ( tableName.equalsIgnoreCase("tblAddress") ) {
			query += " where  ID in (select AddressID from tblSupplierAddress)";
		}		
		if ( tableName.equalsIgnoreCase("tblContact") ) {
			query += " where  ID in (select ContactID from tblSupplierContact)";
		}
		// Every table except tblProduct is filtered on ProductID, so any table added to
		// getDataTables must have a ProductID column or the count query fails. This else also runs
		// for tblAddress and tblContact, appending a second where clause to theirs.
		if ( tableName.equalsIgnoreCase("tblProduct") ) {
			query += " where  ID in (148,307,1311,1319)";
		}
		else {
			query += " where  ProductID in (148,307,1311,1319)";
		}
		}
		try {
			ResultSet resultSet = readStatement.executeQuery( query );
			if ( resultSet.next() ) {
				numberOfRecords = resultSet.getLong(1);
			}
			resultSet.close();
		}
		catch ( SQLException ex ) {
			throw new Exception( ex.getMessage() + 
					" [" + ex.getSQLState() + "]" +
					" Database error code:" + ex.getErrorCode() );
		}		
		return numberOfRecords;
	}

	/**
	 * Export a table
	 * @param tableName the name of the table
	 * @param tableDescription the table description
	 * @param keys the table primary keys
	 */
	private void exportTable( String tableName, String tableDescription, String[] keys ) throws Exception {

		setProgressLabel( "Exporting " + tableDescription );
		recordCount = 0;
		numberOfRecords = getNumberOfRecords( tableName );
		// The count above runs on readStatement and this select on readStatement2, each on its own
		// connection, so the count never shares a statement with the open row loop.
		String query = " select * from\t " + tableName;				
		if ( !wholeDatabase ) {
		if ( tableName.equalsIgnoreCase("tblAddress") ) {
			query += " where  ID in (select AddressID from tblSupplierAddress)";
		}		
		if ( tableName.equalsIgnoreCase("tblContact") ) {
			query += " where  ID in (select ContactID from tblSupplierContact)";
		}
		// This filter must match the one in getNumberOfRecords, otherwise the progress total and
		// the exported row count disagree.
		if ( tableName.equalsIgnoreCase("tblProduct") ) {
			query += " where  ID in (148,307,1311,1319)";
		}
		else {
			query += " where  ProductID in (148,307,1311,1319)";
		}
		}
		try {
			ResultSet resultSet = readStatement2.executeQuery( query );
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			// Process each record
			while ( resultSet.next() ){
				fileWriter.println( "<rec tbl=\"" + tableName + "\">" );
				fileRecordCount++;
				// Get the contents for each field
				exportTableData( tableName, resultSet, resultSetMetaData, keys );
				fileWriter.println( "</rec>" );
				fileRecordCount++;
				// A cancel takes effect only between records, so the record just written is always
				// completed before the loop stops.
				if ( !keepRunning ) {
					break;
				}			
				try {
					// Sleeps 0 ms and sleepTime ns between records to yield to other threads
					// during long exports.
					sleep( 0, sleepTime );
				}
				catch ( Exception e ){
					throw e;
				}			
			}
			resultSet.close();
		}
		catch ( SQLException ex ) {
			throw new Exception( ex.getMessage() + 
					" [" + ex.getSQLState() + "]" +
					" Database error code:" + ex.getErrorCode() );
		}		
	}

	/**
	 * Get a table's data 
	 * @param tableName the table name
	 * @param resultSet the resultSet with the results of the query
	 * @param resultSetMetaData the metadata for the result
	 * @param keys the table's keys
	 */
	private void exportTableData
	(String tableName, ResultSet resultSet, ResultSetMetaData resultSetMetaData, String[] keys ) throws Exception {
		
		int numberOfColumns = resultSetMetaData.getColumnCount();
		String columnName = null;
		int columnType = 0;
		String columnDataType = null;
		String columnValue = null;

		for ( int column = 1 ; column <= numberOfColumns ; column++ ){ 
			columnName = resultSetMetaData.getColumnName( column );
			columnType = resultSetMetaData.getColumnType( column );
			try {
				columnDataType = getColumnDataType( resultSet, column, columnType );	
				columnValue = getColumnValue( resultSet, column, columnType );	
			}
			catch ( Exception e ) {
				throw new Exception( "Table:" + tableName +
						" Column:" + columnName +
						"\n" + e.getMessage() );
			}
			// Special case, tblBrand.BrandManager is exported as NULL except from the whole database
			if ( !wholeDatabase && tableName.equalsIgnoreCase("tblBrand") && columnName.equalsIgnoreCase("BrandManager") ) {
				columnValue = "NULL";
			}
			boolean keyField = false;
			// A column listed in keys is written as a key element instead of a field, and the loop
			// does not stop at the first match, so a name repeated in keys writes the key element
			// more than once.
			for ( int i = 0 ; i < keys.length ; i++ ){
				if ( keys[ i ].equalsIgnoreCase( columnName ) ) {
					// The value is XML escaped first and then newlines are turned into a character
					// reference, so attribute parsing keeps the line breaks instead of normalising
					// them to spaces.
					fileWriter.println( "<key nam=\"" + columnName + "\" typ=\"" + columnDataType + "\" val=\"" + nlStringFormat( StringManager.XMLStringFormat( columnValue ) ) + "\"></key>" );
					fileRecordCount++;
					keyField = true;
				}
			}
			if ( !keyField ) {
				fileWriter.println( "<fld nam=\"" + columnName + "\" typ=\"" + columnDataType + "\" val=\"" + nlStringFormat( StringManager.XMLStringFormat( columnValue ) ) + "\"></fld>" );
				fileRecordCount++;
			}
		}
		recordCount++;
		setProgress( recordCount, numberOfRecords );
	}

	/**
	 * Convert a data type number to a text string
	 * @param resultSet the resultSet with the results of the query
	 * @param column the column number
	 * @param columnType the type of data in the column
	 */
	private String getColumnDataType( ResultSet resultSet, int column, int columnType ) throws Exception {
		String columnDataType = null;
		// The codes written here must stay in step with the cases in getColumnValue; a type
		// handled in one switch but not the other throws for every row holding that column.
		switch( columnType) {
		case -10 : // driver specific text type
		case Types.NVARCHAR :
		case Types.LONGVARCHAR :
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.CLOB :
			columnDataType = "2";
			break;
		case Types.TINYINT :
		case Types.INTEGER :
		case Types.SMALLINT :
			columnDataType = "0";
			break;
		case Types.NUMERIC :
		case Types.BIGINT :
			columnDataType = "1";
			break;
		case Types.DECIMAL :
		case Types.FLOAT :
		case Types.REAL :
		case Types.DOUBLE :
			columnDataType = "3";
			break;
		case Types.DATE :
			columnDataType = "4";
			break;
		case Types.TIMESTAMP :
			columnDataType = "5";
			break;
		// Any column of an unlisted type, such as a binary or bit column, aborts the whole export
		// with the table and column named by exportTableData.
		default : 
			throw new Exception( "Unrecognised column type [" + columnType + "]" );
		}
		return columnDataType;
	}


	/**
	 * Get the column value
	 * @param resultSet the resultSet with the results of the query
	 * @param column the column number
	 * @param columnType the type of data in the column
	 */
	private String getColumnValue( ResultSet resultSet, int column, int columnType ) throws Exception {
		String columnValue = null;
		switch( columnType) {
		case -10 : // driver specific text type
		case Types.NVARCHAR :
		case Types.LONGVARCHAR :
		case Types.CHAR :
		case Types.VARCHAR :
		case Types.CLOB :
			columnValue = resultSet.getString(column);
			break;
		case Types.TINYINT :
		case Types.INTEGER :
		case Types.SMALLINT :
			// getInt returns 0 for a database null; wasNull below turns it back into NULL. The same
			// holds for getLong and getDouble.
			columnValue = "" + resultSet.getInt(column);
			break;
		case Types.NUMERIC :
		case Types.BIGINT :
			// NUMERIC is read as a long, so any fractional part is dropped, for example 12.75 is
			// written as 12.
			columnValue = "" + resultSet.getLong(column);
			break;
		case Types.DECIMAL :
		case Types.FLOAT :
		case Types.REAL :
		case Types.DOUBLE :
			columnValue = "" + resultSet.getDouble(column);
			break;
		case Types.DATE :
			columnValueDate.setDate( resultSet.getDate(column) );
			columnValue = columnValueDate.getText();
			break;
		case Types.TIMESTAMP :
			columnValueDateTime.setDateTime( resultSet.getTimestamp(column) );
			columnValue = columnValueDateTime.getText();
			break;
		default : 
			throw new Exception( "Unrecognised column type [" + columnType + "]" );
		}
		// A database null becomes the literal text NULL, so an empty string and a null stay
		// distinct in the file. A text column that really holds the word NULL cannot be told apart
		// from a null.
		if ( resultSet.wasNull() ) {
			columnValue = null;
		}
		if ( columnValue == null ) {
			columnValue = "NULL";
		}
		else {
			// Values are trimmed, so leading and trailing spaces in character columns are not kept
			// in the export.
			columnValue = columnValue.trim();
		}
		return columnValue;
	}
	/**
	 * Escape characters within the string
	 * New lines to &#xa;
	 * @param s the string to be escaped
	 * @return the string with the embedded characters escaped
	 */

	private String nlStringFormat(String s) {
		char c;
		String retvalue = s;

		StringBuffer hold = new StringBuffer();

		// s must not be null; getColumnValue never returns null because it substitutes NULL.
		for ( int i = 0; i < s.length(); i++) {
			if ((c = s.charAt(i)) == '\n') {
				hold.append("&#xa;");
			} else {
				hold.append(c);
			}
		}
		retvalue = hold.toString();

		return retvalue;
	}
}
