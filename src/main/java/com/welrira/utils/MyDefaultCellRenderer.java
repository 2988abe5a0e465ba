/*
 * Draws a cell value as plain text in a JLabel placed inside a FlowLayout panel, and returns that
 * panel rather than the inherited label, so horizontal alignment is done by the panel's layout.
 * Font, colors and tooltip go to the label and panel, which are reused for every cell.
 */
package com.welrira.utils;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class MyDefaultCellRenderer extends DefaultTableCellRenderer
{
     protected JPanel labelPanel = new JPanel();
     protected JLabel label = new JLabel();

     public MyDefaultCellRenderer()
     {
          labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
          labelPanel.add(label);
     }
     
     public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
     {
          label.setFont(table.getFont());
          
          // Focused cells get the selection colors just as selected ones do.
          if (isSelected || hasFocus)
          {
               label.setForeground(table.getSelectionForeground());
               label.setBackground(table.getSelectionBackground());
               labelPanel.setForeground(table.getSelectionForeground());
               labelPanel.setBackground(table.getSelectionBackground());
          }
          else
          {
               label.setForeground(table.getForeground());
               label.setBackground(table.getBackground());
               labelPanel.setForeground(table.getForeground());
               labelPanel.setBackground(table.getBackground());
          }
          
          // Null shows as empty; any other value shows its toString.
          label.setText((value == null) ? "" : value.toString());
          
          return labelPanel;
     }
     /**
      * The tooltip goes on the panel because that is the component returned to the table.
      */
     public void setToolTipText(String text){
    	 labelPanel.setToolTipText(text);
     }
     /**
      * Rebuilds the panel's layout to match LEFT, RIGHT or CENTER, each with a 2 pixel gap; other
      * values, such as LEADING, only change the label's own alignment.
      */
     public void setHorizontalAlignment(int alignment)
     {
          if (label == null) return; // the JLabel constructor calls this before the fields are set
          label.setHorizontalAlignment(alignment);
          if (alignment == SwingConstants.LEFT)
          {
               labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
          }
          else if (alignment == SwingConstants.RIGHT)
          {
               labelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
          }
          else if (alignment == SwingConstants.CENTER)
          {
               labelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
          }
     }

     public void setVerticalAlignment(int alignment)
     {
          label.setVerticalAlignment(alignment);
     }


}
