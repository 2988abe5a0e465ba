package com.welrira.textfields;

import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import javax.swing.JOptionPane;

/**<p>
* A number field is a text field modified to capture whole number values<br>
* A number field is based on a normal text field<br>
* A number field has the regular number formatting/validation functions built in
*</p><p>
* Its format is ###,##0 (9,999). Only digits, the grouping separator (,) and the minus sign (-)
* are accepted.
*</p> <p>
* A NumberField could be created as follows:<br>
* <code>
* NumberField number = new NumberField();<br>
* </code>or,<br>
* <code>
* NumberField number = new NumberField(10);<br>
* </code>
*</p> <p>
* The number is validated/formatted when it is set and when the cursor leaves the <br>
* number field.<br>
*</p>
*/
public class NumberField extends TextField
{
 private int numberValue; // The int value of the number field
 private String previousValue; // This is the previous value of the number field

 private boolean validateNumber = true; // Validation on focus loss is suspended while this is false
 private boolean validFormat = false; // Is input format valid

/**
 * Create a default number field object
 */
public NumberField()
{
 setHorizontalAlignment(RIGHT); // Align text to the right
 validateListener(); // Add validation listener to object
}

/**
 * Create a number field object
 * @param columns minimum number of columns to show
 * @see TextField TextField inherits all methods
 */
public NumberField(int columns)
{
 super(columns);
 setHorizontalAlignment(RIGHT); // Align text to the right
 validateListener(); // Add validation listener to object
}

/**
 * Get the int value of the number field
 * @return number as an int
 */
public int getNumber() {return numberValue;}

/**
 * Set the int value for the number field
 * @param newNumber int value to create the number field with
 */
public void setNumber(int newNumber)
{
 numberValue = newNumber; // Store the int value
 setText(formatNumber(numberValue)); // Display the formatted number
 validFormat = true; // Indicate that the number was in a valid format
}

/**
 * Set the number field from a string value
 * @param value string number value to create the number field with
 * @exception Exception if the value passed is not a valid whole number
 */
public void setNumber(String value) throws Exception
{
 if(value.equals("")) // If the value is an empty string then
 {
  numberValue = 0; // Set the numeric value of the number to 0
  setText(""); // Show an empty string in the number field
  validFormat = true; // Alway return the value zero for the getNumber() method
  return; // Exit this method
 }

 // If parseNumber throws, numberValue and the text keep their old values.
 numberValue = parseNumber(value); // Throws an exception for an invalid number
 setText(formatNumber(numberValue)); // Display the number in the field's own format, e.g. "1234" becomes "1,234"
 validFormat = true; // Indicate that the number was in a valid format
}

/**
 * Adds a listener to the text field that tracks when the cursor focus goes out of the text field
 */
private void validateListener()
{
 this.addFocusListener(new java.awt.event.FocusAdapter()
 {
  public void focusGained(FocusEvent fe) {previousValue = getText();} // Store the current value of the number field
  public void focusLost(FocusEvent fe)  // Validate the text when focus leaves the text field
  {
   // Unchanged text that already passed is not checked again.
   if(validFormat && getText().equals(previousValue)) return;
   if(validateNumber)
   {
    try {setNumber(getText());} // Valid data is needed to be able to leave this number field
    catch(Exception e)
    {
     // The dialog takes focus itself, so validation is suspended while it shows.
     validFormat = false;
     validateNumber = false; // Stop repeated validation while the error is shown
     requestFocus(); // If there is an error then keep the focus in the number field
     JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
     validateNumber = true; // Re-enable validation
    }
   }
  }
 });
}

/**
 * Convert a text value to a whole number
 * @param value the text to convert
 * @return the int value
 * @throws Exception if the text is not a valid whole number
 */
static int parseNumber(String value) throws Exception
{
 // Spaces, decimal points and plus signs fail here, so "12.5" and "+3" are rejected before
 // parsing.
 for(int i=0; i<value.length(); i++) // Scan for invalid format characters
 {
  if(!Character.isDigit(value.charAt(i)) && value.charAt(i) != ',' && value.charAt(i) != '-')
   throw new Exception("Invalid Format For A Number");
 }

 // The parse stops at the first character it cannot use, so any text left unread is rejected. It gives null
 // when nothing at all could be read, for example "-".
 ParsePosition position = new ParsePosition(0);
 // Parsing "1,234" gives 1234. For "12-3" the parse stops at the second "-", leaving index 2 short
 // of length 4.
 Number numberValue = createFormat().parse(value, position);
 // The range is checked on the long value, because intValue would wrap. "3,000,000,000" is
 // 3000000000, over Integer.MAX_VALUE, so it is rejected.
 if(numberValue == null || position.getIndex() != value.length() || numberValue.longValue() > Integer.MAX_VALUE || numberValue.longValue() < Integer.MIN_VALUE)
  throw new Exception("Invalid Value For A Number");
 return numberValue.intValue();
}

/**
 * Format a number for display
 * @param numberValue int number to format for display
 * @return the formatted number, for example 1234 gives "1,234"
 */
static String formatNumber(int numberValue)
{
 // 1234 gives "1,234", -1234567 gives "-1,234,567", and 0 gives "0" because the pattern ends in a
 // forced digit.
 return createFormat().format(numberValue);
}

/**
 * A new instance on each call, so no DecimalFormat is shared between callers.
 */
private static DecimalFormat createFormat()
{
 // The symbols are set explicitly, so the separator and minus sign stay "," and "-" whatever the
 // default locale uses.
 DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(); // Create decimal symbol format
 formatSymbols.setGroupingSeparator(','); // Set grouping (thousands) character
 formatSymbols.setMinusSign('-'); // Set the minus sign
 DecimalFormat decFormat = new DecimalFormat("###,##0", formatSymbols);
 // Parsing stops before any decimal separator, so only whole numbers are read.
 decFormat.setParseIntegerOnly(true);
 return decFormat;
}
}
