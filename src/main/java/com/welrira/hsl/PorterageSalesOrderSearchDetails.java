/*
 * Shows a search-criteria panel in its own window and passes the criteria, as a where clause, to
 * the parent object. The constructor builds the panel, maps Enter to the Ok action, initialises
 * the panel, builds the window and clears the criteria. show reloads the panel's dropdowns before
 * each display, so one instance can be shown again and again. Ok or Enter asks for confirmation
 * when no criteria are set, then calls the parent's porterageSalesOrderSearch(String) by
 * reflection and closes the window. Cancel closes the window without a search, and Clear resets
 * the criteria.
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

public class PorterageSalesOrderSearchDetails{
	
	private Object parent;
	
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");

	private PorterageSalesOrderSearch porterageSalesOrderSearchDetails;

	public PorterageSalesOrderSearchDetails(Object parent){
		this.parent = parent;
		porterageSalesOrderSearchDetails = new PorterageSalesOrderSearch(this, dialog);
		// Enter typed in the panel acts like Ok; consuming the event stops any further handling of
		// that key.
		porterageSalesOrderSearchDetails.addKeyListener(new KeyAdapter(){

			@Override
			public void keyTyped(KeyEvent ke){

				if (ke.getKeyChar() == KeyEvent.VK_ENTER){
					ke.consume();
					okayAction();
				}
			}
		});

		// init runs before createDialog, so the panel is set up before it is added to the window
		// and sized by pack.
		init();
		createDialog();

		porterageSalesOrderSearchDetails.clear();
	}

	public void show(){
		// Dropdown contents are reloaded on every show, so they reflect the current data.
		porterageSalesOrderSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}

	private void createDialog(){
		dialog = new JFrame("Find Porterage Sales Order(s)");
		dialog.setIconImage(Images.iconImage);

		// The default JFrame close operation, which hides the window, stays in effect; the closing
		// and closed handlers add nothing.
		dialog.addWindowListener(new WindowAdapter(){

			@Override
			public void windowOpened(WindowEvent e){
				porterageSalesOrderSearchDetails.requestFocus();
			}

			@Override
			public void windowClosing(WindowEvent e){
			}

			@Override
			public void windowClosed(WindowEvent e){
			}
		});

		okay.setMnemonic(KeyEvent.VK_O);
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				okayAction();
			}
		});

		cancel.setMnemonic(KeyEvent.VK_C);
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Closes without calling the parent, so no search is run.
				dialog.dispose();
			}
		});

		clear.setMnemonic(KeyEvent.VK_L);
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				porterageSalesOrderSearchDetails.clear();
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
		// A wider gap sets Clear apart from Ok and Cancel.
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(porterageSalesOrderSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		// Centres the window over the main frame by the same half-size offsets as the details
		// window.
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

	private void init(){
		porterageSalesOrderSearchDetails.init();
	}

	private void okayAction(){

		try{
			// A null where clause means no criteria were entered. Any answer other than Yes
			// returns and leaves the window open.
			if (porterageSalesOrderSearchDetails.getWhereClause() == null){

				int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, all porterage sales order records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				if (option != JOptionPane.YES_OPTION){
					return;
				}
			}

			// If the search throws, the message is shown and the window stays open.
			porterageSalesOrderSearch();
			dialog.dispose();
		}
		catch (Exception ex){
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Call back method used to activate the porterage sales order find.</p>
	 * 
	 * @throws Exception
	 */

	public void porterageSalesOrderSearch() throws Exception{

		try{
			Class[] parameterTypes = {String.class};
			// The clause is passed as it is, null included when the user has agreed to find all
			// records; the parent needs a public method that takes one String.
			Object[] arguments = {porterageSalesOrderSearchDetails.getWhereClause()};

			Method porterageSalesOrderSearchMethod = parent.getClass().getMethod("porterageSalesOrderSearch", parameterTypes);
			porterageSalesOrderSearchMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex){
			throw new Exception("No porterageSalesOrderSearch method found");
		}
		catch (IllegalAccessException ex){
			throw new Exception("The porterageSalesOrderSearch method could not be accessed");
		}
		catch (InvocationTargetException ex){
			// Rethrows the parent's own exception instead of the reflection wrapper.
			throw (Exception) ex.getCause();
		}
	}
}
