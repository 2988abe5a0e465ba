/*
 * Gives a single-line Swing text field an undo history, Ctrl+Z, Ctrl+Y and Ctrl+G shortcuts, and a
 * right-click menu of editing actions. Each constructor calls init after the superclass is built,
 * which links the document to UndoHandler, makes the field its own key listener and installs the
 * popup trigger. The undo and redo actions are refreshed after every recorded edit, undo, redo and
 * reset. setText always clears the history, so text set in code is not undoable.
 */
package com.welrira.textfields;

import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.PasteAction;
import com.welrira.utils.RedoAction;
import com.welrira.utils.SelectAllAction;
import com.welrira.utils.UndoAction;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class TextField extends JTextField implements KeyListener
{
	/**
	 * Extra menu items shown after a separator; the vector is kept by reference, not copied.
	 */
	private Vector<JMenuItem>		customPopupMenus;
	/**
	 * Single action instances shared by every popup this field builds.
	 */
	private UndoAction 				undoAction = new UndoAction();
	private RedoAction 				redoAction = new RedoAction();
	private CutAction 				cutAction = new CutAction();
	private CopyAction 				copyAction = new CopyAction();
	private PasteAction 			pasteAction = new PasteAction();
	private SelectAllAction 		selectAllAction = new SelectAllAction();
	private ClearAllAction 			clearAllAction = new ClearAllAction();
	/**
	 * Reads undo only when an event fires, so being created before undo is harmless.
	 */
	protected UndoableEditListener 	undoHandler = new UndoHandler();
	protected UndoManager 			undo = new UndoManager();

	public TextField()
	{
		init();
	}

	public TextField(int size)
	{
		super(size);
		
		// Any initial value is applied by super before init attaches the undo listener, so it is
		// not undoable.
		init();
	}

	public TextField(String value)
	{
		super(value);
		
		init();
	}

	public TextField(String value,int size)
	{
		super(value,size);
		
		init();
	}

	public void setText(String s)
	{
		// The removal and insertion this causes are recorded first and then discarded by
		// resetUndoManager.
		super.setText(s);
		
		// If a superclass constructor calls this override, field initializers have not run yet and
		// undo is still null.
		if(undo != null)
		{
			resetUndoManager();
		}
	}

	public void undo()
	{
		try
		{
			// A CannotUndoException is caught and logged, and the actions are refreshed afterwards
			// either way.
			undo.undo();
		}
		catch(CannotUndoException ex)
		{
			System.out.println("Unable to undo: " + ex);
			
			ex.printStackTrace();
		}
		
		// Example: with two edits recorded and one undone, both canUndo and canRedo are true, so
		// both actions end enabled.
		undoAction.update(undo.canUndo(),undo.getUndoPresentationName());
		redoAction.update(undo.canRedo(),undo.getRedoPresentationName());
	}
	
	public void redo()
	{
		try
		{
			undo.redo();
		}
		catch(CannotRedoException ex)
		{
			System.out.println("Unable to redo: " + ex);
			
			ex.printStackTrace();
		}
			
		undoAction.update(undo.canUndo(),undo.getUndoPresentationName());
		redoAction.update(undo.canRedo(),undo.getRedoPresentationName());
	}
	
	public void keyPressed(KeyEvent ke)
	{
		// Modifiers must match exactly; Ctrl+Alt+Y, for instance, is not treated as ctrlY.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(),ke.getModifiers());
		KeyStroke ctrlZ = KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.CTRL_MASK);
		KeyStroke ctrlY = KeyStroke.getKeyStroke(KeyEvent.VK_Y,KeyEvent.CTRL_MASK);
		KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G,KeyEvent.CTRL_MASK);

		if(keyStroke.equals(ctrlZ) && undoAction.isEnabled())
		{
			undo();
		}
		
		if(keyStroke.equals(ctrlY) && redoAction.isEnabled())
		{
			redo();
		}

		// Needs the clear action enabled and the field editable and enabled; setText also resets
		// history, so the clear is final.
		if(keyStroke.equals(ctrlG) && clearAllAction.isEnabled() && isEditable() && isEnabled())
		{
			setText("");
		}
	}
	
	public void keyReleased(KeyEvent ke)
	{
		
	}
	
	public void keyTyped(KeyEvent ke)
	{
		
	}

	public void setCustomPopupMenus(Vector<JMenuItem> customPopupMenus)
	{
		this.customPopupMenus = customPopupMenus;
	}
	
	private void init()
	{
		getDocument().addUndoableEditListener(undoHandler);

		addKeyListener(this);
		
		setPopup();
	}

	private void resetUndoManager()
	{
		undo.discardAllEdits();
		undoAction.update(false,null);
		redoAction.update(false,null);
	}
	
	private void setPopup()
	{
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Right-button clicks only; focus moves to the field before the menu appears.
				if((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
				{
					requestFocus();
					
					showPopup(e.getX(),e.getY());
				}
			}
		});
	}

	private void showPopup(int XPos,int YPos)
	{
		// Rebuilt on each right-click, so no state carries over between menus except the shared
		// actions and custom items.
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem = null;
		boolean clipboardEmpty = false;
		
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		// An empty flavor array, or null, disables Paste below.
		DataFlavor[] flavor = cb.getContents(null).getTransferDataFlavors();
		
		if(flavor == null || flavor.length == 0)
		{
			clipboardEmpty = true;
		}
		else
		{
			clipboardEmpty = false;
		}
		
		//undo
		menuItem = popupMenu.add(undoAction);
		menuItem.setMnemonic('U');
		
		//redo
		menuItem = popupMenu.add(redoAction);
		menuItem.setMnemonic('R');
		
		popupMenu.addSeparator();
		
		//clear
		menuItem = popupMenu.add(clearAllAction);
		menuItem.setMnemonic('L');
		
		// Clear is disabled for empty text or a read-only or disabled field, while Select All
		// needs only non-empty text.
		if(getText() == null || getText().equals("") || !isEditable() || !isEnabled())
		{
			menuItem.setEnabled(false);
		}
		
		//select all
		menuItem = popupMenu.add(selectAllAction);
		menuItem.setMnemonic('A');
		
		if(getText() == null || getText().equals(""))
		{
			menuItem.setEnabled(false);
		}
		
		popupMenu.addSeparator();
		
		//cut
		menuItem = popupMenu.add(cutAction);
		menuItem.setMnemonic('T');
		
		// Cut also needs an editable, enabled field; Copy needs only a non-empty selection.
		if(getSelectedText() == null || getSelectedText().equals("") || !isEditable() || !isEnabled())
		{
			menuItem.setEnabled(false);
		}
		
		//copy
		menuItem = popupMenu.add(copyAction);
		menuItem.setMnemonic('C');
		
		if(getSelectedText() == null || getSelectedText().equals(""))
		{
			menuItem.setEnabled(false);
		}
		
		//paste
		menuItem = popupMenu.add(pasteAction);
		menuItem.setMnemonic('P');
		
		if(!isEditable() || !isEnabled() || clipboardEmpty)
		{
			menuItem.setEnabled(false);
		}
		
		popupMenu.addSeparator();
		
		JMenuItem upperCaseMenu = new JMenuItem("Uppercase");
		upperCaseMenu.addActionListener(new ActionListener() 
		{
			
			public void actionPerformed(ActionEvent ae) 
			{
				// With no selection this does nothing; the case change goes through
				// replaceSelection and is recorded as an undoable edit.
				String selectedText = getSelectedText();
				
				if(selectedText != null)
				{
					String changedText = selectedText.toUpperCase();
					
					replaceSelection(changedText);
				}
			}
		});
		
		popupMenu.add(upperCaseMenu);
		
		JMenuItem lowerCaseMenu = new JMenuItem("Lowercase");
		lowerCaseMenu.addActionListener(new ActionListener() 
		{
			
			public void actionPerformed(ActionEvent ae) 
			{
				String selectedText = getSelectedText();
				
				if(selectedText != null)
				{
					String changedText = selectedText.toLowerCase();
					
					replaceSelection(changedText);
				}
			}
		});
		
		popupMenu.add(lowerCaseMenu);
		
		if(customPopupMenus != null && !customPopupMenus.isEmpty())
		{
			popupMenu.addSeparator();
			
			// Items are enabled only when the field is editable and enabled, replacing whatever
			// state the caller gave them.
			for(int i = 0;i < customPopupMenus.size();i++)
			{
				menuItem = customPopupMenus.elementAt(i);
				
				menuItem.setEnabled(isEditable() && isEnabled());
				
				popupMenu.add(menuItem);
			}
		}
		
		// Shown at the click coordinates, which are relative to this field.
		popupMenu.show(this,XPos,YPos);
	}
	
	class UndoHandler implements UndoableEditListener 
	{
		/**
		*	Messaged when the Document has created an edit, the edit is added to
		*	<code>undo</code>, an instance of UndoManager.
		*/

		public void undoableEditHappened(UndoableEditEvent e) 
		{	
			undo.addEdit(e.getEdit());
			
			// Adding an edit clears the manager's redo list, so redo turns off after any new
			// typing.
			undoAction.update(undo.canUndo(),undo.getUndoPresentationName());
			redoAction.update(undo.canRedo(),undo.getRedoPresentationName());
		}
	}
}
