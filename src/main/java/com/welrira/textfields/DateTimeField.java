package com.welrira.textfields;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * This class extends the TextField class and provides the capability to store and display the date and time.
 * The DateTimeField value is kept in a Calendar object.
 * SQL statement-ready date-times can be retrieved as a string by calling the getDBDateTime or getDBQueryDateTime methods. Both methods return
 * a string with # enclosure for MSACCESS_FORMAT and with ' enclosure for the other database formats. Display format of
 * a date-time can be changed by using one of the twenty-four different date-time formats, for example DDMMYYHHNN_FORMAT,
 * DDMMMYYYYHHNN_FORMAT, MMDDYYHHNNSS_FORMAT or XXXDDYYYYHHNNSS_FORMAT. For the format specified,
 * two- or four-digit years, numeric, short or long month names, and with or without seconds can be selected.
 * A date-time can be input by keying in a date-time string either in DMY or MDY pattern.
 *
 *
 * @see      TextField
 */
public class DateTimeField extends TextField
{

   //Member variables
   private Calendar dateTimeValue = null;
   /**
    * 0 is DMY_FORMAT; only 0 selects day-first input, any other value reads the month first.
    */
   private byte dateInputFormat = 0; //Possible values are DMY_FORMAT or MDY_FORMAT
   /**
    * Index into the 24 display formats; 1 is DDMMYYYYHHNN_FORMAT. A value outside 0 to 23 skips
    * every case in displayDateTime and shows a DD-MM-YYYY date with hours and minutes.
    */
   private byte dateTimeFormat = 1; // Possible values are DDMMYYHHNN_FORMAT, DDMMYYYYHHNN_FORMAT etc.
   /**
    * Only MSACCESS_FORMAT changes the output of getDBDateTime and getDBQueryDateTime; all other
    * values give the same quoted text.
    */
   private byte dateTimeDBFormat = 0; //Possible values are DEFAULT_FORMAT, MSACCESS_FORMAT, INFORMIX_FORMAT, SQLSERVER_FORMAT, MYSQL_FORMAT, DERBY_FORMAT,POSTGRESQL_FORMAT
   private char dateDelimiter = '-';
   private char timeDelimiter = ':';
   /**
    * Cleared only while the error dialog is open in focusLost, so a focus change caused by the
    * dialog does not validate the field again.
    */
   private boolean validateDateTime = true;
   /**
    * Set true after every successful set and false before every parse error; validDateTime skips
    * work only while it is true.
    */
   private boolean validFormat = false;
   /**
    * Set only by callers through setValid; the parsing code never changes it.
    */
   private boolean validValue = true;
   private boolean showDateDelimiter = true;
   private boolean showTimeDelimiter = true;
   private boolean showDatePart = true;
   private boolean showTimePart = true;
   private boolean validateField = true;
   /**
    * Text captured on focus gain; valueChanged compares the current text with it, and it stays
    * null until the field first gains focus.
    */
   private String previousValue;

   //Valid date-time part delimiters
   private static final String validDelimiters = "-/.: ";
   /**
    * Two-digit years below this value are placed in the 2000s, the others in the 1900s.
    */
   private static final byte centuryBreak = 50;

   //Date input formats
   public static final byte DMY_FORMAT = 0;
   public static final byte MDY_FORMAT = 1;

   /**
    * Number of display format constants, numbered 0 to 23.
    */
   public static final byte numberOfFormats = 24;
   //Constants that define how a date-time can be displayed by default
   //D ==> Day, M ==> Month, Y ==> Year, H ==> Hours, N ==> Minutes, S ==> Seconds
   public static final byte DDMMYYHHNN_FORMAT = 0;
   public static final byte DDMMYYYYHHNN_FORMAT = 1;
   public static final byte DDMMMYYHHNN_FORMAT = 2;
   public static final byte DDMMMYYYYHHNN_FORMAT = 3;
   public static final byte DDXXXYYHHNN_FORMAT = 4;
   public static final byte DDXXXYYYYHHNN_FORMAT = 5;
   public static final byte DDMMYYHHNNSS_FORMAT = 6;
   public static final byte DDMMYYYYHHNNSS_FORMAT = 7;
   public static final byte DDMMMYYHHNNSS_FORMAT = 8;
   public static final byte DDMMMYYYYHHNNSS_FORMAT = 9;
   public static final byte DDXXXYYHHNNSS_FORMAT = 10;
   public static final byte DDXXXYYYYHHNNSS_FORMAT = 11;
   public static final byte MMDDYYHHNN_FORMAT = 12;
   public static final byte MMDDYYYYHHNN_FORMAT = 13;
   public static final byte MMMDDYYHHNN_FORMAT = 14;
   public static final byte MMMDDYYYYHHNN_FORMAT = 15;
   public static final byte XXXDDYYHHNN_FORMAT = 16;
   public static final byte XXXDDYYYYHHNN_FORMAT = 17;
   public static final byte MMDDYYHHNNSS_FORMAT = 18;
   public static final byte MMDDYYYYHHNNSS_FORMAT = 19;
   public static final byte MMMDDYYHHNNSS_FORMAT = 20;
   public static final byte MMMDDYYYYHHNNSS_FORMAT = 21;
   public static final byte XXXDDYYHHNNSS_FORMAT = 22;
   public static final byte XXXDDYYYYHHNNSS_FORMAT = 23;

   //DB formats
   public static final byte DEFAULT_FORMAT = 0;
   public static final byte MSACCESS_FORMAT = 1;
   public static final byte INFORMIX_FORMAT = 2;
   public static final byte SQLSERVER_FORMAT = 3;
   public static final byte MYSQL_FORMAT = 4;
   public static final byte DERBY_FORMAT = 5;
   public static final byte POSTGRESQL_FORMAT = 6;

   /**
    * Constructs the DateTimeField, a new equivalent of a <code>TextField</code>.
    */
   public DateTimeField()
   {
      super();
      // The popup item is added before any value is set so that it exists even when the string
      // constructors throw.
      addCustomPopupMenu();
      // Without this listener the field is never checked or reformatted when it loses focus.
      validateListener();
   }

   /**
    * Constructs the DateTimeField, a new equivalent of a
    *<code>TextField</code> and specifies the field size.
    *@param      int size
    *Specifies the field size.
    */
   public DateTimeField(int size)
   {
      super(size);
      addCustomPopupMenu();
      validateListener();
   }

   /**
    * Constructs the DateTimeField, a new equivalent of a <code>TextField</code> and initializes it with the date-time
    * string value specified.Date-time string can be formatted in the format your application specifies by using one of the
    * 24 date-time formats by calling the <code>setDisplayFormat</code> method.
    *
    * <p><b>NOTE:</b>The date-time string value assigned to the DateTimeField must be a valid date-time;
    * otherwise, a java.lang.Exception is thrown.</p>
    *
    *@param      String
    *The date-time string displayed to the user.
    *@exception  Exception
    *Thrown if a date-time string is in an invalid format.
    */
   public DateTimeField(String value)
	   throws Exception
   {
      super(value);
      addCustomPopupMenu();

	   try
	   {
         // setDateTime is called after the text is already set by the superclass, so a valid value
         // is shown reformatted in the display format.
         setDateTime(value);
         // The focus listener is added only after a successful parse; if setDateTime throws, the
         // object is never returned.
         validateListener();
      }
	   catch (Exception e)
	   {
         throw e;
	   }

   }

   /**
    * Constructs the DateTimeField, a new equivalent of a <code>TextField</code>. Specifies the field size and
    * initializes the string value specified. Date-time string can be formatted in the format your application specifies by using one of the
    * 24 date-time formats by calling the <code>setDisplayFormat</code> method.
    *
    * <p><b>NOTE:</b>The date-time string value assigned to the DateTimeField must be a valid date-time;
    * otherwise, a java.lang.Exception is thrown.</p>
    *
    *@param      String
    *The date-time string displayed to the user.
    *@param      int size
    *The field size.
    *@exception  Exception
    *Thrown if a date-time string is in an invalid format.
    */
   public DateTimeField(String value, int size)
	   throws Exception
   {
      super(value, size);
      addCustomPopupMenu();

	      try
		  {
	         setDateTime(value);
	         validateListener();
		  }
		  catch (Exception e)
		  {
         throw e;
		  }
   }


   /**
    * Adds a "Current time" item to the custom popup menu of the DateTimeField.
    * The item is disabled if the field is not editable or not enabled.
    */
   private void addCustomPopupMenu()
   {

      final JMenuItem menuItem = new JMenuItem("Current time");

      menuItem.setMnemonic('U');
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               // Sets the current instant, seconds and milliseconds included, and displays it in
               // the current format.
               setDateTime(Calendar.getInstance());
            }
         }
                                );

      // The popup sets the enabled state again from the field's state each time it opens.
      if (! isEditable() || ! isEnabled())
         menuItem.setEnabled(false);

      Vector<JMenuItem> customPopupMenus = new Vector<JMenuItem>();

      customPopupMenus.addElement(menuItem);
      setCustomPopupMenus(customPopupMenus);
   }

   /**
    * Returns the date-time represented by this object. The date-time value is returned as a Calendar object.
    * If the date value was null, this method will return a null value.
    *
    *@return    java.util.Calendar
    *The date-time represented by this object.
    */
   public Calendar getDateTime()
   {
      // Returns the stored Calendar itself, so changing it changes this field's value without
      // updating the displayed text.
      return dateTimeValue;
   }

   /**
    * Returns the date and time value stored in a DateTimeField as a formatted String.
    * If an empty string was supplied as the initial value or if you invoked the <code>setDateTime</code> method
    * passing a null value, this method will return the string "NULL".
    * This method assumes that date-time values are stored in SQL's DateTime data type.
    *
    *@return    java.lang.String
    *Character representation of the field object.
    */
   public String getDBDateTime()
   {
      // Unquoted NULL so the result can go straight into an SQL statement in place of a quoted
      // value.
      if (dateTimeValue == null)
         return "NULL";

      // Always written as yyyy-MM-dd HH:mm:ss whatever the display format, for example '2024-03-05
      // 09:07:02', or #2024-03-05 09:07:02# for MSACCESS_FORMAT.
      int dayNumber = dateTimeValue.get(Calendar.DATE);
      int monthNumber = dateTimeValue.get(Calendar.MONTH) + 1;
      int yearNumber = dateTimeValue.get(Calendar.YEAR);
      int hourNumber = dateTimeValue.get(Calendar.HOUR_OF_DAY);
      int minuteNumber = dateTimeValue.get(Calendar.MINUTE);
      int secondNumber = dateTimeValue.get(Calendar.SECOND);
      String day,
             month,
             year,
             hour,
             minute,
             second,
             DBDateTime;

      if (dayNumber < 10)
         day = "0" + dayNumber;
      else
         day = Integer.toString(dayNumber);

      if (monthNumber < 10)
         month = "0" + monthNumber;
      else
         month = Integer.toString(monthNumber);

      // The year is not padded, so years below 1000 come out with fewer than four digits.
      year = Integer.toString(yearNumber);

      if (hourNumber < 10)
         hour = "0" + hourNumber;
      else
         hour = Integer.toString(hourNumber);

      if (minuteNumber < 10)
         minute = "0" + minuteNumber;
      else
         minute = Integer.toString(minuteNumber);

      if (secondNumber < 10)
         second = "0" + secondNumber;
      else
         second = Integer.toString(secondNumber);

      if (dateTimeDBFormat == MSACCESS_FORMAT)
         DBDateTime = '#' + year + '-' + month + '-' + day + ' ' + hour + ':' + minute + ':' + second + '#';
      else
         DBDateTime = '\'' + year + '-' + month + '-' + day + ' ' + hour + ':' + minute + ':' + second + '\'';

      return DBDateTime;
   }

   /**
    * Returns the date and time stored in a DateTimeField as a formatted String. This method returns the String
    * enclosed within a string delimiter (either with a ' or # character), so it can be used to query input in an SQL statement.
    * If an empty string is supplied or the <code>setDateTime</code> method is invoked with a null
    * parameter, this method returns NULL.
    *
    * <p><B>Note: </B> This method is useful if you want to use the date-time value in an SQL statement.</p>
    * <p>This method assumes that date-time values are stored in SQL's DateTime data type.</p>
    *
    *@return    java.lang.String
    *Returns the date-time in a form that can be used to query input in an SQL statement.
    */
   public String getDBQueryDateTime()
   {
      // Builds exactly the same text as getDBDateTime.
      if (dateTimeValue == null)
         return "NULL";

      int dayNumber = dateTimeValue.get(Calendar.DATE);
      int monthNumber = dateTimeValue.get(Calendar.MONTH) + 1;
      int yearNumber = dateTimeValue.get(Calendar.YEAR);
      int hourNumber = dateTimeValue.get(Calendar.HOUR_OF_DAY);
      int minuteNumber = dateTimeValue.get(Calendar.MINUTE);
      int secondNumber = dateTimeValue.get(Calendar.SECOND);
      String day,
             month,
             year,
             hour,
             minute,
             second,
             DBQueryDateTime;

      if (dayNumber < 10)
         day = "0" + dayNumber;
      else
         day = Integer.toString(dayNumber);

      if (monthNumber < 10)
         month = "0" + monthNumber;
      else
         month = Integer.toString(monthNumber);

      year = Integer.toString(yearNumber);

      if (hourNumber < 10)
         hour = "0" + hourNumber;
      else
         hour = Integer.toString(hourNumber);

      if (minuteNumber < 10)
         minute = "0" + minuteNumber;
      else
         minute = Integer.toString(minuteNumber);

      if (secondNumber < 10)
         second = "0" + secondNumber;
      else
         second = Integer.toString(secondNumber);

      if (dateTimeDBFormat == MSACCESS_FORMAT)
         DBQueryDateTime = '#' + year + '-' + month + '-' + day + ' ' + hour + ':' + minute + ':' + second + '#';
      else
         DBQueryDateTime = '\'' + year + '-' + month + '-' + day + ' ' + hour + ':' + minute + ':' + second + '\'';

      return DBQueryDateTime;
   }

   /**
    * Returns the short form of the month name part as defined by the current
    * locale. Examples of short month names are Jan, Feb, Mar etc.
    *
    *@return    java.lang.String
    *Short form of the month name.
    */
   public String getShortMonthName()
   {
      // Throws NullPointerException when no value is set.
      return dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
   }

   /**
    * Returns the long form of the month name part as defined by the current
    * locale. Examples of long month names are January, February, March etc.
    *
    *@return    java.lang.String
    *Long form of the month name.
    */
   public String getLongMonthName()
   {
      // Throws NullPointerException when no value is set.
      return dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
   }

   /**
    * Modifies the date-time value of this object.Date-time string can be formatted in the format your application specifies by using one of the
    * 24 date-time formats that are defined.
    *
    *@param      java.util.Calendar
    *Date-time value represented as a Calendar object.
    */
   public void setDateTime(Calendar dateTimeValue)
   {
      // Stores the caller's Calendar itself, so later changes to it change this field's value.
      this.dateTimeValue = dateTimeValue;
      // A null Calendar makes displayDateTime throw NullPointerException; setDateTime(Date)
      // handles null by clearing the text instead.
      displayDateTime();
      validFormat = true;
   }

   /**
    * Modifies the date-time value of this object by converting the Date passed in
    * to a Calendar object. This method uses the default time zone and locale.
    * Date-time string can be formatted in the format your application specifies by using one of the
    * 24 date-time formats that are defined.
    * If a null value is passed  this method will assign a null value as the date value.
    *
    *@param      java.util.Date
    *Date-time value represented as a Date object.
    */
   public void setDateTime(Date dateTimeValue)
   {
      if (dateTimeValue == null)
      {
         this.dateTimeValue = null;
         setText("");
         validFormat = true;
      }
	   else
	   {
         // The copy uses the default time zone and locale, so the fields shown are those of the
         // Date in local time.
         this.dateTimeValue = Calendar.getInstance();
         this.dateTimeValue.setTime(dateTimeValue);
         displayDateTime();
         validFormat = true;
	   }
   }

   /**
    * Modifies the value of this object.
    * Date-time string can be formatted in the format your application specifies by using one of the
    * 24 date-time formats that are defined.
    *
    *@param      String
    *Date-time value as a string.
    *@exception  Exception
    * Thrown if a date-time string is not in a valid format.
    *If an empty string is supplied to this method, this method assigns a null value to the Calendar object.
    */
   public void setDateTime(String stringValue)
     throws Exception
   {
      // The empty string clears the value; a null string throws NullPointerException at this call.
      if (stringValue.equals(""))
      {
         dateTimeValue = null;
         setText("");
         validFormat = true;
         return;
      }

      // Starts from the current instant, so any part not supplied keeps today's value, and
      // milliseconds are never cleared.
      Calendar dateTimeVal = Calendar.getInstance();
      // Any mix of the characters in validDelimiters splits the parts, and runs of delimiters
      // count as one, so "1/2-2024 10:5" gives day 1, month 2, year 2024, 10:05.
      StringTokenizer dateTimeString = new StringTokenizer(stringValue, validDelimiters);
      String[] dateTimeParts = new String[6];
      int dateTimePart = 0;
      String dateTimePartDay = null,
             dateTimePartMonth = null,
             dateTimePartYear = null;
      int day = 0, month = 0, year = 0, hour = 0, minute = 0, second = 0;

      // Only six tokens fit (three date parts, three time parts); a seventh token reaches the
      // default branch and the whole input is rejected before any part is parsed.
      while (dateTimeString.hasMoreTokens())

		  switch (dateTimePart)
		  {

         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            dateTimeParts[dateTimePart] = dateTimeString.nextToken();
            ++dateTimePart;

            break;

         default:
            validFormat = false;
            throw new Exception("Invalid Format For A Date-Time");

		  }

      //Check day, month and year values.
      if (dateInputFormat == 0)
      {
         dateTimePartDay = dateTimeParts[0];
         dateTimePartMonth = dateTimeParts[1];
         dateTimePartYear = dateTimeParts[2];
      }
      else
      {
         dateTimePartDay = dateTimeParts[1];
         dateTimePartMonth = dateTimeParts[0];
         dateTimePartYear = dateTimeParts[2];
      }

      if (dateTimePartDay != null)
      {

         try
         {
            day = Integer.parseInt(dateTimePartDay);
            if (day < 1 || day > 31)
            {
               validFormat = false;
               throw new Exception("Invalid Value For A Day In Date-Time" + ": " + dateTimePartDay);
            }
         }
         catch (NumberFormatException e)
         {
            validFormat = false;
            throw new Exception("Invalid Value For A Day In Date-Time" + ": " + dateTimePartDay);
         }
      }

      if (dateTimePartMonth != null)
      {

         //Compare the text part supplied for a month with the short and long month names in the current locale.
         Calendar cal = Calendar.getInstance();
         String shortMonth,
                longMonth;

         // Day 1 is set before changing the month so that, with the lenient Calendar, a current
         // day of 31 cannot roll the month forward and give the wrong name.
         cal.set(Calendar.DATE, 1);

         // Month names from the current locale are tried first, so "Mar" or "march" is accepted in
         // either case; a number is parsed only when no name matches.
         for (int i = 0; i < 12; i++)
         {
            cal.set(Calendar.MONTH, i);
            shortMonth = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            longMonth = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            if (dateTimePartMonth.equalsIgnoreCase(shortMonth) || dateTimePartMonth.equalsIgnoreCase(longMonth))
            {
               month = i + 1;
               break;
            }

         } //end for

         // month 0 here means no name matched; a numeric month has to be 1 to 12.
         if (month == 0)
         {

            try
            {
               month = Integer.parseInt(dateTimePartMonth);
               if (month < 1 || month > 12)
               {
                  validFormat = false;
                  throw new Exception("Invalid Value For A Month In Date-Time" + ": " + dateTimePartMonth);
               }
            }
            catch (NumberFormatException e)
            {
               validFormat = false;
               throw new Exception("Invalid Value For A Month In Date-Time" + ": " + dateTimePartMonth);
            }

         } //end ( month == 0 )

      } //end ( dateTimePartMonth != null )

      if (dateTimePartYear != null)
      {

         try
         {
            year = Integer.parseInt(dateTimePartYear);
            // A year of 99 or less is taken as two-digit: with centuryBreak 50, "49" becomes 2049
            // and "50" becomes 1950; "0049" also parses to 49 and is shifted the same way.
            if (year <= 99)
            {
               //Two-digit years less than "centuryBreak" are placed in the 2000s, the others in the 1900s.
               if (year < centuryBreak)
                  year = 2000 + year;
               else
                  year = 1900 + year;
            }

         }
         catch (NumberFormatException e)
         {
            validFormat = false;
            throw new Exception("Invalid Value For A Year In Date-Time" + ": " + dateTimePartYear);
         }

      }

     	//Check hours, minutes and seconds values.
      if (dateTimeParts[3] != null)
      {

         try
         {
            hour = Integer.parseInt(dateTimeParts[3]);
            if (hour < 0 || hour > 23)
            {
               validFormat = false;
               throw new Exception("Invalid Value For An Hour In Date-Time" + ": " + dateTimeParts[3]);
            }
         }
         catch (NumberFormatException e)
         {
            validFormat = false;
            throw new Exception("Invalid Value For An Hour In Date-Time" + ": " + dateTimeParts[3]);
         }
      }

      if (dateTimeParts[4] != null)
      {

         try
         {
            minute = Integer.parseInt(dateTimeParts[4]);
            if (minute < 0 || minute > 59)
            {
               validFormat = false;
               throw new Exception("Invalid Value For Minutes In Date-Time" + ": " + dateTimeParts[4]);
            }
         }
         catch (NumberFormatException e)
         {
            validFormat = false;
            throw new Exception("Invalid Value For Minutes In Date-Time" + ": " + dateTimeParts[4]);
         }
      }

      if (dateTimeParts[5] != null)
      {

         try
         {
            second = Integer.parseInt(dateTimeParts[5]);
            if (second < 0 || second > 59)
            {
               validFormat = false;
               throw new Exception("Invalid Value For Seconds In Date-Time" + ": " + dateTimeParts[5]);
            }
         }
         catch (NumberFormatException e)
         {
            validFormat = false;
            throw new Exception("Invalid Value For Seconds In Date-Time" + ": " + dateTimeParts[5]);
         }
      }

      //Set date-time value
      dateTimeVal.set(Calendar.DATE, day);

      //If no month value supplied, assume the current month.
      if (month > 0)
         dateTimeVal.set(Calendar.MONTH, month - 1);
     	else
         month = dateTimeVal.get(Calendar.MONTH) + 1;

      // With no year token the current year is kept; a parsed year can never be 0 here because 0
      // is shifted to 2000.
      if (year > 0)
         dateTimeVal.set(Calendar.YEAR, year);
      else
         year = dateTimeVal.get(Calendar.YEAR);

      dateTimeVal.set(Calendar.HOUR_OF_DAY, hour);
      dateTimeVal.set(Calendar.MINUTE, minute);
      dateTimeVal.set(Calendar.SECOND, second);

      // Check if the day value is valid for the month; 29 February for example.
      if ((dateTimeVal.get(Calendar.DATE) == day) && (dateTimeVal.get(Calendar.MONTH) == month - 1) && (dateTimeVal.get(Calendar.YEAR) == year))
      {
         dateTimeValue = dateTimeVal;
         displayDateTime();
         validFormat = true;
      }
	   else
	   {
         validFormat = false;
         // The message shows the month text as typed, not the day, although the day is the part
         // that did not fit the month.
         throw new Exception("Invalid Day Value For The Month In Date-Time" + ": " + dateTimePartMonth);
	   }

   }

   /**
    * Specifies the display format for date-time values.
    * Along with the <code>setDateInputFormat</code> method, this method serves to bridge the need of your application in
    * displaying the date-time according to the local date value preference of your users while your application tries to use a default date input format.
    *
    *@param      byte dateTimeFormat
    *Specifies the format for date-time values.Possible values are the constants <code>DDMMYYHHNN_FORMAT</code>,
    * <code>DDMMYYYYHHNN_FORMAT</code>, <code>DDMMMYYHHNN_FORMAT</code>, <code>DDMMMYYYYHHNN_FORMAT</code>,
    *<code>DDXXXYYHHNN_FORMAT</code>, <code>DDXXXYYYYHHNN_FORMAT</code>, <code>DDMMYYHHNNSS_FORMAT</code>, <code>DDMMYYYYHHNNSS_FORMAT</code>,
    *<code>DDMMMYYHHNNSS_FORMAT</code>, <code>DDMMMYYYYHHNNSS_FORMAT</code>, <code>DDXXXYYHHNNSS_FORMAT</code>,
    * <code>DDXXXYYYYHHNNSS_FORMAT</code>, <code>MMDDYYHHNN_FORMAT</code>, <code>MMDDYYYYHHNN_FORMAT</code>, <code>MMMDDYYHHNN_FORMAT</code>,
    * <code>MMMDDYYYYHHNN_FORMAT</code>, <code>XXXDDYYHHNN_FORMAT</code>, <code>XXXDDYYYYHHNN_FORMAT</code>, <code>MMDDYYHHNNSS_FORMAT</code>,
    * <code>MMDDYYYYHHNNSS_FORMAT</code>, <code>MMMDDYYHHNNSS_FORMAT</code>, <code>MMMDDYYYYHHNNSS_FORMAT</code>,
    * <code>XXXDDYYHHNNSS_FORMAT</code> and <code>XXXDDYYYYHHNNSS_FORMAT</code>.
    */
   public void setDisplayFormat(byte dateTimeFormat)
   {
      // Only stores the format; the text already shown is not redrawn until the next setDateTime.
      this.dateTimeFormat = dateTimeFormat;
   }

   /**
    * Specifies the display format for date-time values and the delimiters used between the date parts and
    * between the time parts.
    * Along with the <code>setDateInputFormat</code> method, this method serves to bridge the need of your application in
    * displaying the date-time according to the local date value preference of your users while your application tries to use a default date input format.
    *
    *@param      byte dateTimeFormat
    *Specifies the format for date-time values.Possible values are
    * DDMMYYHHNN_FORMAT, DDMMYYYYHHNN_FORMAT, DDMMMYYHHNN_FORMAT, DDMMMYYYYHHNN_FORMAT,
    *DDXXXYYHHNN_FORMAT, DDXXXYYYYHHNN_FORMAT, DDMMYYHHNNSS_FORMAT, DDMMYYYYHHNNSS_FORMAT,
    *DDMMMYYHHNNSS_FORMAT, DDMMMYYYYHHNNSS_FORMAT, DDXXXYYHHNNSS_FORMAT, DDXXXYYYYHHNNSS_FORMAT,
    *MMDDYYHHNN_FORMAT, MMDDYYYYHHNN_FORMAT, MMMDDYYHHNN_FORMAT, MMMDDYYYYHHNN_FORMAT,
    *XXXDDYYHHNN_FORMAT, XXXDDYYYYHHNN_FORMAT, MMDDYYHHNNSS_FORMAT, MMDDYYYYHHNNSS_FORMAT,
    *MMMDDYYHHNNSS_FORMAT, MMMDDYYYYHHNNSS_FORMAT, XXXDDYYHHNNSS_FORMAT and
    *XXXDDYYYYHHNNSS_FORMAT.
    *@param      char dateDelimiter
    *Specifies the delimiter between date parts. For example: '-' or '/' or '.' or other character.
    *@param      char timeDelimiter
    *Specifies the delimiter between time parts. For example: ':' or other character.
    */
   public void setDisplayFormat(byte dateTimeFormat, char dateDelimiter, char timeDelimiter)
   {
      // Only stores the format and delimiters; the current text stays as it is until the value is
      // set again.
      this.dateTimeFormat = dateTimeFormat;
      this.dateDelimiter = dateDelimiter;
      this.timeDelimiter = timeDelimiter;
   }

   /**
    * Specifies the display format, the date and time delimiters and the database-specific format for date-time values.
    * <b>Note:</b> The values returned from the <code>getDBDateTime</code> or <code>getDBQueryDateTime</code> methods
    * are DB-specific.
    *
    *@param      byte dateTimeFormat
    *Specifies the format for date-time values. Possible values are the constants <code>DDMMYYHHNN_FORMAT</code>,
    * <code>DDMMYYYYHHNN_FORMAT</code>, <code>DDMMMYYHHNN_FORMAT</code>, <code>DDMMMYYYYHHNN_FORMAT</code>,
    * <code>DDXXXYYHHNN_FORMAT</code>, <code>DDXXXYYYYHHNN_FORMAT</code>, <code>DDMMYYHHNNSS_FORMAT</code>,
    * <code>DDMMYYYYHHNNSS_FORMAT</code>,<code>DDMMMYYHHNNSS_FORMAT</code>, <code>DDMMMYYYYHHNNSS_FORMAT</code>,
    * <code>DDXXXYYHHNNSS_FORMAT</code>,<code>DDXXXYYYYHHNNSS_FORMAT</code>, <code>MMDDYYHHNN_FORMAT</code>,
    * <code>MMDDYYYYHHNN_FORMAT</code>, <code>MMMDDYYHHNN_FORMAT</code>, <code>MMMDDYYYYHHNN_FORMAT</code>,
    * <code>XXXDDYYHHNN_FORMAT</code>, <code>XXXDDYYYYHHNN_FORMAT</code>, <code>MMDDYYHHNNSS_FORMAT</code>,
    * <code>MMDDYYYYHHNNSS_FORMAT</code>, <code>MMMDDYYHHNNSS_FORMAT</code>, <code>MMMDDYYYYHHNNSS_FORMAT</code>,
    * <code>XXXDDYYHHNNSS_FORMAT</code> and <code>XXXDDYYYYHHNNSS_FORMAT</code>.
    *@param      char dateDelimiter
    *Specifies the delimiter between date parts. For example: '-' or '/' or '.' or other character.
    *@param      char timeDelimiter
    *Specifies the delimiter between time parts. For example: ':' or other character.
    *@param      byte dateTimeDBFormat
    *Specifies the database-specific format for date-time values. Possible values are
    * DEFAULT_FORMAT, MSACCESS_FORMAT, INFORMIX_FORMAT, SQLSERVER_FORMAT,
    * MYSQL_FORMAT,DERBY_FORMAT and POSTGRESQL_FORMAT.
    */
   public void setDisplayFormat(byte dateTimeFormat, char dateDelimiter, char timeDelimiter, byte dateTimeDBFormat)
   {
      this.dateTimeFormat = dateTimeFormat;
      this.dateDelimiter = dateDelimiter;
      this.timeDelimiter = timeDelimiter;
      this.dateTimeDBFormat = dateTimeDBFormat;
   }

   /**
    * Specifies the format that should be used when entering the date. This is
    * different than the display date format of a date-time field. Default
    * format is DMY_FORMAT.
    *
    *@param      byte dateInputFormat
    *Specifies the format for data entry. Valid values are DMY_FORMAT or MDY_FORMAT.
    */
   public void setDateInputFormat(byte dateInputFormat)
   {
      // Affects only later parsing; the stored value and its display do not change.
      this.dateInputFormat = dateInputFormat;
   }

   /**
    * Specifies the database-specific format for date-time values.
    *
    *@param      byte dateTimeDBFormat
    *Specifies the database-specific date-time format. Possible values are
    * DEFAULT_FORMAT, MSACCESS_FORMAT, INFORMIX_FORMAT, SQLSERVER_FORMAT,
    * MYSQL_FORMAT, DERBY_FORMAT and POSTGRESQL_FORMAT.
    */
   public void setDBFormat(byte dateTimeDBFormat)
   {
      this.dateTimeDBFormat = dateTimeDBFormat;
   }

   /**
    * Displays or hides the date part delimiter.
    *
    *@param      boolean showDateDelimiter
    *Show date delimiter.
    */
   public void setShowDateDelimiter(boolean showDateDelimiter)
   {
      // Takes effect at the next setDateTime; the current text is not redrawn.
      this.showDateDelimiter = showDateDelimiter;
   }

   /**
    * Displays or hides the time part delimiters.
    *
    *@param      boolean showTimeDelimiter
    *Show time delimiter.
    */
   public void setShowTimeDelimiter(boolean showTimeDelimiter)
   {
      this.showTimeDelimiter = showTimeDelimiter;
   }

   /**
    * Displays or hides the date part.
    *
    *@param      boolean showDatePart
    *Show date part.
    */
   public void setShowDatePart(boolean showDatePart)
   {
      this.showDatePart = showDatePart;
   }

   /**
    * Displays or hides the time part.
    *
    *@param      boolean showTimePart
    *Show time part.
    */
   public void setShowTimePart(boolean showTimePart)
   {
      this.showTimePart = showTimePart;
   }

   /**
    * Indicates if the content of a date-time field has changed.
    *
    *@return     boolean
    *Returns a true value if the content of a date-time field has changed. Otherwise, returns
    *a false value.
    */
   public boolean valueChanged()
   {
      // previousValue is null before the first focus gain, so the field counts as changed until
      // then.
      if (getText().equals(previousValue))
         return false;
      else
         return true;
   }

   /**
    * Specifies if the date-time value stored in a DateTimeField is valid. You may want to use this method in the focus
    * lost event to specify that the date-time stored in the being edited field is not valid.
    *
    *@param      boolean validValue
    *Specifies whether date-time is valid.
    */
   public void setValid(boolean validValue)
   {
      this.validValue = validValue;
   }

   /**
    * Specifies if the date-time value stored in a DateTimeField is valid.
    *
    *@return     boolean
    * Returns a true value if the date-time value stored is valid; otherwise, returns a false value.
    */
   public boolean isValid()
   {
      return validValue;
   }

   /**
    * Specifies if the date-time format of a DateTimeField is valid.
    *
    *@return     boolean
    *Returns a true value if the date-time value stored is in a valid format; otherwise, returns a false value.
    */
   public boolean isValidFormat()
   {
      return validFormat;
   }

   /**
    * Specifies whether date-time field should be validated when it loses focus, because in some cases validating the field may
    * not be needed or a programmer may have other code(s) that validate the field.
    *
    *@param      boolean validateField
    *Specifies whether a field should be validated. Default - true ( validate data in the field ).
    */
   public void setValidateField(boolean validateField)
   {
      this.validateField = validateField;
   }

   /**
    * Creates an event listener.
    * This method validates the value of a date-time field when the field loses focus.
    */
   private void validateListener()
   {

      addFocusListener(new FocusAdapter()
         {
            public void focusGained(FocusEvent fe)
            {
               // The text at focus gain is the baseline for valueChanged when focus is lost.
               setPreviousValue();
            }

            public void focusLost(FocusEvent fe)
            {

               if (validateField)
               {

                  try
                  {
                     validDateTime();

                  }
                  catch (Exception e)
                  {
                     // Blocks validation while the modal dialog takes focus, so the same error is
                     // not reported twice.
                     validateDateTime = false;
                     // The message is the text of the exception raised while parsing.
                     JOptionPane.showMessageDialog(null, e.getMessage(), "Error",
                                                   JOptionPane.ERROR_MESSAGE);
                     validateDateTime = true;

                  }

               }

            }
         });

   }

   /**
    * Sets the previous value of a date-time field.
    * This method is invoked when the date-time field gains focus.
    */
   private void setPreviousValue()
   {
      previousValue = getText();
   }

   /**
    * Validates the value of a date-time field.
    */
   private void validDateTime()
   	throws Exception
   {

      // Parsing is skipped only when the last parse succeeded, the caller has not marked the value
      // invalid and the text is what it was on focus gain.
      if (isValidFormat() && isValid() && ! valueChanged())
         return;

      if (validateDateTime)
      {

         try
         {
            // Parsing again also rewrites the text in the current display format.
            setDateTime(getText());
         }
         catch (Exception e)
         {
            // Focus goes back to the field so the user fixes the input before moving on.
            requestFocus();
            throw e;

         }

      }

   }

   /**
    * Displays the date-time in a field.
    */
   private void displayDateTime()
   {

      int dayNumber = dateTimeValue.get(Calendar.DATE);
      int monthNumber = dateTimeValue.get(Calendar.MONTH) + 1;
      int yearNumber = dateTimeValue.get(Calendar.YEAR);
      int hourNumber = dateTimeValue.get(Calendar.HOUR_OF_DAY);
      int minuteNumber = dateTimeValue.get(Calendar.MINUTE);
      int secondNumber = dateTimeValue.get(Calendar.SECOND);
      String day,
             month,
             year,
             hour,
             minute,
             second;

      if (dayNumber < 10)
         day = "0" + dayNumber;
      else
         day = Integer.toString(dayNumber);

      if (monthNumber < 10)
         month = "0" + monthNumber;
      else
         month = Integer.toString(monthNumber);

      year = Integer.toString(yearNumber);

      if (hourNumber < 10)
         hour = "0" + hourNumber;
      else
         hour = Integer.toString(hourNumber);

      if (minuteNumber < 10)
         minute = "0" + minuteNumber;
      else
         minute = Integer.toString(minuteNumber);

      if (secondNumber < 10)
         second = "0" + secondNumber;
      else
         second = Integer.toString(secondNumber);

      //Month names are taken from the current locale
      switch (dateTimeFormat)
		  {

         case DDMMYYHHNN_FORMAT:
         case DDMMYYHHNNSS_FORMAT:
         case MMDDYYHHNN_FORMAT:
         case MMDDYYHHNNSS_FORMAT:
            // Keeps the last two digits of the year, so 2024 shows as "24"; a year below 1000 is
            // padded the same way, so 202 shows as "02".
            year = Integer.toString(yearNumber % 100 + 100).substring(1);
            break;

         case DDMMMYYHHNN_FORMAT:
         case DDMMMYYHHNNSS_FORMAT:
         case MMMDDYYHHNN_FORMAT:
         case MMMDDYYHHNNSS_FORMAT:
            // Short locale month name, for example "Mar"; it can be longer than two characters, so
            // the text is not of fixed width.
            month = dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            year = Integer.toString(yearNumber % 100 + 100).substring(1);
            break;

         case DDMMMYYYYHHNN_FORMAT:
         case DDMMMYYYYHHNNSS_FORMAT:
         case MMMDDYYYYHHNN_FORMAT:
         case MMMDDYYYYHHNNSS_FORMAT:
            month = dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            break;

         case DDXXXYYHHNN_FORMAT:
         case DDXXXYYHHNNSS_FORMAT:
         case XXXDDYYHHNN_FORMAT:
         case XXXDDYYHHNNSS_FORMAT:
            // Long month name from the current locale, for example "March".
            month = dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            year = Integer.toString(yearNumber % 100 + 100).substring(1);
            break;

         case DDXXXYYYYHHNN_FORMAT:
         case DDXXXYYYYHHNNSS_FORMAT:
         case XXXDDYYYYHHNN_FORMAT:
         case XXXDDYYYYHHNNSS_FORMAT:
            month = dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            break;

		  }

      String datePart = null,
             timePart = null;

      // Display date part
      if (dateTimeFormat == MMDDYYHHNN_FORMAT || dateTimeFormat == MMDDYYYYHHNN_FORMAT || dateTimeFormat == MMMDDYYHHNN_FORMAT ||
          dateTimeFormat == MMMDDYYYYHHNN_FORMAT || dateTimeFormat == XXXDDYYHHNN_FORMAT || dateTimeFormat == XXXDDYYYYHHNN_FORMAT || 
          dateTimeFormat == MMDDYYHHNNSS_FORMAT || dateTimeFormat == MMDDYYYYHHNNSS_FORMAT || dateTimeFormat == MMMDDYYHHNNSS_FORMAT ||
          dateTimeFormat == MMMDDYYYYHHNNSS_FORMAT || dateTimeFormat == XXXDDYYHHNNSS_FORMAT || dateTimeFormat == XXXDDYYYYHHNNSS_FORMAT)
      {

         if (showDateDelimiter)
            datePart = month + dateDelimiter + day + dateDelimiter + year;
         else
            datePart = month + day + year;

      }
      else
		  {

         if (showDateDelimiter)
            datePart = day + dateDelimiter + month + dateDelimiter + year;
         else
            datePart = day + month + year;

      }

      //Display time part
      if (dateTimeFormat == DDMMYYHHNNSS_FORMAT || dateTimeFormat == DDMMYYYYHHNNSS_FORMAT ||
          dateTimeFormat == DDMMMYYHHNNSS_FORMAT || dateTimeFormat == DDMMMYYYYHHNNSS_FORMAT ||
          dateTimeFormat == DDXXXYYHHNNSS_FORMAT || dateTimeFormat == DDXXXYYYYHHNNSS_FORMAT ||
          dateTimeFormat == MMDDYYHHNNSS_FORMAT || dateTimeFormat == MMDDYYYYHHNNSS_FORMAT ||
          dateTimeFormat == MMMDDYYHHNNSS_FORMAT || dateTimeFormat == MMMDDYYYYHHNNSS_FORMAT ||
          dateTimeFormat == XXXDDYYHHNNSS_FORMAT || dateTimeFormat == XXXDDYYYYHHNNSS_FORMAT)
      {

         if (showTimeDelimiter)
            timePart = hour + timeDelimiter + minute + timeDelimiter + second;
         else
            timePart = hour + minute + second;

      }
      else
      {

         if (showTimeDelimiter)
            timePart = hour + timeDelimiter + minute;
         else
            timePart = hour + minute;

      }

      //Set the text to display a formatted date-time
      if (showDatePart && showTimePart)
         setText(datePart + " " + timePart);
      else if (showDatePart)
         setText(datePart);
	   else
         setText(timePart);

   }

}
