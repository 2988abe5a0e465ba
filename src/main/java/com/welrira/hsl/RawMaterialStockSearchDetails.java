/*
 * Opens a frame holding a RawMaterialStockSearch panel with Ok, Cancel and Clear buttons, and
 * hands the panel's where clause to the parent object. The constructor builds the panel, forwards
 * init to it, then assembles and centres the frame and clears the panel. show reloads the panel's
 * dropdowns and makes the frame visible. Ok, or Enter typed in the panel, asks for confirmation
 * when the where clause is null. It then calls the parent's stockSearch through reflection and
 * disposes the frame. Any failure is shown in an error box and the frame stays open.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Search window for raw material stock. The where clause built by the search panel is passed back
 * to the parent's public stockSearch(String) method, found by reflection.
 */
public class RawMaterialStockSearchDetails
{
	/**
	 * Can be any object, as long as it has a public stockSearch(String) method; stockSearch()
	 * looks that method up at run time, so no interface ties the parent to this class.
	 */
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");

	private RawMaterialStockSearch rawMaterialStockSearchDetails;

	public RawMaterialStockSearchDetails(Object parent)
	{
		this.parent = parent;

		rawMaterialStockSearchDetails = new RawMaterialStockSearch(this, dialog);
		rawMaterialStockSearchDetails.addKeyListener(
			new KeyAdapter()
			{
				public void keyTyped(KeyEvent ke)
				{
					// Enter typed anywhere in the search panel acts as Ok.
					if(ke.getKeyChar() == KeyEvent.VK_ENTER)
					{
						// Marks the Enter as consumed so that components which check for consumed
						// events skip it once the search has started.
						ke.consume();
						okayAction();
					}
				}
			}
		);

		// init is forwarded to the panel before the frame exists; the frame is then assembled, and
		// the panel is cleared last, the same call the Clear button makes.
		init();
		createDialog();
		rawMaterialStockSearchDetails.clear();
	}

	//--------------------------------------------------------------------------------------------
	public void show()
	{
		// The dropdowns are reloaded on every show, so their contents are current each time.
		rawMaterialStockSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}

	//--------------------------------------------------------------------------------------------
	private void createDialog()
	{
		dialog = new JFrame("Find Raw Material Stock");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(
			new WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
					// Focus goes to the search panel when the frame first opens, so the panel's
					// key listener can receive typed keys such as Enter.
					rawMaterialStockSearchDetails.requestFocus();
				}

				// Both handlers are empty, so the close box keeps JFrame's default behaviour,
				// which hides the frame rather than disposing it.
				public void windowClosing(WindowEvent e){}
				public void windowClosed(WindowEvent e){}
			}
		);

		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					okayAction();
				}
			}
		);

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					dialog.dispose();
				}
			}
		);

		// Alt+L is used because C is already Cancel's mnemonic.
		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80,25));
		clear.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					rawMaterialStockSearchDetails.clear();
				}
			}
		);

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		cancelPanel.add(cancel);

		JPanel clearPanel = new JPanel();
		clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		clearPanel.add(clear);

		// The buttons are stacked with a 2-pixel gap after Ok and 5 pixels before Clear, and
		// placed north in nested BorderLayouts so they keep their preferred size at the top of the
		// east column instead of stretching.
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, "North");

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel, "North");
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));

		dialog.getContentPane().add(rawMaterialStockSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();

		// Centre the dialog over the main application frame
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();

		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();

		// Integer halves of the size difference; for example, a frame at (100,50) sized 800x600
		// and a dialog of 400x300 give a shift of (200,150), placing the dialog at (300,200).
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);

		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	//--------------------------------------------------------------------------------------------
	private void init()
	{
		rawMaterialStockSearchDetails.init();
	}

	//--------------------------------------------------------------------------------------------
	private void okayAction()
	{
		try
		{
			// A null where clause means no criteria were entered, so the user confirms first.
			if(rawMaterialStockSearchDetails.getWhereClause() == null)
			{
				int option = JOptionPane.showConfirmDialog(dialog,
					"No search criteria has been specified, all raw material stock records will be found.\nDo you want to continue?",
					"No Search Criteria",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				// NO_OPTION and CLOSED_OPTION, where the confirm box is closed without an answer,
				// both return here and leave the search frame open with its criteria.
				if(option != JOptionPane.YES_OPTION)
				{
					return;
				}
			}

			// stockSearch reads the where clause again, so after the user accepts an unfiltered
			// search the parent receives null.
			stockSearch();

			// Reached only when the parent's search returns normally; an exception skips the
			// dispose and goes to the error box below.
			dialog.dispose();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	//--------------------------------------------------------------------------------------------
	public void stockSearch() throws Exception
	{
		try
		{
			// Pass the where clause to the parent's stockSearch(String) method
			Class[] parameterTypes = {String.class};
			Object[] arguments = {rawMaterialStockSearchDetails.getWhereClause()};
			// getMethod finds only public methods, inherited ones included, taking exactly one
			// String; a non-public or differently typed stockSearch raises NoSuchMethodException.
			Method stockSearchMethod = parent.getClass().getMethod("stockSearch", parameterTypes);
			stockSearchMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No stockSearch method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The stockSearch method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			// The exception thrown inside the parent's stockSearch is unwrapped, so okayAction
			// shows its own message rather than the reflection wrapper's.
			throw (Exception) e.getCause();
		}
	}
}
