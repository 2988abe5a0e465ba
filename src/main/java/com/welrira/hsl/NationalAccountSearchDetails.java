/*
 * Shows a frame holding the NationalAccountSearch criteria panel beside Ok, Cancel and Clear
 * buttons, and passes the resulting where clause to the owning object. Construction creates the
 * panel, routes Enter from any of its fields to the Ok action, loads and clears it, then builds
 * and centres the frame. show() reloads the dropdowns before making the frame visible. Ok asks for
 * confirmation when no criteria are set, then calls the parent's public
 * nationalAccountSearch(String) by reflection and disposes the frame.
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

public class NationalAccountSearchDetails  {
	private JFrame          dialog;
	private JButton         okay                 = new JButton("Ok");
	private JButton         cancel               = new JButton("Cancel");
	private JButton         clear                = new JButton("Clear");

	private Object                   parent;
	private NationalAccountSearch    nationalAccountSearchDetails;
	
    /**
     * The panel must exist before createDialog, which adds it to the frame's content pane.
     */
    public NationalAccountSearchDetails(Object parent) {
    	this.parent = parent;

        nationalAccountSearchDetails = new NationalAccountSearch(this, dialog);

        nationalAccountSearchDetails.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // Enter is consumed and treated as pressing Ok.
                if (ke.getKeyChar()=='\n') {
                    ke.consume();
                    okayAction();
                }
            }
        });

    	init();
       	createDialog();
       	nationalAccountSearchDetails.clear();
    }

	/**
	 * Reloading here picks up records added since the last display; the loaders restore the
	 * previous selections.
	 */
	public void show() {
		nationalAccountSearchDetails.loadDropdowns();
		dialog.setVisible(true);
    }

    /**
     * Cancel disposes without searching; Clear resets every criterion to its blank entry.
     */
    private void createDialog() {
        dialog = new JFrame("Find National Accounts");
        dialog.setIconImage(Images.iconImage);
        dialog.addWindowListener(new WindowAdapter() {
        	public void windowOpened(WindowEvent e) {
        		nationalAccountSearchDetails.requestFocus();
        	}

        	public void windowClosing(WindowEvent e) { }

        	public void windowClosed(WindowEvent e) { }
        });

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80,25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            	okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80,25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            	dialog.dispose();
            }
        });

        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80,25));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            	nationalAccountSearchDetails.clear();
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
		buttonPanel.add(buttonBox,"North");
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,"North");
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));

		dialog.getContentPane().add(nationalAccountSearchDetails,"Center");
		dialog.getContentPane().add(controlPanel,"East");
		dialog.pack();

		// centre the window over the main frame
		Point       point  = Params.frame.getLocation();
		int         height = Params.frame.getHeight();
		int         width  = Params.frame.getWidth();
		int         dialogHeight = dialog.getHeight();
		int         dialogWidth  = dialog.getWidth();
		
		// For example, a 1000x800 main frame at (100,50) and a 600x300 dialog give offsets 200 and
		// 250, placing the dialog at (300,300).
		int x_Trans = width / 2 - dialogWidth / 2;
		int y_Trans = height / 2 - dialogHeight / 2;
		point.translate(x_Trans, y_Trans);
		dialog.setLocation(point);
    }

    /**
     * Delegates to the panel, which loads the dropdowns and then clears them.
     */
    private void init() {
    	nationalAccountSearchDetails.init();
    }

    /**
     * Any answer but Yes to the confirmation returns and leaves the frame open; an exception from
     * the search is shown and also leaves it open.
     */
    private void okayAction()  {
    	try {
    		if (nationalAccountSearchDetails.getWhereClause() == null) {
		        int option = JOptionPane.showConfirmDialog(dialog,
		                                                   "No search criteria has been specified, all national account records will be found.\nDo you want to continue?",
		                                                   "No Search Criteria",
		                                                   JOptionPane.YES_NO_OPTION,
		                                                   JOptionPane.WARNING_MESSAGE);
		        if (option != JOptionPane.YES_OPTION) return;
        	}
    		
        	nationalAccountSearch();
 
            dialog.dispose();
    	} catch (Exception ex) {
    		 JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    	}
    }

    /**
     * getMethod finds only a public method, declared or inherited, taking exactly one String; a
     * null clause is passed as is, meaning no criteria.
     */
    public void nationalAccountSearch() throws Exception {
    	try {
             Class[] parameterTypes = {String.class};
             Object[] arguments    = {nationalAccountSearchDetails.getWhereClause()};

    		 // the parent is expected to provide a public nationalAccountSearch(String) method
    		 Method nationalAccountSearchMethod = parent.getClass().getMethod("nationalAccountSearch", parameterTypes);
    		 nationalAccountSearchMethod.invoke(parent, arguments);
    		 
    		 return;
    	 } catch (NoSuchMethodException e) {
    		 throw new Exception("No nationalAccountSearch method found");
    	 } catch (IllegalAccessException e) {
    		 throw new Exception("The nationalAccountSearch method could not be accessed");
    	 } catch (InvocationTargetException e) {
    		 // Rethrows the parent's own exception so okayAction shows its message rather than the
    		 // reflection wrapper's.
    		 throw (Exception) e.getCause();
    	 }
    }
}
