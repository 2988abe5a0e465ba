/*
 * Paste action, bound to Ctrl+V, that pastes the clipboard into a text component and is enabled
 * only while a text component holds permanent focus. Each instance registers a listener with the
 * global keyboard focus manager that updates the enabled state and remembers the last text
 * component to lose focus. When fired from the button given to setActionButton, it pastes into
 * that remembered component, because the click has taken focus from it; otherwise it pastes into
 * the current focus owner.
 */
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
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class PasteAction extends AbstractAction
{
	/**
	 * Last text component that lost permanent focus; the button path pastes here.
	 */
	private JTextComponent previousComponent;
	/**
	 * Focus moving to this button leaves the enabled state unchanged, so a click still finds the
	 * action enabled.
	 */
	private JButton actionButton;

	public PasteAction()
	{
		super("Paste");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
		// Starts disabled until the focus listener sees a text component.
		setEnabled(false);

		// Listen for focus changes so the action
		// can be disabled if a text component loses focus

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// A null focus owner or focus on the action button keeps the current state; any
				// other owner enables the action only if it is a text component.
				if(getFocusedComponent() != null && getFocusedComponent() != actionButton)
					setEnabled(getFocusedComponent() instanceof JTextComponent);
					
				Object oldComp = evt.getOldValue();
				if (oldComp instanceof JTextComponent)
				{
					previousComponent = (JTextComponent)oldComp;
				}
			}
		} );
	}
	
	/**
	 * Same as the default constructor, with an icon added.
	 */
	public PasteAction(ImageIcon icon)
	{
		super("Paste");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
		putValue(SMALL_ICON, icon);
		setEnabled(false);

		// Listen for focus changes so the action
		// can be disabled if a text component loses focus

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if(getFocusedComponent() != null && getFocusedComponent() != actionButton)
					setEnabled(getFocusedComponent() instanceof JTextComponent);
					
				Object oldComp = evt.getOldValue();
				if (oldComp instanceof JTextComponent)
				{
					previousComponent = (JTextComponent)oldComp;
				}
			}
		} );
	}
	
	public void setActionButton(JButton button)
	{
		this.actionButton = button;
	}

	/**
	 * Until setActionButton is called, actionButton is null, so every event, button clicks
	 * included, takes the second path and pastes only if the current focus owner is a text
	 * component.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == actionButton)
		{
			if (previousComponent != null)
			{
				previousComponent.paste();
				// Focus returns to the text component after pasting.
				previousComponent.requestFocus();
			}
		}
		else
		{
			Component comp = getFocusedComponent();

			if (comp instanceof JTextComponent)
			{
				((JTextComponent)comp).paste();
				((JTextComponent)comp).requestFocus();
			}
		}
	}

	/**
	 * Returns the permanent focus owner, which is null when no component in this application holds
	 * focus.
	 */
	public static Component getFocusedComponent()
	{
		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		return man.getPermanentFocusOwner();
	}
}
