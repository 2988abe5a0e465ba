package com.welrira.utils;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor that picks the cell value from a drop down list. The value is the combo
 * box's selected item; an editable combo box first commits its typed text when editing stops.
 * ComboBoxCellEditor is the one used by the screens.
 */
public class DropdownCellEditor extends DefaultCellEditor
{
     /**
      * With a combo box, DefaultCellEditor starts editing on a single click and takes the selected
      * item as the value.
      */
     public DropdownCellEditor(JComboBox comboBox)
     {
          super(comboBox);
     }
}
