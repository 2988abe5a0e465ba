package com.welrira.hsl;

import com.welrira.hsl.dataxfer.DataTable;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.Zip;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Background thread that adds the rows of a file written by the database export (ExportDatabaseIreland,
 * plain XML or zipped) to the database, reporting progress to the parent through reflective calls.
 * Each rec element is one row of the table named by its tbl attribute; its key and fld elements
 * give the column name (nam), the type code (typ) and the value (val), NULL for a database null.
 * All rows go in one transaction, so an error or a stop leaves the database as it was.
 */
class ImportDatabase extends Thread {

/**
 * Called only through reflection, by name. It must have the public methods
 * setProgressLabel(String), setProgress(Long, Long), processAborted(), processCompleted() and
 * importDatabaseException(String, String).
 */
private Object parent;
private File importFile;

/**
 * Set from another thread by cancel and read after each row.
 */
private boolean keepRunning = true;

private long numberOfRecords = 0;

private long recordCount = 0;

/**
 * The import's own connection, from Params.getDBConnection. close rolls it back and closes it when
 * the import ends.
 */
private Connection dbImport = null;
private PreparedStatement insertStatement = null;

/**
 * Folder a zipped import file is unpacked into; removed again when the import ends.
 */
private File unzipDirectory = null;

/**
 * Set by processAborted so that run does not also report the import as completed.
 */
private boolean abort = false;

/**
 * Reused for every date and date-time value parsed in setParameter.
 */
private LightDateField columnValueDate = new LightDateField();
private LightDateTimeField columnValueDateTime = new LightDateTimeField();

ImportDatabase(Object parent, File importFile) {

    this.parent = parent;
    this.importFile = importFile;

}

@Override
public void run() {
  
  try {
    // If no connection can be made, the import never starts and the message goes to the parent.
    init();
  }
  catch (Exception e) {
      importDatabaseException(e.getMessage(), "HSL - Import Database");
    return;
  }
  
  try {
    importDatabase();
  }
  catch (Exception e) {
      importDatabaseException(e.getMessage(), "HSL - Import Database");
    return;
  }
  catch (OutOfMemoryError e) {
      // The whole file is read into memory first (about 15 times its size)
      importDatabaseException("There is not enough memory to read " + importFile.getName() +
                              "; start the program with more (java -Xmx)", "HSL - Import Database");
    return;
  }
  
  // A cancel returns normally from importDatabase, so abort tells it apart from a finished import.
  if (abort==false) {
      processCompleted();
  }
  
}

/**
 * The row being inserted is finished first; everything added is then rolled back.
 */
public void cancel() {
  keepRunning = false;
}
 
private void init() throws Exception {

  setProgressLabel("Preparing ...");
  
  try {
  
    dbImport = Params.getDBConnection();
  
  }
  catch (SQLException ex) {
    throw new Exception("Error creating database connection - " +
                        ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
  }
  
}

private void setProgressLabel(String text) {

    try {
        
        Class<?>[] parameterTypes = { String.class };
        Object[] arguments = { text };
        // getMethod finds only public methods. A missing one is printed, and the import carries on
        // without the report.
        java.lang.reflect.Method setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
        setProgressLabelMethod.invoke(parent, arguments);
    
    }
    catch (java.lang.NoSuchMethodException e) {
        e.printStackTrace();
    }
    catch (java.lang.IllegalAccessException e) {
        e.printStackTrace();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
        e.printStackTrace();
    }

}

private void setProgress(long itemCountParam, long numberOfItemsParam) {
    
    // The parent declares setProgress(Long, Long), so the arguments are boxed.
    Long itemCount = Long.valueOf(itemCountParam);
    Long numberOfItems = Long.valueOf(numberOfItemsParam);
    
    try {
        
        Class<?>[] parameterTypes = { Long.class, Long.class };
        Object[] arguments = { itemCount, numberOfItems };
        java.lang.reflect.Method setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
        setProgressMethod.invoke(parent, arguments);
    
    }
    catch (java.lang.NoSuchMethodException e) {
        e.printStackTrace();
    }
    catch (java.lang.IllegalAccessException e) {
        e.printStackTrace();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
        e.printStackTrace();
    }

}

/**
 * Rolls back whatever was added, closes the connection and removes an unpacked zip.
 */
private void close() {

  try {
    if (insertStatement != null) {
        insertStatement.close();
    }
    if (dbImport != null) {
      // Undoes every row not yet committed, which is all of them after a stop or an error.
      dbImport.rollback();
      dbImport.close();
    }
  } catch (SQLException e) {
  }

  if (unzipDirectory != null) {
      File[] files = unzipDirectory.listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
          files[i].delete();
      }
      unzipDirectory.delete();
  }

}

/**
 * close runs first, so the rows are already rolled back when the parent hears of the stop.
 */
private void processAborted() {

  close();
  
  abort = true;
  
  try {
      
      // Null parameter types and arguments select and call the no-argument method.
      Class<?>[] parameterTypes = null;
      Object[] arguments = null;
      java.lang.reflect.Method processAbortedMethod = parent.getClass().getMethod("processAborted", parameterTypes);
      processAbortedMethod.invoke(parent, arguments);
  
  }
  catch (java.lang.NoSuchMethodException e) {
      e.printStackTrace();
  }
  catch (java.lang.IllegalAccessException e) {
      e.printStackTrace();
  }
  catch (java.lang.reflect.InvocationTargetException e) {
      e.printStackTrace();
  }
  
}

private void processCompleted() {

    // The rows are committed at the end of importDatabase, so this rollback finds nothing.
    close();
    
    try {
        
        Class<?>[] parameterTypes = null;
        Object[] arguments = null;
        java.lang.reflect.Method processCompletedMethod = parent.getClass().getMethod("processCompleted", parameterTypes);
        processCompletedMethod.invoke(parent, arguments);
    
    }
    catch (java.lang.NoSuchMethodException e) {
        e.printStackTrace();
    }
    catch (java.lang.IllegalAccessException e) {
        e.printStackTrace();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
        e.printStackTrace();
    }
  
}

/**
 * Closing first means the parent hears of the error only once the database is back as it was.
 */
private void importDatabaseException(String exceptionMessage, String exceptionTitle) {

  close();
  
  try {
      
      Class<?>[] parameterTypes = { String.class, String.class };
      Object[] arguments = { exceptionMessage, exceptionTitle };
      java.lang.reflect.Method importDatabaseExceptionMethod = parent.getClass().getMethod("importDatabaseException", parameterTypes);
      importDatabaseExceptionMethod.invoke(parent, arguments);
  
  }
  catch (java.lang.NoSuchMethodException e) {
      e.printStackTrace();
  }
  catch (java.lang.IllegalAccessException e) {
      e.printStackTrace();
  }
  catch (java.lang.reflect.InvocationTargetException e) {
      e.printStackTrace();
  }

}

private void importDatabase() throws Exception {
  
  File xmlFile = importFile;

  // A zipped export holds the XML file; it is unpacked into a folder of its own first.
  if (importFile.getName().toLowerCase().endsWith(".zip")) {
      setProgressLabel("Unpacking " + importFile.getName());
      unzipDirectory = Files.createTempDirectory("hsl").toFile();
      Vector<File> files = Zip.unzipFile(unzipDirectory.getPath(), importFile);
      xmlFile = null;
      // The first .xml file in the archive is imported; any other file is ignored.
      for (int i = 0; i < files.size(); i++) {
          if (files.elementAt(i).getName().toLowerCase().endsWith(".xml")) {
              xmlFile = files.elementAt(i);
              break;
          }
      }
      if (xmlFile == null) {
          throw new Exception("The file " + importFile.getPath() + " holds no XML file");
      }
  }

  setProgressLabel("Reading " + xmlFile.getName());

  // DatabaseParser loads the document under the database element; the rows are read from it here.
  NodeList records = null;
  try {
      records = new DatabaseParser(xmlFile.getPath()).getDocument().getElementsByTagName("rec");
  }
  catch (Exception e) {
      throw new Exception("Error reading " + xmlFile.getPath() + " - " + e.getMessage());
  }
  // Every rec in the file, across all tables, forms the progress total.
  numberOfRecords = records.getLength();

  // Only the tables of the database are written to; their descriptions label the progress.
  Hashtable<String, String> tableDescriptions = new Hashtable<String, String>();
  Vector<DataTable> dataTables = Params.getDataTables();
  for (int table = 0; table < dataTables.size(); table++) {
      tableDescriptions.put(dataTables.elementAt(table).getTableName().toUpperCase(),
                            dataTables.elementAt(table).getTableDescription());
  }

  String tableName = null;
  String insert = null;
  Vector<String> types = new Vector<String>();
  Vector<String> values = new Vector<String>();

  try {
    for (int record = 0; record < records.getLength(); record++) {
      Element rec = (Element) records.item(record);

      /**
       * tableName starts null, so the first rec always runs the check; later ones run it only when
       * the table changes.
       */
      if (rec.getAttribute("tbl").equalsIgnoreCase(tableName)==false) {
          tableName = rec.getAttribute("tbl");
          if (tableDescriptions.containsKey(tableName.toUpperCase())==false) {
              throw new Exception("The table " + tableName + " is not in the database");
          }
          setProgressLabel("Importing " + tableDescriptions.get(tableName.toUpperCase()));
      }

      // The columns of the row, key and field alike, in the order written
      String columns = "";
      String parameters = "";
      types.removeAllElements();
      values.removeAllElements();
      for (Node column = rec.getFirstChild(); column != null; column = column.getNextSibling()) {
          if (column.getNodeType() != Node.ELEMENT_NODE) {
              continue;
          }
          Element field = (Element) column;
          // Quoted as written, the case the database gave them, so a name such as YEAR that is
          // a reserved word still works
          columns += (columns.equals("") ? "\"" : ", \"") + field.getAttribute("nam").replace("\"", "\"\"") + "\"";
          parameters += (parameters.equals("") ? "?" : ", ?");
          types.addElement(field.getAttribute("typ"));
          values.addElement(field.getAttribute("val"));
      }

      /**
       * Only a name that passed the check against Params.getDataTables gets here. It goes into the
       * SQL unquoted, as the file writes it.
       */
      String rowInsert = " insert into " + tableName + " (" + columns + ") values (" + parameters + ")";

      // Rows of one table normally share their columns, so the statement is prepared once for them.
      if (rowInsert.equals(insert)==false) {
          if (insertStatement != null) {
              insertStatement.close();
          }
          insertStatement = dbImport.prepareStatement(rowInsert);
          insert = rowInsert;
      }

      for (int i = 0; i < types.size(); i++) {
          setParameter(i + 1, types.elementAt(i), values.elementAt(i));
      }
      insertStatement.executeUpdate();

      recordCount++;
      setProgress(recordCount, numberOfRecords);
      /**
       * Checked after the row is inserted and counted.
       */
      if (keepRunning == false) {
          processAborted();
          return;
      }
    }

    // The only commit, so nothing is kept unless every rec was inserted.
    dbImport.commit();

  } catch (SQLException ex) {
      // Names the table of the failing row.
      throw new Exception(tableName + ": " + ex.getMessage() + " [" + ex.getSQLState() +
              "] Database error code:" + ex.getErrorCode());
  }

}

/**
 * Sets one value of the insert from its text as the export wrote it. Type codes: 0 whole number,
 * 1 long whole number, 2 text, 3 decimal number, 4 date, 5 date and time.
 */
private void setParameter(int parameter, String type, String value) throws Exception {

  // NULL is a database null; so is an empty value other than text (how the export wrote a null
  // date before it checked wasNull).
  if (value.equals("NULL") || (value.equals("") && type.equals("2")==false)) {
      // setNull needs the column's SQL type, which the parameter metadata of the prepared insert
      // supplies.
      insertStatement.setNull(parameter, insertStatement.getParameterMetaData().getParameterType(parameter));
      return;
  }

  // A value that does not parse throws out of importDatabase. run reports it, and close rolls back
  // every row.
  if (type.equals("0")) {
      insertStatement.setInt(parameter, Integer.parseInt(value));
  }
  else if (type.equals("1")) {
      insertStatement.setLong(parameter, Long.parseLong(value));
  }
  else if (type.equals("2")) {
      insertStatement.setString(parameter, value);
  }
  else if (type.equals("3")) {
      // Read as written (e.g. 12.34), so a DECIMAL column gets the exact value back
      insertStatement.setBigDecimal(parameter, new BigDecimal(value));
  }
  else if (type.equals("4")) {
      columnValueDate.setDate(value);
      insertStatement.setDate(parameter, columnValueDate.getSQLDate());
  }
  else if (type.equals("5")) {
      columnValueDateTime.setDateTime(value);
      Calendar dateTime = columnValueDateTime.getDateTime();
      // The export writes whole seconds
      dateTime.set(Calendar.MILLISECOND, 0);
      insertStatement.setTimestamp(parameter, new Timestamp(dateTime.getTimeInMillis()));
  }
  else {
      throw new Exception("Unrecognised column type [" + type + "]");
  }

}

}
