/*
 * Copies one file to another one byte at a time on a minimum-priority background thread, and
 * reports any failure as an error dialog over the main frame.
 */
package com.welrira.hsl;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

public class CopyFileThread extends Thread {
	private File sourcefile;
	private File destinationfile;

	public CopyFileThread(File sourcefile, File destinationfile) {
		this.sourcefile = sourcefile;
		this.destinationfile = destinationfile;
		setPriority(MIN_PRIORITY);
	}

	@Override
	public void run() {
		// Both streams close when the block ends, even after an error, and opening the output
		// stream creates or truncates the destination file.
		try (FileInputStream fis = new FileInputStream(sourcefile);
				FileOutputStream fos = new FileOutputStream(destinationfile)) {
			int data;
			while((data = fis.read()) != -1) {
				fos.write(data);
			}
			fos.flush();
		} catch (Exception ex) {
			copyException(ex.getMessage(), "Error Copying File");
		}
	}
	
	private void copyException(final String exceptionMessage, final String exceptionTitle) {
		// The dialog is posted to the Swing event thread because this method is called from the
		// copy thread.
		EventQueue.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
			
		});
	}

}
