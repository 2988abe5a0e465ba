package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/** Class to carry out the setup program */
class Setup extends JFrame
{
	private SplashWindow splashscreen = null;			// Splash screen object
	private String definitionFile = null;					// Definition file to load
	private byte applicationLF = 0;								// Application look and feel
	private SetupWizard setupWizard;
	
	/** Constructor */
	Setup(byte applicationLF, String definitionFile)
	{
		// Store the application look and feel
		this.applicationLF = applicationLF;
		// Store the definition file
		this.definitionFile = definitionFile;
		// Display the application splash screen
		this.splashscreen = new SplashWindow(this, "Images/splash.jpg");
		// Add window listener
		this.addWindowListener(
			new WindowAdapter()
			{				
				// The splash screen stays up until this frame is first shown.
				public void windowOpened(WindowEvent e)
				{
					// Kill splash screen
					splashscreen.dispose();
				}
				
				// Closing the window cancels the wizard. The wizard is always created before the
				// frame is shown, so the field is set by the time this runs.
				public void windowClosing(WindowEvent e)
				{
					// Cancel the setup wizard
					setupWizard.cancel(false);
				}
			}
		);
		// Load the images to be used within the application
		Images.loadImages();
		// Record the frame reference
		Params.frame = this;
		// Store the application look and feel
		Params.applicationLF = applicationLF;
		// Create the setup wizard
		setupWizard = new SetupWizard(this);
		// Set the background colour
		setBackground(Color.white);
		// Set the title
		setTitle("Welcome");
		// Set the icon image
		setIconImage(Images.iconImage);
		// Create the panels
		getContentPane().add(setupWizard, BorderLayout.CENTER);
		// Pack the frame
		pack();
		// Get the screen resolution
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Get the preferred size
		Dimension frameSize = getPreferredSize();
		// Check if the screen can display the whole application window
		if (frameSize.height > screenSize.height)
		{
			// Set the height to half the screen
			frameSize.height = screenSize.height / 2;
		}
		if (frameSize.width > screenSize.width)
		{
			// Set the width to fill the screen
			frameSize.width = screenSize.width;
		}
		// Set the location
		setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		//Show the application window
		setVisible(true);
	}
	
	/** Launch the application */
	public void launchApplication()
	{
		// Launch the main application
		new Application(this.applicationLF, this.definitionFile);
	}
}
