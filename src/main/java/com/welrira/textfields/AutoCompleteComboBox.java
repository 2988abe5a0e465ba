package com.welrira.textfields;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Editable combo box that completes the typed text with the first list item starting with it
 * (ignoring case); the completed part is left selected, so typing on replaces it.
 * <p>
 * In strict mode (the default) only text that starts a list item can be typed, and the text is
 * completed to a whole list item when it is committed (Enter or focus loss). Otherwise any text is
 * accepted and the selected index is -1 for text that is not in the list.
 * </p>
 */
public class AutoCompleteComboBox extends JComboBox
{
	private boolean strict = true;
	/**
	 * Set while the combo box itself puts text into the editor, which is not completed.
	 */
	private boolean updatingEditor = false;
	private boolean constructed = false;
	private JTextComponent editorComponent;

	public AutoCompleteComboBox(List list)
	{
		setDataList(list);

		editorComponent = (JTextComponent)getEditor().getEditorComponent();
		editorComponent.setDocument(new AutoCompleteDocument());
		configureEditor(getEditor(), getSelectedItem());
		setEditable(true);

		constructed = true;
	}

	/**
	 * Replaces the list items. The list is copied, and the first item becomes the selection.
	 */
	public void setDataList(List list)
	{
		setModel(new DefaultComboBoxModel(new Vector(list)));
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public JTextComponent getAutoTextFieldEditor()
	{
		return editorComponent;
	}

	/**
	 * The keys of an editable combo box are typed into its editor field, so listeners added by
	 * the screens go there as well. Listeners added while the look and feel sets the combo box up
	 * are left on the combo box only.
	 */
	public void addKeyListener(KeyListener l)
	{
		super.addKeyListener(l);
		if (constructed)
		{
			editorComponent.addKeyListener(l);
		}
	}

	public void configureEditor(ComboBoxEditor anEditor, Object anItem)
	{
		updatingEditor = true;
		try
		{
			super.configureEditor(anEditor, anItem);
		}
		finally
		{
			updatingEditor = false;
		}
	}

	/**
	 * Called when the typed text is committed. In strict mode partial text is first completed
	 * to the list item it starts; empty text is left empty.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (strict && editorComponent != null)
		{
			String text = editorComponent.getText();
			String match = findMatch(text);
			if (text.length() > 0 && match != null && !match.equals(text))
			{
				configureEditor(getEditor(), match);
			}
		}
		super.actionPerformed(e);
	}

	/**
	 * Returns the list item equal to the text (ignoring case), else the first one starting with
	 * it, else null.
	 */
	private String findMatch(String text)
	{
		String lowerText = text.toLowerCase();
		String prefixMatch = null;
		for (int i = 0; i < getItemCount(); i++)
		{
			Object item = getItemAt(i);
			if (item == null)
			{
				continue;
			}
			String itemText = item.toString();
			if (itemText.equalsIgnoreCase(text))
			{
				return itemText;
			}
			if (prefixMatch == null && itemText.toLowerCase().startsWith(lowerText))
			{
				prefixMatch = itemText;
			}
		}
		return prefixMatch;
	}

	class AutoCompleteDocument extends PlainDocument
	{
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			if (updatingEditor || str == null || str.length() == 0)
			{
				super.insertString(offs, str, a);
				return;
			}
			complete(offs, 0, str, a);
		}

		/**
		 * Typing over a selection comes here in one step, so the completed part is only dropped
		 * when the new text is accepted.
		 */
		public void replace(int offs, int len, String str, AttributeSet a) throws BadLocationException
		{
			if (updatingEditor || str == null || str.length() == 0)
			{
				super.replace(offs, len, str, a);
				return;
			}
			complete(offs, len, str, a);
		}

		/**
		 * Puts str in place of the len characters at offs, completed to the list item it starts.
		 */
		private void complete(int offs, int len, String str, AttributeSet a) throws BadLocationException
		{
			String text = getText(0, offs) + str + getText(offs + len, getLength() - offs - len);
			String match = findMatch(text);
			if (match == null)
			{
				if (strict)
				{
					Toolkit.getDefaultToolkit().beep();
				}
				else
				{
					super.remove(offs, len);
					super.insertString(offs, str, a);
				}
				return;
			}

			// The item's own spelling replaces the typed text, and the completed part stays
			// selected.
			super.remove(0, getLength());
			super.insertString(0, match, a);
			editorComponent.setCaretPosition(getLength());
			editorComponent.moveCaretPosition(Math.min(offs + str.length(), getLength()));
		}

		/**
		 * In strict mode the text left must still start a list item (or be empty).
		 */
		public void remove(int offs, int len) throws BadLocationException
		{
			if (!updatingEditor && strict)
			{
				String text = getText(0, offs) + getText(offs + len, getLength() - offs - len);
				if (text.length() > 0 && findMatch(text) == null)
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			super.remove(offs, len);
		}
	}
}
