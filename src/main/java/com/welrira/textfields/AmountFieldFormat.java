package com.welrira.textfields;

/**<p>
* Class defining the formatting properties to be used by a particular amount field<br>
* An AmountFieldFormat could be created as follows:<br>
* <code>
* AmountFieldFormat amountFormat = new AmountFieldFormat();<br>
* </code>or,<br>
* <code>
* AmountFieldFormat amountFormat =<br>
*  new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "£", false, false);<br>
* </code></p>
*/
public class AmountFieldFormat
{
 /**
  * Only the decimal places are expected to vary; setDecimalPlaces always rebuilds this from
  * "###,##0".
  */
 private String formatPattern; // The decimal format pattern (defines the number of fractional digits)
 private char decimalSeparator; // This is the symbol for separating the fraction digits from the whole part
 private char groupingSeparator; // This is the symbol used to separate thousends
 /**
  * AmountField accepts it when scanning input and puts it into the DecimalFormatSymbols, so it is
  * also the sign parsed and shown.
  */
 private char minusSign; // This is the symbol for representing negative numbers
 private boolean showMinusSign; // Should the minus sign be shown when a negative value is used
 private String currencySymbol; // The currency symbol to use (default is £)
 private boolean showCurrencySymbol; // Should the Currency will be shown on the field (default is false)
 private boolean showNegativeInRed; // Should amounts in negative values be shown in red

/**
 * Create a default a default amount field formatting object
 */
public AmountFieldFormat()
{
 formatPattern = "###,##0.00"; // Default the number of fractional digits to use is two (e.g. 1,234.67)
 decimalSeparator = '.'; // Default the symbol for separating the fraction digits from the whole part
 groupingSeparator = ','; // Default the symbol to use to separate thousends
 minusSign = '-'; // Default the symbol for representing negative numbers
 showMinusSign = true; // Default this to show the minus sign when a negative value is used
 currencySymbol = "£"; // Default the currency symbol
 showCurrencySymbol = false; // Default a currency is not shown on the field
 showNegativeInRed = false; // Default negative amounts are not shown in red
}

/**
 * Create an amount field formatting object with user defined properities
 * @param formatPattern format pattern specifing the number of decimal places to use for formatting an amount
 * @param decimalSeparator symbol to use to separate the whole and decimal portions of an amount
 * @param groupingSeparator symbol to use to separate thousends
 * @param minusSign symbol to use for representing negative numbers
 * @param showMinusSign indicates if negative values should be shown with the minus sign
 * @param currencySymbol default currency symbol to use
 * @param showCurrencySymbol indicates if a currency will be shown on the field
 * @param showNegativeInRed indicates if negative amounts should be shown in red
 */
public AmountFieldFormat(String formatPattern, char decimalSeparator, char groupingSeparator,
                         char minusSign, boolean showMinusSign, String currencySymbol,
                         boolean showCurrencySymbol, boolean showNegativeInRed)
{
 // Every value, including a null pattern or null symbol, is stored unchecked; problems only show
 // up when a field parses or formats.
 this.formatPattern = formatPattern;
 this.decimalSeparator = decimalSeparator;
 this.groupingSeparator = groupingSeparator;
 this.minusSign = minusSign;
 this.showMinusSign = showMinusSign;
 this.currencySymbol = currencySymbol;
 this.showCurrencySymbol = showCurrencySymbol;
 this.showNegativeInRed = showNegativeInRed;
}

/**
 * Set the format pattern for a particular amount field
 * @param formatPattern decimal format pattern
 */
public void setFormatPattern(String formatPattern) {this.formatPattern = formatPattern;}

/**
 * Get the format pattern set for a particular amount field
 * @return formatPattern the decimal format pattern set for a particular amount field
 */
public String getFormatPattern() {return formatPattern;}

/**
 * Set the decimal separator symbol for a particular amount field
 * @param decimalSeparator symbol to separate the whole and decimal portions of an amount
 */
public void setDecimalSeparator(char decimalSeparator) {this.decimalSeparator = decimalSeparator;}

/**
 * Get the decimal separator symbol for a particular amount field
 * @return the decimal separator symbol set for a particular amount field
 */
public char getDecimalSeparator() {return decimalSeparator;}

/**
 * Set the grouping separator symbol for a particular amount field
 * @param groupingSeparator symbol to separate thousends
 */
public void setGroupingSeparator(char groupingSeparator) {this.groupingSeparator = groupingSeparator;}

/**
 * Get the grouping separator symbol for a particular amount field
 * @return the grouping separator symbol set for a particular amount field
 */
public char getGroupingSeparator() {return groupingSeparator;}

/**
 * Set the negative value symbol for a particular amount field
 * @param minusSign symbol to use for negative values
 */
public void setMinusSign(char minusSign) {this.minusSign = minusSign;}

/**
 * Get the negative value symbol for a particular amount field
 * @return the negative value symbol set for a particular amount field
 */
public char getMinusSign() {return minusSign;}

/**
 * Set the negative value display for a particular amount field
 * @param showMinusSign indicates if negative values should show a minus sign
 */
public void setShowMinusSign(boolean showMinusSign) {this.showMinusSign = showMinusSign;}

/**
 * Get the display of the negative value for a particular amount field
 * @return the display status of the negative value for a particular amount field
 */
public boolean getShowMinusSign() {return showMinusSign;}

/**
 * Set the currency symbol for a particular amount field - overrides the default
 * @param currencySymbol symbol to use for currency symbol
 */
public void setCurrencySymbol(String currencySymbol) {this.currencySymbol = currencySymbol;}

/**
 * Get the currency symbol for a particular amount field
 * @return the currency symbol set for a particular amount field
 */
public String getCurrencySymbol() {return currencySymbol;}

/**
 * Set the currency display for a particular amount field
 * @param showCurrencySymbol indicates if a currency should be shown before the amount
 */
public void setShowCurrencySymbol(boolean showCurrencySymbol) {this.showCurrencySymbol = showCurrencySymbol;}

/**
 * Get the display of the currency symbol for a particular amount field
 * @return the display status of the currency symbol for a particular amount field
 */
public boolean getShowCurrencySymbol() {return showCurrencySymbol;}

/**
 * Set the negative display for a particular amount field
 * @param showNegativeInRed indicates if negative amounts should be shown in red
 */
public void setShowNegativeInRed(boolean showNegativeInRed) {this.showNegativeInRed = showNegativeInRed;}

/**
 * Get the display of the negative amount in red for a particular amount field
 * @return the display status of the negative amount in red for a particular amount field
 */
public boolean getShowNegativeInRed() {return showNegativeInRed;}

/**
 * Create a object copy for this amount field formatting object
 * @return the cloned amount field formatting object
 */
public Object clone()
{
	// Create a clone amount field formatting object
 AmountFieldFormat amountFieldFormat =
  new AmountFieldFormat(formatPattern, decimalSeparator, groupingSeparator, minusSign, showMinusSign,
                        currencySymbol, showCurrencySymbol, showNegativeInRed);
 // The strings are shared, but they are immutable, so changes to the copy never affect the
 // original.
 return amountFieldFormat; // Return the cloned format object
}
}
