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
 * Undo for the TextField or TextArea that holds focus. The field keeps its own history and calls
 * update whenever that history changes.
 */
public class UndoAction extends AbstractAction
{
	public UndoAction()
	{
		super("Undo");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		// Stays disabled until the focused field reports something to undo through update.
		setEnabled(false);
	}

	/**
	 * Enables the action and shows the edit it would undo, for example "Undo addition". Without
	 * a name the plain "Undo" is shown.
	 */
	public void update(boolean enabled, String presentationName)
	{
		setEnabled(enabled);
		// A disabled action always reads plain "Undo", whatever name is passed.
		putValue(NAME, (enabled && presentationName != null) ? presentationName : "Undo");
	}

	public void actionPerformed(ActionEvent e)
	{
		// The field takes focus before it shows its popup menu, so it is the focus owner here.
		Component comp = PasteAction.getFocusedComponent();

		// Any other focus owner is left alone, so the action does nothing there.
		if (comp instanceof TextField)
		{
			((TextField)comp).undo();
		}
		else if (comp instanceof TextArea)
		{
			((TextArea)comp).undo();
		}
	}
}
