package com.welrira.utils;

import java.awt.EventQueue;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Table cell editor around one of the project's text fields (TextField, AmountField, NumberField,
 * DateField). The model receives the field's text and does its own checking of it.
 */
public class CellEditor extends DefaultCellEditor
{
     /**
      * stopping is true only while super.stopCellEditing runs. stoppedAgain records a stop asked
      * for during that time.
      */
     private boolean stopping, stoppedAgain;

     public CellEditor(JTextField textField)
     {
          super(textField);
     }

     /**
      * A model that refuses the text asks for the cell to be edited again and shows its message; the
      * message runs that edit while the table is still taking the text in, and the table's editCellAt
      * would stop this editor again with the same text, without end. So a stop asked for while one is
      * under way is refused, the field shows the cell's value again (its own check, when the message
      * takes the focus, has then nothing to tell), and the cell is edited again once that stop has ended.
      */
     public boolean stopCellEditing()
     {
          // Outside a table there is no row to edit again, so the plain stop is used.
          if (!(getComponent().getParent() instanceof JTable)) return super.stopCellEditing();
          JTable table = (JTable)getComponent().getParent();
          // Read before stopping, because the table resets its editing row and column to -1 once
          // editing stops.
          int row = table.getEditingRow(), column = table.getEditingColumn();
          if (stopping)
          {
               // Puts the cell's current value back into the field.
               delegate.setValue(table.getValueAt(row, column));
               stoppedAgain = true;
               return false;
          }
          stopping = true;
          stoppedAgain = false;
          try
          {
               // The result is ignored. Whether the stop counts depends only on stoppedAgain.
               super.stopCellEditing();
          }
          finally
          {
               // In finally, so a model that throws cannot leave later stops refused.
               stopping = false;
          }
          if (!stoppedAgain) return true;
          // Editing restarts only after the outer stop has fully ended.
          table.editCellAt(row, column);
          // Focus is asked for after the events now queued have run, so the restarted field ends
          // up holding it.
          EventQueue.invokeLater(getComponent()::requestFocus);
          return false;
     }

     /**
      * Key events go to the field while the cell is being edited, so the listener is added there.
      */
     public void addKeyListener(KeyListener l)
     {
          getComponent().addKeyListener(l);
     }
}
