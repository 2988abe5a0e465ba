package com.welrira.textfields;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field that changes what is typed or pasted into it to a set format style. Style 0 turns
 * the text into upper case, as used for codes, order numbers and user IDs; any other style leaves
 * the text as entered.
 */
public class FormattedTextField extends TextField
{
	/**
	 * Starts at -1, so nothing is changed until setFormatStyle gives 0. Every style but 0 leaves
	 * text as typed.
	 */
	private byte formatStyle = -1;

	public FormattedTextField(int size)
	{
		super(size);

		((AbstractDocument)getDocument()).setDocumentFilter(new FormatFilter());
	}

	/**
	 * Sets the style and reformats the text already in the field.
	 */
	public void setFormatStyle(byte formatStyle)
	{
		this.formatStyle = formatStyle;

		// setText goes through the document filter, so the text already in the field gets the new
		// style.
		setText(getText());
	}

	private String format(String text)
	{
		// A replace that only deletes can pass null text, which is returned as it is.
		if (text != null && formatStyle == 0)
		{
			return text.toUpperCase();
		}
		return text;
	}

	class FormatFilter extends DocumentFilter
	{
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
		{
			super.insertString(fb, offset, format(text), attr);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
		{
			super.replace(fb, offset, length, format(text), attrs);
		}
	}
}
