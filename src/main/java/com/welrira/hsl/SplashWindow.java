package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Borderless window showing the splash image in the middle of the screen while the owner frame
 * starts up; the owner disposes of it once its own window opens. imageFile is a resource path
 * relative to this class's package, e.g. "Images/splash.jpg".
 */
class SplashWindow extends JWindow {

    SplashWindow(Frame owner, String imageFile) {

        super(owner);

        JLabel splashLabel = new JLabel(new ImageIcon(SplashWindow.class.getResource(imageFile)));
        getContentPane().add(splashLabel, BorderLayout.CENTER);
        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension splashSize = getSize();
        // pack() has already sized the window to the image, so this centres it: a 400x300 image on
        // a 1920x1080 screen sits at (760, 390).
        setLocation((screenSize.width - splashSize.width) / 2, (screenSize.height - splashSize.height) / 2);

        setVisible(true);
    }
}
