/*
 * Combo box over a Vector of font names in which each name, in the dropdown list and in the
 * editor, is drawn as an HTML label whose font face is that name. The same Vector backs the model
 * and the index lookups, so setFonts replaces both together. An action listener records the chosen
 * name on each selection.
 */
package com.welrira.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FontComboBox extends JComboBox
{
	private Vector fonts;
    private DefaultComboBoxModel model;
    private String selectedFont;

    public FontComboBox(Vector fonts)
    {
		// The super call builds a model that is replaced just below by one over the same Vector,
		// which the index lookups also read.
		super(fonts);
        this.fonts=fonts;
        model = new DefaultComboBoxModel(this.fonts);
        setModel(model);
        setEditable(false);
        FontComboBoxRenderer renderer = new FontComboBoxRenderer();
        setRenderer(renderer);
        FontComboBoxEditor editor = new FontComboBoxEditor();
        setEditor(editor);
        addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent ae)
            {
				setFont();
        	}
		});
	}

    public void setFonts(Vector fonts)
    {
        this.fonts=fonts;
        model = new DefaultComboBoxModel(this.fonts);
        setModel(model);

    }
	
	/**
	 * A selection is required: with none, getSelectedIndex is -1 and elementAt throws.
	 */
	public String getSelectedFont()
	{
		return (String) fonts.elementAt(getSelectedIndex());
	}

	private void setFont()
	{
		selectedFont=(String) fonts.elementAt(getSelectedIndex());
	}

	/**
	 * Turns each name into an HTML label using that name as its font face; opaque is needed so
	 * that the background set per row is painted.
	 */
	class FontComboBoxRenderer extends JLabel implements ListCellRenderer
	{
    	public FontComboBoxRenderer()
        {
        	setOpaque(true);
		}
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (value != null && ((String) value).equals("") == false)
            {
        		setText("<html><body><font face=\""+(String) value+"\">"+(String) value+"</font></body></html>");
            }
            else
            {
                setText("");
            }
            if (isSelected)
            {
                	setBackground(list.getSelectionBackground());
        	}
            else
            {
                	setBackground(list.getBackground());
       		}
        	return this;
		}
	}
	
	/**
	 * A read-only label that shows the current item in its own font. Its listener and selectAll
	 * methods do nothing, so it fires no action events.
	 */
	class FontComboBoxEditor extends JLabel implements ComboBoxEditor
	{
		private String font;

    	FontComboBoxEditor()
        {
        	setBackground(Color.white);
		}
        
		public Component getEditorComponent()
        {
			return this;
        }

        /**
         * An empty or null item clears the stored name.
         */
        public void setItem(Object item)
        {
            if (item != null && ((String) item).equals("") == false)
            {
                font = (String) item;
                setText("<html><body><font face=\""+font+"\">"+font+"</font></body></html>");
            }
            else
            {
                font = "";
            }
        }

        public Object getItem()
        {
			return font;
        }

        public void selectAll()
        {
		}

        public void addActionListener(ActionListener l)
        {
		}

        public void removeActionListener(ActionListener l)
        {
		}
	
	}

	
}
