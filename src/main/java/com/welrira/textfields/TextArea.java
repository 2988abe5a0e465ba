/*
 * Extends a Swing multi-line text area with its own undo history, keyboard shortcuts and a
 * right-click menu. Every constructor ends with init, which attaches UndoHandler to the document,
 * registers the component as its own key listener and installs the mouse listener that builds the
 * menu. Each recorded edit, undo, redo or reset refreshes the undo and redo actions, so their
 * enabled state follows the UndoManager. A call to setText wipes the history, so text replaced in
 * code cannot be undone.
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
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class TextArea extends JTextArea implements KeyListener
{
	/**
	 * Appended to every popup; held by reference, so changes to the vector show up the next time
	 * the menu is built.
	 */
	private Vector<JMenuItem>		customPopupMenus;
	/**
	 * One action instance per component, reused by each popup that showPopup builds.
	 */
	private UndoAction 				undoAction = new UndoAction();
	private RedoAction 				redoAction = new RedoAction();
	private CutAction 				cutAction = new CutAction();
	private CopyAction 				copyAction = new CopyAction();
	private PasteAction 			pasteAction = new PasteAction();
	private SelectAllAction 		selectAllAction = new SelectAllAction();
	private ClearAllAction 			clearAllAction = new ClearAllAction();
	/**
	 * Created before undo is assigned, which does no harm because the handler reads undo only when
	 * an edit event arrives.
	 */
	protected UndoableEditListener 	undoHandler = new UndoHandler();
	protected UndoManager 			undo = new UndoManager();

	public TextArea()
	{
		init();
	}

	public TextArea(Document doc)
	{
		super(doc);

		init();
	}

	public TextArea(Document doc, String text, int rows, int columns)
	{
		super(doc,text,rows,columns);

		// init runs after super, so text passed to a constructor is set before the listener exists
		// and never enters the undo history.
		init();
	}

	public TextArea(int rows, int columns)
	{
		super(rows,columns);

		init();	
	}

	public TextArea(String text)
	{
		super(text);

		init();	
	}

	public TextArea(String text, int rows, int columns)
	{
		super(text,rows,columns);

		init();	
	}

	public void setText(String s)
	{
		// The replacement fires document edits that UndoHandler records; resetUndoManager then
		// discards them together with all older history.
		super.setText(s);
		
		// Null only while a superclass constructor sets the initial text, before any edit is recorded.
		if(undo != null)
		{
			resetUndoManager();
		}
	}

	public void undo()
	{
		try
		{
			// Throws CannotUndoException when nothing is left to undo; it is logged, and the
			// action state is still refreshed below.
			undo.undo();
		}
		catch(CannotUndoException ex)
		{
			System.out.println("Unable to undo: " + ex);
			
			ex.printStackTrace();
		}
		
		// Example: after one typed edit and one undo, canUndo is false and canRedo is true, so
		// undo is disabled and redo enabled.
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
		// KeyStroke equality compares key code and modifiers exactly, so Ctrl+Shift+Z does not
		// match ctrlZ.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(),ke.getModifiers());
		KeyStroke ctrlZ = KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.CTRL_MASK);
		KeyStroke ctrlY = KeyStroke.getKeyStroke(KeyEvent.VK_Y,KeyEvent.CTRL_MASK);
		KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G,KeyEvent.CTRL_MASK);

		// Checks the action's enabled state instead of asking the manager directly.
		if(keyStroke.equals(ctrlZ) && undoAction.isEnabled())
		{
			undo();
		}
		
		if(keyStroke.equals(ctrlY) && redoAction.isEnabled())
		{
			redo();
		}

		// Clearing goes through setText, which also empties the undo history, so Ctrl+G cannot be
		// undone.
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
				// Only right-button clicks open the menu; focus is requested first so this
				// component owns focus while its menu is shown.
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
		// A fresh menu is built on every right-click, so the enabled states reflect the text,
		// selection and clipboard at that moment.
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem = null;
		boolean clipboardEmpty = false;
		
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The clipboard counts as empty only when its contents offer no data flavors at all,
		// whatever type they are.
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
		
		// Clear needs some text and an editable, enabled component; Select All below needs only
		// text.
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
		
		// getSelectedText returns null when nothing is selected, so these checks cover the
		// no-selection case.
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
				// replaceSelection edits the document, so UndoHandler records the change and it
				// can be undone; on a non-editable or disabled component Swing leaves the text
				// unchanged.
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
			
			// Each item's enabled state is overwritten with editable-and-enabled every time, and
			// since a Swing component has one parent, adding it here detaches it from the previous
			// popup.
			for(int i = 0;i < customPopupMenus.size();i++)
			{
				menuItem = customPopupMenus.elementAt(i);
				
				menuItem.setEnabled(isEditable() && isEnabled());
				
				popupMenu.add(menuItem);
			}
		}
		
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
			
			// UndoManager.addEdit also drops any redoable edits, so after a new edit redo becomes
			// disabled.
			undoAction.update(undo.canUndo(),undo.getUndoPresentationName());
			redoAction.update(undo.canRedo(),undo.getRedoPresentationName());
		}
	}
}
