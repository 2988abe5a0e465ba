package com.welrira.textfields;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**<p>
* A date field is a text field modified to capture dates<br>
* A date field is based on a normal text field which inherits all its properties<br>
* A date field has the regular date formatting/validation functions built in<br>
*</p><p>
* The date portions may be separated by "/", "-", "." or " " (space)<br>
* A date field has a "Current date" item in its popup menu<br>
*</p><p>
* A DateField could be created as follows:<br>
* <code>
* DateField datefield = new DateField();<br>
*</code>
*</p> <p>
* The following optional properties could be set manually (using set methods):<br>
* <code>
* setDateInputFormat<br>setDisplayFormat<br>setDBFormat<br>
* setShowDateDelimiter<br>setValidateField
* </code>
*</p><p>
* When a DateField loses focus it is automatically validated (unless turned off with setValidateField)<br>
*</p> <p>
* The general useage pattern for a DateField is (with the day/month input format):<br>
* dd/mm = Short Hand Date (year defaults to the current year)<br>
* dd/mm/yy or d/m/yy or dd/mm/yyyy = Regular Date (2 digit years below 50 are 20xx, otherwise 19xx)<br>
* dd/mmm/yy or dd mmmm yyyy = Alpha Numeric Date (short or long month names)<br>
*</p>
*/
public class DateField extends TextField
{
 // Initialise text date format
 private Calendar dateValue = null; // Date value of this object
 /**
  * Only 0 selects day-first input; any other value is read as month-first.
  */
 private byte dateInputFormat = 0; // 0 = dd/mm/yy | 1 = mm/dd/yy
 private byte dateFormat = 1; // Display format (see display formats below)
 /**
  * getDBDate and getDBQueryDate test only for 1; every other DB format constant gives the quoted
  * form.
  */
 private byte dateDBFormat = 0; // 1 = #yyyy-mm-dd#, otherwise 'yyyy-mm-dd'
 private char dateDelimiter = '-'; // Used over or between dd, mm and yy blocks
 private boolean validateDate = true; // Validation on focus loss is suspended while this is false
 private boolean validFormat = false; // Is input format valid
 private boolean validValue = true; // Is input data value valid
 private boolean showDateDelimiter = true; // Shows the date delimiter character on the date display
 private boolean validateField = true; // Decides if a date field should be validated upon loss of focus
 private String previousValue; // This is the previous value of the date field
 // DateValid Declarations
 private static final String validDelimiters = "-/. "; // Constant with valid field delimiters
 /**
  * Two-digit years below 50 map to 20xx and the rest to 19xx: 49 becomes 2049 and 50 becomes 1950.
  */
 private static final byte centuryBreak = 50; // Sets the breaking point for the current century
 // Primary (input) formats
 public static final byte DMY_FORMAT = 0; // Set a European format for this field
 public static final byte MDY_FORMAT = 1; // Set an american format for this field
 public static final byte numberOfFormats = 12; // The number of display formats provided
 // Display formats
 public static final byte DDMMYY_FORMAT = 0; // Show the date day|month|year as 04/05/51
 public static final byte DDMMYYYY_FORMAT = 1; // Show the date day|month|year as 04/05/2001
 public static final byte DDMMMYY_FORMAT = 2; // Show the date day|month|year as 04/May/51
 public static final byte DDMMMYYYY_FORMAT = 3; // Show the date day|month|year as 04/May/2001
 public static final byte DDXXXYY_FORMAT = 4; // Show the date day|month|year as 04 May 51
 public static final byte DDXXXYYYY_FORMAT = 5; // Show the date day|month|year as 04 May 2001
 public static final byte MMDDYY_FORMAT = 6; // Show the date month|day|year as 12/05/51
 public static final byte MMDDYYYY_FORMAT = 7; // Show the date month|day|year as 12/05/2001
 public static final byte MMMDDYY_FORMAT = 8; // Show the date month|day|year as May/04/51
 public static final byte MMMDDYYYY_FORMAT = 9; // Show the date month|day|year as May/04/2001
 public static final byte XXXDDYY_FORMAT = 10; // Show the date month|day|year as May 04 51
 public static final byte XXXDDYYYY_FORMAT = 11; // Show the date month|day|year as May 04 2001
 // DB Query formats
 public static final byte DEFAULT_FORMAT = 0; // This is the default format for all toDBDate methods
 public static final byte MSACCESS_FORMAT = 1; // This is the MS Access query format
 public static final byte INFORMIX_FORMAT = 2; // This is the Informix query format
 public static final byte SQLSERVER_FORMAT = 3; // This is the SqlServer query format
 public static final byte MYSQL_FORMAT = 4; // This is the MySQL query format
 public static final byte DERBY_FORMAT = 5; // This is the Derby/JavaDB query format
 public static final byte POSTGRESQL_FORMAT = 6; // This is the PostgreSQL query format
 
/**
 * Create a date field object
 * @see TextField TextField inherits all methods
 */
public DateField()
{
 super();
 addCustomPopupMenu(); // Add a custom popup menu for the textfield
 validateListener(); // Add validation listener to object
}

/**
 * Create a date field object
 * @param columns minimum number of columns for the textfield object<br>
 * @see TextField TextField inherits all methods
 */
public DateField(int columns)
{
 super(columns);
 addCustomPopupMenu(); // Add a custom popup menu for the textfield
 validateListener(); // Add validation listener to object
}

/**
 * Create a date field object with a default value
 * @param value the default value to show the in the date field<br>
 * @exception Exception if the value passed Exception is not a valid date
 * @see TextField TextField inherits all methods
 */
public DateField(String value) throws Exception
{
 super(value);
 addCustomPopupMenu(); // Add a custom popup menu for the textfield
 try // Check that the date value passed is valid
 {
  setDate(value); // Check that the date value passed is valid
  validateListener(); // Add validation listener to object
 }
 catch(Exception e) {throw e;}
}

/**
 * Create a date field object with a default value and columns
 * @param value the default value to show the in the date field<br>
 * @param columns minimum number of columns for the textfield object<br>
 * @exception Exception if the value passed Exception is not a valid date
 * @see TextField TextField inherits all methods
 */
public DateField(String value, int columns) throws Exception
{
 super(value, columns);
 addCustomPopupMenu(); // Add a custom popup menu for the textfield
 try // Check that the date value passed is valid
 {
  setDate(value); // Check that the date value passed is valid
  validateListener(); // Add validation listener to object
 }
 catch(Exception e) {throw e;}
}

/**
 * Add a custom menu item to the popup menu
 */
private void addCustomPopupMenu()
{
 // Add a custom menu item "Current date" and insert current date when it is selected
 JMenuItem menuItem = new JMenuItem("Current date");
 menuItem.setMnemonic('U'); // Create a mnemonic for "Current date"
 menuItem.addActionListener(new ActionListener()
 {
  // The Calendar from getInstance still includes the current time, unlike dates from
  // setDate(String), which are set to midnight.
  public void actionPerformed(ActionEvent e) {setDate(Calendar.getInstance());}
 });
 // The popup sets it again from the field's state each time it opens.
 if(!(isEditable()) || !(isEnabled())) // If the field is not editable then do
  menuItem.setEnabled(false); // Disable the menu items
 Vector<JMenuItem> customPopupMenus = new Vector<JMenuItem>();
 customPopupMenus.addElement(menuItem); // Add contextual menu item "Current date"
 setCustomPopupMenus(customPopupMenus); // Assign the custom menu items to the textfield
}

/**
 * Get the Calendar value of this text date
 * @return date as a Calendar
 */
public Calendar getDate() {return dateValue;}

/**
 * Get the Sql.Date value of this text date
 * @return date as an SQL Date
 */
public Date getSQLDate() {return (dateValue == null) ? null : new Date(dateValue.getTime().getTime());}

/**
 * Get the Sql date query used with a database
 * @return date query as a string
 */
public String getDBDate()
{
 int number = 0; // This is the temporary portion of the date part
 String day = ""; // This is the day part of the date
 String month = ""; // This is the month part of the date
 int year = 0; // This is the year part of the date
	
 // This returns the SQL keyword NULL with no quotes, so callers can put the result straight into a
 // query.
 if(dateValue == null) return "NULL"; // If the date value is null return NULL query date
	
 number = dateValue.get(Calendar.DAY_OF_MONTH); // Get the day portion/number of the current date
 if(number < 10) day = ("0"+(new Integer(number).toString()));
 else day = (new Integer(number).toString());
 number = dateValue.get(Calendar.MONTH)+1; // Get the month portion/number of the current date (+1 since it is 0 based)
 if(number < 10) month = ("0"+(new Integer(number).toString()));
 else month = (new Integer(number).toString());
 year = (dateValue.get(Calendar.YEAR)); // Get the year portion/number of the current date

 String DBDate; // The returned string value containing the formatted date
 // Example: 5 March 2001 gives #2001-03-05# for format 1 and '2001-03-05' for any other format.
 if(dateDBFormat == 1) // If the dbDateFormat is set to MSACCESS_FORMAT
  DBDate = ("#"+year+"-"+month+"-"+day+"#"); // Return #yyyy-mm-dd# (MSACCESS_FORMAT)
 else DBDate = ("'"+year+"-"+month+"-"+day+"'"); // Return 'yyyy-mm-dd'

 return DBDate; // Return the formatted date
}

/**
 * Get the Sql date query used with a database
 * <p>If the database format is MSACCESS_FORMAT (1) the date is returned as #yyyy-mm-dd#,<br>
 * otherwise as 'yyyy-mm-dd'; a null date is returned as NULL</p>
 * @return date query as a string
 */
public String getDBQueryDate()
{
 int number = 0; // This is the temporary portion of the date part
 String day = ""; // This is the day part of the date
 String month = ""; // This is the month part of the date
 int year = 0; // This is the year part of the date
 
 if(dateValue == null) return "CAST(NULL AS DATE)"; // If the date value is null return NULL query date
	
 number = dateValue.get(Calendar.DAY_OF_MONTH); // Get the day portion/number of the current date
 if(number < 10) day = ("0"+(new Integer(number).toString()));
 else day = (new Integer(number).toString());
 number = dateValue.get(Calendar.MONTH)+1; // Get the month portion/number of the current date (+1 since it is 0 based)
 if(number < 10) month = ("0"+(new Integer(number).toString()));
 else month = (new Integer(number).toString());
 year = (dateValue.get(Calendar.YEAR)); // Get the year portion/number of the current date

 String DBQueryDate; // The returned string value containing the formatted date
 if(dateDBFormat == 1) // If the dbDateFormat is set to MSACCESS_FORMAT
  DBQueryDate = ("#"+year+"-"+month+"-"+day+"#"); // Return #yyyy-mm-dd# (MSACCESS_FORMAT)
 else DBQueryDate = ("'"+year+"-"+month+"-"+day+"'"); // Return 'yyyy-mm-dd'
 
 return DBQueryDate; // Return the formatted date
}

/**
 * Get the short name for the month portion of this date object
 * @return month name as a String (e.g. Jan)
 */
public String getShortMonthName() {return dateValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());}

/**
 * Get the long name for the month portion of this date object
 * @return Month name as a String (e.g. January)
 */
public String getLongMonthName() {return dateValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());}

/**
 * Set the Calendar value of this text date
 * @param newCalendar Calendar value for the date field
 */
public void setDate(Calendar newCalendar)
{
 dateValue = newCalendar;
 displayDate();
 validFormat = true;
}

/**
 * Set the java.util.Date value of this text date
 * A null value clears the date field
 * @param newUtilDate date value to create date field with
 */
public void setDate(java.util.Date newUtilDate)
{
 if(newUtilDate == null)
 {
  dateValue = null;
  setText("");
  validFormat = true;
 }
 else
 {
  dateValue = Calendar.getInstance();
  dateValue.setTime(newUtilDate);
  displayDate();
  validFormat = true;
 }
}

/**
 * Set the string value of this text date
 * This value is used to set the value of a date field object
 * @param stringValue string value to create date field with
 * @exception Exception if the strignValue is not in the proper date format.
 */
public void setDate(String stringValue) throws Exception
{
 // An empty string clears the date and is treated as a valid format; displayDate must not be
 // reached with a null dateValue.
 if(stringValue.equals("")) // If the value is an empty string then Exit
 {
  dateValue = null; // Set the numeric value of the date to null
  setText(""); // Display an empty string in the date field
  validFormat = true; // Flag that an empty string is expected (or else it would throw an error)
  return; // Exit this method
 }

 Calendar dateVal = Calendar.getInstance(); // Format the String value into a date format
 // Runs of delimiters count as one split, so "04//05" yields only two parts and the year is then
 // taken as the current year.
 StringTokenizer dateString = new StringTokenizer(stringValue, validDelimiters); // Parse the given string
 String[] dateParts = new String[3]; // Hold the date parts in an array of string objects (day, month, year)
 String datePartDay = null; // This is the day part of the date
 String datePartMonth = null; // This is the month part of the date
 String datePartYear = null; // This is the year part of the date
 int datePart = 0; // This variable is used as a counter for the different date parts
 int day = 0; // This is the number value of the day to be assigned to the date object
 int month = 0; // This is the number value of the month to be assigned to the date object (+1 since it is 0 based)
 int year = 0; // This is the number value of the year to be assigned to the date object

 // More than three parts is rejected; fewer leave the later parts null, and those fall back to the
 // current month or year further down.
 while(dateString.hasMoreTokens()) // Parsing the string into its components (or else throw an exception)
 {
  switch(datePart) // Add the new date portion in the dateParts
  {
   case
    0: dateParts[datePart] = dateString.nextToken();
    datePart++; // Add an extra counter for the next part of the date
    break;
   case
    1: dateParts[datePart] = dateString.nextToken();
    datePart++; // Add an extra counter for the next part of the date
    break;
   case
    2: dateParts[datePart] = dateString.nextToken();
    datePart++; // Add an extra counter for the next part of the date
    break;
   default:
    validFormat = false; // Flag that this date is in an invalid format
    throw new Exception("Invalid Format For A Date"); // The method exits immediately and goes into an exception condition
  }
 }

 if (dateInputFormat == 0) // DAY/MONTH
 {
  datePartDay = dateParts[0]; // First portion of the date is taken as the day value
  datePartMonth = dateParts[1]; // Second portion of the date is taken as the month value
  datePartYear = dateParts[2]; // Third portion of the date is taken as the year value
 }
 else // MONTH/DAY
 {
  datePartDay = dateParts[1]; // Second portion of the date is taken as the day value
  datePartMonth = dateParts[0]; // First portion of the date is taken as the month value
  datePartYear = dateParts[2]; // Third portion of the date is taken as the year value
 }

 if (datePartDay != null) // Check for the day portion
 {
  try {
   day = Integer.parseInt(datePartDay); // Get the numeric value of the day being set (throw an exception if not in a proper format)
   // Only 1 to 31 is checked here; whether the day exists in that month is checked after the
   // Calendar is built.
   if ((day < 1) || (day > 31)) // Check that the day value is correct
   {
    validFormat = false; // Flag that this date is in an invalid format
    throw new Exception("Invalid Value For A Day In Date: "+datePartDay);
   }
  }
  catch (NumberFormatException e) // Throw an exception for a day that is not a number
  {
   validFormat = false; // Flag that this date is in an invalid format
   throw new Exception("Invalid Value For A Day In Date: "+datePartDay);
  }
 }
 if (datePartMonth != null) // Check for the month portion
 {
  // Month names are compared in the default locale, so which words are accepted depends on the JVM
  // locale.
  Calendar cal = Calendar.getInstance(); // Scan a the full list of month Alpha values
  // Day 1 keeps the month roll from spilling into the next month, for example when today is the
  // 31st and February is set.
  cal.set(Calendar.DAY_OF_MONTH, 1); // Set day to something valid (which will exist in all month)
  for(int i=0; i<12; i++) // Compare to the input portion of date value
  {
   cal.set(Calendar.MONTH, i); // Go through all the month of the year
   String shortMonth = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()); // Get short name
   String longMonth = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()); // Get long name
   if(datePartMonth.equalsIgnoreCase(shortMonth) || datePartMonth.equalsIgnoreCase(longMonth))
   {
    month = i+1; // The month value is equal to the already set month Alpha (+1 since it is 0 based)
    break; // Exit this validation
   }
  }
  if(month == 0) // If the month Alpha value is not found then try numeric value
  {
   try {
    month = Integer.parseInt(datePartMonth); // Get the numeric value of the month being set (throw an exception if not in a proper format)
    if ((month < 1) || (month > 12)) // Check that the numeric month value is correct
    {
     validFormat = false; // Flag that this date is in an invalid format
     throw new Exception("Invalid Value For A Month In Date: "+datePartMonth);
    }
   }
   catch (NumberFormatException e) // Throw an exception for a month that is not a number
   {
    validFormat = false; // Flag that this date is in an invalid format
    throw new Exception("Invalid Value For A Month In Date: "+datePartMonth);
   }
  }
 }
 if (datePartYear != null) // Check for the year portion
 {
  try {
   year = Integer.parseInt(datePartYear); // Get the numeric value of the year being set (throw an exception if not in a proper format)
   // Only years 0 to 99 are widened; 100 is kept as the year 100, and negative years pass through
   // unchanged.
   if (year <= 99) // If the year is not specified fully then it come up: 19xx or 20xx
   {
    if(year < centuryBreak) year += 2000; // The value is in century 2000
    else year += 1900; // The value is in century 1900
   }
  }
  catch (NumberFormatException e) // Throw an exception for a year that is not a number
  {
   validFormat = false; // Flag that this date is in an invalid format
   throw new Exception("Invalid Value For A Year In Date: "+datePartYear);
  }
 }

 // Day, month and year are set separately on a lenient Calendar; an impossible day rolls over,
 // which the check below catches.
 dateVal.set(Calendar.DAY_OF_MONTH, day); // First set the day and then the
 if(month > 0) dateVal.set(Calendar.MONTH, month-1); // new month (-1 since it is 0 based)
 else month = dateVal.get(Calendar.MONTH)+1; // Get the current month if there is no month set
 if(year > 0) dateVal.set(Calendar.YEAR, year); // then set the new year
 else year = dateVal.get(Calendar.YEAR); // Get the current year if there is no year set
 dateVal.set(Calendar.SECOND, 0); // Ignore time portion of the date
 dateVal.set(Calendar.MINUTE, 0); // Ignore time portion of the date
 dateVal.set(Calendar.HOUR_OF_DAY, 0); // Ignore time portion of the date
 dateVal.set(Calendar.MILLISECOND, 0); // Ignore time portion of the date

 // Example: 31/04/2001 rolls over to 1 May, the month no longer matches, and the date is rejected.
 if((dateVal.get(Calendar.DAY_OF_MONTH) != day) || (dateVal.get(Calendar.MONTH) != (month-1)) || (dateVal.get(Calendar.YEAR) != year)) // Check that all value have been entered correctly (or else throw an exception)
 {
  validFormat = false; // Flag that this date is in an invalid format
  throw new Exception("Invalid Day Value For The Month In Date: "+datePartMonth);
 }
 // The field's value changes only after every check has passed, so a rejected input keeps the
 // previous date.
 dateValue = dateVal; // Assign the validated date to the current date object
 displayDate(); // Display the final Date into the date field
 validFormat = true; // Indicate that the date was in a valid format
}

/**
 * Set the display format of this date object
 * @param newFormat format to display dates (see display formats above)
 */
public void setDisplayFormat(byte newFormat) {dateFormat = newFormat;}

/**
 * Set the display format of this date object and the date delimiter
 * @param newFormat format to use to display dates (see display formats above)
 * @param newDelimiter the delimiter that would be displayed between the date portions
 */
public void setDisplayFormat(byte newFormat, char newDelimiter)
{
 dateFormat = newFormat;
 dateDelimiter = newDelimiter;
}

/**
 * Set the display format of this date object, the date delimiter and the database query format
 * @param newFormat format to use to display dates (see display formats above)
 * @param newDelimiter the delimiter that would be displayed between the date portions
 * @param newDBFormat the database query format to use (see DB formats above)
 */
public void setDisplayFormat(byte newFormat, char newDelimiter, byte newDBFormat)
{
 dateFormat = newFormat;
 dateDelimiter = newDelimiter;
 dateDBFormat = newDBFormat;
}

/**
 * Query the current display format of this date object
 * @return current used date display format
 */
public byte getDateFormat() {return dateFormat;}

/**
 * Set the input format of this date object
 * @param newFormat format to use to process dates (see primary formats above)
 */
public void setDateInputFormat(byte newFormat) {dateInputFormat = newFormat;}

/**
 * Set the database query format of this date object
 * @param newDBFormat the database query format to use (see DB formats above)
 */
public void setDBFormat(byte newDBFormat) {dateDBFormat = newDBFormat;}

/**
 * Set if the date delimiter should be displayed on the date display
 * @param showDateDelimiter true if the date delimiter should be displayed on the date display
 * otherwise false, indicating that no date delimiter should be displayed (default is true)
 */
public void setShowDateDelimiter(boolean showDateDelimiter) {this.showDateDelimiter = showDateDelimiter;}


/**
 * Check if a date field value has changed 
 * @return true if the value has changed, otherwise false (value hasn't been modified)
 */
public boolean valueChanged()
{
 if((this.getText()).equals(previousValue)) return false;
 else return true;
}

/**
 * Set the validity (user-defined validation) value
 * @param validValue - validity value
 * <p>This allows the end user to programatically flag if the date value is valid or not<br>
 * This value is returned when the isValid method is used<br>
 * Note: Order of validation - first the validateField property is checked, then<br>
 * the data check and finally the isValid property<br>
 *</p>
 */
public void setValid(boolean validValue)
{
 this.validValue = validValue; // Set the validity value
}

/**
 * Check if a date is valid or not
 * @return true if the date is valid, otherwise false
 * <p><i>Note:</i> The date field could be in a valid format but an invalid value
 * example: empty string when a value is a required field</p>
 */
public boolean isValid()
{
 return validValue;
}

/**
 * Check if a date field format is valid or not
 * @return true if the date field format is valid, otherwise false
 * <p><i>Note:</i> The date field could be in an invalid format but a valid value
 * example: empty string when it is not a required field</p>
 */
public boolean isValidFormat()
{
 return validFormat;
}

/**
 * Set a particular date field if it should validate its contents
 * @param newValidateField true if the date field should validate its contents,
 * otherwise false
 * <p>Note: Order of validation - first the validateField property is checked, then<br>
 * the data check and finally the isValid property</p>
 */
public void setValidateField(boolean newValidateField)
{
 validateField = newValidateField; // Set if the date field should be validated
}

/**
 * Adds a listener to the date text field that tracks when the cursor focus goes out of the text field
 */
private void validateListener()
{
 this.addFocusListener(new java.awt.event.FocusAdapter()
 {
  public void focusGained(FocusEvent fe) {setPreviousValue();} // Store the current value of the date field
  public void focusLost(FocusEvent fe)  // Validate the text when focus leaves the text field
  {
   if(validateField) // If the date field should validate its contents
   {
    try {validDate();} // check if the date is valid or not (throw an exception if not)
    catch(Exception e)
    {
     // The error dialog takes focus; the flag stops that focus loss from parsing the field again
     // and stacking up dialogs.
     validateDate = false; // Stop repeated validation while the error is shown
     JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
     validateDate = true; // Re-enable validation
    }
   }
  }
 });
}

/**
 * Store the current value of the date field
 */
private void setPreviousValue() {previousValue = getText();}

/**
 * Check a date field for validity
 * <p>
 * Validation check whenever the object loses focus<br>
 * This method validates that the date field contains a valid date value<br>
 *</p>
 * @throws Exception if the date field has an invalid date value entered
 */
private void validDate() throws Exception
{
 // The early exit also needs the caller's setValid flag, so after setValid(false) the text is
 // parsed again even if unchanged.
 if(isValidFormat() && isValid() && !valueChanged()) return; // If isValidFormat has been set then no need to reprocess the date field
 if(validateDate) //  If the date field should be validated
 {
  try
  {
   setDate(this.getText()); // Check the date value entered (this will throw an exception if the format is not valid)
  }
  catch(Exception e)
  {
   this.requestFocus(); // If there is an error then keep the focus in the date field
   throw e;
  }
 }
}

/**
 * Display a date value into the date field
 */
private void displayDate()
{
 String year; // Will hold the year portion of the date according to the specified dateFormat
 String month; // Will hold the month portion of the date according to the specified dateFormat
 String day; // Will hold the day portion of the date according to the specified dateFormat

 int number = 0; // This is the temporary portion of the date part
 day = ""; // This is the day part of the date
 month = ""; // This is the month part of the date
 year = ""; // This is the year part of the date

 // This throws if dateValue is null; every caller sets a date before calling it.
 number = dateValue.get(Calendar.DAY_OF_MONTH); // Get the day portion/number of the current date
 if(number < 10) day = ("0"+(new Integer(number).toString()));
 else day = (new Integer(number).toString());
 number = dateValue.get(Calendar.MONTH)+1; // Get the month portion/number of the current date (+1 since it is 0 based)
 if(number < 10) month = ("0"+(new Integer(number).toString()));
 else month = (new Integer(number).toString());
 year = (new Integer(dateValue.get(Calendar.YEAR)).toString()); // Get the year portion/number of the current date

 // For 2 digit years the last two characters of the 4 digit year are kept
 switch(dateFormat) // According to the display format used compute month and day portions of the date
 {
  case DDMMYY_FORMAT: // day|month|year as 04/05/51
  case MMDDYY_FORMAT: // month|day|year as 12/05/51
   // The two-digit year is the year's last two digits; 2001 gives "01".
   year = Integer.toString(dateValue.get(Calendar.YEAR) % 100 + 100).substring(1);
   break;
  case DDMMMYY_FORMAT: // day|month|year as 04/May/51
  case MMMDDYY_FORMAT: // month|day|year as May/04/51
   month = (dateValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
   year = Integer.toString(dateValue.get(Calendar.YEAR) % 100 + 100).substring(1);
   break;
  case DDMMMYYYY_FORMAT: // day|month|year as 04/May/2001
  case MMMDDYYYY_FORMAT: // month|day|year as May/04/2001
   month = (dateValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
   break;
  case DDXXXYY_FORMAT: // day|month|year as 04 May 51
  case XXXDDYY_FORMAT: // month|day|year as May 04 51
   month = (dateValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
   year = Integer.toString(dateValue.get(Calendar.YEAR) % 100 + 100).substring(1);
   break;
  case DDXXXYYYY_FORMAT: // day|month|year as 04 May 2001
  case XXXDDYYYY_FORMAT: // month|day|year as May 04 2001
   month = (dateValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
   break;
  // An unknown format number falls through to a numeric, day-first display with a four-digit year.
  default:
 }

 // Display the current date with the current dateFormat
 if((dateFormat == MMDDYY_FORMAT) || (dateFormat == MMDDYYYY_FORMAT) || (dateFormat == MMMDDYY_FORMAT)
 || (dateFormat == MMMDDYYYY_FORMAT) || (dateFormat == XXXDDYY_FORMAT) || (dateFormat == XXXDDYYYY_FORMAT))
 {
  if(showDateDelimiter) setText(month+dateDelimiter+day+dateDelimiter+year); // In American format
  else setText(month+day+year); // In American format without dateDelimiter
 }
 else
 {
  if(showDateDelimiter) setText(day+dateDelimiter+month+dateDelimiter+year); // In European format
  else setText(day+month+year); // In European format without dateDelimiter
 }
}
}
