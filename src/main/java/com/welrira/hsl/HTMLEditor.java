/*
 * Wraps the sferyx HTML editor in a JPanel, with the named menus and toolbar items removed and the
 * status bar hidden. Focus, caret, editability, text and key listeners are forwarded to the editor
 * or its internal JEditorPane, so callers can treat this panel like a text component.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

class HTMLEditor extends JPanel {

  private JFrame dialog;

  private sferyx.administration.editors.HTMLEditor editPanel = new sferyx.administration.editors.HTMLEditor();

  HTMLEditor(JFrame dialog) {
    editPanel.setRemovedMenus("menuFile,menuView,menuTools,menuWindow,menuHelp");
    editPanel
        .setRemovedToolbarItems("newFileButton,openFileButton,saveFileButton,printFileButton,saveToolbarSeparator,printToolbarSeparator,imageMapRectButton,imageMapCircleButton,imageMapPolyButton,styleClasses");
    editPanel.setStatusBarVisible(false);
    editPanel.setBrowsingInPreviewEnabled(true);

    this.setLayout(new BorderLayout());
    this.add(editPanel, BorderLayout.CENTER);
  }

  @Override
  public void requestFocus() {
    editPanel.getInternalJEditorPane().requestFocus();
  }

  /**
   * Sets the inner editor's size. As the BorderLayout centre, it then drives this panel's
   * preferred size.
   */
  @Override
  public void setPreferredSize(Dimension d) {
    editPanel.setPreferredSize(d);
  }

  public void setEditable(boolean editable) {
    editPanel.getInternalJEditorPane().setEditable(editable);
  }

  @Override
  public void setVisible(boolean visible) {
    // Hides or shows only the inner editor, while the panel itself keeps its own visibility.
    editPanel.setVisible(visible);
  }

  @Override
  public void addKeyListener(KeyListener l) {
    editPanel.addKeyListener(l);
  }

  public int getCaretPosition() {
    return editPanel.getInternalJEditorPane().getCaretPosition();
  }

  /**
   * A position past the end of the document, such as the length of the HTML text, puts the caret
   * at the end.
   */
  public void setCaretPosition(int pos) {
    // With a document length of 120, position 500 becomes 120. A negative position passes through
    // and is rejected by the text component with IllegalArgumentException.
    editPanel.getInternalJEditorPane().setCaretPosition(Math.min(pos, editPanel.getInternalJEditorPane().getDocument().getLength()));
  }

  public void setText(String text) {
    editPanel.setContent(text);
  }

  public String getText() {
    return editPanel.getContent();
  }

  public String getBodyText() {
    return editPanel.getBodyContent();
  }

  public void insertString(String str) throws Exception {
    // Inserts through the library, then moves focus back to the internal editing pane.
    editPanel.insertContent(str);
    requestFocus();
  }

  public void print() {
    editPanel.printFile();
  }

}
