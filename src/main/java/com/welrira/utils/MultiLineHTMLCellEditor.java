/*
 * Serves as both the table cell renderer and the cell editor for HTML text, drawing and editing
 * through one shared JEditorPane, ta, wrapped in a scroll pane inside panel. Each constructor
 * stores its settings and then calls setupEditor, which must run after ta is assigned because it
 * configures and wires that pane. While this editor is active, other cells are drawn with a second
 * pane, built on first use, so ta keeps the text being edited. Editing ends when ta loses focus,
 * on a single click in a read-only cell, or when the Okay button of the double-click dialog copies
 * its text back into ta; each of these calls stopCellEditing, which notifies the registered
 * listeners.
 */
package com.welrira.utils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class MultiLineHTMLCellEditor implements TableCellRenderer, TableCellEditor
{
     
     protected JFrame parentFrame;
     protected String columnName;
     /**
      * Controls whether ta and the dialog pane accept typing; for read-only cells it also forces
      * the table's selection colors and lets a single click end editing.
      */
     protected boolean isValueEditable;
     /**
      * When false, setupEditor adds no mouse listener of its own, so neither the double-click
      * dialog nor click-to-stop is available.
      */
     protected boolean enablePopup;
     protected JPanel panel = new JPanel( new GridLayout(1,1,2,1));
     protected EventListenerList listenerList = new EventListenerList();
     /**
      * One event object is reused for every notification; its source is this editor.
      */
     protected ChangeEvent event = new ChangeEvent(this);
     /**
      * Shared by rendering and editing, so every render call overwrites its text;
      * getCellEditorValue reads the result from here.
      */
     protected JEditorPane ta = new JEditorPane();
     protected JScrollPane scrollPane;
     /**
      * True while showComments runs, so the focus loss caused by opening the dialog does not end
      * editing.
      */
     protected boolean popup = false;
     /**
      * Pane shown in the double-click dialog; it holds a copy of ta's text until Okay copies it
      * back.
      */
     protected JEditorPane textArea = new JEditorPane();


     /**
      * Uses the default pane, with the double-click dialog enabled.
      */
     public MultiLineHTMLCellEditor(JFrame parentFrame, String columnName, boolean isEditable)
     {
          this.parentFrame = parentFrame;
          this.columnName = columnName;
          isValueEditable = isEditable;
          enablePopup = true;
          setupEditor();
     }
     
     public MultiLineHTMLCellEditor(JFrame parentFrame, String columnName, boolean isEditable, boolean enablePopup)
     {
          this.parentFrame = parentFrame;
          this.columnName = columnName;
          isValueEditable = isEditable;
          this.enablePopup = enablePopup;
          setupEditor();
     }
     public MultiLineHTMLCellEditor(JFrame parentFrame, String columnName, boolean isEditable, boolean enablePopup, JEditorPane ta)
     {
          this.parentFrame = parentFrame;
          this.columnName = columnName;
          isValueEditable = isEditable;
          this.enablePopup = enablePopup;
          // Replaces the pane built by the field initializer; setupEditor then switches the given
          // pane to HTML and adds listeners, leaving any listeners it already had in place.
          this.ta = ta;
          textArea = new JEditorPane();
          setupEditor();
     }
     
     public void requestFocus()
     {
          ta.requestFocus();
     }
     
     public java.awt.Component getComponent()
     {
          return ta;
     }
     
     private void setupEditor()
     {
          ta.setContentType("text/html");
          ta.setOpaque(true);
          ta.setEditable(isValueEditable);

          // Losing focus commits the edit by firing editingStopped, unless the double-click dialog
          // is being shown.
          ta.addFocusListener(new FocusAdapter() {
               public void focusLost(FocusEvent fe) {
                    if (!popup)
                    {
                         stopCellEditing();
                    }
               }
          });
          
          if (enablePopup)
          {
               ta.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                         if (e.getClickCount() == 2)
                         {
                              // popup is raised only around the dialog call, so the focus listener
                              // ignores the focus moving into the dialog.
                              popup = true;
                              showComments();
                              popup = false;
                         }
                         else
                         {
                              // A single click in a read-only cell ends editing at once.
                              if (!isValueEditable)
                              {
                                   stopCellEditing();
                              }
                         }
                    }
               });
          }
          
          scrollPane = new JScrollPane(ta);
          scrollPane.setBorder(BorderFactory.createEmptyBorder());
          scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
          
          panel.add(scrollPane);
          // This size is only a hint; when the panel is used as a cell, the table's row height and
          // column width decide the drawn size.
          panel.setPreferredSize(new Dimension(80, 15));
     }
     
     private JEditorPane otherPane;
     private JPanel otherPanel;

     /**
      * Draws a cell other than the one being edited, so ta and the edited text are not
      * overwritten. The pane and panel are created on the first call and reused; each call copies
      * ta's font and colors, then applies the same read-only selection colors as the main path.
      */
     private java.awt.Component renderOtherCell(JTable table, Object value)
     {
          if (otherPane == null)
          {
               otherPane = new JEditorPane();
               otherPane.setContentType("text/html");
               otherPane.setOpaque(true);
               otherPane.setEditable(false);
               JScrollPane otherScroll = new JScrollPane(otherPane);
               otherScroll.setBorder(BorderFactory.createEmptyBorder());
               otherScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
               otherPanel = new JPanel(new GridLayout(1,1,2,1));
               otherPanel.add(otherScroll);
          }
          otherPane.setFont(ta.getFont());
          otherPane.setForeground(ta.getForeground());
          otherPane.setBackground(ta.getBackground());
          otherPane.setText((String)value);
          if (!isValueEditable)
          {
               otherPane.setForeground(table.getSelectionForeground());
               otherPane.setBackground(table.getSelectionBackground());
          }
          return otherPanel;
     }
     
     /**
      * Puts value into ta and returns the shared panel; this path runs for the edited cell itself
      * or when this editor is not the table's active editor. A read-only value always gets the
      * selection colors, whether or not its row is selected, while an editable one keeps whatever
      * colors ta already has.
      */
     public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
     {
          // While this editor is editing a cell, other cells are drawn with a separate pane.
          if (table.isEditing() && table.getCellEditor() == this
               && (row != table.getEditingRow() || column != table.getEditingColumn()))
          {
               return renderOtherCell(table, value);
          }
          // A value that is not a String throws ClassCastException here.
          String text = (String)value;
          ta.setText(text);
          
          if (!isValueEditable)
          {
               ta.setForeground(table.getSelectionForeground());
               ta.setBackground(table.getSelectionBackground());
          }
     
          return panel;
     }
     
     /**
      * Editing goes through the renderer path with hasFocus true, so the editor component is the
      * same panel and pane that drew the cell.
      */
     public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
     {
          return getTableCellRendererComponent(table, value, isSelected, true, row, column);
     }
     
     /**
      * Any event, a single click included, starts editing, even for read-only values.
      */
     public boolean isCellEditable(EventObject anEvent)
     {
          return true;
     }
     
     public boolean shouldSelectCell(EventObject anEvent)
     {
          return true;
     }
     
     /**
      * Cancelling does nothing: ta keeps its text and no listener is notified.
      */
     public void cancelCellEditing()
     {
     }
     
     /**
      * Always accepts the current text; a table listening for editingStopped then reads it through
      * getCellEditorValue.
      */
     public boolean stopCellEditing()
     {
          fireEditingStopped();
          return true;
     }
     
     /**
      * Returns the HTML that ta's editor kit writes out, so the stored value is full markup rather
      * than the plain text shown.
      */
     public Object getCellEditorValue()
     {
          return ta.getText();
     }
     
     public void addCellEditorListener( javax.swing.event.CellEditorListener l) 
     {
          listenerList.add(CellEditorListener.class, l);
     }
     
     public void removeCellEditorListener( javax.swing.event.CellEditorListener l) 
     {
          listenerList.remove(CellEditorListener.class, l);
     }
     
     public Font getFont()
     {
          return ta.getFont();
     }
     
     public void setFont(Font font)
     {
          ta.setFont(font);
     }
     
     /**
      * The listener list stores class and listener in alternating slots, so the loop steps by two
      * from the end and calls the listener at i+1, notifying the most recently added first. An
      * exception from any listener ends the loop and is discarded, so listeners later in that
      * order are not notified.
      */
     protected void fireEditingStopped()
     {
          try 
          {
               Object[] listeners = listenerList.getListenerList();
               for (int i = listeners.length-2; i>=0; i-=2) 
               {
                    ((CellEditorListener)listeners[i+1]).editingStopped(event);
               }
          } 
          catch( Exception e) {}
     }
     
     /**
      * Same backward walk over class and listener pairs as fireEditingStopped, but reporting
      * cancellation.
      */
     protected void fireEditingCanceled()
     {
          try 
          {
               Object[] listeners = listenerList.getListenerList();
               for (int i = listeners.length-2; i>=0; i-=2) 
               {
                    ((CellEditorListener)listeners[i+1]).editingCanceled(event);
               }
          } 
          catch( Exception e) {}
     }
     
     void print(String text)
     {
          System.out.println(text);
     }
     
     /**
      * Listeners go on ta, the pane that is both drawn and edited.
      */
     public void addMouseListener( MouseListener l ) 
     {
          ta.addMouseListener( l );
     }
     
     public void addKeyListener( KeyListener l ) 
     {
          ta.addKeyListener( l );
     }

     /**
      * Builds a new dialog on each call and shows textArea loaded with a copy of ta's HTML. Only
      * the Okay button writes the dialog text back to ta and ends editing; closing the dialog any
      * other way leaves ta unchanged.
      */
     protected void showComments()
     {
          final EscapeDialog textDialog = new EscapeDialog(parentFrame, columnName, true);
          final JScrollPane textPane = new JScrollPane(textArea);
          final JButton okay = new JButton("Okay");
          textArea.setContentType("text/html");
          textArea.setText(ta.getText());
          textArea.setEditable(isValueEditable);
          // Caret at the start so the dialog opens scrolled to the top.
          textArea.setCaretPosition(0);
          okay.setToolTipText("Save the changes made");
          okay.setMnemonic('O');
          okay.addActionListener( new ActionListener()
          {
               public void actionPerformed(ActionEvent e)
               {
                    ta.setText(textArea.getText());
                    textDialog.dispose();
                    stopCellEditing();
               }
          });
          // Focus goes to the text once the window opens, so typing starts there.
          textDialog.addWindowListener( new WindowAdapter()
          {
               public void windowOpened( WindowEvent e )
               {
                    textArea.requestFocus();
               }
          });
          JPanel dialogPanel = new JPanel();
          GridBagLayout layout = new GridBagLayout();
          GridBagConstraints constraints = new GridBagConstraints();
          dialogPanel.setLayout(layout);
          constraints.anchor = GridBagConstraints.NORTH;
          layout.setConstraints(textPane, constraints);
          dialogPanel.add(textPane);
          // These insets apply only to the button, setting it 10 pixels down from the top and 10
          // pixels right of the text pane.
          constraints.insets = new Insets(10,10,0,0);
          layout.setConstraints(okay, constraints);
          dialogPanel.add(okay);
          dialogPanel.setBorder(new EmptyBorder(5,5,5,10));
     
          textDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
          textDialog.getContentPane().add(dialogPanel);
          textDialog.pack();
          
          // The clamp works on a copy returned by getSize, so it only changes the computed
          // location; the dialog keeps its packed size. On a 1920 by 1080 screen a 600 by 1400
          // dialog gets height 540 and is placed at (660, 270).
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
          Dimension dialogSize = textDialog.getSize();     
          if (dialogSize.height > screenSize.height)
          {
               dialogSize.height = screenSize.height/2;
          }
          if (dialogSize.width > screenSize.width)
          {
               dialogSize.width = screenSize.width;
          }
          textDialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
          textDialog.setVisible(true);
     }
     


}
