package com.welrira.utils;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Column header that shows a centred image instead of a title, for example a tick box that
 * selects or clears every row.
 */
public class ImageTableHeaderRenderer extends JLabel implements TableCellRenderer
{
     /**
      * The header this was last drawn in, so setImage can repaint it. Null until the first draw,
      * when setImage only changes the icon.
      */
     private JTableHeader header;

     public ImageTableHeaderRenderer(ImageIcon image)
     {
          super(image);
          setHorizontalAlignment(CENTER);
          setOpaque(true);
     }

     /**
      * Changes the image and redraws the header it was last drawn in.
      */
     public void setImage(ImageIcon image)
     {
          setIcon(image);
          if (header != null)
               header.repaint();
     }

     /**
      * The value is ignored, so the column title never shows.
      */
     public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
     {
          // Colours and font are copied from the header on each draw. With no table or header, the
          // last ones stay.
          if (table != null && table.getTableHeader() != null)
          {
               header = table.getTableHeader();
               setForeground(header.getForeground());
               setBackground(header.getBackground());
               setFont(header.getFont());
          }
          setBorder(UIManager.getBorder("TableHeader.cellBorder"));
          return this;
     }
}
