/*
 * Shows and edits a fixed list of supplier certificates in a four-column table (certificate,
 * availability, issuance date, expiration date), reading and writing them with SQL through the
 * shared statement in Params. find(supplierID) runs one select per certificate, using the
 * certificate's index in the certificates array as ID, and adds one row per certificate whether or
 * not a record exists. Edits pass through setValueAt, which records the row index in modifiedRows.
 * save(supplierID) first stops any open editor, then inserts or updates only those rows. Key
 * listeners on the three editors catch Tab and Shift+Tab and move editing between columns 1 to 3
 * of the selected row through editCell.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class SupplierCertification extends JPanel {
  /**
   * The index into certificates is the ID stored in tblSupplierCertification, so reordering these
   * entries or inserting one in the middle would pair existing records with other names.
   * booleanValues and booleanDBValues are parallel: "" matches "", "Yes" matches "T", and "No"
   * matches "F".
   */
  final private static String[]  certificates ={ "IFS Certificate",  // 0

                                                 "Hygienic Declaration/Cerificate", // 1

                                                 "BRC Certificate", // 2

                                                 "ISO Certificate", // 3

                                                 "BRCGS Certificate" // 4
  },
                             booleanValues = { "",
                                               "Yes",
                                               "No"
                             },
                             booleanDBValues = { "",
                                                 "T",
                                                 "F"
                             };

  /**
   * actionSave looks up a public no-argument method named actionSave on this object's runtime
   * class.
   */
  private Object              parent;
  /**
   * Used as the owner of the error dialog shown by find.
   */
  private JFrame              parentFrame;
  /**
   * Set by find(long) and save(long) and placed into every query and statement; clear resets it to
   * 0.
   */
  private long                supplierID;

  /**
   * Fields initialize in declaration order, so the model must be declared before the table that is
   * built on it, and the table before its scroll pane.
   */
  private SupplierCertificationModel
                              supplierCertificationModel =  new SupplierCertificationModel();
  private JTable              supplierCertificationTable =  new JTable( supplierCertificationModel );
  private JScrollPane         supplierCertificationTableScrollPane = new JScrollPane( supplierCertificationTable );
  /**
   * Shared by the three editor key listeners; each key press sets it, and it is cleared once a Tab
   * has been handled.
   */
  private KeyEvent            lastKeyEvent;
  /**
   * Kept as fields so that editCell can give focus straight to the picker in use; each
   * setColumnCells call replaces them.
   */
  private JDatePicker         issuanceDatePicker,
                              expirationDatePicker;

  /**
   * updateable is read by isCellEditable for columns 1 to 3.
   */
  private boolean             finding = false,
                              updateable = true;



  /**
   * The table is configured before the panel adds its scroll pane.
   */
  SupplierCertification( Object       parent,
                        JFrame       parentFrame ) {
    this.parent = parent;
    this.parentFrame = parentFrame;

    resultsTable();

    setLayout( new BorderLayout( 0, 5 ) );
    add (supplierCertificationTableScrollPane, BorderLayout.CENTER );
    // EmptyBorder takes top, left, bottom and right, so the 400-pixel right inset keeps the table
    // to the left part of the panel.
    setBorder (new EmptyBorder( 5, 5, 5, 400 ) );
  }  // constructor

  private void resultsTable() {
    supplierCertificationTable.setPreferredScrollableViewportSize( new Dimension( 400, 50 ) );
    setColumnSizes();
    setColumnCells();
    supplierCertificationTable.setShowHorizontalLines( false );
  }  // resultsTable

  /**
   * Column indices follow columnNames in the model. This has to run again after each full model
   * change, because JTable rebuilds its columns and drops their widths.
   */
  private void setColumnSizes() {
    TableColumn column = null;

    column = supplierCertificationTable.getColumnModel().getColumn(0);
    column.setPreferredWidth( 190 );
    column = supplierCertificationTable.getColumnModel().getColumn(1);
    column.setPreferredWidth( 60 );
    column = supplierCertificationTable.getColumnModel().getColumn(2);
    column.setPreferredWidth( 100 );
    column = supplierCertificationTable.getColumnModel().getColumn(3);
    column.setPreferredWidth( 100 );
  }  // setColumnSizes

  /**
   * Installs renderers and editors on the current columns. It is re-run after each full model
   * change for the same reason as setColumnSizes. Each call builds new pickers and editors.
   */
  private void setColumnCells() {
    TableCellRenderer headerRenderer = supplierCertificationTable.getTableHeader().getDefaultRenderer();
    // The default header renderer is shared by all column headers, so this tooltip and centring
    // apply to every header.
    if ( headerRenderer instanceof DefaultTableCellRenderer ) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText( "Supplier Certification" );
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment( SwingConstants.CENTER );
    }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText( "Certificate" );
    renderer.setHorizontalAlignment( JLabel.LEFT );
    supplierCertificationTable.getColumnModel().getColumn( 0 ).setCellRenderer( renderer );

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText( "Available" );
    renderer.setHorizontalAlignment( SwingConstants.CENTER );
    supplierCertificationTable.getColumnModel().getColumn( 1 ).setCellRenderer( renderer );

    // The combo offers the display strings, so the model holds "", "Yes" or "No". Conversion to
    // database codes happens only in getBooleanDBValue while saving.
    JComboBox comboBox = new JComboBox( booleanValues );
    ComboBoxCellEditor comboEditor = new ComboBoxCellEditor( comboBox );
    // From Available, Tab goes to Issuance Date (2) and Shift+Tab wraps to Expiration Date (3).
    // The event is consumed so that the table's own Tab handling does not also move the focus.
    comboEditor.addKeyListener( new KeyAdapter() {
      public void keyPressed( KeyEvent ke ) {
        lastKeyEvent = ke;
        if ( ke != null && ke.getKeyChar() == '\t' ) {
          ke.consume();
          if ( lastKeyEvent.isShiftDown() ) editCell( supplierCertificationTable.getSelectedRow(), 3);
          else editCell( supplierCertificationTable.getSelectedRow(), 2);
          lastKeyEvent = null;
        }
      }
    } );
    supplierCertificationTable.getColumnModel().getColumn( 1 ).setCellEditor( comboEditor );

    DateRenderer dateRenderer = new DateRenderer();
    dateRenderer.setToolTipText( "Issuance date" );
    dateRenderer.setHorizontalAlignment( SwingConstants.CENTER );
    supplierCertificationTable.getColumnModel().getColumn( 2 ).setCellRenderer( dateRenderer );

    // fills in a missing month or year with the current date's before committing
    issuanceDatePicker = new JDatePicker() {
      // A failure to fill a field is swallowed, so super.commitEdit still runs with whatever
      // fields the model already holds.
      public void commitEdit() {
        if ( ! dateModel.isSet( Calendar.MONTH )) {
          try { dateModel.set( Calendar.MONTH, Params.getCurrentDate().get( Calendar.MONTH )); }
          catch ( Exception ignore ) {};
        }
        if ( ! dateModel.isSet( Calendar.YEAR )) {
          try { dateModel.set( Calendar.YEAR, Params.getCurrentDate().get( Calendar.YEAR )); }
          catch ( Exception ignore ) {};
        }
        super.commitEdit();
      }
    };
    issuanceDatePicker.setDateFormat( 3 );
    issuanceDatePicker.setEditable( true );
    // From Issuance Date, Tab goes to Expiration Date (3) and Shift+Tab goes to Available (1).
    issuanceDatePicker.addKeyListener( new KeyAdapter() {
      public void keyPressed( KeyEvent ke ) {
        lastKeyEvent = ke;
        if ( ke != null && ke.getKeyChar() == '\t' ) {
          ke.consume();
          if ( lastKeyEvent.isShiftDown() ) editCell( supplierCertificationTable.getSelectedRow(), 1);
          else editCell( supplierCertificationTable.getSelectedRow(), 3);
          lastKeyEvent = null;
        }
      }
    } );

    // The picker is wrapped as the editor for column 2, so starting an edit there shows this
    // picker.
    TableCellEditor dateEditor = JDatePicker.createTableCellEditor( issuanceDatePicker );
    supplierCertificationTable.getColumnModel().getColumn( 2 ).setCellEditor( dateEditor );

    dateRenderer = new DateRenderer();
    dateRenderer.setToolTipText( "Expiration date" );
    dateRenderer.setHorizontalAlignment( SwingConstants.CENTER );
    supplierCertificationTable.getColumnModel().getColumn( 3 ).setCellRenderer( dateRenderer );

    // Completes a partial expiration date in the same way as the issuance picker.
    expirationDatePicker = new JDatePicker() {
      public void commitEdit() {
        if ( ! dateModel.isSet( Calendar.MONTH )) {
          try { dateModel.set( Calendar.MONTH, Params.getCurrentDate().get( Calendar.MONTH )); }
          catch ( Exception ignore ) {};
        }
        if ( ! dateModel.isSet( Calendar.YEAR )) {
          try { dateModel.set( Calendar.YEAR, Params.getCurrentDate().get( Calendar.YEAR )); }
          catch ( Exception ignore ) {};
        }
        super.commitEdit();
      }
    };
    expirationDatePicker.setDateFormat( 3 );
    expirationDatePicker.setEditable( true );
    // From Expiration Date, Tab wraps to Available (1) and Shift+Tab goes to Issuance Date (2).
    // Together with the other two listeners, Tab cycles through 1, 2, 3 and back to 1 on the same
    // row.
    expirationDatePicker.addKeyListener( new KeyAdapter() {
      public void keyPressed( KeyEvent ke ) {
        lastKeyEvent = ke;
        if ( ke != null && ke.getKeyChar() == '\t' ) {
          ke.consume();
          if ( lastKeyEvent.isShiftDown() ) editCell( supplierCertificationTable.getSelectedRow(), 2);
          else editCell( supplierCertificationTable.getSelectedRow(), 1);
          lastKeyEvent = null;
        }
      }
    } );
    dateEditor = JDatePicker.createTableCellEditor( expirationDatePicker );
    supplierCertificationTable.getColumnModel().getColumn( 3 ).setCellEditor( dateEditor );
  }  // setColumnCells

  /**
   * Moves the row's top-left corner to the viewport origin rather than scrolling only as far as
   * needed. It then repaints Params.frame.
   */
  private void scrollRowToVisible( int row ) {
    JViewport viewport = supplierCertificationTableScrollPane.getViewport();
    Rectangle rect = supplierCertificationTable.getCellRect( row, 0, true );
    viewport.setViewPosition( rect.getLocation() );
    Params.frame.repaint();
  }  // scrollRowToVisible


  /**
   * The work is deferred with invokeLater so that it runs after the current key event and the
   * editor it came from have finished. Only the target row stays selected. editCellAt starts the
   * edit but does not move keyboard focus, so the editor component is focused explicitly. The date
   * columns use the picker fields directly.
   */
  private void editCell( int row, int column ) {
    EventQueue.invokeLater( new Runnable() {
      public void run() {
        supplierCertificationTable.clearSelection();
        supplierCertificationTable.addRowSelectionInterval( row, row );
        supplierCertificationTable.editCellAt( row, column );
        supplierCertificationTable.requestFocus();
        if ( column == 1 ) ((ComboBoxCellEditor)supplierCertificationTable.getCellEditor( row, column )).getComponent().requestFocus();
        else if ( column == 2 ) issuanceDatePicker.requestFocus();
        else if ( column == 3 ) expirationDatePicker.requestFocus();
        else ((DefaultCellEditor)supplierCertificationTable.getCellEditor( row, column )).getComponent().requestFocus();
      }
    } );
  }  // editCell

  /**
   * Looks up the code by position in the parallel arrays. For example, "F" is found at index 2 and
   * gives "No". A null or unknown code gives "".
   */
  private String getBooleanValue( String booleanDBValue ) {
    String booleanValue = "";
    if (booleanDBValue == null) return booleanValue;
    for (int i = 0; i < booleanDBValues.length; i++) {
      if (booleanDBValues[i].equals(booleanDBValue)) {
        booleanValue = booleanValues[i];
        break;
      }
    }
    return booleanValue;
  }  // getBooleanValue

  /**
   * Reverse of getBooleanValue and used only to build the insert and update statements. For
   * example, "No" is found at index 2 and gives F before quoting, while an unknown string matches
   * nothing and leaves "".
   */
  private String getBooleanDBValue( String booleanValue ) {
    String booleanDBValue = "";
    if (booleanValue == null) return booleanDBValue;
    for (int i = 0; i < booleanValues.length; i++) {
      if (booleanValues[i].equals(booleanValue)) {
        booleanDBValue = booleanDBValues[i];
        break;
      }
    }
    // A non-empty database value is quoted for direct inclusion in SQL, so "Yes" yields 'T' with
    // quotes; an empty result is returned as SQL null.
    if ( booleanDBValue != null && ! booleanDBValue.equals("") ) booleanDBValue = "'" + StringManager.SQLStringFormat(booleanDBValue) + "'";
    else booleanDBValue = "null";
    return booleanDBValue;
  }  // getBooleanDBValue


  /**
   * Takes effect the next time JTable asks isCellEditable and does not end an editor that is
   * already open.
   */
  public void setUpdateable( final boolean updateable ) {
    this.updateable = updateable;
  }  // setUpdateable


  /**
   * getMethod finds only public methods, including inherited ones, and null parameter types select
   * the no-argument overload. When the target method throws, its own exception is rethrown instead
   * of the reflection wrapper.
   */
  private void actionSave() throws Exception {
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
      actionSaveMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException nme) { throw nme; }
    catch (IllegalAccessException iae) { throw iae; }
    catch (InvocationTargetException ite) { throw (Exception)ite.getCause(); }
  }  // actionSave

  public void init() {
  }  // init

  /**
   * Discards all rows and any unsaved changes. The model then sends a null change event, so the
   * column widths, renderers and editors are applied again.
   */
  public void clear() {
    supplierID = 0;
    supplierCertificationModel.clear();
    setColumnSizes();
    setColumnCells();
  }  // clear

  public void find( long supplierID ) {
    this.supplierID = supplierID;
    find();
  }  // find

  /**
   * A query failure is shown in a dialog instead of being thrown, and the column setup runs either
   * way. When rows exist, the first one is selected so that editCell and Tab navigation have a
   * selected row to work from.
   */
  private void find() {
    try {
      supplierCertificationModel.executeQuery();
    }
    catch( Exception e ) {
      JOptionPane.showMessageDialog( parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
    }
    setColumnSizes();
    setColumnCells();
    if ( supplierCertificationModel.getRowCount() < 1 ) {
      supplierCertificationModel.clear();

      supplierCertificationModel.clear();
      setColumnSizes();
      setColumnCells();
    }
    else {
      supplierCertificationTable.addRowSelectionInterval( 0, 0 );
    }
  }  // find

  public void add() {
  }  // add

  public void save( long supplierID ) throws Exception {
    this.supplierID = supplierID;
    save();
  }  // save

  /**
   * isEditing is checked again before the generic stop because a successful stop in an earlier
   * line ends editing, and getCellEditor then returns null.
   */
  private void save() throws Exception {
    // A pending edit is committed first so the value being typed reaches the model and
    // modifiedRows before saving; date editors are stopped as well.
    if ( supplierCertificationTable.isEditing() ) {
      if ( supplierCertificationTable.getCellEditor() instanceof ComboBoxCellEditor ) ((ComboBoxCellEditor)supplierCertificationTable.getCellEditor()).stopCellEditing();
      if ( supplierCertificationTable.getCellEditor() instanceof DefaultCellEditor ) ((DefaultCellEditor)supplierCertificationTable.getCellEditor()).stopCellEditing();
      if ( supplierCertificationTable.isEditing() ) supplierCertificationTable.getCellEditor().stopCellEditing();
    }

    try {
      // Errors propagate to the caller, and the column setup is reapplied only after a successful
      // save.
      supplierCertificationModel.save();
    }
    catch ( Exception e ) {throw e;}


    setColumnSizes();
    setColumnCells();
  }  // save

  public void delete() throws Exception {
  }  // delete

  /**
   * True once any cell has been set since the last clear or successful save, even if the value did
   * not change.
   */
  public boolean modified() {
    return supplierCertificationModel.modified();
  }  // modified

  public int getRowCount() {
    return supplierCertificationModel.getRowCount();
  }  // getRowCount


  /**
   * rows holds display values per row: certificate name, "" or Yes or No, then two dates that may
   * be null. keys holds one single-element vector per row with the certificate index used as ID.
   * modifiedRows holds the indices of rows edited since the last save or clear.
   */
  class SupplierCertificationModel extends AbstractTableModel {
    String[] columnNames = { "Certificate", // 0

                             "Available",   // 1

                             "Issuance Date", // 2

                             "Expiration Date" // 3
    };

    Vector<Vector<Object>> rows = new Vector<>();
    Vector<Vector<Object>> keys = new Vector<>();
    Vector<Integer> modifiedRows = new Vector<>();


    public SupplierCertificationModel() {
    }  // constructor


    /**
     * Adds one row per certificate, in array order, to the existing vectors. A certificate with no
     * record gets availability "" and two null dates. Dates are read through LightDateField set to
     * the application's date formats from Params.
     */
    public void executeQuery() throws Exception {
      LightDateField  issuanceDate = new LightDateField(),
                      expirationDate = new LightDateField();
      issuanceDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
      expirationDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );

      for ( int i = 0; i < certificates.length; i++ ) {
        String certificate = certificates[i],
               available = "";
        // Reset on every pass so that a certificate without a record does not inherit the previous
        // certificate's dates.
        issuanceDate.setDate( "" );
        expirationDate.setDate( "" );

        String query = " select Available," +
                       "        IssuanceDate," +
                       "        ExpirationDate" +
                       " from   tblSupplierCertification" +
                       " where  SupplierID = " + supplierID +
                       " and    ID = " + i;
        try {
          ResultSet resultSet = Params.db_statement.executeQuery( query );
          if ( resultSet.next() ) {
            String availableDBValue = resultSet.getString( 1 );

            issuanceDate.setDate( resultSet.getDate( 2 ) );
            expirationDate.setDate( resultSet.getDate( 3 ) );

            available = getBooleanValue( availableDBValue );
          }
          resultSet.close();
        }
        catch ( SQLException ex ) {
          // SQLException is rethrown as a plain Exception whose message adds the SQL state in
          // brackets and the vendor error code.
          throw new Exception( ex.getMessage() + " [" + ex.getSQLState() +
                               "] Database error code:" + ex.getErrorCode() );
        }

        Vector<Object> newRow = new Vector<>();
        newRow.addElement( certificate );
        newRow.addElement( available );

        // Empty text means either no record or a null column, and null is shown as blank by
        // DateRenderer.
        if ( issuanceDate.getText().equals( "" ) ) newRow.addElement( null );
        else newRow.addElement( issuanceDate.getDate().getTime() );

        if ( expirationDate.getText().equals( "" ) ) newRow.addElement( null );
        else newRow.addElement( expirationDate.getDate().getTime() );

        rows.addElement( newRow );

        Vector<Object> newKey = new Vector<>();
        // The key is the certificate's array index, which save and checkDBRow use as the ID
        // column.
        newKey.addElement( new Integer( i ) );
        keys.addElement( newKey );
      }

      try {
        // A null event makes JTable treat the change as a full structure change and rebuild its
        // columns, which is why callers re-run setColumnSizes and setColumnCells. Exceptions from
        // listeners are ignored.
        fireTableChanged( null );
      }
      catch( Exception e ){}
    }  // executeQuery

    /**
     * Replaces the vectors instead of emptying them and drops pending modifications, so modified()
     * returns false afterwards.
     */
    public void clear() {
      rows = new Vector<>();
      keys = new Vector<>();
      modifiedRows = new Vector<>();
      try {
        fireTableChanged( null );
      }
      catch( Exception e ){}
    }  // clear



    public void addRow( int rowId ) {
    }  // addRow

    public void deleteRow( int rowId ) throws Exception {
    }  // deleteRow

    /**
     * Runs one statement per modified row. modifiedRows is reset only after every row succeeds. If
     * one fails, rows already written stay in the database while the list is unchanged, so a retry
     * writes them again; that retry becomes an update, because checkDBRow now finds the record.
     */
    public void save() throws Exception {
      String saveStatement = "";
      LightDateField  issuanceDate = new LightDateField();
      issuanceDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
      LightDateField  expirationDate = new LightDateField();
      expirationDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );

      for (int row = 0; row < modifiedRows.size(); row++) {
        int rowId = modifiedRows.elementAt(row).intValue();
        int ID = ( (Integer)getKeyValueAt( rowId, 0 )).intValue();
        String available = (String)getValueAt( rowId, 1 );
        try { issuanceDate.setDate( (Date)getValueAt( rowId, 2 ));
        }
        catch ( Exception e ) { };
        try { expirationDate.setDate( (Date)getValueAt( rowId, 3 ));
        }
        catch ( Exception e ) { };
        try {
          // Inserts when no record exists for this supplier and ID; otherwise it updates that
          // record.
          if ( ! checkDBRow( rowId )) {
            saveStatement = " insert into tblSupplierCertification" +
                            "   (SupplierID," +
                            "    ID," +
                            "    Available," +
                            "    IssuanceDate," +
                            "    ExpirationDate)" +
                            " values (" + supplierID + "," +
                                  ID + "," +
                                  getBooleanDBValue( available ) + "," +
                                  issuanceDate.getDBDate() + "," +
                                  expirationDate.getDBDate() + ")";
            try {
              Params.db_statement.executeUpdate( saveStatement );
            }
            catch ( SQLException ex ) {
              throw new Exception( ex.getMessage() + " [" + ex.getSQLState() +
                                   "] Database error code:" + ex.getErrorCode() );
            }
          }
          else {
            saveStatement = " update tblSupplierCertification set" +
                            "\t Available = " + getBooleanDBValue( available ) + "," +
                            "        IssuanceDate = " + issuanceDate.getDBDate() + "," +
                            "        ExpirationDate = " + expirationDate.getDBDate() +
                            " where" +
                            "\t SupplierID = " + supplierID +
                            " and" +
                            "\t ID = " + ID;
            try {
              Params.db_statement.executeUpdate( saveStatement );
            }
            catch ( SQLException ex ) {
              throw new Exception( ex.getMessage() + " [" + ex.getSQLState() +
                                   "] Database error code:" + ex.getErrorCode() );
            }
          }
        }
        catch ( Exception e ) {
          throw e;
        }
      }
      modifiedRows = new Vector<>();
    }  // save

    /**
     * Returns true only when the row has a key and the select finds a matching record, so a null
     * key leads save to insert.
     */
    private boolean checkDBRow( int rowId ) throws  Exception {
      boolean DBrecord = false;
      String query;

      if ( getKeyValueAt( rowId, 0 ) != null ) {
        int ID = ( (Integer)getKeyValueAt( rowId, 0 )).intValue();

        try {
          query = " select 0" +
                  " from   tblSupplierCertification" +
                  " where  SupplierID = " + supplierID +
                  " and    ID = " + ID;

          ResultSet resultSet = Params.db_statement.executeQuery( query );
          if ( resultSet.next() ) DBrecord = true;
          resultSet.close();
        }
        catch ( SQLException ex ) {
          throw new Exception( ex.getMessage() + " [" + ex.getSQLState() +
                               "] Database error code:" + ex.getErrorCode() );
        }
      }

      return DBrecord;
    }  // checkDBRow

    public int getColumnCount() {
      return columnNames.length;
    }  // getColumnCount

    public int getRowCount() {
      return rows.size();
    }  // getRowCount

    public String getColumnName( int column ) {
      if ( columnNames[column] != null ) return columnNames[column];
      return "";
    }  // getColumnName

    /**
     * Columns 2 and 3 report Date, which matches the values produced by executeQuery and the date
     * pickers.
     */
    public Class getColumnClass( int column ) {
      if ( column == 0 ) return String.class;
      if ( column == 1 ) return String.class;
      if ( column == 2 ) return Date.class;
      if ( column == 3 ) return Date.class;
      return Object.class;
    }  // getColumnClass

    /**
     * The certificate name is never editable; the other three columns follow updateable.
     */
    public boolean isCellEditable( int row, int column ) {
      if ( column == 0 ) return false;
      else return updateable;
    }  // isCellEditable

    public Object getValueAt( int aRow, int aColumn ) {
      Vector<Object> row = rows.elementAt( aRow );
      return row.elementAt( aColumn );
    }  // getValueAt

    public Object getKeyValueAt( int aRow, int aColumn ) {
      Vector<Object> key = keys.elementAt( aRow );
      return key.elementAt( aColumn );
    }  // getKeyValueAt

    /**
     * Each row index is recorded once, however often it is edited. For example, editing row 3
     * twice leaves modifiedRows as [3]. Any call counts as a change, even one that stores the same
     * value.
     */
    public void setValueAt( Object value, int row, int column ) {
      if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
      Vector<Object> dataRow = rows.elementAt( row );
      dataRow.setElementAt( value, column );
      fireTableCellUpdated( row, column );
    }  // setValueAt

    /**
     * Unlike setValueAt, this neither marks the row modified nor fires an event.
     */
    public void setKeyValueAt( Object value, int row, int column ) {
      Vector<Object> keyRow = keys.elementAt( row );
      keyRow.setElementAt( value, column );
    }  // setKeyValueAt

    public boolean modified() {
      if (modifiedRows.isEmpty()) return false;
      return true;
    }  // modified

  }  // SupplierCertificationModel

  /**
   * Formats dates with the default locale's default date style and aligns the text to the top of
   * the cell.
   */
  class DateRenderer extends DefaultTableCellRenderer {
    DateFormat formatter;

    public DateRenderer() {
      super();
      setVerticalAlignment( SwingConstants.TOP );
    }  // constructor

    /**
     * The formatter is created on first use and then reused. null shows as an empty cell.
     * DateFormat.format accepts a Date or a Number and throws IllegalArgumentException for other
     * types.
     */
    public void setValue( Object value ) {
      if ( formatter == null ) formatter = DateFormat.getDateInstance();

      setText( ( value == null ) ? "" : formatter.format( value ) );
    }  // setValue
  }  // class DateRenderer

}  // class SupplierCertification
