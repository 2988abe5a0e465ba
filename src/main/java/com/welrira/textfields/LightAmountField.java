/*
 * Holds a monetary amount as a double in a right-aligned Swing text field, and converts it between
 * text and number using the separators, currency symbol, pattern and negative styling of an
 * AmountFieldFormat. setAmount(String) checks each character, parses with a DecimalFormat built
 * from the format's symbols, then displayAmount rewrites the text through formatAmount, so typed
 * text is normalised to the pattern. A focus listener records the text when the field gains focus.
 * When the field loses focus and the text has changed or is not marked valid, it parses again,
 * applies optional min/max bounds, and on failure restores the old amount, takes focus back and
 * shows an error dialog. validFormat, validValue and previousValue are shared by these paths.
 */
package com.welrira.textfields;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class LightAmountField extends JTextField{
    /**
     * The last amount that was set or parsed; validAmount puts the earlier value back when a
     * bounds check fails.
     */
    private double amountValue;
    /**
     * The bounds are ignored until setMinAmount or setMaxAmount turns on the matching check flag.
     */
    private double minAmountValue;
    private double maxAmountValue;
    /**
     * Used for both parsing and display; setDecimalPlaces edits a clone, so a format object passed
     * to setAmountFormat is not changed.
     */
    private AmountFieldFormat amountFormat = new AmountFieldFormat();
    /**
     * The text at the last focus gain, which valueChanged compares against.
     */
    private String previousValue;
    /**
     * The colour to go back to once a negative amount stops being shown in red; it is captured in
     * validateListener.
     */
    private Color defForeground;

    private boolean checkMinAmount = false;
    private boolean checkMaxAmount = false;
    /**
     * Set to false while the error dialog is open, so any focus loss during that time does not
     * parse again or raise a second dialog.
     */
    private boolean validateAmount = true;
    /**
     * True only after a successful set or parse, and false after any format, value or bounds
     * failure.
     */
    private boolean validFormat    = false;
    /**
     * Set only by callers through setValid; this class reads it but never sets it.
     */
    private boolean validValue     = true;
    private boolean validateField  = true;


    public LightAmountField(){
        super();

        setHorizontalAlignment(JTextField.RIGHT);
        validateListener();
    }

    public LightAmountField(int columns)
    {
        super(columns);

        setHorizontalAlignment(JTextField.RIGHT);
        validateListener();
    }

    /**
     * Parses the initial text and lets any parse exception reach the caller, in which case no
     * focus listener is added.
     */
    public LightAmountField(String value) throws Exception
    {
        super(value);

        setHorizontalAlignment(JTextField.RIGHT);

        try
        {
            setAmount(value);
            validateListener();
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    public LightAmountField(String value, int columns) throws Exception
    {
        super(value, columns);

        setHorizontalAlignment(JTextField.RIGHT);

        try
        {
            setAmount(value);
            validateListener();
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    public double getAmount()
    {
        return amountValue;
    }

    /**
     * Does not check the min/max bounds; only focus-loss validation applies them.
     */
    public void setAmount(double amountValue)
    {
        this.amountValue = amountValue;
        displayAmount();
        validFormat = true;
    }

    public void setAmount(String value) throws Exception
    {
        // An empty string clears the field to zero and counts as valid, while a null value throws
        // NullPointerException at this call.
        if(value.equals(""))
        {
            amountValue = 0;
            setText("");
            validFormat = true;
            return;
        }
        
        // A leading currency symbol is skipped only when the format displays it; with a
        // one-character symbol, parsing then starts at index 1.
        int parsePosIndex = 0;
        if( amountFormat.getShowCurrencySymbol() && value.startsWith(amountFormat.getCurrencySymbol()) )
        {
            parsePosIndex = amountFormat.getCurrencySymbol().length();
        }

        // Any character other than a digit, the decimal separator, the grouping separator or the
        // minus sign is rejected before parsing, for example a letter or a space.
        for(int i=parsePosIndex; i<value.length(); i++)
        {
            if( !( Character.isDigit(value.charAt(i))
                || ( value.charAt(i) == amountFormat.getDecimalSeparator()     )
                || ( value.charAt(i) == amountFormat.getGroupingSeparator()    )
                || ( value.charAt(i) == amountFormat.getMinusSign()            ) ) )
            {
                validFormat = false;
                throw new Exception("Invalid Format For An Amount");
            }
        }

        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
        formatSymbols.setCurrencySymbol(amountFormat.getCurrencySymbol());
        formatSymbols.setDecimalSeparator(amountFormat.getDecimalSeparator());
        formatSymbols.setGroupingSeparator(amountFormat.getGroupingSeparator());
        formatSymbols.setMinusSign(amountFormat.getMinusSign());
        
        // Symbols come from the format, so parsing and display agree on separators; DecimalFormat
        // stops at the first unparseable character, so text left unread, as in "1-2", is invalid.
        DecimalFormat decFormat = new DecimalFormat(amountFormat.getFormatPattern(), formatSymbols);

        // parse returns null on failure, which is reported below as an invalid value
        ParsePosition parsePosition = new ParsePosition(parsePosIndex);
        Number numberValue = decFormat.parse(value, parsePosition);
        if(parsePosition.getIndex() != value.length())
        {
            numberValue = null;
        }
        // A null number fails here with NullPointerException, which is rethrown as the
        // invalid-value message, and amountValue stays as it was.
        try
        {
            amountValue = numberValue.doubleValue();
        }
        catch(Exception e)
        {
            validFormat = false;
            throw new Exception("Invalid Value For An Amount");
        }
        // The text is written again in the field's pattern, so the user sees the normalised
        // amount.
        displayAmount();
        validFormat = true;
    }

    public void setAmountFormat(AmountFieldFormat amountFormat)
    {
        this.amountFormat = amountFormat;
        displayAmount();
    }

    public AmountFieldFormat getAmountFormat()
    {
        return amountFormat;
    }

    /**
     * The pattern is built from the count, so 2 gives "###,##0.00", and 0 or a negative count
     * gives "###,##0" with no decimals.
     */
    public void setDecimalPlaces(int decimalPlaces)
    {
        String formatPattern = "###,##0";
        if(decimalPlaces > 0) 
        {
            formatPattern += ".";
            for(int i=0; i<decimalPlaces; i++)
            {
                formatPattern += "0";
            }
        }
        amountFormat = (AmountFieldFormat)amountFormat.clone();
        amountFormat.setFormatPattern(formatPattern);
        displayAmount();
    }

    public void setMinAmount(double minAmountValue)
    {
        this.minAmountValue = minAmountValue;
        checkMinAmount = true;
    }

    public void setMaxAmount(double maxAmountValue)
    {
        this.maxAmountValue = maxAmountValue;
        checkMaxAmount = true;
    }

    /**
     * Before the first focus gain previousValue is null, and equals(null) is false, so this
     * returns true.
     */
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

    public void setValid(boolean validValue)
    {
        this.validValue = validValue;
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

            public void focusLost(FocusEvent fe)
            {
                if(validateField)
                {
                    try
                    {
                        validAmount();
                    }
                    catch(Exception e)
                    {
                        // The suppression flag is cleared before the modal dialog opens and set
                        // again after it closes, so later focus changes validate as usual.
                        validateAmount = false;
                        JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        validateAmount = true;
                    }
                }
            }
        });
        defForeground = getForeground();                
    }

    private void setPreviousValue()
    {
        previousValue = getText();
    }

    private void validAmount() throws Exception
    {
        // Skips the work when the text is unchanged since focus was gained and both flags already
        // show it as valid.
        if(isValidFormat() && isValid() && !valueChanged())
        {
            return;
        }
        if(validateAmount)
        {
            // Kept so that an amount rejected by the bounds does not stay as the field's value.
            double oldAmount = amountValue;
            try
            {
                setAmount(getText());
                if( checkMinAmount && amountValue < minAmountValue )
                {
                    validFormat = false;
                    throw new Exception("The Amount Must Not Be Less Than " + formatAmount(minAmountValue));
                }
                if( checkMaxAmount && amountValue > maxAmountValue )
                {
                    validFormat = false;
                    throw new Exception("The Amount Must Not Be Greater Than " + formatAmount(maxAmountValue));
                }
            } 
            catch(Exception e)
            {
                amountValue = oldAmount;
                // Takes focus back so the user stays on the rejected field while the message is
                // shown.
                requestFocus();
                throw e;
            }
        }
        // Only marked valid after the text was parsed and checked; while validation is suppressed
        // during the dialog the flag is left as it is.
        if(validateAmount)
        {
            validFormat = true;
        }
    }

    private void displayAmount()
    {
        // Red is used only when the format asks for it and the amount is below zero; in every
        // other case the captured default colour is used.
        if(amountFormat.getShowNegativeInRed())
        {
            if(amountValue < 0)
            {
                setForeground(Color.red);
            }
            else
            {
                setForeground(defForeground);
            }
        }
        else
        {
            setForeground(defForeground);
        }
        setText(formatAmount(amountValue));
    }

    private String formatAmount(double amountValue)
    {
        // The symbols are the same as the ones setAmount parses with, so formatted text can be
        // parsed again without change.
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
        formatSymbols.setCurrencySymbol(amountFormat.getCurrencySymbol());
        formatSymbols.setDecimalSeparator(amountFormat.getDecimalSeparator());
        formatSymbols.setGroupingSeparator(amountFormat.getGroupingSeparator());
        formatSymbols.setMinusSign(amountFormat.getMinusSign());
        DecimalFormat decFormat = new DecimalFormat(amountFormat.getFormatPattern(), formatSymbols);
        String formattedAmount = decFormat.format(amountValue);
        // drop the leading minus sign when negatives are shown without it
        if( amountValue < 0 && !amountFormat.getShowMinusSign() )
        {
            formattedAmount = formattedAmount.substring(1);
        }
        if(amountFormat.getShowCurrencySymbol())
        {
            // The symbol goes on after any sign is dropped, so a shown minus gives the symbol
            // followed by "-5", which setAmount reads back by skipping the symbol and parsing
            // "-5".
            formattedAmount = amountFormat.getCurrencySymbol() + formattedAmount;
        }
        return formattedAmount;
    }
}
