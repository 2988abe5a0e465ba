package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Text field that keeps an int in step with its formatted text ("###,##0") and checks it when
 * focus leaves; the text is rebuilt from the number after every successful set. Also used on its
 * own to check and format the text of a table cell.
 */
public class LightNumberField extends JTextField{
    private int numberValue;
    /**
     * The text when focus was gained. focusLost compares the current text with it.
     */
    private String previousValue;

    private boolean validateNumber = true;
    /**
     * False until a number is set, and again after a failed check, so focusLost then checks even
     * text that has not changed.
     */
    private boolean validFormat    = false;


    public LightNumberField(){
        super();

        setHorizontalAlignment(JTextField.RIGHT);
        validateListener();
    }

    public LightNumberField(int columns)
    {
        super(columns);

        setHorizontalAlignment(JTextField.RIGHT);
        validateListener();
    }

    public int getNumber()
    {
        return numberValue;
    }

    public void setNumber(int numberValue)
    {
        this.numberValue = numberValue;
        // Uses NumberField's format, so both fields show the same text, for example 1234 as
        // "1,234".
        setText(NumberField.formatNumber(numberValue));
        validFormat = true;
    }

    /**
     * Empty text means zero with a blank display. Otherwise only digits, the grouping separator
     * and the minus sign are allowed; "1234" is shown as "1,234".
     */
    public void setNumber(String value) throws Exception
    {
        // A null value throws NullPointerException here.
        if(value.equals(""))
        {
            numberValue = 0;
            setText("");
            validFormat = true;
            return;
        }

        // If parsing throws, the stored number and the text keep their old values.
        numberValue = NumberField.parseNumber(value);
        setText(NumberField.formatNumber(numberValue));
        validFormat = true;
    }

    private void validateListener()
    {
        addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent fe)
            {
                // Kept so that leaving the field without a change skips the check.
                previousValue = getText();
            }

            // validateNumber is cleared while the dialog is open because the dialog takes focus
            // and raises another focusLost.
            public void focusLost(FocusEvent fe)
            {
                if(validFormat && getText().equals(previousValue))
                {
                    return;
                }
                if(validateNumber)
                {
                    try
                    {
                        setNumber(getText());
                    }
                    catch(Exception e)
                    {
                        validFormat = false;
                        validateNumber = false;
                        // Focus is asked back before the modal dialog, so the user has to correct
                        // the text in this field.
                        requestFocus();
                        JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        // Reached only after the dialog closes, because showMessageDialog blocks
                        // until then.
                        validateNumber = true;
                    }
                }
            }
        });
    }
}
