package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Strip of the files attached to an email message. Each file is shown by its name, with the full
 * path as the tooltip, and a double click opens it.
 */
class EmailMessageAttachments extends JPanel
{
	private DefaultListModel<File> attachmentsModel = new DefaultListModel<File>();		// The attached files
	private JList<File> attachmentsList = new JList<File>(attachmentsModel);			// List showing the attached files

	/**
	 * Constructor.
	 */

	EmailMessageAttachments()
	{
		attachmentsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		attachmentsList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		attachmentsList.setVisibleRowCount(1);
		// The cell shows the name plus two spaces, which keeps names apart in the wrapped row.
		attachmentsList.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				File file = (File)value;
				super.getListCellRendererComponent(list, file.getName() + "  ", index, isSelected, cellHasFocus);
				setToolTipText(file.getPath());
				return this;
			}
		});
		attachmentsList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// With several files selected, getSelectedValue opens only the one with the lowest
				// index.
				if (e.getClickCount() == 2 && attachmentsList.getSelectedValue() != null)
				{
					try
					{
						// Desktop.getDesktop throws where the platform has no desktop support. The
						// catch below shows that as an error.
						Desktop.getDesktop().open(attachmentsList.getSelectedValue());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(EmailMessageAttachments.this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		JScrollPane attachmentsScrollPane = new JScrollPane(attachmentsList);
		attachmentsScrollPane.setPreferredSize(new Dimension(300, 42));

		setLayout(new BorderLayout());
		add(attachmentsScrollPane, BorderLayout.CENTER);
	}

	/**
	 * Adds the files to the attachments. A file already attached is not added twice.
	 */
	public void addAttachments(File[] files)
	{
		// Duplicates are found with File.equals, which compares path names, so one file reached by
		// two different paths is added twice.
		for (int i = 0; i < files.length; i++)
		{
			if (!attachmentsModel.contains(files[i]))
				attachmentsModel.addElement(files[i]);
		}
	}

	public void addAttachments(Vector<File> files)
	{
		addAttachments(files.toArray(new File[files.size()]));
	}

	/**
	 * Removes the selected attachments.
	 */
	public void delete() throws Exception
	{
		int[] selected = attachmentsList.getSelectedIndices();
		// Callers must handle this. Nothing is removed.
		if (selected.length == 0)
			throw new Exception("No attachment selected");

		// Work backwards so the indices still to be removed do not move
		for (int i = selected.length - 1; i >= 0; i--)
			attachmentsModel.removeElementAt(selected[i]);
	}

	/**
	 * Returns the attached files, in the order they were added.
	 */
	public Vector<File> getAttachments()
	{
		Vector<File> attachments = new Vector<File>();
		for (int i = 0; i < attachmentsModel.size(); i++)
			attachments.addElement(attachmentsModel.elementAt(i));
		return attachments;
	}

	/**
	 * Key strokes arrive at the list, which holds the focus, so the listener goes there.
	 */
	public void addKeyListener(KeyListener l)
	{
		// Listeners added this way never reach the panel itself.
		attachmentsList.addKeyListener(l);
	}
}
