/*
 * Shows a window in which the user enters porterage credit note search criteria and hands the
 * resulting where clause to a parent object. The constructor builds the search panel, wraps it in
 * a frame with Ok, Cancel and Clear buttons, and centres the frame over Params.frame. The frame is
 * built once and shown again by show(). Ok, or Enter typed in the panel, goes through okayAction,
 * which reaches the parent's porterageCreditNoteSearch(String) method by reflection.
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

public class PorterageCreditNoteSearchDetails {

	/**
	 * The parent object
	 */
	private Object parent;

	/**
	 * The dialog
	 */
	private JFrame dialog;

	/**
	 * The okay button
	 */
	private JButton okay = new JButton("Ok");

	/**
	 * The cancel button
	 */
	private JButton cancel = new JButton("Cancel");

	/**
	 * The clear button
	 */
	private JButton clear = new JButton("Clear");

	/**
	 * The porterage credit note search panel
	 */
	private PorterageCreditNoteSearch porterageCreditNoteSearchDetails;

	/**
	 * Constructor
	 */
	public PorterageCreditNoteSearchDetails(Object parent) {
		
		this.parent = parent;
		
		porterageCreditNoteSearchDetails = new PorterageCreditNoteSearch(this, dialog);

		// Enter typed in the search panel is consumed and treated like pressing Ok, so a search
		// can be run without the mouse.
		porterageCreditNoteSearchDetails.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n') {
					ke.consume();
					okayAction();
				}
			}
		});

		// The panel is initialised before createDialog places it in the frame's content pane;
		// clear() then resets every criterion so the first showing starts empty.
		init();
		createDialog();
		porterageCreditNoteSearchDetails.clear();

	}
	
	/**
	 * Display the porterage credit note search dialog
	 */
	public void show(){
		
		// Dropdowns are reloaded on every showing, so values added since the window was built
		// appear without rebuilding the frame.
		porterageCreditNoteSearchDetails.loadDropdowns();
		dialog.setVisible(true);

	}

	/**
	 * Create the dialog
	 */
	private void createDialog() {

		dialog = new JFrame("Find Porterage Credit Note(s)");
		dialog.setIconImage(Images.iconImage);

		// No default close operation is set, so closing the frame falls back to the JFrame
		// default; these handlers only move focus to the search panel when the window opens.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				porterageCreditNoteSearchDetails.requestFocus();
			}

			public void windowClosing(WindowEvent e) {
			}

			public void windowClosed(WindowEvent e){
			}
		});

		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				okayAction();
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.dispose();
			}
		});

		// 'L' is used because 'C' is already taken by Cancel.
		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				porterageCreditNoteSearchDetails.clear();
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

		dialog.getContentPane().add(porterageCreditNoteSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        
		dialog.pack();
		
		// Centres the frame over the main frame. For example, main frame at (100,50) sized 800x600
		// and this frame sized 400x300 gives offsets (200,150) and a location of (300,200). The
		// offsets go negative when this frame is larger than the main frame.
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = ((frameWidth/2)-(dialogWidth/2));
		int translateY = ((frameHeight/2)-(dialogHeight/2));
		point.translate(translateX,translateY);
		
		dialog.setLocation(point);

	}

	private void init() {
		
		porterageCreditNoteSearchDetails.init();
		
	}

	private void okayAction() {
		
		try {
			// A null where clause means no criteria were entered; any answer other than Yes,
			// including closing the prompt, returns and leaves the window open.
			if (porterageCreditNoteSearchDetails.getWhereClause() == null) {
				int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, all porterage credit note records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
				if (option != JOptionPane.YES_OPTION)
					return;
			}
			porterageCreditNoteSearch();
			// The window is only disposed after the parent's search returns; on failure the error
			// is shown and the criteria stay in place for correction.
			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Calls the porterageCreditNoteSearch method in the parent
	 * @throws Exception 
	 */
	@SuppressWarnings("rawtypes")
	public void porterageCreditNoteSearch() throws Exception {
		
		try {
			Class[] parameterTypes = { String.class };
			Object[] arguments = { porterageCreditNoteSearchDetails.getWhereClause() };
			// getMethod finds only public methods, so the parent must declare a public
			// porterageCreditNoteSearch taking exactly one String, which may be null.
			Method porterageCreditNoteSearchMethod = parent.getClass().getMethod("porterageCreditNoteSearch", parameterTypes);
			porterageCreditNoteSearchMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			throw new Exception("No porterageCreditNoteSearch method found");
		} catch (IllegalAccessException ex) {
			throw new Exception("The porterageCreditNoteSearch method could not be accessed");
		} catch (InvocationTargetException ex) {
			// The parent's own exception is rethrown unwrapped, so okayAction shows its message
			// rather than the reflection wrapper.
			throw (Exception) ex.getCause();
		}

	}
	
}
