package com.welrira.utils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A dialog that the Escape key closes, wherever focus is inside it. Escape disposes the dialog
 * directly, so window listeners see windowClosed but not windowClosing.
 */
public class EscapeDialog extends JDialog
{
	public EscapeDialog(Frame owner, String title, boolean modal)
	{
		// The JDialog constructor calls createRootPane before any field of this class is set, so
		// that method must not use instance fields.
		super(owner, title, modal);
	}

	public EscapeDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}

	/**
	 * Called by the JDialog constructor. The binding is made for the whole window, so it applies
	 * only when no component with focus uses Escape itself (an open combo box list, a table cell
	 * being edited).
	 */
	protected JRootPane createRootPane()
	{
		JRootPane rootPane = new JRootPane();
		// Bound for the whole window, so Escape works from any component that does not use the key
		// itself.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escapeDialog");
		rootPane.getActionMap().put("escapeDialog", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A modal setVisible(true) returns once the dialog is disposed.
				dispose();
			}
		});
		return rootPane;
	}
}
