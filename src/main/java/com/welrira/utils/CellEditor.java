package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Table cell editor around one of the project's text fields (TextField, AmountField, NumberField,
 * DateField). The model receives the field's text and does its own checking of it.
 */
public class CellEditor extends DefaultCellEditor
{
     public CellEditor(JTextField textField)
     {
          super(textField);
     }

     /**
      * Key events go to the field while the cell is being edited, so the listener is added there.
      */
     public void addKeyListener(KeyListener l)
     {
          getComponent().addKeyListener(l);
     }
}
