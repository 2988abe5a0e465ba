/*
 * Shows a frame where the user enters raw material product search criteria, then passes the
 * resulting where clause to the object that opened it. The constructor builds the search panel,
 * makes Enter act as Ok, lays out the frame and clears the criteria. show reloads the panel's
 * dropdowns and then makes the frame visible. On Ok, if no criteria were entered the user must
 * confirm a search over every record. The parent's public rawMaterialProductSearch(String) method
 * is then called by reflection and the frame is disposed.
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
 * Screen to enter details of raw material product search criteria.
 */
public class RawMaterialProductSearchDetails {
	/**
	 * Receiver of the search. Any class works if it declares a public rawMaterialProductSearch
	 * method taking one String, because the method is looked up by reflection.
	 */
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");
    /**
     * Search panel that holds the criteria and builds the where clause. It fills the centre of the
     * frame.
     */
    private RawMaterialProductSearch rawMaterialProductSearchDetails;
    
    public RawMaterialProductSearchDetails(Object parent) {
    	this.parent = parent;
		rawMaterialProductSearchDetails = new RawMaterialProductSearch(this, dialog);
		// Enter typed in the panel acts like the Ok button. Consuming the key event stops it from
		// being handled any further.
		rawMaterialProductSearchDetails.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    ke.consume();
                    okayAction();
                }
            }
        });
		// The panel is initialised before createDialog adds it to the frame, and it is cleared
		// last so the frame opens with empty criteria.
		init();
		createDialog();
		rawMaterialProductSearchDetails.clear();
    } 
    
    public void show() {
    	// Dropdowns are reloaded on every show, before the frame appears.
    	rawMaterialProductSearchDetails.loadDropdowns();
		dialog.setVisible(true);
    }
    
    /**
     * Creates and initialises the dialog box.
     */
    private void createDialog() {
    	// initialise the dialog box
        dialog = new JFrame("Find Raw Material Products");
        dialog.setIconImage(Images.iconImage);
		
        // want to be able to define what should happen when user closes dialog box
        dialog.addWindowListener(new WindowAdapter() {
            // Gives the search panel keyboard focus when the frame first opens, so the Enter
            // handler on the panel can fire.
            public void windowOpened(WindowEvent e) {
                rawMaterialProductSearchDetails.requestFocus();
            }

            // Closing adds no behaviour of its own, so the JFrame default of hiding the frame
            // applies.
            public void windowClosing(WindowEvent e) {
            }
            
            public void windowClosed(WindowEvent e) {
            }
        });
		
        // initialise and register okay button
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }

        });
        
        // initialise and register cancel button
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Cancel disposes the frame without running a search.
                dialog.dispose();
            }
        });
        
        // initialise and register clear button
        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80, 25));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                rawMaterialProductSearchDetails.clear();
            }
        });
        
        // initialise and add all panels
        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(okay);
                
        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(cancel);
        
        JPanel clearPanel = new JPanel();
        clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        clearPanel.add(clear);
        
        // Stacks the buttons vertically, with a 2 pixel gap between Ok and Cancel and a 5 pixel
        // gap before Clear.
        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);
        buttonBox.add(Box.createVerticalStrut(5));
        buttonBox.add(clearPanel);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        // Placing the box at NORTH keeps the buttons at their preferred height at the top, instead
        // of stretching them to the frame height.
        buttonPanel.add(buttonBox, BorderLayout.NORTH);
        
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));        
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
        // lay out the dialog box, centred on the main frame
        dialog.getContentPane().add(rawMaterialProductSearchDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        
        dialog.pack();        
        // The frame is packed first so its size is known, then centred over the main frame using
        // integer halves. For a main frame at (100, 50) sized 800 by 600 and a frame sized 400 by
        // 300, the offset is (200, 150), which places the frame at (300, 200).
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
    
    /**
     * Initialises the search panel.
     */
    private void init() {
        rawMaterialProductSearchDetails.init();
    }
    
    /**
     * Called when the user clicks the Ok button.
     */
    private void okayAction() {
        // Any failure from the search, including one raised inside the parent, is shown in an
        // error box and the frame stays open.
        try {
            // A null where clause means no criteria were entered. If the user does not answer Yes,
            // the method returns and the frame stays open.
            if (rawMaterialProductSearchDetails.getWhereClause() == null) {
                int option = JOptionPane.showConfirmDialog(dialog, 
                        "No search criteria has been specified, all raw material product records will be found.\nDo you want to continue?",
                        "No Search Criteria", JOptionPane.YES_NO_OPTION, 
                        JOptionPane.WARNING_MESSAGE);
                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }
                
            // execute the searching process
            rawMaterialProductSearch();

            // close the dialog box
            dialog.dispose();
            
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", 
                    JOptionPane.ERROR_MESSAGE);
        }
    }  
    
    /**
     * Carries out the searching process for the current criteria.
     */
    public void rawMaterialProductSearch() throws Exception {
    	// Reflection lookup and access failures become plain Exceptions with readable messages,
    	// which okayAction shows to the user.
    	try {
            // calls the parents "rawMaterialProductSearch" method with the where clause as an argument
            Class[] parameterTypes = {String.class};
            // The where clause is read again here and may be null, in which case null is passed on
            // to the parent.
            Object[] arguments = {rawMaterialProductSearchDetails.getWhereClause()};
            // getMethod finds only public methods, including inherited ones, whose single
            // parameter is exactly String.
            Method rawMaterialProductSearchMethod = parent.getClass().getMethod("rawMaterialProductSearch", parameterTypes);
            rawMaterialProductSearchMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No rawMaterialProductSearch method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The rawMaterialProductSearch method could not be accessed");
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the parent's method, so the user sees that
            // exception's message rather than the reflection wrapper.
            throw (Exception)e.getCause();
        }
    }   
}
