// Stand-in for ca.ansir's TextFieldList (the library is not available here): a list of items with
// an auto-complete text field. Typing in the field completes the text to the first item that
// starts with what was typed (ignoring case), leaves the completed part selected so that typing
// on replaces it, and selects that item in the list (reported to the item listeners).
package ca.ansir.swing.list;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextFieldList<E> extends JList<E> implements ItemSelectable
{
    private final JTextField autoCompleteField = new JTextField();

    public TextFieldList(Vector<? extends E> items)
    {
        super(items);
        autoCompleteField.setDocument(new CompletingDocument());
    }

    public TextFieldList(E[] items)
    {
        super(items);
        autoCompleteField.setDocument(new CompletingDocument());
    }

    public JTextField getAutoCompleteField()
    {
        return autoCompleteField;
    }

    public void addItemListener(ItemListener listener)
    {
        listenerList.add(ItemListener.class, listener);
    }

    public void removeItemListener(ItemListener listener)
    {
        listenerList.remove(ItemListener.class, listener);
    }

    public Object[] getSelectedObjects()
    {
        return getSelectedValuesList().toArray();
    }

    /** The first item whose text starts with the prefix, ignoring case, or null. */
    private E find(String prefix)
    {
        for (int i = 0; i < getModel().getSize(); i++)
        {
            E item = getModel().getElementAt(i);
            if (item != null && item.toString().regionMatches(true, 0, prefix, 0, prefix.length()))
                return item;
        }
        return null;
    }

    /** Completes what the user types in the field. */
    private class CompletingDocument extends PlainDocument
    {
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
        {
            super.insertString(offset, text, attributes);
            // Only typing (one character at the end of the focused field) completes; text set by
            // the program stays as it is.
            if (!autoCompleteField.isFocusOwner() || text.length() != 1 || offset + 1 != getLength())
                return;
            String typed = getText(0, getLength());
            E item = find(typed);
            if (item == null || typed.length() == 0)
                return;
            super.remove(0, getLength());
            super.insertString(0, item.toString(), attributes);
            autoCompleteField.setCaretPosition(getLength());
            autoCompleteField.moveCaretPosition(typed.length());
            if (!item.equals(getSelectedValue()))
            {
                setSelectedValue(item, true);
                ItemEvent event = new ItemEvent(TextFieldList.this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED);
                for (ItemListener listener : listenerList.getListeners(ItemListener.class))
                    listener.itemStateChanged(event);
            }
        }
    }
}
