/*
 * A Swing text field that keeps a date-time as a Calendar, turns typed text into it, and writes it
 * back out in one of 24 display layouts. setDateTime(String) splits the text into up to six tokens
 * and orders day and month by dateInputFormat. It checks each range and, on success, stores the
 * Calendar and calls displayDateTime to rewrite the text. Each constructor installs a focus
 * listener; the string constructors install it only after their text parses. The listener records
 * the text on focus gain and re-parses on focus loss, showing an error dialog on failure.
 * getDBDateTime and getDBQueryDateTime render the stored value as a quoted SQL literal.
 */
package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class LightDateTimeField extends JTextField {
	/**
	 * The master value that displayDateTime renders and the getters read; null means the field is
	 * empty.
	 */
	private Calendar dateTimeValue = null;
	/**
	 * Only DMY_FORMAT makes the first token the day; any other value makes the second token the
	 * day.
	 */
	private byte dateInputFormat = DMY_FORMAT;
	/**
	 * Holds one of the display codes 0..23. Its starting value 1 equals DDMMYYYYHHNN_FORMAT, so
	 * the default layout is day first, numeric month, four-digit year, with hours and minutes.
	 */
	private byte dateTimeFormat = MDY_FORMAT;
	/**
	 * Only MSACCESS_FORMAT changes the database output, using hash marks; every other code yields
	 * single quotes.
	 */
	private byte dateTimeDBFormat = DEFAULT_FORMAT;
	private char dateDelimiter = '-';
	private char timeDelimiter = ':';
	/**
	 * While false, validDateTime skips parsing. focusLost clears it for the length of the modal
	 * error dialog, so focus changes during the dialog start no second parse.
	 */
	private boolean validateDateTime = true;
	/**
	 * Starts false, so the first focus loss always parses the text. Set true by every successful
	 * set and false by every parse failure.
	 */
	private boolean validFormat = false;
	/**
	 * Changed only through setValid; a false value forces a re-parse on every focus loss.
	 */
	private boolean validValue = true;
	private boolean showDateDelimiter = true;
	private boolean showTimeDelimiter = true;
	private boolean showDatePart = true;
	private boolean showTimePart = true;
	private boolean validateField = true;
	/**
	 * Text captured at the last focus gain; it is null until the field first gains focus, so
	 * valueChanged reports true before that.
	 */
	private String previousValue;
    /**
     * Any of these characters ends a token. StringTokenizer returns no empty tokens, so "05--03"
     * still gives two parts and a '-' can never begin a number.
     */
    private static final String validDelimiters = "-/.: ";
	/**
	 * Two-digit years below this go to the 2000s, the rest to the 1900s: 49 becomes 2049, 50
	 * becomes 1950.
	 */
	private static final byte centuryBreak = 50;
	public static final byte DMY_FORMAT = 0;
	public static final byte MDY_FORMAT = 1;
	/**
	 * Count of the display codes 0..23 that follow.
	 */
	public static final byte numberOfFormats = 24;
	/**
	 * Codes 12..23 put the month first; codes 6..11 and 18..23 add seconds. Codes
	 * 0,6,12,18,2,8,14,20,4,10,16,22 print a two-digit year. Codes 2,3,8,9,14,15,20,21 print the
	 * short month name, and 4,5,10,11,16,17,22,23 the long name.
	 */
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
	public static final byte DEFAULT_FORMAT = 0;
	public static final byte MSACCESS_FORMAT = 1;
	public static final byte INFORMIX_FORMAT = 2;
	public static final byte SQLSERVER_FORMAT = 3;
	public static final byte MYSQL_FORMAT = 4;
	public static final byte DERBY_FORMAT = 5;
	public static final byte POSTGRESQL_FORMAT = 6;

	public LightDateTimeField() {
		validateListener();
	}

	public LightDateTimeField(int columns) {
		super(columns);

		validateListener();
	}

	/**
	 * super sets the raw text, then setDateTime replaces it with the formatted value. If parsing
	 * throws, the exception propagates unchanged and no focus listener is added.
	 */
	public LightDateTimeField(String dateTimeString) throws Exception {
		super(dateTimeString);

		try {
			setDateTime(dateTimeString);

			validateListener();
		} catch (Exception ex) {
			throw ex;
		}
	}

	public LightDateTimeField(String dateTimeString, int columns) throws Exception {
		super(dateTimeString, columns);

		try {
			setDateTime(dateTimeString);

			validateListener();
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Returns the Calendar object the field holds, or null when empty.
	 */
	public Calendar getDateTime() {
		return dateTimeValue;
	}  //END getDateTime(...)

	/**
	 * Zero-pads every part except the year. For example, 5 March 2024 9:07:03 gives '2024-03-05
	 * 09:07:03', or #2024-03-05 09:07:03# for MSACCESS_FORMAT. An empty field gives the bare
	 * keyword NULL, with no quotes.
	 */
	public String getDBDateTime() {
		if (dateTimeValue == null) {
			return "NULL";
		}  //ENDIF

		int dayNumber = dateTimeValue.get(Calendar.DAY_OF_MONTH);  //1,...
		int monthNumber = dateTimeValue.get(Calendar.MONTH) + 1;  //0=Jan,...
		int yearNumber = dateTimeValue.get(Calendar.YEAR);  //4 digit year
		int hourNumber = dateTimeValue.get(Calendar.HOUR_OF_DAY);  //0,...
		int minuteNumber = dateTimeValue.get(Calendar.MINUTE);  //0,...
		int secondNumber = dateTimeValue.get(Calendar.SECOND);  //0,...

		String day;
		String month;
		String year;
		String hour;
		String minute;
		String second;

		if (dayNumber < 10) {
			day = "0" + dayNumber;
		} else {
			day = Integer.toString(dayNumber);
		}  //ENDIF

		if (monthNumber < 10) {
			month = "0" + monthNumber;
		} else {
			month = Integer.toString(monthNumber);
		}  //ENDIF

		year = Integer.toString(yearNumber);

		if (hourNumber < 10) {
			hour = "0" + hourNumber;
		} else {
			hour = Integer.toString(hourNumber);
		}  //ENDIF

		if (minuteNumber < 10) {
			minute = "0" + minuteNumber;
		} else {
			minute = Integer.toString(minuteNumber);
		}  //ENDIF

		if (secondNumber < 10) {
			second = "0" + secondNumber;
		} else {
			second = Integer.toString(secondNumber);
		}  //ENDIF

		String DBDateTime = null;

		if (dateTimeDBFormat == MSACCESS_FORMAT) {
			DBDateTime = "#" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "#";
		} else {
			DBDateTime = "'" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "'";
		}  //ENDIF

		return DBDateTime;
	}  //END getDBDateTime(...)

	/**
	 * Builds the same text as getDBDateTime for every database code.
	 */
	public String getDBQueryDateTime() {
		if (dateTimeValue == null) {
			return "NULL";
		}  //ENDIF

		int dayNumber = dateTimeValue.get(Calendar.DAY_OF_MONTH);  //1,...
		int monthNumber = dateTimeValue.get(Calendar.MONTH) + 1;  //0=Jan,...
		int yearNumber = dateTimeValue.get(Calendar.YEAR);  //4 digit year
		int hourNumber = dateTimeValue.get(Calendar.HOUR_OF_DAY);  //0,...
		int minuteNumber = dateTimeValue.get(Calendar.MINUTE);  //0,...
		int secondNumber = dateTimeValue.get(Calendar.SECOND);  //0,...

		String day;
		String month;
		String year;
		String hour;
		String minute;
		String second;

		if (dayNumber < 10) {
			day = "0" + dayNumber;
		} else {
			day = Integer.toString(dayNumber);
		}  //ENDIF

		if (monthNumber < 10) {
			month = "0" + monthNumber;
		} else {
			month = Integer.toString(monthNumber);
		}  //ENDIF

		year = Integer.toString(yearNumber);

		if (hourNumber < 10) {
			hour = "0" + hourNumber;
		} else {
			hour = Integer.toString(hourNumber);
		}  //ENDIF

		if (minuteNumber < 10) {
			minute = "0" + minuteNumber;
		} else {
			minute = Integer.toString(minuteNumber);
		}  //ENDIF

		if (secondNumber < 10) {
			second = "0" + secondNumber;
		} else {
			second = Integer.toString(secondNumber);
		}  //ENDIF

		String DBQueryDateTime = null;

		if (dateTimeDBFormat == MSACCESS_FORMAT) {
			DBQueryDateTime = "#" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "#";
		} else {
			DBQueryDateTime = "'" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "'";
		}  //ENDIF

		return DBQueryDateTime;
	}  //END getDBQueryDateTime(...)

	/**
	 * Names the month in the default locale; it needs a stored value, since it calls a method on
	 * dateTimeValue.
	 */
	public String getShortMonthName() {
		return dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
	}

	public String getLongMonthName() {
		return dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
	}


	/**
	 * The Calendar must not be null, because displayDateTime reads it; use the Date or String
	 * overload to clear the field.
	 */
	public void setDateTime(Calendar datetimeValue) {
		this.dateTimeValue = datetimeValue;

		displayDateTime();

		validFormat = true;
	}  //END setDateTime(...)

	/**
	 * A null Date clears the field. Otherwise its instant is loaded into a new Calendar in the
	 * default time zone.
	 */
	public void setDateTime(Date datetimeValue) {
		if (datetimeValue == null) {
			this.dateTimeValue = null;

			setText("");

			validFormat = true;
		} else {
			dateTimeValue = Calendar.getInstance();
			dateTimeValue.setTime(datetimeValue);

			displayDateTime();

			validFormat = true;
		}  //ENDIF
	}  //END setDateTime(...)

	/**
	 * An empty string clears the field and counts as a valid format.
	 */
	public void setDateTime(String datetimeString) throws Exception {	
		if (datetimeString.equals("")) {
			dateTimeValue = null;

			setText("");

			validFormat = true;

			return;
		}  //ENDIF

		// Starts from the current moment, so a missing month or year is filled from today; missing
		// hour, minute and second become 0.
		Calendar dateTimeVal = Calendar.getInstance();

        StringTokenizer dateTimeString = new StringTokenizer(datetimeString, validDelimiters);

        //Check for valid number of date parts, set DAY, MONTH and YEAR as appropriate
        String[] dateTimeParts = new String[6];
        int dateTimePart = 0;
        while (dateTimeString.hasMoreTokens()) {
            switch (dateTimePart) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    dateTimeParts[dateTimePart] = dateTimeString.nextToken();
                    dateTimePart++;
                    break;
                default:
                    validFormat = false;
                    throw new Exception("Invalid Format For A Date-Time");
            }  //ENDSWITCH
        }  //ENDWHILE

        String dateTimePartDay = null;
        String dateTimePartMonth = null;
        String dateTimePartYear = null;

        if (dateInputFormat == DMY_FORMAT) {  //DMY
    		dateTimePartDay = dateTimeParts[0];
    		dateTimePartMonth = dateTimeParts[1];
    		dateTimePartYear = dateTimeParts[2];
        } else {  //MDY
    		dateTimePartDay = dateTimeParts[1];
    		dateTimePartMonth = dateTimeParts[0];
    		dateTimePartYear = dateTimeParts[2];
        }  //ENDIF


		// Only 1..31 is checked here; whether the day fits its month is checked after the Calendar
		// is built. A token that is absent leaves day 0, which fails that later check.
		int day = 0;
		if (dateTimePartDay != null) {
			try {
                day = Integer.parseInt(dateTimePartDay);

				// This Exception is not a NumberFormatException, so it passes the catch below and
				// reaches the caller.
				if ((day < 1) || (day > 31)) {
					validFormat = false;

					throw new Exception("Invalid Value For A Day In Date-Time: " + dateTimePartDay);
				}
			} catch (NumberFormatException e) {
				validFormat = false;

				throw new Exception("Invalid Value For A Day In Date-Time: " + dateTimePartDay);
			}
		}  //ENDIF


		int month = 0;
		if (dateTimePartMonth != null) {
			//Get current locale values for JAN,...,DEC
			Calendar cal = Calendar.getInstance();
			// Day 1 keeps the lenient Calendar from rolling into the next month while stepping
			// through months. On the 31st, setting February would otherwise read back as March's
			// name.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			String shortMonth;
			String longMonth;
			for (int i = 0; i < 12; i++) {
				cal.set(Calendar.MONTH, i);

				shortMonth = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
				longMonth = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

				// Short and long names in the default locale match case-insensitively, so "mar"
				// and "MARCH" both give 3 in an English locale.
				if (dateTimePartMonth.equalsIgnoreCase(shortMonth) || dateTimePartMonth.equalsIgnoreCase(longMonth)) {
					month = i + 1;
					break;  //EXIT LOOP
				}  //ENDIF
			}  //ENDFOR

			// Zero here means no name matched, so the token must be a number from 1 to 12.
			if (month == 0) {  //Try to convert to integer
				try {
                    month = Integer.parseInt(dateTimePartMonth);

					if ((month < 1) || (month > 12)) {
						validFormat = false;

						throw new Exception("Invalid Value For A Month In Date-Time: " + dateTimePartMonth);
					}
				} catch (NumberFormatException e) {
					validFormat = false;

					throw new Exception("Invalid Value For A Month In Date-Time: " + dateTimePartMonth);
				}
			}  //ENDIF
		}  //ENDIF


		// Only values of 99 or less are shifted, so "0" becomes 2000 and "0024" becomes 2024.
		// Values from 100 up are kept as written. Year 0 therefore remains only when no year token
		// was given.
		int year = 0;
		if (dateTimePartYear != null) {
			try {
                year = Integer.parseInt(dateTimePartYear);
				if (year <= 99) {
					if (year < centuryBreak) {
						year += 2000;
					} else {
						year += 1900;
					}  //ENDIF
				}  //ENDIF
			} catch (NumberFormatException e) {
				validFormat = false;

				throw new Exception("Invalid Value For A Year In Date-Time: " + dateTimePartYear);
			}
		}  //ENDIF


		// Hour 0..23, minute 0..59, second 0..59; each missing part stays 0.
		int hour = 0;
		if (dateTimeParts[3] != null) {
			try {
                hour = Integer.parseInt(dateTimeParts[3]);

				if ((hour < 0) || (hour > 23)) {
					validFormat = false;

					throw new Exception("Invalid Value For An Hour In Date-Time: " + dateTimeParts[3]);
				}
			} catch (NumberFormatException e) {
				validFormat = false;

				throw new Exception("Invalid Value For An Hour In Date-Time: " + dateTimeParts[3]);
			}
		}  //ENDIF


		int minute = 0;
		if (dateTimeParts[4] != null) {
			try {
                minute = Integer.parseInt(dateTimeParts[4]);

				if ((minute < 0) || (minute > 59)) {
					validFormat = false;

					throw new Exception("Invalid Value For Minutes In Date-Time: " + dateTimeParts[4]);
				}
			} catch (NumberFormatException e) {
				validFormat = false;

				throw new Exception("Invalid Value For Minutes In Date-Time: " + dateTimeParts[4]);
			}
		}  //ENDIF


		int second = 0;
		if (dateTimeParts[5] != null) {
			try {
                second = Integer.parseInt(dateTimeParts[5]);

				if ((second < 0) || (second > 59)) {
					validFormat = false;

					throw new Exception("Invalid Value For Seconds In Date-Time: " + dateTimeParts[5]);
				}
			} catch (NumberFormatException e) {
				validFormat = false;

				throw new Exception("Invalid Value For Seconds In Date-Time: " + dateTimeParts[5]);
			}
		}  //ENDIF


		// The lenient Calendar accepts any day here and normalizes when read. "31-02-2023" reads
		// back as 3 March, and the comparison below rejects it.
		dateTimeVal.set(Calendar.DAY_OF_MONTH, day);

		// A missing month or year is read back from the Calendar so the comparison below has a
		// value to match.
		if (month > 0) {
			dateTimeVal.set(Calendar.MONTH, month - 1);
		} else {
			month = dateTimeVal.get(Calendar.MONTH) + 1;
		}  //ENDIF

		if (year > 0) {
			dateTimeVal.set(Calendar.YEAR, year);
		} else {
			year = dateTimeVal.get(Calendar.YEAR);
		}  //ENDIF

		dateTimeVal.set(Calendar.HOUR_OF_DAY, hour);
		dateTimeVal.set(Calendar.MINUTE, minute);
		dateTimeVal.set(Calendar.SECOND, second);

		//Check for valid DateTime
		if (((dateTimeVal.get(Calendar.DAY_OF_MONTH)) == day) && ((dateTimeVal.get(Calendar.MONTH)) == (month - 1)) && ((dateTimeVal.get(Calendar.YEAR)) == year)) { 
			dateTimeValue = dateTimeVal;

			displayDateTime();

			validFormat = true;
		} else {
			validFormat = false;

			throw new Exception("Invalid Day Value For The Month In Date-Time: " + dateTimePartMonth);
		}  //ENDIF
	}  //END setDateTime(...)

	/**
	 * Only stores the codes. The text keeps its old layout until the next set or successful parse
	 * calls displayDateTime; the show-flag setters below behave the same way.
	 */
	public void setDisplayFormat(byte dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}  //END setDisplayFormat(...)

	public void setDisplayFormat(byte dateTimeFormat, char dateDelimiter, char timeDelimiter) {
		this.dateTimeFormat = dateTimeFormat;
		this.dateDelimiter = dateDelimiter;
		this.timeDelimiter = timeDelimiter;
	}  //END setDisplayFormat(...)

	public void setDisplayFormat(byte dateTimeFormat, char dateDelimiter, char timeDelimiter, byte dateTimeDBFormat) {
		this.dateTimeFormat = dateTimeFormat;
		this.dateDelimiter = dateDelimiter;
		this.timeDelimiter = timeDelimiter;
		this.dateTimeDBFormat = dateTimeDBFormat;
	}  //END setDisplayFormat(...)

	/**
	 * Affects only parses made after this call.
	 */
	public void setDateInputFormat(byte dateInputFormat) {
		this.dateInputFormat = dateInputFormat;
	}  //END setDateInputFormat(...)

	public void setDBFormat(byte dateTimeDBFormat) {
		this.dateTimeDBFormat = dateTimeDBFormat;
	}  //END setDBFormat(...)

	public void setShowDateDelimiter(boolean showDateDelimiter) {
		this.showDateDelimiter = showDateDelimiter;
	}  //END setShowDateDelimiter(...)

	public void setShowTimeDelimiter(boolean showTimeDelimiter) {
		this.showTimeDelimiter = showTimeDelimiter;
	}  //END setShowTimeDelimiter(...)

	public void setShowDatePart(boolean showDatePart) {
		this.showDatePart = showDatePart;
	}  //END setShowDatePart(...)

	public void setShowTimePart(boolean showTimePart) {
		this.showTimePart = showTimePart;
	}  //END setShowTimePart(...)

	/**
	 * Compares the current text with the text captured at the last focus gain.
	 */
	public boolean valueChanged() {
		if (getText().equals(previousValue)) {
			return false;
		} else {
			return true;
		}  //ENDIF
	}  //END valueChanged(...)

	public void setValid(boolean valid) {
		validValue = valid;
	}  //END setValid(...)

	@Override
	public boolean isValid() {
		return validValue;
	}  //END isValid(...)

	public boolean isValidFormat() {
		return validFormat;
	}  //END isValidFormat(...)

	public void setValidateField(boolean validate) {
		validateField = validate;
	}  //END setValidateField(...)

	private void validateListener() {
		// On gaining focus the text is saved; on losing it, validDateTime decides whether to
		// re-parse.
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent fe) {
				setPreviousValue();
			}  //END focusGained(...)

			@Override
			public void focusLost(FocusEvent fe) {
				// With validateField false, leaving the field performs no check at all.
				if (validateField) {  //CONTINUE
					try {
						validDateTime();
					} catch (Exception ex) {
						validateDateTime = false;

						// A null parent centers the dialog on screen; the call blocks until the
						// user closes it.
						JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

						validateDateTime = true;
					}  //ENDTRY
				}  //ENDIF
			}  //END focusLost(...)
		});	
	}  //END validateListener(...)

	private void setPreviousValue() {
		previousValue = getText();
	}  //END setPreviousValue(...)

	/**
	 * Skips parsing only when the last parse succeeded, the external flag is true, and the text is
	 * unchanged since focus was gained. On a parse failure it requests focus back to the field,
	 * then rethrows so focusLost can show the message.
	 */
	private void validDateTime() throws Exception {
		if (isValidFormat() && (isValid()) && (!valueChanged())) {  //NO VALIDATING NECESSARY
			return;

		} else {
			if (validateDateTime) {
				try {
					setDateTime(getText());
				} catch (Exception ex) {
					//DateTimeField invalid
					requestFocus();

					throw ex;
				}  //ENDTRY
			}  //ENDIF
		}  //ENDIF
	}  //END validDateTime(...)

	//DISPLAYS DATETIME FROM MASTER dateTimeValue
	private void displayDateTime() {
		int dayNumber = dateTimeValue.get(Calendar.DAY_OF_MONTH);  //1,...
		int monthNumber = dateTimeValue.get(Calendar.MONTH) + 1;  //0=Jan,...
		int yearNumber = dateTimeValue.get(Calendar.YEAR);  //4 digit year
		int hourNumber = dateTimeValue.get(Calendar.HOUR_OF_DAY);  //0,...
		int minuteNumber = dateTimeValue.get(Calendar.MINUTE);  //0,...
		int secondNumber = dateTimeValue.get(Calendar.SECOND);  //0,...

		String day = null;
		String month = null;
		String year = null;
		String hour = null;
		String minute = null;
		String second = null;

		if (dayNumber < 10) {
			day = "0" + dayNumber;
		} else {
			day = Integer.toString(dayNumber);
		}  //ENDIF

		if (monthNumber < 10) {
			month = "0" + monthNumber;
		} else {
			month = Integer.toString(monthNumber);
		}  //ENDIF

		year = Integer.toString(yearNumber);

        if (hourNumber < 10) {
            hour = "0" + hourNumber;
        } else {
            hour = Integer.toString(hourNumber);
        }  //ENDIF

        if (minuteNumber < 10) {
            minute = "0" + minuteNumber;
        } else {
            minute = Integer.toString(minuteNumber);
        }  //ENDIF

        if (secondNumber < 10) {
            second = "0" + secondNumber;
        } else {
            second = Integer.toString(secondNumber);
        }  //ENDIF

	    //FORMAT DATE-TIME STRING
	    switch (dateTimeFormat) {
	    	case DDMMYYHHNN_FORMAT:
	    	case DDMMYYHHNNSS_FORMAT:
	    	case MMDDYYHHNN_FORMAT:
	    	case MMDDYYHHNNSS_FORMAT:
	    		//YEAR IS LAST 2 DIGITS
	    		year = Integer.toString(yearNumber % 100 + 100).substring(1);

	    		break;

	    	case DDMMMYYHHNN_FORMAT:
	    	case DDMMMYYHHNNSS_FORMAT:
	    	case MMMDDYYHHNN_FORMAT:
	    	case MMMDDYYHHNNSS_FORMAT:
	    		//MONTH IS SHORT NAME, YEAR IS LAST 2 DIGITS
	    		month = dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
	    		year = Integer.toString(yearNumber % 100 + 100).substring(1);

	    		break;

	    	case DDMMMYYYYHHNN_FORMAT:
	    	case DDMMMYYYYHHNNSS_FORMAT:
	    	case MMMDDYYYYHHNN_FORMAT:
	    	case MMMDDYYYYHHNNSS_FORMAT:
	    		//MONTH IS SHORT NAME, 4 DIGIT YEAR
	    		month = dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
	    		
	    		break;

	    	case DDXXXYYHHNN_FORMAT:
	    	case DDXXXYYHHNNSS_FORMAT:
	    	case XXXDDYYHHNN_FORMAT:
	    	case XXXDDYYHHNNSS_FORMAT:
	    		//MONTH IS LONG NAME, YEAR IS LAST 2 DIGITS
	    		month = dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
	    		year = Integer.toString(yearNumber % 100 + 100).substring(1);

	    		break;

	    	case DDXXXYYYYHHNN_FORMAT:
	    	case DDXXXYYYYHHNNSS_FORMAT:
	    	case XXXDDYYYYHHNN_FORMAT:
	    	case XXXDDYYYYHHNNSS_FORMAT:
	    		//MONTH IS LONG NAME, 4 DIGIT YEAR
	    		month = dateTimeValue.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
	    		
	    		break;

	    	// Codes 1, 7, 13 and 19, and any value outside 0..23, keep the numeric month and
	    	// four-digit year.
	    	default:
	    		break;
	    }  //ENDSWITCH


		String datePart = null;
		String timePart = null;

		// Codes 12..23 print the month first; every other code prints the day first.
		if ((dateTimeFormat != MMDDYYHHNN_FORMAT) && (dateTimeFormat != MMDDYYYYHHNN_FORMAT) && (dateTimeFormat != MMMDDYYHHNN_FORMAT) && (dateTimeFormat != MMMDDYYYYHHNN_FORMAT) && (dateTimeFormat != XXXDDYYHHNN_FORMAT) && (dateTimeFormat != XXXDDYYYYHHNN_FORMAT) && (dateTimeFormat != MMDDYYHHNNSS_FORMAT) && (dateTimeFormat != MMDDYYYYHHNNSS_FORMAT) && (dateTimeFormat != MMMDDYYHHNNSS_FORMAT) && (dateTimeFormat != MMMDDYYYYHHNNSS_FORMAT) && (dateTimeFormat != XXXDDYYHHNNSS_FORMAT) && (dateTimeFormat != XXXDDYYYYHHNNSS_FORMAT)) {
			if (showDateDelimiter) {
				datePart = day + dateDelimiter + month + dateDelimiter + year;
			} else {
				datePart = day + month + year;
			}  //ENDIF

		} else {
			if (showDateDelimiter) {
				datePart = month + dateDelimiter + day + dateDelimiter + year;
			} else {
				datePart = month + day + year;
			}  //ENDIF
		}  //ENDIF

		// Codes 6..11 and 18..23 add seconds; all others stop at minutes.
		if ((dateTimeFormat == DDMMYYYYHHNNSS_FORMAT) || (dateTimeFormat == DDMMMYYYYHHNNSS_FORMAT) || (dateTimeFormat == DDXXXYYHHNNSS_FORMAT) || (dateTimeFormat == DDXXXYYYYHHNNSS_FORMAT) || (dateTimeFormat == MMDDYYHHNNSS_FORMAT) || (dateTimeFormat == MMDDYYYYHHNNSS_FORMAT) || (dateTimeFormat == MMMDDYYHHNNSS_FORMAT) || (dateTimeFormat == MMMDDYYYYHHNNSS_FORMAT) || (dateTimeFormat == XXXDDYYHHNNSS_FORMAT) || (dateTimeFormat == XXXDDYYYYHHNNSS_FORMAT) || (dateTimeFormat == DDMMYYHHNNSS_FORMAT) || (dateTimeFormat == DDMMMYYHHNNSS_FORMAT)) {
			if (showTimeDelimiter) {
				timePart = hour + timeDelimiter + minute + timeDelimiter + second;
			} else {
				timePart = hour + minute + second;
			}  //ENDIF

		} else {
			if (showTimeDelimiter) {
				timePart = hour + timeDelimiter + minute;
			} else {
				timePart = hour + minute;
			}  //ENDIF
		}  //ENDIF

		// When neither part is shown, the time part is still written. Code 3 on 5 March 2024 9:07
		// in an English locale gives "05-Mar-2024 09:07".
		if (showDatePart && showTimePart) {
			setText(datePart + " " + timePart);
		} else if (showDatePart) {
			setText(datePart);
		} else {
			setText(timePart);
		}  //ENDIF
	}  //END displayDateTime(...)
}
