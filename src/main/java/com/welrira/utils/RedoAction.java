package com.welrira.utils;

import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Redo for the TextField or TextArea that holds focus. The field keeps its own history and calls
 * update whenever that history changes.
 */
public class RedoAction extends AbstractAction
{
	public RedoAction()
	{
		super("Redo");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		// Stays disabled until the focused field reports something to redo through update.
		setEnabled(false);
	}

	/**
	 * Enables the action and shows the edit it would redo, for example "Redo addition". Without
	 * a name the plain "Redo" is shown.
	 */
	public void update(boolean enabled, String presentationName)
	{
		setEnabled(enabled);
		// A disabled action always reads plain "Redo", whatever name is passed.
		putValue(NAME, (enabled && presentationName != null) ? presentationName : "Redo");
	}

	public void actionPerformed(ActionEvent e)
	{
		// The field takes focus before it shows its popup menu, so it is the focus owner here.
		Component comp = PasteAction.getFocusedComponent();

		// Any other focus owner is left alone, so the action does nothing there.
		if (comp instanceof TextField)
		{
			((TextField)comp).redo();
		}
		else if (comp instanceof TextArea)
		{
			((TextArea)comp).redo();
		}
	}
}
