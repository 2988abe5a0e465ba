/*
 * One check box is reused to paint every Boolean cell: each call resets its colours, border and
 * tick from the cell's state and returns itself, so nothing carries over from the previously
 * painted cell.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a Boolean cell as a centred check box, ticked for true.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
{
     public CheckBoxRenderer()
     {
          setHorizontalAlignment(CENTER);
          setBorderPainted(true);
          setOpaque(true);
     }

     public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
     {
          if (isSelected)
          {
               setForeground(table.getSelectionForeground());
               setBackground(table.getSelectionBackground());
          }
          else
          {
               setForeground(table.getForeground());
               setBackground(table.getBackground());
          }

          // The one-pixel empty border replaces the focus highlight on unfocused cells, so the
          // highlight drawn for one cell is not left on the next.
          if (hasFocus)
               setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
          else
               setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

          // Any value other than Boolean.TRUE, including null or a non-Boolean, draws an empty
          // box.
          setSelected(Boolean.TRUE.equals(value));
          return this;
     }
}
