package com.welrira.utils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Copies the selection of the text component with permanent focus. Enabled only while a text
 * component holds that focus.
 */
public class CopyAction extends AbstractAction
{
	public CopyAction()
	{
		super("Copy");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		// Disabled until the first focus change is seen.
		setEnabled(false);

		// Listen for focus changes so the action
		// can be disabled if a text component loses focus

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Registered with the global focus manager and never removed, so each instance stays
		// reachable for the life of the manager.
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// When it gives null, the enabled state is left as it was.
				if(PasteAction.getFocusedComponent() != null)
					setEnabled(PasteAction.getFocusedComponent() instanceof JTextComponent);
			}
		} );
	}

	public CopyAction(ImageIcon icon)
	{
		this();
		putValue(SMALL_ICON, icon);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Menus do not take permanent focus, so the permanent focus owner is still the text
		// component the user was working in.
		Component comp = PasteAction.getFocusedComponent();

		if (comp instanceof JTextComponent)
		{
			((JTextComponent)comp).copy();
			((JTextComponent)comp).requestFocus();
		}
	}
}
