/*
 * Shows a dialog holding a read-only HTML viewer that switches between the version history page
 * and a bug list page through two radio buttons, and follows links clicked inside the shown page.
 * The constructor builds, positions and shows the dialog in one step, so each instance is
 * displayed once. Both radio listeners, the initial load and the link handler all load into the
 * one editor pane, and each reports a load failure in an error box.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class VersionHistory
   implements HyperlinkListener
{
   private EscapeDialog parent;
   private String versionHistoryURL;
   /**
    * Built once when the class loads, by prefixing "file:" to the help directory, so it names
    * BugList.html in that directory as a local file URL; later changes to Params.helpDirectory do
    * not move it.
    */
   private static String bugListURL = "file:" + Params.helpDirectory + "/" + "BugList.html";

   private EscapeDialog dialog;
   /**
    * Grouping the buttons keeps exactly one selected, since one starts selected and clicking a
    * selected radio button does not clear it.
    */
   private ButtonGroup versionGroup = new ButtonGroup();
   private JRadioButton versionHistory = new JRadioButton("Version history",true);
   private JRadioButton bugList = new JRadioButton("Bug list",false);
   private JEditorPane versionEditor = new JEditorPane();

   VersionHistory(EscapeDialog parent,String versionHistoryURL)
   {
      this.parent = parent;
      this.versionHistoryURL = versionHistoryURL;
      createDialog();
   }

   private void createDialog()
   {
      dialog = new EscapeDialog(parent,"HSL - Version History",false);

      versionHistory.setForeground(Params.labelColour);
      bugList.setForeground(Params.labelColour);

      versionGroup.add(versionHistory);
      versionGroup.add(bugList);

      versionEditor.addHyperlinkListener(this);

      versionHistory.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // A click on the button that is already selected still fires this listener and reloads
            // the same page.
            if (versionHistory.isSelected() == true)
            {
               try
               {
                  versionEditor.setPage(versionHistoryURL);
               }
               catch (IOException e)
               {
                  JOptionPane.showMessageDialog(dialog,e.getMessage(),
                                                "Error",JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

      bugList.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            if (bugList.isSelected() == true)
            {
               try
               {
                  versionEditor.setPage(bugListURL);
               }
               catch (IOException e)
               {
                  JOptionPane.showMessageDialog(dialog,e.getMessage(),
                                                "Error",JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

      // The pane only fires hyperlink events while it is not editable, so hyperlinkUpdate depends
      // on this setting.
      versionEditor.setEditable(false);
      versionEditor.setContentType("text/html");
      versionEditor.setBackground(Color.lightGray);

      try
      {
         // Loads the version history first because its radio button is the one created selected.
         versionEditor.setPage(versionHistoryURL);
      }
      catch (IOException e)
      {
         JOptionPane.showMessageDialog(dialog,e.getMessage(),
                                       "Error",JOptionPane.ERROR_MESSAGE);
      }

      JPanel filterPanel = new JPanel();
      filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,20,0));
      filterPanel.add(versionHistory);
      filterPanel.add(bugList);

      JScrollPane versionPane = new JScrollPane(versionEditor);
      versionPane.setBackground(Color.lightGray);
      versionPane.setPreferredSize(new Dimension(750,400));

      dialog.getContentPane().add(filterPanel,BorderLayout.NORTH);
      dialog.getContentPane().add(versionPane,BorderLayout.CENTER);

      // Packing fixes the dialog size; the centring below reads that size, so it must come after
      // pack.
      dialog.pack();

      // Set the location of the dialog
      Point point = parent.getLocation();
      int parentHeight = parent.getHeight();
      int parentWidth = parent.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      // Centres the dialog over the parent: a 1000x800 parent at (100,50) with a 760x440 dialog
      // gives offsets 120 and 180, placing it at (220,230); a dialog larger than the parent gets
      // negative offsets and extends past the parent's top-left corner.
      int translateX = parentWidth / 2 - dialogWidth / 2;
      int translateY = parentHeight / 2 - dialogHeight / 2;
      point.translate(translateX,translateY);

      dialog.setLocation(point);

      dialog.setVisible(true);

   }

   public void hyperlinkUpdate(HyperlinkEvent le)
   {
      URL linkURL = le.getURL();
      // Only clicks (ACTIVATED) load the link; hover events (ENTERED, EXITED) also arrive here and
      // are ignored.
      if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
         try
         {
            versionEditor.setPage(linkURL);
         }
         catch (IOException e)
         {
            JOptionPane.showMessageDialog(dialog,e.getMessage(),
                                          "Error",JOptionPane.ERROR_MESSAGE);
         }
   }
}
