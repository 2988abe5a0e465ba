package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.JComboBox;

/**
 * Drop down cell editor whose key listeners also hear the keys typed into an editable combo
 * box.
 */
public class ComboBoxCellEditor extends DropdownCellEditor
{
     public ComboBoxCellEditor(JComboBox comboBox)
     {
          super(comboBox);
     }

     /**
      * An editable combo box has its keys typed into its editor field, not into the combo box,
      * so the listener is added to both.
      */
     public void addKeyListener(KeyListener l)
     {
          // An editable combo box has its keys typed into its editor component, so the listener is
          // added there as well.
          JComboBox comboBox = (JComboBox)getComponent();
          comboBox.addKeyListener(l);
          // A combo box that becomes editable later gets no listener on its editor component.
          if (comboBox.isEditable() && comboBox.getEditor() != null)
          {
               comboBox.getEditor().getEditorComponent().addKeyListener(l);
          }
     }
}
