/*
 * Wraps a POSOrderSearch criteria panel in a frame with Ok, Cancel and Clear buttons; the frame is
 * built once in the constructor and shown again through show(), which reloads the panel's
 * dropdowns each time. Ok, or Enter typed in the panel, reads a where clause from the panel and
 * hands it to the parent's posOrderSearch(String) by reflection. A null clause means no criteria
 * were given and is confirmed with the user first. Cancel only disposes the frame, which keeps its
 * components, so a later show() displays the same criteria.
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

public class POSOrderSearchDetails {

	private Object parent;
	private JFrame dialog;
	
	private JButton okay=new JButton("Ok");
	private JButton cancel=new JButton("Cancel");
	private JButton clear=new JButton("Clear");

	private POSOrderSearch posOrderSearchDetails;

	
    public POSOrderSearchDetails(Object parent) {
    	
    	this.parent=parent;

    	posOrderSearchDetails=new POSOrderSearch(this,dialog);
    	// Enter typed in the panel is consumed and acts as Ok.
    	posOrderSearchDetails.addKeyListener(new KeyAdapter() {
    		public void keyTyped(KeyEvent evt) {
    			if (evt.getKeyChar()=='\n') {
    				evt.consume();
    				okayAction();
    			}
    		}
    	});
    	
    	// The panel is initialised before createDialog packs it, and cleared afterwards so the
    	// first show starts with empty criteria.
    	init();
    	
        createDialog();
        posOrderSearchDetails.clear();
    }
    
    public void show() {
    	// Dropdowns are reloaded on every show, not only once at construction.
    	posOrderSearchDetails.loadDropdowns();
        dialog.setVisible(true);
    }

        
    private void createDialog() {
    	dialog=new JFrame("Find POS Order(s)");
        dialog.setIconImage(Images.iconImage);

        // The frame keeps JFrame's default close operation, which hides it, and the empty close
        // handlers add nothing to that.
        dialog.addWindowListener(new WindowAdapter() {
        	public void windowOpened(WindowEvent e) {
        		posOrderSearchDetails.requestFocus();
        	}
        	public void windowClosing(WindowEvent e) {}
        	public void windowClosed(WindowEvent e) {}
        });

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80,25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	okayAction();
            }
        });
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80,25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	dialog.dispose();
            }
        });
        // Clear resets the criteria without closing the frame.
        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80,25));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	posOrderSearchDetails.clear();
            }
        });

        JPanel okayPanel=new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        okayPanel.add(okay);

        JPanel cancelPanel=new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        cancelPanel.add(cancel);
        
        JPanel clearPanel=new JPanel();
        clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        clearPanel.add(clear);

        Box buttonBox=Box.createVerticalBox();
        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);
        buttonBox.add(Box.createVerticalStrut(5));
        buttonBox.add(clearPanel);

        JPanel buttonPanel=new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox,BorderLayout.NORTH);
        
        JPanel controlPanel=new JPanel();
        controlPanel.setLayout(new BorderLayout(5,5));
        controlPanel.add(buttonPanel,BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5,5,5,5));

        dialog.getContentPane().add(posOrderSearchDetails,BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
        dialog.pack();
        // Centres the frame over Params.frame using the same halved-size arithmetic as the order
        // details frame.
        Point point=Params.frame.getLocation();
        int frameHeight=Params.frame.getHeight();
        int frameWidth=Params.frame.getWidth();
        int dialogHeight=dialog.getHeight();
        int dialogWidth=dialog.getWidth();
        int translateX=frameWidth/2 - dialogWidth/2;
        int translateY=frameHeight/2 - dialogHeight/2;
        point.translate(translateX,translateY);
        dialog.setLocation(point);
    }

    private void init() {
    	posOrderSearchDetails.init();
    }

    private void okayAction() {
    	try {
    		// A null where clause means no criteria; answering anything but Yes returns with the
    		// frame still open.
    		if (posOrderSearchDetails.getWhereClause()==null) {
    			int option=JOptionPane.showConfirmDialog(dialog,"No search criteria has been specified, all POS order records will be found.\nDo you want to continue?","No Search Criteria",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
    			if (option!=JOptionPane.YES_OPTION) {
    				return;
    			}
    		}
    		// The frame is disposed only after the parent's search succeeds; any exception is
    		// shown instead and the frame remains open.
    		posOrderSearch();
        	dialog.dispose();
    	} catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    	} 
    }

    /**
     * The panel's where clause is read again here and passed as it is, null included, to a public
     * posOrderSearch(String) on the parent; a cause thrown by that method is rethrown unwrapped.
     */
    public void posOrderSearch() throws Exception {
    	try {
    		Class paramTypes[]={java.lang.String.class};
    		Object params[]={posOrderSearchDetails.getWhereClause()};
    		Method method=parent.getClass().getMethod("posOrderSearch",paramTypes);
    		method.invoke(parent,params);
    	} catch (NoSuchMethodException ex) {
    		throw new Exception("No posOrderSearch method found");
    	} catch (IllegalAccessException ex) {
    		throw new Exception("The posOrderSearch method could not be accessed");
    	} catch (InvocationTargetException ex) {
    		throw (Exception)ex.getCause();
    	}    		
	}

}
