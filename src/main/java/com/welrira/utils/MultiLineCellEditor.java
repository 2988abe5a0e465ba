/*
 * Edits cells through one JTextArea inside a scroll pane: getTableCellEditorComponent loads the
 * cell value and returns the scroll pane, while getComponent and the listener methods act on the
 * text area itself. Editing ends through stopCellEditing, mostly when the text area loses focus,
 * which notifies every registered CellEditorListener so the table reads the text back from
 * getCellEditorValue. The popup flag is raised around the modal dialog so that the focus the
 * dialog takes does not end the edit early. The same text area serves every cell this editor
 * edits.
 */
package com.welrira.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Edits a table cell's text over several wrapped lines. A read-only editor still lets the user
 * select and copy the text, and its mouse and key listeners let a list open the clicked row.
 * With the popup enabled, a double click opens the text in a larger dialog.
 */
public class MultiLineCellEditor implements TableCellEditor
{
     /**
      * Owner of the modal text dialog.
      */
     protected JFrame parentFrame;
     /**
      * Used as the dialog's title.
      */
     protected String columnName;
     /**
      * When false, the text is read-only and a single click ends editing at once (popup only).
      */
     protected boolean isValueEditable;
     protected boolean enablePopup;
     protected EventListenerList listenerList = new EventListenerList();
     /**
      * One event, with this editor as its source, is passed to every listener notification.
      */
     protected ChangeEvent event = new ChangeEvent(this);
     protected JTextArea ta = new JTextArea();
     protected JScrollPane scrollPane;
     /**
      * True only while the modal dialog opened by a double click is showing.
      */
     protected boolean popup = false;

     /**
      * isEditable controls both the in-cell text area and the dialog's text area.
      */
     public MultiLineCellEditor(JFrame parentFrame, String columnName, boolean isEditable, boolean enablePopup)
     {
          this.parentFrame = parentFrame;
          this.columnName = columnName;
          isValueEditable = isEditable;
          this.enablePopup = enablePopup;
          setupEditor();
     }

     /**
      * Returns the text area, so focus and listeners reach the text itself.
      */
     public Component getComponent()
     {
          return ta;
     }

     private void setupEditor()
     {
          ta.setLineWrap(true);
          ta.setWrapStyleWord(true);
          ta.setOpaque(true);
          ta.setEditable(isValueEditable);

          ta.addFocusListener(new FocusAdapter() {
               public void focusLost(FocusEvent fe) {
                    // The double click opens a modal dialog that takes focus; without this check
                    // that focus loss would stop editing before Okay could copy the dialog's text
                    // back.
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
                         // The dialog is modal, so showText blocks until it closes.
                         if (e.getClickCount() == 2)
                         {
                              popup = true;
                              showText();
                              popup = false;
                         }
                         else
                         {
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
          // An always-present vertical bar keeps the text width fixed, so lines do not rewrap when
          // the text grows past the visible height.
          scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
     }

     public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
     {
          ta.setText((value == null) ? "" : value.toString());
          // Moves the caret to the start so the cell opens showing its first line.
          ta.setCaretPosition(0);

          // Read-only cells keep the selection colours of the row they belong to.
          if (!isValueEditable)
          {
               ta.setForeground(table.getSelectionForeground());
               ta.setBackground(table.getSelectionBackground());
          }
          else
          {
               ta.setForeground(table.getForeground());
               ta.setBackground(table.getBackground());
          }

          return scrollPane;
     }

     public boolean isCellEditable(EventObject anEvent)
     {
          // Any event starts editing, including a single click.
          return true;
     }

     public boolean shouldSelectCell(EventObject anEvent)
     {
          return true;
     }

     public void cancelCellEditing()
     {
          fireEditingCanceled();
     }

     public boolean stopCellEditing()
     {
          // No check is made on the text, so stopping always succeeds.
          fireEditingStopped();
          return true;
     }

     public Object getCellEditorValue()
     {
          return ta.getText();
     }

     public void addCellEditorListener(CellEditorListener l)
     {
          listenerList.add(CellEditorListener.class, l);
     }

     public void removeCellEditorListener(CellEditorListener l)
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

     public void addMouseListener(MouseListener l)
     {
          ta.addMouseListener(l);
     }

     public void addKeyListener(KeyListener l)
     {
          ta.addKeyListener(l);
     }

     protected void fireEditingStopped()
     {
          // Listeners are called from the last added to the first.
          Object[] listeners = listenerList.getListenerList();
          // The listener list holds class and listener pairs, so i+1 is the listener.
          for (int i = listeners.length-2; i>=0; i-=2)
          {
               ((CellEditorListener)listeners[i+1]).editingStopped(event);
          }
     }

     protected void fireEditingCanceled()
     {
          Object[] listeners = listenerList.getListenerList();
          for (int i = listeners.length-2; i>=0; i-=2)
          {
               ((CellEditorListener)listeners[i+1]).editingCanceled(event);
          }
     }

     protected void showText()
     {
          final EscapeDialog textDialog = new EscapeDialog(parentFrame, columnName, true);
          // The dialog edits a copy of the current text, 15 rows by 50 columns; it reaches the
          // cell only through Okay, so closing with Escape leaves the cell text unchanged.
          final JTextArea textArea = new JTextArea(ta.getText(), 15, 50);
          final JScrollPane textPane = new JScrollPane(textArea);
          final JButton okay = new JButton("Okay");
          textArea.setLineWrap(true);
          textArea.setWrapStyleWord(true);
          textArea.setFont(ta.getFont());
          textArea.setEditable(isValueEditable);
          textArea.setCaretPosition(0);
          okay.setToolTipText("Save the changes made");
          okay.setMnemonic('O');
          okay.addActionListener(new ActionListener()
          {
               public void actionPerformed(ActionEvent e)
               {
                    // The text is copied back before editing stops, so listeners reading
                    // getCellEditorValue see the dialog's text.
                    ta.setText(textArea.getText());
                    textDialog.dispose();
                    stopCellEditing();
               }
          });
          textDialog.addWindowListener(new WindowAdapter()
          {
               public void windowOpened(WindowEvent e)
               {
                    // Puts the caret in the text once the dialog is shown, rather than on the Okay
                    // button.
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
          constraints.insets = new Insets(10,10,0,0);
          layout.setConstraints(okay, constraints);
          dialogPanel.add(okay);
          dialogPanel.setBorder(new EmptyBorder(5,5,5,10));

          textDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
          textDialog.getContentPane().add(dialogPanel);
          textDialog.pack();

          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
          Dimension dialogSize = textDialog.getSize();
          // The size is capped only for the centring calculation, not applied to the dialog; a
          // dialog larger than the screen is placed at the screen's edge in that direction.
          if (dialogSize.height > screenSize.height)
          {
               dialogSize.height = screenSize.height;
          }
          if (dialogSize.width > screenSize.width)
          {
               dialogSize.width = screenSize.width;
          }
          // Centres the dialog, for example a 600 by 400 dialog on a 1920 by 1080 screen is placed
          // at (660, 340).
          textDialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
          // The dialog is modal, so this call returns only after Okay or Escape has disposed it.
          textDialog.setVisible(true);
     }
}
