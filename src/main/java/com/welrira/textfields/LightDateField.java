/*
 * Holds a date as a Calendar, or null for an empty field, in a Swing text field. It parses up to
 * three tokens split on "-", "/", "." or space, in day-month or month-day order, and shows the
 * result in one of twelve layouts with numeric, short-name or long-name months. The date can be
 * read as a java.sql.Date or as a SQL literal string quoted for the selected database setting. A
 * focus listener records the text when focus is gained and parses again when focus is lost if the
 * text changed or is not marked valid; on failure it takes focus back and shows an error dialog.
 * validFormat records whether the last set or parse succeeded, and validValue is left for callers
 * to set.
 */
package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class LightDateField extends JTextField
{
    /**
     * Null means the field is empty; getDate returns this same instance to callers.
     */
    private Calendar  dateValue = null;
    /**
     * Any value other than DMY_FORMAT is read in month-day-year order.
     */
    private byte      dateInputFormat = DMY_FORMAT;
    /**
     * This is compared against the display constants, where the value 1 selects DDMMYYYY_FORMAT,
     * so the default display is day, numeric month, four-digit year.
     */
    private byte      dateFormat      = MDY_FORMAT;
    /**
     * Only MSACCESS_FORMAT changes the SQL output; every other value gives single-quoted literals.
     */
    private byte      dateDBFormat    = DEFAULT_FORMAT;
    /**
     * Used only for display; parsing accepts any of the characters in validDelimiters.
     */
    private char      dateDelimiter   = '-';

    private boolean validateDate    = true;
    private boolean validFormat     = false;
    private boolean validValue      = true;
    /**
     * When false, the parts are joined directly, so 5 March 2024 in DDMMYYYY_FORMAT shows as
     * "05032024".
     */
    private boolean showDateDelimiter = true;
    private boolean validateField   = true;

    private String previousValue;

    /**
     * StringTokenizer treats a run of these characters as one break, so "5--3-2024" still gives
     * three tokens.
     */
    private static final String validDelimiters = "-/. ";
    /**
     * Two-digit years below this value are read as 2000s and the others as 1900s.
     */
    private static final byte centuryBreak = 50;

    public static final byte DMY_FORMAT = 0;
    public static final byte MDY_FORMAT = 1;

    /**
     * Counts the display constants that follow, which run from 0 to 11.
     */
    public static final byte numberOfFormats = 12;

    /**
     * DD and MM are zero-padded numbers, MMM is the short month name, XXX is the long month name,
     * and YY is a two-digit year.
     */
    public static final byte DDMMYY_FORMAT      = 0;
    public static final byte DDMMYYYY_FORMAT    = 1;
    public static final byte DDMMMYY_FORMAT     = 2;
    public static final byte DDMMMYYYY_FORMAT   = 3;
    public static final byte DDXXXYY_FORMAT     = 4;
    public static final byte DDXXXYYYY_FORMAT   = 5;
    public static final byte MMDDYY_FORMAT      = 6;
    public static final byte MMDDYYYY_FORMAT    = 7;
    public static final byte MMMDDYY_FORMAT     = 8;
    public static final byte MMMDDYYYY_FORMAT   = 9;
    public static final byte XXXDDYY_FORMAT     = 10;
    public static final byte XXXDDYYYY_FORMAT   = 11;

    /**
     * Selects how the SQL literal methods wrap the date.
     */
    public static final byte DEFAULT_FORMAT     = 0;
    public static final byte MSACCESS_FORMAT    = 1;
    public static final byte INFORMIX_FORMAT    = 2;
    public static final byte SQLSERVER_FORMAT   = 3;
    public static final byte MYSQL_FORMAT       = 4;
    public static final byte DERBY_FORMAT       = 5;
    public static final byte POSTGRESQL_FORMAT  = 6;

    public LightDateField()
    {
        super();
        
        validateListener();
    }

    public LightDateField(int columns)
    {
        super(columns);

        validateListener();
    }

    /**
     * If the initial text does not parse, the exception reaches the caller and no focus listener
     * is added.
     */
    public LightDateField(String value) throws Exception
    {
        super(value);
        
        try
        {
            setDate(value);
            validateListener();
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    public LightDateField(String value, int columns) throws Exception
    {
        super(value, columns);
        
        try
        {
            setDate(value);
            validateListener();
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    public Calendar getDate()
    {
        return dateValue;
    }
    
    /**
     * Uses the stored instant; dates parsed from text are at local midnight, while a Calendar
     * passed to setDate keeps its own time.
     */
    public java.sql.Date getSQLDate()
    {
        if(dateValue == null) return null;
        return new java.sql.Date(dateValue.getTime().getTime());
    }
    
    /**
     * Builds year-month-day with the day and month zero-padded, so 5 March 2024 gives
     * '2024-03-05', or #2024-03-05# for MS Access; an empty field gives the bare word NULL.
     */
    public String getDBDate()
    {
        if(dateValue == null) return "NULL";
        
        String day, month;
        int dayNumber   = dateValue.get(Calendar.DAY_OF_MONTH);
        int monthNumber = dateValue.get(Calendar.MONTH) + 1;
        int yearNumber  = dateValue.get(Calendar.YEAR);
        
        if(dayNumber < 10)
        {
            day = "0" + dayNumber;
        }
        else
        {
            day = Integer.toString(dayNumber);
        }
        if(monthNumber < 10)
        {
            month = "0" + monthNumber;
        }
        else
        {
            month = Integer.toString(monthNumber);
        }
        String year = Integer.toString(yearNumber);
        
        String DBDate;
               
        if(dateDBFormat == MSACCESS_FORMAT)
        {
            DBDate = "#" + year + "-" + month + "-" + day + "#";
        }
        else
        {
            DBDate = "'" + year + "-" + month + "-" + day + "'";
        }
        return DBDate;
    }
    
    /**
     * The same literal as getDBDate, except that an empty field gives a typed null, so it can
     * stand where a date expression is expected.
     */
    public String getDBQueryDate()
    {
        if(dateValue == null) return "CAST(NULL AS DATE)";
        
        String day, month;
        int dayNumber   = dateValue.get(Calendar.DAY_OF_MONTH);
        int monthNumber = dateValue.get(Calendar.MONTH) + 1;
        int yearNumber  = dateValue.get(Calendar.YEAR);
        
        if(dayNumber < 10)
        {
            day = "0" + dayNumber;
        }
        else
        {
            day = Integer.toString(dayNumber);
        }
        if(monthNumber < 10)
        {
            month = "0" + monthNumber;
        }
        else
        {
            month = Integer.toString(monthNumber);
        }
        String year = Integer.toString(yearNumber);
        
        String DBQueryDate;
               
        if(dateDBFormat == MSACCESS_FORMAT)
        {
            DBQueryDate = "#" + year + "-" + month + "-" + day + "#";
        }
        else
        {
            DBQueryDate = "'" + year + "-" + month + "-" + day + "'";
        }
        return DBQueryDate;
    }
    
    /**
     * The name comes from the default locale.
     */
    public String getShortMonthName()
    {
        return dateValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());        
    }
    
    public String getLongMonthName()
    {
        return dateValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());        
    }

    /**
     * Stores the caller's instance as it is, so later changes to that Calendar change this field's
     * value without updating its text; a null argument throws NullPointerException in displayDate.
     */
    public void setDate(Calendar dateValue)
    {
        this.dateValue = dateValue;
        displayDate();
        validFormat = true;
    }
    
    /**
     * A null Date clears the field; any other Date is copied into a new Calendar in the default
     * time zone.
     */
    public void setDate(java.util.Date dateValue)
    {
        if(dateValue == null)
        {
            this.dateValue = null;
            setText("");
            validFormat = true;
        }
        else
        {
            this.dateValue = Calendar.getInstance();
            this.dateValue.setTime(dateValue);
            displayDate();
            validFormat = true;
        }
    }

    public void setDate(String stringValue) throws Exception
    {
        // An empty string clears the date and counts as valid, while a null string throws
        // NullPointerException at this call.
        if(stringValue.equals(""))
        {
            dateValue = null;
            setText("");
            validFormat = true;
            return;
        }
        
        // Starts from the current moment, so a missing month or year falls back to the current
        // one.
        Calendar dateVal = Calendar.getInstance();

        StringTokenizer dateString = new StringTokenizer(stringValue, validDelimiters);
        String[] dateParts = new String[3];
        String datePartDay   = null;
        String datePartMonth = null;
        String datePartYear  = null;
        int datePart = 0;
        int day = 0, month = 0, year = 0;
        // The switch accepts the first three tokens and throws on a fourth, so "1-2-3-4" is
        // rejected.
        while(dateString.hasMoreTokens())
        {
            switch(datePart)
            {
                case 0:
                case 1:
                case 2:
                    dateParts[datePart] = dateString.nextToken();
                    datePart++;
                    break;
                default:
                    validFormat = false;
                    throw new Exception("Invalid Format For A Date");
            }
        }

        // With fewer tokens the missing parts stay null, so under DMY the input "15" sets only the
        // day, while under MDY a single token is read as the month.
        if(dateInputFormat == DMY_FORMAT)
        {
            datePartDay     = dateParts[0];
            datePartMonth   = dateParts[1];
            datePartYear     = dateParts[2];
        }
        else
        {
            datePartDay     = dateParts[1];
            datePartMonth   = dateParts[0];
            datePartYear     = dateParts[2];
        }
        
        if(datePartDay != null)
        {
            try
            {
                day = Integer.parseInt(datePartDay);
                // This exception is not a NumberFormatException, so it passes the catch below
                // unchanged; the check per month comes later.
                if( day < 1 || day > 31)
                {
                    validFormat = false;
                    throw new Exception("Invalid Value For A Day In Date: " + datePartDay);
                }
            }
            catch(NumberFormatException e)
            {
                validFormat = false;
                throw new Exception("Invalid Value For A Day In Date: " + datePartDay);
            }
        }
        
        if(datePartMonth != null)
        {
            // accept short or long month names of the default locale before numbers
            Calendar cal = Calendar.getInstance();
            // The day is pinned to 1 so that setting each month cannot roll over, as it would on
            // the 31st with a 30-day month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            for(int i=0; i<12; i++)
            {
                cal.set(Calendar.MONTH, i);
                String shortMonth = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                String longMonth  = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                
                if(datePartMonth.equalsIgnoreCase(shortMonth) || datePartMonth.equalsIgnoreCase(longMonth))
                {
                    month = i + 1;
                    break;
                }
            }
            // A month of 0 means no name matched, so the token is tried as a number from 1 to 12.
            if(month == 0)
            {
                try
                {
                    month = Integer.parseInt(datePartMonth);
                    if( month < 1 || month > 12)
                    {
                        validFormat = false;
                        throw new Exception("Invalid Value For A Month In Date: " + datePartMonth);
                    }
                }
                catch(NumberFormatException e)
                {
                    validFormat = false;
                    throw new Exception("Invalid Value For A Month In Date: " + datePartMonth);
                }        
            }
        }
        
        if(datePartYear != null)
        {
            try
            {
                // Only two-digit years are widened; other values, such as 123, are kept as typed,
                // and a minus sign cannot reach this point because "-" is a delimiter.
                year = Integer.parseInt(datePartYear);
                // two-digit years: below the break are 20xx, the rest 19xx
                if(year <= 99)
                {
                    // With the break at 50, "49" becomes 2049 and "50" becomes 1950.
                    if (year < centuryBreak)
                    {
                        year += 2000;
                    }
                    else
                    {
                        year += 1900;
                    }
                }
            }
            catch(NumberFormatException e)
            {
                validFormat = false;
                throw new Exception("Invalid Value For A Year In Date: " + datePartYear);
            }
        }
        
        // A day of 0 is possible when the text holds only delimiters; the lenient calendar moves
        // it into the previous month, and the check below rejects it.
        dateVal.set(Calendar.DAY_OF_MONTH, day);
        if(month > 0)
        {
            dateVal.set(Calendar.MONTH, month - 1);
        }
        else
        {
            // The fallback reads the current month, so "15" alone under DMY means the 15th of the
            // current month and year.
            month = dateVal.get(Calendar.MONTH) + 1;
        }
        if(year > 0)
        {
            dateVal.set(Calendar.YEAR, year);
        }
        else
        {
            year = dateVal.get(Calendar.YEAR);
        }
        // The time is cleared so that the SQL values and comparisons depend only on the date.
        dateVal.set(Calendar.MILLISECOND, 0);
        dateVal.set(Calendar.SECOND, 0);
        dateVal.set(Calendar.MINUTE, 0);
        dateVal.set(Calendar.HOUR_OF_DAY, 0);

        // a lenient calendar rolls over impossible days, so compare the fields back
        if( dateVal.get(Calendar.DAY_OF_MONTH) != day || dateVal.get(Calendar.MONTH) != month - 1 || dateVal.get(Calendar.YEAR) != year) 
        {
            // For example, 31-04-2024 becomes 1 May on the lenient calendar, so the day check
            // fails and the input is rejected.
            validFormat = false;
            throw new Exception("Invalid Day Value For The Month In Date: " + datePartMonth);
        }
        
        // The field's date is replaced only here, so a failed parse leaves the previous date as it
        // was.
        dateValue = dateVal;
        displayDate();
        validFormat = true;
     }

    /**
     * The text is not redrawn here; the new layout appears the next time a date is set.
     */
    public void setDisplayFormat(byte dateFormat)
    {
        this.dateFormat = dateFormat;
    }

    public void setDisplayFormat(byte dateFormat, char dateDelimiter)
    {
        this.dateFormat = dateFormat;
        this.dateDelimiter = dateDelimiter;
    }

    public void setDisplayFormat(byte dateFormat, char dateDelimiter, byte dateDBFormat)
    {
        this.dateFormat = dateFormat;
        this.dateDelimiter = dateDelimiter;
        this.dateDBFormat = dateDBFormat;
    }

    public byte getDateFormat()
    {
        return dateFormat;
    }

    /**
     * Affects only later parses.
     */
    public void setDateInputFormat(byte inputFormat)
    {
        this.dateInputFormat = inputFormat;
    }

    public void setDBFormat(byte dateDBFormat)
    {
        this.dateDBFormat = dateDBFormat;
    }

    public void setShowDateDelimiter(boolean showDateDelimiter)
    {
        this.showDateDelimiter = showDateDelimiter;
    }

   public boolean valueChanged()
    {
        if(this.getText().equals(previousValue))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void setValid(boolean valid)
    {
        this.validValue = valid;
    }

    public boolean isValid()
    {
        return validValue;
    }

    public boolean isValidFormat()
    {
        return validFormat;
    }
    
    public void setValidateField(boolean validateField)
    {
        this.validateField = validateField;
    }

    private void validateListener()
    {
        addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent fe)
            {
                setPreviousValue();
            }

            // Unlike the amount field, there are no range bounds; only the parse can fail.
            public void focusLost(FocusEvent fe)
            {
                if(validateField)
                {
                   try
                   {
                       validDate();
                   }
                   catch(Exception e)
                   {
                       // Validation is switched off while the modal dialog is open, so focus
                       // changes during that time do not parse again, and it is switched back on
                       // afterwards.
                       validateDate = false;
                       JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                       validateDate = true;
                   }
                }
            }
        });
    }

    private void setPreviousValue()
    {
        previousValue = getText();
    }

    private void validDate() throws Exception
    {
        // Skips the work when the text is unchanged since focus was gained and both flags already
        // show it as valid.
        if(isValidFormat() && isValid() && !valueChanged())
        {
            return;
        }
        if(validateDate)
        {
            try
            {
                // On failure the stored date keeps its earlier value while the text stays as the
                // user typed it.
                setDate(getText());
            }
            catch(Exception e)
            {
                requestFocus();
                throw e;
            }
         }
     }

    /**
     * The day and month are zero-padded to two digits, and the year is written in full unless a
     * two-digit layout shortens it.
     */
    private void displayDate()
    {
        String day, month;
        int dayNumber = dateValue.get(Calendar.DAY_OF_MONTH);
        int monthNumber = dateValue.get(Calendar.MONTH) + 1;
        int yearNumber = dateValue.get(Calendar.YEAR);
        if(dayNumber < 10)
        {
            day = "0" + dayNumber;
        }
        else
        {
            day = Integer.toString(dayNumber);
        }
        if(monthNumber < 10)
        {
            month = "0" + monthNumber;
        }
        else
        {
            month = Integer.toString(monthNumber);
        }
        String year = Integer.toString(yearNumber);
        

        // The two-digit year is the year's last two digits, so 2024 shows as "24".
        switch(dateFormat)
        {
            case DDMMYY_FORMAT:
            case MMDDYY_FORMAT:
                // Adding 100 keeps a leading zero after substring(1), so 2005 gives 105 and then
                // "05".
                year = Integer.toString(yearNumber % 100 + 100).substring(1);
                break;
            case DDMMMYY_FORMAT:
            case MMMDDYY_FORMAT:
                // The short name replaces the number, so in an English locale DDMMMYYYY_FORMAT
                // shows 5 March 2024 as "05-Mar-2024".
                month = dateValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());        
                year = Integer.toString(yearNumber % 100 + 100).substring(1);
                break;
            case DDMMMYYYY_FORMAT:
            case MMMDDYYYY_FORMAT:
                month = dateValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());        
                break;
            case DDXXXYY_FORMAT:
            case XXXDDYY_FORMAT:
                month = dateValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());        
                year = Integer.toString(yearNumber % 100 + 100).substring(1);
                break;
            case DDXXXYYYY_FORMAT:
            case XXXDDYYYY_FORMAT:
                month = dateValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());        
                break;
        }
        // Month-first layouts are listed here; every other value, including one outside 0 to 11,
        // is shown day first, and an unknown value keeps the numeric month and four-digit year.
        if( dateFormat == MMDDYY_FORMAT   || dateFormat == MMDDYYYY_FORMAT   || 
            dateFormat == MMMDDYY_FORMAT  || dateFormat == MMMDDYYYY_FORMAT  || 
            dateFormat == XXXDDYY_FORMAT  || dateFormat == XXXDDYYYY_FORMAT )
        {
            if(showDateDelimiter)
            {
                setText(month + dateDelimiter + day + dateDelimiter + year);
            }
            else
            {
                setText(month + day + year);
            }
        }
        else
        {
            if(showDateDelimiter)
                setText(day + dateDelimiter + month + dateDelimiter + year);
            else
                setText(day + month + year);
        }
    }
}
