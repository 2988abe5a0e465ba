/*
 * Builds and shows a window for writing a letter in an HTML editor, optionally starting from a
 * standard letter read from the database, and hands the finished text back to its owner. The
 * constructor loads the standard letter names into the combo box and two parallel vectors, then
 * builds the window. Callers set the parent type and IDs before calling createLetter, because
 * choosing a letter passes those fields to StandardLetterDetails to produce the text. Save calls
 * the owner's public letterCreated(String, String) by reflection and closes the window only if
 * that call succeeds; Cancel and Escape close it without saving.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

class LetterDialog implements KeyListener
{
	/**
	 * Any object with a public letterCreated(String, String) method; it is reached only by
	 * reflection, so no interface enforces this.
	 */
	private Object parent;
	private byte parentType = 0;
	private long parentID = 0;
	private long contactID = 0;
	private long addressID = 0;

	private JFrame dialog;
	private JButton print;
	private JComboBox standardLetter;
	private HTMLEditor letterText;
	private JButton okay;
	private JButton cancel;

	/**
	 * Parallel to standardLetterNames and to the combo box items: the same index refers to the
	 * same letter in all three, and the blank entry at index 0 has ID 0.
	 */
	private Vector<Integer> standardLetterIDs;
	private Vector<String> standardLetterNames;

	LetterDialog(Object parent)
	{
		this.standardLetter = new JComboBox();
		this.okay = new JButton("Save");
		this.cancel = new JButton("Cancel");
		this.standardLetterIDs = new Vector<Integer>();
		this.standardLetterNames = new Vector<String>();

		this.parent = parent;

		try
		{
			// Loading runs before createDialog attaches the combo box action listener, so filling
			// the list triggers no letter lookups. A database failure is only printed, which
			// leaves the blank entry in place and the window still usable.
			getStandardLetters();
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}

		createDialog();
	}
	
	public void createLetter()
	{
		dialog.setVisible(true);
	}

	private void createDialog()
	{
		dialog = new JFrame("Send A Letter");
		dialog.setIconImage(Images.iconImage);

		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				// Places the caret after any text already in the editor and gives it focus when
				// the window first opens.
				letterText.setCaretPosition(letterText.getText().length());
				letterText.requestFocus();
			}
		});

		letterText = new HTMLEditor(dialog);
		letterText.setPreferredSize(new Dimension(800, 550));

		standardLetter.setEditable(false);
		standardLetter.setBackground(Color.white);
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
		standardLetter.setPreferredSize(new Dimension(400, 20));
		standardLetter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// The lookup goes by the selected name, so the blank entry gives ID 0; the
					// text that comes back replaces whatever is in the editor.
					int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());
					setMessage(StandardLetterDetails.getStandardLetterText(standardLetterID, parentType, parentID, contactID, addressID, dialog));
				} catch (Exception ex)
				{
					JOptionPane.showMessageDialog(dialog,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		print = new JButton("Print");
		print.setFont(print.getFont().deriveFont((float)11));
		print.setPreferredSize(new Dimension(60, 20));
		print.setMnemonic('P');
		print.setToolTipText("Print the letter");
		print.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					letterText.print();

					if (dialog != null) dialog.requestFocus();
				} catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		okay.setMnemonic('S');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				okayEvent();
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				cancelEvent();
			}
		});

		// The same Escape and Alt+F1 handling is attached to each focusable control, since a
		// KeyListener only hears keys sent to the component it is added to.
		okay.addKeyListener(this);
		cancel.addKeyListener(this);
		standardLetter.addKeyListener(this);
		letterText.addKeyListener(this);

		JPanel standardLetterPanel = new JPanel();
		standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		standardLetterPanel.add(standardLetter);
		standardLetterPanel.add(new JLabel("  "));
		standardLetterPanel.add(print);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(2, 0, 0, 0));
		labelPanel.add(new JLabel("Standard letter: "));
		labelPanel.add(new JLabel(""));

		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(2, 0, 0, 0));
		fieldPanel.add(standardLetterPanel);
		fieldPanel.add(new JLabel(""));

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout());
		detailPanel.add(labelPanel, BorderLayout.WEST);
		detailPanel.add(fieldPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel buttonDetailPanel = new JPanel();
		buttonDetailPanel.setLayout(new BorderLayout());
		buttonDetailPanel.add(buttonPanel, BorderLayout.NORTH);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(5, 5));
		topPanel.add(detailPanel, BorderLayout.CENTER);
		topPanel.add(buttonDetailPanel, BorderLayout.EAST);

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(0, 5));
		dialogPanel.add(topPanel, BorderLayout.NORTH);
		dialogPanel.add(letterText, BorderLayout.CENTER);
		dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		dialog.pack();

		// Centres the window; a height above the screen's is treated as half the screen height for
		// this position only, and the size itself is unchanged. For a 1080-pixel screen and a
		// 1200-pixel window, y becomes (1080-540)/2 = 270.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height/2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
	}

	private JToolBar getToolbar()
	{
		JButton help = new JButton(Images.screenHelpIcon);
		help.setPreferredSize(new Dimension(22, 22));
		help.setMaximumSize(new Dimension(22, 22));
		help.setToolTipText("Help using this screen");
		help.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				help();
			}
		});	

		JToolBar toolBar = new JToolBar();
		toolBar.add(help);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		toolBar.setFloatable(false);

		return toolBar;
	}

	private String getStandardLetterName(Integer standardLetterID)
	{
		String standardLetterName = null;

		int i = standardLetterIDs.indexOf(standardLetterID);
		standardLetterName = standardLetterNames.elementAt(i);

		return standardLetterName;
	}

	private int getStandardLetterID(String standardLetterName)
	{
		Integer standardLetterID = null;

		// indexOf returns the first match, so two letters with the same name both map to the first
		// one's ID.
		int i = standardLetterNames.indexOf(standardLetterName);
		if (i>=0) standardLetterID = standardLetterIDs.elementAt(i);

		return standardLetterID;
	}

	private void getStandardLetters() throws Exception
	{
		int standardLetterID;
		String standardLetterName;

		// Clearing all three lists together keeps their indices in step if the list is reloaded.
		standardLetter.removeAllItems();
		standardLetterIDs.removeAllElements();
		standardLetterNames.removeAllElements();

		// Blank first entry means no standard letter chosen
		standardLetter.addItem("");
		standardLetterIDs.addElement(new Integer(0));
		standardLetterNames.addElement("");

		String query = " select ID," +
					   "\t Name from" +
					   "\t tblStandardLetter order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				standardLetterID = resultSet.getInt(1);
				standardLetterName = resultSet.getString(2);
				// The trimmed name goes into both the combo box and the name vector, so a lookup
				// by the selected item finds it.
				if (standardLetterName != null) standardLetterName = standardLetterName.trim();

				standardLetter.addItem(standardLetterName);
				standardLetterIDs.addElement(new Integer(standardLetterID));
				standardLetterNames.addElement(standardLetterName);
			}

			resultSet.close();
		} catch (SQLException ex)
		{
			// The SQL state and vendor error code are folded into the message because the caller
			// receives a plain Exception.
			throw new Exception(ex.getMessage()+" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	private void okayEvent()
	{
		try
		{
			letterCreated();

			dialog.dispose();
		} catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog,
										  ex.getMessage(),
										  "Error",
										  JOptionPane.ERROR_MESSAGE);
		}
	}
	

	private void cancelEvent()
	{
		dialog.dispose();
	}
	
	private void letterCreated() throws Exception
	{
		String standardLetterName = "";
		// The owner receives an empty name when the selection is still the blank first entry.
		if (standardLetter.getSelectedIndex()>0)
		{
			standardLetterName = (String)standardLetter.getSelectedItem();
		}

		// Notify the owner through its letterCreated(String, String) method
		try
		{
			Class[] parameterTypes = {String.class, String.class};
			Object[] arguments = {standardLetterName, letterText.getText()};

			// getMethod finds public methods only, including inherited ones, and needs exactly two
			// String parameters.
			Method letterCreatedMethod = parent.getClass().getMethod("letterCreated", parameterTypes);
			letterCreatedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex)
		{
			throw new Exception("No letterCreated method found");
		} catch (IllegalAccessException ex)
		{
			throw new Exception("The letterCreated method could not be accessed");
		} catch (InvocationTargetException ex)
		{
			// The owner's own exception is rethrown unwrapped, so okayEvent shows its message
			// rather than that of the reflection wrapper.
			throw (Exception)ex.getCause();
		}
	}

	public void setParentType(byte parentType)
	{
		this.parentType = parentType;
	}

	public void setParentID(long parentID)
	{
		this.parentID = parentID;
	}

	public void setContactID(long contactID)
	{
		this.contactID = contactID;
	}

	public void setAddressID(long addressID)
	{
		this.addressID = addressID;
	}

	public void setMessage(String message)
	{
		letterText.setText(message);
		// Moving the caret to 0 scrolls the editor to the start of the newly loaded letter.
		letterText.setCaretPosition(0);
	}

	public void help()
	{
	}

	public void keyPressed(KeyEvent ke)
	{
		// A KeyStroke built from both key code and modifiers makes the comparisons exact: Escape
		// matches only with no modifiers, and F1 only with Alt alone.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

		if (keyStroke.equals(escape))
		{
			// Escape closes the window without calling the owner, so the letter is discarded.
			dialog.dispose();
		}

		if (keyStroke.equals(altF1))
		{
			help();
		}
	}

	public void keyReleased(KeyEvent ke)
	{
	}

	public void keyTyped(KeyEvent ke)
	{
	}
}
