/*
 * Lets the user browse the Outlook folders and choose emails from one of them. selectEmail resets
 * the result, builds a fresh dialog and blocks while it is open. The folder tree adds subfolders
 * when a node is first expanded, selecting a folder fills the emails table through
 * EmailsModel.find, and the checkbox refilters it. Ok copies the chosen rows into selectedEmails,
 * which getSelectedEmails hands back once selectEmail has returned true. The folder and
 * contactEmailAddress fields are shared by the listeners, the table model and the contact filter.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * Lets the user pick emails out of the Outlook folders, to be imported into a contact's history.
 * The folder tree is built a level at a time, as the folders are opened.
 */
class ImportEmail
{
	private JFrame parentFrame;
	private EscapeDialog dialog;
	private JTree folderTree;
	private EmailsModel emailsModel = new EmailsModel();			// The emails of the chosen folder
	private JTable emailsTable = new JTable(emailsModel);
	private JCheckBox contactEmailsOnly = new JCheckBox(" Only emails to or from the contact", true);
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");

	private String contactEmailAddress = "";
	private OutlookFolder folder;						// The folder whose emails are listed
	/**
	 * Set only by okayAction, so closing with Cancel, Escape or the window leaves it false.
	 */
	private boolean emailsSelected = false;
	private Vector<Object> selectedEmails = new Vector<Object>();

	ImportEmail(JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	/**
	 * Shows the folders and waits until the user has chosen the emails (true) or cancelled (false).
	 *
	 * @param contactEmailAddress	Address of the contact, used to offer only the emails the
	 *				contact sent or received
	 */
	public boolean selectEmail(String contactEmailAddress)
	{
		// A null address keeps the one from an earlier call. With no address, the filter is
		// unticked and disabled, so every email in the folder is listed.
		if (contactEmailAddress != null)
			this.contactEmailAddress = contactEmailAddress.trim();
		if (this.contactEmailAddress.equals(""))
		{
			contactEmailsOnly.setSelected(false);
			contactEmailsOnly.setEnabled(false);
		}

		emailsSelected = false;
		// A new Vector on each call, so a list a caller got from an earlier call is not changed.
		selectedEmails = new Vector<Object>();

		// A new dialog and tree are built on each call, with the folders read afresh from a new
		// Outlook object.
		createDialog();
		dialog.setVisible(true);		// modal, returns once the dialog is closed

		return emailsSelected;
	}

	/**
	 * The emails chosen, as OutlookMail objects.
	 */
	public Vector<Object> getSelectedEmails()
	{
		return selectedEmails;
	}

	private void createDialog()
	{
		dialog = new EscapeDialog(parentFrame, "Import Emails", true);
		dialog.setDefaultCloseOperation(EscapeDialog.DISPOSE_ON_CLOSE);

		// The folder tree, its first level of folders made straight away
		OutlookFolderRootNode root = new OutlookFolderRootNode(new Outlook().getFolders());
		root.createChildrens();
		final DefaultTreeModel treeModel = new DefaultTreeModel(root);
		folderTree = new JTree(treeModel);
		folderTree.setRootVisible(false);
		folderTree.setShowsRootHandles(true);
		folderTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		folderTree.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e)
			{
				FolderTreeNode node = (FolderTreeNode)e.getPath().getLastPathComponent();
				// A node without children gets them built on its first expansion, and
				// nodeStructureChanged makes the tree show them; a node that already has children
				// is left as it is.
				if (node.getChildCount() == 0)
				{
					node.createChildrens();
					treeModel.nodeStructureChanged(node);
				}
			}
			public void treeWillCollapse(TreeExpansionEvent e) {}
		});
		folderTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				// Clearing the selection leaves folder null, so find empties the table.
				folder = null;
				if (e.getNewLeadSelectionPath() != null)
					folder = ((FolderTreeNode)e.getNewLeadSelectionPath().getLastPathComponent()).getFolder();
				emailsModel.find();
			}
		});

		JScrollPane folderScrollPane = new JScrollPane(folderTree);
		folderScrollPane.setPreferredSize(new Dimension(180, 300));

		emailsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		emailsTable.getColumnModel().getColumn(0).setPreferredWidth(110);
		emailsTable.getColumnModel().getColumn(1).setPreferredWidth(140);
		emailsTable.getColumnModel().getColumn(2).setPreferredWidth(140);
		emailsTable.getColumnModel().getColumn(3).setPreferredWidth(220);
		JScrollPane emailsScrollPane = new JScrollPane(emailsTable);
		emailsScrollPane.setPreferredSize(new Dimension(610, 300));

		contactEmailsOnly.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				emailsModel.find();
			}
		});

		JPanel emailsPanel = new JPanel();
		emailsPanel.setLayout(new BorderLayout(0, 5));
		emailsPanel.add(contactEmailsOnly, BorderLayout.NORTH);
		emailsPanel.add(emailsScrollPane, BorderLayout.CENTER);

		JSplitPane detailPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, folderScrollPane, emailsPanel);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okayAction();
			}
		});

		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 3));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();

		// Centre the dialog on the parent frame
		Point point = parentFrame.getLocation();
		// Moves the dialog so its centre lies on the centre of the parent frame; e.g. an 800×400
		// frame at (100,100) with a 600×300 dialog puts the dialog at (200,150).
		point.translate((parentFrame.getWidth() / 2) - (dialog.getWidth() / 2), (parentFrame.getHeight() / 2) - (dialog.getHeight() / 2));
		dialog.setLocation(point);
	}

	private void okayAction()
	{
		// Selected row indices go straight to the model, which holds the emails in table order.
		int[] rows = emailsTable.getSelectedRows();
		if (rows.length == 0)
		{
			JOptionPane.showMessageDialog(dialog, "Select the email(s) to import", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		for (int i = 0; i < rows.length; i++)
			selectedEmails.addElement(emailsModel.getEmail(rows[i]));
		emailsSelected = true;

		dialog.dispose();
	}

	/**
	 * True when the contact's address appears in the sender, To or CC of the email.
	 */
	private boolean contactEmail(OutlookMail mail)
	{
		String address = contactEmailAddress.toLowerCase();
		String[] lists = {mail.getSenderEmailAddress(), mail.getTo(), mail.getCC()};
		for (int i = 0; i < lists.length; i++)
		{
			if (lists[i] != null && lists[i].toLowerCase().indexOf(address) >= 0)
				return true;
		}
		return false;
	}

	//------------------------------------
	// Table of the emails in the chosen folder
	//------------------------------------
	class EmailsModel extends AbstractTableModel
	{
		private String[] columnNames = {"Received", "From", "To", "Subject"};
		private Vector<OutlookMail> emails = new Vector<OutlookMail>();
		private LightDateTimeField receivedTime = new LightDateTimeField();	// Formats the received date/time

		EmailsModel()
		{
			receivedTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		}

		/**
		 * Lists the emails of the chosen folder, only the contact's when asked.
		 */
		public void find()
		{
			// A new list on each call; items that are not OutlookMail are skipped, and the table
			// is told to redraw whether or not anything was found.
			emails = new Vector<OutlookMail>();
			if (folder != null)
			{
				for (Object item : folder.getItems())
				{
					if (item instanceof OutlookMail)
					{
						OutlookMail mail = (OutlookMail)item;
						if (!contactEmailsOnly.isSelected() || contactEmail(mail))
							emails.addElement(mail);
					}
				}
			}
			fireTableDataChanged();
		}

		public OutlookMail getEmail(int row)
		{
			return emails.elementAt(row);
		}

		public int getColumnCount() {return columnNames.length;}
		public int getRowCount() {return emails.size();}
		public String getColumnName(int column) {return columnNames[column];}

		/**
		 * Column 0 formats the received time through the shared receivedTime field and gives ""
		 * when there is none; every column from 3 up shows the subject.
		 */
		public Object getValueAt(int row, int column)
		{
			OutlookMail mail = emails.elementAt(row);
			if (column == 0)
			{
				if (mail.getReceivedTime() == null)
					return "";
				receivedTime.setDateTime(mail.getReceivedTime());
				return receivedTime.getText();
			}
			if (column == 1) return mail.getSenderName();
			if (column == 2) return mail.getTo();
			return mail.getSubject();
		}
	}
}
