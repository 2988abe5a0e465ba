package com.welrira.hsl;

import com.welrira.hsl.dataxfer.DataTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Background thread that empties every table listed by Params.getDataTables, reporting progress to
 * the parent through reflective calls.
 */
class DeleteDatabase extends Thread {

private Object parent;

/**
 * Set from another thread by cancel and read only between tables, so a running delete statement
 * always finishes before the stop is seen.
 */
private boolean keepRunning = true;
private int sleepTime = 1;
  
private long numberOfTables = 0;

private long tableCount = 0;

private Connection dbDelete = null;
private Statement deleteStatement = null;


/**
 * Set by processAborted so run skips processCompleted after a cancelled delete.
 */
private boolean abort = false;

DeleteDatabase(Object parent) {

    this.parent = parent;

}

@Override
public void run() {
  
  try {
    init();
  }
  catch (Exception e) {
      // Failures in setup or in deleting are passed to the parent by message only, after the
      // connection is closed.
      deleteDatabaseException(e.getMessage(), "HSL - Clear Down Database");
    return;
  }
  
  try {
    deleteDatabase();
  }
  catch (Exception e) {
      deleteDatabaseException(e.getMessage(), "HSL - Clear Down Database");
    return;
  }
  
  if (abort==false) {
      processCompleted();
  }
  
}

public void cancel() {
  keepRunning = false;
}
 
private void init() throws Exception {

  setProgressLabel("Preparing ...");
  
  try {
  
    dbDelete = Params.getDBConnection();
    deleteStatement = Params.getDBStatement(dbDelete);
  
  }
  catch (SQLException ex) {
    throw new Exception("Error creating database connection - " +
                        ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
  }
  
}

/**
 * Invoked from this worker thread, so the parent method runs off the Swing event thread.
 */
private void setProgressLabel(String text) {

    try {
        
        // Setup the the class parameter types, beware of the type of the object,
        // e.g. if the argument will be an integer then you need to use the Integer object instead 
        // of the primitive type. Using the primitive type will give a "Method NOT found exception". 
        Class<?>[] parameterTypes = { String.class };
        
        // Setup the argument, note that this array should be the same length as the parameterTypes array.
        Object[] arguments = { text };
        
        // Get the setProgressLabel method.
        java.lang.reflect.Method setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
        
        // Run the setProgressLabel method. The first parameter, which is the object that will be invoked,
        // will be the "parent" class reference, i.e. this is referred to as the target of an instance method call.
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
    
    // The parent declares setProgress(Long, Long); passing long.class types would not find that
    // method.
    Long itemCount = new Long(itemCountParam);
    Long numberOfItems = new Long(numberOfItemsParam);
    
    try {
        
        // Setup the the class parameter types, beware of the type of the object,
        // e.g. if the argument will be an integer then you need to use the Integer object instead 
        // of the primitive type. Using the primitive type will give a "Method NOT found exception". 
        Class<?>[] parameterTypes = { Long.class, Long.class };
        
        // Setup the argument, note that this array should be the same length as the parameterTypes array.
        Object[] arguments = { itemCount, numberOfItems };
        
        // Get the setProgress method.
        java.lang.reflect.Method setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
        
        // Run the setProgress method. The first parameter, which is the object that will be invoked,
        // will be the "parent" class reference, i.e. this is referred to as the target of an instance method call.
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

private void processAborted() {

  try {
    if (deleteStatement != null) {
        deleteStatement.close();
    }
    if (dbDelete != null) {
      // Rollback before close discards anything uncommitted; tables already committed one by one
      // stay emptied.
      dbDelete.rollback();
      dbDelete.close();
    }
  } catch (SQLException e) {
  }
  
  abort = true;
  
  try {
      
      // Setup the the class parameter types, beware of the type of the object 
      Class<?>[] parameterTypes = null;
      
      // Setup the argument, note that this array should be the same length as the parameterTypes array.
      Object[] arguments = null;
      
      // Get the processAborted method.
      java.lang.reflect.Method processAbortedMethod = parent.getClass().getMethod("processAborted", parameterTypes);
      
      // Run the processAborted method. The first parameter, which is the object that will be invoked,
      // will be the "parent" class reference, i.e. this is referred to as the target of an instance method call.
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

    try {
        if (deleteStatement != null) {
            deleteStatement.close();
        }
        if (dbDelete != null) {
            // Every table is committed as soon as it is emptied, so this rollback finds nothing
            // outstanding on a normal finish.
            dbDelete.rollback();
            dbDelete.close();
        }
    } catch (SQLException e) {
    }
    
    try {
        
        // Setup the the class parameter types, beware of the type of the object 
        Class<?>[] parameterTypes = null;
        
        // Setup the argument, note that this array should be the same length as the parameterTypes array.
        Object[] arguments = null;
        
        // Get the processCompleted method.
        java.lang.reflect.Method processCompletedMethod = parent.getClass().getMethod("processCompleted", parameterTypes);
        
        // Run the processCompleted method. The first parameter, which is the object that will be invoked,
        // will be the "parent" class reference, i.e. this is referred to as the target of an instance method call.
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

private void deleteDatabaseException(String exceptionMessage, String exceptionTitle) {

  try {
    if (deleteStatement != null) {
        deleteStatement.close();
    }
    if (dbDelete != null) {
      dbDelete.rollback();
      dbDelete.close();
    }
  } catch (SQLException e) {
  }
  
  try {
      
      // Setup the the class parameter types, beware of the type of the object 
      Class<?>[] parameterTypes = { String.class, String.class };
      
      // Setup the argument, note that this array should be the same length as the parameterTypes array.
      Object[] arguments = { exceptionMessage, exceptionTitle };
      
      // Get the deleteDatabaseException method.
      java.lang.reflect.Method deleteDatabaseExceptionMethod = parent.getClass().getMethod("deleteDatabaseException", parameterTypes);
      
      // Run the deleteDatabaseException method. The first parameter, which is the object that will be invoked,
      // will be the "parent" class reference, i.e. this is referred to as the target of an instance method call.
      deleteDatabaseExceptionMethod.invoke(parent, arguments);
  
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

private void deleteDatabase() throws Exception {
  
  setProgressLabel("Deleting database tables");

  // Get the list of tables
  Vector<DataTable> deleteTables = Params.getDataTables();
  numberOfTables = deleteTables.size();
  
  String delete = null;
  
  for (int table = 0; table < deleteTables.size(); table++) {
    DataTable deleteTable = deleteTables.elementAt(table);
    String tableName = deleteTable.getTableName();
    String tableDescription = deleteTable.getTableDescription();
    // The version table is skipped, so its rows survive a clear down while it still counts toward
    // numberOfTables.
    if (tableName.equals("tblDatabaseVersion")==false) {
        setProgressLabel("Deleting " + tableDescription);
        try {
            delete = " delete from " + tableName;
            
            // Each table is deleted and committed on its own; a failure partway leaves the earlier
            // tables empty.
            deleteStatement.executeUpdate(delete);
            
            dbDelete.commit();
            
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }
        tableCount ++;
        // Progress is reported against the full list size, so with a skipped version table the bar
        // can end short of 100%, e.g. 9 of 10 tables gives 90%.
        setProgress(tableCount, numberOfTables);
        if (keepRunning == false) {
            processAborted();
            return;
        }
        try {
           // A pause of sleepTime nanoseconds between tables gives the cancel flag and the
           // interface a chance between deletes.
           sleep(0, sleepTime);
        } catch (Exception e) {
            throw e;
        }
    }
  }
}

}
