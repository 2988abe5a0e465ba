/*
 * Puts the courier search panel in its own window with Ok, Cancel and Clear buttons and passes the
 * resulting where clause to a parent object. The constructor initialises the panel, builds the
 * window and clears the fields; show reloads the name dropdown and makes the window visible. Ok,
 * or Enter typed in any field, runs okayAction, which asks for confirmation when no criteria are
 * set. It then calls the parent's courierSearch(String) by reflection and closes the window only
 * if that call returns without an exception.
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

//The parent must have a public courierSearch(String where) method;
//it is called with the where clause built from the search fields.

@SuppressWarnings("serial")
public class CourierSearchDetails
{
	/**
	 * Looked up by reflection at call time, so its type is not checked at compile time.
	 */
	private Object			parent;

	/**
	 * Assigned in createDialog, which the constructor runs after the search panel and its key
	 * listener are set up.
	 */
	private JFrame				dialog;
	private JButton			okay	= new JButton("Ok");
	private JButton			cancel	= new JButton("Cancel");
	private JButton			clear	= new JButton("Clear");

	private CourierSearch	courierSearchDetails;


	public CourierSearchDetails(Object parent)
	{
		this.parent = parent;
		courierSearchDetails = new CourierSearch(this, dialog);

		// Enter typed in any search field is consumed and acts like pressing Ok.
		courierSearchDetails.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if(ke.getKeyChar() == '\n')
				{
					ke.consume();
					okayAction();
				}
			}
		});

		init();
		createDialog();

		courierSearchDetails.clear();
	}


	public void show()
	{
		// Reloading on each show lists couriers added since the last time; getCouriers keeps the
		// current selection.
		courierSearchDetails.loadDropdowns();

		dialog.setVisible(true);
	}


	private void createDialog()
	{
		dialog = new JFrame("Find Courier(s)");
		dialog.setIconImage(Images.iconImage);

		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
			}

			public void windowOpened(WindowEvent e)
			{
				//can only require focus when dialog about to have focus
				courierSearchDetails.requestFocus();
			}

			public void windowClosed(WindowEvent e)
			{
			}
		});


		//Buttons
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okayAction();
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Closes the window without searching. Nothing clears the fields here, so they
				// keep their values the next time show is called.
				dialog.dispose();
			}
		});

		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				courierSearchDetails.clear();
			}
		});

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cancelPanel.add(cancel);

		JPanel clearPanel = new JPanel();
		clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		clearPanel.add(clear);

		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));


		//DIALOG
		dialog.getContentPane().add(courierSearchDetails, BorderLayout.CENTER);
		// The buttons sit in a column to the right of the search fields.
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		//show dialog relative to main application
		dialog.pack();

		// Centres the window on the main frame. For a frame of 800 by 600 at (100, 50) and a
		// window of 400 by 300, the shift is (200, 150), which puts the window at (300, 200).
		Point point = Params.frame.getLocation();

		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();

		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();

		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;

		point.translate(translateX, translateY);

		dialog.setLocation(point);
	}


	private void init()
	{
		courierSearchDetails.init();
	}


	private void okayAction()
	{
		try
		{
			// A null clause means no field was filled, which would return every courier.
			if(courierSearchDetails.getWhereClause() == null)
			{
				int option = JOptionPane.showConfirmDialog(dialog,
															"No search criteria has been specified, all courier records will be found.\nDo you want to continue?",
															"No Search Criteria",
															JOptionPane.YES_NO_OPTION,
															JOptionPane.WARNING_MESSAGE);
				//if choice is not yes exit (return) else carry on.
				if(option != JOptionPane.YES_OPTION)
				{
					return;
				}
			}

			// courierSearch builds the where clause again itself rather than reusing the one just
			// checked.
			courierSearch();

			//if all okay dispose dialog (closes)
			dialog.dispose();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Passes the where clause, which may be null, to the parent's courierSearch(String) and turns
	 * reflection failures into plain Exceptions with readable messages.
	 */
	public void courierSearch() throws Exception
	{
		try
		{
			Class[] parameterTypes =
			{ String.class };
			Object[] arguments =
			{ courierSearchDetails.getWhereClause() };

			// getMethod finds only public methods, including inherited ones, whose single
			// parameter is exactly String.
			Method courierSearchMethod = parent.getClass().getMethod("courierSearch", parameterTypes);
			courierSearchMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No courierSearch method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The courierSearch method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			// Unwraps the exception thrown by the parent's method so that its own message reaches
			// the error dialog in okayAction.
			throw (Exception) e.getCause();
		}
	}
}
