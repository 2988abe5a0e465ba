/*
 * Shows an HTML page from a URL in a read-only dialog centred over its parent, and lets the user
 * browse by clicking links inside it. The constructor does all the work: createDialog builds the
 * dialog, loads pageURL into the editor pane, sizes and positions the window, then shows it. The
 * instance registers itself as the pane's hyperlink listener, so hyperlinkUpdate later loads each
 * activated link into the same pane, replacing the page shown.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//****************************************************************************************************
//Class DisplayHTMLPage
//****************************************************************************************************
public class DisplayHTMLPage implements HyperlinkListener {

  /**
   * Must be an EscapeDialog or a JFrame, the only two types createDialog builds a dialog for; for
   * any other type dialog stays null when it is first used.
   */
  private Object parent;
  private String pageURL;
  private EscapeDialog dialog;
  private JEditorPane pageEditor = new JEditorPane();

// ---------------------------------------------------------------------------------------------------------------------

  DisplayHTMLPage(Object parent, String pageURL) {

    this.parent = parent;
    this.pageURL = pageURL;

    createDialog();
  }

// ---------------------------------------------------------------------------------------------------------------------

  private void createDialog() {

    // Instantise and set title of the main dialog
    if (parent instanceof EscapeDialog) {
      dialog = new EscapeDialog((EscapeDialog) parent, Params.licensedApplicationTitle, false);
    }
    if (parent instanceof JFrame) {
      dialog = new EscapeDialog((JFrame) parent, Params.licensedApplicationTitle, false);
    }

    // Link clicks come back to hyperlinkUpdate, and JEditorPane only raises hyperlink events while
    // it is not editable, which the next line ensures.
    pageEditor.addHyperlinkListener(this);
    pageEditor.setEditable(false);
    pageEditor.setContentType("text/html");
    pageEditor.setBackground(Color.white);

    try {
      // A load failure is reported in an error box, but the dialog is still built and shown
      // afterwards.
      pageEditor.setPage(pageURL);
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    JScrollPane pagePane = new JScrollPane(pageEditor);
    pagePane.setBackground(Color.lightGray);
    pagePane.setPreferredSize(new Dimension(750, 400));

    dialog.getContentPane().add(pagePane, BorderLayout.CENTER);
    // pack sizes the dialog from the scroll pane's 750 by 400 preferred size plus the window
    // decorations, so the getWidth and getHeight calls below read final values.
    dialog.pack();

    if (parent instanceof EscapeDialog) {

      // Get the location and dimensions of the parents frame
      Point point = ((EscapeDialog) parent).getLocation();
      int parentHeight = ((EscapeDialog) parent).getHeight();
      int parentWidth = ((EscapeDialog) parent).getWidth();

      // Get the dimensions of the dialog
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();

      // Calculate the relative location of the dialog
      int translateX = (parentWidth / 2) - (dialogWidth / 2);
      int translateY = (parentHeight / 2) - (dialogHeight / 2);
      // Centres over the parent: with the parent at (100, 50) sized 1000 by 600 and the dialog 770
      // by 440, translateX = 500 - 385 = 115 and translateY = 300 - 220 = 80, placing the dialog
      // at (215, 130); integer division drops odd halves.
      point.translate(translateX, translateY);
      dialog.setLocation(point);
    }

    // Same centring as above, for a JFrame parent.
    if (parent instanceof JFrame) {

      // Get the location and dimensions of the parents frame
      Point point = ((JFrame) parent).getLocation();
      int parentHeight = ((JFrame) parent).getHeight();
      int parentWidth = ((JFrame) parent).getWidth();

      // Get the dimensions of the dialog
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();

      // Calculate the relative location of the dialog
      int translateX = (parentWidth / 2) - (dialogWidth / 2);
      int translateY = (parentHeight / 2) - (dialogHeight / 2);
      point.translate(translateX, translateY);
      dialog.setLocation(point);
    }

    // Shown only after content, size and position are set, so it appears already centred.
    dialog.setVisible(true);
  }

// ---------------------------------------------------------------------------------------------------------------------

  public void hyperlinkUpdate(HyperlinkEvent le) {

    URL linkURL = le.getURL();

    // Only ACTIVATED events, that is clicks, load the link; ENTERED and EXITED events from
    // hovering are ignored, and a failed load is reported in an error box.
    if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      try {
        pageEditor.setPage(linkURL);
      }
      catch (IOException e) {
        JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
