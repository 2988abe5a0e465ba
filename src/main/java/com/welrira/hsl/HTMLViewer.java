/*
 * Read-only HTML display built on the sferyx editor, with menus, toolbars, source editor and
 * status bar hidden and the internal pane made non-editable. The editor sits in a JScrollPane
 * whose border and vertical scroll policy callers can set. Other calls are forwarded to the editor
 * or its internal JEditorPane.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

class HTMLViewer extends JPanel {

  private JFrame dialog;

  private JScrollPane viewPanelScrollPane;

  private sferyx.administration.editors.HTMLEditor viewPanel = new sferyx.administration.editors.HTMLEditor();

  HTMLViewer(JFrame dialog) {
    viewPanelScrollPane = new JScrollPane(viewPanel);

    viewPanel.setBrowsingInPreviewEnabled(true);
    viewPanel.setSourceEditorVisible(false);
    // Goes through this class's setEditable, which reaches the internal pane because viewPanel is
    // already initialized.
    setEditable(false);
    viewPanel.setMainMenuVisible(false);
    viewPanel.setToolBarVisible(false);
    viewPanel.setFormattingToolbarVisible(false);
    viewPanel.setStatusBarVisible(false);

    this.setLayout(new BorderLayout());
    this.add(viewPanelScrollPane, BorderLayout.CENTER);
  }

  @Override
  public void requestFocus() {
    viewPanel.getInternalJEditorPane().requestFocus();
  }

  @Override
  public void setPreferredSize(Dimension d) {
    // Sizes the editor inside the scroll pane, not this panel.
    viewPanel.setPreferredSize(d);
  }

  public void setEditable(boolean editable) {
    viewPanel.getInternalJEditorPane().setEditable(editable);
  }

  @Override
  public void setVisible(boolean visible) {
    // Hides or shows only the inner editor, while the panel and scroll pane keep their own
    // visibility.
    viewPanel.setVisible(visible);
  }

  @Override
  public void addKeyListener(KeyListener l) {
    viewPanel.addKeyListener(l);
  }

  public void setScrollPaneBorder(Border b) {
    // A null border is ignored, so the scroll pane keeps its current border.
    if (b != null) {
      viewPanelScrollPane.setBorder(b);
    }
  }

  public void setVerticalScrollBarPolicy(int policy) {
    viewPanelScrollPane.setVerticalScrollBarPolicy(policy);
  }

  public int getCaretPosition() {
    return viewPanel.getInternalJEditorPane().getCaretPosition();
  }

  public void setCaretPosition(int pos) {
    // Not clamped here. The position must lie between 0 and the document length, or the text
    // component throws IllegalArgumentException.
    viewPanel.getInternalJEditorPane().setCaretPosition(pos);
  }

  public void setText(String text) {
    viewPanel.setContent(text);
  }

  public String getText() {
    return viewPanel.getContent();
  }

  public void print() {
    viewPanel.printFile();
  }

}
