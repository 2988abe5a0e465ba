package com.welrira.textfields;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import javax.swing.JOptionPane;

/**<p>
* An amount field is a text field modified to capture number/amount values<br>
* An amount field is based on a normal text field<br>
* An amount field has the regular amount formatting/validation functions built in
*</p><p>
* Its default format is ###,##0.00 (9,999.99). The decimal separator, grouping separator,
* minus sign and currency symbol could be changed through an AmountFieldFormat object.
*</p><p>
* Only digits, the decimal separator, the grouping separator and the minus sign are accepted
* (after an optional leading currency symbol).<br>
* The minimum &amp; maximum amount values could be set with "setMinAmount" and
* "setMaxAmount" respectively<br>
*</p> <p>
* An AmountField could be created as follows:<br>
* <code>
* AmountField amount = new AmountField();<br>
* </code>or,<br>
* <code>
* AmountField amount = new AmountField(10);<br>
* </code>
*</p> <p>
* The amount is validated/formatted when it is set and when the cursor leaves the <br>
* amount field (unless turned off with setValidateField).<br> 
*</p> <p>
* The following optional properties could be set manually (using set methods):<br>
* <code>
* setAmountFormat<br>setDecimalPlaces<br>setMinAmount<br>setMaxAmount<br>setValidateField<br>
* </code>
*</p>
*/
public class AmountField extends TextField
{
 private double amountValue; // The number value of the amount field
 private double minAmountValue; // Minimum amount allowed
 private double maxAmountValue; // Maximum amount allowed
 private AmountFieldFormat amountFormat = new AmountFieldFormat(); // The format used by this amount field
 private String previousValue; // This is the previous value of the amount field
 private Color defForeground; // This is the default foreground colour of the amount field
 
 private boolean checkMinAmount = false; // Should the amount be validated against its minimum value
 private boolean checkMaxAmount = false; // Should the amount be validated against its maximum value
 private boolean validateAmount = true; // Validation on focus loss is suspended while this is false
 private boolean validFormat = false; // Is input format valid
 private boolean validValue = true; // Is input data value valid
 private boolean validateField = true; // Decides if an amount field should be validated upon loss of focus
 private boolean showValidationErrors = true; // When validation errors are shown
 
/**
 * Create a default amount field object
 */
public AmountField()
{
 setHorizontalAlignment(RIGHT); // Align text to the right
 validateListener(); // Add validation listener to object
}

/**
 * Create an amount field object
 * @param columns minimum number of columns to show
 * @see TextField TextField inherits all methods
 */
public AmountField(int columns)
{
 super(columns);
 setHorizontalAlignment(RIGHT); // Align text to the right
 validateListener(); // Add validation listener to object
}

/**
 * Create an amount field object with a default value
 * @param value the default value to show the in the amount field
 * @exception Exception if the value passed Exception is not a valid amount
 * @see TextField TextField inherits all methods
 */
public AmountField(String value) throws Exception
{
 super(value);
 setHorizontalAlignment(RIGHT); // Align text to the right
 try // Check that the amount value passed is valid
 {
  setAmount(value);
  validateListener(); // Add validation listener to object
 }
 catch(Exception e) {throw e;}
}

/**
 * Create an amount field object with a default value and columns
 * @param value the default value to show the in the amount field
 * @param columns minimum number of columns to show
 * @exception Exception if the value passed Exception is not a valid amount
 * @see TextField TextField inherits all methods
 */
public AmountField(String value, int columns) throws Exception
{
 super(value, columns);
 setHorizontalAlignment(RIGHT); // Align text to the right
 try // Check that the amount value passed is valid
 {
  setAmount(value);
  validateListener(); // Add validation listener to object
 }
 catch(Exception e) {throw e;}
}

/**
 * Get the double value of the amount field
 * @return amount as a double
 */
public double getAmount() {return amountValue;}

/**
 * Set the double value data for the amount field
 * @param newAmount double amount value to create the amount field with
 */
public void setAmount(double newAmount)
{
 amountValue = newAmount; // Store the double amount value
 displayAmount(); // Display the amount into the amount field
 validFormat = true; // Indicate that the amount was in a valid format
}

/**
 * Set the amount field from a string value
 * @param value string amount value to create the amount field with
 * @exception Exception if the value passed Exception is not a valid amount
 */
public void setAmount(String value) throws Exception
{
 if(value.equals("")) // If the value is an empty string then
 {
  amountValue = 0; // Set the numeric value of the amount to 0
  setText(""); // Show an empty string in the amount field
  validFormat = true; // Alway return the value zero for the getAmount() method
  return; // Exit this method
 }

 int parsePosIndex = 0; // Skip leading characters before the value
 if(amountFormat.getShowCurrencySymbol()) // If a currency symbol is required
 {
  // The currency symbol is skipped only when the field is set to show it; otherwise a leading
  // symbol fails the character scan below.
  if(value.startsWith(amountFormat.getCurrencySymbol())) // If the value has a currency symbol
   parsePosIndex = amountFormat.getCurrencySymbol().length();
 }

 // Only digits and the three configured separator characters may follow; the currency symbol is
 // not allowed past the start, so "£1£" is rejected here.
 for(int i=parsePosIndex; i<value.length(); i++) // Scan for invalid format characters from parsePosIndex
 {
  if(!Character.isDigit(value.charAt(i)) && value.charAt(i) != amountFormat.getDecimalSeparator()
  && value.charAt(i) != amountFormat.getGroupingSeparator() && value.charAt(i) != amountFormat.getMinusSign())
  {
   validFormat = false; // Return formatting is invalid
   throw new Exception("Invalid Format For An Amount");
  }
 }

 DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(); // Create decimal symbol format
 formatSymbols.setCurrencySymbol(amountFormat.getCurrencySymbol()); // Set currency
 formatSymbols.setDecimalSeparator(amountFormat.getDecimalSeparator()); // Set decimal character
 formatSymbols.setGroupingSeparator(amountFormat.getGroupingSeparator()); // Set grouping (thousands) character
 formatSymbols.setMinusSign(amountFormat.getMinusSign()); // Set the minus sign
 DecimalFormat decFormat = new DecimalFormat(amountFormat.getFormatPattern(), formatSymbols); // Create decimal format pattern
 // The parse starts after any currency prefix. Text it leaves unread, as in "1-2", is invalid.
 ParsePosition parsePosition = new ParsePosition(parsePosIndex); // Where the parse starts and stops
 Number numberValue = decFormat.parse(value, parsePosition); // Convert text value to a numerical value
 if(parsePosition.getIndex() != value.length()) numberValue = null; // Text left unread is an invalid value
 try // Check that the amount value passed is valid (parse returns null on failure)
 {
  // A failed parse yields null, so the null dereference here is what lands in the catch and turns
  // into the invalid-value message.
  amountValue = numberValue.doubleValue(); // Convert the numberValue to double value
 }
 catch(Exception e)
 {
  validFormat = false; // Indicate that the amount was in an invalid format
  throw new Exception ("Invalid Value For An Amount");
 }
 // Redisplaying rewrites the text in the field's own format, for example "1234.5" becomes
 // "1,234.50" with the default pattern.
 displayAmount(); // Display the final amount into the amount field
 validFormat = true; // Indicate that the amount was in a valid format
}

/**
 * Set the formatting properties for this amount field
 * @param newAmountFormat the amount field formatting properties object
 * <p><i>Note:</i> Use "setDecimalPlaces" for defining a different number of decimal places for <br>
 * a particular amount field, otherwise the value set here is used</p>
 */
public void setAmountFormat(AmountFieldFormat newAmountFormat)
{
 this.amountFormat = newAmountFormat; // Replaces the format for this amount field
 // Reformatting uses the stored numeric value, so text typed but not yet validated is replaced by
 // the last accepted amount.
 displayAmount(); // Reprocess the amount field with the new format
}

/**
 * Query the formatting properties used for this amount field
 * @return the formatting properties object for this amount field
 */
public AmountFieldFormat getAmountFormat() {return amountFormat;}

/**
 * Set the number of decimal places for a particular amount field
 * @param decimalPlaces number of decimal places to use for this particular amount field
 */
public void setDecimalPlaces(int decimalPlaces)
{
 // Example: 3 places gives "###,##0.000"; 0 or a negative count gives "###,##0" with no decimal
 // point.
 String formatPattern = "###,##0"; // Create format pattern
 if(decimalPlaces > 0) // Add decimal places if required
 {
  formatPattern = formatPattern+"."; // Add the decimal point character
  for(int i=0; i<decimalPlaces;i++) // Scan to add the number of decimal places
   formatPattern = formatPattern+"0"; // Add one extra decimal place
 }
 // The field takes its own copy of the format first, so other fields given that same
 // AmountFieldFormat keep their pattern.
 amountFormat = (AmountFieldFormat)amountFormat.clone(); // Copy the format for this amount field
 amountFormat.setFormatPattern(formatPattern); // Set the number of decimal places
 displayAmount(); // Reprocess the amount field with the new format
}

/**
 * Set the minimum amount allowed for this particular amount field
 * @param minAmountValue minimum amount that can be accepted
 * <p>
 * <i>Notes:</i><br>
 * This setting is carried out at the object level.<br>
 *</p>
 */
public void setMinAmount(double minAmountValue)
{
 this.minAmountValue = minAmountValue;
 // Bounds are only checked once set; there is no way to switch a bound off again.
 checkMinAmount = true; // Check if amount violates minimum amount
}

/**
 * Set the maximum amount allowed for this particular amount field
 * @param maxAmountValue maximum amount that can be accepted
 * <p>
 * <i>Notes:</i><br>
 * This setting is carried out at the object level.<br>
 *</p>
 */
public void setMaxAmount(double maxAmountValue)
{
 this.maxAmountValue = maxAmountValue;
 checkMaxAmount = true; // Check if amount violates maximum amount
}

/**
 * Check if an amount field value has changed 
 * @return true if the value has changed, otherwise false (value hasn't been modified)
 */
public boolean valueChanged()
{
 // A null previousValue, which is the state before the first focus gain, always counts as changed.
 if(this.getText().equals(previousValue)) return false;
 else return true;
}

/**
 * Set the validity (user-defined validation) value
 * @param validValue - validity value
 * <p>This allows the user to programatically flag if the amount value is valid or not<br>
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
 * Check if an amount is valid or not
 * @return true if the amount is valid, otherwise false
 * <p><i>Note:</i> The amount field could be in a valid format but an invalid value <br>
 * example: empty string when a value is expected</p>
 */
public boolean isValid()
{
 return validValue;
}

/**
 * Check if an amount field format is valid or not
 * @return true if the amount field format is valid, otherwise false
 * <p><i>Note:</i> The amount field could be in a valid format but an invalid value <br>
 * example: empty string when a value is a required field</p>
 */
public boolean isValidFormat()
{
 return validFormat;
}

/**
 * Set a particular amount field if it should validate its contents
 * @param validateField true if the amount field should validate its contents<br>
 * otherwise false
 * <p>Note: Order of validation - first the validateField property is checked, then<br>
 * the data check and finally the isValid property</p>
 */
public void setValidateField(boolean validateField)
{
 this.validateField = validateField; // Set if the amount field should be validated
}

/**
 * Adds a listener to the text field that tracks when the cursor focus goes out of the text field
 */
private void validateListener()
{
 // focusGained records the text so focusLost can skip revalidation when nothing was edited.
 this.addFocusListener(new java.awt.event.FocusAdapter()
 {
  public void focusGained(FocusEvent fe) {setPreviousValue();} // Store the current value of the amount field
  public void focusLost(FocusEvent fe)  // Validate the text when focus leaves the text field
  {
   if(validateField) // If the amount field should validate its contents
   {
    try {validAmount();} // Valid data is needed to be able to close this amount field
    catch(Exception e)
    {
     // The modal dialog itself moves focus away from the field; the flag makes validAmount skip
     // parsing during that focus change so the error is not raised again in a loop.
     validateAmount = false; // Stop repeated validation while the error is shown
     JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
     validateAmount = true; // Re-enable validation
    }
   }
  }
 });
 // The colour is captured after the listener is added and is restored by displayAmount for
 // non-negative amounts; the String constructors call setAmount first, while this is still null.
 defForeground = this.getForeground(); // Get the default amount field foreground colour
}

/**
 * Store the current value of the amount field
 */
private void setPreviousValue() {previousValue = getText();}

/**
 * Validate an amount field
 * @throws Exception if the amount field has an invalid amount entered
 */
private void validAmount() throws Exception
{
 // This early exit depends on three things together: the last parse succeeded, the caller has not
 // flagged the value invalid, and the text is unchanged since focus was gained.
 if(isValidFormat() && isValid() && !valueChanged()) return; // If the isValidFormat has been set they no need to reprocess the amount field
 if(validateAmount)
 {
  try
  {
   // A successful parse sets validFormat to true before the range checks, so those checks must
   // reset it to false when they fail.
   setAmount(this.getText()); // Check the amount entered (this will throw an exception if the format is not valid)
   if((checkMinAmount==true) && (amountValue < minAmountValue)) // Check if the amount entered is less than the min amount
   {
    validFormat = false; // Flag that the amount is not in a valid range
    // The bound is shown in the field's own format, for example 5 shows as "5.00".
    throw new Exception("The Amount Must Not Be Less Than "+formatAmount(minAmountValue));
   }
   if((checkMaxAmount==true) && (amountValue > maxAmountValue)) // Check if the amount entered is greater than the max amount
   {
    validFormat = false; // Flag that the amount is not in a valid range
    throw new Exception("The Amount Must Not Be Greater Than "+formatAmount(maxAmountValue));
   }
  }
  catch(Exception e)
  {
   // Focus is requested back before the exception reaches the listener, which then shows the
   // message.
   this.requestFocus(); // If there is an error then keep the focus in the amount field
   throw e;
  }
 }
 // While validateAmount is false nothing was parsed, so validFormat is left as it is.
 if(validateAmount) validFormat = true; // Flag that the amount is indeed in a valid range (or else the exception above would have been thrown)
}

/**
 * Display an amount value into the amount field
 */
private void displayAmount()
{
 if(amountFormat.getShowNegativeInRed() == true) // Negative amounts should be shown in red
 {
  // Red applies only to amounts below zero; zero and positive amounts use the default colour.
  if(amountValue < 0) this.setForeground(Color.red); // Amount is negative so show amount in red
  else this.setForeground(defForeground); // Show amount using the default foreground colour
 }
 else this.setForeground(defForeground); // Show amount using the default foreground colour
 setText(formatAmount(amountValue)); // Set the formatted amount value in the amount field
}

/**
 * Format an amount
 * @param amountValue double amount to format for display
 * @return the formatted amount
 */
private String formatAmount(double amountValue)
{
 DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(); // Create decimal symbol format
 formatSymbols.setCurrencySymbol(amountFormat.getCurrencySymbol()); // Set currency
 formatSymbols.setDecimalSeparator(amountFormat.getDecimalSeparator()); // Set decimal character
 formatSymbols.setGroupingSeparator(amountFormat.getGroupingSeparator()); // Set grouping (thousends) character
 formatSymbols.setMinusSign(amountFormat.getMinusSign()); // Set the minus sign
 DecimalFormat decFormat = new DecimalFormat(amountFormat.getFormatPattern(), formatSymbols); // Create decimal format pattern
 String formattedAmount = decFormat.format(amountValue); // Format the amount to a number of decimal places
 // With the minus sign hidden, the first character of the formatted text is dropped, for example
 // "-1.00" becomes "1.00" and the value is still negative.
 if((amountValue<0) && (amountFormat.getShowMinusSign()==false)) // If the minus sign should not be shown
   formattedAmount = formattedAmount.substring(1); // Remove the minus sign for this amount
 // The symbol is added after formatting so it comes before any minus sign, for example "£-1.00".
 if(amountFormat.getShowCurrencySymbol() == true) // If the currency symbol has to be shown
  formattedAmount = amountFormat.getCurrencySymbol()+formattedAmount; // Show the currency symbol with the formatted amount
 return formattedAmount;
}
}
