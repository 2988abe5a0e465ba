package com.welrira.hsl;

import com.welrira.utils.BrowserLauncher;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
*   Display the About Dialog.
*/
public class About implements HyperlinkListener {

	private JFrame frame;
	private EscapeDialog dialog;
	private JButton ok;
	private JEditorPane aboutDetails=new JEditorPane();
	private JEditorPane copyrightDetails=new JEditorPane();

	/**
	 * Any exception from createDialog is discarded, so a failure while building leaves no message
	 * and may leave nothing on screen.
	 */
	About(JFrame frame) {
		this.frame=frame;
		try {
			createDialog();
		} catch (Exception e) {
		}
	}

	/**
	*   Create the 'About' Dialog.
	*/
	private void createDialog() throws Exception {
		dialog = new EscapeDialog(frame,"HSL",true);

		aboutDetails.addHyperlinkListener(this);
		copyrightDetails.addHyperlinkListener(this);

		ok = new JButton("Ok");
		ok.setMnemonic('O');
		ok.setPreferredSize(new Dimension(100, 25));
		ok.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dialog.dispose();
			}
		});
		// Typing Enter while the Ok button or either HTML pane has focus closes the dialog just as
		// clicking Ok does. The three key listeners are identical.
		ok.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					dialog.dispose();
				}
			}
		});
		aboutDetails.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					dialog.dispose();
				}
			}
		});
		copyrightDetails.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					dialog.dispose();
				}
			}
		});

		JPanel splashPanel=new JPanel();
		splashPanel.setBackground(Color.white);
		Box splashBox=Box.createVerticalBox();
		Box imageBox=Box.createHorizontalBox();
		Box okBox=Box.createHorizontalBox();
		imageBox.add(new JLabel(Images.helpAboutIcon));
		okBox.add(ok);
		splashBox.add(imageBox);
		splashBox.add(Box.createVerticalStrut(30));
		splashBox.add(okBox);
		splashPanel.add(splashBox);

		aboutDetails.setEditable(false);
		aboutDetails.setBackground(Color.WHITE);
		aboutDetails.setContentType("text/html");
		aboutDetails.setText("<html><p><font face=\"tahoma\" size=4><b>Version: 3.02.000</b></font></p>"+
			"<p>"+
			"  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"+
			"    <tr>"+
			"      <td><font face=\"tahoma\" size=3>Written by:</font></td>"+
			"      <td><font face=\"tahoma\" size=3>&nbsp;Alex Carter</font></td>"+
			"    </tr>"+
			"    <tr>"+
			"      <td></td>"+
			"      <td><font face=\"tahoma\" size=3>&nbsp;Example Software Co</font></td>"+
			"    </tr>"+
			"    <tr>"+
			"      <td></td>"+
			"      <td><font face=\"tahoma\" size=3>&nbsp;<a href=\"http://www.example-software.example\">www.example-software.example</a></font></td>"+
			"    </tr>"+
			"  </table>"+
			"</p></html>");

		copyrightDetails.setEditable(false);
		copyrightDetails.setBackground(Color.WHITE);
		copyrightDetails.setContentType("text/html");
		copyrightDetails.setText("<html><hr><div align=\"center\"><font face=\"tahoma\" size=2>Copyright &copy; Sample Beverages Co "+Params.getCurrentDate().get(Calendar.YEAR)+"<br>All Rights Reserved</font></div></html>");

		JPanel detailPanel=new JPanel();
		detailPanel.setBackground(Color.white);
		Box detailBox=Box.createVerticalBox();
		Box aboutBox=Box.createHorizontalBox();
		aboutBox.add(aboutDetails);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(aboutBox);
		detailPanel.add(detailBox);

		JPanel copyrightPanel=new JPanel();
		copyrightPanel.setBackground(Color.white);
		copyrightPanel.add(copyrightDetails);

		Box workBox=Box.createVerticalBox();
		Box topBox=Box.createHorizontalBox();
		Box bottomBox=Box.createHorizontalBox();
		Box topLeftBox=Box.createVerticalBox();
		Box topRightBox=Box.createVerticalBox();

		topLeftBox.add(detailPanel);
		topRightBox.add(splashPanel);
		topBox.add(topLeftBox);
		topBox.add(topRightBox);
		bottomBox.add(copyrightPanel);
		workBox.add(topBox);
		workBox.add(bottomBox);

		dialog.getContentPane().add(workBox,BorderLayout.CENTER);

		// pack must run before the size reads below, because the dialog's width and height are
		// only set once it has been laid out.
		dialog.pack();

		//Position the dialog in the centre of the frame
		Point point=frame.getLocation();
		int frameHeight=frame.getHeight();
		int frameWidth=frame.getWidth();
		int dialogHeight=dialog.getHeight();
		int dialogWidth=dialog.getWidth();
		// For example, a frame at (100,50) sized 800x600 with a 400x300 dialog gives offsets
		// (200,150), so the dialog is placed at (300,200). A dialog larger than the frame gets
		// negative offsets and starts above or left of it.
		int translateX=(frameWidth/2)-(dialogWidth/2);
		int translateY=(frameHeight/2)-(dialogHeight/2);
		point.translate(translateX,translateY);
		dialog.setLocation(point);
		
		// The dialog is shown only after it has been sized and positioned, so it appears in its
		// final place.
		dialog.setVisible(true);
	}

    public void hyperlinkUpdate(HyperlinkEvent le)
    {
        // Only click (ACTIVATED) events act. Hover enter and exit events fall through and do
        // nothing.
        if (le.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
			// The first matching test wins, so an http link whose text contains
			// VersionHistory.html opens VersionHistory. An "https:" link does not contain "http:"
			// and goes to DisplayHTMLPage.
			if (le.getDescription().indexOf("VersionHistory.html")!=-1) {
				new VersionHistory(dialog,le.getDescription());
			} else if (le.getDescription().indexOf("http:")!=-1) {
            	try {
                	BrowserLauncher.openURL(le.getDescription());
            	} catch (Exception ex) {
					// The error is shown over Params.frame, not over this dialog.
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            	}
			} else {
				new DisplayHTMLPage(dialog,le.getDescription());
			}    
        }
    }
}
