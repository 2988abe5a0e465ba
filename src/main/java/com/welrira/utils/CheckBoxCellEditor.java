package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/**
 * Table cell editor for a Boolean column, shown as a centred check box.
 */
public class CheckBoxCellEditor extends DefaultCellEditor
{
     public CheckBoxCellEditor(JCheckBox checkBox)
     {
          super(checkBox);
     }

     /**
      * Key events go to the check box while the cell is edited, so the listener is added there.
      */
     public void addKeyListener(KeyListener l)
     {
          getComponent().addKeyListener(l);
     }
}
